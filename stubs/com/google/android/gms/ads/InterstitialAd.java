// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (the ads SDK is not
// served to this build). Only the SDK hands out loaded ads and this stand-in serves none, so the
// type is abstract.
package com.google.android.gms.ads;

public abstract class InterstitialAd {

    public abstract void setAdListener(AdListener adListener);

    public abstract void show();
}
