/*
 * A dialog lets the user pick meals for one passenger from a list of food products, some of which
 * offer variants chosen in a spinner. onCreateDialog copies the passenger's current meals into
 * newSelectedProducts, and each adapter cell edits that copy as rows are ticked, unticked or given
 * a variant. Save passes the copy, sorted by id, to onFoodSelected, and cancel just dismisses.
 * passenger, allFoodProducts, title and onFoodSelected are read when the dialog is built, so they
 * must be set before it is shown.
 */
package se.zenrera.falcon.activites.foodpreorder

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.network.tardisModels.ProductAddonModel

class FoodDialog: DialogFragment() {
    var passenger: PassengerModel? = null
    /**
     * Working selection that the cells add to and remove from; it is rebuilt on every
     * onCreateDialog.
     */
    var newSelectedProducts: MutableList<ProductAddonModel>? = null
    var allFoodProducts: List<ProductAddonModel>? = null
    /**
     * Called only from the save button, with the final selection; the default does nothing.
     */
    var onFoodSelected: (List<ProductAddonModel>) -> Unit = {}
    var title: String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)

        val inflater: LayoutInflater = activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_food,null)
        builder.setView(dialogView)

        // Copying instead of reusing passenger.meals means cancel discards every change, because
        // the dialog only ever edits its own list.
        newSelectedProducts = ArrayList<ProductAddonModel>().apply {
            passenger?.meals?.let { addAll(it) }
        }

        val titleTextView = dialogView.findViewById<TextView>(R.id.dialog_title)
        titleTextView.text = title

        val layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.food_recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = FoodAdapter()

        val saveButton: Button? = dialogView.findViewById(R.id.save_food_selection_button)
        val cancelButton: Button? = dialogView.findViewById(R.id.cancel_food_selection_button)

        saveButton?.setOnClickListener {
            // Sorting gives an order that does not depend on tick order, e.g. ticking id 7 and
            // then id 3 delivers [3, 7].
            onFoodSelected(newSelectedProducts!!.sortedBy { it.id })
            dismiss()
        }

        cancelButton?.setOnClickListener {
            dismiss()
        }

        return builder.create()
    }

    inner class  FoodAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * With no products set, the list is empty instead of failing.
         */
        override fun getItemCount(): Int = allFoodProducts?.count() ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // getItemViewType returns a layout resource, so viewType is inflated directly as the
            // row layout.
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return FoodCell(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder as FoodCell
            // Assigning foodAddon first resets the recycled cell, then restores its tick and
            // variant from newSelectedProducts.
            cell.foodAddon = allFoodProducts!![position]

            cell.foodName.text = "${cell.foodAddon!!.name} ${cell.foodAddon!!.price}:-"
            cell.foodDescription.text = cell.foodAddon!!.name


            // A tap anywhere on the row flips the box, and the new box state decides whether the
            // cell's current choice is added or removed.
            cell.view.setOnClickListener {
                cell.checkBox.isChecked = !cell.checkBox.isChecked
                if (cell.checkBox.isChecked) {
                    cell.selectFood()
                } else {
                    cell.deselectFood()
                }
            }
        }

        override fun getItemViewType(position: Int): Int = R.layout.food_cell

        inner class  FoodCell(val view: View) : RecyclerView.ViewHolder(view) {
            var checkBox: CheckBox = view.findViewById(R.id.food_check_box)
            val foodName: TextView = view.findViewById(R.id.food_name)
            val foodDescription: TextView = view.findViewById(R.id.food_description)
            var foodSubtypesLayout: LinearLayout = view.findViewById(R.id.food_subtypes_layout)
            var foodSubtypesSpinner: Spinner = view.findViewById(R.id.food_subtypes_spinner)
            var selectedFood: ProductAddonModel? = null
            /**
             * 0 stands for the base product, which is also the spinner's prompt row; n above 0
             * stands for addons[n - 1].
             */
            var lastSelectedAddonPosition: Int = 0

            var foodAddon: ProductAddonModel? = null
                set(value) {
                    field = value
                    // A recycled row starts unticked, with no variant, before the new product's
                    // selection is read.
                    selectedFood = null
                    lastSelectedAddonPosition = 0
                    checkBox.isChecked = false

                    // The base product itself is selected, so no variant position is kept.
                    if (newSelectedProducts?.contains(field) == true) {
                        selectedFood = field
                        checkBox.isChecked = true
                    } else {
                        // i counts addons so that a selected addon at index 2 gives position 3,
                        // its spinner row after the prompt. If several addons are selected, the
                        // last one wins.
                        var i = 0
                        if (field?.addons != null) {
                            field!!.addons?.forEach {
                                if (newSelectedProducts?.contains(it) == true) { // User Selected Add-ons
                                    selectedFood = it
                                    lastSelectedAddonPosition = i + 1
                                    checkBox.isChecked = true
                                }
                                i++
                            }
                        } else {
                            checkBox.isChecked = false
                        }
                    }

                    setSpinner()
                    showSpinner()
                }

            val needsSpinner: Boolean
                get() {
                    // The spinner is needed only when the product has at least one addon.
                    return foodAddon?.addons?.isNotEmpty() == true
                }

            private fun showSpinner() {
                if (needsSpinner && checkBox.isChecked) {
                    foodSubtypesLayout.visibility = View.VISIBLE
                } else {
                    foodSubtypesLayout.visibility = View.GONE
                }
            }

            fun selectFood() {
                // Position 0 adds the base product.
                if (lastSelectedAddonPosition == 0) { // No sub-type was selected
                    selectedFood = foodAddon
                    newSelectedProducts?.add(foodAddon!!)
                } else {
                    // Reuses the variant last picked in the spinner, so unticking and ticking a
                    // row again restores that variant.
                    selectedFood = foodAddon!!.addons!![lastSelectedAddonPosition - 1]
                    newSelectedProducts?.add(selectedFood!!)
                }
                showSpinner()
            }

            fun deselectFood() {
                // Removes only the cell's current choice, and only its first equal entry in the
                // list.
                newSelectedProducts?.remove(selectedFood)
                selectedFood = null
                // The box is now unticked, so the spinner is hidden whether or not the product has
                // variants.
                foodSubtypesLayout.visibility = View.GONE
            }

            private fun setSpinner() {
                if (foodAddon?.addons?.isNotEmpty() == true) {
                    val subTypes: MutableList<String> = ArrayList()

                    // The prompt comes first, so spinner positions line up with
                    // lastSelectedAddonPosition.
                    val prompt = resources.getString(R.string.food_pre_order_choose_subtype)
                    subTypes.add(prompt)

                    foodAddon!!.addons!!.forEach {
                        subTypes.add(it.name)
                    }

                    val subtypeAdapter: ArrayAdapter<*> = ArrayAdapter(activity, android.R.layout.simple_spinner_item, subTypes)
                    subtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    foodSubtypesSpinner.adapter = subtypeAdapter

                    // Restores the stored variant without animation.
                    foodSubtypesSpinner.setSelection(lastSelectedAddonPosition, false)
                    foodSubtypesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                            // Choosing the prompt row falls back to the base product.
                            val newFoodAddon: ProductAddonModel = if (position == 0){
                                foodAddon!!
                            } else {
                                foodAddon!!.addons!![position - 1]
                            }

                            lastSelectedAddonPosition = position

                            // The old choice is removed before the new one is added, so the row
                            // keeps at most one entry in the selection.
                            newSelectedProducts?.remove(selectedFood)

                            selectedFood = newFoodAddon
                            newSelectedProducts?.add(newFoodAddon)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }
                    }
                }
            }

        }
    }
}
