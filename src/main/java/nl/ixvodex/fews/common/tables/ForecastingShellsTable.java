/*
 * Stores and loads the forecasting shell rows of the ForecastingShells table for one master
 * controller. add first creates a SystemActivities row and an empty ComponentLogFileSnapshots row,
 * then inserts the shell under a sequence-assigned fssId that refers to that log task run id. The
 * list form of read keeps its last FssDescriptors in a field and returns it again while the table
 * modification time and the master controller stay the same. The single-row read can repair the
 * stored regionHome before parsing. parseRow and getFssHome turn a row into an FssDescriptor whose
 * home is the parent directory of the stored regionHome.
 */
package nl.ixvodex.fews.common.tables;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.LongConsumer;

public final class ForecastingShellsTable {
    private final ExtendedDataSource dataSource;
    /**
     * Result of the latest list read. It is replaced whenever read(FssGroups) finds it stale and
     * is not cleared otherwise.
     */
    private FssDescriptors last = null;

    public ForecastingShellsTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Checks the primary key on (mcId, fssId), the foreign keys to MasterControllers and
     * ComponentLogFileSnapshots, and the index on globalRowId.
     */
    public void checkKeysAndIndices() throws Exception {
        FewsSqlUtils.checkPrimaryKey(dataSource, "ForecastingShells", "mcId", "fssId");
        FewsSqlUtils.checkForeignKey(dataSource, "ForecastingShells", new String[]{"mcId", "mcEntryId"}, "MasterControllers", new String[]{"mcId", "entryId"});
        FewsSqlUtils.checkForeignKey(dataSource, "ForecastingShells", "ComponentLogFileSnapshots", "logTaskRunId");
        FewsSqlUtils.checkIndex(dataSource, "ForecastingShells", true, "globalRowId");
    }

    public FssDescriptor addForUnitTest(final FssGroup group) throws Exception {
        // Uses fixed host values, so the stored regionHome is /opt/fews/fss/0.
        return add(group, "hostname", 1, new File("/opt/fews/fss"), 0, 0);
    }

    public FssDescriptor add(final FssGroup group, final String hostName, final int hostSlotCount, final File regionHomesDir,
                             final int indexAtHost, final int awakenedByIndexAtHost) throws Exception {
        final long expiryTime = dataSource.getCurrentServerTime() + 11 * 86400000L; // 11 days
        // The activity row is created first because its id becomes logTaskRunId. The snapshot row
        // and then the shell row refer to that id, and both get the same expiry time.
        final String logTaskRunId = new SystemActivitiesTable(dataSource).add(group.getMc().getId(), "FS"); //INSERT INTO SystemActivities
        new ComponentLogSnapshotsTable(dataSource).addEmptyRow(logTaskRunId, expiryTime); // INSERT INTO ComponentLogFileSnapshots
        return dataSource.tryExecute(
                "INSERT INTO ForecastingShells (mcId, fssId, mcEntryId, fssGroupEntryId, hostName, hostSlotCount[, cpu][, memoryMB][, diskSpaceMB][, regionHome], " +
                        "indexAtHost, awakenedByIndexAtHost, logTaskRunId, expiryTime)",
                (c, s) -> {
                    final ExtendedConnection connection = c;
                    final ExtendedPreparedStatement statement = s;
                    // The id is taken from the sequence on the same connection before the insert.
                    // That makes it known for the globalRowId lookup below and for the returned
                    // descriptor.
                    final long fssId = connection.getLong("SELECT NEXT VALUE FOR ForecastingShellIdSequence");
                    statement.setString("mcId", group.getMc().getId());
                    statement.setLong("fssId", fssId);
                    statement.setLong("mcEntryId", group.getMc().getEntryId());
                    statement.setLong("fssGroupEntryId", group.getEntryId());
                    statement.setString("hostName", hostName);
                    statement.setInt("hostSlotCount", hostSlotCount);
                    // The row stores regionHomesDir with the index as a subdirectory, for example
                    // /opt/fews/fss with index 2 gives /opt/fews/fss/2. getFssHome strips that
                    // last part again on read.
                    statement.setString("regionHome", new File(regionHomesDir, Integer.toString(indexAtHost)).getAbsolutePath());
                    statement.setInt("indexAtHost", indexAtHost);
                    statement.setInt("awakenedByIndexAtHost", awakenedByIndexAtHost);
                    statement.setString("logTaskRunId", logTaskRunId);
                    // The cpu, memoryMB and diskSpaceMB columns are always written as 1 here.
                    statement.setDouble("cpu", 1);
                    statement.setInt("memoryMB", 1);
                    statement.setInt("diskSpaceMB", 1);
                    statement.setTimestamp("expiryTime", expiryTime);
                    FewsSqlUtils.executeInsert(statement);
                    // fetch generated globalRowId
                    final long globalRowId = connection.getLong("SELECT globalRowId FROM ForecastingShells WHERE mcId=? AND fssId=?",
                            st -> {
                                st.setString("mcId", group.getMc().getId());
                                st.setLong("fssId", fssId);
                            });
                    // globalRowId is generated by the database, and its last two decimal digits
                    // must equal this MC's database int id. For example, 1234507 passes only for
                    // id 7. On a mismatch the exception is thrown before the commit below is
                    // reached.
                    if (globalRowId % 100 != group.getMc().getDatabaseIntId()) {
                        throw new IOException(String.format("LocalMcId table and/or MasterControllers table is corrupt. Please restart MC. " +
                                "mc %s does not belong to database %s", group.getMc().getId(), dataSource));
                    }
                    FewsSqlUtils.commit(statement);
                    // The descriptor gets regionHomesDir itself, which is what parseRow derives
                    // from the stored regionHome. The final false is passed because the row's
                    // mcEntryId was just taken from the group's MC.
                    return new FssDescriptor(fssId, group, hostName, hostSlotCount, regionHomesDir.getAbsolutePath(),
                            indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId, false);
                });
    }

