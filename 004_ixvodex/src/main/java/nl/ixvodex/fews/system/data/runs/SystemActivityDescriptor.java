/*
 * Holds one run's identity in compact form: an id prefix, a main and a sub number (each -1 when
 * absent), a partition count and a type byte, plus a byte of status bits that other code flips at
 * run time. Both public constructors validate their input and pass a hash of the prefix characters
 * and the two numbers to the Entry superclass. Equality, hashing and ordering rest on those three
 * id parts only, ignoring type, partition count and flags. Each flag change after construction
 * goes through setFlag, which reports whether a bit really changed, and static helpers gather or
 * drop descriptors from provider collections.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

@SuppressWarnings("ClassWithIdentityEquals")
public final class SystemActivityDescriptor extends Entry<SystemActivityDescriptor> implements MemorySizeProvider, Comparable<SystemActivityDescriptor>, None {

    public static final Clasz<SystemActivityDescriptor> clasz = Clasz.get(SystemActivityDescriptor.class);

    /**
     * Sentinel with prefix "none", both numbers -1, type FS, partition count 1 and super hash 0;
     * fastEquals matches it only against itself, toString prints NONE and getMemorySize reports 0.
     */
    public static final SystemActivityDescriptor NONE = new SystemActivityDescriptor();

    /**
     * Each flag constant is a distinct single bit of the flags byte, so the states combine freely,
     * e.g. TEMPORARY plus AVAILABLE gives 0b0000_0011.
     */
    private static final byte TEMPORARY_FLAG = 0b0000_0001;
    private static final byte AVAILABLE = 0b0000_0010;
    /**
     * true if time series are locally available for this run.
     */
    private static final byte TIME_SERIES_LOCALLY_AVAILABLE_FLAG = 0b0000_0100;
    private static final byte DELETED = 0b0000_1000;
    /**
     * This run has been indexed.
     */
    private static final byte INDEXED = 0b0001_0000;
    private static final byte NEW = 0b0010_0000;

    private static final byte ARCHIVE_INTEGRATION = 0b0100_0000;

    // Total mem size: xmem<40
    private final String idPrefix;       // xmem<16
    private final int mainIntId;        // xmem<4
    private final int subIntId;         // xmem<4
    private final short partitionCount; // xmem<2
    private volatile byte typeIntId;    // xmem<1
    /**
     * New descriptors start with only AVAILABLE set; a constructor may add TEMPORARY before the
     * object is published.
     */
    private volatile byte flags = AVAILABLE; // xmem<1
    static {
        // Checked only when assertions are enabled; it keeps the per-instance field layout within
        // the size budget noted above.
        assert clasz.getShallowMemorySize()<= 40L;
    }

    private SystemActivityDescriptor() {
        super(0);
        this.idPrefix = "none";
        this.mainIntId = -1;
        this.subIntId = -1;
        this.typeIntId = (byte) SystemActivityType.FS.getIntId();
        this.partitionCount = 1;
    }

    @Deprecated
    public SystemActivityDescriptor(final String id, int partitionCount, final SystemActivityType type, boolean temporary) {
        // Checks run in order: id non-null and not blank after trimming, type non-null, and
        // partitionCount in 0..32767, so toShortExact below cannot fail. The hash comes from
        // parsing the id, the same path hash(String) takes.
        super(Arguments.require.
                notNull(id).
                        notNull(TextUtils.trimToNull(id)).
                        notNull(type).
                        notNegative(partitionCount).max(Short.MAX_VALUE, partitionCount).
                        toSuper(hash(id))
        );
            // Initialize idPrefix, mainIntId and subIntId
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        // The id is split by TaskRunIdDecorationUtils into a prefix length and a main-number
        // length, and the prefix is interned through TextUtils.intern before storing.
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        this.idPrefix = TextUtils.intern(id.substring(0, idPrefixLength));
        this.mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        this.subIntId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);

        this.partitionCount = MathUtils.toShortExact(partitionCount);
        this.typeIntId = (byte) type.getIntId();

        if(temporary)
            flags |= TEMPORARY_FLAG;
    }

    /**
     * @param idPrefix - An idprefix of the id that does not end at a digit 1-9.
     * @param mainIntId - if!=-1 it will be included in the id
     * @param subIntId - if!=-1 it will be included in the id
     */
    public SystemActivityDescriptor(final String idPrefix,  int mainIntId, int subIntId, int partitionCount, final SystemActivityType type, boolean temporary) {
        // The prefix must be empty or end in a character outside '1'..'9': "run0" and "run-" pass,
        // "run7" fails. Both numbers must be -1 or more, and the hash covers the whole prefix
        // length.
        super(Arguments.require.
                notNull(idPrefix).
                isTrue(idPrefix.isEmpty() || !(idPrefix.charAt(idPrefix.length() - 1) >= '1' && idPrefix.charAt(idPrefix.length() - 1) <= '9')).
               min(-1, mainIntId).
               min(-1, subIntId).
               notNull(type).
                   notNegative(partitionCount).max(Short.MAX_VALUE, partitionCount).
                toSuper(hash(idPrefix, idPrefix.length(), mainIntId, subIntId))
        );
        // Stored exactly as given, without the interning the other constructor applies.
        this.idPrefix = idPrefix;
        this.mainIntId = mainIntId;
        this.subIntId = subIntId;
        this.partitionCount = MathUtils.toShortExact(partitionCount);
        this.typeIntId = (byte) type.getIntId();

        if(temporary)
            flags |= TEMPORARY_FLAG;
    }
    public boolean isTemporary() {
        return (flags & TEMPORARY_FLAG) != 0;
    }
    public void setTemporary(boolean temporary) {
        setFlag(TEMPORARY_FLAG, temporary);
    }
    boolean isAvailable() {
        return (flags & AVAILABLE) != 0;
    }

    void markAvailable() {
        setFlag(AVAILABLE, true);
    }

    void markUnavailable() {
        setFlag(AVAILABLE, false);
    }

    public boolean isTimeSeriesLocallyAvailable() {
        return (flags & TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }
    /**
     * @return {@code true} when time series locally availability changed
     */
    public boolean markTimeSeriesLocallyAvailable() {
        // Returns true only for the call that actually switched the bit on; a repeat call returns
        // false.
        return setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
    }
    /**
     * @return {@code true} when time series locally availability changed
     */
    public boolean markTimeSeriesDeleted() {
        return setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
    }

    public boolean isDeleted() {
        return (flags & DELETED) != 0;
    }

    public void markDeleted() {
        setFlag(DELETED, true);
    }
    public void markNotDeleted() {
        setFlag(DELETED, false);
    }

    /**
     * Writes the volatile type byte directly, not under the lock setFlag uses; the new type is
     * seen by getType and isFromArchive.
     */
    public void changeTypeToArchiveImport() {
        this.typeIntId = (byte) SystemActivityType.ARCHIVE_IMPORT.getIntId();
    }

    /**
     * Marks this run as used by archive integration.
     */
    public void markUsedByArchiveIntegration() {
        setFlag(ARCHIVE_INTEGRATION, true);
    }

    public boolean isFromArchive() {
        // True when either the type itself counts as from archive or the ARCHIVE_INTEGRATION bit
        // has been set.
        if (getType().isFromArchive())
            return true;
        return (flags & ARCHIVE_INTEGRATION) != 0;
    }

    public boolean isNew() {
        return (flags & NEW) != 0;
    }

    public void markNew() {
        setFlag(NEW, true);
    }

    public boolean isIndexed() {
        return (flags & INDEXED) != 0;
    }

    public void markIndexed() {
        setFlag(INDEXED, true);
    }
    public void markNotIndexed() {
        setFlag(INDEXED, false);
    }

    private boolean setFlag(byte setFlag, boolean set) {
        // Fast path reads the volatile byte without locking; if the bit already has the wanted
        // value nothing is written and false is returned.
        if (((flags & setFlag) != 0) == set)
            return false; // Nothing changed
        // Synchronize such that only one worker will reset the flag
        synchronized (this) {
            // Rechecked under the lock because another thread may have changed the bit after the
            // first check, so among racing callers one gets true. The read-modify-write below is
            // also kept atomic, so two callers setting different bits do not lose each other's
            // update.
            if (((flags & setFlag) != 0) == set)
                return false; // Nothing changed
            if (set)
                flags |= setFlag;
            else
                flags &= ~setFlag;
            return true;
        }
    }

    public String getId() {
        // Rebuilt from the three parts on every call; nothing is cached.
        return TaskRunIdDecorationUtils.getId(idPrefix, mainIntId, subIntId);
    }
    public TaskRunId getTaskRunId() {
        // Builds a new TaskRunId each call, carrying the partition count as well as the id parts.
        return new TaskRunId(idPrefix, mainIntId, subIntId, partitionCount);
    }

    public String getDecoratedId(int decorateIdFlags) {
      return TaskRunIdDecorationUtils.decorate( getId() , decorateIdFlags, partitionCount);
    }

    public int getIdLength() {
        // Counts characters without building the id: prefix "ab", main 12, sub 3 gives 2 + 2 + 1 +
        // 1 = 6, the extra 1 being one character between the two numbers.
        return mainIntId == -1 ? idPrefix.length() :
                subIntId == -1 ? idPrefix.length() + TextUtils.getNumberOfDigits(mainIntId) :
                        idPrefix.length() + TextUtils.getNumberOfDigits(mainIntId) + 1 + TextUtils.getNumberOfDigits(subIntId);
    }

    public String getIdPrefix() {
        return idPrefix;
    }

    public String getMcId() {
        // SO and SSD types and an empty prefix all yield the literal "none".
        if (getType() == SystemActivityType.SO || getType() == SystemActivityType.SSD || idPrefix.isEmpty())
            return "none";
        // Strips trailing '0' characters, then drops one more character: prefix "XY:00" gives
        // numberStart 3 and returns "XY".
        int numberStart = idPrefix.length();
        while (numberStart > 0 && idPrefix.charAt(numberStart-1) == '0')
            numberStart--;
        return idPrefix.substring(0, numberStart - 1);
    }

    public int getMainIntId() {
        return mainIntId;
    }

    public int getSubIntId() {
        return subIntId;
    }

    public boolean isPartitionedRun() {
        // Only a count of zero means not partitioned; NONE, with count 1, passes this test.
        return partitionCount != 0;
    }

    public short getPartitionCount() {
        return partitionCount;
    }

    public boolean idEquals(final String id) {
        // Parses the given string the way the first constructor does. A prefix-length mismatch
        // rejects cheaply before any number parsing, and startsWith is skipped for an empty
        // prefix. Type and partition count are not compared.
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        if (this.idPrefix.length() != idPrefixLength)
            return false;
        if (idPrefixLength > 0 && !id.startsWith(this.idPrefix))
            return false;
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        int mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        int subIntId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);
        return this.mainIntId == mainIntId && this.subIntId == subIntId;
    }
    /**
     * The stored byte is mapped back to the enum on every call.
     */
    public SystemActivityType getType() { return SystemActivityType.getByIntId(typeIntId); }

    @Override
	public boolean fastEquals(SystemActivityDescriptor other) {
        if (this == other)
            return true;
        // NONE reaches here only when compared with another instance, so it never equals anything
        // but itself; null yields false.
        if (this == NONE || other == NONE || other == null)
            return false;
        if (this.mainIntId != other.mainIntId)
            return false;
        if (this.subIntId != other.subIntId)
            return false;
        if (!this.idPrefix.equals(other.idPrefix))
            return false;
        return true;
    }

    /**
     * Same three-part comparison as fastEquals, against loose values; a null idPrefix argument
     * makes String.equals return false.
     */
    public boolean equals(String idPrefix, int mainIntId, int subIntId) {
        if (this.mainIntId != mainIntId)
            return false;
        if (this.subIntId != subIntId)
            return false;
        if (!this.idPrefix.equals(idPrefix))
            return false;
        return true;
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";
        return getId();
    }

    @Override
    public long getMemorySize() {
        if (this == NONE)
            return 0;
        // Only the shallow object size is reported; the prefix String is not added.
        return clasz.getShallowMemorySize();
    }

    public static void remove(Iterable<? extends SystemActivityDescriptorProvider> list, SystemActivityDescriptor[] systemActivityDescriptors) {

        // Removal goes through the iterator, so the list's iterator must support remove; each
        // provider whose descriptor is found in the array by ObjectArrayUtils.containsReference is
        // dropped.
        for (Iterator<? extends SystemActivityDescriptorProvider> iterator = list.iterator(); iterator.hasNext(); ) {
            if (ObjectArrayUtils.containsReference(systemActivityDescriptors,iterator.next().getSystemActivityDescriptor()))
                iterator.remove();
        }
    }
    public static SystemActivityDescriptor[] getSystemActivityDescriptors(SystemActivityDescriptorProvider[] list){
        // Output keeps the providers' order, one descriptor per provider.
        return clasz.newArrayFromMapped(list, SystemActivityDescriptorProvider::getSystemActivityDescriptor);
    }
    public static SystemActivityDescriptor[] getSystemActivityDescriptors(Iterable<? extends SystemActivityDescriptorProvider> list) {
        // Collects in iteration order; an empty iterable gives an empty array.
        ArrayBuilder<SystemActivityDescriptor> b = clasz.newArrayBuilder();
        for (SystemActivityDescriptorProvider d : list)
            b.add(d.getSystemActivityDescriptor());
        return b.build();
    }
    public static boolean containsNonTemporary(SystemActivityDescriptor[] systemActivityDescriptors) {
        // Stops at the first non-temporary descriptor; an empty array returns false.
        for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors)
            if (!systemActivityDescriptor.isTemporary())
                return true;
        return false;
    }

    public static int hash(String activityId) {
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(activityId);
        int idSuffixLength = TaskRunIdDecorationUtils.getMainIntIdLength(activityId, idPrefixLength);
        int mainIntId = TaskRunIdDecorationUtils.getMainIntId(activityId, idPrefixLength, idSuffixLength);
        int subIntId = TaskRunIdDecorationUtils.getSubIntId(activityId, idPrefixLength, idSuffixLength);
        return hash(activityId, idPrefixLength, mainIntId, subIntId);
    }

    public static int hash(String id, int idPrefixLength, int mainIntId, int subIntId) {
        // Hashes the prefix characters, then mixes in each number that is not -1: prefix hash h
        // with main 5 and sub -1 gives 31 * h + 5, which then goes to the one-argument hash.
        int hash32 = TextUtils.hash32(id, 0, idPrefixLength);
        if (mainIntId != -1)
            hash32 = 31 * hash32 + mainIntId;
        if (subIntId != -1)
            hash32 = 31 * hash32 + subIntId;
        return hash(hash32);
    }

    @Override
    public int compareTo(SystemActivityDescriptor other) {
        int result;
        // Orders by main number first, so main 3 sorts before main 10 whatever the prefixes, then
        // by sub number, then by prefix. This makes zero agree with fastEquals on the same three
        // parts.
        if (0 != (result =
                Integer.compare(this.mainIntId, other.mainIntId)))
            return result;
        if (0 != (result =
                Integer.compare(this.subIntId, other.subIntId)))
            return result;
        // Identity-style shortcut for equal prefixes before falling back to String ordering.
        if (TextUtils.internEquals(this.idPrefix, other.idPrefix))
            return 0;
        return this.idPrefix.compareTo(other.idPrefix);
    }
    public void resetAvailableFlags() {
        // Clears only the time-series bit; AVAILABLE and the other flags stay as they are.
        setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
    }

    @Override public boolean isNone() {
        // Identity check, so only the shared NONE instance reports true.
        return this == NONE;
    }
}
