/*
 * Gson fills this nested tree from the abtest reply, and callers walk it as
 * getDatas().getInfos().getCfgs() to reach one Cfgs per recommend type. Every level is a plain
 * holder with no setters, so the values are only those Gson wrote. A key missing from the reply
 * leaves its object or list null and its int 0, so each step of the walk can return null.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response of the abtest request for the news configs: datas.infos.cfgs holds one entry per
 * recommend type.
 */
public class ABTestResponse {

    /**
     * Null when the reply has no "datas" key; callers must check before calling getInfos.
     */
    @SerializedName("datas")
    private Datas mDatas;

    public Datas getDatas() {
        return mDatas;
    }

    /**
     * Middle level of the reply; it only carries the "infos" object.
     */
    public static class Datas {

        @SerializedName("infos")
        private Infos mInfos;

        public Infos getInfos() {
            return mInfos;
        }

        /**
         * Holds the config list; Gson builds the List itself, and it is null if "cfgs" is absent.
         */
        public static class Infos {

            /**
             * May be empty or null; one entry is expected per recommend type, but nothing here
             * enforces that or removes duplicates.
             */
            @SerializedName("cfgs")
            private List<Cfgs> mCfgs;

            public List<Cfgs> getCfgs() {
                return mCfgs;
            }

            /**
             * One news config. Times are whole hours of the day; intervals are minutes.
             */
            public static class Cfgs {

                /**
                 * 1 turns the news on
                 */
                @SerializedName("news_switch")
                private int mNewsSwitch;

                /**
                 * comma-separated channel ids
                 */
                @SerializedName("channels")
                private String mChannels;

                /**
                 * Number of news to request, as the server sent it; 0 when the key is absent.
                 */
                @SerializedName("news_count")
                private int mNewsCount;

                /**
                 * Ad id for the news list; absent gives 0.
                 */
                @SerializedName("list_ad_id")
                private int mListAdId;

                /**
                 * Ad id for the detail screen; absent gives 0.
                 */
                @SerializedName("detail_ad_id")
                private int mDetailAdId;

                @SerializedName("news_style")
                private int mNewsStyle;

                /**
                 * First ad time window, from start hour to end hour; the second window below has
                 * the same form.
                 */
                @SerializedName("ad_time_start1")
                private int mAdTimeStart1;

                @SerializedName("ad_time_end1")
                private int mAdTimeEnd1;

                @SerializedName("ad_time_start2")
                private int mAdTimeStart2;

                @SerializedName("ad_time_end2")
                private int mAdTimeEnd2;

                /**
                 * 1 for the recommend screen, any other value for the news view
                 */
                @SerializedName("recommend_type")
                private int mRecommendType;

                /**
                 * Minutes between automatic refreshes; an absent key gives 0.
                 */
                @SerializedName("auto_refresh_interval")
                private int mAutoRefreshInterval;

                /**
                 * Minutes before the user is reminded to refresh; absent gives 0.
                 */
                @SerializedName("remind_refresh_interval")
                private int mRemindRefreshInterval;

                @SerializedName("ad_position")
                private int mAdPosition;

                /**
                 * Compare with 1: a reply without "news_switch" reads as 0, so the news stays off.
                 */
                public int getNewsSwitch() {
                    return mNewsSwitch;
                }

                public String getChannels() {
                    return mChannels;
                }

                public int getNewsCount() {
                    return mNewsCount;
                }

                public int getListAdId() {
                    return mListAdId;
                }

                public int getDetailAdId() {
                    return mDetailAdId;
                }

                public int getNewsStyle() {
                    return mNewsStyle;
                }

                public int getAdTimeStart1() {
                    return mAdTimeStart1;
                }

                public int getAdTimeEnd1() {
                    return mAdTimeEnd1;
                }

                public int getAdTimeStart2() {
                    return mAdTimeStart2;
                }

                public int getAdTimeEnd2() {
                    return mAdTimeEnd2;
                }

                public int getRecommendType() {
                    return mRecommendType;
                }

                public int getAutoRefreshInterval() {
                    return mAutoRefreshInterval;
                }

                public int getRemindRefreshInterval() {
                    return mRemindRefreshInterval;
                }

                public int getAdPosition() {
                    return mAdPosition;
                }
            }
        }
    }
}
