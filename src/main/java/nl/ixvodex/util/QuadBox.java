package nl.ixvodex.util;

/**
 * Holds four objects that are replaced at once, for example the task run, its row id, its
 * workflow and the thread running it.
 */
public class QuadBox<T0, T1, T2, T3> {
    private final T0 value0;
    private final T1 value1;
    private final T2 value2;
    private final T3 value3;

    public QuadBox(T0 value0, T1 value1, T2 value2, T3 value3) {
        this.value0 = value0;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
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

    public T3 getValue3() {
        return value3;
    }
}
