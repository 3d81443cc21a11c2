package nl.ixvodex.libx.openmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.io.VirtualInputDir;

/**
 * The files of a coverage tile archive that are stored as config files (no local file), read by
 * config file name. With two files of the same name the first one is used.
 */
public class CoverageTileConfigFiles implements VirtualInputDir {

    private final Map<String, ConfigFile> files;

    public CoverageTileConfigFiles(ConfigFile[] files) {
        if (files == null) throw new IllegalArgumentException("files == null");
        this.files = new LinkedHashMap<String, ConfigFile>(files.length * 2);
        for (ConfigFile file : files) {
            if (file != null) this.files.putIfAbsent(file.getName(), file);
        }
    }

    @Override
    public String getName() {
        return files.isEmpty() ? "no coverage tile archive config files" : files.values().iterator().next().toString();
    }

    @Override
    public boolean exists(String virtualFileName) {
        return files.containsKey(virtualFileName);
    }

    @Override
    public InputStream createInputStream(String virtualFileName) throws IOException {
        ConfigFile file = files.get(virtualFileName);
        if (file == null) return null;
        return file.createInputStream();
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
