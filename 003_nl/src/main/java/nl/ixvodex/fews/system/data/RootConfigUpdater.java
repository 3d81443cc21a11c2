/*
 * Keeps the files directly under a root directory in step with a selection of root config files,
 * matched by file name. All three checks use one rule: a file is out of date when its modification
 * time and the config file's time fall in different two-second buckets. Subdirectories and files
 * whose name starts with "copy of " are ignored throughout. updateFiles rewrites out-of-date files
 * and stamps them with the config time, so a later isEveryFileUpToDate or isPatchUpdated sees them
 * as current.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;

public final class RootConfigUpdater {
    private static final Logger log = Logger.getLogger(RootConfigUpdater.class);

    private final ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles;
    private final File rootDir;

    public RootConfigUpdater(ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles, File rootDir) {
        this.rootConfigFiles = rootConfigFiles;
        this.rootDir = rootDir;
    }

    public boolean isPatchUpdated() {
        File[] files = rootDir.listFiles();
        // listFiles gives null when rootDir cannot be listed as a directory, and this is reported
        // as updated.
        if (files == null) return true;
        for (File file : files) {
            // Only jar files count as patches here, and files with no matching config file are
            // skipped.
            if (!file.isDirectory() && file.getName().endsWith(".jar") && !file.getName().startsWith("copy of ")) {
                ConfigFile configFile = rootConfigFiles.get(file.getName());
                if (configFile != null) {
                    // compare modification times at a resolution of two seconds
                    long configFileModifiedTime = configFile.getModifiedTime();
                    // Milliseconds are divided by 2000 with truncation. For example, 10999 ms and
                    // 11000 ms both give 5 and 12000 ms gives 6, so 11999 and 12000 differ by 1 ms
                    // yet land in different buckets.
                    configFileModifiedTime = configFileModifiedTime / 1000 / 2;
                    long lastModifiedTime = file.lastModified();
                    lastModifiedTime = lastModifiedTime / 1000 / 2;
                    if (configFileModifiedTime != lastModifiedTime) {
                        // An outdated read-only jar ends the scan with false, even if a later jar
                        // is writable and outdated.
                        if (!file.canWrite()) {
                            log.warn("RootConfigUpdater.Warn: Root config patch file needs to be updated but is read-only: " + file.getName());
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isEveryFileUpToDate() {
        File[] files = rootDir.listFiles();
        // A directory that cannot be listed is treated as up to date.
        if (files == null) return true;
        for (File file : files) {
            if (!file.isDirectory() && !file.getName().startsWith("copy of ")) {
                // Read-only files are warned about and skipped, so they never make this method
                // return false.
                if (!file.canWrite()) {
                    log.warn("RootConfigUpdater.Warn: Root config file is read-only: " + file.getName());
                } else {
                    ConfigFile configFile = rootConfigFiles.get(file.getName());
                    if (configFile != null) {
                        // compare modification times at a resolution of two seconds
                        long configFileModifiedTime = configFile.getModifiedTime();
                        configFileModifiedTime = configFileModifiedTime / 1000 / 2;
                        long lastModifiedTime = file.lastModified();
                        lastModifiedTime = lastModifiedTime / 1000 / 2;
                        if (configFileModifiedTime != lastModifiedTime) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean updateFiles() {

        File[] files = rootDir.listFiles();
        // Having nothing to update counts as success.
        if (files == null) return true;
        for (File file : files) {
            if (!file.isDirectory() && !file.getName().startsWith("copy of ")) {
                ConfigFile configFile = rootConfigFiles.get(file.getName());
                if (configFile != null) {

                    // compare modification times at a resolution of two seconds
                    long configFileModifiedTime = configFile.getModifiedTime();
                    configFileModifiedTime = configFileModifiedTime / 1000 / 2;
                    long lastModifiedTime = file.lastModified();
                    lastModifiedTime = lastModifiedTime / 1000 / 2;
                    if (configFileModifiedTime != lastModifiedTime) {
                        // The version is used only for the log line, and an empty version falls
                        // back to the config time printed as a date.
                        String version = configFile.getVersion().isEmpty() ? new Date(configFile.getModifiedTime()).toString() : configFile.getVersion();
                        try (InputStream inputStream = configFile.createInputStream()) {
                            FileUtils.writeBytes(file, inputStream);
                        } catch (IOException e) {
                            log.error("Updating root config file " + configFile.getName() + " failed " + ExceptionUtils.getMessage(e), e);
                            // Files handled before the failing one stay updated, and the remaining
                            // ones are not tried.
                            return false;
                        }
                        // Setting the file time to the config time is what makes the bucket
                        // comparison match on the next check. The assertion runs only with
                        // assertions enabled; otherwise a failed stamp goes unnoticed.
                        boolean successful = file.setLastModified(configFile.getModifiedTime());
                        if (log.isInfoEnabled())
                            log.info("Updating root config file " + configFile.getName() + " with version " + version);
                        assert successful;
                    }
                }
            }
        }
        return true;
    }

}
