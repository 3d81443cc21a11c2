/*
 * Reads segments from a binary grid cache that is either a local file or an HTTP resource fetched
 * with byte-range requests. The constructor opens the source and checks its header.
 * readSegmentOffsets then loads a gzip-compressed footer from the end into 26 lookup tables, one
 * per letter 'a' to 'z', each pairing ascending row ids with file offsets. parseCompressedSegment
 * looks a row id up in one table, reads the 4-byte segment length stored at its offset and hands
 * the handler a stream over the bytes that follow. Local reads share one RandomAccessFile, so
 * every seek and read goes through randomAccessLock.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.RandomAccessFileInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesGridBinReader implements MemorySizeProvider {
   public static final Clasz<TimeSeriesGridBinReader> clasz = Clasz.get(TimeSeriesGridBinReader.class);

   private static final Logger log = LogManager.getLogger();

   private final File file;
   private final AutoLock randomAccessLock = new AutoLock();
   private final RandomAccessFile bytesRandomAccessFile;
   private final URL url;

   private final long creationTime;

   /**
    * Indexed by letter minus 'a'. Each entry holds the ascending row ids that
    * parseCompressedSegment searches, and offsets holds the matching segment start offsets at the
    * same index. Both are filled only by readSegmentOffsets.
    */
   private final long[][] rowIds = Clasz.longArrays.newArray(26);
   private final long[][] offsets = Clasz.longArrays.newArray(26);

   public TimeSeriesGridBinReader(String pathFileOrUrl, long creationTime) throws Exception {
      // A path starting with "http" is treated as a URL and has no local file. Anything else must
      // be an absolute file path, or the isTrue check fails.
      url = pathFileOrUrl.startsWith("http") ? new URL(pathFileOrUrl) : null;
      file = pathFileOrUrl.startsWith("http") ? null : new File(pathFileOrUrl);
      Arguments.require.isTrue(file == null || file.isAbsolute());

      this.bytesRandomAccessFile = file == null ? null : new RandomAccessFile(file, "r");
      this.creationTime = creationTime;
      validateHeader();
   }

   private void validateHeader() throws Exception {
      // The header is read from at most the first 1000 bytes, so a shorter source is read only up
      // to its length.
      try (FastDataInputStream input = new FastDataInputStream(createInputStream(0, Math.min(1000, getFileLength())))) {
         CacheFileUtils.readCacheFileHeader(file, input, "GridBytes", "1.00", creationTime);
      }
   }

   /**
    * Must run before parseCompressedSegment, which otherwise finds no table to search. The last 8
    * bytes hold the footer size. For a 1000-byte file with footer size 200, the footer spans bytes
    * 792 to 991 and the size sits at 992 to 999.
    */
   public void readSegmentOffsets() throws Exception {
      long sizeOfFooter = readLong(getFileLength() - 8);
      if (sizeOfFooter < 0) throw new IOException(String.format("%s is corrupt, %d < 0", this, sizeOfFooter));
      long offset = getFileLength() - 8 - sizeOfFooter;
      if (offset < 0) throw new IOException(String.format("%s is corrupt, %d < 0", this, offset));

      // The footer must hold exactly 26 tables in letter order. Leftover bytes, and any failure
      // while reading, end up as an IOException naming this source.
      try (FastDataInputStream input = new FastDataInputStream(new UnsyncBufferedInputStream(new GZIPInputStream(new UnsyncBufferedInputStream(createInputStream(offset, sizeOfFooter)))))) {
         for (char c = 'a'; c <= 'z'; c++) readOffsets(input, c);
         if (input.read() != -1) throw new IOException(String.format("More bytes than expected in %s", file));
      } catch (Exception e) {
         throw new IOException(String.format("%s is corrupt, %s", this, e.getMessage()));
      }
   }

   private void readOffsets(FastDataInputStream input, char c) throws IOException {
      // Each table is an int count, followed by that many row ids and then that many offsets.
      int newLength = input.readInt();
      long[] newOffsets = Clasz.longs.withInitial(newLength, input::readLong);
      long[] newLengths = Clasz.longs.withInitial(newLength, input::readLong);

      assert LongArrayUtils.isAscending(newOffsets);

      rowIds[c - 'a'] = newOffsets;
      offsets[c - 'a'] = newLengths;
   }

   /**
    * The letter picks the table, so 'c' uses index 2. A row id not found makes the handler receive
    * null instead of a stream. Each segment starts with its length as a 4-byte int, so the handed
    * stream begins 4 bytes later.
    */
   public <T> T parseCompressedSegment(long rowId, char c, Function<BlobInputStream, T, Exception> handler) throws Exception {
      int index = Arrays.binarySearch(rowIds[c - 'a'], rowId);
      if (index < 0) return handler.apply(null);
      long offset = offsets[c - 'a'][index];
      return handler.apply(createInputStream(offset + 4, readInt(offset)));
   }

   /**
    * HTTP reads fetch just the needed bytes by range. File reads seek and read under the lock
    * because a single RandomAccessFile has one position, which streams from createInputStream also
    * move.
    */
   private int readInt(long offset) throws Exception {
      if (url != null) {
         try (BlobInputStream inputStream = createInputStream(offset, 4)) {
            return BinaryUtils.getInt(IOUtils.readBytes(inputStream), 0);
         }
      } else {
         try (AutoLock ignored = randomAccessLock.lock()) {
            bytesRandomAccessFile.seek(offset);
            return bytesRandomAccessFile.readInt();
         }
      }
   }

   private long readLong(long offset) throws Exception {
      if (url != null) {
         try (BlobInputStream inputStream = createInputStream(offset, 8)) {
            return BinaryUtils.getLong(IOUtils.readBytes(inputStream), 0);
         }
      } else {
         try (AutoLock ignored = randomAccessLock.lock()) {
            bytesRandomAccessFile.seek(offset);
            return bytesRandomAccessFile.readLong();
         }
      }
   }

   /**
    * For HTTP the length is the Content-Length of a fresh connection, which Java reports as -1
    * when the server sends none.
    */
   private long getFileLength() throws Exception {
      if (file != null) {
         return file.length();
      } else {
         HttpURLConnection con = (HttpURLConnection) url.openConnection();
         try {
            return con.getContentLengthLong();
         } finally {
            con.disconnect();
         }
      }
   }

   private BlobInputStream createInputStream(long offset, long length) throws Exception {
      if (bytesRandomAccessFile != null) {
         // The stream reads only length bytes from offset, taking the same lock as the direct
         // reads.
         return new BlobInputStream(new UnsyncBufferedInputStream(new RandomAccessFileInputStream(bytesRandomAccessFile, offset, length, randomAccessLock)), length, LongConsumer.NULL, nl.ixvodex.util.function.Runnable.none(), Consumer.none());
      } else {
         HttpURLConnection con = (HttpURLConnection) url.openConnection();
         // The Range end is inclusive, so offset 100 and length 8 request bytes=100-107. The
         // connection is disconnected through the stream's close callback.
         con.setRequestProperty("Range", String.format("bytes=%d-%d", offset, offset + length - 1));
         return new BlobInputStream(new UnsyncBufferedInputStream(con.getInputStream()), length, LongConsumer.NULL, con::disconnect, Consumer.none());
      }
   }

   /**
    * Only a local file holds an open handle; the HTTP source opens a connection for each read.
    */
   public void close() throws DataStoreException {
      ExceptionUtils.close(bytesRandomAccessFile);
   }

   @Override
   public long getMemorySize() {
      // Counts the object itself plus both lookup tables loaded from the footer.
      return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(rowIds) + MemorySizeUtils.sizeOf(offsets);
   }

   @Override
   public String toString() {
      // Used to name the source in the corruption messages thrown by readSegmentOffsets.
      return url != null ? url.toString() : file.toString();
   }
}
