/*
 * Lists past bookings in a RecyclerView, one row per Booking, showing an outbound leg and, when
 * the booking has an inbound train, a return leg. setBooking replaces the held list and rebinds
 * everything. onBindViewHolder takes dates from the booking's first transaction through
 * formatDate. It builds each leg's time-and-station line through getTripDetails, choosing the leg
 * with the INBOUND/OUTBOUND constants. Visibility of the return box and the cancelled label is set
 * on every bind, so recycled rows don't keep state from the previous booking.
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
import se.zenrera.falcon.network.tardisModels.inventory.Transaction
import se.zenrera.falcon.network.tardisModels.inventory.Trip

class TripsInventoryAdapter(internal var context: Context) : RecyclerView.Adapter<TripsInventoryAdapter.ViewHolder>() {

    internal var tripsList: MutableList<Booking> = ArrayList()

    fun setBooking(list: List<Booking>) {
        tripsList.clear()
        tripsList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * These are leg selectors for getTripDetails. Any value other than OUTBOUND picks the inbound
     * leg.
     */
    companion object {
        val INBOUND = 1
        val OUTBOUND = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.trips_previous_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val booking = tripsList[position]
        // Requires at least one transaction per booking, since only the first one supplies both
        // the outbound and the inbound date.
        holder.trip_date.text = formatDate(booking.transactions[0].outboundDate)
        holder.trip_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right, 0)
        holder.trip_details.text = getTripDetails(booking, OUTBOUND)

        // A trainId above zero marks a return leg. inbound must be non-null even for one-way
        // bookings, because the !! throws otherwise.
        if (booking.inbound!!.trainId > 0) {
            holder.inbound_box.visibility = View.VISIBLE
            holder.return_trip_date.text = formatDate(booking.transactions[0].inboundDate)
            holder.return_trip_details.text = getTripDetails(booking, INBOUND)
        } else {
            holder.inbound_box.visibility = View.GONE
        }

        // Only the value 1 shows the cancelled label; every other value hides it.
        if (booking.cancelled == 1)
            holder.cancelled_trip.visibility = View.VISIBLE
        else
            holder.cancelled_trip.visibility = View.GONE

    }

    override fun getItemCount(): Int {
        return tripsList.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var trip_date: TextView
        var trip_details: TextView
        var return_trip_date: TextView
        var return_trip_details: TextView
        var inbound_box: LinearLayout
        var cancelled_trip: TextView

        init {
            trip_date = v.findViewById(R.id.trip_date)
            trip_details = v.findViewById(R.id.trip_details)
            return_trip_date = v.findViewById(R.id.return_trip_date)
            return_trip_details = v.findViewById(R.id.return_trip_details)
            inbound_box = v.findViewById(R.id.return_trip_box)
            cancelled_trip = v.findViewById(R.id.cancelled_trip)
        }
    }

    /**
     * Drops the last three characters of each time and joins the parts, so departure "08:15:00"
     * and arrival "11:40:00" become "08:15 Origin -> 11:40 Destination". A time shorter than three
     * characters would make substring throw.
     */
    private fun getTripDetails(bk: Booking, leg: Int): String {
        val builder = StringBuilder()
        if (leg == OUTBOUND) {
            val departureTime = bk.outbound!!.departureTime
            val arrivalTime = bk.outbound!!.arrivalTime

            builder.append(departureTime.substring(0, departureTime.length - 3)).append(" ")
                    .append(bk.outbound!!.originName).append(" -> ")
                    .append(arrivalTime.substring(0, arrivalTime.length - 3)).append(" ")
                    .append(bk.outbound!!.destinationName)
        } else {
            val departureTime = bk.inbound!!.departureTime
            val arrivalTime = bk.inbound!!.arrivalTime

            builder.append(departureTime.substring(0, departureTime.length - 3)).append(" ")
                    .append(bk.inbound!!.originName).append(" -> ")
                    .append(arrivalTime.substring(0, arrivalTime.length - 3)).append(" ")
                    .append(bk.inbound!!.destinationName)
        }
        return builder.toString()
    }

    /**
     * Parses a yyyy-MM-dd string and reformats it as two-digit day, full month name and four-digit
     * year in the default locale. An unparseable string falls back to the current date, so the row
     * shows today instead of failing.
     */
    private fun formatDate(date: String): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val calendar = Calendar.getInstance(Locale.getDefault())
        try {
            calendar.time = dateFormat.parse(date)
        } catch (e: ParseException) {
            calendar.time = Date()
            e.printStackTrace()
        }
        return SimpleDateFormat("dd MMMM yyyy").format(calendar.time)
    }
}
