/*
 * Collects extra HTTP request headers as field and value pairs in the order they are added.
 * Duplicate fields are kept as separate entries.
 */
package com.evrotia.commerce.dyload.download;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载请求附加的HTTP请求头，按添加顺序设置到连接上。
 */
public class HttpRequestProperties {

    /**
     * Stays null until the first addHeader, so anything reading it has to allow for null.
     */
    protected List<HttpRequestProperty> mPropertyList;

    public HttpRequestProperties() {
    }

    public void addHeader(String field, String value) {
        if (mPropertyList == null) {
            mPropertyList = new ArrayList<HttpRequestProperty>();
        }
        mPropertyList.add(new HttpRequestProperty(field, value));
    }

    /**
     * 一个请求头。
     */
    public static class HttpRequestProperty {
        public String mField;
        public String mValue;

        public HttpRequestProperty(String field, String value) {
            mField = field;
            mValue = value;
        }
    }
}
