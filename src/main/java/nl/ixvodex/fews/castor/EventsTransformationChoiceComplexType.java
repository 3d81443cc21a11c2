/*
 * Holds up to six optional parts of an events transformation as plain object references: discharge
 * volume, mean discharge volume, duration, duration per event, maximum and number of events. Each
 * part has a getter and a setter. Each setter writes only its own field and none clears the
 * others, so any number of the six can be non-null at once. Nothing is derived, validated or
 * shared between the fields, and the accessors may be called in any order.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EventsTransformationChoiceComplexType.
 * 
 * Bound through EventsTransformationChoiceComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class EventsTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dischargeVolume.
     */
    private EventsDischargeVolumeComplexType _dischargeVolume;

    /**
     * Field _dischargeMeanVolume.
     */
    private EventsDischargeMeanVolumeComplexType _dischargeMeanVolume;

    /**
     * Field _duration.
     */
    private EventsDurationComplexType _duration;

    /**
     * Field _durationPerEvent.
     */
    private EventsDurationPerEventComplexType _durationPerEvent;

    /**
     * Field _maximum.
     */
    private EventsMaximumComplexType _maximum;

    /**
     * Field _numberOfEvents.
     */
    private EventsNumberOfEventsComplexType _numberOfEvents;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventsTransformationChoiceComplexType() {
        // The no-argument constructor leaves all six references null, so any getter called before
        // its setter returns null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public EventsDischargeMeanVolumeComplexType getDischargeMeanVolume() {
        // Each getter returns the stored reference itself, so the caller and this object share the
        // same part object.
        return this._dischargeMeanVolume;
    }

    public EventsDischargeVolumeComplexType getDischargeVolume() {
        return this._dischargeVolume;
    }

    public EventsDurationComplexType getDuration() {
        return this._duration;
    }

    public EventsDurationPerEventComplexType getDurationPerEvent() {
        return this._durationPerEvent;
    }

    public EventsMaximumComplexType getMaximum() {
        return this._maximum;
    }

    public EventsNumberOfEventsComplexType getNumberOfEvents() {
        return this._numberOfEvents;
    }

    /**
     * Stores the reference as given, null included; passing null through a setter is the only way
     * this class clears a part again.
     */
    public void setDischargeMeanVolume(final EventsDischargeMeanVolumeComplexType dischargeMeanVolume) {
        this._dischargeMeanVolume = dischargeMeanVolume;
    }

    public void setDischargeVolume(final EventsDischargeVolumeComplexType dischargeVolume) {
        this._dischargeVolume = dischargeVolume;
    }

    public void setDuration(final EventsDurationComplexType duration) {
        this._duration = duration;
    }

    public void setDurationPerEvent(final EventsDurationPerEventComplexType durationPerEvent) {
        this._durationPerEvent = durationPerEvent;
    }

    public void setMaximum(final EventsMaximumComplexType maximum) {
        this._maximum = maximum;
    }

    public void setNumberOfEvents(final EventsNumberOfEventsComplexType numberOfEvents) {
        this._numberOfEvents = numberOfEvents;
    }

}
