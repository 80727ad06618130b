package se.zenrera.falcon.network.tardisModels;

/**
 * One full train in FullTrains; no caller reads its fields.
 */
public class FullTrainModel {
}
