/*
 * Hosts the app's four main screens in a single container and switches between them from a bottom
 * navigation bar. onCreate shows the search screen and selects its tab, and only afterwards
 * registers the tab listener, which swaps in a new fragment and sets the toolbar title on each
 * tap. The account tab picks its fragment from a login flag in shared preferences. The activity
 * also passes previous trips and an optional info message between fragments, and handles loyalty
 * number updates and logout.
 */
package se.zenrera.falcon

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem

import kotlinx.android.synthetic.main.activity_main.*

import se.zenrera.falcon.dialog.ActivateLoyaltyDialog
import se.zenrera.falcon.fragments.CaffeeMenuFragment
import se.zenrera.falcon.fragments.CustomerServiceFragment
import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.fragments.myaccount.LogInFragment
import se.zenrera.falcon.fragments.myaccount.MyAccountMainFragment
import se.zenrera.falcon.fragments.myaccount.MyProfileFragment
import se.zenrera.falcon.network.tardisModels.inventory.Booking
import se.zenrera.falcon.tripsearch.PreviousTrips
import se.zenrera.falcon.utils.FoodPreOrderUtil
import se.zenrera.falcon.utils.SharedPrefUtil

class MainActivity : AppCompatActivity(), ActivateLoyaltyDialog.OnUpdateMemberNumber {

    /**
     * Expects the fragment in R.id.frame to be a MyProfileFragment; the unchecked cast throws if
     * another screen is showing when the loyalty dialog reports back.
     */
    override fun updateMemberNumber(number: Int) {
        val myProfileFragment = supportFragmentManager.findFragmentById(R.id.frame) as MyProfileFragment
        myProfileFragment.setLoyaltyNumber()
    }

    /**
     * Holds a message for fragments to exchange through getExtraInfo and setExtraInfo. It lives
     * only as long as this activity instance.
     */
    var infoMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Starts on the search screen to match tab 1, which addBottomNavigationItems selects. A
        // recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.frame, SearchFragment.newInstance()).commit()
        }

        bottom_navigation.setAccentColor(ContextCompat.getColor(this, R.color.mtr_red))
        // Items are added and tab 1 is selected before addListeners runs, so that selection does
        // not replace the search fragment added above.
        addBottomNavigationItems()
        addListeners()
        // Starts loading food add-ons at launch so the food screens do not wait for them.
        FoodPreOrderUtil.fetchFoodAddons()
    }

    private fun addBottomNavigationItems() {
        // The list order sets the tab positions: 0 account, 1 search, 2 food, 3 customer service.
        // onTabSelected depends on this order.
        val items: MutableList<AHBottomNavigationItem> = mutableListOf(
                AHBottomNavigationItem(getString(R.string.account_title), R.drawable.ic_person_tabbar_icon),
                AHBottomNavigationItem(getString(R.string.search_title), R.drawable.ic_train_tabbar_icon),
                AHBottomNavigationItem(getString(R.string.food_title), R.drawable.ic_cafe_tabbar_icon),
                AHBottomNavigationItem(getString(R.string.customer_title), R.drawable.ic_faq_tabbar_icon))

        bottom_navigation.addItems(items)
        bottom_navigation.setCurrentItem(1)
        // The title is set by hand because no listener exists yet to set it.
        supportActionBar?.title = getString(R.string.search_title)
        bottom_navigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
    }

    private fun addListeners() {
        bottom_navigation.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                // Each tap builds a new fragment, even when the tab is reselected (wasSelected is
                // ignored), so the screen restarts from its initial state.
                val fragment: Fragment? = when (position) {
                    0 -> {
                        // Signed-in users get the account overview, and everyone else gets the
                        // login screen.
                        val accountFragment = if (isLoggedIn()) MyAccountMainFragment.newInstance() else LogInFragment.newInstance()
                        supportActionBar?.title = getString(R.string.account_title)
                        accountFragment
                    }
                    1 -> {
                        supportActionBar?.title = getString(R.string.search_title)
                        SearchFragment.newInstance()
                    }
                    2 -> {
                        supportActionBar?.title = getString(R.string.food_title)
                        CaffeeMenuFragment.newInstance()
                    }
                    3 -> {
                        supportActionBar?.title = getString(R.string.customer_title)
                        CustomerServiceFragment.newInstance()
                    }
                    else -> {
                        null
                    }
                }
                // Uses replace without addToBackStack, so Back does not step through earlier tabs.
                supportFragmentManager.beginTransaction().replace(R.id.frame, fragment!!).commit()
                // Returning true tells the navigation bar to show the tapped tab as selected.
                return true
            }
        })
    }

    private fun isLoggedIn(): Boolean {
        // Counts as logged out when the flag has never been stored.
        return SharedPrefUtil.getBoolFromPrefs(this, SharedPrefUtil.IS_LOGGED_IN, false)!!
    }

    /**
     * Passes through to the PreviousTrips store, so fragments can reach trips through the
     * activity.
     */
    fun getPreviousTrips(): List<Booking>? {
        return PreviousTrips.getInventory()
    }

    fun setPreviousTrips(list: List<Booking>) {
        PreviousTrips.setInventory(list)
    }

    fun logout() {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack entry, so
        // Back cannot return to an account screen after the login screen replaces it.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.frame, LogInFragment.newInstance()).commit()
    }

    fun getExtraInfo() = infoMessage

    fun setExtraInfo(info: String?) {
        infoMessage = info
    }
}