    public FssDescriptors read(final FssGroups groups) throws SQLException {
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("ForecastingShells");
        // The cache is bypassed when the table has changed, or when the cached list is empty, so
        // an empty result is read again on every call. It is also bypassed when the list belongs
        // to another master controller, which is judged by its first element only.
        if (last == null || last.getTableModificationTime() != tableModificationTime || last.isEmpty() ||
                !last.get(0).getGroup().getMc().fastEquals(groups.getMc())) {
            last = dataSource.getLocal().parse(
                    "SELECT fssId, mcEntryId, fssGroupEntryId, hostName, hostSlotCount[, regionHome], indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId " +
                            "FROM ForecastingShells WHERE mcId=?",
                    s -> {
                        s.setString("mcId", groups.getMc().getId());
                        s.setFetchSize(0);
                    },
                    rs -> new FssDescriptors(tableModificationTime, rs
                            .toArray(FssDescriptor.clasz, rs::error, () -> parseRow(rs, groups), Objects::nonNull)));
        }
        return last;
    }

    /**
     * @return null if not found
     */
    public FssDescriptor read(final String mcId, final long fssId, final FssGroups groups, final LongConsumer<Exception> expiryTime,
                              final File defaultRegionHomesDir) throws Exception {
        final MemoryResultSet rs = dataSource.getLocal().parse(
                "SELECT fssId, mcEntryId, fssGroupEntryId, hostName, hostSlotCount[, regionHome], indexAtHost, awakenedByIndexAtHost, logTaskRunId, globalRowId, expiryTime " +
                        "FROM ForecastingShells WHERE mcId=? AND fssId=?",
                s -> {
                    s.setString("mcId", mcId);
                    s.setLong("fssId", fssId);
                    s.setFetchSize(0);
                },
                MemoryResultSet::new);
        // No row gives null. More than one row for the (mcId, fssId) pair is reported as an
        // SQLException.
        if (rs.isEmpty()) {
            return null;
        }
        if (rs.size() > 1) {
            throw new SQLException(String.format("Multiple rows found for %s %d", mcId, fssId));
        }
        rs.first();
        // The repair runs before parsing so that parseRow sees the corrected regionHome. The
        // expiry time goes to the caller's consumer, not into the descriptor.
        fixRegionHomeWhenFrom201802(mcId, fssId, defaultRegionHomesDir, rs);
        expiryTime.accept(rs.getRequiredTimeStampAsMillis("expiryTime"));
        return parseRow(rs, groups);
    }

