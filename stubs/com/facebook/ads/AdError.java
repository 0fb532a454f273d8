// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (no registry serves the SDK):
// the reason handed to AdListener.onError. This stand-in loads no Facebook ad itself, so it never
// reports one; only the type is needed.
package com.facebook.ads;

/**
 * Abstract and empty in this stub, unlike the SDK's AdError, a concrete class with getErrorCode
 * and getErrorMessage.
 */
public abstract class AdError {
}
