/*
 * Swing plugin panel that lets a user build, copy, edit, save, import and export what-if scenarios
 * that are kept as descriptors in the data store. run checks the environment and calls initialize.
 * initialize reads the filter configuration, including which module-file tabs to hide, before
 * jbInit builds the header, toolbar and tabs. It then fills the variable, operator and module-file
 * combo boxes and calls refresh, which turns the descriptors into the working
 * WhatIfScenarioDataSets collection. Edits in the tabs go into the data set selected by name in
 * the scenario combo box, and saveScenario writes it back through the descriptors and schedules a
 * synch upload. Descriptor and synch listeners only set volatile flags, which a 500 ms Swing timer
 * consumes on the event thread to merge or fully reload the collection and redraw.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType;
import nl.ixvodex.fews.castor.WhatIfScenariosComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * <p> <b>Title:</b> WhatIfScenarioDialog </p>
 *
 * <p> <b>Description:</b> For use with setting a whatifscenario and execution whatifscenario activities</p>
 *
 */
public class WhatIfScenarioDialog extends FewsPanel implements FewsExplorerPlugin, SynchListener, ConfigFileConsumer
{
    private static final Logger log = Logger.getLogger(WhatIfScenarioDialog.class);
    private static final Messages MESSAGES = Messages.initLanguage(WhatIfScenarioDialog.class.getPackage().getName(), "messages");
    /**
     * Joins a variable id and a location name when a typical profile is limited to one location.
     * addTypicalProfileButtonActionPerformed builds id + separator + location name and then passes
     * the result through WhatIfScenarioUtil.getCorrectedVariableId. The localized message text is
     * wrapped in underscores on both sides.
     */
    private static final String VARIABLE_LOCATION_SEPARATOR = "_" + MESSAGES.getString("WhatIfScenarioDialog.0") + "_";
    /**
     * Placeholder written into the description field by updateUI. This happens only when the
     * selected scenario is editable and both its description and its id are empty.
     */
    private static final String TYPEDESCRIPTION = MESSAGES.getString("WhatIfScenarioDialog.1");
    /**
     * Always the first entry of both location combo boxes. addLocations never puts it into a
     * location cache, so createLocationSubSet leaves the time series set unchanged when it is
     * selected.
     */
    public static final String ALL_LOCATIONS = MESSAGES.getString("Global.AllLocations");

    /**
     * Becomes true once dispose gets past its unsaved-changes confirmation. Any later dispose call
     * therefore skips the prompt.
     */
    private boolean disposed = false;

    /**
     * Set by setConfigFile before run, or resolved in initialize from the plugin argument when it
     * is still null. initialize unmarshals it once into the filter configuration.
     */
    private ConfigFile configFile = null;

    private final JPanel tabPanel = new JPanel();
    private final JPanel transformationPanel = new JPanel();
    private final JPanel typicalProfilePanel = new JPanel();
    private final JPanel whatIfScenarioDescriptorPanel = new JPanel();
    private final JPanel moduleParFilePanel = new JPanel(new BorderLayout());
    private final JPanel moduleDataSetFilePanel = new JPanel(new BorderLayout());
    private final JPanel propertiesPanel = new JPanel(new BorderLayout());
    /**
     * Maps each property key to its selector combo box, in the insertion order of
     * createPropertyComboBoxes. It is null while the properties tab shows read-only labels or no
     * scenario is selected, and propertyComboBoxesActionPerformed then does nothing.
     */
    private Map<String, JComboBox<String>> propertyComboBoxesMap = null;

    private JToolBar toolBar;
    /**
     * Holds scenario names, not ids. getScenarioId turns the selected name back into an id through
     * whatIfScenarioDataSets, so names must stay unique; addNewButtonActionPerformed and
     * copyAsButtonActionPerformed check this with checkForDuplicateDataSetName.
     */
    private JComboBox whatIfScenariosComboBox = new JComboBox<>();
    private JTextField whatIfScenarioDescriptionTextField = new JTextField();
    private JComboBox availableTransformationVariablesComboBox = new JComboBox<>();
    private JComboBox locationsComboBox = new JComboBox<>();
    private JComboBox operationComboBox = new JComboBox<>();
    private JTextField changeTextBox = new JTextField();
    private JComboBox availableTypicalProfileVariablesComboBox = new JComboBox<>();
    /**
     * Maps a displayed location or location-set name to its Location or LocationSet. addLocations
     * clears and fills it for the transformation location combo box, and fills
     * typicalProfileLocationCach for the typical-profile location combo box instead.
     */
    private HashMap<String, Object> locationCach = new HashMap<>();
    private HashMap<String, Object> typicalProfileLocationCach = new HashMap<>();
    private JComboBox typicalProfilelocationsComboBox = new JComboBox<>();

    private JButton addTransformationButton = new JButton();
    private JButton addTypicalProfileButton = new JButton();
    private JButton addModuleParFileButton = new JButton();
    private JButton addModuleDataSetFileButton = new JButton();
    /**
     * All four table beans are created once in jbInitOverviewPanel. updateUI binds them to the
     * selected scenario each time the selection changes.
     */
    private InitialTransformationTableBean transformationsTableBean;
    private WhatIfTypicalProfileTableBean typicalProfileTableBean;
    private ModuleFilesTableBean moduleDataSetTableBean;
    private ModuleFilesTableBean moduleParameterTableBean;
    private JButton exportScenariosButton = new JButton();
    private JButton importScenariosButton = new JButton();
    private JButton saveAllButton = new JButton();
    private JButton copyAsButton = new JButton();
    private JButton addNewButton = new JButton();
    private JButton saveButton = new JButton();
    private JButton editVisibilityButton = new JButton();

    private JComboBox moduleParameterComboBox = new JComboBox<>();
    private JComboBox moduleDataSetComboBox = new JComboBox<>();
    private JComboBox moduleParameterVersionComboBox = new JComboBox<>();
    private JComboBox moduleDataSetVersionComboBox = new JComboBox<>();
    private FewsEnvironment environment;
    private DataStore dataStore;
    private Config config;
    /**
     * Working, possibly unsaved set of scenarios shown in the panel. It is null until the first
     * refresh. Setting it to null makes the next refresh replace the collection instead of merging
     * into it.
     */
    private WhatIfScenarioDataSets whatIfScenarioDataSets;
    /**
     * Persisted scenario descriptors from the data store's runs. They are reloaded when a
     * descriptor event or a missing scenario makes the in-memory copy stale.
     */
    private WhatIfScenarioDescriptors descriptors;
    /**
     * Built in initialize from the configuration file. It resolves variable display names to ids
     * and time series sets, and supplies the property definitions, the enumerations and the
     * relative T0 date format flag.
     */
    private WhatIfScenarioFilters whatIfScenarioFilters;
    private ConfigFiles<ModuleInstanceDescriptor> moduleParFiles;
    /**
     * Maps the version shown in the parameter version combo box (the file's original version) to
     * the version stored in the configuration file. moduleParameterComboBoxActionPerformed
     * rebuilds it for each chosen file name, and addModuleParFileActionPerformed reads it.
     */
    private HashMap<String, String> moduleParVersionMap;
    private ConfigFiles<ModuleInstanceDescriptor> moduleDataSetFiles;
    private HashMap<String, String> moduleDataSetVersionMap;
    /**
     * Profile currently being edited in the typical-profile tab. It is kept between edit clicks
     * for the same variable and cleared after it has been added to a selected scenario.
     */
    private WhatIfScenarioTypicalProfileDataSet profileDataSet;
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    private Timer refreshTimer;
    /**
     * Written from synch and descriptor listener threads and read by the refresh timer on the
     * event thread, hence volatile. The timer resets it before a refresh starts.
     */
    private volatile boolean guiDirty;
    /**
     * Set together with guiDirty by the descriptor listeners. While it is true, refresh replaces
     * the collection instead of merging into it. The timer copies it and resets it before each
     * refresh.
     */
    private volatile boolean whatifScenarioRefresh;
    /**
     * True while a modal editor opened from this panel is showing. During that time the refresh
     * timer skips its ticks. displayEventAction also passes it as the profile view's editable
     * flag.
     */
    private volatile boolean isEditing;
    /**
     * Static, so every instance in the JVM draws from one counter. getUniqueScenarioId zero-pads
     * it into new scenario ids.
     */
    private static int nextSeqNo = 0;
    private WhatIfScenarioDataSet currentWhatifScenario;
    private TimeSeriesSet currentTransformationVariable;
    /**
     * Both flags are read by jbInitTabbedPanel. initialize must therefore set them from the
     * configuration before it calls jbInit.
     */
    private boolean hideModuleDataSetPanel = false;
    private boolean hideModuleParameterFilesPanel = false;

    @SuppressWarnings("UnusedDeclaration")
    public WhatIfScenarioDialog() throws HeadlessException
    {
        // Public no-argument constructor used to create the plugin; it supplies the localized
        // title.
        this(MESSAGES.getString("WhatIfScenarioDialog.2"));
    }

    protected WhatIfScenarioDialog(String title) throws HeadlessException
    {
        // Protected so that subclasses can supply their own title.
        super(title, FewsDialog.CloseAction.DONOTHING);
    }

    private void jbInit() throws Exception
    {
        // The tabbed panel must be built before the overview and selection panels. It switches
        // transformationPanel and typicalProfilePanel from their default FlowLayout to
        // BorderLayout, and the later steps add into them with BorderLayout.CENTER and NORTH.
        jbInitWhatIfScenarioDescriptors();
        jbInitToolBar();
        jbInitTabbedPanel();
        jbInitOverviewPanel();
        jbInitTransformationPanel();
        jbInitTypicalProfilePanel();
        jbInitModuleParameterPanel();
        jbInitModuleDataSetPanel();
    }

    /**
     * Tab order is transformations, typical profile, the optional module data set tab, the
     * optional module parameter tab, then properties. Because the two optional tabs may be
     * missing, later mnemonics are set at getTabCount() - 1 instead of at fixed indices. The
     * module panels are still filled by jbInit when hidden; they are just never added here.
     */
    private void jbInitTabbedPanel()
    {
        final JTabbedPane tabbedPane = new JTabbedPane();

        transformationPanel.setLayout(new BorderLayout());
        tabbedPane.add(MESSAGES.getString("WhatIfScenarioDialog.3"), transformationPanel);
        tabbedPane.setMnemonicAt(0, MESSAGES.getMnemonic("WhatIfScenarioDialog.3"));

        typicalProfilePanel.setLayout(new BorderLayout());
        tabbedPane.add(MESSAGES.getString("Global.UserDefinedProfile"), typicalProfilePanel);
        tabbedPane.setMnemonicAt(1, MESSAGES.getMnemonic("Global.UserDefinedProfile"));

        if (!hideModuleDataSetPanel)
        {
            moduleDataSetFilePanel.setLayout(new BorderLayout());
            tabbedPane.add(MESSAGES.getString("WhatIfScenarioDialog.4"), moduleDataSetFilePanel);
            tabbedPane.setMnemonicAt(tabbedPane.getTabCount() - 1, MESSAGES.getMnemonic("WhatIfScenarioDialog.4"));
        }
        if (!hideModuleParameterFilesPanel)
        {
            moduleParFilePanel.setLayout(new BorderLayout());
            tabbedPane.add(MESSAGES.getString("WhatIfScenarioDialog.5"), moduleParFilePanel);
            tabbedPane.setMnemonicAt(tabbedPane.getTabCount() - 1, MESSAGES.getMnemonic("WhatIfScenarioDialog.5"));
        }

        // The properties panel sits in a scroll pane at the NORTH of its tab. This keeps the rows
        // packed at the top instead of stretching over the whole tab.
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(new EmptyBorder(new Insets(5, 5, 5,5)));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(propertiesPanel);

        final JPanel propertiesTab = new JPanel();
        propertiesTab.setLayout(new BorderLayout());
        propertiesTab.add(scrollPane, BorderLayout.NORTH);

        tabbedPane.add(MESSAGES.getString("WhatIfScenarioDialog.PropertiesTabTitle"), propertiesTab);
        tabbedPane.setMnemonicAt(tabbedPane.getTabCount() - 1, MESSAGES.getMnemonic("WhatIfScenarioDialog.PropertiesTabTitle"));

        tabPanel.setLayout(new BorderLayout());
        tabPanel.add(tabbedPane);
    }

