package nl.ixvodex.fews.master.common.util;

/**
 * Utilities for Throwable's.
 */
public class ThrowableUtils
{
    /**
     * Get the deepest cause of the Throwable t
     *
     * @return null only when t is null
     */
    public static Throwable getDeepestCause(Throwable t)
    {
        if (t == null)
            return null;

        while (t.getCause() != null)
        {
            t = t.getCause();
        }
        return t;
    }

    /**
     * Get class.method:linenumber (message)
     */
    public static String getBriefDeepestCauseMessage(Throwable t)
    {
        // Null gives an empty string.
        t = getDeepestCause(t);
        if (t == null)
            return "";

        StackTraceElement[] stackTrace = t.getStackTrace();
        String message = t.getMessage() == null ? "" : ": " + t.getMessage();

        if (stackTrace != null && stackTrace.length > 0 && stackTrace[0] != null)
        {
            // Uses the top frame, e.g. "pkg.Foo.bar:42: boom".
            return stackTrace[0].getClassName() + '.' + stackTrace[0].getMethodName() + ':' + stackTrace[0].getLineNumber() + message;
        }
        else
        {
            // Without stack frames, falls back to the simple class name, e.g. "IOException: boom".
            return t.getClass().getSimpleName() + message;
        }
    }
}
