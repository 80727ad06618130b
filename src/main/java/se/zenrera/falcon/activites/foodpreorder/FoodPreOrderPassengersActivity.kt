/*
 * Lets the user choose meals for each passenger on one leg of the trip, then writes the choices
 * into the shared trip state and moves on. The shared state is CurrentTripData: its passenger
 * lists, selected trips, products and mainTransaction are read and changed here. onCreate reads
 * the leg and meal flags from the intent and builds the meal list from the product addon with id
 * 2. Each row opens a FoodDialog that stores the choice in passenger.meals. The save button turns
 * those meals into passenger addons and adds their price and VAT to the transaction. onResume
 * undoes that, so saving again after coming back does not count the food twice.
 */
package se.zenrera.falcon.activites.foodpreorder

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_food_pre_order_passengers.*

import se.zenrera.falcon.R
import se.zenrera.falcon.activites.TripSummaryActivity
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.network.tardisModels.ProductAddonModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.utils.FoodPreOrderUtil

class FoodPreOrderPassengersActivity : AppCompatActivity() {

    /**
     * Meal choices shown in every FoodDialog; stays null until onCreate fills it.
     */
    var availableFood: List<ProductAddonModel>? = null

    /**
     * These start as true, but onCreate always overwrites them from intent extras that default to
     * false.
     */
    var isOutbound: Boolean = true
    var isBreakfast: Boolean = true
    var isPlus: Boolean = true

    var isInboundFoodPreOrderAvailable = true
    var passengersFoods: HashMap<Int, List<ProductAddonModel>> = hashMapOf()

    inner class PassengersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = CurrentTripData.outboundPassengers!!.size

