/*
 * Switches the search form to a return trip. It fades the return date cell in while animating its
 * layout weight from zero to one, both over 250 ms. It then records the return trip type and swaps
 * the two buttons' backgrounds, mirroring the one-way listener.
 */
package se.zenrera.falcon.fragments

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import se.zenrera.falcon.R

class ReturnTripClickListener internal constructor(private val searchFragment: SearchFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // The whole switch runs only while isReturnTrip is false.
        if (!searchFragment.isReturnTrip) {
            val returnDateCell = searchFragment.activity?.findViewById<View>(R.id.returnDateCell)
            val returnDateAnimation = ObjectAnimator.ofFloat(returnDateCell, "alpha", 1f)
            returnDateAnimation.duration = 250
            returnDateAnimation.start()

            // Expands the return date cell by animating its layout weight
            val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
            animator.duration = 250
            animator.addUpdateListener { valueAnimator ->
                val layout = searchFragment.view!!.findViewById<RelativeLayout>(R.id.returnDateCell)
                // The cast needs the cell's parent to be a LinearLayout. Reassigning layoutParams
                // applies each frame's weight, which grows the cell's share of the row from none
                // to full.
                val layoutParams = layout.layoutParams as LinearLayout.LayoutParams
                layoutParams.weight = valueAnimator.animatedValue as Float
                layout.layoutParams = layoutParams
            }
            animator.start()

            searchFragment.tripType = SearchFragment.TripType.RETURN
            val oneWayButton = searchFragment.view!!.findViewById<Button>(R.id.oneWayButton)
            oneWayButton.background = searchFragment.resources.getDrawable(R.drawable.button_small_inactive, null)
            val returnTripButton = searchFragment.view!!.findViewById<Button>(R.id.returnTripButton)
            returnTripButton.background = searchFragment.resources.getDrawable(R.drawable.button_small_active, null)
        }
    }
}
