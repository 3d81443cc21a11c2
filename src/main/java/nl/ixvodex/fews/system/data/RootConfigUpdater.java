/*
 * Keeps the plain files in a directory in step with a selection of root config files, matched by
 * file name. isEveryFileUpToDate only compares times and reports, while updateFiles rewrites each
 * stale file from its config entry and stamps it with the entry's modified time, so a later check
 * sees it as current.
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

/**
 * This class updates the root config files stored in a directory.
 */

public class RootConfigUpdater {

	private static final Logger log = Logger.getLogger(RootConfigUpdater.class);

	private ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles;
	private File rootDir;


	public RootConfigUpdater(ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles, File rootDir) {
		this.rootConfigFiles = rootConfigFiles;
		this.rootDir = rootDir;
	}

	public boolean isEveryFileUpToDate() {
		File[] files = rootDir.listFiles();
		// listFiles gives null when rootDir is not a readable directory, which counts as up to
		// date.
		if (files == null) return true;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// Directories and files whose name starts with "copy of " are never compared.
			if (!file.isDirectory() && !file.getName().startsWith("copy of ")) {
				if (!file.canWrite())
					log.warn("RootConfigUpdater.Warn: Root config file is read-only: " + file.getName());
				else {
					ConfigFile configFile = rootConfigFiles.get(file.getName());
					// Times are compared in whole two-second steps, so 10999 ms and 11500 ms both
					// give 5 and count as equal. A file without a matching config entry is
					// ignored.
					if (configFile != null && configFile.getModifiedTime() / 1000 / 2 != file.lastModified() / 1000 / 2)
						return false;
				}
			}
		}
		return true;
	}

	public void updateFiles() throws DataStoreException {
		File[] files = rootDir.listFiles();
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!file.isDirectory() && !file.getName().startsWith("copy of ")) {
				ConfigFile configFile = rootConfigFiles.get(file.getName());
				if (configFile != null && configFile.getModifiedTime() / 1000 / 2 != file.lastModified() / 1000 / 2) {
					// An empty version is logged as the entry's modified time in date form.
					String version = configFile.getVersion().length() == 0 ? new Date(configFile.getModifiedTime()).toString() : configFile.getVersion();
					log.info("Updating root config file " + configFile.getName() + " with version " + version);
					try {
						InputStream inputStream = configFile.createInputStream();
						try {
							FileUtils.writeBytes(file, inputStream);
						}
						finally {
							// Closing in finally releases the stream even when the write throws.
							inputStream.close();
						}
						// Without this stamp the times would still differ and the file would be
						// rewritten on every call. The assert is only checked when assertions are
						// enabled.
						boolean successful = file.setLastModified(configFile.getModifiedTime());
						assert successful;
					}
					catch (IOException e) {
						// A failed file is logged and the loop goes on with the next file.
						log.error("Updating root config file " + configFile.getName() + " failed " + ExceptionUtils.getMessage(e), e);
					}

				}
			}
		}
	}

}
