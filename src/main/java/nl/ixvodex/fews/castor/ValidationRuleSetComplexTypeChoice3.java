package nl.ixvodex.fews.castor;

/**
 * Class ValidationRuleSetComplexTypeChoice3.
 */
public class ValidationRuleSetComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal choice value storage
     */
    private java.util.ArrayList _sameReadingList = new java.util.ArrayList();

    /**
     * Internal choice value storage
     */
    private java.util.ArrayList _sameReadingFunctionsList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public ValidationRuleSetComplexTypeChoice3() {
        // Both lists exist from construction on, so counts, enumerations and array getters give
        // zero or empty results before anything is added.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addSameReading(
            final nl.ixvodex.fews.castor.SameReadingComplexType vSameReading)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null and duplicate entries, so neither is rejected
        // here.
        this._sameReadingList.add(vSameReading);
    }

    /**
     * Inserts at index and shifts later entries up. ArrayList throws IndexOutOfBoundsException
     * unless 0 <= index <= size, and index == size appends.
     */
    public void addSameReading(
            final int index,
            final nl.ixvodex.fews.castor.SameReadingComplexType vSameReading)
    throws java.lang.IndexOutOfBoundsException {
        this._sameReadingList.add(index, vSameReading);
    }

    /**
     * Appends at the end. Null and duplicate entries are kept as given.
     */
    public void addSameReadingFunctions(
            final nl.ixvodex.fews.castor.SameReadingFunctionsComplexType vSameReadingFunctions)
    throws java.lang.IndexOutOfBoundsException {
        this._sameReadingFunctionsList.add(vSameReadingFunctions);
    }

    /**
     * Same insert rules as addSameReading(int, ...): the valid range is 0 to size inclusive.
     */
    public void addSameReadingFunctions(
            final int index,
            final nl.ixvodex.fews.castor.SameReadingFunctionsComplexType vSameReadingFunctions)
    throws java.lang.IndexOutOfBoundsException {
        this._sameReadingFunctionsList.add(index, vSameReadingFunctions);
    }

    public void clearSameReading(
    ) {
        this._sameReadingList.clear();
    }

    public void clearSameReadingFunctions(
    ) {
        this._sameReadingFunctionsList.clear();
    }

    /**
     * Method enumerateSameReading.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.SameReadingComplexType elements
     */
    public java.util.Enumeration enumerateSameReading(
    ) {
        // The enumeration walks the live list. Adding or removing entries while it is in use makes
        // the underlying ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._sameReadingList.iterator());
    }

    /**
     * Method enumerateSameReadingFunctions.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.SameReadingFunctionsComplexType
     * elements
     */
    public java.util.Enumeration enumerateSameReadingFunctions(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._sameReadingFunctionsList.iterator());
    }

    /**
     * Method getSameReading.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.SameReadingComplexType at the given
     * index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.SameReadingComplexType getSameReading(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._sameReadingList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Every writer in this class takes a SameReadingComplexType, so the cast holds. A stored
        // null comes back as null.
        return (nl.ixvodex.fews.castor.SameReadingComplexType) _sameReadingList.get(index);
    }

    /**
     * Method getSameReading.Returns the contents of the collection in
     * an Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i> that
     * the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SameReadingComplexType[] getSameReading(
    ) {
        // With a zero-length typed array, toArray allocates a new array of exactly the list size.
        // For an empty list the zero-length array itself is returned.
        nl.ixvodex.fews.castor.SameReadingComplexType[] array = new nl.ixvodex.fews.castor.SameReadingComplexType[0];
        // The array is separate from the list, so changing it leaves the list unchanged, though
        // the elements are shared.
        return (nl.ixvodex.fews.castor.SameReadingComplexType[]) this._sameReadingList.toArray(array);
    }

    /**
     * Method getSameReadingCount.
     * 
     * @return the size of this collection
     */
    public int getSameReadingCount(
    ) {
        return this._sameReadingList.size();
    }

    /**
     * Method getSameReadingFunctions.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.SameReadingFunctionsComplexType at
     * the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.SameReadingFunctionsComplexType getSameReadingFunctions(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._sameReadingFunctionsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // Same cast reasoning as getSameReading(int), for SameReadingFunctionsComplexType.
        return (nl.ixvodex.fews.castor.SameReadingFunctionsComplexType) _sameReadingFunctionsList.get(index);
    }

    /**
     * Method getSameReadingFunctions.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a 0-length
     * Array of the correct type into the API call.  This way we
     * <i>know</i> that the Array returned is of exactly the correct
     * length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SameReadingFunctionsComplexType[] getSameReadingFunctions(
    ) {
        // Same copying rules as getSameReading(): a new array sized to the list, or this
        // zero-length one when empty.
        nl.ixvodex.fews.castor.SameReadingFunctionsComplexType[] array = new nl.ixvodex.fews.castor.SameReadingFunctionsComplexType[0];
        return (nl.ixvodex.fews.castor.SameReadingFunctionsComplexType[]) this._sameReadingFunctionsList.toArray(array);
    }

    /**
     * Method getSameReadingFunctionsCount.
     * 
     * @return the size of this collection
     */
    public int getSameReadingFunctionsCount(
    ) {
        return this._sameReadingFunctionsList.size();
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Its message is lost, and any other exception
            // still propagates.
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
     * Method removeSameReading.
     * 
     * @param vSameReading
     * @return true if the object was removed from the collection.
     */
    public boolean removeSameReading(
            final nl.ixvodex.fews.castor.SameReadingComplexType vSameReading) {
        // Removes only the first entry equal to the argument, compared with equals. Returns false
        // and leaves the list unchanged when none matches.
        boolean removed = _sameReadingList.remove(vSameReading);
        return removed;
    }

    /**
     * Method removeSameReadingFunctions.
     * 
     * @param vSameReadingFunctions
     * @return true if the object was removed from the collection.
     */
    public boolean removeSameReadingFunctions(
            final nl.ixvodex.fews.castor.SameReadingFunctionsComplexType vSameReadingFunctions) {
        boolean removed = _sameReadingFunctionsList.remove(vSameReadingFunctions);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vSameReading
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSameReading(
            final int index,
            final nl.ixvodex.fews.castor.SameReadingComplexType vSameReading)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._sameReadingList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at index without changing the list size.
        this._sameReadingList.set(index, vSameReading);
    }

    /**
     * 
     * 
     * @param vSameReadingArray
     */
    public void setSameReading(
            final nl.ixvodex.fews.castor.SameReadingComplexType[] vSameReadingArray) {
        //-- copy array
        _sameReadingList.clear();
        
        // The list was cleared first, so a null array leaves it empty before the
        // NullPointerException on length. Entries are copied by reference, in array order.
        for (int i = 0; i < vSameReadingArray.length; i++) {
                this._sameReadingList.add(vSameReadingArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vSameReadingFunctions
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSameReadingFunctions(
            final int index,
            final nl.ixvodex.fews.castor.SameReadingFunctionsComplexType vSameReadingFunctions)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._sameReadingFunctionsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._sameReadingFunctionsList.set(index, vSameReadingFunctions);
    }

    /**
     * 
     * 
     * @param vSameReadingFunctionsArray
     */
    public void setSameReadingFunctions(
            final nl.ixvodex.fews.castor.SameReadingFunctionsComplexType[] vSameReadingFunctionsArray) {
        //-- copy array
        _sameReadingFunctionsList.clear();
        
        // Same replace-all rules as setSameReading(array): cleared first, then each entry added in
        // order.
        for (int i = 0; i < vSameReadingFunctionsArray.length; i++) {
                this._sameReadingFunctionsList.add(vSameReadingFunctionsArray[i]);
        }
    }

    /**
     * Method unmarshalValidationRuleSetComplexTypeChoice3.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3
     */
    public static nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3 unmarshalValidationRuleSetComplexTypeChoice3(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that builds a new instance from the XML read from reader.
        return (nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3.class, reader);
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
        // A fresh Validator on each call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
