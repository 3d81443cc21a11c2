package nl.ixvodex.fews.castor.archive;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.ValueType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ExternalForecastNetcdfComplexType.
 */
public class ExternalForecastNetcdfComplexType implements java.io.Serializable {
    
    
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * The relative path to the NetCDF storage file
     */
    private String _relativeFilePath;
    
    /**
     * The value type stored in the netcdf file.
     */
    private ValueType _valueType;
    
    /**
     * The ArchiveTimeSeriesType for the netcdf file.
     */
    private ArchiveTimeSeriesType _timeSeriesType;
    
    /**
     * reference to the archive area
     */
    private String _areaId;
    
    /**
     * reference to the archive source id
     */
    private String _sourceId;
    
    /**
     * The creation time
     */
    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _creationTime;
    
    /**
     * The start time of the contents of this file
     */
    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _startTime;
    
    /**
     * The end time of the contents of this file
     */
    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _endTime;
    
    /**
     * The external forecast time
     */
    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _externalForecastTime;
    
    /**
     * optional headers
     */
    private ArrayList _headerList;
    
    /**
     * The statistics
     */
    private nl.ixvodex.fews.castor.archive.StatisticsComplexType _statistics;
    
    
    //----------------/
    //- Constructors -/
    //----------------/
    
    public ExternalForecastNetcdfComplexType() {
        // The header list starts empty rather than null. A fresh or unmarshalled object with no
        // header elements therefore reports zero headers, an empty array and an empty enumeration
        // instead of failing.
        super();
        _headerList = new ArrayList();
    }
    
    
    //-----------/
    //- Methods -/
    //-----------/
    
    /**
     * 
     * 
     * @param vContentHeaderComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addHeader(final nl.ixvodex.fews.castor.archive.ContentHeaderComplexType vContentHeaderComplexType)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted because the list does not check.
        // The descriptor's list handler calls this once per header element, so unmarshalled
        // headers keep document order.
        _headerList.add(vContentHeaderComplexType);
    }
    
    /**
     * 
     * 
     * @param index
     * @param vContentHeaderComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addHeader(final int index, final nl.ixvodex.fews.castor.archive.ContentHeaderComplexType vContentHeaderComplexType)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later headers up by one. The index may equal the current size, which
        // appends; anything outside 0..size makes the list throw IndexOutOfBoundsException.
        _headerList.add(index, vContentHeaderComplexType);
    }
    
    /**
     * Method clearHeader
     * 
     */
    public void clearHeader() {
        _headerList.clear();
    }
    
    /**
     * Method enumerateHeader
     * 
     * @return an Enumeration over all possible elements of this collection
     */
    public java.util.Enumeration enumerateHeader() {
        // The enumeration wraps the live list iterator. Adding or removing headers while
        // enumerating makes the next step fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_headerList.iterator());
    }
    
    /**
     * Returns the value of field 'areaId'. The field 'areaId' has
     * the following description: reference to the archive area
     * 
     * @return the value of field 'AreaId'.
     */
    public String getAreaId() {
        return this._areaId;
    }
    
    /**
     * Returns the value of field 'creationTime'. The field
     * 'creationTime' has the following description: The creation
     * time
     * 
     * @return the value of field 'CreationTime'.
     */
    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getCreationTime() {
        return this._creationTime;
    }
    
    /**
     * Returns the value of field 'endTime'. The field 'endTime' has
     * the following description: The end time of the contents of this
     * file
     * 
     * @return the value of field 'EndTime'.
     */
    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getEndTime() {
        return this._endTime;
    }
    
    /**
     * Returns the value of field 'externalForecastTime'. The field
     * 'externalForecastTime' has the following description: The
     * external forecast time
     * 
     * @return the value of field 'ExternalForecastTime'.
     */
    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getExternalForecastTime() {
        return this._externalForecastTime;
    }
    
    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ContentHeaderComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.archive.ContentHeaderComplexType getHeader(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _headerList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast holds because headers only enter the list through methods typed to
        // ContentHeaderComplexType.
        return (nl.ixvodex.fews.castor.archive.ContentHeaderComplexType) _headerList.get(index);
    }
    
