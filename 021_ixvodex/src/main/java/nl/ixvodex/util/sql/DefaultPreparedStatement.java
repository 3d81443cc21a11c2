package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;

/**
 * Default implementation, simply delegates everything to a native prepared statement.
 */
public class DefaultPreparedStatement  implements ExtendedPreparedStatement {

    /**
     * Trackt open prepared statements.
     *
     * This flag can be turned on and off, it is included in the PreparedStatement.
     */
    private static boolean trackingOpenPreparedStatements = false;

    /**
     * Set of open prepared statements.
     * Only used if tracking of open prepared statements is on.
     */
    private static Set openPreparedStatements = Collections.synchronizedSet(new LinkedHashSet());

    /**
     * Character decoder, as we often need to convert strings.
     */
    private final CharsetDecoder charsetDecoder;

    /**
     * Character encoder, as we often need to convert strings.
     */
    private final CharsetEncoder charsetEncoder;

    /**
     * If set true, clobs are by default converted to blobs.
     */
    private final boolean storeClobsAsBlobs;

    /**
     * If set true, booleans are stored as 0 or 1.
     */
    private final boolean storeBooleansAsInts;

    /**
     * If tracking of open prepared statements is on, the stack trace that was present at the
     * time the creation of this DefaultPreparedStatement is stored here.
     * If tracking is off, the stack trace will contain a message indicating this.
     */
    private final String creatorStackTrace;

    /**
     * Factory for the result sets returned by this statement.
     */
    private final ResultSetPlusFactory resultSetPlusFactory;

    /**
     * By default dates are rounded to whole seconds.
     */
    private final boolean roundTimeToSeconds = true;

    /**
     * If non-null, the calendar used for storing dates.
     * If null, the default calendar is used.
     */
    protected Calendar calendarUsedForStorage;

    /**
     * Dates are not supported, time stamps have to be used.
     */
    private final boolean datesSupported = false;

    /**
     * Times are not supported, time stamps have to be used.
     */
    private final boolean timesSupported = false;

    /**
     * Connection thru which this preparedstatement is linked to the database.
     */
    private final DefaultConnectionPlus connection;

    /**
     * The native connection and the native prepared statement created on it.
     * The native statement is kept and reused; it is recreated when the connection has been reconnected.
     */

    private Connection nativeConnection = null;
    private PreparedStatement nativeStatement = null;

    /**
     * The SQL preprocessed by the connection.
     */
    private final String nativeSql;

    /**
     * Unique key for this statement. Unique within the connection.
     */
    private final StatementKey key;

    /**
     * Listener to foward after close events.
     */
    private final PreparedStatementFactory.CloseEventListener closeEventListener;

    /**
     * Buffer timestamp to be reused.
     */
    private Timestamp timestamp = new Timestamp(0);

    /**
     * Buffer time to be reused.
     */
    private Time sqlTime = new Time(0);

    /**
     * Stored result set, in case we need to close the statement.
     */
    private DefaultResultSetPlus currentResultSet = null;

    /**
     * If true, the method call to this prepared statement cause an exception.
     */
    private boolean closed = false;

    /**
     * Size of the last blob that this prepared statement points to.
     * This field is for accounting purposes only, it is not accurate, and in case of updates can
     * be completely obsolete.
     */
    private int blobSize = 0;

    /**
     * Prints open prepared statements.
     * For this to be usable, prepared statements have to be tracked.
     * Use setTrackingOpenPreparedStatements(true) to switch this on.
     */
    public static void printOpenPreparedStatements() {
        if( !trackingOpenPreparedStatements) {
            System.out.println("Tracking for open PreparedStatements is switched off");
            return;
        }
        // toArray on the synchronized set takes a snapshot under its lock, so additions during
        // printing do not disturb the loop.
        DefaultPreparedStatement[] preparedStatements = (DefaultPreparedStatement[])openPreparedStatements.toArray(new DefaultPreparedStatement[openPreparedStatements.size()]);
        System.out.println(preparedStatements.length + " PreparedStatements are open at " + new Date());
        // At most 100 statements are printed, however many are open.
        for( int i = 0, n = Math.min(preparedStatements.length, 100); i < n; i++) {
            System.out.println("Open PreparedStatement nr " + i + " is created at " + new Date(preparedStatements[i].creationTime) + " by");
            System.out.println(preparedStatements[i].creatorStackTrace);
        }
    }

