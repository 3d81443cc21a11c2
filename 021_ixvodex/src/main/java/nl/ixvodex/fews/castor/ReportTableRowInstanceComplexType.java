package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Row of a report table. It holds an ordered list of time series plus id, format id and name, and
 * Castor reads and writes it as XML through the marshal and unmarshal methods below.
 */
public class ReportTableRowInstanceComplexType implements java.io.Serializable {

    private java.lang.String _id;

    private java.lang.String _formatId;

    private java.lang.String _name;

    private java.util.ArrayList _timeSeriesList;

    public ReportTableRowInstanceComplexType() {
        super();
        // The list is created here and never replaced, so every list method can use it without a
        // null check.
        _timeSeriesList = new ArrayList();
    }

    /**
     * Appends to the end. Null and duplicate entries are accepted, since the list itself does no
     * checking.
     */
    public void addTimeSeries(
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        _timeSeriesList.add(vTimeSeries);
    }

    /**
     * ArrayList.add throws IndexOutOfBoundsException unless 0 <= index <= size, and an index equal
     * to size appends. With 3 entries, index 3 is accepted and index 4 is not.
     */
    public void addTimeSeries(
            final int index,
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        _timeSeriesList.add(index, vTimeSeries);
    }

    public void clearTimeSeries(
    ) {
        _timeSeriesList.clear();
    }

    /**
     * Method enumerateTimeSeries.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTimeSeries(
    ) {
        // The enumeration walks the live list. Adding or removing entries while it is in use makes
        // the underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
    }

    /**
     * Returns the value of field 'formatId'.
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId(
    ) {
        return this._formatId;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    public nl.ixvodex.fews.castor.TableTimeSeriesComplexType getTimeSeries(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.TableTimeSeriesComplexType) _timeSeriesList.get(index);
    }

    /**
     * Method getTimeSeries.Returns the contents of the collection
     * in an Array.
     * 
     * @return TableTimeSeriesComplexType
     */
    public nl.ixvodex.fews.castor.TableTimeSeriesComplexType[] getTimeSeries(
    ) {
        // Passing a zero-length typed array makes toArray allocate a new array of exactly the
        // list's size. An empty list therefore gives an empty array, never null, and writing into
        // the result leaves the list unchanged.
        nl.ixvodex.fews.castor.TableTimeSeriesComplexType[] mArray = new nl.ixvodex.fews.castor.TableTimeSeriesComplexType[0];
        return (nl.ixvodex.fews.castor.TableTimeSeriesComplexType[]) this._timeSeriesList.toArray(mArray);
    }

    /**
     * Method getTimeSeriesCount.
     * 
     * @return int
     */
    public int getTimeSeriesCount(
    ) {
        return this._timeSeriesList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException is swallowed, so callers learn only pass or fail. Call
            // validate() to get the reason.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeTimeSeries(
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vTimeSeries) {
        // Only the first entry equal to the argument by equals() is removed and any further
        // duplicates stay. False means nothing matched.
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    }

    /**
     * Sets the value of field 'formatId'.
     * 
     * @param formatId the value of field 'formatId'.
     */
    public void setFormatId(
            final java.lang.String formatId) {
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    public void setTimeSeries(
            final int index,
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesList.set(index, vTimeSeries);
    }

    /**
     * Replaces the whole list with the array's entries in order. The list is cleared before the
     * array is read, so a null array throws NullPointerException and leaves the list empty. Later
     * changes to the array do not reach the list.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType[] timeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();

        for (int i = 0; i < timeSeriesArray.length; i++) {
            _timeSeriesList.add(timeSeriesArray[i]);
        }
    }

    /**
     * Method unmarshalReportTableRowInstanceComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ReportTableRowInstanceComplexType
     */
    public static nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType unmarshalReportTableRowInstanceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller returns Object, hence the cast to the class it was asked to build.
        return (nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is made on every call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
