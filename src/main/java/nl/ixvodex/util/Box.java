package nl.ixvodex.util;

/**
 * Holds two objects, for example a map value that is a pair.
 */
public class Box<T0, T1> {
    private final T0 object0;
    private final T1 object1;

    public Box(T0 object0, T1 object1) {
        this.object0 = object0;
        this.object1 = object1;
    }

    public T0 getObject0() {
        return object0;
    }

    public T1 getObject1() {
        return object1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Box)) return false;
        Box<?, ?> other = (Box<?, ?>) o;
        return ObjectUtils.equals(object0, other.object0) && ObjectUtils.equals(object1, other.object1);
    }

    @Override
    public int hashCode() {
        return 31 * (object0 == null ? 0 : object0.hashCode()) + (object1 == null ? 0 : object1.hashCode());
    }

    @Override
    public String toString() {
        return "(" + object0 + ", " + object1 + ')';
    }

    // (used by grid display): for typed arrays and lists of boxes
    @SuppressWarnings("rawtypes")
    public static final Clasz<Box> clasz = Clasz.get(Box.class);
}
