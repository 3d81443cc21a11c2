/*
 * Static helpers that turn a byte array into a zlib-wrapped deflate stream and back, entirely in
 * memory. compress chooses between fastest compression and stored blocks, and decompress reads
 * until end of stream. Both release the native zlib state in a finally block and wrap any
 * IOException in MCUnavailableException.
 */
package nl.ixvodex.fews.master.common.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;

public final class Compressor {

	private Compressor() {
	}

	public static byte[] compress(byte[] data) throws MCException {
		return compress(data, false);
	}

	/**
	 * With alreadyCompressed true the data is stored uncompressed in deflate blocks, still
	 * zlib-wrapped, so decompress reads it the same way.
	 */
	public static byte[] compress(byte[] data, boolean alreadyCompressed) throws MCException {
		try {
			// Initial capacity is 6/10 of the input, clamped to 4096..100000; 50000 bytes gives
			// 30000 and 1000000 gives 100000, after which the buffer grows as needed.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.min(100000, // limit initial size to 100kByte storage
					Math.max(4096, data.length / 10 * 6))); // assume average compression grade of
															// 6/10
			Deflater deflater = new Deflater(alreadyCompressed ? Deflater.NO_COMPRESSION : Deflater.BEST_SPEED);
			try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream, deflater, 1024)) {
				deflaterOutputStream.write(data);
				// finish writes the remaining compressed bytes and the stream trailer before
				// toByteArray; without it the output would be truncated.
				deflaterOutputStream.finish();
				return byteArrayOutputStream.toByteArray();
			} finally {
				// The stream does not end a Deflater it was given, so this frees the native memory
				// explicitly.
				deflater.end();
			}
		} catch (IOException e) {
			throw new MCUnavailableException("Couldn't compress data", e);
		}
	}

	public static byte[] decompress(byte[] compressedData) throws MCException {
		try {
			// Initial capacity is 10/6 of the input, clamped the same way; 3000 compressed bytes
			// gives 5000.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.min(100000, // limit initial size to 100kByte
																										// storage
					Math.max(4096, compressedData.length / 6 * 10))); // assume average compression grade of 6/10
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedData);
			Inflater inflater = new Inflater(false);
			try (InflaterInputStream inflaterInputStream = new InflaterInputStream(byteArrayInputStream, inflater, 1024)) {
				byte[] buffer = new byte[4096];
				while (true) {
					int len = inflaterInputStream.read(buffer);
					// read returns -1 at the end of the zlib stream; truncated or corrupt input
					// raises an IOException instead, which is wrapped below.
					if (len < 0) {
						return byteArrayOutputStream.toByteArray();
					}
					byteArrayOutputStream.write(buffer, 0, len);
				}
			} finally {
				inflater.end();
			}
		} catch (IOException e) {
			throw new MCUnavailableException("Couldn't decompress data", e);
		}
	}
}
