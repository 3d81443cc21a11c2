package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class BarrierStateValueComplexType.
 */
public class BarrierStateValueComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public BarrierStateValueComplexType() {
        super();
        // Both lists of this kind start empty rather than null, so the count is 0 and the array
        // getter returns a zero-length array. The id and value fields stay null until set.
        this._stateVariableValueList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.BarrierStateValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void addStateVariableValue(
            final nl.ixvodex.fews.castor.StateVariableValue vStateVariableValue)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are accepted, because nothing checks the
        // argument before ArrayList.add.
        this._stateVariableValueList.add(vStateVariableValue);
    } //-- void addStateVariableValue(nl.ixvodex.fews.castor.StateVariableValue) 

    /**
     * 
     * 
     * @param index
     * @param vStateVariableValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateVariableValue(
            final int index,
            final nl.ixvodex.fews.castor.StateVariableValue vStateVariableValue)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList itself requires 0 <= index <= size here. An index equal to the size appends,
        // and any later elements shift one place right.
        this._stateVariableValueList.add(index, vStateVariableValue);
    } //-- void addStateVariableValue(int, nl.ixvodex.fews.castor.StateVariableValue) 

    /**
     * Method clearStateVariableValue.
     */
    public void clearStateVariableValue(
    ) {
        // Empties the list in place. Arrays handed out earlier by the array getter keep their
        // elements.
        this._stateVariableValueList.clear();
    } //-- void clearStateVariableValue() 

    /**
     * Method enumerateStateVariableValue.
     * 
     * @return an Enumeration over all nl.ixvodex.fews.castor.StateVariableValue
     * elements
     */
    public java.util.Enumeration enumerateStateVariableValue(
    ) {
        // Wraps the list's own iterator, so the enumeration walks the live list rather than a
        // copy.
        return new org.exolab.castor.util.IteratorEnumeration(this._stateVariableValueList.iterator());
    } //-- java.util.Enumeration enumerateStateVariableValue() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.StateVariableValue
     * at the given index
     */
    public nl.ixvodex.fews.castor.StateVariableValue getStateVariableValue(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._stateVariableValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every adder and setter in this class takes a StateVariableValue, and this cast relies on
        // that.
        return (nl.ixvodex.fews.castor.StateVariableValue) _stateVariableValueList.get(index);
    } //-- nl.ixvodex.fews.castor.StateVariableValue getStateVariableValue(int) 

    /**
     * Method getStateVariableValue.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StateVariableValue[] getStateVariableValue(
    ) {
        // Builds a fresh array on each call. Changing its slots leaves the list untouched, but the
        // elements themselves are the same objects held in the list.
        int size = this._stateVariableValueList.size();
        nl.ixvodex.fews.castor.StateVariableValue[] mArray = new nl.ixvodex.fews.castor.StateVariableValue[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.StateVariableValue) _stateVariableValueList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.StateVariableValue[] getStateVariableValue() 

    /**
     * Method getStateVariableValueCount.
     * 
     * @return the size of this collection
     */
    public int getStateVariableValueCount(
    ) {
        return this._stateVariableValueList.size();
    } //-- int getStateVariableValueCount() 

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'value'.
     */
    public java.lang.String getValue(
    ) {
        return this._value;
    } //-- java.lang.String getValue() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only a ValidationException turns into false. Any other exception thrown during
            // validation still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeStateVariableValue.
     * 
     * @param vStateVariableValue
     * @return true if the object was removed from the collection.
     */
    public boolean removeStateVariableValue(
            final nl.ixvodex.fews.castor.StateVariableValue vStateVariableValue) {
        // ArrayList.remove(Object) drops only the first element equal to the argument. Other
        // duplicates stay, and false means nothing matched.
        boolean removed = _stateVariableValueList.remove(vStateVariableValue);
        return removed;
    } //-- boolean removeStateVariableValue(nl.ixvodex.fews.castor.StateVariableValue) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vStateVariableValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStateVariableValue(
            final int index,
            final nl.ixvodex.fews.castor.StateVariableValue vStateVariableValue)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._stateVariableValueList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the element in place, so the size of the list does not change.
        this._stateVariableValueList.set(index, vStateVariableValue);
    } //-- void setStateVariableValue(int, nl.ixvodex.fews.castor.StateVariableValue) 

    public void setStateVariableValue(
            final nl.ixvodex.fews.castor.StateVariableValue[] stateVariableValueArray) {
        //-- copy array
        _stateVariableValueList.clear();

        // The list was cleared first, so it ends up holding exactly the array's elements in array
        // order. The array itself is not kept. A null array throws NullPointerException after the
        // list has already been emptied.
        for (int i = 0; i < stateVariableValueArray.length; i++) {
            this._stateVariableValueList.add(stateVariableValueArray[i]);
        }
    } //-- void setStateVariableValue(nl.ixvodex.fews.castor.StateVariableValue[]) 

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final java.lang.String value) {
        this._value = value;
    } //-- void setValue(java.lang.String) 

    /**
     * Method unmarshalBarrierStateValueComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BarrierStateValueComplexType
     */
    public static nl.ixvodex.fews.castor.BarrierStateValueComplexType unmarshalBarrierStateValueComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads one instance from the reader through Castor. Unreadable XML surfaces as
        // MarshalException and schema violations as ValidationException.
        return (nl.ixvodex.fews.castor.BarrierStateValueComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BarrierStateValueComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BarrierStateValueComplexType unmarshalBarrierStateValueComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state carries over from one validation to
        // the next.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 


      //-----------/
     //- Members -/
    //-----------/

    private java.lang.String _id;

    private java.lang.String _value;

    /**
     * Field _stateVariableValueList
     */
    private java.util.ArrayList _stateVariableValueList;


}
