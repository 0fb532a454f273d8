/*
 * Holds one news item in three forms: fields that Gson fills from server JSON, a Room row in the
 * news table, and a Parcel for passing between Android components. Room stores only flat columns,
 * so nested objects are marked @Ignore and carried instead in JSON string columns. These objects
 * are the images, label, hot label, channel list and type-specific payload. encode() must run
 * before an insert to fill those strings, and decode() must run after a query to rebuild the
 * objects; a row read without decode() has them null. The Parcel constructor and writeToParcel
 * carry a separate subset of fields in one fixed order.
 */
package com.go.news.entity.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = NewsBean.TABLE_NAME)
public class NewsBean implements Parcelable {
    public static final String TABLE_NAME = "news";

    /**
     * Values of mArticleType. encode() and decode() use them to pick which single payload field
     * goes into object_json; for example, 4 selects mGallery. Any other value stores the JSON null
     * and decodes no payload.
     */
    public static final int ARTICLE_TYPE_ARTICLE = 1;
    public static final int ARTICLE_TYPE_VIDEO = 2;
    public static final int ARTICLE_TYPE_GIF = 3;
    public static final int ARTICLE_TYPE_GALLERY = 4;
    public static final int ARTICLE_TYPE_LARGE_IMAGE = 5;

    /**
     * Values for mOpenType, which starts as OPEN_TYPE_CLICK on every new instance.
     */
    public static final int OPEN_TYPE_CLICK = 1;
    public static final int OPEN_TYPE_SLIDE = 2;

    /**
     * 资讯id
     */
    @SerializedName("news_id")//服务端字段
    @PrimaryKey()
    @ColumnInfo(name = "id")
    private String mId;
    /**
     * 资讯标题
     */
    @SerializedName("title")
    @ColumnInfo(name = "title")
    private String mTitle;
    /**
     * 资讯类型
     * 1：文章；
     * 2：视频；
     * 3：gif动图；
     * 4：图集；
     * 5：大图；
     */
    @SerializedName("type")
    @ColumnInfo(name = "article_type")
    private int mArticleType;
    /**
     * 文章原文，当前文章的 url 地址
     */
    @SerializedName("url")
    @ColumnInfo(name = "article_url")
    private String mArticleUrl;
    /**
     * 文章来源
     */
    @SerializedName("source")
    @ColumnInfo(name = "source")
    private String mSource;
    /**
     * 被怼的数目
     */
    @SerializedName("bury_count")
    @ColumnInfo(name = "bury_count")
    private int mBuryCount;
    /**
     * 评论的数目
     */
    @SerializedName("comment_count")
    @ColumnInfo(name = "comment_count")
    private int mCommentCount;
    /**
     * 图片，当前字段，可能为空
     */
    @SerializedName("images")
    @Ignore
    private List<NewsImage> mImages;
    /**
     * 文章标签
     */
    @SerializedName("label")
    @Ignore
    private Label mLabel;
    /**
     * 文章类型数据
     */
    @SerializedName("article")
    @Ignore
    private Article mArticle;
    /**
     * 视频类型数据
     */
    @SerializedName("video")
    @Ignore
    private Video mVideo;
    /**
     * gif类型数据
     */
    @SerializedName("gif")
    @Ignore
    private Gif mGif;
    /**
     * 图集类型数据
     */
    @SerializedName("gallery")
    @Ignore
    private Gallery mGallery;
    /**
     * 大图类型列表
     */
    @SerializedName("large_images")
    @Ignore
    private List<NewsImage> mLargeImages;
    /**
     * 新闻热度标签内容
     */
    @SerializedName("hot_label")
    @ColumnInfo(name = "hot_label")
    @Ignore
    private HotLabel mHotLabel;
    /**
     * 是否已读
     */
    @ColumnInfo(name = "read")
    private boolean mRead;
    /**
     * 用于排序
     */
    @SerializedName("behot_time")
    @ColumnInfo(name = "behot_time")
    private long mBehotTime;
    @SerializedName("sub_type")
    @ColumnInfo(name = "sub_type")
    private int mSubType;
    /**
     * 资讯发布时间
     */
    @SerializedName("publish_time")
    @ColumnInfo(name = "publish_time")
    private long mPublishTime;
    /**
     * 资讯图片json
     */
    @ColumnInfo(name = "images_json")
    private String mImagesJson;
    /**
     * 资讯标签json
     */
    @ColumnInfo(name = "label_json")
    private String mLabelJson;
    /**
     * 具体数据json
     */
    @ColumnInfo(name = "object_json")
    private String mObjectJson;
    /**
     * 热度字段json
     */
    @ColumnInfo(name = "hot_label_json")
    private String mHotLabelJson;
    @ColumnInfo(name = "channel_json")
    private String mChannelsJson;

