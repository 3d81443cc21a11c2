/*
 * Holds one data feed id string and an ordered list of TimeThresholdComplexType entries, with
 * accessors Castor uses when it marshals and unmarshals the object. The id stays null until
 * setDataFeedId is called. The list is created in the constructor and afterwards only cleared and
 * refilled. marshal writes XML, the static unmarshal method reads it, and validate and isValid
 * check the object with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ExtraTimeThresholdComplexType.
 */
@SuppressWarnings("unused")
public class ExtraTimeThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dataFeedId
     */
    private java.lang.String _dataFeedId;

    /**
     * Internal list storage
     */
    private java.util.ArrayList _timeThresholdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExtraTimeThresholdComplexType() {
        super();
        // The list is never reassigned after this, so the accessors need no null check; the data
        // feed id is not set here and stays null.
        this._timeThresholdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeThreshold
     * 
     * 
     * 
     * @param vTimeThreshold
     */
    public void addTimeThreshold(final TimeThresholdComplexType vTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates and null are kept.
        this._timeThresholdList.add(vTimeThreshold);
    }

    /**
     * Method addTimeThreshold
     * 
     * 
     * 
     * @param index
     * @param vTimeThreshold
     */
    public void addTimeThreshold(final int index, final TimeThresholdComplexType vTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // Any index from 0 to the current size is accepted by ArrayList; with [t1, t2],
        // addTimeThreshold(0, t0) gives [t0, t1, t2].
        this._timeThresholdList.add(index, vTimeThreshold);
    }

    /**
     * Method clearTimeThreshold
     */
    public void clearTimeThreshold() {
        this._timeThresholdList.clear();
    }

    /**
     * Method enumerateTimeThreshold
     */
    public java.util.Enumeration enumerateTimeThreshold() {
        // Wraps a fail-fast iterator over the live list, so changing the list during enumeration
        // throws ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeThresholdList.iterator());
    }

    /**
     * Returns the value of field 'dataFeedId'.
     * 
     * @return the value of field 'DataFeedId'.
     */
    public java.lang.String getDataFeedId() {
        // Returns null until setDataFeedId has been called.
        return this._dataFeedId;
    }

    /**
     * Method getTimeThreshold
     * 
     * 
     * 
     * @param index
     */
    public TimeThresholdComplexType getTimeThreshold(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._timeThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds for entries added through the typed methods of this class.
        return (TimeThresholdComplexType) _timeThresholdList.get(index);
    }

    /**
     * Method getTimeThreshold
     */
    public TimeThresholdComplexType[] getTimeThreshold() {
        // The array is a new copy of the list, a zero-length one when the list is empty; the
        // threshold objects inside are shared with the list.
        final int size = this._timeThresholdList.size();
        final TimeThresholdComplexType[] mArray = new TimeThresholdComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeThresholdComplexType) this._timeThresholdList.get(index);
        }

        return mArray;
    }

    /**
     * Method getTimeThresholdCount
     */
    public int getTimeThresholdCount() {
        return this._timeThresholdList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        // Only ValidationException becomes false; other exceptions from validation propagate.
        try {
            this.validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML text; Castor can validate it before writing, hence the
        // declared ValidationException.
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
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeThreshold
     * 
     * 
     * 
     * @param vTimeThreshold
     */
    public boolean removeTimeThreshold(final TimeThresholdComplexType vTimeThreshold) {
        // Removes only the first entry equal by equals and returns false if none matches.
        return _timeThresholdList.remove(vTimeThreshold);
    }

    /**
     * Sets the value of field 'dataFeedId'.
     * 
     * @param dataFeedId the value of field 'dataFeedId'.
     */
    public void setDataFeedId(final java.lang.String dataFeedId) {
        // Null is accepted and simply clears the id.
        this._dataFeedId = dataFeedId;
    }

    /**
     * Method setTimeThreshold
     * 
     * 
     * 
     * @param index
     * @param vTimeThreshold
     */
    public void setTimeThreshold(final int index, final TimeThresholdComplexType vTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._timeThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing slot without growing the list.
        this._timeThresholdList.set(index, vTimeThreshold);
    }

    /**
     * Method setTimeThreshold
     * 
     * 
     * 
     * @param timeThresholdArray
     */
    public void setTimeThreshold(TimeThresholdComplexType[] timeThresholdArray) {
        //-- copy array
        _timeThresholdList.clear();

        // The list was cleared just before, so a null array throws NullPointerException here and
        // leaves it empty.
        for (int i = 0; i < timeThresholdArray.length; i++) {
            this._timeThresholdList.add(timeThresholdArray[i]);
        }
    }

    /**
     * Method unmarshalExtraTimeThresholdComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType unmarshalExtraTimeThresholdComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Unmarshaller.unmarshal returns Object, so the cast is needed; XML it cannot read ends in
        // MarshalException.
        return (nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A failed check leaves this method as ValidationException, which isValid turns into
        // false.
        validator.validate(this);
    }

}
