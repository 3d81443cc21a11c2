/*
 * Supplies short arrays through a shared empty array and through allocation that reports the
 * requested size on out-of-memory, resizing, growth and copying. The builder methods map and
 * optionally filter a source into a working array grown through ensureCapacity, then trim it to
 * the exact count with resizeArray, so their results carry no spare slots. newArray, resizeArray
 * and copyOfArrayRange return the shared EMPTY_ARRAY for a zero length instead of allocating, so
 * callers must not rely on empty results being distinct objects.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.function.ShortPredicate;
import nl.ixvodex.util.function.ToShortBiFunction;
import nl.ixvodex.util.function.ToShortFunction;

public final class ShortClasz {
  private static final short[] EMPTY_ARRAY = new short[0];

  ShortClasz() { }

  public long getShallowMemorySize() {
    return Short.BYTES;
  }

  public short[] emptyArray() {
    return EMPTY_ARRAY;
  }

  /**
   * Rethrows out-of-memory with the requested size in the message, followed by the original
   * message.
   */
  public short[] newArray(final int size) {
    if (size == 0) return emptyArray();
    try {
      return new short[size];
    } catch (OutOfMemoryError e) {
      throw new OutOfMemoryError("not enough memory to create array of " + size + " " + e.getMessage());
    }
  }

  /**
   * Returns the same array, not a copy, when the length already matches; otherwise copies only the
   * overlapping prefix, so shrinking drops the tail and growing pads with zeros.
   */
  public short[] resizeArray(short[] array, int newLength) {
    Arguments.require.notNull(array).notNegative(newLength);
    if (newLength == 0) return emptyArray();
    final int oldLength = array.length;
    if (oldLength == newLength) return array;
    short[] newArray = newArray(newLength);
    int copyLength = newLength < oldLength ? newLength : oldLength;
    if (copyLength > 0) ShortArrayUtils.arraycopy(array, 0, newArray, 0, copyLength);
    return newArray;
  }

  public short[] ensureCapacity(short[] array, int minCapacity) {
    return ensureCapacity(array, array.length, minCapacity);
  }

  public short[] ensureCapacity(short[] array, int length, int minCapacity) {
    return ensureCapacity(array, length, minCapacity, (short)0);
  }

  /**
   * Only the first length elements are carried over, so any slots past length in the old array are
   * lost; a minCapacity of 4 gives a new capacity of 4*3/2+1 = 7.
   */
  public short[] ensureCapacity(short[] array, int length, int minCapacity, short filler) {
    Arguments.require.notNull(array);
    if (array.length >= minCapacity) {
      return array; // No need to change size
    }
    // Grow by half plus one; fall back to minCapacity on overflow
    int newCapacity = (minCapacity * 3)/2 + 1;
    if (newCapacity < minCapacity) newCapacity = minCapacity;

    short[] newArray = newArray(newCapacity);
    ShortArrayUtils.arraycopy(array, 0, newArray, 0, length);
    // New arrays are already zero-filled, so only a nonzero filler needs writing, and only from
    // length to the end.
    if (filler != 0) {
      ShortArrayUtils.fill(newArray, length, newArray.length-length, filler);
    }
    return newArray;
  }

  public short[] copyOfArray(short[] src) {
    return copyOfArrayRange(src, 0, src.length);
  }

  public short[] copyOfArrayRange(short[] src, int pos, int count) {
    return copyOfArrayRange(src, pos, count, count);
  }

  public short[] copyOfArrayRange(short[] src, int pos, int count, int dstLength) {
    if (dstLength == 0) return emptyArray();
    short[] values = newArray(dstLength);
    ShortArrayUtils.arraycopy(src, pos, values, 0, count);
    return values;
  }

  /**
   * Each match asks for one more slot, capped at the source length, and ensureCapacity grows by
   * half plus one, giving capacities 2, 5 and 10 as matches 1, 3 and 6 arrive; resizeArray then
   * trims to the match count.
   */
  public <I, E1 extends Throwable, E2 extends Throwable> short[] newArrayFromMappedWhere(I[] src, ToShortFunction<I, E1> mapper, ShortPredicate<E2> filter) throws E1, E2 {
    short[] dst = EMPTY_ARRAY;
    int dstPos = 0;
    for (I val : src) {
      short res = mapper.applyAsShort(val);
      if (filter.test(res)) {
        dst = ensureCapacity(dst, Math.min(dstPos + 1, src.length));
        dst[dstPos++] = res;
      }
    }
    return resizeArray(dst, dstPos);
  }

  /**
   * The array is sized to the source up front, so resizeArray finds the lengths equal and returns
   * it unchanged.
   */
  public <I, E extends Throwable> short[] newArrayFromMapped(I[] src, ToShortFunction<I, E> mapper) throws E {
    short[] dst = newArray(src.length);
    int pos = 0;
    for (I val : src) {
      short res = mapper.applyAsShort(val);
      dst[pos++] = res;
    }
    return resizeArray(dst, pos);
  }

  public <E extends Throwable> short[] newArrayFromWhere(short[] src, ShortPredicate<E> filter) throws E {
    short[] dst = EMPTY_ARRAY;
    int dstPos = 0;
    for (short srcVal : src) {
      if (filter.test(srcVal)) {
        dst = ensureCapacity(dst, Math.min(dstPos + 1, src.length));
        dst[dstPos++] = srcVal;
      }
    }
    return resizeArray(dst, dstPos);
  }

  public <I, E1 extends Throwable, E2 extends Throwable> short[] newArrayFromMappedWhere(UnmodifiableList<I> src, ToShortFunction<I, E1> mapper, ShortPredicate<E2> filter) throws E1, E2 {
    short[] dst = EMPTY_ARRAY;
    int dstPos = 0;
    int len = src.size();
    for (int i=0; i<len; ++i) {
      short res = mapper.applyAsShort(src.get(i));
      if (filter.test(res)) {
        dst = ensureCapacity(dst, Math.min(dstPos + 1, len));
        dst[dstPos++] = res;
      }
    }
    return resizeArray(dst, dstPos);
  }

  public <I, E extends Throwable> short[] newArrayFromMapped(UnmodifiableList<I> src, ToShortFunction<I, E> mapper) throws E {
    short[] dst = newArray(src.size());
    int dstPos = 0;
    for (int i=0; i<dst.length; ++i) {
      short res = mapper.applyAsShort(src.get(i));
      dst[dstPos++] = res;
    }
    return resizeArray(dst, dstPos);
  }

  /**
   * An ArrayList is presized and read by index; any other Iterable has no known size, so its array
   * grows on demand and is trimmed at the end.
   */
  public <I, E extends Throwable> short[] newArrayFromMapped(Iterable<I> src, ToShortFunction<I, E> mapper) throws E {
    int pos = 0;
    if (src instanceof ArrayList) {
      ArrayList<I> list = (ArrayList<I>) src;
      final short[] dst = newArray(list.size());
      for (int i = 0, n = list.size(); i < n; ++i) {
        short res = mapper.applyAsShort(list.get(i));
        dst[pos++] = res;
      }
      return resizeArray(dst, pos);
    } else {
      short[] dst = EMPTY_ARRAY;
      for (I val : src) {
        short res = mapper.applyAsShort(val);
        dst = ensureCapacity(dst, pos + 1);
        dst[pos++] = res;
      }
      return resizeArray(dst, pos);
    }
  }

  /**
   * The map size caps each requested capacity; values follow the map's entry iteration order.
   */
  public <K, V, E extends Throwable> short[] newArrayFromKeyValues(Map<K, V> map, ToShortBiFunction<K, V, E> mapper) throws E {
    short[] array = EMPTY_ARRAY;
    int pos = 0, size = map.size();
    for (Map.Entry<K, V> mapValue  : map.entrySet()) {
      short v = mapper.applyAsShort(mapValue.getKey(), mapValue.getValue());
      array = ensureCapacity(array, Math.min(pos + 1, size));
      array[pos++] = v;
    }
    return resizeArray(array, pos);
  }

  private static int newCapacity(final int minCapacity) {
    if (minCapacity <= 1) return minCapacity;
    final int i = minCapacity * 3 / 2 + 1; // grow by half plus one
    return i < minCapacity ? minCapacity : i;
  }

  public <I, E1 extends Throwable, E2 extends Throwable> short[] newArrayFromWhere(Iterable<? extends I> src, ToShortFunction<I, E1> mapper, ShortPredicate<E2> filter) throws E1, E2 {
    short[] dst = EMPTY_ARRAY;
    int dstPos = 0;
    if (src instanceof ArrayList) {
      ArrayList<? extends I> list = (ArrayList<? extends I>) src;
      int len = list.size();
      for (int i = 0; i < len; ++i) {
        short res = mapper.applyAsShort(list.get(i));
        if (filter.test(res)) {
          dst = ensureCapacity(dst, Math.min(dstPos + 1, len));
          dst[dstPos++] = res;
        }
      }
      return resizeArray(dst, dstPos);
    } else {
      for (I val : src) {
        short res = mapper.applyAsShort(val);
        if (filter.test(res)) {
          dst = ensureCapacity(dst, dstPos + 1);
          dst[dstPos++] = res;
        }
      }
      return resizeArray(dst, dstPos);
    }
  }

  /**
   * Keeps, in order, the elements for which the predicate returns true, with matchCount sizing the
   * result; when every element matches, the input array itself is returned rather than a copy.
   */
  public <E extends Throwable> short[] remain(short[] values, ShortPredicate<E> removeIfCondition) throws E {
    int matchCount = ShortArrayUtils.count(values, removeIfCondition);
    if (matchCount == values.length) return values;
    short[] list = newArray(matchCount);
    int pos = 0;
    for (short srcVal : values) {
      if (removeIfCondition.test(srcVal)) {
        list[pos++] = srcVal;
      }
    }
    assert list.length == pos;
    return list;
  }
}
