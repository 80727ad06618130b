/*
 * Sets up the main tabbed screen. It loads the activity_main layout, places a SearchFragment in
 * the frame, and builds a four-tab bottom navigation with the search tab selected and its title in
 * the action bar.
 */
package se.zenrera.falcon.activites

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem

import se.zenrera.falcon.R
import se.zenrera.falcon.fragments.SearchFragment

class MyProfileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        supportFragmentManager.beginTransaction().add(R.id.frame, SearchFragment.newInstance()).commit()

        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setAccentColor(ContextCompat.getColor(this, R.color.mtr_red))
        addBottomNavigationItems()
        addListeners()
    }

    private fun addBottomNavigationItems() {
        val bottomNavigationItems = mutableListOf<AHBottomNavigationItem>()
        // The order of these adds defines the indices used by currentItem below: account 0, search
        // 1, food 2, customer 3.
        bottomNavigationItems.add(AHBottomNavigationItem(getString(R.string.account_title), R.drawable.ic_person_tabbar_icon))
        bottomNavigationItems.add(AHBottomNavigationItem(getString(R.string.search_title), R.drawable.ic_train_tabbar_icon))
        bottomNavigationItems.add(AHBottomNavigationItem(getString(R.string.food_title), R.drawable.ic_cafe_tabbar_icon))
        bottomNavigationItems.add(AHBottomNavigationItem(getString(R.string.customer_title), R.drawable.ic_faq_tabbar_icon))
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItems(bottomNavigationItems)
        // Index 1 is the search tab, which matches the SearchFragment placed in onCreate and the
        // title set next.
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).currentItem = 1
        supportActionBar?.title = getString(R.string.search_title)

        // Titles are shown on every tab, not only on the selected one.
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
    }

    private fun addListeners() {

    }
}
