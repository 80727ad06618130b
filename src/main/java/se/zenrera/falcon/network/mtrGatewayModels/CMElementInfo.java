package se.zenrera.falcon.network.mtrGatewayModels;

/**
 * Metadata under "sys" of a content entry; no caller reads it.
 */
public class CMElementInfo {
}
