package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Ordered list of Value entries for one occurrence of the schema sequence. The list is created by
 * the constructor and never replaced, so it is never null.
 */
public class TransitionValueChoiceSequence implements java.io.Serializable {
    private java.util.ArrayList _valueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransitionValueChoiceSequence()
    {
        super();
        _valueList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.TransitionValueChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(nl.ixvodex.fews.castor.Value vValue)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends. Null and repeated values are accepted and kept in order.
        _valueList.add(vValue);
    } //-- void addValue(nl.ixvodex.fews.castor.Value) 

    /**
     * 
     * 
     * @param index
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(int index, nl.ixvodex.fews.castor.Value vValue)
        throws java.lang.IndexOutOfBoundsException
    {
        // Shifts the element at index and all later ones right. An index equal to the count
        // appends.
        _valueList.add(index, vValue);
    } //-- void addValue(int, nl.ixvodex.fews.castor.Value) 

    /**
     * Method clearValue
     */
    public void clearValue()
    {
        _valueList.clear();
    } //-- void clearValue() 

    /**
     * Method enumerateValue
     */
    public java.util.Enumeration enumerateValue()
    {
        // Backed by the live list. Modifying the list during enumeration makes the ArrayList
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_valueList.iterator());
    } //-- java.util.Enumeration enumerateValue() 

    /**
     * Method getValue
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.Value getValue(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _valueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.Value) _valueList.get(index);
    } //-- nl.ixvodex.fews.castor.Value getValue(int) 

    /**
     * Method getValue
     */
    public nl.ixvodex.fews.castor.Value[] getValue()
    {
        int size = _valueList.size();
        // Returns a fresh array each time, holding the same Value instances as the list. An empty
        // list gives a zero-length array.
        nl.ixvodex.fews.castor.Value[] mArray = new nl.ixvodex.fews.castor.Value[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.Value) _valueList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.Value[] getValue() 

    /**
     * Method getValueCount
     */
    public int getValueCount()
    {
        return _valueList.size();
    } //-- int getValueCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Converts only ValidationException to false. Other exceptions propagate.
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
        // Castor may validate before writing, which is why ValidationException is declared.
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
     * Method removeValue
     * 
     * @param vValue
     */
    public boolean removeValue(nl.ixvodex.fews.castor.Value vValue)
    {
        // Removes the first value equal by equals() and leaves any later duplicates. Returns false
        // when none matched.
        boolean removed = _valueList.remove(vValue);
        return removed;
    } //-- boolean removeValue(nl.ixvodex.fews.castor.Value) 

    /**
     * 
     * 
     * @param index
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValue(int index, nl.ixvodex.fews.castor.Value vValue)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _valueList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the entry at index. The size stays the same.
        _valueList.set(index, vValue);
    } //-- void setValue(int, nl.ixvodex.fews.castor.Value) 

    /**
     * 
     * 
     * @param valueArray
     */
    public void setValue(nl.ixvodex.fews.castor.Value[] valueArray)
    {
        //-- copy array
        _valueList.clear();
        // Clearing happens first. A null array throws NullPointerException after the list is
        // already empty.
        for (int i = 0; i < valueArray.length; i++) {
                _valueList.add(valueArray[i]);
        }
    } //-- void setValue(nl.ixvodex.fews.castor.Value) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TransitionValueChoiceSequence unmarshalTransitionValueChoiceSequence(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Cast needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.TransitionValueChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransitionValueChoiceSequence.class, reader);
    } //-- nl.ixvodex.fews.castor.TransitionValueChoiceSequence unmarshalTransitionValueChoiceSequence(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built for each call.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
