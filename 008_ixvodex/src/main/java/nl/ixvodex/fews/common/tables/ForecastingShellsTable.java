/*
 * Stores and reads forecasting shell rows in the ForecastingShells table for one master
 * controller, each row tied to an FSS group and a log task run. add inserts a row with a
 * sequence-generated fssId and commits only after checking the row's globalRowId against the
 * controller's database id. read(FssGroups) returns every shell of the controller and reuses its
 * previous result while the table's modification time is unchanged. read(mcId, fssId, ...) fetches
 * a single shell together with its expiry time, and ensureMinimalExpiryTime pushes an expired
 * row's expiry a day ahead.
 */
package nl.ixvodex.fews.common.tables;

import java.io.File;
import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.LongConsumer;

public class ForecastingShellsTable {
    private final ExtendedDataSource dataSource;
    /**
     * Result of the last read(FssGroups) call, reused while the table's modification time and the
     * controller match; it is read into a local before use and replaced as a whole, never
     * modified.
     */
    private FssDescriptors last = null;

    public ForecastingShellsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Verifies the composite primary key (mcId, fssId), the foreign keys to MasterControllers and
     * ComponentLogFileSnapshots, and the unique globalRowId and non-unique localModificationTime
     * indices.
     */
    public void checkKeysAndIndices() throws Exception {
        FewsSqlUtils.checkPrimaryKey(dataSource, "ForecastingShells", "mcId", "fssId");
        FewsSqlUtils.checkForeignKey(dataSource, "ForecastingShells", new String[]{"mcId", "mcEntryId"}, "MasterControllers", new String[]{"mcId", "entryId"});
        FewsSqlUtils.checkForeignKey(dataSource, "ForecastingShells", "ComponentLogFileSnapshots", "logTaskRunId");
        FewsSqlUtils.checkIndex(dataSource, "ForecastingShells", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "ForecastingShells", false, "localModificationTime");
    }

    /**
     * Uses fixed host values: one slot and index 0, so regionHome becomes /opt/fews/fss/0.
     */
    public FssDescriptor addForUnitTest(FssGroup group) throws Exception {
        return add(group, "hostname", 1, new File("/opt/fews/fss"), 0, 0);
    }

    public FssDescriptor add(FssGroup group, final String hostName, final int slotCount, final File file, final int indexAtHost, final int awakenedByIndexAtHost) throws Exception {
        // 11 days
        final long expiryTime = dataSource.getCurrentServerTime() + 950400000L;

        // The activity row and the empty log snapshot must exist before the insert, because
        // logTaskRunId is a foreign key into ComponentLogFileSnapshots.
        SystemActivitiesTable activitiesTable = new SystemActivitiesTable(dataSource);
        final String logTaskRunId = activitiesTable.add(group.getMc().getId(), "FS");
        new ComponentLogSnapshotsTable(dataSource).addEmptyRow(logTaskRunId, expiryTime);

        return dataSource.tryExecute("INSERT INTO ForecastingShells (mcId, fssId, mcEntryId, fssGroupEntryId, hostName, hostSlotCount" +
                "[, cpu][, memoryMB][, diskSpaceMB][, regionHome], indexAtHost, awakenedByIndexAtHost, logTaskRunId, expiryTime)", (connection, statement) -> {
            // The id is drawn inside the insert callback so that it can also be used to look the
            // new row back up.
            final long fssId = connection.getLong("SELECT NEXT VALUE FOR ForecastingShellIdSequence");

            statement.setString("mcId", group.getMc().getId());
            statement.setLong("fssId", fssId);
            statement.setLong("mcEntryId", group.getMc().getEntryId());
            statement.setLong("fssGroupEntryId", group.getEntryId());
            statement.setString("hostName", hostName);
            statement.setInt("hostSlotCount", slotCount);
            // regionHome is the shell directory plus the host index, for example /opt/fews/fss
            // with index 2 gives /opt/fews/fss/2; getFssHome strips the last segment again when
            // reading.
            statement.setString("regionHome", new File(file, Integer.toString(indexAtHost)).getAbsolutePath());
            statement.setInt("indexAtHost", indexAtHost);
            statement.setInt("awakenedByIndexAtHost", awakenedByIndexAtHost);
            statement.setString("logTaskRunId", logTaskRunId);

            // The cpu, memory and disk columns are always written as 1.
            statement.setDouble("cpu", 1d);
            statement.setInt("memoryMB", 1);
            statement.setInt("diskSpaceMB", 1);

            statement.setTimestamp("expiryTime", expiryTime);

            FewsSqlUtils.executeInsert(statement);

            long globalRowId = statement.getConnection().getLong("SELECT globalRowId FROM ForecastingShells WHERE mcId=? AND fssId=?", s -> {
                s.setString("mcId", group.getMc().getId());
                s.setLong("fssId", fssId);
            });
            // The database assigns globalRowId, and its last two decimal digits must equal the
            // controller's database int id; for example, 12345607 passes only for id 7. On a
            // mismatch the exception is thrown before commit is reached.
            if (globalRowId % 100 != group.getMc().getDatabaseIntId()) {
                throw new Exception(String.format("LocalMcId table and/or MasterControllers table is corrupt. Please restart MC. mc %s does not belong to database %s", group.getMc().getId(), dataSource));
            }
            FewsSqlUtils.commit(statement);
            return new FssDescriptor(fssId, group, hostName, slotCount, file.getAbsolutePath(), indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId);
        });
    }

