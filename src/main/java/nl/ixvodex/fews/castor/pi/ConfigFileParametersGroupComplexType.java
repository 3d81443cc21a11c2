package nl.ixvodex.fews.castor.pi;

/**
 * Class ConfigFileParametersGroupComplexType.
 * 
 */
public class ConfigFileParametersGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field moduleParameterFile.
     */
    private java.lang.String _moduleParameterFile;

    /**
     * Field modifierParametersGroup.
     */
    private ModelParametersComplexType _modifierParametersGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigFileParametersGroupComplexType() {
        // Both fields start as null, so a new instance fails validation until both setters have
        // been called with non-null values.
        super();
    } //-- nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'modifierParametersGroup'.
     * 
     * @return the value of field 'ModifierParametersGroup'.
     */
    public ModelParametersComplexType getModifierParametersGroup(
    ) {
        return this._modifierParametersGroup;
    } //-- ModelParametersComplexType getModifierParametersGroup() 

    /**
     * Returns the value of field 'moduleParameterFile'.
     * 
     * @return the value of field 'ModuleParameterFile'.
     */
    public java.lang.String getModuleParameterFile(
    ) {
        return this._moduleParameterFile;
    } //-- java.lang.String getModuleParameterFile() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false; any other exception from validate
            // reaches the caller.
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
        // ValidationException is declared because marshalling can check the required fields. A
        // null moduleParameterFile or modifierParametersGroup can stop the write.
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
        // This behaves like the Writer form, but sends SAX events to handler instead of writing
        // text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'modifierParametersGroup'.
     * 
     * @param modifierParametersGroup the value of field
     * 'modifierParametersGroup'.
     */
    public void setModifierParametersGroup(
            final ModelParametersComplexType modifierParametersGroup) {
        // Null is accepted here without a check; a missing required element only shows up at
        // validate or marshal time.
        this._modifierParametersGroup = modifierParametersGroup;
    } //-- void setModifierParametersGroup(ModelParametersComplexType) 

    /**
     * Sets the value of field 'moduleParameterFile'.
     * 
     * @param moduleParameterFile the value of field
     * 'moduleParameterFile'.
     */
    public void setModuleParameterFile(
            final java.lang.String moduleParameterFile) {
        this._moduleParameterFile = moduleParameterFile;
    } //-- void setModuleParameterFile(java.lang.String) 

    /**
     * Method unmarshalConfigFileParametersGroupComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType
     */
    public static nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType unmarshalConfigFileParametersGroupComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads the XML into a new instance. The cast holds because the target class is passed to
        // unmarshal explicitly.
        return (nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType unmarshalConfigFileParametersGroupComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call. It checks this object against its descriptor,
        // where both fields have a minimum of one.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
