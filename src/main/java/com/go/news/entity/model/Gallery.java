/*
 * Pairs a mark string with an origin string, filled by Gson from JSON and passed between Android
 * components as a Parcelable.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Gallery implements Parcelable {
    @SerializedName("mark")
    private String mMark;

    @SerializedName("origin")
    private String mOrigin;

    public Gallery() {

    }

    /**
     * Reads mMark then mOrigin, the order writeToParcel writes them in; a new field must be added
     * at the same position in both methods, or the values shift.
     */
    protected Gallery(Parcel in) {
        mMark = in.readString();
        mOrigin = in.readString();
    }

    public String getMark() {
        return mMark;
    }

    public String getOrigin() {
        return mOrigin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mMark);
        parcel.writeString(mOrigin);
    }

    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel in) {
            return new Gallery(in);
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    };
}