    /**
     * 推荐资讯所属频道
     */
    @SerializedName("channels")
    @Ignore
    private ArrayList<Integer> mChannel;

    /**
     * 资讯与搜索关键字高亮处理后的字符串
     */
    @SerializedName("highlight_title")
    @ColumnInfo(name = "highlight_title")
    private String mHighlightTitle;
    /**
     * ADSDK广告模块信息
     */
    @Ignore
    private AdModuleInfoBean mAdModuleInfoBean;
    /**
     * 桌面资讯所属是哪一个tag
     */
    @ColumnInfo(name = "desktop_tab")
    private int mDesktopTag = -1;
    /**
     * 是否为桌面资讯推广
     */
    @ColumnInfo(name = "is_desktop_ad")
    private boolean mIsDesktopAd = false;
    @SerializedName("raw_images")
    @Ignore
    private List<NewsImage> mRawImages;

    /**
     * 广告是否被显示过
     */
    @ColumnInfo(name = "ad_show")
    private boolean mAdShow;
    /**
     * like /dislike 状态
     */
    @ColumnInfo(name = "like_state")
    private int mLikeState;

    /**
     * 喜欢个数
     */
    @SerializedName("like_count")
    @ColumnInfo(name = "like_count")
    private int mLikeNum;

    /**
     * 不喜欢个数
     */
    @SerializedName("dislike_count")
    @ColumnInfo(name = "dislike_count")
    private int mDislikeNum;

    /**
     * Partner id and, below it, detail type are the last two ints in the Parcel. A new parcelled
     * field placed after them must be added at the same position in both the constructor and
     * writeToParcel.
     */
    @SerializedName("partner_id")
    @ColumnInfo(name = "partner_id")
    private int mPartnerId;

    @SerializedName("detail_type")
    @ColumnInfo(name = "detail_type")
    private int mDetailType;

    /**
     * openType
     */
    @ColumnInfo(name = "open_type")
    private int mOpenType = OPEN_TYPE_CLICK;
    /**
     * 是否已收藏
     */
    @SuppressWarnings("FieldCanBeLocal")
    @ColumnInfo(name = "save")
    private boolean mSaved = false;

    private int mModuleId;

