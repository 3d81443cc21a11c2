package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ActivityComplexTypeChoiceSequence.
 * 
 */
@SuppressWarnings("serial")
public class ActivityComplexTypeChoiceSequence implements java.io.Serializable {

    //-----------/
    //- Members -/
    //-----------/

    /**
     * Default flagSource.
     * 
     */
    private java.lang.String _defaultFlagSource;

    /**
     * Column ID for the flag source.
     * 
     */
    private java.lang.String _flagSourceColumnId;

    /**
     * Indentifies the module to be used.
     * 
     */
    private java.lang.String _moduleInstanceId;

    /**
     * Indentifies the module properties file to be used.
     * 
     */
    private java.lang.String _moduleConfigFileName;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActivityComplexTypeChoiceSequence() {
        // All four fields start as null; only moduleInstanceId is required by the descriptor, the
        // others may stay null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'defaultFlagSource'. The field
     * 'defaultFlagSource' has the following description: Default
     * flagSource.
     * 
     * @return the value of field 'DefaultFlagSource'.
     */
    public java.lang.String getDefaultFlagSource(
    
    ) {
        // No length limit applies to this value; any string, including an empty one, passes
        // validation.
        return this._defaultFlagSource;
    }

    /**
     * Returns the value of field 'flagSourceColumnId'. The field
     * 'flagSourceColumnId' has the following description: Column ID
     * for the flag source.
     * 
     * @return the value of field 'FlagSourceColumnId'.
     */
    public java.lang.String getFlagSourceColumnId(
    
    ) {
        // Optional; when present it must be 1 to 64 characters.
        return this._flagSourceColumnId;
    }

    /**
     * Returns the value of field 'moduleConfigFileName'. The field
     * 'moduleConfigFileName' has the following description:
     * Indentifies the module properties file to be used.
     * 
     * @return the value of field 'ModuleConfigFileName'.
     */
    public java.lang.String getModuleConfigFileName(
    
    ) {
        // Optional; when present it must be 1 to 64 characters, spaces included.
        return this._moduleConfigFileName;
    }

    /**
     * Returns the value of field 'moduleInstanceId'. The field
     * 'moduleInstanceId' has the following description: Indentifies
     * the module to be used.
     * 
     * @return the value of field 'ModuleInstanceId'.
     */
    public java.lang.String getModuleInstanceId(
    
    ) {
        // Required: validation fails while this is null, and it must be 1 to 64 characters.
        return this._moduleInstanceId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    
    ) {
        try {
            // Any ValidationException becomes false, dropping the message about which field
            // failed; runtime exceptions are not caught.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not valid according to the Castor binding
     * of the schema or if there is a write error.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Fails with ValidationException if, for example, moduleInstanceId is null or longer than
        // 64 characters.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException when objects
     * within the graph are not valid according to the Castor binding
     * of the schema
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'defaultFlagSource'. The field
     * 'defaultFlagSource' has the following description: Default
     * flagSource.
     * 
     * @param defaultFlagSource the value of field 'defaultFlagSource'.
     */
    public void setDefaultFlagSource(
            final java.lang.String defaultFlagSource) {
        // Setters store the value as given, null included; no length or presence check happens
        // until validate.
        this._defaultFlagSource = defaultFlagSource;
    }

    /**
     * Sets the value of field 'flagSourceColumnId'. The field
     * 'flagSourceColumnId' has the following description: Column ID
     * for the flag source.
     * 
     * @param flagSourceColumnId the value of field
     * 'flagSourceColumnId'.
     */
    public void setFlagSourceColumnId(
            final java.lang.String flagSourceColumnId) {
        this._flagSourceColumnId = flagSourceColumnId;
    }

    /**
     * Sets the value of field 'moduleConfigFileName'. The field
     * 'moduleConfigFileName' has the following description:
     * Indentifies the module properties file to be used.
     * 
     * @param moduleConfigFileName the value of field
     * 'moduleConfigFileName'.
     */
    public void setModuleConfigFileName(
            final java.lang.String moduleConfigFileName) {
        this._moduleConfigFileName = moduleConfigFileName;
    }

    /**
     * Sets the value of field 'moduleInstanceId'. The field
     * 'moduleInstanceId' has the following description: Indentifies
     * the module to be used.
     * 
     * @param moduleInstanceId the value of field 'moduleInstanceId'
     */
    public void setModuleInstanceId(
            final java.lang.String moduleInstanceId) {
        // Setting this to null makes the object invalid, since the field is required.
        this._moduleInstanceId = moduleInstanceId;
    }

    /**
     * Method unmarshalActivityComplexTypeChoiceSequence.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ActivityComplexTypeChoiceSequence
     */
    public static nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence unmarshalActivityComplexTypeChoiceSequence(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to Unmarshaller, so the result is an
        // ActivityComplexTypeChoiceSequence built from the reader.
        return (nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ActivityComplexTypeChoiceSequence.class, reader);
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
        // A new Validator per call keeps no state; the rules come from the class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
