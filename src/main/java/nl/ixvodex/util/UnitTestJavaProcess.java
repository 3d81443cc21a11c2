/*
 * Runs a program's static main method on a thread in its own UnitTestThreadGroup inside the
 * current JVM and returns Process and ProcessHandle objects in place of a real child process. exec
 * resolves the main class from the arguments or from a class registered per executable. It strips
 * launcher options from the arguments, registers the thread in PROCESSES under the group's process
 * id, and starts it. The thread unregisters itself when main returns or fails.
 * waitForMaxTenSecondsForProcessesToFinish clears both registries, joins what was still
 * registered, and stops and reports threads that outlive the timeout.
 */
package nl.ixvodex.util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.Thread.State;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.util.Optional.empty;
import static java.util.Optional.of;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.LogUtils.initConsole;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.forEachWhere;
import static nl.ixvodex.util.SystemUtils.getenv;
import static nl.ixvodex.util.ThreadUtils.stop;

public final class UnitTestJavaProcess {
    private static final Logger log = LogManager.getLogger();
    /**
     * Threads by process id; each entry is added before its thread starts and removed in that
     * thread's finally block.
     */
    private static final ConcurrentHashMap<Long, Thread> PROCESSES = new ConcurrentHashMap<>();
    /**
     * Fallback main class per executable, used by getMainClass when the arguments name none.
     */
    private static final ConcurrentHashMap<File, Class<?>> EXE_DEFAULT_MAIN_CLASSES = new ConcurrentHashMap<>();

    private UnitTestJavaProcess() {
    }

    public static void registerMainClass(final File exe, final Class<?> mainClass) {
        CollectionUtils.replace(EXE_DEFAULT_MAIN_CLASSES, exe, mainClass);
    }

    public static Process exec(final boolean allowEventQueueThread, final File exe, final String... args) {
        final Class<?> mainClass;
        try {
            // An unresolvable main class is logged and reported as null instead of a Process.
            mainClass = getMainClass(exe, args);
        } catch (final ClassNotFoundException e) {
            log.error(e);
            return null;
        }
        final UnitTestThreadGroup threadGroup = new UnitTestThreadGroup(String.format("_%s %s", exe, TextUtils.join(args)), getenv());
        threadGroup.setPropertiesFromCommandLineArgs(args);
        // Uses the process id and the first argument only, so pid 7 with args ["-Xmx1g",
        // "app.Main"] gives "_7 -Xmx1g".
        final String threadName = String.format("_%d %s", threadGroup.getProcessId(), TextUtils.join(strings.copyOfArrayRange(args, 0, Math.min(1, args.length))));
        final ExtendedThread thread = ThreadUtils.newThread(threadGroup, () -> {
            try {
                if (!allowEventQueueThread)
                    UnitTestThreadGroup.setEventDispatchThreadGroup(threadGroup);
                initConsole();
                final Method mainMethod = ClassUtils.getMainMethod(mainClass);
                try {
                    // main receives the arguments without launcher options; the cast passes the
                    // array as one argument, not as varargs.
                    mainMethod.invoke(null, (Object) getMainMethodArgs(args));
                } catch (final InvocationTargetException e) {
                    // Unwraps the reflection wrapper so that an Interruption thrown by main is
                    // ignored and anything else is logged as itself.
                    throw e.getCause();
                }
            } catch (final Interruption ignore) {
            } catch (final Throwable e) {
                log.error(e);
            } finally {
                log.info("stopped %s", threadName);
                // Runs however main ends, so a finished thread leaves PROCESSES.
                PROCESSES.remove(threadGroup.getProcessId());
            }
        }, threadName);
        // Registered before start so the thread's own removal cannot come before the insertion.
        CollectionUtils.extend(PROCESSES, threadGroup.getProcessId(), thread);
        thread.start();

        return toProcess(threadGroup, thread);
    }

