/*
 * Turns AppsFlyer install conversion data into one launch event for the app's statistics reporter
 * and records a buy-user channel. It also limits how often AppsFlyer in-app events are sent, using
 * a preferences store. The conversion listener scans the attribute map once and classifies the
 * install as fb, adwords, twitter, organic or another media source, in that priority order. It
 * then passes a utm-style query string and a JSON dump of the whole map to one report method. The
 * static tracking methods share one lock and one preferences file keyed by event name, and the
 * stored send times decide whether an event goes out again.
 */
package com.evrotia.darlingclock.statistics.appsflyer;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.PrefsUtil;
import com.evrotia.darlingclock.statistics.StatisticsReporter;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerIntegrator {

	private static final AppsFlyerIntegrator INSTANCE = new AppsFlyerIntegrator();
	private Runnable pendingTask;
	private String referrer;
	private static final Object lock = new Object();

	/**
	 * Only the install-conversion callback reports anything; the other three callbacks only log.
	 */
	private final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

		@Override
		public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
			// A null or empty map returns before anything is reported or the loaded flag is
			// stored.
			if (conversionData == null || conversionData.isEmpty()) {
				return;
			}
			String mediaSource = "";
			String afStatus = "";
			String campaign = "";
			String adSet = "";
			String adGroup = "";
			String agency = "";
			boolean isFacebook = false;
			// Keys not listed below are ignored, and a null value becomes "" so that later
			// comparisons and concatenations never see null.
			for (String key : conversionData.keySet()) {
				if (TextUtils.isEmpty(key)) {
					continue;
				}

				String attributeStr = conversionData.get(key);
				if (TextUtils.isEmpty(attributeStr)) {
					attributeStr = "";
				}
				Log.d("AppsFlyerIntegrator", "attribute: " + key + " = "
						+ attributeStr);
				if (key.equals("is_fb")) {
					isFacebook = Boolean.TRUE.toString().equalsIgnoreCase(
							attributeStr);
				} else if (key.equals("campaign")) {
					campaign = attributeStr;
				} else if (key.equals("adset")) {
					adSet = attributeStr;
				} else if (key.equals("adgroup")) {
					adGroup = attributeStr;
				} else if (key.equals("media_source")) {
					mediaSource = attributeStr;
				} else if (key.equals("agency")) {
					// A literal "null" agency counts as no agency, which matters because any
					// non-empty agency makes the install count as adwords below.
					if ("null".equalsIgnoreCase(attributeStr)) {
						agency = "";
					} else {
						agency = attributeStr;
					}
				} else if (key.equals("af_status")) {
					afStatus = attributeStr;
				}
			}
			String conversionDataStr = "";
			try {
				// The whole map is serialized so that every attribute reaches the reporter; if
				// serialization throws, an empty string is passed instead.
				JSONObject conversionDataJson = new JSONObject(conversionData);
				conversionDataStr = conversionDataJson.toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			Log.d("AppsFlyerIntegrator", "conversionDataJsonStr: "
					+ conversionDataStr);
			// An is_fb of "true" or media_source "Facebook Ads" wins outright. Otherwise adwords
			// and twitter are tested separately, so media_source "twitter" with a non-empty agency
			// sets both flags and the if-chain below reports it as adwords. Organic needs
			// af_status "Organic" or an empty media source.
			if (!isFacebook) {
				isFacebook = "Facebook Ads".equalsIgnoreCase(mediaSource);
			}
			boolean isAdwords = false;
			if (!isFacebook) {
				isAdwords = "adwords".equalsIgnoreCase(mediaSource)
						|| "googleadwords_int".equalsIgnoreCase(mediaSource)
						|| !TextUtils.isEmpty(agency);
			}
			boolean isTwitter = false;
			if (!isFacebook) {
				isTwitter = "twitter".equalsIgnoreCase(mediaSource);
			}
			boolean isOrganic = ("Organic".equals(afStatus) || TextUtils
					.isEmpty(mediaSource)) && !isFacebook;

			// The *_name keys are used only when the short keys were missing or empty. These
			// lookups can return null, which then appears as "null" in the query string.
			if (TextUtils.isEmpty(adGroup)) {
				adGroup = conversionData.get("adgroup_name");
			}
			if (TextUtils.isEmpty(adSet)) {
				adSet = conversionData.get("adset_name");
			}

			if (pendingTask != null) {
				DarlingAlarmApp.removeFromMainThread(pendingTask);
				pendingTask = null;
			}

			if (isFacebook) {
				reportFacebookCampaign(campaign, adSet, adGroup, agency,
						conversionDataStr);
			} else if (isAdwords) {
				reportAdwords(campaign, agency, conversionDataStr);
			} else if (isTwitter) {
				reportTwitter(campaign, agency, conversionDataStr);
			} else if (isOrganic) {
				reportReferrer();
			} else {
				reportMediaSource(mediaSource, campaign, adSet, adGroup,
						agency, conversionDataStr);
			}
			// Records that conversion data was handled, after whichever report branch ran.
			PrefsUtil.getInstance("settings").putBoolean("key_appsflyer_oninstallconversiondataloaded", true);
		}

		@Override
		public void onInstallConversionFailure(String s) {
			Log.d("AppsFlyerIntegrator",
					"error getting conversion data: " + s);
		}

		@Override
		public void onAppOpenAttribution(Map<String, String> attributionData) {
			logAttributes(attributionData);
		}

		@Override
		public void onAttributionFailure(String errorMessage) {
			Log.d("AppsFlyerIntegrator",
					"error onAttributionFailure : " + errorMessage);
		}
	};

	/**
	 * The map must be non-null, because iterating its key set would throw otherwise.
	 */
	private void logAttributes(Map<String, String> attributionData) {
		for (String attribute : attributionData.keySet()) {
			Log.d("AppsFlyerIntegrator", attribute + "=" + attributionData.get(attribute));
		}
	}

	private void reportReferrer() {
		Log.d("AppsFlyerIntegrator", "statisticsReferrer");
		// Each pipe character in the referrer becomes '#' before upload; a null or empty referrer
		// is passed on unchanged.
		if(!TextUtils.isEmpty(referrer)){
			referrer = referrer.replaceAll("\\u007C","#");
		}
		StatisticsReporter.uploadLaunchEvent(
				DarlingAlarmApp.getInstance().getApplicationContext(),
				referrer, "", "");
	}

	/**
	 * The parameters are passed under other names: adSet goes out as gokey_channel, adGroup as
	 * gokey_click_id, and agency as the reporter's third argument.
	 */
	private void reportFacebookCampaign(String campaign, String channel,
			String clickId, String referer, String conversionDataJsonString) {
		StatisticsReporter.uploadLaunchEvent(
				DarlingAlarmApp.getInstance().getApplicationContext(),
				"utm_source=fb&utm_medium=banner&utm_campaign=" + campaign
						+ "&gokey_channel=" + channel + "&gokey_click_id="
						+ clickId, conversionDataJsonString, referer);
		AppSettings.getInstance(
				DarlingAlarmApp.getInstance().getApplicationContext())
				.setBuyUserChannel("fb");
	}

	private void reportMediaSource(String mediaSource, String campaign,
			String channel, String clickId, String referer,
			String conversionDataJsonString) {
		// When mediaSource is empty, no event is uploaded and no channel is recorded.
		if( !TextUtils.isEmpty(mediaSource)){
			StatisticsReporter.uploadLaunchEvent(
					DarlingAlarmApp.getInstance().getApplicationContext(),
					"utm_source=" + mediaSource + "&utm_medium=banner&utm_campaign="
							+ campaign + "&gokey_channel=" + channel
							+ "&gokey_click_id=" + clickId,
							conversionDataJsonString, referer);
			AppSettings.getInstance(
					DarlingAlarmApp.getInstance().getApplicationContext())
					.setBuyUserChannel(mediaSource);
		}
	}

	/**
	 * Adwords and twitter reports send empty gokey_channel and gokey_click_id values.
	 */
	private void reportAdwords(String campaign, String referer,
			String conversionDataJsonString) {
		StatisticsReporter.uploadLaunchEvent(
				DarlingAlarmApp.getInstance().getApplicationContext(),
				"utm_source=adwords&utm_medium=banner&utm_campaign=" + campaign
						+ "&gokey_channel=&gokey_click_id=",
				conversionDataJsonString, referer);

		AppSettings.getInstance(
				DarlingAlarmApp.getInstance().getApplicationContext())
				.setBuyUserChannel("adwords");
	}

	private void reportTwitter(String campaign, String referer,
			String conversionDataJsonString) {
		StatisticsReporter.uploadLaunchEvent(
				DarlingAlarmApp.getInstance().getApplicationContext(),
				"utm_source=twitter&utm_medium=banner&utm_campaign=" + campaign
						+ "&gokey_channel=&gokey_click_id=",
				conversionDataJsonString, referer);

		AppSettings.getInstance(
				DarlingAlarmApp.getInstance().getApplicationContext())
				.setBuyUserChannel("twitter");
	}

	/**
	 * 每天调用一次，会统计
	 */
	public static void trackEventDaily(String eventName) {
		// The shared static lock makes check, send and timestamp store one step against other
		// daily or once calls in this process, so two threads cannot both pass the check.
		synchronized (lock) {
			if (!isTrackedToday(eventName)) {
				sendEvent(eventName, true);
			}
		}

	}

	/**
	 * 无论调用多少次，只会统计一次
	 */
	public static void trackEventOnce(String eventName) {
		synchronized (lock) {
			if (!hasTrackedEvent(eventName)) {
				sendEvent(eventName, true);
			}
		}
	}

	private static void sendEvent(String eventName, boolean needSaveToday) {
		AppsFlyerLib.getInstance().trackEvent(DarlingAlarmApp.getInstance().getApplicationContext(), eventName, null);
		LogUtils2.d("googleEvent", "上传事件：" + eventName);
		// 记录已经上传
		if (needSaveToday) {
			// Both guards read this timestamp: trackEventOnce only needs it to be positive, while
			// trackEventDaily compares its calendar day.
			PrefsUtil.getInstance("apps_flyer_event_track_time").putLong(eventName,
					System.currentTimeMillis());
		}
	}

	private static boolean hasTrackedEvent(String eventName) {
		long lastTimeCount = PrefsUtil.getInstance("apps_flyer_event_track_time")
				.getLongWithDefault(eventName, -1);
		// The -1 default means the event was never sent; any stored send time is positive.
		return lastTimeCount > 0;
	}

	private static boolean isTrackedToday(String eventName) {
		long appsFlyerTimeCounts = PrefsUtil.getInstance("apps_flyer_event_track_time").getLong(
				eventName);
		Calendar nowCalendar = Calendar.getInstance();
		Calendar monitorCalendar = Calendar.getInstance();
		monitorCalendar.setTimeInMillis(appsFlyerTimeCounts);
		// Same day means equal YEAR and DAY_OF_YEAR in the device's default time zone. For
		// example, an event sent at 23:59 can be sent again one minute later, after midnight.
		boolean isSameDay = (nowCalendar.get(Calendar.YEAR) == monitorCalendar
				.get(Calendar.YEAR))
				&& (nowCalendar.get(Calendar.DAY_OF_YEAR) == monitorCalendar
						.get(Calendar.DAY_OF_YEAR));
		return isSameDay;
	}
}
