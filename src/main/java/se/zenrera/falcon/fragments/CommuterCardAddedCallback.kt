/*
 * Accepts a possibly null commuter card model and does nothing with it.
 */
package se.zenrera.falcon.fragments

import se.zenrera.falcon.network.tardisModels.CommuterCardModel

object CommuterCardAddedCallback : (CommuterCardModel?) -> Unit {

    override fun invoke(model: CommuterCardModel?) {

    }
}
