package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class AggregationLevelThresholdValuesComplexTypeChoice.
 */
public class AggregationLevelThresholdValuesComplexTypeChoice implements 
java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSpanValueList
     */
    private java.util.ArrayList _timeSpanValueList;

    /**
     * Field _timeSpanValueFunctionList
     */
    private java.util.ArrayList _timeSpanValueFunctionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationLevelThresholdValuesComplexTypeChoice() {
        super();
        // Both lists start empty and are never replaced, so both counts are 0 on a new object.
        this._timeSpanValueList = new ArrayList();
        this._timeSpanValueFunctionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTimeSpanValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSpanValue(final nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType vTimeSpanValue)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given.
        this._timeSpanValueList.add(vTimeSpanValue);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSpanValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSpanValue(final int index, final nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType vTimeSpanValue)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. Index size appends, and any index outside 0 to
        // size throws IndexOutOfBoundsException.
        this._timeSpanValueList.add(index, vTimeSpanValue);
    }

    /**
     * 
     * 
     * @param vTimeSpanValueFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSpanValueFunction(final nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType vTimeSpanValueFunction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the function list only. The value list is left untouched.
        this._timeSpanValueFunctionList.add(vTimeSpanValueFunction);
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSpanValueFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSpanValueFunction(final int index, final nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType vTimeSpanValueFunction)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts into the function list. Index size appends, and any index outside 0 to size
        // throws IndexOutOfBoundsException.
        this._timeSpanValueFunctionList.add(index, vTimeSpanValueFunction);
    }

    /**
     * Method clearTimeSpanValue.
     */
    public void clearTimeSpanValue() {
        // Clears only the value list. The function list keeps its entries.
        this._timeSpanValueList.clear();
    }

    /**
     * Method clearTimeSpanValueFunction.
     */
    public void clearTimeSpanValueFunction() {
        // Clears only the function list. The value list keeps its entries.
        this._timeSpanValueFunctionList.clear();
    }

    /**
     * Method enumerateTimeSpanValue.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType
     * elements
     */
    public java.util.Enumeration enumerateTimeSpanValue() {
        // Wraps a live iterator. Changing the value list while enumerating makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSpanValueList.iterator());
    }

    /**
     * Method enumerateTimeSpanValueFunction.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionCompl
     * exType elements
     */
    public java.util.Enumeration enumerateTimeSpanValueFunction() {
        // Wraps a live iterator. Changing the function list while enumerating makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSpanValueFunctionList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType getTimeSpanValue(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > this._timeSpanValueList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as only AggregationTimeSpanValueComplexType objects are put in
        // this list.
        return (nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType) _timeSpanValueList.get(index);
    }

    /**
     * Method getTimeSpanValue.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType[] getTimeSpanValue() {
        // Copies into a new array, which has zero length for an empty list. The elements are the
        // same objects held by the list, so changing one shows through both.
        int size = this._timeSpanValueList.size();
        nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType[] mArray = new nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType) this._timeSpanValueList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSpanValueCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSpanValueCount() {
        return this._timeSpanValueList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComp
     * lexType at the given index
     */
    public nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType getTimeSpanValueFunction(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > this._timeSpanValueFunctionList.size()) ) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as only AggregationTimeSpanValueFunctionComplexType objects are
        // put in this list.
        return (nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType) _timeSpanValueFunctionList.get(index);
    }

    /**
     * Method getTimeSpanValueFunction.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType[] getTimeSpanValueFunction() {
        // New array each call, never null. The elements are shared with the list, not copied.
        int size = this._timeSpanValueFunctionList.size();
        nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType[] mArray = new nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType) this._timeSpanValueFunctionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTimeSpanValueFunctionCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSpanValueFunctionCount() {
        return this._timeSpanValueFunctionList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception thrown during
            // validation propagates to the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vTimeSpanValue
     */
    public boolean removeTimeSpanValue(final nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType vTimeSpanValue) {
        // Removes the first entry equal to the argument. Returns false and leaves the list
        // unchanged when none matches.
        boolean removed = _timeSpanValueList.remove(vTimeSpanValue);
        return removed;
    }

    /**
     * 
     * 
     * @param vTimeSpanValueFunction
     */
    public boolean removeTimeSpanValueFunction(final nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType vTimeSpanValueFunction) {
        // Removes the first entry equal to the argument. Returns false and leaves the list
        // unchanged when none matches.
        boolean removed = _timeSpanValueFunctionList.remove(vTimeSpanValueFunction);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSpanValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSpanValue(final int index, final nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType vTimeSpanValue)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > this._timeSpanValueList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the size of the value list does not change.
        this._timeSpanValueList.set(index, vTimeSpanValue);
    }

    /**
     * 
     * 
     * @param vTimeSpanValueArray
     */
    public void setTimeSpanValue(final nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType[] vTimeSpanValueArray) {
        //-- copy array
        _timeSpanValueList.clear();

        // The list is cleared before the loop. A null array therefore leaves it empty when reading
        // length throws NullPointerException.
        for (int i = 0; i < vTimeSpanValueArray.length; i++) {
                this._timeSpanValueList.add(vTimeSpanValueArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTimeSpanValueFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSpanValueFunction(final int index, final nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType vTimeSpanValueFunction)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( (index < 0) || (index > this._timeSpanValueFunctionList.size()) ) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the size of the function list does not change.
        this._timeSpanValueFunctionList.set(index, vTimeSpanValueFunction);
    }

    /**
     * 
     * 
     * @param vTimeSpanValueFunctionArray
     */
    public void setTimeSpanValueFunction(final nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType[] vTimeSpanValueFunctionArray) {
        //-- copy array
        _timeSpanValueFunctionList.clear();

        // The list is cleared before the loop. A null array therefore leaves it empty when reading
        // length throws NullPointerException.
        for (int i = 0; i < vTimeSpanValueFunctionArray.length; i++) {
                this._timeSpanValueFunctionList.add(vTimeSpanValueFunctionArray[i]);
        }
    }

    /**
     * Method unmarshalAggregationLevelThresholdValuesComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice unmarshalAggregationLevelThresholdValuesComplexTypeChoice(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that returns a new instance read from the reader.
        return (nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // The checks come from the class descriptor Castor finds for this class.
        validator.validate(this);
    }

}
