package nl.ixvodex.fews.castor;

/**
 * Class ReportSummaryInstanceComplexType.
 */
public class ReportSummaryInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Stored as a plain string. This class does not check that it names an existing format, and it
     * stays null until setFormatId.
     */
    private java.lang.String _formatId;

    /**
     * Holds SummaryTimeSeriesComplexType elements in insertion order. Reads cast the raw entries,
     * so the typed methods are the only way in.
     */
    private java.util.ArrayList _timeSeriesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportSummaryInstanceComplexType() {
        super();
        // Created here so a new instance reports a count of 0 and an empty array, never a null
        // list.
        _timeSeriesList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(final SummaryTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        _timeSeriesList.add(vTimeSeries);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(final int index, final SummaryTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the count appends. Any other index outside 0 to count throws
        // IndexOutOfBoundsException without changing the list.
        _timeSeriesList.add(index, vTimeSeries);
    }

    public void clearTimeSeries() {
        _timeSeriesList.clear();
    }

    public java.util.Enumeration enumerateTimeSeries() {
        // The enumeration reads the live list. Changing the list while enumerating causes
        // ConcurrentModificationException on the next read.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
    }

    /**
     * Returns the value of field 'formatId'.
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId() {
        return this._formatId;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Method getTimeSeries.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the SummaryTimeSeriesComplexType at the
     * given index
     */
    public SummaryTimeSeriesComplexType getTimeSeries(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // ArrayList.get also rejects an index equal to the count, so valid positions run from 0 to
        // count minus one.
        return (SummaryTimeSeriesComplexType) _timeSeriesList.get(index);
    }

    /**
     * Method getTimeSeries. Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public SummaryTimeSeriesComplexType[] getTimeSeries() {
        int size = _timeSeriesList.size();
        // A new array each call. Its slots are independent of the list, but the time series
        // objects are shared.
        SummaryTimeSeriesComplexType[] mArray = new SummaryTimeSeriesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SummaryTimeSeriesComplexType) _timeSeriesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesCount() {
        return _timeSeriesList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only a validation failure maps to false. Runtime exceptions from validate are not
            // caught.
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeries(final SummaryTimeSeriesComplexType vTimeSeries) {
        // Matches by equals and removes only the first match. Returns false when nothing matched.
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    }

    /**
     * Sets the value of field 'formatId'.
     * 
     * @param formatId the value of field 'formatId'.
     */
    public void setFormatId(final java.lang.String formatId) {
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeries(final int index, final SummaryTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing entry only. ArrayList.set throws for an index equal to the count,
        // so the list never grows here.
        _timeSeriesList.set(index, vTimeSeries);
    }

    /**
     * 
     * 
     * @param timeSeriesArray
     */
    public void setTimeSeries(final SummaryTimeSeriesComplexType[] timeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();

        // The list is emptied before this loop, so a null array throws after the old entries are
        // gone. Null elements are kept as they are.
        for (int i = 0; i < timeSeriesArray.length; i++) {
                _timeSeriesList.add(timeSeriesArray[i]);
        }
    }

    /**
     * Method unmarshalReportSummaryInstanceComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ReportSummaryInstanceComplexType
     */
    public static ReportSummaryInstanceComplexType unmarshalReportSummaryInstanceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ReportSummaryInstanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
