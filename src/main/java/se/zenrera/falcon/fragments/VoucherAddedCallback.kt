/*
 * Accepts a possibly null voucher model and does nothing with it.
 */
package se.zenrera.falcon.fragments

import se.zenrera.falcon.network.tardisModels.VoucherModel

object VoucherAddedCallback : (VoucherModel?) -> Unit {

    override fun invoke(model: VoucherModel?) {

    }
}
