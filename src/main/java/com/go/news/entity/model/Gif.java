/*
 * Holds a gif news' animated image address and the still cover image shown before it plays. Gson
 * fills both fields from "url" and "cover", and the Parcelable code writes and reads them in that
 * same order.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a gif-type news (type 3): the animated image and its still first frame.
 */
public class Gif implements Parcelable {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("cover")
    private String mCover;

    /**
     * Empty constructor, used when Gson or a caller builds the object field by field.
     */
    public Gif() {

    }

    /**
     * Read order must match writeToParcel: url, then cover.
     */
    protected Gif(Parcel in) {
        mUrl = in.readString();
        mCover = in.readString();
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCover() {
        return mCover;
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mUrl);
        parcel.writeString(mCover);
    }

    /**
     * Rebuilds a Gif from a parcel; Android finds it by the name CREATOR, so the name and the
     * public static modifiers must stay.
     */
    public static final Creator<Gif> CREATOR = new Creator<Gif>() {
        @Override
        public Gif createFromParcel(Parcel in) {
            return new Gif(in);
        }

        @Override
        public Gif[] newArray(int size) {
            return new Gif[size];
        }
    };
}
