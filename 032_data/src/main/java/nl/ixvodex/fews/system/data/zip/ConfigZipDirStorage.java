/*
 * Holds the config files of one directory inside a zip archive, for one ConfigType, as a read-only
 * ConfigFilesStorage. addEntry takes each zip entry under this directory and parses its file name
 * into a name, a version and an optional default tag. It validates that name and keeps at most one
 * ConfigFile per id in the files list, using a map passed in by the caller to spot duplicates.
 * Naming errors clear dataValid. getAll refreshes the archive first, then returns the listed
 * files, reusing the directory's existing object when its modified time matches. reset empties the
 * list and restores validity so a new pass of addEntry starts from nothing.
 */
package nl.ixvodex.fews.system.data.zip;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;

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
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigZipDirStorage<D extends Type> implements ConfigFilesStorage<D> {

	public static final Clasz<ConfigZipDirStorage<?>> clasz = Clasz.get(ConfigZipDirStorage.class);

	private static final Logger log = LogManager.getLogger();

	private final ConfigZipStorage storage;
	private final String           name;
	private final ConfigType       configType;

	private final ConfigFileCache configFileCache;

	/**
	 * Files accepted by addEntry, with duplicates resolved so each id in the shared map has at
	 * most one entry here.
	 */
	private final ArrayList<ConfigFile> files    = new ArrayList<>();
	/**
	 * Cleared by addEntry on a naming error; only reset sets it back to true.
	 */
	private       boolean               dataValid = true;

	ConfigZipDirStorage(final ConfigZipStorage storage, final String name, final ConfigType configType, final ConfigFileCache configFileCache) {
		Arguments.require.notNull(configFileCache).notNull(configType);
		this.storage = storage;
		this.name = name;
		this.configType = configType;
		this.configFileCache = configFileCache;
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
	public void setPurgeRecordsRunning(final boolean purgeRecordsRunning) {
		//no need to do anything for a zip archive
	}

	/**
	 * Refreshes the archive, then looks up each listed file in the directory by subdirectory,
	 * name, extension and version. If the modified times match, the directory's existing object is
	 * returned; otherwise the zip's own ConfigFile is.
	 */
	@Override
	public ConfigFile[] getAll(final ConfigFile[] filter, final ConfigFiles<D> dir) throws DataStoreException {
		try {
			storage.refresh();
		} catch (final IOException e) {
			throw new DataStoreException(e);
		}

		return ConfigFile.clasz.newArrayFromMapped(files, o -> {
			ConfigFile configFile = (ConfigFile)o;
			ConfigFile existing = dir.get(configFile.getSubDirectory(),
			                              configFile.getBareName(),
			                              configFile.isNameIncludesExtension(),
			                              configFile.getExtension(),
			                              false,
			                              configFile.getVersion(),
			                              null);
			return existing == null || existing.getModifiedTime() != configFile.getModifiedTime() ? configFile : existing;
		});
	}

	/**
	 * Restores validity and empties the list before a new scan.
	 */
	public void reset() {
		dataValid = true;
		files.clear();
	}

	/**
	 * Parses and registers one file entry. Example: for parentPath "cfg/", name "Dir" and entry
	 * "cfg/Dir/sub/river 2 default.xml", this gives subDir "sub", bareName "river 2 default" and
	 * parts ["river","2","default"]. In the general branch that yields name "river", version "2"
	 * and the default flag set.
	 */
	void addEntry(final ZipEntry entry, final String parentPath, final Map<CharSequence, ConfigFile> map) {
		assert !entry.isDirectory();
		//Zip entry for file in a dir  <zip_parent><dir>/<subdir>/<file>
		String path = entry.getName();
		assert path.startsWith(parentPath + name);

		int index = path.lastIndexOf('/');
		// When the last slash comes right after the directory name, the file is at the top level
		// and subDir is null. Otherwise subDir is the path between the two; in the example, the
		// slash at 7 and the last slash at 11 give "sub".
		String subDir = index == parentPath.length() + name.length() ? null : path.substring(parentPath.length() + name.length() + 1, index);
		String fileName = path.substring(index + 1);

		String extension = configType.getRequiredFileExtension();
		boolean nameWithSpace = configType.getNameContainsSpace();

		String fileExt = FileUtils.getFileExt(fileName);
		// A required extension is compared without regard to case. A mismatch marks the data
		// invalid and drops the file.
		if (extension != null && !extension.equalsIgnoreCase(fileExt)) {
			log.warn("Config.Warn: File extension should be %s: %s", extension, path);
			dataValid = false;
			return;
		}

		String bareName = fileName.endsWith(".") ? fileName : FileUtils.getNameWithoutExt(fileName);//some file has no extension so extension contains "."

		// Each of these name rejections marks the data invalid and skips the file.
		if (bareName.isEmpty()) {
			log.error("Config.Error: Invalid file name, name is empty: %s", path);
			dataValid = false;
			return;
		} else if (TextUtils.startWith(bareName, ' ') || TextUtils.endWith(bareName, ' ')) {
			log.error("Config.Error: Invalid file name, name should not start or ends with a space: %s", path);
			dataValid = false;
			return;
		} else if (bareName.contains("  ")) {
			log.error("Config.Error: Invalid file name, double spaces are not allowed: %s", path);
			dataValid = false;
			return;
		}

		//<groupId><white_space><someid><optional <white_space> <version>> .zip
		//or
		//<someid><optional <white_space> <version>> <optional white_space> <default>> <.ext>
		//for graphs maps same file can occur multiple times in different versions and it
		//can have “default” tag, indicating it must be used to as the preferred version
		String[] parts = TextUtils.split(bareName, ' ');
		String name;
		int obligatoryParts;
		int totalParts;
		// Duplicate-name types keep the whole bare name and allow any number of parts. Space-named
		// types take the first two parts as the name and allow up to four. All other types take
		// the first part and allow up to three.
		if (configType.isAllowDuplicateNames())
		{
			name = bareName;
			obligatoryParts = 1;
			totalParts = Integer.MAX_VALUE;
		} else if (nameWithSpace)//coldstate
		{
			if (parts.length < 2) {
				log.error("Config.Error:Cold state file name format should be moduleInstanceId + space + groupId  + <optional> space + version </optional> .zip%n%s", path);
				return;
			}
			name = parts[0] + ' ' + parts[1];
			obligatoryParts = 2;//space version
			totalParts = 4;// additional space default
		} else {
			if (parts.length < 1) {
				log.error("Config.Error:Cold file name format should be name + <optional> space + version </optional> + <optional> space + default </optional>%n%s", path);
				return;
			}
			name = parts[0];
			obligatoryParts = 1;
			totalParts = 3;
		}

		// Rejects names with too many parts; for example, "a 1 default x" has four parts where
		// three are allowed.
		if (parts.length > totalParts) {
			log.error("Config.Error: Invalid file name, spaces are only allowed to separate the version number and default tag: %s", path);
			dataValid = false;
			return;
		}
		// With no required extension, the extension becomes part of the stored name, as in
		// "river.xml", and that string's length is checked with TextUtils.getUtfLen.
		String dbVersion = extension == null ? name + '.' + fileExt : name;
		if (TextUtils.getUtfLen(dbVersion) > 64) {
			log.error("Config.Error: File name %s is too long to store in database. Reduce file name to 64 characters", dbVersion);
		}

		name = TextUtils.intern(name);

		// The last part is the default tag only if there are more parts than the name needs. A
		// version exists only if a part is left besides that tag. "river default" is default and
		// versionless; "river 2" has version "2" and no default.
		boolean defaultVersion = parts.length > obligatoryParts && parts[parts.length - 1].equalsIgnoreCase("default");
		boolean hasVersion = ((defaultVersion ? parts.length > obligatoryParts + 1 : parts.length > obligatoryParts));
		String version = hasVersion ? TextUtils.intern(parts[obligatoryParts]) : "versionless";
		int nameLen = nameWithSpace ? parts[0].length() + 1 + parts[1].length() : parts[0].length();
		// rest is the text after the name, such as " 2 default", or null when the bare name is
		// only the name.
		String rest = bareName.length() == nameLen ? null : TextUtils.intern(bareName.substring(nameLen));
		// True only when no extension is required, the type is not a report template, and the file
		// has an extension.
		boolean excludeExtension = extension == null && configType != ConfigType.REPORT_TEMPLATE && !fileExt.isEmpty();
		// Shifts the entry time by the default time zone's offset at that instant.
		long time = entry.getTime() + TimeZone.getDefault().getOffset(entry.getTime());

		ConfigFile newConfigFile = new ConfigFile(this, subDir, name, fileExt, excludeExtension, version, time, rest, null, 0);
		CharSequence id = getId(subDir, dbVersion, version);

		// put both finds any earlier file with the same id and tentatively replaces it.
		ConfigFile existingConfigFile = map.put(id, newConfigFile);
		if (existingConfigFile == null) {
			//no such file before
			files.add(newConfigFile);
		} else if (nameWithSpace || defaultVersion) {
			//duplicate file, prefer file with default flag over newer file
			files.remove(existingConfigFile);
			files.add(newConfigFile);
		} else {
			// Otherwise the file seen first wins, so it is put back into the map and the list is
			// left unchanged.
			map.put(id, existingConfigFile);
		}
	}

	@Override
	public void addAll(final ConfigFile[] files, final Map<CompoundKey<String, String>, List<String>> keyOfReferencingFiles) {
		throw new UnsupportedOperationException("addAll not supported for zip files");
	}

	/**
	 * Duplicate-name types key on subdirectory, stored name and version. Other types key on the
	 * stored name alone when versionless, otherwise on name and version, so "river.xml" and
	 * ("river.xml","2") are different ids.
	 */
	private CharSequence getId(@Nullable final String subDir, final String dbVersion, final String internedVersion) {
		return configType.isAllowDuplicateNames()
				? new IdSequence(0, new String[]{subDir, dbVersion, internedVersion})
				: TextUtils.internEquals(internedVersion, "versionless")
				? dbVersion
				: new IdSequence(0, new String[]{dbVersion, internedVersion});
	}

	/**
	 * Ranks two files of the same name. A path ending in "default", ignoring extension and case,
	 * wins. Otherwise a versionless f1 wins and a versionless f2 loses; two versions compare as
	 * strings, higher first.
	 */
	private static boolean isConfigFileMoreDefault(final ConfigFile f1, final ConfigFile f2) {
		assert TextUtils.equals(f1.getName(), f2.getName());

		//If one file has default in name, the file with default in name scores
		boolean default1 = TextUtils.endsWithIgnoreCase(FileUtils.getPathWithoutExt(f1.getUrl()), "default");
		boolean default2 = TextUtils.endsWithIgnoreCase(FileUtils.getPathWithoutExt(f2.getUrl()), "default");
		if (default1 && !default2)
			return true;
		else if (default2 && !default1) return false;

		if (TextUtils.internEquals(f1.getVersion(), "versionless")) return true;
		else if (TextUtils.internEquals(f2.getVersion(), "versionless")) return false;
		else return f1.getVersion().compareTo(f2.getVersion()) > 0;
	}

	@Override
	public ConfigFile[] getDefaults(@Nullable String path, ConfigFiles<D> cmsDir) {

		HashMap<CharSequence, ConfigFile> defaults = new HashMap<>();
		cmsDir.forEach(object -> {
			ConfigFile file = (ConfigFile)object;
			ConfigFile old = defaults.put(getId(file.getSubDirectory(), file.getName(), "versionless"), file);
			if (old == null) return;

			if (isConfigFileMoreDefault(file, old)) {
				return;
			}

			//restore with old entry
			CollectionUtils.replace(defaults, getId(old.getSubDirectory(), old.getName(), "versionless"), old);
		});

		return ConfigFile.clasz.newArrayFrom(defaults.values());
	}

	@Override
	public Reader getText(final ConfigFile file) throws DataStoreException {
		// Wraps the archive stream in a LineReader. Any exception, including runtime ones, becomes
		// a DataStoreException that names the file.
		try {
			return new LineReader(createInputStream(file));
		} catch (final Exception e) {
			throw new DataStoreException(String.format("Can not read file:%s", file), e);
		}
	}

	@Override
	public FastBufferedInputStream createInputStream(final ConfigFile file) throws DataStoreException {
		try {
			return storage.createInputStream(file);
		} catch (final IOException e) {
			throw new DataStoreException(e);
		}
	}

	@Override
	public boolean exists() {
		// True once at least one entry has been accepted since the last reset.
		return !files.isEmpty();
	}

	@Override
	public String getUrl() {
		// Archive file, then "!/", then the directory name.
		return storage.getFile() + "!/" + name;
	}

	@Override
	public File getDir() {
		return null;
	}

	@Override
	public boolean isDatabase() {
		return false;
	}

	@Override
	public ConfigType getConfigType() {
		return configType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long getMemorySize() {
		// Shallow size of this object plus its file list, or zero if already counted, so a shared
		// instance is not summed twice.
		return MemorySizeUtils.isAlreadyCounted(this) ? 0
				: clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(files);
	}
}
