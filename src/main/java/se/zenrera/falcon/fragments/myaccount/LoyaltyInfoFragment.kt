/*
 * Shows the signed-in user's loyalty card. In order, onCreate builds an adapter, onCreateView
 * replaces it and attaches it to the list, and onViewCreated starts the REST request. A successful
 * response goes to setData, which fills the card background, member name and number, points,
 * expiry lines and transaction list. The member's name comes from a local database row that
 * matches the username saved in shared preferences. Any error is shown as a toast and logged.
 */
package se.zenrera.falcon.fragments.myaccount

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import se.zenrera.falcon.R
import se.zenrera.falcon.adapters.TransactionsAdapter
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dbase.MyAccountDb
import se.zenrera.falcon.dbase.MyAccountDbDao
import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.retrofitModels.RestErrorHelper
import se.zenrera.falcon.network.tardisModels.account.LoyaltyAccountModel
import se.zenrera.falcon.utils.LoggerUtil
import se.zenrera.falcon.utils.SharedPrefUtil

class LoyaltyInfoFragment : Fragment(){

    lateinit var toolbar: ActionBar

    lateinit var transactionsAdapter: TransactionsAdapter

    /**
     * Holds the request from getAccountInfo so onDestroyView can dispose it. It is null until the
     * first request starts.
     */
    var accountInfoSubscription: Disposable? = null


    companion object {
        /**
         * The bundle is empty and nothing in this class reads the arguments back.
         */
        fun newInstance(): LoyaltyInfoFragment {
            val bundle = Bundle()
            val fragment = LoyaltyInfoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreateView replaces this instance, so the adapter that setData fills is the one built
        // there.
        transactionsAdapter = TransactionsAdapter(context!!)
        transactionsAdapter.setTransactions(emptyList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.my_account_my_loyalty, container, false)

        val appActivity = activity as AppCompatActivity
        // The cast throws if the host is not an AppCompatActivity, and the !! throws if that
        // activity has no support action bar.
        toolbar = appActivity.supportActionBar!!
        toolbar.title = getString(R.string.my_loyalty_title)
        toolbar.setDisplayHomeAsUpEnabled(false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.point_transaction_list)
        val layoutManager = LinearLayoutManager(context)
        // This instance is attached to the RecyclerView and later receives the transactions in
        // setData.
        transactionsAdapter = TransactionsAdapter(context!!)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = transactionsAdapter

        val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        recyclerView.addItemDecoration(dividerItemDecoration)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getAccountInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        accountInfoSubscription?.dispose()
    }

    fun getAccountInfo() {
        // subscribeOn runs the request on a new thread, and observeOn delivers both callbacks on
        // the main thread so they can touch views. A non-successful HTTP response goes to the
        // first lambda's else branch, while transport failures go to the second lambda.
        accountInfoSubscription = AccountRestProvider.getInstance(context)
                .loyaltyAccountInfo
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        setData(response.body()?.data!!)
                    }
                    else {
                        // The raw error body is turned into a message by RestErrorHelper, then
                        // shown as a long toast and logged under the tag "ERROR".
                        val apiError = RestErrorHelper.getApiError(response.errorBody()?.string())
                        Toast.makeText(context, apiError, Toast.LENGTH_LONG).show()
                        LoggerUtil.log("ERROR", apiError)
                    }
                }, { error ->
                    Toast.makeText(context, RestErrorHelper.getErrorMessage(error, context), Toast.LENGTH_SHORT).show()
                    LoggerUtil.log("ERROR", RestErrorHelper.getErrorMessage(error, context))
                })
    }

    /**
     * This throws if called while the fragment has no view, for example before onCreateView or
     * after onDestroyView.
     */
    private fun requireView() = view!!

    /**
     * Runs on the main thread because of observeOn, and reads views through requireView(); the
     * request is disposed with the view. A null membershipLevel or transactions list throws.
     */
    fun setData(loyalty: LoyaltyAccountModel) {
        val userInfo = getUserAccountInfo()
        val frameLayout = requireView().findViewById<FrameLayout>(R.id.club_card_frame)
        frameLayout.background = getClubCard(loyalty.membershipLevel!!)
        requireView().findViewById<TextView>(R.id.loyalty_member_name).text = "${userInfo.firstname} ${userInfo.lastname}"
        requireView().findViewById<TextView>(R.id.loyalty_member_number).text = "No: ${loyalty.memberNumber}"
        requireView().findViewById<TextView>(R.id.loyalty_member_points).text = "${loyalty.currentPoints.toString()}Points"
        requireView().findViewById<TextView>(R.id.loyalty_to_next_level).text = resources.getString(R.string.loyalty_to_next_level, loyalty.tripsToNextLevel)
        // Each map entry adds one line of the form "<value> pts - exp. <key>". For example, an
        // entry with value 150 gives "150 pts - exp. " followed by its key. A null map leaves the
        // text empty.
        var expires = ""
        loyalty.transactionPoints?.forEach {
            expires += "${it.value} pts - exp. ${it.key}\n"
        }


        requireView().findViewById<TextView>(R.id.loyalty_expires).text = expires

        // The Black card gets white name and number text. Every other level, including an unknown
        // one, gets black text.
        if (loyalty.membershipLevel == "Black") {
            requireView().findViewById<TextView>(R.id.loyalty_member_name).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.loyalty_member_number).setTextColor(Color.WHITE)
        } else {
            requireView().findViewById<TextView>(R.id.loyalty_member_name).setTextColor(Color.BLACK)
            requireView().findViewById<TextView>(R.id.loyalty_member_number).setTextColor(Color.BLACK)
        }
        transactionsAdapter.setTransactions(loyalty.transactions!!)
    }

    /**
     * Reads the stored username, using an empty string if none is saved, and returns the first
     * account row whose Email equals it. If no row matches, result[0] throws
     * IndexOutOfBoundsException.
     */
    fun getUserAccountInfo(): MyAccountDb {
        val userName = SharedPrefUtil.getFromPrefs(context!!, SharedPrefUtil.USERNAME, "")
        val daoSession = (activity!!.application as FalconApp).daoSession
        val accountUserInfoDao = daoSession.myAccountDbDao
        val result = accountUserInfoDao
                .queryBuilder()
                .where(MyAccountDbDao.Properties.Email.eq(userName))
                .list()
        return result[0]
    }

    /**
     * The match is exact and case-sensitive. Any level other than "Red" or "Black" falls back to
     * the white card, the same result as "White". Each !! throws if the drawable resource resolves
     * to null.
     */
    fun getClubCard(color: String): Drawable {
        var drawable: Drawable = ResourcesCompat.getDrawable(resources, R.drawable.club_xpress_white, null)!!
        when (color) {
            "Red" -> drawable = ResourcesCompat.getDrawable(resources, R.drawable.club_xpress_red, null)!!
            "Black" -> drawable = ResourcesCompat.getDrawable(resources, R.drawable.club_xpress_black, null)!!
            "White" -> drawable = ResourcesCompat.getDrawable(resources, R.drawable.club_xpress_white, null)!!
        }
        return drawable
    }
}
