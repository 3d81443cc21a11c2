/*
 * Runs an external program for a general adapter activity and turns its outcome into success or a
 * GeneralAdapterException. The program is either the configured executable or the java launcher of
 * a custom JRE. The constructor fixes the executable, the simultaneous-run limit, exit-code
 * handling and console options. run resolves tags in the arguments and environment, then calls
 * execAndWait, then checks in turn the timeout, the diagnostic file and the exit code. execAndWait
 * starts the process through createProcess, gating starts per executable file through a static map
 * of bounded deques when a limit is set, and polls until the process exits or times out. Console
 * lines go to processConsoleLine, which may copy them to a log file and throws RestartWorkflow
 * when a configured pattern matches.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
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
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.workflow.RestartWorkflow;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.process.NativeProcess;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecuteExecutableActivity extends ExecuteActivity {

    private static final Logger log = LogManager.getLogger();
    /**
     * One bounded deque per executable file, shared by every instance in the JVM. Its capacity
     * comes from the run limit of whichever instance created it first, so a later instance with a
     * different limit still gets that capacity.
     */
    private static final ConcurrentMap<File, LinkedBlockingDeque> LOCKS = new ConcurrentHashMap<>();
    /**
     * Static and volatile, so it is shared across instances. It is set whenever a process was
     * still alive at destroy time and is never reset here.
     */
    private static volatile boolean processKilled = false;
    private final WildcardPattern[] restartWorkflowConsoleLinePatterns;
    private final int maxRestartWorkflowCount;
    private final String executableName;
    private final int maxNumberSimultaneousRuns;
    private final boolean ignoreExitCode;
    private final String consoleLogFileName;
    /**
     * Set by execAndWait when polling ends with the process still alive; run checks it right after
     * the call.
     */
    private boolean timeOut = false;
    private LineWriter consoleWriter = null;
    /**
     * Set after each console line is written, so the poll loop in execAndWait flushes the writer
     * between waits.
     */
    private boolean flushPending = false;

    public ExecuteExecutableActivity(ExecuteActivityComplexType xmlActivityConfig, GeneralAdapter generalAdapter) throws Exception {
        super(xmlActivityConfig, generalAdapter);
        CommandComplexType xmlCommandConfig = xmlActivityConfig.getCommand();
        String executable = xmlCommandConfig.getExecutable();
        if (executable != null) {
            executableName = replaceEnvironmentVariables(executable);
        } else {
            CommandComplexTypeSequence javaSelection = xmlCommandConfig.getCommandComplexTypeSequence();
            assert javaSelection != null;
            CommandComplexTypeSequenceSequence customJavaConfig = javaSelection.getCommandComplexTypeSequenceSequence();
            assert customJavaConfig != null;
            // For a custom Java command the executable is the java launcher under the configured
            // JRE dir, resolved against the root and made absolute.
            executableName = generalAdapter.resolveRootFile(customJavaConfig.getCustomJreDir() + "/bin/java").getAbsolutePath();
        }
        ExecuteActivityComplexTypeChoice executableConfig = xmlActivityConfig.getExecuteActivityComplexTypeChoice();
        // No choice element means no limit. waitForOtherRun true means a limit of 1 and false
        // means no limit. Otherwise the configured number applies, defaulting to
        // Integer.MAX_VALUE. execAndWait treats Integer.MAX_VALUE as the sign to skip locking
        // altogether.
        if (executableConfig == null)
            maxNumberSimultaneousRuns = Integer.MAX_VALUE;
        else if (executableConfig.hasWaitForOtherRun())
            maxNumberSimultaneousRuns = executableConfig.getWaitForOtherRun() ? 1 : Integer.MAX_VALUE;
        else
            maxNumberSimultaneousRuns = CastorUtils.parseInt(executableConfig.getMaxNumberOfSimultaneousRuns(), Integer.MAX_VALUE, "maxNumberSimultaneousRuns");
        ignoreExitCode = xmlActivityConfig.getIgnoreExitCode();
        ConsoleComplexType xmlConsoleConfig = xmlActivityConfig.getConsole();
        ConsoleComplexTypeSequence xmlConsoleSequenceConfig = xmlConsoleConfig == null ? null : xmlConsoleConfig.getConsoleComplexTypeSequence();
        // Without console config there are no patterns, so processConsoleLine never restarts the
        // workflow and createProcess may take the plain exec path.
        restartWorkflowConsoleLinePatterns = xmlConsoleSequenceConfig == null ? WildcardPattern.clasz.emptyArray() : WildcardPattern.clasz.newArrayFromMapped(xmlConsoleSequenceConfig.getRestartWorkflowLinePattern(), WildcardPattern::new);
        maxRestartWorkflowCount = xmlConsoleSequenceConfig == null ? 0 : xmlConsoleSequenceConfig.getMaxRestartWorkflowCount();
        consoleLogFileName = xmlConsoleConfig == null ? null : xmlConsoleConfig.getRedirectToLogFile();

    }

    @Override
    public void run() throws Exception {
        File executable = getExecutableFile();

        if (log.isInfoEnabled())
            log.info("GA Execution Started " + executable);

        ensureDiagnosticFileDirExists();

        // Tags are resolved on every run, so each run, for example one per ensemble member, can
        // get different argument values.
        String[] arguments = getGeneralAdapter().resolveTags(getArguments()).toArray(new String[getArguments().size()]);
        logDebugMessage(arguments);
        File workDir = getGeneralAdapter().getWorkDir();
        // Passed as null rather than an empty array when no environment variables are configured.
        String[] envVars = getEnvironmentVariables().isEmpty() ? null : getGeneralAdapter().resolveTags(getEnvironmentVariables()).toArray(new String[getEnvironmentVariables().size()]);
        // Create working directory if necessary
        try {
            // A failure to create the dir is only logged; the process start then succeeds or fails
            // on its own.
            FileUtils.ensureDirExists(workDir);
        } catch (IOException e) {
            if (log.isDebugEnabled())
                log.debug("Work dir does not exist: " + workDir);
        }
        long timeOutMillis = getTimeOutMillis();
        // With a limit of 0 the poll loop would end after the first wait and any still-running
        // process would count as timed out.
        assert timeOutMillis > 0;
        int exitCode = execAndWait(executable, arguments, workDir, envVars, timeOutMillis);

        // On timeout the diagnostic file is still processed, but its result and any failure are
        // ignored so the timeout exception is what the caller sees.
        if (timeOut) {
            try {
                processDiagnosticFile();
            } catch (Exception ignore) {
            }
            throw new GeneralAdapterException("Timeout of " + (getTimeOutMillis() / 1000) + " seconds for executable " + executable + " reached.");
        }
        String diagnosticErrorMessage;
        try {
            diagnosticErrorMessage = processDiagnosticFile();
        } catch (Exception e) {
            // With exit code 0 there is nothing else to report, so a failure reading the
            // diagnostic file is rethrown. With a nonzero code the failure is dropped and the exit
            // code is reported instead.
            if (exitCode == 0) throw e;
            diagnosticErrorMessage = null;
        }
        parseLogFiles();

        String detectedErrorCondition = diagnosticErrorMessage;

        // A diagnostic message takes priority over the exit code. For example, exit code 3 with no
        // diagnostic message and ignoreExitCode false fails with "exit code 3"; with
        // ignoreExitCode true the run succeeds.
        if (diagnosticErrorMessage == null && exitCode != 0 && !ignoreExitCode)
            detectedErrorCondition = "exit code " + exitCode;

        if (detectedErrorCondition != null) {
            throw new GeneralAdapterException("Execution of executable " + executable + " failed with error " +  detectedErrorCondition);
        }

    }

    /**
     * Callback that createProcess hands to NativeProcess, invoked with each console line of the
     * running program.
     */
    private void processConsoleLine(String line) {
        if (consoleLogFileName != null) {
            try {
                if (consoleWriter == null)
                    consoleWriter = new LineWriter(new OutputStreamWriter(FileUtils.newBufferedOutputStream(getGeneralAdapter().resolveRootFile(consoleLogFileName))));
                consoleWriter.writeLine(line);
                flushPending = true;
            } catch (IOException e) {
                // Wrapped unchecked because the callback signature cannot throw IOException.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        WildcardPattern[] localRestartWorkflowConsoleLinePatterns = restartWorkflowConsoleLinePatterns;
        for (WildcardPattern pattern : localRestartWorkflowConsoleLinePatterns)
            if (pattern.matches(line))
                throw new RestartWorkflow(line, maxRestartWorkflowCount);

    }

    /**
     * Returns the process exit value, or -1 on timeout. The outer finally adds the elapsed time,
     * including any wait for a free slot, to the executable's runtime even when an exception
     * escapes.
     */
    private int execAndWait(File application, String[] args, File workDir, String[] envVars, long timeOut) throws IOException {
        long start = System.nanoTime();
        this.timeOut = false;
        try {
            // Unlimited runs skip the lock deque entirely.
            if (maxNumberSimultaneousRuns == Integer.MAX_VALUE) {
                Process process = createProcess(application, args, workDir, envVars);
                try {
                    long t = System.currentTimeMillis();
                    do {
                        // Each wait lasts at most 5 s so pending console output gets flushed
                        // regularly. With a 12000 ms timeout the waits are 5000, 5000 and 5000 ms;
                        // only after the third is elapsed time at least 12000, so the timeout can
                        // be overshot by up to one wait.
                        ThreadUtils.waitFor(process, Math.min(timeOut, 5000L));
                        if (flushPending)
                            consoleWriter.flushNow();
                    } while (process.isAlive() && System.currentTimeMillis() - t < timeOut);
                    if (process.isAlive()) this.timeOut = true;
                } finally {
                    // Recorded before destroy. The process is only alive here on timeout or when
                    // waiting threw.
                    if (process.isAlive()) processKilled = true;
                    process.destroy();
                    if (consoleWriter != null) {
                        consoleWriter.close();
                        consoleWriter = null;
                    }
                    flushPending = false;
                }

                // On timeout the exit value is not used by the caller, and the destroyed process
                // may not have exited yet.
                return this.timeOut ? -1 : process.exitValue();
            }

            // Limited runs share the deque for this executable file; its capacity is the number of
            // runs allowed at once.
            LinkedBlockingDeque lock = getLock(application);
            // Each running instance holds one element. While the deque is full the caller waits,
            // so with a limit of 2 a third concurrent run starts only after one of the others
            // removes its element.
            ThreadUtils.putFirst(lock, new Object()); // prevent simultaneous execution
            try {
                Process process;
                {
                    // Measured from method entry, so this is mostly the time spent waiting for a
                    // slot; it is logged only above 100 ms.
                    long elspased = System.nanoTime() - start;
                    if (log.isDebugEnabled() && elspased > 100_000_000L)
                        log.debug("Could not start " + application + " immediately, waited for " + elspased / 1_000_000L + " millis for parallel executed instance to finish");
                    process = createProcess(application, args, workDir, envVars);
                }
                {
                    long t = System.currentTimeMillis();
                    try {
                        do {
                            ThreadUtils.waitFor(process, Math.min(timeOut, 5000L));
                            if (flushPending)
                                consoleWriter.flush();
                        } while (process.isAlive() && System.currentTimeMillis() - t < timeOut);
                        if (process.isAlive()) this.timeOut = true;
                    } finally {
                        if (process.isAlive()) processKilled = true;
                        process.destroy();
                        if (consoleWriter != null) {
                            consoleWriter.close();
                            consoleWriter = null;
                        }
                        flushPending = false;
                    }

                }
                return this.timeOut ? -1 : process.exitValue();
            } finally {
                // Removes one element from the head. The elements are interchangeable, so this
                // frees exactly the slot this run took.
                lock.remove();
            }
        } finally {
            getGeneralAdapter().getTaskRunDescriptor().getRunTime().incrementExecutableRuntime(application.getPath(), System.nanoTime() - start);
        }
    }

    private Process createProcess(File application, String[] args, File workDir, String[] envVars) throws IOException {
        Process process;
        GeneralAdapter generalAdapter = getGeneralAdapter();
        TaskDescriptor task = generalAdapter.getTaskRunDescriptor().getTaskDescriptor();
        // Progress logging needs both the global debug level and debug level for this module
        // instance.
        boolean progressLoggingEnabled = log.isDebugEnabled() &&
                task.getTaskProperties().hasModuleInstanceDebugLogLevel(generalAdapter.getModuleInstanceDescriptor());
        // A NativeProcess is needed whenever console lines must be read: for progress logging,
        // restart patterns or a console log file. Otherwise the plain exec path is used and the
        // process priority is set.
        if (progressLoggingEnabled || restartWorkflowConsoleLinePatterns.length > 0 || consoleLogFileName != null) {
            process = new NativeProcess(application, args, envVars, workDir, progressLoggingEnabled, this::processConsoleLine);
        } else {
            process = SystemUtils.exec(application, args, envVars, workDir);
            SystemUtils.setPriorityProcess(process.pid(), 4);
        }
        return process;
    }

    private File getExecutableFile() {
        return getGeneralAdapter().resolveRootFile(executableName);
    }

    private void logDebugMessage(String[] localArguments) {
        StringBuilder debugMessage = new StringBuilder(10);
        if (localArguments.length > 0) {
            debugMessage.append("Arguments used are:\n");
            debugMessage.append(TextUtils.join(localArguments, '\n'));
            debugMessage.append('\n');
        }
        GeneralAdapter generalAdapter = getGeneralAdapter();
        List<String> environmentVars = generalAdapter.resolveTags(getEnvironmentVariables());
        if (!environmentVars.isEmpty()) {
            debugMessage.append("Environment variables used are:\n");
            debugMessage.append(TextUtils.join(environmentVars.toArray(), '\n'));
            debugMessage.append('\n');
        }
        debugMessage.append("Work directory: ");
        debugMessage.append(generalAdapter.getWorkDir());
        debugMessage.append('\n');
        if (log.isDebugEnabled())
            log.debug(debugMessage);
    }


    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        GeneralAdapter generalAdapter = getGeneralAdapter();

        // Any one of the executable name, work dir, environment variables or arguments containing
        // the ensemble member index tag requires a run per member.
        if (generalAdapter.fileContainsEnsembleMemberIndexTag(executableName))
            return true;
        if (generalAdapter.workDirContainsEnsembleMemberIndexTag())
            return true;
        if (generalAdapter.containsEnsembleMemberIndexTag(getEnvironmentVariables()))
            return true;
        return generalAdapter.containsEnsembleMemberIndexTag(getArguments());
    }

    @Override
    public String toString() {
        List<Object> parts = new ArrayList<>(3);
        parts.add("ExecuteExecutableActivity:");
        parts.add(getExecutableFile());
        parts.add(super.toString());
        return TextUtils.join(parts.toArray(), ' ');
    }

    /**
     * Lock-free fast path first. On a race, putIfAbsent keeps whichever deque was stored first, so
     * all callers share one deque per file.
     */
    private LinkedBlockingDeque getLock(File application) {
        LinkedBlockingDeque lock = LOCKS.get(application);
        if (lock != null) return lock;
        lock = new LinkedBlockingDeque(maxNumberSimultaneousRuns);
        LinkedBlockingDeque existing = LOCKS.putIfAbsent(application, lock);
        return existing != null ? existing : lock;
    }


    public static boolean isProcessKilled() {
        return processKilled;
    }

    /**
     * Runs already holding an element still remove it from their old deque, while later runs get
     * new deques.
     */
    public static void clearLocks() {
        LOCKS.clear();
    }
}
