/*
 * Moves time series records between an archive and a database, and chooses which stored blobs an
 * archive run includes. One getData overload packs a single blob's fields into a positional array
 * that the manipulater turns into a TimeSeries record. The other overload turns key pairs into an
 * XML "dataselect" query and returns the matching records. insertData first remaps task run ids
 * through an optional id map and then bulk-inserts the records. getTimeSeriesBlobsFromDatabase
 * matches groups against the requested parameter/location periods, pins the matching blobs with a
 * reference counter while it filters them for visibility, latest external forecast and archived
 * task run, and releases them afterwards.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeriesManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TimeSeriesData implements ArchiveData {
	
	/**
	 * Created once in the constructor and reused by every getData(Collection, ...) call to build a
	 * fresh query document.
	 */
	private DocumentBuilder documentBuilder;
	private TimeSeriesManipulater timeSeriesManipulater;
	
	/**
	 * The constructor wraps a ParserConfigurationException in ForecastArchiverException, so every
	 * instance that exists has both the document builder and the manipulater set.
	 */
	public TimeSeriesData() throws ForecastArchiverException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                documentBuilder = dbf.newDocumentBuilder();
                timeSeriesManipulater = new TimeSeriesManipulater();
        }
        catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }

	}
	
	/**
	 * Fills the array in the fixed column order that instantiateFromArray reads, so inserting or
	 * moving a slot shifts every later field. Of the 25 slots, 24 are filled and the last stays
	 * null. extraInt must not be null, because its length is read.
	 */
	public TimeSeries getData(TimeSeriesBlob timeSeriesBlob, byte[] extraInt) throws MCException {
		TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
		int i = 0;
		Object data[] = new Object[25];
		data[i++] = timeSeriesBlob.getSystemActivityDescriptor().getId();
		data[i++] = String.valueOf(timeSeriesBlob.getBlobId()); 
		data[i++] = new java.util.Date(timeSeriesBlob.getCreationTime());
		// The creator task run id slot reuses the system activity id stored in slot 0.
		data[i++] = data[0]; // creatortaskrunid
		data[i++] = timeSeriesGroup.getModuleInstanceId();
		// A constant flag of 100 is stored as null, and any other value is boxed, so a flag of 3
		// becomes Integer 3.
		data[i++] = timeSeriesBlob.getConstantFlag() != 100 ? (Object)Integer.valueOf(timeSeriesBlob.getConstantFlag()) : (Object)null; // constantflag
		data[i++] = timeSeriesGroup.getParameterId();
		data[i++] = timeSeriesGroup.getLocationId();
		data[i++] = timeSeriesBlob.getPeriod().getStartDate();
		data[i++] = timeSeriesBlob.getPeriod().getEndDate();
		data[i++] = timeSeriesGroup.getTimeSeriesType().getIntId();
		data[i++] = EnsembleMemberIdUtils.pack(timeSeriesGroup.getEnsembleMembers());
		data[i++] = timeSeriesGroup.getValueType().getIntId();
		data[i++] = timeSeriesGroup.getTimeStepId();
		long externalForecastingTime = timeSeriesBlob.getExternalForecastingStartTime();
		// Both Long.MIN_VALUE and 0 mean there is no external forecast start, and either one is
		// stored as null rather than as a date.
		data[i++] = externalForecastingTime == Long.MIN_VALUE || externalForecastingTime == 0 ? null : new Date(timeSeriesBlob.getExternalForecastingStartTime());

		// The NONE modifier is stored as null; any other modifier is stored as its id in string
		// form.
		data[i++] = timeSeriesBlob.getModifierDescriptor() == ModifierDescriptor.NONE ? null : String.valueOf(timeSeriesBlob.getModifierDescriptor().getModifierId());
		data[i++] = null;
		CharSequence qualifierSetId = timeSeriesBlob.getTimeSeriesGroup().getQualifierSetId();
		data[i++] = qualifierSetId == null ? null : qualifierSetId.toString();
		data[i++] = null;
		data[i++] = timeSeriesBlob.getTimeSeriesGroup().getAggregationPeriodId();
		// A non-empty extraInt is stored unchanged. When it is empty, the blob's max value is
		// stored instead, encoded as a byte array of one float.
		data[i++] = extraInt.length > 0 ? extraInt : (Object)BinaryUtils.toByteArray(new float[]{timeSeriesBlob.getMaxValue()});
		data[i++] = timeSeriesBlob.getSynchLevel();
		data[i++] = new java.util.Date(timeSeriesBlob.getExpiryTime());
		data[i++] = (double) timeSeriesBlob.getMaxValue();
		data[i++] = timeSeriesBlob.getSystemActivityDescriptor().getType().getName();
		return (TimeSeries)timeSeriesManipulater.instantiateFromArray(data);		
	}
	
    /**
     * @see nl.ixvodex.fews.system.plugin.archive.ArchiveData#getData(Collection, DatabaseConnection)
     */
    public SynchData[] getData(Collection keys, DatabaseConnection dbconn)
            throws ForecastArchiverException {
        if (null == keys) throw new NullPointerException("Argument 'keys' missing");
        if (null == dbconn) throw new NullPointerException("Argument 'connection' missing");
        Document xml = this.documentBuilder.newDocument();

        // create OuterElement
        Node outerXmlElement = xml.createElement("dataselect");
        xml.appendChild(outerXmlElement);

        //create RecordType part...
        Element recordTypeElement = xml.createElement("recordtype");
        recordTypeElement.setAttribute("type", "TimeSeries");
        outerXmlElement.appendChild(recordTypeElement);

        //create PrimaryKey part...
        Object keyobjects[] = keys.toArray();
        // Each key must be a String array, or the cast throws ClassCastException. Keys that are
        // null or do not hold exactly two strings (creator task run id, blob id) are skipped
        // without error. A collection that is empty or holds only invalid keys still runs a query
        // that has no primarykey elements.
        for (int i = 0; i < keyobjects.length; i++) {
            String[] keyStrings = (String[])keyobjects[i];
            Element primaryKeyElement = xml.createElement("primarykey");
            if (null != keyStrings && keyStrings.length == 2) {
                primaryKeyElement.setAttribute("creatortaskrunid", keyStrings[0]);
                primaryKeyElement.setAttribute("blobid", keyStrings[1]);
                outerXmlElement.appendChild(primaryKeyElement);
            }
        }
        
        //get da data !
        try {
            List data = timeSeriesManipulater.getFromDatabase(xml, dbconn).getAllResults();
            // The results are copied into a TimeSeries array, so any result that is not a
            // TimeSeries would raise ArrayStoreException.
            return (SynchData[])data.toArray(new TimeSeries[data.size()]);
        }
        catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * @see nl.ixvodex.fews.system.plugin.archive.ArchiveData#insertData(SynchData[], DatabaseConnection, DataIdMap)
     */
    public List<ProblemRecord> insertData(SynchData[] data,
            DatabaseConnection dbconn, DataIdMap dataIdMap)
            throws ForecastArchiverException {
        if (null == data) throw new NullPointerException("Argument 'synchData' missing");
        if (null == dbconn) throw new NullPointerException("Argument 'connection' missing");
        List<ProblemRecord> problemrecords = new ArrayList<ProblemRecord>();

        List<SynchData> accept = new ArrayList<SynchData>(data.length);
        // Task run ids are rewritten in place on the caller's objects whenever the map has a
        // replacement. With a null map, or no entry for an id, the record keeps its id.
        for (int i = 0; i < data.length; i++) {
            if (dataIdMap != null) {
                // check for new uniqueid
                String taskRunId = data[i].getTaskRunId();
                String newTaskRunId = dataIdMap.getUniqueId(taskRunId);
                if (null != newTaskRunId) {
                    // adjust original object
                    data[i].setTaskRunId(newTaskRunId);
                }
            }
            accept.add(data[i]);
        }
        try {
            // Every record is passed on. Per-record failures are collected in problemrecords and
            // returned instead of thrown, and only MCException aborts the call.
            timeSeriesManipulater.insertMultiple(accept, dbconn, false, problemrecords, true);
            return problemrecords;
        } catch (MCException e) {
            throw new ForecastArchiverException(e .getMessage(), e);
        }
    }

    /**
     * @see nl.ixvodex.fews.system.plugin.archive.ArchiveData#insertData(SynchData[], DatabaseConnection)
     */
    public List<ProblemRecord> insertData(SynchData[] data, DatabaseConnection dbconn)
            throws ForecastArchiverException {
        // Passes a null map, so no task run ids are remapped.
        return insertData(data, dbconn, null);
    }
    
    /**
     * Collects the ids of the visible time series blobs requested by the archive meta data
     * @param archiveMetaData
     * @param modifiedTimeseriesBlobs
     * @param externalHistoricalOverrulingPeriod
     * @return LocalIntIdList of visible Blobs
     * @throws ForecastArchiverException
     */
    public static LocalIntIdList getTimeSeriesBlobsFromDatabase(
            ArchiveMetaData archiveMetaData,
            TimeSeriesBlobs modifiedTimeseriesBlobs,
            Period externalHistoricalOverrulingPeriod)
            throws ForecastArchiverException {
        if (archiveMetaData == null)
            throw new IllegalArgumentException("archiveMetaData == null");
        if (modifiedTimeseriesBlobs == null)
            throw new IllegalArgumentException("timeSeriesBlobs == null");
        TimeSeriesGroup[] timeSeriesGroups;
        TimeSeriesGroup timeSeriesGroup;
        int parameterCount, msize, psize, i;

        // Map with requested timeseries
        Map<CompoundKey<String, String>, Period> requestedParLocPeriodMap = new HashMap<CompoundKey<String, String>, Period>();
        // Expands each metadata entry into the cross product of its parameter and location id
        // sequences, all sharing that entry's period. For example, 2 parameters and 3 locations
        // give 6 keys. If a later entry repeats a pair, it overwrites the earlier period.
        msize = archiveMetaData.getParLocPeriodSize();
		for (int m=0; m<msize; m++) {
		    CharSequence pids = archiveMetaData.getParameterId(m);
		    CharSequence lids = archiveMetaData.getLocationId(m);
            Period period = archiveMetaData.getPeriod(m);
            parameterCount = IdSequence.size(pids);
			for (int im=0; im<parameterCount; im++) {
			    psize = IdSequence.size(lids);
                for (int ip=0; ip<psize; ip++) {
                    requestedParLocPeriodMap.put(new CompoundKey<String, String>(
                            TextUtils.intern(IdSequence.getString(pids, im)), //parId.
                            TextUtils.intern(IdSequence.getString(lids, ip))), //locId
                            period);
                }
            }
		}
        
        //Get timeSeries from archive meta data
        timeSeriesGroups = modifiedTimeseriesBlobs.getTimeSeriesGroups().toArray();
        TimeSeriesQueries query = new  TimeSeriesQueries(archiveMetaData.getParLocPeriodSize());
        for (i = 0; i < timeSeriesGroups.length; i++) {
            timeSeriesGroup = (TimeSeriesGroup) timeSeriesGroups[i];
            // Null groups, plural groups and groups whose parameter/location pair was not
            // requested add nothing to the query.
            if (timeSeriesGroup != null
                    && !timeSeriesGroup.isPlural()) { //only non-plural groups are supported
                Period period = (Period) requestedParLocPeriodMap.get(
                        new CompoundKey<String, String>(
                        timeSeriesGroup.getParameterId(), //parId.
                        timeSeriesGroup.getLocationId())); //locId
                if (period != null) {
                    //Add timeSeriesGroup & period to Query Array!
                    query.add(timeSeriesGroup, period);
                    //override period for external historical..
                    if (externalHistoricalOverrulingPeriod != Period.NEVER &&
                    	timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                        period = externalHistoricalOverrulingPeriod;
                        query.add(timeSeriesGroup, period);
                    }
                }
            }
        }

        try {
            // The finally block decrements the counters of exactly the blobs that were
            // incremented, even when filtering throws. Any exception, unchecked ones included, is
            // rethrown as ForecastArchiverException.
            TimeSeriesBlob incrementedBlobs[] = modifiedTimeseriesBlobs.incrementReferenceCounter(query);
            try {
            	LocalIntIdList timeSeriesBlobIdList = new LocalIntIdList(incrementedBlobs.length);
                TimeSeriesBlob arcv;
                // Computed from the same incremented blobs before filtering, so each group's
                // latest external forecast start is known before any blob of that group is tested.
                Map examinedMap = getExternalForecastTimes(incrementedBlobs, archiveMetaData);
                for (i = 0; i < incrementedBlobs.length; i++) {
                    arcv = (TimeSeriesBlob)incrementedBlobs[i];
    				if (isBlobVisible(arcv, archiveMetaData)) {
    	                //Canonical Reference for external forecasting
    					//so be sure that only the highest external forcasting time series are send!
    					if (arcv.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING &&
    						arcv.getExternalForecastingStartTime() != ((Date)examinedMap.get(arcv.getTimeSeriesGroup())).getTime()) {
    							continue;
    					}
    	                // Simulated or what-if blobs are kept only when their system activity id
    	                // is an archived task run key. All other blobs are kept once visible.
    	                if (arcv.getTimeSeriesGroup().getTimeSeriesType().isSimulated() ||
    	                	arcv.isCreatedByWhatIf()) {
    	                    //must have an archived taskrun if simulated
    	                    if (archiveMetaData.containsTaskRunKey(
    	                                arcv.getSystemActivityDescriptor().getId())) {
    	                        timeSeriesBlobIdList.add(arcv.getLocalIntId(), arcv.getTimeSeriesGroup(), arcv.getPeriod());
    	                    }
    	                }
    	                else {
    	                    //no taskrun relationship for observations
    	                    timeSeriesBlobIdList.add(arcv.getLocalIntId(), arcv.getTimeSeriesGroup(), arcv.getPeriod());
    	                }
    				}
                }
                return timeSeriesBlobIdList;
            }
            finally {
                modifiedTimeseriesBlobs.decrementReferenceCounter(incrementedBlobs);
            }
        }
        catch (Exception e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /* Gets the latest external forecasting start time per time series group
     */
	private static Map getExternalForecastTimes(TimeSeriesBlob[] blobs, ArchiveMetaData archiveMetaData) {
		// Maps each group to a Date created here. The first visible blob stores a new Date, and
		// later, newer blobs advance that same Date in place; no blob's own data is changed.
		Map examined = new HashMap();
		for (int i=0; i<blobs.length; i++){
			TimeSeriesBlob arcv = blobs[i];
			TimeSeriesGroup timeSeriesGroup = arcv.getTimeSeriesGroup();
			if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING &&
				isBlobVisible(arcv, archiveMetaData)) {
				// put the latest forecast in the map...
				Object other = examined.get(timeSeriesGroup);
				if (other == null) { // just add the current one
					examined.put(timeSeriesGroup, new Date(arcv.getExternalForecastingStartTime()));
				} 
				else if (arcv.getExternalForecastingStartTime() > ((Date)other).getTime()) {
					// set the latest into the same date object
					((Date)other).setTime(arcv.getExternalForecastingStartTime());
				}
			}
		}
		return examined;
	}

	/**
	 * A blob is visible when its creation time is at or before a cutoff. Without a task run
	 * descriptor or forecasting shell id, the cutoff is the archive dispatch time; otherwise it is
	 * that shell's latest available time.
	 */
	private static boolean isBlobVisible(TimeSeriesBlob arcv, ArchiveMetaData archiveMetaData) {
		TaskRunDescriptor taskRunDescriptor = arcv.getTaskRunDescriptor();
		String foresastingShellId = taskRunDescriptor.getForecastingShellId();
		if (arcv.getTaskRunDescriptor() == TaskRunDescriptor.NONE ||
			foresastingShellId == null) {
			// just use general dispatching time when no forecasting shell id self
			return arcv.getCreationTime() <= archiveMetaData.getDispatchTime();
		}
		else {
		    long latestAvailableTime = archiveMetaData.getLatestAvailableTime(foresastingShellId);
		    return arcv.getCreationTime() <= latestAvailableTime;
		}
	}

}
