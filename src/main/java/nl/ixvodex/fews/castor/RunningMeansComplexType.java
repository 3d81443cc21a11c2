package nl.ixvodex.fews.castor;

/**
 * Holds two variable ids: the series to build running means for and the output variable. Both
 * start null. The descriptor marks both as required strings of 1 to 64 characters, so validate
 * fails until both are set.
 */
public class RunningMeansComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * 
     * 
     * variableId of the output variable of Run Running means module
     * 
     */
    private java.lang.String _allDataVariableId;

    /**
     * 
     * 
     * variableId of the time series to create running means for.
     * 
     */
    private java.lang.String _exTidalVariableId;


    //----------------/
    //- Constructors -/
    //----------------/

    public RunningMeansComplexType() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'allDataVariableId'. The field
     * 'allDataVariableId' has the following description:
     * variableId of the output variable of Run Running means
     * module
     * 
     * @return the value of field 'AllDataVariableId'.
     */
    public java.lang.String getAllDataVariableId() {
        return this._allDataVariableId;
    }

    /**
     * Returns the value of field 'exTidalVariableId'. The field
     * 'exTidalVariableId' has the following description:
     * variableId of the time series to create running means for.
     * 
     * @return the value of field 'ExTidalVariableId'.
     */
    public java.lang.String getExTidalVariableId() {
        return this._exTidalVariableId;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Other exceptions propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor validates while marshalling, so a missing id throws ValidationException here.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allDataVariableId'. The field
     * 'allDataVariableId' has the following description:
     * variableId of the output variable of Run Running means
     * module
     * 
     * @param allDataVariableId the value of field
     * 'allDataVariableId'.
     */
    public void setAllDataVariableId(final java.lang.String allDataVariableId) {
        this._allDataVariableId = allDataVariableId;
    }

    /**
     * Sets the value of field 'exTidalVariableId'. The field
     * 'exTidalVariableId' has the following description:
     * variableId of the time series to create running means for.
     * 
     * @param exTidalVariableId the value of field
     * 'exTidalVariableId'.
     */
    public void setExTidalVariableId(final java.lang.String exTidalVariableId) {
        this._exTidalVariableId = exTidalVariableId;
    }

    /**
     * Method unmarshalRunningMeansComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.RunningMeansComplexType unmarshalRunningMeansComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads the instance from XML. A document missing either required element fails
        // validation.
        return (nl.ixvodex.fews.castor.RunningMeansComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RunningMeansComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Checks both ids against the descriptor's occurrence and length rules.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
