/*
 * Swing panel that collects the settings for one task run: state selection, forecast length,
 * optional scheduled-forecast fields, a parallel FSS count, and a what-if scenario with a
 * description. The constructor builds the subpanels in vertical order and seeds them from the
 * environment's data store, region config, system time and date format. Callers then pass a
 * workflow to setWorkflowDescriptor, refresh warm states with updateWarmStateTimes, and may set
 * time zero and forecast length. createTaskProperties reads the subpanels back into a
 * TaskProperties whose single task is stamped with the chosen time zero, or with the system time
 * if none was set. The fields currentWorkflowDescriptor, previousStateTimes and timeZero carry
 * state between these calls.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.manualforecast.ManualForecastDialog;
import nl.ixvodex.fews.gui.plugin.manualforecast.ParallelFssPanel;
import nl.ixvodex.fews.gui.plugin.manualforecast.ScheduledForecastPanel;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel to specify task properties for a task run. It contains a state selection panel, a forecast length panel,
 * scheduled forecast settings, parallel FSS settings and a general panel with what-if scenario and description.
 */
public class TaskRunPropertiesDialog extends JPanel implements Disposable {
    /**
     * Used only to log a DataStoreException raised while fetching warm states.
     */
    private static final Logger log =  LogManager.getLogger();
    /**
     * The bundle is looked up in ManualForecastDialog's package rather than this class's package,
     * so the scheduled forecast title key used in init is resolved there.
     */
    private static final Messages messages = Messages.initLanguage(ManualForecastDialog.class.getPackage().getName(), "messages");

    private final GeneralPanel generalPanel = new GeneralPanel();

    private final StateSelectionPanel stateSelectionPanel = new StateSelectionPanel();

    /**
     * Created in init rather than at declaration because its constructor needs the environment,
     * which is assigned only in this class's constructor.
     */
    private ForecastLengthPanel forecastLengthPanel = null;

    private final ParallelFssPanel fssPanel = new ParallelFssPanel();
    /**
     * Last workflow accepted by setWorkflowDescriptor. getTaskProperties builds from it, so it
     * returns null until a workflow has been set.
     */
    private WorkflowDescriptor currentWorkflowDescriptor = null;
    /**
     * Warm state times last pushed to the state panel, compared by content to skip redundant
     * updates.
     */
    private long[] previousStateTimes = null;

    private FewsEnvironment environment = null;

    private JCheckBox scheduledForecastCheckBox;
    private ScheduledForecastPanel scheduledForecastPanel;
    /**
     * Long.MIN_VALUE is a sentinel for "no explicit time zero"; createTaskProperties then falls
     * back to the environment's system time.
     */
    private long timeZero = Long.MIN_VALUE;

    /**
     * The environment must be assigned before init runs, because init and initialize both read it.
     */
    public TaskRunPropertiesDialog(FewsEnvironment environment) {
        this.environment = environment;
        init();
    }

    /**
     * Both times come from the scheduled forecast panel and are formatted with the environment's
     * date format, joined by a hyphen, giving "<begin>-<end>".
     */
    public String getScheduleForecastMessage(){
        long beginTime = scheduledForecastPanel.getBeginTime();
        long endTime = scheduledForecastPanel.getEndTime();
        FastDateFormat dateFormat = environment.getDateFormat();
        return dateFormat.format(beginTime) + "-" + dateFormat.format(endTime);
    }

    public String getScheduledForecastIntervalMessage() {
        return scheduledForecastPanel.getScheduledForecastIntervalMessage();
    }

    public String getScheduledForecastShiftTimeZeroMessage() {
        return scheduledForecastPanel.getScheduledForecastShiftTimeZeroMessage();
    }

    public boolean isScheduledForecastSelected() {
        return scheduledForecastCheckBox.isSelected();
    }

