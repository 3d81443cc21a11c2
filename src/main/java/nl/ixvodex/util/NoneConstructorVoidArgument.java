package nl.ixvodex.util;

/**
 * The argument of a private constructor that makes the shared NONE instance of a None type.
 */
public final class NoneConstructorVoidArgument {
    public static final NoneConstructorVoidArgument INSTANCE = new NoneConstructorVoidArgument();

    private NoneConstructorVoidArgument() {
    }
}
