/*
 * Builds a swipeable menu with one page per menu title stored in the local database. Each time the
 * view is created, every title row is read synchronously from the application's DAO session. One
 * MenuItemFragment is then made per title, given that title's list index. Both lists go to
 * MenuPagerAdapter in the same order, so page n and title n match. An empty table yields a pager
 * with no pages.
 */
package se.zenrera.falcon.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import se.zenrera.falcon.R
import se.zenrera.falcon.adapters.MenuPagerAdapter
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dbase.MenuTitleDB
import se.zenrera.falcon.dbase.MenuTitleDBDao
import se.zenrera.falcon.fragments.cafemeny.MenuItemFragment
import se.zenrera.falcon.utils.LoggerUtil

class MenuFragment : Fragment() {


    var vp: ViewPager? = null

    var menuTitlesDao: MenuTitleDBDao? = null



    companion object {
        fun newInstance(): MenuFragment {
            return MenuFragment()
        }
    }


    lateinit var menuTitles : List<MenuTitleDB>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_menu, container, false)
        // Must run before getFragments, which reads the lateinit menuTitles.
        menuItemsQuery()
        val fragments = getFragments()
        vp = v.findViewById<ViewPager>(R.id.viewpager)
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        val adapter = MenuPagerAdapter(childFragmentManager, fragments, menuTitles)
        vp!!.adapter = adapter
        return v
    }

    private fun menuItemsQuery() {
        val daoSession = (activity!!.application as FalconApp).daoSession
        menuTitlesDao =  daoSession.menuTitleDBDao
        menuTitles = menuTitlesDao!!.queryBuilder().list()
    }

    private fun getFragments(): List<MenuItemFragment> {
        val fragments = mutableListOf<MenuItemFragment>()
        menuTitles.forEachIndexed { index, menuTitle ->
            LoggerUtil.log("MENU_FRAGMENT", "added ID: $index ${menuTitle.title}")
            // The title at list position 0 gets newInstance(0), and so on, so the index follows
            // query order.
            val frag = MenuItemFragment.newInstance(index)
            fragments.add(frag)
        }
        return fragments
    }
}
