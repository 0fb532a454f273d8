// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener (no registry serves the
// SDK): the callbacks of one ad.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
