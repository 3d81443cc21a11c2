/*
 * Builds a Swing panel where the user sets up and starts manual forecast runs by choosing a
 * workflow, an optional what-if scenario or a combination of several, a single T0 or a scheduled
 * or batch run, a priority, a forecast length and an optional cold or warm initial state. run()
 * must be called once before anything else: it creates the scheduled panel, lays out the
 * components in init(), reads the display configuration, fills the combo boxes, wires the
 * listeners and starts the refresh timer. When the user presses Run, control goes through
 * sendForecast, which calls createTaskProperties to turn the widget state into TaskProperties,
 * then dispatchTasks, which hands them to the environment's task dispatcher. The timeZero field is
 * kept in step with the T0 date field, and the cold and warm state fields are shifted by the same
 * amount whenever T0 moves. The what-if scenario list is rebuilt by a timer on the event thread,
 * after data store listeners and focus gains have set a volatile dirty flag.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.ManualForecastColdStateComplexType;
import nl.ixvodex.fews.castor.ManualForecastDisplayComplexType;
import nl.ixvodex.fews.castor.ManualForecastTaskComplexType;
import nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType;
import nl.ixvodex.fews.castor.RunningPredefinedComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.explorer.PopupFrame;
import nl.ixvodex.fews.gui.explorer.TaskRunMessageUtils;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroup;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroups;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.KeyTypedAdapter;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

public class ManualForecastDialog extends JPanel implements TaskPropertiesCreator
	, FewsExplorerPlugin, TitleProvider, ConfigFileConsumer, FewsExplorerSelectionConsumer {
	private static final Logger log = LogManager.getLogger();
	private static final long serialVersionUID = 1L;
	/**
	 * Suffix of every generated id for a combined scenario. getUniqueMergeLookupId returns this
	 * value unchanged when there is no session.
	 */
	private static final String MERGEDWHATIFSCENARIOID = "_mergelookup";

    /**
     * Read once per instance and defaulting to true. When set, the Run button gets focus from a
     * focus listener and the close button is bound to this panel. Otherwise the root pane's
     * default button and the root pane itself are used.
     */
    private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);
	/**
	 * Created at the end of init() and kept up to date with the chosen workflow, scenario and time
	 * step. The macro button sends through it. obtainDisplayConfiguration sets its directory, so
	 * it must already exist when run() reads the configuration.
	 */
	private PreDefinedTaskPropertiesCreator preDefinedTaskPropertiesCreator;
	/**
	 * May be injected through setConfigFile before run(). When still null,
	 * obtainDisplayConfiguration looks the file up itself.
	 */
	private ConfigFile configFile = null;
	
	private final JPanel contentPanel = new JPanel();
	private final JComboBox scenarioComboBox = new JComboBox();
	private final JComboBox workflowComboBox = new JComboBox();
	private final JPanel schedulerOptionsPanel = new JPanel();
	private final ButtonGroup schedulerOptionsButtonGroup = new ButtonGroup();
	private final JRadioButton t0RadioButton = new JRadioButton();
	private final JRadioButton scheduledRadioButton = new JRadioButton();
	/**
	 * T0 field for single forecasts. Its change listener keeps timeZero and the relative state
	 * fields in sync.
	 */
	private final DateField toTextField = new DateField();
	/**
	 * Stays null until run() creates it. init() configures and adds it, so it has to be created
	 * before init() runs.
	 */
	private ScheduledForecastPanel scheduledPanel = null;

	private final ButtonGroup stateSelectionButtonGroup = new ButtonGroup();
	private final ButtonGroup priorityButtonGroup = new ButtonGroup();
	private final ButtonGroup forecastLengthButtonGroup = new ButtonGroup();
	private final JRadioButton normalPriorRadioButton = new JRadioButton();
	private final JRadioButton highPriorRadioButton = new JRadioButton();
	private final JRadioButton defForecastLengthRadioButton = new JRadioButton();
	private final JRadioButton userdefinedForecastLengthRadioButton = new JRadioButton();
	private final JButton sendButton = new JButton();
	private final JButton sendPredefinedButton = new JButton();
	
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JComboBox forecastLengthComboBox = new JComboBox();
	private final JPanel statePanel = new JPanel();
	private final JTextField descriptionTextField = new JTextField();
	private final JLabel descriptionLabel = new JLabel();
	private final JCheckBox initialStateCheckBox = new JCheckBox();
	private final JCheckBox approveCheckBox = new JCheckBox();
    private final JCheckBox runForSelectedLocationsCheckBox = new JCheckBox();
	private final JPanel initialStatePanel = new JPanel();
	private final JRadioButton coldStateRadioButton = new JRadioButton();
	private final JRadioButton warmStateRadioButton = new JRadioButton();
	private final JComboBox stateGroupComboBox = new JComboBox();
	private final JLabel stateGroupLabel = new JLabel();
	private final JLabel coldStateStartLabel = new JLabel();
	private final JLabel warmStateUnitLabel = new JLabel();
	private final JLabel warmStateSELabel = new JLabel();
	private final JLabel workflowLabel = new JLabel();
	private final JLabel scenarioLabel = new JLabel();
	private final JLabel t0Label = new JLabel();
	private final JPanel coldStatePanel = new JPanel();
	private final JPanel warmStatePanel = new JPanel();
	private final JPanel singlePanel = new JPanel();
	private final JPanel priorityPanel = new JPanel();
	private final ParallelFssPanel parallelFssPanel = new ParallelFssPanel();
	private final JPanel forecastLengthPanel = new JPanel();

	private final JButton infoWorkflowButton = new JButton();
	private final JButton combineScenariosButton = new JButton();
	private final JButton infoColdStateButton = new JButton();
		
	//populated from displayconfiguration
	private boolean macrosAccessible = false;
	private boolean sendPredefinedButtonVisible = false;
	
	//populated from displayconfiguration: coldState relative time
	private boolean coldStateConfigured = false;
	private boolean warmStateConfigured = false;
	private TimeUnit coldStateTimeUnit = TimeUnit.DAY;
	private int coldStateMultiplier = 1;

	//populated from displayconfiguration: warmState relative search period
	private TimeUnit warmStateTimeUnit = TimeUnit.DAY;
	/**
	 * Number of warm state time units before T0 at which the search window starts. With the
	 * defaults (DAY, start 2, end 1), the window runs from two days before T0 to one day before
	 * T0.
	 */
	private int warmStateStart = 2;
	private int warmStateEnd = 1;

	//populated from displayconfiguration: forecastLength
	private  TimeUnit forecastLengthTimeUnit = TimeUnit.DAY;
	private int forecastLengthMultiplier = 1;
	
	//populated from displayconfiguration: manualForecastTaskDefaults
	private Map<String,ManualForecastTaskComplexType> taskDefaults = null;
	
    private static final int maxIntNumber = 9999;
	private final NumberField forecastLengthMultiplierTextField = new NumberField(1,1,maxIntNumber,1);
	private final DateField coldStateDateField = new DateField();
	private final DateField warmStateStartDateField = new DateField();
	private final DateField warmStateEndDateField = new DateField();
    private JToolBar toolBar = null;
    private boolean clientTypeStandAlone = false;
    /**
     * Current T0 in milliseconds, snapped to timeStep by getValidTime. setNewTimeZero compares the
     * T0 field against it to detect a real change. run() replaces the initial value with the
     * environment's system time.
     */
    private long timeZero = VirtualTime.currentTimeMillis();
	/**
	 * Static, so it is shared by all instances of this dialog. Each call to run() overwrites it.
	 */
	private static FastDateFormat dateFormat = null;
    private FewsEnvironment environment = null;
    private DataStore dataStore = null;
	private RegionConfig regionConfig = null;
    /**
     * Time step of the environment, set in run(). It is restored whenever the chosen workflow has
     * no cardinal time step of its own.
     */
    private TimeStep cardinalTimeStep = null;
	/**
	 * Time step currently used to customize the date fields and snap their times. It is either
	 * cardinalTimeStep or the chosen workflow's own cardinal time step.
	 */
	private TimeStep timeStep = null;
	/**
	 * True while timeStep holds a workflow's own step. The step is then reverted, and the fields
	 * re-customized, only when the next workflow has no step of its own.
	 */
	private boolean cardinalTimeStepChanged = false;
    private WorkflowDescriptor[] workflowDesciptorsDefault = null;
	private ColdStateGroups coldStateGroups = null;
    /**
     * Kept parallel to the scenario combo box shifted by one position: combo index i above 0 maps
     * to list index i - 1, because index 0 is the "None" entry.
     */
    private ArrayList<WhatIfScenarioDescriptor> whatIfScenarioDescriptors = null;

    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    private boolean allWorkflowsVisible = false;
	/**
	 * Set through the debug menu dialogs and reset to null on every workflow change.
	 * createTaskProperties copies both arrays into each task it builds.
	 */
	private WorkflowPluginActivity[] workflowPluginActivitiesIncludedInNextRun = null;
	private WorkflowPluginActivity[] workflowPluginActivitiesWithDebugLogLevel = null;
	/**
	 * Volatile because the data store listeners may set it outside the event thread, while the
	 * timer reads it and clears it on the event thread.
	 */
	private volatile boolean whatIfScenarioDescriptorsDirty = false;
    private static Messages messages = ManualForecastDialog.getLanguage();
    private boolean alive = false;
	/**
	 * Non-null while a combination of scenarios is chosen. The combo box then shows the joined
	 * names, which are not one of its items, and createTaskProperties merges the scenarios into
	 * one before dispatching.
	 */
	private ArrayList<WhatIfScenarioDescriptor> multipleSelectedScenarios = null;
    /**
     * Set in run() to true when the panel is not hosted in a JTabbedPane. In that case a
     * successful send disposes the panel.
     */
    private boolean closeAfterRun = false;
    private final String title = messages.getString("ManualForecastDialog.ManualForecast");

    /**
     * Set to true by the key and mouse listeners that addManualChangeListeners attaches to the T0
     * field.
     */
    private boolean isManualOverride = false;
    /**
     * Overwritten with timeZero on every timer tick that finds the scenario list marked dirty.
     */
    private long currentTimeZero = Long.MIN_VALUE;


	/**
	 * Rebuilds the scenario list and keeps the user's choice. The chosen descriptor is captured by
	 * index before initWhatIfScenarioDescriptors clears both the list and the combination.
	 * Afterwards a single scenario is reselected by its display text, "None" stays at index 0, and
	 * a combination is restored only if every member still exists. The last step pushes the result
	 * to the predefined task creator.
	 */
	private void updateWhatIfScenarioDescriptors() {
		assert EventQueue.isDispatchThread();
		// calculate updated scenario index
		ArrayList<WhatIfScenarioDescriptor> tempMultipleSelectedScenarios = multipleSelectedScenarios;
		WhatIfScenarioDescriptor selectedWhatIfScenarioDescriptor = null;
		int index = scenarioComboBox.getSelectedIndex();
		// An index of 0 means "None". An index of -1 means a combination, or no selection, is
		// shown.
		if (index > 0)
			selectedWhatIfScenarioDescriptor = whatIfScenarioDescriptors.get(index - 1);
		initWhatIfScenarioDescriptors();
		if (selectedWhatIfScenarioDescriptor != null){
			// Relies on descriptor equality. If the descriptor did not survive the refresh, the
			// rebuilt combo keeps its first item, "None", because adding to an empty combo model
			// selects that item.
			if (whatIfScenarioDescriptors.contains(selectedWhatIfScenarioDescriptor)) {
				WhatIfScenario whatIfScenario = selectedWhatIfScenarioDescriptor.getWhatIfScenario();
				if (whatIfScenario != null) {
					WhatIfScenarioComplexType castorObject = whatIfScenario.getCastorObject();
					String id = castorObject.getName();
					// Uses the same name-or-id rule as initWhatIfScenarioDescriptors, so the text
					// matches the item that was added for this scenario.
					if (id == null || id.isEmpty())
						id = castorObject.getId();
					scenarioComboBox.setSelectedItem(id);
				}
			}
		}
		else if (index == 0){
			scenarioComboBox.setSelectedIndex(0);
		}
		else if (tempMultipleSelectedScenarios != null && !tempMultipleSelectedScenarios.isEmpty() && whatIfScenarioDescriptors.containsAll(tempMultipleSelectedScenarios)){
			multipleSelectedScenarios = tempMultipleSelectedScenarios;
			// While the shown text is not one of the items, getSelectedIndex returns -1, so the
			// scenarioComboBox_actionPerformed call below leaves the restored combination
			// untouched.
			setMultipleSelectedScenariosInScenarioComboBox(multipleSelectedScenarios);
		}
		scenarioComboBox_actionPerformed();
	}

	/**
	 * Clears the scenario combo and its parallel list, and drops any combination. When the data
	 * store has scenario descriptors, it adds "None" followed by each eligible scenario; otherwise
	 * it disables the combo. Callers that need the previous selection must read it before calling
	 * this method.
	 */
	private void initWhatIfScenarioDescriptors() {
		assert EventQueue.isDispatchThread();
		scenarioComboBox.removeAllItems();
		whatIfScenarioDescriptors	= new ArrayList<WhatIfScenarioDescriptor>();
		multipleSelectedScenarios = null;
		if(dataStore.getRuns().getWhatIfScenarioDescriptors() != null){
			scenarioComboBox.setEnabled(true);
			scenarioComboBox.addItem(messages.getString("ManualForecastDialog.None"));
			WhatIfScenarioDescriptor[] whatIfScenarioDescriptorsSorted = WhatIfScenarioUtil.getWhatIfScenarioDescriptorsSorted(dataStore);
			// Checked if scenarios are valid
			for (WhatIfScenarioDescriptor scenarioDescriptor : whatIfScenarioDescriptorsSorted)
				if (scenarioDescriptor.isVisible())
					scenarioDescriptor.getWhatIfScenario();
			// Sorted with the descriptors' natural order. This order decides the combo order and
			// therefore the index mapping that every other method relies on.
			Arrays.sort(whatIfScenarioDescriptorsSorted);
			for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : whatIfScenarioDescriptorsSorted) {
				if (whatIfScenarioDescriptor.isVisible()) {
					WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
					if (whatIfScenario != null && !whatIfScenarioDescriptor.isPendingDeletion()) {
						WhatIfScenarioComplexType castorObject = whatIfScenario.getCastorObject();
						String id = castorObject.getId();
						String name = castorObject.getName();
						if (name == null || name.isEmpty())
							name = id;
						// Skips entries whose display name, user-defined id or descriptor name
						// starts with '_', and entries that are hidden or past their visibility
						// end time. Combined scenarios created with a session get ids starting
						// with '_' from generateUniqueMergeLookupId, so they never appear here.
						if (name.charAt(0) != '_' && whatIfScenario.isVisible() &&
								VirtualTime.currentTimeMillis() < whatIfScenario.getVisibilityEndTime() &&
									whatIfScenarioDescriptor.getUserDefinedId().charAt(0) != '_' && whatIfScenarioDescriptor.getName().charAt(0) != '_') {
							// The item and its descriptor are added together so that the
							// index-minus-one mapping holds.
							scenarioComboBox.addItem(name);
							whatIfScenarioDescriptors.add(whatIfScenarioDescriptor);
						}	
					}	
				} 	
			}
		}
		else{
			scenarioComboBox.setEnabled(false);
		}	
	}

	
    /**
     * Construct the dialog
     */
    private void init() {
        setLayout(borderLayout1);
        contentPanel.setMinimumSize(new Dimension(725, 550));
        contentPanel.setPreferredSize(new Dimension(725, 550));
        contentPanel.setLayout(null);
       
        String tempString = messages.getString("ManualForecastDialog.Combine");
        Insets insets = combineScenariosButton.getInsets();
        int size = getFontMetrics(getFont()).stringWidth(tempString) + insets.left +
              insets.right;

        int defaultButtonWidth = 80;
		int shiftX = 0;
        int defaultInfoButtonX = 780;
        int defaultButtonSpace = 750;
        
        
        // Widths of up to 80 are clamped to exactly 80 with no shift, so short translations keep
        // the default layout.
        if (size < (defaultButtonWidth + 1)) {
            size = defaultButtonWidth;
        }
        else {
			shiftX  = size-defaultButtonWidth;
			defaultButtonSpace -= shiftX;
        }
		
        //DESCRIPTION
        descriptionLabel.setText(messages.getString("ManualForecastDialog.ForecastDescription"));
        descriptionLabel.setDisplayedMnemonic((int)messages.getMnemonic("ManualForecastDialog.ForecastDescription"));
        descriptionLabel.setBounds(new Rectangle(15, 100, defaultButtonSpace,20));
        descriptionLabel.setLabelFor(descriptionTextField);

        descriptionTextField.setBounds(new Rectangle(15, 120, defaultButtonSpace,20));

        //WORKFLOW
        workflowLabel.setText(messages.getString("ManualForecastDialog.Workflow"));
        workflowLabel.setDisplayedMnemonic((int)messages.getMnemonic("ManualForecastDialog.Workflow"));
        workflowLabel.setBounds(new Rectangle(15, 10, defaultButtonSpace,20));
        workflowLabel.setLabelFor(workflowComboBox);

        workflowComboBox.setBounds(new Rectangle(15, 30, defaultButtonSpace,20));
		workflowComboBox.setMaximumRowCount(16);
        workflowComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));

        //WHATIF SCENARIO
        scenarioLabel.setText(messages.getString("ManualForecastDialog.WhatifScenario"));
        scenarioLabel.setDisplayedMnemonic((int)messages.getMnemonic("ManualForecastDialog.WhatifScenario"));
        scenarioLabel.setBounds(new Rectangle(15, 55, defaultButtonSpace,20));
        scenarioLabel.setLabelFor(scenarioComboBox);

        scenarioComboBox.setBounds(new Rectangle(15, 75, defaultButtonSpace, 20));
        scenarioComboBox.setEnabled(false);
        scenarioComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
		scenarioComboBox.setEditable(false);
		scenarioComboBox.setMaximumRowCount(16);
        
		// Fires on programmatic changes too, such as removeAllItems and setSelectedItem during a
		// refresh, not only on user clicks.
		scenarioComboBox.addActionListener(e -> {
					scenarioComboBox_actionPerformed();
        		});
       
        //SCHEDULER OPTIONS
        schedulerOptionsPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString(
                    "ManualForecastDialog.Scheduleroptions")));
        schedulerOptionsPanel.setBounds(new Rectangle(16, 177, 440, 289));
        schedulerOptionsPanel.setLayout(null);
        
        t0RadioButton.setSelected(true);
        t0RadioButton.setText(messages.getString("ManualForecastDialog.Singleforecast"));
        t0RadioButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.Singleforecast"));
        t0RadioButton.setBounds(new Rectangle(12, 20, 420, 21));
        t0RadioButton.addActionListener(this::t0RadioButton_actionPerformed);
        
        scheduledRadioButton.setText(messages.getString("ManualForecastDialog.Scheduledforecast"));
        scheduledRadioButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.Scheduledforecast"));
        scheduledRadioButton.setBounds(new Rectangle(12, 96, 420, 21));
        scheduledRadioButton.addActionListener(this::scheduledRadioButton_actionPerformed);

        toTextField.setBounds(new Rectangle(132, 7, 270, 20));

        // Dereferences scheduledPanel, which only works because run() assigns it before calling
        // init().
        scheduledPanel.setEnabled(false);

        forecastLengthMultiplierTextField.setValue(1);
        forecastLengthMultiplierTextField.setEnabled(false);
        forecastLengthMultiplierTextField.setBounds(new Rectangle(340, 45, 50, 20));

        normalPriorRadioButton.setText(messages.getString("ManualForecastDialog.Normal"));
        normalPriorRadioButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.Normal"));
        normalPriorRadioButton.setBounds(new Rectangle(12, 45, 107, 20));
        normalPriorRadioButton.setSelected(true);
		
        highPriorRadioButton.setText(messages.getString("ManualForecastDialog.High"));
        highPriorRadioButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.High"));
        highPriorRadioButton.setBounds(new Rectangle(12, 20, 107, 20));

        defForecastLengthRadioButton.setText(messages.getString("ManualForecastDialog.Default"));
        defForecastLengthRadioButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.Default"));
        defForecastLengthRadioButton.setBounds(new Rectangle(12, 20, 120, 20));
        defForecastLengthRadioButton.setSelected(true);
        defForecastLengthRadioButton.addActionListener(this::defForecastLengthRadioButton_actionPerformed);

        userdefinedForecastLengthRadioButton.setText(messages.getString("ManualForecastDialog.UserDefined"));
        userdefinedForecastLengthRadioButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.UserDefined"));
        userdefinedForecastLengthRadioButton.setBounds(new Rectangle(12, 45, 120, 20));
        userdefinedForecastLengthRadioButton.addActionListener(this::userdefinedForecastLengthRadioButton_actionPerformed);

		
        // Builds the command row of Run, the macro button, Close and Help, and places it at the
        // bottom, outside the scroll pane.
        jbInitToolbar();
        this.add(toolBar, BorderLayout.SOUTH);

		
        forecastLengthComboBox.setEnabled(false);
        forecastLengthComboBox.setBounds(new Rectangle(145, 45, 180, 20));
		
        approveCheckBox.setText(messages.getString("ManualForecastDialog.Approve"));
        approveCheckBox.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.Approve"));
        approveCheckBox.setBounds(new Rectangle(13, 237, 315, 21));
        approveCheckBox.setEnabled(false);

        runForSelectedLocationsCheckBox.setText(messages.getString("ManualForecastDialog.runForSelectedLocations"));
        runForSelectedLocationsCheckBox.setBounds(new Rectangle(13, 257, 315, 21));


        //STATE SELECTION
        statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString(
                    "ManualForecastDialog.StateSelection")));
        statePanel.setBounds(new Rectangle(469, 177, 440, 289));
        statePanel.setLayout(null);
        initialStateCheckBox.setText(messages.getString("ManualForecastDialog.SelectInitialState"));
        initialStateCheckBox.setMnemonic((int)messages.getMnemonic(
                "ManualForecastDialog.SelectInitialState"));
        initialStateCheckBox.setBounds(new Rectangle(12, 20, 275, 21));
		initialStateCheckBox.addActionListener(event -> {
			initialStateCheckBox_actionPerformed();
		});
		
        initialStatePanel.setEnabled(false);
        initialStatePanel.setBounds(new Rectangle(13, 47, 417, 210));
        initialStatePanel.setLayout(null);
        coldStateRadioButton.setText(messages.getString("ManualForecastDialog.ColdState"));
        coldStateRadioButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.ColdState"));
        coldStateRadioButton.setEnabled(false);
        coldStateRadioButton.setBounds(new Rectangle(0, 6, 351, 20));
        coldStateRadioButton.addActionListener(this::coldStateRadioButton_actionPerformed);
		
        coldStatePanel.setBorder(BorderFactory.createTitledBorder(""));
        coldStatePanel.setBounds(new Rectangle(0, 31, 408, 60));
        coldStatePanel.setLayout(null);
		
        stateGroupLabel.setText(messages.getString("ManualForecastDialog.Type"));
        stateGroupLabel.setDisplayedMnemonic((int)messages.getMnemonic("ManualForecastDialog.Type"));
        stateGroupLabel.setLabelFor(stateGroupComboBox);

        stateGroupLabel.setBounds(new Rectangle(16, 7, 110, 20));
		
        stateGroupComboBox.setEnabled(false);
        stateGroupComboBox.setBounds(new Rectangle(132, 7, 240, 20));
		
        coldStateStartLabel.setText(messages.getString("ManualForecastDialog.RelativeStartTime"));
        coldStateStartLabel.setDisplayedMnemonic((int)messages.getMnemonic(
                "ManualForecastDialog.RelativeStartTime"));
        coldStateStartLabel.setLabelFor(coldStateDateField);

        coldStateStartLabel.setBounds(new Rectangle(16, 31, 110, 20));
        coldStateDateField.setBounds(new Rectangle(132, 31, 240, 20));
        coldStateDateField.setEnabled(false);
		
        infoColdStateButton.setIcon(FewsIcons.HELP);
        infoColdStateButton.setBounds(new Rectangle(380, 7, 20, 20));
        infoColdStateButton.setEnabled(false);
        infoColdStateButton.addActionListener(this::infoColdStateButton_actionPerformed);
		
        warmStateRadioButton.setSelected(true);
        warmStateRadioButton.setText(messages.getString("ManualForecastDialog.WarmState"));
        warmStateRadioButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.WarmState"));
        warmStateRadioButton.setEnabled(false);
        warmStateRadioButton.setBounds(new Rectangle(0, 104, 350, 20));
        warmStateRadioButton.addActionListener(this::warmStateRadioButton_actionPerformed);
		
        warmStateUnitLabel.setText(messages.getString("ManualForecastDialog.StartTime"));
        warmStateUnitLabel.setDisplayedMnemonic((int)messages.getMnemonic(
                "ManualForecastDialog.StartTime"));
        warmStateUnitLabel.setLabelFor(warmStateStartDateField);

        warmStateUnitLabel.setBounds(new Rectangle(16, 20, 110, 20));
		
        warmStateSELabel.setText(messages.getString("ManualForecastDialog.EndTime"));
        warmStateSELabel.setDisplayedMnemonic((int)messages.getMnemonic(
                "ManualForecastDialog.EndTime"));
        warmStateSELabel.setLabelFor(warmStateEndDateField);

        warmStateSELabel.setBounds(new Rectangle(16, 44, 110, 20));

        warmStateStartDateField.setEnabled(false);
        warmStateEndDateField.setEnabled(false);
        warmStateStartDateField.setBounds(new Rectangle(132, 20, 240, 20));
        warmStateEndDateField.setBounds(new Rectangle(132, 44, 240, 20));
		
        t0Label.setText(messages.getString("ManualForecastDialog.TimeZero"));
        t0Label.setDisplayedMnemonic((int)messages.getMnemonic("ManualForecastDialog.TimeZero"));
        t0Label.setLabelFor(toTextField);
        t0Label.setBounds(new Rectangle(16, 7, 110, 20));

        warmStatePanel.setBorder(FewsDialogUtil.getTitledEtchBorder(messages.getString(
                    "ManualForecastDialog.SearchInterval")));
        warmStatePanel.setBounds(new Rectangle(0, 125, 410, 76));
        warmStatePanel.setLayout(null);
        singlePanel.setBorder(BorderFactory.createTitledBorder(""));
        singlePanel.setBounds(new Rectangle(13, 47, 417, 36));
        singlePanel.setLayout(null);

        priorityPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString(
                    "ManualForecastDialog.Priority")));
        priorityPanel.setBounds(new Rectangle(16, 474, 220, 76));
        priorityPanel.setLayout(null);

        infoWorkflowButton.setText(messages.getString("ManualForecastDialog.Info1"));
        infoWorkflowButton.setMnemonic((int)messages.getMnemonic(
                "ManualForecastDialog.Info1"));
        infoWorkflowButton.setBounds(new Rectangle(defaultInfoButtonX - shiftX, 30, size,20));
        infoWorkflowButton.addActionListener(this::infoWorkflowButton_actionPerformed);

		combineScenariosButton.setText(messages.getString("ManualForecastDialog.Combine"));
        combineScenariosButton.setMnemonic((int)messages.getMnemonic(
                "ManualForecastDialog.Combine"));
        combineScenariosButton.setBounds(new Rectangle(defaultInfoButtonX - shiftX, 75, size,20));
        combineScenariosButton.addActionListener(this::combineScenariosButtonActionPerformed);
		
		
        forecastLengthPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString(
                    "ManualForecastDialog.ForecastLength")));
        forecastLengthPanel.setOpaque(false);
        forecastLengthPanel.setBounds(new Rectangle(469, 474, 440, 76));
        forecastLengthPanel.setLayout(null);
		
        // Each group makes its pair of radio buttons mutually exclusive. Single forecast, normal
        // priority, default length and warm state start out selected.
        schedulerOptionsButtonGroup.add(t0RadioButton);
        schedulerOptionsButtonGroup.add(scheduledRadioButton);
        priorityButtonGroup.add(normalPriorRadioButton);
        priorityButtonGroup.add(highPriorRadioButton);
        forecastLengthButtonGroup.add(defForecastLengthRadioButton);
        forecastLengthButtonGroup.add(userdefinedForecastLengthRadioButton);
        stateSelectionButtonGroup.add(coldStateRadioButton);
		stateSelectionButtonGroup.add(warmStateRadioButton);

        contentPanel.add(descriptionTextField);
		contentPanel.add(scenarioLabel);
        contentPanel.add(workflowLabel);
        contentPanel.add(workflowComboBox);        
        contentPanel.add(scenarioComboBox);        
        contentPanel.add(descriptionLabel);
        contentPanel.add(schedulerOptionsPanel);
        schedulerOptionsPanel.add(t0RadioButton);
        schedulerOptionsPanel.add(singlePanel);
        singlePanel.add(t0Label);        
		singlePanel.add(toTextField);        
        schedulerOptionsPanel.add(scheduledRadioButton);
        schedulerOptionsPanel.add(scheduledPanel);
        schedulerOptionsPanel.add(approveCheckBox);
        schedulerOptionsPanel.add(runForSelectedLocationsCheckBox);
        contentPanel.add(statePanel);
		statePanel.add(initialStatePanel);
		initialStatePanel.add(coldStatePanel);
        coldStatePanel.add(infoColdStateButton);
		coldStatePanel.add(stateGroupComboBox);        
		coldStatePanel.add(stateGroupLabel);        
		coldStatePanel.add(coldStateStartLabel);        
		coldStatePanel.add(coldStateDateField);        
		initialStatePanel.add(coldStateRadioButton);
		initialStatePanel.add(warmStateRadioButton);
		initialStatePanel.add(warmStatePanel);        
		warmStatePanel.add(warmStateUnitLabel);        
		warmStatePanel.add(warmStateSELabel);        
		warmStatePanel.add(warmStateStartDateField);        
		warmStatePanel.add(warmStateEndDateField);        
		statePanel.add(initialStateCheckBox);

        contentPanel.add(infoWorkflowButton);
        contentPanel.add(combineScenariosButton);

        contentPanel.add(priorityPanel);
        priorityPanel.add(highPriorRadioButton);
        priorityPanel.add(normalPriorRadioButton);

        contentPanel.add(parallelFssPanel);

        contentPanel.add(forecastLengthPanel);
        forecastLengthPanel.add(defForecastLengthRadioButton);
        forecastLengthPanel.add(userdefinedForecastLengthRadioButton);
        forecastLengthPanel.add(forecastLengthMultiplierTextField);
        forecastLengthPanel.add(forecastLengthComboBox);
        
        // The fixed-size absolute layout sits in a borderless scroll pane, so it scrolls instead
        // of clipping when the panel is smaller than 725 by 550.
        final JScrollPane scrollPane = new JScrollPane(contentPanel);
		scrollPane.setBorder(null);
		add(scrollPane, BorderLayout.CENTER);

	    // Created last, with the environment's date format. It must exist before run() calls
	    // obtainDisplayConfiguration, which may set its predefined directory.
	    preDefinedTaskPropertiesCreator = new PreDefinedTaskPropertiesCreator(environment, environment.getDateFormat(), this);
    }
	
    /**
     * The macro button starts hidden; run() shows it only when the configuration allows.
     * getToolBar appends Close and Help after the two buttons given here.
     */
    private void jbInitToolbar() {
		sendButton.setText(messages.getString("ManualForecastDialog.Run"));
		sendButton.setMnemonic((int)messages.getMnemonic("ManualForecastDialog.Run"));
        sendButton.setBounds(new Rectangle(370, 506, 168, 23));
        sendButton.addActionListener(this::sendButton_actionPerformed);
		
        sendPredefinedButton.setText(messages.getString("ManualForecastDialog.RunPredefinedButton"));
        sendPredefinedButton.setMnemonic((int)messages.getMnemonic(
                "ManualForecastDialog.RunPredefinedButton"));
        sendPredefinedButton.setBounds(new Rectangle(200, 506, 168, 23));
        sendPredefinedButton.setVisible(false);
        sendPredefinedButton.addActionListener(this::sendPredefinedButton_actionPerformed);
		
		List<JButton> buttons = new ArrayList<JButton>();
		buttons.add(sendPredefinedButton);
		buttons.add(sendButton);
		toolBar = getToolBar(buttons);
		toolBar.setFloatable(false);
		
		// In the docking framework, focus on the panel is forwarded to Run. Otherwise Run becomes
		// the root pane's default button, so pressing Enter triggers it.
		if (this.dockingFramework) {
		    this.addFocusListener(new FocusGainedAdapter(event -> getDefaultButton().requestFocusInWindow()));
		}
		else {
		  getRootPane().setDefaultButton(getDefaultButton());
		}
    }
    
    /**
     * A non-negative index means a real item was chosen, so any combination is dropped and the
     * creator gets that scenario, or NONE for index 0. An index of -1, as produced by a
     * combination's text, changes nothing.
     */
    private void scenarioComboBox_actionPerformed() {
        if(scenarioComboBox.getSelectedIndex() >= 0 ){
			multipleSelectedScenarios = null;
			scheduledRadioButton.setEnabled(true);
			int index = scenarioComboBox.getSelectedIndex();
			if( index > 0 )
				preDefinedTaskPropertiesCreator.setWhatIfScenarioDescriptor(whatIfScenarioDescriptors.get(index - 1));
			else
				preDefinedTaskPropertiesCreator.setWhatIfScenarioDescriptor( WhatIfScenarioDescriptor.NONE);
       
        }
    }
	
   
    /**
     * Applies the newly chosen workflow. It clears the debug module selections, switches the time
     * step if the workflow has its own, enables the approve, location and parallel options
     * according to the workflow and permissions, resets the scheduling end time and repeat span,
     * and loads any per-workflow defaults. It is called from the item listener and once directly
     * at the end of run().
     */
    private void workflowComboBox_actionPerformed() {
		workflowPluginActivitiesIncludedInNextRun = null;
		workflowPluginActivitiesWithDebugLogLevel = null;
        Object o = workflowComboBox.getSelectedItem();

        if(o!=null){	  
			final WorkflowDescriptor workflowDescriptor = ((ManualForecastWorkflowDescriptor)o).getWorkflowDescriptor();
			preDefinedTaskPropertiesCreator.setWorkflowDescriptor(workflowDescriptor);
			
            // A workflow's own cardinal time step replaces the current one and re-snaps all date
            // fields, which can move T0.
            if (workflowDescriptor.getCardinalTimeStep() != null) {
				timeStep = workflowDescriptor.getCardinalTimeStep();
			    preDefinedTaskPropertiesCreator.setTimeStep(timeStep);
				customizeDateFields(timeStep);
				cardinalTimeStepChanged = true;
            }
            else {
                // The reverse step runs only once, right after a workflow with its own step;
                // otherwise the environment step is already in place.
                if (cardinalTimeStepChanged) {
                    timeStep = cardinalTimeStep;
                    customizeDateFields(timeStep);
                    cardinalTimeStepChanged = false;
                }
            }

			scheduledPanel.setTimeStep(timeStep);
						
			runForSelectedLocationsCheckBox.setEnabled(workflowDescriptor.isSelectionSpecificCalculationAllowed());
			// Approval is offered only when the workflow allows it and the user holds its approve
			// permission. The auto-approve flag then decides the initial tick.
			if( workflowDescriptor.isAllowApprove() && Permissions.getInstance().hasPermission(workflowDescriptor.getApprovePermission()) ) {
				approveCheckBox.setEnabled(true);
				if( workflowDescriptor.isAutoApprove() )
					approveCheckBox.setSelected(true);
				else
					approveCheckBox.setSelected(false);
			}
			else {
				approveCheckBox.setEnabled(false);
				approveCheckBox.setSelected(false);
			}
			scheduledRadioButton.setEnabled(workflowDescriptor.isSchedulingAllowed());
			// If scheduling is disallowed while the scheduled option was active, single forecast
			// is selected instead.
			if (!scheduledRadioButton.isEnabled() && scheduledRadioButton.isSelected())
				t0RadioButton.setSelected(true);
			
			long defaultSchedulingPeriod = workflowDescriptor.getDefaultSchedulingPeriod();
			// Outside stand-alone mode, when the workflow step is coarser than the environment
			// step, the panel's begin time is used as it is. This matches customizeDateFields,
			// which skips re-customizing the scheduled panel in that case. Otherwise the begin
			// field is snapped to timeStep.
			long scheduleTimeZero = !clientTypeStandAlone && timeStep.getMaximumStepMillis() > cardinalTimeStep.getMaximumStepMillis()? scheduledPanel.getBeginTime() : getValidTime(scheduledPanel.getPeriodBegTextField());
			
			// For example, a begin time at midnight and a default period of 86,400,000 ms give an
			// end time of the next midnight. A non-positive period sets the end equal to the
			// begin.
			if (defaultSchedulingPeriod > 0)
				scheduledPanel.setEndTime(scheduleTimeZero + defaultSchedulingPeriod);
			else
				scheduledPanel.setEndTime(scheduleTimeZero);

			long minSchedulingInterval = workflowDescriptor.getMinSchedulingInterval();
			TimeSpan timeSpan;
			// A positive minimum interval becomes the repeat span. Otherwise 86,400,000 ms (24 ×
			// 60 × 60 × 1000) with the DAY unit is used.
			if (minSchedulingInterval > 0)
				timeSpan = new TimeSpan(minSchedulingInterval, TimeUnit.HOUR);
			else timeSpan = new TimeSpan(86400000L, TimeUnit.DAY);
			
			scheduledPanel.setTimeSpan(timeSpan);
		
			// A workflow with its own defaults entry gets those defaults; any other workflow gets
			// the general configured defaults. A configuration error in an entry is only logged.
			if (taskDefaults != null) {
				final String workflowId = workflowDescriptor.getId();
				ManualForecastTaskComplexType taskDefault = taskDefaults.get(workflowId);
				if (taskDefault != null) {
				    try {
				        displayTaskDefaults(taskDefault);
				    }
				    catch (ValidationException e) {
				        log.error("Config.Error: " + e.getMessage() + '\n' + configFile);
				    }
				}
				else {
					displayGeneralTaskDefaults();
				}
			}
			// Parallel runs need more than one ensemble part and a client that is not stand-alone.
			// createTaskProperties checks the same two conditions again.
			boolean parallelEnabled = workflowDescriptor.getMaxEnsembleParts() > 1 && !clientTypeStandAlone; 
			parallelFssPanel.setWorkflowDescriptor(workflowDescriptor);
			parallelFssPanel.setEnabled(parallelEnabled);

        }
	}
	
	/**
	 * Re-customizes the four date fields for the given step, and the scheduled panel's fields only
	 * in stand-alone mode or when the step is not coarser than the environment step. It then
	 * re-snaps T0; if T0 moved, the state fields are shifted by the same amount.
	 */
	private void customizeDateFields(TimeStep timeStep) {
		this.toTextField.customize(dateFormat, timeStep);
		this.coldStateDateField.customize(dateFormat, timeStep);
		this.warmStateStartDateField.customize(dateFormat, timeStep);
		this.warmStateEndDateField.customize(dateFormat, timeStep);
		if (clientTypeStandAlone || this.timeStep.getMaximumStepMillis() <= cardinalTimeStep.getMaximumStepMillis())
			scheduledPanel.customizeDateFields(timeStep);
				
		long timeZero = setNewTimeZero();
        if (timeZero != Long.MIN_VALUE) 
            adjustColdWarmStateTimes(timeZero);
	}
	
  
	/**
	 * Opens the selector seeded with the current combination or, failing that, with the single
	 * chosen scenario; "None" seeds an empty list. The result is read right after setVisible
	 * returns. An empty or null result clears the combination and selects "None".
	 */
	private void combineScenariosButtonActionPerformed(ActionEvent e) {
		ArrayList<WhatIfScenarioDescriptor> selectedScenarios = multipleSelectedScenarios;
		if( selectedScenarios == null){
			selectedScenarios = new ArrayList<WhatIfScenarioDescriptor>();
			int index = scenarioComboBox.getSelectedIndex();
			if( index > 0 )
   				selectedScenarios.add(whatIfScenarioDescriptors.get(index - 1));
		}
		WhatifScenarioSelectorDialog whatifScenarioSelectorDialog = new WhatifScenarioSelectorDialog(WindowUtils.getParentFrame(this), whatIfScenarioDescriptors, selectedScenarios);
		
		whatifScenarioSelectorDialog.setVisible(true);

		// Assigned before the combo text is set, because the action event fired by that change may
		// consult this field.
		multipleSelectedScenarios = whatifScenarioSelectorDialog.getSelectedItems();
		if( multipleSelectedScenarios != null && !multipleSelectedScenarios.isEmpty() ){
			setMultipleSelectedScenariosInScenarioComboBox(multipleSelectedScenarios);
		}
		else{
			multipleSelectedScenarios = null;
			scenarioComboBox.setSelectedIndex(0);
		}
		
		whatifScenarioSelectorDialog.dispose();
	} 
	
	/**
	 * Shows the names joined by ';', for example "A;B". A null list returns without changes.
	 */
	private void setMultipleSelectedScenariosInScenarioComboBox(ArrayList<WhatIfScenarioDescriptor> selectedScenarios) {
		if (selectedScenarios == null)
			return;
		StringBuilder combinationNameStringBuilder = new StringBuilder();
		for (WhatIfScenarioDescriptor scenarioDescriptor : selectedScenarios ) {
			if (combinationNameStringBuilder.length() > 0)
				combinationNameStringBuilder.append(";");
			combinationNameStringBuilder.append(scenarioDescriptor.getName());
		}
		// A non-editable combo rejects a value that is not one of its items, so editing is
		// switched on just long enough to show the joined text.
		scenarioComboBox.setEditable(true);
		scenarioComboBox.setSelectedItem(combinationNameStringBuilder.toString());
		scenarioComboBox.setEditable(false);
	}
    
	
    /**
     * Shows the chosen workflow's description and its scheduling limits: whether scheduling is
     * allowed, the maximum scheduling period, the minimum repeat interval and the maximum number
     * of runs. Each of the last three is left blank when its value is not positive.
     */
    private void infoWorkflowButton_actionPerformed(ActionEvent e) {
        Object o = workflowComboBox.getSelectedItem();

		if(o!=null){
			WorkflowDescriptor workflowDescriptor = ((ManualForecastWorkflowDescriptor)o).getWorkflowDescriptor();

			FewsInfoDialog infoDialog = new FewsInfoDialog(WindowUtils.getParentFrame(this),messages.getString("ManualForecastDialog.ManualForecast"),true);

			infoDialog.setInfoLabel(workflowDescriptor.getName());

			StringBuffer buffer = new StringBuffer();
			buffer.append(workflowDescriptor.getDescription());
			buffer.append('\n');
			buffer.append(messages.getString("ManualForecastDialog.schedulingAllowed"));
			buffer.append(workflowDescriptor.isSchedulingAllowed());
			buffer.append('\n');
			buffer.append(messages.getString("ManualForecastDialog.maxSchedulingTime"));
			long maxSchedulingPeriod = workflowDescriptor.getMaxSchedulingPeriod();
			if (maxSchedulingPeriod > 0) 
				buffer.append(new TimeSpan(maxSchedulingPeriod, TimeUnit.HOUR));
			buffer.append('\n');
			buffer.append(messages.getString("ManualForecastDialog.minRepeatTime"));
			long minSchedulingInterval = workflowDescriptor.getMinSchedulingInterval();
			if (minSchedulingInterval > 0)
				buffer.append(new TimeSpan(minSchedulingInterval, TimeUnit.HOUR));
			buffer.append('\n');
			buffer.append(messages.getString("ManualForecastDialog.maxRuns"));
			int maxNumber = workflowDescriptor.getMaxNumberRuns();
			if (maxNumber > 0)
				buffer.append(maxNumber);
			infoDialog.setInfoText(buffer.toString());

			infoDialog.showStandardDialog();	
		}
	}


    /**
     * Waits for the environment to finish initializing, with a progress bar, or returns quietly if
     * it does not. The panel is disposed only when the send succeeds and closeAfterRun is set.
     */
    private void sendButton_actionPerformed(ActionEvent e) {
		// wait or return quietly if environment not initialized
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false))
			return;

		if (sendForecast() && closeAfterRun) dispose();
	}

	/**
	 * Resets the creator to the environment's cardinal step before building the predefined tasks;
	 * a null result means there is nothing to send. Dispatch runs on a separate thread named
	 * "_sendPredefined", so the panel may be disposed before the outcome is known.
	 */
	private void sendPredefinedButton_actionPerformed(ActionEvent e) {
	    preDefinedTaskPropertiesCreator.setTimeStep(cardinalTimeStep);
	    TaskProperties[] preDefinedTaskPropertiesArray = preDefinedTaskPropertiesCreator.createTaskProperties();
		if( preDefinedTaskPropertiesArray == null ){
			return;
		}
		
		new Thread(() -> dispatchTasks(preDefinedTaskPropertiesArray), "_sendPredefined").start();
		if( closeAfterRun) 
			dispose();
	}

    private void initialStateCheckBox_actionPerformed() {
		if ( initialStateCheckBox.isSelected() )
			enableDisableInitialStateFields(true);
		else
			enableDisableInitialStateFields(false);
	}
	 
	/**
	 * In stand-alone mode the state panel is retitled for batch runs. The false argument turns off
	 * the T0 fields and turns on the schedule fields.
	 */
	private void scheduledRadioButton_actionPerformed(ActionEvent e) {
		// wait or return quietly if environment not initialized
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false))
			return;

		if (clientTypeStandAlone) statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(
						messages.getString("ManualForecastDialog.StateSelectionBatch")));
		enableDisableScheduleFields(false);
	}

	private void t0RadioButton_actionPerformed(ActionEvent e) {
		if (clientTypeStandAlone) statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(
						messages.getString("ManualForecastDialog.StateSelection")));
		enableDisableScheduleFields(true);
	}

	private void coldStateRadioButton_actionPerformed(ActionEvent e) {
		enableDisableColdStateFields(true);
		enableDisableWarmStateFields(false);
	}
	
	private void warmStateRadioButton_actionPerformed(ActionEvent e) {
		enableDisableColdStateFields(false);
		enableDisableWarmStateFields(true);
	}
	
	private void defForecastLengthRadioButton_actionPerformed(ActionEvent e) {
		enableDisableForecastLengthFields(false);
	}
	
	private void userdefinedForecastLengthRadioButton_actionPerformed(ActionEvent e) {
		enableDisableForecastLengthFields(true);
	}
	
	private void infoColdStateButton_actionPerformed(ActionEvent e) {
		Object o = stateGroupComboBox.getSelectedItem();
        if (o != null) {
			ColdStateGroup group = (ColdStateGroup) o;
			FewsInfoDialog infoDialog = new FewsInfoDialog(WindowUtils.getParentFrame(this),messages.getString("ManualForecastDialog.ManualForecast"),true);
			infoDialog.setInfoLabel(group.toString());

			StringBuffer buffer = new StringBuffer();
			buffer.append(group.getDescription());
			buffer.append('\n');
			
			infoDialog.setInfoText(buffer.toString());
			infoDialog.showStandardDialog();
		}
	}
	
	
	private void enableDisableForecastLengthFields(boolean enable) {
		forecastLengthComboBox.setEnabled(enable);
		forecastLengthMultiplierTextField.setEnabled(enable);
	}


	/**
	 * The argument describes the T0 fields; the scheduled panel's own fields receive the opposite
	 * value.
	 */
	private void enableDisableScheduleFields(boolean enable) {
		toTextField.setEnabled(enable);
		scheduledPanel.enableDisableScheduleFields(!enable);
		scheduledPanel.setEnabled(true);
		t0Label.setEnabled(enable);
	}
	
	
	/**
	 * Disabling turns off both state groups. Enabling turns on both radio buttons but only the
	 * field group that matches the chosen radio, cold or warm.
	 */
	private void enableDisableInitialStateFields(boolean enable) {
		boolean enableColdState = enable;
		boolean enableWarmState = enable;
		coldStateRadioButton.setEnabled(enable);
        warmStateRadioButton.setEnabled(enable);
     
		if( enable ){
			if( coldStateRadioButton.isSelected() )			
				enableWarmState = !enable;   
        	else
				enableColdState = !enable;                
		}
		
		enableDisableColdStateFields(enableColdState);
		enableDisableWarmStateFields(enableWarmState);
	}
	

	private void enableDisableColdStateFields(boolean enable) {
		stateGroupComboBox.setEnabled(enable);
        coldStateDateField.setEnabled(enable);
        stateGroupLabel.setEnabled(enable);
        coldStateStartLabel.setEnabled(enable);
		infoColdStateButton.setEnabled(enable);
	}
	
	private void enableDisableWarmStateFields(boolean enable) {
		warmStateStartDateField.setEnabled(enable);
        warmStateEndDateField.setEnabled(enable);
        warmStateUnitLabel.setEnabled(enable);
        warmStateSELabel.setEnabled(enable);

		// The warm panel's title is recoloured to match, because it has a titled border.
		enableDisableTitledBorder(warmStatePanel, enable);
	}
	
	                        
	/**
     * Obtains overrule properties, such as TaskMacrosAccessible
     * and initializes fields accordingly.
     * Initializes with current Tasks and workflows,
     * creates bindings for the labels to the input fields and adds combo box listener.
     */
    public void run(final FewsEnvironment environment, final String workflowId) throws Exception {
		Arguments.require.notNull(environment);
        this.environment = environment;
		// Must be created before init(), which configures this panel and adds it to the layout.
		scheduledPanel = new ScheduledForecastPanel(environment, this);
        init();
		whatIfScenarioDescriptorsDirty = false;
		dataStore = this.environment.getDataStore();
		dateFormat = this.environment.getDateFormat();
		cardinalTimeStep = this.environment.getSimpleEquidistantTimeStep();
        timeStep = cardinalTimeStep;
        timeZero = this.environment.getSystemTime();
        this.currentTimeZero = this.environment.getSystemTime();

		if (dataStore == null) throw new IllegalArgumentException("Argument 'dataStore' is null.");
		if (dateFormat == null) throw new IllegalArgumentException("Argument 'dateFormat' is null.");
		if (timeStep == null) throw new IllegalArgumentException("Argument 'timeStep' is null.");

		regionConfig = environment.getRegionConfig();
        	
        obtainDisplayConfiguration();
        forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);
        // Appends the date pattern and the default time zone's short name to the single forecast
        // label, so the user knows how to type T0.
        t0RadioButton.setText(t0RadioButton.getText() + " (" + dateFormat.toPattern() + "  " + TimeZoneUtils.getShortDisplayName(TimeZone.getDefault())+")");
        toTextField.customize(dateFormat, timeStep);
        toTextField.setTime(timeZero);
			    
        workflowDesciptorsDefault = getWorkflowDescriptors();
		initWhatIfScenarioDescriptors();
				    
		
    	coldStateGroups =  regionConfig.getColdStateGroups();
    	
		displayWorkflowDescriptors(workflowDesciptorsDefault);
    	
		// Without any runnable workflow the method returns here. No listeners are attached, the
		// timer is not started and alive stays false.
		if (workflowComboBox.getItemCount() == 0) {
            log.warn(messages.getString("ManualForecastDialog.NoWorkflows"));
			return;
        }
    	displayColdStateGroups(coldStateGroups);
		coldStateDateField.customize(dateFormat, timeStep);
	    // The cold state start defaults to coldStateMultiplier cold state units before T0, for
	    // example one DAY unit before T0 with the defaults.
	    coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier);
        
		warmStateStartDateField.customize(dateFormat, timeStep);
		warmStateEndDateField.customize(dateFormat, timeStep);            
        warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateStart);
        warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateEnd);
		
        displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);

    	enableDisableInitialStateFields(false);
    	enableDisableScheduleFields(true);
        // Must be set before initDebugMenu and the first workflowComboBox_actionPerformed call
        // below, because both read it.
        if (this.environment.getClientType() == ClientType.SA) {
            clientTypeStandAlone = true;
            initBatchedForecast();
        }

        if (macrosAccessible) sendPredefinedButton.setVisible(sendPredefinedButtonVisible);
        
        initDebugMenu();
        
        // Added only after the combo is filled, so filling it does not trigger the handler; the
        // first workflow is then applied by the explicit call that follows.
        workflowComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					workflowComboBox_actionPerformed();
				}
            }
        });
        
        workflowComboBox_actionPerformed();
        
        addChangeListeners();
        
        addManualChangeListeners();
        
        this.setMaximumSize(this.getPreferredSize());
		
        // Evaluated after the panel has been given a parent; a tabbed host keeps the panel open
        // after a run.
        closeAfterRun = !(getParent() instanceof JTabbedPane);

		// Every scenario refresh, removal, addition or update only marks the list dirty; the timer
		// does the rebuild on the event thread. The listeners are registered with this panel as
		// owner, which lets dispose remove them.
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = this.environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();
		whatIfScenarioDescriptors.addWhatIfScenarioRefreshListener(this, event -> {
			this.whatIfScenarioDescriptorsDirty = true;
		});
		whatIfScenarioDescriptors.addWhatIfScenarioRemovedListener(this, whatIfScenarioDescriptor -> {
			this.whatIfScenarioDescriptorsDirty = true;
		});
		whatIfScenarioDescriptors.addWhatIfScenarioAddListener(this, whatIfScenarioDescriptor -> {
			this.whatIfScenarioDescriptorsDirty = true;
		});
		whatIfScenarioDescriptors.addWhatIfScenarioUpdateListener(this, whatIfScenarioDescriptor -> {
			this.whatIfScenarioDescriptorsDirty = true;
		});
		// Gaining focus also forces a rebuild, so the list is current whenever the user returns to
		// the panel.
		addFocusListener(new FocusGainedAdapter(event -> this.whatIfScenarioDescriptorsDirty = true));
		updateUiTimer.start();
		alive = true;
    }
	
	/**
	 * True only after run() completes and until dispose() is called.
	 */
	public boolean isAlive() {
    	return alive;
	}

	
	public void toFront() {
        setVisible(true);
	}
	
    
    /**
     * Reads the display configuration into the default fields. A missing file keeps every built-in
     * default. A time unit that cannot be resolved is logged, and the related settings then stay
     * unconfigured, so their multipliers are not read.
     */
    private void obtainDisplayConfiguration() throws Exception {
        try {
            if (configFile == null)
                configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, getClass());
        }
        catch (FileNotFoundException e) {
            return;
        }

        ManualForecastDisplayComplexType config = configFile.unmarshal(ManualForecastDisplayComplexType.class);
          
        RunningPredefinedComplexType runningPredefined = config.getRunningPredefined();
        // The presence of a running-predefined element alone makes macros accessible. Its
        // directory is passed on only if it exists on disk.
        if (runningPredefined != null) {
            macrosAccessible = true;
            sendPredefinedButtonVisible = runningPredefined.getButtonVisible();
            String preDefinedDir = runningPredefined.getDirectory();
            if (preDefinedDir != null) {
                File predefinedDirectory =  new File(preDefinedDir);
                if (predefinedDirectory.exists())
                    preDefinedTaskPropertiesCreator.setTaskPropertiesPredefinedDirectory(predefinedDirectory); 
            }
        }
        
        ManualForecastColdStateComplexType  coldState = config.getColdState();
        if (coldState != null) {            
            String coldStateUnit = coldState.getStartDate().getUnit();
            TimeUnit coldStateTU = TimeUnit.get(coldStateUnit);
            if (coldStateTU == null)
                log.error("No existing coldState time unit specified: " + coldStateUnit);
            else {
                coldStateTimeUnit = coldStateTU;
                coldStateConfigured = true;
            }
            
            if ( coldStateConfigured && coldState.getStartDate().getMultiplier() != null)
                coldStateMultiplier = CastorUtils.parseInt(coldState.getStartDate().getMultiplier(), 0, "startDate");
            
            if (coldState.getStartDate().getDivider() != null) {
                log.warn("Divider is specified for coldState in ManualForecastDisplay configuration, but it is not relevant and will be not used");           
            }
        }
        
        
        ManualForecastWarmStateComplexType warmState = config.getWarmState();
        if (warmState != null) {
            
            String warmStateUnit = warmState.getStateSearchPeriod().getUnit();
            TimeUnit warmStateTU = TimeUnit.get(warmStateUnit);
            if (warmStateTU == null)
                log.error("No existing warmState time unit specified: " + warmStateUnit);
            else {
                warmStateTimeUnit = warmStateTU;
                warmStateConfigured = true;                
            }
            
            // Math.abs makes negative and positive values mean the same distance before T0; for
            // example, a start of -3 becomes 3.
            if (warmStateConfigured && warmState.getStateSearchPeriod().getStart() != null )
                warmStateStart = Math.abs(CastorUtils.parseInt(warmState.getStateSearchPeriod().getStart(), 0, "start")); 
            if (warmStateConfigured && warmState.getStateSearchPeriod().getEnd() != null)
                warmStateEnd = Math.abs(CastorUtils.parseInt(warmState.getStateSearchPeriod().getEnd(), 0, "end"));
        }

        
        TimeSpanComplexType forecastLength = config.getForecastLength();
        if( forecastLength != null) {        	
            
            String unit = forecastLength.getUnit();
            TimeUnit timeUnit = TimeUnit.get(unit);
            if( timeUnit == null)
                log.error("No existing forecast length unit specified: " + unit);
            else {
                forecastLengthTimeUnit = timeUnit;                
                forecastLengthMultiplier = CastorUtils.parseInt(forecastLength.getMultiplier(), 0, "multiplier");
               
                if (forecastLength.getDivider() != null) {
                    log.warn("Divider is specified for forecast length in ManualForecastDisplay configuration, but it is not relevant and will be not used");           
                }
            }
        }
        
        
        // Per-workflow defaults are built only when there are task entries, so taskDefaults stays
        // null otherwise.
        if( config.getTaskCount() > 0){
        	ManualForecastTaskComplexType[] taskDefaultsCastor = config.getTask();
        	taskDefaults = createTaskDefaults(taskDefaultsCastor);
        }
    }
    
    
    /**
     * Maps workflow ids to their defaults entry. Entries for unknown workflows are logged and left
     * out, and a divider in a time span only causes a warning. A later entry for the same workflow
     * id replaces an earlier one, because HashMap.put overwrites.
     */
    private Map<String,ManualForecastTaskComplexType> createTaskDefaults(ManualForecastTaskComplexType[] taskDefaultsCastor) {
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
    	HashMap<String,ManualForecastTaskComplexType> map = new HashMap<String,ManualForecastTaskComplexType>(0);
        for (ManualForecastTaskComplexType task : taskDefaultsCastor) {
            String workflowId = task.getWorkflowId();
            if( workflowDescriptors.get(workflowId) == null)
                log.error("manualForecastDisplay config file: "+" workflow Id "+workflowId+" does not exist !");
            else {
                ManualForecastColdStateComplexType coldState = task.getColdState();
                if (coldState != null) checkTimeSpanConfig(coldState.getStartDate());
                
                TimeSpanComplexType forecastLength = task.getForecastLength();
                if (forecastLength != null) checkTimeSpanConfig(forecastLength);
                
                map.put(workflowId, task);
            }
        }
    	return map;
    }
	
	 /**
	  * Collects the visible workflows, or all workflows when the debug option "Show all workflows"
	  * is on. Permission filtering happens later, in displayWorkflowDescriptors.
	  */
	 private WorkflowDescriptor[] getWorkflowDescriptors() {
        ArrayList<WorkflowDescriptor> workflows = new ArrayList<WorkflowDescriptor>();
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        if (workflowDescriptors != null) {
            Iterator iterator=workflowDescriptors.iterator();
            while (iterator.hasNext()){
                WorkflowDescriptor workflowDescriptor = (WorkflowDescriptor)iterator.next();
                if (workflowDescriptor.isVisible() || allWorkflowsVisible)
                    workflows.add(workflowDescriptor);
            }
        }
		return WorkflowDescriptor.clasz.newArrayFrom(workflows);
	}
    
    /**
     * Returns the ids of the explorer's selected locations only when the location checkbox is both
     * ticked and enabled and a selection exists; in every other case it returns null.
     */
    private String[] getSelectedLocations() {
		if (runForSelectedLocationsCheckBox.isSelected() && runForSelectedLocationsCheckBox.isEnabled() && selection != null) {
        	Locations selectedLocations = selection.getLocations();
			if( selectedLocations != null ){
				String[] locationsId = new String[selectedLocations.size()]; 
				for( int i = 0; i < selectedLocations.size(); i++ ){
					Location locationAux = selectedLocations.get(i);
					locationsId[i] = locationAux.getId();
				}
				return locationsId;
			}
			else
				return null;
		}
		return null;
	}

	/**
	 * Called by the explorer whenever its selection changes. The stored value is read when a run
	 * is sent.
	 */
	public void setFewsExplorerSelection(FewsExplorerSelection selection) {
		this.selection = selection;
    }
    private FewsExplorerSelection selection;
    
    /**
     * Lists only the workflows for which the user holds both the run and the view permission. Each
     * item wraps its descriptor so the combo shows the environment's id, name and description
     * label.
     */
    private void displayWorkflowDescriptors(WorkflowDescriptor[] workflowDescriptors) {
        workflowComboBox.removeAllItems();
        
        for (WorkflowDescriptor workflowDescriptor : workflowDescriptors) {
            if (Permissions.getInstance().hasPermission(workflowDescriptor.getRunPermission()) &&
				Permissions.getInstance().hasPermission(workflowDescriptor.getViewPermission())) {
				String idNameDescription = environment.getIdNameDescription(workflowDescriptor.getId(), workflowDescriptor.getName(), workflowDescriptor.getDescription());
                ManualForecastWorkflowDescriptor desc = new ManualForecastWorkflowDescriptor(workflowDescriptor, idNameDescription);
	            workflowComboBox.addItem(desc);
            }	
        }            
    }
    
    /**
     * A group with a blank name is added as its id string instead of as the group object;
     * createColdStateSelection handles both item types.
     */
    private void displayColdStateGroups(ColdStateGroups cSgroups) {        
        for (Iterator iterator = cSgroups.iterator(); iterator.hasNext(); ) {
            ColdStateGroup group = (ColdStateGroup)iterator.next();
            String groupName = group.getName();
            if (groupName==null || groupName.trim().length()==0)
                stateGroupComboBox.addItem(group.getId());
            else
                stateGroupComboBox.addItem(group);
        }
    }
    
    private void initBatchedForecast() {
		scheduledRadioButton.setText(messages.getString("ManualForecastDialog.BatchForecast") +" (" + dateFormat.toPattern() + "  " + TimeZoneUtils.getShortDisplayName(TimeZone.getDefault())+")");
		scheduledPanel.initBatchedForecast();
    }
    
    /**
     * Refills the combo with six units, from minute to year, and selects the one whose name
     * matches. When none matches, the first unit stays selected, because adding to an empty combo
     * model selects it.
     */
    private static void displayTimeUnits(JComboBox combo, TimeUnit selected) {
		combo.removeAllItems();
        
		TimeUnitWrapper wrapperSelected = null;
		TimeUnitWrapper wrapper = new TimeUnitWrapper(TimeUnit.MINUTE);
		combo.addItem(wrapper);
		if( selected.getName().equals(TimeUnit.MINUTE.getName()))
			wrapperSelected = wrapper;
		wrapper = new TimeUnitWrapper(TimeUnit.HOUR);
		combo.addItem(wrapper);
		if( selected.getName().equals(TimeUnit.HOUR.getName()))
			wrapperSelected = wrapper;
		wrapper = new TimeUnitWrapper(TimeUnit.DAY);
		combo.addItem(wrapper);
		if( selected.getName().equals(TimeUnit.DAY.getName()))
			wrapperSelected = wrapper;
		wrapper = new TimeUnitWrapper(TimeUnit.WEEK);
		combo.addItem(wrapper);
		if( selected.getName().equals(TimeUnit.WEEK.getName()))
			wrapperSelected = wrapper;
		wrapper = new TimeUnitWrapper(TimeUnit.MONTH);
		combo.addItem(wrapper);
		if( selected.getName().equals(TimeUnit.MONTH.getName()))
			wrapperSelected = wrapper;
		wrapper = new TimeUnitWrapper(TimeUnit.YEAR);
		combo.addItem(wrapper);
		if( selected.getName().equals(TimeUnit.YEAR.getName()))
			wrapperSelected = wrapper;
		if( wrapperSelected != null)
			combo.setSelectedItem(wrapperSelected);
    }

    
    /**
     * Returns the cold start as an offset from T0, negative meaning earlier. When a minimum is
     * configured and the start lies closer to T0 than that minimum, a message is shown and 0 is
     * returned, which createColdStateSelection then rejects. For example, with DAY × 2 configured,
     * a start one day before T0 is too close.
     */
    private long createColdStateRelativeTime(boolean configured, long timeZero) {
        long coldStartDateTime = getRelativeStateTime(coldStateDateField, timeZero);
        if (coldStartDateTime < 0L && configured && Math.abs(coldStartDateTime) < coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier) {
            JOptionPane.showMessageDialog(this, messages.getString("ManualForecastDialog.ColdStateStartDateError") + coldStateTimeUnit.getName() + " * " + coldStateMultiplier,
                messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);   
            coldStartDateTime = 0L;
        }
        
        return coldStartDateTime;
    }
    
    /**
     * Builds a window only when the start lies before the end and the end is not after T0. For
     * example, starts of -2 days and -1 day are accepted with DAY × 2 configured, while a start of
     * -1 day is rejected with a message. In every failing case null is returned.
     */
    private RelativePeriod createWarmStateSearchPeriod(boolean configured, long timeZero) {
        long searchStartTime = getRelativeStateTime(warmStateStartDateField, timeZero);
        long searchEndTime = getRelativeStateTime(warmStateEndDateField, timeZero);
        RelativePeriod searchPeriod = null;
        if (searchStartTime < searchEndTime && searchEndTime <= 0L) {
            searchPeriod = new RelativePeriod(searchStartTime, searchEndTime);
            if (configured && Math.abs(searchStartTime) < warmStateTimeUnit.getMaximumMillis() * warmStateStart) {
                JOptionPane.showMessageDialog(this, messages.getString("ManualForecastDialog.WarmStateStartDateError") + warmStateTimeUnit.getLocaleName()  + " * " + warmStateStart,
                    messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE); 
                searchPeriod = null;                
            }
        }
        return searchPeriod;
    }
    
    
    /**
     * Snaps the field to the time step and returns its offset from the given T0. A time after T0
     * gives 0. For example, with an hourly step, T0 at 12:00 and the field at 10:00, the result is
     * -7,200,000.
     */
    private long getRelativeStateTime(DateField stateDateField, long timeZero) {        
        long stateTime = getValidTime(stateDateField);
        if (stateTime > timeZero)
            return 0;
        else
            return stateTime - timeZero;        
    }
    
    /**
     * Returns 0 when the multiplier is 0 or no unit is chosen; otherwise it returns the unit's
     * maximum millis times the multiplier. For example, HOUR with a multiplier of 6 gives six hour
     * units. A result of 0 then fails any positive minimum forecast length.
     */
    private static long createSpanFromUnitAndMultiplier(JComboBox unitCombo, NumberField multiplierTextField) {
		
      if (multiplierTextField.getLongNumber() == 0)
          return 0;
      TimeUnitWrapper wrapper = (TimeUnitWrapper)unitCombo.getSelectedItem();
      if( wrapper == null)
          return 0;
      long multiplier = multiplierTextField.getLongNumber();
      assert(multiplier >= 1);
      return wrapper.getTimeUnit().getMaximumMillis() * multiplier;
    }
    
    /**
     * The default cold state group is passed as a null id, any other group by its id. A missing
     * group selection, or a start offset that is not negative, shows a message and returns null,
     * which makes the task invalid.
     */
    private ColdStateSelection createColdStateSelection(long timeZero) {
        if( stateGroupComboBox.getSelectedIndex() > -1) {
            Object selected = stateGroupComboBox.getSelectedItem();
            ColdStateGroup coldStateGroup;
            if (selected instanceof String)
                coldStateGroup = coldStateGroups.get((String)selected);
            else
                coldStateGroup = (ColdStateGroup)selected; 
            
            long coldStartDateTime = createColdStateRelativeTime(coldStateConfigured, timeZero);
            if (coldStartDateTime < 0L) {
                String selectedColdStateGroupId = (coldStateGroup == coldStateGroups.getDefaultGroup())? null : coldStateGroup.getId();
		    	return new ColdStateSelection(selectedColdStateGroupId, coldStartDateTime, true);
            }
            else
                JOptionPane.showMessageDialog(this, messages.getString("ManualForecastDialog.4"),
				messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
        }
		else
			JOptionPane.showMessageDialog(this, messages.getString("ManualForecastDialog.5"),
				messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
        return null;
    }
    
    private WarmStateSelection createWarmStateSelection(long timeZero) {
        RelativePeriod searchPeriod = createWarmStateSearchPeriod(warmStateConfigured, timeZero);
        if (searchPeriod != null)
            return new WarmStateSelection(searchPeriod);
        else
            JOptionPane.showMessageDialog(this, messages.getString( "ManualForecastDialog.6"),
				    messages.getString( "ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
        return null;
    }
	
	
	/**
	 * A description that is blank after trimming becomes null, so the task keeps no description.
	 */
	private String createForecastDescription() {
		String description = descriptionTextField.getText().trim();
		return (description == null || description.trim().isEmpty()) ? null : description;
	}
	
	/**
	 * Used for single and scheduled runs, where initial states are searched relative to the same
	 * T0.
	 */
	private TaskProperties createTaskProperties(boolean singleForecast, long timeZero) {
		return createTaskProperties(singleForecast, timeZero, timeZero);
	}

    /**
     * Without a session, the fixed suffix is returned as it is. Otherwise the id is '_' + session
     * id + '_' + i + suffix, cut to 60 characters. For example, session S1 with i = 0 gives
     * "_S1_0_mergelookup". The leading '_' keeps such ids out of the scenario list.
     */
    private static String generateUniqueMergeLookupId(SystemActivityDescriptor session, int i) {
		if (session == null){
			return MERGEDWHATIFSCENARIOID;
        }
		else {
			String string = '_' + session.getId() + '_' + i + MERGEDWHATIFSCENARIOID;
			return string.length() < 60 ? string : string.substring(0,60);
		}
    }


	private String getUniqueMergeLookupId() {
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
		SystemActivityDescriptor session = environment.getSession();
		// Tries i = 0, 1, 2, ... and returns the first candidate not already used as a
		// user-defined id, ignoring case. Without a session the fixed id is returned as is.
		for(int i = 0; ; ++i) {
			String id = generateUniqueMergeLookupId(session, i);
			if (session == null || !whatIfScenarioDescriptors.containsUserDefinedIdIgnoreCase(id)) return id;
		}
    }

    /**
     * Merges the chosen scenarios into one hidden scenario that is marked for deletion. Names are
     * chained with ',' and ids with '_', each cut to 64 characters, so A and B give the name
     * "A,B". The scenario contents are combined one by one. A null member shows an error; a
     * scenario missing from the database is logged; both return null.
     */
    private WhatIfScenarioDescriptor mergeScenarios(){
		if( multipleSelectedScenarios == null)
			return null;
		
		//castor WhatIfScenarioComplexType
		WhatIfScenarioComplexType mergeCastorScenario = new WhatIfScenarioComplexType();
		mergeCastorScenario.setIsVisible(false);
		mergeCastorScenario.setIsPendingDeletion(true); // ensure that this scenario is never used by other users
		for( int i = 0; i < multipleSelectedScenarios.size(); i++ ){
			WhatIfScenarioDescriptor scenarioDescriptorAux = multipleSelectedScenarios.get(i);
			if( scenarioDescriptorAux == null){
				JOptionPane.showMessageDialog(this, messages.getString( "ManualForecastDialog.WhatifScenarioMerge"),
						messages.getString( "ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
				return null;
			}
			WhatIfScenario scenarioAux = scenarioDescriptorAux.getWhatIfScenario();
			if( scenarioAux == null) {
				log.error("What if scenario no longer in database " + scenarioDescriptorAux.getUserDefinedId());
				return null;
			}
			WhatIfScenarioComplexType mergeScenarioAux = scenarioAux.getCastorObject();
			String newName = mergeScenarioAux.getName(); 
            String idAux = mergeScenarioAux.getId();
			
			// On the first pass the merged object has no name or id yet, so it takes the first
			// scenario's values as they are.
			if( mergeCastorScenario.getName() != null ){
				newName = mergeCastorScenario.getName()+","+mergeScenarioAux.getName();
				if( newName.length() >= 64)
					newName = newName.substring(0, 64);
			}
			if( mergeCastorScenario.getId() != null ){
				idAux = mergeCastorScenario.getId()+"_"+mergeScenarioAux.getId();
				if(idAux.length() >= 64)
					idAux = idAux.substring(0, 64);
			}
			mergeCastorScenario.setName(newName);
			mergeCastorScenario.setId(idAux);
			
			WhatIfCastorUtils.combineWhatIfScenarioComplexTypes(mergeScenarioAux, mergeCastorScenario);
		}

        // The chained id is replaced there by a unique lookup id, so it only lives until this
        // call.
        return createCombinedWhatIfScenarioDescriptor(mergeCastorScenario);

    }

    /**
     * Gives the merged scenario a unique lookup id, which also becomes its description. An
     * existing descriptor with that id, matched ignoring case, is reused by replacing its XML and
     * updating it; otherwise a new descriptor is added. If adding fails, an error is shown and
     * null is returned. If the update fails, an error is shown but the reused descriptor is still
     * returned.
     */
    private WhatIfScenarioDescriptor createCombinedWhatIfScenarioDescriptor(WhatIfScenarioComplexType mergeCastorScenario) {
        WhatIfScenario mergeScenario = WhatIfScenario.createFromCastor(mergeCastorScenario);
        String mergedScenarioId = getUniqueMergeLookupId();
		mergeScenario.getCastorObject().setId(mergedScenarioId);
		mergeScenario.getCastorObject().setDescription(mergedScenarioId);

		WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        WhatIfScenarioDescriptor mergeScenarioDescriptor =  whatIfScenarioDescriptors.getByUserDefinedIdIgnoreCase(mergedScenarioId);

        if( mergeScenarioDescriptor == null){
			try{
                mergeScenarioDescriptor = whatIfScenarioDescriptors.add(environment.getSession(), mergeScenario, true);
            }
        	catch( Exception e ){
				JOptionPane.showMessageDialog(this, messages.getString( "ManualForecastDialog.WhatifScenarioMerge"),
						messages.getString( "ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
        	}
        }
		else{
        	mergeScenarioDescriptor.setWhatIfXml(mergeScenario);
			try{
        		whatIfScenarioDescriptors.updateOneOffWhatIfScenarioDescriptor(mergeScenarioDescriptor);
        	}
			catch( DataStoreException e ){
				JOptionPane.showMessageDialog(this, messages.getString( "ManualForecastDialog.WhatifScenarioMerge"),
						messages.getString( "ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
			}
		}
        return mergeScenarioDescriptor;
    }
    
    /**
     * Turns the widget state into one TaskProperties for the chosen workflow. It returns null when
     * no workflow is chosen, when the user-defined length is out of range, when the scheduled
     * panel cannot build a task type, or when the requested initial state cannot be built. The
     * scheduled panel can call it with a separate initial state time, because this class is the
     * panel's task properties creator.
     */
    public TaskProperties createTaskProperties(boolean singleForecast, long timeZero, long initialStateTime) {

		boolean ok = true;
		TaskProperties taskProperties = null;
		Object selectedWorkflowItem = workflowComboBox.getSelectedItem();

		if( selectedWorkflowItem != null ){
			WorkflowDescriptor workflowDescriptor = ((ManualForecastWorkflowDescriptor)selectedWorkflowItem).getWorkflowDescriptor(); 
			int scenarioIndex = scenarioComboBox.getSelectedIndex();

			// If the merge fails, the task is built without any scenario.
			if(multipleSelectedScenarios != null){
		    	WhatIfScenarioDescriptor mergeScenarioDescriptor = mergeScenarios();
				if(mergeScenarioDescriptor != null){
		    		taskProperties = new TaskProperties(workflowDescriptor,mergeScenarioDescriptor);
				}
				else{
					taskProperties = new TaskProperties(workflowDescriptor);
				}
			}
			else if( scenarioIndex > 0 ) {
			    taskProperties = new TaskProperties(workflowDescriptor, this.whatIfScenarioDescriptors.get(scenarioIndex - 1));
				WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
				try{
            		// Touches the chosen scenario in the data store; a failure is only logged and
            		// does not stop the run.
            		whatIfScenarioDescriptors.touchWhatIfScenarioDescriptor((WhatIfScenarioDescriptor)this.whatIfScenarioDescriptors.get(scenarioIndex - 1));
           		}
				catch(DataStoreException e){
					log.warn("Could not touch WhatIfScenario" + this.whatIfScenarioDescriptors.get(scenarioIndex - 1), e);
            	}
    		}
			else {
				taskProperties = new TaskProperties(workflowDescriptor);
			}	
		 			
			taskProperties.setMakeForecastCurrent(approveCheckBox.isSelected());
            
		    // The default length option sets no length, so the workflow's own length applies.
		    if (userdefinedForecastLengthRadioButton.isSelected()) {
				long forecastLengthTime = createSpanFromUnitAndMultiplier(forecastLengthComboBox, forecastLengthMultiplierTextField);
                long minLength = workflowDescriptor.getMinForecastLength();
                long maxLength = workflowDescriptor.getMaxForecastLength();
                
		    	// For example, a 12-hour length against a one-day minimum shows the formatted
		    	// minimum and returns null.
		    	if (forecastLengthTime < minLength ) {
					JOptionPane.showMessageDialog(this, TextUtils.format(getLanguage().getString("ManualForecastDialog.minForecastLength"), DateUtils.formatTimeSpanMillis(minLength)),
						messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
					return null;
                }
                if (forecastLengthTime > maxLength ) {
					JOptionPane.showMessageDialog(this, TextUtils.format(getLanguage().getString("ManualForecastDialog.maxForecastLength"), DateUtils.formatTimeSpanMillis(workflowDescriptor.getMaxForecastLength())),
						messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
					return null;
				}
				taskProperties.setForecastLength(forecastLengthTime);
            }
			
			if (normalPriorRadioButton.isSelected()) taskProperties.setForecastPriority(ForecastPriority.NORMAL);
			else taskProperties.setForecastPriority(ForecastPriority.HIGH);
			
			// Ensemble parts are set only when the workflow allows more than one and the user
			// chose a parallel run outside stand-alone mode.
			if (workflowDescriptor.getMaxEnsembleParts() > 1  && parallelFssPanel.isRunWorkflowInParallelButtonSelected() && !clientTypeStandAlone){
					taskProperties.setEnsembleParts(parallelFssPanel.getNrOfFss());
			}
			
			String description = createForecastDescription();
			if (description != null) taskProperties.setDescription(description);
			
        	// A single task starts at the given T0. A scheduled task gets its timing from the
        	// scheduled panel instead.
        	if (singleForecast){
				taskProperties.setTaskType(new SingleTask(new Date(timeZero)));
			}
        	else {
            	Object item = selectedWorkflowItem;
            	if(item == null){
                	// not valid
					return null;
				}
            	else {
               		WorkflowDescriptor scheduleWorkflowDescriptor= ((ManualForecastWorkflowDescriptor)item).getWorkflowDescriptor();
					ScheduledTask scheduledTaskType = scheduledPanel.createScheduledTaskType(scheduleWorkflowDescriptor);
					if( scheduledTaskType != null )
                		taskProperties.setTaskType(scheduledTaskType);
					else
						ok = false;
				}
			}
			
        	// The state selection replaces the ok flag, so any failure to build the cold or warm
        	// selection turns the whole result into null.
        	if ( ok && initialStateCheckBox.isSelected() ) {
				ok = false;
            	if (coldStateRadioButton.isSelected()) {
                	ColdStateSelection coldStateSelection = createColdStateSelection(initialStateTime);
                	if (coldStateSelection != null) {
                    	taskProperties.setStateSelection(coldStateSelection);
                    	ok = true;
                	}
            	}
				else{
                	WarmStateSelection warmStateSelection = createWarmStateSelection(initialStateTime);
                    if (warmStateSelection != null) {
                        taskProperties.setStateSelection(warmStateSelection);
                        ok = true;
					}
				}
			}  
		}
    	
    	if (!ok) {
			taskProperties = null;
		}

	    // Both debug module selections are converted even when they are null, which happens when
	    // no debug choice has been made.
	    if (taskProperties != null) {
	    	taskProperties.setModuleInstanceIdsIncludedInRun(FewsUtils.getModuleInstanceDescriptors(workflowPluginActivitiesIncludedInNextRun));
	    	taskProperties.setModuleInstancesWithDebugLogLevel(FewsUtils.getModuleInstanceDescriptors(workflowPluginActivitiesWithDebugLogLevel));
	    }

		return taskProperties;
	}
	
	/**
	 * Builds and dispatches the tasks for the chosen mode and reports whether dispatching
	 * succeeded. Scheduled mode outside stand-alone builds one scheduled task; single mode builds
	 * one single task; any other case, which is stand-alone batch mode, asks the scheduled panel
	 * for an array. Every task gets the same location selection.
	 */
	private boolean sendForecast() {
		boolean ok = false;
		// With location-restricted runs enabled but nothing selected, the run is refused with only
		// a log line and no dialog.
		if( runForSelectedLocationsCheckBox.isSelected() && runForSelectedLocationsCheckBox.isEnabled() && (selection == null || selection.getLocations() == Location.NONE)){
			log.info("No locations selected run will not start");
			return false;
		}

		String[] locationSelectionIds = getSelectedLocations();
		if (scheduledRadioButton.isSelected() && !clientTypeStandAlone) {
			TaskProperties taskProperties = createTaskProperties(false, timeZero);
			if (taskProperties != null) {
				taskProperties.setLocationSelection(locationSelectionIds);
				ok = dispatchTask(taskProperties);
			}
		} else if (t0RadioButton.isSelected()){
		    TaskProperties taskProperties = createTaskProperties(true, timeZero);
			if (taskProperties != null) {
				taskProperties.setLocationSelection(locationSelectionIds);
				ok = dispatchTask(taskProperties);
			}
		} 
		else {
			TaskProperties[] taskPropertiesArray = scheduledPanel.createTaskPropertiesArray(this);
			if (taskPropertiesArray != null) {
				for(TaskProperties taskProperties : taskPropertiesArray){
					taskProperties.setLocationSelection(locationSelectionIds);
				}
				// An empty batch shows an error dialog, while a null batch returns false silently.
				if (taskPropertiesArray.length > 0){
					ok = dispatchTasks(taskPropertiesArray);
				}
				else {
					JOptionPane.showMessageDialog(this, messages.getString( "ManualForecastDialog.8"),
					messages.getString( "ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		return ok;
	}

	

	/**
	 * Wraps one task in an array so that single and batch runs share the same dispatch path.
	 */
	private boolean dispatchTask(TaskProperties taskProperties) {
		TaskProperties[]taskPropertiesArray = new TaskProperties[1];
		taskPropertiesArray[0] = taskProperties;
		return dispatchTasks(taskPropertiesArray);
	}

	/**
	 * Announces only the first task: the start info uses the first due time for scheduled tasks
	 * and T0 otherwise, a popup appears only when the panel is hosted in tabs with notifications
	 * enabled, and a log line is written. All tasks are then sent to the dispatcher in one call. A
	 * TaskDispatcherException is logged with the first task's start info and shown in a dialog,
	 * and false is returned.
	 */
	private boolean dispatchTasks(TaskProperties[] taskPropertiesArray) {
		String startMessage = null;
		for (TaskProperties taskProperties : taskPropertiesArray) {
			final String startInfo;
			if (taskProperties.getTaskType() instanceof ScheduledTask)
                startInfo = dateFormat.format(new Date(
                    taskProperties.getFirstDueTime())) + " " + taskProperties.getWorkflowId();
			else
				startInfo = dateFormat.format(new Date(taskProperties.getTime0(timeZero))) + " " + taskProperties.getWorkflowId();
			if (startMessage == null) startMessage = startInfo;
			String message = TextUtils.format(getLanguage().getString("ManualForecastEventType.Started"), startInfo);
			if (getParent() instanceof JTabbedPane && environment.isNotificationEnabled()) {
				PopupFrame.popup(TaskRunMessageUtils.getTaskRunDispatchedMessage(taskProperties, false), 1);
			}
			log.info("ManualForecast.Started: " + message);
			// only the first task is announced
			break;
		}
		boolean ok = true;
        try {
			environment.getTaskDispatcher().dispatchAll(taskPropertiesArray, null, regionConfig);
        }
        catch (TaskDispatcherException e) {
			ok = false;
			log.error("ManualForecast.Failed: " +
							TextUtils.format(getLanguage().getString("ManualForecastEventType.Failed"), startMessage, ExceptionUtils.getMessage(e)), e);
            JOptionPane.showMessageDialog(this, messages.getString("ManualForecastDialog.9") + ExceptionUtils.getMessage(e),
                messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
        }
		return ok;
	}

    private ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(this), 3, "Manual Forecast Display");
    }
    
    private JButton getDefaultButton() {
    	return sendButton;
	}

    /**
     * @return messages object for this plugin
     */
    public static Messages getLanguage() {
        if(messages==null)
            initLanguage();
        return messages;
    }
    private static void initLanguage() {
        messages = Messages.initLanguage(ManualForecastDialog.class.getPackage().getName(), "messages");
    }
    
    /**
     * Logs the states that the chosen workflow can see at the current T0, using the current module
     * runs. The menu entry exists only in stand-alone mode.
     */
    private void debugLogAvailableStateTimesActionListener(ActionEvent evt) {
		Object o = workflowComboBox.getSelectedItem();
		if(o==null) return;
		
		final WorkflowDescriptor workflowDescriptor = ((ManualForecastWorkflowDescriptor)o).getWorkflowDescriptor();

		FewsUtils.logVisibleStates(dataStore, regionConfig, workflowDescriptor,
								   dataStore.getRuns().getModuleRunDescriptors().getCurrents(), timeZero, System.currentTimeMillis(), this);
    }
    
    /**
     * Logs every time zero stored for the chosen workflow, or one line saying none were found.
     */
    private void debugLogAvailableTimeZerosActionListener(ActionEvent evt) {
		Object o = workflowComboBox.getSelectedItem();
		if(o==null) return;
		
		final WorkflowDescriptor workflowDescriptor = ((ManualForecastWorkflowDescriptor)o).getWorkflowDescriptor();
		long[] timeZeros =  dataStore.getRuns().getModuleRunDescriptors().getBranchTimeZeros(workflowDescriptor);
		
		if (timeZeros.length == 0)
			log.info("No time zeros available for " + workflowDescriptor.getId());
		for(long t: timeZeros) {
			log.info("Found time 0 for " + workflowDescriptor.getId() + ' ' + environment.getDateFormat().format(new Date(t)));
		}
    }
    
	/**
	 * The menu item exists only when macros are accessible and the button starts hidden; ticking
	 * it shows the macro button.
	 */
	private void debugShowPredefinedButtonForOCActionListener(ActionEvent evt) {
		sendPredefinedButtonVisible = debugPopupMenu.isSelected(marcoButton);
		sendPredefinedButton.setVisible(sendPredefinedButtonVisible);
    }

	/**
	 * The first time, when nothing has been chosen yet, the dialog starts with every module
	 * selected. A null result leaves the previous choice unchanged.
	 */
	private void debugShowSelectModuleInstancesToRunDialog(ActionEvent evt) {
    	WorkflowPluginActivity[] selection = showWorkflowDialog("Select modules to run", workflowPluginActivitiesIncludedInNextRun , workflowPluginActivitiesIncludedInNextRun == null);
    	if (selection == null) return;
    	workflowPluginActivitiesIncludedInNextRun = selection;
    }

	private void debugShowSelectDebugModuleInstancesDialog(ActionEvent evt) {
    	WorkflowPluginActivity[] selection = showWorkflowDialog("Select debug modules intances", workflowPluginActivitiesWithDebugLogLevel , false);
    	if (selection == null) return;
    	workflowPluginActivitiesWithDebugLogLevel = selection;
    }

	/**
	 * Opens each chosen module's configuration file with the desktop's default application. A
	 * failure is logged for that file only, and the remaining files are still opened.
	 */
	private void debugShowOpenModuleConfigFileDialog(ActionEvent evt) {
    	WorkflowPluginActivity[] selection = showWorkflowDialog("Open module config files", WorkflowPluginActivity.clasz.emptyArray(), false);
    	if (selection == null) return;
        for (WorkflowPluginActivity workflowPluginActivity : selection) {
            ConfigFile configFile = workflowPluginActivity.getModuleConfigFile();
            if (configFile != null) {
                File file = configFile.getFile();
                if (file != null)
                    try {
                        Desktop desktop = Desktop.getDesktop();
                        desktop.open(file);
                    }
                    catch (IOException e) {
                        log.error(e.getMessage(), e);
                    }
            }
        }
    }
    
    /**
     * Refreshes the configuration from disk. A DataStoreException is rethrown unchecked.
     */
    private void debugReloadModuleConfigFiles(ActionEvent evt) {
		Config config = environment.getDataStore().getConfig();
		try {
			config.refresh();
		}
		catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
    }

    /**
     * At most one workflow dialog is kept open; showing a new one disposes the previous dialog,
     * and dispose() closes the last one.
     */
    private WorkflowDialog workflowDialog = null;
	/**
	 * Returns an empty array when no workflow is chosen, and null when building or showing the
	 * dialog throws.
	 */
	private WorkflowPluginActivity[] showWorkflowDialog(String title, WorkflowPluginActivity[] selection, boolean selectAll) {
		Object o = workflowComboBox.getSelectedItem();
		if(o==null) return WorkflowPluginActivity.clasz.emptyArray();
		
		final WorkflowDescriptor workflowDescriptor = ((ManualForecastWorkflowDescriptor)o).getWorkflowDescriptor(); 
		
		try {
			if (workflowDialog != null) workflowDialog.dispose();
			workflowDialog = new WorkflowDialog(WindowUtils.getParentFrame(this), title,
					dataStore, regionConfig, Properties.NONE,
					workflowDescriptor, ModuleInstanceDescriptor.NONE, selection, selectAll);
			workflowDialog.setVisible(true);
			return workflowDialog.getSelection();
		}
		catch (Exception e) {
            log.error(e.getMessage(), e);
		}
		return null;
		
	}

	/**
	 * The entries depend on the setup: state times and the module selections for the next run
	 * appear only in stand-alone mode, the macro toggle only when macros are configured but
	 * hidden, and the config file entries only when the configuration is not read from the
	 * database.
	 */
	private void initDebugMenu() {
		debugPopupMenu.setInvoker(this);
		debugPopupMenu.registerAsDebugMenu();
		
		if (clientTypeStandAlone) {
			debugPopupMenu.add("Log available state times for selected workflow", this::debugLogAvailableStateTimesActionListener);
		}
		debugPopupMenu.add("Log available time zeros for selected workflow", this::debugLogAvailableTimeZerosActionListener);
        debugPopupMenu.add("Show all workflows", false, debugShowAllWorkflowsActionListener);
		
		if (macrosAccessible && !sendPredefinedButtonVisible)
			marcoButton = debugPopupMenu.add("Show macro button", sendPredefinedButtonVisible, this::debugShowPredefinedButtonForOCActionListener);
		
		if (clientTypeStandAlone) {
			debugPopupMenu.add("Select modules to include in next run...", "ctrl R", this::debugShowSelectModuleInstancesToRunDialog);
			debugPopupMenu.add("Select modules to log debug messages in next run...", "ctrl D", this::debugShowSelectDebugModuleInstancesDialog);
		}
		if (!environment.getDataStore().getConfig().isUsedFromDatabase()) {
			debugPopupMenu.add("Open modules config file...", "ctrl O", this::debugShowOpenModuleConfigFileDialog);
			debugPopupMenu.add("Reload modules config files", "F5", this::debugReloadModuleConfigFiles);
		}
	}
	
	private JMenuItem marcoButton;

    /**
     * Re-reads the workflows with the new visibility. Adding the first item to the emptied combo
     * selects it, which fires the item listener, so that workflow's settings are applied again.
     */
    private final ActionListener debugShowAllWorkflowsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            allWorkflowsVisible = debugPopupMenu.isSelected(debugShowAllWorkflowsActionListener); 	
            workflowDesciptorsDefault = getWorkflowDescriptors();
            displayWorkflowDescriptors(workflowDesciptorsDefault);
        }
    };

	// periodically refreshes the what-if scenario list when it has been marked dirty
	private Timer updateUiTimer = new Timer(2000, new ActionListener() {
		// The Swing timer fires on the event thread every 2000 ms. The update is still deferred
		// with invokeLater, and the flag is checked again inside because several ticks may queue
		// before one runs.
		public void actionPerformed(ActionEvent e) {
			if (whatIfScenarioDescriptorsDirty){
				currentTimeZero = timeZero;
				EventQueue.invokeLater(() -> {
					if (whatIfScenarioDescriptorsDirty)
						updateWhatIfScenarioDescriptors();
					whatIfScenarioDescriptorsDirty = false;
				});
			}
		}
	});

	private void addChangeListeners() {
		// When T0 really changes, the state fields move by the same amount, so their distance to
		// T0 is preserved.
		toTextField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
				long oldTime = setNewTimeZero();
				if (oldTime != Long.MIN_VALUE) adjustColdWarmStateTimes(oldTime);
			}
			
		});	
	}
	
    /**
     * Marks a manual T0 override on any keystroke in the date field's text field, which is
     * attached only if that field exists, and on mouse clicks on the date field's first two child
     * components.
     */
    private void addManualChangeListeners() {
        JFormattedTextField tf = DateField.getTextField(toTextField);
        if (tf != null)
            tf.addKeyListener(new KeyTypedAdapter((event) -> isManualOverride = true));
        Component c = toTextField.getComponent(0);
        Component c2 = toTextField.getComponent(1);
        c.addMouseListener(new MouseClickedAdapter((event) -> isManualOverride = true));
        c2.addMouseListener(new MouseClickedAdapter((event) -> isManualOverride = true));
    }
    
	/**
	 * Snaps a field's time to timeStep when it is not a valid step time; for example, on an hourly
	 * step, 10:35 becomes the preceding valid time.
	 */
	private long getValidTime(DateField dateField) {
        long time = dateField.getTime();
        if (!timeStep.isValidTime(time))
            time = this.timeStep.previousTime(time);
        return time;
    }
    
    private static void checkTimeSpanConfig(TimeSpanComplexType timeSpanCastor) {
        if (timeSpanCastor.getDivider() != null)
            log.warn("Divider is specified in ManualForecastDisplay configuration, but it is not relevant and will be not used !");       
    }
    
    /**
     * Expects the panel to have a TitledBorder. The title colour marks the panel as enabled or
     * disabled, and updateUI makes the change visible.
     */
    private static void enableDisableTitledBorder(JPanel panel, boolean enable) {
        TitledBorder border = (TitledBorder)panel.getBorder();
        if (enable)
            border.setTitleColor(PredefinedColor.TEXT_BORDER.getColor());
        else
            border.setTitleColor(PredefinedColor.TITLE_BORDER_DISABLED.getColor());
        panel.updateUI();      
    }

    /**
     * Applies the globally configured defaults: both option panels are enabled, the state times
     * are reset relative to the current T0, and the configured forecast length unit and multiplier
     * are restored.
     */
    private void displayGeneralTaskDefaults() {
        enableDisableTitledBorder(statePanel, true);    
        initialStateCheckBox.setEnabled(true);
        initialStateCheckBox_actionPerformed();
            
        enableDisableTitledBorder(forecastLengthPanel, true);           
        defForecastLengthRadioButton.setEnabled(true);
        userdefinedForecastLengthRadioButton.setEnabled(true);
        enableDisableForecastLengthFields(userdefinedForecastLengthRadioButton.isSelected());

        coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier);
        warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateStart);
        warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateEnd);
        
        displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
        forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier); 		
	}
	
    /**
     * Applies one workflow's defaults entry. Its state selection flag decides whether the user may
     * choose an initial state at all, and its forecast length selection flag decides whether the
     * length panel is enabled. When either flag is absent, that option stays available.
     */
    private void displayTaskDefaults(ManualForecastTaskComplexType task) throws ValidationException  {
                
        if (task.hasStateSelection()) {
            enableDisableTitledBorder(statePanel, task.getStateSelection());          
            initialStateCheckBox.setEnabled(task.getStateSelection());
            if (task.getStateSelection())
                initialStateCheckBox_actionPerformed();
            else
                enableDisableInitialStateFields(false);
        }
        else {
            enableDisableTitledBorder(statePanel, true);           
            initialStateCheckBox.setEnabled(true);
            initialStateCheckBox_actionPerformed();
        }
        
        boolean enableForLengthPanel = true;
        if (task.hasForecastLengthSelection())
            enableForLengthPanel = task.getForecastLengthSelection();
        
        enableDisableTitledBorder(forecastLengthPanel, enableForLengthPanel);           
        defForecastLengthRadioButton.setEnabled(enableForLengthPanel);
        userdefinedForecastLengthRadioButton.setEnabled(enableForLengthPanel);
        if (enableForLengthPanel)
            enableDisableForecastLengthFields(userdefinedForecastLengthRadioButton.isSelected());
        else
            enableDisableForecastLengthFields(false);
        
        setDisplayTaskDefaultsStates(task);       
        setDisplayTaskDefaultsForecastLengthMultiplier(task);
    }
    
    /**
     * A workflow's own cold or warm state settings override the global ones. Warm multipliers are
     * made positive, so -2 and 2 both mean two units before T0.
     */
    private void setDisplayTaskDefaultsStates(ManualForecastTaskComplexType task) throws ValidationException {

        ManualForecastColdStateComplexType coldState = task.getColdState();
        if (coldState != null) {
            TimeUnit startDateTU = TimeUnit.get(coldState.getStartDate().getUnit());
            int startDateMultiplier = 1;
            startDateMultiplier = CastorUtils.parseInt(coldState.getStartDate().getMultiplier(), startDateMultiplier, "multiplier");
            coldStateDateField.setTime(timeZero -  startDateTU.getMaximumMillis() * startDateMultiplier);
        }
        else {
            coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier);
        }
         
        ManualForecastWarmStateComplexType warmState = task.getWarmState();
        if (warmState != null) {
            TimeUnit startAndEndDateTU = TimeUnit.get(warmState.getStateSearchPeriod().getUnit());
            int startMultplier = 1;
            startMultplier = CastorUtils.parseInt(warmState.getStateSearchPeriod().getStart(), startMultplier, "start");
            startMultplier = Math.abs(startMultplier);
            int endMultplier = 1;
            endMultplier = CastorUtils.parseInt(warmState.getStateSearchPeriod().getEnd(), endMultplier, " end");
            endMultplier = Math.abs(endMultplier);

            warmStateStartDateField.setTime(timeZero - startAndEndDateTU.getMaximumMillis() * startMultplier);
            warmStateEndDateField.setTime(timeZero - startAndEndDateTU.getMaximumMillis() * endMultplier);
        }
        else {
            warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateStart);
            warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateEnd);
        }
    }
    
    
     
    
	/**
	 * A workflow's own forecast length sets the unit combo and the multiplier; without one, the
	 * global values are restored.
	 */
	private void setDisplayTaskDefaultsForecastLengthMultiplier(ManualForecastTaskComplexType task) throws ValidationException {
        TimeSpanComplexType forecastLengthCastor = task.getForecastLength();
        if (forecastLengthCastor != null) {
            String unit = forecastLengthCastor.getUnit();
            displayTimeUnits(forecastLengthComboBox, TimeUnit.get(unit));
            int multiplier = 1;
            multiplier = CastorUtils.parseInt(forecastLengthCastor.getMultiplier(), multiplier, "multiplier");
            forecastLengthMultiplierTextField.setValue(multiplier);
        }
        else {
            displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
            forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);
        }
	}
    
    
    /**
     * Snaps the T0 field to the step and stores it. Returns the previous T0 so that callers can
     * shift other fields, or Long.MIN_VALUE as a marker when nothing changed.
     */
    private long setNewTimeZero() {
        long timeZeroMillis = getValidTime(toTextField);
        if (timeZeroMillis == timeZero)
            return Long.MIN_VALUE;
        long oldTimeZero = timeZero;
        timeZero = timeZeroMillis;       
        return oldTimeZero;
    }
    
    /**
     * Called after T0 has changed, with the old T0, so that all three state fields keep their
     * offsets.
     */
    private void adjustColdWarmStateTimes(long oldDate) {
        adjustRelativeTimes(coldStateDateField, oldDate);
        adjustRelativeTimes(warmStateStartDateField, oldDate);
        adjustRelativeTimes(warmStateEndDateField, oldDate);
    }
    
    /**
     * New time = new T0 + (field − old T0). For example, with T0 moving from 12:00 to 18:00, a
     * field at 10:00 (offset -2 h) becomes 16:00.
     */
    private void adjustRelativeTimes(DateField deltaTimeDateField, long oldTime) {
        long deltaTime = getValidTime(deltaTimeDateField);
        deltaTime -= oldTime;
        deltaTimeDateField.setTime(timeZero + deltaTime);
    }

    /**
     * Removes the data store listeners registered with this panel as owner, closes any workflow
     * dialog and stops the refresh timer. Without stopping the timer, it would keep refreshing a
     * panel nobody sees.
     */
    public void dispose() {
		this.environment.getDataStore().removeListeners(this);
		if (workflowDialog != null) workflowDialog.dispose();
		alive = false;
		updateUiTimer.stop();
    }

    /**
     * The close button calls dispose(). It is bound to this panel in the docking framework and to
     * the root pane otherwise.
     */
    private JButton getCloseButton() {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        if (this.dockingFramework) return FewsDialogUtil.createCloseButton(this, listener);
        else return FewsDialogUtil.createCloseButton(getRootPane(), listener);
	}

    private JButton getHelpButton() {
		return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
	}

	/**
	 * Close and Help are appended after the caller's buttons, so they always come last in the
	 * command row.
	 */
	private JToolBar getToolBar(List<JButton> customButtons) {
		final JButton helpButton = getHelpButton();
		customButtons.add(getCloseButton());
		customButtons.add(helpButton);
		return FewsDialogUtil.getStandardCommandRow(customButtons);
	}

	/**
	 * Combo box item that pairs a workflow descriptor with its display label; toString gives the
	 * label the combo shows.
	 */
	private static class ManualForecastWorkflowDescriptor {
		private final WorkflowDescriptor workflowDescriptor;
		private final String name;

		ManualForecastWorkflowDescriptor(WorkflowDescriptor workflowDescriptor, String name){
			this.workflowDescriptor= workflowDescriptor;
			this.name = name;
		}
		
		public WorkflowDescriptor getWorkflowDescriptor(){
			return workflowDescriptor;
		}
		
		public String toString(){
			return name;
		}
	}

	/**
	 * Must be called before run() for the injected file to be used; otherwise the display
	 * configuration is looked up by class.
	 */
	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Always reports a fixed maximum of 10000 by 10000.
	 */
	public Dimension getMaximumSize() {
		return new Dimension(10000, 10000);
	}

}
