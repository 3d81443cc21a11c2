/*
 * Moves module instance run records between the archive and a database. Stored runs are read by
 * key: getData builds an XML selection document with the shared DocumentBuilder, and
 * ModuleRunManipulater runs it. Runs can also be built straight from run descriptors. On insert,
 * task run ids are remapped and missing previous task run ids are filled in before
 * ModuleRunManipulater stores the batch. The fill-in depends on sorting the input by last
 * modification first, because the map of last seen task run ids per module instance only gives the
 * previous run when records arrive oldest first.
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRun;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunFactory;
import nl.ixvodex.fews.master.data.forecastdata.ModuleRunManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of ArchiveData for Module Instance Run data.
 */
public class ModuleInstanceRunData implements ArchiveData {

	/**
	 * Creates the empty selection documents for getData; one builder is made in the constructor
	 * and reused by every call on this instance.
	 */
	private DocumentBuilder documentBuilder;
    private ModuleRunManipulater moduleRunManipulater;

    /**
     * Both collaborators are created up front so later calls need no setup; a parser configuration
     * failure surfaces as ForecastArchiverException.
     */
    public ModuleInstanceRunData() throws ForecastArchiverException {
        try {
        	documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            this.moduleRunManipulater = new ModuleRunManipulater();
        } catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

	/**
	 * Builds one ModuleRun per descriptor, in input order, without touching the database; an empty
	 * array gives an empty result. The array passed to instantiateFromArray holds the task run id,
	 * the module instance or prefixed group id, the creation time converted from milliseconds to a
	 * Date, the system activity type name, and the previous descriptor's task run id. insertData
	 * uses the same order when it rebuilds a run through ModuleRunFactory.
	 */
	public SynchData[] getData(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws ForecastArchiverException, MCException {
        if (moduleInstanceRunDescriptors == null) throw new NullPointerException("Argument 'moduleInstanceRunDescriptors' missing");
        ModuleRun[] moduleRuns = new ModuleRun[moduleInstanceRunDescriptors.length];
        for (int i = 0; i < moduleInstanceRunDescriptors.length; i++) {
        	ModuleInstanceRunDescriptor descriptor = moduleInstanceRunDescriptors[i];
        	moduleRuns[i] = (ModuleRun) this.moduleRunManipulater.instantiateFromArray(new Object[]{
        			descriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getId(),
        			descriptor.getModuleInstanceIdOrPrefixedGroupId(),
        			new Date(descriptor.getCreationTime()),
        			descriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType().getName(),
                    descriptor.getPreviousModuleInstanceRunDescriptor().getTaskRunDescriptor().getSystemActivityDescriptor().getId()
        		});
        }
		return moduleRuns;
    }
    
    /**
     * Each key must be a String[] or null holding a task run id and then a module instance id.
     * Keys of any other length are skipped, so with no usable key the document carries only the
     * record type. A key of another type fails the cast with ClassCastException.
     */
    @Override
    public SynchData[] getData(Set keys,DatabaseConnection connection) throws ForecastArchiverException {
        if (keys == null) throw new NullPointerException("Argument 'keys' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");

        Document newDoc = documentBuilder.newDocument();

        Node root = newDoc.createElement("dataselect");
        newDoc.appendChild(root);

        Element recType = newDoc.createElement("recordtype");
        recType.setAttribute("type", "ModuleInstanceRuns");
        root.appendChild(recType);

        Object[] objectKeys = keys.toArray();
        for (int i = 0; i < objectKeys.length; i++) {
            String [] stringKeys = (String[])objectKeys[i];
            Element aPK = newDoc.createElement("primarykey");
            // The primarykey element is created for every key but attached only when the key is
            // valid, so a skipped key leaves nothing in the document.
            if (stringKeys != null && stringKeys.length == 2) {
                aPK.setAttribute("taskrunid",stringKeys[0]);
                aPK.setAttribute("moduleinstanceid",stringKeys[1]);
                root.appendChild(aPK);
            }
        }

        try {
            // The copy into ModuleRun[] requires every result to be a ModuleRun; a database error
            // is rethrown as ForecastArchiverException.
            List theData = this.moduleRunManipulater.getFromDatabase(newDoc,connection).getAllResults();
            return (ModuleRun[]) theData.toArray(new ModuleRun[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(),e);
        }
    }

    /**
     * Passing a null DataIdMap makes the three-argument version keep every task run id as
     * received.
     */
    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
        return insertData(synchData,connection,null);
    }

    /**
     * The caller's synchData array is sorted in place, so its order changes after this call.
     * Records are then remapped, completed and inserted in one batch in that sorted order.
     */
    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
        if (synchData == null) throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");

        List problemRecords = new ArrayList();
        List theData = new ArrayList(synchData.length);

        // Sorts by last modification, oldest first, so the map below holds the most recent earlier
        // run of each module instance. Records whose modification time cannot be read sort before
        // the readable ones.
        Comparator<SynchData> comparator = new Comparator<SynchData>() {
            
			@Override
			public int compare(SynchData o1, SynchData o2) {
                // A null first argument is sorted towards the top of the array.
                if (o1 == null) return -1;
				// Both timestamps are read first; if either read fails, the records are compared
				// only by readability. Example: o1 unreadable and o2 readable gives -1, so o1 goes
				// first; both unreadable gives 0.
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
		// Arrays.sort on objects is stable, so records with equal modification times keep their
		// input order.
		Arrays.sort(synchData, comparator);

        // Keep track of the task run id of the last processed run per module instance,
        // so a missing previousTaskRunId can be replaced.
        Map<String, String> previousTaskRunIdsPerModuleInstance = new HashMap<String, String>();
		
		for (int i = 0; i < synchData.length; i++) {
            // A task run id that has no entry in dataIdMap is left unchanged.
            if (dataIdMap!=null) {
                String taskRunId = synchData[i].getTaskRunId();
                String uniqueId = dataIdMap.getUniqueId(taskRunId);
                if (uniqueId !=null) {
                    synchData[i].setTaskRunId(uniqueId);
                }
            }
            // Every record must be a ModuleRun, or the cast fails. The getDBParams indices used
            // are 0 for creation time, 2 for the previous task run id, 3 for the module instance
            // id and 4 for the task run id.
            ModuleRun moduleRun = (ModuleRun) synchData[i];
            Object[] objects = moduleRun.getDBParams();
            Date creationTime = (Date) objects[0];
            String synchDataPreviousTaskRunId = (String) objects[2];
            String moduleInstanceId = (String) objects[3];
            String synchDataTaskRunId = (String) objects[4];
            if (synchDataPreviousTaskRunId.equals(moduleInstanceId)) {
                // The previousTaskRunId equals the module instance id, so it is not
                // a real previousTaskRunId.

                String previousTaskRunId = previousTaskRunIdsPerModuleInstance.get(moduleInstanceId);
                // Example: runs T1 and then T2 of module instance M both carry M as their previous
                // id. T1 gets none, and T2 gets T1, because T1 was put in the map before T2 was
                // reached.
                if (previousTaskRunId == null) {
                    // If there is no entry yet then use 'none' as the 
                    // previousTaskRunId (this task run is the very first for this 
                    // module instance).
                    previousTaskRunId = "none";
                }
                // Fill the missing previousTaskRunId with the value from the map we 
                // use to keep track of task runs in the current synchronization.
                objects[2] = previousTaskRunId;
                // The run is rebuilt with the filled-in previous id. If
                // getSystemActivityInformation or the factory throws, the original object is added
                // instead.
                try {
                    Object systemAcitivityType = moduleRun.getSystemActivityInformation()[1];
                    Object[] newData = {
                        synchDataTaskRunId, moduleInstanceId, creationTime,
                        systemAcitivityType, previousTaskRunId};
                    moduleRun = ModuleRunFactory.create(newData);
                } catch (Exception e) {
                    // Continue with the original module run object.
                }
            }
			theData.add(moduleRun);
            
            // The map is updated for every record, including those that already had a real
            // previous id, so the next run of the same module instance links to this one.
            previousTaskRunIdsPerModuleInstance.put(moduleInstanceId, synchDataTaskRunId);
		}
        try {
            // Always insert in non-overwrite mode.
            this.moduleRunManipulater.insertMultiple(theData,connection,false,problemRecords,true);
            // problemRecords starts empty, is filled only by insertMultiple, and is returned as
            // insertMultiple left it.
            return problemRecords;
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(),e);
        }
    }
}
