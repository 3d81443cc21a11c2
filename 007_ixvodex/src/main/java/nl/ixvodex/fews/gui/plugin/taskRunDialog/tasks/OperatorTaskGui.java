/*
 * Builds and dispatches a workflow run for a task-run dialog entry, optionally wrapping it in a
 * hidden what-if scenario assembled from the page's editors. The constructor validates the
 * configured model and creates the tree node and page; run then builds or refreshes
 * TaskProperties, picks the local or regular dispatcher and stores the returned TaskDescriptor.
 * getTaskRunDescriptor uses that descriptor once a dispatch has happened and otherwise falls back
 * to the latest run of the configured workflow, which feeds the dispatch time, time zero and
 * running status.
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
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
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
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Properties;

public class OperatorTaskGui extends Task implements TaskGui {
	private TaskRunDialogOperatorTaskComplexType model;
	private OperatorTaskPage taskPage;
	private MutableTreeNode taskTreeNode;
	/**
	 * Set by run; until then getTaskRunDescriptor looks runs up by workflow instead.
	 */
	private TaskDescriptor taskDescriptor;
	/**
	 * Either injected through setTaskProperties or built by run; reused on later runs only while
	 * the page has no editors.
	 */
	private TaskProperties taskProperties;

	public OperatorTaskGui(TaskRunDialogOperatorTaskComplexType model) throws Exception {
		this(model.getName(), null, Priority.NORMAL);
		// Validation comes before any field is set, so an invalid model throws before a page or
		// tree node is built.
		TaskGuiFactory.validateTaskConfiguration(model);
		this.model = model;
		this.taskTreeNode = TaskGuiFactory.createTaskNode(model);
		taskPage = new OperatorTaskPage(this);
		taskPage.setModel(model);
	}

	public void run() throws Exception{
        // With editors, properties are rebuilt on every run so each run gets a new scenario
        // carrying the current editor values; without editors the existing properties are kept and
        // only the description is refreshed from the page.
        if (taskProperties==null || taskPage.getEditors().length>0)taskProperties = createTaskProperties();
        else taskProperties.setDescription(taskPage.getDescription());

		FewsEnvironment fewsEnvironment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		// Runs marked as local go to the environment's local dispatcher, all others to the regular
		// one.
		TaskDispatcher  taskDispatcher = getModel().getRunLocally()
							? fewsEnvironment.getLocalTaskDispatcher()
							: fewsEnvironment.getTaskDispatcher();
		taskDescriptor = taskDispatcher.dispatch(taskProperties, null, fewsEnvironment.getRegionConfig());
	}

    /**
     * Looks up the workflow by the model's id, attaches a freshly created what-if scenario only
     * when the page has editors, and stamps a single-task run at the environment's current system
     * time.
     */
    private TaskProperties createTaskProperties() throws Exception {
        WorkflowDescriptor workflowDescriptor = TaskRunDialogFewsExplorerPlugin.getEnvironment()
					.getRegionConfig().getWorkflowDescriptors().get(model.getWorkflowId());

		TaskProperties taskProperties = null;
		if (taskPage.getEditors().length > 0) {
			WhatIfScenarioDescriptor whatIfScenario = createScenario();
			taskProperties = new TaskProperties(workflowDescriptor, whatIfScenario);
		} else {
			taskProperties = new TaskProperties(workflowDescriptor);
		}
		FewsEnvironment environment2 = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		taskProperties.setTaskType(new SingleTask(new Date(environment2.getSystemTime())));
		taskProperties.setDescription(taskPage.getDescription());
		// An OC client running locally hands the module runs of task runs this session created
		// locally to the new task as active runs; in every other case the page's
		// make-forecast-current choice is used instead.
		if (environment2.getClientType() == ClientType.OC && getModel().getRunLocally()) {
			Runs runs = environment2.getDataStore().getRuns();
			TaskRunDescriptor[] taskRuns = runs.getTaskRunDescriptors().getCreatedLocalByOcSession(environment2.getSession());
			ModuleRunDescriptor[] moduleRuns = runs.getModuleRunDescriptors().getTaskRunChildren(taskRuns);
			taskProperties.setActiveModuleRuns(moduleRuns);
		} else {
			taskProperties.setMakeForecastCurrent(taskPage.isMakeForecastCurrent());
		}
		return taskProperties;
    }

    public TaskRunDialogTaskComplexType getModel() {
        return model;
    }

	/**
	 * Creates the scenario hidden and marked pending deletion, lets every editor write into it,
	 * adds the transformation sets built from the editors, then registers it under the current
	 * session and returns the stored descriptor.
	 */
	private WhatIfScenarioDescriptor createScenario() throws Exception {
		DataStore dataStore = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore();
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();

		WhatIfScenarioComplexType castorScenario = new WhatIfScenarioComplexType();
		castorScenario.setName(model.getName());

		// The suggestion is an underscore plus the model name; getUniqueScenarioId prefixes it
		// with a counter and the session id.
		String id = getUniqueScenarioId("_" + model.getName());
		castorScenario.setId(id);

		String name = taskPage.getScenarioName();
		if (name.isEmpty()) {
			name = id; //Use id as name
		}
		castorScenario.setName(name);

		castorScenario.setDescription(taskPage.getScenarioDescription());

		castorScenario.setIsVisible(false);
		castorScenario.setIsPendingDeletion(true); // all scenarios from Run dialog are set to private deleteable

		WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(castorScenario);
		// Editors update the scenario before its transformation sets are built, and both steps
		// come before registration so the stored scenario already holds the editor data.
		mergeAllScenarios(whatIfScenario);

        updateScenarioData(whatIfScenario); // This sets data of scenario.
		return whatIfScenarioDescriptors.add(TaskRunDialogFewsExplorerPlugin.getEnvironment().getSession(), whatIfScenario, true);
	}

	private OperatorTaskGui(String name, Object owner, Priority priority) {
		super(name, owner, priority);
	}

	private void mergeAllScenarios(WhatIfScenario whatIfScenario) {
		Editor[] editors = taskPage.getEditors();
		for (int i = 0; i < editors.length; i++) {
			editors[i].update(whatIfScenario);
		}
	}

	/**
	 * Without a session the suggestion is used as is; otherwise an underscore and the session id
	 * are prepended and the result is cut to 60 characters. E.g. session id "S1" and suggestion
	 * "0_Rain" give "_S10_Rain".
	 */
	private String generateUniqueScenarioId(SystemActivityDescriptor userEnteredTime, String suggestion) {
		if (userEnteredTime == null) {
			return suggestion;
		}
		String tmp = "_" + userEnteredTime.getId() + suggestion;
		if (tmp.length() < 60) {
			return tmp;
		}
		return tmp.substring(0, 60);
	}

	private String getUniqueScenarioId(String suggestion) {
		FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		SystemActivityDescriptor userEnteredTime = environment.getSession();
		WhatIfScenarioDescriptors whatIfScenarios = environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();

		// Tries counters 0, 1, 2 and so on until no user-defined scenario id matches
		// case-insensitively, so the first free id wins.
		int counter = 0;
		String id = generateUniqueScenarioId(userEnteredTime, counter + suggestion);
		while (whatIfScenarios.containsUserDefinedIdIgnoreCase(id)) {
			counter++;
			id = generateUniqueScenarioId(userEnteredTime, counter + suggestion);
		}
		return id;
	}

	/**
	 * For each editor, builds a template transformation set: a typical-profile input variable
	 * named after the model with an empty sequence, and a typical-profile-to-time-series rule with
	 * one segment. The editor fills it in; only sets whose input received data are added, and the
	 * collection is attached to the scenario only when it holds at least one set.
	 */
	private void updateScenarioData(WhatIfScenario scenario) throws Exception  {
		TransformationSetsComplexType scenarioTransformations;
		if (scenario.getCastorObject().getTransformationSets() == null) {
			scenarioTransformations = new TransformationSetsComplexType();
		} else {
			scenarioTransformations = scenario.getCastorObject().getTransformationSets();
		}
		Editor[] allEditors = taskPage.getEditors();
		for (int i = 0; i < allEditors.length; i++) {
			TransformationSetComplexType newTransformation = new TransformationSetComplexType();
			VariableComplexType inputVariable = new VariableComplexType();
			inputVariable.setVariableId(model.getName());
			inputVariable.setVariableType(PredefinedVariableEnumStringType.TYPICALPROFILE);
			VariableComplexTypeSequence sequence = new VariableComplexTypeSequence();
			inputVariable.setVariableComplexTypeSequence(sequence);
			newTransformation.addInputVariable(inputVariable);
			SegmentComplexType segmentComplexType = new SegmentComplexType();
			SegmentsComplexType segmentsComplexType = new SegmentsComplexType();
			segmentsComplexType.addSegment(segmentComplexType);
			RuleBasedTransformationComplexType rule = new RuleBasedTransformationComplexType();
			rule.setRule(RuleEnumStringType.TYPICALPROFILETOTIMESERIES);
			rule.setSegments(segmentsComplexType);
			TransformationSetComplexTypeChoice ruleChoice = new TransformationSetComplexTypeChoice();
			ruleChoice.setRuleBasedTransformation(rule);
			newTransformation.setTransformationSetComplexTypeChoice(ruleChoice);
			allEditors[i].update(newTransformation);
			// Read after the editor ran, so the segment's output variable id follows whatever
			// input variable id the editor left.
			String outputVariableId = newTransformation.getInputVariable(0).getVariableId();
			newTransformation.getTransformationSetComplexTypeChoice().getRuleBasedTransformation().getSegments().getSegment(0).setOutputVariableId(outputVariableId);
			// When data are present the editor must have set an output variable with a time series
			// set, since its relative view period and time step are copied onto the input so both
			// cover the same period and step.
			if (newTransformation.getInputVariable(0).getVariableComplexTypeSequence().getDataCount() > 0) {
				TimeSeriesSetRelativePeriodComplexType period = newTransformation.getOutputVariable(0).getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice3().getRelativeViewPeriod();
				newTransformation.getInputVariable(0).getVariableComplexTypeSequence().setRelativeViewPeriod(period);
				TimeStepComplexType timeStep = newTransformation.getOutputVariable(0).getTimeSeriesSet().getTimeStep();
				newTransformation.getInputVariable(0).getVariableComplexTypeSequence().setTimeStep(timeStep);
				scenarioTransformations.addTransformationSet(newTransformation);
			}
		}
		// A scenario with no transformation sets and no editor data thus gets no empty collection
		// attached.
		if (scenarioTransformations.getTransformationSetCount() > 0) {
			scenario.getCastorObject().setTransformationSets(scenarioTransformations);
		}
	}


	public MutableTreeNode getTreeNode() {
		return taskTreeNode;
	}

	public TaskPage getPage() {
		return taskPage;
	}


	// Properties of the dialog when this entry is selected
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

	/**
	 * Run is the only button this entry uses; actions 1 and 2 report neither used nor enabled and
	 * have no label keys.
	 */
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

	public Icon getIconRun() {
		return IconUtils.getIcon(TaskRunDialog.class, "icons", "task_start.png");
	}

	/**
	 * Both handlers do nothing because the extra actions are unused.
	 */
	public void onActionButton1() throws Exception {
	}

	public void onActionButton2() throws Exception {
	}

    public TaskDescriptor getTaskDescriptor() {
		return taskDescriptor;
	}

	/**
	 * Long.MIN_VALUE signals that no task run is known yet.
	 */
	public long getDispatchTime() {
		TaskRunDescriptor descriptor = getTaskRunDescriptor();
		if (descriptor == null) {
			return Long.MIN_VALUE;
		} else {
			return descriptor.getScheduledDispatchTime();
		}
	}

	public boolean closeOnRun() {
		return true;
	}

	public long getTime0() {
		TaskRunDescriptor descriptor = getTaskRunDescriptor();
		if (descriptor == null) {
			return Long.MIN_VALUE;
		} else {
			return descriptor.getTime0();
		}
	}

	/**
	 * Running means a task run is known and its status is neither completed nor terminated.
	 */
	public boolean isRunning() {
		TaskRunDescriptor descriptor = getTaskRunDescriptor();
		if (descriptor == null) {
			return false;
		} else {
			return !descriptor.getStatus().isCompletedOrTerminated();
		}
	}

	/**
	 * Properties set here are used by run as long as the page has no editors; with editors run
	 * replaces them.
	 */
	public void setTaskProperties(TaskProperties taskProperties) {
		this.taskProperties = taskProperties;
	}

	@Override
	public String toString() {
		return model.getName();
	}

	/**
	 * After a dispatch, returns the first run recorded for that task; before one, looks up the
	 * configured workflow and returns null if it is missing. Forecast workflows take the task run
	 * of the latest current module run, others the latest task run of the workflow across the
	 * region's module instances.
	 */
	public TaskRunDescriptor getTaskRunDescriptor() {
		FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
		DataStore dataStore = environment.getDataStore();
		if (taskDescriptor != null) {
			return dataStore.getRuns().getTaskRunDescriptors().getFirst(taskDescriptor);
		} else {
			WorkflowDescriptor wd = environment.getRegionConfig().getWorkflowDescriptors().get(model.getWorkflowId());
			if (wd == null) {
				return null;
			}
			TaskRunDescriptors taskRuns = dataStore.getRuns().getTaskRunDescriptors();
			ModuleRunDescriptors moduleRuns = dataStore.getRuns().getModuleRunDescriptors();
			if (wd.isForecast()) {
				ModuleRunDescriptor moduleRunDescriptor = moduleRuns.getCurrents().getLatest(
						wd,
						Properties.NONE,
						environment.getRegionConfig().getModuleInstanceDescriptors(),
						ModuleInstanceDescriptor.NONE
					);
				if (moduleRunDescriptor == null) {
					return null;
				}
				return moduleRunDescriptor.getTaskRunDescriptor();
			} else {
				return taskRuns.getLatestTaskRun(
						wd,
						Properties.NONE,
						environment.getRegionConfig().getModuleInstanceDescriptors(),
						environment.getRegionConfig().getModuleInstanceDescriptors()
					);
			}
		}
	}

	public String getTaskTitleProperty() {
		return "taskRun.title";
	}

	/**
	 * Tooltips reuse the button label keys.
	 */
	public String getTooltipPropertyAction1() {
		return getTextPropertyAction1();
	}

	public String getTooltipPropertyAction2() {
		return getTextPropertyAction2();
	}

	public String getTooltipPropertyRun() {
		return getTextPropertyRun();
	}
}
