package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds the threshold selection for an ensemble thresholds table in three independent fields: one
 * threshold, a list of threshold ids, or a group id. Setting one field never clears another. Any
 * rule about which of them may coexist is left to validate().
 */
public class ReportEnsembleThresholdsTableComplexTypeChoice2 implements java.io.Serializable {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    /**
     * ID of single threshold
     */
    private nl.ixvodex.fews.castor.SingleThresholdComplexType _singleThreshold;

    /**
     * ID of thresholds (multiple) to be used.
     */
    private java.util.ArrayList _thresholdIdList;

    /**
     * ID of threshold group to be used.
     */
    private java.lang.String _thresholdGroupId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportEnsembleThresholdsTableComplexTypeChoice2() {
        super();
        // The list is created up front so every list method works on a new instance. An empty list
        // means no ids were given.
        _thresholdIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vThresholdId
     */
    public void addThresholdId(java.lang.String vThresholdId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate ids are stored as given.
        _thresholdIdList.add(vThresholdId);
    } //-- void addThresholdId(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vThresholdId
     */
    public void addThresholdId(int index, java.lang.String vThresholdId)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may equal the current count, which appends. A negative or larger index makes
        // ArrayList throw IndexOutOfBoundsException.
        _thresholdIdList.add(index, vThresholdId);
    } //-- void addThresholdId(int, java.lang.String) 

    /**
     * Method clearThresholdId
     */
    public void clearThresholdId()
    {
        _thresholdIdList.clear();
    } //-- void clearThresholdId() 

    /**
     * Method enumerateThresholdId
     */
    public java.util.Enumeration enumerateThresholdId()
    {
        // Wraps a live iterator over the list. Changing the list while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_thresholdIdList.iterator());
    } //-- java.util.Enumeration enumerateThresholdId() 

    /**
     * Returns the value of field 'singleThreshold'. The field
     * 'singleThreshold' has the following description: ID of
     * single threshold
     * 
     * @return SingleThresholdComplexType
     * @return the value of field 'singleThreshold'.
     */
    public nl.ixvodex.fews.castor.SingleThresholdComplexType getSingleThreshold()
    {
        return this._singleThreshold;
    } //-- nl.ixvodex.fews.castor.SingleThresholdComplexType getSingleThreshold() 

    /**
     * Returns the value of field 'thresholdGroupId'. The field
     * 'thresholdGroupId' has the following description: ID of
     * threshold group to be used.
     * 
     * @return String
     * @return the value of field 'thresholdGroupId'.
     */
    public java.lang.String getThresholdGroupId()
    {
        return this._thresholdGroupId;
    } //-- java.lang.String getThresholdGroupId() 

    /**
     * Method getThresholdId
     * 
     * @param index
     */
    public java.lang.String getThresholdId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _thresholdIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _thresholdIdList.get(index);
    } //-- java.lang.String getThresholdId(int) 

    /**
     * Method getThresholdId
     */
    public java.lang.String[] getThresholdId()
    {
        int size = _thresholdIdList.size();
        // Returns a new array on each call, so writing into it leaves the list unchanged. An empty
        // list gives a zero-length array, never null.
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _thresholdIdList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getThresholdId() 

    /**
     * Method getThresholdIdCount
     */
    public int getThresholdIdCount()
    {
        return _thresholdIdList.size();
    } //-- int getThresholdIdCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false and its message is lost. Call validate() to
            // see the reason.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this object as XML to the writer. A ValidationException may surface here
        // as well as a MarshalException.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeThresholdId
     * 
     * @param vThresholdId
     */
    public boolean removeThresholdId(java.lang.String vThresholdId)
    {
        // Removes only the first entry equal to the argument, so later duplicates stay. Returns
        // false when nothing matched.
        boolean removed = _thresholdIdList.remove(vThresholdId);
        return removed;
    } //-- boolean removeThresholdId(java.lang.String) 

    /**
     * Sets the value of field 'singleThreshold'. The field
     * 'singleThreshold' has the following description: ID of
     * single threshold
     * 
     * @param singleThreshold the value of field 'singleThreshold'.
     */
    public void setSingleThreshold(nl.ixvodex.fews.castor.SingleThresholdComplexType singleThreshold)
    {
        this._singleThreshold = singleThreshold;
    } //-- void setSingleThreshold(nl.ixvodex.fews.castor.SingleThresholdComplexType) 

    /**
     * Sets the value of field 'thresholdGroupId'. The field
     * 'thresholdGroupId' has the following description: ID of
     * threshold group to be used.
     * 
     * @param thresholdGroupId the value of field 'thresholdGroupId'.
     */
    public void setThresholdGroupId(java.lang.String thresholdGroupId)
    {
        this._thresholdGroupId = thresholdGroupId;
    } //-- void setThresholdGroupId(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vThresholdId
     */
    public void setThresholdId(int index, java.lang.String vThresholdId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _thresholdIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the count stays the same.
        _thresholdIdList.set(index, vThresholdId);
    } //-- void setThresholdId(int, java.lang.String) 

    /**
     * 
     * 
     * @param thresholdIdArray
     */
    public void setThresholdId(java.lang.String[] thresholdIdArray)
    {
        //-- copy array
        _thresholdIdList.clear();
        
        // The list was emptied first, so this replaces the ids rather than merging them, and keeps
        // the array order. A null array throws here, after the old ids are already gone.
        for (int i = 0; i < thresholdIdArray.length; i++) {
            _thresholdIdList.add(thresholdIdArray[i]);
        }
    } //-- void setThresholdId(java.lang.String[]) 

    /**
     * Method unmarshalReportEnsembleThresholdsTableComplexTypeChoice2
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexTypeChoice2 unmarshalReportEnsembleThresholdsTableComplexTypeChoice2(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads one document from the reader and casts the root object to this type. Malformed
        // input raises MarshalException.
        return (nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexTypeChoice2) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexTypeChoice2.class, reader);
    } //-- nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexTypeChoice2 unmarshalReportEnsembleThresholdsTableComplexTypeChoice2(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A fresh Validator is built on every call, so no state carries over between calls.
        validator.validate(this);
    } //-- void validate() 

}