    /**
     * Returns 0 because no parcelled field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one list without
     * the other makes later reads take the wrong values. Some fields are not carried and fall back
     * to their declared initial values: the counts, JSON strings, highlight title, ad info, raw
     * images, desktop and ad flags, saved flag, open type and module id. For example, mDesktopTag
     * is -1 and mOpenType is OPEN_TYPE_CLICK after unparcelling.
     */
    @SuppressWarnings("unchecked")
    protected NewsBean(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mArticleType = in.readInt();
        mArticleUrl = in.readString();
        mSource = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so an absent image
        // list stays null rather than becoming empty.
        mImages = in.createTypedArrayList(NewsImage.CREATOR);
        mLabel = in.readParcelable(Label.class.getClassLoader());
        mArticle = in.readParcelable(Article.class.getClassLoader());
        mVideo = in.readParcelable(Video.class.getClassLoader());
        mGif = in.readParcelable(Gif.class.getClassLoader());
        mGallery = in.readParcelable(Gallery.class.getClassLoader());
        mLargeImages = in.createTypedArrayList(NewsImage.CREATOR);
        mHotLabel = in.readParcelable(HotLabel.class.getClassLoader());
        // Booleans travel as ints: 1 reads back as true, and any other value reads back as false.
        mRead = in.readInt() == 1 ? true : false;
        mBehotTime = in.readLong();
        mSubType = in.readInt();
        mPublishTime = in.readLong();
        // The channel list travels as a serialized ArrayList. The unchecked cast relies on
        // writeToParcel having written exactly that type.
        mChannel = (ArrayList<Integer>) in.readSerializable();
        mLikeState = in.readInt();
        mLikeNum = in.readInt();
        mDislikeNum = in.readInt();
        mPartnerId = in.readInt();
        mDetailType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeInt(mArticleType);
        dest.writeString(mArticleUrl);
        dest.writeString(mSource);
        // Each NewsImage is written through its own writeToParcel, and a null list is written as a
        // marker that reads back as null.
        dest.writeTypedList(mImages);
        dest.writeParcelable(mLabel, flags);
        dest.writeParcelable(mArticle, flags);
        dest.writeParcelable(mVideo, flags);
        dest.writeParcelable(mGif, flags);
        dest.writeParcelable(mGallery, flags);
        dest.writeTypedList(mLargeImages);
        dest.writeParcelable(mHotLabel, flags);
        dest.writeInt(mRead ? 1 : 0);
        dest.writeLong(mBehotTime);
        dest.writeInt(mSubType);
        dest.writeLong(mPublishTime);
        // Uses Java serialization for the Integer list, which matches the readSerializable call
        // and its cast in the constructor.
        dest.writeSerializable(mChannel);
        dest.writeInt(mLikeState);
        dest.writeInt(mLikeNum);
        dest.writeInt(mDislikeNum);
        dest.writeInt(mPartnerId);
        dest.writeInt(mDetailType);
    }

    /**
     * 将List数据转字符串，在保存至数据库前调用
     */
    public void encode() {
        // A fresh Gson is made per call. Gson writes a null object as the text null, so a missing
        // label or image list is stored as that text and decodes back to null.
        Gson gson = new Gson();
        mImagesJson = gson.toJson(mImages);
        mLabelJson = gson.toJson(mLabel);
        mHotLabelJson = gson.toJson(mHotLabel);
        // Only the payload that matches mArticleType is kept. For example, with mArticleType 2 the
        // column holds mVideo's JSON, and any mArticle, mGif, mGallery or mLargeImages on the same
        // object is not stored.
        Object data = null;
        switch (mArticleType) {
            case ARTICLE_TYPE_ARTICLE:
                data = mArticle;
                break;
            case ARTICLE_TYPE_VIDEO:
                data = mVideo;
                break;
            case ARTICLE_TYPE_GIF:
                data = mGif;
                break;
            case ARTICLE_TYPE_GALLERY:
                data = mGallery;
                break;
            case ARTICLE_TYPE_LARGE_IMAGE:
                data = mLargeImages;
                break;
        }
        // When the type matches no case, data stays null and object_json receives the JSON null.
        mObjectJson = gson.toJson(data);
        mChannelsJson = gson.toJson(mChannel);
    }

    /**
     * 将json数据转List，在从数据库读取后调用
     */
    @SuppressWarnings("unchecked")
    public void decode() {
        // Rebuilds the @Ignore fields from the JSON columns. A null column makes Gson return null,
        // so a row never passed through encode() yields null objects. The anonymous TypeToken
        // subclasses keep the element types, so lists come back holding NewsImage and Integer
        // rather than generic maps.
        Gson gson = new Gson();
        mImages = gson.fromJson(mImagesJson, new TypeToken<ArrayList<NewsImage>>() {
        }.getType());
        mLabel = gson.fromJson(mLabelJson, Label.class);
        mChannel = gson.fromJson(mChannelsJson, new TypeToken<ArrayList<Integer>>() {
        }.getType());
        mHotLabel = gson.fromJson(mHotLabelJson, HotLabel.class);
        // mArticleType must hold the value it had when encode() ran, because it alone decides
        // which class object_json is parsed as. For example, type 5 parses it as an image list
        // into mLargeImages, and the other payload fields stay untouched.
        switch (mArticleType) {
            case ARTICLE_TYPE_ARTICLE:
                mArticle = gson.fromJson(mObjectJson, Article.class);
                break;
            case ARTICLE_TYPE_VIDEO:
                mVideo = gson.fromJson(mObjectJson, Video.class);
                break;
            case ARTICLE_TYPE_GIF:
                mGif = gson.fromJson(mObjectJson, Gif.class);
                break;
            case ARTICLE_TYPE_GALLERY:
                mGallery = gson.fromJson(mObjectJson, Gallery.class);
                break;
            case ARTICLE_TYPE_LARGE_IMAGE:
                mLargeImages = gson.fromJson(mObjectJson, new TypeToken<ArrayList<NewsImage>>() {
                }.getType());
                break;
        }
    }

