package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeChoice4.
 */
public class SelectNumberedTidalLowsComplexTypeChoice4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _validDifferenceExceedence;

    /**
     * keeps track of state for field: _validDifferenceExceedence
     */
    private boolean _has_validDifferenceExceedence;

    private java.lang.String _validDifferenceExceedenceAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexTypeChoice4() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice4()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValidDifferenceExceedence(
    ) {
        this._has_validDifferenceExceedence= false;
    }

    /**
     * Returns the value of field 'validDifferenceExceedence'.
     * 
     * @return the value of field 'ValidDifferenceExceedence'.
     */
    public float getValidDifferenceExceedence(
    ) {
        return this._validDifferenceExceedence;
    }

    /**
     * Returns the value of field 'validDifferenceExceedenceAttributeId'.
     * 
     * @return the value of field 'ValidDifferenceExceedenceAttributeId'.
     */
    public java.lang.String getValidDifferenceExceedenceAttributeId(
    ) {
        return this._validDifferenceExceedenceAttributeId;
    }

    /**
     * Method hasValidDifferenceExceedence.
     * 
     * @return true if at least one ValidDifferenceExceedence has been added
     */
    public boolean hasValidDifferenceExceedence(
    ) {
        return this._has_validDifferenceExceedence;
    }

    /**
     * Sets the value of field 'validDifferenceExceedence'.
     * 
     * @param validDifferenceExceedence the value of field 'validDifferenceExceedence'.
     */
    public void setValidDifferenceExceedence(
            final float validDifferenceExceedence) {
        this._validDifferenceExceedence = validDifferenceExceedence;
        this._has_validDifferenceExceedence = true;
    }

    /**
     * Sets the value of field 'validDifferenceExceedenceAttributeId'.
     * 
     * @param validDifferenceExceedenceAttributeId the value of field 'validDifferenceExceedenceAttributeId'.
     */
    public void setValidDifferenceExceedenceAttributeId(
            final java.lang.String validDifferenceExceedenceAttributeId) {
        this._validDifferenceExceedenceAttributeId = validDifferenceExceedenceAttributeId;
    }

}
