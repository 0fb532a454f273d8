/*
 * Holder for a list of loaded Facebook NativeAd objects together with their load time and an ad
 * index.
 */
package com.evrotia.darlingclock.bean;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class NativeAdBean {

    private ArrayList<NativeAd> nativeAds;
    private long loadTime;
    private int adIndex;

    public void setAdIndex(int adIndex) {
        this.adIndex = adIndex;
    }

    public ArrayList<NativeAd> getNativeAds() {
        return nativeAds;
    }

    public void setNativeAds(ArrayList<NativeAd> nativeAds) {
        this.nativeAds = nativeAds;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public long getLoadTime() {
        return loadTime;
    }
}
