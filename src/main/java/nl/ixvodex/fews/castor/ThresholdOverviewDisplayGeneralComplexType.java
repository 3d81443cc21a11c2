package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewDisplayGeneralComplexType.
 */
public class ThresholdOverviewDisplayGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _displayName;

    private nl.ixvodex.fews.castor.ForecastFilterComplexType _forecastFilter;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewDisplayGeneralComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayName'.
     * 
     * @return the value of field 'DisplayName'.
     */
    public java.lang.String getDisplayName(
    ) {
        return this._displayName;
    }

    /**
     * Returns the value of field 'forecastFilter'.
     * 
     * @return the value of field 'ForecastFilter'.
     */
    public nl.ixvodex.fews.castor.ForecastFilterComplexType getForecastFilter(
    ) {
        return this._forecastFilter;
    }

    /**
     * Sets the value of field 'displayName'.
     * 
     * @param displayName the value of field 'displayName'.
     */
    public void setDisplayName(
            final java.lang.String displayName) {
        this._displayName = displayName;
    }

    /**
     * Sets the value of field 'forecastFilter'.
     * 
     * @param forecastFilter the value of field 'forecastFilter'.
     */
    public void setForecastFilter(
            final nl.ixvodex.fews.castor.ForecastFilterComplexType forecastFilter) {
        this._forecastFilter = forecastFilter;
    }

}
