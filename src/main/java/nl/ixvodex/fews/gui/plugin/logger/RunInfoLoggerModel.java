/*
 * Builds an HTML summary of the current task run of a selected segment, and tells registered Swing
 * change listeners when a run of that segment's workflow completes or terminates. The constructor
 * subscribes one listener to the data store's completed and terminated events, and dispose removes
 * it from both. getLoggerText records the segment as the current selection, which the event
 * listener compares against. It then fills the shared text buffer through the private add helpers,
 * so those helpers only produce output while getLoggerText is running.
 */
package nl.ixvodex.fews.gui.plugin.logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.Period;

public class RunInfoLoggerModel implements SegmentSelectionLoggerModel {

	private final FewsEnvironment environment;
	/**
	 * Recreated on each getLoggerText call that reaches the table, then appended to by the add
	 * helpers; it holds no useful content between calls.
	 */
	private StringBuffer text;
	private EventListener<TaskRunDescriptor[]> taskRunCompletedOrTerminatedListener;
	private final ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	/**
	 * The last segment passed to getLoggerText, read by the run listener to decide whether a
	 * finished run concerns what is shown; it is null before the first call and after a null
	 * selection.
	 */
	private SegmentNode selectedSegment;

	public RunInfoLoggerModel(FewsEnvironment environment) {
		if (environment == null) throw new NullPointerException("environment == null");
		this.environment = environment;

		TaskRunDescriptors descriptors = this.environment.getDataStore().getRuns().getTaskRunDescriptors();

		taskRunCompletedOrTerminatedListener = new EventListener<TaskRunDescriptor[]>() {

			public void performed(TaskRunDescriptor[] taskRunDescriptors) {
				if (selectedSegment == null) return;
				WorkflowDescriptor workflowDescriptor = selectedSegment.getWorkflowDescriptor();
				for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
					// Workflow descriptors are compared by identity. A change event fires once per
					// matching descriptor, so a batch with two runs of the selected workflow
					// notifies listeners twice.
					if (workflowDescriptor == taskRunDescriptor.getWorkflowDescriptor()) {
						fireChangeEvent();
					}
				}
			}
		};

