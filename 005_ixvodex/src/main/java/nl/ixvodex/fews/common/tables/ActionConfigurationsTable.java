/*
 * Stores and reads action configuration rows in the ActionConfigurations table through an
 * ExtendedDataSource, where a row is identified by mcId plus entryId and several rows may share an
 * actionId. A row counts as active when its synchLevel is 11; setActive and addAllAndMakeActive
 * first set the matching rows back to 0 and then write the new state. Inserts draw each entryId
 * from a database sequence and write a constant expiryTime, and each write commits inside its own
 * statement callback. Reads run against dataSource.getLocal(), are sorted in memory, and are
 * turned into ActionConfiguration objects by seeding a builder from the parsed configXml and
 * overlaying the row's columns.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import nl.ixvodex.fews.common.mc.ActionConfiguration;
import nl.ixvodex.fews.common.mc.ActionConfigurationBuilder;
import nl.ixvodex.fews.common.mc.ActionConfigurationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public class ActionConfigurationsTable {
    /**
     * Written as expiryTime on every row inserted through setParameters; no method here reads it
     * back.
     */
    private static final long NON_DELETED_EXPIRY_TIME = DateUtils.getTime(2100, 1, 1);

    /**
     * Writes and sequence lookups go through this source directly, while every read goes through
     * its getLocal() view.
     */
    private final ExtendedDataSource dataSource;

    public ActionConfigurationsTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int setActive(final ActionConfiguration actionConfiguration) throws Throwable {
        // The row's actionId is needed because activation works on every row of that action within
        // the mcId, not only on the given entry.
        final String actionId = dataSource.parseSingleRow(
                "SELECT actionId FROM ActionConfigurations WHERE entryId=? AND mcId=?",
                ps -> {
                    ps.setLong("entryId", actionConfiguration.getEntryId());
                    ps.setString("mcId", actionConfiguration.getMcId());
                },
                rs -> rs.getString("actionId"), null);

        // Action is deleted in current multi config
        if (actionId == null) {
            // A null actionId means no row matched entryId and mcId, so nothing is reset or
            // activated.
            return 0;
        }

        //Reset current active config
        dataSource.tryExecute("UPDATE ActionConfigurations SET synchlevel=0 WHERE mcId=? AND actionId=?",
                (extConnection, ps) -> {
                    // This must run before the second update; in the reverse order the reset would
                    // also clear the row that was just set to 11. Its 0/1 result is discarded.
                    ps.setString("mcId", actionConfiguration.getMcId());
                    ps.setString("actionId", actionId);
                    return FewsSqlUtils.tryCommitExecuteUpdate(ps) ? 0 : 1;
                }
        );

        // set new active config
        return dataSource.tryExecute("UPDATE ActionConfigurations SET synchlevel=11 WHERE mcId=? AND entryId = ?",
                (extConnection, ps) -> {
                    ps.setString("mcId", actionConfiguration.getMcId());
                    ps.setLong("entryId", actionConfiguration.getEntryId());
                    // The method returns 0 when tryCommitExecuteUpdate reports true and 1
                    // otherwise, so the result is a status flag and not a count of updated rows.
                    return FewsSqlUtils.tryCommitExecuteUpdate(ps) ? 0 : 1;
                }
        );
    }

    public void addAll(ActionConfiguration[] actionConfigurations) throws Exception {
        if (actionConfigurations.length == 0)
            return;

        // The mcId is read once and applied to every inserted row, whatever mcId the action itself
        // carries.
        final String mcId = FewsSqlUtils.getMcId(dataSource);
        final String sql = "INSERT INTO ActionConfigurations " +
                " (mcId, entryId, actionId, configXml, name, description, creationUserId, synchLevel, version, expiryTime)";

        dataSource.execute(sql, ps -> {
            for (ActionConfiguration action : actionConfigurations) {
                // An action is skipped only when both it and the current mcId are non-null and
                // differ. When the current mcId is null, every action passes and is written with a
                // null mcId.
                if (action.getMcId() == null || mcId == null || TextUtils.equals(action.getMcId(), mcId)) {
                    setParameters(ps, action, mcId);
                    FewsSqlUtils.addInsertBatch(ps);
                }
            }
            ps.executeBatch();
            FewsSqlUtils.commit(ps);
        });
    }

    public void addAllAndMakeActive(ActionConfiguration[] configurations, List<String> deletedAndChangedActions) throws Throwable {
        if (configurations.length == 0)
            return;

        // Unlike addAll, no action is filtered by mcId here; every configuration is inserted under
        // the current mcId.
        final String mcId = FewsSqlUtils.getMcId(dataSource);
        //Reset current active config
        if(!deletedAndChangedActions.isEmpty()){
            // quotes inside action ids are doubled so they stay within the SQL literal
            final String deletedChangedConfigUpdateStatement = "UPDATE ActionConfigurations SET synchLevel=0 WHERE mcId=? AND synchLevel=11 AND (actionId=" + deletedAndChangedActions.stream().map(id -> "'" + String.valueOf(id).replace("'", "''") + "'").collect(Collectors.joining(" OR actionId = ")) + ")";
            // For the ids a and b the condition becomes (actionId='a' OR actionId = 'b'). Only
            // rows that are active now (synchLevel 11) in this mcId are reset, and the list is
            // never empty at this point.
            dataSource.tryExecute(deletedChangedConfigUpdateStatement,
                    (extConnection, ps) -> {
                        ps.setString("mcId", mcId);
                        return FewsSqlUtils.tryExecuteUpdate(ps);
                    }
            );
        }

        final String sql = "INSERT INTO ActionConfigurations " +
                " (mcId, entryId, actionId, configXml, name, description, creationUserId, synchLevel, version, expiryTime)";

        dataSource.execute(sql, ps -> {
            for (ActionConfiguration action : configurations) {
                // Each row keeps the synchLevel its configuration carries, so rows become active
                // only if the caller set that level.
                setParameters(ps, action, mcId);
                FewsSqlUtils.addInsertBatch(ps);
            }
            ps.executeBatch();
            FewsSqlUtils.commit(ps);
        });
    }

    public ActionConfiguration getByPrimaryKey(final long entryId, final String mcId) throws Exception {
        // A null mcId falls back to the current one from the data source.
        final String localMcId = mcId == null ? FewsSqlUtils.getMcId(dataSource) : mcId;
        return dataSource.getLocal().parseSingleRow(
                "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel," +
                        " configXml, creationTime, globalRowId FROM ActionConfigurations WHERE entryId=? AND mcId = ?",
                ps -> {
                    ps.setString("mcId", localMcId);
                    ps.setLong("entryId", entryId);
                },
                rs -> {
                    // The builder starts from the parsed configXml, and readRow then overwrites
                    // the fields stored in their own columns, so those columns win over values
                    // inside the XML. No matching row gives null.
                    final ActionConfigurationBuilder builder = new ActionConfigurationBuilder(
                            ActionConfigurationUtils.parseActionConfiguration(rs.getString("configXml")));
                    readRow(builder, rs);
                    return builder.build();
                }, null);
    }

    /**
     * Loads the query into a {@link MemoryResultSet} and uses the utility methods of that class for the sorting
     * and the mapping to ActionConfiguration objects.
     *
     * @param fetchConfigXml fetch configXml with query or not
     * @return All action configurations for current mcId
     * @throws Exception when the query or the parsing of a row fails
     */
    public ActionConfiguration[] getAll(final boolean fetchConfigXml) throws Exception {
        final String mcId = FewsSqlUtils.getMcId(dataSource);
        // The two queries differ only in the configXml column; leaving it out avoids moving and
        // parsing the XML when only the row fields are needed.
        final String query = fetchConfigXml
                ? "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel," +
                " configXml, creationTime, globalRowId FROM ActionConfigurations WHERE mcId = ?"
                : "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel," +
                " creationTime, globalRowId FROM ActionConfigurations WHERE mcId = ?";

        final MemoryResultSet resultSet = dataSource.getLocal().parse(query,
                ps -> ps.setString("mcId", mcId), (MemoryResultSet::new));
        // Sorting puts rows with the same actionId and version next to each other, ordered by
        // creationTime and then globalRowId, so the key comparison with the next row sees each
        // group in that order.
        resultSet.sort("actionId", "version", "creationTime", "globalRowId");
        resultSet.setKeyColumns("actionId", "version");

        return getActionConfigurations(fetchConfigXml, resultSet);
    }

    public ActionConfiguration[] getActive(final boolean fetchConfigXml) throws Exception {
        final String mcId = FewsSqlUtils.getMcId(dataSource);
        // Same as getAll but limited to rows with synchLevel 11.
        final String query = fetchConfigXml
                ? "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel," +
                " configXml, creationTime, globalRowId FROM ActionConfigurations WHERE mcId = ? AND synchLevel=11"
                : "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel," +
                " creationTime, globalRowId FROM ActionConfigurations WHERE mcId = ? AND synchLevel=11";

        final MemoryResultSet resultSet = dataSource.getLocal().parse(query,
                ps -> ps.setString("mcId", mcId), MemoryResultSet::new);
        resultSet.sort("actionId", "version", "creationTime", "globalRowId");
        resultSet.setKeyColumns("actionId", "version");

        return getActionConfigurations(fetchConfigXml, resultSet);
    }

    private static ActionConfiguration[] getActionConfigurations(final boolean fetchConfigXml, final MemoryResultSet resultSet) throws Exception {
        // Rows pass the filter according to isKeyDifferentFromNextRow on the key columns set by
        // the caller. The lambda may only throw unchecked exceptions, so failures from parsing or
        // reading are passed through rethrow.
        return resultSet.toArrayWhere(ActionConfiguration.clasz,
                resultSet::error, resultSet::isKeyDifferentFromNextRow, () -> {
                    try {
                        // Without configXml in the query, the builder starts empty and only the
                        // column fields are filled.
                        final ActionConfigurationBuilder builder = fetchConfigXml
                                ? new ActionConfigurationBuilder(ActionConfigurationUtils.parseActionConfiguration(resultSet.getString("configXml")))
                                : new ActionConfigurationBuilder();

                        readRow(builder, resultSet);
                        return builder.build();
                    } catch (Throwable e) {
                        throw rethrow(e);
                    }
                });
    }

    public ActionConfiguration getActive(final String actionId, final boolean fetchConfigXml) throws Exception {
        // This lookup filters only by actionId and synchLevel; it has no mcId condition, so active
        // rows of any mcId can match.
        final String query = fetchConfigXml
                ? "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel, configXml," +
                " creationTime, globalRowId FROM ActionConfigurations WHERE actionId=? AND synchLevel=11"
                : "SELECT entryId, mcId, actionId, version, name, description, creationUserId, synchLevel," +
                " creationTime, globalRowId FROM ActionConfigurations WHERE actionId=? AND synchLevel=11";

        final MemoryResultSet resultSet = dataSource.getLocal().parse(query,
                ps -> ps.setString("actionId", actionId), MemoryResultSet::new);

        // Returns before sorting so an empty result needs no further handling.
        if (resultSet.isEmpty()) {
            return null;
        }

        resultSet.sort("actionId", "version", "creationTime", "globalRowId");
        resultSet.setKeyColumns("actionId", "version");
        // The cursor is moved to the last row in sort order before the rows are converted.
        resultSet.last();

        final ActionConfiguration[] actionConfigurations = getActionConfigurations(fetchConfigXml, resultSet);
        // Only the first converted configuration is returned; null when the filter let no row
        // through.
        return actionConfigurations.length == 0 ? null : actionConfigurations[0];
    }

    private static ActionConfiguration readRow(
            ActionConfigurationBuilder builder,
            ExtendedResultSet rs) throws Exception {

        // globalRowId is selected but not copied; it is only used for sorting.
        builder.setActionId(rs.getString("actionId"));
        builder.setSynchLevel(rs.getInt("synchLevel"));
        builder.setCreationUserId(rs.getString("creationUserId"));
        builder.setName(rs.getString("name"));
        builder.setDescription(rs.getString("description"));
        builder.setVersion(rs.getString("version"));
        builder.setMcId(rs.getString("mcId"));
        builder.setEntryId(rs.getLong("entryId"));
        builder.setCreationTime(rs.getTimeStampAsMillis("creationTime"));

        // Callers ignore this result and call build() themselves, so the builder's state is what
        // matters.
        return builder.build();
    }

    private static void setParameters(ExtendedPreparedStatement ps, ActionConfiguration action, String mcId) throws Exception {
        ps.setString("mcId", mcId);
        // A new sequence value is fetched for every row, so each batched insert gets its own
        // entryId from the statement's connection.
        ps.setLong("entryId", ObjectUtils.ignoreCloseable(ps.getConnection()).getLong("SELECT NEXT VALUE FOR entryIdSequence"));
        ps.setString("actionId", action.getActionId());
        ps.setString("version", action.getVersion());
        // A null name, description or creationUserId is stored as the text none; a non-null user
        // id is first shortened by getTruncatedUserId.
        ps.setString("name", (action.getName() == null ? "none" : action.getName()));
        ps.setString("description", (action.getDescription() == null ? "none" : action.getDescription()));
        ps.setString("creationUserId", (action.getCreationUserId() == null ? "none" : FewsSqlUtils.getTruncatedUserId(action.getCreationUserId())));
        ps.setInt("synchLevel", action.getSynchLevel());
        ps.setTimestamp("expiryTime", NON_DELETED_EXPIRY_TIME);
        // configXml is produced from the whole object, so it holds the action's current state, not
        // the text it was originally read from.
        ps.setString("configXml", action.toXmlString());
    }

    public int delete(ActionConfiguration actionConfiguration) throws SQLException {
        return dataSource.tryExecute("DELETE FROM ActionConfigurations WHERE entryId = ? AND mcId = ?",
                (extConnection, ps) -> {
                    ps.setLong("entryId", actionConfiguration.getEntryId());
                    ps.setString("mcId", actionConfiguration.getMcId());
                    // Returns the number of deleted rows, which is 0 when the key did not match.
                    int update = ps.executeUpdate();
                    FewsSqlUtils.commit(ps);
                    return update;
                });
    }

    public String getNewConfigFileVersion(String localMcId) throws SQLException {
        // For mcId mc1 and a sequence value of 42 the result is mc1;42.
        return localMcId + ";" + dataSource.getLong("SELECT NEXT VALUE FOR ConfigRevisionSetsIdSequence");
    }

    public void updateAll(ActionConfiguration[] actionConfigurations) throws SQLException {
        if (actionConfigurations.length == 0)
            return;

        // The WHERE clause uses actionId and not entryId, so every stored row of an action within
        // the mcId gets the same description and configXml. Name, version and synchLevel are left
        // unchanged.
        dataSource.tryExecute("UPDATE ActionConfigurations SET description=?, configXml=? " +
                "WHERE mcId=? AND actionId=?", ps -> {
            // All parameter sets are batched and then sent together, followed by one commit.
            ObjectArrayUtils.forEach(actionConfigurations, actionConfiguration -> {
                ps.setString("description", (actionConfiguration.getDescription() == null ? "none" : actionConfiguration.getDescription()));
                ps.setString("mcId", actionConfiguration.getMcId());
                ps.setString("actionId", actionConfiguration.getActionId());
                ps.setString("configXml", actionConfiguration.toXmlString());
                FewsSqlUtils.addUpdateBatch(ps);
            });
            ps.executeBatch();
            FewsSqlUtils.commit(ps);
            return null;
        });
    }

    public void deleteAll(ActionConfiguration[] actionConfigurations) throws SQLException {
        dataSource.tryExecute("DELETE FROM ActionConfigurations " +
                "WHERE mcId=? AND entryId=?", ps -> {
            // Each element is deleted by its own executeUpdate call, with one commit after the
            // loop; an empty array only commits.
            for (ActionConfiguration actionConfiguration : actionConfigurations) {
                ps.setString("mcId", actionConfiguration.getMcId());
                ps.setLong("entryId", actionConfiguration.getEntryId());
                ps.executeUpdate();
            }
            FewsSqlUtils.commit(ps);
            return null;
        });
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so no check happens at runtime and the original throwable
        // propagates unchanged. The RuntimeException return type lets callers write throw
        // rethrow(e), even though the method never returns.
        throw (T) thrown;
    }
}
