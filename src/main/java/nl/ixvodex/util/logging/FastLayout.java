/*
 * Turns log4j events into single-line text: timestamp, level, optional per-thread info, optional
 * caller Class.method, message and, for a throwable, optional application info plus the stack
 * frames. Thread info is a static thread-local set through setThreadInfo. Application info is a
 * static supplier shared by all instances. The caller is found by walking the stack and skipping
 * frames from this layout, LoggerWrapper, log4j and lambda-led data-access code. A date formatter
 * is kept in a per-thread cache.
 */
package nl.ixvodex.util.logging;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadLocalCache;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;

public final class FastLayout extends AbstractStringLayout {

    /**
     * The zone is read once at construction, so later changes to the JVM default do not affect an
     * existing layout.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    private final ThreadLocalCache<FastDateFormat> fastDateFormatCache = new ThreadLocalCache<>();
    private final ThreadLocalCache<StringBuilder> stringBuilderCache = new ThreadLocalCache<>();

    /**
     * Each thread holds its own value, and it remains in place until that thread sets it again.
     */
    private static final ThreadLocal<String> THREAD_INFO = new ThreadLocal<>();
    private static Supplier<String> applicationInfo = null;
    /**
     * RETAIN_CLASS_REFERENCE is required for getDeclaringClass on the frames.
     */
    private static final StackWalker STACK_WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    private final boolean printMethodName;

    public static void setApplicationInfo(Supplier<String> applicationInfo) {
        FastLayout.applicationInfo = applicationInfo;
    }

    public static void setThreadInfo(String threadInfo) {
        THREAD_INFO.set(threadInfo);
    }

    public FastLayout(boolean printMethodName) {
        super(Charset.defaultCharset());
        this.printMethodName = printMethodName;
    }

    @Override
    public String toSerializable(LogEvent event) {
        // The generated message contains
        // - date-time (default time zone)
        // - log level
        // - thread info
        // - short method name
        // - message
        // - stack trace (only if Exception is provided)
        StringBuilder stringBuilder = getEmptyStringBuilder();
        stringBuilder.append(getFastDateFormat().format(event.getTimeMillis()));
        stringBuilder.append(' ');
        stringBuilder.append(event.getLevel());
        stringBuilder.append(" - ");


        String threadInfo = THREAD_INFO.get();
        if (threadInfo != null) {
            stringBuilder.append(threadInfo);
            stringBuilder.append(' ');
        }

        addMethodName(stringBuilder);

        // ExceptionUtils.getMessage combines the formatted message with the event's throwable,
        // which may be null.
        stringBuilder.append(ExceptionUtils.getMessage(event.getMessage().getFormattedMessage(), event.getThrown()));
        addStackTrace(event, stringBuilder);

        stringBuilder.append(System.lineSeparator());

        return stringBuilder.toString();
    }

    private void addMethodName(StringBuilder stringBuilder) {
        if (!printMethodName)
            return;
        StackWalker.StackFrame caller = getCaller();
        if (caller == null)
            return;

        // Try getting outer class of anonymous function, chances are that is gives most relevant class name to understand issue
        Class<?> declaringClass = caller.getDeclaringClass();
        // An anonymous class has an empty simple name, so its enclosing class is printed instead.
        if (declaringClass.isAnonymousClass())
            declaringClass = declaringClass.getEnclosingClass();

        stringBuilder.append(declaringClass.getSimpleName());
        stringBuilder.append('.');
        stringBuilder.append(caller.getMethodName());
        stringBuilder.append(" - ");
    }

    private static void addStackTrace(LogEvent event, StringBuilder stringBuilder) {
        Throwable throwable = event.getThrown();
        if (throwable == null)
            return;
        String message = throwable.getMessage();
        // Throwables whose message starts with this prefix get neither application info nor
        // frames.
        if (message != null && message.startsWith("Config.Error:")) {
            // Add no stack-trace for config errors
            return;
        }

        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        // Application info goes on the message line before the frames. A failing supplier only
        // loses that text, and an Interruption restores the thread's interrupt flag.
        if (applicationInfo != null) {
            stringBuilder.append(' ');
            try {
                stringBuilder.append(applicationInfo.get());
            } catch (Interruption i) {
                Thread.currentThread().interrupt();
            } catch (Throwable e) {
                // application info is optional, ignore failures
            }
        }

        // For example, two frames add two lines, each starting with a tab and "at ".
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            stringBuilder.append(System.lineSeparator());
            stringBuilder.append("\tat ");
            stringBuilder.append(stackTraceElement);
        }
    }

    private FastDateFormat getFastDateFormat() {
        FastDateFormat fastDateFormat = fastDateFormatCache.get();
        if (fastDateFormat != null)
            return fastDateFormat;
        // Fixed pattern and Locale.US, for example 2024-01-05 13:07:09.042.
        fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", timeZone, Locale.US, null);
        fastDateFormatCache.set(fastDateFormat, FastDateFormat.clasz.getShallowMemorySize());
        return fastDateFormat;
    }

    private StringBuilder getEmptyStringBuilder() {
        // A cached builder is reused after being cleared; with none cached, a new one is made for
        // this event.
        StringBuilder stringBuilder = stringBuilderCache.get();
        if (stringBuilder != null) {
            stringBuilder.setLength(0);
            return stringBuilder;
        }
        return new StringBuilder(16);
    }

    /**
     * Frames are walked from the innermost outward, and the first frame that doDrop keeps is
     * returned. If every frame is dropped, the fallback is the last frame examined. For example,
     * with FastLayout, then log4j, then LoggerWrapper.info, then Service.run, the result is
     * Service.run.
     */
    public static StackWalker.StackFrame getCaller() {
        AtomicBoolean skipSql = new AtomicBoolean(false);
        AtomicReference<StackWalker.StackFrame> last = new AtomicReference<>(null);
        return STACK_WALKER.walk(stackFrameStream -> stackFrameStream
                        .dropWhile(stackFrame -> doDrop(stackFrame, skipSql, last))
                        .findFirst())
                .orElseGet(last::get);
    }

    private static boolean doDrop(StackWalker.StackFrame stackFrame, AtomicBoolean skipSql, AtomicReference<StackWalker.StackFrame> last) {
        // Recording every examined frame supplies the fallback used by getCaller.
        last.set(stackFrame);
        // After a lambda frame (method name containing '$'), frames are dropped while they are in
        // nl.ixvodex.sql; the first frame outside it clears the flag but is itself still dropped.
        if (skipSql.get()) {
            if (!stackFrame.getDeclaringClass().getName().startsWith("nl.ixvodex.sql"))
                skipSql.set(false);
            return true;
        }
        if (stackFrame.getDeclaringClass() == FastLayout.class) {
            return true;
        }
        if (stackFrame.getDeclaringClass() == LoggerWrapper.class) {
            return true;
        }
        if (stackFrame.getMethodName().contains("$")) {
            skipSql.set(true);
            return true;
        }
        // Any class whose name starts with org.apache.log is dropped, which covers all log4j
        // frames.
        return stackFrame.getDeclaringClass().getName().startsWith("org.apache.log");
    }
}
