/*
 * Brings root config files in a directory up to date. Each plain file whose name matches an entry
 * in the selection and whose modification time differs is overwritten with that entry's content
 * and stamped with its time. The result reports whether any file was rewritten.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ObsoleteRootConfigUpdater {
    private static final Logger log = LogManager.getLogger();

    private ObsoleteRootConfigUpdater() {
    }

    public static boolean updateFiles(ConfigFileSelection<RootConfigFileDescriptor> files, File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null when dir is not a directory or cannot be read, and this counts as
        // nothing updated.
        if (children == null) return false;

        boolean updated = false;
        for (File file : children) {
            if (file.isDirectory()) continue;
            if (file.getName().startsWith("copy of ")) continue;

            ConfigFile configFile = files.get(file.getName());
            if (configFile == null) continue;
            assert configFile.getFile() == null;

            // compare at a two second resolution
            if (configFile.getModifiedTime() / 1000 / 2 == file.lastModified() / 1000 / 2) continue;

            // |= always calls updateFile, so later files are still processed after an earlier
            // update.
            updated |= updateFile(file, configFile);
        }
        return updated;
    }

    private static boolean updateFile(final File file, final ConfigFile configFile) {
        String version = configFile.getVersion().isEmpty() ?
                new Date(configFile.getModifiedTime()).toString() : configFile.getVersion();

        try {
            try (FastBufferedInputStream in = configFile.createInputStream()) {
                FileUtils.writeBytes(file, in);
            }
            // Copying the config's time makes the next comparison match, so the same file is not
            // rewritten on a later run.
            FileUtils.setLastModified(file, configFile.getModifiedTime());
            log.info("Updating root config file %s with version %s", configFile.getName(), version);
            return true;
        } catch (IOException e) {
            log.error("Updating root config file %s failed %s", configFile.getName(), e);
            return false;
        }
    }
}
