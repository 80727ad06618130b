/*
 * Holds the state of one booking flow in a process-wide singleton and keeps the transaction
 * request in step with it. createInitialTransaction builds one PassengerModel per counted
 * passenger from passengers and additions, then stores the request as mainTransaction. From then
 * on most property setters copy their value into that request; before it exists they only store
 * the value. A typical order is stations, dates and passenger counts, then
 * createInitialTransaction, then initialTransactionResponse for passenger ids, then products,
 * addons, seats, food and the closest relative. Top-level helpers format dates, look up stations
 * and pair seats.
 */
package se.zenrera.falcon.tripsearch

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.models.Passengers
import se.zenrera.falcon.network.tardisModels.CommuterCardModel
import se.zenrera.falcon.network.tardisModels.CompanyAgreementData
import se.zenrera.falcon.network.tardisModels.PassengerModel
import se.zenrera.falcon.network.tardisModels.PaymentData
import se.zenrera.falcon.network.tardisModels.ProductAddonModel
import se.zenrera.falcon.network.tardisModels.ProductModel
import se.zenrera.falcon.network.tardisModels.SeatModel
import se.zenrera.falcon.network.tardisModels.SeatsData
import se.zenrera.falcon.network.tardisModels.StationModel
import se.zenrera.falcon.network.tardisModels.TransactionData
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.network.tardisModels.TripTransactionModel
import se.zenrera.falcon.network.tardisModels.VoucherModel

fun getStringFromCalendar(calendar: Calendar): String {
    // Locale.US keeps the digits ASCII, whatever the device's locale.
    return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
}

/**
 * Returns null when no station has the id.
 */
fun List<StationModel>.getStationNameFor(id:Int): String? {
    return this.firstOrNull{ it.id == id }?.name
}

/**
 * True only if every passenger is of type 4, 7 or 8; an empty list also gives true.
 */
fun List<PassengerModel>.isAllChildren(): Boolean {
    val childTypes = setOf(4,7,8) // Child (4), Infant (7), Child Young(8)
    return this.all { it.passengerTypeId in childTypes }
}

fun List<ProductAddonModel>.isNextSeatFree(): Boolean {
    return this.any{it.id == 1}
}

/**
 * Throws if the given seat has no seatId, and returns null when its paired seat is not among
 * seats.
 */
fun getNextSeatFor(seats: List<SeatModel>, seat:SeatModel) : SeatModel? {
    val nextSeatNumber = seat.seatId!!.getNextSeatNumber()
    return seats.firstOrNull { it.seatId == nextSeatNumber }
}

// Odd seat numbers pair with the next seat, even ones with the previous
fun Int.getNextSeatNumber() : Int {
    // Adds 1 to odd numbers and subtracts 1 from even ones: 5 gives 5 + 2 - 1 = 6, and 6 gives 6 +
    // 0 - 1 = 5.
    return this + (this % 2) * 2 - 1
}

object CurrentTripData {

    /**
     * The setters write through mainTransaction with ?., so a value set before
     * createInitialTransaction stays only here. createInitialTransaction reads the dates, stations
     * and agreement data itself, but not this token.
     */
    var productsToken: String? = null
        set(value) {
            field = value
            mainTransaction?.productsToken = value
        }

