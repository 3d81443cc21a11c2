/*
 * Wraps a non-null value so that hash-based collections compare it with a supplied equals
 * predicate and hash function instead of its own. Two wrappers are equal only when their values
 * share a runtime class and the predicate accepts them, and the hash comes from the function
 * alone.
 */
package nl.ixvodex.util;

import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.ToIntFunction;

/**
 * Wraps a value so that collections compare it with the given equals predicate and hash code
 * function instead of the value's own equals and hashCode.
 */
public final class OverrideEqualsWrapper<T> {
    private final T value;
    private final BiPredicate<? super T, ? super T, ? extends Error> equalsPredicate;
    private final ToIntFunction<? super T, ? extends Error> hashCodeFunction;

    public OverrideEqualsWrapper(T value, BiPredicate<? super T, ? super T, ? extends Error> equalsPredicate, ToIntFunction<? super T, ? extends Error> hashCodeFunction) {
        // All three are required non-null, so equals, hashCode and toString dereference them
        // without checks.
        Arguments.require.notNull(value).notNull(equalsPredicate).notNull(hashCodeFunction);
        this.value = value;
        this.equalsPredicate = equalsPredicate;
        this.hashCodeFunction = hashCodeFunction;
    }

    public T get() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OverrideEqualsWrapper)) return false;
        @SuppressWarnings("unchecked")
        OverrideEqualsWrapper<T> other = (OverrideEqualsWrapper<T>) o;
        // Values of different runtime classes are never equal, even if the predicate would accept
        // them, so the predicate only sees same-class pairs.
        if (value.getClass() != other.value.getClass()) return false;
        return equalsPredicate.test(value, other.value);
    }

    @Override
    public int hashCode() {
        // Values the predicate calls equal must get equal hashes here, or HashMap and HashSet
        // lookups miss them.
        return hashCodeFunction.applyAsInt(value);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
