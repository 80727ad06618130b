/*
 * Shows the trip search results for one leg of the journey held in CurrentTripData, either
 * outbound or return, and lets the user pick a product for a trip. onCreate reads the leg from the
 * intent and calls startTripSearch, which may first check a first-use discount. Then
 * getTransaction posts the main transaction, and getProducts posts a copy dated to the searched
 * day and fills SearchTripResultAdapter. The adapter's footer loads later days by calling
 * getProducts again with the same adapter, and tapping a trip row expands it to three product
 * buttons that open ProductDialog. A failed transaction or product request shows an ErrorDialog
 * whose retry runs the whole search again.
 */
package se.zenrera.falcon.activites

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Html
import android.text.method.LinkMovementMethod
import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_trip_search_result.*
import retrofit2.Response
import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.FirstUseDiscountModel
import se.zenrera.falcon.network.tardisModels.ProductAddonModel
import se.zenrera.falcon.network.tardisModels.ProductModel
import se.zenrera.falcon.network.tardisModels.StationModel
import se.zenrera.falcon.network.tardisModels.TransactionData
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.network.tardisModels.TripTransactionModel
import se.zenrera.falcon.network.tardisModels.VoucherModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getStringFromCalendar
import se.zenrera.falcon.ui.recyclerview.SlideInItemAnimator
import se.zenrera.falcon.utils.AnimUtils
import se.zenrera.falcon.utils.LoyaltyUtils

class TripSearchResultActivity : AppCompatActivity() {

    /**
     * Filled with the data of the posted transaction's response, the same value getTransaction
     * stores in CurrentTripData.initialTransactionResponse.
     */
    private var transactionData: TransactionData? = null
    /**
     * Shared with the adapter so that a trip tap can switch on move animations just before a row
     * expands or collapses.
     */
    internal var tripAnimator: CommentAnimator? = null
    /**
     * Chosen in onCreate and then read by the toolbar subtitle, getTransaction, getProducts'
     * default date and the trip filter. It decides which leg's date, trips and transaction part
     * are used.
     */
    var isOutbound = true

    // Consumes all touches on the list while an expand/collapse transition runs
    internal var touchEater: View.OnTouchListener = View.OnTouchListener { _, _ -> true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_search_result)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A missing extra means the outbound leg.
        isOutbound = intent.getBooleanExtra(IS_OUTBOUND_ID, true)

        val mDividerItemDecoration = DividerItemDecoration(trip_search_recycler.context,
                DividerItemDecoration.VERTICAL)
        trip_search_recycler.addItemDecoration(mDividerItemDecoration)
        // Until the first trip tap calls setAnimateMoves(true), this animator skips move
        // animations, so rows added by loading a day appear without sliding.
        tripAnimator = CommentAnimator()
        trip_search_recycler.itemAnimator = tripAnimator

        myToolbar.title = getString(R.string.trip_search_title)
        // The outbound leg heads to toStation, and the return leg heads back to fromStation.
        // Either way the subtitle names the leg's destination, and a null station gives a null
        // name.
        val destination: StationModel? = if (isOutbound) CurrentTripData.toStation else {
            CurrentTripData.fromStation
        }
        myToolbar.subtitle = getString(R.string.trip_search_subtitle, destination?.name)

