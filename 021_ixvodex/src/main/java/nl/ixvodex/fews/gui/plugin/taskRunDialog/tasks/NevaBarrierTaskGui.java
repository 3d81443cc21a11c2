/*
 * Runs a gate-operation task from the task run dialog. It reads the decision-support configuration
 * chosen on the page, writes gate opening, closing and in-service time series to the data store,
 * and then dispatches a workflow task. The constructor builds the tree node and the page from the
 * castor model. `run` reads everything back from that page, so the page must be filled in before
 * `run` is called. Each store method creates a time-series view at the environment's time zero,
 * writes one array per gate location and flushes the data store at the end.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import ca.odell.glazedlists.SortedList;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.NevaBarrierDecisionSupportRunComplexType;
import nl.ixvodex.fews.castor.NevaGateActionComplexType;
import nl.ixvodex.fews.castor.NevaGateComplexType;
import nl.ixvodex.fews.castor.NevaGateScenarioComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogNevaBarrierTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.castor.types.NevaGateStateTypeStringType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

/**
 * Extends the scheduler `Task` so it carries a task id and priority, and implements `TaskGui` so
 * the dialog can show its tree node, page and Run button.
 */
public class NevaBarrierTaskGui extends Task implements TaskGui
{
	private TaskRunDialogNevaBarrierTaskComplexType model;
	private MutableTreeNode taskTreeNode;

	private NevaBarrierTaskPage taskPage;

	/**
	 * Chains to the private constructor with the model name as the task id, a null source and
	 * normal priority. The model is assigned before the page is created and given it.
	 */
	@SuppressWarnings("unchecked")

	public NevaBarrierTaskGui(final TaskRunDialogNevaBarrierTaskComplexType taskModel) throws Exception {
		this(taskModel.getName(), null, Priority.NORMAL);
		this.model = taskModel;
		this.taskTreeNode = TaskGuiFactory.createTaskNode(taskModel);
		this.taskPage = new NevaBarrierTaskPage(this);
		this.taskPage.setModel(model);
	}

	@Override
	public void run() throws Exception  {

		@SuppressWarnings("unused")
		String whatIfScenarioId = taskPage.getWhatIfScenarioId();
		// This configuration supplies the chosen opening and closing sequences and the in-service
		// set, while the page supplies the ids of the scenarios to use from it.
		NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration = taskPage.getNevaDSSConfiguration();

		// create and store time series for opening sequence
		TimeSeriesSet timeSeriesSetOpening = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getChosenGateOpeningSequence(), getRegionConfig());
		// Opening and closing share one method; the state passed selects the parameter and whether
		// the closed or the open value comes first.
		storeActionSequenceTimeSeries(NevaGateStateTypeStringType.OPEN, taskPage.getGateOpeningSequenceId(), timeSeriesSetOpening);

