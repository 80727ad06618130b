/*
 * Keeps the passenger count for each type in a search, starting at one adult and zero of the six
 * other types. Optional rule values can cap a type's count or drop the type entirely. addPassenger
 * and removePassenger change the counts in place. They enforce a total of 20, each type's max, no
 * more infants (type id 7) than non-infants, and at least one non-infant left when removing. The
 * copy constructor gives callers a separate set to edit.
 */
package se.zenrera.falcon.models

import android.content.Context

import se.zenrera.falcon.R

class Passengers {

    //region Constructors
    constructor(rules: Map<String, String>? = null) {
        // Indices 0..6 fix the order in which types are listed and displayed; the ids match those
        // from getIdFromRule.
        allPassengers = (0..6).map {
            when (it) {
                0 -> PassengerType(1, R.plurals.adult, 1)
                1 -> PassengerType(8, R.plurals.children_one, 0)
                2 -> PassengerType(4, R.plurals.children_two, 0)
                3 -> PassengerType(7, R.plurals.infant, 0)
                4 -> PassengerType(3, R.plurals.youth, 0)
                5 -> PassengerType(6, R.plurals.student, 0)
                6 -> PassengerType(2, R.plurals.pensioner, 0)
                else -> PassengerType(1, R.plurals.adult, 1)
            }
        }.toMutableList()

        //Used for applying business rules, if any exists
        rules?.let { applyRules(it) }
    }

    /**
     * Each PassengerType is copied into a new object, so changing counts on the copy leaves the
     * source untouched.
     */
    constructor(oldPassengers: Passengers) {
        allPassengers = mutableListOf()

        for (i in 0 until oldPassengers.allPassengers.size) {
            val oldPassenger = oldPassengers.allPassengers[i]
            allPassengers.add(
                PassengerType(
                    oldPassenger.id,
                    oldPassenger.resourceStringId,
                    oldPassenger.amount,
                    oldPassenger.max
                )
            )
        }
    }

    /**
     * Values are parsed through Double, so "3.0" gives 3 and "2.9" gives 2. A value of 0 removes
     * that type from the list, and any other number sets both its count and its max. A non-number,
     * or a key that matches no type, changes nothing.
     */
    private fun applyRules(rules: Map<String, String>) {
        for (rule in rules) {
            val id = PassengerType.getIdFromRule(rule.key)
            var amount: Int? = null

            try {
                amount = rule.value.toDouble().toInt()
            } catch (e: NumberFormatException) {
                //Value is not a number, amount stays unset
            }

            val relatedPassengerType: PassengerType? = allPassengers.firstOrNull { it.id == id }

            if (amount == 0) {
                if (relatedPassengerType != null) {
                    allPassengers.remove(relatedPassengerType)
                }
            } else if (amount != null) {
                relatedPassengerType?.amount = amount
                relatedPassengerType?.max = amount
            }
        }
    }

    var allPassengers: MutableList<PassengerType>
//endregion

    //region Methods
    fun numberOfPassengers(): Int {
        var amount = 0
        allPassengers.forEach { amount += it.amount }
        return amount
    }

    fun numberOfInfants(): Int {
        val infant = this.allPassengers.firstOrNull { it.id == 7 }
        return infant?.amount ?: 0
    }

    fun numberOfNonInfants(): Int {
        var amount = 0
        allPassengers.forEach { if (it.id != 7) amount += it.amount } // Infant = 7
        return amount
    }

    /**
     * Refuses when the type is at its max or the total is already 20, infants included. An infant
     * is refused unless non-infants outnumber infants, so with 2 adults and 2 infants a third
     * infant is rejected.
     */
    fun addPassenger(passengerType: PassengerType): Boolean {

        if (passengerType.amount >= passengerType.max) {
            return false
        }

        if (numberOfPassengers() >= 20) {
            return false
        }

        if (passengerType.id == 7) {
            // Check if we have enough adults to add one more infant.
            val adults = numberOfNonInfants()

            // If we have not enough adults
            if (adults <= numberOfInfants()) {
                return false
            }
        }
        passengerType.amount += 1
        return true
    }

    fun removePassenger(passengerType: PassengerType): Boolean {

        // Rejects removing the last non-infant, or removing from a type already at zero; && binds
        // before ||, so a zero-count type is refused whatever its id.
        if (numberOfNonInfants() <= 1 && passengerType.id != 7 || passengerType.amount == 0) {
            return false
        }
        passengerType.amount -= 1

        // Removing a non-infant can leave more infants than non-infants, so infants are cut down
        // to match: 2 adults with 2 infants become 1 adult with 1 infant.
        if (passengerType.id != 7 && numberOfNonInfants() < numberOfInfants()) {
            val infant = allPassengers.firstOrNull { it.id == 7 }
            infant?.amount = numberOfNonInfants()
        }
        return true
    }

    fun getAllPassengersString(context: Context): String {
        var passengerString = ""

        // Zero counts are skipped and the rest are joined with commas as "count label", using the
        // plural form for each count; if every count is zero the result is an empty string.
        for (passenger in allPassengers) {
            if (passenger.amount == 0) continue

            if (passengerString.isEmpty()) {
                passengerString =
                    String.format("%d %s", passenger.amount, passenger.getName(context))
            } else {
                passengerString +=
                    String.format(", %d %s", passenger.amount, passenger.getName(context))
            }
        }

        return passengerString
    }

    fun getNameFor(typeId:Int, context: Context):String{
        val passenger = allPassengers.firstOrNull { it.id == typeId }
        if (passenger != null) {
            return passenger.getSingularName(context)
        }
        return ""
    }

    fun reset() {
        for (passenger in allPassengers) {
            if (passenger.id == 1) { // Reset adults to 1
                passenger.amount = 1
            } else {
                passenger.amount = 0
            }
        }
    }
//endregion
}
