/*
 * Implements the what-if scenario display: a panel where users pick, create, copy, describe and
 * save scenarios and attach transformations, user-defined profiles, module files and properties to
 * them. run checks the environment and calls initialize, which reads the filter configuration,
 * builds the widgets with jbInit, fills the selection combo boxes, then calls refresh and starts a
 * 500 ms timer that keeps calling it. Scenario data lives in whatIfScenarioDataSets, rebuilt or
 * merged from the datastore descriptors by refresh. The descriptor listeners, import and
 * visibility edits only set the guiDirty and whatifScenarioRefresh flags, and the next refresh
 * acts on them. Widget handlers read the current selection through
 * getSelectedWhatIfScenarioDataSet and change that data set directly.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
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
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Besides being a panel plugin it takes a ConfigFile through setConfigFile; when one is given
 * before run, initialize uses it instead of looking up the display configuration file.
 */
public class WhatIfScenarioDialog extends FewsPanel implements FewsExplorerPlugin, ConfigFileConsumer {

	private static final Logger log = LogManager.getLogger();
	private static final Messages MESSAGES = Messages.initLanguage(WhatIfScenarioDialog.class.getPackage()
			.getName(), "messages");
	/**
	 * Built as an underscore, a localized word and another underscore;
	 * addTypicalProfileButtonActionPerformed puts it between a variable id and a location name to
	 * form a per-location variable id.
	 */
	private static final String VARIABLE_LOCATION_SEPARATOR = "_"
			+ MESSAGES.getString("WhatIfScenarioDialog.0") + "_";
	private static final String TYPEDESCRIPTION = MESSAGES.getString("WhatIfScenarioDialog.1");
	/**
	 * Always the first item of both location combo boxes, so index 0 there means the whole time
	 * series set and is never looked up in locationCach.
	 */
	public static final String ALL_LOCATIONS = MESSAGES.getString("Global.AllLocations");

	/**
	 * Set by dispose; the refresh timer checks it so no refresh runs after the panel is disposed.
	 */
	private boolean disposed = false;
	/**
	 * Stays null unless setConfigFile ran first; initialize then fills it and unmarshals the
	 * what-if filter definition from it.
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
	 * Null whenever the properties panel is empty or read-only; propertyComboBoxesActionPerformed
	 * returns early on null, so stale combo boxes never write properties.
	 */
	private Map<String, JComboBox<String>> propertyComboBoxesMap = null;

	private JToolBar toolBar;

