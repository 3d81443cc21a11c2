/*
 * Holds the descriptive fields of a set of time series: parallel lists of location, archive
 * location and module instance ids, along with parameter, time step, ensemble and qualifier ids,
 * type codes, a time span, forecast and dispatch times, a relative NetCDF path, and fill, scale
 * and offset values. Each constructor fills a different subset of fields, and setters fill the
 * rest; unset times stay Long.MIN_VALUE and unset type codes stay -1. add appends to the id lists,
 * and compress drops the archive location list when it repeats the location list position by
 * position. equals and hashCode read the id lists, so changing those lists changes a record's
 * identity.
 */
package nl.ixvodex.archive.util.metadata.timeseries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import nl.ixvodex.archive.util.metadata.ElasticSearchRecord;
import nl.ixvodex.archive.util.metadata.TimeSeriesSizeProvider;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

public class ArchiveTimeSeriesRecord implements ElasticSearchRecord, TimeSeriesSizeProvider
{
    // -----------------------------------------------------------------------------------------------------------------

    public ArchiveTimeSeriesRecord()
    {
    }

    // -----------------------------------------------------------------------------------------------------------------

    public void setEnsembleMemberIds(List<String> ensembleMemberIds)
    {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes to it show
        // up in getEnsembleMemberIds and equals.
        this.ensembleMemberIds = ensembleMemberIds;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public void add(List<String> locationId, List<String> archiveLocationId, List<String> moduleInstanceIds)
    {
        // Appends the three lists in step so that index i of locationId still lines up with index
        // i of archiveLocationId, which compress compares; lists of unequal length, or a call
        // after compress has emptied the archive list, break that pairing. A null argument makes
        // addAll throw NullPointerException, and because these lists feed equals and hashCode,
        // call this before the record goes into a hash-based collection.
        this.locationId.addAll(locationId);
        this.archiveLocationId.addAll(archiveLocationId);
        this.moduleInstanceId.addAll(moduleInstanceIds);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public ArchiveTimeSeriesRecord(String relativePathNetcdfFile, long forecastTime, String workflowId, String taskRunId, long startTime, long endTime)
    {
        // Fills only the path, run and time fields; the id lists stay empty until add is called,
        // and the type codes stay -1.
        this.relativePathNetcdfFile = relativePathNetcdfFile;
        this.forecastTime = forecastTime;
        this.workflowId = workflowId;
        this.taskRunId = taskRunId;
        this.startTime = startTime;
        this.endTime = endTime;

        // Only this constructor stamps dispatchTime with the current wall-clock milliseconds; the
        // others leave it at Long.MIN_VALUE until setDispatchTime is called.
        dispatchTime = System.currentTimeMillis();
    }

    // -----------------------------------------------------------------------------------------------------------------

    public ArchiveTimeSeriesRecord(String relativePathNetcdfFile)
    {
        // All other fields keep their declared defaults; for example forecastTime, startTime and
        // endTime stay Long.MIN_VALUE.
        this.relativePathNetcdfFile = relativePathNetcdfFile;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public ArchiveTimeSeriesRecord(String relativePathNetcdfFile, long forecastTime)
    {
        this.relativePathNetcdfFile = relativePathNetcdfFile;
        this.forecastTime = forecastTime;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public ArchiveTimeSeriesRecord(String relativePathNetcdfFile, List<String> ensembleMemberIds, long forecastTime)
    {
        this.relativePathNetcdfFile = relativePathNetcdfFile;
        this.ensembleMemberIds = ensembleMemberIds;
        this.forecastTime = forecastTime;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private static boolean compareLocationsAndArchiveLocations(List<String> locations, List<String> archiveLocations)
    {
        // lists of different length (e.g. an already compressed, empty archive list) are not equal
        if (locations.size() != archiveLocations.size())
        {
            return false;
        }

        // Compares the pairs at the same index, so order matters: [a, b] against [a, b] returns
        // true, while [a, b] against [b, a] returns false at i = 0.
        for(int i=0; i<locations.size(); i++)
        {
            String locationId = locations.get(i);
            String archiveLocationId = archiveLocations.get(i);

            if (!TextUtils.equals(locationId, archiveLocationId))
            {
                return false;
            }
        }
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public ArchiveTimeSeriesRecord(final List<String> locationId, boolean sparse, float fillValue, float scaleFactor, float offSet,
                                   final List<String> archiveLocationId, final String parameterId, final String archiveParameterId,
                                   final List<String> moduleInstanceId, final List<String> ensembleMemberIds, final String timeStepId,
                                   final List<String> qualifierIds, final String ensembleId, final int timeSeriesType, final int timeSeriesValueType,
                                   long startTime, long endTime, final String relativePathNetcdfFile)
    {
        // Five arguments are checked here; archiveLocationId, archiveParameterId, moduleInstanceId
        // and ensembleMemberIds are not, yet they are dereferenced below, so a null in any of them
        // also ends in a NullPointerException. relativePathNetcdfFile may be null.
        Arguments.require.notNull(locationId).notNull(parameterId).notNull(timeStepId).notNull(qualifierIds).notNull(ensembleId);

        this.offSet = offSet;
        this.fillValue = fillValue;
        this.scaleFactor = scaleFactor;

        this.relativePathNetcdfFile = relativePathNetcdfFile;

        this.startTime = startTime;
        this.endTime = endTime;

        // The location lists are copied, so later add and compress calls never touch the caller's
        // lists.
        this.locationId = new ArrayList<>(locationId);
        this.archiveLocationId = new ArrayList<>(archiveLocationId);

        // Interning makes equal ids across records share one String instance.
        this.parameterId = parameterId.intern();
        this.archiveParameterId = archiveParameterId.intern();

        this.moduleInstanceId = new ArrayList<>(moduleInstanceId);
        // These two lists are wrapped, not copied: the record cannot change them, but changes made
        // through the caller's own reference still show through.
        this.ensembleMemberIds = Collections.unmodifiableList(ensembleMemberIds);

        this.timeStepId = timeStepId.intern();
        this.qualifierIds = Collections.unmodifiableList(qualifierIds);
        this.ensembleId = ensembleId.intern();
        this.timeSeriesType = timeSeriesType;
        // Only this constructor stamps the creation time; records built by the other constructors
        // report Long.MIN_VALUE from getElasticSearchRecordCreationTime.
        this.elasticSearchRecordCreationTime = System.currentTimeMillis();
        this.timeSeriesValueType = timeSeriesValueType;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public ArchiveTimeSeriesRecord(boolean sparse, float fillValue, float offSet, float scaleFactor,
                                   List<String> locationId, List<String> archiveLocationId,
                                   String parameterId, String archiveParameterId,
                                   List<String> moduleInstanceId, List<String> ensembleMemberIds,
                                   String timeStepId, List<String> qualifierIds, String ensembleId,
                                   int timeSeriesType, int timeSeriesValueType)
    {
        // Unlike the longer constructor, this one takes offSet before scaleFactor, checks no
        // arguments and does not intern ids. It keeps ensembleMemberIds and qualifierIds as given
        // and leaves the creation time, forecastTime, startTime and endTime at Long.MIN_VALUE.
        this.sparse = sparse;

        this.scaleFactor = scaleFactor;
        this.offSet =  offSet;
        this.fillValue = fillValue;

        // A null location, archive location or module instance list throws NullPointerException
        // from the copy constructor.
        this.locationId = new ArrayList<>(locationId);
        this.ensembleMemberIds = ensembleMemberIds;
        this.archiveLocationId = new ArrayList<>(archiveLocationId);

        this.parameterId = parameterId;
        this.archiveParameterId = archiveParameterId;

        this.moduleInstanceId = new ArrayList<>(moduleInstanceId);
        this.timeStepId = timeStepId;
        this.qualifierIds = qualifierIds;
        this.ensembleId = ensembleId;
        this.timeSeriesType = timeSeriesType;

        this.timeSeriesValueType = timeSeriesValueType;
    }


    // -----------------------------------------------------------------------------------------------------------------

    public long getWeightedFileSize(){ return weightedFileSize; }

    public float getFillValue() { return fillValue; }

    public boolean isSparse() { return sparse; }

    public float getScaleFactor() { return scaleFactor; }

    public float getOffSet() { return offSet; }

    public void setDispatchTime(long dispatchTime) { this.dispatchTime = dispatchTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public void setForecastTime(long forecastTime) { this.forecastTime = forecastTime; }

    public void setRelativePathNetcdFile(String relativePathNetcdfFile) { this.relativePathNetcdfFile = relativePathNetcdfFile; }

    public void setWorkflowId(String workflowId) { this.workflowId = workflowId; }

    public void setAreaId(String areaId) { this.areaId = areaId; }

    public void setWeightedFileSize(long weightedFileSize) { this.weightedFileSize = weightedFileSize; }

    public void setSourceId(String sourceId) { this.sourceId = sourceId; }

    public void setTaskRunId(String taskRunId) { this.taskRunId = taskRunId; }

    public String getWorkflowId() { return workflowId; }

    public String getTaskRunId() { return taskRunId; }

    public int getTimeSeriesValueType() { return timeSeriesValueType; }

    public String getRelativePathNetcdfFile() { return relativePathNetcdfFile;}

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    public long getForecastTime() { return forecastTime; }

    public String getAreaId() { return areaId; }

    public String getSourceId() { return sourceId; }

    /**
     * Returns the record's own list, so a caller that changes it changes the results of this
     * record's equals and hashCode.
     */
    public List<String> getLocationId() { return locationId; }

    public List<String> getArchiveLocationId() { return archiveLocationId; }

    public String getParameterId() { return parameterId; }

    public String getArchiveParameterId() { return archiveParameterId; }

    /**
     * A read-only view, but a live one: later add calls show through it.
     */
    public List<String> getModuleInstanceId() { return Collections.unmodifiableList(moduleInstanceId); }

    public String getTimeStepId() { return timeStepId; }

    /**
     * Depending on the constructor or setter used, this is either a read-only view or the caller's
     * own list.
     */
    public List<String> getEnsembleMemberIds() { return ensembleMemberIds; }

    public List<String> getQualifierIds() { return qualifierIds; }

    public String getEnsembleId() { return ensembleId; }

    public int getTimeSeriesType() { return timeSeriesType; }

    public long getDispatchTime() { return dispatchTime; }

    // -----------------------------------------------------------------------------------------------------------------

    public static final String EMPTY_FIELD = "none";

    // -----------------------------------------------------------------------------------------------------------------

    private ArrayList<String> locationId = new ArrayList<>();
    private String relativePathNetcdfFile = null;
    private long weightedFileSize;

    /**
     * Fill, scale and offset values are only stored; nothing in this class applies them to data,
     * and equals and hashCode ignore them.
     */
    private float fillValue;

    private float scaleFactor;
    private float offSet;
    private boolean sparse;

    private List<String> ensembleMemberIds = Collections.emptyList();

    private ArrayList<String> archiveLocationId = new ArrayList<>();
    private String parameterId = null;
    private String archiveParameterId = null;

    private ArrayList<String> moduleInstanceId = new ArrayList<>();
    private String timeStepId = null;
    private List<String> qualifierIds = Collections.emptyList();
    private String ensembleId = null;
    private int timeSeriesType = -1;
    private int timeSeriesValueType = -1;
    /**
     * Long.MIN_VALUE marks a time that has not been set, here and in the time fields below; the
     * type codes above use -1 the same way.
     */
    private long forecastTime = Long.MIN_VALUE;
    private String workflowId = null;

    private long elasticSearchRecordCreationTime = Long.MIN_VALUE;

    private String areaId;
    private String sourceId;

    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MIN_VALUE;
    private long dispatchTime = Long.MIN_VALUE;

    private String taskRunId;

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ArchiveTimeSeriesRecord that = (ArchiveTimeSeriesRecord) o;
        // Identity covers the type codes, forecast and time span, path, and the location, archive,
        // parameter, module instance, ensemble member, time step, qualifier, ensemble, area and
        // source ids. Fill, scale, offset, sparse, weightedFileSize, workflowId, taskRunId and
        // both stamp times are left out, so records that differ only in these are equal.
        return timeSeriesType == that.timeSeriesType &&
                timeSeriesValueType == that.timeSeriesValueType &&
                forecastTime == that.forecastTime &&
                startTime == that.startTime &&
                endTime == that.endTime &&
                Objects.equals(locationId, that.locationId) &&
                Objects.equals(relativePathNetcdfFile, that.relativePathNetcdfFile) &&
                Objects.equals(ensembleMemberIds, that.ensembleMemberIds) &&
                Objects.equals(archiveLocationId, that.archiveLocationId) &&
                Objects.equals(parameterId, that.parameterId) &&
                Objects.equals(archiveParameterId, that.archiveParameterId) &&
                Objects.equals(moduleInstanceId, that.moduleInstanceId) &&
                Objects.equals(timeStepId, that.timeStepId) &&
                Objects.equals(qualifierIds, that.qualifierIds) &&
                Objects.equals(ensembleId, that.ensembleId) &&
                Objects.equals(areaId, that.areaId) &&
                Objects.equals(sourceId, that.sourceId);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public void compress()
    {
        // Drops the archive ids when they repeat the location ids pair by pair. For example,
        // locations [a, b] with archive ids [a, b] leave an empty archive list, while [a, b] with
        // [a, c] keep it. An empty list after this call therefore means either that no archive ids
        // were given or that they matched the locations.
        if (compareLocationsAndArchiveLocations(locationId, archiveLocationId))
        {
            // Because archiveLocationId takes part in equals and hashCode, compressing one of two
            // equal records makes them unequal and changes this record's hash code.
            archiveLocationId = new ArrayList<>();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // Hashes a subset of the fields that equals compares, so equal records always get equal
        // hashes; records that differ only in times, path, ensemble members, value type, area or
        // source share a hash.
        return Objects.hash(
            this.locationId, this.archiveLocationId,
            this.parameterId, this.archiveParameterId,
            this.moduleInstanceId, this.timeStepId,
            this.qualifierIds, this.ensembleId, this.timeSeriesType);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public long getElasticSearchRecordCreationTime() { return elasticSearchRecordCreationTime; }

    // -----------------------------------------------------------------------------------------------------------------

    public int size() { return locationId.size(); }
}
