/*
 * Tests the booking rules against the shared `CurrentTripData` object: price totals, seat pairing,
 * passenger field checks, closest-relative copying and meal pre-ordering. `newTrip` resets that
 * shared state, so each test that uses it calls `newTrip` before setting its own selections.
 * Models are built from JSON through Gson. Robolectric supplies the Android classes that the field
 * checks need.
 */
package se.zenrera.falcon

import android.widget.EditText
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.zenrera.falcon.activites.isValidEmail
import se.zenrera.falcon.activites.isValidName
import se.zenrera.falcon.activites.isValidPhoneNumber
import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.models.Passengers
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.network.tardisModels.ProductAddonModel
import se.zenrera.falcon.network.tardisModels.ProductModel
import se.zenrera.falcon.network.tardisModels.SeatModel
import se.zenrera.falcon.network.tardisModels.StationModel
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.tripsearch.Additions
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getNextSeatFor
import se.zenrera.falcon.tripsearch.getNextSeatNumber
import se.zenrera.falcon.tripsearch.isAllChildren
import se.zenrera.falcon.utils.FoodPreOrderUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The rules that the booking screens rest on: totals, seats, passengers, relatives and meals. */
@RunWith(RobolectricTestRunner::class)
class BookingRulesTest {
    /**
     * Builds the station, trip and add-on models from inline JSON.
     */
    private val gson = Gson()

    /** A trip as it is searched: [passengers] as type id to number, a return trip or not. */
    private fun newTrip(passengers: Map<Int, Int>, returnTrip: Boolean) {
        CurrentTripData.fromStation = gson.fromJson("""{"id":1,"name":"Stockholm C"}""", StationModel::class.java)
        CurrentTripData.toStation = gson.fromJson("""{"id":5,"name":"Göteborg C"}""", StationModel::class.java)
        CurrentTripData.tripType = if (returnTrip) SearchFragment.TripType.RETURN else SearchFragment.TripType.ONEWAY
        // Each passenger type starts from the default `Passengers`; a type id missing from the map
        // gets an amount of 0.
        CurrentTripData.passengers = Passengers().apply { allPassengers.forEach { it.amount = passengers[it.id] ?: 0 } }
        CurrentTripData.additions = Additions()
        // Clears the voucher, commuter card and company agreement, which an earlier test could
        // have left behind.
        CurrentTripData.voucherModel = null
        CurrentTripData.commuterCardModel = null
        CurrentTripData.companyAgreementData = null
        // Product selections are assigned after this call, yet the first test reads totals that
        // include them, so the transaction is expected to reflect the current selections when it
        // is read.
        CurrentTripData.createInitialTransaction()
        CurrentTripData.selectedOutboundProduct = null
        CurrentTripData.selectedOutboundAddons = null
        CurrentTripData.selectedInboundProduct = null
        CurrentTripData.selectedInboundAddons = null
    }

    /**
     * `realPrice` is set equal to `price`, so an add-on adds the same amount to `net` and
     * `amount`.
     */
    private fun addon(id: Int, price: Int, included: Int = 0) = ProductAddonModel().apply {
        this.id = id; this.price = price; realPrice = price; this.included = included
    }

    /**
     * `net` follows `price` and `amount` follows `realPrice`, as the first test's assertions show.
     */
    private fun product(id: Int, price: Int, realPrice: Int, addons: List<ProductAddonModel>) = ProductModel().apply {
        this.id = id; this.price = price; this.realPrice = realPrice; vat = 0.0; this.addons = addons
    }

