/*
 * Row object for the LOYALTY_MODEL_DB table. It holds a nullable key and four nullable values that
 * LoyaltyModelDBDao binds to and reads from columns in constructor order.
 */
package se.zenrera.falcon.dbase;

/**
 * Entity mapped to table "LOYALTY_MODEL_DB".
 */
public class LoyaltyModelDB {

    /**
     * Null until inserted. LoyaltyModelDBDao then writes the SQLite row id back here.
     */
    private Long id;
    /**
     * Stored in ACCOUNT_ID. The table declares no foreign key, so the database does not check it
     * against any account row.
     */
    private Long account_id;
    private String loyaltyId;
    private String memberId;
    private String memberNumber;

    /**
     * Only constructor, so every read goes through it. The argument order matches the column order
     * that readEntity uses.
     */
    public LoyaltyModelDB(Long id, Long account_id, String loyaltyId, String memberId, String memberNumber) {
        this.id = id;
        this.account_id = account_id;
        this.loyaltyId = loyaltyId;
        this.memberId = memberId;
        this.memberNumber = memberNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(Long account_id) {
        this.account_id = account_id;
    }

    public String getLoyaltyId() {
        return loyaltyId;
    }

    public void setLoyaltyId(String loyaltyId) {
        this.loyaltyId = loyaltyId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }
}
