/*
 * Ties Oracle result sets into the generic statement: OracleExtendedConnection creates one of
 * these per statement key, and whenever the base class needs a result set it calls
 * createExtendedResultSet, which wraps this statement in an OracleExtendedResultSet.
 */
package nl.ixvodex.libx.oracle;

import java.sql.SQLException;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedStatement;
import nl.ixvodex.util.sql.StatementKey;

/**
 * For documentation on client specific details:
 * @see nl.ixvodex.libx.oracle.OracleExtendedResultSet
 * @see nl.ixvodex.libx.oracle.OracleExtendedConnection
 * @see nl.ixvodex.libx.oracle.OracleExtendedDataSource
 */

public class OracleExtendedStatement extends DefaultExtendedStatement {

    public OracleExtendedStatement(DefaultExtendedConnection connection, StatementKey key) throws SQLException {
        super(connection, key);
    }

    @Override
    protected OracleExtendedResultSet createExtendedResultSet() throws SQLException {
        return new OracleExtendedResultSet(this);
    }
}
