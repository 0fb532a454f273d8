/*
 * Describes the requesting device and app to the news service: aid, app and SDK versions, channel,
 * country, language, network type, SIM region, version number, package name, GAD ID, A/B test
 * group and time-zone offset. Each field is mapped to a JSON key by @SerializedName. The class has
 * only setters, so calling code fills it in and its values leave only through Gson serialization.
 */
package com.go.news.entity.model;

import com.google.gson.annotations.SerializedName;

public class Client {
    // AID
    @SerializedName("aid")
    private String mAid;

    // App版本号
    @SerializedName("app_version")
    private int mAppVersion;

    // SDK版本号
    @SerializedName("sdk_version")
    private int mSdkVersion;

    // 渠道号
    @SerializedName("channel")
    private String mChannel;

    // 国家
    @SerializedName("country")
    private String mCountry;

    // 语言
    @SerializedName("lang")
    private String mLanguage;

    // 网络类型
    @SerializedName("net_type")
    private String mNetType;

    // 地区
    @SerializedName("sim_region")
    private String mSIMRegion;

    // 版本号
    @SerializedName("cversion_number")
    private int mVersionNumber;

    // 包名
    @SerializedName("package_name")
    private String mPackageName;

    // GAD ID
    @SerializedName("gadid")
    private String mGAdId;

    // AB 测试分组
    @SerializedName("user_type")
    private String mABTestUserType;

    // 时区
    @SerializedName("zone_offset")
    private int mZoneOffset;

    public void setAid(String aid) {
        mAid = aid;
    }

    public void setAppVersion(int appVersion) {
        mAppVersion = appVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setNetType(String netType) {
        mNetType = netType;
    }

    public void setSIMRegion(String SIMRegion) {
        mSIMRegion = SIMRegion;
    }

    /**
     * Sets the field sent as cversion_number, the same JSON key that BasisConfigClient maps to
     * mCversionNumber, though the Java name differs here.
     */
    public void setVersionNumber(int versionNumber) {
        mVersionNumber = versionNumber;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setGAdId(String GAdId) {
        mGAdId = GAdId;
    }

    public void setABTestUserType(String ABTestUserType) {
        mABTestUserType = ABTestUserType;
    }

    /**
     * The int fields start at 0 and Gson still writes them when no setter was called, since
     * primitive values are always serialized.
     */
    public void setZoneOffset(int zoneOffset) {
        mZoneOffset = zoneOffset;
    }
}
