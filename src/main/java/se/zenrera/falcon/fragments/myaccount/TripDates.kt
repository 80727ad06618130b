package se.zenrera.falcon.fragments.myaccount

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import se.zenrera.falcon.network.tardisModels.inventory.Trip

/**
 * Departure of the trip from its "yyyy-MM-dd" date and "HH:mm:ss" departure time; null when there
 * is no trip or the text does not parse.
 */
fun getTripDate(trip: Trip?): Date? {
    if (trip == null) return null
    return parseTripDate(trip.date, trip.departureTime)
}

/**
 * Arrival of the trip, taken on the trip's date.
 */
fun getTripArrivalDate(trip: Trip): Date? {
    return parseTripDate(trip.date, trip.arrivalTime)
}

private fun parseTripDate(date: String?, time: String?): Date? {
    val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    return try {
        df.parse("$date $time")
    } catch (e: ParseException) {
        null
    }
}
