/*
 * Holds one netcdf entry of an archived simulation as a Castor-bound bean. It carries the relative
 * file path, value type, source id, start and end times and optional statistics, plus two
 * independent ordered lists: content headers and netcdf storage attributes. Scalar properties are
 * stored and returned by reference through plain setters and getters. Each list has its own add,
 * insert, set, remove, clear, count, array and enumeration methods, and the two sets of methods
 * behave alike. Marshalling, unmarshalling and validation hand the object to Castor, which maps it
 * to and from XML.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.archive.types.ValueType;

import org.exolab.castor.util.IteratorEnumeration;

public class SimulationNetcdfComplexType implements Serializable {
    private String _relativeFilePath;
    private ValueType _valueType;
    private String _sourceId;
    private DateTimeComplexType _startTime;
    private DateTimeComplexType _endTime;
    /**
     * Raw list of ContentHeaderComplexType in document order; it starts empty and is never
     * reassigned, only changed in content.
     */
    private ArrayList _headerList = new ArrayList();
    /**
     * Raw list of AttributeComplexType, kept apart from the headers, so the two lists' counts and
     * indexes are unrelated.
     */
    private ArrayList _netcdfStorageAttributeList = new ArrayList();
    private StatisticsComplexType _statistics;

    public void addHeader(
            final ContentHeaderComplexType vcontentHeader)
            throws IndexOutOfBoundsException {
        // Appends a header; null and duplicate entries are accepted because no check is made.
        _headerList.add(vcontentHeader);
    }

    public void addHeader(
            final int index,
            final ContentHeaderComplexType vcontentHeader)
            throws IndexOutOfBoundsException {
        // Inserts at an index from 0 up to the count and shifts later headers right; with 3
        // headers, index 3 appends and index 4 throws IndexOutOfBoundsException from the list.
        _headerList.add(index, vcontentHeader);
    }

    public void addNetcdfStorageAttribute(
            final AttributeComplexType vattribute)
            throws IndexOutOfBoundsException {
        // Appends to the storage attribute list only; the header list is untouched.
        _netcdfStorageAttributeList.add(vattribute);
    }

    public void addNetcdfStorageAttribute(
            final int index,
            final AttributeComplexType vattribute)
            throws IndexOutOfBoundsException {
        // Same index rule as header insertion: any position from 0 up to the current count.
        _netcdfStorageAttributeList.add(index, vattribute);
    }

    public void clearHeader() {
        _headerList.clear();
    }

    public void clearNetcdfStorageAttribute() {
        _netcdfStorageAttributeList.clear();
    }

    public Enumeration enumerateHeader() {
        // Enumerates the live header list, not a copy.
        return new IteratorEnumeration(_headerList.iterator());
    }

    public Enumeration enumerateNetcdfStorageAttribute() {
        return new IteratorEnumeration(_netcdfStorageAttributeList.iterator());
    }

    public DateTimeComplexType getEndTime() {
        return _endTime;
    }

    public ContentHeaderComplexType getHeader(final int index)
            throws IndexOutOfBoundsException {
        // Indexes outside 0 to count-1 end in IndexOutOfBoundsException, negatives in this check
        // and the rest in the list's get. The cast restores the element type that the raw list
        // loses.
        if (index >= 0 && index <= _headerList.size()) return (ContentHeaderComplexType) _headerList.get(index);
        throw new IndexOutOfBoundsException();
    }

    public ContentHeaderComplexType[] getHeader() {
        ContentHeaderComplexType[] array = new ContentHeaderComplexType[_headerList.size()];
        // The array is sized exactly, so toArray fills and returns it; the array is new, but its
        // elements are the stored references.
        return (ContentHeaderComplexType[]) _headerList.toArray(array);
    }

    public int getHeaderCount() {
        return _headerList.size();
    }

    public AttributeComplexType getNetcdfStorageAttribute(
            final int index)
            throws IndexOutOfBoundsException {
        // Same index rule as getHeader, applied to the storage attributes.
        if (index >= 0 && index <= _netcdfStorageAttributeList.size()) return (AttributeComplexType) _netcdfStorageAttributeList.get(index);
        throw new IndexOutOfBoundsException();
    }

    public AttributeComplexType[] getNetcdfStorageAttribute() {
        AttributeComplexType[] array = new AttributeComplexType[_netcdfStorageAttributeList.size()];
        return (AttributeComplexType[]) _netcdfStorageAttributeList.toArray(array);
    }

    public int getNetcdfStorageAttributeCount() {
        return _netcdfStorageAttributeList.size();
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

    public StatisticsComplexType getStatistics() {
        return _statistics;
    }

    public ValueType getValueType() {
        return _valueType;
    }

    /**
     * Turns a ValidationException from validate into false; other exceptions still reach the
     * caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this entry as XML; validation and marshalling failures arrive as the declared
        // exceptions.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeHeader(
            final ContentHeaderComplexType vcontentHeader) {
        // Removes only the first header that equals the argument; false means nothing matched and
        // the list is unchanged.
        boolean removed = _headerList.remove(vcontentHeader);
        return removed;
    }

    public boolean removeNetcdfStorageAttribute(
            final AttributeComplexType vattribute) {
        boolean removed = _netcdfStorageAttributeList.remove(vattribute);
        return removed;
    }

    public void setEndTime(final DateTimeComplexType endTime) {
        _endTime = endTime;
    }

    public void setHeader(
            final int index,
            final ContentHeaderComplexType vcontentHeader)
            throws IndexOutOfBoundsException {
        // Negatives fail here; an index equal to the count passes this check, but the list's set
        // then throws, so only existing headers can be replaced.
        if (index < 0 || index > _headerList.size()) throw new IndexOutOfBoundsException();
        _headerList.set(index, vcontentHeader);
    }

    /**
     * Replaces every header with the array's entries in order; an empty array leaves the list
     * empty, and a null array throws NullPointerException after the list has already been cleared.
     */
    public void setHeader(final ContentHeaderComplexType[] vcontentHeaderArray) {
        //-- copy array
        _headerList.clear();

        for (int i = 0; i < vcontentHeaderArray.length; i++) {
            _headerList.add(vcontentHeaderArray[i]);
        }
    }

    public void setNetcdfStorageAttribute(
            final int index,
            final AttributeComplexType vattribute)
            throws IndexOutOfBoundsException {
        // Same replacement rule as setHeader, applied to the storage attributes.
        if (index < 0 || index > _netcdfStorageAttributeList.size()) throw new IndexOutOfBoundsException();
        _netcdfStorageAttributeList.set(index, vattribute);
    }

    /**
     * Same as the array form of setHeader, for storage attributes: the list is cleared first, then
     * refilled in array order.
     */
    public void setNetcdfStorageAttribute(
            final AttributeComplexType[] vattributeArray) {
        //-- copy array
        _netcdfStorageAttributeList.clear();

        for (int i = 0; i < vattributeArray.length; i++) {
            _netcdfStorageAttributeList.add(vattributeArray[i]);
        }
    }

    public void setRelativeFilePath(final String relativeFilePath) {
        _relativeFilePath = relativeFilePath;
    }

    public void setSourceId(final String sourceId) {
        _sourceId = sourceId;
    }

    public void setStartTime(final DateTimeComplexType startTime) {
        _startTime = startTime;
    }

    public void setStatistics(final StatisticsComplexType statistics) {
        _statistics = statistics;
    }

    public void setValueType(final ValueType valueType) {
        _valueType = valueType;
    }

    public static SimulationNetcdfComplexType unmarshalSimulationNetcdfComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Parses XML from reader into a new entry; the cast holds because the class to build is
        // passed in.
        return (SimulationNetcdfComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                SimulationNetcdfComplexType.class,
                reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call checks this entry against Castor's descriptor rules.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
