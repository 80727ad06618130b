/*
 * Tests the payment step of the booking flow under Robolectric, against TestServer: card checkout,
 * invoice under a company agreement, loyalty points, and the confirmation screen with its calendar
 * entry. CheckoutSpy, installed through @Config, keeps the last KlarnaCheckout that received a
 * signal listener, so complete() can fire the "complete" signal the way the payment service would.
 * Accounts, loyalty and earlier trips are prepared with direct OkHttp calls to the server's tardis
 * URL. BookingFlow then drives the app up to the summary, and helpers such as pay, invoice,
 * checkout and awaitNext follow each started screen by building it from its queued intent.
 */
package se.zenrera.falcon

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.klarna.checkout.KlarnaCheckout
import com.klarna.checkout.SignalListener
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import se.zenrera.falcon.activites.KlarnaCheckoutActivity
import se.zenrera.falcon.activites.PassengersActivity
import se.zenrera.falcon.activites.PayByInvoiceActivity
import se.zenrera.falcon.activites.PaymentDoneActivity
import se.zenrera.falcon.activites.TripSearchResultActivity
import se.zenrera.falcon.activites.TripSummaryActivity
import se.zenrera.falcon.activites.foodpreorder.FoodPreOrderActivity
import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.utils.AccountUtils
import se.zenrera.falcon.utils.SharedPrefUtil
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PaymentTest.CheckoutSpy::class])
class PaymentTest {
    /**
     * This one password is used for every account the helpers create and for every login.
     */
    private val password = "secret12"

    /** Keeps the checkout that the app made last, so that a test can answer for the payment service. */
    @Implements(KlarnaCheckout::class)
    class CheckoutSpy {
        /**
         * Robolectric injects the real KlarnaCheckout that this shadow is attached to.
         */
        @field:RealObject
        lateinit var real: KlarnaCheckout

        @Implementation
        fun setSignalListener(listener: SignalListener) {
            last = real
            reflector(Real::class.java, real).setSignalListener(listener)
        }

        @ForType(KlarnaCheckout::class)
        interface Real {
            @Direct
            fun setSignalListener(listener: SignalListener)
        }

        companion object {
            /**
             * Holds whichever checkout got a listener most recently, so complete() acts on the
             * checkout of the current test.
             */
            var last: KlarnaCheckout? = null
        }
    }

    @Before
    fun startServer() {
        // Every test in this class reaches this server, either through the app or through call().
        TestServer.start()
    }

    /** A call to the stand-in server, as the preparation of a test (not through the app). */
    private fun call(path: String, body: String?, token: String? = null): JsonObject {
        // A non-null body turns the request into a JSON POST, while null leaves OkHttp's default
        // GET.
        val request = Request.Builder().url(TestServer.server.tardisUrl + path)
        if (body != null) request.post(RequestBody.create(MediaType.parse("application/json"), body))
        // The token, when given, authenticates the call as that account.
        token?.let { request.header("X-Auth-Token", it) }
        // The call runs synchronously on the test thread, and only the reply's "data" object is
        // returned to the caller.
        val reply = OkHttpClient().newCall(request.build()).execute().body()!!.string()
        return JsonParser.parseString(reply).asJsonObject.getAsJsonObject("data")
    }

    /**
     * Creates an account with the shared password and returns the token found at
     * data.account.token.
     */
    private fun newAccount(email: String) = call("accounts/create", """{"email":"$email","password":"$password"}""")
        .getAsJsonObject("account")["token"].asString

    /** The server's bookings of the account with [token], by reference. */
    private fun bookings(token: String) = call("accounts/inventory", null, token).getAsJsonArray("bookings")
        .associateBy { it.asJsonObject["referencenumber"].asString }

    /**
     * Returns the account's current loyalty balance as an Int.
     */
    private fun points(token: String) = call("loyalty/accountinfo", null, token)["current_points"].asInt

    /** A new loyalty member with the points of an earlier company trip for six, logged in on [main]; its token. */
    private fun memberWithPoints(main: MainActivity): String {
        // nanoTime makes each e-mail, and therefore each new account, distinct from those made by
        // earlier calls.
        val email = "member${System.nanoTime()}@example.com"
        val token = newAccount(email)
        call("loyalty/activate", """{"password":"$password"}""", token)
        // Builds six passenger entries of type 1, joined with commas into the body of a JSON
        // array.
        val six = List(6) { """{"passenger_type_id":1}""" }.joinToString(",")
        // A trip three days ahead is booked under agreement 4711 and then paid by invoice with the
        // transaction's own token. This gives the new member the points of an earlier trip.
        val trip = call("transaction", """{"agreement_id":4711,"outbound":{"date":"${LocalDate.now().plusDays(3)}","origin_id":1,
            "destination_id":5,"schedule_id":102,"product_id":3,"passengers":[$six]}}""", token).getAsJsonObject("transaction")
        call("payment/invoice", """{"token":"${trip["token"].asString}","reference":"Earlier trip"}""", token)
        BookingFlow.logIn(main, email, password)
        return token
    }

