/*
 * Sends Firebase Analytics events for the booking flow: trip searches, product and addon choices,
 * seat and food pre-order steps, payment method choices, purchases and cancellations. Each
 * function gets the FirebaseAnalytics instance for the given context, fills a Bundle with named
 * parameters and logs one event, or one per item in a loop. A purchase first emits ticket_purchase
 * events per passenger type for each leg present, then one ecommerce_purchase summary. A
 * cancellation emits one ticket_cancelled event per ticket of each leg. The object keeps no state,
 * so calls need no setup or order.
 */
package se.zenrera.falcon.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import se.zenrera.falcon.fragments.SearchFragment
import se.zenrera.falcon.network.tardisModels.PaymentData
import se.zenrera.falcon.network.tardisModels.ProductAddonModel
import se.zenrera.falcon.network.tardisModels.ProductModel
import se.zenrera.falcon.network.tardisModels.TripModel
import se.zenrera.falcon.network.tardisModels.inventory.Booking
import se.zenrera.falcon.network.tardisModels.inventory.Ticket
import se.zenrera.falcon.tripsearch.CurrentTripData
import se.zenrera.falcon.tripsearch.getStringFromCalendar

object FalconAnalytics {

    fun logTripSearchEvent(context: Context, tripData: CurrentTripData) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val params = Bundle()
        // Any trip type other than RETURN is reported as one_way.
        if (tripData.tripType == SearchFragment.TripType.RETURN) {
            params.putString("type", "return")
        } else {
            params.putString("type", "one_way")
        }

        // A missing station puts a null string under its key rather than omitting the key.
        params.putString("from", tripData.fromStation?.name)
        params.putString("to", tripData.toStation?.name)
        params.putString("from_date", getStringFromCalendar(tripData.departureDate))
        params.putString("to_date", getStringFromCalendar(tripData.returnDate))
        params.putInt("number_of_passengers", tripData.passengers.numberOfPassengers())

