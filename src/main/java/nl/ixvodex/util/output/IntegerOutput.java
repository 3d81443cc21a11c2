package nl.ixvodex.util.output;

/**
 * An int out parameter, made with Output.of(int).
 */
public final class IntegerOutput {
    private int value;

    IntegerOutput(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