	/**
	 * The anonymous combo boxes below only raise the preferred width to a floor (420, 130 or 120
	 * pixels) and keep any larger width the items need.
	 */
	private JComboBox whatIfScenariosComboBox = new JComboBox()
	{
		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			if (dim.width < 420) dim.width = 420;
			return dim;
		}
	};
	private JTextField whatIfScenarioDescriptionTextField = new JTextField();
	private JComboBox availableTransformationVariablesComboBox = new JComboBox()
	{
		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			if (dim.width < 130) dim.width = 130;
			return dim;
		}
	};
	private JComboBox locationsComboBox = new JComboBox()
	{
		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			if (dim.width < 120) dim.width = 120;
			return dim;
		}
	};
	private JComboBox operationComboBox = new JComboBox();
	private JTextField changeTextBox = new JTextField();
	private JComboBox availableTypicalProfileVariablesComboBox = new JComboBox()
	{
		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			if (dim.width < 130) dim.width = 130;
			return dim;
		}
	};
	/**
	 * Keys are the names shown in the location combo boxes, values the matching Location or
	 * LocationSet; addLocations clears and refills it, and createLocationSubSet reads it to narrow
	 * a time series set.
	 */
	private HashMap<String, Object> locationCach = new HashMap<>();
	private JComboBox typicalProfilelocationsComboBox = new JComboBox()
	{
		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			if (dim.width < 120) dim.width = 120;
			return dim;
		}
	};
	private JButton addTransformationButton = new JButton();
	private JButton addTypicalProfileButton = new JButton();
	private JButton addModuleParFileButton = new JButton();
	private JButton addModuleDataSetFileButton = new JButton();

	/**
	 * Table beans for each tab; updateUI calls init on each with the selected scenario, and the
	 * add handlers call addRow after changing the data set.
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
	 * Null until the first refresh; refresh either replaces it wholesale or merges freshly read
	 * scenarios into it, depending on whatifScenarioRefresh.
	 */
	private WhatIfScenarioDataSets whatIfScenarioDataSets;
	/**
	 * Read in initialize and may be replaced inside createFromCastor when a descriptor has no
	 * scenario loaded.
	 */
	private WhatIfScenarioDescriptors descriptors;
	private WhatIfScenarioFilters whatIfScenarioFilters;
	private ConfigFiles<ModuleInstanceDescriptor> moduleParFiles;
	/**
	 * Maps each version text shown in the parameter version combo box to the file's real version;
	 * rebuilt on every module selection and null until the first one.
	 */
	private HashMap<String, String> moduleParVersionMap;
	private ConfigFiles<ModuleInstanceDescriptor> moduleDataSetFiles;
	/**
	 * Same mapping as moduleParVersionMap, for module data set files.
	 */
	private HashMap<String, String> moduleDataSetVersionMap;
	/**
	 * The user-defined profile being edited; set by the edit button or a table click, and cleared
	 * once it has been added to a scenario.
	 */
	private WhatIfScenarioTypicalProfileDataSet profileDataSet;
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	private Timer refreshTimer;
	/**
	 * Volatile because the descriptor listeners may run outside the Swing thread; any refresh that
	 * sees it true rebuilds the scenario list and the tabs, then clears it.
	 */
	private volatile boolean guiDirty;
	/**
	 * When true the next refresh discards the merged state and takes the freshly read scenarios,
	 * keeping only local unsaved ones.
	 */
	private volatile boolean whatifScenarioRefresh;
	/**
	 * Passed to the profile view as its editable flag; true only while the edit button or the
	 * visibility editor is open.
	 */
	private volatile boolean isEditing;
	/**
	 * Static, so the sequence is shared by every instance of this panel and ids from two panels in
	 * one session do not repeat.
	 */
	private static int nextSeqNo = 0;
	private WhatIfScenarioDataSet currentWhatifScenario;
	private TimeSeriesSet currentTransformationVariable;
	/**
	 * The three hide flags are read by jbInitTabbedPanel, so initialize must set them from the
	 * filter configuration before jbInit runs; the properties tab is hidden unless configured
	 * visible.
	 */
	private boolean hideModuleDataSetPanel = false;
	private boolean hideModuleParameterFilesPanel = false;
	private boolean hidePropertiesPanel = true;

	/**
	 * Uses the localized dialog title.
	 */
	public WhatIfScenarioDialog() throws HeadlessException {
		this(MESSAGES.getString("WhatIfScenarioDialog.2"));
	}

	protected WhatIfScenarioDialog(final String title) throws HeadlessException {
		super(title, FewsDialog.CloseAction.DONOTHING);
	}

	/**
	 * jbInitTabbedPanel must run before jbInitOverviewPanel: it gives the transformation and
	 * profile tab panels a BorderLayout, and adding with BorderLayout.CENTER to a panel still on
	 * its default layout would lose the placement.
	 */
	private void jbInit() throws Exception {
		// Create Panels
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
	 * The first two tabs are fixed at indexes 0 and 1; the optional tabs take their mnemonic index
	 * from getTabCount() - 1 because a hidden tab shifts all later positions.
	 */
	private void jbInitTabbedPanel() {
		JTabbedPane tabbedPanel = new JTabbedPane();
		transformationPanel.setLayout(new BorderLayout());
		tabbedPanel.add(MESSAGES.getString("WhatIfScenarioDialog.3"), transformationPanel);
		tabbedPanel.setMnemonicAt(0, MESSAGES.getMnemonic("WhatIfScenarioDialog.3"));
		typicalProfilePanel.setLayout(new BorderLayout());
		tabbedPanel.add(MESSAGES.getString("Global.UserDefinedProfile"), typicalProfilePanel);
		tabbedPanel.setMnemonicAt(1, MESSAGES.getMnemonic("Global.UserDefinedProfile"));
		// Hidden panels are still filled by their jbInit methods; they are just never added to a
		// tab.
		if (!hideModuleDataSetPanel) {
			moduleDataSetFilePanel.setLayout(new BorderLayout());
			tabbedPanel.add(MESSAGES.getString("WhatIfScenarioDialog.4"), moduleDataSetFilePanel);
			tabbedPanel.setMnemonicAt(tabbedPanel.getTabCount() - 1, MESSAGES.getMnemonic("WhatIfScenarioDialog.4"));
		}
		if (!hideModuleParameterFilesPanel) {
			moduleParFilePanel.setLayout(new BorderLayout());
			tabbedPanel.add(MESSAGES.getString("WhatIfScenarioDialog.5"), moduleParFilePanel);
			tabbedPanel.setMnemonicAt(tabbedPanel.getTabCount() - 1, MESSAGES.getMnemonic("WhatIfScenarioDialog.5"));
		}

		JScrollPane propertiesPanelScrollPane = new JScrollPane();
		propertiesPanelScrollPane.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		propertiesPanelScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		propertiesPanelScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		propertiesPanelScrollPane.setViewportView(propertiesPanel);

		// The scroll pane is created even when hidden, so updatePropertiesPanel can always fill
		// propertiesPanel.
		if (!hidePropertiesPanel) {
			JPanel scrollingProperties = new JPanel();
			scrollingProperties.setLayout(new BorderLayout());
			// Placed NORTH so the property rows keep their preferred height instead of stretching
			// to fill the tab.
			scrollingProperties.add(propertiesPanelScrollPane, BorderLayout.NORTH);
			tabbedPanel.add(MESSAGES.getString("WhatIfScenarioDialog.PropertiesTabTitle"), scrollingProperties);
			tabbedPanel.setMnemonicAt(tabbedPanel.getTabCount() - 1, MESSAGES.getMnemonic("WhatIfScenarioDialog.PropertiesTabTitle"));
		}

		tabPanel.setLayout(new BorderLayout());
		tabPanel.add(tabbedPanel);
	}

	/**
	 * Lays out a three-row grid: scenario selector with the add button, description with the copy
	 * button, and the save button alone in column 5.
	 */
	private void jbInitWhatIfScenarioDescriptors() {
		JLabel selectWhatIfScenarioLabel = FewsDialogUtil.getLabel(MESSAGES.getString("WhatIfScenarioDialog.6"));
		selectWhatIfScenarioLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.6"));
		selectWhatIfScenarioLabel.setLabelFor(whatIfScenariosComboBox);
		selectWhatIfScenarioLabel.setBounds(new Rectangle(15, 55, 600, 20));
		whatIfScenariosComboBox.setPreferredSize(new Dimension(600, 20));
		whatIfScenariosComboBox.setMaximumRowCount(16);
		// An ItemListener fires on both deselection and selection, and also when the list is
		// rebuilt and the selection moves, so the handler may run several times for one change; it
		// only reads the current selection and redraws.
		whatIfScenariosComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				whatIfScenariosComboBoxActionPerformed();
			}
		});
		whatIfScenariosComboBox.setToolTipText("HI ");

		JLabel descriptionLabel = FewsDialogUtil.getLabel(MESSAGES.getString("WhatIfScenarioDialog.7"));
		descriptionLabel.setBounds(new Rectangle(15, 100, 600, 20));
		descriptionLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.7"));
		descriptionLabel.setLabelFor(whatIfScenarioDescriptionTextField);

		// The description is written to the data set only when the field loses focus, not on each
		// keystroke.
		whatIfScenarioDescriptionTextField.addFocusListener(new java.awt.event.FocusListener() {
			public void focusLost(FocusEvent e) {
				whatIfScenarioDescriptionTextFieldFocusLost();
			}

			public void focusGained(FocusEvent e) {
			}
		});
		copyAsButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.8"));
		copyAsButton.setText(MESSAGES.getString("WhatIfScenarioDialog.8"));
		copyAsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyAsButtonActionPerformed();
			}
		});
		addNewButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.9"));
		addNewButton.setText(MESSAGES.getString("WhatIfScenarioDialog.9"));
		addNewButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNewButtonActionPerformed();
			}
		});
		saveButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.10"));
		saveButton.setText(MESSAGES.getString("WhatIfScenarioDialog.10"));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveButtonActionPerformed();
			}
		});
		whatIfScenarioDescriptorPanel.setLayout(new GridBagLayout());
		GridBagConstraints whatIfDescriptorLayout = new GridBagConstraints();
		whatIfDescriptorLayout.fill = GridBagConstraints.HORIZONTAL;
		whatIfDescriptorLayout.ipadx = 3;
		whatIfDescriptorLayout.ipady = 3;

		whatIfDescriptorLayout.weightx = 0.5;
		whatIfDescriptorLayout.gridwidth = 1;
		whatIfDescriptorLayout.gridx = 0;
		whatIfDescriptorLayout.gridy = 0;
		whatIfScenarioDescriptorPanel.add(selectWhatIfScenarioLabel, whatIfDescriptorLayout);

		whatIfDescriptorLayout.weightx = 10;
		whatIfDescriptorLayout.gridwidth = 4;
		whatIfDescriptorLayout.gridx = 1;
		whatIfDescriptorLayout.gridy = 0;
		whatIfScenarioDescriptorPanel.add(whatIfScenariosComboBox, whatIfDescriptorLayout);

		whatIfDescriptorLayout.weightx = 0.0;
		whatIfDescriptorLayout.gridwidth = 2;
		whatIfDescriptorLayout.gridx = 5;
		whatIfDescriptorLayout.gridy = 0;
		whatIfScenarioDescriptorPanel.add(addNewButton, whatIfDescriptorLayout);

		whatIfDescriptorLayout.weightx = 0.5;
		whatIfDescriptorLayout.gridwidth = 1;
		whatIfDescriptorLayout.gridx = 0;
		whatIfDescriptorLayout.gridy = 1;
		whatIfScenarioDescriptorPanel.add(descriptionLabel, whatIfDescriptorLayout);

		whatIfDescriptorLayout.weightx = 10;
		whatIfDescriptorLayout.gridwidth = 4;
		whatIfDescriptorLayout.gridx = 1;
		whatIfDescriptorLayout.gridy = 1;
		whatIfScenarioDescriptorPanel.add(whatIfScenarioDescriptionTextField, whatIfDescriptorLayout);

		whatIfDescriptorLayout.weightx = 0.0;
		whatIfDescriptorLayout.gridwidth = 2;
		whatIfDescriptorLayout.gridx = 5;
		whatIfDescriptorLayout.gridy = 1;
		whatIfScenarioDescriptorPanel.add(copyAsButton, whatIfDescriptorLayout);

		whatIfDescriptorLayout.weightx = 0;
		whatIfDescriptorLayout.gridwidth = 2;
		whatIfDescriptorLayout.gridx = 5;
		whatIfDescriptorLayout.gridy = 2;
		whatIfScenarioDescriptorPanel.add(saveButton, whatIfDescriptorLayout);

		whatIfScenarioDescriptorPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));
	}

	/**
	 * The toolbar order follows the list below: visibility, import, export, save all.
	 */
	private void jbInitToolBar() {
		importScenariosButton = new JButton();
		saveAllButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.11"));
		saveAllButton.setText(MESSAGES.getString("WhatIfScenarioDialog.11"));
		saveAllButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveButtonAllActionPerformed();
			}
		});

		importScenariosButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.12"));
		importScenariosButton.setText(MESSAGES.getString("WhatIfScenarioDialog.12"));
		importScenariosButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importScenariosActionPerformed();
			}
		});
		exportScenariosButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.13"));
		exportScenariosButton.setText(MESSAGES.getString("WhatIfScenarioDialog.13"));
		exportScenariosButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exportScenariosActionPerformed();
			}
		});
		editVisibilityButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.39"));
		editVisibilityButton.setText(MESSAGES.getString("WhatIfScenarioDialog.39"));
		editVisibilityButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editVisibilityButtonActionPerformed();
			}
		});

		List buttons = new ArrayList<>();
		buttons.add(editVisibilityButton);
		buttons.add(importScenariosButton);
		buttons.add(exportScenariosButton);
		buttons.add(saveAllButton);

		toolBar = super.getStandardCommandRow(buttons);
		toolBar.setFloatable(false);
	}

	/**
	 * Each tab gets a bordered container holding its table bean at CENTER; the input rows are
	 * added NORTH by the per-tab jbInit methods.
	 */
	private void jbInitOverviewPanel() {
		transformationsTableBean = new InitialTransformationTableBean();
		JPanel transformationPanelContainer = new JPanel(new BorderLayout());
		transformationPanelContainer.setPreferredSize(new Dimension(600, 120));
		transformationPanelContainer.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("WhatIfScenarioDialog.14")));
		transformationPanelContainer.add(transformationsTableBean, BorderLayout.CENTER);
		transformationPanel.add(transformationPanelContainer, BorderLayout.CENTER);

		typicalProfileTableBean = new WhatIfTypicalProfileTableBean();
		JPanel typicalProfilePanelContainer = new JPanel(new BorderLayout());
		typicalProfilePanelContainer.setPreferredSize(new Dimension(600, 120));
		typicalProfilePanelContainer.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("WhatIfScenarioDialog.14")));
		typicalProfilePanelContainer.add(typicalProfileTableBean, BorderLayout.CENTER);
		typicalProfilePanel.add(typicalProfilePanelContainer, BorderLayout.CENTER);

		JPanel moduleParFilePanelContainer = new JPanel(new BorderLayout());
		moduleParFilePanelContainer.setPreferredSize(new Dimension(600, 120));
		moduleParFilePanelContainer.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("WhatIfScenarioDialog.15")));
		moduleParameterTableBean = new ModuleFilesTableBean();
		moduleParFilePanelContainer.add(moduleParameterTableBean, BorderLayout.CENTER);
		moduleParFilePanel.add(moduleParFilePanelContainer, BorderLayout.CENTER);

		JPanel moduleDataSetPanelContainer = new JPanel(new BorderLayout());
		moduleDataSetPanelContainer.setPreferredSize(new Dimension(600, 120));
		moduleDataSetPanelContainer.setBorder(FewsDialogUtil.getTitledRaisedBorder(MESSAGES.getString("WhatIfScenarioDialog.16")));
		moduleDataSetTableBean = new ModuleFilesTableBean();
		moduleDataSetPanelContainer.add(moduleDataSetTableBean, BorderLayout.CENTER);
		moduleDataSetFilePanel.add(moduleDataSetPanelContainer, BorderLayout.CENTER);
	}


	/**
	 * Only profile events open a window: a modal dialog that shows the profile, editable when
	 * isEditing is true.
	 */
	private void displayEventAction(WhatIfDisplayEvent displayEvent) {
		Object value = displayEvent.getEventObject();
		if (value instanceof WhatIfScenarioTypicalProfileDataSet) {
			WhatIfScenarioTypicalProfileDataSet typicalProfileDataSet = (WhatIfScenarioTypicalProfileDataSet) value;
			// Modal, so setVisible below blocks until the user closes the dialog.
			JDialog dialog = new JDialog(WindowUtils.getParentFrame(this), getLanguage().getString("Global.UserDefinedProfile"), true);
			dialog.setSize(new Dimension(600, 650));
			WindowUtils.centerToScreen(dialog);
			Container contentPane = dialog.getContentPane();
			contentPane.setLayout(new BorderLayout());

			WhatIfScenarioTimeSeriesProfileViewPanel panel = new WhatIfScenarioTimeSeriesProfileViewPanel(environment, whatIfScenarioFilters.isRelativeT0DateFormat(), null);
			panel.setEditable(isEditing);
			panel.setProfileData(typicalProfileDataSet);

			Object parentFrame = WindowUtils.getParentFrame(this);
			// The button panel is bound to the root pane when hosted in an explorer plugin frame,
			// otherwise to this panel.
			Container container = parentFrame instanceof FewsExplorerPluginFrame
					? getRootPane()
					: this;

			JButtonPanel buttonPanel = new JButtonPanel(container);

			// Closing also clears isEditing, so a later table click opens the profile read-only.
			buttonPanel.addCloseButton(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					isEditing = false;
					dialog.dispose();
				}
			});

			buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 10, "What-if Scenario Display"));

			contentPane.add(panel, BorderLayout.CENTER);
			contentPane.add(buttonPanel, BorderLayout.SOUTH);

			dialog.setVisible(true);

			// Runs only after the modal dialog has returned, so for profile type 2 it works on the
			// values as the user left them.
			if (typicalProfileDataSet.getProfileType() == 2) {
				WhatIfScenarioUtil.copyYearProfileToEntirePeriod(typicalProfileDataSet, environment);
			}
		}
	}

	/**
	 * Builds the transformation input row (variable, location, operation, value, add button) in
	 * grid columns 0 to 5 above the table.
	 */
	private void jbInitTransformationPanel() {
		addTransformationButton.setMnemonic(MESSAGES.getMnemonic("Global.AddToList"));
		addTransformationButton.setText(MESSAGES.getString("Global.AddToList"));
		addTransformationButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTransformationButtonActionPerformed();
			}
		});
		// Stays disabled until updateUI finds an editable scenario.
		addTransformationButton.setEnabled(false);

		availableTransformationVariablesComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				availableVariablesComboBoxActionPerformed();
			}
		});
		availableTransformationVariablesComboBox.setMinimumSize(new Dimension(150, 20));
		availableTransformationVariablesComboBox.setPreferredSize(new Dimension(150, 20));
		locationsComboBox.setMinimumSize(new Dimension(300, 20));
		locationsComboBox.setPreferredSize(new Dimension(300, 20));
		locationsComboBox.setMaximumSize(new Dimension(300, 20));
		operationComboBox.setMinimumSize(new Dimension(50, 20));
		operationComboBox.setPreferredSize(new Dimension(50, 20));
		operationComboBox.setMaximumSize(new Dimension(50, 20));
		operationComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				operationComboBoxActionPerformed();
			}
		});
		changeTextBox.setMinimumSize(new Dimension(160, 20));
		// Enter in the value field presses the add button through doClick; a disabled button's
		// model ignores the press, so nothing is added for a read-only scenario.
		changeTextBox.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					addTransformationButton.doClick();
				}
			}

			public void keyTyped(KeyEvent e) {
			}
		});
		addTransformationButton.setMaximumSize(new Dimension(110, 27));
		addTransformationButton.setPreferredSize(new Dimension(110, 27));

		JPanel transformationListPanel = new JPanel(new GridBagLayout());
		GridBagConstraints listLayout = new GridBagConstraints();

		listLayout.fill = GridBagConstraints.HORIZONTAL;
		listLayout.ipadx = 3;
		listLayout.ipady = 3;

		listLayout.weightx = 1;
		listLayout.gridwidth = 2;
		listLayout.gridx = 0;
		listLayout.gridy = 0;
		JLabel variableLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.17"));
		variableLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.17"));
		variableLabel.setLabelFor(availableTransformationVariablesComboBox);
		transformationListPanel.add(variableLabel, listLayout);
		listLayout.weightx = 1;
		listLayout.gridwidth = 1;
		listLayout.gridx = 2;
		listLayout.gridy = 0;
		JLabel locationLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.18"));
		locationLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.18"));
		locationLabel.setLabelFor(locationsComboBox);
		transformationListPanel.add(locationLabel, listLayout);
		listLayout.weightx = 1;
		listLayout.gridwidth = 1;
		listLayout.gridx = 3;
		listLayout.gridy = 0;
		JLabel operationLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.19"));
		operationLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.19"));
		operationLabel.setLabelFor(operationComboBox);
		transformationListPanel.add(operationLabel, listLayout);
		listLayout.weightx = 0.5;
		listLayout.gridwidth = 1;
		listLayout.gridx = 4;
		listLayout.gridy = 0;
		JLabel valueLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.20"));
		valueLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.20"));
		valueLabel.setLabelFor(changeTextBox);
		transformationListPanel.add(valueLabel, listLayout);

		listLayout.weightx = 1;
		listLayout.gridwidth = 2;
		listLayout.gridx = 0;
		listLayout.gridy = 1;
		transformationListPanel.add(availableTransformationVariablesComboBox, listLayout);
		listLayout.weightx = 1;
		listLayout.gridwidth = 1;
		listLayout.gridx = 2;
		listLayout.gridy = 1;
		transformationListPanel.add(locationsComboBox, listLayout);
		listLayout.weightx = 1;
		listLayout.gridwidth = 1;
		listLayout.gridx = 3;
		listLayout.gridy = 1;
		transformationListPanel.add(operationComboBox, listLayout);
		listLayout.weightx = .5;
		listLayout.gridwidth = 1;
		listLayout.gridx = 4;
		listLayout.gridy = 1;
		transformationListPanel.add(changeTextBox, listLayout);
		listLayout.weightx = 0.0;
		listLayout.gridwidth = 1;
		listLayout.gridx = 5;
		listLayout.gridy = 1;
		transformationListPanel.add(addTransformationButton, listLayout);

		transformationListPanel.setPreferredSize(new Dimension(800, 45));
		transformationPanel.add(transformationListPanel, BorderLayout.NORTH);
	}

	/**
	 * Builds the profile input row: variable and location pickers, an edit button that opens the
	 * profile editor, a spacer, and the add button.
	 */
	private void jbInitTypicalProfilePanel() {
		addTypicalProfileButton.setMnemonic(MESSAGES.getMnemonic("Global.AddToList"));
		addTypicalProfileButton.setText(MESSAGES.getString("Global.AddToList"));
		addTypicalProfileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTypicalProfileButtonActionPerformed();
			}
		});
		// Stays disabled until updateUI finds an editable scenario.
		addTypicalProfileButton.setEnabled(false);

		availableTypicalProfileVariablesComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				availableTypicalProfileVariablesComboBoxActionPerformed();
			}
		});

		JButton editButton = new JButton(MESSAGES.getString("WhatIfScenarioDialog.21"));
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				typicalProfileEditbuttonActionPerformed();
			}
		});
		editButton.setMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.21"));


		addTypicalProfileButton.setMaximumSize(new Dimension(100, 27));
		addTypicalProfileButton.setPreferredSize(new Dimension(100, 27));

		availableTypicalProfileVariablesComboBox.setPreferredSize(new Dimension(150, 20));
		typicalProfilelocationsComboBox.setPreferredSize(new Dimension(150, 20));

		editButton.setPreferredSize(new Dimension(150, 20));

		JPanel typicalProfileLisPanel = new JPanel(new GridBagLayout());
		GridBagConstraints typicalProfileLayout = new GridBagConstraints();

		typicalProfileLayout.fill = GridBagConstraints.HORIZONTAL;
		typicalProfileLayout.ipadx = 3;
		typicalProfileLayout.ipady = 3;

		typicalProfileLayout.weightx = 5;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 0;
		typicalProfileLayout.gridy = 0;
		JLabel variableLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.17"));
		variableLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.17"));
		variableLabel.setLabelFor(availableTypicalProfileVariablesComboBox);
		typicalProfileLisPanel.add(variableLabel, typicalProfileLayout);
		typicalProfileLayout.weightx = 1;
		typicalProfileLayout.gridwidth = 1;
		typicalProfileLayout.gridx = 2;
		typicalProfileLayout.gridy = 0;
		JLabel locationLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.18"));
		locationLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.18"));
		locationLabel.setLabelFor(typicalProfilelocationsComboBox);
		typicalProfileLisPanel.add(locationLabel, typicalProfileLayout);

		typicalProfileLayout.weightx = 5;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 0;
		typicalProfileLayout.gridy = 1;
		typicalProfileLisPanel.add(availableTypicalProfileVariablesComboBox, typicalProfileLayout);

		typicalProfileLayout.weightx = 1;
		typicalProfileLayout.gridwidth = 1;
		typicalProfileLayout.gridx = 2;
		typicalProfileLayout.gridy = 1;
		typicalProfileLisPanel.add(typicalProfilelocationsComboBox, typicalProfileLayout);

		typicalProfileLayout.weightx = 0.0;
		typicalProfileLayout.gridwidth = 1;
		typicalProfileLayout.gridx = 3;
		typicalProfileLayout.gridy = 1;
		typicalProfileLisPanel.add(editButton, typicalProfileLayout);

		typicalProfileLayout.weightx = 1.0;
		typicalProfileLayout.gridwidth = 1;
		typicalProfileLayout.gridx = 4;
		typicalProfileLayout.gridy = 1;
		// The spacer takes the free width (weightx 1.0) so the add button sits at the right edge.
		JLabel spaceLabe = new JLabel("               ");
		spaceLabe.setPreferredSize(new Dimension(150, 20));
		typicalProfileLisPanel.add(spaceLabe, typicalProfileLayout);

		typicalProfileLayout.weightx = 0.0;
		typicalProfileLayout.gridwidth = 1;
		typicalProfileLayout.gridx = 5;
		typicalProfileLayout.gridy = 1;
		typicalProfileLisPanel.add(addTypicalProfileButton, typicalProfileLayout);

		typicalProfileLisPanel.setPreferredSize(new Dimension(600, 45));
		typicalProfilePanel.add(typicalProfileLisPanel, BorderLayout.NORTH);
	}

	/**
	 * The local moduleDataSetFilePanel below hides the field of the same name; the last line uses
	 * this. to add the row to the field's panel.
	 */
	private void jbInitModuleDataSetPanel() {
		addModuleDataSetFileButton.setMnemonic(MESSAGES.getMnemonic("Global.AddToList"));
		addModuleDataSetFileButton.setText(MESSAGES.getString("Global.AddToList"));
		addModuleDataSetFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addModuleDataSetFileActionPerformed();
			}
		});
		// Stays disabled until updateUI finds an editable scenario and the module list has
		// entries.
		addModuleDataSetFileButton.setEnabled(false);

		moduleDataSetComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moduleDataSetComboBoxActionPerformed();
			}
		});
		moduleDataSetComboBox.setPreferredSize(new Dimension(150, 20));
		moduleDataSetVersionComboBox.setPreferredSize(new Dimension(150, 20));

		addModuleDataSetFileButton.setMaximumSize(new Dimension(100, 27));
		addModuleDataSetFileButton.setPreferredSize(new Dimension(100, 27));

		JPanel moduleDataSetFilePanel = new JPanel(new GridBagLayout());
		GridBagConstraints typicalProfileLayout = new GridBagConstraints();

		typicalProfileLayout.fill = GridBagConstraints.HORIZONTAL;
		typicalProfileLayout.ipadx = 3;
		typicalProfileLayout.ipady = 3;

		typicalProfileLayout.weightx = 1;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 0;
		typicalProfileLayout.gridy = 0;
		JLabel moduleLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.22"));
		moduleLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.22"));
		moduleLabel.setLabelFor(moduleDataSetComboBox);
		moduleDataSetFilePanel.add(moduleLabel, typicalProfileLayout);
		typicalProfileLayout.weightx = .5;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 2;
		typicalProfileLayout.gridy = 0;
		JLabel moduleVersionLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.23"));
		moduleVersionLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.23"));
		moduleVersionLabel.setLabelFor(moduleDataSetVersionComboBox);
		moduleDataSetFilePanel.add(moduleVersionLabel, typicalProfileLayout);

		typicalProfileLayout.weightx = 1;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 0;
		typicalProfileLayout.gridy = 1;
		moduleDataSetFilePanel.add(moduleDataSetComboBox, typicalProfileLayout);

		typicalProfileLayout.weightx = .5;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 2;
		typicalProfileLayout.gridy = 1;
		moduleDataSetFilePanel.add(moduleDataSetVersionComboBox, typicalProfileLayout);

		typicalProfileLayout.weightx = 0.0;
		typicalProfileLayout.gridwidth = 1;
		typicalProfileLayout.gridx = 5;
		typicalProfileLayout.gridy = 1;
		moduleDataSetFilePanel.add(addModuleDataSetFileButton, typicalProfileLayout);

		this.moduleDataSetFilePanel.add(moduleDataSetFilePanel, BorderLayout.NORTH);
	}

	/**
	 * Same layout as the data set row: module, version and add button, placed NORTH of the
	 * parameter table.
	 */
	private void jbInitModuleParameterPanel() {
		addModuleParFileButton.setMnemonic(MESSAGES.getMnemonic("Global.AddToList"));
		addModuleParFileButton.setText(MESSAGES.getString("Global.AddToList"));
		addModuleParFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addModuleParFileActionPerformed();
			}
		});
		// Stays disabled until updateUI enables it.
		addModuleParFileButton.setEnabled(false);
		moduleParameterComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moduleParameterComboBoxActionPerformed();
			}
		});
		addModuleParFileButton.setMaximumSize(new Dimension(100, 27));
		addModuleParFileButton.setPreferredSize(new Dimension(100, 27));
		moduleParameterComboBox.setPreferredSize(new Dimension(150, 20));
		moduleParameterVersionComboBox.setPreferredSize(new Dimension(150, 20));

		JPanel moduleParFileLisPanel = new JPanel(new GridBagLayout());
		GridBagConstraints typicalProfileLayout = new GridBagConstraints();
		typicalProfileLayout.fill = GridBagConstraints.HORIZONTAL;
		typicalProfileLayout.ipadx = 3;
		typicalProfileLayout.ipady = 3;

		typicalProfileLayout.weightx = 1;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 0;
		typicalProfileLayout.gridy = 0;
		JLabel moduleLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.24"));
		moduleLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.24"));
		moduleLabel.setLabelFor(moduleParameterComboBox);
		moduleParFileLisPanel.add(moduleLabel, typicalProfileLayout);
		typicalProfileLayout.weightx = .5;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 2;
		typicalProfileLayout.gridy = 0;
		JLabel moduleVersionLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.25"));
		moduleVersionLabel.setDisplayedMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.25"));
		moduleVersionLabel.setLabelFor(moduleParameterVersionComboBox);
		moduleParFileLisPanel.add(moduleVersionLabel, typicalProfileLayout);

		typicalProfileLayout.weightx = 1;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 0;
		typicalProfileLayout.gridy = 1;
		moduleParFileLisPanel.add(moduleParameterComboBox, typicalProfileLayout);

		typicalProfileLayout.weightx = .5;
		typicalProfileLayout.gridwidth = 2;
		typicalProfileLayout.gridx = 2;
		typicalProfileLayout.gridy = 1;
		moduleParFileLisPanel.add(moduleParameterVersionComboBox, typicalProfileLayout);

		typicalProfileLayout.weightx = 0.0;
		typicalProfileLayout.gridwidth = 1;
		typicalProfileLayout.gridx = 5;
		typicalProfileLayout.gridy = 1;
		moduleParFileLisPanel.add(addModuleParFileButton, typicalProfileLayout);

		moduleParFilePanel.add(moduleParFileLisPanel, BorderLayout.NORTH);
	}

	/**
	 * Rebuilds the properties tab from scratch: plain labels when the scenario is old or saved,
	 * otherwise one combo box per property whose changes are written back through
	 * propertyComboBoxesActionPerformed.
	 */
	private void updatePropertiesPanel(WhatIfScenarioDataSet whatIfScenarioDataSet) {
		assert(whatIfScenarioDataSet != null);

		propertiesPanel.removeAll();
		// Cleared first so the read-only branch leaves no combo boxes that could write to the
		// scenario.
		propertyComboBoxesMap = null;

		ActionListener comboBoxListener = this::propertyComboBoxesActionPerformed;

		JPanel panel = new JPanel(new GridBagLayout());
		propertiesPanel.add(panel, BorderLayout.CENTER);

		GridBagConstraints layout = new GridBagConstraints();
		layout.gridwidth = 1;
		layout.gridheight = 1;
		layout.ipadx = 3;
		layout.ipady = 3;
		layout.insets = new Insets(5, 5, 5, 10);
		layout.anchor = GridBagConstraints.LINE_START;
		layout.fill = GridBagConstraints.HORIZONTAL;
		layout.weightx = 0.0;
		layout.weighty = 0.0;

		// Row 0 holds the two bold headers; each property then takes the next row as gridy counts
		// up.
		int gridy = 0;
		layout.gridy = gridy++;

		layout.gridx = 0;
		JLabel propertyHeaderLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.Property"));
		propertyHeaderLabel.setFont(propertyHeaderLabel.getFont().deriveFont(Font.BOLD));
		panel.add(propertyHeaderLabel, layout);

		layout.gridx = 1;
		JLabel valueHeaderLabel = new JLabel(MESSAGES.getString("WhatIfScenarioDialog.SelectedValue"));
		valueHeaderLabel.setFont(valueHeaderLabel.getFont().deriveFont(Font.BOLD));
		panel.add(valueHeaderLabel, layout);

		// The glue in column 2 takes all extra width, keeping the key and value columns packed to
		// the left.
		layout.gridx = 2;
		layout.weightx = 1.0;
		panel.add(Box.createHorizontalGlue(), layout);

		layout.weightx = 0.0;

		// Same editability rule as updateUI: old or saved scenarios cannot be changed.
		boolean disableEditing = whatIfScenarioDataSet.isOld() || whatIfScenarioDataSet.isSaved();
		Properties scenarioProperties = whatIfScenarioDataSet.getProperties();

		if (disableEditing) {
			if (scenarioProperties != null) {
				for (int i = 0; i < scenarioProperties.size(); i++) {
					String key = scenarioProperties.getKey(i);
					String value = PropertyUtils.getPropertyAsString(scenarioProperties, key);

					layout.gridy = gridy++;

					layout.gridx = 0;
					panel.add(new JLabel(key), layout);

					layout.gridx = 1;
					panel.add(new JLabel(value), layout);
				}
			}
		}
		else {
			// Combines the properties defined in the filter configuration with those already on
			// the scenario.
			propertyComboBoxesMap = createPropertyComboBoxes(whatIfScenarioFilters.getProperties(), scenarioProperties, whatIfScenarioFilters.getEnumerations());

			for (Map.Entry<String, JComboBox<String>> entry : propertyComboBoxesMap.entrySet()) {
				String key = entry.getKey();
				JComboBox<String> comboBox = entry.getValue();

				layout.gridy = gridy++;

				layout.gridx = 0;
				panel.add(new JLabel(key), layout);

				layout.gridx = 1;
				panel.add(comboBox, layout);

				// The listener is attached only after createPropertyComboBoxes has set each
				// initial selection, so building the panel does not write properties back.
				comboBox.addActionListener(comboBoxListener);
			}
		}
	}

	/**
	 * Keeps the filter definition order (LinkedHashMap) and appends keys found only on the
	 * scenario; item 0 of every combo box is the default-value entry, which
	 * propertyComboBoxesActionPerformed treats as no property.
	 */
	private static Map<String, JComboBox<String>> createPropertyComboBoxes(WhatIfScenarioFiltersPropertiesComplexType enumProperties,
			Properties scenarioProperties, Map<String, String[]> enumerations) {

		Map<String, JComboBox<String>> result = new LinkedHashMap<>();

		// Populate enumerations from the filter definition.
		if (enumProperties != null) {
			for (int i = 0; i < enumProperties.getPropertyCount(); i++) {
				WhatIfScenarioFiltersPropertyComplexType property = enumProperties.getProperty(i);
				String key = property.getKey();

				// With duplicate keys in the filter definition the first one wins.
				if (result.containsKey(key)) continue;

				String enumerationId = property.getEnumerationId();
				String[] values = enumerations.get(enumerationId);

				// An unknown enumeration id is logged and the key skipped; it still appears later
				// if the scenario itself carries a value for it.
				if (values == null) {
					String msg;
					msg = "Config.Error: Enumeration with id '" + enumerationId
							+ "' is configured for property with key '" + key
							+ "' but is not defined in whatIfScenarioFilters configuration file.";
					log.error(msg);
					continue;
				}

				JComboBox<String> comboBox = new JComboBox<>();
				comboBox.setEditable(false);
				comboBox.addItem(MESSAGES.getString("WhatIfScenarioDialog.DefaultValue"));

				for (int j = 0; j < values.length; j++) {
					comboBox.addItem(values[j]);
				}

				comboBox.setSelectedIndex(0);

				result.put(key, comboBox);
			}
		}

		// A scenario value missing from the options is appended and selected. Example: options A
		// and B with scenario value C give items default, A, B, C with C selected; a key with no
		// filter entry gets items default and its value.
		if (scenarioProperties != null) {
			for (int i = 0; i < scenarioProperties.size(); i++) {
				String key = scenarioProperties.getKey(i);
				String value = PropertyUtils.getPropertyAsString(scenarioProperties, key);

				JComboBox<String> comboBox = result.get(key);

				if (comboBox != null) {
					if (!containsItem(comboBox, value)) {
						comboBox.addItem(value);
					}
				}
				else {
					comboBox = new JComboBox<>();
					comboBox.setEditable(false);
					comboBox.addItem(MESSAGES.getString("WhatIfScenarioDialog.DefaultValue"));
					comboBox.addItem(value);

					result.put(key, comboBox);
				}

				comboBox.setSelectedItem(value);
			}
		}

		return result;
	}

	/**
	 * Return true when the comboBox contains an item equal to the given value.
	 *
	 * @param comboBox JComboBox to look in
	 * @param value String to search for
	 * @return true when the given String is an item in the comboBox
	 */
	private static boolean containsItem(JComboBox<String> comboBox, String value) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			String item = comboBox.getItemAt(i);
			if (item.equals(value)) return true;
		}
		return false;
	}

	/**
	 * Import stays disabled while unsaved new scenarios exist, matching the guard in
	 * importScenariosActionPerformed; save all needs new scenarios or changed visibility end
	 * times.
	 */
	private void updateButtons() {
		exportScenariosButton.setEnabled(whatIfScenarioDataSets.size() > 0);
		importScenariosButton.setEnabled(!whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets());
		saveAllButton.setEnabled(whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets() || whatIfScenarioDataSets.hasNewVisibilityEndTime());
		copyAsButton.setEnabled(whatIfScenarioDataSets.size() > 0);
		WhatIfScenarioDataSet selectedWhatIfScenario = getSelectedWhatIfScenarioDataSet();
		// Single save needs a selected scenario that is new or changed.
		saveButton.setEnabled(selectedWhatIfScenario != null && (selectedWhatIfScenario.isNew() || selectedWhatIfScenario.isChanged()));
	}

	/**
	 * A null scenario clears every table, the description and the properties panel and disables
	 * the add buttons.
	 */
	private void updateUI(WhatIfScenarioDataSet whatIfScenarioDataSet) {
		if (whatIfScenarioDataSet == null) {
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
		// Old or saved scenarios are read-only; this flag drives every add button below.
		boolean isEditable = !whatIfScenarioDataSet.isOld() && !whatIfScenarioDataSet.isSaved();
		whatIfScenarioDescriptionTextField.setText(whatIfScenarioDataSet.getDescription());

		// With an empty description the field shows the user-defined id, or else the type
		// description; the data set is untouched until focus leaves the field, which then writes
		// the shown text back as the description.
		if(isEditable ) {
			// without a description, show the id or else the default type description
			if( whatIfScenarioDataSet.getDescription().isEmpty()) {
				if (!whatIfScenarioDataSet.getUserDefinedId().isEmpty())
					whatIfScenarioDescriptionTextField.setText(whatIfScenarioDataSet.getUserDefinedId());
				else
					whatIfScenarioDescriptionTextField.setText(TYPEDESCRIPTION);
			}
		}
		transformationsTableBean.init(whatIfScenarioDataSet);
		addTransformationButton.setEnabled(isEditable);
		typicalProfileTableBean.init(whatIfScenarioDataSet);
		// A table event's id is passed to getTypicalProfileDataSet; the profile found becomes
		// profileDataSet and is shown in the profile dialog.
		typicalProfileTableBean.addActionListener((ActionEvent event) ->
		{
			profileDataSet = typicalProfileTableBean.getTypicalProfileDataSet(event.getID());
			displayEventAction(new WhatIfDisplayEvent(0, profileDataSet));
		});

		addTypicalProfileButton.setEnabled(isEditable);

		moduleDataSetTableBean.init(whatIfScenarioDataSet, whatIfScenarioDataSet.getModuleDataSetList());
		// The module add buttons are enabled only when their module combo box has entries.
		if (moduleDataSetComboBox.getModel().getSize() > 0) {
			addModuleDataSetFileButton.setEnabled(isEditable);
		}

		moduleParameterTableBean.init(whatIfScenarioDataSet, whatIfScenarioDataSet.getModuleParameterList());
		if (moduleParameterComboBox.getModel().getSize() > 0) {
			addModuleParFileButton.setEnabled(isEditable);
		}

		updatePropertiesPanel(whatIfScenarioDataSet);
	}

	/**
	 * Needs environment set by run first. Order matters: the hide flags must be read before
	 * jbInit, and the combo boxes must exist before the first refresh calls updateUI.
	 */
	private void initialize(String displayConfigFileId) throws Exception {
		whatifScenarioRefresh = false;
		this.dataStore = environment.getDataStore();
		this.config = dataStore.getConfig();
		// Skipped when setConfigFile already supplied a file.
		if (configFile == null) configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, displayConfigFileId, getClass());

		// For an embedded local data source the datastore is refreshed on a separate thread;
		// join(1000) waits at most one second and then goes on whether or not the refresh has
		// finished.
		if (dataStore.getDataSource() != null && dataStore.getDataSource().getLocal().isEmbedded()) {
			try {
				Thread datastoreRefreshThread = ThreadUtils.newThread(() -> {
					try
					{
						dataStore.refresh();
					} catch (DataStoreException e)
					{
						log.error("Error during removal of whatIfScenarios or refresh %s", e);
					}
				}, "_WhatIfScenarioDialog_datastoreRefresh");
				datastoreRefreshThread.start();
				datastoreRefreshThread.join(1000);
			} catch (Exception e) {
				log.error("Error during removal of whatIfScenarios or refresh %s", e);
			}
		}

		// Read after the refresh attempt so it reflects any refreshed state available by then.
		this.descriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
		WhatIfScenarioFiltersComplexType whatIfScenarioFiltersCastorObject = configFile.unmarshal(WhatIfScenarioFiltersComplexType.class);
		// The panels are hidden when the matching element is present in the configuration,
		// whatever its value.
		hideModuleDataSetPanel = (whatIfScenarioFiltersCastorObject.getConfigFiles() != null) ? whatIfScenarioFiltersCastorObject.getConfigFiles().getHideModuleDataSetFilesPanel() != null : false;
		hideModuleParameterFilesPanel = (whatIfScenarioFiltersCastorObject.getConfigFiles() != null) ? whatIfScenarioFiltersCastorObject.getConfigFiles().getHideModuleParameterFilesPanel() != null : false;
		hidePropertiesPanel = !whatIfScenarioFiltersCastorObject.getPropertiesTabVisible();
		whatIfScenarioFilters = WhatIfScenarioFilters.createFromCastor(whatIfScenarioFiltersCastorObject, environment.getRegionConfig(), TimeZoneUtils.GMT, configFile);
		jbInit();
		displayAvailableTransformationVariables(whatIfScenarioFilters);
		displayAvailableTypicalTransformationVariables(whatIfScenarioFilters);
		// Adding the first item to an empty combo box selects it and fires its listener. The first
		// variable name has already filled the location list and found this box empty, so it left
		// the value field alone; the first operator added here now seeds the value field.
		for (int i = 0; i < WhatIfScenarioUtil.getNumberOfOperators(); i++)
			operationComboBox.addItem(WhatIfScenarioUtil.getOperatorName(i));
		moduleParFiles = environment.getDataStore().getConfig().getModuleParFiles();
		displayAvailableModuleParameterFiles(moduleParFiles);
		moduleDataSetFiles = environment.getDataStore().getConfig().getModuleDataSetFiles();
		displayAvailableModuleDataSetFiles(moduleDataSetFiles);
		// whatIfScenarioDataSets is still null here, so this first refresh takes the replace
		// branch and builds the scenario list.
		refresh();
		// A Swing Timer runs its action on the event thread every 500 ms; errors are printed so
		// one failing refresh does not stop the timer.
		refreshTimer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				if (isVisible() && !disposed) {
					try {
						refresh();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		});
		refreshTimer.start();
		// Both listeners only set flags; the scenario list is rebuilt by the next refresh from the
		// timer or a focus event.
		descriptors.addWhatIfScenarioRemovedListener(this, whatIfScenarioDescriptor -> whatIfScenarioRemoveListener((WhatIfScenarioDescriptor) whatIfScenarioDescriptor));
		descriptors.addWhatIfScenarioRefreshListener(this, whatIfScenarioDescriptor -> whatIfScenarioRefreshListener((WhatIfScenarioDescriptor) whatIfScenarioDescriptor));
		updateButtons();
		updateUI(getSelectedWhatIfScenarioDataSet());
		// Focus gains trigger an extra refresh; checked ValidationExceptions are rethrown
		// unchecked because the listener cannot declare them.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				try {
					refresh();
				} catch (ValidationException vEx) {
					throw new RuntimeException(vEx.getMessage(), vEx);
				}
			}
		});
		// Shown only after everything is built and filled.
		showDialog();
	}

	/**
	 * Converts the selected display name to the user-defined id, then looks up the data set by id;
	 * returns null when nothing is selected.
	 */
	private WhatIfScenarioDataSet getSelectedWhatIfScenarioDataSet() {
		int index = whatIfScenariosComboBox.getSelectedIndex();
		String selectedItem = (String) whatIfScenariosComboBox.getSelectedItem();
		String selectedWhatIfScenarioId = getScenarioId(selectedItem);
		if (index >= 0) {
			return whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedWhatIfScenarioId);
		}
		return null;
	}

	/**
	 * Rebuilds the scenario list from the sorted data sets and keeps the previous selection by id
	 * when it is still listed; otherwise item 0 is selected.
	 */
	private void displayWhatIfScenariosDescription() {
		String selectedItem = (String) whatIfScenariosComboBox.getSelectedItem();
		String selectedWhatIfScenarioId = null;
		// Checked first because getScenarioId throws for a name that no longer exists.
		if (whatIfScenarioDataSets.getWhatIfScenarioDataSetForName(selectedItem) != null)
			selectedWhatIfScenarioId = getScenarioId(selectedItem);
		int indexToSelect = 0;
		if (whatIfScenariosComboBox.getItemCount() > 0) whatIfScenariosComboBox.removeAllItems();
		for (WhatIfScenarioDataSet whatIfScenarioDataSet : whatIfScenarioDataSets.getSorted()) {
			// Only visible scenarios whose visibility end time is after the system time and that
			// are not marked for deletion are listed.
			if( whatIfScenarioDataSet.isVisible() && environment.getSystemTime() < whatIfScenarioDataSet.getVisibilityEndTime() && !whatIfScenarioDataSet.isMarkedForDeletion()) {
				String itemId = whatIfScenarioDataSet.getUserDefinedId();
				String itemName = whatIfScenarioDataSet.getName();
				whatIfScenariosComboBox.addItem(itemName);
				if ((selectedWhatIfScenarioId != null) && (itemId.equals(selectedWhatIfScenarioId)))
					indexToSelect = whatIfScenariosComboBox.getItemCount() - 1;
			}
		}
		if (whatIfScenariosComboBox.getItemCount() > 0)
			whatIfScenariosComboBox.setSelectedIndex(indexToSelect);
	}

	/**
	 * Lists the same scenarios as displayWhatIfScenariosDescription; it reselects the old name
	 * only when resetToPrevious is true, and the add and copy handlers pass false and select the
	 * new name themselves.
	 */
	private void reloadWhatIfScenariosComboBox(boolean resetToPrevious) {
		String lastSelectedItem = null;
		if (whatIfScenariosComboBox.getSelectedIndex() >= 0) {
			lastSelectedItem = (String) whatIfScenariosComboBox.getSelectedItem();
		}
		whatIfScenariosComboBox.removeAllItems();
		for (WhatIfScenarioDataSet whatIfScenarioDataSet : whatIfScenarioDataSets.getSorted()) {
			if( whatIfScenarioDataSet.isVisible() && environment.getSystemTime() < whatIfScenarioDataSet.getVisibilityEndTime() && !whatIfScenarioDataSet.isMarkedForDeletion()){
				String itemName = whatIfScenarioDataSet.getName();
				whatIfScenariosComboBox.addItem(itemName);
			}
		}
		if (lastSelectedItem != null && resetToPrevious)
			whatIfScenariosComboBox.setSelectedItem(lastSelectedItem);
	}

	/**
	 * Variable names are sorted alphabetically before being listed.
	 */
	private void displayAvailableTransformationVariables(WhatIfScenarioFilters whatIfScenarioFilters) {
		ArrayList variables = whatIfScenarioFilters.getVariableNames();
		String[] names = (String[]) variables.toArray(new String[variables.size()]);
		Arrays.sort(names);
		for (String name : names) {
			availableTransformationVariablesComboBox.addItem(name);
		}
	}

	/**
	 * Only variables with a regular time step are offered for user-defined profiles.
	 */
	private void displayAvailableTypicalTransformationVariables(WhatIfScenarioFilters whatIfScenarioFilters) {
		ArrayList variables = whatIfScenarioFilters.getVariableNames();
		String[] names = (String[]) variables.toArray(new String[variables.size()]);
		Arrays.sort(names);
		for (String name : names) {
			if (whatIfScenarioFilters.getTimeSeriesSet(whatIfScenarioFilters.getId(name)).getTimeStep().isRegular()) {
				availableTypicalProfileVariablesComboBox.addItem(name);
			}
		}
	}

	/**
	 * Item 0 is a placeholder, so the selection handlers treat only index above 0 as a module;
	 * names repeat when a module has several versions, and each name is listed once, the versions
	 * going to the version combo box.
	 */
	private void displayAvailableModuleDataSetFiles(ConfigFiles<ModuleInstanceDescriptor> moduleFilesList) {
		moduleDataSetComboBox.addItem(MESSAGES.getString("WhatIfScenarioDialog.27"));
		ArrayList<String> addedItems = new ArrayList<>();
		int listSize = moduleFilesList.size();
		for (int i = 0; i < listSize; i++) {
			String name = moduleFilesList.get(i).getName();
			if (!addedItems.contains(name)) {
				moduleDataSetComboBox.addItem(name);
				addedItems.add(name);
			}
		}
	}

	/**
	 * Same as the data set list: placeholder at index 0, each module name once.
	 */
	private void displayAvailableModuleParameterFiles(ConfigFiles<ModuleInstanceDescriptor> moduleFilesList) {
		this.moduleParameterComboBox.addItem(MESSAGES.getString("WhatIfScenarioDialog.28"));
		ArrayList<String> addedItems = new ArrayList<>();
		int listSize = moduleFilesList.size();
		for (int i = 0; i < listSize; i++) {
			String name = moduleFilesList.get(i).getName();
			if (!addedItems.contains(name)) {
				this.moduleParameterComboBox.addItem(name);
				addedItems.add(name);
			}
		}
	}

	/**
	 * saveScenario skips data sets that are neither dirty nor changed in visibility; a returned
	 * message is logged, and a DataStoreException stops the loop as a RuntimeException, leaving
	 * later scenarios unsaved.
	 */
	private void saveAllScenarios() {
		for (WhatIfScenarioDataSet whatIfScenarioDataSet : whatIfScenarioDataSets) {
			try {
				String saveInfo = saveScenario(whatIfScenarioDataSet);
				if (saveInfo != null && saveInfo.trim().length() > 0) {
					String message = "WhatIfScenarioDialog.Error: " + saveInfo;
					log.error(message);
				}
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns an empty string on success or when there is nothing to save. The descriptor is found
	 * by id ignoring case and updated if present, otherwise a new one is added; setSaved then
	 * makes updateUI treat the scenario as read-only.
	 */
	private String saveScenario(WhatIfScenarioDataSet whatIfScenarioDataSet) throws DataStoreException {
		String saveMessage = "";
		if (whatIfScenarioDataSet.isDirty() || whatIfScenarioDataSet.isVisibilityEndTimeChanged()) {
			WhatIfScenarioDefinitionComplexType castorDataSet = whatIfScenarioDataSet.getWhatIfScenarioCastorObject();
			if (castorDataSet == null) {
				return MESSAGES.getString("WhatIfScenarioDialog.29");
			}
			WhatIfScenario newScenario = WhatIfScenario.createFromCastor(castorDataSet);
			WhatIfScenarioDescriptor descriptor = descriptors.getByUserDefinedIdIgnoreCase(castorDataSet.getId());
			if (descriptor == null) {
				descriptors.add(environment.getSession(), newScenario, false);
			} else {
				descriptors.update(descriptor, newScenario);
			}
			whatIfScenarioDataSet.setSaved();
		}
		return saveMessage;
	}

	/**
	 * Returns an empty string on success and a message otherwise; a parse or load failure also
	 * shows an error dialog with the stack trace.
	 */
	private String importWhatIfScenarioDataSets(String fileName, Config configFile) {
		if (fileName == null) {
			return MESSAGES.getString("Global.FolderNotFound");
		}
		File inputFile = new File(fileName);
		if (!inputFile.exists()) {
			return MESSAGES.getString("Global.FileNotFound") + fileName;
		}
		WhatIfScenarioDefinitionsComplexType whatIfScenarios;
		try {
			try (BufferedReader r = new BufferedReader(new FileReader(inputFile))) {
				Unmarshaller unmarshaller = new Unmarshaller(WhatIfScenarioDefinitionsComplexType.class);
				InputSource source = new InputSource(r);
				// The system id lets the XML parser resolve relative references and name the file
				// in its messages.
				source.setSystemId(inputFile.toString());
				whatIfScenarios = (WhatIfScenarioDefinitionsComplexType) unmarshaller.unmarshal(source);
				whatIfScenarioDataSets.setWhatIfScenarios(whatIfScenarios, configFile, environment.getSystemTime());
				return "";
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(environment.getExplorerFrame(), ExceptionUtils.getMessage(e) + "\n<html><i>" + Arrays.toString(e.getStackTrace()) + "</i></html>", Messages.getGlobal().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			return e.getMessage();
		}
	}

	/**
	 * Returns an empty string on success and an error message otherwise.
	 */
	private String exportWhatIfScenarioDataSets(String fileName) {
		File outputFile;
		if (fileName == null) {
			return MESSAGES.getString("Global.FolderNotFound");
		}

		outputFile = new File(fileName);

		// A missing file is created first and an existing one deleted; the FileWriter below then
		// writes the file anew.
		if (!outputFile.exists()) {
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				return e.getMessage();
			}
		} else {
			outputFile.delete();
		}
		WhatIfScenarioDefinitionsComplexType castorDataSet = whatIfScenarioDataSets.getWhatIfScenariosCastorObject();
		try {
			try (BufferedWriter w = new BufferedWriter(new FileWriter(outputFile))) {
				// Marshals all scenarios under a whatIfScenarios root element with the
				// whatIfScenarios.xsd schema name.
				CastorUtils.marshal(w, "whatIfScenarios", castorDataSet, "whatIfScenarios", "whatIfScenarios.xsd");
				return "";
			}
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * Redraws the tabs for the new selection, remembers it in currentWhatifScenario and refreshes
	 * the button states.
	 */
	private void whatIfScenariosComboBoxActionPerformed() {
		WhatIfScenarioDataSet selectedWhatIfDataset = getSelectedWhatIfScenarioDataSet();
		updateUI(selectedWhatIfDataset);
		currentWhatifScenario = selectedWhatIfDataset;
		updateButtons();
	}

	/**
	 * Names are kept unique by the duplicate check in the add and copy handlers, so a name maps to
	 * one id; an unknown name throws.
	 */
	private String getScenarioId(String selectedItem) {
		if (selectedItem == null) return null;
		String selectedWhatIfScenarioName = selectedItem;
		WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSetForName(selectedWhatIfScenarioName);
		if (whatIfScenarioDataSet != null) {
			return whatIfScenarioDataSet.getUserDefinedId();
		} else
			throw new RuntimeException("Cannot get What if scenario Data for " + selectedWhatIfScenarioName);
	}

	/**
	 * The enabled check keeps a disabled field from overwriting the description.
	 */
	private void whatIfScenarioDescriptionTextFieldFocusLost() {
		if (whatIfScenarioDescriptionTextField.isEnabled()) {
			WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
			if (whatIfScenarioDataSet != null)
				whatIfScenarioDataSet.setDescription(whatIfScenarioDescriptionTextField.getText());
		}
	}

	/**
	 * Index 0 is the placeholder and clears and disables the version list. Otherwise every
	 * parameter file whose name matches ignoring case adds its version text, mapped to the real
	 * version. Example: two files named M give two version entries.
	 */
	private void moduleParameterComboBoxActionPerformed() {
		if (moduleParameterComboBox.getSelectedIndex() > 0) {
			String selectedName = (String) moduleParameterComboBox.getSelectedItem();
			moduleParameterVersionComboBox.removeAllItems();
			moduleParVersionMap = new HashMap<>();
			int listSize = moduleParFiles.size();
			for (int i = 0; i < listSize; i++) {
				ConfigFile parFile = moduleParFiles.get(i);
				String originalVersion = parFile.getVersion();
				String versionDescription = WhatIfScenarioUtil.getFileVersion(parFile);
				if (parFile.getName().equalsIgnoreCase(selectedName)) {
					moduleParameterVersionComboBox.addItem(versionDescription);
					moduleParVersionMap.put(versionDescription, originalVersion);
				}
			}
			WhatIfScenarioDataSet selectedWhatIfScenario = getSelectedWhatIfScenarioDataSet();
			if (selectedWhatIfScenario != null) {
				boolean isEditable = !selectedWhatIfScenario.isOld() && !selectedWhatIfScenario.isSaved();
				// Versions can be chosen for an editable scenario or when no scenario is selected.
				moduleParameterVersionComboBox.setEnabled(isEditable);
			} else moduleParameterVersionComboBox.setEnabled(true);
		} else {
			moduleParameterVersionComboBox.setEnabled(false);
			moduleParameterVersionComboBox.removeAllItems();
		}
	}

	/**
	 * Same as moduleParameterComboBoxActionPerformed, for module data set files.
	 */
	private void moduleDataSetComboBoxActionPerformed() {
		if (moduleDataSetComboBox.getSelectedIndex() > 0) {
			String selectedName = (String) moduleDataSetComboBox.getSelectedItem();
			moduleDataSetVersionComboBox.removeAllItems();
			moduleDataSetVersionMap = new HashMap<>();
			int listSize = moduleDataSetFiles.size();
			for (int i = 0; i < listSize; i++) {
				ConfigFile moduleDataSetFile = moduleDataSetFiles.get(i);
				String originalFileVersion = moduleDataSetFile.getVersion();
				String versionDescription = WhatIfScenarioUtil.getFileVersion(moduleDataSetFile);
				if (moduleDataSetFile.getName().equalsIgnoreCase(selectedName)) {
					moduleDataSetVersionComboBox.addItem(versionDescription);
					moduleDataSetVersionMap.put(versionDescription, originalFileVersion);
				}
			}
			WhatIfScenarioDataSet selectedWhatIfScenario = getSelectedWhatIfScenarioDataSet();
			if (selectedWhatIfScenario != null) {
				boolean isEditable = !selectedWhatIfScenario.isOld() && !selectedWhatIfScenario.isSaved();
				moduleDataSetVersionComboBox.setEnabled(isEditable);
			} else moduleDataSetVersionComboBox.setEnabled(true);
		} else {
			moduleDataSetVersionComboBox.setEnabled(false);
			moduleDataSetVersionComboBox.removeAllItems();
		}
	}

	/**
	 * Refills the location list as all locations, then expandable location sets, then single
	 * locations, and reapplies the operation rules to the value field.
	 */
	private void availableVariablesComboBoxActionPerformed() {
		if (availableTransformationVariablesComboBox.getSelectedIndex() >= 0) {
			locationsComboBox.removeAllItems();
			locationsComboBox.addItem(ALL_LOCATIONS);
			String selectedName = (String) availableTransformationVariablesComboBox.getSelectedItem();
			String selectedId = whatIfScenarioFilters.getId(selectedName);
			TimeSeriesSet selectedTimeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(selectedId);
			currentTransformationVariable = selectedTimeSeriesSet;
			addLocations(locationsComboBox, selectedTimeSeriesSet);
			operationComboBoxActionPerformed();
		}
	}

	/**
	 * The operator at index 6 takes no value, so the field is cleared and disabled; any other
	 * operator enables it and seeds an empty field with zero formatted with the local decimal
	 * separator.
	 */
	private void operationComboBoxActionPerformed() {
		if (availableTransformationVariablesComboBox.getSelectedIndex() >= 0) {
			String operation = (String) operationComboBox.getSelectedItem();
			if (operation == null) return;
			if (operation.equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6))) {
				changeTextBox.setText("");
				changeTextBox.setEnabled(false);
			} else {
				if (changeTextBox.getText().isEmpty()) {
					double change = 0.0;
					char dp = TextUtils.getDecimalSeparator();
					String changeStr = TextUtils.format(change, dp, 1, 1, new char[20]);
					changeTextBox.setText(changeStr);
				}
				changeTextBox.setEnabled(true);
			}
		}
	}

	/**
	 * Refills the profile location list the same way as for transformations; nothing past all
	 * locations is added when the variable has no time series set.
	 */
	private void availableTypicalProfileVariablesComboBoxActionPerformed() {
		if (availableTypicalProfileVariablesComboBox.getSelectedIndex() >= 0) {
			typicalProfilelocationsComboBox.removeAllItems();
			typicalProfilelocationsComboBox.addItem(ALL_LOCATIONS);
			String selectedName = (String) availableTypicalProfileVariablesComboBox.getSelectedItem();
			String selectedId = whatIfScenarioFilters.getId(selectedName);
			TimeSeriesSet selectedTimeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(selectedId);
			if( selectedTimeSeriesSet != null)
				addLocations(typicalProfilelocationsComboBox, selectedTimeSeriesSet);
		}
	}

	/**
	 * Narrows the set to the Location or LocationSet cached under the given name; any other key,
	 * such as all locations or null, returns the set unchanged.
	 */
	private TimeSeriesSet createLocationSubSet(Object key, TimeSeriesSet set) {
		Object object = locationCach.get(key);
		if (object instanceof Location)
			return set.createForLocations((Location) object);
		else if (object instanceof LocationSet)
			return set.createForLocations((LocationSet) object);
		else
			return set;
	}

	/**
	 * Location sets come first in TreeSet order, then single locations valid at the system time,
	 * sorted. A set and a location sharing a name both appear, and the cache keeps the location,
	 * which is put last.
	 */
	private void addLocations(JComboBox locationsComboBox, TimeSeriesSet set) {
		locationCach.clear();
		TreeSet<LocationSet> addedLocationSets = new TreeSet<>();
		addSubLocationSets(set.getLocationSet(), addedLocationSets);
		for (LocationSet locationSet : addedLocationSets) {
			locationsComboBox.addItem(locationSet.getName());
			locationCach.put(locationSet.getName(), locationSet);
		}
		Locations locations = set.getLocations(environment.getSystemTime()).getSorted();
		for (int i = 0, locationsSize = locations.size(); i < locationsSize; i++) {
			Location location = locations.get(i);
			locationsComboBox.addItem(location.getName());
			locationCach.put(location.getName(), location);
		}
	}

	/**
	 * Only unconstrained sets with at least two nested sets expand, and the top set itself is
	 * never added. Example: A holds B and C, and B holds D and E; the result is B, C, D and E.
	 */
	private static void addSubLocationSets(LocationSet set, Collection<LocationSet> allLocationSets) {
		if (set == null) return;

		// Only unconstrained sets with more than one nested set are expanded
		if (set.getConstraint() != Constraint.ALWAYS_VALID_CONSTRAINT) return;
		if (set.getNestedLocationSetsCount() <= 1) return;

		set.forEachNestedLocationSet(subSet -> {
			allLocationSets.add((LocationSet) subSet);
			addSubLocationSets((LocationSet) subSet, allLocationSets);
		});
	}

	/**
	 * Reuses the current profile when it belongs to the selected variable, narrowing its set to
	 * the chosen location. Otherwise it builds a new empty series whose header comes from the
	 * first location and whose period is anchored at the system time, then opens the editor as
	 * editable.
	 */
	private void typicalProfileEditbuttonActionPerformed() {
		if (availableTypicalProfileVariablesComboBox.getSelectedIndex() < 0) return;
		String selectedName = (String) availableTypicalProfileVariablesComboBox.getSelectedItem();
		String selectedId = whatIfScenarioFilters.getId(selectedName);
		if (profileDataSet != null && profileDataSet.getVariable().equals(selectedId))
			profileDataSet.setTimeSeriesSet(createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), profileDataSet.getTimeSeriesSet()));
		else {
			TimeSeriesSet selectedTimeSeriesSet = whatIfScenarioFilters.getTimeSeriesSet(selectedId);
			if (selectedTimeSeriesSet == null) return;
			TimeSeriesSet timeSeriesSet = createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), selectedTimeSeriesSet);
			RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();
			FewsTimeSeriesHeader header = getFewsTimeSeriesHeader(timeSeriesSet);
			// Without a location there is no header and so no series to edit; the request is
			// logged and dropped.
			if (header == null) {
				log.warn("Could not retrieve TimeSeries header for time series set: " + timeSeriesSet);
				return;
			}
			TimeSeriesArray timeSeries = new TimeSeriesArray<>(header, timeSeriesSet.getTimeStep(), 10);
			if (timeSeriesSet.getTimeStep().isRegular()) {
				TimeStep timeStep = timeSeriesSet.getTimeStep();
				long systemTime = environment.getSystemTime();
				// A system time that is not on the time step is moved back to the previous valid
				// step time before the view period is applied.
				if (!timeStep.isValidTime(systemTime)) systemTime = timeStep.previousTime(systemTime);
				timeSeries.ensurePeriod(relativePeriod.getPeriod(systemTime));
			}
			profileDataSet = new WhatIfScenarioTypicalProfileDataSet(selectedId, timeSeries, timeSeriesSet, true);
		}
		// The profile dialog is modal, so isEditing is true exactly while it is open.
		isEditing = true;
		displayEventAction(new WhatIfDisplayEvent(0, profileDataSet));
		isEditing = false;
	}

	/**
	 * Location index 0 (all locations) keeps the whole set. The first operator is the fallback
	 * when none is selected, and -9999.0 is kept when the value field is empty, as it is for the
	 * no-value operator. A parse error shows a message and adds nothing.
	 */
	private void addTransformationButtonActionPerformed() {
		if (transformationsTableBean == null)
			return;
		if (availableTransformationVariablesComboBox.getSelectedIndex() >= 0) {
			String selectedVariableName = (String) availableTransformationVariablesComboBox.getSelectedItem();
			String selectedId = whatIfScenarioFilters.getId(selectedVariableName);
			TimeSeriesSet selectedTimeSeries = whatIfScenarioFilters.getTimeSeriesSet(selectedId);
			if (locationsComboBox.getSelectedIndex() > 0)
				selectedTimeSeries = createLocationSubSet(locationsComboBox.getSelectedItem(), selectedTimeSeries);
			String selectedOperation = WhatIfScenarioUtil.getOperatorName(0);
			if (operationComboBox.getSelectedIndex() >= 0)
				selectedOperation = (String) operationComboBox.getSelectedItem();
			double selectedValue = -9999.0;
			String enteredText = changeTextBox.getText();
			if (!enteredText.isEmpty()) {
				try {
					selectedValue = TextUtils.parseDouble(enteredText, TextUtils.getDecimalSeparator());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, "Cannot parse value " + enteredText + ".");
					return;
				}
			}
			WhatIfScenarioDataSet currentDataSet = getSelectedWhatIfScenarioDataSet();
			if (currentDataSet == null)
				return;
			currentDataSet.addTransformationVariable(selectedId, selectedOperation, selectedValue, selectedTimeSeries);
			transformationsTableBean.addRow();
		}
	}

	/**
	 * Needs a profile from the edit button or the table, and it must belong to the variable
	 * currently selected; otherwise an information message is shown.
	 */
	private void addTypicalProfileButtonActionPerformed() {
		if (profileDataSet == null) {
			JOptionPane.showMessageDialog(environment.getExplorerFrame(),
					MESSAGES.getString("WhatIfScenarioDialog.32"),
					MESSAGES.getString("WhatIfScenarioDialog.2"),
					javax.swing.JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		String selectedName = (String) availableTypicalProfileVariablesComboBox.getSelectedItem();
		String selectedId = whatIfScenarioFilters.getId(selectedName);
		if (profileDataSet.getVariable().equals(selectedId)) {
			// For a specific location the variable id becomes the corrected form of id, separator
			// and location name. Example: variable Q at location L1 is built from Q, the separator
			// and L1, and the profile's set is narrowed to L1.
			if (typicalProfilelocationsComboBox.getSelectedIndex() > 0) {
				String selectedLocation = (String) typicalProfilelocationsComboBox.getSelectedItem();
				TimeSeriesSet timeSeries = createLocationSubSet(selectedLocation, profileDataSet.getTimeSeriesSet());
				if (!selectedLocation.equals(ALL_LOCATIONS)) {
					selectedId = WhatIfScenarioUtil.getCorrectedVariableId(selectedId + VARIABLE_LOCATION_SEPARATOR + selectedLocation);
					profileDataSet.setVariable(selectedId);
					profileDataSet.setTimeSeriesSet(timeSeries);
				}
			}
			WhatIfScenarioDataSet selectedWhatIfScenario = getSelectedWhatIfScenarioDataSet();
			if (selectedWhatIfScenario != null) {
				// A false return shows a different information message instead of adding a table
				// row.
				if (selectedWhatIfScenario.addTypicalProfileVariable(profileDataSet)) {
					typicalProfileTableBean.addRow();
				} else {
					JOptionPane.showMessageDialog(environment.getExplorerFrame(),
							MESSAGES.getString("WhatIfScenarioDialog.TypicalProfileUpdated"),
							MESSAGES.getString("WhatIfScenarioDialog.2"),
							javax.swing.JOptionPane.INFORMATION_MESSAGE);
				}
				// Cleared after adding, so the next profile has to be opened with the edit button
				// first.
				profileDataSet = null;
			}
		} else {
			JOptionPane.showMessageDialog(environment.getExplorerFrame(),
					MESSAGES.getString("WhatIfScenarioDialog.variableChange"),
					MESSAGES.getString("WhatIfScenarioDialog.2"),
					javax.swing.JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The version text must be in moduleParVersionMap; the scenario stores the name, the real
	 * version and the shown version text.
	 */
	private void addModuleParFileActionPerformed() {
		if (moduleParameterTableBean != null) {
			if (moduleParameterComboBox.getSelectedIndex() < 0) return;
			String selectedName = (String) moduleParameterComboBox.getSelectedItem();
			if (moduleParameterVersionComboBox.getSelectedIndex() < 0) return;
			String selectedVersionDescription = (String) moduleParameterVersionComboBox.getSelectedItem();
			if (moduleParVersionMap.containsKey(selectedVersionDescription)) {
				String selectedOriginalVersion = moduleParVersionMap.get(selectedVersionDescription);
				WhatIfScenarioDataSet currentDataSet = getSelectedWhatIfScenarioDataSet();
				if (currentDataSet == null)
					return;
				currentDataSet.addModuleParameterFile(selectedName, selectedOriginalVersion, selectedVersionDescription);
				moduleParameterTableBean.addRow();
			} else {
				throw new RuntimeException(selectedVersionDescription + " Orginal File Version not found in record of Module Parameters ");
			}
		}
	}

	/**
	 * Same as addModuleParFileActionPerformed, for module data set files.
	 */
	private void addModuleDataSetFileActionPerformed() {
		if (moduleDataSetTableBean == null)
			return;
		if (moduleDataSetComboBox.getSelectedIndex() < 0)
			return;
		String selectedName = (String) moduleDataSetComboBox.getSelectedItem();
		if (moduleDataSetVersionComboBox.getSelectedIndex() < 0)
			return;
		String selectedVersionDescription = (String) moduleDataSetVersionComboBox.getSelectedItem();
		if (moduleDataSetVersionMap.containsKey(selectedVersionDescription)) {
			String selectedOriginalVersion = moduleDataSetVersionMap.get(selectedVersionDescription);
			WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();
			if (whatIfScenarioDataSet == null)
				return;
			whatIfScenarioDataSet.addModuleDataSetFile(selectedName, selectedOriginalVersion, selectedVersionDescription);
			moduleDataSetTableBean.addRow();
		} else {
			throw new RuntimeException(selectedVersionDescription + " Orginal File Version not found in record of Module Parameters ");
		}
	}

	/**
	 * Rebuilds the full property set from every combo box on each change and skips the default
	 * entry at index 0. Example: K1 on default and K2 on B give a property set holding only K2=B.
	 */
	private void propertyComboBoxesActionPerformed(ActionEvent event) {
		if (propertyComboBoxesMap == null) return;

		WhatIfScenarioDataSet whatIfScenarioDataSet = getSelectedWhatIfScenarioDataSet();

		if (whatIfScenarioDataSet == null) return;

		Properties.Builder builder = new Properties.Builder();

		for (Map.Entry<String, JComboBox<String>> entry : propertyComboBoxesMap.entrySet()) {
			String key = entry.getKey();
			JComboBox<String> comboBox = entry.getValue();

			int selectedIndex = comboBox.getSelectedIndex();

			if (selectedIndex < 0 || selectedIndex == 0) continue;

			String value = comboBox.getItemAt(selectedIndex);
			builder.addString(key, value);
		}

		whatIfScenarioDataSet.setProperties(builder.build());
	}

	/**
	 * The name is cut to 64 characters and rejected if another scenario already uses it. The id
	 * comes from the session and a sequence number, also capped at 64; selecting the new name
	 * fires the item listener, which shows the empty scenario.
	 */
	private void addNewButtonActionPerformed() {
		String newName = JOptionPane.showInputDialog(this, MESSAGES.getString("WhatIfScenarioDialog.33"), MESSAGES.getString("WhatIfScenarioDialog.2"),
				JOptionPane.INFORMATION_MESSAGE);

		if (newName == null)
			return;
		if (newName.isEmpty())
			return;
		newName = TextUtils.left(newName, 64);

		boolean isDuplicate = whatIfScenarioDataSets.checkForDuplicateDataSetName(newName);
		if (isDuplicate) {
			JOptionPane.showMessageDialog(environment.getExplorerFrame(),
					MESSAGES.getString("WhatIfScenarioDialog.31"),
					MESSAGES.getString("WhatIfScenarioDialog.2"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		String newId = getUniqueScenarioId();
		if (newId == null)
			return;
		if (newId.isEmpty())
			return;
		newId = TextUtils.left(newId, 64);
		WhatIfScenarioDataSet scenario = new WhatIfScenarioDataSet(newId, newName, newName);
		whatIfScenarioDataSets.addWhatIfScenarioDataSet(scenario);
		reloadWhatIfScenariosComboBox(false);
		whatIfScenariosComboBox.setSelectedItem(newName);
	}

	/**
	 * Same steps as adding a new scenario, but the new data set is built from the selected one
	 * through the copy constructor.
	 */
	private void copyAsButtonActionPerformed() {
		String selectedItem = (String) whatIfScenariosComboBox.getSelectedItem();
		String selectedWhatIfScenarioName = getScenarioId(selectedItem);
		if (selectedWhatIfScenarioName != null) {
			WhatIfScenarioDataSet selectedDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedWhatIfScenarioName);
			String newName = JOptionPane.showInputDialog(this, MESSAGES.getString("WhatIfScenarioDialog.33"),
					MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
			if (newName == null)
				return;
			if (newName.isEmpty())
				return;
			newName = TextUtils.left(newName, 64);
			boolean isDuplicate = whatIfScenarioDataSets.checkForDuplicateDataSetName(newName);
			if (isDuplicate) {
				JOptionPane.showMessageDialog(environment.getExplorerFrame(),
						MESSAGES.getString("WhatIfScenarioDialog.31"),
						MESSAGES.getString("WhatIfScenarioDialog.2"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			String newId = getUniqueScenarioId();
			if (newId == null)
				return;
			if (newId.isEmpty())
				return;
			newId = TextUtils.left(newId, 64);
			WhatIfScenarioDataSet scenario = new WhatIfScenarioDataSet(newId, newName, newName, selectedDataSet);
			whatIfScenarioDataSets.addWhatIfScenarioDataSet(scenario);
			reloadWhatIfScenariosComboBox(false);
			whatIfScenariosComboBox.setSelectedItem(newName);
		}
	}

	/**
	 * checkForDeletion and checkForVisibilityChange run once setVisible returns. They save and
	 * drop deleted scenarios and set guiDirty, so the refresh below rebuilds the list.
	 */
	private void editVisibilityButtonActionPerformed() {
		isEditing = true;
		new VisibilityEditorDialog(WindowUtils.getParentFrame(this), true, environment, whatIfScenarioDataSets.getSorted()).setVisible(true);
		checkForDeletion();
		checkForVisibilityChange();
		isEditing = false;
		try {
			refresh();
		} catch (ValidationException vExe) {
			throw new RuntimeException(vExe.getMessage(), vExe);
		}
	}

	/**
	 * Redraws after saving so saved scenarios turn read-only; setCursor(null) falls back to the
	 * parent's cursor.
	 */
	private void saveButtonAllActionPerformed() {
		saveAllScenarios();
		updateUI(getSelectedWhatIfScenarioDataSet());
		updateButtons();
		this.setCursor(null);
	}

	/**
	 * A non-empty save message, such as for a scenario that cannot be converted, is shown to the
	 * user; datastore errors are rethrown unchecked.
	 */
	private void saveButtonActionPerformed() {
		if (whatIfScenariosComboBox.getSelectedIndex() < 0) return;
		try {
			String selectedItem = (String) whatIfScenariosComboBox.getSelectedItem();
			String whatIfScenarioId = getScenarioId(selectedItem);
			String saveMessage = saveScenario(whatIfScenarioDataSets.getWhatIfScenarioDataSet(whatIfScenarioId));
			if (!saveMessage.isEmpty()) {
				JOptionPane.showMessageDialog(environment.getExplorerFrame(),
						saveMessage,
						MESSAGES.getString("WhatIfScenarioDialog.2"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		updateUI(getSelectedWhatIfScenarioDataSet());
		updateButtons();
		this.setCursor(null);
	}

	/**
	 * Starts in the region's Export folder file when it exists, otherwise in the region directory;
	 * the chooser reopens after each failed export until one succeeds or the user cancels.
	 */
	private void exportScenariosActionPerformed() {
		File currentFile = new File(FewsInstance.getRegionDir(), "Export/WhatIfScenariosExport.XML");
		if (!currentFile.exists()) {
			currentFile = FewsInstance.getRegionDir();
		}
		JFileChooser fileChooser = new FastFileChooser();
		fileChooser.setApproveButtonText(MESSAGES.getString("WhatIfScenarioDialog.13"));
		fileChooser.setApproveButtonMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.13"));
		fileChooser.setCurrentDirectory(currentFile);
		fileChooser.setDialogTitle(MESSAGES.getString("WhatIfScenarioDialog.34"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		while (fileChooser.showDialog(this, null) != JFileChooser.CANCEL_OPTION) {
			// Directories and file system roots are refused, and the chooser simply reopens.
			if (fileChooser.getSelectedFile() != null && !fileChooser.getSelectedFile().isDirectory() && !fileChooser.getFileSystemView().isRoot(fileChooser.getSelectedFile()))
			{
				String exportResult = exportWhatIfScenarioDataSets(fileChooser.getSelectedFile().getPath());
				if (exportResult.length() == 0)
					break;
				JOptionPane.showMessageDialog(environment.getExplorerFrame(),
						MESSAGES.getString("WhatIfScenarioDialog.35") + fileChooser.getSelectedFile() + " : " + exportResult,
						MESSAGES.getString("WhatIfScenarioDialog.2"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * The check repeats the import button's enabled rule. A successful import sets guiDirty so the
	 * next refresh rebuilds the list, and the chooser reopens after each failure until success or
	 * cancel.
	 */
	private void importScenariosActionPerformed() {
		if (whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets()) {
			log.error("Cannot import when there are unsaved whatif scenarios.");
			return;
		}
		File currentFile = new File(FewsInstance.getRegionDir(), "Import/WhatIfScenarios");
		if (!currentFile.exists()) {
			currentFile = FewsInstance.getRegionDir();
		}
		JFileChooser fileChooser = new FastFileChooser();
		fileChooser.setApproveButtonText(MESSAGES.getString("WhatIfScenarioDialog.12"));
		fileChooser.setApproveButtonMnemonic(MESSAGES.getMnemonic("WhatIfScenarioDialog.12"));
		fileChooser.setCurrentDirectory(currentFile);
		fileChooser.setDialogTitle(MESSAGES.getString("WhatIfScenarioDialog.36"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		while (fileChooser.showOpenDialog(this) != JFileChooser.CANCEL_OPTION) {
			if (fileChooser.getSelectedFile() != null && fileChooser.getSelectedFile().exists() && !fileChooser.getSelectedFile().isDirectory() && !fileChooser.getFileSystemView().isRoot(fileChooser.getSelectedFile())) {
				String loadResult = importWhatIfScenarioDataSets(fileChooser.getSelectedFile().getPath(), config);
				if (loadResult.isEmpty()) {
					guiDirty = true;
				}
				if (loadResult.length() == 0)
					break;
			}
		}
	}

	/**
	 * Rejects an environment lacking a datastore, selection or session before anything is built.
	 */
	@Override
	public void run(FewsEnvironment guiEnvironment, String displayConfigFileId) throws Exception {
		if (guiEnvironment == null)
			throw new IllegalArgumentException("Argument 'environment' is null.");
		if (guiEnvironment.getDataStore() == null)
			throw new IllegalArgumentException("datastore is null");
		if (guiEnvironment.getSelection() == null)
			throw new IllegalArgumentException("selection is null");
		if (guiEnvironment.getSession() == null)
			throw new IllegalArgumentException("systemactivitydescriptor is null");
		this.environment = guiEnvironment;
		initialize(displayConfigFileId);
	}

	/**
	 * Wraps the same descriptor panel and tab panel in a new container on each call; a Swing
	 * component has one parent, so a second call moves them.
	 */
	public JComponent getGUI() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(whatIfScenarioDescriptorPanel, BorderLayout.NORTH);
		panel.add(tabPanel, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(725, 450));
		return panel;
	}

	public JComponent getStatusBar() {
		return null;
	}

	public JToolBar getCommandRow() {
		return toolBar;
	}

	public JButton getDefaultButton() {
		return null;
	}

	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 10, "What-if Scenario Display");
	}

	/**
	 * While new scenarios are unsaved the user must confirm; answering no returns and leaves the
	 * panel open. After that it removes the datastore listeners, stops the timer and marks the
	 * panel disposed, so later calls skip the prompt.
	 */
	@Override
	public void dispose() {
		if (!disposed) {
			if (whatIfScenarioDataSets != null && whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets()) {
				if (JOptionPane.showConfirmDialog(environment.getExplorerFrame(), MESSAGES.getString("WhatIfScenarioDialog.38"),
						MESSAGES.getString("WhatIfScenarioDialog.2"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
					return;
			}
		}
		disposed = true;
		if (environment != null)
			environment.getDataStore().removeListeners(this);
		if (refreshTimer != null) refreshTimer.stop();
		super.dispose();
	}

	public static Messages getLanguage() {
		return MESSAGES;
	}

	/**
	 * Returns null when the set has no location valid at the system time; the header comes from
	 * the first sorted location, with the view period taken relative to the system time.
	 */
	private FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesSet tss) {
		if (tss == null) return null;

		Locations locations = tss.getLocations(environment.getSystemTime()).getSorted();
		if (locations.size() == 0) return null;

		Location loc = locations.get(0);
		if (loc == null) return null;

		RelativePeriod rp = tss.getRelativeViewPeriod();

		try {
			long currentTime = environment.getSystemTime();
			TimeSeriesView ts = environment.createTimeSeriesView();
			ts.setOverrulingViewPeriod(rp.getPeriod(currentTime));
			ts.setThresholdsVisible(true);
			ts.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
			ts.setExtendIrregularTimeStepPeriod(true);
			return ts.createTimeSeriesHeader(tss, loc);
		} catch (Exception x) {
			throw new RuntimeException(x);
		}
	}

	/**
	 * Reads all scenarios from the descriptors on each call. Normally they are merged in, and any
	 * reported change marks the list changed; after a refresh event or with no list yet, the fresh
	 * sets replace it, keeping local unsaved ones. Tabs and list are rebuilt only on change or
	 * guiDirty, so plain timer ticks leave the user's edits alone.
	 */
	private void refresh() throws ValidationException {
		boolean configChanged = false;
		long timeToday = environment.getSystemTime();
		WhatIfScenarioDataSets changedCastorScenarios = createFromCastor(descriptors, config, timeToday, false);
		// createFromCastor may set whatIfScenarioDataSets to null after reloading descriptors,
		// which sends this call into the replace branch.
		if (whatIfScenarioDataSets != null && !whatifScenarioRefresh) {
			for (WhatIfScenarioDataSet whatIfScenarioDataSet : changedCastorScenarios) {
				boolean changed = whatIfScenarioDataSets.addWhatIfScenarioDataSet(whatIfScenarioDataSet);
				if (changed)
					configChanged = true;
			}
		} else {
			whatifScenarioRefresh = false;
			retainLocalNewScenarios(changedCastorScenarios);
			whatIfScenarioDataSets = changedCastorScenarios;
			configChanged = true;
		}
		if (configChanged || guiDirty) {
			guiDirty = false;
			displayWhatIfScenariosDescription();
			updateButtons();
			updateUI(getSelectedWhatIfScenarioDataSet());
		} else
			updateButtons();
	}

	/**
	 * Copies dirty local scenarios into the fresh sets, and only when unsaved new scenarios exist,
	 * so they survive a full reload.
	 */
	private void retainLocalNewScenarios(WhatIfScenarioDataSets changedCastorScenarios) {
		if (whatIfScenarioDataSets == null)
			return;
		else if (!whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets())
			return;
		for (WhatIfScenarioDataSet currentScenario : whatIfScenarioDataSets) {
			if (currentScenario.isDirty()) {
				changedCastorScenarios.addWhatIfScenarioDataSet(currentScenario);
			}
		}
	}

	/**
	 * Skips ids starting with an underscore and descriptors that are pending deletion, deleted or
	 * invisible. A descriptor without a loaded scenario triggers one reload and restart; after
	 * that it is logged and skipped. The first data set for each id is kept.
	 */
	private WhatIfScenarioDataSets createFromCastor(WhatIfScenarioDescriptors whatIfScenarios, Config configFile, long timeToday, boolean alreadyRefreshed) {
		Map<String, WhatIfScenarioDataSet> whatIfScenariosMap = new LinkedHashMap<>();
		ArrayList<WhatIfScenarioDescriptor> failedWhatIfScenarios = new ArrayList<>();
		for (WhatIfScenarioDescriptor whatIfScenario : whatIfScenarios) {
			WhatIfScenario startScenario = whatIfScenario.getWhatIfScenario();
			if (whatIfScenario.getUserDefinedId().startsWith("_") || whatIfScenario.isPendingDeletion() || whatIfScenario.isDeleted() || !whatIfScenario.isVisible()) {
				continue;
			}
			if (startScenario == null) {
				if (!alreadyRefreshed) {
					log.info("What if scenario descriptors appear to be out of data. Refreshing now. Could not load " + whatIfScenario.getUserDefinedId());
					this.descriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
					this.whatIfScenarioDataSets = null;
					this.guiDirty = true;
					// Setting whatIfScenarioDataSets to null and guiDirty to true makes the
					// calling refresh replace the list and redraw.
					return createFromCastor(this.descriptors, configFile, timeToday, true);
				} else {
					log.error(String.format("Whatifscenario not found in database, even after refresh %s ", whatIfScenario.getUserDefinedId()));
					continue;
				}
			}
			WhatIfScenarioDefinitionComplexType castorScenario = startScenario.getCastorObject();
			WhatIfScenarioDataSet scenarioDataSet;
			try {
				scenarioDataSet = WhatIfScenarioDataSet.createFromCastor(castorScenario, configFile, timeToday);
			} catch (Exception e) {
				log.info("WhatIfScenario {} is made invisible, Reason : {}", castorScenario.getName(), ExceptionUtils.getMessage(e));
				whatIfScenario.hide();
				castorScenario.getWhatIfScenarioGroup().setIsVisible(false);
				castorScenario.getWhatIfScenarioGroup().setIsPendingDeletion(true);
				whatIfScenario.setWhatIfScenario(WhatIfScenario.createFromCastor(castorScenario));
				failedWhatIfScenarios.add(whatIfScenario);
				continue;
			}
			String scenarioId = scenarioDataSet.getUserDefinedId();
			WhatIfScenarioDataSet scenarioWithSameId = whatIfScenariosMap.get(scenarioId);
			if (scenarioWithSameId == null && !scenarioId.startsWith("_"))
				whatIfScenariosMap.put(scenarioId, scenarioDataSet);
		}
		if (!failedWhatIfScenarios.isEmpty()) {
			WhatIfScenarioDescriptor[] invalidScenarios = WhatIfScenarioDescriptor.clasz.newArrayFrom(failedWhatIfScenarios);
			markForDeletion(invalidScenarios);
		}
		WhatIfScenarioDataSets whatIfScenarioDataSets = new WhatIfScenarioDataSets(whatIfScenariosMap);
		return whatIfScenarioDataSets;
	}

	/**
	 * With the user's consent, writes each changed descriptor back so the pending-deletion flags
	 * reach the datastore; a failure is logged and the rest still go on.
	 */
	private void markForDeletion(WhatIfScenarioDescriptor[] invalidWhatIfDataSets) {
		if (JOptionPane.showConfirmDialog(this, "There are one or more invalid WhatIf scenarios, please see details in the log panel. Do you want to delete them ?", "WhatIfScenarios", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		for (WhatIfScenarioDescriptor invalidWhatIf : invalidWhatIfDataSets) {
			try {
				descriptors.update(invalidWhatIf, invalidWhatIf.getWhatIfScenario());
			} catch (DataStoreException e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * Sets guiDirty at the first non-persistent scenario whose visibility changed.
	 */
	private void checkForVisibilityChange() {
		for (WhatIfScenarioDataSet whatIfScenarioDataSet : whatIfScenarioDataSets) {
			if (whatIfScenarioDataSet != null && !whatIfScenarioDataSet.isPersistent() && whatIfScenarioDataSet.isVisibilityChanged()) {
				guiDirty = true;
				return;
			}
		}
	}

	/**
	 * Each non-persistent scenario marked for deletion is saved, so its deletion state reaches the
	 * datastore, and then removed from the local sets and the descriptors; a save error is logged
	 * and the removal still goes on.
	 */
	private void checkForDeletion() {
		guiDirty = true;
		if (dataStore.getDataSource() != null) {
			try {
				for (WhatIfScenarioDataSet whatIfScenarioDataSet : whatIfScenarioDataSets.getSorted()) {
					if (whatIfScenarioDataSet != null && !whatIfScenarioDataSet.isPersistent() && whatIfScenarioDataSet.isMarkedForDeletion()) {
						try {
							saveScenario(whatIfScenarioDataSet);
						} catch (DataStoreException e) {
							log.error("Error saving whatifscenario deletion info to database! %s", e);
						}
						whatIfScenarioDataSets.remove(whatIfScenarioDataSet.getUserDefinedId());
						descriptors.removeByUserDefinedIdIgnoreCase(whatIfScenarioDataSet.getUserDefinedId());
					}
				}
			} catch (Exception e) {
				String message = "Error removing whatIfScenarios: " + ExceptionUtils.getMessage(e);
				JOptionPane.showMessageDialog(environment.getExplorerFrame(), message, MESSAGES.getString("WhatIfScenarioDialog.2"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Joins the session id and the sequence number padded with zeros to 7 digits; larger numbers
	 * are used as they are. Example: session S1 and nextSeqNo 42 give S1_0000042, and the counter
	 * moves to 43.
	 */
	private String getUniqueScenarioId() {
		String uniqueId;
		String lastUsedSession;
		lastUsedSession = environment.getSession().getId();
		String sequenceNumber = Integer.toString(nextSeqNo);
		if (sequenceNumber.length() < 7) {
			char[] paddedSeqNo = new char[7];
			int j;
			for (j = 0; j < 7 - sequenceNumber.length(); j++)
				paddedSeqNo[j] = '0';
			sequenceNumber.getChars(0, sequenceNumber.length(), paddedSeqNo, 7 - sequenceNumber.length());
			sequenceNumber = new String(paddedSeqNo);
		}
		uniqueId = lastUsedSession + "_" + sequenceNumber;
		nextSeqNo++;
		return uniqueId;
	}

	/**
	 * Sets the flags only; the next refresh takes the replace branch and redraws.
	 */
	private void whatIfScenarioRefreshListener(WhatIfScenarioDescriptor desc) {
		whatifScenarioRefresh = true;
		this.guiDirty = true;
	}

	/**
	 * Same as the refresh listener: a removed scenario makes the next refresh reload the whole
	 * list.
	 */
	private void whatIfScenarioRemoveListener(WhatIfScenarioDescriptor desc) {
		whatifScenarioRefresh = true;
		this.guiDirty = true;
	}

	@Override
	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}
}
