/*
 * Carries the logged-in account as parsed from the rail API and copies it into local storage.
 * Every field has only a getter, so values come from parsed JSON. saveToDb passes each value
 * unchanged to the matching MyAccountDb setter, then makes a single insertOrReplace call through
 * the given DaoSession. That write happens directly on the calling thread.
 */
package se.zenrera.falcon.network.tardisModels.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import se.zenrera.falcon.dbase.DaoSession;
import se.zenrera.falcon.dbase.MyAccountDb;

/**
 * The logged-in account as the rail API returns it. The flag fields are primitive, like the NOT NULL
 * columns of MyAccountDb they are stored in, so an absent key reads as 0.
 */
public class AccountModel {
    /**
     * This boxed Long is passed to setAccountId, and a missing "id" key leaves it null.
     */
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("token")
    @Expose
    private String token;
    /**
     * The int flags from staff through corporate_admin, plus active, have no setters and are
     * filled by Gson. saveToDb copies each one to the matching column setter, except admin, which
     * goes to setAccount_admin.
     */
    @SerializedName("staff")
    @Expose
    private int staff;
    @SerializedName("admin")
    @Expose
    private int admin;
    @SerializedName("soc")
    @Expose
    private int soc;
    @SerializedName("support")
    @Expose
    private int support;
    @SerializedName("flirtboard")
    @Expose
    private int flirtboard;
    @SerializedName("travel_agent")
    @Expose
    private int travelAgent;
    @SerializedName("corporate_admin")
    @Expose
    private int corporateAdmin;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    /**
     * This is a String, unlike the int flags, so an absent "invoiceable" key gives null rather
     * than 0.
     */
    @SerializedName("invoiceable")
    @Expose
    private String invoiceable;
    @SerializedName("active")
    @Expose
    private int active;
    /**
     * created and modified stay as the server's text, and nothing here parses them.
     */
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("modified")
    @Expose
    private String modified;

    public Long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public int getStaff() {
        return staff;
    }

    public int getAdmin() {
        return admin;
    }

    public int getSoc() {
        return soc;
    }

    public int getSupport() {
        return support;
    }

    public int getFlirtboard() {
        return flirtboard;
    }

    public int getTravelAgent() {
        return travelAgent;
    }

    public int getCorporateAdmin() {
        return corporateAdmin;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getInvoiceable() {
        return invoiceable;
    }

    public int getActive() {
        return active;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    /**
     * Does nothing when account is null. Otherwise writes one MyAccountDb row keyed by the account
     * id, replacing any stored row with the same key.
     */
    public static void saveToDb(AccountModel account, DaoSession daoSession) {
        // A null account is skipped without notice, so no row is written or deleted.
        if (account != null) {
            // A fresh entity is made on each call, so the stored row is replaced as a whole, and
            // any field that is null in this answer becomes null in the database too.
            MyAccountDb myAccountDb = new MyAccountDb();
            myAccountDb.setAccountId(account.getId());
            myAccountDb.setToken(account.getToken());
            myAccountDb.setStaff(account.getStaff());
            // The JSON key "admin" is copied through setAccount_admin, because the database name
            // differs from the model's.
            myAccountDb.setAccount_admin(account.getAdmin());
            myAccountDb.setSoc(account.getSoc());
            myAccountDb.setSupport(account.getSupport());
            myAccountDb.setFlirtboard(account.getFlirtboard());
            myAccountDb.setTravelAgent(account.getTravelAgent());
            myAccountDb.setCorporateAdmin(account.getCorporateAdmin());
            myAccountDb.setEmail(account.getEmail());
            myAccountDb.setPassword(account.getPassword());
            myAccountDb.setFirstname(account.getFirstname());
            myAccountDb.setLastname(account.getLastname());
            myAccountDb.setMobile(account.getMobile());
            myAccountDb.setInvoiceable(account.getInvoiceable());
            myAccountDb.setActive(account.getActive());
            myAccountDb.setCreated(account.getCreated());
            myAccountDb.setModified(account.getModified());
            // The row is written once, after every setter has run, so it is stored complete in a
            // single call.
            daoSession.getMyAccountDbDao().insertOrReplace(myAccountDb);
        }
    }
}
