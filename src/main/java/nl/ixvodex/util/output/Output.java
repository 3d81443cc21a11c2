package nl.ixvodex.util.output;

/**
 * Out parameters: a method fills the holder it is given, and the caller reads the value after
 * the call.
 */
public final class Output {

    private Output() {
    }

    public static IntegerOutput of(int value) {
        return new IntegerOutput(value);
    }

    public static BooleanOutput of(boolean value) {
        return new BooleanOutput(value);
    }

    public static LongOutput of(long value) {
        return new LongOutput(value);
    }
}
