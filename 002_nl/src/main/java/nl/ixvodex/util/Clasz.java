/*
 * Keeps one instance per element type in a concurrent map, each holding an array constructor for
 * that type and one shared zero-length array. The public constants register common types as the
 * class loads; the primitive variants are separate classes built directly. Array-building methods
 * either presize a buffer from the source's size or grow one through ensureCapacity and
 * newCapacity, then cut it to the number of elements kept with resizeArray. Mapping variants
 * handle a null mapped value in one of three ways: drop it, pass the source element to a consumer,
 * or throw.
 */
package nl.ixvodex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.IntFunction;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Supplier;

/**
 * Provides extended utility methods for classes and their arrays.
 *
 * @param <T> clasz.
 */
public final class Clasz<T> {
  /**
   * Keyed by component type. Static initializers run in textual order, so this map must stay above
   * the constants below; otherwise get would find it still null while they are being built.
   */
  private static final ConcurrentHashMap<Class, Clasz> MAP = new ConcurrentHashMap<>();

  /**
   * Each constant goes through get, so it is the cached instance for its type, and later get calls
   * for the same type return it.
   */
  public static final Clasz<Object> objects = get(Object[]::new);
  public static final Clasz<String> strings = get(String[]::new);
  public static final Clasz<StringBuilder> stringBuilders = get(StringBuilder[]::new);
  public static final Clasz<String[]> stringArrays = get(String[][]::new);
  public static final Clasz<CharSequence> charSequences = get(CharSequence[]::new);
  public static final Clasz<AutoCloseable> autoCloseables = get(AutoCloseable[]::new);
  public static final Clasz<File> files = get(File[]::new);
  public static final Clasz<Field> fields = get(Field[]::new);
  public static final Clasz<URL> urls = get(URL[]::new);
  public static final Clasz<Map> maps = get(Map[]::new);
  public static final Clasz<List> lists = get(List[]::new);
  public static final Clasz<Collection> collections = get(Collection[]::new);
  public static final Clasz<Map.Entry> entries = get(Map.Entry[]::new);
  public static final Clasz<Iterator> iterators = get(Iterator[]::new);
  public static final Clasz<Iterable> iterables = get(Iterable[]::new);
  public static final Clasz<Comparable> comparables = get(Comparable[]::new);
  public static final Clasz<Color> colors = get(Color[]::new);
  public static final Clasz<Date> dates = get(Date[]::new);
  public static final Clasz<Icon> icons = get(Icon[]::new);
  public static final Clasz<JMenuItem> jMenuItems = get(JMenuItem[]::new);
  public static final Clasz<JButton> jButtons = get(JButton[]::new);
  public static final Clasz<TreePath> treePaths = get(TreePath[]::new);
  public static final Clasz<Window> windows = get(Window[]::new);
  public static final Clasz<Component> components = get(Component[]::new);
  public static final Clasz<WeakReference> weakReferences = get(WeakReference[]::new);
  public static final Clasz<SoftReference> softReferences = get(SoftReference[]::new);
  public static final Clasz<StackTraceElement> stackTraceElements = get(StackTraceElement[]::new);
  public static final Clasz<DriverPropertyInfo> driverPropertyInfos = get(DriverPropertyInfo[]::new);

  public static final Clasz<Boolean> boxedBooleans = get(Boolean[]::new);
  public static final Clasz<Integer> boxedIntegers = get(Integer[]::new);
  public static final Clasz<Float> boxedFloats = get(Float[]::new);

  public static final Clasz<char[]> charArrays = get(char[][]::new);
  public static final Clasz<byte[]> byteArrays = get(byte[][]::new);
  public static final Clasz<long[]> longArrays = get(long[][]::new);
  public static final Clasz<float[]> floatArrays = get(float[][]::new);
  public static final Clasz<boolean[]> booleanArrays = get(boolean[][]::new);
  public static final Clasz<byte[][]> jaggedByteArrays = get(byte[][][]::new);

