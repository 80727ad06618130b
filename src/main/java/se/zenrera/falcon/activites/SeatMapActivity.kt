/*
 * Lets the user pick seats for one direction of a train trip, shown as a horizontally scrolling
 * row of wagons. The intent extra chooses outbound or inbound, and the shared CurrentTripData
 * supplies the trip, passengers and token. onCreate sets up the list and then requests the seats
 * with the main transaction's token. When they arrive, the adapter rebinds and scrolls to the
 * wagon holding the seat with the highest seatId. Seat clicks go through seatClicked into
 * selectedSeats, and the continue button saves that map back into CurrentTripData before opening
 * the next screen. twoTrains decides how list positions map to wagon letters, so it must be set
 * before the list is built.
 */
package se.zenrera.falcon.activites

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers

import retrofit2.Response

import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.analytics.FalconAnalytics
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.SeatModel
import se.zenrera.falcon.network.tardisModels.SeatsData
import se.zenrera.falcon.network.tardisModels.SeatsRequest
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getNextSeatFor
import se.zenrera.falcon.tripsearch.isNextSeatFree

class SeatMapActivity : AppCompatActivity() {

    companion object {
        val IS_OUTBOUND_ID: String = "direction_id"
    }

    var seatsData: SeatsData? = null
    var selectedSeats: MutableMap<Int, SeatModel>? = null
    /**
     * Setting this clears the previous button's selected state before marking the new one, so at
     * most one wagon icon is highlighted at a time; null just clears the old one.
     */
    var selectedWagonIcon: Button? = null
        set(value) {
            field?.isSelected = false
            value?.isSelected = true
            field = value
        }

    var isOutbound = true
    var isNextSeatFree = false
    var twoTrains = false

    /**
     * Returns the outbound or inbound half of the fetched seat data, or null until getSeats has
     * filled seatsData.
     */
    fun getAvailableSeats(): List<SeatModel>? {
        return if (isOutbound) {
            seatsData?.outbound
        } else {
            seatsData?.inbound
        }
    }

    /**
     * Counts the passengers in CurrentTripData.outboundPassengers whose passengerTypeId is null or
     * anything other than 7. For example, three passengers with one of type 7 gives 2 seats; no
     * passenger list gives 0.
     */
    fun getMaxNumberOfSeats(): Int {
        var maxNumberOfSeats = 0

        if (CurrentTripData.outboundPassengers != null) {
            for (item in CurrentTripData.outboundPassengers!!.iterator()) {
                if (item.passengerTypeId == null || item.passengerTypeId != 7) {
                    maxNumberOfSeats += 1
                }
            }
        }

        return maxNumberOfSeats
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seat_map)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        isOutbound = intent.getBooleanExtra(IS_OUTBOUND_ID, true)

        val trip: TripModel? = if (isOutbound) {
            CurrentTripData.seatsTransaction?.transaction?.outbound
        } else {
            CurrentTripData.seatsTransaction?.transaction?.inbound
        }

        if (trip != null) {
            // When the destination id is lower than the origin id, both direction arrows are
            // turned around to point the other way.
            if (trip.destinationId < trip.originId!!) {
                findViewById<ImageView>(R.id.direction_image_left).rotation = 180.0f
                findViewById<ImageView>(R.id.direction_image_right).rotation = 180.0f
            }
        }

        isNextSeatFree = trip?.addons?.isNextSeatFree() ?: false
        val selectedTrip = if (isOutbound) {
            CurrentTripData.selectedOutboundTrip
        } else {
            CurrentTripData.selectedInboundTrip
        }

