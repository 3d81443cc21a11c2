/*
 * Keeps an in-memory index of the configuration files held by a ConfigFilesStorage, plus the
 * selection of default files per name. The constructor runs refresh(null), which reloads every
 * file from storage and rebuilds the name-and-version map when the file array changed. It reuses
 * unchanged instances, marks the dropped ones outdated, and then rebuilds the defaults, skipping
 * duplicate names and invalid new xml defaults. Lookups pass the map a Filter whose accept tests
 * name and version and whose hashCode is computed alongside. addFile writes to storage before
 * updating the map and array, and dataValid records whether the last refresh found no conflicts.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.HashCodeSearchableMap;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * D is the descriptor type whose getId is matched against file names in get and getActive.
 */
public class ConfigFiles<D extends Identifiable> {
	private static final Logger log = Logger.getLogger(ConfigFiles.class);

	/**
	 * Empty instance with no storage, so refresh returns false at once and both addFile methods
	 * throw IllegalStateException.
	 */
	public static final ConfigFiles NONE = new ConfigFiles();
	/**
	 * Replaced as a whole, never edited in place, so a reader sees either the old or the new
	 * complete array.
	 */
	private volatile ConfigFile[] array = null;
	/**
	 * Keys are the files; values are always null.
	 */
	private HashCodeSearchableMap<ConfigFile, Object> map = null;
	private ConfigFileSelection<D> defaults = ConfigFileSelection.NONE;
	
	private final ConfigFilesStorage storage;
	/**
	 * Stays false until refresh runs, and is cleared by duplicate name/version pairs, duplicate or
	 * invalid defaults, or invalid storage.
	 */
	private boolean dataValid = false;

	public boolean isDataValid() {
		return dataValid;
	}

	// used for NONE;
	private ConfigFiles() {
		array = ConfigFile.EMPTY_ARRAY;
		map = new HashCodeSearchableMap<>(0);
		storage = null;
	}

	/**
	 * Loads everything immediately, so a storage failure surfaces as DataStoreException from the
	 * constructor.
	 */
	public ConfigFiles(final ConfigFilesStorage storage) throws DataStoreException {
		if (storage == null) throw new IllegalArgumentException("storage == null");
		if (!storage.exists()) throw new IllegalArgumentException("!storage.exists()");

		this.storage = storage;

		refresh(null);
	}

	/**
	 * Indexes follow the order of storage.getAll, with files from addFile appended at the end.
	 */
	public ConfigFile get(final int index) {
		return array[index];
	}

	/**
	 * Returns null when no file has the descriptor id as name and the given version; a found file
	 * is flagged as used.
	 */
	public ConfigFile get(final D descriptor, final String version) {
		final Filter<ConfigFile> filter = new Filter<ConfigFile>() {
			public boolean accept(final ConfigFile configFile) {
				if (!TextUtils.equals(configFile.getName(), descriptor.getId())) return false;
				if (!TextUtils.equals(configFile.getVersion(), version)) return false;
				return true;
			}

			public int hashCode() {
				return descriptor.getId().hashCode();
			}
		};
		final ConfigFile configFile = map.getKeyFromFilter(filter);
		if (configFile != null) configFile.setUsed(true);
		return configFile;
	}

	/**
	 * Same name and version lookup as get, keyed by a FileDescriptor and without setting the used
	 * flag.
	 */
	public ConfigFile getDoNotCall(final FileDescriptor fileDescriptor) {
		final Filter<ConfigFile> filter = new Filter<ConfigFile>() {
			public boolean accept(final ConfigFile configFile) {
				if (!TextUtils.equals(configFile.getName(), fileDescriptor.getName())) return false;
				if (!TextUtils.equals(configFile.getVersion(), fileDescriptor.getVersion())) return false;
				return true;
			}

			public int hashCode() {
				return fileDescriptor.getName().hashCode();
			}
		};
		return map.getKeyFromFilter(filter);
	}

	/**
	 * Reads only the defaults selection, so specific versions requested through getActives are not
	 * seen here.
	 */
	public ConfigFile getActive(final D descriptor) {
		return defaults.get(descriptor);
	}

