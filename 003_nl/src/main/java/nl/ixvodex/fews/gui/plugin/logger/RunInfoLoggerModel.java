/*
 * Builds an HTML summary of the current task run for a selected segment, and tells change
 * listeners when a run of that segment's workflow completes or terminates. getLoggerText remembers
 * the segment it is given, so the data-store listener registered in the constructor knows which
 * workflow to watch. A matching event fires a ChangeEvent, after which a listener can call
 * getLoggerText again for fresh text. The private helpers append rows to the shared text buffer
 * and are only called from getLoggerText after it starts a new buffer; dispose removes the
 * data-store listeners registered under this instance.
 */
package nl.ixvodex.fews.gui.plugin.logger;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Period;

public class RunInfoLoggerModel implements SegmentSelectionLoggerModel {
    private final FewsEnvironment environment;
    /**
     * Environment-wide format; the constructor's assertion expects its calendar to accept calls
     * from the dispatch thread only.
     */
    private final FastDateFormat edtDateFormat;
    /**
     * Format obtained through duplicate() and used by getFormatedDate under its own lock, so
     * formatting here does not go through edtDateFormat.
     */
    private final FastDateFormat dateFormat;
    /**
     * Replaced on each getLoggerText call that has a run to show; every helper appends to
     * whichever buffer is current.
     */
    private StringBuffer text;
    private Listener<TaskRunDescriptor[]> taskRunCompletedOrTerminatedListener;
    private final ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    /**
     * Last segment passed to getLoggerText, possibly null; read by the run listener to decide
     * which events matter.
     */
    private SegmentNode selectedSegment;

    public RunInfoLoggerModel(FewsEnvironment environment){
        if(environment == null) throw new NullPointerException("environment == null");
        this.environment = environment;
        this.edtDateFormat = environment.getDateFormat();
        assert edtDateFormat.getCalendar().isOnlyAllowCallsFromDispatchThread();
        dateFormat = edtDateFormat.duplicate();

        TaskRunDescriptors taskRunDescriptors = this.environment.getDataStore().getRuns().getTaskRunDescriptors();
        // One listener serves both completion and termination events. It ignores events while no
        // segment is selected and fires a change event for each descriptor in the batch whose
        // workflow id matches the selected segment's workflow, so a batch with two matching runs
        // fires twice.
        taskRunCompletedOrTerminatedListener = new Listener<TaskRunDescriptor[]>() {
            public void performed(TaskRunDescriptor[] descriptors) {
                if(selectedSegment==null)return;
                WorkflowDescriptor workflowDescriptor = selectedSegment.getWorkflowDescriptor();
                for (TaskRunDescriptor descriptor : descriptors) {
                    if (workflowDescriptor.idEquals(descriptor.getTaskDescriptor().getWorkflowId())) {
                        fireChangeEvent();
                    }
                }
            }
        };
        // Registered with this instance as owner, which is the key dispose passes to
        // removeListeners.
        taskRunDescriptors.addTerminatedListener(this, taskRunCompletedOrTerminatedListener);
        taskRunDescriptors.addCompletedListener(this, taskRunCompletedOrTerminatedListener);
    }

    public String getLoggerText(SegmentNode selectedSegment) {
        // Stored before the null check, so selecting nothing also makes the run listener ignore
        // later events.
        this.selectedSegment = selectedSegment;
        if(this.selectedSegment==null)return getInitialText();
        text = new StringBuffer();
        TaskRunDescriptor currentTaskRunDescriptor = this.selectedSegment.getCurrentTaskRunDescriptor();
        // Both null and the NONE marker count as having no run and give the no-info message
        // instead of a table.
        if (currentTaskRunDescriptor != null && currentTaskRunDescriptor != TaskRunDescriptor.NONE) {
            // Computed before any HTML is appended; getRunPeriod throws for a state selection that
            // is neither NONE, warm nor cold.
            Period runPeriod = getRunPeriod(currentTaskRunDescriptor);
            text.append("<html><body>\n");
            text.append(getCaption(selectedSegment));
            text.append("<table>");
            addTableRow(new String[]{"Workflow ID: ",this.selectedSegment.getWorkflowDescriptor().getId()});
            addTableRow(new String[]{"Start time: ",getFormatedDate(runPeriod.getStartTime())});
            addTableRow(new String[]{"Time zero: ",getFormatedDate(currentTaskRunDescriptor.getTime0())});
            addTableRow(new String[]{"End time: ",getFormatedDate(runPeriod.getEndTime())});
            addFormatedRunStatus(currentTaskRunDescriptor.getStatus());
            addFormatedStateSelection(currentTaskRunDescriptor);
            text.append("</table>\n");
            text.append("</body></html>\n");
            return text.toString();
        } else {
            return getNoInfoAvailable(selectedSegment);
        }
    }


