package com.go.news.engine.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Image loading of the news module, done by Glide: with(context).load(url), optionally
 * centerCrop(), then into(view or target). Call into on the main thread.
 */
public class ImageLoader {

    private final Context mContext;

    private ImageLoader(Context context) {
        mContext = context;
    }

    /**
     * Makes a new loader on each call. Glide ties the load to the context's lifecycle, so with an
     * Activity context the load stops with the activity.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public Request load(String url) {
        return new Request(mContext, url);
    }

    /**
     * One image to load.
     */
    public static class Request {

        private final Context mContext;
        private final String mUrl;
        private boolean mCenterCrop;

        private Request(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        /**
         * Scales the image to fill the view and crops what sticks out.
         */
        public Request centerCrop() {
            mCenterCrop = true;
            return this;
        }

        public void into(ImageView imageView) {
            DrawableTypeRequest<String> request = Glide.with(mContext).load(mUrl);
            // The flag is read only here, so centerCrop must be called before into to affect this
            // load.
            if (mCenterCrop) {
                request.centerCrop();
            }
            request.into(imageView);
        }

        /**
         * Decodes the image as a Bitmap and hands it to the target, which is told of a failure
         * too.
         */
        public void into(SimpleTarget<Bitmap> target) {
            // asBitmap makes Glide decode a still Bitmap, so an animated image gives its first
            // frame.
            BitmapTypeRequest<String> request = Glide.with(mContext).load(mUrl).asBitmap();
            if (mCenterCrop) {
                request.centerCrop();
            }
            request.into(target);
        }
    }
}
