/*
 * Represents one flood period: fixed identity fields (descriptor, period id, area, persistent
 * start and creation times) plus volatile fields that update can replace from a Builder. A Builder
 * holds defaults, checks them in build, and passes itself to a factory function, which yields the
 * period or an error that build turns into a DataStoreException. The hash comes from the area id
 * and the persistent start time floored to a ten-day step, while fastEquals uses period id and
 * descriptor identity, and the ordering is by period start, descriptor, then id. A private NONE
 * instance stands for no period, and the available and deleted flags are switched by the mark
 * methods.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public final class FloodPeriod extends ComparableEntry<FloodPeriod> implements MemorySizeProvider, None {
    public static final Clasz<FloodPeriod> clasz = Clasz.get(FloodPeriod.class);

    static {
        // Runs only with assertions enabled; it checks that instances come only from inside this
        // class and its package.
        assert !ClassUtils.containsPublicConstructor(FloodPeriod.class);
    }

    /**
     * Declared after clasz, so clasz is set before this instance is built during class
     * initialisation.
     */
    private static final FloodPeriod NONE = new FloodPeriod();

    public static final class Builder {

        static {
            assert !ClassUtils.containsPublicConstructor(Builder.class);
        }

        /**
         * Builds the period from this builder; build wraps any exception it throws.
         */
        private final Function<Builder/*param*/, FloodPeriod/*result*/, Exception/*error*/> factory;

        private long expiryTime = Long.MAX_VALUE;

        private String description = "";
        /**
         * Period.NEVER is rejected by build, so setPeriod must be called before building.
         */
        private Period period = Period.NEVER;
        /**
         * A null area id is rejected by build, so setAreaId must be called.
         */
        private String areaId = null;

        private String eventParameterId = null;
        private String eventLocationId = null;
        /**
         * The default Long.MIN_VALUE passes build; only Long.MAX_VALUE is refused.
         */
        private long eventTime = Long.MIN_VALUE;
        private String eventThresholdId = null;
        private Threshold eventThreshold = null;

        private FloodPeriodStatus status = FloodPeriodStatus.PROVISIONAL;
        private int synchLevel = 5;
        private boolean visible = true;

        Builder(final Function<Builder, FloodPeriod, Exception> factory) {
            this.factory = factory;
        }

        /**
         * The checks need a period with both a start and an end that is neither NEVER nor
         * ANY_TIME, an event time other than Long.MAX_VALUE and a non-null area id.
         */
        public FloodPeriod build() throws DataStoreException {
            Arguments.require
                    .notNull(period)
                    .notSame(Period.NEVER, period)
                    .notSame(Period.ANY_TIME, period)
                    .isTrue(period.hasStart())
                    .isTrue(period.hasEnd())
                    .notEquals(Long.MAX_VALUE, eventTime)
                    .notNull(areaId);

            try {
                return factory.apply(this);
            } catch (final Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        /**
         * Copies the stored values of an existing period into this builder, including
         * eventThresholdId; status, synchLevel and the eventThreshold object keep whatever this
         * builder already held.
         */
        void copyFrom(final FloodPeriod eventPeriodEndTime) {
            expiryTime = eventPeriodEndTime.expiryTime;
            description = eventPeriodEndTime.description;
            period = eventPeriodEndTime.period;
            areaId = eventPeriodEndTime.areaId;
            eventParameterId = eventPeriodEndTime.eventParameterId;
            eventLocationId = eventPeriodEndTime.eventLocationId;
            eventTime = eventPeriodEndTime.eventTime;
            eventThresholdId = eventPeriodEndTime.eventThresholdId;
            visible = eventPeriodEndTime.visible;
        }

        public Builder setExpiryTime(final long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setDescription(final String description) {
            this.description = description;
            return this;
        }

        public Builder setPeriod(final Period period) {
            Arguments.require.notNull(period);
            this.period = period;
            return this;
        }

        public Builder setAreaId(final String areaId) {
            this.areaId = areaId;
            return this;
        }

        public Builder setEventParameter(final Parameter eventParameter) {
            this.eventParameterId = eventParameter.getPersistentId();
            return this;
        }

        public Builder setEventParameterId(final String eventParameterId) {
            this.eventParameterId = eventParameterId;
            return this;
        }

        public Builder setEventLocation(final Location eventLocation) {
            this.eventLocationId = eventLocation.getPersistentId();
            return this;
        }

        public Builder setEventLocationId(final String eventLocationId) {
            this.eventLocationId = eventLocationId;
            return this;
        }

        public Builder setEventTime(final long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public Builder setEventThreshold(@Nullable final Threshold threshold) {
            // Keeps the object and its id together; a null threshold clears both.
            this.eventThreshold = threshold;
            this.eventThresholdId = threshold == null ? null : threshold.getId();
            return this;
        }

        public Builder setEventThresholdId(final String eventThresholdId) {
            // Clears the object so it cannot disagree with the new id.
            eventThreshold = null;
            this.eventThresholdId = eventThresholdId;
            return this;
        }

        public Builder setStatus(final FloodPeriodStatus status) {
            this.status = status;
            return this;
        }

        public Builder setSynchLevel(final int synchLevel) {
            this.synchLevel = synchLevel;
            return this;
        }

        public Builder setVisible(final boolean visible) {
            this.visible = visible;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public Period getPeriod() {
            return period;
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

        public Threshold getEventThreshold() {
            return eventThreshold;
        }

        public String getEventThresholdId() {
            return eventThresholdId;
        }

        public FloodPeriodStatus getStatus() {
            return status;
        }

        public boolean isVisible() {
            return visible;
        }
    } // end Builder

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final int periodId;
    private final String areaId;
    private final long persistentStartTime;
    private final long creationTime;
    /**
     * Volatile like the fields below because update rewrites them on an existing instance, so
     * other threads read the newest value.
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

    @NoneConstructor(ReferencesOtherNones.YES)
    private FloodPeriod() {
        // The sentinel uses hash 0, id -1, Period.NEVER and ABANDONED, and is not visible.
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

    FloodPeriod(final Builder builder,
                final SystemActivityDescriptor systemActivityDescriptor, final int periodId,
                final long persistentStartTime, final long creationTime) {
        // The hash uses the floored start time, so it never depends on fields that update can
        // change.
        super(calculateHashCode(builder.areaId, floor(persistentStartTime)));
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.periodId = periodId;
        this.creationTime = creationTime;
        // Example: the builder default Long.MAX_VALUE is stored as DateUtils.YEAR3000.
        this.expiryTime = Math.min(builder.expiryTime, DateUtils.YEAR3000);
        this.persistentStartTime = persistentStartTime;
        this.description = builder.description;
        this.status = builder.status;
        this.period = builder.period;
        this.areaId = builder.areaId;
        this.eventParameterId = builder.eventParameterId;
        this.eventLocationId = builder.eventLocationId;
        this.eventTime = builder.eventTime;
        this.eventThresholdId = builder.eventThresholdId;
        this.synchLevel = builder.synchLevel;
        // Starts visible whatever the builder holds; update later copies builder.visible.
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

    @Override public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = clasz.getShallowMemorySize();

        // Beyond the shallow size, only the description string is added.
        size += MemorySizeUtils.sizeOf(description);

        return size;
    }

    static void setVisible(final FloodPeriod[] toDelete, final boolean v) {
        for (final FloodPeriod p : toDelete) {
            p.visible = v;
        }
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override public boolean fastEquals(@Nullable final FloodPeriod that) {
        if (this == that) return true;
        if (that == null) return false;
        //noinspection SimplifiableIfStatement
        if (this.periodId != that.periodId) return false;
        // Descriptors are compared by reference, not by equals.
        return this.systemActivityDescriptor == that.systemActivityDescriptor;
    }

    @Override public int compareToEntry(final FloodPeriod that) {
        // The period can be replaced by update, so an instance's place in this order can change
        // after an update.
        final int compareStart = Long.compare(this.period.getStartTime(), that.period.getStartTime());
        if (compareStart != 0) return compareStart;
        final int compareDescriptor = this.systemActivityDescriptor.compareTo(that.systemActivityDescriptor);
        if (compareDescriptor != 0) return compareDescriptor;
        return Integer.compare(this.periodId, that.periodId);
    }

    /**
     * @param builder potential updated period description
     * @return {@code true} when this description has been changed by builder data
     */
    boolean update(final Builder builder) {
        // The fields compared in isUpdateNeeded decide this, and visible is not among them, so a
        // builder that differs only in visible changes nothing and returns false.
        if (!isUpdateNeeded(builder)) return false;
        description = builder.description;
        period = builder.period;
        eventParameterId = builder.eventParameterId;
        eventLocationId = builder.eventLocationId;
        eventTime = builder.eventTime;
        eventThresholdId = builder.eventThresholdId;
        // Like the constructor, this caps the value at YEAR3000.
        expiryTime = Math.min(builder.expiryTime, DateUtils.YEAR3000);
        status = builder.status;
        visible = builder.visible;
        return true;
    }

    private boolean isUpdateNeeded(final Builder builder) {
        if (!TextUtils.equals(description, builder.description)) return true;
        if (!period.fastEquals(builder.period)) return true;
        if (!TextUtils.equals(eventParameterId, builder.eventParameterId)) return true;
        if (!TextUtils.equals(eventLocationId, builder.eventLocationId)) return true;
        if (eventTime != builder.eventTime) return true;
        // The builder's expiry is capped the same way before comparing, so a Long.MAX_VALUE
        // builder value equals a stored YEAR3000.
        if (expiryTime != Math.min(builder.expiryTime, DateUtils.YEAR3000)) return true;
        if (!TextUtils.equals(eventThresholdId, builder.eventThresholdId)) return true;
        if (status != builder.status) return true;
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
        available = true;
    }

    void markUnavailable() {
        available = false;
    }

    void markDeleted() {
        deleted = true;
    }

    boolean isDeleted() {
        return deleted;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override public String toString() {
        // %tc formats the long eventTime as a full date and time.
        return String.format(
                "FloodPeriod{" +
                        "systemActivityDescriptor=%s" +
                        ", periodId=%d" +
                        ", areaId='%s'" +
                        ", period=%s" +
                        ", eventParameterId='%s'" +
                        ", eventLocationId='%s'" +
                        ", eventTime=%tc" +
                        ", eventThresholdId='%s'" +
                        ", status=%s" +
                        ", visible=%s" +
                        '}',
                systemActivityDescriptor,
                periodId,
                areaId,
                period,
                eventParameterId,
                eventLocationId,
                eventTime,
                eventThresholdId,
                status,
                visible);
    }

    public static int calculateHashCode(final String areaId, final long persistentStartTime) {
        // The long is folded into an int by XOR of its high and low halves, added to the area
        // hash, and then passed through hash.
        return hash(TextUtils.hash(areaId) + (int) (persistentStartTime ^ (persistentStartTime >>> 32)));
    }

    /**
     * Partition for rounded startTime and area id.
     *
     * @see #hash(int)
     */
    static final long FLOORED_DELTA_MILLIS = 10L * 24 * 60 * 60 * 1000; // 10 days

    public static long floor(final long millis) {
        // Start times that floor to the same value give the same time part in calculateHashCode.
        return DateUtils.floorTime(millis, 0, FLOORED_DELTA_MILLIS); // consistent alignment
    }

    @Override public boolean isNone() {
        // True only for the shared sentinel, by identity.
        return this == NONE;
    }

}
