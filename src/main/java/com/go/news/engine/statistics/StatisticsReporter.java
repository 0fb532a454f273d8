package com.go.news.engine.statistics;

import android.content.Context;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.go.news.NewsSDK;
import com.go.news.entity.model.NewsBean;
import com.go.news.utils.Logger;

import java.util.List;

/**
 * Statistics of the news module (c000_ clicks, f000_ shows, t000_ timings). Each event becomes
 * one "||"-separated record, operation first, handed to the statistics SDK. Unset fields are
 * "-1". Nothing is recorded before NewsSDK has a context.
 */
public class StatisticsReporter {

    /**
     * Record type of an event record.
     */
    private static final int LOG_ID = 101;
    private static final String NONE = "-1";

    private static final class InstanceHolder {
        private static final StatisticsReporter INSTANCE = new StatisticsReporter();
    }

    private StatisticsReporter() {

    }

    public static StatisticsReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * One event about a news: its click (c000_news) or show (f000_news).
     *
     * @param sender   package that shows the news
     * @param entrance where the news is shown, see getLocation
     * @param tab      the news' sub type, or "-1"
     * @param remark   package of the host app
     */
    public void reportNews(String operation, NewsBean news, String sender, String entrance, String tab, String remark) {
        // news must not be null. The field positions are fixed: id, sender, entrance, tab, article
        // type, remark.
        reportEvent(operation, news.getNewsId(), sender, entrance, tab, String.valueOf(news.getArticleType()), remark);
    }

    /**
     * A plain event: the operation, then its fields in the order the event defines them.
     */
    public void reportEvent(String operation, String... fields) {
        // For example, reportEvent("c000_x", "a", null) records "c000_x||a||-1".
        StringBuilder record = new StringBuilder(operation);
        for (String field : fields) {
            // A null field becomes -1, so every record of an event keeps the same number of
            // fields.
            record.append("||").append(field == null ? NONE : field);
        }
        record(record.toString());
    }

    /**
     * How long a news was read.
     *
     * @param status  1 opened, 2 read to the end
     * @param seconds time spent reading
     */
    public void reportReadTime(String newsId, int subType, String location, int status, int seconds,
                               long startTime, long endTime, String packageName) {
        // The fields follow this fixed order: id, sub type, location, status, seconds, start, end,
        // package.
        reportEvent("t000_read_time", newsId, String.valueOf(subType), location, String.valueOf(status),
                String.valueOf(seconds), String.valueOf(startTime), String.valueOf(endTime), packageName);
    }

    /**
     * Starts an event whose fields are set by name; send() records it.
     */
    public Event event(String operation) {
        return new Event(operation);
    }

    /**
     * @param location an integration location of NewsView (LOCK_SCREEN 1 ... RECOMMENDATION_PAGE
     *                 6)
     * @return the entrance name the statistics use for it, "-1" for an unknown one
     */
    public static String getLocation(int location) {
        switch (location) {
            case 1:
                return "lock_screen";
            case 2:
                return "result_page";
            case 3:
                return "inside_app";
            case 4:
                return "outside_app";
            case 5:
                return "notification_bar";
            case 6:
                return "recommendation_page";
            default:
                return NONE;
        }
    }

    /**
     * Tells the ad SDK that its ad was clicked. Only network ads need this; the SDK records the
     * clicks of its own ads itself. A null module is ignored.
     */
    public static void reportAdClick(AdModuleInfoBean adModuleInfoBean) {
        Context context = NewsSDK.getContext();
        // Quietly ignored without a context, or when the module has no network ad source.
        if (adModuleInfoBean == null || context == null || adModuleInfoBean.getSdkAdSourceAdInfoBean() == null) {
            return;
        }
        List<SdkAdSourceAdWrapper> wrappers = adModuleInfoBean.getSdkAdSourceAdInfoBean().getAdViewList();
        // Only the first ad of the source is reported; an empty list reports nothing.
        if (wrappers != null && wrappers.size() > 0) {
            AdSdkApi.sdkAdClickStatistic(context, adModuleInfoBean.getModuleDataItemBean(), wrappers.get(0), "");
        }
    }

    private void record(String record) {
        Context context = NewsSDK.getContext();
        // Logged even without a context, so events that are dropped still show in the debug log.
        Logger.debug("statistics: " + record);
        if (context != null) {
            StatisticsManager.getInstance(context).uploadStaticData(LOG_ID, NewsSDK.getCid(), record);
        }
    }

    /**
     * An event built field by field; fields left unset are "-1".
     */
    public class Event {

        private final String mOperation;
        private String mNewsId = NONE;
        private String mEntrance = NONE;
        private String mSessionId = NONE;
        private String mNotifyType = NONE;

        private Event(String operation) {
            mOperation = operation;
        }

        public Event setNewsId(String newsId) {
            mNewsId = newsId;
            return this;
        }

        public Event setEntrance(String entrance) {
            mEntrance = entrance;
            return this;
        }

        public Event setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public Event setNotifyType(String notifyType) {
            mNotifyType = notifyType;
            return this;
        }

        public void send() {
            // The field order is fixed: news id, entrance, session id, notify type. A setter given
            // null also yields -1 here.
            reportEvent(mOperation, mNewsId, mEntrance, mSessionId, mNotifyType);
        }
    }
}
