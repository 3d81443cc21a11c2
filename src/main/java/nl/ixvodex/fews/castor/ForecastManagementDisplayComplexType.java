package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ForecastManagementDisplayComplexType.
 * 
 */
public class ForecastManagementDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DefaultTimeThresholdComplexType _defaultDispatchTimeThreshold;

    /**
     * Untyped list of ExtraDispatchTimeThresholdComplexType. The typed add and set methods write
     * to it, and every read casts back to that type.
     */
    private java.util.ArrayList _extraDispatchTimeThresholdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastManagementDisplayComplexType() {
        super();
        // Created eagerly so the list accessors never meet a null list. An instance without
        // thresholds holds an empty list.
        this._extraDispatchTimeThresholdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vExtraDispatchTimeThreshold
     */
    public void addExtraDispatchTimeThreshold(final nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType vExtraDispatchTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList also accepts null here.
        this._extraDispatchTimeThresholdList.add(vExtraDispatchTimeThreshold);
    }

    /**
     * 
     * 
     * @param index
     * @param vExtraDispatchTimeThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExtraDispatchTimeThreshold(final int index, final nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType vExtraDispatchTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later entries right. An index equal to the size appends, and
        // any other out-of-range index makes ArrayList throw.
        this._extraDispatchTimeThresholdList.add(index, vExtraDispatchTimeThreshold);
    }

    /**
     * Method clearExtraDispatchTimeThreshold.
     */
    public void clearExtraDispatchTimeThreshold() {
        this._extraDispatchTimeThresholdList.clear();
    }

    /**
     * Method enumerateExtraDispatchTimeThreshold.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType
     * elements
     */
    public java.util.Enumeration enumerateExtraDispatchTimeThreshold() {
        // Wraps a live ArrayList iterator. Changing the list while enumerating makes the next
        // element access throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._extraDispatchTimeThresholdList.iterator());
    }

    /**
     * Returns the value of field 'defaultDispatchTimeThreshold'.
     * 
     * @return the value of field 'DefaultDispatchTimeThreshold'.
     */
    public nl.ixvodex.fews.castor.DefaultTimeThresholdComplexType getDefaultDispatchTimeThreshold(
    ) {
        return this._defaultDispatchTimeThreshold;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType getExtraDispatchTimeThreshold(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._extraDispatchTimeThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType) _extraDispatchTimeThresholdList.get(index);
    }

    /**
     * Method getExtraDispatchTimeThreshold.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType[] getExtraDispatchTimeThreshold(
    ) {
        int size = this._extraDispatchTimeThresholdList.size();
        // The array is a new snapshot: later list changes do not reach it, though the elements
        // themselves are shared. An empty list gives a zero-length array, never null.
        nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType[] mArray = new nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType) _extraDispatchTimeThresholdList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getExtraDispatchTimeThresholdCount.
     * 
     * @return the size of this collection
     */
    public int getExtraDispatchTimeThresholdCount(
    ) {
        return this._extraDispatchTimeThresholdList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Other runtime exceptions still propagate to
            // the caller.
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
    public void marshal(final java.io.Writer out)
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExtraDispatchTimeThreshold.
     * 
     * @param vExtraDispatchTimeThreshold
     * @return true if the object was removed from the collection.
     */
    public boolean removeExtraDispatchTimeThreshold(final nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType vExtraDispatchTimeThreshold) {
        // Matches with equals and removes only the first match. Returns false when nothing
        // matched.
        boolean removed = _extraDispatchTimeThresholdList.remove(vExtraDispatchTimeThreshold);
        return removed;
    }

    /**
     * Sets the value of field 'defaultDispatchTimeThreshold'.
     * 
     * @param DefaultDispatchTimeThreshold the value of field
     * 'defaultDispatchTimeThreshold'.
     */
    public void setDefaultDispatchTimeThreshold(final nl.ixvodex.fews.castor.DefaultTimeThresholdComplexType DefaultDispatchTimeThreshold) {
        // Passing null clears the default threshold.
        this._defaultDispatchTimeThreshold = DefaultDispatchTimeThreshold;
    }

    /**
     * 
     * 
     * @param index
     * @param vExtraDispatchTimeThreshold
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExtraDispatchTimeThreshold(final int index, final nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType vExtraDispatchTimeThreshold)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._extraDispatchTimeThresholdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size is unchanged.
        this._extraDispatchTimeThresholdList.set(index, vExtraDispatchTimeThreshold);
    }

    /**
     * 
     * 
     * @param vExtraDispatchTimeThresholdArray
     */
    public void setExtraDispatchTimeThreshold(final nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType[] vExtraDispatchTimeThresholdArray) {
        //-- copy array
        _extraDispatchTimeThresholdList.clear();
        
        // The contents are replaced, not the list reference, so enumerations taken earlier see the
        // change. A null array throws NullPointerException after the clear, leaving the list
        // empty.
        for (int i = 0; i < vExtraDispatchTimeThresholdArray.length; i++) {
                this._extraDispatchTimeThresholdList.add(vExtraDispatchTimeThresholdArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastManagementDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.ForecastManagementDisplayComplexType unmarshalForecastManagementDisplayComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class argument fixes the result type, so this cast matches what is unmarshalled.
        return (nl.ixvodex.fews.castor.ForecastManagementDisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastManagementDisplayComplexType.class, reader);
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
        // A new Validator is used on each call. It checks this object against its class
        // descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
