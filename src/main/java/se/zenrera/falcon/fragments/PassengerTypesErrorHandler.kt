/*
 * Handles passenger type loading failures by logging a fixed message and ignoring the throwable.
 */
package se.zenrera.falcon.fragments

import android.util.Log

import io.reactivex.functions.Consumer

object PassengerTypesErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e("Error", "Error getting passenger types.")
    }
}
