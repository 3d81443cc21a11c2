package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Defines a table with data.
 */
public class ReportTableInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * ID of the table.
     */
    private java.lang.String _id;

    /**
     * ID of the format used in this table.
     */
    private java.lang.String _formatId;

    /**
     * Name of the table.
     */
    private java.lang.String _name;

    /**
     * Should locations with matching id attributes be merged into
     * one column (works only if all time series have a single
     * column, single row true )
     */
    private boolean _mergedLocations = false;

    /**
     * keeps track of state for field: _mergedLocations
     */
    private boolean _has_mergedLocations;

    /**
     * An ArrayList of Time series or rows or another table.
     */
    private ArrayList _reportTableInstanceComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportTableInstanceComplexType() {
        super();
        // The list is created eagerly so every collection method can use it without a null check.
        // A fresh instance has a count of 0 and yields an empty array from the getter.
        this._reportTableInstanceComplexTypeChoiceList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addReportTableInstanceComplexTypeChoice
     * 
     * 
     * 
     * @param vCodes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addReportTableInstanceComplexTypeChoice(
            final nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice vCodes)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate entries are kept as given.
        this._reportTableInstanceComplexTypeChoiceList.add(vCodes);
    }

    /**
     * Method addReportTableInstanceComplexTypeChoice
     * 
     * 
     * 
     * @param index
     * @param vCodes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addReportTableInstanceComplexTypeChoice(final int index,
            final nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice vCodes)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may range from 0 to the current size inclusive, and size appends at the end.
        // Any other index makes ArrayList throw IndexOutOfBoundsException. Later entries shift up
        // by one.
        this._reportTableInstanceComplexTypeChoiceList.add(index, vCodes);
    }

    /**
     * Method clearReportTableInstanceComplexTypeChoice
     */
    public void clearReportTableInstanceComplexTypeChoice()
    {
        // Empties the list in place; the list object itself is kept.
        this._reportTableInstanceComplexTypeChoiceList.clear();
    }

    /**
     * Marks the field 'mergedLocations' as not set.
     */
    public void deleteMergedLocations()
    {
        // Only the has-flag is cleared, so getMergedLocations() keeps returning the last value
        // set.
        this._has_mergedLocations= false;
    }

    /**
     * Method enumerateReportTableInstanceComplexTypeChoice
     * 
     * 
     * 
     * @return an Enumeration over all
     * ReportTableInstanceComplexTypeChoice elements
     */
    public java.util.Enumeration enumerateReportTableInstanceComplexTypeChoice()
    {
        // The enumeration walks the live list. Adding or removing entries while it is in use makes
        // the underlying ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._reportTableInstanceComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'formatId'. The field 'formatId'
     * has the following description: ID of the format used in this
     * table.
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId()
    {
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
     * Returns the value of field 'mergedLocations'. The field
     * 'mergedLocations' has the following description: Should
     * locations with matching id attributes be merged into one
     * column (works only if all time series have a single column,
     * single row true )
     * 
     * @return the value of field 'MergedLocations'.
     */
    public boolean getMergedLocations()
    {
        // Returns false when never set, because of the field initializer; use hasMergedLocations()
        // to tell that from an explicit false.
        return this._mergedLocations;
    }

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: Name of the table.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    }

    /**
     * Method getReportTableInstanceComplexTypeChoice
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice getReportTableInstanceComplexTypeChoice(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._reportTableInstanceComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice) _reportTableInstanceComplexTypeChoiceList.get(index);
    }

    /**
     * Method getReportTableInstanceComplexTypeChoice
     * 
     * 
     * 
     * @return an array of all ReportTableInstanceComplexTypeChoice
     * elements
     */
    public nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice[] getReportTableInstanceComplexTypeChoice()
    {
        int size = this._reportTableInstanceComplexTypeChoiceList.size();
        // A new array is built on each call, so changing it does not change the list. The elements
        // are the same objects, not copies.
        nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice[size];
        // The array keeps list order, which is the order in which entries were added or inserted.
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice) _reportTableInstanceComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getReportTableInstanceComplexTypeChoiceCount
     * 
     * 
     * 
     * @return the size of this collection
     */
    public int getReportTableInstanceComplexTypeChoiceCount()
    {
        // The count includes any null or duplicate entries that were added.
        return this._reportTableInstanceComplexTypeChoiceList.size();
    }

    /**
     * Method hasMergedLocations
     * 
     * 
     * 
     * @return true if MergedLocations has been set
     */
    public boolean hasMergedLocations()
    {
        return this._has_mergedLocations;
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
     * Method removeReportTableInstanceComplexTypeChoice
     * 
     * 
     * 
     * @param vCodes
     * @return true if the object was removed from the collection.
     */
    public boolean removeReportTableInstanceComplexTypeChoice(
            final nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice vCodes)
    {
        // Removes the first entry equal to the argument by equals(), and further duplicates stay
        // in the list. When nothing matches, it returns false and changes nothing.
        boolean removed = _reportTableInstanceComplexTypeChoiceList.remove(vCodes);
        return removed;
    }

    /**
     * Sets the value of field 'formatId'. The field 'formatId' has
     * the following description: ID of the format used in this
     * table.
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
     * Sets the value of field 'mergedLocations'. The field
     * 'mergedLocations' has the following description: Should
     * locations with matching id attributes be merged into one
     * column (works only if all time series have a single column,
     * single row true )
     * 
     * @param mergedLocations the value of field 'mergedLocations'.
     */
    public void setMergedLocations(final boolean mergedLocations)
    {
        this._mergedLocations = mergedLocations;
        // Marks the value as present even when it is false.
        this._has_mergedLocations = true;
    }

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: Name of the table.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name)
    {
        this._name = name;
    }

    /**
     * Method setReportTableInstanceComplexTypeChoice
     * 
     * 
     * 
     * @param index
     * @param vCodes
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setReportTableInstanceComplexTypeChoice(final int index,
            final nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice vCodes)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._reportTableInstanceComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at that position; the previous entry is dropped.
        this._reportTableInstanceComplexTypeChoiceList.set(index, vCodes);
    }

    /**
     * Method setReportTableInstanceComplexTypeChoice
     * 
     * 
     * 
     * @param vCodesArray
     */
    public void setReportTableInstanceComplexTypeChoice(
            final nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice[] vCodesArray)
    {
        //-- copy array
        _reportTableInstanceComplexTypeChoiceList.clear();
        // The list is emptied before the loop, so a null array throws NullPointerException after
        // the list has already been cleared. Entries are copied one by one, so later changes to
        // the array do not reach the list.
        for (int i = 0; i < vCodesArray.length; i++) {
                this._reportTableInstanceComplexTypeChoiceList.add(vCodesArray[i]);
        }
    }

    /**
     * Method unmarshalReportTableInstanceComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled instance
     */
    public static nl.ixvodex.fews.castor.ReportTableInstanceComplexType unmarshalReportTableInstanceComplexType(
            final java.io.Reader reader
    )
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory. The cast matches the class handed to the Unmarshaller, and parse errors
        // surface as MarshalException.
        return (nl.ixvodex.fews.castor.ReportTableInstanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportTableInstanceComplexType.class, reader);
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
