/*
 * Holds a set of request defaults as plain values: eight single string fields with getters and
 * setters, and four string lists (location, parameter, module instance and qualifier ids). The
 * lists can only be appended to and are read back as arrays. Each list is created empty in the
 * constructor, so the add and get methods work on a new instance without any set-up, while
 * single-valued fields stay null until set. No check ties one field to another, so calls are
 * accepted in any order.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DefaultRequestParametersComplexType.
 * 
 * Bound through DefaultRequestParametersComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class DefaultRequestParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _filterId.
     */
    private java.lang.String _filterId;

    /**
     * Field _locationIdList.
     */
    private java.util.ArrayList _locationIdList;

    /**
     * Field _parameterIdList.
     */
    private java.util.ArrayList _parameterIdList;

    /**
     * Field _moduleInstanceIdList.
     */
    private java.util.ArrayList _moduleInstanceIdList;

    /**
     * Field _qualifierIdList.
     */
    private java.util.ArrayList _qualifierIdList;

    /**
     * Field _ensembleId.
     */
    private java.lang.String _ensembleId;

    /**
     * Field _ensembleMemberId.
     */
    private java.lang.String _ensembleMemberId;

    /**
     * Field _timeStepId.
     */
    private java.lang.String _timeStepId;

    /**
     * Field _exportIdMap.
     */
    private java.lang.String _exportIdMap;

    /**
     * Field _exportUnitConversionId.
     */
    private java.lang.String _exportUnitConversionId;

    /**
     * Field _timeZoneName.
     */
    private java.lang.String _timeZoneName;


      //----------------/
     //- Constructors -/
    //----------------/

    public DefaultRequestParametersComplexType() {
        // Creating all four lists here lets the add methods append, and the array getters return
        // an empty array, on an instance that has never been filled, instead of meeting a null
        // list.
        super();
        this._locationIdList = new java.util.ArrayList();
        this._parameterIdList = new java.util.ArrayList();
        this._moduleInstanceIdList = new java.util.ArrayList();
        this._qualifierIdList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addLocationId(final java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the list in call order; duplicates and null are kept as given, so
        // adding "A" twice makes getLocationId return two entries.
        this._locationIdList.add(vLocationId);
    }

    /**
     * Same append rules as addLocationId, on the module instance id list.
     */
    public void addModuleInstanceId(final java.lang.String vModuleInstanceId) throws java.lang.IndexOutOfBoundsException {
        this._moduleInstanceIdList.add(vModuleInstanceId);
    }

    public void addParameterId(final java.lang.String vParameterId) throws java.lang.IndexOutOfBoundsException {
        this._parameterIdList.add(vParameterId);
    }

    public void addQualifierId(final java.lang.String vQualifierId) throws java.lang.IndexOutOfBoundsException {
        this._qualifierIdList.add(vQualifierId);
    }

    public java.lang.String getEnsembleId() {
        return this._ensembleId;
    }

    public java.lang.String getEnsembleMemberId() {
        return this._ensembleMemberId;
    }

    public java.lang.String getExportIdMap() {
        return this._exportIdMap;
    }

    public java.lang.String getExportUnitConversionId() {
        return this._exportUnitConversionId;
    }

    public java.lang.String getFilterId() {
        return this._filterId;
    }

    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Copies the list into a new array. Passing a zero-length array makes toArray allocate one of
     * the list's size, so three added ids give a length-3 array and an empty list gives a length-0
     * array, never null. Writing into the result leaves the list unchanged.
     */
    public java.lang.String[] getLocationId() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._locationIdList.toArray(array);
    }

    /**
     * Same copy rules as getLocationId, for module instance ids.
     */
    public java.lang.String[] getModuleInstanceId() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._moduleInstanceIdList.toArray(array);
    }

    /**
     * Returns a fresh array in insertion order; see getLocationId for the empty and copy cases.
     */
    public java.lang.String[] getParameterId() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._parameterIdList.toArray(array);
    }

    public java.lang.String[] getQualifierId() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._qualifierIdList.toArray(array);
    }

    public java.lang.String getTimeStepId() {
        return this._timeStepId;
    }

    public java.lang.String getTimeZoneName() {
        return this._timeZoneName;
    }

    public void setEnsembleId(final java.lang.String ensembleId) {
        this._ensembleId = ensembleId;
    }

    public void setEnsembleMemberId(final java.lang.String ensembleMemberId) {
        this._ensembleMemberId = ensembleMemberId;
    }

    public void setExportIdMap(final java.lang.String exportIdMap) {
        this._exportIdMap = exportIdMap;
    }

    public void setExportUnitConversionId(final java.lang.String exportUnitConversionId) {
        this._exportUnitConversionId = exportUnitConversionId;
    }

    public void setFilterId(final java.lang.String filterId) {
        this._filterId = filterId;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setTimeStepId(final java.lang.String timeStepId) {
        this._timeStepId = timeStepId;
    }

    public void setTimeZoneName(final java.lang.String timeZoneName) {
        this._timeZoneName = timeZoneName;
    }

}
