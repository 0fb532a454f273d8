package com.evrotia.darlingclock.Utils;

import java.util.List;

/**
 * Callback of a BaseCache. what is the cache's own change code (AlarmCache: 1 add, 2 remove,
 * 3 change, 4 reload; WeatherModel: the result type); extras carry the changed item, if any.
 */
public interface DataListener<T> {
	/**
	 * BaseCache always passes exactly one extra, possibly null.
	 */
	void onDataChanged(List<T> list, int what, Object... extras);
}