  public static final Clasz<Class> classes = get(Class[]::new);
  public static final Clasz<Locale> locales = get(Locale[]::new);
  public static final Clasz<Thread> threads = get(Thread[]::new);

  /**
   * These primitive variants never pass through MAP, so get cannot return them.
   */
  public static final ByteClasz bytes = new ByteClasz();
  public static final ShortClasz shorts = new ShortClasz();
  public static final IntegerClasz ints = new IntegerClasz();
  public static final LongClasz longs = new LongClasz();
  public static final FloatClasz floats = new FloatClasz();
  public static final DoubleClasz doubles = new DoubleClasz();
  public static final CharClasz chars = new CharClasz();
  public static final BooleanClasz booleans = new BooleanClasz();

  /**
   * Must create arrays whose runtime component type matches T, because get keys the cache by that
   * type.
   */
  private final IntFunction<T[], Error> arrayConstructor;
  /**
   * Returned for every zero-length request, so callers may share this exact instance and must not
   * count on a fresh array.
   */
  private final T[] emptyArray;
  /**
   * Zero means not yet computed. The value is cached lazily without locking, so concurrent first
   * calls may each compute it.
   */
  private long shallowMemorySize = 0;

  /**
   * Prefer to use preallocated constants.
   */
  public static <T> Clasz<T> get(IntFunction<T[], Error> arrayConstructor) {
    // Erasure hides T at runtime, so a zero-length array is built to read the real component type.
    // It is built on every call, even when the map already holds an instance. With
    // computeIfAbsent, the first constructor registered for a type wins.
    T[] emptyArray = arrayConstructor.apply(0);
    return MAP.computeIfAbsent(
        emptyArray.getClass().getComponentType(), componentType -> new Clasz<>(arrayConstructor, emptyArray));
  }

  private Clasz(IntFunction<T[], Error> arrayConstructor, T[] emptyArray) {
    this.arrayConstructor = arrayConstructor;
    this.emptyArray = emptyArray;
  }

  public long getShallowMemorySize() {
    long shallowMemorySize = this.shallowMemorySize;

    if (shallowMemorySize != 0) {
      return shallowMemorySize;
    }

    // The long result is narrowed to int and then widened again. A result of zero is never cached,
    // so it is recomputed on every call.
    shallowMemorySize = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(emptyArray.getClass().getComponentType());
    this.shallowMemorySize = shallowMemorySize;
    return shallowMemorySize;
  }

  public T[] emptyArray() {
    return emptyArray;
  }

  /**
   * A size of 0 gives the shared empty array rather than calling the constructor.
   */
  public T[] newArray(int size) {
    if (size == 0) {
      return emptyArray();
    } else try {
      return arrayConstructor.apply(size);
    } catch (OutOfMemoryError e1) {
      // Only the original error's message is carried into the new one, together with the requested
      // size, so the failing size shows in the trace.
      final OutOfMemoryError outOfMemoryError = new OutOfMemoryError("not enough memory to create array of " + size + ' ' + e1.getMessage());
      throw outOfMemoryError;
    }
  }

  /**
   * The supplier is called once per slot, in index order. A size of 0 returns the shared empty
   * array without calling it.
   */
  public T[] withInitial(int size, Supplier<T, Error> initial) {
    if (size == 0) {
      return emptyArray();
    }

    T[] result = newArray(size);

    for (int i = 0; i < size; i++) {
      result[i] = initial.get();
    }

    return result;
  }

  /**
   * Returns the argument itself when the length already matches, so the result can alias the
   * input. Otherwise it copies min(old, new) elements and leaves any extra slots null; for
   * example, length 5 to 3 copies 3 elements.
   */
  public T[] resizeArray(T[] data, int newSize) {
    if (data.length == newSize) {
      return data;
    } else {
      int oldSize = data.length;
      int length = newSize < oldSize ? newSize : oldSize;
      T[] newData = newArray(newSize);

      if (length > 0) {
        ObjectArrayUtils.arraycopy(data, 0, newData, 0, length);
      }

      return newData;
    }
  }

