/*
 * Gives each Java class one shared helper, kept in a static map, that creates and reshapes arrays
 * of exactly that element type through reflection, so generic code can make a T[] without passing
 * a class literal at each call. An instance holds the element type and a single zero-length array,
 * which newArray returns for size zero; empty results built through newArray or resizeArray
 * therefore share it. Many of the collecting methods fill an array that ensureCapacity and
 * newCapacity grow, drop null mapper results, and trim the array at the end with resizeArray.
 * AutoValue pairs a Clasz with reflective creation of the builder that AutoValue generates for the
 * class.
 */
package nl.ixvodex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.cert.X509Certificate;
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
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.IntFunction;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Supplier;

/**
 * Utility helper functions for classes with objects.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class Clasz<T> {
    // Declared before the public constants because their initializers call get while the class is
    // being initialized; in a later position it would still be null at that moment. It holds one
    // Clasz per Class object, created on the first request.
    private static final ConcurrentHashMap<Class, Clasz> MAP = new ConcurrentHashMap<>();
    // These are created in declaration order through get, so each one is the same instance that a
    // later get of that class returns.
    public static final Clasz<Object> objects = get(Object.class);
    public static final Clasz<Object[]> objectArrays = get(Object[].class);
    public static final Clasz<String> strings = get(String.class);
    public static final Clasz<java.util.TimeZone> timeZones = get(java.util.TimeZone.class);
    public static final Clasz<String[]> stringArrays = get(String[].class);
    public static final Clasz<StringBuilder> stringBuilders = get(StringBuilder.class);
    public static final Clasz<CharSequence> charSequences = get(CharSequence.class);
    public static final Clasz<java.io.Serializable> serializables = get(java.io.Serializable.class);
    public static final Clasz<AutoCloseable> autoCloseables = get(AutoCloseable.class);
    public static final Clasz<File> files = get(File.class);
    public static final Clasz<Field> fields = get(Field.class);
    public static final Clasz<URL> urls = get(URL.class);
    public static final Clasz<Map> maps = get(Map.class);
    public static final Clasz<List> lists = get(List.class);
    public static final Clasz<Collection> collections = get(Collection.class);
    public static final Clasz<Map.Entry> entries = get(Map.Entry.class);
    public static final Clasz<Iterator> iterators = get(Iterator.class);
    public static final Clasz<Iterable> iterables = get(Iterable.class);
    public static final Clasz<Comparable> comparables = get(Comparable.class);
    public static final Clasz<Color> colors = get(Color.class);
    public static final Clasz<Date> dates = get(Date.class);
    public static final Clasz<Icon> icons = get(Icon.class);
    public static final Clasz<JMenuItem> jMenuItems = get(JMenuItem.class);
    public static final Clasz<JButton> jButtons = get(JButton.class);
    public static final Clasz<TreePath> treePaths = get(TreePath.class);
    public static final Clasz<Window> windows = get(Window.class);
    public static final Clasz<Component> components = get(Component.class);
    public static final Clasz<Border> borders = get(Border.class);
    public static final Clasz<WeakReference> weakReferences = get(WeakReference.class);
    public static final Clasz<SoftReference> softReferences = get(SoftReference.class);
    public static final Clasz<StackTraceElement> stackTraceElements = get(StackTraceElement.class);
    public static final Clasz<DriverPropertyInfo> driverPropertyInfos = get(DriverPropertyInfo.class);
    public static final Clasz<Boolean> boxedBooleans = get(Boolean.class);
    public static final Clasz<Integer> boxedIntegers = get(Integer.class);
    public static final Clasz<Float> boxedFloats = get(Float.class);
    public static final Clasz<Long> boxedLongs = get(Long.class);
    public static final Clasz<char[]> charArrays = get(char[].class);
    public static final Clasz<byte[]> byteArrays = get(byte[].class);
    public static final Clasz<long[]> longArrays = get(long[].class);
    // TimeSeriesSubBlobHolderPool: its load counters
    public static final Clasz<short[]> shortArrays = get(short[].class);
    public static final Clasz<float[]> floatArrays = get(float[].class);
    public static final Clasz<boolean[]> booleanArrays = get(boolean[].class);
    public static final Clasz<byte[][]> jaggedByteArrays = get(byte[][].class);
    public static final Clasz<Class> classes = get(Class.class);
    public static final Clasz<Locale> locales = get(Locale.class);
    public static final Clasz<Thread> threads = get(Thread.class);
    public static final Clasz<X509Certificate> x509Certificates = get(X509Certificate.class);
    public static final Clasz<javax.net.ssl.X509TrustManager> x509TrustManagers = get(javax.net.ssl.X509TrustManager.class);
    public static final ByteClasz bytes = new ByteClasz();
    public static final ShortClasz shorts = new ShortClasz();
    public static final IntegerClasz ints = new IntegerClasz();
    public static final LongClasz longs = new LongClasz();
    public static final FloatClasz floats = new FloatClasz();
    public static final DoubleClasz doubles = new DoubleClasz();
    public static final CharClasz chars = new CharClasz();
    public static final BooleanClasz booleans = new BooleanClasz();

    // Created once in the constructor and returned for every zero-size request, so callers must
    // not expect a fresh array for size 0.
    private final T[] emptyArray;
    private final Class<T> type;
    // Zero means the size has not been measured yet; see getShallowMemorySize.
    private long shallowMemorySize = 0;

    // S5a (Entry): Class<? super T>, so a generic type gets its Clasz<X<?>> from X.class
    public static <T> Clasz<T> get(final Class<? super T> type) {
        // computeIfAbsent makes concurrent first calls for the same class share one instance, so
        // Clasz objects for the same class can be compared by identity.
        return MAP.computeIfAbsent(type, Clasz::new);
    }

    /**
     * The Clasz of the component type of the arrays the factory makes, e.g. Clasz.get(A[]::new).
     */
    @SuppressWarnings("unchecked")
    /**
     * For a class annotated with @AutoValue and its @AutoValue.Builder type: newBuilder makes the
     * generated builder (AutoValue_<Name>.Builder, in the package of the class).
     */
    public static <T, B> AutoValue<T, B> get(final Class<T> type, final Class<B> builderType) {
        // Passes null defaults, so newBuilder applies nothing to the new builder.
        return new AutoValue<>(get(type), type, builderType, null);
    }

    /**
     * The same; defaults is applied to every new builder before it is handed out.
     */
    public static <T, B> AutoValue<T, B> get(final Class<T> type, final Class<B> builderType, final java.util.function.Consumer<B> defaults) {
        return new AutoValue<>(get(type), type, builderType, defaults);
    }

    /**
     * The Clasz of an AutoValue class together with its builder type. The array helpers are those
     * of the Clasz.
     */
    public static final class AutoValue<T, B> {
        private final Clasz<T> clasz;
        private final Class<B> builderType;
        private final java.util.function.Consumer<B> defaults;
        private final String generatedBuilderName;
        /**
         * Looked up on the first newBuilder call and then kept. It is volatile so that a
         * constructor stored by one thread is seen by later calls on other threads.
         */
        private volatile java.lang.reflect.Constructor<?> builderConstructor = null;

        private AutoValue(final Clasz<T> clasz, final Class<T> type, final Class<B> builderType, final java.util.function.Consumer<B> defaults) {
            this.clasz = clasz;
            this.builderType = builderType;
            this.defaults = defaults;
            // A nested class pkg.Outer.Inner gives pkg.AutoValue_Outer_Inner, as AutoValue names it.
            final String packageName = type.getPackageName();
            final String name = type.getName().substring(packageName.isEmpty() ? 0 : packageName.length() + 1).replace('$', '_');
            // With no package, for example a top-level class Foo, no prefix or dot is added and
            // the result is AutoValue_Foo$Builder. The $Builder suffix is the binary name that
            // Class.forName needs for the nested generated builder.
            this.generatedBuilderName = (packageName.isEmpty() ? "" : packageName + '.') + "AutoValue_" + name + "$Builder";
        }

        public Clasz<T> getClasz() {
            return clasz;
        }

        /**
         * A new builder with the defaults applied.
         *
         * @throws IllegalStateException when the generated builder class is missing
         */
        public <R extends B> R newBuilder() {
            try {
                java.lang.reflect.Constructor<?> constructor = builderConstructor;
                if (constructor == null) {
                    // The class is loaded and initialized through the builder type's class loader.
                    // setAccessible is called because the generated constructor need not be
                    // public.
                    constructor = Class.forName(generatedBuilderName, true, builderType.getClassLoader()).getDeclaredConstructor();
                    constructor.setAccessible(true);
                    builderConstructor = constructor;
                }
                // cast throws ClassCastException if the generated class is not a B. The defaults
                // run on each new builder before it is returned, and the cast to R is unchecked.
                final B builder = builderType.cast(constructor.newInstance());
                if (defaults != null) defaults.accept(builder);
                return (R) builder;
            } catch (ReflectiveOperationException e) {
                // A missing class, a missing no-argument constructor or a failing constructor all
                // end here, with the generated name in the message.
                throw new IllegalStateException("Can not create " + generatedBuilderName, e);
            }
        }

        /**
         * These delegate to the wrapped Clasz, so an empty result is that Clasz's shared array.
         */
        public T[] emptyArray() {
            return clasz.emptyArray();
        }

        public T[] newArray(final int length) {
            return clasz.newArray(length);
        }

        public ArrayBuilder<T> newArrayBuilder() {
            return clasz.newArrayBuilder();
        }

        public UnmodifiableList<T> listUnsafe(final T[] array) {
            return clasz.listUnsafe(array);
        }

        public UnmodifiableList<T> list(final Collection<? extends T> values) {
            return clasz.list(values);
        }
    }

    public static <T> Clasz<T> get(final java.util.function.IntFunction<T[]> arrayFactory) {
        // The factory is called with 0 only to learn the runtime array class. For example,
        // String[]::new gives String[0], whose component type String.class selects the same
        // instance as strings.
        return get((Class<T>) arrayFactory.apply(0).getClass().getComponentType());
    }

    private Clasz(final Class<T> type) {
        this.type = type;
        emptyArray = (T[]) Array.newInstance(type, 0);
    }

    public long getShallowMemorySize() {
        final long result = shallowMemorySize;
        // A measured size of 0 cannot be told apart from "not measured", so in that case
        // MemorySizeUtils is asked again on each call.
        if (result != 0) return result;
        return shallowMemorySize = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(type);
    }

    public T[] emptyArray() {
        return emptyArray;
    }

    public T[] newArray(final int size) {
        // Array.newInstance throws NegativeArraySizeException for a negative size.
        if (size == 0) return emptyArray();
        try {
            return (T[]) Array.newInstance(type, size);
        } catch (final OutOfMemoryError outOfMemoryError) {
            // The replacement error adds the requested size to the original message but does not
            // keep the original error as its cause.
            throw new OutOfMemoryError("not enough memory to create array of " + size + ' ' + outOfMemoryError.getMessage());
        }
    }

    /** The key is not used; this form fits Map.computeIfAbsent. */
    public ArrayBuilder<T> newArrayBuilder(Object key) {
        return newArrayBuilder();
    }

    public ArrayBuilder<T> newArrayBuilder() {
        return new ArrayBuilder<>(this);
    }

    /**
     * This clasz for a parameterized type of T, e.g. Clasz<Map<String, String>> from the Clasz of
     * the raw Map.
     */
    @SuppressWarnings("unchecked")
    public <S extends T> Clasz<S> clasz() {
        // No check is made; the same instance is returned under a narrower static type.
        return (Clasz<S>) this;
    }

    public UniqueList<T> newUniqueList() {
        return new UniqueList<>();
    }

    public UniqueList<T> newUniqueList(final int initialCapacity) {
        return new UniqueList<>(initialCapacity);
    }

    public UniqueList<T> newUniqueList(final Collection<? extends T> values) {
        return new UniqueList<>(values);
    }

    public UniqueList<T> newUniqueList(final T[] values) {
        return new UniqueList<>(values);
    }

    public ObjectCounter<T> newCounter(final int expectedSize) {
        return new ObjectCounter<>(expectedSize);
    }

    public SparseArray<T> newSparseArray(final int initialCapacity) {
        return new SparseArray<>(initialCapacity);
    }

    /**
     * The list without elements, backed by the shared empty array.
     */
    public UnmodifiableList<T> emptyList() {
        // Every call wraps the same zero-length array.
        return UnmodifiableList.asList(emptyArray);
    }

    /**
     * The values in iteration order as an unmodifiable list.
     */
    public UnmodifiableList<T> list(final Collection<? extends T> values) {
        // The values are copied first, so later changes to the collection do not show in the list.
        return UnmodifiableList.asList(newArrayFrom(values));
    }

    public T[] withInitial(final int size, final Supplier<T, Error> supplier) {
        // The supplier is called size times, once per slot, in index order.
        if (size == 0) return emptyArray();

        final T[] result = newArray(size);
        for (int i = 0; i < size; i++) {
            result[i] = supplier.get();
        }
        return result;
    }

    public T[] resizeArray(final T[] array, final int newSize) {
        // Returns the argument itself when the length already matches. Otherwise a new array holds
        // the first min(old, new) elements and any extra slots stay null. For example, going from
        // length 5 to 3 keeps elements 0..2, and going from 2 to 4 leaves slots 2 and 3 null.
        if (array.length == newSize) return array;
        final int length = array.length;
        final int copyLength = newSize < length ? newSize : length;
        final T[] result = newArray(newSize);
        if (copyLength > 0) ObjectArrayUtils.arraycopy(array, 0, result, 0, copyLength);
        return result;
    }

    public T[] ensureCapacity(final T[] array, final int newMinSize) {
        // When the array grows, all array.length elements are copied.
        return ensureCapacity(array, array.length, newMinSize, Integer.MAX_VALUE);
    }

    public T[] ensureCapacity(final T[] array, final int size, final int newMinSize) {
        return ensureCapacity(array, size, newMinSize, Integer.MAX_VALUE);
    }

    public T[] ensureCapacity(final T[] array, final int size, final int newMinSize, final int maxCapacity) {
        // The same array comes back when it is already large enough; only the first size elements
        // are copied into a grown one.
        if (array.length >= newMinSize) return array;

        // newCapacity grows by about half: a newMinSize of 10 gives 16. The result is capped at
        // maxCapacity but never goes below newMinSize.
        final int newSize = newCapacity(newMinSize, maxCapacity);
        final T[] result = newArray(newSize);
        ObjectArrayUtils.arraycopy(array, 0, result, 0, size);
        return result;
    }

    public T[] copyOfArray(final T[] array) {
        final T[] result = newArray(array.length);
        ObjectArrayUtils.arraycopy(array, 0, result, 0, array.length);
        return result;
    }

    public T[] copyOfArrayRange(final T[] array, final int start, final int length) {
        final T[] result = newArray(length);
        ObjectArrayUtils.arraycopy(array, start, result, 0, length);
        return result;
    }

    public T[] copyOfArrayRange(final T[] array, final int start, final int length, final int size) {
        // Slots from length up to size stay null.
        final T[] result = newArray(size);
        ObjectArrayUtils.arraycopy(array, start, result, 0, length);
        return result;
    }

    public T[] newArrayFrom(final Iterable<? extends T> iterable) {
        // A null iterable counts as empty.
        if (iterable == null) return emptyArray();
        if (iterable instanceof Collection) {
            final Collection<T> c = (Collection<T>) iterable;
            // A Collection is copied with one toArray call into an array of its current size.
            return c.toArray(newArray(c.size()));
        }

        int length = 0;
        T[] result = emptyArray;
        for (T t : iterable) {
            // Grows one element at a time through newCapacity and trims at the end. For three
            // elements the capacity goes 0, 1, 4, and resizeArray then cuts the 4 slots to 3.
            result = ensureCapacity(result, length, length + 1, Integer.MAX_VALUE);
            result[length++] = t;
        }
        return resizeArray(result, length);
    }

    // (used by runs.AttributeModifiers, ModuleRunDescriptors): a builder of an unmodifiable list
    public ListBuilder<T> newListBuilder() {
        return new ListBuilder<>(this);
    }

    // (used by runs.ModuleRunDescriptors): the same, usable as Map.computeIfAbsent function; the key is
    // not used
    public ListBuilder<T> newListBuilder(Object key) {
        return new ListBuilder<>(this);
    }

    // (used by runs.Ensembles): the values of the unique list in its order
    public T[] newArrayFrom(final UniqueList<? extends T> list) {
        final T[] res = newArray(list.size());
        for (int i = 0; i < res.length; i++) res[i] = list.get(i);
        return res;
    }

    public T[] newArrayFrom(final UnmodifiableList<T> list) {
        // A null list gives the shared empty array.
        if (list == null) return emptyArray();

        final T[] result = newArray(list.size());
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public <I, E extends Throwable> T[] newArrayFromMapped(final I[] array, final Function<I, T, E> mapper) throws E {
        final T[] result = newArray(array.length);
        int length = 0;
        for (I i : array) {
            final T t = mapper.apply(i);
            // Null results are dropped and the array is trimmed: mapping [a, b, c] to [x, null, z]
            // yields [x, z].
            if (t != null) result[length++] = t;
        }
        return resizeArray(result, length);
    }

    public T[] newArrayFrom(final T[] array, final int[] indexes) {
        final T[] result = newArray(indexes.length);
        for (int i = 0; i < result.length; i++) {
            // Indexes may repeat or come in any order; an index outside the array throws
            // ArrayIndexOutOfBoundsException.
            result[i] = array[indexes[i]];
        }
        return result;
    }

    public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMappedOnNull(final I[] array, final Function<I, T, E1> mapper,
                                                                                        final Consumer<I, E2> nullHandler) throws E1, E2 {
        final T[] result = newArray(array.length);
        int length = 0;
        for (I i : array) {
            final T t = mapper.apply(i);
            if (t == null) {
                // The handler gets each input whose mapping was null, in input order, and nothing
                // is stored for that input.
                nullHandler.accept(i);
            } else {
                result[length++] = t;
            }
        }
        return resizeArray(result, length);
    }

    public <I, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> T[] newArrayFromMappedOnNullThrow(final I[] array,
                                                                                                                  final Function<I, T, E1> mapper, final Function<String, E2, E2> exMaker,
                                                                                                                  final Function<I, String, E3> errorMessage) throws E1, E2, E3 {
        final T[] result = newArray(array.length);
        int length = 0;
        for (I i : array) {
            final T t = mapper.apply(i);
            if (t != null) {
                result[length++] = t;
            } else {
                // The first null aborts the whole call: the message is built from that input,
                // exMaker turns it into the exception, and the elements mapped so far are
                // discarded.
                throw exMaker.apply(errorMessage.apply(i));
            }
        }
        // This is reached only when every element mapped to a non-null value, so length equals the
        // array length and resizeArray returns result itself.
        return resizeArray(result, length);
    }

    public <K extends T, E extends Throwable> K[] newArrayFromWhere(final K[] array, final Predicate<K, E> predicate) throws E {
        T[] result = emptyArray;
        int length = 0;
        for (K k : array) {
            if (predicate.test(k)) {
                // Capacity is capped at the input length, which is also the largest number of
                // elements that can pass.
                result = ensureCapacity(result, length, length + 1, array.length);
                result[length++] = k;
            }
        }
        // Arrays.copyOf to the input's runtime class makes the result a K[] even when K is a
        // subtype of T. It is always a new array, even when nothing passes.
        return java.util.Arrays.copyOf(result, length, (Class<K[]>) array.getClass());
    }

    public <E extends Throwable> T[] newArrayFromWhere(final UnmodifiableList<T> list, final Predicate<T, E> predicate) throws E {
        T[] result = emptyArray;
        int length = 0;
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final T t = list.get(i);
            if (predicate.test(t)) {
                result = ensureCapacity(result, length, length + 1, size);
                result[length++] = t;
            }
        }
        return resizeArray(result, length);
    }

    public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMappedWhere(final I[] array, final Function<I, T, E1> mapper,
                                                                                       final Predicate<T, E2> predicate) throws E1, E2 {
        T[] result = emptyArray;
        int length = 0;
        for (I i : array) {
            final T t = mapper.apply(i);
            // A null mapping is skipped before the predicate runs, so the predicate never receives
            // null.
            if (t != null && predicate.test(t)) {
                result = ensureCapacity(result, length, length + 1, array.length);
                result[length++] = t;
            }
        }
        return resizeArray(result, length);
    }

    public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMappedWhere(final UnmodifiableList<I> list, final Function<I, T, E1> mapper,
                                                                                       final Predicate<T, E2> predicate) throws E1, E2 {
        T[] result = emptyArray;
        int length = 0;
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final T t = mapper.apply(list.get(i));
            if (t != null && predicate.test(t)) {
                result = ensureCapacity(result, length, length + 1, size);
                result[length++] = t;
            }
        }
        return resizeArray(result, length);
    }

    public <E extends Throwable> T[] newArrayFrom(final IntFunction<T, E> supplier, final int size) throws E {
        final T[] result = newArray(size);
        int length = 0;
        // The supplier receives each index from 0 to size-1; null results are dropped.
        for (int i = 0; i < size; i++) {
            final T t = supplier.apply(i);
            if (t != null) {
                result[length++] = t;
            }
        }
        return resizeArray(result, length);
    }

    public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMapped(final IntFunction<I, E1> supplier, final int size, final Function<I, T, E2> mapper) throws E1, E2 {
        final T[] result = newArray(size);
        int length = 0;
        for (int i = 0; i < result.length; i++) {
            // The mapper receives whatever the supplier returns, null included; only null mapper
            // results are dropped.
            final T t = mapper.apply(supplier.apply(i));
            if (t != null) {
                result[length++] = t;
            }
        }
        return resizeArray(result, length);
    }

    public <I, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable> T[] newArrayFromMappedOnNull(final IntFunction<I, E1> supplier, final int size,
                                                                                                              final Function<I, T, E2> mapper, final Consumer<I, E3> nullHandler) throws E1, E2, E3 {
        final T[] result = newArray(size);
        int length = 0;
        for (int i = 0; i < result.length; i++) {
            final I input = supplier.apply(i);
            final T t = mapper.apply(input);
            if (t == null) {
                nullHandler.accept(input);
            } else {
                result[length++] = t;
            }
        }
        return resizeArray(result, length);
    }

    public <I, E extends Throwable> T[] newArrayFromMapped(UnmodifiableList<I> list, Function<I, T, E> mapper) throws E {
        // Presized to list.size() and trimmed afterwards, once null mapper results have been
        // dropped.
        final T[] result = newArray(list.size());
        int length = 0;
        for (int i = 0; i < result.length; i++) {
            final T t = mapper.apply(list.get(i));
            if (t != null) result[length++] = t;
        }
        return resizeArray(result, length);
    }

    public <I, E extends Throwable> T[] newArrayFromMapped(final Iterable<I> iterable, final Function<I, T, E> mapper) throws E {
        int length = 0;

        // An ArrayList is read by index into an array presized to its length, which skips the
        // growth steps.
        if (iterable instanceof ArrayList) {
            ArrayList<I> list = (ArrayList<I>) iterable;
            T[] array = newArray(list.size());
            int size = list.size();
            for (int i = 0; i < size; i++) {
                T t = mapper.apply(list.get(i));
                if (t != null) array[length++] = t;
            }
            return resizeArray(array, length);
        }

        T[] result = emptyArray;
        for (I i : iterable) {
            final T t = mapper.apply(i);
            if (t == null) continue;
            result = ensureCapacity(result, length + 1);
            result[length++] = t;
        }
        return resizeArray(result, length);
    }

    public <K, V, E extends Throwable> T[] newArrayFromKeyValues(final Map<K, V> map, final BiFunction<K, V, T, E> mapper) throws E {
        T[] result = emptyArray;
        int length = 0;
        final int size = map.size();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            final T t = mapper.apply(entry.getKey(), entry.getValue());
            if (t == null) continue;
            // Entries arrive in the map's entrySet order, and null mapper results are skipped.
            result = ensureCapacity(result, Math.min(length + 1, size));
            result[length++] = t;
        }
        return resizeArray(result, length);
    }

    private static int newCapacity(final int minCapacity, int maxCapacity) {
        // 0 and 1 are returned unchanged, so a first append makes a one-slot array.
        if (minCapacity <= 1) return minCapacity;
        final int fastestCapacity = Math.min(minCapacity * 3 / 2 + 1, maxCapacity);
        // When minCapacity * 3 overflows int, the result falls below minCapacity, as it also does
        // when maxCapacity is smaller, and minCapacity itself is returned. For example,
        // 1,000,000,000 * 3 wraps to a negative int.
        if (fastestCapacity < minCapacity) return minCapacity;
        return fastestCapacity;
    }

    public <I, E1 extends Throwable, E2 extends Throwable> T[] newArrayFromMappedWhere(final Iterable<? extends I> iterable, final Function<I, T, E1> mapper,
                                                                                       final Predicate<T, E2> predicate) throws E1, E2 {
        T[] result = emptyArray;
        int length = 0;
        // Uses the same ArrayList index path as newArrayFromMapped, but the array still grows
        // because the number of passing elements is not known in advance.
        if (iterable instanceof ArrayList) {
            final ArrayList<I> list = (ArrayList<I>) iterable;
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                final T t = mapper.apply(list.get(i));
                if (t != null && predicate.test(t)) {
                    result = ensureCapacity(result, Math.min(length + 1, size));
                    result[length++] = t;
                }
            }
            return resizeArray(result, length);
        }

        for (I i : iterable) {
            final T t = mapper.apply(i);
            if (t == null || !predicate.test(t)) continue;
            result = ensureCapacity(result, length + 1);
            result[length++] = t;
        }
        return resizeArray(result, length);
    }

    public <E extends Throwable> T[] newArrayFromWhere(final Iterable<? extends T> iterable, final Predicate<T, E> predicate) throws E {
        T[] result = emptyArray;
        int length = 0;
        if (iterable instanceof ArrayList) {
            final ArrayList<T> list = (ArrayList<T>) iterable;
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                final T t = list.get(i);
                if (predicate.test(t)) {
                    result = ensureCapacity(result, Math.min(length + 1, size));
                    result[length++] = t;
                }
            }
            return resizeArray(result, length);
        }

        for (final T t : iterable) {
            if (!predicate.test(t)) continue;
            result = ensureCapacity(result, length + 1);
            result[length++] = t;
        }
        return resizeArray(result, length);
    }

    public T[] removeNull(T[] array) {
        // Trims the array to the count that ObjectArrayUtils.pack returns; if that count equals
        // the length, the same array comes back.
        return resizeArray(array, ObjectArrayUtils.pack(array));
    }

    public T[] join(final T[] left, final T[] right) {
        // Null is returned only when both sides are null. With one side null, the result is a copy
        // of the other, never the argument itself.
        if (left == null && right == null) return null;
        if (left == null) return copyOfArray(right);
        if (right == null) return copyOfArray(left);

        final T[] result = newArray(left.length + right.length);
        ObjectArrayUtils.arraycopy(left, 0, result, 0, left.length);
        // The right part starts at left.length: lengths 2 and 3 give a 5-element array with right
        // at indexes 2..4.
        ObjectArrayUtils.arraycopy(right, 0, result, left.length, right.length);
        return result;
    }

    public T[] join(final T[]... array) {
        // Only the outer array is checked for null here.
        Arguments.require.notNull(array);
        final T[] result = newArray(ObjectArrayUtils.countElements(array));
        ObjectArrayUtils.arraycopy(array, result);
        return result;
    }

    public <K, E1 extends Throwable, E2 extends Throwable> void groupBy(final T[] array, final Function<T, K, E1> mapper, final Consumer<T[], E2> consumer) throws E1, E2 {
        // An empty array never reaches the consumer.
        if (array.length == 0) return;

        final K key = mapper.apply(array[0]);
        final int count = ObjectArrayUtils.count(array, element -> Objects.equals(mapper.apply(element), key));
        // When every element has the first element's key (compared with Objects.equals, so null
        // keys match), the consumer receives the input array itself, not a copy, in a single call.
        if (count == array.length) {
            consumer.accept(array);
            return;
        }

        // Otherwise the groups come out in HashMap order, which is unspecified, while each group
        // keeps input order. The mapper runs once more per element here.
        final Map<K, List<T>> map = new HashMap<>();
        for (T t : array) {
            final List<T> list = map.computeIfAbsent(mapper.apply(t), k -> new ArrayList<>());
            list.add(t);
        }
        for (List<T> list : map.values()) {
            final T[] subArray = newArrayFrom(list);
            consumer.accept(subArray);
        }
    }

    @Override
    public String toString() {
        // For example, "String" for strings and "byte[]" for jaggedByteArrays.
        return emptyArray.getClass().getComponentType().getSimpleName();
    }

    // S5a (region.TabularConfigFileColumnInfo): the array as a list, not copied
    public UnmodifiableList<T> listUnsafe(final T[] array) {
        // Writes to the array made afterwards show through in the list.
        return UnmodifiableList.asList(array);
    }

    // (used by region.AttributeDefs): a thread-safe growing array of this type, initialCapacity slots reserved
    public AtomicSparseArray<T> newAtomicSparseArray(final int initialCapacity) {
        return new AtomicSparseArray<>(this, initialCapacity);
    }

    // (used by time series display tree): arrays of tree nodes
    public static final Clasz<javax.swing.tree.DefaultMutableTreeNode> defaultMutableTreeNodes = get(javax.swing.tree.DefaultMutableTreeNode.class);

    /**
     * Hands the array to the consumer in chunks of chunkSize elements (with the index of the
     * chunk's first element); the last chunk is filled up with filler(index of its first missing
     * element).
     */
    public <E extends Throwable> void forEachChunk(final int chunkSize, final T[] array, final nl.ixvodex.util.function.BiConsumer<T[], Integer, E> consumer,
                                                   final java.util.function.IntFunction<T> filler) throws E {
        // For example, with chunkSize 4 and 10 elements, chunks start at 0, 4 and 8. The last
        // chunk holds two elements, with filler(10) in slots 2 and 3. Each chunk is a new array,
        // and an empty array produces no calls.
        for (int start = 0; start < array.length; start += chunkSize) {
            final int length = Math.min(chunkSize, array.length - start);
            final T[] chunk = newArray(chunkSize);
            System.arraycopy(array, start, chunk, 0, length);
            for (int i = length; i < chunkSize; i++) chunk[i] = filler.apply(start + length);
            consumer.accept(chunk, start);
        }
    }

    /** The values in order as an unmodifiable list. */
    public UnmodifiableList<T> list(final T[] values) {
        // The values are copied first, unlike listUnsafe, so later writes to values do not reach
        // the list.
        return UnmodifiableList.asList(copyOfArray(values));
    }
}
