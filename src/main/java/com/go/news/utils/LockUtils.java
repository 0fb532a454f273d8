package com.go.news.utils;

import com.go.news.NewsSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A file lock shared by every process of the app, and the list of news ids whose notification
 * was already shown. Both files are in the app's files directory.
 */
public class LockUtils {

    private static final String LOCK_FILE = "news_sdk_notification.lock";
    private static final String SHOWN_FILE = "news_sdk_notification_shown";
    private static final String CHARSET = "UTF-8";

    /**
     * @return the lock, or null when another process or thread holds it (or the file cannot be
     * opened); give a lock back with releaseLock
     */
    public static FileLock tryLock() {
        FileChannel channel = null;
        try {
            File file = new File(NewsSDK.getContext().getFilesDir(), LOCK_FILE);
            channel = new RandomAccessFile(file, "rw").getChannel();
            // Does not wait: it gives null when another process holds the lock. A second tryLock
            // inside this process throws OverlappingFileLockException instead, which is caught
            // below.
            FileLock lock = channel.tryLock();
            if (lock == null) {
                // Without a lock the channel is closed here. With one it stays open and is closed
                // by releaseLock.
                channel.close();
            }
            return lock;
        } catch (IOException | OverlappingFileLockException e) {
            Logger.log("LockUtils", e);
            // The channel is null when opening the file failed.
            closeQuietly(channel);
            return null;
        }
    }

    public static void releaseLock(FileLock lock) {
        if (lock == null) {
            return;
        }
        try {
            lock.release();
        } catch (IOException e) {
            Logger.log("LockUtils", e);
        }
        // Closes the channel opened in tryLock, even when release failed.
        closeQuietly(lock.channel());
    }

    /**
     * Tells whether the notification of this news was shown before and, when it was not, records
     * the id so that the next call for it answers true. Call it while holding the lock.
     */
    public static boolean isNotificationShown(String newsId) {
        File file = new File(NewsSDK.getContext().getFilesDir(), SHOWN_FILE);
        // A missing file means no id has been recorded yet.
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Ids are stored one per line and must match a whole line exactly.
                    if (line.equals(newsId)) {
                        return true;
                    }
                }
            } catch (IOException e) {
                // A read error falls through to the append, so the id counts as not shown.
                Logger.log("LockUtils", e);
            } finally {
                closeQuietly(reader);
            }
        }
        Writer writer = null;
        try {
            // Appends to the file, creating it when it is missing.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), CHARSET);
            writer.write(newsId + "\n");
        } catch (IOException e) {
            Logger.log("LockUtils", e);
        } finally {
            closeQuietly(writer);
        }
        // Also false when the append failed; the next call for the same id then answers false
        // again.
        return false;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.log("LockUtils", e);
            }
        }
    }
}
