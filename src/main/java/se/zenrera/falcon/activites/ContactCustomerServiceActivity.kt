/*
 * Shows a customer service contact form and sends it to the MTR gateway. onCreate fills the type
 * spinner, copies name and email from the stored account when the user is logged in, and attaches
 * the send listener. A tap on send runs validate, and sendReport posts the text fields as a keyed
 * map only when validate passes. parseResponse then either shows the server's message and keeps
 * the form open, or thanks the user and closes the screen.
 */
package se.zenrera.falcon.activites

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_contact_customer_service.*

import se.zenrera.falcon.R
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dbase.MyAccountDbDao
import se.zenrera.falcon.network.MtrGatewayRestProvider
import se.zenrera.falcon.network.mtrGatewayModels.BaseMtrModel
import se.zenrera.falcon.utils.LoggerUtil
import se.zenrera.falcon.utils.SharedPrefUtil

class ContactCustomerServiceActivity : AppCompatActivity() {

    /**
     * Assigned in setSpinner, which onCreate calls before anything else, so reading it earlier
     * throws.
     */
    internal lateinit var mSpinner: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_customer_service)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        setSpinner()

        if (SharedPrefUtil.isUserLoggedIn(this))
            prefillData()

        setListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the toolbar's up arrow is handled here, and it closes the screen instead of
        // navigating to a parent.
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setSpinner() {
        mSpinner = findViewById(R.id.cs_type_spinner)

        val adapter = ArrayAdapter.createFromResource(
                this,
                R.array.cs_array,
                android.R.layout.simple_list_item_1
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mSpinner.adapter = adapter
    }

    private fun prefillData() {
        val email = SharedPrefUtil.getFromPrefs(this, SharedPrefUtil.USERNAME, "")
        val daoSession = (application as FalconApp).daoSession
        val myAccountDbDao = daoSession.myAccountDbDao
        // Accounts are matched by email against the saved username; first() takes the first match
        // and throws if the query returns no rows.
        val list = myAccountDbDao.queryBuilder().where(MyAccountDbDao.Properties.Email.eq(email)).list()

        list.first().let { account ->
            cs_name.setText("${account.firstname} ${account.lastname}")
            cs_email.setText(account.email)
        }
    }

    private fun setListeners() {
        findViewById<Button>(R.id.cs_send_message).setOnClickListener {
            if(validate())
                sendReport()
        }
    }

    private fun sendReport() {
        // Keys are the gateway's form field names; the spinner choice is not included, and an
        // empty booking number is sent as an empty string.
        val map = HashMap<String, String>()
        map["section1Label1"] = cs_name.text.toString()
        map["section1Label3"] = cs_email.text.toString()
        map["section2Label3"] = cs_booking_number.text.toString()
        map["section4Label1"] = cs_message.text.toString()

        MtrGatewayRestProvider.getInstance().sendComplaintOrDamageReport(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    parseResponse(it.body())
                }, {
                    LoggerUtil.log("Error", "Error")
                })
    }

    private fun parseResponse(responseModel: BaseMtrModel?){
        // A body with status 0 keeps the user on the form and shows the server's message; any
        // other status, or a missing body, counts as sent.
        if (responseModel != null && responseModel.status == 0)
            Toast.makeText(this, responseModel.message, Toast.LENGTH_LONG).show()
        else {
            Toast.makeText(this, R.string.feedback_thanks, Toast.LENGTH_LONG).show()
            super.onBackPressed()
        }
    }

    private fun validate(): Boolean {
        // Fields are checked in this order and checking stops at the first empty one, so only one
        // error shows at a time; the booking number is optional.
        val fields = arrayOf(cs_name, cs_email, cs_message)

        fields.forEach { field ->
            if (TextUtils.isEmpty(field.text)) {
                // The error text is the field's hint, a space, then the required string.
                field.error = TextUtils.concat(field.hint, " ", getString(R.string.required))
                return false
            }
        }
        return true
    }
}
