/*
 * Claims every touch on its view, so the view's own touch handling never runs.
 */
package se.zenrera.falcon.activites

import android.view.MotionEvent
import android.view.View

internal object TouchEaterListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true //Eat it
    }
}
