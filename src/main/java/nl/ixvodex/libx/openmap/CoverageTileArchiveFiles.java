package nl.ixvodex.libx.openmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.util.io.VirtualInputDir;

/**
 * The files of a coverage tile archive on disk, read by file name (the directories they are in do
 * not matter). With two files of the same name the first one is used.
 */
public class CoverageTileArchiveFiles implements VirtualInputDir {

    private final Map<String, File> files;

    public CoverageTileArchiveFiles(File[] files) {
        if (files == null) throw new IllegalArgumentException("files == null");
        this.files = new LinkedHashMap<String, File>(files.length * 2);
        for (File file : files) {
            if (file != null) this.files.putIfAbsent(file.getName(), file);
        }
    }

    @Override
    public String getName() {
        return files.isEmpty() ? "no coverage tile archive files" : files.values().iterator().next().getParent();
    }

    @Override
    public boolean exists(String virtualFileName) {
        File file = files.get(virtualFileName);
        return file != null && file.exists();
    }

    @Override
    public InputStream createInputStream(String virtualFileName) throws IOException {
        File file = files.get(virtualFileName);
        if (file == null || !file.exists()) return null;
        return new FileInputStream(file);
    }

    @Override
    public String[] listFileNames() {
        return files.keySet().toArray(new String[files.size()]);
    }

    @Override
    public String toString() {
        return getName();
    }
}
