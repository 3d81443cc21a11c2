package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class PriorityListComplexType.
 */
public class PriorityListComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * In case multiple PriorityLists are used, e.g. when also
     * priorities for rainfall are part of this file, then the
     * appropriate PriorityList can be selected by this id.
     * 
     */
    private int _id;

    /**
     * keeps track of state for field: _id
     */
    private boolean _has_id;

    /**
     * A PriorityList can have multiple priorities
     * 
     */
    private java.util.ArrayList _priorityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PriorityListComplexType() {
        super();
        // Creates the priority list up front, so getPriorityCount() is 0 rather than failing on a
        // fresh object. The id stays 0 with hasId() false.
        _priorityList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.PriorityListComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPriority
     * 
     * @param vPriority
     */
    public void addPriority(
            final nl.ixvodex.fews.castor.PriorityComplexType vPriority)
    throws java.lang.IndexOutOfBoundsException {
        // Adds at the end. Null and duplicate priorities are stored without checks.
        _priorityList.add(vPriority);
    } //-- void addPriority(nl.ixvodex.fews.castor.PriorityComplexType) 

    /**
     * Method addPriority
     * 
     * @param index
     * @param vPriority
     */
    public void addPriority(
            final int index,
            final nl.ixvodex.fews.castor.PriorityComplexType vPriority)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at an index from 0 to getPriorityCount(), moving later priorities right. Any
        // other index makes ArrayList throw IndexOutOfBoundsException.
        _priorityList.add(index, vPriority);
    } //-- void addPriority(int, nl.ixvodex.fews.castor.PriorityComplexType) 

    /**
     * Method clearPriority
     */
    public void clearPriority(
    ) {
        _priorityList.clear();
    } //-- void clearPriority() 

    /**
     * Method enumeratePriority
     */
    public java.util.Enumeration enumeratePriority(
    ) {
        // Enumerates through the live list's iterator. Changing the list meanwhile raises
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_priorityList.iterator());
    } //-- java.util.Enumeration enumeratePriority() 

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: In case multiple PriorityLists are
     * used, e.g. when also
     * priorities for rainfall are part of this file, then the
     * appropriate PriorityList can be selected by this id.
     * 
     * @return the value of field 'id'.
     */
    public int getId(
    ) {
        // Reads 0 when no id was set; hasId() tells whether the value is real.
        return this._id;
    } //-- int getId() 

    /**
     * Method getPriority
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.PriorityComplexType getPriority(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _priorityList.size())) {
            // Negative indexes are refused here. Indexes at or past the end still end in
            // IndexOutOfBoundsException, here or from the list.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.PriorityComplexType) _priorityList.get(index);
    } //-- nl.ixvodex.fews.castor.PriorityComplexType getPriority(int) 

    /**
     * Method getPriority
     */
    public nl.ixvodex.fews.castor.PriorityComplexType[] getPriority(
    ) {
        nl.ixvodex.fews.castor.PriorityComplexType[] array = new nl.ixvodex.fews.castor.PriorityComplexType[0];
        // The result is a new array, but the PriorityComplexType objects are shared with this
        // list.
        return (nl.ixvodex.fews.castor.PriorityComplexType[]) _priorityList.toArray(array);
    } //-- nl.ixvodex.fews.castor.PriorityComplexType[] getPriority() 

    /**
     * Method getPriorityCount
     */
    public int getPriorityCount(
    ) {
        return _priorityList.size();
    } //-- int getPriorityCount() 

    /**
     * Method hasId
     */
    public boolean hasId(
    ) {
        return this._has_id;
    } //-- boolean hasId() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Hides the reason for failure; validate() throws it instead.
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
     * Method removePriority
     * 
     * @param vPriority
     */
    public boolean removePriority(
            final nl.ixvodex.fews.castor.PriorityComplexType vPriority) {
        // Removes only the first equal priority; returns false if none was found.
        return _priorityList.remove(vPriority);
    } //-- boolean removePriority(nl.ixvodex.fews.castor.PriorityComplexType) 

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: In case multiple PriorityLists are
     * used, e.g. when also
     * priorities for rainfall are part of this file, then the
     * appropriate PriorityList can be selected by this id.
     * 
     * @param vId the value of field 'id'.
     */
    public void setId(
            final int vId) {
        this._id = vId;
        // The flag marks the id as given, because 0 is a legal int and cannot signal absence. The
        // class has no method that clears it.
        this._has_id = true;
    } //-- void setId(int) 

    /**
     * Method setPriority
     * 
     * @param index
     * @param vPriority
     */
    public void setPriority(
            final int index,
            final nl.ixvodex.fews.castor.PriorityComplexType vPriority)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _priorityList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _priorityList.set(index, vPriority);
    } //-- void setPriority(int, nl.ixvodex.fews.castor.PriorityComplexType) 

    /**
     * Method setPriority
     * 
     * @param priorityArray
     */
    public void setPriority(
            final nl.ixvodex.fews.castor.PriorityComplexType[] priorityArray) {
        //-- copy array
        _priorityList.clear();
        
        for (int i = 0; i < priorityArray.length; i++) {
                // The old priorities are cleared before this loop, so a null array empties the
                // list and then throws NullPointerException.
                _priorityList.add(priorityArray[i]);
        }
    } //-- void setPriority(nl.ixvodex.fews.castor.PriorityComplexType[]) 

    /**
     * Method unmarshalPriorityListComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PriorityListComplexType unmarshalPriorityListComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PriorityListComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PriorityListComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PriorityListComplexType unmarshalPriorityListComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
