/*
 * Stores forecasting shell rows per master controller and turns them into FssDescriptor objects.
 * add reserves an id from a sequence, creates the log task run and its empty log snapshot, inserts
 * the row, and checks the database-assigned globalRowId before committing. read(FssGroups) returns
 * all rows of a master controller and reuses the last result while the table modification time and
 * controller are unchanged. Both read methods share parseRow, and ensureMinimalExpiryTime only
 * ever moves expiryTime later.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.function.LongConsumer;

public class ForecastingShellsTable {

    private final ExtendedDataSource dataSource;
    /**
     * One-entry cache of the last read(FssGroups) result; it is replaced on every cache miss and
     * holds descriptors of a single master controller.
     */
    private FssDescriptors last = null;

    public ForecastingShellsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void checkKeysAndIndices() throws Exception {
        FewsSqlUtils.checkPrimaryKey(dataSource, "ForecastingShells", "mcId", "fssId");

        FewsSqlUtils.checkForeignKey(
                dataSource,
                "ForecastingShells",
                new String[]{"mcId", "mcEntryId"},
                "MasterControllers",
                new String[]{"mcId", "entryId"}
        );

        FewsSqlUtils.checkForeignKey(
                dataSource,
                "ForecastingShells",
                "ComponentLogFileSnapshots",
                "logTaskRunId"
        );

        FewsSqlUtils.checkIndex(
                dataSource,
                "ForecastingShells",
                true,
                "globalRowId"
        );

    }

    public FssDescriptor addForUnitTest(FssGroup group) throws Exception {
        return add(group, "hostname", 1, 100.0, 1000, 1000, 0, 0);
    }

    public FssDescriptor add(FssGroup group, String hostName, int hostSlotCount, double cpu, int memoryMB, int diskSpaceMB, int indexAtHost, int awakenedByIndexAtHost) throws Exception {
        // expires after 11 days
        long expiryTime = dataSource.getCurrentServerTime() + 950400000L;
        long fssId = dataSource.getLong("SELECT NEXT VALUE FOR ForecastingShellIdSequence");

        // The log task run and its empty snapshot row are created before the insert because
        // logTaskRunId refers to ComponentLogFileSnapshots through the foreign key checked in
        // checkKeysAndIndices.
        String logTaskRunId = new SystemActivitiesTable(dataSource).add(group.getMc().getId(), "FS");
        new ComponentLogSnapshotsTable(dataSource).addEmptyRow(logTaskRunId, expiryTime);
        return dataSource.tryExecute("INSERT INTO ForecastingShells (mcId, fssId, mcEntryId, fssGroupEntryId, hostName, hostSlotCount, cpu, memoryMB, diskSpaceMB, indexAtHost, awakenedByIndexAtHost, logTaskRunId, expiryTime)", q -> {
            q.setString("mcId", group.getMc().getId());
            q.setLong("fssId", fssId);
            q.setLong("mcEntryId", group.getMc().getEntryId());
            q.setLong("fssGroupEntryId", group.getEntryId());
            q.setString("hostName", hostName);
            q.setInt("hostSlotCount", hostSlotCount);
            q.setDouble("cpu", cpu);
            q.setInt("memoryMB", memoryMB);
            q.setInt("diskSpaceMB", diskSpaceMB);
            q.setInt("indexAtHost", indexAtHost);
            q.setInt("awakenedByIndexAtHost", awakenedByIndexAtHost);
            q.setString("logTaskRunId", logTaskRunId);
            q.setTimestamp("expiryTime", expiryTime);

            FewsSqlUtils.executeInsert(q);

            // globalRowId is filled in by the database, so it is read back using the just-inserted
            // primary key (mcId, fssId).
            long globalRowId = q.getConnection().getLong("SELECT globalRowId FROM ForecastingShells WHERE mcId=? AND fssId=?",
                    st -> {
                        st.setString("mcId", group.getMc().getId());
                        st.setLong("fssId", fssId);
                    });

            // The last two decimal digits of globalRowId must equal the controller's database int
            // id; for example, 12345 % 100 = 45 requires id 45. The check runs before the commit,
            // so a mismatch throws without committing.
            if (globalRowId % 100 != group.getMc().getDatabaseIntId())
                throw new Exception(String.format("LocalMcId table and/or MasterControllers table is corrupt. Please restart MC. mc %s does not belong to database %s", group.getMc().getId(), dataSource));

            FewsSqlUtils.commit(q);

            return new FssDescriptor(fssId, group, hostName, hostSlotCount, cpu, memoryMB, diskSpaceMB, indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId);
        });
    }


    /**
     * Returns all shells of the master controller of groups. Rows whose fssGroupEntryId has no
     * group in groups are dropped by parseRow together with the Objects::nonNull filter.
     */
    public FssDescriptors read(FssGroups groups) throws SQLException {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("ForecastingShells");
        // The field is copied to a local so that the checks and the returned value refer to the
        // same cached object.
        FssDescriptors last = this.last;
        // A cache hit needs an unchanged table modification time, a non-empty result and the same
        // master controller as the first cached descriptor. An empty result is therefore queried
        // again on every call.
        if (last != null && last.getTableModificationTime() == tableModificationTime && !last.isEmpty() && last.get(0).getGroup().getMc().equals(groups.getMc()))
            return last;
        else {
            FssDescriptors descriptors = dataSource.getLocal().parse("SELECT fssId, fssGroupEntryId, hostName, hostSlotCount, cpu, memoryMB, diskSpaceMB, indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId FROM ForecastingShells WHERE mcId=? AND mcEntryId=?",
                    st -> {
                        st.setString("mcId", groups.getMc().getId());
                        st.setLong("mcEntryId", groups.getMc().getEntryId());
                    },
                    rs -> new FssDescriptors(tableModificationTime, rs.toArray(FssDescriptor.clasz, rs::error, () -> parseRow(rs, groups, false), Objects::nonNull))
            );
            this.last = descriptors;
            return descriptors;
        }
    }

    /**
     * Reads one shell by mcId and fssId. The row's expiryTime goes to consumer before parsing, and
     * the descriptor is kept with a null group when its group is not in groups.
     */
    public FssDescriptor read(String mcId, long fssId, FssGroups groups, LongConsumer<Exception> consumer) throws Exception {
        return dataSource.getLocal().parseSingleRow("SELECT fssId, fssGroupEntryId, hostName, hostSlotCount, cpu, memoryMB, diskSpaceMB, indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId, expiryTime FROM ForecastingShells WHERE mcId=? AND fssId=?",
                st -> {
                    st.setString("mcId", mcId);
                    st.setLong("fssId", fssId);
                },
                rs -> {
                    long expiryTime = rs.getTimeStampAsMillis("expiryTime");
                    consumer.accept(expiryTime);
                    return parseRow(rs, groups, true);
                },
                null);
    }

    /**
     * When fssGroupEntryId has no group, this returns null if keepRowWithoutGroup is false and a
     * descriptor with a null group if it is true.
     */
    private static FssDescriptor parseRow(ExtendedResultSet rs, FssGroups groups, boolean keepRowWithoutGroup) throws SQLException {
        long fssId = rs.getLong("fssId");
        long fssGroupEntryId = rs.getLong("fssGroupEntryId");
        String hostName = rs.getString("hostName");
        int hostSlotCount = rs.getInt("hostSlotCount");
        double cpu = rs.getDouble("cpu");
        int memoryMB = rs.getInt("memoryMB");
        int diskSpaceMB = rs.getInt("diskSpaceMB");
        int indexAtHost = rs.getInt("indexAtHost");
        int awakenedByIndexAtHost = rs.getInt("awakenedByIndexAtHost");
        String logTaskRunId = rs.getString("logTaskRunId");
        long globalRowId = rs.getLong("globalRowId");

        FssGroup group = groups.get(fssGroupEntryId);
        if (group == null && !keepRowWithoutGroup)
            return null;
        return new FssDescriptor(fssId, group, hostName, hostSlotCount, cpu, memoryMB, diskSpaceMB, indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId);
    }

    /**
     * Raises expiryTime to minimalExpiryTime plus one day only when it is below minimalExpiryTime.
     * With minimal M, a stored M - 1h becomes M + 24h, while M + 1h stays. The descriptor needs a
     * group, because its master controller id is read from it.
     */
    public void ensureMinimalExpiryTime(FssDescriptor descriptor, long minimalExpiryTime) throws SQLException {
        dataSource.execute("UPDATE ForecastingShells SET expiryTime=? WHERE mcId=? AND fssId=? AND expiryTime<?",
                q -> {
                    q.setString("mcId", descriptor.getGroup().getMc().getId());
                    q.setLong("fssId", descriptor.getId());
                    // one day margin on top of the minimal expiry time
                    q.setTimestamp("expiryTime", minimalExpiryTime + 86400000L);
                    q.setTimestamp("expiryTime_2", minimalExpiryTime);
                    FewsSqlUtils.tryCommitExecuteUpdate(q);
                });
    }

}
