/*
 * Shows a list of forecasts above a table of their modifiers inside a vertical split pane, with an
 * optional read-only detail editor for one modifier. Two flags separate data loading from screen
 * updates. A background thread polls modifiersDataDirty every 500 ms, reloads the modifiers of all
 * listed forecasts and hands them to the Swing thread, which stores them in modifiers and refills
 * the table. A Swing timer polls modifiersTableDirty every 100 ms and, after a row selection, adds
 * table rows for the modifiers of the selected forecast. The constructor starts both the thread
 * and the timer, so dispose has to be called to stop them and to unregister the descriptor
 * listener.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersEditorController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterMultipleModelModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.ModifierEditorFactory;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.ModifierEditorRunnerUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner.MultipleModelParameterRunner;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPropertiesPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.table.ModifiersTablePanel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastModifierPanel extends JPanel
                                   implements ModifiersMainPanel {
	private final static Logger log = LogManager.getLogger();
	TitledBorder bottomForecastBorder;
	TitledBorder topForecastBorder;
	TitledBorder titledBorder1;
	ForecastListBox forecastListBox;
	private final ModifiersTablePanel modifiersTablePanel;
	private ForecastDialogEnvironment environment = null;
	private final FewsEnvironment fewsEnvironment;
	private DataStore dataStore = null;
	private DateFormat dateFormat = DateFormat.getDateInstance();
	private final JSplitPane splitPane = new JSplitPane();
	JButton addFilterButton = new JButton();
	JButton removeFilterButton = new JButton();
	JButton showModifierDetailsButton = new JButton();
	private boolean showModifierdetails = false;
	JPanel optionsPanel = new JPanel();
	/**
	 * Set by the modifier-descriptor change listener and by forecastListSetItems, and cleared by
	 * UpdateDataThread when it starts a reload.
	 */
	private final AtomicBoolean modifiersDataDirty = new AtomicBoolean(false);
	/**
	 * Set on every forecast list selection change and cleared by UpdateTableListener, which then
	 * adds rows for the selected forecast.
	 */
	private final AtomicBoolean modifiersTableDirty = new AtomicBoolean(false);
	/**
	 * Loop condition of UpdateDataThread; it is set true just before the thread starts and false
	 * in dispose.
	 */
	private boolean alive = false;
	private boolean displayUnitsUsed = true;
	/**
	 * Modifiers of all listed forecasts from the last reload, assigned only inside the invokeLater
	 * block of UpdateDataThread; null until the first reload, or after a reload of a null item
	 * list.
	 */
	private Modifier[] modifiers = null;
	private final Thread updateDataThread = new UpdateDataThread(this, "_ForecastModifiersPanel");
	/**
	 * A Swing Timer fires on the event thread, here every 100 ms, so table updates never run on
	 * the data thread.
	 */
	private final Timer updateTableTimer = new Timer(100, new UpdateTableListener(this));
	private final ModifiersPropertiesPanel modifiersPropertiesPanel;
	private final JPanel modifierEditorPanel;
	/**
	 * Editor for the modifier shown in detail mode; showDetailsModifier replaces it and
	 * emptyModifierPanel releases it.
	 */
	private ModifiersEditor modifierEditor = null;
	/**
	 * Inner split with the table above the detail editor; it stays null until details are first
	 * shown, which makes hideModifiersDetails return at once before then.
	 */
	private JSplitPane modifiersSplitPanel = null;

	public void updateForSelected(ConfigFile configFile) {
		//This panel doesn't need to react to a selection
	}

	public void updateForSelected(Locations locations) {
		//This panel doesn't need to react to a selection
	}

	@Override
	public void enableLoadingModifiers(boolean doEnable) {
		//The modifier panel has been started so we will always update it.
	}

	public void updateForSelected(ModuleInstanceDescriptors moduleInstanceDescriptors) {
	}

	@Override
	public void emptyModifierPanel() {
		// Clears the detail editor area, which runs before each new selection so only one editor's
		// components are shown at a time.
		modifierEditorPanel.removeAll();
		modifierEditorPanel.updateUI();
		// Only a Disposable editor is disposed and cleared here; any other editor stays referenced
		// until showDetailsModifier replaces it.
		if (modifierEditor != null && modifierEditor instanceof Disposable) {
			((Disposable) modifierEditor).dispose();
			modifierEditor = null;
		}
		showModifierDetailsButton.setVisible(false);
	}

	@Override
	public void setSelectedModifier(Modifier modifier) {
		// Clearing first means that selecting any other kind of modifier leaves the editor area
		// empty and the details button hidden.
		this.emptyModifierPanel();
		if (!(modifier instanceof DisplayParameterMultipleModelModifier)) {
			return;
		}
		showModifierDetailsButton.setVisible(true);
		showModifierDetailsButton.setEnabled(true);
		// With details off, only the button is offered; the editor is built on a later selection
		// made after details are switched on.
		if (showModifierdetails) {
			showDetailsModifier(modifier);
		}
	}

	private void showDetailsModifier(Modifier modifier) {
		// The editor implementation is chosen by the modifier's own editor type, wired into the
		// properties panel and the editor panel, and only then run with the modifier.
		modifierEditor = ModifierEditorFactory.getModifierEditor(modifier.getModifierEditorType());
		ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, modifier, modifierEditor,
			modifierEditorPanel);
		modifiersPropertiesPanel.setPreferredSize(new Dimension(100, 100));
		MultipleModelParameterRunner multipleModelParameterRunner = new MultipleModelParameterRunner();
		multipleModelParameterRunner.addComponentsToPanel(modifierEditor, modifierEditorPanel, modifier);
		multipleModelParameterRunner.run(modifierEditor, modifier);
		// Made read-only last, since this panel shows modifiers but never creates or saves them.
		modifiersPropertiesPanel.setEditable(false);

	}

	@Override
	public void setLastCreatedModifier(ModifierDescriptor modifierDescriptor) {
		//We are not alowed to create modifiers in forecastModifierpanel
	}

	@Override
	public void saveModifier(TimeSeriesSets timeSeriesSets) {
	}

	public ForecastModifierPanel(ForecastDialogEnvironment environment, FewsEnvironment fewsEnvironment) {
		this.environment = environment;
		this.fewsEnvironment = fewsEnvironment;
		this.dataStore = fewsEnvironment.getDataStore();
		this.displayUnitsUsed = fewsEnvironment.isDisplayUnitsUsed();

		// This local border, keyed ForecastPanel.4, is the one given to optionsPanel; the
		// topForecastBorder field gets a different title further down.
		TitledBorder topForecastBorder = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.4"));

		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setDividerSize(15);

		forecastListBox = new ForecastListBox(dateFormat, true, null, null);
		forecastListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		forecastListBox.addRowSelectionListener(new RowSelectionListener(this));

		modifiersTablePanel = new ModifiersTablePanel(this, fewsEnvironment, false);
		modifierEditorPanel = new JPanel();
		modifierEditorPanel.setLayout(new BorderLayout());
		ModifiersEditorController modifiersEditorController = new ModifiersEditorController(fewsEnvironment);
		ConfigFile modifiersDisplayConfigFile;
		// A missing display config file is not an error here: null is passed on to
		// ModifierDisplayConfig.
		try {
			modifiersDisplayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(dataStore.getConfig(), null, ModifiersPanel.class);
		} catch (FileNotFoundException fne) {
			modifiersDisplayConfigFile = null;
		}
		ModifierDisplayConfig modifierDisplayConfig;
		try {
			modifierDisplayConfig = new ModifierDisplayConfig(fewsEnvironment.getRegionConfig(), modifiersDisplayConfigFile);
		} catch (DataStoreException fne) {
			throw new RuntimeException(fne);
		}
		modifiersPropertiesPanel = new ModifiersPropertiesPanel(this, modifiersEditorController, fewsEnvironment, modifierDisplayConfig);
		this.bottomForecastBorder = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.7"));
		this.topForecastBorder = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.8"));
		this.titledBorder1 = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.9"));

		BorderLayout borderLayout1 = new BorderLayout();
		this.setLayout(borderLayout1);

		BorderLayout panelLayout = new BorderLayout();
		JPanel panElement1 = new JPanel();
		panElement1.setLayout(panelLayout);
		JPanel panElement2 = new JPanel();
		panElement2.setMinimumSize(new Dimension(180, 1));
		panElement2.setPreferredSize(new Dimension(180, 1));
		panElement2.setLayout(new VerticalFlowLayout());

		addFilterButton.setText("jButton");
		addFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
		addFilterButton.addActionListener(this::buttonActionPerformed);

		removeFilterButton.setText("jButton");
		removeFilterButton.setBounds(new Rectangle(7, 160, 100, 23));
		removeFilterButton.addActionListener(this::buttonActionPerformed);

		showModifierDetailsButton.setText("jButton");
		showModifierDetailsButton.setBounds(new Rectangle(7, 160, 100, 23));
		showModifierDetailsButton.addActionListener(new ShowDetailsButtonListener(this));

		optionsPanel.setBorder(topForecastBorder);
		optionsPanel.setBounds(new Rectangle(5, 0, 168, 81));
		optionsPanel.setLayout(null);

		JLabel forecastListBoxLabel = new JLabel(ForecastDialog.getLanguage().getString("ForecastModifierPanel.Forecasts"));
		forecastListBoxLabel.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());
		borderLayout1.setHgap(5);
		borderLayout1.setVgap(5);
		this.add(splitPane, BorderLayout.CENTER);

		forecastListBoxLabel.setMinimumSize(new Dimension(1, 25));
		forecastListBoxLabel.setPreferredSize(new Dimension(1, 25));
		panElement1.add(forecastListBoxLabel, BorderLayout.NORTH);
		panElement1.add(forecastListBox, BorderLayout.CENTER);

		splitPane.add(modifiersTablePanel, JSplitPane.BOTTOM);
		splitPane.add(panElement1, JSplitPane.TOP);
		panElement1.add(panElement2, BorderLayout.EAST);

		panElement2.add(addFilterButton);
		panElement2.add(removeFilterButton);
		panElement2.add(showModifierDetailsButton);

		// The forecast list gets the top 150 pixels; hideModifiersDetails later keeps whatever
		// location the divider has by then.
		splitPane.setDividerLocation(150);
		// Registered with this panel as owner so that dispose can drop it with
		// removeListeners(this); a descriptor change only raises the flag, and the reload itself
		// runs on UpdateDataThread.
		dataStore.getRuns().getModifierDescriptors().addChangeListener(this, modifierDescriptors -> modifiersDataDirty.set(true));
		// alive has to be true before the thread starts, or its run loop would end at once.
		alive = true;
		updateDataThread.start();
		updateTableTimer.start();

	}

	private void hideModifiersDetails() {
		if (modifiersSplitPanel == null) {
			return;
		}
		// The divider location is read before the swap and set again after it, so the user's split
		// stays where it was.
		int currentDividerLocation = splitPane.getDividerLocation();
		// Putting the table back as the bottom component takes it out of the inner split;
		// modifiersSplitPanel keeps its old value, and the next show builds a new one.
		splitPane.remove(modifiersSplitPanel);
		splitPane.add(modifiersTablePanel, JSplitPane.BOTTOM);
		splitPane.setDividerLocation(currentDividerLocation);
		showModifierDetailsButton.setText(ForecastDialog.getLanguage().getString("ForecastDialog.modifiers.showDetails"));
	}

	private void addModifiersDetailPanels() {
		modifiersSplitPanel = new JSplitPane();
		modifiersSplitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// Adding the table here takes it out of the outer split, since a Swing component has only
		// one parent; the outer split then gets the inner split as its bottom component.
		modifiersSplitPanel.add(modifiersTablePanel, JSplitPane.TOP);
		modifiersSplitPanel.add(modifierEditorPanel, JSplitPane.BOTTOM);
		modifiersSplitPanel.setDividerLocation(150);
		splitPane.add(modifiersSplitPanel, JSplitPane.BOTTOM);

	}

	public void dispose() {
		// Clearing alive ends the data thread's loop after at most one 500 ms sleep, and stopping
		// the timer ends further table updates.
		alive = false;
		dataStore.removeListeners(this);
		updateTableTimer.stop();
		ThreadUtils.stop(10000, updateDataThread);
	}

	private void buttonActionPerformed(ActionEvent actionEvent) {
		// Forwards the command set by setFilterButtonActionCommands to the dialog environment, so
		// both filter buttons share this handler and are told apart by their command.
		environment.buttonActionPerform(actionEvent.getActionCommand());
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		// The list box gets the same format so that listed dates follow it.
		forecastListBox.setDateFormat(dateFormat);
	}

	public void setFilterButtonActionCommands(String addFilterActionCommand, String removeFilterActionCommand) {
		addFilterButton.setActionCommand(addFilterActionCommand);
		removeFilterButton.setActionCommand(removeFilterActionCommand);
	}

	public void forecastListSetItems(ForecastTaskRun[] items) {
		forecastListBox.setItems(items);
		// New items mark the data dirty, so the thread reloads modifiers for the whole new list
		// within about 500 ms; the add-filter button is enabled for a non-empty list but not
		// disabled for an empty one.
		modifiersDataDirty.set(true);

		if (items != null && items.length > 0) {
			addFilterButton.setEnabled(true);
		}
	}

	/**
	 * Returns the descriptor of the one selected forecast, or TaskRunDescriptor.NONE when nothing
	 * is selected; more than one selected row throws, and the constructor puts the list in
	 * single-selection mode.
	 */
	private TaskRunDescriptor getSelectedTaskRun() {
		ForecastTaskRun[] items = forecastListBox.getSelectedItems();

		if (items != null && items.length != 0) {

			if (items.length == 1) {
				return items[0].getTaskRunDescriptor();
			}

			throw new RuntimeException("only single selection allowed!");
		}

		return TaskRunDescriptor.NONE;
	}

	public void setContextMenuListener(ForecastListBox.ContextMenuListener contextMenuListener) {
		forecastListBox.setContextMenuListener(contextMenuListener);
	}

	private class RowSelectionListener
	    implements ListSelectionListener {
		private ForecastModifierPanel forecastPanel;

		RowSelectionListener(ForecastModifierPanel forecastPanel) {
			this.forecastPanel = forecastPanel;
		}

		/**
		 * Only raises the flag; the timer does the table work on its next tick, so several quick
		 * selection events collapse into one update.
		 */
		public void valueChanged(ListSelectionEvent listSelectionEvent) {
			forecastPanel.modifiersTableDirty.set(true);
		}
	}


	private class UpdateDataThread
	    extends Thread {

		// created from a field initializer, so the panel's constructor has not run yet
		UpdateDataThread(ForecastModifierPanel modifiersPanel, String name) {
			super(name);
		}

		public void run() {
			while (alive) {
				// getAndSet clears the flag before loading, so a change arriving during the load
				// sets it again and gets its own pass.
				boolean updateModifiersForSelected = modifiersDataDirty.getAndSet(false);
				if (updateModifiersForSelected) {
					ForecastTaskRun[] forecastTaskRunArray = forecastListBox.getItems();
					// Reloads every listed forecast's modifiers, not just the selected one. The
					// reload runs on descriptor changes and new forecast lists, never on a selection change.
					final Modifier[] loaded = getModifiersForForecasts(forecastTaskRunArray);
					// The table and the modifiers field are touched only on the Swing thread; the
					// editor area is emptied because its modifier may not be among the reloaded
					// ones.
					SwingUtilities.invokeLater(() -> {
						modifierEditorPanel.removeAll();
						modifierEditorPanel.updateUI();
						modifiers = loaded;
						modifiersTablePanel.update(loaded, displayUnitsUsed);
					});
				}
				// Polling interval, so a change is picked up within about 500 ms.
				ThreadUtils.sleep(500);
			}
		}

		/**
		 * Flattens the modifiers of all runs in list order, skipping null runs and runs without a
		 * modifier array; a null list gives null, which keeps the timer from adding rows. Example:
		 * runs with 2, none and 1 modifiers give an array of 3.
		 */
		private Modifier[] getModifiersForForecasts(ForecastTaskRun[] forecastTaskRuns) {
			if (forecastTaskRuns == null) {
				return null;
			}
			ArrayList<Modifier> result = new ArrayList<Modifier>();
			Modifier theModifier;
			for (int i = 0; i < forecastTaskRuns.length; i++) {
				ForecastTaskRun forecastTaskRun = forecastTaskRuns[i];
				if (forecastTaskRun != null &&
				    forecastTaskRun.getModifiers() != null) {
					Modifier[] taskRunModifiers = forecastTaskRun.getModifiers();
					for (int m = 0; m < taskRunModifiers.length; m++) {
						theModifier = taskRunModifiers[m];
						result.add(theModifier);
					}
				}
			}

			return result.toArray(new Modifier[result.size()]);
		}

	}

	private class ShowDetailsButtonListener
	    implements ActionListener {
		private ForecastModifierPanel forecastModifierPanel;

		ShowDetailsButtonListener(ForecastModifierPanel forecastModifierPanel) {
			this.forecastModifierPanel = forecastModifierPanel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Toggling only switches the layout; the editor itself is built by setSelectedModifier
			// while the flag is on.
			forecastModifierPanel.showModifierdetails = !forecastModifierPanel.showModifierdetails;
			if (forecastModifierPanel.showModifierdetails) {
				// In details mode the table lists only enabled modifiers; leaving that mode shows
				// all of them again.
				modifiersTablePanel.showEnabledModifiers();
				addModifiersDetailPanels();
				showModifierDetailsButton.setText(ForecastDialog.getLanguage().getString("ForecastDialog.modifiers.showLess"));
			} else {
				modifiersTablePanel.showAllModifiers();
				forecastModifierPanel.hideModifiersDetails();
			}
		}
	}
	
	private class UpdateTableListener
	    implements ActionListener {
		
		private ForecastModifierPanel forecastModifierPanel;

		UpdateTableListener(ForecastModifierPanel forecastModifierPanel) {
			this.forecastModifierPanel = forecastModifierPanel;
		}
		
		public void actionPerformed(ActionEvent e) {
			// Timer ticks run on the Swing thread, the same thread on which UpdateDataThread
			// assigns modifiers.
			boolean updateForSelected = forecastModifierPanel.modifiersTableDirty.getAndSet(false);
			if (!updateForSelected) {
				return;
			}
			// modifiers stays null until the first reload has completed. A selection made before
			// then is dropped, because the dirty flag was already
			// cleared above.
			if (modifiers == null) {
				return;
			}

			//Determine which boxes are selected
			TaskRunDescriptor[] selectedTaskRunDescriptors = forecastListBox.getSelectedTaskRunDescriptors();
			int[] indicesArray = forecastListBox.getSelectedIndices();

			ModifierDescriptor modifierDescriptor = null;
			TaskRunDescriptor modTaskRunDescriptor = null;
			// Each modifier is matched to its forecast through its descriptor's task run
			// descriptor; modifiers without a descriptor are skipped.
			for (int m = 0; m < modifiers.length; m++) {
				if (modifiers[m] == null) {
					continue;
				}
				//Determine which ModifierDescriptor this modifier belongs to
				modifierDescriptor = modifiers[m].getModifierDescriptor();
				if (modifierDescriptor == null) {
					continue;
				}

				modTaskRunDescriptor = modifierDescriptor.getTaskRunDescriptor();
				// With no selection nothing is added, though the loop still runs to the end and
				// the table is still repainted.
				if (selectedTaskRunDescriptors == null || selectedTaskRunDescriptors.length == 0) {
					continue;
				}

				if (Arrays.asList(selectedTaskRunDescriptors).contains(modTaskRunDescriptor)) {
					// The first selected index is passed as the row, which under single selection
					// is the one selected row. Example: modifier A of run R1 and B of run R2, with
					// R2 selected at row 3, add only B, at row 3.
					forecastModifierPanel.modifiersTablePanel.addRowForFailed(modifierDescriptor, modifiers[m], indicesArray[0]);
				}
			}
			// Repainted after every processed selection, even when no row was added.
			forecastModifierPanel.modifiersTablePanel.table.repaint();
		}
	}
}
