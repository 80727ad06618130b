/*
 * Handles commuter card validation failures by logging a fixed error line, without the throwable's
 * details.
 */
package se.zenrera.falcon.fragments

import android.util.Log

import io.reactivex.functions.Consumer

object CommuterCardErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e("Error", "Error")
    }
}
