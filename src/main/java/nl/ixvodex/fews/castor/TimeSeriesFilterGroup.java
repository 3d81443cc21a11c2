/*
 * Holds one time series filter group as a bean that Castor marshals and unmarshals. It has
 * single-valued fields for the module instance choice, value type, time series type, time step,
 * aggregation period, cycle, ensemble ids and a negation element. It also has three string lists:
 * parameter group ids, parameter ids and qualifier ids. Each list is created in the constructor
 * and reached through matching add, get, set, remove, clear and enumerate methods; array getters
 * return a copy. The marshal, unmarshal and validate methods pass the whole object to Castor's
 * Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class TimeSeriesFilterGroup implements java.io.Serializable {
    private ModuleInstanceIdsChoice _moduleInstanceIdsChoice;
    private String _valueType;
    /**
     * The three lists are raw ArrayLists. Every add and set path takes a String, so the String
     * casts in the getters hold.
     */
    private ArrayList _parameterGroupIdList;
    private ArrayList _parameterIdList;
    private ArrayList _qualifierIdList;
    /**
     * Holds the location part of the filter as a separate TimeSeriesFilterGroupChoice object.
     */
    private TimeSeriesFilterGroupChoice _timeSeriesFilterGroupChoice;
    private java.lang.String _timeSeriesType;
    private TimeStepComplexType _timeStep;
    private RelativePeriodComplexType _aggregationPeriod;
    private TimeSpanComplexType _cycle;
    private java.lang.String _ensembleId;
    private java.lang.String _ensembleMemberId;
    private TimeSeriesFilterNotComplexType _not;

    public TimeSeriesFilterGroup() {
        super();
        // The lists are created here, so the list methods never meet a null list; a group with no
        // ids simply has empty lists.
        _parameterGroupIdList = new ArrayList();
        _parameterIdList = new ArrayList();
        _qualifierIdList = new ArrayList();
    }

    /**
     * Appends at the end, so the list can grow without limit and duplicate ids are kept.
     */
    public void addParameterGroupId(java.lang.String vParameterGroupId) throws java.lang.IndexOutOfBoundsException {
        _parameterGroupIdList.add(vParameterGroupId);
    }

    /**
     * Inserts at the index and shifts later entries up. ArrayList rejects an index below 0 or
     * above the size; for example, with 2 ids index 2 appends and index 3 throws.
     */
    public void addParameterGroupId(int index, java.lang.String vParameterGroupId) throws java.lang.IndexOutOfBoundsException {
        _parameterGroupIdList.add(index, vParameterGroupId);
    }

    public void addParameterId(java.lang.String vParameterId) throws java.lang.IndexOutOfBoundsException {
        _parameterIdList.add(vParameterId);
    }

    public void addParameterId(int index, java.lang.String vParameterId) throws java.lang.IndexOutOfBoundsException {
        _parameterIdList.add(index, vParameterId);
    }

    public void addQualifierId(java.lang.String vQualifierId) throws java.lang.IndexOutOfBoundsException {
        _qualifierIdList.add(vQualifierId);
    }

    public void addQualifierId(int index, java.lang.String vQualifierId) throws java.lang.IndexOutOfBoundsException {
        _qualifierIdList.add(index, vQualifierId);
    }

    public void clearParameterGroupId() {
        _parameterGroupIdList.clear();
    }

    public void clearParameterId() {
        _parameterIdList.clear();
    }

    public void clearQualifierId() {
        _qualifierIdList.clear();
    }

    public java.util.Enumeration enumerateParameterGroupId() {
        // The enumeration wraps a live iterator over the list. Changing the list while enumerating
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_parameterGroupIdList.iterator());
    }

    public java.util.Enumeration enumerateParameterId() {
        return new org.exolab.castor.util.IteratorEnumeration(_parameterIdList.iterator());
    }

    public java.util.Enumeration enumerateQualifierId() {
        return new org.exolab.castor.util.IteratorEnumeration(_qualifierIdList.iterator());
    }

    public RelativePeriodComplexType getAggregationPeriod() {
        return _aggregationPeriod;
    }

    public TimeSpanComplexType getCycle() {
        return _cycle;
    }

    public java.lang.String getEnsembleId() {
        return _ensembleId;
    }

    public java.lang.String getEnsembleMemberId() {
        return _ensembleMemberId;
    }

    public ModuleInstanceIdsChoice getModuleInstanceIdsChoice() {
        return _moduleInstanceIdsChoice;
    }

    public TimeSeriesFilterNotComplexType getNot() {
        return _not;
    }

    public java.lang.String getParameterGroupId(int index) throws java.lang.IndexOutOfBoundsException {
        // Negative or too-large indexes end in IndexOutOfBoundsException; with 3 ids, both -1 and
        // 3 throw.
        if (index < 0 || index > _parameterGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _parameterGroupIdList.get(index);
    }

    /**
     * Copies into a new array, so changing the array leaves the list untouched. An empty list
     * gives a zero-length array, not null.
     */
    public java.lang.String[] getParameterGroupId() {
        int size = _parameterGroupIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _parameterGroupIdList.get(index);
        }

        return mArray;
    }

    public int getParameterGroupIdCount() {
        return _parameterGroupIdList.size();
    }

    public java.lang.String getParameterId(int index) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _parameterIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _parameterIdList.get(index);
    }

    public java.lang.String[] getParameterId() {
        int size = _parameterIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _parameterIdList.get(index);
        }

        return mArray;
    }

    public int getParameterIdCount() {
        return _parameterIdList.size();
    }

    public java.lang.String getQualifierId(int index) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _qualifierIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _qualifierIdList.get(index);
    }

    public java.lang.String[] getQualifierId() {
        int size = _qualifierIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _qualifierIdList.get(index);
        }

        return mArray;
    }

    public int getQualifierIdCount() {
        return _qualifierIdList.size();
    }

    public TimeSeriesFilterGroupChoice getTimeSeriesFilterGroupChoice() {
        return _timeSeriesFilterGroupChoice;
    }

    public java.lang.String getTimeSeriesType() {
        return _timeSeriesType;
    }

    public TimeStepComplexType getTimeStep() {
        return _timeStep;
    }

    public String getValueType() {
        return _valueType;
    }

    /**
     * Only ValidationException is turned into false; any other runtime exception from validate
     * still propagates.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor writes this object as XML to the writer, using whatever class mapping it resolves for
     * TimeSeriesFilterGroup.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry equal to the argument and returns false when there is none, so
     * duplicates need repeated calls.
     */
    public boolean removeParameterGroupId(java.lang.String vParameterGroupId) {
        return _parameterGroupIdList.remove(vParameterGroupId);
    }

    public boolean removeParameterId(java.lang.String vParameterId) {
        return _parameterIdList.remove(vParameterId);
    }

    public boolean removeQualifierId(java.lang.String vQualifierId) {
        return _qualifierIdList.remove(vQualifierId);
    }

    public void setAggregationPeriod(RelativePeriodComplexType aggregationPeriod) {
        this._aggregationPeriod = aggregationPeriod;
    }

    public void setCycle(TimeSpanComplexType cycle) {
        this._cycle = cycle;
    }

    public void setEnsembleId(java.lang.String ensembleId) {
        this._ensembleId = ensembleId;
    }

    public void setEnsembleMemberId(java.lang.String ensembleMemberId) {
        this._ensembleMemberId = ensembleMemberId;
    }

    public void setModuleInstanceIdsChoice(ModuleInstanceIdsChoice moduleInstanceIdsChoice) {
        this._moduleInstanceIdsChoice = moduleInstanceIdsChoice;
    }

    public void setNot(TimeSeriesFilterNotComplexType not) {
        this._not = not;
    }

    /**
     * Replaces an existing entry and never grows the list; the list size stays the same.
     */
    public void setParameterGroupId(int index, java.lang.String vParameterGroupId) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _parameterGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _parameterGroupIdList.set(index, vParameterGroupId);
    }

    /**
     * The list is cleared before the array is read. A null array therefore throws
     * NullPointerException after the old ids are already gone.
     */
    public void setParameterGroupId(java.lang.String[] vParameterGroupIdArray) {
        _parameterGroupIdList.clear();

        for (int index = 0; index < vParameterGroupIdArray.length; index++) {
            _parameterGroupIdList.add(vParameterGroupIdArray[index]);
        }
    }

    public void setParameterId(int index, java.lang.String vParameterId) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _parameterIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _parameterIdList.set(index, vParameterId);
    }

    public void setParameterId(java.lang.String[] vParameterIdArray) {
        _parameterIdList.clear();

        for (int index = 0; index < vParameterIdArray.length; index++) {
            _parameterIdList.add(vParameterIdArray[index]);
        }
    }

    public void setQualifierId(int index, java.lang.String vQualifierId) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _qualifierIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _qualifierIdList.set(index, vQualifierId);
    }

    public void setQualifierId(java.lang.String[] vQualifierIdArray) {
        _qualifierIdList.clear();

        for (int index = 0; index < vQualifierIdArray.length; index++) {
            _qualifierIdList.add(vQualifierIdArray[index]);
        }
    }

    public void setTimeSeriesFilterGroupChoice(TimeSeriesFilterGroupChoice timeSeriesFilterGroupChoice) {
        this._timeSeriesFilterGroupChoice = timeSeriesFilterGroupChoice;
    }

    public void setTimeSeriesType(java.lang.String timeSeriesType) {
        this._timeSeriesType = timeSeriesType;
    }

    public void setTimeStep(TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

    public void setValueType(String valueType) {
        this._valueType = valueType;
    }

    /**
     * Castor builds a new TimeSeriesFilterGroup from the XML; the cast assumes the root maps to
     * this class.
     */
    public static TimeSeriesFilterGroup unmarshalTimeSeriesFilterGroup(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TimeSeriesFilterGroup) Unmarshaller.unmarshal(TimeSeriesFilterGroup.class, reader);
    }

    /**
     * A new Validator is created on each call, and it throws ValidationException on the first rule
     * the object breaks.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        new Validator().validate(this);
    }
}
