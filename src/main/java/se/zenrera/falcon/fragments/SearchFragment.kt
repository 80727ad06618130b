/*
 * Runs the trip-search screen. It holds the chosen stations, dates, trip type, passengers,
 * additions and an optional voucher, commuter card or company agreement, and mirrors each one into
 * the inflated layout through property setters. When the search button is pressed, it copies all
 * of them into the shared CurrentTripData and opens the result screen. Each time the fragment
 * starts, it requests stations, passenger types, station notifications and traffic info. Station
 * and notification results feed the setters and the warning checks, so warnings are recomputed
 * whenever a station, date or trip type is reassigned. Nested dialog fragments pick dates,
 * stations, passengers, additions and codes, and hand the result back through callbacks or a
 * delegate.
 */
package se.zenrera.falcon.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.text.DateFormat
import java.util.Calendar
import retrofit2.Response
import se.zenrera.falcon.R
import se.zenrera.falcon.activites.TripSearchResultActivity
import se.zenrera.falcon.analytics.FalconAnalytics
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.dialog.StationNotificationDialog
import se.zenrera.falcon.models.PassengerType
import se.zenrera.falcon.models.Passengers
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.CommuterCardModel
import se.zenrera.falcon.network.tardisModels.CompanyAgreementData
import se.zenrera.falcon.network.tardisModels.PassengerTypeModel
import se.zenrera.falcon.network.tardisModels.StationModel
import se.zenrera.falcon.network.tardisModels.StationNotificationModel
import se.zenrera.falcon.network.tardisModels.VoucherModel
import se.zenrera.falcon.network.tardisModels.trafficInfo.TrafficInfoModel
import se.zenrera.falcon.tripsearch.Additions
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getStringFromCalendar
import se.zenrera.falcon.utils.AccountUtils
import se.zenrera.falcon.utils.LoggerUtil

class SearchFragment : Fragment() {

    companion object {
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }

