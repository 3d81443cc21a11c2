package nl.ixvodex.fews.castor;

/**
 * Class ValidationRuleSetComplexTypeChoice4.
 */
public class ValidationRuleSetComplexTypeChoice4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal choice value storage
     */
    private java.util.ArrayList _temporaryShiftList = new java.util.ArrayList();

    /**
     * Internal choice value storage
     */
    private java.util.ArrayList _temporaryShiftFunctionsList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public ValidationRuleSetComplexTypeChoice4() {
        // Both lists exist from construction on, so counts, enumerations and array getters give
        // zero or empty results before any entry is added.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTemporaryShift(
            final nl.ixvodex.fews.castor.TemporaryShiftComplexType vTemporaryShift)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null and duplicate entries, so neither is rejected
        // here.
        this._temporaryShiftList.add(vTemporaryShift);
    }

    /**
     * Inserts at index and shifts later entries up. ArrayList throws IndexOutOfBoundsException
     * unless 0 <= index <= size, and index == size appends.
     */
    public void addTemporaryShift(
            final int index,
            final nl.ixvodex.fews.castor.TemporaryShiftComplexType vTemporaryShift)
    throws java.lang.IndexOutOfBoundsException {
        this._temporaryShiftList.add(index, vTemporaryShift);
    }

    /**
     * Appends at the end. Null and duplicate entries are kept as given.
     */
    public void addTemporaryShiftFunctions(
            final nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType vTemporaryShiftFunctions)
    throws java.lang.IndexOutOfBoundsException {
        this._temporaryShiftFunctionsList.add(vTemporaryShiftFunctions);
    }

    /**
     * Same insert rules as addTemporaryShift(int, ...): the valid range is 0 to size inclusive.
     */
    public void addTemporaryShiftFunctions(
            final int index,
            final nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType vTemporaryShiftFunctions)
    throws java.lang.IndexOutOfBoundsException {
        this._temporaryShiftFunctionsList.add(index, vTemporaryShiftFunctions);
    }

    public void clearTemporaryShift(
    ) {
        this._temporaryShiftList.clear();
    }

    public void clearTemporaryShiftFunctions(
    ) {
        this._temporaryShiftFunctionsList.clear();
    }

    /**
     * Method enumerateTemporaryShift.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TemporaryShiftComplexType elements
     */
    public java.util.Enumeration enumerateTemporaryShift(
    ) {
        // Backed by the live list. Changing the list while the enumeration is in use makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._temporaryShiftList.iterator());
    }

    /**
     * Method enumerateTemporaryShiftFunctions.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType
     * elements
     */
    public java.util.Enumeration enumerateTemporaryShiftFunctions(
    ) {
        // Same live-list rule as enumerateTemporaryShift.
        return new org.exolab.castor.util.IteratorEnumeration(this._temporaryShiftFunctionsList.iterator());
    }

    /**
     * Method getTemporaryShift.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.TemporaryShiftComplexType at the
     * given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TemporaryShiftComplexType getTemporaryShift(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._temporaryShiftList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Every writer in this class takes a TemporaryShiftComplexType, so the cast holds. A
        // stored null comes back as null.
        return (nl.ixvodex.fews.castor.TemporaryShiftComplexType) _temporaryShiftList.get(index);
    }

    /**
     * Method getTemporaryShift.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a 0-length
     * Array of the correct type into the API call.  This way we
     * <i>know</i> that the Array returned is of exactly the correct
     * length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TemporaryShiftComplexType[] getTemporaryShift(
    ) {
        // With a zero-length typed array, toArray allocates a new array of exactly the list size.
        // For an empty list this zero-length array is returned as is.
        nl.ixvodex.fews.castor.TemporaryShiftComplexType[] array = new nl.ixvodex.fews.castor.TemporaryShiftComplexType[0];
        // Changing the returned array leaves the list unchanged, though the element objects are
        // shared.
        return (nl.ixvodex.fews.castor.TemporaryShiftComplexType[]) this._temporaryShiftList.toArray(array);
    }

    /**
     * Method getTemporaryShiftCount.
     * 
     * @return the size of this collection
     */
    public int getTemporaryShiftCount(
    ) {
        return this._temporaryShiftList.size();
    }

    /**
     * Method getTemporaryShiftFunctions.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType
     * at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType getTemporaryShiftFunctions(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._temporaryShiftFunctionsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Same cast reasoning as getTemporaryShift(int), for TemporaryShiftFunctionsComplexType.
        return (nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType) _temporaryShiftFunctionsList.get(index);
    }

    /**
     * Method getTemporaryShiftFunctions.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a 0-length
     * Array of the correct type into the API call.  This way we
     * <i>know</i> that the Array returned is of exactly the correct
     * length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType[] getTemporaryShiftFunctions(
    ) {
        // Same copying rules as getTemporaryShift(): a new array sized to the list, or this one
        // when empty.
        nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType[] array = new nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType[0];
        return (nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType[]) this._temporaryShiftFunctionsList.toArray(array);
    }

    /**
     * Method getTemporaryShiftFunctionsCount.
     * 
     * @return the size of this collection
     */
    public int getTemporaryShiftFunctionsCount(
    ) {
        return this._temporaryShiftFunctionsList.size();
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Its details are dropped, and other
            // exceptions propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out Writer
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTemporaryShift.
     * 
     * @param vTemporaryShift
     * @return true if the object was removed from the collection.
     */
    public boolean removeTemporaryShift(
            final nl.ixvodex.fews.castor.TemporaryShiftComplexType vTemporaryShift) {
        // Removes only the first entry equal to the argument, by equals. Returns false with the
        // list unchanged when nothing matches.
        boolean removed = _temporaryShiftList.remove(vTemporaryShift);
        return removed;
    }

    /**
     * Method removeTemporaryShiftFunctions.
     * 
     * @param vTemporaryShiftFunctions
     * @return true if the object was removed from the collection.
     */
    public boolean removeTemporaryShiftFunctions(
            final nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType vTemporaryShiftFunctions) {
        // Same first-match removal as removeTemporaryShift.
        boolean removed = _temporaryShiftFunctionsList.remove(vTemporaryShiftFunctions);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTemporaryShift
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTemporaryShift(
            final int index,
            final nl.ixvodex.fews.castor.TemporaryShiftComplexType vTemporaryShift)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._temporaryShiftList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites the entry at index. The list size stays the same.
        this._temporaryShiftList.set(index, vTemporaryShift);
    }

    /**
     * 
     * 
     * @param vTemporaryShiftArray
     */
    public void setTemporaryShift(
            final nl.ixvodex.fews.castor.TemporaryShiftComplexType[] vTemporaryShiftArray) {
        //-- copy array
        _temporaryShiftList.clear();
        
        // The list was cleared before this loop, so a null array leaves it empty before the
        // NullPointerException on length. Entries are copied by reference, in array order.
        for (int i = 0; i < vTemporaryShiftArray.length; i++) {
                this._temporaryShiftList.add(vTemporaryShiftArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTemporaryShiftFunctions
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTemporaryShiftFunctions(
            final int index,
            final nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType vTemporaryShiftFunctions)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._temporaryShiftFunctionsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._temporaryShiftFunctionsList.set(index, vTemporaryShiftFunctions);
    }

    /**
     * 
     * 
     * @param vTemporaryShiftFunctionsArray
     */
    public void setTemporaryShiftFunctions(
            final nl.ixvodex.fews.castor.TemporaryShiftFunctionsComplexType[] vTemporaryShiftFunctionsArray) {
        //-- copy array
        _temporaryShiftFunctionsList.clear();
        
        // Same replace-all rules as setTemporaryShift(array): cleared first, then each entry added
        // in order.
        for (int i = 0; i < vTemporaryShiftFunctionsArray.length; i++) {
                this._temporaryShiftFunctionsList.add(vTemporaryShiftFunctionsArray[i]);
        }
    }

    /**
     * Method unmarshalValidationRuleSetComplexTypeChoice4.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4
     */
    public static nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4 unmarshalValidationRuleSetComplexTypeChoice4(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that builds a new instance from the XML read from reader.
        return (nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4.class, reader);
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
        // A new Validator per call, so validations share no state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
