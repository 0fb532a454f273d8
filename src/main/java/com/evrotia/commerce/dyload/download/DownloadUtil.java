/*
 * Static helpers that build task ids and measure free storage.
 */
package com.evrotia.commerce.dyload.download;

import java.io.File;

/**
 * 下载相关的工具方法。
 */
public class DownloadUtil {

    /**
     * 由下载地址和存储路径生成任务id，同一对地址和路径总是得到同一个id。
     *
     * @param unique 为true时再混入当前时间，每次调用得到不同的id
     */
    public static long generateId(String url, String path, boolean unique) {
        // The URL hash fills the upper 32 bits and the path hash the lower 32, e.g. hashes 1 and
        // -1 give 0x00000001FFFFFFFF; the mask stops a negative path hash from sign-extending over
        // the URL bits.
        long id = ((long) url.hashCode() << 32) | (path.hashCode() & 0xFFFFFFFFL);
        if (unique) {
            id = id * 31 + System.currentTimeMillis();
        }
        return id;
    }

    /**
     * 获取路径所在存储的可用空间（字节），路径尚不存在时取最近的已存在上级目录。
     */
    public static long getFreeSpaceBytes(String path) {
        File file = new File(path).getAbsoluteFile();
        // Climbs to the nearest existing ancestor; if none exists the result is 0.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0L : file.getUsableSpace();
    }
}
