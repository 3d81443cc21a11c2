package nl.ixvodex.fews.castor;

/**
 * Class ManualForecastWarmStateComplexType.
 */
public class ManualForecastWarmStateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateSearchPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public ManualForecastWarmStateComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'stateSearchPeriod'.
     * 
     * @return the value of field 'StateSearchPeriod'.
     */
    public java.lang.String getStateSearchPeriod(
    ) {
        return this._stateSearchPeriod;
    }

}
