// Stand-in for JDIC (org.jdesktop.jdic.fileutil): file system queries.
package org.jdesktop.jdic.fileutil;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * The bytes free for this user on the file system that holds the file or directory. Declares
     * IOException as the file system query of JDIC does.
     */
    public long getFreeSpace(File file) throws IOException {
        return file == null ? 0L : file.getUsableSpace();
    }
}
