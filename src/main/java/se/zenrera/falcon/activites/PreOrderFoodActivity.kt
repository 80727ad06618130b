/*
 * Shows a food pre-order offer for one leg of the booked trip and routes the user onward. onCreate
 * reads which leg from the IS_OUTBOUND extra. getTransaction then posts
 * CurrentTripData.mainTransaction, and the result is rendered on the main thread by setFrame,
 * which picks a breakfast or meal offer from that leg's departure hour and wires the buttons.
 * Accepting opens the passenger step. Declining on the outbound leg of a return trip restarts this
 * screen for the inbound leg; otherwise it goes to the trip summary.
 */
package se.zenrera.falcon.activites

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Calendar

import retrofit2.Response

import se.zenrera.falcon.R
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.TransactionData
import se.zenrera.falcon.network.tardisModels.TripTransactionModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.utils.DateUtils
import se.zenrera.falcon.utils.LoggerUtil

class PreOrderFoodActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)


        // Read before getTransaction so that setFrame renders the requested leg; a missing extra
        // means outbound.
        isOutbound = intent.getBooleanExtra(IS_OUTBOUND, true)

        getTransaction()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late response from reaching setFrame or the error dialog after the
        // activity is gone.
        transactionSubscription?.dispose()
    }

    private fun getTransaction() {
        var tripTransactionModel: TripTransactionModel? = CurrentTripData.mainTransaction

        // A response without a body or data throws inside the success handler, which hands it
        // to the error handler instead of rendering.
        transactionSubscription = TardisRestProvider.getInstance().postTripTransaction(tripTransactionModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<BaseModel<TransactionData>>> { response ->
                    this.setFrame(response?.body()?.data ?: throw NullPointerException())
                }, Consumer<Throwable> { error ->
                    Log.e("Error", RestErrorHelper.getErrorMessage(error, applicationContext))
                    // The dialog's retry action runs getTransaction again, which sends a new
                    // request.
                    showErrorDialog()
                })
    }

    private fun showErrorDialog() = ErrorDialog.show(this, getString(R.string.error_loading_food_pre_order)) { getTransaction() }

    private fun setFrame(data: TransactionData) {
        val frame = findViewById<ViewGroup>(R.id.frame)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.activity_order_food_chef, null)

        val time: Calendar
        if (isOutbound) {
            time = DateUtils.convertStringToDate(data.transaction.outbound.date + " " + data.transaction.outbound.departureTime, "time_date")
            view.findViewById<TextView>(R.id.departure_return).text = getString(R.string.food_pre_order_departure_title)
        } else {
            time = DateUtils.convertStringToDate(data.transaction.inbound.date + " " + data.transaction.inbound.departureTime, "time_date")
            view.findViewById<TextView>(R.id.departure_return).text = getString(R.string.food_pre_order_return_title)
        }

        // Hour on the 24-hour clock of the chosen leg's departure.
        val hour = time.get(Calendar.HOUR_OF_DAY)

        LoggerUtil.log("HOUR", hour.toString())


        with(view) {
            // Departures before 09:00 get the breakfast offer; e.g. 08:45 gives hour 8 and
            // breakfast, while 09:00 gives hour 9 and the meal offer.
            if (hour < 9) {
                findViewById<ImageView>(R.id.chef_image).setImageResource(R.drawable.chefpreorder)
                findViewById<TextView>(R.id.preornder_meal_title).text = getString(R.string.food_pre_order_breakfast_title)
                findViewById<TextView>(R.id.preornder_meal_text).text = getString(R.string.food_pre_order_breakfast_message)
            } else {
                findViewById<ImageView>(R.id.chef_image).setImageResource(R.drawable.chefpreorder_plus)
                findViewById<TextView>(R.id.preornder_meal_title).text = getString(R.string.food_pre_order_meal_title)
                findViewById<TextView>(R.id.preornder_meal_text).text = getString(R.string.food_pre_order_meal_message)
            }
        }


        frame.addView(view)

        setOriginDestination(data)
        setListeners()
    }

    private fun setListeners() {
        findViewById<Button>(R.id.accept_preorder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToPassengersActivity()
            }
        })
        findViewById<Button>(R.id.cancel_preorder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Declining the outbound offer on a return trip shows this screen again for the
                // inbound leg.
                if (isOutbound && CurrentTripData.isReturnTrip()) {
                    // Reuses the starting intent so its other extras carry over, with only
                    // IS_OUTBOUND switched to false. Calling finish removes the outbound instance
                    // from the back stack.
                    val intent = getIntent()
                    intent.putExtra(IS_OUTBOUND, false)
                    finish()
                    startActivity(intent)
                } else {
                    // One-way trips, and the inbound leg of a return trip, go straight to the trip
                    // summary.
                    var intent = Intent(this@PreOrderFoodActivity, TripSummaryActivity::class.java)
                    finish()
                    startActivity(intent)
                }

            }
        })
    }

    fun goToPassengersActivity() {
        startActivity(Intent(this, PreOrderPassengersActivity::class.java))
    }

    private fun setOriginDestination(data: TransactionData) {


    }

    companion object {
        const val IS_OUTBOUND = "is_outbound"
    }

    /**
     * Leg this screen shows: true for outbound, false for inbound.
     */
    var isOutbound: Boolean = true

    /**
     * Pending transaction request, kept so onDestroy can cancel it.
     */
    var transactionSubscription: Disposable? = null


}
