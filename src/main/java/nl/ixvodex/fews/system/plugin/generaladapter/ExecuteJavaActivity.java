/*
 * Runs the main method of a configured Java class inside this JVM as a general adapter activity.
 * The constructor picks the class loader, either this class's own or one built over a configured
 * bin dir, and looks up the main method once. run resolves argument tags, starts the method
 * through JavaProcess and waits up to the timeout. With waitForOtherRun set, runs are serialised
 * per bin dir through the static LOCKS map. Afterwards the diagnostic file is processed, the dump
 * directory is zipped on failure, and any exception from the run is rethrown.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.castor.CommandComplexTypeSequence;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.util.App;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class ExecuteJavaActivity extends ExecuteActivity {
	/**
	 * Keyed by bin dir, not by class name, so with waitForOtherRun two different classes from one
	 * bin dir also wait for each other. Entries are never removed.
	 */
	private static final ConcurrentMap<File, Object> LOCKS = new ConcurrentHashMap<File, Object>();
	private static final Logger log = Logger.getLogger(ExecuteJavaActivity.class);

	private final Method mainMethod;
	private final File binDir;
	private final String className;
	private final boolean waitForOtherRun;

	public ExecuteJavaActivity(ExecuteActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
		super(activityConfig, generalAdapter);
		CommandComplexTypeSequence sequence = activityConfig.getCommand().getCommandComplexTypeSequence();
		assert sequence != null;
		final ClassLoader classLoader;
		if (sequence.getBinDir() == null) {
			classLoader = getClass().getClassLoader();
			binDir = App.getBinDir();
		} else {
			// The bin dir is resolved and its class loaded only once, here, so a per-member tag in
			// it could not take effect and is rejected.
			if (generalAdapter.fileContainsEnsembleMemberIndexTag(sequence.getBinDir())) {
				throw new GeneralAdapterException(
						"Config.Error: Don't use %ENSEMBLE_MEMBER_INDEX% in bin dir for execute java activity");
			}
			binDir = generalAdapter.resolveRootFile(sequence.getBinDir());
			classLoader = JavaProcess.getClassLoader(binDir, getClass().getClassLoader(),
					new String[] {"nl.ixvodex.csf","nl.ixvodex.util.NativeFunction"});
		}
		className = sequence.getClassName();
		waitForOtherRun = activityConfig.getExecuteActivityComplexTypeChoice() != null
				&& activityConfig.getExecuteActivityComplexTypeChoice().getWaitForOtherRun();
		final Class<?> clz;
		try {
			// A missing class is rethrown with a message naming the bin dir to which a jar must be
			// added.
			clz = classLoader.loadClass(className);
		} catch (ClassNotFoundException e) {
			throw clarifyClassNotFoundException(e);
		}
		mainMethod = JavaProcess.getMainMethod(clz);
	}

	public void run() throws Exception {
		if (!getEnvironmentVariables().isEmpty())
			log.warn("Environment variables not supported for java activity");
		ensureDiagnosticFileDirExists();
		List<String> arguments = getGeneralAdapter().resolveTags(getArguments());
		String[] args = arguments.toArray(new String[arguments.size()]);
		Exception ex;
		try {
			log.info("GA Execution Started " + mainMethod.getDeclaringClass().getName());
			assert getTimeOutMillis() > 0;
			long waitingTime = 0;
			final JavaProcess process;
			if (waitForOtherRun) {
				final long startWaitingTime = System.nanoTime();
				// exec already waits up to the timeout, so the lock is held for the whole run and
				// not just the start.
				synchronized (getLock(binDir)) {
					waitingTime = System.nanoTime() - startWaitingTime;
					if (log.isDebugEnabled() && waitingTime > 100000) { // 0.1 ms
						log.debug("Could not start "+mainMethod+" immediately, waited for "+(waitingTime/1000000L)+" millis for parallel executed instance to finish");
					}
					process = exec(args);
				}
			} else {
				process = exec(args);
			}
			try {
				// If the process is still active after exec returns, the timeout has passed. The
				// exception thrown here is caught below, where the diagnostic file is processed
				// again.
				if (process.isActive()) {
					if (!processDiagnosticFile()) zipDumpDirectory();
					process.destroy();
					throw new GeneralAdapterException(
							"Execution of Java class " + mainMethod.getDeclaringClass().getName() +
							" terminated after time out of" + (getTimeOutMillis() / 1000) + " seconds");
				}
				ex = process.getException();
				final Class<?> cls = mainMethod.getDeclaringClass();
				final URL resource = cls.getResource(cls.getSimpleName() + ".class");
				// Runtime, including any wait for the lock, is recorded under the path of the
				// class file resource. On a timeout this step is skipped.
				getGeneralAdapter().getTaskRunDescriptor()
					.incrementExecutableRuntime(resource.getPath(), process.getRunNanos()+waitingTime);
			} finally {
				process.dispose();
			}
		} catch (Exception e) {
			ex = e;
		}
		// A ClassNotFoundException raised while running gets the same bin dir hint as in the
		// constructor.
		if (ex instanceof ClassNotFoundException)
			throw clarifyClassNotFoundException((ClassNotFoundException) ex);
		boolean successful = processDiagnosticFile();
		if (!successful || ex != null) zipDumpDirectory();
		if (ex != null) throw ex;
		if (!successful) throw new GeneralAdapterException("Run failed");
	}

	private ClassNotFoundException clarifyClassNotFoundException(ClassNotFoundException e) {
		return new ClassNotFoundException("Can not find class " + e.getMessage() + " in one of the jar files in " +
				binDir + "\nAdd jar file with this class to " + binDir + " and restart FEWS", e);
	}

	private JavaProcess exec(String[] args) {
		final JavaProcess res;
		// Long.MAX_VALUE means no timeout, so execAndWait blocks until the method returns.
		// Otherwise the method runs at the caller's thread priority and is waited for up to the
		// timeout.
		if (getTimeOutMillis() != Long.MAX_VALUE) {
			res = JavaProcess.exec(mainMethod, args, Thread.currentThread().getPriority());
			res.waitFor(getTimeOutMillis());
		} else {
			res = JavaProcess.execAndWait(mainMethod, args);
		}
		return res;
	}

	/**
	 * Only the work dir and arguments are checked. The bin dir may not contain the tag, and
	 * environment variables are ignored for Java activities.
	 */
	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter ga = getGeneralAdapter();
		if (ga.workDirContainsEnsembleMemberIndexTag()) return true;
		return ga.containsEnsembleMemberIndexTag(getArguments());
	}

	public String toString() {
		List<Object> res = new ArrayList<Object>(4);
		res.add("ExecuteJavaActivity:");
		res.add(binDir);
		res.add(className);
		res.add(super.toString());
		return TextUtils.join(res.toArray(), ' ');
	}

	private static Object getLock(final File binDir) {
		Object res = LOCKS.get(binDir);
		if (res!=null) return res;
		res = new Object();
		Object existing = LOCKS.putIfAbsent(binDir, res);
		if (existing!=null) return existing;
		return res;
	}
}
