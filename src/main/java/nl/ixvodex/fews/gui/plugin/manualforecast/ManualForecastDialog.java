/*
 * Builds a Swing panel in which a user composes forecast task runs and hands them to the
 * environment's task dispatcher. run() lays out the widgets through jbInit, takes the data store,
 * date format, time step and time zero from the environment, applies display-configuration
 * defaults and fills the workflow, scenario, state-group and time-unit lists; it must be called
 * first because most other methods read the fields it sets. Choosing a workflow applies that
 * workflow's time step, approval, scheduling limits and per-workflow defaults to the fields. The
 * run button turns the fields into one single task, one scheduled task or a batch of tasks through
 * createTaskProperties and dispatchTasks, while the predefined button reads task properties from
 * an XML file and dispatches them on a background thread. timeZero is shared state: the time-zero
 * field, a two-second timer that follows the environment, and the cold and warm state date fields
 * are all kept relative to it.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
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

import nl.ixvodex.fews.castor.BatchTaskComplexType;
import nl.ixvodex.fews.castor.ManualForecastColdStateComplexType;
import nl.ixvodex.fews.castor.ManualForecastDisplayComplexType;
import nl.ixvodex.fews.castor.ManualForecastTaskComplexType;
import nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType;
import nl.ixvodex.fews.castor.RunningPredefinedComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexType;
import nl.ixvodex.fews.castor.TaskPropertiesPredefinedComplexTypeItem;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.PopupFrame;
import nl.ixvodex.fews.gui.explorer.TaskRunMessageUtils;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroup;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroups;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.InputSource;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

/**
 * Explorer plugin panel whose lifecycle is run() to build and populate it, isAlive() to report
 * whether it is still usable, and dispose() to stop its timer. All widgets are created as field
 * initializers but are only sized, labelled and wired in jbInit, so none of them is usable before
 * run() has been called.
 */
public class ManualForecastDialog extends JPanel implements FewsExplorerPlugin, TitleProvider {
	
	/**
	 * mergeScenarios looks this id up in the data store's what-if scenario descriptors and either
	 * adds a descriptor under it or replaces that descriptor's XML, so every multi-scenario run
	 * shares and overwrites this one entry. Because it starts with an underscore, the filter in
	 * run() keeps it out of the scenario list.
	 */
	private static final String MERGEDWHATIFSCENARIOID="_mergelookup";//id of the merged what-if scenario descriptor
	private static final Logger log = Logger.getLogger(ManualForecastDialog.class);
    /**
     * Read once from the global property "docking", default false. It decides whether the send
     * button is reached through a focus listener or set as the root pane's default button, and
     * which component the close button is created for.
     */
    private boolean dockingFramework = GlobalProperties.getBoolean("docking", false);
    private static final long serialVersionUID = 1L;

    JPanel contentPanel = new JPanel();
    JComboBox scenarioComboBox = new JComboBox();
    JComboBox workflowComboBox = new JComboBox();
    JPanel schedulerOptionsPanel = new JPanel();
    JTextField descriptionTextField = new JTextField();
    ButtonGroup buttonGroup1 = new ButtonGroup();
    JRadioButton t0RadioButton = new JRadioButton();
    JRadioButton scheduledRadioButton = new JRadioButton();
    DateField toTextField = new DateField();
    JPanel scheduledPanel = new JPanel();
    JLabel descriptionLabel = new JLabel();
    JCheckBox approveCheckBox = new JCheckBox();
    JPanel statePanel = new JPanel();
    JLabel intervalLabel = new JLabel();
    JLabel shiftT0Label = new JLabel();
    DateField periodBegTextField = new DateField();
    DateField periodEndTextField = new DateField();
    ButtonGroup buttonGroup2 = new ButtonGroup();
    ButtonGroup buttonGroup3 = new ButtonGroup();
    ButtonGroup buttonGroup4 = new ButtonGroup();
    JCheckBox initialStateCheckBox = new JCheckBox();
    JRadioButton normalPriorRadioButton = new JRadioButton();
    JRadioButton highPriorRadioButton = new JRadioButton();
    JRadioButton defForecastLengthRadioButton = new JRadioButton();
    JRadioButton userdefinedForecastLengthRadioButton = new JRadioButton();
    JButton sendButton = new JButton();
    JButton sendPredefinedButton = new JButton();
    BorderLayout borderLayout1 = new BorderLayout();
    JComboBox intervalComboBox = new JComboBox();
    JComboBox shiftComboBox = new JComboBox();
    JComboBox forecastLengthComboBox = new JComboBox();

    JPanel initialStatePanel = new JPanel();
    JRadioButton coldStateRadioButton = new JRadioButton();
    JRadioButton warmStateRadioButton = new JRadioButton();
    JComboBox stateGroupComboBox = new JComboBox();
    JLabel stateGroupLabel = new JLabel();
    JLabel coldStateStartLabel = new JLabel();
    JLabel warmStateUnitLabel = new JLabel();
    JLabel warmStateSELabel = new JLabel();
    JLabel periodBegLabel = new JLabel();
    JLabel periodEndLabel = new JLabel();
    JLabel workflowLabel = new JLabel();
    JLabel scenarioLabel = new JLabel();
    JLabel t0Label = new JLabel();

    JPanel coldStatePanel = new JPanel();
    JPanel warmStatePanel = new JPanel();
    JPanel singlePanel = new JPanel();
    JPanel priorityPanel = new JPanel();
    JPanel forecastLengthPanel = new JPanel();

    JButton infoWorkflowButton = new JButton();
    JButton infoScenarioButton = new JButton();
    JButton infoColdStateButton = new JButton();
    /**
     * Set only from the runningPredefined element of the display configuration; even when true,
     * run() shows the predefined button only for the "Stand alone" client type.
     */
    private boolean sendPredefinedButtonVisible = false;
    /**
     * Start directory of the predefined-task file chooser; obtainDisplayConfiguration replaces it
     * only when the configured directory exists on disk.
     */
    private File taskPropertiesPredefinedDirectory = FewsInstance.getRegionDir();

    private boolean coldStateConfigured = false; //set to true if Gui configured. Used for comparison search time against initial state time.
    private boolean warmStateConfigured  = false;
    /**
     * Display-configuration defaults used to preset the state date fields. The cold start date is
     * timeZero minus coldStateTimeUnit times coldStateMultiplier, e.g. one DAY gives T0 minus one
     * day.
     */
    private TimeUnit coldStateTimeUnit = TimeUnit.DAY;
    private int coldStateMultiplier = 1;
    private TimeUnit warmStateTimeUnit = TimeUnit.DAY;
    /**
     * Note the crossed use: warmStateEnd sets the start date field and warmStateStart the end date
     * field. With DAY, start 1 and end 2 the search interval runs from T0 minus 2 days to T0 minus
     * 1 day, so warmStateEnd is the offset further back in time.
     */
    private int warmStateStart = 1;
    private int warmStateEnd = 2;
    /**
     * Unit and multiplier preselected in the forecast length fields; they only take effect when
     * the user picks the user-defined forecast length.
     */
    private TimeUnit forecastLengthTimeUnit = TimeUnit.DAY;
    private int forecastLengthMultiplier = 1;
    /**
     * Workflow id to per-workflow settings from the display configuration. It stays null when no
     * task element is configured, and then a workflow change leaves the state and forecast length
     * fields as they are.
     */
    private Map<String, ManualForecastTaskComplexType> taskDefaults = null;
    private static int maxIntNumber = 9999;
    NumberField intervalMultiplierTextField =new NumberField(1,1,maxIntNumber,1);
    /**
     * The shift field is set to 0 in jbInit, and createSpanFromUnitAndMultiplier returns 0 for a
     * zero multiplier whatever unit is chosen, so by default a scheduled task gets no time-zero
     * shift.
     */
    NumberField shiftMultiplierTextField =new NumberField(1,0,maxIntNumber,1);
    NumberField forecastLengthMultiplierTextField =new NumberField(1,1,maxIntNumber,1);
    private DateField coldStateDateField =new DateField();
    private DateField warmStateStartDateField =new DateField();
    private DateField warmStateEndDateField =new DateField();
    private JToolBar toolBar;
    private boolean clientTypeStandAlone = false;
    /**
     * Reference time for the single-forecast time zero and for all state offsets. The current
     * clock value is only a placeholder; run() replaces it with the environment's time zero, and
     * setNewTimeZero updates it when the user edits the time-zero field.
     */
    private long timeZero = System.currentTimeMillis();
	
	/**
	 * Static, so all instances share the format of the environment that last called run(); it is
	 * used both to customize date fields and to format times in messages and logs.
	 */
	private static SimpleDateFormat dateFormat = null;
	private FewsEnvironment environment= null;
    private DataStore dataStore = null;
    private RegionConfig regionConfig = null;
    /**
     * cardinalTimeStep is the environment's step; timeStep is the one in effect, replaced by a
     * workflow's own cardinal time step. cardinalTimeStepChanged records that replacement so the
     * environment step is restored just once, when a workflow without its own step is selected
     * next.
     */
    private TimeStep cardinalTimeStep;
    private TimeStep timeStep = null;
    private boolean cardinalTimeStepChanged=false;
    /**
     * Visible workflows (all of them when the debug option is on), kept so the debug toggle can
     * rebuild the list.
     */
    private WorkflowDescriptor[] workflowDesciptorsDefault =null;
    private ColdModuleInstanceStateGroups coldStateGroups =null;
    /**
     * Runs parallel to scenarioComboBox with an offset of one: combo index 0 is the "None" entry,
     * so combo index i maps to descriptors.get(i - 1).
     */
    private ArrayList<WhatIfScenarioDescriptor> descriptors;
    private JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    private boolean allWorkflowsVisible = false;
    /**
     * Debug selections made from the debug menu; both are cleared on every workflow change and
     * attached to each task built by createTaskProperties, null meaning no restriction was chosen.
     */
    private ModuleInstanceDescriptor[] moduleInstancesIncludedInNextRun = null;
    private ModuleInstanceDescriptor[] moduleInstancesWithDebugLogLevel = null;
    /**
     * Value a predefined task file may use as workflow id or what-if scenario id to mean the item
     * currently selected in this dialog; it is compared case-insensitively.
     */
    private static String KEY_CURRENTLY_SELECTED="CurrentlySelected";
    /**
     * Loaded during class initialization through getLanguage(); title below reads it, which works
     * because instance fields are initialized after static ones.
     */
    private static Messages messages=getLanguage();
    private boolean alive;
    /**
     * Descriptors picked in the multi-scenario selector. When non-null they take precedence over
     * the scenario combo and are merged into one scenario; picking a combo entry at index 0 or
     * above clears them.
     */
    private ArrayList selectedScenarios=null;
    /**
     * Decided in run(): true unless the panel sits directly in a tabbed pane, in which case it
     * stays open after a run.
     */
    private boolean closeAfterRun;
	private String title = messages.getString("ManualForecastDialog.ManualForecast");
    /**
     * Set by the time-zero field's change listener when the user edits time zero, which stops the
     * timer from overwriting it; sendButton_actionPerformed clears it after each send attempt so
     * the field follows the environment again.
     */
    private boolean isManualOverride;
    
    public ManualForecastDialog(){
    }

