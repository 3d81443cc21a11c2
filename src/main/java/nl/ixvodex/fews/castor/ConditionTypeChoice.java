package nl.ixvodex.fews.castor;

/**
 * Class ConditionTypeChoice.
 */
public class ConditionTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.IfForecastPublished _ifForecastPublished;

    private nl.ixvodex.fews.castor.IfForecastValue _ifForecastValue;

    private nl.ixvodex.fews.castor.IfForecastPublicationTime _ifForecastPublicationTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConditionTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ConditionTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ifForecastPublicationTime'.
     * 
     * @return the value of field 'IfForecastPublicationTime'.
     */
    public nl.ixvodex.fews.castor.IfForecastPublicationTime getIfForecastPublicationTime(
    ) {
        return this._ifForecastPublicationTime;
    }

    /**
     * Returns the value of field 'ifForecastPublished'.
     * 
     * @return the value of field 'IfForecastPublished'.
     */
    public nl.ixvodex.fews.castor.IfForecastPublished getIfForecastPublished(
    ) {
        return this._ifForecastPublished;
    }

    /**
     * Returns the value of field 'ifForecastValue'.
     * 
     * @return the value of field 'IfForecastValue'.
     */
    public nl.ixvodex.fews.castor.IfForecastValue getIfForecastValue(
    ) {
        return this._ifForecastValue;
    }

    /**
     * Sets the value of field 'ifForecastPublicationTime'.
     * 
     * @param ifForecastPublicationTime the value of field 'ifForecastPublicationTime'.
     */
    public void setIfForecastPublicationTime(
            final nl.ixvodex.fews.castor.IfForecastPublicationTime ifForecastPublicationTime) {
        this._ifForecastPublicationTime = ifForecastPublicationTime;
    }

    /**
     * Sets the value of field 'ifForecastPublished'.
     * 
     * @param ifForecastPublished the value of field 'ifForecastPublished'.
     */
    public void setIfForecastPublished(
            final nl.ixvodex.fews.castor.IfForecastPublished ifForecastPublished) {
        this._ifForecastPublished = ifForecastPublished;
    }

    /**
     * Sets the value of field 'ifForecastValue'.
     * 
     * @param ifForecastValue the value of field 'ifForecastValue'.
     */
    public void setIfForecastValue(
            final nl.ixvodex.fews.castor.IfForecastValue ifForecastValue) {
        this._ifForecastValue = ifForecastValue;
    }

}
