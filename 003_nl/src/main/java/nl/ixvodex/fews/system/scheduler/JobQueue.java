package nl.ixvodex.fews.system.scheduler;

import java.util.Iterator;

/**
 * Implementation of a job queue to be used by a scheduler
 */
public class JobQueue extends SortedQueue<Job>
{
    public JobQueue( final JobComparator jobComparator )
    {
        // super() must come first, so the comparator reaches the superclass before the null check
        // below rejects it.
        super( jobComparator );
        if ( jobComparator == null )
        {
            throw new IllegalArgumentException( "Invalid job comparator" );
        }
    }

    /**
     * Adds a job to the queue. The job is only added if an equal job is not already available. 
     *
     * @param job the job
     * @return true iff the job was added
     */
    public synchronized boolean add( final Job job )
    {
        if ( job == null )
        {
            return false;
        }

        // Duplicates are found with equals() by a linear scan, not with the comparator. Each add
        // therefore costs time proportional to the queue length.
        if ( !jobExists( job ) )
            return super.add( job );
        else
            return false;
    }
    
    public synchronized void addAll( Job[] jobs )
    {
        // Null entries are skipped and duplicates dropped by add(); a null array throws
        // NullPointerException.
        for( int i = 0; i < jobs.length; i++ )
        {
            add( jobs[i] );
        }
    }

    public synchronized boolean remove( Job job )
    {
        if( !elements.contains( job ) )
        {
            return false;
        }
        else
        {
            return super.remove( job );
        }
    }

    private boolean jobExists( final Job newJob )
    {
        Iterator iter = elements.iterator();

        while ( iter.hasNext() )
        {
            Job job = (Job) iter.next();
            if ( job.equals( newJob ) )
                return true;
        }

        return false;
    }

}
