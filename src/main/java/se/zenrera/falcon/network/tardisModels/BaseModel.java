package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every rail API answer: the payload sits under "data". Used raw where a caller only
 * checks the HTTP status.
 */
public class BaseModel<T> {

    @SerializedName("data")
    @Expose
    private T data;

    public T getData() {
        return data;
    }
}
