/*
 * Lets the logged-in user change their first name, last name and mobile number, and sends the
 * change only after they re-enter their password. onCreateView loads the stored account, and
 * onViewCreated copies its token into the request model and fills the three fields. The toolbar
 * save item opens a password dialog. Its confirm button fills the password fields and calls
 * sendProfileChange, which reads the fields and posts the model. On success it saves the returned
 * account and pops back. The update subscription is kept so onDestroyView can dispose it.
 */
package se.zenrera.falcon.fragments.myaccount

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dbase.MyAccountDb
import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.account.AccountModel
import se.zenrera.falcon.network.tardisModels.account.UpdateUserModel
import se.zenrera.falcon.utils.AccountUtils

class EditProfileFragment : Fragment() {
    var userModel: UpdateUserModel = UpdateUserModel()
    var myAccount: MyAccountDb = MyAccountDb()
    lateinit var toolbar: ActionBar
    var updateSubscription: Disposable? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.my_account_edit_profile, container, false)
        toolbar = (activity as MainActivity).supportActionBar!!
        toolbar.title = getString(R.string.edit_profile)
        toolbar.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        toolbar.setDisplayHomeAsUpEnabled(true)
        setHasOptionsMenu(true)
        // The double-bang unwrap means this screen requires a logged-in user; with none stored it
        // throws a NullPointerException.
        myAccount = AccountUtils.getLoggedInUserData(context!!)!!
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        //TODO kolla om man verkligen behöver sätta denna eller vad som kan komma i clear()
        userModel.token = myAccount.token
        // The session token goes into every update request; the password typed into the dialog goes
        // in as both the current and the unchanged password.
        view.findViewById<EditText>(R.id.edit_firstname).setText(myAccount.firstname)
        view.findViewById<EditText>(R.id.edit_lastname).setText(myAccount.lastname)
        view.findViewById<EditText>(R.id.edit_mobile).setText(myAccount.mobile)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        updateSubscription?.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first means only the save item shows, not items other menu owners inflated
        // earlier.
        menu?.clear()
        inflater!!.inflate(R.menu.toolbar_menu_save_account, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when {
            item!!.itemId == R.id.action_edit_account -> {
                showPasswordDialog()
            }
            // The home arrow is shown as the close icon set in onCreateView, and it leaves without
            // sending anything.
            item.itemId == android.R.id.home -> activity?.supportFragmentManager?.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showPasswordDialog() {
        val passwordEditText = EditText(context)
        // The password variation only applies together with the text class, so both flags are
        // needed to mask the typed characters.
        passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        AlertDialog.Builder(context!!)
                .setTitle(R.string.verify_password)
                .setView(passwordEditText)
                .setPositiveButton(R.string.confirm_cancel_ticket) { _, _ ->
                    userModel.currentpassword = passwordEditText.text.toString()
                    userModel.password = userModel.currentpassword
                    sendProfileChange()
                }
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show()
    }

    /**
     * The fields are read at send time, so edits typed after onViewCreated filled them are what
     * gets posted. view must still exist or the unwrap throws.
     */
    fun sendProfileChange() {
        userModel.firstname = view!!.findViewById<EditText>(R.id.edit_firstname).text.toString()
        userModel.lastname = view!!.findViewById<EditText>(R.id.edit_lastname).text.toString()
        userModel.mobile = view!!.findViewById<EditText>(R.id.edit_mobile).text.toString()
        val updateObservable = AccountRestProvider.getInstance(context).postUpdateProfile(
                userModel)
        // Results are delivered on the main thread because the callbacks show toasts and change
        // fragments. The disposable is stored so onDestroyView can stop delivery after the view is
        // gone.
        updateSubscription = updateObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    if (response.isSuccessful) {
                        showToast(getString(R.string.update_account_success))
                        // The success branch expects the body to carry the updated account under
                        // data; that account is what gets saved.
                        updateUserInfo(response.body()?.data?.account!!)
                    } else {
                        // A non-2xx response has its raw error body text turned into a user
                        // message by RestErrorHelper.
                        showToast(RestErrorHelper.getApiError(response.errorBody()?.string()))
                    }
                }, Consumer { e ->
                    showToast(RestErrorHelper.getErrorMessage(e, context))
                })

    }

    fun updateUserInfo(account: AccountModel) {
        // The returned account is stored through the application's daoSession before the screen
        // closes.
        AccountModel.saveToDb(account, (activity?.application as FalconApp).daoSession)
        activity?.supportFragmentManager?.popBackStack()
    }

    fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }


    companion object {
        /**
         * Takes no arguments; the empty Bundle only gives the fragment a non-null arguments
         * object.
         */
        fun newInstance(): EditProfileFragment = EditProfileFragment().apply {
            arguments = Bundle()
        }
    }
}
