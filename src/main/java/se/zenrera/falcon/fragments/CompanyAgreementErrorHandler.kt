/*
 * Handles company agreement validation failures by logging the throwable's message.
 */
package se.zenrera.falcon.fragments

import android.util.Log

import io.reactivex.functions.Consumer

object CompanyAgreementErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e("Error", error.message)
    }
}
