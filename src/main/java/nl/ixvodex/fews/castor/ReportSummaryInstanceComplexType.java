package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Data about a summary
 */
public class ReportSummaryInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Id of a run
     */
    private java.lang.String _id;

    /**
     * Has no doc text or has-flag; null means not set.
     */
    private java.lang.String _formatId;

    /**
     * Raw list holding SummaryTimeSeriesComplexType entries added through the typed methods. The
     * constructor creates it, so it is never null.
     */
    private java.util.ArrayList _timeSeriesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportSummaryInstanceComplexType() {
        super();
        // Created here so the collection methods need no null check.
        _timeSeriesList = new ArrayList();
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
    public void addTimeSeries(
            final SummaryTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException
    {
        // Null and duplicate entries are accepted as they are.
        this._timeSeriesList.add(vTimeSeries);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(
            final int index,
            final SummaryTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add throws IndexOutOfBoundsException for index < 0 or index > size; index ==
        // size appends.
        this._timeSeriesList.add(index, vTimeSeries);
    }

    public void clearTimeSeries()
    {
        // Empties the list in place. Arrays returned earlier keep their elements.
        this._timeSeriesList.clear();
    }

    /**
     * Method enumerateTimeSeries.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.SummaryTimeSeriesComplexType
     * elements
     */
    public java.util.Enumeration enumerateTimeSeries()
    {
        // Wraps the live iterator. Adding or removing entries while enumerating makes the
        // ArrayList iterator fail fast.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesList.iterator());
    }

    /**
     * Returns the value of field 'formatId'.
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId()
    {
        return this._formatId;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Id of a run
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.SummaryTimeSeriesComplexType at the
     * given index
     */
    public SummaryTimeSeriesComplexType getTimeSeries(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast relies on the list holding only SummaryTimeSeriesComplexType, which the typed
        // methods ensure.
        return (SummaryTimeSeriesComplexType) _timeSeriesList.get(index);
    }

    /**
     * Method getTimeSeries.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public SummaryTimeSeriesComplexType[] getTimeSeries()
    {
        int size = this._timeSeriesList.size();
        // A fresh array on each call. Changing it does not touch the list, but the element objects
        // are shared.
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
    public int getTimeSeriesCount()
    {
        // Returns 0 for an empty list.
        return this._timeSeriesList.size();
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vTimeSeries
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeries(
            final SummaryTimeSeriesComplexType vTimeSeries)
    {
        // Uses equals and removes only the first matching entry. Returns false when none matched.
        boolean removed = _timeSeriesList.remove(vTimeSeries);
        return removed;
    }

    /**
     * Sets the value of field 'formatId'.
     * 
     * @param formatId the value of field 'formatId'.
     */
    public void setFormatId(
            final java.lang.String formatId)
    {
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Id of a run
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id)
    {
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
    public void setTimeSeries(
            final int index,
            final SummaryTimeSeriesComplexType vTimeSeries)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._timeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size stays the same.
        this._timeSeriesList.set(index, vTimeSeries);
    }

    /**
     * 
     * 
     * @param vTimeSeriesArray
     */
    public void setTimeSeries(
            final SummaryTimeSeriesComplexType[] vTimeSeriesArray)
    {
        //-- copy array
        _timeSeriesList.clear();

        // The list is already cleared at this point, so a null array leaves it empty before the
        // NullPointerException. Array order is kept.
        for (int i = 0; i < vTimeSeriesArray.length; i++) {
                this._timeSeriesList.add(vTimeSeriesArray[i]);
        }
    }

    /**
     * Method unmarshalReportSummaryInstanceComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType
     */
    public static nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType unmarshalReportSummaryInstanceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the target class is passed to Unmarshaller.unmarshal.
        return (nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built per call and checks against this class's Castor descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
