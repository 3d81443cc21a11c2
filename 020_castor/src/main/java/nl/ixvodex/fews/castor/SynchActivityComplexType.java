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

    private java.lang.String _modifiers;

    private boolean _optional;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _overrulingMaxSynchPeriod;

    private java.lang.String _schedule;

    private long _timeOut;

    private java.lang.String _triggers;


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
    public java.lang.String getModifiers(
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
    public java.lang.String getSchedule(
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
    public java.lang.String getTriggers(
    ) {
        return this._triggers;
    }

}
