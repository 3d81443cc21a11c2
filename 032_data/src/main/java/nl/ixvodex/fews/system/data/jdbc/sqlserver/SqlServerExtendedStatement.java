/*
 * Wraps a jTDS statement for SQL Server, turning driver errors into recoverable exceptions or
 * interruptions, and binds timestamps through a hidden jTDS method. Each execute override, and
 * each method that creates a native statement, calls the superclass. On an SQLException it checks
 * the message text. "Rerun the transaction" becomes SQLRecoverableException. "Connection object is
 * closed" first marks the connection dead, then becomes SQLRecoverableException. "Thread execution
 * interrupted" becomes Interruption. Anything else, including a null message, is rethrown
 * unchanged. setTimestamp shifts and optionally rounds the time, binds it, then records it in the
 * inherited parameter arrays; close releases jTDS resources before the superclass close.
 */
package nl.ixvodex.fews.system.data.jdbc.sqlserver;

import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import net.sourceforge.jtds.jdbc.JtdsPreparedStatement;
import net.sourceforge.jtds.jdbc.JtdsStatement;
import net.sourceforge.jtds.jdbc.SqlServerPackageScopeAccessor;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.sql.ClosedPreparedStatement;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.sql.DefaultExtendedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.StatementKey;

public class SqlServerExtendedStatement extends DefaultExtendedStatement {
    /**
     * Reflective handle to jTDS's non-public setParameter(int, Object, int, int, int), looked up
     * once at class load. If that signature is absent, class initialisation fails with a
     * RuntimeException and the class cannot be used.
     */
    private static final Method SET_PARAMETER_METHOD;

