/*
 * Describes the hot-news label on a news item: a style number and text from JSON, plus three flags
 * the app sets itself to mark the first hot item, the last hot item and a hot-news header. The
 * class is Parcelable, but only the style and text travel through a Parcel.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HotLabel implements Parcelable {

    @SerializedName("style")
    private int mHotStyle;

    @SerializedName("text")
    private String mHotText;
    /**
     * Unlike style and text, these flags are not written to the Parcel, so a HotLabel recreated
     * through CREATOR has all three set to false, and callers must set them again.
     */
    private boolean mIsFirstHotNews;
    private boolean mIsLastHotNews;

    private boolean mIsHotNewsHeader;

    public HotLabel() {

    }

    /**
     * Reads in the order writeToParcel writes: the int style, then the string text.
     */
    protected HotLabel(Parcel in) {
        mHotStyle = in.readInt();
        mHotText = in.readString();
    }

    public int getHotStyle() {
        return mHotStyle;
    }

    public String getHotText() {
        return mHotText;
    }

    public void setHotStyle(int hotStyle) {
        mHotStyle = hotStyle;
    }

    public void setHotText(String hotText) {
        mHotText = hotText;
    }

    public boolean isFirstHotNews() {
        return mIsFirstHotNews;
    }

    public void setFirstHotNews(boolean firstHotNews) {
        mIsFirstHotNews = firstHotNews;
    }

    public boolean isLastHotNews() {
        return mIsLastHotNews;
    }

    public void setLastHotNews(boolean lastHotNews) {
        mIsLastHotNews = lastHotNews;
    }

    public boolean isHotNewsHeader() {
        return mIsHotNewsHeader;
    }

    public void setHotNewsHeader(boolean hotNewsHeader) {
        mIsHotNewsHeader = hotNewsHeader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mHotStyle);
        parcel.writeString(mHotText);
    }

    public static final Creator<HotLabel> CREATOR = new Creator<HotLabel>() {
        @Override
        public HotLabel createFromParcel(Parcel in) {
            return new HotLabel(in);
        }

        @Override
        public HotLabel[] newArray(int size) {
            return new HotLabel[size];
        }
    };
}
