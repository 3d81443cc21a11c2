/*
 * Swing plugin panel for creating, copying, editing, saving, importing, exporting and deleting
 * what-if scenarios. run() checks the environment and calls initialize. initialize builds the
 * layout through the jbInit methods, reads the display's filter config, purges records already
 * marked for deletion, loads the scenario descriptors and fills the variable, operator and module
 * file lists. refresh turns descriptors from the data store into WhatIfScenarioDataSets through
 * createFromCastor; the scenario combo box lists them by name, and each tab's table bean and add
 * button work on the data set selected there. Listeners, synchronisation callbacks, imports and
 * deletions only raise the volatile guiDirty and whatifScenarioRefresh flags, and a 500 ms Swing
 * timer does the refresh on the event thread unless an editor is open or the store is compacting.
 * Saving copies data sets back into the descriptors and schedules an upload when a synch manager
 * exists.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersComplexType;
import nl.ixvodex.fews.castor.WhatIfScenariosComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.DisplayEvent;
import nl.ixvodex.fews.util.swing.DisplayEventListener;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.fews.util.swing.TimeSeriesProfileViewPanel;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Runs as an explorer plugin. run() sets it up, getGUI, getCommandRow and the other getters hand
 * its parts to the host, and dispose tears it down. As a SynchListener it only reacts to finished
 * synchronisations.
 */
public class WhatIfScenarioDialog extends FewsPanel implements FewsExplorerPlugin, SynchListener
{
	private static final Logger log = Logger.getLogger(WhatIfScenarioDialog.class);

	/**
	 * Becomes true once dispose has passed its unsaved-scenario check, so a later dispose call
	 * skips the prompt and goes straight to cleanup.
	 */
	private boolean disposed = false;
	/**
	 * tabPanel holds the tabbed pane built by jbInitTabbedPanel. The four panels below are its tab
	 * pages, and whatIfScenarioDescriptorPanel is the header row that getGUI places above the
	 * tabs.
	 */
	private JPanel tabPanel = new JPanel();
	private JPanel transformationPanel = new JPanel();
	private JPanel typicalProfilePanel = new JPanel();
	private JPanel whatIfScenarioDescriptorPanel = new JPanel();
	private JPanel moduleParFilePanel = new JPanel(new BorderLayout());
	private JPanel moduleDataSetFilePanel = new JPanel(new BorderLayout());
	/**
	 * Built by jbInitToolBar from the standard command row and returned by getCommandRow, so it is
	 * null until initialize has run jbInit.
	 */
	private JToolBar toolBar;
	/**
	 * Items are scenario names, not ids. getScenarioId turns the selected name back into an id, so
	 * names must stay unique, which the add and copy actions check before adding.
	 */
	private JComboBox whatIfScenariosComboBox = new JComboBox()
	{
		public JToolTip createToolTip()
		{
			return new MultiLineToolTip();
		}

		// Shows the selected data set's text as the tooltip. currentWhatifScenario is set whenever
		// a scenario is picked, and returning null while none is picked shows no tooltip.
		public String getToolTipText(MouseEvent event)
		{
			if(currentWhatifScenario != null)
			{
				return currentWhatifScenario.toString();
			}
			return null;
		}
	};
	/**
	 * Shows the selected scenario's description; what is typed is written into the data set only
	 * when the field loses focus.
	 */
	private JTextField whatIfScenarioDescriptionTextField = new JTextField();
	/**
	 * Holds the sorted variable names from the what-if filters. When used, the name is mapped to
	 * an id and a TimeSeriesSet through whatIfScenarioFilters.
	 */
	private JComboBox availableTransformationVariablesComboBox = new JComboBox()
	{
		public JToolTip createToolTip()
		{
			return new MultiLineToolTip();
		}

		// Tooltip text comes from the time series set recorded when a variable was last chosen in
		// availableVariablesComboBox_ActionPerformed.
		public String getToolTipText()
		{
			return currentTransformationVariable.toString();
		}
	};
	/**
	 * Lists ALLLOCATIONS first, then the sub-location-set ids and location names of the chosen
	 * variable; every item after the first is a key into locationCach.
	 */
	private JComboBox locationsComboBox = new JComboBox()
	{
		public JToolTip createToolTip()
		{
			return new MultiLineToolTip();
		}
	};
	/**
	 * Filled in initialize with the operator names in WhatIfScenarioUtil's index order, so index 0
	 * is the default operator and index 6 the one that takes no change value.
	 */
	private JComboBox operationComboBox = new JComboBox();
	/**
	 * Numeric change for the transformation, parsed when the row is added.
	 * operationComboBox_ActionPerformed empties and disables it for the operator without a value.
	 */
	private JTextField changeTextBox = new JTextField();
	/**
	 * Offers only variables whose time step is regular, as filtered by
	 * displayAvailableTypicalTransformationVariables.
	 */
	private JComboBox availableTypicalProfileVariablesComboBox = new JComboBox()
	{
		public JToolTip createToolTip()
		{
			return new MultiLineToolTip();
		}
	};
	/**
	 * Each location combo box has its own cache. It maps a location set id or a location name to
	 * its object, and is cleared each time its combo box is filled.
	 */
	private HashMap<String,Object> locationCach = new HashMap<String,Object>();
	/**
	 * Used only by the typical profile location combo box; addLocations chooses between the two
	 * caches by comparing the combo box reference.
	 */
	private HashMap<String,Object> typicalProfileLocationCach = new HashMap<String,Object>();
	/**
	 * Same item layout as locationsComboBox, backed by typicalProfileLocationCach.
	 */
	private JComboBox typicalProfilelocationsComboBox = new JComboBox()
	{
		public JToolTip createToolTip()
		{
			return new MultiLineToolTip();
		}
	};
	/**
	 * The four add buttons start disabled. updateUI enables them only for a scenario that is
	 * neither old nor saved: the transformation and profile buttons always, the module file
	 * buttons only when their combo boxes have items.
	 */
	private JButton addTransformationButton = new JButton();
	private JButton addTypicalProfileButton = new JButton();
	private JButton addModuleParFileButton = new JButton();
	private JButton addModuleDataSetFileButton = new JButton();
	/**
	 * Table beans for the four tabs, created once in jbInitOverviewPanel and re-initialised with
	 * the selected data set by every updateUI call.
	 */
	private InitialTransformationTableBean whatIfScenarioTableBean;
	private TypicalProfileTableBean typicalProfileTableBean;
	private ModuleFilesTableBean moduleDataSetTableBean;
	private ModuleFilesTableBean moduleParameterTableBean;
	/**
	 * Export, save all, copy and save are switched on and off by updateButtons; add new and edit
	 * visibility are never disabled.
	 */
	private JButton exportScenarios = new JButton();
	private JButton saveAllButton = new JButton();
	private JButton copyAsButton = new JButton();
	private JButton addNewButton = new JButton();
	private JButton saveButton = new JButton();
	private JButton editVisibiltyButton = new JButton();
	/**
	 * Index 0 of each module file combo box is a localized placeholder and real file names start
	 * at index 1, which is why the name handlers test for an index above zero.
	 */
	private JComboBox moduleParameterComboBox = new JComboBox();
	private JComboBox moduleDataSetComboBox = new JComboBox();
	/**
	 * Version combo boxes list the version text produced by WhatIfScenarioUtil.getFileVersion for
	 * each config file with the selected name.
	 */
	private JComboBox moduleParameterVersionComboBox = new JComboBox();
	private JComboBox moduleDataSetVersionComboBox = new JComboBox();
	/**
	 * Show the file details of the chosen module file version.
	 */
	private JLabel lblModuleParameterDescription = new JLabel();
	private JLabel lblModuleDataSetDescription = new JLabel();
	/**
	 * Environment passed to run(). Every data access and dialog parent goes through it, so it must
	 * be set before initialize.
	 */
	private FewsEnvironment environment;
	private DataStore dataStore;
	private Config config;
	/**
	 * In-memory scenarios shown by the combo box and tabs. refresh replaces the list when it is
	 * null and otherwise merges newly read scenarios into it.
	 */
	private WhatIfScenarioDataSets whatIfScenarioDataSets;
	/**
	 * Persisted descriptors read from the data store. Saves add or update entries here, and its
	 * removed and refresh listeners drive reloads.
	 */
	private WhatIfScenarioDescriptors descriptors;
	/**
	 * Parsed from the display's config file in initialize; resolves variable names to ids and time
	 * series sets for both variable combo boxes.
	 */
	private WhatIfScenarioFilters whatIfScenarioFilters;
	/**
	 * All module parameter config files, scanned by name in the combo box handlers.
	 */
	private ConfigFiles<ModuleInstanceDescriptor>  moduleParFiles;
   /**
    * Maps the version text shown in the version combo box to the ConfigFile's own version. It is
    * rebuilt whenever a parameter file name is chosen, and adding a file stores both strings.
    */
   private HashMap<String,String> moduleParVersionMap;
	private ConfigFiles<ModuleInstanceDescriptor>  moduleDataSetFiles;
   /**
    * Same mapping for module data set files.
    */
   private HashMap<String,String> moduleDataSetVersionMap;
	/**
	 * Typical profile being prepared. The edit button creates or reuses it, displayEventAction
	 * edits it, and it is cleared once it has been added to a scenario.
	 */
	private WhatIfScenarioTypicalProfileDataSet profileDataSet;
	/**
	 * Created on the first call to getDisplayOptions.
	 */
	private TimeSeriesDisplayOptions displayOptions = null;
	/**
	 * Fires every 500 ms on the event thread. It is stopped while the description field has focus
	 * and around every header and toolbar action, because several of those actions open modal
	 * dialogs during which timer events would still be delivered.
	 */
	private Timer refreshTimer;
	/**
	 * Raised by listeners, synch callbacks, imports and deletion checks. It is volatile because
	 * the timer reads it while callbacks that may run on other threads write it. Only the timer
	 * clears it.
	 */
	private volatile boolean guiDirty;
	/**
	 * Requests a full reload of the descriptors on the next timer tick instead of a merge.
	 */
	private volatile boolean whatifScenarioRefresh;
	/**
	 * True while the profile editor or the visibility editor is open. The timer skips refreshes
	 * then, and the profile editor becomes editable.
	 */
	private boolean isEditing;
	private static Messages messages = Messages.initLanguage(WhatIfScenarioDialog.class.getPackage().getName(),"messages");
	/**
	 * Placed between a variable id and a location name when a typical profile is restricted to one
	 * location; the localized word is wrapped in underscores.
	 */
	private static String VARIABLELOCATIONSEPERATOR = "_"+messages.getString("WhatIfScenarioDialog.0")+"_";
	/**
	 * Shown as the description of an editable scenario whose description and id are both empty.
	 */
	private static String TYPEDESCRIPTION = messages.getString("WhatIfScenarioDialog.1");
	/**
	 * State of getUniqueScenarioId: the session task run id last seen and the next sequence number
	 * to hand out for it.
	 */
	private String sessionId = "";
	private int nextSeqNo;
	/**
	 * Last scenario chosen in the combo box, kept for its tooltip.
	 */
	private WhatIfScenarioDataSet currentWhatifScenario;
	/**
	 * Last variable chosen on the transformation tab, kept for its tooltip.
	 */
	private TimeSeriesSet currentTransformationVariable;


	/**
	 * Uses the localized dialog title.
	 */
	public WhatIfScenarioDialog() throws HeadlessException
	{
		this(messages.getString("WhatIfScenarioDialog.2"));
	}

	protected WhatIfScenarioDialog(final String title) throws HeadlessException
	{
		super(title, FewsDialog.CloseAction.DONOTHING);
	}


