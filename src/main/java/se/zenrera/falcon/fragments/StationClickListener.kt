/*
 * On a click, passes the station at the bound adapter position to one of the dialog's selection
 * callbacks, then closes the dialog.
 */
package se.zenrera.falcon.fragments

import android.view.View

class StationClickListener(
        private val adapter: SearchFragment.StationsDialogFragment.StationsAdapter,
        private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Any selection type other than DEPARTURE takes the arrival branch.
        if(adapter.dialog.stationSelectionType == SearchFragment.StationsDialogFragment.StationSelectionType.DEPARTURE) {
            // A null callback is skipped by the safe call, yet the dialog is still dismissed.
            adapter.dialog.departureStationSelected?.invoke(adapter.stations[position])
            adapter.dialog.dismiss()
        } else {
            adapter.dialog.arrivalStationSelected?.invoke(adapter.stations[position])
            adapter.dialog.dismiss()
        }
    }
}