    @Test
    fun productAndAddonTotalsCountEveryOutboundPassenger() {
        // Three outbound passengers: two of type 1 and one of type 7.
        newTrip(mapOf(1 to 2, 7 to 1), returnTrip = true)
        // Add-ons count for every outbound passenger, infants too, on both legs
        val seat = addon(5, 39)
        val nextSeat = addon(1, 149)
        CurrentTripData.selectedOutboundProduct = product(2, 300, 400, listOf(addon(5, 0, included = 1), nextSeat))
        CurrentTripData.selectedOutboundAddons = listOf(nextSeat)
        CurrentTripData.selectedInboundProduct = product(1, 200, 250, listOf(seat, nextSeat))
        CurrentTripData.selectedInboundAddons = listOf(seat)
        val transaction = CurrentTripData.mainTransaction!!
        // 300 + 200 + 447 + 117 = 1064. Each add-on price is multiplied by the outbound count of
        // 3, on the inbound leg too.
        assertEquals(300 + 200 + 3 * 149 + 3 * 39, transaction.net)
        assertEquals(400 + 250 + 3 * 149 + 3 * 39, transaction.amount)
        // A leg's `net` holds only its product price, without add-ons.
        assertEquals(300, transaction.outbound!!.net)
        assertEquals(200, transaction.inbound!!.net)
        // Included add-ons go with the product's own, by id, to every passenger of the leg
        assertTrue(CurrentTripData.outboundPassengers!!.all { p -> p.addons.map { it.id } == listOf(5, 1) })
        assertTrue(CurrentTripData.inboundPassengers!!.all { p -> p.addons.map { it.id } == listOf(5) })
    }

    @Test
    fun seatsPairForTheNextSeatFreeAndSkipInfants() {
        // Seats pair as odd with next even: 1 with 2, 5 with 6, in both directions.
        assertEquals(listOf(2, 1, 6, 5), listOf(1, 2, 5, 6).map { it.getNextSeatNumber() })
        val free = listOf(17, 18, 21).map { n -> SeatModel().apply { id = n; seatId = n } }
        // 17 and 18 are each other's partner. The partner of 21 is 22, which is not free, so that
        // lookup gives null.
        assertEquals(18, getNextSeatFor(free, free[0])!!.seatId)
        assertEquals(17, getNextSeatFor(free, free[1])!!.seatId)
        assertNull(getNextSeatFor(free, free[2]))

        newTrip(mapOf(1 to 1, 7 to 1, 4 to 1), returnTrip = false)
        // `linkedMapOf` keeps the order 21 then 17, and seats go to passengers in that order.
        CurrentTripData.selectedOutboundSeats = linkedMapOf(21 to free[2], 17 to free[0])
        // Passengers come adults, children, infants (the order of the passenger types)
        assertEquals(listOf(1, 4, 7), CurrentTripData.outboundPassengers!!.map { it.passengerTypeId })
        // Only two seats are selected, so the third passenger, of type 7, is left without a seat.
        assertEquals(listOf(21, 17, null), CurrentTripData.outboundPassengers!!.map { it.seatId })
    }

    @Test
    fun passengerFieldsAreChecked() {
        val field = EditText(RuntimeEnvironment.getApplication())
        // Sets the text first, then runs the given extension check with the field as receiver.
        fun check(text: String, rule: EditText.() -> Boolean) = field.apply { setText(text) }.rule()
        assertTrue(check("Anna", EditText::isValidName))
        assertFalse(check("", EditText::isValidName))
        assertTrue(check("anna@example.org", EditText::isValidEmail))
        assertFalse(check("anna@", EditText::isValidEmail))
        assertTrue(check("+46701234567", EditText::isValidPhoneNumber))
        assertTrue(check("0701234567", EditText::isValidPhoneNumber))
        // Dashes, spaces or too few digits fail the check, as does a lone plus sign on the next
        // line.
        assertFalse(check("070-123 45", EditText::isValidPhoneNumber))
        assertFalse(check("+", EditText::isValidPhoneNumber))
    }

