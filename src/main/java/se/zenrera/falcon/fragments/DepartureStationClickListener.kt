/*
 * Opens the station dialog for choosing the departure station and writes the pick back to the
 * search fragment. The dialog is told the arrival station's id, and its callback stores the pick
 * as fromStation unless it equals the arrival station.
 */
package se.zenrera.falcon.fragments

import android.os.Bundle
import android.util.Log
import android.view.View

import se.zenrera.falcon.network.tardisModels.StationModel

class DepartureStationClickListener internal constructor(private val searchFragment: SearchFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialogFragment = SearchFragment.StationsDialogFragment()
        val data = Bundle()
        data.putString(SearchFragment.StationsDialogFragment.STATION_SELECTION_TYPE, SearchFragment.StationsDialogFragment.StationSelectionType.DEPARTURE.name)
        data.putInt(SearchFragment.StationsDialogFragment.OTHER_END_STATION_ID, searchFragment.toStation?.id ?: 1)
        dialogFragment.arguments = data
        dialogFragment.departureStationSelected = { station: StationModel ->
            val toStation = searchFragment.toStation
            if (toStation?.id == station.id) {
                // With arrival id 7, picking station 7 as departure swaps the two ends instead of
                // making them equal.
                searchFragment.swapStations()
            } else {
                searchFragment.fromStation = station
            }
        }
        dialogFragment.show(searchFragment.activity?.supportFragmentManager, "stationDialog")
        Log.i("From", "From station selected")
    }
}
