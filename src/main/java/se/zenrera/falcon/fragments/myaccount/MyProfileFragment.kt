/*
 * Shows the logged-in user's profile (email, name, mobile, loyalty member number) and sends taps
 * on its rows to other account screens or dialogs. onCreateView inflates the layout and titles the
 * action bar, then onViewCreated fills the views from stored account and loyalty data, starts the
 * commuter card request and wires the click listeners. The request's result goes into the
 * commuterCard field, which decides whether the commuter card rows are shown and which card their
 * click opens. The request is disposed in onDestroyView, and every navigation replaces the
 * R.id.frame container and adds to the back stack.
 */
package se.zenrera.falcon.fragments.myaccount

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.my_account_my_profile.*

import se.zenrera.falcon.MainActivity
import se.zenrera.falcon.R
import se.zenrera.falcon.dialog.ActivateLoyaltyDialog
import se.zenrera.falcon.dialog.myAccount.ChangePasswordDialog
import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.account.CommuterCard
import se.zenrera.falcon.utils.AccountUtils
import se.zenrera.falcon.utils.LoyaltyUtils
import se.zenrera.falcon.utils.SharedPrefUtil

class MyProfileFragment : Fragment() {

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: ActionBar

    /**
     * Starts empty, so showCommuterCard hides the commuter card rows until a successful response
     * fills this list.
     */
    var commuterCard: List<CommuterCard> = ArrayList()

    /**
     * Kept so onDestroyView can dispose the pending request; each fetchCommuterCard call
     * overwrites it.
     */
    var commuterCardSubscription: Disposable? = null

    companion object {
        fun newInstance() : MyProfileFragment {
            val fragment = MyProfileFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.my_account_my_profile, container, false)

        // The cast requires an AppCompatActivity host, and the !! requires that host to have a
        // support action bar.
        toolbar = (activity as AppCompatActivity).supportActionBar!!

        toolbar.title = getString(R.string.my_profile_title)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val act = activity as MainActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)

        val loyalty = LoyaltyUtils.getLoyaltyForLoggedInUser(context!!)
        // The !! requires stored user data, so this screen must only be shown while a user is
        // logged in.
        val userData = AccountUtils.getLoggedInUserData(context!!)!!

        my_email_label.text = userData.email
        my_name.text = "${userData.firstname} ${userData.lastname}"
        my_mobile_label.text = userData.mobile

        logout_button.setOnClickListener { logout() }

        // The hint text set in the else branch is what addListeners later compares against to tell
        // whether a loyalty number exists.
        if (loyalty != null) {
            my_loyalty.text = loyalty.memberNumber
            my_loyalty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right,0)
            activate_button.visibility = View.GONE
        } else {
            my_loyalty.text = getString(R.string.add_number_hint)
            activate_button.text = resources.getString(R.string.activate_loyalty_button)
        }

        fetchCommuterCard()

        addListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the response callback from touching the synthetic view properties after the view
        // is gone.
        commuterCardSubscription?.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes items already in the menu so only this screen's account menu is shown.
        menu?.clear()

        inflater!!.inflate(R.menu.toolbar_menu_my_account, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        // Home pops the back stack; any other item opens the edit profile screen.
        if (item!!.itemId == android.R.id.home)  {
            activity?.supportFragmentManager?.popBackStack()
        } else {
            switchFragment(EditProfileFragment.newInstance())
        }

        return super.onOptionsItemSelected(item)
    }

    fun fetchCommuterCard() {
        // The response is handled on the main thread: success stores the list and updates
        // visibility, an unsuccessful HTTP status shows the API error from the error body as a
        // toast, and transport errors reach the empty second lambda.
        commuterCardSubscription = AccountRestProvider.getInstance(context).getCommuterCard()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                if (it.isSuccessful) {
                    commuterCard = it.body()?.data?.commuterCard!!
                    showCommuterCard()
                } else {
                    Toast.makeText(context, RestErrorHelper.getApiError(it.errorBody()?.string()), Toast.LENGTH_SHORT).show()
                }

            }, {
                // Load errors are ignored
            })
    }

    fun showCommuterCard() {
        // Title and field are always toggled together.
        if (commuterCard.isNotEmpty()) {
            commuter_card_title.visibility = View.VISIBLE
            commuter_card_field.visibility = View.VISIBLE
        } else {
            commuter_card_title.visibility = View.GONE
            commuter_card_field.visibility = View.GONE
        }
    }

    fun addListeners() {
        my_loyalty.setOnClickListener {
            // Text equal to the hint means no loyalty number, so the tap is forwarded to the
            // activate button's listener, which opens the activation dialog.
            if (my_loyalty.text.toString() == getString(R.string.add_number_hint)) {
                activate_button.performClick()
            } else {
                switchFragment(LoyaltyInfoFragment.newInstance())
            }
        }

        commuter_card_field.setOnClickListener {
            // Only the first card in the list is opened.
            switchFragment(CommuterCardFragment.newInstance(commuterCard.first()))
        }

        my_password_field.setOnClickListener {
            ChangePasswordDialog().show(fragmentManager, "ChangePasswordDialog")
        }

        activate_button.setOnClickListener {
            showDialog()
        }
    }

    fun switchFragment(fragment: Fragment) {
        // Adding to the back stack makes Back return to the screen that was replaced.
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame, fragment)
        transaction.addToBackStack("")
        transaction.commit()
    }

    fun logout() {
        // Clears the logged-in flag and empties the activity's previous trips before the
        // activity's own logout runs.
        SharedPrefUtil.saveToPrefs(context!!, SharedPrefUtil.IS_LOGGED_IN, false)
        (activity as MainActivity).setPreviousTrips(listOf())
        (activity as MainActivity).logout()
    }

    fun showDialog() {
        ActivateLoyaltyDialog(activity!!).show()
    }

    /**
     * Re-reads the member number and puts the views in the same state as the loyalty branch of
     * onViewCreated.
     */
    fun setLoyaltyNumber() {
        my_loyalty.text = LoyaltyUtils.getLoyaltyForLoggedInUser(context!!)?.memberNumber
        my_loyalty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right,0)
        activate_button.visibility = View.GONE
    }

}
