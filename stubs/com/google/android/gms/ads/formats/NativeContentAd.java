// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd (the ads SDK
// is not served to this build): a content native ad's assets.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getLogo();

    public abstract List<NativeAd.Image> getImages();
}
