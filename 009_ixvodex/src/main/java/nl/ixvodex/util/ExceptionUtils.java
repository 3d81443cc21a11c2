/*
 * Static helpers that turn throwables into readable text and that throw, rethrow or swallow
 * exceptions. toString, getAllMessages and getMessage walk cause chains. getMessage merges a
 * caller message with text for the deepest cause, which getDecoratedMessage phrases by exact
 * exception class and marks with a stack frame location. close, dispose, logOnError and run log
 * failures instead of propagating them. uncheck and throwAnyway let checked exceptions escape
 * lambdas, and the illegalStateWhen, illegalArgumentWhen and require families throw only when
 * their condition calls for it.
 */
package nl.ixvodex.util;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.file.NoSuchFileException;
import java.sql.BatchUpdateException;
import java.sql.SQLException;

import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExceptionUtils {
    private static final Logger log = LogManager.getLogger();

    private ExceptionUtils() {
    }

    /**
     * Prints each message down the cause chain, skipping one equal to the previously printed
     * message, then the full stack trace of the root cause only. Example: A("x") caused by B("x")
     * caused by C prints "x" once and then C's trace.
     */
    public static String toString(Throwable t) {
        if (t == null) throw new IllegalArgumentException("t == null");
        StringWriter sw = new StringWriter();
        try (PrintWriter pw = new PrintWriter(sw)) {
            Throwable aligned = t;
            // Starts as null, so the first message is always printed; a null message prints as
            // "null" and leaves prev null.
            String prev = null;
            while (aligned.getCause() != null) {
                if (prev == null || !prev.equals(aligned.getMessage())) {
                    pw.println(aligned.getMessage());
                    prev = aligned.getMessage();
                }
                aligned = aligned.getCause();
            }
            aligned.printStackTrace(pw);
        }
        return sw.toString();
    }

    public static String getStackTrace(Throwable t) {
        if (t == null) throw new IllegalArgumentException("t == null");
        StringWriter sw = new StringWriter();
        try (PrintWriter pw = new PrintWriter(sw)) {
            t.printStackTrace(pw);
        }
        return sw.toString();
    }

    /**
     * Follows causes until one has no cause or is its own cause. When that root is a
     * BatchUpdateException with a chained next exception, that next exception is returned instead.
     */
    public static Throwable getDeepestCause(Throwable t) {
        if (t == null) return null;
        if (t.getCause() == null) return t;
        if (t.getCause() == t) return t;

        Throwable next = t.getCause();
        while (next.getCause() != null && next.getCause() != next)
            next = next.getCause();

        if (next instanceof BatchUpdateException) {
            SQLException nextException = (SQLException) next;
            if (nextException.getNextException() != null)
                return nextException.getNextException();
        }
        return next;
    }

    /**
     * A throwable without a cause returns its own message, or "" when that is null. Otherwise
     * every non-null message from the top down is joined with newlines.
     */
    public static String getAllMessages(Throwable t) {
        if (t == null) throw new IllegalArgumentException("t == null");
        String firstMessage = t.getMessage();
        if (t.getCause() == null) return firstMessage == null ? "" : firstMessage;

        StringJoiner allMessages = StringJoiner.newSkipMissing("\n");
        if (firstMessage != null)
            allMessages.add(firstMessage);
        t = t.getCause();
        while (t != null) {
            String message = t.getMessage();
            if (message != null) {
                allMessages.add(message);
            }
            t = t.getCause();
        }
        return allMessages.toString();
    }

    /**
     * Skips null and any text already present anywhere in result as a substring, and prefixes each
     * appended part with ';'.
     */
    private static void append(StringBuilder result, String s) {
        if (s == null) return;
        if (result.indexOf(s) != -1) return;
        result.append(';').append(s);
    }

    public static String getMessage(Throwable t) {
        // Dereferences t, so a null throwable throws NullPointerException here, unlike the
        // two-argument overload.
        return getMessage(t.getMessage(), t);
    }

    public static String getMessage(String message, Throwable t) {
        // The literal text "null" and blank strings count as having no message.
        if (TextUtils.equals(message, "null")) message = null;
        if (message != null && message.isBlank()) message = null;

        if (t == null) {
            return TextUtils.defaultIfNull(message, "no message");
        }

        Throwable deepestCause = getDeepestCause(t);
        String causeMessage = getDecoratedMessage(deepestCause);

        if (message == null && causeMessage == null) {
            return deepestCause.getClass().getSimpleName() + " at " + getLocation(deepestCause);
        }
        // Covers a deepest cause with no message whose decorated text ends in a space. Example: an
        // IOException without a message becomes "Read/Write error " and then "Read/Write error at
        // pkg.Cls.method:42".
        if (message == null && deepestCause.getMessage() == null && causeMessage.endsWith(" ")) {
            return causeMessage + "at " + getLocation(deepestCause);
        }
        if (causeMessage == null) return message;
        if (message == null) return causeMessage;

        // Avoids repeating text. With the message "load failed" and the cause text "Read/Write
        // error load failed", only the cause text is returned.
        if (causeMessage.contains(message)) return causeMessage;
        if (message.contains(causeMessage)) return message;

        return message + " " + causeMessage;
    }

    /**
     * Matches classes with ==, so a subclass of a listed type falls through to the generic
     * branches at the end.
     */
    private static String getDecoratedMessage(Throwable t) {
        String message = TextUtils.defaultIfNull(t.getMessage(), "");
        if (t.getClass() == NoSuchFileException.class)
            return "File not found " + message;
        if (t.getClass() == FileNotFoundException.class)
            return "File not found " + message;
        if (t.getClass() == UnknownHostException.class && !message.isEmpty())
            return message;
        if (t.getClass() == EOFException.class)
            return "Unexpected end of file " + message;
        if (t.getClass() == IOException.class)
            return "Read/Write error " + message;
        // getCallerLocation reports the second stack frame, the method that called the one where
        // the exception was created.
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
        if (t.getClass() == OutOfMemoryError.class) {

            if (messageContains(t, "not enough memory to create image"))
                return String.format("%s %s", t.getMessage(), getLocation(t));

            if (messageContains(t, "Out of swap space"))
                return String.format("Configured -Xmx %s should be smaller than the available RAM at the host %s minus non heap memory and memory usage by other processed", ByteSize.toString(MemoryManager.HEAP_SIZE), ByteSize.toString(MemoryManager.OS_RAM_SIZE));

            return "Out of memory " + ByteSize.toString(MemoryManager.HEAP_SIZE) + " last piece of memory claim failed at " + getLocation(t);
        }
        if (t.getClass() == StackOverflowError.class)
            return "Stack overflow program error  " + getLocation(t);

        // Strips a trailing " exception" from the spaced, lower-cased simple name and then
        // capitalises the first letter.
        String type = classNameToString(t.getClass());

        // RuntimeException subclasses not matched above get a location; SQLExceptions get their
        // SQL state and error code instead.
        if (t instanceof RuntimeException) return type + " " + message + " at " + getLocation(t);
        if (t instanceof SQLException)
            return type + " " + message + ", sqlState: " + ((SQLException) t).getSQLState() + ", errorCode: " + ((SQLException) t).getErrorCode();
        // An anonymous class has an empty simple name, so only the message is returned for it.
        if (type.isEmpty()) return message;
        return type + " " + message;
    }

    private static String classNameToString(Class<? extends Throwable> c) {
        String typeName = TextUtils.fromCamelToLowerCaseWithSpaces(c.getSimpleName());
        if (typeName.endsWith(" exception"))
            typeName = typeName.substring(0, typeName.length() - " exception".length());
        return TextUtils.toFirstLetterUppercase(typeName);
    }

    private static String getLocation(Throwable t) {
        if (t == null) return "";
        StackTraceElement[] st = t.getStackTrace();
        if (st.length == 0) return "";
        // The first frame is where the throwable was created, formatted as Class.method:line.
        StackTraceElement element = st[0];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }

    private static String getCallerLocation(Throwable t) {
        if (t == null) return "";
        StackTraceElement[] st = t.getStackTrace();
        if (st.length == 0) return "";
        // Falls back to the first frame when the trace has only one element.
        StackTraceElement element = st.length > 1 ? st[1] : st[0];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }

    /**
     * Errors and Exceptions are rethrown unchanged; any other Throwable is wrapped in a new
     * Exception.
     */
    public static void rethrowException(Throwable throwable) throws Exception {
        ThreadUtils.checkInterrupted();
        if (throwable instanceof Error)
            throw (Error) throwable;
        if (throwable instanceof Exception)
            throw (Exception) throwable;
        throw new Exception(throwable);
    }

    public static void close(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Interruption e) {
            log.error("Program error. Close methods are not allowed to throw interruptions %s", e);
            ThreadUtils.interrupt(Thread.currentThread());
        } catch (Exception e) {
            log.error(e);
        }
    }

    public static void dispose(Disposable disposable) {
        if (disposable == null) return;
        try {
            disposable.dispose();
        } catch (Interruption e) {
            log.error("Program error. Dispose methods are not allowed to throw interruptions\n{}", TextUtils.join(e.getStackTrace(), '\n'));
            ThreadUtils.interrupt(Thread.currentThread());
        } catch (Exception e) {
            log.error(e);
        }
    }

    public static void logOnError(nl.ixvodex.util.function.Runnable<Exception> runnable) {
        if (runnable == null) return;
        try {
            runnable.run();
        } catch (Exception e) {
            log.error(e);
        }
    }

    public static void ignore(nl.ixvodex.util.function.Runnable<Exception> runnable) {
        if (runnable == null) return;
        try {
            runnable.run();
        } catch (Exception ignore) {
        }
    }

    /**
     * Logs Exceptions and rethrows Errors; any other Throwable is wrapped in an Error, so nothing
     * checked escapes.
     */
    public static <E extends Throwable> void run(nl.ixvodex.util.function.Runnable<E> runnable) {
        if (runnable == null) return;
        try {
            runnable.run();
        } catch (Exception e) {
            log.error(e);
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new Error(t);
        }
    }

    /**
     * Rethrows RuntimeExceptions and Errors unchanged and wraps checked throwables in
     * RuntimeException, calling checkInterrupted first in both cases.
     */
    public static <E extends Throwable> void uncheck(nl.ixvodex.util.function.Runnable<E> runnable) {
        try {
            runnable.run();
        } catch (RuntimeException | Error e) {
            ThreadUtils.checkInterrupted();
            throw e;
        } catch (Throwable exception) {
            ThreadUtils.checkInterrupted();
            throw new RuntimeException(exception);
        }
    }

    /**
     * Rethrows whatever the runnable throws unchanged, including checked exceptions, without
     * declaring them.
     */
    public static <E extends Throwable> void throwAnyway(nl.ixvodex.util.function.Runnable<E> runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static <T, E extends Throwable> T uncheck(Supplier<T, E> runnable) {
        try {
            return runnable.get();
        } catch (RuntimeException | Error e) {
            ThreadUtils.checkInterrupted();
            throw e;
        } catch (Throwable exception) {
            ThreadUtils.checkInterrupted();
            throw new RuntimeException(exception);
        }
    }

    /**
     * The type argument is erased, so the cast in sneakyThrow0 is never checked and the original
     * throwable propagates as is. The return statement is never reached; it exists so callers can
     * write "throw sneakyThrow(e)".
     */
    public static RuntimeException sneakyThrow(Throwable e) {
        ExceptionUtils.<RuntimeException>sneakyThrow0(e);
        return new RuntimeException();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow0(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Checks the throwable and every cause in turn, returning true as soon as one message contains
     * the substring.
     */
    public static boolean messageContains(Throwable throwable, String messageSubString) {
        Throwable t = throwable;
        while (t != null) {
            String message = t.getMessage();
            if (message != null && message.contains(messageSubString))
                return true;
            t = t.getCause();
        }
        return false;
    }

    public static boolean messageContainsAnyOf(Throwable throwable, String... messageSubStrings) {
        for (String subString : messageSubStrings)
            if (messageContains(throwable, subString))
                return true;
        return false;
    }

    /**
     * Throws when the predicate is true, the opposite sense of requireTrue.
     */
    public static void illegalStateWhen(boolean predicate) throws IllegalStateException {
        if (!predicate) return;
        throw new IllegalStateException();
    }

    public static void illegalStateWhen(boolean predicate, String message) throws IllegalStateException {
        if (!predicate) return;
        throw new IllegalStateException(message);
    }

    public static void illegalStateWhen(boolean predicate, String messageFormat, Object arg) throws IllegalStateException {
        if (!predicate) return;
        throw new IllegalStateException(String.format(messageFormat, arg));
    }

    public static void illegalStateWhen(boolean predicate, String messageFormat, Object arg1, Object arg2) throws IllegalStateException {
        if (!predicate) return;
        throw new IllegalStateException(String.format(messageFormat, arg1, arg2));
    }

    public static void illegalStateWhen(boolean predicate, String messageFormat, Object... args) throws IllegalStateException {
        if (!predicate) return;
        throw new IllegalStateException(String.format(messageFormat, args));
    }

    /**
     * Throws when isNone reports none; a null argument throws NullPointerException.
     */
    public static void illegalStateWhenNone(None isNone, String message) throws IllegalStateException {
        if (!isNone.isNone()) return;
        throw new IllegalStateException(message);
    }

    public static void illegalArgumentWhen(boolean predicate, String messageFormat, Object arg) throws IllegalArgumentException {
        if (!predicate) return;
        throw new IllegalArgumentException(String.format(messageFormat, arg));
    }

    public static void illegalArgumentWhen(boolean predicate, String messageFormat, Object... args) throws IllegalArgumentException {
        if (!predicate) return;
        throw new IllegalArgumentException(String.format(messageFormat, args));
    }

    public static void illegalArgumentWhen(boolean predicate, String message) throws IllegalArgumentException {
        if (!predicate) return;
        throw new IllegalArgumentException(message);
    }

    /**
     * The supplier is only invoked when the check fails, so building the exception costs nothing
     * on success.
     */
    public static <E extends Throwable> void requireFalse(boolean predicate, Supplier<E, E> exception) throws E {
        if (!predicate) return;
        throw exception.get();
    }

    public static <E extends Throwable> void requireTrue(boolean predicate, Supplier<E, E> exception) throws E {
        if (predicate) return;
        throw exception.get();
    }
}