        firebaseAnalytics.logEvent("search", params)
    }

    fun logProductSelectedEvent(context: Context, isOutbound: Boolean, product: ProductModel, selectedAddons: List<ProductAddonModel>) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // The same parameters go under a different event name per direction.
        val event = if (isOutbound) "outbound_product_selected" else "inbound_product_selected"
        val params = Bundle()
        params.putString("product_name",product.name)
        // Price is stored as an Int while vat is a Double.
        params.putInt("price",product.price)
        params.putDouble("vat",product.vat)
        firebaseAnalytics.logEvent(event, params)

        // Addon events follow the product event, one per addon and without direction; an empty
        // list logs only the product event.
        for (addon in selectedAddons) {
            val addonParams = Bundle()
            addonParams.putString("addon_name",addon.name)
            addonParams.putDouble("addon_price",addon.price.toDouble())
            firebaseAnalytics.logEvent("addon_selected", addonParams)
        }
    }

    fun logSeatSelectedEvent(context: Context, isOutbound: Boolean) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val event = if (isOutbound) "outbound_seats_selected" else "inbound_seats_selected"
        // A null Bundle logs the event with no parameters.
        firebaseAnalytics.logEvent(event, null)
    }

    /**
     * Pre-order available, selected and declined send identical parameters and differ only in
     * event name.
     */
    fun logFoodPreorderAvailableEvent(context: Context, isOutbound: Boolean, product: ProductModel) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val params = Bundle()
        params.putString("direction",if (isOutbound) "outbound" else "inbound")
        params.putString("product_name",product.name)
        firebaseAnalytics.logEvent("food_pre_order_available", params)
    }

    fun logFoodPreOrderSelectedEvent(context: Context, isOutbound: Boolean, product: ProductModel) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val params = Bundle()
        params.putString("direction",if (isOutbound) "outbound" else "inbound")
        params.putString("product_name",product.name)
        firebaseAnalytics.logEvent("food_pre_order_selected", params)
    }

    fun logFoodPreOrderDeclinedEvent(context: Context, isOutbound: Boolean, product: ProductModel) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val params = Bundle()
        params.putString("direction",if (isOutbound) "outbound" else "inbound")
        params.putString("product_name",product.name)
        firebaseAnalytics.logEvent("food_pre_order_declined", params)
    }

    fun logPassengerDetailsPopulatedEvent(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent("passengers_details_populated", null)
    }

    fun logPayWithKlarnaEvent(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent("payment_with_klarna", null)
    }

    fun logPayWithCorporateAgreementEvent(context: Context) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent("payment_with_corporate_agreement", null)
    }

    fun logPurchaseEvent(context: Context, paymentData: PaymentData) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val transaction = paymentData.payment.transaction
        // Log tickets
        paymentData.payment?.transaction?.outbound?.let { logTicketEvents(context, it,transaction.bookingReference, true) }
        paymentData.payment?.transaction?.inbound?.let { logTicketEvents(context, it, transaction.bookingReference, false) }

        // Log transaction
        val params = Bundle()
        params.putString("transaction_id", transaction.bookingReference)
        params.putString("affiliation", "MTRX App")
        // The summary value is the transaction net amount, with vat as tax and a fixed zero
        // shipping.
        params.putInt("value", transaction.net)
        params.putDouble("tax", transaction.vat)
        params.putDouble("shipping", 0.0)
        params.putString("currency", "SEK")

        firebaseAnalytics.logEvent("ecommerce_purchase", params)
    }

    private fun logTicketEvents(context: Context, modelData: TripModel, bookingReference: String, isOutbound: Boolean) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        // Passenger type id -> (number of passengers, price of the first passenger of that type)
        val passengerTypes: MutableMap<Int, Pair<Int, Int>> = mutableMapOf()
        // Passengers are grouped by type id, counting them and keeping the first price seen; types
        // 1, 1, 2 priced 100, 120, 50 give {1: (2, 100), 2: (1, 50)}. A null passengerTypeId
        // throws a NullPointerException.
        for (passenger in modelData.passengers) {
            passengerTypes.merge(
                passenger.passengerTypeId!!,
                Pair(1, passenger.price)
            ) { a, b ->
                Pair(a.first + b.first, a.second)
            }
        }
        // For example origin A and destination B on the return leg give "A_B_inbound".
        val description = "${modelData.originName}_${modelData.destinationName}_${if(isOutbound)"outbound" else "inbound"}"

        // mutableMapOf keeps insertion order, so events follow the order in which each type first
        // appears.
        for (ticketGroup in passengerTypes) {
            val params = Bundle()

            params.putString("transaction_id",bookingReference)
            params.putString("item_name",description)
            // Booking reference ABC, outbound, type 1 gives "ABC_outbound_1", unique per leg and
            // passenger type within a booking.
            params.putString("item_id","${bookingReference}_${if(isOutbound)"outbound" else "inbound"}_${ticketGroup.key}")
            params.putString("item_category","ticket_${modelData.productName}")
            // Price is the first passenger's price for that type, not the group total, so price
            // times quantity only equals the spend when all passengers of a type pay the same.
            params.putDouble("price", ticketGroup.value.second.toDouble())
            params.putInt("quantity", ticketGroup.value.first)
            params.putString("currency", "SEK")

            firebaseAnalytics.logEvent("ticket_purchase", params)
        }
    }

    fun logBookingCancellation(context: Context, booking: Booking) {
        // A null leg or ticket list is skipped; every ticket of both legs gets its own event.
        booking.outbound?.tickets?.forEach { ticket ->
            logTicketCancellation(context, ticket)
        }

        booking.inbound?.tickets?.forEach { ticket ->
            logTicketCancellation(context, ticket)
        }
    }

    /**
     * Public so a single ticket can be reported without a whole booking.
     */
    fun logTicketCancellation(context: Context, ticket: Ticket) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        val params = Bundle()

        params.putString("product_name", ticket.product.name)
        params.putDouble("price", ticket.price)
        params.putString("currency", "SEK")  // Currency code

        firebaseAnalytics.logEvent("ticket_cancelled", params)
    }
}
