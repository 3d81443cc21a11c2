/*
 * A DOM event listener that starts a workflow when a mouse event with the configured button and
 * click count reaches it. The workflow goes to the task dispatcher as a normal-priority single
 * task at the environment's time zero, and afterwards a popup reports the dispatch. The work is
 * posted to the Swing event thread, so handleEvent returns at once. The popup text varies with
 * whether the first recorded run of the dispatched task is a forecast; that is false whenever no
 * run is found or reading it fails.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.util.Date;

import javax.swing.SwingUtilities;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.PopupFrame;
import nl.ixvodex.fews.gui.explorer.TaskRunMessageUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;

import org.apache.log4j.Logger;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public class DispatchWorkflowEventListener implements EventListener
{
	private static final Logger log = Logger.getLogger(DispatchWorkflowEventListener.class);

	/**
	 * Compared with MouseEvent.getButton, which in DOM events is 0 for the left, 1 for the middle
	 * and 2 for the right button.
	 */
	private final short requiredMouseButton;
	/**
	 * Compared with the event's detail, which for DOM mouse events is the click count; the
	 * constructor requires at least 1.
	 */
	private final int requiredClickCount;
	private final String workflowId;
	private final FewsEnvironment environment;
	private final ScadaDisplay scadaDisplay;

	public DispatchWorkflowEventListener(short requiredMouseButton,
			int requiredClickCount,
			String workflowId,
			FewsEnvironment environment,
			ScadaDisplay scadaDisplay)
	{
		if (requiredClickCount < 1)
			throw new IllegalArgumentException("requiredClickCount should be >= 1");
		if (workflowId == null)
			throw new IllegalArgumentException("workflowId is null");
		if (environment == null)
			throw new IllegalArgumentException("environment is null");
		if (scadaDisplay == null)
			throw new IllegalArgumentException("scadaDisplay is null");
		this.requiredMouseButton = requiredMouseButton;
		this.requiredClickCount = requiredClickCount;
		this.workflowId = workflowId;
		this.environment = environment;
		this.scadaDisplay = scadaDisplay;
	}

	public void handleEvent(Event e)
	{
		// Check if the event satisfies all conditions
		if (e != null && e instanceof MouseEvent)
		{
			final short mouseButton = ((MouseEvent)e).getButton();
			final int clickCount = ((MouseEvent)e).getDetail();
			// The match is exact: with a required count of 2, the first click (detail 1) and a
			// third click (detail 3) are ignored and only the second click dispatches.
			if (mouseButton == requiredMouseButton && clickCount == requiredClickCount)
				dispatchWorkflow(workflowId, environment, scadaDisplay);
		}
	}

	private static void dispatchWorkflow(final String workflowId,
			final FewsEnvironment environment,
			final ScadaDisplay scadaDisplay)
	{
		// Dispatching and the popup both happen later on the Swing event thread rather than inside
		// the DOM event handling.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				TaskProperties taskProperties = new TaskProperties(workflowId);
				taskProperties.setForecastPriority(ForecastPriority.NORMAL);
				// Time zero is taken as a millisecond value when the task runs, not when the event
				// arrived.
				SingleTask singleTaskType = new SingleTask(new Date(environment.getTimeZero()));
				taskProperties.setTaskType(singleTaskType);

				TaskDescriptor taskDescriptor;
				try
				{
					taskDescriptor = environment.getTaskDispatcher().dispatch(taskProperties);
				}
				catch (TaskDispatcherException e)
				{
					log.error("TaskDispatcherException while trying to dispatch task with workflow id '" + workflowId + "'. Message was: " + e.getMessage(), e);
					// A failed dispatch is logged and shows no popup.
					return;
				}

				TaskRunDescriptors taskRunDescriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();
				// May be null when no run is recorded for the task yet, which counts as not a
				// forecast.
				TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.getFirst(taskDescriptor);
				boolean isForecast;
				if (taskRunDescriptor != null)
				{
					try
					{
						isForecast = taskRunDescriptor.isForecast();
					}
					catch (DataStoreException e)
					{
						// A data store error also counts as not a forecast; the popup is still
						// shown.
						isForecast = false;
					}
				}
				else
				{
					isForecast = false;
				}
				PopupFrame.popup(TaskRunMessageUtils.getTaskRunDispatchedMessage(taskProperties, isForecast), 1);
			}
		});
	}
}
