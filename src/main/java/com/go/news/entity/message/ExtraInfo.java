package com.go.news.entity.message;

import com.google.gson.annotations.SerializedName;

/**
 * The "extra" part of a push message, parsed by Gson.
 */
public class ExtraInfo {

    /**
     * 999 marks a news message.
     */
    @SerializedName("type")
    private int mType;

    /**
     * Gson leaves absent fields at their defaults: null for the strings, 0 for type and flag_type.
     * A message without "type" is therefore not a news message.
     */
    @SerializedName("news_id")
    private String mNewsId;

    /**
     * Picture for the expanded notification; may be absent.
     */
    @SerializedName("picture_url")
    private String mPictureUrl;

    /**
     * Flag icon of the notification, 0 to 5: 1 trending, 2 breaking, 3 hot, the others none.
     */
    @SerializedName("flag_type")
    private int mFlagType;

    public int getType() {
        return mType;
    }

    public String getNewsId() {
        return mNewsId;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public int getFlagType() {
        return mFlagType;
    }
}
