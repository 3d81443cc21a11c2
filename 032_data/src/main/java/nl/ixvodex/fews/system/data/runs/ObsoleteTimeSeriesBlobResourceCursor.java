/*
 * Cursor over a buffered input stream. move reports the number of bytes read so far as an int,
 * then skips delta bytes; an IOException is wrapped in a RuntimeException.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import nl.ixvodex.util.Cursor;
import nl.ixvodex.util.io.FastBufferedInputStream;

final class ObsoleteTimeSeriesBlobResourceCursor extends Cursor {

	private final FastBufferedInputStream inputStream;

	ObsoleteTimeSeriesBlobResourceCursor(FastBufferedInputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Returns the position before the skip. For example, after 10 bytes read, move(4) returns 10
	 * and leaves the stream at 14.
	 */
	public int move(int delta) {
		try {
			long pos = inputStream.getBytesRead();
			inputStream.skipNBytes(delta);
			return (int) pos;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
