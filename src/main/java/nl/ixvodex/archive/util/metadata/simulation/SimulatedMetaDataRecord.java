/*
 * Holds the metadata of one archived simulation, which is its identifiers, time values, file size
 * and the relative paths of its files by kind, and orders records by time zero. The full
 * constructor stores the values it is given, and getRelativeUrls puts every referenced path into
 * one new list. The getters and clear methods work on the stored lists themselves, so a change
 * through either is seen by everyone holding those lists.
 */
package nl.ixvodex.archive.util.metadata.simulation;

import java.util.ArrayList;

import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;

public class SimulatedMetaDataRecord implements MetaDataRecord, Comparable
{

    private String areaId = null;
    private String sourceId = null;
    private String taskRunId = null;
    private String workflowId = null;
    private String relativePathMetaDataFile = null;
    /**
     * The time defaults make a record from the no-arg constructor have the latest possible time
     * zero, dispatch and creation time, and a start to end span from the earliest to the latest
     * long value; archiveTime defaults to 0.
     */
    private long timeZero = Long.MAX_VALUE;
    private long dispatchTime = Long.MAX_VALUE;
    private ArrayList<String> netcdfFiles = new ArrayList<String>();
    private ArrayList<String> reports = new ArrayList<String>();
    private ArrayList<String> states = new ArrayList<String>();
    private ArrayList<String> modifiers = new ArrayList<String>();
    private ArrayList<TimeSeriesRecord> timeSeries = new ArrayList<TimeSeriesRecord>();
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MAX_VALUE;
    private long creationTime = Long.MAX_VALUE;
    private long fileSize = 0;
    private long archiveTime;

    public SimulatedMetaDataRecord()
    {

    }

    /**
     * Records are ordered by timeZero alone, so two different records with the same timeZero
     * compare as 0; an argument of any other class throws ClassCastException at the cast.
     */
    public int compareTo(Object o)
    {
        if (this == o)
            return 0;
        if (o == null)
            return -1;
        SimulatedMetaDataRecord simulatedMetaDataRecord = (SimulatedMetaDataRecord) o;
        if (this.timeZero == simulatedMetaDataRecord.timeZero)
            return 0;
        return this.timeZero > simulatedMetaDataRecord.timeZero ? 1 : -1;
    }

    public String getTaskRunId()
    {
        return taskRunId;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    /**
     * The list arguments are assigned by reference, so later changes to them by the caller or
     * through this record's getters and clear methods show on both sides.
     */
    public SimulatedMetaDataRecord(long fileSize, String areaId, String sourceId, String workflowId, String relativePathMetaDataFile, long timeZero, long dispatchTime, ArrayList<String> netcdfFiles,
                                   ArrayList<String> reports, ArrayList<String> states, ArrayList<String> modifiers, ArrayList<TimeSeriesRecord> timeSeries, long startTime, long endTime,
                                   long creationTime, long archiveTime, String taskRunId)
    {
        this.areaId = areaId;
        this.sourceId = sourceId;
        this.workflowId = workflowId;
        this.relativePathMetaDataFile = relativePathMetaDataFile;
        this.timeZero = timeZero;
        this.dispatchTime = dispatchTime;
        this.netcdfFiles = netcdfFiles;
        this.reports = reports;
        this.states = states;
        this.modifiers = modifiers;
        this.timeSeries = timeSeries;
        this.startTime = startTime;
        this.endTime = endTime;
        this.creationTime = creationTime;
        this.archiveTime = archiveTime;
        this.fileSize = fileSize;
        this.taskRunId = taskRunId;
        // Area and source ids are interned so that many records with the same id share one String
        // instance; null ids are stored as given.
        if (areaId != null)
            this.areaId = areaId.intern();
        this.taskRunId = taskRunId;
        if (sourceId != null)
            this.sourceId = sourceId.intern();
    }

    public long getArchiveTime()
    {
        return archiveTime;
    }

    public long getDispatchTime()
    {
        return dispatchTime;
    }

    public String getWorkflowId()
    {

        return workflowId;
    }

    public long getTimeZero()
    {
        return timeZero;
    }

    public String getAreaId()
    {
        return areaId;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public String getRelativePathMetaDataFile()
    {
        return relativePathMetaDataFile;
    }

    public ArrayList<String> getNetcdfFiles()
    {
        return netcdfFiles;
    }

    public ArrayList<String> getReports()
    {
        return reports;
    }

    public ArrayList<String> getStates()
    {
        return states;
    }

    public ArrayList<String> getModifiers()
    {
        return modifiers;
    }

    public ArrayList<TimeSeriesRecord> getTimeSeries()
    {
        return timeSeries;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public void clearModifiersList()
    {
        // Empties the stored list itself, so this also changes any list obtained earlier from
        // getModifiers or passed to the constructor.
        modifiers.clear();
    }

    public void clearReportsList()
    {
        reports.clear();
    }

    public void clearTimeSeriesList()
    {
        netcdfFiles.clear();
    }

    public void clearStatesList()
    {
        states.clear();
    }

    @Override
    public ArrayList<String> getRelativeUrls()
    {
        // Builds a new list in a fixed order: modifiers, NetCDF files, reports and states, then
        // the metadata file path last.
        ArrayList<String> relativeUrls = new ArrayList<String>();
        for (String modifier : modifiers)
            relativeUrls.add(modifier);
        for (String netCdfFile : this.netcdfFiles)
            relativeUrls.add(netCdfFile);
        for (String reports : this.reports)
            relativeUrls.add(reports);
        for (String states : this.states)
            relativeUrls.add(states);
        // The metadata path is appended whether or not it is set, so a record from the no-arg
        // constructor gives a one-element list holding null.
        relativeUrls.add(relativePathMetaDataFile);
        return relativeUrls;
    }
}
