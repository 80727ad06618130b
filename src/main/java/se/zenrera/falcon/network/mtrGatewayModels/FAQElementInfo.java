package se.zenrera.falcon.network.mtrGatewayModels;

/**
 * Metadata under "sys" of an FAQ entry; no caller reads it.
 */
public class FAQElementInfo {
}