  /**
   * Copies every existing slot, because the array's own length is passed as the used size.
   */
  public T[] ensureCapacity(T[] data, int capacity) {
    return ensureCapacity(data, data.length, capacity, Integer.MAX_VALUE);
  }

  public T[] ensureCapacity(T[] data, int size, int requestedCapacity) {
    return ensureCapacity(data, size, requestedCapacity, Integer.MAX_VALUE);
  }

  /**
   * Copies only the first size elements into the larger array. For example, a length-4 array asked
   * for 10 grows to newCapacity(10, max), which is 16. Nothing is allocated when data already has
   * room.
   */
  public T[] ensureCapacity(T[] data, int size, int requestedCapacity, int maximumCapacity) {
    if (data.length >= requestedCapacity) {
      return data;
    } else {
      int newCapacity = newCapacity(requestedCapacity, maximumCapacity);
      T[] newData = newArray(newCapacity);
      ObjectArrayUtils.arraycopy(data, 0, newData, 0, size);

      return newData;
    }
  }

  public T[] copyOfArray(T[] data) {
    // An empty source yields the shared empty array, not a new one.
    T[] newData = newArray(data.length);
    ObjectArrayUtils.arraycopy(data, 0, newData, 0, data.length);

    return newData;
  }

  public T[] copyOfArrayRange(T[] data, int index, int length) {
    T[] newData = newArray(length);
    ObjectArrayUtils.arraycopy(data, index, newData, 0, length);

    return newData;
  }

  /**
   * Allocates length slots but copies only size of them, starting at index, so size must not
   * exceed length; the trailing slots stay null.
   */
  public T[] copyOfArrayRange(T[] data, int index, int size, int length) {
    T[] newData = newArray(length);
    ObjectArrayUtils.arraycopy(data, index, newData, 0, size);

    return newData;
  }

  /**
   * A null source gives an empty array. A Collection fills an array presized to its size through
   * toArray; any other Iterable grows one element at a time and is trimmed at the end.
   */
  public T[] newArrayFrom(Iterable<? extends T> source) {
    if (source == null) {
      return emptyArray();
    } else if (source instanceof Collection) {
      Collection<? extends T> collection = (Collection) source;
      T[] data = newArray(collection.size());

      // Per the Collection contract, toArray returns data itself when the elements fit.
      return collection.toArray(data);
    } else {
      T[] data = emptyArray;
      int index = 0;

      for(T e: source) {
        data = ensureCapacity(data, index, index + 1, Integer.MAX_VALUE);
        data[index++] = e;
      }

      return resizeArray(data, index);
    }
  }

  /**
   * Presized from the list's size and filled by index, so no trimming is needed.
   */
  public T[] newArrayFrom(UnmodifiableList<T> source) {
    if (source == null) {
      return emptyArray();
    } else {
      T[] data = newArray(source.size());
      int size = source.size();

      for(int i = 0; i < size; i++) {
        data[i] = source.get(i);
      }

      return data;
    }
  }

  /**
   * Null mapping results are skipped and the array is trimmed. For example, 4 sources with 2 null
   * results give a length-2 array.
   */
  public <I, E extends Throwable> T[] newArrayFromMapped(I[] source, Function<I, T, E> mapping) throws E {
    T[] data = newArray(source.length);
    int index = 0;

    for(I i: source) {
      T e = mapping.apply(i);

      if (e != null) data[index++] = e;
    }

    return resizeArray(data, index);
  }

  /**
   * Indexes may repeat or appear in any order; the result follows the order of indexes and has
   * their length.
   */
  public T[] newArrayFrom(T[] source, int[] indexes) {
    T[] data = newArray(indexes.length);

    for(int i = 0; i < data.length; i++) {
      data[i] = source[indexes[i]];
    }

    return data;
  }

