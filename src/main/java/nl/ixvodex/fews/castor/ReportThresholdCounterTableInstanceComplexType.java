package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * ThresholdCounterTable shows the number of events for
 * different threshold in a certain period. The columns are:
 * threshold levels. The rows are: locations. Normally a
 * column and a row element must be defined but it is also
 * possible to define one row (or column) element and then
 * the columns (or rows) are determined dynamically based on
 * the number of thresholds. Both row and column outer format
 * field might be absent, then no html or fc:0 element will
 * be shown.
 */
public class ReportThresholdCounterTableInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * ID of the table.
     */
    private java.lang.String _id;

    /**
     * ID of the format used in this table. If not present the
     * default format will be used.
     */
    private java.lang.String _formatId;

    /**
     * List of time series in the table.
     */
    private ArrayList _timeSeriesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportThresholdCounterTableInstanceComplexType() {
        super();
        // The list is created eagerly so the collection methods never meet a null list. A fresh
        // table has a count of 0 and an empty array from the getter.
        this._timeSeriesList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeries
     * 
     * 
     * 
     * @param vCodes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vCodes)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate time series are kept as given.
        this._timeSeriesList.add(vCodes);
    }

    /**
     * Method addTimeSeries
     * 
     * 
     * 
     * @param index
     * @param vCodes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeries(final int index,
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vCodes)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may range from 0 to the current size inclusive, and size appends at the end.
        // Any other index makes ArrayList throw IndexOutOfBoundsException.
        this._timeSeriesList.add(index, vCodes);
    }

    /**
     * Method clearTimeSeries
     */
    public void clearTimeSeries()
    {
        this._timeSeriesList.clear();
    }

    /**
     * Method enumerateTimeSeries
     * 
     * 
     * 
     * @return an Enumeration over all TableTimeSeriesComplexType
     * elements
     */
    public java.util.Enumeration enumerateTimeSeries()
    {
        // The enumeration walks the live list. Changing the list while it is in use makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesList.iterator());
    }

    /**
     * Returns the value of field 'formatId'. The field 'formatId'
     * has the following description: ID of the format used in this
     * table. If not present the default format will be used.
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId()
    {
        // Returns null when no format was given; the class description says the default format
        // then applies.
        return this._formatId;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: ID of the table.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Method getTimeSeries
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TableTimeSeriesComplexType getTimeSeries(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.TableTimeSeriesComplexType) _timeSeriesList.get(index);
    }

    /**
     * Method getTimeSeries
     * 
     * 
     * 
     * @return an array of all TableTimeSeriesComplexType elements
     */
    public nl.ixvodex.fews.castor.TableTimeSeriesComplexType[] getTimeSeries()
    {
        int size = this._timeSeriesList.size();
        // A new array on each call, so changes to it leave the list untouched. The time series
        // objects themselves are shared, not copied.
        nl.ixvodex.fews.castor.TableTimeSeriesComplexType[] mArray = new nl.ixvodex.fews.castor.TableTimeSeriesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.TableTimeSeriesComplexType) _timeSeriesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesCount
     * 
     * 
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesCount()
    {
        // The count includes any null or duplicate entries that were added.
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
            // Any ValidationException becomes false; call validate() for the reason.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeSeries
     * 
     * 
     * 
     * @param vCodes
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeries(final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vCodes)
    {
        // Removes only the first entry equal to the argument by equals(). When nothing matches, it
        // returns false and the list stays unchanged.
        boolean removed = _timeSeriesList.remove(vCodes);
        return removed;
    }

    /**
     * Sets the value of field 'formatId'. The field 'formatId' has
     * the following description: ID of the format used in this
     * table. If not present the default format will be used.
     * 
     * @param formatId the value of field 'formatId'.
     */
    public void setFormatId(final java.lang.String formatId)
    {
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: ID of the table.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Method setTimeSeries
     * 
     * 
     * 
     * @param index
     * @param vCodes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeries(final int index,
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType vCodes)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._timeSeriesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at that position; the previous one is dropped.
        this._timeSeriesList.set(index, vCodes);
    }

    /**
     * Method setTimeSeries
     * 
     * 
     * 
     * @param vCodesArray
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TableTimeSeriesComplexType[] vCodesArray)
    {
        //-- copy array
        _timeSeriesList.clear();
        // The list is cleared before the loop, so a null array throws NullPointerException with
        // the table already emptied. Later changes to the array do not reach the list.
        for (int i = 0; i < vCodesArray.length; i++) {
                this._timeSeriesList.add(vCodesArray[i]);
        }
    }

    /**
     * Method unmarshalReportThresholdCounterTableInstanceComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled instance
     */
    public static nl.ixvodex.fews.castor.ReportThresholdCounterTableInstanceComplexType unmarshalReportThresholdCounterTableInstanceComplexType(
            final java.io.Reader reader
    )
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory. The cast matches the class handed to the Unmarshaller, and parse errors
        // surface as MarshalException.
        return (nl.ixvodex.fews.castor.ReportThresholdCounterTableInstanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportThresholdCounterTableInstanceComplexType.class, reader);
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
        // A fresh Validator per call; it throws on a schema violation and returns normally
        // otherwise.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
