/*
 * Carries a video news' address, cover and length between Gson and screens. writeToParcel writes
 * two strings and then an int, and the Parcel constructor must read them back in that exact order,
 * or every value after the mismatch is read wrong.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a video-type news (type 2): the video address, its cover image and its length in
 * seconds.
 */
public class Video implements Parcelable {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("cover")
    private String mCover;

    /**
     * Whole seconds; 0 when the JSON has no "duration" key.
     */
    @SerializedName("duration")
    private int mDuration;

    public Video() {

    }

    /**
     * Read order must match writeToParcel: url, cover, then duration.
     */
    protected Video(Parcel in) {
        mUrl = in.readString();
        mCover = in.readString();
        mDuration = in.readInt();
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCover() {
        return mCover;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * 0 since the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mUrl);
        parcel.writeString(mCover);
        // The int goes last, after both strings, to match the read order in the Parcel
        // constructor.
        parcel.writeInt(mDuration);
    }

    /**
     * Android rebuilds a Video from a parcel through this field, found by the name CREATOR.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
