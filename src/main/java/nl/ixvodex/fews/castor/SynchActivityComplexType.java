package nl.ixvodex.fews.castor;

/**
 * Class SynchActivityComplexType.
 */
public class SynchActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _channelId;

    private java.lang.String _id;

    private boolean _ignoreMaxSynchPeriod;

    private nl.ixvodex.fews.castor.Modifiers _modifiers;

    private boolean _optional;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _overrulingMaxSynchPeriod;

    private nl.ixvodex.fews.castor.Schedule _schedule;

    private long _timeOut;

    private nl.ixvodex.fews.castor.Triggers _triggers;


      //----------------/
     //- Constructors -/
    //----------------/

    public SynchActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SynchActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'channelId'.
     * 
     * @return the value of field 'ChannelId'.
     */
    public java.lang.String getChannelId(
    ) {
        return this._channelId;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'ignoreMaxSynchPeriod'.
     * 
     * @return the value of field 'IgnoreMaxSynchPeriod'.
     */
    public boolean getIgnoreMaxSynchPeriod(
    ) {
        return this._ignoreMaxSynchPeriod;
    }

    /**
     * Returns the value of field 'modifiers'.
     * 
     * @return the value of field 'Modifiers'.
     */
    public nl.ixvodex.fews.castor.Modifiers getModifiers(
    ) {
        return this._modifiers;
    }

    /**
     * Returns the value of field 'optional'.
     * 
     * @return the value of field 'Optional'.
     */
    public boolean getOptional(
    ) {
        return this._optional;
    }

    /**
     * Returns the value of field 'overrulingMaxSynchPeriod'.
     * 
     * @return the value of field 'OverrulingMaxSynchPeriod'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getOverrulingMaxSynchPeriod(
    ) {
        return this._overrulingMaxSynchPeriod;
    }

    /**
     * Returns the value of field 'schedule'.
     * 
     * @return the value of field 'Schedule'.
     */
    public nl.ixvodex.fews.castor.Schedule getSchedule(
    ) {
        return this._schedule;
    }

    /**
     * Returns the value of field 'timeOut'.
     * 
     * @return the value of field 'TimeOut'.
     */
    public long getTimeOut(
    ) {
        return this._timeOut;
    }

    /**
     * Returns the value of field 'triggers'.
     * 
     * @return the value of field 'Triggers'.
     */
    public nl.ixvodex.fews.castor.Triggers getTriggers(
    ) {
        return this._triggers;
    }

    /**
     * Sets the value of field 'channelId'.
     * 
     * @param channelId the value of field 'channelId'.
     */
    public void setChannelId(
            final java.lang.String channelId) {
        this._channelId = channelId;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'ignoreMaxSynchPeriod'.
     * 
     * @param ignoreMaxSynchPeriod the value of field 'ignoreMaxSynchPeriod'.
     */
    public void setIgnoreMaxSynchPeriod(
            final boolean ignoreMaxSynchPeriod) {
        this._ignoreMaxSynchPeriod = ignoreMaxSynchPeriod;
    }

    /**
     * Sets the value of field 'modifiers'.
     * 
     * @param modifiers the value of field 'modifiers'.
     */
    public void setModifiers(
            final nl.ixvodex.fews.castor.Modifiers modifiers) {
        this._modifiers = modifiers;
    }

    /**
     * Sets the value of field 'optional'.
     * 
     * @param optional the value of field 'optional'.
     */
    public void setOptional(
            final boolean optional) {
        this._optional = optional;
    }

    /**
     * Sets the value of field 'overrulingMaxSynchPeriod'.
     * 
     * @param overrulingMaxSynchPeriod the value of field 'overrulingMaxSynchPeriod'.
     */
    public void setOverrulingMaxSynchPeriod(
            final nl.ixvodex.fews.castor.TimeSpanComplexType overrulingMaxSynchPeriod) {
        this._overrulingMaxSynchPeriod = overrulingMaxSynchPeriod;
    }

    /**
     * Sets the value of field 'schedule'.
     * 
     * @param schedule the value of field 'schedule'.
     */
    public void setSchedule(
            final nl.ixvodex.fews.castor.Schedule schedule) {
        this._schedule = schedule;
    }

    /**
     * Sets the value of field 'timeOut'.
     * 
     * @param timeOut the value of field 'timeOut'.
     */
    public void setTimeOut(
            final long timeOut) {
        this._timeOut = timeOut;
    }

    /**
     * Sets the value of field 'triggers'.
     * 
     * @param triggers the value of field 'triggers'.
     */
    public void setTriggers(
            final nl.ixvodex.fews.castor.Triggers triggers) {
        this._triggers = triggers;
    }

}
