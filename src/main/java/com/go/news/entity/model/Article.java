/*
 * Holds the HTML body that Gson reads from "content" and carries it between screens as a
 * Parcelable. The parcel holds a single string, written by writeToParcel and read back by the
 * Parcel constructor.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of an article-type news (type 1): the body as HTML.
 */
public class Article implements Parcelable {

    @SerializedName("content")
    private String mContent;

    public Article() {

    }

    protected Article(Parcel in) {
        mContent = in.readString();
    }

    public String getContent() {
        return mContent;
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mContent);
    }

    /**
     * Android looks up this static field by name to rebuild an Article from a parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
