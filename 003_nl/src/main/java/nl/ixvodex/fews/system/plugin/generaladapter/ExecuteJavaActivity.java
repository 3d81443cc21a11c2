/*
 * Runs the `main` method of a configured Java class as a general adapter step. The class comes
 * either from the application's own class loader or from a `BinDirClassLoader` over a configured
 * bin dir. The constructor settles the bin dir, the class name and the run limit. `run` then loads
 * the class, resolves the argument tags and may take a slot in a per-bin-dir deque. It calls
 * `exec` to start the method and wait for it within the time-out. Afterwards it merges any
 * exception from the run with the diagnostic file into a single `GeneralAdapterException`. The
 * static `LOCKS` map is shared by every instance, so activities that use the same bin dir limit
 * each other.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingDeque;

import nl.ixvodex.fews.castor.CommandComplexTypeSequence;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.ModuleDataSetUpdater;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecuteJavaActivity extends ExecuteActivity {
    static {
        // These are JVM-wide system properties set once when the class loads. Later StAX factory
        // lookups in any code therefore get the JDK's built-in implementations.
        System.setProperty("javax.xml.stream.XMLInputFactory",
                "com.sun.xml.internal.stream.XMLInputFactoryImpl");
        System.setProperty("javax.xml.stream.XMLOutputFactory",
                "com.sun.xml.internal.stream.XMLOutputFactoryImpl");
    }

    /**
     * Stays null until `initClassLoader` runs at the start of `run`. `exec`, `logUsedJarFiles` and
     * the error messages all depend on it being set.
     */
    private Method mainMethod = null;
    private final File binDir;
    private final String className;
    /**
     * `Integer.MAX_VALUE` means no limit, and then no lock is taken in `run`.
     */
    private final int maxNumberSimultaneousRuns;

    /**
     * These package prefixes are passed both to `BinDirClassLoader.get` and to
     * `ModuleDataSetUpdater.updateModuleDataSetBinDir`.
     */
    private static final String[] REDIRECT_CLASSES = {"nl.ixvodex.csf", "com.sun.jna"};
    /**
     * Read once from the `tryUseFewsClasspath` system property when the class loads. The value
     * matches "true" case-insensitively, and anything else, or a missing property, gives false.
     */
    private static final boolean TRY_USE_FEWS_CLASSPATH = System.getProperty("tryUseFewsClasspath", "false").equalsIgnoreCase("true");
    private final boolean userFewsClassLoader;

    /**
     * Each bin dir maps to one deque. Its capacity is the limit of whichever activity created it
     * first, so later activities with a different limit share that capacity.
     */
    private static final ConcurrentMap<File, LinkedBlockingDeque> LOCKS = new ConcurrentHashMap<File, LinkedBlockingDeque>();
    private static final Logger log = LogManager.getLogger();

    public ExecuteJavaActivity(ExecuteActivityComplexType executeActivity, GeneralAdapter generalAdapter) throws Exception {
        super(executeActivity, generalAdapter);
        CommandComplexTypeSequence command = executeActivity.getCommand().getCommandComplexTypeSequence();
        assert command != null;

        className = command.getClassName();
        ExecuteActivityComplexTypeChoice executeActivityComplexTypeChoice = executeActivity.getExecuteActivityComplexTypeChoice();

        // With no choice element the number of runs is unlimited. `waitForOtherRun=true` gives a
        // limit of 1 and false gives no limit. Otherwise the configured maximum is parsed, falling
        // back to unlimited.
        if (executeActivityComplexTypeChoice == null) {
            maxNumberSimultaneousRuns = Integer.MAX_VALUE;
        } else if (executeActivityComplexTypeChoice.hasWaitForOtherRun()) {
            maxNumberSimultaneousRuns = executeActivityComplexTypeChoice.getWaitForOtherRun() ? 1 : Integer.MAX_VALUE;
        } else {
            maxNumberSimultaneousRuns = CastorUtils.parseInt(executeActivityComplexTypeChoice.getMaxNumberOfSimultaneousRuns(), Integer.MAX_VALUE, "maxNumberOfSimultaneousRuns", generalAdapter.getConfigFile());
        }

        if (executeActivity.hasIgnoreExitCode()) {
            throw generalAdapter.getConfigFile().error("ignoreExitCode not allowed for java activity");
        }

        // When the application's class loader is used, the bin dir is taken from the loaded base
        // build and no module data set is unpacked.
        userFewsClassLoader = isFewsClassLoaderUsed(command);
        if (userFewsClassLoader) {
            binDir = BaseBuildUtils.getLoadedBinDir();
        } else {
            // The bin dir is resolved only once, in the constructor, so a per-ensemble-member tag
            // in it could never be substituted.
            if (generalAdapter.fileContainsEnsembleMemberIndexTag(command.getBinDir())) {
                throw generalAdapter.getConfigFile().error("Don't use %%ENSEMBLE_MEMBER_INDEX%% in bin dir for execute java activity");
            }
            binDir = generalAdapter.resolveRootFile(command.getBinDir());
            ModuleDataSetUpdater.updateModuleDataSetBinDir(binDir, command.getModuleDataSetName(),
                    generalAdapter.getTaskRunDescriptor(), getClass().getClassLoader(),
                    REDIRECT_CLASSES, FewsInstance.getRegionDir(), generalAdapter.getConfigFile());
        }
    }

    /**
     * Loads `className` through the chosen loader and keeps its main method for `exec`.
     */
    private void initClassLoader() throws IOException, ClassNotFoundException, NoSuchMethodException {
        ClassLoader classLoader = ObjectUtils.ignoreCloseable(getClassLoader());
        mainMethod = ClassUtils.getMainMethod(classLoader.loadClass(className));
    }

    private ClassLoader getClassLoader() throws IOException {
        return userFewsClassLoader ? getClass().getClassLoader() : BinDirClassLoader.get(binDir, null, getClass().getClassLoader(), REDIRECT_CLASSES);
    }

    /**
     * A missing bin dir always means the application's loader. Otherwise that loader is used only
     * when the debug property is on and the system class loader can find the class.
     */
    private boolean isFewsClassLoaderUsed(CommandComplexTypeSequence command) {
        if (command.getBinDir() == null) {
            return true;
        }

        if (!TRY_USE_FEWS_CLASSPATH) {
            return false;
        }

        try {
            ClassLoader.getSystemClassLoader().loadClass(className);
            // but not loaded from the configured binDir!
            log.warn("WARNING. Debug option tryUseFewsClasspath enabled, %s NOT LOADED from %s", className, command.getBinDir());
            return true;

        } catch (ClassNotFoundException ignore) {
            return false;
        }
    }

    @Override
    public void run() throws Exception {
        // Environment variables cannot be applied to an in-process Java run, so they are only
        // reported.
        if (!getEnvironmentVariables().isEmpty()) {
            log.warn("Environment variables not supported for java activity");
        }
        initClassLoader();

        log.debug("Memory usage %s", (Object) ByteSize.toStringLazy(MemoryManager.getUsedMemoryAfterLastGC()));

        ensureDiagnosticFileDirExists();

        List<String> arguments = getGeneralAdapter().resolveTags(getArguments());
        String[] args = arguments.toArray(new String[arguments.size()]);

        // Started before any lock wait. The runtime recorded later therefore includes the time
        // spent waiting for a slot.
        ElapsedTime lockSearchTime = ElapsedTime.start();
        Exception earlierException = null;
        try {
            LinkedBlockingDeque<Object> lock = null;
            try {
                if(log.isInfoEnabled()) {
                    log.info("GA Execution Started %s", mainMethod.getDeclaringClass().getName());
                }

                assert getTimeOutMillis() > 0;
                // The token is inserted only when a limit is set. The deque's capacity caps how
                // many runs on this bin dir hold a token at once. A delay over 100 ms before the
                // insert succeeds is logged.
                if (maxNumberSimultaneousRuns != Integer.MAX_VALUE) {
                    lock = getLock(binDir);
                    ThreadUtils.putFirst(lock, new Object());
                    long millis = lockSearchTime.toMillis();
                    if (millis > 100 )
                        log.debug("Could not start %s immediately, waited for %d millis for parallel executed instance to finish", this.mainMethod, millis);
                }
                JavaProcess process = exec(args);
                try {
                    // A method still running after `exec` returns has exceeded the time-out. The
                    // message uses integer seconds, so 90500 ms is reported as 90 seconds.
                    if (process.isAlive()) {
                        process.destroy();
                        try {
                            // The diagnostic file is read before throwing so its contents are
                            // processed. Any failure there is swallowed so that the time-out error
                            // wins.
                            processDiagnosticFile();
                        } catch (Exception ignore) {
                            //ignore; we are already exceeding time out
                        }

                        throw new GeneralAdapterException("Execution of Java class " + mainMethod.getDeclaringClass().getName() + " terminated after time out of " + (getTimeOutMillis() / 1000) + " seconds");
                    }
                    Exception executeException = process.getException();
                    Class type = mainMethod.getDeclaringClass();
                    URL classUrl = type.getResource(type.getSimpleName() + ".class");
                    // A null resource URL means the class file cannot be located. The runtime
                    // cannot then be recorded against its path, so the run fails with a
                    // configuration hint.
                    if (classUrl == null) {
                        throw new Exception("\nResource not found: " + type.getName() + "\nMake sure the bin dir of the class, the <exportDataSetDir>, <moduleDataSetName> and/or <exportDataSetActivity> are correct.");
                    }
                    getGeneralAdapter().getTaskRunDescriptor().getRunTime().incrementExecutableRuntime(classUrl.getPath(), lockSearchTime);
                    if(executeException != null) {
                        earlierException = executeException;
                    }
                } finally {
                    // Destroyed again in all cases, including after an exception, so no run
                    // outlives this step.
                    process.destroy();
                }
            } finally {
                // The token is released in `finally`, so a failed or timed-out run still frees its
                // slot for waiting runs.
                if (lock != null) {
                    if (lock.remove() == null) {
                        log.debug("%s failed to remove lock %s", getClass().toString(), lock.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure so far is kept rather than thrown, so the diagnostic file and log files
            // are still processed.
            earlierException = e;
        }

        String diagnosticMessage;
        try {
            diagnosticMessage = processDiagnosticFile();
        } catch (Exception e) {
            // A diagnostic-file error is thrown only when the run itself succeeded. Otherwise the
            // earlier exception takes precedence.
            if (earlierException == null) {
                throw e;
            } else {
                diagnosticMessage = null;
            }
        }

        parseLogFiles();

        // The diagnostic message is preferred. The exception's message is used only when there is
        // no diagnostic message, and an exception without a message is reported through its
        // `toString`.
        if (diagnosticMessage == null && earlierException != null) {
            if (earlierException.getMessage() == null) {
                // Need to provide cause, because otherwise we do not get the stacktrace of the
                // exception during code execution.
                throw new GeneralAdapterException(className + " failed with error " + earlierException, earlierException);
            } else {
                diagnosticMessage = earlierException.getMessage();
            }
        }

        if (diagnosticMessage != null) {
            // Need to provide cause, because otherwise we do not get the stacktrace of the
            // exception during code execution.
            throw new GeneralAdapterException(className + " failed with error " + diagnosticMessage, earlierException);
        }
    }

    /**
     * With an unlimited time-out the call blocks until the method finishes. Otherwise it waits at
     * most `getTimeOutMillis()`, and the caller checks `isAlive` afterwards.
     */
    private JavaProcess exec(String[] args) {
        JavaProcess process = null;
        boolean completed = false;
        try {
            if (getTimeOutMillis() != Long.MAX_VALUE) {
                process = JavaProcess.exec(mainMethod, args, Thread.currentThread().getPriority());
                ThreadUtils.waitFor(process, Timeout.start(getTimeOutMillis()));
            } else {
                process = JavaProcess.execAndWait(mainMethod, args);
            }

            logUsedJarFiles();

            completed = true;

            return process;
        } finally {
            // `completed` stays false only if an exception escaped after the start, and then the
            // started run is destroyed before the exception propagates.
            if (!completed && process != null) {
                process.destroy();
            }
        }
    }

    private void logUsedJarFiles() {
        if (!log.isDebugEnabled()) {
            return;
        }

        Class type = mainMethod.getDeclaringClass();
        ClassLoader loader = type.getClassLoader();
        // Jar listing is available only for classes loaded by a `BinDirClassLoader`, so nothing is
        // logged when the application's loader is used.
        if (!(loader instanceof BinDirClassLoader)) {
            return;
        }

        BinDirClassLoader classLoader = (BinDirClassLoader) loader;
        File[] files = classLoader.getLoadedJarFiles();

        String[] filePathStrings = new String[files.length];

        try {
            File file0 = classLoader.getBinDir();
            // The extra 1 skips the separator. For a bin dir `/opt/bin` (8 characters) the prefix
            // is 9, so `/opt/bin/lib/a.jar` is logged as `lib/a.jar`.
            int prefixLength = file0.getAbsoluteFile().getCanonicalPath().length() + 1;
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                filePathStrings[i] = file.getAbsoluteFile().getCanonicalPath().substring(prefixLength);
            }

            log.debug("Used jar files for java activity %s/%s", classLoader.getBinDir(), TextUtils.join(filePathStrings, ';'));
        } catch (Exception e) {
            //do nothing; just don't write logging if it fails
        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        // A loop over ensemble members is needed when either the work dir or any argument contains
        // the ensemble member index tag.
        if (generalAdapter.workDirContainsEnsembleMemberIndexTag()) {
            return true;
        }
        return generalAdapter.containsEnsembleMemberIndexTag(getArguments());
    }

    @Override
    public String toString() {
        return StringJoiner.newSkipMissing(" ").add("ExecuteJavaActivity:").add(binDir).add(className).add(super.toString()).toString();
    }

    private LinkedBlockingDeque getLock(File binDir) {

        // The fast path avoids building a deque when one already exists. `putIfAbsent` settles a
        // race: the losing thread drops its own deque and uses the winner's.
        LinkedBlockingDeque monitor = LOCKS.get(binDir);
        if (monitor != null)
            return monitor;

        monitor = new LinkedBlockingDeque(maxNumberSimultaneousRuns);
        LinkedBlockingDeque result = LOCKS.putIfAbsent(binDir, monitor);
        return result != null ? result : monitor;
    }

    /**
     * Only the map is emptied. Activities already holding a deque keep using it, and later calls
     * create fresh ones.
     */
    public static void clearLocks() {
        LOCKS.clear();
    }
}
