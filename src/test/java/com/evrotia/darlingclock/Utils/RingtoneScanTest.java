/*
 * Builds a fake storage volume under the cache directory and registers each file's duration with
 * ShadowMediaPlayer and its title with ShadowMediaMetadataRetriever. It then runs
 * RingtoneScanner.scanRingtones and waits on a latch that the listener releases. The test blocks
 * on that latch for up to ten seconds without idling the main looper, so the listener has to be
 * called without the main looper running. Afterwards loadMap reads the stored path-to-title map
 * back under the sdcard_ringtone key.
 */
package com.evrotia.darlingclock.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local ringtone scan, as the ringtone picker's "scan music" starts it: every storage volume
 * is searched for music longer than a minute, and what it finds is kept for the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneScanTest {

    @Test
    public void scanKeepsTheMusicLongerThanAMinuteOfEveryVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File card = new File(app.getCacheDir(), "card");
        // Of the seven files only sunrise and Rain are expected. Jingle is under a minute and
        // minute is exactly 60000 ms, so not longer. LOUD.MP3 is also left out, as are the file
        // under .thumbnails and the text file.
        File longSong = track(card, "Music/sunrise.mp3", 95000, "Sunrise Song");
        File untitled = track(card, "Music/Rain.flac", 120000, null);
        track(card, "Music/jingle.mp3", 30000, "Jingle");
        track(card, "Music/minute.m4a", 60000, "Just a minute");
        track(card, "Music/LOUD.MP3", 90000, "Upper case");
        track(card, ".thumbnails/hidden.mp3", 90000, "Hidden");
        track(card, "Documents/notes.txt", 90000, null);
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        final CountDownLatch finished = new CountDownLatch(1);
        // -1 marks that the listener never ran; onScanFinished overwrites it with the count.
        final AtomicInteger found = new AtomicInteger(-1);
        RingtoneScanner.scanRingtones(app, new RingtoneScanner.RingtoneScanListener() {
            @Override
            public void onScanFinished(int count) {
                found.set(count);
                finished.countDown();
            }
        });
        assertTrue(finished.await(10, TimeUnit.SECONDS));

        assertEquals(2, found.get());
        Map<Uri, String> expected = new LinkedHashMap<Uri, String>();
        // Keys are the files' absolute paths parsed as Uris, and entries are compared as a map, so
        // order does not matter.
        expected.put(Uri.parse(longSong.getAbsolutePath()), "Sunrise Song");
        // Rain has no title tag, so its stored name is the file name without its extension.
        expected.put(Uri.parse(untitled.getAbsolutePath()), "Rain");
        assertEquals(expected, RingtoneScanner.loadMap(app, "sdcard_ringtone"));
    }

    /** A music file of the given length (as the media player reads it) and title tag. */
    private static File track(File root, String name, int millis, String title) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Sixty-four zero bytes only make the file exist; its duration and title come from the
        // shadows, keyed by the same absolute path.
        out.write(new byte[64]);
        out.close();
        // The MediaInfo arguments are the duration in milliseconds and a preparation delay of
        // zero.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        if (title != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                    MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        }
        return file;
    }
}
