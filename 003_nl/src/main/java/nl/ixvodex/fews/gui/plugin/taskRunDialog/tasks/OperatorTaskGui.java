/*
 * Runs a configured workflow from the task run dialog and tracks the resulting run. The
 * constructor validates the configuration and builds the tree node and page. run() builds or
 * reuses TaskProperties and dispatches them to the local or remote dispatcher chosen by the
 * model's runLocally flag, keeping the returned TaskDescriptor. When the page has editors, each
 * run first creates a hidden what-if scenario under a unique id. The editors fill it through
 * mergeAllScenarios and updateScenarioData. Status, dispatch time and time zero all come from
 * getTaskRunDescriptor, which uses the stored descriptor once run() has set it and otherwise falls
 * back to the workflow's latest run.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.castor.RuleBasedTransformationComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTaskComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexTypeSequence;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioGroup;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.castor.types.RuleEnumStringType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskGui;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskPage;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Properties;

public class OperatorTaskGui extends Task implements TaskGui {
	/**
	 * Configuration element this task was built from; also supplies the name, the workflow id and
	 * the runLocally flag.
	 */
	private TaskRunDialogOperatorTaskComplexType model;
	private OperatorTaskPage taskPage;
	private MutableTreeNode taskTreeNode;
	private TaskDescriptor taskDescriptor;
	/**
	 * Either set from outside through setTaskProperties or built by createTaskProperties; reused
	 * by run() only when the page has no editors.
	 */
	private TaskProperties taskProperties;

	public OperatorTaskGui(TaskRunDialogOperatorTaskComplexType model) throws Exception {
		// Validation runs after the chained constructor, so an invalid configuration throws before
		// the model, node and page are stored.
		this(model.getName(), null, Priority.NORMAL);
		TaskGuiFactory.validateTaskConfiguration(model);
		this.model = model;
		taskTreeNode = TaskGuiFactory.createTaskNode(model);
		taskPage = new OperatorTaskPage(this);
		taskPage.setModel(model);
	}

	@Override
	public void run() throws Exception {
		// With editors present the properties are rebuilt on every run, so every run gets a
		// freshly built scenario. Without editors, existing properties are kept and only their
		// description is refreshed from the page.
		if (taskProperties == null || taskPage.getEditors().length > 0)
			taskProperties = createTaskProperties();
		else
			taskProperties.setDescription(taskPage.getDescription());
		FewsEnvironment fewsEnvironment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		taskDescriptor = (getModel().getRunLocally() ? fewsEnvironment.getLocalTaskDispatcher() :
				fewsEnvironment.getTaskDispatcher()).dispatch(taskProperties,
				null, fewsEnvironment.getRegionConfig());
	}

	private TaskProperties createTaskProperties() throws Exception {
		WorkflowDescriptor workflowDescriptor = TaskRunDialogFewsExplorerPlugin.
				getEnvironment().getRegionConfig().getWorkflowDescriptors().get(model.getWorkflowId());
		TaskProperties taskProperties = null;
		// A what-if scenario is attached only when the page has editors; otherwise the properties
		// carry only the workflow.
		if (taskPage.getEditors().length > 0) {
			WhatIfScenarioDescriptor scenarioDescriptor = createScenario();
			taskProperties = new TaskProperties(workflowDescriptor, scenarioDescriptor);
		}
		else taskProperties = new TaskProperties(workflowDescriptor);
		FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		// Runs once, at the environment's system time and not the wall clock.
		taskProperties.setTaskType(new SingleTask(new Date(environment.getSystemTime())));
		taskProperties.setDescription(taskPage.getDescription());
		// For an OC client running locally, the active module runs become the child runs of task
		// runs this session created locally. Every other case takes the page's
		// make-forecast-current choice.
		if (environment.getClientType() == ClientType.OC && getModel().getRunLocally()) {
			DataStore dataStore = environment.getDataStore();
			Runs runs = dataStore.getRuns();
			TaskRunDescriptor[] createdLocalByOcSession = runs.getTaskRunDescriptors().getCreatedLocalByOcSession(environment.getSession());
			taskProperties.setActiveModuleRuns(runs.getModuleRunDescriptors().getTaskRunChildren(createdLocalByOcSession));
		} else {
			taskProperties.setMakeForecastCurrent(taskPage.isMakeForecastCurrent());
		}
		return taskProperties;
	}

	private WhatIfScenarioDescriptor createScenario()
			throws Exception {
		WhatIfScenarioDescriptors whatIfScenarioDescriptors =
				TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore().getRuns().getWhatIfScenarioDescriptors();
		WhatIfScenarioDefinitionComplexType whatIfScenarioCastorObject = new WhatIfScenarioDefinitionComplexType();
		whatIfScenarioCastorObject.setName(model.getName());
		// The base id is "_" plus the task name, later prefixed by a counter and the session id in
		// getUniqueScenarioId.
		String id = "_" + model.getName();
		whatIfScenarioCastorObject.setId(getUniqueScenarioId(id));
		String name = taskPage.getScenarioName();
		// An empty scenario name on the page falls back to the generated id.
		if (name.isEmpty()) name = whatIfScenarioCastorObject.getId();
		whatIfScenarioCastorObject.setName(name);
		WhatIfScenarioGroup group = new WhatIfScenarioGroup();
		whatIfScenarioCastorObject.setWhatIfScenarioGroup(group);
		group.setDescription(taskPage.getScenarioDescription());
		// The group is marked invisible and pending deletion.
		group.setIsVisible(false);
		group.setIsPendingDeletion(true);

		WhatIfScenario scenario = WhatIfScenario.createFromCastor(whatIfScenarioCastorObject);
		// Editors adjust the scenario first, then updateScenarioData adds the transformation sets
		// they fill; both use the same editors array order.
		mergeAllScenarios(scenario);
		updateScenarioData(scenario);
		// Registers the scenario under the current session and returns its descriptor for the task
		// properties.
		return whatIfScenarioDescriptors.add(TaskRunDialogFewsExplorerPlugin.getEnvironment().getSession(), scenario, true);
	}

	/**
	 * Passes no creator and normal priority to Task.
	 */
	private OperatorTaskGui(String name, Object creator, Priority priority) {
		super(name, creator, priority);
	}

	private void mergeAllScenarios(WhatIfScenario scenario) {
		Editor[] editorsArray = taskPage.getEditors();
		for (int i = 0; i < editorsArray.length; i++) {
			editorsArray[i].update(scenario);
		}
	}

	/**
	 * Prefixes "_" and the session id and cuts the result to 60 characters. For example, session
	 * id S1 and base 0_Flow give _S10_Flow. Without a session the base id is returned unchanged.
	 */
	private String generateUniqueScenarioId(SystemActivityDescriptor session, String baseId) {
		if (session == null)
			return baseId;
		final String preId = "_" + session.getId() + baseId;
		return preId.length() < 60 ? preId : preId.substring(0, 60);
	}

	/**
	 * Tries counters 0, 1, 2 and so on in front of the base id until no user-defined scenario id
	 * matches, ignoring case.
	 */
	private String getUniqueScenarioId(String baseId) {
		FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		SystemActivityDescriptor session = environment.getSession();
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();
		int i = 0;
		String id = generateUniqueScenarioId(session, i + baseId);
		while (whatIfScenarioDescriptors.containsUserDefinedIdIgnoreCase(id))
			id = generateUniqueScenarioId(session, ++i + baseId);
		return id;
	}

	/**
	 * For each editor, builds a template transformation set: a typical-profile input variable
	 * named after the task, and a rule-based typical-profile-to-time-series transformation with
	 * one segment. The editor fills in the template. Existing transformation sets on the group are
	 * kept and added to.
	 */
	private void updateScenarioData(WhatIfScenario scenario)
			throws Exception {
		WhatIfScenarioGroup group = scenario.getCastorObject().getWhatIfScenarioGroup();
		TransformationSetsComplexType transformationSets;
		if (group.getTransformationSets() == null) {
			transformationSets = new TransformationSetsComplexType();
		} else {
			transformationSets = group.getTransformationSets();
		}
		Editor[] editors = taskPage.getEditors();
		for (int i = 0; i < editors.length; i++) {
			TransformationSetComplexType transformationSet = new TransformationSetComplexType();
			VariableComplexType inputVariable = new VariableComplexType();
			inputVariable.setVariableId(model.getName());
			inputVariable.setVariableType(PredefinedVariableEnumStringType.TYPICALPROFILE);
			inputVariable.setVariableComplexTypeSequence(new VariableComplexTypeSequence());
			transformationSet.addInputVariable(inputVariable);

			SegmentComplexType segment = new SegmentComplexType();
			SegmentsComplexType segments = new SegmentsComplexType();
			segments.addSegment(segment);
			RuleBasedTransformationComplexType ruleBasedTransformationComplexType =
					new RuleBasedTransformationComplexType();
			ruleBasedTransformationComplexType.setRule(RuleEnumStringType.TYPICALPROFILETOTIMESERIES);
			ruleBasedTransformationComplexType.setSegments(segments);
			TransformationSetComplexTypeChoice transformationSetComplexTypeChoice = new TransformationSetComplexTypeChoice();
			transformationSetComplexTypeChoice.setRuleBasedTransformation(ruleBasedTransformationComplexType);
			transformationSet.setTransformationSetComplexTypeChoice(transformationSetComplexTypeChoice);

			editors[i].update(transformationSet);
			// Read after the editor update, so the segment's output id follows whatever input
			// variable id the editor set.
			final String variableId = transformationSet.getInputVariable(0).getVariableId();
			transformationSet.getTransformationSetComplexTypeChoice().getRuleBasedTransformation().getSegments().getSegment(0).setOutputVariableId(variableId);
			// Only sets whose input variable received data are kept. They take the relative view
			// period and time step of their first output variable's time series set, so input and
			// output cover the same period and step.
			if (transformationSet.getInputVariable(0).getVariableComplexTypeSequence().getDataCount() > 0) {
				TimeSeriesSetRelativePeriodComplexType timeSeriesSetRelativePeriodComplexType =
						transformationSet.getOutputVariable(0).getTimeSeriesSet().
								getTimeSeriesSetComplexTypeChoice3().getRelativeViewPeriod();
				transformationSet.getInputVariable(0).getVariableComplexTypeSequence().
						setRelativeViewPeriod(timeSeriesSetRelativePeriodComplexType);
				TimeStepComplexType timeStep = transformationSet.getOutputVariable(0).getTimeSeriesSet().getTimeStep();
				transformationSet.getInputVariable(0).getVariableComplexTypeSequence().setTimeStep(timeStep);
				transformationSets.addTransformationSet(transformationSet);
			}
		}
		// An empty container is not attached, so a group without usable sets is left as it was.
		if (transformationSets.getTransformationSetCount() > 0)
			group.setTransformationSets(transformationSets);
	}

	public TaskRunDialogTaskComplexType getModel() {
		return model;
	}

	public MutableTreeNode getTreeNode() {
		return taskTreeNode;
	}

	public TaskPage getPage() {
		return taskPage;
	}

	@Override
	public boolean closeOnRun() {
		return true;
	}

	/**
	 * Only the Run button is used; action buttons 1 and 2 are disabled, have no text and do
	 * nothing.
	 */
	public boolean isAction1Enabled() {
		return false;
	}

	public boolean isAction1Used() {
		return false;
	}

	public boolean isAction2Enabled() {
		return false;
	}

	public boolean isAction2Used() {
		return false;
	}

	public boolean isActionRunUsed() {
		return true;
	}

	public String getTextPropertyAction1() {
		return null;
	}

	public String getTextPropertyAction2() {
		return null;
	}

	public String getTextPropertyRun() {
		return "taskRun.run";
	}

	/**
	 * Tooltips reuse the same property keys as the button texts.
	 */
	@Override
	public String getTooltipPropertyAction1() {
		return getTextPropertyAction1();
	}

	@Override
	public String getTooltipPropertyAction2() {
		return getTextPropertyAction2();
	}

	@Override
	public String getTooltipPropertyRun() {
		return getTextPropertyRun();
	}

	public Icon getIconRun() {
		return IconUtils.getIcon(TaskRunDialog.class, "icons", "task_start.png"); //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void onActionButton1() throws Exception {
	}

	public void onActionButton2() throws Exception {
	}

	public TaskDescriptor getTaskDescriptor() {
		return taskDescriptor;
	}

	@Override
	public long getDispatchTime() {
		// Long.MIN_VALUE signals that no matching run exists.
		TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor();
		if (taskRunDescriptor == null) return Long.MIN_VALUE;
		return taskRunDescriptor.getScheduledDispatchTime();
	}

	@Override
	public long getTime0() {
		TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor();
		if (taskRunDescriptor == null) return Long.MIN_VALUE;
		return taskRunDescriptor.getTime0();
	}

	@Override
	public boolean isRunning() {
		TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor();
		if (taskRunDescriptor == null) return false;
		return !taskRunDescriptor.getStatus().isCompletedOrTerminated();
	}

	@Override
	public void setTaskProperties(TaskProperties taskProperties) {
		this.taskProperties = taskProperties;
	}

	@Override
	public String toString() {
		return model.getName();
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		final FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		final DataStore dataStore = environment.getDataStore();
		// After a dispatch, the first task run recorded for that descriptor is used.
		if (taskDescriptor != null)
			return dataStore.getRuns().getTaskRunDescriptors().getFirst(taskDescriptor);

		WorkflowDescriptor workflowDescriptor = environment.getRegionConfig().getWorkflowDescriptors().get(model.getWorkflowId());
		// Without a dispatch, the workflow's latest run is used; an unknown workflow id gives
		// null.
		if (workflowDescriptor == null) return null;
		final TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		final ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
		// Forecast workflows use the latest current module run of the workflow and return its task
		// run. Other workflows use the latest task run directly.
		if (workflowDescriptor.isForecast()) {
			ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getCurrents().getLatest(workflowDescriptor,
					Properties.NONE, environment.getRegionConfig().getModuleInstanceDescriptors(), ModuleInstanceDescriptor.NONE);
			if (moduleRunDescriptor == null) return null;
			return moduleRunDescriptor.getTaskRunDescriptor();
		} else return taskRunDescriptors.getLatestTaskRun(workflowDescriptor, Properties.NONE,
				environment.getRegionConfig().getModuleInstanceDescriptors(),
				environment.getRegionConfig().getModuleInstanceDescriptors());
	}

	@Override
	public String getTaskTitleProperty() {
		return "taskRun.title";
	}
}
