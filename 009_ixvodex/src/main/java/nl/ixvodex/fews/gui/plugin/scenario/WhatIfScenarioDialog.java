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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionsComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * State is split between the Swing widgets, the local whatIfScenarioDataSets list and the data
 * store's descriptors. The local list is the working copy that every edit goes into, and only
 * saveScenario and markForDeletion push anything back into descriptors. Most fields hold usable
 * values only after initialize has run, because run must supply the environment first.
 */
public class WhatIfScenarioDialog extends FewsPanel implements FewsExplorerPlugin, ConfigFileConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Inserted between a variable id and a location name when a user-defined profile is limited to
     * one location. The text it wraps comes from the message bundle.
     */
    private static final String VARIABLE_LOCATION_SEPARATOR = "_" + Messages.get("WhatIfScenarioDialog.0") + "_";
    private static final String TYPEDESCRIPTION = Messages.get("WhatIfScenarioDialog.1");
    /**
     * Always the first entry of both location combo boxes, so index 0 there means the whole time
     * series set. It is never put into locationCach, so createLocationSubSet returns the set
     * unchanged for it.
     */
    public static final String ALL_LOCATIONS = Messages.get("Global.AllLocations");
    /**
     * Set once dispose has passed its unsaved-changes prompt, so any later dispose call skips the
     * prompt.
     */
    private volatile boolean disposed = false;
    /**
     * Filters configuration file. setConfigFile may supply it before run; otherwise initialize
     * looks it up by the config name.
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
     * Maps each property key to its combo box. updatePropertiesPanel rebuilds it for editable
     * scenarios, and it is null when the selected scenario is read-only or nothing is selected.
     * propertyComboBoxesActionPerformed does nothing while it is null.
     */
    private Map<String, JComboBox<String>> propertyComboBoxesMap = null;

    private JToolBar toolBar;
    /**
     * Items are scenario names, not ids. getScenarioId maps a name back to its user-defined id.
     */
    private JComboBox whatIfScenariosComboBox = new JComboBox() {
        @Override
        public String getToolTipText() {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex >= 0) {
                // The tooltip is the full selected scenario name, with line breaks inserted at 100
                // characters so that long names wrap.
                return TextUtils.insertLineBreaks((String) getSelectedItem(), 100);
            }
            return super.getToolTipText();
        }
    };
    private JTextField whatIfScenarioDescriptionTextField = new JTextField();
    private JComboBox availableTransformationVariablesComboBox = new JComboBox() {
        @Override
        public String getToolTipText() {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex >= 0) {
                // The tooltip is the filter description of the selected variable, wrapped at 100
                // characters.
                return TextUtils.insertLineBreaks(whatIfScenarioFilters.getDescription((String) getSelectedItem()), 100);
            }
            return super.getToolTipText();
        }
    };
    private JComboBox locationsComboBox = new JComboBox() {
        @Override
        public String getToolTipText() {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex >= 0) {
                // Uses the variable last picked in the transformation variable combo, as stored by
                // availableVariablesComboBoxActionPerformed. Without one there are no locations to
                // list.
                TimeSeriesSet displayedTimeSeriesSet = currentTransformationVariable;
                if (displayedTimeSeriesSet == null) {
                    return super.getToolTipText();
                }
                Locations locations;
                // Index 0 is ALL_LOCATIONS, so every location of the set at the system time is
                // listed. Any other index is resolved through locationCach to a single location or
                // a location set.
                if (locationsComboBox.getSelectedIndex() == 0) {
                    locations = displayedTimeSeriesSet.getLocations(environment.getSystemTime()).getSorted();
                } else {
                    locations = createLocationSubSet(locationsComboBox.getSelectedItem(), displayedTimeSeriesSet).getLocations(environment.getSystemTime()).getSorted();
                }
                if (locations.size() == 0) {
                    return super.getToolTipText();
                }

                // Builds one line per location: the name, an underscore, then the description if
                // there is one, with lines joined by CRLF. For example, location A with
                // description upper and location B with none give A_upper, CRLF, B_ before the
                // text is wrapped at 100 characters.
                StringBuilder toolTipString = new StringBuilder();
                for (int i = 0; i < locations.size(); i++) {
                    Location location = locations.get(i);
                    toolTipString.append(location.getName()).append("_");
                    if (location.getDescription() != null) {
                        toolTipString.append(location.getDescription());
                    }
                    if (i < locations.size() - 1) {
                        toolTipString.append("\r\n");
                    }
                }
                return TextUtils.insertLineBreaks(toolTipString.toString(), 100);
            }
            return super.getToolTipText();
        }
    };
    private JComboBox operationComboBox = new JComboBox();
    private JTextField changeTextBox = new JTextField();
    private JComboBox availableTypicalProfileVariablesComboBox = new JComboBox() {
        @Override
        public String getToolTipText() {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex >= 0) {
                // Same rule as the transformation variable combo: the selected variable's filter
                // description, wrapped at 100 characters.
                return TextUtils.insertLineBreaks(whatIfScenarioFilters.getDescription((String) getSelectedItem()), 100);
            }
            return super.getToolTipText();
        }
    };
    /**
     * Maps a location or location-set name shown in a location combo box to its Location or
     * LocationSet. addLocations clears and refills it, so it only holds the entries of whichever
     * combo box was filled last.
     */
    private HashMap<String, Object> locationCach = new HashMap<>();
    private JComboBox typicalProfilelocationsComboBox = new JComboBox() {
        @Override
        public String getToolTipText() {
            int selectedIndex = getSelectedIndex();
            if (selectedIndex >= 0) {
                // Takes the time series set from the typical profile variable of the scenario
                // currently held in currentWhatifScenario, not from the variable picked in this
                // tab.
                TimeSeriesSet displayedTimeSeriesSet = currentWhatifScenario.getTypicalProfileVariable().getTimeSeriesSet();
                if (displayedTimeSeriesSet == null) {
                    return super.getToolTipText();
                }
                Locations locations;
                // Same listing rule as the transformation location tooltip: index 0 lists every
                // location of the set, and other indices list the matching subset.
                if (typicalProfilelocationsComboBox.getSelectedIndex() == 0) {
                    locations = displayedTimeSeriesSet.getLocations(environment.getSystemTime()).getSorted();
                } else {
                    locations = createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), displayedTimeSeriesSet).getLocations(environment.getSystemTime()).getSorted();
                }
                if (locations.size() == 0) {
                    return super.getToolTipText();
                }

                StringBuilder toolTipString = new StringBuilder();
                for (int i = 0; i < locations.size(); i++) {
                    Location location = locations.get(i);
                    toolTipString.append(location.getName()).append("_");
                    if (location.getDescription() != null) {
                        toolTipString.append(location.getDescription());
                    }
                    if (i < locations.size() - 1) {
                        toolTipString.append("\r\n");
                    }
                }
                return TextUtils.insertLineBreaks(toolTipString.toString(), 100);
            }
            return super.getToolTipText();
        }
    };

    private JButton addTransformationButton = new JButton();
    private JButton addTypicalProfileButton = new JButton();
    private JButton addModuleParFileButton = new JButton();
    private JButton addModuleDataSetFileButton = new JButton();
    /**
     * The table beans are created in jbInitOverviewPanel and refilled by updateUI whenever the
     * selected scenario changes. The add handlers call addRow after appending to the data set.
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
    private JComboBox moduleParameterComboBox = new JComboBox();
    private JComboBox moduleDataSetComboBox = new JComboBox();
    private JComboBox moduleParameterVersionComboBox = new JComboBox();
    private JComboBox moduleDataSetVersionComboBox = new JComboBox();

    private FewsEnvironment environment;
    private DataStore dataStore;
    private Config config;
    /**
     * Working copy of all scenarios shown in the dialog. createFromCastor builds it from
     * descriptors, refresh replaces or merges it, and the add, copy, import and deletion actions
     * edit it directly.
     */
    private WhatIfScenarioDataSets whatIfScenarioDataSets;
    /**
     * Data store view of stored scenarios. saveScenario adds or updates entries here, and
     * createFromCastor may replace the reference with a freshly fetched one.
     */
    private WhatIfScenarioDescriptors descriptors;
    /**
     * Parsed filters configuration. It supplies variable names, ids, time series sets,
     * descriptions, properties and enumerations for the combo boxes.
     */
    private WhatIfScenarioFilters whatIfScenarioFilters;

    private ConfigFiles<Type.Pars> moduleParFiles;
    /**
     * Maps each version label shown in the module parameter version combo to the config file
     * version stored in the scenario. It is rebuilt on every module parameter selection.
     */
    private HashMap<String, String> moduleParVersionMap;
    private ConfigFiles<Type.DataSets> moduleDataSetFiles;
    private HashMap<String, String> moduleDataSetVersionMap;
    /**
     * A user-defined profile that has been edited but not yet added to a scenario. The Edit button
     * creates it; the add button or the panel losing focus consumes it and sets it back to null.
     */
    private WhatIfScenarioTypicalProfileDataSet profileDataSet;
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    /**
     * Checks guiDirty every 500 ms on the Swing event thread, so the refresh runs there rather
     * than inside the data store listeners.
     */
    private Timer refreshTimer;
    /**
     * Raised by the listeners, by imports and by the deletion and visibility checks. The timer
     * clears it and calls refresh. refresh also redraws whenever the flag is still set, as after
     * editVisibilityButtonActionPerformed, which calls refresh directly.
     */
    private volatile boolean guiDirty;
    /**
     * Asks the next refresh to replace the working list with the stored one, keeping dirty local
     * scenarios, instead of merging into it. refresh clears it on entry.
     */
    private volatile boolean whatifScenarioRefresh;
    /**
     * True only while the profile editor is opened from the Edit button or while the visibility
     * editor is open. displayEventAction passes it to the profile panel as its editable flag.
     */
    private volatile boolean isEditing;
    /**
     * Static, so ids from getUniqueScenarioId keep counting up across every dialog instance in the
     * same JVM.
     */
    private static int nextSeqNo = 0;
    /**
     * Updated on each selection change. The typical profile location tooltip reads it.
     */
    private WhatIfScenarioDataSet currentWhatifScenario;
    /**
     * Time series set of the variable last chosen in the transformation variable combo. Only the
     * location tooltip reads it.
     */
    private TimeSeriesSet currentTransformationVariable;
    /**
     * These defaults apply until initialize reads the filters configuration. jbInitTabbedPanel
     * reads them, so they must be set before jbInit runs.
     */
    private boolean hideModuleDataSetPanel = false;
    private boolean hideModuleParameterFilesPanel = false;
    private boolean hidePropertiesPanel = true;

    /**
     * Constructs a new WhatIfScenarioDialog object.
     */
    public WhatIfScenarioDialog() throws HeadlessException {
        this(Messages.get("WhatIfScenarioDialog.2"));
    }

    /**
     * Constructs a new WhatIfScenarioDialog object with the specified title.
     */
    protected WhatIfScenarioDialog(String title) throws HeadlessException {
        super(title, FewsDialog.CloseAction.DONOTHING);
    }

    /**
     * Builds each part of the layout once. It also creates the table beans that updateUI fills, so
     * it has to run before the first refresh in initialize.
     */
    private void jbInit() throws Exception {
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
     * The transformation and user-defined profile tabs are always added. The data set, parameter
     * file and properties tabs are added only when their hide flags allow it, so tab positions
     * vary with configuration.
     */
    private void jbInitTabbedPanel() {
        JTabbedPane tabbedPane = new JTabbedPane();

        //transformation panel
        transformationPanel.setLayout(new BorderLayout());
        MnemonicUtils.addTab(tabbedPane, Messages.get("WhatIfScenarioDialog.3"), transformationPanel);

        //Typical profile panel
        typicalProfilePanel.setLayout(new BorderLayout());
        MnemonicUtils.addTab(tabbedPane, Messages.get("Global.UserDefinedProfile"), typicalProfilePanel);

        //Module datatset files
        if (!hideModuleDataSetPanel) {
            moduleDataSetFilePanel.setLayout(new BorderLayout());
            MnemonicUtils.addTab(tabbedPane, Messages.get("WhatIfScenarioDialog.4"), moduleDataSetFilePanel);
        }

        //Module par files
        if (!hideModuleParameterFilesPanel) {
            moduleParFilePanel.setLayout(new BorderLayout());
            MnemonicUtils.addTab(tabbedPane, Messages.get("WhatIfScenarioDialog.5"), moduleParFilePanel);
        }

        //properties panel
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(propertiesPanel);
        if (!hidePropertiesPanel) {
            final JPanel tmpPropertiesPanel = new JPanel();
            tmpPropertiesPanel.setLayout(new BorderLayout());
            // Placing the scroll pane in NORTH keeps the property rows at their preferred height
            // at the top of the tab instead of stretching them.
            tmpPropertiesPanel.add(scrollPane, BorderLayout.NORTH);
            MnemonicUtils.addTab(tabbedPane, Messages.get("WhatIfScenarioDialog.PropertiesTabTitle"), tmpPropertiesPanel);
        }

        tabPanel.setLayout(new BorderLayout());
        tabPanel.add(tabbedPane);
    }

    private void jbInitWhatIfScenarioDescriptors() {
        JLabel whatIfScenariosLabel = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.6"));
        whatIfScenariosLabel.setLabelFor(whatIfScenariosComboBox);
        whatIfScenariosLabel.setBounds(new Rectangle(SwingUtils.scale(15), SwingUtils.scale(55), SwingUtils.scale(600), SwingUtils.scale(20)));

        whatIfScenariosComboBox.setPreferredSize(new Dimension(SwingUtils.scale(600), SwingUtils.scale(20)));
        whatIfScenariosComboBox.setMaximumRowCount(16);
        // A combo box fires item events for both deselection and selection. So every change of
        // selection reruns updateUI and updateButtons, including the changes caused by
        // removeAllItems while the list is rebuilt.
        whatIfScenariosComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                whatIfScenariosComboBoxActionPerformed();
            }
        });
        whatIfScenariosComboBox.setToolTipText("HI ");

        JLabel description = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.7"));
        description.setBounds(new Rectangle(15, 100, 600, 20));
        description.setLabelFor(whatIfScenarioDescriptionTextField);
        // The description is written into the selected data set only when the field loses focus,
        // so typing alone changes nothing until focus moves.
        whatIfScenarioDescriptionTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                whatIfScenarioDescriptionTextFieldFocusLost();
            }
        });

        MnemonicUtils.setTextAndMnemonic(copyAsButton, Messages.get("WhatIfScenarioDialog.8"));
        copyAsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyAsButtonActionPerformed();
            }
        });

        MnemonicUtils.setTextAndMnemonic(addNewButton, Messages.get("WhatIfScenarioDialog.9"));
        addNewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addNewButtonActionPerformed();
            }
        });

        MnemonicUtils.setTextAndMnemonic(saveButton, Messages.get("WhatIfScenarioDialog.10"));
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveButtonActionPerformed();
            }
        });

        whatIfScenarioDescriptorPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.ipadx = 3;
        constraints.ipady = 3;

        // Three rows on a seven-column grid: the label in column 0, the wide control in columns 1
        // to 4 with most of the horizontal weight, and a button in columns 5 and 6. The save
        // button sits alone under the copy button.
        int x = 0;
        int y = 0;

        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        whatIfScenarioDescriptorPanel.add(whatIfScenariosLabel, constraints);
        x++;
        constraints.weightx = 10.0;
        constraints.gridwidth = 4;
        constraints.gridx = x;
        constraints.gridy = y;
        whatIfScenarioDescriptorPanel.add(whatIfScenariosComboBox, constraints);
        x += 4;
        constraints.weightx = 0.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        whatIfScenarioDescriptorPanel.add(addNewButton, constraints);

        x = 0;
        y++;
        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        whatIfScenarioDescriptorPanel.add(description, constraints);
        x++;
        constraints.weightx = 10.0;
        constraints.gridwidth = 4;
        constraints.gridx = x;
        constraints.gridy = y;
        whatIfScenarioDescriptorPanel.add(whatIfScenarioDescriptionTextField, constraints);
        x += 4;
        constraints.weightx = 0.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        whatIfScenarioDescriptorPanel.add(copyAsButton, constraints);

        x = 5;
        y++;
        constraints.weightx = 0.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        whatIfScenarioDescriptorPanel.add(saveButton, constraints);

        whatIfScenarioDescriptorPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
    }

    private void jbInitToolBar() {

        // A fresh button replaces the one created at field initialisation before it is wired up,
        // so the listener and the toolbar both refer to this instance.
        importScenariosButton = new JButton();

        MnemonicUtils.setTextAndMnemonic(saveAllButton, Messages.get("WhatIfScenarioDialog.11"));
        saveAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveButtonAllActionPerformed();
            }
        });

        MnemonicUtils.setTextAndMnemonic(importScenariosButton, Messages.get("WhatIfScenarioDialog.12"));
        importScenariosButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importScenariosActionPerformed();
            }
        });

        MnemonicUtils.setTextAndMnemonic(exportScenariosButton, Messages.get("WhatIfScenarioDialog.13"));
        exportScenariosButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportScenariosActionPerformed();
            }
        });

        MnemonicUtils.setTextAndMnemonic(editVisibilityButton, Messages.get("WhatIfScenarioDialog.39"));
        editVisibilityButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                editVisibilityButtonActionPerformed();
            }
        });

        List<JButton> commandButtons = new ArrayList<JButton>();
        commandButtons.add(editVisibilityButton);
        commandButtons.add(importScenariosButton);
        commandButtons.add(exportScenariosButton);
        commandButtons.add(saveAllButton);

        // Kept in toolBar so getCommandRow can hand it to the host. It is not part of the panel
        // returned by getGUI.
        toolBar = super.getStandardCommandRow(commandButtons);
        toolBar.setFloatable(false);
    }

    /**
     * Creates the four table beans and puts each one in the CENTER of its tab panel. The input
     * rows built by the other jbInit methods go into NORTH of the same panels.
     */
    private void jbInitOverviewPanel() {
        transformationsTableBean = new InitialTransformationTableBean();
        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.setPreferredSize(new Dimension(SwingUtils.scale(600), SwingUtils.scale(120)));
        panel1.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("WhatIfScenarioDialog.14")));
        panel1.add(transformationsTableBean, BorderLayout.CENTER);
        transformationPanel.add(panel1, BorderLayout.CENTER);

        typicalProfileTableBean = new WhatIfTypicalProfileTableBean();
        JPanel typicalProfileTablePanel = new JPanel(new BorderLayout());
        typicalProfileTablePanel.setPreferredSize(new Dimension(SwingUtils.scale(600), SwingUtils.scale(120)));
        typicalProfileTablePanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("WhatIfScenarioDialog.14")));
        typicalProfileTablePanel.add(typicalProfileTableBean, BorderLayout.CENTER);
        typicalProfilePanel.add(typicalProfileTablePanel, BorderLayout.CENTER);

        JPanel panelModuleParTable = new JPanel(new BorderLayout());
        panelModuleParTable.setPreferredSize(new Dimension(SwingUtils.scale(600), SwingUtils.scale(120)));
        panelModuleParTable.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("WhatIfScenarioDialog.15")));
        moduleParameterTableBean = new ModuleFilesTableBean();
        panelModuleParTable.add(moduleParameterTableBean, BorderLayout.CENTER);
        moduleParFilePanel.add(panelModuleParTable, BorderLayout.CENTER);

        JPanel panelDataSetParTable = new JPanel(new BorderLayout());
        panelDataSetParTable.setPreferredSize(new Dimension(SwingUtils.scale(600), SwingUtils.scale(120)));
        panelDataSetParTable.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("WhatIfScenarioDialog.16")));
        moduleDataSetTableBean = new ModuleFilesTableBean();
        panelDataSetParTable.add(moduleDataSetTableBean, BorderLayout.CENTER);
        moduleDataSetFilePanel.add(panelDataSetParTable, BorderLayout.CENTER);
    }

    /**
     * Opens a modal editor for a user-defined profile; other event objects are ignored. Because
     * the dialog is modal, setVisible blocks until the close button disposes it, and only then is
     * a profile of type 2 copied from its year profile to the entire period.
     */
    private void displayEventAction(WhatIfDisplayEvent displayEvent) {
        if (displayEvent.getEventObject() instanceof WhatIfScenarioTypicalProfileDataSet) {
            WhatIfScenarioTypicalProfileDataSet scenarioTypicalProfileDataSet = (WhatIfScenarioTypicalProfileDataSet) displayEvent.getEventObject();
            JDialog dialog = new JDialog(WindowUtils.getParentFrame(this), Messages.get("Global.UserDefinedProfile"), true);
            dialog.setSize(new Dimension(600, 650));
            WindowUtils.centerToScreen(dialog);

            Container cp = dialog.getContentPane();
            cp.setLayout(new BorderLayout());

            // Editable only while isEditing is set, which the Edit button does around this call.
            // Opening a profile from the table leaves it false.
            WhatIfScenarioTimeSeriesProfileViewPanel profileDataSetViewPanel = new WhatIfScenarioTimeSeriesProfileViewPanel(environment, whatIfScenarioFilters.isRelativeT0DateFormat(), null);
            profileDataSetViewPanel.setEditable(isEditing);
            profileDataSetViewPanel.setProfileData(scenarioTypicalProfileDataSet);

            // When the parent frame is a plugin frame, the root pane is passed as the button
            // panel's owner; otherwise this panel is passed.
            JButtonPanel buttonPanelProfileDataSet = new JButtonPanel(
                    (WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame) ? getRootPane() : this);
            buttonPanelProfileDataSet.addCloseButton(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // The profile panel's editor is told that focus is lost before disposal, so a
                    // value still being edited is handled before the dialog closes.
                    profileDataSetViewPanel.editorFocusLost();
                    dialog.dispose();
                }
            });
            ActionListener helpTopicListener = FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), "What-if Scenario Display");
            buttonPanelProfileDataSet.addHelpButton(helpTopicListener);
            cp.add(profileDataSetViewPanel, BorderLayout.CENTER);
            cp.add(buttonPanelProfileDataSet, BorderLayout.SOUTH);
            dialog.setVisible(true);
            if (scenarioTypicalProfileDataSet.getProfileType() == 2) {
                WhatIfScenarioUtil.copyYearProfileToEntirePeriod(scenarioTypicalProfileDataSet, environment);
            }
        }
    }

    private void jbInitTransformationPanel() {
        MnemonicUtils.setTextAndMnemonic(addTransformationButton, Messages.get("Global.AddToList"));
        addTransformationButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addTransformationButtonActionPerformed();
            }
        });
        // Stays disabled until updateUI enables it for an editable scenario.
        addTransformationButton.setEnabled(false);
        // Choosing a variable refills the location combo and reapplies the operator rule to the
        // change field.
        availableTransformationVariablesComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                availableVariablesComboBoxActionPerformed();
            }
        });
        availableTransformationVariablesComboBox.setMinimumSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        availableTransformationVariablesComboBox.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        locationsComboBox.setMinimumSize(new Dimension(300, 20));
        locationsComboBox.setPreferredSize(new Dimension(300, 20));
        locationsComboBox.setMaximumSize(new Dimension(300, 20));
        operationComboBox.setMinimumSize(new Dimension(50, 20));
        operationComboBox.setPreferredSize(new Dimension(50, 20));
        operationComboBox.setMaximumSize(new Dimension(50, 20));
        operationComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                operationComboBoxActionPerformed();
            }
        });
        changeTextBox.setMinimumSize(new Dimension(160, 20));
        // Enter in the change field acts like the add button, but only while that button is
        // enabled, so read-only scenarios cannot be changed from the keyboard either.
        changeTextBox.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && addTransformationButton.isEnabled()) {
                    addTransformationButtonActionPerformed();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });
        addTransformationButton.setMaximumSize(new Dimension(110, 27));
        addTransformationButton.setPreferredSize(new Dimension(110, 27));
        JPanel panel2 = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.ipadx = 3;
        constraints.ipady = 3;

        // Two rows, labels on top and controls below. The variable spans two columns, followed by
        // location, operator and change value; the add button sits in column 5 on the control row
        // only.
        int x = 0;
        int y = 0;

        //first row
        constraints.weightx = 1.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel variableChange = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.17"));
        variableChange.setLabelFor(availableTransformationVariablesComboBox);
        panel2.add(variableChange, constraints);

        x += 2;

        constraints.weightx = 1.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel location = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.18"));
        location.setLabelFor(locationsComboBox);
        panel2.add(location, constraints);

        x += 1;

        constraints.weightx = 1.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel operation = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.19"));
        operation.setLabelFor(operationComboBox);
        panel2.add(operation, constraints);

        x += 1;

        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel change = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.20"));
        change.setLabelFor(changeTextBox);
        panel2.add(change, constraints);

        x = 0;
        y++;

        //second row
        constraints.weightx = 1.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        panel2.add(availableTransformationVariablesComboBox, constraints);

        x += 2;

        constraints.weightx = 1.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel2.add(locationsComboBox, constraints);

        x += 1;

        constraints.weightx = 1.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel2.add(operationComboBox, constraints);

        x += 1;

        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel2.add(changeTextBox, constraints);

        x += 1;

        constraints.weightx = 0.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel2.add(addTransformationButton, constraints);

        panel2.setPreferredSize(new Dimension(800, 45));
        transformationPanel.add(panel2, BorderLayout.NORTH);
    }

    /**
     * A profile is first built with the Edit button and only then added with the add button. The
     * add button stays disabled until updateUI enables it.
     */
    private void jbInitTypicalProfilePanel() {
        MnemonicUtils.setTextAndMnemonic(addTypicalProfileButton, Messages.get("Global.AddToList"));
        addTypicalProfileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addTypicalProfileButtonActionPerformed();
            }
        });
        addTypicalProfileButton.setEnabled(false);
        availableTypicalProfileVariablesComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                availableTypicalProfileVariablesComboBoxActionPerformed();
            }
        });
        JButton editbutton = MnemonicUtils.createButton(Messages.get("WhatIfScenarioDialog.21"));
        editbutton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                typicalProfileEditbuttonActionPerformed();
            }
        });
        addTypicalProfileButton.setMaximumSize(new Dimension(100, 27));
        addTypicalProfileButton.setPreferredSize(new Dimension(100, 27));
        availableTypicalProfileVariablesComboBox.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        typicalProfilelocationsComboBox.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        editbutton.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.ipadx = 3;
        constraints.ipady = 3;

        int x = 0;
        int y = 0;

        //first row
        constraints.weightx = 5.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel variableChange = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.17"));
        variableChange.setLabelFor(availableTypicalProfileVariablesComboBox);
        panel1.add(variableChange, constraints);

        x += 2;

        constraints.weightx = 1.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel location = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.18"));
        location.setLabelFor(typicalProfilelocationsComboBox);
        panel1.add(location, constraints);

        x = 0;
        y++;

        //second row
        constraints.weightx = 5.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(availableTypicalProfileVariablesComboBox, constraints);

        x += 2;

        constraints.weightx = 1.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(typicalProfilelocationsComboBox, constraints);

        x += 1;

        constraints.weightx = 0.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(editbutton, constraints);

        x += 1;

        constraints.weightx = 1.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        // A blank label of fixed width in column 4 keeps the add button apart from the Edit
        // button.
        JLabel fillerCell = new JLabel("               ");
        fillerCell.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        panel1.add(fillerCell, constraints);

        x += 1;

        constraints.weightx = 0.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(addTypicalProfileButton, constraints);

        panel1.setPreferredSize(new Dimension(600, 45));
        typicalProfilePanel.add(panel1, BorderLayout.NORTH);
    }

    /**
     * The file combo gets a placeholder at index 0 later, in displayAvailableModuleDataSetFiles.
     * The version combo is filled only when a real file is chosen.
     */
    private void jbInitModuleDataSetPanel() {
        MnemonicUtils.setTextAndMnemonic(addModuleDataSetFileButton, Messages.get("Global.AddToList"));
        addModuleDataSetFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addModuleDataSetFileActionPerformed();
            }
        });
        addModuleDataSetFileButton.setEnabled(false);
        moduleDataSetComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moduleDataSetComboBoxActionPerformed();
            }
        });
        moduleDataSetComboBox.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        moduleDataSetVersionComboBox.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        addModuleDataSetFileButton.setMaximumSize(new Dimension(100, 27));
        addModuleDataSetFileButton.setPreferredSize(new Dimension(100, 27));

        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.ipadx = 3;
        constraints.ipady = 3;

        int x = 0;
        int y = 0;

        //first row
        constraints.weightx = 1.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel variableChange = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.22"));
        variableChange.setLabelFor(moduleDataSetComboBox);
        panel1.add(variableChange, constraints);

        x += 2;

        constraints.weightx = 0.5;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel location = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.23"));
        location.setLabelFor(moduleDataSetVersionComboBox);
        panel1.add(location, constraints);

        x = 0;
        y++;

        //second row
        constraints.weightx = 1.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(moduleDataSetComboBox, constraints);

        x += 2;

        constraints.weightx = 0.5;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(moduleDataSetVersionComboBox, constraints);

        // Moving to column 5 leaves column 4 empty, so the add button sits one column to the right
        // of the end of the version combo.
        x += 3;

        constraints.weightx = 0.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(addModuleDataSetFileButton, constraints);

        moduleDataSetFilePanel.add(panel1, BorderLayout.NORTH);
    }

    /**
     * Same layout and flow as the module data set row, driven by moduleParFiles and
     * moduleParVersionMap.
     */
    private void jbInitModuleParameterPanel() {
        MnemonicUtils.setTextAndMnemonic(addModuleParFileButton, Messages.get("Global.AddToList"));
        addModuleParFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addModuleParFileActionPerformed();
            }
        });
        addModuleParFileButton.setEnabled(false);
        moduleParameterComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moduleParameterComboBoxActionPerformed();
            }
        });
        addModuleParFileButton.setMaximumSize(new Dimension(100, 27));
        addModuleParFileButton.setPreferredSize(new Dimension(100, 27));
        moduleParameterComboBox.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        moduleParameterVersionComboBox.setPreferredSize(new Dimension(SwingUtils.scale(150), SwingUtils.scale(20)));
        JPanel panel1 = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.ipadx = 3;
        constraints.ipady = 3;

        int x = 0;
        int y = 0;

        //first row
        constraints.weightx = 1.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel variableChange = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.24"));
        variableChange.setLabelFor(moduleParameterComboBox);
        panel1.add(variableChange, constraints);

        x += 2;

        constraints.weightx = 0.5;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        JLabel location = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.25"));
        location.setLabelFor(moduleParameterVersionComboBox);
        panel1.add(location, constraints);

        x = 0;
        y++;

        //second row
        constraints.weightx = 1.0;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(moduleParameterComboBox, constraints);

        x += 2;

        constraints.weightx = 0.5;
        constraints.gridwidth = 2;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(moduleParameterVersionComboBox, constraints);

        x += 3;

        constraints.weightx = 0.0;
        constraints.gridwidth = 1;
        constraints.gridx = x;
        constraints.gridy = y;
        panel1.add(addModuleParFileButton, constraints);

        moduleParFilePanel.add(panel1, BorderLayout.NORTH);
    }

    /**
     * Rebuilds the properties tab for one scenario: a bold header row, then one row per property.
     * Scenarios that are old or already saved get plain labels and leave propertyComboBoxesMap
     * null. Editable ones get combo boxes whose changes are written straight back into the data
     * set.
     */
    private void updatePropertiesPanel(WhatIfScenarioDataSet whatIfScenarioDataSet) {
        assert whatIfScenarioDataSet != null;

        propertiesPanel.removeAll();
        propertyComboBoxesMap = null;

        final JPanel panel = new JPanel(new GridBagLayout());
        propertiesPanel.add(panel, BorderLayout.CENTER);

        final GridBagConstraints bagConstraints = new GridBagConstraints();
        bagConstraints.gridwidth = 1;
        bagConstraints.gridheight = 1;
        bagConstraints.ipadx = 3;
        bagConstraints.ipady = 3;
        bagConstraints.insets = new Insets(5, 5, 5, 10);
        bagConstraints.anchor = GridBagConstraints.LINE_START;
        bagConstraints.fill = GridBagConstraints.HORIZONTAL;
        bagConstraints.weightx = 0.0;
        bagConstraints.weighty = 0.0;

        int gridY = 0;
        // gridY++ hands out consecutive rows, so the header takes row 0 and the properties start
        // at row 1.
        bagConstraints.gridy = gridY++;
        bagConstraints.gridx = 0;
        final JLabel propertyTxt = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.Property"));
        propertyTxt.setFont(propertyTxt.getFont().deriveFont(Font.BOLD));
        panel.add(propertyTxt, bagConstraints);
        bagConstraints.gridx = 1;
        final JLabel valueTxt = MnemonicUtils.createLabel(Messages.get("WhatIfScenarioDialog.SelectedValue"));
        valueTxt.setFont(valueTxt.getFont().deriveFont(Font.BOLD));
        panel.add(valueTxt, bagConstraints);

        // A glue cell in column 2 takes all the extra width, keeping the key and value columns at
        // their preferred widths on the left.
        bagConstraints.gridx = 2;
        bagConstraints.weightx = 1.0;
        panel.add(Box.createHorizontalGlue(), bagConstraints);

        bagConstraints.weightx = 0.0;
        // The same editable rule, neither old nor saved, is used in updateUI and in the version
        // combo handlers.
        final boolean editable = !whatIfScenarioDataSet.isOld() && !whatIfScenarioDataSet.isSaved();
        final Properties properties = whatIfScenarioDataSet.getProperties();
        if (!editable) { //show properties in labels
            if (properties != null) {
                for (int i = 0; i < properties.size(); i++) {
                    final String key = properties.getKey(i);
                    final String stringValue = PropertyUtils.getPropertyAsString(properties, key);
                    bagConstraints.gridy = gridY++;
                    bagConstraints.gridx = 0;
                    panel.add(new JLabel(key), bagConstraints);
                    bagConstraints.gridx = 1;
                    panel.add(new JLabel(stringValue), bagConstraints);
                }
            }
        } else {  //show properties in combo boxes
            // Rows follow the map's order: configured properties first, in configuration order,
            // then any stored keys that are not configured, because the map is a LinkedHashMap.
            propertyComboBoxesMap = createPropertyComboBoxes(whatIfScenarioFilters.getProperties(), properties, whatIfScenarioFilters.getEnumerations());
            for (Map.Entry<String, JComboBox<String>> entry : propertyComboBoxesMap.entrySet()) {
                final String key = entry.getKey();
                final JComboBox<String> combo = entry.getValue();
                bagConstraints.gridy = gridY++;
                bagConstraints.gridx = 0;
                panel.add(new JLabel(key), bagConstraints);
                bagConstraints.gridx = 1;
                panel.add(combo, bagConstraints);
                // The listener is added only after createPropertyComboBoxes has set the initial
                // selections, so building the boxes does not write properties back.
                combo.addActionListener(this::propertyComboBoxesActionPerformed);
            }
        }
    }

    /**
     * @param propertiesCastor configured properties
     * @param properties       actual properties
     * @param enumerations     pre-defined enumerations
     * @return key to corresponding combo box where possible values for that key are filled
     */
    private static Map<String, JComboBox<String>> createPropertyComboBoxes(WhatIfScenarioFiltersPropertiesComplexType propertiesCastor,
                                                                          Properties properties, Map<String, String[]> enumerations) {
        // Each configured property gets a combo box holding the default entry at index 0, followed
        // by its enumeration values. For example, enumeration values a and b give default, a, b,
        // with index 0 selected. A configured key whose enumeration id is not defined is logged
        // and left out, and a repeated key keeps its first definition.
        final Map<String, JComboBox<String>> propertyComboBoxesMap = new LinkedHashMap<>();
        //create combo boxes for all possible values of all properties
        if (propertiesCastor != null) {
            for (int i = 0; i < propertiesCastor.getPropertyCount(); i++) {
                final WhatIfScenarioFiltersPropertyComplexType propertyCastor = propertiesCastor.getProperty(i);
                final String key = propertyCastor.getKey();
                if (propertyComboBoxesMap.containsKey(key)) {
                    //should never be the case if config is validated
                    continue;
                }
                final String enumerationId = propertyCastor.getEnumerationId();
                final String[] values = enumerations.get(enumerationId);
                if (values == null) {
                    log.error("Config.Error: Enumeration with id '" + enumerationId + "' is configured for property with key '" +
                            key + "' but is not defined in whatIfScenarioFilters configuration file.");
                    continue;
                }
                final JComboBox<String> comboBox = new JComboBox<>();
                comboBox.setEditable(false);
                comboBox.addItem(Messages.get("WhatIfScenarioDialog.DefaultValue")); //default value at first
                for (int j = 0; j < values.length; j++) {
                    comboBox.addItem(values[j]);
                }
                comboBox.setSelectedIndex(0);
                propertyComboBoxesMap.put(key, comboBox);
            }
        }

        //display selected values + make sure that all possibleValues are visible
        if (properties != null) {
            // Stored values then override the default selection. A value missing from its box is
            // appended first, so a stored c with box default, a, b becomes default, a, b, c with c
            // selected. A stored key with no configured property gets a box holding just the
            // default entry and its value.
            for (int i = 0; i < properties.size(); i++) {
                final String key = properties.getKey(i);
                final String stringValue = PropertyUtils.getPropertyAsString(properties, key);
                final JComboBox<String> comboBox = propertyComboBoxesMap.get(key);
                if (comboBox != null) {
                    if (!containsItem(comboBox, stringValue)) {
                        comboBox.addItem(stringValue); //make sure that the string value is properly rendered
                    }
                } else {
                    final JComboBox<String> copy = new JComboBox<>();
                    copy.setEditable(false);
                    copy.addItem(Messages.get("WhatIfScenarioDialog.DefaultValue")); //default value at first
                    copy.addItem(stringValue);
                    propertyComboBoxesMap.put(key, copy);
                }
                final JComboBox<String> combo = propertyComboBoxesMap.get(key);
                combo.setSelectedItem(stringValue);
            }
        }
        return propertyComboBoxesMap;
    }

    /**
     * Linear scan that compares each item with the given string using equals.
     */
    private static boolean containsItem(JComboBox comboBox, String item) {
        for (int j = 0; j < comboBox.getItemCount(); j++) {
            if (comboBox.getItemAt(j).equals(item)) {
                return true;
            }
        }
        return false;
    }

    //Enable/Disable buttons based on new changes in Scenario
    private void updateButtons() {
        // Import stays disabled while unsaved new scenarios exist, which is the same condition
        // importScenariosActionPerformed rejects.
        exportScenariosButton.setEnabled(whatIfScenarioDataSets.size() > 0);
        importScenariosButton.setEnabled(!whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets());
        saveAllButton.setEnabled(whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets() || whatIfScenarioDataSets.hasNewVisibilityEndTime());
        copyAsButton.setEnabled(whatIfScenarioDataSets.size() > 0);

        WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
        saveButton.setEnabled(whatIfScenarioDataSet != null
                && (whatIfScenarioDataSet.isNew() || whatIfScenarioDataSet.isChanged()));
    }

    //create and display whatif scenario selected in the list of combo box
    private void updateUI(WhatIfScenarioDataSet whatIfScenarioCastor) {

        // With no selection, every table and the properties tab are emptied and both the
        // transformation and profile add buttons are disabled. The module add buttons keep their
        // state.
        if (whatIfScenarioCastor == null) {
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
        final boolean editable = !whatIfScenarioCastor.isOld() && !whatIfScenarioCastor.isSaved();

        whatIfScenarioDescriptionTextField.setText(whatIfScenarioCastor.getDescription());
        // For an editable scenario with no description, the field is prefilled with its
        // user-defined id, or with TYPEDESCRIPTION when that id is empty too. The data set only
        // receives this text when the field later loses focus.
        if (editable && whatIfScenarioCastor.getDescription().isEmpty()) {
            if (!whatIfScenarioCastor.getUserDefinedId().isEmpty()) {
                whatIfScenarioDescriptionTextField.setText(whatIfScenarioCastor.getUserDefinedId());
            } else {
                whatIfScenarioDescriptionTextField.setText(TYPEDESCRIPTION);
            }
        }

        transformationsTableBean.init(whatIfScenarioCastor);
        addTransformationButton.setEnabled(editable);

        typicalProfileTableBean.init(whatIfScenarioCastor);
        // The table reports the clicked row index as the action command. The profile is looked up
        // by that index in the selected scenario and shown with isEditing false, and the table is
        // then told that its profile data changed.
        typicalProfileTableBean.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int displayedProfileIndex = Integer.parseInt(e.getActionCommand());
                WhatIfScenarioTypicalProfileDataSet scenarioTypicalProfileDataSet = getSelectedWhatIfScenarioDataSet().getTypicalProfileVariablesList().get(displayedProfileIndex);
                displayEventAction(new WhatIfDisplayEvent(0, scenarioTypicalProfileDataSet));
                typicalProfileTableBean.fireTypicalProfileDataChanged();
            }
        });
        addTypicalProfileButton.setEnabled(editable);

        moduleDataSetTableBean.init(whatIfScenarioCastor, whatIfScenarioCastor.getModuleDataSetList());
        // The module add buttons are only touched when their file combo has items; after
        // initialize the combo holds at least the placeholder.
        if (moduleDataSetComboBox.getModel().getSize() > 0) {
            addModuleDataSetFileButton.setEnabled(editable);
        }

        moduleParameterTableBean.init(whatIfScenarioCastor, whatIfScenarioCastor.getModuleParameterList());
        if (moduleParameterComboBox.getModel().getSize() > 0) {
            addModuleParFileButton.setEnabled(editable);
        }

        updatePropertiesPanel(whatIfScenarioCastor);
    }

    //initialize the whatifscenario dialog
    private void initialize(String configName) throws Exception {
        // The refresh flag starts cleared, so the first refresh takes its replace branch only
        // because whatIfScenarioDataSets is still null.
        this.whatifScenarioRefresh = false;
        dataStore = environment.getDataStore();
        config = dataStore.getConfig();
        // A config file passed through setConfigFile wins. Otherwise the display config file is
        // looked up by config name and this class.
        if (configFile == null) {
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, configName, getClass());
        }
        // Only done for an embedded local data source outside in-memory test stores.
        // Initialization goes on after the one-second join even if the refresh has not finished.
        if (!dataStore.isInMemoryTestDataStore() && dataStore.getDataSource().getLocal().isEmbedded()) {
            // refresh the data store in the background, waiting at most one second
            try {
                ExtendedThread refreshThread = ThreadUtils.newThread(() -> {
                    try {
                        dataStore.refresh();
                    } catch (DataStoreException e1) {
                        log.error("Error during removal of whatIfScenarios or refresh %s", e1);
                    }
                }, "_WhatIfScenarioDialog_datastoreRefresh");
                refreshThread.start();
                refreshThread.join(1000);
            } catch (Exception e) {
                log.error("Error during removal of whatIfScenarios or refresh %s", e);
            }
        }
        descriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        // The filters file is read before jbInit because the three hide flags below decide which
        // tabs jbInitTabbedPanel creates.
        WhatIfScenarioFiltersComplexType whatIfScenarioFiltersCastor = (WhatIfScenarioFiltersComplexType) configFile.unmarshal(WhatIfScenarioFiltersComplexType.class);
        // A panel is hidden as soon as its element is present in the configFiles section, whatever
        // its value. Without a configFiles section both panels stay visible.
        hideModuleDataSetPanel = whatIfScenarioFiltersCastor.getConfigFiles() != null? whatIfScenarioFiltersCastor.getConfigFiles().getHideModuleDataSetFilesPanel()!=null: false;
        hideModuleParameterFilesPanel = whatIfScenarioFiltersCastor.getConfigFiles() != null? whatIfScenarioFiltersCastor.getConfigFiles().getHideModuleParameterFilesPanel()!=null: false;
        // The properties tab is shown only when the configuration explicitly turns it on.
        hidePropertiesPanel = !whatIfScenarioFiltersCastor.getPropertiesTabVisible();
        this.whatIfScenarioFilters = WhatIfScenarioFilters.createFromCastor(whatIfScenarioFiltersCastor,
                environment.getRegionConfig(), TimeZoneUtils.GMT, configFile);
        jbInit();
        // Both variable combos list the same sorted names, but the profile combo keeps only
        // variables whose time step is regular.
        displayAvailableTransformationVariables(whatIfScenarioFilters);
        displayAvailableTypicalTransformationVariables(whatIfScenarioFilters);
        // Operators are added in index order, so a combo index equals the operator index that
        // WhatIfScenarioUtil uses. operationComboBoxActionPerformed relies on this for index 6.
        for (int i = 0; i < WhatIfScenarioUtil.getNumberOfOperators(); i++) {
            operationComboBox.addItem(WhatIfScenarioUtil.getOperatorName(i));
        }

        moduleParFiles = environment.getDataStore().getConfig().getModuleParFiles();
        displayAvailableModuleParameterFiles(moduleParFiles);
        moduleDataSetFiles = environment.getDataStore().getConfig().getModuleDataSetFiles();
        displayAvailableModuleDataSetFiles(moduleDataSetFiles);

        // The first refresh builds whatIfScenarioDataSets from the descriptors and fills the
        // scenario combo. The button and UI updates below assume that list is no longer null.
        refresh();

        // The flag is cleared before refreshing, so a flag raised during a refresh triggers
        // another refresh on the next tick. A ValidationException is rethrown unchecked from the
        // timer callback.
        refreshTimer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (guiDirty) {
                    guiDirty = false;
                    try {
                        refresh();
                    } catch (ValidationException ve) {
                        throw new RuntimeException(ve.getMessage(), ve);
                    }
                }
            }
        });
        refreshTimer.start();

        // Both listeners only set flags; the actual work happens on the next timer tick.
        descriptors.addWhatIfScenarioRemovedListener(this,
                whatIfScenarioDescriptor -> whatIfScenarioRemoveListener((WhatIfScenarioDescriptor) whatIfScenarioDescriptor));

        descriptors.addWhatIfScenarioRefreshListener(this,
                whatIfScenarioDescriptor -> whatIfScenarioRefreshListener((WhatIfScenarioDescriptor) whatIfScenarioDescriptor));

        updateButtons();
        updateUI(getSelectedWhatIfScenarioDataSet());

        // When the panel loses focus, a profile built with Edit but never added is pushed into the
        // profile table and dropped.
        addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (profileDataSet != null) {
                    typicalProfileTableBean.updateVariableTypicalProfileList(profileDataSet);
                    profileDataSet = null;
                }
            }
        });
        // Shown last, once the data, combo boxes, timer and listeners are ready.
        showDialog();
    }

    /**
     * Resolves the selected name to its user-defined id and then to the data set. getScenarioId is
     * called even with no selection; a null name gives null, and the index check then returns
     * null.
     */
    private WhatIfScenarioDataSet getSelectedWhatIfScenarioDataSet() {
        int selectedIndex = whatIfScenariosComboBox.getSelectedIndex();
        String id = getScenarioId((String) whatIfScenariosComboBox.getSelectedItem());
        if (selectedIndex >= 0) {
            return whatIfScenarioDataSets.getWhatIfScenarioDataSet(id);
        }
        return null;
    }

    //This method displays Scenario descriptions
    private void displayWhatIfScenariosDescription() {

        // The current selection is remembered by user-defined id rather than by index, so it
        // survives a reordering of the sorted list. If it is gone, the first item is selected.
        String name = (String) whatIfScenariosComboBox.getSelectedItem();

        String preferredHello = null;
        if (whatIfScenarioDataSets.getWhatIfScenarioDataSetForName(name) != null) {
            preferredHello = getScenarioId(name);
        }

        int preferredIndex = 0;
        if (whatIfScenariosComboBox.getItemCount() > 0) {
            whatIfScenariosComboBox.removeAllItems();
        }
        // A scenario is listed only if it is visible, its visibility end time is still after the
        // system time, and it is not marked for deletion. For example, one whose end time equals
        // the system time is left out.
        for (WhatIfScenarioDataSet whatIfScenarioDataSet : whatIfScenarioDataSets.getSorted()) {
            if (whatIfScenarioDataSet.isVisible() && environment.getSystemTime() < whatIfScenarioDataSet.getVisibilityEndTime()
                    && !whatIfScenarioDataSet.isMarkedForDeletion()) {
                String id = whatIfScenarioDataSet.getUserDefinedId();
                String item = whatIfScenarioDataSet.getName();
                whatIfScenariosComboBox.addItem(item);
                if (preferredHello != null && id.equals(preferredHello)) {
                    preferredIndex = whatIfScenariosComboBox.getItemCount() - 1;
                }
            }
        }
        if (whatIfScenariosComboBox.getItemCount() > 0) {
            whatIfScenariosComboBox.setSelectedIndex(preferredIndex);
        }

    }

    //This method reloads the scenarios combo box.  A side effect of this action is that item listeners will be fired
    private void reloadWhatIfScenariosComboBox(boolean updateAnalysts) {
        // Unlike displayWhatIfScenariosDescription, this restores the previous name only when
        // updateAnalysts is true. The add and copy handlers pass false and select the new scenario
        // themselves.
        String outSelected = (whatIfScenariosComboBox.getSelectedIndex() >= 0) ? (String) whatIfScenariosComboBox.getSelectedItem() : null;
        whatIfScenariosComboBox.removeAllItems();
        for (WhatIfScenarioDataSet scenarioDataSet : whatIfScenarioDataSets.getSorted()) {
            if (scenarioDataSet.isVisible() && environment.getSystemTime() < scenarioDataSet.getVisibilityEndTime()
                    && !scenarioDataSet.isMarkedForDeletion()) {
                String item = scenarioDataSet.getName();
                whatIfScenariosComboBox.addItem(item);
            }
        }
        if (outSelected != null && updateAnalysts) whatIfScenariosComboBox.setSelectedItem(outSelected);
    }

    //This method displays available transformations variables
    private void displayAvailableTransformationVariables(WhatIfScenarioFilters whatIfScenarioFilters) {
        // Names are added in alphabetical order from Arrays.sort, whatever order the configuration
        // uses.
        ArrayList<String> keys = whatIfScenarioFilters.getVariableNames();
        String[] sortedKeys = keys.toArray(new String[keys.size()]);
        Arrays.sort(sortedKeys);
        for (String sortedKey : sortedKeys) {
            availableTransformationVariablesComboBox.addItem(sortedKey);
        }
    }

    //This method displays available typical transformations variables
    private void displayAvailableTypicalTransformationVariables(WhatIfScenarioFilters whatIfScenarioFilters) {
        ArrayList<String> keys = whatIfScenarioFilters.getVariableNames();
        String[] sortedKeys = keys.toArray(new String[keys.size()]);
        Arrays.sort(sortedKeys);
        for (String sortedKey : sortedKeys) {
            // Each name is mapped to its id and then to its time series set, and only sets with a
            // regular time step are offered.
            TimeSeriesSet timeSeriesSetTmp = whatIfScenarioFilters.getTimeSeriesSet(whatIfScenarioFilters.getId(sortedKey));
            if (timeSeriesSetTmp.getTimeStep().isRegular()) {
                availableTypicalProfileVariablesComboBox.addItem(sortedKey);
            }
        }
    }

    //This method displays available module data sets
    private void displayAvailableModuleDataSetFiles(ConfigFiles<Type.DataSets> configFilesSet) {
        // This placeholder at index 0 is why moduleDataSetComboBoxActionPerformed fills versions
        // only for indices above 0.
        moduleDataSetComboBox.addItem(Messages.get("WhatIfScenarioDialog.27"));
        // Several versions of one file share a name, so each name is listed once; its versions
        // appear later in the version combo.
        ArrayList<String> dataSetFileNames = new ArrayList<>();
        for (int i = 0, n = configFilesSet.size(); i < n; i++) {
            ConfigFile configFile = configFilesSet.get(i);
            String dataSet = configFile.getName();
            if (!dataSetFileNames.contains(dataSet)) {
                moduleDataSetComboBox.addItem(dataSet);
                dataSetFileNames.add(dataSet);
            }
        }
    }

    //This method displays available module parameters
    private void displayAvailableModuleParameterFiles(ConfigFiles<Type.Pars> configFilesSet) {
        moduleParameterComboBox.addItem(Messages.get("WhatIfScenarioDialog.28"));
        ArrayList<String> parFileNames = new ArrayList<>();
        for (int i = 0, n = configFilesSet.size(); i < n; i++) {
            ConfigFile configFile = configFilesSet.get(i);
            String par = configFile.getName();
            if (!parFileNames.contains(par)) {
                moduleParameterComboBox.addItem(par);
                parFileNames.add(par);
            }
        }
    }

    //This method is used to save all new what if scenario
    private void saveAllScenarios() {
        // Each data set goes through saveScenario, which skips the ones with nothing to save.
        // Error texts are only logged, while a DataStoreException is rethrown unchecked and ends
        // the loop, leaving the later scenarios unsaved.
        for (Iterator iter = whatIfScenarioDataSets.iterator(); iter.hasNext(); ) {
            WhatIfScenarioDataSet whatIfScenarioData = (WhatIfScenarioDataSet) iter.next();
            try {
                String error = saveScenario(whatIfScenarioData);
                if (error != null && error.trim().length() > 0) {
                    log.error("WhatIfScenarioDialog.Error: " + error);
                }
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        }
    }

    //This method is used to save a single Scenario
    private String saveScenario(WhatIfScenarioDataSet whatIfScenarioData) throws DataStoreException {

        String error = "";
        // Only dirty data sets, or ones whose visibility end time changed, are written. Otherwise
        // the empty string is returned as success.
        if (whatIfScenarioData.isDirty() || whatIfScenarioData.isVisibilityEndTimeChanged()) {
            WhatIfScenarioDefinitionComplexType scenarioCastor = whatIfScenarioData.getWhatIfScenarioCastorObject();
            if (scenarioCastor == null) {
                return Messages.get("WhatIfScenarioDialog.29");
            }
            WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(scenarioCastor);
            // The descriptor is matched by scenario id ignoring case, so ids that differ only in
            // case update the same stored scenario instead of adding a second one.
            WhatIfScenarioDescriptor descriptor = descriptors.getByUserDefinedIdIgnoreCase(scenarioCastor.getId());
            if (descriptor == null) {
                descriptors.add(environment.getSession(), whatIfScenario, false);
            } else {
                descriptors.update(descriptor, whatIfScenario);
            }
            // Marked saved after the store call returns, which also makes updateUI treat the
            // scenario as read-only from then on.
            whatIfScenarioData.setSaved();
        }
        return error;
    }

    //This method is used to import one or more existing WhatIf scenario sets
    private String importWhatIfScenarioDataSets(String filePath, Config config) {
        // Returns the empty string on success and a message otherwise; callers test for emptiness.
        if (filePath == null) {
            return Messages.get("Global.FolderNotFound");
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return Messages.get("Global.FileNotFound") + filePath;
        }
        try {
            // The file is read as UTF-8, with its path set as system id so that references and
            // parser messages resolve against the file.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                Unmarshaller unmarshaller = new Unmarshaller(WhatIfScenarioDefinitionsComplexType.class);
                InputSource inputSource = new InputSource(reader);
                inputSource.setSystemId(file.toString());
                WhatIfScenarioDefinitionsComplexType whatIfScenariosCastor = (WhatIfScenarioDefinitionsComplexType) unmarshaller.unmarshal(inputSource);
                // The parsed definitions are handed to the working list with the current config
                // and system time. The widgets catch up only after the caller sets guiDirty.
                whatIfScenarioDataSets.setWhatIfScenarios(whatIfScenariosCastor, config, environment.getSystemTime());
            }
        } catch (Exception e) {
            //recoverable error - promote to user
            JOptionPane.showMessageDialog(environment.getExplorerFrame(),
                    ExceptionUtils.getMessage(e) + "\n<html><i>" + Arrays.toString(e.getStackTrace()) + "</i></html>",
                    nl.ixvodex.fews.gui.Messages.get("Global.Error"), JOptionPane.ERROR_MESSAGE);
            // Every failure, parsing included, is first shown in a dialog with the stack trace.
            // The returned message makes importScenariosActionPerformed reopen the chooser.
            String error = e.getMessage();
            return error;
        }

        return "";
    }

    //This method is used to export existing WhatIf Scenario to a XML file
    private String exportWhatIfScenarioDataSets(String filePath) {
        if (filePath == null) {
            return Messages.get("Global.FolderNotFound");
        }
        // An existing file is deleted and a missing one is created before the marshalled XML is
        // written through a line writer on the same path. A creation failure returns its message.
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return e.getMessage();
            }
        } else {
            file.delete();
        }

        WhatIfScenarioDefinitionsComplexType whatIfScenariosCastor = whatIfScenarioDataSets.getWhatIfScenariosCastorObject();
        try {
            try (LineWriter linewriter = FileUtils.newLineWriter(file, StandardCharsets.UTF_8)) {
                // The root element whatIfScenarios and the same definitions type are what
                // importWhatIfScenarioDataSets unmarshals, so an exported file can be imported
                // again.
                CastorUtils.marshal(linewriter, whatIfScenariosCastor, "whatIfScenarios", "whatIfScenarios.xsd");
            }

        } catch (Exception e) {
            return e.getMessage();
        }
        return "";
    }

    /**
     * currentWhatifScenario is set after updateUI, so during updateUI it still refers to the
     * previous selection.
     */
    private void whatIfScenariosComboBoxActionPerformed() {
        WhatIfScenarioDataSet whatIfScenarioCastor = getSelectedWhatIfScenarioDataSet();
        updateUI(whatIfScenarioCastor);
        currentWhatifScenario = whatIfScenarioCastor;
        updateButtons();
    }

    /**
     * Looks the name up in the working list. An unknown non-null name throws, so combo items must
     * always come from whatIfScenarioDataSets.
     */
    private String getScenarioId(String name) {
        if (name == null) return null;

        String item = name;
        WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSetForName(item);
        if (whatIfScenarioDataSet == null) throw new RuntimeException("Cannot get What if scenario Data for " + item);
        return whatIfScenarioDataSet.getUserDefinedId();
    }

    /**
     * Skipped while the field is disabled. Otherwise the text goes into the selected data set, if
     * there is one.
     */
    private void whatIfScenarioDescriptionTextFieldFocusLost() {
        if (whatIfScenarioDescriptionTextField.isEnabled()) {
            WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
            if (whatIfScenarioDataSet != null) {
                whatIfScenarioDataSet.setDescription(whatIfScenarioDescriptionTextField.getText());
            }
        }
    }

    //this method populates the available Versions for the selected Module parameter
    private void moduleParameterComboBoxActionPerformed() {

        // Index 0 is the placeholder, which clears and disables the version combo. For a real
        // file, every config file with that name, matched ignoring case, contributes its display
        // version, and moduleParVersionMap maps that label to the stored version.
        if (moduleParameterComboBox.getSelectedIndex() > 0) {
            String selectedModulePar = (String) moduleParameterComboBox.getSelectedItem();
            moduleParameterVersionComboBox.removeAllItems();
            moduleParVersionMap = new HashMap<>();
            for (int i = 0, n = moduleParFiles.size(); i < n; i++) {
                ConfigFile configFile = moduleParFiles.get(i);
                String moduleParVersion = configFile.getVersion();
                String fileVersion = WhatIfScenarioUtil.getFileVersion(configFile);
                if (configFile.getName().equalsIgnoreCase(selectedModulePar)) {
                    moduleParameterVersionComboBox.addItem(fileVersion);
                    moduleParVersionMap.put(fileVersion, moduleParVersion);
                }
            }
            // The version combo is enabled for an editable scenario, or when no scenario is
            // selected.
            WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
            if (whatIfScenarioDataSet != null) {
                final boolean editable = !whatIfScenarioDataSet.isOld() && !whatIfScenarioDataSet.isSaved();
                moduleParameterVersionComboBox.setEnabled(editable);
            } else {
                moduleParameterVersionComboBox.setEnabled(true);
            }

        } else {
            moduleParameterVersionComboBox.setEnabled(false);
            moduleParameterVersionComboBox.removeAllItems();
        }
    }

    //this method populates the available Versions for the selected Model data set
    private void moduleDataSetComboBoxActionPerformed() {

        // Mirrors moduleParameterComboBoxActionPerformed, using moduleDataSetFiles and
        // moduleDataSetVersionMap.
        if (moduleDataSetComboBox.getSelectedIndex() > 0) {
            String selectedModuleDataSet = (String) moduleDataSetComboBox.getSelectedItem();
            moduleDataSetVersionComboBox.removeAllItems();
            moduleDataSetVersionMap = new HashMap<>();
            for (int i = 0, n = moduleDataSetFiles.size(); i < n; i++) {
                ConfigFile configFile = moduleDataSetFiles.get(i);
                String moduleDataSetVersion = configFile.getVersion();
                String fileVersion = WhatIfScenarioUtil.getFileVersion(configFile);
                if (configFile.getName().equalsIgnoreCase(selectedModuleDataSet)) {
                    moduleDataSetVersionComboBox.addItem(fileVersion);
                    moduleDataSetVersionMap.put(fileVersion, moduleDataSetVersion);
                }
            }
            WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
            if (whatIfScenarioDataSet != null) {
                final boolean editable = !whatIfScenarioDataSet.isOld() && !whatIfScenarioDataSet.isSaved();
                moduleDataSetVersionComboBox.setEnabled(editable);
            } else {
                moduleDataSetVersionComboBox.setEnabled(true);
            }
        } else {
            moduleDataSetVersionComboBox.setEnabled(false);
            moduleDataSetVersionComboBox.removeAllItems();
        }
    }

    //this method is fired as the variable name is selected and populates Location combo box with available locations for that particular variable
    private void availableVariablesComboBoxActionPerformed() {
        // Rebuilds the location combo with ALL_LOCATIONS first, followed by nested location sets
        // and single locations from addLocations, and remembers the set for the tooltip.
        if (availableTransformationVariablesComboBox.getSelectedIndex() >= 0) {
            locationsComboBox.removeAllItems();
            locationsComboBox.addItem(ALL_LOCATIONS);
            String variable = (String) availableTransformationVariablesComboBox.getSelectedItem();
            String variableId = whatIfScenarioFilters.getId(variable);
            TimeSeriesSet timeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(variableId);
            currentTransformationVariable = timeSeriesSet;
            addLocations(locationsComboBox, timeSeriesSet);
            // Called so that the change field matches the current operator after the variable
            // changes.
            operationComboBoxActionPerformed();
        }
    }

    /**
     * For the operator at index 6, the field is cleared and disabled, which leaves
     * addTransformationButtonActionPerformed with its -9999.00 default operand. For any other
     * operator, an empty field is filled with zero formatted with TextUtils' decimal separator,
     * and the field is enabled.
     */
    private void operationComboBoxActionPerformed() {
        if (availableTransformationVariablesComboBox.getSelectedIndex() >= 0) {
            String operation = (String) operationComboBox.getSelectedItem();
            // Null while the operator combo is still empty. This happens during initialize, when
            // adding variables fires the variable combo before any operators exist.
            if (operation == null) return;
            if (operation.equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6))) {
                changeTextBox.setText("");
                changeTextBox.setEnabled(false);
            } else {
                if (changeTextBox.getText().isEmpty()) {
                    changeTextBox.setText(TextUtils.format(0.0, TextUtils.getDecimalSeparator(), 1, 1, new char[20]));
                }
                changeTextBox.setEnabled(true);
            }
        }
    }

    //this method is fired as the variable name is selected and populates Location combo box with available locations for that particular variable
    private void availableTypicalProfileVariablesComboBoxActionPerformed() {
        // Unlike the transformation handler, a variable without a time series set leaves only
        // ALL_LOCATIONS in the combo.
        if (availableTypicalProfileVariablesComboBox.getSelectedIndex() >= 0) {
            typicalProfilelocationsComboBox.removeAllItems();
            typicalProfilelocationsComboBox.addItem(ALL_LOCATIONS);
            String variable = (String) availableTypicalProfileVariablesComboBox.getSelectedItem();
            String variableId = whatIfScenarioFilters.getId(variable);
            TimeSeriesSet timeSeriesSetTmp = whatIfScenarioFilters.getTimeSeriesSet(variableId);
            if (timeSeriesSetTmp != null) addLocations(typicalProfilelocationsComboBox, timeSeriesSetTmp);
        }
    }

    //create a sub TimeSeries set based on the location Chosen
    private TimeSeriesSet createLocationSubSet(Object locationSelected, TimeSeriesSet timeSeriesSet) {
        // Names missing from locationCach, such as ALL_LOCATIONS, return the given set unchanged.
        // A Location narrows the set to that one location, and a LocationSet narrows it to that
        // set's locations.
        Object locSelect = locationCach.get(locationSelected);
        if (locSelect instanceof Location) {
            timeSeriesSet = timeSeriesSet.createForLocations((Location) locSelect);
        } else if (locSelect instanceof LocationSet) {
            timeSeriesSet = timeSeriesSet.createForLocations((LocationSet) locSelect);
        }
        return timeSeriesSet;
    }

    //populate location combo box with available locations and nested Locations
    private void addLocations(JComboBox locationComboBox, TimeSeriesSet timeSeriesSet) {
        // Clearing first means locationCach only ever describes the combo filled last, even though
        // both location combos resolve their selections through it.
        locationCach.clear();
        TreeSet<LocationSet> locationSets = new TreeSet<>();
        // Nested location sets come first, in TreeSet order, then the set's own locations at the
        // system time in sorted order. A name shared by a set and a location maps to the location,
        // because the location is put later.
        addSubLocationSets(timeSeriesSet.getLocationSet(), locationSets);
        for (LocationSet locationSet : locationSets) {
            locationComboBox.addItem(locationSet.getName());
            locationCach.put(locationSet.getName(), locationSet);
        }
        Locations locations = timeSeriesSet.getLocations(environment.getSystemTime()).getSorted();
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            locationComboBox.addItem(location.getName());
            locationCach.put(location.getName(), location);
        }
    }

    /**
     * Collects nested location sets recursively, but only below sets with the always-valid
     * constraint and more than one nested set; the top set itself is not added. For example, A
     * nesting B and C, with B nesting D and E, yields B, C, D, E. A set nesting a single set adds
     * none of its nested sets.
     */
    private static void addSubLocationSets(LocationSet locationSet, Collection<LocationSet> locationSets) {
        if (locationSet == null) return;
        if (locationSet.getConstraint() != Constraint.ALWAYS_VALID_CONSTRAINT) return;
        if (locationSet.getNestedLocationSetsCount() <= 1) return;

        locationSet.forEachNestedLocationSet(item -> {
            locationSets.add((LocationSet) item);
            addSubLocationSets((LocationSet) item, locationSets);
        });
    }

    /**
     * Reuses the pending profile when it belongs to the selected variable, narrowing it to the
     * chosen location. Otherwise a new profile is built from the variable's time series set
     * restricted to the chosen location, with a header taken from its first location.
     */
    private void typicalProfileEditbuttonActionPerformed() {

        if (availableTypicalProfileVariablesComboBox.getSelectedIndex() < 0) return;

        String variable = (String) availableTypicalProfileVariablesComboBox.getSelectedItem();
        String variableId = whatIfScenarioFilters.getId(variable);

        if (profileDataSet != null && profileDataSet.getVariable().equals(variableId)) {
            profileDataSet.setTimeSeriesSet(createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), profileDataSet.getTimeSeriesSet()));
        } else {
            TimeSeriesSet timeSeriesSetTmp = whatIfScenarioFilters.getTimeSeriesSet(variableId);
            if (timeSeriesSetTmp == null) return;
            timeSeriesSetTmp = createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), timeSeriesSetTmp);
            RelativePeriod relativeViewPeriod = timeSeriesSetTmp.getRelativeViewPeriod();
            FewsTimeSeriesHeader header = getFewsTimeSeriesHeader(timeSeriesSetTmp);
            if (header == null) {
                log.warn("Could not retrieve TimeSeries header for time series set: " + timeSeriesSetTmp);
                return;
            }
            // For a regular step, the current time is moved back to the previous valid step before
            // the relative view period is resolved, and the array is made to cover that period.
            TimeSeriesArray timeSeriesArray = new TimeSeriesArray(header, timeSeriesSetTmp.getTimeStep(), 10);
            if (timeSeriesSetTmp.getTimeStep().isRegular()) {
                TimeStep timeStep = timeSeriesSetTmp.getTimeStep();
                long currentTime = environment.getSystemTime();
                if (!timeStep.isValidTime(currentTime)) {
                    currentTime = timeStep.previousTime(currentTime);
                }
                timeSeriesArray.ensurePeriod(relativeViewPeriod.getPeriod(currentTime));
            }
            profileDataSet = new WhatIfScenarioTypicalProfileDataSet(variableId, timeSeriesArray, timeSeriesSetTmp, true);
        }

        // isEditing is raised only for this call, so the profile editor opens editable. The modal
        // dialog returns before the flag is lowered again.
        isEditing = true;
        displayEventAction(new WhatIfDisplayEvent(0, profileDataSet));
        isEditing = false;
    }

    /**
     * Index 0 of the location combo means all locations, so the full time series set is kept. An
     * empty change field leaves the operand at -9999.00, and an unparsable one shows a message and
     * adds nothing.
     */
    private void addTransformationButtonActionPerformed() {
        if (transformationsTableBean == null) return;
        if (availableTransformationVariablesComboBox.getSelectedIndex() >= 0) {
            String variable = (String) availableTransformationVariablesComboBox.getSelectedItem();
            String variableId = whatIfScenarioFilters.getId(variable);
            TimeSeriesSet timeSeriesSetTmp = whatIfScenarioFilters.getTimeSeriesSet(variableId);

            if (locationsComboBox.getSelectedIndex() > 0) {
                timeSeriesSetTmp = createLocationSubSet(locationsComboBox.getSelectedItem(), timeSeriesSetTmp);
            }

            // Falls back to operator 0 when nothing is selected in the operator combo.
            String operation = WhatIfScenarioUtil.getOperatorName(0);
            if (operationComboBox.getSelectedIndex() >= 0) {
                operation = (String) operationComboBox.getSelectedItem();
            }
            double operand = -9999.00;
            String operandTmp = changeTextBox.getText();
            if (!operandTmp.isEmpty()) {
                try {
                    operand = TextUtils.parseDouble(operandTmp, TextUtils.getDecimalSeparator());
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, "Cannot parse value " + operandTmp + ".");
                    return;
                }
            }
            WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
            // Nothing is added without a selected scenario. Otherwise the data set receives the
            // transformation and the table shows the new row.
            if (whatIfScenarioDataSet == null) return;
            whatIfScenarioDataSet.addTransformationVariable(variableId, operation, operand, timeSeriesSetTmp);
            transformationsTableBean.addRow();
        }
    }

    /**
     * Adding needs a profile made with the Edit button for the variable currently selected. A
     * different selection is refused with a message, and the pending profile is kept.
     */
    private void addTypicalProfileButtonActionPerformed() {
        if (profileDataSet == null) {
            JOptionPane.showMessageDialog(environment.getExplorerFrame(),
                    Messages.get("WhatIfScenarioDialog.32"), Messages.get("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String variable = (String) availableTypicalProfileVariablesComboBox.getSelectedItem();
        String variableId = whatIfScenarioFilters.getId(variable);

        if (profileDataSet.getVariable().equals(variableId)) {
            // For a specific location, the profile's variable becomes the variable id, the
            // separator and the location name, passed through getCorrectedVariableId, and its set
            // is narrowed to that location. With variable Q and location L1, the raw id is Q, then
            // VARIABLE_LOCATION_SEPARATOR, then L1.
            if (typicalProfilelocationsComboBox.getSelectedIndex() > 0) {
                String locSelect = (String) typicalProfilelocationsComboBox.getSelectedItem();
                TimeSeriesSet timeSeriesSetTmp = createLocationSubSet(locSelect, profileDataSet.getTimeSeriesSet());
                if (!locSelect.equals(ALL_LOCATIONS)) {
                    String profileVar = variableId + VARIABLE_LOCATION_SEPARATOR + locSelect;
                    profileVar = WhatIfScenarioUtil.getCorrectedVariableId(profileVar);
                    profileDataSet.setVariable(profileVar);
                    profileDataSet.setTimeSeriesSet(timeSeriesSetTmp);
                }
            }
            WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
            if (whatIfScenarioDataSet != null) {
                // When addTypicalProfileVariable returns false, no row is added and an information
                // message is shown instead. Either way the pending profile is cleared, but only
                // when a scenario is selected.
                if (whatIfScenarioDataSet.addTypicalProfileVariable(profileDataSet)) {
                    typicalProfileTableBean.addRow();
                } else {
                    JOptionPane.showMessageDialog(environment.getExplorerFrame(),
                            Messages.get("WhatIfScenarioDialog.TypicalProfileUpdated")
                            , Messages.get("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
                }
                profileDataSet = null;
            }
        } else {
            JOptionPane.showMessageDialog(environment.getExplorerFrame(),
                    Messages.get("WhatIfScenarioDialog.variableChange")
                    , Messages.get("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The version combo shows display versions; moduleParVersionMap turns the selected one into
     * the stored version, and both are passed to the data set. The combo and the map are filled in
     * the same loop, so every listed label is a key.
     */
    private void addModuleParFileActionPerformed() {
        if (moduleParameterTableBean != null) {
            // With the placeholder selected, the version combo has been emptied, so the version
            // check below returns.
            if (moduleParameterComboBox.getSelectedIndex() < 0) return;
            String selectedModulePar = (String) moduleParameterComboBox.getSelectedItem();

            if (moduleParameterVersionComboBox.getSelectedIndex() < 0) return;
            String oringinalFileVersionTmp = (String) moduleParameterVersionComboBox.getSelectedItem();
            if (!moduleParVersionMap.containsKey(oringinalFileVersionTmp)) {
                throw new RuntimeException(oringinalFileVersionTmp + " Orginal File Version not found in record of Module Parameters ");
            }
            String newFileVersionTmp = moduleParVersionMap.get(oringinalFileVersionTmp);
            WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
            if (whatIfScenarioDataSet != null) {
                whatIfScenarioDataSet.addModuleParameterFile(selectedModulePar, newFileVersionTmp, oringinalFileVersionTmp);
                moduleParameterTableBean.addRow();
            }
        }
    }

    /**
     * Same flow as addModuleParFileActionPerformed, using the data set combos and
     * moduleDataSetVersionMap.
     */
    private void addModuleDataSetFileActionPerformed() {
        if (moduleDataSetTableBean != null) {
            if (moduleDataSetComboBox.getSelectedIndex() < 0) return;
            String selectedModuleDataSet = (String) moduleDataSetComboBox.getSelectedItem();

            if (moduleDataSetVersionComboBox.getSelectedIndex() < 0) return;
            String oringinalFileVersionTmp = (String) moduleDataSetVersionComboBox.getSelectedItem();
            if (!moduleDataSetVersionMap.containsKey(oringinalFileVersionTmp)) {
                throw new RuntimeException(oringinalFileVersionTmp + " Orginal File Version not found in record of Module Parameters ");
            }
            String newFileVersionTmp = moduleDataSetVersionMap.get(oringinalFileVersionTmp);
            WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
            if (whatIfScenarioDataSet != null) {
                whatIfScenarioDataSet.addModuleDataSetFile(selectedModuleDataSet, newFileVersionTmp, oringinalFileVersionTmp);
                moduleDataSetTableBean.addRow();
            }
        }
    }

    /**
     * Rebuilds the scenario's properties from every combo box on each change. Index 0, the default
     * entry, leaves the key out; any other selection adds the key with the chosen string. For
     * example, boxes a with default selected and b with x selected give properties holding only
     * b=x.
     */
    private void propertyComboBoxesActionPerformed(ActionEvent e) {
        if (propertyComboBoxesMap == null) {
            return;
        }
        WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
        if (whatIfScenarioDataSet == null) {
            return;
        }
        final Properties.Builder propertiesBuilder = new Properties.Builder();
        for (Iterator iter = propertyComboBoxesMap.entrySet().iterator(); iter.hasNext(); ) {
            final Map.Entry<String, JComboBox<String>> entry = (Map.Entry) iter.next();
            final String key = entry.getKey();
            final JComboBox<String> comboBox = entry.getValue();
            int selectedIndex = comboBox.getSelectedIndex();
            if (selectedIndex < 0 || selectedIndex == 0) {
                continue; //nothing selected
            }
            final String selected = (String) comboBox.getSelectedItem();
            propertiesBuilder.addString(key, selected);
        }
        whatIfScenarioDataSet.setProperties(propertiesBuilder.build());
    }

    /**
     * Cancel or an empty answer aborts. The text is cut to 64 characters and passed twice to the
     * new data set, and a name already in use is rejected with a warning.
     */
    private void addNewButtonActionPerformed() {
        String desc = JOptionPane.showInputDialog(this, Messages.get("WhatIfScenarioDialog.33"), Messages.get("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
        if (desc == null) return;
        if (desc.isEmpty()) return;
        desc = TextUtils.left(desc, 64);
        //check duplication

        boolean isDuplicate = whatIfScenarioDataSets.checkForDuplicateDataSetName(desc);
        if (isDuplicate) {
            JOptionPane.showMessageDialog(environment.getExplorerFrame(),
                    Messages.get("WhatIfScenarioDialog.31"), Messages.get("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The id joins the session id and a seven-digit sequence number, and is also cut to 64
        // characters.
        String uniqueScenarioId = getUniqueScenarioId();
        if (uniqueScenarioId == null) return;
        if (uniqueScenarioId.isEmpty()) return;
        uniqueScenarioId = TextUtils.left(uniqueScenarioId, 64);
        WhatIfScenarioDataSet whatIfScenarioData = new WhatIfScenarioDataSet(uniqueScenarioId, desc, desc);
        whatIfScenarioDataSets.addWhatIfScenarioDataSet(whatIfScenarioData);
        // Passing false keeps the old name from being reselected. Because combo items are names,
        // the new scenario is then selected by the text just entered.
        reloadWhatIfScenariosComboBox(false);
        whatIfScenariosComboBox.setSelectedItem(desc);
    }

    /**
     * Works like addNewButtonActionPerformed, but the new data set is built from the selected
     * scenario under a fresh id and name. With no selection nothing happens.
     */
    private void copyAsButtonActionPerformed() {
        String name = (String) whatIfScenariosComboBox.getSelectedItem();
        String id = getScenarioId(name);
        if (id != null) {
            WhatIfScenarioDataSet sourceScenarioData = whatIfScenarioDataSets.getWhatIfScenarioDataSet(id);
            String desc = JOptionPane.showInputDialog(this, Messages.get("WhatIfScenarioDialog.33"), Messages.get("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
            if (desc == null) return;
            if (desc.isEmpty()) return;
            desc = TextUtils.left(desc, 64);
            //check duplication
            boolean isDuplicate = whatIfScenarioDataSets.checkForDuplicateDataSetName(desc);
            if (isDuplicate) {
                JOptionPane.showMessageDialog(environment.getExplorerFrame(),
                        Messages.get("WhatIfScenarioDialog.31"), Messages.get("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            String uniqueScenarioId = getUniqueScenarioId();
            if (uniqueScenarioId == null) return;
            if (uniqueScenarioId.isEmpty()) return;
            uniqueScenarioId = TextUtils.left(uniqueScenarioId, 64);
            WhatIfScenarioDataSet whatIfScenarioData = new WhatIfScenarioDataSet(uniqueScenarioId, desc, desc, sourceScenarioData);
            whatIfScenarioDataSets.addWhatIfScenarioDataSet(whatIfScenarioData);
            reloadWhatIfScenariosComboBox(false);
            whatIfScenariosComboBox.setSelectedItem(desc);
        }
    }

    /**
     * isEditing stays true while the visibility editor is shown. Afterwards, scenarios marked for
     * deletion are persisted and removed, visibility changes raise guiDirty, and refresh runs
     * directly instead of waiting for the timer.
     */
    private void editVisibilityButtonActionPerformed() {
        isEditing = true;

        VisibilityEditorDialog editorDialog =
                new VisibilityEditorDialog(WindowUtils.getParentFrame(this), true, environment, whatIfScenarioDataSets.getSorted());
        editorDialog.setVisible(true);
        checkForDeletion();
        checkForVisibilityChange();

        isEditing = false;
        try {
            refresh();
        } catch (ValidationException ve) {
            throw new RuntimeException(ve.getMessage(), ve);
        }
    }

    /**
     * Saves every scenario with changes, then redraws the selected one, which is now read-only if
     * it was saved, and resets the cursor.
     */
    private void saveButtonAllActionPerformed() {
        saveAllScenarios();
        updateUI(getSelectedWhatIfScenarioDataSet());
        updateButtons();
        setCursor(null);
    }

    /**
     * Saves only the selected scenario. A non-empty message, such as the one for a scenario
     * without a castor object, is shown to the user, and a DataStoreException is rethrown
     * unchecked.
     */
    private void saveButtonActionPerformed() {
        if (whatIfScenariosComboBox.getSelectedIndex() < 0) return;
        try {
            String id = getScenarioId((String) whatIfScenariosComboBox.getSelectedItem());
            WhatIfScenarioDataSet dataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(id);
            String error = saveScenario(dataSet);
            if (!error.isEmpty()) {
                JOptionPane.showMessageDialog(environment.getExplorerFrame(), error, Messages.get("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        updateUI(getSelectedWhatIfScenarioDataSet());
        updateButtons();
        setCursor(null);
    }

    private void exportScenariosActionPerformed() {
        // Starts at the region's default export file if it exists, else in the region directory.
        // When given a file, JFileChooser opens that file's parent directory.
        File selectedFile = new File(FewsInstance.getRegionDir(), "Export/WhatIfScenariosExport.XML");
        if (!selectedFile.exists()) {
            selectedFile = FewsInstance.getRegionDir();
        }
        JFileChooser fileChooser = new FastFileChooser();
        fileChooser.setApproveButtonText(MnemonicUtils.removeMnemonic(Messages
                .get("WhatIfScenarioDialog.13")));
        fileChooser.setApproveButtonMnemonic(MnemonicUtils.getMnemonic(Messages
                .get("WhatIfScenarioDialog.13")));
        fileChooser.setCurrentDirectory(selectedFile);
        fileChooser.setDialogTitle(Messages.get("WhatIfScenarioDialog.34"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Loops until the user cancels or an export succeeds. No selection, a directory or a file
        // system root reopens the chooser, and a failed export reports the file and the error
        // before reopening it.
        for (; ; ) {
            // On Cancel return
            if (fileChooser.showDialog(this, null) == JFileChooser.CANCEL_OPTION)
                return;

            // If more or less than one file is selected further interaction is needed
            if (fileChooser.getSelectedFile() == null
                    || fileChooser.getSelectedFile().isDirectory()
                    || fileChooser.getFileSystemView().isRoot(fileChooser.getSelectedFile()))
                continue;
            // On failure continue
            String error = exportWhatIfScenarioDataSets(fileChooser
                    .getSelectedFile().getPath());
            if (error.length() == 0) return;
            JOptionPane.showMessageDialog(environment.getExplorerFrame(),
                    Messages.get("WhatIfScenarioDialog.35")
                            + fileChooser.getSelectedFile() + " : " + error, Messages
                            .get("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
        }
    }

    private void importScenariosActionPerformed() {
        // Import is refused while unsaved new scenarios exist, with only a log entry; this matches
        // the disabled import button.
        if (whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets()) {
            log.error("Cannot import when there are unsaved whatif scenarios.");
            return;
        }
        // Defaults to the region's Import/WhatIfScenarios path if it exists, else to the region
        // directory.
        File selectedFile = new File(FewsInstance.getRegionDir(), "Import/WhatIfScenarios");

        if (!selectedFile.exists()) {
            selectedFile = FewsInstance.getRegionDir();
        }

        FastFileChooser fileChooser = new FastFileChooser();
        fileChooser.setApproveButtonText(MnemonicUtils.removeMnemonic(Messages.get("WhatIfScenarioDialog.12")));
        fileChooser.setApproveButtonMnemonic(MnemonicUtils.getMnemonic(Messages.get("WhatIfScenarioDialog.12")));
        fileChooser.setCurrentDirectory(selectedFile);
        fileChooser.setDialogTitle(Messages.get("WhatIfScenarioDialog.36"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        for (; ; ) {
            // On Cancel return
            if (fileChooser.showOpenDialog(this) == JFileChooser.CANCEL_OPTION)
                return;
            // If more or less than one file is selected further interaction is needed
            if (fileChooser.getSelectedFile() == null
                    || !fileChooser.getSelectedFile().exists()
                    || fileChooser.getSelectedFile().isDirectory()
                    || fileChooser.getFileSystemView().isRoot(fileChooser.getSelectedFile()))
                continue;
            // On failure continue
            String error = importWhatIfScenarioDataSets(fileChooser.getSelectedFile().getPath(), config);
            // A successful import sets guiDirty, so the next timer tick refreshes the list and
            // widgets. A failure has already been shown by importWhatIfScenarioDataSets, and the
            // loop reopens the chooser.
            if (error.isEmpty()) guiDirty = true;
            if (error.length() == 0) return;
        }
    }

    @Override
    public void run(FewsEnvironment environment, String configName) throws Exception {
        // The environment and its data store, selection and session are checked before anything is
        // built, and initialize relies on the environment field being set first.
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");
        if (environment.getDataStore() == null)
            throw new IllegalArgumentException("datastore is null");
        if (environment.getSelection() == null)
            throw new IllegalArgumentException("selection is null");
        if (environment.getSession() == null)
            throw new IllegalArgumentException("systemactivitydescriptor is null");
        this.environment = environment;
        initialize(configName);
    }

    /**
     * Returns the GUI component of the explorer plugin.
     *
     * @return the GUI component.
     */
    public JComponent getGUI() {
        // Wraps the scenario header panel and the tabs in a new panel on every call. The toolbar
        // is supplied separately through getCommandRow.
        JPanel tmPanel = new JPanel(new BorderLayout());
        tmPanel.add(whatIfScenarioDescriptorPanel, BorderLayout.NORTH);
        tmPanel.add(tabPanel, BorderLayout.CENTER);
        tmPanel.setPreferredSize(new Dimension(725, 450));
        return tmPanel;
    }

    /**
     * Returns the status bar component of the explorer plugin.
     *
     * @return the status bar component.
     */
    public JComponent getStatusBar() {
        return null;
    }

    /**
     * Returns the toolbar of the explorer plugin.
     *
     * @return the explorer plugin toolbar component.
     */
    public JToolBar getCommandRow() {
        return toolBar;
    }

    public JButton getDefaultButton() {
        return null;
    }

    /**
     * Returns the listener that will handle the help functionality of the application.
     *
     * @return the help topic listener.
     */
    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(
                WindowUtils.getContainingWindow(this), "What-if Scenario Display");
    }

    /**
     * Disposes the plugin and removes its listeners from the {@link DataStore}.
     */
    @Override
    public void dispose() {

        // The prompt appears only on the first dispose while unsaved new scenarios exist. Any
        // answer but yes returns without disposing, so the timer and listeners keep running.
        if (!disposed
                && whatIfScenarioDataSets != null
                && whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets()) {
            //need to notify user if she doesnt save the pending whatifs
            if (JOptionPane.showConfirmDialog(environment.getExplorerFrame(),
                    Messages.get("WhatIfScenarioDialog.38")
                    , Messages.get("WhatIfScenarioDialog.2"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        disposed = true;

        // Removing this panel's data store listeners and stopping the timer ends the flag-driven
        // refreshes before the superclass disposes the panel.
        if (environment != null) {
            environment.getDataStore().removeListeners(this);
        }
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
        super.dispose();
    }

    //this creates a FewsTimeSeriesheader for the first location of the given TimeseriesSet
    private FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesSet timeSeriesSet) {
        // Builds the header from the first location, in sorted order, at the system time; a null
        // set or a set without locations gives null, which the Edit handler logs as a warning. The
        // header factory gets the set's relative view period resolved at the system time,
        // thresholds shown, display units as the environment says, and extended periods for
        // irregular steps.
        if (timeSeriesSet == null)
            return null;
        Locations locations = timeSeriesSet.getLocations(environment.getSystemTime()).getSorted();

        if (locations.size() == 0) return null;

        Location location = locations.get(0);

        if (location == null) return null;

        RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();

        try {
            long currentTime = environment.getSystemTime();
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            timeSeriesView.getHeaderFactory().setOverrulingViewPeriod(relativeViewPeriod.getPeriod(currentTime));
            timeSeriesView.getHeaderFactory().setThresholdsVisible(true);
            timeSeriesView.getHeaderFactory().setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            timeSeriesView.getHeaderFactory().setExtendIrregularTimeStepPeriod(true);
            return timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location);
        } catch (Exception e) {
            // Any failure while building the header is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the stored scenarios into a fresh list on every call. On the first call, or after a
     * listener raised whatifScenarioRefresh, the fresh list replaces the working list once dirty
     * local scenarios have been copied into it. Otherwise each stored scenario is offered to the
     * working list, and any add that returns true counts as a change.
     */
    private void refresh() throws ValidationException {
        boolean refreshed = false;

        final long currentTime = environment.getSystemTime();
        // whatifScenarioRefresh is reset here, so each time a listener sets it, one refresh
        // takes this replace branch.
        final boolean refreshRequested = whatifScenarioRefresh;
        whatifScenarioRefresh = false;
        // createFromCastor may itself raise whatifScenarioRefresh and guiDirty when the
        // descriptors prove stale. refreshRequested was captured first, so such a request is left
        // for the next timer tick.
        WhatIfScenarioDataSets external = createFromCastor(this.descriptors, config, currentTime, false);
        if (whatIfScenarioDataSets == null || refreshRequested) { //if nothing done local before
            retainLocalNewScenarios(external);
            whatIfScenarioDataSets = external;
            refreshed = true;

        } else {
            for (Iterator iter = external.iterator(); iter.hasNext(); ) {
                WhatIfScenarioDataSet whatIfScenarioDataSet = (WhatIfScenarioDataSet) iter.next();
                if (whatIfScenarioDataSets.addWhatIfScenarioDataSet(whatIfScenarioDataSet)) {
                    refreshed = true;
                }

            }
        }
        // When nothing changed and guiDirty is clear, only the buttons are updated, so an idle
        // tick does not rebuild the combo or the tables.
        if (refreshed || guiDirty) {
            displayWhatIfScenariosDescription();
            updateButtons();
            updateUI(getSelectedWhatIfScenarioDataSet());
        } else {
            updateButtons();
        }
    }

    /**
     * Copies every dirty local scenario into the fresh list so that a replacing refresh keeps
     * unsaved work. Nothing happens when the working list holds no new scenarios.
     */
    private void retainLocalNewScenarios(final WhatIfScenarioDataSets external) {
        if (whatIfScenarioDataSets == null || !whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets()) {
            return;
        }
        for (Iterator iter = whatIfScenarioDataSets.iterator(); iter.hasNext(); ) {
            WhatIfScenarioDataSet whatIfScenarioDataSet = (WhatIfScenarioDataSet) iter.next();
            if (!whatIfScenarioDataSet.isDirty()) continue;

            external.addWhatIfScenarioDataSet(whatIfScenarioDataSet);
        }
    }

    /**
     * Builds one data set per stored scenario, keyed by user-defined id, keeping the first of any
     * duplicates in descriptor order. A descriptor is skipped when its id starts with an
     * underscore, when it is pending deletion or deleted, or when it is not visible; descriptors
     * with a what-if use the per-user visibility check. wt marks the single retry after a refetch.
     */
    private WhatIfScenarioDataSets createFromCastor(WhatIfScenarioDescriptors whatifDescriptors, Config config, long currentTime, boolean wt) {
        final LinkedHashMap<String, WhatIfScenarioDataSet> whatIfScenarioDataSets = new LinkedHashMap<>();
        final ArrayList<WhatIfScenarioDescriptor> invalidWhatIfDescriptors = new ArrayList<>();
        for (Iterator iter = whatifDescriptors.iterator(); iter.hasNext(); ) {
            final WhatIfScenarioDescriptor descriptor = (WhatIfScenarioDescriptor) iter.next();
            final WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
            if (descriptor.getUserDefinedId().startsWith("_") || descriptor.isPendingDeletion()
                    || descriptor.isDeleted() || (descriptor.hasWhatIf()? !descriptor.isVisibleForCurrentUser(): !descriptor.isVisible())) {
                continue;
            }
            // A listed descriptor without a loaded scenario means the descriptors are stale. The
            // first time, they are fetched again, both flags are raised and the whole build
            // restarts with wt true, discarding what was collected so far. On the retry such
            // descriptors are logged and skipped.
            if (whatIfScenario == null) {
                if (!wt) { //potential concurrency problem, do one time refresh
                    log.info("What if scenario descriptors appear to be out of data. Refreshing now. Could not load " + descriptor.getUserDefinedId());
                    this.descriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
                    // Raising the refresh flag makes the next refresh() take its
                    // replace-everything branch, which keeps the local new scenarios.
                    this.whatifScenarioRefresh = true;
                    this.guiDirty = true;
                    return createFromCastor(this.descriptors, config, currentTime, true);
                }
                log.error("Whatifscenario not found in database, even after refresh %s ", descriptor.getUserDefinedId());
                continue;
            }

            final WhatIfScenarioDefinitionComplexType whatIfScenarioCastor = whatIfScenario.getCastorObject();

            final WhatIfScenarioDataSet whatIfScenarioDataSet;
            // A scenario that cannot be turned into a data set is hidden. Its descriptor and
            // castor object are marked invisible and pending deletion, the descriptor gets the
            // changed scenario, and after the loop the user is asked whether to store that.
            try {
                whatIfScenarioDataSet = WhatIfScenarioDataSet.createFromCastor(whatIfScenarioCastor, config, currentTime);
            } catch (Exception e) {
                log.info("WhatIfScenario {} is made invisible, Reason : {}", whatIfScenarioCastor.getName(), ExceptionUtils.getMessage(e));
                descriptor.hide();
                whatIfScenarioCastor.getWhatIfScenarioGroup().setIsVisible(false);
                whatIfScenarioCastor.getWhatIfScenarioGroup().setIsPendingDeletion(true);
                descriptor.setWhatIfScenario(WhatIfScenario.createFromCastor(whatIfScenarioCastor));
                invalidWhatIfDescriptors.add(descriptor);
                continue;
            }
            final String userDefinedId = whatIfScenarioDataSet.getUserDefinedId();
            final WhatIfScenarioDataSet replaced = whatIfScenarioDataSets.get(userDefinedId);
            if (replaced == null) {
                // Ids starting with an underscore are skipped at the descriptor level above; this
                // repeats the check on the data set's own id.
                if (!userDefinedId.startsWith("_"))
                    whatIfScenarioDataSets.put(userDefinedId, whatIfScenarioDataSet);
            }
        }
        if (!invalidWhatIfDescriptors.isEmpty()) {
            // Called at most once per build, for all failed scenarios together.
            markForDeletion((WhatIfScenarioDescriptor[]) WhatIfScenarioDescriptor.clasz.newArrayFrom(invalidWhatIfDescriptors));
        }
        return new WhatIfScenarioDataSets(whatIfScenarioDataSets);
    }

    /**
     * When the user answers yes, each descriptor is updated with its modified scenario, which
     * stores its hidden, pending-deletion state; a failed update is logged and the rest continue.
     * With no, nothing is stored, but the in-memory changes made by createFromCastor remain.
     */
    private void markForDeletion(WhatIfScenarioDescriptor[] invalidWhatIfDescriptors) {
        int markForDeletion = JOptionPane.showConfirmDialog(this, "There are one or more invalid WhatIf scenarios, please see details in the log panel. Do you want to delete them ?", "WhatIfScenarios", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
        if (markForDeletion != JOptionPane.YES_OPTION) return;

        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : invalidWhatIfDescriptors) {
            try {
                descriptors.update(whatIfScenarioDescriptor, whatIfScenarioDescriptor.getWhatIfScenario());
            } catch (DataStoreException e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * Raises guiDirty at the first non-persistent scenario whose visibility changed. Persistent
     * scenarios are not checked.
     */
    private void checkForVisibilityChange() {
        for (Iterator iter = whatIfScenarioDataSets.iterator(); iter.hasNext(); ) {
            final WhatIfScenarioDataSet whatIfScenarioDataSet = (WhatIfScenarioDataSet) iter.next();
            if (whatIfScenarioDataSet != null) {
                if (!whatIfScenarioDataSet.isPersistent()) {
                    if (whatIfScenarioDataSet.isVisibilityChanged()) {
                        guiDirty = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Always raises guiDirty. Outside in-memory test stores, each non-persistent scenario marked
     * for deletion is saved so its deletion state reaches the data store, then removed from the
     * working list and from descriptors by id. A failed save is only logged and the removal still
     * happens; any other failure is shown in an error dialog.
     */
    private void checkForDeletion() {
        guiDirty = true;
        if (!dataStore.isInMemoryTestDataStore()) {
            try {
                for (WhatIfScenarioDataSet whatIfScenarioDataSet : whatIfScenarioDataSets.getSorted()) {
                    if (whatIfScenarioDataSet != null) {
                        if (!whatIfScenarioDataSet.isPersistent()) {
                            if (whatIfScenarioDataSet.isMarkedForDeletion()) {
                                try {
                                    saveScenario(whatIfScenarioDataSet);
                                } catch (DataStoreException e) {
                                    log.error("Error saving whatifscenario deletion info to database! %s", e);
                                }

                                whatIfScenarioDataSets.remove(whatIfScenarioDataSet.getUserDefinedId());
                                descriptors.removeByUserDefinedIdIgnoreCase(whatIfScenarioDataSet.getUserDefinedId());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String error = "Error removing whatIfScenarios: " + ExceptionUtils.getMessage(e);
                JOptionPane.showMessageDialog(environment.getExplorerFrame(), error, Messages.get("WhatIfScenarioDialog.2"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Pads nextSeqNo with leading zeros to seven digits and appends it to the session id after an
     * underscore. With sequence 42 the suffix is _0000042, while a number of seven or more digits
     * is used as is. The counter is incremented after each call.
     */
    private String getUniqueScenarioId() {
        String userId = environment.getSession().getId();
        String seqNo = Integer.toString(nextSeqNo);
        final int len = seqNo.length();
        final int seqLen = 7;
        if (len < seqLen) {
            char[] cc = new char[seqLen];
            for (int i = 0; i < seqLen - len; i++) {
                cc[i] = '0';
            }
            seqNo.getChars(0, len, cc, seqLen - len);
            seqNo = new String(cc);
        }
        String generatedId = userId + "_" + seqNo;
        nextSeqNo++;
        return generatedId;
    }

    private void whatIfScenarioRefreshListener(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        // Any refresh event, whatever the descriptor, forces a replacing refresh on the next timer
        // tick.
        whatifScenarioRefresh = true;
        guiDirty = true;
    }

    private void whatIfScenarioRemoveListener(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        // Removals are handled the same way: the next refresh rebuilds the list from the stored
        // descriptors.
        whatifScenarioRefresh = true;
        guiDirty = true;
    }


    public void setConfigFile(ConfigFile configFile) {
        // Only takes effect when called before run, since initialize looks up a config file only
        // while this field is still null.
        this.configFile = configFile;
    }
}
