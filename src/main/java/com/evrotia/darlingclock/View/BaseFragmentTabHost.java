/*
 * A FragmentTabHost subclass that adds no behaviour and only forwards both constructors, so it can
 * be built in code or inflated from XML.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class BaseFragmentTabHost extends FragmentTabHost {

	public BaseFragmentTabHost(Context context) {
		super(context);
	}

    public BaseFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
