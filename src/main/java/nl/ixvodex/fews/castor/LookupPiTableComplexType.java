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

}
