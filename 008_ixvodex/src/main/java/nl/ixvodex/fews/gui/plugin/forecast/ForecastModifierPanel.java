/*
 * Shows a vertical split with the forecast list and its buttons on top and the modifiers table for
 * the selected forecast run below, where selecting a run reloads the table for it. A change
 * listener on the data store's modifier descriptors only raises a dirty flag. A low-priority
 * background thread polls that flag once a second and reloads the table for the current selection.
 * Selecting a multiple-model parameter modifier reveals a details button, which swaps the bottom
 * half between the table alone and a nested split of the table above a read-only modifier editor.
 * The constructor starts the polling thread and registers the listener, so dispose must be called
 * to end both.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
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
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains both forecast listbox and modifiersTablePanel. Top part contains list of forecasts. Bottom part contains the
 * modifiersTablePanel for the selected forecast. (i.e. the general modifiers and the modifiers for each times series)
 */
public class ForecastModifierPanel extends JPanel implements ModifiersMainPanel {
    private static final Logger log = LogManager.getLogger();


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

    // changing tables

    private final AtomicBoolean modifiersDataDirty = new AtomicBoolean(false);
    private final AtomicBoolean modifiersTableDirty = new AtomicBoolean(false);
    /**
     * Volatile because the polling thread reads it while construction and dispose write it on
     * another thread; the polling loop ends once it is false.
     */
    private volatile boolean alive = false;
    private boolean displayUnitsUsed = true;

    // Variables for multiple modifier tables

    private Modifier[] modifiers = null;

