// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (no registry serves the SDK):
// the reason given to AdListener.onError.
package com.facebook.ads;

public class AdError {

    /** The only answer of this stand-in: there is no ad to serve. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
