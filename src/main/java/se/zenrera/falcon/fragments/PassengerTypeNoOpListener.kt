/*
 * A click listener that ignores every click it receives.
 */
package se.zenrera.falcon.fragments

import android.view.View

object PassengerTypeNoOpListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
