/*
 * Reads a theme package's themecfg.xml, from its assets or else from its xml resources, and turns
 * the tags into a ThemeInfo3. parseTheme locates and opens the source and closes the stream
 * afterwards. parseThemeXml walks the pull-parser events and fills fields from the tags it
 * recognises.
 */
package com.evrotia.darlingclock.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.StringParseUtils;
import com.evrotia.darlingclock.Utils.AssetStreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeParser {

	/**
	 * When the theme package has no themecfg.xml stream, the xml resource "themecfg" is read from
	 * the theme package's Resources. If the lookup fails, rid stays 0 and getXml throws
	 * NotFoundException, which is logged, leaving themeInfo null.
	 */
	public ThemeInfo3 parseTheme(Context context, String packageName) {
		XmlPullParser themecfgXml = null;
		InputStream is = AssetStreamUtils.openAssetStream(context, packageName, "themecfg.xml");
		if (is == null && context != null) {
			// ".xml" sits at index 8, so the resource name becomes "themecfg" and the else branch
			// is not taken for this literal.
			int endIndex = "themecfg.xml".indexOf(".xml");
			if (endIndex > 0) {
				String xmlID = "themecfg.xml".substring(0, endIndex);
				int rid = 0;
				// If the package's Resources cannot be obtained, the host app's Resources and rid
				// 0 remain for the getXml call.
				Resources temResources = context.getResources();
				try {
					temResources = context.getPackageManager()
							.getResourcesForApplication(packageName);
					rid = temResources.getIdentifier(xmlID, "xml", packageName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				try {
					themecfgXml = temResources.getXml(rid);
				} catch (Resources.NotFoundException e) {
					LogUtils2.error("ThemeParser",
							"parceThemeFromXml exception: ", e);
				}
			} else {
				return null;
			}
		}
		if (themecfgXml == null) {
			themecfgXml = AssetStreamUtils.parseXml(is);
		}
		ThemeInfo3 themeInfo = null;
		if (themecfgXml != null) {
			themeInfo = parseThemeXml(themecfgXml, packageName);
		}
		// The stream is closed only after parsing, because the pull parser reads from it.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				LogUtils2.error("ThemeParser",
						"parceThemeFromXml exception: ", e);
			}
		}
		return themeInfo;
	}

	/**
	 * Returns null when the parser is null or when any exception occurs, even if some fields were
	 * already filled. Unknown tags are ignored.
	 */
	public ThemeInfo3 parseThemeXml(final XmlPullParser parser, String pkg) {
		ThemeInfo3 result = null;
		ThemeInfo3 themeInfo = new ThemeInfo3();
		try {
			if (parser != null) {
				int eventCode = parser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
						case XmlPullParser.START_DOCUMENT :
							break;
						case XmlPullParser.START_TAG :
							String tagName = parser.getName();
							if (tagName.equals("themeName")) {
								themeInfo.title = parser.nextText();
							} else if (tagName.equals("mainViewPath")) {
								themeInfo.mainViewPath = parser.nextText();
							} else if (tagName.equals("classDexName")) {
								themeInfo.classDexName = parser.nextText();
							} else if (tagName.equals("themeInfo")) {
								themeInfo.themeInfoText = parser.nextText();
							} else if (tagName.equals("previewItem")) {
								String info = parser.nextText();
								themeInfo.images.add(info);
							} else if (tagName.equals("settingActivity")) {
								themeInfo.settingActivity = parser.nextText();
							} else if (tagName.equals("type")) {
								String type = parser.nextText();
								if (type != null) {
									// A non-numeric value throws NumberFormatException, which the
									// generic catch logs, so the whole theme comes back null; the
									// same holds for minApplyVersion.
									themeInfo.type2 = Integer.valueOf(type);
								}
							} else if (tagName.equals("hasSkin")) {
								// Boolean.valueOf gives true only for "true" in any letter case,
								// and any other text gives false.
								themeInfo.hasSkin = Boolean.valueOf(parser
										.nextText());
							} else if (tagName
									.equals("minApplyVersion")) {
								themeInfo.minApplyVersion = Integer.valueOf(parser.nextText());
							}else if (tagName.equals("needPaid")) {
								// The attribute is read before nextText, which moves the parser
								// past the start tag where attributes are available.
								String freeForPrime = parser.getAttributeValue(null, "freeForPrime");
								themeInfo.freeForPrime = StringParseUtils.isTrueString(freeForPrime);
								themeInfo.needPaid =  StringParseUtils.isTrueString(parser.nextText());
							} else if (tagName.equals("wallpaperPreview")) {
								themeInfo.wallpaperPreview = StringParseUtils.emptyToNull(parser
										.nextText());
							} else if (tagName.equals("wallpaper")) {
								themeInfo.wallpaper = StringParseUtils.emptyToNull(parser
										.nextText());
							}
							break;
					}
					// nextText leaves the parser on the end tag, so next() advances past it to the
					// following event.
					eventCode = parser.next();
				}
				result = themeInfo;
			}
		} catch (XmlPullParserException e) {
			LogUtils2.error("ThemeParser",
					"parseFromXml XmlPullParserException : ", e);
		} catch (IOException e) {
			LogUtils2.error("ThemeParser", "parseFromXml IOException : ", e);
		} catch (Exception e) {
			LogUtils2.error("ThemeParser", "parseFromXml exception : ", e);
		}
		return result;
	}
}
