/*
 * Identifies one system activity by a compact split form of its id: a prefix string plus a main
 * and a sub number, where -1 marks an absent part. Each descriptor also carries a partition count,
 * a type code and a byte of status flags. Ids arrive either as a whole string, split by
 * TaskRunIdDecorationUtils, or already split. Both constructors and the static hash methods feed
 * the same parts into one hash, so a lookup built from a string id lands on the entry built from
 * parts. Only the flags change after construction; they are read without locking and written under
 * the instance monitor, and equality and ordering use only the prefix and the two numbers.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

public final class SystemActivityDescriptor extends Entry
        implements MemorySizeProvider, Comparable<SystemActivityDescriptor> {

    public static final Clasz<SystemActivityDescriptor> clasz = Clasz.get(SystemActivityDescriptor.class);
    /**
     * Sentinel with hash 0, prefix "none" and both numbers -1; equals, toString and getMemorySize
     * recognise it by reference, so it never equals another descriptor.
     */
    public static final SystemActivityDescriptor NONE = new SystemActivityDescriptor();
    
    /**
     * Bit masks within flags; each status is a single bit, so all six fit in the one byte field.
     */
    private static final byte TEMPORARY_FLAG = 1;
    private static final byte AVAILABLE = 2;
    private static final byte TIME_SERIES_LOCALLY_AVAILABLE_FLAG = 4;
    private static final byte DELETED = 8;
    private static final byte INDEXED = 16;
    private static final byte SAVED_IN_CURRENT_SESSION = 32;

    private final String idPrefix;
    private final int mainIntId;
    private final int subIntId;
    private final short partitionCount; // isPartitionedRun if this value is not 0
    private final byte typeIntId;
    /**
     * Volatile so the lock-free is... readers see updates made by setFlag; a new descriptor starts
     * available with every other flag clear.
     */
    private volatile byte flags = AVAILABLE;

    static {
        // The short and byte fields keep the per-instance footprint within this bound; the check
        // only runs when assertions are enabled.
        assert clasz.getShallowMemorySize() <= 40;
    }

    private SystemActivityDescriptor() {
        super(0);
        idPrefix = "none";
        mainIntId = -1;
        subIntId = -1;
        typeIntId = (byte) SystemActivityType.FS.getIntId();
        // A partition count of 1 makes NONE report itself as a partitioned run.
        partitionCount = 1;
    }

    @Deprecated
    public SystemActivityDescriptor(String id, int partitionCount, SystemActivityType type, boolean temporary) {
        // The hash is computed from the raw id before validation because the super call must come
        // first; hash returns 0 for null, so the validation below still gets to reject a null id.
        super(hash(id));
        Arguments.require.notNull(id).
                notNull(TextUtils.trimToNull(id)).
                notNull(type).
                notNegative(partitionCount).
                max(Short.MAX_VALUE, partitionCount);

        // The id is split into prefix, main number and sub number; the prefix is interned so
        // descriptors with the same prefix share one String, which lets the reference check in
        // compareTo succeed.
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        this.idPrefix = TextUtils.intern(id.substring(0, idPrefixLength));
        this.mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        this.subIntId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);
        // The cast is lossless because partitionCount was checked to lie in 0..Short.MAX_VALUE.
        this.partitionCount = (short) partitionCount;
        this.typeIntId = (byte) type.getIntId();
        if (temporary) this.flags |= TEMPORARY_FLAG;
    }

    public SystemActivityDescriptor(
            String idPrefix,
            int mainIntId, int subIntId,
            int partitionCount,
            SystemActivityType type,
            boolean temporary) {
        // Hashes the prefix and the two numbers exactly as hash(String) does after splitting, so
        // both constructors give equal hashes for the same id.
        super(hash(idPrefix, idPrefix.length(), mainIntId, subIntId));
        // A non-empty prefix must not end in a digit 1 to 9, though a trailing '0' is allowed;
        // both numbers may be -1 for absent but no lower. The prefix is stored as given, not
        // interned.
        Arguments.require.notNull(idPrefix).
                isTrue(idPrefix.isEmpty() || idPrefix.charAt(idPrefix.length() - 1) < '1' || idPrefix.charAt(idPrefix.length() - 1) > '9').
                min(-1, mainIntId).
                min(-1, subIntId).
                notNull(type).
                notNegative(partitionCount).
                max(Short.MAX_VALUE, partitionCount);

        this.idPrefix = idPrefix;
        this.mainIntId = mainIntId;
        this.subIntId = subIntId;
        this.partitionCount = (short) partitionCount;
        this.typeIntId = (byte) type.getIntId();
        if (temporary) this.flags |= TEMPORARY_FLAG;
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
     * Returns true when this call found the flag clear and set it, false when it was already set.
     */
    public boolean markTimeSeriesLocallyAvailable() {
        return setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isDeleted() {
        return (flags & DELETED) != 0;
    }

    public void markDeleted() {
        setFlag(DELETED, true);
    }

    public boolean isSavedInCurrentSession() {
        return (flags & SAVED_IN_CURRENT_SESSION) != 0;
    }

    public void markSavedInCurrentSession() {
        setFlag(SAVED_IN_CURRENT_SESSION, true);
    }

    public boolean isIndexed() {
        return (flags & INDEXED) != 0;
    }

    public void markIndexed() {
        setFlag(INDEXED, true);
    }

    /**
     * Returns false without locking when the bit already has the requested value; otherwise the
     * read-modify-write runs under the monitor, so concurrent updates of different bits on the
     * same descriptor cannot overwrite each other.
     */
    private boolean setFlag(byte mask, boolean set) {
        if (((flags & mask) != 0) == set) return false;
        synchronized (this) {
            if (set)
                flags |= mask;
            else
                flags &= ~mask;
        }
        return true;
    }

    public String getId() {
        return TaskRunIdDecorationUtils.getId(idPrefix, mainIntId, subIntId);
    }

    public TaskRunId getTaskRunId() {
        return new TaskRunId(idPrefix, mainIntId, subIntId, partitionCount);
    }

    public String getDecoratedId(int partitionIndex) {
        return TaskRunIdDecorationUtils.decorate(getId(), partitionIndex, partitionCount);
    }

    /**
     * Counts characters without building the string: the prefix, the digits of mainIntId, and,
     * when a sub number exists, one separator character plus its digits. For prefix "abc", main 12
     * and sub 3 this gives 3 + 2 + 1 + 1 = 7.
     */
    public int getIdLength() {
        if (mainIntId == -1) {
            return idPrefix.length();
        } else if (subIntId == -1) {
            return idPrefix.length() + TextUtils.getNumberOfDigits(mainIntId);
        } else {
            return idPrefix.length() + TextUtils.getNumberOfDigits(mainIntId) + 1 + TextUtils.getNumberOfDigits(subIntId);
        }
    }

    public String getIdPrefix() {
        return idPrefix;
    }

    /**
     * SO and SSD types and an empty prefix give "none". Otherwise the prefix's trailing '0'
     * characters are stripped and one more character is dropped, so for prefix "ab10" n goes from
     * 4 to 3 and the result is "ab".
     */
    public String getMcId() {
        if (getType() == SystemActivityType.SO || getType() == SystemActivityType.SSD || idPrefix.isEmpty())
            return "none";

        int n = idPrefix.length();
        while (n > 0 && idPrefix.charAt(n - 1) == '0')
            --n;
        return idPrefix.substring(0, n - 1);
    }

    public int getMainIntId() {
        return mainIntId;
    }

    public int getSubIntId() {
        return subIntId;
    }

    public boolean isPartitionedRun() {
        return partitionCount != 0;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    /**
     * Compares against a string id without allocating: the prefix length is checked first, then
     * the prefix text, and only then are the numbers parsed out of the rest of id.
     */
    public boolean idEquals(String id) {
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        if (this.idPrefix.length() != idPrefixLength) return false;
        if (idPrefixLength > 0 && !id.startsWith(idPrefix)) return false;

        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        int mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        int subIntId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);

        return this.mainIntId == mainIntId && this.subIntId == subIntId;
    }

    public SystemActivityType getType() {
        return SystemActivityType.getByIntId(typeIntId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (this == NONE || obj == NONE) return false;
        if (obj == null) return false;
        // The cached hash is compared before the class test as a cheap early reject.
        if (hashCode() != obj.hashCode()) return false;
        if (getClass() != obj.getClass()) return false;
        return equals((SystemActivityDescriptor) obj);
    }

    /**
     * Type, partition count and flags are ignored, so two descriptors with the same prefix and
     * numbers are equal.
     */
    public boolean equals(SystemActivityDescriptor other) {
        if (this == other) return true;
        if (this == NONE || other == NONE) return false;
        if (other == null) return false;
        if (mainIntId != other.mainIntId) return false;
        if (subIntId != other.subIntId) return false;
        return idPrefix.equals(other.idPrefix);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return getId();
    }

    @Override
    public long getMemorySize() {
        if (this == NONE) return 0;
        return clasz.getShallowMemorySize();
    }

    /**
     * Removes each provider whose descriptor is in array by reference, not by equals; the list's
     * iterator must support remove.
     */
    public static void remove(
            Iterable<? extends SystemActivityDescriptorProvider> list,
            SystemActivityDescriptor[] array) {
        SystemActivityDescriptorProvider o;
        for (Iterator<? extends SystemActivityDescriptorProvider> iterator = list.iterator(); iterator.hasNext(); ) {
            o = iterator.next();
            if (ObjectArrayUtils.containsReference(array, o.getSystemActivityDescriptor()))
                iterator.remove();
        }
    }

    public static SystemActivityDescriptor[] getSystemActivityDescriptors(SystemActivityDescriptorProvider[] array) {
        return clasz.newArrayFromMapped(array, SystemActivityDescriptorProvider::getSystemActivityDescriptor);
    }

    public static SystemActivityDescriptor[] getSystemActivityDescriptors(Iterable<? extends SystemActivityDescriptorProvider> list) {
        List<SystemActivityDescriptor> descriptors = new ArrayList<SystemActivityDescriptor>();
        for (SystemActivityDescriptorProvider provider : list)
            descriptors.add(provider.getSystemActivityDescriptor());
        return clasz.newArrayFrom(descriptors);
    }

    /**
     * Returns false for an empty array.
     */
    public static boolean containsNonTemporary(SystemActivityDescriptor[] array) {
        for (SystemActivityDescriptor descriptor : array)
            if(!descriptor.isTemporary()) return true;
        return false;
    }

    /**
     * Returns 0 for null; otherwise it splits id and hashes over its first idPrefixLength
     * characters, which gives the same value as hashing the extracted prefix.
     */
    public static int hash(String id) {
        if(id == null) return 0;
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        int mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        int subIntId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);
        return hash(id, idPrefixLength, mainIntId, subIntId);
    }

    /**
     * Only the first idPrefixLength characters of idPrefix are hashed, so callers may pass a whole
     * id instead of a substring. Each number is folded in with factor 31 only when it is not -1,
     * and the result then goes through the inherited hash.
     */
    public static int hash(String idPrefix, int idPrefixLength, int mainIntId, int subIntId) {
        int hashCode = TextUtils.hash32(idPrefix, 0, idPrefixLength);
        if (mainIntId != -1) hashCode = 31 * hashCode + mainIntId;
        if (subIntId != -1) hashCode = 31 * hashCode + subIntId;
        return hash(hashCode);
    }

    @Override
    public int compareTo(SystemActivityDescriptor o) {
        // Orders by main number, then sub number, then prefix text; the reference test is a fast
        // path for interned prefixes.
        int result = Integer.compare(this.mainIntId, o.mainIntId);
        if (result != 0) return result;
        result = Integer.compare(this.subIntId, o.subIntId);
        if (result != 0) return result;
        if (this.idPrefix == o.idPrefix) return 0;
        return this.idPrefix.compareTo(o.idPrefix);
    }
}
