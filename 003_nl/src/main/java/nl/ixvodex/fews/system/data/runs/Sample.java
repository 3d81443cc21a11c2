/*
 * Represents one sample: its system activity descriptor, sample id, location, times, expiry and
 * properties, plus bookkeeping for whether it is stored, deleted or new. Its hash comes only from
 * the location and the minute of its time, so hash-based sets group every sample of one location
 * and minute in one bucket. One constructor builds a freshly created sample with its properties in
 * memory. The other builds a sample from a storage scan, with empty properties, a known on-disk
 * properties size and a time left at Long.MIN_VALUE. Static helpers pull ids out of arrays and
 * split arrays by descriptor.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Comparator;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

public final class Sample extends Entry implements MemorySizeProvider {
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Sample.class);
    /**
     * Compares with explicit branches rather than by subtracting, so extreme ids such as
     * Integer.MIN_VALUE against a positive id still order correctly.
     */
    public static final Comparator<Sample> LOCAL_INT_ID_COMPARATOR = (t1, t2) -> t1.localIntId == t2.localIntId ? 0 : t1.localIntId > t2.localIntId ? 1 : -1;
    public static final Comparator<Sample> SAMPLE_ID_COMPARATOR = (o1, o2) -> o1.sampleId == o2.sampleId ? 0 : o1.sampleId > o2.sampleId ? 1 : -1;
    public static final Sample[] EMPTY_ARRAY = {};
    /**
     * Sentinel instance with hash 0, sample id -1, local id -1 and every time at its extreme.
     */
    public static final Sample NONE = new Sample();
    /**
     * A local id of -2 counts as saved in isSaved, and Samples.convertObsolete re-creates samples
     * carrying it.
     */
    public static final int OBSOLETE_LOCAL_INT_ID = -2;

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final int sampleId;
    private final String locationId;

    private final long externalTime;
    private final boolean visible;
    private final int synchLevel;
    private volatile long propertiesDiskSize;
    /**
     * Negative while the sample has no storage id. setLocalIntId replaces it once with a
     * non-negative value.
     */
    private volatile int localIntId;
    private volatile long expiryTime;
    private volatile String externalSampleId;
    private volatile long modificationTime;
    /**
     * Can change through setTime, but only within the minute of externalTime, because the hash
     * given to the superclass is fixed at construction from that minute.
     */
    private volatile long time;
    private volatile boolean deleted = false;
    private volatile boolean isNew = true;
    private volatile Properties properties;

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
        localIntId = -1;
    }

    /**
     * Used for samples created in memory. The time may differ from externalTime only within the
     * same minute.
     */
    public Sample(
            int localIntId,
            SystemActivityDescriptor systemActivityDescriptor,
            int sampleId,
            String externalSampleId,
            long modificationTime,
            int synchLevel,
            long expiryTime,
            long time,
            long externalTime,
            String locationId,
            boolean visible,
            Properties properties) {
        // The hash is taken from time, but the next check forces time and externalTime into the
        // same 60000 ms floor. This keeps it equal to the hash from externalTime, which the assert
        // below confirms. For example, externalTime 12:00:30 with time 12:00:59 passes, while time
        // 12:01:00 is rejected.
        super(calculateHashCode(locationId, time));
        Arguments.require.equals(DateUtils.floorTime(time, 0L, 60000L), DateUtils.floorTime(externalTime, 0L, 60000L))
                .notNegative(sampleId)
                .roundedToWholeSeconds(modificationTime)
                .roundedToWholeSeconds(expiryTime)
                .notNull(localIntId);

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
        this.localIntId = localIntId;
        this.properties = properties;
        // -1 marks the on-disk properties size as not yet known until setPropertiesDiskSize
        // records it.
        this.propertiesDiskSize = -1;
    }

    /**
     * Used for scan results. The hash comes from externalTime, time stays Long.MIN_VALUE, and
     * properties stay Properties.NONE, so only their disk size is known.
     */
    public Sample(
            int localIntId,
            SystemActivityDescriptor systemActivityDescriptor,
            int sampleId,
            String externalSampleId,
            long modificationTime,
            int synchLevel,
            long expiryTime,
            long externalTime,
            String locationId,
            boolean visible,
            long propertiesDiskSize) {
        super(calculateHashCode(locationId, externalTime));
        Arguments.require.notNegative(sampleId)
                .roundedToWholeSeconds(modificationTime)
                .notNull(localIntId);
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.sampleId = sampleId;
        this.externalSampleId = externalSampleId;
        assert externalTime < DateUtils.YEAR3000;
        this.modificationTime = modificationTime;
        this.synchLevel = synchLevel;
        this.expiryTime = expiryTime;
        this.locationId = locationId;
        this.time = Long.MIN_VALUE;
        this.visible = visible;
        this.properties = Properties.NONE;
        this.externalTime = externalTime;
        this.localIntId = localIntId;
        this.propertiesDiskSize = propertiesDiskSize;
    }

    /**
     * Allowed only while the current id is negative, which includes the -2 obsolete value. A
     * second assignment after a real id throws IllegalStateException.
     */
    public void setLocalIntId(int localIntId) {
        Arguments.require.notNegative(localIntId);
        if (this.localIntId >= 0) throw new IllegalStateException("this.localIntId >= 0");
        this.localIntId = localIntId;
    }

    /**
     * Floors time to a multiple of 60000 ms and folds the 64-bit result into 32 bits by XOR of its
     * halves, as Long.hashCode does. It then adds the location's text hash. Times 10:00:15 and
     * 10:00:45 at one location therefore share a hash, and the lookup filter decides the exact
     * match.
     */
    public static int calculateHashCode(String locationId, long time) {
        long floorTime = DateUtils.floorTime(time, 0L, 60000L);
        return hash(TextUtils.hash32(locationId) + (int) (floorTime ^ (floorTime >>> 32)));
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

    void setExternalSampleId(String externalSampleId) {
        this.externalSampleId = externalSampleId;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    void setModificationTime(long modificationTime) {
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

    void setProperties(Properties properties) {
        this.properties = properties;
    }

    void setTime(long time) {
        // Same-minute rule as the first constructor, so the fixed hash stays valid after the
        // change.
        Arguments.require.equals(DateUtils.floorTime(time, 0L, 60000L), DateUtils.floorTime(externalTime, 0L, 60000L));
        this.time = time;
    }

    public void setPropertiesDiskSize(long propertiesDiskSize) {
        this.propertiesDiskSize = propertiesDiskSize;
    }

    public long getPropertiesDiskSize() {
        return propertiesDiskSize;
    }

    /**
     * Counts the shallow size of the instance and of its properties plus the external id string.
     */
    @Override
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += properties.getShallowMemorySize();
        res += MemorySizeUtils.sizeOf(externalSampleId);
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // The hash check means this method also requires the same location and minute hash, which
        // equals(Sample) below does not compare.
        if (hashCode() != o.hashCode()) return false;
        if (Sample.class != o.getClass()) return false;
        return equals((Sample) o);
    }

    /**
     * Two samples match here when their descriptors are equal and their sample ids are the same.
     */
    public boolean equals(Sample o) {
        if (this == o) return true;
        if (o == null) return false;

        return o.systemActivityDescriptor.equals(systemActivityDescriptor) &&
                o.sampleId == sampleId;
    }

    public static int[] getSampleIds(Sample[] samples) {
        int[] res = new int[samples.length];
        for (int i = 0; i < res.length; i++) res[i] = samples[i].sampleId;
        return res;
    }

    public static int[] getLocalIntIds(Sample[] samples) {
        int[] res = new int[samples.length];
        for (int i = 0; i < res.length; i++) res[i] = samples[i].localIntId;
        return res;
    }

    public int getLocalIntId() {
        return localIntId;
    }

    /**
     * Splits samples into one array per distinct descriptor, keeping input order inside each
     * group. For example, with [s0:A, s1:B, s2:A] the result holds [s0, s2] and [s1], in the order
     * the counter lists the descriptors. Empty input yields zero groups.
     */
    public static Sample[][] sortPerSystemActivityDescriptor(Sample[] samples) {
        SystemActivityDescriptor commonSystemActivityDescriptor = getCommonSystemActivityDescriptor(samples);
        if (commonSystemActivityDescriptor != null) {
            // Returns the caller's own array as the single group, without copying it.
            return new Sample[][]{samples};
        }
        ObjectCounter<SystemActivityDescriptor> counter = countSystemActivityDescriptors(samples);
        UniqueList<SystemActivityDescriptor> systemActivityDescriptors = counter.getUniqueObjects();
        Sample[][] res = new Sample[systemActivityDescriptors.size()][];

        for (int i = 0, n = systemActivityDescriptors.size(); i < n; i++) {
            SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(i);
            Sample[] sortedSamples = new Sample[counter.count(systemActivityDescriptor)];
            int j = 0;
            for (Sample sample : samples) {
                // Matches by reference, so each group's size must agree with the counter's count
                // for it, as the assert below checks.
                if (sample.systemActivityDescriptor == systemActivityDescriptor) {
                    sortedSamples[j++] = sample;
                }
            }
            assert sortedSamples.length == j;
            res[i] = sortedSamples;
        }

        return res;
    }

    /**
     * Returns null for empty input or as soon as one descriptor differs by reference from the
     * first.
     */
    private static SystemActivityDescriptor getCommonSystemActivityDescriptor(Sample[] samples) {
        if (samples.length == 0) return null;
        SystemActivityDescriptor res = samples[0].systemActivityDescriptor;
        for (int i = 1; i < samples.length; i++) {
            if (samples[i].systemActivityDescriptor != res) return null;
        }
        return res;
    }

    private static ObjectCounter<SystemActivityDescriptor> countSystemActivityDescriptors(Sample[] samples) {
        ObjectCounter<SystemActivityDescriptor> res = new ObjectCounter<>(2);
        for (Sample sample : samples) res.increment(sample.systemActivityDescriptor);
        return res;
    }

    /**
     * The boxed argument is unboxed, so passing null throws NullPointerException.
     */
    public void setExpiryTime(Long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void markDeleted() {
        this.deleted = true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * True for a real storage id (0 or more) and for the obsolete id -2. Every other negative id
     * means not yet written.
     */
    public boolean isSaved() {
        return localIntId >= 0 || localIntId == OBSOLETE_LOCAL_INT_ID;
    }

    /**
     * Starts true for every instance and turns false through clearNewMark.
     */
    public boolean isNew() {
        return isNew;
    }

    public void clearNewMark() {
        this.isNew = false;
    }

}