    private void init() {
        setLayout(new BorderLayout());
        JPanel panel = new JPanel(new VerticalFlowLayout());
        panel.add(stateSelectionPanel);

        forecastLengthPanel = new ForecastLengthPanel(environment);
        panel.add(forecastLengthPanel);

        // For SO sessions the scheduled forecast controls are left off the panel. They are still
        // created, so the scheduled getters and setWorkflowDescriptor do not hit null fields.
        boolean isStartupOrShutdownRuns = environment.getSession().getType() == SystemActivityType.SO;
        final String scheduledForecastTitle = messages.getString("ManualForecastDialog.Scheduledforecast");
        scheduledForecastCheckBox = new JCheckBox(scheduledForecastTitle);
        scheduledForecastPanel = new ScheduledForecastPanel(environment, this);
        // Ticking the box makes the schedule fields editable, and unticking disables them.
        // setWorkflowDescriptor resets both the fields and the box for every new workflow.
        scheduledForecastCheckBox.addActionListener((ActionEvent e) -> {
            boolean enable = scheduledForecastCheckBox.isSelected();
            scheduledForecastPanel.enableDisableScheduleFields(enable);
        });
        scheduledForecastPanel.setPreferredSize(new Dimension(120, 120));
        //ShutDown/Startup runs cannot have Scheduled runs created
        if (!isStartupOrShutdownRuns) {
            panel.add(scheduledForecastCheckBox);
            panel.add(scheduledForecastPanel);
        }

        fssPanel.setPreferredSize(new Dimension(100, 80));
        panel.add(fssPanel);

        panel.add(generalPanel);
        panel.add(new JPanel());

        add(panel, BorderLayout.CENTER);
        // Receives true when the scheduled controls are shown, which selects the taller preferred
        // height.
        initialize(!isStartupOrShutdownRuns);
    }

    public int getNrOfFss() {
        return fssPanel.getNrOfFss();
    }

    public void setNrOfFss(int nrOfFss) {
        fssPanel.setNrOfFss(nrOfFss);
    }

    public boolean isRunWorkflowInParallelButtonSelected(){
        return fssPanel.isRunWorkflowInParallelButtonSelected();
    }

    /**
     * The parameter only picks the preferred height: 550 by 850 when the scheduled fields are
     * shown, otherwise 550 by 700.
     */
    private void initialize(boolean scheduledForecastSelected) {
        DataStore dataStore = environment.getDataStore();
        RegionConfig regionConfig = environment.getRegionConfig();
        long systemTime = environment.getSystemTime();
        FastDateFormat dateFormat = environment.getDateFormat();

        stateSelectionPanel.setDateFormat(dateFormat);
        // The state panel starts at the current system time until setTimeZero overrides it.
        stateSelectionPanel.setTimeZero(systemTime);

        // set what-if scenarios
        ArrayList<WhatIfScenarioDescriptor> scenarios = createWhatIfScenarioList(dataStore);

        generalPanel.setWhatIfScenarios(scenarios);

        // set cold states
        stateSelectionPanel.setColdStateGroups(regionConfig.getColdStateGroups());

        // set state selection
        stateSelectionPanel.setStateSelection(StateSelection.NONE, false);

        setPreferredSize(new Dimension(550, scheduledForecastSelected ? 850 : 700));
    }

    public void updateWhatIfScenarioList() {
        DataStore dataStore = environment.getDataStore();
        ArrayList<WhatIfScenarioDescriptor> scenarios = createWhatIfScenarioList(dataStore);
        generalPanel.setWhatIfScenarios(scenarios);
    }

