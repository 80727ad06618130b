/*
 * Completes a booking after payment and shows the confirmation. onCreate calls finishBooking. When
 * the first-use discount applied, it first registers the device's ANDROID_ID; either way it then
 * calls verifyPayment, which posts the main transaction token and the paymentExternalId stored by
 * the pay screen. A successful verification is saved to CurrentTripData.paymentDone, logged to
 * analytics and rendered by showData. showData fills the summary, stores the booking reference for
 * logged-in users, and inflates trip and passenger rows for the outbound leg and, on return trips,
 * the inbound leg. The nested dialog writes the shown trips into the device calendar.
 */
package se.zenrera.falcon.activites

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.analytics.FalconAnalytics
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.DeviceModel
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.network.tardisModels.PaymentVerifyModel
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getNextSeatNumber
import se.zenrera.falcon.tripsearch.getStationNameFor
import se.zenrera.falcon.tripsearch.isNextSeatFree
import se.zenrera.falcon.utils.SharedPrefUtil
import se.zenrera.falcon.utils.getTripDate

class PaymentDoneActivity : AppCompatActivity() {

    /**
     * Confirmation dialog that inserts one calendar event per trip. The caller sets outbound, and
     * inbound for return trips, before show; a null leg is skipped.
     */
    class SaveToCalendarDialog : DialogFragment() {
        var outbound: TripModel? = null
        var inbound: TripModel? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            builder.setMessage(R.string.add_to_calendar_message)
                    .setTitle(R.string.add_to_calendar_title)
            builder.setPositiveButton(R.string.add_to_calendar_yes) { _, _ ->
                outbound?.let { addTripToCalendar(it) }
                inbound?.let { addTripToCalendar(it) }
                // Shown even when an insert was refused, because addTripToCalendar catches the
                // SecurityException itself.
                Toast.makeText(context, R.string.added_to_calendar_message, Toast.LENGTH_SHORT).show()
            }
            builder.setNegativeButton(R.string.add_to_calendar_no) { _, _ -> }

            return builder.create()
        }

        private fun addTripToCalendar(trip: TripModel) {
            // Date and time are joined into one "yyyy-MM-dd HH:mm:ss" string and parsed in the
            // default time zone. That zone is also written as EVENT_TIMEZONE below, so the event
            // matches the times the user sees.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val departureDate = simpleDateFormat.parse(trip.date + " " + trip.departureTime)
            val arrivalDate = simpleDateFormat.parse(trip.date + " " + trip.arrivalTime)
            val departureTime = departureDate.time
            val arrivalTime = arrivalDate.time
            val eventTitle = "${CurrentTripData.stations?.getStationNameFor(trip.originId)} - ${CurrentTripData.stations?.getStationNameFor(trip.destinationId)}"

            // Fallback id, kept when the query returns no row or calendar access is denied.
            var calendarId: Int = 1
            val EVENT_PROJECTION: Array<String?> = arrayOf(
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
            )

            // Get the calendar ID for the first calendar in the list
            try {
                val uri: Uri = CalendarContract.Calendars.CONTENT_URI
                // Sorted by _ID ascending, so the first row is the calendar with the lowest id.
                val cur = context?.contentResolver?.query(uri, EVENT_PROJECTION, null, null, CalendarContract.Calendars._ID + " ASC")

                if (cur != null && cur.moveToFirst()) {
                    val idIndex = cur.getColumnIndex(CalendarContract.Calendars._ID)
                    val displayNameIndex = cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)
                    val displayName = cur.getString(displayNameIndex)
                    calendarId = cur.getInt(idIndex)
                }
                cur?.close()
            } catch (ex: SecurityException) {
            }


            val cr: ContentResolver? = activity?.contentResolver

            val eventValues = ContentValues()

