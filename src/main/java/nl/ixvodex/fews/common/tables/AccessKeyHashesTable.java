/*
 * Stores and looks up a per-user access key hash in the AccessKeyHashes table, keyed by the user's
 * mcId and entryId. Reads load every row for the user into memory, sort by creationTime then
 * globalRowId and take the last row, so when several rows exist the newest wins. set either
 * inserts a first row or overwrites the hash of that same newest row, so readers and the writer
 * agree on which row counts. checkKeysAndIndices verifies the primary key, the foreign key to
 * Users and an index on globalRowId.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.User;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSet;

public final class AccessKeyHashesTable {

    private final ExtendedDataSource dataSource;

    public AccessKeyHashesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }


    public void checkKeysAndIndices() throws Exception {
        FewsSqlUtils.checkPrimaryKey(dataSource, "AccessKeyHashes", "mcId", "entryId");
        FewsSqlUtils.checkForeignKey(dataSource, "AccessKeyHashes", new String[]{"userMcId", "userEntryId"}, "Users", new String[]{"mcId", "entryId"});
        FewsSqlUtils.checkIndex(dataSource, "AccessKeyHashes", true, "globalRowId");
    }

    /**
     * Variant for callers that already hold a connection; runs the same query and selection as the
     * instance getHash and returns null when the user has no row.
     */
    public static String getHash(final ExtendedConnection connection, final User user) throws SQLException {
        final MemoryResultSet resultSet = connection.parse("SELECT accessKeyHash, creationTime, globalRowId FROM AccessKeyHashes WHERE userMcId=? AND userEntryId=?", statement -> {
            statement.setString("userMcId", user.getMcId());
            statement.setLong("userEntryId", user.getEntryId());
        }, results -> new MemoryResultSet(results));
        if (resultSet.isEmpty()) {
            return null;
        } else {
            // Sorting on creationTime with globalRowId as tie breaker makes last() land on the
            // newest row: rows (t=5,id=9), (t=5,id=12), (t=3,id=20) end with (t=5,id=12).
            resultSet.sort(new String[]{"creationTime", "globalRowId"});
            resultSet.last();
            return resultSet.getString("accessKeyHash");
        }
    }

    /**
     * Same lookup as the static getHash, but on the data source's local connection; null when the
     * user has no row.
     */
    public String getHash(final User user) throws SQLException {
        final MemoryResultSet resultSet = this.dataSource.getLocal().parse("SELECT accessKeyHash, creationTime, globalRowId FROM AccessKeyHashes WHERE userMcId=? AND userEntryId=?", statement -> {
            statement.setString("userMcId", user.getMcId());
            statement.setLong("userEntryId", user.getEntryId());
        }, results -> new MemoryResultSet(results));
        if (resultSet.isEmpty()) {
            return null;
        } else {
            resultSet.sort(new String[]{"creationTime", "globalRowId"});
            resultSet.last();
            return resultSet.getString("accessKeyHash");
        }
    }

    /**
     * Collects the globalRowId of every row for the user, newest or not; an empty set when there
     * are none.
     */
    public RowIdSet getRowIds(final User user) throws Exception {
        return this.dataSource.getLocal().parse("SELECT globalRowId FROM AccessKeyHashes WHERE userMcId=? AND userEntryId=?", statement -> {
            statement.setString("userMcId", user.getMcId());
            statement.setLong("userEntryId", user.getEntryId());
        }, results -> {
            final RowIdSet ids = new RowIdSet();
            results.forEach(() -> ids.add(results.getRequiredLong("globalRowId")));
            return ids;
        });
    }

    /**
     * Keeps one effective hash per user: inserts when the user has no row, otherwise updates the
     * newest row in place.
     */
    public void set(final User user, final String accessKeyHash) throws SQLException {
        final String mcId = FewsSqlUtils.getMcId(dataSource);
        MemoryResultSet resultSet = dataSource.parse("SELECT creationTime, globalRowId FROM AccessKeyHashes WHERE userMcId=? AND userEntryId=?", statement -> {
            statement.setString("userMcId", user.getMcId());
            statement.setLong("userEntryId", user.getEntryId());
        }, results -> new MemoryResultSet(results));
        // No row yet: try to insert one; the callback reports true only after the insert was
        // committed.
        if (resultSet.isEmpty()) {
            if (dataSource.tryExecute(
                    "INSERT INTO AccessKeyHashes (" +
                            "mcId, entryId, userMcId, userEntryId, accessKeyHash)", (connection, statement) -> {
                        statement.setString("mcId", mcId);
                        // entryId comes from the shared entryIdSequence, while mcId is the local
                        // one from FewsSqlUtils.getMcId.
                        statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                        statement.setString("userMcId", user.getMcId());
                        statement.setLong("userEntryId", user.getEntryId());
                        statement.setString("accessKeyHash", accessKeyHash);
                        FewsSqlUtils.executeInsert(statement);
                        // another row for this user was inserted concurrently, update that one instead
                        if (connection.getInt("SELECT COUNT(*) FROM AccessKeyHashes WHERE userMcId=? AND userEntryId=?", statement1 -> {
                            statement1.setString("userMcId", user.getMcId());
                            statement1.setLong("userEntryId", user.getEntryId());
                        }) > 1) {
                            // Returning false skips the commit here and makes set fall through to
                            // updating the newest existing row instead.
                            return false;
                        }
                        FewsSqlUtils.commit(statement);
                        return true;
                    })) {
                return;
            }
            // Re-read so the sort below works on the rows that now exist, including the one
            // inserted concurrently.
            resultSet = dataSource.parse("SELECT creationTime, globalRowId FROM AccessKeyHashes WHERE userMcId=? AND userEntryId=?", statement -> {
                statement.setString("userMcId", user.getMcId());
                statement.setLong("userEntryId", user.getEntryId());
            }, results -> new MemoryResultSet(results));
        }

        // Same newest-row selection as getHash, so the update hits the row that getHash will read.
        resultSet.sort(new String[]{"creationTime", "globalRowId"});
        resultSet.last();
        long globalRowId = resultSet.getRequiredLong("globalRowId");

        dataSource.execute("UPDATE AccessKeyHashes SET accessKeyHash=? WHERE globalRowId=?", statement -> {
            statement.setLong("globalRowId", globalRowId);
            statement.setString("accessKeyHash", accessKeyHash);
            FewsSqlUtils.commitUpdate(statement);
        });

    }

}
