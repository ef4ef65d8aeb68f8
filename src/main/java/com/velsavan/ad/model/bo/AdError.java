/*
 * An integer code plus a message, built only through zadCacheError; getErrorMessage formats code 3
 * with message "no ad" as "[3] no ad".
 */
package com.velsavan.ad.model.bo;

/** Why an ad could not be cached, with the code of the step that refused it. */
public class AdError {
    public final int code;
    private final String message;

    private AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static AdError zadCacheError(int code, String message) {
        return new AdError(code, message);
    }

    public String getErrorMessage() {
        return "[" + code + "] " + message;
    }
}
