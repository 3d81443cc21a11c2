/*
 * Reads and writes rows of the WorkflowTargetFSSs table, which links workflow ids to FSS group ids
 * within an mcId, through one ExtendedDataSource. Reads run on the data source's local connection.
 * They either group rows into WorkflowToFssGroupsMapping objects, one per workflow, or return flat
 * WorkflowTargetFsss records. Writes run inside dataSource execute callbacks, and each write path
 * ends with a FewsSqlUtils.commit call. Every inserted row draws a fresh entryId from
 * entryIdSequence, and the replace methods run their delete before their insert on the same
 * connection.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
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
import nl.ixvodex.util.ObjectArrayUtils;

public class WorkflowTargetFsssTable {

	/**
	 * All reads and writes go through this data source; the read methods use its getLocal()
	 * connection.
	 */
	private final ExtendedDataSource dataSource;

	public WorkflowTargetFsssTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Builds one mapping per workflowId from rows of this mc whose group status is not 'D'. Rows
	 * are sorted and keyed on (workflowId, fssGroupId), so isKeyDifferentFromNextRow is true only
	 * on the last row of each run of equal keys, and a repeated pair adds its group once. Example:
	 * rows (W1,G1,t1), (W1,G1,t2), (W1,G2,t1) give W1 -> [G1, G2]. Group ids missing from
	 * fssGroups are skipped, and a workflow left with no known group gets no mapping. The result
	 * follows HashMap order, not workflowId order.
	 */
	public WorkflowToFssGroupsMapping[] getWorkflowToFssGroupsMappings(final FssGroups fssGroups) throws SQLException {
		final MemoryResultSet result = (MemoryResultSet) dataSource.getLocal().parse("SELECT wtf.workflowId, wtf.fssGroupId, wtf.creationTime, wtf.globalRowId FROM WorkflowTargetFsss wtf, FssGroups fg WHERE fg.fssGroupId = wtf.fssGroupId AND  wtf.mcId=?  AND fg.fssGroupStatus<> 'D'",
				(ExtendedPreparedStatement statement) -> {
					statement.setString("wtf.mcID", fssGroups.getMc().getId());
				},
				(ExtendedResultSet set) -> new MemoryResultSet(set)
		);

		// The sort must come before the key check, because that check compares each row only with
		// the next one.
		result.sort("workflowId", "fssGroupId", "creationTime", "globalRowId");
		result.setKeyColumns("workflowId", "fssGroupId");
		final Map<String, ArrayBuilder<FssGroup>> tmpMap = new HashMap<>();

		// one entry per distinct (workflowId, fssGroupId) key
		result.forEachWhere(result::error, result::isKeyDifferentFromNextRow,
				() -> {
					// A null result means the group id is absent from the given FssGroups, and
					// that row adds nothing.
					FssGroup fssGroup = fssGroups.get(result.getString("fssGroupId"));
                    if (fssGroup == null)
                        return;
					// The builder for a workflow is created on its first accepted group; later
					// groups are appended to it.
					ArrayBuilder<FssGroup> fssGroupArrayBuilder = tmpMap.computeIfAbsent(result.getString("workflowId"),
                            (String workflowId) -> FssGroup.clasz.newArrayBuilder());
					fssGroupArrayBuilder.add(fssGroup);
				}

		);
		// Each map entry becomes one mapping whose groups are the built array.
		return WorkflowToFssGroupsMapping.clasz.newArrayFromMapped(tmpMap.entrySet(),
                (Map.Entry<String, ArrayBuilder<FssGroup>> e) -> new WorkflowToFssGroupsMapping(e.getKey(), e.getValue().build()));
	}


	/**
	 * Fills one insert row. The mcId comes from the group's mc rather than from the mapping. The
	 * entryId is fetched by a separate query on the statement's connection, so each call takes a
	 * new sequence value.
	 */
	private void setInsertParameters(ExtendedPreparedStatement statement, WorkflowToFssGroupsMapping workflowToFssGroupsMapping, FssGroup fssGroup) throws SQLException {
		ExtendedConnection connection = statement.getConnection();
		statement.setString("mcId", fssGroup.getMc().getId());
		statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
		statement.setString("workflowId", workflowToFssGroupsMapping.getWorkflowId());
		statement.setString("fssGroupId", fssGroup.getId());
	}

	/**
	 * Replaces every row for the mapping's workflow and mc: it deletes them, inserts one row per
	 * group on the same connection, and then commits once. The delete's mcId is read from the
	 * first group, so the mapping is expected to hold at least one group.
	 */
	public void replaceWorkflowTargetFss(final WorkflowToFssGroupsMapping workflowToFssGroupsMapping) throws SQLException
	{
		dataSource.execute((ExtendedConnection connection) -> {
			connection.execute("DELETE FROM WorkflowTargetFSSs WHERE workflowId = ? AND mcId = ?", (ExtendedPreparedStatement statement) -> {
				statement.setString("mcId", workflowToFssGroupsMapping.get(0).getMc().getId());
				statement.setString("workflowId", workflowToFssGroupsMapping.getWorkflowId());
				statement.executeUpdate();
			});

			// Each group's row is inserted right away with executeInsert rather than added to a
			// batch.
			connection.execute("INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId)", (ExtendedPreparedStatement statement) -> {
				workflowToFssGroupsMapping.forEach((FssGroup fssGroup) -> {
                    setInsertParameters(statement, workflowToFssGroupsMapping, fssGroup);
                    FewsSqlUtils.executeInsert(statement);
                });
			});
			FewsSqlUtils.commit(connection, "WorkflowTargetFSSs");
		});
	}

	/**
	 * For one group, replaces its links to the listed workflows. It deletes rows that match mcId,
	 * fssGroupId and any listed workflowId, then batches one insert per workflowId. The workflow
	 * ids go into the IN list as statement text built by SqlUtils.toCommaSeparatedString, while
	 * mcId and fssGroupId are bound parameters.
	 */
	public void replaceWorkflowTargetFss(final String mcId, final String[] workflowIds, final String fssGroupId) throws SQLException {
		dataSource.execute((ExtendedConnection connection) -> {
            connection.execute("DELETE FROM WorkflowTargetFSSs WHERE mcId = ? AND fssGroupId = ? AND  workflowId IN (" + SqlUtils.toCommaSeparatedString(workflowIds) + ")",
                    (ExtendedPreparedStatement statement) -> {
                        statement.setString("mcId", mcId);
                        statement.setString("fssGroupId", fssGroupId);
                        statement.executeUpdate();
                    }
            );
            connection.execute("INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId)", (ExtendedPreparedStatement statement) -> {
                for (String workflowId : workflowIds) {
                    statement.setString("mcId", mcId);
                    statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                    statement.setString("workflowId", workflowId);
                    statement.setString("fssGroupId", fssGroupId);
                    FewsSqlUtils.addInsertBatch(statement);
                }
                // The batch runs once, after every workflow row has been added, and the commit
                // follows in the same callback.
                statement.executeBatch();
                FewsSqlUtils.commit(connection, "WorkflowTargetFSSs");
            });
		});
	}

	/**
	 * Deletes one row per group of the mapping, matched on workflow, mc and group. Each group gets
	 * its own execute call and its own commit, and an empty mapping runs no statement.
	 */
	public void deleteWorkflowTargetFss(final WorkflowToFssGroupsMapping workflowToFssGroupsMapping) throws SQLException
	{
		for (int i = 0; i < workflowToFssGroupsMapping.size(); i++) {
			final FssGroup fssGroup = workflowToFssGroupsMapping.get(i);
			dataSource.execute((ExtendedConnection connection) -> {
				connection.execute("DELETE FROM WorkflowTargetFSSs WHERE workflowId = ? AND mcId = ? AND fssGroupId = ?", (ExtendedPreparedStatement statement) -> {
					statement.setString("mcId", workflowToFssGroupsMapping.get(0).getMc().getId());
					statement.setString("workflowId", workflowToFssGroupsMapping.getWorkflowId());
					statement.setString("fssGroupId", fssGroup.getId());
					statement.executeUpdate();
				});
				FewsSqlUtils.commit(connection, "WorkflowTargetFSSs");
			});
		}
	}

    /**
     * Delete-only counterpart of the list-based replace: it removes the group's rows for the
     * listed workflows and commits, without inserting.
     */
    public void deleteWorkflowTargetFss(final String mcId, final String[] workflowIds, final String fssGroupId) throws SQLException {
        dataSource.execute((ExtendedConnection connection) -> {
            connection.execute("DELETE FROM WorkflowTargetFSSs WHERE mcId = ? AND fssGroupId = ? AND workflowId IN (" + SqlUtils.toCommaSeparatedString(workflowIds) + ")",
                    (ExtendedPreparedStatement statement) -> {
                        statement.setString("mcId", mcId);
                        statement.setString("fssGroupId", fssGroupId);
                        statement.executeUpdate();
                    }
            );
            FewsSqlUtils.commit(connection, "WorkflowTargetFSSs");
        });
    }

    /**
     * Batch-inserts one row per (mapping, group) pair across all mappings. The server time is read
     * once beforehand, so every row in the batch gets the same timestamp from addInsertBatch. The
     * batch is executed and committed once at the end.
     */
    public void addAll(final WorkflowToFssGroupsMapping[] workflowToFssGroupsMappingArray) throws Exception {
        final long currentTime = dataSource.getCurrentServerTime();
        dataSource.execute("INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId)", (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
            ObjectArrayUtils.forEach(workflowToFssGroupsMappingArray, (WorkflowToFssGroupsMapping workflowToFssGroupsMapping) -> {
                workflowToFssGroupsMapping.forEach((FssGroup fssGroup) -> {
                    setInsertParameters(statement, workflowToFssGroupsMapping, fssGroup);
                    FewsSqlUtils.addInsertBatch(statement, currentTime);
                });
            });
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
        });
    }


	/**
	 * fssPendingRunStatus is read with -1 as the default passed to getInt, and updateAll writes -1
	 * back as SQL NULL, so both methods must keep the same marker value.
	 */
	private static WorkflowTargetFsss readWorkflowTargetFsss(String mcId, ExtendedResultSet set) throws SQLException{
		return new WorkflowTargetFsss(set.getString("mcId"), set.getLong("entryId"), set.getString("workflowId"), set.getString("fssGroupId"),
				set.getInt("fssPendingRunStatus", -1));

	}


    /**
     * Returns every row of the given mc as flat records, with rows mapped by
     * readWorkflowTargetFsss and row errors reported through set::error.
     */
    public WorkflowTargetFsss[] getAll(final String mcId) throws SQLException {
        return dataSource.getLocal().parse("SELECT mcId, entryId, workflowId, fssGroupId, fssPendingRunStatus FROM WorkflowTargetFsss WHERE mcId=?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setString("mcId", mcId);
                },
                (ExtendedResultSet set) ->
                        set.toArray(WorkflowTargetFsss.clasz, set::error,
                                () -> readWorkflowTargetFsss(mcId, set)
                        )
        );
    }

	/**
	 * Batch-inserts flat records with one shared server timestamp. The entryId held by each record
	 * is not used, because a new one is drawn from the sequence. fssPendingRunStatus is not part
	 * of the insert.
	 */
	public void addAll(final WorkflowTargetFsss[] workflowTargetFsssArray) throws Exception {
        final long currentTime = dataSource.getCurrentServerTime();
		 dataSource.execute("INSERT INTO WorkflowTargetFSSs(mcId, entryId, workflowId, fssGroupId)", (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
			 ObjectArrayUtils.forEach(workflowTargetFsssArray, (WorkflowTargetFsss wtfs) -> {
				 statement.setString("mcId", wtfs.getMcId());
				 statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
				 statement.setString("workflowId", wtfs.getWorkflowId());
				 statement.setString("fssGroupId", wtfs.getFssGroupId());
				 FewsSqlUtils.addInsertBatch(statement, currentTime);
			 });
			 statement.executeBatch();
			 FewsSqlUtils.commit(statement);
		 });
    }

	/**
	 * Deletes by the (mcId, workflowId, fssGroupId) triple rather than by entryId, so all rows
	 * that share a record's triple are removed. It runs one executeUpdate per record and commits
	 * once after the loop. tryExecute expects the callback to return a value, hence the null.
	 */
	public void deleteAll(final WorkflowTargetFsss[] workflowTargetFsssArray) throws SQLException {
		dataSource.tryExecute("DELETE FROM WorkflowTargetFSSs WHERE mcId = ? AND workflowId =? AND fssGroupId = ?", (ExtendedPreparedStatement statement) -> {
			ObjectArrayUtils.forEach(workflowTargetFsssArray, (WorkflowTargetFsss wtf) -> {
                statement.setString("mcId", wtf.getMcId());
                statement.setString("workflowId", wtf.getWorkflowId());
                statement.setString("fssGroupId", wtf.getFssGroupId());
                statement.executeUpdate();
            });
			FewsSqlUtils.commit(statement);
			return null;
		});

	}



    /**
     * Updates workflowId, fssGroupId and fssPendingRunStatus of rows matched by mcId and entryId,
     * in one batch followed by one commit.
     */
    public void updateAll(final WorkflowTargetFsss[] workflowTargetFsss) throws SQLException {
		dataSource.execute("UPDATE WorkflowTargetFSSs SET workflowId=?, fssGroupId=?, fssPendingRunStatus=? WHERE mcId = ? AND entryId = ?",
                (ExtendedPreparedStatement statement) -> {
			 ObjectArrayUtils.forEach(workflowTargetFsss, (WorkflowTargetFsss wtfs) -> {
				 statement.setString("mcId", wtfs.getMcId());
				 statement.setLong("entryId", wtfs.getEntryId());
				 statement.setString("workflowId", wtfs.getWorkflowId());
				 statement.setString("fssGroupId", wtfs.getFssGroupId());
				 // The -1 status marker becomes SQL NULL; any other value is stored as an integer.
				 if (wtfs.getFssPendingRunStatus() == -1) {
					 statement.setNull("fssPendingRunStatus", Types.INTEGER);
				 } else {
					 statement.setInt("fssPendingRunStatus", wtfs.getFssPendingRunStatus());
				 }
				 FewsSqlUtils.addUpdateBatch(statement);
			 });
			 statement.executeBatch();
			 FewsSqlUtils.commit(statement);
		 });
    }
}
