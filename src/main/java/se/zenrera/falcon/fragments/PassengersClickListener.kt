/*
 * Opens the passenger type dialog with a Passengers constructed from the fragment's current value.
 * The fragment's passengers are replaced only when the dialog calls its save callback.
 */
package se.zenrera.falcon.fragments

import android.util.Log
import android.view.View

import se.zenrera.falcon.models.Passengers

class PassengersClickListener internal constructor(private val searchFragment: SearchFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialogFragment = SearchFragment.PassengerTypeDialog()
        dialogFragment.passengers = Passengers(searchFragment.passengers)
        dialogFragment.onSavePassengers = { passengers: Passengers -> searchFragment.passengers = passengers }
        dialogFragment.show(searchFragment.activity?.supportFragmentManager, "stationDialog")
        Log.i("From", "From station selected")
    }
}
