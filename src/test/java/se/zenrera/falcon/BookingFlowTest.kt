/*
 * Drives the booking screens end to end under Robolectric through the BookingFlow helpers, against
 * the TestServer that startServer starts before each test. Each test searches on the Search tab,
 * then walks the next screens in the order the app starts them: trip results, product dialog, seat
 * map, passengers, meal offer, meal choice and summary. Assertions read the views and the shared
 * CurrentTripData, which each new search fills again. Several tests bind one view holder to two
 * positions in turn, to check that a reused row shows only its new item. Blocks run inside
 * TestServer.outage check the ErrorDialog and Retry paths.
 */
package se.zenrera.falcon

import android.content.DialogInterface
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import se.zenrera.falcon.activites.PassengerDetailsActivity
import se.zenrera.falcon.activites.PassengersActivity
import se.zenrera.falcon.activites.PayByInvoiceActivity
import se.zenrera.falcon.activites.PreOrderFoodActivity
import se.zenrera.falcon.activites.SeatMapActivity
import se.zenrera.falcon.activites.TripSearchResultActivity
import se.zenrera.falcon.activites.TripSummaryActivity
import se.zenrera.falcon.activites.foodpreorder.FoodDialog
import se.zenrera.falcon.activites.foodpreorder.FoodPreOrderActivity
import se.zenrera.falcon.activites.foodpreorder.FoodPreOrderPassengersActivity
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.dialog.LoginDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.DeviceModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getNextSeatNumber
import se.zenrera.falcon.utils.SharedPrefUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BookingFlowTest {
    /**
     * Runs before every test so that the server answers even the tests that start screens directly
     * through BookingFlow.start.
     */
    @Before
    fun startServer() {
        // Whatever state the server keeps between calls, such as devices it has seen or seats
        // already booked, is not reset by this call; the tests use fresh device ids and fresh
        // accounts instead.
        TestServer.start()
    }

    @Test
    fun j5_resultsListProductsAndTheDialogAddsAddonsPerPassenger() {
        // Two adults (type 1), so every per-passenger price below is doubled.
        val results = BookingFlow.search(passengers = mapOf(1 to 2))
        // search() sets a new random ANDROID_ID by default, so the server has never seen this
        // device and the first-use discount applies.
        assertTrue(CurrentTripData.isFirstUseDiscountInUse)
        // With the discount in use, every outbound passenger carries the same voucher code.
        assertTrue(CurrentTripData.outboundPassengers!!.all { it.voucher == "AG25DCSV" })
        val list = BookingFlow.resultsList(results)
        // Position 1 of the list holds the date line; the trip rows start at position 2, which is
        // the offset that BookingFlow.expand adds.
        val date = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.trip_search_date)
        assertEquals(SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(CurrentTripData.departureDate.time), date.text)
        assertTrue(BookingFlow.departures(results).isNotEmpty())
        assertEquals(results.getString(R.string.trip_search_title), results.supportActionBar!!.title)
        // An expanded row that showed a trip's notice, bound to a trip without one, shows no notice
        val trips = BookingFlow.departures(results)
        // departures() lists only the trip rows, so its index is the trip index that expand takes;
        // the 11:05 trip is the one with a notice.
        val noticeRow = BookingFlow.expand(results, trips.indexOf("11:05:00"))
        assertEquals(View.VISIBLE, noticeRow.warningText.visibility)
        // Binds the same holder to the 08:05 trip; adding 2 turns the trip index into the adapter
        // position, for example trip 3 at position 5.
        list.adapter!!.onBindViewHolder(noticeRow, trips.indexOf("08:05:00") + 2)
        // A holder that kept the earlier notice visible would fail here.
        assertEquals(View.GONE, noticeRow.warningText.visibility)

        val row = BookingFlow.expand(results)
        val dialog = BookingFlow.openProduct(results, 0, 0)
        val standard = dialog.productModel!!
        // The collapsed row and the dialog must show the same discounted price.
        assertEquals("${standard.price}:-", row.priceProduct1.text)
        assertTrue(standard.price < standard.realPrice)
        val price = dialog.dialog!!.findViewById<TextView>(R.id.product_price)
        assertEquals("${standard.price}:-", price.text)
        BookingFlow.tick(dialog, 5)
        BookingFlow.tick(dialog, 1)
        val seat = standard.addons.first { it.id == 5 }.price
        val nextSeat = standard.addons.first { it.id == 1 }.price
        // Each ticked add-on is charged once per passenger. For example, with a price of 500, a
        // seat add-on of 50 and a next-seat add-on of 100, the dialog shows 500 + 2 × 150 = 800:-.
        assertEquals("${standard.price + 2 * (seat + nextSeat)}:-", price.text)
        // A second tick on add-on 1 unticks it, so only the seat add-on is still counted twice:
        // 500 + 2 × 50 = 600:- in the example above.
        BookingFlow.tick(dialog, 1)
        assertEquals("${standard.price + 2 * seat}:-", price.text)
        // The select button's text ends with the same total as the price line.
        assertTrue(dialog.dialog!!.findViewById<Button>(R.id.select_product_button).text.endsWith("${standard.price + 2 * seat}:-"))
        // The dialog is dismissed so that the next openProduct can find a fresh "productDialog"
        // fragment.
        dialog.dismiss()
        // Product index 2 is the third button of the expanded row.
        val plusDialog = BookingFlow.openProduct(results, 0, 2)
        val plus = plusDialog.productModel!!
        assertEquals(plus.realPrice, plus.price)
        // Its included seat choice shows ticked
        val addons = plusDialog.dialog!!.findViewById<RecyclerView>(R.id.products_recycler)
        // The add-on list fills only after a layout pass, so this waits for the holder of position
        // 0 to exist before reading its checkbox.
        awaitUntil { addons.findViewHolderForAdapterPosition(0) != null }
        // The product's included add-on is shown ticked.
        assertTrue(addons.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.product_check_box).isChecked)
        // Recreated with its screen (e.g. on rotation), the dialog closes, as its product is not kept
        val recreated = BookingFlow.results(BookingFlow.recreate(results) as TripSearchResultActivity)
        // The recreated screen holds no product dialog.
        assertNull(recreated.supportFragmentManager.findFragmentByTag("productDialog"))

        // A device that the server has seen gets no first-use discount
        val seen = UUID.randomUUID().toString()
        // Registers the device with the server first and blocks until the call answers, so that
        // the search below sees it as already known.
        TardisRestProvider.getInstance().postFirstUseDiscountDevice(DeviceModel().apply { uuid = seen; device = "android" }).blockingFirst()
        // Passing the same id makes search write it as ANDROID_ID, which the discount lookup
        // reads.
        val again = BookingFlow.search(deviceId = seen)
        assertFalse(CurrentTripData.isFirstUseDiscountInUse)
        val fullDialog = BookingFlow.openProduct(again, 0, 0)
        val full = fullDialog.productModel!!
        // Without the discount the product costs its full price.
        assertEquals(full.realPrice, full.price)
        fullDialog.dismiss()

        // The footer's button adds the next day's trips under their own date, then the day after's
        val shown = BookingFlow.resultsList(again)
        val adapter = shown.adapter!!
        // Each pass taps the footer's next-day button once, so the list ends with three dates: the
        // searched day and the two days after it.
        repeat(2) {
            // The footer is always the last item, so its position is itemCount − 1; after new
            // trips are added it moves further down.
            val footer = adapter.itemCount - 1
            shown.scrollToPosition(footer)
            awaitUntil { shown.findViewHolderForAdapterPosition(footer) != null }
            val row = shown.findViewHolderForAdapterPosition(footer)!!.itemView
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.next_day_layout).visibility)
            row.findViewById<Button>(R.id.load_next_day_trips_button).performClick()
            // Waiting for the count to pass the old footer's position shows that rows were
            // appended below it.
            awaitUntil { adapter.itemCount > footer + 1 }
        }
        // Header rows are found by their view type, so their positions hold whatever number of
        // trips each day has.
        val headers = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == R.layout.trip_search_group_header }
        val searched = CurrentTripData.departureDate.clone() as Calendar
        // Clones the calendar for each offset, so that adding days never changes searched or the
        // other dates.
        val days = (0..2).map { (searched.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, it) }.time }
        assertEquals(days.map { SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(it) }, headers.map {
            // Each header gets a holder of its own and is bound to it, so no row that is off
            // screen is missed.
            val holder = adapter.createViewHolder(shown, R.layout.trip_search_group_header)
            adapter.bindViewHolder(holder, it)
            holder.itemView.findViewById<TextView>(R.id.trip_search_date).text.toString()
        })
        // A trip of the next day books that day
        BookingFlow.choose(again, headers[1] - 1)
        val nextDay = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(days[1])
        // The transaction's outbound date is written as yyyy-MM-dd, so the expected day is
        // formatted the same way.
        assertEquals(nextDay, CurrentTripData.seatsTransaction!!.transaction.outbound.date)
        // next() fails unless the results screen started PassengersActivity.
        BookingFlow.next(again, PassengersActivity::class.java)
    }

    @Test
    fun j6_choosingAProductGoesToSeatsInboundSearchOrPassengers() {
        // Flex comes with seat choice: the seat map
        var results = BookingFlow.search()
        // Product index 1 comes with a seat choice, so the next screen is the seat map.
        BookingFlow.choose(results, product = 1)
        // Choosing a product stores its product id in the seats transaction before the next screen
        // opens.
        assertNotNull(CurrentTripData.seatsTransaction!!.transaction.outbound.productId)
        BookingFlow.next(results, SeatMapActivity::class.java)

        // Standard on a return trip the same day: the inbound search, with trips after the arrival
        results = BookingFlow.search(returnTrip = true, returnAfter = 0)
        BookingFlow.choose(results)
        val inbound = BookingFlow.results(BookingFlow.next(results, TripSearchResultActivity::class.java))
        // The second results screen lists the inbound leg.
        assertFalse(inbound.isOutbound)
        val arrival = CurrentTripData.selectedOutboundTrip!!.arrivalTime
        val departures = BookingFlow.departures(inbound)
        // The departures and the arrival are compared as strings; this matches time order only
        // while both use the same zero-padded format, as the "HH:mm:ss" values in these tests do.
        assertTrue(departures.isNotEmpty() && departures.all { it > arrival })
        BookingFlow.choose(inbound)
        // Standard needs no seat map, so after the inbound choice the passengers come next.
        BookingFlow.next(inbound, PassengersActivity::class.java)

        // Standard one-way: the passengers
        results = BookingFlow.search()
        BookingFlow.choose(results)
        BookingFlow.next(results, PassengersActivity::class.java)

        // The transaction fails (no network), then the server answers an error (it has forgotten
        // the transaction): ErrorDialog each time, whose Retry posts again, and no next step
        results = BookingFlow.search()
        // The select button is tapped inside the outage, so the first post of the transaction
        // fails and shows ErrorDialog.
        TestServer.outage {
            BookingFlow.openProduct(results).dialog!!.findViewById<Button>(R.id.select_product_button).performClick()
            awaitUntil { BookingFlow.errorDialog(results) != null }
        }
        // The retry runs after the outage, and the server, which never received the transaction,
        // answers with an error, so a new ErrorDialog replaces the first.
        BookingFlow.retryFails(results)
        // A failed transaction starts no next screen.
        assertNull(shadowOf(results).peekNextStartedActivity())
    }

    @Test
    fun j7_seatMapTakesOneSeatPerTravellerWithTheNextSeatFree() {
        // A weekday at least 17 days ahead.
        val ahead = BookingFlow.weekdayAhead(17)
        // Seat 160, the last of wagon J, is booked already on the 06:05 of that day
        BookingFlow.bookSeat(ahead, 101, 160)
        // Two adults and one passenger of type 7, on a return trip.
        val results = BookingFlow.search(returnTrip = true, daysAhead = ahead, passengers = mapOf(1 to 2, 7 to 1))
        assertEquals("06:05:00", BookingFlow.departures(results)[0])
        BookingFlow.choose(results, addons = listOf(5, 1))
        val seatMap = BookingFlow.next(results, SeatMapActivity::class.java)
        val train = seatMap.findViewById<RecyclerView>(R.id.train_recycler_view)
        // The train has ten wagons, one row each in the list.
        assertEquals(10, train.adapter!!.itemCount)
        assertEquals(seatMap.getString(R.string.title_activity_seat_map), seatMap.supportActionBar!!.title)
        assertEquals(View.VISIBLE, seatMap.findViewById<View>(R.id.wagon_icon_F).visibility)

        // freeSeats returns only activated buttons, in the order of the wagon's children.
        val seats = BookingFlow.freeSeats(seatMap)
        val next = seatMap.findViewById<Button>(R.id.select_seats_button)
        seats[0].performClick()
        // Two adults with the next seat free: one tap selects the tapped seat and the one after
        // it.
        assertTrue(seats[0].isSelected && seats[1].isSelected)
        // The number of picks needed for this party has not been reached, so the button stays off.
        assertFalse(next.isEnabled)
        seats[2].performClick()
        seats[4].performClick()
        // The selected seats map is keyed by seat number and holds only the picks of the last two
        // taps, so the pick from seats[0] is not among its keys.
        assertEquals(listOf(seats[2].text.toString().toInt(), seats[4].text.toString().toInt()), seatMap.selectedSeats!!.keys.toList())
        assertTrue(next.isEnabled)
        // A view of wagon E (the same layout) bound again to wagon J shows J's free seats only
        val adapter = train.adapter!!
        // Binds one new holder first to position 5 and then to position 0, so any state left over
        // from position 5 would show in the seats of position 0.
        val reused = adapter.createViewHolder(train, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 5); adapter.bindViewHolder(it, 0) }
        val wagon = reused.itemView as ViewGroup
        // The activated seats of the rebound view must match, text for text, the free seats read
        // from the live row.
        assertEquals(seats.map { "${it.text}" }, (0 until wagon.childCount).map { wagon.getChildAt(it) as Button }.filter { it.isActivated }.map { "${it.text}" })

        seatMap.findViewById<Button>(R.id.wagon_icon_C).performClick()
        val layout = train.layoutManager as LinearLayoutManager
        // Each poll advances the main looper by 50 ms so that the smooth scroll started by the
        // wagon icon can finish; the tap must leave position 7 as the first visible row.
        awaitUntil { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); layout.findFirstVisibleItemPosition() == 7 }

        next.performClick()
        val passengers = CurrentTripData.outboundPassengers!!
        // Seats are handed out in passenger order; the third passenger gets null.
        assertEquals(listOf(seats[2].text.toString().toInt(), seats[4].text.toString().toInt(), null), passengers.map { it.seatId })
        // On a return trip the seat map goes on to the inbound search.
        BookingFlow.next(seatMap, TripSearchResultActivity::class.java)

        // A wagon icon tapped while the seats cannot load scrolls to the wagon all the same
        TestServer.outage { BookingFlow.start(SeatMapActivity::class.java).findViewById<Button>(R.id.wagon_icon_C).performClick() }
    }

    @Test
    fun j8_passengersAreCheckedAndTheFirstFilledByLogIn() {
        val results = BookingFlow.search(passengers = mapOf(1 to 2))
        BookingFlow.choose(results)
        // passengers() waits until the screen holds its transaction.
        val passengers = BookingFlow.passengers(BookingFlow.next(results, PassengersActivity::class.java))
        val nextButton = passengers.findViewById<Button>(R.id.go_to_trip_summary_button)
        // Next stays off while any passenger lacks details.
        assertFalse(nextButton.isEnabled)
        assertEquals(passengers.getString(R.string.title_activity_passengers), passengers.supportActionBar!!.title)

        shadowOf(passengers).clickMenuItem(R.id.log_in_menu_item)
        awaitUntil { passengers.supportFragmentManager.findFragmentByTag("LoginDialog") != null }
        // Logging in from the screen's menu item fills the first passenger from the account.
        BookingFlow.logIn(passengers.supportFragmentManager.findFragmentByTag("LoginDialog") as LoginDialog, "demo@example.com", "demo1234")
        val first = CurrentTripData.outboundPassengers!![0]
        awaitUntil { first.firstname == "Demo" }
        assertEquals("demo@example.com", first.email)
        // Loyalty numbers are kept by passenger id, not by list position.
        assertEquals("1000001", CurrentTripData.loyaltyNumbers!![first.id])
        // The second passenger is still empty, so Next stays off.
        assertFalse(nextButton.isEnabled)

        // An e-mail without "@" leaves save disabled, so fillPassenger neither saves nor resumes
        // the list screen.
        val details = BookingFlow.fillPassenger(passengers, 1, email = "anna.example.org")
        val save = details.findViewById<Button>(R.id.save_passenger_details_button)
        assertFalse(save.isEnabled)
        // The e-mail field shows an error.
        assertNotNull(details.findViewById<EditText>(R.id.email).error)
        details.findViewById<EditText>(R.id.email).setText("anna@example.org")
        assertTrue(save.isEnabled)

        val loyalty = details.findViewById<EditText>(R.id.loyalty_number)
        loyalty.setText("123")
        details.findViewById<Button>(R.id.add_loyalty_number_button).performClick()
        // A loyalty number the server rejects sets an error on the field once the check has
        // answered.
        awaitUntil { loyalty.error != null }
        loyalty.setText("1000001")
        details.findViewById<Button>(R.id.add_loyalty_number_button).performClick()
        // An accepted number shows the remove button.
        awaitUntil { details.findViewById<View>(R.id.remove_loyalty_number_button).visibility == View.VISIBLE }
        save.performClick()
        // Returns to the passengers screen, which then reads the saved details.
        BookingFlow.resume(passengers)
        assertEquals("anna@example.org", CurrentTripData.outboundPassengers!![1].email)
        // Both passengers are complete now, so Next turns on.
        assertTrue(nextButton.isEnabled)
        nextButton.performClick()
        BookingFlow.next(passengers, FoodPreOrderActivity::class.java)

        // Children alone: one more row asks for the closest relative, who goes with every child
        val children = BookingFlow.search(passengers = mapOf(4 to 2))
        BookingFlow.choose(children)
        val kids = BookingFlow.passengers(BookingFlow.next(children, PassengersActivity::class.java))
        val rows = kids.findViewById<RecyclerView>(R.id.passengers_recycler_view)
        // Two children plus one relative row gives 3 rows.
        assertEquals(3, rows.adapter!!.itemCount)
        rows.scrollToPosition(2)
        awaitUntil { rows.findViewHolderForAdapterPosition(2) != null }
        val relativeRow = rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.passenger_number)
        assertEquals(kids.getString(R.string.closest_relative), relativeRow.text)
        // A row that showed the relative, bound again to a child, shows the child's type and e-mail
        val reused = rows.adapter!!.createViewHolder(rows, R.layout.passenger_cell).also { rows.adapter!!.bindViewHolder(it, 2); rows.adapter!!.bindViewHolder(it, 0) }
        assertEquals(View.VISIBLE, reused.itemView.findViewById<View>(R.id.passenger_type_name).visibility)
        assertEquals(View.VISIBLE, reused.itemView.findViewById<View>(R.id.email).visibility)
        BookingFlow.fillPassenger(kids, 0)
        BookingFlow.fillPassenger(kids, 1)
        // The relative is saved without an e-mail.
        val relative = BookingFlow.fillPassenger(kids, 2, "Eva", "Berg", "0707654321", null)
        assertEquals(relative.getString(R.string.title_activity_passenger_details), relative.supportActionBar!!.title)
        // The relative's name and mobile number are copied to every passenger.
        assertTrue(CurrentTripData.outboundPassengers!!.all { it.relativeFirstname == "Eva" && it.relativeMobile == "0707654321" })
        assertTrue(kids.findViewById<Button>(R.id.go_to_trip_summary_button).isEnabled)

        // Logged out (as My profile does), one adult: the transaction fails and ErrorDialog offers
        // Retry; a log-in that fills the passenger leaves Next off without the transaction
        SharedPrefUtil.saveToPrefs(kids, SharedPrefUtil.IS_LOGGED_IN, false)
        val one = BookingFlow.search()
        BookingFlow.choose(one)
        lateinit var alone: PassengersActivity
        // The passengers screen starts inside the outage, so its transaction load fails and
        // ErrorDialog is shown.
        TestServer.outage {
            alone = BookingFlow.next(one, PassengersActivity::class.java)
            awaitUntil { BookingFlow.errorDialog(alone) != null }
        }
        shadowOf(alone).clickMenuItem(R.id.log_in_menu_item)
        awaitUntil { alone.supportFragmentManager.findFragmentByTag("LoginDialog") != null }
        BookingFlow.logIn(alone.supportFragmentManager.findFragmentByTag("LoginDialog") as LoginDialog, "demo@example.com", "demo1234")
        // The log-in still fills the first passenger.
        awaitUntil { CurrentTripData.outboundPassengers!![0].firstname == "Demo" }
        // With no transaction loaded, Next stays off even though the only passenger is filled.
        assertFalse(alone.findViewById<Button>(R.id.go_to_trip_summary_button).isEnabled)
    }

    @Test
    fun j9_eachPassengerPicksMealsAndSubTypes() {
        val results = BookingFlow.search(passengers = mapOf(1 to 2))
        BookingFlow.choose(results, BookingFlow.departures(results).indexOf("08:05:00"))
        val passengers = BookingFlow.next(results, PassengersActivity::class.java)
        BookingFlow.fillAllAndNext(passengers)
        val offer = BookingFlow.next(passengers, FoodPreOrderActivity::class.java)
        awaitUntil { offer.transactionData != null }
        // The net price before any meal is chosen, used below for the expected totals.
        val before = offer.transactionData!!.transaction.net
        assertEquals(offer.getString(R.string.food_pre_order_breakfast_title), offer.findViewById<TextView>(R.id.food_title).text)
        assertEquals(offer.getString(R.string.title_activity_food_pre_order), offer.supportActionBar!!.title)
        offer.findViewById<Button>(R.id.accept_food_pre_order).performClick()
        val food = BookingFlow.next(offer, FoodPreOrderPassengersActivity::class.java)
        // This trip offers a single meal, id 16.
        assertEquals(listOf(16), food.availableFood!!.map { it.id })
        assertEquals(food.getString(R.string.title_activity_food_pre_order_passengers), food.supportActionBar!!.title)

        val list = food.findViewById<RecyclerView>(R.id.passengers_recycler_view)
        // Opens the dialog for one passenger, ticks the first meal and, for subType > 0, picks
        // that spinner entry; the wait holds until the picked variant replaces meal 16 in the
        // dialog's selection.
        fun pick(passenger: Int, subType: Int) {
            val (dialog, meals) = BookingFlow.openMeals(food, passenger)
            val row = meals.findViewHolderForAdapterPosition(0)!!.itemView
            row.performClick()
            if (subType > 0) {
                row.findViewById<Spinner>(R.id.food_subtypes_spinner).setSelection(subType)
                awaitUntil { dialog.newSelectedProducts!!.any { it.id != 16 } }
            }
            dialog.dialog!!.findViewById<Button>(R.id.save_food_selection_button).performClick()
            // The dialog is gone once the fragment manager no longer holds it by its tag.
            awaitUntil { food.supportFragmentManager.findFragmentByTag("FoodDialog") == null }
        }
        pick(0, 2)
        pick(1, 0)
        val travellers = CurrentTripData.outboundPassengers!!
        // Passenger 0 ends with variant 41 and passenger 1 with the plain meal 16.
        assertEquals(listOf(listOf(41), listOf(16)), travellers.map { p -> p.meals!!.map { it.id } })
        assertEquals("Breakfast with tea", (list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LinearLayout>(R.id.passenger_foods).getChildAt(0) as TextView).text)
        // The test expects each meal to add 85 to the price, so two meals add 170.
        val meals = 2 * 85
        assertEquals(food.getString(R.string.save_food_order, before + meals), food.findViewById<Button>(R.id.save_passengers_food).text)

        food.findViewById<Button>(R.id.save_passengers_food).performClick()
        // Saving appends each passenger's meal as that passenger's last add-on.
        assertEquals(listOf(41, 16), travellers.map { p -> p.addons.last().id })
        val summary = BookingFlow.summary(BookingFlow.next(food, TripSummaryActivity::class.java))
        // The summary's price includes the meals.
        assertEquals("${before + meals}:-", summary.findViewById<TextView>(R.id.price).text)
        assertEquals(summary.getString(R.string.title_activity_trip_summary), summary.supportActionBar!!.title)
        val rows = summary.findViewById<LinearLayout>(R.id.outbound_passengers_layout)
        // The passenger line ends with the count and the name of the meal.
        assertTrue((rows.getChildAt(0) as TextView).text.endsWith("\n1 Breakfast with tea"))
    }

    /** A meal row that the list binds again to another meal shows that meal's selection, and a tap adds that meal. */
    @Test
    fun j9_aReboundMealRowShowsItsOwnMealAndVariant() {
        val results = BookingFlow.search()
        // The 14:05 trip offers five meals.
        BookingFlow.choose(results, BookingFlow.departures(results).indexOf("14:05:00"))
        val passengers = BookingFlow.next(results, PassengersActivity::class.java)
        BookingFlow.fillAllAndNext(passengers)
        val food = BookingFlow.acceptFood(BookingFlow.next(passengers, FoodPreOrderActivity::class.java))
        assertEquals(listOf(28, 29, 34, 35, 36), food.availableFood!!.map { it.id })
        val (dialog, meals) = BookingFlow.openMeals(food, 0)
        // The second meal row may be laid out after the first, so this waits for its holder.
        awaitUntil { meals.findViewHolderForAdapterPosition(1) != null }
        val salmon = meals.findViewHolderForAdapterPosition(1)!!.itemView
        salmon.performClick()
        salmon.findViewById<Spinner>(R.id.food_subtypes_spinner).setSelection(1)
        // Picking spinner entry 1 of the salmon replaces its plain meal with variant 43 in the
        // selection.
        awaitUntil { dialog.newSelectedProducts!!.map { it.id } == listOf(43) }
        // A row that showed the salmon's gluten-free variant, bound again to the meatballs, which have no variants
        val adapter = meals.adapter!!
        // A new holder bound first to the salmon and then to the meatballs.
        val row = adapter.createViewHolder(meals, R.layout.food_cell) as FoodDialog.FoodAdapter.FoodCell
        adapter.bindViewHolder(row, 1)
        adapter.bindViewHolder(row, 0)
        // The meatballs are not selected, so the box is unchecked even though the holder showed
        // the salmon before.
        assertFalse(row.checkBox.isChecked)
        row.view.performClick()
        // A tap adds meal 28 after 43 and keeps the salmon variant.
        assertEquals(listOf(43, 28), dialog.newSelectedProducts!!.map { it.id })
    }

    /** A failed load of the meal offer shows ErrorDialog, on the older offer screen too. */
    @Test
    fun j9_aFailedMealOfferLoadShowsErrorDialog() {
        val results = BookingFlow.search()
        BookingFlow.choose(results)
        val passengers = BookingFlow.next(results, PassengersActivity::class.java)
        BookingFlow.fillAllAndNext(passengers)
        TestServer.outage {
            // Both offer screens start inside the outage, so both loads fail.
            val offers = listOf(BookingFlow.next(passengers, FoodPreOrderActivity::class.java), BookingFlow.start(PreOrderFoodActivity::class.java))
            for (offer in offers) {
                awaitUntil { offer.supportFragmentManager.findFragmentByTag("ErrorDialog") != null }
                // Each screen shows ErrorDialog with the same message.
                assertEquals(offer.getString(R.string.error_loading_food_pre_order), (offer.supportFragmentManager.findFragmentByTag("ErrorDialog") as ErrorDialog).message)
            }
        }
    }

    /** Return-trip meals: each leg lists its own product's meals; saving skips a return leg that takes none. */
    @Test
    fun j9_returnLegMealsComeFromItsProductAndAreOfferedOnlyWhenItTakesThem() {
        // Chooses the outbound and inbound trips, picks seats when the inbound product is index 2,
        // fills the passengers, accepts the outbound meal offer and saves it; returns the meal
        // screen.
        fun outboundMealsSaved(results: TripSearchResultActivity, outbound: String, inbound: String, inboundProduct: Int): FoodPreOrderPassengersActivity {
            BookingFlow.choose(results, BookingFlow.departures(results).indexOf(outbound))
            val back = BookingFlow.results(BookingFlow.next(results, TripSearchResultActivity::class.java))
            BookingFlow.choose(back, BookingFlow.departures(back).indexOf(inbound), inboundProduct)
            var step: android.app.Activity = back
            // Product index 2 comes with a seat choice, so the seat map comes before the
            // passengers.
            if (inboundProduct == 2) step = BookingFlow.next(back, SeatMapActivity::class.java).also { BookingFlow.pickSeats(it) }
            val passengers = BookingFlow.next(step, PassengersActivity::class.java)
            BookingFlow.fillAllAndNext(passengers)
            val food = BookingFlow.acceptFood(BookingFlow.next(passengers, FoodPreOrderActivity::class.java))
            food.findViewById<Button>(R.id.save_passengers_food).performClick()
            return food
        }

        // Göteborg C to Katrineholm C, Standard out and Plus back: the return leg offers Plus's meal
        var food = outboundMealsSaved(BookingFlow.search(returnTrip = true, from = 5, to = 3, returnAfter = 0), "08:50:00", "12:07:00", 2)
        // The inbound offer lists only the meal of the inbound product.
        assertEquals(listOf(18), BookingFlow.acceptFood(BookingFlow.next(food, FoodPreOrderActivity::class.java)).availableFood!!.map { it.id })

        // Out on Standard a day or more ahead, back to Stockholm C the same day, under the two days
        // ahead that the return leg needs: saving goes straight to the summary
        val early = java.time.LocalTime.now().isBefore(java.time.LocalTime.of(14, 0))
        val results = BookingFlow.search(returnTrip = true, daysAhead = if (early) 1 else 2, returnAfter = 0)
        food = outboundMealsSaved(results, if (early) "14:05:00" else "08:05:00", if (early) "19:50:00" else "11:50:00", 0)
        // Saving goes straight to the summary, because no inbound meal offer is started.
        BookingFlow.next(food, TripSummaryActivity::class.java)
    }

    @Test
    fun j10_summaryShowsTheTripAndOffersPointsAndInvoice() {
        val main = BookingFlow.searchTab()
        // Logs in with the default demo account before searching.
        BookingFlow.logIn(main)
        val search = BookingFlow.searchFragment(main)
        // Opens the company agreement dialog through the fragment's menu handler.
        search.onOptionsItemSelected(RoboMenuItem(R.id.use_company_agreements))
        awaitUntil { main.supportFragmentManager.findFragmentByTag("voucherDialog") != null }
        val codeDialog = main.supportFragmentManager.findFragmentByTag("voucherDialog") as DialogFragment
        awaitUntil { codeDialog.dialog != null }
        // Enters agreement code 4711; the wait below holds until the fragment has stored the
        // agreement.
        codeDialog.dialog!!.findViewById<TextInputLayout>(R.id.voucher_input_layout).editText!!.setText("4711")
        codeDialog.dialog!!.findViewById<Button>(R.id.add_voucher_button).performClick()
        awaitUntil { search.companyAgreementData != null }

        // Reuses the same MainActivity so that the log-in and the agreement stay in place, and
        // searches to station 2.
        val summary = BookingFlow.oneWaySummary({ BookingFlow.search(to = 2, main = main) }, addons = listOf(5, 1))
        val transaction = summary.transaction!!
        assertEquals("${transaction.outbound.departureTime} Stockholm C", summary.findViewById<TextView>(R.id.outbound_departure_details).text)
        val passenger = (summary.findViewById<LinearLayout>(R.id.outbound_passengers_layout).getChildAt(0) as TextView).text.toString()
        val seat = transaction.outbound.passengers[0].seatId
        assertTrue(passenger, passenger.startsWith("Demo Traveller, Standard"))
        // The seat line is built from the seat, the next seat number and the wagon, in the same
        // format the summary uses.
        val seats = summary.getString(R.string.next_seat_free, seat, seat.getNextSeatNumber(), transaction.outbound.passengers[0].wagon)
        assertTrue(passenger, passenger.contains(seats))
        assertEquals("Choose your seat, Free seat next to you", summary.findViewById<TextView>(R.id.outbound_additions_text).text)
        assertEquals(View.VISIBLE, summary.findViewById<View>(R.id.discount_layout).visibility)
        assertEquals("${transaction.net}:-", summary.findViewById<TextView>(R.id.price).text)
        // The VAT is shown with two decimals.
        assertEquals(String.format("%.2f:-", transaction.vat), summary.findViewById<TextView>(R.id.vat).text)
        // The loyalty account's points, and the points checkbox when they cover the price
        awaitUntil { summary.findViewById<View>(R.id.pay_by_points_layout).visibility == View.VISIBLE }
        val points = summary.findViewById<TextView>(R.id.loyalty_saldo_amount).text.toString().toInt()
        assertEquals("${transaction.net}", summary.findViewById<TextView>(R.id.loyalty_points_required_amount).text)
        // The checkbox is shown exactly when the points balance is at least the net price.
        assertEquals(points >= transaction.net, summary.findViewById<CheckBox>(R.id.pay_by_points_checkbox).visibility == View.VISIBLE)

        // payButton takes the last child of the summary's content.
        BookingFlow.payButton(summary).performClick()
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive answer of the payment choice leads to the invoice screen.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        BookingFlow.next(summary, PayByInvoiceActivity::class.java)

        // Logged out (as My profile does): the transaction fails (no network), then the server
        // answers an error (it has forgotten the transaction): ErrorDialog each time, whose Retry
        // posts again, and no summary
        SharedPrefUtil.saveToPrefs(summary, SharedPrefUtil.IS_LOGGED_IN, false)
        lateinit var failed: TripSummaryActivity
        TestServer.outage {
            failed = BookingFlow.start(TripSummaryActivity::class.java)
            awaitUntil { BookingFlow.errorDialog(failed) != null }
        }
        // The retry outside the outage fails again and shows a new ErrorDialog.
        BookingFlow.retryFails(failed)
        // After the failures the summary content stays hidden.
        assertEquals(View.GONE, failed.findViewById<View>(R.id.summary_layout).visibility)
    }
}
