/*
 * Serves configuration files out of one zip archive by routing each file entry to the
 * ConfigZipDirStorage whose ConfigType directory name matches the entry's top-level folder.
 * refresh indexes the archive whenever the file's modification time changes: it detects an
 * optional "Config/" or "config/" prefix, resets every directory storage and hands each entry to
 * its storage. Readers get streams through createInputStream, which opens the shared ZipFile
 * lazily via getZipFile and counts open streams. A background thread closes the ZipFile once it
 * has been idle for five seconds with no open stream, and the next access reopens it.
 */
package nl.ixvodex.fews.system.data.zip;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigZipStorage implements ConfigStorage {
	private static final Logger log = LogManager.getLogger();

	private final ConfigZipDirStorage<Type.Systems> systemConfigFilesStorage;
	private final ConfigZipDirStorage<Type.Regions> regionConfigFilesStorage;
	private final ConfigZipDirStorage<Type.Workflows> workflowFilesStorage;
	private final ConfigZipDirStorage<Type.Modules> moduleConfigFilesStorage;
	private final ConfigZipDirStorage<Type.Pars> moduleParFilesStorage;
	private final ConfigZipDirStorage<Type.DataSets> moduleDataSetFilesStorage;
	private final ConfigZipDirStorage<Type.Displays> displayConfigFilesStorage;
	private final ConfigZipDirStorage<Type.IdMaps> idMapFilesStorage;
	private final ConfigZipDirStorage<Type.UnitConversions> unitConversionsFilesStorage;
	private final ConfigZipDirStorage<Type.FlagConversions> flagConversionsFilesStorage;
	private final ConfigZipDirStorage<Type.TravelTimes> travelTimesFilesStorage;
	private final ConfigZipDirStorage<Type.CorrelationEventsSets> correlationEventSetsFilesStorage;
	private final ConfigZipDirStorage<Type.CoefficientSets> coefficientSetsFilesStorage;
	private final ConfigZipDirStorage<Type.ReportTemplates> reportTemplateFilesStorage;
	private final ConfigZipDirStorage<Type.ReportImages> reportImageFilesStorage;
	private final ConfigZipDirStorage<Type.MapLayers> mapLayerFileStorage;
	private final ConfigZipDirStorage<Type.Icons> iconFilesStorage;
	private final ConfigZipDirStorage<Type.Roots> rootConfigFilesStorage;
	private final ConfigZipDirStorage<Type.PiServices> piServiceConfigFilesStorage;
	private final ConfigZipDirStorage<Type.WebResources> webResourceFilesStorage;
	private final ConfigZipDirStorage<Type.ColdStates> coldStateStorage;

	/**
	 * Created once and given to every directory storage; closed in close.
	 */
	private final ConfigFileCache configFileCache;
	/**
	 * Number of streams currently open, plus one while refresh enumerates entries; the auto-close
	 * thread leaves the ZipFile open while this is above zero.
	 */
	private final AtomicInteger openEntryCount = new AtomicInteger();
	private final File file;
	/**
	 * Modification time of the archive at the last completed scan; MIN_VALUE makes the first
	 * refresh always scan.
	 */
	private long timeStamp = Long.MIN_VALUE;

	/**
	 * Null while the archive is closed; swapped under synchronized(this) by getZipFile, refresh
	 * and the auto-close thread.
	 */
	@Nullable
	private ZipFile zipFile = null;
	/**
	 * Updated by getZipFile and by every read, skip and close of a stream; drives the five-second
	 * idle rule.
	 */
	private final AtomicLong lastAccessTime = new AtomicLong(System.currentTimeMillis());

	/**
	 * Keyed by ConfigType directory name, filled by getStorage in the constructor and read by
	 * refresh to route entries.
	 */
	private final Map<String, ConfigZipDirStorage<?>> zipDirs = new HashMap<>();
	/**
	 * One of "Config/", "config/" or "", chosen by refresh and put in front of every entry lookup.
	 */
	private String entryNamePrefix = "";

	/**
	 * Started only at the end of the constructor, after the first refresh has succeeded.
	 */
	private final ExtendedThread autoCloseThread = ThreadUtils.newThread(DataStore.THREAD_GROUP, this::autoCloseRunnable, "_Auto close Config.zip");

	/**
	 * Runs repeatedly, about once a second. The checks run first without the lock so an active
	 * archive costs no locking, then again inside the lock because a reader may touch the file in
	 * between. Example: last access 3000 ms ago returns at once; 6000 ms ago with no open streams
	 * closes the archive.
	 */
	private void autoCloseRunnable() {
		autoCloseThread.setRepeatSleepMillis(1000);
		if (System.currentTimeMillis() - lastAccessTime.get() < 5000)
			return;
		if (openEntryCount.get() > 0)
			return;
		if (zipFile == null)
			return;
		synchronized (this) {
			if (System.currentTimeMillis() - lastAccessTime.get() < 5000)
				return;
			if (openEntryCount.get() > 0)
				return;
			if (zipFile == null)
				return;
			// close zip

			try {
				// A failed close is only logged; the field is still cleared so the next getZipFile
				// opens a fresh handle.
				zipFile.close();
			} catch (IOException e) {
				log.error(e);
			}
			zipFile = null;
		}
	}

	/**
	 * Every directory storage is registered before refresh so the scan can route entries to all of
	 * them; a failed first refresh becomes a DataStoreException and the auto-close thread is never
	 * started.
	 */
	public ConfigZipStorage(File file, @Nullable File cacheDir, Caches caches, ListenersFactory listenersFactory) throws DataStoreException {
		this.file = file;
		this.configFileCache = new ConfigFileCache(cacheDir, false, DateUtils.YEAR2000, caches, listenersFactory);
		systemConfigFilesStorage = getStorage(ConfigType.SYSTEM);
		regionConfigFilesStorage = getStorage(ConfigType.REGION);
		workflowFilesStorage = getStorage(ConfigType.WORKFLOW);
		moduleConfigFilesStorage = getStorage(ConfigType.MODULE);
		moduleParFilesStorage = getStorage(ConfigType.MODULE_PARAMETER);
		moduleDataSetFilesStorage = getStorage(ConfigType.MODULE_DATA_SET);
		displayConfigFilesStorage = getStorage(ConfigType.DISPLAY);
		idMapFilesStorage = getStorage(ConfigType.ID_MAP);
		unitConversionsFilesStorage = getStorage(ConfigType.UNIT_CONVERSION);
		flagConversionsFilesStorage = getStorage(ConfigType.FLAG_CONVERSION);
		travelTimesFilesStorage = getStorage(ConfigType.TRAVEL_TIMES);
		correlationEventSetsFilesStorage = getStorage(ConfigType.CORRELATION_EVENT_SET);
		coefficientSetsFilesStorage = getStorage(ConfigType.COEFFICIENT_SET);
		reportTemplateFilesStorage = getStorage(ConfigType.REPORT_TEMPLATE);
		reportImageFilesStorage = getStorage(ConfigType.REPORT_IMAGE);
		mapLayerFileStorage = getStorage(ConfigType.MAP_LAYER);
		iconFilesStorage = getStorage(ConfigType.ICON);
		rootConfigFilesStorage = getStorage(ConfigType.ROOT);
		piServiceConfigFilesStorage = getStorage(ConfigType.PI_SERVICE);
		webResourceFilesStorage = getStorage(ConfigType.WEB_RESOURCE);
		coldStateStorage = getStorage(ConfigType.COLD_STATE);

		autoCloseThread.setPriority(Thread.MIN_PRIORITY);
		try {
			refresh();
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
		autoCloseThread.start();
	}

	/**
	 * Builds the storage for one ConfigType and registers it in zipDirs under the type's directory
	 * name, the key refresh later matches entry folders against.
	 */
	private <D extends Type> ConfigZipDirStorage<D> getStorage(ConfigType configType) {
		ConfigZipDirStorage<D> configZipDirStorage = new ConfigZipDirStorage<D>(this, configType.getDirName(), configType, configFileCache);
		CollectionUtils.extend(zipDirs, configType.getDirName(), configZipDirStorage);
		return configZipDirStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.Systems> getSystemConfigFilesStorage() {
		return systemConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.Regions> getRegionConfigFilesStorage() {
		return regionConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.Workflows> getWorkflowFilesStorage() {
		return workflowFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.Modules> getModuleConfigFilesStorage() {
		return moduleConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.Pars> getModuleParFilesStorage() {
		return moduleParFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.DataSets> getModuleDataSetFilesStorage() {
		return moduleDataSetFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.Displays> getDisplayConfigFilesStorage() {
		return displayConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.IdMaps> getIdMapFilesStorage() {
		return idMapFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.UnitConversions> getUnitConversionsFilesStorage() {
		return unitConversionsFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.FlagConversions> getFlagConversionsFilesStorage() {
		return flagConversionsFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.TravelTimes> getTravelTimesFilesStorage() {
		return travelTimesFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.CorrelationEventsSets> getCorrelationEventSetsFilesStorage() {
		return correlationEventSetsFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.CoefficientSets> getCoefficientSetsDescriptorStorage() {
		return coefficientSetsFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.ReportTemplates> getReportTemplateFilesStorage() {
		return reportTemplateFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.ReportImages> getReportImageFilesStorage() {
		return reportImageFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.MapLayers> getMapLayerFilesStorage() {
		return mapLayerFileStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.Icons> getIconFilesStorage() {
		return iconFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.Roots> getRootConfigFilesStorage() {
		return rootConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.PiServices> getPiServiceConfigFilesStorage() {
		return piServiceConfigFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.WebResources> getWebResourceFilesStorage() {
		return webResourceFilesStorage;
	}

	@Override
	public ConfigZipDirStorage<Type.ColdStates> getColdStatesStorage() {
		return coldStateStorage;
	}

	@Override
	public ConfigFileCache getConfigFileCache() {
		return configFileCache;
	}

	/**
	 * A zip archive has no revision metadata, so id, user and comment are null and the revision
	 * time is the file's modification time.
	 */
	@Override
	public boolean isUsedFromDatabase() {
		return false;
	}

	@Nullable
	@Override
	public String getLatestRevisionId() {
		return null;
	}

	@Nullable
	@Override
	public String getLatestRevisionUser() {
		return null;
	}

	@Nullable
	@Override
	public String getLatestRevisionComment() {
		return null;
	}

	@Override
	public long getLatestRevisionTime() {
		return file.lastModified();
	}

	/**
	 * The auto-close thread is interrupted and stopped before the archive is closed, so it cannot
	 * close the handle at the same moment.
	 */
	@Override
	public void close() throws DataStoreException {
		ThreadUtils.interrupt(autoCloseThread);
		configFileCache.close();
		ThreadUtils.stop(autoCloseThread);
		try {
			if (zipFile != null)
				zipFile.close();
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * Throws IOException when the entry is absent. The count goes up before the stream is
	 * returned, so the auto-close thread keeps the ZipFile open while it is read; close lowers it
	 * in a finally block, keeping the count balanced even if the underlying close throws.
	 */
	public FastBufferedInputStream createInputStream(ConfigFile configFile) throws IOException {
		ZipEntry entry = getEntry(configFile);
		ExceptionUtils.ioExceptionWhen(entry == null, "%s not found in zip %s", configFile.getUrl(), zipFile);
		openEntryCount.incrementAndGet();
		return new AsynchronousInputStream(zipFile, entry) {
			@Override
			public int read() throws IOException {
				lastAccessTime.set(System.currentTimeMillis());
				return super.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				lastAccessTime.set(System.currentTimeMillis());
				return super.read(b, off, len);
			}

			@Override
			public long skip(long n) throws IOException {
				lastAccessTime.set(System.currentTimeMillis());
				return super.skip(n);
			}

			@Override
			public void close() {
				try {
					super.close();
				} finally {
					lastAccessTime.set(System.currentTimeMillis());
					openEntryCount.decrementAndGet();
				}
			}
		};
	}

	@Nullable
	private ZipEntry getEntry(ConfigFile configFile) throws IOException {
		// Example: storage name "Modules" and file "a.xml" give "Modules/a.xml", looked up as
		// "Config/Modules/a.xml" when the prefix is "Config/".
		return getEntry(configFile.getStorageName() + '/' + configFile.getOriginalFileName());
	}

	@Nullable
	private ZipEntry getEntry(String path) throws IOException {
		return getZipFile().getEntry(entryNamePrefix + path);
	}

	/**
	 * Synchronized so that two callers cannot open the archive twice; also marks the access time,
	 * which holds off the auto-close thread for five seconds.
	 */
	private synchronized ZipFile getZipFile() throws IOException {
		lastAccessTime.set(System.currentTimeMillis());
		if (zipFile != null)
			return zipFile;
		try {
			zipFile = ObjectUtils.ignoreCloseable(new ZipFile(file));
		} catch (IOException e) {
			throw new IOException(String.format("Error in opening zip file %s", file), e);
		}
		return zipFile;
	}

	/**
	 * Cheap when nothing changed: the modification time is compared with the last scan before any
	 * lock is taken.
	 */
	void refresh() throws IOException {
		long lastModified = file.lastModified();
		if (timeStamp == lastModified)
			return;
		synchronized (this) {
			// The open handle may still refer to the previous archive, so it is dropped and
			// getZipFile reopens the file now on disk.
			ZipFile oldZipFile = this.zipFile;
			this.zipFile = null;
			// The old handle is closed at once only when no stream is reading from it.
			if (oldZipFile != null && openEntryCount.get() == 0)
				oldZipFile.close();
		}
		// Counting the scan as an open entry stops the auto-close thread from closing the archive
		// during enumeration; the finally block undoes it.
		openEntryCount.incrementAndGet();
		try {
			// the shared zip file stays open, it is closed by the auto close thread
			ZipFile zipFile = ObjectUtils.ignoreCloseable(getZipFile());
			// ZipFile.getEntry also matches a directory entry written with a trailing slash, so
			// this finds a top-level "Config/" folder.
			if (zipFile.getEntry("Config") != null)
				entryNamePrefix = "Config/";
			else if (zipFile.getEntry("config") != null)
				entryNamePrefix = "config/";
			else
				entryNamePrefix = "";
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Every storage is emptied before the scan, so entries removed from the archive
			// disappear from the index.
			zipDirs.values().forEach(ConfigZipDirStorage::reset);
			Set<String> unknownFolders = null;
			// One map per directory name, shared by all entries of that directory and passed to
			// addEntry.
			Map<String, Map<String, ConfigExtra>> extras = new HashMap<>();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory())
					continue;
				String name = entry.getName();
				// Subversion metadata and .scc files are not configuration files and are skipped.
				if (name.contains("/.svn/"))
					continue;
				if (name.endsWith(".scc"))
					continue;
				// Example: with prefix "Config/" (7 characters) a name needs at least 9
				// characters, such as "Config/d/f".
				if (name.length() < entryNamePrefix.length() + 2)
					continue; // filename >= 1 char and at least 1 dir ==> prefix + "d/f".len > prefix.len ==> + 2
				// Example: in "Config/Modules/a.xml" the search starts at 7, finds the slash at
				// 14, and the directory name is "Modules".
				int end = name.indexOf('/', entryNamePrefix.length());
				// No slash after the prefix means a file directly at the archive root, which
				// belongs to no directory storage.
				if (end == -1) // mb root entry
					continue;
				String dirName = name.substring(entryNamePrefix.length(), end);
				ConfigZipDirStorage<?> dirStorage = zipDirs.get(dirName);
				// Unknown folders are only collected here, so each is logged once after the scan
				// however many files it holds.
				if (dirStorage == null) {
					if (unknownFolders == null)
						unknownFolders = new HashSet<>();
					unknownFolders.add(dirName);
					continue;
				}
				Map<String, ConfigExtra> extra = extras.computeIfAbsent(dirName, k -> new HashMap<>());
				dirStorage.addEntry(entry, entryNamePrefix, extra);
			}
			// Set only after the whole scan, so an exception part way through leaves the old time
			// and the next refresh scans again.
			timeStamp = lastModified;
			if (unknownFolders == null)
				return;
			// Logged after the time stamp is stored, so later calls on an unchanged archive return
			// early and do not repeat these errors.
			for (String unknownFolder : unknownFolders) {
				log.error("Unknown dir {} in {}", unknownFolder, file);
			}
		} finally {
			openEntryCount.decrementAndGet();
		}
	}

	public File getFile() {
		return file;
	}
}
