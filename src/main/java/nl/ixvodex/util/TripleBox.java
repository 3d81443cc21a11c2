/*
 * Holds three values in final fields and compares them by value. equals compares each position
 * with ObjectUtils.equals, and hashCode folds the three hashes with the factor 31, with null
 * counting as 0, so equal boxes hash alike and can serve as map keys.
 */
package nl.ixvodex.util;

/**
 * Holds three objects, for example three arrays that are replaced at once or a map key of three
 * parts.
 */
public class TripleBox<T0, T1, T2> {
    public static final Clasz<TripleBox> clasz = Clasz.get(TripleBox.class);

    private final T0 value0;
    private final T1 value1;
    private final T2 value2;

    public TripleBox(T0 value0, T1 value1, T2 value2) {
        this.value0 = value0;
        this.value1 = value1;
        this.value2 = value2;
    }

    public T0 getValue0() {
        return value0;
    }

    public T1 getValue1() {
        return value1;
    }

    public T2 getValue2() {
        return value2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses, and type arguments are not checked, so boxes holding
        // equal values are equal whatever their declared types.
        if (!(o instanceof TripleBox)) return false;
        TripleBox<?, ?, ?> other = (TripleBox<?, ?, ?>) o;
        return ObjectUtils.equals(value0, other.value0) && ObjectUtils.equals(value1, other.value1) && ObjectUtils.equals(value2, other.value2);
    }

    @Override
    public int hashCode() {
        // Example: part hashes 1, 2 and 3 give (1 * 31 + 2) * 31 + 3 = 1026.
        int res = value0 == null ? 0 : value0.hashCode();
        res = 31 * res + (value1 == null ? 0 : value1.hashCode());
        return 31 * res + (value2 == null ? 0 : value2.hashCode());
    }

    @Override
    public String toString() {
        return "(" + value0 + ", " + value1 + ", " + value2 + ')';
    }
}
