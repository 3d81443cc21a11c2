/*
 * Adapts a TaskRun to the scheduler's Task, giving it an id, source and priority; running the task
 * runs the wrapped TaskRun and lets its WorkflowException propagate.
 */
package nl.ixvodex.fews.system.batch;

import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;
import nl.ixvodex.fews.system.workflow.WorkflowException;

public class BatchTask
    extends Task
//=============

{
    TaskRun taskRun;
    
	public BatchTask( String taskId, Object source, Priority priority, TaskRun taskRun )
	//===================================================================================
	{
        super( taskId, source, priority );
        // The superclass is built first, then a null taskRun is rejected, so run never
        // dereferences null.
        if ( taskRun == null )
        {
            throw new IllegalArgumentException( "Argument taskRun" );
        }
        this.taskRun = taskRun;
	}
    
    
    public TaskRun getTaskRun()
    //=========================
    {
        return this.taskRun;
    }

	@Override
	public void run()
    throws WorkflowException
    //=================================
	{
        this.taskRun.run();
    }
}
