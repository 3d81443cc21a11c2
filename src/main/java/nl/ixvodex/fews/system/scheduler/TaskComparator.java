package nl.ixvodex.fews.system.scheduler;

import java.util.Comparator;

/**
 * Comparator used to compare <code>SchedulerTask</code>s.
 */
public class TaskComparator implements Comparator{

    /**
     * Compare two objects.
     * Order is based on priority (highest first) and then (if equal priority) case insensitive ID order.
     * @param o1 the first object to be compared
     * @param o2 the second object to be compared
     * @return negative if o1 comes before o2, 0 if o1 is equal to o2 and positive if o1 comes after o2
     */
    @Override
    public int compare(Object o1, Object o2){
        if(o1 instanceof SchedulerTask && o2 instanceof SchedulerTask){
            //get jobs to compare
            SchedulerTask task1 = (SchedulerTask)o1;
            SchedulerTask task2 = (SchedulerTask)o2;

            //compare priority of jobs
            if(task1.getPriority().getValue() > task2.getPriority().getValue()){
                return -1;
            }
            else if(task1.getPriority().getValue() < task2.getPriority().getValue()){
                return 1;
            }
            else{
                //compare IDs
                return String.CASE_INSENSITIVE_ORDER.compare(task1.getTaskId(), task2.getTaskId());
            }
        }
        else{
            throw new IllegalArgumentException("Only can compare instances of class Job");
        }
    }

}