            eventValues.put(CalendarContract.Events.DTSTART, departureTime)
            eventValues.put(CalendarContract.Events.DTEND, arrivalTime)
            eventValues.put(CalendarContract.Events.TITLE, eventTitle)
            eventValues.put(CalendarContract.Events.DESCRIPTION, "Trip")
            eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId)
            val timeZone = TimeZone.getDefault()
            eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.id)

            // Inserting needs calendar write permission; without it the event is dropped and only
            // logged.
            try {
                cr?.insert(CalendarContract.Events.CONTENT_URI, eventValues)
            } catch (e: SecurityException) {
                Log.i("Calendar", "Can't access calendar")
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_done)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        finishBooking()
    }

    override fun onResume() {
        super.onResume()
    }


    @SuppressLint("CheckResult")
    private fun finishBooking() {
        // Discount registration runs first, but its failure does not block verification: both
        // callbacks continue to verifyPayment.
        if (CurrentTripData.isFirstUseDiscountInUse) {
            val deviceModel = DeviceModel()
            deviceModel.uuid = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            deviceModel.device = "android"
            // There is no observeOn here, so verifyPayment may be called off the main thread; it
            // moves to the main thread itself before touching views.
            TardisRestProvider.getInstance()
                    .postFirstUseDiscountDevice(deviceModel)
                    .subscribe({
                        verifyPayment()
                    }, {
                        verifyPayment()
                    })
        } else {
            verifyPayment()
        }
    }

    @SuppressLint("CheckResult")
    private fun verifyPayment() {
        val paymentVerifyModel = PaymentVerifyModel()
        paymentVerifyModel.token = CurrentTripData.mainTransaction?.token
        // The invoice screen's success handler sets paymentExternalId before it starts this
        // activity.
        paymentVerifyModel.externalId = CurrentTripData.paymentExternalId
        TardisRestProvider.getInstance().postPaymentVerification(paymentVerifyModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        val payment = response.body()
                        val data = payment?.data
                        // Must be stored before showThankYouMessage, because showData reads the
                        // transaction back from CurrentTripData.paymentDone.
                        CurrentTripData.paymentDone = data
                        Log.i("Payment DONE!", "Payment DONE!")
                        data?.let { FalconAnalytics.logPurchaseEvent(this, it) }
                        showThankYouMessage()
                    } else {
                        // On failure the progress bar stays visible and the thank-you layout is
                        // never shown.
                        Log.i("Payment ERROR!", "Payment ERROR!")
                    }
                }, { throwable ->
                    Log.i("Payment Done", throwable.localizedMessage)
                })
    }

    private fun showThankYouMessage() {
        findViewById<ProgressBar>(R.id.payment_done_progress_bar).visibility = View.GONE
        findViewById<LinearLayout>(R.id.thank_you_layout).visibility = View.VISIBLE

        showData()
    }

    private fun showData() {
        val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        // The day and date at the top come from CurrentTripData.departureDate, not from the
        // verified transaction.
        findViewById<TextView>(R.id.day_of_week).text = simpleDateFormat.format(CurrentTripData.departureDate.time)
        val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.LONG)
        findViewById<TextView>(R.id.payment_date).text = dateFormat.format(CurrentTripData.departureDate.time)
        val transaction = CurrentTripData.paymentDone?.payment?.transaction;
        findViewById<TextView>(R.id.booking_reference).text = transaction?.bookingReference
        findViewById<TextView>(R.id.amount).text = String.format("%d:-", transaction?.amount)
        findViewById<TextView>(R.id.vat).text = String.format("%.2f:-", transaction?.vat)

        // The !! throws if the verified payment has no transaction or booking reference; outbound
        // is dereferenced the same way below.
        saveReferenceToSharedPref(transaction?.bookingReference!!)

        val outbound: TripModel? = transaction.outbound
        populateTripDetails(outbound!!, findViewById<LinearLayout>(R.id.outbound_details))
        val outboundPassengers = outbound.passengers
        populatePassengers(outboundPassengers, outbound, findViewById<LinearLayout>(R.id.outbound_details))
        val inbound = transaction.inbound

        // The inbound section appears only when the search was a return trip and the server also
        // returned an inbound leg.
        if (CurrentTripData.isReturnTrip() && inbound != null) {
            findViewById<LinearLayout>(R.id.inbound_details_header).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.inbound_details).visibility = View.VISIBLE
            populateTripDetails(inbound, findViewById<LinearLayout>(R.id.inbound_details))
            val inboundPassengers = inbound.passengers
            populatePassengers(inboundPassengers, inbound, findViewById<LinearLayout>(R.id.inbound_details))
        }

        findViewById<Button>(R.id.save_to_calendar_button).setOnClickListener {
            val newFragment = SaveToCalendarDialog()
            newFragment.outbound = transaction.outbound
            // Same return-trip check as above, so a one-way booking gives a single calendar event.
            if (CurrentTripData.isReturnTrip()) {
                newFragment.inbound = transaction.inbound
            }
            newFragment.show(supportFragmentManager, "saveToCalendarDialog")
        }
    }

    private fun saveReferenceToSharedPref(bookingReference: String) {
        // Only logged-in users keep the reference list; the stored collection is read, extended
        // and written back whole.
        if (SharedPrefUtil.isUserLoggedIn(this)) {
            var codes = SharedPrefUtil.getSetFromPrefs(this)
            codes.add(bookingReference)
            SharedPrefUtil.saveToPrefs(this, codes)
        }
    }

    private fun populateTripDetails(trip: TripModel, tripLayout: LinearLayout) {
        val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        // Both the outbound and inbound containers hold views with these ids, so lookups are
        // scoped to tripLayout to fill each section on its own; the ?. skips views a layout lacks.
        tripLayout.findViewById<TextView>(R.id.day_of_week)?.text = simpleDateFormat.format(trip.getTripDate())
        val dateFormat: SimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        tripLayout.findViewById<TextView>(R.id.trip_date)?.text = dateFormat.format(trip.getTripDate())
        tripLayout.findViewById<TextView>(R.id.origin)?.text = CurrentTripData.stations?.getStationNameFor(trip.originId)
        tripLayout.findViewById<TextView>(R.id.destination)?.text = CurrentTripData.stations?.getStationNameFor(trip.destinationId)

        // If a time fails to parse, the time and duration fields not yet set stay as the layout
        // defines them.
        try {
            val dateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            val departureDate = dateTimeFormat.parse(trip.date + " " + trip.departureTime)
            tripLayout.findViewById<TextView>(R.id.departure_time)?.text = timeFormat.format(departureDate)
            val arrivalDate = dateTimeFormat.parse(trip.date + " " + trip.arrivalTime)
            tripLayout.findViewById<TextView>(R.id.arrival_time)?.text = timeFormat.format(arrivalDate)

            // Example: departure 08:15 and arrival 11:05 give 10,200,000 ms, that is 2 whole hours
            // and 170 % 60 = 50 minutes, shown as "2h 50min".
            val duration = arrivalDate.time - departureDate.time;

            val durationHours = (duration / (1000 * 60 * 60)).toInt()
            val durationMinutes = ((duration / (1000 * 60)) % 60).toInt()

            tripLayout.findViewById<TextView>(R.id.trip_duration)?.text = String.format("%dh %dmin", durationHours, durationMinutes)
        } catch (pe: ParseException) {
        }

    }

    private fun populatePassengers(passengers: List<PassengerModel>, trip: TripModel, layout: LinearLayout) {
        passengers.forEachIndexed { index, passenger ->
            val item = LayoutInflater.from(this).inflate(R.layout.passenger_details, null)
            item.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Passengers are numbered from 1; e.g. index 0 shows as passenger 1 together with the
            // name of its passenger type.
            item.findViewById<TextView>(R.id.passenger_number_and_type)?.text =
                    resources.getString(R.string.passenger_number_and_type, index + 1, CurrentTripData.passengers.getNameFor(passenger.passengerTypeId, this))

            item.findViewById<TextView>(R.id.product_name)?.text = trip.productName
            item.findViewById<TextView>(R.id.passenger_name)?.text = passenger.firstname + " " + passenger.lastname
            item.findViewById<TextView>(R.id.mobile_phone_number)?.text = passenger.mobile
            item.findViewById<TextView>(R.id.email)?.text = passenger.email

            if (trip.hasSelectSeatAddon()) {
                item.findViewById<TextView>(R.id.wagon_name)?.text = passenger.wagon
                val seatId = passenger.seatId
                // When isNextSeatFree holds, the title is the seat id followed by
                // getNextSeatNumber's result, separated by a comma; otherwise it is just the seat
                // id.
                val seatTitle = if (passenger.addons.isNextSeatFree()) {
                    "$seatId, ${seatId.getNextSeatNumber()}"
                } else {
                    seatId.toString()
                }
                item.findViewById<TextView>(R.id.seat_number)?.text = seatTitle
                val seatingInfo: TextView = item.findViewById(R.id.seating_info)
                seatingInfo.visibility = View.GONE
            } else {
                // Without the seat addon the whole seat block is hidden.
                item.findViewById<LinearLayout>(R.id.seating_number_info).visibility = View.GONE
            }

            layout.addView(item)
        }
    }

    /**
     * Does not call super. It returns to MainActivity, and FLAG_ACTIVITY_CLEAR_TOP finishes the
     * activities above an existing MainActivity in the task, so back cannot reopen the payment
     * screens.
     */
    override fun onBackPressed() {
        val returnToStart = Intent(this, MainActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
        startActivity(returnToStart)
    }

}

//region Extensions
fun TripModel.hasSelectSeatAddon(): Boolean {
    // True when any addon has id 5; populatePassengers uses it to choose between showing the wagon
    // and seat rows or hiding them.
    return addons.find { addon -> addon.id == 5 } != null
}
//endregion
