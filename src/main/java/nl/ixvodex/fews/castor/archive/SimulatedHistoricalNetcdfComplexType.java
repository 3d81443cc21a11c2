/*
 * Describes one netcdf entry of the simulated historical archive: a relative file path, a value
 * type, area and source identifiers, a start and end time, and an ordered list of content headers.
 * It converts itself to and from XML through Castor. The scalar setters do no checks of their own.
 * Limits such as required fields and identifier lengths live in the companion descriptor and apply
 * only when validate, isValid or marshalling runs. The headers sit in one raw ArrayList that all
 * header methods change in place.
 */
package nl.ixvodex.fews.castor.archive;

import nl.ixvodex.fews.castor.archive.types.ValueType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SimulatedHistoricalNetcdfComplexType implements java.io.Serializable {
    private String _relativeFilePath;

    private ValueType _valueType;

    private String _areaId;

    private String _sourceId;

    private DateTimeComplexType _startTime;

    private DateTimeComplexType _endTime;

    /**
     * Raw list of ContentHeaderComplexType in document order. It may stay empty, since the
     * descriptor allows zero header elements.
     */
    private java.util.ArrayList _headerList;

    public SimulatedHistoricalNetcdfComplexType() {
        super();
        _headerList = new java.util.ArrayList();
    }

    public void addHeader(ContentHeaderComplexType vHeader) throws java.lang.IndexOutOfBoundsException {
        _headerList.add(vHeader);
    }

    /**
     * ArrayList accepts an index from 0 to size inclusive and shifts later headers up. With three
     * headers, index 3 appends and index 4 throws IndexOutOfBoundsException.
     */
    public void addHeader(int index, ContentHeaderComplexType vHeader) throws java.lang.IndexOutOfBoundsException {
        _headerList.add(index, vHeader);
    }

    public void clearHeader() {
        _headerList.clear();
    }

    /**
     * Wraps a live iterator, so changes made to the list while enumerating can make it fail fast.
     */
    public java.util.Enumeration enumerateHeader() {
        return new org.exolab.castor.util.IteratorEnumeration(_headerList.iterator());
    }

    public String getAreaId() {
        return _areaId;
    }

    public DateTimeComplexType getEndTime() {
        return _endTime;
    }

    public ContentHeaderComplexType getHeader(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _headerList.size()) {} else {
            throw new IndexOutOfBoundsException();
        }
        return (ContentHeaderComplexType) _headerList.get(index);
    }

    /**
     * Returns a fresh array of the current headers, zero-length when the list is empty. The
     * descriptor's list handler reads the header elements through it when marshalling.
     */
    public ContentHeaderComplexType[] getHeader() {
        int size = _headerList.size();
        ContentHeaderComplexType[] mArray = new ContentHeaderComplexType[size];
        for ( int index = 0; index < size; index++) {
            mArray[index] = (ContentHeaderComplexType) _headerList.get(index);
        }
        return mArray;
    }

    public int getHeaderCount() {
        return _headerList.size();
    }

    public String getRelativeFilePath() {
        return _relativeFilePath;
    }

    public String getSourceId() {
        return _sourceId;
    }

    public DateTimeComplexType getStartTime() {
        return _startTime;
    }

    public ValueType getValueType() {
        return _valueType;
    }

    /**
     * Turns a ValidationException from validate into false, for example when relativeFilePath is
     * empty or areaId is longer than 64 characters.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first header equal to vHeader and reports whether one was present.
     */
    public boolean removeHeader(ContentHeaderComplexType vHeader) {
        return _headerList.remove(vHeader);
    }

    public void setAreaId(String areaId) {
        _areaId = areaId;
    }

    public void setEndTime(DateTimeComplexType endTime) {
        _endTime = endTime;
    }

    public void setHeader(int index, ContentHeaderComplexType vHeader) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _headerList.size()) {} else {
            throw new IndexOutOfBoundsException();
        }
        _headerList.set(index, vHeader);
    }

    /**
     * Clears before copying, so a null array leaves the list empty and then throws
     * NullPointerException. Null slots in the array are copied as they are.
     */
    public void setHeader(ContentHeaderComplexType[] headerArray) {
        _headerList.clear();
        for ( int i = 0; i < headerArray.length; i++) {
            _headerList.add(headerArray[i]);
        }
    }

    public void setRelativeFilePath(String relativeFilePath) {
        _relativeFilePath = relativeFilePath;
    }

    public void setSourceId(String sourceId) {
        _sourceId = sourceId;
    }

    public void setStartTime(DateTimeComplexType startTime) {
        _startTime = startTime;
    }

    public void setValueType(ValueType valueType) {
        _valueType = valueType;
    }

    /**
     * Reads one SimulatedHistoricalNetcdfComplexType from reader, routing each element through the
     * descriptor's handlers.
     */
    public static SimulatedHistoricalNetcdfComplexType unmarshalSimulatedHistoricalNetcdfComplexType(
            java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (SimulatedHistoricalNetcdfComplexType) Unmarshaller.unmarshal(SimulatedHistoricalNetcdfComplexType.class, reader);
    }

    /**
     * Applies the descriptor's rules: every field except sourceId and the headers must be present,
     * and the string fields must have lengths in range.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
