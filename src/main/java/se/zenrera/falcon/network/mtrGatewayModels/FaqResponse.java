package se.zenrera.falcon.network.mtrGatewayModels;

/**
 * Body of sendFaqResponse; nothing in the app sends it yet.
 */
public class FaqResponse {
}