    /**
     * Remove all prepared statements from the track list.
     * The main reason for doing this is that it prevents objects to be garbage collected.
     */
    public static void clearTrackOpenPreparedStatements() {
        // The tracking flag is left unchanged; if it is on, newly created statements are added
        // again.
        openPreparedStatements.clear();
    }

    /**
     * Returns the flag for tracking of open prepared statements.
     * @return The flag for tracking of open prepared statements.
     */
    public static boolean isTrackingOpenPreparedStatements() {
        return trackingOpenPreparedStatements;
    }

    /**
     * Sets or resets the flag for tracking of open prepared statements.
     * The state of this flag is internalized by open prepared statements.
     * When this flag is turned off, already created prepared statements keep recording open prepared statements.
     * Only newly created prepared statements NOT record the statement.
     * @param trackingOpenPreparedStatements value for the flag.
     */
    public static void setTrackingOpenPreparedStatements(boolean trackingOpenPreparedStatements) {
        DefaultPreparedStatement.trackingOpenPreparedStatements = trackingOpenPreparedStatements;
    }

    /**
     * Capturing time of creation of the prepared statement.
     */
    private final long creationTime;


    public DefaultPreparedStatement(ExtendedConnection connection, PreparedStatementFactory.CloseEventListener closeEventListener, StatementKey key, boolean storeClobsAsBlobs, boolean storeBooleansAsInts, Charset charset) throws SQLException {
        if(connection == null) throw new IllegalArgumentException("connection == null");
        if(key == null) throw new IllegalArgumentException("key == null");
        // Without an explicit zone, timestamps are stored through a GMT calendar.
        this.calendarUsedForStorage = new GregorianCalendar(DateUtils.GMT);
        this.connection = (DefaultConnectionPlus)connection;
        this.resultSetPlusFactory = this.connection.getResultSetPlusFactory();
        this.closeEventListener = closeEventListener;
        this.key = key;
        // The SQL is preprocessed once at construction. The native statement itself is prepared
        // lazily on first use by getNativeStatement.
        this.nativeSql = connection.getSqlPreprocessor().process(key.sql);
        this.storeClobsAsBlobs = storeClobsAsBlobs;
        this.storeBooleansAsInts = storeBooleansAsInts;
        // Unlike the time-zone constructor, charset must not be null here.
        charsetDecoder = charset.newDecoder();
        charsetEncoder = charset.newEncoder();
        creatorStackTrace = getStackTrace();
        if(trackingOpenPreparedStatements) {
            openPreparedStatements.add(this);
        }
        creationTime = System.currentTimeMillis();
    }

    public DefaultPreparedStatement(ExtendedConnection connection, PreparedStatementFactory.CloseEventListener closeEventListener, TimeZone timeZone, StatementKey key, boolean storeClobsAsBlobs, boolean storeBooleansAsInts, Charset charset) throws SQLException {
        if(connection == null) throw new IllegalArgumentException("connection == null");
        if(timeZone == null) throw new IllegalArgumentException("timeZone == null");
        if(key == null) throw new IllegalArgumentException("key == null");
        this.calendarUsedForStorage = new GregorianCalendar(timeZone);
        this.connection = (DefaultConnectionPlus)connection;
        this.resultSetPlusFactory = this.connection.getResultSetPlusFactory();
        this.closeEventListener = closeEventListener;
        this.key = key;
        this.nativeSql = connection.getSqlPreprocessor().process(key.sql);
        this.creatorStackTrace = getStackTrace();
        if(trackingOpenPreparedStatements) {
            openPreparedStatements.add(this);
        }
        creationTime = System.currentTimeMillis();

        this.storeClobsAsBlobs = storeClobsAsBlobs;
        this.storeBooleansAsInts = storeBooleansAsInts;
        // A null charset leaves encoder and decoder null, so only strings, not clob-as-blob bytes,
        // can be set.
        if(charset == null) {
            charsetDecoder = null;
            charsetEncoder = null;
        }
        else {
            charsetDecoder = charset.newDecoder();
            charsetEncoder = charset.newEncoder();
        }
    }

