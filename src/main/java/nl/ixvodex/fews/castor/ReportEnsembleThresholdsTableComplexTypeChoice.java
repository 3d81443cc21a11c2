package nl.ixvodex.fews.castor;

/**
 * Class ReportEnsembleThresholdsTableComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ReportEnsembleThresholdsTableComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _numberOfForecasts.
     */
    private int _numberOfForecasts;

    /**
     * Field _searchPeriod.
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _searchPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportEnsembleThresholdsTableComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public int getNumberOfForecasts() {
        return this._numberOfForecasts;
    }

    public nl.ixvodex.fews.castor.RelativePeriodComplexType getSearchPeriod() {
        return this._searchPeriod;
    }

}
