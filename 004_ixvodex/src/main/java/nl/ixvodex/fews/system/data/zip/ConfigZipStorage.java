/*
 * Serves configuration files from one zip archive, split into one ConfigZipDirStorage per
 * ConfigType and keyed by that type's directory name. The constructor registers every directory
 * storage, then calls refresh, which picks an optional top-level "Config/" or "config/" prefix,
 * resets each directory storage and hands it the archive entries under its directory. Reads go
 * through createInputStream, which gets the ZipFile lazily from getZipFile and counts the entry
 * streams that are open. A low-priority thread closes the idle ZipFile, and the next getZipFile
 * call opens it again.
 */
package nl.ixvodex.fews.system.data.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.ConfigStorage;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigZipStorage implements ConfigStorage {
    private static final Logger log = LogManager.getLogger();
    private final ConfigZipDirStorage systemConfigFilesStorage;
    private final ConfigZipDirStorage regionConfigFilesStorage;
    private final ConfigZipDirStorage workflowFilesStorage;
    private final ConfigZipDirStorage moduleConfigFilesStorage;
    private final ConfigZipDirStorage moduleParFilesStorage;
    private final ConfigZipDirStorage moduleDataSetFilesStorage;
    private final ConfigZipDirStorage displayConfigFilesStorage;
    private final ConfigZipDirStorage idMapFilesStorage;
    private final ConfigZipDirStorage unitConversionsFilesStorage;
    private final ConfigZipDirStorage flagConversionsFilesStorage;
    private final ConfigZipDirStorage travelTimesFilesStorage;
    private final ConfigZipDirStorage correlationEventSetsFilesStorage;
    private final ConfigZipDirStorage coefficientSetsFilesStorage;
    private final ConfigZipDirStorage reportTemplateFilesStorage;
    private final ConfigZipDirStorage reportImageFilesStorage;
    private final ConfigZipDirStorage mapLayerFileStorage;
    private final ConfigZipDirStorage iconFilesStorage;
    private final ConfigZipDirStorage rootConfigFilesStorage;
    private final ConfigZipDirStorage piServiceConfigFilesStorage;
    private final ConfigZipDirStorage piClientConfigFilesStorage;
    private final ConfigZipDirStorage coldStateStorage;

    private final ConfigFileCache configFileCache;
    /**
     * Counts entry streams handed out and not yet closed, plus one while refresh scans; the
     * auto-close thread keeps the archive open while this is above zero.
     */
    private final AtomicInteger openEntryCount = new AtomicInteger();
    private final File file;
    /**
     * Modification time seen by the last refresh; Long.MIN_VALUE does not match the file's time on
     * the first call, so the first refresh scans the archive.
     */
    private long timeStamp = Long.MIN_VALUE;
    /**
     * The open archive, or null while it is closed; getZipFile and the auto-close thread change it
     * while holding this instance's lock.
     */
    private ZipFile zipFile = null;
    /**
     * Time in milliseconds of the last getZipFile call or of the last read, skip or close on an
     * entry stream; it starts at construction time.
     */
    private final AtomicLong lastAccessTime = new AtomicLong(System.currentTimeMillis());

    /**
     * Maps each directory name to its storage; refresh looks up the first path segment of every
     * entry here.
     */
    private final Map<String, ConfigZipDirStorage> zipDirs = new HashMap<>();
    /**
     * Set by refresh to "Config/", "config/" or empty, and put in front of every entry name that
     * is looked up.
     */
    private String entryNamePrefix = "";


    // closes the zip file after 5 seconds without access while no entry streams are open
    private void autoCloseRunnable() {
        // Checks once a second; an Interruption during the sleep ends the thread.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                ThreadUtils.sleep(1000);
            } catch (Interruption interruption) {
                return;
            }
            // These checks run without the lock so most passes skip locking; they are repeated
            // under the lock because a reader may call getZipFile or open a stream in between.
            if (System.currentTimeMillis() - lastAccessTime.get() < 5000)
                continue;
            if (openEntryCount.get() > 0)
                continue;
            if (zipFile == null)
                continue;
            synchronized (this) {
                if (System.currentTimeMillis() - lastAccessTime.get() < 5000)
                    continue;
                if (openEntryCount.get() > 0)
                    continue;
                if (zipFile == null)
                    continue;
                try {
                    // A failed close is only logged; the field is still cleared, so the next
                    // getZipFile opens a new ZipFile.
                    zipFile.close();
                } catch (IOException e) {
                    log.error(e);
                }
                zipFile = null;
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so the thread exists during construction
     * but is started only after refresh succeeds.
     */
    private final Thread autoCloseThread = ThreadUtils.newThread(DataStore.THREAD_GROUP, this::autoCloseRunnable, "_Auto close Config.zip");

    public ConfigZipStorage(final File file, File cacheDir, Caches caches, ListenersFactory listenersFactory) throws DataStoreException {
        this.file = file;
        this.configFileCache = new ConfigFileCache(cacheDir, false, DateUtils.YEAR2000, caches, listenersFactory);
        // Each getStorage call also registers the storage in zipDirs, so all of them must run
        // before refresh, which resolves entry directories through that map.
        systemConfigFilesStorage = getStorage(ConfigType.SYSTEM);
        regionConfigFilesStorage = getStorage(ConfigType.REGION);
        workflowFilesStorage = getStorage(ConfigType.WORKFLOW);
        moduleConfigFilesStorage = getStorage(ConfigType.MODULE);
        moduleParFilesStorage = getStorage(ConfigType.MODULE_PARAMETER);
        moduleDataSetFilesStorage =getStorage(ConfigType.MODULE_DATA_SET);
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
        piClientConfigFilesStorage = getStorage(ConfigType.PI_CLIENT);
        coldStateStorage = getStorage(ConfigType.COLD_STATE);
        autoCloseThread.setPriority(Thread.MIN_PRIORITY);
        boolean refreshed = false;
        try {
            refresh();
            refreshed = true;
        } catch (IOException e) {
            throw new DataStoreException(e);
        } finally {
            // If refresh fails, by IOException or by any other throwable, refreshed stays false
            // and any archive that getZipFile opened is closed here; the auto-close thread is then
            // never started.
            if (!refreshed && zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    log.error(e);
                }
                zipFile = null;
            }
        }
        autoCloseThread.start();
    }

    private ConfigZipDirStorage getStorage(ConfigType configType) {
        final ConfigZipDirStorage storage = new ConfigZipDirStorage(this, configType.getDirName(), configType, configFileCache);
        // The type's directory name is the key that refresh matches against the first path segment
        // after the prefix.
        CollectionUtils.extend(zipDirs, configType.getDirName(), storage);
        return storage;
    }

    @Override
    public ConfigZipDirStorage getSystemConfigFilesStorage() {
        return systemConfigFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getRegionConfigFilesStorage() {
        return regionConfigFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getWorkflowFilesStorage() {
        return workflowFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getModuleConfigFilesStorage() {
        return moduleConfigFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getModuleParFilesStorage() {
        return moduleParFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getModuleDataSetFilesStorage() {
        return moduleDataSetFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getDisplayConfigFilesStorage() {
        return displayConfigFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getIdMapFilesStorage() {
        return idMapFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getUnitConversionsFilesStorage() {
        return unitConversionsFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getFlagConversionsFilesStorage() {
        return flagConversionsFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getTravelTimesFilesStorage() {
        return travelTimesFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getCorrelationEventSetsFilesStorage() {
        return correlationEventSetsFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getCoefficientSetsDescriptorStorage() {
        return coefficientSetsFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getReportTemplateFilesStorage() {
        return reportTemplateFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getReportImageFilesStorage() {
        return reportImageFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getMapLayerFilesStorage() {
        return mapLayerFileStorage;
    }

    @Override
    public ConfigZipDirStorage getIconFilesStorage() {
        return iconFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getRootConfigFilesStorage() {
        return rootConfigFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getPiServiceConfigFilesStorage() {
        return piServiceConfigFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getPiClientConfigFilesStorage() {
        return piClientConfigFilesStorage;
    }

    @Override
    public ConfigZipDirStorage getColdStatesStorage() {
        return coldStateStorage;
    }

    public ConfigFileCache getConfigFileCache() {
        return configFileCache;
    }

    /**
     * A zip archive has no revision data here, so the revision id, user and comment are null and
     * the revision time is the file's modification time.
     */
    public boolean isUsedFromDatabase() {
        return false;
    }

    public String getLatestRevisionId() {
        return null;
    }

    public String getLatestRevisionUser() throws Exception {
        return null;
    }

    public String getLatestRevisionComment() throws Exception {
        return null;
    }

    public long getLatestRevisionTime() {
        return file.lastModified();
    }

    public void close() throws DataStoreException {
        // The auto-close thread is interrupted first so it leaves its sleep loop; the cache is
        // closed next, the archive last, and a failure to close the archive is rethrown as
        // DataStoreException.
        ThreadUtils.interrupt(autoCloseThread);
        configFileCache.close();
        ThreadUtils.stop(autoCloseThread);
        try {
            if (zipFile != null) {
                zipFile.close();
            }
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    public InputStream createInputStream(ConfigFile configFile) throws IOException {
        // The counter goes up before the entry is looked up, so the auto-close thread treats the
        // stream as open from this point. If opening fails, the counter goes back down and the
        // exception is rethrown unchanged.
        openEntryCount.incrementAndGet();
        final AsynchronousInputStream entryStream;
        try {
            final ZipEntry entry = getEntry(configFile);
            entryStream = new AsynchronousInputStream(zipFile.getInputStream(entry));
        } catch (IOException | RuntimeException | Error e) {
            openEntryCount.decrementAndGet();
            throw e;
        }
        // Each read, skip and close refreshes lastAccessTime, so the archive stays open for at
        // least five seconds after the last use of the stream.
        return new UnsyncBufferedInputStream(entryStream) {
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
            public void close() throws IOException {
                try {
                    // The counter is decremented in finally, so it goes down even when closing the
                    // underlying stream throws.
                    super.close();
                } finally {
                    lastAccessTime.set(System.currentTimeMillis());
                    openEntryCount.decrementAndGet();
                }
            }
        };
    }

    /**
     * Returns -1 when the archive has no such entry; ZipEntry.getSize also returns -1 when the
     * size is not recorded.
     */
    public long getSize(ConfigFile configFile) throws IOException {
        final ZipEntry entry = getEntry(configFile);
        return entry == null ? -1 : entry.getSize();
    }

    private ZipEntry getEntry(ConfigFile configFile) throws IOException {
        // Builds the entry name as storage name, slash, original file name; with prefix "Config/",
        // storage "Dir" and file "a.xml" the lookup is "Config/Dir/a.xml".
        return getEntry(configFile.getStorageName() + '/' + configFile.getOriginalFileName());
    }

    private ZipEntry getEntry(String entryName) throws IOException {
        return getZipFile().getEntry(entryNamePrefix + entryName);
    }

    /**
     * Synchronized on the same monitor as the auto-close block, so opening and closing the archive
     * never interleave; the access time is set first, so a fresh call also delays the next idle
     * close.
     */
    private synchronized ZipFile getZipFile() throws IOException {
        lastAccessTime.set(System.currentTimeMillis());
        ZipFile result = zipFile;
        if (result != null)
            return result;
        try {
            result = (ZipFile) ObjectUtils.ignoreCloseable(new ZipFile(file));
        } catch (IOException e) {
            // Wraps the open failure with the archive path so the log shows which file failed.
            throw new IOException(String.format("Error in opening zip file %s", file), e);
        }
        return zipFile = result;
    }

    void refresh() throws IOException {
        // The scan is skipped while the modification time is unchanged; timeStamp is updated
        // before scanning, so a scan that throws is not retried until the file changes again.
        if (timeStamp == file.lastModified()) {
            return;
        }
        timeStamp = file.lastModified();
        // Holds the counter during the scan so the auto-close thread cannot close the archive
        // while its entries are being enumerated.
        openEntryCount.incrementAndGet();
        try {
            ZipFile zipFile = (ZipFile) ObjectUtils.ignoreCloseable(getZipFile());

            // The upper-case "Config" is tested first, so an archive holding both uses "Config/".
            if (zipFile.getEntry("Config") != null) {
                entryNamePrefix = "Config/";
            } else if (zipFile.getEntry("config") != null) {
                entryNamePrefix = "config/";
            } else {
                entryNamePrefix = "";
            }

            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            final Map<String, Map<String, ConfigFile[]>> groupIdToSourcefileToLocalfiles = new HashMap<>();
            // Every directory storage is emptied before entries are added again, so a directory
            // missing from the new archive ends up with no files.
            zipDirs.values().forEach(ConfigZipDirStorage::reset);
            Set<String> groupIds = null;
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                if (entry.isDirectory())
                    continue;
                final String name = entry.getName();
                if (name.contains("/.svn/"))
                    continue;
                if (name.endsWith(".scc"))
                    continue;
                // Requires at least one character for the directory name plus its slash after the
                // prefix; with "Config/" (7 characters) a name must be 9 or more characters long.
                if (name.length() < entryNamePrefix.length() + 2)
                    continue;
                // The directory is the text between the prefix and the next slash:
                // "Config/Dir/sub/a.xml" gives "Dir", and a file that sits directly under the
                // prefix has no slash there and is skipped.
                final int i = name.indexOf('/', entryNamePrefix.length());
                if (i == -1)
                    continue;
                final String groupId = name.substring(entryNamePrefix.length(), i);
                final ConfigZipDirStorage storage = zipDirs.get(groupId);
                // Unknown directories go into a set that is created only when first needed, so
                // each distinct name is logged once, after the loop.
                if (storage == null) {
                    if (groupIds == null)
                        groupIds = new HashSet<>();
                    groupIds.add(groupId);
                    continue;
                }
                // All entries of one directory share a single map, created the first time that
                // directory is seen during this scan.
                final Map<String, ConfigFile[]> sourceFileToLocalFiles = groupIdToSourcefileToLocalfiles.computeIfAbsent(groupId, s -> new HashMap<>());
                storage.addEntry(entry, entryNamePrefix, sourceFileToLocalFiles, null);
            }
            // Returning here still runs the finally block, so the counter is decremented on every
            // path.
            if (groupIds == null)
                return;
            for (String groupId : groupIds) {
                log.error("Unknown dir {} in {}", groupId, file);
            }

        }  finally {
            openEntryCount.decrementAndGet();
        }
    }


    public File getFile() {
        return file;
    }
}