    /**
     * Uses the cached result only if it is not empty and its first shell belongs to the same
     * controller, so an empty result is queried again on every call.
     */
    public FssDescriptors read(FssGroups groups) throws SQLException {
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("ForecastingShells");

        FssDescriptors last = this.last;
        if (last != null && last.getTableModificationTime() == tableModificationTime && !last.isEmpty() && last.get(0).getGroup().getMc().equals(groups.getMc()))
            return last;

        // Rows whose fssGroupEntryId is unknown to groups make parseRow return null, and the
        // Objects::nonNull filter drops them.
        last = dataSource.getLocal().parse("SELECT fssId, fssGroupEntryId, hostName, hostSlotCount" +
                "[, regionHome], indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId FROM ForecastingShells WHERE mcId=? AND mcEntryId=?", s -> {
            s.setString("mcId", groups.getMc().getId());
            s.setLong("mcEntryId", groups.getMc().getEntryId());
        }, rs -> new FssDescriptors(tableModificationTime, rs.toArray(FssDescriptor.clasz, rs::error, () -> parseRow(rs, groups, false), Objects::nonNull)));
        this.last = last;
        return last;
    }

    /**
     * Reads a single shell even if its group is unknown, in which case the descriptor carries a
     * null group. The expiry time is handed to expiryTimeConsumer before the row is parsed.
     */
    public FssDescriptor read(final String mcId, final long fssId, FssGroups groups, LongConsumer<Exception> expiryTimeConsumer) throws Exception {
        return dataSource.getLocal().parseSingleRow("SELECT fssId, fssGroupEntryId, hostName, hostSlotCount[, regionHome], " +
                "indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId, expiryTime FROM ForecastingShells WHERE mcId=? AND fssId=?", s -> {
            s.setString("mcId", mcId);
            s.setLong("fssId", fssId);
        }, rs -> {
            expiryTimeConsumer.accept(rs.getTimeStampAsMillis("expiryTime"));
            return parseRow(rs, groups, true);
        }, null);
    }

    private static FssDescriptor parseRow(ExtendedResultSet rs, FssGroups groups, boolean ignoreUnknownGroup) throws SQLException {
        long fssId = rs.getLong("fssId");
        long fssGroupEntryId = rs.getLong("fssGroupEntryId");
        String hostName = rs.getString("hostName");
        int hostSlotCount = rs.getInt("hostSlotCount");
        String regionHome = rs.getString("regionHome");
        int indexAtHost = rs.getInt("indexAtHost");
        int awakenedByIndexAtHost = rs.getInt("awakenedByIndexAtHost");
        String logTaskRunId = rs.getString("logTaskRunId");
        long globalRowId = rs.getLong("globalRowId");
        FssGroup group = groups.get(fssGroupEntryId);
        // With ignoreUnknownGroup false a missing group yields null, which the caller filters out.
        if (group == null && !ignoreUnknownGroup) return null;
        String fssHome = getFssHome(regionHome, group);
        return new FssDescriptor(fssId, group, hostName, hostSlotCount, fssHome, indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId);
    }

    /**
     * Returns the parent directory of the stored regionHome. A null value defaults to
     * /opt/fews/fss/1, which becomes d:\fews\fss\1 for groups whose name contains "windows".
     */
    private static String getFssHome(String fssHome, FssGroup group) {
        if (fssHome == null) fssHome = "/opt/fews/fss/1";
        if (group != null && group.getName().contains("windows") && fssHome.equals("/opt/fews/fss/1"))
            fssHome = "d:\\fews\\fss\\1";
        // The last slash of either kind marks the cut, so /opt/fews/fss/1 gives /opt/fews/fss and
        // d:\fews\fss\1 gives d:\fews\fss. A path without separators is returned unchanged.
        int endIndex = Math.max(fssHome.lastIndexOf('/'), fssHome.lastIndexOf('\\'));
        if (endIndex == -1) return fssHome;
        return TextUtils.intern(fssHome.substring(0, endIndex));
    }

    /**
     * Only a row whose expiry is already before nowTime is moved to nowTime plus one day. A row
     * still in the future keeps its expiry, even if it ends sooner than a day from now.
     */
    public void ensureMinimalExpiryTime(final FssDescriptor descriptor, final long nowTime) throws SQLException {
        dataSource.execute("UPDATE ForecastingShells SET expiryTime=? WHERE mcId=? AND fssId=? AND expiryTime<?", (ExtendedPreparedStatement s) -> {
            s.setString("mcId", descriptor.getGroup().getMc().getId());
            s.setLong("fssId", descriptor.getId());
            // one day
            s.setTimestamp("expiryTime", nowTime + 86400000L);
            // The second expiryTime placeholder in the statement is bound under the suffixed name
            // expiryTime_2 and holds the comparison value.
            s.setTimestamp("expiryTime_2", nowTime);
            FewsSqlUtils.tryCommitExecuteUpdate(s);
        });
    }
}
