// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (no registry serves the SDK): why an ad
// did not load.
package com.mopub.mobileads;

/**
 * MoPub's enum has many more codes; this stub has only NO_FILL.
 */
public enum MoPubErrorCode {
    NO_FILL
}
