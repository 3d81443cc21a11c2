/*
 * Reads and writes the rows that tie workflows to FSS groups per mc, with reads on the data
 * source's local connection and writes through the data source itself.
 * getWorkflowToFssGroupsMappings keeps the latest row for each workflow and group pair and gathers
 * the groups per workflow along with a failover flag. It caches the result in one field and
 * rebuilds it only when the table's or the groups' modification time changes. The write methods
 * build prepared statements per row, draw new entryIds from entryIdSequence for inserts, and
 * commit on the connection or statement they used.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.WorkflowTargetFsss;
import nl.ixvodex.fews.common.mc.WorkflowToFssGroupsMapping;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UnmodifiableList;

import static nl.ixvodex.fews.common.sql.FewsSqlUtils.addInsertBatch;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.addUpdateBatch;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commit;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commitUpdate;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;

public final class WorkflowTargetFsssTable {
    private final ExtendedDataSource dataSource;

    /**
     * Cache of the last built mappings, with the WorkflowTargetFsss modification time and the
     * groups' modification time they were built from; null until the first call.
     */
    private TripleBox<WorkflowToFssGroupsMapping[], Long, Long> last = null;

    public static final String FAIL_OVER_NOT_ALLOWED_FSS_GROUP_ALL = "*all";

    public WorkflowTargetFsssTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public WorkflowToFssGroupsMapping[] getWorkflowToFssGroupsMappings(FssGroups groups) throws SQLException {
        long wtfModTime = dataSource.getLocal().getTableModificationTime("WorkflowTargetFsss");
        // The field is read once into a local so that the check and the returned array come from
        // the same triple even if another call replaces the field meanwhile.
        TripleBox<WorkflowToFssGroupsMapping[], Long, Long> last = this.last;
        // The boxed Long values are unboxed for the comparison against the long times, so equal
        // times match by value; a change to either table causes a rebuild.
        if (last != null && last.getValue1() == wtfModTime && last.getValue2() == groups.getTableModificationTime())
            return WorkflowToFssGroupsMapping.clasz.copyOfArray(last.getValue0());

        // Any row with allowFailover=0 puts its workflow in this set, whatever its creationTime,
        // and every mapping of that workflow gets false as its failover flag.
        HashSet<String> workflowsFailoverNotAllowed =
            dataSource.getLocal().parse(
                "SELECT workflowId FROM WorkflowTargetFsss WHERE mcId=? AND allowFailover=0",
                (ExtendedPreparedStatement statement) -> statement.setString("mcId", groups.getMc().getId()),
                (ExtendedResultSet rs) -> {
                    HashSet<String> workflowsFailoverNotAllowed1 = new HashSet<>();
                    while (rs.next())
                        workflowsFailoverNotAllowed1.add(rs.getString("workflowId"));
                    return workflowsFailoverNotAllowed1;
                });

        MemoryResultSet rs = this.dataSource.getLocal().parse(
            "SELECT workflowId, fssGroupId, creationTime, globalRowId FROM WorkflowTargetFsss WHERE mcId=?",
            (ExtendedPreparedStatement statement) -> statement.setString("mcId", groups.getMc().getId()),
            MemoryResultSet::new);
        // Sorting by the key columns and then by creationTime and globalRowId puts the newest row
        // last within each workflow and group pair.
        rs.sort("workflowId", "fssGroupId", "creationTime", "globalRowId");
        rs.setKeyColumns("workflowId", "fssGroupId");

        Map<Box<String, Boolean>, ArrayBuilder<FssGroup>> mappings = new HashMap<>();
        // Only rows whose key differs from the next row are visited, so each pair contributes just
        // its last, newest row. For example, rows (wf1, gA, t1), (wf1, gA, t2) and (wf1, gB, t1)
        // give visits for (wf1, gA, t2) and (wf1, gB, t1).
        rs.forEachWhere(
            rs::error,
            rs::isKeyDifferentFromNextRow,
            () -> {
                FssGroup fssGroup = groups.get(rs.getString("fssGroupId"));
                // Rows naming a group that the given groups do not contain are dropped, so a
                // workflow whose groups are all unknown gets no mapping at all.
                if (fssGroup == null) return;
                String workflowId = rs.getString("workflowId");
                // The failover flag depends only on the workflowId, so each workflow yields
                // exactly one key and all its groups collect into one builder.
                mappings.computeIfAbsent(new Box<>(workflowId, !workflowsFailoverNotAllowed.contains(workflowId)), FssGroup.clasz::newArrayBuilder)
                    .add(fssGroup);
            });

        WorkflowToFssGroupsMapping[] ms = WorkflowToFssGroupsMapping.clasz.newArrayFromMapped(
            mappings.entrySet(),
            entry -> new WorkflowToFssGroupsMapping(entry.getKey().getObject0(), entry.getKey().getObject1(), entry.getValue().build()));
        // Stores the built array with both modification times read in this call so the next call
        // can reuse it.
        this.last = new TripleBox<>(ms, wtfModTime, groups.getTableModificationTime());
        return WorkflowToFssGroupsMapping.clasz.copyOfArray(ms);
    }

    public UnmodifiableList<String> getWorkflowsFailoverNotAllowed(final String mcId) throws SQLException {
        MemoryResultSet rs = this.dataSource.getLocal().parse(
            "SELECT workflowId[, allowFailover], creationTime, globalRowId FROM WorkflowTargetFsss WHERE mcId=? [AND allowFailover=0]",
            (ExtendedPreparedStatement statement) -> statement.setString("mcId", mcId),
            MemoryResultSet::new);
        // Sorted by creationTime and globalRowId within each workflow so that the last row of a
        // workflow is its newest.
        rs.sort("workflowId", "creationTime", "globalRowId");
        rs.setKeyColumns("workflowId");

        ArrayBuilder<String> workflowIds = Clasz.strings.newArrayBuilder();
        rs.forEachWhere(
            rs::error,
            rs::isKeyDifferentFromNextRow,
            () -> {
                // A row without an allowFailover value counts as 1, so the workflow is listed only
                // when its newest row holds a value other than 1.
                if (rs.getInt("allowFailover", 1) != 1) { // the latest row per workflow decides
                    workflowIds.add(rs.getString("workflowId"));
                }
            });
        String[] ids = workflowIds.build();
        // Ids are returned in ascending order, independent of the order the result set produced
        // them in.
        Arrays.sort(ids);
        return Clasz.strings.list(ids);
    }

    /**
     * Fills one insert row for a group of the mapping, taking mcId from the group and drawing a
     * fresh entryId from entryIdSequence on the statement's own connection.
     */
    private static void setInsertParameters(
        ExtendedPreparedStatement statement,
        WorkflowToFssGroupsMapping mapping,
        FssGroup fssGroup
    ) throws SQLException {

        ExtendedConnection conn = statement.getConnection();
        statement.setString("mcId", fssGroup.getMc().getId());
        statement.setLong("entryId", conn.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
        statement.setString("workflowId", mapping.getWorkflowId());
        statement.setString("fssGroupId", fssGroup.getId());
        statement.setInt("allowFailover", mapping.isAllowFailover() ? 1 : 0);
    }

    /**
     * Deletes every row of the mapping's workflow in its mc, then inserts one row per group in the
     * mapping, and commits both steps together on the same connection.
     */
    public void replaceWorkflowTargetFss(final WorkflowToFssGroupsMapping mapping) throws SQLException {
        dataSource.execute(conn -> {
            conn.execute(
                "DELETE FROM WorkflowTargetFSSs WHERE workflowId = ? AND mcId = ?",
                (ExtendedPreparedStatement stmt) -> {
                    // The mc id is taken from the mapping's first group.
                    stmt.setString("mcId", mapping.get(0).getMc().getId());
                    stmt.setString("workflowId", mapping.getWorkflowId());
                    stmt.executeUpdate();
                });
            conn.execute(
                "INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId, allowFailover)",
                (ExtendedPreparedStatement stmt) -> {
                    mapping.forEach(fssGroup -> {
                        setInsertParameters(stmt, mapping, fssGroup);
                        FewsSqlUtils.executeInsert(stmt);
                    });
                });
            commit(conn, "WorkflowTargetFSSs");
        });
    }

    /**
     * Replaces only the rows for one FSS group: rows of the listed workflows in that group are
     * deleted, then one row per listed workflow is batch-inserted with a new entryId, with no
     * allowFailover value set.
     */
    public void replaceWorkflowTargetFss(String mc, String[] workflowIds, String fssGroupId) throws SQLException {
        dataSource.execute(conn -> {
            conn.execute(
                "DELETE FROM WorkflowTargetFSSs WHERE mcId = ? AND fssGroupId = ? AND  workflowId IN ("
                    + SqlUtils.toCommaSeparatedString(workflowIds) + ")",
                (ExtendedPreparedStatement stmt) -> {
                    stmt.setString("mcId", mc);
                    stmt.setString("fssGroupId", fssGroupId);
                    stmt.executeUpdate();
                }
            );
            conn.execute(
                "INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId)",
                (ExtendedPreparedStatement stmt) -> {
                    for (String wId : workflowIds) {
                        stmt.setString("mcId", mc);
                        stmt.setLong("entryId", conn.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                        stmt.setString("workflowId", wId);
                        stmt.setString("fssGroupId", fssGroupId);
                        addInsertBatch(stmt);
                    }
                    stmt.executeBatch();
                    // The commit runs inside the insert callback after the batch, so the delete
                    // and the inserts are committed together.
                    commit(conn, "WorkflowTargetFSSs");
                });
        });
    }

    /**
     * Each group gets its own execute and commit, so when one deletion throws, the deletions for
     * earlier groups stay committed.
     */
    public void deleteWorkflowTargetFss(WorkflowToFssGroupsMapping mapping) throws SQLException {
        for (int i = 0; i < mapping.size(); i++) {
            final FssGroup group = mapping.get(i);
            dataSource.execute(conn -> {
                conn.execute(
                    "DELETE FROM WorkflowTargetFSSs WHERE workflowId = ? AND mcId = ? AND fssGroupId = ?",
                    (ExtendedPreparedStatement stmt) -> {
                        // The mc id comes from the first group for every deletion, while
                        // fssGroupId varies with the loop.
                        stmt.setString("mcId", mapping.get(0).getMc().getId());
                        stmt.setString("workflowId", mapping.getWorkflowId());
                        stmt.setString("fssGroupId", group.getId());
                        stmt.executeUpdate();
                    }
                );
                commit(conn, "WorkflowTargetFSSs");
            });

        }
    }

    /**
     * Removes the rows of the listed workflows for one FSS group in one mc and commits them in one
     * step.
     */
    public void deleteWorkflowTargetFss(String mc, String[] workflowIds, String fssGroupId) throws SQLException {
        dataSource.execute(conn -> {
            conn.execute(
                "DELETE FROM WorkflowTargetFSSs WHERE mcId = ? AND fssGroupId = ? AND workflowId IN ("
                    + SqlUtils.toCommaSeparatedString(workflowIds) + ")",
                (ExtendedPreparedStatement stmt) -> {
                    stmt.setString("mcId", mc);
                    stmt.setString("fssGroupId", fssGroupId);
                    stmt.executeUpdate();
                });
            commit(conn, "WorkflowTargetFSSs");
        });
    }

    /**
     * Maps one result row to a WorkflowTargetFsss; a missing allowFailover value is read as 1, so
     * failover counts as allowed.
     */
    private static WorkflowTargetFsss readWorkflowTargetFsss(ExtendedResultSet rs) throws SQLException {
        return new WorkflowTargetFsss(
            rs.getRequiredString("mcId"),
            rs.getRequiredLong("entryId"),
            rs.getRequiredString("workflowId"),
            rs.getRequiredString("fssGroupId"),
            rs.getInt("allowFailover", 1) == 1);
    }

    public WorkflowTargetFsss[] getAll(String mcId) throws SQLException {
        return dataSource.getLocal().parse(
            "SELECT mcId, entryId, workflowId, fssGroupId, allowFailover FROM WorkflowTargetFsss WHERE mcId=?",
            (ExtendedPreparedStatement stmt) -> {
                stmt.setString("mcId", mcId);
                // A fetch size of 0 leaves the number of rows fetched per round trip to the JDBC
                // driver.
                stmt.setFetchSize(0);
            },
            (ExtendedResultSet rs) -> rs.toArray(WorkflowTargetFsss.clasz, rs::error, () -> readWorkflowTargetFsss(rs)));
    }

    /**
     * Inserts every given entry under a new entryId, keeping its mcId, workflowId, fssGroupId and
     * failover flag, as one batch with one commit.
     */
    public void addAll(WorkflowTargetFsss[] workflowTargets) throws Exception {
        // The server time is read once before the batch, so every inserted row is added with the
        // same time.
        final long currentServerTime = dataSource.getCurrentServerTime();
        dataSource.execute(
            "INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId, allowFailover)",
            (conn, stmt) -> {
                forEach(workflowTargets, workflowTarget -> {
                    stmt.setString("mcId", workflowTarget.getMcId());
                    stmt.setLong("entryId", conn.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                    stmt.setString("workflowId", workflowTarget.getWorkflowId());
                    stmt.setString("fssGroupId", workflowTarget.getFssGroupId());
                    stmt.setInt("allowFailover", workflowTarget.isAllowFailover() ? 1 : 0);
                    addInsertBatch(stmt, currentServerTime);
                });
                stmt.executeBatch();
                commit(stmt);
            });
    }

    /**
     * Deletes the rows matching each entry's mc, workflow and group one statement at a time, then
     * commits once; a workflow and group pair with several rows loses all of them.
     */
    public void deleteAll(WorkflowTargetFsss[] workflowTargets) throws SQLException {
        dataSource.tryExecute(
            "DELETE FROM WorkflowTargetFSSs WHERE mcId = ? AND workflowId =? AND fssGroupId = ?",
            (ExtendedPreparedStatement stmt) -> {
                forEach(workflowTargets, workflowTarget -> {
                    stmt.setString("mcId", workflowTarget.getMcId());
                    stmt.setString("workflowId", workflowTarget.getWorkflowId());
                    stmt.setString("fssGroupId", workflowTarget.getFssGroupId());
                    stmt.executeUpdate();
                });
                commit(stmt);
                // The callback must return a value for tryExecute, and no result is needed.
                return null;
            });
    }

    /**
     * Rows are matched by mcId and entryId, and their workflowId, fssGroupId and allowFailover are
     * overwritten in one batch with one commit.
     */
    public void updateAll(WorkflowTargetFsss[] workflowTargetFsss) throws SQLException {
        dataSource.execute(
            "UPDATE WorkflowTargetFSSs SET workflowId=?, fssGroupId=?, allowFailover=? WHERE mcId = ? AND entryId = ?",
            stmt -> {
                forEach(workflowTargetFsss, workflowTargetFss -> {
                    stmt.setString("mcId", workflowTargetFss.getMcId());
                    stmt.setLong("entryId", workflowTargetFss.getEntryId());
                    stmt.setString("workflowId", workflowTargetFss.getWorkflowId());
                    stmt.setString("fssGroupId", workflowTargetFss.getFssGroupId());
                    stmt.setInt("allowFailover", workflowTargetFss.isAllowFailover() ? 1 : 0);
                    addUpdateBatch(stmt);
                });
                stmt.executeBatch();
                commit(stmt);
            });
    }

    /**
     * Sets the flag on every row of the workflow in the mc, whichever FSS group the row names.
     */
    public void setAllowFailover(String workflowId, String mcId, boolean allowFailover) throws SQLException {
        dataSource.execute(
            "UPDATE WorkflowTargetFSSs SET allowFailover=? WHERE mcId=? AND workflowId=?",
            (conn, stmt) -> {
                stmt.setString("mcId", mcId);
                stmt.setString("workflowId", workflowId);
                stmt.setInt("allowFailover", allowFailover ? 1 : 0);
                commitUpdate(stmt);
            }
        );
    }

}