	public ConfigFileSelection<D> getDefaults() {
		return defaults;
	}

	/**
	 * Can be smaller than the array length, because refresh leaves duplicate name/version pairs
	 * out of the map but keeps them in the array.
	 */
	public int size() {
		return map.size();
	}

	/**
	 * The storage write comes before the map and array updates, so a DataStoreException from
	 * addAll leaves this index unchanged.
	 */
	public void addFile(final ConfigFile configFile) throws DataStoreException {
		if (this == NONE) throw new IllegalStateException("this == NONE");
		final FileDescriptor fileDescriptor = new FileDescriptor(configFile.getName(), configFile.getVersion());
		if (getDoNotCall(fileDescriptor) != null) throw new DataStoreException("Config file already exists:" + configFile);
		storage.addAll(new ConfigFile[]{configFile});
		map.put(configFile, null);
		synchronized (this) {
			final ConfigFile[] newArray = ObjectArrayUtils.resize(array, array.length + 1);
			newArray[newArray.length - 1] = configFile;
			array = newArray;
		}
		configFile.setUnsavedBytes(null);
		configFile.setUnsavedText(null);
	}

	/**
	 * The descriptor id becomes the file name, and the text is held as unsaved until the inner
	 * addFile stores it and clears it.
	 */
	public ConfigFile addFile(final D descriptor, final String version, final String text) throws DataStoreException {
		if (this == NONE) throw new IllegalStateException("this == NONE");
		final ConfigFile parFile = new ConfigFile(storage, null, descriptor.getId(), version, System.currentTimeMillis(), false, ' ' + version, null, 0);
		parFile.setUnsavedText(text);
		addFile(parFile);
		return parFile;
	}

	public String toString() {
		final StringBuilder res = new StringBuilder(16);
		for (int i = 0; i < array.length; i++) {
			final ConfigFile configFile = array[i];
			res.append(configFile.getName() + ':' + configFile.getVersion());
			res.append('\n');
		}
		return res.toString();
	}

