/*
 * Shows a dialog for cancelling a booking, either as a whole trip or as selected tickets of the
 * outbound or inbound leg. newInstance puts the Booking into the arguments, and onCreate reads it
 * back and fills three selection lists. onCreateDialog gives each list its own RecyclerView and
 * TicketsAdapter, which changes the list as boxes are ticked, and the radio group decides which
 * list is shown. The cancel button opens ConfirmTicketCancelDialog, and its positive button calls
 * cancelTickets. That sends either one booking request or one request per ticket, then reports the
 * result through onBookingCanceled or onTicketsCanceled and dismisses.
 */
package se.zenrera.falcon.dialog.myAccount

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.Date

import retrofit2.Response

import se.zenrera.falcon.R
import se.zenrera.falcon.analytics.FalconAnalytics
import se.zenrera.falcon.fragments.myaccount.getTripDate
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.inventory.Booking
import se.zenrera.falcon.network.tardisModels.inventory.Ticket

class CancelBookingDialog : DialogFragment() {

    companion object {

        /**
         * Key under which newInstance stores the booking and onCreate reads it back.
         */
        val BOOKING = "booking"

        /**
         * Create the dialog through this factory, because onCreate needs the BOOKING argument and
         * throws without it.
         */
        fun newInstance(booking: Booking): CancelBookingDialog {
            val dialog = CancelBookingDialog()

            val bundle = Bundle()
            bundle.putParcelable(BOOKING, booking)

            dialog.arguments = bundle

            return dialog
        }
    }

    /**
     * Set in onCreate; reading it any earlier throws because it is lateinit.
     */
    lateinit var booking: Booking

    /**
     * Assigned in onCreateDialog; while it is null, showProgressBar leaves it untouched.
     */
    var progressBar: ProgressBar? = null

    /**
     * getCancelType also looks up the radio group through this view, so it must contain that
     * group.
     */
    var cancelTripsForm: LinearLayout? = null

    /**
     * Shared by reference with the whole-trip TicketsAdapter, which adds and removes tickets as
     * boxes toggle; cancelTickets reads it.
     */
    lateinit var selectedWholeTripTickets: MutableList<Ticket>

    /**
     * Kept apart from the whole-trip list, so ticking a box in one view never changes the other.
     */
    lateinit var selectedOutboundTickets: MutableList<Ticket>

    /**
     * Starts out empty, so the inbound adapter and the INBOUND case still have a list when there
     * is no inbound leg.
     */
    var selectedInboundTickets: MutableList<Ticket> = mutableListOf()

    private val subscriptions = CompositeDisposable()

    /**
     * Called with the cancelled tickets after every ticket request succeeds, just before dismiss.
     */
    var onTicketsCanceled: (List<Ticket>) -> Unit = {}

    /**
     * Called after the single whole-booking request returns a successful response.
     */
    var onBookingCanceled: (Booking) -> Unit = {}

    enum class CancelTicketType {
        WHOLE_TRIP,
        OUTBOUND,
        INBOUND
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the dialog was created without the arguments set by newInstance.
        booking = arguments!!.getParcelable(BOOKING)!!

        // Preselects every outbound ticket except those with status 3; for statuses [1, 3, 1] the
        // list holds the first and third tickets.
        selectedWholeTripTickets = mutableListOf()
        for (ticket in booking.outbound.tickets) {
            if (ticket.status != 3) {
                selectedWholeTripTickets.add(ticket)
            }
        }

        selectedOutboundTickets = mutableListOf()
        for (ticket in booking.outbound.tickets) {
            if (ticket.status != 3) {
                selectedOutboundTickets.add(ticket)
            }
        }