    /**
     * Static, so it can be used without a panel instance. A descriptor is kept only if it is
     * visible, its scenario is non-null and visible, and its name does not start with an
     * underscore; the id is used when the name is null or empty. For example, a scenario with an
     * empty name and id "_base" is dropped, while one named "Dry" is kept. The sorted order is
     * preserved, and a null array yields an empty list.
     */
    public static ArrayList<WhatIfScenarioDescriptor> createWhatIfScenarioList(DataStore dataStore) {
        ArrayList<WhatIfScenarioDescriptor> scenario = new ArrayList<WhatIfScenarioDescriptor>(0);
        WhatIfScenarioDescriptor[] sorted = dataStore.getRuns().getWhatIfScenarioDescriptors().getSorted();
        if (sorted == null) {
            return scenario;
        }
        for (WhatIfScenarioDescriptor scenarioDescriptor : sorted) {
            //only scenario names are added which are visible and doesnt start with '_'
            if (scenarioDescriptor.isVisible()) {
                WhatIfScenario whatIfScenario = scenarioDescriptor.getWhatIfScenario();
                if (whatIfScenario != null) {
                    WhatIfScenarioComplexType whatIfScenarioCxt = whatIfScenario.getCastorObject();
                    String id = whatIfScenarioCxt.getId();
                    String name = whatIfScenarioCxt.getName();
                    if (name == null || name.equalsIgnoreCase("")) {
                        name = id;
                    }
                    if (name.charAt(0) != '_' && scenarioDescriptor.getWhatIfScenario().isVisible()) {
                        scenario.add(scenarioDescriptor);
                    }
                }
            }
        }
        return scenario;
    }

