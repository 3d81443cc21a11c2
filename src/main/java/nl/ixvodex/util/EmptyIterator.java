package nl.ixvodex.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over nothing. One shared instance serves every element type.
 */
public final class EmptyIterator<T> implements Iterator<T> {
    private static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Iterator<T> getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public T next() {
        throw new NoSuchElementException();
    }

    // (used by MultiHashMap): the shared instance as a raw constant
    public static final Iterator EMPTY_ITERATOR = INSTANCE;
}
