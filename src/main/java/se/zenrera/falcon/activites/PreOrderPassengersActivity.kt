/*
 * Shows the passengers of the current trip's outbound leg in a list, with the summed passenger
 * price on the save button. On creation the activity inserts its layout into the frame, then posts
 * the trip's main transaction and waits for the reply. A successful reply fills the passengers
 * field and hands it to the adapter. Tapping a row's add icon opens the food pre-order activity,
 * and returning from another activity rebinds the adapter to the stored list.
 */
package se.zenrera.falcon.activites

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers

import se.zenrera.falcon.R
import se.zenrera.falcon.activites.foodpreorder.FoodPreOrderPassengersActivity
import se.zenrera.falcon.dialog.ErrorDialog
import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.utils.LoggerUtil

class PreOrderPassengersActivity : AppCompatActivity() {

    /**
     * Assigned only in showPassengers, so reading it before the first successful reply throws
     * UninitializedPropertyAccessException.
     */
    lateinit var passengerRecycler : RecyclerView

    var passengers : List<PassengerModel> = ArrayList()
    /**
     * Created with an empty list so the activity has an adapter before any data arrives; it is an
     * inner class, so rows can call showMealsActivity.
     */
    var passengerAdapter = PassengerListAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        LoggerUtil.log("PREORDER_PASSENGERS", "onCreate")

        setLayout()
        getTransaction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Re-pushes the last loaded passengers into the adapter, which copies them into its own
        // list.
        passengerAdapter.updatePassengerList(passengers)

    }

    private fun setLayout(){
        findViewById<ViewGroup>(R.id.frame).addView(LayoutInflater.from(this).inflate(R.layout.activity_order_food_passengers,null))
    }

    private fun getTransaction(){
        val mainTransaction = CurrentTripData.mainTransaction
        // Results are observed on the main thread because both callbacks touch views.
        TardisRestProvider.getInstance().postTripTransaction(mainTransaction).observeOn(AndroidSchedulers.mainThread()).subscribe ({ result ->
            val transactionData = result?.body()?.data?.transaction
            // The outbound passengers are copied into a new list, so the adapter's list and this
            // field are separate objects.
            passengers = transactionData?.outbound?.passengers!!.toMutableList()
            showPassengers()
        }, { error ->
            Log.e("Error","Error posting transaction in PassengersActivity")
            // The dialog's retry action calls this method again, which sends a new request each
            // time.
            ErrorDialog.show(this, getString(R.string.error_loading_food_pre_order)) { getTransaction() }
        })
    }

    private fun showPassengers(){
        //set up adapter with the passengers
        passengerRecycler = findViewById(R.id.passenger_recycler)
        passengerRecycler.adapter = passengerAdapter

        passengerAdapter.updatePassengerList(passengers)
        // For example, prices 100 and 250 give a total of 350, which is passed as the second
        // format argument of the button text.
        val passengerTotal = passengers.map { p -> p.price }.sum()
        LoggerUtil.log("PASSENGERS",passengers[0].firstname + " - " + passengers.size +" - " + passengerTotal)
        findViewById<Button>(R.id.food_order_save_button).text = getString(R.string.food_pre_order_button_total,getString(R.string.save), passengerTotal.toString())
    }

    fun showMealsActivity(){
        val foodOrderMenuIntent = Intent(this,FoodPreOrderPassengersActivity::class.java)
        startActivity(foodOrderMenuIntent)
    }

    private fun setMenuItemChosen(result : String){
    }


    inner class PassengerListAdapter(internal var passengers : MutableList<PassengerModel>) : RecyclerView.Adapter<PassengerListAdapter.ViewHolder>() {

        inner class ViewHolder(val view : View) :  RecyclerView.ViewHolder(view) {
            val passengerName : TextView = view.findViewById(R.id.passenger_name)
            val passengerType : TextView = view.findViewById(R.id.passenger_type)
            val mealName : TextView = view.findViewById(R.id.meal_name)
            val plusImage : ImageView = view.findViewById(R.id.add_circle)
        }

        /**
         * Clears and refills the adapter's own list instead of replacing the reference, then
         * redraws every row.
         */
        fun updatePassengerList(newPassengers : List<PassengerModel>){
            passengers.clear()
            passengers.addAll(newPassengers)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PassengerListAdapter.ViewHolder{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_order_food_passenger_list,parent,false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return passengers.size
        }

        override fun onBindViewHolder(holder: PassengerListAdapter.ViewHolder, position: Int) {
            // Displayed as first name and last name joined by a single space.
            holder.passengerName.text = passengers[position].firstname.plus( " " ).plus(passengers[position].lastname)
            holder.passengerType.text = passengers[position].passengerTypeId.toString()
            holder.mealName.text = ""
            // Every row opens the same activity, and nothing about the tapped passenger is passed
            // in the intent.
            holder.plusImage.setOnClickListener { showMealsActivity() }
        }
    }
}
