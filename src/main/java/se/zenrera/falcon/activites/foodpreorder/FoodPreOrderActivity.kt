/*
 * Shows the food pre-order offer for one leg of the current trip and sends the user on to the next
 * screen. onCreate reads the leg direction from the intent. getTransaction then posts
 * CurrentTripData.mainTransaction, keeps the returned TransactionData and fills the screen for the
 * outbound or inbound leg through setData. Both buttons stay disabled until a successful response,
 * then log analytics and start the next screen. Accepting opens FoodPreOrderPassengersActivity
 * with the leg's flags. Declining an outbound leg reopens this activity for the inbound leg when
 * that leg can be pre-ordered, and otherwise opens the trip summary.
 */
package se.zenrera.falcon.activites.foodpreorder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_food_pre_order.*
import retrofit2.Response
import se.zenrera.falcon.R
import se.zenrera.falcon.activites.TripSummaryActivity
import se.zenrera.falcon.analytics.FalconAnalytics
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.TransactionData
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getStationNameFor
import se.zenrera.falcon.utils.FoodPreOrderUtil

class FoodPreOrderActivity : AppCompatActivity() {

    /**
     * Set only by a successful response in getTransaction. The decline listener dereferences it
     * with !!, which relies on the buttons staying disabled until it is set.
     */
    var transactionData: TransactionData? = null
    /**
     * Stays true when the extra is absent, so a launch without IS_OUTBOUND shows the outbound leg.
     */
    var isOutbound = true
    /**
     * Both flags are derived from the shown leg in getTransaction and forwarded as extras when the
     * user accepts.
     */
    var isBreakfast = false
    var isPlus = false
    /**
     * Kept so onDestroy can dispose it and stop the callback from touching views after the
     * activity is gone.
     */
    var transactionSubscription: Disposable? = null

