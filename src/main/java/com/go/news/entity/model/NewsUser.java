/*
 * Holds a comment author's id, name and avatar as Gson reads them, with the id taken from the aid
 * key, and carries them through a Parcel. Setters exist for building an instance by hand.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewsUser implements Parcelable {
    @SerializedName("aid")
    private String mUserId;
    @SerializedName("name")
    private String mName;
    @SerializedName("avatar")
    private String mAvatar;

    public NewsUser() {

    }

    /**
     * Reads the three strings in the order writeToParcel writes them; reordering one side without
     * the other would swap id, name and avatar.
     */
    protected NewsUser(Parcel in) {
        mUserId = in.readString();
        mName = in.readString();
        mAvatar = in.readString();
    }

    public String getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }

    public String getAvatar() {
        return mAvatar;
    }


    /**
     * Android rebuilds NewsUser from a Parcel through this creator, which delegates to the
     * protected constructor.
     */
    public static final Creator<NewsUser> CREATOR = new Creator<NewsUser>() {
        @Override
        public NewsUser createFromParcel(Parcel in) {
            return new NewsUser(in);
        }

        @Override
        public NewsUser[] newArray(int size) {
            return new NewsUser[size];
        }
    };

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is user id, name, avatar, matching the Parcel constructor.
        dest.writeString(mUserId);
        dest.writeString(mName);
        dest.writeString(mAvatar);
    }

}
