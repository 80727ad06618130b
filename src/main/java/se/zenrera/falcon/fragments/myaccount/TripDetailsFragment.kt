/*
 * Shows one booking's details: its reference, price, VAT, the outbound trip, an optional inbound
 * trip, one row per passenger ticket, and a cancel button. The booking comes in through the
 * arguments set by newInstance and is read in onCreateView. On every onResume it is replaced by a
 * fresh copy fetched from TardisRestProvider, and the progress bar stands in for the scroll view
 * while that request runs. A successful reload fills the views and then hands the new booking to
 * onBookingReloaded. The cancel dialog receives the current booking and triggers the same reload
 * after a cancellation, so the screen follows the server's state.
 */
package se.zenrera.falcon.fragments.myaccount

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale

import se.zenrera.falcon.R
import se.zenrera.falcon.dialog.myAccount.CancelBookingDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.inventory.Booking
import se.zenrera.falcon.network.tardisModels.inventory.Ticket
import se.zenrera.falcon.network.tardisModels.inventory.Trip
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getStationNameFor
import se.zenrera.falcon.utils.LoggerUtil

class TripDetailsFragment : Fragment() {

    /**
     * Starts as an empty Booking and is overwritten first from the arguments and then by each
     * successful reload; the cancel dialog is given whatever value it holds at click time.
     */
    var booking = Booking()
    var isPending = false

    /**
     * Runs with each successfully reloaded booking, after the views are filled; the default does
     * nothing, so callers may leave it unset.
     */
    var onBookingReloaded: (Booking) -> Unit = {}

    /**
     * Holds the reload requests so that onDestroyView can drop them before a late result touches
     * views that no longer exist.
     */
    private val subscriptions = CompositeDisposable()

    companion object {
        // The keys "booking" and "pending" must match the ones onCreateView reads back; keeping
        // them in arguments lets the values survive the system recreating the fragment.
        fun newInstance(booking: Booking, isPending: Boolean): TripDetailsFragment {

            val fragment = TripDetailsFragment()
            val b = Bundle()
            b.putParcelable("booking", booking)
            b.putBoolean("pending", isPending)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_trip_details, container, false)
        // Missing arguments fall back to an empty Booking and false rather than failing.
        booking = arguments?.getParcelable<Booking>("booking") ?: Booking()
        isPending = arguments?.getBoolean("pending") ?: false

        // The cast assumes the host is an AppCompatActivity; any other host throws a
        // ClassCastException here.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.title = getString(R.string.my_trip_title)
        setHasOptionsMenu(false)

        // These lateinit fields are assigned only here, so showWait and any reload must not run
        // before onCreateView.
        mainView = view.findViewById(R.id.booking_details_scroll_view)
        progressBar = view.findViewById(R.id.booking_details_progress_bar)

        return view
    }

    lateinit var mainView : ScrollView
    lateinit var progressBar: ProgressBar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment's view is set once onCreateView returns, which is why the lookup here can
        // use !!.
        this.view!!.findViewById<Button>(R.id.cancel_trip_button).setOnClickListener {
            showCancelTripDialog()
        }

