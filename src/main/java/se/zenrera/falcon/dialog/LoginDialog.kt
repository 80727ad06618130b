/*
 * Shows a login form in a dialog, posts the typed email and password, stores the account locally
 * on success, and, when asked, activates loyalty before handing the account to the caller.
 * onCreateDialog builds the form and wires the button. A click sends the login, then
 * saveToPreferences runs, then either activateLoyalty or onUserLoggedIn. showProgressBar swaps the
 * form and the spinner around each request. loginSubscription holds the running request so
 * onDestroy can dispose it.
 */
package se.zenrera.falcon.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import se.zenrera.falcon.R
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.PasswordModel
import se.zenrera.falcon.network.tardisModels.account.AccountData
import se.zenrera.falcon.network.tardisModels.account.LoginRequest
import se.zenrera.falcon.utils.LoyaltyUtils
import se.zenrera.falcon.utils.SharedPrefUtil

class LoginDialog : DialogFragment() {
    /**
     * Read in onCreateDialog and again on each login result, so it must be set before the dialog
     * is created.
     */
    var activateLoyalty = false

    /**
     * Receives the account once login, and any needed loyalty activation, has succeeded. Nothing
     * in this class dismisses the dialog.
     */
    var onUserLoggedIn: (AccountData) -> Unit = {}

    var loginForm: LinearLayout? = null

    var progressBar: ProgressBar? = null

    /**
     * Only the latest request is kept: activateLoyalty overwrites the login subscription, so
     * onDestroy disposes whichever request started last.
     */
    var loginSubscription: Disposable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached when the dialog is built.
        val builder = AlertDialog.Builder(activity!!)

        // Get the layout inflater
        val inflater = activity!!.layoutInflater

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        val view = inflater.inflate(R.layout.dialog_login, null)
        builder.setView(view)

        // The as? casts give null if a view is missing or has another type, and a null button
        // leaves the click never wired.
        val loginButton = view.findViewById<View>(R.id.login_button) as? Button
        val emailView = view.findViewById<View>(R.id.email) as? EditText
        val passwordView = view.findViewById<View>(R.id.password) as? EditText

        // This lookup is not null-checked, so the layout must contain the note.
        val textView = view.findViewById<TextView>(R.id.activate_loyalty_note)
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.visibility = if (activateLoyalty) View.VISIBLE else View.GONE

        // Kept as fields because showProgressBar reaches them later from the request callbacks.
        progressBar = view.findViewById<View>(R.id.login_progress) as? ProgressBar
        loginForm = view.findViewById<View>(R.id.login_form) as? LinearLayout

        loginButton?.setOnClickListener {
            showProgressBar(true)

            // If a field view is null, the ?. chain yields null and toString() sends the text
            // "null". subscribeOn moves the request off the main thread, and observeOn brings
            // results back to it so views can be updated.
            loginSubscription = TardisRestProvider.getInstance().postLogin(
                    LoginRequest(emailView?.text.toString(),
                            passwordView?.text.toString()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())

                    .subscribe({ response ->
                        if (response.isSuccessful) {
                            val accountData = response.body()!!.data
                            // Credentials are stored before the loyalty step, so they stay saved
                            // even if activation then fails.
                            saveToPreferences(emailView!!.text.toString(),
                                    passwordView!!.text.toString(),
                                    accountData)
                            // Activation runs only when it was requested and the account has no
                            // loyalty yet. The spinner stays up until activateLoyalty finishes.
                            if (activateLoyalty && accountData.loyalty == null) {
                                activateLoyalty(accountData, passwordView.text.toString())
                            } else {
                                onUserLoggedIn(accountData)
                                showProgressBar(false)
                            }
                        } else {
                            // Any unsuccessful HTTP response is reported as wrong credentials.
                            Toast.makeText(context,
                                    R.string.wrong_username_or_password,
                                    Toast.LENGTH_LONG).show()
                            showProgressBar(false)
                        }
                    }, { throwable ->
                        Log.e("PassengersActivity", throwable.toString())
                        // Reached on transport or parsing errors rather than rejected logins.
                        Toast.makeText(context,
                                R.string.error_logging_in,
                                Toast.LENGTH_SHORT).show()
                        showProgressBar(false)
                    })
        }

        return builder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops callbacks from touching the views after the fragment is gone.
        loginSubscription?.dispose()
    }


    /**
     * Uses the token from the login response. On success the spinner is not hidden; only the
     * failure paths restore the form.
     */
    private fun activateLoyalty(accountData: AccountData, password: String) {
        val passwordModel = PasswordModel()
        passwordModel.password = password
        loginSubscription = AccountRestProvider.getInstance(context).postActivateLoyalty(accountData.account.token, passwordModel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        val loyalty = response.body()?.data?.loyalty!!
                        // The loyalty is saved before the callback, so the callback can read it.
                        LoyaltyUtils.saveLoyaltyForLoggedInUser(context!!, loyalty)
                        onUserLoggedIn(accountData)
                    } else {
                        Toast.makeText(context,
                                R.string.wrong_username_or_password,
                                Toast.LENGTH_LONG).show()
                        showProgressBar(false)
                    }
                }, {
                    Log.e("Error", "Error posting transaction")
                    Toast.makeText(context,
                            R.string.wrong_username_or_password,
                            Toast.LENGTH_LONG).show()
                    showProgressBar(false)
                })
    }

    /**
     * The form is made INVISIBLE rather than GONE, so it keeps its space while the spinner shows.
     */
    private fun showProgressBar(visible: Boolean) {
        if (visible) {
            progressBar?.visibility = View.VISIBLE
            loginForm?.visibility = View.INVISIBLE
        } else {
            progressBar?.visibility = View.GONE
            loginForm?.visibility = View.VISIBLE
        }
    }

    private fun saveToPreferences(email: String, password: String, accountData: AccountData) {
        // If activity is null, null is cast to FalconApp and throws.
        val daoSession = (activity?.application as FalconApp).daoSession
        SharedPrefUtil.saveLoggedInUser(daoSession, activity!!, accountData, email, password)
    }
}
