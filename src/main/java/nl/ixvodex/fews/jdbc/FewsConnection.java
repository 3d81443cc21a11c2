/*
 * A JDBC connection onto the running instance's data store. The constructor takes the store held
 * by FewsInstance and registers a new OC system activity on it. The statements and metadata
 * created here get this connection, and through it they reach both the store and the activity.
 * Transaction and lifecycle calls are accepted but change nothing.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;

public class FewsConnection extends DefaultConnection {
    private DataStore dataStore = null;
    private SystemActivityDescriptor systemActivityDescriptor = null;

    /**
     * Fails with SQLException when no data store has been set on FewsInstance, which
     * FewsJdbcServer.init does. A DataStoreException from registering the activity is rethrown
     * unchecked, so callers see a RuntimeException, not an SQLException.
     */
    public FewsConnection() throws SQLException {
        dataStore = FewsInstance.getDataStore();
        if (dataStore == null) {
            throw new SQLException("Connection cannot be initialized. Is there a FEWS instance running?");
        }
        try {
            systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.OC);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return new FewsDatabaseMetaData(this);
    }

    /**
     * Nothing is released, and isClosed stays false, so the connection remains usable after close.
     */
    public void close() throws SQLException {
    }

    public boolean isClosed() throws SQLException {
        return false;
    }

    public Statement createStatement() throws SQLException {
        return new FewsStatement(this);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new FewsPreparedStatement(this, sql);
    }

    /**
     * The result set type and concurrency are ignored; the statement is the same as the
     * one-argument form returns.
     */
    public PreparedStatement prepareStatement(
      String sql, int resultSetType, int resultSetConcurrency)  throws SQLException {
    	
        return new FewsPreparedStatement(this, sql);
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public void setAutoCommit(boolean b) throws SQLException {
        // NOOP
    }

    public String getCatalog() throws SQLException {
        return "FewsDataStore";
    }

    public void setCatalog(String catalog) throws SQLException {
        // NOOP
    }

    public boolean getAutoCommit() throws SQLException {
        return false;
    }

}
