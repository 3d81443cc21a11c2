/*
 * Represents one stored sample: a location, a system activity descriptor, a sample id and a pair
 * of times that must share a calendar minute, plus flags tracking deletion, visibility,
 * availability and whether the row index file is up to date. The hash is derived from the location
 * and the minute of the time, so both constructors produce the same hash for the same sample
 * whether built from the time or from the external time. The second constructor leaves time and
 * properties unset; setTime and setProperties are expected to fill them later. Mutable state is
 * volatile so that writes made through the setters are seen by other threads.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.function.IntPredicate;

import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.MemorySizeUtils.getPredefinedSize;
import static nl.ixvodex.util.TextUtils.tryCompact;

public final class Sample extends Entry<Sample> implements MemorySizeProvider, None {
    public static final Clasz<Sample> clasz = Clasz.get(Sample.class);
    /**
     * Compares with explicit branches and returns only -1, 0 or 1, instead of casting a long
     * difference to int, which could overflow or flip sign.
     */
    public static int rowIdComparator(Sample a, Sample b) {
        return a.rowId == b.rowId ? 0 : a.rowId > b.rowId ? 1 : -1;
    }
    /**
     * Shared placeholder instance; isNone and toString recognise it by identity, and its rowId of
     * -1 makes isSaved false.
     */
    public static final Sample NONE = new Sample();

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final int sampleId;
    /**
     * Holds the result of tryCompact rather than the given String, so getExternalSampleId converts
     * it back with toString.
     */
    private @Nullable volatile CharSequence externalSampleId;
    private volatile long modificationTime;
    private final int synchLevel;
    private volatile long expiryTime;
    private volatile long time;
    private final long externalTime;
    private final String locationId;

    private volatile boolean visible;
    private volatile Properties properties;
    private volatile long propertiesDiskSize;

    private volatile long rowId;
    private volatile boolean deleted = false;
    private volatile boolean available = true;
    /**
     * Starts true for every new sample; markSavedToRowIndexFile clears it and
     * markPendingForRowIndexFile sets it again.
     */
    private volatile boolean pendingForRowIndexFile = true;

    @NoneConstructor(ReferencesOtherNones.YES)
    private Sample() {
        super(0);
        this.systemActivityDescriptor = SystemActivityDescriptor.NONE;
        this.sampleId = -1;
        this.externalSampleId = null;
        this.modificationTime = Long.MIN_VALUE;
        this.synchLevel = -1;
        this.expiryTime = Long.MAX_VALUE;
        this.locationId = null;
        this.time = Long.MIN_VALUE;
        this.externalTime = Long.MIN_VALUE;
        this.visible = false;
        this.properties = Properties.NONE;
        this.propertiesDiskSize = 0l;
        this.rowId = -1;
    }

    public Sample(final long rowId,
                  final SystemActivityDescriptor systemActivityDescriptor,
                  final int sampleId,
                  final String externalSampleId,
                  final long modificationTime,
                  final int synchLevel,
                  final long expiryTime,
                  final long time,
                  final long externalTime,
                  final String locationId,
                  final boolean visible,
                  final Properties properties) {
        // The minute check means, for example, that time 125000 and externalTime 179999 both floor
        // to 120000 and pass, while an externalTime of 180000 floors to 180000 and is rejected.
        // The hash is computed from time.
        super(
                // time and external time must fall in the same minute
                require
                        .equals(DateUtils.floorTime(time, 0L, 60000L),
                                DateUtils.floorTime(externalTime, 0L, 60000L))
                        .notNegative(sampleId)
                        .notEqualsMinMax(externalTime)
                        .notNull(rowId)
                        .toSuper(calculateHashCode(locationId, time)));

        assert time < DateUtils.YEAR3000;
        assert externalTime < DateUtils.YEAR3000;

        this.systemActivityDescriptor = systemActivityDescriptor;
        this.sampleId = sampleId;
        this.externalSampleId = tryCompact(externalSampleId);
        this.modificationTime = modificationTime;
        this.synchLevel = synchLevel;
        this.expiryTime = expiryTime;
        this.locationId = locationId;
        this.time = time;
        this.externalTime = externalTime;
        this.visible = visible;
        this.properties = properties;

        // Holds because both times fall in the same minute and calculateHashCode only uses the
        // floored minute, so this instance hashes like one built by the second constructor from
        // externalTime.
        assert calculateHashCode(locationId, externalTime) == calculateHashCode(locationId, time);

        this.rowId = rowId;
        this.properties = properties;
        // Starts at -1 here; setPropertiesDiskSize replaces it.
        this.propertiesDiskSize = -1;
    }

    public Sample(final long rowId,
                  final SystemActivityDescriptor systemActivityDescriptor,
                  final int sampleId,
                  final String externalSampleId,
                  final long modificationTime,
                  final int synchLevel,
                  final long expiryTime,
                  final long externalTime,
                  final String locationId,
                  final boolean visible,
                  final long propertiesDiskSize) {
        // The hash comes from externalTime because time is not known yet; it still matches the
        // first constructor's hash since setTime later enforces the same minute.
        super(
                require
                        .notNegative(sampleId)
                        .notEqualsMinMax(externalTime)
                        .toSuper(calculateHashCode(locationId, externalTime)));

        this.systemActivityDescriptor = systemActivityDescriptor;
        this.sampleId = sampleId;
        this.externalSampleId = tryCompact(externalSampleId);

        assert externalTime < DateUtils.YEAR3000;

        this.modificationTime = modificationTime;
        this.synchLevel = synchLevel;
        this.expiryTime = expiryTime;
        this.locationId = locationId;
        // Placeholder until setTime supplies a value in the same minute as externalTime.
        this.time = Long.MIN_VALUE;
        this.visible = visible;
        this.properties = Properties.NONE;

        this.externalTime = externalTime;

        this.rowId = rowId;
        this.propertiesDiskSize = propertiesDiskSize;
    }

    /**
     * Rejects negative ids, so a sample cannot be moved back to the unsaved state that isSaved
     * reports for rowId below zero.
     */
    public void setRowId(final long rowId) {
        require.notNegative(rowId);
        this.rowId = rowId;
    }

    /**
     * Floors the time to whole minutes, so all times within one minute give the same result, then
     * folds the 64-bit minute into an int by XOR-ing its high and low halves and adds the
     * location's hash before passing the sum to hash.
     */
    public static int calculateHashCode(final String locationId, final long time) {
        require.notEqualsMinMax(time);
        final long roundedTime = DateUtils.floorTime(time, 0L, 60000L);
        return hash(locationId.hashCode() + (int) (roundedTime ^ (roundedTime >>> 32)));
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public int getSampleId() {
        return sampleId;
    }

    public @Nullable String getExternalSampleId() {
        return externalSampleId == null ? null : externalSampleId.toString();
    }

    void setExternalSampleId(final String externalSampleId) {
        this.externalSampleId = externalSampleId;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    void setModificationTime(final long modificationTime) {
        this.modificationTime = modificationTime;
    }

    void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public long getTime() {
        return time;
    }

    public long getExternalTime() {
        return externalTime;
    }

    public String getLocationId() {
        return locationId;
    }

    public boolean isVisible() {
        return visible;
    }

    public Properties getProperties() {
        return properties;
    }

    void setProperties(final Properties properties) {
        this.properties = properties;
    }

    /**
     * Accepts only a time in the same minute as externalTime, which keeps the hash computed at
     * construction valid.
     */
    void setTime(final long time) {
        require.equals(
                DateUtils.floorTime(time, 0L, 60000L),
                DateUtils.floorTime(externalTime, 0L, 60000L));
        this.time = time;
    }

    public void setPropertiesDiskSize(final long propertiesDiskSize) {
        this.propertiesDiskSize = propertiesDiskSize;
    }

    public long getPropertiesDiskSize() {
        return propertiesDiskSize;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils reports this instance as already counted, so a sample
        // reached more than once does not add its size twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        // Adds only the shallow size of the properties object plus the predefined size of the
        // compacted external id, not any deeper contents of the properties.
        return clasz.getShallowMemorySize() +
                properties.getShallowMemorySize() +
                getPredefinedSize(externalSampleId);
    }

    @Override
    public boolean fastEquals(final @Nullable Sample other) {
        if (this == other) return true;
        if (other == null) return false;

        return other.systemActivityDescriptor.fastEquals(systemActivityDescriptor) &&
                other.sampleId == sampleId;
    }

    /**
     * Copies rowId for each sample in array order, so result index i belongs to samples[i].
     */
    public static long[] getRowIds(Sample[] samples) {
        final long[] rowIds = new long[samples.length];
        for (int i = 0; i < rowIds.length; i++) {
            rowIds[i] = samples[i].rowId;
        }
        return rowIds;
    }

    public long getRowId() {
        return rowId;
    }

    private static @Nullable SystemActivityDescriptor getCommonSystemActivityDescriptor(final Sample[] samples) {
        if (samples.length == 0) return null;
        SystemActivityDescriptor commonDescriptor = samples[0].systemActivityDescriptor;
        for (int s = 1; s < samples.length; s++) {
            if (samples[s].systemActivityDescriptor != commonDescriptor) return null;
        }
        return commonDescriptor;
    }

    private static ObjectCounter<SystemActivityDescriptor> countSystemActivityDescriptors(final Sample[] samples) {
        ObjectCounter<SystemActivityDescriptor> commonDescriptor = SystemActivityDescriptor.clasz.newCounter(2);
        for (final Sample sample : samples) {
            commonDescriptor.increment(sample.systemActivityDescriptor);
        }
        return commonDescriptor;
    }

    void markDeleted() {
        deleted = true;
    }

    void markInvisible() {
        this.visible = false;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * A sample counts as saved once it holds a non-negative rowId.
     */
    public boolean isSaved() {
        return rowId >= 0;
    }

    boolean isAvailable() {
        return available;
    }

    /**
     * Does nothing for an unsaved sample, so a sample without a row id stays available.
     */
    void markUnavailableWhenSaved() {
        if (isSaved()) available = false;
    }

    void markAvailable() {
        available = true;
    }

    public boolean isPendingForRowIndexFile() {
        return pendingForRowIndexFile;
    }

    public void markPendingForRowIndexFile() {
        pendingForRowIndexFile = true;
    }

    public void markSavedToRowIndexFile() {
        pendingForRowIndexFile = false;
    }

    /**
     * Walks all samples, skips indexes the predicate rejects and keeps the one whose time is
     * nearest. Only a strictly smaller distance replaces the current pick, so on a tie the earlier
     * index wins: for time 100 with samples at 90 and 110, both are 10 away and the sample at 90
     * is returned. Returns null for an empty array or when no index is included.
     */
    public static @Nullable Sample getClosestToTime(final Sample[] samples, final long time, final IntPredicate<Error> include) {
        if (samples.length == 0) return null;
        Sample result = null;
        long distance = Long.MAX_VALUE;
        for (int s = 0; s < samples.length; s++) {
            if (!include.test(s)) continue;
            Sample current = samples[s];
            long currentDistance = Math.abs(current.time - time);
            if (result == null) {
                result = current;
                distance = currentDistance;
                continue;
            }
            if (currentDistance < distance) {
                distance = currentDistance;
                result = current;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // %tc prints time and externalTime as full date-time text; NONE is handled first and
        // prints just its name.
        if (this == NONE) return "NONE";
        //noinspection ConstantConditions
        return String.format("%d %s %s, %d %s %tc %tc", rowId, locationId, systemActivityDescriptor.getId(), sampleId, externalSampleId, time, externalTime);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
