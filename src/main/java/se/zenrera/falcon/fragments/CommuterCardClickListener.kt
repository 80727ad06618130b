/*
 * Validates the text typed into the voucher dialog's input as a commuter card token through the
 * remote provider. The result is delivered on the Android main thread to a response consumer that
 * holds this listener, or to the error handler.
 */
package se.zenrera.falcon.fragments

import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers

import se.zenrera.falcon.network.TardisRestProvider
import se.zenrera.falcon.network.tardisModels.TokenModel

class CommuterCardClickListener(
        val dialog: SearchFragment.VoucherDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val model = TokenModel()
        model.token = dialog.inputLayout?.editText?.text.toString()
        TardisRestProvider.getInstance()
                .validateCommuterCard(model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CommuterCardResponseConsumer(this), CommuterCardErrorHandler)
    }
}
