/*
 * Describes one model or import run by an id split into a text prefix and two int parts, where -1
 * marks an absent part, plus a partition count, a type and a set of state bits packed into one
 * short. Equality, ordering and hashing look only at the prefix and the two int ids, while type
 * and flags may change after construction. Flag getters read a volatile field without locking, and
 * every flag write goes through setFlag, which synchronizes on the instance. The shared NONE
 * instance is recognised by identity and equals no other descriptor. Static helpers collect
 * descriptors from providers and compute the hashes that the constructors hand to the superclass.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Bits;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

/**
 * An object that describes a certain activity in the system: Model run or import task run.
 */
public final class SystemActivityDescriptor extends ComparableEntry<SystemActivityDescriptor>
        implements MemorySizeProvider, None {
    /**
     * Supplies the shallow size reported by getMemorySize and the array builder used by
     * getSystemActivityDescriptors.
     */
    public static final Clasz<SystemActivityDescriptor> clasz = Clasz.get(SystemActivityDescriptor.class);

    static {
        // Keeps the instance layout at 40 bytes or less; checked only when assertions are enabled.
        assert clasz.getShallowMemorySize() <= 40L;
    }

    /**
     * Prefix "none" with both ids -1; fastEquals never matches it to another instance and toString
     * prints "NONE" for it.
     */
    public static final SystemActivityDescriptor NONE = new SystemActivityDescriptor();

    /**
     * Masks are drawn from BITS in declaration order and combined with | and tested with &, so
     * they must stay distinct and all twelve have to fit in the short flags field.
     */
    private final static Bits BITS = new Bits();

    private final static short TEMPORARY_FLAG = BITS.nextShort();
    private final static short AVAILABLE = BITS.nextShort();
    private final static short TIME_SERIES_LOCALLY_AVAILABLE_FLAG = BITS.nextShort();
    private final static short DELETED = BITS.nextShort();
    private final static short INDEXED = BITS.nextShort();
    private final static short NEW = BITS.nextShort();
    private final static short ARCHIVE_INTEGRATION = BITS.nextShort();
    private final static short PART_OF_BRANCH = BITS.nextShort();
    private final static short EXTERNAL_HISTORICAL_SCALAR_OR_SAMPLE_TIME_SERIES_LOCALLY_AVAILABLE_FLAG = BITS.nextShort();
    private final static short TASK_RUN_LOCALLY_AVAILABLE_FLAG = BITS.nextShort();
    private final static short REGION_CONFIG_RATING_CURVES = BITS.nextShort();
    private final static short REGION_CONFIG_HISTORICAL_EVENTS = BITS.nextShort();

    private final String idPrefix;
    private final int mainIntId;
    private final int subIntId;
    /**
     * Volatile because changeTypeToArchiveImport may replace it after construction while other
     * threads read it.
     */
    private volatile SystemActivityType type;
    private final short partitionCount;
    /**
     * New descriptors start as available; volatile so the unlocked getters see bits written under
     * the lock in setFlag.
     */
    private volatile short flags = AVAILABLE;

    @NoneConstructor(ReferencesOtherNones.NO)
    private SystemActivityDescriptor() {
        // Passes hash 0 to the superclass instead of computing one from the id parts.
        super(0);
        idPrefix = "none";
        mainIntId = -1;
        subIntId = -1;
        type = SystemActivityType.FS;
        partitionCount = 1;
    }

    /**
     * Parses a full id string into prefix, main id and sub id; rejects a null or blank id, a null
     * type, or a partitionCount outside 0..Short.MAX_VALUE.
     */
    @Deprecated
    public SystemActivityDescriptor(final String id, final short partitionCount, final SystemActivityType type, boolean temporary) {
        super(Arguments.require.notNull(id).notNull(TextUtils.trimToNull(id)).notNull(type).notNegative(partitionCount).max(Short.MAX_VALUE, partitionCount)
                .toSuper(hash(id)));
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        // The prefix is interned here, whereas the other constructor keeps the caller's string as
        // it is.
        this.idPrefix = TextUtils.intern(id.substring(0, idPrefixLength));
        this.mainIntId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        this.subIntId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);
        this.partitionCount = partitionCount;
        this.type = type;
        if (temporary) {
            flags |= TEMPORARY_FLAG;
        }
    }

    public SystemActivityDescriptor(final String idPrefix, final int mainId, final int subId, final short partitionCount,
                                    final SystemActivityType type, boolean temporary) {
        super(Arguments.require.notNull(idPrefix).min(-1, mainId).min(-1, subId).notNull(type).notNegative(partitionCount)
                .max(Short.MAX_VALUE, partitionCount).toSuper(hash(idPrefix, mainId, subId)));
        // The prefix must not end in a digit 1-9, so the digits of the main id start right after
        // it when the id is rebuilt; a trailing '0' is allowed, and getMcId relies on that.
        assert idPrefix.isEmpty()
                || idPrefix.charAt(idPrefix.length() - 1) < '1' || idPrefix.charAt(idPrefix.length() - 1) > '9';
        this.idPrefix = idPrefix;
        this.mainIntId = mainId;
        this.subIntId = subId;
        this.partitionCount = MathUtils.toShortExact(partitionCount);
        this.type = type;
        if (temporary) {
            flags |= TEMPORARY_FLAG;
        }
    }

    public boolean isTemporary() {
        return (flags & TEMPORARY_FLAG) != 0;
    }

    public void setTemporary(final boolean temporary) {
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

    void markPartOfBranch() {
        setFlag(PART_OF_BRANCH, true);
    }

    public boolean isPartOfBranch() {
        return (flags & PART_OF_BRANCH) != 0;
    }

    public boolean isTimeSeriesLocallyAvailable() {
        return (flags & TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    /**
     * Returns true only when this call set the bit, so a caller can tell that it marked the
     * descriptor first.
     */
    public boolean markTimeSeriesLocallyAvailable() {
        return setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
    }

    void clearTimeSeriesLocallyAvailable() {
        setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
    }

    public boolean isExternalHistoricalScalarOrSampleTimeSeriesLocallyAvailable() {
        return (flags & EXTERNAL_HISTORICAL_SCALAR_OR_SAMPLE_TIME_SERIES_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    public void markExternalHistoricalScalarOrSampleTimeSeriesLocallyAvailable() {
        setFlag(EXTERNAL_HISTORICAL_SCALAR_OR_SAMPLE_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, true);
    }

    public boolean isTaskRunLocallyAvailable() {
        return (flags & TASK_RUN_LOCALLY_AVAILABLE_FLAG) != 0;
    }

    void markTaskRunLocallyAvailable() {
        setFlag(TASK_RUN_LOCALLY_AVAILABLE_FLAG, true);
    }

    /**
     * Clears the same bit as clearTimeSeriesLocallyAvailable; the DELETED bit is not touched.
     */
    public void markTimeSeriesDeleted() {
        setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
    }

    public boolean isDeleted() {
        return (flags & DELETED) != 0;
    }

    public void markDeleted() {
        setFlag(DELETED, true);
    }

    void markNotDeleted() {
        setFlag(DELETED, false);
    }

    public boolean isRegionConfigRatingCurves() {
        return (flags & REGION_CONFIG_RATING_CURVES) != 0;
    }

    public void markRegionConfigRatingCurves() {
        setFlag(REGION_CONFIG_RATING_CURVES, true);
    }

    public boolean isRegionConfigHistoricalEvents() {
        return (flags & REGION_CONFIG_HISTORICAL_EVENTS) != 0;
    }

    public void markRegionConfigHistoricalEvents() {
        setFlag(REGION_CONFIG_HISTORICAL_EVENTS, true);
    }

    public void changeTypeToArchiveImport() {
        type = SystemActivityType.ARCHIVE_IMPORT;
    }

    void markUsedByArchiveIntegration() {
        setFlag(ARCHIVE_INTEGRATION, true);
    }

    /**
     * True for a type that comes from the archive, or when markUsedByArchiveIntegration has set
     * ARCHIVE_INTEGRATION.
     */
    public boolean isFromArchive() {
        if (type.isFromArchive()) {
            return true;
        }
        return (flags & SystemActivityDescriptor.ARCHIVE_INTEGRATION) != 0;
    }

    public boolean isNew() {
        return (flags & SystemActivityDescriptor.NEW) != 0;
    }

    public void markNew() {
        setFlag(SystemActivityDescriptor.NEW, true);
    }

    public boolean isIndexed() {
        return (flags & INDEXED) != 0;
    }

    public void markIndexed() {
        setFlag(INDEXED, true);
    }

    void markNotIndexed() {
        setFlag(INDEXED, false);
    }

    /**
     * Returns false without locking when the bit already equals val; otherwise it updates the bit
     * inside the lock so that concurrent setters of different bits do not overwrite each other's
     * read-modify-write, then returns true.
     */
    private boolean setFlag(final short flag, final boolean val) {
        if (((flags & flag) != 0) == val) {
            return false;
        } else {
            synchronized (this) {
                if (val) {
                    flags |= flag;
                } else {
                    flags &= ~(flag);
                }
            }
            return true;
        }
    }

    public String getId() {
        return TaskRunIdDecorationUtils.getId(idPrefix, mainIntId, subIntId);
    }

    public TaskRunId getTaskRunId() {
        // Builds a new TaskRunId on every call from the stored parts and the partition count.
        return new TaskRunId(idPrefix, mainIntId, subIntId, partitionCount);
    }

    public String getDecoratedId(final short partition) {
        return TaskRunIdDecorationUtils.decorate(getId(), partition, partitionCount);
    }

    /**
     * Computes the length of the id text without building the string: prefix, then main id digits,
     * then one separator plus sub id digits. For example, prefix "ab0", main 123 and sub 4 give 3
     * + 3 + 1 + 1 = 8. The sub id is counted only when a main id is present.
     */
    int getIdLength() {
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
     * Returns "none" for SO and SSD types or an empty prefix. Otherwise it strips the trailing
     * zeros and the one character before them: "XY00" gives "X", "ABC0" gives "AB", and "ABC"
     * gives "AB".
     */
    public String getMcId() {
        if (type == SystemActivityType.SO || type == SystemActivityType.SSD || idPrefix.isEmpty()) {
            return "none";
        } else {
            // skip the trailing zeros of the idPrefix
            int i = idPrefix.length();
            while (i > 0 && idPrefix.charAt(i - 1) == '0') {
                i--;
            }
            // drop the trailing zeros and the character before them
            return idPrefix.substring(0, i - 1);
        }
    }

    public int getMainIntId() {
        return mainIntId;
    }

    public int getSubIntId() {
        return subIntId;
    }

    /**
     * A count of 0 means the run is not partitioned.
     */
    public boolean isPartitionedRun() {
        return partitionCount != 0;
    }

    public short getPartitionCount() {
        return partitionCount;
    }

    /**
     * Splits the given id the same way the constructor does, then compares the prefix length
     * before the prefix text, and compares the int ids last, without allocating a substring.
     */
    public boolean idEquals(final String id) {
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        if (idPrefix.length() != idPrefixLength) {
            return false;
        }
        if (idPrefixLength > 0 && !id.startsWith(idPrefix)) {
            return false;
        }
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        int mainId = TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength);
        int subId = TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength);
        return mainIntId == mainId && subIntId == subId;
    }

    public SystemActivityType getType() {
        return type;
    }

    @Override
    public boolean fastEquals(@Nullable SystemActivityDescriptor other) {
        if (this == other) return true;
        if (this == NONE || other == NONE) return false;
        if (other == null) return false;
        if (mainIntId != other.mainIntId) return false;
        if (subIntId != other.subIntId) return false;
        return TextUtils.equals(idPrefix, other.idPrefix);
    }

    /**
     * Compares against loose id parts using the same rule as fastEquals, so no descriptor has to
     * be built.
     */
    public boolean equals(final String otherIdPrefix, final int otherMainIntId, final int otherSubIntId) {
        if (mainIntId != otherMainIntId) {
            return false;
        }
        if (subIntId != otherSubIntId) {
            return false;
        }
        return TextUtils.equals(idPrefix, otherIdPrefix);
    }

    public boolean equals(final CharSequence otherIdPrefix, final int otherMainIntId, final int otherSubIntId) {
        if (mainIntId != otherMainIntId) {
            return false;
        }
        if (subIntId != otherSubIntId) {
            return false;
        }
        return TextUtils.equals(idPrefix, otherIdPrefix);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return getId();
    }

    @Override
    public long getMemorySize() {
        // Reports 0 once this instance is already counted, so a descriptor shared by many holders
        // adds its size only once.
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize();
    }

    /**
     * Produces one element per provider, in iteration order.
     */
    public static SystemActivityDescriptor[] getSystemActivityDescriptors(final Iterable<? extends SystemActivityDescriptorProvider> providers) {
        ArrayBuilder builder = clasz.newArrayBuilder();
        for (SystemActivityDescriptorProvider provider : providers) {
            builder.add(provider.getSystemActivityDescriptor());
        }
        return (SystemActivityDescriptor[]) builder.build();
    }

    /**
     * @return true if any of the descriptors is non temporary.
     */
    static boolean containsNonTemporary(final SystemActivityDescriptor[] descriptors) {
        for (SystemActivityDescriptor descriptor : descriptors) {
            if (!descriptor.isTemporary()) return true;
        }
        return false;
    }

    /**
     * Splits the id as the deprecated constructor does and hashes only its prefix range, so no
     * substring is created.
     */
    public static int hash(final String id) {
        int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(id);
        int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(id, idPrefixLength);
        return hash(id, idPrefixLength, TaskRunIdDecorationUtils.getMainIntId(id, idPrefixLength, mainIntIdLength),
                TaskRunIdDecorationUtils.getSubIntId(id, idPrefixLength, mainIntIdLength));
    }

    /**
     * Mixes in the main and sub ids only when they are not -1, then passes the result through the
     * superclass hash. The two constructors use different overloads, so descriptors for the same
     * id hash alike only while TextUtils.hash over the prefix range matches String.hashCode of the
     * prefix.
     */
    public static int hash(final String idPrefix, final int idPrefixLength, final int mainId, final int subId) {
        int hash = TextUtils.hash(idPrefix, 0, idPrefixLength);
        if (mainId != -1) {
            hash = 31 * hash + mainId;
        }
        if (subId != -1) {
            hash = 31 * hash + subId;
        }
        return hash(hash);
    }

    public static int hash(final String idPrefix, final int mainId, final int subId) {
        int hash = idPrefix.hashCode();
        if (mainId != -1) {
            hash = 31 * hash + mainId;
        }
        if (subId != -1) {
            hash = 31 * hash + subId;
        }
        return hash(hash);
    }

    @Override
    public int compareToEntry(final SystemActivityDescriptor other) {
        int compareResult = Integer.compare(mainIntId, other.mainIntId);
        if (compareResult != 0) return compareResult;
        compareResult = Integer.compare(subIntId, other.subIntId);
        if (compareResult != 0) return compareResult;
        if (TextUtils.internEquals(idPrefix, other.idPrefix)) return 0;
        return idPrefix.compareTo(other.idPrefix);
    }

    /**
     * Clears both time-series availability bits; TASK_RUN_LOCALLY_AVAILABLE and the other bits
     * stay as they are.
     */
    public void resetAvailableFlags() {
        setFlag(TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
        setFlag(EXTERNAL_HISTORICAL_SCALAR_OR_SAMPLE_TIME_SERIES_LOCALLY_AVAILABLE_FLAG, false);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
