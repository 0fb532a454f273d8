package com.go.news.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Tag shown on a news item: its text and the colour it is drawn in.
 */
public class Label implements Parcelable {

    @SerializedName("text")
    private String mText;

    @SerializedName("color")
    private String mColor;

    public Label() {

    }

    /**
     * Read order must match writeToParcel: text, then colour.
     */
    protected Label(Parcel in) {
        mText = in.readString();
        mColor = in.readString();
    }

    public String getText() {
        return mText;
    }

    public String getColor() {
        return mColor;
    }

    /**
     * No file descriptors are inside, so this is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the Parcel constructor. Swapping the two lines would exchange text and
     * colour on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mText);
        parcel.writeString(mColor);
    }

    /**
     * Parcelable requires a public static field named CREATOR in order to rebuild the object from
     * a Parcel.
     */
    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
