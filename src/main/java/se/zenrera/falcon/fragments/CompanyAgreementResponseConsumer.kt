/*
 * Routes a company agreement validation response back into the dialog it reaches through the click
 * listener. A successful HTTP response passes the body's data, null when the body or data is
 * absent, to the dialog's agreement callback and then dismisses the dialog. Otherwise the dialog
 * stays open with a not-valid error on its input field.
 */
package se.zenrera.falcon.fragments

import io.reactivex.functions.Consumer

import retrofit2.Response

import se.zenrera.falcon.R
import se.zenrera.falcon.network.tardisModels.BaseModel
import se.zenrera.falcon.network.tardisModels.CompanyAgreementData

class CompanyAgreementResponseConsumer(
        private val clickListener: CompanyAgreementClickListener
) : Consumer<Response<BaseModel<CompanyAgreementData>>> {

    override fun accept(response: Response<BaseModel<CompanyAgreementData>>) {
        if(response.isSuccessful) {
            clickListener.dialog.onAddCompanyAgreement.invoke(response.body()?.data)
            clickListener.dialog.dismiss()
        } else {
            clickListener.dialog
                    .inputLayout?.editText?.error = clickListener.dialog.resources.getString(R.string.company_agreement_not_valid)
        }
    }
}