    /** A new account of the company with agreement 4711, logged in on [main] with the agreement added; its token. */
    private fun companyUser(main: MainActivity): String {
        val email = "buyer${System.nanoTime()}@example.com"
        val token = newAccount(email)
        BookingFlow.logIn(main, email, password)
        // The menu item opens the voucher dialog, and idling the looper lets that dialog appear
        // before it is looked up by tag.
        shadowOf(main).clickMenuItem(R.id.use_company_agreements)
        ShadowLooper.idleMainLooper()
        val dialog = main.supportFragmentManager.findFragmentByTag("voucherDialog") as SearchFragment.VoucherDialog
        // The agreement number is typed in and added. The wait ends once the search fragment holds
        // the company agreement data.
        dialog.inputLayout!!.editText!!.setText("4711")
        dialog.addButton!!.performClick()
        awaitUntil { BookingFlow.searchFragment(main).companyAgreementData != null }
        return token
    }

    /**
     * Searches the view tree depth-first for the first Button whose text matches exactly. The
     * sequence stops at the first match, and the result is null when nothing matches.
     */
    private fun findButton(view: View, text: String): Button? = when {
        view is Button && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findButton(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps "Go to payment" on the summary. */
    private fun pay(summary: TripSummaryActivity) = findButton(summary.window.decorView, "Go to payment")!!.performClick()

    private fun <T : Activity> awaitNext(from: Activity, type: Class<T>): T {
        // Waits until an activity start has been queued from [from], then hands over to
        // BookingFlow.next to take it as [type].
        awaitUntil { shadowOf(from).peekNextStartedActivity() != null }
        return BookingFlow.next(from, type)
    }

    /** Chooses "pay by invoice" on the summary's payment choice. */
    private fun invoice(summary: TripSummaryActivity): PayByInvoiceActivity {
        // Tapping pay opens the payment choice, and its positive button is the invoice choice.
        pay(summary)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return awaitNext(summary, PayByInvoiceActivity::class.java)
    }

    /**
     * The default reference has seven characters, above the four-character minimum that enables
     * the pay button.
     */
    private fun payInvoice(invoice: PayByInvoiceActivity, reference: String = "PO-7731"): PaymentDoneActivity {
        invoice.findViewById<EditText>(R.id.reference_no).setText(reference)
        invoice.findViewById<Button>(R.id.pay_with_invoice).performClick()
        return confirmation(awaitNext(invoice, PaymentDoneActivity::class.java))
    }

    /**
     * Returns only once the thank-you layout is visible, which marks a confirmed payment.
     */
    private fun confirmation(done: PaymentDoneActivity): PaymentDoneActivity {
        awaitUntil { done.findViewById<View>(R.id.thank_you_layout).visibility == View.VISIBLE }
        return done
    }

    /** The checkout shown for the summary's trip. */
    private fun checkout(summary: TripSummaryActivity): KlarnaCheckoutActivity {
        pay(summary)
        val checkout = BookingFlow.next(summary, KlarnaCheckoutActivity::class.java)
        // The checkout is ready when the payment frame has two children. The second is the
        // TextView whose amount and order text the first test reads.
        awaitUntil { checkout.findViewById<FrameLayout>(R.id.payment_frame).childCount == 2 }
        return checkout
    }

    /** What the payment service would do when the customer has paid: signal "complete" with the order's uri. */
    private fun complete(uri: String) {
        // Reads the private signalListener field of the checkout CheckoutSpy kept, then calls the
        // listener with "complete" and a JSON object holding the uri.
        val field = KlarnaCheckout::class.java.getDeclaredField("signalListener").apply { isAccessible = true }
        (field.get(CheckoutSpy.last) as SignalListener).onSignal("complete", JSONObject().put("uri", uri))
    }

    /** From the return trip's results: the [trip]th trip, the passengers typed in, each leg's meals declined; the summary. */
    private fun returnSummary(inbound: TripSearchResultActivity, trip: Int): TripSummaryActivity {
        // The chosen return trip leads to the passenger form, which is filled for all passengers.
        BookingFlow.choose(inbound, trip)
        var step: Activity = BookingFlow.next(inbound, PassengersActivity::class.java)
        BookingFlow.fillAllAndNext(step as PassengersActivity)
        // A food pre-order screen may follow for each leg. The loop declines each one until the
        // next queued start is no longer a food screen, and then the summary is built.
        while (shadowOf(step).peekNextStartedActivity().component!!.className == FoodPreOrderActivity::class.java.name) {
            step = BookingFlow.next(step, FoodPreOrderActivity::class.java).also { BookingFlow.declineFood(it) }
        }
        return BookingFlow.summary(BookingFlow.next(step, TripSummaryActivity::class.java))
    }

    /**
     * Same lookup as in the other test files: a TextView under [root] by id, returned as a String.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun cardPaymentShowsTheCheckoutAndStaysUnpaid() {
        val checkout = checkout(BookingFlow.oneWaySummary())
        val shown = (checkout.findViewById<FrameLayout>(R.id.payment_frame).getChildAt(1) as TextView).text.toString()
        // The shown text must contain the net amount of the current transaction in SEK. The text
        // is passed as the assertion message so a failure shows it.
        assertTrue(shown, shown.contains("To pay: ${CurrentTripData.paymentData!!.payment.transaction.net} SEK"))
        assertEquals(checkout.getString(R.string.title_activity_payment), checkout.supportActionBar!!.title)
        // After idling, no activity has started, because nothing moves past the checkout until the
        // complete signal arrives.
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(checkout).nextStartedActivity)

        // The order id is the first word after "Order " in the shown text, for example abc123 in
        // "Order abc123".
        val order = Regex("Order (\\w+)").find(shown)!!.groupValues[1]
        // A uri whose sid carries the order must set paymentExternalId to that order.
        complete("https://shop.invalid/confirmation?sid=$order")
        assertEquals(order, CurrentTripData.paymentExternalId)
        val done = BookingFlow.next(checkout, PaymentDoneActivity::class.java)
        // Even after a second and an idle, the thank-you layout stays GONE, so this order is not
        // confirmed as paid.
        Thread.sleep(1000)
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, done.findViewById<View>(R.id.thank_you_layout).visibility)

        // The server answers the payment request with an error (it has forgotten the transaction):
        // ErrorDialog, with Retry
        TestServer.outage {}
        // A checkout started after the outage block must still reach an ErrorDialog, as the
        // comment above describes.
        val failed = BookingFlow.start(KlarnaCheckoutActivity::class.java)
        awaitUntil { BookingFlow.errorDialog(failed) != null }
    }

    @Test
    fun externalIdIsTheLongestParameterValueOfTheDecodedUri() {
        val checkout = checkout(BookingFlow.oneWaySummary())
        // Each uri is decoded first, and the longest query value becomes the id. For example,
        // sid=ab12cd34 (8 characters) beats t=x (1 character). The third uri decodes to
        // ...?id=ORDER_0042. In the last uri both values have 8 characters, and the first one,
        // abcdefg1, is the expected result.
        val cases = mapOf(
            "https://shop.invalid/confirmation?sid=ab12cd34&t=x" to "ab12cd34",
            "https://a.invalid/x?sid=ab12cd34&t=x" to "ab12cd34",
            "https%3A%2F%2Fa.invalid%2Fdone%3Fid%3DORDER_0042" to "ORDER_0042",
            "https://a.invalid/?first=abcdefg1&second=abcdefg2" to "abcdefg1")
        for ((uri, id) in cases) {
            complete(uri)
            // Each complete also starts PaymentDoneActivity. Reading that intent removes it, so
            // the next case only sees its own start.
            assertEquals(uri, id, CurrentTripData.paymentExternalId)
            assertEquals(PaymentDoneActivity::class.java.name, shadowOf(checkout).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun invoiceShowsAgreementAndNeedsFourCharacterReference() {
        // Only extras are given, with a token the server does not know, so the screen's own rules
        // can be checked without paying.
        val intent = Intent().putExtra(PayByInvoiceActivity.AGREEMENT_NAME, "Example Industries AB")
            .putExtra(PayByInvoiceActivity.BILLING_ADDRESS, "Box 123, 111 22 Stockholm")
            .putExtra(PayByInvoiceActivity.TOKEN, "no-such-token")
        val activity = Robolectric.buildActivity(PayByInvoiceActivity::class.java, intent).setup().get()
        val reference = activity.findViewById<EditText>(R.id.reference_no)
        val pay = activity.findViewById<Button>(R.id.pay_with_invoice)
        // The pay button is enabled only while the reference has at least four characters. Three
        // keep it off, four turn it on, and two turn it off again.
        assertFalse(pay.isEnabled)
        reference.setText("abc")
        assertFalse(pay.isEnabled)
        // performClick runs the click listener even on a disabled view, so the listener's own
        // check shows the minimum-characters toast and leaves the field editable.
        pay.performClick()
        assertEquals(activity.getString(R.string.minimium_chars_required), ShadowToast.getTextOfLatestToast())
        assertTrue(reference.isEnabled)
        reference.setText("abcd")
        assertTrue(pay.isEnabled)
        reference.setText("ab")
        assertFalse(pay.isEnabled)
    }

    @Test
    fun invoicePaysForACompanyTrip() {
        val main = BookingFlow.searchTab()
        val token = companyUser(main)
        val invoice = invoice(BookingFlow.oneWaySummary({ BookingFlow.search(main = main) }))
        // The toolbar subtitle is the agreement name, and the billing line joins the agreement
        // name and address with ", ".
        assertEquals("Example Industries AB", invoice.findViewById<Toolbar>(R.id.toolbar).subtitle)
        assertEquals("Example Industries AB, Box 123, 111 22 Stockholm", text(invoice.window.decorView, R.id.billing_address))

        val done = payInvoice(invoice)
        val reference = text(done.window.decorView, R.id.booking_reference)
        // The reference shown on the confirmation must be one of the bookings the server holds for
        // this account.
        assertTrue(reference, bookings(token).containsKey(reference))
    }

    @Test
    fun pointsPayForTheTripFromTheSummary() {
        val main = BookingFlow.searchTab()
        val token = memberWithPoints(main)
        // The balance is read before booking, so the deduction can be checked at the end.
        val before = points(token)
        val summary = BookingFlow.oneWaySummary({ BookingFlow.search(from = 1, to = 2, main = main) })
        val box = summary.findViewById<CheckBox>(R.id.pay_by_points_checkbox)
        // The points checkbox appears once the loyalty info has loaded, and the balance shown must
        // match the server's.
        awaitUntil { box.visibility == View.VISIBLE }
        assertEquals("$before", text(summary.window.decorView, R.id.loyalty_saldo_amount))
        box.performClick()
        // With the log-in expired, the loyalty info and the points payment fail: a summary shows
        // all the same, and this one again after the failed payment
        val login = AccountUtils.getLoggedInUserData(summary)!!
        val accounts = AccountUtils.getDaoSession(summary).myAccountDbDao
        val valid = login.token
        // The stored token is replaced in the account table so that the app's next calls are
        // refused. The valid token is kept to be put back later.
        accounts.update(login.apply { this.token = "expired" })
        // A newly started summary must still show, even though its loyalty info fails.
        BookingFlow.summary(BookingFlow.start(TripSummaryActivity::class.java))
        pay(summary)
        // Paying with the expired token fails, and the summary layout must show again.
        awaitUntil { summary.findViewById<View>(R.id.summary_layout).visibility == View.VISIBLE }
        // With the valid token restored, the same summary pays successfully.
        accounts.update(login.apply { this.token = valid })
        pay(summary)

        val done = confirmation(awaitNext(summary, PaymentDoneActivity::class.java))
        val booking = bookings(token)[text(done.window.decorView, R.id.booking_reference)]!!.asJsonObject
        // The points must drop by exactly the booking's price. For example, 500 before and a price
        // of 120 leave 380.
        assertEquals(before - booking["price"].asInt, points(token))
    }

    @Test
    fun confirmationShowsTheBookingAndSavesItToTheCalendar() {
        val main = BookingFlow.searchTab()
        val token = memberWithPoints(main)
        // A random device id means the server cannot have a record of this device before this
        // booking.
        val device = UUID.randomUUID().toString()
        val summary = BookingFlow.oneWaySummary({ BookingFlow.search(from = 1, to = 2, deviceId = device, main = main) }, addons = listOf(5, 1))
        val box = summary.findViewById<CheckBox>(R.id.pay_by_points_checkbox)
        awaitUntil { box.visibility == View.VISIBLE }
        box.performClick()
        pay(summary)
        val done = confirmation(awaitNext(summary, PaymentDoneActivity::class.java))
        val root = done.window.decorView
        assertEquals(done.getString(R.string.title_activity_payment_done), done.supportActionBar!!.title)

        // After the booking, the server must report this device under first-use discount.
        assertTrue(call("first-use-discount-device/$device?device=android", null)["hasDevice"].asBoolean)
        val reference = text(root, R.id.booking_reference)
        val booking = bookings(token)[reference]!!.asJsonObject
        // The amount is the booking's real_price followed by ":-", and VAT is shown with two
        // decimals followed by ":-".
        assertEquals("${booking["real_price"].asInt}:-", text(root, R.id.amount))
        assertEquals(String.format("%.2f:-", booking["vat"].asDouble), text(root, R.id.vat))
        // The booking reference must be stored in the preferences set.
        assertTrue(SharedPrefUtil.getSetFromPrefs(done).contains(reference))

        val outbound = done.findViewById<LinearLayout>(R.id.outbound_details)
        val trip = CurrentTripData.selectedOutboundTrip!!
        assertEquals("Stockholm C", text(outbound, R.id.origin))
        assertEquals("Södertälje Syd", text(outbound, R.id.destination))
        // Departure and arrival show only the first five characters of the trip's times, the hours
        // and minutes.
        assertEquals(trip.departureTime.substring(0, 5), text(outbound, R.id.departure_time))
        assertEquals(trip.arrivalTime.substring(0, 5), text(outbound, R.id.arrival_time))
        val ticket = booking.getAsJsonObject("outbound").getAsJsonArray("tickets")[0].asJsonObject
        // All seats of the first ticket are joined with ", ", and the wagon shown is the first one
        // in seat_wagons.
        val seats = ticket.getAsJsonArray("seats").joinToString(", ") { it.asString }
        assertEquals("Test Passenger0", text(outbound, R.id.passenger_name))
        assertEquals(seats, text(outbound, R.id.seat_number))
        assertEquals(ticket["seat_wagons"].asJsonArray[0].asString, text(outbound, R.id.wagon_name))

        // Saving asks for confirmation first. After the positive button, exactly one insert into
        // the calendar events table must be recorded, titled "origin - destination".
        findButton(root, "Save to calendar")!!.performClick()
        ShadowLooper.idleMainLooper()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val events = shadowOf(done.contentResolver).insertStatements.filter { it.uri == CalendarContract.Events.CONTENT_URI }
        assertEquals(1, events.size)
        assertEquals("Stockholm C - Södertälje Syd", events[0].contentValues.getAsString(CalendarContract.Events.TITLE))

        // Back must start MainActivity with the FLAG_ACTIVITY_CLEAR_TOP bit set among the intent's
        // flags.
        done.onBackPressed()
        val back = shadowOf(done).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun eachLegShowsItsOwnDateTimesAndDuration() {
        val main = BookingFlow.searchTab()
        companyUser(main)
        // The outbound trip is 12 days ahead and the return 3 days after it, so the inbound leg is
        // 12 + 3 = 15 days from today.
        val outResults = BookingFlow.search(returnTrip = true, daysAhead = 12, returnAfter = 3, from = 3, to = 5, main = main)
        BookingFlow.choose(outResults, trip = 1)
        val inResults = BookingFlow.results(BookingFlow.next(outResults, TripSearchResultActivity::class.java))
        val done = payInvoice(invoice(returnSummary(inResults, trip = 2)))

        val legs = listOf(
            Triple(R.id.outbound_details, CurrentTripData.selectedOutboundTrip!!, 12L),
            Triple(R.id.inbound_details, CurrentTripData.selectedInboundTrip!!, 15L))
        for ((id, trip, days) in legs) {
            val leg = done.findViewById<LinearLayout>(id)
            val date = LocalDate.now().plusDays(days)
            // Weekday and date use the default locale, for example "Monday" and "03 June 2024"
            // style patterns.
            assertEquals(date.format(DateTimeFormatter.ofPattern("EEEE", Locale.getDefault())), text(leg, R.id.day_of_week))
            assertEquals(date.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.getDefault())), text(leg, R.id.trip_date))
            // The duration runs from departure to arrival. For example, 08:10 to 10:35 gives 2h
            // and 145 % 60 = 25min, so the text is "2h 25min".
            val duration = Duration.between(LocalTime.parse(trip.departureTime), LocalTime.parse(trip.arrivalTime))
            assertEquals("${duration.toHours()}h ${duration.toMinutes() % 60}min", text(leg, R.id.trip_duration))
        }
        // The inbound leg's destination is checked by its station name.
        assertEquals("Katrineholm C", text(done.findViewById(R.id.inbound_details), R.id.destination))
    }
}
