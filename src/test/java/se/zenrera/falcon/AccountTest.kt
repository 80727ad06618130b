/*
 * Robolectric tests of login, account creation, forgotten passwords, my trips and booking
 * cancellation, run with TestServer started for each test. The helpers drive MainActivity through
 * the bottom navigation, fragment views and menu items. post calls the server's HTTP API directly
 * to build state the UI cannot, such as paid bookings made without an account or bookings joined
 * to an account from outside the app. The tests check how my trips takes in stored references,
 * splits bookings into upcoming and previous, and reloads. They also check what the cancel dialogs
 * send and that late answers crash nothing, using awaitUntil wherever a server answer is needed.
 */
package se.zenrera.falcon

import android.content.DialogInterface
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import se.zenrera.falcon.dialog.LoginDialog
import se.zenrera.falcon.dialog.myAccount.CancelBookingDialog
import se.zenrera.falcon.fragments.myaccount.LogInFragment
import se.zenrera.falcon.fragments.myaccount.MyAccountMainFragment
import se.zenrera.falcon.fragments.myaccount.MyProfileFragment
import se.zenrera.falcon.fragments.myaccount.RetrieveBookingFragment
import se.zenrera.falcon.fragments.myaccount.TripDetailsFragment
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.inventory.Booking
import se.zenrera.falcon.network.tardisModels.inventory.Ticket
import se.zenrera.falcon.utils.AccountUtils
import se.zenrera.falcon.utils.SharedPrefUtil
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // No tab is selected here; the helpers call tab(0) before they use the account forms.
        TestServer.start()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun frame() = activity.supportFragmentManager.findFragmentById(R.id.frame)
    /**
     * The cast fails if another fragment is on top, so callers wait for my trips first.
     */
    private fun myTrips() = frame() as MyAccountMainFragment
    /**
     * Looks only inside the fragment in R.id.frame, so fields in a dialog are reached through that
     * dialog instead.
     */
    private fun <T : View> view(id: Int): T = frame()!!.view!!.findViewById(id)
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    private fun click(id: Int) = view<View>(id).performClick()

    /**
     * Selecting an item swaps the fragment in the frame, and idling commits it before the next
     * lookup.
     */
    private fun tab(position: Int) {
        activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(position)
        ShadowLooper.idleMainLooper()
    }

    /** Waits until my trips has loaded; returns the references of its upcoming and previous lists. */
    private fun loadedTrips(): Pair<List<String>, List<String>> {
        // A null progress bar makes the comparison false, so this also waits until the fragment's
        // view has been created.
        awaitUntil { frame() is MyAccountMainFragment && myTrips().tripsLoadingProgressBar?.visibility == View.GONE }
        // Reads the lists the fragment keeps rather than the rows on screen, so the result does
        // not depend on which tab is selected.
        return myTrips().upcomingBookings.map { it.referencenumber } to myTrips().previousBookings.map { it.referencenumber }
    }

    /**
     * Does not wait; callers wait on a toast or on loadedTrips.
     */
    private fun logIn(email: String, password: String) {
        tab(0)
        type(R.id.username, email)
        type(R.id.password, password)
        click(R.id.log_in_button)
    }

    /** Fills the create-account form; the dialog shows my trips half a second after it logs in. */
    private fun createAccount(email: String = "u${UUID.randomUUID().toString().take(8)}@example.net") {
        tab(0)
        click(R.id.create_new_account_button)
        ShadowLooper.idleMainLooper()
        type(R.id.create_email, email)
        type(R.id.create_password, "secret12")
        type(R.id.create_firstname, "Nya")
        type(R.id.create_lastname, "Kund")
        type(R.id.create_mobile, "0705550101")
        click(R.id.create_account_button)
    }

    /** A fresh account whose my trips lists [refs], stored as a confirmation stores them. */
    private fun myTripsWith(vararg refs: String) {
        createAccount()
        // Polls in 100 ms looper steps so that delayed work after account creation runs before my
        // trips is checked.
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); frame() is MyAccountMainFragment }
        loadedTrips()
        // apply adds refs to the set read back from preferences, and that same set is then saved.
        SharedPrefUtil.saveToPrefs(activity, SharedPrefUtil.getSetFromPrefs(activity).apply { addAll(refs) })
        // Switching to another tab and back brings my trips up again, so it loads with the newly
        // stored references.
        tab(1)
        tab(0)
    }

    /**
     * Sends raw JSON to the server, bypassing the app, with the token in X-Auth-Token when one is
     * given. Reading inputStream throws for an error status, so a rejected call fails the test at
     * once.
     */
    private fun post(path: String, body: Any, token: String? = null): JsonObject {
        val connection = URL(TestServer.server.tardisUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        token?.let { connection.setRequestProperty("X-Auth-Token", it) }
        connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject
    }

    /** Books a trip for infants, free and so paid at once, without an account; returns its reference. */
    private fun bookFree(passengers: Int, returnTrip: Boolean): String {
        // Each leg is dated that many days from today, so an outbound at +5 and a return at +6 lie
        // ahead and count as upcoming. Every passenger gets a distinct last name from its index.
        fun leg(from: Int, to: Int, schedule: Int, days: Long) = mapOf("date" to LocalDate.now().plusDays(days).toString(),
            "origin_id" to from, "destination_id" to to, "schedule_id" to schedule, "product_id" to 1,
            "passengers" to List(passengers) { mapOf("passenger_type_id" to 7, "firstname" to "Baby", "lastname" to "No$it") })
        val request = mutableMapOf<String, Any>("outbound" to leg(1, 5, 102, 5))
        if (returnTrip) request["inbound"] = leg(5, 1, 204, 6)
        // Three calls in order: the transaction gives a token, payment gives an external id for
        // that token, and verifying both returns the booking reference. A missing key in any reply
        // throws.
        val token = post("transaction", request)["data"].asJsonObject["transaction"].asJsonObject["token"].asString
        val paid = post("payment", mapOf("token" to token))["data"].asJsonObject["payment"].asString
        return post("payment/verify", mapOf("token" to token, "external_id" to paid))["data"].asJsonObject["payment"]
            .asJsonObject["transaction"].asJsonObject["booking_reference"].asString
    }

    /**
     * Fetches a booking through the app's own provider. blockingFirst waits for the first
     * emission, and !! fails on an empty body.
     */
    private fun booking(ref: String): Booking =
        TardisRestProvider.getInstance().getBooking(ref).blockingFirst().body()!!.data.booking

    /** Opens the first upcoming trip; waits for its details from the server. */
    private fun openTrip(ref: String): TripDetailsFragment {
        // Only position 0 is opened, so callers must have the trip they want first in upcoming.
        // Waiting on booking_reference ensures the details for ref are shown, not those of an
        // earlier trip.
        val list = myTrips().upcomingTripsRecycler
        awaitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        awaitUntil { frame() is TripDetailsFragment && view<TextView>(R.id.booking_reference).text == ref }
        return frame() as TripDetailsFragment
    }

    /** Which passenger rows of a leg in the trip details show as cancelled. */
    private fun cancelledRows(leg: Int): List<Boolean> {
        // Skips child 0 and reports, for each later child, whether its trip_canceled view is
        // visible; for two passengers the result has two entries.
        val rows = view<LinearLayout>(leg)
        return (1 until rows.childCount).map { rows.getChildAt(it).findViewById<View>(R.id.trip_canceled).visibility == View.VISIBLE }
    }

    /** Unticks the given passengers in the dialog's visible ticket list, drags it to its end and confirms the cancel. */
    private fun cancelIn(dialog: CancelBookingDialog, list: Int, untick: List<Int>) {
        val tickets = dialog.dialog!!.findViewById<RecyclerView>(list)
        awaitUntil { tickets.findViewHolderForAdapterPosition(0) != null }
        // findViewHolderForAdapterPosition needs the row to be bound on screen, so only visible
        // positions can be unticked, and !! fails for others.
        untick.forEach { tickets.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.passenger_name_check_box).performClick() }
        // Half-height steps to the end of the list make rows recycle and rebind between the untick
        // and the confirm.
        while (tickets.canScrollVertically(1)) tickets.scrollBy(0, tickets.height / 2)
        dialog.dialog!!.findViewById<Button>(R.id.cancel_trips_button).performClick()
        ShadowLooper.idleMainLooper()
        // The cancel button opens a confirmation DialogFragment tagged ConfirmTicketCancelDialog;
        // idling first lets it show before its positive button is pressed.
        val confirm = activity.supportFragmentManager.findFragmentByTag("ConfirmTicketCancelDialog") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun logsInAfterWrongPasswordAndAccountTabOpensMyTrips() {
        // The wrong password comes first: the error toast shows and the login form stays on
        // screen.
        logIn("demo@example.com", "wrong")
        awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.wrong_username_or_password) }
        assertTrue(frame() is LogInFragment)

        type(R.id.password, "demo1234")
        click(R.id.log_in_button)
        loadedTrips()
        // The username is kept in preferences, but the password preference must differ from the
        // plain text.
        assertEquals("demo@example.com", SharedPrefUtil.getFromPrefs(activity, SharedPrefUtil.USERNAME, ""))
        assertNotEquals("demo1234", SharedPrefUtil.getFromPrefs(activity, SharedPrefUtil.PASSWORD, ""))
        assertEquals("Demo", AccountUtils.getLoggedInUserData(activity)!!.firstname)

        // While logged in, switching away and back to the account tab goes straight to my trips.
        tab(1)
        tab(0)
        assertTrue(frame() is MyAccountMainFragment)
    }

    @Test
    fun createsAccountOrShowsServerErrorInDialog() {
        // Inside outage the server cannot be reached, so the create dialog shows its error message
        // and cancel button. Cancelling it returns to the form, which keeps the values typed
        // earlier.
        TestServer.outage {
            createAccount()
            val down = ShadowDialog.getLatestDialog()
            awaitUntil { down.findViewById<View>(R.id.create_cancel_button).visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, down.findViewById<View>(R.id.create_error_message).visibility)
            down.findViewById<Button>(R.id.create_cancel_button).performClick()
        }
        // Only the email is retyped; the password and names stay from createAccount, and an
        // address that is already registered brings the server's duplicate message.
        type(R.id.create_email, "demo@example.com")
        click(R.id.create_account_button)
        val dialog = ShadowDialog.getLatestDialog()
        val error = dialog.findViewById<TextView>(R.id.create_error_message)
        awaitUntil { error.visibility == View.VISIBLE }
        assertEquals("There is already an account with this e-mail address", error.text.toString())
        dialog.findViewById<Button>(R.id.create_cancel_button).performClick()

        val email = "u${UUID.randomUUID().toString().take(8)}@example.net"
        type(R.id.create_email, email)
        click(R.id.create_account_button)
        awaitUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); frame() is MyAccountMainFragment }
        assertEquals(email, AccountUtils.getLoggedInUserData(activity)!!.email)
        // The password preference must not hold the plain text either.
        assertNotEquals("secret12", SharedPrefUtil.getFromPrefs(activity, SharedPrefUtil.PASSWORD, ""))
        // A new account has no trips in either list.
        assertEquals(Pair(emptyList<String>(), emptyList<String>()), loadedTrips())
        shadowOf(activity).clickMenuItem(R.id.action_my_account)
        awaitUntil { frame() is MyProfileFragment }
        assertEquals("Nya Kund", view<TextView>(R.id.my_name).text.toString())
        assertEquals("0705550101", view<TextView>(R.id.my_mobile_label).text.toString())
    }

    @Test
    fun answersAfterLeavingLoginFormsChangeNothing() {
        // Each request is left before its answer: the login for the lost-password link, the reset
        // for a pop, and the LoginDialog login for a dismiss. idleFor lets the answers land, after
        // which no toast may have appeared and TestServer.crashes must be empty.
        logIn("demo@example.com", "demo1234")
        click(R.id.lost_password_link)
        activity.supportFragmentManager.executePendingTransactions()
        idleFor()
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        type(R.id.enter_email, "nobody@example.net")
        click(R.id.reset_pass_button)
        activity.supportFragmentManager.popBackStackImmediate()
        val login = LoginDialog().also { it.showNow(activity.supportFragmentManager, "LoginDialog") }
        login.dialog!!.findViewById<EditText>(R.id.email).setText("demo@example.com")
        login.dialog!!.findViewById<EditText>(R.id.password).setText("demo1234")
        login.dialog!!.findViewById<Button>(R.id.login_button).performClick()
        login.dismissAllowingStateLoss()
        activity.supportFragmentManager.executePendingTransactions()
        idleFor()
        assertEquals(emptyList<Throwable>(), TestServer.crashes)
    }

    @Test
    fun forgotPasswordMailsNewOneAndReturnsToLoginWithMessage() {
        val email = "f${UUID.randomUUID().toString().take(8)}@example.net"
        // Creates the account straight through the API without logging the app in.
        post("accounts/create", mapOf("email" to email, "password" to "secret12"))
        tab(0)
        click(R.id.lost_password_link)
        ShadowLooper.idleMainLooper()
        type(R.id.enter_email, email)
        click(R.id.reset_pass_button)
        awaitUntil { frame() is LogInFragment && frame()!!.isResumed }
        assertEquals(activity.getString(R.string.confirm_change_request), ShadowToast.getTextOfLatestToast())
        // The newest entry in the server's outbox must begin with a To line for this address.
        assertTrue(TestServer.server.outbox.last().startsWith("To: $email"))
    }

    @Test
    fun myTripsJoinsStoredReferencesAndRefreshes() {
        val stored = bookFree(1, false)
        myTripsWith(stored)
        // My trips moved the stored reference into the account's list and emptied the stored set,
        // leaving one upcoming row.
        assertEquals(listOf(stored) to emptyList<String>(), loadedTrips())
        assertTrue(SharedPrefUtil.getSetFromPrefs(activity).isEmpty())
        assertEquals(1, myTrips().upcomingTripsRecycler.adapter!!.itemCount)

        // A booking joined through the API with the login token appears only after a refresh; the
        // order of the two is not checked.
        val joinedElsewhere = bookFree(1, false)
        post("accounts/connectinventory", mapOf("bookingreference" to joinedElsewhere), AccountUtils.getTokenFromDb(activity))
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        ShadowLooper.idleMainLooper()
        assertEquals(setOf(stored, joinedElsewhere), loadedTrips().first.toSet())

        // Selecting the second tab shows the previous list and hides the upcoming one.
        myTrips().tabLayout!!.getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, myTrips().previousTripsRecycler.visibility)
        assertEquals(View.GONE, myTrips().upcomingTripsRecycler.visibility)

        // A refresh that can't reach the server says so instead of showing no trips
        TestServer.outage {
            shadowOf(activity).clickMenuItem(R.id.action_refresh)
            awaitUntil { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Unknown error") }
        }
    }

    @Test
    fun tripsSplitIntoUpcomingAndPreviousByStatusAndDate() {
        logIn("demo@example.com", "demo1234")
        val (upcoming, previous) = loadedTrips()
        // The seeded account holds one upcoming and one previous booking, and each appears in
        // exactly one list.
        assertTrue("F40002" in upcoming && "F40001" !in upcoming)
        assertTrue("F40001" in previous && "F40002" !in previous)

        fun day(days: Long) = "\"${LocalDate.now().plusDays(days)}\""
        // A null return day gives an inbound with train_id 0, the no-return marker, and no date.
        fun trip(days: Long?) = if (days == null) "{\"train_id\":0}" else "{\"train_id\":1,\"date\":${day(days)}}"
        fun b(ref: String, status: Int, out: Long, back: Long? = null) = Gson().fromJson(
            "{\"referencenumber\":\"$ref\",\"status\":$status,\"outbound\":${trip(out)},\"inbound\":${trip(back)}}", Booking::class.java)
        // Expected split: status 1 today is upcoming, and status 2 yesterday is previous. Status 3
        // is upcoming when a leg is today or later and previous when a leg is earlier, so
        // cancelledBackLater (out −1, back +1) lands in both lists. Status 4 lands in neither, and
        // both lists keep the input order.
        myTrips().bookings = mutableListOf(b("up", 1, 0), b("travelled", 2, -1), b("cancelledLater", 3, 2),
            b("cancelledToday", 3, 0), b("cancelledEarlier", 3, -2), b("cancelledBackLater", 3, -1, 1), b("other", 4, 1))
        myTrips().setBookingData()
        assertEquals(listOf("up", "cancelledLater", "cancelledToday", "cancelledBackLater"), myTrips().upcomingBookings.map { it.referencenumber })
        assertEquals(listOf("travelled", "cancelledEarlier", "cancelledBackLater"), myTrips().previousBookings.map { it.referencenumber })
    }

    @Test
    fun tripDetailsCancelsWholeTripAndShowsItCancelled() {
        // Two passengers on a return trip, so each leg has two passenger rows.
        val ref = bookFree(2, true)
        myTripsWith(ref)
        loadedTrips()
        val details = openTrip(ref)
        assertEquals(listOf(false, false), cancelledRows(R.id.outbound_details))

        click(R.id.cancel_trip_button)
        ShadowLooper.idleMainLooper()
        // An empty untick list keeps every ticket ticked on the whole-trip list.
        cancelIn(activity.supportFragmentManager.findFragmentByTag("CancelBookingDialog") as CancelBookingDialog, R.id.whole_trip_tickets, emptyList())
        // Waits until the booking has status 3 and the progress bar has stopped before checking
        // both rows of both legs.
        awaitUntil { details.booking.status == 3 && details.progressBar.visibility == View.GONE }
        assertEquals(listOf(true, true), cancelledRows(R.id.outbound_details))
        assertEquals(listOf(true, true), cancelledRows(R.id.inbound_details))
        assertEquals(activity.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast())

        // A reload that fails, the server down or no longer knowing the login, says so and stops waiting
        TestServer.outage { details.reloadBookingDetails(); awaitUntil { details.progressBar.visibility == View.GONE } }
        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast())
        // Reloading again with the server back must also end with the progress bar hidden.
        details.reloadBookingDetails()
        awaitUntil { details.progressBar.visibility == View.GONE }
    }

    @Test
    fun cancelSendsChosenTicketsWithTheirReturnTickets() {
        val returnTrip = bookFree(2, true)
        val oneWay = bookFree(2, false)
        val many = bookFree(30, false)
        myTripsWith(returnTrip, oneWay, many)
        loadedTrips()
        // Opens a CancelBookingDialog on a fresh fetch of ref, picks the option's radio button,
        // unticks, confirms and returns the codes of the tickets handed to onTicketsCanceled.
        fun cancel(ref: String, option: Int, list: Int, untick: List<Int>): List<String> {
            var sent: List<Ticket>? = null
            val dialog = CancelBookingDialog.newInstance(booking(ref))
            dialog.onTicketsCanceled = { sent = it }
            dialog.show(activity.supportFragmentManager, "cancel")
            ShadowLooper.idleMainLooper()
            dialog.dialog!!.findViewById<View>(option).performClick()
            cancelIn(dialog, list, untick)
            awaitUntil { sent != null }
            return sent!!.map { it.code }
        }
        // Unticking the second passenger on the whole trip sends the first passenger's tickets on
        // both legs.
        assertEquals(listOf("$returnTrip-11", "$returnTrip-21"), cancel(returnTrip, R.id.whole_trip_radio_button, R.id.whole_trip_tickets, listOf(1)))
        // The inbound option with nothing unticked then sends the single inbound ticket that is
        // still open.
        assertEquals(listOf("$returnTrip-22"), cancel(returnTrip, R.id.inbound_trip_radio_button, R.id.inbound_tickets, emptyList()))
        // A one-way trip with the first passenger unticked sends only the second passenger's
        // ticket.
        assertEquals(listOf("$oneWay-12"), cancel(oneWay, R.id.whole_trip_radio_button, R.id.whole_trip_tickets, listOf(0)))
        // Dragging a long list after unticking a ticket keeps that ticket out
        assertEquals((2..30).map { "$many-1$it" }, cancel(many, R.id.whole_trip_radio_button, R.id.whole_trip_tickets, listOf(0)))
        val after = booking(returnTrip)
        // Statuses are listed outbound then inbound: only the second passenger's outbound ticket
        // is still uncancelled.
        assertEquals(listOf(3, 1, 3, 3), (after.outbound.tickets + after.inbound.tickets).map { it.status })

        // Without an inbound leg the dialog opens too; with nothing ticked it sends nothing, and a cancel the server can't take says so
        val last = CancelBookingDialog.newInstance(booking(oneWay).apply { inbound = null })
        last.show(activity.supportFragmentManager, "last")
        ShadowLooper.idleMainLooper()
        cancelIn(last, R.id.whole_trip_tickets, listOf(0))
        ShadowLooper.idleMainLooper()
        // With nothing ticked no request is made, so the progress bar is not left showing.
        assertEquals(View.GONE, last.progressBar!!.visibility)
        TestServer.outage {
            cancelIn(last, R.id.whole_trip_tickets, listOf(0))
            awaitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.request_failed) }
        }
    }

    @Test
    fun answersAfterLeavingMyTripsScreensCrashNothing() {
        myTripsWith()
        loadedTrips()
        // Retrieve is popped before its answer arrives; then a stored reference is added and the
        // tabs are switched 1, 0, 1, so my trips starts adding it and is left at once.
        shadowOf(activity).clickMenuItem(R.id.action_retrieve_booking)
        ShadowLooper.idleMainLooper()
        type(R.id.booking_number, "NOSUCH")
        click(R.id.retrieve_booking)
        activity.supportFragmentManager.popBackStackImmediate()

        // my trips, left while it adds a stored reference
        SharedPrefUtil.saveToPrefs(activity, setOf(bookFree(1, false)))
        val navigation = activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        // executePendingTransactions commits each switch immediately, so the fragments change
        // before any answer returns.
        for (position in listOf(1, 0, 1)) {
            navigation.setCurrentItem(position)
            activity.supportFragmentManager.executePendingTransactions()
        }
        idleFor()
        assertEquals(emptyList<Throwable>(), TestServer.crashes)
    }

    @Test
    fun retrievesBookingFromMyTripsOrToastsWrongReference() {
        myTripsWith()
        loadedTrips()
        shadowOf(activity).clickMenuItem(R.id.action_retrieve_booking)
        ShadowLooper.idleMainLooper()
        assertTrue(frame() is RetrieveBookingFragment)

        type(R.id.booking_number, "NOSUCH")
        click(R.id.retrieve_booking)
        // A reference the server does not know gets an error toast.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Incorrect reference number" }

        val ref = bookFree(1, false)
        type(R.id.booking_number, ref)
        click(R.id.retrieve_booking)
        // A valid reference returns to my trips, which then lists it as the only upcoming booking.
        awaitUntil { frame() is MyAccountMainFragment }
        assertEquals(listOf(ref), loadedTrips().first)
    }
}
