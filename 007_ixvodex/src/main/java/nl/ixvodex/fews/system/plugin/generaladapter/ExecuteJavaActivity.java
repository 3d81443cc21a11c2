/*
 * Runs a Java class's main method, found by reflection, through JavaProcess for a general adapter
 * activity and reports the outcome as a GeneralAdapterException. The constructor reads the class
 * name and simultaneous-run limit. It then either takes the application's own class loader or
 * resolves a bin dir and updates its module data set. Each run builds the class loader and looks
 * up main, resolves the arguments, and takes a slot in a static per-bin-dir deque when a limit is
 * set. It then executes with the timeout and records runtime. Finally it prefers a diagnostic file
 * message over the caught exception when reporting failure.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingDeque;

import nl.ixvodex.fews.castor.CommandComplexType;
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
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecuteJavaActivity extends ExecuteActivity {

    /**
     * Classes in these packages are loaded through the parent loader even when a bin dir loader is
     * used, so they are shared with the application.
     */
    private static final String[] REDIRECT_CLASSES;

    static {
        // these options must be set before starting the java app
        String XMLInputFactoryOption = "com.sun.xml.internal.stream.XMLInputFactoryImpl";
        // These are JVM-wide system properties set once at class initialisation. They affect every
        // StAX factory lookup in the JVM, not only this activity.
        System.setProperty("javax.xml.stream.XMLInputFactory", XMLInputFactoryOption);

        String XMLOutputFactoryOption = "com.sun.xml.internal.stream.XMLOutputFactoryImpl";
        System.setProperty("javax.xml.stream.XMLOutputFactory", XMLOutputFactoryOption);

        // load classes from these packages through the parent classloader
        REDIRECT_CLASSES = new String[]{"nl.ixvodex.csf", "com.sun.jna"};
    }

    /**
     * Debug switch: when true, a class found on the system class path is loaded through the
     * application's loader instead of the bin dir.
     */
    private static final boolean TRY_USE_FEWS_CLASSPATH = System.getProperty("tryUseFewsClasspath", "false").equalsIgnoreCase("true"); // For debug purposes to test if classes are loaded by fews classpath
    /**
     * Separate from the map in ExecuteExecutableActivity and keyed by bin dir, so the limit covers
     * all Java activities sharing a bin dir.
     */
    private static final ConcurrentMap<File, LinkedBlockingDeque> LOCKS = new ConcurrentHashMap<>();

    private static final Logger log = LogManager.getLogger();
    private final boolean userFewsClassLoader;
    /**
     * Set by initClassLoader at the start of each run; logUsedJarFiles and run rely on it having
     * been set.
     */
    private Method mainMethod = null;
    private final File binDir;
    private final String className;
    private final int maxNumberSimultaneousRuns;

    public ExecuteJavaActivity(ExecuteActivityComplexType xmlActivityConfig, GeneralAdapter generalAdapter)
        throws Exception {
        super(xmlActivityConfig, generalAdapter);
        CommandComplexType xmlCommandConfig = xmlActivityConfig.getCommand();
        CommandComplexTypeSequence javaSelection = xmlCommandConfig.getCommandComplexTypeSequence();
        assert javaSelection != null;
        className = javaSelection.getClassName();
        ExecuteActivityComplexTypeChoice executableConfig = xmlActivityConfig.getExecuteActivityComplexTypeChoice();
        if (executableConfig == null)
            maxNumberSimultaneousRuns = Integer.MAX_VALUE;
        else if (executableConfig.hasWaitForOtherRun())
            maxNumberSimultaneousRuns = executableConfig.getWaitForOtherRun() ? 1 : Integer.MAX_VALUE;
        else
            maxNumberSimultaneousRuns = CastorUtils.parseInt(executableConfig.getMaxNumberOfSimultaneousRuns(), Integer.MAX_VALUE, "maxNumberOfSimultaneousRuns");
        // The mere presence of ignoreExitCode is rejected; failure here is judged by exception,
        // not exit code.
        if (xmlActivityConfig.hasIgnoreExitCode())
            throw new GeneralAdapterException("Config.Error: ignoreExitCode not allowed for java activity");

        userFewsClassLoader = isFewsClassLoaderUsed(javaSelection);
        if (userFewsClassLoader) {
            binDir = BaseBuildUtils.getLoadedBinDir();
        } else {
            // The bin dir is fixed at construction, so a per-member tag could never be resolved in
            // it.
            if (generalAdapter.fileContainsEnsembleMemberIndexTag(javaSelection.getBinDir()))
                throw new GeneralAdapterException("Config.Error: Don't use %ENSEMBLE_MEMBER_INDEX% in bin dir for execute java activity");
            binDir = generalAdapter.resolveRootFile(javaSelection.getBinDir());
            ModuleDataSetUpdater.updateModuleDataSetBinDir(binDir, javaSelection.getModuleDataSetName(), generalAdapter.getTaskRunDescriptor(),
                this.getClass().getClassLoader(), REDIRECT_CLASSES, FewsInstance.getRegionDir());
        }

    }

    private void initClassLoader() throws IOException, ClassNotFoundException, NoSuchMethodException {
        ClassLoader classLoader;
        if (userFewsClassLoader)
            classLoader = getClass().getClassLoader();
        else
            classLoader = BinDirClassLoader.get(binDir, null, getClass().getClassLoader(), REDIRECT_CLASSES);
        // The main method is looked up again on every run through the chosen loader.
        mainMethod = ClassUtils.getMainMethod(classLoader.loadClass(className));
    }

    private boolean isFewsClassLoaderUsed(CommandComplexTypeSequence javaSelection) {
        String binDir = javaSelection.getBinDir();
        // Without a bin dir the application's loader is always used, whatever the debug switch
        // says.
        if (binDir == null) return true;
        if (!TRY_USE_FEWS_CLASSPATH)
            return false;
        // For debug purposes to test if classes are loaded by fews classpath
        try {
            // Only probes the system class path. On success the warning is logged and the
            // application's loader, not the system loader, is used.
            ClassLoader.getSystemClassLoader().loadClass(className);
            log.warn("WARNING. Debug option tryUseFewsClasspath enabled, " + className + " NOT LOADED from " + binDir);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void run() throws Exception {
        // Environment variables are only warned about, never passed on.
        if (!getEnvironmentVariables().isEmpty())
            log.warn("Environment variables not supported for java activity");
        initClassLoader();
        if (log.isDebugEnabled())
            log.debug("Memory usage " + ByteSize.toString(MemoryManager.getUsedMemoryAfterLastGC()));
        ensureDiagnosticFileDirExists();
        List<String> argList = getGeneralAdapter().resolveTags(getArguments());
        String[] args = argList.toArray(new String[argList.size()]);
        // Holds the failure from the Java class or from launching it; it is judged only after the
        // diagnostic file has been read.
        Exception exception;
        try {
            LinkedBlockingDeque lock = null;
            try {
                if (log.isInfoEnabled())
                    log.info("GA Execution Started " + mainMethod.getDeclaringClass().getName());
                assert getTimeOutMillis() > 0;
                long waitTime = 0;
                if (maxNumberSimultaneousRuns != Integer.MAX_VALUE) {
                    long start = System.nanoTime();
                    lock = getLock(binDir);
                    ThreadUtils.putFirst(lock, new Object()); // prevent simultaneous execution
                    // Added to the runtime recorded below, so time spent waiting for a slot counts
                    // as runtime.
                    waitTime = System.nanoTime() - start;
                    if (waitTime > 100_000_000L) {
                        if (log.isDebugEnabled())
                            log.debug("Could not start " + mainMethod + " immediately, waited for " + waitTime / 1_000_000L + " millis for parallel executed instance to finish");
                    }
                }

                JavaProcess process = exec(args);
                try {
                    // Still alive after exec means the timeout expired. The exception thrown here
                    // is caught below and becomes exception, so a diagnostic file message still
                    // takes priority over the timeout message.
                    if (process.isAlive()) {
                        process.destroy();
                        try {
                            processDiagnosticFile();
                        } catch (Exception ignore) {
                        }
                        throw new GeneralAdapterException("Execution of Java class " + mainMethod.getDeclaringClass().getName() + " terminated after time out of " + (getTimeOutMillis() / 1000) + " seconds");
                    }
                    exception = process.getException();


                    Class javaClass = mainMethod.getDeclaringClass();
                    // Runtime is keyed on the class file's resource path; a class without one
                    // aborts the run.
                    URL resource = javaClass.getResource(javaClass.getSimpleName() + ".class");
                    if (resource == null)
                        throw new Exception("\nResource not found: " + javaClass.getName() + "\nMake sure the bin dir of the class, the <exportDataSetDir>, <moduleDataSetName> and/or <exportDataSetActivity> are correct.");
                    getGeneralAdapter().getTaskRunDescriptor().getRunTime().incrementExecutableRuntime(resource.getPath(), process.getRunNanos() + waitTime);
                } finally {
                    // Destroyed again on every path, including when the resource lookup throws.
                    process.destroy();
                }

            } finally {
                if (lock != null) {
                    lock.remove();
                }
            }
        } catch (Exception e) {
            exception = e;
        }

        String diagnosticErrorMessage;
        try {
            diagnosticErrorMessage = processDiagnosticFile();
        } catch (Exception e) {
            // As for executables, a diagnostic file failure is rethrown only when nothing else
            // failed.
            if (exception == null) throw e;
            diagnosticErrorMessage = null;
        }
        parseLogFiles();

        String detectedErrorCondition = diagnosticErrorMessage;

        if (diagnosticErrorMessage == null && exception != null) {
            // With no message, the exception itself is put into the text so the error is not
            // reported as null.
            if (exception.getMessage() == null)
                throw new GeneralAdapterException(className + " failed with error " + exception, exception);
            detectedErrorCondition = exception.getMessage();
        }

        if (detectedErrorCondition != null) {
            throw new GeneralAdapterException(className + " failed with error " + detectedErrorCondition, exception);
        }
    }


    private JavaProcess exec(String[] args) {
        JavaProcess process = null;
        boolean ok = false;
        try {
            // With a finite timeout the process is started and waited on for that long. Otherwise
            // execAndWait blocks until it finishes and an interrupt becomes an Interruption.
            if (getTimeOutMillis() != Long.MAX_VALUE) {
                process = JavaProcess.exec(mainMethod, args, Thread.currentThread().getPriority());
                ThreadUtils.waitFor(process, getTimeOutMillis());
            } else {
                try {
                    process = JavaProcess.execAndWait(mainMethod, args);
                } catch (InterruptedException e) {
                    throw new Interruption();
                }
            }
            logUsedJarFiles();
            ok = true;
            return process;
        } finally {
            // Destroys a started process when anything between start and return throws.
            if (!ok && process != null)
                process.destroy();
        }
    }

    private void logUsedJarFiles() {
        if (!log.isDebugEnabled()) return;
        ClassLoader classLoader = mainMethod.getDeclaringClass().getClassLoader();
        if (!(classLoader instanceof BinDirClassLoader)) return;
        BinDirClassLoader binDirClassLoader = (BinDirClassLoader) classLoader;
        File[] jars = binDirClassLoader.getLoadedJarFiles();
        String[] jarsStr = new String[jars.length];

        try {
            // Strips the bin dir path plus its separator. A bin dir of /a/bin has length 6, so the
            // prefix is 7 and /a/bin/lib/x.jar becomes lib/x.jar. Any failure just skips the log
            // line.
            int prefix = binDirClassLoader.getBinDir().getAbsoluteFile().getCanonicalPath().length() + 1;
            for (int i = 0; i < jars.length; i++)
                jarsStr[i] = jars[i].getAbsoluteFile().getCanonicalPath().substring(prefix);
            log.debug("Used jar files for java activity " + binDirClassLoader.getBinDir() + "/" + TextUtils.join(jarsStr, ';'));
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isRunEnsembleMemberLoopRequired() {
        GeneralAdapter generalAdapter = getGeneralAdapter();
        // Only the work dir and arguments are checked: environment variables are not used and the
        // constructor rejects the tag in the bin dir.
        if (generalAdapter.workDirContainsEnsembleMemberIndexTag())
            return true;
        return generalAdapter.containsEnsembleMemberIndexTag(getArguments());
    }

    @Override
    public String toString() {
        List<Object> parts = new ArrayList<>(4);
        parts.add("ExecuteJavaActivity:");
        parts.add(binDir);
        parts.add(className);
        parts.add(super.toString());
        return TextUtils.join(parts, ' ');
    }

    /**
     * Same race-tolerant pattern as in ExecuteExecutableActivity: the deque stored first wins, and
     * its capacity comes from its creator's limit.
     */
    private LinkedBlockingDeque getLock(File binDir) {
        LinkedBlockingDeque lock = LOCKS.get(binDir);
        if (lock != null) return lock;
        lock = new LinkedBlockingDeque(maxNumberSimultaneousRuns);
        LinkedBlockingDeque existing = LOCKS.putIfAbsent(binDir, lock);
        return existing != null ? existing : lock;
    }

    public static void clearLocks() {
        LOCKS.clear();
    }


}
