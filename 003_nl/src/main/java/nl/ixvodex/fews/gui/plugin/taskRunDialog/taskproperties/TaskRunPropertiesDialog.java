/*
 * Builds the Swing panel in which a user sets the properties of one task run: state selection,
 * forecast length, an optional scheduled forecast, parallel run settings, and a what-if scenario
 * with a description. Apart from a few remembered values, the dialog keeps no editing state of its
 * own. Its setters pass values on to the sub-panels, and createTaskProperties reads them back into
 * a TaskProperties for the chosen workflow. A workflow must be recorded through
 * setWorkflowDescriptor or updateWarmStateTimes before getTaskProperties returns anything but
 * null. handleDescription and isTheSameNodeSelected share the remembered description and node id
 * to decide whether to keep, ask about or clear the description.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.manualforecast.ParallelFssPanel;
import nl.ixvodex.fews.gui.plugin.manualforecast.ScheduledForecastPanel;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskType;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskRunPropertiesDialog extends JPanel implements Disposable
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Id of the last node remembered by isTheSameNodeSelected or handleDescription; null until one
	 * of them stores it.
	 */
	private String selectedNodeId;
	private final GeneralPanel generalPanel;
	private final StateSelectionPanel stateSelectionPanel;
	private ForecastLengthPanel forecastLengthPanel;
	private final ParallelFssPanel fssPanel;
	/**
	 * Workflow the task properties are built for. Both setWorkflowDescriptor and
	 * updateWarmStateTimes assign it, and while it is null getTaskProperties returns null.
	 */
	private WorkflowDescriptor currentWorkflowDescriptor = null;
	/**
	 * Last warm state times loaded into the state panel, kept so that an identical array can be
	 * skipped.
	 */
	private long[] previousStateTimes = null;
	private FewsEnvironment environment = null;
	private JCheckBox scheduledForecastCheckBox;
	private ScheduledForecastPanel scheduledForecastPanel;
	/**
	 * Long.MIN_VALUE means time zero was never set; createTaskProperties then uses the
	 * environment's system time instead.
	 */
	private long timeZero = Long.MIN_VALUE;
	private ArrayBuilder<IntRange> memberIndexRangesBuilder;
	/**
	 * Description remembered across runs; while it is empty, handleDescription never shows the
	 * keep-it prompt.
	 */
	private String oldDescription = "";
	boolean userWantsNewDescription = false;

	public void setUserWantsNewDescription(boolean userWantsNewDescription)
	{
		this.userWantsNewDescription = userWantsNewDescription;
	}

	public boolean getUserWantsNewDescription()
	{
		return userWantsNewDescription;
	}

	public void setOldDescription(String oldDescription)
	{
		this.oldDescription = oldDescription;
	}

	public TaskRunPropertiesDialog(FewsEnvironment environment)
	{
		this.generalPanel = new GeneralPanel();
		stateSelectionPanel = new StateSelectionPanel();
		this.forecastLengthPanel = null;
		this.fssPanel = new ParallelFssPanel();
		this.environment = environment;
		// init builds sub-panels that read the environment, so the environment must be assigned
		// before init runs.
		init();
	}

	public String getScheduleForecastMessage()
	{
		// Formats the scheduled begin and end times with the environment's date format and joins
		// them with a dash.
		long beginTime = scheduledForecastPanel.getBeginTime();
		long endTime = scheduledForecastPanel.getEndTime();
		FastDateFormat dateFormat = environment.getDateFormat();
		String startTime = dateFormat.format(beginTime);
		String end = dateFormat.format(endTime);
		String scheduledForecastTime = startTime + "-" + end;
		return scheduledForecastTime;
	}

	public String getScheduledForecastIntervalMessage()
	{
		String scheduledForecastInterval = scheduledForecastPanel.getScheduledForecastIntervalMessage();
		return scheduledForecastInterval;
	}

	public String getScheduledForecastShiftTimeZeroMessage()
	{
		String scheduledForecastShiftTimeZero = scheduledForecastPanel.getScheduledForecastShiftTimeZeroMessage();
		return scheduledForecastShiftTimeZero;
	}

	public boolean isScheduledForecastSelected()
	{
		return scheduledForecastCheckBox.isSelected();
	}

	private void init()
	{
		setLayout(new BorderLayout());

		JPanel panel = new JPanel(new VerticalFlowLayout());
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		panel.add(stateSelectionPanel);
		forecastLengthPanel = new ForecastLengthPanel(environment);
		panel.add(forecastLengthPanel);

		// An SO session counts as a scheduled session: it hides the scheduled forecast controls
		// and lowers the preferred height from 850 to 700.
		boolean isScheduledSession = (environment.getSession().getType() == SystemActivityType.SO);

		String scheduledForecastString = nl.ixvodex.fews.gui.plugin.manualforecast.Messages.get("ManualForecastDialog.Scheduledforecast");
		scheduledForecastCheckBox = new JCheckBox(scheduledForecastString);
		scheduledForecastPanel = new ScheduledForecastPanel(environment, this);
		// The schedule fields follow the checkbox: ticking it enables them and unticking it
		// disables them.
		scheduledForecastCheckBox.addActionListener(event -> {
			boolean selected = scheduledForecastCheckBox.isSelected();
			scheduledForecastPanel.enableDisableScheduleFields(selected);
		});

		scheduledForecastPanel.setPreferredSize(new Dimension(120, 120));
		//A scheduled session does not show the scheduled forecast panel.
		if(!isScheduledSession)
		{
			panel.add(scheduledForecastCheckBox);
			panel.add(scheduledForecastPanel);
		}

		fssPanel.setPreferredSize(new Dimension(100, 80));
		panel.add(fssPanel);

		panel.add(generalPanel);
		add(scrollPane, BorderLayout.CENTER);

		// Runs only after every sub-panel exists, because it fills the state selection and general
		// panels with environment data.
		initialize();

		setPreferredSize(new Dimension(430, isScheduledSession ? 700 : 850));
	}

	public int getNrOfFss()
	{
		return fssPanel.getNrOfFss();
	}

	public void setNrOfFss(int nrOfFss)
	{
		fssPanel.setNrOfFss(nrOfFss);
	}

	public boolean isRunWorkflowInParallelButtonSelected()
	{
		return fssPanel.isRunWorkflowInParallelButtonSelected();
	}

	private void initialize()
	{
		RegionConfig regionConfig = environment.getRegionConfig();
		long systemTime = environment.getSystemTime();
		FastDateFormat dateFormat = environment.getDateFormat();
		stateSelectionPanel.setDateFormat(dateFormat);
		stateSelectionPanel.setTimeZero(systemTime);
		// No workflow is known at construction time, so the scenario list is built for
		// WorkflowDescriptor.NONE.
		ArrayList<WhatIfScenarioDescriptor> whatIfScenarios = createWhatIfScenarioList(WorkflowDescriptor.NONE,
				environment.getDataStore(),
				environment.getRegionConfig());
		generalPanel.setWhatIfScenarios(whatIfScenarios);
		stateSelectionPanel.setColdStateGroups(regionConfig.getColdStateGroups());
		// Starts with no state selection and passes false as the forced flag.
		stateSelectionPanel.setStateSelection(StateSelection.NONE, false);
	}

	public void updateWhatIfScenarioList(WorkflowDescriptor workflowDescriptor)
	{
		ArrayList<WhatIfScenarioDescriptor> whatIfScenarios = createWhatIfScenarioList(workflowDescriptor,
				environment.getDataStore(),
				environment.getRegionConfig());
		generalPanel.setWhatIfScenarios(whatIfScenarios);
	}

	/**
	 * Walks the data store's what-if scenario descriptors in sorted order and drops those that are
	 * not visible, pending deletion or deleted. A descriptor with a legacy WhatIfScenario is kept
	 * when its name does not start with an underscore and the scenario is visible. A descriptor
	 * with a WhatIf is kept when its template exists in the region config. The list is empty when
	 * nothing qualifies.
	 */
	public static ArrayList<WhatIfScenarioDescriptor> createWhatIfScenarioList(WorkflowDescriptor workflowDescriptor, DataStore dataStore, RegionConfig regionConfig)
	{
		ArrayList<WhatIfScenarioDescriptor> whatIfScenarios = new ArrayList<>(0);
		for(final WhatIfScenarioDescriptor whatIfScenarioDescriptor : dataStore.getRuns()
				.getWhatIfScenarioDescriptors()
				.getSorted())
		{

			if(!whatIfScenarioDescriptor.isVisible() || whatIfScenarioDescriptor.isPendingDeletion() ||
					whatIfScenarioDescriptor.isDeleted())
				continue;

			WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
			if(whatIfScenario != null)
				addDescriptorsForLegacyWhatIfScenarios(whatIfScenarios, whatIfScenarioDescriptor, whatIfScenario);

			if(whatIfScenarioDescriptor.getWhatIf() != null)
				addWorkflowDescriptor(workflowDescriptor, regionConfig, whatIfScenarios, whatIfScenarioDescriptor);
		}

		return whatIfScenarios;
	}

	private static void addWorkflowDescriptor(WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig, ArrayList<WhatIfScenarioDescriptor> whatIfScenarios, WhatIfScenarioDescriptor whatIfScenarioDescriptor)
	{
		final WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
		String whatIfTemplateId = whatIf.getTemplateId();

		// A missing template only logs an error; that descriptor is left out and the rest of the
		// list is still built.
		if(regionConfig.getWhatIfTemplates().getWhatIfTemplate(whatIfTemplateId) == null)
		{
			log.error("What if {} template missing", whatIfTemplateId);
		}
		else
		{
			whatIfScenarios.add(whatIfScenarioDescriptor);
		}
	}

	private static void addDescriptorsForLegacyWhatIfScenarios(ArrayList<WhatIfScenarioDescriptor> whatIfScenarios, WhatIfScenarioDescriptor whatIfScenarioDescriptor, WhatIfScenario whatIfScenario)
	{
		WhatIfScenarioDefinitionComplexType whatIfScenarioRawData = whatIfScenario.getCastorObject();
		String id = whatIfScenarioRawData.getId();
		String name = whatIfScenarioRawData.getName();
		// An absent or empty name falls back to the id, so the underscore test then checks the id;
		// for example, id "_hidden" with no name is skipped.
		if(name==null||name.equalsIgnoreCase(""))
		{
			name =id;
		}
		if(name.charAt(0)=='_')
		{
			return;
		}
		if(whatIfScenarioDescriptor.getWhatIfScenario().isVisible())
		{
			whatIfScenarios.add(whatIfScenarioDescriptor);
		}
	}

	public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor, boolean enableScheduledForecast)
	{
		// Null, NONE and the descriptor already recorded are ignored, leaving the panels and the
		// scheduled checkbox as they are. updateWarmStateTimes also records the descriptor, so
		// after it has run, a call here with the same descriptor returns at this point.
		if(workflowDescriptor == null || workflowDescriptor == WorkflowDescriptor.NONE)
			return;
		else if(workflowDescriptor == currentWorkflowDescriptor)
			return;
		currentWorkflowDescriptor = workflowDescriptor;

		generalPanel.setWorkflowDescriptor(workflowDescriptor);
		fssPanel.setWorkflowDescriptor(workflowDescriptor);

		// Each new workflow switches the scheduled forecast off; the checkbox is then enabled only
		// if the caller allows it.
		scheduledForecastPanel.enableDisableScheduleFields(false);
		scheduledForecastCheckBox.setSelected(false);
		scheduledForecastCheckBox.setEnabled(enableScheduledForecast);
	}

	/**
	 * Returns true only when new warm state times were loaded into the state panel. NONE, a null
	 * result, times equal to the last loaded array and a DataStoreException all return false. In
	 * those cases currentWorkflowDescriptor is not updated either. Example: when two workflows
	 * yield the same times {t1, t2}, the second call returns false and the first workflow stays
	 * recorded.
	 */
	public boolean updateWarmStateTimes(WorkflowDescriptor workflowDescriptor)
	{
		if(workflowDescriptor == WorkflowDescriptor.NONE)
			return false;

		try
		{
			final long[] stateTimes = InteractiveForecastingUtil.getWarmStates(Properties.NONE,
					workflowDescriptor,
					ModuleInstanceDescriptor.NONE,
					environment.getDataStore(),
					environment.getRegionConfig());
			if(stateTimes == null
					|| Arrays.equals(stateTimes, previousStateTimes))
				return false;
			stateSelectionPanel.setWarmStates(stateTimes);
			previousStateTimes = stateTimes;
			currentWorkflowDescriptor = workflowDescriptor;
		}
		catch(DataStoreException e)
		{
			// The failure is logged and reported as no change, and the earlier times and workflow
			// stay in place.
			log.error(e);
			return false;
		}

		return true;
	}

	public TaskProperties getTaskProperties()
	{
		return createTaskProperties(currentWorkflowDescriptor);
	}

	/**
	 * Returns the Warm State Selection Type
	 *
	 */
	public String getSelectedStateType()
	{
		return stateSelectionPanel.getSelectedStateType();
	}

	/**
	 * Returns the StateSelection
	 *
	 */
	public StateSelection getStateSelection()
	{
		return stateSelectionPanel.getStateSelection();
	}

	/**
	 * Returns whether the WarmStateSearchPeriodPanel is selected
	 *
	 */
	public boolean isWarmStateSearchPeriodPanelSelected()
	{
		return stateSelectionPanel.isWarmStateSearchPeriodPanelSelected();
	}

	/**
	 * Returns an array which contains information about state selection
	 *
	 */
	public String[] getSelectedStateInfo(long timeZero)
	{
		return stateSelectionPanel.getStateSelectionInfo(timeZero);
	}

	/**
	 * Returns the what if scenario
	 *
	 */
	public String getSelectedScenarioInfo()
	{
		// Falls back to the text "not selected" when the general panel has no scenario chosen.
		String selectedScenario = "not selected";
		final WhatIfScenarioDescriptor scenario = generalPanel.getSelectedScenario();
		if(scenario != null)
			selectedScenario = scenario.getName();

		return selectedScenario;
	}

	/**
	 * Returns the description
	 *
	 */
	public String getForecastDescription()
	{
		return generalPanel.getForecastDescription();
	}

	/**
	 * Returns the WhatIfScenarioDescriptor
	 *
	 */
	public WhatIfScenarioDescriptor getSelectedScenario()
	{
		return generalPanel.getSelectedScenario();
	}

	public TaskType createTaskTypeForScheduledRun(final WorkflowDescriptor workflowDescriptor)
	{
		final TaskType taskType = scheduledForecastPanel.createScheduledTaskType(workflowDescriptor);
		return taskType;
	}

	/**
	 * Returns null for a null workflow. Otherwise the selected scenario, if any, goes into the
	 * constructor. Then come the forecast length, a single task at time zero, the description when
	 * it is non-null, and the state selection when the state panel reports one selected.
	 */
	public TaskProperties createTaskProperties(WorkflowDescriptor workflowDescriptor)
	{

		if(workflowDescriptor == null)
			return null;

		TaskProperties taskProperties;
		WhatIfScenarioDescriptor whatIfScenarioDescriptor;

		whatIfScenarioDescriptor = generalPanel.getSelectedScenario();

		if(whatIfScenarioDescriptor == null)
			taskProperties = new TaskProperties(workflowDescriptor);
		else
			taskProperties= new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);

		//set the forecastLength
		taskProperties.setForecastLength(forecastLengthPanel.getForecastLength());

		// TimeZero
		long timezero = timeZero != Long.MIN_VALUE ?
				timeZero : environment.getSystemTime();
		taskProperties.setTaskType(new SingleTask(new Date(timezero)));

		// General
		String forecastDescription = getForecastDescription();
		if(forecastDescription != null)
		{
			taskProperties.setDescription(forecastDescription);
		}

		if(stateSelectionPanel.isStateSelected())
		{
			StateSelection stateSelection = stateSelectionPanel.getStateSelection();
			if(stateSelection != null)
				taskProperties.setStateSelection(stateSelection);

		}

		return taskProperties;
	}

	@Override
	public void dispose()
	{
	}

	public void setTaskProperties(TaskProperties taskProperties, boolean forced)
	{
		// Null is rejected here. The helper copies only the scenario, description and state
		// selection into the panels, and passes forced on to the state panel.
		if(taskProperties == null)
			throw new IllegalArgumentException("taskProperties == null");
		setTaskPropertiesInfo(taskProperties, forced);
	}

	private void setTaskPropertiesInfo(TaskProperties taskProperties, boolean forced)
	{

		if(taskProperties == null)
			return;

		// Scenario
		generalPanel.setSelectedScenario(taskProperties.getWhatIfScenarioDescriptor());

		// General descrption
		String taskRunDescription = taskProperties.getDescription();
		generalPanel.setForecastDescription(taskRunDescription);

		// State selection
		StateSelection stateSelection = taskProperties.getStateSelection();
		// Update the state selection information in the GUI for
		// the State Selection Panel
		stateSelectionPanel.setStateSelection(stateSelection, forced);
	}

	/**
	 * Compares the node's id with the remembered id. When they differ, it stores the new id and
	 * returns false, so a second call with the same node returns true. Before any id is stored the
	 * result is false.
	 */
	public boolean isTheSameNodeSelected(SegmentNode node)
	{
		if(node.getNode().getId().equals(selectedNodeId))
			return true;
		selectedNodeId = node.getNode().getId();
		return false;
	}

	public boolean collectEnsembleMemberIndexRanges()
	{
		// Each call starts a new builder, dropping ranges from an earlier collection. The general
		// panel adds ranges through add, and its boolean result is returned unchanged. Read the
		// collected ranges afterwards through getMemberIndexRangesBuilder.
		setMemberIndexRangesBuilder(IntRange.clasz.newArrayBuilder());
		return generalPanel.collectEnsembleMemberIndexRanges(getMemberIndexRangesBuilder()::add);
	}

	/**
	 * Returns false whenever no old description is remembered, so an empty old description never
	 * counts as a match.
	 */
	private boolean newDescriptionIsTheSameAsOldDescription(String description)
	{
		if(!oldDescription.isEmpty())
			return description.equals(oldDescription);
		else
			return false;
	}

	public void setDescriptionFromGeneralPanel()
	{
		oldDescription = generalPanel.getForecastDescription();
	}

	/**
	 * Returns 0 when the user keeps a repeated description, 1 when they reject it (the text is
	 * then selected for editing), and 2 in every other case. Example: with the checkbox ticked, a
	 * first "Run A" is remembered and returns 2. A later identical "Run A" shows the prompt. A
	 * different "Run B" replaces the remembered text and returns 2. Closing the prompt without
	 * choosing Yes or No also returns 2.
	 */
	public int handleDescription(boolean descriptionCheckboxSelected, TaskProperties taskProperties, SegmentNode node)
	{
		String description = generalPanel.getForecastDescription();
		if(descriptionCheckboxSelected && oldDescription.isEmpty() && (description != null && !description.isBlank()))
		{
			oldDescription = description;
		}
		else if(descriptionCheckboxSelected && (description != null && !description.isBlank()))
		{
			if(newDescriptionIsTheSameAsOldDescription(description))
			{
				int result = JOptionPane.showConfirmDialog(generalPanel,
						"The following description is specified:\n" + description + "\n"
								+ "Do you want to keep it?",
						"Select an option",
						JOptionPane.YES_NO_OPTION);

				if(result == JOptionPane.YES_OPTION)
				{
					generalPanel.setForecastDescription(oldDescription);
					return 0;
				}
				else if(result == JOptionPane.NO_OPTION)
				{
					generalPanel.makeForecastDescriptionTextSelected();
					return 1;
				}

			}
			else
			{
				oldDescription = description;
			}
		}
		else
		{
			// With the checkbox off or a blank description, the node is remembered and the
			// description field is cleared.
			selectedNodeId = node.getNode().getId();
			generalPanel.setForecastDescription("");
		}
		return 2;
	}

	public void handleEnsembleInput(boolean ensemble)
	{
		if(!ensemble)
		{
			// For non-ensemble runs the member index ranges field is cleared.
			generalPanel.setEnsembleMemberIndexRangesInput("");
		}
	}

	public void setForecastLength(long forecastLength)
	{
		// The condition given to the check is false only for non-negative lengths and for
		// Long.MIN_VALUE.
		Arguments.require.not(forecastLength < 0 && forecastLength != Long.MIN_VALUE);
		forecastLengthPanel.setForecastLength(forecastLength);
	}

	public void enableForecastLengthPanel(boolean enable)
	{
		forecastLengthPanel.enableForecastLengthPanel(enable);
	}

	public void setForecastLengthFieldsToDefault()
	{
		forecastLengthPanel.setForecastLengthFieldsToDefault();
	}

	public void setTimeZero(long timeZero)
	{
		// Stored for createTaskProperties and also passed to the state selection and forecast
		// length panels, so all three use the same time zero.
		this.timeZero = timeZero;
		stateSelectionPanel.setTimeZero(timeZero);
		forecastLengthPanel.setTimeZero(timeZero);
	}

	public ArrayBuilder<IntRange> getMemberIndexRangesBuilder()
	{
		return memberIndexRangesBuilder;
	}

	private void setMemberIndexRangesBuilder(ArrayBuilder<IntRange> memberIndexRangesBuilder)
	{
		this.memberIndexRangesBuilder = memberIndexRangesBuilder;
	}
}
