package nl.ixvodex.fews.castor;

/**
 * Class ReportHwLwTableInstanceComplexType.
 */
public class ReportHwLwTableInstanceComplexType extends nl.ixvodex.fews.castor.ReportTableInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _hwLwTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportHwLwTableInstanceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportHwLwTableInstanceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hwLwTimeSeries'.
     * 
     * @return the value of field 'HwLwTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getHwLwTimeSeries(
    ) {
        return this._hwLwTimeSeries;
    }

    /**
     * Sets the value of field 'hwLwTimeSeries'.
     * 
     * @param hwLwTimeSeries the value of field 'hwLwTimeSeries'.
     */
    public void setHwLwTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType hwLwTimeSeries) {
        this._hwLwTimeSeries = hwLwTimeSeries;
    }

}
