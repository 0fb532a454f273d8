/*
 * Opens an asset file from another application package's resources and wraps an XML stream in a
 * pull parser. openAssetStream gets the package's Resources through PackageManager when the
 * package is installed, and through ThemeConstants otherwise; a caller can then hand the stream to
 * parseXml. Both methods return null on failure instead of throwing.
 */
package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.evrotia.darlingclock.theme.ThemeConstants;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AssetStreamUtils {

	/**
	 * Builds a parser from the default XmlPullParserFactory; any exception during creation or
	 * setInput is printed and turns the result into null.
	 */
	public static XmlPullParser parseXml(InputStream stream) {
		XmlPullParser pp = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			pp = factory.newPullParser();
			// A null encoding lets the parser detect the encoding from the stream itself.
			pp.setInput(stream, null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			pp = null;
		} catch (Exception e) {
			e.printStackTrace();
			pp = null;
		}
		return pp;
	}

	public static InputStream openAssetStream(Context context, String pkgName, String assetFile) {
		InputStream stream = null;
		if (context != null && pkgName != null && assetFile != null) {
			try {
				Resources res = null;
				// Installed packages are read through PackageManager; any other package name is
				// resolved by ThemeConstants.
				if (UrlOpener.isAppInstalled(context, pkgName)) {
					PackageManager pm = context.getPackageManager();
					res = pm.getResourcesForApplication(pkgName);

				} else {
					res = ThemeConstants.getThemeResources(context, pkgName);
				}
				AssetManager am = res.getAssets();
				// The caller owns the returned stream and must close it. A null Resources from
				// either branch ends in the generic catch and yields null.
				stream = am.open(assetFile);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return stream;
	}

}
