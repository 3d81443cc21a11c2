/*
 * Keeps an unzipped module data set directory in step with its zipped ConfigFile, using a small
 * info file as a marker. The marker lives under the region home in temp/moduleDataSetsCheckSums.
 * It holds the relative directory, name, version and modification time of the config file last
 * extracted there. isModuleDataSetUpToDate compares that text with text built from the current
 * ConfigFile. updateModuleDataSetBinDir runs that check, refuses unexpected directories, closes
 * class loaders on the directory and deletes it. It then calls updateModuleDataSet, which unzips
 * the content and only then writes the marker.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utilities for updating module data set:
 * generate info file
 * check info file
 *
 * @see ZipUtils
 */
public final class ModuleDataSetUpdater {
    private ModuleDataSetUpdater() {

    }
    
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared by all threads, so formatting runs under a lock on this instance because
     * SimpleDateFormat is not thread-safe; the GMT zone keeps the marker text independent of the
     * host time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HHmmssSSS", Locale.US);
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns true only when the directory has at least one entry, the marker exists and its text
     * equals the text computed now; a missing directory, an empty one, a missing marker or a read
     * error all give false, which leads to a new extraction.
     */
    public static boolean isModuleDataSetUpToDate(final File moduleDataSetDir, final ConfigFile configFile, File regionHomeDir) {
        Arguments.require.notNull(configFile);
        final File[] files = moduleDataSetDir.listFiles();
        if (files == null) {
            return false;
        } else if (files.length == 0) {
            return false;
        } else {
            final File infoFile = getInfoFile(moduleDataSetDir, configFile, regionHomeDir);
            if (!infoFile.exists()) {
                return false;
            } else {
                try {
                    final String text = FileUtils.readText(infoFile);
                    return TextUtils.equals(text, getInfoFileText(moduleDataSetDir, regionHomeDir, configFile));
                } catch (IOException e) {
                    log.warn(String.format("ModuleDataSetUpdater.Warn: Error reading info file %s: %s", infoFile.getAbsolutePath(), e.getMessage()));
                    return false;
                }
            }

        }
    }

    private static File getInfoFile(final File moduleDataSetDir, final ConfigFile configFile, File regionHomeDir) {
        // The name is the SHA-256 hex of the directory path string, "@" and the config name, so
        // each directory and data set pair gets its own marker; the path is used as given, not
        // canonicalised.
        return new File(regionHomeDir, "temp/moduleDataSetsCheckSums/" +
                ChecksumUtils.toSha256BinHex(moduleDataSetDir + "@" + configFile.getName()) + ".info");
    }

    private static String getInfoFileText(final File moduleDataSetDir, File regionHomeDir, final ConfigFile configFile) {
        final String time;
        synchronized (dateFormat) {
            time = dateFormat.format(configFile.getModifiedTime());
        }
        String dirRelative = moduleDataSetDir.getPath();
        // Strips the region home prefix and its separator. For region home /r and directory
        // /r/bin, Math.min(3, 6) gives 3 and the result is bin. For a directory equal to /r,
        // Math.min(3, 2) gives 2, so the result is empty rather than an out-of-range index.
        if (dirRelative.startsWith(regionHomeDir.getPath())) {
            dirRelative = dirRelative.substring(Math.min(regionHomeDir.getPath().length() + 1, dirRelative.length()));
        }
        return String.format("dir=%s, name=%s, version=%s, modificationTime=%s",
                dirRelative, configFile.getName(), configFile.getVersion(), time);
    }

