/*
 * Keeps a bin directory in step with a zipped module data set stored as a config file. An info
 * text records the relative directory, the file name, the version and the modification time. A
 * directory counts as up to date when the stored info file holds exactly that text. When it does
 * not, the directory is checked against a guard, its class loaders are closed, it is deleted, and
 * the zip is unpacked again. Then the info file is rewritten.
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
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleDataSetUpdater {
    private static final Logger log = LogManager.getLogger();
    /**
     * Formats modification times in GMT down to milliseconds, so the info text does not depend on
     * the machine's time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HHmmssSSS", Locale.US);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private ModuleDataSetUpdater() { }

    /**
     * False when the directory is missing or unreadable (listFiles gives null), is empty, has no
     * info file, or holds info text that differs; a read error is logged and also gives false;
     * configFile must not be null.
     */
    public static boolean isModuleDataSetUpToDate(final File directory, final ConfigFile configFile, final File regionConfigFilesDir) {
        Arguments.require.notNull(configFile);
        File[] files = directory.listFiles();
        if (files == null)
            return false;
        if (files.length == 0)
            return false;
        File infoFile = getInfoFile(directory, configFile, regionConfigFilesDir);
        if (!infoFile.exists())
            return false;
        try {
            return TextUtils.equals(FileUtils.readText(infoFile), getInfoFileText(directory, regionConfigFilesDir, configFile));
        } catch (IOException e) {
            log.warn("ModuleDataSetUpdater.Warn: Error reading info file " + infoFile.getAbsolutePath() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The info file lives inside the bin directory unless that directory is under the region
     * config dir; then it is kept under temp/moduleDataSetsCheckSums, named by the SHA-256 hex of
     * "path@name", so the unpacked directory itself holds only zip content.
     */
    private static File getInfoFile(final File bindir, final ConfigFile configFile, final File regionConfigFilesDir) {
        if (!TextUtils.startsWithIgnoreCase(bindir.getAbsolutePath(), regionConfigFilesDir.getAbsolutePath()))
            return new File(bindir, configFile.getName() + ".info");
        else
            return new File(regionConfigFilesDir, "temp/moduleDataSetsCheckSums/" + ChecksumUtils.toSha256BinHex(bindir + "@" + configFile.getName()) + ".info");
    }

    private static String getInfoFileText(final File bindir, final File regionConfigFilesDir, final ConfigFile configFile) {
        String fileModified = dateFormat.format(configFile.getModifiedTime());
        String bindirAbsolutePath = bindir.getPath();
        // Example: region "/r" and bindir "/r/Modules/x" give substring(3), which is "Modules/x";
        // when bindir equals "/r", Math.min caps the index at the length and the result is "".
        if (bindirAbsolutePath.startsWith(regionConfigFilesDir.getPath())) // relativize path
            bindirAbsolutePath = bindirAbsolutePath.substring(Math.min(regionConfigFilesDir.getPath().length() + 1, bindirAbsolutePath.length()));
        return String.format("dir=%s, name=%s, version=%s, modificationTime=%s", bindirAbsolutePath, configFile.getName(), configFile.getVersion(), fileModified);
    }

    /**
     * @param bindir updated bin directory
     * @param configFile module data set file
     * @param regionConfigFilesDir region config files dir
     * @param updatedFiles becomes list of files updated
     */
    public static void updateModuleDataSet(
            final File bindir,
            final ConfigFile configFile,
            final File regionConfigFilesDir,
            final List<File> updatedFiles
    ) throws IOException {
        // A null content stream means the module data set was deleted and is reported as an
        // IOException.
        configFile.consumeRaw(content -> {
            if (content == null)
                throw new IOException(String.format("ModuleDataSetUpdater.Error: Deleted module data set %s to directory %s: ", configFile.getName(), bindir));
            try (ZipInputStream zis = new ZipInputStream(content)) {
                AtomicBoolean written = new AtomicBoolean(false);
                ZipUtils.unzipFiles(zis, bindir, file -> {
                    // Every bin dir class loader is closed whenever a jar is among the unpacked
                    // files, so that loaded classes do not keep using a replaced jar.
                    if ("jar".equalsIgnoreCase(FileUtils.getFileExt(file))) // a jar is replaced, close the bin dir class loaders
                        BinDirClassLoader.closeAll();

                    updatedFiles.add(file);
                    written.set(true);
                    return true;
                });

                // An empty zip is not an error: only a warning is logged, and the info file is
                // still written.
                if (!written.get()) // support empty module data set
                    log.warn("ModuleDataSetUpdater.Warn: No Entries found in data set " + configFile);
            } catch (IOException e) {
                // Rewraps unzip failures with the data set name and the target directory, keeping
                // the cause.
                throw new IOException("ModuleDataSetUpdater.Error: Error unzipping module data set " + configFile.getName() + " to directory " + bindir + ": " + e.getMessage(), e);
            }
        });

        // Directories under the system temp dir get no info file.
        if (bindir.getPath().startsWith(SystemUtils.getTempDir().getPath()))
            return; // bindir under temp, do not write checksum / version file


        final File versionFile = getInfoFile(bindir, configFile, regionConfigFilesDir);
        log.info(String.format("ModuleDataSetUpdater.Info: Updating ModuleDataSet %s", configFile.getName()));
        // The parent may not exist yet, for example the temp/moduleDataSetsCheckSums folder.
        FileUtils.ensureDirExists(versionFile.getParentFile());
        FileUtils.writeText(versionFile, getInfoFileText(bindir, regionConfigFilesDir, configFile));
    }

    /**
     * Helper for updating bin directory.
     * Looks up the module data set file specified by module data set name and, when it is not up to date,
     * closes the bin directory class loader, deletes the bin directory and unzips the module data set into it.
     *
     * @param binDir             bin directory
     * @param moduleDataSetName  module data set name to use when updated
     * @param taskRunDescriptor  task run descriptor
     * @param autoCloseableClass class loader passed on when closing the bin directory
     * @param commaSeparatedPrefixes prefixes passed on when closing the bin directory
     * @param regionConfigFilesDir region config files dir
     */
    public static void updateModuleDataSetBinDir(
            final File binDir,
            final String moduleDataSetName,
            final TaskRunDescriptor taskRunDescriptor,
            final ClassLoader autoCloseableClass,
            final String[] commaSeparatedPrefixes,
            final File regionConfigFilesDir
    ) throws IOException {
        if (moduleDataSetName == null)
            return;
        ConfigFile configFile = getActiveModuleDataSetFile(taskRunDescriptor, moduleDataSetName);
        if (configFile == null)
            throw new IOException("Config.Error: module data set " + moduleDataSetName + " does not exist!");

        if (isModuleDataSetUpToDate(binDir, configFile, regionConfigFilesDir))
            return;

        // Guard before the recursive delete: the directory must be named bin (case ignored) or
        // must lie, by canonical path, under the region config dir; otherwise an error is logged
        // and nothing is updated.
        if (!TextUtils.equalsIgnoreCase("bin", binDir.getName()) && !TextUtils.startsWithIgnoreCase(binDir.getCanonicalPath(), regionConfigFilesDir.getCanonicalPath())
        ) {
            log.error("Config.Error: Can not delete directory for module data set update " + binDir.getAbsolutePath() + " because it is not called bin or a sub directory of the region home dir " + regionConfigFilesDir.getAbsolutePath() + "\nModule data set will not be updated");
            return;
        }

        // With both arguments null the plain close(binDir) overload is used.
        if (autoCloseableClass == null && commaSeparatedPrefixes == null)
            BinDirClassLoader.close(binDir);
        else
            BinDirClassLoader.close(binDir, null, autoCloseableClass, commaSeparatedPrefixes);

        // The old directory is removed completely, so files that are no longer in the zip do not
        // remain.
        FileUtils.deleteIfExists(binDir);

        // The list of updated files is not needed here, so a throwaway list is passed.
        updateModuleDataSet(binDir, configFile, regionConfigFilesDir, new ArrayList<>());
    }

    /**
     * Null name gives null; otherwise the active module data set files of the run time are looked
     * up by name, and callers treat null as not existing.
     */
    public static ConfigFile getActiveModuleDataSetFile(final TaskRunDescriptor taskRunDescriptor, final String moduleDataSetName) {
        if (moduleDataSetName == null)
            return null;
        return taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleDataSetName);
    }

}
