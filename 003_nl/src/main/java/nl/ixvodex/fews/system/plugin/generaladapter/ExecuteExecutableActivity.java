/*
 * Runs one configured external executable as a general adapter activity, waits for it under a
 * timeout, and turns a timeout, its diagnostic file and its exit code into success or a
 * GeneralAdapterException. The constructor resolves the executable (a direct path, or a java
 * binary under a custom JRE directory), the limit on parallel runs, console handling and an
 * optional progress pattern. run resolves tags into arguments and environment, then execAndWait
 * may take a slot in a static per-executable deque, starts the process and polls it in steps of at
 * most five seconds. NativeProcess feeds console lines to processConsoleLine, which can log them,
 * throw RestartWorkflow or update progress. The fields timeOut, consoleWriter and flushPending are
 * shared between that callback, the polling loop and run.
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
import nl.ixvodex.util.ConfigException;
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
     * One bounded deque per executable file, shared by every instance; its capacity comes from
     * whichever instance created it first, so a later instance with another limit reuses that
     * capacity.
     */
    private static final ConcurrentMap<File, LinkedBlockingDeque> LOCKS = new ConcurrentHashMap<File, LinkedBlockingDeque>();
    /**
     * Set when a process was still alive when it was destroyed; nothing in this class sets it back
     * to false.
     */
    private static volatile boolean processKilled = false;


    private final WildcardPattern[] restartWorkflowConsoleLinePatterns;
    private final int maxRestartWorkflowCount;

    private final String executableName;
    private final int maxNumberSimultaneousRuns;
    private final boolean ignoreExitCode;
    private final String consoleLogFileName;
    private final double activityDurationWeight;

    /**
     * Set by execAndWait when the process outlives the timeout; run reads it right after
     * execAndWait returns.
     */
    private boolean timeOut = false;
    /**
     * Opened on the first console line when output is redirected to a log file, and closed and
     * reset to null when the process ends.
     */
    private LineWriter consoleWriter = null;
    /**
     * True when lines were written since the last flush, so the polling loop flushes at most once
     * per wait slice.
     */
    private boolean flushPending = false;
    private final File customJreDir;

    /**
     * Set only by determineProgressPattern; a null literal part means console lines are not parsed
     * for progress and run sets the end percentage itself.
     */
    private String progressPatternWithQuestionMarks = null;
    private String progressPatternWithoutQuestionMarks = null;
    /**
     * Positions of the first and last '?' in the progress pattern, or -1 when no pattern is
     * configured.
     */
    private int firstProgressNumberIndex = -1;
    private int lastProgressNumberIndex = -1;

    public ExecuteExecutableActivity(final ExecuteActivityComplexType config, final GeneralAdapter generalAdapter) throws Exception {
        super(config, generalAdapter);

        CommandComplexType commandComplexType = config.getCommand();
        String executable = commandComplexType.getExecutable();
        if( executable != null ) {
            executableName = replaceEnvironmentVariables(executable);
            customJreDir = null;
        } else {
            CommandComplexTypeSequence commandComplexTypeSequence = commandComplexType.getCommandComplexTypeSequence();
            assert commandComplexTypeSequence != null;
            CommandComplexTypeSequenceSequence commandComplexTypeSequenceSequence = commandComplexTypeSequence.getCommandComplexTypeSequenceSequence();
            assert commandComplexTypeSequenceSequence != null;
            customJreDir = generalAdapter.resolveRootFile(commandComplexTypeSequenceSequence.getCustomJreDir());
            // On Linux, or when java.exe exists in the JRE's bin directory, the JRE's java is run;
            // otherwise a launcher in the boot bin windows directory, for which execAndWait checks
            // that the JRE's jvm.dll exists.
            executableName = SystemUtils.IS_LINUX || new File(customJreDir, "/bin/java.exe").exists() 
            		? customJreDir + "/bin/java"
            		: BaseBuildUtils.getBootBinDir() + "\\windows\\Delft-FEWSc.exe";
        }

        // No choice means no limit; waitForOtherRun true gives 1; otherwise the configured number,
        // defaulting to Integer.MAX_VALUE, which makes execAndWait skip the lock entirely.
        ExecuteActivityComplexTypeChoice executeActivityComplexTypeChoice = config.getExecuteActivityComplexTypeChoice();
        if( executeActivityComplexTypeChoice == null ) {
            maxNumberSimultaneousRuns = Integer.MAX_VALUE;
        } else if( executeActivityComplexTypeChoice.hasWaitForOtherRun() ) {
            maxNumberSimultaneousRuns = executeActivityComplexTypeChoice.getWaitForOtherRun() ? 1 : Integer.MAX_VALUE;
        } else {
            maxNumberSimultaneousRuns = CastorUtils.parseInt(executeActivityComplexTypeChoice.getMaxNumberOfSimultaneousRuns(), Integer.MAX_VALUE,
                "maxNumberSimultaneousRuns", generalAdapter.getConfigFile());
        }


        ignoreExitCode = config.getIgnoreExitCode();
        ConsoleComplexType console = config.getConsole();
        ConsoleComplexTypeSequence sequence = console == null ? null : console.getConsoleComplexTypeSequence();
        // Without a console sequence there are no restart patterns and the restart count is 0.
        this.restartWorkflowConsoleLinePatterns = sequence == null ?
            WildcardPattern.clasz.emptyArray() :
            WildcardPattern.clasz.newArrayFromMapped(sequence.getRestartWorkflowLinePattern(), line -> new WildcardPattern(line));
        if (console != null && console.getProgressPattern() != null) {
            determineProgressPattern(generalAdapter, console);
        }
        this.maxRestartWorkflowCount = sequence == null ? 0 : sequence.getMaxRestartWorkflowCount();
        this.consoleLogFileName = console == null ? null : console.getRedirectToLogFile();
        activityDurationWeight = config.getActivityDurationWeight();
    }

    /**
     * Requires one run of '?' at the start or end of the pattern and keeps the literal rest: "??%
     * done" gives indexes 0 and 1 and literal "% done"; "Progress: ???" gives 10 and 12 and
     * literal "Progress: ".
     */
    private void determineProgressPattern(GeneralAdapter generalAdapter, ConsoleComplexType console) throws ConfigException {
        String progressPattern = console.getProgressPattern();
        firstProgressNumberIndex = progressPattern.indexOf('?');
        if( firstProgressNumberIndex == -1 ) {
            throw generalAdapter.getConfigFile().error("No '?' found in progress pattern, unable to extract progress value");
        }
        lastProgressNumberIndex = progressPattern.lastIndexOf('?');
        // A '?' only in the middle, such as "a?b", fails here because neither index touches an
        // end.
        if (!(firstProgressNumberIndex == 0 || lastProgressNumberIndex == progressPattern.length() - 1)) {
            throw generalAdapter.getConfigFile().error("Question marks '?' in progress pattern, should be at start or end of the pattern");
        }
        // Everything between the first and last '?' must be '?', so "??x??" is rejected even
        // though it starts with '?'.
        char[] toCharArray = progressPattern.substring(firstProgressNumberIndex, lastProgressNumberIndex+1).toCharArray();
        for (char x : toCharArray) {
            if (!(x == '?')) {
                throw generalAdapter.getConfigFile().error("all '?' of progressPattern should be in a row.");
            }
        }
        this.progressPatternWithoutQuestionMarks = firstProgressNumberIndex == 0 ? progressPattern.substring(lastProgressNumberIndex+1):progressPattern.substring(0, firstProgressNumberIndex);
        this.progressPatternWithQuestionMarks = progressPattern;
    }

    @Override
	public void run() throws Exception {
        // A weight of 0 means this activity reports no progress, neither start nor end.
        if (activityDurationWeight != 0.0) {
            getGeneralAdapter().getTaskRunDescriptor().getRunTime().setProgressPercentage(progressPercentageStart);
        }
        final File executableFile = getExecutableFile();
        if (log.isInfoEnabled()) log.info("GA Execution Started " + executableFile);
        // ensure presence of the directory for the diagnostic file
        ensureDiagnosticFileDirExists();
        // fill in most recent tag values
        String[] args = getGeneralAdapter().resolveTags(getArguments()).toArray(new String[getArguments().size()]);
        logDebugMessage(args);

        final File workDir = getGeneralAdapter().getWorkDir();
        // Null is passed when no environment variables are configured.
        String[] envPairs = getEnvironmentVariables().isEmpty() ? null :
            getGeneralAdapter().resolveTags(getEnvironmentVariables()).toArray(new String[getEnvironmentVariables().size()]);
        // A failure to create the work directory is only logged at debug level; execution still
        // goes ahead.
        try {
            FileUtils.ensureDirExists(workDir);
        } catch (IOException e) {
            if (log.isDebugEnabled())
                log.debug("Work dir does not exist: " + workDir);
        }
        final Timeout timeout = Timeout.start(getTimeOutMillis());
        assert timeout != Timeout.EXPIRED;
        final int exitCode = execAndWait(executableFile, args, workDir, envPairs, timeout);
        // On timeout the diagnostic file is still processed, but its result and any error are
        // discarded and the timeout is reported instead.
        if (timeOut) {
            try {
                processDiagnosticFile();
            } catch (final Exception e) {
            }
            throw new GeneralAdapterException(String.format("Timeout of %s for executable %s reached.", timeout, executableFile));
        }
        String runError;
        // A read error is rethrown only for exit code 0; with a nonzero exit, runError stays null
        // and the next step reports the exit code unless ignoreExitCode is set.
        try {
            runError = processDiagnosticFile();
        } catch (final Exception e) {
            // report read error only if exit code was 0
            if( exitCode == 0 ) throw e;
            runError = null;
        }
        parseLogFiles();
        // An error from the diagnostic file takes precedence over the exit code; with
        // ignoreExitCode a nonzero exit alone counts as success.
        if (runError == null && exitCode != 0 && !ignoreExitCode) runError = "exit code " + exitCode;
        if (runError != null) throw new GeneralAdapterException("Execution of executable " + executableFile + " failed with error " + runError);
        // With a progress pattern the final percentage is left at whatever the console lines last
        // reported.
        if (activityDurationWeight != 0.0 && progressPatternWithoutQuestionMarks == null) {
            getGeneralAdapter().getTaskRunDescriptor().getRunTime().setProgressPercentage(progressPercentageEnd);
        }
    }

    /**
     * Callback passed to NativeProcess for each console line; the line is written to the log
     * first, so a restart line is kept before RestartWorkflow is thrown, and an IOException is
     * wrapped because the callback cannot throw checked exceptions.
     */
    private void processConsoleLine(String line) {
        if( consoleLogFileName != null ) {
            try {
                if( consoleWriter == null ) consoleWriter = new LineWriter(new OutputStreamWriter(FileUtils.newBufferedOutputStream(
                    getGeneralAdapter().resolveRootFile(consoleLogFileName))));
                consoleWriter.writeLine(line);
                flushPending = true;
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        // The first matching pattern throws RestartWorkflow with the line and the maximum restart
        // count, so that line is not parsed for progress.
        for(WildcardPattern pattern : restartWorkflowConsoleLinePatterns) {
            if( pattern.matches(line) ) {
                throw new RestartWorkflow(line, maxRestartWorkflowCount);
            }
        }

        if (progressPatternWithoutQuestionMarks != null) {
            if (line.contains(progressPatternWithoutQuestionMarks)) {
                extractProgress(line);
            }
        }
    }

    private void extractProgress(String line) {
        int patternIndex = line.indexOf(progressPatternWithoutQuestionMarks);
        String percentageValueString = getPercentageValueString(line, patternIndex);
        try {
            // The value is floored before scaling: "42.7" with multiplier 2 and start 10 gives 42
            // * 2 + 10 = 94; an empty or non-numeric value throws NumberFormatException and only a
            // warning is logged.
            int percentage = (int) ((int) Math.floor(Double.parseDouble(percentageValueString.trim())) * progressPercentageMultiplier + progressPercentageStart);
            getGeneralAdapter().getTaskRunDescriptor().getRunTime().setProgressPercentage(percentage);
        } catch  (NumberFormatException e) {
            log.warn(String.format("Unable to extract progress percentage from '%s' with use of pattern '%s' from line: '%s'", percentageValueString, progressPatternWithQuestionMarks, line));
        }
    }

    /**
     * Takes at most as many characters as the pattern has question marks, next to the literal:
     * with pattern "??%" and line "at 45% now", the literal is at index 5 and substring(3, 5) is
     * "45"; with "Progress: ???" and line "Progress: 7", the end is clipped to the line length,
     * giving "7".
     */
    private String getPercentageValueString(String line, int patternIndex) {
        if (firstProgressNumberIndex == 0) {
            return line.substring(Math.max(patternIndex - lastProgressNumberIndex - 1, 0), patternIndex);
        }
        int endIndex = Math.min(patternIndex + lastProgressNumberIndex + 1, line.length());
        return line.substring(Math.max(patternIndex + progressPatternWithoutQuestionMarks.length(), 0), endIndex);
    }

    /**
     * Returns the process exit value, or -1 on timeout; the elapsed time, including any wait for a
     * slot, is always added to the executable runtime, even when an exception is thrown.
     */
    private int execAndWait(File executable, String[] args, File directory, String[] envPairs, Timeout timeout) throws IOException {
        ElapsedTime stopwatch = ElapsedTime.start();
        timeOut = false;
        if( SystemUtils.IS_MS_WINDOWS && customJreDir != null && executableName.endsWith("Delft-FEWSc.exe") ) {
            FileUtils.ensureFileExists(customJreDir, "bin/server/jvm.dll");
        }
        try {
            // With a limit, each run holds one element in the shared deque, and the deque's
            // capacity bounds how many runs of the same executable file hold a slot at once.
            if( maxNumberSimultaneousRuns != Integer.MAX_VALUE ) {
                LinkedBlockingDeque lock = getLock(executable);
                ThreadUtils.putFirst(lock, new Object()); // this will wait until another finished
                try {
                    // report any delays on parallel runs
                    if( stopwatch.toMillis() > 100 ) {
                        log.debug("Could not start %s immediately, waited for %d millis for parallel executed instance to finish", executable,
                            stopwatch.toMillis());
                    }


                	Process process = createProcess(executable, args, directory, envPairs);
					try {
						do {
							// Waits in slices of at most five seconds so buffered console output
							// is flushed at least that often; the loop ends when the process exits
							// or the timeout runs out.
							ThreadUtils.waitFor(process, timeout.limitMillis(5000));
							if (flushPending) {
								consoleWriter.flushNow();
							}
							flushPending = false;
						} while (process.isAlive() && timeout.isTimeLeft());
						if (process.isAlive()) timeOut = true; // timeout expired
					} finally {
						// The finally block also runs when the console callback throws
						// RestartWorkflow; the process is destroyed and the writer closed, so the
						// next run opens a new log file.
						if (process.isAlive()) processKilled = true;
						process.destroy();
						if (consoleWriter != null) {
							consoleWriter.close();
							consoleWriter = null;
							flushPending = false;
						}
					}
					// -1 stands for a timeout; run checks timeOut before it uses the code.
					return timeOut ? -1 : process.exitValue();
                } finally {
                    // Frees one slot whether the run succeeded or failed, so a waiting run can
                    // start.
                    if( lock.remove() == null ) log.debug("%s failed to remove lock %s", getClass().toString(), lock.toString());
                }
            } else {
            	// Unlimited runs poll and clean up the same way, but take no slot.
            	Process process = createProcess(executable, args, directory, envPairs);
				try {
					do {
						ThreadUtils.waitFor(process, timeout.limitMillis(5000));
						if (flushPending) {
							consoleWriter.flushNow();
						}
						flushPending = false;
					} while (process.isAlive() && timeout.isTimeLeft());
					if (process.isAlive()) timeOut = true; // timeout expired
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
            getGeneralAdapter().getTaskRunDescriptor().getRunTime().incrementExecutableRuntime(executable.getPath(), stopwatch);
        }
    }

	private Process createProcess(File executable, String[] args, File directory, String[] envPairs) throws IOException {
	    GeneralAdapter generalAdapter = getGeneralAdapter();
	    TaskDescriptor taskDescriptor = generalAdapter.getTaskRunDescriptor().getTaskDescriptor();
	    boolean debugMode = log.isDebugEnabled() &&
		    taskDescriptor.getTaskProperties().hasModuleInstanceDebugLogLevel(generalAdapter.getModuleInstanceDescriptor());
	    // The callback-driven NativeProcess is used only when something needs the console: debug
	    // logging for this module instance, restart patterns, a redirect file or a progress
	    // pattern; only the plain exec path has its priority set.
	    if( debugMode || restartWorkflowConsoleLinePatterns.length > 0 || consoleLogFileName != null || progressPatternWithoutQuestionMarks != null) {
			return new NativeProcess(executable, args, envPairs, directory, debugMode, line -> processConsoleLine(line) );
		}
	    Process process = SystemUtils.exec(executable, args, envPairs, directory);
        SystemUtils.setPriorityProcess(process.toHandle(), 4);
	    return process;
	}

	private File getExecutableFile() {
		return getGeneralAdapter().resolveRootFile(executableName);
	}

	/**
	 * Environment variables are resolved again here, apart from the resolution in run, and the
	 * message is built even when debug logging is off.
	 */
	private void logDebugMessage(String[] args) {
		StringBuilder message = new StringBuilder(10);
		if (args.length > 0) {
			message.append("Arguments used are:\n");
			message.append(TextUtils.join(args, '\n'));
			message.append('\n');
		}
		GeneralAdapter generalAdapter = getGeneralAdapter();
		List<String> envVars = generalAdapter.resolveTags(getEnvironmentVariables());
		if (!envVars.isEmpty()) {
			message.append("Environment variables used are:\n");
			message.append(TextUtils.join(envVars.toArray(), '\n'));
			message.append('\n');
		}
		message.append("Work directory: ");
		message.append(generalAdapter.getWorkDir());
		message.append('\n');
		log.debug(message);
	}

	/**
	 * Checks the executable name, work directory, environment variables and arguments in that
	 * order, and returns at the first one that contains an ensemble member index tag.
	 */
	@Override
	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter generalAdapter = getGeneralAdapter();
		// check if executable needs GA. ensemble member index tag
		if (generalAdapter.fileContainsEnsembleMemberIndexTag(executableName)) return true;
		// check working directory
		if (generalAdapter.workDirContainsEnsembleMemberIndexTag()) return true;
		// check environment variables and arguments if they need ensemble member index tags
		if (generalAdapter.containsEnsembleMemberIndexTag(getEnvironmentVariables())) return true;
		return generalAdapter.containsEnsembleMemberIndexTag(getArguments());
	}


	@Override public String toString() {
		return StringJoiner.newSkipMissing(" ")
			.add("ExecuteExecutableActivity:")
			.add(getExecutableFile())
			.add(super.toString())
			.toString()
			;
	}

    /**
     * The plain get avoids creating a deque on every call; putIfAbsent makes threads that race on
     * first use share the deque that won.
     */
    private LinkedBlockingDeque getLock(File executable) {
        LinkedBlockingDeque lock = LOCKS.get(executable);
        if( lock != null ) return lock;
        lock = new LinkedBlockingDeque(maxNumberSimultaneousRuns);
        LinkedBlockingDeque existingLock = LOCKS.putIfAbsent(executable, lock);
        return existingLock != null ? existingLock : lock;
    }

    public static boolean isProcessKilled() {
        return processKilled;
    }

    /**
     * Runs already holding a deque keep releasing into it, while new runs get a fresh deque that
     * does not count them.
     */
    public static void clearLocks() {
        LOCKS.clear();
    }

    @Override public double getActivityDurationWeight() {
        return activityDurationWeight;
    }
}
