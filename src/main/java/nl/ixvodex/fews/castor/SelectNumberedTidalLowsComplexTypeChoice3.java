package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeChoice3.
 */
public class SelectNumberedTidalLowsComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _regressionPeriodInMinutes;

    /**
     * keeps track of state for field: _regressionPeriodInMinutes
     */
    private boolean _has_regressionPeriodInMinutes;

    private java.lang.String _regressionPeriodInMinutesAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteRegressionPeriodInMinutes(
    ) {
        this._has_regressionPeriodInMinutes= false;
    }

    /**
     * Returns the value of field 'regressionPeriodInMinutes'.
     * 
     * @return the value of field 'RegressionPeriodInMinutes'.
     */
    public long getRegressionPeriodInMinutes(
    ) {
        return this._regressionPeriodInMinutes;
    }

    /**
     * Returns the value of field 'regressionPeriodInMinutesAttributeId'.
     * 
     * @return the value of field 'RegressionPeriodInMinutesAttributeId'.
     */
    public java.lang.String getRegressionPeriodInMinutesAttributeId(
    ) {
        return this._regressionPeriodInMinutesAttributeId;
    }

    /**
     * Method hasRegressionPeriodInMinutes.
     * 
     * @return true if at least one RegressionPeriodInMinutes has been added
     */
    public boolean hasRegressionPeriodInMinutes(
    ) {
        return this._has_regressionPeriodInMinutes;
    }

    /**
     * Sets the value of field 'regressionPeriodInMinutes'.
     * 
     * @param regressionPeriodInMinutes the value of field 'regressionPeriodInMinutes'.
     */
    public void setRegressionPeriodInMinutes(
            final long regressionPeriodInMinutes) {
        this._regressionPeriodInMinutes = regressionPeriodInMinutes;
        this._has_regressionPeriodInMinutes = true;
    }

    /**
     * Sets the value of field 'regressionPeriodInMinutesAttributeId'.
     * 
     * @param regressionPeriodInMinutesAttributeId the value of field 'regressionPeriodInMinutesAttributeId'.
     */
    public void setRegressionPeriodInMinutesAttributeId(
            final java.lang.String regressionPeriodInMinutesAttributeId) {
        this._regressionPeriodInMinutesAttributeId = regressionPeriodInMinutesAttributeId;
    }

}
