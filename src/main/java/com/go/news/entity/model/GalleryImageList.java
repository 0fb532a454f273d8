/*
 * JSON holder for a gallery's mark, id and list of NewsImage entries; only the image list has a
 * getter.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GalleryImageList {

    @SerializedName("mark")
    private String mMark;

    @SerializedName("images")
    private List<NewsImage> mImages;

    @SerializedName("id")
    private String mId;

    public List<NewsImage> getImages() {
        return mImages;
    }
}
