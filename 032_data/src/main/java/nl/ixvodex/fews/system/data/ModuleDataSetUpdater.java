/*
 * Unpacks a module data set, given either as a directory or as a zip stream, into a target
 * directory and writes an info file so later calls can skip unchanged sets.
 * isModuleDataSetUpToDate compares the stored info text with text rebuilt from the target path and
 * the set's name, version and modification time. updateModuleDataSet writes that text after a
 * successful unpack. updateModuleDataSetBinDir combines them: it skips up-to-date sets, releases
 * class loaders on the directory, deletes it and unpacks afresh.
 */
package nl.ixvodex.fews.system.data;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleDataSetUpdater {

	private static final Logger log = LogManager.getLogger();

	private ModuleDataSetUpdater() { }

	public static boolean isModuleDataSetUpToDate(File targetDir, ConfigFile dataSet, File regionHome) {
		Arguments.require.notNull(dataSet);
		
		// listFiles returns null when the directory is missing or unreadable; that and an empty
		// directory both count as out of date.
		File[] existingFiles = targetDir.listFiles();
		if (existingFiles == null) {
			return false;
		}
		if (existingFiles.length == 0) {
			return false;
		}
		
		File infoFile = getInfoFile(targetDir, dataSet, regionHome);
		if (!infoFile.exists()) {
			return false;
		}

		try {
			// Up to date only when the stored text matches exactly; a read error is logged and
			// also counts as out of date.
			return TextUtils.equals(FileUtils.readText(infoFile), getInfoFileText(targetDir, regionHome, dataSet));
		} catch (IOException e) {
			log.warn("ModuleDataSetUpdater.Warn: Error reading info file %s: %s", infoFile.getAbsolutePath(), e);
		}
		
		return false;
	}

	private static File getInfoFile(File moduleDataBinDir, ConfigFile dataSet, File regionHome) {
		// Target dirs outside the region home keep "<name>.info" inside themselves; dirs under it
		// get a file in temp/moduleDataSetsCheckSums named by the SHA-256 hex of "dir@name", so
		// different dirs holding the same set get separate info files.
		if (!TextUtils.startsWithIgnoreCase(moduleDataBinDir.getAbsolutePath(), regionHome.getAbsolutePath())) {
			return new File(moduleDataBinDir, dataSet.getName() + ".info");
		}
		return new File(
			regionHome,
			String.format(
				"temp/moduleDataSetsCheckSums/%s.info",
				ChecksumUtils.toSha256BinHex(String.format("%s@%s", moduleDataBinDir, dataSet.getName()))
			)
		);
	}

	private static String getInfoFileText(File targetDir, File regionHome, ConfigFile dataSet) {
		// The time is formatted in GMT with a fixed locale, so the text does not depend on the
		// machine's zone or locale.
		String dataSetModificationTime = FastDateFormat.getInstance("yyyyMMdd.HHmmssSSS", TimeZoneUtils.GMT, Locale.US, null)
												   .format(dataSet.getModifiedTime());
		String targetDirPath = targetDir.getPath();
		if (targetDirPath.startsWith(regionHome.getPath())) {
			// Makes the path relative, e.g. region home r and target r/bin give bin; Math.min
			// keeps the index in range when the target is the region home itself, giving an empty
			// dir value.
			targetDirPath = targetDirPath.substring(Math.min(regionHome.getPath().length() + 1, targetDirPath.length()));
		}
		return String.format(
			"dir=%s, name=%s, version=%s, modificationTime=%s",
			targetDirPath,
			dataSet.getName(),
			dataSet.getVersion(),
			dataSetModificationTime
		);
	}

	public static void updateModuleDataSet(File targetDir, ConfigFile dataSet, File regionHome, ListBuilder<File> files) throws IOException {
		log.info("Updating ModuleDataSet %s", dataSet.getName());
		int failureCount = 0;
		// The loop ends by break on success or by throwing; continue is the only way back to
		// another attempt.
		while (true) {
			try {
				File dataSetFile = dataSet.getFile();
				if (dataSetFile != null && dataSetFile.isDirectory()) {
					updateDataSetFromDir(targetDir, dataSet, files, dataSetFile);
				} else {
					dataSet.consumeRaw(stream -> updateDataSetFromZip(targetDir, dataSet, files, stream));
				}
				// Targets under the system temp dir get no info file outside unit tests, so they
				// always report out of date and are unpacked again.
				if (targetDir.getPath().startsWith(SystemUtils.getTempDir().getPath()) && !SystemUtils.isUnitTestRunning()) {
					break;
				}
				File infoFile = getInfoFile(targetDir, dataSet, regionHome);
				FileUtils.ensureDirExists(infoFile.getParentFile());
				FileUtils.writeText(infoFile, getInfoFileText(targetDir, regionHome, dataSet));

				break;
			} catch (IOException e) {
				// failureCount++ < 10 allows ten retries after the first attempt, eleven attempts
				// in all, and only for IORecoverableException.
				if (e instanceof IORecoverableException && failureCount++ < 10) {
					// try again to read the data set
					continue;
				}
				// Messages already carrying the prefix are rethrown unchanged, so nested calls do
				// not wrap the error twice.
				if (ExceptionUtils.messageContains(e, "ModuleDataSetUpdater.Error")) { // Exception is already handled
					throw e;
				}
				throw new IOException(String.format("ModuleDataSetUpdater.Error: Error unzipping module data set %s to directory %s: %s", dataSet.getName(), targetDir, e.getMessage()), e);
			}
		}
	}

	private static void updateDataSetFromZip(File targetDir, ConfigFile dataSet, ListBuilder<File> files, FastBufferedInputStream stream) throws IOException {
		try (ZipInputStream zipInputStream = new ZipInputStream(stream)) {
			AtomicBoolean entryFound = new AtomicBoolean(false);
			ZipUtils.unzipFiles(
					zipInputStream,
					targetDir,
					(f) -> {
						// Any jar entry closes every BinDirClassLoader before the file is
						// recorded.
						if ("jar".equalsIgnoreCase(FileUtils.getFileExt(f))) {
							BinDirClassLoader.closeAll();
						}
						files.add(f);
						entryFound.set(true);
						return true;
					}
			);
			if (!entryFound.get()) {
				log.warn("ModuleDataSetUpdater.Warn: No Entries found in data set %s", dataSet);
			}
		}
	}

	private static void updateDataSetFromDir(File targetDir, ConfigFile dataSet, ListBuilder<File> files, File dataSetFile) throws IOException {
		// The whole source dir is copied first; the list then records each file FileUtils.getFiles
		// returns for the source dir.
		FileUtils.copy(dataSetFile, targetDir);
		File[] sourceFiles = FileUtils.getFiles(dataSetFile);
		AtomicBoolean entryFound = new AtomicBoolean(false);
		ObjectArrayUtils.forEach(
			sourceFiles,
			(f) -> {
				if ("jar".equalsIgnoreCase(FileUtils.getFileExt(f))) {
					BinDirClassLoader.closeAll();
				}
				files.add(f);
				entryFound.set(true);
			}
		);
		if (!entryFound.get()) {
			log.warn("ModuleDataSetUpdater.Warn: No Entries found in data set %s", dataSet);
		}
	}

	public static void updateModuleDataSetBinDir(
		File targetDir,
		@Nullable String dataSetName,
		TaskRunDescriptor taskRun,
		@Nullable ClassLoader loader,
		@Nullable String[] exclusions,
		File regionHome,
		ConfigFile clientConfigFile
	) throws Exception {
		if (dataSetName == null)
			return;
		
		ConfigFile dataSet = ObjectUtils.requireNonNull(
			getActiveModuleDataSetFile(taskRun, dataSetName),
			clientConfigFile.message("module data set %s does not exist!", dataSetName)
		);

		// Skip update when the module data set is still up to date
		if (isModuleDataSetUpToDate(targetDir, dataSet, regionHome)) {
			log.debug("Not updating module data set because it is still up te date");
			return;
		}

		// Safety check: targetDir may be deleted
		if (!TextUtils.equalsIgnoreCase("bin", targetDir.getName()) && !TextUtils.startsWithIgnoreCase(targetDir.getCanonicalPath(), regionHome.getCanonicalPath())) {
			log.error(
				"Config.Error: Can not delete directory for module data set update %s because it is not called bin or a sub directory of the region home dir %s%n" +
				"Module data set will not be updated",
				targetDir.getAbsolutePath(),
				regionHome.getAbsolutePath()
			);
			return;
		}

		// Release locked jar files
		if (loader == null && exclusions == null) {
			BinDirClassLoader.close(targetDir);
		} else {
			BinDirClassLoader.close(targetDir, null, loader, exclusions);
		}
		FileUtils.deleteIfExists(targetDir);

		// Unpack moduleDataSet to binDir
		updateModuleDataSet(targetDir, dataSet, regionHome, Clasz.files.newListBuilder());
	}

	@Nullable
	@SuppressWarnings("deprecation")
	public static ConfigFile getActiveModuleDataSetFile(TaskRunDescriptor taskRun, @Nullable String moduleDataSetId) {
		// A null id returns null without touching the task run.
		if (moduleDataSetId == null) {
			return null;
		}
		return taskRun.getRunTime().getActiveConfigFiles().getActiveModuleDataSetFiles().get(moduleDataSetId);
	}
}