    /**
     * Builds the header grid. Row 0 holds the scenario label, the scenario combo box spanning four
     * columns and Add New. Row 1 holds the description label, the description field and Copy As.
     * Row 2 holds only Save in the button column.
     */
    private void jbInitWhatIfScenarioDescriptors()
    {
        JLabel scenarioLabel = FewsDialogUtil.getLabel(MESSAGES.getString("WhatIfScenarioDialog.6"));
        scenarioLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.6"));
        scenarioLabel.setLabelFor(whatIfScenariosComboBox);
        scenarioLabel.setBounds(new Rectangle(15, 55, 600, 20));
        whatIfScenariosComboBox.setPreferredSize(new Dimension(600, 20));
        whatIfScenariosComboBox.setMaximumRowCount(16);
        // An ItemListener fires for both the deselect and the select event, so the handler
        // normally runs twice per change; each call reads the current selection. It also fires
        // while displayWhatIfScenariosDescription and reloadWhatIfScenariosComboBox empty and
        // refill the combo box.
        whatIfScenariosComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent event) {whatIfScenariosComboBoxActionPerformed();}
        });
        whatIfScenariosComboBox.setToolTipText("HI ");

        JLabel descriptionLabel = FewsDialogUtil.getLabel(MESSAGES.getString("WhatIfScenarioDialog.7"));
        descriptionLabel.setBounds(new Rectangle(15, 100, 600, 20));
        descriptionLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.7"));
        descriptionLabel.setLabelFor(whatIfScenarioDescriptionTextField);
        // The description is stored into the selected scenario only when the field loses focus,
        // not on each keystroke.
        whatIfScenarioDescriptionTextField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent event) { whatIfScenarioDescriptionTextFieldFocusLost(); }
        });

        copyAsButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.8"));
        copyAsButton.setText(MESSAGES.getString("WhatIfScenarioDialog.8"));
        copyAsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {copyAsButtonActionPerformed();}
        });
        addNewButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.9"));
        addNewButton.setText(MESSAGES.getString("WhatIfScenarioDialog.9"));
        addNewButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {addNewButtonActionPerformed();}
        });
        saveButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.10"));
        saveButton.setText(MESSAGES.getString("WhatIfScenarioDialog.10"));
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {saveButtonActionPerformed();}
        });

        whatIfScenarioDescriptorPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipadx = 3;
        c.ipady = 3;

        c.weightx = 0.5;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        whatIfScenarioDescriptorPanel.add(scenarioLabel, c);

        c.weightx = 10.0;
        c.gridwidth = 4;
        c.gridx = 1;
        c.gridy = 0;
        whatIfScenarioDescriptorPanel.add(whatIfScenariosComboBox, c);

        c.weightx = 0.0;
        c.gridwidth = 2;
        c.gridx = 5;
        c.gridy = 0;
        whatIfScenarioDescriptorPanel.add(addNewButton, c);

        c.weightx = 0.5;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        whatIfScenarioDescriptorPanel.add(descriptionLabel, c);

        c.weightx = 10.0;
        c.gridwidth = 4;
        c.gridx = 1;
        c.gridy = 1;
        whatIfScenarioDescriptorPanel.add(whatIfScenarioDescriptionTextField, c);

        c.weightx = 0.0;
        c.gridwidth = 2;
        c.gridx = 5;
        c.gridy = 1;
        whatIfScenarioDescriptorPanel.add(copyAsButton, c);

        c.weightx = 0.0;
        c.gridwidth = 2;
        c.gridx = 5;
        c.gridy = 2;
        whatIfScenarioDescriptorPanel.add(saveButton, c);

        whatIfScenarioDescriptorPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
    }

    private void jbInitToolBar()
    {
        // The import button is replaced by a fresh instance before it is configured and put on the
        // toolbar.
        importScenariosButton = new JButton();

        saveAllButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.11"));
        saveAllButton.setText(MESSAGES.getString("WhatIfScenarioDialog.11"));
        saveAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {saveButtonAllActionPerformed();}
        });
        importScenariosButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.12"));
        importScenariosButton.setText(MESSAGES.getString("WhatIfScenarioDialog.12"));
        importScenariosButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {importScenariosActionPerformed();}
        });
        exportScenariosButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.13"));
        exportScenariosButton.setText(MESSAGES.getString("WhatIfScenarioDialog.13"));
        exportScenariosButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {exportScenariosActionPerformed();}
        });

        editVisibilityButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.39"));
        editVisibilityButton.setText(MESSAGES.getString("WhatIfScenarioDialog.39"));
        editVisibilityButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {editVisibilityButtonActionPerformed();}
        });

        // The list order is the left-to-right order of the buttons in the command row built by
        // FewsPanel.getStandardCommandRow.
        List<JButton> buttons = new ArrayList<>();
        buttons.add(editVisibilityButton);
        buttons.add(importScenariosButton);
        buttons.add(exportScenariosButton);
        buttons.add(saveAllButton);
        toolBar = super.getStandardCommandRow(buttons);
        toolBar.setFloatable(false);
    }

    /**
     * Each table bean goes into a titled panel, 600x120 preferred, in the CENTER of its tab. The
     * module tables are built even when their tabs are hidden, so updateUI can always call init
     * and removeAll on them.
     */
    private void jbInitOverviewPanel()
    {
        transformationsTableBean = new InitialTransformationTableBean();
        JPanel transformationListPanel = new JPanel(new BorderLayout());
        transformationListPanel.setPreferredSize(new Dimension(600, 120));
        transformationListPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("WhatIfScenarioDialog.14")));
        transformationListPanel.add(transformationsTableBean, BorderLayout.CENTER);
        transformationPanel.add(transformationListPanel, BorderLayout.CENTER);

        typicalProfileTableBean = new WhatIfTypicalProfileTableBean();
        JPanel typicalProfileListPanel = new JPanel(new BorderLayout());
        typicalProfileListPanel.setPreferredSize(new Dimension(600, 120));
        typicalProfileListPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("WhatIfScenarioDialog.14")));
        typicalProfileListPanel.add(typicalProfileTableBean, BorderLayout.CENTER);
        typicalProfilePanel.add(typicalProfileListPanel, BorderLayout.CENTER);

        JPanel moduleParameterListPanel = new JPanel(new BorderLayout());
        moduleParameterListPanel.setPreferredSize(new Dimension(600, 120));
        moduleParameterListPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("WhatIfScenarioDialog.15")));
        moduleParameterTableBean = new ModuleFilesTableBean();
        moduleParameterListPanel.add(moduleParameterTableBean, BorderLayout.CENTER);
        moduleParFilePanel.add(moduleParameterListPanel, BorderLayout.CENTER);

        JPanel moduleDataSetListPanel = new JPanel(new BorderLayout());
        moduleDataSetListPanel.setPreferredSize(new Dimension(600, 120));
        moduleDataSetListPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("WhatIfScenarioDialog.16")));
        moduleDataSetTableBean = new ModuleFilesTableBean();
        moduleDataSetListPanel.add(moduleDataSetTableBean, BorderLayout.CENTER);
        moduleDataSetFilePanel.add(moduleDataSetListPanel, BorderLayout.CENTER);
    }

    /**
     * Only events carrying a WhatIfScenarioTypicalProfileDataSet open anything; other event
     * objects are ignored. The local profileDataSet hides the field of the same name. The profile
     * editor is editable only when isEditing is true, which
     * typicalProfileEditbuttonActionPerformed sets around this call; events coming from the table
     * leave it false.
     */
    private void displayEventAction(WhatIfDisplayEvent event)
    {
        Object eventObject = event.getEventObject();
        if (eventObject instanceof WhatIfScenarioTypicalProfileDataSet)
        {
            WhatIfScenarioTypicalProfileDataSet profileDataSet = (WhatIfScenarioTypicalProfileDataSet)eventObject;
            final JDialog dialog = new JDialog(WindowUtils.getParentFrame(this),
                getLanguage().getString("Global.UserDefinedProfile"), true);
            dialog.setSize(new Dimension(600, 650));
            WindowUtils.centerToScreen(dialog);
            Container contentPane = dialog.getContentPane();
            contentPane.setLayout(new BorderLayout());
            final WhatIfScenarioTimeSeriesProfileViewPanel profileViewPanel =
                new WhatIfScenarioTimeSeriesProfileViewPanel(environment, whatIfScenarioFilters.isRelativeT0DateFormat());
            profileViewPanel.setEditable(isEditing);
            profileViewPanel.setProfileData(profileDataSet);

            // The close and help buttons attach to the root pane when the panel is hosted in a
            // FewsExplorerPluginFrame, and to the panel itself otherwise.
            JButtonPanel closeHelpButtonPanel =
                new JButtonPanel(WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame ? getRootPane()
                    : this);
            closeHelpButtonPanel.addCloseButton(new ActionListener()
            {
                public void actionPerformed(ActionEvent actionEvent) { dialog.dispose(); }
            });
            closeHelpButtonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 10, "What-if Scenario Display"));
            contentPane.add(profileViewPanel, "Center");
            contentPane.add(closeHelpButtonPanel, "South");
            // The dialog is modal, so this call blocks until it is closed. The year-profile
            // expansion below therefore works on the data as edited.
            dialog.setVisible(true);

            // a profile of type 2 covers one year and is repeated over the entire period
            if(profileDataSet.getProfileType()==2)
                WhatIfScenarioUtil.copyYearProfileToEntirePeriod(profileDataSet, environment);
        }
    }

    /**
     * The Add button stays disabled until updateUI enables it for an editable scenario. A change
     * of variable refills the location combo box. A change of operator enables or disables the
     * value field.
     */
    private void jbInitTransformationPanel()
    {

        addTransformationButton.setMnemonic(MESSAGES.getMnemonic("Global.AddToList"));
        addTransformationButton.setText(MESSAGES.getString("Global.AddToList"));
        addTransformationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {addTransformationButtonActionPerformed();}
        });
        addTransformationButton.setEnabled(false);
        availableTransformationVariablesComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {availableVariablesComboBoxActionPerformed();}
        });
        availableTransformationVariablesComboBox.setMinimumSize(new Dimension(150, 20));
        locationsComboBox.setMinimumSize(new Dimension(150, 20));
        operationComboBox.setMinimumSize(new Dimension(150, 20));
        operationComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {operationComboBoxActionPerformed();}
        });
        changeTextBox.setMinimumSize(new Dimension(150, 20));

        addTransformationButton.setMaximumSize(new Dimension(100, 27));
        addTransformationButton.setPreferredSize(new Dimension(100, 27));

        // Row 0 holds the labels and row 1 the inputs. The variable combo box spans two columns,
        // and the Add button sits alone in column 5.
        JPanel transformationSelectionPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipadx = 3;
        c.ipady = 3;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;

        JLabel lbl1 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.17"));
        lbl1.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.17"));
        lbl1.setLabelFor(availableTransformationVariablesComboBox);
        transformationSelectionPanel.add(lbl1, c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 2;
        c.gridy = 0;
        JLabel lbl2 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.18"));
        lbl2.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.18"));
        lbl2.setLabelFor(locationsComboBox);
        transformationSelectionPanel.add(lbl2, c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 3;
        c.gridy = 0;
        JLabel lbl3 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.19"));
        lbl3.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.19"));
        lbl3.setLabelFor(operationComboBox);
        transformationSelectionPanel.add(lbl3, c);

        c.weightx = 0.5;
        c.gridwidth = 1;
        c.gridx = 4;
        c.gridy = 0;
        JLabel lbl4 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.20"));
        lbl4.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.20"));
        lbl4.setLabelFor(changeTextBox);
        transformationSelectionPanel.add(lbl4, c);

        c.weightx = 1.0;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 1;
        transformationSelectionPanel.add(availableTransformationVariablesComboBox, c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 2;
        c.gridy = 1;
        transformationSelectionPanel.add(locationsComboBox, c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 3;
        c.gridy = 1;
        transformationSelectionPanel.add(operationComboBox, c);

        c.weightx = 0.5;
        c.gridwidth = 1;
        c.gridx = 4;
        c.gridy = 1;
        transformationSelectionPanel.add(changeTextBox, c);

        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridx = 5;
        c.gridy = 1;
        transformationSelectionPanel.add(addTransformationButton, c);

        transformationSelectionPanel.setPreferredSize(new Dimension(600, 45));

        transformationPanel.add(transformationSelectionPanel, BorderLayout.NORTH);
    }

    /**
     * The Edit button opens the profile editor for the chosen variable and location. Add then
     * attaches the edited profile to the selected scenario. Both flows share the profileDataSet
     * field.
     */
    private void jbInitTypicalProfilePanel()
    {
        addTypicalProfileButton.setMnemonic(MESSAGES.getMnemonic("Global.AddToList"));
        addTypicalProfileButton.setText(MESSAGES.getString("Global.AddToList"));
        addTypicalProfileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {addTypicalProfileButtonActionPerformed();}
        });
        addTypicalProfileButton.setEnabled(false);
        availableTypicalProfileVariablesComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) { availableTypicalProfileVariablesComboBoxActionPerformed(); }
        });

        JButton typicalProfileEditButton = new JButton(MESSAGES.getString("WhatIfScenarioDialog.21"));
        typicalProfileEditButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) { typicalProfileEditbuttonActionPerformed(); }
        });
        typicalProfileEditButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.21"));

        addTypicalProfileButton.setMaximumSize(new Dimension(100, 27));
        addTypicalProfileButton.setPreferredSize(new Dimension(100, 27));
        availableTypicalProfileVariablesComboBox.setPreferredSize(new Dimension(150, 20));
        typicalProfilelocationsComboBox.setPreferredSize(new Dimension(150, 20));
        typicalProfileEditButton.setPreferredSize(new Dimension(150, 20));

        JPanel typicalProfileSelectionPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipadx = 3;
        c.ipady = 3;

        c.weightx = 5.0;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        JLabel lbl1 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.17"));
        lbl1.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.17"));
        lbl1.setLabelFor(availableTypicalProfileVariablesComboBox);
        typicalProfileSelectionPanel.add(lbl1, c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 2;
        c.gridy = 0;
        JLabel lbl2 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.18"));
        lbl2.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.18"));
        lbl2.setLabelFor(typicalProfilelocationsComboBox);
        typicalProfileSelectionPanel.add(lbl2, c);

        c.weightx = 5.0;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 1;
        typicalProfileSelectionPanel.add(availableTypicalProfileVariablesComboBox, c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 2;
        c.gridy = 1;
        typicalProfileSelectionPanel.add(typicalProfilelocationsComboBox, c);

        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridx = 3;
        c.gridy = 1;
        typicalProfileSelectionPanel.add(typicalProfileEditButton, c);

        c.weightx = 1.0;
        c.gridwidth = 1;
        c.gridx = 4;
        c.gridy = 1;
        // The blank label fills column 4, so the Add button lines up in column 5 as it does on the
        // transformation tab.
        JLabel dummyLabel = new JLabel("               ");
        dummyLabel.setPreferredSize(new Dimension(150, 20));
        typicalProfileSelectionPanel.add(dummyLabel,c);

        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridx = 5;
        c.gridy = 1;
        typicalProfileSelectionPanel.add(addTypicalProfileButton,c);

        typicalProfileSelectionPanel.setPreferredSize(new Dimension(600, 45));

        typicalProfilePanel.add(typicalProfileSelectionPanel, BorderLayout.NORTH);
    }

    /**
     * The file combo box starts with a placeholder at index 0. Choosing a real file fills the
     * version combo box through moduleDataSetComboBoxActionPerformed. Add stays disabled until
     * updateUI enables it.
     */
    private void jbInitModuleDataSetPanel()
    {
        addModuleDataSetFileButton.setMnemonic(MESSAGES.getMnemonic("Global.AddToList"));
        addModuleDataSetFileButton.setText(MESSAGES.getString("Global.AddToList"));
        addModuleDataSetFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {addModuleDataSetFileActionPerformed();}
        });
        addModuleDataSetFileButton.setEnabled(false);
        moduleDataSetComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {moduleDataSetComboBoxActionPerformed();}
        });
        moduleDataSetComboBox.setPreferredSize(new Dimension(150, 20));
        moduleDataSetVersionComboBox.setPreferredSize(new Dimension(150, 20));
        addModuleDataSetFileButton.setMaximumSize(new Dimension(100, 27));
        addModuleDataSetFileButton.setPreferredSize(new Dimension(100, 27));

        JPanel moduleDataSetFileSelectionPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipadx = 3;
        c.ipady = 3;

        c.weightx = 1.0;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        JLabel lbl1 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.22"));
        lbl1.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.22"));
        lbl1.setLabelFor(moduleDataSetComboBox);
        moduleDataSetFileSelectionPanel.add(lbl1, c);

        c.weightx = 0.5;
        c.gridwidth = 2;
        c.gridx = 2;
        c.gridy = 0;
        JLabel lbl2 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.23"));
        lbl2.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.23"));
        lbl2.setLabelFor(moduleDataSetVersionComboBox);
        moduleDataSetFileSelectionPanel.add(lbl2, c);

        c.weightx = 1.0;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 1;
        moduleDataSetFileSelectionPanel.add(moduleDataSetComboBox, c);

        c.weightx = 0.5;
        c.gridwidth = 2;
        c.gridx = 2;
        c.gridy = 1;
        moduleDataSetFileSelectionPanel.add(moduleDataSetVersionComboBox, c);

        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridx = 5;
        c.gridy = 1;
        moduleDataSetFileSelectionPanel.add(addModuleDataSetFileButton, c);

        moduleDataSetFilePanel.add(moduleDataSetFileSelectionPanel, BorderLayout.NORTH);
    }

    /**
     * Same layout and flow as the data set tab, using the module parameter file list and
     * moduleParVersionMap.
     */
    private void jbInitModuleParameterPanel()
    {
        addModuleParFileButton.setMnemonic(MESSAGES.getMnemonic("Global.AddToList"));
        addModuleParFileButton.setText(MESSAGES.getString("Global.AddToList"));
        addModuleParFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {addModuleParFileActionPerformed();}
        });
        addModuleParFileButton.setEnabled(false);
        moduleParameterComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent) {moduleParameterComboBoxActionPerformed();}
        });
        addModuleParFileButton.setMaximumSize(new Dimension(100, 27));
        addModuleParFileButton.setPreferredSize(new Dimension(100, 27));
        moduleParameterComboBox.setPreferredSize(new Dimension(150, 20));
        moduleParameterVersionComboBox.setPreferredSize(new Dimension(150, 20));

        JPanel moduleParFileSelectionPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipadx = 3;
        c.ipady = 3;

        c.weightx = 1.0;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        JLabel lbl1 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.24"));
        lbl1.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.24"));
        lbl1.setLabelFor(moduleParameterComboBox);
        moduleParFileSelectionPanel.add(lbl1, c);

        c.weightx = 0.5;
        c.gridwidth = 2;
        c.gridx = 2;
        c.gridy = 0;
        JLabel lbl2 = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.25"));
        lbl2.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.25"));
        lbl2.setLabelFor(moduleParameterVersionComboBox);
        moduleParFileSelectionPanel.add(lbl2, c);

        c.weightx = 1.0;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 1;
        moduleParFileSelectionPanel.add(moduleParameterComboBox, c);

        c.weightx = 0.5;
        c.gridwidth = 2;
        c.gridx = 2;
        c.gridy = 1;
        moduleParFileSelectionPanel.add(moduleParameterVersionComboBox, c);

        c.weightx = 0.0;
        c.gridwidth = 1;
        c.gridx = 5;
        c.gridy = 1;
        moduleParFileSelectionPanel.add(addModuleParFileButton, c);

        moduleParFilePanel.add(moduleParFileSelectionPanel, BorderLayout.NORTH);
    }

    /**
     * Rebuilds the tab from scratch for the given scenario, with a bold header row at row 0. Old
     * or already saved scenarios get read-only key/value labels. Editable ones get one combo box
     * per key. Callers must pass a non-null scenario; updateUI clears the tab itself for null.
     */
    private void updatePropertiesPanel(WhatIfScenarioDataSet selectedWhatIfScenarioDataSet)
    {
        assert selectedWhatIfScenarioDataSet != null;
        propertiesPanel.removeAll();
        propertyComboBoxesMap = null;

        final JPanel propertiesListPanel = new JPanel(new GridBagLayout());
        propertiesPanel.add(propertiesListPanel, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 1;
        c.gridheight = 1;
        c.ipadx = 3;
        c.ipady = 3;
        c.insets = new Insets(5, 5, 5, 10);
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        c.weighty = 0;

        {
            int rowIndex = 0;

            c.gridy = rowIndex++;

            c.gridx = 0;
            JLabel propertyLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.Property"));
            propertyLabel.setFont(propertyLabel.getFont().deriveFont(Font.BOLD));
            propertiesListPanel.add(propertyLabel, c);

            c.gridx = 1;
            JLabel selectedValueLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.SelectedValue"));
            selectedValueLabel.setFont(selectedValueLabel.getFont().deriveFont(Font.BOLD));
            propertiesListPanel.add(selectedValueLabel, c);

            c.gridx = 2;
            c.weightx = 1;
            propertiesListPanel.add(Box.createHorizontalGlue(), c);
            c.weightx = 0;
        }

        // Same editability rule as keysEnable in updateUI: a scenario can be edited only while it
        // is neither old nor saved.
        final boolean editable = !selectedWhatIfScenarioDataSet.isOld() && !selectedWhatIfScenarioDataSet.isSaved();
        final Properties dataSetProperties = selectedWhatIfScenarioDataSet.getProperties();

        if (!editable)
        {
            int rowIndex = 1;
            if (dataSetProperties != null)
            {
                for (int n = 0; n < dataSetProperties.size(); ++n)
                {
                    String key = dataSetProperties.getKey(n);
                    String value = PropertyUtils.getPropertyAsString(dataSetProperties, key);

                    c.gridy = rowIndex++;

                    c.gridx = 0;
                    JLabel keyLabel = new JLabel(key);
                    propertiesListPanel.add(keyLabel, c);

                    c.gridx = 1;
                    JLabel valueLabel = new JLabel(value);
                    propertiesListPanel.add(valueLabel, c);
                }
            }
        }
        else
        {
            final WhatIfScenarioFiltersPropertiesComplexType filterProperties = whatIfScenarioFilters.getProperties();
            propertyComboBoxesMap = createPropertyComboBoxes(filterProperties, dataSetProperties, whatIfScenarioFilters.getEnumerations());

            int rowIndex = 1;
            for (Map.Entry<String, JComboBox<String>> entry : propertyComboBoxesMap.entrySet())
            {
                final String key = entry.getKey();
                final JComboBox<String> comboBox = entry.getValue();

                c.gridy = rowIndex++;

                c.gridx = 0;
                JLabel keyLabel = new JLabel(key);
                propertiesListPanel.add(keyLabel, c);

                c.gridx = 1;
                propertiesListPanel.add(comboBox, c);

                // The listener is attached only after createPropertyComboBoxes has filled each
                // combo box and set its selection. Building the panel therefore does not write
                // properties back into the scenario.
                comboBox.addActionListener(this::propertyComboBoxesActionPerformed);
            }
        }
    }

    /**
     * Keys from the filter configuration come first, in configuration order, then keys that only
     * the data set has. LinkedHashMap keeps that order for the panel rows. Index 0 of every combo
     * box is the default-value entry, meaning the key is unset. Example: key k with enumeration
     * [a, b] and a data set value k=c gives the items [default, a, b, c] with c selected.
     */
    private static Map<String,JComboBox<String>> createPropertyComboBoxes(WhatIfScenarioFiltersPropertiesComplexType filterProperties,
        Properties dataSetProperties,
        Map<String,String[]> enumerations)
    {
        final Map<String,JComboBox<String>> keyComboBoxMap = new LinkedHashMap<>();
        if (filterProperties != null)
        {
            for (int n = 0; n < filterProperties.getPropertyCount(); ++n)
            {
                final WhatIfScenarioFiltersPropertyComplexType filterProperty = filterProperties.getProperty(n);
                final String key = filterProperty.getKey();
                // Only the first configuration entry for a key is used; later duplicates are
                // skipped.
                if (!keyComboBoxMap.containsKey(key))
                {
                    final String enumerationId = filterProperty.getEnumerationId();
                    final String[] enumeration = enumerations.get(enumerationId);
                    // A missing enumeration is logged and no combo box is made from the
                    // configuration. A data set value for that key still gets its own combo box in
                    // the second loop.
                    if (enumeration == null)
                    {
                        log.error("Config.Error: Enumeration with id '" + enumerationId + "' is configured for property with key '" + key + "' but is not defined in whatIfScenarioFilters configuration file.");
                    }
                    else
                    {
                        JComboBox<String> comboBox = new JComboBox<>();
                        comboBox.setEditable(false);
                        comboBox.addItem(MESSAGES.getString("WhatIfScenarioDialog.DefaultValue"));
                        for (int k = 0; k < enumeration.length; ++k)
                        {
                            String selectableStringValue = enumeration[k];
                            comboBox.addItem(selectableStringValue);
                        }
                        comboBox.setSelectedIndex(0);

                        keyComboBoxMap.put(key, comboBox);
                    }
                }
            }
        }
        if (dataSetProperties != null)
        {
            for (int n = 0; n < dataSetProperties.size(); ++n)
            {
                String key = dataSetProperties.getKey(n);
                String dataSetValue = PropertyUtils.getPropertyAsString(dataSetProperties, key);
                JComboBox<String> comboBox = keyComboBoxMap.get(key);
                if (comboBox != null)
                {
                    // Avoids listing a value twice when the data set value already appears in the
                    // enumeration.
                    if (!containsItem(comboBox, dataSetValue))
                    {
                        comboBox.addItem(dataSetValue);
                    }
                }
                else
                {
                    // A key that only the data set has gets a combo box with just the default
                    // entry and its current value.
                    comboBox = new JComboBox<>();
                    comboBox.setEditable(false);
                    comboBox.addItem(MESSAGES.getString("WhatIfScenarioDialog.DefaultValue"));
                    comboBox.addItem(dataSetValue);

                    keyComboBoxMap.put(key, comboBox);
                }
                comboBox.setSelectedItem(dataSetValue);
            }
        }

        return keyComboBoxMap;
    }

    /**
     * Linear scan that compares each item to the value with equals. A null value matches nothing,
     * and a non-null item is expected at every index.
     */
    private static boolean containsItem(JComboBox comboBox, String dataSetValue)
    {
        for (int i = 0; i < comboBox.getItemCount(); ++i)
        {
            if (comboBox.getItemAt(i).equals(dataSetValue)) return true;
        }
        return false;
    }

    /**
     * Export and Copy As need at least one scenario. Import is blocked while unsaved new scenarios
     * exist, which matches the guard in importScenariosActionPerformed. Save All needs new
     * scenarios or changed visibility end times. Save needs a selected scenario that is new or
     * changed.
     */
    private void updateButtons()
    {
        exportScenariosButton.setEnabled(whatIfScenarioDataSets.size() > 0);
        importScenariosButton.setEnabled(!whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets());
        saveAllButton.setEnabled(whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets() || whatIfScenarioDataSets.hasNewVisibilityEndTime());
        copyAsButton.setEnabled(whatIfScenarioDataSets.size() > 0);
        WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
        saveButton.setEnabled(dataSet != null && (dataSet.isNew() || dataSet.isChanged()));
    }

    /**
     * For null it clears the description, all four tables and the properties tab, and disables the
     * two Add buttons. Otherwise it fills every tab from the data set and enables the Add buttons
     * only when the scenario is neither old nor saved.
     */
    private void updateUI(WhatIfScenarioDataSet selectedDataSet)
    {
        if (selectedDataSet == null)
        {
            whatIfScenarioDescriptionTextField.setText("");
            transformationsTableBean.removeAll();
            typicalProfileTableBean.removeAll();
            moduleDataSetTableBean.removeAll();
            moduleParameterTableBean.removeAll();

            addTransformationButton.setEnabled(false);
            addTypicalProfileButton.setEnabled(false);

            propertiesPanel.removeAll();
            propertyComboBoxesMap = null;

            repaint();
            return;
        }

        boolean keysEnable = !selectedDataSet.isOld() && !selectedDataSet.isSaved();

        whatIfScenarioDescriptionTextField.setText(selectedDataSet.getDescription());
        // An editable scenario with an empty description shows its id instead, or TYPEDESCRIPTION
        // when the id is empty too. The field text is only written back to the scenario on focus
        // loss.
        if (keysEnable && selectedDataSet.getDescription().isEmpty())
        {
            if (!selectedDataSet.getId().isEmpty())
                whatIfScenarioDescriptionTextField.setText(selectedDataSet.getId());
            else
                whatIfScenarioDescriptionTextField.setText(TYPEDESCRIPTION);
        }
        transformationsTableBean.init(selectedDataSet);
        addTransformationButton.setEnabled(keysEnable);

        typicalProfileTableBean.init(selectedDataSet);
        // Routes the profile table's display events to displayEventAction, which opens the profile
        // view dialog.
        typicalProfileTableBean.addActionListener(new WhatIfDisplayEventListener()
        {
            public void event(WhatIfDisplayEvent event) { displayEventAction(event); }
        });
        addTypicalProfileButton.setEnabled(keysEnable);

        moduleDataSetTableBean.init(selectedDataSet, selectedDataSet.getModuleDataSetList());
        if (moduleDataSetComboBox.getModel().getSize() > 0)
            addModuleDataSetFileButton.setEnabled(keysEnable);
        moduleParameterTableBean.init(selectedDataSet, selectedDataSet.getModuleParameterList());
        if (moduleParameterComboBox.getModel().getSize() > 0)
            addModuleParFileButton.setEnabled(keysEnable);

        updatePropertiesPanel(selectedDataSet);
    }

    /**
     * Order matters. The data store and configuration come first, then the optional purge on an
     * embedded data source and the descriptors. The filter configuration and hide flags must be
     * read before jbInit builds the tabs. After that the combo boxes are filled, refresh builds
     * the data sets, and the timer and listeners start. showDialog is called last.
     */
    private void initialize(String obsoleteConfigFilePluginArgument) throws Exception
    {
        whatifScenarioRefresh = false;

        dataStore = environment.getDataStore();

        config = dataStore.getConfig();

        // Only resolved here when setConfigFile was not called before run.
        if (configFile == null) configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, obsoleteConfigFilePluginArgument, getClass());

        // Clean up old scenarios
        if (dataStore.getDataSource() != null && dataStore.getDataSource().isEmbedded())
        {
            try
            {
                RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
                recordRemover.purgeRecordsMarkedForDeletion();

                // The data store refresh runs on its own thread, and join(1000) waits for at most
                // one second. If the refresh takes longer, initialize continues while it is still
                // running. Its errors are only logged.
                Thread thread = new Thread("_WhatIfScenarioDialog_datastoreRefresh")
                {
                    public void run()
                    {
                        try
                        {
                            dataStore.refresh();
                        }
                        catch (DataStoreException e)
                        {
                            log.error("Error during removal of whatIfScenarios or refresh", e);
                        }
                    }
                };
                thread.start();
                thread.join(1000);
            }
            catch (Exception e1)
            {
                log.error("Error during removal of whatIfScenarios or refresh", e1);
            }
        }

        descriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();

        WhatIfScenarioFiltersComplexType whatIfScenarioFiltersComplexType = configFile.unmarshal(WhatIfScenarioFiltersComplexType.class);
        // The module data set tab is hidden when the configFiles element is present and contains a
        // hide element at all. Only its presence is tested, not its value. The parameter tab
        // follows the same rule.
        hideModuleDataSetPanel = ((whatIfScenarioFiltersComplexType.getConfigFiles() != null)
            ? whatIfScenarioFiltersComplexType.getConfigFiles().getHideModuleDataSetFilesPanel()
            : null)
            != null;
        hideModuleParameterFilesPanel = ((whatIfScenarioFiltersComplexType.getConfigFiles() != null)
            ? whatIfScenarioFiltersComplexType.getConfigFiles().getHideModuleParameterFilesPanel()
            : null)
            != null;

        // Filter times are interpreted in GMT.
        whatIfScenarioFilters = WhatIfScenarioFilters.createFromCastor(whatIfScenarioFiltersComplexType, config.getDefaultRegionConfig(), TimeZoneUtils.GMT);

        jbInit();

        displayAvailableTransformationVariables(whatIfScenarioFilters);
        displayAvailableTypicalTransformationVariables(whatIfScenarioFilters);

        // Operators are added by index, so their positions match WhatIfScenarioUtil's numbering.
        // operationComboBoxActionPerformed relies on this when it compares against the operator at
        // index 6.
        for (int i = 0; i < WhatIfScenarioUtil.getNumberOfOperators(); i++)
            operationComboBox.addItem(WhatIfScenarioUtil.getOperatorName(i));

        moduleParFiles = environment.getDataStore().getConfig().getModuleParFiles();
        displayAvailableModuleParameterFiles(moduleParFiles);

        moduleDataSetFiles = environment.getDataStore().getConfig().getModuleDataSetFiles();
        displayAvailableModuleDataSetFiles(moduleDataSetFiles);

        // On this first call whatIfScenarioDataSets is still null, so refresh replaces it and
        // redraws the scenario combo box.
        refresh();

        // Runs every 500 ms on the event thread. A tick is skipped while the panel is hidden,
        // nothing is dirty, the environment is compacting, or a modal editor is open. Skipped
        // ticks leave the flags set, so they are retried.
        refreshTimer = new Timer(500, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!isShowing())
                {
                    return;
                }
                if (!guiDirty)
                {
                    return;
                }
                if (environment.isCompacting())
                {
                    return;
                }
                if(isEditing)
                {
                    return;
                }
                // Both flags are cleared before the refresh starts. A listener event that arrives
                // during the refresh sets them again, so it is picked up on a later tick instead
                // of being lost.
                guiDirty = false;
                final boolean reload = whatifScenarioRefresh;
                whatifScenarioRefresh = false;
                try
                {
                    if (reload)
                    {
                        descriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
                        // Makes refresh replace the collection instead of merging into it.
                        whatIfScenarioDataSets = null;
                    }
                    // guiDirty was just cleared, so refresh redraws only when it added data sets.
                    // The three calls after it make sure the combo box, buttons and tabs always
                    // reflect the reload.
                    refresh();
                    displayWhatIfScenariosDescription();
                    updateButtons();
                    updateUI(getSelectedWhatIfScenarioDataSet());
                }
                catch (ValidationException e1)
                {
                    guiDirty = true;
                    if (reload) whatifScenarioRefresh = true;
                    throw new RuntimeException(e1);
                }
            }
        });
        refreshTimer.start();

        // These listeners only set flags, whichever descriptor changed. The actual reload happens
        // later on the event thread when the timer fires.
        descriptors.addWhatIfScenarioRemovedListener(this, whatIfScenarioDescriptor -> whatIfScenarioRemoveListener((WhatIfScenarioDescriptor) whatIfScenarioDescriptor));
        descriptors.addWhatIfScenarioRefreshListener(this, whatIfScenarioDescriptor -> whatIfScenarioRefreshListener((WhatIfScenarioDescriptor) whatIfScenarioDescriptor));

        updateButtons();
        updateUI(getSelectedWhatIfScenarioDataSet());

        // Without a synch manager no synch events arrive, and only descriptor events and local
        // actions mark the panel dirty.
        SynchManager synchManager = environment.getSynchManager();
        if (synchManager != null)
        {
            synchManager.addSynchListener(this);
        }

        // On focus gain the timer is stopped so that no tick runs while the combo box is refilled.
        // Adding the first item to the empty combo box selects it, so the selection moves to the
        // first visible scenario.
        addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent evt)
            {
                refreshTimer.stop();
                WhatIfScenarioDialog.this.reloadWhatIfScenariosComboBox();
                refreshTimer.start();
            }

            @Override
            public void focusLost(FocusEvent evt)
            {
            }
        });

        showDialog();
    }

    /**
     * Resolves the selected name to an id and then to the data set. It returns null when nothing
     * is selected. It throws through getScenarioId when the selected name is not in the
     * collection.
     */
    private WhatIfScenarioDataSet getSelectedWhatIfScenarioDataSet()
    {
        int selIndex = whatIfScenariosComboBox.getSelectedIndex();
        String selectedWhatIfScenario = (String)whatIfScenariosComboBox.getSelectedItem();
        String selectedId = getScenarioId(selectedWhatIfScenario);
        if (selIndex >= 0)
            return whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedId);
        return null;
    }

    /**
     * Rebuilds the combo box from the sorted collection and keeps the previous selection when that
     * scenario is still listed; otherwise it selects index 0. The old id is looked up only when
     * the name still resolves, because getScenarioId would throw on a name that has disappeared.
     */
    private void displayWhatIfScenariosDescription()
    {
        String selectedWhatIfScenario = (String) whatIfScenariosComboBox.getSelectedItem();

        String selectedId = null;
        if(whatIfScenarioDataSets.getWhatIfScenarioDataSetForName(selectedWhatIfScenario)!=null)
            selectedId = getScenarioId(selectedWhatIfScenario);

        int index = 0;
        if (whatIfScenariosComboBox.getItemCount() > 0)
            whatIfScenariosComboBox.removeAllItems();

        WhatIfScenarioDataSet[] whatIfScenarioDataSet = whatIfScenarioDataSets.getSorted();
        for (WhatIfScenarioDataSet aWhatIfScenarioDataSet : whatIfScenarioDataSet)
        {
            // A scenario is listed only when it is visible, not marked for deletion, and the
            // system time is strictly before its visibility end time. An end time equal to the
            // system time hides it.
            if (aWhatIfScenarioDataSet.isVisible() && environment.getSystemTime() < aWhatIfScenarioDataSet.getVisibilityEndTime() && !aWhatIfScenarioDataSet.isMarkedForDeletion())
            {
                String id = aWhatIfScenarioDataSet.getId();
                String name = aWhatIfScenarioDataSet.getName();
                whatIfScenariosComboBox.addItem(name);
                if (selectedId != null && id.equals(selectedId))
                    index = whatIfScenariosComboBox.getItemCount() - 1;
            }
        }

        if (whatIfScenariosComboBox.getItemCount() > 0) whatIfScenariosComboBox.setSelectedIndex(index);
    }

    /**
     * Uses the same visibility filter as displayWhatIfScenariosDescription but keeps no selection.
     * addNewButtonActionPerformed and copyAsButtonActionPerformed select the new name right after
     * calling it.
     */
    private void reloadWhatIfScenariosComboBox()
    {
        whatIfScenariosComboBox.removeAllItems();
        WhatIfScenarioDataSet[] whatIfScenarioDataSet = whatIfScenarioDataSets.getSorted();
        for (WhatIfScenarioDataSet aWhatIfScenarioDataSet : whatIfScenarioDataSet)
        {
            if (aWhatIfScenarioDataSet.isVisible() && environment.getSystemTime() < aWhatIfScenarioDataSet.getVisibilityEndTime() && !aWhatIfScenarioDataSet.isMarkedForDeletion())
            {
                String name = aWhatIfScenarioDataSet.getName();
                whatIfScenariosComboBox.addItem(name);
            }
        }
    }

    /**
     * Every configured variable is offered for transformations, in alphabetical order of display
     * name.
     */
    private void displayAvailableTransformationVariables(WhatIfScenarioFilters whatIfScenarioFilters)
    {
        ArrayList<String> list = whatIfScenarioFilters.getVariableNames();
        String[] objects = list.toArray(new String[list.size()]);
        Arrays.sort(objects);
        String[] sortedNames = objects;
        for (Object name : sortedNames)
            availableTransformationVariablesComboBox.addItem(name);
    }

    /**
     * Only variables whose time series set has a regular time step are offered for typical
     * profiles. Each display name is resolved to an id and then to its time series set to check
     * this.
     */
    private void displayAvailableTypicalTransformationVariables(WhatIfScenarioFilters whatIfScenarioFilters)
    {
        ArrayList<String> list = whatIfScenarioFilters.getVariableNames();
        String[] names = list.toArray(new String[list.size()]);
        Arrays.sort(names);

        for (String name : names)
        {
            String id = whatIfScenarioFilters.getId(name);

            TimeSeriesSet timeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(id);
            if (timeSeriesSet.getTimeStep().isRegular())
                availableTypicalProfileVariablesComboBox.addItem(name);
        }
    }

    /**
     * Index 0 is a placeholder, followed by each distinct file name in configuration order.
     * Several versions of one file share a name and so appear once here; the version is chosen in
     * the second combo box.
     */
    private void displayAvailableModuleDataSetFiles(ConfigFiles<ModuleInstanceDescriptor> moduleDataSetFiles)
    {
        moduleDataSetComboBox.addItem(MESSAGES.getString("WhatIfScenarioDialog.27"));
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0, n = moduleDataSetFiles.size(); i < n; ++i)
        {
            ConfigFile moduleDataSetFile = moduleDataSetFiles.get(i);
            final String name = moduleDataSetFile.getName();
            if (!list.contains(name))
            {
                moduleDataSetComboBox.addItem(name);
                list.add(name);
            }
        }
    }

    /**
     * Same scheme as the data set list: a placeholder at index 0, then each distinct parameter
     * file name once.
     */
    private void displayAvailableModuleParameterFiles(ConfigFiles<ModuleInstanceDescriptor> moduleParFiles)
    {
        moduleParameterComboBox.addItem(MESSAGES.getString("WhatIfScenarioDialog.28"));
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0, n = moduleParFiles.size(); i < n; ++i)
        {
            ConfigFile moduleParFile = moduleParFiles.get(i);
            final String name = moduleParFile.getName();
            if (!list.contains(name))
            {
                moduleParameterComboBox.addItem(name);
                list.add(name);
            }
        }
    }

    /**
     * Saves every scenario in the collection through saveScenario and only logs non-empty
     * messages. A DataStoreException is rethrown unchecked, so the scenarios after the failing one
     * are not saved.
     */
    private void saveAllScenarios()
    {
        Iterator<WhatIfScenarioDataSet> iterator = whatIfScenarioDataSets.iterator();
        while (iterator.hasNext())
        {
            WhatIfScenarioDataSet aWhatIfScenarioDataSet = iterator.next();
            try
            {
                String msg = saveScenario(aWhatIfScenarioDataSet);
                if (msg != null && msg.trim().length() > 0)
                    log.error("WhatIfScenarioDialog.Error: " + msg);
            }
            catch (DataStoreException e)
            {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Does nothing and returns an empty string unless the scenario is dirty or its visibility end
     * time changed. A new scenario whose id has no descriptor yet is added; any other is updated.
     * Only content changes (dirty), not visibility-only changes, schedule a synch upload. A null
     * castor object returns a localized message instead of saving.
     */
    private String saveScenario(WhatIfScenarioDataSet dataSet) throws DataStoreException
    {
        String msg = "";
        if (dataSet.isDirty() || dataSet.isVisibilityEndTimeChanged())
        {
            WhatIfScenarioComplexType whatIfScenarioComplexType = dataSet.getWhatIfScenarioCastorObject();
            if (whatIfScenarioComplexType == null)
                return MESSAGES.getString("WhatIfScenarioDialog.29");

            String id = whatIfScenarioComplexType.getId();
            String description = whatIfScenarioComplexType.getDescription();
            WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(whatIfScenarioComplexType);
            if ((dataSet.isNew()) && descriptors.get(id) == null)
                descriptors.add(id, description, whatIfScenario, false);
            else
                descriptors.update(id, description, whatIfScenario, false);
            boolean dirty = dataSet.isDirty();
            dataSet.setSaved();
            if(dirty && environment.getSynchManager()!=null)
            {
                try
                {
                    environment.getSynchManager().scheduleWhatIfScenariosUpload();
                }
                catch (SynchException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
        return msg;
    }

    /**
     * Returns an empty string on success, or a message for a null path, a missing file or a
     * failure. The selected file is unmarshalled as a whatIfScenarios document and passed to
     * setWhatIfScenarios with the current system time. Any exception is also shown in an error
     * dialog with the stack trace in italics.
     */
    private String importWhatIfScenarioDataSets(String folderText, Config config)
    {
        if (folderText == null)
            return MESSAGES.getString("Global.FolderNotFound");
        File file = new File(folderText);
        if (!file.exists())
            return MESSAGES.getString("Global.FileNotFound") + folderText;

        try (BufferedReader reader = new BufferedReader(new FileReader(file)))
        {
            Unmarshaller unmarshaller = new Unmarshaller(WhatIfScenariosComplexType.class);
            InputSource inputSource = new InputSource(reader);
            // Giving the source the file as its system id lets the XML parser resolve relative
            // references against the file.
            inputSource.setSystemId(file.toString());

            WhatIfScenariosComplexType whatIfScenariosComplexType = (WhatIfScenariosComplexType)unmarshaller.unmarshal(inputSource);
            whatIfScenarioDataSets.setWhatIfScenarios(whatIfScenariosComplexType, config, environment.getSystemTime());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(environment.getExplorerFrame(),
                                          ExceptionUtils.getMessage(e)+"\n<html><i>"+Arrays.toString(e.getStackTrace())+"</i></html>",
                                          Application.getLanguage().getString("Global.Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return e.getMessage();
        }
        return "";
    }

    /**
     * Despite the parameter name, this is the path of the target file. An existing file is deleted
     * and a missing one is created, then the whole collection is marshalled into it with root
     * element and schema name whatIfScenarios. It returns an empty string on success or the
     * exception message.
     */
    private String exportWhatIfScenarioDataSets(String folderText)
    {
        if (folderText == null)
            return MESSAGES.getString("Global.FolderNotFound");
        File folder = new File(folderText);
        if (!folder.exists())
        {
            try
            {
                folder.createNewFile();
            }
            catch (IOException e)
            {
                return e.getMessage();
            }
        }
        else
            folder.delete();

        WhatIfScenariosComplexType scenariosComplexType = whatIfScenarioDataSets.getWhatIfScenariosCastorObject();

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(folder)))
        {
            CastorUtils.marshal(writer, "whatIfScenarios", scenariosComplexType, "whatIfScenarios", "whatIfScenarios.xsd");
        }
        catch (Exception e)
        {
            return e.getMessage();
        }

        return "";
    }

    // Event Handlers
    // -----------------------------------------------------------------------------------------------------------------


    private void whatIfScenariosComboBoxActionPerformed()
    {
        // Runs for each item event of the scenario combo box. The tabs and buttons are redrawn for
        // whatever is selected at that moment.
        WhatIfScenarioDataSet selectedDataSet = getSelectedWhatIfScenarioDataSet();
        updateUI(selectedDataSet);
        currentWhatifScenario = selectedDataSet;
        updateButtons();
    }

    /**
     * Returns null for a null name. It throws when the name is not in the collection, so callers
     * that may hold a stale name must check with getWhatIfScenarioDataSetForName first.
     */
    private String getScenarioId(String selectedWhatIfScenario)
    {
        if (selectedWhatIfScenario == null)
            return null;

        String selectedName = selectedWhatIfScenario;
        WhatIfScenarioDataSet ifScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSetForName(selectedName);
        if (ifScenarioDataSet == null)
            throw new RuntimeException("Cannot get What if scenario Data for " + selectedName);
        return ifScenarioDataSet.getId();
    }

    private void whatIfScenarioDescriptionTextFieldFocusLost()
    {
        if (whatIfScenarioDescriptionTextField.isEnabled())
        {
            WhatIfScenarioDataSet selectedDataSet = getSelectedWhatIfScenarioDataSet();
            if (selectedDataSet != null)
                selectedDataSet.setDescription(whatIfScenarioDescriptionTextField.getText());
        }
    }

    /**
     * The placeholder at index 0 disables and empties the version combo box. A real file name
     * refills it with the original version of every configured file of that name, compared
     * case-insensitively, and rebuilds the version map. Two files with the same original version
     * give two combo entries but one map entry, the last one. The version box is editable only
     * when no scenario is selected or the selected one is editable.
     */
    private void moduleParameterComboBoxActionPerformed()
    {
        final int selIndex = moduleParameterComboBox.getSelectedIndex();
        if (selIndex > 0)
        {
            final String name = (String) moduleParameterComboBox.getSelectedItem();
            moduleParameterVersionComboBox.removeAllItems();
            moduleParVersionMap = new HashMap<>();
            for (int i = 0, n = moduleParFiles.size(); i < n; ++i)
            {
                final ConfigFile moduleParFile = moduleParFiles.get(i);
                final String version = moduleParFile.getVersion();
                final String originalVersion = WhatIfScenarioUtil.getFileVersion(moduleParFile);
                if (moduleParFile.getName().equalsIgnoreCase(name))
                {
                    moduleParameterVersionComboBox.addItem(originalVersion);
                    moduleParVersionMap.put(originalVersion, version);
                }
            }

            WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
            if (dataSet != null)
            {
                final boolean keysEnable = !dataSet.isOld() && !dataSet.isSaved();
                moduleParameterVersionComboBox.setEnabled(keysEnable);
            }
            else
                moduleParameterVersionComboBox.setEnabled(true);
        }
        else
        {
            moduleParameterVersionComboBox.setEnabled(false);
            moduleParameterVersionComboBox.removeAllItems();
        }
    }

    /**
     * Same logic as moduleParameterComboBoxActionPerformed, applied to the module data set files
     * and moduleDataSetVersionMap.
     */
    private void moduleDataSetComboBoxActionPerformed()
    {
        final int selIndex = moduleDataSetComboBox.getSelectedIndex();
        if (selIndex > 0)
        {
            final String name = (String) moduleDataSetComboBox.getSelectedItem();
            moduleDataSetVersionComboBox.removeAllItems();
            moduleDataSetVersionMap = new HashMap<>();
            for (int i = 0, n = moduleDataSetFiles.size(); i < n; ++i)
            {
                ConfigFile moduleDataSetFile = moduleDataSetFiles.get(i);
                final String version = moduleDataSetFile.getVersion();
                final String originalVersion = WhatIfScenarioUtil.getFileVersion(moduleDataSetFile);
                if (moduleDataSetFile.getName().equalsIgnoreCase(name))
                {
                    moduleDataSetVersionComboBox.addItem(originalVersion);
                    moduleDataSetVersionMap.put(originalVersion, version);
                }
            }

            WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
            if (dataSet != null)
            {
                final boolean keysEnable = !dataSet.isOld() && !dataSet.isSaved();
                moduleDataSetVersionComboBox.setEnabled(keysEnable);
            }
            else
                moduleDataSetVersionComboBox.setEnabled(true);
        }
        else
        {
            moduleDataSetVersionComboBox.setEnabled(false);
            moduleDataSetVersionComboBox.removeAllItems();
        }
    }

    /**
     * Refills the location combo box with ALL_LOCATIONS followed by the variable's location sets
     * and locations. It then re-runs the operator logic so the value field matches the current
     * operator.
     */
    private void availableVariablesComboBoxActionPerformed()
    {
        int selIndex = availableTransformationVariablesComboBox.getSelectedIndex();
        if (selIndex >= 0)
        {
            locationsComboBox.removeAllItems();
            locationsComboBox.addItem(ALL_LOCATIONS);

            String name = (String)availableTransformationVariablesComboBox.getSelectedItem();
            String id = whatIfScenarioFilters.getId(name);
            TimeSeriesSet timeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(id);
            currentTransformationVariable = timeSeriesSet;

            addLocations(locationsComboBox, timeSeriesSet);

            operationComboBoxActionPerformed();
        }
    }

    /**
     * Works only once a variable is selected. The operator at index 6, matched by name and
     * ignoring case, clears and disables the value field. Any other operator enables the field and
     * puts 0.0 in it when it is empty.
     */
    private void operationComboBoxActionPerformed()
    {
        int selIndex = availableTransformationVariablesComboBox.getSelectedIndex();
        if (selIndex >= 0)
        {
            String operator = (String)operationComboBox.getSelectedItem();
            if (operator == null)
                return;
            if (operator.equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6)))
            {
                changeTextBox.setText("");
                changeTextBox.setEnabled(false);
            }
            else
            {
                if (changeTextBox.getText().isEmpty())
                    changeTextBox.setText("0.0");
                changeTextBox.setEnabled(true);
            }
        }
    }

    /**
     * Refills the profile location combo box. When the variable has no time series set, only
     * ALL_LOCATIONS is listed.
     */
    private void availableTypicalProfileVariablesComboBoxActionPerformed()
    {
        int selIndex = availableTypicalProfileVariablesComboBox.getSelectedIndex();
        if (selIndex < 0)
            return;
        typicalProfilelocationsComboBox.removeAllItems();
        typicalProfilelocationsComboBox.addItem(ALL_LOCATIONS);

        String name = (String)availableTypicalProfileVariablesComboBox.getSelectedItem();
        String id = whatIfScenarioFilters.getId(name);
        TimeSeriesSet timeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(id);
        if (timeSeriesSet != null)
            addLocations(typicalProfilelocationsComboBox, timeSeriesSet);
    }

    private TimeSeriesSet createLocationSubSet(Object id, TimeSeriesSet timeSeriesSet)
    {
        return createLocationSubSet(id, timeSeriesSet, locationCach);
    }

    /**
     * Looks up the chosen combo box entry in the given cache. A Location gives a single-location
     * subset and a LocationSet gives a subset over that set. Anything else, including
     * ALL_LOCATIONS or null, returns the time series set unchanged.
     */
    private TimeSeriesSet createLocationSubSet(Object id, TimeSeriesSet timeSeriesSet, HashMap<String, Object> cache)
    {
        Object locObject =  cache.get(id);
        if (locObject instanceof Location)
            return timeSeriesSet.createForLocations(((Location)locObject).asList());
        if (locObject instanceof LocationSet)
            return timeSeriesSet.createForLocations((LocationSet)locObject);
        return timeSeriesSet;
    }

    /**
     * Picks the cache by the identity of the combo box, clears it and appends entries without
     * clearing the combo box; callers remove the old items first. Qualifying nested location sets
     * come first in TreeSet order, then the locations valid at the system time, sorted. Entries
     * are keyed by name, so when a set and a location share a name the location wins in the cache.
     */
    private void addLocations(JComboBox comboBox, TimeSeriesSet timeSeriesSet)
    {
        final HashMap<String, Object> cache = comboBox == typicalProfilelocationsComboBox ? typicalProfileLocationCach : locationCach;
        cache.clear();
        final TreeSet<LocationSet> subLocationSets = new TreeSet<>();
        addSubLocationSets(timeSeriesSet.getLocationSet(), subLocationSets);

        for (LocationSet locationSet : subLocationSets)
        {
            comboBox.addItem(locationSet.getName());
            cache.put(locationSet.getName(), locationSet);
        }

        final Locations locations = timeSeriesSet.getLocations(environment.getSystemTime()).getSorted();
        for (int i = 0, n = locations.size(); i < n; ++i)
        {
            Location location = (Location)locations.get(i);
            comboBox.addItem(location.getName());
            cache.put(location.getName(), location);
        }
    }

    /**
     * Recursive, depth-first collection of nested sets. It stops at a null set, a set whose
     * constraint is not always valid, or a set with fewer than two nested sets. Example: A nests B
     * and C, B nests D and E, and C nests one set; the result is B, C, D and E. The collection
     * drops duplicates reached by two paths.
     */
    private static void addSubLocationSets(LocationSet set, Collection<LocationSet> res)
    {
        if (set == null) return;
        if (set.getConstraint() != Constraint.ALWAYS_VALID_CONSTRAINT) return;
        final LocationSets nestedLocationSets = set.getNestedLocationSets();
        if (nestedLocationSets.isEmpty()) return;
        if (nestedLocationSets.size() == 1) return;
        
        for (int i = 0, n = nestedLocationSets.size(); i < n; ++i)
        {
            LocationSet locationSet = nestedLocationSets.get(i);
            res.add(locationSet);
            addSubLocationSets(locationSet, res);
        }
    }

    /**
     * For the same variable as the profile already being edited, it reapplies the chosen location
     * to that profile's time series set. Otherwise it builds a new profile: a location subset, a
     * header taken from the first location, and, for a regular time step, an array spanning the
     * relative view period around the system time. The system time is first moved back to a valid
     * step time.
     */
    private void typicalProfileEditbuttonActionPerformed()
    {
        final int selIndex = availableTypicalProfileVariablesComboBox.getSelectedIndex();
        if (selIndex < 0)
            return;

        final String name = (String) availableTypicalProfileVariablesComboBox.getSelectedItem();
        final String id = whatIfScenarioFilters.getId(name);

        if (profileDataSet!=null && profileDataSet.getVariable().equals(id))
        {
            profileDataSet.setTimeSeriesSet(createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), profileDataSet.getTimeSeriesSet(), typicalProfileLocationCach));
        }
        else
        {
            TimeSeriesSet timeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(id);
            // Returns silently when the variable has no time series set. A null header is logged
            // as a warning instead.
            if (timeSeriesSet == null)
                return;
            timeSeriesSet = createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), timeSeriesSet, typicalProfileLocationCach);
            RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();

            TimeSeriesHeader fewsTimeSeriesHeader = getFewsTimeSeriesHeader(timeSeriesSet);
            if (fewsTimeSeriesHeader == null)
            {
                log.warn("Could not retrieve TimeSeries header for time series set: " + timeSeriesSet);
                return;
            }
            final TimeSeriesArray seriesFloatArray = new TimeSeriesArray(fewsTimeSeriesHeader, timeSeriesSet.getTimeStep(), 10);
            if (timeSeriesSet.getTimeStep().isRegular())
            {
                TimeStep timeStep = timeSeriesSet.getTimeStep();
                long time = environment.getSystemTime();
                if (!timeStep.isValidTime(time))
                    time = timeStep.previousTime(time);
                seriesFloatArray.ensurePeriod(relativePeriod.getPeriod(time));
            }

            profileDataSet = new WhatIfScenarioTypicalProfileDataSet(id, seriesFloatArray, timeSeriesSet, true);
        }
        // isEditing stays true only for the duration of the modal dialog. This pauses the refresh
        // timer and makes the profile view editable.
        isEditing = true;
        displayEventAction(new WhatIfDisplayEvent(0, profileDataSet));
        isEditing = false;
    }

    /**
     * A specific location (index above 0) restricts the set; ALL_LOCATIONS keeps the whole set.
     * The operator falls back to index 0 when none is selected. An empty value field gives
     * -9999.0, and an unparseable one gives 0.0; for example "1,5" fails to parse and becomes 0.0.
     * The row is added only when a scenario is selected.
     */
    private void addTransformationButtonActionPerformed()
    {
        if (transformationsTableBean != null)
        {
            int selIndex = availableTransformationVariablesComboBox.getSelectedIndex();
            if (selIndex >= 0)
            {
                String varname = (String)availableTransformationVariablesComboBox.getSelectedItem();
                String id = whatIfScenarioFilters.getId(varname);
                TimeSeriesSet timeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(id);
                if (locationsComboBox.getSelectedIndex() > 0)
                    timeSeriesSet = createLocationSubSet(locationsComboBox.getSelectedItem(), timeSeriesSet);
                String operator = WhatIfScenarioUtil.getOperatorName(0);
                if (operationComboBox.getSelectedIndex()>=0)
                    operator = (String)operationComboBox.getSelectedItem();
                double value = -9999.0;
                if (!changeTextBox.getText().isEmpty())
                {
                    try
                    {
                        value = Double.parseDouble(changeTextBox.getText());
                    }
                    catch(Exception e)
                    {
                        value = 0.0;
                    }
                }
                WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
                if (dataSet != null)
                {
                    dataSet.addTransformationVariable(id, operator, value, timeSeriesSet);
                    transformationsTableBean.addRow();
                }
            }
        }
    }

    /**
     * Needs a profile created through Edit, and the chosen variable must still match it. Choosing
     * a specific location renames the profile's variable to id, separator and location name,
     * corrected by WhatIfScenarioUtil, and narrows its set. When addTypicalProfileVariable returns
     * false no row is added and a message is shown. The profile is cleared only when a scenario
     * was selected.
     */
    private void addTypicalProfileButtonActionPerformed()
    {
        if (profileDataSet==null)
        {
            JOptionPane.showMessageDialog(environment.getExplorerFrame(), MESSAGES.getString("WhatIfScenarioDialog.32"),
                    MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        final String varname = (String) availableTypicalProfileVariablesComboBox.getSelectedItem();
        String id = whatIfScenarioFilters.getId(varname);
        if (profileDataSet.getVariable().equals(id))
        {
            if (typicalProfilelocationsComboBox.getSelectedIndex() > 0)
            {
                String name = (String)typicalProfilelocationsComboBox.getSelectedItem();
                TimeSeriesSet seriesSet = createLocationSubSet(name, profileDataSet.getTimeSeriesSet(), typicalProfileLocationCach);

                if (!name.equals(ALL_LOCATIONS))
                {
                    id += VARIABLE_LOCATION_SEPARATOR + name;
                    id = WhatIfScenarioUtil.getCorrectedVariableId(id);

                    profileDataSet.setVariable(id);
                    profileDataSet.setTimeSeriesSet(seriesSet);
                }
            }
            final WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
            if (dataSet != null)
            {
                if (dataSet.addTypicalProfileVariable(profileDataSet))
                    typicalProfileTableBean.addRow();
                else
                    JOptionPane.showMessageDialog(environment.getExplorerFrame(), MESSAGES.getString("WhatIfScenarioDialog.TypicalProfileUpdated"),
                            MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
                profileDataSet = null;
            }
        }
        else
        {
            JOptionPane.showMessageDialog(environment.getExplorerFrame(), MESSAGES.getString("WhatIfScenarioDialog.variableChange"),
                    MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Selecting the placeholder passes the first index check, but its handler has emptied the
     * version combo box, so the second check returns. A version missing from the map throws.
     * Otherwise the file is stored with both its stored version and its original version.
     */
    private void addModuleParFileActionPerformed()
    {
        if (moduleParameterTableBean != null)
        {
            int selIndex = moduleParameterComboBox.getSelectedIndex();
            if (selIndex < 0)
                return;
            final String file = (String) moduleParameterComboBox.getSelectedItem();

            selIndex = moduleParameterVersionComboBox.getSelectedIndex();
            if (selIndex < 0)
                return;
            final String originalVersion = (String) moduleParameterVersionComboBox.getSelectedItem();
            if (!moduleParVersionMap.containsKey(originalVersion))
                throw new RuntimeException(originalVersion + " Orginal File Version not found in record of Module Parameters ");

            final String version = moduleParVersionMap.get(originalVersion);
            final WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
            if (dataSet != null)
            {
                dataSet.addModuleParameterFile(file, version, originalVersion);
                moduleParameterTableBean.addRow();
            }
        }
    }

    /**
     * Same flow as addModuleParFileActionPerformed, using the data set combo boxes and
     * moduleDataSetVersionMap.
     */
    private void addModuleDataSetFileActionPerformed()
    {
        if (moduleDataSetTableBean != null)
        {
            int selIndex = moduleDataSetComboBox.getSelectedIndex();
            if (selIndex < 0)
                return;

            final String file = (String) moduleDataSetComboBox.getSelectedItem();

            selIndex = moduleDataSetVersionComboBox.getSelectedIndex();
            if (selIndex < 0)
                return;

            final String originalVersion = (String) moduleDataSetVersionComboBox.getSelectedItem();
            if (!moduleDataSetVersionMap.containsKey(originalVersion))
                throw new RuntimeException(originalVersion + " Orginal File Version not found in record of Module Parameters ");

            final String version = moduleDataSetVersionMap.get(originalVersion);

            WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
            if (dataSet != null)
            {
                dataSet.addModuleDataSetFile(file, version, originalVersion);
                moduleDataSetTableBean.addRow();
            }
        }
    }

    /**
     * Rebuilds the scenario's whole Properties from every combo box on each change. Keys left at
     * the default entry (index 0) or with no selection are left out. Example: a at default and b
     * set to x gives {b=x}.
     */
    private void propertyComboBoxesActionPerformed(ActionEvent e)
    {
        if (propertyComboBoxesMap == null) return;
        WhatIfScenarioDataSet selectedWhatIfScenario = getSelectedWhatIfScenarioDataSet();
        if (selectedWhatIfScenario == null) return;

        final Properties.Builder builder = new Properties.Builder();
        for (Map.Entry<String, JComboBox<String>> entry : propertyComboBoxesMap.entrySet())
        {
            final String key = entry.getKey();
            final JComboBox<String> comboBox = entry.getValue();
            if (comboBox.getSelectedIndex() < 0 || comboBox.getSelectedIndex() == 0) continue;
            final String selectedValue = (String)comboBox.getSelectedItem();
            builder.addString(key, selectedValue);
        }
        Properties newProperties = builder.build();
        selectedWhatIfScenario.setProperties(newProperties);
    }

    /**
     * A cancelled or empty name does nothing. The name is cut to 64 characters before the
     * duplicate check, and the generated id is cut the same way. The new data set gets the name in
     * both name arguments. Selecting it by name fires the item listener, which shows the new
     * scenario.
     */
    private void addNewButtonActionPerformed()
    {
        String name = JOptionPane.showInputDialog(this, MESSAGES.getString("WhatIfScenarioDialog.33"),
            MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
        if (name == null) return;
        if (name.isEmpty()) return;
        name = TextUtils.left(name, 64);
        if (whatIfScenarioDataSets.checkForDuplicateDataSetName(name))
        {
            JOptionPane.showMessageDialog(environment.getExplorerFrame(), MESSAGES.getString("WhatIfScenarioDialog.31"),
                    MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        String id = getUniqueScenarioId();
        if (id == null) return;
        if (id.isEmpty()) return;

        id = TextUtils.left(id, 64);
        WhatIfScenarioDataSet dataSet = new WhatIfScenarioDataSet(id, name, name);
        whatIfScenarioDataSets.addWhatIfScenarioDataSet(dataSet);
        reloadWhatIfScenariosComboBox();
        whatIfScenariosComboBox.setSelectedItem(name);
    }

    /**
     * Same prompt, truncation and duplicate rules as Add New, but the new data set is built from
     * the selected scenario. Nothing happens when no scenario is selected.
     */
    private void copyAsButtonActionPerformed()
    {
        String selectedWhatIfScenario = (String) whatIfScenariosComboBox.getSelectedItem();
        String selectedId = getScenarioId(selectedWhatIfScenario);

        if(selectedId!=null)
        {
            WhatIfScenarioDataSet oldDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedId);
            String name = JOptionPane.showInputDialog(this, MESSAGES.getString("WhatIfScenarioDialog.33"),
                    MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
            if (name == null) return;
            if (name.isEmpty()) return;
            name = TextUtils.left(name, 64);
            if (whatIfScenarioDataSets.checkForDuplicateDataSetName(name))
            {
                JOptionPane.showMessageDialog(environment.getExplorerFrame(), MESSAGES.getString("WhatIfScenarioDialog.31"),
                        MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            String newId = getUniqueScenarioId();
            if (newId == null) return;
            if (newId.isEmpty()) return;
            newId = TextUtils.left(newId, 64);
            WhatIfScenarioDataSet dataSet = new WhatIfScenarioDataSet(newId, name, name, oldDataSet);
            whatIfScenarioDataSets.addWhatIfScenarioDataSet(dataSet);
            reloadWhatIfScenariosComboBox();
            whatIfScenariosComboBox.setSelectedItem(name);
        }
    }

    /**
     * isEditing stops the timer from refreshing while the modal visibility editor is open. After
     * it closes, deletions are processed and flagged dirty, visibility changes are checked, and
     * refresh runs at once instead of waiting for a timer tick.
     */
    private void editVisibilityButtonActionPerformed()
    {
        isEditing = true;
        VisibilityEditorDialog visibilityEditorDialog = new VisibilityEditorDialog(WindowUtils.getParentFrame(this),
                true, environment, whatIfScenarioDataSets.getSorted());
        visibilityEditorDialog.setVisible(true);
        checkForDeletion();
        checkForVisibilityChange();
        isEditing = false;
        try
        {
            refresh();
        }
        catch (ValidationException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Redraws the selected scenario after saving, so fields of scenarios that are now saved become
     * read-only. setCursor(null) makes the panel use its parent's cursor again.
     */
    private void saveButtonAllActionPerformed()
    {
        saveAllScenarios();
        updateUI(getSelectedWhatIfScenarioDataSet());
        updateButtons();
        setCursor(null);
    }

    /**
     * Does nothing without a selection. A non-empty message from saveScenario, such as a scenario
     * with no castor object, is shown to the user.
     */
    private void saveButtonActionPerformed()
    {
        int index = whatIfScenariosComboBox.getSelectedIndex();

        if (index < 0) return;
        try
        {
            String selectedWhatIfScenario = (String)whatIfScenariosComboBox.getSelectedItem();
            String selectedId = getScenarioId(selectedWhatIfScenario);

            WhatIfScenarioDataSet dataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedId);
            String msg = saveScenario(dataSet);
            if (!msg.isEmpty())
            {
                JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg,
                        MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
            }

        }
        catch (DataStoreException e)
        {
            throw new RuntimeException(e);
        }

        updateUI(getSelectedWhatIfScenarioDataSet());
        updateButtons();
        setCursor(null);
    }

    /**
     * The chooser starts at the region's default export file when that exists, otherwise at the
     * region directory. It keeps prompting until an export succeeds or the user cancels.
     * Directories and root entries are skipped silently, and failed exports show a warning before
     * the next prompt.
     */
    private void exportScenariosActionPerformed()
    {

        File defaultExportDir = new File(FewsInstance.getRegionDir(), "Export/WhatIfScenariosExport.XML");

        if (!defaultExportDir.exists())
            defaultExportDir = FewsInstance.getRegionDir();

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setApproveButtonText(MESSAGES.getString("WhatIfScenarioDialog.13"));
        fileChooser.setApproveButtonMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.13"));
        fileChooser.setCurrentDirectory(defaultExportDir);
        fileChooser.setDialogTitle(MESSAGES.getString("WhatIfScenarioDialog.34"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        while (true)
        {
            int res = fileChooser.showDialog(this, null);
            if (res == JFileChooser.CANCEL_OPTION)
                return;
            if (fileChooser.getSelectedFile() != null)
            {
                if (!fileChooser.getSelectedFile().isDirectory())
                {
                    if (!fileChooser.getFileSystemView().isRoot(fileChooser.getSelectedFile()))
                    {
                        String msg = exportWhatIfScenarioDataSets(fileChooser.getSelectedFile().getPath());
                        if (msg.length() == 0)
                            break;
                        else
                        {
                            JOptionPane.showMessageDialog(environment.getExplorerFrame(), MESSAGES.getString("WhatIfScenarioDialog.35") + fileChooser.getSelectedFile() + " : " + msg,
                                    MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refused while unsaved new scenarios exist, matching the disabled Import button. The chooser
     * starts at the region's Import/WhatIfScenarios folder when it exists. A successful import
     * only marks the panel dirty, and the timer redraws it. A failure has already shown its error
     * dialog inside importWhatIfScenarioDataSets and reopens the chooser.
     */
    private void importScenariosActionPerformed()
    {

        if (whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets())
        {
            log.error("Cannot import when there are unsaved whatif scenarios.");
            return;
        }
        File defaultImportDir = new File(FewsInstance.getRegionDir(), "Import/WhatIfScenarios");

        if (!defaultImportDir.exists())
            defaultImportDir = FewsInstance.getRegionDir();

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setApproveButtonText(MESSAGES.getString("WhatIfScenarioDialog.12"));
        fileChooser.setApproveButtonMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.12"));
        fileChooser.setCurrentDirectory(defaultImportDir);
        fileChooser.setDialogTitle(MESSAGES.getString("WhatIfScenarioDialog.36"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        while (true)
        {
            int res = fileChooser.showOpenDialog(this);
            if (res == JFileChooser.CANCEL_OPTION)
                return;
            if (fileChooser.getSelectedFile() != null)
            {
                if (fileChooser.getSelectedFile().exists() && !fileChooser.getSelectedFile().isDirectory())
                {
                    if (!fileChooser.getFileSystemView().isRoot(fileChooser.getSelectedFile()))
                    {
                        String msg = importWhatIfScenarioDataSets(fileChooser.getSelectedFile().getPath(), config);
                        if (msg.isEmpty())
                        {
                            guiDirty = true;
                        }
                        if (msg.length() == 0)
                            break;
                    }
                }
            }
        }
    }

    // FewsExplorerPlugin implementation
    // -----------------------------------------------------------------------------------------------------------------

    public void run(FewsEnvironment environment, String arguments) throws Exception
    {
        // The environment and its data store and system activity descriptor are used later, for
        // example by getFewsTimeSeriesHeader, so missing ones are rejected before anything is
        // built.
        if (environment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
        if (environment.getDataStore() == null) throw new IllegalArgumentException("datastore is null");
        if (environment.getSelection() == null) throw new IllegalArgumentException("selection is null");
        if (environment.getSystemActivityDescriptor() == null) throw new IllegalArgumentException("systemactivitydescriptor is null");

        this.environment = environment;
        initialize(arguments);
    }

    public JComponent getGUI()
    {
        // Builds a new container on each call. A Swing component has one parent, so a second call
        // moves the header and tab panels into the new container.
        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(whatIfScenarioDescriptorPanel, BorderLayout.NORTH);
        contentPanel.add(tabPanel, BorderLayout.CENTER);
        contentPanel.setPreferredSize(new Dimension(725, 450));
        return contentPanel;
    }

    public JComponent getStatusBar()
    {
        // No status bar and no default button are provided.
        return null;
    }

    public JToolBar getCommandRow()
    {
        // Built by jbInitToolBar during run; null before that.
        return toolBar;
    }

    public JButton getDefaultButton()
    {
        return null;
    }

    public ActionListener createHelpTopicListener()
    {
        // Opens the same help topic as the profile view dialog.
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 10, "What-if Scenario Display");
    }

    // other methods
    // -----------------------------------------------------------------------------------------------------------------

    public void dispose()
    {
        // The user is asked only once, and only when unsaved new scenarios exist. Any answer other
        // than Yes returns before cleanup, so the panel stays open.
        if (!disposed && whatIfScenarioDataSets != null && whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets())
        {
            int returnValue = JOptionPane.showConfirmDialog(environment.getExplorerFrame(), MESSAGES.getString("WhatIfScenarioDialog.38"),
                                                            MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (returnValue != JOptionPane.YES_OPTION)
            {
                return;
            }
        }

        disposed = true;
        // environment is null when dispose runs before run. In that case only the timer, if any,
        // is stopped and the base class is disposed.
        if (environment != null) environment.getDataStore().removeListeners(this);

        if (refreshTimer != null) refreshTimer.stop();

        final SynchManager synchManager = environment == null ? null : environment.getSynchManager();
        if (synchManager != null)
        {
            synchManager.removeSynchListener(this);
        }

        super.dispose();
    }

    public static Messages getLanguage()
    {
        // Shared message bundle. displayEventAction uses it for the profile dialog title.
        return MESSAGES;
    }

    /**
     * Returns null for a null set, for a set with no locations valid at the system time, or for a
     * null first location. The header comes from the first sorted location, through a view whose
     * period is the set's relative view period around the system time. Any failure is wrapped in a
     * RuntimeException.
     */
    private FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesSet timeSeriesSet)
    {
        if (timeSeriesSet == null)
            return null;

        Locations locations = timeSeriesSet.getLocations(environment.getSystemTime()).getSorted();
        if (locations.size() == 0)
            return null;

        Location location = (Location)locations.get(0);
        if (location == null)
            return null;

        RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();

        try
        {
            long systemTime = environment.getSystemTime();
            TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), systemTime);
            timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            timeSeriesView.setExtendIrregularTimeStepPeriod(true);

            return timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a fresh collection from the descriptors. It replaces the current one when there is
     * none yet or a full reload is flagged; otherwise it merges in only what
     * addWhatIfScenarioDataSet accepts, keeping local unsaved scenarios. createFromCastor may
     * itself null the collection and set guiDirty, so the replace branch and a redraw then follow
     * in the same call. Without additions or dirt only the buttons update.
     */
    private void refresh() throws ValidationException
    {
        boolean addNew = false;
        final long systemTime = environment.getSystemTime();
        WhatIfScenarioDataSets tempDataSets = createFromCastor(descriptors, config, systemTime, false);
        if (whatIfScenarioDataSets != null && !whatifScenarioRefresh)
        {
            Iterator<WhatIfScenarioDataSet> iterator = tempDataSets.iterator();
            while (iterator.hasNext())
            {
                WhatIfScenarioDataSet tempDataSet = iterator.next();
                if (whatIfScenarioDataSets.addWhatIfScenarioDataSet(tempDataSet))
                    addNew = true;
            }
        }
        else
        {
            this.whatIfScenarioDataSets = tempDataSets;
            addNew = true;
        }
        if (addNew || guiDirty)
        {
            displayWhatIfScenariosDescription();
            updateButtons();
            updateUI(getSelectedWhatIfScenarioDataSet());
        }
        else
        {
            updateButtons();
        }
    }


    /**
     * Descriptors whose id starts with an underscore, or that are pending deletion, are skipped.
     * For the first descriptor without a scenario it reloads the descriptors once and restarts
     * with alreadyReloaded set, so it recurses at most one level. A second miss is logged and
     * skipped. For duplicate ids the first one is kept.
     */
    private WhatIfScenarioDataSets createFromCastor(WhatIfScenarioDescriptors descriptors, Config config, long timeZero, boolean alreadyReloaded)
    {
        LinkedHashMap<String, WhatIfScenarioDataSet> map = new LinkedHashMap<>();
        boolean anyRecordsForDeletion = false;
        for (WhatIfScenarioDescriptor descriptor : descriptors)
        {
            WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();

            if (descriptor.getId().startsWith("_") || descriptor.isPendingDeletion())
                continue;

            if (whatIfScenario == null)
            {
                if (!alreadyReloaded)
                {
                    log.info("What if scenario descriptors appear to be out of data. Refreshing now. Could not load " + descriptor.getId());
                    this.descriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
                    this.whatIfScenarioDataSets = null;
                    this.guiDirty = true;
                    return createFromCastor(this.descriptors, config, timeZero, true);
                }
                else
                {
                    log.error("Whatifscenario no found in database, even after refresh " + descriptor.getId());
                    continue;
                }
            }

            WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenario.getCastorObject();
            WhatIfScenarioDataSet dataSet;
            try
            {
                dataSet = WhatIfScenarioDataSet.createFromCastor(whatIfScenarioComplexType, config, timeZero);
            }
            catch (ValidationException e)
            {
                log.info("WhatifScenario "+whatIfScenarioComplexType.getName()+" is Marked for Deletion, Reason : "+ExceptionUtils.getMessage(e));
                final String whatIfScenarioId = whatIfScenarioComplexType.getId();
                descriptors.remove(whatIfScenarioId);
                if (dataStore.getDataSource() != null)
                {
                    try
                    {
                        RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
                        recordRemover.markWhatIfScenarioForExpiryUpdate(new Date(VirtualTime.currentTimeMillis()), whatIfScenarioId);
                        recordRemover.updateExpiryTimes();
                        anyRecordsForDeletion = true;
                    }
                    catch (Exception e1)
                    {
                        String msg = "Error removing whatIfScenarios: " + ExceptionUtils.getMessage(e1);
                        JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg,
                                MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.ERROR_MESSAGE);
                    }
                }
                continue;
            }
            String id = dataSet.getId();
            if (map.get(id) != null || id.startsWith("_")) continue;
            map.put(id, dataSet);
        }

        if(environment.getSynchManager()!=null && anyRecordsForDeletion)
        {
            try
            {
                environment.getSynchManager().scheduleWhatIfScenariosUpload();
            }
            catch (SynchException e)
            {
                throw new RuntimeException(e);
            }
        }

        return new WhatIfScenarioDataSets(map);
    }
    /**
     * Stops at the first non-persistent scenario whose visibility changed and marks the panel
     * dirty.
     */
    private void checkForVisibilityChange()
    {
        Iterator<WhatIfScenarioDataSet> iterator = whatIfScenarioDataSets.iterator();
        while (iterator.hasNext())
        {
            WhatIfScenarioDataSet whatIfScenarioDataSet = iterator.next();
            if (whatIfScenarioDataSet != null &&
                    !whatIfScenarioDataSet.isPersistent() && whatIfScenarioDataSet.isVisibilityChanged())
            {
                guiDirty = true;
                return;
            }
        }
    }

    private void checkForDeletion()
    {
        // Six hours ahead: 3600000 ms per hour times 6 is 21,600,000 ms, which still fits in an
        // int.
        Date expiryTime = new Date(VirtualTime.currentTimeMillis() + 3600000 * 6);
        guiDirty = true;

        if (dataStore.getDataSource() != null)
        {
            try
            {
                RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);

                // Each non-persistent scenario marked for deletion gets the expiry time. Only when
                // marking succeeds is it saved and removed from both the working collection and
                // the descriptors. updateExpiryTimes runs once after the loop.
                for (WhatIfScenarioDataSet whatIfScenarioDataSet : whatIfScenarioDataSets.getSorted())
                {
                    if (whatIfScenarioDataSet != null &&
                            !whatIfScenarioDataSet.isPersistent() && whatIfScenarioDataSet.isMarkedForDeletion())
                    {
                        if (recordRemover.markWhatIfScenarioForExpiryUpdate(expiryTime, whatIfScenarioDataSet.getId()))
                        {
                            try
                            {
                                saveScenario(whatIfScenarioDataSet);
                            }
                            catch (DataStoreException e)
                            {
                                log.error("Error saving whatifscenario deletion info to database! " + e.getMessage(), e);
                            }
                            whatIfScenarioDataSets.remove(whatIfScenarioDataSet.getId());
                            descriptors.remove(whatIfScenarioDataSet.getId());
                        }
                    }
                }
                recordRemover.updateExpiryTimes();
            }
            catch (Exception e)
            {
                String msg = "Error removing whatIfScenarios: " + ExceptionUtils.getMessage(e);
                JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg,
                        MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.ERROR_MESSAGE);
            }
        }
        // An upload is scheduled whenever a synch manager exists, even when nothing was deleted.
        if(environment.getSynchManager()!=null)
        {
            try
            {
                environment.getSynchManager().scheduleWhatIfScenariosUpload();
            }
            catch (SynchException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public void synchStarted(SynchEvent synchEvent)
    {
    }

    public void synchProgressed(SynchEvent synchEvent)
    {
    }

    public void synchFailed(SynchEvent synchEvent)
    {
    }

    public void synchFinished(SynchEvent synchEvent)
    {
        // Only received data from an activity whose id contains WhatifScenarios (case-sensitive)
        // counts. It sets guiDirty but not whatifScenarioRefresh, so the timer merges instead of
        // reloading fully.
        if (synchEvent == null)
            return;

        if (synchEvent.isDataReceived())
        {
            if (synchEvent.getActivityId().contains("WhatifScenarios"))
            {
                guiDirty = true;
            }
        }
    }

    public void synchQueueEmpty(SynchEvent synchEvent)
    {
    }

    private String getUniqueScenarioId()
    {
        // The id is the session task run id, an underscore and the counter zero-padded to 7
        // digits. Example: counter 42 gives session_0000042. Counters with 7 or more digits are
        // used unpadded. The counter then advances.
        final String currentSessionId = environment.getSessionManager().getSession().getSessionTaskRunId();
        String theSeqString = Integer.toString(nextSeqNo);
        int len = theSeqString.length();
        int strlen = 7;
        if (len < strlen)
        {
            char buf[] = new char[strlen];
            for (int i = 0; i < strlen - len; i++)
            {
                buf[i] = '0';
            }
            theSeqString.getChars(0, len, buf, strlen - len);
            theSeqString = new String(buf);
        }
        String uniqueId = currentSessionId + "_" + theSeqString;
        ++nextSeqNo;
        return uniqueId;
    }

    private void whatIfScenarioRefreshListener(final WhatIfScenarioDescriptor whatIfScenarioDescriptor)
    {
        // Any refreshed descriptor, whichever it is, triggers a full reload on the next timer
        // tick.
        whatifScenarioRefresh = true;
        guiDirty = true;
    }

    private void whatIfScenarioRemoveListener(final WhatIfScenarioDescriptor whatIfScenarioDescriptor)
    {
        // A removed descriptor is handled the same way as a refreshed one: a full reload on the
        // next tick.
        whatifScenarioRefresh = true;
        guiDirty = true;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // set ConfigFile
    // -----------------------------------------------------------------------------------------------------------------

    public void setConfigFile(ConfigFile configFile)
    {
        // Takes effect only when called before run, because initialize resolves and reads the
        // configuration file once.
        this.configFile = configFile;
    }

}
