package nl.ixvodex.util;

import java.util.concurrent.atomic.AtomicReferenceArray;

import nl.ixvodex.util.function.Consumer;

/**
 * Array of elements that grows as elements are added. Reads take no lock and see every element
 * added before the length they read; adds are serialized on this array. Slots may hold null.
 */
public final class AtomicSparseArray<T> {
    private volatile AtomicReferenceArray<T> array;
    private volatile int length = 0;

    // clasz is the element type of Clasz.newAtomicSparseArray; slots are held as objects
    AtomicSparseArray(final Clasz<T> clasz, final int initialCapacity) {
        Arguments.require.notNull(clasz).notNegative(initialCapacity);
        this.array = new AtomicReferenceArray<>(initialCapacity);
    }

    /**
     * One past the last index in use.
     */
    public int length() {
        return length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    /**
     * This array and its slots, not the elements.
     */
    public long getShallowMemorySize() {
        return MemorySizeUtils.getShallowSizeOfInstanceOf(AtomicSparseArray.class)
                + MemorySizeUtils.getShallowSizeOfInstanceOf(AtomicReferenceArray.class)
                + MemorySizeUtils.getShallowSizeOfObjectArray(array.length());
    }

    public <E extends Throwable> long sumLongSkipNull(final nl.ixvodex.util.function.ToLongFunction<? super T, E> function) throws E {
        final int length = this.length;
        final AtomicReferenceArray<T> array = this.array;
        long res = 0;
        for (int i = 0; i < length; i++) {
            final T element = array.get(i);
            if (element != null) res += function.applyAsLong(element);
        }
        return res;
    }

    public <E1 extends Throwable, E2 extends Throwable> void forEachNonNullWhere(final nl.ixvodex.util.function.Predicate<? super T, E1> predicate, final Consumer<? super T, E2> consumer) throws E1, E2 {
        final int length = this.length;
        final AtomicReferenceArray<T> array = this.array;
        for (int i = 0; i < length; i++) {
            final T element = array.get(i);
            if (element != null && predicate.test(element)) consumer.accept(element);
        }
    }

    public T get(final int index) {
        Arguments.require.validListIndex(length, index);
        return array.get(index);
    }

    /**
     * Appends element at index length().
     */
    public synchronized void add(final T element) {
        final int index = length;
        AtomicReferenceArray<T> array = this.array;
        if (index == array.length()) {
            // Grows by half plus one; the old array stays valid for readers until the new one is set.
            final AtomicReferenceArray<T> grown = new AtomicReferenceArray<>(index * 3 / 2 + 1);
            for (int i = 0; i < index; i++) grown.set(i, array.get(i));
            this.array = array = grown;
        }
        array.set(index, element);
        length = index + 1;
    }

    public <E extends Throwable> void forEachNonNull(final Consumer<? super T, E> consumer) throws E {
        final int length = this.length;
        final AtomicReferenceArray<T> array = this.array;
        for (int i = 0; i < length; i++) {
            final T element = array.get(i);
            if (element != null) consumer.accept(element);
        }
    }

    // (used by time series display tree): grows to at least length slots; new slots hold null
    public synchronized void ensureLength(final int length) {
        Arguments.require.notNegative(length);
        if (length <= this.length) return;
        AtomicReferenceArray<T> array = this.array;
        if (length > array.length()) {
            // Same growth as add; the old array stays valid for readers until the new one is set.
            final AtomicReferenceArray<T> grown = new AtomicReferenceArray<>(Math.max(length, this.length * 3 / 2 + 1));
            for (int i = 0; i < this.length; i++) grown.set(i, array.get(i));
            this.array = grown;
        }
        this.length = length;
    }

    // (used by time series display tree): stores element at index, growing the array when the index
    // lies beyond length()
    public synchronized void set(final int index, final T element) {
        Arguments.require.notNegative(index);
        if (index >= length) ensureLength(index + 1);
        array.set(index, element);
    }

    // (used by time series display tree): as set, returning the element that was there (null for a new
    // slot)
    public synchronized T getAndSet(final int index, final T element) {
        Arguments.require.notNegative(index);
        if (index >= length) ensureLength(index + 1);
        return array.getAndSet(index, element);
    }
}
