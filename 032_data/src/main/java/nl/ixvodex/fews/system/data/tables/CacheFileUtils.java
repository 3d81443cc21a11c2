/*
 * Reads and writes the binary cache files of the data store: a short header (type name, format
 * version and an optional time stamp) followed by either a gzip-compressed body or plain appended
 * records. The header check in readCacheFileHeader raises UnknownFormatConversionException on a
 * version or time stamp mismatch, and handleException logs that case only at info level. Strings
 * are stored once in a table and then referenced by int index, so each reader must load the table
 * before the records that point into it. The remaining helpers encode compact ints and byte
 * arrays, truncate files left at an unexpected length, and move files stored under older names to
 * the current ones.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.UnknownFormatConversionException;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IndexedExtendOnlyHashSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.AsynchronousInputStream;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.LimitedInputStream;
import nl.ixvodex.util.io.UncloseableInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CacheFileUtils {

	private static final Logger log = LogManager.getLogger();

	private CacheFileUtils() {
	}

	public static FastBufferedOutputStream createCompressedOutputStream(@Nullable AutoLock lock, File file, Transaction transaction, String typeName, String formatVersion, long time) throws Exception {
		assert lock == null || lock.isHeldByCurrentThread();
		// Both guards wrap the transaction and the file stream until markSuccessful hands them to
		// the caller, so a failure while writing the header or building the gzip wrapper leaves
		// them to be closed here rather than leaked.
		try (AutoCloseOnFailure<Transaction> closeOnFailure = new AutoCloseOnFailure<>(transaction);
		     AutoCloseOnFailure<FastBufferedOutputStream> bos = new AutoCloseOnFailure<>(FileUtils.newBufferedOutputStream(file, transaction))) {
			// The header is written uncompressed before the gzip stream starts, so
			// createCompressedInputStream can check it before handing the rest of the file to the
			// gzip reader.
			writeCacheFileHeader(bos.get(), typeName, formatVersion, time);
			final AsynchronousOutputStream asynchronousGZipOutputStream = new AsynchronousOutputStream(new GZIPOutputStream(bos.get()), file, -1, transaction);
			return closeOnFailure.markSuccessful(bos.markSuccessful(asynchronousGZipOutputStream));
		}
	}

	public static FastBufferedInputStream createCompressedInputStream(@Nullable AutoLock lock, File file, String typeName, String formatVersion, long time) throws Exception {
		assert lock == null || lock.isHeldByCurrentThread();
		try (AutoCloseOnFailure<FastBufferedInputStream> closeOnFailure = new AutoCloseOnFailure<>(FileUtils.newBufferedInputStream(file))) {
			readCacheFileHeader(closeOnFailure.get(), typeName, formatVersion, time);
			return closeOnFailure.markSuccessful(new AsynchronousInputStream(new SafeGZipInputStream(closeOnFailure.get()), file, -1));
		}
	}

	/**
	 * Assertions require the caller to hold the lock. No header is written here, so this continues
	 * an existing file at its current end.
	 */
	static FastBufferedOutputStream openCacheForAppend(AutoLock lock, File file) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert FileUtils.ensureWritable(file);
		return new AsynchronousOutputStream(FileUtils.newOutputStreamForAppend(file), file, 8192L, null);
	}

	static void handleException(Exception e, ExtendedDataSource dataSource, File file) throws Exception {
		// Every exception is rethrown for a non-embedded data source when the file exists.
		// Otherwise SQL errors are rethrown, header mismatches are logged at info, and any other
		// exception is logged at warn only when the file exists. In every case that is not
		// rethrown, the exception is swallowed.
		if (!dataSource.getLocal().isEmbedded() && file.exists()) throw e;
		if (e instanceof SQLException)
			throw e;
		else if (e instanceof UnknownFormatConversionException) {
			log.info(e.getMessage());
		} else {
			if (file.exists()) log.warn(e);
		}
	}

	static void closeCache(AutoLock lock, @Nullable FastBufferedOutputStream cacheFile, @Nullable Transaction transaction, boolean forceCommit) throws Exception {
		assert lock.isHeldByCurrentThread();
		// try-with-resources accepts a null resource, so the transaction is closed on every path,
		// including the early return for a null cacheFile. A commit happens only when forceCommit
		// is set, after the stream is closed and before the transaction is closed.
		try (Transaction closeable = transaction) {
			if (cacheFile == null) return;
			cacheFile.close();
			if (forceCommit && transaction != null) transaction.commit();
		}
	}

	/**
	 * The caller passes the length recorded when the file was last valid. An equal length returns
	 * false, and a shorter file is an IOException. A longer file is cut back: for example,
	 * recorded 1000 with 1200 on disk truncates to 1000 and returns true.
	 */
	static boolean truncateCacheFile(AutoLock lock, File fileName, long rowCacheSize) throws Exception {
		FileUtils.ensureWritable(fileName);
		assert lock.isHeldByCurrentThread();
		long rowCacheSizeAfterClosure = fileName.length();
		if (rowCacheSize == rowCacheSizeAfterClosure) return false;
		ExceptionUtils.ioExceptionWhen(rowCacheSizeAfterClosure < rowCacheSize, "Can not reopen cache file:rowCacheFile.length() < rowCacheSize");
		log.info("%s was not closed properly", fileName);
		FileUtils.truncate(fileName, rowCacheSize);
		return true;
	}

	static FastBufferedInputStream createInputStreamForCompressedPart(FastBufferedInputStream in, String typeName, long time, long endPosition) throws Exception {
		// The stream must be at its very start, because the header is read from here and its
		// length gives the offset where the compressed data begins.
		assert in.getBytesRead() == 0L;
		readCacheFileHeader(in, typeName, "8.1", time);
		long startPosition = in.getBytesRead();
		// The compressed part runs from the end of the header to endPosition. For example, a
		// 30-byte header with endPosition 1030 gives readSize 1000, and an endPosition at or
		// before the header end is an EOFException.
		if (startPosition >= endPosition) throw new EOFException();
		long readSize = endPosition - startPosition;
		// LimitedInputStream keeps the gzip reader from passing endPosition, and
		// UncloseableInputStream keeps closing the returned stream from closing the shared outer
		// stream.
		return new AsynchronousInputStream(new SafeGZipInputStream(new UncloseableInputStream(new LimitedInputStream(in, readSize)), SafeGZipInputStream.getInitialBufferSize(readSize)),
				in.getVirtualFileName(), FastBufferedInputStream.getInitialBufferSize(readSize), -1);
	}

	static void writeCacheFileHeader(FastBufferedOutputStream out, String typeName, String formatVersion, long time) throws Exception {
		out.writeUTF(typeName);
		out.writeUTF(formatVersion);
		// Long.MIN_VALUE means no time stamp is written, so the reader must be given the same
		// value or it will read past the header.
		if (time == Long.MIN_VALUE) return;
		out.writeLong(time);
	}

	static void readCacheFileHeader(FastBufferedInputStream in, String expectedTypeName, String formatVersion, long time) throws Exception {
		String typeName = in.readUTF();
		if (!TextUtils.equals(typeName, expectedTypeName))
			throw new DataStoreException(String.format("Cache file should start with %s and not with %s%n%s", expectedTypeName, typeName,
					in.getVirtualFileName()));
		String actualFormatVersion = in.readUTF();
		if (!TextUtils.equals(actualFormatVersion, formatVersion)) {
			// Choosing between "cache" and "index" depends only on whether the virtual file name
			// contains "Cache"; the choice affects only the message text.
			String prefix = in.getVirtualFileName().contains("Cache") ? "cache" : "index";
			throw new UnknownFormatConversionException(String.format("Start upgrading %s file to version %s from version %s%n%s", prefix, formatVersion, actualFormatVersion, in.getVirtualFileName()));
		}
		if (time == Long.MIN_VALUE) return;
		long fileTime = in.readLong();
		// A matching version with a different time stamp is reported with the same exception type
		// as a version mismatch, so handleException treats both the same way.
		if (fileTime != time) {
			String prefix = in.getVirtualFileName().contains("Cache") ? "Cache" : "Index";
			throw new UnknownFormatConversionException(
					String.format("%s file belongs to other/older data base%nCache file time stamp should be  %tc and not %tc%n%s", prefix, time, fileTime, in.getVirtualFileName()));
		}
	}

	/**
	 * Layout: an int count, then each string in writeUTF form. readUniqueStringsArray and
	 * readUniqueTransientStrings read it back, the first interning each string and the second not.
	 */
	public static void writeUniqueStrings(FastBufferedOutputStream out, UniqueList<String> unique) throws Exception {
		out.writeInt(unique.size());
		unique.forEach(out::writeUTF);
	}

	public static void writeUniqueStrings(FastBufferedOutputStream out, CharSequence[] unique) throws Exception {
		out.writeInt(unique.length);
		ObjectArrayUtils.forEach(unique, char16Sequence -> out.writeUTF(char16Sequence.toString()));
	}

	// Values -125..127 take one byte; marker bytes -128, -127 and -126 announce an unsigned short, an unsigned 24-bit int or a full int
	static void writeCompressedInt(FastBufferedOutputStream out, int value) throws Exception {
		// The lower bound is -125 because -128, -127 and -126 are marker bytes. For example, 300
		// is written as -128 followed by the unsigned short (3 bytes), 100000 as -127 plus 24 bits
		// (4 bytes), and -200 as -126 plus a full int (5 bytes).
		if (Byte.MIN_VALUE + 3 <= value && value <= Byte.MAX_VALUE)
			out.writeByte(value);
		else if (0 <= value && value <= Short.MAX_VALUE * 2 + 1) {
			out.writeByte(-128);
			out.writeUnsignedShort(value);
		} else if (0 <= value && value <= 0xFFFFFF) {
			out.writeByte(-127);
			out.writeUnsignedInt24(value);
		} else {
			out.writeByte(-126);
			out.writeInt(value);
		}
	}

	static int readCompressedInt(FastBufferedInputStream in) throws Exception {
		byte b = in.readByte();
		// Any byte above -126, that is -125..127, is the value itself; only the three marker bytes
		// are followed by more data.
		return b > -126 ? b :
				b == -128 ? in.readUnsignedShort() :
						b == -127 ? in.readUnsignedInt24() : in.readInt();
	}

	/**
	 * Each array is written as its length followed by one int per element, giving that string's
	 * index in uniqueStrings. readUniqueStringArrays resolves those indices against the string
	 * table, so that table must be written in the set's index order.
	 */
	static void writeUniqueStringArrays(FastBufferedOutputStream out, IndexedExtendOnlyHashSet<CharSequence> uniqueStrings, IndexedExtendOnlyHashSet<StringArrayWrapper> uniqueStringArrays) throws Exception {
		out.writeInt(uniqueStringArrays.size());
		ObjectArrayUtils.forEach((StringArrayWrapper[]) uniqueStringArrays.toArray(), c -> writeStringArray(out, uniqueStrings, c.getArray()));
	}

	private static void writeStringArray(FastBufferedOutputStream out, IndexedExtendOnlyHashSet<CharSequence> uniqueStrings, String[] c) throws Exception {
		out.writeInt(c.length);
		// existingIndexOf looks up the compacted form, so every string in the arrays must already
		// be in uniqueStrings with that form.
		ObjectArrayUtils.forEach(c, string -> out.writeInt(uniqueStrings.existingIndexOf(TextUtils.tryCompact(string))));
	}

	static String[] readUniqueTransientStrings(FastBufferedInputStream in) throws IOException {
		return ObjectArrayUtils.fill(Clasz.strings.newArray(in.readInt()), in::readUTF);
	}

	static UniqueList<String> readUniqueStrings(FastBufferedInputStream in) throws Exception {
		return Clasz.strings.newUniqueList(readUniqueStringsArray(in));
	}

	public static String[] readUniqueStringsArray(FastBufferedInputStream in) throws IOException {
		return ObjectArrayUtils.fill(Clasz.strings.newArray(in.readInt()), () -> TextUtils.intern(in.readUTF()));
	}

	private static String[] readStringArray(FastBufferedInputStream in, String[] uniqueStrings) throws IOException {
		return ObjectArrayUtils.fill(Clasz.strings.newArray(in.readInt()), () -> uniqueStrings[in.readInt()]);
	}

	static StringArrayWrapper[] readUniqueStringArrays(FastBufferedInputStream in, String[] uniqueStrings) throws IOException {
		return ObjectArrayUtils.fill(new StringArrayWrapper[in.readInt()], () -> new StringArrayWrapper(readStringArray(in, uniqueStrings)));
	}

	static void writeString(FastBufferedOutputStream out, UniqueList<String> uniqueStrings, @Nullable String id) throws IOException {
		if (id == null) {
			// The index -1 stands for null, and readString maps it back. Any other value is the
			// position that internIndexOf returns in uniqueStrings.
			out.writeInt(-1);
			return;
		}
		out.writeInt(uniqueStrings.internIndexOf(id));
	}

	@Nullable
	static String readString(FastBufferedInputStream in, UniqueList<String> uniqueStrings) throws IOException {
		final int index = in.readInt();
		return index == -1 ? null : uniqueStrings.get(index);
	}

	static SparseIntArray readIntArray(FastBufferedInputStream in) throws IOException {
		int n = in.readInt();
		SparseIntArray result = Clasz.ints.newSparseArray(n);
		// Positions 0..n-1 are filled in stream order, matching writeIntArray, which writes the
		// length and then each value.
		for (int i = 0; i < n; i++) result.set(i, in.readInt());
		return result;
	}

	static void writeIntArray(FastBufferedOutputStream out, SparseIntArray locationIndices) throws IOException {
		out.writeInt(locationIndices.length());
		locationIndices.forEach(out::writeInt);
	}

	static FastBufferedInputStream openPartiallyCompressedFile(AutoLock lock, File file) throws Exception {
		FileUtils.ensureWritable(file);
		assert lock.isHeldByCurrentThread();
		return new AsynchronousInputStream(FileUtils.newInputStream(file));
	}

	/**
	 * File.length() returns 0 both for an empty file and for a missing one, so only a zero length
	 * triggers the exists check. A missing file is then an IOException, while an empty existing
	 * file returns 0.
	 */
	static long getFileLength(File cachePartFile) throws Exception {
		long length = cachePartFile.length();
		if (length != 0) return length;
		ExceptionUtils.ioExceptionWhen(!cachePartFile.exists(), "File does not exists %s", cachePartFile);
		return 0;
	}

	static File ensureWritableRenameObsolete(File dir, String fileName) throws IOException {
		File file = new File(dir, fileName);
		// A file stored under an older name is moved into place only when the current file is
		// absent, so an existing file is never replaced.
		if (!file.exists()) CacheFileUtils.renameObsoleteFile(dir, fileName, file);
		FileUtils.ensureWritable(file);
		return file;
	}

	static File ensureWritable(File dir, String fileName) throws IOException {
		File file = new File(dir, fileName);
		FileUtils.ensureWritable(file);
		return file;
	}

	private static void renameObsoleteFile(File dir, String fileName, File file) throws IOException {
		// The first two names are mapped one to one. A match stops further checks even when the
		// older file is absent, because rename returns true as soon as the name matches.
		if (rename(dir, fileName, file, "moduleRun_dictionary.cbin", "moduleInstance_poolCache.cbin")) return;
		if (rename(dir, fileName, file, "moduleRun_index.cbin", "moduleInstance_rowCache.cbin")) return;
		if (TextUtils.equals(fileName, "timeSeries_dictionary.cbin")) {
			File oldFile = new File(dir, "timeSeries_poolCache201602.cbin");
			if (oldFile.exists()) FileUtils.move(oldFile, file);
			FileUtils.deleteIfExists(new File(dir, "timeSeries_poolCache201601.cbin"));
			FileUtils.deleteIfExists(new File(dir, "timeSeries_poolCache.cbin"));
		} else if (TextUtils.equals(fileName, "timeSeries_index.cbin")) {
			File oldFile = new File(dir, "timeSeries_rowCache201602.cbin");
			if (oldFile.exists()) FileUtils.move(oldFile, file);
			FileUtils.deleteIfExists(new File(dir, "timeSeries_rowCache201601.cbin"));
			FileUtils.deleteIfExists(new File(dir, "timeSeries_rowCache.cbin"));
		} else if (fileName.contains("dictionary")) {
			File oldFile = new File(dir, TextUtils.replaceAll(fileName, "dictionary", "poolCache"));
			if (oldFile.exists()) FileUtils.move(oldFile, file);
		} else if (fileName.contains("index")) {
			File oldFile = new File(dir, TextUtils.replaceAll(fileName, "index", "rowCache"));
			if (oldFile.exists()) FileUtils.move(oldFile, file);
		}
	}

	private static boolean rename(File dir, String fileName, File file, String prev, String next) throws IOException {
		if (!TextUtils.equals(fileName, prev)) return false;
		File oldFile = new File(dir, next);
		if (!oldFile.exists()) return true;
		FileUtils.move(oldFile, file);
		return true;
	}




	static void writeByteArrays(FastBufferedOutputStream out, int marshalledSize, byte[][] xs) throws IOException {
		int byteSize = (int) ByteArrayUtils.countElements(xs);
		// Two layouts are used. The single-chunk layout is an int 1, the total byte count, then
		// all bytes joined together (8 + total bytes). The per-array layout is a count, then a
		// length and the bytes for each array. For lengths 10 and 20, single-chunk is 38 bytes and
		// per-array is 42; with one array the two layouts are byte-identical.
		if (marshalledSize == 8 + byteSize) { // Write big chunks
			out.writeInt(1);
			out.writeInt(byteSize);
			for (byte[] x : xs) out.write(x);
		} else {
			assert marshalledSize == getMarshalledSize(xs);
			out.writeInt(xs.length);
			for (byte[] x : xs) {
				out.writeInt(x.length);
				out.write(x);
			}
		}
	}

	public static byte[][] readByteArrays(FastBufferedInputStream in, int marshalledSize) throws IOException {
		int count = in.readInt();
		ExceptionUtils.ioExceptionWhen(count < 0, "count < 0");
		// Each array costs at least its 4-byte length, so a count above marshalledSize / 4 cannot
		// fit in the stated size.
		ExceptionUtils.ioExceptionWhen(count > marshalledSize / 4, "count > totalSize / NumberType.INT32_SIZE");
		final int MAX_FILL = 131056;
		// Only a single large chunk is split on reading. For example, byteSize 300000 gives
		// ceil(300000 / 131056) = 3 chunks of 131056, 131056 and 37888 bytes. A single chunk of at
		// most MAX_FILL bytes takes the per-array path, which reads the same bytes.
		if (count == 1 && marshalledSize > MAX_FILL) {
			int byteSize = in.readInt();
			ExceptionUtils.ioExceptionWhen(marshalledSize != 8 + byteSize, "marshalledSize != 2 * NumberType.INT32_SIZE + length");
			byte[][] result = new byte[MathUtils.divideAndCeil(byteSize, MAX_FILL)][];
			int remained = byteSize;
			for (int i = 0; i < result.length; i++) {
				byte[] chunk = Clasz.bytes.newArray(Math.min(MAX_FILL, remained));
				in.readFully(chunk);
				remained -= chunk.length;
				result[i] = chunk;
			}
			assert remained == 0;
			return result;
		} else {
			byte[][] result = new byte[count][];
			for (int i = 0; i < count; i++) {
				int length = in.readInt();
				ExceptionUtils.ioExceptionWhen(length > marshalledSize, "length > totalSize");
				result[i] = in.readBytes(length);
			}
			// The arrays just read are checked against the declared size, which catches a stream
			// whose lengths do not add up.
			int size = (int) getMarshalledSize(result);
			ExceptionUtils.ioExceptionWhen(marshalledSize != size, "Wrong size %d instead of %d", marshalledSize, size);
			return result;
		}
	}

	static long getMarshalledSize(byte[][] bytes) throws IOException {
		// 4 bytes for the count, 4 for each array's length, plus all the bytes. The sum is
		// computed in long so it cannot overflow before the 1 GiB limit check.
		long result = 4L + (long) bytes.length * 4L + ByteArrayUtils.countElements(bytes);
		ExceptionUtils.ioExceptionWhen(result > 1073741824L, "res > ByteSize.GB");
		return result;
	}

}
