package se.zenrera.falcon.network.mtrGatewayModels;

/**
 * Body of sendBookingAssistanceEnquiry; nothing in the app sends it yet.
 */
public class EscortRequest {
}
