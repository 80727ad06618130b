/*
 * On a click, adds one passenger of the bound type to the dialog's passengers, then notifies the
 * adapter so the list redraws.
 */
package se.zenrera.falcon.fragments

import android.view.View

import se.zenrera.falcon.models.PassengerType

class PassengerTypeAddListener(
        private val adapter: SearchFragment.PassengerTypeDialog.PassengerTypeAdapter,
        private val passengerType: PassengerType) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.dialog.passengers.addPassenger(passengerType)
        adapter.notifyDataSetChanged()
    }
}
