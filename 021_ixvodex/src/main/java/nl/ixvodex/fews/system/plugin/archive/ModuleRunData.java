/*
 * Turns module run descriptors into ModuleRun synch records for archiving, and inserts such
 * records back into a database. getData makes one record per descriptor, or one per partition with
 * decorated ids when the descriptor's system activity is partitioned. insertData sorts records by
 * last modification, can remap their task run ids, links some runs to the run seen earlier for the
 * same module instance, and inserts them all in one batch. Both methods use the same
 * ModuleRunManipulater.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRun;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunFactory;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ObjectArrayUtils;

public class ModuleRunData implements ArchiveData {
    /**
     * Used by getData to build records from value arrays and by insertData to insert the batch.
     */
    private ModuleRunManipulater moduleRunManipulater;

    public ModuleRunData() throws ForecastArchiverException {
        moduleRunManipulater = new ModuleRunManipulater();
    }

    public SynchData[] getData(Set<ModuleRunDescriptor> moduleRunDescriptors) throws MCException {
        if (moduleRunDescriptors == null) {
            throw new NullPointerException("Argument 'moduleRunDescriptors' missing");
        }

        // convert the module run descriptors into ModuleRun records, one per partition for partitioned runs
        ModuleRun[] records = new ModuleRun[moduleRunDescriptors.size()];
        // Slots: 0 task run id, 1 module run id, 2 dispatch time, 3 activity type name, 4 previous
        // activity id or null when there is none.
        Object[] values;
        int count = 0;
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            values = new Object[5];
            values[2] = new Date(moduleRunDescriptor.getTaskRunDescriptor().getDispatchTime());
            values[3] = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType().getName();
            SystemActivityDescriptor previousSystemActivityDescriptor = moduleRunDescriptor.getPreviousSystemActivityDescriptor();
            values[4] = previousSystemActivityDescriptor == SystemActivityDescriptor.NONE ? null : previousSystemActivityDescriptor.getId();

            TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();

            if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
                values[0] = taskRunDescriptor.getId();
                values[1] = moduleRunDescriptor.getId().toString();
                // The array starts with one slot per descriptor and grows when partitioned
                // descriptors produce extra records.
                records = (ModuleRun[]) ObjectArrayUtils.ensureCapacity(records, count + 1);
                records[count++] = (ModuleRun) moduleRunManipulater.instantiateFromArray(values);
            } else {
                short partitionCount = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
                // Partitions are numbered from 1, so a count of 3 yields partitions 1, 2 and 3,
                // each with its own decorated ids.
                for (int partition = 1; partition <= partitionCount; partition++) {
                    values[0] = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, partitionCount);
                    values[1] = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getId(), partition, partitionCount);
                    records = (ModuleRun[]) ObjectArrayUtils.ensureCapacity(records, count + 1);
                    records[count++] = (ModuleRun) moduleRunManipulater.instantiateFromArray(values);
                }
            }
        }

        // Drops unused slots, for example when a partitioned activity reports 0 partitions; an
        // empty input set gives an empty array.
        if (records.length != count) return (SynchData[]) ObjectArrayUtils.resize(records, count);

        return records;
    }

    public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
        if (synchData == null) {
            throw new NullPointerException("Argument 'synchData' missing");
        }
        if (connection == null) {
            throw new NullPointerException("Argument 'connection' missing");
        }
        List<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();

        List<SynchData> records = new ArrayList<SynchData>(synchData.length);

        // sort ascending on last modification
        Arrays.sort(synchData, new Comparator<SynchData>() {
            // Sorts the caller's array in place, oldest first; a null first element or a failed
            // lookup counts as smaller. The linking loop below relies on this order.
            public int compare(SynchData o1, SynchData o2) {
                if (o1 == null) return -1;
                try {
                    return o1.getLastModification().compareTo(o2.getLastModification());
                } catch (MCException e) {
                    return -1;
                }
            }
        });

        // Maps each module instance id to the module run id of the latest record processed for it
        // so far.
        Map<String, String> previousModuleInstanceIdVar_ModuleRunTable = new HashMap<String, String>();
        for (int i = 0; i < synchData.length; i++) {
            if (dataIdMap != null) {
                // A task run id with no entry in the map is left as it is.
                String taskRunId = dataIdMap.getUniqueId(synchData[i].getTaskRunId());
                if (taskRunId != null) {
                    synchData[i].setTaskRunId(taskRunId); // change taskRunId
                }
            }

            ModuleRun moduleRun = (ModuleRun) synchData[i];
            Object[] dbParams = moduleRun.getDBParams();
            Date creationDate = (Date) dbParams[0];
            // The NULL_STRING marker is read as no task run id.
            String taskRunId = dbParams[2] == DatabaseConnection.NULL_STRING ? null : (String) dbParams[2];
            String moduleInstanceId = (String) dbParams[3];
            String moduleRunId = (String) dbParams[4];

            // For such a run, slot 2 gets the run id of the earlier record for the same instance,
            // or "none" for the first; records R1 then R2 for instance X give R2 the value R1.
            if (moduleInstanceId != null && moduleInstanceId.equals(taskRunId)) { // you must change moduleInstanceId
                // get the previousModuleInstanceId
                String previousModuleInstanceId =
                        previousModuleInstanceIdVar_ModuleRunTable.getOrDefault(moduleInstanceId,"none");
                dbParams[2] = previousModuleInstanceId;

                // now create a new moduleRun from these dbParams (and previous systemActivityInformation)
                try {
                    Object[] systemActivityInformation = moduleRun.getSystemActivityInformation();
                    // If this fails, the unchanged record is inserted instead.
                    moduleRun = ModuleRunFactory.create(new Object[]{moduleRunId, moduleInstanceId, creationDate, systemActivityInformation[1], previousModuleInstanceId});
                } catch (Exception ignored) {
                }
            }

            records.add(moduleRun);
            // Stored after the add so the next record for this instance sees this run as its
            // predecessor.
            previousModuleInstanceIdVar_ModuleRunTable.put(moduleInstanceId, moduleRunId);
        }
        try {
            // Per-record problems are collected in problemRecords and returned; an MCException is
            // rethrown as a ForecastArchiverException.
            moduleRunManipulater.insertMultiple(records, connection, false, problemRecords, true);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
        return problemRecords;
    }

    public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
        // A null map skips task run id remapping.
        return insertData(synchData, connection, null);
    }
}
