/*
 * Converts time series blobs and their database records for the archive and chooses which blobs an
 * archive job may take. The first getData fills a 25-column row from a blob and lets the
 * manipulater build a TimeSeries from it. The second getData builds an XML select document of
 * primary keys and reads the matching records. insertData remaps task run ids and bulk-inserts the
 * records. getTimeSeriesBlobsFromDatabase gathers blob ids for each parameter, location and
 * period, keeps the blobs referenced while they are filtered, and uses isBlobVisible and
 * getExternalForecastTimes to decide which are kept.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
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
import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeriesManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.DataStoreException;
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
import nl.ixvodex.util.Period;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Manage local time series blob data.
 */
public class TimeSeriesData implements ArchiveData {

    /**
     * Created once in the constructor and reused by every key-selection call; a JAXP
     * DocumentBuilder is not guaranteed thread-safe, so calls on one instance should not run
     * concurrently.
     */
    private DocumentBuilder documentBuilder;
    private TimeSeriesManipulater timeSeriesManipulater;

    /**
     * The only checked failure here is ParserConfigurationException, which is rethrown wrapped so
     * callers deal with one exception type.
     */
    public TimeSeriesData() throws ForecastArchiverException {
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            timeSeriesManipulater = new TimeSeriesManipulater();
        } catch (ParserConfigurationException pce) {
            throw new ForecastArchiverException(pce.getMessage(), pce);
        }
    }

    /**
     * Each row position must match the column order that instantiateFromArray expects, so moving
     * an entry changes which field it fills. Both row[0] and row[3] hold the system activity id.
     */
    public TimeSeries getData(TimeSeriesBlob timeSeriesBlob, byte[] values) throws MCException {

        TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
        // fill a time series record row from the blob
        final Object[] row = new Object[25];
        row[0] = timeSeriesBlob.getSystemActivityDescriptor().getId();
        row[1] = String.valueOf(timeSeriesBlob.getBlobId());
        row[2] = new Date(timeSeriesBlob.getCreationTime());
        row[3] = timeSeriesBlob.getSystemActivityDescriptor().getId();
        row[4] = timeSeriesGroup.getModuleInstanceId();
        // A constant flag of 100 is stored as null; any other value is widened to an int, so a
        // flag of 3 is stored as Integer 3.
        if (timeSeriesBlob.getConstantFlag() != 100) {
            row[5] = (int) timeSeriesBlob.getConstantFlag();
        } else {
            row[5] = null;
        }
        row[6] = timeSeriesGroup.getParameterId();
        row[7] = timeSeriesGroup.getLocationId();
        row[8] = timeSeriesBlob.getPeriod().getStartDate();
        row[9] = timeSeriesBlob.getPeriod().getEndDate();
        row[10] = timeSeriesGroup.getTimeSeriesType().getIntId();
        row[11] = EnsembleMemberIdUtils.getEnsembleMemberId(timeSeriesGroup.getEnsembleId(),
                timeSeriesGroup.getFirstEnsembleMemberIndex(), timeSeriesGroup.getLastEnsembleMemberIndex());
        row[12] = timeSeriesGroup.getValueType().getIntId();
        row[13] = timeSeriesGroup.getTimeStepId();
        // Both Long.MIN_VALUE and 0 mean there is no external forecast start, and either gives a
        // null column instead of a Date.
        if (timeSeriesBlob.getExternalForecastingStartTime() == Long.MIN_VALUE || timeSeriesBlob.getExternalForecastingStartTime() == 0) {
            row[14] = null;
        } else {
            row[14] = new Date(timeSeriesBlob.getExternalForecastingStartTime());
        }
        // The blob's modifier is compared by identity with ModifierDescriptor.NONE; only a real
        // modifier gives its id as a string.
        row[15] = timeSeriesBlob.getModifierDescriptor() == ModifierDescriptor.NONE ?
                null : String.valueOf(timeSeriesBlob.getModifierDescriptor().getModifierId());
        row[16] = timeSeriesBlob.getSampleId();
        row[17] = timeSeriesBlob.getTimeSeriesGroup().getQualifierSetId();
        // Column 18 is always left null.
        row[18] = null;
        row[19] = timeSeriesBlob.getTimeSeriesGroup().getAggregationPeriodId();
        // Without explicit values, column 20 holds the blob's max value written as a one-element
        // float array by BinaryUtils.
        if (values != null) {
            row[20] = values;
        } else {
           row[20] = BinaryUtils.toByteArray(new float[]{timeSeriesBlob.getMaxValue()});
        }
        row[21] = timeSeriesBlob.getSynchLevel();
        row[22] = new Date(timeSeriesBlob.getExpiryTime());
        // The float max value is widened to double for column 23.
        row[23] = (double) timeSeriesBlob.getMaxValue();
        row[24] = timeSeriesBlob.getSystemActivityDescriptor().getType().getName();
        return (TimeSeries) timeSeriesManipulater.instantiateFromArray(row);
    }

    /**
     * getData - selects Records from database.
     *
     * @param keys the identifiers for the local instances of files to select, identified with 2 parts:
     *             0: creator task run identifier
     *             1: blob id
     * @return an array of time series object instances as SynchData
     */
    public SynchData[] getData(Set keys, DatabaseConnection connection) throws ForecastArchiverException {
        // do tests
        if (keys == null)
            throw new NullPointerException("Argument 'keys' missing");
        if (connection == null)
            throw new NullPointerException("Argument 'connection' missing");
        // setup document structure
        Document document = documentBuilder.newDocument();
        Node node = document.createElement("dataselect");
        document.appendChild(node);
        // set content
        Element recordType = document.createElement("recordtype");
        recordType.setAttribute("type", "TimeSeries");
        node.appendChild(recordType);
        // collect all to select primary keys
        Object[] selectKeys = keys.toArray();
        // Each key must be a String[]; any other element type throws ClassCastException. Null
        // arrays and arrays whose length is not 2 are skipped, and their primarykey element is
        // never attached to the document.
        for (final Object selectKey : selectKeys) {
            String[] keys2 = (String[]) selectKey;
            Element key = document.createElement("primarykey");
            if (keys2 != null && keys2.length == 2) {
                key.setAttribute("creatortaskrunid", keys2[0]);
                key.setAttribute("blobid", keys2[1]);
                node.appendChild(key);
            }
        }
        // select all time series blobs
        try {
            List result = timeSeriesManipulater.getFromDatabase(document, connection).getAllResults();
            // The target array is TimeSeries[], so every result must be a TimeSeries or toArray
            // throws ArrayStoreException.
            return (SynchData[]) result.toArray(new TimeSeries[result.size()]);
        } catch (MCException mce) {
            throw new ForecastArchiverException(mce.getMessage(), mce);
        }
    }

    /**
     * insertData - inserts Records into the database.
     *
     * @param data   the Data objects to insert locally.
     * @param dataIdMap   the map to use for any re/use of existing task run ids
     * @return a list with the data that were not inserted.
     * @throws ForecastArchiverException if an error occurred
     */
    public List insertData(SynchData[] data, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
        // do tests
        if (data == null)
            throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null)
            throw new NullPointerException("Argument 'connection' missing");
        List problemList = new ArrayList();
        // now insert the record
        List newData = new ArrayList(data.length);
        // The caller's objects are changed in place: a task run id that has a mapping is replaced,
        // and one without a mapping keeps its old id.
        for (int i = 0; i < data.length; ++i) {
            // change id if necessary
            if (dataIdMap != null) {
                String synchTaskRunId =  data[i].getTaskRunId();
                String actualTaskRunId = dataIdMap.getUniqueId(synchTaskRunId);
                if (actualTaskRunId != null)
                    data[i].setTaskRunId(actualTaskRunId);
            }
            newData.add(data[i]);
        }
        // insert the multiple records
        try {
            // problemList is passed to the manipulater, and the records it reports are returned to
            // the caller unchanged.
            timeSeriesManipulater.insertMultiple(newData, connection, false, problemList, true);
        } catch (MCException mce) {
            throw new ForecastArchiverException(mce.getMessage(), mce);
        }
        return problemList;
    }

    /**
     * Inserts with no task run id remapping.
     */
    public List insertData(SynchData[] data, DatabaseConnection connection) throws ForecastArchiverException {
        return insertData(data, connection, null);
    }

    /**
     * Both the metadata and the blob store must be non-null, otherwise IllegalArgumentException is
     * thrown before any selection is built.
     */
    public static LocalIntIdList getTimeSeriesBlobsFromDatabase(ArchiveMetaData metaData, TimeSeriesBlobs timeSeriesBlobs, Period externalHistoricalOverrulingPeriod) throws ForecastArchiverException {
        if (metaData == null) {
            throw new IllegalArgumentException("archiveMetaData == null");
        }
        if (timeSeriesBlobs == null) {
            throw new IllegalArgumentException("timeSeriesBlobs == null");
        }

        // select all time series as archive job selection
        TimeSeriesQueries archiveSelection = new TimeSeriesQueries(metaData.getParLocPeriodSize());
        TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        // Index i walks the metadata's parameter, location and period entries together, so each
        // entry gives one query for every group of that parameter and location.
        for (int i = 0, n = metaData.getParLocPeriodSize(); i < n; ++i) {
            final TimeSeriesGroup[] timeSeriesGroups = timeSeriesBlobs.getTimeSeriesGroups(
                    metaData.getParameterId(i), metaData.getLocationId(i));

            if (timeSeriesGroups.length != 0) {
                for (TimeSeriesGroup timeSeriesGroup : timeSeriesGroups) {
                    Period period = metaData.getPeriod(i);
                    archiveSelection.add(timeSeriesGroup, period);
                    // For an external historical group, a second query with the overruling period
                    // is added unless that period is Period.NEVER. period is reassigned here, so
                    // the modifier group below is queried with the overruling period.
                    if (externalHistoricalOverrulingPeriod != Period.NEVER &&
                        timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                        period = externalHistoricalOverrulingPeriod;
                        archiveSelection.add(timeSeriesGroup, period);
                    }

                    //include modifiers
                    timeSeriesGroupFilter.apply(timeSeriesGroup);
                    timeSeriesGroupFilter.setModifier(true);

                    final TimeSeriesGroup modifierGroup = timeSeriesBlobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
                    if (modifierGroup != null) {
                        archiveSelection.add(modifierGroup, period);
                    }
                }
            }
        }
        LocalIntIdList blobIds = timeSeriesBlobs.getLocalIntIds(archiveSelection);
        TimeSeriesBlob[] data;
        try {
            // The blobs are referenced while they are filtered; the finally block releases them on
            // return and on exception. If this call throws, nothing was referenced and nothing is
            // released.
            data = timeSeriesBlobs.incrementReferenceCounter(blobIds);
            try {
                LocalIntIdList localBlobIds = new LocalIntIdList(data.length);
                // The latest start times are computed once over the same array and with the same
                // visibility test as the loop, so every visible external forecasting group has a
                // map entry.
                final Map map = getExternalForecastTimes(data, metaData);
                for (int i = 0; i < data.length; ++i) {
                    TimeSeriesBlob timeSeriesBlob = data[i];
                    if (isBlobVisible(timeSeriesBlob, metaData)) {
                        if (timeSeriesBlob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                            final Date date = (Date) map.get(timeSeriesBlob.getTimeSeriesGroup());
                            assert date != null;
                            // Only the run with the latest visible start for its group is kept.
                            // For example, with visible blobs starting at 06:00 and 12:00, the
                            // 06:00 blob is skipped.
                            if (timeSeriesBlob.getExternalForecastingStartTime() != date.getTime()) {
                                continue;
                            }
                        }
                        // Simulated and what-if blobs are kept only when their task run is one of
                        // the metadata's task run keys; other visible blobs are always kept.
                        boolean simulated = timeSeriesBlob.getTimeSeriesGroup().getTimeSeriesType().isSimulated()
                                || timeSeriesBlob.isCreatedByWhatIf();
                        String taskRunId = timeSeriesBlob.getSystemActivityDescriptor().getId();
                        if (!simulated || metaData.containsTaskRunKey(taskRunId)) {
                            localBlobIds.add(timeSeriesBlob.getLocalIntId(),
                                    timeSeriesBlob.getTimeSeriesGroup(),
                                    timeSeriesBlob.getPeriod());
                        }
                    }
                }
                // Built as a new list, so the caller gets no references into the blob store.
                return localBlobIds;
            } finally {
                timeSeriesBlobs.decrementReferenceCounter(data);
            }

        } catch (DataStoreException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Maps each external forecasting group that has visible blobs to the largest external
     * forecasting start time among them. Groups with no visible blob have no entry.
     */
    private static Map getExternalForecastTimes(TimeSeriesBlob[] data, ArchiveMetaData metaData) {
        Map result = new HashMap();
        for (int i = 0; i < data.length; ++i) {
            TimeSeriesBlob timeSeriesBlob = data[i];
            TimeSeriesGroup group = timeSeriesBlob.getTimeSeriesGroup();
            if (group.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING &&
                    isBlobVisible(timeSeriesBlob, metaData)) {
                Date date = (Date) result.get(group);
                if (date == null) {
                    result.put(group, new Date(timeSeriesBlob.getExternalForecastingStartTime()));
                } else if (timeSeriesBlob.getExternalForecastingStartTime() > date.getTime()) {
                    // The Date held in the map is changed in place. It is created here and not
                    // shared, so no caller sees the change.
                    date.setTime(timeSeriesBlob.getExternalForecastingStartTime());
                }
            }
        }
        return result;
    }

    /**
     * Test if the selected blob is acceptable for the archiving Job.
     * <p/>
     * A blob is acceptable when:
     * - The blob is created by the archive job itself
     * - The blob is created at or before the latest available time of its forecasting shell
     * - Without a forecasting shell, the blob is created before the dispatch time of the archive job
     *
     * @param timeSeriesBlob the blob to test
     * @return true when the blob is acceptable
     */
    private static boolean isBlobVisible(TimeSeriesBlob timeSeriesBlob, ArchiveMetaData metaData) {

        // Blobs written by the archive job's own task run are always visible, whatever their
        // creation time.
        if (timeSeriesBlob.getSystemActivityDescriptor().idEquals(metaData.getTaskRunId())) {
            return true;
        }

        String forecastingShellId = timeSeriesBlob.getTaskRunDescriptor().getForecastingShellId();
        // Without a task run descriptor or a forecasting shell, the blob is compared with the
        // job's dispatch time, and only a strictly earlier creation time passes.
        if (timeSeriesBlob.getTaskRunDescriptor() == TaskRunDescriptor.NONE || forecastingShellId == null) {
            return timeSeriesBlob.getCreationTime() < metaData.getDispatchTime();
        }
        long latestCreationTime = metaData.getLatestAvailableTime(forecastingShellId);
        // With a forecasting shell, a creation time equal to the shell's latest available time
        // still passes, because the test is inclusive.
        return timeSeriesBlob.getCreationTime() <= latestCreationTime;
    }

}