    /**
     * Gson and Room can build instances through this constructor, so the field initialisers apply
     * to parsed and loaded items: mDesktopTag is -1 and mOpenType is OPEN_TYPE_CLICK.
     */
    public NewsBean() {

    }



    /**
     * @return 资讯id
     */
    public String getNewsId() {
        return mId;
    }

    /**
     * @return 资讯id
     */
    public String getId() {
        // Returns the same field as getNewsId; setId and setNewsId likewise both write mId, which
        // is the primary key.
        return mId;
    }

    public void setNewsId(String id) {
        this.mId = id;
    }

    /**
     * 设置资讯id
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * @return 资讯标题
     */
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getArticleType() {
        return mArticleType;
    }

    public void setArticleType(int articleType) {
        mArticleType = articleType;
    }

    /**
     * 获取原文url
     */
    public String getArticleUrl() {
        return mArticleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        mArticleUrl = articleUrl;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public int getBuryCount() {
        return mBuryCount;
    }

    public void setBuryCount(int buryCount) {
        mBuryCount = buryCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public List<NewsImage> getImages() {
        return mImages;
    }

    public void setImages(List<NewsImage> images) {
        mImages = images;
    }

    public boolean hasImage() {
        // Returns false for both a null list and an empty one.
        return mImages != null && mImages.size() > 0;
    }


    public Label getLabel() {
        return mLabel;
    }

    public void setLabel(Label label) {
        mLabel = label;
    }

    /**
     * 获取当前文章bean，当前Article字段非空时，才需获取
     */
    public Article getArticle() {
        // Filled either by Gson from the article key or by decode(). For a database row it stays
        // null until decode() runs, and then only when mArticleType is 1.
        return mArticle;
    }

    public void setArticle(Article article) {
        mArticle = article;
    }

    /**
     * 获取当前资讯视频的bean，当前video字段非空时，才需获取
     */
    public Video getVideo() {
        return mVideo;
    }

    /**
     * 获取当前资讯gif图的bean，当前gif字段非空时，才需获取
     */
    public Gif getGif() {
        return mGif;
    }

    /**
     * 获取当前资讯图集图bean，当前gallery字段非空时，才需获取
     */
    public Gallery getGallery() {
        return mGallery;
    }

    /***
     * 获取大图模式的图片，当前large_images字段非空时，才需获取
     */
    public List<NewsImage> getLargeImages() {
        return mLargeImages;
    }

    public long getBehotTime() {
        return mBehotTime;
    }

    public void setBehotTime(long behotTime) {
        mBehotTime = behotTime;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int subType) {
        mSubType = subType;
    }

    public long getPublishTime() {
        return mPublishTime;
    }

    public void setPublishTime(long publishTime) {
        mPublishTime = publishTime;
    }

    public String getImagesJson() {
        // Holds the last encode() output or the value Room loaded. Changing it has no effect on
        // mImages until decode() runs again.
        return mImagesJson;
    }

    public void setImagesJson(String imagesJson) {
        mImagesJson = imagesJson;
    }

    public String getLabelJson() {
        return mLabelJson;
    }

    public void setLabelJson(String labelJson) {
        mLabelJson = labelJson;
    }

    public String getObjectJson() {
        return mObjectJson;
    }

    public void setObjectJson(String objectJson) {
        mObjectJson = objectJson;
    }

    public String getHotLabelJson() {
        return mHotLabelJson;
    }

    public void setHotLabelJson(String hotLabelJson) {
        mHotLabelJson = hotLabelJson;
    }

    public String getChannelsJson() {
        return mChannelsJson;
    }

    public void setChannelsJson(String channelsJson) {
        mChannelsJson = channelsJson;
    }

    public List<Integer> getChannel() {
        // Null until Gson fills it, decode() parses channel_json or the Parcel restores it; there
        // is no setter.
        return mChannel;
    }

    public String getHighlightTitle() {
        return mHighlightTitle;
    }

    public AdModuleInfoBean getAdModuleInfoBean() {
        // Neither stored by Room nor parcelled, so it lives only on this in-memory object.
        return mAdModuleInfoBean;
    }

    public void setAdModuleInfoBean(AdModuleInfoBean adModuleInfoBean) {
        mAdModuleInfoBean = adModuleInfoBean;
    }

    /**
     * desktopTag表示是哪个桌面tab的内容
     */
    public int getDesktopTag() {
        // Stays -1 until setDesktopTag assigns a tab, and Room persists it in desktop_tab.
        return mDesktopTag;
    }

    public void setDesktopTag(int desktopTag) {
        this.mDesktopTag = desktopTag;
    }

    /**
     * 是否为桌面资讯推广
     */
    public boolean isDesktopAd() {
        return mIsDesktopAd;
    }

    public void setIsDesktopAd(boolean isDesktopAd) {
        this.mIsDesktopAd = isDesktopAd;
    }

    /**
     * 是否为桌面资讯广告
     */
    public void setDesktopHeadlineAd(boolean isDesktopHeadlineAd) {
        // Writes the same flag as setIsDesktopAd, so isDesktopAd reports whichever setter ran
        // last.
        this.mIsDesktopAd = isDesktopHeadlineAd;
    }

    public int getOpenType() {
        return mOpenType;
    }

    public void setOpenType(int openType) {
        this.mOpenType = openType;
    }

    public void setRead() {
        // Persisted through the read column and also carried in the Parcel as 1 or 0.
        mRead = true;
    }

    public void setRead(boolean isRead) {
        mRead = isRead;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setAdShowed() {
        // Same effect as setAdShow(true); the flag is stored in ad_show but is not parcelled.
        mAdShow = true;
    }

    public boolean isAdShow() {
        return mAdShow;
    }

    /**
     * 始终返回false
     */
    public boolean isTop() {
        return false;
    }

    public boolean isSaved() {
        return mSaved;
    }

    public void setSaved(boolean saved) {
        this.mSaved = saved;
    }

    public int getLikeState() {
        return mLikeState;
    }

    public void setLikeState(int mLikeState) {
        this.mLikeState = mLikeState;
    }

    public HotLabel getHotLabel() {
        return mHotLabel;
    }

    public void setHotLabel(HotLabel hotLabel) {
        this.mHotLabel = hotLabel;
    }

    public int getLikeNum() {
        return mLikeNum;
    }

    public void setLikeNum(int likeNum) {
        this.mLikeNum = likeNum;
    }

    public int getDislikeNum() {
        return mDislikeNum;
    }

    public void setDislikeNum(int dislikeNum) {
        this.mDislikeNum = dislikeNum;
    }

    public void setHighlightTitle(String title) {
        mHighlightTitle = title;
    }

    public void setAdShow(boolean mAdShow) {
        this.mAdShow = mAdShow;
    }

    public int getPartnerId() {
        return mPartnerId;
    }

    public int getDetailType() {
        return mDetailType;
    }

    public void setPartnerId(int partnerId) {
        mPartnerId = partnerId;
    }

    public void setDetailType(int detailType) {
        mDetailType = detailType;
    }

    public List<NewsImage> getRawImages() {
        return mRawImages;
    }

    public void setRawImages(List<NewsImage> rawImages) {
        mRawImages = rawImages;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public void setModuleId(int moduleId) {
        mModuleId = moduleId;
    }

    /**
     * Android rebuilds NewsBean from a Parcel through this creator. It delegates to the protected
     * constructor, so the read order there governs the result.
     */
    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel source) {
            return new NewsBean(source);
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };
}
