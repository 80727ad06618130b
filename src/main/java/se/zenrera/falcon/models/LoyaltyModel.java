/*
 * Holds a loyalty membership record parsed from JSON and copies it into the local database. Gson
 * maps the snake_case keys onto the fields. LoyaltyDeserializer turns a JSON null into a null
 * model, and saveToDb turns a non-null model into a LoyaltyModelDB row and writes it through the
 * DaoSession.
 */
package se.zenrera.falcon.models;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import se.zenrera.falcon.dbase.DaoSession;
import se.zenrera.falcon.dbase.LoyaltyModelDB;

public class LoyaltyModel {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("account_id")
    @Expose
    private Integer accountId;
    @SerializedName("loyalty_id")
    @Expose
    private String loyaltyId;
    @SerializedName("member_id")
    @Expose
    private String memberId;
    @SerializedName("memberNumber")
    @Expose
    private String memberNumber;

    /**
     * Unboxes id, so calling it on a model whose id was absent from the JSON throws
     * NullPointerException.
     */
    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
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

    /**
     * Does nothing for a null model. Otherwise id and accountId are widened to long for the row,
     * so both must be non-null or unboxing throws. The row is written with insertOrReplace on the
     * session's LoyaltyModelDB DAO rather than with a plain insert.
     */
    public static void saveToDb(LoyaltyModel loyalty, DaoSession daoSession) {
        if (loyalty != null) {
            LoyaltyModelDB loyaltyModelDB = new LoyaltyModelDB(
                    (long) loyalty.getId(),
                    (long) loyalty.getAccountId(),
                    loyalty.getLoyaltyId(),
                    loyalty.getMemberId(),
                    loyalty.getMemberNumber());
            daoSession.getLoyaltyModelDBDao().insertOrReplace(loyaltyModelDB);
        }
    }

    @Override
    public String toString() {
        return "LoyaltyModel{" +
                "id=" + id +
                ", account_id=" + accountId +
                ", loyalty_id='" + loyaltyId + '\'' +
                ", member_id='" + memberId + '\'' +
                ", memberNumber='" + memberNumber + '\'' +
                '}';
    }

    public static class LoyaltyDeserializer implements JsonDeserializer<LoyaltyModel> {
        @Override
        public LoyaltyModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json.isJsonNull()) {
                return null;
            }
            // Uses a fresh Gson with no adapters registered, so parsing does not call back into
            // this deserializer and recurse. Fields still map through their @SerializedName keys.
            return new Gson().fromJson(json, LoyaltyModel.class);
        }
    }

}
