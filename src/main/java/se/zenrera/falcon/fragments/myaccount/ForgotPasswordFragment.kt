/*
 * Sends a password-reset request for the typed email address, and on success sends the user back
 * to a fresh login screen. The button disables itself on click, and both failure paths in
 * sendResetRequest re-enable it, so the button starts at most one request at a time. On success,
 * goBackToLogin sets a confirmation message on the activity, clears the logged-in flag, empties
 * the back stack and shows LogInFragment. The subscription is disposed in onDestroyView.
 */
package se.zenrera.falcon.fragments.myaccount

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.ForgotPasswordModel
import se.zenrera.falcon.utils.SharedPrefUtil

class ForgotPasswordFragment : Fragment() {
    lateinit var mainActivity: MainActivity
    var resetSubscription: Disposable? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        mainActivity = activity as MainActivity
        mainActivity.supportActionBar!!.title = getString(R.string.reset_password)
        mainActivity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        mainActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.reset_pass_button).setOnClickListener {
            // Disabling the button stops repeated taps from sending duplicate reset requests. It
            // stays disabled on success, because the screen is then replaced.
            it.isEnabled = false
            sendResetRequest()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        resetSubscription?.dispose()
    }

    fun sendResetRequest() {
        val tardisRestInstance = TardisRestProvider.getInstance()
        val enteredMail = view!!.findViewById<EditText>(R.id.enter_email).text.toString()
        // subscribeOn moves the request onto a new thread, and observeOn brings the result back to
        // the main thread for the view and toast work. Their order in the chain does not change
        // that.
        resetSubscription = tardisRestInstance.postResetPassword(ForgotPasswordModel(enteredMail))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(Consumer { response ->

                    if (response.isSuccessful) {
                        goBackToLogin()
                    } else {
                        // Re-enabling lets the user correct the address and retry after the server
                        // rejects it.
                        view!!.findViewById<Button>(R.id.reset_pass_button).isEnabled = true
                        val apiError = RestErrorHelper.getApiError(response.errorBody()?.string())
                        Toast.makeText(context, apiError, Toast.LENGTH_LONG).show()
                    }
                }, Consumer { e ->
                    view!!.findViewById<Button>(R.id.reset_pass_button).isEnabled = true
                    // This branch handles errors thrown instead of an HTTP response, for example a
                    // failed connection. It also re-enables the button.
                    Toast.makeText(context, RestErrorHelper.getErrorMessage(e, context), Toast.LENGTH_SHORT).show()
                })
    }

    fun goBackToLogin() {
        mainActivity.setExtraInfo(getString(R.string.confirm_change_request))
        // After a reset request the stored logged-in flag is set to false, so the user has to sign
        // in again.
        SharedPrefUtil.saveToPrefs(context!!, SharedPrefUtil.IS_LOGGED_IN, false)
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry, so
        // back from the login screen cannot return to this or earlier account screens.
        mainActivity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        switchFragment(LogInFragment.newInstance())
    }

    fun switchFragment(fragment: Fragment) {
        val fragmentManager = activity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame, fragment)
        // Because the stack was just emptied, this is its only entry, and pressing back removes
        // the login screen and restores what the frame held underneath.
        fragmentTransaction.addToBackStack("")
        fragmentTransaction.commit()
    }

    companion object {
        fun newInstance() = ForgotPasswordFragment().apply {
            arguments = Bundle()
        }
    }
}