    private static Process toProcess(final UnitTestThreadGroup threadGroup, final ExtendedThread thread) {
        return new Process() {
            @Override
            public OutputStream getOutputStream() {
                // No streams exist; all three stream getters return null.
                return null;
            }

            @Override
            public InputStream getInputStream() {
                return null;
            }

            @Override
            public InputStream getErrorStream() {
                return null;
            }

            @Override
            public int waitFor() {
                // Blocks until the thread ends. The exit code is 0 in every case, and failures
                // show only in the log.
                ThreadUtils.join(thread);
                return 0;
            }

            @Override
            public int exitValue() {
                // Asking for the exit value of a still-running thread throws, as Process
                // specifies.
                if (thread.getState() != State.TERMINATED)
                    throw new IllegalThreadStateException();
                return 0;
            }

            @Override
            public boolean isAlive() {
                return !thread.isStopped();
            }

            @Override
            public void destroy() {
                stop(thread);
            }

            @Override
            public boolean waitFor(final long timeout, final TimeUnit unit) {
                // Waits up to the timeout, converted to milliseconds, and reports whether the
                // thread has terminated by then.
                final long timeoutMillis = MILLISECONDS.convert(timeout, unit);
                ThreadUtils.join(thread, Timeout.start(timeoutMillis));
                return thread.getState() == Thread.State.TERMINATED;
            }

            @Override
            public long pid() {
                return threadGroup.getProcessId();
            }

            @Override
            public ProcessHandle toHandle() {
                // Looked up again by pid and start time, so this is null when the thread has left
                // PROCESSES and the caller is outside any unit-test thread group.
                return getProcessHandle(threadGroup.getProcessId(), threadGroup.getStartTime());
            }
        };
    }

    /**
     * Order of precedence: a -Wmain.class= argument, then the argument after the class path
     * option (or else the last argument) when exe is named java, then the class registered for exe.
     */
    public static Class<?> getMainClass(final File exe, final String[] args) throws ClassNotFoundException {
        final String mainClass = ObjectArrayUtils.getFirst(args, s -> s.startsWith("-Wmain.class="));
        if (mainClass != null)
            return Class.forName(mainClass.substring("-Wmain.class=".length()));
        if (exe.getName().equals("java") && args.length > 0) {
            // Math.max keeps whichever option appears later. For ["-cp", "lib.jar", "app.Main",
            // "x"], cp is 0 and args[2], "app.Main", is loaded. Without the option, or when it
            // sits too near the end, the last argument is loaded.
            final int cp = Math.max(Arrays.asList(args).indexOf("-cp"), Arrays.asList(args).indexOf("-classpath"));
            return Class.forName(cp >= 0 && cp + 2 < args.length ? args[cp + 2] : args[args.length - 1]);
        }
        final Class<?> defaultClass = EXE_DEFAULT_MAIN_CLASSES.get(exe);
        // With no argument naming a class and no registration this throws, and exec turns that
        // into null.
        if (defaultClass == null)
            throw new ClassNotFoundException();
        return defaultClass;
    }

    public static String[] getMainMethodArgs(final String[] args) throws ClassNotFoundException {
        final ArrayBuilder<String> mainArgs = strings.newArrayBuilder();
        // Drops JVM and -W options, and drops a class path option together with the two arguments
        // after it, the path and the main class. ["-Xmx1g", "-cp", "a.jar", "app.Main", "x"]
        // yields ["x"]. Without a class path option, a class name among the arguments is kept.
        int skipArgs = 0;
        for (final String arg : args) {
            if (skipArgs > 0) {
                --skipArgs;
            } else if (arg.startsWith("-X") || arg.startsWith("-W") || arg.startsWith("-D") || arg.startsWith("-splash:") ||
                arg.startsWith("-disableassertions") || arg.startsWith("-da") ||
                arg.startsWith("-enableassertions") || arg.startsWith("-ea") ||
                arg.equals("-client") || arg.equals("-server")) {
                continue;
            } else if (arg.equals("-cp") || arg.equals("-classpath")) {
                skipArgs = 2;
            } else {
                mainArgs.add(arg);
            }
        }
        return mainArgs.build();
    }

    public static Thread getThread(final long pid) {
        return PROCESSES.get(pid);
    }

