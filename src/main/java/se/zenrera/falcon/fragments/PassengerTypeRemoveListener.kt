/*
 * On a click, removes one passenger of the bound type from the dialog's passengers, then notifies
 * the adapter so the list redraws.
 */
package se.zenrera.falcon.fragments

import android.view.View

import se.zenrera.falcon.models.PassengerType

class PassengerTypeRemoveListener(
        private val adapter: SearchFragment.PassengerTypeDialog.PassengerTypeAdapter,
        private val passengerType: PassengerType) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.dialog.passengers.removePassenger(passengerType)
        adapter.notifyDataSetChanged()
    }
}