        // status 1: booking can still be cancelled
        this.view!!.findViewById<Button>(R.id.cancel_trip_button).visibility = when(booking.status) {
            1 -> View.VISIBLE
            else -> View.GONE }
    }

    override fun onResume() {
        super.onResume()

        // Reloading on every resume means the fields show server data; the argument copy only
        // supplies the reference number and the first state of the cancel button.
        reloadBookingDetails()
    }

    @SuppressLint("CheckResult")
    fun reloadBookingDetails() {
        showWait(true)

        // subscribeOn runs the request on a new thread, and observeOn delivers the result on the
        // main thread where views may be touched.
        subscriptions.add(TardisRestProvider.getInstance()
                .getBooking(booking.referencenumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe({
                    // An unsuccessful response and a thrown error end the same way: the spinner
                    // hides, a toast appears, and the previously shown details stay as they were.
                    if (it.isSuccessful) {
                        // The !! throws if a successful response has no booking in its body, which
                        // hands the error to the error consumer.
                        booking = it.body()?.data?.booking!!
                        showWait(false)
                        showBookingDetails()
                        onBookingReloaded.invoke(booking)
                    } else {
                        showWait(false)
                        Toast.makeText(context, R.string.request_failed, Toast.LENGTH_LONG).show()
                    }

                }, {
                    showWait(false)
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_LONG).show()
                }))

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the pending requests but keeps the container usable, so a view created
        // again later can still add new reloads.
        subscriptions.clear()
    }

    /**
     * Keeps exactly one of the scroll view and the progress bar visible.
     */
    fun showWait(wait: Boolean) {
        if (wait) {
            mainView.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
        } else {
            mainView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
    }

    private fun showBookingDetails() {
        view!!.findViewById<TextView>(R.id.booking_reference).text = booking.referencenumber

        // "%d:-" prints a whole number followed by ":-", so a realPrice of 349 shows "349:-"; vat
        // goes through toInt first, which drops any fraction, so 69.8 would show "69:-".
        view!!.findViewById<TextView>(R.id.amount).text = String.format("%d:-", booking.realPrice)
        view!!.findViewById<TextView>(R.id.vat).text = String.format("%d:-", booking.vat.toInt())

        val outbound = booking.outbound
        populateTripDetails(outbound, view!!.findViewById<LinearLayout>(R.id.outbound_details))

        val outBoundTickets = outbound.tickets
        LoggerUtil.log("OUTBOUND", outBoundTickets.toString())
        populatePassengers(outBoundTickets, view!!.findViewById<LinearLayout>(R.id.outbound_details),
                outbound.product.name)

        val inbound = booking.inbound
        // A trainId above zero means a return trip exists; both inbound sections are set either
        // way because the same views are refilled on each reload.
        if (inbound.trainId > 0) {
            view!!.findViewById<LinearLayout>(R.id.inbound_details_header).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.inbound_details).visibility = View.VISIBLE
            populateTripDetails(inbound, view!!.findViewById<LinearLayout>(R.id.inbound_details))

            populatePassengers(inbound.tickets, view!!.findViewById<LinearLayout>(R.id.inbound_details),
                    inbound.product.name)

        } else {
            view!!.findViewById<LinearLayout>(R.id.inbound_details_header).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.inbound_details).visibility = View.GONE
        }

        // status 1: the reloaded booking can still be cancelled
        view!!.findViewById<Button>(R.id.cancel_trip_button).visibility = if (booking.status == 1) View.VISIBLE else View.GONE
    }

    private fun populateTripDetails(trip: Trip, viewGroup: LinearLayout) {

        // The date may be null, and then the weekday and date fields keep their earlier text; the
        // departure and arrival strings are cut to their first five characters, so a time string
        // shorter than five characters throws.
        val tripDate = getTripDate(trip)

        if (tripDate != null) {
            // "EEEE" gives the full weekday name in the device locale, and the next format gives a
            // two-digit day, the full month name and a four-digit year.
            val dayOfWeekFormat = SimpleDateFormat("EEEE", Locale.getDefault())
            (viewGroup.findViewById<View>(R.id.day_of_week) as? TextView)?.text = dayOfWeekFormat.format(tripDate)

            val simpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
            (viewGroup.findViewById<View>(R.id.trip_date) as? TextView)?.text = simpleDateFormat.format(tripDate)
        }

        (viewGroup.findViewById<View>(R.id.origin) as? TextView)?.let { origin ->
            origin.text = CurrentTripData.stations?.getStationNameFor(trip.originId)
        }

        (viewGroup.findViewById<View>(R.id.destination) as? TextView)?.let { destination ->
            destination.text = CurrentTripData.stations?.getStationNameFor(trip.destinationId)
        }

        (viewGroup.findViewById<View>(R.id.departure_time) as? TextView)?.let { departureTime ->
            departureTime.text = trip.departureTime.substring(0, 5)
        }
        (viewGroup.findViewById<View>(R.id.arrival_time) as? TextView)?.text = trip.arrivalTime.subSequence(0, 5)

        val arrivalDate = getTripArrivalDate(trip)

        if (tripDate != null && arrivalDate != null) {
            // A gap of 9,000,000 ms gives 9,000,000 / 3,600,000 = 2 hours and (9,000,000 / 60,000)
            // % 60 = 150 % 60 = 30 minutes, shown as "2h 30min"; an arrival before the departure
            // gives negative numbers.
            val diff = arrivalDate.time - tripDate.time

            val hours = (diff / (60 * 60 * 1000)).toInt()
            val minutes = (diff / (60 * 1000) % 60).toInt()
            (viewGroup.findViewById<View>(R.id.trip_duration) as? TextView)?.let { duration ->
                duration.text = String.format("%dh %dmin", hours, minutes)
            }
        }

    }

    private fun populatePassengers(ticketsList: List<Ticket>, viewGroup: LinearLayout, productName: String) {
        //clear passenger list
        viewGroup.removeViews(1, viewGroup.childCount - 1)

        // Counts rows from zero; the label adds one, so the first passenger shows as 1.
        var number = 0
        ticketsList.forEach { ticket ->

            val passenger = ticket.passenger

            // The row is inflated without a parent, so its XML layout params are not applied; the
            // next line sets full width and wrap height by hand.
            val view = LayoutInflater.from(context).inflate(R.layout.passenger_booking_details, null)
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            //if ticket is canceled (status 3)
            (view.findViewById<View>(R.id.trip_canceled) as? TextView)?.let {
                it.visibility = if (ticket.status == 3) View.VISIBLE else View.GONE
            }

            (view.findViewById<View>(R.id.passenger_number_and_type) as? TextView)?.let { passengerNumberAndType ->
                passengerNumberAndType.text = context?.getString(
                        R.string.passenger_number_and_type,
                        number + 1,
                        CurrentTripData.passengers.getNameFor(passenger.passengerTypeId, context!!))
            }

            (view.findViewById<View>(R.id.product_name) as? TextView)?.let {
                it.text = productName
            }

            // seats are shown unless the ticket is canceled or the passenger type is 7
            if (ticket.status != 3 && passenger.passengerTypeId != 7) {
                val wagonName = (view.findViewById<View>(R.id.wagon_name) as? TextView)
                val seatNumber = (view.findViewById<View>(R.id.seat_number) as? TextView)

                // Only the first wagon is shown, and an empty wagon list leaves the field blank.
                wagonName?.text = if (ticket.seatWagons.size > 0) ticket.seatWagons[0] else ""
                // At most two seats are shown: seats [12, 13, 14] display as "12, 13", and no
                // seats give a blank field.
                if (ticket.seats.size == 1) {
                    seatNumber?.text = ticket.seats[0].toString()
                } else if (ticket.seats.size > 1) {
                    seatNumber?.text = "${ticket.seats[0]}, ${ticket.seats[1]}"
                } else {
                    seatNumber?.text = ""
                }
            } else {
                // For canceled tickets and passenger type 7 the whole seating block is hidden
                // rather than left blank.
                val seatingNumberInfo = view.findViewById<View>(R.id.seating_number_info) as? LinearLayout
                seatingNumberInfo?.visibility = View.GONE

            }

            (view.findViewById<View>(R.id.passenger_name) as? TextView)?.let {
                it.text = "${passenger.firstname} ${passenger.lastname}"
            }

            (view.findViewById<View>(R.id.mobile_phone_number) as? TextView)?.let {
                it.text = passenger.mobile
            }

            (view.findViewById<View>(R.id.email) as? TextView)?.let {
                it.text = passenger.email
            }

            viewGroup.addView(view)


            // Incremented after the row is added, so numbering follows the ticket order of the
            // list.
            number++
        }

    }

    private fun showCancelTripDialog() {
        // The dialog receives the current booking through its arguments under its own BOOKING key.
        val bookingCancelDialog = CancelBookingDialog()

        val bundle = Bundle()
        bundle.putParcelable(CancelBookingDialog.BOOKING, booking)

        bookingCancelDialog.arguments = bundle
        // Both callbacks reload, so after a full or partial cancellation the rows and the cancel
        // button reflect the server's new state, and onBookingReloaded fires again.
        bookingCancelDialog.onBookingCanceled = {
            reloadBookingDetails()
        }
        bookingCancelDialog.onTicketsCanceled = {
            reloadBookingDetails()
        }
        bookingCancelDialog.show(fragmentManager, "CancelBookingDialog")
    }
}
