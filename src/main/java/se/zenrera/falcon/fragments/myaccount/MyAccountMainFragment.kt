/*
 * Shows an account's booked trips in two lists, upcoming and previous, switched by tabs. Each time
 * the view is created or refresh is chosen, the lists are hidden behind a progress bar. Every
 * booking reference still held in shared preferences is posted to the account service, and once
 * all of those calls have answered the inventory is fetched. The fetched bookings are split by
 * status and today's date. Each list then gets a BookedTripsAdapter that flattens bookings into
 * trips sorted by date and departure time. Tapping a trip opens its details, whose reload callback
 * feeds the updated booking back through the same split.
 */
package se.zenrera.falcon.fragments.myaccount

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import se.zenrera.falcon.R
import se.zenrera.falcon.adapters.TripsInventoryAdapter
import se.zenrera.falcon.adapters.TripsUpcomingAdapter
import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.ReferenceModel
import se.zenrera.falcon.network.tardisModels.inventory.Booking
import se.zenrera.falcon.network.tardisModels.inventory.Trip
import se.zenrera.falcon.tripsearch.PreviousTrips
import se.zenrera.falcon.utils.LoggerUtil
import se.zenrera.falcon.utils.SharedPrefUtil

/**
 * Keeps the fetched bookings and the lists derived from them on the fragment instance, so they
 * survive view recreation while the recyclers and progress bar are bound again in onCreateView.
 */
class MyAccountMainFragment : Fragment() {

    /**
     * Bound in onCreateView; showTrips, hideTrips and setBookingData all touch these, so none of
     * them may run before the view is created.
     */
    lateinit var upcomingTripsRecycler: android.support.v7.widget.RecyclerView
    lateinit var previousTripsRecycler: android.support.v7.widget.RecyclerView

    /**
     * Its visibility doubles as the loading flag: while it is visible the tab listener ignores tab
     * changes.
     */
    var tripsLoadingProgressBar: android.widget.ProgressBar? = null
    var tabLayout: android.support.design.widget.TabLayout? = null
    var tripsPreviousAdapter: TripsInventoryAdapter? = null
    var tripsUpcomingAdapter: TripsUpcomingAdapter? = null
    /**
     * Held apart from referenceSubscriptions so the single inventory call can be disposed on its
     * own; each new load overwrites it.
     */
    var inventorySubscription: Disposable? = null
    /**
     * Collects one subscription per stored reference. It is cleared, not disposed, in onDetach, so
     * the same container can take new calls if the fragment is attached again.
     */
    private val referenceSubscriptions = CompositeDisposable()
    /**
     * Full inventory from the last successful fetch; BookedTripsAdapter looks up a trip's booking
     * here, and a reloaded booking replaces its entry here.
     */
    var bookings: MutableList<Booking> = ArrayList()
    var upcomingBookings: List<Booking> = emptyList()
    var previousBookings: List<Booking> = emptyList()
    /**
     * Booking references saved in shared preferences that still have to be added to the inventory.
     */
    var bookingReferenceSet: MutableSet<String> = mutableSetOf()

