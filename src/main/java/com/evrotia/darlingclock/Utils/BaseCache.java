package com.evrotia.darlingclock.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's in-memory caches: keeps the registered DataListeners and tells them about
 * changes. Listeners are called on the thread that calls notifyDataChanged.
 */
public class BaseCache<T> {

	private final List<DataListener<T>> listeners = new ArrayList<DataListener<T>>();

	public void addListener(DataListener<T> listener) {
		synchronized (listeners) {
			// Nulls and duplicates are ignored, so a single removeListener always unregisters a
			// listener.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(DataListener<T> listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Calls every listener; a listener may remove itself while being called. */
	public void notifyDataChanged(List<T> list, int what, Object extra) {
		List<DataListener<T>> copy;
		synchronized (listeners) {
			// The list is copied under the lock and the listeners are called outside it. A
			// listener can then add or remove listeners without a ConcurrentModificationException
			// or a held lock.
			copy = new ArrayList<DataListener<T>>(listeners);
		}
		for (DataListener<T> listener : copy) {
			// extra reaches the listener as the only element of extras and may be null.
			listener.onDataChanged(list, what, extra);
		}
	}

	/** Number of registered listeners. */
	public int size() {
		synchronized (listeners) {
			return listeners.size();
		}
	}

	/** Drops every listener. */
	public void clear() {
		synchronized (listeners) {
			listeners.clear();
		}
	}
}
