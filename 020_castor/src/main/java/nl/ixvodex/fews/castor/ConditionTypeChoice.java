package nl.ixvodex.fews.castor;

/**
 * Class ConditionTypeChoice.
 */
public class ConditionTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ifForecastPublished;

    private java.lang.String _ifForecastValue;

    private java.lang.String _ifForecastPublicationTime;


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
    public java.lang.String getIfForecastPublicationTime(
    ) {
        return this._ifForecastPublicationTime;
    }

    /**
     * Returns the value of field 'ifForecastPublished'.
     * 
     * @return the value of field 'IfForecastPublished'.
     */
    public java.lang.String getIfForecastPublished(
    ) {
        return this._ifForecastPublished;
    }

    /**
     * Returns the value of field 'ifForecastValue'.
     * 
     * @return the value of field 'IfForecastValue'.
     */
    public java.lang.String getIfForecastValue(
    ) {
        return this._ifForecastValue;
    }

    /**
     * Sets the value of field 'ifForecastPublicationTime'.
     * 
     * @param ifForecastPublicationTime the value of field 'ifForecastPublicationTime'.
     */
    public void setIfForecastPublicationTime(
            final java.lang.String ifForecastPublicationTime) {
        this._ifForecastPublicationTime = ifForecastPublicationTime;
    }

    /**
     * Sets the value of field 'ifForecastPublished'.
     * 
     * @param ifForecastPublished the value of field 'ifForecastPublished'.
     */
    public void setIfForecastPublished(
            final java.lang.String ifForecastPublished) {
        this._ifForecastPublished = ifForecastPublished;
    }

    /**
     * Sets the value of field 'ifForecastValue'.
     * 
     * @param ifForecastValue the value of field 'ifForecastValue'.
     */
    public void setIfForecastValue(
            final java.lang.String ifForecastValue) {
        this._ifForecastValue = ifForecastValue;
    }

}
