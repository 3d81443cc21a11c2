package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeChoice.
 */
public class SelectNumberedTidalLowsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _minutesBeforeTidalExtreme;

    /**
     * keeps track of state for field: _minutesBeforeTidalExtreme
     */
    private boolean _has_minutesBeforeTidalExtreme;

    private java.lang.String _minutesBeforeTidalExtremeAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMinutesBeforeTidalExtreme(
    ) {
        this._has_minutesBeforeTidalExtreme= false;
    }

    /**
     * Returns the value of field 'minutesBeforeTidalExtreme'.
     * 
     * @return the value of field 'MinutesBeforeTidalExtreme'.
     */
    public long getMinutesBeforeTidalExtreme(
    ) {
        return this._minutesBeforeTidalExtreme;
    }

    /**
     * Returns the value of field 'minutesBeforeTidalExtremeAttributeId'.
     * 
     * @return the value of field 'MinutesBeforeTidalExtremeAttributeId'.
     */
    public java.lang.String getMinutesBeforeTidalExtremeAttributeId(
    ) {
        return this._minutesBeforeTidalExtremeAttributeId;
    }

    /**
     * Method hasMinutesBeforeTidalExtreme.
     * 
     * @return true if at least one MinutesBeforeTidalExtreme has been added
     */
    public boolean hasMinutesBeforeTidalExtreme(
    ) {
        return this._has_minutesBeforeTidalExtreme;
    }

    /**
     * Sets the value of field 'minutesBeforeTidalExtreme'.
     * 
     * @param minutesBeforeTidalExtreme the value of field 'minutesBeforeTidalExtreme'.
     */
    public void setMinutesBeforeTidalExtreme(
            final long minutesBeforeTidalExtreme) {
        this._minutesBeforeTidalExtreme = minutesBeforeTidalExtreme;
        this._has_minutesBeforeTidalExtreme = true;
    }

    /**
     * Sets the value of field 'minutesBeforeTidalExtremeAttributeId'.
     * 
     * @param minutesBeforeTidalExtremeAttributeId the value of field 'minutesBeforeTidalExtremeAttributeId'.
     */
    public void setMinutesBeforeTidalExtremeAttributeId(
            final java.lang.String minutesBeforeTidalExtremeAttributeId) {
        this._minutesBeforeTidalExtremeAttributeId = minutesBeforeTidalExtremeAttributeId;
    }

}
