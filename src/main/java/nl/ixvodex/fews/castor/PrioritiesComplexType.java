/*
 * Holds an ordered, growable list of PriorityListComplexType entries and ties it to XML through
 * Castor. unmarshalPrioritiesComplexType builds an instance from a Reader, the marshal overloads
 * write it to a Writer or a SAX ContentHandler, and validate and isValid check it with a Castor
 * Validator. Every add, set, get, remove, clear and enumerate method works on the one list made in
 * the constructor, so list order is the order callers see.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class PrioritiesComplexType.
 */
public class PrioritiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * List of PriorityLists
     * 
     */
    private java.util.ArrayList _priorityListList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PrioritiesComplexType() {
        super();
        // The list starts empty, not null, so before any add the count is 0 and the array getter
        // returns a zero-length array.
        _priorityListList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.PrioritiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPriorityList
     * 
     * @param vPriorityList
     */
    public void addPriorityList(
            final nl.ixvodex.fews.castor.PriorityListComplexType vPriorityList)
    throws java.lang.IndexOutOfBoundsException {
        _priorityListList.add(vPriorityList);
    } //-- void addPriorityList(nl.ixvodex.fews.castor.PriorityListComplexType) 

    /**
     * Method addPriorityList
     * 
     * @param index
     * @param vPriorityList
     */
    public void addPriorityList(
            final int index,
            final nl.ixvodex.fews.castor.PriorityListComplexType vPriorityList)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList shifts later entries up by one place; an index below 0 or above the current
        // size throws IndexOutOfBoundsException, and an index equal to the size appends.
        _priorityListList.add(index, vPriorityList);
    } //-- void addPriorityList(int, nl.ixvodex.fews.castor.PriorityListComplexType) 

    /**
     * Method clearPriorityList
     */
    public void clearPriorityList(
    ) {
        _priorityListList.clear();
    } //-- void clearPriorityList() 

    /**
     * Method enumeratePriorityList
     */
    public java.util.Enumeration enumeratePriorityList(
    ) {
        // The enumeration walks the live list, so adding or removing entries while it is in use
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_priorityListList.iterator());
    } //-- java.util.Enumeration enumeratePriorityList() 

    /**
     * Method getPriorityList
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.PriorityListComplexType getPriorityList(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _priorityListList.size())) {
            // This test catches only negative indices and those above the size; an index equal to
            // the size passes, and the list's own get then throws. With 2 entries, index 2 gets
            // past the test and fails in get.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.PriorityListComplexType) _priorityListList.get(index);
    } //-- nl.ixvodex.fews.castor.PriorityListComplexType getPriorityList(int) 

    /**
     * Method getPriorityList
     */
    public nl.ixvodex.fews.castor.PriorityListComplexType[] getPriorityList(
    ) {
        nl.ixvodex.fews.castor.PriorityListComplexType[] array = new nl.ixvodex.fews.castor.PriorityListComplexType[0];
        // toArray uses the zero-length template only for its type and allocates a new array of the
        // list's size, so changing the returned array leaves the list alone, though the elements
        // are the same objects.
        return (nl.ixvodex.fews.castor.PriorityListComplexType[]) _priorityListList.toArray(array);
    } //-- nl.ixvodex.fews.castor.PriorityListComplexType[] getPriorityList() 

    /**
     * Method getPriorityListCount
     */
    public int getPriorityListCount(
    ) {
        return _priorityListList.size();
    } //-- int getPriorityListCount() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only a ValidationException becomes false; any other exception from validate still
            // propagates to the caller.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removePriorityList
     * 
     * @param vPriorityList
     */
    public boolean removePriorityList(
            final nl.ixvodex.fews.castor.PriorityListComplexType vPriorityList) {
        // Removes the first entry equal to the argument by equals; returns false and leaves the
        // list unchanged when nothing matches.
        return _priorityListList.remove(vPriorityList);
    } //-- boolean removePriorityList(nl.ixvodex.fews.castor.PriorityListComplexType) 

    /**
     * Method setPriorityList
     * 
     * @param index
     * @param vPriorityList
     */
    public void setPriorityList(
            final int index,
            final nl.ixvodex.fews.castor.PriorityListComplexType vPriorityList)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _priorityListList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // An index equal to the size passes the test, but ArrayList.set rejects it, so this call
        // only replaces an existing entry and never appends.
        _priorityListList.set(index, vPriorityList);
    } //-- void setPriorityList(int, nl.ixvodex.fews.castor.PriorityListComplexType) 

    /**
     * Method setPriorityList
     * 
     * @param priorityListArray
     */
    public void setPriorityList(
            final nl.ixvodex.fews.castor.PriorityListComplexType[] priorityListArray) {
        //-- copy array
        _priorityListList.clear();
        
        // The list is already cleared when the array is read, so a null array throws here and
        // leaves the list empty; null elements inside the array are copied in as they are.
        for (int i = 0; i < priorityListArray.length; i++) {
                _priorityListList.add(priorityListArray[i]);
        }
    } //-- void setPriorityList(nl.ixvodex.fews.castor.PriorityListComplexType[]) 

    /**
     * Method unmarshalPrioritiesComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PrioritiesComplexType unmarshalPrioritiesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PrioritiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PrioritiesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PrioritiesComplexType unmarshalPrioritiesComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call; a failed check comes out as ValidationException,
        // which isValid depends on.
        validator.validate(this);
    } //-- void validate() 

}
