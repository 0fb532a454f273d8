/*
 * Slot for modules 1996 and 4032, with a banner sized to the screen width minus 64dp and a 34dp
 * square icon; it reports itself as always enabled.
 */
package com.evrotia.darlingclock.ad;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.image.RoundedBitmapProcessor;
import com.evrotia.goclockex.R;

/**
 * 提醒界面广告
 */
public class ReminderAd extends AdSlot {
	private com.nostra13.universalimageloader.core.process.BitmapProcessor mainImageConfig;
	private com.nostra13.universalimageloader.core.process.BitmapProcessor iconImageConfig;

	public ReminderAd(int adsType) {
		super(adsType);
	}

	public com.nostra13.universalimageloader.core.process.BitmapProcessor getMainImageConfig() {
		// The processor's height comes from the ad_banner_height dimension, while getDisplaySize
		// asks for 120dp; mode 1 is set once, when the processor is first built.
		if (mainImageConfig == null) {
			mainImageConfig = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.sWidthPixels - DrawUtils.dip2px(64),
					DarlingAlarmApp.getInstance().getApplicationContext().getResources()
							.getDimensionPixelSize(R.dimen.ad_banner_height));
			((RoundedBitmapProcessor) mainImageConfig).setMode(1);
		}
		return mainImageConfig;
	}

	public com.nostra13.universalimageloader.core.process.BitmapProcessor getIconImageConfig() {
		if (iconImageConfig == null) {
			// Icon processor with 34dp sides and a first argument of 4dp, built once and reused.
			iconImageConfig = new RoundedBitmapProcessor(DrawUtils.dip2px(4), DrawUtils.dip2px(34), DrawUtils.dip2px(34));
		}
		return iconImageConfig;
	}

	public com.nostra13.universalimageloader.core.assist.ImageSize getDisplaySize() {
		return new com.nostra13.universalimageloader.core.assist.ImageSize(DrawUtils.sWidthPixels - DrawUtils.dip2px(64),
				DrawUtils.dip2px(120));
	}

	@Override
	public int getPriority() {
		return R.layout.mopub_reminder;
	}

	@Override
	public boolean isEnabled() {
		// Always true, so setAdState in AdManager2 has no effect on whether this slot serves ads.
		return true;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean canShow() {
		// False, so AdManager2 starts no background refill after showAd or getAD.
		return false;
	}

	@Override
	public boolean canLoad(AdCacheItem ad) {
		return ad.isValid();
	}
}
