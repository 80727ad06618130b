/*
 * Shows the booking summary before payment. It posts CurrentTripData.mainTransaction and keeps the
 * server's answer in transaction. From that answer it fills the outbound section, the optional
 * inbound section, the discount, the price and the VAT. For a logged-in loyalty user it also
 * fetches the points balance to offer paying by points. Control runs onCreate → loadTransaction →
 * setFields, with getLoyaltyInfo in between when needed. goToPayment then branches to invoice,
 * points or KlarnaCheckoutActivity. Dates, stations, selected trips and additions come from
 * CurrentTripData, while passengers, seats and totals come from transaction.
 */
package se.zenrera.falcon.activites

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.widget.TextViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.content.Intent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_trip_summary.*

import se.zenrera.falcon.R
import se.zenrera.falcon.analytics.FalconAnalytics
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.network.tardisModels.ProductAddonModel
import se.zenrera.falcon.network.tardisModels.ProductModel
import se.zenrera.falcon.network.tardisModels.TransactionModel
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.network.tardisModels.account.LoyaltyAccountModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.utils.LoggerUtil
import se.zenrera.falcon.utils.LoyaltyUtils

class TripSummaryActivity : AppCompatActivity() {
    /**
     * Null until postTripTransaction answers successfully; the section setters, discount, price
     * and payment paths all read it afterwards.
     */
    var transaction: TransactionModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_summary)
        setSupportActionBar(toolbar)

        // Starts hidden so no empty fields show before the transaction arrives.
        summary_layout.visibility = View.GONE
        loadTransaction()
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is dropped.
     */
    @SuppressLint("CheckResult")
    private fun loadTransaction() {
        // The locally built transaction is what gets posted; the per-leg prices below still read
        // this object's net rather than the server's answer.
        val tripTransaction = CurrentTripData.mainTransaction

        summary_layout.visibility = View.GONE
        summary_progress_bar.visibility = View.VISIBLE
        // Resets the points controls on every load, including retries, so a checkbox shown by an
        // earlier answer does not linger.
        hidePayByPoints()

        // Only observeOn is set here, so both callbacks run on the main thread, where they touch
        // views.
        TardisRestProvider.getInstance().postTripTransaction(tripTransaction).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    // An error answer has no transaction to show: the error dialog's Retry posts
                    // again.
                    if (!response.isSuccessful) {
                        showErrorDialog()
                        return@subscribe
                    }
                    // Unwraps the transaction from the body's data wrapper.
                    this.transaction = response.body()?.data?.transaction
                    // With a loyalty user, the summary stays hidden here and is shown when
                    // getLoyaltyInfo's answer arrives.
                    if (LoyaltyUtils.getLoyaltyForLoggedInUser(applicationContext) != null) {
                        getLoyaltyInfo()
                    } else {
                        summary_progress_bar.visibility = View.GONE
                        summary_layout.visibility = View.VISIBLE
                    }
                    // Runs in both branches, so the fields are filled while the loyalty request
                    // may still be pending.
                    setFields()
                }, { e ->
                    Log.e("Error", "Error posting transaction in TripSummaryActivity")
                    // Network and other thrown failures get the same retry dialog as error
                    // responses.
                    showErrorDialog()
                })
    }

    /**
     * The dialog's callback reruns loadTransaction, which reposts mainTransaction and resets the
     * views.
     */
    private fun showErrorDialog() = ErrorDialog.show(this, getString(R.string.booking_error_message)) { loadTransaction() }

    private fun setFields() {
        setOutboundSummary()

        if (CurrentTripData.isReturnTrip())
            setInboundSummary()
        else
            inbound_summary.visibility = View.GONE

        // Example: two outbound passengers each with realPrice 500 and price 400 give 200, shown
        // as "200:-".
        val discount = getDiscountValue()
        if (discount > 0) {
            discount_layout.visibility = View.VISIBLE
            discount_text.text = "Discount"
            discount_amount.text = String.format("%d:-", discount)
        } else
            discount_layout.visibility = View.GONE


        // %d needs net to be an integer type and %.2f needs vat to be a floating type; a null
        // transaction formats as "null:-".
        price.text = String.format("%d:-", transaction?.net);
        vat.text = String.format("%.2f:-", transaction?.vat);
    }

    private fun setOutboundSummary() {
        // Locale.US gives English month names whatever the device language: day, full month name,
        // four-digit year.
        val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.US)
        outbound_date.text = dateFormat.format(CurrentTripData.departureDate.getTime())
        // Outbound runs from fromStation to toStation; the inbound section swaps them.
        outbound_departure_details.text = String.format("%s %s", CurrentTripData.selectedOutboundTrip?.departureTime, CurrentTripData.fromStation?.name)
        outbound_arrival_details.text = String.format("%s %s", CurrentTripData.selectedOutboundTrip?.arrivalTime, CurrentTripData.toStation?.name)

        // Needs a loaded transaction; the !! throws if it is null.
        val outbound = transaction!!.outbound

        showPassengersInfo(outbound, outbound_passengers_layout)

        // Built from the first passenger's addons plus the product chosen for this leg; an empty
        // result hides the whole additions row.
        val additionsText = getAdditionsText(outbound.passengers, CurrentTripData.selectedOutboundProduct)
        if (additionsText.isNotEmpty())
            outbound_additions_text.text = additionsText
        else
            outbound_additions.visibility = View.GONE

        showMealWarning(outbound, outbound_meal_warning)

        // The leg price comes from CurrentTripData.mainTransaction, not from the server's
        // transaction.
        outbound_price.text = String.format("%d:-", CurrentTripData.mainTransaction?.outbound?.net)
    }

    private fun setInboundSummary() {
        inbound_summary.visibility = View.VISIBLE
        val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.US)
        inbound_date.text = dateFormat.format(CurrentTripData.returnDate.getTime())
        inbound_departure_details.text = String.format("%s %s", CurrentTripData.selectedInboundTrip?.departureTime, CurrentTripData.toStation?.name)
        inbound_arrival_details.text = String.format("%s %s", CurrentTripData.selectedInboundTrip?.arrivalTime, CurrentTripData.fromStation?.name)

        val inbound = this.transaction!!.inbound
        showPassengersInfo(inbound, inbound_passengers_layout)

        val additionsText = getAdditionsText(inbound.passengers, CurrentTripData.selectedInboundProduct)
        if (additionsText.isNotEmpty())
            inbound_additions_text.text = additionsText
        else
            inbound_additions.visibility = View.GONE

        showMealWarning(inbound, inbound_meal_warning)

        inbound_price.text = String.format("%d:-", CurrentTripData.mainTransaction?.inbound?.net)
    }

    private fun showPassengersInfo(trip: TripModel, container: LinearLayout) {
        // Cleared first so a refill after a retry does not duplicate passenger rows.
        container.removeAllViews()

        trip.passengers.forEach {
            // passengerTypeId and the name looked up for it must be non-null, or the !! throws.
            val passengerType = CurrentTripData.passengers.getNameFor(it.passengerTypeId!!, this)
            val textView = TextView(this)
            // First name, last name, product name and the upper-cased passenger type make the
            // first line of each passenger.
            var text = String.format("%s %s, %s, %s", it.firstname, it.lastname, trip.productName, passengerType!!.toUpperCase())
            val seatId = it.seatId
            if (seatId != null) {
                // Any addon with id 1 switches to the two-seat text.
                val hasNextSeatFree = it.addons.firstOrNull({ it.id == 1 }) != null
                // Example: seat 7 gives 7 + 1·2 − 1 = 8, and seat 8 gives 8 + 0·2 − 1 = 7.
                if (hasNextSeatFree)
                    // neighbouring seat: odd seats pair with the next one, even seats with the previous one
                    text += "\n" + resources.getString(R.string.next_seat_free, seatId, seatId + (seatId % 2) * 2 - 1, it.wagon)
                else
                    text += "\n" + resources.getString(R.string.seat_text, seatId, it.wagon)
            }
            // Every addon whose label contains ADDON_MEAL adds its own "1 <name>" line.
            val meals: List<ProductAddonModel> = it.addons.filter { it.label.contains("ADDON_MEAL") }

            meals.forEach {
                text += "\n1 ${it.name}"
            }
            textView.text = text
            textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // TextViewCompat applies the style on all API levels.
            TextViewCompat.setTextAppearance(textView, R.style.CellText)
            container.addView(textView)
        }
    }

    private fun getAdditionsText(passengers: List<PassengerModel>, product: ProductModel?): String {
        // Wheelchairs and pets come from trip-wide additions, so both legs list them alike.
        val additions = CurrentTripData.additions

        val additionsTextList: MutableList<String> = mutableListOf()
        if (additions.numberOfWheelchairs > 0) {
            // The plural form is chosen by the count, and the count is inserted into the text.
            val wheelchairsText = resources.getQuantityString(R.plurals.number_of_wheelchairs, additions.numberOfWheelchairs,
                    additions.numberOfWheelchairs)
            additionsTextList.add(wheelchairsText)
        }

        if (additions.hasPets) {
            val petsText = getString(R.string.pet)
            additionsTextList.add(petsText)
        }

        // Only the first passenger's addons are read; an empty passenger list throws
        // IndexOutOfBoundsException.
        val addons = passengers[0].addons
        for (addon in addons) {
            // A seat selection is listed only when the leg's product has id 1.
            if (addon.label == "ADDON_SELECT_SEAT" && product?.id == 1) {
                val selectSeatText = addon.name
                additionsTextList.add(selectSeatText)
            }

            if (addon.label == "ADDON_STROLLER" || addon.label == "ADDON_NEXT_SEAT_FREE") {
                additionsTextList.add(addon.name)
            }
        }

        // Example: 2 wheelchairs, a pet and a stroller addon give "<wheelchairs text>, <pet text>,
        // <stroller name>".
        return additionsTextList.joinToString(", ")
    }

    private fun showMealWarning(trip: TripModel, view: View) {
        // If the date does not parse, the catch leaves the view's visibility unchanged.
        try {
            // date and departureTime joined with a space must match yyyy-MM-dd HH:mm:ss, read in
            // the device's default locale.
            val dateTimeString = trip.date + " " + trip.departureTime
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val dateTime = format.parse(dateTimeString)
            val now = Date()

            // Shown when departure is under 86,400,000 ms away and productId is 3. A departure 20
            // hours off (72,000,000 ms) qualifies, and so does one already past, since the
            // difference is negative.
            if (dateTime.time - now.time < TimeUnit.DAYS.toMillis(1) && trip.productId != null && trip.productId == 3)
                view.visibility = View.VISIBLE
            else
                view.visibility = View.GONE
        } catch (e: ParseException) {
        }
    }

    private fun getDiscountValue():Int {
        var discountValue = 0
        // Sums realPrice − price over passengers on both legs; a negative difference lowers the
        // total, and setFields shows the total only when it is positive.
        transaction?.outbound?.passengers?.forEach { discountValue += it.realPrice - it.price }
        transaction?.inbound?.passengers?.forEach { discountValue += it.realPrice - it.price }

        return discountValue
    }

    /**
     * Logs the analytics event before branching. An agreementId on mainTransaction asks invoice
     * versus individual first; otherwise the points checkbox decides between points and
     * KlarnaCheckoutActivity.
     */
    fun goToPayment(view: View) {
        FalconAnalytics.logPayWithKlarnaEvent(this)

        if (CurrentTripData.mainTransaction?.agreementId != null)
            showAgreementDialog()
        else {
            // Reads the checked state even though showPayByPoints shows the checkbox only when the
            // balance covers the net price.
            if (pay_by_points_checkbox.isChecked)
                payByPoints()
            else
                startActivity(Intent(this, KlarnaCheckoutActivity::class.java))
        }
    }

    private fun showAgreementDialog() {
        val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.choose_payment_method))
                .setPositiveButton(getString(R.string.pay_by_invoice), { dialog, _ ->
                    dialog.dismiss()
                    val bundle = Bundle()
                    // Invoice details and the token come from the server's transaction, while the
                    // agreement check reads mainTransaction.
                    bundle.putString(PayByInvoiceActivity.AGREEMENT_NAME, transaction?.agreementName)
                    bundle.putString(PayByInvoiceActivity.BILLING_ADDRESS, transaction?.agreementAddress)
                    bundle.putString(PayByInvoiceActivity.TOKEN, transaction?.token)
                    val intent = Intent(this, PayByInvoiceActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                })
                .setNegativeButton(getString(R.string.pay_as_individual), { dialog, _ ->
                    dialog.dismiss()
                    if (pay_by_points_checkbox.isChecked)
                        payByPoints()
                    else
                        startActivity(Intent(this, KlarnaCheckoutActivity::class.java))
                })
                .create()
        dialog.show()
    }

    @SuppressLint("CheckResult")
    private fun getLoyaltyInfo() {
        // The request runs on a new thread and the answer is handled on the main thread, where the
        // views change.
        AccountRestProvider.getInstance(applicationContext)
                .getLoyaltyAccountInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        {
                            // The summary shows whatever the answer; pay-by-points only on success.
                            summary_progress_bar.visibility = View.GONE
                            summary_layout.visibility = View.VISIBLE
                            if (it.isSuccessful) {
                                // A successful answer must carry data; the !! throws otherwise.
                                showPayByPoints(it.body()?.data!!)
                            } else {
                                // The error body's text is turned into a message that is both
                                // toasted and logged.
                                val errorMessage = RestErrorHelper.getApiError(it.errorBody()?.string())
                                Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_LONG).show()
                                LoggerUtil.log("ERROR", errorMessage)
                            }
                        },
                        {
                            summary_progress_bar.visibility = View.GONE
                            summary_layout.visibility = View.VISIBLE
                            // For a thrown failure, the message is built twice: once for the toast
                            // and once for the log.
                            Toast.makeText(applicationContext, RestErrorHelper.getErrorMessage(it, applicationContext), Toast.LENGTH_SHORT).show()
                            LoggerUtil.log("ERROR", RestErrorHelper.getErrorMessage(it, applicationContext))

                        }
                )
    }

    @SuppressLint("CheckResult")
    private fun payByPoints() {
        // Swaps the summary for the progress bar while the points payment is pending.
        summary_layout.visibility = View.GONE
        summary_progress_bar.visibility = View.VISIBLE

        val mainTransaction = CurrentTripData.mainTransaction
        AccountRestProvider.getInstance(applicationContext)
                .postPayByPoints(mainTransaction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        {
                            if (it.isSuccessful) {
                                // The payment id goes into CurrentTripData before
                                // PaymentDoneActivity starts; the summary stays hidden and this
                                // activity stays open.
                                CurrentTripData.paymentExternalId = it.body()?.data!!.payment
                                goToPaymentDone()
                            } else {
                                // The summary shows again, to pay another way or try again.
                                summary_progress_bar.visibility = View.GONE
                                summary_layout.visibility = View.VISIBLE
                                val errorMessage = RestErrorHelper.getApiError(it.errorBody()?.string())
                                Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_LONG).show()
                            }
                        },
                        {
                            summary_progress_bar.visibility = View.GONE
                            summary_layout.visibility = View.VISIBLE
                            Toast.makeText(applicationContext, RestErrorHelper.getErrorMessage(it, applicationContext), Toast.LENGTH_SHORT).show()
                        }
                )
    }

    fun goToPaymentDone() {
        startActivity(Intent(this, PaymentDoneActivity::class.java))
    }

    private fun showPayByPoints(loyalty: LoyaltyAccountModel) {
        pay_by_points_layout.visibility = View.VISIBLE
        loyalty_saldo_amount.text = loyalty.currentPoints.toString()
        // The points required are shown as the transaction's net price, and that same figure is
        // compared with the balance below.
        loyalty_points_required_amount.text = "${transaction?.net}"

        // Example: a balance of 1200 with net 900 shows the checkbox; with a balance of 800 the
        // layout shows but the checkbox stays hidden.
        if (loyalty.currentPoints >= transaction!!.net)
            pay_by_points_checkbox.visibility = View.VISIBLE
    }

    private fun hidePayByPoints() {
        // Hides both controls so that showPayByPoints alone decides what shows after each answer.
        pay_by_points_layout.visibility = View.GONE
        pay_by_points_checkbox.visibility = View.GONE
    }
}
