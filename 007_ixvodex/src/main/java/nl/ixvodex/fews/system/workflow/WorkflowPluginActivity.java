/*
 * Runs one workflow plugin class as an activity of a task run. The run method checks enabling and
 * partitions, puts the module's configuration into the run time's thread-local info, and resolves
 * the ensemble. It then either calls the plugin once, or builds one callable per ensemble member
 * or loop location and hands them to TaskRun.invokeAll. Plugin instances are created by reflection
 * and kept per thread in a map that lives for one run call. Loop callables share the volatile
 * firstLoopException field, and finally blocks reset the thread-local info and loop flags on the
 * run time.
 */
package nl.ixvodex.fews.system.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.ThreadInfo;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.logging.FastLayout;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorkflowPluginActivity implements Activity {
    public static final Clasz<WorkflowPluginActivity> clasz = Clasz.get(WorkflowPluginActivity.class);

    private static final Logger log = LogManager.getLogger();

    private final Class<? extends WorkflowPlugin> pluginClass;
    private final String id;
    private final ConfigFile configFile;
    private final boolean runIndependent;
    private final boolean downloadDataFromArchive;
    private final EnsembleSelection ensembleSelection;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final ConfigFile moduleConfigFile;
    private final Properties localModuleConfigProperties;
    private final boolean logStartedAsDebug;
    private final boolean logFinishedAsDebug;
    private final LocationSet loopLocationSet;
    private final byte defaultFlagSource;
    private final FlagSourceColumn flagSourceColumn;
    private final WorkflowPluginActivityEnabling activityEnabling;
    private final IntRange partitions;

    /**
     * Holds the first failure among the callables of the current loop. It is reset at the start of
     * each invokeAll and checked by every callable before it starts. It is volatile so that a
     * failure recorded on one worker thread is seen by the early-exit check on the others.
     */
    private volatile Throwable firstLoopException = null;

    /**
     * Zero means not yet computed; if the computed hash is itself 0 it is recomputed on every
     * call. Being transient, it is left out of serialization.
     */
    private transient int cachedHashCode = 0;


    public WorkflowPluginActivity(
            final Class<? extends WorkflowPlugin> pluginClass,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final ConfigFile moduleConfigFile,
            final Properties localModuleConfigProperties,
            final EnsembleSelection ensembleSelection,
            final boolean runIndependent,
            final boolean downloadDataFromArchive,
            final boolean logStartedAsDebug,
            final boolean logFinishedAsDebug,
            final LocationSet loopLocationSet,
            final byte defaultFlagSource,
            final FlagSourceColumn flagSourceColumn,
            final IntRange partitions,
            final ConfigFile configFile,
            final WorkflowPluginActivityEnabling activityEnabling ) {
            // moduleInstanceDescriptor is not checked here, but it is dereferenced just below, so
            // a null one fails with a NullPointerException.
            Arguments.require.notNull( pluginClass )
                   .notNull( localModuleConfigProperties )
                   .notNull( ensembleSelection );

        // Only an ensemble-looping or named-ensemble selection contributes an ensemble id to the
        // decorated module instance id; ONLY_MAIN and NONE contribute null.
        final String ensembleId = ensembleSelection == EnsembleSelection.ONLY_MAIN || ensembleSelection == EnsembleSelection.NONE
                              ? null : ensembleSelection.getEnsembleId();
        // The decorated id combines the module instance id (or prefixed group id), the ensemble id
        // and the current FSS partition and partition count. It is used only for the length check
        // that follows and is not stored.
        final String decoratedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate( moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId,
                FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount() );
        if( decoratedModuleInstanceId != null && TextUtils.getUtfLen( decoratedModuleInstanceId ) > 64 )
            throw new IllegalArgumentException( "TextUtils.getUtfLen(decoratedModuleInstanceId) > 64" );

        // Example: module instance "ImportRain" with config file bare name "ImportRain_2" gives id
        // "ImportRain ImportRain_2", while a bare name "importrain" is not appended because the
        // comparison ignores case. Without a module instance the plugin's simple class name is
        // used.
        String id = moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? pluginClass.getSimpleName() : moduleInstanceDescriptor.getId();
        if( configFile != null && configFile != ConfigFile.NONE && !configFile.getBareName().equalsIgnoreCase( id ) )
            id += " " + configFile.getBareName();
        this.id = id;
        this.runIndependent = runIndependent;
        this.downloadDataFromArchive = downloadDataFromArchive;
        this.ensembleSelection = ensembleSelection;
        this.pluginClass = pluginClass;

        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.moduleConfigFile = moduleConfigFile;
        this.localModuleConfigProperties = localModuleConfigProperties;

        this.logStartedAsDebug = logStartedAsDebug;
        this.logFinishedAsDebug = logFinishedAsDebug;
        this.loopLocationSet = loopLocationSet;

        this.defaultFlagSource = defaultFlagSource;
        this.flagSourceColumn = flagSourceColumn;

        this.partitions = partitions;
        this.configFile = configFile;
        this.activityEnabling = activityEnabling;
    }

    @Override
    public String toString() {
        // Unlike getId, this never appends the config file's bare name.
        return moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? pluginClass.getSimpleName() : moduleInstanceDescriptor.toString();
    }

    @Override
    public String getId() {
        return id;
    }

    public EnsembleSelection getEnsembleSelection() {
        return ensembleSelection;
    }

    public LocationSet getLoopLocationSet() {
        return loopLocationSet;
    }

    @Override
    public IntRange getPartitions() {
        return partitions;
    }

    /**
     * @return <code>true</code> if the task has completed successfully or was skipped, <code>false</code> otherwise.
     * @throws WorkflowException what went wrong running.
     */
    @Override
    public boolean run( final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor )
            throws WorkflowException {

        // NONE is rejected because the method needs the descriptor's run time, task properties and
        // status.
        if( taskRunDescriptor == TaskRunDescriptor.NONE )
            throw new IllegalArgumentException( "taskRunDescriptor == TaskRunDescriptor.NONE" );

        // An activity switched off by its location attribute counts as successful, so the caller
        // sees true and nothing is run or logged.
        if( !isEnabled( taskRunDescriptor, activityEnabling ) )
            return true;

        // Skip activity if its part is not active
        if( !taskRunDescriptor.getRunTime().isAnyPartitionActive( partitions ) )
            return true;

        // Use log level debug when modulInstance is set as debug
        if( taskRunDescriptor.getTaskDescriptor().getTaskProperties().hasModuleInstanceDebugLogLevel( moduleInstanceDescriptor ) ) {
            // Both the root logger and the instance's current level are raised to DEBUG; this
            // method does not lower them again afterwards.
            LogUtils.setRootLevel( Level.DEBUG );
            FewsInstance.setCurrentLogLevel( Level.DEBUG );
        }

        final TaskRunTime runTime = taskRunDescriptor.getRunTime();
        if( moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE )
            runTime.markModuleInstanceExecuted( moduleInstanceDescriptor.getId() );
        // From here on the thread-local info must be cleared on every exit: the catch around
        // ensemble resolution does it for that failure, and the inner finally does it for every
        // later path.
        runTime.setThreadLocalInfo( localModuleConfigProperties, moduleConfigFile, defaultFlagSource, flagSourceColumn );
        // Starts with the main member and no location, which clears the log layout's thread label.
        updateCurrentThreadInfo( taskRunDescriptor, EnsembleMember.MAIN, Location.NONE );
        if( logStartedAsDebug ) {
            if( log.isDebugEnabled() )
                log.debug( "Started Activity " + id );
        } else {
            log.info( "Started Activity " + id );
        }

        final Ensemble ensemble;
        try {
            // A failure here happens before the outer try is entered, so the catch clears the
            // thread-local info and the running module descriptor itself before wrapping the error
            // in a WorkflowException.
            ensemble = ensembleSelection.getEnsemble( dataStore, runTime );
        } catch( Exception e ) {
            runTime.setThreadLocalInfo( null, null, (byte) 0, FlagSourceColumn.NONE );
            FewsInstance.getCurrentThreadInfo().setRunningModuleInstanceDescriptor( ModuleInstanceDescriptor.NONE );
            throw new WorkflowException( e.getMessage(), e );
        }

        try {
            final long start = System.nanoTime();
            long runtime;
            try {
                // The flag is set only when true, and the finally resets it to false only in that
                // case, so a value set elsewhere on the run time is left alone when this activity
                // does not download.
                if( downloadDataFromArchive )
                    runTime.setDownloadDataFromArchive( downloadDataFromArchive );
                // A new map per run call, keyed by thread and sized for the parallel worker count.
                // Each thread creates one plugin instance and reuses it for every callable it
                // executes, and no instance outlives this call.
                final ConcurrentMap<Thread, WorkflowPlugin> plugins = new ConcurrentHashMap<Thread, WorkflowPlugin>( TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT );
                // The ensemble loop takes precedence: if both an ensemble loop and a loop location
                // set are configured, only members are looped.
                if( ensembleSelection.isRunInLoop() ) {
                    assert ensembleSelection != EnsembleSelection.NONE;
                    assert ensembleSelection != EnsembleSelection.ONLY_MAIN;
                    assert !TextUtils.equals( ensembleSelection.getEnsembleId(), "main" );
                    runTime.setRunningInEnsembleLoop( true );
                    // The thread count stays at the parallel worker count for the whole loop and
                    // is put back to 1 in the finally.
                    runTime.setCurrentThreadCount( TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT );
                    if( log.isDebugEnabled() )
                        log.debug( "Running ensemble members in loop for ModuleInstance: " + moduleInstanceDescriptor.getId() );
                    // Passing start means the threaded time recorded in invokeAll also includes
                    // the time spent creating the callables.
                    invokeAll( runTime, start, createEnsembleLoopCallables( dataStore, taskRunDescriptor, ensemble, plugins ) );
                } else if( loopLocationSet != null ) {
                    runTime.setRunningInLocationLoop( true );
                    runTime.setCurrentThreadCount( TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT );
                    if( log.isDebugEnabled() )
                        log.debug( "Running locations in loop for LocationSet: " + loopLocationSet.getId() );
                    invokeAll( runTime, start, createLoopLocationSetCallables( dataStore, taskRunDescriptor, loopLocationSet, plugins, ensemble ) );
                } else {
                    // A null plugin means instantiation failed and was logged. The method then
                    // returns false without an exception, and the finally blocks still run.
                    final WorkflowPlugin plugin = getPlugin( plugins );
                    if( plugin == null )
                        return false;
                    if( log.isDebugEnabled() )
                        log.debug( "Memory usage " + ByteSize.toString( MemoryManager.getUsedMemoryAfterLastGC() ) );
                    plugin.run( dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile );
                }
            } finally {
                // The finally runs whether the plugin finished or threw, so a failed run still
                // adds its elapsed time to the module runtime and still resets every loop flag.
                TempDirFactory.emptyRecycleBin();
                runTime.setCurrentThreadCount( 1 );
                runTime.setRunningInEnsembleLoop( false );
                runTime.setRunningInLocationLoop( false );
                runTime.setRunningTransformationProcessId( null );
                runtime = System.nanoTime() - start;
                runTime.incrementModuleRuntime( pluginClass, runtime );
                runTime.setThreadLocalInfo( null, null, (byte) 0, FlagSourceColumn.NONE );
                if( downloadDataFromArchive )
                    runTime.setDownloadDataFromArchive( false );
            }
            // Checked only after cleanup: a terminated task run reports false and skips the
            // completion log.
            if( taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED )
                return false;

            // Nanoseconds to milliseconds: 2,500,000,000 ns divided by 1,000,000 gives 2500.0,
            // which rounds to 2500.
            final int runtimeMsec = MathUtils.round( runtime / (double)( 1000 * 1000 ) );
            if( logFinishedAsDebug ) {
                if( log.isDebugEnabled() )
                    log.debug( "Completed Activity '" + id + "' completed in " + TimeSpan.formatTimeSpan( runtimeMsec, new ArrayList<String>() ) );
            } else {
                log.info( "Completed Activity '" + id + "' completed in " + TimeSpan.formatTimeSpan( runtimeMsec, new ArrayList<String>() ) );
            }

            return true;
        } catch( final Interruption e ) {
            throw e;
        } catch( final RestartWorkflow e ) {
            throw e;
        } catch( final Throwable e ) {
            throw new WorkflowException( "Plugin '" + id + "' failed, message was: '" + e.getMessage() + "\n" + moduleConfigFile, e );
        } finally {
            // Runs on every exit after ensemble resolution, including the early false returns.
            FewsInstance.getCurrentThreadInfo().setRunningModuleInstanceDescriptor( ModuleInstanceDescriptor.NONE );
        }
    }

    private void invokeAll( final TaskRunTime runTime, final long start, final List<Callable<Void>> callables )
            throws Exception {
        // The field is cleared per loop, so a failure left from an earlier run of this activity
        // does not make the new callables exit early.
        firstLoopException = null;
        TaskRun.invokeAll( callables );
        // Threaded time is only recorded when callables can run on more than one thread.
        if( TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT > 1 )
            runTime.incrementThreadedTime( System.nanoTime() - start );
        // The rethrow happens after TaskRun.invokeAll returns, so the first recorded failure
        // surfaces as the loop's failure. Exceptions and Errors keep their type; any other
        // Throwable is wrapped in a plain Exception.
        if( firstLoopException == null )
            return;
        if( firstLoopException instanceof Exception ) {
            throw (Exception)firstLoopException;
        } else if( firstLoopException instanceof Error ) {
            throw (Error)firstLoopException;
        } else {
            throw new Exception( firstLoopException.getMessage(), firstLoopException );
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

    /**
     * Gives the properties a loop callable would see for the first location. For an empty loop
     * set, the LOOP_LOCATION_ID value is a fixed explanatory text instead of an id.
     */
    public Properties getFirstLocalModuleConfigProperties() {
        if( loopLocationSet == null )
            return localModuleConfigProperties;
        final Properties.Builder builder = new Properties.Builder();
        builder.setVirtualFileName( localModuleConfigProperties.getVirtualFileName() + '/' + moduleInstanceDescriptor.getId() );
        builder.addAll( localModuleConfigProperties );
        builder.addString( "LOOP_LOCATION_ID", loopLocationSet.isEmpty() ? "loop location set is empty" : loopLocationSet.get( 0 ).getId() );
        return builder.build();
    }

    // private methods

    private List<Callable<Void>> createEnsembleLoopCallables(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final Ensemble ensemble,
            final ConcurrentMap<Thread, WorkflowPlugin> plugins ) {
        // The index range is inclusive on both ends and is chosen by FssPartitionedRun from the
        // member count and this activity's partitions. Each callable gets a one-member Ensemble,
        // which createCallable reads through index 0.
        final List<Callable<Void>> callables = new ArrayList<Callable<Void>>( ensemble.size() );
        final IntRange range = FssPartitionedRun.getLoopRange( taskRunDescriptor.getRunTime(), partitions, ensemble.size(), true );
        for( int memberIndex = range.getMinInt(); memberIndex <= range.getMaxInt(); memberIndex++ )
            callables.add( createCallable( dataStore, taskRunDescriptor, plugins, new Ensemble( ensemble.get( memberIndex ) ), Location.NONE ) );
        return callables;
    }

    private List<Callable<Void>> createLoopLocationSetCallables(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final LocationSet locations,
            final ConcurrentMap<Thread, WorkflowPlugin> plugins,
            final Ensemble ensemble ) {
        final List<Callable<Void>> callables = new ArrayList<Callable<Void>>( locations.size() );
        // The index range is derived from the full loop set before the location selection filter,
        // so which indices a partition covers does not depend on the selection.
        final IntRange range = FssPartitionedRun.getLoopRange( taskRunDescriptor.getRunTime(), partitions, loopLocationSet.size(), false );
        // A null selection keeps every location in the range; otherwise only locations whose id
        // appears in the array get a callable.
        final String[] locationSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getLocationSelection();
        for( int loopLocationSetIndex = range.getMinInt(); loopLocationSetIndex <= range.getMaxInt(); loopLocationSetIndex++ ) {
            final Location location = locations.get( loopLocationSetIndex );
            if( locationSelection == null || StringArrayUtils.contains( locationSelection, location.getId() ) )
                callables.add( createCallable( dataStore, taskRunDescriptor, plugins, ensemble, location ) );
        }
        return callables;
    }

    private Callable<Void> createCallable(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final ConcurrentMap<Thread, WorkflowPlugin> plugins,
            final Ensemble ensemble,
            final Location location ) {
        return () -> {
            final TaskRunTime runTime = taskRunDescriptor.getRunTime();
            try {
                // Once the task run is terminated or any callable has failed, the remaining
                // callables return without running the plugin. The finally still resets the thread
                // info.
                if( taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED || firstLoopException != null ) // leave early when a thread has failed
                    return null;
                // Location loops get the base properties plus LOOP_LOCATION_ID; ensemble loops
                // pass Location.NONE and get the base properties unchanged.
                runTime.setThreadLocalInfo( getProperties( location ), moduleConfigFile, defaultFlagSource, flagSourceColumn );
                final WorkflowPlugin plugin = getPlugin( plugins );
                if( plugin == null )
                    return null;
                if( log.isDebugEnabled() )
                    log.debug( "Memory usage " + ByteSize.toString( MemoryManager.getUsedMemoryAfterLastGC() ) );
                if( location == Location.NONE ) {
                    // Location.NONE marks an ensemble-loop callable, whose single member labels
                    // the thread for logging.
                    updateCurrentThreadInfo( taskRunDescriptor, ensemble.get( 0 ), Location.NONE );
                    if( log.isDebugEnabled() )
                        log.debug( "Start running ensemble member id: " + ensemble.get( 0 ) + " from thread " + Thread.currentThread() );
                } else {
                    updateCurrentThreadInfo( taskRunDescriptor, EnsembleMember.MAIN, location );
                    if( log.isDebugEnabled() )
                        log.debug( "Start running location id: " + location + " from thread " + Thread.currentThread() );
                }
                plugin.run( dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile );
            } catch( final Interruption e ) {
                throw e;
            } catch( final RestartWorkflow e ) {
                throw e;
            } catch( final Throwable e ) {
                if( taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED )
                    return null;
                if( TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT > 1 )
                    log.error( e.getMessage(), e );
                if( firstLoopException == null )
                    firstLoopException = e;
            } finally {
                // With a single loop thread the task run descriptor stays set on the thread after
                // the callable; with several threads it is cleared to NONE.
                final TaskRunDescriptor descriptor = TaskRun.RUN_IN_LOOP_PARALLEL_PROCESSOR_COUNT == 1 ? taskRunDescriptor : TaskRunDescriptor.NONE;
                runTime.setThreadLocalInfo( null, null, (byte) 0, FlagSourceColumn.NONE );

                // reset the thread info; with parallel threads the running task run is cleared
                updateCurrentThreadInfo( descriptor, EnsembleMember.MAIN, Location.NONE );
            }
            return null;
        };
    }

    /**
     * Example: virtual file name "cfg" and module instance "M" give a properties set named "cfg/M"
     * with all base entries plus LOOP_LOCATION_ID set to the location id.
     */
    private Properties getProperties( final Location location ) {
        if( location == Location.NONE )
            return localModuleConfigProperties;
        final Properties.Builder builder = new Properties.Builder();
        builder.setVirtualFileName( localModuleConfigProperties.getVirtualFileName() + '/' + moduleInstanceDescriptor.getId() );
        builder.addAll( localModuleConfigProperties );
        builder.addString( "LOOP_LOCATION_ID", location.getId() );
        return builder.build();
    }

    /**
     * The log layout label uses the ensemble member when one other than MAIN is given, otherwise
     * the location, and is cleared when neither is set.
     */
    private void updateCurrentThreadInfo( final TaskRunDescriptor taskRunDescriptor, final EnsembleMember ensembleMember, final Location location ) {
        final ThreadInfo currentThreadInfo = FewsInstance.getCurrentThreadInfo();
        currentThreadInfo.setRunningTaskRunDescriptor( taskRunDescriptor );
        currentThreadInfo.setRunningModuleInstanceDescriptor( moduleInstanceDescriptor );
        if( ensembleMember != EnsembleMember.MAIN ) {
            FastLayout.setThreadInfo( ensembleMember.toString() );
        } else if( location != Location.NONE ) {
            FastLayout.setThreadInfo( location.toString() );
        } else {
            FastLayout.setThreadInfo( null );
        }
    }

    /**
     * Enabled by default: with no enabling configured, or when the location has no value for the
     * attribute at the reference time, the activity runs. The Long.MIN_VALUE time is used only for
     * a NONE descriptor, which run rejects before calling this.
     */
    private static boolean isEnabled( final TaskRunDescriptor taskRunDescriptor, final WorkflowPluginActivityEnabling activityEnabling ) {
        if( activityEnabling == WorkflowPluginActivityEnabling.NONE )
            return true;
        final Location location = activityEnabling.getLocation();
        final long time = taskRunDescriptor == TaskRunDescriptor.NONE ? Long.MIN_VALUE : taskRunDescriptor.getTime0();
        final Attributes attrs = location.getAttributes( time );
        if( !attrs.isAvailable( activityEnabling.getAttributeDef() ) )
            return true;
        return attrs.getBoolean( taskRunDescriptor, activityEnabling.getAttributeDef() );
    }

    /**
     * The separate get and put are enough because each thread reads and writes only its own key.
     * Instantiation goes through the class's no-argument constructor; any failure is logged and
     * gives null, which callers treat as "do not run".
     */
    private WorkflowPlugin getPlugin( final ConcurrentMap<Thread, WorkflowPlugin> plugins ) {
        try {
            final Thread currentThread = Thread.currentThread();
            WorkflowPlugin plugin = plugins.get( currentThread );
            if( plugin != null )
                return plugin;
            plugin = pluginClass.newInstance();
            plugins.put( currentThread, plugin );
            return plugin;
        } catch( Exception e ) {
            log.error( "Could not instantiate " + e.getMessage() + " because default constructor is not accessible or not defined (while instantiating module instance " + moduleInstanceDescriptor.getId() + ')', e );
            return null;
        }
    }

    // equals, hash code

    @Override
    public boolean equals( final Object o ) {
        // Comparing hash codes first gives a cheap rejection, and the exact class check means
        // subclass instances are never equal to this one.
        return this == o ||
               o != null &&
               o.hashCode() == hashCode() &&
               o.getClass() == WorkflowPluginActivity.class && equals( (WorkflowPluginActivity)o );
    }

    /**
     * Config files are matched by bare name only, and two activities without a module config file
     * are equal when their module instance descriptors are equal.
     */
    public boolean equals( final WorkflowPluginActivity a ) {
        return this == a ||
               a != null &&
               moduleInstanceDescriptor.equals( a.moduleInstanceDescriptor ) &&
               (moduleConfigFile == null
                ? a.moduleConfigFile == null
                : a.moduleConfigFile != null && moduleConfigFile.getBareName().equals( a.moduleConfigFile.getBareName() )
               );
    }

    @Override
    public int hashCode() {
        int hash = cachedHashCode;
        if( hash != 0 )
            return hash;
        // The descriptor hash is multiplied by 31 and added to the config file hash, or to 0 when
        // there is no config file.
        hash = 31 * moduleInstanceDescriptor.hashCode() +
                    ( moduleConfigFile == null ? 0 : moduleConfigFile.hashCode() );
        cachedHashCode = hash;
        return hash;
    }
}
