/*
 * jTDS result set that reads time stamps straight from the driver's raw column objects, reached
 * through the private getColumn method, and converts them with SqlServerDateTimeUtils. It also
 * turns "Rerun the transaction" errors from next into SQLRecoverableException.
 */
package nl.ixvodex.fews.system.data.jdbc.sqlserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;

import net.sourceforge.jtds.jdbc.DateTime;
import net.sourceforge.jtds.jdbc.JtdsResultSet;

import nl.ixvodex.util.sql.DefaultExtendedResultSet;

public class SqlServerExtendedResultSet extends DefaultExtendedResultSet {

    private static final Method GET_COLUMN_METHOD;

    static {
        try {
            GET_COLUMN_METHOD = JtdsResultSet.class.getDeclaredMethod("getColumn", int.class);
            GET_COLUMN_METHOD.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public SqlServerExtendedResultSet(SqlServerExtendedStatement statement) {
        super(statement);
    }

    @Override
    public long getTimeStampAsMillis(int columnIndex, long defaultTime) throws SQLException {
        Object res;
        try {
            // Reads the unconverted column value: a jTDS DateTime for date-time columns, or null
            // for SQL NULL.
            res = GET_COLUMN_METHOD.invoke(getNativeResultSet(), columnIndex);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        // Counts 8 bytes, the size of a long, whether or not the value turns out to be null.
        logBytes(Long.SIZE / Byte.SIZE);

        if (res == null) {
            wasNullValid = true;
            return defaultTime;
        }

        if (!(res instanceof DateTime)) throw new SQLException("Not a time stamp column " + columnIndex);
        wasNullValid = true;
        return SqlServerDateTimeUtils.getTime((DateTime) res);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        // Long.MIN_VALUE serves as the null marker, so a SQL NULL column yields a null Timestamp.
        long res = getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
        if (res == Long.MIN_VALUE) return null;
        return new Timestamp(res);
    }

    @Override
    public boolean next() throws SQLException {
        try {
            return super.next();
        } catch (SQLException e) {
            // A null message is rethrown first, so contains below never runs on null.
            if (e.getMessage() == null) {
                throw e;
            }
            // The match is on message text. The recoverable type lets callers such as
            // getServerConnectionsInfos retry with a new connection, while every other failure
            // keeps its original exception.
            if (e.getMessage().contains("Rerun the transaction")) {
                throw new SQLRecoverableException(e);
            }

            throw e;
        }
    }

}
