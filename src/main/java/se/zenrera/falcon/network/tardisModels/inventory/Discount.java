package se.zenrera.falcon.network.tardisModels.inventory;

/**
 * One discount on a booking; no caller reads its fields.
 */
public class Discount {
}
