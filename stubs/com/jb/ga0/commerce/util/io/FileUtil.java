// Stand-in for the commerce SDK utilities' com.jb.ga0.commerce.util.io.FileUtil (an outside SDK no
// registry serves): file helpers.
package com.jb.ga0.commerce.util.io;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Makes the file at path, with its folders. An existing file is kept when keep is true and
     * replaced by an empty one otherwise. Null if the file cannot be made.
     */
    public static File createNewFile(String path, boolean keep) {
        File file = new File(path);
        try {
            if (file.exists()) {
                if (keep) {
                    return file;
                }
                if (!file.delete()) {
                    return null;
                }
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return null;
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
