/*
 * Shows one commuter card read-only. newInstance stores the card in the argument Bundle under
 * COMMUTER_CARD, and onCreateView reads it back and writes its product, holder, code, validity and
 * use count into the layout's text views.
 */
package se.zenrera.falcon.fragments.myaccount

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.account.CommuterCard

class CommuterCardFragment : Fragment() {

    companion object {
        const val COMMUTER_CARD = "commuter_card"

        /**
         * Use this rather than the bare constructor, because onCreateView needs the argument
         * stored here.
         */
        fun newInstance(commuterCard: CommuterCard): CommuterCardFragment {
            val fragment = CommuterCardFragment()
            val args = Bundle()
            args.putParcelable(COMMUTER_CARD, commuterCard)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_commuter_card, container, false)

        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.commuter_card)

        // Both !! throw if the fragment was built without newInstance or the card is missing.
        val card = arguments!!.getParcelable<CommuterCard>(COMMUTER_CARD)!!
        view.findViewById<TextView>(R.id.commuter_card_product).text = card.product_name
        view.findViewById<TextView>(R.id.commuter_card_holder).text = "${card.firstname} ${card.lastname}"
        view.findViewById<TextView>(R.id.commuter_card_code).text = card.code
        view.findViewById<TextView>(R.id.commuter_card_valid).text = "${card.valid_from} - ${card.valid_to}"
        // Shows use against the limit. For example, used 3 and max_uses 10 give "3 / 10", and a
        // null field prints as "null".
        view.findViewById<TextView>(R.id.commuter_card_uses).text = "${card.used} / ${card.max_uses}"

        return view
    }
}