  /**
   * The consumer receives the source element whose mapping gave null, and that slot is dropped
   * from the result.
   */
  public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMappedOnNull(I[] source, Function<I, T, E1> mapping, Consumer<I, E2> notMapped) throws E1, E2 {
    T[] data = newArray(source.length);
    int index = 0;

    for(I i: source) {
      T e = mapping.apply(i);

      if (e == null) {
        notMapped.accept(i);
      } else {
        data[index++] = e;
      }
    }

    return resizeArray(data, index);
  }

  /**
   * The first null result ends the call: the message function formats that source element and the
   * exception function turns the message into the throwable that is thrown. When the call returns,
   * every element mapped, so resizeArray hands back the presized array unchanged.
   */
  public <I, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> T[] newArrayFromMappedOnNullThrow(I[] source, Function<I, T, E1> mapping, Function<String, E2, E2> exception, Function<I, String, E3> exceptionMessage) throws E1, E2, E3 {
    T[] data = newArray(source.length);
    int index = 0;

    for(I i: source) {
      T e = mapping.apply(i);

      if (e == null) {
        throw exception.apply(exceptionMessage.apply(i));
      } else {
        data[index++] = e;
      }
    }

    return resizeArray(data, index);
  }

  /**
   * The source length is passed as the growth cap, so the buffer never exceeds the number of
   * elements that could pass.
   */
  public <E extends Throwable> T[] newArrayFromWhere(T[] source, Predicate<T, E> filter) throws E {
    T[] data = emptyArray;
    int index = 0;

    for(T e: source) {
      if (filter.test(e)) {
        data = ensureCapacity(data, index, index + 1, source.length);
        data[index++] = e;
      }
    }

    return resizeArray(data, index);
  }

  /**
   * The list size serves as the growth cap, as with the array overload.
   */
  public <E extends Throwable> T[] newArrayFromWhere(UnmodifiableList<T> source, Predicate<T, E> filter) throws E {
    T[] data = emptyArray;
    int index = 0;
    int size = source.size();

    for(int i = 0; i < size; i++) {
      T e = source.get(i);

      if (filter.test(e)) {
        data = ensureCapacity(data, index, index + 1, size);
        data[index++] = e;
      }
    }

    return resizeArray(data, index);
  }

  /**
   * Both conditions must hold: a null mapping result is discarded before the filter sees it.
   */
  public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMappedWhere(I[] source, Function<I, T, E1> mapping, Predicate<T, E2> filter) throws E1, E2 {
    T[] data = emptyArray;
    int index = 0;

    for(I i: source) {
      T e = mapping.apply(i);

      if (e != null && filter.test(e)) {
        data = ensureCapacity(data, index, index + 1, source.length);
        data[index++] = e;
      }
    }


    return resizeArray(data, index);
  }

  public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMappedWhere(UnmodifiableList<I> source, Function<I, T, E1> mapping, Predicate<T, E2> filter) throws E1, E2 {
    T[] data = emptyArray;
    int index = 0;
    int size = source.size();

    for(int i = 0; i < size; i++) {
      T e = mapping.apply(source.get(i));

      if (e != null && filter.test(e)) {
        data = ensureCapacity(data, index, index + 1, size);
        data[index++] = e;
      }
    }

    return resizeArray(data, index);
  }

  /**
   * The function is called with each index from 0 to size - 1, and null results are skipped.
   */
  public <E extends Throwable> T[] newArrayFrom(IntFunction<T, E> source, int size) throws E {
    T[] data = newArray(size);
    int index = 0;

    for(int i = 0; i < size; i++) {
      T e = source.apply(i);

      if (e != null) data[index++] = e;
    }

    return resizeArray(data, index);
  }

