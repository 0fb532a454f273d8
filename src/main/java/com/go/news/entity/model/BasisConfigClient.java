/*
 * Holds the client's language, country, channel and cversion name and number as a Gson-mapped
 * bean. Each private field is tied to a snake_case JSON key by @SerializedName, so renaming a Java
 * field leaves the wire format unchanged, while editing an annotation changes it.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class BasisConfigClient {
    // 语言
    @SerializedName("lang")
    private String mLang;

    // 国家
    @SerializedName("country")
    private String mCountry;

    // 渠道
    @SerializedName("channel")
    private String mChannel;

    // cversion名
    @SerializedName("cversion_name")
    private String mCversionName;

    // cversion号
    @SerializedName("cversion_number")
    private int mCversionNumber;

    public String getLang() {
        return mLang;
    }

    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    public String getCversionName() {
        return mCversionName;
    }

    public void setCversionName(String mCversionName) {
        this.mCversionName = mCversionName;
    }

    /**
     * mCversionNumber is a primitive int, so when the JSON has no cversion_number key Gson leaves
     * it at 0; callers can't tell an absent number from a real zero.
     */
    public int getCversionNumber() {
        return mCversionNumber;
    }

    public void setCversionNumber(int mCversionNumber) {
        this.mCversionNumber = mCversionNumber;
    }
}
