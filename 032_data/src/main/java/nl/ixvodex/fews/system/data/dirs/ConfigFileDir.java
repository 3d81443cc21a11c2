/*
 * Keeps a directory tree of configuration files for one ConfigType in sync with an array of
 * ConfigFile entries. getAll walks the tree with a FileVisitor and hands each file to putFile,
 * which checks the name, splits it into name, version and default tag, and keys the entry with
 * getId; files it rejects mark the data as not valid. When a WatchService is given, the mark
 * methods record changes between calls, so getAll can patch the previous array from modifiedFiles
 * instead of walking again, and falls back to a full walk when forceFullScan is set. An optional
 * edit directory holds edited copies that are read, committed or reverted per file.
 */
package nl.ixvodex.fews.system.data.dirs;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AsynchronousInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.String.format;
import static java.lang.System.currentTimeMillis;
import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.CollectionUtils.replace;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.getFileExt;
import static nl.ixvodex.util.FileUtils.getNameWithoutExt;
import static nl.ixvodex.util.FileUtils.getPathWithoutExt;
import static nl.ixvodex.util.FileUtils.move;
import static nl.ixvodex.util.FileUtils.newBufferedInputStream;
import static nl.ixvodex.util.FileUtils.newLineReader;
import static nl.ixvodex.util.FileUtils.writeBytes;
import static nl.ixvodex.util.FileUtils.writeText;
import static nl.ixvodex.util.MemorySizeUtils.getShallowSizeOf;
import static nl.ixvodex.util.MemorySizeUtils.isAlreadyCounted;
import static nl.ixvodex.util.TextUtils.getUtfLen;
import static nl.ixvodex.util.TextUtils.intern;
import static nl.ixvodex.util.TextUtils.internEquals;
import static nl.ixvodex.util.TextUtils.split;
import static nl.ixvodex.util.TextUtils.startWith;

