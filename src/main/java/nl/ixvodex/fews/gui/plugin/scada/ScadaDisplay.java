/*
 * Loads a SCADA display configuration, builds one ScadaPanel per configured panel and shows them
 * one at a time in a card layout, switched from a list on the left. All panels share one
 * ScadaVariableStorage built from the configuration's variables. run must be called first: it
 * unmarshals the configuration, creates the storage and panels, builds the GUI, registers
 * data-store listeners and starts a 100 ms timer. Data changes, segment changes, time-zero changes
 * and updateModel() only set modelDirty; the timer tick updates the visible panel and clears the
 * flag only when that update succeeds. dispose undoes the registrations, stops the timer, disposes
 * the panels and makes isAlive return false.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.TitleProvider;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ScadaDisplay extends JPanel implements FewsExplorerPlugin, TitleProvider, SegmentSelectionConsumer, WindowStateListener
{
	private static final Logger log = Logger.getLogger(ScadaDisplay.class);

	/**
	 * Read once when the object is created, defaulting to false; getCloseButton uses it to choose
	 * whether the close button is built against this panel or against its root pane.
	 */
	private boolean dockingFramework = GlobalProperties.getBoolean("docking", false);

	private ScadaDisplayComplexType scadaDisplayComplexType = null;
	private FewsEnvironment environment = null;

	private Timer updateModelTimer = null;
	/**
	 * Request for a refresh of the visible panel; set by the data listeners, setSegment,
	 * updateModel and a detected time-zero change, and cleared only by a successful update in the
	 * timer tick.
	 */
	private boolean modelDirty = false;
	private boolean alive = true;
	/**
	 * Long.MIN_VALUE until run copies the environment's time zero; the timer compares it with the
	 * current value to detect a change.
	 */
	private long timeZero = Long.MIN_VALUE;

	/**
	 * Keyed by panel id, which run keeps unique; insertion order follows the configuration, so the
	 * list entries and cards appear in configured order.
	 */
	private LinkedHashMap<String, ScadaPanel> scadaPanelsHashMap = new LinkedHashMap<String, ScadaPanel>();
	private ScadaPanel visibleScadaPanel = null;

	private JPanel scadaPanelContainer = null;
	private JList scadaPanelsJList = null;

	private ScadaVariableStorage variableStorage = null;

	private JButton closeButton = null;

	// ******************************************************************************************
	//
	// Construction
	//
	// ******************************************************************************************

	public void run(FewsEnvironment environment, String arguments)
	{
		// Precondition for everything else: every listener, the timer and dispose reach the data
		// store through this environment.
		if (environment == null)
			throw new IllegalArgumentException("Argument 'environment' is null.");
		this.environment = environment;
		this.timeZero = this.environment.getTimeZero();

		// Unmarshal the ScadaDisplayComplexType
		String displayInstanceDescriptor = "";
		if (arguments != null && !arguments.isEmpty())
			displayInstanceDescriptor = arguments;
		// Any failure to find or unmarshal the configuration is rethrown unchecked with the
		// descriptor id, so run stops before any panel, GUI or listener is created.
		try
		{
			unmarshalConfiguration(environment, displayInstanceDescriptor);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Exception while initializing ScadaDisplay '" + displayInstanceDescriptor + "'. Message was: " + e.getMessage(), e);
		}

		// Initialize the storage variables
		try
		{
			// A single storage instance is passed to every ScadaPanel below, so the panels share
			// their variable values.
			this.variableStorage = new ScadaVariableStorage(this.scadaDisplayComplexType.getVariable(), this.environment);
		}
		catch (ValidationException e)
		{
			throw new RuntimeException("ValidationException while initializing ScadaDisplay '" + displayInstanceDescriptor + "'. Message was: " + e.getMessage(), e);
		}

		// Load the scada panels
		for (ScadaPanelComplexType scadaPanelComplexType : this.scadaDisplayComplexType.getScadaPanel())
		{
			String newScadaPanelId = scadaPanelComplexType.getId();
			// Without this check put would silently replace the earlier panel with the same id,
			// and it would vanish from the list and card layout.
			if (this.scadaPanelsHashMap.containsKey(newScadaPanelId))
				throw new RuntimeException("Invalid configuration for ScadaDisplay '" + displayInstanceDescriptor + "'. Multiple scadaPanels defined with id '" + newScadaPanelId + "'. Please " +
					"change ScadaDisplay configuration so that each scadaPanel has a unique id."); // scadaPanel with same id already exists
			ScadaPanel scadaPanel;
			try
			{
				// Each panel receives this display, so it can call back into it, for example
				// through switchToScadaPanel or updateModel.
				scadaPanel = new ScadaPanel(scadaPanelComplexType, this.variableStorage, this, this.environment, this.scadaDisplayComplexType);
			}
			catch (Exception e)
			{
				throw new RuntimeException("Exception while initializing ScadaPanel with id '" + newScadaPanelId + "'. Message was: " + e.getMessage(), e);
			}
			this.scadaPanelsHashMap.put(newScadaPanelId, scadaPanel);
		}

		// Initialize the GUI
		initGUI();

		// Add change listeners, so we can detect model changes
		this.environment.getDataStore().getRuns().getTimeSeriesBlobs().addChangeListener(this.dataChangeListener);
		this.environment.getDataStore().getRuns().getTimeSeriesBlobs().addInsertOrDeleteListener(this.dataChangeListener);
		this.environment.getDataStore().getRuns().getTaskRunDescriptors().addChangeListener(this.dataChangeListener);
		// These four registrations are mirrored one for one in dispose; adding one here without
		// removing it there would keep the display referenced by the data store after closing.
		this.environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().addCurrentsChangeListener(this.dataChangeListener);

		// Start timer to update the model
		this.updateModelTimer = new Timer(100, updateModelTimerActionListener);
		// A Swing Timer fires on the event dispatch thread, so panel updates triggered by the
		// dirty flag run on the GUI thread.
		this.updateModelTimer.start();
	}

	/**
	 * Resolves the configuration in three steps: the display descriptor registered for this class,
	 * its instance with the given id, then that instance's default config file. A null at any step
	 * ends in a ValidationException naming the id, and on success scadaDisplayComplexType is set.
	 */
	private void unmarshalConfiguration(FewsEnvironment environment, String displayInstanceDescriptorId) throws ValidationException, DataStoreException
	{
		// Get SystemConfig
		DataStore dataStore = environment.getDataStore();
		SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();

		// Get DisplayDescriptor and DisplayInstanceDescriptor
		DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig, ScadaDisplay.class); // Get DisplayDescriptor
		ConfigFile configFile = null;
		if (displayDescriptor != null)
		{
			DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig, displayDescriptor, displayInstanceDescriptorId); // Get DisplayInstanceDescriptor
			if (displayInstanceDescriptor != null) // Get displayConfigFile
				configFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
		}

		// Unmarshal ScadaDisplayComplexType
		if (configFile != null)
			this.scadaDisplayComplexType = configFile.unmarshal(ScadaDisplayComplexType.class);
		else
			throw new ValidationException("Cannot get display config file for display instance id '" + displayInstanceDescriptorId + "'.");
	}

	/**
	 * The returned button calls dispose when pressed; with the docking framework it is created
	 * against this panel, otherwise against the root pane.
	 */
	private JButton getCloseButton()
	{
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				dispose();
			}
		};
		if (this.dockingFramework)
			return FewsDialogUtil.createCloseButton(this, actionListener);
		else
			return FewsDialogUtil.createCloseButton(this.getRootPane(), actionListener);
	}

	/**
	 * Builds the split pane with the panel list on the left and the card container on the right,
	 * plus a command row holding only the close button. The list is built from the same map values
	 * as the cards, so a selected list entry maps to a card through its id.
	 */
	private void initGUI()
	{
		setLayout(new BorderLayout());

		// Container for scadaPanels, scadaPanels are shown one at a time inside this container
		this.scadaPanelContainer = new JPanel(new CardLayout());
		// Keeps the card area at least 200 by 200 pixels when the split divider is dragged.
		this.scadaPanelContainer.setMinimumSize(new Dimension(200, 200));
		Collection<ScadaPanel> scadaPanels = this.scadaPanelsHashMap.values();
		for (ScadaPanel scadaPanel : scadaPanels)
			this.scadaPanelContainer.add(scadaPanel, scadaPanel.getId());

		// JList with entry for each scadaPanel in the scadaPanelContainer, used to switch between scadaPanels
		this.scadaPanelsJList = new JList(scadaPanels.toArray(new ScadaPanel[scadaPanels.size()]));
		this.scadaPanelsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With no panels configured this selects nothing, getSelectedValue returns null and
		// switchToSelectedScadaPanel returns without showing a card.
		this.scadaPanelsJList.setSelectedIndex(0);
		// Called directly because the selection listener is attached only afterwards, so the
		// initial selection would otherwise not show or update the first panel.
		switchToSelectedScadaPanel();
		this.scadaPanelsJList.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				switchToSelectedScadaPanel();
			}
		});

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.scadaPanelsJList, this.scadaPanelContainer);
		splitPane.setDividerLocation(150);
		add(splitPane, BorderLayout.CENTER);

		// Create close button
		this.closeButton = getCloseButton();
		// The button is hidden while the display sits in a tabbed pane; windowStateChanged
		// re-checks this later, since the parent can change after construction.
		boolean docked = getParent() instanceof JTabbedPane;
		this.closeButton.setVisible(!docked);

		// Add bottom row
		ArrayList<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(this.closeButton);
		JToolBar buttonBar = FewsDialogUtil.getStandardCommandRow(buttonList);
		buttonBar.setFloatable(false);
		add(buttonBar, BorderLayout.SOUTH);

		// Set window size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Screen size minus a margin, also used as maximum; for example a 1920 by 1080 screen
		// gives 1770 by 880.
		setPreferredSize(new Dimension((int) screenSize.getWidth() - 150, (int) screenSize.getHeight() - 200));
		setMaximumSize(getPreferredSize());
	}


	// ******************************************************************************************
	//
	// Switching between scadaPanels
	//
	// ******************************************************************************************

	public void switchToScadaPanel(String scadaPanelId)  // Switch to the scada panel with a specific id
	{
		// Get the scadaPanel to switch to
		ScadaPanel switchToScadaPanel = this.scadaPanelsHashMap.get(scadaPanelId);
		// An unknown id is ignored, leaving the current panel visible.
		if (switchToScadaPanel == null)
			return;

		// Switch to the scadaPanel
		this.scadaPanelsJList.setSelectedValue(switchToScadaPanel, true); // causes switchToSelectedScadaPanel() to be called
	}

	private void switchToSelectedScadaPanel()  // Switch to the scada panel which is currently selected in the JList
	{
		Object selectedValue = this.scadaPanelsJList.getSelectedValue();
		if (selectedValue == null)
			return;
		setVisibleScadaPanel((ScadaPanel)selectedValue);
	}

	/**
	 * Shows the card and updates the panel at once, because the timer only updates the visible
	 * panel and hidden panels may be stale. The update result is ignored here, so modelDirty is
	 * left unchanged, then the panel's segment is pushed to the environment.
	 */
	private void setVisibleScadaPanel(ScadaPanel scadaPanel)  // Make the scada panel visible
	{
		this.visibleScadaPanel = scadaPanel;
		CardLayout cardLayout = (CardLayout)this.scadaPanelContainer.getLayout();
		cardLayout.show(this.scadaPanelContainer, this.visibleScadaPanel.getId());
		this.visibleScadaPanel.updateModel();
		updateSegmentSelection(this.visibleScadaPanel);
	}

	/**
	 * Propagates the panel's configured segment node to the shared segment selection. No node id
	 * means no change; an id missing from the default region topology is logged as a configuration
	 * error and otherwise ignored.
	 */
	private void updateSegmentSelection(ScadaPanel scadaPanel)
	{
		// Get the nodeId of the selected node for this scada panel
		String segmentNodeId = scadaPanel.getSegmentNodeId();
		if (segmentNodeId == null)
			return;

		// Get the segmentNode from the topology with the segmentNodeId
		Topology topology = this.environment.getDataStore().getConfig().getDefaultRegionConfig().getTopology();
		SegmentNode segmentNode = topology.getNode(segmentNodeId);
		if (segmentNode == null)
		{
			log.error("Invalid configuration: node with id '" + segmentNodeId + "' is used in configuration for scadaPanel with id '" + scadaPanel.getId() + "' but is not defined in the " +
				"Topology configuration file.");
			return;
		}

		this.environment.getSegmentSelection().setSelectedSegment(segmentNode, true);
	}


	// ******************************************************************************************
	//
	// TIMER TO UPDATE THE MODEL
	//
	// ******************************************************************************************

	private ActionListener updateModelTimerActionListener = new ActionListener()
	{
		// Time zero has no listener here, so it is polled on each tick; a change, for example a
		// new forecast time, marks the model dirty and is stored so it triggers only once.
		public void actionPerformed(ActionEvent e)
		{
			// Mark the model as dirty when a change in time zero is detected
			if (ScadaDisplay.this.timeZero != ScadaDisplay.this.environment.getTimeZero())
			{
				ScadaDisplay.this.modelDirty = true;
				ScadaDisplay.this.timeZero = ScadaDisplay.this.environment.getTimeZero();
			}

			// Update the ScadaPanel
			if ((ScadaDisplay.this.modelDirty) && (ScadaDisplay.this.visibleScadaPanel != null))
			{
				// Update only the visible panel, hidden panels will be updated when they become visible.
				boolean succes = ScadaDisplay.this.visibleScadaPanel.updateModel(); // try to update the visible scada panel
				// On failure the flag stays set and the update is retried on the next tick, 100 ms
				// later.
				if (succes)
					ScadaDisplay.this.modelDirty = false; // update was successful
			}
		}
	};


	// ******************************************************************************************
	//
	// MODEL CHANGE DETECTION
	//
	// ******************************************************************************************

	private ChangeListener dataChangeListener = new ChangeListener()
	{
		// Only flags the change; several changes between two ticks lead to a single update of the
		// visible panel.
		public void changed()
		{
			ScadaDisplay.this.modelDirty = true;
		}
	};

	/**
	 * Requests a refresh that the timer carries out on its next tick.
	 */
	public void updateModel()
	{
		this.modelDirty = true;
	}


	// ******************************************************************************************
	//
	// INTERFACE METHOD IMPLEMENTATIONS
	//
	// ******************************************************************************************

	public void setSegment(SegmentNode segmentNode)
	{
		// The given node is not used; a segment change only schedules a refresh of the visible
		// panel.
		this.modelDirty = true;
	}

	/**
	 * Falls back to a fixed title when no configuration has been loaded yet, for example before
	 * run.
	 */
	public String getTitle()
	{
		if (this.scadaDisplayComplexType != null)
			return this.scadaDisplayComplexType.getDisplayName();
		return "Scada Display";
	}

	public void toFront()
	{
		setVisible(true);
	}

	/**
	 * Re-evaluates whether the display is docked in a tabbed pane and hides the close button in
	 * that case; the null check covers events before initGUI has run.
	 */
	public void windowStateChanged(WindowEvent event)
	{
		boolean docked = getParent() instanceof JTabbedPane;
		if (this.closeButton != null)
			this.closeButton.setVisible(!docked);
	}

	public boolean isAlive()
	{
		return this.alive;
	}


	// ******************************************************************************************
	//
	// DISPOSE
	//
	// ******************************************************************************************

	public void dispose()
	{
		// Remove change listeners
		this.environment.getDataStore().getRuns().getTimeSeriesBlobs().removeChangeListener(this.dataChangeListener);
		// Removes exactly the four listeners added in run, so the data store no longer calls into
		// this display.
		this.environment.getDataStore().getRuns().getTimeSeriesBlobs().removeInsertOrDeleteListener(this.dataChangeListener);
		this.environment.getDataStore().getRuns().getTaskRunDescriptors().removeChangeListener(this.dataChangeListener);
		this.environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().removeCurrentsChangeListener(this.dataChangeListener);

		// Stop the updateModelTimer
		if (this.updateModelTimer != null)
			this.updateModelTimer.stop();

		// Dispose all the ScadaPanels
		if (this.scadaPanelsHashMap != null)
			for (ScadaPanel scadaPanel : this.scadaPanelsHashMap.values())
				scadaPanel.dispose();

		this.updateModelTimer = null;
		this.scadaPanelsHashMap = null;
		this.visibleScadaPanel = null;
		this.scadaPanelContainer = null;
		this.scadaPanelsJList = null;
		this.variableStorage = null;

		// Set last, so isAlive turns false only after listeners, timer and panels have been
		// released.
		this.alive = false;
	}
}
