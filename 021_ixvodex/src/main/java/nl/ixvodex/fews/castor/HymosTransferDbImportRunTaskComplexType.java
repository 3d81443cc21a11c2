package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * One import task: a directory, id map, unit and flag conversion ids, a time zone and a list of
 * time series sets. Every String field stays null until set.
 */
public class HymosTransferDbImportRunTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importDirectory;

    private java.lang.String _idMapId;

    private java.lang.String _unitConversionsId;

    private java.lang.String _flagConversionsId;

    private java.util.ArrayList _timeSeriesSetList;

    /**
     * Stays null until setImportTimeZone is called. No default zone is filled in here.
     */
    private nl.ixvodex.fews.castor.TimeZoneComplexType _importTimeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public HymosTransferDbImportRunTaskComplexType() 
     {
        super();
        // Only the list is created up front. All other fields start as null.
        _timeSeriesSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null elements are kept.
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void addTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later sets up by one. ArrayList throws IndexOutOfBoundsException for
        // a negative index or one greater than the count.
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    public void clearTimeSeriesSet()
    {
        _timeSeriesSetList.clear();
    }

    /**
     * Method enumerateTimeSeriesSet.Returns an enumeration of all
     * the nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
     */
    public java.util.Enumeration enumerateTimeSeriesSet()
    {
        // Wraps a live iterator. Changing the list while enumerating makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator());
    }

    /**
     * Returns the value of field 'flagConversionsId'.
     * 
     * @return the value of field 'FlagConversionsId'.
     */
    public java.lang.String getFlagConversionsId()
    {
        return this._flagConversionsId;
    }

    /**
     * Returns the value of field 'idMapId'.
     * 
     * @return the value of field 'IdMapId'.
     */
    public java.lang.String getIdMapId()
    {
        return this._idMapId;
    }

    /**
     * Returns the value of field 'importDirectory'.
     * 
     * @return the value of field 'ImportDirectory'.
     */
    public java.lang.String getImportDirectory()
    {
        return this._importDirectory;
    }

    /**
     * Returns the value of field 'importTimeZone'.
     * 
     * @return the value of field 'ImportTimeZone'.
     */
    public nl.ixvodex.fews.castor.TimeZoneComplexType getImportTimeZone()
    {
        return this._importTimeZone;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _timeSeriesSetList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet()
    {
        int size = _timeSeriesSetList.size();
        // A new array is built on every call, so writing into it leaves the list unchanged.
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSeriesSetCount.Returns the number of elements
     * in the collection of
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements.
     * 
     * @return the size of the collection of
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
     */
    public int getTimeSeriesSetCount()
    {
        return _timeSeriesSetList.size();
    }

    /**
     * Returns the value of field 'unitConversionsId'.
     * 
     * @return the value of field 'UnitConversionsId'.
     */
    public java.lang.String getUnitConversionsId()
    {
        return this._unitConversionsId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false. Other exceptions reach the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet)
    {
        // Removes only the first equal set. Returns false when none matches.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Sets the value of field 'flagConversionsId'.
     * 
     * @param flagConversionsId the value of field
     * 'flagConversionsId'.
     */
    public void setFlagConversionsId(java.lang.String flagConversionsId)
    {
        this._flagConversionsId = flagConversionsId;
    }

    /**
     * Sets the value of field 'idMapId'.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(java.lang.String idMapId)
    {
        this._idMapId = idMapId;
    }

    /**
     * Sets the value of field 'importDirectory'.
     * 
     * @param importDirectory the value of field 'importDirectory'.
     */
    public void setImportDirectory(java.lang.String importDirectory)
    {
        this._importDirectory = importDirectory;
    }

    /**
     * Sets the value of field 'importTimeZone'.
     * 
     * @param importTimeZone the value of field 'importTimeZone'.
     */
    public void setImportTimeZone(nl.ixvodex.fews.castor.TimeZoneComplexType importTimeZone)
    {
        this._importTimeZone = importTimeZone;
    }

    public void setTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _timeSeriesSetList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the set in place, so the count stays the same.
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    public void setTimeSeriesSet(TimeSeriesSetComplexType[] timeSeriesSetArray)
    {
        //-- copy array
        _timeSeriesSetList.clear();
        
        // The list is cleared before copying. A null array leaves it empty and then throws
        // NullPointerException.
        for (int i = 0; i < timeSeriesSetArray.length; i++) {
            _timeSeriesSetList.add(timeSeriesSetArray[i]);
        }
    }

    /**
     * Sets the value of field 'unitConversionsId'.
     * 
     * @param unitConversionsId the value of field
     * 'unitConversionsId'.
     */
    public void setUnitConversionsId(java.lang.String unitConversionsId)
    {
        this._unitConversionsId = unitConversionsId;
    }

    public static nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType unmarshalHymosTransferDbImportRunTaskComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast relies on the unmarshaller building an instance of the class passed to it.
        return (nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on every call. It throws ValidationException when a constraint
        // fails.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
