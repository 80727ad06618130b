/*
 * Collects an invoice reference, submits it with a token for payment, and then opens the
 * payment-done screen. onCreate fills the billing address and toolbar from intent extras. It keeps
 * the pay button enabled only while the reference has at least four characters. A click checks the
 * length again, and verifyAndProceed then posts a PaymentInvoiceModel. On success the returned
 * payment id goes to CurrentTripData for PaymentDoneActivity to verify; on failure the input is
 * unlocked and a toast is shown.
 */
package se.zenrera.falcon.activites

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import retrofit2.Response

import se.zenrera.falcon.R
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.PaymentByPointsModel
import se.zenrera.falcon.network.tardisModels.PaymentInvoiceModel
import se.zenrera.falcon.tripsearch.CurrentTripData

class PayByInvoiceActivity : AppCompatActivity() {

    /**
     * Intent extra keys that the starting activity must supply; onCreate and verifyAndProceed
     * dereference the extras with !!, so a missing bundle throws.
     */
    companion object {
        val AGREEMENT_NAME = "agreement_name"
        val BILLING_ADDRESS = "billing_address"
        val TOKEN = "token"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_by_invoice)

        val intent = getIntent()
        val billingAddress = intent!!.extras!!.getString(BILLING_ADDRESS)
        val addressTextView = findViewById<TextView>(R.id.billing_address)
        addressTextView.text = billingAddress

        val payByInvoiceButton = findViewById<Button>(R.id.pay_with_invoice)
        // Sets the starting state; the TextWatcher below keeps it in step after each edit.
        payByInvoiceButton.isEnabled = findViewById<EditText>(R.id.reference_no).length() >= 4
        findViewById<Button>(R.id.pay_with_invoice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Checked again on click; e.g. "123" (length 3) shows the toast, and "1234" goes
                // on to verifyAndProceed.
                if (findViewById<EditText>(R.id.reference_no).length() < 4) {
                    Toast.makeText(applicationContext, getString(R.string.minimium_chars_required), Toast.LENGTH_SHORT).show()
                } else {
                    verifyAndProceed()
                }
            }
        })

        findViewById<Toolbar>(R.id.toolbar).setTitle(getString(R.string.title_activity_pay_by_invoice));
        findViewById<Toolbar>(R.id.toolbar).setSubtitle(intent!!.extras!!.getString(AGREEMENT_NAME));

        findViewById<EditText>(R.id.reference_no).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every edit, so deleting back below four characters disables the button
                // again.
                findViewById<Button>(R.id.pay_with_invoice).isEnabled = findViewById<EditText>(R.id.reference_no).length() >= 4
            }
        }
        )
    }

    /**
     * Silences lint's warning that the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    private fun verifyAndProceed() {
        // Locks the field and swaps the button for a spinner, so the reference cannot change or be
        // sent twice while the request is pending.
        showProgressBar()

        var paymentModel = PaymentInvoiceModel()
        paymentModel.channel = "Mobile"
        paymentModel.isUpgrade = false

        val reference = findViewById<EditText>(R.id.reference_no)
        paymentModel.reference = reference.text.toString()

        val intent = getIntent()
        var token = intent.extras!!.getString(TOKEN)
        paymentModel.token = token

        // Results arrive on the main thread so the handlers can update views and show toasts.
        TardisRestProvider.getInstance().payByInvoice(paymentModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Response<BaseModel<PaymentByPointsModel>>> { response ->
                    if (response.isSuccessful()) {
                        // PaymentDoneActivity reads paymentExternalId to verify the payment. If
                        // body or data is null, the !! throws inside this handler and RxJava
                        // passes the exception to the error handler below.
                        CurrentTripData.paymentExternalId = response.body()?.data!!.payment
                        goToPaymentDone()
                    } else {
                        hideProgressBar()
                        Toast.makeText(applicationContext, "There was an error", Toast.LENGTH_SHORT).show()
                    }
                }, Consumer<Throwable> { error ->
                    hideProgressBar()
                    Toast.makeText(applicationContext, "There was an error", Toast.LENGTH_SHORT).show()
                })
    }

    fun goToPaymentDone() {
        startActivity(Intent(this, PaymentDoneActivity::class.java))
    }


    private fun showProgressBar() {
        findViewById<EditText>(R.id.reference_no).isEnabled = false
        findViewById<Button>(R.id.pay_with_invoice).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.pay_by_invoice_progress_bar).visibility = View.VISIBLE
    }

    /**
     * Called only on failure paths; it undoes showProgressBar.
     */
    private fun hideProgressBar() {
        findViewById<EditText>(R.id.reference_no).isEnabled = true
        findViewById<Button>(R.id.pay_with_invoice).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pay_by_invoice_progress_bar).visibility = View.GONE
    }

}