    var selectedOutboundTrip: TripModel? = null
        set(value) {
            field = value
            mainTransaction?.outbound?.scheduleId = value?.scheduleId
        }
    var selectedOutboundProduct: ProductModel? = null
        set(value) {
            field = value
            // Requires outboundPassengers, so setting a non-null product before
            // createInitialTransaction throws. The product's included addons are merged with the
            // chosen ones onto every passenger, and the totals are recomputed even when the
            // product is cleared.
            if (value != null) {
                mainTransaction?.outbound?.productId = value.id
                addAddons(selectedOutboundProduct?.addons, selectedOutboundAddons, outboundPassengers!!)
            }
            setTransactionPrice()
        }
    var selectedOutboundSeats: Map<Int, SeatModel>? = null
        set(value) {
            field = value
            // Needs at least as many seats as there are non-infant outbound passengers.
            if (value != null) {
                addSeatsToPassengers(value, outboundPassengers!!)
            }
        }
    var selectedOutboundAddons: List<ProductAddonModel>? = null
        set(value) {
            field = value
            setTransactionPrice()
            // Unlike the product setter, this passes outboundPassengers without !!, so addAddons
            // returns early when passengers are not built yet.
            addAddons(selectedOutboundProduct?.addons, selectedOutboundAddons, outboundPassengers)
        }
    var selectedOutboundFood: HashMap<Int, MutableList<ProductAddonModel>>? = null
        set(value) {
            field = value
            // The food keys must be passenger ids already filled in by initialTransactionResponse.
            if (value != null) {
                addFoodToPassengers(value, outboundPassengers!!)
            }
        }

    var selectedInboundTrip: TripModel? = null
        set(value) {
            field = value
            mainTransaction?.inbound?.scheduleId = value?.scheduleId
        }
    /**
     * Follows the same flow as the outbound setters for the inbound leg and inboundPassengers,
     * which is only non-null on a return trip.
     */
    var selectedInboundProduct: ProductModel? = null
        set(value) {
            field = value
            if (value != null) {
                mainTransaction?.inbound?.productId = value.id
                addAddons(selectedInboundProduct?.addons, selectedInboundAddons, inboundPassengers!!)
            }
            setTransactionPrice()
        }
    var selectedInboundSeats: Map<Int, SeatModel>? = null
        set(value) {
            field = value
            if (value != null) {
                addSeatsToPassengers(value, inboundPassengers!!)
            }
        }
    var selectedInboundAddons: List<ProductAddonModel>? = null
        set(value) {
            field = value
            setTransactionPrice()
            addAddons(selectedInboundProduct?.addons, selectedInboundAddons, inboundPassengers)
        }
    var selectedInboundFood: HashMap<Int, MutableList<ProductAddonModel>>? = null
        set(value) {
            field = value
            if (value != null) {
                addFoodToPassengers(value, inboundPassengers!!)
            }
        }

    var seatsData: SeatsData? = null
    var stations: List<StationModel>? = null
    var fromStation: StationModel? = null
    var toStation: StationModel? = null
    var tripType: SearchFragment.TripType = SearchFragment.TripType.RETURN
    var mainTransaction: TripTransactionModel? = null
    var seatsTransaction: TransactionData? = null
    var outboundPassengers: List<PassengerModel>? = null
    var inboundPassengers: List<PassengerModel>? = null
    /**
     * A null relative clears the relative fields. The setter requires outboundPassengers, plus
     * inboundPassengers on a return trip.
     */
    var closestRelative: PassengerModel? = null
        set(value) {
            field = value
            addRelativeToPassengers(value, outboundPassengers!!)
            if (isReturnTrip()) {
                addRelativeToPassengers(value, inboundPassengers!!)
            }
        }
    var initialTransactionResponse: TransactionData? = null
        set(value) {
            field = value
            // Takes the server token and copies the server's passenger ids onto the local models
            // by position.
            if (value != null) {
                mainTransaction?.token = value.transaction.token
                addPassengersIds(value)
            }
        }
    var paymentData: PaymentData? = null
    var paymentExternalId: String? = null
    var paymentDone: PaymentData? = null

    var voucherModel: VoucherModel? = null
    var commuterCardModel: CommuterCardModel? = null
    var companyAgreementData: CompanyAgreementData? = null
    var isFirstUseDiscountInUse = false
    var freeLoyaltySeating: Boolean? = null
        set(value) {
            field = value
            mainTransaction?.freeLoyaltySeating = value
        }

    var loyaltyNumbers: HashMap<Int, String>? =null

    fun isReturnTrip(): Boolean = tripType == SearchFragment.TripType.RETURN

