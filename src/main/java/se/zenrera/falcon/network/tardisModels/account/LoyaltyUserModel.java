package se.zenrera.falcon.network.tardisModels.account;

import se.zenrera.falcon.models.LoyaltyModel;

/**
 * The loyalty membership of a user. It is a LoyaltyModel, so LoyaltyUserModel.saveToDb stores it
 * through LoyaltyModel.saveToDb into LoyaltyModelDB.
 */
public class LoyaltyUserModel extends LoyaltyModel {
}
