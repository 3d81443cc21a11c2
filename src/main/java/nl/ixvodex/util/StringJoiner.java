package nl.ixvodex.util;

/**
 * Joins texts with a separator, skipping null (missing) items.
 */
public final class StringJoiner {
    private final String separator;
    private final StringBuilder builder = new StringBuilder();
    private boolean empty = true;

    private StringJoiner(String separator) {
        this.separator = separator;
    }

    /**
     * A joiner that leaves out null items, so no separators pile up for them.
     */
    public static StringJoiner newSkipMissing(String separator) {
        return new StringJoiner(separator);
    }

    public StringJoiner add(Object item) {
        if (item == null) return this;
        if (!empty) builder.append(separator);
        builder.append(item);
        empty = false;
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * The length of the text joined so far.
     */
    public int length() {
        return builder.length();
    }

    // S5a (WarmStateSelection): adds String.format(format, args) as one item
    public StringJoiner format(String format, Object... args) {
        return add(String.format(format, args));
    }

    /**
     * Adds item only when condition holds.
     */
    public StringJoiner addIf(boolean condition, Object item) {
        return condition ? add(item) : this;
    }
}
