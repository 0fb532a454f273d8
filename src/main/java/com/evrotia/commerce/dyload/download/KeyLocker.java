/*
 * Keeps a process-wide set of busy ids guarded by its own monitor. obtainLocker blocks while the
 * id is in the set and then adds it. releaseLocker removes it and wakes every waiter. Each obtain
 * must be paired with a release of the same id, or later callers for that id block forever.
 */
package com.evrotia.commerce.dyload.download;

import java.util.HashSet;
import java.util.Set;

/**
 * 按任务id加锁：同一个id同时只有一个下载流程在执行，不同id互不影响。
 */
public class KeyLocker {

    private static KeyLocker sInstance;

    private final Set<Long> mLockedKeys = new HashSet<Long>();

    private KeyLocker() {
    }

    public static synchronized KeyLocker getInstance() {
        if (sInstance == null) {
            sInstance = new KeyLocker();
        }
        return sInstance;
    }

    /**
     * 获取id对应的锁，该id已被占用时阻塞等待。
     */
    public void obtainLocker(long key) {
        synchronized (mLockedKeys) {
            // The loop rechecks after every wakeup because notifyAll wakes waiters for all ids,
            // not just this one.
            while (mLockedKeys.contains(key)) {
                try {
                    mLockedKeys.wait();
                } catch (InterruptedException e) {
                    // The key is not added here, so the caller holds no lock for this id; the
                    // restored interrupt flag is the only sign of that.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            mLockedKeys.add(key);
        }
    }

    /**
     * 释放id对应的锁，唤醒等待该锁的线程。
     */
    public void releaseLocker(long key) {
        synchronized (mLockedKeys) {
            // Waiters are woken only when the key was actually held, so releasing an id that is
            // not held changes nothing.
            if (mLockedKeys.remove(key)) {
                mLockedKeys.notifyAll();
            }
        }
    }
}
