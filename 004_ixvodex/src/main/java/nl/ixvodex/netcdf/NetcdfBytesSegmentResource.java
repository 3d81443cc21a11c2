/*
 * Wraps a byte segment store so that a segment holding a NetCDF variable section reference, marked
 * by a first byte of 2, is handed out as the float values it points to instead of the reference
 * bytes. An instance either delegates to a wrapped resource or holds one in-memory reference that
 * was never saved. Reads go through getWrappedSegment and are decoded by
 * NetcdfVariableSectionReference. The values are filled into a per-thread float buffer and encoded
 * again into a per-thread byte buffer, while other segments pass through unchanged. Loading,
 * caching, storage comparison and size questions are answered from the reference when there is
 * one, and otherwise passed to the wrapped resource.
 */
package nl.ixvodex.netcdf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteOrder;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.BytesSegmentsOutput;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ThreadLocalCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetcdfBytesSegmentResource implements BytesSegmentResource {
  public static final Clasz<NetcdfBytesSegmentResource> clasz = Clasz.get(NetcdfBytesSegmentResource.class);

  private static final Logger log = LogManager.getLogger();

  /**
   * A per-thread cache of a float array, which is used for reading the values of a NetCDF variable section.
   */
  private static final ThreadLocalCache<float[]> FLOAT_BUFFER_THREAD_LOCAL_CACHE = new ThreadLocalCache<float[]>();
  /**
   * A per-thread cache of a byte array, which is used for the {@link BytesSegment}s given away; only a leading
   * part of the array may be used by a segment.
   */
  private static final ThreadLocalCache<byte[]> BYTE_BUFFER_THREAD_LOCAL_CACHE = new ThreadLocalCache<byte[]>();

  /**
   * Null in the unsaved form; each constructor sets exactly one of this field and the unsaved
   * reference.
   */
  private final BytesSegmentResource wrappedResource;
  /**
   * The unsaved version has no wrapped resource attached
   */
  private final BytesSegment unsavedNetcdfVariableSectionReference;
  /**
   * Run when a referenced file has disappeared while its values were being read.
   */
  private final nl.ixvodex.util.function.Runnable<Error> clearArchiveIntegrationGridsRunnable;

  public NetcdfBytesSegmentResource(final BytesSegmentResource wrappedResource, final nl.ixvodex.util.function.Runnable<Error> clearArchiveIntegrationGridsRunnable) {
    this.wrappedResource = wrappedResource;
    this.clearArchiveIntegrationGridsRunnable = clearArchiveIntegrationGridsRunnable;
    this.unsavedNetcdfVariableSectionReference = null;
  }

  public NetcdfBytesSegmentResource(final byte[] unsavedNetcdfVariableSectionReferencePB) {
    this.wrappedResource = null;
    this.unsavedNetcdfVariableSectionReference = new BytesSegment(unsavedNetcdfVariableSectionReferencePB);
    // The unsaved form has no archive grids to clear, so it gets Runnable.none() as its clearing
    // action.
    this.clearArchiveIntegrationGridsRunnable = nl.ixvodex.util.function.Runnable.none();
  }

  @Override
  public BytesSegment getSegment(final int position, final int length) throws IOException {
    return getSegment(position, length, false);
  }

  @Override
  public BytesSegment getSegmentNonBlocking(final int position, final int length) {
    try {
      return getSegment(position, length, true);
    }
    catch (final IOException e) {
      // On the non-blocking path a read failure is reported as null instead of being thrown.
      return null;
    }
  }

  @Override
  public float getCellValue(final int position, final int length, int valueIndex, boolean mirroredCell) throws IOException {
    // Only a single value is read, so neither buffer is used. A null, empty or non-NetCDF segment
    // all yield positive infinity.
    final BytesSegment segment = getWrappedSegment(position, length, false);
    if (segment == null)
      return Float.POSITIVE_INFINITY;
    if (segment == BytesSegment.NONE)
      return Float.POSITIVE_INFINITY;
    if (segment.bytes[0] != 2) // not a NetCDF
      return Float.POSITIVE_INFINITY;
    // NetCDF
    final NetcdfVariableSectionReference netcdfVariableSectionReference = NetcdfVariableSectionReference.read(segment);
    return netcdfVariableSectionReference.readValue(valueIndex, mirroredCell);
  }

  private BytesSegment getSegment(final int position, final int length, final boolean nonBlocking) throws IOException {
    // Null and NONE are passed on as they are, and a segment that is not a NetCDF reference is
    // returned unchanged.
    final BytesSegment segment = getWrappedSegment(position, length, nonBlocking);
    if (segment == null)
      return null;
    if (segment == BytesSegment.NONE)
      return BytesSegment.NONE;
    if (segment.bytes[0] != 2) // not a NetCDF
      return segment;
    // NetCDF
    final NetcdfVariableSectionReference netcdfVariableSectionReference = NetcdfVariableSectionReference.read(segment);
    final int count = netcdfVariableSectionReference.getValueCount();
    // The float buffer is shared per thread and may be longer than count; only the first count
    // entries are filled and encoded.
    final float[] values = getFloatBuffer(count);
    try {
      boolean success = netcdfVariableSectionReference.readValues(values, nonBlocking);
      // A false result from readValues is reported as the empty segment NONE.
      if (!success)
        return BytesSegment.NONE;
    }
    catch (FileNotFoundException e) {
      // A vanished file makes the archive integration grids stale, so they are cleared before null
      // is returned.
      this.clearArchiveIntegrationGridsRunnable.run(); // Clear the archive integration grids
      log.debug("File not found " + e.getMessage());
      return null; // File no longer exists
    }
    return toSegment(values, count);
  }

  private static float[] getFloatBuffer(final int count) {
    float[] floatBuffer = FLOAT_BUFFER_THREAD_LOCAL_CACHE.get();
    // The cached array is kept only when it is strictly longer than needed. Otherwise a new array
    // of exactly count entries replaces it and is registered with its memory size.
    if (floatBuffer == null || floatBuffer.length <= count) {
      floatBuffer = new float[count];
      FLOAT_BUFFER_THREAD_LOCAL_CACHE.set(floatBuffer, MemorySizeUtils.sizeOf(floatBuffer));
    }
    return floatBuffer;
  }

  private static byte[] getByteBuffer(final int count) {
    byte[] byteBuffer = BYTE_BUFFER_THREAD_LOCAL_CACHE.get();
    if (byteBuffer == null || byteBuffer.length <= count) {
      byteBuffer = new byte[count];
      BYTE_BUFFER_THREAD_LOCAL_CACHE.set(byteBuffer, MemorySizeUtils.sizeOf(byteBuffer));
    }
    return byteBuffer;
  }

  private BytesSegment getWrappedSegment(final int position, final int length, final boolean nonBlocking) throws IOException {
    if (unsavedNetcdfVariableSectionReference != null)
      return unsavedNetcdfVariableSectionReference;
    assert wrappedResource != null;
    return nonBlocking
        ? wrappedResource.getSegmentNonBlocking(position, length)
        : wrappedResource.getSegment(position, length);
  }

  private static BytesSegment toSegment(final float[] values, final int count) {
    // Two header bytes plus four bytes per float, so 100 values give 402 bytes.
    final int length = 2 + count * 4;
    // The returned segment views the thread's shared byte buffer, so it must be used up before the
    // same thread asks for another NetCDF segment.
    final byte[] bytes = getByteBuffer(length);
    int pos = 0;
    bytes[pos++] = 0;
    bytes[pos++] = 4;
    // The values follow the two header bytes 0 and 4 in big-endian order.
    BinaryUtils.copy(values, 0, count, bytes, pos, count * 4, ByteOrder.BIG_ENDIAN);
    return new BytesSegment(bytes, 0, length);
  }

  @Override
  public boolean isLoadRequired(final int position, final int length) {
    if (unsavedNetcdfVariableSectionReference != null)
      return false; // always on-heap
    try {
      // Only the raw bytes are fetched, without blocking. NONE means those bytes still need
      // loading, while a NetCDF reference needs loading only when its values are not cached.
      final BytesSegment segmentNonBlocking = getWrappedSegment(position, length, true);
      if (segmentNonBlocking == BytesSegment.NONE)
        return true;
      if (segmentNonBlocking == null) // something went wrong?
        return false;
      if (segmentNonBlocking.bytes[0] != 2) // is not NetCDF, fine
        return false;
      // begin NetCDF
      final NetcdfVariableSectionReference netcdfVariableSectionReference = NetcdfVariableSectionReference.read(segmentNonBlocking);
      return !netcdfVariableSectionReference.isCached();
    }
    catch (final IOException ignored) {
      // An I/O failure is answered as needing a load.
      return true;
    }
  }

  @Override
  public long getDiskspace(final int position, final int length) {
    if (unsavedNetcdfVariableSectionReference != null)
      return length; // unsaved can only be memory
    assert wrappedResource != null;
    return wrappedResource.getDiskspace(position, length);
  }

  @Override
  public long getMemorySize() {
    // Counts this object, the segment object and its byte array.
    if (unsavedNetcdfVariableSectionReference != null)
      return clasz.getShallowMemorySize()
          + BytesSegment.clasz.getShallowMemorySize()
          + MemorySizeUtils.sizeOf(unsavedNetcdfVariableSectionReference.bytes);
    assert wrappedResource != null;
    return wrappedResource.getMemorySize();
  }

  @Override
  public boolean isInlined() {
    // The unsaved form is never inlined.
    return wrappedResource == null ? false : wrappedResource.isInlined();
  }

  @Override
  public boolean contentEquals(final int position, final int length, final BytesSegmentResource segmentResource2, final int position2, final int length2) throws IOException {
    // Contents are compared only between instances of this class. Any other resource gives false,
    // and it trips the assertion when assertions are enabled.
    if (!(segmentResource2 instanceof NetcdfBytesSegmentResource)) {
      assert false;
      return false;
    }
    NetcdfBytesSegmentResource other = (NetcdfBytesSegmentResource) segmentResource2;
    // All four cases compare the raw reference bytes, never the decoded values: unsaved against
    // unsaved, unsaved against the other's wrapped segment, the reverse, and wrapped against
    // wrapped.
    if (unsavedNetcdfVariableSectionReference != null && other.unsavedNetcdfVariableSectionReference != null)
      return unsavedNetcdfVariableSectionReference.contentEquals(other.unsavedNetcdfVariableSectionReference);
    if (unsavedNetcdfVariableSectionReference != null) {
      assert other.wrappedResource != null;
      return unsavedNetcdfVariableSectionReference.contentEquals(other.wrappedResource.getSegment(position2, length2));
    }
    if (other.unsavedNetcdfVariableSectionReference != null) {
      assert wrappedResource != null;
      return other.unsavedNetcdfVariableSectionReference.contentEquals(wrappedResource.getSegment(position, length));
    }
    assert wrappedResource != null;
    return wrappedResource.contentEquals(position, length, other.wrappedResource, position2, length2);
  }

  @Override
  public CompareStorage compareStorage(
      final int position, final int length,
      final BytesSegmentResource otherResource, final int otherPosition, final int otherLength)
      throws IOException {
    // When both segments are under 1024 bytes, they are first compared as references. The same
    // chunk gives SAME_SEGMENT, and otherwise the files decide between SAME_FILE and
    // DIFFERENT_FILE.
    if (length < 1024 && otherLength < 1024) {
      NetcdfVariableSectionReference netcdfVariableSectionReferenceA = getNetcdfVariableSectionReference(position, length, true);
      // Any other kind of resource yields no reference, so the comparison falls through to the
      // wrapped resources.
      NetcdfVariableSectionReference netcdfVariableSectionReferenceB = otherResource instanceof NetcdfBytesSegmentResource
          ? ((NetcdfBytesSegmentResource) otherResource).getNetcdfVariableSectionReference(otherPosition, otherLength, true)
          : null;
      if (netcdfVariableSectionReferenceA != null && netcdfVariableSectionReferenceB != null) {
        if (netcdfVariableSectionReferenceA.isStoredInSameChunk(netcdfVariableSectionReferenceB))
          return CompareStorage.SAME_SEGMENT;
        return netcdfVariableSectionReferenceA.isStoredInSameFile(netcdfVariableSectionReferenceB)
            ? CompareStorage.SAME_FILE
            : CompareStorage.DIFFERENT_FILE;
      }
    }
    // Past the reference check, the unsaved form has no storage of its own to compare.
    if (wrappedResource == null)
      return CompareStorage.DIFFERENT;
    // The other side is unwrapped as well, so both wrapped resources compare their own storage.
    return wrappedResource.compareStorage(position, length, otherResource instanceof NetcdfBytesSegmentResource
        ? ((NetcdfBytesSegmentResource) otherResource).wrappedResource
        : otherResource, otherPosition, otherLength);
  }

  private NetcdfVariableSectionReference getNetcdfVariableSectionReference(final int position, final int length, final boolean nonBlocking) {
    try {
      if (unsavedNetcdfVariableSectionReference != null)
        return NetcdfVariableSectionReference.read(unsavedNetcdfVariableSectionReference);
      if (wrappedResource == null)
        return null;
      if (length > 2 * 1024)
        return null; // DO NOT read the whole file
      final BytesSegment segment = nonBlocking
          ? wrappedResource.getSegmentNonBlocking(position, length)
          : wrappedResource.getSegment(position, length);
      if (segment == null)
        return null;
      if (segment == BytesSegment.NONE)
        return null;
      if (segment.bytes[0] != 2) // not a NetCDF
        return null; // no reference
      // NetCDF
      return NetcdfVariableSectionReference.read(segment);
    }
    catch (final IOException e) {
      // A read error counts as having no reference, so callers fall back to the wrapped resource
      // or do nothing.
      return null;
    }
  }

  @Override
  public boolean writeSegment(final int position, final int length, final BytesSegmentsOutput segmentsOutput) throws IOException {
    final BytesSegment segment = getWrappedSegment(position, length, false);
    if (segment == null)
      return false;
    // The raw wrapped bytes are written, so a reference is stored as a reference and not as the
    // values it points to.
    segmentsOutput.write(segment.bytes, segment.pos, segment.length);
    return true;
  }

  @Override
  public long loadInBackground(final int position, final int length, final int priority) throws IOException {
    final NetcdfVariableSectionReference netcdfValuesReference = getNetcdfVariableSectionReference(position, length, true);
    // A reference starts background caching of its values. The result comes from cacheInBackground
    // or from the wrapped resource, and is 0 when there is neither.
    if (netcdfValuesReference != null)
      return netcdfValuesReference.cacheInBackground(priority);
    return wrappedResource == null ? 0 : wrappedResource.loadInBackground(position, length, priority);
  }

  @Override
  public void openFileInBackground(final int position, final int length) throws IOException {
    // Fetches the reference with a blocking read; a segment without a reference opens nothing.
    final NetcdfVariableSectionReference netcdfValuesReference = getNetcdfVariableSectionReference(position, length, false);
    if (netcdfValuesReference != null) {
      netcdfValuesReference.openFileInBackground();
      return;
    }
  }

  @Override
  public void load(final int position, final int length) throws IOException {
    final NetcdfVariableSectionReference netcdfValuesReference = getNetcdfVariableSectionReference(position, length, false);
    if (netcdfValuesReference != null) {
      // For a reference, caching its values takes the place of loading the wrapped bytes.
      netcdfValuesReference.cache();
      return;
    }
    if (wrappedResource == null)
      return;
    wrappedResource.load(position, length);
  }
}
