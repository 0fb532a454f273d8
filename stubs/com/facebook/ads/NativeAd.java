// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (no registry serves the SDK).
// Only the SDK hands out loaded native ads and this stand-in serves none, so the ad type is
// abstract; the static image helper works.
package com.facebook.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Abstract in this stub, so nothing can build one; the SDK's NativeAd is made with a context and
 * placement id and loaded by loadAd.
 */
public abstract class NativeAd implements Ad {

    /** One image asset of a native ad (icon, cover, AdChoices icon). */
    public abstract static class Image {

        public abstract String getUrl();
    }

    public abstract String getAdTitle();

    public abstract String getAdBody();

    public abstract String getAdCallToAction();

    public abstract Image getAdIcon();

    public abstract Image getAdCoverImage();

    public abstract Image getAdChoicesIcon();

    public abstract String getAdChoicesLinkUrl();

    public abstract void setAdListener(AdListener adListener);

    public abstract void registerViewForInteraction(View view);

    public abstract void registerViewForInteraction(View view, List<View> clickableViews);

    public abstract void unregisterView();

    /** Downloads an image asset off the main thread and shows it in the view. */
    public static void downloadAndDisplayImage(final Image image, final ImageView imageView) {
        if (image == null || image.getUrl() == null) {
            imageView.setImageDrawable(null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(image.getUrl()).openConnection();
                    InputStream in = connection.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.w("FBNativeAd", "downloadAndDisplayImage: " + e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(result);
                    }
                });
            }
        }).start();
    }
}