    /**
     * Returns the native prepared statement.
     * In case this statement was closed returns a closed prepared statement, that will thrown exceptions.
     * In case this prepared statement was never used, creates a new one.
     * In case the native prepared statement is from an old connection, creates a new one.
     * If all this is ok, simply returns the cached prepared statement.
     * @return a live or dead prepared statement.
     * @throws SQLException error if errors occur while creating a prepared statement.
     */
    protected PreparedStatement getNativeStatement() throws SQLException {
        // The closed checks come first and return a shared placeholder instead of throwing, so
        // every wrapper method fails through the placeholder's own exceptions. A closed connection
        // never triggers preparing a new native statement.
        if(closed) return ClosedPreparedStatement.INSTANCE;
        if(connection.isClosed() ) return ClosedPreparedStatement.INSTANCE;
        // Identity check: the native statement is reused only while the connection still hands out
        // the same native connection it was prepared on. After a reconnect it is prepared again on
        // the new native connection before any parameter is set.
        if(nativeStatement != null && !isReconnected()) return nativeStatement;
        nativeStatement = createNativeStatement();
        // Records the connection the statement was actually prepared on; isReconnected, close and
        // closePermanent all compare against this value.
        nativeConnection = nativeStatement.getConnection();
        return nativeStatement;
    }

    /**
     * Returns true if this prepared statement was reconnected.
     * @return whether the prepared statement was reconnected.
     */
    private boolean isReconnected() {
        // Compares references: any new native connection object counts as a reconnect, even to the
        // same database. Before first use nativeConnection is null and this is true whenever the
        // connection has a native one.
        return nativeConnection != connection.getNativeConnection();
    }