	/**
	 * Returns true when the file list or the defaults changed; a null tableDescriptors always
	 * checks, otherwise storage.containsTable must accept them.
	 */
	public boolean refresh(final Set<String> tableDescriptors) throws DataStoreException {
		if (storage == null) return false;
		if (tableDescriptors != null && !storage.containsTable(tableDescriptors)) return false;
		dataValid = true;
		boolean res = false;
		final ConfigFile[] all = storage.getAll();

		// Check all
		if (array == null || !Arrays.equals(array, all)) {
			res = true;

			// Create Id to ConfigFile map
			HashCodeSearchableMap<ConfigFile, Object> outdatedConfigFiles = map;
			// Sized so the entries fit under a 0.75 load factor, for example 30 files give a
			// capacity of 40.
			map = new HashCodeSearchableMap<>(MathUtils.ceil(all.length / 0.75));
			for (int i = 0; i < all.length; i++) {
				final ConfigFile configFile = all[i];
				final Filter<ConfigFile> filter = new Filter<ConfigFile>() {
					public boolean accept(final ConfigFile otherConfigFile) {
						if (!TextUtils.equals(otherConfigFile.getName(), configFile.getName())) return false;
						if (!TextUtils.equals(otherConfigFile.getVersion(), configFile.getVersion())) return false;
						return true;
					}

					public int hashCode() {
						return configFile.hashCode();
					}
				};
				// An old instance equal to the new one is taken out of the outdated set and put
				// back into all, so holders of it keep a current object.
				final ConfigFile existing = outdatedConfigFiles == null ? null : outdatedConfigFiles.getKeyFromFilter(filter);
				if (existing != null && existing.equals(configFile)) {
					// keep the existing config file from being marked outdated
					outdatedConfigFiles.remove(existing);
					all[i] = existing; // reuse the existing instance
				}
				// A second file with the same name and version is logged and left out of the map,
				// and the first one stays.
				final ConfigFile existingConfigFile = map.getKeyFromFilter(filter);
				if (existingConfigFile != null) {
					log.error("DataStore.Error: Two config files found with the same name and version" + '\n' + configFile.getUrl() + '\n' + existingConfigFile.getUrl());
					dataValid = false;
				} else {
					map.put(all[i], null);
				}
			}
			// Only old files with no equal match in this load remain here to be marked outdated.
			if (outdatedConfigFiles != null) for (final ConfigFile configFile : outdatedConfigFiles.keySet()) {
				configFile.markOutdated();
			}
			array = all;
		}

		// Check defaults
		ConfigFile[] defaultFiles = storage.getDefaults(this);
		if (defaults == null || !defaults.equals(defaultFiles)) {
			res = true;
			int j = 0;
			final Map<String, ConfigFile> defaultMap = new HashMap<>(MathUtils.ceil(defaultFiles.length / 0.75));
			boolean error = false;
			for (int i = 0; i < defaultFiles.length; i++) {
				ConfigFile defaultFile = defaultFiles[i];
				// A default missing from a non-empty earlier selection counts as new; if it is an
				// xml file with a validation error, the previous default of that name is kept and
				// carries the message.
				if (defaults != null && defaults.size() > 0 && !defaults.contains(defaultFile)) {
					log.info("Config.Info: New default file found: " + defaultFile);
					if (defaultFile.getFile() != null && "xml".equalsIgnoreCase(FileUtils.getFileExt(defaultFile.getFile()))) {
						final String errorMsg = defaultFile.getValidationError();
						if (errorMsg != null) {
							log.error("DataStore.Error: " + errorMsg);
							final ConfigFile oldDefault = defaults.get(defaultFile.getName());
							if (oldDefault != null) {
								defaultFile = oldDefault;
								defaultFile.setValidationError(errorMsg);
							}
							error = true;
						}
					}
				}
				// The first file per name wins, and j packs the kept ones to the front: for [a1,
				// b1, a2], a2 is dropped and the array is cut to [a1, b1].
				final ConfigFile existing = defaultMap.put(defaultFile.getName(), defaultFile);
				if (existing != null) {
					log.error("DataStore.Error: Two default config files found with the same name" + '\n' + defaultFile.getUrl() + '\n' + existing.getUrl());
					error = true;
					defaultMap.put(defaultFile.getName(), existing);
				} else {
					defaultFiles[j] = defaultFile;
					j++;
				}
			}
			if (error) {
				defaultFiles = ObjectArrayUtils.resize(defaultFiles, j);
				dataValid = false;
			}
		}
		// The selection object is replaced only when its contents differ, so an unchanged refresh
		// keeps the same instance.
		if (defaults == null || !defaults.equals(defaultFiles)) {
			defaults = new ConfigFileSelection<>(defaultFiles);
		}
	
		// Valid only if this refresh found no error and the storage also reports valid data.
		dataValid = dataValid && storage.isDataValid();

		return res;
	}

	/**
	 * Starts from the defaults by name and overrides them with each specific version; for defaults
	 * A:1, B:1 and specifics [A:2], the result is A:2, B:1, in HashMap order. An unknown specific
	 * version throws DataStoreException.
	 */
	public ConfigFileSelection<D> getActives(final FileDescriptor[] specifics) throws DataStoreException {
		final Map<String, ConfigFile> files = new HashMap<>(MathUtils.ceil(defaults.size() / 0.75));
		for (int i = 0; i < defaults.size(); i++) {
			final ConfigFile file = defaults.get(i);
			files.put(file.getName(), file);
		}
		for (int i = 0; i < specifics.length; i++) {
			final ConfigFile file = getDoNotCall(specifics[i]);
			if (file == null) throw new DataStoreException("Could not locate the file version " + specifics[i]);
			files.put(file.getName(), file);
		}
		final ConfigFile[] configFiles = files.values().toArray(new ConfigFile[files.size()]);
		return new ConfigFileSelection<D>(configFiles);
	}

	public String getUrl() {
		return storage.getUrl();
	}
	
	public ConfigFilesStorage getStorage() {
		return storage;
	}

}