        /**
         * Lives in the companion, so it is shared by every SearchFragment in the process. Only a
         * successful loadPassengerTypes response writes it, and it stays null until one arrives. A
         * failed load leaves the previous value in place.
         */
        var passengerTypes: List<PassengerTypeModel>? = null
    }

    enum class TripType {
        ONEWAY,
        RETURN
    }

    /**
     * Every setter in this class that touches the layout goes through view!!, so assigning these
     * properties before onCreateView or after onDestroyView throws. Assigning null clears the
     * label. Only the departure warning is rechecked here, because checkArrivalNotifications
     * depends on toStation alone.
     */
    var fromStation: StationModel? = null
        set(value) {
            field = value
            view!!.findViewById<TextView>(R.id.fromTextView)?.text = value?.name
            checkDepartureNotifications()
        }
    var toStation: StationModel? = null
        set(value) {
            field = value
            view!!.findViewById<TextView>(R.id.toTextView)?.text = value?.name
            checkArrivalNotifications()
        }

    /**
     * A voucher and a commuter card exclude each other. Setting a voucher first nulls the card,
     * and the card setter's else branch runs removeRules. Only after that are the voucher's rules
     * stored and applied. If the order were reversed, removeRules would wipe the voucher rules
     * just set. Assigning null hides the voucher row and drops the rules.
     */
    var voucherModel: VoucherModel? = null
        set(value) {
            field = value
            if (value != null) {
                commuterCardModel = null
                rules = value.rules
                adjustRules(value.rules)
                view!!.findViewById<LinearLayout>(R.id.voucher_layout).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.voucher).text = value.code
            } else {
                view!!.findViewById<LinearLayout>(R.id.voucher_layout).visibility = View.GONE
                removeRules()
            }
        }
    /**
     * This mirrors the voucher setter: clearing the voucher runs its else branch, which hides its
     * row and calls removeRules before the card's rules are stored. Unlike the voucher path,
     * adjustRules is not called, so the one-way/return choice stays visible while a card is set.
     */
    var commuterCardModel: CommuterCardModel? = null
        set(value) {
            field = value
            if (value != null) {
                voucherModel = null
                rules = value.rules
                view!!.findViewById<LinearLayout>(R.id.commuter_card_layout).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.commuter_card).text = value.code
            } else {
                view!!.findViewById<LinearLayout>(R.id.commuter_card_layout).visibility = View.GONE
                removeRules()
            }
        }

    /**
     * This is independent of the voucher and the card. It is set only by the company-agreement
     * dialog callback and cleared by its remove button.
     */
    var companyAgreementData: CompanyAgreementData? = null

    /**
     * Holds the rule map of the active voucher or commuter card, or null when neither is set.
     */
    var rules: Map<String, String>? = null
    var trafficInfo: TrafficInfoModel? = null
    /**
     * Both checks rerun because the trip type decides whether the return-leg clauses of the
     * notification filters apply.
     */
    var tripType: TripType = TripType.RETURN
        set(value) {
            field = value
            checkDepartureNotifications()
            checkArrivalNotifications()
        }

    val isReturnTrip: Boolean
        get() = tripType == TripType.RETURN

    /**
     * The checks fire only on reassignment. Calling set() on the existing Calendar changes the
     * date without rechecking notifications.
     */
    var departureDate: Calendar = Calendar.getInstance()
        set(value) {
            field = value
            checkDepartureNotifications()
            checkArrivalNotifications()
        }

    var returnDate: Calendar = Calendar.getInstance()
        set(value) {
            field = value
            checkDepartureNotifications()
            checkArrivalNotifications()
        }

    /**
     * Refreshes the travelers label. It needs both the view and a context, so it throws if either
     * is missing.
     */
    var passengers = Passengers()
        set(value) {
            field = value
            view!!.findViewById<TextView>(R.id.travelersTextView).text = value.getAllPassengersString(context!!)
        }

    /**
     * A plain field. Its label is refreshed by the additions dialog's save callback rather than by
     * a setter.
     */
    var additions = Additions()

    /**
     * Stays empty until the notification load succeeds. While it is empty, both checks hide their
     * warning buttons.
     */
    var stationNotifications: List<StationNotificationModel> = ArrayList()

    /**
     * The loads that write to the view; cleared when the view is destroyed, and started again in
     * onStart.
     */
    private val disposables = CompositeDisposable()

    /**
     * Without this call, onCreateOptionsMenu and onOptionsItemSelected below would not be invoked
     * for this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        Log.i("Search Fragment", "Screen name: search")
    }

    /**
     * Runs before super, so pending loads are dropped before their callbacks can reach view!! on a
     * destroyed view. clear(), unlike dispose(), leaves the composite usable for the loads that
     * onStart adds again.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Listeners are attached here because the view exists by now. Each listener class gets this
     * fragment so it can write back through the setters.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<Button>(R.id.oneWayButton).setOnClickListener(OneWayClickListener(this))
        view!!.findViewById<Button>(R.id.returnTripButton).setOnClickListener(ReturnTripClickListener(this))
        view!!.findViewById<RelativeLayout>(R.id.fromCell).setOnClickListener(DepartureStationClickListener(this))
        view!!.findViewById<RelativeLayout>(R.id.toCell).setOnClickListener(ArrivalStationClickListener(this))
        view!!.findViewById<RelativeLayout>(R.id.departureDateCell).setOnClickListener(DepartureDateClickListener(this))
        view!!.findViewById<RelativeLayout>(R.id.returnDateCell).setOnClickListener(ReturnDateClickListener(this))
        view!!.findViewById<RelativeLayout>(R.id.travelersCell).setOnClickListener(PassengersClickListener(this))
        view!!.findViewById<RelativeLayout>(R.id.additionsCell).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                // The dialog edits the object built by Additions(additions). Only the save
                // callback writes a result back into this fragment's additions.
                val dialog = AdditionsDialog()
                dialog.additions = Additions(additions)
                // The dialog uses this count to cap the number of wheelchairs.
                dialog.numberOfPassengers = passengers.numberOfPassengers()
                dialog.onSaveAdditions = {
                    additions = it
                    view!!.findViewById<TextView>(R.id.additionsTextView).text = it.getAdditionsText(context!!)
                }
                dialog.show(activity?.supportFragmentManager, "additionsDialog")
            }
        })
        view!!.findViewById<Button>(R.id.trip_search_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Stores the screen's choices in the shared trip data. The block then resets every
                // outbound and inbound per-leg selection to null, so a new search starts without
                // choices from an earlier one. Loyalty numbers become an empty map and the
                // first-use discount is switched off.
                CurrentTripData.tripType = tripType
                CurrentTripData.departureDate = departureDate
                CurrentTripData.returnDate = returnDate
                CurrentTripData.fromStation = fromStation
                CurrentTripData.toStation = toStation
                CurrentTripData.passengers = passengers
                CurrentTripData.additions = additions
                CurrentTripData.loyaltyNumbers = HashMap()
                CurrentTripData.voucherModel = voucherModel
                CurrentTripData.commuterCardModel = commuterCardModel
                CurrentTripData.companyAgreementData = companyAgreementData
                CurrentTripData.isFirstUseDiscountInUse = false

                CurrentTripData.outboundPassengers = null
                CurrentTripData.selectedOutboundTrip = null
                CurrentTripData.selectedOutboundProduct = null
                CurrentTripData.selectedOutboundAddons = null
                CurrentTripData.selectedOutboundSeats = null
                CurrentTripData.selectedOutboundFood = null

                CurrentTripData.inboundPassengers = null
                CurrentTripData.selectedInboundTrip = null
                CurrentTripData.selectedInboundProduct = null
                CurrentTripData.selectedInboundAddons = null
                CurrentTripData.selectedInboundSeats = null
                CurrentTripData.selectedInboundFood = null

                FalconAnalytics.logTripSearchEvent(context!!, CurrentTripData)

                val intent = Intent(activity, TripSearchResultActivity::class.java)
                // Passes true under IS_OUTBOUND_ID to the result activity.
                intent.putExtra(TripSearchResultActivity.IS_OUTBOUND_ID, true)
                startActivity(intent)
            }
        })
        view!!.findViewById<ImageButton>(R.id.remove_voucher_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                voucherModel = null
            }
        })
        // The passenger list is reset to the default Passengers() because the commuter-card menu
        // callback built it from the card's rules.
        view!!.findViewById<ImageButton>(R.id.remove_commuter_card_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                commuterCardModel = null
                passengers = Passengers()
            }
        })
        view!!.findViewById<ImageButton>(R.id.remove_company_agreement_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                // Hides the agreement row and forgets the data. No rules or trip type depend on
                // the agreement.
                view!!.findViewById<LinearLayout>(R.id.company_agreement_layout).visibility = View.GONE
                companyAgreementData = null
            }
        })
    }

    /**
     * Both assignments go through the setters, so both labels and both warning checks refresh. The
     * temporary is needed because the first assignment overwrites fromStation.
     */
    internal fun swapStations() {
        val oldFromStation = fromStation
        fromStation = toStation
        toStation = oldFromStation
    }

    /**
     * Shows the localized "today" string when the calendar falls on the current day, and a locale
     * short date otherwise.
     */
    internal fun setCalendarToTextBox(calendar: Calendar, textView: TextView) {
        if (DateUtils.isToday(calendar.timeInMillis)) {
            textView.text = resources.getString(R.string.today)
        } else {
            textView.text =
                    DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.time)
        }
    }

    /**
     * Runs on every start, not just the first. Because the station defaults below apply only to
     * null stations, a selection made earlier survives a reload.
     */
    override fun onStart() {
        super.onStart()
        getAllData()
    }

    private fun getAllData() {
        loadStations()
        loadPassengerTypes()
        loadStationNotifications()
        loadTrafficInfo()
    }

    @SuppressLint("CheckResult")
    private fun loadStations() {
        // Called before the request so the search button is disabled and the spinners show while a
        // station is still null. It is called again once the response arrives.
        setSearchButton()
        val tardisRestInstance = TardisRestProvider.getInstance()
        disposables.add(tardisRestInstance.getStations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Response<BaseModel<List<StationModel>>>> {
                    override fun accept(response: Response<BaseModel<List<StationModel>>>) {
                        if (response.isSuccessful) {
                            // A successful response with no body or no data leaves the stations
                            // null. The button then stays disabled and the spinners stay visible,
                            // and no error dialog is shown.
                            val stations = response.body()?.data
                            CurrentTripData.stations = stations

                            // Default to stations 1 and 5 when nothing is selected yet
                            if (fromStation == null) {
                                fromStation = stations?.firstOrNull { it.id == 1 }
                            }
                            if (toStation == null) {
                                toStation = stations?.firstOrNull { it.id == 5 }
                            }

                            setSearchButton()
                        } else {
                            showErrorDialog()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        showErrorDialog()
                    }
                }))
    }

    /**
     * A failure handled while the fragment is not added shows nothing, as showing a dialog through
     * fragmentManager would fail. Retry reloads all four data sets, not only stations.
     */
    private fun showErrorDialog() {
        if (isAdded) {
            val errorDialog = ErrorDialog()
            errorDialog.message = getString(R.string.error_loading_stations)
            errorDialog.retry = {
                getAllData()
            }
            errorDialog.show(fragmentManager, "ErrorDialog")
        }
    }

    /**
     * Enables search only when both stations are set, and shows each spinner while its station is
     * missing. The ?. calls tolerate a layout without these ids, but view!! still requires a view.
     */
    private fun setSearchButton() {
        view!!.findViewById<Button>(R.id.trip_search_button)?.apply {
            isEnabled = fromStation != null && toStation != null
        }
        view!!.findViewById<ProgressBar>(R.id.from_station_progress_bar)?.apply {
            visibility = if (fromStation == null) View.VISIBLE else
                View.GONE
        }
        view!!.findViewById<ProgressBar>(R.id.to_station_progress_bar)?.apply {
            visibility = if (toStation == null) View.VISIBLE else View.GONE
        }
    }

    @SuppressLint("CheckResult")
    private fun loadPassengerTypes() {
        val tardisRestInstance = TardisRestProvider.getInstance()

        // On success the result goes to the companion field shared by all instances. A failure is
        // only logged and leaves that field unchanged.
        tardisRestInstance.getPassengerTypes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (response.isSuccessful) {
                                passengerTypes = response.body()?.data
                            }
                        },
                        { error ->
                            Log.e("Passenger Types", error.localizedMessage)
                        }
                )
    }

    @SuppressLint("CheckResult")
    private fun loadTrafficInfo() {
        val tardisRestInstance = TardisRestProvider.getInstance()

        // The "sv-SE" tag is passed as is. TrafficInfoConsumer handles the response, and any error
        // hides the traffic-info row.
        disposables.add(tardisRestInstance.getTrafficInfo("sv-SE")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TrafficInfoConsumer(this), object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        view!!.findViewById<LinearLayout>(R.id.traffic_info_layout)?.visibility = View.GONE
                        Log.e("Traffic info", throwable.toString())
                    }
                }))
    }

    @SuppressLint("CheckResult")
    private fun loadStationNotifications() {
        val tardisRestInstance = TardisRestProvider.getInstance()

        disposables.add(tardisRestInstance.getStationNotifications()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Response<BaseModel<List<StationNotificationModel>>>> {
                    override fun accept(response: Response<BaseModel<List<StationNotificationModel>>>) {
                        // A response without data keeps the previous notification list. Otherwise
                        // the list is replaced and both warnings are recomputed against it.
                        if (response.body()?.data != null) {
                            stationNotifications = response.body()!!.data!!
                            checkDepartureNotifications()
                            checkArrivalNotifications()
                        }
                    }
                }, StationNotificationsErrorHandler))
    }

    /**
     * Dates are compared as strings with String.compareTo, so the bounds are inclusive and match
     * calendar order only as far as getStringFromCalendar's format sorts that way. For a one-way
     * trip, a notification matches when its origin is the departure station and the departure date
     * lies in [dateFrom, dateTo]. For a return trip, a notification also matches when its
     * destination is the departure station and the return date is in range, because the return leg
     * ends there.
     */
    private fun checkDepartureNotifications() {
        val notifications = stationNotifications.filter { notification ->
            val fromDateString = getStringFromCalendar(departureDate)

            if (tripType == TripType.ONEWAY) {
                notification.originId == fromStation?.id &&
                        fromDateString >= notification.dateFrom &&
                        fromDateString <= notification.dateTo
            } else {
                val toDateString = getStringFromCalendar(returnDate)
                (notification.originId == fromStation?.id &&
                        fromDateString >= notification.dateFrom &&
                        fromDateString <= notification.dateTo) ||
                        (notification.destinationId == fromStation?.id &&
                                toDateString >= notification.dateFrom &&
                                toDateString <= notification.dateTo)
            }
        }
        // The click listener captures the list filtered on this run. Every recheck installs a new
        // listener, so the dialog always shows the latest matches.
        if (!notifications.isEmpty()) {
            if (view!!.findViewById<Button>(R.id.from_station_warning) != null) {
                view!!.findViewById<Button>(R.id.from_station_warning)!!.visibility = View.VISIBLE
            }
            if (view!!.findViewById<Button>(R.id.from_station_warning) != null) {
                view!!.findViewById<Button>(R.id.from_station_warning)!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val dialog = StationNotificationDialog()
                        dialog.station = fromStation
                        dialog.stationNotifications.addAll(notifications)
                        dialog.show(activity?.supportFragmentManager, "station_notification_dialog")
                    }
                })
            }
        } else {
            if (view!!.findViewById<Button>(R.id.from_station_warning) != null) {
                view!!.findViewById<Button>(R.id.from_station_warning)!!.visibility = View.GONE
            }
        }
    }

    /**
     * The same rule applies on the arrival side. The outbound clause matches notifications whose
     * destination is the arrival station on the departure date. The return clause matches those
     * whose origin is the arrival station on the return date.
     */
    private fun checkArrivalNotifications() {
        val notifications = stationNotifications.filter { notification ->
            val dateString = getStringFromCalendar(departureDate)

            if (tripType == TripType.ONEWAY) {
                notification.destinationId == toStation?.id &&
                        dateString >= notification.dateFrom &&
                        dateString <= notification.dateTo
            } else {
                val dateReturnString = getStringFromCalendar(returnDate)
                (notification.destinationId == toStation?.id &&
                        dateString >= notification.dateFrom &&
                        dateString <= notification.dateTo) ||
                        (notification.originId == toStation?.id &&
                                dateReturnString >= notification.dateFrom &&
                                dateReturnString <= notification.dateTo)
            }
        }
        if (!notifications.isEmpty()) {
            if (view!!.findViewById<Button>(R.id.to_station_warning) != null) {
                view!!.findViewById<Button>(R.id.to_station_warning)!!.visibility = View.VISIBLE
            }
            if (view!!.findViewById<Button>(R.id.to_station_warning) != null) {
                view!!.findViewById<Button>(R.id.to_station_warning)!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val dialog = StationNotificationDialog()
                        dialog.station = toStation
                        dialog.stationNotifications.addAll(notifications)
                        dialog.show(activity?.supportFragmentManager, "station_notification_dialog")
                    }
                })
            }
        } else {
            if (view!!.findViewById<Button>(R.id.to_station_warning) != null) {
                view!!.findViewById<Button>(R.id.to_station_warning)!!.visibility = View.GONE
            }
        }
    }

    private fun isDateInRange(date: Calendar): Boolean {
        val fromDate = Calendar.getInstance()
        fromDate.set(2018, 5, 25, 0, 0)

        val toDate = Calendar.getInstance()
        toDate.set(2018, 7, 19, 23, 59)

        LoggerUtil.log("DATE", "before: " + fromDate.time.toString() + " -- after " + toDate.time.toString())
        return fromDate.before(date) && toDate.after(date)
    }

    /**
     * The caller sets initialDate and delegate before showing the picker. The picked day is handed
     * back as a new Calendar, so assigning it to a Calendar property runs that property's setter.
     */
    class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

        interface OnSetDateDelegate {
            fun onSetDate(date: Calendar)
        }

        var initialDate: Calendar = Calendar.getInstance()
        var delegate: OnSetDateDelegate? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses, so
            // the value is passed through unchanged.
            val year = initialDate.get(Calendar.YEAR)
            val month = initialDate.get(Calendar.MONTH)
            val day = initialDate.get(Calendar.DAY_OF_MONTH)

            val picker = DatePickerDialog(activity, this, year, month, day)
            val today = Calendar.getInstance()
            // minDate is the current instant, so days before today cannot be picked.
            picker.datePicker.minDate = today.timeInMillis

            return picker
        }

        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            val calendar = Calendar.getInstance()
            // set(year, month, day) leaves the current time of day in place, so only the date part
            // comes from the picker.
            calendar.set(year, month, day)
            delegate?.onSetDate(calendar)
        }
    }

    /**
     * Lists the loaded stations for choosing a departure or arrival station. Rows that pair with
     * the other end's station are greyed out and cannot be clicked. The selection callbacks are
     * set by the caller before the dialog is shown.
     */
    class StationsDialogFragment : DialogFragment() {

        enum class StationSelectionType {
            DEPARTURE, ARRIVAL
        }

        companion object {
            const val STATION_SELECTION_TYPE = "station_selection_type"
            const val OTHER_END_STATION_ID = "other_end_station_id"
        }

        var stationSelectionType: StationSelectionType = StationSelectionType.DEPARTURE
        var otherEndStation: StationModel? = null

        var departureStationSelected: ((station: StationModel) -> Unit)? = null
        var arrivalStationSelected: ((station: StationModel) -> Unit)? = null

        private lateinit var recycler: RecyclerView

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)
            val view = activity!!.layoutInflater.inflate(R.layout.dialog_stations, null)

            arguments?.let {
                // A missing type key falls back to DEPARTURE, while an unknown name makes valueOf
                // throw. A missing station id reads as 0. When arguments are null, the fields keep
                // whatever the caller assigned.
                stationSelectionType = StationSelectionType.valueOf(it.getString(STATION_SELECTION_TYPE, StationSelectionType.DEPARTURE.name))
                val stationId = it.getInt(OTHER_END_STATION_ID)
                otherEndStation = CurrentTripData.stations?.firstOrNull { it.id == stationId }
            }

            view.findViewById<TextView>(R.id.stations_dialog_title).let {
                if (stationSelectionType == StationSelectionType.DEPARTURE) {
                    it?.text = resources.getString(R.string.departure_station_dialog_title)
                } else {
                    it?.text = resources.getString(R.string.arrival_station_dialog_title)
                }
            }

            val recycler: RecyclerView = view.findViewById(R.id.stations_recycler)
            // When the stations have not loaded yet, the dialog shows an empty list instead of
            // failing.
            recycler.adapter = StationsAdapter(CurrentTripData.stations ?: ArrayList())
            this.recycler = recycler

            val closeButton: Button = view.findViewById(R.id.close_button)
            closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    dismiss()
                }
            })

            builder.setView(view)
            return builder.create()
        }

        inner class StationsAdapter(var stations: List<StationModel>) : RecyclerView.Adapter<StationsAdapter.ViewHolder>() {
            val dialog = this@StationsDialogFragment

            init {
                // Rows are shown in ascending id order. position in onBindViewHolder indexes this
                // sorted list, so StationClickListener receives the sorted position.
                stations = stations.sortedBy { it.id }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val stationCell = LayoutInflater.from(parent.context)
                        .inflate(R.layout.station, parent, false)
                return ViewHolder(stationCell)
            }

            override fun getItemCount(): Int {
                return stations.size
            }

            /**
             * For example, when the other end's station has id 2, the row for id 1 is disabled and
             * greyed. Clearing its listener matters because a recycled holder may still carry one
             * from an earlier binding.
             */
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                holder.stationName.text = stations[position].name

                // A station can't be picked when it is paired with the station at the other end
                if (stations[position].id == 1 && otherEndStation?.id == 2 ||
                        stations[position].id == 2 && otherEndStation?.id == 1 ||
                        stations[position].id == 5 && otherEndStation?.id == 6 ||
                        stations[position].id == 6 && otherEndStation?.id == 5) {
                    holder.stationName.isEnabled = false
                    holder.stationName.setTextColor(ContextCompat.getColor(context!!, android.R.color.darker_gray))
                    holder.view.setOnClickListener(null)
                } else {
                    holder.view.setOnClickListener(StationClickListener(this, position))
                }
            }

            inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
                val stationName: TextView = view.findViewById(R.id.station_name)
            }
        }
    }

    /**
     * Edits passenger counts per type over passengers.allPassengers. Save hands the same
     * passengers object to onSavePassengers; cancel only dismisses.
     */
    class PassengerTypeDialog : DialogFragment() {

        var passengers = Passengers()
        var onSavePassengers: ((passengers: Passengers) -> Unit)? = null

        private lateinit var recycler: RecyclerView

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)
            val view = activity!!.layoutInflater.inflate(R.layout.dialog_passenger_type, null)

            val recycler: RecyclerView = view.findViewById(R.id.passenger_types_recycler)
            recycler.adapter = PassengerTypeAdapter(passengers.allPassengers)
            this.recycler = recycler

            builder.setView(view)
            val saveButton: Button = view.findViewById(R.id.save_passenger_types_button)
            saveButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    onSavePassengers?.invoke(passengers)
                    dismiss()
                }
            })
            val cancelButton: Button = view.findViewById(R.id.cancel_save_passenger_types_button)
            cancelButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    dismiss()
                }
            })

            return builder.create()
        }

        inner class PassengerTypeAdapter(private val passengerTypes: List<PassengerType>) : RecyclerView.Adapter<PassengerTypeAdapter.ViewHolder>() {
            val dialog = this@PassengerTypeDialog

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.passenger_type_cell, parent, false)
                return ViewHolder(view)
            }

            override fun getItemCount(): Int {
                return passengerTypes.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val passengerType = passengerTypes[position]
                // Formatted with %d so the count appears as a plain integer.
                holder.amount.text = String.format("%d", passengerType.amount)
                holder.passengerTypeName.text = passengerType.getName(context!!)

                // Both branches set a style, so a recycled holder never keeps bold text from a row
                // that had a non-zero count.
                if (passengerType.amount > 0) {
                    TextViewCompat.setTextAppearance(holder.amount, R.style.DialogTextBold)
                    TextViewCompat.setTextAppearance(holder.passengerTypeName, R.style.DialogTextBold)
                } else {
                    TextViewCompat.setTextAppearance(holder.amount, R.style.DialogText)
                    TextViewCompat.setTextAppearance(holder.passengerTypeName, R.style.DialogText)
                }

                holder.removeButton.setOnClickListener(PassengerTypeRemoveListener(this, passengerType))
                holder.addButton.setOnClickListener(PassengerTypeAddListener(this, passengerType))
                // The row body gets PassengerTypeNoOpListener instead of no listener at all.
                holder.view.setOnClickListener(PassengerTypeNoOpListener)
            }

            inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
                val amount: TextView = view.findViewById(R.id.passenger_type_amount)
                val passengerTypeName: TextView = view.findViewById(R.id.passenger_type_name)
                val removeButton: ImageButton = view.findViewById(R.id.remove_passenger)
                val addButton: ImageButton = view.findViewById(R.id.add_passenger)
            }
        }
    }

    /**
     * Edits pets and a wheelchair count for the trip. The host sets additions and
     * numberOfPassengers before showing the dialog, and gets the result through onSaveAdditions.
     */
    class AdditionsDialog : DialogFragment() {

        /**
         * Before the dialog exists, dialog is null and initialize changes nothing. onResume
         * repeats the call once the views are there.
         */
        var additions = Additions()
            set(value) {
                field = value
                initialize()
            }
        var numberOfPassengers = 0
        var onSaveAdditions: ((additions: Additions) -> Unit)? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)
            val dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_additions, null)
            builder.setView(dialogView)
            dialogView?.findViewById<Button>(R.id.save_additions_button)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    onSaveAdditions?.invoke(additions)
                    dismiss()
                }
            })
            dialogView?.findViewById<Button>(R.id.cancel_save_additions_button)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    dismiss()
                }
            })
            // Toggling the switch writes straight into additions, which is the object that save
            // hands to the callback.
            dialogView?.findViewById<Switch>(R.id.pet_switch)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    additions.hasPets = isChecked
                }
            })
            // The count never drops below 0.
            dialogView?.findViewById<ImageButton>(R.id.remove_wheelchair)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    if (additions.numberOfWheelchairs > 0) {
                        additions.numberOfWheelchairs -= 1
                        setWheelchairText()
                    }
                }
            })
            // Two limits apply: no more than 2 wheelchairs and no more than the passenger count.
            // With 1 passenger, the first tap gives 1 and the next shows wheelchairs_limit_error.
            // With 3 passengers, taps reach 2 and then show max_wheelchairs.
            dialogView?.findViewById<ImageButton>(R.id.add_wheelchair)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    if (additions.numberOfWheelchairs < 2) {
                        if (additions.numberOfWheelchairs < numberOfPassengers) {
                            additions.numberOfWheelchairs += 1
                            setWheelchairText()
                        } else {
                            Snackbar.make(dialogView, R.string.wheelchairs_limit_error, Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null).show()
                        }
                    } else if (additions.numberOfWheelchairs == 2) {
                        Snackbar.make(dialogView, context!!.getString(R.string.max_wheelchairs), Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show()
                    }
                }
            })
            return builder.create()
        }

        override fun onResume() {
            super.onResume()
            initialize()
        }

        private fun initialize() {
            dialog?.findViewById<Switch>(R.id.pet_switch)?.apply {
                isChecked = additions.hasPets
            }
            setWheelchairText()
        }

        /**
         * The plural form is chosen from the same count that is inserted into the text, for
         * example "1" against "2".
         */
        private fun setWheelchairText() {
            val wheelchairs = additions.numberOfWheelchairs
            dialog?.findViewById<TextView>(R.id.wheelchair_text)?.text = resources.getQuantityString(R.plurals.number_of_wheelchairs, wheelchairs, wheelchairs)
        }
    }

    /**
     * Uses one layout for three kinds of code. dialogType, set before show, picks which setup
     * relabels the view and which listener goes on the add button. The on* callbacks default to
     * empty lambdas, so a callback that was never set does nothing. loggedInUserToken is set only
     * for company agreements.
     */
    class VoucherDialog : DialogFragment() {

        companion object {
            const val VOUCHER_DIALOG_TYPE = "voucher"
            const val COMMUTER_CARD_DIALOG_TYPE = "commuter_card"
            const val COMPANY_AGREEMENT_DIALOG_TYPE = "company_agreement"
        }

        var titleTextView: TextView? = null
        var infoTextView: TextView? = null
        var inputLayout: TextInputLayout? = null
        var addButton: Button? = null

        var onAddVoucher: (voucher: VoucherModel?) -> Unit = {}
        var onAddCommuterCard: (commuterCard: CommuterCardModel?) -> Unit = {}
        var onAddCompanyAgreement: (companyAgreement: CompanyAgreementData?) -> Unit = {}
        var loggedInUserToken: String? = null

        var dialogType = VOUCHER_DIALOG_TYPE

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)
            val dialogView = activity!!.layoutInflater.inflate(R.layout.dialog_vouchers, null)
            builder.setView(dialogView)

            titleTextView = dialogView.findViewById(R.id.voucher_dialog_title)
            infoTextView = dialogView.findViewById(R.id.voucher_info)
            inputLayout = dialogView.findViewById(R.id.voucher_input_layout)
            inputLayout?.editText?.apply {
                // The AllCaps filter upper-cases each character as it is typed.
                filters = arrayOf<InputFilter>(InputFilter.AllCaps())
            }
            dialogView?.findViewById<Button>(R.id.cancel_add_voucher_button)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    dismiss()
                }
            })

            addButton = dialogView?.findViewById<Button>(R.id.add_voucher_button)

            // Any other dialogType leaves the layout's default texts and puts no listener on the
            // add button.
            when (dialogType) {
                VOUCHER_DIALOG_TYPE -> setupVoucher()
                COMMUTER_CARD_DIALOG_TYPE -> setupCommuterCard()
                COMPANY_AGREEMENT_DIALOG_TYPE -> setupCompanyAgreement()
            }

            return builder.create()
        }

        private fun setupVoucher() {
            titleTextView?.text = resources.getString(R.string.voucher)
            infoTextView?.text = resources.getString(R.string.voucher_info)
            inputLayout?.hint = resources.getString(R.string.voucher)
            addButton?.text = resources.getString(R.string.add_voucher)
            addButton?.setOnClickListener(VoucherClickListener(this))
        }

        private fun setupCommuterCard() {
            titleTextView?.text = resources.getString(R.string.commuter_card)
            infoTextView?.text = resources.getString(R.string.commuter_card_info)
            inputLayout?.hint = resources.getString(R.string.commuter_card)
            addButton?.text = resources.getString(R.string.add_commuter_card)
            addButton?.setOnClickListener(CommuterCardClickListener(this))
        }

        private fun setupCompanyAgreement() {
            titleTextView?.text = resources.getString(R.string.company_agreement)
            infoTextView?.text = resources.getString(R.string.company_agreement_info)
            inputLayout?.hint = resources.getString(R.string.company_agreement)
            addButton?.text = resources.getString(R.string.add_company_agreement)
            addButton?.setOnClickListener(CompanyAgreementClickListener(this))
        }
    }

    /**
     * Only the exact string "1.00" keeps the one-way/return choice visible, so "1" or "1.0" do
     * not. Any other value, a missing key or a null map triggers the one-way button's listener
     * through callOnClick and then hides the choice.
     */
    private fun adjustRules(rules: Map<String, String>?) {
        val allowReturn = rules?.get("ALLOW_RETURN")
        if (allowReturn == "1.00") {
            view!!.findViewById<LinearLayout>(R.id.booking_type_layout).visibility = View.VISIBLE
        } else {
            view!!.findViewById<Button>(R.id.oneWayButton).callOnClick()
            view!!.findViewById<LinearLayout>(R.id.booking_type_layout).visibility = View.GONE
        }
    }

    /**
     * Shows the one-way/return choice again but leaves tripType as it is, so a trip forced to
     * one-way stays one-way until the user changes it.
     */
    private fun removeRules() {
        rules = null
        view!!.findViewById<LinearLayout>(R.id.booking_type_layout).visibility = View.VISIBLE
    }

    /**
     * The menu is inflated only when it is empty, so this fragment adds no items to a menu that
     * already has some.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menu?.size() == 0) {
            inflater?.inflate(R.menu.toolbar_menu_voucher, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item!!.itemId) {
            R.id.book_with_voucher -> {
                val dialog = VoucherDialog()
                dialog.dialogType = VoucherDialog.VOUCHER_DIALOG_TYPE
                dialog.onAddVoucher = {
                    voucherModel = it
                }
                dialog.show(activity?.supportFragmentManager, "voucherDialog")
                true
            }
            R.id.book_with_commuter_card -> {
                val dialog = VoucherDialog()
                dialog.dialogType = VoucherDialog.COMMUTER_CARD_DIALOG_TYPE
                // The setter runs first and clears any voucher. The passenger list is then rebuilt
                // from the card's rules, which are null when the callback receives null.
                dialog.onAddCommuterCard = {
                    commuterCardModel = it
                    passengers = Passengers(it?.rules)
                }
                dialog.show(activity?.supportFragmentManager, "voucherDialog")
                true
            }
            R.id.use_company_agreements -> {
                // A company agreement needs a logged-in user, whose token goes to the dialog.
                // Without one, an explanatory dialog is shown instead.
                val loggedInUserData = AccountUtils.getLoggedInUserData(activity!!)
                if (loggedInUserData != null) {
                    val dialog = VoucherDialog()
                    dialog.dialogType = VoucherDialog.COMPANY_AGREEMENT_DIALOG_TYPE
                    dialog.loggedInUserToken = loggedInUserData.token
                    dialog.onAddCompanyAgreement = {
                        companyAgreementData = it
                        view!!.findViewById<LinearLayout>(R.id.company_agreement_layout).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.company_agreement).text = it?.token
                    }
                    dialog.show(activity?.supportFragmentManager, "voucherDialog")
                } else {
                    val dialog = UserNotLoggedInDialog()
                    dialog.show(activity?.supportFragmentManager, "userNotLoggedInDialog")
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * An informational dialog. Its OK button has a null listener, so tapping it only closes the
     * dialog.
     */
    class UserNotLoggedInDialog : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity)

            builder.setMessage(R.string.company_agreement_no_logged_in_user)
                    .setTitle(R.string.company_agreement)

            builder.setPositiveButton(R.string.ok, null)

            // Create the AlertDialog object and return it
            return builder.create()
        }
    }
}
