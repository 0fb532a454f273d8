package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson response telling how many news are newer than the given behot time.
 */
public class NextNewsCountResponse {

    /**
     * Both fields fall back to 0 and false when the server leaves them out.
     */
    @SerializedName("next_size")
    private int mNextSize;

    @SerializedName("has_next")
    private boolean mHasNext;

    public int getNextSize() {
        return mNextSize;
    }

    public boolean isHasNext() {
        return mHasNext;
    }
}
