/*
 * Holds one correlation event: an id, a value, a comment and a time, usually built by
 * createFromCastor, which resolves the Castor date and time fields with the given time zone. When
 * a Castor object is present it also supplies up to five tags and the hash code. Equality checks
 * the hash code first, then id, value, time, time availability and tags. compareTo orders by the
 * string form of both objects, which for an event is its id. The active flag is the only mutable
 * state and takes part in neither equals nor hashCode.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CorrelationEventComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.Clasz;

public final class CorrelationEvent implements Comparable {

    public static final Clasz<CorrelationEvent> clasz = Clasz.get(CorrelationEvent.class);
    private final String eventId;
    private final float value;
    private final boolean timeAvailable;
    private final String comment;
    private final long time;
    private int cachedHashCode = 0;
    private boolean active = true;
    private final CorrelationEventComplexType castor;

    public CorrelationEvent(CorrelationEventComplexType castor, String eventId, float value, String comment, long time) {
        this.castor = castor;
        this.eventId = eventId;
        this.value = value;
        this.comment = comment;
        // Events built without a Castor object count as having a time; otherwise the time is
        // available only when the Castor object carries one.
        this.timeAvailable = castor == null || castor.getTime() != null;
        this.time = time;
    }

    /**
     * @param castorEvent the castor object representing the event in its native form (never null);
     * @param timeZone    the timeZone to apply on the castor
     */
    public static CorrelationEvent createFromCastor(CorrelationEventComplexType castorEvent, TimeZone timeZone) {
        if (castorEvent == null) {
            throw new IllegalArgumentException("Argument 'castorEvent' missing");
        }

        return new CorrelationEvent(castorEvent, castorEvent.getEventId(), castorEvent.getValue(), castorEvent.getComment(),
                CastorUtils.getDateTime(castorEvent.getDate(), castorEvent.getTime(), timeZone));
    }

    public String getId() {
        return eventId;
    }

    public float getValue() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    public boolean isTimeAvailable() {
        return timeAvailable;
    }

    /**
     * Returns a new list of the non-null tag fields in the order tag, tag1 to tag4, or an empty
     * list when there is no Castor object.
     */
    public List<String> getTags() {
        List<String> tags = new ArrayList<String>();
        if (castor != null) {
            if (castor.getTag() != null) tags.add(castor.getTag());
            if (castor.getTag1() != null) tags.add(castor.getTag1());
            if (castor.getTag2() != null) tags.add(castor.getTag2());
            if (castor.getTag3() != null) tags.add(castor.getTag3());
            if (castor.getTag4() != null) tags.add(castor.getTag4());
        }
        return tags;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return eventId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true; // Identical object
        if (obj == null) return false; // Test for null object
        // Because hashes are compared first, events whose Castor objects hash differently are
        // unequal even when all their fields match.
        if (hashCode() != obj.hashCode()) return false; // Fastest check
        if (!(obj instanceof CorrelationEvent)) return false; // Fast check, implies obj is not null
        CorrelationEvent other = (CorrelationEvent) obj;
        if (!eventId.equals(other.eventId)) return false;
        if (this.value != other.value) return false;
        if (this.time != other.time) return false;
        if (this.timeAvailable != other.timeAvailable) return false;
        return getTags().equals(other.getTags());
    }

    @Override
    public int hashCode() {
        // All events without a Castor object share hash code 0, so equals falls through to the
        // field checks for them.
        if (castor == null) return 0;

        // Zero also means not yet computed, so a Castor hash of 0 is recomputed on every call.
        if (cachedHashCode == 0) cachedHashCode = castor.hashCode();

        return cachedHashCode;
    }

    @Override
    public int compareTo(Object o) {
        // Uses the argument's toString, so a non-event argument is compared by its string form,
        // and a null argument throws NullPointerException.
        return toString().compareTo(o.toString());
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