    /**
     * Null, NONE and the same instance already held are ignored; the check is by identity. For a
     * new workflow, it is handed to the general and FSS panels, the scheduled fields are disabled,
     * and the box is unticked, then enabled only if the flag allows.
     */
    public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor, boolean scheduledForecastButtonEnabled) {
        if (workflowDescriptor == null || workflowDescriptor == WorkflowDescriptor.NONE) {
            return;
        }
        if (workflowDescriptor == currentWorkflowDescriptor) {
            return;
        }

        currentWorkflowDescriptor = workflowDescriptor;
        generalPanel.setWorkflowDescriptor(workflowDescriptor);
        fssPanel.setWorkflowDescriptor(workflowDescriptor);

        //make sure a new workflow has all the scheduledForecast fields disabled
        scheduledForecastPanel.enableDisableScheduleFields(false);
        //deselect the scheduledForecastCheckBox
        scheduledForecastCheckBox.setSelected(false);
        scheduledForecastCheckBox.setEnabled(scheduledForecastButtonEnabled);
    }

    /**
     * Returns true only when freshly fetched warm state times differ in content from the previous
     * ones and were pushed to the state panel. It returns false for NONE, a null result, unchanged
     * times, or a DataStoreException, which is logged. For example, two calls that both yield {t1,
     * t2} return true and then false.
     */
    public boolean updateWarmStateTimes(WorkflowDescriptor workflowDescriptor) {
        if (workflowDescriptor == WorkflowDescriptor.NONE) {
            return false;
        }

        try {
            long[] stateTimes = InteractiveForecastingUtil.getWarmStates(Properties.NONE, workflowDescriptor, ModuleInstanceDescriptor.NONE, environment.getDataStore(), environment.getRegionConfig());
            if (stateTimes == null || Arrays.equals(stateTimes, previousStateTimes)) {
                return false;
            }

            // update available warm states
            stateSelectionPanel.setWarmStates(stateTimes);
            previousStateTimes = stateTimes;
            return true;

        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * Uses the workflow stored by setWorkflowDescriptor, so it returns null before one is set.
     */
    public TaskProperties getTaskProperties() {
        return createTaskProperties(currentWorkflowDescriptor);
    }

    public String getSelectedStateType() {
        return stateSelectionPanel.getSelectedStateType();
    }

    public StateSelection getStateSelection() {
        return stateSelectionPanel.getStateSelection();
    }

    public boolean isWarmStateSearchPeriodPanelSelected() {
        return stateSelectionPanel.isWarmStateSearchPeriodPanelSelected();
    }

    public String[] getSelectedStateInfo(long warmStateStartSearchTime) {
        return stateSelectionPanel.getStateSelectionInfo(warmStateStartSearchTime);
    }

    /**
     * Returns the selected scenario's name, or the literal "not selected" when none is chosen.
     */
    public String getSelectedScenarioInfo() {
        WhatIfScenarioDescriptor wif = generalPanel.getSelectedScenario();
        if (wif != null) {
            return wif.getName();
        }
        else {
            return "not selected";
        }
    }

    public String getForecastDescription() {
        return generalPanel.getForecastDescription();
    }

    public WhatIfScenarioDescriptor getSelectedScenario() {
        return generalPanel.getSelectedScenario();
    }

    public TaskType createTaskTypeForScheduledRun(WorkflowDescriptor workflowDescriptor) {
        return scheduledForecastPanel.createScheduledTaskType(workflowDescriptor);
    }

    /**
     * Snapshots the current subpanel values. The TaskProperties constructor that takes a scenario
     * is used only when one is selected. The description is copied only when non-null, and the
     * state selection only when the panel reports one selected and it is non-null. Returns null
     * for a null workflow.
     */
    public TaskProperties createTaskProperties(WorkflowDescriptor workflowDescriptor) {
        if (workflowDescriptor == null) {
            return null;
        }
        WhatIfScenarioDescriptor scenario = generalPanel.getSelectedScenario();
        final TaskProperties taskProperties;
        if (scenario == null) {
            taskProperties = new TaskProperties(workflowDescriptor);
        }
        else {
            taskProperties = new TaskProperties(workflowDescriptor, scenario);
        }

        // set the forecast length
        taskProperties.setForecastLength(forecastLengthPanel.getForecastLength());

        // set time zero
        long time = timeZero != Long.MIN_VALUE ? timeZero : environment.getSystemTime();
        SingleTask task = new SingleTask(new Date(time));

        // set task type
        taskProperties.setTaskType(task);

        // set description
        String description = generalPanel.getForecastDescription();
        if (description != null) {
            taskProperties.setDescription(description);
        }

        // set state selection
        if (stateSelectionPanel.isStateSelected()) {
            StateSelection stateSelection = stateSelectionPanel.getStateSelection();
            if (stateSelection != null) {
                taskProperties.setStateSelection(stateSelection);
            }
        }

        return taskProperties;
    }

    /**
     * Does nothing; the panel holds nothing that needs releasing here.
     */
    @Override
    public void dispose() {
    }

    /**
     * Strict variant that rejects null with IllegalArgumentException, whereas
     * setTaskPropertiesInfo silently ignores null.
     */
    public void setTaskProperties(TaskProperties taskProperties, boolean intializeForDisplay) {
        if (taskProperties == null) {
            throw new IllegalArgumentException("taskProperties == null");
        }
        setTaskPropertiesInfo(taskProperties, intializeForDisplay);
    }

    /**
     * Restores only the scenario, description and state selection, passing the display flag to the
     * state panel. Forecast length and time zero are not restored here.
     */
    public void setTaskPropertiesInfo(TaskProperties taskProperties, boolean intializeForDisplay) {
        if (taskProperties == null) {
            return;
        }
        generalPanel.setSelectedScenario(taskProperties.getWhatIfScenarioDescriptor());
        generalPanel.setForecastDescription(taskProperties.getDescription());

        stateSelectionPanel.setStateSelection(taskProperties.getStateSelection(), intializeForDisplay);

    }

    public void setForecastLength(long milliSeconds) {
        // The argument check fails for negative lengths other than Long.MIN_VALUE: -1 is rejected,
        // while 0 and Long.MIN_VALUE are passed to the panel.
        Arguments.require.not(milliSeconds < 0 && milliSeconds != Long.MIN_VALUE);

        forecastLengthPanel.setForecastLength(milliSeconds);
    }

    public void enableForecastLengthPanel(boolean b) {
        forecastLengthPanel.enableForecastLengthPanel(b);
    }

    public void setForecastLengthFieldsToDefault() {
        forecastLengthPanel.setForecastLengthFieldsToDefault();
    }

    /**
     * Stores time zero for createTaskProperties and forwards it to the state selection and
     * forecast length panels so all three use the same reference time.
     */
    public void setTimeZero(long newTimeZero) {
        timeZero = newTimeZero;

        stateSelectionPanel.setTimeZero(newTimeZero);
        forecastLengthPanel.setTimeZero(newTimeZero);
    }
}
