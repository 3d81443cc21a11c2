package nl.ixvodex.fews.castor;

/**
 * Wraps one variable identifier. Its descriptor makes the element required and limits it to 1 to
 * 64 characters.
 */
public class ObservedVariableComplexType implements java.io.Serializable {


    /**
     * Stays null until set or unmarshalled. A null value fails validate() because the descriptor
     * sets minOccurs to 1.
     */
    private java.lang.String _variableId;


      //-----------------/
     //- Constructors -/
    //-----------------/

    public ObservedVariableComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId()
    {
        return this._variableId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Also reached for an empty identifier or one longer than 64 characters, per the
            // descriptor's string limits.
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'variableId'.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(java.lang.String variableId)
    {
        // No length check here; the 1 to 64 character rule applies only when validate() or
        // marshalling runs.
        this._variableId = variableId;
    }

    /**
     * Method unmarshalObservedVariableComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ObservedVariableComplexType
     */
    public static nl.ixvodex.fews.castor.ObservedVariableComplexType unmarshalObservedVariableComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.ObservedVariableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ObservedVariableComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
