/*
 * Represents one stored sample of a location at a time, with its activity descriptor, sample id,
 * visibility, properties and persistence state (row id, availability, row index file flag). One
 * constructor takes an exact time and full properties; the other takes only the properties disk
 * size, leaving time unset until setTime and properties as NONE until setProperties. The hash
 * comes from the location and the minute of the time, while equality compares descriptor and
 * sample id. Static helpers pull ids out of arrays, group samples by descriptor and pick the
 * sample closest to a time.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.IntPredicate;

import static java.lang.Math.abs;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.DateUtils.YEAR3000;
import static nl.ixvodex.util.DateUtils.floorTime;
import static nl.ixvodex.util.MemorySizeUtils.sizeOf;
import static nl.ixvodex.util.TextUtils.hash32;

public final class Sample extends Entry implements MemorySizeProvider {
    public static final Clasz<Sample> clasz = Clasz.get(Sample.class);

    /**
     * Orders by row id ascending using comparisons rather than subtraction, so large or negative
     * ids cannot overflow the int result.
     */
    public static int rowIdComparator(Sample s1, Sample s2) {
        return s1.rowId == s2.rowId ? 0 : ((s1.rowId > s2.rowId) ? 1 : -1);
    }

    public static int sampleIdComparator(Sample s1, Sample s2) {
        return s1.sampleId == s2.sampleId ? 0 : ((s1.sampleId > s2.sampleId) ? 1 : -1);
    }

    /**
     * Sentinel built by the private constructor; getMemorySize reports 0 for it and toString
     * prints NONE.
     */
    public static final Sample NONE = new Sample();
    /**
     * isSaved counts this negative id as saved, although setRowId cannot assign it.
     */
    public static final long OBSOLETE_ROW_ID = -2;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final int sampleId;
    private final String locationId;
    private volatile String externalSampleId;
    private volatile long modificationTime;
    private final int synchLevel;
    private volatile long expiryTime;
    private volatile long time;
    private final long externalTime;
    private volatile long rowId;
    private volatile long propertiesDiskSize;
    private volatile Properties properties;
    private volatile boolean visible;
    private volatile boolean deleted = false;
    private volatile boolean available = true;
    private volatile boolean pendingForRowIndexFile = true;

    /**
     * Only used for NONE: hash 0, sample id -1, and row id -1, so isSaved is false.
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

    public Sample(
        long rowId,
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

        // The hash uses time, but the check below forces time and externalTime into the same 60000
        // ms step of floorTime, so the second constructor, which hashes externalTime, gives the
        // same value. For example, 30000 and 45000 both pass, while 30000 and 75000 fail.
        super(calculateHashCode(locationId, time));
        require.equals(floorTime(time, 0, 60000), floorTime(externalTime, 0, 60000))
            .notNegative(sampleId)
            .notEqualsMinMax(externalTime)
            .notNull(rowId);

        assert time < YEAR3000;
        assert externalTime < YEAR3000;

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
        // Starts at -1 here; setPropertiesDiskSize can fill it in later.
        propertiesDiskSize = -1;
    }

    public Sample(
        long rowId,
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

        // Time is not known yet, so the hash is taken from externalTime; setTime later enforces
        // the same minute step, which keeps this hash valid.
        super(calculateHashCode(locationId, externalTime));
        require.notNegative(sampleId).notEqualsMinMax(externalTime);

        this.systemActivityDescriptor = systemActivityDescriptor;
        this.sampleId = sampleId;
        this.externalSampleId = externalSampleId;

        assert externalTime < YEAR3000;

        this.modificationTime = modificationTime;
        this.synchLevel = synchLevel;
        this.expiryTime = expiryTime;
        this.locationId = locationId;
        // Long.MIN_VALUE marks time as not set; properties stay NONE until setProperties is
        // called.
        time = Long.MIN_VALUE;
        this.visible = visible;
        properties = Properties.NONE;
        this.externalTime = externalTime;

        this.rowId = rowId;
        this.propertiesDiskSize = propertiesDiskSize;
    }

    /**
     * Only non-negative ids pass, so -1 and OBSOLETE_ROW_ID cannot be restored through this
     * setter.
     */
    public void setRowId(long rowId) {
        require.notNegative(rowId);

        this.rowId = rowId;
    }

    /**
     * Floors the time to its 60000 ms step, folds the long's high and low 32 bits together by XOR,
     * adds the location's 32-bit text hash and mixes the sum with hash. Samples of one location
     * within the same minute therefore share a hash code.
     */
    public static int calculateHashCode(String locationId, long time) {
        long timeMinutes = floorTime(time, 0, 60000);
        return hash(hash32(locationId) + (int)(timeMinutes ^ (timeMinutes >>> 32)));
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

    void setExpiryTime(long expiryTime) {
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

    void setProperties(Properties properties) {
        this.properties = properties;
    }

    void setTime(long time) {
        // Same minute check as the first constructor; without it the hash stored at construction
        // would no longer match time.
        require.equals(floorTime(time, 0, 60000), floorTime(externalTime, 0, 60000));
        this.time = time;
    }

    public void setPropertiesDiskSize(long diskSize) {
        propertiesDiskSize = diskSize;
    }

    public long getPropertiesDiskSize() {
        return propertiesDiskSize;
    }

    /**
     * Sums the shallow size of this object, the shallow size of its properties and the external id
     * string; the shared NONE counts as 0.
     */
    public long getMemorySize() {
        if(this == NONE) return 0;
        return clasz.getShallowMemorySize() + properties.getShallowMemorySize() + sizeOf(externalSampleId);
    }

    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null) return false;
        // Quick reject: unequal hashes mean different location or minute, so samples that match on
        // descriptor and id but differ in location or minute are still unequal.
        if(hashCode() != o.hashCode()) return false;
        // Requires the exact class before delegating to the typed overload.
        return Sample.class == o.getClass() && equals((Sample)o);
    }

    public boolean equals(Sample sample) {
        if(this == sample) return true;
        if(sample == null) return false;

        // Descriptors are compared with equals here, while the grouping helpers below compare them
        // by reference.
        return sample.systemActivityDescriptor.equals(systemActivityDescriptor) && sample.sampleId == sampleId;
    }

	/**
	 * Result is parallel to the input: index i holds the id of samples[i].
	 */
	public static int[] getSampleIds(Sample[] samples) {
		int[] sampleIds = new int[samples.length];
		for(int i = 0; i<sampleIds.length; i++) sampleIds[i] = samples[i].sampleId;
		return sampleIds;
	}

	public static long[] getRowIds(Sample[] samples) {
		long[] rowIds = new long[samples.length];
		for(int i = 0; i<rowIds.length; i++) rowIds[i] = samples[i].rowId;
		return rowIds;
	}

	public long getRowId() {
        return rowId;
    }

	public static Sample[][] sortPerSystemActivityDescriptor(Sample[] samples) {
        // If every sample shares one descriptor by reference, the input array itself is returned
        // as the single group.
        if(getCommonSystemActivityDescriptor(samples) != null) return new Sample[][]{samples};

        // An empty array reaches this point too and yields zero groups, since it has no
        // descriptors to count.
        ObjectCounter systemActivityDescriptorCounter = countSystemActivityDescriptors(samples);
        UniqueList systemActivityDescriptors = systemActivityDescriptorCounter.getUniqueObjects();

        Sample[][] samplesPerSystemActivityDescriptor = new Sample[systemActivityDescriptors.size()][];
		// One group per distinct descriptor, in the order getUniqueObjects returns them; within a
		// group, samples keep their input order.
		for(int i = 0, systemActivityDescriptorsSize = systemActivityDescriptors.size(); i < systemActivityDescriptorsSize; i++) {
            SystemActivityDescriptor systemActivityDescriptor = (SystemActivityDescriptor)systemActivityDescriptors.get(i);

			// Sizing each group from the counter lets it be filled in one pass, which the assert
			// below checks.
			Sample[] samplesForSad = new Sample[systemActivityDescriptorCounter.count(systemActivityDescriptor)];

            int index = 0;
            for(Sample sample : samples) if(sample.systemActivityDescriptor == systemActivityDescriptor) samplesForSad[index++] = sample;
			assert samplesForSad.length == index;

			samplesPerSystemActivityDescriptor[i]=samplesForSad;
        }

		return samplesPerSystemActivityDescriptor;
    }

    /**
     * Returns the descriptor all samples share by reference, or null when the array is empty or
     * any sample differs.
     */
    private static SystemActivityDescriptor getCommonSystemActivityDescriptor(Sample[] samples) {
        if(samples.length == 0) return null;

        final SystemActivityDescriptor systemActivityDescriptor = samples[0].systemActivityDescriptor;
        for(int i = 1; i < samples.length; i++) if(samples[i].systemActivityDescriptor != systemActivityDescriptor) return null;

        return systemActivityDescriptor;
    }

    private static ObjectCounter<SystemActivityDescriptor> countSystemActivityDescriptors(Sample[] samples) {
        ObjectCounter<SystemActivityDescriptor> systemActivityDescriptorCounter = new ObjectCounter<SystemActivityDescriptor>(2);
        for(final Sample sample : samples) systemActivityDescriptorCounter.increment(sample.systemActivityDescriptor);
        return systemActivityDescriptorCounter;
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

    /**
     * Any non-negative row id or OBSOLETE_ROW_ID counts as saved; -1, as set on NONE, does not.
     */
    public boolean isSaved() {
        return rowId >= 0 || rowId == OBSOLETE_ROW_ID;
    }

    boolean isAvailable() {
        return available;
    }

    /**
     * Unsaved samples always stay available; only saved ones can be marked unavailable.
     */
    void markUnavailableWhenSaved() {
        if(isSaved()) available = false;
    }

    void markAvailable() {
        available = true;
    }

    public boolean isPendingForRowIndexFile() {
        return pendingForRowIndexFile;
    }

    /**
     * The flag starts true at construction and is cleared by markSavedToRowIndexFile.
     */
    public void markPendingForRowIndexFile() {
        pendingForRowIndexFile = true;
    }

    public void markSavedToRowIndexFile() {
        pendingForRowIndexFile = false;
    }

    /**
     * Tests the filter by array index and returns the passing sample whose time is nearest; it
     * returns null if the array is empty or nothing passes. Ties keep the earlier sample because
     * the comparison is strict: for times 10, 20 and 30 with a target of 25, sample 20 wins over
     * 30.
     */
    public static Sample getClosestToTime(Sample[] samples, long time, IntPredicate<Error> filter) {

        if(samples.length == 0) return null;

        Sample bestMatch = null;
        long bestDifference = Long.MAX_VALUE;
        for(int i = 0; i<samples.length; i++) {
            if(!filter.test(i)) continue;
            Sample sample = samples[i];
            final long currentDifference = abs(sample.time - time);
            // The null check accepts the first passing sample even if its difference equals
            // Long.MAX_VALUE.
            if(bestMatch == null || currentDifference < bestDifference) {
                bestDifference = currentDifference;
                bestMatch = sample;
            }
        }
        return bestMatch;
    }

    public String toString() {
        if(this == NONE) return "NONE";
        // Prints location, sample id, external id and time, separated by spaces.
        return locationId + " " + sampleId + " " + externalSampleId + " " + DateUtils.toString(time);
    }
}