        // The search runs only here; onRestart just shows the list that is already loaded.
        startTripSearch()
    }

    override fun onResume() {
        super.onResume()

        // Without both stations no search can run (startTripSearch returns early), so the user is
        // sent back to MainActivity. The activities above it are cleared and no animation is
        // played.
        if (CurrentTripData.fromStation == null || CurrentTripData.toStation == null) {
            val i = Intent(this, MainActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(i)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back from a later screen, the earlier results are shown again and the spinner is
        // hidden, with no new request.
        trip_search_recycler.visibility = View.VISIBLE
        trip_search_progress_bar.visibility = View.GONE
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun startTripSearch() {
        // Both stations are required. When one is missing, nothing is requested and the spinner is
        // not shown.
        if (CurrentTripData.fromStation == null || CurrentTripData.toStation == null) {
            return
        } else {
            // INVISIBLE keeps the list's place in the layout while the spinner runs; getProducts
            // makes the list visible when products arrive.
            trip_search_recycler.visibility = View.INVISIBLE
            trip_search_progress_bar.visibility = View.VISIBLE
        }

        when {
            // An existing voucher, commuter card or company agreement skips the first-use discount
            // check and goes straight to the transaction.
            CurrentTripData.voucherModel != null -> {
                this.getTransaction()
            }

            CurrentTripData.commuterCardModel != null -> {
                this.getTransaction()
            }

            CurrentTripData.companyAgreementData != null -> {
                this.getTransaction()
            }

            else -> {
                // The device ID is the key the first-use discount request is made with.
                val androidID = android.provider.Settings.Secure.getString(applicationContext.contentResolver,
                        android.provider.Settings.Secure.ANDROID_ID)
                // If the server reports no record of this device, a voucher with a fixed code is
                // stored and the first-use flag is set. getTransaction follows in every case:
                // after a success, after an unsuccessful response, and from the error consumer.
                TardisRestProvider.getInstance()
                        .getFirstUseDiscountForDevice(androidID, "android")
                        .subscribe(Consumer<Response<BaseModel<FirstUseDiscountModel>>> { response ->
                            if (response.isSuccessful) {
                                val listBase = response.body()
                                val data = listBase!!.getData()
                                if (!data.getHasDevice()!!) {
                                    val voucherModel = VoucherModel()
                                    voucherModel.code = "AG25DCSV"
                                    CurrentTripData.voucherModel = voucherModel
                                    CurrentTripData.isFirstUseDiscountInUse = true
                                }
                            }
                            getTransaction()
                        }, Consumer { getTransaction() })
            }
        }
    }

    /**
     * Only the outbound search creates the initial transaction. The return search posts the
     * mainTransaction left from the outbound step. On success the response data is stored both in
     * CurrentTripData and in transactionData before getProducts loads the first day. An HTTP error
     * or a thrown error shows the error dialog instead.
     */
    @SuppressLint("CheckResult")
    private fun getTransaction() {

        if (isOutbound)
            CurrentTripData.createInitialTransaction()
        val transaction = CurrentTripData.mainTransaction

        TardisRestProvider.getInstance()
                .postTripTransaction(transaction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    if (response.isSuccessful) {
                        CurrentTripData.initialTransactionResponse = response.body()?.data
                        transactionData = response.body()?.data
                        getProducts()
                    } else {
                        showErrorDialog()
                    }
                }, Consumer { throwable ->
                    Log.e("Transaction Error", throwable.localizedMessage)
                    showErrorDialog()
                })

    }

    /**
     * Lists the leg's trips of [date]: the first load makes the list, a later day's trips are
     * added to [adapter] under their own date.
     */
    @SuppressLint("CheckResult")
    private fun getProducts(date: Calendar = if (isOutbound) CurrentTripData.departureDate else CurrentTripData.returnDate,
                            adapter: SearchTripResultAdapter? = null) {

        // A copy asks for the trips of [date], so the transaction keeps the searched date.
        val transaction = Gson().fromJson(Gson().toJson(CurrentTripData.mainTransaction), TripTransactionModel::class.java)
        (if (isOutbound) transaction.outbound else transaction.inbound).date = getStringFromCalendar(date)

        // The request carries the copied transaction, so the shared mainTransaction keeps its own
        // date while later days are requested.
        TardisRestProvider.getInstance()
                .postProducts(transaction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->

                    if (response.isSuccessful) {

                        // The schedule token is stored with every TripItem of this day, so a
                        // product chosen later uses the token of the request that listed its trip.
                        val token = response.body()?.data?.schedules?.token
                        val productData = response.body()?.data
                        trip_search_recycler.visibility = View.VISIBLE

                        val trips: List<TripModel> = if (isOutbound) {
                            productData!!.schedules.outbound
                        } else {
                            // Only return trips departing after the selected outbound trip arrives
                            productData!!.schedules.inbound.filter {
                                // Date and time strings are concatenated and compared
                                // lexicographically. This orders correctly only when both sides
                                // use the same fixed-width, most-significant-first formats. It
                                // also requires selectedOutboundTrip to be set before the return
                                // search runs.
                                val departureTime = it.date + it.departureTime
                                val outboundArrivalTime = CurrentTripData.selectedOutboundTrip!!.date + CurrentTripData.selectedOutboundTrip!!.arrivalTime
                                departureTime > outboundArrivalTime
                            }
                        }

                        // The first load creates the adapter, whose init adds this day as its
                        // first group. A later day passes the existing adapter and appends a new
                        // date group before the footer.
                        if (adapter == null) {
                            trip_search_recycler.adapter = SearchTripResultAdapter(trips, date, token!!)
                        } else {
                            adapter.addTrips(trips, date, token!!)
                        }
                        // A full refresh also rebinds the footer, which brings back the next-day
                        // button and hides its spinner.
                        trip_search_recycler.adapter!!.notifyDataSetChanged()
                        trip_search_progress_bar.visibility = View.GONE

                    } else {
                        showErrorDialog()
                    }
                }, Consumer { throwable ->
                    Log.e("Products Error", throwable.localizedMessage)
                    showErrorDialog()
                })

    }

    /**
     * The dialog is shown only while the activity is resumed. An error arriving in any other state
     * shows nothing and leaves the spinner running. Retry restarts from startTripSearch, so the
     * discount check and the transaction are repeated.
     */
    private fun showErrorDialog() {
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            val dialog = ErrorDialog()
            dialog.message = getString(R.string.trip_search_error_message)
            dialog.retry = { this.startTripSearch() }
            dialog.show(supportFragmentManager, "ErrorDialog")
        }
    }

    /**
     * Positions map as follows: 0 is a fixed header, 1 to size map to tripsWithHeaders[position -
     * 1], and size + 1 is the footer. For example, one day with three trips gives a list of four
     * items and six rows: header 0, date 1, trips 2 to 4, footer 5.
     */
    inner class SearchTripResultAdapter(initialTrips: List<TripModel>, initialDate: Calendar,
                                        productToken: String) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val activity = this@TripSearchResultActivity

        /**
         * A flat list, in load order, of one DateItem per loaded day, each followed by that day's
         * TripItems.
         */
        private var tripsWithHeaders: MutableList<TripListItem> = mutableListOf()

        private var initialTrips = initialTrips
        var initialDate = initialDate
        private var productToken = productToken

        /**
         * One transition serves every expand and collapse. Its listener puts touchEater on the
         * list when the transition starts and removes it when it ends, so taps cannot start
         * another change mid-animation.
         */
        val expandCollapse: Transition = AutoTransition()
        /**
         * Passed as payloads to notifyItemChanged. onBindViewHolder here ignores payloads and
         * rebinds the whole row from expandedPosition.
         */
        val EXPAND = 1
        val COLLAPSE = 2

        /**
         * The duration and interpolator come from resources and AnimUtils, set before the adapter
         * starts showing rows.
         */
        init {
            expandCollapse.duration = resources
                    .getInteger(R.integer.trip_expand_collapse_duration).toLong()
            expandCollapse.interpolator = AnimUtils
                    .getFastOutSlowInInterpolator(this@TripSearchResultActivity)
            expandCollapse.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition) {
                    trip_search_recycler.setOnTouchListener(null)
                }

                override fun onTransitionStart(transition: Transition) {
                    trip_search_recycler.setOnTouchListener(touchEater)
                }

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}
            })
            // The adapter starts with the day it was created for as its first group.
            addTrips(this.initialTrips, this.initialDate, this.productToken)
        }

        /**
         * Counts the extra days the footer has requested after initialDate. It is raised before
         * the date is computed, so the first press loads initialDate + 1 day and the second + 2
         * days.
         */
        var calendarOffset = 0

        /**
         * A DateItem is always appended, even for an empty trip list, so a day with no trips shows
         * only its header. The caller must notify the adapter afterwards.
         */
        fun addTrips(trips: List<TripModel>, date: Calendar, productToken: String) {
            tripsWithHeaders.add(DateItem(date))
            trips.forEach { trip -> tripsWithHeaders.add(TripItem(trip, date, productToken)) }
        }

        /**
         * Layout ids serve as view types, so onCreateViewHolder can inflate viewType directly. The
         * header and footer checks come first; otherwise position - 1 would index outside
         * tripsWithHeaders.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                position == 0 -> R.layout.trip_search_result_header
                position == tripsWithHeaders.size + 1 -> R.layout.trip_search_result_footer
                tripsWithHeaders[position - 1] is DateItem -> R.layout.trip_search_group_header
                else -> R.layout.trip_search_result_item
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
                RecyclerView.ViewHolder {
            when (viewType) {

                R.layout.trip_search_result_item -> {
                    return createTripViewHolder(parent, viewType)
                }

                R.layout.trip_search_group_header -> {
                    val view = layoutInflater.inflate(viewType, parent, false)
                    return GroupHeaderViewHolder(view)
                }

                R.layout.trip_search_result_header -> {
                    val view = layoutInflater.inflate(viewType, parent, false)
                    return SimpleViewHolder(view)
                }

                R.layout.trip_search_result_footer -> {
                    val view = layoutInflater
                            .inflate(viewType, parent, false)
                    return FooterViewHolder(view)
                }

                else -> {
                    // Only the four layout ids returned by getItemViewType are expected here.
                    throw IllegalArgumentException()
                }
            }
        }

        /**
         * The listener is set once per holder and reads adapterPosition when clicked, so it
         * follows the row after recycling. At most one row is expanded: if row 3 is expanded and
         * row 5 is tapped, 3 gets COLLAPSE and 5 gets EXPAND; tapping 3 again sets -1 and only
         * collapses it.
         */
        private fun createTripViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder {
            val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.trip_search_result_item, parent, false)
            val holder = TripViewHolder(view)
            holder.view.setOnClickListener {
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The delayed transition must begin before the rows are notified so that their
                    // view changes are captured and animated. Moves are enabled so rows below
                    // slide instead of jumping.
                    TransitionManager.beginDelayedTransition(trip_search_recycler, expandCollapse)
                    tripAnimator?.setAnimateMoves(true)
                    val previous = expandedPosition
                    expandedPosition = if (previous == position) -1 else position
                    if (previous != -1) notifyItemChanged(previous, COLLAPSE)
                    if (expandedPosition != -1) notifyItemChanged(expandedPosition, EXPAND)
                }
            }
            return holder
        }

        /**
         * Rows receive position - 1, their index in tripsWithHeaders. The fixed header row is left
         * unbound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {

                R.layout.trip_search_result_item -> bindTripViewHolder(holder as TripViewHolder,
                        position - 1)

                R.layout.trip_search_group_header ->
                    bindGroupHeaderViewHolder(holder as GroupHeaderViewHolder, position - 1)

                R.layout.trip_search_result_footer ->
                    bindFooterViewHolder(holder as FooterViewHolder)
            }
        }

        private fun bindGroupHeaderViewHolder(groupHeaderHolder: GroupHeaderViewHolder,
                                              position: Int) {
            // A row whose item is not a DateItem is left unbound.
            val dateItem = tripsWithHeaders[position] as? DateItem ?: return
            // Formatted in the device locale as day, full month name and year.
            val format = SimpleDateFormat("dd MMMM yyyy",
                    Locale.getDefault())
            groupHeaderHolder.date.text = format.format(dateItem.date.time)
        }

        private fun bindTripViewHolder(tripHolder: TripViewHolder, position: Int) {
            // Compared with the adapter position, not the list index, because expandedPosition
            // stores adapter positions.
            val isExpanded = tripHolder.adapterPosition == expandedPosition
            val model = (tripsWithHeaders[position] as TripItem).trip

            tripHolder.departureTime.text = model.departureTime

            tripHolder.arrivalTime.text = model.arrivalTime

            // The notice text is HTML, and its links are made clickable.
            if (model.obs.isNullOrEmpty()) {
                tripHolder.warningSign.visibility = View.GONE
                tripHolder.warningText.visibility = View.GONE
                // A reused row drops the notice of the trip it showed before
                tripHolder.warningText.text = ""
            } else {
                tripHolder.warningSign.visibility = View.VISIBLE
                tripHolder.warningText.visibility = View.VISIBLE
                tripHolder.warningText.isClickable = true
                tripHolder.warningText.movementMethod = LinkMovementMethod.getInstance()
                // From API 24 the flags overload is used; older versions use the single-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tripHolder.warningText.text = Html.fromHtml(model.obs,
                            Html.FROM_HTML_MODE_COMPACT)
                } else {
                    tripHolder.warningText.text = Html.fromHtml(model.obs)
                }
            }

            // Each trip needs at least three products; products 0 to 2 feed the three price labels
            // and buttons. A disabled product shows "-" and a disabled button, and a price of 199
            // shows as "199:-".
            val product1 = (model.products)[0]
            tripHolder.priceProduct1.text = if (!product1.disable) String
                    .format("%d:-", product1.price) else "-"
            tripHolder.buttonProduct1.text = product1.name
            tripHolder.buttonProduct1.isEnabled = !product1.disable

            val product2 = (model.products)[1]
            tripHolder.priceProduct2.text = if (!product2.disable) String
                    .format("%d:-", product2.price) else "-"
            tripHolder.buttonProduct2.text = product2.name
            tripHolder.buttonProduct2.isEnabled = !product2.disable

            val product3 = (model.products)[2]
            tripHolder.priceProduct3.text = if (!product3.disable) String
                    .format("%d:-", product3.price) else "-"
            tripHolder.buttonProduct3.text = product3.name
            tripHolder.buttonProduct3.isEnabled = !product3.disable

            // The list index captured at bind time is what showDialog uses to find the TripItem.
            tripHolder.buttonProduct1.setOnClickListener { showDialog(position, 0) }
            tripHolder.buttonProduct2.setOnClickListener { showDialog(position, 1) }
            tripHolder.buttonProduct3.setOnClickListener { showDialog(position, 2) }

            // Called last so that its rule wins over the visibility set above: a collapsed row
            // hides the notice text and the buttons but keeps the warning sign.
            setExpanded(tripHolder, isExpanded)
        }

        /**
         * Rebinding resets the footer to show the button. The click hides it behind a spinner
         * until the next day's products refresh the list.
         */
        private fun bindFooterViewHolder(holder: FooterViewHolder?) {
            // Bound again when a day's trips are added: the button then offers the day after.
            holder?.nextDayLayout?.visibility = View.VISIBLE
            holder?.progressBar?.visibility = View.GONE
            holder?.loadNextDayTripsButton?.setOnClickListener {
                calendarOffset++
                holder.nextDayLayout.visibility = View.GONE
                holder.progressBar.visibility = View.VISIBLE
                // A clone is used so initialDate is never moved. The requested day is initialDate
                // plus calendarOffset days, and its trips are appended to this adapter.
                val date = initialDate.clone() as Calendar
                date.add(Calendar.DAY_OF_MONTH, calendarOffset)
                getProducts(date, this)
            }
        }

        /**
         * The adapter position of the expanded trip row, or -1 when none is expanded. New days are
         * added just before the footer, so appending does not shift an expanded row's position.
         */
        var expandedPosition = -1

        /**
         * The activated state marks the expanded row, and the product buttons show only when
         * expanded. The notice text shows only when expanded and not empty, which is why binding
         * clears the text of trips without a notice.
         */
        fun setExpanded(tripViewHolder: TripViewHolder, isExpanded: Boolean) {
            tripViewHolder.view.isActivated = isExpanded
            tripViewHolder.buttonProduct1.visibility =
                    if (isExpanded) View.VISIBLE else View.GONE
            tripViewHolder.buttonProduct2.visibility = if (isExpanded) View.VISIBLE else View.GONE
            tripViewHolder.buttonProduct3.visibility = if (isExpanded) View.VISIBLE else View.GONE
            tripViewHolder.warningText.visibility = if (isExpanded &&
                    !tripViewHolder.warningText.text.isNullOrEmpty()) View.VISIBLE else View.GONE
        }

        /**
         * tripIndex is an index into tripsWithHeaders. The dialog gets the chosen product, and
         * ShowDialogTripAction gets the trip with its own date and token. Both indices also go
         * into the dialog's arguments.
         */
        fun showDialog(tripIndex: Int, productIndex: Int) {
            val dialog = ProductDialog()
            val tripItem = tripsWithHeaders[tripIndex] as TripItem
            val tripModel = tripItem.trip
            val date = tripItem.date
            val token = tripItem.productToken
            dialog.productModel = tripModel.products[productIndex]
            dialog.onProductSelected = ShowDialogTripAction(this, tripModel, productIndex, dialog, date, token)

            val extras = Bundle()
            extras.putInt(ProductDialog.TRIP_INDEX, tripIndex)
            extras.putInt(ProductDialog.PRODUCT_INDEX, productIndex)
            dialog.arguments = extras

            dialog.show(supportFragmentManager, "productDialog")
        }


        /**
         * Two extra rows: the fixed header and the footer.
         */
        override fun getItemCount(): Int {
            return tripsWithHeaders.size + 2
        }

        /**
         * Marks the start of one day's group and holds the day shown in its header.
         */
        inner class DateItem(var date: Calendar) : TripListItem()

        abstract inner class TripListItem

        /**
         * Keeps each trip's own day and product token, so trips from different days stay apart in
         * one list.
         */
        inner class TripItem(
                var trip: TripModel,
                var date: Calendar,
                var productToken: String
        ) : TripListItem()

        inner class SimpleViewHolder(val view: View) : RecyclerView.ViewHolder(view)

        inner class GroupHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val date: TextView = view.findViewById(R.id.trip_search_date)
        }

        inner class TripViewHolder(val view: View) : RecyclerView
        .ViewHolder(view) {
            val departureTime: TextView = view.findViewById(R.id
                    .departure_time)
            val arrivalTime: TextView = view.findViewById(R.id
                    .arrival_time)
            val warningSign: ImageView = view.findViewById(R.id.trip_warning_sign)
            val warningText: TextView = view.findViewById(R.id.trip_warning_text)
            val priceProduct1: TextView = view.findViewById(R.id.price_product_1)
            val priceProduct2: TextView = view.findViewById(R.id.price_product_2)
            val priceProduct3: TextView = view.findViewById(R.id.price_product_3)

            val buttonProduct1: Button = view.findViewById(R.id.product_1_button)
            val buttonProduct2: Button = view.findViewById(R.id.product_2_button)
            val buttonProduct3: Button = view.findViewById(R.id.product_3_button)
        }

        inner class FooterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val progressBar: ProgressBar = view.findViewById(R.id.next_day_progress_bar)
            val nextDayLayout: LinearLayout = view.findViewById(R.id.next_day_layout)
            val loadNextDayTripsButton: Button = view.findViewById(R.id
                    .load_next_day_trips_button)
        }
    }

    /**
     * While animateMoves is false, a move is reported finished at once and false tells the
     * animator nothing runs, so the row jumps into place. Once a trip tap switches it on, nothing
     * in the shown code switches it off.
     */
    class CommentAnimator : SlideInItemAnimator() {
        private var animateMoves = false

        fun setAnimateMoves(animateMoves: Boolean) {
            this.animateMoves = animateMoves
        }

        override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int,
                                 toY: Int): Boolean {
            return if (animateMoves) super.animateMove(holder, fromX, fromY, toX, toY) else {
                this.dispatchMoveFinished(holder)
                false
            }
        }
    }

    /**
     * The host sets productModel and onProductSelected before showing the dialog. Addons toggled
     * in the list collect in selectedAddons, and the select button dismisses the dialog before
     * running onProductSelected.
     */
    class ProductDialog : DialogFragment() {
        companion object {
            const val TRIP_INDEX = "trip_position"
            const val PRODUCT_INDEX = "product_position"
        }
        var productModel: ProductModel? = null

        private var name: TextView? = null
        private var price: TextView? = null
        private var recycler: RecyclerView? = null
        private var selectProductButton: Button? = null

        var selectedAddons: MutableList<ProductAddonModel> = mutableListOf()

        /**
         * Does nothing unless the host replaces it.
         */
        var onProductSelected: () -> Unit = {}

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Recreated by the framework (e.g. on rotation), the dialog has lost its product and
            // its callback, so it closes instead of being shown.
            if (productModel == null) {
                showsDialog = false
                dismiss()
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            val builder = AlertDialog.Builder(activity)
            val dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_products, null)
            builder.setView(dialogView)

            if (arguments != null) {
                arguments?.getInt(TRIP_INDEX, 0)
                arguments?.getInt(PRODUCT_INDEX, 0)
            }

            name = dialogView.findViewById<TextView>(R.id.product_name)
            name?.text = productModel?.name

            // Seat prices are adjusted before the addon list is built, so the list's rows use the
            // adjusted seat price.
            adjustFixSeatsPrice()

            price = dialogView.findViewById<TextView>(R.id.product_price)

            recycler = dialogView.findViewById<RecyclerView>(R.id.products_recycler)
            recycler?.adapter = ProductsAdapter(productModel!!)


            val closeButton = dialogView.findViewById<Button>(R.id.close_button)
            closeButton.setOnClickListener { dismiss() }

            selectProductButton = dialogView.findViewById<Button>(R.id.select_product_button)
            selectProductButton?.setOnClickListener {
                this.dismiss()
                onProductSelected()
            }

            setPriceButtonText()

            return builder.create()
        }

        /**
         * The total is the product price plus each selected addon's price times the number of
         * outbound passengers. For example, 300 with addons of 50 and 20 for 2 passengers gives
         * 300 + 100 + 40 = 440, shown as "440:-" and at the end of the button text.
         * outboundPassengers must be set once any addon is selected, and a missing product counts
         * as 0.
         */
        fun setPriceButtonText() {
            var newPrice = productModel?.price ?: 0
            selectedAddons.forEach { ad ->
                newPrice += (ad.price) * CurrentTripData.outboundPassengers!!.size
            }
            selectProductButton?.text = String.format("%s %s %d%s",
                    resources.getString(R.string.select),
                    productModel?.name, newPrice,
                    ":-")
            price?.text = String.format("%d:-", newPrice)
        }

        /**
         * Applies the seat price rule again, then refreshes the total and every addon row.
         */
        fun activateLoyalty() {
            adjustFixSeatsPrice()
            setPriceButtonText()
            recycler?.adapter?.notifyDataSetChanged()
        }

        // Seat selection is free for logged-in loyalty members
        private fun adjustFixSeatsPrice() {
            // Applies only to product id 1 and its addon with id 5, and needs the fragment to be
            // attached to a context. The addon object in productModel is changed in place, so
            // every later read of that addon sees the zeroed prices and VAT.
            if (productModel?.id == 1) {
                val loggedInUser = LoyaltyUtils.getLoyaltyForLoggedInUser(this.context!!)
                if (loggedInUser != null) {
                    val seatAddon = productModel?.addons?.find {
                        it.id == 5
                    }
                    seatAddon?.price = 0
                    seatAddon?.realPrice = 0
                    seatAddon?.vat = 0.0
                    seatAddon?.realVat = 0.0
                }
            }
        }

        inner class ProductsAdapter(productModel: ProductModel) : RecyclerView.Adapter<ProductsAdapter.ProductViewHolder>() {

            private var productModel = productModel

            /**
             * Computed once when the adapter is created: an addon with id 2 is listed only when it
             * is included, and all other addons are listed.
             */
            var allAddons: List<ProductAddonModel> = productModel.addons.filter {
                !(it.id == 2 && it.included != 1)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
                val view = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.product_cell, parent, false)
                return ProductViewHolder(view)
            }

            override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
                val addon = allAddons[position]

                when {
                    // Included or disabled addons cannot be toggled. The checkbox shows only
                    // whether the addon is included, and no price is shown.
                    addon.included == 1 || addon.disabled -> {
                        holder.view.isClickable = false
                        holder.included.isChecked = addon.included == 1
                        holder.included.isEnabled = false
                        holder.price.text = ""
                    }
                    else -> {
                        // A click toggles the addon in the dialog's selectedAddons and recomputes
                        // the total. Each row's price is the addon price times the passengers,
                        // e.g. 50 for 3 passengers shows "150:-".
                        holder.view.setOnClickListener {
                            if (selectedAddons.contains(addon)) {
                                selectedAddons.remove(addon)
                            } else {
                                selectedAddons.add(addon)
                            }
                            holder.included.isChecked = selectedAddons.contains(addon)
                            setPriceButtonText()
                        }
                        holder.included.isChecked = false
                        holder.price.text = String
                                .format("%d:-", (addon.price) * CurrentTripData
                                        .outboundPassengers!!.size)
                    }
                }

                // Recycled rows are reset from the included state and selectedAddons, so a
                // checkbox never keeps a previous row's state.
                holder.included.isChecked = addon.included == 1 || selectedAddons.contains(addon)
                holder.name.text = addon.name
                // Disabled addons have their name struck through.
                if (addon.disabled == true) {
                    holder.name.paintFlags = holder.name.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }

                // The info line appears only for the seat addon of product 1 and shows that
                // addon's realPrice.
                if (addon.id == 5 && productModel.id == 1) {
                    holder.info.visibility = View.VISIBLE
                    holder.info.text = resources.getString(R.string.select_seat_addon_info,
                            addon.realPrice)
                } else {
                    holder.info.visibility = View.GONE
                }

            }

            override fun getItemCount(): Int {
                return allAddons.size
            }

            inner class ProductViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
                val included: CheckBox = view.findViewById(R.id.product_check_box)
                val name: TextView = view.findViewById(R.id.product_name)
                var price: TextView = view.findViewById(R.id.product_price)
                var info: TextView = view.findViewById(R.id.product_info)
            }

        }

        /**
         * The message depends on disabled, and the single button only closes the dialog.
         */
        class StrollerDialog : DialogFragment() {
            var disabled: Boolean = false

            override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.stroller_title)
                        .setMessage(if (disabled) R.string.stroller_disabled_message else R.string
                                .stroller_enabled_message)
                builder.setPositiveButton(R.string.stroller_button) { _, _ -> }
                return builder.create()
            }
        }

        /**
         * Each of the three buttons only closes the dialog; the info button opens XPressInfoDialog
         * on the same fragment manager.
         */
        class SelectSeatDialog : DialogFragment() {
            var productDialog: ProductDialog? = null

            private var joinToXpressLayout: LinearLayout? = null

            override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
                val builder = AlertDialog.Builder(activity)
                val dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_select_seats, null)
                builder.setView(dialogView)

                val info = dialogView.findViewById<ImageButton>(R.id.info_button)
                info?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        XPressInfoDialog().show(fragmentManager, "XpressInfoDialog")
                    }
                })

                val logInButton = dialogView.findViewById<Button>(R.id.log_in_button)
                logInButton.setOnClickListener { dismiss() }

                val createNewAccountButton = dialogView.findViewById<Button>(R.id
                        .create_new_account_button)
                createNewAccountButton.setOnClickListener { dismiss() }

                val doNotChooseSeatButton = dialogView.findViewById<Button>(R.id
                        .do_not_chose_seat_for_free_button)
                doNotChooseSeatButton.setOnClickListener { dismiss() }
                return builder.create()
            }
        }

        /**
         * Shows the info layout, and its cancel button closes the dialog.
         */
        class XPressInfoDialog : DialogFragment() {
            override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
                val builder = AlertDialog.Builder(activity)
                val dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_xpress_info, null)
                builder.setView(dialogView)
                val cancelButton = dialogView.findViewById<Button>(R.id.cancel_xpress_info)
                cancelButton.setOnClickListener { dismiss() }
                return builder.create()

            }
        }
    }

    companion object {
        /**
         * The intent extra key that onCreate reads to choose the leg.
         */
        const val IS_OUTBOUND_ID = "direction_id"
    }
}
