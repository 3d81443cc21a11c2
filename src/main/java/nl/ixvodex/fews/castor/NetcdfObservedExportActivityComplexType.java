/*
 * Carries the settings of one NetCDF observed export activity as a Castor-bound XML object: two
 * strings, a metadata object, two choice objects, four boolean switches and two repeatable lists.
 * Each boolean is paired with a _has_ flag that its setter raises and its delete method lowers, so
 * callers can tell an explicitly set value from the field's initial one. The threshold group id
 * list and the location attribute list share one pattern of add, get, set, remove and enumerate,
 * and their array getters copy into a fresh array. marshal, the static unmarshal method, validate
 * and isValid connect the object to Castor's XML binding and validation.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class NetcdfObservedExportActivityComplexType implements java.io.Serializable {

    private NetcdfObservedExportActivityComplexTypeChoice _netcdfObservedExportActivityComplexTypeChoice;
    private String _areaId;
    private String _sourceId;
    private NcMetaDataComplexType _ncMetaData;
    /**
     * Starts true while _has_includeComments starts false, so on a new object getIncludeComments()
     * returns true even though hasIncludeComments() reports that no value was set.
     */
    private boolean _includeComments = true;
    private boolean _has_includeComments;
    private boolean _includeFlags = true;
    private boolean _has_includeFlags;
    private boolean _includeTimeSeriesProperties = true;
    private boolean _has_includeTimeSeriesProperties;
    /**
     * The only switch here whose initial value is false; its _has_ flag also starts false.
     */
    private boolean _useModuleInstanceIdAsSourceId = false;
    private boolean _has_useModuleInstanceIdAsSourceId;
    /**
     * Raw list of threshold group id strings; entries go in through String-typed parameters, so
     * the cast in getThresholdGroupId holds, and duplicates and nulls are kept as given.
     */
    private java.util.ArrayList _thresholdGroupIdList;
    private java.util.ArrayList _exportLocationAttributeAsNetCDFVariableList;
    private NetcdfObservedExportActivityComplexTypeChoice2 _netcdfObservedExportActivityComplexTypeChoice2;

    public NetcdfObservedExportActivityComplexType() {
        super();
        // Both lists are created here and the shown methods never reassign them, so counts, copies
        // and enumerations work on an empty object.
        this._thresholdGroupIdList = new java.util.ArrayList();

        this._exportLocationAttributeAsNetCDFVariableList = new java.util.ArrayList();
    }

    public void addExportLocationAttributeAsNetCDFVariable(ExportLocationAttributeAsNetCDFVariableComplexType vExportLocationAttributeAsNetCDFVariable) throws java.lang.IndexOutOfBoundsException {
        this._exportLocationAttributeAsNetCDFVariableList.add(vExportLocationAttributeAsNetCDFVariable);
    }

    public void addExportLocationAttributeAsNetCDFVariable(int index, ExportLocationAttributeAsNetCDFVariableComplexType vExportLocationAttributeAsNetCDFVariable) throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current size inclusive; size appends, and anything else
        // makes ArrayList throw IndexOutOfBoundsException.
        this._exportLocationAttributeAsNetCDFVariableList.add(index, vExportLocationAttributeAsNetCDFVariable);
    }

    public void addThresholdGroupId(java.lang.String vThresholdGroupId) throws java.lang.IndexOutOfBoundsException {
        this._thresholdGroupIdList.add(vThresholdGroupId);
    }

    public void addThresholdGroupId(int index, java.lang.String vThresholdGroupId) throws java.lang.IndexOutOfBoundsException {
        this._thresholdGroupIdList.add(index, vThresholdGroupId);
    }

    public void clearExportLocationAttributeAsNetCDFVariable() {
        this._exportLocationAttributeAsNetCDFVariableList.clear();
    }

    public void clearThresholdGroupId() {
        this._thresholdGroupIdList.clear();
    }

    public void deleteIncludeComments() {
        // Lowers only the presence flag and leaves _includeComments as it was: after
        // setIncludeComments(false) then deleteIncludeComments(), hasIncludeComments() is false
        // but getIncludeComments() still returns false, not the initial true.
        this._has_includeComments = false;
    }

    public void deleteIncludeFlags() {
        this._has_includeFlags = false;
    }

    public void deleteIncludeTimeSeriesProperties() {
        this._has_includeTimeSeriesProperties = false;
    }

    public void deleteUseModuleInstanceIdAsSourceId() {
        this._has_useModuleInstanceIdAsSourceId = false;
    }

    public java.util.Enumeration enumerateExportLocationAttributeAsNetCDFVariable() {
        // Wraps the list's live iterator, so changing the list before the enumeration is finished
        // can throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._exportLocationAttributeAsNetCDFVariableList.iterator());
    }

    public java.util.Enumeration enumerateThresholdGroupId() {
        return new org.exolab.castor.util.IteratorEnumeration(this._thresholdGroupIdList.iterator());
    }

    public java.lang.String getAreaId() {
        return this._areaId;
    }

    public ExportLocationAttributeAsNetCDFVariableComplexType getExportLocationAttributeAsNetCDFVariable(int index) throws java.lang.IndexOutOfBoundsException {
        // Negative indices and those above the size are refused here; an index equal to the size
        // passes, but ArrayList.get throws for it, so with 2 entries only 0 and 1 succeed.
        if ((index < 0) || (index > this._exportLocationAttributeAsNetCDFVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ExportLocationAttributeAsNetCDFVariableComplexType) _exportLocationAttributeAsNetCDFVariableList.get(index);
    }

    public ExportLocationAttributeAsNetCDFVariableComplexType[] getExportLocationAttributeAsNetCDFVariable() {
        int size = this._exportLocationAttributeAsNetCDFVariableList.size();
        // A fresh array on each call: replacing its slots leaves the list alone, but the elements
        // are the same instances the list holds.
        ExportLocationAttributeAsNetCDFVariableComplexType[] mArray = new ExportLocationAttributeAsNetCDFVariableComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ExportLocationAttributeAsNetCDFVariableComplexType) this._exportLocationAttributeAsNetCDFVariableList.get(index);
        }

        return mArray;
    }

    public int getExportLocationAttributeAsNetCDFVariableCount() {
        return this._exportLocationAttributeAsNetCDFVariableList.size();
    }

    public boolean getIncludeComments() {
        // Returns the stored value whether or not it was set; combine with hasIncludeComments() to
        // tell the initial value from an explicit one.
        return this._includeComments;
    }

    public boolean getIncludeFlags() {
        return this._includeFlags;
    }

    public boolean getIncludeTimeSeriesProperties() {
        return this._includeTimeSeriesProperties;
    }

    public NcMetaDataComplexType getNcMetaData() {
        return this._ncMetaData;
    }

    public NetcdfObservedExportActivityComplexTypeChoice getNetcdfObservedExportActivityComplexTypeChoice() {
        return this._netcdfObservedExportActivityComplexTypeChoice;
    }

    public NetcdfObservedExportActivityComplexTypeChoice2 getNetcdfObservedExportActivityComplexTypeChoice2() {
        return this._netcdfObservedExportActivityComplexTypeChoice2;
    }

    public java.lang.String getSourceId() {
        return this._sourceId;
    }

    public java.lang.String getThresholdGroupId(int index) throws java.lang.IndexOutOfBoundsException {
        // Same bounds test as getExportLocationAttributeAsNetCDFVariable(int): an index equal to
        // the size reaches ArrayList.get, which throws.
        if ((index < 0) || (index > this._thresholdGroupIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _thresholdGroupIdList.get(index);
    }

    public java.lang.String[] getThresholdGroupId() {
        int size = this._thresholdGroupIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._thresholdGroupIdList.get(index);
        }

        return mArray;
    }

    public int getThresholdGroupIdCount() {
        return this._thresholdGroupIdList.size();
    }

    public boolean getUseModuleInstanceIdAsSourceId() {
        return this._useModuleInstanceIdAsSourceId;
    }

    public boolean hasIncludeComments() {
        return this._has_includeComments;
    }

    public boolean hasIncludeFlags() {
        return this._has_includeFlags;
    }

    public boolean hasIncludeTimeSeriesProperties() {
        return this._has_includeTimeSeriesProperties;
    }

    public boolean hasUseModuleInstanceIdAsSourceId() {
        return this._has_useModuleInstanceIdAsSourceId;
    }

    public boolean isValid() {
        try {
            // A ValidationException becomes false and its message is lost; call validate()
            // directly to learn why validation failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeExportLocationAttributeAsNetCDFVariable(ExportLocationAttributeAsNetCDFVariableComplexType vExportLocationAttributeAsNetCDFVariable) {
        // Removes the first element equal to the argument under equals and reports whether one was
        // found; a duplicate after it stays.
        boolean removed = _exportLocationAttributeAsNetCDFVariableList.remove(vExportLocationAttributeAsNetCDFVariable);
        return removed;
    }

    public boolean removeThresholdGroupId(java.lang.String vThresholdGroupId) {
        // Matches by String equality, so removeThresholdGroupId("a") drops the first "a" even when
        // a different String instance was added.
        boolean removed = _thresholdGroupIdList.remove(vThresholdGroupId);
        return removed;
    }

    public void setAreaId(java.lang.String areaId) {
        this._areaId = areaId;
    }

    public void setExportLocationAttributeAsNetCDFVariable(int index, ExportLocationAttributeAsNetCDFVariableComplexType vExportLocationAttributeAsNetCDFVariable) throws java.lang.IndexOutOfBoundsException {
        // ArrayList.set only overwrites existing slots, so an index equal to the size, though
        // accepted by this test, still throws IndexOutOfBoundsException.
        if ((index < 0) || (index > this._exportLocationAttributeAsNetCDFVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        this._exportLocationAttributeAsNetCDFVariableList.set(index, vExportLocationAttributeAsNetCDFVariable);
    }

    public void setExportLocationAttributeAsNetCDFVariable(ExportLocationAttributeAsNetCDFVariableComplexType[] vExportLocationAttributeAsNetCDFVariableArray) {
        //-- copy array
        _exportLocationAttributeAsNetCDFVariableList.clear();

        // A null array throws NullPointerException here after the list has already been emptied;
        // entries are copied by reference in array order.
        for (int i = 0; i < vExportLocationAttributeAsNetCDFVariableArray.length; i++) {
            this._exportLocationAttributeAsNetCDFVariableList.add(vExportLocationAttributeAsNetCDFVariableArray[i]);
        }
    }

    public void setIncludeComments(boolean includeComments) {
        this._includeComments = includeComments;
        // The presence flag is raised together with the value, so hasIncludeComments() turns true
        // even when the value given equals the initial one.
        this._has_includeComments = true;
    }

    public void setIncludeFlags(boolean includeFlags) {
        this._includeFlags = includeFlags;
        this._has_includeFlags = true;
    }

    public void setIncludeTimeSeriesProperties(boolean includeTimeSeriesProperties) {
        this._includeTimeSeriesProperties = includeTimeSeriesProperties;
        this._has_includeTimeSeriesProperties = true;
    }

    public void setNcMetaData(NcMetaDataComplexType ncMetaData) {
        this._ncMetaData = ncMetaData;
    }

    public void setNetcdfObservedExportActivityComplexTypeChoice(NetcdfObservedExportActivityComplexTypeChoice netcdfObservedExportActivityComplexTypeChoice) {
        this._netcdfObservedExportActivityComplexTypeChoice = netcdfObservedExportActivityComplexTypeChoice;
    }

    public void setNetcdfObservedExportActivityComplexTypeChoice2(NetcdfObservedExportActivityComplexTypeChoice2 netcdfObservedExportActivityComplexTypeChoice2) {
        this._netcdfObservedExportActivityComplexTypeChoice2 = netcdfObservedExportActivityComplexTypeChoice2;
    }

    public void setSourceId(java.lang.String sourceId) {
        this._sourceId = sourceId;
    }

    public void setThresholdGroupId(int index, java.lang.String vThresholdGroupId) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._thresholdGroupIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        this._thresholdGroupIdList.set(index, vThresholdGroupId);
    }

    public void setThresholdGroupId(java.lang.String[] vThresholdGroupIdArray) {
        //-- copy array
        _thresholdGroupIdList.clear();

        for (int i = 0; i < vThresholdGroupIdArray.length; i++) {
            this._thresholdGroupIdList.add(vThresholdGroupIdArray[i]);
        }
    }

    public void setUseModuleInstanceIdAsSourceId(boolean useModuleInstanceIdAsSourceId) {
        this._useModuleInstanceIdAsSourceId = useModuleInstanceIdAsSourceId;
        // Setting false, the initial value, still marks the switch as present, so
        // hasUseModuleInstanceIdAsSourceId() turns true.
        this._has_useModuleInstanceIdAsSourceId = true;
    }

    public static NetcdfObservedExportActivityComplexType unmarshalNetcdfObservedExportActivityComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads XML from the reader and builds the instance; failures surface as the
        // declared MarshalException or ValidationException.
        return (NetcdfObservedExportActivityComplexType) Unmarshaller.unmarshal(NetcdfObservedExportActivityComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator for each call; the constraints it checks are not written in this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
