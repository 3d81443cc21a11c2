package nl.ixvodex.util.output;

/**
 * A long out parameter, made with Output.of(long).
 */
public final class LongOutput {
    private long value;

    LongOutput(long value) {
        this.value = value;
    }

    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value;
    }
}
