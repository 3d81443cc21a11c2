package nl.ixvodex.fews.castor;

/**
 * Class AdditionalFilterTimeSeriesComplexType.
 */
public class AdditionalFilterTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals _locationFunctionEquals;

    private nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexTypeChoice _additionalFilterTimeSeriesComplexTypeChoice;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdditionalFilterTimeSeriesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'additionalFilterTimeSeriesComplexTypeChoice'.
     * 
     * @return the value of field 'AdditionalFilterTimeSeriesComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexTypeChoice getAdditionalFilterTimeSeriesComplexTypeChoice(
    ) {
        return this._additionalFilterTimeSeriesComplexTypeChoice;
    }

    /**
     * Returns the value of field 'locationFunctionEquals'.
     * 
     * @return the value of field 'LocationFunctionEquals'.
     */
    public nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals getLocationFunctionEquals(
    ) {
        return this._locationFunctionEquals;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Sets the value of field 'additionalFilterTimeSeriesComplexTypeChoice'.
     * 
     * @param additionalFilterTimeSeriesComplexTypeChoice the value of field 'additionalFilterTimeSeriesComplexTypeChoice'.
     */
    public void setAdditionalFilterTimeSeriesComplexTypeChoice(
            final nl.ixvodex.fews.castor.AdditionalFilterTimeSeriesComplexTypeChoice additionalFilterTimeSeriesComplexTypeChoice) {
        this._additionalFilterTimeSeriesComplexTypeChoice = additionalFilterTimeSeriesComplexTypeChoice;
    }

    /**
     * Sets the value of field 'locationFunctionEquals'.
     * 
     * @param locationFunctionEquals the value of field 'locationFunctionEquals'.
     */
    public void setLocationFunctionEquals(
            final nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals locationFunctionEquals) {
        this._locationFunctionEquals = locationFunctionEquals;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

}
