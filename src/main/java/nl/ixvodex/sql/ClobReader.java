package nl.ixvodex.sql;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.function.LongConsumer;

/**
 * Reader of a character LOB: counts the characters read through the read monitor and runs the
 * close action once, when it is closed.
 */
public class ClobReader extends Reader {

	private final Reader reader;
	private final LongConsumer<Error> readMonitor;
	private final nl.ixvodex.util.function.Runnable<SQLException> onClose;
	private boolean closed = false;

	public ClobReader(final Reader reader,
	                  final LongConsumer<Error> readMonitor,
	                  final nl.ixvodex.util.function.Runnable<SQLException> onClose) {
		this.reader = reader;
		this.readMonitor = readMonitor;
		this.onClose = onClose;
	}

	@Override
	public int read(final char[] buffer, final int offset, final int length) throws IOException {
		final int count = reader.read(buffer, offset, length);
		// End of stream (-1) and empty reads are not counted.
		if (count > 0) readMonitor.accept(count);
		return count;
	}

	@Override
	public void close() {
		// Closing twice does nothing, so onClose runs once.
		if (closed) return;
		closed = true;
		ExceptionUtils.close(reader);
		ExceptionUtils.run(onClose);
	}
}
