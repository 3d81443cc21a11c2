package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveRunComplexType.
 * 
 */
public class ImportArchiveRunComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Type of archive.
     */
    private nl.ixvodex.fews.castor.types.ArchiveTypeStringType _archiveType;

    /**
     * Import grids part of the archive.
     */
    private boolean _includeGrids = true;

    /**
     * keeps track of state for field: _includeGrids
     */
    private boolean _has_includeGrids;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIncludeGrids()
    {
        // Clears only the presence flag. _includeGrids keeps its last value, so getIncludeGrids
        // still returns it (true if never set) while hasIncludeGrids reports false.
        this._has_includeGrids= false;
    }

    /**
     * Returns the value of field 'archiveType'. The field
     * 'archiveType' has the following description: Type of
     * archive.
     * 
     * @return the value of field 'ArchiveType'.
     */
    public nl.ixvodex.fews.castor.types.ArchiveTypeStringType getArchiveType()
    {
        return this._archiveType;
    }

    /**
     * Returns the value of field 'includeGrids'. The field
     * 'includeGrids' has the following description: Import grids
     * part of the archive.
     * 
     * @return the value of field 'IncludeGrids'.
     */
    public boolean getIncludeGrids()
    {
        // Returns true when the element was never set, because of the field default. Use
        // hasIncludeGrids to tell an explicit value from the default.
        return this._includeGrids;
    }

    /**
     * Method hasIncludeGrids.
     * 
     * @return true if a value for IncludeGrids has been set
     */
    public boolean hasIncludeGrids()
    {
        return this._has_includeGrids;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Turns only ValidationException into false. Runtime exceptions from validation still
        // propagate to the caller.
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'archiveType'. The field
     * 'archiveType' has the following description: Type of
     * archive.
     * 
     * @param archiveType the value of field 'archiveType'.
     */
    public void setArchiveType(final nl.ixvodex.fews.castor.types.ArchiveTypeStringType archiveType)
    {
        this._archiveType = archiveType;
    }

    /**
     * Sets the value of field 'includeGrids'. The field
     * 'includeGrids' has the following description: Import grids
     * part of the archive.
     * 
     * @param includeGrids the value of field 'includeGrids'.
     */
    public void setIncludeGrids(final boolean includeGrids)
    {
        // Both steps are needed. The optional-primitive handler in the descriptor checks
        // hasIncludeGrids, so a value stored without the flag would be treated as absent.
        this._includeGrids = includeGrids;
        this._has_includeGrids = true;
    }

    /**
     * Method unmarshalImportArchiveRunComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ImportArchiveRunComplexType
     */
    public static nl.ixvodex.fews.castor.ImportArchiveRunComplexType unmarshalImportArchiveRunComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the unmarshaller is given this class as its target type.
        return (nl.ixvodex.fews.castor.ImportArchiveRunComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ImportArchiveRunComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on every call. It checks this object against its class
        // descriptor, including required fields, lengths and patterns.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