    public static ProcessHandle getProcessHandle(final long pid, final long startTime) {
        // An unknown pid gives a handle on ThreadUtils.DEAD_THREAD in the caller's unit-test
        // group, or null outside one. A known pid whose group started at another time gives null.
        final Thread thread = PROCESSES.get(pid);
        if (thread == null) {
            final UnitTestThreadGroup currentThreadGroup = UnitTestThreadGroup.getCurrent();
            if (currentThreadGroup == null)
                return null;
            return getProcessHandle(ThreadUtils.DEAD_THREAD, currentThreadGroup);
        }
        final UnitTestThreadGroup threadGroup = (UnitTestThreadGroup) thread.getThreadGroup();
        if (threadGroup.getStartTime() != startTime)
            return null;
        return getProcessHandle(thread, threadGroup);
    }

    private static ProcessHandle getProcessHandle(final Thread thread, final UnitTestThreadGroup threadGroup) {
        // Reports only pid, start instant and a labelled command; parent, children, descendants,
        // user, CPU time and arguments are empty.
        return new ProcessHandle() {
            @Override
            public long pid() {
                return threadGroup.getProcessId();
            }

            @Override
            public Optional<ProcessHandle> parent() {
                return empty();
            }

            @Override
            public java.util.stream.Stream<ProcessHandle> children() {
                return java.util.stream.Stream.empty();
            }

            @Override
            public java.util.stream.Stream<ProcessHandle> descendants() {
                return java.util.stream.Stream.empty();
            }

            @Override
            public Info info() {
                return new Info() {
                    @Override
                    public Optional<String> command() {
                        return of(threadGroup.getName() + " (UNIT TEST)");
                    }

                    @Override
                    public Optional<Instant> startInstant() {
                        return of(new Date(threadGroup.getStartTime()).toInstant());
                    }

                    @Override
                    public Optional<Duration> totalCpuDuration() {
                        return empty();
                    }

                    @Override
                    public Optional<String> commandLine() {
                        return of("never");
                    }

                    @Override
                    public Optional<String[]> arguments() {
                        return empty();
                    }

                    @Override
                    public Optional<String> user() {
                        return empty();
                    }
                };
            }

            @Override
            public CompletableFuture<ProcessHandle> onExit() {
                // No exit future is provided.
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean supportsNormalTermination() {
                return true;
            }

            @Override
            public boolean destroy() {
                // Both destroy variants stop the thread the same way and return false if it had
                // already terminated.
                if (thread.getState() == State.TERMINATED)
                    return false;
                ThreadUtils.stop(thread);
                return true;
            }

            @Override
            public boolean destroyForcibly() {
                if (thread.getState() == State.TERMINATED)
                    return false;
                ThreadUtils.stop(thread);
                return true;
            }

            @Override
            public boolean isAlive() {
                return thread.getState() != State.TERMINATED;
            }

            @Override
            public int compareTo(final ProcessHandle o) {
                // Handles are ordered by pid alone.
                return Long.compare(pid(), o.pid());
            }
        };
    }

    public static void waitForMaxTenSecondsForProcessesToFinish() {
        // Also forgets registered main classes, so later calls start with none registered.
        EXE_DEFAULT_MAIN_CLASSES.clear();
        if (PROCESSES.isEmpty())
            return;
        final Thread[] threads = Clasz.threads.newArrayFrom(PROCESSES.values());
        // Cleared before joining, so the threads' own removals find nothing and new processes
        // register into an empty map.
        PROCESSES.clear();
        // One Timeout of 10000 ms is passed for the whole array of threads.
        ThreadUtils.join(threads, Timeout.start(10000));
        if (!anyMatch(threads, Thread::isAlive))
            return;
        // Survivors are logged one by one and stopped, and the call then fails with
        // IllegalStateException.
        forEachWhere(threads, Thread::isAlive, thread -> log.error("still running %s", thread));
        ThreadUtils.stop(threads);
        throw new IllegalStateException("Not all unit test processes are stopped");
    }
}
