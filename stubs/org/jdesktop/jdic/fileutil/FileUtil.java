// Stand-in for JDIC (org.jdesktop.jdic.fileutil): file system queries.
package org.jdesktop.jdic.fileutil;

import java.io.File;

public class FileUtil {
    /** The bytes free for this user on the file system that holds the file or directory. */
    public long getFreeSpace(File file) {
        return file == null ? 0L : file.getUsableSpace();
    }
}