    /**
     * Polling loop: sleeps one second, then reloads only if the dirty flag is set. An interrupt
     * during the sleep is swallowed, so the loop simply re-checks alive.
     */
    private final Thread updateDataThread = new Thread("_ForecastModifiersPanel") {
        public void run() {
            while (alive) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (modifiersDataDirty.get()) {
                    // Cleared before the reload, so a change that arrives
                    // during the reload stays marked for the next pass.

                    modifiersDataDirty.set(false);

                    // Get modifiers store and create new table model.
                    if (modifiersTablePanel != null) {
                        // The selection is read on this background thread; both null and the
                        // NO_SELECTION sentinel fall through to reloading with null, which clears
                        // the table.
                        ForecastTaskRun selectedTaskRun = (ForecastTaskRun) forecastListBox.getSelectedItem();
                        if (selectedTaskRun != null && selectedTaskRun != ForecastTaskRun.NO_SELECTION) {
                            modifiersTablePanel.reloadTable(selectedTaskRun);
                            modifiersTablePanel.updateTable();
                        } else
                            modifiersTablePanel.reloadTable(null);
                    }
                    // Checking alive right after a reload lets a dispose that happened during the
                    // reload end the thread without sleeping another second first.
                    if (!alive)
                        return;
                }
            }
        }
    };

    private final Timer updateTableTimer = new Timer(100, new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
            updateTableTimer.stop();
        }
    });
    private final ModifiersPropertiesPanel modifiersPropertiesPanel;
    private final JPanel modifierEditorPanel;
    /**
     * Editor currently shown in the details area, or null when none is shown; emptyModifierPanel
     * disposes it when it is Disposable.
     */
    private ModifiersEditor modifierEditor = null;
    /**
     * Created anew by addModifiersDetailPanels each time details are shown; hideModifiersDetails
     * returns early only while it has never been created.
     */
    private JSplitPane modifiersSplitPanel = null;

    /**
     * These updateForSelected overloads, enableLoadingModifiers, setLastCreatedModifier and
     * saveModifier have empty bodies, so those calls do nothing in this panel.
     */
    public void updateForSelected(final ConfigFile file) {
    }

    public void updateForSelected(final Locations locations) {
    }

    public void enableLoadingModifiers(boolean enable) {
    }

    public void updateForSelected(final ModuleInstanceDescriptors moduleInstanceDescriptors) {
    }

    /**
     * Runs at the start of every modifier selection, so an editor built for an earlier modifier
     * never stays on screen and the details button is hidden until a suitable modifier is chosen.
     */
    public void emptyModifierPanel() {
        modifierEditorPanel.removeAll();
        modifierEditorPanel.updateUI();
        if (modifierEditor != null && modifierEditor instanceof Disposable) {
            ((Disposable) modifierEditor).dispose();
            modifierEditor = null;
        }
        showModifierDetailsButton.setVisible(false);
    }

    /**
     * Only DisplayParameterMultipleModelModifier gets a details view; any other type, or null,
     * fails the instanceof test and leaves the panel empty with the button hidden. The editor
     * itself is built only while the details toggle is on.
     */
    public void setSelectedModifier(final Modifier selectedModifier) {
        emptyModifierPanel();
        if (!(selectedModifier instanceof DisplayParameterMultipleModelModifier)) {
            return;
        }

        showModifierDetailsButton.setVisible(true);
        showModifierDetailsButton.setEnabled(true);
        if (showModifierdetails) {
            showDetailsModifier(selectedModifier);
        }
    }

    /**
     * Picks an editor from the factory by the modifier's editor type, fills the properties panel,
     * lets the runner place and run the editor, and finally makes the properties read-only, so the
     * details view shows a modifier but cannot change it.
     */
    private void showDetailsModifier(final Modifier selectedModifier) {
        modifierEditor = ModifierEditorFactory.getModifierEditor(selectedModifier.getModifierEditorType());
        ModifierEditorRunnerUtil.initPropertyPanel(modifiersPropertiesPanel, selectedModifier, modifierEditor, modifierEditorPanel);
        modifiersPropertiesPanel.setPreferredSize(new Dimension(100, 100));

        MultipleModelParameterRunner runner = new MultipleModelParameterRunner();
        runner.addComponentsToPanel(modifierEditor, modifierEditorPanel, selectedModifier);
        runner.run(modifierEditor, selectedModifier);
        modifiersPropertiesPanel.setEditable(false);
    }

    public void setLastCreatedModifier(final ModifierDescriptor modifierDescriptor) {
    }

    @Override
    public void saveModifier(final TimeSeriesSets modifiedTimeSeriesSets) {
    }

    public ForecastModifierPanel(ForecastDialogEnvironment environment, FewsEnvironment fewsEnvironment) {
        this.environment = environment;
        this.fewsEnvironment = fewsEnvironment;
        dataStore = fewsEnvironment.getDataStore();
        displayUnitsUsed = fewsEnvironment.isDisplayUnitsUsed();

        // All visible titles come from the ForecastDialog language bundle by key.
        TitledBorder options = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.4")); //$NON-NLS-1$

        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setDividerSize(15);

        forecastListBox = new ForecastListBox(dateFormat, true, null, null);
        forecastListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        forecastListBox.addRowSelectionListener(new RowSelectionListener() {
            public void rowSelected(Object item) {
                ForecastTaskRun selectedForecastTaskRun = forecastListBox.getSelectedTaskRun();
                if (selectedForecastTaskRun == null || selectedForecastTaskRun == ForecastTaskRun.NO_SELECTION) {
                    modifiersTablePanel.reloadTable(null);
                } else {
                    modifiersTablePanel.reloadTable(selectedForecastTaskRun);
                }
            }
        });

        modifiersTablePanel = new ModifiersTablePanel(this, fewsEnvironment, false);
        modifierEditorPanel = new JPanel();
        modifierEditorPanel.setLayout(new BorderLayout());
        ModifiersEditorController modifierEditorController = new ModifiersEditorController(fewsEnvironment);
        ConfigFile configFile;
        try {
            // A missing display config file is tolerated: configFile stays null and is passed on
            // as null to ModifierDisplayConfig.
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(dataStore.getConfig(),
                    null, ModifiersPanel.class);
        } catch (FileNotFoundException e) {
            configFile = null;
        }
        ModifierDisplayConfig modifierDisplayConfig;
        try {
            // A DataStoreException here is rethrown unchecked, so construction of the panel fails.
            modifierDisplayConfig = new ModifierDisplayConfig(fewsEnvironment.getRegionConfig(), configFile);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }

        modifiersPropertiesPanel = new ModifiersPropertiesPanel(this, modifierEditorController, fewsEnvironment, modifierDisplayConfig);

        bottomForecastBorder = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.7")); //$NON-NLS-1$
        topForecastBorder = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.8")); //$NON-NLS-1$
        titledBorder1 = new TitledBorder(ForecastDialog.getLanguage().getString("ForecastPanel.9")); //$NON-NLS-1$
        BorderLayout layout = new BorderLayout();
        this.setLayout(layout);
        BorderLayout bl = new BorderLayout();
        JPanel borderPanel = new JPanel();
        borderPanel.setLayout(bl);

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setMinimumSize(new Dimension(180, 1));
        buttonsPanel.setPreferredSize(new Dimension(180, 1));
        buttonsPanel.setLayout(new VerticalFlowLayout());
        addFilterButton.setText("jButton");
        addFilterButton.setBounds(new Rectangle(7, 120, 100, 23));
        // The add and remove buttons forward their action command to the dialog environment; the
        // commands are assigned later through setFilterButtonActionCommands.
        addFilterButton.addActionListener(this::buttonActionPerformed);
        removeFilterButton.setText("jButton");
        removeFilterButton.setBounds(new Rectangle(7, 160, 100, 23));
        removeFilterButton.addActionListener(this::buttonActionPerformed);
        showModifierDetailsButton.setText("jButton");
        showModifierDetailsButton.setBounds(new Rectangle(7, 160, 100, 23));
        // Toggles between showing and hiding details. Showing puts the table in a nested split and
        // gives the table the upper 70 percent of it.
        showModifierDetailsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifierdetails = !showModifierdetails;
                if (showModifierdetails) {
                    addModifiersDetailPanels();
                    modifiersSplitPanel.setDividerLocation(0.7);
                } else {
                    hideModifiersDetails();
                }
            }
        });

        optionsPanel.setBorder(options);
        optionsPanel.setBounds(new Rectangle(5, 0, 168, 81));
        optionsPanel.setLayout(null);

        // ensure correct foreground (text) color of the label and leave the background transparent.
        JLabel label = new JLabel(ForecastDialog.getLanguage().getString("ForecastModifierPanel.Forecasts"));
        label.setForeground(PredefinedColor.FORECAST_LIST_BOX_TITLE.getColor());

        layout.setHgap(5);
        layout.setVgap(5);

        this.add(splitPane, BorderLayout.CENTER);
        label.setMinimumSize(new Dimension(1, 25));
        label.setPreferredSize(new Dimension(1, 25));
        borderPanel.add(label, BorderLayout.NORTH);
        borderPanel.add(forecastListBox, BorderLayout.CENTER);

        // The table goes to the bottom and the label, list and buttons panel to the top of the
        // outer split.
        splitPane.add(modifiersTablePanel, JSplitPane.BOTTOM);
        splitPane.add(borderPanel, JSplitPane.TOP);

        borderPanel.add(buttonsPanel, BorderLayout.EAST);
        buttonsPanel.add(addFilterButton);
        buttonsPanel.add(removeFilterButton);
        buttonsPanel.add(showModifierDetailsButton);

        splitPane.setDividerLocation(150);

        // Each change only sets the flag, so several changes within one polling second lead to a
        // single reload; for example three descriptor changes 200 ms apart cause one reloadTable
        // call.
        dataStore.getRuns().getModifierDescriptors().addChangeListener(this, modifierDescriptors -> modifiersDataDirty.set(true));

        // Set before start so the polling loop does not exit on its first check.
        alive = true;
        updateDataThread.setPriority(Thread.MIN_PRIORITY + 3); // 4
        updateDataThread.start();
        updateTableTimer.start();
    }

    /**
     * The outer divider position is read before the swap and restored after it, so the forecast
     * list keeps its height when the nested split is replaced by the plain table.
     */
    private void hideModifiersDetails() {
        if (modifiersSplitPanel == null)
            return;
        int dividerLocation = splitPane.getDividerLocation();
        splitPane.remove(modifiersSplitPanel);
        splitPane.add(modifiersTablePanel, JSplitPane.BOTTOM);
        splitPane.setDividerLocation(dividerLocation);
        showModifierDetailsButton.setText(ForecastDialog.getLanguage().getString("ForecastDialog.modifiers.showDetails"));
    }

    /**
     * Adding modifiersTablePanel to the new split takes it out of its current parent, as a Swing
     * component has one parent; the nested split then replaces the bottom of the outer split.
     */
    private void addModifiersDetailPanels() {
        modifiersSplitPanel = new JSplitPane();
        modifiersSplitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
        modifiersSplitPanel.add(modifiersTablePanel, JSplitPane.TOP);
        modifiersSplitPanel.add(modifierEditorPanel, JSplitPane.BOTTOM);
        modifiersSplitPanel.setDividerLocation(150);
        splitPane.add(modifiersSplitPanel, JSplitPane.BOTTOM);
    }

    /**
     * Clears alive first so the polling loop stops, then removes the data store listeners so no
     * further dirty flags are raised, and stops the timer before waiting on the thread.
     */
    public void dispose() {
        alive = false;
        dataStore.removeListeners(this);
        updateTableTimer.stop();
        ThreadUtils.stop(10000, updateDataThread);
    }

    private void buttonActionPerformed(ActionEvent e) {
        environment.buttonActionPerform(e.getActionCommand());
    }

    /**
     * The new format is stored and passed on to the list box so its dates are rendered with it.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        forecastListBox.setDateFormat(dateFormat);
    }

    public void setFilterButtonActionCommands(final String filterActionCommand, final String webModifiersActionCommand) {
        addFilterButton.setActionCommand(filterActionCommand);
        removeFilterButton.setActionCommand(webModifiersActionCommand);
    }

    /**
     * The add button is only ever enabled here; a null or empty array leaves its current enabled
     * state unchanged.
     */
    public void forecastListSetItems(ForecastTaskRun[] forecastTaskRuns) {
        forecastListBox.setItems(forecastTaskRuns);
        if (forecastTaskRuns != null && forecastTaskRuns.length > 0) addFilterButton.setEnabled(true);
    }

    private TaskRunDescriptor getSelectedTaskRun() {
        final ForecastTaskRun[] selectedForecastTaskRuns = forecastListBox.getSelectedItems();
        if (selectedForecastTaskRuns == null || selectedForecastTaskRuns.length == 0) {
            return TaskRunDescriptor.NONE;
        } else if (selectedForecastTaskRuns.length == 1) {
            return selectedForecastTaskRuns[0].getTaskRunDescriptor();
        } else {
            throw new RuntimeException("only single selection allowed!");
        }
    }

    /**
     * Forwarded as is to the list box, which owns the context menu.
     */
    public void setContextMenuListener(ForecastListBox.ContextMenuListener contextMenuListener) {
        forecastListBox.setContextMenuListener(contextMenuListener);
    }

}
