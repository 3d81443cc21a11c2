package nl.ixvodex.fews.castor;

/**
 * Class TwoDimensionalLookupPiTableComplexType.
 */
public class TwoDimensionalLookupPiTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _inputParameterId1;

    private java.lang.String _inputParameterId2;

    private java.lang.String _locationId;

    private java.lang.String _outputParameterId;

    private java.lang.String _qualifierId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TwoDimensionalLookupPiTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TwoDimensionalLookupPiTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputParameterId1'.
     * 
     * @return the value of field 'InputParameterId1'.
     */
    public java.lang.String getInputParameterId1(
    ) {
        return this._inputParameterId1;
    }

    /**
     * Returns the value of field 'inputParameterId2'.
     * 
     * @return the value of field 'InputParameterId2'.
     */
    public java.lang.String getInputParameterId2(
    ) {
        return this._inputParameterId2;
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
     * Sets the value of field 'inputParameterId1'.
     * 
     * @param inputParameterId1 the value of field 'inputParameterId1'.
     */
    public void setInputParameterId1(
            final java.lang.String inputParameterId1) {
        this._inputParameterId1 = inputParameterId1;
    }

    /**
     * Sets the value of field 'inputParameterId2'.
     * 
     * @param inputParameterId2 the value of field 'inputParameterId2'.
     */
    public void setInputParameterId2(
            final java.lang.String inputParameterId2) {
        this._inputParameterId2 = inputParameterId2;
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
     * @param outputParameterId the value of field 'outputParameterId'.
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