    /**
     * Creates and returns a new native prepared statement.
     * @return a new native prepared statement.
     * @throws SQLException error while creating statement.
     */
    protected PreparedStatement createNativeStatement() throws SQLException {
        Connection nativeConnection = connection.getNativeConnection();
        switch(key.constructorType) {
            case 1:
                return nativeConnection.prepareStatement(nativeSql, key.autoGeneratedKeys);
            case 4:
                return nativeConnection.prepareStatement(nativeSql, key.columnIndexes);
            case 5:
                return nativeConnection.prepareStatement(nativeSql, key.columnNames);
            case 0:
                return nativeConnection.prepareStatement(nativeSql);
            case 2:
                return nativeConnection.prepareStatement(nativeSql, key.resultSetType, key.resultSetConcurrency);
            case 3:
                return nativeConnection.prepareStatement(nativeSql, key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
            default:
                throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    // ========== JDBC wrapper methods ==========

    public int executeUpdate() throws SQLException {
        // The execute-update listener is told before each update, batch row and execute.
        // executeBatch does not notify again, because addBatch already did for every row, and
        // executeQuery does not notify at all.
        connection.getExecuteUpdateListener().beforeExecute(this);
        return getNativeStatement().executeUpdate();
    }


    public void addBatch() throws SQLException {
        connection.getExecuteUpdateListener().beforeExecute(this);
        getNativeStatement().addBatch();
    }


    public void clearParameters() throws SQLException {
        getNativeStatement().clearParameters();
    }


    public boolean execute() throws SQLException {
        connection.getExecuteUpdateListener().beforeExecute(this);
        return getNativeStatement().execute();
    }


    public void setByte(int parameterIndex, byte x) throws SQLException {
        getNativeStatement().setByte(parameterIndex, x);
    }


    public void setDouble(int parameterIndex, double x) throws SQLException {
        getNativeStatement().setDouble(parameterIndex, x);
    }


    public void setFloat(int parameterIndex, float x) throws SQLException {
        getNativeStatement().setFloat(parameterIndex, x);
    }


    public void setInt(int parameterIndex, int x) throws SQLException {
        getNativeStatement().setInt(parameterIndex, x);
    }


    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        getNativeStatement().setNull(parameterIndex, sqlType);
    }


    public void setLong(int parameterIndex, long x) throws SQLException {
        getNativeStatement().setLong(parameterIndex, x);
    }


    public void setShort(int parameterIndex, short x) throws SQLException {
        getNativeStatement().setShort(parameterIndex, x);
    }


    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        getNativeStatement().setBoolean(parameterIndex, x);
    }


    public void setBytes(int parameterIndex, byte x[]) throws SQLException {
        // Accounting only: a null array counts as zero bytes.
        blobSize = x == null ? 0 : x.length;
        getNativeStatement().setBytes(parameterIndex, x);
    }


    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        getNativeStatement().setAsciiStream(parameterIndex, x, length);
    }


    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        getNativeStatement().setBinaryStream(parameterIndex, x, length);
    }


    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        getNativeStatement().setUnicodeStream(parameterIndex, x, length);
    }


    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        getNativeStatement().setCharacterStream(parameterIndex, reader, length);
    }


    public void setObject(int parameterIndex, Object x) throws SQLException {
        getNativeStatement().setObject(parameterIndex, x);
    }


    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        getNativeStatement().setObject(parameterIndex, x, targetSqlType);
    }


    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        getNativeStatement().setObject(parameterIndex, x, targetSqlType, scale);
    }


    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        getNativeStatement().setNull(paramIndex, sqlType, typeName);
    }


    public void setString(int parameterIndex, String x) throws SQLException {
        getNativeStatement().setString(parameterIndex, x) ;
    }


    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        getNativeStatement().setBigDecimal(parameterIndex, x);
    }


    public void setURL(int parameterIndex, URL x) throws SQLException {
        getNativeStatement().setURL(parameterIndex, x);
    }


    public void setArray(int i, Array x) throws SQLException {
        getNativeStatement().setArray(i, x);
    }


    public void setBlob(int i, Blob x) throws SQLException {
        getNativeStatement().setBlob(i, x);
    }


    public void setClob(int i, Clob x) throws SQLException {
        getNativeStatement().setClob(i, x);
    }


    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
        // Throws the unchecked UnsupportedOperationException rather than SQLException; only
        // timestamps are accepted.
        throw new UnsupportedOperationException("Dates not supported, use time stamps");
    }


    public ParameterMetaData getParameterMetaData() throws SQLException {
        return getNativeStatement().getParameterMetaData();
    }

    public void setRef(int i, Ref x) throws SQLException {
        getNativeStatement().setRef(i, x);
    }


    public ExtendedResultSet executeQuery() throws SQLException {
        ResultSet newNativeResultSet = getNativeStatement().executeQuery();
        // One result-set wrapper is created per statement and then re-pointed at each new native
        // result set. A wrapper returned by an earlier query therefore reads the newest results
        // once this statement is executed again.
        if(currentResultSet == null) {
            currentResultSet = resultSetPlusFactory.create(connection, newNativeResultSet, this);
        }
        else {
            currentResultSet.setNativeResultSet(newNativeResultSet);
        }
        return currentResultSet;
    }


    public ResultSetMetaData getMetaData() throws SQLException {
        return getNativeStatement().getMetaData();
    }


    public void setTime(int parameterIndex, Time x) throws SQLException {
        throw new UnsupportedOperationException("Times not supported, use time stamps");
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {

        // round to whole seconds
        // A new Timestamp instance goes to the native statement on every call, so values bound
        // earlier are not overwritten. A null value is passed on as SQL NULL.
        Timestamp ts = x == null ? null : new Timestamp(DateUtils.roundTimeToWholeSeconds(x.getTime()));
        try {
            // Both constructors set a calendar, GMT when none is given. Null only occurs if a
            // subclass clears the protected field, and then the driver's default zone applies.
            if(calendarUsedForStorage == null) {
                getNativeStatement().setTimestamp(parameterIndex, ts);

            }
            else {
                getNativeStatement().setTimestamp(parameterIndex, ts, calendarUsedForStorage);
            }
        }
        catch(Exception e) {
            // java.sql.Date prints only the date part, so the message shows the day of the value,
            // not its time.
            SQLException e1 = new SQLException("Error setting timestamp parameter  " + parameterIndex + " with " + (x == null ? null : new java.sql.Date(x.getTime())));
            e1.initCause(e);
            throw e1;
        }
    }


    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
        // A calendar argument is refused for dates and times; setTimestamp with a calendar is
        // accepted but ignores it.
        throw new UnsupportedOperationException("Do not specify a calendar, time zones are handled by the driver");
            }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException("Do not specify a calendar, time zones are handled by the driver");
    }



    public void setTimestamp(final int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
       // The given calendar is ignored; the storage calendar fixed at construction always decides
       // the zone.
       setTimestamp(parameterIndex, x);
    }


    public int getFetchDirection() throws SQLException {
        return getNativeStatement().getFetchDirection();
    }


    public int getFetchSize() throws SQLException {
        return getNativeStatement().getFetchSize();
    }


    public int getMaxFieldSize() throws SQLException {
        return getNativeStatement().getMaxFieldSize();
    }


    public int getMaxRows() throws SQLException {
        return getNativeStatement().getMaxRows();
    }


    public int getQueryTimeout() throws SQLException {
        return getNativeStatement().getQueryTimeout();
    }


    public int getResultSetConcurrency() throws SQLException {
        return getNativeStatement().getResultSetConcurrency();
    }


    public int getResultSetHoldability() throws SQLException {
        return getNativeStatement().getResultSetHoldability();
    }


    public int getResultSetType() throws SQLException {
        return getNativeStatement().getResultSetType();
    }


    public int getUpdateCount() throws SQLException {
        return getNativeStatement().getUpdateCount();
    }


    public void cancel() throws SQLException {
        getNativeStatement().cancel();
    }


    public void clearBatch() throws SQLException {
        getNativeStatement().clearBatch();
    }


    public void clearWarnings() throws SQLException {
        getNativeStatement().clearWarnings();
    }



    /**
     * Close this prepared staterment does not exactly close to statement.
     * It simply closes the last result set and notifies the close event listener.
     * If the native prepared statement needs to be closed, use closePermanent.
     */
    public void close() throws SQLException {
        if(closed) return;

        if(nativeStatement == ClosedPreparedStatement.INSTANCE) return;

        // Removal runs whether or not tracking is on now, so statements added while tracking was
        // on are still removed after it is switched off.
        openPreparedStatements.remove(this);

        // The result set is only closed when it belongs to the current native connection. After a
        // reconnect the wrapper keeps its old native result set and is not closed here.
        if(currentResultSet != null && !currentResultSet.isClosed() && !isReconnected()) {
            currentResultSet.close();
            currentResultSet = null;
        }

        closed = true;

        // The listener receives the key together with the statement; it runs for every close call
        // that reaches this point.
        closeEventListener.afterClose(key, this);
    }

    void reopen() {
        // Package-private counterpart of close for reuse; it clears the flag and nothing else.
        closed = false;
    }

    /**
     * Closes the native prepared statement, unless it was created on an older connection.
     * @throws SQLException error while closing
     */
    void closePermanent() throws SQLException {
        // A statement prepared on an older native connection is not closed here; it is only
        // dropped when getNativeStatement prepares a replacement. After this, the next use
        // prepares the statement again.
        if(nativeStatement != null && !isReconnected()) {
            nativeStatement.close();
            nativeStatement = null;
        }
    }


    public boolean isClosed() {
        return closed;
    }


    public boolean getMoreResults() throws SQLException {
        return getNativeStatement().getMoreResults();
    }


    public int[] executeBatch() throws SQLException {
        return getNativeStatement().executeBatch();
    }


    public void setFetchDirection(int direction) throws SQLException {
        getNativeStatement().setFetchDirection(direction);
    }


    public void setFetchSize(int rows) throws SQLException {
        getNativeStatement().setFetchSize(rows);
    }


    public void setMaxFieldSize(int max) throws SQLException {
        getNativeStatement().setMaxFieldSize(max);
    }


    public void setMaxRows(int max) throws SQLException {
        getNativeStatement().setMaxRows(max);
    }


    public void setQueryTimeout(int seconds) throws SQLException {
        getNativeStatement().setQueryTimeout(seconds);
    }


    public boolean getMoreResults(int current) throws SQLException {
        return getNativeStatement().getMoreResults(current);
    }


    public void setEscapeProcessing(boolean enable) throws SQLException {
        getNativeStatement().setEscapeProcessing(enable);
    }


    public int executeUpdate(String sql) throws SQLException {
        return getNativeStatement().executeUpdate(sql);
    }


    public void addBatch(String sql) throws SQLException {
        getNativeStatement().addBatch(sql);
    }


    public void setCursorName(String name) throws SQLException {
        getNativeStatement().setCursorName(name);
    }


    public boolean execute(String sql) throws SQLException {
        try {
            return getNativeStatement().execute(sql);
        }
        catch(SQLException e) {
            // Appends the SQL text to the driver's message so the failing statement is visible;
            // only the message is carried over into the new exception.
            throw new SQLException(e.getMessage() + ":" + sql);
        }
    }


    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return getNativeStatement().executeUpdate(sql, autoGeneratedKeys);
    }


    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return getNativeStatement().execute(sql, autoGeneratedKeys);
    }


    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return getNativeStatement().executeUpdate(sql, columnIndexes);
    }


    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return getNativeStatement().execute(sql, columnIndexes);
    }


    public Connection getConnection() throws SQLException {
        // Returns the wrapping connection, not the native one, so callers keep going through the
        // wrapper.
        return this.connection;
    }


    public ResultSet getGeneratedKeys() throws SQLException {
        // Fresh wrapper as well, not tracked by close().
        return resultSetPlusFactory.create(connection, getNativeStatement().getGeneratedKeys(), this);
    }


    public ResultSet getResultSet() throws SQLException {

        // Shares the wrapper with executeQuery, so a caller holding the result of executeQuery
        // sees these results too.
        ResultSet newNativeResultSet = getNativeStatement().getResultSet();
        if(currentResultSet == null) {
            currentResultSet = resultSetPlusFactory.create(connection, newNativeResultSet, this);
        }
        else {
            currentResultSet.setNativeResultSet(newNativeResultSet);
        }
        return currentResultSet;
    }


    public SQLWarning getWarnings() throws SQLException {
        return getNativeStatement().getWarnings();
    }


    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return getNativeStatement().executeUpdate(sql, columnNames);
    }


    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return getNativeStatement().execute(sql, columnNames);
    }


    public ResultSet executeQuery(String sql) throws SQLException {
        // A fresh wrapper that is not kept in currentResultSet, so close() does not close it; the
        // caller owns it.
        return resultSetPlusFactory.create(connection, getNativeStatement().executeQuery(sql), this);
    }




    /**
     * Returns the unique prepared statement key.
     * @return the unique prepared statement key.
     */
    StatementKey getKey() {
        return key;
    }

    public static PreparedStatementFactory getFactory(final boolean storeClobsAsBlobs, final boolean storeBooleansAsInts, final Charset charset) {
        return new PreparedStatementFactory() {
            // Each call creates a new statement with the settings captured when the factory was
            // built.
            public ExtendedPreparedStatement create(ExtendedConnection connnection, CloseEventListener closeEventListener, StatementKey key) throws SQLException {
                return new DefaultPreparedStatement(connnection, closeEventListener, key, storeClobsAsBlobs, storeBooleansAsInts, charset);
            }
        };
    }

    public static PreparedStatementFactory getFactory(final TimeZone timeZone, final boolean storeClobsAsBlobs, final boolean storeBooleansAsInts, final Charset charset) {
        return new PreparedStatementFactory() {
            // Same as the other factory, but timestamps are stored through a calendar in the given
            // zone.
            public ExtendedPreparedStatement create(ExtendedConnection connection, CloseEventListener closeEventListener, StatementKey key) throws SQLException {
                return new DefaultPreparedStatement(connection, closeEventListener, timeZone, key, storeClobsAsBlobs, storeBooleansAsInts, charset);
            }
        };
    }

    /**
     * Returns the top stack trace as a string, by calling a
     * stack trace on a new (throwaway) exception.
     *
     * The first five lines of the trace are skipped, so the result starts
     * near the line where the new prepared statement was created.
     * @return the stack tace
     */
    private static String getStackTrace() {
        if(!trackingOpenPreparedStatements) {
            // When tracking is off, no exception is built; this marker text is stored instead.
            return "tracking open prepared statements swithed off during instantiation";
        }
        Throwable throwable = new Exception().fillInStackTrace();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        String res = stringWriter.toString();
        int pos = 0;
        // Each pass moves pos to the next line break. After five passes the exception header and
        // the first four frames are skipped, which start with this method and the constructor.
        for(int i = 0; i < 5; i++) {
            pos = res.indexOf('\n', pos+1);
        }
        return res.substring(pos + 1);
    }


    /**
     * The native connection used while last creating the prepared statement.
     * May be null if the present statement has never been used.
     * @return the native connection used to create the statement.
     */
    Connection getNativeConnection() {
        return nativeConnection;
    }

    public int getBlobSize() {
        return blobSize;
    }

    public void setBlobWithBytes(int parameterIndex, byte[] value) throws SQLException {
        // setBytes records the same length again; the value here is only for accounting.
        blobSize = value == null ? 0 : value.length;
        setBytes(parameterIndex, value);
    }

    public void setClobWithString(int parameterIndex, String value) throws SQLException {
        // A null value is passed on through setObject without an SQL type, whichever storage mode
        // is chosen.
        if(value == null) setObject(parameterIndex, null);
        else {
            if(storeClobsAsBlobs) {
                byte[] bytes;
                try {
                    CharBuffer buffer = CharBuffer.wrap(value);
                    // Encodes with the charset given at construction. Unencodable characters raise
                    // CharacterCodingException, which is rethrown as SQLException with the index
                    // and value.
                    ByteBuffer byteBuffer = charsetEncoder.encode(buffer);
                    // The encoder's backing array can be longer than the encoded data; for
                    // example, a limit of 3 in an array of length 4. So exactly limit bytes are
                    // copied, starting at arrayOffset.
                    bytes = new byte[byteBuffer.limit()];
                    System.arraycopy(byteBuffer.array(), byteBuffer.arrayOffset(), bytes, 0, byteBuffer.limit());
                }
                catch(CharacterCodingException e) {
                    throw new SQLException(e.getMessage() + ":" + parameterIndex + ":" + value);
                }
                // Goes through setBytes, so blobSize becomes the encoded byte length rather than
                // the character count.
                setBytes(parameterIndex, bytes);
            }
            else {
                setString(parameterIndex, value);
            }
        }
    }

    /**
     * The raw SQL used by this prepared statement.
     * @return the raw SQL used by this prepared statement.
     */
    public String getSql() {
        // Unprocessed SQL as held in the key; getNativeSql returns the preprocessed form.
        return key.sql;
    }

    /**
     * The SQL is preprocessed and converted to the native SQL of the present database.
     * @return the native SQL used by this prepared statement.
     */
    public String getNativeSql() {
        return nativeSql;
    }

    /**
     * Sets the size of the last blob of this prepared statement.
     * @param blobSize the size of the bytes.
     */
    public void setBlobSize(int blobSize) {
        // Overrides the accounting value only; no parameter is changed.
        this.blobSize = blobSize;
    }
}
