/*
 * Plain mutable record of a weather city. Both constructors leave lastUsed at 0 and oldId null
 * until the setters fill them.
 */
package com.evrotia.darlingclock.weather.model;

/**
 * 天气城市，由城市服务器（定位查询或搜索）给出。
 */
public class City {

    private String id;
    private String city;
    private String oldId;
    private String state;
    private String country;
    private String timeZone;
    private String displayName;
    /**
     * 最近一次被选为天气城市的时间，用于历史城市排序
     */
    private long lastUsed;

    /**
     * Leaves every field null and lastUsed at 0, for callers that fill the city through the
     * setters.
     */
    public City() {
    }

    public City(String id, String city, String state, String country, String timeZone, String displayName) {
        this.id = id;
        this.city = city;
        this.state = state;
        this.country = country;
        this.timeZone = timeZone;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    /**
     * The setter names differ from the fields: setCityId writes id and setCityName writes city,
     * which getId and getCity read back.
     */
    public void setCityId(String id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCityName(String city) {
        this.city = city;
    }

    public void setOldId(String oldId) {
        this.oldId = oldId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    /**
     * Recent cities are ordered by this value; a city whose value was never set here holds 0.
     */
    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }
}
