/*
 * Routes a voucher validation response back into the dialog it reaches through the click listener.
 * A successful HTTP response passes the voucher inside the body's data to the dialog's add
 * callback and closes the dialog. Any other response leaves it open with a not-valid error on the
 * input field.
 */
package se.zenrera.falcon.fragments

import io.reactivex.functions.Consumer

import retrofit2.Response

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.VoucherData

class VoucherResponseConsumer(
        private val clickListener: VoucherClickListener
) : Consumer<Response<BaseModel<VoucherData>>> {

    override fun accept(response: Response<BaseModel<VoucherData>>) {
        if(response.isSuccessful) {
            // The voucher passed on is null when the body, its data or the voucher itself is null.
            clickListener.dialog.onAddVoucher.invoke(response.body()?.data?.voucher)
            clickListener.dialog.dismiss()
        } else {
            clickListener.dialog
                    .inputLayout?.editText?.error = clickListener.dialog.resources.getString(R.string.voucher_not_valid)
        }
    }
}
