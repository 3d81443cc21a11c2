/*
 * Reads and rewrites the WorkflowTargetFSSs rows that link workflows to FSS groups within one MC.
 * The read joins FssGroups to drop groups whose status is 'D', keeps one row per workflow/group
 * pair, and collects the matching FssGroup objects per workflow. Each write runs inside one
 * dataSource.execute callback and ends with FewsSqlUtils.commit. The replace methods delete the
 * existing rows and then insert new ones, each with a fresh entryId from entryIdSequence.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.WorkflowToFssGroupsMapping;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.ArrayBuilder;

public class WorkflowTargetFsssTable {
    private final ExtendedDataSource dataSource;

    public WorkflowTargetFsssTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public WorkflowToFssGroupsMapping[] getWorkflowToFssGroupsMappings(final FssGroups fssGroups) throws SQLException {
        final MemoryResultSet resultSet = dataSource.getLocal().parse("SELECT wtf.workflowId, wtf.fssGroupId, wtf.creationTime, wtf.globalRowId" +
                " FROM WorkflowTargetFsss wtf, FssGroups fg" +
                " WHERE fg.fssGroupId = wtf.fssGroupId AND " +
                " wtf.mcId=? " +
                " AND fg.fssGroupStatus<> 'D'",
                (ExtendedPreparedStatement s) -> s.setString("wtf.mcID", fssGroups.getMc().getId()),
                MemoryResultSet::new);
        // Sorting makes rows with equal workflowId and fssGroupId adjacent, which the key-column
        // check in forEachWhere relies on.
        resultSet.sort("workflowId", "fssGroupId", "creationTime", "globalRowId");
        resultSet.setKeyColumns("workflowId", "fssGroupId");

        final Map<String, ArrayBuilder<FssGroup>> mappingFssGroups = new HashMap<>();

        // isKeyDifferentFromNextRow passes only the last row of each run of equal keys, so rows
        // (w1,g1,t1) and (w1,g1,t2) produce one entry for g1 under w1.
        resultSet.forEachWhere(resultSet::error, resultSet::isKeyDifferentFromNextRow, () -> {
            final FssGroup fssGroup = fssGroups.get(resultSet.getString("fssGroupId"));
            // Group ids that the database returns but the given FssGroups does not contain are
            // skipped silently.
            if (fssGroup == null) {
                return;
            }
            // A builder is created the first time a workflowId is seen; later rows for that
            // workflow append to it.
            mappingFssGroups.computeIfAbsent(resultSet.getString("workflowId"), k -> FssGroup.clasz.newArrayBuilder())
                    .add(fssGroup);
        });

        // One mapping is built per workflow, in HashMap iteration order, so callers get no defined
        // ordering.
        return WorkflowToFssGroupsMapping.clasz.newArrayFromMapped(mappingFssGroups.entrySet(), e -> new WorkflowToFssGroupsMapping(e.getKey(), e.getValue().build()));
    }

    /**
     * Replaces every row for the mapping's workflow in one MC, taking the MC from the first group;
     * the delete and all inserts share one callback and are committed together.
     */
    public void replaceWorkflowTargetFss(final WorkflowToFssGroupsMapping fssGroupsMapping) throws SQLException {
        dataSource.execute(c -> {
            c.execute("DELETE FROM WorkflowTargetFSSs WHERE workflowId = ? AND mcId = ?", (ExtendedPreparedStatement s) -> {
                s.setString("mcId", fssGroupsMapping.get(0).getMc().getId());
                s.setString("workflowId", fssGroupsMapping.getWorkflowId());
                s.executeUpdate();
            });
            c.execute("INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId)",
                    (ExtendedPreparedStatement s) -> {
                        fssGroupsMapping.forEach(fssGroup -> {
                            s.setString("mcId", fssGroup.getMc().getId());
                            // Each row fetches the next sequence value on the same connection
                            // before the insert runs.
                            s.setLong("entryId", c.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                            s.setString("workflowId", fssGroupsMapping.getWorkflowId());
                            s.setString("fssGroupId", fssGroup.getId());

                            // Rows are executed one at a time here, unlike the batched overload
                            // below.
                            FewsSqlUtils.executeInsert(s);
                        });
                    });
            FewsSqlUtils.commit(c, "WorkflowTargetFSSs");
        });

    }

    /**
     * Rewrites one group's links for the listed workflows; mcId and fssGroupId are bound
     * parameters, while the workflow ids are written into the IN list as text.
     */
    public void replaceWorkflowTargetFss(final String mcId, final String[] workflowsIds, final String fssGroupId) throws SQLException {
        dataSource.execute(c -> {
            c.execute("DELETE FROM WorkflowTargetFSSs WHERE mcId = ? AND fssGroupId = ? AND " +
                            " workflowId IN (" + SqlUtils.toCommaSeparatedString(workflowsIds) + ")",
                    (ExtendedPreparedStatement s) -> {
                        s.setString("mcId", mcId);
                        s.setString("fssGroupId", fssGroupId);
                        s.executeUpdate();
                    });

            c.execute("INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId)",
                    (ExtendedPreparedStatement s) -> {
                        for (String workflowId : workflowsIds) {
                            s.setString("mcId", mcId);
                            s.setLong("entryId", c.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                            s.setString("workflowId", workflowId);
                            s.setString("fssGroupId", fssGroupId);

                            // Rows are queued and sent together by executeBatch, then committed
                            // inside the same statement callback.
                            FewsSqlUtils.addInsertBatch(s);
                        }
                        s.executeBatch();
                        FewsSqlUtils.commit(c, "WorkflowTargetFSSs");
                    });

        });
    }

    /**
     * Each group gets its own execute and commit, so an exception midway leaves the deletions for
     * earlier groups already committed.
     */
    public void deleteWorkflowTargetFss(final WorkflowToFssGroupsMapping fssGroupsMapping) throws SQLException {
        for (int i = 0; i < fssGroupsMapping.size(); i++) {
            final FssGroup fssGroup = fssGroupsMapping.get(i);
            dataSource.execute(c -> {
                c.execute("DELETE FROM WorkflowTargetFSSs WHERE workflowId = ? AND mcId = ? AND fssGroupId = ?", (ExtendedPreparedStatement s) -> {
                    s.setString("mcId", fssGroupsMapping.get(0).getMc().getId());
                    s.setString("workflowId", fssGroupsMapping.getWorkflowId());
                    s.setString("fssGroupId", fssGroup.getId());
                    s.executeUpdate();
                });
                FewsSqlUtils.commit(c, "WorkflowTargetFSSs");
            });
        }
    }

    /**
     * Removes the links between one group and the listed workflows in a single statement and
     * commit.
     */
    public void deleteWorkflowTargetFss(final String mcId, final String[] workflowsIds, final String fssGroupId) throws SQLException {
        dataSource.execute(c -> {
            c.execute("DELETE FROM WorkflowTargetFSSs WHERE mcId = ? AND fssGroupId = ? AND workflowId IN (" + SqlUtils.toCommaSeparatedString(workflowsIds) + ")", (ExtendedPreparedStatement s) -> {
                s.setString("mcId", mcId);
                s.setString("fssGroupId", fssGroupId);
                s.executeUpdate();
            });
            FewsSqlUtils.commit(c, "WorkflowTargetFSSs");
        });

    }
}
