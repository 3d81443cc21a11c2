/*
 * Builds the task-properties panel of the task run dialog by stacking a state selection panel, a
 * forecast length panel and a general panel, all filled at construction from the global FEWS
 * environment. The workflow descriptors, time zero, date format, what-if scenarios and cold state
 * groups come from that environment. setWorkflowDescriptor and setStateWorkflowDescriptor push a
 * chosen workflow into the panels, and createTaskProperties reads the panels' current values back
 * into a new TaskProperties. setTaskProperties goes the other way, restoring a stored
 * TaskProperties into the panels; it relies on the workflow descriptors loaded during
 * construction.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.LongArrayUtils;

import org.apache.log4j.Logger;

public class TaskRunPropertiesDialog extends JPanel implements Disposable {

    
    private static final Logger log = Logger.getLogger(TaskRunPropertiesDialog.class);
   
    private GeneralPanel generalPanel = new GeneralPanel();
    
    private StateSelectionPanel stateSelectionPanel = new StateSelectionPanel();
    private ForecastLengthPanel forecastLengthPanel = new ForecastLengthPanel();
    
    /**
     * Loaded once in initialize; setTaskProperties looks workflows up here by id.
     */
    private WorkflowDescriptors workflowDescriptors = null;
    /**
     * Only setWorkflowDescriptor sets this, and only with a non-null value, so getTaskProperties
     * returns null until a workflow has been chosen.
     */
    private WorkflowDescriptor currentWorkflowDescriptor = null;

    public TaskRunPropertiesDialog() {
        super();
        init();
    }

    public TaskRunPropertiesDialog(TaskRunDialog owner) {
        super();
        init();
        // Same set-up as the no-argument constructor, followed by a layout pass.
        validate();
    }

    private void init() {
        this.setLayout(new BorderLayout());
        
        // VerticalFlowLayout stacks the panels top to bottom in the order they are added below.
        JPanel mainPanel = new JPanel(new VerticalFlowLayout());
        mainPanel.add(stateSelectionPanel);
        mainPanel.add(forecastLengthPanel);
        mainPanel.add(generalPanel);
        mainPanel.add(new JPanel());
        
        add(mainPanel, BorderLayout.CENTER);
        
        // Runs after the sub-panels are in place, because it configures those same panel instances
        // from the environment.
        initialize();
    }

    private void initialize() {
        DataStore dataStore = FewsInstance.getEnvironment().getDataStore();
        
        final RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        this.workflowDescriptors = regionConfig.getWorkflowDescriptors();
        
		// The time zero at construction; setWorkflowDescriptor re-reads it later, so a change in
		// the environment reaches the state panel.
		final long timeZero = FewsInstance.getEnvironment().getTimeZero();

		final SimpleDateFormat simpleDateFormat = (SimpleDateFormat) FewsInstance.getEnvironment().getDateFormat();
        this.stateSelectionPanel.setDateFormat(simpleDateFormat);
        
        this.stateSelectionPanel.setTimeZero(timeZero);
        // The forecast length panel takes only the pattern string, while the state panel takes the
        // format object itself.
        this.forecastLengthPanel.setDateFormatString(simpleDateFormat.toPattern());
        
        final ArrayList<WhatIfScenarioDescriptor> whatIfScenarioList = createWhatIfScenarioList(dataStore);
        this.generalPanel.setWhatIfScenarios(whatIfScenarioList);
        
        this.stateSelectionPanel.setColdStateGroups(regionConfig.getColdModuleInstanceStateGroups());
        
        setPreferredSize(new Dimension(400, 640));
    }

	/**
	 * Keeps a descriptor only when the descriptor is visible, it has a scenario, the scenario's
	 * display name does not start with an underscore and the scenario itself is visible. When the
	 * util returns no descriptors, the result is an empty list, not null. For example, a scenario
	 * with a null name and id "_base" is skipped because the id stands in as its name.
	 */
	private ArrayList<WhatIfScenarioDescriptor> createWhatIfScenarioList(final DataStore dataStore) {
		final ArrayList<WhatIfScenarioDescriptor> whatIfScenarioList = new ArrayList<>(0);
        WhatIfScenarioDescriptors whatIfScenarioDescriptors = WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);
        if (whatIfScenarioDescriptors == null) {
            return whatIfScenarioList; // no scenarios available
        }
        WhatIfScenarioDescriptor[] scenarioDescriptors = whatIfScenarioDescriptors.toArray();
        for (WhatIfScenarioDescriptor descriptor : scenarioDescriptors) {
            boolean isVisible = descriptor.isVisible();
            if (isVisible) {
                WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
                if (whatIfScenario != null) {
                    WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenario.getCastorObject();
                    String id = whatIfScenarioComplexType.getId();
                    String whatIfScenarioName = whatIfScenarioComplexType.getName();
                    // A null or empty name falls back to the id, so the underscore check below
                    // also applies to unnamed scenarios.
                    if (whatIfScenarioName == null || whatIfScenarioName.equalsIgnoreCase("")) {
                        whatIfScenarioName = id;
                    }
                    // names starting with an underscore are hidden
                    if (whatIfScenarioName.charAt(0) == '_') {
                        continue;
                    }
                    if (descriptor.getWhatIfScenario().isVisible()) {
                        whatIfScenarioList.add(descriptor);
                    }
                }
            }
        }
		return whatIfScenarioList;
	}
    
    public void selectWarmState() {
		stateSelectionPanel.selectWarmState();
    }

    public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {
        
        // A null descriptor is ignored, and the previously chosen workflow stays current.
        if (workflowDescriptor == null) { return; }
        
        this.currentWorkflowDescriptor = workflowDescriptor;
        
        FewsEnvironment environment = FewsInstance.getEnvironment();
        this.generalPanel.setWorkflowDescriptor(workflowDescriptor);
        this.stateSelectionPanel.setTimeZero(environment.getTimeZero());
    }

    /**
     * The warm state times are cleared first, so the previous workflow's times disappear even when
     * the descriptor is null, the lookup returns null or it throws.
     */
    public void setStateWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {    
        stateSelectionPanel.setWarmModuleInstanceStates(new long[0]);
        
        if (workflowDescriptor == null) {
            return;
        }
        
        FewsEnvironment environment = FewsInstance.getEnvironment();
        DataStore dataStore = environment.getDataStore();
       
        try {
            long[] times = getWarmModuleInstanceStates(workflowDescriptor, dataStore );
            if (times != null) {
                stateSelectionPanel.setWarmModuleInstanceStates(times);
            }
        }
        catch (WorkflowException e) {
            // A lookup failure is logged, not propagated, which leaves the state list empty.
            log.error(e.getMessage(),e);
        }
    }

    public TaskProperties getTaskProperties() {
        return createTaskProperties(this.currentWorkflowDescriptor);
    }

    public String getSelectedStateType(){
    	return stateSelectionPanel.getSelectedStateType();
    }
    
    public ModuleInstanceStateSelection getStateSelection(){
    	return stateSelectionPanel.getStateSelection();
    }
    
    public String[] getSelectedStateInfo(long timeZero){
    	return stateSelectionPanel.getStateSelectionInfo(timeZero);
    }

    public String getSelectedScenarioInfo(){
    	WhatIfScenarioDescriptor whatIf = generalPanel.getSelectedScenario();
    	// Returns the scenario's name, or the fixed text "not selected" when none is chosen.
    	if(whatIf != null)
    		return whatIf.getName();
    	else return "not selected";
    }
    
    /**
     * Builds a new TaskProperties each call from the panels' current values. The scenario-less
     * constructor is used when no scenario is selected. The forecast length is always copied, and
     * the task type is a SingleTask at the environment's time zero as read now. The description is
     * set only when non-null. A state selection is set only when the panel reports one selected
     * and returns a non-null value; otherwise TaskProperties keeps its own default.
     */
    public TaskProperties createTaskProperties(WorkflowDescriptor workflowDescriptor){
        

        if (workflowDescriptor == null) { return null; }

        WhatIfScenarioDescriptor whatIf = this.generalPanel.getSelectedScenario();
        
        TaskProperties taskProperties;
        if (whatIf == null) {
            taskProperties = new TaskProperties(workflowDescriptor);
        }   
        else {
            taskProperties = new TaskProperties(workflowDescriptor, whatIf);
        }

        long forecastLength = forecastLengthPanel.getForecastLength();
        taskProperties.setForecastLength(forecastLength);
        FewsEnvironment fews = FewsInstance.getEnvironment();
        taskProperties.setTaskType(new SingleTask(new Date(fews.getTimeZero())));
           
        String forecastDesc = this.generalPanel.getForecastDescription();
        if (forecastDesc != null) {
        	taskProperties.setDescription(forecastDesc);
        }
        
        // state selection
        if (stateSelectionPanel.isStateSelected()) { 
			ModuleInstanceStateSelection stateSelection = stateSelectionPanel.getStateSelection();
			if(stateSelection != null){
				taskProperties.setStateSelection(stateSelection);
			}
        }
        
        return taskProperties;
    }

	/**
	 * Prefers the workflow's dedicated state workflow when one exists. It collects the warm state
	 * times of each module instance into a TreeSet, which removes duplicates and sorts them
	 * ascending. For example, instances with times {10, 20} and {20, 30} give [10, 20, 30].
	 */
	private static long[] getWarmModuleInstanceStates(WorkflowDescriptor workflowDescriptor,
                                               DataStore dataStore) throws WorkflowException {
        assert workflowDescriptor != null;
        if (workflowDescriptor.getStateWorkflowDescriptor() != null) {
            workflowDescriptor = workflowDescriptor.getStateWorkflowDescriptor();
        }
        ModuleInstanceDescriptor[] descriptors =
                TaskRun.getModuleInstanceDescriptors(workflowDescriptor, dataStore);
        WarmModuleInstanceStates states = dataStore.getModuleInstanceStates().getWarmModuleInstanceStates();
        Set<Long> res = new TreeSet<>();
        for (int i = 0; i < descriptors.length; i++) {
            ModuleInstanceDescriptor descriptor = descriptors[i];
            states.findStateTimes(TaskRunDescriptor.NONE, descriptor, res);
        }
        return LongArrayUtils.unbox(res.toArray(new Long[res.size()]));
    }


    @Override
    public void dispose() {}

	/**
	 * A null argument is rejected. If the workflow id lookup yields null, setWorkflowDescriptor
	 * ignores it and the panels keep the previous workflow, but the stored scenario, description,
	 * state and forecast length are still applied.
	 */
	public void setTaskProperties(TaskProperties taskProperties) {
		if (taskProperties == null)
			throw new IllegalArgumentException("taskProperties == null");
		
		setWorkflowDescriptor(workflowDescriptors.get(taskProperties.getWorkflowId()));
		
		// Applied after the workflow so that the stored values are not followed by the time-zero
		// update that setWorkflowDescriptor sends to the state panel.
		setTaskPropertiesInfo(taskProperties);
	}
	
	/**
	 * Pushes each stored value into its panel; a null argument returns silently.
	 */
	private void setTaskPropertiesInfo(TaskProperties taskProperties){
		if(taskProperties == null)
			return;
		this.generalPanel.setSelectedScenario(taskProperties.getWhatIfScenarioDescriptor());
		this.generalPanel.setForecastDescription(taskProperties.getDescription());
		
		stateSelectionPanel.setStateSelection(taskProperties.getStateSelection());

		this.forecastLengthPanel.setForecastLength(taskProperties.getForecastLength());
	}

	public Component getStateSelectionComponent() {
		return stateSelectionPanel.getStateSelectionComponent();
	}
}
