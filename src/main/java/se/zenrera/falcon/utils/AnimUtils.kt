/*
 * Loads the platform's fast-out-slow-in interpolator through AnimationUtils from a resource, using
 * the caller's Context.
 */
package se.zenrera.falcon.utils

import android.content.Context
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator

object AnimUtils {

    fun getFastOutSlowInInterpolator(context: Context): Interpolator {
        return AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in)
    }
}
