/*
 * Builds and runs a system monitor window as a tabbed panel, started through run(), which checks
 * the environment, reads the arguments, loads the tab configuration and workflow descriptors, then
 * calls init() to build the tabs and shows the dialog. init() always adds a log browser tab and
 * adds bulletin board, batch and import status tabs depending on configuration, client type and
 * mode. For an "Operator Client" environment, the live status, scheduled, running and
 * synchronisation tabs come from loadOperatorClientPanels, either during init or later from the
 * environment listener's sessionConnected callback. The toolbar buttons act on rows selected in
 * the scheduled or running panels, call that panel to change the task, and then ask the synch
 * manager to schedule a synchronisation. Shared state includes the panel fields, which may stay
 * null, the useConfigManagerSettings mode flag and the guard that stops the operator client tabs
 * from being loaded twice.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentListener;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.TaskData;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;

/**
 * Dialog where the user can view/modify the Forecasting Engine tasks/task runs and the status of the
 * Forecasting Shell.
 */
public class SystemMonitorDialog extends FewsDialog implements FewsExplorerPlugin {
    /**
     * Records failed panel construction in loadOperatorClientPanels; those failures are logged,
     * not thrown.
     */
    private final static Logger log = Logger.getLogger(SystemMonitorDialog.class);
    /**
     * One constant is used both to set the kill button's action command and to check it in
     * killTaskButton_actionPerformed, so the two cannot drift apart.
     */
    private static final String KILLTASKRUN_COMMAND = "killtaskrun";
    /**
     * Set in run() before init() is called. closeDialog and the listeners dereference it, so none
     * of them can work before run() has been called.
     */
    private FewsEnvironment environment;
    /**
     * Each tab panel field stays null until its tab is created. Several tabs are created only for
     * some configurations or client types, or only after a session connects, so closeDialog
     * null-checks every one.
     */
    private LiveStatusPanel liveStatusPanel;
    private ScheduledTasksPanel scheduledTasksPanel;
    private RunningTasksPanel runningTasksPanel;
    private BatchTasksPanel batchTasksPanel;
    private LogBrowserPanel logBrowserPanel;
    private BulletinBoardPanel bulletinBoardPanel;
    private SynchLogPanel synchMonitorPanel;
    private SynchStatusPanel synchStatusPanel;
    private ImportStatusPanel importStatusPanel;
    /**
     * All five command buttons are created hidden and disabled in init(). tabbedPaneStateChange
     * decides which ones are visible, and the selection listeners in loadOperatorClientPanels
     * decide which are enabled.
     */
    private JButton cmdCancel;
    private JButton cmdSuspend;
    private JButton cmdResume;
    private JButton cmdNextDueTime;
    private JButton cmdKillTaskRun;

    /**
     * The initializer calls getLanguage() while this field is still null, so initLanguage loads
     * the bundle once when the class is initialized.
     */
    private static Messages messages = getLanguage();

    /**
     * Returned by getUI() and filled by init(). It holds the tabbed pane in its BorderLayout
     * center.
     */
    JPanel contentPanel = new JPanel();

    JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Stores the root pane's default button captured in getDefaultButton(). tabbedPaneStateChange
     * puts it back when the selected tab has no default button of its own.
     */
    JButton defaultDialogButton = null;

    /**
     * Created in run() from the data store. init() reads it to decide whether the bulletin board
     * and import status tabs exist, and what their names, mnemonics and time thresholds are.
     */
    SystemMonitorConfiguration systemMonitorConfiguration;

    /**
     * True when run()'s arguments contain "configmanager". In that mode the dialog is modal, no
     * environment listener is registered, and the batch, import status, live status, scheduled and
     * running tabs are left out.
     */
    private boolean useConfigManagerSettings = false;

    /**
     * Taken from the default region config in run(). The scheduled tasks selection listener uses
     * it to look up a task's workflow, check that it is visible and read its maximum number of
     * runs.
     */
    private WorkflowDescriptors descriptors;

    /**
     * This attribute is only set to true when one of the center panels (schedules/running/logs) has been added/replaced
     * This is used to avoid adding/replacing these center panels on demand multiple times
     */
    private boolean operatorClientPanelsAvailable = false;

    /**
     * Registered in run() only when not in config manager mode, and removed under the same
     * condition in closeDialog. Only the logout and session connect callbacks do anything.
     */
    private FewsEnvironmentListener fewsEnvironmentListener = new FewsEnvironmentListener() {
        public void timeSeriesChanged() {
        }

        public void loggingIn() {
        }

        public void loggedOut() {
            // After logout the title drops back to the base text without a profile description.
            displayLoginProfile(false);
        }

        public void sessionConnected(boolean connectionRestored) {
            // The guard stops a second sessionConnected, for example after a restored connection,
            // from inserting the operator client tabs again.
            if (!operatorClientPanelsAvailable) {
                loadOperatorClientPanels();
            }
            // connectionRestored is passed as the "connected" flag, so the profile description is
            // added to the title only when the callback reports a restored connection.
            displayLoginProfile(connectionRestored);
        }

        public void synchronisationFinished() {
        }

        public void unacknowledgedMessageChanged() {
        }
    };

