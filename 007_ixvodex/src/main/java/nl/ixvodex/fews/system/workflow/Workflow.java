/*
 * Runs an ordered list of activities as one activity, so workflows can nest inside each other.
 * add() widens the workflow's partition range with each child's range. run() uses that range to
 * decide whether to run at all, then runs the children in order. A failure in a child marked
 * run-independent only marks the result false, while any other failure aborts the workflow.
 * getEncodedPartitionSequence walks the activity tree recursively to build a compact string of
 * partition numbers, then checks it by parsing it as an EncodedPartitionSequence.
 */
package nl.ixvodex.fews.system.workflow;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.common.mc.EncodedPartitionSequence;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TimeSpan;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to concatenate activities into a workflow.
 */
public class Workflow
        implements Activity
{
    private static final Logger log = LogManager.getLogger();
    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    private final String id;
    private final boolean runIndependent;
    private final boolean downloadDataFromArchive;
    private final EnsembleSelection ensembleSelection;
    private final ConfigFile configFile;
    /**
     * Starts as NONE and only grows through join in add(), so it covers the partitions of every
     * child added so far.
     */
    private IntRange partitions = IntRange.NONE;
    /**
     * Defaults to true; when set false, run() throws, but only if one of this workflow's
     * partitions is active.
     */
    private boolean valid = true;

    public Workflow( String id, boolean runIndependent, EnsembleSelection ensembleSelection, ConfigFile configFile, boolean downloadDataFromArchive )
    {
        this.id = id;
        this.runIndependent = runIndependent;
        this.ensembleSelection = ensembleSelection;
        this.configFile = configFile;
        this.downloadDataFromArchive = downloadDataFromArchive;
    }

    @Override
    public String getId()
    {
        return id;
    }

    public boolean isDownloadDataFromArchive()
    {
        return downloadDataFromArchive;
    }

    @Override
    public boolean runIndependent()
    {
        return runIndependent;
    }

    @Override
    public IntRange getPartitions()
    {
        return partitions;
    }

    public void setValid( final boolean valid )
    {
        this.valid = valid;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void add( final Activity activity )
    {
        if( activity == null )
        {
            throw new IllegalArgumentException( "activity is null" );
        }
        activities.add( activity );
        partitions = partitions.join( activity.getPartitions() );
    }

    @Override
    public boolean run( DataStore store, TaskRunDescriptor descriptor ) throws WorkflowException
    {
        // A skipped workflow reports success, and this check comes before the validity check, so
        // an invalid workflow whose partitions are all inactive does not throw.
        if( !descriptor.getRunTime().isAnyPartitionActive( partitions ) )
        {
            return true;
        }

        if( !valid )
        {
            throw new WorkflowException( "Workflow '" + id + "' cannot be run because it is not valid ! Please see more info in the log file.\n" + configFile );
        }

        long start = System.nanoTime();
        if( log.isInfoEnabled() ) log.info( "Workflow.ActivityStarted: Workflow " + id );
        int size = activities.size();
        boolean success = true;
        for( int i = 0; i < size; i++ )
        {
            Activity activity = activities.get( i );
            try
            {
                // Levels are captured before each activity and restored in the finally block, so a
                // child that changes the root or instance log level does not affect later
                // activities.
                Level rootLevel = LogUtils.getRootLevel();
                Level currentLogLevel = FewsInstance.getCurrentLogLevel();
                try
                {
                    // Checked before each activity, so a termination between activities stops the
                    // remaining ones and returns false without the completion log.
                    if( descriptor.getStatus() == TaskRunStatus.TERMINATED ) // stop when the task run was terminated
                    {
                        return false;
                    }
                    // The flag is set on the shared run time for the duration of this one
                    // activity.
                    descriptor.getRunTime().setDownloadDataFromArchive( downloadDataFromArchive );
                    // A false result only lowers success; the loop still runs the remaining
                    // activities.
                    if( !activity.run( store, descriptor ) )
                    {
                        success = false;
                    }
                }
                finally
                {
                    // The flag is cleared only when this workflow turned it on; a workflow with
                    // the flag false leaves it false afterwards.
                    if( downloadDataFromArchive )
                    {
                        descriptor.getRunTime().setDownloadDataFromArchive( false );
                    }
                    LogUtils.setRootLevel( rootLevel );
                    FewsInstance.setCurrentLogLevel( currentLogLevel );
                }
            }
            catch( WorkflowException e )
            {
                // For a run-independent activity, the error is logged and the next activity still
                // runs. Otherwise, or once the run is terminated, the error is wrapped with the
                // workflow id, activity id and config file and rethrown, which skips all remaining
                // activities.
                if( activity.runIndependent() && descriptor.getStatus() != TaskRunStatus.TERMINATED )
                {
                    log.error( "TaskRun.PartlyFailed: Workflow " + id + " with task run id " + descriptor.getId() + " partly failed because activity " +
                               activity.getId() + " failed, " + ExceptionUtils.getMessage( e ) + "\n" + configFile, e );
                    success = false;
                }
                else
                {
                    throw new WorkflowException( "Workflow " + id + " failed because activity " + activity.getId() + " failed, " + ExceptionUtils.getMessage( e ) + "\n" + configFile, e );
                }
            }
        }

        // The last activity may itself have caused the termination, which the per-activity check
        // cannot see.
        if( descriptor.getStatus() == TaskRunStatus.TERMINATED ) // must check status for termination again after processing
        {
            return false;
        }

        // Converts nanoseconds to milliseconds; for example 2,500,000,000 ns gives 2500.
        int time = (int) ( ( System.nanoTime() - start ) / 1000000L );
        if( log.isInfoEnabled() ) log.info( "Workflow.ActivityCompleted: Workflow " + id + " completed in " + TimeSpan.formatTimeSpan( time, new ArrayList<String>() ) );
        return success;
    }

    @Override
    public String toString()
    {
        // Produces text like "id= a -> b -> c", with the last activity appended after the loop so
        // no arrow trails it.
        String s = id + "= ";
        int i = 0;
        for( i = 0; i < activities.size() - 1; i++ )
        {
            s += activities.get( i ) + " -> ";
        }
        s += activities.get( i );
        return s;
    }

    public List<Activity> getActivities()
    {
        // Returns the internal list itself, which appendEncodedPartitionSequence walks for nested
        // workflows.
        return activities;
    }

    public EnsembleSelection getEnsembleSelection()
    {
        return ensembleSelection;
    }

    public String getEncodedPartitionSequence()
    {
        StringBuilder s = new StringBuilder( 10 );

        // Starting from -1 makes sure the first plugin activity's partition is always written.
        int lastPartition = appendEncodedPartitionSequence( getActivities(), s, -1, false );

        if( s.length() == 0 )
        {
            return null;
        }

        String encodedSequence = s.toString();
        // A workflow that only ever uses partition 1 has no sequence worth encoding.
        if( encodedSequence.equals( "1" ) )
        {
            return null;
        }

        // After a trailing group, the partition following the last one written is appended; for
        // example "1(2-4)" with last partition 4 becomes "1(2-4)5".
        if( encodedSequence.endsWith( ")" ) )
        {
            encodedSequence += ( lastPartition + 1 );
        }

        try
        {
            // The object is built only to parse the string; a ParseException is rethrown unchecked
            // because it means the tree produced malformed text.
            new EncodedPartitionSequence( encodedSequence );
        }
        catch( ParseException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
        return encodedSequence;
    }

    private static boolean appendParallelSeparator( StringBuilder builder, boolean hasSibling, boolean multipleFss )
    {
        if( hasSibling ) return false;
        if( multipleFss ) builder.append( '|' );
        return false;
    }

    /**
     * Recursively appends the encoding of the given activities and returns the last partition
     * written. The caller threads that value through, so equal consecutive partitions collapse
     * across nesting levels.
     */
    public static int appendEncodedPartitionSequence( List<Activity> activities, StringBuilder builder, int lastPartition, boolean hasSibling )
    {

        for( int index = 0, size = activities.size(); index < size; index++ )
        {
            Activity activity = activities.get( index );
            if( activity instanceof WorkflowPluginActivity )
            {
                // A plugin activity is encoded by the lowest partition of its range.
                int activityPartition = activity.getPartitions().getMinInt();
                // Repeats are skipped; plugin activities in partitions 1, 1, 2 encode as "12".
                if( activityPartition != lastPartition )
                {
                    // Inside a multi-FSS group, siblings are separated by '|', but never at the
                    // start of the builder or directly after '('.
                    if( hasSibling && builder.length() > 0 && builder.charAt( builder.length() - 1 ) != '(' ) builder.append( '|' );
                    builder.append( activityPartition );
                    lastPartition = activityPartition;
                }
            }
            else if( activity instanceof Workflow )
            {
                Workflow workflow = (Workflow) activity;
                if( hasSibling && builder.length() > 0 && builder.charAt( builder.length() - 1 ) != '(' ) builder.append( '|' );
                // Children of a nested workflow are encoded with hasSibling false, so no
                // separators appear between them.
                lastPartition = appendEncodedPartitionSequence( workflow.getActivities(), builder, lastPartition, false );
            }
            else if( activity instanceof Sequence )
            {
                Sequence sequence = (Sequence) activity;
                if( hasSibling && builder.length() > 0 && builder.charAt( builder.length() - 1 ) != '(' ) builder.append( '|' );
                lastPartition = appendEncodedPartitionSequence( sequence.getActivities(), builder, lastPartition, false );
            }
            else if( activity instanceof ActivityWithFallback )
            {
                ActivityWithFallback activityWithFallback = (ActivityWithFallback) activity;
                // Only the primary activity is encoded. hasSibling is passed through so the
                // primary takes the wrapper's place inside a group.
                lastPartition = appendEncodedPartitionSequence( Collections.singletonList( activityWithFallback.getPrimary() ), builder, lastPartition, hasSibling );
            }
            else if( activity instanceof Parallel )
            {
                Parallel parallel = (Parallel) activity;
                // A parallel block without multiple FSS is encoded exactly like a sequence.
                if( !parallel.isMultipleFss() )
                {
                    lastPartition = appendEncodedPartitionSequence( parallel.getActivities(), builder, lastPartition, false );
                }
                else
                {
                    IntRange partitions = parallel.getPartitions();
                    if( hasSibling && builder.length() > 0 && builder.charAt( builder.length() - 1 ) != '(' ) builder.append( '|' );
                    // A single activity spanning several partitions becomes a range; partitions 3
                    // to 5 give "(3-5)" and a last partition of 5.
                    if( partitions.size() > 1 && parallel.getActivities().size() == 1 )
                    {
                        builder.append( '(' );
                        builder.append( partitions.getMinInt() );
                        builder.append( '-' );
                        builder.append( partitions.getMaxInt() );
                        builder.append( ')' );
                        lastPartition = partitions.getMaxInt();
                    }
                    else
                    {
                        builder.append( '(' );
                        // Restarting at -1 makes each branch write its first partition even if it
                        // equals the partition before the group. Passing true separates the
                        // children, for example "(2|3)".
                        lastPartition = appendEncodedPartitionSequence( parallel.getActivities(), builder, -1, true );
                        builder.append( ')' );
                    }
                }
            }
            else
            {
                // Any other activity type cannot be encoded and aborts with an unchecked
                // exception.
                throw new RuntimeException( "Unknown activity type " + activity );
            }
        }
        return lastPartition;
    }
}
