package se.zenrera.falcon.fragments

import java.util.Comparator

import se.zenrera.falcon.network.tardisModels.StationModel

class StationOrderComparator<T> : Comparator<T> {
    /**
     * Ascending by stationOrder; any non-StationModel element throws ClassCastException.
     */
    override fun compare(first: T, second: T): Int {
        return compareValues((first as StationModel).stationOrder, (second as StationModel).stationOrder)
    }
}
