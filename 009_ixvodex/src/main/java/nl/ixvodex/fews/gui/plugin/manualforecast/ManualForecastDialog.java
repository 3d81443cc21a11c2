/*
 * Builds a Swing panel where the user picks a workflow from a tree, optional what-if scenarios, a
 * time zero or schedule, an initial state, forecast length, priority and approval, then turns
 * these choices into TaskProperties for the environment's task dispatcher. run must come first: it
 * creates the scheduled panel and workflow tree that init lays out, loads display-configuration
 * defaults and wires the listeners. Selecting a workflow reapplies its time step, permissions and
 * task defaults. The run button goes through sendForecast, createTaskProperties and dispatchTasks.
 * A two-second timer keeps time zero on the system time and rebuilds the scenario list when
 * data-store events mark it dirty.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.concurrent.atomic.AtomicBoolean;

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
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import nl.ixvodex.fews.castor.ManualForecastColdStateComplexType;
import nl.ixvodex.fews.castor.ManualForecastDisplayComplexType;
import nl.ixvodex.fews.castor.ManualForecastTaskComplexType;
import nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType;
import nl.ixvodex.fews.castor.RunningPredefinedComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioGroup;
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
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.ResolvePropertyUtils;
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
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.fews.util.swing.spelling.SpellingErrorHighlighterInstaller;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeUnitWrapper;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.KeyTypedAdapter;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.SwingPredefinedColor;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

public final class ManualForecastDialog extends JPanel implements TaskPropertiesCreator, FewsExplorerPlugin, TitleProvider, ConfigFileConsumer, FewsExplorerSelectionConsumer {
	private static final Logger log = LogManager.getLogger();

	private static final long serialVersionUID = 1L;
	/**
	 * Suffix for the ids of temporary merged scenarios. When there is no session,
	 * generateUniqueMergeLookupId returns this value unchanged as the whole id.
	 */
	private static final String MERGEDWHATIFSCENARIOID = "_mergelookup";

    /**
     * Collects the UI timer, the workflow tree and the data-store listener removal, so that
     * dispose() releases them together. isAlive reports whether this has happened yet.
     */
    private final Disposables disposables = new Disposables();
    /**
     * Read once from the global "docking" property, which defaults to true. It decides whether the
     * run button gets focus when this panel gains focus or becomes the root pane's default button,
     * and which parent the close button is built for.
     */
    private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);
    /**
     * Created at the end of init with this dialog as its delegate creator. It receives the current
     * workflow, scenario and time step so the predefined (macro) run can build its own task
     * properties.
     */
    private PreDefinedTaskPropertiesCreator preDefinedTaskPropertiesCreator;
	/**
	 * Can be injected through setConfigFile before run. Otherwise obtainDisplayConfiguration looks
	 * the display config file up itself.
	 */
	private ConfigFile configFile = null;
	/**
	 * Created in run before init, because init adds it to the left side of the split pane.
	 */
	private WorkflowTreePanel workflowTree = null;
	private final JSplitPane splitPane = new JSplitPane();
	private final JPanel contentPanel = new JPanel();
	/**
	 * Index 0 holds the "None" entry, and index i > 0 corresponds to
	 * whatIfScenarioDescriptors.get(i - 1). When several scenarios are combined, the box shows
	 * their joined names as text that is not a list item.
	 */
	private final JComboBox scenarioComboBox = new JComboBox();
	private final JPanel schedulerOptionsPanel = new JPanel();
	private final ButtonGroup schedulerOptionsButtonGroup = new ButtonGroup();
	private final JRadioButton t0RadioButton = new JRadioButton();
	private final JRadioButton scheduledRadioButton = new JRadioButton();
	/**
	 * Time-zero field for a single forecast. User edits set isManualOverride, and value changes go
	 * through setNewTimeZero to shift the state fields.
	 */
	private final DateField toTextField = new DateField();
	/**
	 * Created in run before init, because init disables it and adds it to the scheduler options
	 * panel.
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
	private final JLabel ensembleMemberIndexRangesLabel = new JLabel();
	private final JTextField ensembleMemberIndexRangesInput = new JTextField();
	private final JPanel initialStatePanel = new JPanel();
	private final JRadioButton coldStateRadioButton = new JRadioButton();
	private final JRadioButton warmStateRadioButton = new JRadioButton();
	private final JComboBox stateGroupComboBox = new JComboBox();
	private final JLabel stateGroupLabel = new JLabel();  			 		
	private final JLabel coldStateStartLabel = new JLabel();
	private final JLabel warmStateUnitLabel = new JLabel();
	private final JLabel warmStateSELabel = new JLabel();
	private final JLabel scenarioLabel = new JLabel();
	private final JLabel t0Label = new JLabel(); 
	private final JPanel coldStatePanel = new JPanel();
	private final JPanel warmStatePanel = new JPanel();
	private final JPanel singlePanel = new JPanel();
	private final JPanel priorityPanel = new JPanel();
	private final ParallelFssPanel parallelFssPanel = new ParallelFssPanel();
	private final JPanel forecastLengthPanel = new JPanel();
	private final JButton combineScenariosButton = new JButton();
	private final JButton infoColdStateButton = new JButton();
	
	/**
	 * Set when the display config has a runningPredefined section. Together with
	 * sendPredefinedButtonVisible it controls the macro button and its debug-menu toggle.
	 */
	private boolean macrosAccessible = false; 
	private boolean sendPredefinedButtonVisible = false;
	/**
	 * True only when the display config names a valid cold-state time unit. It then enables the
	 * minimum-distance check in createColdStateRelativeTime and allows the configured multiplier
	 * to be parsed.
	 */
	private boolean coldStateConfigured = false;
	/**
	 * Same as coldStateConfigured, but for the warm-state search period, which enables the check
	 * in createWarmStateSearchPeriod.
	 */
	private boolean warmStateConfigured = false;
	/**
	 * Built-in defaults, replaced by obtainDisplayConfiguration. With them and time zero at noon
	 * on day 10, the cold-state start is noon on day 9, the warm search runs from noon on day 8 to
	 * noon on day 9, and the forecast length is one DAY.
	 */
	private TimeUnit coldStateTimeUnit = TimeUnit.DAY;
	private int coldStateMultiplier = 1;
	private TimeUnit warmStateTimeUnit = TimeUnit.DAY;
	private int warmStateStart = 2;
	private int warmStateEnd = 1;
	private TimeUnit forecastLengthTimeUnit = TimeUnit.DAY;	
	private int forecastLengthMultiplier = 1;
	/**
	 * Per-workflow display defaults keyed by workflow id. While this is null, selecting a workflow
	 * leaves the state and forecast-length panels as they are.
	 */
	private Map<String, ManualForecastTaskComplexType> taskDefaults = null;

	//num of forecast length to extend
	private static final int maxIntNumber = 9999;	
	private final NumberField forecastLengthMultiplierTextField = new NumberField(1, 1, 9999, 1);	

	private final DateField coldStateDateField = new DateField();		
	private final DateField warmStateStartDateField = new DateField();
	private final DateField warmStateEndDateField = new DateField();
	private JToolBar toolBar = null;	
	private boolean clientTypeStandAlone = false;
	
    /**
     * Time zero used for runs and as the anchor for the cold and warm state fields. run resets it
     * to the environment's system time, and setNewTimeZero later replaces it with the toTextField
     * value snapped to the time step.
     */
    private long timeZero = VirtualTime.currentTimeMillis();
    private FastDateFormat dateFormat = null;
    private FewsEnvironment environment = null;
    private DataStore dataStore = null;
    private RegionConfig regionConfig = null;
    /**
     * The environment's equidistant time step. timeStep is either this value or the selected
     * workflow's own cardinal step.
     */
    private TimeStep cardinalTimeStep = null;
    private TimeStep timeStep = null;
    /**
     * Records that a workflow-specific time step is in use, so that selecting a workflow without
     * one restores cardinalTimeStep. Without this flag, the date fields would not be re-customized
     * in that case.
     */
    private boolean cardinalTimeStepChanged = false;
    private ColdStateGroups coldStateGroups = null;
    /**
     * Parallel to scenarioComboBox without the "None" entry. initWhatIfScenarioDescriptors
     * rebuilds both together, and index translation depends on them staying in step.
     */
    private ArrayList<WhatIfScenarioDescriptor> whatIfScenarioDescriptors = null;
    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    /**
     * Debug selections from the debug menu. They are cleared whenever the workflow selection is
     * handled, and they are attached to the next created TaskProperties.
     */
    private WorkflowPluginActivity[] workflowPluginActivitiesIncludedInNextRun = null;
    private WorkflowPluginActivity[] workflowPluginActivitiesWithDebugLogLevel = null;

    /**
     * Set by the data-store scenario listeners and by focus gain. It is consumed on the event
     * thread by updateUiTimeListener, where getAndSet(false) collapses a burst of events into one
     * rebuild.
     */
    private final AtomicBoolean whatIfScenarioDescriptorsDirty = new AtomicBoolean(false);

    /**
     * Non-null only after the combine dialog returns a non-empty selection, or after a refresh
     * restores such a selection. It takes precedence over the combo index in createTaskProperties,
     * and scenarioComboBox_actionPerformed clears it when a real list entry is selected.
     */
    private ArrayList<WhatIfScenarioDescriptor> multipleSelectedScenarios = null;
	/**
	 * Set at the end of run. It is true when this panel is not placed directly in a JTabbedPane,
	 * and then a successful run disposes the panel.
	 */
	private boolean closeAfterRun = false;
	private final String title = Messages.get("ManualForecastDialog.ManualForecast");
	/**
	 * Becomes true once the user types in or clicks the time-zero field. From then on, the timer
	 * stops overwriting the field with the system time.
	 */
	private boolean isManualOverride = false;
	/**
	 * Last system time the timer copied into toTextField. It is used to detect when the system
	 * time has moved.
	 */
	private long currentTimeZero = Long.MIN_VALUE;
    private WorkflowDialog workflowDialog = null;
    private FewsExplorerSelection selection;
    private JMenuItem marcoButton;
    /**
     * Fires every 2000 ms on the Swing event thread. disposables stops it on dispose.
     */
    private final Timer updateUiTimer = disposables.add(new Timer(2000, this::updateUiTimeListener), Timer::stop);

    /**
     * Checkable debug-menu item. It redisplays the workflow tree, with the menu item's checked
     * state passed as the second argument of displayWorkflowDescriptors.
     */
    private final ActionListener debugShowAllWorkflowsActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			workflowTree.displayWorkflowDescriptors(regionConfig.getWorkflowDescriptors(), debugPopupMenu.isSelected(this));
		}
	};

	/**
	 * Does nothing while the panel is hidden. Otherwise it copies a changed system time into the
	 * time-zero field unless the user has overridden it, then rebuilds the scenario list if the
	 * dirty flag was set.
	 */
	private void updateUiTimeListener(ActionEvent e) {
		if (!isShowing()) return;
		if (!isManualOverride && currentTimeZero != environment.getSystemTime()) {
					toTextField.setTime(environment.getSystemTime());
					currentTimeZero = environment.getSystemTime();
				}

		if (whatIfScenarioDescriptorsDirty.getAndSet(false))
			updateWhatIfScenarioDescriptors();
	}

	/**
	 * Rebuilds the scenario list on the event thread while trying to keep the user's choice. A
	 * single scenario is reselected by its castor name, or by its id when the name is empty, if
	 * the descriptor still exists. "None" stays selected. A previous multiple selection is
	 * restored only if every member still exists. In every path, the result is then pushed to the
	 * predefined creator.
	 */
	private void updateWhatIfScenarioDescriptors() {
		log.debug("refresh what-ifs manual forecast dialog");
		assert ThreadUtils.isEventDispatchThread();

		final ArrayList<WhatIfScenarioDescriptor> previousSelectedWhatIfScenarioDescriptors = multipleSelectedScenarios;

		WhatIfScenarioDescriptor previousSelectedWhatIfScenarioDescriptor = null;
		int previousSelectedWhatif = scenarioComboBox.getSelectedIndex();

		// The offset of one skips the "None" entry. For example, combo index 3 maps to list
		// element 2. A combined selection shows index -1, so that case falls through to the
		// multiple-selection branch.
		if (previousSelectedWhatif > 0) previousSelectedWhatIfScenarioDescriptor = whatIfScenarioDescriptors.get(previousSelectedWhatif - 1);
		initWhatIfScenarioDescriptors();
		if (previousSelectedWhatIfScenarioDescriptor != null) {
			if (whatIfScenarioDescriptors.contains(previousSelectedWhatIfScenarioDescriptor)) {
				final WhatIfScenario whatIfScenario = previousSelectedWhatIfScenarioDescriptor.getWhatIfScenario();
				if (whatIfScenario != null) {
					final WhatIfScenarioDefinitionComplexType castor = whatIfScenario.getCastorObject();

					String castorName = castor.getName();
					if (castorName == null || castorName.isEmpty())
						castorName = castor.getId();
					scenarioComboBox.setSelectedItem(castorName);
				}
			}
		}
		else if (previousSelectedWhatif == 0) {
			scenarioComboBox.setSelectedIndex(0);
		}
		else if (previousSelectedWhatIfScenarioDescriptors != null && !previousSelectedWhatIfScenarioDescriptors.isEmpty() && whatIfScenarioDescriptors.containsAll(previousSelectedWhatIfScenarioDescriptors)) {
			multipleSelectedScenarios = previousSelectedWhatIfScenarioDescriptors;
			setMultipleSelectedScenariosInScenarioComboBox(multipleSelectedScenarios);
		}
		scenarioComboBox_actionPerformed();
	}

	/**
	 * Clears the combo and the parallel list, drops any multiple selection and re-adds "None". It
	 * then walks the sorted descriptors, skipping hidden, pending-deletion and deleted ones. It
	 * adds legacy scenarios through addLegacyWhatIfScenarioDescriptors and template-based
	 * scenarios that match the selected workflow's template.
	 */
	private void initWhatIfScenarioDescriptors() {
		assert ThreadUtils.isEventDispatchThread();
		WhatIfScenarioDescriptor[] scenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors().getSorted();
		scenarioComboBox.removeAllItems();
		whatIfScenarioDescriptors = new ArrayList<WhatIfScenarioDescriptor>();
		multipleSelectedScenarios = null;
		scenarioComboBox.setEnabled(true);
		scenarioComboBox.addItem(Messages.get("ManualForecastDialog.None"));
		
		// The descriptors are sorted again here, so the combo order follows their natural
		// ordering.
		Arrays.sort(scenarioDescriptors);
		WorkflowDescriptor selectedWorkflowDescriptor = null;
		ManualForecastWorkflowDescriptor selectedItem = workflowTree.getSelectedItem(); 
		if (selectedItem != null)
			selectedWorkflowDescriptor = selectedItem.getWorkflowDescriptor();   
		
		for (WhatIfScenarioDescriptor scenarioDescriptor : scenarioDescriptors) {
            // filter what-if scenario's which are not visible
            if (scenarioDescriptor.hasWhatIf() ? !scenarioDescriptor.isVisibleForCurrentUser() : !scenarioDescriptor.isVisible())
                continue;
            
            // skip pending deletion and deleted what if scenarios
            if (scenarioDescriptor.isPendingDeletion() || scenarioDescriptor.isDeleted())
                continue;

			WhatIfScenario whatIfScenario = scenarioDescriptor.getWhatIfScenario();
			if (whatIfScenario != null)
				addLegacyWhatIfScenarioDescriptors(scenarioDescriptor, whatIfScenario);
			// Template-based scenarios are offered only when the selected workflow names a what-if
			// template id. The scenario's template must match that id and must still exist in the
			// region config.
			if (selectedWorkflowDescriptor != null && selectedWorkflowDescriptor.getWhatIfTemplateId() != null) {
				WhatIf whatIf = scenarioDescriptor.getWhatIf();
				if (whatIf != null && whatIf.getTemplateId().equals(selectedWorkflowDescriptor.getWhatIfTemplateId())) {
					if (regionConfig.getWhatIfTemplates().getWhatIfTemplate(whatIf.getTemplateId()) != null) {
						scenarioComboBox.addItem(scenarioDescriptor.getName());
						whatIfScenarioDescriptors.add(scenarioDescriptor);
					}
				}
			}
		}
		// Combining is offered only when there is at least one scenario and the region config
		// defines no what-if templates.
		combineScenariosButton.setEnabled(!whatIfScenarioDescriptors.isEmpty() && environment.getRegionConfig().getWhatIfTemplates().isNone());
	}
	
	/**
	 * Adds a legacy scenario only when its name and user-defined id do not start with an
	 * underscore, and when it is visible with a visibility end time still after the current
	 * virtual time.
	 */
	private void addLegacyWhatIfScenarioDescriptors(final WhatIfScenarioDescriptor scenarioDescriptor, final WhatIfScenario whatIfScenario) {
        String scenarioDescriptorName = scenarioDescriptor.getName();
		if (scenarioDescriptorName.charAt(0) != '_'          // Skip internal whatIfScenarios
               && whatIfScenario.isVisible()                 // Only visible whatIfScenarios
               && VirtualTime.currentTimeMillis() < whatIfScenario.getVisibilityEndTime() // only visible whatIfScenarios
               && scenarioDescriptor.getUserDefinedId().charAt(0) != '_'
               && scenarioDescriptor.getName().charAt(0) != '_'
				) {
			scenarioComboBox.addItem(scenarioDescriptorName);
			whatIfScenarioDescriptors.add(scenarioDescriptor);
		}
	}

	/**
	 * Lays out the right-hand content panel with absolute bounds, sized at 925 by 550. It builds
	 * the toolbar, groups the radio buttons and creates the predefined creator last. It depends on
	 * workflowTree and scheduledPanel, which run creates beforehand.
	 */
	private void init(final WorkflowDescriptors workflowDescriptors) {
		this.setLayout(borderLayout1);
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setDividerLocation(SwingUtils.scale(300));
		splitPane.setBorder(null);
		contentPanel.setLayout(null);
		contentPanel.setMinimumSize(new Dimension(925, 550));
		contentPanel.setPreferredSize(new Dimension(925, 550));
		contentPanel.setLayout(null);
		
		final String combineString = Messages.get("ManualForecastDialog.Combine");
		final Insets insets = combineScenariosButton.getInsets();
		// Keeps the combine button's right edge at x = 860. If the label needs 60 px, the width
		// becomes 80, the shift is 0 and the column stays at 750 (750 + 30 + 80). If it needs 110
		// px, the shift is 30 and the fields narrow to 720 (720 + 30 + 110).
		int buttonPrefferedWidth = getFontMetrics(this.getFont()).stringWidth(combineString) + insets.left + insets.right;
		int buttonNewWidth = 80;
		{
			if (buttonPrefferedWidth < buttonNewWidth) {
				buttonPrefferedWidth = buttonNewWidth;
				buttonNewWidth = 0;
			} else {
				buttonNewWidth = buttonPrefferedWidth - buttonNewWidth;
			}
		}
		
		int buttonColumnX = 750 - buttonNewWidth;
		
        MnemonicUtils.setTextAndMnemonic(descriptionLabel, Messages.get("ManualForecastDialog.ForecastDescription"));
		descriptionLabel.setBounds(new Rectangle(15, 55, buttonColumnX, 22));
		descriptionLabel.setLabelFor(descriptionTextField);
		
		descriptionTextField.setBounds(new Rectangle(15, 75, buttonColumnX, 22));
		SpellingErrorHighlighterInstaller.install(descriptionTextField);

        MnemonicUtils.setTextAndMnemonic(scenarioLabel, Messages.get("ManualForecastDialog.WhatifScenario"));
		scenarioLabel.setBounds(new Rectangle(15, 10, buttonColumnX, 22));
		scenarioLabel.setLabelFor(scenarioComboBox);
		
		scenarioComboBox.setBounds(new Rectangle(15, 30, buttonColumnX, 22));
		scenarioComboBox.setEnabled(false);
		// Lets the user jump to a scenario by typing its name while the combo has focus.
		scenarioComboBox.addKeyListener( new IncrementalSearchKeyListener( new ComboFindAction( true ) ) );
		scenarioComboBox.setEditable(false);
		scenarioComboBox.setMaximumRowCount(16);
		scenarioComboBox.addActionListener(event -> scenarioComboBox_actionPerformed());

		// Schedulerpanel
		schedulerOptionsPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.Scheduleroptions")));
		// When any workflow allows ensemble member selection, the scheduler panel grows from 289
		// to 330 px to hold the range label and input. The priority and parallel panels move down
		// from 429 to 475 to make room.
		boolean ensembleInputSelectionEnabled = workflowDescriptors.isAnyAllowEnsembleMemberSelection();
		int schedulerOptionsPanelHeight = ensembleInputSelectionEnabled ? 330 : 289;
		schedulerOptionsPanel.setBounds(new Rectangle(16, 132, 440, schedulerOptionsPanelHeight));
		schedulerOptionsPanel.setLayout(null);
		t0RadioButton.setSelected(true);

		MnemonicUtils.setTextAndMnemonic(t0RadioButton, Messages.get("ManualForecastDialog.Singleforecast"));
		t0RadioButton.setBounds(new Rectangle(12, 20, 420, 22));
		t0RadioButton.addActionListener(new ActionListenerDecorator(this::t0RadioButton_actionPerformed));
		MnemonicUtils.setTextAndMnemonic(scheduledRadioButton, Messages.get("ManualForecastDialog.Scheduledforecast"));
		scheduledRadioButton.setBounds(new Rectangle(12, 96, 420, 22));
		scheduledRadioButton.addActionListener(new ActionListenerDecorator(this::scheduledRadioButton_actionPerformed));

		toTextField.setBounds(new Rectangle(132, 7, 270, 22));
		// Needs scheduledPanel to exist already, which is why run constructs it before calling
		// init.
		scheduledPanel.setEnabled(false);
		forecastLengthMultiplierTextField.setValue(1);
		forecastLengthMultiplierTextField.setEnabled(false);
		forecastLengthMultiplierTextField.setBounds(new Rectangle(340, 45, 70, 22));

		MnemonicUtils.setTextAndMnemonic(normalPriorRadioButton, Messages.get("ManualForecastDialog.Normal"));
		normalPriorRadioButton.setBounds(new Rectangle(12, 45, 107, 22));
		normalPriorRadioButton.setSelected(true);
		MnemonicUtils.setTextAndMnemonic(highPriorRadioButton, Messages.get("ManualForecastDialog.High"));
		highPriorRadioButton.setBounds(new Rectangle(12, 22, 107, 22));
		MnemonicUtils.setTextAndMnemonic(defForecastLengthRadioButton, Messages.get("ManualForecastDialog.Default"));
		defForecastLengthRadioButton.setBounds(new Rectangle(12, 22, 120, 22));
		defForecastLengthRadioButton.setSelected(true);
		defForecastLengthRadioButton.addActionListener(new ActionListenerDecorator(this::defForecastLengthRadioButton_actionPerformed));
		MnemonicUtils.setTextAndMnemonic(userdefinedForecastLengthRadioButton, Messages.get("ManualForecastDialog.UserDefined"));
		userdefinedForecastLengthRadioButton.setBounds(new Rectangle(12, 45, 120, 22));
		userdefinedForecastLengthRadioButton.addActionListener(new ActionListenerDecorator(this::userdefinedForecastLengthRadioButton_actionPerformed));

		// Builds the send buttons and the toolbar before it is added to the south of this panel.
		jbInitToolbar();

        this.add(toolBar, BorderLayout.SOUTH);
		forecastLengthComboBox.setEnabled(false);
		forecastLengthComboBox.setBounds(new Rectangle(145, 45, 180, 22));
		MnemonicUtils.setTextAndMnemonic(approveCheckBox, Messages.get("ManualForecastDialog.Approve"));
		approveCheckBox.setBounds(new Rectangle(13, 237, 315, 22));
		approveCheckBox.setEnabled(false);
		MnemonicUtils.setTextAndMnemonic(runForSelectedLocationsCheckBox, Messages.get("ManualForecastDialog.runForSelectedLocations"));
		runForSelectedLocationsCheckBox.setBounds(new Rectangle(13, 257, 315, 22));
		// The ensemble label and input get bounds only in this case, but both are added to the
		// scheduler panel either way.
		if (ensembleInputSelectionEnabled) {
			ensembleMemberIndexRangesLabel.setBounds(new Rectangle(16, 278, 315, 22));
			MnemonicUtils.setTextAndMnemonic(ensembleMemberIndexRangesLabel, Messages.get("ManualForecastDialog.ensembleMemberIndexRanges"));
			ensembleMemberIndexRangesLabel.setLabelFor(ensembleMemberIndexRangesInput);
			ensembleMemberIndexRangesLabel.setToolTipText(Messages.get("ManualForecastDialog.ensembleMemberIndexRangesToolTip"));
			ensembleMemberIndexRangesInput.setBounds(new Rectangle(15, 298, 400, 22));
		}

		statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.StateSelection")));
		statePanel.setBounds(new Rectangle(469, 132, 440, 289));
		statePanel.setLayout(null);

		MnemonicUtils.setTextAndMnemonic(initialStateCheckBox, Messages.get("ManualForecastDialog.SelectInitialState"));
		initialStateCheckBox.setBounds(new Rectangle(12, 22, 275, 22));
		initialStateCheckBox.addActionListener(new ActionListenerDecorator(event -> initialStateCheckBox_actionPerformed()));
		initialStatePanel.setEnabled(false);
		initialStatePanel.setBounds(new Rectangle(13, 47, 417, 210));
		initialStatePanel.setLayout(null);
		MnemonicUtils.setTextAndMnemonic(coldStateRadioButton, Messages.get("ManualForecastDialog.ColdState"));
		coldStateRadioButton.setEnabled(false);
		coldStateRadioButton.setBounds(new Rectangle(0, 6, 351, 22));
		coldStateRadioButton.addActionListener(new ActionListenerDecorator(this::coldStateRadioButton_actionPerformed));
		coldStatePanel.setBorder(BorderFactory.createTitledBorder(""));
		coldStatePanel.setBounds(new Rectangle(0, 31, 408, 60));
		coldStatePanel.setLayout(null);
		MnemonicUtils.setTextAndMnemonic(stateGroupLabel, Messages.get("ManualForecastDialog.Type"));
		stateGroupLabel.setLabelFor(stateGroupComboBox);
		stateGroupLabel.setBounds(new Rectangle(16, 7, 110, 22));
		stateGroupComboBox.setEnabled(false);
		stateGroupComboBox.setBounds(new Rectangle(132, 7, 240, 22));
        MnemonicUtils.setTextAndMnemonic(coldStateStartLabel, Messages.get("ManualForecastDialog.RelativeStartTime"));
		coldStateStartLabel.setLabelFor(coldStateDateField);
		coldStateStartLabel.setBounds(new Rectangle(16, 31, 110, 22));
		coldStateDateField.setBounds(new Rectangle(132, 31, 240, 22));
		coldStateDateField.setEnabled(false);
		infoColdStateButton.setIcon(FewsIcons.getIcon("help.svg"));
		infoColdStateButton.setBounds(new Rectangle(380, 7, 22, 22));
		infoColdStateButton.setEnabled(false);
		infoColdStateButton.addActionListener(new ActionListenerDecorator(this::infoColdStateButton_actionPerformed));
		
		warmStateRadioButton.setSelected(true);
		MnemonicUtils.setTextAndMnemonic(warmStateRadioButton, Messages.get("ManualForecastDialog.WarmState"));
		warmStateRadioButton.setEnabled(false);
		warmStateRadioButton.setBounds(new Rectangle(0, 104, 350, 22));
		warmStateRadioButton.addActionListener(new ActionListenerDecorator(this::warmStateRadioButton_actionPerformed));
		MnemonicUtils.setTextAndMnemonic(warmStateUnitLabel, Messages.get("ManualForecastDialog.StartTime"));
		warmStateUnitLabel.setLabelFor(warmStateStartDateField);
		warmStateUnitLabel.setBounds(new Rectangle(16, 22, 110, 22));
		MnemonicUtils.setTextAndMnemonic(warmStateSELabel, Messages.get("ManualForecastDialog.EndTime"));
		warmStateSELabel.setLabelFor(warmStateEndDateField);
		warmStateSELabel.setBounds(new Rectangle(16, 44, 110, 22));
		warmStateStartDateField.setEnabled(false);
		warmStateEndDateField.setEnabled(false);
		warmStateStartDateField.setBounds(new Rectangle(132, 22, 240, 22));
		
		warmStateEndDateField.setBounds(new Rectangle(132, 44, 240, 22));
		MnemonicUtils.setTextAndMnemonic(t0Label, Messages.get("ManualForecastDialog.TimeZero"));
		t0Label.setLabelFor(toTextField);
		t0Label.setBounds(new Rectangle(16, 7, 110, 22));
		warmStatePanel.setBorder(FewsDialogUtil.getTitledEtchBorder(Messages.get("ManualForecastDialog.SearchInterval")));
		warmStatePanel.setBounds(new Rectangle(0, 125, 410, 76));
		warmStatePanel.setLayout(null);
		singlePanel.setBorder(BorderFactory.createTitledBorder(""));
		singlePanel.setBounds(new Rectangle(13, 47, 417, 36));
		singlePanel.setLayout(null);
		
		// The mnemonic marker is removed because this text is used as a border title, not a label.
		priorityPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MnemonicUtils.removeMnemonic(Messages.get("ManualForecastDialog.Priority"))));
		int priorityPanelY = ensembleInputSelectionEnabled ? 475 : 429;
		priorityPanel.setBounds(new Rectangle(16, priorityPanelY, 220, 76));
		priorityPanel.setLayout(null);
		parallelFssPanel.setBounds(new Rectangle(236, priorityPanelY, 220, 76));
		
		MnemonicUtils.setTextAndMnemonic(combineScenariosButton, Messages.get("ManualForecastDialog.Combine"));
		combineScenariosButton.setBounds(new Rectangle(buttonColumnX + 30, 30, buttonPrefferedWidth, 22));
		combineScenariosButton.addActionListener(new ActionListenerDecorator(this::combineScenariosButtonActionPerformed));
		
		forecastLengthPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.ForecastLength")));
		forecastLengthPanel.setOpaque(false);
		forecastLengthPanel.setBounds(new Rectangle(469, 429, 440, 76));
		forecastLengthPanel.setLayout(null);
		schedulerOptionsButtonGroup.add(t0RadioButton);
		schedulerOptionsButtonGroup.add(scheduledRadioButton);
		
		priorityButtonGroup.add(normalPriorRadioButton);
		priorityButtonGroup.add(highPriorRadioButton);
		forecastLengthButtonGroup.add(defForecastLengthRadioButton);
		forecastLengthButtonGroup.add(userdefinedForecastLengthRadioButton);
		
		// The cold and warm radios share a group, so only one initial-state kind can be selected.
		// Warm is the preselected one.
		stateSelectionButtonGroup.add(coldStateRadioButton);
		stateSelectionButtonGroup.add(warmStateRadioButton);
		contentPanel.add(descriptionTextField, null);
		contentPanel.add(scenarioLabel, null);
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
		schedulerOptionsPanel.add(runForSelectedLocationsCheckBox, null);
		schedulerOptionsPanel.add(ensembleMemberIndexRangesLabel, null);
		schedulerOptionsPanel.add(ensembleMemberIndexRangesInput, null);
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
		contentPanel.add(combineScenariosButton, null);
		contentPanel.add(priorityPanel, null);
		priorityPanel.add(highPriorRadioButton, null);
		priorityPanel.add(normalPriorRadioButton, null);
        contentPanel.add(parallelFssPanel, null);  
		contentPanel.add(forecastLengthPanel, null);
		forecastLengthPanel.add(defForecastLengthRadioButton, null);
		forecastLengthPanel.add(userdefinedForecastLengthRadioButton, null);
		forecastLengthPanel.add(forecastLengthMultiplierTextField, null);
		forecastLengthPanel.add(forecastLengthComboBox, null);

        final JScrollPane rightScrollPane = new JScrollPane(contentPanel);

		splitPane.add(workflowTree, JSplitPane.LEFT);      
		splitPane.add(rightScrollPane, JSplitPane.RIGHT);

		this.add(splitPane, BorderLayout.CENTER);

		// Created last because obtainDisplayConfiguration, called later from run, may set its
		// predefined directory.
		preDefinedTaskPropertiesCreator = new PreDefinedTaskPropertiesCreator(environment, environment.getDateFormat(), this);
    }

    /**
     * The run button stays disabled until workflowComboBox_actionPerformed sees a selected
     * workflow. The macro button stays hidden until run applies the display configuration.
     * getToolBar appends close and help after these two.
     */
    private void jbInitToolbar() {
		MnemonicUtils.setTextAndMnemonic(sendButton, Messages.get("ManualForecastDialog.Run"));
		sendButton.setBounds(new Rectangle(370, 506, 168, 23));
		sendButton.addActionListener(new ActionListenerDecorator(this::sendButton_actionPerformed));
		sendButton.setEnabled(false);
		MnemonicUtils.setTextAndMnemonic(sendPredefinedButton, Messages.get("ManualForecastDialog.RunPredefinedButton"));
		sendPredefinedButton.setBounds(new Rectangle(200, 506, 168, 23));
		sendPredefinedButton.setVisible(false);
		sendPredefinedButton.addActionListener(new ActionListenerDecorator(this::sendPredefinedButton_actionPerformed));

		List<JButton> list = new ArrayList<JButton>();
        list.add(sendPredefinedButton);
        list.add(sendButton);
		toolBar = getToolBar(list);
		toolBar.setFloatable(false);
        // Under the docking framework there is no dedicated root pane, so focus gained by this
        // panel is forwarded to the run button. Otherwise the run button becomes the root pane's
        // default button for the Enter key.
        if (dockingFramework) {
        	addFocusListener(new FocusGainedAdapter( event -> getDefaultButton().requestFocusInWindow()));
        } else {
        	getRootPane().setDefaultButton(getDefaultButton());
        }
	}
	
	/**
	 * Ignores index -1, the joined-text state of a combined selection. For a real entry it drops
	 * the multiple selection, re-enables the scheduled option and passes the chosen descriptor, or
	 * WhatIfScenarioDescriptor.NONE for index 0, to the predefined creator.
	 */
	private void scenarioComboBox_actionPerformed() {

        if (scenarioComboBox.getSelectedIndex() >= 0) {
			multipleSelectedScenarios = null;
			scheduledRadioButton.setEnabled(true);
			int selected = scenarioComboBox.getSelectedIndex();
			if (selected > 0) {
				preDefinedTaskPropertiesCreator.setWhatIfScenarioDescriptor(whatIfScenarioDescriptors.get(selected - 1));
			} else {
				preDefinedTaskPropertiesCreator.setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor.NONE);
			}
		}
    }

	/**
	 * Runs on every tree selection change and once at the end of run. It resets the debug module
	 * selections and enables the run button only when a workflow is selected. It then reapplies
	 * that workflow's scenario list, time step, approval, ensemble, scheduling and parallel
	 * settings, plus the display-config task defaults.
	 */
	private void workflowComboBox_actionPerformed() {
		workflowPluginActivitiesIncludedInNextRun = null;
		workflowPluginActivitiesWithDebugLogLevel = null;
		ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor = workflowTree.getSelectedItem();
		sendButton.setEnabled(manualForecastWorkflowDescriptor != null);
		if (manualForecastWorkflowDescriptor != null) {
            WorkflowDescriptor workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();
			preDefinedTaskPropertiesCreator.setWorkflowDescriptor(workflowDescriptor);
			initWhatIfScenarioDescriptors();
            // A workflow with its own cardinal time step re-customizes the date fields with it.
            // Moving from such a workflow to one without restores the environment step. Moving
            // between two workflows without one leaves the fields alone.
            if (workflowDescriptor.getCardinalTimeStep() != null) {
				timeStep = workflowDescriptor.getCardinalTimeStep();
				preDefinedTaskPropertiesCreator.setTimeStep(timeStep);
				customizeDateFields(timeStep);
				cardinalTimeStepChanged = true;
			} else if (cardinalTimeStepChanged) {
				timeStep = cardinalTimeStep;
				customizeDateFields(timeStep);
				cardinalTimeStepChanged = false;
			}
			scheduledPanel.setTimeStep(timeStep);
			runForSelectedLocationsCheckBox.setEnabled(workflowDescriptor.isSelectionSpecificCalculationAllowed());

			// Approval is offered only for forecast workflows that allow it and whose approve
			// permission the user holds. Auto-approve workflows start with the box ticked, and all
			// others start unticked.
			if (workflowDescriptor.isForecast() && workflowDescriptor.isAllowApprove()
                    && Permissions.getInstance().hasPermission(workflowDescriptor.getApprovePermission())) {
				approveCheckBox.setEnabled(true);
				if (workflowDescriptor.isAutoApprove())
					approveCheckBox.setSelected(true);
				else
					approveCheckBox.setSelected(false);
			} else {
				approveCheckBox.setEnabled(false);
				approveCheckBox.setSelected(false);
			}

			boolean allowEnsembleMemberSelection = workflowDescriptor.isAllowEnsembleMemberSelection();
			ensembleMemberIndexRangesInput.setEditable(allowEnsembleMemberSelection);
			ensembleMemberIndexRangesInput.setEnabled(allowEnsembleMemberSelection);
			ensembleMemberIndexRangesLabel.setEnabled(allowEnsembleMemberSelection);

			// If the new workflow forbids scheduling while the scheduled option was selected, the
			// selection falls back to a single forecast.
			scheduledRadioButton.setEnabled(workflowDescriptor.isSchedulingAllowed());
			if (!scheduledRadioButton.isEnabled() && scheduledRadioButton.isSelected())
				t0RadioButton.setSelected(true);

			long schedulingPeriod = workflowDescriptor.getDefaultSchedulingPeriod();
			// When the client is stand-alone, or the current step is no coarser than the
			// environment step, the begin field's time is snapped to the step. Otherwise the
			// panel's own begin time is used. A positive default scheduling period then sets the
			// end. For example, a begin of 06:00 with a six-hour period gives an end of 12:00.
			long begTime = clientTypeStandAlone || timeStep.getMaximumStepMillis() <= cardinalTimeStep.getMaximumStepMillis() ?
					getValidTime(scheduledPanel.getPeriodBegTextField()) : scheduledPanel.getBeginTime();

			if (schedulingPeriod > 0)
				scheduledPanel.setEndTime(begTime + schedulingPeriod);
			TimeSpan timeSpan;
			// A positive minimum scheduling interval becomes an HOUR-based TimeSpan. Otherwise a
			// fixed DAY-based TimeSpan is used.
			long mis = workflowDescriptor.getMinSchedulingInterval();
			if (mis > 0)
				timeSpan = new TimeSpan(mis, TimeUnit.HOUR);
			else
				timeSpan = new TimeSpan(86400000L, TimeUnit.DAY);

			scheduledPanel.setTimeSpan(timeSpan);

			// A workflow listed in the display config gets its own defaults. Otherwise the general
			// defaults are restored. Errors from the task-specific path are only logged.
			if (taskDefaults != null) {
                String workflowId = workflowDescriptor.getId();
                ManualForecastTaskComplexType taskConfig = taskDefaults.get(workflowId);
                if (taskConfig != null) {
                    try {
                        displayTaskDefaults(taskConfig);
                    } catch (Exception e) {
                        log.error(e);
                    }
                } else {
                	displayGeneralTaskDefaults();
                }
			}
			
            boolean enableParallelRunButton = workflowDescriptor.getMaxEnsembleParts() > 1 && !clientTypeStandAlone;
            parallelFssPanel.setEnabled(true);
            parallelFssPanel.setWorkflowDescriptor(workflowDescriptor);
		}
    }

	/**
	 * Re-customizes the four date fields for the new step, and the scheduled panel's fields under
	 * the same condition used for the begin time. It then re-snaps time zero to the step and
	 * shifts the state fields when time zero actually moved.
	 */
	private void customizeDateFields(final TimeStep timeStep) {
		toTextField.customize(dateFormat, timeStep);
		coldStateDateField.customize(dateFormat, timeStep);
		warmStateStartDateField.customize(dateFormat, timeStep);
		warmStateEndDateField.customize(dateFormat, timeStep);
		if (clientTypeStandAlone || this.timeStep.getMaximumStepMillis() <= cardinalTimeStep.getMaximumStepMillis())
			scheduledPanel.customizeDateFields(timeStep);
		long previousTimeZero = setNewTimeZero();
        if (previousTimeZero != Long.MIN_VALUE)
            adjustColdWarmStateTimes(previousTimeZero);
	}

	/**
	 * Opens the scenario selector preloaded with the current multiple selection, or with the
	 * single combo choice when there is none. An empty or null result resets the combo to "None".
	 * Otherwise the joined names are shown.
	 */
	private void combineScenariosButtonActionPerformed(ActionEvent e) {
		
		ArrayList<WhatIfScenarioDescriptor> preSelection = multipleSelectedScenarios;
		if (preSelection == null) {
			preSelection = new ArrayList<WhatIfScenarioDescriptor>();
			int selectedIndex = scenarioComboBox.getSelectedIndex();
			if (selectedIndex > 0)
				preSelection.add(whatIfScenarioDescriptors.get(selectedIndex - 1));
		}
		
		WhatifScenarioSelectorDialog whatIfScenarioSelectorDialog = new WhatifScenarioSelectorDialog(WindowUtils.getParentFrame(this), whatIfScenarioDescriptors, preSelection);
		whatIfScenarioSelectorDialog.setVisible(true);
		multipleSelectedScenarios = whatIfScenarioSelectorDialog.getSelectedItems();
		
		if (multipleSelectedScenarios == null || multipleSelectedScenarios.isEmpty()) {
            multipleSelectedScenarios = null;
			scenarioComboBox.setSelectedIndex(0);
		} else {
			setMultipleSelectedScenariosInScenarioComboBox(multipleSelectedScenarios);
		}
		whatIfScenarioSelectorDialog.dispose();
	}

	/**
	 * Joins the names with ";", so "A" and "B" become "A;B". The combo is made editable briefly so
	 * that setSelectedItem accepts text that is not a list item.
	 */
	private void setMultipleSelectedScenariosInScenarioComboBox(final ArrayList<WhatIfScenarioDescriptor> selectedItems) {
		if (selectedItems == null)
			return;
		StringBuilder concatedString = new StringBuilder();
		for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : selectedItems) {
			if (concatedString.length() > 0) concatedString.append(";");
			concatedString.append(whatIfScenarioDescriptor.getName());
		}
		scenarioComboBox.setEditable(true);
		scenarioComboBox.setSelectedItem(concatedString.toString());
		scenarioComboBox.setEditable(false);
	}


	/**
	 * Returns without sending if the environment does not finish initializing during the progress
	 * wait. The panel is disposed only when the send succeeded and closeAfterRun is set.
	 */
	private void sendButton_actionPerformed(ActionEvent e) {
		if (!FewsUtils.waitForInitializationWithProgressBar( environment, this, true, false ) )
			return ;
		if (sendForecast() && closeAfterRun) dispose();
    }

	/**
	 * Resets the predefined creator to the environment step before it builds the tasks. Dispatch
	 * then runs on a separate "_sendPredefined" thread, so the event thread is not blocked. With
	 * closeAfterRun, the panel is disposed right after the thread starts, without waiting for the
	 * dispatch result.
	 */
	private void sendPredefinedButton_actionPerformed(ActionEvent e) {
		preDefinedTaskPropertiesCreator.setTimeStep(cardinalTimeStep);
		final TaskProperties[] taskPropertiesArray = preDefinedTaskPropertiesCreator.createTaskProperties();
		// creator has canceled or task could not be created
		if (taskPropertiesArray == null) return;

		ThreadUtils.newThread(() -> dispatchTasks(taskPropertiesArray), "_sendPredefined").start();
		if (closeAfterRun) dispose();
	}

	private void initialStateCheckBox_actionPerformed() {
		if (initialStateCheckBox.isSelected())
			enableDisableInitialStateFields(true);
		else
			enableDisableInitialStateFields(false);
	}
	
	/**
	 * For a stand-alone client, the scheduled option acts as a batch forecast, so the state panel
	 * is retitled accordingly. Passing false disables the time-zero field and enables the
	 * scheduled panel's fields.
	 */
	private void scheduledRadioButton_actionPerformed(ActionEvent e) {
		if ( !FewsUtils.waitForInitializationWithProgressBar( environment, this, true, false ) )
			return ;
		if (clientTypeStandAlone)
			statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.StateSelectionBatch")));
		enableDisableScheduleFields(false);
	}
	
	private void t0RadioButton_actionPerformed(ActionEvent e) {
		if (clientTypeStandAlone)
			statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.StateSelection")));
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
	
	/**
	 * The selected item is either a ColdStateGroup or, for a group without a name, its id string,
	 * which is resolved through coldStateGroups. With no selection, nothing is shown.
	 */
	private void infoColdStateButton_actionPerformed(ActionEvent e) {
		Object selectedItem = stateGroupComboBox.getSelectedItem();
		// check if state info have been selected
		if (selectedItem != null) {
			ColdStateGroup selectedStateGroup = selectedItem instanceof String ? coldStateGroups.get((String) selectedItem) : (ColdStateGroup) selectedItem;
            FewsInfoDialog infoStateDialog = new FewsInfoDialog(WindowUtils.getParentFrame(ManualForecastDialog.this), Messages.get("ManualForecastDialog.ManualForecast"), true);
            infoStateDialog.setInfoLabel(selectedStateGroup.toString());

            StringBuffer descriptionText = new StringBuffer();
            descriptionText.append(selectedStateGroup.getDescription());
            descriptionText.append('\n');

            infoStateDialog.setInfoText(descriptionText.toString());
            infoStateDialog.showDialog();
		}
	}

	private void enableDisableForecastLengthFields(final boolean enable) {
		forecastLengthComboBox.setEnabled(enable);
		forecastLengthMultiplierTextField.setEnabled(enable);
	}

	/**
	 * True means single-forecast mode: the time-zero field and label follow enable, and the
	 * scheduled panel's fields get the opposite.
	 */
	private void enableDisableScheduleFields(final boolean enable) {
		toTextField.setEnabled(enable);
		scheduledPanel.enableDisableScheduleFields(!enable);
		scheduledPanel.setEnabled(true);
		t0Label.setEnabled(enable);
	}
	
	/**
	 * Disabling turns off both radios and both field groups. Enabling turns on both radios but
	 * only the fields of the selected kind. For example, with warm selected, enableCold becomes
	 * false and enableWarm stays true.
	 */
	private void enableDisableInitialStateFields(final boolean enable) {		
		boolean enableCold = enable;
		boolean enableWarm = enable;
	
		coldStateRadioButton.setEnabled(enable);
		warmStateRadioButton.setEnabled(enable);		
		if (enable) {
			if (coldStateRadioButton.isSelected())
				enableWarm = !enable;
			else
				enableCold = !enable;
		}
		enableDisableColdStateFields(enableCold);
		enableDisableWarmStateFields(enableWarm);
	}
	
	private void enableDisableColdStateFields(final boolean enable) {
		stateGroupComboBox.setEnabled(enable);
		coldStateDateField.setEnabled(enable);
		stateGroupLabel.setEnabled(enable);
		coldStateStartLabel.setEnabled(enable);		
		infoColdStateButton.setEnabled(enable);
	}

	private void enableDisableWarmStateFields(final boolean enable) {
		warmStateStartDateField.setEnabled(enable);
		warmStateEndDateField.setEnabled(enable);
		warmStateUnitLabel.setEnabled(enable);
		warmStateSELabel.setEnabled(enable);	
		// Also greys or restores the warm panel's border title, which the field toggles alone do
		// not change.
		enableDisableTitledBorder(warmStatePanel, enable);
	}

    /**
     * Entry point from the explorer. The order matters: the scheduled panel and tree must exist
     * before init, and init must create the predefined creator before the display config is read.
     * The debug menu needs the stand-alone and macro flags, and listeners are added after the
     * initial field values are set. With no workflows, it logs a warning and returns before any
     * layout is built.
     */
    @Override
    public void run(FewsEnvironment environment, String arg) throws Exception {
		Arguments.require.notNull(environment);
		this.environment = environment;
		selection = environment.getSelection();
		regionConfig = environment.getRegionConfig();
		scheduledPanel = new ScheduledForecastPanel(environment, this);
		workflowTree = disposables.add(new WorkflowTreePanel(environment));
		WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
		workflowTree.displayWorkflowDescriptors(workflowDescriptors, false);
		if (workflowTree.getWorkflowCount() == 0) {
			log.warn(Messages.get("ManualForecastDialog.NoWorkflows"));
			return;
		}

		init(workflowDescriptors);
		dataStore = this.environment.getDataStore();
		// Makes dispose() unregister this panel from the data store along with the other
		// disposables.
		disposables.addRunnable(() -> dataStore.removeListeners(this));
        dateFormat = this.environment.getDateFormat();
        cardinalTimeStep = this.environment.getSimpleEquidistantTimeStep();
        timeStep = cardinalTimeStep;
        timeZero = this.environment.getSystemTime();
        currentTimeZero = this.environment.getSystemTime();
        // May replace the cold, warm and forecast-length defaults and fill taskDefaults. That must
        // happen before the date fields below are given their initial times.
        obtainDisplayConfiguration();

        forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);

        // Appends the date pattern and the short name of the default time zone to the
        // single-forecast label, so the user knows how to enter time zero.
        t0RadioButton.setText(t0RadioButton.getText() + " (" + dateFormat.toPattern() + "  " + TimeZoneUtils.getShortDisplayName(TimeZone.getDefault()) + ")");
        toTextField.customize(dateFormat, timeStep);
        toTextField.setTime(timeZero);

        scheduledPanel.customizeDateFields(timeStep);

        initWhatIfScenarioDescriptors();

        coldStateGroups = regionConfig.getColdStateGroups();
        displayColdStateGroups(coldStateGroups);
        coldStateDateField.customize(dateFormat, timeStep);
        // Places each state field a whole number of units before time zero. With DAY and a
        // multiplier of 1, the cold start is one DAY back. With warm start 2 and end 1, the search
        // interval runs from two to one DAY back.
        coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier);
        warmStateStartDateField.customize(dateFormat, timeStep);
        warmStateEndDateField.customize(dateFormat, timeStep);
        warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateStart);
        warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateEnd);
        displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
        // Initial state selection starts off, and single-forecast mode starts on, to match the
        // unticked checkbox and the preselected time-zero radio.
        enableDisableInitialStateFields(false);
        enableDisableScheduleFields(true);

        if (environment.getClientType().isStandAlone()) {
			clientTypeStandAlone = true;
            initBatchedForecast();
        }
        // The macro button's visibility follows the config only when a runningPredefined section
        // exists. Otherwise it stays hidden from jbInitToolbar.
        if (macrosAccessible)
			sendPredefinedButton.setVisible( sendPredefinedButtonVisible );
		
		initDebugMenu();

        workflowTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				workflowComboBox_actionPerformed();
			}
		});
		// Applies the initially selected workflow, if any. With no selection, the run button stays
		// disabled.
		workflowComboBox_actionPerformed();
		
		addChangeListeners();
		addManualChangeListeners();

        setMaximumSize(getPreferredSize());
		// Decided here, after the panel has been added to its parent, so that a tab host keeps the
		// panel open after a run.
		closeAfterRun = !(this.getParent() instanceof JTabbedPane);
		WhatIfScenarioDescriptors whatIfDescriptors = this.environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();
		// Every add, update, remove or refresh of a scenario, and every focus gain, only sets the
		// dirty flag. The actual rebuild waits for the next timer tick on the event thread.
		whatIfDescriptors.addWhatIfScenarioRefreshListener(this, descriptor -> whatIfScenarioDescriptorsDirty.set(true));
		whatIfDescriptors.addWhatIfScenarioRemovedListener(this, descriptor -> whatIfScenarioDescriptorsDirty.set(true));
		whatIfDescriptors.addWhatIfScenarioAddListener(this, descriptor -> whatIfScenarioDescriptorsDirty.set(true));
		whatIfDescriptors.addWhatIfScenarioUpdateListener(this, descriptor->whatIfScenarioDescriptorsDirty.set(true));
		addFocusListener(new FocusGainedAdapter(event -> whatIfScenarioDescriptorsDirty.set(true)));
		updateUiTimer.start();
        SwingUtils.scale(this);
    }

	/**
	 * Becomes false once dispose() has run.
	 */
	public boolean isAlive() {
		return !disposables.isDisposed();
	}

	public void toFront() {
		setVisible(true);
	}
	
	/**
	 * Without a display config file, the built-in defaults stay. An unknown time unit in a section
	 * is logged, the defaults are kept, and that section's multiplier or start/end values are not
	 * read. Warm start and end are stored as absolute values, so a configured -2 becomes 2 units
	 * back. A non-empty task list fills taskDefaults.
	 */
	private void obtainDisplayConfiguration() throws Exception {
		try {
		if (configFile == null)
			configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, this.getClass());
		} catch (FileNotFoundException e) {
		    // no display configuration available, keep the defaults
			return;
		}
		final ManualForecastDisplayComplexType manualForecastDisplayConfig = (ManualForecastDisplayComplexType) configFile.unmarshal(ManualForecastDisplayComplexType.class);  
		         
		final RunningPredefinedComplexType runningPrededefinedCastor = manualForecastDisplayConfig.getRunningPredefined();
		if (runningPrededefinedCastor != null) {
			// A runningPredefined section makes macros accessible. Its directory is passed to the
			// predefined creator only when it exists on disk.
			macrosAccessible = true;
			sendPredefinedButtonVisible = runningPrededefinedCastor.getButtonVisible();
			String predefinedDir = runningPrededefinedCastor.getDirectory();
			if (predefinedDir != null) {
				File preDefinedDirFile = new File(predefinedDir);
				if (preDefinedDirFile.exists())
					preDefinedTaskPropertiesCreator.setTaskPropertiesPredefinedDirectory(preDefinedDirFile);
			}
		} 
		final ManualForecastColdStateComplexType coldStateCastor = manualForecastDisplayConfig.getColdState();
		if (coldStateCastor != null) {
			String timeUnit = coldStateCastor.getStartDate().getUnit();
			TimeUnit tu = TimeUnit.get(timeUnit);
			if (tu == null) {
				log.error("No existing coldState time unit specified: " + timeUnit);
			} else {
				coldStateTimeUnit = tu;
				coldStateConfigured = true;
			} 
			if (coldStateConfigured && coldStateCastor.getStartDate().getMultiplier() != null)
				coldStateMultiplier = CastorUtils.parseInt(coldStateCastor.getStartDate().getMultiplier(), 0, "startDate", configFile);
			if (coldStateCastor.getStartDate().getDivider() != null)
				log.warn("Divider is specified for coldState in ManualForecastDisplay configuration, but it is not relevant and will be not used");
		}
		final ManualForecastWarmStateComplexType warmStateCastor = manualForecastDisplayConfig.getWarmState();
		if (warmStateCastor != null) {
			String timeUnit = warmStateCastor.getStateSearchPeriod().getUnit();
			TimeUnit tu = TimeUnit.get(timeUnit);
			if (tu == null) {
				log.error("No existing warmState time unit specified: " + timeUnit);
			} else {
				warmStateTimeUnit = tu;
				warmStateConfigured = true;
			}
			if (warmStateConfigured && warmStateCastor.getStateSearchPeriod().getStart() != null)
				warmStateStart = Math.abs(CastorUtils.parseInt(warmStateCastor.getStateSearchPeriod().getStart(), 0, "start", configFile));
			if (warmStateConfigured && warmStateCastor.getStateSearchPeriod().getEnd() != null)
				warmStateEnd = Math.abs(CastorUtils.parseInt(warmStateCastor.getStateSearchPeriod().getEnd(), 0, "end", configFile));
		}
		final TimeSpanComplexType forecastlLengthCastor = manualForecastDisplayConfig.getForecastLength();
		if (forecastlLengthCastor != null) {
			String timeUnit = forecastlLengthCastor.getUnit();
			TimeUnit tu = TimeUnit.get(timeUnit);
			if (tu == null) {
				log.error("No existing forecast length unit specified: " + timeUnit);
			} else {
				forecastLengthTimeUnit = tu;			
				forecastLengthMultiplier = CastorUtils.parseInt(forecastlLengthCastor.getMultiplier(), 0, "multiplier", configFile);
				if (forecastlLengthCastor.getDivider() != null)
					log.warn("Divider is specified for forecast length in ManualForecastDisplay configuration, but it is not relevant and will be not used");
			}
		}
		if (manualForecastDisplayConfig.getTaskCount() > 0) 
			taskDefaults = createTaskDefaults(manualForecastDisplayConfig.getTask());
	}
	
	/**
	 * Keeps only tasks whose workflow id exists in the region config. Unknown ids are logged as
	 * errors and left out. If the same workflow id appears twice, the later entry replaces the
	 * earlier one. Cold-state and forecast-length spans are checked so that an ignored divider is
	 * warned about.
	 */
	private Map<String, ManualForecastTaskComplexType> createTaskDefaults(final ManualForecastTaskComplexType[] tasks) {
		final WorkflowDescriptors workflows = regionConfig.getWorkflowDescriptors();
		final HashMap<String, ManualForecastTaskComplexType> defaultTasks = new HashMap<String, ManualForecastTaskComplexType>(0);
		for (ManualForecastTaskComplexType task : tasks) {
			String workflowId = task.getWorkflowId();
			if (workflows.get(workflowId) == null) {
                log.error("manualForecastDisplay config file:  workflow Id " + workflowId + " does not exist !");
			} else {
				ManualForecastColdStateComplexType coldStateCastor = task.getColdState();
				if (coldStateCastor != null) {
                    checkTimeSpanConfig(coldStateCastor.getStartDate());
				}
				TimeSpanComplexType forecastLengthCastor = task.getForecastLength();
				if (forecastLengthCastor != null) {
                    checkTimeSpanConfig(forecastLengthCastor);
				}
				defaultTasks.put(workflowId, task);
			}
		}
		return defaultTasks;
	}

	/**
	 * Returns null unless the location checkbox is both ticked and enabled and a selection with
	 * locations exists. Otherwise it returns the selected location ids in selection order.
	 */
	private String[] getSelectedLocations() {
		String[] locations = null;
		if (runForSelectedLocationsCheckBox.isSelected() && runForSelectedLocationsCheckBox.isEnabled()) {
			if (this.selection != null) {
				Locations selectionLocations = selection.getLocations();
				if (selectionLocations != null) {
					locations = new String[selectionLocations.size()];
					for (int i = 0; i < selectionLocations.size(); i++) {
						locations[i] = selectionLocations.get(i).getId();
					}
				}
			}
		}
		return locations;
	}

	/**
	 * Updates the explorer selection that getSelectedLocations and sendForecast read when a run
	 * starts.
	 */
	@Override
	public void setFewsExplorerSelection(final FewsExplorerSelection selection) {
		this.selection = selection;
	}
	
	/**
	 * A group with a blank name is added as its id string and other groups as the object itself.
	 * The info button and createColdStateSelection therefore handle both item types.
	 */
	private void displayColdStateGroups(final ColdStateGroups coldStateGroups) {
		for (Iterator iterator = coldStateGroups.iterator(); iterator.hasNext();) {
			ColdStateGroup coldStateGroup = (ColdStateGroup) iterator.next();
			String coldStateGroupName = coldStateGroup.getName();
			if (coldStateGroupName == null || coldStateGroupName.trim().length() == 0)
				stateGroupComboBox.addItem(coldStateGroup.getId());
			else
				stateGroupComboBox.addItem(coldStateGroup);
		}
	}
	
	/**
	 * Relabels the scheduled option as a batch forecast, with the date pattern and time zone, and
	 * switches the scheduled panel to batch mode.
	 */
	private void initBatchedForecast() {
        MnemonicUtils.setTextAndMnemonic(scheduledRadioButton, String.format("%s (%s  %s)",
                                                      Messages.get("ManualForecastDialog.BatchForecast"), dateFormat.toPattern(),
                                                      TimeZoneUtils.getShortDisplayName(TimeZone.getDefault())));
		scheduledPanel.initBatchedForecast();
	}

	/**
	 * Fills the combo with six fixed units from MINUTE to YEAR and selects the one whose name
	 * matches tu. If none matches, the combo keeps its default selection, which is the first entry
	 * added (MINUTE) because the list was emptied first.
	 */
	private static void displayTimeUnits(final JComboBox comboBox, final TimeUnit tu) {
		comboBox.removeAllItems();
		
		TimeUnitWrapper tuWrapper = new TimeUnitWrapper(TimeUnit.MINUTE);
		comboBox.addItem(tuWrapper);
		TimeUnitWrapper selected = null;
		if (tu.getName().equals(TimeUnit.MINUTE.getName()))
			selected = tuWrapper;
		
		tuWrapper = new TimeUnitWrapper(TimeUnit.HOUR);
		comboBox.addItem(tuWrapper);
		if (tu.getName().equals(TimeUnit.HOUR.getName()))
			selected = tuWrapper;
		
		tuWrapper = new TimeUnitWrapper(TimeUnit.DAY);
		comboBox.addItem(tuWrapper);
		if (tu.getName().equals(TimeUnit.DAY.getName()))
			selected = tuWrapper;
		
		tuWrapper = new TimeUnitWrapper(TimeUnit.WEEK);
		comboBox.addItem(tuWrapper);
		if (tu.getName().equals(TimeUnit.WEEK.getName()))
			selected = tuWrapper;
		
		tuWrapper = new TimeUnitWrapper(TimeUnit.MONTH);
		comboBox.addItem(tuWrapper);
		if (tu.getName().equals(TimeUnit.MONTH.getName()))
			selected = tuWrapper;
		
		tuWrapper = new TimeUnitWrapper(TimeUnit.YEAR);
		comboBox.addItem(tuWrapper);
		if (tu.getName().equals(TimeUnit.YEAR.getName()))
			selected = tuWrapper;

		if (selected != null)
			comboBox.setSelectedItem(selected);
	}
	
	/**
	 * Gives the cold-state start as a non-positive offset from the shift time. When check is set
	 * and the start is closer than the configured minimum, a message is shown and 0 is returned,
	 * which the caller rejects. For example, with DAY × 1 and a field six hours before time zero,
	 * -6 h is too close.
	 */
	private long createColdStateRelativeTime(boolean check, long timeZeroShift) {
		long relativeTime = getRelativeStateTime(coldStateDateField, timeZeroShift);
		if (relativeTime < 0 && check && 
				Math.abs(relativeTime) < coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier) {

            JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.ColdStateStartDateError") + coldStateTimeUnit.getName() + " * " + coldStateMultiplier, Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
			relativeTime = 0;
		}
		return relativeTime;
	}

	/**
	 * Requires from < to <= 0, meaning both ends lie in the past and start comes before end.
	 * Otherwise it returns null. When check is set, the start must also lie at least
	 * warmStateStart units back. For example, with start 2 days and a field one day back, the
	 * period is rejected with a message.
	 */
	private RelativePeriod createWarmStateSearchPeriod(boolean check, long timeZeroShift) {
		long from = getRelativeStateTime(warmStateStartDateField, timeZeroShift);				
		long to = getRelativeStateTime(warmStateEndDateField, timeZeroShift);				
		RelativePeriod searchPeriod = null;
		if (from < to && to <= 0) {
			searchPeriod = new RelativePeriod(from, to);
			if (check && Math.abs(from) < warmStateTimeUnit.getMaximumMillis() * warmStateStart) {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.WarmStateStartDateError") + warmStateTimeUnit.getLocaleName() + " * " + warmStateStart, Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
				searchPeriod = null;
			}
		}
		return searchPeriod;
	}

	/**
	 * Snaps the field to the time step and returns its offset from the shift time. A time after
	 * the shift is treated as 0, because future initial states are not allowed. Both cold and warm
	 * fields use this despite the parameter's name.
	 */
	private long getRelativeStateTime(final DateField warmStateDateField, long timeZeroShift) {
		final long selectedTime = getValidTime(warmStateDateField);
		// No future initial states
		if (selectedTime > timeZeroShift )
			return 0;
		return selectedTime - timeZeroShift; 
	}

	/**
	 * Gives 0 for a zero multiplier or no selected unit, which createTaskProperties then compares
	 * against the workflow's minimum length. Otherwise the result is the unit's maximum
	 * milliseconds times the multiplier, so HOUR × 6 gives six hours.
	 */
	private static long createSpanFromUnitAndMultiplier(final JComboBox unitComboBox, final NumberField multiplierNumberField) {
		if (multiplierNumberField.getLongNumber() == 0)
			return 0;
		final TimeUnitWrapper selectedUnitWrapper = (TimeUnitWrapper) unitComboBox.getSelectedItem();
		if (selectedUnitWrapper == null) 
			return 0;
		final long multiplier = multiplierNumberField.getLongNumber();
		assert multiplier >= 1;
		return selectedUnitWrapper.getTimeUnit().getMaximumMillis() * multiplier;
	}

	/**
	 * Needs a selected state group and a strictly negative start offset, otherwise it shows a
	 * message and returns null. The default group is sent with a null id and other groups with
	 * their own id.
	 */
	private ColdStateSelection createColdStateSelection(long timeZeroShift) {
		if (stateGroupComboBox.getSelectedIndex() > -1) {
			Object selectedItem = stateGroupComboBox.getSelectedItem();
			ColdStateGroup coldStateGroup;
			if (selectedItem instanceof String)
				coldStateGroup = coldStateGroups.get((String) selectedItem);				
			else
				coldStateGroup = (ColdStateGroup) selectedItem;
			long relativeStartTime = createColdStateRelativeTime(coldStateConfigured, timeZeroShift);
			if (relativeStartTime >= 0) {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.4"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
			} else {
				String coldStateGroupId = (coldStateGroup == coldStateGroups.getDefaultGroup()) ? null : coldStateGroup.getId();
				return new ColdStateSelection(coldStateGroupId, relativeStartTime, true);
			}
		} else {
            JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.5"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
		}
		return null;
	}
	
	/**
	 * Shows a message and returns null when createWarmStateSearchPeriod rejects the interval. This
	 * includes the case where that method has already shown its own minimum-distance message.
	 */
	private WarmStateSelection createWarmStateSelection(long timeZeroShift) {
		final RelativePeriod searchPeriod = createWarmStateSearchPeriod(warmStateConfigured, timeZeroShift);
		if (searchPeriod != null)
			return new WarmStateSelection(searchPeriod);
        JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.6"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
		return null;
	}

	/**
	 * Returns the trimmed description, or null when it is blank, so that no description is set on
	 * the task.
	 */
	private String createForecastDescription() {
		String desc = descriptionTextField.getText().trim(); 
		if (desc == null || desc.trim().isEmpty())
			return null;
		return desc;
	}
	
	/**
	 * Uses the same shift for the run time and for the initial-state offsets.
	 */
	private TaskProperties createTaskProperties(boolean currentForecast, long timeZeroShift){
		return createTaskProperties(currentForecast, timeZeroShift, timeZeroShift);
	}
	
	/**
	 * Builds "_" + session id + "_" + iteration followed by the merge suffix, cut to its first 60
	 * characters. A long session id can therefore cut off the suffix.
	 */
	private static String generateUniqueMergeLookupId(final SystemActivityDescriptor session, int iteration) {
		if (session == null)
			return MERGEDWHATIFSCENARIOID;
		String suffix = "_" + session.getId() + "_" + iteration + MERGEDWHATIFSCENARIOID;
		return suffix.length() < 60 ? suffix : suffix.substring(0, 60);
	}
	
	/**
	 * Tries ids until none of the existing user-defined ids matches it ignoring case. The returned
	 * id is used as both the id and the description of the merged scenario.
	 */
	private String getUniqueMergeLookupId() {
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
		final SystemActivityDescriptor session = environment.getSession();
		int i = 0;
		String uniqueId = generateUniqueMergeLookupId(session, i);
		while (whatIfScenarioDescriptors.containsUserDefinedIdIgnoreCase(uniqueId))  {
			uniqueId = generateUniqueMergeLookupId(session, i++);
		}
		return uniqueId;
	}

	/**
	 * Merges the combined selection into one hidden scenario marked pending deletion. Names are
	 * joined with "," and ids with "_", each cut to 64 characters, so "A" and "B" with ids a and b
	 * give "A,B" and "a_b". A null descriptor shows an error, and a scenario missing from the
	 * database is logged. Both cases return null.
	 */
	private WhatIfScenarioDescriptor mergeScenarios() {
		if (multipleSelectedScenarios == null)
			return null;

		WhatIfScenarioDefinitionComplexType overWriteComplexType = new WhatIfScenarioDefinitionComplexType();
		WhatIfScenarioGroup mergedProperties = new WhatIfScenarioGroup();
		mergedProperties.setIsVisible(false);
		mergedProperties.setIsPendingDeletion(true);
		overWriteComplexType.setWhatIfScenarioGroup(mergedProperties);
		for (int i = 0; i < multipleSelectedScenarios.size(); i++) {
			final WhatIfScenarioDescriptor whatIfScenarioDescriptor = multipleSelectedScenarios.get(i);
			if (whatIfScenarioDescriptor == null) {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.WhatifScenarioMerge"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
                return null;
			}
			
			WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
			if (whatIfScenario == null) {
                log.error("What if scenario no longer in database " + whatIfScenarioDescriptor.getUserDefinedId());
				return null;
			}

			final WhatIfScenarioDefinitionComplexType castor = whatIfScenario.getCastorObject();
			String name = castor.getName();
			String id = castor.getId();
			// On the first pass the accumulator has no name or id yet, so the first scenario's
			// values are taken unchanged.
			if (overWriteComplexType.getName() != null) {
				name = overWriteComplexType.getName() + "," + castor.getName();
				if (name.length() >= 64)
					name = name.substring(0, 64);
			}
            if (overWriteComplexType.getId() != null) {
            	id = overWriteComplexType.getId() + "_" + castor.getId();
                if (id.length() >= 64)
                	id = id.substring(0, 64);
			}
            overWriteComplexType.setName(name);
            overWriteComplexType.setId(id);
			
            WhatIfCastorUtils.combineWhatIfScenarioDefinitionComplexTypes(castor, overWriteComplexType);
		}
		return createCombinedWhatIfScenarioDescriptor(overWriteComplexType);
	}
	
	/**
	 * Replaces the joined id with a unique lookup id, also used as the description, and stores the
	 * scenario for the current session. If storing fails, an error dialog is shown and null is
	 * returned, so the run proceeds without a scenario.
	 */
	private WhatIfScenarioDescriptor createCombinedWhatIfScenarioDescriptor(WhatIfScenarioDefinitionComplexType castor) {
		WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(castor);
		String mergedDescription = getUniqueMergeLookupId();
		whatIfScenario.getCastorObject().setId(mergedDescription);
		whatIfScenario.getCastorObject().getWhatIfScenarioGroup().setDescription(mergedDescription);
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
		try {
			return whatIfScenarioDescriptors.add(environment.getSession(), whatIfScenario, true);
		} catch (Exception e) {
            JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.WhatifScenarioMerge"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

    /**
     * Builds the properties for the selected workflow, or returns null when no workflow is
     * selected or a check fails. Scenario choice goes combined first, then the single combo entry,
     * then none. It adds approval, any user-defined length within the workflow's limits, priority,
     * parallel parts, description and task type. A ticked initial state must produce a valid cold
     * or warm selection. The debug module choices are attached last.
     */
    public TaskProperties createTaskProperties(boolean singleRun, long timeZeroShift, long timeZeroShiftForInitialStates) {
		boolean propertiesValid = false;
        TaskProperties taskProperties = null;
		ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor = workflowTree.getSelectedItem();
        if (manualForecastWorkflowDescriptor != null) {
            WorkflowDescriptor workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();
            // What-if scenario selection
            int selectedScenarioIndex = scenarioComboBox.getSelectedIndex();
			// If merging fails, the task is built without a scenario rather than being cancelled.
			if (multipleSelectedScenarios != null) {
				WhatIfScenarioDescriptor mergedWhatIfScenarioDescriptor = mergeScenarios();
				if (mergedWhatIfScenarioDescriptor != null) {
					taskProperties = new TaskProperties(workflowDescriptor, mergedWhatIfScenarioDescriptor);
				} else {
					taskProperties = new TaskProperties(workflowDescriptor);
				}
			} else if (selectedScenarioIndex > 0) {
                taskProperties = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptors.get(selectedScenarioIndex - 1));
				WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
				try {
					// Touching the chosen descriptor in the data store is best effort; a failure
					// is logged as a warning and the run continues.
					whatIfScenarioDescriptors.touchWhatIfScenarioDescriptor(this.whatIfScenarioDescriptors.get(selectedScenarioIndex - 1));
				} catch (DataStoreException e) {
					log.warn("Could not touch WhatIfScenario {}", this.whatIfScenarioDescriptors.get(selectedScenarioIndex - 1), e);
				}
            } else {
                taskProperties = new TaskProperties(workflowDescriptor);
            }
			
            // approve forecast ?
            taskProperties.setMakeForecastCurrent(approveCheckBox.isSelected());

            // user defined forecast length ?
            if (userdefinedForecastLengthRadioButton.isSelected()) {
                // Rejects a length outside [min, max] with a dialog. A zero multiplier gives 0,
                // which is rejected whenever the workflow's minimum length is positive.
                long forecastLength = createSpanFromUnitAndMultiplier(forecastLengthComboBox, forecastLengthMultiplierTextField);
				if (forecastLength < workflowDescriptor.getMinForecastLength()) {
                    JOptionPane.showMessageDialog(this, TextUtils.format(Messages.get("ManualForecastDialog.minForecastLength"),
					DateUtils.formatTimeSpanMillis(workflowDescriptor.getMinForecastLength())),
                    Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
					return null;
				}
				if (forecastLength > workflowDescriptor.getMaxForecastLength()) {
                    JOptionPane.showMessageDialog(this, TextUtils.format(Messages.get("ManualForecastDialog.maxForecastLength"),
                   		DateUtils.formatTimeSpanMillis(workflowDescriptor.getMaxForecastLength())),
                    Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
					return null;
				}
                taskProperties.setForecastLength(forecastLength);
            }
			
            // normal or high priority ?
            if (normalPriorRadioButton.isSelected())
                taskProperties.setForecastPriority(ForecastPriority.NORMAL);
            else
                taskProperties.setForecastPriority(ForecastPriority.HIGH);
			
            // Parallel parts are set only for workflows allowing more than one ensemble part, when
            // the parallel option is chosen and the client is not stand-alone.
            if (workflowDescriptor.getMaxEnsembleParts() > 1 && parallelFssPanel.isRunWorkflowInParallelButtonSelected() && !clientTypeStandAlone)
                taskProperties.setEnsembleParts(parallelFssPanel.getNrOfFss());

            String description = createForecastDescription();
			if (description != null)
				taskProperties.setDescription(description);
			// single run at the specified relative time ?
			propertiesValid = true;
			// A single run gets a SingleTask at the given shift time. Otherwise the scheduled
			// panel builds the schedule, and a null result from it makes the whole result null.
			if (singleRun) {
                taskProperties.setTaskType(new SingleTask(timeZeroShift));
            } else {
                if (manualForecastWorkflowDescriptor == null)
                    return null;
				workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();
				final ScheduledTask scheduledTaskType = scheduledPanel.createScheduledTaskType(workflowDescriptor);
				if (scheduledTaskType != null)
                    taskProperties.setTaskType(scheduledTaskType);
                else
                    propertiesValid = false;
            }
            if (propertiesValid) {
                // From here the properties stay valid only if the chosen cold or warm selection
                // can be built. The creators show their own messages when it cannot.
                if (initialStateCheckBox.isSelected()) {
                    propertiesValid = false;
                    if (coldStateRadioButton.isSelected()) {
						final ColdStateSelection coldStateSelection = createColdStateSelection(timeZeroShiftForInitialStates);
						if (coldStateSelection != null) {
                            taskProperties.setStateSelection(coldStateSelection);
                            propertiesValid = true;
                        }
                    } else {
						final WarmStateSelection warmStateSelection = createWarmStateSelection(timeZeroShiftForInitialStates);
						if (warmStateSelection != null) {
                            taskProperties.setStateSelection(warmStateSelection);
                            propertiesValid = true;
                        }
                    }
                }
            }
        }
        if (!propertiesValid)
            taskProperties = null;
		if (taskProperties != null) {
			// Both debug arrays are null unless set through the debug menu since the last workflow
			// selection.
			taskProperties.setWorkflowModuleInstanceIndicesIncludedInRun(FewsUtils.getWorkflowModuleInstanceIndicesIncludedInRun(workflowPluginActivitiesIncludedInNextRun));
			taskProperties.setModuleInstancesWithDebugLogLevel(FewsUtils.getModuleInstanceDescriptors(workflowPluginActivitiesWithDebugLogLevel));
		}
		return taskProperties;               
    }
	    
    /**
     * Stops with a log entry when location-specific running is chosen but nothing is selected.
     * Invalid ensemble ranges also stop it. A scheduled run from a non-stand-alone client becomes
     * one scheduled task. A single run becomes one task with the ensemble ranges. The remaining
     * case, a stand-alone scheduled run, becomes a batch of tasks from the scheduled panel.
     */
    private boolean sendForecast() {

		boolean success = false;

		if (runForSelectedLocationsCheckBox.isSelected() && runForSelectedLocationsCheckBox.isEnabled()
				&& (selection == null || selection.getLocations() == Location.NONE)) {
			log.info("No locations selected run will not start");
			return false;
		}
		String[] selectedLocations = getSelectedLocations();
		// The builder is discarded if parsing fails, so ranges collected before an error are not
		// used.
		ArrayBuilder<IntRange> ensembleMemberIndexRangesBuilder = IntRange.clasz.newArrayBuilder();
		if (!collectEnsembleMemberIndexRanges(ensembleMemberIndexRangesBuilder::add))
			return false;

        if (scheduledRadioButton.isSelected() && !clientTypeStandAlone) {
			TaskProperties taskProperties = createTaskProperties(false, timeZero);
			if (taskProperties != null) {
				taskProperties.setLocationSelection(selectedLocations);
				success = dispatchTask(taskProperties);
			}
		} else if (t0RadioButton.isSelected()) { // single forecast selected
			TaskProperties taskProperties = createTaskProperties(true, timeZero);
			if (taskProperties != null) {
				// Ensemble member ranges are attached only in the single-forecast branch.
				IntRange[] ensembleMemberIndexRanges = ensembleMemberIndexRangesBuilder.build();
				if (ensembleMemberIndexRanges.length > 0)
					taskProperties.setEnsembleMemberIndexRanges(ensembleMemberIndexRanges);
				taskProperties.setLocationSelection(selectedLocations);
				success = dispatchTask(taskProperties);
			}
		} else {
			// The scheduled panel calls back into this dialog as the TaskPropertiesCreator for
			// each batch member. An empty array gets an error dialog, and a null array ends
			// quietly.
			TaskProperties[] taskPropertiesArray = scheduledPanel.createTaskPropertiesArray(this);
			if (taskPropertiesArray != null) {
				for (TaskProperties taskProperties : taskPropertiesArray) {
					taskProperties.setLocationSelection(selectedLocations);
				}

				if (taskPropertiesArray.length> 0) 
					success = dispatchTasks(taskPropertiesArray);
				else 
					JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.8"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
			}
		}
		return success;
	}

	/**
	 * Wraps one task in an array so that single and batch runs share the same dispatch and
	 * reporting path.
	 */
	private boolean dispatchTask(TaskProperties taskProperties) {
		return dispatchTasks(new TaskProperties[]{taskProperties});
	}
	
	/**
	 * Reports the start from the first task, using its first due time for scheduled tasks or its
	 * time zero relative to timeZero otherwise, together with its workflow id. It then dispatches
	 * the whole array and writes one audit message per returned task descriptor. A
	 * TaskDispatcherException is logged, shown and turns the result false. Other exceptions
	 * propagate to the caller.
	 */
	private boolean dispatchTasks(final TaskProperties[] taskPropertiesArray) {
		assert taskPropertiesArray.length > 0;
		final TaskProperties startTaskProps = taskPropertiesArray[0];
		String formattedFirstDueTimeOrTimeZero ;
		if (startTaskProps.getTaskType() instanceof ScheduledTask) {
			formattedFirstDueTimeOrTimeZero  = dateFormat.duplicate().format(new Date(startTaskProps.getFirstDueTime()))  +  " " + startTaskProps.getWorkflowId();
		}
		else {
			formattedFirstDueTimeOrTimeZero  = dateFormat.duplicate().format(new Date(startTaskProps.getTime0(timeZero))) + " " + startTaskProps.getWorkflowId();
		}
		String runReport = TextUtils.format(Messages.get("ManualForecastEventType.Started"), formattedFirstDueTimeOrTimeZero );
		
		// A popup notification is shown only when the panel is placed in a tab and notifications
		// are enabled in the environment.
		if (getParent() instanceof JTabbedPane && environment.isNotificationEnabled())
			PopupFrame.popup(TaskRunMessageUtils.getTaskRunDispatchedMessage(startTaskProps, false), JOptionPane.INFORMATION_MESSAGE);
		
		log.info("ManualForecast.Started: " + runReport);                        
        
		boolean success = true;
		try {
			// Dispatch
			final TaskDescriptor[] taskDescriptors = environment.getTaskDispatcher().dispatchAll(taskPropertiesArray, null, regionConfig);
			
			// Add audit logs
			if (taskDescriptors != null) {
				for (TaskDescriptor taskDescriptor : taskDescriptors) {
					AuditLoggingUtils.logAuditMessage(environment.getSession(),
							"SYSLOG.OC.AddScheduledTask." + taskDescriptor.getWorkflowId(), AuditLoggingUtils.getEventCodeLogMessage("Added Scheduled Task with task id: '" + taskDescriptor.getId() + "'"));
				}
			}
		} catch (TaskDispatcherException e) {
			success = false;
			log.error("ManualForecast.Failed: " + TextUtils.format(Messages.get("ManualForecastEventType.Failed"), formattedFirstDueTimeOrTimeZero , ExceptionUtils.getMessage(e)), e);
            JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.9") + ExceptionUtils.getMessage(e),
			Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
		}
		return success;
	}

	/**
	 * Returns true, adding nothing, when the input is disabled or empty. "1,3-5" yields
	 * IntRange.create(1) and IntRange.create(3, 5). "1-2-3" is rejected, and so is " 2" after a
	 * comma, because Integer.parseInt does not trim spaces. Any failure shows an error dialog and
	 * returns false.
	 */
	private boolean collectEnsembleMemberIndexRanges(Consumer<IntRange, Error> consumer) {
		if (!ensembleMemberIndexRangesInput.isEnabled()) {
			return true;
		}
		try {
			String inputEnsembleMemberIndices = ensembleMemberIndexRangesInput.getText();
			if (inputEnsembleMemberIndices == null || inputEnsembleMemberIndices.isEmpty())
				return true;
			String[] splitInteger = inputEnsembleMemberIndices.split(",");
			for (String range : splitInteger) {
				final String[] singleOrRange = range.split("-");
				if (singleOrRange.length > 2)
					throw new FewsException("Invalid ensemble member selection: only use one dash per range and split ranges with comma.");
				final int rangeStart = Integer.parseInt(singleOrRange[0]);
				if (singleOrRange.length == 1)
					consumer.accept(IntRange.create(rangeStart));
				else
					consumer.accept(IntRange.create(rangeStart, Integer.parseInt(singleOrRange[1])));
			}
			return true;
		} catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Invalid ensemble member selection: only use one dash per range and split ranges with comma.", "Error", JOptionPane.ERROR_MESSAGE);
        }
		return false;
	}

	private ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(this), "Manual Forecast Display");
	}

	/**
	 * The run button serves as the default button and as the focus target under the docking
	 * framework.
	 */
	private JButton getDefaultButton() {
		return sendButton;
	}

	/**
	 * Logs the state times visible for the selected workflow from the current module runs. It uses
	 * timeZero together with the wall-clock time rather than virtual time.
	 */
	private void debugLogAvailableStateTimesActionListener(ActionEvent e) {
    	ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor = workflowTree.getSelectedItem();
    	if (manualForecastWorkflowDescriptor == null) return;
    	WorkflowDescriptor workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();
		FewsUtils.logVisibleStates(dataStore, regionConfig, workflowDescriptor, dataStore.getRuns().getModuleRunDescriptors().getCurrents(), timeZero, System.currentTimeMillis(), this);
	}
	
	/**
	 * Logs each branch time zero known for the selected workflow, or a note that there are none.
	 * The loop variable hides the timeZero field.
	 */
	private void debugLogAvailableTimeZerosActionListener(ActionEvent e) {
		ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor = workflowTree.getSelectedItem();
    	if (manualForecastWorkflowDescriptor == null) return;
    	WorkflowDescriptor workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();
		
		long[] timeZeros = dataStore.getRuns().getModuleRunDescriptors().getBranchTimeZeros(workflowDescriptor);
		if (timeZeros.length == 0) log.info("No time zeros available for " + workflowDescriptor.getId());
		for (long timeZero : timeZeros) {
			log.info("Found time 0 for " + workflowDescriptor.getId() + " " + environment.getDateFormat().format(new Date(timeZero)));
		}
	}
	
	/**
	 * Toggles the macro button to match its checkable debug-menu item. That item exists only when
	 * macros are configured but the button was configured hidden.
	 */
	private void debugShowPredefinedButtonForOCActionListener(ActionEvent e) {
		sendPredefinedButtonVisible = debugPopupMenu.isSelected(marcoButton);
		sendPredefinedButton.setVisible(sendPredefinedButtonVisible);
	}
	
	/**
	 * On first use every module starts checked, because there is no earlier selection. A null
	 * result, from an error, keeps the previous choice. With no workflow selected, the dialog
	 * returns an empty array, which replaces the choice.
	 */
	private void debugShowSelectModuleInstancesToRunDialog(ActionEvent e) {
		WorkflowPluginActivity[] initialWorkflowModuleInstances = workflowPluginActivitiesIncludedInNextRun;
		boolean includeCheckedByDefault = initialWorkflowModuleInstances == null; 
		WorkflowPluginActivity[] workflowPluginActivities = showWorkflowDialog("Select modules to run", initialWorkflowModuleInstances, includeCheckedByDefault);
		if (workflowPluginActivities == null) return;
		workflowPluginActivitiesIncludedInNextRun = workflowPluginActivities;
	}
	
	/**
	 * The debug-level selection starts unchecked unless an earlier selection exists.
	 */
	private void debugShowSelectDebugModuleInstancesDialog(ActionEvent e) {
		WorkflowPluginActivity[] initialWorkflowModuleInstances = workflowPluginActivitiesWithDebugLogLevel;
		boolean includeCheckedByDefault = false; 
		WorkflowPluginActivity[] workflowPluginActivities = showWorkflowDialog("Select debug module instances", initialWorkflowModuleInstances, includeCheckedByDefault);
		if (workflowPluginActivities == null) return;
		workflowPluginActivitiesWithDebugLogLevel = workflowPluginActivities;
	}
	
	/**
	 * Opens each chosen module's config file with the desktop's default application. Modules
	 * without a config file or without a file on disk are skipped, and open failures are only
	 * logged.
	 */
	private void debugShowOpenModuleConfigFileDialog(ActionEvent e) {
		WorkflowPluginActivity[] initialWorkflowModuleInstances = WorkflowPluginActivity.clasz.emptyArray();
		boolean includeCheckedByDefault = false; 
		WorkflowPluginActivity[] workflowPluginActivities = showWorkflowDialog("Open module config files", initialWorkflowModuleInstances, includeCheckedByDefault);
		if (workflowPluginActivities == null) return;
		for (WorkflowPluginActivity workflowPluginActivity : workflowPluginActivities) {
			ConfigFile moduleConfigFile = workflowPluginActivity.getModuleConfigFile();
			if (moduleConfigFile == ConfigFile.NONE)continue;
			File file = moduleConfigFile.getFile();
			if (file == null) continue;
			try {
				Desktop.getDesktop().open(file);
			} catch (IOException e1) {
				log.error(e1);
			}
		}
	}

	/**
	 * Disposes any earlier workflow dialog before building a new one for the selected workflow,
	 * and returns its selection after it is shown. It returns an empty array without a selected
	 * workflow, and null if building or showing the dialog throws.
	 */
	private WorkflowPluginActivity[] showWorkflowDialog(final String title, final WorkflowPluginActivity[] initialSelection, final boolean allSelected) {
		ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor = workflowTree.getSelectedItem();
    	if (manualForecastWorkflowDescriptor == null) return WorkflowPluginActivity.clasz.emptyArray();
    	WorkflowDescriptor workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();
		try {
			if (workflowDialog != null) workflowDialog.dispose();
			workflowDialog = new WorkflowDialog(WindowUtils.getParentFrame(this), title, dataStore, regionConfig
					, ResolvePropertyUtils.addUnknownPredefinedTemplateProperties(Properties.NONE), workflowDescriptor, ModuleInstanceDescriptor.NONE
					, initialSelection, allSelected);
			workflowDialog.setVisible(true);
			return workflowDialog.getSelection();
		} catch (Exception e1) {
			log.error(e1);
			return null;
		}
	}
	
	/**
	 * Debug items depend on the client: state-time logging and debug-level selection are for
	 * stand-alone clients. The macro toggle appears only for configured but hidden macro buttons.
	 * Opening and refreshing config files appear only when the configuration is not read from the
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
		if ( macrosAccessible && !sendPredefinedButtonVisible) {
			marcoButton = debugPopupMenu.add("Show macro button", sendPredefinedButtonVisible, this::debugShowPredefinedButtonForOCActionListener);
		}
		debugPopupMenu.add("Select modules to include in next run...", KeyStrokes.CTRL_R, this::debugShowSelectModuleInstancesToRunDialog);
		
		if (clientTypeStandAlone) {
			debugPopupMenu.add("Select modules to log debug messages in next run...", KeyStrokes.CTRL_D, this::debugShowSelectDebugModuleInstancesDialog);
		}
		if (!environment.getDataStore().getConfig().isUsedFromDatabase()) {
			debugPopupMenu.add("Open modules config file...", KeyStrokes.CTRL_O, this::debugShowOpenModuleConfigFileDialog);
			debugPopupMenu.add("Refresh config files", KeyStrokes.F5, e -> environment.refreshConfig());
		}
	}
			
	/**
	 * Each change of the time-zero field re-snaps timeZero and, when it moved, shifts the cold and
	 * warm fields by the same amount.
	 */
	private void addChangeListeners() {
		toTextField.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
            	long previousTimeZero = setNewTimeZero();
            	if (previousTimeZero != Long.MIN_VALUE)
					adjustColdWarmStateTimes(previousTimeZero);
			}
		});
	}
	
	/**
	 * Any key typed in the text part, or a click on the field's first two child components, marks
	 * time zero as user-set. This stops the timer from overwriting it.
	 */
	private void addManualChangeListeners() {
		// Add change listeners for the to date field and hours buttons
		JFormattedTextField toTextFieldF = DateField.getTextField(toTextField);
		if (toTextFieldF != null) {
            toTextFieldF.addKeyListener(new KeyTypedAdapter(event -> isManualOverride = true));
        }
		
		Component toTextFieldP = toTextField.getComponent(0); 
		Component toTimeField = toTextField.getComponent(1);
		
		toTextFieldP.addMouseListener(new MouseClickedAdapter( event -> isManualOverride = true));
		toTimeField.addMouseListener(new MouseClickedAdapter( event -> isManualOverride = true));
	}
	

	/**
	 * A time that is not on the current time step is replaced by timeStep.previousTime. With an
	 * hourly step, 10:30 is moved back to a preceding whole hour.
	 */
	private long getValidTime(final DateField dateField) {
		long selectedTime = dateField.getTime();
		if (!timeStep.isValidTime(selectedTime)) 
			selectedTime = timeStep.previousTime( selectedTime );
		return selectedTime;
	}

	/**
	 * The divider is accepted in the schema but has no effect here, so it is only warned about.
	 */
	private static void checkTimeSpanConfig(final TimeSpanComplexType config) {
		if (config.getDivider() != null)
			log.warn("Divider is specified in ManualForecastDisplay configuration, but it is not relevant and will be not used !");
	}
	
	/**
	 * The panel must have a TitledBorder, since the cast fails otherwise. updateUI makes the
	 * changed title colour show.
	 */
	private static void enableDisableTitledBorder(final JPanel panel, boolean enabled) {
		final TitledBorder border = (TitledBorder) panel.getBorder();
		if (enabled)
			border.setTitleColor(SwingPredefinedColor.TEXT_BORDER.getColor());
		else 
			border.setTitleColor(SwingPredefinedColor.TITLE_BORDER_DISABLED.getColor());
		panel.updateUI();
	}
	/**
	 * Used for workflows without their own display-config task. It re-enables the state and
	 * forecast-length panels and resets their fields to the display-level defaults relative to the
	 * current time zero.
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
	 * A task with a stateSelection flag enables or disables initial-state selection to match.
	 * Without the flag, selection stays allowed. The forecastLengthSelection flag works the same
	 * way for the length panel. The task's own state times and length are applied afterwards.
	 */
	private void displayTaskDefaults(final ManualForecastTaskComplexType task) throws Exception {
		if (task.hasStateSelection()) {
			enableDisableTitledBorder(statePanel, task.getStateSelection());
			initialStateCheckBox.setEnabled(task.getStateSelection());
			if (task.getStateSelection())
				initialStateCheckBox_actionPerformed();
			else
				enableDisableInitialStateFields(false);
		} else {
			enableDisableTitledBorder(statePanel, true);
			initialStateCheckBox.setEnabled(true);
			initialStateCheckBox_actionPerformed();
		}
		boolean enableForecastLengthSelection = true;
		if (task.hasForecastLengthSelection()) {
			enableForecastLengthSelection = task.getForecastLengthSelection();
		}
		enableDisableTitledBorder(forecastLengthPanel, enableForecastLengthSelection);
		defForecastLengthRadioButton.setEnabled(enableForecastLengthSelection);
		userdefinedForecastLengthRadioButton.setEnabled(enableForecastLengthSelection);
		if (enableForecastLengthSelection)
			enableDisableForecastLengthFields(userdefinedForecastLengthRadioButton.isSelected());
		else
			enableDisableForecastLengthFields(false);
		setDisplayTaskDefaultsStates(task); 
		setDisplayTaskDefaultsForecastLengthMultiplier(task);
	}
	
	/**
	 * A task's own unit and multiplier override the display-level cold-state start. The warm-state
	 * start and end share one unit and are taken as absolute values, so a configured -3 means
	 * three units back.
	 */
	private void setDisplayTaskDefaultsStates(final ManualForecastTaskComplexType task) throws Exception {
		final ManualForecastColdStateComplexType coldStateTaskConfig = task.getColdState();
		if (coldStateTaskConfig != null) {
			String startDateUnit = coldStateTaskConfig.getStartDate().getUnit();
			TimeUnit startDateTimeUnit = TimeUnit.get(startDateUnit);
			int multiplier = CastorUtils.parseInt(coldStateTaskConfig.getStartDate().getMultiplier(), 1, "multiplier", configFile);
			coldStateDateField.setTime(timeZero - startDateTimeUnit.getMaximumMillis() * multiplier);
		}
		else
			coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier);
		final ManualForecastWarmStateComplexType warmStateTaskConfig = task.getWarmState();
		if (warmStateTaskConfig != null) {
			String startDateUnit = warmStateTaskConfig.getStateSearchPeriod().getUnit();
			TimeUnit startDateTimeUnit = TimeUnit.get(startDateUnit);
			int start = Math.abs(CastorUtils.parseInt(warmStateTaskConfig.getStateSearchPeriod().getStart(), 1, "start", configFile));
			int end = Math.abs(CastorUtils.parseInt(warmStateTaskConfig.getStateSearchPeriod().getEnd(), 1, " end", configFile));
			warmStateStartDateField.setTime(timeZero - startDateTimeUnit.getMaximumMillis() * start);
			warmStateEndDateField.setTime(timeZero - startDateTimeUnit.getMaximumMillis() * end);
		} else {
			warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateStart);
			warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateEnd);
		}
	}
	
	/**
	 * Shows the task's own forecast unit and multiplier when configured, and otherwise the
	 * display-level defaults.
	 */
	private void setDisplayTaskDefaultsForecastLengthMultiplier(final ManualForecastTaskComplexType task) throws Exception {
		final TimeSpanComplexType forecastLengthTaskConfig = task.getForecastLength();
		if (forecastLengthTaskConfig != null) {
			String forecastLengthUnit = forecastLengthTaskConfig.getUnit();
			displayTimeUnits(forecastLengthComboBox, TimeUnit.get(forecastLengthUnit));
			forecastLengthMultiplierTextField.setValue(CastorUtils.parseInt(forecastLengthTaskConfig.getMultiplier(), 1, "multiplier", configFile)); 
		} else {
			displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
			forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);
		}
	}
	
    /**
     * Returns Long.MIN_VALUE when the snapped field value equals timeZero, so callers skip the
     * shift. Otherwise it stores the new value and returns the old one. For example, moving from
     * 06:00 to 12:00 returns 06:00.
     */
    private long setNewTimeZero() {
        long newTimeZero = getValidTime(toTextField);
        if (newTimeZero == timeZero)
            return Long.MIN_VALUE;
        long oldTimeZero = timeZero;
        timeZero = newTimeZero;
        return oldTimeZero;
    }

    private void adjustColdWarmStateTimes(long oldTimeZero) {
		adjustRelativeTimes(coldStateDateField, oldTimeZero);
		adjustRelativeTimes(warmStateStartDateField, oldTimeZero);
		adjustRelativeTimes(warmStateEndDateField, oldTimeZero);
	}
    
	/**
	 * Keeps the field's offset from time zero. With the old time zero at noon on day 10 and the
	 * field at noon on day 9, moving time zero to noon on day 11 moves the field to noon on day
	 * 10.
	 */
	private void adjustRelativeTimes(final DateField dateField, long oldTimeZero) {
        final long relativeTime = getValidTime(dateField) - oldTimeZero;
        dateField.setTime( timeZero + relativeTime );
    }
    
	/**
	 * Stops the timer, disposes the tree, removes data-store listeners and closes any open
	 * workflow dialog.
	 */
	public void dispose() {
        disposables.dispose();
        if (workflowDialog != null)
        	workflowDialog.dispose();
	}

	private JButton getCloseButton() {
        ActionListener action = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        // Under the docking framework the close button is tied to this panel, and otherwise to the
        // root pane.
        return dockingFramework ? FewsDialogUtil.createCloseButton(this, action) : FewsDialogUtil.createCloseButton(getRootPane(), action);
    }
    
	private JButton getHelpButton() {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

	/**
	 * Appends the close and help buttons to the given list in place, after the dialog-specific
	 * buttons.
	 */
	private JToolBar getToolBar(List<JButton> specificButtons) {
        JButton helpButton = getHelpButton();
        specificButtons.add(getCloseButton());
        specificButtons.add(helpButton);
        return FewsDialogUtil.getStandardCommandRow(specificButtons);
    }
    
    public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;  
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Reports a fixed 10000 by 10000 maximum, whatever maximum size was set earlier.
	 */
	@Override
	public Dimension getMaximumSize() {
		return new Dimension(10000,10000);
	}

	/**
	 * Pairs a workflow descriptor with the name returned by toString. workflowTree returns it as
	 * the selected item, and the dialog reads the descriptor from it.
	 */
	static class ManualForecastWorkflowDescriptor {
		private final WorkflowDescriptor workflowDescriptor;
		private final String name;

		ManualForecastWorkflowDescriptor(final WorkflowDescriptor workflowDescriptor, final String name) {
			this.workflowDescriptor = workflowDescriptor;
			this.name = name;
		}

		public WorkflowDescriptor getWorkflowDescriptor() {
			return workflowDescriptor;
		}

		public String toString() {
			return name;
		}
	}
}
