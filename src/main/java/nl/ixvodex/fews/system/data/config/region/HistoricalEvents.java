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
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

/**
 * Holds the historical event sets and caches them in a binary file. The cache is only usable when
 * the config file ids and last-modified time stored in it match the caller's.
 */
public class HistoricalEvents {

    private static final Logger log = Logger.getLogger(HistoricalEvents.class);

    private final Collection<HistoricalEvent> historicalEvents;

    public HistoricalEvents() {
        historicalEvents = new ArrayList<HistoricalEvent>();
    }

    /**
     * Keeps the given collection itself, so later changes made through the caller's reference show
     * up here.
     */
    public HistoricalEvents(Collection<HistoricalEvent> historicalEvents) {
        this.historicalEvents = historicalEvents;
    }

    /**
     * The reader returns null for any other version. Change this whenever the layout written by
     * writeCacheFile changes.
     */
    private static final String CACHE_FILE_VERSION = "1.01";

    private static final String HISTORICAL_EVENTS_CACHE = "HistoricalEventsCache";

    /**
     * Returns null when the cache cannot be used: the file is missing or unreadable, or its label,
     * version, ids or modified time differ. The fields must be read in exactly the order
     * writeCacheFile writes them.
     */
    public static HistoricalEvents createFromCacheFile(File cacheFile, String configFilesIds, long configFilesLastModified) {
        DataInputStream dataInputStream;
        try {
            dataInputStream = new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(cacheFile)));
        } catch (FileNotFoundException e) {
            // A missing cache is normal, so nothing is logged.
            return null;
        }
        try {
            try {
                // at the start of the stream several properties are stored
                String fileLabel = dataInputStream.readUTF();
                if (!fileLabel.equals(HISTORICAL_EVENTS_CACHE)) {
                    log.warn("LocalDataStore.Warn: Cache file should start with " + HISTORICAL_EVENTS_CACHE + " " + cacheFile);
                    return null;
                }
                // the version of the historical events cache file
                String version = dataInputStream.readUTF();
                if (!version.equals(CACHE_FILE_VERSION)) {
                    return null;
                }
                // the id's of all the historical event files
                String fileIds = dataInputStream.readUTF();
                // Exact string match, so the caller must build configFilesIds the same way as when
                // the file was written.
                if (!configFilesIds.equals(fileIds))
                    return null;

                // the last modified value of the historical event files
                long modifiedTime = dataInputStream.readLong();
                if (configFilesLastModified != modifiedTime)
                    return null;

                // number of historical event sets
                int countEventSets = dataInputStream.readInt();
                Collection<HistoricalEvent> events = new ArrayList<HistoricalEvent>();
                // for each event set
                for (int setIndex = 0; setIndex < countEventSets; setIndex++) {
                    // read the event set name
                    String name = dataInputStream.readUTF();
                    TimeSeriesArrays arrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, 16);
                    // number of historical event in this set
                    int countEvents = dataInputStream.readInt();
                    for (int eventIndex = 0; eventIndex < countEvents; eventIndex++) {
                        // create a header
                        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                        // set EventSet name
                        header.setLocationName(name);
                        // read and set parameterId
                        String parameterId = dataInputStream.readUTF();
                        header.setParameterId(parameterId);
                        //read and set LocationId
                        String locationId = dataInputStream.readUTF();
                        header.setLocationId(locationId);
                        // read and set the values
                        TimeSeriesArray array = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, header, header.getTimeStep(), dataInputStream, null, null, null);
                        arrays.add(array);
                    }
                    events.add(new HistoricalEvent(name, arrays));
                }
                return new HistoricalEvents(events);

            } finally {
                // Also runs on the early null returns, so the file is never left open.
                dataInputStream.close();
            }
        } catch (IOException e) {
            // Read errors, including a truncated file hitting end of stream, give null instead of
            // an exception, so the caller can rebuild.
            log.warn("LocalDataStore.Warn: Cache cannot not be read " + cacheFile, e);
            return null;
        }
    }

    /**
     * Writes the layout read back by createFromCacheFile. Returns without writing when the parent
     * directory is absent. An IOException mid-write can leave a truncated file, which the reader
     * later rejects.
     */
    public void writeCacheFile(File cacheFile, String historicalEventFilesIds, long historicalEventFilesLastModified)
            throws DataStoreException {
        // Only checked when assertions are enabled.
        assert !FileUtils.isInUse(cacheFile);
        if (cacheFile.getParentFile() == null || !cacheFile.getParentFile().exists())
            return;
        try {

            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile)));
            // Makes the new file writable for all users. The result of the call is ignored.
            cacheFile.setWritable(true,false);
            try {
                // at the start of the stream several properties are stored
                dataOutputStream.writeUTF(HISTORICAL_EVENTS_CACHE);

                // write the version of the historical events cache file
                dataOutputStream.writeUTF(CACHE_FILE_VERSION);

                // the id's of the historical event files
                dataOutputStream.writeUTF(historicalEventFilesIds);

                // the last modified value of the historical event files
                dataOutputStream.writeLong(historicalEventFilesLastModified);

                // number of historical event sets
                dataOutputStream.writeInt(historicalEvents.size());

                // for each event set
                for (HistoricalEvent event : historicalEvents) {
                    // write the event set name
                    dataOutputStream.writeUTF(event.getName());

                    // number of historical event in this set
                    dataOutputStream.writeInt(event.getTimeSeriesArrays().size());

                    // for each historical event in this set
                    for (int i = 0, n = event.getTimeSeriesArrays().size(); i < n; i++) {
                        TimeSeriesArray array = event.getTimeSeriesArrays().get(i);
                        // get the header
                        TimeSeriesHeader header = array.getHeader();
                        // write the parameterId
                        dataOutputStream.writeUTF(header.getParameterId());
                        // write the LocationId
                        dataOutputStream.writeUTF(header.getLocationId());
                        // write the array values
                        array.marshal(dataOutputStream, false);
                    }
                }
            } finally {
                dataOutputStream.close();
            }
        } catch (IOException e) {
            throw new DataStoreException("Cannot write " + cacheFile, e);
        }
    }

    /**
     * Returns the events that match the arrays, without order and without duplicates as judged by
     * HistoricalEvent.equals. The result is empty when none match.
     */
    public Collection<HistoricalEvent> findEvents(TimeSeriesArrays arrays) {
        Set<HistoricalEvent> eventSets = new HashSet<HistoricalEvent>();
        for (HistoricalEvent e : historicalEvents) {
            if (e.matches(arrays)) {
                eventSets.add(e);
            }
        }
        return eventSets;
    }
}
