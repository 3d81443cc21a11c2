/*
 * Runs one workflow plugin class as a workflow activity. The plugin runs either once on the
 * calling thread or as a list of callables, one per ensemble member and, when a loop location set
 * is configured, one per member and location. run sets the per-thread context on the TaskRunTime
 * and FewsInstance thread info and resolves the ensemble. It then calls the plugin directly or
 * hands the callables to TaskRun.invokeAll, and a thread-keyed map gives each thread its own
 * reused plugin instance. Loop callables share firstLoopException: the first failure is stored
 * there, later callables skip their work, and run rethrows it once invokeAll returns.
 */
package nl.ixvodex.fews.system.dispatcher.local;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.FssEnsembleRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.workflow.Activity;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.io.TempDirFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WorkflowPluginActivity implements Activity {
    private static final Logger log = Logger.getLogger(WorkflowPluginActivity.class);
    private final Class<? extends WorkflowPlugin> pluginClass;
    private final String id;
    private final ConfigFile configFile;
    private final boolean runIndependent;
    private final EnsembleSelection ensembleSelection;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final ConfigFile moduleConfigFile;
    private final Properties localModuleConfigProperties;
    private final boolean logStartedAsDebug;
    private final boolean logFinishedAsDebug;
    /**
     * When non-null, run takes the loop path even for a non-loop ensemble selection, and each
     * member is expanded into one callable per location of this set.
     */
    private final String loopLocationSetId;
    /**
     * Passed with flagSourceColumn into the thread-local info while the plugin runs; cleanup
     * resets it to 0 and FlagSourceColumn.NONE.
     */
    private final byte defaultFlagSource;
    private final FlagSourceColumn flagSourceColumn;

    /**
     * Volatile so a failure stored by a worker thread is visible to the other callables and to run
     * after invokeAll returns; run clears it before each loop so an earlier run's failure does not
     * abort a new one.
     */
    private volatile Throwable firstLoopException = null;

    /**
     * Rejects a null plugin class, properties or ensemble selection. It builds the decorated
     * module instance id only to check that its UTF length is at most 64; that id is not stored.
     */
    public WorkflowPluginActivity(Class<? extends WorkflowPlugin> pluginClass, ModuleInstanceDescriptor moduleInstanceDescriptor, ConfigFile moduleConfigFile, Properties localModuleConfigProperties, EnsembleSelection ensembleSelection, boolean runIndependent, boolean logStartedAsDebug, boolean logFinishedAsDebug, String loopLocationSetId, byte defaultFlagSource, FlagSourceColumn flagSourceColumn, final ConfigFile configFile) {
        if (pluginClass == null) throw new IllegalArgumentException("pluginClass == null");
        if (localModuleConfigProperties == null) throw new IllegalArgumentException("localModuleConfigProperties == null");
        if (ensembleSelection == null) throw new IllegalArgumentException("ensembleSelection == null");

        // ONLY_MAIN and NONE give a null ensemble id, so the decoration then carries only the
        // descriptor id and the FSS partition.
        String ensembleId = ensembleSelection != EnsembleSelection.ONLY_MAIN && ensembleSelection != EnsembleSelection.NONE ? ensembleSelection.getEnsembleId() : null;
        final String decoratedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId, FssEnsembleRun.getPartition(), FssEnsembleRun.getPartitionCount());
        if (decoratedModuleInstanceId != null && TextUtils.getUtfLen(decoratedModuleInstanceId) > 64)
            throw new IllegalArgumentException("TextUtils.getUtfLen(decoratedModuleInstanceId) > 64");

        // Without a module instance the plugin's simple class name serves as the id, matching what
        // toString shows.
        this.id = moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? pluginClass.getSimpleName() : moduleInstanceDescriptor.getId();
        this.runIndependent = runIndependent;
        this.ensembleSelection = ensembleSelection;
        this.pluginClass = pluginClass;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.moduleConfigFile = moduleConfigFile;
        this.localModuleConfigProperties = localModuleConfigProperties;
        this.logStartedAsDebug = logStartedAsDebug;
        this.logFinishedAsDebug = logFinishedAsDebug;
        this.loopLocationSetId = loopLocationSetId;
        this.defaultFlagSource = defaultFlagSource;
        this.flagSourceColumn = flagSourceColumn;
        this.configFile = configFile;
    }

    @Override
    public String toString() {
        return moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? pluginClass.getSimpleName() : moduleInstanceDescriptor.toString();
    }
    @Override
    public String getId() {
        return id;
    }

    public EnsembleSelection getEnsembleSelection() {
        return ensembleSelection;
    }

    /**
     * Returns false if the task run ends as TERMINATED or the plugin can't be instantiated on the
     * single-run path, and true once the plugin completes. Interruption passes through unchanged;
     * every other failure comes out as a WorkflowException.
     */
    @Override
    public boolean run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");

        TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
        // This raises the root logger and the FEWS instance level to DEBUG for the whole process,
        // and nothing in this method lowers them again.
        if (taskProperties.hasModuleInstanceDebugLogLevel(moduleInstanceDescriptor)) {
            Logger root = Logger.getRootLogger();
            root.setLevel(Level.DEBUG);
            FewsInstance.setCurrentLogLevel(Level.DEBUG);
        }

        final TaskRunTime runTime = taskRunDescriptor.getRunTime();
        if (moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
            // record that this module instance has been executed
            runTime.markModuleInstanceExecuted(moduleInstanceDescriptor.getId());
        }
        // Thread-local info is set before the ensemble is resolved, so getEnsemble and a direct
        // plugin run see this module's properties and flag source; the finally below clears it.
        runTime.setThreadLocalInfo(localModuleConfigProperties, moduleConfigFile, defaultFlagSource, flagSourceColumn);
        updateCurrentThreadInfo(taskRunDescriptor, EnsembleMember.MAIN);

        if (logStartedAsDebug) {
            if (log.isDebugEnabled()) log.debug("Started Activity " + id);
        } else log.info("Started Activity " + id);

        Ensemble ensemble;
        try {
            // Resolution failures are wrapped here, before the try blocks whose finally clauses
            // clear the run state.
            ensemble = ensembleSelection.getEnsemble(dataStore, runTime);
        } catch (Exception e) {
            throw new WorkflowException(e.getMessage(), e);
        }
        try {
            try {
                long start = System.nanoTime();
                // Keyed by thread so each worker instantiates the plugin once and reuses it for
                // later callables on the same thread.
                final ConcurrentMap<Thread, WorkflowPlugin> pluginInstances = new ConcurrentHashMap<>(TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT);
                long nanos;
                try {
                    // The asserts state that a NONE, ONLY_MAIN or "main" selection reaches the
                    // loop only when a loop location set is configured.
                    if (ensembleSelection.isRunInLoop() || loopLocationSetId != null) {
                        assert ensembleSelection != EnsembleSelection.NONE || loopLocationSetId != null;
                        assert ensembleSelection != EnsembleSelection.ONLY_MAIN || loopLocationSetId != null;
                        assert !TextUtils.equals(ensembleSelection.getEnsembleId(), "main") || loopLocationSetId != null;
                        if (ensembleSelection.isRunInLoop()) {
                            runTime.setRunningInEnsembleLoop(true);
                        }
                        if (loopLocationSetId != null) {
                            runTime.setRunningInLocationLoop(true);
                        }
                        // The thread count stays at the parallel processor count for the whole
                        // loop; the finally resets it to 1.
                        runTime.setCurrentThreadCount(TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT);
                        if (log.isDebugEnabled()) log.debug("Running ensemble members in loop for ModuleInstance: " + moduleInstanceDescriptor.getId());

                        firstLoopException = null;
                        // The callables don't throw plugin failures (Interruption excepted); they
                        // only record them in firstLoopException, which is checked below.
                        TaskRun.invokeAll(createCallables(dataStore, taskRunDescriptor, ensemble, pluginInstances));
                        // Threaded wall time is recorded only when callables can run on more than
                        // one processor.
                        if (TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT > 1) {
                            runTime.incrementThreadedTime(System.nanoTime() - start);
                        }

                        // An Exception or Error is rethrown as it is, and any other Throwable is
                        // wrapped. The outer catch then turns it into a WorkflowException naming
                        // this plugin.
                        if (firstLoopException != null) {
                            if (firstLoopException instanceof Exception) {
                                throw (Exception)firstLoopException;
                            }
                            else if (firstLoopException instanceof Error) {
                                throw (Error) firstLoopException;
                            }
                            else {
                                throw new Exception(firstLoopException.getMessage(), firstLoopException);
                            }
                        }

                    } else {
                        // Single run on the calling thread. A failed instantiation is already
                        // logged by getPlugin, so this path returns false instead of throwing.
                        WorkflowPlugin workflowPlugin = getPlugin(pluginInstances);
                        if (workflowPlugin == null) return false;
                        if (log.isDebugEnabled()) log.debug("Memory usage " + ByteSize.toString(SystemUtils.getUsedMemoryAfterLastGC()));
                        workflowPlugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
                    }
                } finally {
                    // Runs on both paths and on failure. It records the module runtime from the
                    // same start mark and clears thread-local info so the next activity on this
                    // thread starts clean.
                    TempDirFactory.emptyRecycleBin();
                    runTime.setCurrentThreadCount(1);
                    runTime.setRunningInEnsembleLoop(false);
                    runTime.setRunningInLocationLoop(false);
                    nanos = System.nanoTime() - start;
                    runTime.incrementModuleRuntime(pluginClass, nanos);
                    runTime.setThreadLocalInfo(null, null, (byte)0, FlagSourceColumn.NONE);
                }
                // Checked after cleanup, so a terminated run still has its runtime recorded but
                // skips the completion log.
                if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return false;

                // Nanoseconds to rounded milliseconds, e.g. 1,234,567,890 ns gives 1234.56789 and
                // rounds to 1235.
                int millis = MathUtils.round(nanos / 1000000.0); // get milliseconds
                if (logFinishedAsDebug) {
                    if (log.isDebugEnabled()) log.debug("Completed Activity '" + moduleInstanceDescriptor.getId()+"' completed in " + TimeSpan.formatTimeSpan(millis, new ArrayList<>()));
                } else log.info("Completed Activity '" + moduleInstanceDescriptor.getId()+"' completed in " + TimeSpan.formatTimeSpan(millis, new ArrayList<>()));
                return true;
            } catch (Interruption e) {
                throw e;
            } catch (Throwable e) {
                throw new WorkflowException("Plugin '" + id + "' failed, message was: '" + ExceptionUtils.getMessage(e) + "\n" + moduleConfigFile, e);
            }
        } finally {
            // Clears the running module instance id on the calling thread even when the run fails.
            FewsInstance.getCurrentThreadInfo().setRunningModuleInstanceId(null);
        }
    }

    @Override
    public boolean runIndependent() {
        return runIndependent;
    }

    public Class<? extends WorkflowPlugin> getPluginClass() {
        return pluginClass;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    public ConfigFile getModuleConfigFile() {
        return moduleConfigFile;
    }

    public Properties getLocalModuleConfigProperties() {
        return localModuleConfigProperties;
    }

    /**
     * One pass per ensemble member, expanded by addCallable. The list is ordered by member and
     * then by location, e.g. 3 members and a 4-location set give 12 callables.
     */
    private java.util.List<Callable<Void>> createCallables(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, Ensemble ensembleMemberSelection, final ConcurrentMap<Thread, WorkflowPlugin> pluginInstances) {
        List<Callable<Void>> res = new ArrayList<>(ensembleMemberSelection.size());
        for (int i = 0, size = ensembleMemberSelection.size(); i < size; i++) {
            addCallable(dataStore, taskRunDescriptor, ensembleMemberSelection, pluginInstances, res, i);
        }
        return res;
    }

    private void addCallable(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, Ensemble ensembleMemberSelection, ConcurrentMap<Thread, WorkflowPlugin> pluginInstances, List<Callable<Void>> res, int i) {
        // Without a loop location set, each member gets exactly one callable with no location id.
        if (loopLocationSetId == null) {
            res.add(createCallable(dataStore, taskRunDescriptor, ensembleMemberSelection.get(i), pluginInstances, null, ensembleMemberSelection));
        }
        else {
            LocationSet locationSet = dataStore.getConfig().getDefaultRegionConfig().getLocationSets().get(loopLocationSetId);
            // An id that is not found in the default region config's location sets falls back to
            // one callable per member, the same as having no location loop.
            if (locationSet == null) {
                res.add(createCallable(dataStore, taskRunDescriptor, ensembleMemberSelection.get(i), pluginInstances, null, ensembleMemberSelection));
            }
            else {
                for (int j = 0, locSize = locationSet.size(); j < locSize; j++) {
                    res.add(createCallable(dataStore, taskRunDescriptor, ensembleMemberSelection.get(i), pluginInstances, locationSet.get(j).getId(), ensembleMemberSelection));
                }
            }
        }
    }

    /**
     * Each callable sets its own thread-local info (including the location-specific properties),
     * marks its ensemble member on the thread info and runs the thread's plugin instance. The MAIN
     * member receives the whole selection, while any other member receives a single-member
     * Ensemble.
     */
    private Callable<Void> createCallable(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final EnsembleMember ensembleMember, final ConcurrentMap<Thread, WorkflowPlugin> pluginInstances, final String loopLocationId, final Ensemble ensembleMemberSelection) {
        return () -> {
            final TaskRunTime runTime = taskRunDescriptor.getRunTime();
            try {
                // Checked before any setup, so skipped callables leave the thread state untouched
                // apart from the reset in finally.
                if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return null;
                if (firstLoopException != null) return null; // if there already is an exception, don't start any next thread

                runTime.setThreadLocalInfo(getProperties(loopLocationId), moduleConfigFile, defaultFlagSource, flagSourceColumn);
                updateCurrentThreadInfo(taskRunDescriptor, ensembleMember);

                WorkflowPlugin plugin = getPlugin(pluginInstances);
                // Instantiation failure was already logged by getPlugin; it is recorded as this
                // callable's failure.
                if (plugin == null) throw new Exception("Could not instantiate " + pluginClass.getName() + " for module instance " + moduleInstanceDescriptor.getId());
                if (log.isDebugEnabled()) log.debug("Memory usage " + ByteSize.toString(SystemUtils.getUsedMemoryAfterLastGC()));

                if (log.isDebugEnabled()) log.debug("Start running ensemble member id: " + ensembleMember + " from thread " + Thread.currentThread());

                if (ensembleMember == EnsembleMember.MAIN) {
                    plugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensembleMemberSelection, moduleConfigFile);
                } else {
                    plugin.run(dataStore, taskRunDescriptor, moduleInstanceDescriptor, new Ensemble(ensembleMember), moduleConfigFile);
                }
            } catch (Interruption e) {
                throw e;
            } catch (Throwable e) {
                // Failures after termination are dropped without logging or recording, so a
                // terminated run is not reported as failed.
                if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED) return null;
                // Only logged here when running in parallel; run rethrows the stored failure, so a
                // single-threaded failure is reported there.
                if (TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT > 1) {
                    log.error(e.getMessage(), e);
                }
                if (firstLoopException == null) {
                    firstLoopException = e;
                }
            }
            finally {
                // With one processor the thread info keeps the task run descriptor after the
                // callable; otherwise it is cleared to null. In both cases the member is reset to
                // MAIN.
                TaskRunDescriptor newTaskRunDescriptor = TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT == 1 ? taskRunDescriptor : null;
                runTime.setThreadLocalInfo(null, null, (byte)0, FlagSourceColumn.NONE);
                updateCurrentThreadInfo(newTaskRunDescriptor, EnsembleMember.MAIN);
            }
            return null;
        };
    }

    /**
     * With no location, the shared properties object is returned as is. Otherwise a new Properties
     * is built from all local properties plus LOOP_LOCATION_ID, e.g. location "L1" yields
     * LOOP_LOCATION_ID=L1 and a virtual file name ending in "/" plus the module instance id.
     */
    private Properties getProperties(String loopLocationId) {
        if (loopLocationId == null) {
            return localModuleConfigProperties;
        }

        Properties.Builder builder = new Properties.Builder();
        builder.setVirtualFileName(localModuleConfigProperties.getVirtualFileName() + '/' + moduleInstanceDescriptor.getId());
        builder.addAll(localModuleConfigProperties);
        builder.addString("LOOP_LOCATION_ID", loopLocationId);
        return builder.build();
    }

    /**
     * Works on the calling thread's info and records this activity's id, not the decorated module
     * instance id.
     */
    private void updateCurrentThreadInfo(TaskRunDescriptor taskRunDescriptor, EnsembleMember ensembleMember) {
        FewsInstance.ThreadInfo threadInfo = FewsInstance.getCurrentThreadInfo();
        threadInfo.setRunningTaskRunDescriptor(taskRunDescriptor);
        threadInfo.setRunningModuleInstanceId(id);
        threadInfo.setRunningEnsembleMember(ensembleMember);
    }

    /**
     * The get-then-put is not atomic, but each thread reads and writes only its own key, so no two
     * threads race on one entry. newInstance needs an accessible no-argument constructor; if it
     * fails, the error is logged and null is returned.
     */
    private WorkflowPlugin getPlugin(final ConcurrentMap<Thread, WorkflowPlugin> plugin) {
        try {
            Thread currentThread = Thread.currentThread();
            WorkflowPlugin res = plugin.get(currentThread);
            if (res != null) return res;
            res = pluginClass.newInstance();
            plugin.put(currentThread, res);
            return res;
        } catch (Exception e) {
            log.error("Could not instantiate " + ExceptionUtils.getMessage(e) + " because default constructor is not accessible or not defined (while instantiating module instance " + moduleInstanceDescriptor.getId() + ')', e);
            return null;
        }
    }

    /**
     * The cached hash is a cheap first filter. The exact-class check means a subclass instance is
     * never equal to this class.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (o.hashCode() != this.hashCode()) return false;
        if (o.getClass() != WorkflowPluginActivity.class) return false;
        return equals((WorkflowPluginActivity)o);
    }

    /**
     * Only the module instance descriptor and the module config file count, with two null config
     * files equal. Activities that differ in plugin class, ensemble selection or properties
     * compare equal when these two match.
     */
    public boolean equals(final WorkflowPluginActivity o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!moduleInstanceDescriptor.equals(o.moduleInstanceDescriptor)) return false;
        return moduleConfigFile == null ? o.moduleConfigFile == null : moduleConfigFile.equals(o.moduleConfigFile);
    }


    /**
     * Zero means "not computed yet", so an object whose real hash is 0 recomputes it on every
     * call; transient keeps the cached value out of serialized form.
     */
    private transient int cachedHashCode = 0;
    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        h = moduleInstanceDescriptor.hashCode();
        h = 31 * h + (moduleConfigFile == null ? 0 : moduleConfigFile.hashCode());
        return cachedHashCode = h;
    }
}
