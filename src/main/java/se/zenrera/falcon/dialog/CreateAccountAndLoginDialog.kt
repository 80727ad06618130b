/*
 * Creates an account from the given request as soon as the dialog is built, and logs the user in
 * on success. createAccount posts the request. A success stores the credentials in shared
 * preferences and the account and loyalty records in the database, then switches the main activity
 * to the account screen. Any failure replaces the progress view with an error message and the
 * cancel button.
 */
package se.zenrera.falcon.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.fragments.myaccount.MyAccountMainFragment
import se.zenrera.falcon.models.LoyaltyModel
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.account.AccountData
import se.zenrera.falcon.network.tardisModels.account.AccountModel
import se.zenrera.falcon.network.tardisModels.account.CreateAccountRequest
import se.zenrera.falcon.utils.SharedPrefUtil

/**
 * Dialog to show when creating an account and login
 */
class CreateAccountAndLoginDialog(internal var activity: MainActivity, internal var request: CreateAccountRequest) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_create_account_and_login)
        // Back presses and outside touches do not close the dialog; only the cancel button wired
        // in setListeners dismisses it.
        setCancelable(false)
        setTitle(R.string.creating_account)
        setListeners()
        // The request starts immediately, so the layout and listeners must already be set, because
        // the callbacks look up views.
        createAccount()
    }

    fun createAccount() {
        TardisRestProvider.getInstance().postCreateAccount(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // The cast throws if data is null or of another type.
                    val accountData: AccountData = response.body()?.data as AccountData
                    addUserToDb(accountData)
                } else {
                    val apiError = RestErrorHelper.getApiError(response.errorBody()?.string())
                    showError(apiError)
                }
            }
            ) {
                showError(RestErrorHelper.getErrorMessage(it, context))
            }
    }

    fun login() {
        // After 500 ms the main frame is swapped to the account fragment and the dialog is
        // dismissed, so the logging-in title set just before stays visible that long. Handler
        // binds to the calling thread's looper, which is the main thread when this is reached from
        // createAccount.
        Handler().postDelayed({
            activity.supportFragmentManager
                .beginTransaction()
                .replace(R.id.frame, MyAccountMainFragment.newInstance())
                .commit()
            dismiss()
        }, 500)
    }

    fun addUserToDb(data: AccountData) {
        saveToPrefs()

        val daoSession = (activity.application as FalconApp).daoSession
        AccountModel.saveToDb(data.account, daoSession)
        LoyaltyModel.saveToDb(data.loyalty, daoSession)

        setTitle(R.string.logging_in)
        login()
    }

    /**
     * Replaces any earlier user's stored state. The old username and password are removed and the
     * previous trips list is emptied; then the email and the hash of email and password are
     * stored, and the logged-in flag is set to true.
     */
    fun saveToPrefs() {
        SharedPrefUtil.removeFromPrefs(context, SharedPrefUtil.USERNAME)
        SharedPrefUtil.removeFromPrefs(context, SharedPrefUtil.PASSWORD)
        activity.setPreviousTrips(emptyList())

        SharedPrefUtil.saveToPrefs(context,
            hashMapOf(
                SharedPrefUtil.USERNAME to request.email,
                SharedPrefUtil.PASSWORD to SharedPrefUtil.passwordHash(request.email, request.password)))

        SharedPrefUtil.saveToPrefs(
            context,
            SharedPrefUtil.IS_LOGGED_IN,
            true
        )
    }

    fun setListeners() {
        findViewById<Button>(R.id.create_cancel_button).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Hides the spinner, shows the message and reveals the cancel button, the only way to close
     * this non-cancelable dialog.
     */
    fun showError(message: String) {
        findViewById<ProgressBar>(R.id.create_progress).visibility = View.INVISIBLE

        findViewById<TextView>(R.id.create_error_message).visibility = View.VISIBLE
        findViewById<TextView>(R.id.create_error_message).text = message

        findViewById<Button>(R.id.create_cancel_button).visibility = View.VISIBLE
    }
}
