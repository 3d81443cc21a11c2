/*
 * Builds a Swing panel where the user picks a workflow from a tree, optionally one what-if
 * scenario or a combination of several, plus scheduling, initial-state, priority and
 * forecast-length options, and turns those choices into TaskProperties that go to the
 * environment's task dispatcher. run() must be called first: it creates the workflow tree and
 * scheduled panel, lays out the form, reads the display configuration and sets the data store,
 * date format and time steps that almost every other method reads. Selecting a workflow drives
 * workflowComboBox_actionPerformed, which reloads scenarios, the time step, per-workflow option
 * availability and defaults. Pressing Run goes through sendForecast, then createTaskProperties,
 * then dispatchTasks. A two-second Swing timer keeps time zero in step with the system time until
 * the user edits it, and reloads the scenario list whenever data-store listeners have marked it
 * dirty.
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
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
import nl.ixvodex.fews.common.colors.PredefinedColor;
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.DateUtils;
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
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.KeyTypedAdapter;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

/**
 * This dialog passes itself to ScheduledForecastPanel and PreDefinedTaskPropertiesCreator. The
 * public three-argument createTaskProperties is the entry point that builds a task from the
 * current form state. It lets the initial-state search use a time zero different from the task's
 * own.
 */
public class ManualForecastDialog extends JPanel
    implements TaskPropertiesCreator, FewsExplorerPlugin, TitleProvider, ConfigFileConsumer, FewsExplorerSelectionConsumer
{

    private static final Logger log = LogManager.getLogger();
    private static final long serialVersionUID = 1;
    /**
     * Suffix used by generateUniqueMergeLookupId for the temporary scenario that combines several
     * selected scenarios; on its own it is the whole id when there is no session.
     */
    private static final String MERGEDWHATIFSCENARIOID = "_mergelookup";
    /**
     * Read once from the global "docking" property, default true; it decides whether Run receives
     * focus on focus gain or becomes the root pane's default button, and which component the close
     * button is bound to.
     */
    private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);

    private PreDefinedTaskPropertiesCreator preDefinedTaskPropertiesCreator;
    private ConfigFile configFile = null;
    private WorkflowTreePanel workflowTree = null;
    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel contentPanel = new JPanel();
    /**
     * Item 0 is the "none" entry and item i > 0 maps to whatIfScenarioDescriptors.get(i - 1);
     * while a combined selection is active the box shows a joined text that is not in its list, so
     * its selected index is -1.
     */
    private final JComboBox<Object> scenarioComboBox = new JComboBox<>();
    private final JPanel schedulerOptionsPanel = new JPanel();
    private final ButtonGroup schedulerOptionsButtonGroup = new ButtonGroup();
    private final JRadioButton t0RadioButton = new JRadioButton();
    private final JRadioButton scheduledRadioButton = new JRadioButton();
    private final DateField toTextField = new DateField();
    /**
     * Created in run() before init(), because init() calls setEnabled on it and adds it to the
     * scheduler panel.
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
    private final JComboBox<TimeUnitWrapper> forecastLengthComboBox = new JComboBox<>();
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
    private final JComboBox<Object> stateGroupComboBox = new JComboBox<>();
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
     * Set by obtainDisplayConfiguration when the display config has a running-predefined section;
     * together with sendPredefinedButtonVisible it decides whether the macro button is shown or
     * offered in the debug menu.
     */
    private boolean macrosAccessible = false;
    private boolean sendPredefinedButtonVisible = false;
    /**
     * The two configured flags turn on the minimum-distance checks in createColdStateRelativeTime
     * and createWarmStateSearchPeriod; they become true only when the config names a known time
     * unit.
     */
    private boolean coldStateConfigured = false;
    private boolean warmStateConfigured = false;
    /**
     * Defaults used until obtainDisplayConfiguration overrides them: cold state one day before T0,
     * warm-state search from two days to one day before T0, forecast length one day.
     */
    private TimeUnit coldStateTimeUnit = TimeUnit.DAY;
    private int coldStateMultiplier = 1;
    private TimeUnit warmStateTimeUnit = TimeUnit.DAY;
    private int warmStateStart = 2;
    private int warmStateEnd = 1;
    private TimeUnit forecastLengthTimeUnit = TimeUnit.DAY;
    private int forecastLengthMultiplier = 1;
    /**
     * Stays null unless the display config lists task elements; then it maps workflow id to that
     * workflow's default settings, and a null map skips all default handling on workflow change.
     */
    private Map<String, ManualForecastTaskComplexType> taskDefaults = null;
    private static final int maxIntNumber = 9999;
    private final NumberField forecastLengthMultiplierTextField = new NumberField(1, 1, maxIntNumber, 1);
    private final DateField coldStateDateField = new DateField();
    private final DateField warmStateStartDateField = new DateField();
    private final DateField warmStateEndDateField = new DateField();
    private JToolBar toolBar = null;
    private boolean clientTypeStandAlone = false;
    /**
     * The dialog's current time zero, already snapped to timeStep by getValidTime; every relative
     * state time is measured from it, and setNewTimeZero replaces it when the T0 field changes.
     */
    private long timeZero = VirtualTime.currentTimeMillis();
    private FastDateFormat dateFormat = null;
    private FewsEnvironment environment = null;
    private DataStore dataStore = null;
    private RegionConfig regionConfig = null;
    /**
     * cardinalTimeStep is the environment's time step, timeStep the one in force, which may be a
     * workflow's own cardinal time step; cardinalTimeStepChanged records the switch so the
     * environment step can be restored later.
     */
    private TimeStep cardinalTimeStep = null;
    private TimeStep timeStep = null;
    private boolean cardinalTimeStepChanged = false;
    private ColdStateGroups coldStateGroups = null;
    private ArrayList<WhatIfScenarioDescriptor> whatIfScenarioDescriptors = null;
    private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();
    /**
     * Choices made in the debug menu for the next run; both are reset to null whenever another
     * workflow is selected because they refer to that workflow's activities.
     */
    private WorkflowPluginActivity[] workflowPluginActivitiesIncludedInNextRun = null;
    private WorkflowPluginActivity[] workflowPluginActivitiesWithDebugLogLevel = null;
    /**
     * Set by the scenario listeners and on focus gain, and cleared by the timer with getAndSet, so
     * a burst of notifications leads to one reload on the next tick.
     */
    private final AtomicBoolean whatIfScenarioDescriptorsDirty = new AtomicBoolean(false);
    private boolean alive = false;
    /**
     * Non-null only while a combined selection is active; createTaskProperties then merges these
     * scenarios instead of using the combo box index.
     */
    private ArrayList<WhatIfScenarioDescriptor> multipleSelectedScenarios = null;
    private boolean closeAfterRun = false; //setting default value to false
    private final String title = Messages.get("ManualForecastDialog.ManualForecast");
    /**
     * Becomes true when the user types in the T0 field or clicks its child components; from then
     * on the timer no longer pushes the system time into it, and no code here sets it back to
     * false.
     */
    private boolean isManualOverride = false;
    /**
     * Last system time the timer wrote into the T0 field, so the field is only rewritten when the
     * system time moves.
     */
    private long currentTimeZero = Long.MIN_VALUE;
    private WorkflowDialog workflowDialog = null;
    private FewsExplorerSelection selection;
    private JMenuItem marcoButton;
    /**
     * Swing timer firing every 2000 ms on the event dispatch thread; started at the end of run()
     * and stopped in dispose().
     */
    private Timer updateUiTimer = new Timer(2000, new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Nothing happens while the panel is hidden; the dirty flag stays set, so the reload
            // happens on the first tick after it is shown again.
            if (!isShowing())
            {
                return;
            }

            if (!isManualOverride)
            {
                // Comparing with currentTimeZero means an unchanged system time does not rewrite
                // the field on every tick.
                if (currentTimeZero != environment.getSystemTime())
                {
                    toTextField.setTime(environment.getSystemTime());
                    currentTimeZero = environment.getSystemTime();
                }
            }

            // getAndSet clears the flag in the same step it is read, so a notification arriving
            // during the reload sets it again for the next tick instead of being lost.
            if (whatIfScenarioDescriptorsDirty.getAndSet(false))
            {
                updateWhatIfScenarioDescriptors();
            }
        }
    });

    /**
     * Reloads the scenario list and then tries to restore what was selected before: the same
     * single scenario, the "none" entry, or the same combined set.
     */
    private void updateWhatIfScenarioDescriptors()
    {
        log.debug("refresh what-ifs manual forecast dialog");
        assert EventQueue.isDispatchThread();
        // Kept in a local because initWhatIfScenarioDescriptors sets the field to null when it
        // rebuilds the list.
        final ArrayList<WhatIfScenarioDescriptor> multipleSelectedScenarios = this.multipleSelectedScenarios;
        WhatIfScenarioDescriptor current = null;
        // The combo index minus one gives the list position, because item 0 is "none".
        final int selectedIndex = scenarioComboBox.getSelectedIndex();
        if (selectedIndex > 0)
        {
            current = whatIfScenarioDescriptors.get(selectedIndex - 1);
        }

        initWhatIfScenarioDescriptors();

        if (current != null)
        {
            // Reselects by the scenario definition's name, or its id when the name is empty; only
            // legacy scenarios that still appear in the rebuilt list are restored this way.
            if (whatIfScenarioDescriptors.contains(current))
            {
                WhatIfScenario scenario = current.getWhatIfScenario();
                if (scenario != null)
                {
                    WhatIfScenarioDefinitionComplexType castorWhatIf = scenario.getCastorObject();
                    String name = castorWhatIf.getName();
                    if (name == null || name.isEmpty())
                    {
                        name = castorWhatIf.getId();
                    }
                    scenarioComboBox.setSelectedItem(name);
                }
            }
        }
        else if (selectedIndex == 0)
        {
            scenarioComboBox.setSelectedIndex(0);
        }
        else if (multipleSelectedScenarios != null && !multipleSelectedScenarios.isEmpty() && whatIfScenarioDescriptors.containsAll(multipleSelectedScenarios))
        {
            this.multipleSelectedScenarios = multipleSelectedScenarios;
            setMultipleSelectedScenariosInScenarioComboBox(this.multipleSelectedScenarios);
        }
        // Always runs the combo handler so preDefinedTaskPropertiesCreator gets the descriptor
        // that is selected after the reload; with a combined selection the index is -1 and the
        // handler leaves the list alone.
        scenarioComboBox_actionPerformed();
    }

    /**
     * Rebuilds scenarioComboBox and whatIfScenarioDescriptors in matching order. When there is no
     * descriptor collection the box is disabled; when a real workflow is selected and no
     * template-based what-ifs exist, both are left as they are.
     */
    private void initWhatIfScenarioDescriptors()
    {
        assert EventQueue.isDispatchThread();
        if (dataStore.getRuns().getWhatIfScenarioDescriptors() == null)
        {
            scenarioComboBox.setEnabled(false);
            return;
        }

        WhatIfScenarioDescriptor[] scenarios = dataStore.getRuns().getWhatIfScenarioDescriptors().getSorted();
        // Besides the return value, this loads the XML of every live descriptor so that getWhatIf
        // below can be read.
        final boolean whatIfTemplatesUsed = tryToFindTemplateWhatIfs(scenarios);
        // A null tree selection counts as WorkflowDescriptor.NONE, so the list is always rebuilt
        // before a workflow is chosen, as in the first call from run().
        if ((workflowTree.getSelectedItem() != null ? workflowTree.getSelectedItem().workflowDescriptor : WorkflowDescriptor.NONE) != WorkflowDescriptor.NONE && !whatIfTemplatesUsed)
        {
            return;
        }
        // Rebuilding drops any combined selection, and the "none" entry is added first so that
        // index i keeps mapping to whatIfScenarioDescriptors.get(i - 1).
        scenarioComboBox.removeAllItems();
        whatIfScenarioDescriptors = new ArrayList<>();
        multipleSelectedScenarios = null;

        scenarioComboBox.setEnabled(true);
        scenarioComboBox.addItem(Messages.get("ManualForecastDialog.None"));

        // Sorts by the descriptors' natural ordering; the loop then adds entries in that order to
        // both lists so they stay aligned.
        Arrays.sort(scenarios);
        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : scenarios)
        {
            // Only descriptors that are visible, not pending deletion and not deleted are listed,
            // which also hides the combined scenarios built by mergeScenarios, since they are
            // created invisible and pending deletion.
            if (whatIfScenarioDescriptor.isVisible() && !whatIfScenarioDescriptor.isPendingDeletion() && !whatIfScenarioDescriptor.isDeleted())
            {
                WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
                if (whatIfScenario != null)
                {
                    addLegacyWhatIfScenarioDescriptors(whatIfScenarioDescriptor, whatIfScenario);
                }

                WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
                // A template-based what-if is listed only when its template still exists in the
                // region configuration; its name is shown as the combo item.
                if (whatIf != null && regionConfig.getWhatIfTemplates().getWhatIfTemplate(whatIf.getTemplateId()) != null)
                {
                    scenarioComboBox.addItem(whatIfScenarioDescriptor.getName());
                    whatIfScenarioDescriptors.add(whatIfScenarioDescriptor);
                }
            }
        }

        // Combining is only offered when at least one scenario is listed and none of the
        // descriptors uses templates.
        combineScenariosButton.setEnabled(!whatIfScenarioDescriptors.isEmpty() && !whatIfTemplatesUsed);
    }

    /**
     * Returns true when any visible, live descriptor has a template-based WhatIf after its XML is
     * loaded. The loop has no early exit, so every such descriptor gets loaded, which
     * initWhatIfScenarioDescriptors relies on when it reads getWhatIf.
     */
    private static boolean tryToFindTemplateWhatIfs(WhatIfScenarioDescriptor[] scenarios)
    {
        boolean templatesUsed = false;
        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : scenarios)
        {
            if (whatIfScenarioDescriptor.isVisible() && !whatIfScenarioDescriptor.isPendingDeletion() && !whatIfScenarioDescriptor.isDeleted())
            {
                whatIfScenarioDescriptor.loadXml();

                if (whatIfScenarioDescriptor.getWhatIf() != null)
                {
                    templatesUsed = true;
                }
            }
        }
        return templatesUsed;
    }

    /**
     * Adds one legacy scenario to the combo box and to the index list together, keeping both in
     * step. It skips scenarios that are invisible, whose visibility end time has been reached by
     * the virtual clock, or whose name or user-defined id starts with an underscore, the prefix
     * used by merge lookup ids.
     */
    private void addLegacyWhatIfScenarioDescriptors(WhatIfScenarioDescriptor whatIfScenarioDescriptor, WhatIfScenario whatIfScenario)
    {
        final String description = whatIfScenarioDescriptor.getName();
        if (description.charAt(0) == '_' || !whatIfScenario.isVisible() || VirtualTime.currentTimeMillis() >= whatIfScenario.getVisibilityEndTime())
        {
            return;
        }
        if (whatIfScenarioDescriptor.getUserDefinedId().charAt(0) == '_' || whatIfScenarioDescriptor.getName().charAt(0) == '_')
        {
            return;
        }
        scenarioComboBox.addItem(description);
        whatIfScenarioDescriptors.add(whatIfScenarioDescriptor);
    }

    /**
     * Lays out the whole form with absolute coordinates (null layout), wires the listeners and
     * builds the toolbar. It needs scheduledPanel, workflowTree and environment set beforehand,
     * and it creates preDefinedTaskPropertiesCreator, which obtainDisplayConfiguration uses later.
     */
    private void init(WorkflowDescriptors workflowDescriptors)
    {
        setLayout(borderLayout1);
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerLocation(300);
        splitPane.setBorder(null);
        contentPanel.setLayout(null);
        contentPanel.setMinimumSize(new Dimension(725, 550));
        contentPanel.setPreferredSize(new Dimension(725, 550));
        contentPanel.setLayout(null);

        final String combineText = Messages.get("ManualForecastDialog.Combine");
        final Insets combineButtonInserts = combineScenariosButton.getInsets();
        // The combine button width is the label text width plus the button's left and right
        // insets, so it fits translated text.
        int combineButtonWidth = getFontMetrics(getFont()).stringWidth(combineText) + combineButtonInserts.left + combineButtonInserts.right;
        int additionalCombineButtonWidth = 0;
        final int underComponentWidth = 750;
        int componentWidth = underComponentWidth;
        // Widths up to 80 become 80; wider buttons take their extra width from the other fields.
        // Example: a needed width of 100 gives 20 extra, fields 730 wide ending at x 745, and the
        // button at x 760, keeping the same 15-pixel gap as the default layout (765 and 780).
        if (combineButtonWidth < 81)
        {
            combineButtonWidth = 80;
        }
        else
        {
            additionalCombineButtonWidth = combineButtonWidth - 80;
            componentWidth -= additionalCombineButtonWidth;
        }

        MnemonicUtils.setTextAndMnemonic(descriptionLabel, Messages.get("ManualForecastDialog.ForecastDescription"));
        descriptionLabel.setBounds(new Rectangle(15, 55, componentWidth, 20));
        descriptionLabel.setLabelFor(descriptionTextField);
        descriptionTextField.setBounds(new Rectangle(15, 75, componentWidth, 20));
        MnemonicUtils.setTextAndMnemonic(scenarioLabel, Messages.get("ManualForecastDialog.WhatifScenario"));
        scenarioLabel.setBounds(new Rectangle(15, 10, componentWidth, 20));

        scenarioLabel.setLabelFor(scenarioComboBox);
        scenarioComboBox.setBounds(new Rectangle(15, 30, componentWidth, 20));
        scenarioComboBox.setEnabled(false);
        // Typing in the closed scenario box jumps to a matching entry via the incremental search
        // listener.
        scenarioComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        scenarioComboBox.setEditable(false);
        scenarioComboBox.setMaximumRowCount(16);
        // The lambda ignores the event; selection changes, including programmatic ones from
        // setSelectedItem, all go through scenarioComboBox_actionPerformed.
        scenarioComboBox.addActionListener(e -> scenarioComboBox_actionPerformed());
        schedulerOptionsPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.Scheduleroptions")));

        // When any workflow allows ensemble member selection, the scheduler panel grows by 41
        // pixels (289 to 330) and the priority row moves down by 46 (429 to 475) to make room for
        // the ranges field.
        final boolean allowEnsembleMemberSelection = workflowDescriptors.isAnyAllowEnsembleMemberSelection();
        final int additionalShedulerHeight = 41;
        final int baseSchedulerOptionPanelHeight = 289;
        final int schedulerOptionPanelHeight = allowEnsembleMemberSelection ? baseSchedulerOptionPanelHeight + additionalShedulerHeight : baseSchedulerOptionPanelHeight;
        schedulerOptionsPanel.setBounds(new Rectangle(16, 132, 440, schedulerOptionPanelHeight));
        schedulerOptionsPanel.setLayout(null);
        t0RadioButton.setSelected(true);
        MnemonicUtils.setTextAndMnemonic(t0RadioButton, Messages.get("ManualForecastDialog.Singleforecast"));
        t0RadioButton.setBounds(new Rectangle(12, 20, 420, 21));
        t0RadioButton.addActionListener(this::t0RadioButton_actionPerformed);
        MnemonicUtils.setTextAndMnemonic(scheduledRadioButton, Messages.get("ManualForecastDialog.Scheduledforecast"));
        scheduledRadioButton.setBounds(new Rectangle(12, 96, 420, 21));
        scheduledRadioButton.addActionListener(this::scheduledRadioButton_actionPerformed);
        toTextField.setBounds(new Rectangle(132, 7, 270, 20));
        // scheduledPanel must already exist here; run() creates it before calling init().
        scheduledPanel.setEnabled(false);
        forecastLengthMultiplierTextField.setValue(1);
        forecastLengthMultiplierTextField.setEnabled(false);
        forecastLengthMultiplierTextField.setBounds(new Rectangle(340, 45, 50, 20));
        MnemonicUtils.setTextAndMnemonic(normalPriorRadioButton, Messages.get("ManualForecastDialog.Normal"));
        normalPriorRadioButton.setBounds(new Rectangle(12, 45, 107, 20));
        normalPriorRadioButton.setSelected(true);
        MnemonicUtils.setTextAndMnemonic(highPriorRadioButton, Messages.get("ManualForecastDialog.High"));
        highPriorRadioButton.setBounds(new Rectangle(12, 20, 107, 20));
        MnemonicUtils.setTextAndMnemonic(defForecastLengthRadioButton, Messages.get("ManualForecastDialog.Default"));
        defForecastLengthRadioButton.setBounds(new Rectangle(12, 20, 120, 20));
        defForecastLengthRadioButton.setSelected(true);
        defForecastLengthRadioButton.addActionListener(this::defForecastLengthRadioButton_actionPerformed);
        MnemonicUtils.setTextAndMnemonic(userdefinedForecastLengthRadioButton, Messages.get("ManualForecastDialog.UserDefined"));
        userdefinedForecastLengthRadioButton.setBounds(new Rectangle(12, 45, 120, 20));
        userdefinedForecastLengthRadioButton.addActionListener(this::userdefinedForecastLengthRadioButton_actionPerformed);
        // The toolbar is built here and placed on the south edge, outside the scrolling form.
        jbInitToolbar();
        add(toolBar, "South");
        forecastLengthComboBox.setEnabled(false);
        forecastLengthComboBox.setBounds(new Rectangle(145, 45, 180, 20));
        MnemonicUtils.setTextAndMnemonic(approveCheckBox, Messages.get("ManualForecastDialog.Approve"));
        approveCheckBox.setBounds(new Rectangle(13, 237, 315, 21));
        approveCheckBox.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(runForSelectedLocationsCheckBox, Messages.get("ManualForecastDialog.runForSelectedLocations"));
        runForSelectedLocationsCheckBox.setBounds(new Rectangle(13, 257, 315, 21));

        // Without any ensemble-enabled workflow the label and field are still added below but keep
        // their default zero-size bounds under the null layout, so they take no space.
        if (allowEnsembleMemberSelection)
        {
            ensembleMemberIndexRangesLabel.setBounds(new Rectangle(16, 278, 315, 20));
            MnemonicUtils.setTextAndMnemonic(ensembleMemberIndexRangesLabel, Messages.get("ManualForecastDialog.ensembleMemberIndexRanges"));
            ensembleMemberIndexRangesLabel.setLabelFor(ensembleMemberIndexRangesInput);
            ensembleMemberIndexRangesLabel.setToolTipText(Messages.get("ManualForecastDialog.ensembleMemberIndexRangesToolTip"));
            ensembleMemberIndexRangesInput.setBounds(new Rectangle(15, 298, 400, 21));
        }

        statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.StateSelection")));
        statePanel.setBounds(new Rectangle(469, 132, 440, 289));
        statePanel.setLayout(null);
        MnemonicUtils.setTextAndMnemonic(initialStateCheckBox, Messages.get("ManualForecastDialog.SelectInitialState"));
        initialStateCheckBox.setBounds(new Rectangle(12, 20, 275, 21));
        initialStateCheckBox.addActionListener(e -> initialStateCheckBox_actionPerformed());
        initialStatePanel.setEnabled(false);
        initialStatePanel.setBounds(new Rectangle(13, 47, 417, 210));
        initialStatePanel.setLayout(null);
        MnemonicUtils.setTextAndMnemonic(coldStateRadioButton, Messages.get("ManualForecastDialog.ColdState"));
        coldStateRadioButton.setEnabled(false);
        coldStateRadioButton.setBounds(new Rectangle(0, 6, 351, 20));
        coldStateRadioButton.addActionListener(this::coldStateRadioButton_actionPerformed);
        coldStatePanel.setBorder(BorderFactory.createTitledBorder(""));
        coldStatePanel.setBounds(new Rectangle(0, 31, 408, 60));
        coldStatePanel.setLayout(null);

        MnemonicUtils.setTextAndMnemonic(stateGroupLabel, Messages.get("ManualForecastDialog.Type"));
        stateGroupLabel.setLabelFor(stateGroupComboBox);
        stateGroupLabel.setBounds(new Rectangle(16, 7, 110, 20));
        stateGroupComboBox.setEnabled(false);
        stateGroupComboBox.setBounds(new Rectangle(132, 7, 240, 20));
        MnemonicUtils.setTextAndMnemonic(coldStateStartLabel, Messages.get("ManualForecastDialog.RelativeStartTime"));
        coldStateStartLabel.setLabelFor(coldStateDateField);
        coldStateStartLabel.setBounds(new Rectangle(16, 31, 110, 20));
        coldStateDateField.setBounds(new Rectangle(132, 31, 240, 20));
        coldStateDateField.setEnabled(false);
        infoColdStateButton.setIcon(FewsIcons.getIcon("help.png"));
        infoColdStateButton.setBounds(new Rectangle(380, 7, 20, 20));
        infoColdStateButton.setEnabled(false);
        infoColdStateButton.addActionListener(this::infoColdStateButton_actionPerformed);
        // Warm state is the preselected initial-state mode; both radio buttons stay disabled until
        // the initial-state check box is ticked.
        warmStateRadioButton.setSelected(true);
        MnemonicUtils.setTextAndMnemonic(warmStateRadioButton, Messages.get("ManualForecastDialog.WarmState"));
        warmStateRadioButton.setEnabled(false);
        warmStateRadioButton.setBounds(new Rectangle(0, 104, 350, 20));
        warmStateRadioButton.addActionListener(this::warmStateRadioButton_actionPerformed);

        MnemonicUtils.setTextAndMnemonic(warmStateUnitLabel, Messages.get("ManualForecastDialog.StartTime"));
        warmStateUnitLabel.setLabelFor(warmStateStartDateField);
        warmStateUnitLabel.setBounds(new Rectangle(16, 20, 110, 20));
        MnemonicUtils.setTextAndMnemonic(warmStateSELabel, Messages.get("ManualForecastDialog.EndTime"));
        warmStateSELabel.setLabelFor(warmStateEndDateField);
        warmStateSELabel.setBounds(new Rectangle(16, 44, 110, 20));
        warmStateStartDateField.setEnabled(false);
        warmStateEndDateField.setEnabled(false);
        warmStateStartDateField.setBounds(new Rectangle(132, 20, 240, 20));
        warmStateEndDateField.setBounds(new Rectangle(132, 44, 240, 20));
        MnemonicUtils.setTextAndMnemonic(t0Label, Messages.get("ManualForecastDialog.TimeZero"));
        t0Label.setLabelFor(toTextField);
        t0Label.setBounds(new Rectangle(16, 7, 110, 20));
        warmStatePanel.setBorder(FewsDialogUtil.getTitledEtchBorder(Messages.get("ManualForecastDialog.SearchInterval")));
        warmStatePanel.setBounds(new Rectangle(0, 125, 410, 76));
        warmStatePanel.setLayout(null);
        singlePanel.setBorder(BorderFactory.createTitledBorder(""));
        singlePanel.setBounds(new Rectangle(13, 47, 417, 36));
        singlePanel.setLayout(null);
        priorityPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MnemonicUtils.removeMnemonic(Messages.get("ManualForecastDialog.Priority"))));

        final int additionalPriorityPanelHeight = 46;
        final int basePriorityPanelPositionY = 429;
        final int priorityPanelPositionY = allowEnsembleMemberSelection ? basePriorityPanelPositionY + additionalPriorityPanelHeight : basePriorityPanelPositionY;
        priorityPanel.setBounds(new Rectangle(16, priorityPanelPositionY, 220, 76));
        priorityPanel.setLayout(null);
        parallelFssPanel.setBounds(new Rectangle(236, priorityPanelPositionY, 220, 76));
        MnemonicUtils.setTextAndMnemonic(combineScenariosButton, Messages.get("ManualForecastDialog.Combine"));
        combineScenariosButton.setBounds(new Rectangle(underComponentWidth + 30 - additionalCombineButtonWidth, 30, combineButtonWidth, 20));
        combineScenariosButton.addActionListener(this::combineScenariosButtonActionPerformed);

        forecastLengthPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.ForecastLength")));
        forecastLengthPanel.setOpaque(false);
        forecastLengthPanel.setBounds(new Rectangle(469, 429, 440, 76));
        forecastLengthPanel.setLayout(null);
        // Each button group makes its pair of radio buttons mutually exclusive; the dialog later
        // only asks isSelected on one button of each pair.
        schedulerOptionsButtonGroup.add(t0RadioButton);
        schedulerOptionsButtonGroup.add(scheduledRadioButton);
        priorityButtonGroup.add(normalPriorRadioButton);
        priorityButtonGroup.add(highPriorRadioButton);
        forecastLengthButtonGroup.add(defForecastLengthRadioButton);
        forecastLengthButtonGroup.add(userdefinedForecastLengthRadioButton);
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

        // Only the form scrolls; the workflow tree sits in the left part of the split pane, the
        // form on the right.
        final JScrollPane scrollPane = new JScrollPane(contentPanel);
        splitPane.add(workflowTree, "left");
        splitPane.add(scrollPane, "right");
        add(splitPane, "Center");

        // Created last, after the environment is known; the scenario and workflow handlers keep it
        // updated through setters so the macro button always works on the current selection.
        preDefinedTaskPropertiesCreator = new PreDefinedTaskPropertiesCreator(environment, environment.getDateFormat(), this);
    }

    /**
     * Builds the Run and macro buttons and the toolbar row. Run starts disabled until a workflow
     * is selected, and the macro button starts hidden until the display config or the debug menu
     * shows it.
     */
    private void jbInitToolbar()
    {
        MnemonicUtils.setTextAndMnemonic(sendButton, Messages.get("ManualForecastDialog.Run"));
        sendButton.setBounds(new Rectangle(370, 506, 168, 23));
        sendButton.addActionListener(this::sendButton_actionPerformed);
        sendButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(sendPredefinedButton, Messages.get("ManualForecastDialog.RunPredefinedButton"));
        sendPredefinedButton.setBounds(new Rectangle(200, 506, 168, 23));
        sendPredefinedButton.setVisible(false);
        sendPredefinedButton.addActionListener(this::sendPredefinedButton_actionPerformed);

        final List<JButton> buttonList = new ArrayList<>();
        buttonList.add(sendPredefinedButton);
        buttonList.add(sendButton);

        toolBar = getToolBar(buttonList);
        toolBar.setFloatable(false);
        // In the docking frame there is no dialog root pane to use, so focus gained by this panel
        // is forwarded to Run; otherwise Run becomes the root pane's default button and Enter
        // triggers it.
        if (dockingFramework)
        {
            addFocusListener(new FocusGainedAdapter(e -> getDefaultButton().requestFocusInWindow()));
        }
        else
        {
            getRootPane().setDefaultButton(getDefaultButton());
        }
    }

    /**
     * Runs for every selection change of the scenario box. Index -1, left by the joined text of a
     * combined selection, is ignored, so that selection survives its own setSelectedItem call. Any
     * real entry re-enables the scheduled option and passes the matching descriptor, or NONE for
     * index 0, to the macro creator.
     */
    private void scenarioComboBox_actionPerformed()
    {
        if (scenarioComboBox.getSelectedIndex() >= 0)
        {
            // When one chooses a single scenario remove the multiple selected scenario list
            multipleSelectedScenarios = null;
            scheduledRadioButton.setEnabled(true);
            int selectedIndex = scenarioComboBox.getSelectedIndex();
            if (selectedIndex > 0)
            {
                preDefinedTaskPropertiesCreator.setWhatIfScenarioDescriptor(whatIfScenarioDescriptors.get(selectedIndex - 1));
            }
            else
            {
                preDefinedTaskPropertiesCreator.setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor.NONE);
            }
        }
    }

    /**
     * Applies a newly selected workflow to the whole form; it is called once at the end of run()
     * and then on each tree selection change. When nothing is selected only the debug selections
     * are cleared and Run is disabled.
     */
    private void workflowComboBox_actionPerformed()
    {
        workflowPluginActivitiesIncludedInNextRun = null;
        workflowPluginActivitiesWithDebugLogLevel = null;
        ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor = workflowTree.getSelectedItem();
        sendButton.setEnabled(manualForecastWorkflowDescriptor != null);
        if (manualForecastWorkflowDescriptor != null)
        {
            WorkflowDescriptor workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();
            preDefinedTaskPropertiesCreator.setWorkflowDescriptor(workflowDescriptor);

            initWhatIfScenarioDescriptors();

            // A workflow with its own cardinal time step replaces the step for all date fields;
            // switching back to a workflow without one restores the environment's step only if an
            // earlier workflow had changed it.
            if (workflowDescriptor.getCardinalTimeStep() != null)
            {
                // new timeStep
                timeStep = workflowDescriptor.getCardinalTimeStep();
                preDefinedTaskPropertiesCreator.setTimeStep(timeStep);
                customizeDateFields(timeStep);
                cardinalTimeStepChanged = true;
            }
            else if (cardinalTimeStepChanged)
            {
                // only set back cardinal time step when it was changed earlier (do not overrule explicit user selection)
                timeStep = cardinalTimeStep;
                customizeDateFields(timeStep);
                cardinalTimeStepChanged = false;
            }

            scheduledPanel.setTimeStep(timeStep);
            runForSelectedLocationsCheckBox.setEnabled(workflowDescriptor.isSelectionSpecificCalculationAllowed());

            // Approval is offered only for forecast workflows that allow it and whose approve
            // permission the user holds; auto-approve workflows start with the box ticked, and in
            // every other case it is cleared and disabled.
            if (workflowDescriptor.isForecast() && workflowDescriptor.isAllowApprove() && Permissions.getInstance().hasPermission(workflowDescriptor.getApprovePermission()))
            {
                approveCheckBox.setEnabled(true);
                if (workflowDescriptor.isAutoApprove())
                {
                    approveCheckBox.setSelected(true);
                }
                else
                {
                    approveCheckBox.setSelected(false);
                }
            }
            else
            {
                approveCheckBox.setEnabled(false);
                approveCheckBox.setSelected(false);
            }

            final boolean allowEnsembleMemberSelection = workflowDescriptor.isAllowEnsembleMemberSelection();
            ensembleMemberIndexRangesInput.setEditable(allowEnsembleMemberSelection);
            ensembleMemberIndexRangesInput.setEnabled(allowEnsembleMemberSelection);
            ensembleMemberIndexRangesLabel.setEnabled(allowEnsembleMemberSelection);

            scheduledRadioButton.setEnabled(workflowDescriptor.isSchedulingAllowed());
            // When the new workflow does not allow scheduling while the scheduled option was
            // selected, the selection falls back to a single forecast.
            if (!scheduledRadioButton.isEnabled() && scheduledRadioButton.isSelected())
            {
                t0RadioButton.setSelected(true);
            }

            final long defaultSchedulingPeriod = workflowDescriptor.getDefaultSchedulingPeriod();
            // The schedule end is measured from the begin field snapped to the time step when the
            // client is stand-alone or the step is not coarser than the environment's; otherwise
            // from the panel's own begin time.
            final long startingTime = (clientTypeStandAlone || timeStep.getMaximumStepMillis() <= cardinalTimeStep.getMaximumStepMillis())
                ? getValidTime(scheduledPanel.getPeriodBegTextField()) : scheduledPanel.getBeginTime();
            // Without a configured default period the schedule end is set one day (86,400,000 ms)
            // after the starting time.
            if (defaultSchedulingPeriod > 0)
            {
                scheduledPanel.setEndTime(startingTime + defaultSchedulingPeriod);
            }
            else
            {
                scheduledPanel.setEndTime(startingTime + 86400000L);
            }

            final long minSchedulingInterval = workflowDescriptor.getMinSchedulingInterval();
            final TimeSpan minIntervalTimeSpan;
            // A configured minimum scheduling interval is passed with the HOUR unit; otherwise a
            // TimeSpan built from 86400000L and the DAY unit is used.
            if (minSchedulingInterval > 0)
            {
                minIntervalTimeSpan = new TimeSpan(minSchedulingInterval, TimeUnit.HOUR);
            }
            else
            {
                minIntervalTimeSpan = new TimeSpan(86400000L, TimeUnit.DAY);
            }
            scheduledPanel.setTimeSpan(minIntervalTimeSpan);
            // Task defaults only apply when the display config had task elements; a workflow
            // without its own entry gets the general defaults, and a failure while applying its
            // entry is logged so the rest of the selection still completes.
            if (taskDefaults != null)
            {
                final String workflowId = workflowDescriptor.getId();
                ManualForecastTaskComplexType manualForecastTaskComplexType = this.taskDefaults.get(workflowId);
                if (manualForecastTaskComplexType != null)
                {
                    try
                    {
                        displayTaskDefaults(manualForecastTaskComplexType);
                    }
                    catch (Exception e)
                    {
                        log.error(e);
                    }
                }
                else
                {
                    displayGeneralTaskDefaults();
                }
            }
            // Running in parallel needs more than one allowed ensemble part and is never offered
            // to a stand-alone client.
            boolean runTasksInParallel = workflowDescriptor.getMaxEnsembleParts() > 1 && !clientTypeStandAlone;
            parallelFssPanel.setWorkflowDescriptor(workflowDescriptor);
            parallelFssPanel.setEnabled(runTasksInParallel);

        }
    }

    /**
     * Re-formats all date fields for the given step; the scheduled panel only for a stand-alone
     * client or a step not coarser than the environment's. It then snaps T0 to the new step and,
     * if T0 moved, shifts the state fields by the same amount so their distance to T0 is kept.
     */
    private void customizeDateFields(TimeStep timeStep)
    {
        toTextField.customize(dateFormat, timeStep);
        coldStateDateField.customize(dateFormat, timeStep);
        warmStateStartDateField.customize(dateFormat, timeStep);
        warmStateEndDateField.customize(dateFormat, timeStep);
        if (clientTypeStandAlone || (this.timeStep.getMaximumStepMillis() <= cardinalTimeStep.getMaximumStepMillis()))
        {
            scheduledPanel.customizeDateFields(timeStep);
        }

        long oldTimeZero = setNewTimeZero();
        if (oldTimeZero != Long.MIN_VALUE)
        {
            adjustColdWarmStateTimes(oldTimeZero);
        }

    }

    /**
     * Opens the scenario selector, seeded with the current combined selection or else the single
     * selected scenario. An empty or null result returns the box to "none", and any other result
     * becomes the combined selection shown as joined text; the selector is disposed after its
     * result is read.
     */
    private void combineScenariosButtonActionPerformed(ActionEvent e)
    {
        ArrayList<WhatIfScenarioDescriptor> previouslySelectedScenarios = multipleSelectedScenarios;
        // if nothing has been selected yet copy current selected combobox item
        if (previouslySelectedScenarios == null)
        {
            previouslySelectedScenarios = new ArrayList<>();
            int selectedIndex = scenarioComboBox.getSelectedIndex();
            if (selectedIndex > 0)
            {
                previouslySelectedScenarios.add(whatIfScenarioDescriptors.get(selectedIndex - 1));
            }
        }

        WhatifScenarioSelectorDialog whatifScenarioSelectorDialog = new WhatifScenarioSelectorDialog(
            WindowUtils.getParentFrame(this), whatIfScenarioDescriptors, previouslySelectedScenarios);
        whatifScenarioSelectorDialog.setVisible(true);

        multipleSelectedScenarios = whatifScenarioSelectorDialog.getSelectedItems();
        if (multipleSelectedScenarios == null || multipleSelectedScenarios.isEmpty())
        {
            multipleSelectedScenarios = null;
            scenarioComboBox.setSelectedIndex(0);
        }
        else
        {
            setMultipleSelectedScenariosInScenarioComboBox(multipleSelectedScenarios);
        }

        whatifScenarioSelectorDialog.dispose();
    }

    /**
     * Shows the combined selection as the names joined by semicolons, for example "Dry;Wet". The
     * box is made editable just long enough for setSelectedItem to accept text that is not in its
     * list; afterwards the selected index is -1.
     */
    private void setMultipleSelectedScenariosInScenarioComboBox(ArrayList<WhatIfScenarioDescriptor> multipleSelectedScenarios)
    {
        if (multipleSelectedScenarios == null)
        {
            return;
        }

        final StringBuilder stringBuilder = new StringBuilder();
        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : multipleSelectedScenarios)
        {
            if (stringBuilder.length() > 0)
            {
                stringBuilder.append(";");
            }
            stringBuilder.append(whatIfScenarioDescriptor.getName());
        }

        scenarioComboBox.setEditable(true);
        scenarioComboBox.setSelectedItem(stringBuilder.toString());
        scenarioComboBox.setEditable(false);
    }

    /**
     * Waits, with a progress bar, until the environment is initialised; a false result aborts. The
     * panel is disposed only when the send succeeded and the panel does not live in a tabbed pane.
     */
    private void sendButton_actionPerformed(ActionEvent e)
    {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false))
        {
            return;
        }
        if (sendForecast())
        {
            if (closeAfterRun)
            {
                dispose();
            }
        }
    }

    /**
     * Builds the macro tasks with the environment's cardinal time step, not the workflow's. A null
     * array stops here; otherwise dispatching runs on a new thread named "_sendPredefined", so the
     * panel may be disposed before dispatching finishes and its result is not checked here.
     */
    private void sendPredefinedButton_actionPerformed(ActionEvent e)
    {
        preDefinedTaskPropertiesCreator.setTimeStep(cardinalTimeStep);

        TaskProperties[] taskProperties = preDefinedTaskPropertiesCreator.createTaskProperties();
        if (taskProperties == null)
        {
            return;
        }

        Thread t = ThreadUtils.newThread(() -> dispatchTasks(taskProperties), "_sendPredefined");
        t.start(); // dispatchTasks runs in the new _sendPredefined thread

        if (closeAfterRun)
        {
            dispose();
        }
    }

    private void initialStateCheckBox_actionPerformed()
    {
        if (initialStateCheckBox.isSelected())
        {
            enableDisableInitialStateFields(true);
        }
        else
        {
            enableDisableInitialStateFields(false);
        }
    }

    /**
     * Waits for initialisation before switching to scheduling; if that fails the radio button
     * stays selected but the fields are not switched. A stand-alone client shows the batch variant
     * of the state panel title.
     */
    private void scheduledRadioButton_actionPerformed(ActionEvent e)
    {
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false))
        {
            return;
        }
        if (clientTypeStandAlone)
        {
            statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.StateSelectionBatch")));
        }
        enableDisableScheduleFields(false);
    }

    /**
     * A stand-alone client restores the normal state panel title when returning to a single
     * forecast.
     */
    private void t0RadioButton_actionPerformed(ActionEvent e)
    {
        if (clientTypeStandAlone)
        {
            statePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ManualForecastDialog.StateSelection")));
        }
        enableDisableScheduleFields(true);
    }

    private void coldStateRadioButton_actionPerformed(ActionEvent e)
    {
        enableDisableColdStateFields(true);
        enableDisableWarmStateFields(false);
    }

    private void warmStateRadioButton_actionPerformed(ActionEvent e)
    {
        enableDisableColdStateFields(false);
        enableDisableWarmStateFields(true);
    }

    private void defForecastLengthRadioButton_actionPerformed(ActionEvent e)
    {
        enableDisableForecastLengthFields(false);
    }

    private void userdefinedForecastLengthRadioButton_actionPerformed(ActionEvent e)
    {
        enableDisableForecastLengthFields(true);
    }

    private void infoColdStateButton_actionPerformed(ActionEvent event)
    {
        Object staO = stateGroupComboBox.getSelectedItem();
        if (staO != null)
        {
            ColdStateGroup stateGroup = (ColdStateGroup)staO;
            FewsInfoDialog infoDialog = new FewsInfoDialog(WindowUtils.getParentFrame(this), Messages.get("ManualForecastDialog.ManualForecast"), true);
            infoDialog.setInfoLabel(stateGroup.toString());
            StringBuffer infoText = new StringBuffer();
            infoText.append(stateGroup.getDescription());
            infoText.append('\n');
            infoDialog.setInfoText(infoText.toString());
            infoDialog.showDialog();
        }
    }

    private void enableDisableForecastLengthFields(boolean enable)
    {
        forecastLengthComboBox.setEnabled(enable);
        forecastLengthMultiplierTextField.setEnabled(enable);
    }

    /**
     * single = true enables the T0 field and label and disables the schedule fields, false the
     * reverse; the scheduled panel itself is always enabled.
     */
    private void enableDisableScheduleFields(boolean single)
    {
        toTextField.setEnabled(single);
        scheduledPanel.enableDisableScheduleFields(!single);
        scheduledPanel.setEnabled(true);

        t0Label.setEnabled(single);
    }

    /**
     * Enables or disables the state radio buttons. When enabling, only the fields of the selected
     * state mode are turned on: with warm state selected, the cold-state fields stay off and the
     * warm-state fields come on. When disabling, both sets go off.
     */
    private void enableDisableInitialStateFields(boolean enable)
    {
        boolean coldStateColdFieldEnable = enable;
        boolean warmStateColdFieldEnable = enable;
        coldStateRadioButton.setEnabled(enable);
        warmStateRadioButton.setEnabled(enable);
        if (enable)
        {
            if (coldStateRadioButton.isSelected())
            {
                warmStateColdFieldEnable = !enable;
            }
            else
            {
                coldStateColdFieldEnable = !enable;
            }
        }
        enableDisableColdStateFields(coldStateColdFieldEnable);
        enableDisableWarmStateFields(warmStateColdFieldEnable);
    }

    private void enableDisableColdStateFields(boolean enable)
    {
        stateGroupComboBox.setEnabled(enable);
        coldStateDateField.setEnabled(enable);
        stateGroupLabel.setEnabled(enable);
        coldStateStartLabel.setEnabled(enable);
        infoColdStateButton.setEnabled(enable);
    }

    /**
     * The warm panel's titled border is recoloured as well, so its title looks disabled together
     * with its fields.
     */
    private void enableDisableWarmStateFields(boolean enable)
    {
        warmStateStartDateField.setEnabled(enable);
        warmStateEndDateField.setEnabled(enable);
        warmStateUnitLabel.setEnabled(enable);
        warmStateSELabel.setEnabled(enable);
        enableDisableTitledBorder(warmStatePanel, enable);
    }

    /**
     * Initialises the panel for an environment; it must run before the panel is used. With no
     * workflow to show it only logs a warning and returns, leaving the panel unbuilt and isAlive()
     * false. The order matters: the tree and scheduled panel before init(), the display config
     * after init() because it configures the macro creator, and the debug menu after the
     * stand-alone and macro flags are known.
     */
    public void run(FewsEnvironment environment, String config) throws Exception
    {
        Arguments.require.notNull(environment);
        this.environment = environment;
        this.selection = environment.getSelection();

        regionConfig = environment.getRegionConfig();
        scheduledPanel = new ScheduledForecastPanel(environment, this);
        workflowTree = new WorkflowTreePanel(environment);
        final WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        workflowTree.displayWorkflowDescriptors(workflowDescriptors, false);

        if (workflowTree.getWorkflowCount() == 0)
        {
            log.warn(Messages.get("ManualForecastDialog.NoWorkflows"));
            return;
        }

        init(workflowDescriptors);
        whatIfScenarioDescriptorsDirty.set(false);

        dataStore = this.environment.getDataStore();
        dateFormat = this.environment.getDateFormat();
        cardinalTimeStep = this.environment.getSimpleEquidistantTimeStep();
        timeStep = cardinalTimeStep;
        // T0 and the timer's last value both start at the system time, so the first timer tick
        // does not rewrite the field.
        timeZero = this.environment.getSystemTime();
        currentTimeZero = this.environment.getSystemTime();

        // These checks run after init() has already laid out the panel; a null value still stops
        // run() before any listeners or the timer are started.
        if (dataStore == null)
        {
            throw new IllegalArgumentException("Argument 'dataStore' is null.");
        }

        if (dateFormat == null)
        {
            throw new IllegalArgumentException("Argument 'dateFormat' is null.");
        }

        if (timeStep == null)
        {
            throw new IllegalArgumentException("Argument 'timeStep' is null.");
        }

        obtainDisplayConfiguration();

        forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);
        // The single-forecast label gets the date pattern and short time zone name appended, so
        // the user knows how to type T0.
        t0RadioButton.setText(t0RadioButton.getText() + " (" + dateFormat.toPattern() + "  " + TimeZoneUtils.getShortDisplayName(TimeZone.getDefault()) + ")");
        toTextField.customize(dateFormat, timeStep);
        toTextField.setTime(timeZero);

        initWhatIfScenarioDescriptors();

        coldStateGroups = regionConfig.getColdStateGroups();
        displayColdStateGroups(coldStateGroups);
        coldStateDateField.customize(dateFormat, timeStep);
        // Default cold state start is T0 minus coldStateMultiplier unit lengths; warm search runs
        // from warmStateStart to warmStateEnd unit lengths before T0, for example two days and one
        // day before with the defaults.
        coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier);
        warmStateStartDateField.customize(dateFormat,  timeStep);
        warmStateEndDateField.customize(dateFormat, timeStep);
        warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateStart);
        warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateEnd);
        displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
        enableDisableInitialStateFields(false);
        enableDisableScheduleFields(true);

        // A stand-alone client turns the scheduled option into a batch forecast; sendForecast then
        // builds an array of tasks for that mode instead of one scheduled task.
        if (environment.getClientType().isStandAlone())
        {       // batched forecast
            clientTypeStandAlone = true;
            initBatchedForecast();
        }

        if (macrosAccessible)
        {
            sendPredefinedButton.setVisible(sendPredefinedButtonVisible);
        }

        initDebugMenu();
        workflowTree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent event)
            {
                workflowComboBox_actionPerformed();
            }
        });

        // The tree selection listener only fires on later changes, so the current selection is
        // applied once explicitly.
        workflowComboBox_actionPerformed();
        addChangeListeners();
        addManualChangeListeners();
        setMaximumSize(getPreferredSize());

        // Inside a tabbed pane the panel stays open after a run; elsewhere it is disposed after a
        // successful run.
        if (getParent() instanceof JTabbedPane)
        {
            closeAfterRun = false;
        }
        else
        {
            closeAfterRun = true;
        }

        WhatIfScenarioDescriptors whatIfScenarioDescriptors1 = this.environment.getDataStore().getRuns().getWhatIfScenarioDescriptors();
        // The listeners only set the dirty flag and do no Swing work themselves; the timer does
        // the reload on the event dispatch thread. They are registered with this panel as owner.
        whatIfScenarioDescriptors1.addWhatIfScenarioRefreshListener(this, descriptor -> whatIfScenarioDescriptorsDirty.set(true));
        whatIfScenarioDescriptors1.addWhatIfScenarioRemovedListener(this, descriptor -> whatIfScenarioDescriptorsDirty.set(true));
        whatIfScenarioDescriptors1.addWhatIfScenarioAddListener(this, descriptor -> whatIfScenarioDescriptorsDirty.set(true));
        whatIfScenarioDescriptors1.addWhatIfScenarioUpdateListener(this, descriptor -> whatIfScenarioDescriptorsDirty.set(true));

        // Regaining focus also forces a reload of the scenario list on the next timer tick.
        addFocusListener(new FocusGainedAdapter(e -> whatIfScenarioDescriptorsDirty.set(true)));
        updateUiTimer.start();
        SwingUtils.scale(this);
        // Set only after everything above succeeded, so isAlive() reports false for a panel whose
        // run() returned early or threw.
        alive = true;
    }

    public boolean isAlive()
    {
        return alive;
    }

    public void toFront()
    {
        setVisible(true);
    }

    /**
     * Reads the optional display configuration. A missing file keeps all defaults silently. Each
     * section overrides only its own defaults, an unknown time unit is logged and leaves that
     * section's defaults untouched, and dividers are ignored with a warning.
     */
    private void obtainDisplayConfiguration() throws Exception
    {
        try
        {
            if (configFile == null)
            {
                configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null,
                    this.getClass());
            }
        }
        catch (FileNotFoundException e)
        {
            return; //silently
        }
        ManualForecastDisplayComplexType manualForecastDisplayComplexType = (ManualForecastDisplayComplexType)configFile.unmarshal(ManualForecastDisplayComplexType.class);

        RunningPredefinedComplexType runningPredefinedComplexType = manualForecastDisplayComplexType.getRunningPredefined();
        if (runningPredefinedComplexType != null)
        {

            // The mere presence of the section makes macros accessible; the button itself is shown
            // only when the config says so, otherwise it can still be shown from the debug menu.
            macrosAccessible = true;
            sendPredefinedButtonVisible = runningPredefinedComplexType.getButtonVisible();
            String propertiesFileDir = runningPredefinedComplexType.getDirectory();
            if (propertiesFileDir != null)
            {
                File propertiesDir = new File(propertiesFileDir);
                // A directory that does not exist is ignored and the macro creator keeps its own
                // default.
                if (propertiesDir.exists())
                {
                    preDefinedTaskPropertiesCreator.setTaskPropertiesPredefinedDirectory(propertiesDir);
                }
            }

        }

        ManualForecastColdStateComplexType coldState = manualForecastDisplayComplexType.getColdState();

        if (coldState != null)
        {
            String timeSpanName = coldState.getStartDate().getUnit();
            TimeUnit tu = TimeUnit.get(timeSpanName);
            if (tu == null)
            {
                log.error("No existing coldState time unit specified: " + timeSpanName);
            }
            else
            {
                coldStateTimeUnit = tu;
                coldStateConfigured = true;
            }
            // The multiplier is only read once the unit was valid, so a bad unit cannot leave a
            // new multiplier paired with the old unit.
            if (coldStateConfigured && coldState.getStartDate().getMultiplier() != null)
            {
                coldStateMultiplier = CastorUtils.parseInt(coldState.getStartDate().getMultiplier(), 0, "startDate", configFile);
            }
            if (coldState.getStartDate().getDivider() != null)
            {
                log.warn("Divider is specified for coldState in ManualForecastDisplay configuration, but it is not relevant and will be not used");
            }
        }

        ManualForecastWarmStateComplexType warmState = manualForecastDisplayComplexType.getWarmState();
        if (warmState != null)
        {
            String timeSpanName = warmState.getStateSearchPeriod().getUnit();
            TimeUnit tu = TimeUnit.get(timeSpanName);
            if (tu == null)
            {
                log.error("No existing warmState time unit specified: " + timeSpanName);
            }
            else
            {
                warmStateTimeUnit = tu;
                warmStateConfigured = true;
            }
            if (warmStateConfigured && warmState.getStateSearchPeriod().getStart() != null)
            {
                // Math.abs makes start and end count backwards from T0 whatever their sign in the
                // config: a start of -3 or 3 both become 3 unit lengths before T0.
                warmStateStart = Math.abs(CastorUtils.parseInt(warmState.getStateSearchPeriod().getStart(), 0, "start", configFile));
            }
            if (warmStateConfigured && warmState.getStateSearchPeriod().getEnd() != null)
            {
                warmStateEnd = Math.abs(CastorUtils.parseInt(warmState.getStateSearchPeriod().getEnd(), 0, "end", configFile));
            }
        }

        TimeSpanComplexType forecastLength = manualForecastDisplayComplexType.getForecastLength();
        if (forecastLength != null)
        {
            String timeSpanName = forecastLength.getUnit();
            TimeUnit tu = TimeUnit.get(timeSpanName);
            if (tu == null)
            {
                log.error("No existing forecast length unit specified: " + timeSpanName);
            }
            else
            {
                forecastLengthTimeUnit = tu;
                forecastLengthMultiplier = CastorUtils.parseInt(forecastLength.getMultiplier(), 0, "multiplier", configFile);
                if (forecastLength.getDivider() != null)
                {
                    log.warn("Divider is specified for forecast length in ManualForecastDisplay configuration, but it is not relevant and will be not used");
                }
            }
        }
        // Task defaults are built only when the config has task elements, so taskDefaults stays
        // null otherwise.
        if (manualForecastDisplayComplexType.getTaskCount() > 0)
        {
            this.taskDefaults = createTaskDefaults(manualForecastDisplayComplexType.getTask());
        }

    }

    /**
     * Maps each configured task to its workflow id, logging and skipping ids that the region has
     * no workflow for. A later task with the same workflow id replaces the earlier one, and
     * dividers in its time spans only produce a warning.
     */
    private Map<String, ManualForecastTaskComplexType> createTaskDefaults(ManualForecastTaskComplexType[] tasks)
    {
        WorkflowDescriptors workflowDescriptors = this.regionConfig.getWorkflowDescriptors();
        Map<String, ManualForecastTaskComplexType> taskDefaults = new HashMap<>(0);
        for (ManualForecastTaskComplexType task : tasks)
        {
            final String workflowId = task.getWorkflowId();
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
            if (workflowDescriptor == null)
            {
                log.error("manualForecastDisplay config file:  workflow Id " + workflowId + " does not exist !");
            }
            else
            {
                ManualForecastColdStateComplexType coldStateComplexType = task.getColdState();

                if (coldStateComplexType != null)
                {
                    TimeSpanComplexType startDate = coldStateComplexType.getStartDate();
                    checkTimeSpanConfig(startDate);
                }
                TimeSpanComplexType forecastLengthType = task.getForecastLength();
                if (forecastLengthType != null)
                {
                    checkTimeSpanConfig(forecastLengthType);
                }

                taskDefaults.put(workflowId, task);
            }
        }
        return taskDefaults;
    }

    /**
     * Returns the ids of the explorer's selected locations in their order, but only when the
     * locations check box is both ticked and enabled; null means the run is not limited to
     * locations.
     */
    private String[] getSelectedLocations()
    {
        if (runForSelectedLocationsCheckBox.isSelected() && runForSelectedLocationsCheckBox.isEnabled())
        {
            if (selection != null)
            {
                final Locations locations = selection.getLocations();
                if (locations != null)
                {
                    final String[] selectedLocations = new String[locations.size()];
                    for (int i = 0; i < locations.size(); i++)
                    {
                        selectedLocations[i] = locations.get(i).getId();
                    }
                    return selectedLocations;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * The explorer pushes its current selection here; it is read when a forecast is sent, not when
     * it is set.
     */
    @Override
    public void setFewsExplorerSelection(FewsExplorerSelection selection)
    {
        this.selection = selection;
    }

    /**
     * Groups without a usable name are added as their id string, which createColdStateSelection
     * maps back through coldStateGroups; named groups are added as objects and shown with their
     * toString.
     */
    private void displayColdStateGroups(ColdStateGroups csg)
    {
        for (ColdStateGroup csgi : csg)
        {
            String name = csgi.getName();
            if (name == null || name.trim().length() == 0)
            {
                stateGroupComboBox.addItem(csgi.getId());
            }
            else
            {
                stateGroupComboBox.addItem(csgi);
            }

        }
    }

    private void initBatchedForecast()
    {
        MnemonicUtils.setTextAndMnemonic(scheduledRadioButton, Messages.get("ManualForecastDialog.BatchForecast") +
            " (" + dateFormat.toPattern() + "  " + TimeZoneUtils.getShortDisplayName(TimeZone.getDefault()) + ")");

        scheduledPanel.initBatchedForecast();

    }

    /**
     * Fills the combo with the six fixed units from minute to year and preselects the one whose
     * name matches timeUnit. When none matches, Swing's default model keeps the first added item,
     * minutes, selected.
     */
    private static void displayTimeUnits(JComboBox<TimeUnitWrapper> comboBox, TimeUnit timeUnit)
    {
        comboBox.removeAllItems();
        // minutes
        TimeUnitWrapper timeUnitWrapper = new TimeUnitWrapper(TimeUnit.MINUTE);
        comboBox.addItem(timeUnitWrapper);
        TimeUnitWrapper timeUnitWrapperDefault = null;
        if (timeUnit.getName().equals(TimeUnit.MINUTE.getName()))
        {
            timeUnitWrapperDefault = timeUnitWrapper;
        }
        // hours
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.HOUR);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.HOUR.getName()))
        {
            timeUnitWrapperDefault = timeUnitWrapper;
        }
        // days
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.DAY);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.DAY.getName()))
        {
            timeUnitWrapperDefault = timeUnitWrapper;
        }
        // weeks
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.WEEK);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.WEEK.getName()))
        {
            timeUnitWrapperDefault = timeUnitWrapper;
        }
        // months
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.MONTH);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.MONTH.getName()))
        {
            timeUnitWrapperDefault = timeUnitWrapper;
        }
        // years
        timeUnitWrapper = new TimeUnitWrapper(TimeUnit.YEAR);
        comboBox.addItem(timeUnitWrapper);
        if (timeUnit.getName().equals(TimeUnit.YEAR.getName()))
        {
            timeUnitWrapperDefault = timeUnitWrapper;
        }
        if (timeUnitWrapperDefault != null)
        {
            comboBox.setSelectedItem(timeUnitWrapperDefault);
        }
    }

    /**
     * Returns the cold-state start relative to T0, negative for a start in the past and 0 for a
     * start at or after T0. When displayMessage is set, a start closer to T0 than the configured
     * distance shows a message and also gives 0; for example, configured DAY times 2 with the
     * field one day before T0 gives 0, which createColdStateSelection then rejects.
     */
    private long createColdStateRelativeTime(boolean displayMessage, long timeZero)
    {
        long relativeTime = getRelativeStateTime(coldStateDateField, timeZero);
        if (relativeTime < 0 && displayMessage)
        {
            if (Math.abs(relativeTime) < coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier)
            {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.ColdStateStartDateError")
                    + coldStateTimeUnit.getName() + " * " + coldStateMultiplier, Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
                relativeTime = 0;
            }
        }
        return relativeTime;
    }

    /**
     * Builds the warm-state search period relative to T0; it needs start before end and end not
     * after T0, else null. When displayErrorMessage is set, a start closer to T0 than
     * warmStateStart unit lengths shows a message and also gives null. Example with DAY and start
     * 2: three days to one day before T0 passes, one day to T0 does not.
     */
    private RelativePeriod createWarmStateSearchPeriod(boolean displayErrorMessage, long timeZero)
    {
        long start = getRelativeStateTime(warmStateStartDateField, timeZero);
        long end = getRelativeStateTime(warmStateEndDateField, timeZero);
        RelativePeriod relativePeriod = null;
        if (start < end && end <= 0)
        {
            relativePeriod = new RelativePeriod(start, end);
            if (displayErrorMessage && Math.abs(start) < warmStateTimeUnit.getMaximumMillis() * warmStateStart)
            {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.WarmStateStartDateError")
                    + warmStateTimeUnit.getLocaleName() + " * " + warmStateStart, Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
                relativePeriod = null;
            }
        }
        return relativePeriod;
    }

    /**
     * Snaps the field to the time step and returns its offset from T0, clamping future times to 0;
     * for example T0 at 12:00 and the field at 09:00 with an hourly step gives minus three hours.
     */
    private long getRelativeStateTime(DateField dateField, long timeZero)
    {
        long stateTime = getValidTime(dateField);
        if (stateTime > timeZero)
        {
            return 0;
        }
        return stateTime - timeZero;
    }

    /**
     * Forecast length is the selected unit's maximum length in milliseconds times the multiplier,
     * for example six hours for HOUR and 6. A zero multiplier or no selected unit gives 0, which
     * the caller then checks against the workflow's minimum length.
     */
    private static long createSpanFromUnitAndMultiplier(JComboBox<TimeUnitWrapper> comboBox, NumberField multiplierField)
    {
        if (multiplierField.getLongNumber() == 0)
        {
            return 0;
        }
        TimeUnitWrapper item = (TimeUnitWrapper)comboBox.getSelectedItem();
        if (item == null)
        {
            return 0;
        }
        long multiplier = multiplierField.getLongNumber();
        assert multiplier >= 1;
        return item.getTimeUnit().getMaximumMillis() * multiplier;
    }

    /**
     * Builds the cold-state selection from the chosen group and start time, or shows a message and
     * returns null when no group is chosen or the start is not before T0. The default group is
     * passed as a null group id and any other group by its id.
     */
    private ColdStateSelection createColdStateSelection(long timeZero)
    {
        if (stateGroupComboBox.getSelectedIndex() > -1)
        {
            Object csgO = stateGroupComboBox.getSelectedItem();
            ColdStateGroup coldStateGroup = null;
            if (csgO instanceof String)
            {
                coldStateGroup = coldStateGroups.get((String)csgO);
            }
            else
            {
                coldStateGroup = (ColdStateGroup)csgO;
            }

            long relativeStartTime = createColdStateRelativeTime(coldStateConfigured, timeZero);
            if (relativeStartTime < 0)
            {
                String groupId = (coldStateGroup == coldStateGroups.getDefaultGroup()) ? null : coldStateGroup.getId();
                return new ColdStateSelection(groupId, relativeStartTime, true);
            }
            else
            {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.4"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
                return null;
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.5"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
    }

    private WarmStateSelection createWarmStateSelection(long timeZero)
    {
        RelativePeriod searchPeriod = createWarmStateSearchPeriod(warmStateConfigured, timeZero);
        if (searchPeriod != null)
        {
            return new WarmStateSelection(searchPeriod);
        }
        else
        {
            JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.6"), Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
    }

    /**
     * A description that is blank after trimming gives null, so no description is set on the task.
     */
    private String createForecastDescription()
    {
        String description = descriptionTextField.getText().trim();
        if (description == null || description.trim().isEmpty())
        {
            return null;
        }
        else
        {
            return description;
        }
    }

    // the same time zero is used for the task and for the initial state selection
    private TaskProperties createTaskProperties(boolean hasSingleTask, long timeZero)
    {
        return createTaskProperties(hasSingleTask, timeZero, timeZero);
    }

    /**
     * Builds a lookup id of the form "_" + session id + "_" + counter + "_mergelookup", for
     * example "_abc_0_mergelookup", cut to 60 characters when longer; without a session the plain
     * suffix is returned for every counter.
     */
    private static String generateUniqueMergeLookupId(SystemActivityDescriptor session, int cnt)
    {
        if (session == null)
        {
            return MERGEDWHATIFSCENARIOID;
        }
        String id = "_" + session.getId() + "_" + cnt + MERGEDWHATIFSCENARIOID;
        if (id.length() < 60)
        {
            return id;
        }
        return id.substring(0, 60);
    }

    /**
     * Tries counter values 0, 1, 2 and so on until the generated id is not used,
     * case-insensitively, by any existing scenario descriptor; the session is read again on each
     * pass.
     */
    private String getUniqueMergeLookupId()
    {
        WhatIfScenarioDescriptors whatIfScenarioDescriptors1 = dataStore.getRuns().getWhatIfScenarioDescriptors();
        String id = null;
        int n = 0;
        do
        {
            SystemActivityDescriptor session = environment.getSession();
            id = generateUniqueMergeLookupId(session, n++);
        }
        while (whatIfScenarioDescriptors1.containsUserDefinedIdIgnoreCase(id));
        return id;
    }

    /**
     * Merges every scenario of the combined selection into one new definition, marked invisible
     * and pending deletion so it never shows up in the scenario list. A null entry shows an error
     * and a scenario no longer in the database is logged; both return null, after which
     * createTaskProperties sends the task without a scenario.
     */
    private WhatIfScenarioDescriptor mergeScenarios()
    {
        if (multipleSelectedScenarios == null)
        {
            return null;
        }

        WhatIfScenarioDefinitionComplexType combinedCastorWhatIfScenario = new WhatIfScenarioDefinitionComplexType();
        combinedCastorWhatIfScenario.setWhatIfScenarioGroup(new WhatIfScenarioGroup());
        combinedCastorWhatIfScenario.getWhatIfScenarioGroup().setIsVisible(false);
        combinedCastorWhatIfScenario.getWhatIfScenarioGroup().setIsPendingDeletion(true);

        for (int modifierNr = 0; modifierNr < multipleSelectedScenarios.size(); modifierNr++)
        {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = multipleSelectedScenarios.get(modifierNr);
            if (whatIfScenarioDescriptor == null)
            {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.WhatifScenarioMerge"),
                    Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
            if (whatIfScenario == null)
            {
                log.error("What if scenario no longer in database " + whatIfScenarioDescriptor.getUserDefinedId());
                return null;
            }
            WhatIfScenarioDefinitionComplexType whatIfScenarioDefinitionComplexType = whatIfScenario.getCastorObject();

            String name = whatIfScenarioDefinitionComplexType.getName();
            String id = whatIfScenarioDefinitionComplexType.getId();
            // The first scenario contributes its own name and id; each later one is appended,
            // names after a comma and ids after an underscore, cut to 64 characters. Example:
            // "Dry" then "Wet" gives the name "Dry,Wet".
            if (combinedCastorWhatIfScenario.getName() != null)
            {
                name = combinedCastorWhatIfScenario.getName() + "," + whatIfScenarioDefinitionComplexType.getName();
                if (name.length() >= 64)
                {
                    name = name.substring(0, 64);
                }
            }
            if (combinedCastorWhatIfScenario.getId() != null)
            {
                id = combinedCastorWhatIfScenario.getId() + "_" + whatIfScenarioDefinitionComplexType.getId();
                if (id.length() >= 64)
                {
                    id = id.substring(0, 64);
                }
            }
            combinedCastorWhatIfScenario.setName(name);
            combinedCastorWhatIfScenario.setId(id);
            WhatIfCastorUtils.combineWhatIfScenarioDefinitionComplexTypes(whatIfScenarioDefinitionComplexType, combinedCastorWhatIfScenario);
        }
        return createCombinedWhatIfScenarioDescriptor(combinedCastorWhatIfScenario);
    }

    /**
     * Turns the merged definition into a stored descriptor: its id and group description are
     * replaced by a fresh lookup id, then it is added to the data store, or an existing descriptor
     * with that id is updated. Storage failures show an error dialog and the method still returns
     * what it has, which is null when adding failed.
     */
    private WhatIfScenarioDescriptor createCombinedWhatIfScenarioDescriptor(WhatIfScenarioDefinitionComplexType combinedCastorWhatIfScenario)
    {
        WhatIfScenario combinedScenario = WhatIfScenario.createFromCastor(combinedCastorWhatIfScenario);

        final String id = getUniqueMergeLookupId();
        combinedScenario.getCastorObject().setId(id);
        combinedScenario.getCastorObject().getWhatIfScenarioGroup().setDescription(id);
        WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfScenarioDescriptors.getByUserDefinedIdIgnoreCase(id);
        if (whatIfScenarioDescriptor == null)
        {
            try
            {
                whatIfScenarioDescriptor = whatIfScenarioDescriptors.add(environment.getSession(), combinedScenario, true);
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.WhatifScenarioMerge"),
                    Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
            }
        }
        else
        {
            whatIfScenarioDescriptor.setWhatIfXml(combinedScenario);
            try
            {
                whatIfScenarioDescriptors.updateOneOffWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
            }
            catch (DataStoreException e)
            {
                JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.WhatifScenarioMerge"),
                    Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
            }
        }
        return whatIfScenarioDescriptor;
    }

    /**
     * Builds one task from the form, or returns null when no workflow is selected or a check
     * fails. The scenario comes from the combined selection first, then from the combo index,
     * otherwise none. timeZero becomes the task's T0 for a single task, while initialStateTimeZero
     * is the reference for the cold or warm state search.
     */
    public TaskProperties createTaskProperties(boolean hasSingleTask, long timeZero, long initialStateTimeZero)
    {
        // socOK records whether every required part could be built; when it is false at the end
        // the half-built task is discarded.
        boolean socOK = false;
        TaskProperties taskProps = null;
        ManualForecastWorkflowDescriptor manualForecastWorkflowDescriptor = workflowTree.getSelectedItem();
        if (manualForecastWorkflowDescriptor != null)
        {
            WorkflowDescriptor workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();
            int selectedWIFIndex = scenarioComboBox.getSelectedIndex();

            if (multipleSelectedScenarios != null)
            {
                WhatIfScenarioDescriptor whatIfScenarioDescriptor = mergeScenarios();
                if (whatIfScenarioDescriptor != null)
                {
                    taskProps = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);
                }
                else
                {
                    taskProps = new TaskProperties(workflowDescriptor);
                }
            }
            // selectedWIFIndex == 0 means "no scenario"
            else if (selectedWIFIndex > 0)
            {
                taskProps = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptors.get(selectedWIFIndex - 1));
                WhatIfScenarioDescriptors whatIfScenarioDescriptors1 = dataStore.getRuns().getWhatIfScenarioDescriptors();
                // Touching the descriptor is attempted for every single-scenario run, and a
                // failure is only logged so it never stops the run.
                try
                {
                    whatIfScenarioDescriptors1.touchWhatIfScenarioDescriptor(whatIfScenarioDescriptors.get(selectedWIFIndex - 1));
                }
                catch (DataStoreException e)
                {
                    log.warn("Could not touch WhatIfScenario%s %s", whatIfScenarioDescriptors.get(selectedWIFIndex - 1), e);
                }
            }
            else
            {
                taskProps = new TaskProperties(workflowDescriptor);
            }

            taskProps.setMakeForecastCurrent(approveCheckBox.isSelected());

            // A user-defined length must lie within the workflow's minimum and maximum forecast
            // length; outside it an error dialog names the limit and no task is built. With the
            // default option no length is set on the task.
            if (userdefinedForecastLengthRadioButton.isSelected())
            {

                long forecastLength = createSpanFromUnitAndMultiplier(forecastLengthComboBox, forecastLengthMultiplierTextField);
                if (forecastLength < workflowDescriptor.getMinForecastLength())
                {
                    JOptionPane.showMessageDialog(this, TextUtils.format(Messages.get("ManualForecastDialog.minForecastLength"),
                        new Object[]{DateUtils.formatTimeSpanMillis(workflowDescriptor.getMinForecastLength())}),
                        Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                if (forecastLength > workflowDescriptor.getMaxForecastLength())
                {
                    JOptionPane.showMessageDialog(this, TextUtils.format(Messages.get("ManualForecastDialog.maxForecastLength"),
                        new Object[]{DateUtils.formatTimeSpanMillis(workflowDescriptor.getMaxForecastLength())}),
                        Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                taskProps.setForecastLength(forecastLength);
            }
            if (normalPriorRadioButton.isSelected())
            {
                taskProps.setForecastPriority(ForecastPriority.NORMAL);
            }
            else
            {
                taskProps.setForecastPriority(ForecastPriority.HIGH);
            }

            // Ensemble parts are set only for workflows with more than one part, with the parallel
            // option ticked, and never for a stand-alone client.
            if (workflowDescriptor.getMaxEnsembleParts() > 1 && parallelFssPanel.isRunWorkflowInParallelButtonSelected() && !clientTypeStandAlone)
            {
                taskProps.setEnsembleParts(parallelFssPanel.getNrOfFss());
            }
            String forecastDescription = createForecastDescription();
            if (forecastDescription != null)
            {
                taskProps.setDescription(forecastDescription);
            }
            socOK = true;
            if (hasSingleTask)
            {
                taskProps.setTaskType(new SingleTask(new Date(timeZero)));
            }
            else
            {
                if (manualForecastWorkflowDescriptor == null)
                {
                    return null;
                }
                workflowDescriptor = manualForecastWorkflowDescriptor.getWorkflowDescriptor();

                // A scheduled task comes from the scheduled panel; a null result marks the task as
                // failed and it is discarded below.
                ScheduledTask scheduleProperties = scheduledPanel.createScheduledTaskType(workflowDescriptor);

                if (scheduleProperties != null)
                {
                    taskProps.setTaskType(scheduleProperties);
                }
                else
                {
                    socOK = false;
                }
            }
            if (socOK)
            {
                // With the initial-state box ticked the task survives only if the chosen cold or
                // warm selection could be built; each builder shows its own message when it fails.
                if (initialStateCheckBox.isSelected())
                {
                    socOK = false;
                    if (coldStateRadioButton.isSelected())
                    {
                        ColdStateSelection coldStateSelection = createColdStateSelection(initialStateTimeZero);
                        if (coldStateSelection != null)
                        {
                            taskProps.setStateSelection(coldStateSelection);
                            socOK = true;
                        }

                    }
                    else
                    {
                        WarmStateSelection whm = createWarmStateSelection(initialStateTimeZero);
                        if (whm != null)
                        {
                            taskProps.setStateSelection(whm);
                            socOK = true;
                        }
                    }
                }
            }
        }

        if (!socOK)
        {
            taskProps = null;
        }
        // The debug menu's module choices are attached to every built task; with no choice made
        // the arrays are null.
        if (taskProps != null)
        {
            taskProps.setWorkflowModuleInstanceIndicesIncludedInRun(
                FewsUtils.getWorkflowModuleInstanceIndicesIncludedInRun(workflowPluginActivitiesIncludedInNextRun));
            taskProps.setModuleInstancesWithDebugLogLevel(
                FewsUtils.getModuleInstanceDescriptors(workflowPluginActivitiesWithDebugLogLevel));
        }
        return taskProps;
    }

    /**
     * Sends the form as one or more tasks and reports success. A run limited to selected locations
     * needs a selection, and an invalid ensemble range text aborts any mode before a task is
     * built. Scheduled mode on a non-stand-alone client sends one scheduled task, single mode one
     * task with the ensemble ranges, and the remaining case, batch on a stand-alone client, an
     * array of tasks from the scheduled panel.
     */
    private boolean sendForecast()
    {
        boolean success = false;

        if (runForSelectedLocationsCheckBox.isSelected() && runForSelectedLocationsCheckBox.isEnabled())
        {
            if (selection == null || selection.getLocations() == Location.NONE)
            {
                log.info("No locations selected run will not start");
                return false;
            }
        }

        final String[] selectedLocations = getSelectedLocations();
        final ArrayBuilder<IntRange> ensembleMemberIndexRanges = IntRange.clasz.newArrayBuilder();
        if (!collectEnsembleMemberIndexRanges(range -> ensembleMemberIndexRanges.add(range)))
        {
            return false;
        }

        if (scheduledRadioButton.isSelected() && !clientTypeStandAlone)
        {
            // scheduler
            TaskProperties taskProperties = createTaskProperties(false, timeZero);
            if (taskProperties != null)
            {
                taskProperties.setLocationSelection(selectedLocations);
                success = dispatchTask(taskProperties);
            }
        }
        else if (t0RadioButton.isSelected())
        {
            // single
            final TaskProperties taskProperties = createTaskProperties(true, timeZero);
            if (taskProperties != null)
            {
                // Only the single-forecast mode carries ensemble member ranges, and only when at
                // least one range was entered.
                final IntRange[] ranges = ensembleMemberIndexRanges.build();
                if (ranges.length > 0)
                {
                    taskProperties.setEnsembleMemberIndexRanges(ranges);
                }
                taskProperties.setLocationSelection(selectedLocations);
                success = dispatchTask(taskProperties);
            }
        }
        else

        {
            // The panel builds the batch with this dialog as creator; a null array ends silently
            // with false, an empty one shows an error.
            TaskProperties[] tasks = scheduledPanel.createTaskPropertiesArray(this);

            if (tasks != null)
            {
                for (TaskProperties taskProperties : tasks)
                {
                    taskProperties.setLocationSelection(selectedLocations);
                }
                if (tasks.length > 0)
                {
                    success = dispatchTasks(tasks);
                }
                else
                {
                    JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.8"),
                        Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        return success;
    }

    private boolean dispatchTask(TaskProperties taskProperties)
    {
        return dispatchTasks(new TaskProperties[]{taskProperties});
    }

    /**
     * Dispatches all tasks in one call and audit-logs each returned task descriptor. The start
     * message uses only the first task: its first due time for a scheduled task, otherwise its T0
     * resolved against this dialog's T0. A dispatcher failure is logged and shown and returns
     * false. It also runs on the "_sendPredefined" thread for macro runs.
     */
    private boolean dispatchTasks(TaskProperties[] taskProperties)
    {
        assert taskProperties.length > 0;

        String timeZeroStr;
        TaskProperties taskProps = taskProperties[0];
        if (taskProps.getTaskType() instanceof ScheduledTask)
        {
            timeZeroStr = dateFormat.duplicate().format(new Date(taskProps.getFirstDueTime())) + " " + taskProps.getWorkflowId();
        }
        else
        {
            timeZeroStr = dateFormat.duplicate().format(new Date(taskProps.getTime0(timeZero))) + " " + taskProps.getWorkflowId();
        }
        String msg = TextUtils.format(Messages.get("ManualForecastEventType.Started"), new Object[]{timeZeroStr});

        // The popup notification is only shown when the panel lives in a tabbed pane and
        // notifications are enabled in the environment.
        if (getParent() instanceof JTabbedPane && environment.isNotificationEnabled())
        {
            PopupFrame.popup(TaskRunMessageUtils.getTaskRunDispatchedMessage(taskProps, false), JOptionPane.INFORMATION_MESSAGE);
        }

        log.info("ManualForecast.Started: " + msg);
        boolean success = true;
        try
        {
            TaskDescriptor[] taskDescriptor = environment.getTaskDispatcher().dispatchAll(taskProperties, null, regionConfig);

            if (taskDescriptor != null)
            {
                for (TaskDescriptor descriptor : taskDescriptor)
                {
                    AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.AddScheduledTask." + descriptor.getWorkflowId(),
                        AuditLoggingUtils.getEventCodeLogMessage("Added Scheduled Task with task id: '" + descriptor.getId() + "'"));
                }
            }

        }
        catch (TaskDispatcherException e)
        {
            success = false;
            msg = TextUtils.format(Messages.get("ManualForecastEventType.Failed"), new Object[]{timeZeroStr, ExceptionUtils.getMessage(e)});
            log.error("ManualForecast.Failed: " + msg, e);
            JOptionPane.showMessageDialog(this, Messages.get("ManualForecastDialog.9") + ExceptionUtils.getMessage(e),
                Messages.get("ManualForecastDialog.ManualForecast"), JOptionPane.ERROR_MESSAGE);
        }
        return success;
    }

    /**
     * Parses the ensemble ranges text and hands each range to the consumer; a disabled field or
     * empty text gives true with no ranges. Entries are separated by commas and each is a number
     * or "from-to": "1-3,5" gives 1 to 3 and 5. Anything else, including spaces as in "1-3, 5" or
     * a leading minus, shows an error and returns false, after earlier ranges may already have
     * been passed on.
     */
    private boolean collectEnsembleMemberIndexRanges(Consumer<IntRange, Error> range)
    {
        if (!ensembleMemberIndexRangesInput.isEnabled())
        {
            return true;
        }

        try
        {
            final String input = ensembleMemberIndexRangesInput.getText();
            if (input == null || input.isEmpty())
            {
                return true;
            }

            final String[] rangeDefinitions = input.split(",");
            for (String rangeDefinition : rangeDefinitions)
            {
                final String[] ranges = rangeDefinition.split("-");
                if (ranges.length > 2)
                {
                    throw new FewsException("Invalid ensemble member selection: only use one dash per range and split ranges with comma.");
                }
                final int from = Integer.parseInt(ranges[0]);

                if (ranges.length == 1)
                {
                    range.accept(IntRange.create(from));
                }
                else
                {
                    final int to = Integer.parseInt(ranges[1]);
                    range.accept(IntRange.create(from, to));
                }
            }
            return true;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "Invalid ensemble member selection: only use one dash per range and split ranges with comma.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Opens the help topic "Manual Forecast Display" with the parent frame as owner.
     */
    private ActionListener createHelpTopicListener()
    {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(this), 3, "Manual Forecast Display");
    }

    private JButton getDefaultButton()
    {
        return sendButton;
    }

    /**
     * Debug action that logs the states visible to the selected workflow, using this dialog's T0
     * and the wall-clock time; nothing happens without a selected workflow.
     */
    private void debugLogAvailableStateTimesActionListener(ActionEvent e)
    {
        ManualForecastWorkflowDescriptor workflowDescriptor1 = workflowTree.getSelectedItem();
        if (workflowDescriptor1 == null)
        {
            return;
        }
        WorkflowDescriptor descriptor = workflowDescriptor1.getWorkflowDescriptor();
        FewsUtils.logVisibleStates(dataStore, regionConfig, descriptor,
            dataStore.getRuns().getModuleRunDescriptors().getCurrents(), this.timeZero, System.currentTimeMillis(), this);
    }

    /**
     * Debug action that logs each time zero the selected workflow has module runs for, or one line
     * saying there are none.
     */
    private void debugLogAvailableTimeZerosActionListener(ActionEvent e)
    {
        ManualForecastWorkflowDescriptor workflowDescriptor1 = workflowTree.getSelectedItem();
        if (workflowDescriptor1 == null)
        {
            return;
        }

        WorkflowDescriptor descriptor = workflowDescriptor1.getWorkflowDescriptor();
        long[] t0s = dataStore.getRuns().getModuleRunDescriptors().getBranchTimeZeros(descriptor);
        if (t0s.length == 0)
        {
            log.info("No time zeros available for " + descriptor.getId());
        }
        for (long t0 : t0s)
        {
            log.info("Found time 0 for " + descriptor.getId() + " " + environment.getDateFormat().format(new Date(t0)));
        }
    }

    /**
     * Shows or hides the macro button to match the debug menu check item; that item only exists
     * when macros are accessible and the button started hidden.
     */
    private void debugShowPredefinedButtonForOCActionListener(ActionEvent e)
    {
        sendPredefinedButtonVisible = debugPopupMenu.isSelected(marcoButton);
        sendPredefinedButton.setVisible(sendPredefinedButtonVisible);
    }

    /**
     * Root activities are preselected only while no choice has been made; a null result from a
     * cancelled or failed dialog keeps the earlier choice.
     */
    private void debugShowSelectModuleInstancesToRunDialog(ActionEvent e)
    {
        WorkflowPluginActivity[] selection = showWorkflowDialog("Select modules to run",
            workflowPluginActivitiesIncludedInNextRun, workflowPluginActivitiesIncludedInNextRun == null);

        if (selection == null)
        {
            return;
        }

        this.workflowPluginActivitiesIncludedInNextRun = selection;
    }

    private void debugShowSelectDebugModuleInstancesDialog(ActionEvent e)
    {
        WorkflowPluginActivity[] selection = showWorkflowDialog("Select debug module instances", workflowPluginActivitiesWithDebugLogLevel, false);
        if (selection == null)
        {
            return;
        }

        this.workflowPluginActivitiesWithDebugLogLevel = selection;
    }

    /**
     * Opens the module config file of each chosen activity with the desktop's default application,
     * skipping activities without a config file or without a file on disk; open failures are only
     * logged.
     */
    private void debugShowOpenModuleConfigFileDialog(ActionEvent e)
    {
        WorkflowPluginActivity[] selection = showWorkflowDialog("Open module config files", WorkflowPluginActivity.clasz.emptyArray(), false);
        if (selection == null)
        {
            return;
        }

        for (WorkflowPluginActivity workflowPluginActivity : selection)
        {
            ConfigFile configFile = workflowPluginActivity.getModuleConfigFile();
            if (configFile != ConfigFile.NONE)
            {
                File file = configFile.getFile();
                if (file != null)
                {
                    try
                    {
                        Desktop.getDesktop().open(file);
                    }
                    catch (IOException ex)
                    {
                        log.error(ex);
                    }
                }
            }
        }
    }

    /**
     * Shows the workflow activity dialog for the selected workflow and returns the chosen
     * activities. Without a selected workflow it returns an empty array, which callers store as an
     * empty choice; an exception gives null. Any earlier dialog is disposed first, so only one is
     * open.
     */
    private WorkflowPluginActivity[] showWorkflowDialog(String title, WorkflowPluginActivity[] preSelection, boolean preSelectRoots)
    {
        ManualForecastWorkflowDescriptor workflowDescriptor1 = workflowTree.getSelectedItem();
        if (workflowDescriptor1 == null)
        {
            return WorkflowPluginActivity.clasz.emptyArray();
        }
        WorkflowDescriptor workflowDescriptor = workflowDescriptor1.getWorkflowDescriptor();
        WorkflowPluginActivity[] selection;
        try
        {
            if (workflowDialog != null)
            {
                workflowDialog.dispose();
            }
            workflowDialog = new WorkflowDialog(WindowUtils.getParentFrame(this), title,
                dataStore, regionConfig,
                Properties.NONE,
                workflowDescriptor,
                ModuleInstanceDescriptor.NONE, preSelection, preSelectRoots);

            workflowDialog.setVisible(true);
            selection = workflowDialog.getSelection();
        }
        catch (Exception e1)
        {
            log.error(e1);
            return null;
        }
        return selection;
    }

    /**
     * Builds the debug menu; which items appear depends on the stand-alone flag, macro access and
     * whether configuration is read from files rather than from the database, so it must run after
     * those are known.
     */
    private void initDebugMenu()
    {
        debugPopupMenu.setInvoker(this);
        debugPopupMenu.registerAsDebugMenu();

        if (clientTypeStandAlone)
        {
            debugPopupMenu.add("Log available state times for selected workflow",
                this::debugLogAvailableStateTimesActionListener);
        }

        debugPopupMenu.add("Log available time zeros for selected workflow",
            this::debugLogAvailableTimeZerosActionListener);

        debugPopupMenu.add("Show all workflows",
            false,
            debugShowAllWorkflowsActionListener);

        if (macrosAccessible && !sendPredefinedButtonVisible)
        {
            marcoButton = debugPopupMenu.add("Show macro button",
                sendPredefinedButtonVisible,
                this::debugShowPredefinedButtonForOCActionListener);
        }
        debugPopupMenu.add("Select modules to include in next run...",
            KeyStrokes.CTRL_R,
            this::debugShowSelectModuleInstancesToRunDialog);
        if (clientTypeStandAlone)
        {
            debugPopupMenu.add("Select modules to log debug messages in next run...",
                KeyStrokes.CTRL_D,
                this::debugShowSelectDebugModuleInstancesDialog);
        }
        if (!environment.getDataStore().getConfig().isUsedFromDatabase())
        {
            debugPopupMenu.add("Open modules config file...", KeyStrokes.CTRL_O, this::debugShowOpenModuleConfigFileDialog);
            debugPopupMenu.add("Refresh config files", KeyStrokes.F5, e -> environment.refreshConfig());
        }
    }

    /**
     * Passes itself to isSelected to read the state of its own check item, then redisplays the
     * tree with either all workflows or the normal subset.
     */
    private final ActionListener debugShowAllWorkflowsActionListener = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            workflowTree.displayWorkflowDescriptors(regionConfig.getWorkflowDescriptors(),
                debugPopupMenu.isSelected(debugShowAllWorkflowsActionListener));
        }
    };

    /**
     * Every change of the T0 field updates timeZero and shifts the state fields so they keep their
     * distance to the new T0.
     */
    private void addChangeListeners()
    {
        toTextField.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                long oldTimeZero = setNewTimeZero();
                if (oldTimeZero != Long.MIN_VALUE)
                {
                    adjustColdWarmStateTimes(oldTimeZero);
                }
            }
        });
    }

    /**
     * Typing in the T0 text field or clicking either of the field's first two child components
     * marks T0 as set by hand, so the timer stops following the system time.
     */
    private void addManualChangeListeners()
    {
        JFormattedTextField textField = DateField.getTextField(toTextField);
        if (null != textField)
        {
            textField.addKeyListener(new KeyTypedAdapter(e -> isManualOverride = true));
        }
        Component endComp = toTextField.getComponent(0);
        Component beginComp = toTextField.getComponent(1);
        endComp.addMouseListener(new MouseClickedAdapter(event -> isManualOverride = true));
        beginComp.addMouseListener(new MouseClickedAdapter(event -> isManualOverride = true));
    }

    /**
     * Snaps a field's time to the current time step, moving an invalid time to the previous valid
     * step, for example 10:25 to 10:00 with an hourly step.
     */
    private long getValidTime(DateField df)
    {
        long time = df.getTime();
        if (!timeStep.isValidTime(time))
        {
            time = timeStep.previousTime(time);
        }
        return time;
    }

    private static void checkTimeSpanConfig(TimeSpanComplexType timeSpan)
    {
        if (timeSpan.getDivider() != null)
        {
            log.warn("Divider is specified in ManualForecastDisplay configuration, but it is not relevant and will be not used !");
        }
    }

    /**
     * The title color shows whether the panel counts as enabled; the border must be a
     * TitledBorder.
     */
    private static void enableDisableTitledBorder(JPanel panel, boolean enable)
    {
        TitledBorder border = (TitledBorder)panel.getBorder();
        if (enable)
        {
            border.setTitleColor(PredefinedColor.TEXT_BORDER.getColor());
        }
        else
        {
            border.setTitleColor(PredefinedColor.TITLE_BORDER_DISABLED.getColor());
        }
        panel.updateUI();
    }

    /**
     * Used for workflows without their own task defaults: enables state and forecast-length
     * selection and resets those fields from the general defaults relative to the current T0.
     */
    private void displayGeneralTaskDefaults()
    {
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
     * Applies one workflow's configured defaults: whether state selection and forecast-length
     * selection are allowed, then the default state times and forecast length. An absent state
     * flag keeps state selection enabled, and an absent length flag counts as allowed.
     */
    private void displayTaskDefaults(ManualForecastTaskComplexType manualForecastTaskComplexType) throws Exception
    {
        if (manualForecastTaskComplexType.hasStateSelection())
        {
            enableDisableTitledBorder(statePanel, manualForecastTaskComplexType.getStateSelection());
            initialStateCheckBox.setEnabled(manualForecastTaskComplexType.getStateSelection());
            if (manualForecastTaskComplexType.getStateSelection())
            {
                initialStateCheckBox_actionPerformed();
            }
            else
            {
                enableDisableInitialStateFields(false);

            }
        }
        else
        {

            enableDisableTitledBorder(statePanel, true);
            initialStateCheckBox.setEnabled(true);
            initialStateCheckBox_actionPerformed();
        }
        boolean forecastLengthSelection = true;
        if (manualForecastTaskComplexType.hasForecastLengthSelection())
        {
            forecastLengthSelection = manualForecastTaskComplexType.getForecastLengthSelection();
        }
        enableDisableTitledBorder(forecastLengthPanel, forecastLengthSelection);
        defForecastLengthRadioButton.setEnabled(forecastLengthSelection);
        userdefinedForecastLengthRadioButton.setEnabled(forecastLengthSelection);
        if (forecastLengthSelection)
        {
            enableDisableForecastLengthFields(userdefinedForecastLengthRadioButton.isSelected());
        }
        else
        {
            enableDisableForecastLengthFields(false);
        }
        setDisplayTaskDefaultsStates(manualForecastTaskComplexType);
        setDisplayTaskDefaultsForecastLengthMultiplier(manualForecastTaskComplexType);
    }

    /**
     * Sets the cold start and warm search fields from the task's own unit and numbers, or from the
     * general defaults when the task has none; as elsewhere, warm values count backwards from T0
     * whatever their sign.
     */
    private void setDisplayTaskDefaultsStates(ManualForecastTaskComplexType manualForecastTaskComplexType) throws Exception
    {
        ManualForecastColdStateComplexType coldStateCastorForLength = manualForecastTaskComplexType.getColdState();
        if (coldStateCastorForLength != null)
        {
            String unit = coldStateCastorForLength.getStartDate().getUnit();
            TimeUnit coldStateTimeUnitD = TimeUnit.get(unit);
            int coldStateMultiplierD = CastorUtils.parseInt(coldStateCastorForLength.getStartDate().getMultiplier(), 1, "multiplier", configFile);
            coldStateDateField.setTime(timeZero - coldStateTimeUnitD.getMaximumMillis() * coldStateMultiplierD);
        }
        else
        {
            coldStateDateField.setTime(timeZero - coldStateTimeUnit.getMaximumMillis() * coldStateMultiplier);
        }
        ManualForecastWarmStateComplexType warmStateCastorForLength = manualForecastTaskComplexType.getWarmState();
        if (warmStateCastorForLength != null)
        {
            String unit = warmStateCastorForLength.getStateSearchPeriod().getUnit();
            TimeUnit warmStateTimeUnitD = TimeUnit.get(unit);
            int warmStateStartD = Math.abs(CastorUtils.parseInt(warmStateCastorForLength.getStateSearchPeriod().getStart(), 1, "start", configFile));
            int warmStateEndD = Math.abs(CastorUtils.parseInt(warmStateCastorForLength.getStateSearchPeriod().getEnd(), 1, " end", configFile));
            warmStateStartDateField.setTime(timeZero - warmStateTimeUnitD.getMaximumMillis() * warmStateStartD);
            warmStateEndDateField.setTime(timeZero - warmStateTimeUnitD.getMaximumMillis() * warmStateEndD);
        }
        else
        {
            warmStateStartDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateStart);
            warmStateEndDateField.setTime(timeZero - warmStateTimeUnit.getMaximumMillis() * warmStateEnd);
        }
    }

    /**
     * Sets the forecast-length unit and multiplier from the task's own length, or from the general
     * defaults when the task has none.
     */
    private void setDisplayTaskDefaultsForecastLengthMultiplier(ManualForecastTaskComplexType manualForecastTaskComplexType) throws Exception
    {
        TimeSpanComplexType forecastLengthCastorForLength = manualForecastTaskComplexType.getForecastLength();
        if (forecastLengthCastorForLength != null)
        {
            String unit = forecastLengthCastorForLength.getUnit();
            displayTimeUnits(forecastLengthComboBox, TimeUnit.get(unit));

            forecastLengthMultiplierTextField.setValue(CastorUtils.parseInt(forecastLengthCastorForLength.getMultiplier(), 1,
                "multiplier", configFile));
        }
        else
        {
            displayTimeUnits(forecastLengthComboBox, forecastLengthTimeUnit);
            forecastLengthMultiplierTextField.setValue(forecastLengthMultiplier);
        }
    }

    /**
     * Reads the T0 field snapped to the time step; returns Long.MIN_VALUE when T0 did not change,
     * otherwise stores the new T0 and returns the previous one, which callers use to shift the
     * state fields.
     */
    private long setNewTimeZero()
    {
        long newTime = getValidTime(toTextField);
        if (newTime == timeZero)
        {
            return Long.MIN_VALUE;
        }
        long oldTime = timeZero;
        timeZero = newTime;
        return oldTime;
    }

    private void adjustColdWarmStateTimes(long oldTimeZero)
    {
        adjustRelativeTimes(coldStateDateField, oldTimeZero);
        adjustRelativeTimes(warmStateStartDateField, oldTimeZero);
        adjustRelativeTimes(warmStateEndDateField, oldTimeZero);

    }

    /**
     * Keeps the field's offset to T0: if T0 moves from 12:00 to 18:00, a field at 10:00, two hours
     * before, moves to 16:00.
     */
    private void adjustRelativeTimes(DateField dateField, long oldTimeZero)
    {
        long offset = getValidTime(dateField) - oldTimeZero;
        dateField.setTime(timeZero + offset);
    }

    /**
     * Removes this panel's data-store listeners, disposes the tree and any open workflow dialog,
     * and stops the timer; afterwards isAlive() returns false.
     */
    public void dispose()
    {
        environment.getDataStore().removeListeners(this);
        workflowTree.dispose();
        if (workflowDialog != null)
        {
            workflowDialog.dispose();
        }
        alive = false;
        updateUiTimer.stop();
    }

    /**
     * The close button disposes this panel; in the docking frame it is bound to the panel itself,
     * otherwise to the root pane.
     */
    private JButton getCloseButton()
    {
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        };
        if (dockingFramework)
        {
            return FewsDialogUtil.createCloseButton(this, actionListener);
        }
        return FewsDialogUtil.createCloseButton(getRootPane(), actionListener);
    }

    private JButton getHelpButton()
    {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    /**
     * Appends close and help to the given buttons, so the row reads macro, Run, close, help.
     */
    private JToolBar getToolBar(List<JButton> buttons)
    {
        JButton helpButton = getHelpButton();
        buttons.add(getCloseButton());
        buttons.add(helpButton);
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    public void setConfigFile(ConfigFile configFile)
    {
        this.configFile = configFile;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Always reports 10000 by 10000, whatever setMaximumSize was given, because the getter is
     * overridden.
     */
    public Dimension getMaximumSize()
    {
        return new Dimension(10000, 10000);
    }

    /**
     * Pairs a workflow descriptor with the name to display; toString returns that name for default
     * Swing rendering, and the descriptor is read both through the getter and directly as a field.
     */
    static class ManualForecastWorkflowDescriptor
    {
        private final WorkflowDescriptor workflowDescriptor;
        private final String name;

        ManualForecastWorkflowDescriptor(WorkflowDescriptor workflowDescriptor, String name)
        {
            this.workflowDescriptor = workflowDescriptor;
            this.name = name;
        }

        public WorkflowDescriptor getWorkflowDescriptor()
        {
            return workflowDescriptor;
        }

        public String toString()
        {
            return name;
        }
    }
}
