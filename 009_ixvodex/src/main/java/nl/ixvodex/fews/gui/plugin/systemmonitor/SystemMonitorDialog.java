/*
 * Builds the system monitor as a tabbed Swing panel. It always has a log browser tab.
 * Bulletin-board, import-status and export-status tabs are added as the SystemMonitorConfiguration
 * allows, then either operator-client tabs (live status, scheduled, running, synchronisation) or
 * batch and running forecast tabs, depending on the client type. run must be called first: it
 * stores the environment, builds the configuration, lets init create the tabs, and starts a 300 ms
 * timer that retries adding an archive status tab until the archive server state is known. Toolbar
 * buttons act on rows selected in the scheduled-task and running-task tables; tab changes set
 * their visibility and table selection listeners set their enabled state. dispose stops the timer
 * and closes every panel that was created.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.consumers.ActivatedConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.TaskRunSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskScheduling;
import nl.ixvodex.fews.system.data.runs.TaskStatus;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingPredefinedColor;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog window that shows system status and run logs
 */
public final class SystemMonitorDialog extends JPanel
    implements FewsExplorerPlugin, TitleProvider, ConfigFileConsumer, ActivatedConsumer,
    TaskRunSelectionConsumer, SegmentSelectionConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Owns the refresh timer; after dispose, isAlive reports false and the timer has been stopped.
     */
    private final Disposables disposables = new Disposables();

    /**
     * Shared by the kill button and its handler, which only acts when the event carries this
     * command.
     */
    private static final String
        KILLTASKRUN_COMMAND = "killtaskrun";

    /**
     * Set in run; the methods below depend on run having been called first.
     */
    private FewsEnvironment environment;
    /**
     * Either supplied through setConfigFile before run, or looked up in run; it may stay null and
     * is then passed on as null to SystemMonitorConfiguration.
     */
    private ConfigFile displayConfigFile;

    /**
     * Each panel below stays null when its tab is not created, so closeDialog and startRefreshing
     * check every one for null.
     */
    private LiveStatusPanel liveStatusPanel;
    private ScheduledTasksPanel scheduledTasksPanel;
    private RunningTasksPanel runningTasksPanel;
    private BatchTasksPanel batchTasksPanel;
    private LogBrowserPanel logBrowserPanel;
    private ArchiveStatusPanel archiveStatusPanel;
    /**
     * Becomes true once the archive question is settled (no archive configured, tab created, or
     * version mismatch). While the server is not connected or its version check is pending it
     * stays false, so the timer keeps retrying.
     */
    private final AtomicBoolean archivePanelAdded = new AtomicBoolean(false);

    /**
     * Read once from the global properties, defaulting to true; getCloseButton uses it to choose
     * which component the close button is bound to.
     */
    private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);

    private BulletinBoardPanel bulletinBoardPanel;
    private BulletinBoardPanelPlus bulletinBoardPanelPlus;
    private SynchStatusPanel synchStatusPanel;
    private ImportStatusPanel importStatusPanel;
    private ExportStatusPanel exportStatusPanel;
    /**
     * All six buttons start hidden and disabled; tab changes control visibility and table
     * selections control enabled state.
     */
    private JButton cmdCancel;
    private JButton cmdSuspend;
    private JButton cmdResume;
    private JButton cmdEdit;
    private JButton cmdNextDueTime;
    private JButton cmdKillTaskRun;


    /**
     * Holds the tabbed pane in its centre; the command row is added to this panel's south side.
     */
    JPanel contentPanel = new JPanel();
    JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Captured from the root pane in getDefaultButton and restored when a tab without its own
     * default button is selected.
     */
    JButton defaultDialogButton = null;

    SystemMonitorConfiguration systemMonitorConfiguration;

    /**
     * True when the run arguments contain "configmanager". It suppresses the batch, running, live,
     * scheduled, import and export tabs, and makes closeDialog also dispose the containing window.
     */
    private boolean useConfigManagerSettings = false;
    /**
     * Read by the scheduled-task selection listener to decide whether a task's workflow is
     * visible, which gates resume, edit and next-due-time.
     */
    private WorkflowDescriptors descriptors;

    private String title = Messages.get("SystemMonitorDialog.SystemMonitor");

    /**
     * Requires init to have run, since the log browser panel is created there.
     */
    public void setTaskRunSelection(TaskRunSelection selection) {
        logBrowserPanel.setTaskRunDescriptor(selection.getTaskRunDescriptor());
    }

    public static ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(App.getMainWindow(), "System Monitor");
    }

    /**
     * The list always holds six buttons, so the toolbar is visible; the buttons themselves stay
     * hidden until a matching tab is selected. It must run after initialiseCommands, or the list
     * would hold nulls.
     */
    public JToolBar getCommandRow() {
        List list = new ArrayList();
        list.add(cmdKillTaskRun);
        list.add(cmdCancel);
        list.add(cmdSuspend);
        list.add(cmdResume);
        list.add(cmdEdit);
        list.add(cmdNextDueTime);

        JToolBar toolBar = getToolBar(list);
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Records the root pane's current default button before handing out the log browser's one, so
     * tabbedPaneStateChange can restore it later. A root pane must already exist; init checks for
     * one before calling this.
     */
    public JButton getDefaultButton() {
        defaultDialogButton = getRootPane().getDefaultButton();
        return logBrowserPanel.getDefaultButton();
    }

    /**
     * Closes only the panels that were created. In config manager mode the window holding this
     * panel is disposed as well.
     */
    private void closeDialog() {
        if (logBrowserPanel != null) logBrowserPanel.close();
        if (bulletinBoardPanel != null) bulletinBoardPanel.close();
        if (bulletinBoardPanelPlus != null) bulletinBoardPanelPlus.close();
        if (liveStatusPanel != null) liveStatusPanel.close();
        if (scheduledTasksPanel != null) scheduledTasksPanel.close();
        if (runningTasksPanel != null) runningTasksPanel.close();
        if (batchTasksPanel != null) batchTasksPanel.close();
        if (synchStatusPanel != null) synchStatusPanel.close();
        if (importStatusPanel != null) importStatusPanel.close();
        if (archiveStatusPanel != null) archiveStatusPanel.close();
        if (exportStatusPanel != null) exportStatusPanel.close();
        if (useConfigManagerSettings)
            WindowUtils.getContainingWindow(this).dispose();

    }

    /**
     * The order matters here. The buttons are created before any selection listener can touch
     * them, the log browser goes in first at tab index 0, optional tabs follow in a fixed order,
     * and the tab change listener and command row come last.
     */
    private void init() throws Exception {
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);

        // This card layout is replaced by the BorderLayout set next, so the content panel ends up
        // with a BorderLayout.
        CardLayout cardLayout1 = new CardLayout();
        cardLayout1.setHgap(10);
        cardLayout1.setVgap(10);
        contentPanel.setLayout(cardLayout1);

        contentPanel.setLayout(new BorderLayout());
        // run later caps the maximum size to the preferred size, so this 1000 by 500 size also
        // acts as an upper bound.
        contentPanel.setPreferredSize(new Dimension(1000, 500));

        initialiseCommands();

        contentPanel.add(tabbedPane, BorderLayout.CENTER);

        JFrame parentFrame = WindowUtils.getParentFrame(this);
        logBrowserPanel = new LogBrowserPanel(parentFrame);

        // Only explorer environments provide the unacknowledged-warning icon setting; other
        // environments leave the log browser's default.
        if (environment instanceof FewsExplorerEnvironment) {
            logBrowserPanel.setShowIconForUnacknowledgedWarnings(((FewsExplorerEnvironment) environment).getActiveExplorerConfig().getShowIconForUnacknowledgedWarnings());
        }

        MnemonicUtils.addTab(tabbedPane, logBrowserPanel, Messages.get("SystemMonitorDialog.LogBrowser"));
        logBrowserPanel.initialize(environment);

        // Tracks the index of the most recently added tab. Each optional tab increments it before
        // its mnemonic and tooltip are set at that index. For example, with a bulletin board the
        // tab lands at index 1 and the counter becomes 1.
        int firstTabIndex;
        firstTabIndex = 0;

        if (systemMonitorConfiguration.isBulletinBoardTabAvailable()) {
            bulletinBoardPanel = new BulletinBoardPanel(parentFrame);
            tabbedPane.add(bulletinBoardPanel, systemMonitorConfiguration.getBulletinBoardTabName());
            firstTabIndex++;
            if (systemMonitorConfiguration.hasBulletinBoardTabMnemonic()) {
                tabbedPane.setMnemonicAt(firstTabIndex, systemMonitorConfiguration.getBulletinBoardTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(firstTabIndex, systemMonitorConfiguration.getBulletinBoardTabName());
            bulletinBoardPanel.initialize(environment);
        }

        if (systemMonitorConfiguration.isBulletinBoardPlusTabAvailable()) {
            bulletinBoardPanelPlus = new BulletinBoardPanelPlus(parentFrame);
            bulletinBoardPanelPlus.setTemplates(systemMonitorConfiguration.getBulletinBoardPlusTabTemplates());
            bulletinBoardPanelPlus.setEventCodes(systemMonitorConfiguration.getBulletinBoardPlusTabEventCodes());
            bulletinBoardPanelPlus.setUsers(systemMonitorConfiguration.getBulletinBoardPlusTabUsers());
            bulletinBoardPanelPlus.setDefaultSegmentNodeId(systemMonitorConfiguration.getTopologyNodeId());
            bulletinBoardPanelPlus.setDefaultAreaId(systemMonitorConfiguration.getAreaId());
            bulletinBoardPanelPlus.setForecasterNotesElements(systemMonitorConfiguration.getForecasterNotesElements());
            tabbedPane.add(bulletinBoardPanelPlus, systemMonitorConfiguration.getBulletinBoardPlusTabName());
            firstTabIndex++;
            if (systemMonitorConfiguration.hasBulletinBoardPlusTabMnemonic()) {
                tabbedPane.setMnemonicAt(firstTabIndex, systemMonitorConfiguration.getBulletinBoardPlusTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(firstTabIndex, systemMonitorConfiguration.getBulletinBoardPlusTabName());
            bulletinBoardPanelPlus.initialize(environment);
        }


        // Operator clients get their panels inserted after the log browser and bulletin tabs. The
        // counter is then reset to the last tab index, so the import and export tabs number their
        // mnemonics and tooltips after everything inserted.
        if (environment.getClientType() == ClientType.OC) {
            loadOperatorClientPanels();
            firstTabIndex = tabbedPane.getTabCount() - 1;
        } else if (!useConfigManagerSettings) { //Show Batch and Running Forecasts Tabs
            batchTasksPanel = new BatchTasksPanel(environment);
            MnemonicUtils.addTab(tabbedPane, batchTasksPanel, Messages.get("SystemMonitorDialog.BatchForecasts"));
            firstTabIndex++;
            runningTasksPanel = new RunningTasksPanel(environment);
            MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.RunningForecasts"), runningTasksPanel, firstTabIndex + 1);
            firstTabIndex++;
            // Running-table selection controls whether the kill button is enabled.
            runningTasksPanel.addSelectionListener(this::runningTaskPanelSelectionListener);
        }

        // The import tab returns the updated index for the export tab; the export tab is the last
        // one, so its index is not needed afterwards.
        firstTabIndex = initialiseImportStatusPanel(firstTabIndex);
        initialiseExportStatusPanel(firstTabIndex);

        // Registered only once every tab is in place, so button visibility and default-button
        // switching are handled from here on.
        tabbedPane.addChangeListener(this::tabbedPaneStateChange);

        add(getCommandRow(), BorderLayout.SOUTH);

        // When the panel is not yet inside a window there is no root pane, and no default button
        // is set.
        JRootPane rootPane = getRootPane();
        if (rootPane != null) rootPane.setDefaultButton(getDefaultButton());
        // Opens on the tab named by the selected segment's display component id; a null id falls
        // back to the configured default tab.
        if (environment.getSegmentSelection() != null) {
            selectDefaultTab(getRequiredTabId(environment.getSegmentSelection().getSelectedSegment()));
        }
    }

    /**
     * Appends the import tab only when the configuration enables it and not in config manager
     * mode. It returns the index of the last tab, unchanged when nothing was added.
     */
    private int initialiseImportStatusPanel(int firstTabIndex) throws DataStoreException {
        if (systemMonitorConfiguration.isImportStatusTabAvailable() && !useConfigManagerSettings) {
            importStatusPanel = new ImportStatusPanel(environment,
                    systemMonitorConfiguration.getDefaultImportTimeThresholds(),
                    systemMonitorConfiguration.getExtraImportTimeThresholds(),
                    systemMonitorConfiguration);
            tabbedPane.add(importStatusPanel, systemMonitorConfiguration.getImportStatusTabName());
            firstTabIndex++;
            if (systemMonitorConfiguration.hasImportStatusTabMnemonic()) {
                tabbedPane.setMnemonicAt(firstTabIndex, systemMonitorConfiguration.getImportStatusTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(firstTabIndex, systemMonitorConfiguration.getImportStatusTabName());
        }
        return firstTabIndex;
    }

    /**
     * Same pattern as the import tab, appending the export tab after it.
     */
    private void initialiseExportStatusPanel(int firstTabIndex) {
        if (systemMonitorConfiguration.isExportStatusTabAvailable() && !useConfigManagerSettings) {
            exportStatusPanel = new ExportStatusPanel(environment,
                    systemMonitorConfiguration.getDefaultExportTimeThresholds(),
                    systemMonitorConfiguration.getExtraExportTimeThresholds(),
                    systemMonitorConfiguration);
            tabbedPane.add(exportStatusPanel, systemMonitorConfiguration.getExportStatusTabName());
            firstTabIndex++;
            if (systemMonitorConfiguration.hasExportStatusTabMnemonic()) {
                tabbedPane.setMnemonicAt(firstTabIndex, systemMonitorConfiguration.getExportStatusTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(firstTabIndex, systemMonitorConfiguration.getExportStatusTabName());
        }
    }

    /**
     * Creates each button hidden and disabled, with an action command. The five scheduled-task
     * buttons share one handler that switches on that command; the kill button has its own
     * handler.
     */
    private void initialiseCommands() {
        cmdNextDueTime = MnemonicUtils.createButton(Messages.get("SystemMonitorDialog.NextDueTime"));
        cmdNextDueTime.setVisible(false);
        cmdNextDueTime.setEnabled(false);
        cmdNextDueTime.setActionCommand("nextduetime");
        cmdNextDueTime.addActionListener(this::button_actionPerformed);
        cmdResume = MnemonicUtils.createButton(Messages.get("SystemMonitorDialog.ResumeTask"));
        cmdResume.setVisible(false);
        cmdResume.setEnabled(false);
        cmdResume.setActionCommand("resume");
        cmdResume.addActionListener(this::button_actionPerformed);
        cmdCancel = MnemonicUtils.createButton(Messages.get("SystemMonitorDialog.CancelTask"));
        cmdCancel.setVisible(false);
        cmdCancel.setEnabled(false);
        cmdCancel.setActionCommand("cancel");
        cmdCancel.addActionListener(this::button_actionPerformed);
        cmdSuspend = MnemonicUtils.createButton(Messages.get("SystemMonitorDialog.SuspendTask"));
        cmdSuspend.setVisible(false);
        cmdSuspend.setEnabled(false);
        cmdSuspend.setActionCommand("suspend");
        cmdSuspend.addActionListener(this::button_actionPerformed);
        cmdEdit = MnemonicUtils.createButton(Messages.get("SystemMonitorDialog.EditTask"));
        cmdEdit.setVisible(false);
        cmdEdit.setEnabled(false);
        cmdEdit.setActionCommand("edit");
        cmdEdit.addActionListener(this::button_actionPerformed);
        cmdKillTaskRun = MnemonicUtils.createButton(Messages.get("SystemMonitorDialog.KillTaskRun"));
        cmdKillTaskRun.setVisible(false);
        cmdKillTaskRun.setEnabled(false);
        cmdKillTaskRun.setActionCommand(KILLTASKRUN_COMMAND);
        cmdKillTaskRun.addActionListener(this::killTaskButton_actionPerformed);

    }

    /**
     * The event source is taken to be a DefaultListSelectionModel. The JTable is found among that
     * model's listeners, and column 1 of its selected row is read as a task descriptor id. The
     * kill button is enabled only when that descriptor exists and its user id matches the current
     * user according to FewsSqlUtils.matchesUserId.
     */
    private void runningTaskPanelSelectionListener(ListSelectionEvent event) {
        DefaultListSelectionModel listSelectionModel = (DefaultListSelectionModel) event.getSource();
        boolean enabled = false;

        for (ListSelectionListener listSelectionListener : listSelectionModel.getListSelectionListeners()) {
            if (listSelectionListener instanceof JTable) {
                JTable table = (JTable) listSelectionListener;
                int selectedRow = table.getSelectedRow();
                if (table.getSelectedRow() >= 0) {
                    String taskDescriptorId = (String) table.getValueAt(selectedRow, 1);
                    TaskDescriptor taskDescriptor = environment.getDataStore().getRuns().getTaskDescriptors().get(taskDescriptorId);
                    if (taskDescriptor != null && FewsSqlUtils.matchesUserId(taskDescriptor.getUserId())) {
                        enabled = true;
                    }
                }
            }
            // enabled is not reset inside the loop, so once a matching row is seen the button
            // stays enabled for the rest of the loop; with no selected row it is disabled.
            cmdKillTaskRun.setEnabled(enabled);
        }


    }


    /**
     * The archive version string is parsed as a float. For example, "2018.02" is above 2017.01, so
     * the tab is added and starts refreshing. A version that cannot be parsed leaves the panel
     * null and adds no tab.
     */
    private void createArchivePanel() {
        try {
            if (Float.parseFloat(environment.getArchiveVersion()) > 2017.01f) {
                archiveStatusPanel = new ArchiveStatusPanel(environment);
                tabbedPane.add(archiveStatusPanel, Messages.get("SystemMonitorDialog.ArchiveServerStatus"));
                archiveStatusPanel.startRefreshing();
            }
        } catch (NumberFormatException exception) {
            archiveStatusPanel = null; //Archive is not configured.
        }
    }

    /**
     * Called by the timer until it marks the work done. With no archive configured the work is
     * marked done without a tab. When the server is not connected or its version check is pending,
     * it returns unmarked so the next tick retries. Otherwise it creates the tab on a version
     * match, logs at debug level on a mismatch, and marks the work done in both cases.
     */
    private void addArchivePanel() {
        if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE) {
            archivePanelAdded.set(true);
            return;
        } else if (!ArchiveServer.isConnected()) {
            return;
        } else if (!ArchiveServer.isVersionCheckDone()) {
            return;
        } else if (ArchiveServer.isVersionMatched()) {
            createArchivePanel();
        } else if (log.isDebugEnabled()) {
            log.debug(nl.ixvodex.fews.gui.plugin.forecast.Messages.get("ForecastDialog.ArchiveNotVersionMatched"));
        }
        archivePanelAdded.set(true);
    }

    /**
     * Scheduled-task buttons are shown only on the scheduled tab and the kill button only on the
     * running tab. Every tab change that leaves a bulletin panel unselected calls its lost-focus
     * actions, even when that panel was not the previous tab.
     */
    private void tabbedPaneStateChange(ChangeEvent changeEvent) {
        JTabbedPane tabSource = (JTabbedPane) changeEvent.getSource();
        Component selectedTab = tabSource.getSelectedComponent();

        cmdCancel.setVisible(selectedTab instanceof ScheduledTasksPanel);
        cmdSuspend.setVisible(selectedTab instanceof ScheduledTasksPanel);
        cmdResume.setVisible(selectedTab instanceof ScheduledTasksPanel);
        cmdEdit.setVisible(selectedTab instanceof ScheduledTasksPanel);
        cmdNextDueTime.setVisible(selectedTab instanceof ScheduledTasksPanel);
        cmdKillTaskRun.setVisible(selectedTab instanceof RunningTasksPanel);

        if (!(selectedTab instanceof BulletinBoardPanel) && (bulletinBoardPanel != null)) {
            bulletinBoardPanel.doActionsOnLostFocus();
        }

        if (!(selectedTab instanceof BulletinBoardPanelPlus) && (bulletinBoardPanelPlus != null)) {
            bulletinBoardPanelPlus.doActionsOnLostFocus();
        }

        // The root pane default becomes the selected tab's own default button when it has one.
        // Tabs without a case here get the button captured in getDefaultButton.
        if (selectedTab instanceof LogBrowserPanel) {
            if (logBrowserPanel.getDefaultButton() != null)
                getRootPane().setDefaultButton(logBrowserPanel.getDefaultButton());
        } else if (selectedTab instanceof BulletinBoardPanel) {
            assert bulletinBoardPanel != null;
            if (bulletinBoardPanel.getDefaultButton() != null)
                getRootPane().setDefaultButton(bulletinBoardPanel.getDefaultButton());
        } else if (selectedTab instanceof BulletinBoardPanelPlus) {
            assert bulletinBoardPanelPlus != null;
            if (bulletinBoardPanelPlus.getDefaultButton() != null)
                getRootPane().setDefaultButton(bulletinBoardPanelPlus.getDefaultButton());
        } else if (selectedTab instanceof BatchTasksPanel) {
            if (batchTasksPanel.getDefaultButton() != null)
                getRootPane().setDefaultButton(batchTasksPanel.getDefaultButton());
        } else if (defaultDialogButton != null) {
            getRootPane().setDefaultButton(defaultDialogButton);
        }
    }

    @Override
    public void run(final FewsEnvironment environment, String args) throws Exception {
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");

        // A null argument string leaves config manager mode off; "configmanager" anywhere in the
        // string turns it on.
        if (args != null)
            useConfigManagerSettings = args.indexOf("configmanager") > -1;

        this.environment = environment;

        if (displayConfigFile == null) { // Sometimes we get the configFile through the setConfigFile(), but when used in plugin this is not the case.
            try {
                // When no display config file is found, the file stays null and the configuration
                // is built without it.
                displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, SystemMonitorDialog.class);
            } catch (FileNotFoundException e) {
                // No obsolete config found
            }
        }

        RegionConfig regionConfig = this.environment.getRegionConfig();
        this.systemMonitorConfiguration = new SystemMonitorConfiguration(this.environment.getDataStore(), regionConfig, displayConfigFile);

        // Stored before init, because the scheduled-task selection listener reads the workflow
        // descriptors.
        this.descriptors = regionConfig.getWorkflowDescriptors();

        init();
        // Runs after init so the panel is already placed under its parent frame when the title is
        // set.
        displayLoginProfile();
        setMaximumSize(getPreferredSize());

        // The Swing timer repeats every 300 ms. Once the archive decision is made its listener
        // returns at once, but the timer keeps firing until dispose stops it.
        refreshTimer.start();
        startRefreshing();
    }

    /**
     * Selects the tab matching the given id, or the configured default tab when no id is given.
     */
    private void selectDefaultTab(String tabId) {
        // Use default startTab when available and no specific tab Id is set.
        if (tabId == null && systemMonitorConfiguration.getDefaultSelectedTab() == null) {
            return;
        }
        String targetTab = tabId != null ? tabId : systemMonitorConfiguration.getDefaultSelectedTab();
        if (targetTab == null) {
            return;
        }

        // A tab matches when its panel's class simple name, with the first "Panel" removed, equals
        // the target case-insensitively. For example, "logbrowser" selects LogBrowserPanel and
        // "bulletinboardplus" selects BulletinBoardPanelPlus. With no match the selection is left
        // unchanged.
        String className;
        int tabCount = tabbedPane.getComponentCount();
        for (int cIdx = 0; cIdx < tabCount; cIdx++) {
            Component tabComponent = tabbedPane.getComponentAt(cIdx);
            className = tabComponent.getClass().getSimpleName();
            className = TextUtils.replaceFirst(className, "Panel", "");
            // If this is the tab to be given focus we can stop our search.
            if (targetTab.equalsIgnoreCase(className)) {
                tabbedPane.setSelectedComponent(tabComponent);
                return;
            }
        }

    }


    /**
     * A null tab id selects the configured default tab, if there is one.
     */
    public void onActivated(final String tabId) {
        selectDefaultTab(tabId);
    }

    /**
     * Reports false once dispose has run.
     */
    public boolean isAlive() {
        return !disposables.isDisposed();
    }

    public void toFront() {
        this.setVisible(true);
    }

    /**
     * Disposing stops this timer. The disposables field is initialised before this one because it
     * is declared earlier, so it is not null here.
     */
    private final Timer refreshTimer = disposables.add(new Timer(300, SystemMonitorDialog.this::refreshTimeActionListener), Timer::stop);

    /**
     * Becomes a no-op once the archive decision has been recorded.
     */
    private void refreshTimeActionListener(java.awt.event.ActionEvent e) {
        if (archivePanelAdded.get())
            return;

        addArchivePanel();
    }

    /**
     * Starts only the panels that exist; the import panel uses its operator-client refresh, and
     * the archive panel starts refreshing when it is created.
     */
    private void startRefreshing() {
        if (liveStatusPanel != null) {
            liveStatusPanel.startRefreshing();
        }
        if (scheduledTasksPanel != null) {
            scheduledTasksPanel.startRefreshing();
        }
        if (runningTasksPanel != null) {
            runningTasksPanel.startRefreshing();
        }

        if (synchStatusPanel != null) {
            synchStatusPanel.startRefreshing();
        }

        if (importStatusPanel != null) {
            importStatusPanel.startOCRefreshing();
        }
    }

    /**
     * The selected tasks come from the scheduled tasks panel, the only tab that shows these
     * buttons; SQL errors are rethrown unchecked. In every branch, a return ends the loop, so
     * later selected tasks are skipped.
     */
    private void button_actionPerformed(ActionEvent ae) {
        TaskDescriptor[] selectedTasks = null;
        try {
            selectedTasks = scheduledTasksPanel.getSelectedTasks();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        String actionCommand = ae.getActionCommand();
        // Stops at the first task that is already suspended. Confirmation is asked once per task,
        // and any answer but Yes stops the rest.
        if (actionCommand.equals("suspend")) {
            for (TaskDescriptor taskDescriptor : selectedTasks) {
                if (taskDescriptor.getStatus() == TaskStatus.SUSPENDED) return;
                if (JOptionPane.showConfirmDialog(this, Messages.get("SystemMonitorDialog.SuspendTaskWarning"),
                    Messages.get("SystemMonitorDialog.SuspendTask"), JOptionPane.YES_NO_OPTION) !=
                    JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    scheduledTasksPanel.suspendTask(environment, taskDescriptor);
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
                cmdSuspend.setEnabled(false);
                cmdNextDueTime.setEnabled(false);
            }
        } else if (actionCommand.equals("cancel")) {
            for (TaskDescriptor taskDescriptor : selectedTasks) {
                if (JOptionPane.showConfirmDialog(this, Messages.get("SystemMonitorDialog.CancelTaskWarning"),
                    Messages.get("SystemMonitorDialog.CancelTask"), JOptionPane.YES_NO_OPTION) !=
                    JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    scheduledTasksPanel.cancelTask(environment, taskDescriptor);
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
            }
        } else if (actionCommand.equals("resume")) {
            for (TaskDescriptor taskDescriptor : selectedTasks) {
                if (taskDescriptor.getStatus() != TaskStatus.SUSPENDED) return;
                try {
                    scheduledTasksPanel.resumeTask(environment, taskDescriptor);
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
                cmdSuspend.setEnabled(true);
                cmdNextDueTime.setEnabled(true);
            }
        } else if (actionCommand.equals("nextduetime")) {
            for (TaskDescriptor taskDescriptor : selectedTasks) {
                if (taskDescriptor.getStatus() != TaskStatus.PENDING) return;
                if (!setNextDueTime(taskDescriptor)) return;
            }
        } else if (actionCommand.equals("edit")) {
            for (TaskDescriptor taskDescriptor : selectedTasks) {
                if (taskDescriptor.getStatus() != TaskStatus.PENDING) return;
                if (!isTaskDescriptorEdited(taskDescriptor)) return;
            }
        }
    }

    /**
     * Each selected run is killed after its own confirmation. An audit message is then written
     * whose event code ends in the workflow id and whose text names the task run id. FewsException
     * is rethrown unchecked.
     */
    private void killTaskButton_actionPerformed(ActionEvent ae) {
        TaskRunDescriptor[] selectedTaskRuns = null;
        try {
            selectedTaskRuns = runningTasksPanel.getSelectedTaskRuns();
            assert !ObjectArrayUtils.containsNull(selectedTaskRuns);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        String actionCommand = ae.getActionCommand();
        if (actionCommand.equals(KILLTASKRUN_COMMAND)) {
            for (TaskRunDescriptor taskRunDescriptor : selectedTaskRuns) {
                // Any answer other than Yes stops the remaining runs.
                if (JOptionPane.YES_OPTION !=
                    JOptionPane.showConfirmDialog(this, Messages.get("SystemMonitorDialog.KillTaskRunWarning"),
                        Messages.get("SystemMonitorDialog.KillTaskRun"), JOptionPane.YES_NO_OPTION)) {
                    return;
                }
                try {
                    runningTasksPanel.killTaskRun(taskRunDescriptor);
                    AuditLoggingUtils.logAuditMessage(environment.getSession(),
                        "SYSLOG.OC.KillRunningTask." + taskRunDescriptor.getTaskDescriptor().getWorkflowId(),
                        AuditLoggingUtils.getEventCodeLogMessage("Killed task run id: '" +
                            taskRunDescriptor.getTaskRunDescriptor().getId() + "'"));
                } catch (FewsException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * The step length is taken only from a RelativeEquidistantTimeStep; any other time step counts
     * as 0. The dialog is placed a third of the width and half the height from this panel's
     * location. Its result is read as soon as setVisible returns.
     */
    private boolean setNextDueTime(TaskDescriptor taskDescriptor) {
        TaskScheduling scheduling = taskDescriptor.getScheduling();
        TimeStep timeStep = scheduling.getRepeatTimeStep();
        long currentStepMillis = (timeStep.getClass() == RelativeEquidistantTimeStep.class) ? timeStep.getStepMillis() : 0;
        long nextDueTime = scheduling.getNextDueTime();
        SetNextDueTimeDialog dialog = new SetNextDueTimeDialog(null, true);
        dialog.setTitle(Messages.get("SetTimesDialog.Title"));
        Point pnt = getLocation();
        int w = getWidth();
        int h = getHeight();
        pnt.translate(w / 3, h / 2);
        dialog.setLocation(pnt);
        dialog.setVisible(true);
        if (dialog.isCancelled()) {
            return false;
        }
        // The entered offset is turned into whole steps, rounded up. For example, with a 1 h step
        // and 1.5 h entered, ceil(1.5) gives 2 steps. With a step of 0, Integer.MIN_VALUE is
        // passed, and calculateNextDueTime then returns the due time unchanged.
        long newNextDueTime = calculateNextDueTime(nextDueTime,
            (currentStepMillis == 0) ? Integer.MIN_VALUE :
                (int) Math.ceil(((double) dialog.getMillis()) / currentStepMillis), currentStepMillis);

        TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
        try {
            // Stores a copy of the scheduling rebuilt around the new first due time;
            // DataStoreException is rethrown unchecked.
            taskDescriptors.setScheduling(taskDescriptor, scheduling.forNewFirstDueTime(newNextDueTime));
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        return true;
    }


    /**
     * Keeps the schedule's phase and moves the due time by whole steps. Example with a 1 h step
     * and now at 10:00: a due time of 10:30 gives floor(0.5) = 0, so 2 delta steps yield 12:30. A
     * due time of 09:30 gives floor(-0.5) = -1, so 2 delta steps yield 09:30 + 3 h = 12:30.
     */
    private static long calculateNextDueTime(long nextDueTime, int missedDeltaSteps, long currentStepMillis) {
        long currentTime = VirtualTime.currentTimeMillis();
        if (currentStepMillis == 0) return nextDueTime;

        long nearestIntegerStep = (long) Math.floor((nextDueTime - currentTime) / ((double) currentStepMillis));

        return nextDueTime + (missedDeltaSteps - nearestIntegerStep) * currentStepMillis;
    }

    /**
     * With a current step of 0 the due time is returned unchanged. Otherwise the previous due time
     * is nextDueTime minus the current step, and the result is that time plus the number of whole
     * new steps fitting into the time elapsed since it, plus 1 ms. newStepMillis must be positive,
     * which the caller checks.
     */
    private static long calculateNextDueTimeForNewStep(long nextDueTime, long currentStepMillis, long newStepMillis) {

        long currentTime = VirtualTime.currentTimeMillis();
        if (currentStepMillis == 0) return nextDueTime;

        // The cast applies to the floored value, and the division by the new step is then an
        // integer division.
        long nearestIntegerStep = (long) Math.floor(1.0 + currentTime - (nextDueTime - currentStepMillis)) / newStepMillis;

        return nextDueTime + nearestIntegerStep * newStepMillis - currentStepMillis;
    }

    /**
     * A positive new step gives an equidistant schedule anchored at the recomputed due time, and
     * the old and new intervals go to the audit log. Otherwise an irregular time step keeps the
     * existing due time. Both keep the given repeat-until time, and storage errors are logged
     * rather than rethrown.
     */
    private void setNewTimeStep(TaskDescriptor taskDescriptor, long newStepMillis, long rUntilTime) {
        TaskScheduling scheduling = taskDescriptor.getScheduling();
        TimeStep timeStep = scheduling.getRepeatTimeStep();
        long currentStepMillis = (timeStep.getClass() == RelativeEquidistantTimeStep.class) ? timeStep.getStepMillis() : 0;
        long nextDueTime = scheduling.getNextDueTime();

        TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();

        if (newStepMillis > 0) {
            long newNextDueTime = calculateNextDueTimeForNewStep(nextDueTime, currentStepMillis, newStepMillis);
            TaskScheduling newScheduling =
                new TaskScheduling(currentStepMillis, newNextDueTime,
                    RelativeEquidistantTimeStep.getInstance(newStepMillis, newNextDueTime), rUntilTime);
            try {
                taskDescriptors.setScheduling(taskDescriptor, newScheduling);
                AuditLoggingUtils.logAuditMessage(environment.getSession(),
                    "SYSLOG.OC.EditScheduledTask." + taskDescriptor.getWorkflowId(),
                    AuditLoggingUtils.getEventCodeLogMessage("Edit scheduled task with id: " + taskDescriptor.getId() +
                        ". Interval changed from '" + formatTimeSpan(currentStepMillis) + "' into '" + formatTimeSpan(newStepMillis) + "'"));
            } catch (DataStoreException e) {
                log.error(e);
            }

        } else {
            TaskScheduling newScheduling =
                new TaskScheduling(currentStepMillis, nextDueTime,
                    IrregularTimeStep.INSTANCE, rUntilTime);
            try {
                taskDescriptors.setScheduling(taskDescriptor, newScheduling);
            } catch (DataStoreException e) {
                log.error(e);
            }
        }
    }

    /**
     * The dialog is opened with the current step (0 for non-equidistant steps) and the
     * repeat-until time, formatted with the environment's date format. It returns false when
     * cancelled or when nothing changed.
     */
    private boolean isTaskDescriptorEdited(TaskDescriptor taskDescriptor) {
        TaskScheduling scheduling = taskDescriptor.getScheduling();
        TimeStep timeStep = scheduling.getRepeatTimeStep();
        long currentStepMillis = (timeStep.getClass() == RelativeEquidistantTimeStep.class) ? timeStep.getStepMillis() : 0;
        scheduling.getNextDueTime();
        EditTaskPropertiesDialog dialog =
            new EditTaskPropertiesDialog(null, true, currentStepMillis, scheduling.getRepeatUntilTime(), environment.getDateFormat());
        dialog.setTitle(Messages.get("EditTaskPropertiesDialog.Title"));
        Point pnt = getLocation();
        int w = getWidth();
        int h = getHeight();
        pnt.translate(w / 3, h / 2);
        dialog.setLocation(pnt);
        dialog.setVisible(true);
        if (dialog.isCancelled()) {
            return false;
        }

        long newTimeStep = dialog.getTimeStep();
        long rUntilTime = dialog.getRepeatUntilTime();

        //making repeat until time shorten
        if (rUntilTime < environment.getSystemTime()) {
            // A repeat-until time earlier than the system time is raised to the system time.
            rUntilTime = environment.getSystemTime();
        }

        // Saves only when a positive step was chosen or the repeat-until time differs. A step of 0
        // with a changed repeat-until time switches the task to an irregular time step.
        if (newTimeStep > 0 || rUntilTime != scheduling.getRepeatUntilTime()) {

            setNewTimeStep(taskDescriptor, newTimeStep, rUntilTime);

        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns "-" for 0 and for the long extremes, so an irregular schedule's zero step shows as a
     * dash in audit messages.
     */
    private String formatTimeSpan(long timeSpan) {
        if (timeSpan == Long.MIN_VALUE || timeSpan == Long.MAX_VALUE || timeSpan == 0)
            return "-";
        return TimeSpan.formatTimeSpanLocalized(timeSpan);
    }

    /**
     * Changes the title only when the panel sits in a plugin frame: the title plus four spaces and
     * the synchronizer profile description, or just the localised name when there is no
     * synchronizer.
     */
    private void displayLoginProfile() {
        Object parentFrame = WindowUtils.getParentFrame(this);
        if (!(parentFrame instanceof FewsExplorerPluginFrame))
            return;
        FewsExplorerPluginFrame frame = (FewsExplorerPluginFrame) parentFrame;

        Synchronizer synchronizer = environment.getSynchronizer();
        if (synchronizer != null) {
            String profileName = synchronizer.getProfile().getDescription();
            frame.setTitle(getTitle() + "    " + profileName);
        } else {
            frame.setTitle(Messages.get("SystemMonitorDialog.SystemMonitor"));
        }
    }

    /**
     * Operator-client tabs are inserted just after the log browser and any bulletin tabs, at index
     * 1 plus the number of bulletin panels; for example, both bulletin panels give index 3.
     */
    private void loadOperatorClientPanels() throws Exception {
        int firstTabIndex;
        if ((bulletinBoardPanel != null) && (bulletinBoardPanelPlus != null)) {
            firstTabIndex = 3;
        } else if ((bulletinBoardPanel == null) && (bulletinBoardPanelPlus == null)) {
            firstTabIndex = 1;
        } else {
            firstTabIndex = 2;
        }

        if (!useConfigManagerSettings) {
            liveStatusPanel = new LiveStatusPanel(environment);
            if (liveStatusPanel != null) {
                liveStatusPanel.setBackground(SwingPredefinedColor.GENERAL_BACKGROUND.getColor());
                MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.LiveSystemStatus"), liveStatusPanel, firstTabIndex);
                firstTabIndex++;
            }

            // If construction fails, the error is logged and the scheduled tab is left out, so its
            // buttons are never enabled.
            try {
                scheduledTasksPanel = new ScheduledTasksPanel(environment);
            } catch (Exception e) {
                log.error(e);
            }
            if (scheduledTasksPanel != null) {
                MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.ScheduledForecasts"),
                    scheduledTasksPanel, firstTabIndex);
                firstTabIndex++;
                // Column 0 of the selected row holds the task descriptor id. Cancel and suspend
                // follow the ScheduledTask permissions. A pending task with a visible workflow
                // enables edit and next-due-time; a suspended one enables only resume and clears
                // suspend. The flags start false for each event, so clearing the selection
                // disables all five buttons.
                scheduledTasksPanel.addSelectionListener(new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent event) {
                        boolean resume = false;
                        boolean cancel = false;
                        boolean suspend = false;
                        boolean nextDueTime = false;
                        boolean edit = false;
                        DefaultListSelectionModel listSelectionModel = (DefaultListSelectionModel) event.getSource();

                        for (ListSelectionListener listSelectionListener : listSelectionModel.getListSelectionListeners()) {
                            if (listSelectionListener instanceof JTable) {
                                JTable table = (JTable) listSelectionListener;
                                int selectedRow = table.getSelectedRow();
                                if (table.getSelectedRow() >= 0) {
                                    String taskDescriptorId = (String) table.getValueAt(selectedRow, 0);
                                    TaskDescriptor taskDescriptor = environment.getDataStore().getRuns().getTaskDescriptors().get(taskDescriptorId);
                                    // Ids that are not in the task descriptors are skipped, which
                                    // leaves every button disabled for that table.
                                    if (taskDescriptor == null)
                                        continue;
                                    try {
                                        if (taskDescriptor.getTaskProperties().getTaskType() instanceof ScheduledTask) {
                                            ScheduledTask scheduledTask = (ScheduledTask) taskDescriptor.getTaskProperties().getTaskType();
                                            cancel = scheduledTask.isCancelAllowed();
                                            suspend = scheduledTask.isSuspendAllowed();
                                        }
                                    } catch (Exception e) {
                                        log.error(e);
                                    }
                                    try {
                                        WorkflowDescriptor wfDescriptor = descriptors.get(taskDescriptor.getWorkflowId());
                                        boolean visibleRegionConfig = wfDescriptor != null && wfDescriptor.isVisible();
                                        if (taskDescriptor.getStatus() == TaskStatus.PENDING && visibleRegionConfig) {
                                            resume = false;
                                            edit = nextDueTime = true;
                                        } else if (taskDescriptor.getStatus() == TaskStatus.SUSPENDED && visibleRegionConfig) {
                                            resume = true;
                                            suspend = edit = nextDueTime = false;
                                        }

                                    } catch (Exception e) {
                                        log.error(e);
                                    }

                                }
                            }
                            cmdSuspend.setEnabled(suspend);
                            cmdCancel.setEnabled(cancel);
                            cmdResume.setEnabled(resume);
                            cmdEdit.setEnabled(edit);
                            cmdNextDueTime.setEnabled(nextDueTime);
                        }


                    }
                });
            }

            runningTasksPanel = new RunningTasksPanel(environment);
            MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.RunningForecasts"),
                runningTasksPanel, firstTabIndex);
            // Sets the running tab's mnemonic at the index it was just inserted at.
            tabbedPane.setMnemonicAt(firstTabIndex, MnemonicUtils.getMnemonic(Messages.get("SystemMonitorDialog.RunningForecasts")));
            firstTabIndex++;
            runningTasksPanel.addSelectionListener(this::runningTaskPanelSelectionListener);
        }

        // The synchronisation tab appears when a synchronizer exists or the system property
        // "mcMcSynchronizationTabVisible" is "true". This check sits outside the config manager
        // test, so it applies in that mode too.
        if (environment.getSynchronizer() != null
            || "true".equals(System.getProperty("mcMcSynchronizationTabVisible"))) {
            synchStatusPanel = new SynchStatusPanel(environment);
            MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.SynchronisationStatus"),
                synchStatusPanel, firstTabIndex);
        }

    }

    /**
     * The timer is stopped first, so no archive tab can be added while the panels are being
     * closed.
     */
    public void dispose() {
        disposables.dispose();
        closeDialog();
    }

    /**
     * Under the configuration management GUI, closing also disposes the window that held this
     * panel when the button was made. Otherwise the button is bound to this panel in docking mode,
     * or to the root pane.
     */
    public JButton getCloseButton() {
        Object topWindow = WindowUtils.findTopWindow();
        if (topWindow instanceof ConfigurationManagementGui) {
            Window viewDialog = WindowUtils.getContainingWindow(SystemMonitorDialog.this);
            return FewsDialogUtil.createCloseButton(getRootPane(), ae -> {
                SystemMonitorDialog.this.dispose();
                viewDialog.dispose();
            });
        } else if (dockingFramework) {
            return FewsDialogUtil.createCloseButton(this, ae -> SystemMonitorDialog.this.dispose());
        } else {
            return FewsDialogUtil.createCloseButton(getRootPane(), ae -> SystemMonitorDialog.this.dispose());
        }
    }

    /**
     * The help listener opens the "System Monitor" topic relative to the main window.
     */
    public JButton getHelpButton() {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    /**
     * An empty command list gives a hidden toolbar.
     */
    public JToolBar getToolBar(List<JButton> commandList) {
        JToolBar rowToolBar = FewsDialogUtil.getStandardCommandRow(commandList);
        rowToolBar.setVisible(!commandList.isEmpty());
        return rowToolBar;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Always true, so layout managers treat the preferred size as explicitly set.
     */
    @Override
    public boolean isPreferredSizeSet() {
        return true;
    }

    /**
     * Only has an effect when called before run, which reads the file while building the
     * configuration.
     */
    public void setConfigFile(ConfigFile configFile) {
        this.displayConfigFile = configFile;
    }

    /**
     * Selects the tab named by the segment's display component id, or the default tab when there
     * is none.
     */
    public void setSegment(SegmentNode segment) {
        selectDefaultTab(getRequiredTabId(segment));
    }

    /**
     * Returns null when the segment or its node is missing; selectDefaultTab then falls back to
     * the configured default tab.
     */
    private static String getRequiredTabId(SegmentNode segment) {
        if (segment == null) {
            return null;
        }
        if (segment.getNode() == null) {
            // Segment node not available at this time.
            return null;
        }
        return segment.getNode().getDisplayConfigComponentId();
    }


}
