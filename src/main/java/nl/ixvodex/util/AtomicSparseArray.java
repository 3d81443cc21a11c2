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
}
