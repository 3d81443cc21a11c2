/*
 * Keeps catalogue metadata in memory between lookups using four concurrent maps. Simulated and
 * external forecast records are stored per time series and period pair. Simulated records are also
 * indexed a second time by task run id when they are added. NetCDF storage records are grouped
 * into sets by forecast time and index. Lookups read these maps directly and return the stored
 * collections themselves, and dispose empties all four maps.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TripleKey;

public class ElasticSearchCache {

    /**
     * Holds the whole record list as passed in for one time series and period pair; a later add
     * for an equal key replaces it.
     */
    private final ConcurrentHashMap<Box<TimeSeriesRecord, Period>, ArrayList<SimulatedMetaDataRecord>> simulatedMetaDataCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Box<TimeSeriesRecord, Period>, ArrayList<ExternalForecastMetaDataRecord>> externalForecastMetaDataCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<TripleKey<String, Long, String>, Set<NetcdfStorageForecastMetaDataRecord>> netcdfStorageCache = new ConcurrentHashMap<>();
    /**
     * Filled only as a side index of addSimulatedMetaDataRecordsToCache; each list collects
     * records across every interval that contained that task run.
     */
    private final ConcurrentHashMap<String, ArrayList<SimulatedMetaDataRecord>> taskRunCache = new ConcurrentHashMap<>();

    public void addSimulatedMetaDataRecordsToCache(Box<TimeSeriesRecord, Period> interval,
            ArrayList<SimulatedMetaDataRecord> simulatedMetaDataRecords) {

        // Empty results are not cached, so a later lookup for this interval returns null rather
        // than an empty list.
        if (simulatedMetaDataRecords.isEmpty()) {
            return;
        }
        simulatedMetaDataCache.put(interval, simulatedMetaDataRecords);

        for (SimulatedMetaDataRecord simulatedMetaDataRecord : simulatedMetaDataRecords) {

            // Lists are appended to, not replaced, so adding the same records again for another or
            // the same interval adds them to the task-run list a second time.
            if (!taskRunCache.containsKey(simulatedMetaDataRecord.getTaskRunId())) {
                taskRunCache.put(simulatedMetaDataRecord.getTaskRunId(), new ArrayList<>());
            }
            taskRunCache.get(simulatedMetaDataRecord.getTaskRunId()).add(simulatedMetaDataRecord);

        }

    }

    /**
     * Scans every cached entry, so cost grows with the number of cached intervals; a record is
     * included only when its key's period contains startTime, its time series equals the given
     * one, and its forecast time equals startTime exactly.
     */
    public ArrayList<ExternalForecastMetaDataRecord> getExternalMetaDataRecords(
            long startTime, TimeSeriesRecord timeSeries) {

        ArrayList<ExternalForecastMetaDataRecord> records = new ArrayList<>();
        externalForecastMetaDataCache.forEach((key, value) -> {

            Object o = key.getObject1();
            Period period = (Period) o;
            if (period.contains(startTime) && key.getObject0().equals(timeSeries)) {

                value.forEach(v -> {
                    // Example: with startTime 1000 inside the period, a record with forecast time
                    // 1000 is returned and one with 999 is skipped.
                    if (startTime == v.getExternalForecastTime()) {
                            records.add(v);
                    }
                });

            }
        });

        return records;

    }

    public void addNetcdfStorageRecordsToCache(
            ArrayList<NetcdfStorageForecastMetaDataRecord> records, String index,
            ExternalTimeSeriesRecord externalTimeSeriesRecord) {

        for (NetcdfStorageForecastMetaDataRecord record : records) {
            // Records are grouped by forecast time and the given index, with the same fixed first
            // key component that the lookup below builds.
            TripleKey<String, Long, String> tripleKey = new TripleKey<>("",
                    record.getForecastTime(), index);

            // putIfAbsent guarantees a set exists before the add; the set drops records equal to
            // one already stored.
            netcdfStorageCache.putIfAbsent(tripleKey, new HashSet<>());
            netcdfStorageCache.get(tripleKey).add(record);
        }
    }

    public Set<NetcdfStorageForecastMetaDataRecord> getNetcdfStorageRecordsFromCache(String index,
            ExternalTimeSeriesRecord externalTimeSeriesRecord, long startTime) {

        TripleKey<String, Long, String> tripleKey = new TripleKey<>(
                "", startTime, index);
        // A missing key gives an immutable empty set, while a hit returns the live cached set, so
        // callers that add to it change the cache.
        if (!netcdfStorageCache.containsKey(tripleKey)) {
            return Collections.emptySet();
        }

        return netcdfStorageCache
                .get(tripleKey);

    }

    public void addExternalMetaDataRecordsToCache(Box<TimeSeriesRecord, Period> interval,
            ArrayList<ExternalForecastMetaDataRecord> externalForecastMetaDataRecords) {

        if (externalForecastMetaDataRecords.isEmpty()) {
            return;
        }
        externalForecastMetaDataCache.put(interval, externalForecastMetaDataRecords);
    }

    /**
     * Returns null, not an empty list, when no record with this task run id has been cached.
     */
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(String taskRunId) {

        return taskRunCache.get(taskRunId);

    }

    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(
            Box<TimeSeriesRecord, Period> timeSeriesRecord) {

        return simulatedMetaDataCache.get(timeSeriesRecord);

    }

    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(
            Box<TimeSeriesRecord, Period> interval) {
        return externalForecastMetaDataCache.get(interval);

    }

    /**
     * Empties all four maps; the cache stays usable afterwards and fills again through the add
     * methods.
     */
    public void dispose(){
        externalForecastMetaDataCache.clear();
        taskRunCache.clear();
        simulatedMetaDataCache.clear();
        netcdfStorageCache.clear();
    }

}
