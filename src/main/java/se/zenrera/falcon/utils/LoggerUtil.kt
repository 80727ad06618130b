package se.zenrera.falcon.utils

import android.util.Log

object LoggerUtil {

    /**
     * Writes a debug line; a null message is logged as "null".
     */
    @JvmStatic
    fun log(tag: String, message: String?) {
        Log.d(tag, message.toString())
    }
}
