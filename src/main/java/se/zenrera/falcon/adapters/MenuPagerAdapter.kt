/*
 * Puts one MenuItemFragment per menu title into a ViewPager. The page count comes from the
 * fragment list and each tab label from the title list at the same index, so both lists must be
 * built in the same order.
 */
package se.zenrera.falcon.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import se.zenrera.falcon.dbase.MenuTitleDB
import se.zenrera.falcon.fragments.cafemeny.MenuItemFragment

/**
 * One page per menu title; page i shows fragments[i] under the title menuTitles[i].
 */
class MenuPagerAdapter(fm: FragmentManager, internal var fragments: List<MenuItemFragment>,
                       internal var menuTitles: List<MenuTitleDB>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        // Only the fragment list sets the count. menuTitles needs at least this many entries, or
        // getPageTitle throws IndexOutOfBoundsException.
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menuTitles[position].title
    }
}