    /**
     * Method getHeader
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.archive.ContentHeaderComplexType[] getHeader() {
        // Builds a new array on every call. Replacing array slots does not change the list, but
        // the header objects themselves are shared. The descriptor reads headers through this
        // method when marshalling.
        int size = _headerList.size();
        nl.ixvodex.fews.castor.archive.ContentHeaderComplexType[] mArray = new nl.ixvodex.fews.castor.archive.ContentHeaderComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.archive.ContentHeaderComplexType) _headerList.get(index);
        }
        return mArray;
    }
    
    /**
     * Method getHeaderCount
     * 
     * @return the size of this collection
     */
    public int getHeaderCount() {
        return _headerList.size();
    }
    
    /**
     * Returns the value of field 'relativeFilePath'. The field
     * 'relativeFilePath' has the following description: The
     * relative path to the NetCDF storage file
     * 
     * @return the value of field 'RelativeFilePath'.
     */
    public String getRelativeFilePath() {
        return this._relativeFilePath;
    }
    
    /**
     * Returns the value of field 'sourceId'. The field 'sourceId'
     * has the following description: reference to the archive source
     * id
     * 
     * @return the value of field 'SourceId'.
     */
    public String getSourceId() {
        return this._sourceId;
    }
    
    /**
     * Returns the value of field 'startTime'. The field 'startTime'
     * has the following description: The start time of the contents
     * of this file
     * 
     * @return the value of field 'StartTime'.
     */
    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getStartTime() {
        return this._startTime;
    }
    
    /**
     * Returns the value of field 'statistics'. The field 'statistics'
     * has the following description: The statistics
     * 
     * @return the value of field 'Statistics'.
     */
    public nl.ixvodex.fews.castor.archive.StatisticsComplexType getStatistics() {
        return this._statistics;
    }
    
    /**
     * Returns the value of field 'timeSeriesType'. The field
     * 'timeSeriesType' has the following description: The
     * ArchiveTimeSeriesType for the netcdf file.
     * 
     * @return the value of field 'TimeSeriesType'.
     */
    public ArchiveTimeSeriesType getTimeSeriesType() {
        return this._timeSeriesType;
    }
    
