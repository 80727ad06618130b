/*
 * Accepts possibly null company agreement data and does nothing with it.
 */
package se.zenrera.falcon.fragments

import se.zenrera.falcon.network.tardisModels.CompanyAgreementData

object CompanyAgreementAddedCallback : (CompanyAgreementData?) -> Unit {

    override fun invoke(data: CompanyAgreementData?) {

    }
}
