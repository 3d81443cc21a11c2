package nl.ixvodex.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over several sorted iterators as one sorted sequence, smallest first in the natural
 * order of the elements. Each source must itself be sorted.
 */
public final class CompoundSortedIterator<T extends Comparable<? super T>> implements Iterator<T> {
    private final Iterator<T>[] sources;
    // The next element of each source, null when that source is done
    private final Object[] heads;

    @SuppressWarnings("unchecked")
    public CompoundSortedIterator(Iterator<T>[] sources) {
        this.sources = sources;
        this.heads = new Object[sources.length];
        for (int i = 0; i < sources.length; i++) {
            heads[i] = sources[i].hasNext() ? sources[i].next() : null;
        }
    }

    @Override
    public boolean hasNext() {
        for (Object head : heads) {
            if (head != null) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T next() {
        int best = -1;
        for (int i = 0; i < heads.length; i++) {
            if (heads[i] == null) continue;
            if (best == -1 || ((T) heads[i]).compareTo((T) heads[best]) < 0) best = i;
        }
        if (best == -1) throw new NoSuchElementException();
        T res = (T) heads[best];
        heads[best] = sources[best].hasNext() ? sources[best].next() : null;
        return res;
    }
}
