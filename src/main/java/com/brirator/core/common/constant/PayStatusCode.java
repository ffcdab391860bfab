/*
 * Models payment outcomes as seven shared constants, each a numeric code and a text. getPayStatus
 * turns a raw code into an object by scanning VALUES and copying the matching constant's text into
 * a new instance. An unmatched code such as 2 still yields an object with code 2 and the generic
 * text "pay failed".
 */
package com.brirator.core.common.constant;

/** Payment result codes; getPayStatus gives a fresh copy whose text may be changed. */
public class PayStatusCode {
    public static final PayStatusCode SUCCESS = new PayStatusCode(0, "pay success");
    public static final PayStatusCode CANCEL = new PayStatusCode(1, "pay cancelled by the user");
    public static final PayStatusCode UNSUPPORT = new PayStatusCode(3, "Google Play billing is not supported on this device");
    /**
     * The text carries a %s placeholder, so filling in the product needs formatting and then
     * setDes on a copy.
     */
    public static final PayStatusCode NOPRODUCT = new PayStatusCode(4, "product %s is not available");
    public static final PayStatusCode NOTCONNECT = new PayStatusCode(-1, "Google Play is not connected");
    public static final PayStatusCode NOTIFYSTOREFAIL = new PayStatusCode(1001, "Google Play could not confirm the purchase");
    public static final PayStatusCode NULL = new PayStatusCode(-100, "no payment made");

    /**
     * Lookup order for getPayStatus; the codes are distinct, so the first match is the only one.
     */
    private static final PayStatusCode[] VALUES = {SUCCESS, CANCEL, UNSUPPORT, NOPRODUCT, NOTCONNECT, NOTIFYSTOREFAIL, NULL};

    private final int code;
    /**
     * Not final, so setDes can change it; calling setDes on a shared constant would change the
     * text every later getPayStatus lookup copies.
     */
    private String des;

    private PayStatusCode(int code, String des) {
        this.code = code;
        this.des = des;
    }

    /** Returns a new instance with this code and the text of the known code ("pay failed" if unknown). */
    public static PayStatusCode getPayStatus(int code) {
        for (PayStatusCode value : VALUES) {
            if (value.code == code) {
                return new PayStatusCode(code, value.des);
            }
        }
        return new PayStatusCode(code, "pay failed");
    }

    public int getCode() {
        return code;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
