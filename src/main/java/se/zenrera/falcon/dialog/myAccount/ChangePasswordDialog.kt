/*
 * Lets the user change their password from a dialog. The save button first checks that both
 * new-password fields match, then posts the current and new password through TardisRestProvider
 * off the main thread. While the request runs, showProgressBar swaps the form for a spinner. The
 * result arrives on the main thread: success saves the login through SharedPrefUtil, calls
 * onPasswordChanged and dismisses, while failure or error shows a toast and restores the form. The
 * pending request is held in passwordSubscription so onDestroy can cancel it.
 */
package se.zenrera.falcon.dialog.myAccount

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import se.zenrera.falcon.R
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.account.AccountData
import se.zenrera.falcon.network.tardisModels.account.UpdateUserModel
import se.zenrera.falcon.utils.SharedPrefUtil

/**
 * Sends the current and new password. On success it stores a hash of the new password, hands the returned
 * AccountData to onPasswordChanged and closes.
 */
class ChangePasswordDialog : DialogFragment() {

    /**
     * Assigned in onCreateDialog and toggled by showProgressBar; if the layout lacks the view, the
     * safe cast leaves it null and the toggle does nothing.
     */
    var changePasswordForm: LinearLayout? = null
    var progressBar: ProgressBar? = null
    var passwordSubscription: Disposable? = null

    /**
     * Does nothing by default; the caller assigns it to receive the AccountData returned after a
     * successful change.
     */
    var onPasswordChanged: (AccountData) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!);

        // Get the layout inflater
        val inflater = activity!!.layoutInflater;

        // Pass null as the parent view because its going in the dialog layout
        val view = inflater.inflate(R.layout.dialog_change_password, null)
        builder.setView(view)

        // Safe casts yield null instead of throwing if a view is missing or of another type, and
        // every later use goes through ?.
        val currentPassword = view.findViewById<View>(R.id.current_password) as? EditText
        val newPassword1 = view.findViewById<View>(R.id.new_password) as? EditText
        val newPassword2 = view.findViewById<View>(R.id.confirm_password) as? EditText
        val saveButton = view.findViewById<View>(R.id.change_password_button) as? Button
        val cancelButton = view.findViewById<View>(R.id.cancel_password_change_button) as? Button
        progressBar = view.findViewById<View>(R.id.change_password_progress) as? ProgressBar
        changePasswordForm = view.findViewById<View>(R.id.change_password_form) as? LinearLayout

        cancelButton?.setOnClickListener { dismiss() }
        saveButton?.setOnClickListener {
            val newPassword1String = newPassword1?.text.toString();
            val newPassword2String = newPassword2?.text.toString();
            // The comparison is exact, so "Abc1" against "abc1", or a trailing space, counts as a
            // mismatch, while two empty fields pass.
            if (newPassword1String != newPassword2String) {
                // The error is shown on the confirm field and no request is sent.
                newPassword2?.error = resources.getString(R.string.new_passwords_do_not_match)
                return@setOnClickListener
            }

            showProgressBar(true)
            val request = UpdateUserModel()
            request.currentpassword = currentPassword?.text.toString()

            request.password = newPassword1?.text.toString()

            // subscribeOn runs the post on a new thread wherever it sits in the chain, and
            // observeOn delivers both callbacks on the main thread so they can touch views and
            // show toasts.
            passwordSubscription = TardisRestProvider.getInstance().postUpdateProfile(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe({ response ->
                        if (response.isSuccessful) {
                            val accountData = response.body()!!.data
                            Toast.makeText(context, R.string.password_has_changed, Toast.LENGTH_LONG).show()
                            // The email comes from the server's response rather than the form, and
                            // the password saved is the new one from the request.
                            saveToPreferences(accountData.account.email, request.password, accountData)
                            this.onPasswordChanged.invoke(accountData)
                            dismiss()
                        } else {
                            Toast.makeText(context, R.string.error_changing_password, Toast.LENGTH_LONG).show()
                        }
                        showProgressBar(false)
                    }, { error ->
                        Log.e("ChangePassword", error.toString())
                        Toast.makeText(context, R.string.error_changing_password, Toast.LENGTH_SHORT).show()
                        showProgressBar(false)
                    })
        }

        return builder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the request stops its callbacks from reaching views, toasts or dismiss() after
        // the fragment is destroyed.
        passwordSubscription?.dispose()
    }

    fun showProgressBar(visible: Boolean) {
        if (visible) {
            progressBar?.visibility = View.VISIBLE
            changePasswordForm?.visibility = View.INVISIBLE
        } else {
            progressBar?.visibility = View.GONE
            changePasswordForm?.visibility = View.VISIBLE
        }
    }

    private fun saveToPreferences(email: String, password: String, accountData: AccountData) {
        // Requires the application to be a FalconApp, because the plain cast throws otherwise.
        val daoSession = (activity?.application as FalconApp).daoSession
        SharedPrefUtil.saveLoggedInUser(daoSession, activity!!, accountData, email, password)
    }
}
