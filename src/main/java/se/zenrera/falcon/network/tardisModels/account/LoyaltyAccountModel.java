/*
 * Holds a loyalty account as Gson reads it: points, member number, level, transactions, trips to
 * the next level and a map of points per transaction key. Fields with @SerializedName take their
 * snake_case JSON keys; transactions, having none, is read from the key "transactions".
 */
package se.zenrera.falcon.network.tardisModels.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import se.zenrera.falcon.utils.LoggerUtil;

public class LoyaltyAccountModel {

    @SerializedName("current_points")
    private int currentPoints;
    @SerializedName("member_number")
    private int memberNumber;
    @SerializedName("membership_level")
    private String membershipLevel;
    /**
     * Starts null and stays null if the JSON lacks the key, so callers must check before
     * iterating.
     */
    private List<Transactions> transactions = null;
    /**
     * An int, so a missing JSON key reads as 0.
     */
    @SerializedName("trips_to_next_level")
    private int tripsToNextLevel;
    @SerializedName("transaction_points")
    private Map<String, Integer> transactionPoints;

    public int getCurrentPoints() {
        return currentPoints;
    }

    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public int getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(int memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getMembershipLevel() {
        return membershipLevel;
    }

    public void setMembershipLevel(String membershipLevel) {
        this.membershipLevel = membershipLevel;
    }

    public List<Transactions> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transactions> transactions) {
        this.transactions = transactions;
    }

    public int getTripsToNextLevel() {
        return tripsToNextLevel;
    }

    public void setTripsToNextLevel(int tripsToNextLevel) {
        this.tripsToNextLevel = tripsToNextLevel;
    }

    public Map<String, Integer> getTransactionPoints() {
        return transactionPoints;
    }

    /**
     * Calls toString on the argument before storing it, so passing null throws
     * NullPointerException and leaves the old map in place. Gson's reflective adapter sets fields
     * directly, so this log runs only on explicit setter calls.
     */
    public void setTransactionPoints(Map<String, Integer> transactionPoints) {
        LoggerUtil.log("MAP", transactionPoints.toString());
        this.transactionPoints = transactionPoints;
    }

    @Override
    public String toString() {
        return "LoyaltyAccountModel{" +
                "currentPoints=" + currentPoints +
                ", memberNumber=" + memberNumber +
                ", membershipLevel='" + membershipLevel + '\'' +
                ", transactions=" + transactions +
                ", tripsToNextLevel=" + tripsToNextLevel +
                ", transactionPoints=" + transactionPoints +
                '}';
    }
}
