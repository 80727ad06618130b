package se.zenrera.falcon.network.tardisModels;

/**
 * One entry of CompanyAgreementData.discount; no caller reads its fields.
 */
public class CompanyAgreementDiscount {
}
