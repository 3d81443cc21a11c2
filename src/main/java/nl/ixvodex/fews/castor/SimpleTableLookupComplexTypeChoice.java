package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class SimpleTableLookupComplexTypeChoice.
 */
public class SimpleTableLookupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;

    /**
     * Starts as an empty list that keeps insertion order and accepts null and duplicates. The
     * reference group field next to it starts null. Nothing in this class ties the two together.
     */
    private java.util.ArrayList _coefficientSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SimpleTableLookupComplexTypeChoice() {
        super();
        // Created eagerly, so the count reads 0 and the array getter returns an empty array before
        // any add.
        _coefficientSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoefficientSet(
            final nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null and duplicates are accepted.
        _coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoefficientSet(
            final int index,
            final nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 to size inclusive and shifts later elements up. With 3
        // sets, index 3 appends and index 4 throws IndexOutOfBoundsException.
        _coefficientSetList.add(index, vCoefficientSet);
    } //-- void addCoefficientSet(int, nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) 

    /**
     * Method clearCoefficientSet
     */
    public void clearCoefficientSet() {
        _coefficientSetList.clear();
    } //-- void clearCoefficientSet() 

    /**
     * Method enumerateCoefficientSet
     */
    public java.util.Enumeration enumerateCoefficientSet() {
        // The enumeration walks the live list. Adding or removing while it is in use makes the
        // list's iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
    } //-- java.util.Enumeration enumerateCoefficientSet() 

    /**
     * Returns the value of field 'coefficientReferenceGroup'.
     * 
     * @return the value of field 'CoefficientReferenceGroup'.
     */
    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
        // Returns null until setCoefficientReferenceGroup is called.
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

    /**
     * Method getCoefficientSet
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType getCoefficientSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _coefficientSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) _coefficientSetList.get(index);
    } //-- nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType getCoefficientSet(int) 

    /**
     * Method getCoefficientSet
     */
    public nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[] getCoefficientSet(
    ) {
        final int size = _coefficientSetList.size();
        final nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            // Copies into a new array, so changing the returned array leaves the list untouched.
            // The coefficient set objects are shared, not copied.
            mArray[index] = (nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[] getCoefficientSet() 

    /**
     * Method getCoefficientSetCount
     */
    public int getCoefficientSetCount(
    ) {
        return _coefficientSetList.size();
    } //-- int getCoefficientSetCount() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException becomes false; other exceptions propagate.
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
     * Method removeCoefficientSet
     * 
     * @param vCoefficientSet
     */
    public boolean removeCoefficientSet(
            final nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType vCoefficientSet) {
        // Removes only the first set equal to the argument by equals. Returns false when none
        // matches.
        final boolean removed = _coefficientSetList.remove(vCoefficientSet);
        return removed;
    } //-- boolean removeCoefficientSet(nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) 

    /**
     * Sets the value of field 'coefficientReferenceGroup'.
     * 
     * @param coefficientReferenceGroup the value of field
     * 'coefficientReferenceGroup'.
     */
    public void setCoefficientReferenceGroup(
            final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        // Stored as given. Setting the group does not clear the coefficient sets, and setting the
        // sets does not clear the group.
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

    /**
     * 
     * 
     * @param index
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setCoefficientSet(
            final int index,
            final nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _coefficientSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size stays the same.
        _coefficientSetList.set(index, vCoefficientSet);
    } //-- void setCoefficientSet(int, nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) 

    /**
     * 
     * 
     * @param coefficientSetArray
     */
    public void setCoefficientSet(
            final nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[] coefficientSetArray) {
        //-- copy array
        _coefficientSetList.clear();
        
        // The list is emptied first, so the array replaces the contents. Elements, including
        // nulls, keep their array order.
        for (int i = 0; i < coefficientSetArray.length; i++) {
            _coefficientSetList.add(coefficientSetArray[i]);
        }
    } //-- void setCoefficientSet(nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[]) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice unmarshalSimpleTableLookupComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to the unmarshaller explicitly.
        return (nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice.class, reader);
    } //-- nl.ixvodex.fews.castor.SimpleTableLookupComplexTypeChoice unmarshalSimpleTableLookupComplexTypeChoice(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator per call. isValid relies on a failure arriving here as
        // ValidationException.
        validator.validate(this);
    } //-- void validate() 

}
