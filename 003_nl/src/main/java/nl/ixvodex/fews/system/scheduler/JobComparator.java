package nl.ixvodex.fews.system.scheduler;

import java.util.Comparator;

/**
 * A comparator that compares two jobs according to their priority and 
 * birth serial numbers. Jobs with a higher priority value are placed
 * in front of any other job in the queue. If two jobs
 * have the same priority, the one that was created first ranks first.
 */     
public class JobComparator
implements Comparator
{
    /**
     * Higher priority values sort first, so the sign is inverted against ascending order. Equal
     * priorities fall back to serial, lower serial first.
     */
    public int compare( Object o1, Object o2 )
    {
        if( o1 instanceof Job && o2 instanceof Job )
        {
            final Job job1 = (Job) o1;
            final Job job2 = (Job) o2; 
            
            if( job1.getPriority().getValue() > job2.getPriority().getValue() )
            {
                return -1;
            }
            else if( job1.getPriority().getValue() < job2.getPriority().getValue() )
            {
                return 1;
            }
            else
            {
                if( job1.getSerial() < job2.getSerial() )
                {
                    return -1;
                }
                else if( job1.getSerial() > job2.getSerial() )
                {
                    return 1;
                }
                else
                {
                    // Equal priority and serial is treated as the same job; with assertions on,
                    // two distinct jobs sharing a serial trip this.
                    assert job1 == job2;
                    return 0;
                }
            }
        }
        else
        {
            // Anything but two Job instances, including null, is rejected rather than ordered.
            throw new IllegalArgumentException( "Only can compare instances of class Job" );
        }
    }
}
