/*
 * Carries a placeholder string and an int mode under the JSON keys placeholder and mode, with
 * plain getters and setters.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class JSInitBean {

    @SerializedName("placeholder")
    private String mPlaceholder;

    @SerializedName("mode")
    private int mMode;

    public String getPlaceholder() {
        return mPlaceholder;
    }

    public void setPlaceholder(String placeholder) {
        mPlaceholder = placeholder;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }
}
