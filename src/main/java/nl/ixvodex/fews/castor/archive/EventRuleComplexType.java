/*
 * Pairs an event type id with a lifetime of type CalendarTimeSpanComplexType. Both are plain
 * references with no checks, so each reads as null until set. The lifetime is stored and returned
 * as the same instance.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type EventRuleComplexType.
 */
public class EventRuleComplexType implements java.io.Serializable {

    private String _eventTypeId;
    private nl.ixvodex.fews.castor.archive.CalendarTimeSpanComplexType _lifeTime;

    public String getEventTypeId() {
        return this._eventTypeId;
    }

    public void setEventTypeId(final String eventTypeId) {
        this._eventTypeId = eventTypeId;
    }

    public nl.ixvodex.fews.castor.archive.CalendarTimeSpanComplexType getLifeTime() {
        return this._lifeTime;
    }

    public void setLifeTime(final nl.ixvodex.fews.castor.archive.CalendarTimeSpanComplexType lifeTime) {
        this._lifeTime = lifeTime;
    }
}
