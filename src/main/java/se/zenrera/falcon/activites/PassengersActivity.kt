/*
 * Lists the current trip's outbound passengers and controls the step after passenger entry.
 * onCreate sets up the list, fills the first passenger from the stored account if the user is
 * logged in, then posts the trip's main transaction. Until that request succeeds, the list is
 * hidden and the next button is disabled. The adapter reads the shared CurrentTripData passenger
 * list on every bind. For that reason, onResume and the login callback rebind it and recompute the
 * button after passengers are edited elsewhere. The next button leads to outbound food pre-order,
 * then inbound food pre-order, or else the trip summary, depending on the returned transaction.
 */
package se.zenrera.falcon.activites

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import se.zenrera.falcon.R
import se.zenrera.falcon.activites.foodpreorder.FoodPreOrderActivity
import se.zenrera.falcon.analytics.FalconAnalytics
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dbase.MyAccountDb
import se.zenrera.falcon.dbase.MyAccountDbDao
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.dialog.LoginDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.network.tardisModels.TransactionData
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.isAllChildren
import se.zenrera.falcon.utils.FoodPreOrderUtil
import se.zenrera.falcon.utils.LoyaltyUtils
import se.zenrera.falcon.utils.SharedPrefUtil

class PassengersActivity : AppCompatActivity() {
    /**
     * Assigned only in the success branch of getTransaction. goToNextStep dereferences it with !!,
     * so the next button must stay disabled while it is null.
     */
    var transactionData: TransactionData? = null
    /**
     * Loaded from the local account table in getLoggedInUserData, and stays null while no user is
     * logged in.
     */
    var myAccount: MyAccountDb? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passengers)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.passengers_recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = PassengersAdapter()
        // The account prefill runs before the request starts, so the first row already holds the
        // user's details when the list becomes visible.
        getLoggedInUserData()
        getTransaction()
    }

    override fun onResume() {
        super.onResume()
        val recyclerView = findViewById<RecyclerView>(R.id.passengers_recycler_view)
        // Rows open PassengerDetailsActivity, which can change passengers in CurrentTripData. The
        // adapter keeps no copy, so a full rebind rereads the current values.
        recyclerView.adapter!!.notifyDataSetChanged()
        val nextButton = findViewById<Button>(R.id.go_to_trip_summary_button)
        // onResume also runs right after onCreate, while transactionData is still null, so the
        // button stays disabled until the response handler enables it. This line requires
        // outboundPassengers to be non-null.
        nextButton.isEnabled = haveAllPassengersInfo(CurrentTripData.outboundPassengers!!) && transactionData != null
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)

        // The login item is offered only to a user who is not logged in; returning false shows no
        // menu at all.
        return if (!SharedPrefUtil.isUserLoggedIn(this)) {
            menuInflater.inflate(R.menu.toolbar_menu_passengers, menu)
            true
        }else {
            false
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        // After the login callback calls invalidateOptionsMenu, returning false here hides the
        // menu for the now logged-in user.
        return !SharedPrefUtil.isUserLoggedIn(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.log_in_menu_item) {
            val loginDialog = LoginDialog()

            // Runs after a successful login and repeats the prefill, drops the login menu, rebinds
            // the rows and recomputes the button before closing the dialog.
            loginDialog.onUserLoggedIn = {
                getLoggedInUserData()

                invalidateOptionsMenu()
                val recyclerView = findViewById<RecyclerView>(R.id.passengers_recycler_view)
                recyclerView.adapter!!.notifyDataSetChanged()
                val nextButton = findViewById<Button>(R.id.go_to_trip_summary_button)
                // Stays disabled until the transaction has arrived, as in onResume.
                nextButton.isEnabled = haveAllPassengersInfo(CurrentTripData.outboundPassengers!!) && transactionData != null

                loginDialog.dismiss()
            }
            loginDialog.show(supportFragmentManager, "LoginDialog")
            return true
        }else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun getLoggedInUserData() {
        if (SharedPrefUtil.isUserLoggedIn(this)) {
            // The stored username serves as the email key for the account lookup.
            val email = SharedPrefUtil.getFromPrefs(this, SharedPrefUtil.USERNAME, "")
            val app = application as FalconApp
            val daoSession = app.daoSession
            // first() throws NoSuchElementException when no stored account matches the email. A
            // logged-in state therefore needs a matching row in the account table.
            myAccount = daoSession.myAccountDbDao.queryBuilder().where(MyAccountDbDao.Properties.Email.eq(email)).list().first()

            // Only passenger index 0 is overwritten, and every call overwrites it again, replacing
            // whatever was typed into that slot before. A non-empty outbound list is required.
            val firstPassenger = CurrentTripData.outboundPassengers!![0]
            firstPassenger.firstname = myAccount?.firstname
            firstPassenger.lastname = myAccount?.lastname
            firstPassenger.mobile = myAccount?.mobile
            firstPassenger.email = myAccount?.email

            if (CurrentTripData.isReturnTrip()) {
                val firstReturnPassenger = CurrentTripData.inboundPassengers!![0]
                firstReturnPassenger.firstname = myAccount?.firstname
                firstReturnPassenger.lastname = myAccount?.lastname
                firstReturnPassenger.mobile = myAccount?.mobile
                firstReturnPassenger.email = myAccount?.email
            }

            // Put membership number to currentTripData if user has any
            LoyaltyUtils.getLoyaltyForLoggedInUser(this)?.let {
                // The member number is keyed by the first outbound passenger's id. If
                // loyaltyNumbers is null, the number is simply not recorded.
                CurrentTripData.loyaltyNumbers?.put(firstPassenger.id, it.memberNumber)
            }
        }
    }

    /**
     * The lint warning about an ignored subscribe result is suppressed; the returned Disposable is
     * not kept.
     */
    @SuppressLint("CheckResult")
    private fun getTransaction() {
        val recyclerView = findViewById<RecyclerView>(R.id.passengers_recycler_view)
        // These resets also run again when the error dialog's Retry calls this method, so each
        // attempt starts from the loading state.
        recyclerView.visibility = View.GONE
        val nextButton = findViewById<Button>(R.id.go_to_trip_summary_button)
        nextButton.isEnabled = false
        val progressBar = findViewById<ProgressBar>(R.id.passengers_progress_bar)
        progressBar.visibility = View.VISIBLE
        // Results are observed on the main thread because both handlers change views.
        TardisRestProvider.getInstance().postTripTransaction(CurrentTripData.mainTransaction)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // On an unsuccessful response the progress bar stays visible, the list hidden and
                // the button disabled, and the error dialog's Retry posts again.
                if (it.isSuccessful) {
                    transactionData = it.body()?.data
                    val progressBar = findViewById<ProgressBar>(R.id.passengers_progress_bar)
                    progressBar.visibility = View.GONE
                    val recyclerView = findViewById<RecyclerView>(R.id.passengers_recycler_view)
                    recyclerView.visibility = View.VISIBLE
                    val nextButton = findViewById<Button>(R.id.go_to_trip_summary_button)
                    // transactionData has just been assigned here, so passenger completeness alone
                    // decides the button.
                    nextButton.isEnabled = haveAllPassengersInfo(CurrentTripData.outboundPassengers!!)
                } else {
                    showErrorDialog()
                }
            }, Consumer {
                // A stream error, such as a failed connection, is logged and leads to the same
                // retryable dialog as an unsuccessful response.
                Log.e("PassengersActivity", it.localizedMessage)
                showErrorDialog()
            })
    }

    /**
     * The Retry callback reruns getTransaction, which resets the loading state and posts again.
     * Each further failure opens another dialog.
     */
    private fun showErrorDialog() = ErrorDialog.show(this, getString(R.string.booking_error_message)) { getTransaction() }

    /**
     * Type 7 passengers need only a first and last name; every other type also needs a mobile
     * number and an email address. The first null or empty field returns false. For example, a
     * type 7 passenger with both names plus an adult without an email gives false. An empty list
     * passes the loop.
     */
    private fun haveAllPassengersInfo(passengers: List<PassengerModel>): Boolean {
        for (passenger in passengers) {
            when(passenger.passengerTypeId) {
                7 -> {
                    if (passenger.firstname.isNullOrEmpty()) {
                        return false
                    }
                    if (passenger.lastname.isNullOrEmpty()) {
                        return false
                    }
                }
                else ->{
                    if (passenger.firstname.isNullOrEmpty()) {
                        return false
                    }
                    if (passenger.lastname.isNullOrEmpty()) {
                        return false
                    }
                    if (passenger.mobile.isNullOrEmpty()) {
                        return false
                    }
                    if (passenger.email.isNullOrEmpty()) {
                        return false
                    }
                }
            }
        }

        // If we only have child passengers closest relative on same booking needs to exist.
        if (CurrentTripData.outboundPassengers!!.isAllChildren()) {
            // The check uses CurrentTripData.outboundPassengers rather than the parameter. Every
            // caller in this class passes that same list. Only the relative's presence is checked,
            // not its fields.
            return CurrentTripData.closestRelative != null
        }
        return true
    }

    /**
     * transactionData must be non-null here; that holds because the button is enabled only after a
     * successful response.
     */
    fun goToNextStep(view: View) {
        FalconAnalytics.logPassengerDetailsPopulatedEvent(this)
        // Should go to different order pages depending on returnTrip and food products in trip.
        if (FoodPreOrderUtil.canPreOrderFoodFor(transactionData!!.transaction.outbound)) {
            FalconAnalytics.logFoodPreorderAvailableEvent(this, true, CurrentTripData.selectedOutboundProduct!!)
            val foodPreOrderIntent = Intent(this, FoodPreOrderActivity::class.java)
            foodPreOrderIntent.putExtra(FoodPreOrderActivity.IS_OUTBOUND, true)
            startActivity(foodPreOrderIntent)
        }else if (CurrentTripData.isReturnTrip() && FoodPreOrderUtil.canPreOrderFoodFor(transactionData!!.transaction.inbound)) {
            FalconAnalytics.logFoodPreorderAvailableEvent(this, false, CurrentTripData.selectedInboundProduct!!)
            val foodPreOrderIntent = Intent(this, FoodPreOrderActivity::class.java)
            foodPreOrderIntent.putExtra(FoodPreOrderActivity.IS_OUTBOUND, false)
            startActivity(foodPreOrderIntent)
        }else {
            val tripSummaryIntent = Intent(this, TripSummaryActivity::class.java)
            startActivity(tripSummaryIntent)
        }
    }

    inner class PassengersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // For example, three children give four rows, and the last row is the closest
            // relative. Two adults give two rows.
            val amountOfPassengers = CurrentTripData.outboundPassengers!!.size

            if (CurrentTripData.outboundPassengers!!.isAllChildren()) {
                // Need to add 1 for the closest relative passenger view.
                return amountOfPassengers + 1
            }else {
                return amountOfPassengers
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType carries the layout resource id from getItemViewType, so it is inflated
            // directly.
            val passengerCell = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return PassengerViewHolder(passengerCell)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // If we have amountOfPassengers + 1 element we need to populate the closest relative cell as well.
            val passengers = CurrentTripData.outboundPassengers!!
            // Positions 0 to size-1 are passengers. Position size exists only in the all-children
            // case and is the relative row.
            if (position < passengers.size) {
                bindPassengerViewHolder(holder as PassengerViewHolder, position)
            }else {
                bindClosestRelativeViewHolder(holder as PassengerViewHolder, position)
            }
        }

        private fun bindPassengerViewHolder(passengerHolder: PassengerViewHolder, position: Int) {
            val passengers = CurrentTripData.outboundPassengers!!
            // The label receives the one-based number and the total, for example 2 and 3 for
            // position 1 of three passengers.
            passengerHolder.numberOfPassenger.text = resources.getString(R.string.passenger_number, position + 1, passengers.size)
            // passengerTypeId must be non-null for the name lookup.
            passengerHolder.passengerTypeName.text = CurrentTripData.passengers.getNameFor(passengers[position].passengerTypeId!!, this@PassengersActivity)
            val passenger = passengers[position]
            // The placeholder text appears only when both names are empty; otherwise the two
            // fields are joined with a space.
            passengerHolder.firstAndLastName.text = if(passenger.firstname.isNullOrEmpty() && passenger.lastname.isNullOrEmpty()) {
                resources.getString(R.string.first_and_last_name)
            }else {
                passenger.firstname + " " + passenger.lastname
            }
            passengerHolder.phoneNumber.text = if (passenger.mobile.isNullOrEmpty()) {
                resources.getString(R.string.phone_number)
            }else {
                passenger.mobile
            }
            passengerHolder.email.text = if (passenger.email.isNullOrEmpty()) {
                resources.getString(R.string.email)
            }else {
                passenger.email
            }

            // A reused row shows again what a type 7 passenger or the relative cell hid.
            passengerHolder.passengerTypeName.visibility = View.VISIBLE
            passengerHolder.phoneNumber.visibility = View.VISIBLE
            passengerHolder.email.visibility = View.VISIBLE
            // INVISIBLE, unlike GONE, keeps the space of the hidden views, so the row keeps its
            // height.
            if (passenger.passengerTypeId == 7) {
                // Hide phone and email views for passenger type 7.
                passengerHolder.phoneNumber.visibility = View.INVISIBLE
                passengerHolder.email.visibility = View.INVISIBLE
            }

            passengerHolder.view.setOnClickListener {
                val passengerDetailsIntent = Intent(this@PassengersActivity, PassengerDetailsActivity::class.java)
                // The index refers to CurrentTripData.outboundPassengers, which
                // PassengerDetailsActivity is given to edit.
                passengerDetailsIntent.putExtra(PassengerDetailsActivity.PASSENGER_INDEX, position)
                startActivity(passengerDetailsIntent)
            }
        }

        private fun bindClosestRelativeViewHolder(relativeHolder: PassengerViewHolder, position: Int) {
            relativeHolder.numberOfPassenger.text = resources.getString(R.string.closest_relative)
            // The relative has no passenger type, so the label is hidden. bindPassengerViewHolder
            // makes it visible again if the row is reused.
            relativeHolder.passengerTypeName.visibility = View.INVISIBLE
            val relative = CurrentTripData.closestRelative

            // A reused row shows the phone that a type 7 passenger hid.
            relativeHolder.phoneNumber.visibility = View.VISIBLE
            if (relative != null) {
                relativeHolder.firstAndLastName.text = relative.firstname + " " + relative.lastname
                relativeHolder.phoneNumber.text = relative.mobile
            }else {
                relativeHolder.firstAndLastName.text = resources.getString(R.string.first_and_last_name)
                relativeHolder.phoneNumber.text = resources.getString(R.string.phone_number)
            }

            // Relative should not have any email address shown in the list.
            relativeHolder.email.visibility = View.GONE

            relativeHolder.view.setOnClickListener {
                val passengerDetailsIntent = Intent(this@PassengersActivity, PassengerDetailsActivity::class.java)
                // For the relative row, this index equals outboundPassengers.size, one past the
                // last passenger index.
                passengerDetailsIntent.putExtra(PassengerDetailsActivity.PASSENGER_INDEX, position)
                startActivity(passengerDetailsIntent)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // There is a single view type, so every holder is a PassengerViewHolder and the casts
            // in onBindViewHolder hold.
            return R.layout.passenger_cell
        }

        /**
         * Looks up the five row views once, so binding only sets their text, visibility and click
         * handling.
         */
        inner class PassengerViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val numberOfPassenger = view.findViewById<TextView>(R.id.passenger_number)
            var passengerTypeName = view.findViewById<TextView>(R.id.passenger_type_name)
            var firstAndLastName = view.findViewById<TextView>(R.id.first_and_last_name)
            var phoneNumber = view.findViewById<TextView>(R.id.phone_number)
            var email = view.findViewById<TextView>(R.id.email)
        }
    }
}
