/*
 * Runs a configured native executable as one general adapter activity, with a timeout, optional
 * serialising of runs and failure diagnostics. The constructor fixes the executable name once,
 * with Windows %VAR% references expanded. run then resolves the file, arguments, work dir and
 * environment, starts the process and waits up to the timeout. When waitForOtherRun is set, runs
 * of the same executable file share a lock from the static LOCKS map, so they execute one at a
 * time across all instances. After the process ends, the diagnostic file is processed, and the
 * dump directory is zipped on a timeout, a nonzero exit code or an unsuccessful diagnostic result.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.process.DefaultProcess;
import nl.ixvodex.util.process.NativeProcess;
import nl.ixvodex.util.process.ShowWindow;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public class ExecuteExecutableActivity extends ExecuteActivity {
	private static final Logger log = Logger.getLogger(ExecuteExecutableActivity.class);

	/**
	 * Read once at class load. Only the text "true", in any case, turns on printing of the
	 * executable output, and only while debug logging is on.
	 */
	private static final boolean LOG_GENERAL_ADAPTER_EXECUTABLE_OUTPUT = System.getProperty("logGeneralAdapterExecutableOutput","false").equalsIgnoreCase("true");
	/**
	 * Holds one monitor per executable file; getLock adds entries and nothing removes them.
	 */
	private static final ConcurrentMap<File, Object> LOCKS = new ConcurrentHashMap<File, Object>();
	private static final Translator ENVIRONMENT_VARIABLE_TRANSLATOR = new Translator() {
		public String translate(String tag) throws ParseException {
			String res = System.getenv(tag);
			// An unknown variable is left as its %NAME% text, so the string keeps the reference
			// instead of losing it.
			if (res==null) return '%'+tag+'%';
			else return res;
		}
	};


	private final String executableName;
	private final boolean waitForOtherRun;

	//----------------------------------------------------------------------------------------------

	private static String replaceEnvironmentVariables(String s) throws Exception {
		// Expansion happens only on Windows; on other systems the name is returned unchanged,
		// %-signs included.
		if (!SystemUtils.IS_MS_WINDOWS) return s;
		try {
			return TextUtils.replaceTags(s,'%','%', ENVIRONMENT_VARIABLE_TRANSLATOR);
		} catch (ParseException e) {
			throw new GeneralAdapterException("GA.Execution.Error: Replacing environment variables in \""+s+'"',e);
		}
	}

	public ExecuteExecutableActivity(ExecuteActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
		super(activityConfig,generalAdapter);
		// Expanded once here, so later changes to the process environment do not affect this
		// activity's executable name.
		executableName = replaceEnvironmentVariables(activityConfig.getCommand().getExecutable());
		waitForOtherRun = activityConfig.getExecuteActivityComplexTypeChoice() != null
				&& activityConfig.getExecuteActivityComplexTypeChoice().getWaitForOtherRun();
	}

 	public void run() throws Exception {
		File executableFile = getExecutableFile();
		log.info("GA Execution Started "+executableFile);
		ensureDiagnosticFileDirExists();
		// Tags are resolved at each run, so per-run values such as the ensemble member index end
		// up in the arguments.
		String[] arguments =getGeneralAdapter().resolveTags(getArguments()).toArray(new String[getArguments().size()]);
		logDebugMessage(arguments);
		File workDir = getGeneralAdapter().getWorkDir();
		// envp stays null when no environment variables are configured.
		String[] envp = getEnvironmentVariables().isEmpty() ? null : getGeneralAdapter().resolveTags(getEnvironmentVariables()).toArray(new String[getEnvironmentVariables().size()]);
		if (envp!=null && SystemUtils.IS_MS_WINDOWS) log.warn("GA.Warn: Passing environment variables to executable not implemented for windows");
		// A failure to create the work dir is only logged at debug level, and the process is
		// started anyway.
		try {
			FileUtils.ensureDirExists(workDir);
		} catch (IOException e1) {
			if (log.isDebugEnabled()) log.debug("Work dir does not exist: "+workDir);
		}
		long timeOutMillis = getTimeOutMillis();
		assert timeOutMillis>0L;
		// Taken before the lock is acquired, so the runtime recorded in the finally block includes
		// time spent waiting for another run.
		final long startNanoTime=System.nanoTime();
		NativeProcess process;
		boolean timeOut = false;
		try  {
			if (waitForOtherRun) {
				synchronized (getLock(executableFile)) {
					final long waitingTime = System.nanoTime() - startNanoTime;
					// 100000 nanoseconds is 0.1 ms. The logged value is truncated to whole millis,
					// so 2,500,000 ns is logged as 2.
					if(log.isDebugEnabled() && waitingTime>100000) { // 0.1 ms
						log.debug("Could not start "+executableFile+" immediately, waited for "+(waitingTime/1000000L)+" millis for parallel executed instance to finish");
					}
					process = createProcess(executableFile, arguments, workDir, envp);
					try {
						// An InterruptedException from waitFor is handled as a timeout. The
						// process is destroyed and timeOut is set while the lock is still held.
						process.waitFor(timeOutMillis);
					} catch (InterruptedException e) {
						process.destroy();
						timeOut=true;
					}
				}
			} else {
				process = createProcess(executableFile, arguments, workDir, envp);
				try {
					process.waitFor(timeOutMillis);
				} catch (InterruptedException e) {
					process.destroy();
					timeOut=true;
				}
			}
		} finally {
			// Runs even when createProcess throws, so the elapsed time is added under the
			// executable's path in every case.
			getGeneralAdapter().getTaskRunDescriptor().incrementExecutableRuntime(executableFile.getPath(), System.nanoTime()-startNanoTime);
		}

		if(timeOut) {
			processDiagnosticFile();
			zipDumpDirectory();
			// Uses integer division, so a timeout of 90500 ms is reported as 90 seconds.
			throw new GeneralAdapterException("Timeout of "+(getTimeOutMillis()/1000)+" seconds for executable "+executableFile+" reached.");
		} else {
			final int returnCode = process.exitValue();
			// The diagnostic file is processed before the exit code is judged, so its messages are
			// handled even for a nonzero return code.
			final boolean success = processDiagnosticFile();
			if (!success || returnCode!=0) { // zip dump files if process failed
				zipDumpDirectory();
				throw new GeneralAdapterException("Execution of executable " + executableFile + " failed.");
			}
		}
	}

	private static NativeProcess createProcess(final File executableFile, final String[] arguments, final File workDir, final String[] envp) throws IOException {
		// Printing the output needs both the system property and debug logging. Otherwise the
		// process is started with its window hidden.
		if(log.isDebugEnabled() && LOG_GENERAL_ADAPTER_EXECUTABLE_OUTPUT) { // printing executable output is only allowed in debug mode
			return new DefaultProcess(executableFile, arguments, envp, workDir, true);
		} else {
			return NativeProcess.exec(executableFile, arguments, envp, workDir, ShowWindow.HIDE);
		}
	}

	private File getExecutableFile() {
		return getGeneralAdapter().resolveRootFile(executableName);
	}

	private void logDebugMessage(String[] arguments) {
		// The message is built even when debug logging is off, and the environment variable tags
		// are resolved a second time here.
		StringBuilder sb = new StringBuilder(10);
		if (arguments.length > 0) {
			sb.append("Arguments used are:\n");
			sb.append(TextUtils.join(arguments,'\n'));
			sb.append('\n');
		}
		GeneralAdapter ga=getGeneralAdapter();
		List<String> variables = ga.resolveTags(getEnvironmentVariables());
		if(!variables.isEmpty()) {
			sb.append("Environment variables used are:\n");
			sb.append(TextUtils.join(variables.toArray(), '\n'));
			sb.append('\n');
		}
		sb.append("Work directory: ");
		sb.append(ga.getWorkDir());
		sb.append('\n');
		if(log.isDebugEnabled()) log.debug(sb);
	}

	/**
	 * A loop over ensemble members is needed when the index tag occurs in the executable name, the
	 * work dir, any environment variable or any argument.
	 */
	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter ga =getGeneralAdapter();
		if (ga.fileContainsEnsembleMemberIndexTag(executableName)) return true;
		if (ga.workDirContainsEnsembleMemberIndexTag()) return true;
		if (ga.containsEnsembleMemberIndexTag(getEnvironmentVariables())) return true;
		return ga.containsEnsembleMemberIndexTag(getArguments());
	}

	public String toString() {
		List<Object> res = new ArrayList<Object>(3);
		res.add("ExecuteExecutableActivity:");
		res.add(getExecutableFile());
		res.add(super.toString());
		return TextUtils.join(res.toArray(),' ');
	}

	/**
	 * The fast path is a plain get. On a miss, putIfAbsent decides whose new object wins between
	 * racing callers, and both get that one back, so each file maps to exactly one monitor.
	 */
	private static Object getLock(final File executable) {
		Object res = LOCKS.get(executable);
		if (res!=null) return res;
		res = new Object();
		Object existing = LOCKS.putIfAbsent(executable, res);
		if (existing!=null) return existing;
		return res;
	}
}