  public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMapped(IntFunction<I, E1> source, int size, Function<I, T, E2> mapping) throws E1, E2 {
    T[] data = newArray(size);
    int index = 0;

    for(int i = 0; i < data.length; i++) {
      T e = mapping.apply(source.apply(i));

      if (e != null) data[index++] = e;
    }

    return resizeArray(data, index);
  }

  /**
   * Each produced value is passed to the mapping once, and the same value goes to notMapped when
   * the mapping returns null.
   */
  public <I, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> T[] newArrayFromMappedOnNull(IntFunction<I, E1> source, int size, Function<I, T, E2> mapping, Consumer<I, E3> notMapped) throws E1, E2, E3 {
    T[] data = newArray(size);
    int index = 0;

    for(int i = 0; i < data.length; i++) {
      I i1 = source.apply(i);
      T e = mapping.apply(i1);

      if (e == null) {
        notMapped.accept(i1);
      } else {
        data[index++] = e;
      }
    }

    return resizeArray(data, index);
  }

  public <I, E extends Throwable> T[] newArrayFromMapped(UnmodifiableList<I> source, Function<I, T, E> mapping) throws E {
    T[] data = newArray(source.size());
    int index = 0;

    for(int i = 0; i < data.length; i++) {
      T e = mapping.apply(source.get(i));

      if (e != null) data[index++] = e;
    }

    return resizeArray(data, index);
  }

  /**
   * An ArrayList is presized and read by index; any other Iterable grows on demand.
   */
  public <I, E extends Throwable> T[] newArrayFromMapped(Iterable<I> source, Function<I, T, E> mapping) throws E {
    int index = 0;

    if (source instanceof ArrayList) {
      ArrayList<I> list = (ArrayList) source;
      T[] data = newArray(list.size());

      for(int i = 0; i < list.size(); i++) {
        T e = mapping.apply(list.get(i));
        if (e != null) data[index++] = e;
      }

      return resizeArray(data, index);
    } else {
      T[] data = emptyArray;

      for(I j: source) {
        T e = mapping.apply(j);

        if (e != null) {
          data = ensureCapacity(data, index + 1);
          data[index++] = e;
        }
      }

      return resizeArray(data, index);
    }
  }

  /**
   * The grown buffer can exceed the map size and is trimmed at the end.
   */
  public <K, V, E extends Throwable> T[] newArrayFromKeyValues(Map<K, V> source, BiFunction<K, V, T, E> mapping) throws E {
    T[] data = emptyArray;
    int index = 0;
    int length = source.size();

    for(Map.Entry<K, V> entry: source.entrySet()) {
      T e = mapping.apply(entry.getKey(), entry.getValue());

      if (e != null) {
        // The min caps only the request, not the grown capacity. With 3 entries, a request of 2
        // grows to 4, which is then cut back by resizeArray.
        data = ensureCapacity(data, Math.min(index + 1, length));
        data[index++] = e;
      }
    }

    return resizeArray(data, index);
  }

  /**
   * Returns the request unchanged at 1 or below. Otherwise it grows by half plus one, bounded by
   * maximumCapacity but never below the request. Examples: 2 gives 4, and with a maximum of 3 it
   * gives 3. If requestedCapacity * 3 overflows to a negative value, the check below falls back to
   * the exact request.
   */
  private static int newCapacity(int requestedCapacity, int maximumCapacity) {
    if (requestedCapacity <= 1) {
      return requestedCapacity;
    }

    int newCapacity = Math.min((requestedCapacity * 3 / 2) + 1, maximumCapacity);

    if (newCapacity < requestedCapacity) {
      return requestedCapacity;
    }

    return newCapacity;
  }

