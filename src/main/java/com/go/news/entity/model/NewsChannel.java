/*
 * Describes one news channel as an id and a name parsed from server JSON, plus an order number. It
 * is stored as a Room row in the channel table and passed between components as a Parcel. The
 * string constants are fixed channel and source labels and have no link to the stored integer id.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = NewsChannel.TABLE_NAME)
public class NewsChannel implements Parcelable {

    public static final String TABLE_NAME = "channel";

    /**
     * 频道常量，对应tab--- recommend
     */
    public static final String CHANNEL_RECOMMEND = "DailyRecommendation";
    /**
     * 频道常量，对应tab--- local
     */
    public static final String CHANNEL_LOCAL = "Local";
    /**
     * 频道常量，对应tab--- top
     */
    public static final String CHANNEL_TOP = "For You";
    /**
     * 频道常量，对应tab--- video
     */
    public static final String CHANNEL_VIDEO = "Video";

    /*
     * 资讯来源变量
     */

    /**
     * 资讯其他来源 默认来源
     */
    public static final String CHANNEL_OTHER = "Other";
    /**
     * 资讯桌面
     */
    public static final String CHANNEL_DESKTOP = "Suspension";
    /**
     * 锁屏资讯,未锁屏情况
     */
    public static final String CHANNEL_LOCKER = "Locker";

    /**
     * 锁屏搜索时的资讯列表
     */
    public static final String CHANNEL_LOCKER_SEARCH = "LockerSearch";

    public static final String CHANNEL_SEARCH = "Search";

    /**
     * 来自通知栏
     */
    public static final String NOTIFICATION = "NotificationBar";

    /**
     * 推荐新闻频道也来自通知栏
     */
    public static final String NOTIFICATION_RECOMMENDATION_NEWS = "RecommendedNotificationBar";

    public static final String WIDGET_NEWS_CHANNEL_NAME = "widget_news"; // 小部件新闻 channel 名字

    /**
     * 来自消息刷新
     */
    public static final String HOTNEWS = "HotNews";

    /**
     * 频道id
     */
    @SerializedName("channel_id")
    @PrimaryKey
    @ColumnInfo(name = "id")
    private int mId;
    /**
     * 频道名
     */
    @SerializedName("name")
    @ColumnInfo(name = "name")
    private String mName;

    @ColumnInfo(name = "order_number")
    private int mOrderNumber;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name and order in the same order the Parcel constructor reads them, so both
        // must change together.
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeInt(this.mOrderNumber);
    }

    public int getChannelId() {
        // getChannelId and getId return the same field, and setId and setChannelId both write it.
        // It is the table's primary key, so two channels with one id map to the same row.
        return mId;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setChannelId(int channelId) {
        this.mId = channelId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        mOrderNumber = orderNumber;
    }

    protected NewsChannel(Parcel in) {
        // Reads the three values back in write order: int, string, int.
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mOrderNumber = in.readInt();
    }

    public NewsChannel() {
    }

    /**
     * Android rebuilds NewsChannel from a Parcel through this creator, which delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<NewsChannel> CREATOR = new Parcelable.Creator<NewsChannel>() {
        @Override
        public NewsChannel createFromParcel(Parcel source) {
            return new NewsChannel(source);
        }

        @Override
        public NewsChannel[] newArray(int size) {
            return new NewsChannel[size];
        }
    };
}