public final class ConfigFileDir<D extends Type> implements ConfigFilesStorage<D> {
	public static final Clasz<ConfigFileDir<?>> clasz = Clasz.get(ConfigFileDir.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Root of the scanned tree; relative sub directory names are cut from paths below it by
	 * dropping its path plus one separator character.
	 */
	private final File dir;
	@Nullable
	private final File editDir;
	private final String name;
	/**
	 * Snapshot taken in the constructor; exists() does not look at the disk again.
	 */
	private final boolean exists;
	private final ConfigType configType;
	private final ConfigFileCache configFileCache;
	@Nullable
	private final WatchService watchService;
	private final Consumer<WatchKey, Error> watchKeyConsumer;
	/**
	 * Relative sub directory paths already registered with the watch service, with null standing
	 * for the root, so each directory is registered once until markDirReplaced clears the set.
	 */
	private final Set<String> watchedDirs;
	/**
	 * When set, files with the "info" extension that fail the required-extension check are skipped
	 * without a warning.
	 */
	private final boolean obsoleteExternalColdStatesDir;
	/**
	 * Long.MIN_VALUE means getAll has not run yet; the first scan replaces it with the current
	 * time.
	 */
	private long lastModifiedTime;
	private boolean editDirExists;
	/**
	 * Pending single-file changes, keyed by the same ids getAll uses, collected by
	 * markFileModified and applied on the next incremental getAll.
	 */
	private final Map<CharSequence, ConfigFile> modifiedFiles;
	private boolean forceFullScan;
	private boolean dataValid;

	public ConfigFileDir(final File dir, @Nullable final File editDir,
	                     final ConfigType configType,
	                     final ConfigFileCache configFileCache,
	                     @Nullable final WatchService watchService,
			final Consumer<WatchKey, Error> watchKeyConsumer, final boolean obsoleteExternalColdStatesDir) {
		Arguments.require.notNull(configFileCache);
		this.watchedDirs = new HashSet<>();
		// Sentinel that getAll tests to recognise its first call.
		this.lastModifiedTime = Long.MIN_VALUE;
		this.modifiedFiles = new HashMap<>();
		this.forceFullScan = false;
		this.dataValid = true;
		this.dir = dir;
		this.editDir = editDir;
		// Cached once here; markEdited sets it later, so putFile only probes the edit directory
		// after it is known to exist.
		this.editDirExists = editDir != null && editDir.exists();
		this.name = dir.getName();
		this.exists = dir.exists();
		this.configType = configType;
		this.configFileCache = configFileCache;
		this.watchService = watchService;
		this.watchKeyConsumer = watchKeyConsumer;
		this.obsoleteExternalColdStatesDir = obsoleteExternalColdStatesDir;
	}

	@Override
	public boolean isDataValid() {
		return dataValid;
	}

	@Override
	public ConfigFileCache getConfigFileCache() {
		return configFileCache;
	}

	@Override
	public void setPurgeRecordsRunning(final boolean purgeRecordsRunning) { }

	@Override
	public ConfigType getConfigType() {
		return configType;
	}

	@Override
	public synchronized ConfigFile[] getAll(@Nullable final ConfigFile[] currentAll,
	                                        final ConfigFiles<D> files) throws DataStoreException {
		// Fails instead of returning an empty array when the root directory is missing.
		if (!dir.exists())
			throw new DataStoreException(format("file not found %s", dir));

		dataValid = true;
		final boolean firstScan = lastModifiedTime == Long.MIN_VALUE;
		if (firstScan)
			lastModifiedTime = currentTimeMillis();

		// Incremental path: it needs a watch service, a previous result and no pending full-scan
		// request; otherwise the code falls through to the full walk below.
		if (watchService != null && !forceFullScan && !firstScan && currentAll != null) {
			if (modifiedFiles.isEmpty())
				return currentAll;

			// Copies the previous array position by position, swapping in the changed entry for
			// each id found in modifiedFiles, so the order of entries stays the same.
			final ConfigFile[] all = ConfigFile.clasz.newArray(currentAll.length);
			for (int i = 0; i < all.length; i++) {
				final ConfigFile c = currentAll[i];
				final ConfigFile modifiedFile = modifiedFiles.get(getId(
						c.getSubDirectory(), c.getBareName(), c.getExtension(), c.getVersion()));
				// A changed post-fix or sub directory means the file moved to another id or
				// position, which a slot-for-slot swap cannot express, so the patch is abandoned
				// for a full walk.
				if (modifiedFile != null &&
						(!TextUtils.equals(modifiedFile.getFileNamePostFix(), c.getFileNamePostFix()) ||
							!TextUtils.equals(modifiedFile.getSubDirectory(), c.getSubDirectory()))) {
					forceFullScan = true;
					break;
				}
				all[i] = modifiedFile == null ? c : modifiedFile;
			}
			modifiedFiles.clear();
			if (!forceFullScan)
				return all;
		}

		// From here a full walk runs; it resets forceFullScan to false except on the first call.
		modifiedFiles.clear();
		forceFullScan = firstScan;
		// LinkedHashMap keeps entries in visiting order, which becomes the order of the returned
		// array.
		final Map<CharSequence, ConfigFile> configFilesById = new LinkedHashMap<>(10);
		// Lower-cased file names seen so far, used by putFile to detect names that differ only in
		// case across the tree.
		final Map<String, File> fileNames = new HashMap<>();
		// Stack of relative sub directory names matching the walk depth, so each visited file
		// learns its sub directory from the top entry.
		final LinkedList<String> subDirsStack = new LinkedList<>();
		final FileVisitor<Path> fileVisitor = new FileVisitor <Path>() {

			@Override public FileVisitResult preVisitDirectory(final Path _dir, final BasicFileAttributes attrs) throws IOException {
				final File dir = _dir.toFile();
				// Version-control folders are skipped with their whole subtree.
				if (dir.getName().endsWith(".scc"))
					return SKIP_SUBTREE;
				if (dir.getName().endsWith(".svn"))
					return SKIP_SUBTREE;
				if (dir.getName().equals(".git"))
					return SKIP_SUBTREE;
				// A directory whose name ends with .zip is passed to putFile as a single entry
				// under the enclosing sub directory and not descended into.
				if (dir.getName().endsWith(".zip")) {
					// Treat ZIP directories as files
					final String subDir = subDirsStack.getLast();
					if (!putFile(fileNames, configFilesById, subDir, _dir.toFile(), attrs, files))
						dataValid = false;
					return SKIP_SUBTREE;
				}

				// Example: with root /cfg/Maps, the directory /cfg/Maps/a/b becomes the interned
				// string a/b, and the root itself becomes null.
				final String subDir = dir.equals(ConfigFileDir.this.dir)
						? null
						: intern(dir.getPath().substring(ConfigFileDir.this.dir.getPath().length() + 1));
				// Registration happens only on walks after the first, and only for directories not
				// yet in watchedDirs; the WatchKey is passed to watchKeyConsumer.
				if (!firstScan && watchService != null && watchedDirs.add(subDir))
					watchKeyConsumer.accept(_dir.register(watchService, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY));
				subDirsStack.add(subDir);
				return CONTINUE;
			}

			@Override public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) {
				// Pops the entry pushed in preVisitDirectory; skipped subtrees return before
				// pushing, so nothing is popped for them.
				subDirsStack.removeLast();
				return CONTINUE;
			}

			@Override public FileVisitResult visitFile(final Path path, final BasicFileAttributes attrs) {
				final File file = path.toFile();
				if (file.getPath().endsWith(".gitIgnore"))
					return CONTINUE;
				if (!putFile(fileNames, configFilesById, subDirsStack.getLast(), file, attrs, files))
					dataValid = false;
				return CONTINUE;
			}

			// Unreadable entries are logged and skipped so one bad file does not end the walk.
			@Override public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
				log.error("Can not access %s %s", file, exc);
				return CONTINUE;
			}
		};
		try {
			Files.walkFileTree(dir.toPath(), fileVisitor);
		} catch (final IOException e) {
			throw new DataStoreException(e);
		}

