/*
 * Operator task entry for the task run dialog. It is built from a configured operator task model
 * and shows a page of editors. Running it dispatches the model's workflow either to the local
 * dispatcher or to the environment's task dispatcher. When the page has editors, each run first
 * builds a hidden what-if scenario from their values and dispatches the workflow against it.
 * Status queries (dispatch time, time zero, running) read the data store's runs, matched by the
 * descriptor from the last dispatch or, before any dispatch, by the workflow's latest run.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;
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
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.scheduler.Priority;
import nl.ixvodex.fews.system.scheduler.Task;
import nl.ixvodex.fews.system.session.OCSession;

public class OperatorTaskGui extends Task implements TaskGui {

   /**
    * Configured operator task; supplies the task name, the workflow id and the run-locally flag
    * used by run.
    */
   private TaskRunDialogOperatorTaskComplexType model;
   private OperatorTaskPage taskPage;
   private MutableTreeNode taskTreeNode;
   /**
    * Null until run has dispatched once; from then on getTaskRunDescriptor looks the run up by
    * this descriptor instead of by the latest run of the workflow.
    */
   private TaskDescriptor taskDescriptor;
   /**
    * Cached dispatch properties, set by run or from outside through setTaskProperties; reused on a
    * rerun only when the page has no editors.
    */
   private TaskProperties taskProperties;

   /**
    * The model name becomes the scheduler task id with no source and normal priority. Validation
    * happens before any field is assigned, so a rejected configuration throws out of the
    * constructor before the tree node or page exists.
    */
   public OperatorTaskGui(TaskRunDialogOperatorTaskComplexType model) throws Exception {
      this(model.getName(), null, Priority.NORMAL);
      TaskGuiFactory.validateTaskConfiguration(model);
      this.model = model;

      this.taskTreeNode = TaskGuiFactory.createTaskNode(model);

      // The page is created with this instance first and receives the model afterwards, so the
      // page can already refer back to its task when the model is applied.
      taskPage = new OperatorTaskPage(this);

      // set model
      taskPage.setModel(model);
   }

   @Override
   public void run() throws Exception {
      // dispatch or rerun task
      if (taskProperties == null || taskPage.getEditors().length > 0){

         taskProperties = createTaskProperties();
      }

      FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
      // The model's run-locally flag picks the local dispatcher; otherwise the environment's
      // regular dispatcher is used.
      TaskDispatcher taskDispatcher = getModel().getRunLocally() ? environment.getLocalTaskDispatcher() : environment.getTaskDispatcher();
      // Keeping the returned descriptor lets later status calls find exactly this dispatched run.
      taskDescriptor = taskDispatcher.dispatch(taskProperties);
   }

   private TaskProperties createTaskProperties() throws Exception {
      DataStore dataStore = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore();
      // The workflow is resolved by the model's workflow id in the default region configuration.
      WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(model.getWorkflowId());
      TaskProperties taskProperties;
      if (taskPage.getEditors().length > 0){
         // create a scenario
         final WhatIfScenarioDescriptor newScenarioDescriptor = createScenario();
         // Editor input only reaches the run through the scenario, so the scenario-aware
         // constructor is needed here.
         taskProperties = new TaskProperties(workflowDescriptor, newScenarioDescriptor); 
      }
      else {
         taskProperties = new TaskProperties(workflowDescriptor);
      }
      FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
      // Dispatched as a single task at the environment's current time zero.
      taskProperties.setTaskType(new SingleTask(new Date(environment.getTimeZero())));
      taskProperties.setDescription(taskPage.getDescription());
      // Under an OC session the task carries the module instance runs that are children of the
      // task runs this session created locally for its system activity; in any other session the
      // forecast is marked current instead.
      if (environment.getSessionManager().getSession() instanceof OCSession) {
         Runs runs = environment.getDataStore().getRuns();
         TaskRunDescriptor[] taskRunDescriptors = runs.getTaskRunDescriptors().getCreatedLocalByOcSession(environment.getSystemActivityDescriptor());
         ModuleInstanceRunDescriptor[] moduleInstanceRuns = runs.getModuleInstanceRunDescriptors().getTaskRunChildren(taskRunDescriptors);
         taskProperties.setActiveModuleInstanceRuns(moduleInstanceRuns);
      }
      else
         // make sure forecast is current
         taskProperties.setMakeForecastCurrent(true);
      
      return taskProperties;
   }

   /**
    * Builds, fills and registers an invisible what-if scenario. Its id, name and description all
    * equal a generated name; for a model named Flow that is _Flow_1, or _Flow_2 when _Flow_1
    * already exists.
    */
   private WhatIfScenarioDescriptor createScenario() throws Exception {
      DataStore dataStore = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore();
      WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
      final WhatIfScenarioComplexType whatIfScenarioComplexType = new WhatIfScenarioComplexType();
      whatIfScenarioComplexType.setName(model.getName());
      String name = generateUniqueScenarioName("_" + model.getName() + "_", whatIfScenarioDescriptors);
      whatIfScenarioComplexType.setId(name);
      whatIfScenarioComplexType.setName(name);
      whatIfScenarioComplexType.setDescription(name);
      whatIfScenarioComplexType.setIsVisible(false);
      WhatIfScenario newScenario = WhatIfScenario.createFromCastor(whatIfScenarioComplexType);
      // let all editors merge their data and create or update a scenario
      mergeAllScenarios(newScenario);
      // create data for the scenario
      updateScenarioData(newScenario);
      // and add the scenario
      WhatIfScenarioDescriptor newScenarioDescriptor = whatIfScenarioDescriptors.add(newScenario.getCastorObject().getId(), newScenario.getCastorObject().getDescription(), newScenario);
      return newScenarioDescriptor;
   }

   /**
    * Plain pass-through to the scheduler Task, used by the public constructor to supply id, source
    * and priority.
    */
   private OperatorTaskGui(String taskId, Object source, Priority priority){
      super(taskId, source, priority);
   }

   private void mergeAllScenarios(WhatIfScenario newScenario) {
      Editor[] editors = taskPage.getEditors();
      // Every editor writes into the same scenario object, in the order the page returns them.
      for ( int i = 0; i < editors.length; i++ ){
         editors[i].update(newScenario);
      }

   }

   /**
    * Appends counters starting at 1 and returns the first name not yet present among the scenario
    * descriptors.
    */
   private String generateUniqueScenarioName(String name, WhatIfScenarioDescriptors scenarios) {
      int i = 1;
      String newName = name + i;
      while (scenarios.get(newName) != null) {
         i++;
         newName = name + i;
      }
      return newName;
   }

   /**
    * Gives each editor a template transformation set to fill and adds only those that end up
    * carrying data. Sets the scenario already holds are kept and extended rather than replaced.
    */
   private void updateScenarioData(WhatIfScenario newScenario) throws Exception {
      TransformationSetsComplexType sets;
      if (newScenario.getCastorObject().getTransformationSets() == null) {
         sets = new TransformationSetsComplexType();
      }
      else {
         sets = newScenario.getCastorObject().getTransformationSets();
      }

      Editor[] editors = taskPage.getEditors();
      for ( int i = 0; i < editors.length; i++ ){
         // Template: one input variable named after the task, of typical profile type with an
         // empty sequence, and a TypicalProfileToTimeSeries rule with a single empty segment.
         TransformationSetComplexType t = new TransformationSetComplexType();

         //add and configure input Variable
         VariableComplexType variableComplexType = new VariableComplexType();
         variableComplexType.setVariableId(model.getName());
         variableComplexType.setVariableType(PredefinedVariableEnumStringType.TYPICALPROFILE);      
         final VariableComplexTypeSequence variableComplexTypeSequence = new VariableComplexTypeSequence();
         
         variableComplexType.setVariableComplexTypeSequence(variableComplexTypeSequence);
         t.addInputVariable(variableComplexType);  

         //configure a Rule=TypicalProfileToTimeSeries
         SegmentComplexType segmentComplexType = new nl.ixvodex.fews.castor.SegmentComplexType();

         SegmentsComplexType segmentsComplexType = new nl.ixvodex.fews.castor.SegmentsComplexType();
         segmentsComplexType.addSegment(segmentComplexType);

         RuleBasedTransformationComplexType ruleBasedTransformationComplexType = new RuleBasedTransformationComplexType();
         ruleBasedTransformationComplexType.setRule(RuleEnumStringType.TYPICALPROFILETOTIMESERIES);
         ruleBasedTransformationComplexType.setSegments(segmentsComplexType);              

         TransformationSetComplexTypeChoice rule = new TransformationSetComplexTypeChoice();
         rule.setRuleBasedTransformation(ruleBasedTransformationComplexType);              
         t.setTransformationSetComplexTypeChoice(rule);

         // The editor completes the template, including the output variable that is read further
         // down.
         editors[i].update(t);

         // The segment's output variable id is copied from the input id after the editor update,
         // so any id the editor set is the one used.
         String v = t.getInputVariable(0).getVariableId();
         t.getTransformationSetComplexTypeChoice().getRuleBasedTransformation().getSegments().getSegment(0).setOutputVariableId(v);

         // only keep transformation sets whose input carries data
         if (t.getInputVariable(0).getVariableComplexTypeSequence().getDataCount() > 0) {
            TimeSeriesSetRelativePeriodComplexType period = t.getOutputVariable(0).getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice3().getRelativeViewPeriod();
            t.getInputVariable(0).getVariableComplexTypeSequence().setRelativeViewPeriod(period);
            
            TimeStepComplexType dt = t.getOutputVariable(0).getTimeSeriesSet().getTimeStep();
            t.getInputVariable(0).getVariableComplexTypeSequence().setTimeStep(dt);
            sets.addTransformationSet(t);
         }

      }
      // The container is attached only when it holds at least one set, so a scenario without
      // editor data gets no empty transformation sets element.
      if (sets.getTransformationSetCount() > 0 ){
         newScenario.getCastorObject().setTransformationSets(sets);
      }     

   }
   @Override
   public TaskRunDialogTaskComplexType getModel() {
      return model;
   }

   @Override
   public MutableTreeNode getTreeNode() {
      return taskTreeNode;
   }

   @Override
   public TaskPage getPage() {
      return taskPage;
   }

   /**
    * The dialog closes once this task is run.
    */
   @Override
   public boolean closeOnRun() {
      return true;
   }

   /**
    * Neither of the two extra action buttons is offered for operator tasks; only the run button is
    * used.
    */
   @Override
   public boolean isAction1Enabled() {
      return false;
   }

   @Override
   public boolean isAction1Used() {
      return false;
   }

   @Override
   public boolean isAction2Enabled() {
      return false;
   }

   @Override
   public boolean isAction2Used() {
      return false;
   }

   @Override
   public boolean isActionRunUsed() {
      return true;
   }

   /**
    * No labels for the unused action buttons.
    */
   @Override
   public String getTextPropertyAction1() {
      return null;
   }

   @Override
   public String getTextPropertyAction2() {
      return null;
   }

   @Override
   public String getTextPropertyRun() {
      // Resource key for the run button label, not display text.
      return "taskRun.run";
   }

   @Override
   public Icon getIconRun() {
      // Loaded from the classpath relative to TaskRunDialog; each call builds a new icon.
      return new ImageIcon(TaskRunDialog.class.getResource("/nl/ixvodex/fews/gui/plugin/taskRunDialog/icons/task_start.png"));
   }

   /**
    * No-op, since action button 1 is neither used nor enabled.
    */
   @Override
   public void onActionButton1() throws Exception {
   }

   /**
    * No-op, for the same reason as action button 1.
    */
   @Override
   public void onActionButton2() throws Exception {
   }

   /**
    * Null until run has dispatched the task.
    */
   public TaskDescriptor getTaskDescriptor(){
      return taskDescriptor;
   }

   @Override
   public long getDispatchTime() {
      // Long.MIN_VALUE signals that no matching task run was found.
      TaskRunDescriptor currentTaskRunDescriptor = getTaskRunDescriptor();
      if (currentTaskRunDescriptor == null)
         return Long.MIN_VALUE;
      return currentTaskRunDescriptor.getDispatchTime();
   }

   @Override
   public long getTime0() {
      // Same Long.MIN_VALUE convention as getDispatchTime when no task run exists.
      TaskRunDescriptor currentTaskRunDescriptor = getTaskRunDescriptor();
      if (currentTaskRunDescriptor == null)
         return Long.MIN_VALUE;
      return currentTaskRunDescriptor.getTime0();
   }

   @Override
   public boolean isRunning() {
      // A missing run and a terminated run both count as not running; any other status is running
      // until it reports completion.
      TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor();
      if(taskRunDescriptor == null)
         return false;
      if (taskRunDescriptor.getStatus() == TaskRunStatus.TERMINATED)
         return false;
      return !taskRunDescriptor.getStatus().isCompleted();
   }

   /**
    * Properties injected here are dispatched by run only when the page has no editors; otherwise
    * run replaces them.
    */
   @Override
   public void setTaskProperties(TaskProperties taskProperties) {
      this.taskProperties = taskProperties;
   }

   @Override
   public String toString() {
      return model.getName();
   }

   /**
    * After a dispatch, returns the first run recorded for that dispatch. Before one, returns the
    * latest current run for forecast workflows or simply the latest run otherwise, and null when
    * the workflow id is not configured.
    */
   @Override
   public TaskRunDescriptor getTaskRunDescriptor() {
      final FewsEnvironment environment = TaskRunDialogFewsExplorerPlugin.getEnvironment();
      DataStore dataStore = environment.getDataStore();
      if (taskDescriptor != null)
         return dataStore.getRuns().getTaskRunDescriptors().getFirst(taskDescriptor);
      WorkflowDescriptor workflowDescriptor = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors().get(model.getWorkflowId());
      if(workflowDescriptor == null)
         return null;
      TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
      ModuleInstanceRunDescriptors moduleInstanceRunDescriptors = dataStore.getRuns().getModuleInstanceRunDescriptors();
      if (workflowDescriptor.isForecast())
         return taskRunDescriptors.getLatestCurrentTaskRun(workflowDescriptor, moduleInstanceRunDescriptors);
      else
         return taskRunDescriptors.getLatestTaskRun(workflowDescriptor);
   }

   @Override
   public String getTaskTitleProperty() {

      // Resource key for the task page title.
      return "taskRun.title";

   }
   @Override
   public String getTooltipPropertyAction1() {
      // Tooltips reuse the label keys, so both unused action buttons have null tooltips and the
      // run button shares its label key.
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
}
