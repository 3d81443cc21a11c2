/*
 * Immutable description of one fss instance running on a host and belonging to an FssGroup. It
 * builds filesystem paths from fewsHome and the instance's index on that host, and it supplies
 * logTaskRunId as a LogTaskRunIdProvider. Equality and hashing use rowId alone, while sorting goes
 * by group, then id, then rowId.
 */
package nl.ixvodex.fews.common.mc;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastComparable;

/**
 * Domain object representing MC server fss instance
 * descriptor.
 */
@Immutable public final class FssDescriptor implements FastComparable<FssDescriptor>, LogTaskRunIdProvider {

    public static final Clasz<FssDescriptor> clasz = Clasz.get(FssDescriptor.class);

    private final long id;
    private final FssGroup group;
    private final String hostName;
    private final int hostSlotCount;

    private final String fewsHome;
    private final int indexAtHost;
    private final int awakenedByIndexAtHost;
    private final String logTaskRunId;

    private final long rowId;
    private final boolean mcEntryIdInvalid;

    public FssDescriptor(final long id,
                         final FssGroup group,
                         final String hostName,
                         final int hostSlotCount,
                         final String fewsHome,
                         final int indexAtHost,
                         final int awakenedByIndexAtHost,
                         final String logTaskRunId,
                         final long rowId,
                         final boolean mcEntryIdInvalid) {

        // id is a primitive long, so it is boxed and can never be null. group, fewsHome and
        // logTaskRunId are the values that can actually fail this check, and hostName is not
        // checked.
        Arguments.require.notNull(id).notNull(group).notNull(fewsHome).notNull(logTaskRunId);

        this.id = id;
        this.group = group;
        this.hostName = hostName;
        this.hostSlotCount = hostSlotCount;
        this.fewsHome = fewsHome;
        this.indexAtHost = indexAtHost;
        this.awakenedByIndexAtHost = awakenedByIndexAtHost;
        this.logTaskRunId = logTaskRunId;
        this.rowId = rowId;
        this.mcEntryIdInvalid = mcEntryIdInvalid;
    }

    public long getId() {
        return id;
    }

    public FssGroup getGroup() {
        return group;
    }

    public String getHostName() {
        return hostName;
    }

    public int getHostSlotCount() {
        return hostSlotCount;
    }

    public String getFewsHome() {
        return fewsHome;
    }

    public boolean isMcEntryIdInvalid() {
        return mcEntryIdInvalid;
    }

    public String getRegionHome() {

        // The separator follows fewsHome: any forward slash selects '/', otherwise a backslash is
        // used. For example, '/opt/fews' with index 2 gives '/opt/fews/2', and 'C:\fews' gives
        // 'C:\fews\2'.
        char separator = fewsHome.contains("/") ? '/' : '\\';
        String regionHome = fewsHome + separator + indexAtHost;

        // An invalid MC entry id is reported in the returned text rather than by an exception. The
        // path comes back with ' INVALID MC ENTRY ID' appended.
        if (mcEntryIdInvalid) {
            return String.format("%s INVALID MC ENTRY ID", regionHome);
        }

        return regionHome;
    }

    public String getLogFile() {

        char separator = fewsHome.contains("/") ? '/' : '\\';
        // Produces fewsHome, the index and the file name joined by the same separator, for example
        // '/opt/fews/3/log#.txt'.
        return fewsHome + separator + indexAtHost + separator + "log#.txt";
    }

    public int getIndexAtHost() {
        return indexAtHost;
    }

    public int getAwakenedByIndexAtHost() {
        return awakenedByIndexAtHost;
    }

    @Override
    public String getLogTaskRunId() {
        return logTaskRunId;
    }

    public long getRowId() {
        return rowId;
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        return obj instanceof FssDescriptor && fastEquals((FssDescriptor) obj);
    }

    @Override
    public boolean fastEquals(final @Nullable FssDescriptor that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        return rowId == that.rowId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of rowId into the low ones, the same result as Long.hashCode,
        // which keeps it consistent with equality on rowId.
        return (int)(rowId ^ rowId >>> 32);
    }

    @Override
    public String toString() {
        return group + " " + id;
    }

    @Override
    public int compareTo(final FssDescriptor o) {
        // Groups are compared first, so descriptors sort together by MC and group before their own
        // id.
        int cmp = group.compareTo(o.group);
        if (cmp != 0) return cmp;
        cmp = Long.compare(id, o.id);
        if (cmp != 0) return cmp;
        return Long.compare(rowId, o.rowId);
    }
}
