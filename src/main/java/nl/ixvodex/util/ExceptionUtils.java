/*
 * Static helpers for turning throwables into readable text and for controlling how they propagate.
 * getDeepestCause is the pivot: getMessage and appendStackTraceInformationToMessage read the
 * innermost cause, and getMessage phrases it through getDecoratedMessage by exact class, adding
 * stack locations for programming errors. isInterruption classifies interruption exceptions so the
 * uncheck variants can turn them into Interruption, while the close, dispose, ignore, logOnError
 * and run wrappers log or drop failures instead of throwing them. The remaining methods are
 * one-line guards that throw IllegalStateException or IOException when a condition holds.
 */
package nl.ixvodex.util;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileLockInterruptionException;
import java.nio.file.NoSuchFileException;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Runnable;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExceptionUtils {

	private static final Logger log = LogManager.getLogger();

	private ExceptionUtils() {
	}

	/**
	 * Prints each message down the cause chain, skipping one equal to the message just printed,
	 * then the full stack trace of the last throwable only. Example: A("x") caused by B("x")
	 * caused by C prints x once, then C's trace.
	 */
	public static String toString(Throwable t) {
		if (t == null)
			throw new IllegalArgumentException("t == null");

		StringWriter stringWriter = new StringWriter();
		try (PrintWriter printWriter = new PrintWriter(stringWriter)) {
			String previousMessage = null;
			while (t.getCause() != null) {
				if (previousMessage == null || !previousMessage.equals(t.getMessage())) {
					printWriter.println(t.getMessage());
					previousMessage = t.getMessage();
				}
				t = t.getCause();
			}
			t.printStackTrace(printWriter);
        }
        return stringWriter.toString();
    }

    public static String getStackTrace(Throwable t) {
        if (t == null)
            throw new IllegalArgumentException("t == null");

        StringWriter stringWriter = new StringWriter();
        try (PrintWriter printWriter = new PrintWriter(stringWriter)) {
        	t.printStackTrace(printWriter);
        }
        return stringWriter.toString();
    }

    /**
     * Follows getCause until null or a self-reference, returning t itself when it has no cause. If
     * the innermost throwable is a BatchUpdateException, its next SQLException replaces it, one
     * step only, and only when t had a cause at all.
     */
    public static Throwable getDeepestCause(Throwable t) {
        if (t == null)
            return null;
        if (t.getCause() == null)
            return t;
        if (t.getCause() == t)
            return t;
        Throwable cause = t.getCause();
        while (cause.getCause() != null && cause.getCause() != cause)
            cause = cause.getCause();
        if (cause instanceof BatchUpdateException) {
            SQLException se = (SQLException) cause;
            if (se.getNextException() != null)
                cause = se.getNextException();
        }
        return cause;
    }

    /**
     * Collects t's message and each cause's non-null message in chain order, joined by
     * TextUtils.join with newline; without a cause it returns t's message or the empty string.
     */
    public static String getAllMessages(Throwable t) {
        if (t == null)
            throw new IllegalArgumentException("t == null");
        String mt = t.getMessage();
        if (t.getCause() == null)
            return mt == null ? "" : mt;
        List<String> list = new ArrayList<>(4);
        if (mt != null)
            list.add(mt);
        for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
            mt = cause.getMessage();
            if (mt != null)
            list.add(mt);
        }
        return TextUtils.join(list, '\n', '\0');
    }

    /**
     * Append stack trace information to message (filenames and method names, no line numbers)
     */
    public static String appendStackTraceInformationToMessage(String baseMessage, Throwable exception) {
        // A null exception returns baseMessage untouched. Otherwise each part gets a ';' prefix.
        // Example: base Failed with deepest frames Foo.java/run then Foo.java/call gives
        // ;Failed;Foo.java;run;call.
        if (exception == null)
            return baseMessage;
        StringBuilder msg = new StringBuilder(16);
        Throwable deepestException = getDeepestCause(exception);
        append(msg, baseMessage);

        for (StackTraceElement e : deepestException.getStackTrace()) {
            append(msg, e.getFileName());
            append(msg, e.getMethodName());
        }
        return msg.toString();
    }

    private static void append(StringBuilder msg, String part) {
        if (part == null) return;
        // Skips a part already present anywhere in the text as a substring, not only as a whole
        // part, so run is dropped once runner has been added.
        if (msg.indexOf(part) != -1) return;
        msg.append(';');
        msg.append(part);
    }

    /**
     * t must not be null here, since its message is read before delegating.
     */
    public static String getMessage(Throwable t) {
        return getMessage(t.getMessage(), t);
    }

    public static String getMessage(String baseMessage, Throwable t) {
        // The literal text null counts as no message.
        if (TextUtils.equals(baseMessage, "null")) {
            baseMessage = null;
        }

        if (t == null)
            return TextUtils.defaultIfNull(baseMessage, "no message");

        // Combines the caller's text with the decorated message of the deepest cause, dropping
        // whichever one contains the other. Example: base Load failed with a FileNotFoundException
        // "a.txt" gives Load failed File not found a.txt; with base a.txt only the decorated text
        // remains.
        Throwable deepestException = getDeepestCause(t);
        String message = getDecoratedMessage(deepestException);

        if (baseMessage == null && message == null)
            return deepestException.getClass().getSimpleName() + " at " + getLocation(deepestException);
        // A decorated text ending in a space comes from a missing message, as when an IOException
        // without one leaves Read/Write error with its trailing space; the top frame location is
        // added so it still says something.
        if (baseMessage == null && deepestException.getMessage() == null && message.endsWith(" "))
            return message + "at " + getLocation(deepestException);
        if (message == null)
            return baseMessage;
        if (baseMessage == null)
            return message;
        if (message.contains(baseMessage))
            return message;
        if (baseMessage.contains(message))
            return baseMessage;
        return baseMessage + " " + message;
    }

    /**
     * Matches by exact class with getClass(), so subclasses such as a custom IOException fall
     * through to the generic name-based text. Argument, state and messaged null-pointer errors
     * name the second frame, the caller of the method that threw.
     */
    private static String getDecoratedMessage(Throwable t) {
        String message = TextUtils.defaultIfNull(t.getMessage(), "");
        if (t.getClass() == NoSuchFileException.class)
            return "File not found " + message;
        if (t.getClass() == FileNotFoundException.class)
            return "File not found " + message;
        if (t.getClass() == EOFException.class)
            return "Unexpected end of file " + message;
        if (t.getClass() == IOException.class)
            return "Read/Write error " + message;
        if (t.getClass() == IllegalArgumentException.class)
            return "Illegal argument " + message + " passed at " + getCallerLocation(t);
        if (t.getClass() == IllegalStateException.class)
            return "Illegal method call " + message + " caused by " + getCallerLocation(t);
        if (t.getClass() == NullPointerException.class && t.getMessage() != null)
            return "Not allowed null pointer " + message + " passed at " + getCallerLocation(t);
        if (t.getClass() == NullPointerException.class)
            return "Null pointer program error at " + getLocation(t);
        if (t.getClass() == IndexOutOfBoundsException.class)
            return "Index " + message + " out of bounds program error at " + getLocation(t);
        if (t.getClass() == OutOfMemoryError.class)
            return "Out of memory " + ByteSize.toString(MemoryManager.HEAP_SIZE) + " last piece of memory claim failed at " + getLocation(t);
        if (t.getClass() == StackOverflowError.class)
            return "Stack overflow program error  " + getLocation(t);
        // Generic form: readable class name plus message, with the throw location added only for
        // RuntimeException subclasses.
        String className = classNameToString(t.getClass());
        if (t instanceof RuntimeException)
            return className + " " + message + " at " + getLocation(t);

        if (className.isEmpty())
            return message;
        return className + " " + message;
    }

    /**
     * Strips a trailing exception word: if the conversion gives no such element exception, the
     * result is No such element.
     */
    private static String classNameToString(Class clazz) {
        String className = TextUtils.fromCamelToLowerCaseWithSpaces(clazz.getSimpleName());
        if (className.endsWith(" exception"))
            className = className.substring(0, className.length() - " exception".length());
        return TextUtils.toFirstLetterUppercase(className);
    }

    /**
     * Top frame as class.method:line, or empty when there is no stack trace.
     */
    private static String getLocation(Throwable t) {
        if (t == null)
            return "";
        StackTraceElement[] st = t.getStackTrace();
        if (st.length == 0)
            return "";
        StackTraceElement ste = st[0];
        return ste.getClassName() + '.' + ste.getMethodName() + ':' + ste.getLineNumber();
    }

    /**
     * Second frame, the method that called the one that threw; falls back to the top frame when
     * only one exists.
     */
    private static String getCallerLocation(Throwable t) {
        if (t == null)
            return "";
        StackTraceElement[] st = t.getStackTrace();
        if (st.length == 0)
            return "";
        StackTraceElement ste = st.length > 1 ? st[1] : st[0];
        return ste.getClassName() + '.' + ste.getMethodName() + ':' + ste.getLineNumber();
    }

    /**
     * Exact class comparisons, so subclasses of these types are not counted. The Lucene type is
     * matched by name, so no compile-time dependency on it is needed.
     */
    public static boolean isInterruption(Throwable t) {
        Class c = t.getClass();
        if (c == InterruptedIOException.class)
            return true;
		if (c == Interruption.class)
			return true;
        if (c == InterruptedException.class) // does not extend IOException !
            return true;
        if (c == ClosedByInterruptException.class) // extends AsynchronousCloseException extends ClosedChannelException
            return true;
        if (c == FileLockInterruptionException.class)
            return true;
        String cn = c.getName();
        if (cn.equals("org.apache.lucene.util.ThreadInterruptedException"))
            return true;
        return false;
    }

	/**
	 * Errors and Exceptions are rethrown unchanged; any other Throwable is wrapped in a new
	 * Exception as its cause.
	 */
	public static void rethrowException(Throwable t) throws Exception {
		if (t instanceof Error)
			throw (Error) t;
		if (t instanceof Exception)
			throw (Exception) t;
		throw new Exception(t);
	}

	public static void close(AutoCloseable close) {
		if (close == null)
			return;

		try {
			close.close();
		} catch (Interruption ie) {
			log.error("Program error. Close methods are not allowed to throw interruptions", ie);
			// An Interruption is not rethrown; setting the interrupt flag keeps the request
			// visible to the caller's later checks.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public static void dispose(Disposable disposable) {
		if (disposable == null)
			return;

		try {
			disposable.dispose();
		} catch (Interruption ie) {
			log.error("Program error. Dispose methods are not allowed to throw interruptions", ie);
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/** Runs the code and drops any exception it throws. */
	public static void ignore(Runnable<Exception> runnable) {
		if (runnable == null) return;
		try {
			// Errors still propagate; only Exception subclasses are dropped.
			runnable.run();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Like ignore, but each Exception is logged as an error.
	 */
	public static void logOnError(Runnable<Exception> runnable) {
		if (runnable == null)
			return;

		try {
			runnable.run();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Exceptions are logged and swallowed, Errors rethrown, and any other Throwable wrapped in an
	 * Error.
	 */
	public static <E extends Throwable> void run(Runnable<E> runnable)  {
		if (runnable == null)
			return;

		try {
			runnable.run();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} catch (Error e) {
			throw e;
		} catch (Throwable t) {
			throw new Error(t);
		}
	}

	/**
	 * Unchecked throwables pass through unchanged; a checked interruption becomes a new
	 * Interruption with the original dropped, and any other checked throwable is wrapped in a
	 * RuntimeException.
	 */
	public static <E extends Throwable> void uncheck(Runnable<E> runnable) {

		try {
			runnable.run();
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable e) {
			if (isInterruption(e))
				throw new Interruption();
			throw new RuntimeException(e);
		}
	}

	public static <T, E extends Throwable> T uncheck(Supplier<T, E> supplier) {

		try {
			return supplier.get();
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable e) {
			if (isInterruption(e))
				throw new Interruption();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Like uncheck, but non-interruption checked throwables are rethrown as themselves under the
	 * declared type E.
	 */
	public static <T, E extends Throwable> T uncheckInterrupted(Supplier<T, E> supplier) throws E {

		try {
			return supplier.get();
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable e) {
			if (isInterruption(e))
				throw new Interruption();
			throw e;
		}
	}

	/**
	 * Calls handler with the original param when function returns null, then returns null itself;
	 * a non-null value is returned without calling handler.
	 */
	public static <T, I, E1 extends Throwable, E2 extends Throwable>
	T onNull(I param, Function<I,T,E1> function, Consumer<I,E2> handler) throws E1,E2 {

		T value = function.apply(param);
		if (value != null)
			return value;

		handler.accept(param);
		return null;
	}

	/**
	 * On a null result, message turns param into text and creator builds the throwable from that
	 * text, which is then thrown.
	 */
	public static <T, I, E1 extends Throwable, E2 extends Throwable, E3 extends Throwable>
	T onNullThrow(I param, Function<I,T,E1> function, Function<String,E2,E2> creator, Function<I,String,E3> message) throws E1,E2,E3 {

		T value = function.apply(param);
		if (value != null)
			return value;

		E2 throwable = creator.apply(message.apply(param));
		throw throwable;
	}

	/**
	 * Throws t unchanged while the compiler sees no checked exception; the RuntimeException return
	 * type lets callers write throw sneakyThrow(t) so the compiler knows the path ends.
	 */
	public static RuntimeException sneakyThrow(Throwable t) {

		sneakyThrow0(t);

		// should never be reached
		return new RuntimeException();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow0(Throwable t) throws T {
		// T is inferred as RuntimeException at the call site, so the erased cast does nothing at
		// run time and t is thrown as it is.
		throw (T) t;
	}

	/**
	 * Walks the whole cause chain, skipping throwables without a message; returns true at the
	 * first message containing fragment.
	 */
	public static boolean messageContains(Throwable source, String fragment) {

		for (Throwable throwable = source; throwable != null; throwable = throwable.getCause()) {

			String message = throwable.getMessage();
			if (message == null)
				continue;

			if (message.contains(fragment))
				return true;
		}

		return false;
	}

	/**
	 * False for an empty fragment list.
	 */
	public static boolean messageContainsAnyOf(Throwable source, String... fragments){

		for (String fragment : fragments)
			if (messageContains(source, fragment))
				return true;

		return false;
	}

    // S5a (region.LocationRelations): an IllegalStateException with the message made from
    // format and arg when condition holds
    public static void illegalStateWhen(boolean condition, String format, String arg) {
        if (condition) throw new IllegalStateException(String.format(format, arg));
    }

    // (used by MessageResourceBundle): an IllegalStateException with message when
    // predicate holds
    public static void illegalStateWhen(boolean predicate, String message) throws IllegalStateException {
        if (!predicate) return;
        throw new IllegalStateException(message);
    }

    public static void illegalStateWhen(boolean condition, String format, Object arg) {
        if (condition) throw new IllegalStateException(String.format(format, arg));
    }

    /**
     * Throws with no message at all.
     */
    public static void illegalStateWhen(boolean predicate) throws IllegalStateException {
        if (predicate) throw new IllegalStateException();
    }

    // (used by region.AttributeDefs): the message formatted with two arguments
    // (used by TimeSeriesViewUtils): as below with three arguments for the message format
    public static void illegalStateWhen(boolean predicate, String messageFormat, Object arg1, Object arg2, Object arg3) throws IllegalStateException {
        if (predicate) throw new IllegalStateException(String.format(messageFormat, arg1, arg2, arg3));
    }

    public static void illegalStateWhen(boolean predicate, String messageFormat, Object arg1, Object arg2) throws IllegalStateException {
        if (!predicate) return;
        throw new IllegalStateException(String.format(messageFormat, arg1, arg2));
    }

    /**
     * Throws an IOException with the message when the condition holds.
     */
    public static void ioExceptionWhen(boolean condition, String message) throws java.io.IOException {
        if (condition) throw new java.io.IOException(message);
    }

    /**
     * Throws an IOException with String.format(format, args) when the condition holds.
     */
    public static void ioExceptionWhen(boolean condition, String format, Object... args) throws java.io.IOException {
        // String.format runs only when condition is true, so args are not formatted on the passing
        // path.
        if (condition) throw new java.io.IOException(String.format(format, args));
    }
}
