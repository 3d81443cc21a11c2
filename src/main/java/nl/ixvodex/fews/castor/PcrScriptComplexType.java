package nl.ixvodex.fews.castor;

/**
 * Defines the connection to the PCRaster model to be run.
 * 
 */
public class PcrScriptComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _pcrExecutableFilename
     */
    private java.lang.String _pcrExecutableFilename;

    /**
     * Reference to PCR DLL. This DLL has to be available in the
     * path to the PCRaster DLLs.
     * 
     */
    private java.lang.String _pcrDllFileName;

    /**
     * It is possible to define a fixed list of arguments which are
     * added to the exe command regardless of the type of run.
     * 
     */
    private java.util.ArrayList _pcrArgumentsList;

    /**
     * Internal choice value storage
     */
    private PcrScriptComplexTypeChoice _pcrScriptComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrScriptComplexType() {
        super();
        // The list is created here, so the argument methods never see a null list. Arguments keep
        // the order in which they were added.
        this._pcrArgumentsList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.PcrScriptComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPcrArguments
     * 
     * @param vPcrArguments
     */
    public void addPcrArguments(
            final java.lang.String vPcrArguments)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given.
        this._pcrArgumentsList.add(vPcrArguments);
    } //-- void addPcrArguments(java.lang.String) 

    /**
     * Method addPcrArguments
     * 
     * @param index
     * @param vPcrArguments
     */
    public void addPcrArguments(
            final int index,
            final java.lang.String vPcrArguments)
    throws java.lang.IndexOutOfBoundsException {
        // index may range from 0 to the current size inclusive. Elements at and after index shift
        // one place to the right.
        this._pcrArgumentsList.add(index, vPcrArguments);
    } //-- void addPcrArguments(int, java.lang.String) 

    /**
     * Method clearPcrArguments
     */
    public void clearPcrArguments(
    ) {
        this._pcrArgumentsList.clear();
    } //-- void clearPcrArguments() 

    /**
     * Method enumeratePcrArguments
     */
    public java.util.Enumeration enumeratePcrArguments(
    ) {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._pcrArgumentsList.iterator());
    } //-- java.util.Enumeration enumeratePcrArguments() 

    /**
     * Method getPcrArguments
     * 
     * @param index
     */
    public java.lang.String getPcrArguments(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._pcrArgumentsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The raw list holds whatever the add and set methods stored, so the cast to String holds
        // for values set through this class.
        return (java.lang.String) _pcrArgumentsList.get(index);
    } //-- java.lang.String getPcrArguments(int) 

    /**
     * Method getPcrArguments
     */
    public java.lang.String[] getPcrArguments(
    ) {
        // Passing a zero-length array makes toArray allocate a new array of the right size. The
        // result is a copy, so changing it does not touch the list; an empty list gives an empty
        // array, not null.
        final java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._pcrArgumentsList.toArray(array);
    } //-- java.lang.String[] getPcrArguments() 

    /**
     * Method getPcrArgumentsCount
     */
    public int getPcrArgumentsCount(
    ) {
        return this._pcrArgumentsList.size();
    } //-- int getPcrArgumentsCount() 

    /**
     * Returns the value of field 'pcrDllFileName'. The field
     * 'pcrDllFileName' has the following description: Reference to
     * PCR DLL. This DLL has to be available in the path to the
     * PCRaster DLLs.
     * 
     * @return the value of field 'PcrDllFileName'.
     */
    public java.lang.String getPcrDllFileName(
    ) {
        return this._pcrDllFileName;
    } //-- java.lang.String getPcrDllFileName() 

    /**
     * Returns the value of field 'pcrExecutableFilename'.
     * 
     * @return the value of field 'PcrExecutableFilename'.
     */
    public java.lang.String getPcrExecutableFilename(
    ) {
        return this._pcrExecutableFilename;
    } //-- java.lang.String getPcrExecutableFilename() 

    /**
     * Returns the value of field 'pcrScriptComplexTypeChoice'.
     * 
     * @return the value of field 'PcrScriptComplexTypeChoice'.
     */
    public PcrScriptComplexTypeChoice getPcrScriptComplexTypeChoice(
    ) {
        // Returns null until a choice value has been set or unmarshalled.
        return this._pcrScriptComplexTypeChoice;
    } //-- PcrScriptComplexTypeChoice getPcrScriptComplexTypeChoice() 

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
     * Method removePcrArguments
     * 
     * @param vPcrArguments
     */
    public boolean removePcrArguments(
            final java.lang.String vPcrArguments) {
        // Removes only the first element equal to the argument, matched with equals. Returns false
        // and leaves the list unchanged when there is no match.
        return _pcrArgumentsList.remove(vPcrArguments);
    } //-- boolean removePcrArguments(java.lang.String) 

    /**
     * Method setPcrArguments
     * 
     * @param index
     * @param vPcrArguments
     */
    public void setPcrArguments(
            final int index,
            final java.lang.String vPcrArguments)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._pcrArgumentsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the element in place; the list size does not change.
        _pcrArgumentsList.set(index, vPcrArguments);
    } //-- void setPcrArguments(int, java.lang.String) 

    /**
     * Method setPcrArguments
     * 
     * @param pcrArgumentsArray
     */
    public void setPcrArguments(
            final java.lang.String[] pcrArgumentsArray) {
        //-- copy array
        _pcrArgumentsList.clear();
        
        // The list is already cleared at this point, so a null array throws NullPointerException
        // and leaves the list empty. Array elements are copied in order, including nulls.
        for (int i = 0; i < pcrArgumentsArray.length; i++) {
                this._pcrArgumentsList.add(pcrArgumentsArray[i]);
        }
    } //-- void setPcrArguments(java.lang.String[]) 

    /**
     * Sets the value of field 'pcrDllFileName'. The field
     * 'pcrDllFileName' has the following description: Reference to
     * PCR DLL. This DLL has to be available in the path to the
     * PCRaster DLLs.
     * 
     * @param pcrDllFileName the value of field 'pcrDllFileName'.
     */
    public void setPcrDllFileName(
            final java.lang.String pcrDllFileName) {
        this._pcrDllFileName = pcrDllFileName;
    } //-- void setPcrDllFileName(java.lang.String) 

    /**
     * Sets the value of field 'pcrExecutableFilename'.
     * 
     * @param pcrExecutableFilename the value of field
     * 'pcrExecutableFilename'.
     */
    public void setPcrExecutableFilename(
            final java.lang.String pcrExecutableFilename) {
        this._pcrExecutableFilename = pcrExecutableFilename;
    } //-- void setPcrExecutableFilename(java.lang.String) 

    /**
     * Sets the value of field 'pcrScriptComplexTypeChoice'.
     * 
     * @param pcrScriptComplexTypeChoice the value of field
     * 'pcrScriptComplexTypeChoice'.
     */
    public void setPcrScriptComplexTypeChoice(
            final PcrScriptComplexTypeChoice pcrScriptComplexTypeChoice) {
        this._pcrScriptComplexTypeChoice = pcrScriptComplexTypeChoice;
    } //-- void setPcrScriptComplexTypeChoice(PcrScriptComplexTypeChoice) 

    /**
     * Method unmarshalPcrScriptComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PcrScriptComplexType unmarshalPcrScriptComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PcrScriptComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PcrScriptComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PcrScriptComplexType unmarshalPcrScriptComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
