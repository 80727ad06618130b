/*
 * Checks MainActivity's bottom navigation under Robolectric, against TestServer, which is started
 * before each test. It covers which fragment occupies R.id.frame and which toolbar title goes with
 * each tab, and that recreating the activity restores exactly one SearchFragment. It also checks
 * that leaving a new search tab before its answers are handled records nothing in
 * TestServer.crashes, and that MyProfileActivity also opens on search. After each setCurrentItem,
 * the test idles the main looper or runs pending transactions, because fragment transactions are
 * applied asynchronously.
 */
package se.zenrera.falcon

import android.support.v7.widget.Toolbar
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import se.zenrera.falcon.activites.MyProfileActivity
import se.zenrera.falcon.fragments.CaffeeMenuFragment
import se.zenrera.falcon.fragments.CustomerServiceFragment
import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.fragments.myaccount.LogInFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun startServer() {
        TestServer.start()
    }

    @Test
    fun startsOnSearchAndSwitchesTabs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The frame's fragment is looked up again on every call, so each check sees the fragment
        // after the latest switch.
        val frame = { activity.supportFragmentManager.findFragmentById(R.id.frame) }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertTrue(frame() is SearchFragment)
        assertEquals(activity.getString(R.string.search_title), toolbar.title)

        val navigation = activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        // Each entry pairs a tab position with the expected fragment class and title resource.
        // Search comes last, so the test also checks that switching back to it works after the
        // other tabs.
        val tabs = listOf(
            0 to (LogInFragment::class.java to R.string.login_button),
            2 to (CaffeeMenuFragment::class.java to R.string.food_title),
            3 to (CustomerServiceFragment::class.java to R.string.customer_title),
            1 to (SearchFragment::class.java to R.string.search_title))
        for ((position, expected) in tabs) {
            navigation.setCurrentItem(position)
            ShadowLooper.idleMainLooper()
            // isInstance is used so that a subclass of the expected fragment would also pass.
            assertTrue(expected.first.isInstance(frame()))
            assertEquals(activity.getString(expected.second), toolbar.title)
        }
        // recreated, e.g. on rotation: the restored search screen is the only one
        assertEquals(1, controller.recreate().get().supportFragmentManager.fragments.count { it is SearchFragment })
    }

    @Test
    fun leavingSearchBeforeItsDataArrivesDoesNotCrash() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navigation = activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        // a new search screen starts its loads and is left before any answer is handled
        navigation.setCurrentItem(1)
        // Running pending transactions right after each switch adds and then replaces the search
        // fragment without idling the looper in between, so its answers cannot be handled while it
        // is shown.
        activity.supportFragmentManager.executePendingTransactions()
        navigation.setCurrentItem(3)
        activity.supportFragmentManager.executePendingTransactions()
        // Whatever answers arrive after this are handled with the search fragment already gone.
        // Any throwable recorded in TestServer.crashes fails the assertion.
        idleFor()
        assertEquals(listOf<Throwable>(), TestServer.crashes)
    }

    @Test
    fun profileActivityAlsoStartsOnSearch() {
        // The profile screen must show the same search fragment and title in its own frame and
        // toolbar.
        val activity = Robolectric.buildActivity(MyProfileActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frame) is SearchFragment)
        assertEquals(activity.getString(R.string.search_title), activity.findViewById<Toolbar>(R.id.toolbar).title)
    }
}