    /**
     * Constructs new <tt>SystemMonitorDialog</tt> initialized with default attributes.
     *
     * @param owner   owner of the dialog
     * @param title   window title
     * @param isModal if <tt>SystemMonitorDialog</tt> is modal or modeless.
     */
    public SystemMonitorDialog(final JFrame owner, String title, final boolean isModal) {
        // The base dialog does nothing on close. The windowClosing handler below sends the close
        // through closeDialog so that panels are closed and the listener is removed.
        super(owner, title, FewsDialog.CloseAction.DONOTHING, isModal);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });
    }

    /**
     * Constructs new <tt>SystemMonitorDialog</tt>
     */
    public SystemMonitorDialog() {
        // Uses the top window as owner and casts it to JFrame. The empty title is replaced with
        // the localized title in init().
        this((JFrame) WindowUtils.findTopWindow(), "", false);
    }

    /**
     * User interface of the plugin.
     *
     * @return Plugin GUI
     */
    public JComponent getUI() {
        // The plugin UI is the same contentPanel that init() fills. getGUI returns the same
        // component.
        return contentPanel;
    }

    /**
     * Status bar with plugin specific information.
     *
     * @return Plugin status bar
     */
    public JComponent getGUI() {
        return getUI();
    }

    public JComponent getStatusBar() {
        // No plugin status bar is provided.
        return null;
    }

    /**
     * Custom action on "Help" button.
     */
    public void helpAction() {
        // Help topic 4 with key "SYSTEM_MONITOR_DIALOG" is shared with createHelpTopicListener, so
        // the Help button and the listener open the same topic.
        FewsGuiUtil.showHelpTopic(this, 4, "SYSTEM_MONITOR_DIALOG");
    }

    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(this, 4, "SYSTEM_MONITOR_DIALOG");
    }

    ;

    public JToolBar getCommandRow() {
        // The list order is the order in the toolbar: kill, cancel, suspend, resume, next due
        // time. The buttons are created in init(), so before init() the list would hold nulls.
        ArrayList list = new ArrayList();
        list.add(cmdKillTaskRun);
        list.add(cmdCancel);
        list.add(cmdSuspend);
        list.add(cmdResume);
        list.add(cmdNextDueTime);
        JToolBar toolBar = super.getStandardCommandRow(list);
        // A floating toolbar is turned off so the buttons stay inside the dialog.
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Returns the default button. Used for keyboard ENTER stroke action.
     * Override this method if a tab other than LogBrowserPanel needs the default button.
     *
     * @return default <tt>JButton</tt>
     */
    public JButton getDefaultButton() {
        // Records the root pane's current default button before returning the log browser's
        // button, so tabbedPaneStateChange can restore it later. logBrowserPanel is created in
        // init(), so calling this earlier dereferences null.
        defaultDialogButton = getRootPane().getDefaultButton();
        return logBrowserPanel.getDefaultButton();
    }

    ;

    public void closeDialog() {
        // The listener was registered only outside config manager mode, so it is removed under the
        // same condition. In that mode environment is still set by run().
        if (!useConfigManagerSettings)
            environment.removeChangeListener(fewsEnvironmentListener);
        // Each panel is closed only if it was created. Which ones exist depends on configuration,
        // client type and whether a session connected.
        if (logBrowserPanel != null)
            logBrowserPanel.close();
        if (bulletinBoardPanel != null)
            bulletinBoardPanel.close();
        if (liveStatusPanel != null)
            liveStatusPanel.close();
        if (scheduledTasksPanel != null)
            scheduledTasksPanel.close();
        if (runningTasksPanel != null)
            runningTasksPanel.close();
        if (batchTasksPanel != null)
            batchTasksPanel.close();
        if (synchMonitorPanel != null)
            synchMonitorPanel.close();
        if (synchStatusPanel != null)
            synchStatusPanel.close();
        if (importStatusPanel != null)
            importStatusPanel.close();

        // The base close runs last, after every panel has been closed.
        super.closeDialog();
    }

    private void init() throws Exception {
        setTitle(messages.getString("SystemMonitorDialog.SystemMonitor"));
        CardLayout cardLayout = new CardLayout();
        cardLayout.setHgap(10);
        cardLayout.setVgap(10);
        contentPanel.setLayout(cardLayout);
        contentPanel.setLayout(new BorderLayout());
        // Sets the preferred size of 900 by 500 that pack() in run() uses to size the dialog.
        contentPanel.setPreferredSize(new Dimension(900, 500));

        // Every task button follows the same pattern: a localized label and mnemonic, hidden and
        // disabled, and an action command string. button_actionPerformed dispatches on
        // "nextduetime", "resume", "cancel" and "suspend".
        cmdNextDueTime = new JButton(messages.getString("SystemMonitorDialog.NextDueTime"));
        cmdNextDueTime.setMnemonic(messages.getMnemonic("SystemMonitorDialog.NextDueTime"));
        cmdNextDueTime.setVisible(false);
        cmdNextDueTime.setEnabled(false);
        cmdNextDueTime.setActionCommand("nextduetime");
        cmdNextDueTime.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });

        cmdResume = new JButton(messages.getString("SystemMonitorDialog.ResumeTask"));
        cmdResume.setMnemonic(messages.getMnemonic("SystemMonitorDialog.ResumeTask"));
        cmdResume.setVisible(false);
        cmdResume.setEnabled(false);
        cmdResume.setActionCommand("resume");
        cmdResume.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });

        cmdCancel = new JButton(messages.getString("SystemMonitorDialog.CancelTask"));
        cmdCancel.setMnemonic(messages.getMnemonic("SystemMonitorDialog.CancelTask"));
        cmdCancel.setVisible(false);
        cmdCancel.setEnabled(false);
        cmdCancel.setActionCommand("cancel");
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });

        cmdSuspend = new JButton(messages.getString("SystemMonitorDialog.SuspendTask"));
        cmdSuspend.setMnemonic(messages.getMnemonic("SystemMonitorDialog.SuspendTask"));
        cmdSuspend.setVisible(false);
        cmdSuspend.setEnabled(false);
        cmdSuspend.setActionCommand("suspend");
        cmdSuspend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                button_actionPerformed(e);
            }
        });


        // The kill button has its own handler because it works on the running tasks panel, not the
        // scheduled one.
        cmdKillTaskRun = new JButton(messages.getString("SystemMonitorDialog.KillTaskRun"));
        cmdKillTaskRun.setMnemonic(messages.getMnemonic("SystemMonitorDialog.KillTaskRun"));
        cmdKillTaskRun.setVisible(false);
        cmdKillTaskRun.setEnabled(false);
        cmdKillTaskRun.setActionCommand(KILLTASKRUN_COMMAND);
        cmdKillTaskRun.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                killTaskButton_actionPerformed(e);
            }
        });

        // Each tab change updates button visibility and the root pane's default button.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabbedPaneStateChange(evt);
            }
        });

        contentPanel.add(tabbedPane, BorderLayout.CENTER);
        // tabIndex tracks the index of the most recently added tab, so mnemonics and tooltips land
        // on the right tab. The log browser is at 0, and a bulletin board tab, when present, is at
        // 1.
        int tabIndex = 0;
        logBrowserPanel = new LogBrowserPanel(this);
        tabbedPane.add(logBrowserPanel, messages.getString("SystemMonitorDialog.LogBrowser"));
        tabbedPane.setMnemonicAt(tabIndex, messages.getMnemonic("SystemMonitorDialog.LogBrowser"));
        tabbedPane.setToolTipTextAt(tabIndex, messages.getString("SystemMonitorDialog.LogBrowser"));
        // The log browser is initialized only after it has been added to the tabbed pane. The
        // bulletin board below follows the same order.
        logBrowserPanel.initialize(environment);
        if (systemMonitorConfiguration.isBulletinBoardTabAvailable()) {
            bulletinBoardPanel = new BulletinBoardPanel(this);
            tabbedPane.add(bulletinBoardPanel, systemMonitorConfiguration.getBulletinBoardTabName());
            tabIndex++;
            // A mnemonic is set only if the configuration defines one. The tooltip is always the
            // configured tab name.
            if (systemMonitorConfiguration.hasBulletinBoardTabMnemonic()) {
                tabbedPane.setMnemonicAt(tabIndex, systemMonitorConfiguration.getBulletinBoardTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(tabIndex, systemMonitorConfiguration.getBulletinBoardTabName());
            bulletinBoardPanel.initialize(environment);
        }

        // For Operator Client clientType is always "Operator Client".
        if (environment.getClientTypeId().equalsIgnoreCase("Operator Client")) {
            OCSession session = (OCSession) environment.getSessionManager().getSession();
            // If the session is not logged in, or synch is missing or not started, the operator
            // client tabs are added later by the listener's sessionConnected callback.
            if (session.isLoggedIn() && environment.getSynchManager() != null && environment.getSynchManager().isStarted()) {
                // If already logged in and synch is running, add the extra tabs here
                displayLoginProfile(true);
                loadOperatorClientPanels();
                // Moves tabIndex to the last tab so an import status tab is added after the
                // operator client tabs. For example, with a bulletin board and all panels loaded:
                // log 0, bulletin 1, live 2, scheduled 3, running 4, synch status 5, synch monitor
                // 6, so tabIndex is 6 and import status goes to 7.
                tabIndex = tabbedPane.getTabCount() - 1;
            }
        } else if (!useConfigManagerSettings) {
            // Other client types get the batch tab instead, unless in config manager mode. The
            // pre-increment below moves tabIndex onto this new tab.
            batchTasksPanel = new BatchTasksPanel(environment);

            tabbedPane.add(batchTasksPanel, messages.getString("SystemMonitorDialog.BatchForecasts"));
            tabbedPane.setMnemonicAt(++tabIndex, messages.getMnemonic("SystemMonitorDialog.BatchForecasts"));
            tabbedPane.setToolTipTextAt(tabIndex, messages.getString("SystemMonitorDialog.BatchForecasts"));
        }

        // The import status tab is appended with the configured default and extra time thresholds,
        // and never in config manager mode.
        if (systemMonitorConfiguration.isImportStatusTabAvailable() && !useConfigManagerSettings) {
            importStatusPanel = new ImportStatusPanel(environment,
                systemMonitorConfiguration.getDefaultTimeThresholds(),
                systemMonitorConfiguration.getExtraTimeThresholds());
            tabbedPane.add(importStatusPanel, systemMonitorConfiguration.getImportStatusTabName());
            tabIndex++;
            if (systemMonitorConfiguration.hasImportStatusTabMnemonic()) {
                tabbedPane.setMnemonicAt(tabIndex, systemMonitorConfiguration.getImportStatusTabMnemonic());
            }
            tabbedPane.setToolTipTextAt(tabIndex, systemMonitorConfiguration.getImportStatusTabName());
        }
    }

    //-----------------------------------------------------------------------------
    //
    // Updates the command buttons and the default button for the selected tab
    //
    //-----------------------------------------------------------------------------
    private void tabbedPaneStateChange(ChangeEvent evt) {
        // The source is always the tabbedPane this listener was added to.
        JTabbedPane pane = (JTabbedPane) evt.getSource();
        Component selComponent = pane.getSelectedComponent();
        // The four scheduled-task buttons are shown only on the scheduled tab, and kill only on
        // the running tab. This controls visibility only; the selection listeners control whether
        // the buttons are enabled.
        cmdCancel.setVisible(selComponent instanceof ScheduledTasksPanel);
        cmdSuspend.setVisible(selComponent instanceof ScheduledTasksPanel);
        cmdResume.setVisible(selComponent instanceof ScheduledTasksPanel);
        cmdNextDueTime.setVisible(selComponent instanceof ScheduledTasksPanel);
        cmdKillTaskRun.setVisible(selComponent instanceof RunningTasksPanel);

        // Any tab other than the bulletin board, when selected, calls doActionsOnLostFocus on an
        // existing bulletin board panel. This also happens when switching between two other tabs.
        if (!(selComponent instanceof BulletinBoardPanel)) {
            if (bulletinBoardPanel != null) {
                bulletinBoardPanel.doActionsOnLostFocus();
            }
        }

        // The log browser, bulletin board and batch tabs install their own default button if they
        // have one. If they don't, the current default button is left as it is. Every other tab
        // restores the button saved in getDefaultButton.
        if (selComponent instanceof LogBrowserPanel) {
            if (logBrowserPanel.getDefaultButton() != null)
                getRootPane().setDefaultButton(logBrowserPanel.getDefaultButton());
        } else if (selComponent instanceof BulletinBoardPanel) {
            if (bulletinBoardPanel.getDefaultButton() != null)
                getRootPane().setDefaultButton(bulletinBoardPanel.getDefaultButton());
        } else if (selComponent instanceof BatchTasksPanel) {
            if (batchTasksPanel.getDefaultButton() != null)
                getRootPane().setDefaultButton(batchTasksPanel.getDefaultButton());
        } else {
            if (defaultDialogButton != null)
                getRootPane().setDefaultButton(defaultDialogButton);
        }
    }

    /**
     * Performs the initialization of this plug-in.
     *
     * @param environment reference to FewsFrame
     * @param arguments   arguments
     */
    public void run(FewsEnvironment environment, String arguments) {
        // A null environment is rejected before any state is set.
        if (environment == null) throw new IllegalArgumentException("Argument 'environment' is null.");
        // Any arguments string containing "configmanager" anywhere turns on config manager mode.
        // Null arguments keep the default of false.
        if (arguments != null)
            useConfigManagerSettings = arguments.indexOf("configmanager") > -1;
        this.environment = environment;
        // The configuration and workflow descriptors must exist before init(), which reads the
        // configuration and may load the operator client tabs that use the descriptors.
        systemMonitorConfiguration = new SystemMonitorConfiguration(this.environment.getDataStore());
        RegionConfig regionConfig = this.environment.getDataStore().getConfig().getDefaultRegionConfig();
        descriptors = regionConfig.getWorkflowDescriptors();

        try {
            init();
            pack();
        }
        catch (Exception ex) {
            // Any failure while building or packing the dialog is rethrown unchecked with a
            // localized message, keeping the cause.
            throw new RuntimeException(messages.getString("SystemMonitorDialog.0"), ex);
        }
        // The dialog is centered only when it has an owner.
        if (getOwner() != null) WindowUtils.centerToOwner(this);

        // Modal only in config manager mode. Otherwise the listener below keeps the modeless
        // dialog updated as sessions connect and log out.
        setModal(useConfigManagerSettings);
        if (!useConfigManagerSettings)
            this.environment.addChangeListener(fewsEnvironmentListener);
        getCommandRow();
        showDialog(true);
    }

    //-----------------------------------------------------------------------------
    //
    // Get the messages object
    //
    //-----------------------------------------------------------------------------
    public static Messages getLanguage() {
        // Loads the bundle on first use and returns the same instance afterwards.
        if (messages == null) {
            initLanguage();
        }
        return messages;
    }

    private static void initLanguage() {
        // The bundle is named "messages" and resolved within this class's package.
        messages = Messages.initLanguage(SystemMonitorDialog.class.getPackage().getName(),
                                         "messages");
    }

    //***************************************************************************
    //***                                                                      **
    //***                       Methods to handle buttons                      **
    //***                                                                      **
    //***************************************************************************
    //----------------------------------------------------------------------------
    //
    // Button was pressed
    //
    //----------------------------------------------------------------------------
    private void button_actionPerformed(ActionEvent e) {
        // The scheduled-task buttons are visible only while the scheduled tab is selected, so this
        // panel has already been created by loadOperatorClientPanels when they are pressed.
        ScheduledTasksPanel stp = scheduledTasksPanel;

        TaskData td[];
        try {
            // A database error while reading the selection is rethrown unchecked, before any task
            // is changed.
            td = stp.getSelectedTasks();
        }
        catch (SQLException e1) {
            throw new RuntimeException(e1);
        }

        String actionCommand = e.getActionCommand();
        // The loop stops at the first selected task whose status is "S". Tasks before it stay
        // suspended, later ones are untouched, and no synchronisation is scheduled.
        if (actionCommand.equals("suspend")) {
            for (int i = 0; i < td.length; i++) {
                TaskData taskData = td[i];
                if (taskData.getTaskStatus().equals("S"))
                    return;// task id already suspend: no active tasks.

                // Confirmation is asked once per selected task. Any answer but YES returns at once,
                // leaving the remaining tasks untouched and skipping the synchronisation below.
                int result = JOptionPane.showConfirmDialog(this, messages.getString("SystemMonitorDialog.SuspendTaskWarning"),
                                                           messages.getString("SystemMonitorDialog.SuspendTask"), JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    stp.suspendTask(taskData.getTaskId());
                }
                catch (DataStoreException e1) {
                    throw new RuntimeException(e1);
                }
                // After each successful suspend, the suspend and next due buttons are disabled,
                // matching the state the selection listener gives an "S" task.
                cmdSuspend.setEnabled(false);
                cmdNextDueTime.setEnabled(false);
            }
        }
        else if (actionCommand.equals("cancel")) {
            // Cancel asks for confirmation once per selected task. Any answer but YES returns at
            // once, so later tasks are kept and no synchronisation is scheduled.
            for (int i = 0; i < td.length; i++) {
                TaskData taskData = td[i];
                int result = JOptionPane.showConfirmDialog(this, messages.getString("SystemMonitorDialog.CancelTaskWarning"),
                                                           messages.getString("SystemMonitorDialog.CancelTask"), JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    return;
                }

                try {
                    stp.cancelTask(taskData.getTaskId());
                }
                catch (DataStoreException e1) {
                    throw new RuntimeException(e1);
                }
            }
        }
        else if (actionCommand.equals("resume")) {
            // The loop stops at the first selected task whose status is not "S" and resumes the
            // suspended ones before it. The suspend and next due buttons are enabled again after
            // each resume.
            for (int i = 0; i < td.length; i++) {
                TaskData taskData = td[i];
                if (!taskData.getTaskStatus().equals("S"))
                    return;

                try {
                    stp.resumeTask(taskData.getTaskId());
                }
                catch (DataStoreException e1) {
                    throw new RuntimeException(e1);
                }
                cmdSuspend.setEnabled(true);
                cmdNextDueTime.setEnabled(true);
            }
        }
        else if (actionCommand.equals("nextduetime")) {
            // Only tasks with status "P" are processed, each through its own next due time dialog.
            // The first non-"P" task or a cancelled dialog ends the loop without scheduling a
            // synchronisation.
            for (int i = 0; i < td.length; i++) {
                TaskData taskData = td[i];
                if (!taskData.getTaskStatus().equals("P"))
                    return;
                if (!setNextDueTime(taskData))
                    return;
            }
        }

        try {
            // Reached after a loop completes, including an empty selection. It asks for the
            // "Activity.Out.Tasks" synchronisation, and a failure is rethrown unchecked.
            environment.getSynchManager().schedule("Activity.Out.Tasks", null, true);
        }
        catch (SynchException e1) {
            throw new RuntimeException(e1);
        }
    }

    private void killTaskButton_actionPerformed(ActionEvent e) {
        // The kill button is visible only on the running tab, so this panel exists when the button
        // is pressed.
        RunningTasksPanel rtp = runningTasksPanel;
        TaskRunDescriptor[] selectedTaskRuns;
        try {
            selectedTaskRuns = rtp.getSelectedTasks();
        }
        catch (SQLException e1) {
            throw new RuntimeException(e1);
        }
        String actionCommand = e.getActionCommand();
        // The kill button's command is always this constant, so this branch always runs for that
        // button.
        if (actionCommand.equals(KILLTASKRUN_COMMAND)) {
            for (int i = 0; i < selectedTaskRuns.length; i++) {
                TaskRunDescriptor selectedTaskRun = selectedTaskRuns[i];
                // Confirmation is asked once per selected task run. Any answer but YES returns at once, so later
                // runs are not killed and no synchronisation is requested.
                int result = JOptionPane.showConfirmDialog(this, messages.getString("SystemMonitorDialog.KillTaskRunWarning"),
                                                           messages.getString("SystemMonitorDialog.KillTaskRun"), JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    return;
                }
                try {
                    rtp.killTaskRun(selectedTaskRun);
                }
                catch (FewsException e1) {
                    throw new RuntimeException(e1);
                }
            }
        }
        try {
            // After every selected run is confirmed and killed, including an empty selection, the
            // "Activity.In.Tasks" synchronisation is requested.
            environment.getSynchManager().schedule("Activity.In.Tasks", null, true);
        }
        catch (SynchException e1) {
            throw new RuntimeException(e1);
        }
    }

    private boolean setNextDueTime(TaskData selectedTask) {
        // The repeat time is multiplied by 1000 to match the unit of the next due time; for
        // example, 3600 becomes 3 600 000.
        long repeatTimeInMics = selectedTask.getRepeatTime() * 1000L;
        long currentNextDueTime = selectedTask.getNextDueTime();  //timeInMics

        // A modal dialog, placed a third of the way across and halfway down this window, asks how
        // many runs to move the task by.
        SetNextDueTimeDialog setTimesDialog = new SetNextDueTimeDialog(this, true);
        setTimesDialog.setTitle(messages.getString("SetTimesDialog.Title"));
        Point point = getLocation();
        int width = getWidth();
        int height = getHeight();
        point.translate(width / 3, height / 2);
        setTimesDialog.setLocation(point);
        setTimesDialog.show();
        // A cancelled dialog returns false, which makes button_actionPerformed stop without
        // scheduling a synchronisation.
        if (setTimesDialog.isCancelled())
            return false;
        // The dialog turns the user's choice into a count of runs, given the repeat time. Its
        // upper limit was set from the workflow descriptor by the selection listener.
        int numberOfRuns = setTimesDialog.getNumberOfRuns(repeatTimeInMics);

        long nextduetime = calculateNextDueTime(currentNextDueTime, numberOfRuns, repeatTimeInMics);  //in TimeInMics
        try {
            // The new due time is written through the scheduled panel. A data store error is
            // rethrown unchecked.
            scheduledTasksPanel.setNextDueTime(selectedTask.getTaskId(), nextduetime);
        }
        catch (DataStoreException e1) {
            throw new RuntimeException(e1);
        }
        return true;
    }

    /*
    * Returns the nextduetime clock time.
    * currentNextDueTime, repeatTime, and "now" is in same unit, for example milliseconds since 1970
    * milliseconds clock time = timeInMics
    */
    private long calculateNextDueTime(long currentNextDueTime, int numberOfRuns, long repeatTime) {
        //repeatTime: time difference between runs in milliseconds.
        long systemTime = System.currentTimeMillis();
        // A repeat time of zero leaves the due time unchanged. It would also make floorDiv throw
        // ArithmeticException.
        if (repeatTime == 0)
            return currentNextDueTime;
        // Math.floorDiv rounds toward negative infinity, also for a due time already past. Example:
        // with repeatTime 3 600 000 (one hour) and a due time 9 000 000 ahead of now, currIndex
        // is 2; 1 800 000 behind now gives -1.
        long currIndex = Math.floorDiv(currentNextDueTime - systemTime, repeatTime);
        // Shifts the due time by whole repeat periods so that it lands numberOfRuns periods ahead
        // of now's slot. With repeatTime 3 600 000, a due time 9 000 000 ahead (currIndex 2) and
        // numberOfRuns 5, deltaIndex is 3 and the result is 19 800 000 ahead of now. A due time 1
        // 800 000 behind with numberOfRuns 0 gives deltaIndex 1, which is 1 800 000 ahead.
        long deltaIndex = numberOfRuns - currIndex;
        long ndt = deltaIndex * repeatTime + currentNextDueTime;
        return ndt;
    }

    private void displayLoginProfile(boolean connected) {
        if (connected) {
            // When connected, the description comes from the synch manager's current profile, so a
            // synch manager with a current profile must exist.
            String profDesc = environment.getSynchManager().getCurrentProfile().getDescription();
            // The profile description is appended to the base title.
            setTitle(messages.getString("SystemMonitorDialog.SystemMonitor") + "    " + profDesc);
        } else {
            setTitle(messages.getString("SystemMonitorDialog.SystemMonitor"));
        }
    }

    private void loadOperatorClientPanels() {
        // The flag is set first, so a later sessionConnected will not reload the tabs even if some
        // panel constructors below fail.
        operatorClientPanelsAvailable = true;
        int tabIndex;
        // Insertion starts right after the log browser and an optional bulletin board. Because
        // tabs are inserted rather than appended, they come before an import status tab that
        // init() may already have added.
        if (bulletinBoardPanel != null) {
            tabIndex = 2;
        } else {
            tabIndex = 1;
        }

        // In config manager mode only the two synchronisation tabs are added.
        if (!useConfigManagerSettings) {
            try {
                // A failed construction is logged and its tab is skipped without advancing
                // tabIndex, so the following tabs close the gap.
                liveStatusPanel = new LiveStatusPanel(environment);
            }
            catch (SQLException e) {
                log.error(e.getMessage(), e);
            }
            catch (DataStoreException e) {
                log.error(e.getMessage(), e);
            }
            if (liveStatusPanel != null) {
                liveStatusPanel.setBackground(Color.WHITE);
                tabbedPane.insertTab(messages.getString("SystemMonitorDialog.LiveSystemStatus"), null, liveStatusPanel,
                                     messages.getString("SystemMonitorDialog.LiveSystemStatus"), tabIndex);
                tabbedPane.setMnemonicAt(tabIndex, messages.getMnemonic("SystemMonitorDialog.LiveSystemStatus"));
                tabIndex++;
            }

            try {
                scheduledTasksPanel = new ScheduledTasksPanel(environment);
            }
            catch (DataStoreException e) {
                log.error(e.getMessage(), e);
            }

            if (scheduledTasksPanel != null) {
                tabbedPane.insertTab(messages.getString("SystemMonitorDialog.ScheduledForecasts"), null, scheduledTasksPanel,
                                     messages.getString("SystemMonitorDialog.ScheduledForecasts"), tabIndex);
                tabbedPane.setMnemonicAt(tabIndex, messages.getMnemonic("SystemMonitorDialog.ScheduledForecasts"));
                tabIndex++;

                // Each selection recomputes which scheduled-task buttons are enabled. Every flag
                // starts at false, so an empty or unreadable selection disables all four.
                scheduledTasksPanel.addSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        boolean isCancelAllowed = false;
                        boolean isSuspendAllowed = false;
                        boolean isResumeAllowed = false;
                        boolean isNextDueAllowed = false;

                        // The selection model's listeners include the JTable that owns it. Column
                        // 0 of the selected row holds the task id.
                        DefaultListSelectionModel source = (DefaultListSelectionModel) e.getSource();
                        ListSelectionListener[] listSelectionListeners = source.getListSelectionListeners();
                        for (int i = 0; i < listSelectionListeners.length; i++) {
                            if (listSelectionListeners[i] instanceof JTable) {
                                JTable table = (JTable) listSelectionListeners[i];
                                int row = table.getSelectedRow();

                                if (row >= 0) {
                                    String taskId = (String) table.getValueAt(row, 0);
                                    TaskDescriptor taskDescriptor = environment.getDataStore().getRuns().getTaskDescriptors().get(taskId);
                                    try {
                                        // Cancel and suspend follow the ScheduledTask's own
                                        // settings. A missing descriptor, another task type or an
                                        // exception leaves both false.
                                        if (taskDescriptor != null && taskDescriptor.getTaskProperties().getTaskType() instanceof ScheduledTask) {
                                            TaskProperties taskProperties = taskDescriptor.getTaskProperties();
                                            ScheduledTask scheduledTask = (ScheduledTask) taskProperties.getTaskType();
                                            isCancelAllowed = scheduledTask.isCancelAllowed();
                                            isSuspendAllowed = scheduledTask.isSuspendAllowed();
                                        }
                                    } catch (Exception ex) {
                                        //do nothing, not needed: already initialized to false.
                                    }
                                    TaskData task;
                                    try {
                                        task = scheduledTasksPanel.getByTaskId(taskId);
                                        WorkflowDescriptor workflowDescriptor = descriptors.get(task.getWorkflowId());
                                        boolean isVisible = workflowDescriptor != null && workflowDescriptor.isVisible();

                                        // Next due time is allowed only for a task with status "P"
                                        // whose workflow is visible, and the dialog's maximum
                                        // number of runs is taken from that workflow. A task with
                                        // status "S" allows only resume. Any other status keeps
                                        // the flags from the task type.
                                        if (task.getTaskStatus().equals("P") && (isVisible)) {
                                            //Note: do not allow being(and thus set Next Due) for suspended tasks with a task status of done ("D").
                                            isResumeAllowed = false;
                                            isNextDueAllowed = true;
                                            SetNextDueTimeDialog.setMaxNumberOfRuns(workflowDescriptor.getMaxNumberRuns());
                                        } else if (task.getTaskStatus().equals("S")) {
                                            isSuspendAllowed = false;
                                            isNextDueAllowed = false;
                                            isResumeAllowed = true;
                                        }
                                    }
                                    catch (SQLException e1) {
                                        //do nothing, not needed: already initialized to false.
                                    }
                                }
                            }
                            // The buttons are updated on each pass over the listeners with the
                            // flags computed so far. The flags are not reset between passes.
                            cmdSuspend.setEnabled(isSuspendAllowed);
                            cmdCancel.setEnabled(isCancelAllowed);
                            cmdResume.setEnabled(isResumeAllowed);
                            cmdNextDueTime.setEnabled(isNextDueAllowed);
                        }
                    }
                });
            }

            try {
                runningTasksPanel = new RunningTasksPanel(environment);
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
            }
            catch (SQLException e) {
                log.error(e.getMessage(), e);
            }
            if (runningTasksPanel != null) {
                tabbedPane.insertTab(messages.getString("SystemMonitorDialog.RunningForecasts"), null, runningTasksPanel,
                                     messages.getString("SystemMonitorDialog.RunningForecasts"), tabIndex);
                tabbedPane.setMnemonicAt(tabIndex, messages.getMnemonic("SystemMonitorDialog.RunningForecasts"));
                tabIndex++;

                runningTasksPanel.addSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        boolean isKillAllowed = false;
                        DefaultListSelectionModel source = (DefaultListSelectionModel) e.getSource();
                        ListSelectionListener[] listSelectionListeners = source.getListSelectionListeners();
                        for (int i = 0; i < listSelectionListeners.length; i++) {
                            if (listSelectionListeners[i] instanceof JTable) {
                                JTable table = (JTable) listSelectionListeners[i];
                                int row = table.getSelectedRow();

                                if (row >= 0) {
                                    // Column 1 of the running table holds the task id, and column
                                    // 0 holds the task run id.
                                    String taskId = (String) table.getValueAt(row, 1);

                                    TaskDescriptor taskDescriptor = environment.getDataStore().getRuns().getTaskDescriptors().get(taskId);

                                    String taskRunId = (String) table.getValueAt(row, 0);
                                    TaskRunDescriptor taskRunDescriptor = environment.getDataStore().getRuns().getTaskRunDescriptors().get(taskRunId);

                                    try {
                                        // Kill is allowed only for a SingleTask that belongs to
                                        // the current user. A missing descriptor or any exception
                                        // leaves it false.
                                        if (taskDescriptor != null && taskDescriptor.getTaskProperties().getTaskType() instanceof SingleTask) {
                                            TaskProperties taskProperties = taskDescriptor.getTaskProperties();
                                            if (taskProperties.getUserId().equals(environment.getUserId())) {
                                                isKillAllowed = true;
                                            }
                                        }
                                    } catch (Exception ex) {
                                        //do nathing: already set to false.
                                    }
                                }
                            }
                            cmdKillTaskRun.setEnabled(isKillAllowed);
                        }
                    }
                });
            }
        }
        try {
            // If this panel fails to build, its tab is skipped and the synchronisation monitor
            // moves up to its index.
            synchStatusPanel = new SynchStatusPanel(environment);
        }
        catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
        if (synchStatusPanel != null) {
            tabbedPane.insertTab(messages.getString("SystemMonitorDialog.SynchronisationStatus"), null, synchStatusPanel,
                                 messages.getString("SystemMonitorDialog.SynchronisationStatus"), tabIndex);
            tabbedPane.setMnemonicAt(tabIndex, messages.getMnemonic("SystemMonitorDialog.SynchronisationStatus"));
            tabIndex++;
        }
        // The synchronisation monitor is always created and inserted last, at the next free index.
        synchMonitorPanel = new SynchLogPanel(environment);
        tabbedPane.insertTab(messages.getString("SystemMonitorDialog.SynchronisationMonitor"), null, synchMonitorPanel,
                             messages.getString("SystemMonitorDialog.SynchronisationMonitor"), tabIndex);
        tabbedPane.setMnemonicAt(tabIndex, messages.getMnemonic("SystemMonitorDialog.SynchronisationMonitor"));
    }

}
