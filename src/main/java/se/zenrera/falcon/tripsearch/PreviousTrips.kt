/*
 * Keeps process-wide state for previous-trip lookups in one singleton: a booking inventory, an
 * auth token and a bookings snippet, each read and written through plain accessors, with the token
 * loaded lazily from the account table.
 */
package se.zenrera.falcon.tripsearch

import android.content.Context

import se.zenrera.falcon.app.FalconApp
import se.zenrera.falcon.dbase.MyAccountDbDao
import se.zenrera.falcon.network.tardisModels.inventory.Booking
import se.zenrera.falcon.utils.SharedPrefUtil

object PreviousTrips {

    /**
     * Both setter pairs write this one field and both getters read it; it starts as an empty list
     * rather than null.
     */
    private var tripsInventory: List<Booking>? = emptyList()
    var authToken: String? = null
    var retrieveBookingsSnippet: String = ""

    fun getTripsInventory(): List<Booking>? {
        return tripsInventory
    }

    fun setTripsInventory(tripsInventory: List<Booking>?) {
        this.tripsInventory = tripsInventory
    }

    fun setToken(token: String) {
        authToken = token
    }

    fun getToken(ctx: Context): String {
        if (authToken == null) {
            val user = SharedPrefUtil.getFromPrefs(ctx, SharedPrefUtil.USERNAME, "")
            val daoSession = (ctx.applicationContext as FalconApp).daoSession
            // Caches the token of the account row whose email matches the stored username; first()
            // throws when no row matches, and later calls reuse the cached value.
            authToken = daoSession.myAccountDbDao.queryBuilder().where(
                MyAccountDbDao.Properties.Email.eq(user)
            ).list().first().token
        }
        return authToken!!
    }

    fun setInventory(bookingList: List<Booking>) {
        tripsInventory = bookingList
    }

    fun getInventory() : List<Booking>? {
        return tripsInventory
    }

    fun setSnippet(snippet: String) {
        retrieveBookingsSnippet = snippet
    }

    fun getSnippet() : String {
        return retrieveBookingsSnippet
    }

}
