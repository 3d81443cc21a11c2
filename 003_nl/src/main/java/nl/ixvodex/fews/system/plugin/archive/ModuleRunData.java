/*
 * Moves module run records between the archive and the database. Records are built from run
 * descriptors, or fetched by task run and module instance key through an XML selection document,
 * or inserted in order of last modification. Every path goes through the one ModuleRunManipulater
 * held by the instance. Inserting also rewrites a previous task run id that equals the module
 * instance id, linking each run to the run inserted just before it for the same module instance
 * within the same call.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRun;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunFactory;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Module Runs data for archiving
 */
public class ModuleRunData implements ArchiveData {
	private DocumentBuilder documentBuilder;
	private ModuleRunManipulater moduleRunManipulater;

	/**
	 * Both helpers are created once and shared by all calls; a ParserConfigurationException from
	 * the XML factory is rethrown as ForecastArchiverException.
	 */
	public ModuleRunData() throws ForecastArchiverException {
		try {
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			moduleRunManipulater = new ModuleRunManipulater();
		} catch (ParserConfigurationException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

    /**
     * Builds records from descriptors alone, with no database query. A partitioned ensemble run
     * gives one record per partition and any other run gives one record. For example, one plain
     * descriptor and one with a partition count of 3 give 4 records.
     */
    public SynchData[] getData(final ModuleRunDescriptor[] moduleRunDescriptors) throws ForecastArchiverException, MCException {
        if (moduleRunDescriptors == null) throw new NullPointerException("Argument 'moduleRunDescriptors' missing");

        ModuleRun[] moduleRuns = new ModuleRun[moduleRunDescriptors.length];
        int j = 0;
        for (int i = 0; i < moduleRunDescriptors.length; i++) {
            final ModuleRunDescriptor descriptor = moduleRunDescriptors[i];
            // Slot layout passed to instantiateFromArray: 0 task run id, 1 module instance id, 2
            // dispatch time as a Date, 3 activity type name, 4 previous task run id. Slots 2 to 4
            // are the same for every partition of this descriptor.
            Object[] objects = new Object[5];
            objects[2] = new Date(descriptor.getTaskRunDescriptor().getDispatchTime());
            objects[3] = descriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType().getName();
            objects[4] = descriptor.getPreviousTaskRunId();
            final TaskRunDescriptor taskRunDescriptor = descriptor.getTaskRunDescriptor();
            if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun()) {
                objects[0] = taskRunDescriptor.getId();
                // The plain id is decorated as well, passing -1 and 0 where the partitioned branch
                // passes k and m.
                objects[1] = ModuleInstanceIdDecorationUtils.decorate(descriptor.getModuleInstanceIdOrPrefixedGroupId(),
                                                                      descriptor.getEnsembleId(), -1, 0);
                moduleRuns = (ModuleRun[]) ObjectArrayUtils.ensureCapacity(moduleRuns, j + 1);
                moduleRuns[j++] = (ModuleRun) moduleRunManipulater.instantiateFromArray(objects);
            } else {
                // Partitions are numbered 1 to m, and both ids carry that number; with m of 0 the
                // descriptor adds no record.
                final int m = taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount();
                for (int k = 1; k <= m; k++) {
                    objects[0] = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), k, m);
                    objects[1] = ModuleInstanceIdDecorationUtils.decorate(descriptor.getModuleInstanceIdOrPrefixedGroupId(),
                                                                          descriptor.getEnsembleId(), k, m);
                    moduleRuns = (ModuleRun[]) ObjectArrayUtils.ensureCapacity(moduleRuns, j + 1);
                    moduleRuns[j++] = (ModuleRun) moduleRunManipulater.instantiateFromArray(objects);
                }
            }
        }
        // Sets the array length to the filled count j when it differs, for example when a
        // descriptor with a partition count of 0 left a slot unused.
        if (moduleRuns.length != j) moduleRuns = (ModuleRun[]) ObjectArrayUtils.resize(moduleRuns, j);
        return moduleRuns;
	}

	/**
	 * Each key must be a String[]. Only two-element keys (task run id, then module instance id)
	 * become primarykey elements, null keys and keys of other lengths are skipped silently, and a
	 * key of any other type fails the cast.
	 */
	@Override
	public SynchData[] getData(Collection keys, DatabaseConnection connection) throws ForecastArchiverException {
		if (keys == null) throw new NullPointerException("Argument 'keys' missing");
		if (connection == null) throw new NullPointerException("Argument 'connection' missing");
		Document newDoc = documentBuilder.newDocument();
		Node root = newDoc.createElement("dataselect");
		newDoc.appendChild(root);
		//
		// Generate XML document
		//
		Element recType = newDoc.createElement("recordtype");
		recType.setAttribute("type", "ModuleInstanceRuns");
		root.appendChild(recType);
		Object[] objectKeys = keys.toArray();
		for (int i = 0; i < objectKeys.length; i++) {
			String[] stringKeys = (String[]) objectKeys[i];
			Element aPK = newDoc.createElement("primarykey");
			if (stringKeys != null && stringKeys.length == 2) {
				aPK.setAttribute("taskrunid", stringKeys[0]);
				aPK.setAttribute("moduleinstanceid", stringKeys[1]);
				root.appendChild(aPK);
			}
		}
		try {
			List theData = moduleRunManipulater.getFromDatabase(newDoc, connection).getAllResults();
			// A database MCException is rethrown as ForecastArchiverException; the ModuleRun[]
			// argument given to toArray makes the cast hold.
			return (ModuleRun[]) theData.toArray(new ModuleRun[theData.size()]);
		} catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	@Override
	public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
		if (synchData == null) throw new NullPointerException("Argument 'synchData' missing");
		if (connection == null) throw new NullPointerException("Argument 'connection' missing");
		List<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
		List theData = new ArrayList(synchData.length);
		// sort the moduleruns by last modification
		Comparator<SynchData> comparator = new Comparator<SynchData>() {
			@Override
			public int compare(SynchData o1, SynchData o2) {
				// Null entries sort first. Records whose modification time cannot be read sort
				// before the readable ones.
				if (o1 == null) return -1;
				try {
					return o1.getLastModification().compareTo(o2.getLastModification());
				} catch (MCException e) {
					boolean unreadable1 = isUnreadable(o1);
					boolean unreadable2 = isUnreadable(o2);
					if (unreadable1 == unreadable2) return 0;
					return unreadable1 ? -1 : 1;
				}
			}

			private boolean isUnreadable(SynchData data) {
				try {
					data.getLastModification();
					return false;
				} catch (MCException e) {
					return true;
				}
			}
		};
		// Sorting first means the per-instance linking below points each run at the run modified
		// just before it.
		Arrays.sort(synchData, comparator);
		// The map starts empty on each call, so linking never reaches runs from earlier calls.
		Map<String, String> previousTaskRunIdsPerModuleInstance = new HashMap<String, String>();
		for (int i = 0; i < synchData.length; i++) {
			// translate ids using the data id map
			if (dataIdMap != null) {
				// Task Run Id
				String taskRunId = synchData[i].getTaskRunId();
				String uniqueId = dataIdMap.getUniqueId(taskRunId);
				if (uniqueId != null) synchData[i].setTaskRunId(uniqueId);
			}
            ModuleRun moduleRun = (ModuleRun) synchData[i];
            // Slots read here: 0 creation time, 2 previous id, 3 module instance id, 4 task run
            // id. The NULL_STRING marker in slot 2 becomes null.
            Object[] objects = moduleRun.getDBParams();
            final Date creationTime = (Date) objects[0];
            final String synchDataPreviousTaskRunId = objects[2] == DatabaseConnection.NULL_STRING ? null : (String) objects[2];
            final String moduleInstanceId = (String) objects[3];
            final String synchDataTaskRunId = (String) objects[4];
            // a previous task run id equal to the module instance id is replaced by the last task run id seen for this module instance
            if (synchDataPreviousTaskRunId != null && synchDataPreviousTaskRunId.equals(moduleInstanceId)) {
                String previousTaskRunId = previousTaskRunIdsPerModuleInstance.get(moduleInstanceId);
                // The first run of an instance in this batch gets "none". For example, runs A then
                // B of instance M, both with previous id M, end up with none and A.
                if (previousTaskRunId == null) {
                    previousTaskRunId = "none";
                }
                objects[2] = previousTaskRunId;
                // Builds a new record from the five values. If reading the activity type or
                // creating the record throws, the original record is added unchanged.
                try {
                    final Object systemAcitivityType = moduleRun.getSystemActivityInformation()[1];
                    Object[] newData = new Object[] {synchDataTaskRunId, moduleInstanceId, creationTime, systemAcitivityType, previousTaskRunId};
                    moduleRun = ModuleRunFactory.create(newData);
                } catch (Exception e) {
                    // ignore
                }
            }
			theData.add(moduleRun);
            // Updated for every record, linked or not, so the next run of the same instance points
            // at this one.
            previousTaskRunIdsPerModuleInstance.put(moduleInstanceId, synchDataTaskRunId);
		}
		try {
			// problemRecords is handed to insertMultiple and then returned, so any entries it adds
			// reach the caller.
			moduleRunManipulater.insertMultiple(theData, connection, false, problemRecords, true);
			return problemRecords;
		} catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/**
	 * Uses no id map, so task run ids are stored as given.
	 */
	@Override
	public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
		return insertData(synchData, connection, null);
	}
}
