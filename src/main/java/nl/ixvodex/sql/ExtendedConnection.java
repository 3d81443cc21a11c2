/*
 * Extends the JDBC Connection with statement types of its own, blob and clob access, and helpers
 * that take the SQL together with lambdas. In these helpers a statementSetter binds parameters on
 * the prepared statement, and a row parser or result set consumer reads the outcome. The default
 * methods are built on the abstract ones: getInt, getLong and getString go through parseSingleRow.
 * consumeBlob, parseBlob and getClobReader prepare a statement themselves and hand its large
 * object on. Each lambda's checked exception type is generic, so a caller's own exceptions pass
 * through unchanged, and close is redeclared without SQLException.
 */
package nl.ixvodex.sql;

import java.sql.Connection;
import java.sql.SQLException;

import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

public interface ExtendedConnection extends Connection {

	Connection getNativeConnection();

	@Override
	ExtendedPreparedStatement prepareStatement(final String sql) throws SQLException;

	@Override
	ExtendedPreparedStatement prepareStatement(final String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

	@Override
	ExtendedStatement createStatement() throws SQLException;

	@Override
	ExtendedStatement createStatement(final int resultSetType,
	                                  final int resultSetConcurrency,
	                                  final int resultSetHoldability) throws SQLException;

	@Override
	ExtendedStatement createStatement(final int resultSetType,
	                                  final int resultSetConcurrency) throws SQLException;


	/**
	 * The onClose callback belongs to the returned stream; BlobInputStream.close runs it after
	 * closing its source.
	 */
	BlobInputStream getBlobInputStream(final long oid, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException;

	ExtendedDataSource getDataSource();

	long getTransactionStartTime() throws SQLException;

	@Override
	void close();

	<T, E extends Throwable> T parse(final String sql, final Function<ExtendedResultSet, T, E> rowParser) throws SQLException, E;

	<T, E1 extends Throwable, E2 extends Throwable> T parse(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E1> statementSetter,
			final Function<ExtendedResultSet, T, E2> rowParser) throws SQLException, E1, E2;

	<E extends Throwable> void executeQuery(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E> statementSetter,
			final Consumer<ExtendedResultSet, E> resultSetConsumer) throws SQLException, E;

	<E extends Throwable> void executeQuery(
			final String sql,
			final Consumer<ExtendedResultSet, E> resultSetConsumer) throws SQLException, E;

	<E extends Throwable> void execute(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E> statementSetter) throws SQLException, E;

	void commit(final String name) throws SQLException;

	<T, E extends Throwable> T tryExecute(
			final String sql,
			final Function<ExtendedPreparedStatement, T, E> statementFunction) throws SQLException, E;

	<E1 extends Throwable, E2 extends Throwable> void upsert(
			final String updateSql, Predicate<ExtendedPreparedStatement, E1> exists,
			final String insertSql, final Consumer<ExtendedPreparedStatement, E2> statementSetter) throws SQLException, E1, E2;


	<T, E extends Throwable> T parseSingleRow(
			final String sql,
			final Function<ExtendedResultSet, T, E> rowParser,
			final T defaultValue) throws SQLException, E;

	<T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E1> statementSetter,
			final Function<ExtendedResultSet, T, E2> rowParser,
			final T defaultValue) throws SQLException, E1, E2;


	default int getInt(final String sql) throws SQLException {
		// Integer.MIN_VALUE serves both as the default for a null column and as the result for no
		// row, so either case ends in the SQLException below.
		final int value = parseSingleRow(sql, row -> row.getInt(1, Integer.MIN_VALUE), Integer.MIN_VALUE);
		if (value == Integer.MIN_VALUE)
			throw new SQLException(sql + " row missing or column value is null");
		return value;
	}

	default <E extends Throwable> int getInt(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E> statementSetter) throws SQLException, E {
		// Unlike the parameterless form, no null default is given to getInt here, so only the
		// missing-row default is compared.
		final int value = parseSingleRow(sql, statementSetter, row -> row.getInt(1), Integer.MIN_VALUE);
		if (value == Integer.MIN_VALUE)
			throw new SQLException(sql + " row missing or column value is null");
		return value;
	}

	default long getLong(final String sql) throws SQLException {
		// Long.MIN_VALUE plays the same double role as Integer.MIN_VALUE does in getInt, covering
		// both a null column and a missing row.
		final long value = parseSingleRow(sql, row -> row.getLong(1, Long.MIN_VALUE), Long.MIN_VALUE);
		if (value == Long.MIN_VALUE)
			throw new SQLException(sql + " row missing or column value is null");
		return value;
	}

	default <E extends Throwable> long getLong(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E> statementSetter) throws SQLException, E {
		final long value = parseSingleRow(sql, statementSetter, row -> row.getLong(1), Long.MIN_VALUE);
		if (value == Long.MIN_VALUE)
			throw new SQLException(sql + " row missing or column value is null");
		return value;
	}

	default String getString(final String query) throws SQLException {
		// Unlike getInt and getLong, a missing row gives null instead of an exception.
		return parseSingleRow(query, row -> row.getString(1), null);
	}

	default <E extends Throwable> String getString(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E> statementSetter) throws SQLException, E {
		return parseSingleRow(sql, statementSetter, row -> row.getString(1), null);
	}

	/**
	 * Hands the blob of the single-column query to the consumer as a stream, or null when there is
	 * no row; the stream and the statement are closed afterwards.
	 */
	default <E1 extends Throwable, E2 extends Throwable> void consumeBlob(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E1> statementSetter,
			final Consumer<BlobInputStream, E2> blobConsumer) throws SQLException, E1, E2 {
		try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
			statementSetter.accept(statement);
			// The stream's own callback does nothing, because the try-with-resources block closes
			// the statement once the stream is done.
			final BlobInputStream blobInputStream = statement.getBlobInputStream(() -> {});
			try {
				blobConsumer.accept(blobInputStream);
			} finally {
				// This inner finally closes the stream before the statement closes, and it does so
				// even when the consumer throws.
				if (blobInputStream != null) blobInputStream.close();
			}
		}
	}

	/**
	 * Parses the blob of the single-column query as consumeBlob hands it over; the parser gets null
	 * when there is no row.
	 */
	@SuppressWarnings("unchecked")
	default <T, E1 extends Throwable, E2 extends Throwable> T parseBlob(
			final String sql,
			final Consumer<ExtendedPreparedStatement, E1> statementSetter,
			final Function<BlobInputStream, T, E2> blobParser) throws SQLException, E1, E2 {
		// A one-element array carries the parsed value out of the lambda, which cannot assign a
		// local variable; the unchecked cast returns it as T.
		final Object[] result = new Object[1];
		consumeBlob(sql, statementSetter, blobInputStream -> result[0] = blobParser.apply(blobInputStream));
		return (T) result[0];
	}


	/** The clob the query selects, read until the reader is closed, which closes the statement. */
	default <E extends Throwable> java.io.Reader getClobReader(String sql, Consumer<ExtendedPreparedStatement, E> parametersSetup) throws SQLException, E {
		final ExtendedPreparedStatement statement = prepareStatement(sql);
		// success stays false if binding parameters or opening the reader fails, and only then is
		// the statement closed here; otherwise the reader owns it through statement::close.
		boolean success = false;
		try {
			parametersSetup.accept(statement);
			final java.io.Reader reader = statement.getClobReader(statement::close);
			success = true;
			return reader;
		} finally {
			if (!success) statement.close();
		}
	}
}
