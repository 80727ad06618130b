/*
 * Holds a single booking reference string, set through the constructor or the setter. With no
 * annotations, Gson's default naming uses the field name "bookingreference" as the key.
 */
package se.zenrera.falcon.network.tardisModels;

public class ReferenceModel {

    String bookingreference;

    public ReferenceModel(String bookingreference) {
        this.bookingreference = bookingreference;
    }

    public String getBookingreference() {
        return bookingreference;
    }

    public void setBookingreference(String bookingreference) {
        this.bookingreference = bookingreference;
    }
}
