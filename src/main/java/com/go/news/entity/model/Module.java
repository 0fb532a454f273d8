/*
 * A named feed module read from JSON, holding its int id, a regular news list and a separate
 * hot-news list, both of NewsBean. It travels between components as a Parcelable, writing the id,
 * name, news list and hot list in that order and reading them back in the same order.
 */
package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Module implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("items")
    private List<NewsBean> mNewsList;

    @SerializedName("hot_items")
    private List<NewsBean> mHotNewsList;

    /**
     * createTypedArrayList reads the length that writeTypedList wrote and rebuilds each element
     * with NewsBean.CREATOR; a list written as null is read back as null.
     */
    protected Module(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mNewsList = in.createTypedArrayList(NewsBean.CREATOR);
        mHotNewsList = in.createTypedArrayList(NewsBean.CREATOR);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<NewsBean> getNewsList() {
        return mNewsList;
    }

    public List<NewsBean> getHotNewsList() {
        return mHotNewsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mName);
        parcel.writeTypedList(mNewsList);
        parcel.writeTypedList(mHotNewsList);
    }

    public static final Creator<Module> CREATOR = new Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel in) {
            return new Module(in);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };
}
