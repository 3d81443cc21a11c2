package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeChoice2.
 */
public class SelectNumberedTidalLowsComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _minutesAfterTidalExtreme;

    /**
     * keeps track of state for field: _minutesAfterTidalExtreme
     */
    private boolean _has_minutesAfterTidalExtreme;

    private java.lang.String _minutesAfterTidalExtremeAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMinutesAfterTidalExtreme(
    ) {
        this._has_minutesAfterTidalExtreme= false;
    }

    /**
     * Returns the value of field 'minutesAfterTidalExtreme'.
     * 
     * @return the value of field 'MinutesAfterTidalExtreme'.
     */
    public long getMinutesAfterTidalExtreme(
    ) {
        return this._minutesAfterTidalExtreme;
    }

    /**
     * Returns the value of field 'minutesAfterTidalExtremeAttributeId'.
     * 
     * @return the value of field 'MinutesAfterTidalExtremeAttributeId'.
     */
    public java.lang.String getMinutesAfterTidalExtremeAttributeId(
    ) {
        return this._minutesAfterTidalExtremeAttributeId;
    }

    /**
     * Method hasMinutesAfterTidalExtreme.
     * 
     * @return true if at least one MinutesAfterTidalExtreme has been added
     */
    public boolean hasMinutesAfterTidalExtreme(
    ) {
        return this._has_minutesAfterTidalExtreme;
    }

    /**
     * Sets the value of field 'minutesAfterTidalExtreme'.
     * 
     * @param minutesAfterTidalExtreme the value of field 'minutesAfterTidalExtreme'.
     */
    public void setMinutesAfterTidalExtreme(
            final long minutesAfterTidalExtreme) {
        this._minutesAfterTidalExtreme = minutesAfterTidalExtreme;
        this._has_minutesAfterTidalExtreme = true;
    }

    /**
     * Sets the value of field 'minutesAfterTidalExtremeAttributeId'.
     * 
     * @param minutesAfterTidalExtremeAttributeId the value of field 'minutesAfterTidalExtremeAttributeId'.
     */
    public void setMinutesAfterTidalExtremeAttributeId(
            final java.lang.String minutesAfterTidalExtremeAttributeId) {
        this._minutesAfterTidalExtremeAttributeId = minutesAfterTidalExtremeAttributeId;
    }

}
