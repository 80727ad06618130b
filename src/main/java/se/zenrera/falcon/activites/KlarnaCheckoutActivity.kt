/*
 * Runs the Klarna payment step of a trip booking. getPaymentSnippet sends the current transaction
 * token and loyalty numbers held in CurrentTripData and stores the returned payment data there. If
 * the payment already carries an external id, it continues straight to PaymentDoneActivity;
 * otherwise it embeds a Klarna checkout view and waits for its completion signal. Both paths set
 * CurrentTripData.paymentExternalId before calling goToNextStep. A failed or unsuccessful request
 * shows an error dialog whose retry action repeats the whole request.
 */
package se.zenrera.falcon.activites

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.FrameLayout

import com.klarna.checkout.KlarnaCheckout

import io.reactivex.android.schedulers.AndroidSchedulers

import java.net.URLDecoder
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_klarna_checkout.*

import se.zenrera.falcon.R
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.PaymentRequestModel
import se.zenrera.falcon.tripsearch.CurrentTripData

class KlarnaCheckoutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_klarna_checkout)
        setSupportActionBar(toolbar)

        getPaymentSnippet()
    }

    /**
     * Suppresses the lint warning for the discarded result of subscribe.
     */
    @SuppressLint("CheckResult")
    private fun getPaymentSnippet() {
        val requestModel = PaymentRequestModel()
        val transactionModel = CurrentTripData.mainTransaction
        requestModel.setToken(transactionModel?.token)
        // Only the map's values are sent, copied into a list; the keys are dropped.
        requestModel.setLoyaltyNumbers(ArrayList(CurrentTripData.loyaltyNumbers?.values))

        payment_progress.visibility = View.VISIBLE
        TardisRestProvider.getInstance().getPaymentSnippet(requestModel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    CurrentTripData.paymentData = response.body()?.data
                    // The snippet is read before the branch, even though only the checkout path
                    // uses it.
                    val snippet = response.body()!!.data.getPayment().snippet

                    payment_progress.visibility = View.GONE

                    // When the returned payment already has an external id, that id is used as is
                    // and the checkout view is never built.
                    if (CurrentTripData.paymentData?.getPayment()?.externalId != null) {
                        CurrentTripData.paymentExternalId = CurrentTripData.paymentData!!.getPayment().externalId
                        goToNextStep()
                    }

                    else {
                        val checkout = KlarnaCheckout(this, "com.app")
                        checkout.setSnippet(snippet)

                        // Signals other than "complete" are ignored.
                        checkout.setSignalListener { signal, data ->
                            if (signal == "complete") {
                                // The safe cast yields null if the uri entry is missing or is not
                                // a String.
                                val uri = data?.get("uri") as? String
                                // For example, a decoded value ending in "?sid=ab12cd34&t=x"
                                // yields "ab12cd34", the longest \w run after a "=". On a tie, the
                                // first run wins.
                                val value = URLDecoder.decode(uri, "UTF-8")
                                // The longest parameter value in the decoded URI is taken as the
                                // payment's external id; host, path and parameter names are not.
                                val bookingID = """=(\w+)""".toRegex().findAll(value).maxBy { it.groupValues[1].length }?.groupValues?.get(1)
                                CurrentTripData.paymentExternalId = bookingID
                                goToNextStep()
                            }
                        }

                        val view = checkout.getView()

                        // Both dimensions match the parent, so the checkout view fills
                        // payment_frame.
                        val params = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT)

                        view.layoutParams = params
                        payment_frame.addView(view)
                    }
                } else {
                    showErrorDialog()
                }
            }, {
                showErrorDialog()
            })
    }

    /**
     * The retry lambda calls getPaymentSnippet again, so the progress indicator and the request
     * start over.
     */
    private fun showErrorDialog() = ErrorDialog.show(this, "Error getting payment data") { getPaymentSnippet() }

    internal fun goToNextStep() {
        // Starts the next screen without finishing this one, so back returns to the checkout.
        val nextIntent = Intent(this, PaymentDoneActivity::class.java)
        startActivity(nextIntent)
    }
}
