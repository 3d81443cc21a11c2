/*
 * Keeps three in-memory maps of metadata records. Simulated records are keyed by a time-series and
 * period pair, external forecast records use the same kind of key, and simulated records are also
 * regrouped by task run id. Adding simulated records fills both simulated maps at once. External
 * forecast records have no second index and are found either by exact key or by scanning for a
 * period that contains a given time. Every map is a ConcurrentHashMap, and dispose clears all
 * three.
 */
package nl.ixvodex.archive.client;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;

public class ElasticSearchCache {
    private final ConcurrentHashMap<Box<TimeSeriesRecord, Period>, ArrayList<SimulatedMetaDataRecord>> simulatedMetaDataCache;
    private final ConcurrentHashMap<Box<TimeSeriesRecord, Period>, ArrayList<ExternalForecastMetaDataRecord>> externalForecastMetaDataCache;
    private final ConcurrentHashMap<String, ArrayList<SimulatedMetaDataRecord>> taskRunCache;

    public ElasticSearchCache() {
        this.simulatedMetaDataCache = new ConcurrentHashMap<>();
        this.externalForecastMetaDataCache = new ConcurrentHashMap<>();
        this.taskRunCache = new ConcurrentHashMap<>();
    }

    public void addSimulatedMetaDataRecordsToCache(Box<TimeSeriesRecord, Period> key, ArrayList<SimulatedMetaDataRecord> records) {
        // Empty lists are not stored, so a later get for that key returns null, just as for a key
        // that was never added.
        if (records.isEmpty()) {
            return;
        }
        // The put replaces any earlier list for the key, whereas the task-run lists below are only
        // appended to.
        simulatedMetaDataCache.put(key, records);
        for (SimulatedMetaDataRecord record : records) {
            // compute creates the list for a new task run id and appends to an existing one; for
            // example, records with ids A, A and B leave A with two records and B with one.
            taskRunCache.compute(record.getTaskRunId(), (taskRunId, taskRunRecords) -> {
                ArrayList<SimulatedMetaDataRecord> list = taskRunRecords != null ? taskRunRecords : new ArrayList<SimulatedMetaDataRecord>();
                list.add(record);
                return list;
            });
        }
    }

    /**
     * Scans every cached entry instead of looking up one key. An entry qualifies when its period
     * contains externalTime and its time-series record equals the given one, and from such an
     * entry only records whose forecast time equals externalTime are kept. For example, with time
     * 100, a matching entry holding times 100 and 200 contributes one record. Returns an empty
     * list when nothing matches.
     */
    public ArrayList<ExternalForecastMetaDataRecord> getExternalMetaDataRecords(long externalTime, TimeSeriesRecord record) {
        ArrayList<ExternalForecastMetaDataRecord> externalForecastMetaDataRecords = new ArrayList<>();
        this.externalForecastMetaDataCache.forEach(((timeSeriesBoxKey, values) -> {
            Period period = timeSeriesBoxKey.getObject1();
            if (period.contains(externalTime) && timeSeriesBoxKey.getObject0().equals(record)) {
                values.forEach(externalForecastMetaDataRecord -> {
                    if (externalTime == externalForecastMetaDataRecord.getExternalForecastTime()) {
                        externalForecastMetaDataRecords.add(externalForecastMetaDataRecord);
                    }
                });
            }
        }));
        return externalForecastMetaDataRecords;
    }

    public void addExternalMetaDataRecordsToCache(Box<TimeSeriesRecord, Period> key, ArrayList<ExternalForecastMetaDataRecord> records) {
        if (records.isEmpty()) {
            return;
        }
        this.externalForecastMetaDataCache.put(key, records);
    }

    /**
     * Returns null for an unknown task run id; otherwise it returns the stored list itself, so
     * changes the caller makes show up in the cache.
     */
    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(String taskRunId) {
        return this.taskRunCache.get(taskRunId);
    }

    public ArrayList<SimulatedMetaDataRecord> getSimulatedMetaDataRecords(Box<TimeSeriesRecord, Period> key) {
        return this.simulatedMetaDataCache.get(key);
    }

    public ArrayList<ExternalForecastMetaDataRecord> getExternalForecastMetaDataRecords(Box<TimeSeriesRecord, Period> key) {
        return this.externalForecastMetaDataCache.get(key);
    }

    public void dispose() {
        externalForecastMetaDataCache.clear();
        taskRunCache.clear();
        simulatedMetaDataCache.clear();
    }
}
