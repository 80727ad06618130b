/*
 * Opens the station dialog for choosing the arrival station and writes the pick back to the search
 * fragment. The dialog is told the departure station's id, and its callback stores the pick as
 * toStation unless it equals the departure station.
 */
package se.zenrera.falcon.fragments

import android.os.Bundle
import android.util.Log
import android.view.View

import se.zenrera.falcon.network.tardisModels.StationModel

class ArrivalStationClickListener internal constructor(private val searchFragment: SearchFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialogFragment = SearchFragment.StationsDialogFragment()
        val data = Bundle()
        data.putString(SearchFragment.StationsDialogFragment.STATION_SELECTION_TYPE, SearchFragment.StationsDialogFragment.StationSelectionType.ARRIVAL.name)
        data.putInt(SearchFragment.StationsDialogFragment.OTHER_END_STATION_ID, searchFragment.fromStation?.id ?: 1)
        dialogFragment.arguments = data
        dialogFragment.arrivalStationSelected = { station: StationModel ->
            val fromStation = searchFragment.fromStation
            if (fromStation?.id == station.id) {
                // With departure id 5, picking station 5 as arrival swaps the two ends instead of
                // making them equal.
                searchFragment.swapStations()
            } else {
                searchFragment.toStation = station
            }
        }
        dialogFragment.show(searchFragment.activity?.supportFragmentManager, "stationDialog")
        Log.i("To", "To station selected")
    }
}
