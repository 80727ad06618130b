/*
 * Orders stations for sorting by their stationOrder value, lowest first.
 */
package se.zenrera.falcon.fragments

import java.util.Comparator

import se.zenrera.falcon.network.tardisModels.StationModel

class StationOrderComparator : Comparator<StationModel> {
    /**
     * Ascending by stationOrder.
     */
    override fun compare(first: StationModel, second: StationModel): Int {
        // If stationOrder can be null, compareValues puts null values first.
        return compareValues(first.stationOrder, second.stationOrder)
    }
}