    public void dispose(){
        environment.getDataStore().removeListeners(this);
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Listeners are called synchronously, in the order they were added, with one event object
     * shared by all of them.
     */
    private void fireChangeEvent(){
        ChangeEvent event = new ChangeEvent(this);
        for(ChangeListener listener:changeListeners){
            listener.stateChanged(event);
        }

    }

    private void addFormatedStateSelection(TaskRunDescriptor currentTaskRunDescriptor) {
        StateSelection stateSelection = currentTaskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
        text.append("<tr><td>\n");
        text.append("State selection: \n");
        text.append("</td>\n");
        // No state selection shows a plain dash; otherwise the cell colour marks warm (amber) or
        // cold (cyan).
        if (stateSelection == StateSelection.NONE) {
            text.append("<td>");
            text.append("-");
        } else {
            // The unexpected cold state is checked before the selection type, so a warm selection
            // whose state was not found shows the warning instead of WARM.
            if (currentTaskRunDescriptor.getUnexpectedColdState() != UnexpectedColdState.NONE)  {
                text.append("<td style=\"background-color:#FFCC00\">");
                text.append("<span style=\"color:red\">X</span> WARM STATE NOT FOUND");
            } else {
                if (stateSelection instanceof WarmStateSelection) {
                    text.append("<td style=\"background-color:#FFCC00\">");
                    text.append("WARM");
                } else {
                    if (stateSelection instanceof ColdStateSelection) {
                        text.append("<td style=\"background-color:#00FFFF\">");
                        text.append("COLD");
                    } else {
                        text.append("<td>");
                        text.append("UNKNOWN TYPE");
                    }
                }
            }
        }
        text.append("</td></tr>");
    }

    /**
     * The start is the state time: Long.MIN_VALUE without a state selection, the end of the warm
     * state search period taken at time zero, or the cold state time for time zero. The end is
     * time zero plus the forecast length; for example time0 = 1000 and length 500 give an end of
     * 1500, and with no state selection the start later prints as a dash.
     */
    private static Period getRunPeriod(TaskRunDescriptor taskRunDescriptor) {
        StateSelection stateSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
        long time0 = taskRunDescriptor.getTime0();
        long stateTime;
        if (stateSelection == StateSelection.NONE) {
            stateTime = Long.MIN_VALUE;
        } else {
            if (stateSelection instanceof WarmStateSelection) {
                stateTime = ((WarmStateSelection)stateSelection).getStateSearchPeriod().getPeriod(time0).getEndTime();
            } else {
                if (stateSelection instanceof ColdStateSelection) {
                    stateTime = ((ColdStateSelection)stateSelection).getColdStateTime(time0);
                } else{
                    throw new RuntimeException();
                }
            }
        }

        long forecastLength = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getForecastLength();
        // A forecast length of Long.MIN_VALUE yields Period.NEVER rather than a computed period.
        if (forecastLength == Long.MIN_VALUE) {
            return Period.NEVER;
        }
        return new Period(stateTime,time0+forecastLength);
    }

    private String getFormatedDate(long date) {
        // Both extremes of long are treated as open ends and rendered as a dash instead of a date.
        if (date==Long.MIN_VALUE||date==Long.MAX_VALUE){
            return "-";
        } else {
            // Locked because the same format object is both reconfigured through setCalendar and
            // used for formatting.
            synchronized(dateFormat) {
                // Time zones are compared by reference; when the environment format holds a
                // different TimeZone object, its calendar is duplicated into dateFormat so output
                // follows the environment's zone.
                if(edtDateFormat.getTimeZone()!=dateFormat.getTimeZone()){
                    dateFormat.setCalendar(edtDateFormat.getCalendar().duplicate());
                }
                return dateFormat.format(date);
            }
        }
    }

    private static String getNoInfoAvailable(SegmentNode selectedSegment) {
        return "No current run info available for segment: <b>" + selectedSegment.getNode().getName() + "</b>\n";
    }

    private static  String getCaption(SegmentNode selectedSegment) {
        return "Current run info for segment: <b>" + selectedSegment.getNode().getName() + "</b>\n";
    }

    public String getInitialText() {
        return "Select a segment to display latest run information.";
    }

    public String getContentType() {
        return "text/html";
    }

    private void addTableRow(String[] cells){
        text.append("<tr>");
        for (String cell : cells) {
            text.append("<td>");
            text.append(cell);
            text.append("</td>");
        }
        text.append("</tr>");
    }

    private void addFormatedRunStatus(TaskRunStatus status){
        text.append("<tr><td>\n");
        text.append("Run status\n");
        text.append("</td>\n");
        // Red marks FAILED and INVALID, green any full success, amber partial success, no colour
        // pending or running; any other status shows its id.
        switch (status) {
            case FAILED:
                text.append("<td style=\"background-color:red\">");
                text.append("FAILED");
                break;
            case INVALID:
                text.append("<td style=\"background-color:red\">");
                text.append("INVALID");
                break;
            case APPROVED:
            case COMPLETED_FULLY_SUCCESSFUL:
                text.append("<td style=\"background-color:green\">");
                text.append("SUCCESSFUL");
                break;
            case APPROVED_PARTLY_SUCCESSFUL:
            case COMPLETED_PARTLY_SUCCESSFUL:
                text.append("<td style=\"background-color:#FFCC00\">");
                text.append("PARTLY SUCCESSFUL");
                break;
            case PENDING:
                text.append("<td>");
                text.append("PENDING");
                break;
            case RUNNING:
                text.append("<td>");
                text.append("RUNNING");
                break;
            default:
                text.append("<td>");
                text.append(status.getId());
        }
        text.append("</td></tr>");
    }
}
