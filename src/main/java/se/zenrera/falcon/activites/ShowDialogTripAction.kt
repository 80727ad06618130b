/*
 * Records a chosen trip, product and addons for the outbound or return leg in the shared
 * CurrentTripData, then posts the main transaction and routes to the next screen. The adapter's
 * activity supplies the leg direction, the views to hide and show, and the context for analytics,
 * intents and the error dialog. Invoking the object runs selectTrip, so it fits anywhere a
 * no-argument callback is expected. On a failed response or an error, retry re-runs selectTrip,
 * repeating the logging and stores before posting again.
 */
package se.zenrera.falcon.activites

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import se.zenrera.falcon.R
import se.zenrera.falcon.analytics.FalconAnalytics
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.tripsearch.CurrentTripData

/**
 * productIndex indexes tripModel.products, and productToken is stored as
 * CurrentTripData.productsToken.
 */
internal class ShowDialogTripAction(private val adapter: TripSearchResultActivity.SearchTripResultAdapter,
                                    private val tripModel: TripModel,
                                    private val productIndex: Int,
                                    private val productDialog: TripSearchResultActivity.ProductDialog,
                                    private val tripDate: Calendar,
                                    private val productToken: String) : () -> Unit {

    override fun invoke() {
        selectTrip()
    }

    /**
     * The stores into CurrentTripData all happen before the post is made.
     */
    fun selectTrip() {
        FalconAnalytics.logProductSelectedEvent(adapter.activity,
                adapter.activity.isOutbound,
                tripModel.products!![productIndex],
                productDialog.selectedAddons)

        if (adapter.activity.isOutbound) {
            CurrentTripData.departureDate = tripDate
            // Keeps the return date from falling before departure; e.g. a departure on the 12th
            // with a return on the 10th moves the return to the 12th.
            if (CurrentTripData.departureDate.after(CurrentTripData.returnDate)) {
                CurrentTripData.returnDate = CurrentTripData.departureDate
            }
            CurrentTripData.selectedOutboundTrip = tripModel
            CurrentTripData.selectedOutboundProduct = tripModel.products!![productIndex]
            CurrentTripData.selectedOutboundAddons = productDialog.selectedAddons
        } else {
            CurrentTripData.returnDate = tripDate
            CurrentTripData.selectedInboundTrip = tripModel
            CurrentTripData.selectedInboundProduct = tripModel.products!![productIndex]
            CurrentTripData.selectedInboundAddons = productDialog.selectedAddons
        }

        CurrentTripData.productsToken = productToken

        // The list is hidden and the progress bar shown while the post runs; neither is restored
        // here on success or failure.
        adapter.activity.findViewById<RecyclerView>(R.id.trip_search_recycler).visibility = View.GONE
        val progressBar =
                adapter.activity.findViewById<ProgressBar>(R.id.trip_search_progress_bar)
        progressBar.visibility = View.VISIBLE

        TardisRestProvider.getInstance().postTripTransaction(
                CurrentTripData.mainTransaction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({response ->
                    // An error answer goes no further: the error dialog's Retry posts again.
                    if (!response.isSuccessful) {
                        showErrorDialog()
                        return@subscribe
                    }
                    // A successful response with no body leaves seatsTransaction null.
                    val transactionData = response.body()?.data
                    CurrentTripData.seatsTransaction = transactionData
                    if (adapter.activity.isOutbound) {
                        // Only the first outbound passenger's addons are checked for an addon with
                        // id 5; if one is found, the seat map opens for this leg.
                        val seatSelectAddon = CurrentTripData.outboundPassengers!![0].addons.firstOrNull { it.id == 5 }
                        if (seatSelectAddon != null) {
                            val intent = Intent(adapter.activity, SeatMapActivity::class.java)
                            intent.putExtra(SeatMapActivity.IS_OUTBOUND_ID, adapter.activity.isOutbound)
                            adapter.activity.startActivity(intent)
                        } else if (CurrentTripData.isReturnTrip()) {
                            val intent = Intent(adapter.activity, TripSearchResultActivity::class.java)
                            intent.putExtra(TripSearchResultActivity.IS_OUTBOUND_ID, false)
                            adapter.activity.startActivity(intent)
                        } else {
                            val intent = Intent(adapter.activity, PassengersActivity::class.java)
                            adapter.activity.startActivity(intent)
                        }
                    } else {

                        // The inbound leg never returns to search: it goes to the seat map or
                        // straight to passenger entry.
                        val seatSelectAddon = CurrentTripData.inboundPassengers!![0].addons.firstOrNull { it.id == 5 }
                        if (seatSelectAddon != null) {
                            val intent = Intent(adapter.activity, SeatMapActivity::class.java)
                            intent.putExtra(SeatMapActivity.IS_OUTBOUND_ID, adapter.activity.isOutbound)
                            adapter.activity.startActivity(intent)
                        } else {
                            val intent = Intent(adapter.activity, PassengersActivity::class.java)
                            adapter.activity.startActivity(intent)
                        }
                    }

                })
                { throwable ->
                    throwable.printStackTrace()
                    showErrorDialog()
                }
    }

    /**
     * Retry re-runs all of selectTrip, including the analytics event.
     */
    private fun showErrorDialog() {
        ErrorDialog.show(adapter.activity, adapter.activity.getString(R.string.booking_error_message)) { selectTrip() }
    }
}
