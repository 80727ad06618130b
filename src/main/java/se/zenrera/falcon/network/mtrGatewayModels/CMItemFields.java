package se.zenrera.falcon.network.mtrGatewayModels;

/**
 * Fields of an item entry; no caller reads them.
 */
public class CMItemFields {
}
