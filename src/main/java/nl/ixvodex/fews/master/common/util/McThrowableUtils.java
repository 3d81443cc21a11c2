package nl.ixvodex.fews.master.common.util;

public class McThrowableUtils {

	/**
	 * Recurse down the cause tree to find the deepest cause of this throwable.
	 * 
	 * @param t throwable, may be null
	 * @return the deepest cause of the given throwable, the given throwable if it has no cause, or null if t is null
	 */
	public static Throwable getDeepestCause(Throwable t) {
		if (t == null)
			return null;
		Throwable result = t;
		while (result.getCause() != null)
			result = result.getCause();
		return result;
	}

	/**
	 * Returns "Class.method:line: message" from the top stack frame of the deepest cause. Without
	 * frames it uses the simple class name instead, and it gives "" for null.
	 */
	public static String getBriefDeepestCauseMessage(final Throwable throwable) {
		final Throwable cause = getDeepestCause(throwable);
		if (cause == null) return "";

		final StackTraceElement[] stes = cause.getStackTrace();
		final String message = cause.getMessage() == null ? "" : (": " + cause.getMessage());
		if (stes != null && stes.length > 0 && stes[0] != null) {
			return stes[0].getClassName() + "." + stes[0].getMethodName() + ":"
				+ stes[0].getLineNumber() + message;
		} else return cause.getClass().getSimpleName() + message;
	}
}
