/*
 * Finds music files on every storage volume in a background thread and saves them as a JSON map in
 * the app's files directory. scanRingtones builds a scanner with the volume paths from
 * getStorageVolumePaths and five extensions, then calls startScan. The worker thread walks each
 * root through scanDirectory, which keeps files longer than one minute by measuring them with a
 * single static MediaPlayer. It then maps each path to AlarmUtils.getMusicInfo, writes the map
 * through saveMap under the name "sdcard_ringtone", and reports the count to the listener. loadMap
 * reads such a file back with Uri keys.
 */
package com.evrotia.darlingclock.Utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.storage.StorageManager;

import com.evrotia.darlingclock.DarlingAlarmApp;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地音乐扫描
 */

public class RingtoneScanner {

    private List<String> scanRoots;
    private List<String> extensions;
    private Context context;
    private List<String> foundPaths;

    /**
     * Shared by all scanner instances and locked on while in use, so concurrent scans measure one
     * file at a time.
     */
    private static MediaPlayer durationPlayer = new MediaPlayer();


    public static interface RingtoneScanListener {
        public void onScanFinished(int count);
    }
    /**
     * May be null; when set, it is called on the scan thread, not on the thread that called
     * startScan.
     */
    private RingtoneScanListener listener;

    public RingtoneScanner(Context context, List<String> scanRoots, RingtoneScanListener listener) {
        this.context = context;
        this.scanRoots = scanRoots;
        this.listener = listener;
        this.foundPaths = new ArrayList<String>();
        this.extensions = new ArrayList<String>();
    }

    /**
     * Returns this so calls can be chained. Suffixes are matched case-sensitively by endsWith, so
     * "SONG.MP3" does not match ".mp3".
     */
    public RingtoneScanner addExtension(String extension) {
        extensions.add(extension);
        return this;
    }

    public void startScan() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Cleared at the start of each run so a second startScan on the same instance
                // starts from an empty list.
                foundPaths.clear();
                for (String root : scanRoots) {
                    scanDirectory(new File(root));
                }

                // LinkedHashMap keeps scan order. A path found twice collapses to one key, so the
                // saved entry count can be smaller than the count reported below.
                Map<String, String> saveMap = new LinkedHashMap<String, String>();
                for(String path : foundPaths) {
                    saveMap.put(path, AlarmUtils.getMusicInfo(path));
                }
                // Replaces the whole file on each scan. The boolean result is ignored, and the
                // listener is called whether or not the write succeeded.
                saveMap(context, "sdcard_ringtone", saveMap);

                if (listener != null) {
                    listener.onScanFinished(foundPaths.size());
                }
            }

        }).start();
    }

    private void scanDirectory(File dir) {
        // A root that is missing or is not a directory contributes nothing.
        if (!dir.isDirectory()) {
            return;
        }
        File[] childs = dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {

                // Files pass only by extension. Directories pass unless their name starts with a
                // dot, so hidden trees are never descended into.
                if(!file.isDirectory()){
                    for (String extension : extensions) {
                        if (file.getName().endsWith(extension)) {
                            return true;
                        }
                    }
                }
                else {
                    return !file.getName().startsWith(".");
                }

                return false;
            }

        });
        // listFiles returns null when the directory cannot be read.
        if(childs == null) {
            return;
        }
        for (File child : childs) {
            if(child.isDirectory()){
                scanDirectory(child);
                continue;
            }

            // 只保留时长超过一分钟的文件
            try {
                int duration;
                synchronized (durationPlayer) {
                    // reset is required before setDataSource can be called again on a reused
                    // player. The lock keeps another scan from resetting it mid-measurement.
                    durationPlayer.reset();
                    durationPlayer.setDataSource(child.getAbsolutePath());
                    durationPlayer.prepare();
                    duration = durationPlayer.getDuration();
                }

                // getDuration is in milliseconds. A file of exactly 60000 ms is excluded, and a
                // file that fails to prepare is skipped by the empty catch.
                if(duration > 60000) {
                    foundPaths.add(child.getAbsolutePath());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 保存Map数据
     *
     * @param context
     *            用于获取文件目录
     * @param name
     *            文件名称
     * @param map
     *            要保存的map
     * @return 数据序列化后是否保存成功
     */
    public static boolean saveMap(Context context, String name, Map<String, String> map) {
        boolean bRet = false;
        // The name is used directly as a file name inside the app's internal files directory.
        File file = new File(context.getFilesDir(), name);
        // Keys are file paths and values are the music-info strings. getBytes uses the platform
        // default charset.
        JSONObject obj = new JSONObject(map);
        String json = obj.toString();
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(file);
            fout.write(json.getBytes());
            if (fout != null) {
                fout.close();
            }
            // bRet becomes true only after both write and close return without throwing.
            bRet = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * 获取Map数据
     *
     * @param context
     *            用于获取文件目录
     * @param name
     *            文件名称
     * @return 返回Map, 没数据则为空Map
     */
    public static Map<Uri, String> loadMap(Context context, String name) {
        Map<Uri, String> retMap = new LinkedHashMap<Uri, String>();

        File file = new File(context.getFilesDir(), name);
        FileInputStream fin;
        String json = null;
        try {
            fin = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read call.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            json = new String(buffer);
            if (fin != null) {
                fin.close();
            }
        } catch (Exception e) { // 文件不存在就会抛
            LogUtils2.logException("getDataFromSDcard", "读文件出错", e);
        }

        // json stays null when the file is absent or unreadable, so callers get an empty map.
        if (json == null) {
            return retMap;
        }

        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Values are cast to String, matching what saveMap writes. Each path key is turned
                // into a Uri with Uri.parse.
                String valueString = (String) obj.get(key);
                retMap.put(Uri.parse(key), valueString);
            }
        } catch (JSONException e) {
            // On a parse error, any entries added before the failure remain in the returned map.
            LogUtils2.logException("getDataFromSDcard", "转化list出错", e);
        }

        return retMap;
    }

    /**
     * 获取所有存储卷的路径
     * @return 返回路径list
     */
    public static List<String> getStorageVolumePaths() {
        List<String> list = new ArrayList<String>();

        // Uses the application singleton rather than a caller-supplied context.
        StorageManager sm = (StorageManager)DarlingAlarmApp.getInstance().getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is looked up reflectively. If it is absent or fails, the exception is
            // printed and the list returned is empty or partial.
            Method method = StorageManager.class.getMethod("getVolumePaths");
            method.setAccessible(true);
            Object mapObj = method.invoke(sm);
            for (int i = 0; i < ((String[]) mapObj).length; i++) {
                list.add(((String[]) mapObj)[i]);
                LogUtils2.log("devuser", "路径：" + ((String[]) mapObj)[i]);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * The listener receives the number of files kept, on the scan thread.
     */
    public static void scanRingtones(Context context, RingtoneScanListener listener) {
        new RingtoneScanner(context, RingtoneScanner.getStorageVolumePaths(), listener)
        .addExtension(".mp3")
        .addExtension(".flac")
        .addExtension(".aac")
        .addExtension(".wma")
        .addExtension(".m4a")
        .startScan();
    }
}
