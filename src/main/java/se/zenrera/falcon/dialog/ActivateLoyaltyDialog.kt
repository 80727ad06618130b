/*
 * Confirms the logged-in user's password and then activates loyalty membership for that user. The
 * typed password is first checked against the hash kept in shared preferences. Only on a match is
 * it posted, with the stored bearer token, to the account service. A successful activation saves
 * the returned loyalty data, and fetchLoyaltyNumber then requests the member number and passes it
 * to the host activity through OnUpdateMemberNumber before dismissing. The host activity must
 * implement that interface, since onCreate casts it.
 */
package se.zenrera.falcon.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import se.zenrera.falcon.R
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.PasswordModel
import se.zenrera.falcon.network.tardisModels.account.LoyaltyUserModel
import se.zenrera.falcon.utils.AccountUtils
import se.zenrera.falcon.utils.LoyaltyUtils
import se.zenrera.falcon.utils.SharedPrefUtil

class ActivateLoyaltyDialog(internal var activity: Activity) : Dialog(activity), View.OnClickListener {
    /**
     * Implemented by the host activity to receive the new member number once activation has
     * finished.
     */
    interface OnUpdateMemberNumber {
        fun updateMemberNumber(number: Int)
    }

    lateinit var verify: EditText
    lateinit var callback: OnUpdateMemberNumber
    lateinit var ok: Button
    lateinit var cancel: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_activate_loyalty)
        // Throws ClassCastException if the activity does not implement OnUpdateMemberNumber, so
        // this dialog can only be shown from such activities.
        callback = activity as OnUpdateMemberNumber

        ok = findViewById(R.id.btn_ok)
        cancel = findViewById(R.id.btn_cancel)
        verify = findViewById(R.id.verify_password)

        ok.setOnClickListener(this)
        cancel.setOnClickListener(this)
    }

    /**
     * Both buttons share this listener; the view id chooses between dismissing and sending the
     * request, and any other id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_cancel -> dismiss()
            R.id.btn_ok -> sendRequest()
        }
    }

    private fun sendRequest() {
        val model = PasswordModel()
        // The stored value is a hash, so it is compared with a hash of the typed text rather than
        // with the raw password.
        val userPass = SharedPrefUtil.getFromPrefs(context, SharedPrefUtil.PASSWORD, "")
        model.password = verify.text.toString()

        // Hashes the typed password with the stored username, the same pairing
        // CreateAccountAndLoginDialog uses when it stores the hash; a mismatch clears the field
        // and sends nothing to the server.
        if (SharedPrefUtil.passwordHash(SharedPrefUtil.getFromPrefs(context, SharedPrefUtil.USERNAME, ""), model.password) != userPass) {
            Toast.makeText(context, "Incorrect password", Toast.LENGTH_SHORT).show()
            verify.setText("")
        } else {
            val accountData = AccountUtils.getLoggedInUserData(activity)
            // With no logged-in account data, the request is sent with an empty token.
            val bearerToken = accountData?.token ?: ""

            val progressBar = findViewById<ProgressBar>(R.id.progress)
            progressBar.visibility = View.VISIBLE

            // The request runs on a new thread and its results arrive on the main thread, so the
            // callbacks below can touch views and show toasts.
            AccountRestProvider.getInstance(activity).postActivateLoyalty(
                    bearerToken,
                    model
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe({ response ->
                        if (!response.isSuccessful) {
                            // A non-successful response is reported as a wrong password; the field
                            // is cleared and the spinner hidden so the user can try again.
                            findViewById<EditText>(R.id.verify_password).setText("")
                            findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                            Toast.makeText(context, "Password incorrect", Toast.LENGTH_LONG).show()
                        } else {
                            // The spinner stays visible here; fetchLoyaltyNumber hides it once the
                            // number arrives.
                            LoyaltyUtils.saveLoyaltyForLoggedInUser(activity, response.body()?.data?.loyalty!!)
                            fetchLoyaltyNumber()
                        }
                    }) {
                        Toast.makeText(context, RestErrorHelper.getErrorMessage(it, context), Toast.LENGTH_SHORT).show()
                    }
        }
    }

    /**
     * Second step after activation. Only its success branch hides the spinner, reports the number
     * to the callback and closes the dialog; on failure the dialog stays open and shows a toast.
     */
    fun fetchLoyaltyNumber() {
        AccountRestProvider.getInstance(context).getLoyaltyNumber()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        val progressBar = findViewById<ProgressBar>(R.id.progress)
                        progressBar.visibility = View.INVISIBLE

                        callback.updateMemberNumber(response.body()?.data!!.loyaltyNumber)
                        dismiss()
                    } else {
                        Toast.makeText(context, RestErrorHelper.getApiError(response.errorBody()?.string()), Toast.LENGTH_SHORT).show()
                    }
                }) {
                    Toast.makeText(context, RestErrorHelper.getErrorMessage(it, context), Toast.LENGTH_SHORT).show()
                }
    }

    /**
     * Persists the given loyalty user through the application's DAO session.
     */
    fun saveToDB(user: LoyaltyUserModel?) = LoyaltyUserModel.saveToDb(user, (activity.application as FalconApp).daoSession)
}
