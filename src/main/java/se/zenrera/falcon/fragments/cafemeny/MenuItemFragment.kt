/*
 * Shows one menu title's description and its items. newInstance stores a title index in the
 * arguments. onCreateView lists the whole MENU_TITLE_DB table, picks the title at that index, then
 * queries MENU_ITEM_DB for rows whose menuTitleId equals that title's id and inflates one row view
 * per item.
 */
package se.zenrera.falcon.fragments.cafemeny

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import se.zenrera.falcon.R
import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dbase.MenuItemDBDao

/**
 * Lists the stored items of the menu title at the given position in the title table.
 */
class MenuItemFragment : Fragment() {

    companion object {
        const val TITLE_INDEX = "title_index"

        /**
         * Use this instead of the bare constructor. onCreateView reads TITLE_INDEX from the
         * arguments with !! and throws if they are absent.
         */
        fun newInstance(index: Int): MenuItemFragment {
            val fragment = MenuItemFragment()
            val args = Bundle()
            args.putInt(TITLE_INDEX, index)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_menu_item, container, false)
        // Needs an attached activity whose Application is FalconApp. Otherwise !! or the cast
        // throws.
        val daoSession = (activity!!.application as FalconApp).daoSession
        // The index refers to the whole title list in query order and must match the position of
        // the same title in MenuPagerAdapter's list. An index at or past the row count throws
        // IndexOutOfBoundsException.
        val menuTitle = daoSession.menuTitleDBDao.queryBuilder().list()[arguments!!.getInt(TITLE_INDEX)]

        view.findViewById<TextView>(R.id.menu_title_description).text = menuTitle.description

        val itemsLayout = view.findViewById<LinearLayout>(R.id.menu_items)
        // Only items whose MENU_TITLE_ID equals this title's id are returned. An empty result
        // leaves just the description on screen.
        val items = daoSession.menuItemDBDao.queryBuilder()
                .where(MenuItemDBDao.Properties.MenuTitleId.eq(menuTitle.id)).list()
        items.forEach {
            // Inflated without attaching so the layout params come from itemsLayout. addView below
            // does the attaching.
            val row = inflater.inflate(R.layout.cafe_menu_item, itemsLayout, false)
            row.findViewById<TextView>(R.id.cafe_menu_item_name).text = it.itemAndPrice
            row.findViewById<TextView>(R.id.cafe_menu_item_price).text = it.price
            // The icon in the row layout is hidden on every item row.
            row.findViewById<View>(R.id.made_by_pontus_icon).visibility = View.GONE
            itemsLayout.addView(row)
        }
        return view
    }
}
