/*
 * Holds one flood period: its area id, persistent start time, the Period it covers, the details of
 * the triggering event, its status, and flags for visibility, availability and deletion. The
 * identity fields are fixed at construction from a Builder. The descriptive fields are replaced by
 * update only when isUpdateNeeded finds a difference. The hash passed to Entry comes from the area
 * id and the floored start time, while typed equality looks only at the period id and the activity
 * descriptor, and ordering uses period start, descriptor and id.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public final class FloodPeriod extends Entry implements MemorySizeProvider, Comparable<FloodPeriod> {

    public static final Clasz<FloodPeriod> clasz = Clasz.get(FloodPeriod.class);

    /**
     * Placeholder with period NEVER, status ABANDONED, id -1 and minimum times; getMemorySize
     * reports zero for it.
     */
    public static final FloodPeriod NONE;

    // ten days
    public static final long FLOORED_DELTA_MILLIS = 864000000L;

    static {
        // With assertions enabled, class loading fails if a public constructor exists, so
        // instances come only from the private and package-private constructors.
        assert !ClassUtils.containsPublicConstructor(FloodPeriod.class);
        NONE = new FloodPeriod();
    }

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final int periodId;
    private final String areaId;
    private final long persistentStartTime;

    private final long creationTime;
    /**
     * The non-final fields are volatile, so writes by update and the flag setters become visible
     * to other threads.
     */
    private volatile long expiryTime;
    private final int synchLevel;
    private volatile String description;
    private volatile Period period;
    private volatile String eventParameterId;
    private volatile String eventLocationId;
    private volatile long eventTime;
    private volatile String eventThresholdId;

    private volatile FloodPeriodStatus status;
    private volatile boolean visible;
    private volatile boolean available = true;
    private volatile boolean deleted = false;

    private FloodPeriod() {
        // Hash 0 for the placeholder.
        super(0);
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        creationTime = Long.MIN_VALUE;
        persistentStartTime = Long.MIN_VALUE;
        expiryTime = Long.MIN_VALUE;
        periodId = -1;
        description = "none";
        period = Period.NEVER;
        areaId = null;
        eventParameterId = null;
        eventLocationId = null;
        eventTime = Long.MIN_VALUE;
        eventThresholdId = null;
        status = FloodPeriodStatus.ABANDONED;
        synchLevel = -1;
        visible = false;
    }

    FloodPeriod(FloodPeriod.Builder builder, SystemActivityDescriptor systemActivityDescriptor, int periodId, long time, long creationTime) {
        // The hash uses floor(time), not the exact persistent start time stored below, so start
        // times that floor to the same value give the same hash for one area.
        super(calculateHashCode(builder.areaId, floor(time)));
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.periodId = periodId;
        this.creationTime = creationTime;
        // Expiry is capped at DateUtils.YEAR3000, and isUpdateNeeded applies the same cap so a
        // larger builder expiry is not treated as a change each time. For example, Long.MAX_VALUE
        // is stored as YEAR3000, and the same builder later compares equal.
        this.expiryTime = Math.min(builder.expiryTime, DateUtils.YEAR3000);
        this.persistentStartTime = time;
        this.description = builder.description;
        this.status = builder.status;
        this.period = builder.period;
        this.areaId = builder.areaId;
        this.eventParameterId = builder.eventParameterId;
        this.eventLocationId = builder.eventLocationId;
        this.eventTime = builder.eventTime;
        this.eventThresholdId = builder.eventThresholdId;
        this.synchLevel = builder.synchLevel;
        // Starts visible regardless of builder.visible, and update later copies builder.visible.
        this.visible = true;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public int getPeriodId() {
        return periodId;
    }

    public String getDescription() {
        return description;
    }

    public Period getPeriod() {
        return period;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public FloodPeriodStatus getStatus() {
        return status;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isProvisional() {
        return status == FloodPeriodStatus.PROVISIONAL;
    }

    @Override
    public long getMemorySize() {
        if (this == NONE)
            return 0;
        // Counts the object shallowly plus its description string, leaving out the other
        // referenced objects.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(description);
    }

    /**
     * Package-private bulk toggle of visibility on every element; a null element throws.
     */
    static void setVisible(FloodPeriod[] floodPeriods, boolean visible) {
        for (FloodPeriod floodPeriod : floodPeriods)
            floodPeriod.visible = visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Rejects when hashCode() differs, then requires the exact class before the typed
        // comparison.
        if (this.hashCode() != obj.hashCode())
            return false;
        if (FloodPeriod.class != obj.getClass())
            return false;
        return equals((FloodPeriod) obj);
    }

    public boolean equals(FloodPeriod other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (periodId != other.periodId) //start time does not have to match
            return false;
        // Descriptors are compared by reference, not with equals.
        if (systemActivityDescriptor != other.systemActivityDescriptor)
            return false;
        return true;
    }

    @Override
    public int compareTo(FloodPeriod o) {
        // Orders by period start, then descriptor, then period id; unlike equals, the result
        // depends on the period.
        int compare = Long.compare(period.getStartTime(), o.period.getStartTime());
        if (compare != 0)
            return compare;

        compare = systemActivityDescriptor.compareTo(o.systemActivityDescriptor);
        if (compare != 0)
            return compare;

        return Integer.compare(periodId, o.periodId);
    }

    /**
     * If new period has different data then update to new flood period
     *
     * @param builder new period
     * @return flag if was updated or not
     */
    boolean update(FloodPeriod.Builder builder) {
        // Area, start time, period id, creation time, synch level and descriptor are never
        // changed; only the descriptive fields below are.
        if (!isUpdateNeeded(builder))
            return false;

        description = builder.description;
        period = builder.period;
        eventParameterId = builder.eventParameterId;
        eventLocationId = builder.eventLocationId;
        eventTime = builder.eventTime;
        eventThresholdId = builder.eventThresholdId;
        expiryTime = Math.min(builder.expiryTime, DateUtils.YEAR3000);
        status = builder.status;
        visible = builder.visible;

        return true;
    }

    private boolean isUpdateNeeded(Builder builder) {
        // Checks every field that update writes, with the same expiry cap, so true means at least
        // one of them differs.
        if (!TextUtils.equals(description, builder.description))
            return true;
        if (!period.equals(builder.period))
            return true;
        if (!TextUtils.equals(eventParameterId, builder.eventParameterId))
            return true;
        if (!TextUtils.equals(eventLocationId, builder.eventLocationId))
            return true;
        if (eventTime != builder.eventTime)
            return true;
        if (expiryTime != Math.min(builder.expiryTime, DateUtils.YEAR3000))
            return true;
        if (!TextUtils.equals(eventThresholdId, builder.eventThresholdId))
            return true;
        if (status != builder.status)
            return true;
        if (visible != builder.visible)
            return true;
        return false;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getEventParameterId() {
        return eventParameterId;
    }

    public String getEventLocationId() {
        return eventLocationId;
    }

    public long getEventTime() {
        return eventTime;
    }

    public long getPersistentStartTime() {
        return persistentStartTime;
    }

    public String getEventThresholdId() {
        return eventThresholdId;
    }

    public void markAvailable() {
        // Public, while the opposite markUnavailable is package-private.
        available = true;
    }

    void markUnavailable() {
        available = false;
    }

    void markDeleted() {
        // No method in this class clears the flag again.
        deleted = true;
    }

    boolean isDeleted() {
        return deleted;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return "FloodPeriod{" +
                "systemActivityDescriptor=" + systemActivityDescriptor +
                ", periodId=" + periodId +
                ", areaId='" + areaId + '\'' +
                ", period=" + period +
                ", eventParameterId='" + eventParameterId + '\'' +
                ", eventLocationId='" + eventLocationId + '\'' +
                ", eventTime=" + DateUtils.toString(eventTime) +
                ", eventThresholdId='" + eventThresholdId + '\'' +
                ", status=" + status +
                ", visible=" + visible +
                '}';
    }

    public static int calculateHashCode(String areaId, long persistentStartTime) {
        // Folds the 64-bit time into 32 bits the way Long.hashCode does, adds the area hash and
        // passes the sum through hash.
        return hash(TextUtils.hash32(areaId) + (int) (persistentStartTime ^ (persistentStartTime >>> 32)));
    }

    public static long floor(long time) {
        // Floors with origin 0 and a step of 864000000 ms, which is 10 × 86400000 ms.
        return DateUtils.floorTime(time, 0, FLOORED_DELTA_MILLIS);
    }
}
