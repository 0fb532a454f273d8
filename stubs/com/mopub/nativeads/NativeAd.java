// Stand-in for MoPub's com.mopub.nativeads.NativeAd (no registry serves the SDK). Only the SDK
// hands out loaded native ads and this stand-in serves none, so the type is abstract.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class NativeAd {

    /** Impression and click events of a shown native ad. */
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public abstract View createAdView(Context context, ViewGroup parent);

    public abstract void renderAdView(View view);

    public abstract void prepare(View view);

    public abstract void setMoPubNativeEventListener(MoPubNativeEventListener listener);
}