    public static void updateModuleDataSet(
            final File moduleDataSetDir,
            final ConfigFile configFile,
            final File regionHomeDir,
            final List<File> unzippedFiles)
            throws IOException {
        configFile.consumeRaw(inputStream -> {
            // A null stream means the config file has no content, and it is reported as a deleted
            // data set through an IOException.
            if (inputStream == null) {
                throw new IOException(String.format("ModuleDataSetUpdater.Error: Deleted module data set %s to directory %s: ",
                        configFile.getName(), moduleDataSetDir));
            }
            try (final ZipInputStream in = new ZipInputStream(inputStream)) {
                // An AtomicBoolean is a mutable flag the lambda can set, since locals captured by
                // a lambda must be effectively final.
                final AtomicBoolean atLeastOneChild = new AtomicBoolean(false);

                ZipUtils.unzipFiles(in, moduleDataSetDir, file -> {
                    // Each extracted jar file closes all BinDirClassLoader instances; every
                    // extracted file is also appended to the caller's unzippedFiles list.
                    if ("jar".equalsIgnoreCase(FileUtils.getFileExt(file))) {
                        BinDirClassLoader.closeAll();
                    }
                    unzippedFiles.add(file);
                    atLeastOneChild.set(true);
                    return true;
                });
                // An empty archive is only logged and the marker is still written, but
                // isModuleDataSetUpToDate returns false for an empty directory, so the set does
                // not count as up to date later.
                if (!atLeastOneChild.get()) {
                    log.warn("ModuleDataSetUpdater.Warn: No Entries found in data set " + configFile);
                }
            } catch (IOException e) {
                throw new IOException("ModuleDataSetUpdater.Error: Error unzipping module data set " +
                        configFile.getName() + " to directory " + moduleDataSetDir + ": " + e.getMessage(), e);
            }
        });
        // The marker is written only after extraction, so an exception while unzipping leaves no
        // marker matching this version and the next check extracts again.
        final File infoFile = getInfoFile(moduleDataSetDir, configFile, regionHomeDir);
        log.info(String.format("ModuleDataSetUpdater.Info: Updating ModuleDataSet %s", configFile.getName()));
        FileUtils.ensureDirExists(infoFile.getParentFile());
        FileUtils.writeText(infoFile, getInfoFileText(moduleDataSetDir, regionHomeDir, configFile));
    }

    public static void updateModuleDataSetBinDir(final File moduleDataSetDir,
                                                 final String moduleDataSetId,
                                                 final TaskRunDescriptor descriptor,
                                                 final ClassLoader parentClassLoader,
                                                 final String[] additionalClassPathFiles,
                                                 final File regionHomeDir)
            throws IOException {
        if (moduleDataSetId == null) {
            return;
        }
        final ConfigFile configFile = getActiveModuleDataSetFile(descriptor, moduleDataSetId);
        if (configFile == null) {
            throw new IOException("Config.Error: module data set " + moduleDataSetId + " does not exist!");
        }
        if (isModuleDataSetUpToDate(moduleDataSetDir, configFile, regionHomeDir)) {
            return;
        }
        // Deletion goes ahead only when the directory is named bin, ignoring case, or its
        // canonical path starts with the canonical region home path; otherwise the error is logged
        // and nothing changes.
        if (!TextUtils.equalsIgnoreCase("bin", moduleDataSetDir.getName()) &&
                !TextUtils.startsWithIgnoreCase(moduleDataSetDir.getCanonicalPath(), regionHomeDir.getCanonicalPath())) {
            log.error("Config.Error: Can not delete directory for module data set update " +
                    moduleDataSetDir.getAbsolutePath() + " because it is not called bin or a sub directory of the region home dir " +
                    regionHomeDir.getAbsolutePath() + "\n" +
                    "Module data set will not be updated");
            return;
        }
        if (parentClassLoader == null && additionalClassPathFiles == null) {
            BinDirClassLoader.close(moduleDataSetDir);
        } else {
            BinDirClassLoader.close(moduleDataSetDir, null, parentClassLoader, additionalClassPathFiles);
        }
        // The whole directory is removed before unzipping, so files absent from the new archive do
        // not remain.
        FileUtils.deleteIfExists(moduleDataSetDir);
        updateModuleDataSet(moduleDataSetDir, configFile, regionHomeDir, new ArrayList<>());
    }

    public static ConfigFile getActiveModuleDataSetFile(final TaskRunDescriptor descriptor, final String moduleDataSetId) {
        if (moduleDataSetId == null) {
            return null;
        } else {
            return descriptor.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleDataSetId);
        }
    }

}
