package se.zenrera.falcon.network.mtrGatewayModels;

/**
 * Fields of an image entry; no caller reads them.
 */
public class CMImageFields {
}
