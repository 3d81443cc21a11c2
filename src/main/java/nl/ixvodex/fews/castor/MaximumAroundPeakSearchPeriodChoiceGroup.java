package nl.ixvodex.fews.castor;

/**
 * Class MaximumAroundPeakSearchPeriodChoiceGroup.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class MaximumAroundPeakSearchPeriodChoiceGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeWindow.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _timeWindow;

    /**
     * Field _timeWindowInWholeDays.
     */
    private int _timeWindowInWholeDays;

    /**
     * keeps track of state for field: _timeWindowInWholeDays
     */
    private boolean _has_timeWindowInWholeDays;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaximumAroundPeakSearchPeriodChoiceGroup() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.TimeSpanComplexType getTimeWindow() {
        return this._timeWindow;
    }

    public int getTimeWindowInWholeDays() {
        return this._timeWindowInWholeDays;
    }

    public boolean hasTimeWindowInWholeDays() {
        return this._has_timeWindowInWholeDays;
    }

    public void setTimeWindow(final nl.ixvodex.fews.castor.TimeSpanComplexType timeWindow) {
        this._timeWindow = timeWindow;
    }

    public void setTimeWindowInWholeDays(final int timeWindowInWholeDays) {
        this._timeWindowInWholeDays = timeWindowInWholeDays;
        this._has_timeWindowInWholeDays = true;
    }

}
