/*
 * Holds the time series set of a PI modifier as plain fields, filled through setters and adders
 * that ArchiveTimeSeriesSetComplexTypeDescriptor wires to XML elements. Qualifier and location ids
 * are kept in lists that start empty, so their counts are 0 and their array getters return empty
 * arrays until something is added. The time step sits in a separate
 * ArchiveTimeSeriesSetComplexTypeChoice object. The enum type, aggregation period and ensemble id
 * are single references that stay null until set.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ArchiveTimeSeriesSetComplexType: the time series set of a
 * PI modifier (module instance, parameter, qualifiers, locations, type, time step, aggregation
 * period, ensemble).
 */
public class ArchiveTimeSeriesSetComplexType implements java.io.Serializable {

    private java.lang.String _moduleInstanceId;

    private java.lang.String _parameterId;

    /**
     * Starts empty rather than null; ids are kept in insertion order, and duplicates or null
     * entries are not rejected.
     */
    private java.util.ArrayList<java.lang.String> _qualifierIdList = new java.util.ArrayList<java.lang.String>();

    private java.util.ArrayList<java.lang.String> _locationIdList = new java.util.ArrayList<java.lang.String>();

    private nl.ixvodex.fews.castor.pi.types.TimeSeriesTypeEnumStringType _timeSeriesType;

    /**
     * Holds either a timeStepId or a timeStep; the descriptor reads it as a container, so its
     * elements sit directly inside this type's XML.
     */
    private nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexTypeChoice _archiveTimeSeriesSetComplexTypeChoice;

    private nl.ixvodex.fews.castor.pi.RelativePeriodComplexType _aggregationPeriod;

    private java.lang.String _ensembleId;

    public ArchiveTimeSeriesSetComplexType() {
        super();
    }

    public void addLocationId(final java.lang.String vLocationId) {
        this._locationIdList.add(vLocationId);
    }

    public void addQualifierId(final java.lang.String vQualifierId) {
        this._qualifierIdList.add(vQualifierId);
    }

    public nl.ixvodex.fews.castor.pi.RelativePeriodComplexType getAggregationPeriod() {
        return this._aggregationPeriod;
    }

    public nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexTypeChoice getArchiveTimeSeriesSetComplexTypeChoice() {
        return this._archiveTimeSeriesSetComplexTypeChoice;
    }

    public java.lang.String getEnsembleId() {
        return this._ensembleId;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLocationIdCount() minus 1.
     */
    public java.lang.String getLocationId(final int index) {
        return this._locationIdList.get(index);
    }

    /**
     * Returns a fresh array sized to the list, so changing its entries does not change the stored
     * ids; with no ids it is an empty array.
     */
    public java.lang.String[] getLocationId() {
        return this._locationIdList.toArray(new java.lang.String[this._locationIdList.size()]);
    }

    public int getLocationIdCount() {
        return this._locationIdList.size();
    }

    public java.lang.String getModuleInstanceId() {
        return this._moduleInstanceId;
    }

    public java.lang.String getParameterId() {
        return this._parameterId;
    }

    public java.lang.String getQualifierId(final int index) {
        return this._qualifierIdList.get(index);
    }

    public java.lang.String[] getQualifierId() {
        return this._qualifierIdList.toArray(new java.lang.String[this._qualifierIdList.size()]);
    }

    public int getQualifierIdCount() {
        return this._qualifierIdList.size();
    }

    public nl.ixvodex.fews.castor.pi.types.TimeSeriesTypeEnumStringType getTimeSeriesType() {
        return this._timeSeriesType;
    }

    public void setAggregationPeriod(final nl.ixvodex.fews.castor.pi.RelativePeriodComplexType aggregationPeriod) {
        this._aggregationPeriod = aggregationPeriod;
    }

    public void setArchiveTimeSeriesSetComplexTypeChoice(final nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexTypeChoice archiveTimeSeriesSetComplexTypeChoice) {
        this._archiveTimeSeriesSetComplexTypeChoice = archiveTimeSeriesSetComplexTypeChoice;
    }

    public void setEnsembleId(final java.lang.String ensembleId) {
        this._ensembleId = ensembleId;
    }

    /**
     * Replaces all ids: the list is cleared first, then filled in array order, so {"A","B"} leaves
     * exactly A, B. A null array throws NullPointerException after the list has already been
     * cleared.
     */
    public void setLocationId(final java.lang.String[] vLocationIdArray) {
        this._locationIdList.clear();
        for (int i = 0; i < vLocationIdArray.length; i++) {
            this._locationIdList.add(vLocationIdArray[i]);
        }
    }

    public void setModuleInstanceId(final java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    public void setParameterId(final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

    /**
     * Same replace-by-clear as setLocationId, applied to qualifier ids.
     */
    public void setQualifierId(final java.lang.String[] vQualifierIdArray) {
        this._qualifierIdList.clear();
        for (int i = 0; i < vQualifierIdArray.length; i++) {
            this._qualifierIdList.add(vQualifierIdArray[i]);
        }
    }

    public void setTimeSeriesType(final nl.ixvodex.fews.castor.pi.types.TimeSeriesTypeEnumStringType timeSeriesType) {
        this._timeSeriesType = timeSeriesType;
    }
}