    var departureDate: Calendar = Calendar.getInstance()
        set(value) {
            field = value
            mainTransaction?.outbound?.date = getStringFromCalendar(value)
        }
    var returnDate: Calendar = Calendar.getInstance()
        set(value) {
            field = value
            mainTransaction?.inbound?.date = getStringFromCalendar(value)
        }

    var passengers: Passengers = Passengers()
    var additions = Additions()

    private fun getInitialPassengerList(): MutableList<PassengerModel> {
        val output: MutableList<PassengerModel> = mutableListOf()

        for (passenger in passengers.allPassengers) {
            // This is read once per passenger type, so the first numberOfWheelchairs passengers of
            // each type get seat type 3. With 1 wheelchair, 2 adults and 1 youth, the first adult
            // and the youth both get it.
            val wheelchairSeatsLeft = additions.numberOfWheelchairs
            for (i in 0 until passenger.amount) {
                val passengerModel = PassengerModel()
                passengerModel.passengerTypeId = passenger.id

                if (i < wheelchairSeatsLeft) {
                    // If you need a wheelchair seat you are provided one
                    passengerModel.seatTypeId = 3
                } else if (additions.hasPets) {
                    // Travelling with pets gives another seat type
                    passengerModel.seatTypeId = 4
                } else {
                    passengerModel.seatTypeId = 1
                }

                // When both are set, the commuter card code overwrites the voucher code.
                if (voucherModel != null) passengerModel.voucher = voucherModel?.code
                if (commuterCardModel != null) passengerModel.voucher = commuterCardModel?.code
                output.add(passengerModel)
            }
        }

        return output
    }

    private fun initPassengers() {
        outboundPassengers = getInitialPassengerList()
        // A separate list is built for the inbound leg, so the two legs can carry different seats,
        // addons and ids.
        inboundPassengers = if (isReturnTrip()) {
            getInitialPassengerList()
        } else {
            null
        }
    }

    fun createInitialTransaction(): TripTransactionModel {
        initPassengers()

        return TripTransactionModel().apply {
            amount = 0
            net = 0
            if (companyAgreementData != null) {
                // Throws NumberFormatException if the agreement token is not an integer.
                agreementId = Integer.parseInt(companyAgreementData?.token)
            }

            outbound = TripModel().apply {
                date = getStringFromCalendar(departureDate)
                originId = fromStation!!.id
                destinationId = toStation!!.id
                passengers = outboundPassengers
            }

            if (isReturnTrip()) {
                // The inbound leg swaps the two stations.
                inbound = TripModel().apply {
                    date = getStringFromCalendar(returnDate)
                    originId = toStation!!.id
                    destinationId = fromStation!!.id
                    passengers = inboundPassengers

                }
            }

            // A Swedish device language gives "sv-se"; any other language gives "en-us".
            locale = if (Locale.getDefault().language == "sv") "sv-se" else "en-us"
            // Inside apply, this is the new request, so it becomes mainTransaction before it is
            // returned.
            mainTransaction = this
        }
    }

    private fun addPassengersIds(transactionData: TransactionData) {
        // Ids are paired by index, so each response list must be in the same order and at least as
        // long as its local list, or this throws.
        outboundPassengers?.forEachIndexed { index, passengerModel ->
            passengerModel.id = transactionData.transaction.outbound.passengers[index].id
        }

        if (isReturnTrip()) {
            inboundPassengers?.forEachIndexed { index, passengerModel ->
                passengerModel.id = transactionData.transaction.inbound.passengers[index].id
            }
        }
    }

