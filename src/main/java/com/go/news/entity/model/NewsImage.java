/*
 * Holds the address of one news image, read by Gson from "url". Its parcel carries only that
 * string, written in writeToParcel and read back in the Parcel constructor.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One image of a news, parsed by Gson and passed between screens as a Parcelable.
 */
public class NewsImage implements Parcelable {

    /**
     * Null when the JSON has no "url" key; a null string survives the parcel round trip as null.
     */
    @SerializedName("url")
    private String mUrl;

    public NewsImage() {

    }

    protected NewsImage(Parcel in) {
        mUrl = in.readString();
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mUrl);
    }

    /**
     * Android rebuilds a NewsImage through this field, which it finds by the name CREATOR.
     */
    public static final Creator<NewsImage> CREATOR = new Creator<NewsImage>() {
        @Override
        public NewsImage createFromParcel(Parcel in) {
            return new NewsImage(in);
        }

        @Override
        public NewsImage[] newArray(int size) {
            return new NewsImage[size];
        }
    };
}
