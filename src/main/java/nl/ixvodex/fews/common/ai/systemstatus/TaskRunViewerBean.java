/*
 * Viewer bean that orders TaskRunForm rows and remembers a selected task id. compare sorts by one
 * of seven columns, named by int constants whose values index SORT_ORDERS. It breaks ties on the
 * task run id, so two runs compare equal only when their ids do. reset clears the task id together
 * with the base state.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskRunViewerBean extends AIViewerBean<TaskRunForm>
{
    private final static Logger log = LogManager.getLogger();

    /**
     * Each value is the position of its name in SORT_ORDERS, so the two must stay in the same
     * order.
     */
    public final static int TASKRUNID = 0;
    public final static int TASKID = 1;
    public final static int DESCRIPTION = 2;
    public final static int WORKFLOWID = 3;
    public final static int DISPATCHTIME = 4;
    public final static int DISPATCHFSSID = 5;
    public final static int TASKRUNSTATUS = 6;

    private static final String[] SORT_ORDERS = {
      "TASKRUNID", "TASKID", "DESCRIPTION", "WORKFLOWID", "DISPATCHTIME", "DISPATCHFSSID", "TASKRUNSTATUS" };
    /**
     * Each status is ranked by its position in this string.
     */
    private static final String STATUS_ORDER = "SPRITFC";

    private static final int MAX_NUM_ROWS = 200;
    
    private String myTaskId = null;
    
    public TaskRunViewerBean()
    {
        super(0, true);
        //set the data in descending order
    }
    
    @Override
    public void reset()
    {
        super.reset();
        myTaskId = null;
    }

    /**
     * Negates the column result for descending order, then recurses on TASKRUNID when it is zero;
     * TASKRUNID has no tie-break, so recursion goes at most one level deep.
     */
    @Override
    public int compare(TaskRunForm form1, TaskRunForm form2, int sortOrder, boolean descending)
    {
        int results;
        int nextSortOrder = -1;
        boolean nextDescending = descending;
        switch(sortOrder)
        {
            case TASKRUNID:
                results = form1.getTaskRunId().compareTo(form2.getTaskRunId());
                break;
            case TASKID:
                results = form1.getTaskId().compareTo(form2.getTaskId());
                nextSortOrder = TASKRUNID;
                break;
            // The tie-break on task run id is always descending here, whatever the requested
            // direction; TASKID, DISPATCHTIME and TASKRUNSTATUS pass the requested direction on
            // instead.
            case DESCRIPTION:
                results = compare(form1.getDescription(), form2.getDescription());
                nextSortOrder = TASKRUNID;
                nextDescending = true;
                break;
            case WORKFLOWID:
                results = form1.getWorkflowId().compareTo(form2.getWorkflowId());
                nextSortOrder = TASKRUNID;
                nextDescending = true;
                break;
            case DISPATCHTIME:
                results = form1.getDispatchTime().compareTo(form2.getDispatchTime());
                nextSortOrder = TASKRUNID;
                break;
            case DISPATCHFSSID:
                results = compare(form1.getDispatchFssId(), form2.getDispatchFssId());
                nextSortOrder = TASKRUNID;
                nextDescending = true;
                break;
            // Negated indexes rank earlier letters higher: index 0 against index 3 compares 0 with
            // -3 and gives 1, so the index 0 status sorts later when ascending. A status missing
            // from the string has index -1, becomes 1, and sorts after every listed one.
            case TASKRUNSTATUS:
                results = Integer.compare(-STATUS_ORDER.indexOf(form1.getTaskRunStatus()),
                    -STATUS_ORDER.indexOf(form2.getTaskRunStatus()));
                nextSortOrder = TASKRUNID;
                break;
            default:
                throw new IllegalStateException("Invalid sort order");
        }
        if(descending)
            results = -results;
        if(results != 0 || nextSortOrder < 0)
            return results;
        return compare(form1, form2, nextSortOrder, nextDescending);
    }
    
    /**
     * Null-tolerant string order: the same reference or two nulls give 0, and null sorts before
     * any string, so compare(null, "a") is -1.
     */
    public static int compare(String s1, String s2)
    {
        return s1==s2 ? 0 : s1==null ? -1 : s2==null ? 1 : s1.compareTo(s2);
    }
    
    public String getTaskId()
    {
        return myTaskId;
    }
    
    public void setTaskId(String taskId)
    {
        myTaskId = taskId;
    }

    @Override
    public String[] getSortOrders()
    {
        return SORT_ORDERS;
    }
}