    static {
        try {
            SET_PARAMETER_METHOD = JtdsPreparedStatement.class.getDeclaredMethod(
                    "setParameter", new Class[] {int.class, Object.class, int.class, int.class, int.class});
            // Lifts the access check so that setTimestamp can invoke the non-public method.
            SET_PARAMETER_METHOD.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public SqlServerExtendedStatement(DefaultExtendedConnection connection, StatementKey key)
            throws SQLException {
        super(connection, key);
    }

    protected SqlServerExtendedResultSet createExtendedResultSet() throws SQLException {
        return new SqlServerExtendedResultSet(this);
    }

    protected PreparedStatement createNativePreparedStatement() throws SQLException {
        try {
            final PreparedStatement res = super.createNativePreparedStatement();
            // setQueryTimeout takes seconds, so the network timeout is divided by 1000. For
            // example, 30000 gives 30, and any value under 1000 gives 0, which JDBC treats as no
            // limit.
            res.setQueryTimeout((int) (connection.getNetworkTimeout() / 1000));
            return res;
        } catch (SQLException e) {
            // A null message cannot be matched, so it is rethrown as is. Otherwise the contains
            // checks run in order, and the first match decides the exception thrown.
            if(e.getMessage() == null) throw e;
            else if(e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            else if(e.getMessage().contains("Connection object is closed")) {
                // The connection is marked dead before the recoverable exception propagates, so
                // its state is already set when the caller handles the failure.
                connection.markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
            else throw e;
        }
    }

    protected Statement getNativeUnpreparedStatement() throws SQLException {
        try {
            return super.getNativeUnpreparedStatement();
        } catch (SQLException e) {
            if(e.getMessage() == null) throw e;
            else if(e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            else if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
            else throw e;
        }
    }

    public ExtendedResultSet executeQuery() throws SQLException {
        try {
            return super.executeQuery();
        } catch (SQLException e) {
            // Checked before the message: a SocketTimeoutException anywhere at the bottom of the
            // cause chain marks the connection dead and becomes recoverable, even when the message
            // is null. Of the overrides here, this is the only one that looks at the cause chain.
            if(ExceptionUtils.getDeepestCause(e) instanceof SocketTimeoutException) {
                super.getConnection().markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage() == null) throw e;
            else if(e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            else if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
            else throw e;
        }
    }

    public int executeUpdate() throws SQLException {
        try {
            return super.executeUpdate();
        } catch (SQLException e) {
            if(e.getMessage() == null) throw e;
            else if(e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            else if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
            else throw e;
        }
    }

    public boolean execute() throws SQLException {
        try {
            return super.execute();
        } catch (SQLException e) {
            if(e.getMessage() == null) throw e;
            else if(e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            else if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
            else throw e;
        }
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        try {
            return super.execute(sql, columnIndexes);
        } catch (SQLException e) {
            if(e.getMessage() == null) throw e;
            else if(e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            else if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
            else throw e;
        }
    }

    public boolean execute(String sql) throws SQLException {
        try {
            return super.execute(sql);
        } catch (SQLException e) {
            if(e.getMessage() == null) throw e;
            else if(e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            else if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
            else throw e;
        }
    }

    public DefaultExtendedResultSet executeQuery(String sql) throws SQLException {
        try {
            return super.executeQuery(sql);
        } catch (SQLException e) {
            if(e.getMessage() == null) throw e;
            else if(e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
            else if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            } else if(e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
            else throw e;
        }
    }

    /**
     * Long.MIN_VALUE is the null sentinel and binds SQL NULL. Any other value must lie in the data
     * source's supported period, otherwise an SQLException names the value.
     */
    public void setTimestamp(final int parameterIndex, final long x) throws SQLException {
        if (x == Long.MIN_VALUE) setNull(parameterIndex, Types.TIMESTAMP);
        else {
            if (!connection.getDataSource().getSupportedTimeStampPeriod().contains(x))
                throw new SQLException(x + " not supported");

            checkResultSetClosed();

            boolean roundTimeToSeconds = connection.getDataSource().isRoundTimeToSeconds();
            // getRawOffset is the zone's standard offset, without daylight saving. For example, in
            // a zone at +1 hour, x = 0 becomes 3600000, so the stored value is that zone's
            // standard wall-clock time all year round.
            int rawOffset = calendarUsedForStorage.getTimeZone().getRawOffset();

            long time = x;
            // With no rounding and a zero offset, time stays equal to x and this block is skipped.
            if (roundTimeToSeconds || rawOffset != 0) {
                time += rawOffset;

                if (roundTimeToSeconds) time = DateUtils.roundTimeToWholeSeconds(time);
            }

            try {
                // Binds a jTDS date-time value built from the shifted time, typed as
                // Types.TIMESTAMP, through the reflective handle instead of the public setter.
                SET_PARAMETER_METHOD.invoke(getNativePreparedStatement(), parameterIndex,
                        SqlServerDateTimeUtils.createDateTime(time), Types.TIMESTAMP, 0, 0);
            } catch(SQLRecoverableException e) {
                connection.markDead();
                throw e;
            } catch (Exception e) {
                // Any other failure is wrapped. The message shows the index and the shifted time
                // as a java.sql.Date.
                throw new SQLException("Error setting timestamp parameter " +
                        " " + parameterIndex + " with " + new Date(time) + " " + ExceptionUtils.getMessage(e), e);
            }
            // Bookkeeping runs only after a successful bind. The arrays are zero-based, hence
            // index minus 1. The stored long is the shifted, rounded time, not the caller's x.
            parameterTypes[parameterIndex - 1] = Types.TIMESTAMP;
            parameterLengths[parameterIndex - 1] = 8;
            parameterLongs[parameterIndex - 1] = time;
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        // A null Timestamp maps to the Long.MIN_VALUE sentinel, so it ends up as setNull.
        setTimestamp(parameterIndex, x == null ? Long.MIN_VALUE : x.getTime());
    }

    /**
     * Recognises primary-key and unique violations by message text, in English and in the Spanish
     * wording. A null message returns false.
     */
    protected boolean isUniqueConstraintViolation(SQLException e) {
        final String message = e.getMessage();
        if (message == null) return false;
        // EN
        if (message.contains("Violation of PRIMARY KEY constraint")) return true;
        else if (message.contains("Infracción de la restricción PRIMARY KEY")) return true;
        else return message.contains("Violation of UNIQUE constraint");
    }

    public void close() {
        // Calling close again is a no-op.
        if(isClosed()) return;
        // The closed placeholder has no jTDS resources, so cleanUp is skipped for it; any other
        // native statement is cast to JtdsStatement.
        if(nativeStatement != ClosedPreparedStatement.INSTANCE) {
            try {
                // A failure during cleanUp is swallowed so that super.close always runs.
                SqlServerPackageScopeAccessor.cleanUp((JtdsStatement)nativeStatement);
            } catch (SQLException e) {
                // ignore
            }
        }
        super.close();
    }
}
