/*
 * Wraps the "voucher" object of a JSON payload into a VoucherModel for Gson; getVoucher returns
 * null when that key is absent.
 */
package se.zenrera.falcon.network.tardisModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherData {

    @SerializedName("voucher")
    @Expose
    private VoucherModel voucher;

    public VoucherModel getVoucher() {
        return voucher;
    }

    public void setVoucher(VoucherModel voucher) {
        this.voucher = voucher;
    }
}
