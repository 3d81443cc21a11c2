/*
 * Copies, moves or deletes files, either all at once through run or one file per call through
 * runLoop. With no filter the source path itself is the only entry; with a filter it is the
 * matching contents of the source directory. getFileList builds that list, and the looped path
 * caches it on the first hasNextLoop call. getDestinationFile maps each source to a target path,
 * adding any prefix and suffix. When a path holds a dynamic key, runLoop resolves property tags
 * before each step and can publish the destination name as a property for later activities.
 */
package nl.ixvodex.dataconversion;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileProcessingActivity implements Activity, RunInLoopActivity {

	protected enum ActivityType {
		COPY, MOVE, PURGE
	}

	private static final Logger log = LogManager.getLogger();

	private final ActivityType type;
	private final String id;
	private final File srcFile;
	private final FileFilter srcFileFilter;
	private final File destFile;
	private final String prefix;
	private final String suffix;
	private final boolean containsDynamicKey;

	private File[] fileList;
	private int loopIndex;
	private String currentFileNameProperty;

	public FileProcessingActivity(final ActivityType type, final String id, final File srcFile, final FileFilter srcFileFilter, final File destFile) {
		this(type, id, srcFile, srcFileFilter, destFile, null, null);
	}

	/**
	 * With no destination this constructor suits only PURGE, since COPY and MOVE throw on a null
	 * destFile.
	 */
	public FileProcessingActivity(final ActivityType type, final String id, final File srcFile, final FileFilter srcFileFilter) {
		this(type, id, srcFile, srcFileFilter, null);
	}

	public FileProcessingActivity(final ActivityType type, final String id, final File srcFile, final FileFilter srcFileFilter, final File destFile,
			final String prefix, final String suffix) {
		if (type == null) throw new IllegalArgumentException("type == null");
		if (id == null) throw new IllegalArgumentException("id == null");
		if (srcFile == null) throw new IllegalArgumentException("srcFile == null");
		// PURGE ignores the destination, so it alone may pass null.
		if ((type == ActivityType.COPY || type == ActivityType.MOVE) && destFile == null) throw new IllegalArgumentException("destFile == null");

		this.type = type;
		this.id = id;
		this.srcFile = srcFile;
		this.srcFileFilter = srcFileFilter;
		this.destFile = destFile;
		this.prefix = prefix;
		this.suffix = suffix;

		// Computed once from the keys set in DynamicGlobalProperties at construction, so keys
		// added later do not turn on tag resolution for this instance.
		this.containsDynamicKey = DynamicGlobalProperties.containsDynamicKey(srcFile.getPath()) || destFile != null &&
				DynamicGlobalProperties.containsDynamicKey(destFile.getPath());
	}

	public ActivityType getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public void runLoop() throws Exception {
		if (!hasNextLoop()) {
			throw new IllegalStateException(
					"RunInLoopActivity can not run again! Use method hasNextLoop to check if activity can be run again.");
		}

		File currentSrcFile;
		// A single file always uses index 0, so a dynamic single-file loop can keep stepping past
		// loopIndex 1 without going out of bounds.
		if (fileList.length == 1) {
			currentSrcFile = fileList[0];
		} else {
			currentSrcFile = fileList[loopIndex];
		}
		File destFile = this.destFile;
		// Tags are resolved from the absolute paths on every step, so a property set by an earlier
		// activity in the same pass changes which file is used.
		if (containsDynamicKey) {
			currentSrcFile = new File(DynamicGlobalProperties.resolvePropertyTags(currentSrcFile.getAbsolutePath()));
			if (destFile != null) {
				destFile = new File(DynamicGlobalProperties.resolvePropertyTags(destFile.getAbsolutePath()));
			}
		}
		final File currentDestFile = getDestinationFile(currentSrcFile, destFile);
		logDebugMessage(currentSrcFile, currentDestFile);
		execute(currentSrcFile, currentDestFile);

		// Publishes the destination base name, so "out/data.csv" gives "data". For PURGE the
		// destination is null, which clears the property.
		if (currentFileNameProperty != null) {
			if (currentDestFile == null) {
				DynamicGlobalProperties.set(currentFileNameProperty, null);
			} else {
				DynamicGlobalProperties.set(currentFileNameProperty, FileUtils.getNameWithoutExt(currentDestFile));
			}
		}

		// hasNextLoop compares this index with the cached list length to end a multi-file loop.
		loopIndex++;
	}

	public boolean hasNextLoop() {
		initLoop();
		// With a dynamic key and a single file the count never ends the loop; only the runner
		// timeout or another activity does.
		return fileList.length > 0 && (containsDynamicKey && fileList.length == 1 || loopIndex < fileList.length);
	}

	/**
	 * Builds a fresh list on each call and neither resolves dynamic tags nor sets the file-name
	 * property.
	 */
	public void run() throws Exception {
		logDebugMessage(srcFile, destFile);

		final File[] files = getFileList();
		for (final File file : files) {
			final File currentDestFile = getDestinationFile(file, destFile);

			execute(file, currentDestFile);
		}
	}

	public void setCurrentFileNameProperty(final String currentFileNameProperty) {
		this.currentFileNameProperty = currentFileNameProperty;
	}

	private void execute(final File file, File destFile) throws IOException {
		// An existing destination directory with a file source gets the source name appended, so
		// the operation targets a file inside the directory.
		if (destFile != null && destFile.isDirectory() && !file.isDirectory()) {
			destFile = new File(destFile, file.getName());
		}

		switch (type) {
			case MOVE:
				FileUtils.move(file, destFile, StandardCopyOption.REPLACE_EXISTING);
				break;
			case COPY:
				FileUtils.copy(file, destFile);
				break;
			case PURGE:
				FileUtils.delete(file);
				break;
		}
	}

	/**
	 * A destination judged a file supplies its own name and parent folder; otherwise it is treated
	 * as a folder and the source name is kept. With prefix "a_", suffix "_b", source "data.csv"
	 * and folder "out", this gives "out/a_data_b.csv".
	 */
	private File getDestinationFile(final File srcFile, final File destFile) {
		if (destFile == null) {
			return null;
		}
		final String fileName;
		final String destFolder;
		if (isFile(destFile)) {
			fileName = destFile.getName();
			destFolder = destFile.getAbsoluteFile().getParentFile().getAbsolutePath();
		} else {
			fileName = srcFile.getName();
			destFolder = destFile.getAbsolutePath();
		}

		if (prefix != null || suffix != null) {

			StringBuilder builder = new StringBuilder();
			if (prefix != null) builder = builder.append(prefix);

			final String ext = FileUtils.getFileExt(fileName);
			builder = builder.append(FileUtils.getNameWithoutExt(fileName));
			if (suffix != null) builder = builder.append(suffix);
			if (ext != null) builder = builder.append('.').append(ext);

			return new File(destFolder, builder.toString());
		} else {
			return new File(destFolder, fileName);
		}
	}

	private void logDebugMessage(final File currentSrcFile, final File currentDestFile) {
		if (log.isDebugEnabled()) {
			final StringBuilder stringBuffer = new StringBuilder(String.valueOf(loopIndex)).append(" Running ").append(type).append(" activity: ")
					.append(id).append(" with settings: ").append("source=").append(currentSrcFile.getAbsolutePath());
			if (srcFileFilter != null) stringBuffer.append(", filter=").append(srcFileFilter.toString());
			if (currentDestFile != null) stringBuffer.append(", dest=").append(currentDestFile.getAbsolutePath());

			log.debug(stringBuffer.toString());
		}
	}

	/**
	 * listFiles returns null when srcFile is not a directory or cannot be read. That becomes an
	 * empty array, so hasNextLoop is false at once and run does nothing.
	 */
	private File[] getFileList() {
		final File[] files;
		if (srcFileFilter == null) {
			files = new File[] { srcFile };
		} else {
			files = srcFile.listFiles(srcFileFilter);
		}

		if (files == null) return Clasz.files.emptyArray();
		else return files;
	}

	/**
	 * Runs once per instance, so files that appear after the first hasNextLoop are not picked up
	 * by the loop.
	 */
	private void initLoop() {
		if (fileList == null) {
			fileList = getFileList();
			loopIndex = 0;
			log.info("Initializing looped {} activity {}: file count= {}", type, id, fileList.length);
		}
	}

	/**
	 * An existing path is judged by the file system. A missing path counts as a file only when
	 * FileUtils.getFileExt gives a non-empty extension.
	 */
	private boolean isFile(final File destFile) {
		if (destFile == null) {
			return false;
		} else if (destFile.exists()) {
			return destFile.isFile();
		} else {
			return FileUtils.getFileExt(destFile).length() > 0;
		}
	}

}
