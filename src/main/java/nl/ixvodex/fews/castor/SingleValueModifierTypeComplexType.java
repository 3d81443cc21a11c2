package nl.ixvodex.fews.castor;

/**
 * Class SingleValueModifierTypeComplexType.
 */
public class SingleValueModifierTypeComplexType extends nl.ixvodex.fews.castor.TimeSeriesModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.HardLimitsComplexType _hardLimits;

    private nl.ixvodex.fews.castor.OneDateModifierDatesGroup _oneDateModifierDatesGroup;

    private nl.ixvodex.fews.castor.SingleValueModifierTypeComplexTypeChoice _singleValueModifierTypeComplexTypeChoice;

    private nl.ixvodex.fews.castor.SoftLimitsComplexType _softLimits;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public SingleValueModifierTypeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SingleValueModifierTypeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hardLimits'.
     * 
     * @return the value of field 'HardLimits'.
     */
    public nl.ixvodex.fews.castor.HardLimitsComplexType getHardLimits(
    ) {
        return this._hardLimits;
    }

    /**
     * Returns the value of field 'oneDateModifierDatesGroup'.
     * 
     * @return the value of field 'OneDateModifierDatesGroup'.
     */
    public nl.ixvodex.fews.castor.OneDateModifierDatesGroup getOneDateModifierDatesGroup(
    ) {
        return this._oneDateModifierDatesGroup;
    }

    /**
     * Returns the value of field 'singleValueModifierTypeComplexTypeChoice'.
     * 
     * @return the value of field 'SingleValueModifierTypeComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SingleValueModifierTypeComplexTypeChoice getSingleValueModifierTypeComplexTypeChoice(
    ) {
        return this._singleValueModifierTypeComplexTypeChoice;
    }

    /**
     * Returns the value of field 'softLimits'.
     * 
     * @return the value of field 'SoftLimits'.
     */
    public nl.ixvodex.fews.castor.SoftLimitsComplexType getSoftLimits(
    ) {
        return this._softLimits;
    }

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(
    ) {
        return this._timeSeries;
    }

    /**
     * Sets the value of field 'hardLimits'.
     * 
     * @param hardLimits the value of field 'hardLimits'.
     */
    public void setHardLimits(
            final nl.ixvodex.fews.castor.HardLimitsComplexType hardLimits) {
        this._hardLimits = hardLimits;
    }

    /**
     * Sets the value of field 'oneDateModifierDatesGroup'.
     * 
     * @param oneDateModifierDatesGroup the value of field 'oneDateModifierDatesGroup'.
     */
    public void setOneDateModifierDatesGroup(
            final nl.ixvodex.fews.castor.OneDateModifierDatesGroup oneDateModifierDatesGroup) {
        this._oneDateModifierDatesGroup = oneDateModifierDatesGroup;
    }

    /**
     * Sets the value of field 'singleValueModifierTypeComplexTypeChoice'.
     * 
     * @param singleValueModifierTypeComplexTypeChoice the value of field 'singleValueModifierTypeComplexTypeChoice'.
     */
    public void setSingleValueModifierTypeComplexTypeChoice(
            final nl.ixvodex.fews.castor.SingleValueModifierTypeComplexTypeChoice singleValueModifierTypeComplexTypeChoice) {
        this._singleValueModifierTypeComplexTypeChoice = singleValueModifierTypeComplexTypeChoice;
    }

    /**
     * Sets the value of field 'softLimits'.
     * 
     * @param softLimits the value of field 'softLimits'.
     */
    public void setSoftLimits(
            final nl.ixvodex.fews.castor.SoftLimitsComplexType softLimits) {
        this._softLimits = softLimits;
    }

    /**
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
