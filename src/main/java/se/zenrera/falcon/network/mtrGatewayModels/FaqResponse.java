package se.zenrera.falcon.network.mtrGatewayModels;

/**
 * Body of getFaqResponse; nothing in the app sends it yet.
 */
public class FaqResponse {
}
