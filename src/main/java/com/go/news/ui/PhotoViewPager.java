package com.go.news.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the full-screen photo screen, one photo per page.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * This adds nothing to ViewPager. The two constructors allow creating it in code and inflating
     * it from XML.
     */
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
