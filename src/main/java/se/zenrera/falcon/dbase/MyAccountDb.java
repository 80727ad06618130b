/*
 * Row object for the MY_ACCOUNT_DB table: one account's token, flags, contact fields and time
 * stamps in plain fields with getters and setters. Its eight int fields cannot be null and read 0
 * after the no-argument constructor, while accountId and the nine String fields read null.
 */
package se.zenrera.falcon.dbase;

/**
 * Entity mapped to table "MY_ACCOUNT_DB".
 */
public class MyAccountDb {

    /**
     * The only boxed field. It stays null until set.
     */
    private Long accountId;
    /**
     * Kept as an opaque string. Nothing in this class checks or parses it.
     */
    private String token;
    /**
     * staff through corporateAdmin are primitive int, so a missing value shows up as 0, never as
     * null.
     */
    private int staff;
    private int account_admin;
    private int soc;
    private int support;
    private int flirtboard;
    private int travelAgent;
    private int corporateAdmin;
    private String email;
    private String password;
    private String firstname;
    private String lastname;
    private String mobile;
    /**
     * A String, unlike the int flags around it, so no value range is enforced here.
     */
    private String invoiceable;
    /**
     * An int like the flags above. It defaults to 0 when unset.
     */
    private int active;
    /**
     * created and modified stay as raw strings. No date parsing happens in this class.
     */
    private String created;
    private String modified;

    /**
     * Leaves accountId and every String null and every int 0.
     */
    public MyAccountDb() {
    }

    /**
     * Takes all 18 fields in declaration order, so two adjacent ints, or two adjacent Strings,
     * passed in the wrong order compile without complaint.
     */
    public MyAccountDb(Long accountId, String token, int staff, int account_admin, int soc, int support, int flirtboard, int travelAgent, int corporateAdmin, String email, String password, String firstname, String lastname, String mobile, String invoiceable, int active, String created, String modified) {
        this.accountId = accountId;
        this.token = token;
        this.staff = staff;
        this.account_admin = account_admin;
        this.soc = soc;
        this.support = support;
        this.flirtboard = flirtboard;
        this.travelAgent = travelAgent;
        this.corporateAdmin = corporateAdmin;
        this.email = email;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.mobile = mobile;
        this.invoiceable = invoiceable;
        this.active = active;
        this.created = created;
        this.modified = modified;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStaff() {
        return staff;
    }

    public void setStaff(int staff) {
        this.staff = staff;
    }

    public int getAccount_admin() {
        return account_admin;
    }

    public void setAccount_admin(int account_admin) {
        this.account_admin = account_admin;
    }

    public int getSoc() {
        return soc;
    }

    public void setSoc(int soc) {
        this.soc = soc;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getFlirtboard() {
        return flirtboard;
    }

    public void setFlirtboard(int flirtboard) {
        this.flirtboard = flirtboard;
    }

    public int getTravelAgent() {
        return travelAgent;
    }

    public void setTravelAgent(int travelAgent) {
        this.travelAgent = travelAgent;
    }

    public int getCorporateAdmin() {
        return corporateAdmin;
    }

    public void setCorporateAdmin(int corporateAdmin) {
        this.corporateAdmin = corporateAdmin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInvoiceable() {
        return invoiceable;
    }

    public void setInvoiceable(String invoiceable) {
        this.invoiceable = invoiceable;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }
}
