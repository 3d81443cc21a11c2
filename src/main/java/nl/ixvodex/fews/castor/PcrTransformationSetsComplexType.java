package nl.ixvodex.fews.castor;

/**
 * Defines a list of Transformation Sets for PCRaster models.
 * 
 */
public class PcrTransformationSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * XML version indicator.
     * 
     */
    private java.lang.String _version;

    /**
     * Log level of the module
     * 
     */
    private nl.ixvodex.fews.castor.types.LogLevelEnumStringType _logLevel;

    /**
     * Field _pcrTransformationSetList
     */
    private java.util.ArrayList _pcrTransformationSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrTransformationSetsComplexType() {
        super();
        // The defaults are version "1.1" and log level INFO. Unmarshalled attributes overwrite
        // them through the same setters.
        setVersion("1.1");
        setLogLevel( nl.ixvodex.fews.castor.types.LogLevelEnumStringType.valueOf("INFO") );
        // The list is created here, so the collection methods never see a null list. It starts
        // empty.
        this._pcrTransformationSetList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.PcrTransformationSetsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPcrTransformationSet
     * 
     * @param vPcrTransformationSet
     */
    public void addPcrTransformationSet(
            final nl.ixvodex.fews.castor.PcrTransformationSetComplexType vPcrTransformationSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The same instance may be added more than once.
        this._pcrTransformationSetList.add(vPcrTransformationSet);
    } //-- void addPcrTransformationSet(nl.ixvodex.fews.castor.PcrTransformationSetComplexType) 

    /**
     * Method addPcrTransformationSet
     * 
     * @param index
     * @param vPcrTransformationSet
     */
    public void addPcrTransformationSet(
            final int index,
            final nl.ixvodex.fews.castor.PcrTransformationSetComplexType vPcrTransformationSet)
    throws java.lang.IndexOutOfBoundsException {
        // index may range from 0 to the current size inclusive. Later elements shift one place to
        // the right.
        this._pcrTransformationSetList.add(index, vPcrTransformationSet);
    } //-- void addPcrTransformationSet(int, nl.ixvodex.fews.castor.PcrTransformationSetComplexType) 

    /**
     * Method clearPcrTransformationSet
     */
    public void clearPcrTransformationSet(
    ) {
        this._pcrTransformationSetList.clear();
    } //-- void clearPcrTransformationSet() 

    /**
     * Method enumeratePcrTransformationSet
     */
    public java.util.Enumeration enumeratePcrTransformationSet(
    ) {
        // The enumeration is backed by the live list. Adding or removing sets during enumeration
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._pcrTransformationSetList.iterator());
    } //-- java.util.Enumeration enumeratePcrTransformationSet() 

    /**
     * Returns the value of field 'logLevel'. The field 'logLevel'
     * has the following description: Log level of the module
     * 
     * @return the value of field 'LogLevel'.
     */
    public nl.ixvodex.fews.castor.types.LogLevelEnumStringType getLogLevel(
    ) {
        // Returns INFO until changed, and null if setLogLevel(null) was called.
        return this._logLevel;
    } //-- nl.ixvodex.fews.castor.types.LogLevelEnumStringType getLogLevel() 

    /**
     * Method getPcrTransformationSet
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.PcrTransformationSetComplexType getPcrTransformationSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._pcrTransformationSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The raw list is cast back. It holds only what the add and set methods stored.
        return (nl.ixvodex.fews.castor.PcrTransformationSetComplexType) _pcrTransformationSetList.get(index);
    } //-- nl.ixvodex.fews.castor.PcrTransformationSetComplexType getPcrTransformationSet(int) 

    /**
     * Method getPcrTransformationSet
     */
    public nl.ixvodex.fews.castor.PcrTransformationSetComplexType[] getPcrTransformationSet(
    ) {
        // A zero-length array makes toArray return a new, correctly sized copy. An empty list
        // yields an empty array.
        final nl.ixvodex.fews.castor.PcrTransformationSetComplexType[] array = new nl.ixvodex.fews.castor.PcrTransformationSetComplexType[0];
        return (nl.ixvodex.fews.castor.PcrTransformationSetComplexType[]) this._pcrTransformationSetList.toArray(array);
    } //-- nl.ixvodex.fews.castor.PcrTransformationSetComplexType[] getPcrTransformationSet() 

    /**
     * Method getPcrTransformationSetCount
     */
    public int getPcrTransformationSetCount(
    ) {
        return this._pcrTransformationSetList.size();
    } //-- int getPcrTransformationSetCount() 

    /**
     * Returns the value of field 'version'. The field 'version'
     * has the following description: XML version indicator.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        // Returns "1.1" until a version is set or unmarshalled.
        return this._version;
    } //-- java.lang.String getVersion() 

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
     * Method removePcrTransformationSet
     * 
     * @param vPcrTransformationSet
     */
    public boolean removePcrTransformationSet(
            final nl.ixvodex.fews.castor.PcrTransformationSetComplexType vPcrTransformationSet) {
        // Matching uses equals, and only the first match is removed. Returns false if nothing was
        // removed.
        return _pcrTransformationSetList.remove(vPcrTransformationSet);
    } //-- boolean removePcrTransformationSet(nl.ixvodex.fews.castor.PcrTransformationSetComplexType) 

    /**
     * Sets the value of field 'logLevel'. The field 'logLevel' has
     * the following description: Log level of the module
     * 
     * @param logLevel the value of field 'logLevel'.
     */
    public void setLogLevel(
            final nl.ixvodex.fews.castor.types.LogLevelEnumStringType logLevel) {
        this._logLevel = logLevel;
    } //-- void setLogLevel(nl.ixvodex.fews.castor.types.LogLevelEnumStringType) 

    /**
     * Method setPcrTransformationSet
     * 
     * @param index
     * @param vPcrTransformationSet
     */
    public void setPcrTransformationSet(
            final int index,
            final nl.ixvodex.fews.castor.PcrTransformationSetComplexType vPcrTransformationSet)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._pcrTransformationSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the set at index without changing the list size.
        _pcrTransformationSetList.set(index, vPcrTransformationSet);
    } //-- void setPcrTransformationSet(int, nl.ixvodex.fews.castor.PcrTransformationSetComplexType) 

    /**
     * Method setPcrTransformationSet
     * 
     * @param pcrTransformationSetArray
     */
    public void setPcrTransformationSet(
            final nl.ixvodex.fews.castor.PcrTransformationSetComplexType[] pcrTransformationSetArray) {
        //-- copy array
        _pcrTransformationSetList.clear();
        
        // The list was cleared before this loop, so a null array throws here and leaves the list
        // empty. Order is kept.
        for (int i = 0; i < pcrTransformationSetArray.length; i++) {
                this._pcrTransformationSetList.add(pcrTransformationSetArray[i]);
        }
    } //-- void setPcrTransformationSet(nl.ixvodex.fews.castor.PcrTransformationSetComplexType[]) 

    /**
     * Sets the value of field 'version'. The field 'version' has
     * the following description: XML version indicator.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method unmarshalPcrTransformationSetsComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PcrTransformationSetsComplexType unmarshalPcrTransformationSetsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller returns Object.
        return (nl.ixvodex.fews.castor.PcrTransformationSetsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PcrTransformationSetsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PcrTransformationSetsComplexType unmarshalPcrTransformationSetsComplexType(java.io.Reader) 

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
