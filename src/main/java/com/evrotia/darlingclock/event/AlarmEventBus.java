package com.evrotia.darlingclock.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's in-process message bus. Listeners are kept by their handler id, so registering a
 * second listener under the same id replaces the first. Every message reaches every registered
 * listener, on the main thread, in registration order; each listener picks the codes it handles
 * by "what". The bus holds its listeners strongly until they unregister.
 */
public class AlarmEventBus {

    private static final AlarmEventBus instance = new AlarmEventBus();

    private final Map<Long, MessageListener> listeners = new LinkedHashMap<Long, MessageListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Generated ids start high, so they never meet the small fixed ids some listeners use.
     */
    private long nextId = 1000L;

    public static AlarmEventBus getInstance() {
        return instance;
    }

    private AlarmEventBus() {
    }

    /**
     * Returns a new handler id on every call.
     */
    public synchronized long getHandlerId() {
        // The increment runs under the lock, so two threads never get the same id.
        return nextId++;
    }

    public void register(MessageListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // The map keeps insertion order, so a replacement takes over the old listener's place
            // in delivery order.
            listeners.put(listener.getMessageHandlerId(), listener);
        }
    }

    /**
     * Removes the listener only if it is still the one registered under its id.
     */
    public void unregister(MessageListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            // The identity check keeps a replaced listener from removing the listener that took
            // its id.
            if (listeners.get(listener.getMessageHandlerId()) == listener) {
                listeners.remove(listener.getMessageHandlerId());
            }
        }
    }

    /**
     * @param targetId the handler or group id the sender means the message for (0 for all, 1
     *                 the clock group, -1, -2 and -3 fixed handlers). It documents the sender's intent only:
     *                 delivery goes to every listener, since several of them answer the same code
     *                 (5 reaches both the calendar view and its manager).
     */
    public void post(final long targetId, final Object sender, final int what, final int arg,
                     final Object... args) {
        // On the main thread delivery happens before post returns. From any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(sender, what, arg, args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(sender, what, arg, args);
                }
            });
        }
    }

    private void dispatch(Object sender, int what, int arg, Object[] args) {
        List<MessageListener> copy;
        synchronized (listeners) {
            // A copy, so listeners may register or unregister while the message is delivered.
            copy = new ArrayList<MessageListener>(listeners.values());
        }
        // Listeners always get an array, never null, so they can read args.length directly.
        Object[] params = args != null ? args : new Object[0];
        for (MessageListener listener : copy) {
            // The result of onMessage is ignored, so a listener that handles a message does not
            // stop delivery to the rest.
            listener.onMessage(sender, what, arg, params);
        }
    }

    public interface MessageListener {
        /**
         * @return true when the listener handled the message
         */
        boolean onMessage(Object sender, int what, int arg, Object... args);

        long getMessageHandlerId();

        long getMessageGroupId();
    }
}