	/**
	 * Builds all Swing components. jbInitTabbedPanel must run before the tab content is added: it
	 * gives the tab pages their BorderLayout, and components added earlier with BorderLayout
	 * constraints would be laid out by the default layout instead.
	 */
	private void jbInit() throws Exception
	{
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
	 * Each setMnemonicAt index is the position of the tab added just before it, so the tabs cannot
	 * be reordered without also changing the indexes.
	 */
	private void jbInitTabbedPanel()
	{
		JTabbedPane tabbedPane = new JTabbedPane();

		transformationPanel.setLayout(new BorderLayout());
		tabbedPane.add(messages.getString("WhatIfScenarioDialog.3"), transformationPanel);
		tabbedPane.setMnemonicAt(0, messages.getMnemonic("WhatIfScenarioDialog.3"));

		typicalProfilePanel.setLayout(new BorderLayout());
		tabbedPane.add(messages.getString("Global.UserDefinedProfile"), typicalProfilePanel);
		tabbedPane.setMnemonicAt(1, messages.getMnemonic("Global.UserDefinedProfile"));

		moduleDataSetFilePanel.setLayout(new BorderLayout());
		tabbedPane.add(messages.getString("WhatIfScenarioDialog.4"), moduleDataSetFilePanel);
		tabbedPane.setMnemonicAt(2, messages.getMnemonic("WhatIfScenarioDialog.4"));

		moduleParFilePanel.setLayout(new BorderLayout());
		tabbedPane.add(messages.getString("WhatIfScenarioDialog.5"), moduleParFilePanel);
		tabbedPane.setMnemonicAt(3, messages.getMnemonic("WhatIfScenarioDialog.5"));

		tabPanel.setLayout(new BorderLayout());
		tabPanel.add(tabbedPane);
	}

	/**
	 * Lays out the header: scenario combo box and add button on row 0, description field and copy
	 * button on row 1, save button on row 2.
	 */
	private void jbInitWhatIfScenarioDescriptors()
	{
		JLabel scenarioLabel = FewsDialogUtil.getLabel(messages.getString("WhatIfScenarioDialog.6"));
		scenarioLabel.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.6"));
		scenarioLabel.setLabelFor(whatIfScenariosComboBox);
		scenarioLabel.setBounds(new Rectangle(15, 55, 600, 20));

		whatIfScenariosComboBox.setPreferredSize(new Dimension(600, 20));
		// Reacts only to SELECTED events, so a change of scenario updates the tabs once, not a
		// second time for the deselection of the old item.
		whatIfScenariosComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					whatIfScenariosComboBox_ActionPerformed();
				}
			}
		});
		// Any non-null text registers the combo box with the tooltip manager; the text actually
		// shown comes from the overridden getToolTipText.
		whatIfScenariosComboBox.setToolTipText("HI ");

		JLabel descriptionLabel = FewsDialogUtil.getLabel(messages.getString("WhatIfScenarioDialog.7"));
		descriptionLabel.setBounds(new Rectangle(15, 100, 600, 20));
		descriptionLabel.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.7"));
		descriptionLabel.setLabelFor(whatIfScenarioDescriptionTextField);

		// While the field has focus the refresh timer is stopped, so a refresh cannot overwrite
		// the text being typed. On focus loss the text is stored first and then the timer is
		// restarted.
		whatIfScenarioDescriptionTextField.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				refreshTimer.stop();
			}

			public void focusLost(FocusEvent e)
			{
				whatIfScenarioDescriptionTextField_FocusLost();
				refreshTimer.start();
			}
		});

		copyAsButton.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.8"));
		copyAsButton.setText(messages.getString("WhatIfScenarioDialog.8"));
		// Same stop, run and start wrapping as the other header and toolbar buttons, keeping
		// refreshes out of the input dialog this action opens.
		copyAsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshTimer.stop();
				copyAsButton_ActionPerformed();
				refreshTimer.start();
			}
		});

		addNewButton.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.9"));
    	addNewButton.setText(messages.getString("WhatIfScenarioDialog.9"));
    	addNewButton.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
				refreshTimer.stop();
    			addNewButton_ActionPerformed();
				refreshTimer.start();
    		}
    	});

		saveButton.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.10"));
		saveButton.setText(messages.getString("WhatIfScenarioDialog.10"));
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshTimer.stop();
				saveButton_ActionPerformed();
				refreshTimer.start();
			}
		});

		// Column 0 holds the labels. Columns 1 to 4 hold the inputs with a weight of 10, so they
		// take most of the extra width; columns 5 and 6 hold the buttons with weight 0.
		whatIfScenarioDescriptorPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = FewsDialogUtil.THREE_SPACES;
		c.ipady = FewsDialogUtil.THREE_SPACES;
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


	/**
	 * Builds the toolbar. The import button is a local because updateButtons never changes it,
	 * unlike export and save all.
	 */
	private void jbInitToolBar()
	{
		JButton importScenarios = new JButton();

    	saveAllButton.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.11"));
    	saveAllButton.setText(messages.getString("WhatIfScenarioDialog.11"));
    	saveAllButton.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
				refreshTimer.stop();
    			saveButtonAll_ActionPerformed();
				refreshTimer.start();
    		}
    	});

    		importScenarios.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.12"));
		importScenarios.setText(messages.getString("WhatIfScenarioDialog.12"));
		importScenarios.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
				refreshTimer.stop();
    			importScenarios_ActionPerformed();
				refreshTimer.start();
    		}
    	});

    		exportScenarios.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.13"));
    	exportScenarios.setText(messages.getString("WhatIfScenarioDialog.13"));
    	exportScenarios.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
				refreshTimer.stop();
    			exportScenarios_ActionPerformed();
				refreshTimer.start();
    		}
    	});

		editVisibiltyButton.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.39"));
		editVisibiltyButton.setText(messages.getString("WhatIfScenarioDialog.39"));
		editVisibiltyButton.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
				refreshTimer.stop();
    			editVisibiltyButton_ActionPerformed();
				refreshTimer.start();
    		}
    	});

		// The order of this list is the order of the buttons in the command row.
		List<JButton> buttons = new ArrayList<JButton>();
		buttons.add(editVisibiltyButton);
		buttons.add(importScenarios);
		buttons.add(exportScenarios);
		buttons.add(saveAllButton);
		toolBar = super.getStandardCommandRow(buttons);
		toolBar.setFloatable(false);
	}

	/**
	 * Puts a titled table panel in the centre of each tab page, below the selection rows that the
	 * other jbInit methods put in the north.
	 */
	private void jbInitOverviewPanel()
   	{

		whatIfScenarioTableBean =  new InitialTransformationTableBean();

		JPanel transformationListPanel = new JPanel(new BorderLayout());
		transformationListPanel.setPreferredSize(new Dimension(600, 120));
		transformationListPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("WhatIfScenarioDialog.14")));
		transformationListPanel.add(whatIfScenarioTableBean, BorderLayout.CENTER);
		transformationPanel.add(transformationListPanel, BorderLayout.CENTER);

		typicalProfileTableBean =  new TypicalProfileTableBean();

		JPanel typicalProfileListPanel = new JPanel(new BorderLayout());
		typicalProfileListPanel.setPreferredSize(new Dimension(600, 120));
		typicalProfileListPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("WhatIfScenarioDialog.14")));
		typicalProfileListPanel.add(typicalProfileTableBean, BorderLayout.CENTER);
		typicalProfilePanel.add(typicalProfileListPanel, BorderLayout.CENTER);

		JPanel moduleParameterListPanel = new JPanel(new BorderLayout());
		moduleParameterListPanel.setPreferredSize(new Dimension(600, 120));
		moduleParameterListPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("WhatIfScenarioDialog.15")));
		moduleParameterTableBean = new ModuleFilesTableBean();
		moduleParameterListPanel.add(moduleParameterTableBean, BorderLayout.CENTER);
		moduleParFilePanel.add(moduleParameterListPanel, BorderLayout.CENTER);

		JPanel moduleDataSetListPanel = new JPanel(new BorderLayout());
		moduleDataSetListPanel.setPreferredSize(new Dimension(600, 120));
		moduleDataSetListPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(messages.getString("WhatIfScenarioDialog.16")));
		moduleDataSetTableBean = new ModuleFilesTableBean();
		moduleDataSetListPanel.add(moduleDataSetTableBean, BorderLayout.CENTER);
		moduleDataSetFilePanel.add(moduleDataSetListPanel, BorderLayout.CENTER);
	}

	/**
	 * Opens a modal editor for a typical profile carried by the event; other event objects are
	 * ignored. The editor is editable only when isEditing is true, which
	 * typicalProfileEditbutton_ActionPerformed sets around its call.
	 */
	private void displayEventAction(DisplayEvent event)
	{
		Object o = event.getEventObject();
		if(o instanceof WhatIfScenarioTypicalProfileDataSet)
		{
			final WhatIfScenarioTypicalProfileDataSet profileDataSet = (WhatIfScenarioTypicalProfileDataSet)o;
			// Modal, so setVisible below blocks until the dialog is disposed.
			final JDialog dialog = new JDialog(WindowUtils.getParentFrame(this), getLanguage().getString("Global.UserDefinedProfile"), true);
			dialog.setSize(new Dimension(600, 650));
			WindowUtils.centerToScreen(dialog);
			Container contentPane = dialog.getContentPane();
			contentPane.setLayout(new BorderLayout());

			final TimeSeriesProfileViewPanel profileViewPanel = new TimeSeriesProfileViewPanel(environment);
			profileViewPanel.setEditable(isEditing);
			profileViewPanel.setProfileData(profileDataSet);
			JButtonPanel closeHelpButtonPanel = new JButtonPanel(getRootPane());

			// On close with unsaved edits the user chooses: yes stores the view data and closes,
			// no closes without storing, and cancel or dismissing the question leaves the editor
			// open.
			closeHelpButtonPanel.addCloseButton(new WindowAdapter()
			{
            public void windowClosing(WindowEvent e)
				{
					if(profileViewPanel.hasChanged())
					{
						int option = JOptionPane.showConfirmDialog(dialog,
																				 getLanguage().getString("WhatIfScenarioDialog.profileChange"),"",
																				 JOptionPane.YES_NO_CANCEL_OPTION);
						switch(option)
						{
							case JOptionPane.YES_OPTION:
								profileViewPanel.storeViewData();
								dialog.dispose();
								break;
							case JOptionPane.NO_OPTION:
								dialog.dispose();
								break;
							case JOptionPane.CANCEL_OPTION:
							default:
								break;
						}
					}
					else
					{
						dialog.dispose();
					}
				}
      	});

			closeHelpButtonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 10, "What-if Scenario Display"));

			contentPane.add(profileViewPanel, BorderLayout.CENTER);
			contentPane.add(closeHelpButtonPanel, BorderLayout.SOUTH);

			// Blocks here until the close handler disposes the dialog.
			dialog.setVisible(true);

			// For profile type 2 the data set is passed to copyYearProfileToEntirePeriod after the
			// editor closes, whether or not the user stored changes.
			if(profileDataSet.getProfileType() == 2)
			{
				WhatIfScenarioUtil.copyYearProfileToEntirePeriod(profileDataSet,environment);
			}
		}
	}

	/**
	 * Builds the transformation selection row: variable, location, operation and change inputs
	 * under their labels, with the add button in column 5.
	 */
	private void jbInitTransformationPanel()
   	{

		addTransformationButton.setMnemonic(messages.getMnemonic("Global.AddToList"));
		addTransformationButton.setText(messages.getString("Global.AddToList"));
		addTransformationButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addTransformationButton_ActionPerformed();
			}
		});
		// Stays disabled until updateUI finds an editable scenario selected.
		addTransformationButton.setEnabled(false);

		// Choosing a variable refills the location list and reapplies the operator rule to the
		// change field.
		availableTransformationVariablesComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				availableVariablesComboBox_ActionPerformed();
			}
		});

		availableTransformationVariablesComboBox.setMinimumSize(new Dimension(150, 20));

		locationsComboBox.setMinimumSize(new Dimension(150, 20));

		operationComboBox.setMinimumSize(new Dimension(150, 20));
		// Changing the operator enables or clears the change field.
		operationComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				operationComboBox_ActionPerformed();
			}
		});

		changeTextBox.setMinimumSize(new Dimension(150, 20));

		addTransformationButton.setMaximumSize(new Dimension(100, 27));
		addTransformationButton.setPreferredSize(new Dimension(100, 27));

		JPanel transformationSelectionPanel = new JPanel( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = FewsDialogUtil.THREE_SPACES;
		c.ipady = FewsDialogUtil.THREE_SPACES;
		c.weightx = 1.0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		JLabel lbl1 = new JLabel(messages.getString("WhatIfScenarioDialog.17"));
		lbl1.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.17"));
		lbl1.setLabelFor(availableTransformationVariablesComboBox);
		transformationSelectionPanel.add(lbl1, c);

		c.weightx = 1.0;
		c.gridwidth = 1;
		c.gridx = 2;
		c.gridy = 0;
		JLabel lbl2 = new JLabel(messages.getString("WhatIfScenarioDialog.18"));
		lbl2.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.18"));
		lbl2.setLabelFor(locationsComboBox);
		transformationSelectionPanel.add(lbl2, c);

		c.weightx = 1.0;
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 0;
		JLabel lbl3 = new JLabel(messages.getString("WhatIfScenarioDialog.19"));
		lbl3.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.19"));
		lbl3.setLabelFor(operationComboBox);
		transformationSelectionPanel.add(lbl3, c);

		c.weightx = 0.5;
		c.gridwidth = 1;
		c.gridx = 4;
		c.gridy = 0;
		JLabel lbl4 = new JLabel(messages.getString("WhatIfScenarioDialog.20"));
		lbl4.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.20"));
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

		c.weightx = 1;
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 1;
		transformationSelectionPanel.add(operationComboBox, c);

		c.weightx = 0.5;
		c.gridwidth = 1;
		c.gridx = 4;
		c.gridy = 1;
		transformationSelectionPanel.add(changeTextBox, c);

		// The add button gets no weight, so resizing only widens the inputs.
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridx = 5;
		c.gridy = 1;
		transformationSelectionPanel.add(addTransformationButton, c);

        	transformationSelectionPanel.setPreferredSize(new Dimension(600, 45));
		transformationPanel.add(transformationSelectionPanel, BorderLayout.NORTH);
	}

	/**
	 * Builds the typical profile selection row: variable and location combo boxes, an edit button
	 * that opens the profile editor, a spacer and the add button.
	 */
	private void jbInitTypicalProfilePanel()
   {

		addTypicalProfileButton.setMnemonic(messages.getMnemonic("Global.AddToList"));
		addTypicalProfileButton.setText(messages.getString("Global.AddToList"));
		addTypicalProfileButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addTypicalProfileButton_ActionPerformed();
			}
		});
		addTypicalProfileButton.setEnabled(false);

		availableTypicalProfileVariablesComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				availableTypicalProfileVariablesComboBox_ActionPerformed();
			}
		});

		// Local because nothing enables or disables it later; it acts on whatever variable is
		// selected.
		final JButton typicalProfileEditButton = new JButton(messages.getString("WhatIfScenarioDialog.21"));
		typicalProfileEditButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				typicalProfileEditbutton_ActionPerformed();
			}
		});

		typicalProfileEditButton.setMnemonic(messages.getMnemonic("WhatIfScenarioDialog.21"));

		addTypicalProfileButton.setMaximumSize(new Dimension(100, 27));
		addTypicalProfileButton.setPreferredSize(new Dimension(100, 27));

		availableTypicalProfileVariablesComboBox.setPreferredSize(new Dimension(150, 20));
		typicalProfilelocationsComboBox.setPreferredSize(new Dimension(150, 20));
		typicalProfileEditButton.setPreferredSize(new Dimension(150, 20));

		JPanel typicalProfileSelectionPanel = new JPanel( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = FewsDialogUtil.THREE_SPACES;
		c.ipady = FewsDialogUtil.THREE_SPACES;
		c.weightx = 5.0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		JLabel lbl1 = new JLabel(messages.getString("WhatIfScenarioDialog.17"));
		lbl1.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.17"));
		lbl1.setLabelFor(availableTypicalProfileVariablesComboBox);
		typicalProfileSelectionPanel.add(lbl1, c);

		c.weightx = 1.0;
		c.gridwidth = 1;
		c.gridx = 2;
		c.gridy = 0;
		JLabel lbl2 = new JLabel(messages.getString("WhatIfScenarioDialog.18"));
		lbl2.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.18"));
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
		// The empty label fills column 4, so the add button sits in column 5 as on the other tabs.
		JLabel dummyLabel = new JLabel("               ");
		dummyLabel.setPreferredSize(new Dimension(150, 20));
		typicalProfileSelectionPanel.add(dummyLabel, c);

		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridx = 5;
		c.gridy = 1;
		typicalProfileSelectionPanel.add(addTypicalProfileButton, c);

        typicalProfileSelectionPanel.setPreferredSize(new Dimension(600, 45));
		typicalProfilePanel.add(typicalProfileSelectionPanel, BorderLayout.NORTH);
	}

	/**
	 * Builds the module data set row: file name, version, file details and add button. The version
	 * combo box is refilled each time a file name is chosen.
	 */
	private void jbInitModuleDataSetPanel()
	{
		addModuleDataSetFileButton.setMnemonic(messages.getMnemonic("Global.AddToList"));
		addModuleDataSetFileButton.setText(messages.getString("Global.AddToList"));
		addModuleDataSetFileButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addModuleDataSetFile_ActionPerformed();
			}
		});
		addModuleDataSetFileButton.setEnabled(false);

		moduleDataSetComboBox.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent e)
			{
				moduleDataSetComboBox_ActionPerformed();
			}
		});
		moduleDataSetComboBox.setPreferredSize(new Dimension(150,20));
		moduleDataSetVersionComboBox.setPreferredSize(new Dimension(150,20));
		// Choosing a version updates the details label.
		moduleDataSetVersionComboBox.addActionListener(new ActionListener()
      {
			public void actionPerformed(ActionEvent e)
			{
				moduleDataSetVersionComboBox_ActionPerformed();
			}
		});
		
		addModuleDataSetFileButton.setMaximumSize(new Dimension(100, 27));
		addModuleDataSetFileButton.setPreferredSize(new Dimension(100, 27));

		JPanel moduleDataSetFileSelectionPanel = new JPanel( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = FewsDialogUtil.THREE_SPACES;
		c.ipady = FewsDialogUtil.THREE_SPACES;
		c.weightx = 1.0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		JLabel lbl1 = new JLabel(messages.getString("WhatIfScenarioDialog.22"));
		lbl1.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.22"));
		lbl1.setLabelFor(moduleDataSetComboBox);
		moduleDataSetFileSelectionPanel.add(lbl1, c);

		c.weightx = .5;
		c.gridwidth = 2;
		c.gridx = 2;
		c.gridy = 0;
		JLabel lbl2 = new JLabel(messages.getString("WhatIfScenarioDialog.23"));
		lbl2.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.23"));
		lbl2.setLabelFor(moduleDataSetVersionComboBox);
		moduleDataSetFileSelectionPanel.add(lbl2, c);

		c.weightx = 1.0;
		c.gridwidth = 2;
		c.gridx = 4;
		c.gridy = 0;
		JLabel lbl3 = new JLabel(messages.getString("WhatIfScenarioDialog.40"));
		lbl3.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.40"));
		lbl3.setLabelFor(lblModuleDataSetDescription);
		moduleDataSetFileSelectionPanel.add(lbl3, c);

		c.weightx = 1.0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 1;
		moduleDataSetFileSelectionPanel.add(moduleDataSetComboBox, c);

		c.weightx = .5;
		c.gridwidth = 2;
		c.gridx = 2;
		c.gridy = 1;
		moduleDataSetFileSelectionPanel.add(moduleDataSetVersionComboBox, c);

		c.weightx = 0.5;
		c.gridwidth = 1;
		c.gridx = 4;
		c.gridy = 1;
		lblModuleDataSetDescription.setPreferredSize(new Dimension(150,20));
		moduleDataSetFileSelectionPanel.add(lblModuleDataSetDescription, c);

		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridx = 5;
		c.gridy = 1;
		moduleDataSetFileSelectionPanel.add(addModuleDataSetFileButton, c);

		moduleDataSetFilePanel.add(moduleDataSetFileSelectionPanel, BorderLayout.NORTH);
	}

	/**
	 * Same layout and behaviour as the data set tab, for module parameter files.
	 */
	private void jbInitModuleParameterPanel()
	{
		addModuleParFileButton.setMnemonic(messages.getMnemonic("Global.AddToList"));
		addModuleParFileButton.setText(messages.getString("Global.AddToList"));
		addModuleParFileButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addModuleParFile_ActionPerformed();
			}
		});
		addModuleParFileButton.setEnabled(false);

		moduleParameterComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moduleParameterComboBox_ActionPerformed();
			}
		});

		addModuleParFileButton.setMaximumSize(new Dimension(100, 27));
		addModuleParFileButton.setPreferredSize(new Dimension(100, 27));

		moduleParameterComboBox.setPreferredSize(new Dimension(150, 20));
		moduleParameterVersionComboBox.setPreferredSize(new Dimension(150, 20));
		moduleParameterVersionComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moduleParameterVersionComboBox_ActionPerformed();
			}
		});

		lblModuleParameterDescription.setPreferredSize(new Dimension(150,20));

		JPanel moduleParFileSelectionPanel = new JPanel( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.ipadx = FewsDialogUtil.THREE_SPACES;
		c.ipady = FewsDialogUtil.THREE_SPACES;
		c.weightx = 1.0;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		JLabel lbl1 = new JLabel(messages.getString("WhatIfScenarioDialog.24"));
		lbl1.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.24"));
		lbl1.setLabelFor(moduleParameterComboBox);
		moduleParFileSelectionPanel.add(lbl1, c);

		c.weightx = 0.5;
		c.gridwidth = 2;
		c.gridx = 2;
		c.gridy = 0;
		JLabel lbl2 = new JLabel(messages.getString("WhatIfScenarioDialog.25"));
		lbl2.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.25"));
		lbl2.setLabelFor(moduleParameterVersionComboBox);
		moduleParFileSelectionPanel.add(lbl2, c);

		c.weightx = 1.0;
		c.gridwidth = 2;
		c.gridx = 4;
		c.gridy = 0;
		JLabel lbl3 = new JLabel(messages.getString("WhatIfScenarioDialog.40"));
		lbl3.setDisplayedMnemonic(messages.getMnemonic("WhatIfScenarioDialog.40"));
		lbl3.setLabelFor(lblModuleParameterDescription);
		moduleParFileSelectionPanel.add(lbl3, c);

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

		c.weightx = 1.0;
		c.gridwidth = 1;
		c.gridx = 4;
		c.gridy = 1;
		lblModuleParameterDescription.setPreferredSize(new Dimension(150,20));
		moduleParFileSelectionPanel.add(lblModuleParameterDescription, c);

		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridx = 5;
		c.gridy = 1;
		moduleParFileSelectionPanel.add(addModuleParFileButton, c);

		moduleParFilePanel.add(moduleParFileSelectionPanel, BorderLayout.NORTH);
	}

	/**
	 * Based on contents of whatIfScenario datasets the buttons are enabled or disabled
	 */
	private void updateButtons()
	{
		// Export and copy need at least one scenario, save all needs at least one new one, and
		// save needs a selected scenario that is new or changed.
		exportScenarios.setEnabled(whatIfScenarioDataSets.size() > 0);
		saveAllButton.setEnabled(whatIfScenarioDataSets.countNewWhatIfScenarioDataSets() > 0);
		copyAsButton.setEnabled(whatIfScenarioDataSets.size() > 0);
		WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
		if(dataSet != null)
		{
			saveButton.setEnabled(dataSet.isNew() || dataSet.isChanged());
		}
		else
		{
			saveButton.setEnabled(false);
		}
	}

	/**
	 * Updates the GUI with the given what-if scenario Data
	 * @param dataSet
	 */
	private void updateUI(WhatIfScenarioDataSet dataSet)
	{
		// With no data set, all tables and the description are cleared and the two add buttons
		// disabled.
		if(dataSet == null)
		{
			whatIfScenarioDescriptionTextField.setText("");
			whatIfScenarioTableBean.removeAll();
			typicalProfileTableBean.removeAll();
			moduleDataSetTableBean.removeAll();
			moduleParameterTableBean.removeAll();
			addTransformationButton.setEnabled(false);
			addTypicalProfileButton.setEnabled(false);
			repaint();
			return;
		}

		// A scenario can be edited only while it is neither old nor saved; this flag drives every
		// add button.
		boolean keysEnable = !dataSet.isOld() && !dataSet.isSaved();

		//WhatIfScenario Description
		whatIfScenarioDescriptionTextField.setText(dataSet.getDescription());
		// For an editable scenario without a description the field shows its id, or
		// TYPEDESCRIPTION when the id is empty too. Only the field changes; a later focus loss
		// writes that text into the data set.
		if(keysEnable && dataSet.getDescription().equalsIgnoreCase(""))
		{
			if(!dataSet.getId().equalsIgnoreCase(""))
			{
				whatIfScenarioDescriptionTextField.setText(dataSet.getId());
			}
			else
			{
				whatIfScenarioDescriptionTextField.setText(TYPEDESCRIPTION);
			}
		}

		//Transformation tab
		whatIfScenarioTableBean.init(dataSet);
		addTransformationButton.setEnabled(keysEnable);

		//Typical profile tab
		typicalProfileTableBean.init(dataSet);
		// Display events from the profile table open the profile editor through
		// displayEventAction, editable only if isEditing is set at that moment.
		typicalProfileTableBean.addActionListener(new DisplayEventListener()
      {
         public void event(DisplayEvent event)
         {
				displayEventAction(event);
			}
		});
		addTypicalProfileButton.setEnabled(keysEnable);

		//Module dataSet corrections tab
		moduleDataSetTableBean.init(dataSet, dataSet.getModuleDataSetList());
		// The module add buttons follow the edit flag only when their combo box holds items.
		if(moduleDataSetComboBox.getModel().getSize() > 0)
		{
			addModuleDataSetFileButton.setEnabled(keysEnable);
		}

		//Module parameter corrections tab
		moduleParameterTableBean.init(dataSet, dataSet.getModuleParameterList());
		if(moduleParameterComboBox.getModel().getSize() > 0)
		{
			addModuleParFileButton.setEnabled(keysEnable);
		}
	}

	/**
	 * Reloads the descriptors from the data store, replacing the collection used by refresh and
	 * the save methods.
	 */
	private void getDescriptors()
	{
		descriptors = WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);
	}

	/**
	 * Sets up the whole display. It returns false only when the display instance has no config
	 * file, which makes run() dispose. When the display instance itself is unknown, a warning is
	 * shown and true is returned without showing the dialog. Order matters: components first, then
	 * data, then the first refresh, and only then the timer and listeners that trigger later
	 * refreshes.
	 */
	private boolean initialize(String whatifScenarioInstanceDescriptor) throws ValidationException, DataStoreException, RecordRemoverException
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			// jbInit declares Exception; it is rethrown unchecked because initialize lists only
			// its data exceptions.
			throw new RuntimeException(e);
		}

		// No reload is pending at start. whatIfScenarioDataSets is still null, so the first
		// refresh builds the list from scratch anyway.
		whatifScenarioRefresh = false;

		// Initialise data
		dataStore = environment.getDataStore();
		SystemConfig systemConfig = WhatIfScenarioUtil.getSystemConfiguration(dataStore);
		config = dataStore.getConfig();
		DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig, WhatIfScenarioDialog.class);
		DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig, displayDescriptor, whatifScenarioInstanceDescriptor);

		// An unknown display instance is reported to the user but still counts as handled.
		if(displayInstanceDescriptor==null)
		{
			JOptionPane.showMessageDialog(environment.getExplorerFrame(), messages.getString("WhatIfScenarioDialog.26") + whatifScenarioInstanceDescriptor, messages.getString("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
			return true;
		}

		ConfigFile configFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);

		if(configFile==null)
		{
			log.error("Cannot get the configfile for the " + displayInstanceDescriptor.getDescription());
			return false;
		}

		// Purge WhatIfScenarios marked for deletion
		if(dataStore.getDataSource() != null)
		{
			try
			{
				RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
				recordRemover.purgeRecordsMarkedForDeletion();
				dataStore.refresh();
			}
			catch(Exception e1)
			{
				String msg = "Error removing whatIfScenarions: " + ExceptionUtils.getMessage(e1);
				JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg, messages.getString("WhatIfScenarioDialog.2"), JOptionPane.ERROR_MESSAGE);
			}
		}

		// Descriptors must be loaded before refresh, which builds the data sets from them.
		getDescriptors();

		whatIfScenarioFilters = getWhatIfScenarioFilters(dataStore, config, configFile);

		displayAvailableTransformationVariables(whatIfScenarioFilters);
		displayAvailableTypicalTransformationVariables(whatIfScenarioFilters);

		// Operator names are added by index, the order that the add action and
		// operationComboBox_ActionPerformed depend on.
		for(int i = 0; i < WhatIfScenarioUtil.getNumberofOperators(); i++)
		{
			operationComboBox.addItem(WhatIfScenarioUtil.getOperatorName(i));
		}

		moduleParFiles = environment.getDataStore().getConfig().getModuleParFiles();
		displayAvailableModuleParameterFiles(moduleParFiles);

		moduleDataSetFiles = environment.getDataStore().getConfig().getModuleDataSetFiles();
		displayAvailableModuleDataSetFiles(moduleDataSetFiles);

		// The first refresh fills the scenario combo box and selects a scenario before the timer
		// exists.
		refresh();

		// Periodically refresh the display when it is marked dirty
		refreshTimer = new Timer(500, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(!guiDirty) return;
				if(environment.isCompacting()) return;
				if(isEditing) return;

				// The flags are cleared before the refresh, so a listener raising them meanwhile
				// is not lost. If an exception is thrown they are set again, so the next tick
				// tries again.
				guiDirty = false;
				final boolean reload = whatifScenarioRefresh;
				whatifScenarioRefresh = false;
				try
				{
					if(reload)
					{
						getDescriptors();
						// Makes refresh() replace the data sets instead of merging into them.
						whatIfScenarioDataSets = null;
					}
					refresh();
					// The combo box, buttons and tabs are redrawn even when refresh found nothing
					// new. guiDirty was cleared before refresh ran, so refresh alone would only
					// update the buttons.
					displayWhatIfScenariosDescription();
					updateButtons();
					updateUI(getSelectedWhatIfScenarioDataSet());
				}
				catch(ValidationException e1)
				{
					guiDirty = true;
					if(reload) whatifScenarioRefresh = true;
					throw new RuntimeException(e1);
				}
			}
		});
		refreshTimer.start();

		// Descriptor removal and refresh events only raise the flags; the timer does the work.
		descriptors.addWhatIfScenarioRemovedListener(whatifScenarioRemoveListener);
		descriptors.addWhatIfScenarioRefreshListener(whatifScenarioRefreshListener);

		updateButtons();

		updateUI(getSelectedWhatIfScenarioDataSet());

		// Register as a synchManager listener
		SynchManager synchManager = environment.getSynchManager();
		// Registered so that finished synchronisations which received what-if data mark the
		// display dirty; dispose unregisters it.
		if(synchManager != null) synchManager.addSynchListener(this);

		showDialog();

		return true;
	}

	private WhatIfScenarioDataSet getSelectedWhatIfScenarioDataSet()
	{
		// Returns null when nothing is selected. The name is mapped to an id first, and
		// getScenarioId throws if the selected name is not among the data sets.
		int selIndex = whatIfScenariosComboBox.getSelectedIndex();
		String selectedWhatIfScenario = (String)whatIfScenariosComboBox.getSelectedItem();
		String selectedId = getScenarioId(selectedWhatIfScenario);
		if(selIndex >= 0)
		{
			return  whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedId);
		}
		return null;
	}

	/**
	 * Get the WhatIfFilters Configuration.
	 *
	 * @param dataStore
	 * @param config
	 * @param configFile
	 * @exception org.exolab.castor.xml.ValidationException
	 * @exception nl.ixvodex.fews.system.data.DataStoreException
	 */
	private WhatIfScenarioFilters getWhatIfScenarioFilters(DataStore dataStore, Config config, ConfigFile configFile) throws ValidationException, DataStoreException
	{
		// Unmarshals the display's config XML into the Castor type and builds the filters against
		// the default region config, with times in GMT.
		WhatIfScenarioFiltersComplexType whatIfScenarioFiltersComplexType = configFile.unmarshal(WhatIfScenarioFiltersComplexType.class);
		return WhatIfScenarioFilters.createFromCastor(whatIfScenarioFiltersComplexType, config.getDefaultRegionConfig(), DateUtils.GMT);
	}

	private void displayWhatIfScenariosDescription()
	{
		//Get the current selected ScenarioDescription
		String selectedWhatIfScenario = (String)whatIfScenariosComboBox.getSelectedItem();
		String selectedId = null;
		// Checked first because getScenarioId throws for a name no longer in the data sets, for
		// instance after a reload dropped it.
		if(whatIfScenarioDataSets.getWhatIfScenarioDataSetForName(selectedWhatIfScenario) != null)
		{
			selectedId = getScenarioId(selectedWhatIfScenario);
		}
		//Index of the previously selected scenario in the rebuilt list
		int index = 0;

		if(whatIfScenariosComboBox.getItemCount() > 0)
		{
			// Clearing and re-adding fires the item listener. The first item added to the empty
			// model becomes selected, so the tabs briefly show that scenario before
			// setSelectedIndex restores the remembered one.
			whatIfScenariosComboBox.removeAllItems();
		}

		WhatIfScenarioDataSet[] whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSets();
		for(WhatIfScenarioDataSet aWhatIfScenarioDataSet : whatIfScenarioDataSet)
		{
			if(aWhatIfScenarioDataSet.isVisible() && !aWhatIfScenarioDataSet.isMarkedForDeletion())
			{
				String id = aWhatIfScenarioDataSet.getId();
				String name = aWhatIfScenarioDataSet.getName();
				whatIfScenariosComboBox.addItem(name);

				if(selectedId!=null && id.equals(selectedId))
				{
					// Index in the combo box, not in the data set array, because hidden scenarios
					// are skipped. With A visible, B hidden, C visible and C selected, the list is
					// A, C and the index becomes 1.
					index = whatIfScenariosComboBox.getItemCount() - 1;
				}
			}
		}
		if(whatIfScenariosComboBox.getItemCount() > 0)
		{
			whatIfScenariosComboBox.setSelectedIndex(index);
		}
	}

	/**
	 * Add list of variables, sorted by name
	 * @param whatIfScenarioFilters
	 */
	private void displayAvailableTransformationVariables(WhatIfScenarioFilters whatIfScenarioFilters)
	{
		// Names are sorted before adding, so the combo box is in their natural order.
		ArrayList names = whatIfScenarioFilters.getVariableNames();
		Object[] objects = names.toArray();
		Arrays.sort(objects);
		for(Object name : objects)
		{
			availableTransformationVariablesComboBox.addItem(name);
		}
	}

	/**
	 * Add list of variables with regular time steps
	 * @param whatIfScenarioFilters
	 */
	private void displayAvailableTypicalTransformationVariables(WhatIfScenarioFilters whatIfScenarioFilters)
	{
		// Same sorted names, but a variable is offered only when its time series set has a regular
		// time step.
		ArrayList names = whatIfScenarioFilters.getVariableNames();
		Object[] objects = names.toArray();
		Arrays.sort(objects);
		for(Object name : objects)
		{
			String id = whatIfScenarioFilters.getId((String)name);
			TimeSeriesSet timeSeriesSet = (TimeSeriesSet)whatIfScenarioFilters.getTimeSeriesSet(id);
			if(timeSeriesSet.getTimeStep().isRegular())
			{
				availableTypicalProfileVariablesComboBox.addItem(name);
			}
		}
	}

	/**
	 * Display the list of available Module Data Set files
	 * @param moduleDataSetFiles
	 */
	private void displayAvailableModuleDataSetFiles(ConfigFiles<ModuleInstanceDescriptor> moduleDataSetFiles)
	{
		// The placeholder goes first at index 0. Several config files can share a name, one per
		// version, so each name is added once; the versions appear in the version combo box when
		// the name is chosen.
		moduleDataSetComboBox.addItem(messages.getString("WhatIfScenarioDialog.27"));
		ArrayList<String> list = new ArrayList<String>();
		int n = moduleDataSetFiles.size();
		for(int i = 0; i < n; i++)
		{

			ConfigFile moduleDataSetFile = moduleDataSetFiles.get(i);
			String name = moduleDataSetFile.getName();
			if(!list.contains(name))
			{
				moduleDataSetComboBox.addItem(name);
				list.add(name);
			}
		}
	}

	/**
	 * Display the list of available Module Parameter files
	 * @param moduleParFiles
	 */
	private void displayAvailableModuleParameterFiles(ConfigFiles<ModuleInstanceDescriptor> moduleParFiles)
	{
		// Same as for data set files: placeholder first, then each file name once.
		moduleParameterComboBox.addItem(messages.getString("WhatIfScenarioDialog.28"));
		ArrayList<String> list = new ArrayList<String>();
		int n = moduleParFiles.size();
		for(int i = 0; i < n; i++)
		{
			ConfigFile moduleParFile = moduleParFiles.get(i);
			String name = moduleParFile.getName();
			if(!list.contains(name))
			{
				moduleParameterComboBox.addItem(name);
				list.add(name);
			}
		}
	}

	private void saveAllScenarios()
	{
		// Saves by position. Messages such as a missing Castor object are logged, not shown, and a
		// DataStoreException stops the loop with an unchecked exception.
		int iSize = whatIfScenarioDataSets.size();
		for(int i = 0; i < iSize; i++)
		{
			try
			{
				String msg = saveScenario(i);
				if(msg != null && msg.trim().length() > 0)
				{
					log.warn("WhatIfScenarioDialog.SaveScenario: " + msg);
				}
			}
			catch(DataStoreException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * @param index
	 * @return -- a status message
	 * @exception DataStoreException
	 */
	private String saveScenario(int index) throws DataStoreException
	{
		// Looks up the data set at the position and saves it; a negative index returns null.
		if(index >= 0 && index <= whatIfScenarioDataSets.size())
		{
			WhatIfScenarioDataSet dataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(index);
			return saveScenario(dataSet);
		}
		return null;
	}

	private String saveScenario(WhatIfScenarioDataSet dataSet) throws DataStoreException
	{
		// Only new, changed or visibility-changed data sets are written; others return the empty
		// message. A data set without a Castor object returns the localized message instead of
		// being saved.
		String msg = "";
		if(dataSet.isNew() || dataSet.isChanged() || dataSet.isVisibilityChanged())
		{
			WhatIfScenarioComplexType whatIfScenarioComplexType = dataSet.getWhatIfScenarioCastorObject();
			if(whatIfScenarioComplexType != null)
			{
				String id = whatIfScenarioComplexType.getId();
				String description = whatIfScenarioComplexType.getDescription();
				WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(whatIfScenarioComplexType);

				// add is used only for a new data set whose id the descriptors do not hold yet;
				// every other case updates the existing descriptor.
				if(dataSet.isNew() && descriptors.get(id) == null)
				{
					descriptors.add(id, description, whatIfScenario);
				}
				else
				{
					descriptors.update(id, description, whatIfScenario);
				}
				// Marking the data set saved makes updateUI lock it against further edits; an
				// upload is then scheduled when synchronisation is available.
				dataSet.setSaved();
				if(environment.getSynchManager()!=null)
				{
					try
					{
						environment.getSynchManager().scheduleWhatIfScenariosUpload();
					}
					catch(SynchException e)
					{
						throw new RuntimeException(e);
					}
				}
			}
			else
			{
				msg = messages.getString("WhatIfScenarioDialog.29");
			}
		}
		return msg;
	}

	/**
	 * Updates the whatIfScenario datasets from the selected import file
	 * @param folderText -- The path of the file to import
	 * @param config
	 * @return The status of the operation.
	 */
	private String importWhatIfScenarioDataSets(String folderText, Config config)
	{
		// Returns the empty string on success and a message otherwise. A null path or a missing
		// file returns a localized message without reading anything.
		if(folderText == null) return messages.getString("Global.FolderNotFound");
		File file = new File(folderText);
		if(!file.exists()) return messages.getString("Global.FileNotFound")  + folderText;

		// try-with-resources closes the reader whether unmarshalling succeeds or fails.
		try(BufferedReader reader = new BufferedReader(new FileReader(file)))
		{
			Unmarshaller unmarshaller;
			unmarshaller = new Unmarshaller(WhatIfScenariosComplexType.class);
			InputSource is = new InputSource(reader);
			// The system id lets the parser resolve relative references against the file's
			// location.
			is.setSystemId(file.toString());
			WhatIfScenariosComplexType whatIfScenariosComplexType = (WhatIfScenariosComplexType)unmarshaller.unmarshal(is);
			// The parsed scenarios are handed to the in-memory data sets together with the config
			// and the environment's time zero; importScenarios_ActionPerformed then marks the
			// display dirty.
			whatIfScenarioDataSets.setWhatIfScenarios(whatIfScenariosComplexType,config, environment.getTimeZero());
			return "";
		}
		catch(Exception e)
		{
			// Any failure, whether parsing or I/O, is shown with its stack trace, and its message
			// is returned.
			JOptionPane.showMessageDialog(environment.getExplorerFrame(),
													ExceptionUtils.getMessage(e) + "\n<html><i>" +
													Arrays.toString(e.getStackTrace()) + "</i></html>",
													Application.getLanguage().getString("Global.Error"),
													JOptionPane.ERROR_MESSAGE);
			return e.getMessage();
		}
	}

	/**
	 *
	 * @param folderText -- The path of the export file
	 * @return The status of the operation.
	 */
	private String exportWhatIfScenarioDataSets(String folderText)
	{
		// Returns the empty string on success. A new path is created first; an existing file is
		// deleted and then written again through the FileWriter, so the export replaces its
		// content.
		if(folderText == null) return messages.getString("Global.FolderNotFound");
		File folder = new File(folderText);
		if(!folder.exists())
		{
			try
			{
				folder.createNewFile();
			}
			catch(IOException e)
			{
				return e.getMessage();
			}
		}
		else
		{
			folder.delete();
		}
		WhatIfScenariosComplexType scenariosComplexType = whatIfScenarioDataSets.getWhatIfScenariosCastorObject();
		try
		{
			// Marshals all data sets under the root element whatIfScenarios, naming the
			// whatIfScenarios.xsd schema.
			CastorUtils.marshal(new BufferedWriter(new FileWriter(folder)), "whatIfScenarios",
									  scenariosComplexType, "whatIfScenarios", "whatIfScenarios.xsd");
			return "";
		}
		catch(Exception e)
		{
			return e.getMessage();
		}
	}

	private void whatIfScenariosComboBox_ActionPerformed()
	{
		// Shows the chosen scenario in the tabs and remembers it for the tooltip. The buttons are
		// updated even when nothing is selected.
		int selIndex = whatIfScenariosComboBox.getSelectedIndex();
		String selectedWhatIfScenario = (String)whatIfScenariosComboBox.getSelectedItem();
		String selectedId = getScenarioId(selectedWhatIfScenario);
		if(selIndex >= 0)
		{
			WhatIfScenarioDataSet dataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedId);
			updateUI(dataSet);
			currentWhatifScenario = dataSet;
		}
		updateButtons();
	}

	private String getScenarioId(String selectedWhatIfScenario)
	{
		// Maps a displayed name to its id. Null stays null, and a name that is not found throws,
		// so callers must pass only names taken from the combo box.
		if(selectedWhatIfScenario == null) return null;
		String selectedName = selectedWhatIfScenario;
		WhatIfScenarioDataSet ifScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSetForName(selectedName);
		if (ifScenarioDataSet == null)
		{
			throw new RuntimeException("Cannot get What if scenario Data for " + selectedName);
		}
		return ifScenarioDataSet.getId();
	}

	/**
	 * Update the WhatIfScenario description for the selected scenario
	 */
	private void whatIfScenarioDescriptionTextField_FocusLost()
	{
		// Writes the field text into the selected data set, but only while the field is enabled
		// and a scenario is selected.
		if(whatIfScenarioDescriptionTextField.isEnabled())
		{
			int selIndex = whatIfScenariosComboBox.getSelectedIndex();
			if(selIndex >= 0)
			{
				String selectedWhatIfScenario = (String)whatIfScenariosComboBox.getSelectedItem();
				String selectedId = getScenarioId(selectedWhatIfScenario);
				WhatIfScenarioDataSet dataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedId);
				dataSet.setDescription(whatIfScenarioDescriptionTextField.getText());
			}
		}
	}

	private void moduleParameterComboBox_ActionPerformed()
	{
		// Index 0 is the placeholder, so only a real file name rebuilds the version list and the
		// version map.
		int selIndex = moduleParameterComboBox.getSelectedIndex();
		if(selIndex > 0)
		{
			String name = (String)moduleParameterComboBox.getSelectedItem();
			moduleParameterVersionComboBox.removeAllItems();
			moduleParVersionMap = new HashMap<String, String>();
			lblModuleParameterDescription.setText("");

			int n = moduleParFiles.size();
			for(int i = 0; i < n; i++)
			{
				ConfigFile moduleParFile = moduleParFiles.get(i);
				String version = moduleParFile.getVersion();
				String originalVersion = WhatIfScenarioUtil.getFileVersion(moduleParFile);
				if(moduleParFile.getName().equalsIgnoreCase(name))
				{
					// Adding the first version to the empty combo box selects it and fires the
					// version handler, which sets the details label. The check below only fills
					// the label if that handler left it empty.
					moduleParameterVersionComboBox.addItem(originalVersion);
					moduleParVersionMap.put(originalVersion, version);
					if(lblModuleParameterDescription.getText().equalsIgnoreCase(""))
					{
						lblModuleParameterDescription.setText(moduleParFile.getFileDetails());
					}
				}
			}

			// The version choice is enabled only for an editable scenario, or when no scenario is
			// selected.
			WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
			if(dataSet != null)
			{
				boolean keysEnable = !dataSet.isOld() && !dataSet.isSaved();
				moduleParameterVersionComboBox.setEnabled(keysEnable);
				if(lblModuleParameterDescription.getText().equalsIgnoreCase(""))
				{
					lblModuleParameterDescription.setEnabled(keysEnable);
				}
			}
			else
			{
				moduleParameterVersionComboBox.setEnabled(true);
				lblModuleParameterDescription.setEnabled(true);
			}
		}
		else
		{
			// The placeholder was chosen, so the version list is cleared and disabled.
			moduleParameterVersionComboBox.setEnabled(false);
			moduleParameterVersionComboBox.removeAllItems();
			lblModuleParameterDescription.setText("");
		}
	}

	private void moduleParameterVersionComboBox_ActionPerformed()
	{
		// Finds the config file with the chosen name and shown version, both compared ignoring
		// case, and shows its details. With no version chosen, the label is cleared.
		int selIndexVersion = moduleParameterVersionComboBox.getSelectedIndex();
		if(selIndexVersion >= 0)
		{

			String name = (String)moduleParameterComboBox.getSelectedItem();
			String versionNumber = (String)moduleParameterVersionComboBox.getSelectedItem();

			int n = moduleParFiles.size();
			for(int i = 0; i < n; i++)
			{
				ConfigFile moduleParFile = moduleParFiles.get(i);
				String originalVersion = WhatIfScenarioUtil.getFileVersion(moduleParFile);
				if(moduleParFile.getName().equalsIgnoreCase(name) && originalVersion.equalsIgnoreCase(versionNumber))
				{
					lblModuleParameterDescription.setText(moduleParFile.getFileDetails());
				}
			}
		}
		else
		{
			lblModuleParameterDescription.setText("");
		}
	}

	private void moduleDataSetComboBox_ActionPerformed()
	{
		// Mirrors moduleParameterComboBox_ActionPerformed for data set files, except that the
		// details label follows the edit flag regardless of its text.
		int selIndex = moduleDataSetComboBox.getSelectedIndex();
		if(selIndex > 0)
		{
			String name = (String)moduleDataSetComboBox.getSelectedItem();
			moduleDataSetVersionComboBox.removeAllItems();
			moduleDataSetVersionMap = new HashMap<String, String>();
			lblModuleDataSetDescription.setText("");

			int n = moduleDataSetFiles.size();
			for(int i = 0; i < n; i++)
			{
				ConfigFile moduleDataSetFile = moduleDataSetFiles.get(i);
				String version = moduleDataSetFile.getVersion();
				String originalVersion = WhatIfScenarioUtil.getFileVersion(moduleDataSetFile);
				if(moduleDataSetFile.getName().equalsIgnoreCase(name))
				{
					moduleDataSetVersionComboBox.addItem(originalVersion);
					moduleDataSetVersionMap.put(originalVersion, version);
					if(lblModuleDataSetDescription.getText().equalsIgnoreCase(""))
					{
						lblModuleDataSetDescription.setText(moduleDataSetFile.getFileDetails());
					}
				}
			}

			WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
			if(dataSet != null)
			{
				boolean keysEnable = !dataSet.isOld() && !dataSet.isSaved();
				moduleDataSetVersionComboBox.setEnabled(keysEnable);
				lblModuleDataSetDescription.setEnabled(keysEnable);
			}
			else
			{
				moduleDataSetVersionComboBox.setEnabled(true);
				lblModuleDataSetDescription.setEnabled(true);
			}
		}
		else
		{
			moduleDataSetVersionComboBox.setEnabled(false);
			moduleDataSetVersionComboBox.removeAllItems();
			lblModuleDataSetDescription.setText("");
		}
	}

	private void moduleDataSetVersionComboBox_ActionPerformed()
	{
		// Mirrors moduleParameterVersionComboBox_ActionPerformed for data set files.
		int selIndexVersion = moduleDataSetVersionComboBox.getSelectedIndex();
		if(selIndexVersion >= 0)
		{
			String name = (String)moduleDataSetComboBox.getSelectedItem();
			String versionNumber = (String)moduleDataSetVersionComboBox.getSelectedItem();

			int n = moduleDataSetFiles.size();
			for(int i = 0; i < n; i++)
			{
				ConfigFile moduleDataSetFile = moduleDataSetFiles.get(i);
				String originalVersion = WhatIfScenarioUtil.getFileVersion(moduleDataSetFile);
				if(moduleDataSetFile.getName().equalsIgnoreCase(name) && originalVersion.equalsIgnoreCase(versionNumber))
				{
					lblModuleDataSetDescription.setText(moduleDataSetFile.getFileDetails());
				}
			}
		}
		else
		{
			lblModuleDataSetDescription.setText("");
		}
	}

	/**
	 * Update the locations list for the selected variable and refresh the change field
	 */
	private void availableVariablesComboBox_ActionPerformed()
	{
		// Resolves the name to an id and time series set, records the set for the tooltip and
		// refills the locations with ALLLOCATIONS first. It then reruns the operator rule so the
		// change field matches the current operator.
		int selIndex = availableTransformationVariablesComboBox.getSelectedIndex();
		if(selIndex >= 0)
		{
			locationsComboBox.removeAllItems();
			locationsComboBox.addItem(WhatIfScenarioDataSet.ALLLOCATIONS);
			String name = (String)availableTransformationVariablesComboBox.getSelectedItem();
			String id = whatIfScenarioFilters.getId(name);
			TimeSeriesSet timeSeriesSet = (TimeSeriesSet)whatIfScenarioFilters.getTimeSeriesSet(id);
			currentTransformationVariable = timeSeriesSet;
			addLocations(locationsComboBox, timeSeriesSet);
			operationComboBox_ActionPerformed();
		}
	}

	private void operationComboBox_ActionPerformed()
	{
		// The operator at index 6 takes no value, so the field is emptied and disabled. For any
		// other operator an empty field is set to 0.0 and enabled. Nothing happens until a
		// variable is chosen.
		int selIndex = availableTransformationVariablesComboBox.getSelectedIndex();
		if(selIndex >= 0)
		{
			String operator = (String)operationComboBox.getSelectedItem();
			if(operator == null)
			{
				return;
			}
			else if(operator.equalsIgnoreCase(WhatIfScenarioUtil.getOperatorName(6)))
			{
				changeTextBox.setText("");
				changeTextBox.setEnabled(false);
			}
			else
			{
				if(changeTextBox.getText().equalsIgnoreCase(""))
				{
					changeTextBox.setText("0.0");
				}
				changeTextBox.setEnabled(true);
			}
		}
	}

	private void availableTypicalProfileVariablesComboBox_ActionPerformed()
	{
		// Refills the typical profile locations for the chosen variable; no locations are added
		// when the filters have no set for its id.
		int selIndex = availableTypicalProfileVariablesComboBox.getSelectedIndex();
		if(selIndex >= 0)
		{
			typicalProfilelocationsComboBox.removeAllItems();
			typicalProfilelocationsComboBox.addItem(WhatIfScenarioDataSet.ALLLOCATIONS);
			String name = (String)availableTypicalProfileVariablesComboBox.getSelectedItem();
			String id = whatIfScenarioFilters.getId(name);
			TimeSeriesSet timeSeriesSet = (TimeSeriesSet)whatIfScenarioFilters.getTimeSeriesSet(id);
			if(timeSeriesSet != null)
			{
				addLocations(typicalProfilelocationsComboBox, timeSeriesSet);
			}
		}
	}

	private TimeSeriesSet createLocationSubSet(Object id, TimeSeriesSet timeSeriesSet)
	{
		// Uses the transformation tab's cache.
		return createLocationSubSet(id, timeSeriesSet, locationCach);
	}

	private TimeSeriesSet createLocationSubSet(Object id, TimeSeriesSet timeSeriesSet, HashMap<String,Object> cache)
	{
		// A cached Location narrows the set to that one location, and a cached LocationSet narrows
		// it to that set. Any other key, such as ALLLOCATIONS, returns the set unchanged.
		Object locObject = cache.get(id);
		if(locObject instanceof Location)
		{
			return timeSeriesSet.createForLocations(((Location)locObject).asList());
		}
		else if(locObject instanceof LocationSet)
		{
			return timeSeriesSet.createForLocationSet((LocationSet)locObject);
		}
		return timeSeriesSet;
	}

	private void addLocations(JComboBox comboBox, TimeSeriesSet timeSeriesSet)
	{
		// The cache is chosen by combo box identity and cleared. Sub-location-set ids and then
		// location names are added both as items and as cache keys; a location named like a set id
		// replaces that set in the cache.
		HashMap<String,Object> cache = comboBox == typicalProfilelocationsComboBox ? typicalProfileLocationCach : locationCach;
		cache.clear();
		LocationSets subLocationSets = timeSeriesSet.getSortedSubLocationSets();
		if(subLocationSets != null)
		{
			LocationSet[] sets = subLocationSets.getAll();
			int n = sets.length;
			for(int i = 0; i < n; i++)
			{
				LocationSet locationSet = sets[i];
				comboBox.addItem(locationSet.getId());
				cache.put(locationSet.getId(), locationSet);
			}
		}
		Locations locations = timeSeriesSet.getLocations().getSorted();
		int n = locations.size();
		for(int i = 0; i < n; i++)
		{
			Location location = locations.get(i);
			comboBox.addItem(location.getName());
			cache.put(location.getName(), location);
		}
	}

	private void typicalProfileEditbutton_ActionPerformed()
	{
		// Prepares the profile for the chosen variable and opens it in the editor. A profile
		// already prepared for the same variable is reused with its edits and only narrowed to the
		// chosen location; otherwise a new one is built.
		int selIndex = availableTypicalProfileVariablesComboBox.getSelectedIndex();
		if(selIndex < 0)
		{
			return;
		}
		String name = (String)availableTypicalProfileVariablesComboBox.getSelectedItem();
		String id = whatIfScenarioFilters.getId(name);

		if(profileDataSet != null && profileDataSet.getVariable().equals(id))
		{
			profileDataSet.setTimeSeriesSet(createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), profileDataSet.getTimeSeriesSet(), typicalProfileLocationCach));
		}
		else
		{
			TimeSeriesSet timeSeriesSet = (TimeSeriesSet)whatIfScenarioFilters.getTimeSeriesSet(id);
			if(timeSeriesSet == null)
			{
				return;
			}
			timeSeriesSet = createLocationSubSet(typicalProfilelocationsComboBox.getSelectedItem(), timeSeriesSet, typicalProfileLocationCach);
			RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();

			// The new profile takes its header from the set's first location; without a header
			// nothing opens.
			TimeSeriesHeader fewsTimeSeriesHeader = getFewsTimeSeriesHeader(timeSeriesSet);
			if(fewsTimeSeriesHeader == null)
			{
				log.warn("Could not retrieve TimeSeries header for time series set: " + timeSeriesSet);
				return;
			}

			TimeSeriesArray seriesFloatArray = new TimeSeriesArray(fewsTimeSeriesHeader, timeSeriesSet.getTimeStep(), 10);

			if(timeSeriesSet.getTimeStep().isRegular())
			{
				TimeStep timeStep = timeSeriesSet.getTimeStep();
				long time = environment.getTimeZero();
				// If time zero is not a valid time of the step, it is moved back to the step's
				// previous time so the period starts on a step boundary; with an hourly step,
				// 10:30 would become 10:00.
				if(!timeStep.isValidTime(time)) time = timeStep.previousTime(time);
				// The array is extended to cover the set's relative view period around that time.
				seriesFloatArray.ensurePeriod(relativePeriod.getPeriod(time));
			}

			profileDataSet = new WhatIfScenarioTypicalProfileDataSet(id, seriesFloatArray, timeSeriesSet, true);
		}

		// isEditing makes the editor editable and pauses the refresh timer while the editor is
		// open.
		isEditing = true;
		displayEventAction(new DisplayEvent(0, profileDataSet));
		isEditing = false;
	}

	public TimeSeriesDisplayOptions getDisplayOptions()
	{
		// Created once from the data store; its checked exceptions are rethrown unchecked.
		if(displayOptions == null)
		{
			try
			{
				displayOptions = new TimeSeriesDisplayOptions(environment.getDataStore());
			}
			catch(MarshalException e)
			{
				throw new RuntimeException(e);
			}
			catch(ValidationException e)
			{
				throw new RuntimeException(e);
			}
			catch(IOException e)
			{
				throw new RuntimeException(e);
			}
			catch(DataStoreException e)
			{
				throw new RuntimeException(e);
			}
		}
		return displayOptions;
	}

	private void addTransformationButton_ActionPerformed()
	{
		if(whatIfScenarioTableBean != null)
		{
			// Builds a transformation row from the current selections and adds it to the selected
			// scenario.
			int selIndex = availableTransformationVariablesComboBox.getSelectedIndex();
			if(selIndex >= 0)
			{
				String varname = (String)availableTransformationVariablesComboBox.getSelectedItem();
				String id = whatIfScenarioFilters.getId(varname);
				TimeSeriesSet timeSeriesSet = (TimeSeriesSet)whatIfScenarioFilters.getTimeSeriesSet(id);

				// Index 0 is ALLLOCATIONS, so only a specific location or location set narrows the
				// set.
				if(locationsComboBox.getSelectedIndex() > 0)
				{
					timeSeriesSet = createLocationSubSet(locationsComboBox.getSelectedItem(), timeSeriesSet);
				}
				String operator = WhatIfScenarioUtil.getOperatorName(0);
				if(operationComboBox.getSelectedIndex() >= 0)
				{
					operator = (String)operationComboBox.getSelectedItem();
				}
				// Empty text gives -9999, unparsable text gives 0, and anything else gives the
				// parsed number: "" yields -9999, "abc" yields 0 and "1.5" yields 1.5.
				double value = -9999d;
				if(!changeTextBox.getText().equalsIgnoreCase(""))
				{
					try
					{
						value = Double.parseDouble(changeTextBox.getText());
					}
					catch(Exception e)
					{
						value = 0;
					}
				}

				WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
				if(dataSet != null)
				{
					dataSet.addTransformationVariable(id, operator, value,timeSeriesSet);
					// The data set is updated first, then the table shows the new row.
					whatIfScenarioTableBean.addRow();
				}
			}
		}
	}

	private void addTypicalProfileButton_ActionPerformed()
	{
		// Adds the prepared profile to the selected scenario. The profile must exist and must
		// still belong to the variable shown in the combo box.
		if(profileDataSet == null)
		{
			//No Data in the DataSet
			JOptionPane.showMessageDialog(environment.getExplorerFrame(), messages.getString("WhatIfScenarioDialog.32"),
												   messages.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		String varname = (String)availableTypicalProfileVariablesComboBox.getSelectedItem();
		String id = whatIfScenarioFilters.getId(varname);
		if(!profileDataSet.getVariable().equals(id))
		{
			//Variable changed in combobox since the profile was edited
			JOptionPane.showMessageDialog(environment.getExplorerFrame(), messages.getString("WhatIfScenarioDialog.variableChange"),
												   messages.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// For a specific location, the variable id gets the separator and the location name
		// appended and is then corrected. For example, id Q and location L1 become Q plus
		// VARIABLELOCATIONSEPERATOR plus L1 before correction, and the profile is narrowed to that
		// location.
		if(typicalProfilelocationsComboBox.getSelectedIndex() > 0)
		{
			String name = (String)typicalProfilelocationsComboBox.getSelectedItem();
			TimeSeriesSet seriesSet = createLocationSubSet(name,profileDataSet.getTimeSeriesSet(), typicalProfileLocationCach);
			if(!name.equals(WhatIfScenarioDataSet.ALLLOCATIONS))
			{
				id = id + VARIABLELOCATIONSEPERATOR + name;
				id = WhatIfScenarioUtil.getCorrectedVariableId(id);
				profileDataSet.setVariable(id);
				profileDataSet.setTimeSeriesSet(seriesSet);
			}
		}

		WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
		if(dataSet != null)
		{
			dataSet.addTypicalProfileVariable(profileDataSet);
			typicalProfileTableBean.addRow();
			// Cleared so the next profile must be prepared through the edit button again.
			profileDataSet = null;
		}
	}

	private void addModuleParFile_ActionPerformed()
	{
		if(moduleParameterTableBean != null)
		{
			// The placeholder at index 0 passes this check, but it leaves the version list empty,
			// so the version check below returns.
			int selIndex = moduleParameterComboBox.getSelectedIndex();
			if(selIndex < 0) return;
			String file = (String)moduleParameterComboBox.getSelectedItem();
			selIndex = moduleParameterVersionComboBox.getSelectedIndex();
			if(selIndex < 0) return;
			String originalVersion = (String)moduleParameterVersionComboBox.getSelectedItem();
			// Translates the shown version back to the config file's version; both are stored with
			// the file name.
			if(!moduleParVersionMap.containsKey(originalVersion))
			{
				throw new RuntimeException(originalVersion + " Orginal File Version not found in record of Module Parameters ");
			}
			String version = moduleParVersionMap.get(originalVersion);
			WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
			if(dataSet != null)
			{
				dataSet.addModuleParameterFile(file, version, originalVersion);
				moduleParameterTableBean.addRow();
			}
		}
	}

	private void addModuleDataSetFile_ActionPerformed()
	{
		if(moduleDataSetTableBean != null)
		{
			// Same steps as addModuleParFile_ActionPerformed, for data set files.
			int selIndex = moduleDataSetComboBox.getSelectedIndex();
			if(selIndex < 0) return;
			String file = (String)moduleDataSetComboBox.getSelectedItem();
			selIndex = moduleDataSetVersionComboBox.getSelectedIndex();
			if(selIndex < 0) return;
			String originalVersion = (String)moduleDataSetVersionComboBox.getSelectedItem();
			if(!moduleDataSetVersionMap.containsKey(originalVersion))
			{
				throw new RuntimeException(originalVersion + " Orginal File Version not found in record of Module Parameters ");
			}
			String version = moduleDataSetVersionMap.get(originalVersion);
			WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();
			if(dataSet != null)
			{
				dataSet.addModuleDataSetFile(file, version, originalVersion);
				moduleDataSetTableBean.addRow();
			}
		}
	}

	/**
	 * Method to add to the list of what if scenarios. Creates new scenario and updates the display.
	 *
	 */
	private void addNewButton_ActionPerformed()
	{
		// Asks for a name; cancel or empty input does nothing.
		String name = JOptionPane.showInputDialog(this, messages.getString("WhatIfScenarioDialog.33"),
																messages.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
		if(name == null) return;
		if(name.equalsIgnoreCase("")) return;
		// Names are shortened with TextUtils.left to 64 before the duplicate check.
		name = TextUtils.left(name, 64);
		if(whatIfScenarioDataSets.checkForDuplicateDataSetName(name))
		{
			JOptionPane.showMessageDialog(environment.getExplorerFrame(), messages.getString("WhatIfScenarioDialog.31"),
													messages.getString("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		String id;

		// The id comes from getUniqueScenarioId and is shortened to 64 as well.
		id = getUniqueScenarioId();
		if(id == null) return;
		if(id.equalsIgnoreCase("")) return;
		id = TextUtils.left(id, 64);

		// The name also serves as the initial description.
		WhatIfScenarioDataSet dataSet = new WhatIfScenarioDataSet(id, name, name);
		whatIfScenarioDataSets.addWhatIfScenarioDataSet(dataSet);
		// Selecting the new item fires the item listener, which shows the empty scenario in the
		// tabs.
		whatIfScenariosComboBox.addItem(name);
		whatIfScenariosComboBox.setSelectedItem(name);
	}

	private void copyAsButton_ActionPerformed()
	{
		// Copies the selected scenario under a new name and a new unique id, with the same input
		// checks as addNewButton_ActionPerformed. With nothing selected it does nothing.
		String selectedWhatIfScenario = (String)whatIfScenariosComboBox.getSelectedItem();
		String selectedId = getScenarioId(selectedWhatIfScenario);
		WhatIfScenarioDataSet oldDataSet;
		if(selectedId != null)
		{
			oldDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedId);
			String name = JOptionPane.showInputDialog(this, messages.getString("WhatIfScenarioDialog.33"),
																	messages.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
			if(name == null) return;
			if(name.equalsIgnoreCase("")) return;

			name = TextUtils.left(name, 64);
			if(whatIfScenarioDataSets.checkForDuplicateDataSetName(name))
			{
				JOptionPane.showMessageDialog(environment.getExplorerFrame(), messages.getString("WhatIfScenarioDialog.31"),
														messages.getString("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
				return;
			}

			String newId = getUniqueScenarioId();
			if(newId == null) return;
			if(newId.equalsIgnoreCase("")) return;
			newId = TextUtils.left(newId, 64);

			// The four-argument constructor takes its content from the old data set.
			WhatIfScenarioDataSet dataSet = new WhatIfScenarioDataSet(newId, name, name, oldDataSet);
			whatIfScenarioDataSets.addWhatIfScenarioDataSet(dataSet);
			whatIfScenariosComboBox.addItem(name);
			whatIfScenariosComboBox.setSelectedItem(name);
		}
	}

	/**
	 * Method to bring-up visibility editor dialog to activate and deactivate scenarios
	 */
	private void editVisibiltyButton_ActionPerformed()
	{
		// isEditing pauses timer refreshes while the visibility editor is open.
		isEditing = true;
		VisibilityEditorDialog visibilityEditorDialog = new VisibilityEditorDialog(WindowUtils.getParentFrame(this), "Edit Visibility", true);
		visibilityEditorDialog.initialize(whatIfScenarioDataSets);

		// After the editor returns, scenarios it marked for deletion are purged and visibility
		// changes are detected; both can raise guiDirty before the refresh.
		visibilityEditorDialog.show();

		checkForDeletion();

		checkForVisibiltyChange();

		isEditing = false;

		try
		{
			refresh();
		}
		catch(ValidationException e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 *
	 * save all the scenarios
	 */
	private void saveButtonAll_ActionPerformed()
	{
		// Saves every scenario, then redraws; setCursor(null) makes the panel use its parent's
		// cursor.
		saveAllScenarios();
		updateUI(getSelectedWhatIfScenarioDataSet());
		updateButtons();
		setCursor(null);
	}

	private void saveButton_ActionPerformed()
	{
		// Saves only the selected scenario and shows any non-empty message.
		int index = whatIfScenariosComboBox.getSelectedIndex();
		if (index < 0) return;
		try
		{
			String selectedWhatIfScenario = (String)whatIfScenariosComboBox.getSelectedItem();
			String selectedId = getScenarioId(selectedWhatIfScenario);
			WhatIfScenarioDataSet dataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(selectedId);
			String msg = saveScenario(dataSet);
			if(!msg.equalsIgnoreCase(""))
			{
				JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg, messages.getString("WhatIfScenarioDialog.2"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch(DataStoreException e)
		{
			throw new RuntimeException(e);
		}
		updateUI(getSelectedWhatIfScenarioDataSet());
		updateButtons();
		setCursor(null);
	}

	/**
	 * Action performed for exporting the scenarios
	 */
	private void exportScenarios_ActionPerformed()
	{
		// Starts the chooser at the default export file when it exists, otherwise at the region
		// directory; when given a file, the chooser opens in its parent folder.
		File defaultExportDir = new File(FewsInstance.getRegionDir(), "Export/WhatIfScenariosExport.XML");
		if(!defaultExportDir.exists())
		{
			defaultExportDir = FewsInstance.getRegionDir();
		}
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setApproveButtonText(messages.getString("WhatIfScenarioDialog.13"));
		fileChooser.setApproveButtonMnemonic(messages.getMnemonic("WhatIfScenarioDialog.13"));
		fileChooser.setCurrentDirectory(defaultExportDir);
		fileChooser.setDialogTitle(messages.getString("WhatIfScenarioDialog.34"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Repeats until cancel or a successful export. A directory or a file system root shows the
		// chooser again, and a failed export shows a warning and asks again.
		for(; ;)
		{
			int res = fileChooser.showDialog(this, null);
			if(res == JFileChooser.CANCEL_OPTION)
			{
				return;
			}
			else if(fileChooser.getSelectedFile() != null)
			{
				if(fileChooser.getSelectedFile().isDirectory() || fileChooser.getFileSystemView().isRoot(fileChooser.getSelectedFile()))
				{
					continue;
				}
				String msg = exportWhatIfScenarioDataSets(fileChooser.getSelectedFile().getPath());
				if(msg.length() == 0)
				{
					return;
				}
				JOptionPane.showMessageDialog(environment.getExplorerFrame(), messages.getString("WhatIfScenarioDialog.35") + fileChooser.getSelectedFile() + " : " + msg, messages.getString("WhatIfScenarioDialog.2"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Action performed for importing scenarios
	 */
	private void importScenarios_ActionPerformed()
	{
		// Starts at the region's Import/WhatIfScenarios folder when it exists.
		File defaultImportDir = new File(FewsInstance.getRegionDir(), "Import/WhatIfScenarios");
		if(!defaultImportDir.exists())
		{
			defaultImportDir = FewsInstance.getRegionDir();
		}
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setApproveButtonText(messages.getString("WhatIfScenarioDialog.12"));
		fileChooser.setApproveButtonMnemonic(messages.getMnemonic("WhatIfScenarioDialog.12"));
		fileChooser.setCurrentDirectory(defaultImportDir);
		fileChooser.setDialogTitle(messages.getString("WhatIfScenarioDialog.36"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Repeats until cancel or a successful import; missing files, directories and roots show
		// the chooser again. Failures inside the import are shown by importWhatIfScenarioDataSets
		// itself.
		for(; ;)
		{
			int res = fileChooser.showOpenDialog(this);
			if(res == JFileChooser.CANCEL_OPTION)
			{
				return;
			}
			else if(fileChooser.getSelectedFile() != null)
			{
				if(!fileChooser.getSelectedFile().exists() || fileChooser.getSelectedFile().isDirectory() || fileChooser.getFileSystemView().isRoot(fileChooser.getSelectedFile()))
				{
					continue;
				}
				String msg = importWhatIfScenarioDataSets(fileChooser.getSelectedFile().getPath(), config);
				if(msg.equalsIgnoreCase(""))
				{
					// Success only marks the display dirty; the timer redraws the scenarios.
					guiDirty = true;
				}
				if(msg.length() == 0)
				{
					return;
				}
			}
		}
	}

	public void run(FewsEnvironment environment, String arguments)
	{
		// Checks the environment and its data store, selection and activity descriptor before
		// anything is built. Non-empty arguments name the display instance to use.
		if(environment == null) throw new IllegalArgumentException("Argument 'environment' is null.");

		String whatifScenarioInstanceDescriptor = "";
		if(!arguments.equalsIgnoreCase(""))
		{
			whatifScenarioInstanceDescriptor = arguments;
		}

		if(environment.getDataStore() == null) throw new IllegalArgumentException("datastore is null");
		if(environment.getSelection() == null) throw new IllegalArgumentException("selection is null");
		if(environment.getSystemActivityDescriptor() == null) throw new IllegalArgumentException("systemactivitydescriptor is null");

		try
		{
			// The environment is stored before initialize, which reads it throughout; a false
			// result disposes the panel at once.
			this.environment = environment;
			if(!initialize(whatifScenarioInstanceDescriptor)) dispose();
		}
		catch(ValidationException e)
		{
			throw new RuntimeException(e);
		}
		catch(DataStoreException e)
		{
			throw new RuntimeException(e);
		}
		catch(RecordRemoverException e)
		{
			throw new RuntimeException(e);
		}
	}

	public JComponent getGUI()
	{
		// Builds a new panel around the header and the tabs on each call.
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(whatIfScenarioDescriptorPanel, BorderLayout.NORTH);
		contentPanel.add(tabPanel, BorderLayout.CENTER);
		contentPanel.setPreferredSize(new Dimension(725, 450));
		return contentPanel;
	}

	public JComponent getStatusBar()
	{
		return null;
	}

	public JToolBar getCommandRow()
	{
		// Null until initialize has built the toolbar.
		return toolBar;
	}

	public JButton getDefaultButton()
	{
		return null;
	}

	public ActionListener createHelpTopicListener()
	{
		// Opens the same help topic as the profile editor's help button.
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 10, "What-if Scenario Display");
	}

	public void dispose()
	{
		// With unsaved new scenarios the user is asked once, and any answer but yes cancels the
		// whole dispose. The null checks let dispose run after an initialize that stopped early,
		// such as when run() disposes because the config file is missing.
		if(!disposed && whatIfScenarioDataSets != null && whatIfScenarioDataSets.countNewWhatIfScenarioDataSets() > 0)
		{
			int returnValue = JOptionPane.showConfirmDialog(environment.getExplorerFrame(),
																			messages.getString("WhatIfScenarioDialog.38"),
																			messages.getString("WhatIfScenarioDialog.2"),
																			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if(returnValue != JOptionPane.YES_OPTION)
			{
				return;
			}
		}

		// Set before cleanup so the prompt is not repeated.
		disposed = true;

		if(descriptors != null)
		{
			descriptors.removeWhatIfScenarioRemovedListener(whatifScenarioRemoveListener);
			descriptors.removeWhatIfScenarioRefreshListener(whatifScenarioRefreshListener);
		}

		if(refreshTimer != null)
		{
			refreshTimer.stop();
		}

		SynchManager synchManager = environment == null ? null : environment.getSynchManager();
		if(synchManager != null) synchManager.removeSynchListener(this);

		super.dispose();
	}

	public static Messages getLanguage()
	{
		return messages;
	}

	/**
	 * Retrieve a TimeSeriesHeader corresponding to a TimeSeriesSet. The TimeSeriesSet object can only
	 * give a TimeSeriesHeader when both its location and parameter are defined. We need to retrieve a
	 * TimeSeriesHeader for a user defined typical profile. Since we don't know an exact parameter
	 * and location we will take the first we can find.
	 *
	 * @param timeSeriesSet - The time series set to retrieve the TimeSeriesHeader for.
	 * @return A TimeSeriesHeader corresponding to the provided timeSeriesSet.
	 */
	public FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesSet timeSeriesSet)
	{
		// Returns null for a null set or one without locations. Otherwise it builds a view at the
		// environment's time zero over the set's relative view period and asks it for the header
		// of the first sorted location. Data store errors are rethrown unchecked.
		if(timeSeriesSet == null)
		{
			return null;
		}

		Locations locations = timeSeriesSet.getLocations().getSorted();
		if(locations.size() == 0)
		{
			return null;
		}

		if(locations.get(0) == null)
		{

			return null;
		}
		Location location = locations.get(0);

		RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();

		try
		{
			// The overruling period is the relative view period resolved at time zero.
			long systemTime = environment.getTimeZero();

			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(
				 environment.getSystemActivityDescriptor(), systemTime);
			timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setDisplayUnitsUsed(true);
			timeSeriesView.setExtendIrregularTimeStepPeriod(true);
			return timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location);
		}
		catch(DataStoreException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void refresh() throws ValidationException
	{

		// addNew records whether the data set list changed and therefore needs a full redraw.
		boolean addNew = false;
		long timeZero = environment.getTimeZero();

		// Create scenario data objects based on castor objects
		final WhatIfScenarioDataSets tempDataSets = createFromCastor(descriptors, config, timeZero, false);

		// The list is replaced when it is null or a reload is requested. createFromCastor may
		// itself set it to null during its own reload, which also leads here.
		if(whatIfScenarioDataSets == null || whatifScenarioRefresh)
		{
			whatIfScenarioDataSets = tempDataSets;
			addNew = true;
		}
		else
		{
			// Otherwise each freshly read data set is offered to the existing list, and a true
			// result from addWhatIfScenarioDataSet counts as an addition.
			for(int i = 0; i < tempDataSets.size(); i++)
			{
				if(whatIfScenarioDataSets.addWhatIfScenarioDataSet(tempDataSets.getWhatIfScenarioDataSet(i)))
				{
					addNew = true;
				}
			}
		}

		// Without additions and without a pending redraw only the buttons change; otherwise the
		// combo box is rebuilt and the tabs redrawn.
		if(!addNew && !guiDirty)
		{
			updateButtons();
		}
		else
		{
			displayWhatIfScenariosDescription();
			updateButtons();
			updateUI(getSelectedWhatIfScenarioDataSet());
		}
	}

	/**
	 * Creates the scenario data sets from the descriptors. Scenarios that fail validation are removed.
	 * When a descriptor has no scenario the descriptors are reloaded once.
	 */
	private WhatIfScenarioDataSets createFromCastor(WhatIfScenarioDescriptors descriptors, Config config, long timeZero, boolean alreadyReloaded)
	{
		// Keeps descriptor order and the first data set per id. Ids starting with an underscore
		// are skipped, both for descriptors and for data sets.
		LinkedHashMap<String, WhatIfScenarioDataSet> map = new LinkedHashMap<String, WhatIfScenarioDataSet>();
		ArrayList<Map> deletionList = new ArrayList<Map>();
		boolean anyRecordsForDeletion = false;
		WhatIfScenarioDescriptor[] scenarioDescriptors = descriptors.toArray();
		for(WhatIfScenarioDescriptor descriptor : scenarioDescriptors)
		{
			WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
			if(!descriptor.getId().startsWith("_"))
			{
				if(whatIfScenario == null)
				{
					// A descriptor without a scenario triggers one reload of the descriptors and a
					// rebuild from them. The recursive call passes true, so a second miss only
					// logs an error.
					if(!alreadyReloaded)
					{
						log.info("What if scenario descriptors appear to be out of data. Refreshing now. Could not load " + descriptor.getId());
						this.descriptors = WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);
						// Clearing the list and raising guiDirty make refresh replace the list and
						// redraw.
						whatIfScenarioDataSets = null;
						guiDirty = true;
						return createFromCastor(this.descriptors, config, timeZero, true);
					}
					log.error("What if scenario no found in database, even after refresh " + descriptor.getId());
				}
				else
				{
					WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenario.getCastorObject();
					WhatIfScenarioDataSet dataSet;
					try
					{
						dataSet = WhatIfScenarioDataSet.createFromCastor(whatIfScenarioComplexType, config, timeZero);
					}
					catch(ValidationException e)
					{
						// A scenario that fails validation is dropped: its id joins the deletion
						// list, leaves the passed descriptors, and is marked and purged in the
						// data store. The list is kept across the loop, so each later failure
						// marks the earlier ids again.
						log.info("WhatifScenario " + whatIfScenarioComplexType.getName() + " is Marked for Deletion, Reason : " + ExceptionUtils.getMessage(e));
						String value = whatIfScenarioComplexType.getId();
						HashMap<String, String> deletionMap = new HashMap<String, String>();
						deletionMap.put("whatIfId", value);
						deletionList.add(deletionMap);
						descriptors.remove(value);
						if(dataStore.getDataSource() != null)
						{
							try
							{
								RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
								recordRemover.markRecordsForDeletion(deletionList.toArray(new Map[deletionList.size()]), "WhatIfScenarios");
								recordRemover.purgeRecordsMarkedForDeletion();
								anyRecordsForDeletion = true;
							}
							catch(Exception e1)
							{
								String msg = "Error removing whatIfScenarions: " + ExceptionUtils.getMessage(e1);
								JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg, messages.getString("WhatIfScenarioDialog.2"), JOptionPane.ERROR_MESSAGE);
							}
						}
						continue;
					}
					String id = dataSet.getId();
					// For a duplicate id, the data set seen first is kept.
					if(map.get(id) == null && !id.startsWith("_"))
					{
						map.put(id, dataSet);
					}
				}
			}
		}
		// Scheduled only when at least one record was removed in the data store.
		if(environment.getSynchManager() != null && anyRecordsForDeletion)
		{
			try
			{
				environment.getSynchManager().scheduleWhatIfScenariosUpload();
			}
			catch(SynchException e)
			{
				throw new RuntimeException(e);
			}
		}
		return new WhatIfScenarioDataSets(map);
	}

	/**
	 * Checks for any visibility change, if observed set the guiDirty flag.
	 */
	private void checkForVisibiltyChange()
	{
		// Only non-persistent data sets count; the first one with a changed visibility raises
		// guiDirty and ends the scan.
		int nDataSets = whatIfScenarioDataSets.size();
		new ArrayList<HashMap>();
		for(int i = 0; i < nDataSets; i++)
		{
			WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(i);

			if(whatIfScenarioDataSet != null && !whatIfScenarioDataSet.isPersistent() && whatIfScenarioDataSet.isVisibilityChanged())
			{
				guiDirty = true;
				return;
			}
		}
	}

	/**
	 * Marks whatif scenarios for deletion, if any.
	 */
	private void checkForDeletion()
	{
		// Collects the ids of non-persistent data sets marked for deletion, each wrapped in a map
		// keyed whatIfId, the form passed to RecordRemover for the WhatIfScenarios table.
		int nDataSets = whatIfScenarioDataSets.size();
		ArrayList<HashMap> list = new ArrayList<HashMap>();
		for(int i = 0; i < nDataSets; i++)
		{
			WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(i);

			if(whatIfScenarioDataSet != null && !whatIfScenarioDataSet.isPersistent() && whatIfScenarioDataSet.isMarkedForDeletion())
			{
				String value = whatIfScenarioDataSet.getId();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("whatIfId", value);
				list.add(map);
			}
		}

		if(list.size() <= 0)
		{
			return; /* No records for deletion */
		}
		// Any deletion needs a redraw, even when there is no data source.
		guiDirty = true;
		if(dataStore.getDataSource() != null)
		{
			try
			{
				// Marks, purges and updates expiry times in one go; a failure is shown and the
				// method goes on.
				RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
				recordRemover.markRecordsForDeletion(list.toArray(new Map[list.size()]), "WhatIfScenarios");
				recordRemover.purgeRecordsMarkedForDeletion();
				recordRemover.updateExpiryTimes();
			}
			catch(Exception e)
			{
				String msg = "Error removing whatIfScenarions: " + ExceptionUtils.getMessage(e);
				JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg, messages.getString("WhatIfScenarioDialog.2"), JOptionPane.ERROR_MESSAGE);
			}
		}

		/* Schedule upload of the changed scenarios */
		if(environment.getSynchManager()!=null)
		{
			try
			{
				environment.getSynchManager().scheduleWhatIfScenariosUpload();
			}
			catch(SynchException e)
			{
				throw new RuntimeException(e);
			}
		}

		/* GUI Data objects removal */
		for(Iterator<HashMap> hashMapIterator = list.iterator(); hashMapIterator.hasNext(); )
		{
			// The scenarios leave the in-memory list and the descriptors whether or not the data
			// store purge succeeded.
			HashMap<String, String> hashMap = hashMapIterator.next();
			String value = hashMap.get("whatIfId");
			whatIfScenarioDataSets.remove(value);
			descriptors.remove(value);
		}
	}

	public void synchStarted(SynchEvent synchEvent)
	{
		// The WhatIfScenarioDialog doesn't do anything when a synch is started
	}

	public void synchProgressed(SynchEvent synchEvent)
	{
		// The WhatIfScenarioDialog doesn't do anything when a synch is progressing
	}

	public void synchFailed(SynchEvent synchEvent)
	{
		// The WhatIfScenarioDialog doesn't do anything when a synch fails
	}

	public void synchFinished(SynchEvent synchEvent)
	{
		// Only a finished synchronisation that received data for an activity whose id contains
		// WhatifScenarios marks the display dirty; the timer then does the refresh on the event
		// thread.
		if(synchEvent == null) return;
		if(synchEvent.isDataReceived())
		{
			if(synchEvent.getActivityId().contains("WhatifScenarios"))
			{
				guiDirty = true;
			}
		}
	}

	public String getUniqueScenarioId()
	{
		// Ids have the form session task run id, underscore, seven-digit sequence number. On a new
		// session the counter is rebuilt from existing ids with that prefix: with S_0000004 and
		// S_0000009 present it becomes 9, then 10. Suffixes that are not numbers are ignored.
		String currentSessionId = environment.getSessionManager().getSession().getSessionTaskRunId();
		if(!currentSessionId.equals(sessionId))
		{
			sessionId = currentSessionId;
			nextSeqNo = 0;
			for(int i = 0; i < whatIfScenarioDataSets.size(); i++)
			{
				WhatIfScenarioDataSet theSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(i);
				if(theSet.getId().startsWith(sessionId + "_"))
				{
					String theCount = theSet.getId().substring((sessionId + "_").length());
					try
					{
						int count = Integer.parseInt(theCount);
						if(count > nextSeqNo)
						{
							nextSeqNo = count;
						}
					}
					catch(NumberFormatException nfe)
					{
					}
				}
			}
			nextSeqNo++;
		}

		// Numbers shorter than seven digits are left-padded with zeros, so 42 gives 0000042;
		// longer numbers are used as they are.
		String theSeqString = Integer.toString(nextSeqNo);
		int len = theSeqString.length();
		final int strlen = 7;
		if(len < strlen)
		{
			char[] buf = new char[strlen];
			for(int i = 0; i < strlen - len; i++)
			{
				buf[i] = '0';
			}
			theSeqString.getChars(0, len, buf, strlen - len);
			theSeqString = new String(buf);
		}
		String uniqueId = environment.getSessionManager().getSession().getSessionTaskRunId() + "_" + theSeqString;
		// Advanced after use, so the next call in the same session gets the following number
		// without rescanning; in the example above the call returns S_0000010 and leaves 11.
		nextSeqNo++;
		return uniqueId;
	}

	/**
	 * Fired by the descriptors on a refresh; it requests a full reload on the next timer tick.
	 */
	private EventListener<WhatIfScenarioDescriptor> whatifScenarioRefreshListener = new EventListener<WhatIfScenarioDescriptor>()
	{
		public void performed(WhatIfScenarioDescriptor whatIfScenarioDescriptor)
		{
			whatifScenarioRefresh = true;
			guiDirty = true;
		}
	};

	/**
	 * Handles removals the same way as refreshes.
	 */
	private EventListener<WhatIfScenarioDescriptor> whatifScenarioRemoveListener = new EventListener<WhatIfScenarioDescriptor>()
	{
		public void performed(WhatIfScenarioDescriptor whatIfScenarioDescriptor)
		{
			whatifScenarioRefresh = true;
			guiDirty = true;
		}
	};
}
