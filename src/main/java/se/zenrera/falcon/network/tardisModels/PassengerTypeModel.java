package se.zenrera.falcon.network.tardisModels;

/**
 * One passenger type from getPassengerTypes; callers only keep the list.
 */
public class PassengerTypeModel {
}
