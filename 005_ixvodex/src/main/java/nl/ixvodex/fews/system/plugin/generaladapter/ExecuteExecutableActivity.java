/*
 * Runs an external program for a general adapter run and turns its outcome into success or a
 * GeneralAdapterException. The constructor reads the XML settings once. run() resolves arguments,
 * environment and work dir through the adapter's tags, calls execAndWait, then checks the timeout,
 * the diagnostic file and the exit code in that order. execAndWait can limit parallel runs of the
 * same executable file through the static LOCKS map, polls the process in slices of at most 5
 * seconds so captured console output gets flushed, and records the runtime. When console lines are
 * captured, they are written to a log file and matched against restart patterns that abort the run
 * with RestartWorkflow.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingDeque;

import nl.ixvodex.fews.castor.CommandComplexType;
import nl.ixvodex.fews.castor.CommandComplexTypeSequence;
import nl.ixvodex.fews.castor.CommandComplexTypeSequenceSequence;
import nl.ixvodex.fews.castor.ConsoleComplexType;
import nl.ixvodex.fews.castor.ConsoleComplexTypeSequence;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.workflow.RestartWorkflow;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.process.NativeProcess;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecuteExecutableActivity extends ExecuteActivity {

    private static final Logger log = LogManager.getLogger();

    /**
     * One bounded deque per executable file, shared by every instance in the JVM; each running
     * process holds one element, so the deque's capacity caps how many run at once.
     */
    private static final ConcurrentMap<File, LinkedBlockingDeque> LOCKS = new ConcurrentHashMap<File, LinkedBlockingDeque>();

    /** Whether a process has been killed. **/
    private static volatile boolean processKilled = false;

    /**
     * Every captured console line is tested against these; the array is empty when no console
     * section is configured, and then no line can trigger a restart.
     */
    private final WildcardPattern[] restartWorkflowConsoleLinePatterns;
    private final int maxRestartWorkflowCount;
    private final String executableName;
    private final int maxNumberSimultaneousRuns;
    private final boolean ignoreExitCode;

    private final String consoleLogFileName;
    /**
     * Reset at the start of each execAndWait and set when the process is still alive once the
     * timeout expires; run() reads it right after the call.
     */
    private boolean timeOut = false;
    /**
     * Opened lazily by the first console line and closed after each process ends; flushPending
     * records unflushed writes so the poll loop flushes at most once per wait slice.
     */
    private LineWriter consoleWriter = null;
    private boolean flushPending = false;

    private final File customJreDir;

    public ExecuteExecutableActivity(final ExecuteActivityComplexType xmlBean, final GeneralAdapter generalAdapter)
        throws Exception {
        super(xmlBean, generalAdapter);

        final CommandComplexType commandBean = xmlBean.getCommand();
        final String executable = commandBean.getExecutable();

        // An explicit executable gets its environment variables replaced; otherwise a custom JRE
        // directory decides: on Linux, or when that JRE has bin/java.exe, its bin/java is
        // launched, else a launcher under the boot bin windows directory.
        if (executable != null) {
            executableName = replaceEnvironmentVariables(executable);
            customJreDir = null;
        } else {
            final CommandComplexTypeSequence sequenceBean = commandBean.getCommandComplexTypeSequence();
            assert sequenceBean != null;
            final CommandComplexTypeSequenceSequence sequenceSequenceBean = sequenceBean.getCommandComplexTypeSequenceSequence();
            assert sequenceSequenceBean != null;
            customJreDir = generalAdapter.resolveRootFile(sequenceSequenceBean.getCustomJreDir());
            executableName = (SystemUtils.IS_LINUX || new File(customJreDir, "/bin/java.exe").exists())
                ? customJreDir + "/bin/java"
                : BaseBuildUtils.getBootBinDir() + "\\windows\\Delft-FEWSc.exe";
        }

        // Integer.MAX_VALUE means unlimited and makes execAndWait skip locking; waitForOtherRun
        // true gives 1, false gives unlimited, and an explicit count falls back to unlimited as
        // its parse default.
        final ExecuteActivityComplexTypeChoice xmlChoice = xmlBean.getExecuteActivityComplexTypeChoice();
        if (xmlChoice == null) {
            maxNumberSimultaneousRuns = Integer.MAX_VALUE;
        } else if (xmlChoice.hasWaitForOtherRun()) {
            maxNumberSimultaneousRuns = xmlChoice.getWaitForOtherRun() ? 1 : Integer.MAX_VALUE;
        } else {
            maxNumberSimultaneousRuns = CastorUtils.parseInt(
                xmlChoice.getMaxNumberOfSimultaneousRuns(), Integer.MAX_VALUE, "maxNumberSimultaneousRuns", generalAdapter.getConfigFile());
        }
        ignoreExitCode = xmlBean.getIgnoreExitCode();

        final ConsoleComplexType console = xmlBean.getConsole();
        final ConsoleComplexTypeSequence consoleSequence = console == null ? null : console.getConsoleComplexTypeSequence();

        restartWorkflowConsoleLinePatterns = consoleSequence == null
            ? WildcardPattern.clasz.emptyArray()
            : WildcardPattern.clasz.newArrayFromMapped(consoleSequence.getRestartWorkflowLinePattern(), patternText -> new WildcardPattern(patternText));

        // Handed to RestartWorkflow when a pattern matches; 0 when there is no console section.
        maxRestartWorkflowCount = consoleSequence == null ? 0 : consoleSequence.getMaxRestartWorkflowCount();
        // Null disables writing console lines to a file.
        consoleLogFileName = console == null ? null : console.getRedirectToLogFile();
    }

    public void run() throws Exception {

        final File executableFile = getExecutableFile();

        if (log.isInfoEnabled()) {
            log.info("GA Execution Started " + executableFile);
        }

        ensureDiagnosticFileDirExists();

        final String[] arguments = getGeneralAdapter().resolveTags(getArguments()).toArray(new String[getArguments().size()]);

        logDebugMessage(arguments);

        final File workDir = getGeneralAdapter().getWorkDir();

        // With no configured variables, null is passed rather than an empty array.
        final String[] environmentVariables = getEnvironmentVariables().isEmpty()
            ? null : getGeneralAdapter().resolveTags(getEnvironmentVariables()).toArray(new String[getEnvironmentVariables().size()]);

        // A work dir that cannot be created is only logged at debug level; the process is still
        // started.
        try {
            FileUtils.ensureDirExists(workDir);
        } catch (IOException e) {
            if (log.isDebugEnabled()) {
                log.debug("Work dir does not exist: " + workDir);
            }
        }

        final Timeout timeout = Timeout.start(getTimeOutMillis());
        assert timeout != Timeout.EXPIRED;
        final int exitCode = execAndWait(executableFile, arguments, workDir, environmentVariables, timeout);

        // A timeout wins over every other outcome: the diagnostic file is still processed for its
        // side effects, but its errors are dropped.
        if (timeOut) {
            //If timed out still process the diagnostics file before reporting the timeout
            try {
                processDiagnosticFile();
            } catch (Exception e) {
                //Ignore
            }
            throw new GeneralAdapterException(String.format("Timeout of %s for executable %s reached.", timeout, executableFile));
        }

        // If processing the diagnostic file throws, the exception is rethrown only for exit code
        // 0; with a non-zero code it is dropped and the exit code becomes the error, e.g. exit 3
        // gives "exit code 3", or no error at all when ignoreExitCode is set.
        String error;
        try {
            error = processDiagnosticFile();
        } catch (final Exception e) {
            if (exitCode == 0) {
                throw e;
            }

            error = null;
        }

        // Log files are parsed before the exit-code error is built, so they are read even when the
        // run then fails.
        parseLogFiles();

        if (error == null && exitCode != 0 && !ignoreExitCode) {
            error = "exit code " + exitCode;
        }

        if (error != null) {
            throw new GeneralAdapterException("Execution of executable " + executableFile + " failed with error " + error);
        }
    }

    /**
     * Called by NativeProcess for each output line. The line is written to the log file before the
     * patterns are tested, so a line that triggers a restart is still logged. IOExceptions are
     * rethrown as RuntimeException. The first matching pattern throws RestartWorkflow carrying the
     * line and maxRestartWorkflowCount.
     */
    private void processConsoleLine(final String line) {
        if (consoleLogFileName != null) {
            try {
                if (consoleWriter == null) {
                    consoleWriter = new LineWriter(new OutputStreamWriter(FileUtils.newBufferedOutputStream(getGeneralAdapter().resolveRootFile(consoleLogFileName))));
                }
                consoleWriter.writeLine(line);
                flushPending = true;
            } catch (final IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        for (final WildcardPattern pattern : restartWorkflowConsoleLinePatterns) {
            if (pattern.matches(line)) {
                throw new RestartWorkflow(line, maxRestartWorkflowCount);
            }
        }
    }

    /**
     * Returns the process exit value, or -1 when the timeout expired.
     */
    private int execAndWait(final File executableFile,
                            final String[] arguments,
                            final File workDir,
                            final String[] environmentVariables,
                            final Timeout timeout) throws IOException {
        // Started before any lock is claimed, so the recorded runtime includes time spent waiting
        // for a slot.
        final ElapsedTime time = ElapsedTime.start();
        timeOut = false;
        // For the launcher with a custom JRE on Windows, the JVM library under the JRE is checked
        // before anything is started.
        if (SystemUtils.IS_MS_WINDOWS && customJreDir != null && executableName.endsWith("Delft-FEWSc.exe")) {
            FileUtils.ensureFileExists(customJreDir, "bin/server/jvm.dll");
        }
        try {

            if (maxNumberSimultaneousRuns != Integer.MAX_VALUE) {
                final LinkedBlockingDeque lock = getLock(executableFile);
                // Claims a slot in the bounded deque; if claiming took more than 100 ms, the check
                // below logs the wait.
                ThreadUtils.putFirst(lock, new Object());
                try {
                    if (time.toMillis() > 100) {
                        log.debug("Could not start %s immediately, waited for %d millis for parallel executed instance to finish", executableFile, time.toMillis());
                    }

                    final Process process = createProcess(executableFile, arguments, workDir, environmentVariables);
                    try {
                        // Waits up to min(5000 ms, remaining time), flushes pending console
                        // output, and repeats while the process lives and time is left; a 12 s
                        // timeout gives waits of about 5, 5 and 2 s.
                        do {
                            ThreadUtils.waitFor(process,
                                timeout.limitMillis(5000));
                            if (flushPending) consoleWriter.flushNow();
                            flushPending = false;
                        } while (process.isAlive() && timeout.isTimeLeft());
                        if (process.isAlive()) timeOut = true;
                    } finally {
                        // The static flag is set only when the process was still alive at destroy
                        // time, and nothing here resets it.
                        if (process.isAlive()) processKilled = true;
                        process.destroy();

                        // Closing and nulling the writer makes the next run open a fresh one.
                        if (consoleWriter != null) {
                            consoleWriter.close();
                            consoleWriter = null;
                            flushPending = false;
                        }
                    }
                    return timeOut ? -1 : process.exitValue();
                } finally {
                    // Report a failed lock removal without otherwise disrupting operation
                    Object boo = lock.remove();
                    if (boo == null)
                        log.debug("%s failed to remove lock %s", this.getClass().toString(), lock.toString());
                }
            } else {
                // Same poll, destroy and cleanup sequence as the limited branch, without claiming
                // a slot.
                final Process process = createProcess(executableFile, arguments, workDir, environmentVariables);
                try {
                    do {
                        ThreadUtils.waitFor(process,
                                timeout.limitMillis(5000));
                        if (flushPending) consoleWriter.flushNow();
                        flushPending = false;
                    } while (process.isAlive() && timeout.isTimeLeft());
                    if (process.isAlive()) timeOut = true;
                } finally {
                    if (process.isAlive()) processKilled = true;
                    process.destroy();

                    if (consoleWriter != null) {
                        consoleWriter.close();
                        consoleWriter = null;
                        flushPending = false;
                    }
                }
                return timeOut ? -1 : process.exitValue();
            }
        } finally {
            // Runs on every path, including timeouts and exceptions, so each attempt adds to the
            // task's executable runtime.
            getGeneralAdapter().getTaskRunDescriptor().getRunTime().incrementExecutableRuntime(executableFile.getPath(), time);
        }
    }

    private Process createProcess(final File executableFile,
                                  final String[] arguments,
                                  final File workDir,
                                  final String[] environmentVariables) throws IOException {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        final TaskDescriptor taskDescriptor = generalAdapter.getTaskRunDescriptor().getTaskDescriptor();

        // Needs both debug logging on this class and a module-instance debug level in the task
        // properties.
        final boolean moduleInstanceDebug = log.isDebugEnabled() &&
                taskDescriptor.getTaskProperties().hasModuleInstanceDebugLogLevel(generalAdapter.getModuleInstanceDescriptor());

        // Output is captured line by line only when debug output, restart patterns or a console
        // log file need it; otherwise a plain process is started and its priority is adjusted.
        if (moduleInstanceDebug || restartWorkflowConsoleLinePatterns.length > 0 || consoleLogFileName != null) {
            return new NativeProcess(executableFile, arguments, environmentVariables, workDir, moduleInstanceDebug, line -> processConsoleLine(line));
        } else {
            final Process process = SystemUtils.exec(executableFile, arguments, environmentVariables, workDir);
            SystemUtils.setPriorityProcess(process.toHandle(), 4);
            return process;
        }
    }

    private File getExecutableFile() {
        return getGeneralAdapter().resolveRootFile(executableName);
    }

    /**
     * Always called from run(); it re-resolves the environment variables, so tag resolution
     * happens twice per run.
     */
    private void logDebugMessage(final String[] arguments) {
        final StringBuilder builder = new StringBuilder(10);
        if (arguments.length > 0) {
            builder.append("Arguments used are:\n");
            builder.append(TextUtils.join(arguments, '\n'));
            builder.append('\n');
        }
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        final List list = generalAdapter.resolveTags(getEnvironmentVariables());
        if (!list.isEmpty()) {
            builder.append("Environment variables used are:\n");
            builder.append(TextUtils.join(list.toArray(), '\n'));
            builder.append('\n');
        }
        builder.append("Work directory: ");
        builder.append(generalAdapter.getWorkDir());
        builder.append('\n');
        log.debug(builder);
    }

    /**
     * True when the executable name, work dir, environment variables or arguments contain the
     * ensemble member index tag; they are checked in that order and the first hit returns.
     */
    public boolean isRunEnsembleMemberLoopRequired() {
        final GeneralAdapter generalAdapter = getGeneralAdapter();
        if (generalAdapter.fileContainsEnsembleMemberIndexTag(executableName)) {
            return true;
        } else if (generalAdapter.workDirContainsEnsembleMemberIndexTag()) {
            return true;
        } else if (generalAdapter.containsEnsembleMemberIndexTag(getEnvironmentVariables())) {
            return true;
        } else {
            return generalAdapter.containsEnsembleMemberIndexTag(getArguments());
        }
    }

    public String toString() {
        return StringJoiner.newSkipMissing(" ")
                .add("ExecuteExecutableActivity:")
                .add(getExecutableFile())
                .add(super.toString())
                .toString();
    }

    /**
     * get first, then putIfAbsent, so threads racing to create a deque end up with the same one;
     * the losing thread's new deque is discarded. The capacity is set by whichever instance
     * created the deque.
     */
    private LinkedBlockingDeque getLock(final File file) {
        LinkedBlockingDeque lock = LOCKS.get(file);
        if (lock != null) {
            return lock;
        } else {
            final LinkedBlockingDeque newLock = new LinkedBlockingDeque(maxNumberSimultaneousRuns);
            lock = LOCKS.putIfAbsent(file, newLock);
            if (lock != null) {
                return lock;
            } else {
                return newLock;
            }
        }
    }

    public static boolean isProcessKilled() {
        return processKilled;
    }

    /**
     * Later runs create fresh deques; runs already holding a slot still release it on the deque
     * they took it from.
     */
    public static void clearLocks() {
        LOCKS.clear();
    }
}
