/*
 * Holds the pet and wheelchair choices for a search and renders them as one summary line.
 */
package se.zenrera.falcon.tripsearch

import android.content.Context

import se.zenrera.falcon.R

class Additions() {

    var hasPets = false
    var numberOfWheelchairs = 0

    constructor(additions: Additions) : this() {
        hasPets = additions.hasPets
        numberOfWheelchairs = additions.numberOfWheelchairs
    }

    /**
     * With nothing chosen it returns a placeholder string. Otherwise the wheelchair count text
     * comes first and the pet text second, joined by a comma, so two wheelchairs plus a pet give
     * both parts in that order.
     */
    fun getAdditionsText(context: Context): String {

        if (!hasPets && numberOfWheelchairs == 0) {
            return context.getString(R.string.pet_or_wheelchair)
        }

        val additionsList = arrayListOf<String>()

        if (numberOfWheelchairs > 0) {
            val wheelchairString = context.resources.getQuantityString(
                R.plurals.number_of_wheelchairs,
                numberOfWheelchairs,
                numberOfWheelchairs
            )
            additionsList.add(wheelchairString)
        }

        if (hasPets) {
            val petString = context.getString(R.string.pet)
            additionsList.add(petString)
        }

        return additionsList.joinToString(", ")
    }

}
