package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * 
 *         List of barrier state transitions.
 *              
 */
public class Transitions implements java.io.Serializable {
    /**
     * Barrier state transitions in insertion order. The list is created by the constructor and
     * never replaced, so it is never null, and an empty Transitions has count 0.
     */
    private java.util.ArrayList _stateTransitionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Transitions()
    {
        super();
        _stateTransitionList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.Transitions()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vStateTransition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateTransition(nl.ixvodex.fews.castor.BarrierStateTransitionComplexType vStateTransition)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and the same transition twice are both accepted.
        _stateTransitionList.add(vStateTransition);
    } //-- void addStateTransition(nl.ixvodex.fews.castor.BarrierStateTransitionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vStateTransition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateTransition(int index, nl.ixvodex.fews.castor.BarrierStateTransitionComplexType vStateTransition)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at index and moves the element there, and all after it, one place right. An
        // index equal to the count appends.
        _stateTransitionList.add(index, vStateTransition);
    } //-- void addStateTransition(int, nl.ixvodex.fews.castor.BarrierStateTransitionComplexType) 

    /**
     * Method clearStateTransition
     */
    public void clearStateTransition()
    {
        // Earlier arrays from getStateTransition() are copies and keep their contents.
        _stateTransitionList.clear();
    } //-- void clearStateTransition() 

    /**
     * Method enumerateStateTransition
     */
    public java.util.Enumeration enumerateStateTransition()
    {
        // The enumeration reads the live list. Adding or removing transitions while it is in use
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_stateTransitionList.iterator());
    } //-- java.util.Enumeration enumerateStateTransition() 

    /**
     * Method getStateTransition
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.BarrierStateTransitionComplexType getStateTransition(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _stateTransitionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.BarrierStateTransitionComplexType) _stateTransitionList.get(index);
    } //-- nl.ixvodex.fews.castor.BarrierStateTransitionComplexType getStateTransition(int) 

    /**
     * Method getStateTransition
     */
    public nl.ixvodex.fews.castor.BarrierStateTransitionComplexType[] getStateTransition()
    {
        int size = _stateTransitionList.size();
        // A new array per call. Rearranging it does not touch the list, but the transition objects
        // are shared with it. Empty list gives a zero-length array, never null.
        nl.ixvodex.fews.castor.BarrierStateTransitionComplexType[] mArray = new nl.ixvodex.fews.castor.BarrierStateTransitionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.BarrierStateTransitionComplexType) _stateTransitionList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.BarrierStateTransitionComplexType[] getStateTransition() 

    /**
     * Method getStateTransitionCount
     */
    public int getStateTransitionCount()
    {
        return _stateTransitionList.size();
    } //-- int getStateTransitionCount() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException maps to false. Anything else propagates.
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
        // ValidationException is declared because Castor can validate the object before it writes.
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
     * Method removeStateTransition
     * 
     * @param vStateTransition
     */
    public boolean removeStateTransition(nl.ixvodex.fews.castor.BarrierStateTransitionComplexType vStateTransition)
    {
        // Only the first transition equal by equals() is removed. Further duplicates remain, and
        // false means none matched.
        boolean removed = _stateTransitionList.remove(vStateTransition);
        return removed;
    } //-- boolean removeStateTransition(nl.ixvodex.fews.castor.BarrierStateTransitionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vStateTransition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStateTransition(int index, nl.ixvodex.fews.castor.BarrierStateTransitionComplexType vStateTransition)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _stateTransitionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, leaving the count unchanged.
        _stateTransitionList.set(index, vStateTransition);
    } //-- void setStateTransition(int, nl.ixvodex.fews.castor.BarrierStateTransitionComplexType) 

    /**
     * 
     * 
     * @param stateTransitionArray
     */
    public void setStateTransition(nl.ixvodex.fews.castor.BarrierStateTransitionComplexType[] stateTransitionArray)
    {
        //-- copy array
        _stateTransitionList.clear();
        // The list is emptied before the array is read, so a null array throws
        // NullPointerException with no transitions left. Null entries are kept as null.
        for (int i = 0; i < stateTransitionArray.length; i++) {
                _stateTransitionList.add(stateTransitionArray[i]);
        }
    } //-- void setStateTransition(nl.ixvodex.fews.castor.BarrierStateTransitionComplexType) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.Transitions unmarshalTransitions(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshaller.unmarshal returns Object, so the result is cast.
        return (nl.ixvodex.fews.castor.Transitions) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.Transitions.class, reader);
    } //-- nl.ixvodex.fews.castor.Transitions unmarshalTransitions(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator each call.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
