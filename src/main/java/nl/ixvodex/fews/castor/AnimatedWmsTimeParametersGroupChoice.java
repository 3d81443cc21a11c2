package nl.ixvodex.fews.castor;

/**
 * Class AnimatedWmsTimeParametersGroupChoice.
 */
public class AnimatedWmsTimeParametersGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WmsDateTimeParameterComplexType _dateTimeParameter;

    private nl.ixvodex.fews.castor.WmsTimeIndexParameterComplexType _timeIndexParameter;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnimatedWmsTimeParametersGroupChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dateTimeParameter'.
     * 
     * @return the value of field 'DateTimeParameter'.
     */
    public nl.ixvodex.fews.castor.WmsDateTimeParameterComplexType getDateTimeParameter(
    ) {
        return this._dateTimeParameter;
    }

    /**
     * Returns the value of field 'timeIndexParameter'.
     * 
     * @return the value of field 'TimeIndexParameter'.
     */
    public nl.ixvodex.fews.castor.WmsTimeIndexParameterComplexType getTimeIndexParameter(
    ) {
        return this._timeIndexParameter;
    }

    /**
     * Sets the value of field 'dateTimeParameter'.
     * 
     * @param dateTimeParameter the value of field 'dateTimeParameter'.
     */
    public void setDateTimeParameter(
            final nl.ixvodex.fews.castor.WmsDateTimeParameterComplexType dateTimeParameter) {
        this._dateTimeParameter = dateTimeParameter;
    }

    /**
     * Sets the value of field 'timeIndexParameter'.
     * 
     * @param timeIndexParameter the value of field 'timeIndexParameter'.
     */
    public void setTimeIndexParameter(
            final nl.ixvodex.fews.castor.WmsTimeIndexParameterComplexType timeIndexParameter) {
        this._timeIndexParameter = timeIndexParameter;
    }

}
