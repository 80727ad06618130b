/*
 * Validates the text typed into the voucher dialog's input as a company agreement token. The check
 * goes through the account provider, which is obtained with the dialog's context. The result
 * arrives on the Android main thread at a response consumer holding this listener, or at the error
 * handler.
 */
package se.zenrera.falcon.fragments

import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers

import se.zenrera.falcon.network.AccountRestProvider
import se.zenrera.falcon.network.tardisModels.TokenModel

class CompanyAgreementClickListener(
        val dialog: SearchFragment.VoucherDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val model = TokenModel()
        model.token = dialog.inputLayout?.editText?.text.toString()
        AccountRestProvider.getInstance(dialog.context)
                .validateAgreement(model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CompanyAgreementResponseConsumer(this), CompanyAgreementErrorHandler)
    }
}
