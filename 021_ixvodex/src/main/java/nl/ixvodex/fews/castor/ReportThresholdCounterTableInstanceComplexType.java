package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Threshold counter table instance with an id, a format id and an ordered list of time series.
 * Castor reads and writes it as XML through the marshal and unmarshal methods below.
 */
public class ReportThresholdCounterTableInstanceComplexType implements java.io.Serializable {

    private java.lang.String _id;

    private java.lang.String _formatId;

    private java.util.ArrayList _timeSeriesList;

    public ReportThresholdCounterTableInstanceComplexType() {
        super();
        // The list is created once and never reassigned, so the list methods need no null check.
        _timeSeriesList = new ArrayList();
    }

    /**
     * Appends without checks, so null and repeated entries both end up in the list.
     */
    public void addTimeSeries(
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        _timeSeriesList.add(vTimeSeries);
    }

    /**
     * ArrayList.add accepts 0 <= index <= size, and index equal to size appends. With 2 entries,
     * index 2 works and index 3 throws IndexOutOfBoundsException.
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
        // This is backed by the live list's iterator. Changing the list during enumeration makes
        // the iterator throw ConcurrentModificationException.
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

    public nl.ixvodex.fews.castor.TableTimeSeriesComplexType getTimeSeries(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _timeSeriesList.size()) {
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
        // The zero-length array only supplies the element type. toArray returns a new, exactly
        // sized array, empty rather than null for an empty list.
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
            // The ValidationException and its message are dropped here; validate() gives the
            // reason.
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
        // Uses equals() and removes the first match only. It returns false if no entry matched.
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

    public void setTimeSeries(
            final int index,
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesList.set(index, vTimeSeries);
    }

    /**
     * The list is cleared first, so a null array throws NullPointerException after the old entries
     * are already gone. The entries are added one by one, so the list does not share the caller's
     * array.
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
     * Method unmarshalReportThresholdCounterTableInstanceComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ReportThresholdCounterTableInstanceComplexType
     */
    public static nl.ixvodex.fews.castor.ReportThresholdCounterTableInstanceComplexType unmarshalReportThresholdCounterTableInstanceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the Unmarshaller is told the exact class to build.
        return (nl.ixvodex.fews.castor.ReportThresholdCounterTableInstanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportThresholdCounterTableInstanceComplexType.class, reader);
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
        // A new Validator is made per call; nothing is kept from earlier runs.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
