/*
 * Builds and runs a tabbed Swing monitor panel that holds log, bulletin board, task,
 * synchronisation, import and archive status views. Which tabs exist depends on a
 * SystemMonitorConfiguration, the client type, and whether the run argument asks for config
 * manager settings. run must come first: it stores the environment, builds the configuration,
 * calls init to create the tabs and command buttons, then starts a timer and the panels'
 * refreshing. Selection listeners on the task tables enable the command buttons, and tab changes
 * decide which buttons are visible and which is the root pane default. The button handlers confirm
 * with the user, then act on tasks through the panels and the data store, and dispose stops the
 * timer and closes every panel that was created.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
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

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.fews.common.colors.PredefinedColor;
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
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskScheduling;
import nl.ixvodex.fews.system.data.runs.TaskStatus;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* <p>Title: Live system monitor </p>
*/
public class SystemMonitorDialog extends JPanel implements FewsExplorerPlugin, TitleProvider, ConfigFileConsumer, 
                                            ActivatedConsumer, TaskRunSelectionConsumer, SegmentSelectionConsumer {

    /**
     * Shared logger; failures in the selection listeners and data store errors while changing a
     * schedule are written here instead of being shown to the user.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Given to the kill button in init and compared again in killTaskButton_actionPerformed; the
     * two uses must stay equal or the handler does nothing.
     */
    private static final String KILLTASKRUN_COMMAND = "killtaskrun";

    /**
     * Set by run before init; every panel and every data store lookup reads it, so nothing here
     * works before run has been called.
     */
    private FewsEnvironment environment;

    /**
     * Optional display config; it stays null when setConfigFile was not called and the lookup in
     * run finds no file.
     */
    private ConfigFile displayConfigFile;
    /**
     * The tab panels are created only for the tabs that init and loadOperatorClientPanels decide
     * to show, so any of them may stay null; closeDialog, startRefreshing and
     * tabbedPaneStateChange check each one for null before use.
     */
    private LiveStatusPanel liveStatusPanel;
    private ScheduledTasksPanel scheduledTasksPanel;
    private RunningTasksPanel runningTasksPanel;
    private BatchTasksPanel batchTasksPanel;
    private LogBrowserPanel logBrowserPanel;
    /**
     * Created later from refreshTimer through createArchivePanel, and only when the archive
     * version passes the check there.
     */
    private ArchiveStatusPanel archiveStatusPanel;
    /**
     * Set once addArchivePanel reaches a final answer, either no archive configured or a finished
     * version check; until then refreshTimer keeps calling addArchivePanel on every tick.
     */
    private final AtomicBoolean archivePanelAdded = new AtomicBoolean(false);
	/**
	 * Read once from the global property "docking", defaulting to true; getCloseButton uses it to
	 * bind the close button either to this panel or to its root pane.
	 */
	private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);
    private BulletinBoardPanel bulletinBoardPanel;
    private BulletinBoardPanelPlus bulletinBoardPanelPlus;
    private SynchStatusPanel synchStatusPanel;
    private ImportStatusPanel importStatusPanel;

    /**
     * The command buttons are created hidden and disabled in init; tabbedPaneStateChange decides
     * which are visible and the table selection listeners decide which are enabled.
     */
    private JButton cmdCancel;
    private JButton cmdSuspend;
    private JButton cmdResume;
    private JButton cmdEdit;
    private JButton cmdNextDueTime;
    private JButton cmdKillTaskRun;

    JPanel contentPanel = new JPanel();
    JTabbedPane tabbedPane = new JTabbedPane();    
    /**
     * Holds the root pane default button captured by getDefaultButton; tabbedPaneStateChange
     * restores it for tabs that have no default button of their own.
     */
    JButton defaultDialogButton = null;
    /**
     * Built in run from the data store, region config and display config; init reads it to decide
     * which optional tabs exist and how they are named.
     */
    SystemMonitorConfiguration systemMonitorConfiguration;
    /**
     * True when the run argument contains "configmanager"; it suppresses the batch, running, live,
     * scheduled and import tabs and makes closeDialog dispose the containing window.
     */
    private boolean useConfigManagerSettings = false;

    /**
     * Workflow descriptors from the region config; the scheduled task listener looks up a task's
     * workflow here and enables edit and resume only for visible workflows.
     */
    private WorkflowDescriptors descriptors;
    /**
     * True from the end of run until dispose; isAlive reports it.
     */
    private boolean alive;
    private String title = Messages.get("SystemMonitorDialog.SystemMonitor");;

    @Override
    public void setTaskRunSelection(TaskRunSelection selection) {
        logBrowserPanel.setTaskRunDescriptor(selection.getTaskRunDescriptor());
    }

    /**
     * Help listener for this monitor's topic on the main window; getHelpButton wraps it in a
     * button.
     */
    public static ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(
            App.getMainWindow(), 4, "System Monitor");
    }

    /**
     * Puts the buttons into the toolbar in a fixed order: kill, cancel, suspend, resume, edit,
     * next due time. The buttons must already exist, so this is called at the end of init. The
     * list always has six entries, so getToolBar leaves the bar visible while the buttons
     * themselves stay hidden until a matching tab is selected.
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

    public JButton getDefaultButton() {
        // Captures the root pane's current default before handing back the log browser's default,
        // so tabbedPaneStateChange can fall back to it; getRootPane() is dereferenced here, which
        // is why init calls this only once a root pane exists.
        defaultDialogButton = getRootPane().getDefaultButton();
        return logBrowserPanel.getDefaultButton();
    }

    public void closeDialog() {
        // Closes each panel that was created and skips the null ones; dispose calls this after it
        // has stopped refreshTimer.
        if ( logBrowserPanel != null ) {
            logBrowserPanel.close();
        }
        if ( bulletinBoardPanel != null ) {
            bulletinBoardPanel.close();
        }
        if( bulletinBoardPanelPlus != null ) {
        	bulletinBoardPanelPlus.close();
        }
        if ( liveStatusPanel != null ) {
            liveStatusPanel.close();
        }
        if ( scheduledTasksPanel != null ) {
            scheduledTasksPanel.close();
        }
        if ( runningTasksPanel != null ) {
            runningTasksPanel.close();
        }
        if ( batchTasksPanel != null ) {
            batchTasksPanel.close();
        }
        if ( synchStatusPanel != null ) {
            synchStatusPanel.close();
        }
        if ( importStatusPanel != null ) {
            importStatusPanel.close();
        }
        if ( archiveStatusPanel != null ) {
            archiveStatusPanel.close();
        }
        // In config manager mode the monitor lives in its own window, so that window is disposed
        // along with the panels.
        if ( useConfigManagerSettings ) {
            WindowUtils.getContainingWindow(SystemMonitorDialog.this).dispose();
        }

    }

    /**
     * The order of steps matters: the buttons are made before getCommandRow adds them at the end,
     * the log browser is always tab 0, and tabIndex tracks the index of the last tab added so
     * mnemonics and tooltips reach the right tab.
     */
    private void init() throws Exception {
        this.setLayout(new BorderLayout());
        this.add(contentPanel, BorderLayout.CENTER);

        CardLayout layout = new CardLayout();
        layout.setHgap(10);
        layout.setVgap(10);
        contentPanel.setLayout(layout);
        contentPanel.setLayout(new BorderLayout());
        // Fixes the content size at 1000 by 500; run later pins the maximum size to the resulting
        // preferred size.
        contentPanel.setPreferredSize(new Dimension(1000, 500));

        // The five scheduled-task buttons share button_actionPerformed, which tells them apart by
        // their action command, while the kill button has its own handler.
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

        contentPanel.add(tabbedPane, BorderLayout.CENTER);

        JFrame parentFrame = WindowUtils.getParentFrame(this);

        // Index of the most recently added tab, starting at 0 for the log browser; each optional
        // tab increments it before its mnemonic and tooltip are set at that index.
        int tabIndex = 0;

        // add Log browser, visible in all cases
        logBrowserPanel = new LogBrowserPanel(parentFrame);
        // Only an explorer environment has an active explorer config, which supplies the setting
        // for the unacknowledged-warnings icon.
        if (environment instanceof FewsExplorerEnvironment) {
            logBrowserPanel.setShowIconForUnacknowledgedWarnings(((FewsExplorerEnvironment)environment)
                    .getActiveExplorerConfig().getShowIconForUnacknowledgedWarnings());
        }
        MnemonicUtils.addTab(tabbedPane, logBrowserPanel, Messages.get("SystemMonitorDialog.LogBrowser"));
        logBrowserPanel.initialize(environment);

        // Worked case: with the bulletin board available, tabbedPane.add appends it at index 1 and
        // tabIndex goes from 0 to 1, so setMnemonicAt and setToolTipTextAt target the new tab.
        if ( systemMonitorConfiguration.isBulletinBoardTabAvailable() ) {
            bulletinBoardPanel = new BulletinBoardPanel(parentFrame);
            tabbedPane.add(bulletinBoardPanel, systemMonitorConfiguration.getBulletinBoardTabName());
            tabIndex++;
            if ( systemMonitorConfiguration.hasBulletinBoardTabMnemonic() ) {
                tabbedPane.setMnemonicAt(tabIndex, systemMonitorConfiguration.getBulletinBoardTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(tabIndex, systemMonitorConfiguration.getBulletinBoardTabName());
            bulletinBoardPanel.initialize(environment);
        }
        
        if ( systemMonitorConfiguration.isBulletinBoardPlusTabAvailable() ) {
            // The plus board receives its constraints, templates, event codes, users, default
            // segment node, area and forecaster note elements from the configuration before
            // initialize is called.
            bulletinBoardPanelPlus = new BulletinBoardPanelPlus(parentFrame);
            bulletinBoardPanelPlus.setLogEventConstraints(systemMonitorConfiguration.getLogEventConstraints());
            bulletinBoardPanelPlus.setTemplates(systemMonitorConfiguration.getBulletinBoardPlusTabTemplates());
            bulletinBoardPanelPlus.setEventCodes(systemMonitorConfiguration.getBulletinBoardPlusTabEventCodes());
            bulletinBoardPanelPlus.setUsers(systemMonitorConfiguration.getBulletinBoardPlusTabUsers());
            bulletinBoardPanelPlus.setDefaultSegmentNodeId(systemMonitorConfiguration.getTopologyNodeId());
            bulletinBoardPanelPlus.setDefaultAreaId(systemMonitorConfiguration.getAreaId());
            bulletinBoardPanelPlus.setForecasterNotesElements(systemMonitorConfiguration.getForecasterNotesElements());
            tabbedPane.add(bulletinBoardPanelPlus, systemMonitorConfiguration.getBulletinBoardPlusTabName());
            tabIndex++;
            if ( systemMonitorConfiguration.hasBulletinBoardPlusTabMnemonic() ) {
                tabbedPane.setMnemonicAt(tabIndex, systemMonitorConfiguration.getBulletinBoardPlusTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(tabIndex, systemMonitorConfiguration.getBulletinBoardPlusTabName());
            bulletinBoardPanelPlus.initialize(environment);
        }

        // For the operator client, loadOperatorClientPanels inserts its tabs after the bulletin
        // tabs using its own index. tabIndex is then resynced to the last tab so the import tab's
        // mnemonic and tooltip still land on the right index.
        if ( environment.getClientType() == ClientType.OC ) {
            loadOperatorClientPanels();
            tabIndex = tabbedPane.getTabCount() - 1;
        }
        else {
            // add Batch Forecasts and Running Forecasts tab, only if no config manager is used
            if (!useConfigManagerSettings) {
                // Outside the operator client, batch and running tabs follow the bulletin tabs,
                // but only when not in config manager mode.
                batchTasksPanel = new BatchTasksPanel(environment);
                MnemonicUtils.addTab(tabbedPane, batchTasksPanel, Messages.get("SystemMonitorDialog.BatchForecasts"));
                tabIndex++;
                runningTasksPanel = new RunningTasksPanel(environment);
                // Inserted at the incremented index, which is directly after the batch tab.
                MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.RunningForecasts"), runningTasksPanel, tabIndex);
                tabIndex++;
                //add listener (to set state kill button)
                runningTasksPanel.addSelectionListener(this::runningTaskPanelSelectionListener);
            }
        }

        // The import status tab is only added outside config manager mode, using the default and
        // extra time thresholds from the configuration.
        if ( systemMonitorConfiguration.isImportStatusTabAvailable() && ! useConfigManagerSettings ) {
            importStatusPanel = new ImportStatusPanel(environment, systemMonitorConfiguration.getDefaultTimeThresholds(),
                systemMonitorConfiguration.getExtraTimeThresholds());
            tabbedPane.add(importStatusPanel, systemMonitorConfiguration.getImportStatusTabName());
            tabIndex++;
            if ( systemMonitorConfiguration.hasImportStatusTabMnemonic() ) {
                tabbedPane.setMnemonicAt(tabIndex, systemMonitorConfiguration.getImportStatusTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(tabIndex, systemMonitorConfiguration.getImportStatusTabName());
        }

         // Registered after all tabs are added, so selection changes made while building them
         // never reach tabbedPaneStateChange; the buttons stay hidden until a tab change,
         // including one made by selectDefaultTab below.
         tabbedPane.addChangeListener(SystemMonitorDialog.this::tabbedPaneStateChange);

        this.add(getCommandRow(), BorderLayout.SOUTH);

        // The root pane is null while the panel is not yet inside a window; in that case no
        // default button is set here.
        JRootPane rootPane = this.getRootPane();
        if (rootPane != null) {
            rootPane.setDefaultButton(getDefaultButton());
        }

        // Preselects the tab named by the segment selected at startup; a segment without a node or
        // component id falls back to the configured default tab.
        if (environment.getSegmentSelection() != null) {
            selectDefaultTab(getRequiredTabId(environment.getSegmentSelection().getSelectedSegment()));
        }
    }

    /**
     * Looks at every JTable registered on the event's selection model and reads the task run id
     * from column 1 of the selected row. Kill is allowed only for an existing descriptor whose
     * task type is a SingleTask and whose user id passes FewsSqlUtils.matchesUserId. killAllowed
     * is never reset inside the loop, so once any table yields true the button stays enabled for
     * this event.
     */
    private void runningTaskPanelSelectionListener(ListSelectionEvent event) {
        boolean killAllowed = false;
        for (ListSelectionListener listener : ((DefaultListSelectionModel) event.getSource()).getListSelectionListeners()) {
            if (listener instanceof JTable) {
                JTable table = (JTable) listener;
                int index = table.getSelectedRow();
                if (index >= 0) {
                    String taskRunId = (String) table.getValueAt(index, 1);
                    TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
                    TaskDescriptor taskDescriptor = taskDescriptors.get(taskRunId);
                    try {
                        if ( null != taskDescriptor && taskDescriptor.getTaskProperties().getTaskType() instanceof SingleTask &&
                             FewsSqlUtils.matchesUserId(taskDescriptor.getTaskProperties().getUserId()) ) {
                                killAllowed = true;
                        }
                    } catch (Exception e) {
                        // A failure while reading the task properties is logged and leaves
                        // killAllowed as it was, so the button stays disabled unless another table
                        // allowed it.
                        log.error(e);
                    }
                }
            }
            cmdKillTaskRun.setEnabled(killAllowed);
        }
    }

    /**
     * Parses the environment's archive version as a float and adds the tab only when it exceeds
     * the fixed threshold. A version that does not parse leaves archiveStatusPanel null, so
     * closeDialog skips it.
     */
    private void createArchivePanel() {
        try{
            if(Float.parseFloat(environment.getArchiveVersion()) > 2017.01f) {
                archiveStatusPanel = new ArchiveStatusPanel(environment);
                // Appended after all other tabs with a literal title, and it starts refreshing at
                // once because startRefreshing has already run.
                tabbedPane.add(archiveStatusPanel,"Archive Server Status");
                archiveStatusPanel.startRefreshing();
            }
        }
        catch(NumberFormatException ex){
            archiveStatusPanel = null;
        }
    }

    private void addArchivePanel() {
        // With no archive configured the job is finished without a panel, so the flag is set and
        // the timer stops retrying.
        if(environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE){
            archivePanelAdded.set(true);
            return;
        }
        // While the server is not connected or its version check is still pending, the method
        // returns without setting the flag, so the next timer tick tries again.
        if(!ArchiveServer.isConnected()){
            return;
        }
        if(!ArchiveServer.isVersionCheckDone()){
            return;
        }
        // Once the version check is done, the panel is created on a match or a debug message is
        // logged otherwise, and the flag is set in both cases.
        if(ArchiveServer.isVersionMatched()){
            createArchivePanel();
        }
        else if(log.isDebugEnabled()) {
            log.debug(nl.ixvodex.fews.gui.plugin.forecast.Messages.get("ForecastDialog.ArchiveNotVersionMatched"));
        }
        archivePanelAdded.set(true);
    }

    /**
     * The five scheduled-task buttons are shown only on the scheduled tab and the kill button only
     * on the running tab; visibility leaves enablement alone, since the selection listeners set
     * that.
     */
    private void tabbedPaneStateChange(ChangeEvent event) {
        Component component = ((JTabbedPane) event.getSource()).getSelectedComponent();

        cmdCancel.setVisible(component instanceof ScheduledTasksPanel);
        cmdSuspend.setVisible(component instanceof ScheduledTasksPanel);
        cmdResume.setVisible(component instanceof ScheduledTasksPanel);
        cmdEdit.setVisible(component instanceof ScheduledTasksPanel);
        cmdNextDueTime.setVisible(component instanceof ScheduledTasksPanel);
        cmdKillTaskRun.setVisible(component instanceof RunningTasksPanel);

        // The bulletin panels get doActionsOnLostFocus on every tab change in which they are not
        // the selected tab, not only when they are the tab being left.
        if (!(component instanceof BulletinBoardPanel) && bulletinBoardPanel != null) {
            bulletinBoardPanel.doActionsOnLostFocus();
        }
        if (!(component instanceof BulletinBoardPanelPlus) && bulletinBoardPanelPlus != null) {
            bulletinBoardPanelPlus.doActionsOnLostFocus();
        }

        // Each tab with its own default button installs it on the root pane, and a null default
        // keeps whatever was set before. Other tabs restore defaultDialogButton when it is not
        // null.
        if ( component instanceof LogBrowserPanel ) {
            if(logBrowserPanel.getDefaultButton() != null) {
               getRootPane().setDefaultButton(logBrowserPanel.getDefaultButton());
            }
        }
        else if (component instanceof BulletinBoardPanel ) {
            if ( bulletinBoardPanel.getDefaultButton() != null ) {
               getRootPane().setDefaultButton(bulletinBoardPanel.getDefaultButton());
            }
        }
        else if (component instanceof BulletinBoardPanelPlus ) {
            if ( bulletinBoardPanelPlus.getDefaultButton() != null ) {
               getRootPane().setDefaultButton(bulletinBoardPanelPlus.getDefaultButton());
            }
        }
        else if (component instanceof BatchTasksPanel ) {
            if ( batchTasksPanel.getDefaultButton() != null ) {
               getRootPane().setDefaultButton(batchTasksPanel.getDefaultButton());
            }
        }
        else if ( defaultDialogButton != null ) {
           getRootPane().setDefaultButton(defaultDialogButton);
        }
    }

    /** Run Plugin
     */
    public void run(final FewsEnvironment env, String argument) throws Exception {

        // The environment is required; a null argument simply means no config manager mode.
        if (env == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }
        if (argument != null) {
            useConfigManagerSettings = (argument.indexOf("configmanager") > -1);
        }

        environment = env;

        // A config file injected earlier through setConfigFile takes precedence over the lookup,
        // and a missing file lets run continue with a null display config.
        if (displayConfigFile == null) {
          try {
            displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, SystemMonitorDialog.class);
          }
          catch (FileNotFoundException fnfe) {
            // the display config file is optional
          }
        }
        // The configuration and workflow descriptors must exist before init, because init builds
        // tabs from them and the scheduled task listener reads descriptors.
        RegionConfig regionConfig=environment.getRegionConfig();
        systemMonitorConfiguration = new SystemMonitorConfiguration(environment.getDataStore(), regionConfig, displayConfigFile);
        descriptors=regionConfig.getWorkflowDescriptors();
        init();

        displayLoginProfile();

        // Pins the maximum size to the preferred size that init's content and toolbar produced.
        this.setMaximumSize(this.getPreferredSize());

        // Starts polling for the archive tab; alive becomes true only after init has built
        // everything.
        refreshTimer.start();
        alive = true;

        startRefreshing();

    }

    private void selectDefaultTab(String tabId) {
        // An explicit tabId wins over the configured default tab, and when both are null nothing
        // is selected.
        if (tabId == null && systemMonitorConfiguration.getDefaultSelectedTab() == null) { return; }
        String tag = tabId != null ? tabId : systemMonitorConfiguration.getDefaultSelectedTab();
        if (tag == null) { return; }
        // Compares the tag case-insensitively with each tab component's simple class name after
        // TextUtils.replaceFirst takes out "Panel". The first match is selected and fires
        // tabbedPaneStateChange, and no match leaves the selection unchanged.
        int count = tabbedPane.getComponentCount();
        for (int i=0; i<count; i++) {
            Component tabComponent = tabbedPane.getComponentAt(i);
            String tabName = TextUtils.replaceFirst(tabComponent.getClass().getSimpleName(), "Panel", "");
            if ( tag.equalsIgnoreCase(tabName) ) {
                tabbedPane.setSelectedComponent(tabComponent);
                return;
            }
        }
    }

    public void onActivated(final String tabId) {
        // A null tab id falls back to the configured default tab in selectDefaultTab.
        selectDefaultTab(tabId);
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        // Only makes the panel visible; it does not raise its window.
        setVisible(true);
    }

    /**
     * A Swing timer firing every 300 ms on the event dispatch thread. After archivePanelAdded is
     * set, each tick returns at once, and only dispose stops the timer.
     */
    Timer refreshTimer = new Timer(300, new ActionListener(){
        @Override
        public void actionPerformed(ActionEvent e) {
            if(archivePanelAdded.get()) {
                return;
            }
            addArchivePanel();
        }
    });

    private void startRefreshing() {
        // Starts periodic refresh on each status panel that exists; the import panel uses
        // startOCRefreshing and the archive panel starts its own refreshing when it is created.
        if ( liveStatusPanel != null ) {
            liveStatusPanel.startRefreshing();
        }
        if ( scheduledTasksPanel != null ) {
            scheduledTasksPanel.startRefreshing();
        }
        if ( runningTasksPanel != null ) {
            runningTasksPanel.startRefreshing();
        }
        if ( synchStatusPanel != null ) {
            synchStatusPanel.startRefreshing();
        }
        if ( importStatusPanel != null ) {
            importStatusPanel.startOCRefreshing();
        }
    }

    /**
     * Applies the button's action command to each selected scheduled task in turn. A task failing
     * the status check, a declined confirmation or a false result ends the whole loop, so later
     * selected tasks are skipped. SQL and data store errors are rethrown as RuntimeException,
     * which also stops the loop.
     */
    private void button_actionPerformed(ActionEvent e) {
      TaskDescriptor[] taskDescriptors = null;
      try {
          taskDescriptors = scheduledTasksPanel.getSelectedTasks();
      } catch (SQLException ex) {
          throw new RuntimeException(ex);
      }
      String command = e.getActionCommand();
      // Suspend stops at the first task that is already suspended and asks for confirmation for
      // each task; after each suspend, suspend and next due time are disabled to match the new
      // state.
      if(command.equals("suspend")){
        for (TaskDescriptor taskDescriptor : taskDescriptors) {
            if (taskDescriptor.getStatus() == TaskStatus.SUSPENDED)
                return;
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, Messages.get(
                    "SystemMonitorDialog.SuspendTaskWarning"),
                    Messages.get("SystemMonitorDialog.SuspendTask"),
                    JOptionPane.YES_NO_OPTION))
                return;
            try {
                scheduledTasksPanel.suspendTask(environment, taskDescriptor);
                cmdSuspend.setEnabled(false);
                cmdNextDueTime.setEnabled(false);
            } catch (DataStoreException ex) {
                throw new RuntimeException(ex);
            }
        }
      }
      else if(command.equals("cancel")){
          // Cancel asks for confirmation per task without any status check, and the first "No"
          // stops the rest.
          for (TaskDescriptor taskDescriptor : taskDescriptors) {
              if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, Messages.get(
                      "SystemMonitorDialog.CancelTaskWarning"),
                      Messages.get("SystemMonitorDialog.CancelTask"),
                      JOptionPane.YES_NO_OPTION))
                  return;
              try {
                  scheduledTasksPanel.cancelTask(environment, taskDescriptor);
              } catch (DataStoreException ex) {
                  throw new RuntimeException(ex);
              }
          }
      }
      else if(command.equals("resume")){
          // Resume stops at the first task that is not suspended, and after each resume it
          // re-enables suspend and next due time.
          for (TaskDescriptor taskDescriptor : taskDescriptors) {
              if (taskDescriptor.getStatus() != TaskStatus.SUSPENDED)
                  return;
              try {
                  scheduledTasksPanel.resumeTask(environment, taskDescriptor);
                  cmdSuspend.setEnabled(true);
                  cmdNextDueTime.setEnabled(true);
              } catch (DataStoreException ex) {
                  throw new RuntimeException(ex);
              }
          }
      }
      else if(command.equals("nextduetime")){
          // Next due time applies only to pending tasks; setNextDueTime returns false when its
          // dialog is cancelled, which ends the loop.
          for (TaskDescriptor taskDescriptor : taskDescriptors) {
              if (taskDescriptor.getStatus() != TaskStatus.PENDING)
                  return;
              if(!setNextDueTime(taskDescriptor))
                  return;
          }
      }
      else if(command.equals("edit")){
          // isTaskDescriptorEdited returns false both when its dialog is cancelled and when
          // nothing changed, and either ends the loop.
          for (TaskDescriptor taskDescriptor : taskDescriptors) {
              if (taskDescriptor.getStatus() != TaskStatus.PENDING)
                  return;
              if(!isTaskDescriptorEdited(taskDescriptor))
                  return;
          }
      }
    }


    /**
     * Kills each selected run after its own confirmation and stops at the first "No". After each
     * kill it writes an audit message whose event code ends in the task's workflow id and whose
     * text names the run id. A FewsException from the kill or the audit call becomes a
     * RuntimeException and skips the remaining runs.
     */
    private void killTaskButton_actionPerformed(ActionEvent e) {
        TaskRunDescriptor[] taskRunDescriptors = null;
        try {
            taskRunDescriptors = runningTasksPanel.getSelectedTasks();
            // The null check runs only when JVM assertions are enabled.
            assert !ObjectArrayUtils.containsNull(taskRunDescriptors);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        String command = e.getActionCommand();
        if (command.equals(KILLTASKRUN_COMMAND)) {
            for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
                int optionValue = JOptionPane.showConfirmDialog(this, Messages.get("SystemMonitorDialog.KillTaskRunWarning"), Messages.get("SystemMonitorDialog.KillTaskRun"), JOptionPane.YES_NO_OPTION);
                if ( JOptionPane.YES_OPTION != optionValue ) {
                    return;
                }
                try {
                    runningTasksPanel.killTaskRun(taskRunDescriptor);
                    String eventCode = "SYSLOG.OC.KillRunningTask." +
                            taskRunDescriptor.getTaskDescriptor().getWorkflowId();
                    String logMessage = AuditLoggingUtils.getEventCodeLogMessage("Killed task run id: '" +
                            taskRunDescriptor.getTaskRunDescriptor().getId() + "'");
                    AuditLoggingUtils.logAuditMessage(environment, eventCode, logMessage);

                } catch (FewsException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    private boolean setNextDueTime(TaskDescriptor taskDescriptor){
        // Only a RelativeEquidistantTimeStep provides a step length; any other step uses 0, which
        // makes calculateNextDueTime keep the old due time.
        TaskScheduling scheduling=taskDescriptor.getScheduling();
        long taskDescriptorTimeStepMillis;
        TimeStep timeStep=scheduling.getRepeatTimeStep();
        if(timeStep.getClass()==RelativeEquidistantTimeStep.class)
            taskDescriptorTimeStepMillis=timeStep.getStepMillis();
        else
            taskDescriptorTimeStepMillis=0;

        long oldNextDueTimeMillis=scheduling.getNextDueTime();

        SetNextDueTimeDialog setNextDueTime = new SetNextDueTimeDialog(null, true);
        setNextDueTime.setTitle(Messages.get("SetTimesDialog.Title"));

        Point p = getLocation();
        int panelWidth=getWidth();
        int panelHeight=getHeight();
        // getLocation is relative to the parent container, and the dialog is offset a third of the
        // width right and half the height down from it.
        p.translate(panelWidth / 3, panelHeight / 2);
        setNextDueTime.setLocation(p);
        // The result is read right after setVisible, so this relies on the dialog blocking until
        // it is closed.
        setNextDueTime.setVisible(true);
        if (setNextDueTime.isCancelled())
           return false;

        // Integer.MIN_VALUE marks "no factor", and it is never used because calculateNextDueTime
        // returns early when the step is 0. Worked case: a 1 hour step and an entered 90 minutes
        // give ceil(1.5) = 2 steps.
        int multiplicationFactor = Integer.MIN_VALUE;
        if(taskDescriptorTimeStepMillis != 0)
            multiplicationFactor = (int) Math.ceil((double) setNextDueTime.getMillis() / taskDescriptorTimeStepMillis);
        long newNextDueTimeMillis = calculateNextDueTime(oldNextDueTimeMillis, multiplicationFactor, taskDescriptorTimeStepMillis);

        TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
        try {
            // The new scheduling from forNewFirstDueTime is stored through setScheduling, and true
            // is returned only after it is stored.
            scheduling=scheduling.forNewFirstDueTime(newNextDueTimeMillis);
            taskDescriptors.setScheduling(taskDescriptor,scheduling);
            return true;
        } catch (DataStoreException ex) {
            throw new RuntimeException (ex);
        }
    }

    private static long calculateNextDueTime(long oldNextDueTimeMillis, int multiplicationFactor, long timeStepMillis){
        // Keeps the old due time's position on the step grid and places it about factor steps
        // ahead of now. Worked case with a 1 h step and factor 2: old = now + 30 min gives 0 whole
        // steps ahead, so the result is old + 2 h = now + 2 h 30. Old = now + 2 h 30 gives 2 whole
        // steps ahead, so the result stays now + 2 h 30. The division is on longs and truncates
        // toward zero before Math.floor sees it.
        long nextDueTimeMillis=VirtualTime.currentTimeMillis();
        if(timeStepMillis == 0l)
            return oldNextDueTimeMillis;
        long newNextDueTimeMillis = (multiplicationFactor - (long) Math.floor((oldNextDueTimeMillis - nextDueTimeMillis) / timeStepMillis)) * timeStepMillis + oldNextDueTimeMillis;
        return newNextDueTimeMillis;
    }

    /**
     * Anchors on the previous scheduled run, which is the old due time minus the old step, and
     * returns the first multiple of the new step after now. Worked case: old step 60 min, old due
     * = now + 20 min, so the previous run was now − 40 min. A new step of 30 min gives 40/30 = 1,
     * multiplier 2, result now + 20 min; a new step of 15 min gives 40/15 = 2, multiplier 3,
     * result now + 5 min. With an old step of 0 the old due time is returned unchanged.
     */
    private static long calculateNextDueTimeForNewStep(long oldNextDueTime, long oldStepMillis, long newStepMillis){
        long currentTimeMillis = VirtualTime.currentTimeMillis();
        if(oldStepMillis == 0l)
            return oldNextDueTime;

        long prevSchedRunTime = oldNextDueTime - oldStepMillis;

        double schedMultiplier = Math.floor(1 + (currentTimeMillis - prevSchedRunTime) / newStepMillis);
        long newNextDueTimeMillis = (long)schedMultiplier * newStepMillis + prevSchedRunTime;

        return newNextDueTimeMillis;
    }

    /**
     * A positive new step stores a recalculated due time with an equidistant step anchored on it
     * and writes an audit message comparing old and new intervals. Zero or less stores an
     * irregular time step that keeps the old due time, so only the repeat-until time changes, and
     * no audit message is written. Data store errors are only logged here, unlike in the button
     * handlers.
     */
    private void setNewTimeStep(TaskDescriptor taskDescriptor, long newTimeStep, long newRepeatUntilTimeInMs){
        long oldTimeStepMillis = 0;
        TaskScheduling scheduling = taskDescriptor.getScheduling();
        TimeStep timeStep = scheduling.getRepeatTimeStep();
        if(timeStep.getClass()==RelativeEquidistantTimeStep.class) {
            oldTimeStepMillis = timeStep.getStepMillis();
        }
        long oldNextDueTime=scheduling.getNextDueTime();
        TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
        if(newTimeStep > 0) {
            long newNextDueTime = calculateNextDueTimeForNewStep(oldNextDueTime, oldTimeStepMillis, newTimeStep);
            TaskScheduling newNextScheduling = new TaskScheduling(oldTimeStepMillis, newNextDueTime,
                    RelativeEquidistantTimeStep.getInstance(newTimeStep, newNextDueTime),newRepeatUntilTimeInMs);
            try {
                taskDescriptors.setScheduling(taskDescriptor, newNextScheduling);
                String schedId = "SYSLOG.OC.EditScheduledTask." + taskDescriptor.getWorkflowId();
                String logMessage = AuditLoggingUtils.getEventCodeLogMessage("Edit scheduled task with id: " +
                        taskDescriptor.getId() + ". Interval changed from '" +
                        formatTimeSpan(oldTimeStepMillis) + "' into '" + formatTimeSpan(newTimeStep) + "'");
                AuditLoggingUtils.logAuditMessage(environment, schedId, logMessage);
            } catch (DataStoreException e) {
                log.error(e);
            }
        }
        else {
            TaskScheduling newNextScheduling = new TaskScheduling(oldTimeStepMillis, oldNextDueTime,
                    IrregularTimeStep.INSTANCE,newRepeatUntilTimeInMs);
            try {
                taskDescriptors.setScheduling(taskDescriptor, newNextScheduling);
            } catch (DataStoreException e) {
                log.error(e);
            }
        }
    }

    /**
     * Opens the edit dialog prefilled with the current step (0 when not equidistant), the
     * repeat-until time and the environment's date format. It returns true only when
     * setNewTimeStep was called.
     */
    private boolean isTaskDescriptorEdited(TaskDescriptor taskDescriptor){
        long taskDescriptorTimeStepMillis = 0;
        TaskScheduling scheduling = taskDescriptor.getScheduling();
        TimeStep timeStep=scheduling.getRepeatTimeStep();
        if(timeStep.getClass() == RelativeEquidistantTimeStep.class)
            taskDescriptorTimeStepMillis=timeStep.getStepMillis();

        long oldNextDueTimeMillis=scheduling.getNextDueTime();

        EditTaskPropertiesDialog editTaskProperties = new EditTaskPropertiesDialog(null, true,
                taskDescriptorTimeStepMillis,
                scheduling.getRepeatUntilTime(),
                environment.getDateFormat());

        editTaskProperties.setTitle(Messages.get("EditTaskPropertiesDialog.Title"));

        Point p = getLocation();
        int panelWidth = getWidth();
        int panelHeight = getHeight();
        p.translate(panelWidth / 3, panelHeight / 2);
        editTaskProperties.setLocation(p);
        editTaskProperties.setVisible(true);

        if (editTaskProperties.isCancelled())
            return false;
        long newTimeStep = editTaskProperties.getTimeStep();
        long newRepeatUntilTimeInMs = editTaskProperties.getRepeatUntilTime();
        // a repeat-until time in the past is clamped to the current system time
        if (newRepeatUntilTimeInMs < environment.getSystemTime()) {
            newRepeatUntilTimeInMs = environment.getSystemTime();
        }
        // Worked case: a step of 0 with an unchanged repeat-until stores nothing and returns
        // false, while any positive step rewrites the scheduling even when it equals the old step.
        if (newTimeStep > 0 || newRepeatUntilTimeInMs != scheduling.getRepeatUntilTime()) {
            setNewTimeStep(taskDescriptor, newTimeStep, newRepeatUntilTimeInMs);
            return true;
        }
        return false;
    }

    private String formatTimeSpan(long millis) {
        // Prints "-" for 0 and the two long extremes, for example when the old step was 0 because
        // the schedule was not equidistant.
        if(millis == Long.MIN_VALUE || millis == Long.MAX_VALUE || millis == 0)
            return "-";
        return TimeSpan.formatTimeSpanLocalized(millis);
    }

    private void displayLoginProfile() {
        // The title changes only when the panel is hosted in a FewsExplorerPluginFrame. With a
        // synchronizer, the profile description is appended after four spaces; without one, the
        // plain localized title is used.
        JFrame parentFrame = WindowUtils.getParentFrame(this);
        if (!(parentFrame instanceof FewsExplorerPluginFrame)) {
            return;
        }
        FewsExplorerPluginFrame fewsFrame=(FewsExplorerPluginFrame)parentFrame;
        Synchronizer synchronizer=environment.getSynchronizer();
        if (synchronizer != null ) {
            String profileName = synchronizer.getProfile().getDescription();
            fewsFrame.setTitle(getTitle() + "    " + profileName);
        }
        else{
            fewsFrame.setTitle(Messages.get("SystemMonitorDialog.SystemMonitor"));
        }
    }

    private void loadOperatorClientPanels() throws Exception {

        // add Live System Status tab and Running Forecast tab - only in OC
        int tabIndex;

        // Insert position right after the log browser and the bulletin tabs: the log browser is at
        // 0 and each bulletin tab present adds one, so none gives 1, one gives 2 and both give 3.
        if ( bulletinBoardPanel != null && bulletinBoardPanelPlus != null ) {
        	tabIndex = 3;
        }
        else if ( bulletinBoardPanel == null && bulletinBoardPanelPlus == null )  {
            tabIndex = 1;
        }
        else {
        	tabIndex = 2;
        }

        // In config manager mode none of the task tabs is added, and only the synchronisation tab
        // may appear at the computed position.
        if ( ! useConfigManagerSettings ) {
            liveStatusPanel = new LiveStatusPanel(environment);

            if ( liveStatusPanel != null ) {
                Color bg = PredefinedColor.GENERAL_BACKGROUND.getColor();
                liveStatusPanel.setBackground(bg);
                MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.LiveSystemStatus"), liveStatusPanel, tabIndex++);
            }

            try {
                // If the scheduled panel cannot be created, the error is logged, its tab and
                // listener are skipped, and its buttons stay disabled and hidden.
                scheduledTasksPanel = new ScheduledTasksPanel(environment);
            } catch (Exception err) {
                // the panel stays null when it cannot be created
                log.error(err);
            }

            if ( scheduledTasksPanel != null ) {
                MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.ScheduledForecasts"), scheduledTasksPanel, tabIndex++);

                // Reads the task id from column 0. Cancel and suspend come from the ScheduledTask
                // flags, and all five flags start false on each event, so an empty selection
                // disables every button.
                scheduledTasksPanel.addSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent event) {
                        boolean cancelAllowed = false;
                        boolean suspendAllowed = false;
                        boolean resumeAllowed = false;
                        boolean editAllowed = false;
                        boolean nextDueTimeAllowed = false;
                        for (ListSelectionListener listener : ((DefaultListSelectionModel) event.getSource()).getListSelectionListeners()) {
                            if (listener instanceof JTable) {
                                JTable table = (JTable) listener;
                                int index = table.getSelectedRow();
                                if (index >= 0) {
                                    String taskId = (String) table.getValueAt(index, 0);
                                    TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
                                    TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
                                    try {
                                        if (null != taskDescriptor && taskDescriptor.getTaskProperties().getTaskType() instanceof ScheduledTask) {
                                            ScheduledTask scheduledTask = (ScheduledTask) taskDescriptor.getTaskProperties().getTaskType();
                                            cancelAllowed = scheduledTask.isCancelAllowed();
                                            suspendAllowed = scheduledTask.isSuspendAllowed();
                                        }
                                    } catch (Exception e) {
                                        log.error(e);
                                    }
                                    // A pending task with a visible workflow enables edit and next
                                    // due time, and a suspended one enables resume and turns
                                    // suspend, edit and next due time off. A workflow missing from
                                    // the region config or not visible leaves these at false.
                                    try {
                                        WorkflowDescriptor workflow=descriptors.get(taskDescriptor.getWorkflowId());
                                        boolean hasRight=workflow!=null && workflow.isVisible();
                                        if(taskDescriptor.getStatus() == TaskStatus.PENDING && hasRight) {
                                            resumeAllowed=false;
                                            nextDueTimeAllowed = true;
                                            editAllowed=true;
                                        }
                                        else if(taskDescriptor.getStatus() == TaskStatus.SUSPENDED && hasRight) {
                                            suspendAllowed = false;
                                            nextDueTimeAllowed = false;
                                            editAllowed = false;
                                            resumeAllowed=true;
                                        }
                                    } catch (Exception e) {
                                        log.error(e);
                                    }

                                }
                            }
                            cmdSuspend.setEnabled(suspendAllowed);
                            cmdCancel.setEnabled(cancelAllowed);
                            cmdResume.setEnabled(resumeAllowed);
                            cmdEdit.setEnabled(editAllowed);
                            cmdNextDueTime.setEnabled(nextDueTimeAllowed);
                        }
                    }
                });
            }

            // The running tab goes right after the scheduled tab. Its mnemonic is set explicitly
            // at that index, then the index advances so the synchronisation tab follows it.
            runningTasksPanel = new RunningTasksPanel(environment);
            MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.RunningForecasts"), runningTasksPanel, tabIndex);
            tabbedPane.setMnemonicAt(tabIndex++, MnemonicUtils.getMnemonic(Messages.get("SystemMonitorDialog.RunningForecasts")));

            //add listener (to set state kill button)
            runningTasksPanel.addSelectionListener(this::runningTaskPanelSelectionListener);
        }

        // The synchronisation tab appears when a synchronizer exists or the system property
        // mcMcSynchronizationTabVisible is "true".
        if ( environment.getSynchronizer() != null || "true".equals(System.getProperty("mcMcSynchronizationTabVisible"))){ // add synchronization tab
            synchStatusPanel = new SynchStatusPanel(environment);
            MnemonicUtils.insertTab(tabbedPane, Messages.get("SystemMonitorDialog.SynchronisationStatus"), synchStatusPanel, tabIndex);
        }

    }

    public void dispose() {
        // The flag is cleared and the timer stopped first, so no archive tab can be added while or
        // after the panels are closed.
        alive = false;
        refreshTimer.stop();
        closeDialog();
    }

    public JButton getCloseButton() {
		// inside the config manager the containing window is closed as well
		if(WindowUtils.findTopWindow() instanceof ConfigurationManagementGui){
        	final Window cmWindow = WindowUtils.getContainingWindow(this);
        	return FewsDialogUtil.createCloseButton(getRootPane(), e -> {
                SystemMonitorDialog.this.dispose();
                cmWindow.dispose();
            });
		}
		else if (dockingFramework) {
			return FewsDialogUtil.createCloseButton(this, e -> dispose());
		}
		return FewsDialogUtil.createCloseButton(getRootPane(), e -> dispose());
    }

    public JButton getHelpButton() {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    public JToolBar getToolBar(List<JButton> customButtons) {
        // The bar is hidden when it is given no buttons.
        JToolBar toolBar = FewsDialogUtil.getStandardCommandRow(customButtons);
        toolBar.setVisible(!customButtons.isEmpty());
        return toolBar;
    }

    public String getTitle() { return title; }

    public boolean isPreferredSizeSet() {
        // Always reports a preferred size as set, so layouts use the size fixed in init.
        return true;
    }

    public void setConfigFile(ConfigFile displayConfigFile) {
       // Only takes effect when called before run, since run looks up a display config only while
       // this is still null.
       this.displayConfigFile = displayConfigFile;
    }

    public void setSegment(SegmentNode segment) {
        // A segment change selects the tab named by the segment node's display config component
        // id, or the configured default tab when there is none.
        selectDefaultTab(getRequiredTabId(segment));
    }

    private static String getRequiredTabId(SegmentNode segment) {
        // Returns null for a missing segment or node; the component id itself may also be null,
        // which leads selectDefaultTab to the default tab.
        if (segment == null) { return null; }
        if (segment.getNode() == null) { return null; }
        return segment.getNode().getDisplayConfigComponentId();
    }

}
