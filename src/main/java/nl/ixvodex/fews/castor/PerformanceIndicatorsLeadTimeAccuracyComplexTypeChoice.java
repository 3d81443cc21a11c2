package nl.ixvodex.fews.castor;

/**
 * Class PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice.
 */
public class PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _leadTime;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _leadTimeWindow;


      //----------------/
     //- Constructors -/
    //----------------/

    public PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'leadTime'.
     * 
     * @return the value of field 'LeadTime'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getLeadTime(
    ) {
        return this._leadTime;
    }

    /**
     * Returns the value of field 'leadTimeWindow'.
     * 
     * @return the value of field 'LeadTimeWindow'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getLeadTimeWindow(
    ) {
        return this._leadTimeWindow;
    }

    /**
     * Sets the value of field 'leadTime'.
     * 
     * @param leadTime the value of field 'leadTime'.
     */
    public void setLeadTime(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType leadTime) {
        this._leadTime = leadTime;
    }

    /**
     * Sets the value of field 'leadTimeWindow'.
     * 
     * @param leadTimeWindow the value of field 'leadTimeWindow'.
     */
    public void setLeadTimeWindow(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType leadTimeWindow) {
        this._leadTimeWindow = leadTimeWindow;
    }

}
