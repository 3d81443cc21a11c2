/*
 * Holds descriptive values for one file referenced by relative path, as independent properties:
 * single values with plain getters and setters that store values as given, and a header list that
 * can only be appended to and read back as an array, with no setter to replace or clear it.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ObservedNetcdfComplexType.
 */
public class ObservedNetcdfComplexType implements java.io.Serializable {

    private String _relativeFilePath;

    private nl.ixvodex.fews.castor.archive.types.ValueType _valueType;

    private nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType _timeSeriesType;

    private String _areaId;

    private String _sourceId;

    /**
     * The three time fields hold separate DateTimeComplexType objects by reference; the setters do
     * not copy them, and nothing here checks that start precedes end.
     */
    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _creationTime;

    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _startTime;

    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _endTime;

    /**
     * Starts empty rather than null, so getHeader returns an empty array when no header was added.
     */
    private java.util.ArrayList<nl.ixvodex.fews.castor.archive.ContentHeaderComplexType> _headerList = new java.util.ArrayList<nl.ixvodex.fews.castor.archive.ContentHeaderComplexType>();

    /**
     * Optional value that stays null until setStatistics is called.
     */
    private nl.ixvodex.fews.castor.archive.StatisticsComplexType _statistics;

    public void addHeader(final nl.ixvodex.fews.castor.archive.ContentHeaderComplexType vContentHeaderComplexType) {
        // Appends without checks, so null or duplicate headers are kept, in call order.
        this._headerList.add(vContentHeaderComplexType);
    }

    public String getAreaId() {
        return this._areaId;
    }

    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getCreationTime() {
        return this._creationTime;
    }

    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getEndTime() {
        return this._endTime;
    }

    public nl.ixvodex.fews.castor.archive.ContentHeaderComplexType[] getHeader() {
        // Passing a zero-length array makes toArray allocate a new array of the right size; the
        // result is a copy, so editing it does not change the stored headers.
        return this._headerList.toArray(new nl.ixvodex.fews.castor.archive.ContentHeaderComplexType[0]);
    }

    public String getRelativeFilePath() {
        return this._relativeFilePath;
    }

    public String getSourceId() {
        return this._sourceId;
    }

    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getStartTime() {
        return this._startTime;
    }

    public nl.ixvodex.fews.castor.archive.StatisticsComplexType getStatistics() {
        return this._statistics;
    }

    public nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType getTimeSeriesType() {
        return this._timeSeriesType;
    }

    public nl.ixvodex.fews.castor.archive.types.ValueType getValueType() {
        return this._valueType;
    }

    /**
     * No length or content limit is enforced here; the setter stores any string, including null or
     * empty.
     */
    public void setAreaId(final String areaId) {
        this._areaId = areaId;
    }

    public void setCreationTime(final nl.ixvodex.fews.castor.archive.DateTimeComplexType creationTime) {
        this._creationTime = creationTime;
    }

    public void setEndTime(final nl.ixvodex.fews.castor.archive.DateTimeComplexType endTime) {
        this._endTime = endTime;
    }

    public void setRelativeFilePath(final String relativeFilePath) {
        this._relativeFilePath = relativeFilePath;
    }

    public void setSourceId(final String sourceId) {
        this._sourceId = sourceId;
    }

    public void setStartTime(final nl.ixvodex.fews.castor.archive.DateTimeComplexType startTime) {
        this._startTime = startTime;
    }

    public void setStatistics(final nl.ixvodex.fews.castor.archive.StatisticsComplexType statistics) {
        this._statistics = statistics;
    }

    public void setTimeSeriesType(final nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType timeSeriesType) {
        this._timeSeriesType = timeSeriesType;
    }

    public void setValueType(final nl.ixvodex.fews.castor.archive.types.ValueType valueType) {
        this._valueType = valueType;
    }

}