    companion object {
        const val IS_OUTBOUND = "is_outbound"
        const val IS_BREAKFAST = "is_breakfast"
        const val IS_PLUS = "is_plus"
        const val IS_INBOUND_AVAILABLE = "is_inbound_available"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_pre_order)
        setSupportActionBar(toolbar)
        // Must be read before getTransaction, because the response handler picks the leg from this
        // flag.
        isOutbound =  intent.getBooleanExtra(IS_OUTBOUND, true)
        getTransaction()
        setListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        transactionSubscription?.dispose()
    }

    @SuppressLint("CheckResult")
    private fun getTransaction() {
        // Disables both buttons before the request so their listeners cannot run while
        // transactionData is still null. A retry from the error dialog resets the screen the same
        // way.
        hideUIElements()
        val transactionModel =  CurrentTripData.mainTransaction
        val call = TardisRestProvider.getInstance().postTripTransaction(transactionModel)
        // The callback touches views, so it is moved to the main thread. An unsuccessful response
        // or an error leaves the spinner showing and both buttons disabled, and shows ErrorDialog.
        transactionSubscription = call.observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Response<BaseModel<TransactionData>>> { response ->
            if (response.isSuccessful) {
                showUIElements()
                transactionData = response.body()?.data
                val trip = if(isOutbound)  {
                    transactionData?.transaction?.outbound
                } else {
                    transactionData?.transaction?.inbound
                }
                // The !! throws if the response has no leg for this direction, for example no
                // inbound leg on a return-leg screen.
                isBreakfast = FoodPreOrderUtil.isBreakfastServed(trip!!)
                val productId = trip.productId
                // This is the same productId == 3 test that setData uses to choose the plus texts.
                isPlus = productId != null && productId == 3
                setData(trip)
            } else {
                showErrorDialog()
            }
        }, Consumer<Throwable> { t ->
            Log.e("Error", RestErrorHelper.getErrorMessage(t, applicationContext))
            showErrorDialog()
        })
    }

    /**
     * The dialog's retry callback runs getTransaction again, which hides the UI and replaces
     * transactionSubscription.
     */
    private fun showErrorDialog() = ErrorDialog.show(this, getString(R.string.error_loading_food_pre_order)) { getTransaction() }

    private fun hideUIElements() {
        food_pre_order_info_layout.visibility = View.GONE
        food_pre_order_progress.visibility = View.VISIBLE
        accept_food_pre_order.isEnabled = false
        cancel_food_pre_order.isEnabled = false
    }

    private fun showUIElements() {
        food_pre_order_info_layout.visibility = View.VISIBLE
        food_pre_order_progress.visibility = View.GONE
        accept_food_pre_order.isEnabled = true
        cancel_food_pre_order.isEnabled = true
    }

    private fun setListeners() {
        accept_food_pre_order.setOnClickListener {
            // Log food pre order selected
            if (isOutbound) {
                // The product selected for the shown leg must already be set in CurrentTripData,
                // or the !! throws.
                FalconAnalytics.logFoodPreOrderSelectedEvent(this, isOutbound, CurrentTripData.selectedOutboundProduct!!)
            } else {
                FalconAnalytics.logFoodPreOrderSelectedEvent(this, isOutbound, CurrentTripData.selectedInboundProduct!!)
            }
            val intent = Intent(this, FoodPreOrderPassengersActivity::class.java)
            intent.putExtra(IS_OUTBOUND, isOutbound)
            intent.putExtra(IS_BREAKFAST, isBreakfast)
            intent.putExtra(IS_PLUS, isPlus)
            // The same check as "no, thanks" below: may the return leg's meals be pre-ordered?
            val inbound = transactionData?.transaction?.inbound
            // A missing inbound leg gives false, so one-way trips forward false.
            intent.putExtra(IS_INBOUND_AVAILABLE, inbound != null && FoodPreOrderUtil.canPreOrderFoodFor(inbound))
            startActivity(intent)
        }
        cancel_food_pre_order.setOnClickListener {
            // Log food pre order declined
            if (isOutbound) {
                FalconAnalytics.logFoodPreOrderDeclinedEvent(this, isOutbound, CurrentTripData.selectedOutboundProduct!!)
            } else {
                FalconAnalytics.logFoodPreOrderDeclinedEvent(this, isOutbound, CurrentTripData.selectedInboundProduct!!)
            }
            // Only an outbound leg of a return trip whose inbound leg allows pre-ordering leads to
            // a second pass. The !! chain throws if such a trip's transaction has no inbound leg.
            if (isOutbound && CurrentTripData.isReturnTrip() && FoodPreOrderUtil.canPreOrderFoodFor(transactionData!!.transaction!!.inbound!!)) {
                FalconAnalytics.logFoodPreorderAvailableEvent(this, false, CurrentTripData.selectedInboundProduct!!)
                val intent = Intent(this@FoodPreOrderActivity, FoodPreOrderActivity::class.java)
                // Only the direction is passed. The new instance runs its own request and derives
                // the breakfast and plus flags for the inbound leg.
                intent.putExtra(IS_OUTBOUND, false)
                startActivity(intent)
            } else {
                val intent = Intent(this@FoodPreOrderActivity, TripSummaryActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun setData(trip: TripModel) {
        // Title
        if (isOutbound) {
            direction_text.text = getString(R.string.food_pre_order_departure_title)
        } else {
            direction_text.text = getString(R.string.food_pre_order_return_title)
        }
        // Time and station info
        time_stations_text.text = getString(R.string.food_pre_order_origin_destination, trip.departureTime?.substring(0..4), CurrentTripData.stations?.getStationNameFor(trip.originId!!), trip.arrivalTime?.substring(0..4), CurrentTripData.stations?.getStationNameFor(trip.destinationId!!))
        // Food description
        if (FoodPreOrderUtil.isBreakfastServed(trip)) {
            val productId = trip.productId
            if (productId != null && productId == 3) {
                food_title.text = getString(R.string.food_pre_order_breakfast_plus_title)
                food_description.text = getString(R.string.food_pre_order_breakfast_plus_message)
            } else {
                food_title.text = getString(R.string.food_pre_order_breakfast_title)
                food_description.text = getString(R.string.food_pre_order_breakfast_message)
            }
        } else {
            val productId = trip.productId
            if (productId != null && productId == 3) {
                food_title.text = getString(R.string.food_pre_order_meal_plus_title)
                food_description.text = getString(R.string.food_pre_order_meal_plus_message)
            } else {
                food_title.text = getString(R.string.food_pre_order_meal_title)
                food_description.text = getString(R.string.food_pre_order_meal_message)
            }
        }
    }
}
