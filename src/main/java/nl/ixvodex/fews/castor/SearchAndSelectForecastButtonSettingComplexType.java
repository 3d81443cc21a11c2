package nl.ixvodex.fews.castor;

/**
 * Class SearchAndSelectForecastButtonSettingComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class SearchAndSelectForecastButtonSettingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _forecastSearchPeriod.
     */
    private java.lang.Object _forecastSearchPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public SearchAndSelectForecastButtonSettingComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getForecastSearchPeriod() {
        return this._forecastSearchPeriod;
    }

}
