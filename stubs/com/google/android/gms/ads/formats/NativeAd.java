// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (the ads SDK is not
// served to this build): the base of the native ad formats, abstract as in the SDK, which alone
// creates them; this stand-in serves none.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    /** One image asset of a native ad. */
    public abstract static class Image {

        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
