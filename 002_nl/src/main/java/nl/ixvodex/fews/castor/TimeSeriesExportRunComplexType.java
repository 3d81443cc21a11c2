/*
 * Holds one export run element as a Castor-bound bean: a general section, properties, metadata, an
 * ordered list of export attributes and one choice object. Castor unmarshalling builds an instance
 * from a reader, and marshal writes the instance to a writer or SAX handler. validate and isValid
 * check the whole object with a Castor Validator. The only state shared by the collection methods
 * is the attribute list, which each of them reads or changes in place.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class TimeSeriesExportRunComplexType implements java.io.Serializable {


    private TimeSeriesExportGeneralComplexType _general;
    private PropertiesComplexType _properties;
    private TimeSeriesExportMetadataComplexType _metadata;
    /**
     * Raw list of ExportAttributeType items, kept in insertion order. Only the constructor assigns
     * it, so it is never null; with nothing added, the count is 0 and the array getter returns an
     * empty array.
     */
    private java.util.ArrayList _exportAttributeList;
    private TimeSeriesExportRunComplexTypeChoice _timeSeriesExportRunComplexTypeChoice;

    public TimeSeriesExportRunComplexType() {
        super();
        _exportAttributeList = new ArrayList<>();
    }

    public void addExportAttribute(ExportAttributeType vExportAttribute)
            throws java.lang.IndexOutOfBoundsException {
        _exportAttributeList.add(vExportAttribute);
    }

    public void addExportAttribute(int index, ExportAttributeType vExportAttribute)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at the index and shifts later items right. An index equal to the size appends;
        // an index below 0 or above the size makes ArrayList throw IndexOutOfBoundsException.
        _exportAttributeList.add(index, vExportAttribute);
    }

    public void clearExportAttribute() {
        _exportAttributeList.clear();
    }

    public java.util.Enumeration enumerateExportAttribute() {
        // Wraps a live iterator over the list. Adding or removing attributes while the enumeration
        // is in use makes ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_exportAttributeList.iterator());
    }

    public ExportAttributeType getExportAttribute(int index)
            throws java.lang.IndexOutOfBoundsException {
        // Checks the bounds itself, so an out-of-range index, e.g. 3 on a list of 3 items, throws
        // a plain IndexOutOfBoundsException with no message.
        if (index >= 0 && index < _exportAttributeList.size())
            return (ExportAttributeType) _exportAttributeList.get(index);
        else
            throw new IndexOutOfBoundsException();
    }

    public ExportAttributeType[] getExportAttribute() {
        int size = _exportAttributeList.size();
        ExportAttributeType[] array = new ExportAttributeType[size];
        // Copies element by element into a new array of the same size. Changing the returned array
        // does not alter the list, but the items themselves are shared.
        for (int index = 0; index < size; index++)
            array[index] = (ExportAttributeType) _exportAttributeList.get(index);
        return array;
    }

    public int getExportAttributeCount() {
        return _exportAttributeList.size();
    }

    public TimeSeriesExportGeneralComplexType getGeneral() {
        return _general;
    }

    public TimeSeriesExportMetadataComplexType getMetadata() {
        return _metadata;
    }

    public PropertiesComplexType getProperties() {
        return _properties;
    }

    public TimeSeriesExportRunComplexTypeChoice getTimeSeriesExportRunComplexTypeChoice() {
        return _timeSeriesExportRunComplexTypeChoice;
    }

    public boolean isValid() {
        // Only a ValidationException turns into false; any other exception from validate still
        // propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeExportAttribute(ExportAttributeType vExportAttribute) {
        // Removes only the first item equal to the argument and returns false if none matched.
        return _exportAttributeList.remove(vExportAttribute);
    }

    public void setExportAttribute(int index, ExportAttributeType vExportAttribute)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index < _exportAttributeList.size()) {
            _exportAttributeList.set(index, vExportAttribute);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setExportAttribute(ExportAttributeType[] vExportAttributeArray) {
        // Clears before copying, so the list ends up holding exactly the array's items in order. A
        // null array throws NullPointerException after the list has already been emptied.
        _exportAttributeList.clear();
        for (int i = 0; i < vExportAttributeArray.length; i++) {
            _exportAttributeList.add(vExportAttributeArray[i]);
        }
    }

    public void setGeneral(TimeSeriesExportGeneralComplexType vGeneral) {
        _general = vGeneral;
    }

    public void setMetadata(TimeSeriesExportMetadataComplexType vMetadata) {
        _metadata = vMetadata;
    }

    public void setProperties(PropertiesComplexType vProperties) {
        _properties = vProperties;
    }

    public void setTimeSeriesExportRunComplexTypeChoice(
            TimeSeriesExportRunComplexTypeChoice vTimeSeriesExportRunComplexTypeChoice) {
        _timeSeriesExportRunComplexTypeChoice = vTimeSeriesExportRunComplexTypeChoice;
    }

    public static nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType unmarshalTimeSeriesExportRunComplexType(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor builds an instance of the Class passed as the first
        // argument.
        return (nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesExportRunComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is created on every call, so no state carries over between
        // validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
