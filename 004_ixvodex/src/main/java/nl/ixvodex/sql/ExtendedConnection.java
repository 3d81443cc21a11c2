/*
 * Extends the JDBC Connection so that statements, result sets and the data source come back as the
 * extended types, and adds helpers that bind parameters and read results through callbacks. The
 * blob and clob default methods open a stream through the abstract getBlobInputStream or
 * getClobReader, pass it to a caller's parser, and close it with try-with-resources. The scalar
 * getters build on parseSingleRow and pass a sentinel as its default value. They then turn that
 * sentinel into an SQLException, except getString, which returns null instead.
 */
package nl.ixvodex.sql;

import java.sql.Connection;
import java.sql.SQLException;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

public interface ExtendedConnection extends Connection {
    @SuppressWarnings("unchecked")
    Clasz<ExtendedConnection> clasz = Clasz.get(ExtendedConnection.class);

    ElapsedTime getElapsedTime();

    Connection getNativeConnection();

    @Override
    ExtendedPreparedStatement prepareStatement(String sql) throws SQLException;

    @Override
    ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException;

    @Override
    ExtendedStatement createStatement() throws SQLException;

    @Override
    ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException;

    @Override
    ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException;

    BlobInputStream getBlobInputStream(long blobId, nl.ixvodex.util.function.Runnable<SQLException> closeAction) throws SQLException;

    @Override
    boolean getAutoCommit();

    @Override
    boolean isClosed();

    <E extends Throwable> BlobInputStream getBlobInputStream(
            String sql, Consumer<ExtendedPreparedStatement, E> parameterValueConsumer)
            throws SQLException, E;

    /**
     * Returns whatever the parser produces. The stream is closed as soon as the parser returns or
     * throws, so the parser must finish reading before it returns and must not keep the stream.
     */
    default <T, E extends Throwable> T parseBlob(
            String sql, Consumer<ExtendedPreparedStatement, E> parameterValueConsumer,
            Function<BlobInputStream, T, E> blobParser)
            throws SQLException, E {
        try (BlobInputStream blobInputStream = getBlobInputStream(sql, parameterValueConsumer)) {
            return blobParser.apply(blobInputStream);
        }
    }

    /**
     * Works like parseBlob but returns nothing. Binding and parsing have separate exception types,
     * so each callback can throw its own checked exception, and the stream is still closed when
     * either one fails.
     */
    default <E1 extends Throwable, E2 extends Throwable> void consumeBlob(
            String sql, Consumer<ExtendedPreparedStatement, E1> parameterValueConsumer,
            Consumer<BlobInputStream, E2> blobParser) throws SQLException, E1, E2 {
        try (BlobInputStream blobInputStream = getBlobInputStream(sql, parameterValueConsumer)) {
            blobParser.accept(blobInputStream);
        }
    }

    <E extends Throwable> ClobReader getClobReader(
            String sql, Consumer<ExtendedPreparedStatement, E> parameterValueConsumer)
            throws SQLException, E;

    /**
     * This is the character counterpart of parseBlob. The reader is closed when the parser returns
     * or throws, so any parsed result must not depend on reading from it later.
     */
    default <T, E extends Throwable> T parseClob(
            String sql, Consumer<ExtendedPreparedStatement, E> parameterValueConsumer,
            Function<ClobReader, T, E> clobParser)
            throws SQLException, E {
        try (ClobReader clobReader = getClobReader(sql, parameterValueConsumer)) {
            return clobParser.apply(clobReader);
        }
    }

    /**
     * Works like consumeBlob but over a ClobReader, which is closed by try-with-resources after
     * the consumer finishes or throws.
     */
    default <E1 extends Throwable, E2 extends Throwable> void consumeClob(
            String sql, Consumer<ExtendedPreparedStatement, E1> parameterValueConsumer,
            Consumer<ClobReader, E2> clobParser) throws SQLException, E1, E2 {
        try (ClobReader clobReader = getClobReader(sql, parameterValueConsumer)) {
            clobParser.accept(clobReader);
        }
    }

    /**
     * Returns data source which creates this connection object.
     */
    ExtendedDataSource getDataSource();

    @SuppressWarnings("unused")
    long getTransactionStartTime();

    @Override
    void close();

