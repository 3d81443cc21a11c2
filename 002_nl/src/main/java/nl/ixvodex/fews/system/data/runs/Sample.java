/*
 * A Sample has a fixed identity and mutable state: the identity is a system activity descriptor
 * plus a non-negative sample id, and the state (time, row id, properties, visibility and deletion
 * or availability flags) sits in volatile fields. The hash passed to Entry comes from the location
 * id and the time floored to the minute. Both constructors and setTime keep time and externalTime
 * inside one minute, so that hash stays valid when the time changes. Equality uses only the
 * identity. Static helpers pull ids out of sample arrays, group samples by descriptor and pick the
 * sample nearest a time.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

public final class Sample extends Entry implements MemorySizeProvider {

    /**
     * Used by getMemorySize for this class's shallow size.
     */
    public static final Clasz<Sample> clasz = Clasz.get(Sample[]::new);
    
    /**
     * Uses comparisons rather than subtraction, so large row ids cannot overflow. For example, row
     * ids 5 and 3 give 1.
     */
    public static int rowIdComparator(final Sample s1, final Sample s2) {
        return s1.rowId == s2.rowId ? 0 : s1.rowId > s2.rowId ? 1 : -1;
    }
    
    public static int sampleIdComparator(final Sample s1, final Sample s2) {
        return s1.sampleId == s2.sampleId ? 0 : s1.sampleId > s2.sampleId ? 1 : -1;
    }
    
    /**
     * Sentinel built by the private constructor. Its row id of -1 makes isSaved false, and
     * toString prints it as "NONE".
     */
    public static final Sample NONE = new Sample();
    /**
     * Counts as saved in isSaved even though it is negative. setRowId rejects it, so only code
     * that passes a row id to a constructor can set it.
     */
    public static final long OBSOLETE_ROW_ID = -2; // "-1" is NULL

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final int sampleId;
    private final String locationId;
    private volatile String externalSampleId;
    private volatile long modificationTime;
    private final int synchLevel;
    private volatile long expiryTime;
    private volatile long time;
    private final long externalTime; // remains unmodified
    private volatile long rowId;
    private volatile long propertiesDiskSize;
    private volatile Properties properties;
    private volatile boolean visible;
    private volatile boolean deleted = false;
    private volatile boolean available = true;

    /**
     * Defaults for the sentinel: times at the extremes, no location, empty properties and an
     * unsaved row id.
     */
    private Sample() {
        super(0);
        systemActivityDescriptor = SystemActivityDescriptor.NONE;
        sampleId = -1;
        externalSampleId = null;
        modificationTime = Long.MIN_VALUE;
        synchLevel = -1;
        expiryTime = Long.MAX_VALUE;
        locationId = null;
        time = Long.MIN_VALUE;
        externalTime = Long.MIN_VALUE;
        visible = false;
        properties = Properties.NONE;
        propertiesDiskSize = 0;
        rowId = -1;
    }

    public Sample(final long rowId, final SystemActivityDescriptor systemActivityDescriptor,
                  final int sampleId, final String externalSampleId, final long modificationTime, final int synchLevel,
                  final long expiryTime, final long time, final long externalTime, final String locationId,
                  final boolean visible, final Properties properties) {
        // Hashes on time. This matches the externalTime hash only because the check below forces
        // both into the same minute; the assert further down restates that.
        super(calculateHashCode(locationId, time));
        // time and externalTime must fall within the same minute
        Arguments.require.equals(DateUtils.floorTime(time, 0, 60000L), DateUtils.floorTime(externalTime, 0, 60000L))
            .notNegative(sampleId).notNull(rowId);
        assert time < DateUtils.YEAR3000;
        assert externalTime < DateUtils.YEAR3000;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.sampleId = sampleId;
        this.externalSampleId = externalSampleId;
        this.modificationTime = modificationTime;
        this.synchLevel = synchLevel;
        this.expiryTime = expiryTime;
        this.locationId = locationId;
        this.time = time;
        this.externalTime = externalTime;
        this.visible = visible;
        this.properties = properties;
        assert calculateHashCode(locationId, externalTime) == calculateHashCode(locationId, time);
        this.rowId = rowId;
        this.properties = properties;
        // -1 marks the on-disk size of the properties as not yet known; setPropertiesDiskSize
        // fills it in.
        this.propertiesDiskSize = -1;
    }

    /** Creates a sample with only an external time; the time is assigned later with setTime. */
    public Sample(final long rowId, final SystemActivityDescriptor systemActivityDescriptor,
                  final int sampleId, final String externalSampleId, final long modificationTime, final int synchLevel,
                  final long expiryTime, final long externalTime, final String locationId,
                  final boolean visible, final long propertiesDiskSize) {
        // Hashes on externalTime because time is not known yet. setTime only accepts a time in the
        // same minute, so this hash still holds afterwards.
        super(calculateHashCode(locationId, externalTime));
        Arguments.require.notNegative(sampleId);
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.sampleId = sampleId;
        this.externalSampleId = externalSampleId;
        assert externalTime < DateUtils.YEAR3000;
        this.modificationTime = modificationTime;
        this.synchLevel = synchLevel;
        this.expiryTime = expiryTime;
        this.locationId = locationId;
        // Unset until setTime is called. getClosestToTime treats this value as a real time.
        this.time = Long.MIN_VALUE;
        this.visible = visible;
        this.properties = Properties.NONE;
        this.externalTime = externalTime;
        this.rowId = rowId;
        this.propertiesDiskSize = propertiesDiskSize;
    }

    public void setRowId(final long rowId) {
        // Only non-negative ids are accepted, so a saved sample cannot be switched to
        // OBSOLETE_ROW_ID or back to -1 here.
        Arguments.require.notNegative(rowId);
        this.rowId = rowId;
    }

    public static int calculateHashCode(final String locationId, final long timeMillis) {
        // Floors to a 60000 ms step, so every time within one minute gives the same hash. The
        // 64-bit minute is then folded to 32 bits by xoring its high and low halves and added to
        // the location hash.
        final long time = DateUtils.floorTime(timeMillis, 0, 60000L);
        return hash(TextUtils.hash32(locationId) + (int)(time ^ time >>> 32));
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public int getSampleId() {
        return sampleId;
    }

    public String getExternalSampleId() {
        return externalSampleId;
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

    // the new time must fall within the same minute as externalTime
    void setTime(final long time) {
        // For example, with externalTime at 12:00:30, a time of 12:00:59 passes and 12:01:00
        // fails. This keeps the hash chosen in the constructor correct.
        Arguments.require.equals(
            DateUtils.floorTime(time, 0, 60000L), DateUtils.floorTime(externalTime, 0, 60000L));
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
        // An estimate made of this object's shallow size, the shallow size of its properties and
        // the external sample id string.
        return clasz.getShallowMemorySize() +
            properties.getShallowMemorySize() +
            MemorySizeUtils.sizeOf(externalSampleId);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Different hash codes are a quick reject before the class check and the field comparison.
        if (hashCode() != obj.hashCode()) return false;
        if (Sample.class != obj.getClass()) return false;
        return equals((Sample)obj);
    }

    /**
     * Compares only the descriptor and sample id. Two samples with different times, locations or
     * row ids are still equal if these match.
     */
    public boolean equals(final Sample that) {
        if (this == that) return true;
        if (that == null) return false;
        return that.systemActivityDescriptor.equals(systemActivityDescriptor) &&
            that.sampleId == sampleId;
    }

    public static int[] getSampleIds(final Sample[] samples) {
        final int[] sampleIds = new int[samples.length];
        for (int i = 0; i < sampleIds.length; i++)
            sampleIds[i] = samples[i].sampleId;
        return sampleIds;
    }

    public static long[] getRowIds(final Sample[] samples) {
        final long[] rowIds = new long[samples.length];
        for (int i = 0; i < rowIds.length; i++)
            rowIds[i] = samples[i].rowId;
        return rowIds;
    }

    public long getRowId() {
        return rowId;
    }

    public static Sample[][] sortPerSystemActivityDescriptor(final Sample[] samples) {
        // Fast path: when every sample has the same descriptor instance, the input array itself is
        // returned as the only group. An empty input falls through and gives an empty result.
        if (getCommonSystemActivityDescriptor(samples) != null)
            return new Sample[][]{samples};

        final ObjectCounter<SystemActivityDescriptor> map = countSystemActivityDescriptors(samples);
        final UniqueList<SystemActivityDescriptor> uniqueObjects = map.getUniqueObjects();
        final Sample[][] result = new Sample[uniqueObjects.size()][];
        // Builds one array per distinct descriptor, each sized from the counter's count. It is
        // filled by reference comparison, and the assert checks that the number filled matches
        // that count.
        for (int i = 0, size = uniqueObjects.size(); i < size; i++) {
            final SystemActivityDescriptor descriptor = uniqueObjects.get(i);
            final Sample[] descriptorSamples = new Sample[map.count(descriptor)];
            int index = 0;
            for (final Sample sample : samples)
                if (sample.systemActivityDescriptor == descriptor)
                    descriptorSamples[index++] = sample;
            assert descriptorSamples.length == index;
            result[i] = descriptorSamples;
        }
        return result;
    }

    private static SystemActivityDescriptor getCommonSystemActivityDescriptor(final Sample[] samples) {
        // Returns null for an empty array or for any sample whose descriptor is a different
        // instance from the first.
        if (samples.length == 0) return null;
        final SystemActivityDescriptor systemActivityDescriptor = samples[0].systemActivityDescriptor;
        for (int i = 1; i < samples.length; i++)
            if (samples[i].systemActivityDescriptor != systemActivityDescriptor)
                return null;
        return systemActivityDescriptor;
    }

    private static ObjectCounter<SystemActivityDescriptor> countSystemActivityDescriptors(final Sample[] samples) {
        final ObjectCounter<SystemActivityDescriptor> map = new ObjectCounter<>(2);
        for (final Sample sample : samples)
            map.increment(sample.systemActivityDescriptor);
        return map;
    }

    void markDeleted() {
        deleted = true;
    }

    void markInvisible() {
        visible = false;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSaved() {
        // A sample is saved once it has a real row id (zero or more) or the obsolete marker. The
        // default -1 means unsaved.
        return rowId >= 0 || rowId == OBSOLETE_ROW_ID;
    }

    boolean isAvailable() {
        return available;
    }

    void markUnavailableWhenSaved() {
        // Unsaved samples stay available regardless.
        if (isSaved()) available = false;
    }

    /**
     * Makes the sample available again and sets its expiry time to the given value.
     */
    void markAvailableTill(final long expiryTime) {
        available = true;
        this.expiryTime = expiryTime;
    }

    public static Sample getClosestToTime(final Sample[] samples, final long time) {
        // Returns null when there are no samples. Because the comparison is strict, a tie keeps
        // the earlier sample. For example, times 10, 20 and 30 with a target of 25 give
        // differences of 15, 5 and 5, so the sample at 20 is chosen.
        if (samples.length == 0) return null;
        Sample closest = samples[0];
        long minDiff = Math.abs(closest.time - time);
        for (int i = 1; i < samples.length; i++) {
            final Sample sample = samples[i];
            final long diff = Math.abs(sample.time - time);
            if (diff < minDiff) {
                minDiff = diff;
                closest = sample;
            }
        }
        return closest;
    }

    @Override
    public String toString() {
        // Compares by identity, so only the sentinel itself prints as "NONE".
        if (this == NONE) return "NONE";
        return locationId + ' ' + sampleId + ' ' + externalSampleId + ' ' + DateUtils.toString(time);
    }
}
