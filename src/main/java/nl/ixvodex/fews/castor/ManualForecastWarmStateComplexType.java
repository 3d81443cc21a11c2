package nl.ixvodex.fews.castor;

/**
 * Class ManualForecastWarmStateComplexType.
 */
public class ManualForecastWarmStateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.StateSearchPeriod _stateSearchPeriod;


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
    public nl.ixvodex.fews.castor.StateSearchPeriod getStateSearchPeriod(
    ) {
        return this._stateSearchPeriod;
    }

    /**
     * Sets the value of field 'stateSearchPeriod'.
     * 
     * @param stateSearchPeriod the value of field 'stateSearchPeriod'.
     */
    public void setStateSearchPeriod(
            final nl.ixvodex.fews.castor.StateSearchPeriod stateSearchPeriod) {
        this._stateSearchPeriod = stateSearchPeriod;
    }

}