    private void fixRegionHomeWhenFrom201802(final String mcId, final long fssId, final File defaultRegionHomesDir, final MemoryResultSet rs) throws SQLException {
        // A null defaultRegionHomesDir turns the repair off entirely.
        if (defaultRegionHomesDir == null) {
            return;
        }
        final String regionHome = rs.getString("regionHome");
        final int indexAtHost = rs.getInt("indexAtHost");
        final String newRegionHome = new File(defaultRegionHomesDir, Long.toString(indexAtHost)).getAbsolutePath();
        // A missing stored value is filled in only in the in-memory row, and the table is left
        // unchanged. For example, defaultRegionHomesDir /data/fss with indexAtHost 3 gives
        // /data/fss/3.
        if (regionHome == null) {
            rs.updateString("regionHome", newRegionHome);
            return;
        }
        // Only the literal /opt/fews/fss/1 is rewritten, and only when the computed path differs
        // from it. Then both the table and the in-memory row get the new path.
        if (!TextUtils.equals(regionHome, "/opt/fews/fss/1")) {
            return;
        }
        if (TextUtils.equals(newRegionHome, "/opt/fews/fss/1")) {
            return;
        }
        dataSource.execute("UPDATE ForecastingShells SET regionHome=? WHERE mcId=? AND fssId=?", s -> {
            s.setString("mcId", mcId);
            s.setLong("fssId", fssId);
            s.setString("regionHome", newRegionHome);
            FewsSqlUtils.commitUpdate(s);
        });
        rs.updateString("regionHome", newRegionHome);
    }

    /**
     * Changes only indexAtHost. The stored regionHome, which was built from the old index, keeps
     * its value.
     */
    public void setIndexAtHost(final String mcId, final long fssId, final int indexFssHome) throws SQLException {
        dataSource.execute("UPDATE ForecastingShells SET indexAtHost=? WHERE mcId=? AND fssId=?", s -> {
            s.setString("mcId", mcId);
            s.setLong("fssId", fssId);
            s.setInt("indexAtHost", indexFssHome);
            FewsSqlUtils.commitUpdate(s);
        });
    }

    /**
     * @return new object on each call, null if the group of the row is not found
     */
    private static FssDescriptor parseRow(final ExtendedResultSet rs, final FssGroups groups) throws SQLException {
        final long id = rs.getRequiredLong("fssId");
        final long mcEntryId = rs.getRequiredLong("mcEntryId");
        final long fssGroupEntryId = rs.getRequiredLong("fssGroupEntryId");
        final String hostName = rs.getRequiredString("hostName");
        final int hostSlotCount = rs.getRequiredInt("hostSlotCount");
        final String regionHome = rs.getString("regionHome");
        final int indexAtHost = rs.getRequiredInt("indexAtHost");
        final int affectedByIndexAtHost = rs.getRequiredInt("awakenedByIndexAtHost");
        final String logTaskRunId = rs.getRequiredString("logTaskRunId");
        final long globalRowId = rs.getRequiredLong("globalRowId");
        final FssGroup group = groups.get(fssGroupEntryId);
        // The last argument is true when the row's mcEntryId differs from the entry id of the
        // group's MC.
        return group == null ? null : //group may be missing
                new FssDescriptor(id, group, hostName, hostSlotCount, getFssHome(regionHome, group),
                        indexAtHost, affectedByIndexAtHost, logTaskRunId, globalRowId, group.getMc().getEntryId() != mcEntryId);
    }

    /**
     * Returns the parent of regionHome by cutting at the last / or \, for example /opt/fews/fss/4
     * gives /opt/fews/fss. A null value falls back to /opt/fews/fss/1, which groups whose name
     * contains windows turn into d:\fews\fss\1, giving d:\fews\fss. A value without any separator
     * is returned whole and not interned.
     */
    private static String getFssHome(String regionHome, final FssGroup group) {
        if (regionHome == null) {
            regionHome = "/opt/fews/fss/1";
        }
        if (group != null && group.getName().contains("windows") && regionHome.equals("/opt/fews/fss/1")) {
            //Use safe default for windows:
            regionHome = "d:\\fews\\fss\\1";
        }
        final int slash = Math.max(regionHome.lastIndexOf('/'), regionHome.lastIndexOf('\\'));
        return slash == -1 ? regionHome : TextUtils.intern(regionHome.substring(0, slash));
    }

    public void ensureMinimalExpiryTime(final FssDescriptor fss, final long expiryTime) throws SQLException {
        // Raises the stored expiry to expiryTime plus one day, but only when the stored value is
        // earlier than expiryTime. For example, a stored T-1h becomes T+24h while a stored T+2h
        // stays, so this update never moves the expiry backwards.
        dataSource.execute("UPDATE ForecastingShells SET expiryTime=? WHERE mcId=? AND fssId=? AND expiryTime<?", s -> {
            s.setString("mcId", fss.getGroup().getMc().getId());
            s.setLong("fssId", fss.getId());
            s.setTimestamp("expiryTime", expiryTime + 86400000L); //one day leeway
            s.setTimestamp("expiryTime_2", expiryTime); //skip update if it is already up-to-date
            FewsSqlUtils.tryCommitExecuteUpdate(s);
        });
    }
}
