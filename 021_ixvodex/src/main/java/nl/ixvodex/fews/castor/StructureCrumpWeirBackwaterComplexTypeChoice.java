package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class StructureCrumpWeirBackwaterComplexTypeChoice.
 * 
 */
public class StructureCrumpWeirBackwaterComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;

    /**
     * The list is never null. It is created in the constructor and afterwards only cleared, never
     * replaced. Elements are kept by reference, and null elements are accepted.
     */
    private java.util.ArrayList _coefficientSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirBackwaterComplexTypeChoice() {
        super();
        // The list starts empty, so the count is 0 and the array getter returns a zero-length
        // array rather than null.
        _coefficientSetList = new ArrayList();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addCoefficientSet.
     *
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoefficientSet(
            final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and nulls are kept.
        this._coefficientSetList.add(vCoefficientSet);
    }

    /**
     * Method addCoefficientSet.
     *
     * @param index
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoefficientSet(
            final int index,
            final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList throws IndexOutOfBoundsException when the index is below 0 or above the
        // current size. An index equal to the size appends, e.g. index 2 on a list of 2.
        this._coefficientSetList.add(index, vCoefficientSet);
    }

    /**
     * Method clearCoefficientSet.
     */
    public void clearCoefficientSet(
    ) {
        // Only the list is emptied; the coefficient reference group keeps its value.
        this._coefficientSetList.clear();
    }

    /**
     * Method enumerateCoefficientSet.
     *
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration enumerateCoefficientSet(
    ) {
        // Wraps the live iterator. Adding or removing sets while the enumeration is in use makes
        // its next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._coefficientSetList.iterator());
    }

    /**
     * Returns the value of field 'coefficientReferenceGroup'.
     *
     * @return the value of field 'CoefficientReferenceGroup'.
     */
    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup(
    ) {
        return this._coefficientReferenceGroup;
    }

    /**
     * Method getCoefficientSet.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType getCoefficientSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for get method
        if (index >= 0 && index <= _coefficientSetList.size()) {
            // Returns the stored reference, not a copy, so changes to it show up in this list.
            return (nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Method getCoefficientSet.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a 0-length
     * Array of the correct type into the API call.  This way we
     * <i>know</i> that the Array returned is of exactly the correct
     * length.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[] getCoefficientSet(
    ) {
        final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[0];
        // A zero-length typed array makes toArray allocate a fresh array of exactly the list size
        // with the right component type, so the cast succeeds. For example, 3 sets give a new
        // array of length 3 and an empty list gives length 0. Reordering the returned array leaves
        // the list alone, but the elements are shared.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[]) this._coefficientSetList.toArray(mArray);
    }

    /**
     * Method getCoefficientSetCount.
     *
     * @return the size of this collection
     */
    public int getCoefficientSetCount(
    ) {
        return this._coefficientSetList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeCoefficientSet.
     *
     * @param vCoefficientSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeCoefficientSet(
            final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType vCoefficientSet) {
        // Removes only the first element that equals the argument and returns false when none
        // matches. Later duplicates stay.
        boolean removed = _coefficientSetList.remove(vCoefficientSet);
        return removed;
    }

    /**
     * Sets the value of field 'coefficientReferenceGroup'.
     *
     * @param coefficientReferenceGroup the value of field
     * 'coefficientReferenceGroup'.
     */
    public void setCoefficientReferenceGroup(
            final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    }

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
            final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for set method
        if (index >= 0 && index <= _coefficientSetList.size()) {
            // Replaces the element in place, so the list size does not change. The previous
            // element is dropped.
            _coefficientSetList.set(index, vCoefficientSet);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     *
     * 
     * @param coefficientSetArray
     */
    public void setCoefficientSet(
            final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[] coefficientSetArray) {
        //-- copy array
        _coefficientSetList.clear();

        // The list was emptied just above. A null array therefore throws NullPointerException with
        // the old contents already gone. Array order becomes list order.
        for (int i = 0; i < coefficientSetArray.length; i++) {
                this._coefficientSetList.add(coefficientSetArray[i]);
        }
    }

    /**
     * Method unmarshalStructureCrumpWeirBackwaterComplexTypeChoice
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice unmarshalStructureCrumpWeirBackwaterComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice.class, reader);
    }

    /**
     * Method validate
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