    <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> resultSetParser)
            throws SQLException, E;

    <T, E1 extends Throwable, E2 extends Throwable> T parse(
            String sql,
            Consumer<ExtendedPreparedStatement, E1> parameterValueConsumer,
            Function<ExtendedResultSet, T, E2> resultSetParser) throws SQLException, E1, E2;

    <E extends Throwable> void executeQuery(
            String sql, Consumer<ExtendedPreparedStatement, E> parameterValueConsumer,
            Consumer<ExtendedResultSet, E> resultSetConsumer) throws SQLException, E;

    <E extends Throwable> void executeQuery(
            String sql, Consumer<ExtendedResultSet, E> resultSetConsumer)
            throws SQLException, E;

    <E extends Throwable> void execute(
            String sql, Consumer<ExtendedPreparedStatement, E> parameterValueConsumer)
            throws SQLException, E;

    void commit(String version) throws SQLException;

    <T, E extends Throwable> T tryExecute(String sql,
                                          Function<ExtendedPreparedStatement, T, E> valueExecutor)
            throws SQLException, E;

    <E1 extends Throwable, E2 extends Throwable> void upsert(
            String sql, Predicate<ExtendedPreparedStatement, E1> parameterValueConsumer,
            String backupSql, Consumer<ExtendedPreparedStatement, E2> backupParameterValueConsumer)
            throws SQLException, E1, E2;

    <T, E extends Throwable> T parseSingleRow(
            String sql, Function<ExtendedResultSet, T, E> parser, T defaultValue)
            throws SQLException, E;

    <T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(
            String sql, Consumer<ExtendedPreparedStatement, E1> argumentsSetter,
            Function<ExtendedResultSet, T, E2> parser, T defaultValue)
            throws SQLException, E1, E2;

    /**
     * Reads column 1 of the single row. wasNull maps SQL NULL to Integer.MIN_VALUE, the same value
     * passed as the default for a missing row, so both cases end in the SQLException below. A
     * column that really holds -2147483648 cannot be told apart from these cases and also throws.
     */
    default int getInt(String sql) throws SQLException {
        int value = parseSingleRow(sql, set -> {
            int v = set.getInt(1);
            return set.wasNull() ? Integer.MIN_VALUE : v;
        }, Integer.MIN_VALUE);
        if (value == Integer.MIN_VALUE) throw new SQLException(sql + " row missing or column value is null");
        return value;
    }

    default <E extends Throwable> int getInt(
            String sql, Consumer<ExtendedPreparedStatement, E> paramConsumer) throws SQLException, E {
        // This parser returns getInt(1) without calling wasNull, and JDBC's getInt gives 0 for SQL
        // NULL. So only a missing row, or a stored Integer.MIN_VALUE, reaches the exception.
        int value = parseSingleRow(sql, paramConsumer, set -> set.getInt(1), Integer.MIN_VALUE);
        if (value == Integer.MIN_VALUE) throw new SQLException(sql + " row missing or column value is null");
        return value;
    }

    /**
     * This is the long version of getInt(String). SQL NULL and a missing row both become
     * Long.MIN_VALUE and raise SQLException, and so does a stored value equal to Long.MIN_VALUE.
     */
    default long getLong(String sql) throws SQLException {
        long value = parseSingleRow(sql, set -> {
            long v = set.getLong(1);
            return set.wasNull() ? Long.MIN_VALUE : v;
        }, Long.MIN_VALUE);
        if (value == Long.MIN_VALUE) throw new SQLException(sql + " row missing or column value is null");
        return value;
    }

    default <E extends Throwable> long getLong(
            String sql, Consumer<ExtendedPreparedStatement, E> parameterValueConsumer)
            throws SQLException, E {
        // Without a wasNull check, SQL NULL reads as 0 here, so only a missing row or a stored
        // Long.MIN_VALUE throws.
        long value = parseSingleRow(sql, parameterValueConsumer, set -> set.getLong(1), Long.MIN_VALUE);
        if (value == Long.MIN_VALUE) throw new SQLException(sql + " row missing or column value is null");
        return value;
    }

    /**
     * Returns null both when no row is found and when column 1 is SQL NULL. Unlike the numeric
     * getters it never throws for those cases, so callers cannot tell them apart.
     */
    default String getString(String sql) throws SQLException {
        return parseSingleRow(sql, set -> set.getString(1), null);
    }

    default <E extends Throwable> String getString(
            String sql, Consumer<ExtendedPreparedStatement, E> parameterValueConsumer)
            throws SQLException, E {
        // Uses the same null-for-missing rule as getString(String), after the consumer has bound
        // the parameters.
        return parseSingleRow(sql, parameterValueConsumer, set -> set.getString(1), null);
    }
}
