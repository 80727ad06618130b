package se.zenrera.falcon.tripsearch

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.network.tardisModels.ProductAddonModel
import se.zenrera.falcon.network.tardisModels.SeatModel
import se.zenrera.falcon.network.tardisModels.StationModel

fun Calendar.getStringFromCalendar(): String {
    // Locale.getDefault() can change the digits used, so output is not always ASCII.
    return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(this.time)
}

fun List<StationModel>.getStationNameFor(id:Int): String? {
    return this.firstOrNull{ it.id == id }?.name
}

fun List<PassengerModel>.isAllChildren(): Boolean {
    val validTypes = setOf(4,7,8) // Child (4), Infant (7), Child Young(8)
    // An empty list counts as all children because all() is true when there are no elements.
    return this.all { it.passengerTypeId in validTypes }
}

fun List<ProductAddonModel>.isNextSeatFree(): Boolean {
    return this.any{it.id == 1}
}

fun List<SeatModel>.getNextSeatFor(seat:SeatModel) : SeatModel? {
    // Throws NullPointerException if seat has no seatId.
    val nextSeatNumber = seat.seatId!!.getNextSeatNumber()
    return this.firstOrNull { it.seatId == nextSeatNumber }
}

// Odd seat numbers pair with the next seat, even ones with the previous
fun Int.getNextSeatNumber() : Int {
    // For 5 this gives 5 + 2 - 1 = 6, and for 6 it gives 6 + 0 - 1 = 5.
    return this + (this % 2) * 2 - 1
}