    /**
     * The outbound product sets the totals outright and everything else adds to them, so the
     * outbound step must run first. For example, outbound real price 300, inbound 250 and one
     * outbound addon at 20 for 3 passengers give 300 + 250 + 60 = 610. Addons on both legs are
     * multiplied by the outbound passenger count, infants included.
     */
    private fun setTransactionPrice() {
        selectedOutboundProduct?.let {
            mainTransaction?.amount = it.realPrice
            mainTransaction?.net = it.price
            mainTransaction?.outbound?.amount = it.realPrice
            mainTransaction?.outbound?.net = it.price
            mainTransaction?.outbound?.vat = it.vat
        }

        selectedInboundProduct?.let {
            // Throws if there is no mainTransaction or its amount or net is null;
            // createInitialTransaction starts both at 0.
            mainTransaction!!.amount = mainTransaction!!.amount!! + (it.realPrice!!)
            mainTransaction!!.net = mainTransaction!!.net!! + (it.price!!)
            mainTransaction?.inbound?.amount = it.realPrice
            mainTransaction?.inbound?.net = it.price
            mainTransaction?.inbound?.vat = it.vat
        }

        val passengersAmount = outboundPassengers?.size ?: 0

        selectedOutboundAddons?.forEach {
            mainTransaction!!.amount = mainTransaction!!.amount!! + (it.realPrice!! * passengersAmount)
            mainTransaction!!.net = mainTransaction!!.net!! + (it.price!! * passengersAmount)
        }
        selectedInboundAddons?.forEach {
            mainTransaction!!.amount = mainTransaction!!.amount!! + (it.realPrice!! * passengersAmount)
            mainTransaction!!.net = mainTransaction!!.net!! + (it.price!! * passengersAmount)
        }
    }

    // region Add data to transaction model steps
    private fun addAddons(
        productAddons: List<ProductAddonModel>?,
        selectedAddons: List<ProductAddonModel>?,
        passengers: List<PassengerModel>?
    ) {

        if (passengers == null) {
            return
        }

        // Each entry carries only the addon id: the product's included addons come first, then the
        // chosen ones.
        var addonsList = mutableListOf<ProductAddonModel>()

        productAddons?.forEach {
            if (it.included != null && it.included == 1) {
                addonsList.add(ProductAddonModel().also { tempModel -> tempModel.id = it.id })
            }
        }
        selectedAddons?.forEach {
            addonsList.add(ProductAddonModel().also { tempModel -> tempModel.id = it.id })
        }

        // Every passenger gets its own list, so adding food to one passenger does not touch the
        // others. The old list is replaced, which drops any food added earlier, so food must be
        // set after addons.
        passengers.forEach { passenger ->
            passenger.addons = mutableListOf<ProductAddonModel>().also {
                it.addAll(addonsList)
            }
        }
    }

    private fun addSeatsToPassengers(
            selectedSeats: Map<Int, SeatModel>,
            passengers: List<PassengerModel>
    ) {

        var passengerIndex = 0
        var seatIndex = 0

        // The map keys are ignored, and seats go to passengers in the order of the map's values.
        val seats = selectedSeats.values.toTypedArray()
        // Infants (type 7) are skipped and take no seat; if there are fewer seats than
        // non-infants, this throws an index error.
        while (passengerIndex < passengers.size) {
            // Passengers of this type get no seat
            if (passengers[passengerIndex].passengerTypeId == 7) {
                passengerIndex++
            } else {
                passengers[passengerIndex++].seatId = seats[seatIndex++].seatId
            }
        }

    }

    private fun addFoodToPassengers(
            selectedFood: HashMap<Int, MutableList<ProductAddonModel>>,
            passengers: List<PassengerModel>
    ) {

        // first throws if no passenger has the key as its id.
        selectedFood.forEach { (passengerId, foods) ->
            passengers.first { it.id == passengerId }.addons.addAll(foods.map {
                ProductAddonModel().apply {
                    id = it.id
                }
            })
        }

    }

    private fun addRelativeToPassengers(relative: PassengerModel?, passengers: List<PassengerModel>) {
        for (passenger in passengers) {
            passenger.apply {
                relativeFirstname = relative?.firstname
                relativeLastname = relative?.lastname
                relativeMobile = relative?.mobile
            }
        }
    }
}
