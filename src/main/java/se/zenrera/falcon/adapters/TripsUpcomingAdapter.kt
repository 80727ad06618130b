/*
 * Shows a list of train bookings in a RecyclerView, one card per booking. setBooking replaces the
 * whole backing list and redraws every row. onBindViewHolder reads a booking by position to fill
 * in the outbound date and route, an optional return section and a cancellation notice. It gets
 * the route lines from getTripDetails and the dates from formatDate, and both only build display
 * strings from the booking's fields.
 */
package se.zenrera.falcon.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.inventory.Booking
import se.zenrera.falcon.network.tardisModels.inventory.Ticket

class TripsUpcomingAdapter internal constructor(internal var context: Context) : RecyclerView.Adapter<TripsUpcomingAdapter.ViewHolder>() {
    /**
     * The adapter owns this backing list, and getItemCount and onBindViewHolder both read it. It
     * should change only through setBooking, which tells the view to redraw.
     */
    internal var tripsList: MutableList<Booking> = ArrayList()

    fun setBooking(list: List<Booking>) {
        tripsList.clear()
        tripsList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.trips_upcoming_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val booking = tripsList[position]
        // Both dates come from the first transaction, so each booking needs at least one
        // transaction.
        holder.trip_date.text = formatDate(booking.transactions[0].outboundDate)
        holder.trip_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right, 0)

        holder.trip_details.text = getTripDetails(booking, OUTBOUND)

        // A positive inbound train id marks a return trip. Otherwise the return box is hidden,
        // which also clears it when a recycled holder showed one before.
        if(booking.inbound.trainId > 0){
            holder.inbound_box.visibility = View.VISIBLE
            holder.return_trip_date.text = formatDate(booking.transactions[0].inboundDate)
            holder.return_trip_details.text = getTripDetails(booking, INBOUND)
        } else {
            holder.inbound_box.visibility = View.GONE
        }
        // Only outbound tickets are checked, and a single cancelled ticket is enough to show the
        // notice.
        val cancelledTickets: List<Ticket> = booking.outbound.tickets.filter {
            it.cancelled > 0
        }

        if(cancelledTickets.isNotEmpty()){
            holder.cancelled_trip.visibility = View.VISIBLE
        } else {
            holder.cancelled_trip.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return tripsList.size
    }

    /**
     * Builds the line as departure time, origin, an arrow, arrival time and destination. Dropping
     * the last three characters turns a time such as "08:15:00" into "08:15". Any leg value other
     * than OUTBOUND reads the inbound leg.
     */
    private fun getTripDetails(bk: Booking, leg: Int): String {
        val stringBuilder = StringBuilder()

        if (leg == OUTBOUND){
            val departureTime = bk.outbound.departureTime
            val arrivalTime = bk.outbound.arrivalTime

            stringBuilder.append(departureTime.substring(0, departureTime.length - 3)).append(" ").append(bk.outbound.originName).append(" -> ").append(arrivalTime.substring(0, arrivalTime.length - 3)).append(" ").append(bk.outbound.destinationName)
        } else {
            val departureTime = bk.inbound.departureTime
            val arrivalTime = bk.inbound.arrivalTime

            stringBuilder.append(departureTime.substring(0, departureTime.length - 3)).append(" ").append(bk.inbound.originName).append(" -> ").append(arrivalTime.substring(0, arrivalTime.length - 3)).append(" ").append(bk.inbound.destinationName)
        }

        return stringBuilder.toString()

    }

    /**
     * Parses a yyyy-MM-dd string and reformats it as day, full month name and year. If parsing
     * throws a ParseException or a NullPointerException, the current date is shown instead.
     */
    private fun formatDate(date: String): String {
        val dateParse = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance(Locale.getDefault())
        try {
            calendar.time = dateParse.parse(date)
        } catch (e: ParseException) {
            calendar.time = Date()
            e.printStackTrace()
        } catch (e: NullPointerException) {
            calendar.time = Date()
        }
        val dateDisplayFormat = SimpleDateFormat("dd MMMM yyyy")
        return dateDisplayFormat.format(calendar.time)
    }

    class ViewHolder (v: View) : RecyclerView.ViewHolder(v){
        var trip_date:TextView = v.findViewById(R.id.trip_date)
        var trip_details:TextView = v.findViewById(R.id.trip_details)
        var return_trip_date:TextView = v.findViewById(R.id.return_trip_date)
        var return_trip_details:TextView = v.findViewById(R.id.return_trip_details)
        var inbound_box:LinearLayout = v.findViewById(R.id.return_trip_box)
        var cancelled_trip:TextView = v.findViewById(R.id.cancelled_trip)
    }

    /**
     * These are leg selectors for getTripDetails, and only OUTBOUND is compared there.
     */
    companion object {
        val INBOUND = 1
        val OUTBOUND = 2
    }
}
