/*
 * Reports finished task runs of the current user. Listeners registered in the constructor receive
 * completed and terminated runs, and a one-second Swing timer shows a popup for the pending one. A
 * run qualifies only if it was dispatched at or after construction, has task properties, and its
 * user id equals the current truncated user id. The last qualifying run overwrites any run not yet
 * shown.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.event.ActionEvent;

import javax.swing.Timer;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.TextUtils;

/**
 * Pops up a window when a task run of the current user, dispatched since this window was created,
 * has completed or terminated.
 */
public final class TaskRunCompletedPopupWindow implements Disposable
{
	private final FewsEnvironment fewsEnvironment;
	private final long startUpTime = VirtualTime.currentTimeMillis();
	/**
	 * Ticks on the Swing event thread, and any tick that finds no pending run does nothing.
	 */
	private final Timer timer = new Timer(1000,this::timerActionListener);
	/**
	 * A single slot passed from the listener to the timer, so only the newest qualifying run is
	 * shown.
	 */
	private TaskRunDescriptor completedOrTerminatedTaskRunDescriptor = null;

	private void timerActionListener(ActionEvent actionEvent)
	{
		final TaskRunDescriptor taskRunDescriptor = completedOrTerminatedTaskRunDescriptor;
		if(taskRunDescriptor == null) return;
		// The slot is cleared before the popup, so each run is shown once.
		completedOrTerminatedTaskRunDescriptor = null;

		int messageType = taskRunDescriptor.getStatus().isFullySuccessful() ? 1 : 2;
		PopupFrame.popup(TaskRunMessageUtils.getTaskRunCompletedMessage(taskRunDescriptor), messageType);
	}
	private void taskRunCompletedOrTerminatedListener(TaskRunDescriptor[] taskRunDescriptors)
	{
		// Runs reported before the initial synchronization completes are ignored.
		if ( !fewsEnvironment.isInitialSynchCompleted() )
		{
			return;
		}
		final String timerUserId = FewsSqlUtils.getTruncatedUserId();
		for(TaskRunDescriptor taskRunDescriptor:taskRunDescriptors)
		{
			if( taskRunDescriptor.getScheduledDispatchTime()>=startUpTime && taskRunDescriptor.getTaskDescriptor().getTaskProperties()!=TaskProperties.NONE )
			{
				final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
				if(TextUtils.equals(taskProperties.getUserId(), timerUserId))
					completedOrTerminatedTaskRunDescriptor = taskRunDescriptor;
			}
		}
	}

	public TaskRunCompletedPopupWindow(FewsEnvironment fewsEnvironment)
	{
		// The timer starts before the fields are set, and its early ticks find no pending run.
		timer.start();
		this.fewsEnvironment = fewsEnvironment;

		final TaskRunDescriptors taskRunDescriptors = fewsEnvironment.getDataStore().getRuns().getTaskRunDescriptors();
		taskRunDescriptors.addCompletedListener(this, (TaskRunDescriptor[] taskRunDescriptors_)-> taskRunCompletedOrTerminatedListener(taskRunDescriptors_));
		taskRunDescriptors.addTerminatedListener(this,(TaskRunDescriptor[] taskRunDescriptors_)-> taskRunCompletedOrTerminatedListener(taskRunDescriptors_));
	}

	@Override
	public void dispose()
	{
		fewsEnvironment.getDataStore().removeListeners(this);
		timer.stop();
	}

}