		// The same listener object is registered for both events so that dispose can remove it
		// from both with one reference.
		descriptors.addTerminatedListener(taskRunCompletedOrTerminatedListener);
		descriptors.addCompletedListener(taskRunCompletedOrTerminatedListener);
	}

	public String getLoggerText(SegmentNode segmentSelection) {
		this.selectedSegment = segmentSelection;
		// A null selection returns the prompt text without touching the buffer, and also stops the
		// run listener from firing.
		if (selectedSegment == null) return getInitialText();

		text = new StringBuffer();

		TaskRunDescriptor runDescriptor = selectedSegment.getCurrentTaskRunDescriptor();
		// A NONE descriptor is treated the same as a missing one.
		if (runDescriptor == null || runDescriptor.equals(TaskRunDescriptor.NONE)) {
			return getNoInfoAvailable(segmentSelection);
		}

		// The start time shown depends on the state selection of the task, not on when the run
		// itself started; see getRunPeriod.
		Period runPeriod = getRunPeriod(runDescriptor);

		text.append("<html><body>\n");
		text.append(getCaption(segmentSelection));

		text.append("<table>");
		addTableRow(new String[]{"Workflow ID: ", selectedSegment.getWorkflowDescriptor().getId()});
		addTableRow(new String[]{"Start time: ", getFormatedDate(runPeriod.getStartTime())});
		addTableRow(new String[]{"Time zero: ", getFormatedDate(runDescriptor.getTime0())});
		addTableRow(new String[]{"End time: ", getFormatedDate(runPeriod.getEndTime())});
		addFormatedRunStatus(runDescriptor.getStatus());
		addFormatedStateSelection(runDescriptor);

		text.append("</table>\n");
		text.append("</body></html>\n");
		return text.toString();
	}


	public void dispose() {
		TaskRunDescriptors descriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();
		descriptors.removeCompletedListener(taskRunCompletedOrTerminatedListener);
		descriptors.removeTerminatedListener(taskRunCompletedOrTerminatedListener);
	}

	public void addChangeListener(ChangeListener changeListener) {
		changeListeners.add(changeListener);
	}

	public void removeChangeListener(ChangeListener changeListener) {
		changeListeners.remove(changeListener);

	}

	private void fireChangeEvent() {
		ChangeEvent changeEvent = new ChangeEvent(this);
		// The list is iterated directly, so a listener must not add or remove change listeners
		// from inside stateChanged, or ArrayList throws ConcurrentModificationException.
		for (ChangeListener changeListener : changeListeners) {
			changeListener.stateChanged(changeEvent);
		}
	}

	private void addFormatedStateSelection(TaskRunDescriptor taskRunDescriptor) {
		ModuleInstanceStateSelection stateSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
		text.append("<tr><td>\n");
		text.append("State selection: \n");
		text.append("</td>\n");
		// NONE is checked first by identity. The unused-warm-state check comes before the type
		// checks, so a warm selection that ran from a cold state shows the warning rather than
		// WARM.
		if (stateSelection == ModuleInstanceStateSelection.NONE) {
			text.append("<td>");
			text.append("-");
		} else if (taskRunDescriptor.getCachedUnexpectedUsedColdStateList().size() > 0) {
			text.append("<td style=\"background-color:#FFCC00\">");
			text.append("<span style=\"color:red\">X</span> WARM STATE NOT FOUND");
		} else if (stateSelection instanceof WarmModuleInstanceStateSelection) {
			text.append("<td style=\"background-color:#FFCC00\">");
			text.append("WARM");
		} else if (stateSelection instanceof ColdModuleInstanceStateSelection) {
			text.append("<td style=\"background-color:#00FFFF\">");
			text.append("COLD");
		} else {
			text.append("<td>");
			text.append("UNKNOWN TYPE");
		}
		text.append("</td></tr>");
	}

	/**
	 * Derives the displayed period from time zero. NONE gives Long.MIN_VALUE, shown as "-". Warm
	 * uses the end of the state search period evaluated at time zero. Cold adds the relative cold
	 * state time to time zero; for example time zero 1000000 with a relative time of -400000 gives
	 * a start of 600000. Any other selection type throws. The end is the overruling end time of
	 * the main ensemble only.
	 */
	private Period getRunPeriod(TaskRunDescriptor taskRunDescriptor) {
		ModuleInstanceStateSelection stateSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
		long systemTime = taskRunDescriptor.getTime0();
		long overullingStartTime;
		if (stateSelection == ModuleInstanceStateSelection.NONE) {
			overullingStartTime = Long.MIN_VALUE;
		} else if (stateSelection instanceof WarmModuleInstanceStateSelection) {
			WarmModuleInstanceStateSelection warmStateSelection = (WarmModuleInstanceStateSelection) stateSelection;
			overullingStartTime = warmStateSelection.getStateSearchPeriod().getPeriod(systemTime).getEndTime();
		} else if (stateSelection instanceof ColdModuleInstanceStateSelection) {
			ColdModuleInstanceStateSelection coldStateSelection = (ColdModuleInstanceStateSelection) stateSelection;
			overullingStartTime = systemTime + coldStateSelection.getRelativeColdStateTime();
		} else {
			//noinspection ConstantConditions
			throw new RuntimeException();
		}
		long overrulingEndTime = taskRunDescriptor.getOverrulingEndTime(Ensemble.ONLY_MAIN);
		return new Period(overullingStartTime, overrulingEndTime);
	}

	private String getFormatedDate(long time) {
		// These extremes mark an unbounded time and are shown as "-" instead of a far-off date.
		if (time == Long.MIN_VALUE || time == Long.MAX_VALUE) {
			return "-";
		}
		DateFormat dateFormat = environment.getDateFormat();
		return dateFormat.format(new Date(time));
	}

	private String getNoInfoAvailable(SegmentNode segmentSelection) {
		return "No current run info available for segment: <b>" + segmentSelection.getNode().getName() + "</b>\n";
	}

	private String getCaption(SegmentNode segmentSelection) {
		return "Current run info for segment: <b>" + segmentSelection.getNode().getName() + "</b>\n";
	}

	public String getInitialText() {
		return "Select a segment to display latest run information.";
	}

	public String getContentType() {
		return "text/html";
	}

	private void addTableRow(String[] items) {
		text.append("<tr>");
		for (String item : items) {
			text.append("<td>");
			text.append(item);
			text.append("</td>");
		}
		text.append("</tr>");
	}

	private void addFormatedRunStatus(TaskRunStatus status) {
		text.append("<tr><td>\n");
		text.append("Run status\n");
		text.append("</td>\n");
		// The switch throws NullPointerException if the status is null. Statuses without a case of
		// their own show their id in an uncoloured cell.
		switch (status) {
			case FAILED:
				text.append("<td style=\"background-color:red\">");
				text.append("FAILED");
				break;
			case INVALID:
				text.append("<td style=\"background-color:red\">");
				text.append("INVALID");
				break;
			case APPROVED_PARTLY_SUCCESSFUL:
			case COMPLETED_PARTLY_SUCCESSFUL:
				text.append("<td style=\"background-color:#FFCC00\">");
				text.append("PARTLY SUCCESFULL");
				break;
			case PENDING:
				text.append("<td>");
				text.append("PENDING");
				break;
			case RUNNING:
				text.append("<td>");
				text.append("RUNNING");
				break;
			case APPROVED:
			case COMPLETED_FULLY_SUCCESSFUL:
				text.append("<td style=\"background-color:green\">");
				text.append("SUCCESFULL");
				break;
			default:
				text.append("<td>");
				text.append(status.getId());
		}
		text.append("</td></tr>");
	}

}
