package nl.ixvodex.fews.system.plugin.report.functions;

public interface TemplateFunction {
    String getKey();

    Object parse(String[] arguments) throws Exception;

    /**
     * Implementations index arguments directly, relying on the count staying within these bounds.
     */
    int minArgCount();

    int maxArgCount();

    /**
     * True if an empty string is allowed as result.
     * Returns true by default.
     */
    default boolean missingResultAllowed(String[] arguments) {
        return true;
    }
}
