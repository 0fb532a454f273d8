/*
 * Reads memory figures and running process names from the system, and stops other apps' background
 * processes. Available memory comes from ActivityManager and total memory from the first line of
 * /proc/meminfo, both in kilobytes; getUsedMemoryPercent combines them through the shared
 * instance. getRunningProcesses walks the numeric entries under /proc and reads each cmdline. It
 * collects distinct names starting with "com." after dropping system, phone and messaging
 * processes and this app's own. Each call rereads the system, and only the last parsed total is
 * kept.
 */
package com.evrotia.darlingclock.Manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 任务管理器
 *
 */
public class TaskManager {

    private volatile static TaskManager instance = null;

    /**
     * Last total parsed from /proc/meminfo; it is returned unchanged, 0 at first, when a read or
     * parse fails.
     */
    private volatile long totalMemory = 0;

    private ActivityManager activityManager = null;

    private ActivityManager.MemoryInfo memoryInfo = null;

    private String packageName = null;

    private int threshold;

    private List<Object> extraList = null;

    protected HashMap<String, Intent> intents = null;

    protected List<Object> objectList = new ArrayList<Object>();

    protected ArrayList<Object> objectArray = new ArrayList<Object>();

    public TaskManager() {
        super();
        packageName = DarlingAlarmApp.getInstance().getPackageName();
        threshold = 75;
        this.activityManager = (ActivityManager) DarlingAlarmApp.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE);
        this.memoryInfo = new ActivityManager.MemoryInfo();
        this.intents = new HashMap<String, Intent>();
        this.extraList = null;
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public void setThreshold(int percent) {
        threshold = percent;
    }

    public long getAvailableMemory() {
        this.activityManager.getMemoryInfo(this.memoryInfo);
        // availMem is in bytes; shifting by 10 gives kilobytes to match /proc/meminfo, e.g.
        // 2147483648 becomes 2097152.
        return (this.memoryInfo.availMem >> 10);
    }

    public static int getUsedMemoryPercent() {
        TaskManager manager = getInstance();

        // Example: 1048576 KB available of 4194304 KB gives 0.25, and the method returns 75. A
        // total of 0 makes the float division infinite, so the cast returns Integer.MIN_VALUE, or
        // 0 when available is also 0.
        float availableMem = manager.getAvailableMemory() / (float) manager.getTotalMemory();
        return (int) ((1 - availableMem) * 100);
    }

    /**
     * get total memory
     *
     * @return the amount of total memory
     */
    public long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine = "";
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 4096);
            firstLine = bufferedReader.readLine();
            bufferedReader.close();
            if (firstLine != null) {
                // The first line reads like "MemTotal:  3882924 kB"; splitting on whitespace puts
                // the kilobyte value at index 1.
                String[] fields = firstLine.split("\\s+");

                if (fields.length >= 1) {
                    this.totalMemory = Long.parseLong(fields[1]);
                }
            }
        } catch (NumberFormatException e) {
            LogUtils2.error("taskManager", "getTotalMemory error: NumberFormatException");
        } catch (FileNotFoundException e) {
            LogUtils2.error("taskManager", "getTotalMemory error: FileNotFoundException");
        } catch (IOException e) {
            LogUtils2.error("taskManager", "getTotalMemory error: IOException");
        }
        return totalMemory;
    }

    /**
     * Kill application
     *
     * @param packName the name of application
     */
    public void killProcess(String packName) {
        // restartPackage is used below API 18 and killBackgroundProcesses from then on.
        if (Build.VERSION.SDK_INT < 18) {
            activityManager.restartPackage(packName);
        } else {
            activityManager.killBackgroundProcesses(packName);
        }
    }

    public List<String> getRunningProcesses() {
        // The set drops duplicate names, for example several processes of one app.
        final Set<String> set = new HashSet<String>();
        new Thread(new Runnable() {

            public void run() {
                BufferedReader reader = null;
                try {
                    // Numeric entries under /proc are process ids; the rest are skipped.
                    String[] procEntries = new File("/proc").list();
                    for (int i = 0; i < procEntries.length; i++) {
                        if (isNumeric(procEntries[i])) {
                            String cmdlinePath = "/proc/" + procEntries[i] + "/cmdline";
                            try {
                                // One reader is reused across processes: the previous one is
                                // closed before the next opens, and the last is closed in finally.
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (Exception e) {
                                    }
                                }
                                reader = new BufferedReader(
                                        new InputStreamReader(new FileInputStream(cmdlinePath)));
                                // cmdline holds the process name followed by NUL bytes, so the
                                // line read still carries them. The loop below cuts the name at
                                // the first character that is not a letter, digit or dot, e.g.
                                // "com.example.app:remote" becomes "com.example.app".
                                String packName = reader.readLine();
                                if (!TextUtils.isEmpty(packName) && packName.startsWith("com.")) {
                                    // Only the cut reaches the filters, so a name made entirely of
                                    // letters, digits and dots is not added.
                                    out: for (int j = 0; j < packName.length(); j++) {
                                        char c = packName.charAt(j);
                                        if (Character.isLetterOrDigit(c) || c == '.') {
                                            // 字母、数字和点号跳过
                                        } else {
                                            packName = packName.substring(0, j);
                                            // 系统进程/组件过滤
                                            if (packName.startsWith("android")
                                                    || packName.contains("system")
                                                    || packName.contains("com.android.alarmclock")
                                                    || packName.contains("com.android.dialer")
                                                    || packName.contains("com.android.phone")
                                                    || packName.contains("com.android.mms")
                                                    || packName.contains("com.google.process.gapps")
                                                    || packName
                                                            .contains("android.process.acore")) {
                                                // After the cut the name is j characters long, so
                                                // continuing the loop ends it and the name is left
                                                // out.
                                                continue out;
                                            } else if (packName.contains("com.gau.go.launcherex")
                                                    || packName.contains(DarlingAlarmApp
                                                            .getInstance().getPackageName())) {
                                                // Names containing the other listed package or this
                                                // app's own package are left out the same way.
                                                continue out;
                                            } else {
                                                set.add(packName);
                                                break out;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // do nothing
                            }

                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).run();
        List<String> list = new ArrayList<String>();
        list.addAll(set);
        return list;
    }

    public boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Matches only strings made of digits; empty and null strings were already rejected above,
        // and the pattern is compiled on each call.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