    /**
     * Returns the value of field 'valueType'. The field 'valueType'
     * has the following description: The value type stored in the
     * netcdf file.
     * 
     * @return the value of field 'ValueType'.
     */
    public ValueType getValueType() {
        return this._valueType;
    }
    
    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException becomes false and its message is lost. Call validate() directly
        // to see which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declares ValidationException as well as MarshalException, so an object missing a
        // required field can fail here instead of being written.
        Marshaller.marshal(this, out);
    }
    
    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    /**
     * 
     * 
     * @param vContentHeaderComplexType
     * @return true if the object was removed from the collection.
     */
    public boolean removeHeader(final nl.ixvodex.fews.castor.archive.ContentHeaderComplexType vContentHeaderComplexType) {
        // Removes only the first header equal to the argument and leaves any later duplicates.
        // Returns false when none matches.
        boolean removed = _headerList.remove(vContentHeaderComplexType);
        return removed;
    }
    
    /**
     * Sets the value of field 'areaId'. The field 'areaId' has the
     * following description: reference to the archive area
     * 
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(final String areaId) {
        this._areaId = areaId;
    }
    
    /**
     * Sets the value of field 'creationTime'. The field
     * 'creationTime' has the following description: The creation
     * time
     * 
     * @param creationTime the value of field 'creationTime'.
     */
    public void setCreationTime(final nl.ixvodex.fews.castor.archive.DateTimeComplexType creationTime) {
        this._creationTime = creationTime;
    }
    
    /**
     * Sets the value of field 'endTime'. The field 'endTime' has
     * the following description: The end time of the contents of this
     * file
     * 
     * @param endTime the value of field 'endTime'.
     */
    public void setEndTime(final nl.ixvodex.fews.castor.archive.DateTimeComplexType endTime) {
        this._endTime = endTime;
    }
    
    /**
     * Sets the value of field 'externalForecastTime'. The field
     * 'externalForecastTime' has the following description: The
     * external forecast time
     * 
     * @param externalForecastTime the value of field
     * 'externalForecastTime'.
     */
    public void setExternalForecastTime(final nl.ixvodex.fews.castor.archive.DateTimeComplexType externalForecastTime) {
        // No ordering between start, end, creation or forecast time is checked here or by the
        // descriptor.
        this._externalForecastTime = externalForecastTime;
    }
    
    /**
     * 
     * 
     * @param index
     * @param vContentHeaderComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setHeader(final int index, final nl.ixvodex.fews.castor.archive.ContentHeaderComplexType vContentHeaderComplexType)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _headerList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the header in place without shifting the others. The list throws if the index
        // equals the size.
        _headerList.set(index, vContentHeaderComplexType);
    }
    
    /**
     * 
     * 
     * @param vContentHeaderComplexTypeArray
     */
    public void setHeader(final nl.ixvodex.fews.castor.archive.ContentHeaderComplexType[] vContentHeaderComplexTypeArray) {
        //-- copy array
        _headerList.clear();
        
        // The list is cleared before copying, so the array fully replaces the old headers. A null
        // array throws NullPointerException after the clear, leaving no headers. Later changes to
        // the array do not reach the list.
        for (int i = 0; i < vContentHeaderComplexTypeArray.length; i++) {
            _headerList.add(vContentHeaderComplexTypeArray[i]);
        }
    }
    
    /**
     * Sets the value of field 'relativeFilePath'. The field
     * 'relativeFilePath' has the following description: The
     * relative path to the NetCDF storage file
     * 
     * @param relativeFilePath the value of field 'relativeFilePath'
     */
    public void setRelativeFilePath(final String relativeFilePath) {
        this._relativeFilePath = relativeFilePath;
    }
    
    /**
     * Sets the value of field 'sourceId'. The field 'sourceId' has
     * the following description: reference to the archive source
     * id
     * 
     * @param sourceId the value of field 'sourceId'.
     */
    public void setSourceId(final String sourceId) {
        this._sourceId = sourceId;
    }
    
    /**
     * Sets the value of field 'startTime'. The field 'startTime' has
     * the following description: The start time of the contents of
     * this file
     * 
     * @param startTime the value of field 'startTime'.
     */
    public void setStartTime(final nl.ixvodex.fews.castor.archive.DateTimeComplexType startTime) {
        this._startTime = startTime;
    }
    
    /**
     * Sets the value of field 'statistics'. The field 'statistics'
     * has the following description: The statistics
     * 
     * @param statistics the value of field 'statistics'.
     */
    public void setStatistics(final nl.ixvodex.fews.castor.archive.StatisticsComplexType statistics) {
        this._statistics = statistics;
    }
    
    /**
     * Sets the value of field 'timeSeriesType'. The field
     * 'timeSeriesType' has the following description: The
     * ArchiveTimeSeriesType for the netcdf file.
     * 
     * @param timeSeriesType the value of field 'timeSeriesType'.
     */
    public void setTimeSeriesType(final ArchiveTimeSeriesType timeSeriesType) {
        this._timeSeriesType = timeSeriesType;
    }
    
    /**
     * Sets the value of field 'valueType'. The field 'valueType'
     * has the following description: The value type stored in the
     * netcdf file.
     * 
     * @param valueType the value of field 'valueType'.
     */
    public void setValueType(final ValueType valueType) {
        this._valueType = valueType;
    }
    
    /**
     * Method unmarshalExternalForecastNetcdfComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType
     */
    public static nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType unmarshalExternalForecastNetcdfComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new instance built from the reader. Callers never receive a partly filled
        // object, because failures surface as the declared exceptions.
        return (nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType.class, reader);
    }
    
    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call checks the rules registered in the descriptor. These are the
        // required elements, minimum string lengths, and the 64-character limit on areaId and
        // sourceId.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
