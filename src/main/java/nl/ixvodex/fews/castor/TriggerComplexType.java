package nl.ixvodex.fews.castor;

/**
 * Class TriggerComplexType.
 */
public class TriggerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _activityId;

    private boolean _onlyForCurrentForecasts;

    private boolean _useLastSynchTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public TriggerComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TriggerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activityId'.
     * 
     * @return the value of field 'ActivityId'.
     */
    public java.lang.String getActivityId(
    ) {
        return this._activityId;
    }

    /**
     * Returns the value of field 'onlyForCurrentForecasts'.
     * 
     * @return the value of field 'OnlyForCurrentForecasts'.
     */
    public boolean getOnlyForCurrentForecasts(
    ) {
        return this._onlyForCurrentForecasts;
    }

    /**
     * Returns the value of field 'useLastSynchTime'.
     * 
     * @return the value of field 'UseLastSynchTime'.
     */
    public boolean getUseLastSynchTime(
    ) {
        return this._useLastSynchTime;
    }

    /**
     * Sets the value of field 'activityId'.
     * 
     * @param activityId the value of field 'activityId'.
     */
    public void setActivityId(
            final java.lang.String activityId) {
        this._activityId = activityId;
    }

    /**
     * Sets the value of field 'onlyForCurrentForecasts'.
     * 
     * @param onlyForCurrentForecasts the value of field 'onlyForCurrentForecasts'.
     */
    public void setOnlyForCurrentForecasts(
            final boolean onlyForCurrentForecasts) {
        this._onlyForCurrentForecasts = onlyForCurrentForecasts;
    }

    /**
     * Sets the value of field 'useLastSynchTime'.
     * 
     * @param useLastSynchTime the value of field 'useLastSynchTime'.
     */
    public void setUseLastSynchTime(
            final boolean useLastSynchTime) {
        this._useLastSynchTime = useLastSynchTime;
    }

}
