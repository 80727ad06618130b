/*
 * Runs a sign-in screen: a button click reads the username and password fields and posts them to
 * the login endpoint, handling the response on the main thread. On success, addUserToDb stores
 * credentials in preferences, hands the token to PreviousTrips, persists account and loyalty data,
 * then switchToMyTrips clears the back stack and shows the account main screen. The other two
 * links swap in the create-account or forgot-password screens, keeping the login on the back
 * stack. onResume shows a pending info message from MainActivity once.
 */
package se.zenrera.falcon.fragments.myaccount

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.models.LoyaltyModel
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.account.AccountData
import se.zenrera.falcon.network.tardisModels.account.AccountModel
import se.zenrera.falcon.network.tardisModels.account.LoginRequest
import se.zenrera.falcon.tripsearch.PreviousTrips
import se.zenrera.falcon.utils.LoggerUtil
import se.zenrera.falcon.utils.SharedPrefUtil

class LogInFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    lateinit var toolbar: ActionBar

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.my_account_sign_in, container, false)

        rootView.findViewById<Button>(R.id.log_in_button).setOnClickListener {
            // Fields are read when the button is clicked, so whatever text is current at that
            // moment is sent.
            val username = view!!.findViewById<EditText>(R.id.username)?.text.toString()
            val pass = view!!.findViewById<EditText>(R.id.password)?.text.toString()

            // Send request to tardis
            sendLoginRequest(username, pass)
        }

        rootView.findViewById<Button>(R.id.create_new_account_button).setOnClickListener {
            var ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction();
            ft.replace(R.id.frame, CreateAccountFragment.newInstance())
            // Adding to the back stack lets Back return to this login screen.
            ft.addToBackStack("");
            ft.commit()
        }

        rootView.findViewById<TextView>(R.id.lost_password_link).setOnClickListener {
            var ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction();
            ft.replace(R.id.frame, ForgotPasswordFragment.newInstance())
            ft.addToBackStack("");
            ft.commit()
        }

        // Requires the host to be an AppCompatActivity with a support action bar, otherwise the
        // cast or !! throws.
        toolbar = (activity as AppCompatActivity).supportActionBar!!
        toolbar.title = getString(R.string.login_button)
        toolbar.setDisplayHomeAsUpEnabled(false)

        return rootView
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as MainActivity
        // A null trip list logs as "null" through the string concatenation.
        LoggerUtil.log("BOOKINGS", "" + activity.getPreviousTrips()?.size)

        // Clearing the message after showing it keeps the toast from reappearing on the next
        // resume.
        activity.infoMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            activity.infoMessage = null
        }
    }

    private fun sendLoginRequest(username: String, pass: String) {
        val loginRequestData = LoginRequest(username, pass)
        // The request runs on a new thread, and results are delivered on the main thread so the
        // callbacks can show toasts and touch views.
        val observable = TardisRestProvider
            .getInstance()
            .postLogin(loginRequestData)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())

        observable
            .subscribe({ baseModelResponse ->
                if (isAdded && baseModelResponse.isSuccessful) {
                    // A successful response is expected to carry AccountData in its body's data
                    // field.
                    val loginInfo = baseModelResponse.body()?.data as AccountData
                    addUserToDb(loginInfo)
                } else if (isAdded) {
                    Toast.makeText(context, R.string.wrong_username_or_password, Toast.LENGTH_LONG).show()
                    // The error body is logged for diagnosis, while the user sees only a generic
                    // message.
                    LoggerUtil.log("LOGIN", RestErrorHelper.getApiError(baseModelResponse.errorBody()?.string()))
                }
            }, { error ->
                if (isAdded) {
                    // Transport or parsing failures land here, with the message chosen by
                    // RestErrorHelper from the throwable.
                    Toast.makeText(context, RestErrorHelper.getErrorMessage(error, context), Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun addUserToDb(loginInfo: AccountData) {
        // Runs before switchToMyTrips, while the login view and its fields still exist.
        saveToPrefs()
        PreviousTrips.setToken(loginInfo.account.token)
        val daoSession = (activity!!.application as FalconApp).daoSession
        AccountModel.saveToDb(loginInfo.account, daoSession)
        LoyaltyModel.saveToDb(loginInfo.loyalty, daoSession)
        switchToMyTrips()
    }

    private fun saveToPrefs() {
        val username = view!!.findViewById<EditText>(R.id.username).text.toString()
        // Stores the username and the value passwordHash returns for username and password.
        SharedPrefUtil.saveToPrefs(context!!, hashMapOf(
            SharedPrefUtil.USERNAME to username,
            SharedPrefUtil.PASSWORD to SharedPrefUtil.passwordHash(username, view!!.findViewById<EditText>(R.id.password).text.toString())
            )
        )
        SharedPrefUtil.saveToPrefs(context!!, SharedPrefUtil.IS_LOGGED_IN, true)
    }

    fun switchToMyTrips() {
        val fm = activity!!.supportFragmentManager
        val transaction = fm.beginTransaction()

        // The transaction is built before the pop; popBackStack is queued first, so the back stack
        // is emptied and then this replace is applied.
        transaction.replace(R.id.frame, MyAccountMainFragment.newInstance())

        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so Back cannot return to
        // login or create-account screens.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        transaction.commit()
    }

    companion object {
        fun newInstance() =
            LogInFragment()
    }
}