        // Only a multCnt of exactly 2 counts as two trains; it switches the list to ten wagons
        // named J down to A instead of five named E down to A.
        twoTrains = selectedTrip?.multCnt != null && selectedTrip?.multCnt == 2

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.train_recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = TrainAdapter(getAvailableSeats(), twoTrains)
        // Every scroll re-evaluates which wagon is mostly on screen, keeping the wagon icon row in
        // step with the list.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                selectIconForVisibleWagon()
            }
        })

        // selectedSeats is still null here, so the button shows 0 selected and stays disabled,
        // because null never equals the seat count.
        adjustContinueButton()
        adjustWagonIcons()

        findViewById<Button>(R.id.select_seats_button).setOnClickListener {
            // Log event
            FalconAnalytics.logSeatSelectedEvent(this, isOutbound)

            // Outbound seats on a return trip: continue to the inbound trip search
            if (isOutbound && CurrentTripData.isReturnTrip()) {
                Log.i("Seats selected", "Outbound seats selected.")
                CurrentTripData.selectedOutboundSeats = this.selectedSeats
                val returnIntent = Intent(this, TripSearchResultActivity::class.java)
                // false opens the inbound search.
                returnIntent.putExtra(TripSearchResultActivity.IS_OUTBOUND_ID, false)
                startActivity(returnIntent)
            }

            // Otherwise continue to the booking steps
            else {
                if (isOutbound) {
                    Log.i("Seats selected", "Outbound seats selected.")
                    CurrentTripData.selectedOutboundSeats = this.selectedSeats
                } else {
                    Log.i("Seats selected", "Inbound seats selected.")
                    CurrentTripData.selectedInboundSeats = this.selectedSeats
                }

                val bookingIntent = Intent(this, PassengersActivity::class.java)
                startActivity(bookingIntent)
            }
        }

        // The request is asynchronous and its result is delivered on the main thread after
        // onCreate returns, so selectedSeats is already an empty map when the response handler
        // rebinds the adapter.
        val token = CurrentTripData.mainTransaction?.token
        if (token != null) {
            getSeats(token)
        }
        selectedSeats = mutableMapOf()
    }

    override fun onResume() {
        super.onResume()

        // Without both stations the trip state is gone, so the user is sent back to MainActivity,
        // which the CLEAR_TOP flag brings forward while clearing this activity off the stack.
        if (CurrentTripData.fromStation == null || CurrentTripData.toStation == null) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(intent)
        }
    }

    private fun adjustWagonIcons() {
        // Icons F to J only exist for the second train, so they are hidden for a single train.
        findViewById<Button>(R.id.wagon_icon_J).visibility = if (twoTrains) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.wagon_icon_I).visibility = if (twoTrains) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.wagon_icon_H).visibility = if (twoTrains) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.wagon_icon_G).visibility = if (twoTrains) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.wagon_icon_F).visibility = if (twoTrains) View.VISIBLE else View.GONE
    }

    private fun adjustContinueButton() {
        val button = findViewById<Button>(R.id.select_seats_button)
        // The maximum seat count picks the plural form and fills the second argument, and the
        // current selection size fills the first.
        button.text = resources.getQuantityString(
            R.plurals.number_of_selected_seats,
            getMaxNumberOfSeats(),
            selectedSeats?.size ?: 0,
            getMaxNumberOfSeats()
        )
        // Continuing is allowed only when the selection exactly matches the seat count, so both
        // too few and too many seats keep the button disabled.
        findViewById<Button>(R.id.select_seats_button).isEnabled =
            selectedSeats?.size == getMaxNumberOfSeats()
    }

    /**
     * Maps a wagon letter to its list position, counted down from the first letter: with two
     * trains J is 0, E is 5 and A is 9; with one train E is 0 and A is 4.
     */
    private fun wagonIndexFor(wagonName: Char): Int {
        return if (twoTrains) {
            Math.abs(wagonName - 'J')
        } else {
            Math.abs(wagonName - 'E')
        }
    }

    /**
     * Inverse of wagonIndexFor, for example with two trains position 3 gives 'J' - 3 = "G".
     */
    private fun wagonNameFor(wagonIndex: Int): String {
        return if (twoTrains) {
            ('J' - wagonIndex).toString()
        } else {
            ('E' - wagonIndex).toString()
        }
    }

    /**
     * Picks the wagon of the seat with the highest seatId, using the first character of its wagon
     * name. An empty list or a seat without a wagon falls back to 'E', which is position 0 for one
     * train and 5 for two.
     */
    private fun findFirstAvailableWagonIndex(seatList: List<SeatModel>): Int {
        val highestSeatIdWagon = seatList.maxByOrNull { it.seatId }?.wagon?.get(0) ?: 'E'
        return wagonIndexFor(highestSeatIdWagon)
    }

    internal fun findFirstAvailableSeatInWagon(
        wagonIndex: Int,
        seatList: List<SeatModel>
    ): SeatModel? {
        // Returns the seat with the highest seatId among those in the wagon at this position, or
        // null when that wagon has none.
        val wagonName = wagonNameFor(wagonIndex)
        val wagonSeatList = seatList.filter { it.wagon == wagonName }
        return wagonSeatList.maxByOrNull { it.seatId }
    }

    private fun scrollToWagon(wagonPosition: Int, toAvailableSeat: Boolean, seatList: List<SeatModel>) {

        val smoothScroller = object : LinearSmoothScroller(this@SeatMapActivity) {

            // After the usual start-aligned distance, the scroll is moved on by the chosen seat's
            // x offset inside the wagon view, less 8 px. A seat at x = 200 therefore adds 192 px
            // and ends up 8 px from the left edge. If no seat view is found, x counts as 0 and the
            // wagon start is shifted 8 px the other way.
            override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
                if (toAvailableSeat) {
                    val firstAvailableSeat =
                        findFirstAvailableSeatInWagon(wagonPosition, seatList)
                    val firstSeatView =
                        view.findViewWithTag<View>(firstAvailableSeat?.seatOriginalId.toString())
                    val seatViewPositionInWagon = firstSeatView?.x?.toInt() ?: 0
                    val paddingToAddInPixels = 8
                    return (super.calculateDxToMakeVisible(
                        view,
                        snapPreference
                    ) - (seatViewPositionInWagon - paddingToAddInPixels))
                } else {
                    return super.calculateDxToMakeVisible(view, snapPreference)
                }
            }

            override fun getHorizontalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        // The target is the adapter position, and the scroller above snaps that wagon to the start
        // of the list.
        smoothScroller.targetPosition = wagonPosition
        findViewById<RecyclerView>(R.id.train_recycler_view).layoutManager?.startSmoothScroll(
            smoothScroller
        )
    }

    private fun scrollToFirstAvailableSeat(seatList: List<SeatModel>) {
        scrollToWagon(findFirstAvailableWagonIndex(seatList), true, seatList)
    }

    private fun selectIconForVisibleWagon() {

        val layoutManager = findViewById<RecyclerView>(R.id.train_recycler_view)
                .layoutManager as LinearLayoutManager

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()

        // A first wagon whose right edge lies past half the list width is taken as the one being
        // viewed; otherwise the last visible wagon is used. For example, with a width of 1000 a
        // right edge at 600 chooses the first wagon.
        val firstView = layoutManager.findViewByPosition(firstVisible)!!
        val firstViewWidth = firstView.right

        val viewingPosition = if (firstViewWidth > findViewById<RecyclerView>(R.id.train_recycler_view).width / 2) {
            firstVisible
        } else {
            lastVisible
        }

        selectWagonIcon(viewingPosition)
    }

    private fun selectWagonIcon(wagonPosition : Int) {
        val wagonName = wagonNameFor(wagonPosition)

        // The icon is looked up by the resource name "wagon_icon_" plus the wagon letter. A result
        // of 0 means no such view, and the current highlight is then left as it is.
        val resId = resources.getIdentifier("wagon_icon_$wagonName", "id", packageName)
        if (resId != 0) {
            selectedWagonIcon = findViewById<Button>(resId)
        }
    }

    private fun deselectWagonIcon(wagonPosition : Int) {
        val resId = resources.getIdentifier("wagon_icon_$wagonPosition", "id", packageName)
        if (resId != 0) {
            selectedWagonIcon = null
        }
    }


    private fun getSeats(token: String) {
        val seatRequest = SeatsRequest()
        seatRequest.token = token

        TardisRestProvider.getInstance().postSeats(seatRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: Response<BaseModel<SeatsData>> ->
                seatsData = response.body()?.data
                CurrentTripData.seatsData = seatsData
                findViewById<RecyclerView>(R.id.train_recycler_view).adapter?.let {
                    if (it is TrainAdapter) {
                        // The adapter holds its own reference to the seat list, so it has to be
                        // replaced before the rebind for the new seats to appear.
                        it.availableSeats = getAvailableSeats()
                    }
                }
                findViewById<RecyclerView>(R.id.train_recycler_view).adapter?.notifyDataSetChanged()
                scrollToFirstAvailableSeat(getAvailableSeats()!!)
            }) {
                Log.e("Error", "Error posting transaction")
            }
    }

    fun wagonClicked(view: View) {
        // Wagon icons carry their list position as a string tag; a view without a string tag
        // counts as position 0.
        val position = (view.tag as? String)?.toInt() ?: 0

        // Only 5 wagon so % 5. Before the seats arrive, or when they failed, the list is empty.
        scrollToWagon(if (twoTrains) position else position % 5, true, getAvailableSeats() ?: listOf())
    }

    private fun selectSeat(seat: SeatModel, parent: ViewGroup) {
        // Seat buttons are found by a tag holding the seat's seatOriginalId, searched within the
        // given wagon view.
        parent.findViewWithTag<View>(seat.seatOriginalId.toString())?.isSelected = true
    }

    private fun deselectSeat(seat: SeatModel, parent: ViewGroup) {
        parent.findViewWithTag<View>(seat.seatOriginalId.toString())?.isSelected = false
    }

    fun seatClicked(view: View) {
        // The button text is the seat id written by onBindViewHolder; a button without a number
        // yields null.
        val seatNumber: Int? = (view as Button).text.toString().toIntOrNull()
        Log.i("Seat clicked", "Seat number $seatNumber clicked. ")

        // Check if clicked seat is available
        if (view.isActivated) {
            val seat = getAvailableSeats()!!.find { it.id == seatNumber }!!

            if (view.isSelected) {
                view.isSelected = false
                seatNumber?.let { selectedSeats?.remove(it) }

                // With the next-seat addon, deselecting a seat also drops its neighbour from the
                // map and clears its highlight in the same wagon view.
                val nextSeat = getNextSeatFor(getAvailableSeats()!!, seat)
                if (isNextSeatFree && nextSeat != null) {
                    selectedSeats?.remove(nextSeat.seatId)
                    deselectSeat(nextSeat, view.parent as ViewGroup)
                }
            } else {

                // With the addon a seat can only be chosen together with the neighbour found by
                // getNextSeatFor. Only the clicked seat goes into the map; the neighbour is only
                // highlighted.
                if (!isNextSeatFree) {
                    view.isSelected = true
                    selectedSeats?.put(seat.id, seat)
                } else {
                    val nextSeat = getNextSeatFor(getAvailableSeats()!!, seat)
                    if (nextSeat != null) {
                        view.isSelected = true
                        selectedSeats?.put(seat.id, seat)
                        selectSeat(nextSeat, view.parent as ViewGroup)
                    } else {
                        // Seat is not selectable
                        Toast.makeText(this, "Next seat is not free", Toast.LENGTH_SHORT).show()
                    }
                }

                // if too many selected, remove the first one
                if (selectedSeats!!.size > getMaxNumberOfSeats()) {
                    val removeSeat = selectedSeats!!.keys.first()
                    selectedSeats?.let { it.remove(removeSeat) }
                    findViewById<RecyclerView>(R.id.train_recycler_view).adapter?.notifyDataSetChanged()
                }
            }
            adjustContinueButton()
        }
    }

    /**
     * Shows one wagon per position, with its own twoTrains flag that defaults to true; the
     * activity passes its own value in.
     */
    inner class TrainAdapter(
        var availableSeats: List<SeatModel>?,
        var twoTrains: Boolean = true
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // Ten wagons for two trains, five otherwise, matching the letters from wagonNameFor.
            return if (twoTrains) 10 else 5
        }

        /**
         * The view type is the layout id itself, which lets onCreateViewHolder inflate it
         * directly. Positions 5 to 9 reuse the same five layouts as 0 to 4.
         */
        override fun getItemViewType(position: Int): Int {

            // Only 5 wagon images availble so % 5
            return when (position % 5) {
                0 -> R.layout.train_wagon_e
                1 -> R.layout.train_wagon_d
                2 -> R.layout.train_wagon_c
                3 -> R.layout.train_wagon_b
                4 -> R.layout.train_wagon_a
                else -> R.layout.train_wagon_a
            }
        }

        inner class TrainWagon(val view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder = TrainWagon(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )
            return viewHolder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A reused wagon view first drops the availability, selection and numbers of the
            // wagon it showed before.
            val wagon = holder.itemView as ViewGroup
            (0 until wagon.childCount).map { wagon.getChildAt(it) }.filterIsInstance<Button>().forEach {
                it.isActivated = false
                it.isSelected = false
                it.text = ""
            }
            // Seats are matched to this wagon by the letter wagonNameFor gives for the position. A
            // seat whose tagged button is missing from the layout is skipped.
            availableSeats?.filter { it.wagon == wagonNameFor(position) }?.forEach { seatModel ->
                val button =
                    holder.itemView.findViewWithTag<Button>(seatModel.seatOriginalId.toString())
                button?.isActivated = true
                // A seat shows as selected when its id is a key in selectedSeats.
                button?.let { it.isSelected = selectedSeats!!.containsKey(seatModel.id) }
                button?.text = seatModel.id.toString()

                // With the addon, an unselected seat is also highlighted when the seat
                // getNextSeatFor returns for it, looked up among this wagon's seats only, has its
                // id in selectedSeats.
                if (isNextSeatFree && button != null && !button.isSelected) {
                    // Check if this seat is chosen by another selected seat and select if so
                    val seats = availableSeats?.filter { it.wagon == wagonNameFor(position) }
                    val nextSeat = getNextSeatFor(seats!!, seatModel)
                    button.isSelected = nextSeat != null && selectedSeats!!.containsKey(nextSeat.id)
                }
            }
        }
    }
}
