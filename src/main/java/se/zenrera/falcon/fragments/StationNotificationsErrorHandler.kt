package se.zenrera.falcon.fragments

import android.util.Log

import io.reactivex.functions.Consumer

object StationNotificationsErrorHandler : Consumer<Throwable> {
    /**
     * Only logs; nothing else learns that notifications failed to load.
     */
    override fun accept(error: Throwable) {
        Log.e("Error", "Error getting station notifications.")
    }
}
