package nl.ixvodex.fews.castor;

/**
 * Class nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice.
 */
public class StructureCrumpWeirBackwaterComplexTypeChoice implements java.io.Serializable {
	/**
	 * Holds the coefficient alternatives for the backwater function: a list of coefficient sets, a
	 * coefficient reference group, or coefficient set functions. This class does not stop more
	 * than one of them being set at once. The list is raw-typed. The typed add and set methods
	 * keep every element a StructureCrumpWeirCoefficientSetComplexType, and the casts in the
	 * getters rely on that.
	 */
	@SuppressWarnings("rawtypes")
    private java.util.ArrayList _coefficientSetList;
    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;
    private nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType _coefficientSetFunctions;


	public StructureCrumpWeirBackwaterComplexTypeChoice() {
        super();
        // Created eagerly so the list is never null. With nothing added, the count is 0 and
        // getCoefficientSet() returns an empty array.
        this._coefficientSetList = new java.util.ArrayList();
    }  //-- nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice()


    /**
     * 
     * 
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addCoefficientSet(final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate entries are accepted and kept as given.
        this._coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void addCoefficientSet(final int index, 
                                  final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // Valid positions run from 0 up to and including the current count, and later entries
        // shift up by one. With 3 entries, index 3 appends and index 4 throws
        // IndexOutOfBoundsException.
        this._coefficientSetList.add(index, vCoefficientSet);
    } //-- void addCoefficientSet(int, nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType) 


    /**
     * Leaves the group and functions fields untouched.
     */
    public void clearCoefficientSet() {
        this._coefficientSetList.clear();
    } //-- void clearCoefficientSet() 


	/**
     * Method enumerateCoefficientSet.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration enumerateCoefficientSet() {
        // The enumeration walks the live list. Adding or removing entries while it is in use is
        // detected by the underlying iterator, which then throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._coefficientSetList.iterator());
    } //-- java.util.Enumeration enumerateCoefficientSet() 


	
	
	/**
     * Returns the value of field 'coefficientReferenceGroup'.
     * 
     * @return the value of field 'CoefficientReferenceGroup'.
     */
    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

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
    public nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType getCoefficientSet(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= this._coefficientSetList.size()) {
            // Unlike addCoefficientSet(int, ...), an index equal to the count is rejected here,
            // because only existing entries can be read. The exception carries no message.
            throw new IndexOutOfBoundsException();
        }
        // Returns null if null was added at this position.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType) _coefficientSetList.get(index);
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType getCoefficientSet(int) 

    /**
     * Method getCoefficientSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[] getCoefficientSet() {
        // Passing a zero-length array makes toArray allocate a new array of exactly the list's
        // size. Callers get their own array, but the elements in it are shared with the list.
        final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[0];
        return (nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[]) this._coefficientSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[] getCoefficientSet() 

    /**
     * Method getCoefficientSetCount.
     * 
     * @return the size of this collection
     */
    public int getCoefficientSetCount() {
        return this._coefficientSetList.size();
    } //-- int getCoefficientSetCount() 


	/**
     * Returns the value of field 'coefficientSetFunctions'.
     * 
     * @return the value of field 'CoefficientSetFunctions'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType getCoefficientSetFunctions() {
        return this._coefficientSetFunctions;
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType getCoefficientSetFunctions() 
    



    /**
     * Only ValidationException becomes false, and the reason is lost. Call validate() to see it.
     */
    public boolean isValid() {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeCoefficientSet.
     * 
     * @param vCoefficientSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeCoefficientSet(final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType vCoefficientSet) {
        // Removes only the first entry that the element type's equals matches. When nothing
        // matches, it returns false and leaves the list unchanged.
        return _coefficientSetList.remove(vCoefficientSet);
    } //-- boolean removeCoefficientSet(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType) 

    /**
     * Sets the value of field 'coefficientReferenceGroup'.
     * 
     * @param coefficientReferenceGroup the value of field
     * 'coefficientReferenceGroup'.
     */
    public void setCoefficientReferenceGroup(final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

    /**
     * 
     * 
     * @param index
     * @param vCoefficientSet
     * @throws java.lang.IndexOutOfBoundsException
     */
    public void setCoefficientSet(final int index, 
                                  final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._coefficientSetList.size()) {
            // Only replaces an existing entry and cannot grow the list, so an index equal to the
            // count throws here.
            throw new IndexOutOfBoundsException();
        }
        
        this._coefficientSetList.set(index, vCoefficientSet);
    } //-- void setCoefficientSet(int, nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType) 

    /**
     * 
     * 
     * @param vCoefficientSetArray
     */
    public void setCoefficientSet(final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[] vCoefficientSetArray) {
        //-- copy array
        _coefficientSetList.clear();
        // The list is emptied before the loop. A null array therefore throws NullPointerException
        // after the old entries are already gone. An empty array leaves the list empty.
        for (int i = 0; i < vCoefficientSetArray.length; i++) {
                // Only references are copied. Later changes to the array do not reach the list,
                // but changes to the elements themselves do.
                this._coefficientSetList.add(vCoefficientSetArray[i]);
        }
    } //-- void setCoefficientSet(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType[]) 

    /**
     * Sets the value of field 'coefficientSetFunctions'.
     * 
     * @param coefficientSetFunctions the value of field
     * 'coefficientSetFunctions'.
     */
    public void setCoefficientSetFunctions(final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType coefficientSetFunctions) {
        this._coefficientSetFunctions = coefficientSetFunctions;
    } //-- void setCoefficientSetFunctions(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType) 

    /**
     * Method unmarshalStructureCrumpWeirBackwaterComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice unmarshalStructureCrumpWeirBackwaterComplexTypeChoice(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast assumes the root element maps to this class. This method does not close the
        // reader.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice.class, reader);
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirBackwaterComplexTypeChoice unmarshalStructureCrumpWeirBackwaterComplexTypeChoice(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call, so nothing is shared between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
