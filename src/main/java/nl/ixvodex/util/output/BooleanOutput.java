package nl.ixvodex.util.output;

/**
 * A boolean out parameter, made with Output.of(boolean).
 */
public final class BooleanOutput {
    private boolean value;

    BooleanOutput(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
