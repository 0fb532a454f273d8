// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (no registry serves the SDK): the
// common type of its ads, handed to the listener callbacks.
package com.facebook.ads;

/**
 * Empty in this stub, while the SDK's Ad declares loadAd and destroy.
 */
public interface Ad {
}