        // For a booking without inbound tickets this list stays empty.
        if (booking.inbound?.tickets != null) {
            selectedInboundTickets = mutableListOf()
            for (ticket in booking.inbound!!.tickets) {
                if (ticket.status != 3) {
                    selectedInboundTickets.add(ticket)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)

        // Inflated without a parent because AlertDialog places the view itself.
        val root = activity!!.layoutInflater.inflate(R.layout.dialog_cancel_booking, null)
        builder.setView(root)

        val title = root.findViewById<TextView>(R.id.dialog_title)
        title.text = resources.getString(R.string.cancel_trip_title)

        progressBar = root.findViewById<ProgressBar>(R.id.cancel_trips_progress)
        cancelTripsForm = root.findViewById<LinearLayout>(R.id.cancel_trips_form)

        // The whole trip can only be canceled while the outbound trip date is still in the future
        val wholeTripRadioButton = root.findViewById<RadioButton>(R.id.whole_trip_radio_button)
        // If getTripDate returns null, the date counts as not in the future and the button is
        // disabled.
        val departureDate = getTripDate(booking.outbound)
        wholeTripRadioButton.isEnabled = departureDate != null && departureDate.after(Date())

        val outboundTripRadioButton = root.findViewById<RadioButton>(R.id.outbound_trip_radio_button)
        outboundTripRadioButton.text = resources.getString(R.string.cancel_outbound_trip, booking.outbound.originName, booking.outbound.destinationName)
        val outboundDepartureDate = getTripDate(booking.outbound)
        outboundTripRadioButton.isEnabled = outboundDepartureDate != null && outboundDepartureDate.after(Date())

        val inboundTripRadioButton = root.findViewById<RadioButton>(R.id.inbound_trip_radio_button)
        // getTripDate is given the nullable inbound leg; a null or past date hides the inbound
        // option.
        val inboundDepartureDate = getTripDate(booking.inbound)
        inboundTripRadioButton.visibility = if (inboundDepartureDate != null && inboundDepartureDate.after(Date())) View.VISIBLE else View.GONE
        // With no inbound leg, the format arguments are null, but the button is hidden in that
        // case anyway.
        inboundTripRadioButton.text = resources.getString(R.string.cancel_inbound_trip, booking.inbound?.originName, booking.inbound?.destinationName)

        // Whole trip is checked by default when it is allowed, and only then are the whole-trip
        // and outbound lists given adapters; otherwise inbound is checked and its list is shown.
        if (wholeTripRadioButton.isEnabled) {
            wholeTripRadioButton.isChecked = true

            root.findViewById<RecyclerView>(R.id.whole_trip_tickets).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            root.findViewById<RecyclerView>(R.id.whole_trip_tickets).adapter = TicketsAdapter(booking.outbound.tickets, selectedWholeTripTickets)

            root.findViewById<RecyclerView>(R.id.outbound_tickets).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            root.findViewById<RecyclerView>(R.id.outbound_tickets).adapter = TicketsAdapter(booking.outbound.tickets, selectedOutboundTickets)

        } else {
            inboundTripRadioButton.isChecked = true
            root.findViewById<RecyclerView>(R.id.whole_trip_tickets).visibility = View.GONE
            root.findViewById<RecyclerView>(R.id.inbound_tickets).visibility = View.VISIBLE
        }

        // Always attached, with an empty list when there is no inbound leg.
        root.findViewById<RecyclerView>(R.id.inbound_tickets).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        root.findViewById<RecyclerView>(R.id.inbound_tickets).adapter = TicketsAdapter(booking.inbound?.tickets ?: emptyList(), selectedInboundTickets)

        // Only the list for the checked option is visible; ticks in the hidden lists are kept and
        // used if the user switches back.
        root.findViewById<RadioGroup>(R.id.cancel_trips_radio_group).setOnCheckedChangeListener{ _, checkedId ->
            when (checkedId) {
                R.id.whole_trip_radio_button -> {
                    root.findViewById<RecyclerView>(R.id.whole_trip_tickets).visibility = View.VISIBLE
                    root.findViewById<RecyclerView>(R.id.outbound_tickets).visibility = View.GONE
                    root.findViewById<RecyclerView>(R.id.inbound_tickets).visibility = View.GONE
                }
                R.id.outbound_trip_radio_button -> {
                    root.findViewById<RecyclerView>(R.id.whole_trip_tickets).visibility = View.GONE
                    root.findViewById<RecyclerView>(R.id.outbound_tickets).visibility = View.VISIBLE
                    root.findViewById<RecyclerView>(R.id.inbound_tickets).visibility = View.GONE
                }
                R.id.inbound_trip_radio_button -> {
                    root.findViewById<RecyclerView>(R.id.whole_trip_tickets).visibility = View.GONE
                    root.findViewById<RecyclerView>(R.id.outbound_tickets).visibility = View.GONE
                    root.findViewById<RecyclerView>(R.id.inbound_tickets).visibility = View.VISIBLE
                }
            }
        }

        root.findViewById<Button>(R.id.close_button).setOnClickListener {
            dismiss()
        }

        // Nothing is cancelled until the user confirms in the second dialog.
        root.findViewById<Button>(R.id.cancel_trips_button).setOnClickListener {
            val dialog = ConfirmTicketCancelDialog()
            dialog.cancelTickets = {
                cancelTickets()
            }

            dialog.show(fragmentManager, "ConfirmTicketCancelDialog")
        }

        return builder.create()
    }

    /**
     * Falls back to WHOLE_TRIP when the form is not created yet or no radio button is checked.
     */
    fun getCancelType() =
            when (cancelTripsForm?.findViewById<RadioGroup>(R.id.cancel_trips_radio_group)?.checkedRadioButtonId) {
                R.id.whole_trip_radio_button -> CancelTicketType.WHOLE_TRIP
                R.id.outbound_trip_radio_button -> CancelTicketType.OUTBOUND
                R.id.inbound_trip_radio_button -> CancelTicketType.INBOUND
                else -> {
                    CancelTicketType.WHOLE_TRIP
                }
            }

    internal fun cancelTickets() {
        when (getCancelType()) {
            CancelBookingDialog.CancelTicketType.WHOLE_TRIP -> {
                // If the selection is as large as the whole outbound ticket list, the booking is
                // cancelled in one request. With 3 outbound tickets and all 3 ticked,
                // cancelBooking runs; with 2 ticked, the tickets are cancelled one by one.
                when (selectedWholeTripTickets.size) {
                    booking.outbound.tickets.size -> cancelBooking(booking)
                    else -> {
                        val ticketsToCancel = mutableListOf<Ticket>()
                        ticketsToCancel.addAll(selectedWholeTripTickets)
                        // Cancel the matching inbound ticket of every selected outbound ticket
                        if (!booking.inbound?.tickets.isNullOrEmpty()) {
                            // Tickets are paired by position: ticking outbound ticket 1 also
                            // cancels inbound ticket 1, so the two legs' ticket lists must be in
                            // the same order.
                            selectedWholeTripTickets.forEach {
                                val index = booking.outbound.tickets.indexOf(it)
                                val inboundTicket = booking.inbound.tickets[index]
                                ticketsToCancel.add(inboundTicket)
                            }
                        }

                        cancelSelectedTickets(ticketsToCancel)
                    }
                }
            }
            // Single-leg cancels send only the tickets ticked on that leg, with no pairing.
            CancelBookingDialog.CancelTicketType.OUTBOUND -> cancelSelectedTickets(selectedOutboundTickets)
            CancelBookingDialog.CancelTicketType.INBOUND -> cancelSelectedTickets(selectedInboundTickets)
        }
    }

    /**
     * The request is tied to the dialog's lifetime: onDestroy disposes it.
     */
    @SuppressLint("CheckResult")
    private fun cancelBooking(booking: Booking) {
        // Hides the form so it cannot be submitted again while the request runs.
        showProgressBar(true)

        // Results are moved to the main thread because the handlers show toasts and dismiss the
        // dialog.
        subscriptions.add(TardisRestProvider.getInstance().cancelBooking(booking.referencenumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        FalconAnalytics.logBookingCancellation(context!!, booking)
                        Toast.makeText(context, R.string.cancel_success, Toast.LENGTH_LONG).show()
                        onBookingCanceled(booking)
                        dismiss()
                    } else {
                        // Brings the form back so the user can try again after a failed response.
                        showProgressBar(false)
                        Toast.makeText(context, R.string.request_failed, Toast.LENGTH_LONG).show()
                    }
                }, { error ->
                    showProgressBar(false)
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_LONG).show()
                }))
    }

    @SuppressLint("CheckResult")
    private fun cancelSelectedTickets(tickets: List<Ticket>) {
        // Nothing ticked, nothing to cancel: zip over no requests would never emit
        if (tickets.isEmpty()) return
        showProgressBar(true)
        // Builds one cancel request per ticket; none of them runs until zip subscribes.
        val observables = mutableListOf<Observable<Response<BaseModel<Any>>>>()
        for (ticket in tickets) {
            observables.add(TardisRestProvider.getInstance().cancelTicket(ticket.code))
        }

        // zip emits only after every cancel request has emitted, and the first error ends the
        // whole batch.
        subscriptions.add(Observable.zip(observables) {
            // The zipped value is thrown away, because only the fact that every request emitted
            // matters here.
            Any()
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each cancelled ticket is logged separately for analytics.
                    tickets.forEach {
                        FalconAnalytics.logTicketCancellation(context!!, it)
                    }
                    Log.i("CancelBookingDialog", "All tickets closed")

                    Toast.makeText(context, R.string.cancel_success, Toast.LENGTH_LONG).show()

                    onTicketsCanceled(tickets)
                    dismiss()
                }, { error ->
                    showProgressBar(false)
                    Log.e("CancelBookingDialog", error.localizedMessage)
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_LONG).show()
                }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every running request, so no callback touches the dialog after it is
        // destroyed, and the container stays usable.
        subscriptions.clear()
    }

    /**
     * Swaps between the progress bar and the form; INVISIBLE keeps the form's space, so the dialog
     * does not shrink while loading.
     */
    private fun showProgressBar(show: Boolean) {
        if (show) {
            progressBar?.visibility = View.VISIBLE
            cancelTripsForm?.visibility = View.INVISIBLE
        } else {
            progressBar?.visibility = View.GONE
            cancelTripsForm?.visibility = View.VISIBLE
        }
    }

    /**
     * Lists every ticket of one leg, including those with status 3; selectedTickets is a list
     * owned by the dialog and changed here in place.
     */
    inner class TicketsAdapter(
            private var tickets: List<Ticket>,
            private var selectedTickets: MutableList<Ticket>
    ) : RecyclerView.Adapter<TicketsAdapter.TicketViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cancel_ticket_cell, parent, false)
            return TicketViewHolder(view)
        }

        override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
            val ticket = tickets[position]
            holder.passengerName.text = "${ticket.passenger.firstname} ${ticket.passenger.lastname}"
            // Views are recycled, so the checked state is rebuilt from the shared selection list
            // on each bind, after the previous ticket's listener is taken off.
            holder.passengerName.setOnCheckedChangeListener(null)
            holder.passengerName.isChecked = selectedTickets.contains(ticket)
            // Tickets with status 3 are shown checked and disabled, and they get no listener, so
            // they never enter the selection list.
            if (ticket.status == 3) {
                holder.passengerName.isChecked = true
                holder.passengerName.isEnabled = false
            } else {
                holder.passengerName.isEnabled = true
                // The listener fires only when the state changes, so a ticket is added at most
                // once for each time it is ticked.
                holder.passengerName.setOnCheckedChangeListener { _, isSelected ->
                    if (isSelected) {
                        selectedTickets.add(ticket)
                    } else {
                        selectedTickets.remove(ticket)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return tickets.size
        }

        inner class TicketViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The checkbox label holds the passenger name, and its checked state holds the
             * selection.
             */
            val passengerName: CheckBox = view.findViewById(R.id.passenger_name_check_box)
        }
    }

    /**
     * Asks for confirmation; the caller must set cancelTickets before showing it.
     */
    class ConfirmTicketCancelDialog : DialogFragment() {

        /**
         * Does nothing until the cancel button handler sets it to the parent's cancelTickets.
         */
        var cancelTickets: () -> Unit = {}

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity!!)

            builder.setTitle(R.string.cancel_ticket_confirmation_title)
            builder.setMessage(R.string.cancel_ticket_confirmation_message)
                    .setPositiveButton(R.string.cancel_trips) { _: DialogInterface, _: Int ->
                        cancelTickets()
                    }
                    .setNegativeButton(R.string.close) { _: DialogInterface, _: Int ->
                        dismiss()
                    }

            return builder.create()
        }
    }
}
