package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedRestSettingsComplexType.
 */
public class DeprecatedRestSettingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeZoneComplexType _timeZone;

    private java.lang.String _dateTimeFormat;

    private nl.ixvodex.fews.castor.pi.TimeStepComplexType _cardinalTimestep;

    private java.lang.String _geoDatum;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedRestSettingsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedRestSettingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cardinalTimestep'.
     * 
     * @return the value of field 'CardinalTimestep'.
     */
    public nl.ixvodex.fews.castor.pi.TimeStepComplexType getCardinalTimestep(
    ) {
        return this._cardinalTimestep;
    }

    /**
     * Returns the value of field 'dateTimeFormat'.
     * 
     * @return the value of field 'DateTimeFormat'.
     */
    public java.lang.String getDateTimeFormat(
    ) {
        return this._dateTimeFormat;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'timeZone'.
     * 
     * @return the value of field 'TimeZone'.
     */
    public nl.ixvodex.fews.castor.TimeZoneComplexType getTimeZone(
    ) {
        return this._timeZone;
    }

    /**
     * Sets the value of field 'cardinalTimestep'.
     * 
     * @param cardinalTimestep the value of field 'cardinalTimestep'.
     */
    public void setCardinalTimestep(
            final nl.ixvodex.fews.castor.pi.TimeStepComplexType cardinalTimestep) {
        this._cardinalTimestep = cardinalTimestep;
    }

    /**
     * Sets the value of field 'dateTimeFormat'.
     * 
     * @param dateTimeFormat the value of field 'dateTimeFormat'.
     */
    public void setDateTimeFormat(
            final java.lang.String dateTimeFormat) {
        this._dateTimeFormat = dateTimeFormat;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'timeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final nl.ixvodex.fews.castor.TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    }

}
