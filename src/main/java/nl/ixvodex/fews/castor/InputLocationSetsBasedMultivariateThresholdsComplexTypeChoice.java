package nl.ixvodex.fews.castor;

/**
 * Class InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice.
 */
public class InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _lowerBoundAttributeId;

    private java.lang.String _inputLocationLowerBoundReferringAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputLocationLowerBoundReferringAttributeId'.
     * 
     * @return the value of field 'InputLocationLowerBoundReferringAttributeId'.
     */
    public java.lang.String getInputLocationLowerBoundReferringAttributeId(
    ) {
        return this._inputLocationLowerBoundReferringAttributeId;
    }

    /**
     * Returns the value of field 'lowerBoundAttributeId'.
     * 
     * @return the value of field 'LowerBoundAttributeId'.
     */
    public java.lang.String getLowerBoundAttributeId(
    ) {
        return this._lowerBoundAttributeId;
    }

}