  /**
   * The ArrayList branch caps each request at the list size; the generic branch grows without a
   * cap.
   */
  public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMappedWhere(Iterable<? extends I> source, Function<I, T, E1> mapping, Predicate<T, E2> filter) throws E1, E2 {
    T[] data = emptyArray;
    int index = 0;

    if (source instanceof ArrayList) {
      ArrayList<? extends I> list = (ArrayList) source;
      int size = list.size();

      for(int i = 0; i < size; i++) {
        T e = mapping.apply(list.get(i));

        if (e != null && filter.test(e)){
          data = ensureCapacity(data, Math.min(index + 1, size));
          data[index++] = e;
        }
      }
    } else {

      for (I j : source) {
        T e = mapping.apply(j);

        if (e != null && filter.test(e)) {
          data = ensureCapacity(data, index + 1);
          data[index++] = e;
        }
      }
    }

    return resizeArray(data, index);
  }

  /**
   * The filter sees each element in iteration order, and matches keep that order.
   */
  public <E extends Throwable> T[] newArrayFromWhere(Iterable<? extends T> source, Predicate<T,E> filter) throws E {
    T[] data = emptyArray;
    int index = 0;

    if (source instanceof ArrayList) {
      ArrayList<? extends T> list = (ArrayList) source;
      int size = list.size();

      for(int i = 0; i < size; i++) {
        T value = list.get(i);

        if (filter.test(value)) {
          data = ensureCapacity(data, Math.min(index + 1, size));
          data[index++] = value;
        }
      }
    } else {
      for (T i : source) if (filter.test(i)) {
        data = ensureCapacity(data, index + 1);
        data[index++] = i;
      }
    }

    return resizeArray(data, index);
  }

  /**
   * The count returned by ObjectArrayUtils.pack sets the new length. If it equals the source
   * length, the source array itself is returned.
   */
  public T[] removeNull(T[] source) {
    return resizeArray(source, ObjectArrayUtils.pack(source));
  }

  /**
   * Returns null only when both inputs are null. With one null, it returns a copy of the other, so
   * the result never aliases a non-empty input.
   */
  public T[] join(T[] first, T[] second) {
    if (first == null && second == null) {
      return null;
    } else if (first == null) {
      return copyOfArray(second);
    } else if (second == null) {
      return copyOfArray(first);
    } else {
      T[] target = newArray(first.length + second.length);
      ObjectArrayUtils.arraycopy(first, 0, target, 0, first.length);
      ObjectArrayUtils.arraycopy(second, 0, target, first.length, second.length);

      return target;
    }
  }

  /**
   * The element count is computed first so one array of the exact total length can be filled.
   */
  public T[] join(T[]... arrays) {
    Arguments.require.notNull(arrays);

    T[] result = newArray(ObjectArrayUtils.countElements(arrays));
    ObjectArrayUtils.arraycopy(arrays, result);

    return result;
  }

  /**
   * An empty array never reaches the consumer. When every key equals the first element's key, the
   * consumer receives the input array itself, not a copy. Otherwise the key function runs again
   * for each element while grouping, so it should return the same key on each call. Groups arrive
   * in HashMap order, and each group keeps its elements' original order.
   */
  public <K, E1 extends Throwable, E2 extends Throwable> void groupBy(T[] array, Function<T, K, E1> groupBy, Consumer<T[], E2> consumer) throws E1, E2 {
    if (array.length == 0) {
      return;
    }

    K first = groupBy.apply(array[0]);

    if (ObjectArrayUtils.count(array, e -> Objects.equals(groupBy.apply(e), first)) == array.length) {
      consumer.accept(array);
    } else {
      Map<K, List<T>> grouped = new HashMap<>();

      for(T e: array) {
        grouped.computeIfAbsent(groupBy.apply(e), k -> new ArrayList<>()).add(e);
      }

      for(List<T> group: grouped.values()) {
        consumer.accept(newArrayFrom(group));
      }
    }
  }


  /**
   * Gives the component type's simple name: "String" for strings and "char[]" for charArrays.
   */
  @Override
  public String toString() {
    return emptyArray.getClass().getComponentType().getSimpleName();
  }
}
