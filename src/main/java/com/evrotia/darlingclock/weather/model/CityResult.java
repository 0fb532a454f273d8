/*
 * A page of cities. getCities returns the live list, so entries added to it land in this result.
 */
package com.evrotia.darlingclock.weather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页城市搜索结果；more 为取下一页的标记，没有下一页时为 null。
 */
public class CityResult {

    private List<City> cities = new ArrayList<City>();
    private String more;
    private boolean hasMore;

    public CityResult() {
    }

    public List<City> getCities() {
        return cities;
    }

    public void setMore(String more) {
        this.more = more;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
