package com.evrotia.darlingclock.common.storage.path;

import android.os.Environment;

import java.io.File;

/**
 * Storage folders of the app on the shared (external) storage.
 */
public class StoragePaths {

    /**
     * The root of the shared storage.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The app's own folder on the shared storage.
     */
    public static final String ROOT_DIR = rootPath + File.separator + "DarlingClock";
}