    companion object {
        /** Return a new instance of this fragment */
        fun newInstance(): MyAccountMainFragment {
            // The arguments are an empty Bundle; the fragment reads nothing from them.
            val fragment = MyAccountMainFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapters are created once per fragment instance, so they outlive view recreation.
        // onCreateView attaches them again; the stored references are read again on each load.
        tripsPreviousAdapter = TripsInventoryAdapter(context!!)
        tripsUpcomingAdapter = TripsUpcomingAdapter(context!!)
        tripsUpcomingAdapter?.setBooking(upcomingBookings)
        tripsPreviousAdapter?.setBooking(previousBookings)
        bookingReferenceSet = SharedPrefUtil.getSetFromPrefs(context!!)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_my_trips, container, false)

        // Requires the host to be an AppCompatActivity with a support action bar; otherwise the
        // cast or the !! throws.
        val actionBar = (activity as AppCompatActivity).supportActionBar!!
        actionBar.title = getString(R.string.account_title)
        actionBar.setDisplayHomeAsUpEnabled(false)

        setHasOptionsMenu(true)

        val tripsSelectTabs = rootView.findViewById<android.support.design.widget.TabLayout>(R.id.trips_tab_layout)
        // Position 0 maps to the upcoming list and every other position to the previous list;
        // unselecting hides one list and selecting shows the other.
        tripsSelectTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Only switch lists if not loading
                if (tripsLoadingProgressBar != null && tripsLoadingProgressBar!!.visibility == View.VISIBLE) {
                    return
                }
                // Hide selected list
                if (tab != null && tab.position == 0) {
                    upcomingTripsRecycler.visibility = View.GONE
                } else {
                    previousTripsRecycler.visibility = View.GONE
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only switch lists if not loading
                if (tripsLoadingProgressBar != null && tripsLoadingProgressBar!!.visibility == View.VISIBLE) {
                    return
                }
                // Show selected list
                if (tab != null && tab.position == 0) {
                    upcomingTripsRecycler.visibility = View.VISIBLE
                } else {
                    previousTripsRecycler.visibility = View.VISIBLE
                }
            }
        })

        upcomingTripsRecycler = rootView.findViewById(R.id.upcoming_trips_recycler_view)
        previousTripsRecycler = rootView.findViewById(R.id.previous_trips_recycler_view)

        tripsLoadingProgressBar = rootView.findViewById(R.id.my_trips_progress_bar)
        tabLayout = rootView.findViewById(R.id.trips_tab_layout)

        // These adapters are attached first; setBookingData later swaps in BookedTripsAdapter
        // instances built from the split bookings.
        previousTripsRecycler.adapter = tripsPreviousAdapter
        upcomingTripsRecycler.adapter = tripsUpcomingAdapter

        // One divider decoration instance is shared by both lists.
        val decoration = android.support.v7.widget.DividerItemDecoration(context,
                android.support.v7.widget.DividerItemDecoration.VERTICAL)
        upcomingTripsRecycler.addItemDecoration(decoration)
        previousTripsRecycler.addItemDecoration(decoration)

        // Starts a full load each time the view is created, which keeps the lists hidden until it
        // finishes.
        addMissingReferences()

        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Drops items added by the activity or other fragments, so only this fragment's toolbar
        // items show.
        menu?.clear()
        inflater!!.inflate(R.menu.toolbar_menu_my_account, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handled items still return the superclass result rather than true.
        when (item!!.itemId) {
            R.id.action_my_account -> {
                // switchFragments adds the profile on top of this fragment, while retrieve booking
                // below replaces it; both go on the back stack.
                switchFragments(MyProfileFragment.newInstance())
            }
            R.id.action_refresh -> {
                refreshAdapters()
            }
            R.id.action_retrieve_booking -> {
                activity!!.supportFragmentManager.beginTransaction().replace(R.id.frame, RetrieveBookingFragment.newInstance()).addToBackStack("").commit()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDetach() {
        super.onDetach()
        // Make sure the inventory and reference subscriptions are disposed
        if (inventorySubscription != null && !inventorySubscription!!.isDisposed) {
            inventorySubscription?.dispose()
        }
        referenceSubscriptions.clear()
    }

    /** Asynchronous call to get inventory from TARDIS */
    fun getInventory() {

        // Observed on the main thread because the callbacks touch views and adapters. Every
        // outcome (success, HTTP error or thrown error) ends in showTrips, which hides the
        // progress bar.
        inventorySubscription = AccountRestProvider.getInstance(context)
                .getInventory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (response.isSuccessful) {
                                // A successful response must carry a body, data and bookings, as
                                // the !! throws if any is null; the list replaces the whole
                                // inventory before it is split.
                                bookings = response.body()?.data?.bookings!!
                                setBookingData()
                                showTrips()
                            } else {
                                // The error body text is turned into a message and shown as a
                                // toast; bookings and lists stay as they were.
                                val error = RestErrorHelper.getApiError(response.errorBody()?.string())
                                makeToast(error)
                                showTrips()
                            }
                            showTrips()
                        },
                        { e ->
                            makeToast(RestErrorHelper.getErrorMessage(e, context))
                            showTrips()
                        }
                )
    }

    /** Check for stored references in sharedPreferences and add them to inventory
     * If all references is added, getInventory() is called.
     */
    private fun addMissingReferences() {

        // Lists are hidden at once and return only when getInventory answers, so a load with
        // stored references waits for all reference calls first.
        hideTrips()

        // Read again each time, as references already added are gone from sharedPrefs
        bookingReferenceSet = SharedPrefUtil.getSetFromPrefs(context!!)
        if (bookingReferenceSet.size > 0) {
            // Add each reference number to the users trips and remove
            // it from sharedPrefs when its done.
            var unanswered = bookingReferenceSet.size
            // A countdown starts at the set size and each answer, success or error, lowers it by
            // one; all callbacks run on the main thread, so the captured counter is never
            // decremented concurrently. Example with three references: 3 → 2 → 1 → 0, and only the
            // third answer calls getInventory.
            bookingReferenceSet.forEach { ref ->

                referenceSubscriptions.add(AccountRestProvider.getInstance(context)
                        .addTripToInventory(ReferenceModel(ref))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->

                                    if (response.isSuccessful) {
                                        // Only a successful add removes the reference; a failed
                                        // one stays in shared preferences and is posted again on
                                        // the next load.
                                        SharedPrefUtil.removeReferenceFromPrefs(context!!, ref)
                                    }

                                    // Get inventory when all references has been added to inventory
                                    if (--unanswered == 0) {
                                        // If referenceSubscriptions is cleared before the last
                                        // answer arrives, the count never reaches zero and no
                                        // inventory is fetched.
                                        getInventory()
                                    }
                                },
                                { e ->
                                    LoggerUtil.log("BOOKINGS_ERROR", RestErrorHelper.getErrorMessage(e, context))

                                    // Get inventory when all references has been added to inventory
                                    if (--unanswered == 0) {
                                        getInventory()
                                    }
                                }
                        ))
            }

        } else {
            // Don't need to add any references, go to get inventory
            getInventory()
        }
    }

    /**
     * Clears both stored adapters and the PreviousTrips inventory, then runs the same load as view
     * creation.
     */
    fun refreshAdapters() {
        tripsPreviousAdapter?.setBooking(emptyList())
        tripsPreviousAdapter?.notifyDataSetChanged()

        tripsUpcomingAdapter?.setBooking(emptyList())
        tripsUpcomingAdapter?.notifyDataSetChanged()

        PreviousTrips.setInventory(emptyList())
        addMissingReferences()
    }

    /** Set all required data, and modify so adapters uses it*/
    fun setBookingData() {
        // Calculate and filter the values of next and previous bookings
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Comparisons below are plain string comparisons; with yyyy-MM-dd on both sides, string
        // order matches date order.
        val todayDate = dateFormat.format(Date())


        // Status 1 bookings are always upcoming and status 2 always previous; any status other
        // than 1, 2 or 3 lands in neither list.
        upcomingBookings = bookings.filter {
            when {
                it.status == 1 -> true
                // A status 3 booking can land in both lists: outbound before today and inbound
                // after today passes both filters.
                it.status == 3 ->
                // counts canceled bookings with an outbound date from today or a later return date as upcoming trips
                    if (it.outbound.date < todayDate) {
                        // Example: a status 3 booking with outbound yesterday and no return fails
                        // here and lands only in previous. With outbound today and no return it
                        // lands only in upcoming, because the previous filter then needs a return
                        // before today.
                        val inboundDate = it.inbound.date
                        inboundDate != null && inboundDate > todayDate
                    } else true
                else -> false
            }
        }

        previousBookings = bookings.filter {
            when {
                it.status == 2 -> true
                it.status == 3 ->
                    // counts canceled bookings with an earlier outbound or return date than today as previous trips
                    if (it.outbound.date < todayDate) {
                        true
                    } else {
                        val inboundDate = it.inbound.date
                        inboundDate != null && inboundDate < todayDate
                    }
                else -> false
            }
        }

        // New BookedTripsAdapter instances replace whatever the recyclers showed, so every
        // inventory fetch or reloaded booking rebuilds both lists; the previous list runs newest
        // first.
        upcomingTripsRecycler.adapter = BookedTripsAdapter(upcomingBookings)
        previousTripsRecycler.adapter = BookedTripsAdapter(previousBookings, descending = true)

        LoggerUtil.log("MyAccountMainFragment", "Next bookings: ${upcomingBookings.size} Previous bookings: ${previousBookings.size}")

        // The stored adapters are given the same lists; refreshAdapters is what clears them.
        tripsPreviousAdapter?.setBooking(previousBookings)
        tripsUpcomingAdapter?.setBooking(upcomingBookings)

    }

    /**
     * Adds rather than replaces, so this fragment and its view stay under the new one, and Back
     * pops the added fragment.
     */
    fun switchFragments(fragment: Fragment) {
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.add(R.id.frame, fragment)
        transaction.addToBackStack("")
        transaction.commit()
    }

    fun showTrips() {

        tripsLoadingProgressBar?.visibility = View.GONE

        // A null tabLayout compares unequal to 0, so the previous list is shown in that case.
        if (tabLayout?.selectedTabPosition == 0) {
            upcomingTripsRecycler.visibility = View.VISIBLE
            previousTripsRecycler.visibility = View.GONE
        } else {
            upcomingTripsRecycler.visibility = View.GONE
            previousTripsRecycler.visibility = View.VISIBLE
        }

    }

    /**
     * Called at the start of every load; the recyclers are lateinit, so the view must already be
     * bound.
     */
    fun hideTrips() {

        upcomingTripsRecycler.visibility = View.GONE
        previousTripsRecycler.visibility = View.GONE

        tripsLoadingProgressBar?.visibility = View.VISIBLE
    }


    fun getDataFromNetworkOrDB(): List<Booking> {
        return emptyList()
    }

    fun makeToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * An inner class, so outside init the name bookings reaches the fragment's full inventory, not
     * the constructor list, which is only read in init.
     */
    inner class BookedTripsAdapter(bookings: List<Booking>, descending: Boolean = false) : RecyclerView.Adapter<BookedTripsAdapter.TripViewHolder>() {

        private var trips: List<Trip> = emptyList()

        init {
            /** Move the trips from all bookings into a local trips list. The inbound
              * trip is added when it has a date. */
            val tripList = mutableListOf<Trip>()

            bookings.forEach {
                tripList.add(it.outbound)
                if (it.inbound.date != null) {
                    tripList.add(it.inbound)
                }
            }

            /** Sort the trips by date and time */
            if (descending) {
                if (tripList.count() > 1) {
                    // The key joins date and departure time into one string, so trips on the same
                    // date order by departure time as text. Example: departures 09:15 and 18:40 on
                    // one date sort 09:15 first ascending and 18:40 first descending.
                    tripList.sortByDescending { it.date + it.departureTime }
                }
            } else {
                if (tripList.count() > 1) {
                    tripList.sortBy { it.date + it.departureTime }
                }
            }
            trips = tripList
        }

        override fun getItemCount(): Int {
            return trips.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookedTripsAdapter.TripViewHolder {

            val cellView = android.view.LayoutInflater.from(parent.context).inflate(R.layout.trip_cell, parent, false)
            return TripViewHolder(cellView)
        }

        override fun onBindViewHolder(holder: BookedTripsAdapter.TripViewHolder, position: Int) {

            val thisTrip = trips[position]
            // relatedBooking drives both canceled marks and is the booking handed to the details
            // screen.
            val relatedBooking = getBookingFor(thisTrip)

            // Set the cell data
            val tripDate = getTripDate(thisTrip)
            // The date view is only written when getTripDate yields a date.
            if (tripDate != null) {
                val displayingDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
                holder.date.text = displayingDateFormat.format(tripDate)
            }
            // Status 3 on the booking shows the cell-wide canceled label.
            holder.canceled.visibility = if (relatedBooking.status == 3) View.VISIBLE else View.GONE

            val description = "${thisTrip.departureTime} ${thisTrip.originName} → ${thisTrip.arrivalTime} ${thisTrip.destinationName}"
            holder.details.text = description

            // Remove previous tickets and add new
            holder.ticketsLayout.removeAllViews()
            // Builds one horizontal row per ticket holding the passenger's first and last name.
            thisTrip.tickets.forEach {
                val ticketLayout = LinearLayout(context)
                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                ticketLayout.layoutParams = params
                ticketLayout.orientation = LinearLayout.HORIZONTAL

                val passengerName = TextView(context)
                passengerName.text = "${it.passenger.firstname} ${it.passenger.lastname}"
                ticketLayout.addView(passengerName)

                // A ticket with status 3 inside a status 1 booking gets its own red canceled mark;
                // in a status 3 booking the cell label already covers every ticket.
                if (relatedBooking.status == 1 && it.status == 3) {
                    val canceledText = TextView(context)
                    canceledText.text = resources.getString(R.string.canceled)

                    TextViewCompat.setTextAppearance(canceledText, R.style.CellTextBold)
                    canceledText.setTextColor(ContextCompat.getColor(context!!, R.color.mtr_red))

                    val markParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                    // LayoutParams margins are in pixels, so this is 16 px whatever the screen
                    // density.
                    markParams.marginStart = 16
                    canceledText.layoutParams = markParams
                    ticketLayout.addView(canceledText)
                }
                holder.ticketsLayout.addView(ticketLayout)
            }

            holder.view.setOnClickListener { view ->
                val detailsFragment = TripDetailsFragment.newInstance(relatedBooking, false)
                // The reloaded booking is written over the inventory entry with the same reference
                // number, and setBookingData rebuilds both lists. The reference must still be
                // present: indexOfFirst gives -1 otherwise and set then throws.
                detailsFragment.onBookingReloaded = { booking ->
                    // Update the booking with new data
                    val index = bookings.indexOfFirst { it.referencenumber == booking.referencenumber }
                    bookings.set(index, booking)
                    setBookingData()
                }
                switchFragments(detailsFragment)
            }
        }

        private fun getBookingFor(trip: Trip): Booking {
            // Only the first ticket's reference is read, in the fragment's full inventory; a trip
            // with no tickets, or with a reference missing from bookings, throws.
            val ref = trip.tickets[0].bookingReference
            return bookings.first { it.referencenumber == ref }
        }

        inner class TripViewHolder(val view: View): RecyclerView.ViewHolder(view) {
            /**
             * Views are looked up once per holder and reused on each bind.
             */
            val date: TextView = view.findViewById(R.id.trip_date)
            val details: TextView = view.findViewById(R.id.trip_details)
            val canceled: TextView = view.findViewById(R.id.trip_canceled)
            val ticketsLayout: LinearLayout = view.findViewById(R.id.tickets_layout)
        }
    }
}
