/*
 * Keeps the files in a root directory in step with a selection of root config files, matching each
 * file to its config entry by file name. isEveryFileUpToDate only checks; updateFiles overwrites
 * every stale file with the config content and sets its modified time to the config's time, so a
 * later check sees it as current. Both skip subdirectories, names starting with "copy of " and
 * names the selection does not contain.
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

	/**
	 * Returns false at the first matched, writable file whose time falls in a different two-second
	 * window; read-only files are only warned about and skipped here, while updateFiles does not
	 * check canWrite.
	 */
	public boolean isEveryFileUpToDate() {
		File[] files = rootDir.listFiles();
		// listFiles gives null when rootDir is not a directory or cannot be read, and that case
		// counts as nothing to update.
		if (files == null) {
			return true;
		}
		for (File file : files) {
			if (file.isDirectory() || file.getName().startsWith("copy of ")) {
				continue;
			}
			if (!file.canWrite()) {
				log.warn("RootConfigUpdater.Warn: Root config file is read-only: " + file.getName());
				continue;
			}
			ConfigFile configFile = rootConfigFiles.get(file.getName());
			if (configFile == null) {
				continue;
			}
			// Integer division puts times into two-second windows: 10500 ms and 11999 ms both give
			// 5 and count as equal, while 12000 ms gives 6 and counts as different.
			long fileModifiedTime = configFile.getModifiedTime();
			// compare with a resolution of two seconds
			if (fileModifiedTime / 1000 / 2 != file.lastModified() / 1000 / 2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first IOException and returns false, so later files stay unchanged while files
	 * already written keep their new content.
	 */
	public boolean updateFiles() {

		File[] files = rootDir.listFiles();
		if (files == null) {
			return true;
		}
		for (File file : files) {
			if (file.isDirectory() || file.getName().startsWith("copy of ")) {
				continue;
			}
			ConfigFile configFile = rootConfigFiles.get(file.getName());
			if (configFile == null) {
				continue;
			}
			long fileModifiedTime = configFile.getModifiedTime();
			if (fileModifiedTime / 1000 / 2 != file.lastModified() / 1000 / 2) {

				// Only used for the log line; an empty version falls back to the config's modified
				// time formatted as a date.
				String version = configFile.getVersion().isEmpty() ? new Date(configFile.getModifiedTime()).toString() : configFile.getVersion();

				try {
					// try-with-resources closes the config stream even when writeBytes throws.
					try (InputStream inputStream = configFile.createInputStream()) {
						FileUtils.writeBytes(file, inputStream);
					}
					// Copying the config's modified time onto the file makes the two-second window
					// comparison match on the next check; the result is checked only by the
					// assert, so only when assertions are enabled.
					boolean success = file.setLastModified(configFile.getModifiedTime());

					if (log.isInfoEnabled()) {
						log.info("Updating root config file " + configFile.getName() + " with version " + version);
					}
					assert success;
				} catch (IOException e) {
					log.error("Updating root config file " + configFile.getName() + " failed " + ExceptionUtils.getMessage(e), e);
					return false;
				}
			}
		}
		return true;
	}
}
