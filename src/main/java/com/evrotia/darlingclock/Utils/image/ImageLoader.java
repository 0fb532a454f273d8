package com.evrotia.darlingclock.Utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.bitmap.BitmapTransform;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.IOException;

/**
 * The app's image loading, over Universal Image Loader. init sets up the shared loader once
 * (the code that calls Universal Image Loader directly uses the same instance); images are cached
 * in memory and on disk.
 */
public class ImageLoader {

	private static ImageLoader instance;

	/**
	 * Created on first use; synchronized so two threads cannot make two instances.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {
	}

	/**
	 * Sets up the loader. A memory or disk cache size of 0, or an empty disk cache folder, keeps
	 * the library's default for it. Later calls do nothing.
	 */
	public synchronized void init(Context context, int memoryCacheSize, int diskCacheSize, String diskCacheDir) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader
				.getInstance();
		// The library loader is one per process. Once it is set up, later calls return here and
		// their sizes are ignored.
		if (loader.isInited()) {
			return;
		}
		// The application context is used so the configuration holds no Activity.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions(null));
		if (memoryCacheSize > 0) {
			builder.memoryCacheSize(memoryCacheSize);
		}
		if (!TextUtils.isEmpty(diskCacheDir)) {
			try {
				// Negative sizes are passed as 0. Here 0 reaches LruDiskCache itself, which takes
				// it as no size limit rather than the library default.
				builder.diskCache(new LruDiskCache(new File(diskCacheDir), new HashCodeFileNameGenerator(),
						diskCacheSize > 0 ? diskCacheSize : 0));
			} catch (IOException e) {
				// When the folder cannot be opened, the builder keeps its default disk cache and
				// diskCacheSize is not applied.
				LogUtils2.logError("ImageLoader", "disk cache in " + diskCacheDir, e);
			}
		} else if (diskCacheSize > 0) {
			builder.diskCacheSize(diskCacheSize);
		}
		loader.init(builder.build());
	}

	/**
	 * Loads the image at url (decoded for size if given) and hands it, after processor if given,
	 * to listener.
	 */
	public void loadImage(String url, ImageSize size, BitmapProcessor processor, SimpleImageLoadingListener listener) {
		// init must have run; the library does not load before it is configured.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, size, defaultOptions(processor),
				listener);
	}

	/** Shows the image at url in view, after transform if given. */
	public void displayImage(String url, final BitmapTransform transform, ImageView view) {
		// With no transform the processor stays null and the image is shown as decoded.
		BitmapProcessor processor = null;
		if (transform != null) {
			processor = new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					return transform.transform(bitmap);
				}
			};
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view,
				defaultOptions(processor));
	}

	/**
	 * Every request caches in memory and on disk and decodes to ARGB_8888. A null processor means
	 * no post-processing.
	 */
	private static DisplayImageOptions defaultOptions(BitmapProcessor processor) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).postProcessor(processor).build();
	}
}