        // There is a single row type, and returning the layout id lets onCreateViewHolder inflate
        // viewType directly.
        override fun getItemViewType(position: Int): Int {
            return R.layout.passenger_food_cell;
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                PassengerFoodCell(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

        inner class PassengerFoodCell(val view: View) : RecyclerView.ViewHolder(view) {
            val passengerInfo = view.findViewById<TextView>(R.id.passenger_info)
            val passengerFoods = view.findViewById<LinearLayout>(R.id.passenger_foods)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The list is chosen on every bind, so rows follow whichever leg isOutbound selects.
            val passengers = if (isOutbound) CurrentTripData.outboundPassengers!! else CurrentTripData.inboundPassengers!!
            val viewHolder = holder as PassengerFoodCell

            val passenger = passengers[position]
            // Row title is the first name, last name and passenger type name, for example "First
            // Last (Adult)"; the dialog reuses it as its title.
            val info = "${passenger.firstname} ${passenger.lastname} (${CurrentTripData.passengers.getNameFor(passenger.passengerTypeId, this@FoodPreOrderPassengersActivity)})"
            viewHolder.passengerInfo.text = info

            // Holders are recycled, so meal lines left from an earlier passenger must be cleared
            // before adding this passenger's meals.
            viewHolder.passengerFoods.removeAllViews()
            if (passenger.meals != null) {
                for (meal in passenger.meals!!) {
                    val foodText = TextView(this@FoodPreOrderPassengersActivity, null, 0, R.style.CellText_Subtitle)
                    foodText.text = meal.name
                    viewHolder.passengerFoods.addView(foodText)
                }
            }

            // A selection only changes passenger.meals on the shared model; addons and prices are
            // not touched until the save button is pressed.
            viewHolder.view.setOnClickListener {
                val dialog = FoodDialog()

                dialog.title = info
                dialog.allFoodProducts = availableFood
                dialog.passenger = passenger
                dialog.onFoodSelected = { selectedFood: List<ProductAddonModel> ->
                    passenger.meals = selectedFood
                    notifyDataSetChanged()
                    setSavePassengersButton()
                }
                dialog.show(supportFragmentManager, "FoodDialog")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_pre_order_passengers)
        setSupportActionBar(toolbar)

        // A missing extra reads as false, so a launch without IS_OUTBOUND treats this screen as
        // the inbound leg.
        isOutbound = intent.getBooleanExtra(FoodPreOrderActivity.IS_OUTBOUND, false)
        isBreakfast = intent.getBooleanExtra(FoodPreOrderActivity.IS_BREAKFAST, false)
        isPlus = intent.getBooleanExtra(FoodPreOrderActivity.IS_PLUS, false)
        isInboundFoodPreOrderAvailable = intent.getBooleanExtra(FoodPreOrderActivity.IS_INBOUND_AVAILABLE, false)

        val trip = if (isOutbound) CurrentTripData.selectedOutboundTrip else CurrentTripData.selectedInboundTrip
        // For the inbound leg the stations swap, because the return runs from toStation back to
        // fromStation.
        val fromStation = if (isOutbound) CurrentTripData.fromStation else CurrentTripData.toStation
        val toStation = if (isOutbound) CurrentTripData.toStation else CurrentTripData.fromStation
        toolbar.subtitle = "${trip?.departureTime} ${fromStation?.name} ➔ ${trip?.arrivalTime} ${toStation?.name}"

        val selectedProduct = if (isOutbound) CurrentTripData.selectedOutboundProduct else CurrentTripData.selectedInboundProduct
        var mealAddon: ProductAddonModel? = null
        if (selectedProduct != null && selectedProduct.addons != null) {
            // first() throws NoSuchElementException when no addon has id 2.
            mealAddon = selectedProduct.addons!!.filter { it.id != null && it.id == 2 }.first()
        }

        // Throws when there is no selected product or it has no addons, because mealAddon is
        // then still null.
        availableFood = FoodPreOrderUtil.getAvailableFoodAddons(isBreakfast, isPlus, mealAddon!!.addons)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        passengers_recycler_view.layoutManager = layoutManager
        passengers_recycler_view.adapter = PassengersAdapter()

        setSavePassengersButton()
        setListeners()
    }

    /**
     * This also runs right after onCreate. On a first visit no addon matches a meal, so nothing
     * changes. After coming back from the next screen, it removes the food added by the last save.
     */
    override fun onResume() {
        super.onResume()

        val passengers = if (isOutbound) CurrentTripData.outboundPassengers else CurrentTripData.inboundPassengers
        removeFoodAddons(passengers!!)
    }

    private fun setListeners() {
        save_passengers_food.setOnClickListener {
            val passengers = if (isOutbound) CurrentTripData.outboundPassengers else CurrentTripData.inboundPassengers
            addFoodAddons(passengers!!)

            // Only the outbound leg of a return trip with inbound pre-order goes on to the inbound
            // meal screen. Every other case goes to the trip summary.
            if (isOutbound && CurrentTripData.isReturnTrip() && isInboundFoodPreOrderAvailable) {
                val intent = Intent(this@FoodPreOrderPassengersActivity, FoodPreOrderActivity::class.java)
                intent.putExtra(FoodPreOrderActivity.IS_OUTBOUND, false)
                startActivity(intent)
            } else {
                val intent = Intent(this@FoodPreOrderPassengersActivity, TripSummaryActivity::class.java)
                startActivity(intent)
            }
        }
    }

    // removes the addons that were added for the passengers' selected meals
    // and takes the food price and VAT back out of the transaction
    private fun removeFoodAddons(passengers: List<PassengerModel>) {
        // check if there is any update with the food products
        var anyChange = false
        for (passenger in passengers) {
            if (passenger.meals != null) {
                for (meal in passenger.meals!!) {
                    // A passenger with meal id 5 and addons [5] gives count 1, so that addon is
                    // removed and the totals are reduced.
                    val existingAddonCount = passenger.addons.filter { it.id == meal.id }.count()
                    if (existingAddonCount == 1) { // this means it was previously set and is present on the passenger
                        passenger.addons.removeAll { it.id == meal.id }
                        anyChange = true
                    }
                }
            }
        }

        // The amount taken off is recomputed from the current passenger.meals, not from what was
        // added at save time. The top-level VAT is never changed, only the leg's VAT.
        if (anyChange) {
            // update trip price and VAT with the change
            CurrentTripData.mainTransaction!!.net -= getFoodPrice()
            CurrentTripData.mainTransaction!!.amount -= getFoodPrice()

            if (isOutbound) {
                CurrentTripData.mainTransaction!!.outbound!!.amount -= getFoodPrice()
                CurrentTripData.mainTransaction!!.outbound!!.net -= getFoodPrice()
                CurrentTripData.mainTransaction!!.outbound!!.vat -= getFoodVat()
            } else {
                CurrentTripData.mainTransaction!!.inbound!!.amount -= getFoodPrice()
                CurrentTripData.mainTransaction!!.inbound!!.net -= getFoodPrice()
                CurrentTripData.mainTransaction!!.inbound!!.vat -= getFoodVat()
            }
        }
    }

    /**
     * Adds one addon carrying only the meal id for each chosen meal, then raises the totals. This
     * happens even when there are no meals, in which case zero is added.
     */
    private fun addFoodAddons(passengers: List<PassengerModel>) {
        for (passenger in passengers) {
            if (passenger.meals != null) {
                for (meal in passenger.meals!!) {
                    val addon = ProductAddonModel()
                    addon.id = meal.id
                    passenger.addons.add(addon)
                }
            }
        }
        // Example: meals priced 100 and 50 add 150 to the transaction's net and amount, and to the
        // leg's amount and net.
        CurrentTripData.mainTransaction!!.net += getFoodPrice()
        CurrentTripData.mainTransaction!!.amount += getFoodPrice()

        if (isOutbound) {
            CurrentTripData.mainTransaction!!.outbound!!.amount += getFoodPrice()
            CurrentTripData.mainTransaction!!.outbound!!.net += getFoodPrice()
            CurrentTripData.mainTransaction!!.outbound!!.vat += getFoodVat()
        } else {
            CurrentTripData.mainTransaction!!.inbound!!.amount += getFoodPrice()
            CurrentTripData.mainTransaction!!.inbound!!.net += getFoodPrice()
            CurrentTripData.mainTransaction!!.inbound!!.vat += getFoodVat()
        }
    }

    /**
     * Sums the price of every meal for all passengers on the current leg. A passenger whose meals
     * are null adds 0; for example, 100 + 50 + 0 = 150.
     */
    private fun getFoodPrice(): Int {
        var price = 0

        val passengers = if (isOutbound) CurrentTripData.outboundPassengers else CurrentTripData.inboundPassengers
        passengers!!.forEach { passenger -> price += passenger.meals?.sumBy { it.price } ?: 0 }

        return price
    }

    /**
     * Same sum as getFoodPrice, but over each meal's Double vat.
     */
    private fun getFoodVat(): Double {
        var vat = 0.0

        val passengers = if (isOutbound) CurrentTripData.outboundPassengers else CurrentTripData.inboundPassengers
        passengers!!.forEach { passenger -> vat += passenger.meals?.sumByDouble { it.vat } ?: 0.0 }

        return vat
    }

    /**
     * Projected total shown on the save button: the meal prices plus the transaction's current
     * net. Example: net 1000 and meals 150 give 1150. Because onResume has already taken saved
     * food out of net, food is not counted twice.
     */
    private fun calculateTripPrice(): Int {
        var price = 0

        val passengers = if (isOutbound) CurrentTripData.outboundPassengers else CurrentTripData.inboundPassengers
        passengers!!.forEach { passenger -> price += passenger.meals?.sumBy { it.price } ?: 0 }

        return price + CurrentTripData.mainTransaction!!.net
    }

    /**
     * Called from onCreate and after every dialog selection, so the label always shows the latest
     * meal total.
     */
    fun setSavePassengersButton() {
        save_passengers_food.text = resources.getString(R.string.save_food_order, calculateTripPrice())
    }
}
