package nl.ixvodex.fews.castor;

/**
 * Class LookupPiTableComplexType.
 */
public class LookupPiTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _inputParameterId;

    private java.lang.String _outputParameterId;

    private java.lang.String _qualifierId;


      //----------------/
     //- Constructors -/
    //----------------/

    public LookupPiTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LookupPiTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputParameterId'.
     * 
     * @return the value of field 'InputParameterId'.
     */
    public java.lang.String getInputParameterId(
    ) {
        return this._inputParameterId;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'outputParameterId'.
     * 
     * @return the value of field 'OutputParameterId'.
     */
    public java.lang.String getOutputParameterId(
    ) {
        return this._outputParameterId;
    }

    /**
     * Returns the value of field 'qualifierId'.
     * 
     * @return the value of field 'QualifierId'.
     */
    public java.lang.String getQualifierId(
    ) {
        return this._qualifierId;
    }

    /**
     * Sets the value of field 'inputParameterId'.
     * 
     * @param inputParameterId the value of field
     * 'inputParameterId'.
     */
    public void setInputParameterId(
            final java.lang.String inputParameterId) {
        this._inputParameterId = inputParameterId;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'outputParameterId'.
     * 
     * @param outputParameterId the value of field
     * 'outputParameterId'.
     */
    public void setOutputParameterId(
            final java.lang.String outputParameterId) {
        this._outputParameterId = outputParameterId;
    }

    /**
     * Sets the value of field 'qualifierId'.
     * 
     * @param qualifierId the value of field 'qualifierId'.
     */
    public void setQualifierId(
            final java.lang.String qualifierId) {
        this._qualifierId = qualifierId;
    }

}
