/*
 * Wraps a blob's byte stream so that each byte handed to a caller is reported to readMonitor and
 * each failure is passed to exceptionConsumer before it is rethrown. One constructor buffers a raw
 * stream through the superclass; the other serves reads straight from a
 * ChunkedByteArrayInputStream. Every method picks its path by whether byteArrayInputStream is
 * null. close shuts the source and then runs onClose, and getChunks lets the package take the
 * whole content as chunks.
 */
package nl.ixvodex.sql;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

@SuppressWarnings("WeakerAccess")
public class BlobInputStream extends UnsyncBufferedInputStream {

	private final InputStream inputStream;
	private final Consumer<Throwable, IOException> exceptionConsumer;
	private final long blobSize;
	private final nl.ixvodex.util.function.Runnable<SQLException> onClose;
	private final LongConsumer<Error> readMonitor;
	private final ChunkedByteArrayInputStream byteArrayInputStream;
	private boolean closed = false;

	public BlobInputStream(final InputStream inputStream,
	                       final long blobSize,
	                       final LongConsumer<Error> readMonitor,
	                       final nl.ixvodex.util.function.Runnable<SQLException> onClose,
	                       final Consumer<Throwable, IOException> exceptionConsumer) throws SQLException {
		super(inputStream, getBufferSize(blobSize));
		this.inputStream = inputStream;
		this.exceptionConsumer = exceptionConsumer;

		// Null here selects the buffered superclass path in every read, skip, mark, reset and
		// available call.
		this.byteArrayInputStream = null;
		this.blobSize = blobSize;
		this.onClose = onClose;
		this.readMonitor = readMonitor;
	}

	private static int getBufferSize(final long size) {
		Arguments.require.min(-1L, size);
		// -1 gets the default of 8192 bytes, 0 gets 1 so the buffer is never empty, and any other
		// size is capped, so 100 gives 100 and 100000 gives 8192.
		if (size == -1)
			return 8192;
		if (size == 0)
			return 1;
		return (int) Math.min(8192, size);
	}

	public BlobInputStream(final ChunkedByteArrayInputStream inputStream,
	                       final LongConsumer<Error> readMonitor,
	                       final nl.ixvodex.util.function.Runnable<SQLException> onClose) {
		// The superclass only sees an empty stream with a one-byte buffer; all data comes from the
		// chunked stream.
		super(new ByteArrayInputStream(Clasz.bytes.emptyArray()), 1);
		this.inputStream = inputStream;
		this.byteArrayInputStream = inputStream;
		this.blobSize = inputStream.size();
		this.onClose = onClose;
		this.exceptionConsumer = Consumer.none();
		this.readMonitor = readMonitor;
	}

	public long getBlobSize() {
		return blobSize;
	}

	@Override
	public int read() throws IOException {
		try {
			final int value = byteArrayInputStream == null ? super.read() : byteArrayInputStream.read();
			// End of stream is passed back without reaching readMonitor, so only bytes actually
			// delivered are counted.
			if (value < 0)
				return value;
			readMonitor.accept(1);
			return value;
		} catch (Error | RuntimeException | IOException e) {
			// The consumer sees the failure first and may throw its own IOException in its place;
			// otherwise the original is rethrown.
			exceptionConsumer.accept(e);
			throw e;
		}
	}

	@Override
	public int read(final byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(final byte[] buffer, final int offset, final int length) throws IOException {
		try {
			final int count = byteArrayInputStream == null ? super.read(buffer, offset, length) : byteArrayInputStream.read(buffer, offset, length);
			// A count of 0 or -1 is not reported, so readMonitor totals match the delivered bytes,
			// e.g. reads of 8192, 8192 and 100 report 16484.
			if (count <= 0)
				return count;
			readMonitor.accept(count);
			return count;
		} catch (Error | RuntimeException | IOException e) {
			exceptionConsumer.accept(e);
			throw e;
		}
	}

	@Override
	public long skip(final long n) throws IOException {
		return byteArrayInputStream == null ? super.skip(n) : byteArrayInputStream.skip(n);
	}

	@Override
	public void mark(final int readAheadLimit) {
		try {
			if (byteArrayInputStream == null) super.mark(readAheadLimit);
			else byteArrayInputStream.mark(readAheadLimit);
		} catch (Error | RuntimeException e) {
			// mark cannot throw IOException, so an IOException from the consumer is wrapped in a
			// RuntimeException.
			try {
				exceptionConsumer.accept(e);
			} catch (IOException e1) {
				throw new RuntimeException(e1);
			}
			throw e;
		}
	}

	@Override
	public int available() throws IOException {
		try {
			return byteArrayInputStream == null ? super.available() : byteArrayInputStream.available();
		} catch (Error | RuntimeException | IOException e) {
			exceptionConsumer.accept(e);
			throw e;
		}
	}

	@Override
	public void reset() throws IOException {
		try {
			if (byteArrayInputStream == null) super.reset();
			else byteArrayInputStream.reset();
		} catch (Error | RuntimeException | IOException e) {
			exceptionConsumer.accept(e);
			throw e;
		}
	}

	@Override
	public void close() {
		// The flag makes later calls return at once, so inputStream is closed and onClose runs at
		// most once.
		if (closed) return;
		closed = true;
		// The source stream is closed directly rather than through the superclass, and only then
		// is the callback run.
		ExceptionUtils.close(inputStream);
		ExceptionUtils.run(onClose);
	}

	byte[][] getChunks() throws IOException {
		if (byteArrayInputStream != null)
			return byteArrayInputStream.getChunks();
		// Reading through this object keeps readMonitor and exceptionConsumer in the path; the
		// chunk size is 1024 for a size of -1 and otherwise the blob size capped at 8192.
		return IOUtils.readChunks(this, blobSize == -1 ? 1024 : (int) Math.min(blobSize, 8192));
	}

}
