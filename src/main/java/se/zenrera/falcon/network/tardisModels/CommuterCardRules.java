/*
 * Gson model of per-passenger-category limits read from upper-case JSON keys such as "MAX_ADULT".
 * Every value, "ALLOW_RETURN" included, is kept as a String. Callers must parse or compare the
 * text themselves. A key absent from the JSON leaves its field null.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommuterCardRules {

    /**
     * Gson reads a JSON number into a String field as its text, so a limit of 4 arrives as "4".
     */
    @SerializedName("MAX_ADULT")
    @Expose
    private String maxAdult;
    @SerializedName("MAX_CHILD")
    @Expose
    private String maxChild;
    @SerializedName("MAX_YOUTH")
    @Expose
    private String maxYouth;
    @SerializedName("MAX_STUDENT")
    @Expose
    private String maxStudent;
    @SerializedName("MAX_SENIOR")
    @Expose
    private String maxSenior;
    /**
     * This flag is also a String, not a Boolean, so checks on it must compare text.
     */
    @SerializedName("ALLOW_RETURN")
    @Expose
    private String allowReturn;
    @SerializedName("MAX_INFANT")
    @Expose
    private String maxInfant;
    @SerializedName("MAX_CHILD_YOUNG")
    @Expose
    private String maxChildYoung;

    /**
     * Getter and setter names are the JSON keys with the underscores removed, so MAX_CHILD_YOUNG
     * becomes getMAXCHILDYOUNG. Gson binds through the fields, not through these methods.
     */
    public String getMAXADULT() {
        return maxAdult;
    }

    public void setMAXADULT(String maxAdult) {
        this.maxAdult = maxAdult;
    }

    public String getMAXCHILD() {
        return maxChild;
    }

    public void setMAXCHILD(String maxChild) {
        this.maxChild = maxChild;
    }

    public String getMAXYOUTH() {
        return maxYouth;
    }

    public void setMAXYOUTH(String maxYouth) {
        this.maxYouth = maxYouth;
    }

    public String getMAXSTUDENT() {
        return maxStudent;
    }

    public void setMAXSTUDENT(String maxStudent) {
        this.maxStudent = maxStudent;
    }

    public String getMAXSENIOR() {
        return maxSenior;
    }

    public void setMAXSENIOR(String maxSenior) {
        this.maxSenior = maxSenior;
    }

    public String getALLOWRETURN() {
        return allowReturn;
    }

    public void setALLOWRETURN(String allowReturn) {
        this.allowReturn = allowReturn;
    }

    public String getMAXINFANT() {
        return maxInfant;
    }

    public void setMAXINFANT(String maxInfant) {
        this.maxInfant = maxInfant;
    }

    public String getMAXCHILDYOUNG() {
        return maxChildYoung;
    }

    public void setMAXCHILDYOUNG(String maxChildYoung) {
        this.maxChildYoung = maxChildYoung;
    }
}