		// Return full scan result
		return ConfigFile.clasz.newArrayFrom(configFilesById.values());
	}

	/**
	 * Called when a file appears or disappears: a new or missing entry cannot be patched into the
	 * fixed-length array, so the next getAll walks the whole tree.
	 */
	synchronized void markFileAddedOrRemoved() {
		if (watchService == null)
			return;

		forceFullScan = true;
		modifiedFiles.clear();
		lastModifiedTime = currentTimeMillis();
	}

	/**
	 * Like markFileAddedOrRemoved, but also forgets every watch registration so the next full walk
	 * registers all directories again.
	 */
	synchronized void markDirReplaced() {
		if (watchService == null)
			return;

		forceFullScan = true;
		modifiedFiles.clear();
		watchedDirs.clear();
		lastModifiedTime = currentTimeMillis();
	}

	/**
	 * Records one changed file for the next getAll; without a watch service it does nothing
	 * because every getAll walks the tree anyway.
	 */
	synchronized void markFileModified(final File file) {
		if (watchService == null)
			return;

		lastModifiedTime = currentTimeMillis();
		if (forceFullScan)
			return;

		// With more than 10 pending changes a full walk is requested instead of growing the patch
		// list.
		if (modifiedFiles.size() > 10) {
			forceFullScan = true;
			return;
		}

		assert !file.isDirectory();
		final File parent = file.getParentFile();
		// Same relative-path rule as in the walker: a file directly in the root gets a null sub
		// directory.
		final String subDir = parent.equals(this.dir) ? null : intern(parent.getPath().substring(ConfigFileDir.this.dir.getPath().length() + 1));
		final BasicFileAttributes attrs;
		try {
			// If the file cannot be read, for example because it was deleted meanwhile, pending
			// changes are dropped and a full walk is requested.
			attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		} catch (final IOException ignore) {
			modifiedFiles.clear();
			forceFullScan = true;
			return;
		}
		// fileNames and files are null here, so putFile skips the duplicate checks and its error
		// logging and always builds a fresh ConfigFile.
		if (!putFile(null, modifiedFiles, subDir, file, attrs, null))
			forceFullScan = true;
	}

	/**
	 * Validates one file, builds or reuses its ConfigFile and stores it in configFilesById;
	 * returns false when the file is rejected or clashes with another. A null fileNames means
	 * incremental mode: messages are not logged and the duplicate and map-layer handling is
	 * skipped.
	 */
	private boolean putFile(@Nullable final Map<String, File> fileNames, final Map<CharSequence, ConfigFile> configFilesById,
	                        @Nullable final String subDirectory, final File file, final BasicFileAttributes attrs,
	                        @Nullable final ConfigFiles<D> files) {
		final String requiredExt = configType.getRequiredFileExtension();
		final boolean nameHasVersion = configType.getNameContainsSpace();
		final String extension = intern(getFileExt(file));

		// Check for duplicate files
		if (fileNames != null) {
			try {
				// The key includes the sub directory only for types that allow duplicate names, so
				// a.xml and A.XML in two different folders clash for other types.
				extend(fileNames, ((configType.isAllowDuplicateNames() && subDirectory != null) ?
						subDirectory + "/" + file.getName() : file.getName()).toLowerCase(), file);
			} catch (final DuplicateException e) {
				log.error("Config.Error: Duplicate files in directory structure" +
						"%nignore:%s" +
						"%nuse:%s", file, configFilesById);
				return false;
			}
		}

		// Check correct file extension
		final String fileName = dir.getName() + "/" + file.getName();
		if (requiredExt != null && !requiredExt.equalsIgnoreCase(extension)) {
			if (fileNames != null && !isExportModuleDataSetFile(extension))
				log.warn("Config.Warn: File extension should be %s: %s", requiredExt, fileName);
			return false;
		}

		// bareName is the file name without its extension, unless the path ends with a dot, in
		// which case the whole name is kept.
		final String bareName = fileName.endsWith(".") ? file.getName() : getNameWithoutExt(file);

		// Check invalid file name due to start, end or double space
		if (bareName.isEmpty()) {
			if (fileNames != null)
				log.error("Config.Error: Invalid file name, name is empty: %s", fileName);
			return false;
		} else if (startWith(bareName, ' ') || TextUtils.endWith(bareName, ' ')) {
			if (fileNames != null)
				log.error("Config.Error: Invalid file name, name should not start or ends with a space: %s", fileName);
			return false;
		} else if (bareName.contains("  ")) {
			if (fileNames != null)
				log.error("Config.Error: Invalid file name, double spaces are not allowed: %s", fileName);
			return false;
		}

		// Example: "loc 2 default" splits into three parts: name, version and default tag.
		final String[] nameParts = bareName.indexOf(' ') == -1 ? new String[] { bareName } : split(bareName, ' ');

		final String name;
		int nameMaxParts;
		int minNameParts;
		if (configType.isAllowDuplicateNames()) {
			name = bareName;
			minNameParts = 1;
			nameMaxParts = Integer.MAX_VALUE;
		} else if (nameHasVersion) {
			if (nameParts.length < 2) {
				if (fileNames != null)
					log.error("" +
							"Config.Error:" +
							"Cold state file name format should be " +
							"moduleInstanceId + space + groupId  + <optional> space + version </optional> .zip" +
							"%n%s", file);
				return false;
			}
			name = nameParts[0] + " " + nameParts[1];
			minNameParts = 2;
			nameMaxParts = 4;
		} else {
			if (nameParts.length < 1) {
				if (fileNames != null)
					log.error("" +
							"Config.Error:" +
							"Cold file name format should be " +
							"name + <optional> space + version </optional> + <optional> space + default </optional>" +
							"%n%s", file);
				return false;
			}
			name = nameParts[0];
			minNameParts = 1;
			nameMaxParts = 3;
		}

		// Check invalid name due to spaces
		if (nameParts.length > nameMaxParts) {
			if (fileNames != null)
				log.error("Config.Error: Invalid file name, spaces are only allowed to separate " +
						"the version number and default tag: %s", fileName);
			return false;
		}

		// The extension is kept as part of the identity only for types without a required
		// extension, other than report templates.
		final boolean hasExtension = requiredExt == null &&
				configType != ConfigType.REPORT_TEMPLATE &&
				!extension.isEmpty();
		final String internedName = intern(name);
		final String internedExtension = intern(extension);
		validateNameLength(internedName, internedExtension, hasExtension);

		// Worked through for "mod grp 1.0 default": four parts exceed minNameParts 2, the last is
		// "default", and four exceed 3, so version is "1.0"; for "loc" the version becomes
		// "versionless".
		final boolean hasDefault = nameParts.length > minNameParts && nameParts[nameParts.length - 1].equalsIgnoreCase("default");
		final boolean hasVersion = hasDefault ? nameParts.length > minNameParts + 1 : nameParts.length > minNameParts;
		final String version = hasVersion ? intern(nameParts[minNameParts]) : "versionless";
		// Length of the name portion of bareName; for "mod grp" that is 3 + 1 + 3 = 7.
		final int nameEndIndex = nameHasVersion
				? nameParts[0].length() + 1 + nameParts[1].length()
				: nameParts[0].length();
		// An edited copy lives at the same relative path under the edit directory; when present,
		// its timestamp is used and the entry is marked edited.
		File editFile = editDirExists ? new File(editDir, file.getPath().substring(dir.getPath().length() + 1)) : null;
		if (editFile != null && !editFile.exists())
			editFile = null;
		// Everything after the name part, for example " 1.0 default" for "mod grp 1.0 default";
		// null when the name has no suffix.
		final String undoToken = bareName.length() == nameEndIndex ? null : intern(bareName.substring(nameEndIndex));
		final long lastModified = editFile == null
				? attrs.lastModifiedTime().toMillis()
				: editFile.lastModified();

		ConfigFile configFile = null;
		if (files != null)
			configFile = files.get(subDirectory, internedName, false, internedExtension, false, version, null);
		// An existing entry from files is reused only when every identifying field and the
		// timestamp match; otherwise a new ConfigFile is built.
		if (configFile == null || !configFile.equals(internedName, internedExtension, hasExtension, subDirectory, undoToken, version, lastModified))
			configFile = new ConfigFile(this, subDirectory, internedName, internedExtension, hasExtension, version, lastModified, undoToken, null, 0);
		if (editFile != null)
			configFile.markEdited(false);

		assert configFile.getFile().equals(file);
		final CharSequence id = getId(subDirectory, internedName, internedExtension, version);
		// The new entry replaces any earlier one under the same id; the code below decides whether
		// to put the earlier one back.
		final ConfigFile previous = configFilesById.put(id, configFile);

		if (fileNames == null)
			return true;

		// Delete duplicate map layer files *.shp and *.sll file
		if (configType == ConfigType.MAP_LAYER) {
			deleteObsoleteFile(configFilesById, subDirectory, internedName, internedExtension, version, "shp", "sll");
			deleteObsoleteFile(configFilesById, subDirectory, internedName, internedExtension, version, "dbf", "dbz");
			deleteObsoleteFile(configFilesById, subDirectory, internedName, internedExtension, version, "shx", "ssx");
		}

		// Return true if just one file is defined for extension & version
		if (previous == null)
			return true;

		// Check for duplicate files with same name, version & extension
		if (TextUtils.equals(previous.getFileNamePostFix(), undoToken)) {
			log.error("Config.Error: " +
					"Two files with same name detected" +
					"%n%s" +
					"%n%s", configFile, previous);
			replace(configFilesById, id, previous);
			return false;
		} else if (!nameHasVersion && hasDefault) {
			return true;
		}

		replace(configFilesById, id, previous);
		return true;
	}

	private void validateNameLength(final String name, final String extension, final boolean hasExtension) {
		// UTF length of name, dot and extension; for example a 60-byte name with "xml" gives 64
		// and passes, while 61 bytes only logs the error, the file is still accepted.
		final int length = hasExtension ? getUtfLen(name) + 1 + getUtfLen(extension) : getUtfLen(name);
		if (length <= 64)
			return;
		log.error("Config.Error: " +
				"File name %s is too long to store in database. " +
				"Reduce file name to 64 characters", name);
	}

	private boolean isExportModuleDataSetFile(final String extension) {
		if (!obsoleteExternalColdStatesDir)
			return false;
		return "info".equalsIgnoreCase(extension);
	}

	private void deleteObsoleteFile(final Map<CharSequence, ConfigFile> configFilesById,
	                                final String subDirectory, final String name, final String extension,
	                                final String version, final String fileExtension, final String obsoleteExtension) {
		// Check if extension matches the extension for which we expect obsolete file
		if (!TextUtils.equals(fileExtension, extension) && !TextUtils.equals(obsoleteExtension, extension))
			return;

		// Check if file exists for the extension for which we expect obsolete file
		if (!configFilesById.containsKey(getId(subDirectory, name, fileExtension, version)))
			return;

		// Check if obsolete file exists
		final ConfigFile obsoleteFile = configFilesById.remove(getId(subDirectory, name, obsoleteExtension, version));
		if (obsoleteFile == null)
			return;

		// Delete obsolete file
		log.info("Delete obsolete file %s", obsoleteFile);
		try {
			deleteIfExists(obsoleteFile.getFile());
		} catch (final IOException e) {
			log.error("Failed to delete %s %s", obsoleteFile, e);
		}
	}

	/**
	 * Builds the map key: types allowing duplicate names key on sub directory, name, extension and
	 * version; otherwise versionless files key on name and extension only, and versioned files add
	 * the version.
	 */
	private CharSequence getId(@Nullable final String subDirectory, final String name,
	                           final String extension, final String version) {
		if (configType.isAllowDuplicateNames())
			return new IdSequence(0, new String[] { subDirectory, name, extension, version });

		if (internEquals(version, "versionless"))
			return new IdSequence(0, new String[] { name, extension });

		return new IdSequence(0, new String[] { name, extension, version });
	}

	/**
	 * Ranks two files with the same name: a path ending in "default" wins, then a versionless
	 * file, then the greater version compared as strings, so "9" ranks above "10".
	 */
	private static boolean isConfigFileMoreDefault(final ConfigFile configFile1, final ConfigFile configFile2) {
		assert TextUtils.equals(configFile1.getName(), configFile2.getName());

		final boolean isDefault1 = TextUtils.endsWithIgnoreCase(getPathWithoutExt(configFile1.getUrl()), "default");
		final boolean isDefault2 = TextUtils.endsWithIgnoreCase(getPathWithoutExt(configFile2.getUrl()), "default");

		if (isDefault1 && !isDefault2) // configFile1 is default, configFile2 is not
			return true;
		else if (isDefault2 && !isDefault1) // configFile2 is default, configFile1 is not
			return false;
		else if (TextUtils.internEquals(configFile1.getVersion(), "versionless")) // configFile1 is versionless, configFile2 is not
			return true;
		else if (TextUtils.internEquals(configFile2.getVersion(), "versionless")) // configFile2 is versionless, configFile1 is not
			return false;
		else
			return configFile1.getVersion().compareTo(configFile2.getVersion()) > 0; // Return true if configFile1 is newer
	}

	@Override
	public ConfigFile[] getDefaults(@Nullable final String subDirectory, final ConfigFiles<D> files) {
		// All entries are keyed as if versionless, so every version of a name and extension lands
		// in one slot and the most default one is kept.
		final Map<CharSequence, ConfigFile> configFilesById = new HashMap<>();
		files.forEach(configFile -> {
			final ConfigFile previous = configFilesById.put(
					getId(configFile.getSubDirectory(), configFile.getBareName(), configFile.getExtension(), "versionless"), configFile);
			if (previous == null)
				return;
			if (isConfigFileMoreDefault(configFile, previous))
				return;
			replace(configFilesById,
					getId(previous.getSubDirectory(), previous.getBareName(), configFile.getExtension(), "versionless"), previous);
		});
		return ConfigFile.clasz.newArrayFrom(configFilesById.values());
	}

	@Override
	public void addAll(final ConfigFile[] addFiles, final Map<CompoundKey<String, String>, List<String>> attributeValuesById) throws DataStoreException {
		// Writes each new file, rejecting a missing target path and refusing to overwrite an
		// existing file; binary types are streamed raw, others written as text.
		for (final ConfigFile file : addFiles) {
			final File f = file.getFile();
			if (f == null)
				throw new DataStoreException(format("File not specified %s", file));
			if (f.exists())
				throw new DataStoreException(format("File already exists:%s", f));
			try {
				if (file.getType().isBinary())
					file.consumeRaw(stream -> writeBytes(f, stream));
				else
					writeText(f, file.getText());
			} catch (final IOException e) {
				throw new DataStoreException(e);
			}
		}
	}

	@Override
	public Reader getText(final ConfigFile configFile) throws IOException {
		try {
			final File file = configFile.getFile();
			assert file != null;
			return newLineReader(file);
		} catch (final NoSuchFileException e) {
			configFile.markDeleted();
			throw new NoSuchFileException(format("Can not find %s", configFile));
		} catch (final IOException e) {
			throw new IOException(format("Can not read file:%s", configFile), e);
		}
	}

	@Override
	public AsynchronousInputStream createInputStream(final ConfigFile configFile) throws IOException {
		try {
			// Edited entries are read from the edit directory under their original file name
			// rather than from the main tree.
			if (configFile.isEdited())
				return newBufferedInputStream(new File(editDir, configFile.getOriginalFileName()));
			assert configFile.getFile() != null;
			return newBufferedInputStream(configFile.getFile());
		} catch (final NoSuchFileException e) {
			configFile.markDeleted();
			throw new NoSuchFileException(format("Can not find %s", configFile));
		} catch (final IOException e) {
			configFile.setError(e.getMessage());
			throw new IOException(format("Can not read %s", configFile), e);
		}
	}

	@Override
	public boolean exists() {
		return exists;
	}

	@Override
	public String getUrl() {
		return dir.getPath();
	}

	@Override
	public File getDir() {
		return dir;
	}

	@Nullable
	@Override
	public File getEditDir() {
		return editDir;
	}

	@Override
	public void markEdited(final ConfigFile configFile) {
		assert configFile.getFile() != null;
		// Setting the flag lets the following rescan find the edited copy in putFile.
		editDirExists = true;
		markFileModified(configFile.getFile());
	}

	@Override
	public void revertEdited(final ConfigFile configFile) throws Exception {
		assert configFile.getFile() != null;
		// Removes the edited copy, then records a change so the original is picked up again.
		FileUtils.delete(new File(editDir, configFile.getOriginalFileName()));
		markFileModified(configFile.getFile());
	}

	@Override
	public void commitEdited(final ConfigFile configFile) throws Exception {
		assert configFile.getFile() != null;
		// Overwrites the main file with the edited copy, then records the change for the next
		// getAll.
		move(new File(editDir, configFile.getOriginalFileName()),
				configFile.getFile(), REPLACE_EXISTING);
		markFileModified(configFile.getFile());
	}

	@Override
	public boolean isDatabase() {
		return false;
	}

	@Override public String getName() {
		return name;
	}

	@Override public String toString() {
		return dir.getName();
	}

	@Override public long getMemorySize() {
		// Returns 0 if this object was already counted, so shared references are counted only
		// once.
		if (isAlreadyCounted(this))
			return 0;

		long size = clasz.getShallowMemorySize();
		size += getShallowSizeOf(watchedDirs);
		size += getShallowSizeOf(modifiedFiles);
		return size;
	}
}
