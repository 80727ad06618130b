/*
 * Groups the choices of one trip search: trip type, outbound and return dates, additions, discount
 * data and the two stations. A new object is a return trip, with both dates set to the current
 * time at creation and no stations or discounts.
 */
package se.zenrera.falcon.tripsearch

import java.util.Calendar

import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.network.tardisModels.CommuterCardModel
import se.zenrera.falcon.network.tardisModels.CompanyAgreementData
import se.zenrera.falcon.network.tardisModels.StationModel
import se.zenrera.falcon.network.tardisModels.VoucherModel

class BookingDetails {
    var tripType: SearchFragment.TripType = SearchFragment.TripType.RETURN
    var departureDate: Calendar = Calendar.getInstance()
    var returnDate: Calendar = Calendar.getInstance()
    var additions: Additions = Additions()
    var commuterCardModel: CommuterCardModel? = null
    var companyAgreementData: CompanyAgreementData? = null
    var voucherModel: VoucherModel? = null
    var fromStation: StationModel? = null
    var toStation: StationModel? = null

    fun isReturnTrip() = tripType == SearchFragment.TripType.RETURN
}
