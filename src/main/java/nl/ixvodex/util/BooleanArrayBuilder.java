package nl.ixvodex.util;

/**
 * Collects booleans and builds a boolean array, the primitive counterpart of ArrayBuilder.
 */
public class BooleanArrayBuilder {
    private boolean[] array = Clasz.booleans.emptyArray();
    private int size = 0;

    BooleanArrayBuilder() {
    }

    public void add(boolean element) {
        array = Clasz.booleans.ensureCapacity(array, size, size + 1);
        array[size++] = element;
    }

    public boolean[] build() {
        return Clasz.booleans.copyOfArrayRange(array, 0, size);
    }
}
