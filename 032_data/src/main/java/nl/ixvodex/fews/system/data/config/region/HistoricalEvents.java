/*
 * Loads the historical event descriptors from the region's config files whose names start with the
 * historical-events id, and holds them for matching against time series. create gathers those
 * files. With no cache directory it parses their XML directly. Otherwise it first tries a binary
 * cache file in that directory, and when the cache can't be used it parses the XML and rewrites
 * the cache. The cache is keyed by the '#'-joined short URLs of the files and their latest
 * modification time, and the reader and writer must keep exactly the same field order. findEvents
 * then asks each loaded event whether it matches the given arrays.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.castor.HistoricalEventsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public final class HistoricalEvents {
    private static final Logger log = Logger.getLogger(HistoricalEvents.class);

    /**
     * Shared empty instance, returned when the selection holds no historical-events file;
     * findEvents on it returns an empty set.
     */
    public static final HistoricalEvents NONE = new HistoricalEvents();
    private final Collection<HistoricalEvent> historicalEvents;

    /**
     * Written after the marker; a cache file with any other version string is ignored and rebuilt
     * from the XML.
     */
    private static final String CACHE_FILE_VERSION = "1.01";
    /**
     * Marker written first in every cache file; reading gives up with a warning when it differs.
     */
    private static final String HISTORICAL_EVENTS_CACHE = "HistoricalEventsCache";

    /**
     * Requires a non-null selection; cacheDir may be null to skip caching. Files are picked by
     * name prefix in selection order, so the key depends on that order: short URLs "a" and "b"
     * give "a#b", and a reordered selection gives "b#a" and misses the cache.
     */
    static HistoricalEvents create(final ConfigFileSelection<RegionConfigType> configFiles, final File cacheDir) {
        if (configFiles == null)
            throw new IllegalArgumentException("configFiles == null");
        // Get the historical events files.
        final List<ConfigFile> historicalEventsFiles = new ArrayList<ConfigFile>();
        final StringBuilder historicalEventFileIds = new StringBuilder(16);  // to store the file ids (ShortUrl)
        // Starts at Long.MIN_VALUE so the first matching file's time always replaces it; only the
        // newest time is kept for the cache check.
        long historicalEventFilesLastModified = Long.MIN_VALUE;  // latest last modified time
        for (int i = 0, n = configFiles.size(); i < n; i++) {
            final ConfigFile configFile = configFiles.get(i);
            if (configFile.getName().startsWith(RegionConfigType.HISTORICAL_EVENTS.getId())) {
                historicalEventsFiles.add(configFile);
                if (configFile.getModifiedTime() > historicalEventFilesLastModified)
                    historicalEventFilesLastModified = configFile.getModifiedTime();
                // The separator goes only between ids, never before the first.
                if (historicalEventFileIds.length() > 0)
                    historicalEventFileIds.append('#');
                historicalEventFileIds.append(configFile.getShortUrl());
            }
        }

        if (historicalEventsFiles.isEmpty())
            return NONE;

        // Return if no cache directory given.
        if (cacheDir == null) {
            return createFromFiles(historicalEventsFiles);
        }
        // Try to load the historical event descriptors from a cache file
        final File cacheFile = new File(cacheDir, "historicalEventsCache.cbin");

        // Returns null when the cache file is missing or unreadable, or belongs to other file ids
        // or another modified time.
        HistoricalEvents res = createFromCacheFile(cacheFile, historicalEventFileIds.toString(), historicalEventFilesLastModified);
        if (res != null) {
            return res;
        }

        // Load historical event descriptors from xml files
        res = createFromFiles(historicalEventsFiles);
        // Write the cache file
        try {
            // A failure to write the cache is only logged; the freshly parsed events are still
            // returned.
            res.writeCacheFile(cacheFile, historicalEventFileIds.toString(), historicalEventFilesLastModified);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return res;
    }

    /**
     * Parses each file in turn into one shared event list. A file that can't be unmarshalled, or
     * whose content fails conversion, is logged and the loop moves on, so the remaining files
     * still contribute and the result may be empty.
     */
    private static HistoricalEvents createFromFiles(final List<ConfigFile> historicalEventsFiles) {
        final List<HistoricalEvent> events = new ArrayList<HistoricalEvent>(historicalEventsFiles.size());

        for (int i = 0, n = historicalEventsFiles.size(); i < n; i++) {
            final ConfigFile historicalEventsFile = historicalEventsFiles.get(i);
            final HistoricalEventsComplexType castor;
            try {
                castor = historicalEventsFile.unmarshal(HistoricalEventsComplexType.class);
            } catch (final DataStoreException e) {
                log.error("Config.Error:" + e.getMessage(), e);   // error reading config file
                continue;
            }
            try {
                HistoricalEvent.createFromCastor(castor, events);
            } catch (final Exception e) {
                log.error("Config.Error:Historical events " + ExceptionUtils.getMessage(e) + '\n' + historicalEventsFile, e);
            }
        }
        return new HistoricalEvents(events);
    }

    /**
     * Only used for NONE: an empty list that nothing in this class adds to.
     */
    private HistoricalEvents() {
        this.historicalEvents = new ArrayList<HistoricalEvent>();
    }

    /**
     * Keeps the given collection itself as the event store.
     */
    private HistoricalEvents(final Collection<HistoricalEvent> historicalEvents) {
        this.historicalEvents = historicalEvents;
    }

    /**
     * Creates historical events descriptors from a cache file
     */
    private static HistoricalEvents createFromCacheFile(final File cacheFile, final String configFilesIds, final long configFilesLastModified) {
        // Returns null in every case where the cache can't be used (missing file, wrong marker,
        // other version, other file ids, other modified time, or an IOException while reading);
        // create then parses the XML instead.
        final DataInputStream dataInputStream;
        try {
            dataInputStream = new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(cacheFile)));
        } catch (final FileNotFoundException e) {
            return null;
        }
        // Read the marker
        try {
            // Once the stream is open, the inner finally closes it on every return path, the early
            // nulls included.
            try {
                final String fileLabel = dataInputStream.readUTF();
                if (!fileLabel.equals(HISTORICAL_EVENTS_CACHE)) {
                    log.warn("LocalDataStore.Warn: Cache file should start with " + HISTORICAL_EVENTS_CACHE + ' ' + cacheFile);
                    return null;
                }
                // Check the version
                final String version = dataInputStream.readUTF();
                if (!version.equals(CACHE_FILE_VERSION)) {
                    return null;
                }
                // Check the history file ids string. (filename/shortURL)
                final String fileIds = dataInputStream.readUTF();
                if (!configFilesIds.equals(fileIds)) {
                    return null;
                }
                // Check the last modified time
                final long modifiedTime = dataInputStream.readLong();
                // Compared for exact equality, so either an older or a newer file time invalidates
                // the cache.
                if (configFilesLastModified != modifiedTime) {
                    return null;
                }
                // Now read the historical events.
                final int countEventSets = dataInputStream.readInt();
                final Collection<HistoricalEvent> events =  new ArrayList<HistoricalEvent>();
                for (int setIndex = 0; setIndex < countEventSets; setIndex++) {
                    final String name = dataInputStream.readUTF();
                    final TimeSeriesArrays arrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, 16);
                    final int countEvents = dataInputStream.readInt();
                    for (int eventIndex = 0; eventIndex < countEvents; eventIndex++) {
                        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                        // The header gets the event name as its location name; only location name,
                        // parameter id and location id are restored into the header here.
                        header.setLocationName(name);
                        final String parameterId = dataInputStream.readUTF();
                        header.setParameterId(parameterId);
                        final String locationId = dataInputStream.readUTF();
                        header.setLocationId(locationId);
                        final TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, header, dataInputStream,null);
                        arrays.add(array);
                    }
                    events.add(new HistoricalEvent(name, arrays));
                }
                return new HistoricalEvents(events);
            }
            finally {
                dataInputStream.close();
            }
        } catch (IOException e) {
            log.warn("LocalDataStore.Warn: Cache cannot not be read " + cacheFile, e);
            return null;
        }
    }

    /**
     * Writes the historical events descriptors into a cache file
     */
    private void writeCacheFile(final File cacheFile, final String historicalEventFilesIds, final long historicalEventFilesLastModified) throws IOException {
        assert (!FileUtils.isInUse(cacheFile));
        // Returns without writing when the cache directory doesn't exist, so a missing directory
        // causes no error.
        if (cacheFile.getParentFile() == null || !cacheFile.getParentFile().exists()) return;
        final DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile)));
        // Called after the stream is opened, when the file exists.
        cacheFile.setWritable(true, false);   // make the file writable for everyone

        try {
            // Field order must match createFromCacheFile exactly; a change on this side needs the
            // reading side and CACHE_FILE_VERSION changed with it.
            dataOutputStream.writeUTF(HISTORICAL_EVENTS_CACHE); // the marker
            dataOutputStream.writeUTF(CACHE_FILE_VERSION);    // version
            dataOutputStream.writeUTF(historicalEventFilesIds);  //the information needed to check and discard the cache file if the history file has changed.
            dataOutputStream.writeLong(historicalEventFilesLastModified);
            dataOutputStream.writeInt(historicalEvents.size());
            for (final HistoricalEvent event : historicalEvents) {
                dataOutputStream.writeUTF(event.getName());
                dataOutputStream.writeInt(event.getTimeSeriesArrays().size());
                for (int i = 0, n = event.getTimeSeriesArrays().size(); i < n; i++) {
                    final TimeSeriesArray array = event.getTimeSeriesArrays().get(i);
                    final TimeSeriesHeader header = array.getHeader();
                    dataOutputStream.writeUTF(header.getParameterId());
                    dataOutputStream.writeUTF(header.getLocationId());
                    array.marshal(dataOutputStream, true, false);
                }
            }
        } finally {
            // Closing also flushes the buffered data to the file.
            dataOutputStream.close();
        }
    }

    /**
     * Returns a new set of the events that accept the arrays; the set drops duplicates by equals,
     * has no defined order, and is empty for NONE.
     */
    public Collection<HistoricalEvent> findEvents(final TimeSeriesArrays arrays) {
        final Set<HistoricalEvent> events = new HashSet<HistoricalEvent>();
        for (final HistoricalEvent event : historicalEvents) {
            if (event.matches(arrays)) events.add(event);
        }
        return events;
    }
}
