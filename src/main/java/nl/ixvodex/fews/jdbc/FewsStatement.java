/*
 * Runs plain SQL text against the datastore by handing it, together with this statement, to
 * DataStoreSqlHandler, and remembers the last result set for getResultSet.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FewsStatement extends DefaultStatement {
    /**
     * populated in constructor with the connection
     */
    protected FewsConnection connection = null;

    protected ResultSet currentSet = null;

    public FewsStatement() {
        super();
    }

    public FewsStatement(FewsConnection connection) {
        this.connection = connection;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        return DataStoreSqlHandler.handleQuery(this, sql);
    }


    @Override
    public boolean execute(String sql) throws SQLException {
        currentSet = executeQuery(sql);
        return true;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return currentSet;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        // Each query yields a single result, so the current set is closed and false reports that
        // no further results exist; the field itself is not cleared.
        if (currentSet != null)
            currentSet.close();

        return false;
    }

    @Override
    public int getUpdateCount() throws SQLException {
        // -1 is the JDBC value meaning the current result is not an update count.
        return -1;
    }

}
