package nl.ixvodex.util;

import java.util.Arrays;

/**
 * A string array that is equal to another wrapper holding equal strings in the same order, so it
 * can be a key in a set.
 */
public final class StringArrayWrapper implements CharSequence {
    public static final Clasz<StringArrayWrapper> clasz = Clasz.get(StringArrayWrapper.class);

    private final String[] array;

    public StringArrayWrapper(String[] array) {
        this.array = array;
    }

    public String[] getArray() {
        return array;
    }

    /**
     * As text (e.g. a tool tip of several lines) the strings are joined with new lines.
     */
    @Override
    public String toString() {
        return String.join("\n", array);
    }

    @Override
    public int length() {
        return toString().length();
    }

    @Override
    public char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringArrayWrapper && Arrays.equals(array, ((StringArrayWrapper) o).array);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(array);
    }
}