    /**
     * Swing timer firing every 2000 ms on the event thread; it is started at the end of run() and
     * stopped in dispose().
     */
    private Timer updateUiTimer = new Timer(2000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only when the user has not overridden time zero and the environment's time zero
            // differs from the field is the field updated.
            if(!ManualForecastDialog.this.isManualOverride && toTextField.getTime()!= FewsInstance.getEnvironment().getTimeZero()){
                toTextField.setTime(FewsInstance.getEnvironment().getTimeZero());
                // If setTime notifies the change listener registered in addChangeListeners, that
                // listener sets isManualOverride to true and shifts the state fields to the new
                // time zero; resetting the flag here keeps the timer following the environment on
                // later ticks.
                isManualOverride=false;
            }
        }
    });
	/**
	 * Sets texts, mnemonics and absolute bounds of every widget and nests the panels; it is called
	 * from run(). Most input components start disabled here and are enabled later by the
	 * enableDisable methods according to the radio buttons and check box.
	 */
	private void jbInit() throws Exception {
	    setLayout(borderLayout1);
	    
	    // The content panel uses absolute positioning at a fixed 725 by 550 pixels and is put into
	    // a scroll pane below, so a smaller window scrolls instead of squeezing the layout.
	    contentPanel.setMinimumSize(new Dimension(725, 550));
	    contentPanel.setPreferredSize(new Dimension(725, 550));
	    contentPanel.setLayout(null);

	    descriptionLabel.setText(messages.getString("ManualForecastDialog.ForecastDescription"));
	    descriptionLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.ForecastDescription"));
	    descriptionLabel.setBounds(new Rectangle(15, 100, 600, 20));
	    descriptionLabel.setLabelFor(descriptionTextField);
	    descriptionTextField.setBounds(new Rectangle(15, 120, 600, 20));
	    
	    workflowLabel.setText(messages.getString("ManualForecastDialog.Workflow"));
	    workflowLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.Workflow"));
	    workflowLabel.setBounds(new Rectangle(15, 10, 600, 20));
	    workflowLabel.setLabelFor(workflowComboBox);
	    workflowComboBox.setBounds(new Rectangle(15, 30, 600, 20));
	    // Lets the user type to jump to a matching workflow entry in the combo.
	    workflowComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
	    scenarioLabel.setText(messages.getString("ManualForecastDialog.WhatifScenario"));
	    scenarioLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.WhatifScenario"));
	    scenarioLabel.setBounds(new Rectangle(15, 55, 600, 20));
	    scenarioLabel.setLabelFor(scenarioComboBox);
	    scenarioComboBox.setBounds(new Rectangle(15, 75, 600, 20));
        // Stays disabled unless run() finds what-if scenario descriptors in the data store.
        scenarioComboBox.setEnabled(false);
	    scenarioComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
	    scenarioComboBox.setEditable(false);
        // Fires both for user picks and for the programmatic setSelectedItem in
        // allScenarioButton_actionPerformed.
        scenarioComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scenarioComboBox_actionPerformed();
            }
        });

        schedulerOptionsPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("ManualForecastDialog.Scheduleroptions")));
        schedulerOptionsPanel.setBounds(new Rectangle(16, 177, 340, 269));
        schedulerOptionsPanel.setLayout(null);
	    // Single forecast is the default mode, matching the enableDisableScheduleFields(true) call
	    // at the end of run().
	    t0RadioButton.setSelected(true);
	    t0RadioButton.setText(messages.getString("ManualForecastDialog.Singleforecast"));
        t0RadioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.Singleforecast"));
	    t0RadioButton.setBounds(new Rectangle(12, 20, 320, 21));
        t0RadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                t0RadioButton_actionPerformed(e);
            }
        });
	    scheduledRadioButton.setText(messages.getString("ManualForecastDialog.Scheduledforecast"));
        scheduledRadioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.Scheduledforecast"));
	    scheduledRadioButton.setBounds(new Rectangle(13, 96, 316, 21));
        scheduledRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scheduledRadioButton_actionPerformed(e);
            }
        });
	    // The same bounds are used by periodBegTextField inside scheduledPanel; the two fields sit
	    // in different parent panels, so they do not overlap.
	    toTextField.setBounds(new Rectangle(132, 7, 170, 20));
	    // Disabling a panel does not disable its children; enableDisableScheduleFields toggles
	    // each child separately.
	    scheduledPanel.setEnabled(false);
	    scheduledPanel.setBorder(BorderFactory.createTitledBorder(""));
	    scheduledPanel.setDoubleBuffered(false);
	    scheduledPanel.setBounds(new Rectangle(15, 125, 315, 107));
	    scheduledPanel.setLayout(null);

	    
	    intervalLabel.setText(messages.getString("ManualForecastDialog.Interval"));
	    intervalLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.Interval"));
	    intervalLabel.setLabelFor(intervalMultiplierTextField);
	    intervalLabel.setBounds(new Rectangle(16, 55, 110, 20));
	    shiftT0Label.setText(messages.getString("ManualForecastDialog.ShiftT0"));
	    shiftT0Label.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.ShiftT0"));
	    shiftT0Label.setBounds(new Rectangle(16, 79, 110, 20));
	    shiftT0Label.setLabelFor(shiftMultiplierTextField);
	    periodBegTextField.setEnabled(false);
	    periodBegTextField.setMinimumSize(new Dimension(63, 21));
	    periodBegTextField.setBounds(new Rectangle(132, 7, 150, 20));
	    periodEndTextField.setEnabled(false);
	    periodEndTextField.setMinimumSize(new Dimension(63, 21));
	    periodEndTextField.setBounds(new Rectangle(132, 31, 150, 20));
	    // The interval, shift and forecast length multipliers stay disabled until the scheduled
	    // mode or the user-defined forecast length is chosen.
	    intervalMultiplierTextField.setEnabled(false);
	    intervalMultiplierTextField.setValue(1);
	    intervalMultiplierTextField.setBounds(new Rectangle(242, 55, 40, 20));
	    shiftMultiplierTextField.setValue(0);
	    shiftMultiplierTextField.setEnabled(false);
	    shiftMultiplierTextField.setBounds(new Rectangle(243, 79, 40, 20));
	    // Overwritten in run() with the configured forecastLengthMultiplier.
	    forecastLengthMultiplierTextField.setValue(1);
	    forecastLengthMultiplierTextField.setEnabled(false);
	    forecastLengthMultiplierTextField.setBounds(new Rectangle(254, 45, 40, 20));
	    normalPriorRadioButton.setText(messages.getString("ManualForecastDialog.Normal"));
        normalPriorRadioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.Normal"));
	    normalPriorRadioButton.setBounds(new Rectangle(12, 45, 107, 20));
	    normalPriorRadioButton.setSelected(true);
	    highPriorRadioButton.setText(messages.getString("ManualForecastDialog.High"));
        highPriorRadioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.High"));
	    highPriorRadioButton.setBounds(new Rectangle(12, 20, 275, 20));
        defForecastLengthRadioButton.setText(messages.getString("ManualForecastDialog.Default"));
        defForecastLengthRadioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.Default"));
        defForecastLengthRadioButton.setBounds(new Rectangle(12, 20, 120, 20));
        defForecastLengthRadioButton.setSelected(true);
        defForecastLengthRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                defForecastLengthRadioButton_actionPerformed(e);
            }
        });
        userdefinedForecastLengthRadioButton.setText(messages.getString("ManualForecastDialog.UserDefined"));
        userdefinedForecastLengthRadioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.UserDefined"));
        userdefinedForecastLengthRadioButton.setBounds(new Rectangle(12, 45, 120, 20));
        userdefinedForecastLengthRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                userdefinedForecastLengthRadioButton_actionPerformed(e);
            }
        });
        // The toolbar has to exist before it is added to the south of this panel.
        jbInitToolbar();
        add(toolBar, BorderLayout.SOUTH);
	    intervalComboBox.setEnabled(false);
	    intervalComboBox.setBounds(new Rectangle(132, 55, 100, 20));
	    shiftComboBox.setEnabled(false);
	    shiftComboBox.setBounds(new Rectangle(132, 79, 100, 20));
	    forecastLengthComboBox.setEnabled(false);
	    forecastLengthComboBox.setBounds(new Rectangle(145, 45, 100, 20));
	    approveCheckBox.setText(messages.getString("ManualForecastDialog.Approve"));
	    approveCheckBox.setMnemonic(messages.getMnemonic("ManualForecastDialog.Approve"));
	    approveCheckBox.setBounds(new Rectangle(13, 237, 315, 21));
	    approveCheckBox.setEnabled(false);
	    statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("ManualForecastDialog.StateSelection")));
	    statePanel.setBounds(new Rectangle(369, 177, 340, 269));
	    statePanel.setLayout(null);
	    initialStateCheckBox.setText(messages.getString("ManualForecastDialog.SelectInitialState"));
        initialStateCheckBox.setMnemonic(messages.getMnemonic("ManualForecastDialog.SelectInitialState"));
	    initialStateCheckBox.setBounds(new Rectangle(12, 20, 275, 21));
        initialStateCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                initialStateCheckBox_actionPerformed();
            }
        });

	    initialStatePanel.setEnabled(false);
	    initialStatePanel.setBounds(new Rectangle(13, 47, 317, 210));
	    initialStatePanel.setLayout(null);
	    coldStateRadioButton.setText(messages.getString("ManualForecastDialog.ColdState"));
        coldStateRadioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.ColdState"));
	    coldStateRadioButton.setEnabled(false);
	    coldStateRadioButton.setBounds(new Rectangle(0, 6, 251, 20));
        coldStateRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                coldStateRadioButton_actionPerformed(e);
            }
        });
	    coldStatePanel.setBorder(BorderFactory.createTitledBorder(""));
	    coldStatePanel.setBounds(new Rectangle(0, 31, 308, 60));
	    coldStatePanel.setLayout(null);
	    stateGroupLabel.setText(messages.getString("ManualForecastDialog.Type"));
        stateGroupLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.Type"));
	    stateGroupLabel.setLabelFor(stateGroupComboBox);
	    stateGroupLabel.setBounds(new Rectangle(16, 7, 110, 20));
	    stateGroupComboBox.setEnabled(false);
	    stateGroupComboBox.setBounds(new Rectangle(132, 7, 150, 20));
	    coldStateStartLabel.setText(messages.getString("ManualForecastDialog.RelativeStartTime"));
        coldStateStartLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.RelativeStartTime"));
	    coldStateStartLabel.setLabelFor(coldStateDateField);
	    coldStateStartLabel.setBounds(new Rectangle(16, 31, 110, 20));
	    coldStateDateField.setBounds(new Rectangle(132, 31, 150, 20));
	    coldStateDateField.setEnabled(false);
	    // Info button next to the cold state group combo; it shows the description of the selected
	    // group.
	    infoColdStateButton.setIcon(FewsIcons.getIcon(38));
	    infoColdStateButton.setBounds(new Rectangle(284, 7, 20, 20));
	    infoColdStateButton.setEnabled(false);
	    infoColdStateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                infoColdStateButton_actionPerformed();
            }
        });
	    // Warm state is the preselected state type, so ticking the initial state check box enables
	    // the warm fields unless the user switched to cold.
	    warmStateRadioButton.setSelected(true);
	    warmStateRadioButton.setText(messages.getString("ManualForecastDialog.WarmState"));
        warmStateRadioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.WarmState"));
	    warmStateRadioButton.setEnabled(false);
	    warmStateRadioButton.setBounds(new Rectangle(0, 104, 250, 20));
        warmStateRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                warmStateRadioButton_actionPerformed(e);
            }
        });
	    
	    warmStateUnitLabel.setText(messages.getString("ManualForecastDialog.StartTime"));
        warmStateUnitLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.StartTime"));
	    warmStateUnitLabel.setLabelFor(warmStateStartDateField);
	    warmStateUnitLabel.setBounds(new Rectangle(16, 20, 110, 20));
	    warmStateSELabel.setText(messages.getString("ManualForecastDialog.EndTime"));
        warmStateSELabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.EndTime"));
	    warmStateSELabel.setLabelFor(warmStateEndDateField);
	    warmStateSELabel.setBounds(new Rectangle(16, 44, 110, 20));
	    warmStateStartDateField.setEnabled(false);
	    warmStateEndDateField.setEnabled(false);
	    warmStateStartDateField.setBounds(new Rectangle(132, 20, 150, 20));
	    warmStateEndDateField.setBounds(new Rectangle(132, 44, 150, 20));
	    
	    periodBegLabel.setText(messages.getString("ManualForecastDialog.StartTime"));
        periodBegLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.StartTime"));
	    periodBegLabel.setLabelFor(periodBegTextField);
	    periodBegLabel.setBounds(new Rectangle(16, 7, 110, 20));
	    periodEndLabel.setText(messages.getString("ManualForecastDialog.EndTime"));
        periodEndLabel.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.EndTime"));
	    periodEndLabel.setLabelFor(periodEndTextField);
	    periodEndLabel.setBounds(new Rectangle(16, 31, 110, 20));
	    t0Label.setText(messages.getString("ManualForecastDialog.TimeZero"));
        t0Label.setDisplayedMnemonic(messages.getMnemonic("ManualForecastDialog.TimeZero"));
	    t0Label.setLabelFor(toTextField);
	    t0Label.setBounds(new Rectangle(16, 7, 110, 20));
	    
	    // This titled border is greyed and blackened by enableDisableTitledBorder, which casts it
	    // to TitledBorder.
	    warmStatePanel.setBorder(FewsDialogUtil.getTitledEtchBorder(messages.getString("ManualForecastDialog.SearchInterval")));
	    warmStatePanel.setBounds(new Rectangle(0, 125, 310, 76));
	    warmStatePanel.setLayout(null);
	    singlePanel.setBorder(BorderFactory.createTitledBorder(""));
	    singlePanel.setBounds(new Rectangle(13, 47, 317, 36));
	    singlePanel.setLayout(null);
	    priorityPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("ManualForecastDialog.Priority")));
	    priorityPanel.setBounds(new Rectangle(16, 454, 340, 76));
	    priorityPanel.setLayout(null);
	    infoWorkflowButton.setText(messages.getString("ManualForecastDialog.Info1"));
        infoWorkflowButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.Info1"));
	    infoWorkflowButton.setBounds(new Rectangle(628, 30, 80, 20));
	    infoWorkflowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                infoWorkflowButton_actionPerformed(e);
            }
        });
	    // Enabled only while a single scenario other than "None" is selected; see
	    // scenarioComboBox_actionPerformed.
	    infoScenarioButton.setEnabled(false);
	    infoScenarioButton.setText(messages.getString("ManualForecastDialog.Info2"));
        infoScenarioButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.Info2"));
	    infoScenarioButton.setBounds(new Rectangle(628, 75, 80, 20));
        infoScenarioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                allScenarioButton_actionPerformed();
            }
        });
	    forecastLengthPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("ManualForecastDialog.ForecastLength")));
	    forecastLengthPanel.setOpaque(false);
	    forecastLengthPanel.setBounds(new Rectangle(369, 454, 340, 76));
	    forecastLengthPanel.setLayout(null);

        // Each button group makes its pair of radio buttons mutually exclusive: mode, priority,
        // forecast length and state type.
        buttonGroup1.add(t0RadioButton);
	    buttonGroup1.add(scheduledRadioButton);
	    buttonGroup3.add(normalPriorRadioButton);
        buttonGroup3.add(highPriorRadioButton);
        buttonGroup4.add(defForecastLengthRadioButton);
        buttonGroup4.add(userdefinedForecastLengthRadioButton);
        buttonGroup2.add(coldStateRadioButton);
	    buttonGroup2.add(warmStateRadioButton);
	    contentPanel.add(descriptionTextField, null);
	    contentPanel.add(scenarioLabel, null);
	    contentPanel.add(workflowLabel, null);
	    contentPanel.add(workflowComboBox, null);
	    contentPanel.add(scenarioComboBox, null);
	    contentPanel.add(descriptionLabel, null);
	    contentPanel.add(schedulerOptionsPanel, null);
	    schedulerOptionsPanel.add(t0RadioButton, null);
        schedulerOptionsPanel.add(singlePanel, null);
        singlePanel.add(t0Label, null);
        singlePanel.add(toTextField, null);
        schedulerOptionsPanel.add(scheduledRadioButton, null);
	    schedulerOptionsPanel.add(scheduledPanel, null);
	    schedulerOptionsPanel.add(approveCheckBox, null);
	    scheduledPanel.add(periodBegLabel, null);
	    scheduledPanel.add(periodBegTextField, null);
	    scheduledPanel.add(periodEndLabel, null);
	    scheduledPanel.add(periodEndTextField, null);
	    scheduledPanel.add(intervalLabel, null);
	    scheduledPanel.add(intervalComboBox, null);
	    scheduledPanel.add(shiftT0Label, null);
	    scheduledPanel.add(shiftComboBox, null);
        scheduledPanel.add(intervalMultiplierTextField, null);
	    scheduledPanel.add(shiftMultiplierTextField, null);
	    contentPanel.add(statePanel, null);
	    statePanel.add(initialStatePanel, null);
	    initialStatePanel.add(coldStatePanel, null);
	    coldStatePanel.add(infoColdStateButton, null);
	    coldStatePanel.add(stateGroupComboBox, null);
	    coldStatePanel.add(stateGroupLabel, null);
	    coldStatePanel.add(coldStateStartLabel, null);
	    coldStatePanel.add(coldStateDateField, null);
	    initialStatePanel.add(coldStateRadioButton, null);
        initialStatePanel.add(warmStateRadioButton, null);
	    initialStatePanel.add(warmStatePanel, null);
        warmStatePanel.add(warmStateUnitLabel, null);
        warmStatePanel.add(warmStateSELabel, null);
        warmStatePanel.add(warmStateStartDateField, null);
        warmStatePanel.add(warmStateEndDateField, null);
        statePanel.add(initialStateCheckBox, null);
        contentPanel.add(infoWorkflowButton, null);
        contentPanel.add(infoScenarioButton, null);
        contentPanel.add(priorityPanel, null);
	    priorityPanel.add(highPriorRadioButton, null);
	    priorityPanel.add(normalPriorRadioButton, null);
	    contentPanel.add(forecastLengthPanel, null);
	    forecastLengthPanel.add(defForecastLengthRadioButton, null);
        forecastLengthPanel.add(userdefinedForecastLengthRadioButton, null);
        forecastLengthPanel.add(forecastLengthMultiplierTextField, null);
	    forecastLengthPanel.add(forecastLengthComboBox, null);
        // The scroll pane takes the centre of the border layout, the toolbar the south.
        JScrollPane scrollPane = new JScrollPane( contentPanel);
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Creates the run and run-predefined buttons, hands them to getToolBar, which appends close
	 * and help, and makes the run button the default action. The predefined button is created
	 * hidden; run() shows it only for stand-alone clients with it enabled in the display
	 * configuration.
	 */
	private void jbInitToolbar() {
        sendButton.setText(messages.getString("ManualForecastDialog.Run"));
        sendButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.Run"));
        sendButton.setBounds(new Rectangle(370, 506, 168, 23));
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendButton_actionPerformed();
            }
        });
        sendPredefinedButton.setText(messages.getString("ManualForecastDialog.RunPredefinedButton"));
        sendPredefinedButton.setMnemonic(messages.getMnemonic("ManualForecastDialog.RunPredefinedButton"));
        sendPredefinedButton.setBounds(new Rectangle(200, 506, 168, 23));
        sendPredefinedButton.setVisible(false);
        sendPredefinedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendPredefinedButton_actionPerformed();
            }
        });

		List<JButton> buttons = new ArrayList<JButton>();
		buttons.add(sendPredefinedButton);
		buttons.add(sendButton);

		toolBar = getToolBar(buttons);
		toolBar.setFloatable(false);
        
        // In the docking framework the panel has no root pane of its own to carry a default
        // button, so focus is passed to the run button whenever the panel gains focus.
        if (dockingFramework) {
		    this.addFocusListener(new FocusListener() {

                @Override
                public void focusLost(FocusEvent e) {
                }

                @Override
                public void focusGained(FocusEvent e) {
                    ManualForecastDialog.this.getDefaultButton().requestFocusInWindow();
                }
            });
        }
        else {
            // Outside docking, Enter in the window triggers the run button through the root pane's
            // default button.
            getRootPane().setDefaultButton(getDefaultButton());
        }
    }
    /* ==============================   Actions  ================================*/
    private void scenarioComboBox_actionPerformed() {
        int selIndex= scenarioComboBox.getSelectedIndex();
        if (selIndex > 0) {
            selectedScenarios=null;
            this.infoScenarioButton.setEnabled(true);
        } else{
            if (selIndex == 0) {
                selectedScenarios=null;
            }
            this.infoScenarioButton.setEnabled(false);
        }
    }

    /**
     * Runs for each newly selected workflow via the item listener, and once directly at the end of
     * run().
     */
    private void workflowComboBox_actionPerformed() {
        //when workflow is changed, make sure that all dialog field are updated with proper dependencies
        moduleInstancesIncludedInNextRun = null;
        moduleInstancesWithDebugLogLevel=null;
        Object selItem=workflowComboBox.getSelectedItem();
        if(selItem !=null) {
            WorkflowDescriptor workflowDesciptor=((ManualForecastWorkflowDescriptor)selItem).getWorkflowDescriptor();
            // A workflow with its own cardinal time step switches all time-zero and state date
            // fields to it. Without one, the environment step is restored only if an earlier
            // workflow had replaced it.
            if(workflowDesciptor.getCardinalTimeStep() != null) {
                timeStep = workflowDesciptor.getCardinalTimeStep();
                customizeDateFields(timeStep);
                cardinalTimeStepChanged =true;
            } else {
                if(cardinalTimeStepChanged) {
                    timeStep=cardinalTimeStep;
                    customizeDateFields(timeStep);
                    cardinalTimeStepChanged =false;
                }
            }
            
            // Approval is offered only when the workflow allows it and the user holds its approve
            // permission; auto-approve workflows get the box preticked, all others have it cleared
            // so an earlier workflow's choice does not carry over.
            if (workflowDesciptor.isAllowApprove() && Permissions.getInstance().hasPermission(workflowDesciptor.getApprovePermission())) {
                approveCheckBox.setEnabled(true);
                if(workflowDesciptor.isAutoApprove()) {
                    approveCheckBox.setSelected(true);
                } else{
                    approveCheckBox.setSelected(false);
                }
            } else {
                approveCheckBox.setEnabled(false);
                approveCheckBox.setSelected(false);
            }
            //scheduling only if the workflow allows it
            scheduledRadioButton.setEnabled(workflowDesciptor.isSchedulingAllowed());
            //if scheduledRadioButton was previously selected, and now disabled, reset to t0RadioButton
            if(!scheduledRadioButton.isEnabled() && scheduledRadioButton.isSelected()) {
                t0RadioButton.setSelected(true);
            }
            // The period end is recomputed from the snapped period start, not from the begin
            // field's raw value. For example with an hourly step, a begin of 10:20 snaps to 10:00
            // and a default period of 24 hours sets the end to 10:00 the next day; without a
            // default the end equals that snapped start.
            long defaultSchedulingPeriod = workflowDesciptor.getDefaultSchedulingPeriod();
            long startTime=getValidTime(periodBegTextField);
            if(defaultSchedulingPeriod >0) {
                this.periodEndTextField.setTime(startTime+defaultSchedulingPeriod);
            } else {
                this.periodEndTextField.setTime(startTime);
            }
            // The minimum scheduling interval sets the suggested interval; without one the
            // fallback is 86400000 ms, one day, expressed in days.
            long minSchedulingInterval=workflowDesciptor.getMinSchedulingInterval();
            TimeSpan timeSpan;
            if (minSchedulingInterval >0) {
                timeSpan=new TimeSpan(minSchedulingInterval,TimeUnit.HOUR);
            } else {
                timeSpan=new TimeSpan(86400000L,TimeUnit.DAY);
            }
            //customize intervalComboBox according to time span
            for (int i = 0; i < intervalComboBox.getItemCount(); i++) {
                TimeUnitWrapper wrapper = (TimeUnitWrapper) intervalComboBox.getItemAt(i);

                if (wrapper.getTimeUnit().getMillis() == timeSpan.getTimeUnit().getMillis()){
                    intervalComboBox.setSelectedIndex(i);
                    break;
                }
            }
            intervalMultiplierTextField.setValue((int) timeSpan.getMultiplier());
            if(taskDefaults != null) {
                String workflowId=workflowDesciptor.getId();
                ManualForecastTaskComplexType taskSettings=taskDefaults.get(workflowId);
                //workflows without own settings get the general defaults back,
                //so settings of a previously selected workflow do not remain
                if(taskSettings != null) {
                    displayTaskDefaults(taskSettings);
                } else{
                    displayGeneralTaskDefaults();
                }
            }
        }
    }
    
    /**
     * Only the time-zero and state date fields follow the workflow step; the scheduling period
     * fields keep the minute step set in run().
     */
    private void customizeDateFields(TimeStep newTimeStep) {
        toTextField.customize(dateFormat, newTimeStep);
        coldStateDateField.customize(dateFormat, newTimeStep);
        warmStateStartDateField.customize(dateFormat, newTimeStep);
        warmStateEndDateField.customize(dateFormat, newTimeStep);
    }
    /**
     * Opens the multi-scenario selector with the parallel descriptors list and the current
     * selection; the result is read as soon as setVisible returns. A null result keeps the
     * previous selection.
     */
    private void allScenarioButton_actionPerformed() {
        WhatifScenarioSelectorDialog scenarioSelectorDialog = new WhatifScenarioSelectorDialog(WindowUtils.getParentFrame(this), "Edit Visibility", true);
        scenarioSelectorDialog.initialize(descriptors,selectedScenarios);
        scenarioSelectorDialog.setVisible(true);
        ArrayList selection=scenarioSelectorDialog.getSelectedIndexes();
        if(selection == null) return;
        selectedScenarios=selection;
        // Joins the chosen names with semicolons, e.g. scenarios A and B give "A;B", for display
        // in the combo.
        String scenarios="";
        for (Object selectedScenario : selectedScenarios) {
            if (scenarios.length() > 0) {
                scenarios+=";";
            }
            scenarios += ((WhatIfScenarioDescriptor) selectedScenario).getName();
        }
        // A non-editable combo cannot show a value that is not one of its items, so it is made
        // editable just long enough to set the joined names; this selection fires
        // scenarioComboBox_actionPerformed with index -1.
        scenarioComboBox.setEditable(true);
        scenarioComboBox.setSelectedItem(scenarios);
        scenarioComboBox.setEditable(false);
    }
	
	/**
	 * Shows the selected workflow's name, description and scheduling limits in a modal info
	 * dialog.
	 */
	void infoWorkflowButton_actionPerformed(ActionEvent e) {
        Object selItem=workflowComboBox.getSelectedItem();
        if(selItem !=null) {
            WorkflowDescriptor workflowDesciptor=((ManualForecastWorkflowDescriptor)selItem).getWorkflowDescriptor();
            FewsInfoDialog dlg = new FewsInfoDialog(WindowUtils.getParentFrame(this), messages.getString("ManualForecastDialog.ManualForecast"), true);
            dlg.setInfoLabel(workflowDesciptor.getName());
            StringBuffer sb = new StringBuffer();
            sb.append(workflowDesciptor.getDescription());
            sb.append("\n");
            sb.append(messages.getString("ManualForecastDialog.schedulingAllowed"));
            sb.append(workflowDesciptor.isSchedulingAllowed());
            sb.append("\n");
            sb.append(messages.getString("ManualForecastDialog.maxSchedulingTime"));
            long maxSchedulingPeriod=workflowDesciptor.getMaxSchedulingPeriod();
            // Each limit is appended only when it is greater than 0; otherwise its label is left
            // without a value.
            if(maxSchedulingPeriod >0) {
                TimeSpan timeSpan=new TimeSpan(maxSchedulingPeriod,TimeUnit.HOUR);
				sb.append(timeSpan);
            }
            sb.append("\n");
            sb.append(messages.getString("ManualForecastDialog.minRepeatTime"));
            long minSchedulingInterval=workflowDesciptor.getMinSchedulingInterval();
            if(minSchedulingInterval >0) {
                TimeSpan timeSpan=new TimeSpan(minSchedulingInterval,TimeUnit.HOUR);
				sb.append(timeSpan);
            }
            sb.append("\n");
            sb.append(messages.getString("ManualForecastDialog.maxRuns"));
            int maxNumberRuns=workflowDesciptor.getMaxNumberRuns();
            if(maxNumberRuns >0) {
				sb.append(maxNumberRuns);
            }
            dlg.setInfoText(sb.toString());
            dlg.showStandardDialog();
        }
	}

    /**
     * The panel is disposed after a successful send only when closeAfterRun is set. The override
     * flag is cleared whether or not the send succeeded, so the timer resumes following the
     * environment's time zero.
     */
    void sendButton_actionPerformed() {
        if (sendForecast()) {
            if(closeAfterRun){
                dispose();
            }
        }
        isManualOverride=false;
    }

    /**
     * A cancelled file chooser returns null and nothing is sent.
     */
    void sendPredefinedButton_actionPerformed() {
        File xmlFile= chooseXMLFile();
        if(xmlFile == null) return;
        sendPredefined(xmlFile);
    }

	/**
	 * Re-applies the enabled state of the initial state fields from the check box;
	 * displayGeneralTaskDefaults and displayTaskDefaults also call it to resync after re-enabling
	 * the box.
	 */
	void initialStateCheckBox_actionPerformed() {
        if(initialStateCheckBox.isSelected()) {
            enableDisableInitialStateFields(true);
        } else {
            enableDisableInitialStateFields(false);
        }
    }


	/**
	 * For stand-alone clients the scheduled option acts as a batch of single runs, so the state
	 * panel title is switched to its batch text; t0RadioButton_actionPerformed switches it back.
	 */
	void scheduledRadioButton_actionPerformed(ActionEvent e) {
        if(clientTypeStandAlone){
            statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("ManualForecastDialog.StateSelectionBatch")));
        }
		enableDisableScheduleFields(false);
    }

	void t0RadioButton_actionPerformed(ActionEvent e) {
        if(clientTypeStandAlone){
            statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("ManualForecastDialog.StateSelection")));
        }
		enableDisableScheduleFields(true);
	}

	/**
	 * Cold and warm fields are toggled as a pair so exactly one state type is editable.
	 */
	void coldStateRadioButton_actionPerformed(ActionEvent e) {
		enableDisableColdStateFields(true);
        enableDisableWarmStateFields(false);
	}

	void warmStateRadioButton_actionPerformed(ActionEvent e) {
		enableDisableColdStateFields(false);
        enableDisableWarmStateFields(true);
	}
    void defForecastLengthRadioButton_actionPerformed(ActionEvent e) {
        enableDisableForecastLengthFields(false);
    }

    void userdefinedForecastLengthRadioButton_actionPerformed(ActionEvent e) {
        enableDisableForecastLengthFields(true);
    }


	/**
	 * Unnamed groups are listed by their id string, so a String item is looked up in
	 * coldStateGroups while a group item is used as it is.
	 */
	void infoColdStateButton_actionPerformed() {
        Object selItem=stateGroupComboBox.getSelectedItem();
        if(selItem !=null) {
            ColdModuleInstanceStateGroup item=selItem instanceof String ? coldStateGroups.get((String)selItem) : (ColdModuleInstanceStateGroup)selItem;
            FewsInfoDialog dlg = new FewsInfoDialog(WindowUtils.getParentFrame(this), messages.getString("ManualForecastDialog.ManualForecast"), true);
            dlg.setInfoLabel(item.toString());
            StringBuffer sb = new StringBuffer();
            sb.append(item.getDescription());
            sb.append("\n");
            dlg.setInfoText(sb.toString());
            dlg.showStandardDialog();
        }
	}

    /* ==============================   Methods  ================================*/
    /*forecast length fields*/
    private void enableDisableForecastLengthFields(boolean onoff) {
        forecastLengthComboBox.setEnabled(onoff);
        forecastLengthMultiplierTextField.setEnabled(onoff);

    }
	
	/*Schedule fields*/
	private void enableDisableScheduleFields(boolean onoff) {
		//singlePanel
        toTextField.setEnabled(onoff);
		//scheduledPanel
		periodBegTextField.setEnabled(!onoff);
	    periodEndTextField.setEnabled(!onoff);
	    intervalComboBox.setEnabled(!onoff);
        intervalMultiplierTextField.setEnabled(!onoff);
        shiftComboBox.setEnabled(!onoff);
        shiftMultiplierTextField.setEnabled(!onoff);
		//labels
		//singlePanel
		t0Label.setEnabled(onoff);
		//scheduledPanel
		periodBegLabel.setEnabled(!onoff);
		periodEndLabel.setEnabled(!onoff);
		intervalLabel.setEnabled(!onoff);
		shiftT0Label.setEnabled(!onoff);
	}
    
    /*Initial state fields*/
    private void enableDisableInitialStateFields(boolean onoff) {
        boolean coldOn = onoff;
        boolean warmOn = onoff;
        //pane
        coldStateRadioButton.setEnabled(onoff);
        warmStateRadioButton.setEnabled(onoff);

        if(onoff) {
            //only the selected state type stays enabled
            if (coldStateRadioButton.isSelected()) {
                warmOn = !onoff;
            }
            else {
                coldOn = !onoff;
            }
        } //when switched off, both state types are disabled

        enableDisableColdStateFields(coldOn);
        enableDisableWarmStateFields(warmOn);
        
    }
    
    /**
     * Enables or disables the cold state group, its relative start date and its info button.
     */
    private void enableDisableColdStateFields(boolean onoff) {
        //components
        stateGroupComboBox.setEnabled(onoff);
        coldStateDateField.setEnabled(onoff);
        //labels
        stateGroupLabel.setEnabled(onoff);
        coldStateStartLabel.setEnabled(onoff);
        infoColdStateButton.setEnabled(onoff);
    }

    /**
     * Also greys or blackens the search interval panel's title so the whole group reads as off.
     */
    private void enableDisableWarmStateFields(boolean onoff) {
        //components
        warmStateStartDateField.setEnabled(onoff);
        warmStateEndDateField.setEnabled(onoff);
        //labels
        warmStateUnitLabel.setEnabled(onoff);
        warmStateSELabel.setEnabled(onoff);
        enableDisableTitledBorder(warmStatePanel, onoff);
    }

	@Override
	public void run(FewsEnvironment environment, String arguments) {
        try {
            jbInit();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
		if(environment==null){
			throw new IllegalArgumentException("Argument 'environment' is null.");
		}
        this.environment = environment;
        dataStore = this.environment.getDataStore();
        dateFormat=(SimpleDateFormat)this.environment.getDateFormat();
        cardinalTimeStep = this.environment.getSimpleEquidistantTimeStep();
        timeStep = cardinalTimeStep;
        timeZero = this.environment.getTimeZero();
		//init fields-cache values
        if(dataStore==null){
            throw new IllegalArgumentException("Argument 'dataStore' is null.");
        }
		if(dateFormat==null){
			throw new IllegalArgumentException("Argument 'dateFormat' is null.");
		}
        if(timeStep==null){
            throw new IllegalArgumentException("Argument 'timeStep' is null.");
        }

        // All workflow and cold state group lookups below use the default region configuration.
        regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        //update fields with display config defaults
        obtainDisplayConfiguration();
        //refresh fillable components
        forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);
        // Appends the date pattern and the JVM's default time zone id to the single-forecast label
        // so the user knows how to type time zero.
        t0RadioButton.setText(t0RadioButton.getText()+" (" + dateFormat.toPattern() + "  " + TimeZone.getDefault().getID() +")");
        toTextField.customize(dateFormat, timeStep);
        toTextField.setTime(timeZero);
        // The scheduling period fields use a one-minute step rather than the workflow step; their
        // values are snapped to the time step only when tasks are built.
        periodBegTextField.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
        periodBegTextField.setTime(timeZero);
        periodEndTextField.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
        periodEndTextField.setTime(timeZero);
        workflowDesciptorsDefault = getWorkflowDescriptors();

        //load scenarios
        if(WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore) != null){
            scenarioComboBox.setEnabled(true);
            descriptors = new ArrayList<WhatIfScenarioDescriptor>();
            scenarioComboBox.addItem(messages.getString("ManualForecastDialog.None"));
            WhatIfScenarioDescriptors whatIfScenarioDescriptors =WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);
            for (WhatIfScenarioDescriptor descriptor : whatIfScenarioDescriptors) {
                if(!descriptor.isVisible()){
                    continue;
                }
                WhatIfScenario whatIfScenario =descriptor.getWhatIfScenario();
                if(whatIfScenario ==null){
                    continue;
                }
                WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenario.getCastorObject();
                String id = whatIfScenarioComplexType.getId();
                String whatIfScenarioName = whatIfScenarioComplexType.getName();
                // A scenario without a name is listed under its id.
                if (whatIfScenarioName == null || whatIfScenarioName.equalsIgnoreCase("")) {
                    whatIfScenarioName = id;
                }
                // Entries whose displayed name, descriptor id or descriptor name starts with an
                // underscore are left out; this hides the merged scenario stored under the
                // underscore-prefixed merge id.
                if (whatIfScenarioName.charAt(0) != '_' && whatIfScenario.isVisible() && descriptor.getId().charAt(0) != '_'&& descriptor.getName().charAt(0) != '_') {
                    scenarioComboBox.addItem(whatIfScenarioName);
                    descriptors.add(descriptor);
                }
            }
        }
        coldStateGroups= regionConfig.getColdModuleInstanceStateGroups();
        
        //load workflowDescriptors
        displayWorkflowDescriptors(workflowDesciptorsDefault);

        // Without any permitted workflow the method stops here, so the item listener, change
        // listeners and timer are never set up and alive stays false.
        if(workflowComboBox.getItemCount() ==0){
            log.warn(messages.getString("ManualForecastDialog.NoWorkflows"));
            return;
        }
        //load state groups
        displayColdStateGroups(coldStateGroups);
        //set default values for dateFields and etc.---------------------calculate start time as time0-defTimeUnit.getMillis()*defTimeMultiplier
        coldStateDateField.customize(dateFormat, timeStep);
        coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMillis()*coldStateMultiplier);
        warmStateStartDateField.customize(dateFormat, timeStep);
        warmStateEndDateField.customize(dateFormat, timeStep);
        warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMillis()*warmStateEnd);
        warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMillis()*warmStateStart);
        // Interval and shift units default to days; the forecast length unit comes from the
        // display configuration.
        displayTimeUnits(intervalComboBox, TimeUnit.DAY);
        displayTimeUnits(shiftComboBox, TimeUnit.DAY);
        displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
        // Starts with state selection off and the single-forecast mode active.
        enableDisableInitialStateFields(false);
        enableDisableScheduleFields(true);
        
        //initialize batched forecast
        if(this.environment.getClientTypeId().equalsIgnoreCase("Stand alone")) {
            clientTypeStandAlone = true;
            if (sendPredefinedButtonVisible) {
                sendPredefinedButton.setVisible(true);
            }
            initBatchedForecast();
        }

        initDebugMenu();
        workflowComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are handled, so the DESELECTED event for the previous item
                // does not trigger a second update.
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    workflowComboBox_actionPerformed();
                }
            }
        });
        // The listener was added after the combo was filled, so the first workflow's settings are
        // applied by this explicit call.
        workflowComboBox_actionPerformed();
        // Change listeners are added last so the setTime calls above do not mark time zero as
        // manually overridden or shift the state fields.
        addChangeListeners();
        setMaximumSize(getPreferredSize());
        //close after a run unless shown in a tabbed pane
        closeAfterRun = !(this.getParent() instanceof JTabbedPane);
        // The timer starts only after the time-zero field has been initialized.
        updateUiTimer.start();
        alive = true;
	}
    /**
     * True from the end of a successful run() until dispose() or the close button clears it.
     */
    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
        setVisible(true);
    }

    /**
     * Reads the display configuration for this plugin and overwrites the default fields. Each step
     * of the lookup, display descriptor, instance descriptor, config file and unmarshalled
     * content, skips silently when null and leaves the defaults in place.
     */
    private void obtainDisplayConfiguration(){
        SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
        DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig,ManualForecastDialog.class);
        if (displayDescriptor != null){
            DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig,displayDescriptor, null);
            if (displayInstanceDescriptor != null){
                    ConfigFile displayConfigFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
                    if (displayConfigFile != null){
                        ManualForecastDisplayComplexType displayComplexType = unmarshalDisplayConfiguration(displayConfigFile);
                        if(displayComplexType != null){
                            // set initial values
                            RunningPredefinedComplexType runningPredefined=displayComplexType.getRunningPredefined();
                            if(runningPredefined !=null){
                                sendPredefinedButtonVisible=runningPredefined.getButtonVisible();
                                String strDir=runningPredefined.getDirectory();
                                if(strDir !=null){
                                    File fileDir=new File(strDir);
                                    if(fileDir.exists()){
                                        taskPropertiesPredefinedDirectory=fileDir;
                                    }
                                }
                            }
                            ManualForecastColdStateComplexType coldState=displayComplexType.getColdState();
                            if(coldState !=null){
                                // An unknown unit is logged and leaves coldStateConfigured false,
                                // so the multiplier is not read and createColdStateRelativeTime
                                // skips its minimum offset check.
                                String unitText=coldState.getStartDate().getUnit().toString();
                                TimeUnit timeUnit= TimeUnit.get(unitText);
                                if(timeUnit ==null){
                                    log.error("None existing coldState time unit specified: "+unitText);
                                } else {
                                    coldStateTimeUnit=timeUnit;
                                    coldStateConfigured = true;
                                }
                                if(coldStateConfigured && coldState.getStartDate().getMultiplier() != null){
                                    coldStateMultiplier=Integer.parseInt(coldState.getStartDate().getMultiplier().trim());
                                }
                                if(coldState.getStartDate().getDivider() != null){
                                    log.warn("Divider is specified for coldState in ManulaForecastDisplay configuration, but it is not relevant and wil be not used");
                                }
                            }
                            //get warmState
                            ManualForecastWarmStateComplexType warmState=displayComplexType.getWarmState();
                            if(warmState !=null){
                                String unitText=warmState.getStateSearchPeriod().getUnit().toString();
                                TimeUnit timeUnit= TimeUnit.get(unitText);
                                if(timeUnit ==null){
                                    log.error("None existing warmState time unit specified: "+unitText);
                                }else {
                                    warmStateTimeUnit=timeUnit;
                                    warmStateConfigured= true;
                                }
                                // The configured search period's start is the older, negative
                                // offset and becomes warmStateEnd by absolute value. E.g. start -3
                                // and end -1 give warmStateEnd 3 and warmStateStart 1, so the
                                // fields cover T0 minus 3 units to T0 minus 1 unit.
                                if(warmStateConfigured && warmState.getStateSearchPeriod().hasStart()){
                                   warmStateEnd = Math.abs(Integer.parseInt(warmState.getStateSearchPeriod().getStart().trim()));
                                }
                                if(warmStateConfigured && warmState.getStateSearchPeriod().hasEnd()){
                                    warmStateStart =Math.abs(Integer.parseInt(warmState.getStateSearchPeriod().getEnd().trim()));
                                }
                            }
                            //get forecastLength.
                            TimeSpanComplexType timeSpan=displayComplexType.getForecastLength();
                            // An unknown forecast length unit is logged and both the unit and
                            // multiplier keep their defaults.
                            if(timeSpan !=null){
                                String unitText=timeSpan.getUnit().toString();
                                TimeUnit timeUnit= TimeUnit.get(unitText);
                                if(timeUnit==null){
                                    log.error("None existing forecast length unit specified: "+unitText);
                                }else {
                                    forecastLengthTimeUnit=timeUnit;
                                    if(timeSpan.getMultiplier() != null){
                                        forecastLengthMultiplier=Integer.parseInt(timeSpan.getMultiplier().trim());
                                    }
                                    if(timeSpan.getDivider() != null){
                                        log.warn("Divider is specified for forecast length in ManulaForecastDisplay configuration, but it is not relevant and wil be not used");
                                    }
                                }
                            }

                            //populate taskSettings
                            if(displayComplexType.getTaskCount() > 0) {
                                taskDefaults =createTaskDefaults(displayComplexType.getTask());
                            }
                        }
                    } //else explicit values will be set
                }
            }
    }
    /**
     * Builds the workflow-id map of per-workflow settings. Tasks naming a workflow that is not in
     * the region configuration are logged and dropped; for duplicate ids the later task replaces
     * the earlier one. The span checks only warn about an unused divider.
     */
    private Map<String, ManualForecastTaskComplexType> createTaskDefaults(ManualForecastTaskComplexType[] tasks) {
        WorkflowDescriptors descriptors= regionConfig.getWorkflowDescriptors();
        HashMap<String,ManualForecastTaskComplexType> map = new HashMap<String, ManualForecastTaskComplexType>(0);
        for (ManualForecastTaskComplexType task : tasks) {
            String workflowId = task.getWorkflowId();
            if(descriptors.get(workflowId)==null){
                log.error("manualForecastDisplay config file:  workflow Id " + workflowId+ " does not exist !");
            }else {
                ManualForecastColdStateComplexType coldState = task.getColdState();
                if(coldState!=null){
                    checkTimeSpanConfig(coldState.getStartDate());
                }
                TimeSpanComplexType timeSpan = task.getForecastLength();
                if(timeSpan!=null){
                    checkTimeSpanConfig(timeSpan);
                }
                map.put(workflowId, task);
            }
        }
        return map;
    }




    /**
     * Collects visible workflows, or every workflow when the debug option is on, in the order the
     * region configuration iterates them.
     */
    private WorkflowDescriptor[] getWorkflowDescriptors(){
        ArrayList<WorkflowDescriptor> tdArray = new ArrayList<WorkflowDescriptor>();
        WorkflowDescriptors descriptors =regionConfig.getWorkflowDescriptors();
        if (descriptors != null) {
            for (Iterator i = descriptors.iterator(); i.hasNext();) {
                WorkflowDescriptor wDesc = (WorkflowDescriptor) i.next();
                if ( wDesc.isVisible() || allWorkflowsVisible) {
                    tdArray.add(wDesc);
                }
            }
        }
        return tdArray.toArray(new WorkflowDescriptor[tdArray.size()]);
    }

    /**
     * Lists only workflows the user may both run and view, each wrapped with its formatted id,
     * name and description text. After run() has attached the item listener, adding the first item
     * selects it and so re-applies that workflow's settings.
     */
    private void displayWorkflowDescriptors(WorkflowDescriptor[] workflowDescriptors) {
        workflowComboBox.removeAllItems();
        
        for (WorkflowDescriptor workflowDescriptor : workflowDescriptors) {
            //check -if user does not have permission to 'view' or to 'run' a workflow than it should not be shown in list.
            if (Permissions.getInstance().hasPermission(workflowDescriptor.getRunPermission())
                    && Permissions.getInstance().hasPermission(workflowDescriptor.getViewPermission())) {
                String text = environment.getIdNameDescription(workflowDescriptor.getId(), workflowDescriptor.getName(), workflowDescriptor.getDescription());
                ManualForecastWorkflowDescriptor mfWorkflowDescr = new ManualForecastWorkflowDescriptor(workflowDescriptor, text);
                workflowComboBox.addItem(mfWorkflowDescr);
            }
        }
    }

    
    /**
     * Groups with a name are added as objects and shown via toString; groups with a null or blank
     * name are added as their id string, which is why readers of this combo handle both item
     * types.
     */
    private void displayColdStateGroups(ColdModuleInstanceStateGroups stateGroups) {
        for (Iterator i = stateGroups.iterator(); i.hasNext();) {
            ColdModuleInstanceStateGroup group = (ColdModuleInstanceStateGroup) i.next();
            String grpName = group.getName();
            if (grpName == null || grpName.trim().equals("")) {
                stateGroupComboBox.addItem(group.getId());
            } else {
                stateGroupComboBox.addItem(group);
            }
        }
    }
	/**
	 * For stand-alone clients the scheduled mode becomes a batch of single runs: the period fields
	 * are relabelled as start and end time zero, the shift controls are hidden because batch runs
	 * do not use them, and the remaining controls are repositioned to close the gap.
	 */
	private void initBatchedForecast(){
        scheduledRadioButton.setText(messages.getString("ManualForecastDialog.BatchForecast")+" (" + dateFormat.toPattern() + "  " + TimeZone.getDefault().getID() +")");
        periodBegLabel.setText(messages.getString("ManualForecastDialog.StartT0"));
        periodEndLabel.setText(messages.getString("ManualForecastDialog.EndT0"));
        shiftT0Label.setVisible(false);
        shiftMultiplierTextField.setVisible(false);
        shiftComboBox.setVisible(false);
        periodBegLabel.setBounds(new Rectangle(16, 13, 110, 20));
        periodEndLabel.setBounds(new Rectangle(16, 39, 110, 20));
        intervalLabel.setBounds(new Rectangle(16, 65, 110, 20));
        periodBegTextField.setBounds(new Rectangle(132, 13, 170, 20));
        periodEndTextField.setBounds(new Rectangle(132, 39, 170, 20));
        intervalComboBox.setBounds(new Rectangle(132, 65, 100, 20));
        intervalMultiplierTextField.setBounds(new Rectangle(242, 65, 60, 20));
	}

    /**
     * Fills the combo with minute, hour, day, week, month and year in that order and selects the
     * one whose name equals the given unit. If none matches, the first item added, minute, stays
     * selected.
     */
    private void displayTimeUnits(JComboBox comboBox, TimeUnit defaultTimeUnit) {
        TimeUnitWrapper defaultUnit=null;
        comboBox.removeAllItems();
        TimeUnitWrapper unit = new TimeUnitWrapper(TimeUnit.MINUTE);
        comboBox.addItem(unit);
        if(defaultTimeUnit.getName().equals(TimeUnit.MINUTE.getName()))
            defaultUnit=unit;
        unit = new TimeUnitWrapper(TimeUnit.HOUR);
        comboBox.addItem(unit);
        if(defaultTimeUnit.getName().equals(TimeUnit.HOUR.getName()))
            defaultUnit=unit;
        unit = new TimeUnitWrapper(TimeUnit.DAY);
        comboBox.addItem(unit);
        if(defaultTimeUnit.getName().equals(TimeUnit.DAY.getName()))
            defaultUnit=unit;
        unit = new TimeUnitWrapper(TimeUnit.WEEK);
        comboBox.addItem(unit);
        if(defaultTimeUnit.getName().equals(TimeUnit.WEEK.getName()))
            defaultUnit=unit;
        unit = new TimeUnitWrapper(TimeUnit.MONTH);
        comboBox.addItem(unit);
        if(defaultTimeUnit.getName().equals(TimeUnit.MONTH.getName()))
            defaultUnit=unit;
        unit = new TimeUnitWrapper(TimeUnit.YEAR);
        comboBox.addItem(unit);
        if(defaultTimeUnit.getName().equals(TimeUnit.YEAR.getName())) {
            defaultUnit=unit;
        }
        if(defaultUnit !=null){
            comboBox.setSelectedItem(defaultUnit);
        }
    }
	
	/**
	 * Builds a scheduled task from the period, interval and shift fields, checking in order the
	 * maximum scheduling period, the minimum interval, the maximum number of runs and that the
	 * period covers the interval and shift. Each failure shows its own message and returns null;
	 * no workflow selected returns null silently.
	 */
	private ScheduledTask createScheduledTaskType() {
        Object selItem=workflowComboBox.getSelectedItem();
        if(selItem ==null) return null;
        WorkflowDescriptor workflowDesciptor=((ManualForecastWorkflowDescriptor)selItem).getWorkflowDescriptor();
        ScheduledTask scheduledTaskType = null;
        Period schedulingPeriod = createSchedulingPeriod();

        if (schedulingPeriod != null) {
            if (schedulingPeriod.getDuration() > workflowDesciptor.getMaxSchedulingPeriod()) {
                TimeSpan timeSpan = new TimeSpan(workflowDesciptor.getMaxSchedulingPeriod(), TimeUnit.HOUR);
                JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.schedulingPeriodTooLong") + timeSpan
                        ,messages.getString("ManualForecastDialog.ManualForecast"),JOptionPane.INFORMATION_MESSAGE);
                return null;
            }
            long schedulingInterval = createSpanFromUnitAndMultiplier(intervalComboBox, intervalMultiplierTextField);

            if (schedulingInterval < workflowDesciptor.getMinSchedulingInterval()) {
                TimeSpan timeSpan = new TimeSpan(workflowDesciptor.getMinSchedulingInterval(), TimeUnit.HOUR);
                JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.schedulingIntervalTooShort") + timeSpan,
                        messages.getString("ManualForecastDialog.ManualForecast"),JOptionPane.INFORMATION_MESSAGE);
                return null;
            }

            if (schedulingInterval > 0) {
                // The number of runs is the period duration divided by the interval, e.g. 48 hours
                // at a 6 hour interval gives 8, which is rejected when the workflow allows fewer
                // runs.
                if (schedulingPeriod.getDuration() / schedulingInterval > workflowDesciptor.getMaxNumberRuns()) {
                    JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.tooManyRuns") + workflowDesciptor.getMaxNumberRuns(),
                            messages.getString("ManualForecastDialog.ManualForecast"),JOptionPane.INFORMATION_MESSAGE);
                    return null;
                }
                long schedulingTime0Shift = createSpanFromUnitAndMultiplier(shiftComboBox, shiftMultiplierTextField);

                if (schedulingPeriod.getEndTime() - schedulingPeriod.getStartTime()>= schedulingInterval
                        && schedulingPeriod.getEndTime() - schedulingPeriod.getStartTime()>= schedulingTime0Shift) {
                    scheduledTaskType = new ScheduledTask(schedulingPeriod, schedulingInterval, schedulingTime0Shift, true, true);

                } else {
                    JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.0"),
                            messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.1"),
                        messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.3"),
                    messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
        }

        return scheduledTaskType;
	}
	
	/**
	 * Uses the raw field times without snapping; the end must be strictly after the begin,
	 * otherwise null is returned and the caller reports it.
	 */
	private Period createSchedulingPeriod() {
		Period period = null;
        long periodBeg = periodBegTextField.getTime();
        long periodEnd = periodEndTextField.getTime();
        if (periodEnd > periodBeg) {
            period = new Period(periodBeg, periodEnd);
        }
		return period;
	}

    /**
     * Returns the cold start date as a negative offset from time0. When the display configuration
     * set a minimum, an offset shorter than it is reported and turned into 0; e.g. with DAY times
     * 1, a start of T0 minus 12 hours is rejected. The caller treats 0 as failure.
     */
    private long createColdStateRelativeTime(boolean checkAgainstInitials,long time0){
        long relativeTime = getRelativeStateTime(coldStateDateField, time0);
        if( relativeTime < 0 && checkAgainstInitials && Math.abs(relativeTime)<coldStateTimeUnit.getMillis()*coldStateMultiplier){
            JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.ColdStateStartDateError")+
                    coldStateTimeUnit.getName()+" * "+coldStateMultiplier, messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
            relativeTime = 0;
        }
        return relativeTime;
    }
    
    private RelativePeriod createWarmStateSearchPeriod(boolean checkAgainstInitials, long time0) {
        long relativeStart = getRelativeStateTime(warmStateStartDateField, time0);
        long relativeEnd = getRelativeStateTime(warmStateEndDateField, time0);
        RelativePeriod relativePeriod= null;
        // The search interval must start before it ends and end no later than time0; otherwise
        // null is returned. When configured, a start closer to time0 than warmStateEnd units is
        // also rejected, e.g. DAY times 2 with a start of T0 minus 1 day.
        if (relativeStart < relativeEnd && relativeEnd <= 0) {
            relativePeriod=new RelativePeriod(relativeStart, relativeEnd);
            if( checkAgainstInitials && Math.abs(relativeStart)<warmStateTimeUnit.getMillis()*warmStateEnd){
                JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.WarmStateStartDateError")+
                        warmStateTimeUnit.getName()+" * "+warmStateEnd, messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
                relativePeriod = null;
            }
        }
        return relativePeriod;
    }
    
    /**
     * Snaps the field to the current time step first, e.g. 08:30 on an hourly step becomes 08:00,
     * and with time0 at 10:00 returns minus two hours.
     */
    private long getRelativeStateTime(DateField dateField,long time0){
        long time = getValidTime(dateField);
        //times after time zero give a relative time of 0
        if (time >time0) return 0;
        return time - time0;
    }
    
    /**
     * Returns the span in milliseconds as unit length times multiplier, e.g. HOUR times 6 gives
     * 21600000. A zero multiplier or no selected unit gives 0, which callers read as no span.
     */
    private long createSpanFromUnitAndMultiplier(JComboBox unitComboBox, NumberField multiplierTextField) {
        if(multiplierTextField.getLongNumber()==0) {
            return 0;
        } else{
            TimeUnitWrapper selectedTimeUnit = (TimeUnitWrapper)unitComboBox.getSelectedItem();
            if(selectedTimeUnit ==null) return 0;
            long multiplier= multiplierTextField.getLongNumber();
            //due to Number field guarantees
            assert multiplier>=1;
            return selectedTimeUnit.getTimeUnit().getMillis() * multiplier;
        }
    }

    /**
     * Returns a cold state selection for the chosen group, or null after a message when no group
     * is selected or the start date is not before time0.
     */
    private ColdModuleInstanceStateSelection createColdModuleInstanceStateSelection(long time0) {
		ColdModuleInstanceStateSelection selection = null;
        int selIndex=stateGroupComboBox.getSelectedIndex();
        if(selIndex >-1) {
            Object item=stateGroupComboBox.getSelectedItem();
            String className=item.getClass().getSimpleName();
            ColdModuleInstanceStateGroup stateGroup;
            //groups without a name are listed by their id
            if(className.equalsIgnoreCase("String")){
                stateGroup=coldStateGroups.get((String)item);
            } else{
                stateGroup=(ColdModuleInstanceStateGroup)item;
            }
            // The minimum offset check is applied only when the display configuration set a cold
            // state unit.
            long relativeTime = createColdStateRelativeTime(coldStateConfigured, time0);
            if (relativeTime < 0) {
                selection = new ColdModuleInstanceStateSelection( stateGroup.getId(), relativeTime);
            } else {
                JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.4"),
                        messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.5"),
                    messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
        }
		return selection;
    }
    /**
     * Returns null after a message when createWarmStateSearchPeriod rejects the search interval.
     */
    private WarmModuleInstanceStateSelection createWarmModuleInstanceStateSelection(long time0){
        WarmModuleInstanceStateSelection selection = null;
        RelativePeriod stateSearchPeriod = createWarmStateSearchPeriod(warmStateConfigured, time0);
        if (stateSearchPeriod != null){
            selection = new WarmModuleInstanceStateSelection(stateSearchPeriod);
        }else{

            JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.6"),
                    messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
        }
        return selection;
    }
	
	/**
	 * Returns the trimmed description, or null when it is empty so the task keeps its own default
	 * description.
	 */
	private String createForecastDescription() {
		String description = null;
		String strDesc  = descriptionTextField.getText().trim();
		if (strDesc != null && !strDesc.trim().equals("")) {
			description = strDesc;
		}
		return description;
	}
	
	/**
	 * Batch mode builds one single-forecast task per time zero. It runs from the snapped begin to
	 * the snapped end inclusive, steps by the interval until a later time step is passed, and snaps each result back to the time
	 * step. E.g. with an hourly step, begin 10:30, end 16:00 and a 6 hour interval, begin snaps to
	 * 10:00 and tasks are made at 10:00 and 16:00. If any task cannot be built, the whole batch
	 * returns null and nothing is dispatched.
	 */
	private TaskProperties[] createTaskPropertiesArray() {
		// Uses the scheduling period and interval fields; each task is a single run, so the shift
		// field is not used here.
		TaskProperties[] propertiesList = null;
		TaskProperties taskProperties;
		long time0 = periodBegTextField.getTime();

        if (!timeStep.isValidTime(time0)) {
            time0 = timeStep.previousTime(time0);
        }
        long lastTime0 = periodEndTextField.getTime();

        if(!timeStep.isValidTime(lastTime0)) {
            lastTime0= timeStep.previousTime(lastTime0);
        }
        long interval  = createSpanFromUnitAndMultiplier(intervalComboBox, intervalMultiplierTextField);

        // Begin and end must differ after snapping; e.g. with an hourly step, 10:10 to 10:50 both
        // snap to 10:00 and are reported instead of producing tasks.
        if (time0 < lastTime0) {
            ArrayList list = new ArrayList();
            // State offsets are computed against the first time zero, so every task in the batch
            // gets the same relative state offsets.
            long stateTime0= time0;
            while (time0 <= lastTime0) {
                taskProperties = createTaskProperties(true,  time0, stateTime0);
                if(taskProperties == null) {
                    return null;
                }
                list.add(taskProperties);
                time0 = nextBatchTime0(time0, interval);
            }
            propertiesList = (TaskProperties[])list.toArray(new TaskProperties[list.size()]);
        } else {
            JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.7")
                    + messages.getString("ManualForecastDialog.StartT0") + "="
                    + dateFormat.format(new Date(time0))
                    + messages.getString("ManualForecastDialog.EndT0") + "="
                    + dateFormat.format(new Date(lastTime0)),
                    messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
        }
		return propertiesList;
	}

    /**
     * Turns a predefined file into task properties. Each item is either one task or a batch task;
     * a batch produces, for each of its tasks in turn, one single run per time zero, e.g. tasks A
     * and B over 00:00 and 12:00 give A 00:00, A 12:00, B 00:00, B 12:00. Any failure returns null
     * for the whole file.
     */
    private TaskProperties[]   createTaskPropertiesPredefinedArray(TaskPropertiesPredefinedComplexType taskPropertiesPredefinedComplexType){
        ArrayList list = new ArrayList();


        // The dialog's current workflow and scenario are resolved once and passed down for items
        // that refer to the currently selected key.
        String currentWorkflowId=null;
        //get currentWorkflow
        Object selItem=workflowComboBox.getSelectedItem();
        if(selItem != null){
            WorkflowDescriptor workflowDesciptor=((ManualForecastWorkflowDescriptor)selItem).getWorkflowDescriptor();
            currentWorkflowId=workflowDesciptor.getId();
        }
        //get currentScenario
        WhatIfScenarioDescriptor currentScenario=null;
        int selIndx = scenarioComboBox.getSelectedIndex();
        if (selIndx > 0) {
            //descriptors should be same size as items except 'none'
            currentScenario = descriptors.get(selIndx-1);
        }

        Enumeration enumEl =taskPropertiesPredefinedComplexType.enumerateTaskPropertiesPredefinedComplexTypeItem();
        while (enumEl.hasMoreElements()){
            //item can be either taskProperties or batchTask
            TaskPropertiesPredefinedComplexTypeItem item = (TaskPropertiesPredefinedComplexTypeItem)enumEl.nextElement();
            TaskPropertiesComplexType taskPropertiesComplexType =item.getTaskProperties();
            BatchTaskComplexType batchTaskComplexType = item.getBatchTask();
            if(taskPropertiesComplexType!=null) {
                //create task properties
                TaskProperties taskProperties = createTaskPropertiesPredefined(taskPropertiesComplexType,currentWorkflowId, currentScenario);
                if (taskProperties == null) return null;
                list.add(taskProperties);
            }
            // The batch period is snapped to the current time step just as in the dialog's own
            // batch mode, and the interval comes from the file instead of the interval fields.
            if(batchTaskComplexType != null){
                // get time0 range
                long time0 = batchTaskComplexType.getPeriod().getStartDate().getTime();

                if (!timeStep.isValidTime(time0)) {
                    time0 = timeStep.previousTime(time0);
                }
                long lastTime0 = batchTaskComplexType.getPeriod().getEndDate().getTime();
                if (!timeStep.isValidTime(lastTime0)) {
                    lastTime0 = timeStep.previousTime(lastTime0);
                }
                //get task interval
                long interval = CastorUtils.createTimeSpanFromCastor(batchTaskComplexType.getBatchTaskComplexTypeChoice().getInterval());
                if (time0 < lastTime0) {
                    //loop over task properties, and create  list item for every time0
                    Enumeration e= batchTaskComplexType.enumerateTaskProperties();
                    while(e.hasMoreElements()){
                        long time0Loop = time0;
                        TaskPropertiesComplexType taskProp = (TaskPropertiesComplexType)e.nextElement();
                        while (time0Loop <= lastTime0) {
                            TaskProperties taskProperties = createTaskPropertiesPredefined(taskProp,currentWorkflowId, currentScenario);
                            if (taskProperties == null) return null;
                            // The single task created from the file is replaced by one at this
                            // batch time zero.
                            SingleTask singleTask = new SingleTask( new Date(time0Loop));
                            taskProperties.setTaskType(singleTask);
                            list.add(taskProperties);
                            time0Loop = nextBatchTime0(time0Loop, interval);
                        }
                    }
                }else{
                    JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.7")
                              + messages.getString("ManualForecastDialog.StartT0") + "="
                              + dateFormat.format(new Date(time0))+"  "
                              + messages.getString("ManualForecastDialog.EndT0") + "="
                              + dateFormat.format(new Date(lastTime0)),
                              messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
                      return null;
                }
            }
        }
        TaskProperties[] propertiesList = (TaskProperties[]) list.toArray(new TaskProperties[list.size()]);
        return propertiesList;
    }
    /**
     * create taskProperties using  workflowId and/or scenario configured in Gui
     */
    private TaskProperties createTaskPropertiesPredefined(TaskPropertiesComplexType taskPropertiesComplexType,String workflowId,WhatIfScenarioDescriptor scenario){
        String usingWorkFlow=null;
        WhatIfScenarioDescriptor usingScenario=null;
        // only single tasks are allowed
        if(taskPropertiesComplexType.getTaskSelection().getSingleTask() ==null){
            JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.RunPredefinedNoSingleTask"),
                    messages.getString("ManualForecastDialog.ManualForecast"),JOptionPane.ERROR_MESSAGE);
            return null;
        }


        // Only the currently selected key sets the workflow here; any other id leaves
        // usingWorkFlow null when it is passed to createFromCastor.
        if( taskPropertiesComplexType.getWorkflowId().equalsIgnoreCase(KEY_CURRENTLY_SELECTED)){
            if(workflowId == null){
                JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.RunPredefinedNoWorkflow"),
                    messages.getString("ManualForecastDialog.ManualForecast"),JOptionPane.ERROR_MESSAGE);
                return null;
            }
             usingWorkFlow=workflowId;
            }

        // The currently selected key uses the dialog's scenario only when one is selected;
        // otherwise the id, including that key itself, is looked up in the data store's scenario
        // descriptors.
        if( taskPropertiesComplexType.getWhatIfScenarioId()!=null ){
            if( taskPropertiesComplexType.getWhatIfScenarioId().equalsIgnoreCase(KEY_CURRENTLY_SELECTED ) && scenario != null){
                usingScenario=scenario;
            }else{
                //use scenario specified in predefined file
                String whatIfScenarioId = taskPropertiesComplexType.getWhatIfScenarioId();
                usingScenario=dataStore.getRuns().getWhatIfScenarioDescriptors().get(whatIfScenarioId);
            }
        }
        //create from Castor
        TaskProperties taskProperties =null;
        // A DataStoreException is logged and results in null, which aborts the whole predefined
        // run in the caller.
        try {
            taskProperties = TaskProperties.createFromCastor(taskPropertiesComplexType, usingWorkFlow, usingScenario,dataStore.getRuns().getSystemActivityDescriptors());
        }catch (DataStoreException e1) {
            log.error("Cannot create predefined taskProperties. Workflow Id = "+taskPropertiesComplexType.getWorkflowId(),e1);
        }

        return taskProperties;
    }
	/**
	 * State offsets are measured from the task's own time zero.
	 */
	private TaskProperties createTaskProperties(boolean createSingleTask, long time0) {
        return  createTaskProperties(createSingleTask, time0,time0);
    }

    /**
     * Merges the selected scenarios into one.
     * @return merged whatifscenario descriptor
     */
    public WhatIfScenarioDescriptor mergeScenarios(){

        // check if anything is selected
        if(selectedScenarios == null){
          // Null means no multi-selection is active, but callers only call this when
          // selectedScenarios is non-null.
          return null;
        }


        WhatIfScenarioComplexType dstSets =new WhatIfScenarioComplexType();

        WhatIfScenarioDescriptor descriptor;
        WhatIfScenarioComplexType srcSets;
        for (int i = 0; i < selectedScenarios.size(); i++) {
            descriptor =  (WhatIfScenarioDescriptor ) selectedScenarios.get(i);

            // A null entry aborts the merge with a message.
            if (descriptor == null) {
                JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.WhatifScenarioMerge"),
                        messages.getString("ManualForecastDialog.ManualForecast"),JOptionPane.ERROR_MESSAGE);
                return null;
            }

            WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
            if(whatIfScenario == null){
                log.error("What if scenario no longer in database "+descriptor.getId());
                return null;
            }

                srcSets=whatIfScenario.getCastorObject();
                // merge names and ids
                String name=srcSets.getName();
                String id=srcSets.getId();

                if(dstSets.getName() != null){
                    // additional scenario merge
                    name = dstSets.getName() + ","+ srcSets.getName()  ;
                }
                if(dstSets.getId() != null) {
                    id = dstSets.getId() + "_"+ srcSets.getId()  ;
                }
                dstSets.setName(name);
                dstSets.setId(id);

                // The first scenario's transformation sets object is taken as the target, and the
                // sets of later scenarios are appended to it.
                if(dstSets.getTransformationSets() != null) {
                    for(int j=0;j< srcSets.getTransformationSets().getTransformationSetCount();j++){
                        dstSets.getTransformationSets().addTransformationSet( srcSets.getTransformationSets().getTransformationSet( j));
                    }
                }else{
                    dstSets.setTransformationSets( srcSets.getTransformationSets());
                }
        }


        WhatIfScenario newScenario = WhatIfScenario.createFromCastor(dstSets);

        WhatIfScenarioDescriptors whatIfScenarioDescriptors = WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);


        // One shared descriptor stored under MERGEDWHATIFSCENARIOID holds the merge; it is added
        // the first time and has its XML replaced on later merges.
        descriptor=  whatIfScenarioDescriptors.get(MERGEDWHATIFSCENARIOID);

        if(descriptor==null){
            // create new
            try {
              // If adding fails, a message is shown and the still-null descriptor is returned, so
              // the caller builds no task.
              descriptor = whatIfScenarioDescriptors.add( MERGEDWHATIFSCENARIOID, MERGEDWHATIFSCENARIOID, newScenario, Long.MAX_VALUE);
            }catch (Exception e){
                JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.WhatifScenarioMerge"),
                        messages.getString("ManualForecastDialog.ManualForecast"),JOptionPane.ERROR_MESSAGE);

            }
        } else {
           descriptor.setWhatIfXml(newScenario);
        }

      return descriptor;
    }

    /**
     * Builds one task from the dialog. Covers scenario (multi-selection before combo), approval,
     * forecast length when user defined, priority, description, single or scheduled type, and
     * optional state selection. time0 is the single task's time and stateTime0 the reference for
     * state offsets. Returns null when the scheduled type or a requested state selection cannot be
     * made, each with its own message, or when the selected scenarios cannot be merged.
     */
    private TaskProperties createTaskProperties(boolean createSingleTask, long time0,long stateTime0) {
        // Stays false unless every requested part is built; the final check then discards the
        // half-built task.
        boolean statusOK=false;
		TaskProperties taskProperties = null;
        Object selItem=workflowComboBox.getSelectedItem();
        if(selItem !=null) {
            WorkflowDescriptor workflowDesciptor=((ManualForecastWorkflowDescriptor)selItem).getWorkflowDescriptor();
            int selScenarioIndex = scenarioComboBox.getSelectedIndex();

            // A multi-selection takes precedence over the combo; it is merged into one shared
            // scenario before the task is made.
            if(selectedScenarios !=null){

                WhatIfScenarioDescriptor mergedScenario = mergeScenarios();
                if (mergedScenario == null) return null;
                taskProperties = new TaskProperties(workflowDesciptor, mergedScenario);

            } else   if (selScenarioIndex > 0) {
            //descriptors should be same size as items except 'none'
                taskProperties = new TaskProperties(workflowDesciptor, descriptors.get(selScenarioIndex-1));
            } else {
                taskProperties = new TaskProperties(workflowDesciptor);
            }

            // The approve check box decides whether the forecast is made current.
            taskProperties.setMakeForecastCurrent(approveCheckBox.isSelected());
            // Only a user-defined length is set; otherwise the workflow's default forecast length
            // applies.
            if (userdefinedForecastLengthRadioButton.isSelected()) {
                //user defined forecast length
                long len = createSpanFromUnitAndMultiplier(forecastLengthComboBox,forecastLengthMultiplierTextField );
                taskProperties.setForecastLength(len);
            }

            if (normalPriorRadioButton.isSelected()) {
                taskProperties.setForecastPriority(ForecastPriority.NORMAL);
            } else {
                taskProperties.setForecastPriority(ForecastPriority.HIGH);
            }

            String forecastDesc = createForecastDescription();
            if (forecastDesc != null) {
                taskProperties.setDescription(forecastDesc);
            }
            boolean taskPropOK=true;
            if (createSingleTask) {
                SingleTask singleTaskType = new SingleTask(new Date(time0));
                taskProperties.setTaskType(singleTaskType);
            } else {
                // The scheduled task reads the period, interval and shift fields here and shows
                // its own message on failure.
                ScheduledTask scheduledTaskType = createScheduledTaskType();
                //null if property could not be created
                if(scheduledTaskType  !=null) {
                    taskProperties.setTaskType(scheduledTaskType);
                }else {
                    taskPropOK=false;
                }
            }
            if(taskPropOK){
                if (initialStateCheckBox.isSelected()) {
                    // Reset to false so that only a successful state selection restores it.
                    taskPropOK=false;
                    if(coldStateRadioButton.isSelected()) {
                        ColdModuleInstanceStateSelection stateSelection = createColdModuleInstanceStateSelection(stateTime0);
                        if(stateSelection  !=null) {
                            taskProperties.setStateSelection(stateSelection);
                            taskPropOK=true;
                        }
                    } else{
                        WarmModuleInstanceStateSelection stateSelection= createWarmModuleInstanceStateSelection(stateTime0);
                        if(stateSelection  !=null) {
                            taskProperties.setStateSelection(stateSelection);
                            taskPropOK=true;
                        }
                    }
                }
                if(taskPropOK){
                    statusOK=true;
                }
            }
        }
        if(!statusOK){
            taskProperties=null;
        }
        if (taskProperties != null) {
            // Debug module selections are attached to each built task; null values mean no
            // restriction was picked.
            taskProperties.setModuleInstancesIncludedInRun(moduleInstancesIncludedInNextRun);
            taskProperties.setModuleInstancesWithDebugLogLevel(moduleInstancesWithDebugLogLevel);
        }
		return taskProperties;
	}

    /**
     * Sends the predefined tasks, the forecast is dispatched on a separate thread.
     */
    private void sendPredefined(File xmlFile)  {

        // Null when the file cannot be read or parsed. The error is logged and shown to the user.
        TaskPropertiesPredefinedComplexType taskPropertiesPredefinedComplexType =unmarshalTaskPropertiesPredefined(xmlFile);
        if(taskPropertiesPredefinedComplexType == null) return;
        // A null array means some item failed; the specific cause was already reported, and this
        // adds a general creation error.
        final TaskProperties[] taskProperties=createTaskPropertiesPredefinedArray(taskPropertiesPredefinedComplexType);
        if(taskProperties == null){
          JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.RunPredefinedTaskCreationError"),
                      messages.getString("ManualForecastDialog.ManualForecast"),JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Dispatching runs on a separate thread named "sendPredefined", and the panel is disposed
        // right after the thread starts without waiting for the result.
        Thread thread = new Thread ("sendPredefined") {
            public void run() {
                dispatchTasks(taskProperties);
            }
        };
        thread.start();
        dispose();
    }

	/**
	 * Returns whether tasks were dispatched. Scheduled mode in a non-stand-alone client sends one
	 * scheduled task; single mode sends one task at timeZero; the remaining case, scheduled mode
	 * in a stand-alone client, sends a batch of single runs.
	 */
	private boolean sendForecast() {
        boolean send=false;
        if (scheduledRadioButton.isSelected() && !clientTypeStandAlone) {
            TaskProperties taskProperties = createTaskProperties(false, timeZero);
            if (taskProperties != null) {
                send = dispatchTask(taskProperties);
            }
        } else if (t0RadioButton.isSelected() ) {
            TaskProperties taskProperties = createTaskProperties(true, timeZero);
            if (taskProperties !=null) {
                send=dispatchTask(taskProperties);
            }
        } else {
           TaskProperties[]  taskProperties = createTaskPropertiesArray();
            if(taskProperties!=null){
                // An empty batch is reported as an error instead of dispatching nothing.
                if(taskProperties.length>0) {
                    send = dispatchTasks(taskProperties);
                } else{
                    JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.8"),
                            messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        return send;
	}
	
	private boolean dispatchTask(TaskProperties taskProperties) {
        return  dispatchTasks(new TaskProperties[] {taskProperties});
	}

    /**
     * Logs a start line for every task, pops up a dispatched message per task when the panel is in
     * a tabbed pane, then hands the whole array to the dispatcher in one call. A dispatcher
     * exception fails all of them together; its log line names the first task's time zero and
     * workflow.
     */
    private boolean dispatchTasks(TaskProperties[] allTaskProperties){
        boolean send=true;
        String firstInfo=null;
        for (TaskProperties taskProperties : allTaskProperties) {
            String info = dateFormat.format(new Date(taskProperties.getTime0(timeZero)))
                    + " " + taskProperties.getWorkflowId();
            if(firstInfo==null){
                firstInfo=info;
            }
            String infoText= TextUtils.format(getLanguage().getString("ManualForecastEventType.Started"), new Object[]{info});
            if(this.getParent() instanceof JTabbedPane) {
                PopupFrame.popup(TaskRunMessageUtils.getTaskRunDispatchedMessage(taskProperties, false), JOptionPane.INFORMATION_MESSAGE);
            }
            log.info("ManualForecast.Started: " + infoText);
        }
        try {
            TaskDispatcher taskScheduler = environment.getTaskDispatcher();
            taskScheduler.dispatchAll(allTaskProperties);

        } catch (TaskDispatcherException e) {
            send=false;
            log.error("ManualForecast.Failed: " + TextUtils.format(getLanguage().getString("ManualForecastEventType.Failed"), new Object[]{firstInfo, ExceptionUtils.getMessage(e)}), e);
            JOptionPane.showMessageDialog(this,messages.getString("ManualForecastDialog.9")
                    + ExceptionUtils.getMessage(e),
                    messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);

        }
        return send;
    }
	
	/**
	 * Opens the "Manual Forecast Display" help topic for the parent frame.
	 */
	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(this), 3, "Manual Forecast Display");
	}

    public JToolBar getCommandRow() {

        return toolBar;
    }

    /**
     * The run button is the default action in both the docking and non-docking setups.
     */
    public JButton getDefaultButton() {
        return sendButton;
    }

   //---------------------- language support methods

    public static Messages getLanguage() {
        if(messages == null){
            initLanguage();
        }
        return messages;
    }
	private static void initLanguage() {
		messages = Messages.initLanguage(ManualForecastDialog.class.getPackage().getName(), "messages");
	}

    /**
     * Lets user to choose XML file with task properties
     */
    private File chooseXMLFile() {
        File file=null;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(taskPropertiesPredefinedDirectory);
        fileChooser.setDialogTitle(messages.getString("ManualForecastDialog.RunPredefinedOpenFileTitle"));
        fileChooser.setAcceptAllFileFilterUsed(false);

        //only xml files can be chosen
        String[] exts = {"xml"};
        SimpleFileFilter fileFilter = new SimpleFileFilter(exts, messages.getString("ManualForecastDialog.RunPredefinedFileDesc"));
        fileChooser.setFileFilter(fileFilter);
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file= fileChooser.getSelectedFile();
        }
        return file;
    }
    /**
     * Any exception, including a missing file or invalid XML, is logged, shown to the user and
     * gives null.
     */
    private TaskPropertiesPredefinedComplexType unmarshalTaskPropertiesPredefined(File xmlFile){
        TaskPropertiesPredefinedComplexType taskPropertiesPredefinedComplexType=null;
        BufferedReader reader = null;
        try {
            // Unmarshals with Castor into the predefined task type.
            Unmarshaller unmarshaller = new Unmarshaller (TaskPropertiesPredefinedComplexType.class);
            reader = new BufferedReader(new FileReader(xmlFile));
            InputSource source = new InputSource(reader);
            // The system id lets the XML parser resolve relative references and name the file in
            // error messages.
            source.setSystemId(xmlFile.toString());
            taskPropertiesPredefinedComplexType =(TaskPropertiesPredefinedComplexType) unmarshaller.unmarshal(source);
        }catch (Exception e){
           log.error(e.getMessage(),e);
           JOptionPane.showMessageDialog(this, ExceptionUtils.getMessage(e),
                   messages.getString("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        return taskPropertiesPredefinedComplexType;
    }

	/**
	 * Returns null when the config file cannot be unmarshalled; obtainDisplayConfiguration then
	 * keeps all field defaults.
	 */
	private ManualForecastDisplayComplexType unmarshalDisplayConfiguration(ConfigFile displayConfigFile){
        ManualForecastDisplayComplexType displayComplexType=null;
        try{
            displayComplexType= displayConfigFile.unmarshal(ManualForecastDisplayComplexType.class);
        }catch (DataStoreException e){
            log.error(e.getMessage(), e);
        }
		return displayComplexType;
	}

    /**
     * Debug action that logs the warm state times found for the selected workflow's module
     * instances, using its state workflow when one is configured.
     */
    private ActionListener debugLogAvailableStateTimesActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            try{
                Object selItem=workflowComboBox.getSelectedItem();
                if(selItem ==null) return;
                WorkflowDescriptor descriptor=((ManualForecastWorkflowDescriptor)selItem).getWorkflowDescriptor();
                if(descriptor.getStateWorkflowDescriptor() != null) {
                    descriptor = descriptor.getStateWorkflowDescriptor();
                }
                ModuleInstanceDescriptor[] moduleInstanceDescriptors = TaskRun.getModuleInstanceDescriptors(descriptor, dataStore);
                // A TreeSet logs each time once, in ascending order.
                Set<Long> times = new TreeSet<Long>();
                WarmModuleInstanceStates warmModuleInstanceStates = dataStore.getModuleInstanceStates().getWarmModuleInstanceStates();
                warmModuleInstanceStates.findStateTimes(TaskRunDescriptor.NONE, moduleInstanceDescriptors, times);
                if (times.isEmpty()) {
                    log.info("No states available for " + descriptor.getId());
                }
                for (long time : times) {
                    log.info("Found state for " + descriptor.getId() + ' ' + environment.getDateFormat().format(new Date(time)));
                }
            }catch (WorkflowException e1){
                log.error(e1.getMessage(),e1);
            }
        }
    };
    /**
     * Debug action that logs the branch time zeros of previous runs of the selected workflow, or
     * of its state workflow when one is configured.
     */
    private ActionListener debugLogAvailableTimeZerosActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Object selItem=workflowComboBox.getSelectedItem();
            if(selItem ==null) return;
            WorkflowDescriptor  descriptor=((ManualForecastWorkflowDescriptor)selItem).getWorkflowDescriptor();
            if(descriptor.getStateWorkflowDescriptor() != null) {
                descriptor = descriptor.getStateWorkflowDescriptor();
            }
            long[] times = dataStore.getRuns().getModuleInstanceRunDescriptors().getBranchTimeZeros(descriptor);
            if (times.length == 0) {
                log.info("No time zeros available for " + descriptor.getId());
            }
            for (long time : times) {
                log.info("Found time 0 for " + descriptor.getId() + " " + environment.getDateFormat().format(new Date(time)));
            }
        }
    };

    /**
     * Toggles listing of hidden workflows and rebuilds the combo, which selects the first entry
     * and re-applies its settings through the item listener.
     */
    private ActionListener debugShowAllWorkflowsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            allWorkflowsVisible = debugPopupMenu.isSelected(debugShowAllWorkflowsActionListener);
            workflowDesciptorsDefault = getWorkflowDescriptors();
            displayWorkflowDescriptors(workflowDesciptorsDefault);
        }
    };

    /**
     * The module selection dialog preselects all modules the first time, when nothing has been
     * chosen yet. A null result, from a workflow exception, keeps the previous choice.
     */
    private ActionListener debugShowSelectModuleInstancesToRunDialog = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            ModuleInstanceDescriptor[] moduleInstanceDescriptors = showWorkflowDialog("Select modules to run",moduleInstancesIncludedInNextRun, moduleInstancesIncludedInNextRun == null);
            if(moduleInstanceDescriptors == null) return;
            moduleInstancesIncludedInNextRun = moduleInstanceDescriptors;
        }
    };

    private ActionListener debugShowSelectDebugModuleInstancesDialog = new ActionListener() { 
        public void actionPerformed(ActionEvent e) {
            ModuleInstanceDescriptor[] moduleInstanceDescriptors = showWorkflowDialog("Select debug modules intances", moduleInstancesWithDebugLogLevel, false);
            if(moduleInstanceDescriptors == null) return;
            moduleInstancesWithDebugLogLevel = moduleInstanceDescriptors;
        }
    };

    /**
     * Opens each chosen module's active config file with the desktop's default application,
     * skipping modules without a config file or file.
     */
    private ActionListener debugShowOpenModuleConfigFileDialog = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            ModuleInstanceDescriptor[] moduleInstanceDescriptors = showWorkflowDialog("Open module config files", new ModuleInstanceDescriptor[0],false);
            if(moduleInstanceDescriptors == null) return;
            for (ModuleInstanceDescriptor moduleInstanceDescriptor : moduleInstanceDescriptors) {
                ConfigFile configFile = dataStore.getConfig().getDefaultConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
                if (configFile != null){
                    File file = configFile.getFile();
                    if(file != null){
                        try {
                            Desktop.getDesktop().open(file);
                        } catch (IOException e1) {
                            log.error(e1.getMessage(), e1);
                        }
                    }
                }
            }
        }
    };
    /**
     * Refreshes the module config files from disk; a data store error is rethrown unchecked.
     */
    private ActionListener debugReloadModuleConfigFiles = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Config config = environment.getDataStore().getConfig();
            try {
                config.getModuleConfigFiles().refresh(null);
            } catch (DataStoreException e1) {
                throw new RuntimeException(e1);
            }
        }
    };

    /**
     * Returns an empty array when no workflow is selected and null when the workflow's modules
     * cannot be resolved; callers keep their earlier selection only on null.
     */
    private ModuleInstanceDescriptor[] showWorkflowDialog(String title,ModuleInstanceDescriptor[] selection, boolean selectAll) {
        Object selItem=workflowComboBox.getSelectedItem();
        if(selItem ==null) return new ModuleInstanceDescriptor[0];
        WorkflowDescriptor workflowDescriptor=((ManualForecastWorkflowDescriptor)selItem).getWorkflowDescriptor();
        try {
            WorkflowDialog workflowDialog= new WorkflowDialog(WindowUtils.getParentFrame(this),
                        title,
                        dataStore,
                        workflowDescriptor,
                        selection,
                        selectAll);
            workflowDialog.setVisible(true);
            return workflowDialog.getSelection();
        } catch (WorkflowException e1) {
            return null;
        }
    }
    /**
     * The state-times and module-selection entries are added only for stand-alone clients, and the
     * config file entries only when configuration is not read from the database.
     */
    private void initDebugMenu() {
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();
        if (clientTypeStandAlone) {
            debugPopupMenu.add("Log availabe state times for selected workflow", debugLogAvailableStateTimesActionListener);
        }
        debugPopupMenu.add("Log available time zeros for selected workflow", debugLogAvailableTimeZerosActionListener);
        debugPopupMenu.add("Show all workflows", false, debugShowAllWorkflowsActionListener);
        if (clientTypeStandAlone) {
            debugPopupMenu.add("Select modules to include in next run...", "ctrl R", debugShowSelectModuleInstancesToRunDialog);
            debugPopupMenu.add("Select modules to log debug messages in next run...", "ctrl D", debugShowSelectDebugModuleInstancesDialog);
        }
        if (!environment.getDataStore().getConfig().isUsedFromDatabase()) {
            debugPopupMenu.add("Open modules config file...", "ctrl O", debugShowOpenModuleConfigFileDialog);
            debugPopupMenu.add("Reload modules config files", "F5", debugReloadModuleConfigFiles);
        }
    }

    /**
     * Combo item that keeps a workflow descriptor together with its display text; toString
     * supplies that text to the combo.
     */
    private class ManualForecastWorkflowDescriptor {
        private WorkflowDescriptor workflowDescriptor;
        private String name;

        ManualForecastWorkflowDescriptor(WorkflowDescriptor workflowDescriptor,String name){
            this.workflowDescriptor=workflowDescriptor;
            this.name=name;
        }
        public WorkflowDescriptor getWorkflowDescriptor() {
            return workflowDescriptor;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * An edit of time zero marks it as manually overridden, stores the snapped value in timeZero
     * and shifts the state fields by the same amount.
     */
    private void addChangeListeners() {
        toTextField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                isManualOverride = true;
                final long previousTimeZero = setNewTimeZero();
                if (previousTimeZero != Long.MIN_VALUE){
                    adjustColdWarmStateTimes(previousTimeZero);
                }
            }
        });
    }

    /**
     * Snaps a field's time back to the current time step, e.g. 10:45 on an hourly step gives
     * 10:00; valid times pass unchanged.
     */
    private long getValidTime(DateField dateField) {
        long time= dateField.getTime();
        if(!timeStep.isValidTime(time)){
            time = timeStep.previousTime(time);
        }
        return time;
    }

    /**
     * Adds the interval until a later valid time step is passed, then snaps back to the time step.
     */
    private long nextBatchTime0(long time0, long interval) {
        long next = time0 + interval;
        // With an hourly step and a 45 minute interval from 10:00: 10:45 snaps back to 10:00,
        // which is not later, so 11:30 is tried; it snaps to 11:00, which is later, and 11:00 is
        // returned.
        while (!timeStep.isValidTime(next) && timeStep.previousTime(next) <= time0) {
            next += interval;
        }
        if (!timeStep.isValidTime(next)) {
            next = timeStep.previousTime(next);
        }
        return next;
    }

    /**
     * Only warns; the divider of a configured time span is not used.
     */
    private void checkTimeSpanConfig(TimeSpanComplexType timeSpan) {
        if(timeSpan.getDivider() != null){
            log.warn("Divider is specified in ManulaForecastDisplay configuration, but it is not relevant and wil be not used !");
        }
    }

    /**
     * Greys or blackens a titled border's title and refreshes the panel; the panel's border must
     * be a TitledBorder.
     */
    private void enableDisableTitledBorder(JPanel panel, boolean onoff){
        TitledBorder border = (TitledBorder)panel.getBorder();
        if (onoff) {

            border.setTitleColor(Color.black);
        } else {
            border.setTitleColor(Color.gray);
        }
        panel.updateUI();
    }

    /**
     * Restores the display-configuration defaults for workflows without their own settings,
     * re-enabling the state and forecast length panels that an earlier workflow may have disabled.
     */
    private void displayGeneralTaskDefaults(){
        //enable to default to be on caution
        enableDisableTitledBorder(statePanel, true);
        initialStateCheckBox.setEnabled(true);
        //initial state fields follow the checkbox
        initialStateCheckBox_actionPerformed();

        //Forecast length fields
        enableDisableTitledBorder(forecastLengthPanel, true );
        defForecastLengthRadioButton.setEnabled(true);
        userdefinedForecastLengthRadioButton.setEnabled(true);
        //set to default state
        enableDisableForecastLengthFields(userdefinedForecastLengthRadioButton.isSelected() );

        //coldstate
        coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMillis()*coldStateMultiplier);

        // warm state
        warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMillis()*warmStateEnd);
        warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMillis()*warmStateStart);

        //forecastLengthComboBox
        displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
        forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);

    }
    /**
     * Applies one workflow's settings. A state selection flag enables or disables the whole state
     * panel; without one the panel is enabled. The forecast length panel follows its own flag,
     * default enabled. Cold, warm and forecast length values fall back to the display defaults
     * when not set for the workflow.
     */
    private void displayTaskDefaults(ManualForecastTaskComplexType taskDefaults){
        if (taskDefaults.hasStateSelection()){
            enableDisableTitledBorder(statePanel, taskDefaults.getStateSelection());
            initialStateCheckBox.setEnabled(taskDefaults.getStateSelection());
            if( taskDefaults.getStateSelection()){
                initialStateCheckBox_actionPerformed();
            }
            else{
                enableDisableInitialStateFields(false);
            }
        } else {
            //enable to default to be on caution
            enableDisableTitledBorder(statePanel, true);
            initialStateCheckBox.setEnabled(true);
            //initial state fields follow the checkbox
            initialStateCheckBox_actionPerformed();
        }
        //Forecast length fields
        boolean enable=true;
        if (taskDefaults.hasForecastLengthSelection()) {
            enable = taskDefaults.getForecastLengthSelection();
        }
        enableDisableTitledBorder(forecastLengthPanel,enable );
        defForecastLengthRadioButton.setEnabled(enable);
        userdefinedForecastLengthRadioButton.setEnabled(enable);
        if(enable) {
            //set to default state
            enableDisableForecastLengthFields(userdefinedForecastLengthRadioButton.isSelected());
        }else {
            enableDisableForecastLengthFields(false);
        }

        //coldstate
        ManualForecastColdStateComplexType coldState=taskDefaults.getColdState();
        if(coldState !=null){
            String unitText=coldState.getStartDate().getUnit().toString();
            TimeUnit timeUnit= TimeUnit.get(unitText);

            // Without a multiplier the workflow's cold offset uses 1, not the display default
            // multiplier.
            int multiplier;
            if(coldState.getStartDate().getMultiplier() != null){
                multiplier=Integer.parseInt(coldState.getStartDate().getMultiplier().trim());
            }else{
                multiplier=1;
            }
            coldStateDateField.setTime(timeZero - timeUnit.getMillis()*multiplier);
        } else {
            coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMillis()*coldStateMultiplier);
        }

        //warm state
        ManualForecastWarmStateComplexType warmState= taskDefaults.getWarmState();
        if (warmState !=null) {
            String unitText=warmState.getStateSearchPeriod().getUnit().toString();
            TimeUnit timeUnit= TimeUnit.get(unitText);
            // The same crossed mapping as in obtainDisplayConfiguration, but each missing bound
            // defaults to 1; e.g. only start -2 gives fields from T0 minus 2 units to T0 minus 1
            // unit.
            int end=1;
            int start=1;
            if(warmState.getStateSearchPeriod().hasStart()){
               end = Math.abs(Integer.parseInt(warmState.getStateSearchPeriod().getStart().trim()));
            }
            if(warmState.getStateSearchPeriod().hasEnd()){
                start =Math.abs(Integer.parseInt(warmState.getStateSearchPeriod().getEnd().trim()));
            }
            warmStateStartDateField.setTime(timeZero - timeUnit.getMillis()*end);
            warmStateEndDateField.setTime(timeZero - timeUnit.getMillis()*start);
        } else {
          warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMillis()*warmStateEnd);
          warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMillis()*warmStateStart);
        }

        //forecastlength
        TimeSpanComplexType timeSpan = taskDefaults.getForecastLength();
        if(timeSpan !=null){
            String unitText=timeSpan.getUnit().toString();
            displayTimeUnits(forecastLengthComboBox, TimeUnit.get(unitText));
            if(timeSpan.getMultiplier() != null) {
                forecastLengthMultiplierTextField.setValue(Integer.parseInt(timeSpan.getMultiplier().trim()));
            } else{
                forecastLengthMultiplierTextField.setValue(1);
            }
        } else{
            //set defaults
            displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
            forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);
        }
    }

    /**
     * Returns the previous time zero after storing the snapped new one, or Long.MIN_VALUE when the
     * snapped value is unchanged, so the caller can skip adjusting the state fields.
     */
    private long setNewTimeZero() {
        long newTimeZero = getValidTime(toTextField);
        if (newTimeZero == timeZero){
            return Long.MIN_VALUE;
        }
        long previousTimeZero= timeZero ;
        timeZero =newTimeZero;
        return previousTimeZero;
    }

    /**
     * Keeps each state date at the same offset from time zero after time zero moves.
     */
    private void adjustColdWarmStateTimes(long previousTimeZero) {
        //adjust all time fields to new timeZero
        adjustRelativeTimes(coldStateDateField, previousTimeZero);
        adjustRelativeTimes(warmStateStartDateField, previousTimeZero);
        adjustRelativeTimes(warmStateEndDateField, previousTimeZero);
    }
    /**
     * E.g. time zero moving from 10:00 to 16:00 takes a cold start at 10:00 minus 24 hours to
     * 16:00 minus 24 hours.
     */
    private void adjustRelativeTimes(DateField dateField, long previousTimeZero) {
        long time = getValidTime(dateField);
        long prevRelativeTime= time - previousTimeZero;
        dateField.setTime(timeZero + prevRelativeTime);
    }

    /**
     * Marks the panel as no longer alive and stops the time-zero timer; the widgets themselves
     * stay as they are.
     */
    @Override
    public void dispose() {
        alive = false;
        updateUiTimer.stop();
    }

    /**
     * The close button only marks the panel as not alive; in docking mode it is created for this
     * panel, otherwise for its root pane.
     */
    public JButton getCloseButton() {
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                alive = false;
            }
        };
        if(dockingFramework){
            return FewsDialogUtil.createCloseButton(this, actionListener);
        } else {
            return FewsDialogUtil.createCloseButton(getRootPane(),actionListener);
        }
    }

    public JButton getHelpButton() {
        return  FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    /**
     * Appends close and help after the given buttons, so the row reads predefined, run, close,
     * help.
     */
    private JToolBar getToolBar(List<JButton> buttons) {
        JButton help = getHelpButton();
        JButton close = getCloseButton();
        buttons.add(close);
        buttons.add(help);

        return FewsDialogUtil.getStandardCommandRow(buttons);
    }
	
	/**
	 * The title comes from the message bundle loaded at class initialization.
	 */
	@Override
	public String getTitle() {
		return title;
	}

}
