package com.evrotia.darlingclock.crashreport;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception of the process to a file in the app's files folder
 * ("crash/crash-<time>.txt"), then hands it on to the handler that was installed before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Only the newest reports are kept.
     */
    private static final int MAX_REPORTS = 10;

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps a second init from setting a CrashReporter as the previous handler. That would
        // hand each crash back into a CrashReporter and write it again and again.
        if (current instanceof CrashReporter) {
            return;
        }
        previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            writeReport(thread, ex);
        } catch (Throwable ignored) {
            // A failing report must not hide the crash itself.
        }
        // With no earlier handler the crash ends here, after the report is written.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void writeReport(Thread thread, Throwable ex) throws Exception {
        File dir = new File(context.getFilesDir(), "crash");
        // No folder means no report, but the crash is still handed on.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
        try {
            writer.println("time: " + time);
            writer.println("thread: " + thread.getName());
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
        File[] reports = dir.listFiles();
        if (reports != null && reports.length > MAX_REPORTS) {
            // Names sort by time, so the oldest come first.
            Arrays.sort(reports);
            // Counts every file in the folder: with 13 files, the 3 oldest names are deleted,
            // leaving 10.
            for (int i = 0; i < reports.length - MAX_REPORTS; i++) {
                reports[i].delete();
            }
        }
    }
}
