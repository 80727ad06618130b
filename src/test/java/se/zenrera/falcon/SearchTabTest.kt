/*
 * Robolectric tests drive MainActivity's search screen against the local test server and assert on
 * visible texts, on the SearchFragment's fields and on the shared CurrentTripData that a search
 * fills. Setup starts the server, runs the activity through its lifecycle and waits until the
 * fragment has the data the tests read. Tests act through small helpers that click views, find
 * dialog fragments by tag and pick rows from their lists. Each helper idles the main looper after
 * clicking, so posted work and dialog transactions finish before the next lookup or assertion.
 */
package se.zenrera.falcon

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import se.zenrera.falcon.activites.TripSearchResultActivity
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.models.Passengers
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.account.LoginRequest
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.utils.SharedPrefUtil
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SearchTabTest {
    /**
     * Kept so a test can rebuild the activity the way a configuration change would, with
     * controller.recreate().
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var search: SearchFragment

    @Before
    fun startSearchTab() {
        TestServer.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        search = activity.supportFragmentManager.findFragmentById(R.id.frame) as SearchFragment
        // Network answers arrive on other threads, so the test polls until every value that the
        // tests read has loaded. This covers the default stations, the passenger types held
        // statically on SearchFragment, the traffic notice and the station notices.
        awaitUntil { search.fromStation != null && search.toStation != null && SearchFragment.passengerTypes != null &&
                search.trafficInfo != null && search.stationNotifications.isNotEmpty() }
    }

    /**
     * Looks in the fragment's own view, so a fragment without a view fails here with a
     * NullPointerException.
     */
    private fun <T : View> view(id: Int): T = search.view!!.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    /**
     * Idling after the click lets the handler's posted work and any dialog it shows complete, so
     * the dialog can be found by tag straight away.
     */
    private fun click(id: Int) = view<View>(id).performClick().also { ShadowLooper.idleMainLooper() }
    /**
     * Gives null when no fragment has the tag, which enterCode uses to tell whether the voucher
     * dialog is already open.
     */
    private fun fragment(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun <T : View> inDialog(tag: String, id: Int): T = fragment(tag)!!.dialog!!.findViewById(id)
    private fun clickInDialog(tag: String, id: Int) = inDialog<View>(tag, id).performClick().also { ShadowLooper.idleMainLooper() }

    /** The row of a dialog's list whose [labelId] starts with [label], or its button [buttonId]. */
    private fun row(tag: String, listId: Int, labelId: Int, label: String, buttonId: Int? = null): View {
        val list = inDialog<RecyclerView>(tag, listId)
        // Under Robolectric a RecyclerView has no child rows until it is measured and laid out. It
        // is given an exact width of 1000 px and an unbounded height so its rows are bound as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1000, list.measuredHeight)
        // Matches the label by prefix and takes the first hit. If no row matches, first throws and
        // the test fails.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(labelId).text.startsWith(label) }
        return if (buttonId == null) row else row.findViewById(buttonId)
    }

    private fun pickStation(cell: Int, name: String) {
        click(cell)
        row("stationDialog", R.id.stations_recycler, R.id.station_name, name).performClick()
        // The row's performClick skips the click helper, so the looper is idled here to apply the
        // pick.
        ShadowLooper.idleMainLooper()
    }

    private fun pickDate(cell: Int, daysFromToday: Long) {
        click(cell)
        val date = LocalDate.now().plusDays(daysFromToday)
        val picker = fragment("datePicker")!!.dialog as DatePickerDialog
        // DatePicker months count from 0, so a LocalDate in March (monthValue 3) is set as month
        // 2.
        picker.datePicker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        // The positive button passes the picker's date to the dialog's listener, which sets the
        // fragment's date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added before building a LocalDate. The result is whole
     * days from today with the time of day ignored, so a calendar set three days ahead gives 3.
     */
    private fun daysFromToday(calendar: Calendar) = ChronoUnit.DAYS.between(LocalDate.now(),
        LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)))

    private fun enterCode(menuItem: Int, code: String) {
        // The menu item is clicked only when no voucher dialog is showing. After a rejected code
        // the next code is typed into the same dialog, which stays open.
        if (fragment("voucherDialog") == null) shadowOf(activity).clickMenuItem(menuItem).also { ShadowLooper.idleMainLooper() }
        val dialog = fragment("voucherDialog") as SearchFragment.VoucherDialog
        // Clearing any earlier error makes the wait below react only to the answer for this code.
        dialog.inputLayout!!.editText!!.apply { setText(code); error = null }
        dialog.addButton!!.performClick()
        // The dialog closing means the code was accepted, and an error on the field means it was
        // refused.
        awaitUntil { !dialog.isAdded || dialog.inputLayout!!.editText!!.error != null }
    }

    /**
     * Only valid while the voucher dialog is still added, that is, after a refused code.
     */
    private fun codeError() = (fragment("voucherDialog") as SearchFragment.VoucherDialog).inputLayout!!.editText!!.error?.toString()

    @Test
    fun tripSearchOpensResultsForChosenTrip() {
        // Defaults loaded at startup.
        assertEquals("Stockholm C", text(R.id.fromTextView))
        assertEquals("Göteborg C", text(R.id.toTextView))
        pickStation(R.id.fromCell, "Katrineholm C")
        assertEquals("Katrineholm C", text(R.id.fromTextView))

        click(R.id.oneWayButton)
        // Idling 300 ms lets the return-date cell's alpha change finish: 0 for a one-way trip, 1
        // for a return.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(0f, view<View>(R.id.returnDateCell).alpha)
        click(R.id.returnTripButton)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(1f, view<View>(R.id.returnDateCell).alpha)
        pickDate(R.id.departureDateCell, 3)
        pickDate(R.id.returnDateCell, 5)

        click(R.id.travelersCell)
        row("stationDialog", R.id.passenger_types_recycler, R.id.passenger_type_name, "Adult", R.id.add_passenger).performClick()
        row("stationDialog", R.id.passenger_types_recycler, R.id.passenger_type_name, "Infant", R.id.add_passenger).performClick()
        clickInDialog("stationDialog", R.id.save_passenger_types_button)
        // Starting from the default of one adult, one more adult and one infant give this text.
        assertEquals("2 Adults, 1 Infant", text(R.id.travelersTextView))

        click(R.id.additionsCell)
        clickInDialog("additionsDialog", R.id.add_wheelchair)
        clickInDialog("additionsDialog", R.id.pet_switch)
        clickInDialog("additionsDialog", R.id.save_additions_button)
        assertEquals("1 wheelchair, Pet", text(R.id.additionsTextView))

        click(R.id.trip_search_button)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TripSearchResultActivity::class.java.name, started.component!!.className)
        // The search button starts the results activity with direction_id true.
        assertTrue(started.getBooleanExtra("direction_id", false))
        // Katrineholm C and Göteborg C, picked above, are stored by id as 3 and 5.
        assertEquals(listOf(3, 5), listOf(CurrentTripData.fromStation!!.id, CurrentTripData.toStation!!.id))
        assertTrue(CurrentTripData.isReturnTrip())
        assertEquals(listOf(3L, 5L), listOf(daysFromToday(CurrentTripData.departureDate), daysFromToday(CurrentTripData.returnDate)))
        assertEquals(3, CurrentTripData.passengers.numberOfPassengers())
        assertEquals(1, CurrentTripData.additions.numberOfWheelchairs)
        assertTrue(CurrentTripData.additions.hasPets)
    }

    @Test
    fun noticesOpenTrafficInfoAndStationWarnings() {
        assertEquals("Banarbete vid Katrineholm", text(R.id.traffic_info_title))
        click(R.id.traffic_info_layout)
        // The notice dialog is an AlertDialog, so its title sits in appcompat's alertTitle view.
        assertEquals("Banarbete vid Katrineholm", inDialog<TextView>("TrafficInfoDialog", android.support.v7.appcompat.R.id.alertTitle).text)
        assertTrue(inDialog<TextView>("TrafficInfoDialog", android.R.id.message).text.startsWith("Tågen stannar vid spår 9"))
        // the dialog keeps its notice when the screen is recreated, e.g. on rotation
        activity = controller.recreate().get()
        // fragment() reads the new activity's fragment manager, so this finds the dialog restored
        // there.
        assertEquals("Banarbete vid Katrineholm", inDialog<TextView>("TrafficInfoDialog", android.support.v7.appcompat.R.id.alertTitle).text)
        // Recreating builds a new SearchFragment, so the field is fetched again and its data
        // awaited before using it.
        search = activity.supportFragmentManager.findFragmentById(R.id.frame) as SearchFragment
        awaitUntil { search.fromStation != null && search.toStation != null && search.stationNotifications.isNotEmpty() }

        assertFalse(shown(R.id.from_station_warning))
        pickStation(R.id.fromCell, "Katrineholm C")
        // Katrineholm C has a notice, so choosing it as the origin shows the warning.
        assertTrue(shown(R.id.from_station_warning))
        click(R.id.from_station_warning)
        assertEquals("Katrineholm C", inDialog<TextView>("station_notification_dialog", R.id.station_notification_dialog_title).text)
        // the notice's row, in English as the device is
        row("station_notification_dialog", R.id.station_notification_recycler, R.id.station_notification_message, "Track work: trains stop")

        // Göteborg C has a notice from today+2 to today+4: it counts on a return from there on such a day
        assertFalse(shown(R.id.to_station_warning))
        pickDate(R.id.returnDateCell, 3)
        assertTrue(shown(R.id.to_station_warning))
        click(R.id.oneWayButton)
        // Once the trip is one-way, the return date no longer counts, so the destination warning
        // goes away.
        assertFalse(shown(R.id.to_station_warning))
    }

    @Test
    fun discountCodesShowTheirChips() {
        enterCode(R.id.book_with_voucher, "WINTER15")
        // A refused voucher leaves the dialog open with this error.
        assertEquals(activity.getString(R.string.voucher_not_valid), codeError())
        enterCode(R.id.book_with_voucher, "ONEWAY20")
        assertTrue(shown(R.id.voucher_layout))
        assertEquals("ONEWAY20", text(R.id.voucher))
        // An accepted one-way voucher shows its chip, forces a one-way trip and hides the
        // trip-type selector until it is removed.
        assertEquals(SearchFragment.TripType.ONEWAY, search.tripType)
        assertFalse(shown(R.id.booking_type_layout))
        click(R.id.remove_voucher_button)
        assertFalse(shown(R.id.voucher_layout))
        assertTrue(shown(R.id.booking_type_layout))

        enterCode(R.id.book_with_commuter_card, "CC300002")
        assertEquals(activity.getString(R.string.commuter_card_not_valid), codeError())
        enterCode(R.id.book_with_commuter_card, "CC300001")
        assertEquals("CC300001", text(R.id.commuter_card))
        // An accepted commuter card fixes travelers at one adult, and adding another passenger is
        // refused.
        assertEquals("1 Adult", text(R.id.travelersTextView))
        assertFalse(search.passengers.addPassenger(search.passengers.allPassengers[0]))
        click(R.id.remove_commuter_card_button)
        assertFalse(shown(R.id.commuter_card_layout))
        // Removing the card brings back all seven passenger types.
        assertEquals(7, search.passengers.allPassengers.size)

        shadowOf(activity).clickMenuItem(R.id.use_company_agreements)
        ShadowLooper.idleMainLooper()
        // Company agreements need a logged-in user, so the menu item only shows this dialog.
        assertTrue(fragment("userNotLoggedInDialog")!!.isAdded)
        fragment("userNotLoggedInDialog")!!.dismiss()
        // The test logs in directly through the REST provider, blocking the test thread, and saves
        // the user as the app would. The menu item then opens the code dialog instead.
        val login = TardisRestProvider.getInstance().postLogin(LoginRequest("demo@example.com", "demo1234")).blockingFirst().body()!!.data
        SharedPrefUtil.saveLoggedInUser((activity.application as FalconApp).daoSession, activity, login, "demo@example.com", "demo1234")
        enterCode(R.id.use_company_agreements, "4712")
        assertEquals(activity.getString(R.string.company_agreement_not_valid), codeError())
        enterCode(R.id.use_company_agreements, "4711")
        assertEquals("4711", text(R.id.company_agreement))
        click(R.id.remove_company_agreement_button)
        assertFalse(shown(R.id.company_agreement_layout))
        // Removing the agreement clears the fragment's agreement data as well as its chip.
        assertNull(search.companyAgreementData)
    }

    @Test
    fun passengersKeepTheirLimits() {
        val passengers = Passengers()
        val (adult, infant, youth) = listOf(1, 7, 3).map { id -> passengers.allPassengers.first { it.id == id } }
        // A new Passengers starts with one adult, and that last adult cannot be removed.
        assertFalse(passengers.removePassenger(adult))
        assertTrue(passengers.addPassenger(infant))
        // Infants are limited by adults: a second infant is refused with one adult and accepted
        // once there are two.
        assertFalse(passengers.addPassenger(infant))
        assertTrue(passengers.addPassenger(adult) && passengers.addPassenger(infant))
        assertTrue(passengers.removePassenger(adult))
        // Removing an adult from 2 adults and 2 infants also drops an infant, leaving 1 and 1.
        assertEquals(listOf(1, 1), listOf(adult.amount, infant.amount))
        // Youths are added until one is refused, which stops the total at 20.
        while (passengers.addPassenger(youth)) Unit
        assertEquals(20, passengers.numberOfPassengers())

        // Passengers built from card rules: with MAX_ADULT 1.00 the existing adult cannot be
        // doubled, and no type with id 4 is offered.
        val card = Passengers(mapOf("MAX_ADULT" to "1.00", "MAX_CHILD" to "0", "ALLOW_RETURN" to "1.00"))
        assertFalse(card.addPassenger(card.allPassengers[0]))
        assertTrue(card.allPassengers.none { it.id == 4 })
    }

    @Test
    fun pickersKeepDatesInOrderAndSwapStations() {
        pickDate(R.id.departureDateCell, 5)
        // A departure later than the return pushes the return to the same day.
        assertEquals(5L, daysFromToday(search.returnDate))
        pickDate(R.id.returnDateCell, 2)
        // A return earlier than the departure pulls the departure back to it.
        assertEquals(2L, daysFromToday(search.departureDate))
        pickDate(R.id.returnDateCell, 4)
        assertEquals(listOf(2L, 4L), listOf(daysFromToday(search.departureDate), daysFromToday(search.returnDate)))

        pickStation(R.id.toCell, "Stockholm C")
        // Choosing the current origin as destination swaps the two ends.
        assertEquals(listOf("Göteborg C", "Stockholm C"), listOf(text(R.id.fromTextView), text(R.id.toTextView)))
        pickStation(R.id.fromCell, "Stockholm C")
        assertEquals(listOf("Stockholm C", "Göteborg C"), listOf(text(R.id.fromTextView), text(R.id.toTextView)))
        // Alingsås and Göteborg C can't be paired
        click(R.id.fromCell)
        // A station that cannot be paired with the current destination gets a row without a click
        // listener.
        assertFalse(row("stationDialog", R.id.stations_recycler, R.id.station_name, "Alingsås").hasOnClickListeners())
    }

    @Test
    fun wheelchairsAreLimitedByPassengersAndTwo() {
        click(R.id.additionsCell)
        repeat(2) { clickInDialog("additionsDialog", R.id.add_wheelchair) }
        // With the default single passenger, the second add leaves one wheelchair.
        assertEquals("1 wheelchair", inDialog<TextView>("additionsDialog", R.id.wheelchair_text).text)
        // Cancelling drops the change, so the next opening starts again at one.
        clickInDialog("additionsDialog", R.id.cancel_save_additions_button)

        click(R.id.travelersCell)
        repeat(2) { row("stationDialog", R.id.passenger_types_recycler, R.id.passenger_type_name, "Adult", R.id.add_passenger).performClick() }
        clickInDialog("stationDialog", R.id.save_passenger_types_button)
        click(R.id.additionsCell)
        repeat(3) { clickInDialog("additionsDialog", R.id.add_wheelchair) }
        // With three adults, three adds stop at two wheelchairs.
        assertEquals("2 wheelchairs", inDialog<TextView>("additionsDialog", R.id.wheelchair_text).text)
    }

    @Test
    fun failedStationLoadShowsErrorDialogWhoseRetryLoadsAgain() {
        TestServer.outage {
            // The activity is built while the server is down, so station loading fails and an
            // error dialog appears. fragment() reads the new activity's fragment manager.
            activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            search = activity.supportFragmentManager.findFragmentById(R.id.frame) as SearchFragment
            awaitUntil { fragment("ErrorDialog") != null }
        }
        val dialog = fragment("ErrorDialog")!!
        assertNull(search.fromStation)
        // the stations loaded before can be picked while the other end is still empty
        pickStation(R.id.fromCell, "Katrineholm C")
        pickStation(R.id.toCell, "Katrineholm C")
        pickStation(R.id.toCell, "Göteborg C")
        // Choosing Katrineholm C as the destination while it is the origin swaps the ends. The
        // origin takes the empty destination and stays blank after Göteborg C is chosen.
        assertEquals(listOf("", "Göteborg C"), listOf(text(R.id.fromTextView), text(R.id.toTextView)))
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server is up again after outage, so Retry loads both default stations.
        awaitUntil { search.fromStation != null && search.toStation != null }
    }
}
