/*
 * Reads PostgreSQL bytea values as streams for the connections of the data source. Before each
 * query, consumeBlob installs a callback in the driver's bytea stream hook and clears it
 * afterwards. If the hook delivers the value, the callback wraps it in a stream sized and decoded
 * for binary, hex or octal form. If it does not, the value is read from the result set into a byte
 * array. Checked errors from either path are stored and rethrown once the query has finished.
 */
package nl.ixvodex.sql.postgresql;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.io.LimitedInputStream;
import nl.ixvodex.util.io.UncloseableInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.postgresql.core.PGStream;

public class PostgreSqlExtendedConnection extends DefaultExtendedConnection {
	/**
	 * The set method of PGStream.BYTEA_CONSUMER, the bytea stream hook of the patched driver this
	 * layer was written for. The published driver has no such hook; then it stays null and bytea
	 * values are read from the result set (consumeBytesFromResultSet).
	 */
	private static final java.lang.invoke.MethodHandle BYTEA_CONSUMER_SETTER = findByteaConsumerSetter();

	private static java.lang.invoke.MethodHandle findByteaConsumerSetter() {
		try {
			// The hook's static field is read and its public set(Object) method is bound to the
			// hook object, so later calls only need the consumer argument; any reflective or
			// runtime failure leaves the setter null.
			final Object hook = PGStream.class.getField("BYTEA_CONSUMER").get(null);
			return java.lang.invoke.MethodHandles.publicLookup().findVirtual(hook.getClass(), "set",
					java.lang.invoke.MethodType.methodType(void.class, Object.class)).bindTo(hook);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	private static void setByteaConsumer(final BiConsumer<InputStream, Long> consumer) {
		// When the driver has no hook this does nothing, and consumeBlob falls back to the result
		// set.
		if (BYTEA_CONSUMER_SETTER == null) return;
		try {
			BYTEA_CONSUMER_SETTER.invoke(consumer);
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new IllegalStateException(t);
		}
	}

	PostgreSqlExtendedConnection(final DefaultExtendedDataSource dataSource, final NativeConnection connection) throws SQLException {
		super(dataSource, connection);
	}

	@Override
	protected PostgreSqlExtendedStatement createExtendedStatement(final DefaultExtendedStatement.NativeStatement statementToWrap) throws SQLException {
		return new PostgreSqlExtendedStatement(this, statementToWrap);
	}

	@Override
	public <T, E1 extends Throwable, E2 extends Throwable> T parseBlob(final String s,
	                                            final Consumer<ExtendedPreparedStatement, E1> parametrizer,
	                                            final Function<BlobInputStream, T, E2> parser) throws SQLException, E1, E2 {
		final AtomicReference<T> result = new AtomicReference<>();
		// The parser's result is captured through the consumer; the call returns null only when
		// the parser itself returns null, because the consumer is always called, if need be with a
		// null stream.
		consumeBlob(s, parametrizer, is -> result.set(parser.apply(is)));
		return result.get();
	}

	@Override
	public <E1 extends Throwable, E2 extends Throwable> void consumeBlob(final String sql,
	                                                                     final Consumer<ExtendedPreparedStatement, E1> parametrizer,
	                                                                     final Consumer<BlobInputStream, E2> consumer) throws SQLException, E1, E2 {
		final AtomicReference<Throwable> error = new AtomicReference<>();
		final AtomicBoolean hasBlobError = new AtomicBoolean(false);
		final BiConsumer<InputStream, Long> blobConsumer = (blobInputStream, outputLength) -> {
			try {
				// The flag is set before the value is consumed, so the result-set fallback is
				// skipped even if consuming fails.
				hasBlobError.set(true);
				// A negative length marks text format; its absolute value is the byte count of the
				// raw value, so the limit stops exactly at the end of that value.
				final LimitedInputStream limitedInputStream = new LimitedInputStream(blobInputStream, Math.abs(outputLength.longValue()));
				try {
					consumer.accept(toBlobInputStream(limitedInputStream, outputLength));
				} finally {
					// The rest of the value is skipped even if the consumer read only part of it,
					// so the driver's stream is left at the start of the next data.
					limitedInputStream.skipRest();
				}
			} catch (RuntimeException | Error e) {
				throw e;
			} catch (final Throwable t) {
				error.set(t);
			}
		};
		// The callback is cleared in the finally block, so it never stays set after this query.
		setByteaConsumer(blobConsumer);
		try {
			executeQuery(sql, parametrizer,
					rs -> {
						if (!hasBlobError.get())
							consumeBytesFromResultSet(consumer, error, rs);
					});
		} catch (Error | RuntimeException e) {
			// Interruption is checked before an unchecked error is rethrown.
			ThreadUtils.checkInterrupted();
			throw (E1)e;
		} catch (final Throwable t) {
			error.set(t);
		} finally {
			setByteaConsumer(null);
		}
		final Throwable t = error.get();
		if (t == null) return;
		ThreadUtils.checkInterrupted();
		// SQL and recoverable I/O errors go through the shared rethrow mapping; other checked
		// throwables are thrown unchanged, typed as E1 or E2 for the compiler.
		if (t instanceof SQLException || t instanceof IORecoverableException)
			throw rethrow(t);
		try {
			throw (E1)t;
		} catch (final ClassCastException e) {
			throw (E2)t;
		}
	}

	private BlobInputStream toBlobInputStream(final LimitedInputStream limitedInputStream, final long outputLength) throws IOException, SQLException {
		final InputStream blobInputStream;
		final long sizeFromHex;
		if (outputLength >= 0) {
			// Binary
			blobInputStream = limitedInputStream;
			sizeFromHex = outputLength;
		} else {
			// Text format
			final int c0 = limitedInputStream.read();
			final int c1 = limitedInputStream.read();
			// The first two characters choose the text decoding and are always read; octal
			// decoding receives them as c0 and c1 so they are not lost.
			final boolean hexEscaped = c0 == '\\' && c1 == 'x';
			if (hexEscaped) {
				// Hex escaped
				blobInputStream = new PostgreSqlHexInputStream(limitedInputStream);
				// The two prefix characters are left out and every two hex digits make one byte;
				// for example a length of -10, "\x" plus 8 digits, gives 4 bytes.
				sizeFromHex = (Math.abs(outputLength) - 2) / 2;
			} else {
				// Octal escaped
				blobInputStream = new PostgresqlOctalEscapedInputStream(c0, c1, new UnsyncBufferedInputStream(limitedInputStream));
				// The decoded size of octal-escaped text cannot be known before it is read, so -1
				// marks it as unknown.
				sizeFromHex = -1;
			}
		}

		// The uncloseable wrapper keeps a consumer from closing the driver's stream, and each
		// progress callback refreshes the running time and logs bytes to the read monitor.
		return new BlobInputStream(new UncloseableInputStream(blobInputStream),
				sizeFromHex,
				s -> {
					touchStopRunningTime();
					getDataSource().getReadMonitor().logBytes(s);
				}, () -> { }, this::inputStreamExceptionConsumer);
	}

	private <E2 extends Throwable> void consumeBytesFromResultSet(final Consumer<BlobInputStream, E2> consumer,
	                                                             final AtomicReference<Throwable> error,
	                                                             final ExtendedResultSet rs) {
		try {
			// Only the first column of the first row is read; a missing row or a null value both
			// reach the consumer as null.
			if (!rs.next()) {
				consumer.accept(null);
				return;
			}
			final byte[] bytes = rs.getBytes(1);
			if (bytes == null) {
				consumer.accept(null);
				return;
			}
			// With assertions enabled this fails when the driver has the stream hook, because a
			// non-null value is then expected to arrive through it.
			assert BYTEA_CONSUMER_SETTER == null;
			getDataSource().getReadMonitor().logBytes(bytes.length);
			consumer.accept(new BlobInputStream(new ByteArrayInputStream(bytes), bytes.length, LongConsumer.NULL, () -> {}, Consumer.NONE));
		} catch (Error | RuntimeException e) {
			throw e;
		} catch (final Throwable t) {
			error.set(t);
		}
	}
}
