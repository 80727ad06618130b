package se.zenrera.falcon

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.zenrera.falcon.activites.PassengerDetailsActivity
import se.zenrera.falcon.activites.PassengersActivity
import se.zenrera.falcon.activites.SeatMapActivity
import se.zenrera.falcon.activites.TripSearchResultActivity
import se.zenrera.falcon.activites.TripSummaryActivity
import se.zenrera.falcon.activites.foodpreorder.FoodDialog
import se.zenrera.falcon.activites.foodpreorder.FoodPreOrderActivity
import se.zenrera.falcon.activites.foodpreorder.FoodPreOrderPassengersActivity
import se.zenrera.falcon.dialog.LoginDialog
import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.models.Passengers
import se.zenrera.falcon.tripsearch.CurrentTripData
import java.time.LocalDate
import java.util.Calendar
import java.util.UUID

/**
 * Brings the app to a step of the booking through its own screens, against the stand-in server:
 * the Search tab, the trip results, the product dialog, seats, passengers, meals and the summary.
 */
object BookingFlow {
    private val controllers = mutableMapOf<Activity, ActivityController<*>>()

    /** Starts [type] with the intent that [from] started last (fails when it started something else). */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        awaitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}")
        return start(type, intent)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** Comes back to [activity] from a screen above it. */
    fun resume(activity: Activity) {
        controllers[activity]!!.pause().stop().restart().start().resume()
    }

    /** Recreates [activity] as the framework does, e.g. on rotation; the new activity. */
    fun recreate(activity: Activity): Activity {
        val controller = controllers.remove(activity)!!.recreate()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** The AlertDialog of the ErrorDialog shown over [activity], or null. */
    fun errorDialog(activity: AppCompatActivity) =
        (activity.supportFragmentManager.findFragmentByTag("ErrorDialog") as? DialogFragment)?.dialog as? AlertDialog

    /** Taps Retry on [activity]'s ErrorDialog and waits for the next one, as the retry fails again. */
    fun retryFails(activity: AppCompatActivity) {
        val shown = errorDialog(activity)!!
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUntil { errorDialog(activity).let { it != null && it !== shown } }
    }

    /**
     * An earlier booking of another traveller: [seat] on the train [scheduleId] from Stockholm C to
     * Göteborg C, [daysAhead] days from today, paid by invoice by a new account of the company with
     * agreement 4711.
     */
    fun bookSeat(daysAhead: Int, scheduleId: Int, seat: Int) {
        fun call(path: String, body: String, token: String?): JsonObject {
            val request = Request.Builder().url(TestServer.start().tardisUrl + path).post(RequestBody.create(MediaType.parse("application/json"), body))
            token?.let { request.header("X-Auth-Token", it) }
            return JsonParser.parseString(OkHttpClient().newCall(request.build()).execute().body()!!.string()).asJsonObject.getAsJsonObject("data")
        }
        val token = call("accounts/create", """{"email":"seat${System.nanoTime()}@example.com","password":"secret12"}""", null)
            .getAsJsonObject("account")["token"].asString
        val trip = call("transaction", """{"agreement_id":4711,"outbound":{"date":"${LocalDate.now().plusDays(daysAhead.toLong())}","origin_id":1,
            "destination_id":5,"schedule_id":$scheduleId,"product_id":2,"passengers":[{"passenger_type_id":1,"seat_id":$seat}]}}""", token)
        call("payment/invoice", """{"token":"${trip.getAsJsonObject("transaction")["token"].asString}","reference":"Earlier trip"}""", token)
    }

    /** MainActivity on the Search tab, with the stations loaded. */
    fun searchTab(): MainActivity {
        TestServer.start()
        val main = start(MainActivity::class.java)
        awaitUntil { main.findViewById<Button>(R.id.trip_search_button).isEnabled }
        return main
    }

    fun searchFragment(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.frame) as SearchFragment

    /** Logs in through the app's LoginDialog, shown over [activity]. */
    fun logIn(activity: AppCompatActivity, email: String = "demo@example.com", password: String = "demo1234"): LoginDialog {
        val dialog = LoginDialog()
        dialog.show(activity.supportFragmentManager, "LoginDialog")
        return logIn(dialog, email, password)
    }

    fun logIn(dialog: LoginDialog, email: String, password: String): LoginDialog {
        awaitUntil { dialog.dialog != null }
        val view = dialog.dialog!!
        view.findViewById<EditText>(R.id.email).setText(email)
        view.findViewById<EditText>(R.id.password).setText(password)
        view.findViewById<Button>(R.id.login_button).performClick()
        awaitUntil { dialog.progressBar?.visibility != View.VISIBLE }
        return dialog
    }

    /**
     * On the Search tab: a one-way or return trip [daysAhead] days from today ([returnAfter] days
     * later back), [passengers] as type id to number, then Search; the trip results once listed.
     * [deviceId] is the device's id, which the first-use discount looks up (a new one by default).
     */
    fun search(
        returnTrip: Boolean = false, daysAhead: Int = 10, returnAfter: Int = 2,
        passengers: Map<Int, Int> = mapOf(1 to 1), from: Int = 1, to: Int = 5,
        deviceId: String? = UUID.randomUUID().toString(), main: MainActivity = searchTab()
    ): TripSearchResultActivity {
        Settings.Secure.putString(main.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        val fragment = searchFragment(main)
        val view = fragment.view!!
        view.findViewById<View>(if (returnTrip) R.id.returnTripButton else R.id.oneWayButton).performClick()
        if (fragment.fromStation?.id != from) fragment.fromStation = CurrentTripData.stations!!.first { it.id == from }
        if (fragment.toStation?.id != to) fragment.toStation = CurrentTripData.stations!!.first { it.id == to }
        pickDate(main, R.id.departureDateCell, daysAhead)
        if (returnTrip) pickDate(main, R.id.returnDateCell, daysAhead + returnAfter)
        fragment.passengers = Passengers().apply { allPassengers.forEach { it.amount = passengers[it.id] ?: 0 } }
        view.findViewById<Button>(R.id.trip_search_button).performClick()
        return results(next(main, TripSearchResultActivity::class.java))
    }

    private fun pickDate(main: MainActivity, cell: Int, daysAhead: Int) {
        searchFragment(main).view!!.findViewById<View>(cell).performClick()
        awaitUntil { main.supportFragmentManager.findFragmentByTag("datePicker") != null }
        val picker = main.supportFragmentManager.findFragmentByTag("datePicker") as SearchFragment.DatePickerFragment
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }
        picker.onDateSet(DatePicker(main), date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        picker.dismiss()
    }

    /** Waits for [results] to list its trips. */
    fun results(results: TripSearchResultActivity): TripSearchResultActivity {
        awaitUntil { results.findViewById<View>(R.id.trip_search_progress_bar).visibility == View.GONE }
        return results
    }

    fun resultsList(results: TripSearchResultActivity) = results.findViewById<RecyclerView>(R.id.trip_search_recycler)

    /** The departure times of the listed trips, in the order of the list. */
    fun departures(results: TripSearchResultActivity): List<String> {
        val list = resultsList(results)
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == R.layout.trip_search_result_item }.map {
            val holder = adapter.createViewHolder(list, R.layout.trip_search_result_item)
            adapter.bindViewHolder(holder, it)
            (holder as TripSearchResultActivity.SearchTripResultAdapter.TripViewHolder).departureTime.text.toString()
        }
    }

    /** Days from today to the first weekday (Monday to Friday), when the double trains run, at least [min] days ahead. */
    fun weekdayAhead(min: Int = 10): Int {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, min) }
        var ahead = min
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1)
            ahead++
        }
        return ahead
    }

    /** The row of the [trip]th trip of the first date, expanded by a tap. */
    fun expand(results: TripSearchResultActivity, trip: Int = 0): TripSearchResultActivity.SearchTripResultAdapter.TripViewHolder {
        val list = resultsList(results)
        val holder = { list.findViewHolderForAdapterPosition(trip + 2) as TripSearchResultActivity.SearchTripResultAdapter.TripViewHolder }
        list.scrollToPosition(trip + 2)
        awaitUntil { list.findViewHolderForAdapterPosition(trip + 2) != null }
        if (holder().buttonProduct1.visibility != View.VISIBLE) holder().view.performClick()
        awaitUntil { holder().buttonProduct1.visibility == View.VISIBLE }
        return holder()
    }

    /** Opens the product dialog of the [product]th product (0 to 2) of the [trip]th trip. */
    fun openProduct(results: TripSearchResultActivity, trip: Int = 0, product: Int = 0): TripSearchResultActivity.ProductDialog {
        val row = expand(results, trip)
        listOf(row.buttonProduct1, row.buttonProduct2, row.buttonProduct3)[product].performClick()
        awaitUntil { (results.supportFragmentManager.findFragmentByTag("productDialog") as? TripSearchResultActivity.ProductDialog)?.dialog != null }
        return results.supportFragmentManager.findFragmentByTag("productDialog") as TripSearchResultActivity.ProductDialog
    }

    /** Ticks the add-on with [addonId] in the product dialog. */
    fun tick(dialog: TripSearchResultActivity.ProductDialog, addonId: Int) {
        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.products_recycler)
        val adapter = list.adapter as TripSearchResultActivity.ProductDialog.ProductsAdapter
        val position = adapter.allAddons.indexOfFirst { it.id == addonId }
        awaitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Chooses the [product]th product of the [trip]th trip with the add-ons [addons] ticked; waits
     * until the results screen goes on.
     */
    fun choose(results: TripSearchResultActivity, trip: Int = 0, product: Int = 0, addons: List<Int> = listOf()) {
        val dialog = openProduct(results, trip, product)
        addons.forEach { tick(dialog, it) }
        dialog.dialog!!.findViewById<Button>(R.id.select_product_button).performClick()
        awaitUntil { shadowOf(results).peekNextStartedActivity() != null }
    }

    /** The seat buttons of the wagon at [position] in the seat map that are free. */
    fun freeSeats(seatMap: SeatMapActivity, position: Int = 0): List<Button> {
        val list = seatMap.findViewById<RecyclerView>(R.id.train_recycler_view)
        awaitUntil { seatMap.seatsData != null && list.findViewHolderForAdapterPosition(position) != null }
        val wagon = list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
        return (0 until wagon.childCount).map { wagon.getChildAt(it) }.filterIsInstance<Button>().filter { it.isActivated }
    }

    /** Accepts the meal offer once its transaction has arrived; returns the meal choice per passenger. */
    fun acceptFood(offer: FoodPreOrderActivity): FoodPreOrderPassengersActivity {
        awaitUntil { offer.transactionData != null }
        offer.findViewById<Button>(R.id.accept_food_pre_order).performClick()
        return next(offer, FoodPreOrderPassengersActivity::class.java)
    }

    /** Opens the meal dialog from passenger row [passenger]; returns it with its list of meals once shown. */
    fun openMeals(food: FoodPreOrderPassengersActivity, passenger: Int): Pair<FoodDialog, RecyclerView> {
        food.findViewById<RecyclerView>(R.id.passengers_recycler_view).findViewHolderForAdapterPosition(passenger)!!.itemView.performClick()
        awaitUntil { (food.supportFragmentManager.findFragmentByTag("FoodDialog") as? FoodDialog)?.dialog != null }
        val dialog = food.supportFragmentManager.findFragmentByTag("FoodDialog") as FoodDialog
        val meals = dialog.dialog!!.findViewById<RecyclerView>(R.id.food_recycler_view)
        awaitUntil { meals.findViewHolderForAdapterPosition(0) != null }
        return dialog to meals
    }

    /** Picks the first free seats for every passenger and continues. */
    fun pickSeats(seatMap: SeatMapActivity) {
        val seats = freeSeats(seatMap)
        var i = 0
        val button = seatMap.findViewById<Button>(R.id.select_seats_button)
        while (!button.isEnabled) seats[i++ * 2].performClick()
        button.performClick()
    }

    /** Types a passenger's details on PassengerDetailsActivity (opened from row [index]) and saves them. */
    fun fillPassenger(
        passengers: PassengersActivity, index: Int, first: String = "Test", last: String = "Passenger$index",
        mobile: String? = "0701234567", email: String? = "passenger$index@example.org"
    ): PassengerDetailsActivity {
        val list = passengers.findViewById<RecyclerView>(R.id.passengers_recycler_view)
        list.scrollToPosition(index)
        awaitUntil { list.findViewHolderForAdapterPosition(index) != null }
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        val details = next(passengers, PassengerDetailsActivity::class.java)
        details.findViewById<EditText>(R.id.first_name).setText(first)
        details.findViewById<EditText>(R.id.last_name).setText(last)
        if (mobile != null) details.findViewById<EditText>(R.id.mobile_phone_number).setText(mobile)
        if (email != null) details.findViewById<EditText>(R.id.email).setText(email)
        val save = details.findViewById<Button>(R.id.save_passenger_details_button)
        if (save.isEnabled) {
            save.performClick()
            resume(passengers)
        }
        return details
    }

    /** PassengersActivity with its transaction loaded. */
    fun passengers(passengers: PassengersActivity): PassengersActivity {
        awaitUntil { passengers.transactionData != null }
        return passengers
    }

    /** Fills every passenger of PassengersActivity (and the closest relative when all are children) and taps Next. */
    fun fillAllAndNext(passengers: PassengersActivity) {
        passengers(passengers)
        val count = passengers.findViewById<RecyclerView>(R.id.passengers_recycler_view).adapter!!.itemCount
        for (i in 0 until count) {
            val p = CurrentTripData.outboundPassengers!!.getOrNull(i)
            if (p?.firstname.isNullOrEmpty()) fillPassenger(passengers, i, email = if (p == null) null else "passenger$i@example.org")
        }
        passengers.findViewById<Button>(R.id.go_to_trip_summary_button).performClick()
    }

    /** Declines the meal offer of FoodPreOrderActivity. */
    fun declineFood(food: FoodPreOrderActivity) {
        awaitUntil { food.transactionData != null }
        food.findViewById<Button>(R.id.cancel_food_pre_order).performClick()
    }

    /** TripSummaryActivity once filled from the server's transaction. */
    fun summary(summary: TripSummaryActivity): TripSummaryActivity {
        awaitUntil { summary.findViewById<View>(R.id.summary_layout).visibility == View.VISIBLE }
        return summary
    }

    /**
     * The filled trip summary of a one-way trip: by default one adult, the first trip, the first
     * product, no add-ons, the passengers' details typed in, no meals. [start] gives the trip
     * results to start from.
     */
    fun oneWaySummary(
        start: () -> TripSearchResultActivity = { search() }, trip: Int = 0, product: Int = 0, addons: List<Int> = listOf()
    ): TripSummaryActivity = toSummary(start(), trip, product, addons)

    /**
     * From the trip results to the filled summary: on each leg the [trip]th trip and the
     * [product]th product with [addons], the first free seats when the seat map opens, the
     * passengers' details typed in, meals declined.
     */
    fun toSummary(results: TripSearchResultActivity, trip: Int = 0, product: Int = 0, addons: List<Int> = listOf()): TripSummaryActivity {
        choose(results, trip, product, addons)
        var from: Activity = results
        while (true) {
            from = when (shadowOf(from).peekNextStartedActivity()?.component?.className) {
                SeatMapActivity::class.java.name -> next(from, SeatMapActivity::class.java).also { pickSeats(it) }
                TripSearchResultActivity::class.java.name ->
                    results(next(from, TripSearchResultActivity::class.java)).also { choose(it, 0, product, addons) }
                PassengersActivity::class.java.name -> next(from, PassengersActivity::class.java).also { fillAllAndNext(it) }
                FoodPreOrderActivity::class.java.name -> next(from, FoodPreOrderActivity::class.java).also { declineFood(it) }
                else -> return summary(next(from, TripSummaryActivity::class.java))
            }
        }
    }

    /** The summary's button that goes to payment. */
    fun payButton(summary: TripSummaryActivity): Button {
        val content = summary.findViewById<ViewGroup>(R.id.summary_layout).getChildAt(0) as ViewGroup
        return content.getChildAt(content.childCount - 1) as Button
    }
}
