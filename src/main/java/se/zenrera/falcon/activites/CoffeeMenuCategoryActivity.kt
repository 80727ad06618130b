/*
 * Shows one cafe menu category, chosen by an index passed in the launching intent, from the menu
 * data held in CaffeeMenuFragment.caffeMenuData. That data must already be loaded, because
 * onCreate reads it for the title and for the adapter. If the category has sections, the adapter
 * lists each section's name and price and shows an icon when isMadeByPontus is set. If it has no
 * sections, the list shows one row with the category's text instead.
 */
package se.zenrera.falcon.activites

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import se.zenrera.falcon.R
import se.zenrera.falcon.fragments.CaffeeMenuFragment
import se.zenrera.falcon.network.mtrGatewayModels.CMMenuItem
import se.zenrera.falcon.network.mtrGatewayModels.CMSection

class CoffeeMenuCategoryActivity : AppCompatActivity() {
    /**
     * Index into menu.menuItem. The same index gives both the toolbar title and the list contents.
     */
    var categoryID = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coffee_menu_category)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        val extras = intent.extras
        // getInt returns 0 when the extra is absent, which opens the first category.
        categoryID = extras.getInt(CATEGORY_ID)
        getSupportActionBar()!!.setTitle(CaffeeMenuFragment.caffeMenuData!!.menu.menuItem[categoryID].fields.title)
        val recyclerView = findViewById<RecyclerView>(R.id.cafe_menu_recycler)
        setupRecyclerView(recyclerView)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean { //When the arrow is clicked, just close the Activity
        if (item?.getItemId() == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Intent extra key that callers use to pass the category index.
         */
        val CATEGORY_ID = "category_id"
    }

    inner class CMCategoryRecyclerViewAdapter(val cmMenuItem: CMMenuItem) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Null means the category has no sections and is shown as a single text row.
         */
        val items: List<CMSection>? = cmMenuItem.fields.sections

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView: View
            // Type 0 uses the text-only layout. Every other type uses the menu row layout.
            when (viewType) {
                0 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.cafe_menu_other, parent, false)
                    return ViewHolderOther(itemView)
                }
                1 -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.cafe_menu_item, parent, false)
                    return ViewHolderMenu(itemView)
                }
                else -> {
                    itemView = LayoutInflater.from(parent.context).inflate(R.layout.cafe_menu_item, parent, false)
                    return ViewHolderMenu(itemView)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                // Removes the literal marker substring from the category text before it is shown
                // as plain text.
                0 -> (holder as ViewHolderOther).textView.text = cmMenuItem.fields.text.replace(" with <span class=\"pontus-mark\"></span>", "")
                1 -> {
                    val viewHolderMenu: ViewHolderMenu = holder as ViewHolderMenu
                    viewHolderMenu.nameView.text = items!![position].fields.text
                    viewHolderMenu.priceView.text = items!![position].fields.price
                    // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                    // the icon line up.
                    if (items!![position].fields.isMadeByPontus) viewHolderMenu.pontusIcon.visibility = View.VISIBLE else viewHolderMenu.pontusIcon.visibility = View.INVISIBLE
                }
            }
        }

        override fun getItemCount(): Int {
            // With no sections, one row remains for the category text. Otherwise there is one row
            // per section.
            return if (items == null) 1 else items.size
        }

        override fun getItemViewType(position: Int): Int {
            // Every position gets the same type, based only on whether sections is null. This
            // matches getItemCount, so with null sections the single row is always type 0.
            return if (cmMenuItem.fields.sections == null) 0 else 1
        }

        /**
         * A view holder for menu items from the sections array
         */
        inner class ViewHolderMenu(val view: View) : RecyclerView.ViewHolder(view) {
            val nameView: TextView = view.findViewById(R.id.cafe_menu_item_name)
            val priceView: TextView = view.findViewById(R.id.cafe_menu_item_price)
            val pontusIcon: ImageView = view.findViewById(R.id.made_by_pontus_icon)
        }

        /**
         * A viewholder for other items
         */
        inner class ViewHolderOther(val view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView = view.findViewById(R.id.pontus_text)

        }

    }

    private fun setupRecyclerView(recyclerView: RecyclerView) {
        // Reads the same entry that onCreate used for the title.
        val item: CMMenuItem = CaffeeMenuFragment.caffeMenuData!!.menu.menuItem[categoryID]
        recyclerView.adapter = CMCategoryRecyclerViewAdapter(item)
    }
}
