/*
 * One page of feed modules from JSON, with an int next_cursor that reads 0 when the key is absent.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class ModuleList {

    @SerializedName("modules")
    private Module[] mModules;

    @SerializedName("next_cursor")
    private int mNextCursor;

    public Module[] getModules() {
        return mModules;
    }

    public int getNextCursor() {
        return mNextCursor;
    }
}