    @Test
    fun childrenAloneNeedAClosestRelativeOnBothLegs() {
        // Builds passengers that carry only a type id.
        fun of(vararg types: Int) = types.map { t -> PassengerModel().apply { passengerTypeId = t } }
        // Type ids 4, 8 and 7 all count as children; adding type 1 or using type 3 alone breaks
        // the rule.
        assertTrue(of(4, 8, 7).isAllChildren())
        assertFalse(of(4, 1).isAllChildren())
        assertFalse(of(3).isAllChildren())

        newTrip(mapOf(4 to 1, 8 to 1), returnTrip = true)
        CurrentTripData.closestRelative = PassengerModel().apply { firstname = "Eva"; lastname = "Berg"; mobile = "0707654321" }
        val all = CurrentTripData.outboundPassengers!! + CurrentTripData.inboundPassengers!!
        // Two passengers on each leg of a return trip make four.
        assertEquals(4, all.size)
        assertTrue(all.all { it.relativeFirstname == "Eva" && it.relativeLastname == "Berg" && it.relativeMobile == "0707654321" })
        // `newTrip` never resets this field, so it is cleared here to keep it out of later tests.
        CurrentTripData.closestRelative = null
    }

    @Test
    fun mealsDependOnTimeDirectionAndProduct() {
        // Eight meal add-ons at 100 each, listed out of id order.
        val meals = listOf(16, 17, 18, 36, 29, 28, 34, 35).map { addon(it, 100) }
        assertEquals(listOf(16), FoodPreOrderUtil.getAvailableFoodAddons(true, false, meals).map { it.id })
        assertEquals(listOf(17), FoodPreOrderUtil.getAvailableFoodAddons(true, true, meals).map { it.id })
        assertEquals(listOf(18), FoodPreOrderUtil.getAvailableFoodAddons(false, true, meals).map { it.id })
        // The result comes back in ascending id order, not in the order of the input list.
        assertEquals(listOf(28, 29, 34, 35, 36), FoodPreOrderUtil.getAvailableFoodAddons(false, false, meals).map { it.id })
        // an add-on without a parent may name it as an empty array
        assertNull(gson.fromJson("""{"id":5,"parent":[]}""", ProductAddonModel::class.java).parent)

        // Builds a trip departing `hoursAhead` hours from now. By default it runs from station 1
        // to station 5 on product 1.
        fun trip(hoursAhead: Int, productId: Int = 1, from: Int = 1, to: Int = 5): TripModel {
            // Times are measured from the clock when the test runs. The one-hour gap on each side
            // of each limit allows for the time the test takes.
            val time = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, hoursAhead) }.time
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)
            val clock = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time)
            return gson.fromJson("""{"date":"$date","departure_time":"$clock","origin_id":$from,"destination_id":$to,"product_id":$productId}""",
                    TripModel::class.java)
        }
        // For the default trip, the pre-order limit lies between 23 and 25 hours ahead.
        assertTrue(FoodPreOrderUtil.canPreOrderFoodFor(trip(25)))
        assertFalse(FoodPreOrderUtil.canPreOrderFoodFor(trip(23)))
        // Product 3 moves the limit to between 47 and 49 hours.
        assertFalse(FoodPreOrderUtil.canPreOrderFoodFor(trip(47, productId = 3)))
        assertTrue(FoodPreOrderUtil.canPreOrderFoodFor(trip(49, productId = 3)))
        // From station 5 to station 1, 47 hours is too soon, while 73 hours is enough.
        assertFalse(FoodPreOrderUtil.canPreOrderFoodFor(trip(47, from = 5, to = 1)))
        assertTrue(FoodPreOrderUtil.canPreOrderFoodFor(trip(73, from = 5, to = 1)))

        // Only the date and departure time are set. Breakfast is expected up to 08:59 and not from
        // 09:00.
        val breakfast = gson.fromJson("""{"date":"2030-01-07","departure_time":"08:59:00"}""", TripModel::class.java)
        val lunch = gson.fromJson("""{"date":"2030-01-07","departure_time":"09:00:00"}""", TripModel::class.java)
        assertTrue(FoodPreOrderUtil.isBreakfastServed(breakfast))
        assertFalse(FoodPreOrderUtil.isBreakfastServed(lunch))
    }
}