		// create and store time series for closing sequence
		TimeSeriesSet timeSeriesSetClosing = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getChosenGateClosingSequence(), getRegionConfig());
		storeActionSequenceTimeSeries(NevaGateStateTypeStringType.CLOSED, taskPage.getGateClosureSequenceId(), timeSeriesSetClosing);

		// create and store time series for in service lists
		TimeSeriesSet timeSeriesSetInService = TimeSeriesSet.createFromCastor(nevaDSSConfiguration.getGatesInService(), getRegionConfig());
		storeInServiceTimeSeries(timeSeriesSetInService);

		// The workflow id from the castor model is the only input the task properties are created
		// from; the rest is set below.
		TaskProperties taskProperties = new TaskProperties(model.getWorkflowId());

		TaskType taskType = null;
		// A single forecast runs once at the page's T0; otherwise a scheduled task is built from
		// the page's period and interval.
		if (taskPage.getIsSingleForecast()) {
			taskType = new SingleTask(taskPage.getT0());
		} else {
			taskType = new ScheduledTask(taskPage.getSchedulingPeriod(), taskPage.getSchedulingInterval(), 0L, true, true);
		}
		taskProperties.setTaskType(taskType);
		taskProperties.setMakeForecastCurrent(true);
		taskProperties.setDescription(taskPage.getDescription());
		taskProperties.setForecastLength(taskPage.getForecastLength());
		taskProperties.setMakeStateCurrent(true);

		TaskDispatcher taskDispatcher = getEnvironment().getTaskDispatcher();
		// Every time series above has already been flushed by its store method, because each one
		// flushes before returning.
		taskDispatcher.dispatch(taskProperties);
	}

	/**
	 * For each action in the named scenario, writes a two-point series at the gate's location: the
	 * start value at time zero plus the action's minutes, and the end value after the gate's
	 * opening or closing time. It throws `DataStoreException` when the parameter, a gate, its
	 * location or its time-series header is missing.
	 */
	private void storeActionSequenceTimeSeries(NevaGateStateTypeStringType actionType, String sequenceId, TimeSeriesSet timeSeriesSet) throws ValidationException, DataStoreException {

		NevaGateScenarioComplexType actionScenario = findGateScenario( taskPage.getNevaDSSConfiguration(), sequenceId);

		TimeSeriesView timeSeriesView = getEnvironment().getDataStore().createTimeSeriesView(
			getEnvironment().getSystemActivityDescriptor(),	getEnvironment().getTimeZero(), RelativePeriod.NEVER, false);

		FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.createEmptyTimeSeriesArrays(timeSeriesHeaders);

		// Any state other than OPEN is handled as a closing.
		boolean isOpening = NevaGateStateTypeStringType.OPEN.equals(actionType);
		String parameterName = null;
		if ( isOpening) {
			parameterName = "GATE.level.opening";
		}
		else  {
			parameterName = "GATE.level.closing";
		}

		// The parameter must be defined in the default region config, otherwise the whole store
		// stops before any action is written.
		Parameter parameter = getRegionConfig().getParameters().get(parameterName);
		if (parameter == null){
			throw new DataStoreException("Parameter not defined: " + parameterName);
		}

		for (NevaGateActionComplexType action : actionScenario.getAction()) {
			NevaGateComplexType gate = findGate(taskPage.getGatesList(), action.getGateId());
			if (gate == null) {
				throw new DataStoreException("Invalid gateId in opening/closure scenario: " + action.getGateId());
			}
			Location location = getRegionConfig().getLocations().get(gate.getLocationId());
			if (location == null){
				throw new DataStoreException("Invalid locationId in gate "+ action.getGateId() + ": " + gate.getLocationId());
			}

			// The header must come from the ones built for this time-series set, so that set has
			// to cover every gate location named in the scenario.
			FewsTimeSeriesHeader fewsTimeSeriesHeader = timeSeriesHeaders.getFirst(parameter, location);
			if (fewsTimeSeriesHeader == null) {
				throw new DataStoreException("No time series found for " + parameter.getId() + " at " + location.getId());
			}
			// Example: action time 30, opening time 15 and valueWhenClosed 0, valueWhenOpen 1 give
			// the points T0+30 min = 0 and T0+45 min = 1.
			Date actionStartedMoment = addMinutes(new Date(getEnvironment().getTimeZero()), action.getTime());
			Date actionCompletedMoment = null;
			double startedValue = 0, completedValue = 0;
			if ( isOpening) {
				actionCompletedMoment = addMinutes(actionStartedMoment, gate.getOpeningTime());
				startedValue = gate.getValueWhenClosed();
				completedValue = gate.getValueWhenOpen();
			}
			else {
				actionCompletedMoment = addMinutes(actionStartedMoment, gate.getClosingTime());
				startedValue = gate.getValueWhenOpen();
				completedValue = gate.getValueWhenClosed();
			}

			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(fewsTimeSeriesHeader);
			// `ensureTimes` gives the array exactly these two times, so index 0 is the start and
			// index 1 the completion. The double values are narrowed to float.
			timeSeriesArray.ensureTimes( new long[] { actionStartedMoment.getTime(), actionCompletedMoment.getTime() } );
			timeSeriesArray.setValue(0, (float) startedValue);
			timeSeriesArray.setValue(1, (float) completedValue);
			timeSeriesView.write(timeSeriesArray);

		}
		// There is one flush after the loop; a scenario with no actions still reaches it with
		// nothing written.
		getEnvironment().getDataStore().flush();

	}

	/**
	 * Unlike the action sequences, this goes through every gate on the page rather than a
	 * scenario, so each gate needs a valid location and a `GATE.inservice` header.
	 */
	private void storeInServiceTimeSeries(TimeSeriesSet timeSeriesSet) throws ValidationException, DataStoreException {

		// Store the initial service state of each gate (1 in service, 0 not in service)
		// as the single value at time zero.

		TimeSeriesView timeSeriesView = getEnvironment().getDataStore().createTimeSeriesView(
				getEnvironment().getSystemActivityDescriptor(),	getEnvironment().getTimeZero(), RelativePeriod.NEVER, false);

		FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.createEmptyTimeSeriesArrays(timeSeriesHeaders);

		Parameter parameter = getRegionConfig().getParameters().get("GATE.inservice");
		if (parameter == null){
			throw new DataStoreException("Parameter not defined: GATE.inservice");
		}

		for (NevaGateComplexType gate : taskPage.getGatesList()) {

			Location location = getRegionConfig().getLocations().get(gate.getLocationId());
			if (location == null){
				throw new DataStoreException("Invalid locationId in gate "+ gate.getId() + ": " + gate.getLocationId());
			}

			FewsTimeSeriesHeader fewsTimeSeriesHeader = timeSeriesHeaders.getFirst(parameter, location);
			if (fewsTimeSeriesHeader == null) {
				throw new DataStoreException("No time series found for " + parameter.getId() + " at " + location.getId());
			}
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(fewsTimeSeriesHeader);
			timeSeriesArray.ensureTimes( new long[] { getEnvironment().getTimeZero() } );
			timeSeriesArray.setValue(0, gate.getInitialServiceState() ? 1.0F : 0.0F);
			timeSeriesView.write(timeSeriesArray);
		}

		getEnvironment().getDataStore().flush();
	}

	/**
	 * Looked up again on each call rather than cached.
	 */
	private static RegionConfig getRegionConfig()
	{
		return getEnvironment().getDataStore().getConfig().getDefaultRegionConfig();
	}

	/**
	 * All access to the data store, time zero and dispatcher goes through the plugin's static
	 * environment.
	 */
	private static FewsEnvironment getEnvironment()
	{
		return TaskRunDialogFewsExplorerPlugin.getEnvironment();
	}

	/**
	 * Fractional minutes are turned into milliseconds and truncated toward zero: 1.5 minutes adds
	 * 90000 ms, and 0.00001 minutes adds 0.
	 */
	private Date addMinutes(Date date, double minutes) {
		return new Date(date.getTime() + (long)(minutes * 60 * 1000));
	}

	/**
	 * Scans the whole list and keeps the last gate whose id matches, or returns null if none does.
	 * A null `gateId` never matches, because `equals` is called on the gate's own id.
	 */
	private NevaGateComplexType findGate(SortedList<NevaGateComplexType> list, String gateId) {
		NevaGateComplexType gate = null;
		for (NevaGateComplexType agate : list) {
			if ( agate.getId().equals(gateId)) {
				gate = agate;
			}
		}
		return gate;
	}

	/**
	 * Returns the first scenario with a matching id, or null when none matches.
	 */
	private NevaGateScenarioComplexType findGateScenario(NevaBarrierDecisionSupportRunComplexType nevaDSSConfiguration, String scenarioId) {
		for (NevaGateScenarioComplexType scenario : nevaDSSConfiguration.getGateScenario()) {
			if ( scenario.getId().equals(scenarioId)) {
				return scenario;
			}
		}
		return null;
	}

	/**
	 * Only reached from the public constructor, to pass the task id, source and priority to
	 * `Task`.
	 */
	private NevaBarrierTaskGui(final String taskId, final Object source, final Priority priority)
	{
		super(taskId, source, priority);
	}

	public TaskRunDialogTaskComplexType getModel()
	{
		return model;
	}

	public MutableTreeNode getTreeNode()
	{
		return taskTreeNode;
	}

	public TaskPage getPage()
	{
		return taskPage;
	}

	public boolean closeOnRun()
	{
		return false;
	}

	public boolean isAction1Enabled()
	{
		return false; // Not used
	}

	public boolean isAction1Used()
	{
		return false; // Not used
	}

	public boolean isAction2Enabled()
	{
		return false; // Not used
	}

	public boolean isAction2Used()
	{
		return false; // Not used
	}

	public boolean isActionRunUsed()
	{
		return true; // Run action is used
	}

	public String getTextPropertyAction1()
	{
		return null; // Not used
	}

	public String getTextPropertyAction2()
	{
		return null; // Not used
	}

	public void onActionButton1() throws Exception {
		// Not used
	}

	public void onActionButton2() throws Exception {
		// Not used
	}

	public TaskDescriptor getTaskDescriptor()
	{
		return null; // Not used
	}

	public TaskRunDescriptor getTaskRunDescriptor()
	{
		return null; // Not used
	}

	public long getDispatchTime()
	{
		return Long.MIN_VALUE; // Not used
	}

	public long getTime0()
	{
		return Long.MIN_VALUE; // Not used
	}

	public boolean isRunning()
	{
		return false; // Not used
	}

	public void setTaskProperties(TaskProperties currentTaskProperties)
	{
		// Not used
	}

	public String getTextPropertyRun()
	{
		return "taskRun.run";
	}

	public Icon getIconRun()
	{
		// The icon is loaded from the classpath through `TaskRunDialog`'s class, and a new
		// `ImageIcon` is built on every call.
		return new ImageIcon(TaskRunDialog.class.getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_start.png"));
	}

	@Override
	public String toString()
	{
		// This is the same name that the constructor passed as the task id.
		return model.getName();
	}

}
