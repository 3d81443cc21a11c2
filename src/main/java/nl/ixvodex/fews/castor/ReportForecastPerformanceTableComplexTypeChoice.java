package nl.ixvodex.fews.castor;

/**
 * Class ReportForecastPerformanceTableComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ReportForecastPerformanceTableComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _numberOfRecentForecasts.
     */
    private java.lang.Object _numberOfRecentForecasts;

    /**
     * Field _searchPeriod.
     */
    private java.lang.Object _searchPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportForecastPerformanceTableComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getNumberOfRecentForecasts() {
        return this._numberOfRecentForecasts;
    }

    public java.lang.Object getSearchPeriod() {
        return this._searchPeriod;
    }

    public void setNumberOfRecentForecasts(final java.lang.Object numberOfRecentForecasts) {
        this._numberOfRecentForecasts = numberOfRecentForecasts;
    }

    public void setSearchPeriod(final java.lang.Object searchPeriod) {
        this._searchPeriod = searchPeriod;
    }

}
