package com.evrotia.darlingclock.theme;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme data model
 */
public class ThemeInfo3 extends ThemeInfo {
	// Theme type
	public int type2;
	public int index = 0;
	public int level = 0;
	// Theme icon name
	public String iconName;
	// Theme icon
	public Drawable icon;
	public int rank;
	// Main view of the theme
	public String mainViewPath;
	// Theme summary
	public String summary;
	// Class dex name
	public String classDexName;
	// Theme version code
	public String versionCode;
	// Version name
	public String versionName;
	// Setting entrance class path
	public String settingActivity;
	// Whether the theme has a custom skin
	public boolean hasSkin = false;
	// Skin theme wallpaper name
	public String wallpaper = "";
	// Skin theme wallpaper thumbnail name
	public String wallpaperPreview = "";
	private boolean locked = false;
	// Minimum applicable version
	public int minApplyVersion;
	// Whether payment is required to use
	public boolean needPaid;
	public String description2;
	// Theme info text from the theme config
	public String themeInfoText;
	public int widthPx;
	// Whether the theme is free for prime users
	public boolean freeForPrime;
	/**
	 * Starts at -1 and is never changed by the code in this class.
	 */
	private int cachedIndex = -1;

	public ThemeInfo3() {
		this.id = 0;
		this.description = "";
		this.title = "";
		this.mainViewPath = "";
		this.summary = "";
		this.classDexName = "";
		this.versionName = "";
		this.settingActivity = "";
		this.images = new ArrayList<String>();
		this.type2 = 0;
	}

	/**
	 * Drops the icon and preview list so the object holds no drawables; after this, images is null
	 * and getFirstImage returns null.
	 */
	public void recycle() {
		if (icon != null) {
			icon = null;
		}
		if (images != null) {
			images.clear();
			images = null;
		}
	}

	/*
	 * return previews list
	 */
	public List<String> getImages2() {
		// Returns the previews list inherited from ThemeInfo, not images; the list loader fills
		// previews while the XML parser fills images.
		return previews;
	}

	/**
	 * Set whether to lock this theme
	 */
	public void setLocked(boolean lock) {
		locked = lock;
	}

	/**
	 * Return the theme lock status
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Return the first picture
	 */
	@Override
	public String getFirstImage() {
		if (images != null && images.size() > 0) {
			return images.get(0);
		}
		return null;
	}


	/**
	 * Two themes are equal when their description (the package name) matches, including both null;
	 * title, version and lock state are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ThemeInfo3) {
			return (description == null && ((ThemeInfo3) o).description == null)
					|| (description != null && description.equals(((ThemeInfo3) o).description));
		}
		return false;
	}

	/**
	 * Kept consistent with equals by hashing only description, so themes work as map keys and in
	 * sets.
	 */
	@Override
	public int hashCode() {
		int ret = description != null ? description.hashCode() : 0;
		return ret;
	}


}
