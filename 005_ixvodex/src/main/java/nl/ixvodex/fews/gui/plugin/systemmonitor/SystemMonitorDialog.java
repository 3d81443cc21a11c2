/*
 * Builds a tabbed monitoring panel whose tabs depend on the client type, the launch parameter and
 * the system monitor configuration: a log browser, optional bulletin boards, batch or
 * operator-client task tabs, import status, synchronisation and archive status. run stores the
 * environment and configuration, then init creates the buttons and tabs, after which a timer keeps
 * trying to add the archive tab and the child panels start refreshing. A command row of task
 * buttons is shown or hidden by the selected tab and enabled by row selection in the scheduled and
 * running task tables, and the button handlers change scheduling or kill runs through the data
 * store. dispose stops the timer and closes every panel that was created.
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemMonitorDialog extends JPanel implements FewsExplorerPlugin, TitleProvider, ConfigFileConsumer, ActivatedConsumer, TaskRunSelectionConsumer, SegmentSelectionConsumer {
    private static final Logger log = LogManager.getLogger();

	/**
	 * Action command of the kill button; killTaskButton_actionPerformed acts only when the event
	 * carries this command.
	 */
	private static final String KILLTASKRUN_COMMAND = "killtaskrun";

	private FewsEnvironment environment;
    private ConfigFile displayConfigFile;

	private LiveStatusPanel liveStatusPanel;
	private ScheduledTasksPanel scheduledTasksPanel;
	private RunningTasksPanel runningTasksPanel;
	private BatchTasksPanel batchTasksPanel;
	private LogBrowserPanel logBrowserPanel;
    private ArchiveStatusPanel archiveStatusPanel;
	/**
	 * Set once the archive tab has been created or is known not to be needed; the refresh timer
	 * checks it on every tick and does nothing after that.
	 */
	private final AtomicBoolean archivePanelAdded = new AtomicBoolean(false);

    /**
     * Read once per instance from the global property "docking", with true as the default; it
     * picks which component getCloseButton passes to the close-button factory.
     */
    private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);

    private BulletinBoardPanel bulletinBoardPanel;
	private BulletinBoardPanelPlus bulletinBoardPanelPlus;
	private SynchStatusPanel synchStatusPanel;
	private ImportStatusPanel importStatusPanel;

	/**
	 * The six task buttons all start hidden and disabled; tabbedPaneStateChange sets their
	 * visibility and the table selection listeners set their enabled state.
	 */
	private JButton cmdCancel;
	private JButton cmdSuspend;
	private JButton cmdResume;
	private JButton cmdEdit;
	private JButton cmdNextDueTime;
	private JButton cmdKillTaskRun;

	/**
	 * Assigned during class initialisation through getLanguage, so the title field below can
	 * already use it when an instance is created.
	 */
	private static Messages messages = getLanguage();
	JPanel contentPanel = new JPanel();
	JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Root pane default button captured by getDefaultButton, restored when a tab without its own
	 * default button is selected.
	 */
	JButton defaultDialogButton = null;

	SystemMonitorConfiguration systemMonitorConfiguration;

	/**
	 * True when the run parameter contains "configmanager"; it then leaves out the batch, import
	 * and task tabs and makes closeDialog dispose the containing window.
	 */
	private boolean useConfigManagerSettings = false;
	/**
	 * Workflow descriptors of the region, used by the scheduled-task selection listener to check
	 * whether a task's workflow is visible.
	 */
	private WorkflowDescriptors descriptors;
	/**
	 * Set at the end of run and cleared by dispose; reported by isAlive.
	 */
	private boolean alive;
	private String title = messages.getString("SystemMonitorDialog.SystemMonitor");

    /**
     * Forwards the selected task run to the log browser; logBrowserPanel only exists after run has
     * called init, so calls before that fail.
     */
    public void setTaskRunSelection(TaskRunSelection selection) {
		logBrowserPanel.setTaskRunDescriptor(selection.getTaskRunDescriptor());
	}

    public static ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(App.getMainWindow(), 4, "System Monitor");
    }


    // **************************
	// PUBLIC ACCESS METHODS
	// **************************
	public JToolBar getCommandRow() {
		// Buttons are listed kill, cancel, suspend, resume, edit, next due time; getToolBar then
		// appends close and help, so the row always ends with those two.
		java.util.List<JButton> buttons;
		buttons = new ArrayList<JButton>();
		buttons.add(cmdKillTaskRun);
		buttons.add(cmdCancel);
		buttons.add(cmdSuspend);
		buttons.add(cmdResume);
		buttons.add(cmdEdit);
		buttons.add(cmdNextDueTime);
        JToolBar toolBar = getToolBar(buttons);
        toolBar.setFloatable(false);
        return toolBar;
	}

	/**
	 * Precondition: the panel must already sit in a root pane, since the current root default
	 * button is read here and kept in defaultDialogButton before the log browser's button is
	 * returned as the one to use.
	 */
	public JButton getDefaultButton() {
		defaultDialogButton = getRootPane().getDefaultButton();
		return logBrowserPanel.getDefaultButton();
	}

	/**
	 * Each panel is optional and stays null when its tab was not built, hence a separate check for
	 * each.
	 */
	public void closeDialog() {
		if (logBrowserPanel != null) {
			logBrowserPanel.close();
		}
		if (bulletinBoardPanel != null) {
			bulletinBoardPanel.close();
		}
		if (bulletinBoardPanelPlus != null) {
			bulletinBoardPanelPlus.close();
		}
		if (liveStatusPanel != null) {
			liveStatusPanel.close();
		}
		if (scheduledTasksPanel != null) {
			scheduledTasksPanel.close();
		}
		if (runningTasksPanel != null) {
			runningTasksPanel.close();
		}
		if (batchTasksPanel != null) {
			batchTasksPanel.close();
		}
		if (synchStatusPanel != null) {
			synchStatusPanel.close();
		}
		if (importStatusPanel != null) {
			importStatusPanel.close();
		}
        if (archiveStatusPanel != null) {
            archiveStatusPanel.close();
        }
        // In config manager mode closing also disposes the containing window.
        if (useConfigManagerSettings) {
			WindowUtils.getContainingWindow(this).dispose();
		}
	}

	/**
	 * Needs environment, systemMonitorConfiguration and useConfigManagerSettings set by run first.
	 * Tabs are added in order: log browser at position 0, then the optional bulletin board tabs,
	 * then either the operator client tabs or the batch tab, then import status; index follows the
	 * last added tab so mnemonic and tooltip go to the right position.
	 */
	private void init() throws Exception {
		// main panel
		setLayout(new BorderLayout());
		add(contentPanel, BorderLayout.CENTER);
		CardLayout cardStack = new CardLayout();
		cardStack.setHgap(10);
		cardStack.setVgap(10);
		contentPanel.setLayout(cardStack);
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setPreferredSize(new Dimension(1000, 500));

		// initialize buttons
		cmdNextDueTime = new JButton(messages.getString("SystemMonitorDialog.NextDueTime"));
		cmdNextDueTime.setMnemonic(messages.getMnemonic("SystemMonitorDialog.NextDueTime"));
		cmdNextDueTime.setVisible(false);
		cmdNextDueTime.setEnabled(false);
		cmdNextDueTime.setActionCommand("nextduetime");
		// All five scheduling buttons share button_actionPerformed, which tells them apart by the
		// action command set just above.
		cmdNextDueTime.addActionListener(this::button_actionPerformed);

		cmdResume = new JButton(messages.getString("SystemMonitorDialog.ResumeTask"));
		cmdResume.setMnemonic(messages.getMnemonic("SystemMonitorDialog.ResumeTask"));
		cmdResume.setVisible(false);
		cmdResume.setEnabled(false);
		cmdResume.setActionCommand("resume");
		cmdResume.addActionListener(this::button_actionPerformed);

		cmdCancel = new JButton(messages.getString("SystemMonitorDialog.CancelTask"));
		cmdCancel.setMnemonic(messages.getMnemonic("SystemMonitorDialog.CancelTask"));
		cmdCancel.setVisible(false);
		cmdCancel.setEnabled(false);
		cmdCancel.setActionCommand("cancel");
		cmdCancel.addActionListener(this::button_actionPerformed);

		cmdSuspend = new JButton(messages.getString("SystemMonitorDialog.SuspendTask"));
		cmdSuspend.setMnemonic(messages.getMnemonic("SystemMonitorDialog.SuspendTask"));
		cmdSuspend.setVisible(false);
		cmdSuspend.setEnabled(false);
		cmdSuspend.setActionCommand("suspend");
		cmdSuspend.addActionListener(this::button_actionPerformed);

		cmdEdit = new JButton(messages.getString("SystemMonitorDialog.EditTask"));
		cmdEdit.setMnemonic(messages.getMnemonic("SystemMonitorDialog.EditTask"));
		cmdEdit.setVisible(false);
		cmdEdit.setEnabled(false);
		cmdEdit.setActionCommand("edit");
		cmdEdit.addActionListener(this::button_actionPerformed);

		cmdKillTaskRun = new JButton(messages.getString("SystemMonitorDialog.KillTaskRun"));
		cmdKillTaskRun.setMnemonic(messages.getMnemonic("SystemMonitorDialog.KillTaskRun"));
		cmdKillTaskRun.setVisible(false);
		cmdKillTaskRun.setEnabled(false);
		cmdKillTaskRun.setActionCommand(KILLTASKRUN_COMMAND);
		// The kill button has its own handler because it works on the running tasks table rather
		// than the scheduled one.
		cmdKillTaskRun.addActionListener(this::killTaskButton_actionPerformed);

		contentPanel.add(tabbedPane, BorderLayout.CENTER);
        JFrame mainWindow = WindowUtils.getParentFrame(this);
        int index = 0;
		// add the log browser tab and initialize it
		logBrowserPanel = new LogBrowserPanel(mainWindow);
		// The warnings icon setting comes from the active explorer configuration, which only the
		// explorer environment provides; other environments keep the panel's own default.
		if (environment instanceof FewsExplorerEnvironment) {
			logBrowserPanel.setShowIconForUnacknowledgedWarnings(((FewsExplorerEnvironment) environment).getActiveExplorerConfig().getShowIconForUnacknowledgedWarnings());
		}
		tabbedPane.add(logBrowserPanel, messages.getString("SystemMonitorDialog.LogBrowser"));
		tabbedPane.setMnemonicAt(index, messages.getMnemonic("SystemMonitorDialog.LogBrowser"));
		tabbedPane.setToolTipTextAt(index, messages.getString("SystemMonitorDialog.LogBrowser"));
		logBrowserPanel.initialize(environment);

		// add the 'plain vanilla' bulletin board tab, if required
		if (systemMonitorConfiguration.isBulletinBoardTabAvailable()) {
			bulletinBoardPanel = new BulletinBoardPanel(mainWindow);
			tabbedPane.add(bulletinBoardPanel, systemMonitorConfiguration.getBulletinBoardTabName());
			index++;
			// Mnemonics are optional in the configuration, while the tooltip always repeats the
			// tab name.
			if (systemMonitorConfiguration.hasBulletinBoardTabMnemonic()) {
				tabbedPane.setMnemonicAt(index, systemMonitorConfiguration.getBulletinBoardTabMnemonic());
			}
			tabbedPane.setToolTipTextAt(index, systemMonitorConfiguration.getBulletinBoardTabName());
			bulletinBoardPanel.initialize(environment);
		}

		// add the 'plus' bulletin board tab, if required
		if (systemMonitorConfiguration.isBulletinBoardPlusTabAvailable()) {
			bulletinBoardPanelPlus = new BulletinBoardPanelPlus(mainWindow);
			bulletinBoardPanelPlus.setLogEventConstraints(systemMonitorConfiguration.getLogEventConstraints());
			bulletinBoardPanelPlus.setTemplates(systemMonitorConfiguration.getBulletinBoardPlusTabTemplates());
			bulletinBoardPanelPlus.setEventCodes(systemMonitorConfiguration.getBulletinBoardPlusTabEventCodes());
			bulletinBoardPanelPlus.setUsers(systemMonitorConfiguration.getBulletinBoardPlusTabUsers());
			bulletinBoardPanelPlus.setDefaultSegmentNodeId(systemMonitorConfiguration.getTopologyNodeId());
			bulletinBoardPanelPlus.setDefaultAreaId(systemMonitorConfiguration.getAreaId());
			bulletinBoardPanelPlus.setForecasterNotesElements(systemMonitorConfiguration.getForecasterNotesElements());

			tabbedPane.add(bulletinBoardPanelPlus, systemMonitorConfiguration.getBulletinBoardPlusTabName());
			index++;
			if (systemMonitorConfiguration.hasBulletinBoardPlusTabMnemonic()) {
				tabbedPane.setMnemonicAt(index, systemMonitorConfiguration.getBulletinBoardPlusTabMnemonic());
			}
			tabbedPane.setToolTipTextAt(index, systemMonitorConfiguration.getBulletinBoardPlusTabName());
			bulletinBoardPanelPlus.initialize(environment);
		}

		// load extra tabs for the operator client
		if (environment.getClientType()== ClientType.OC) {
			loadOperatorClientPanels();
			index = tabbedPane.getTabCount()-1;
		}
		else if (!useConfigManagerSettings) {
			batchTasksPanel = new BatchTasksPanel(environment);
			tabbedPane.add(batchTasksPanel, messages.getString("SystemMonitorDialog.BatchForecasts"));
			tabbedPane.setMnemonicAt(++index, messages.getMnemonic("SystemMonitorDialog.BatchForecasts"));
			tabbedPane.setToolTipTextAt(index, messages.getString("SystemMonitorDialog.BatchForecasts"));
		}

		// add the import status panel
		if (systemMonitorConfiguration.isImportStatusTabAvailable() && !useConfigManagerSettings) {
			importStatusPanel = new ImportStatusPanel(environment, systemMonitorConfiguration.getDefaultTimeThresholds(), systemMonitorConfiguration.getExtraTimeThresholds());
			tabbedPane.add(importStatusPanel, systemMonitorConfiguration.getImportStatusTabName());
			index++;
			if (systemMonitorConfiguration.hasImportStatusTabMnemonic()) {
				tabbedPane.setMnemonicAt(index, systemMonitorConfiguration.getImportStatusTabMnemonic());
			}
			tabbedPane.setToolTipTextAt(index, systemMonitorConfiguration.getImportStatusTabName());
		}
		// add the button functionality
		tabbedPane.addChangeListener(this::tabbedPaneStateChange);
		add(getCommandRow(), BorderLayout.SOUTH);
		// getRootPane returns null while the panel is not yet in a window, so the default button
		// is only set when one exists.
		JRootPane rootPane = getRootPane();
		if (rootPane != null) {
			rootPane.setDefaultButton(getDefaultButton());
		}

		// Without a segment selection no tab is preselected; with one whose node gives no id,
		// selectDefaultTab falls back to the configured default tab.
		if(environment.getSegmentSelection() != null){
			// select the tab required by the currently selected segment
			String requiredTab = getRequiredTabId(environment.getSegmentSelection().getSelectedSegment());
			selectDefaultTab(requiredTab); // request selection of the required tab;
		}
	}

    /**
     * Only archive versions that parse as a float above the threshold in the code get the tab; a
     * version string that does not parse leaves archiveStatusPanel null and no tab is added.
     */
    private void createArchivePanel() {
        try {
            if (Float.parseFloat(environment.getArchiveVersion()) > 2017.01F) {
                archiveStatusPanel = new ArchiveStatusPanel(environment);
                tabbedPane.add(archiveStatusPanel, "Archive Server Status");
                archiveStatusPanel.startRefreshing();
            }
        } catch (NumberFormatException e) {
            archiveStatusPanel = null;
        }
    }

	/**
	 * Called from the refresh timer. A system without an archive marks the work done at once;
	 * while the server is not connected or its version check is pending the method returns without
	 * setting the flag, so the next tick retries. Once checked, the tab is created only on a
	 * version match, and the flag is set either way.
	 */
	private void addArchivePanel() {
		if ( environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() == Archive.NONE){
			archivePanelAdded.set(true);
			return;
		}
		if (!ArchiveServer.isConnected()) return;
		if (!ArchiveServer.isVersionCheckDone()) return; // the version has not been checked yet
		if (ArchiveServer.isVersionMatched()) {
			createArchivePanel();
		} else {
			if (log.isDebugEnabled()) {
				log.debug(getLanguage().getString("ForecastDialog.ArchiveNotVersionMatched"));
			}
		}
		archivePanelAdded.set(true);
	}

	// **************************
	// PRIVATE IMPLEMENTATION
	// **************************
	private void tabbedPaneStateChange(ChangeEvent e) {
		// Task buttons show only on the tab that uses them: the five scheduling buttons on the
		// scheduled tasks tab and the kill button on the running tasks tab.
		JTabbedPane pane = (JTabbedPane) e.getSource();
		Component visibleComp = pane.getSelectedComponent();

		// Manage visibility and default button state based on the selected tab
		cmdCancel.setVisible(visibleComp instanceof ScheduledTasksPanel);
		cmdSuspend.setVisible(visibleComp instanceof ScheduledTasksPanel);
		cmdResume.setVisible(visibleComp instanceof ScheduledTasksPanel);
		cmdEdit.setVisible(visibleComp instanceof ScheduledTasksPanel);
		cmdNextDueTime.setVisible(visibleComp instanceof ScheduledTasksPanel);
		cmdKillTaskRun.setVisible(visibleComp instanceof RunningTasksPanel);

		// Bulletin board panels are notified on every tab change in which they are not the
		// selected tab, not only when the user leaves them.
		if (!(visibleComp instanceof BulletinBoardPanel) && bulletinBoardPanel != null) {
			bulletinBoardPanel.doActionsOnLostFocus();
		}

		if (!(visibleComp instanceof BulletinBoardPanelPlus) && bulletinBoardPanelPlus != null) {
			bulletinBoardPanelPlus.doActionsOnLostFocus();
		}

		// A known tab whose default button is null leaves the current default unchanged; any other
		// tab restores defaultDialogButton when one was captured.
		if (visibleComp instanceof LogBrowserPanel) {
			if (logBrowserPanel.getDefaultButton() != null) {
				getRootPane().setDefaultButton(logBrowserPanel.getDefaultButton());
			}

		} else if (visibleComp instanceof BulletinBoardPanel) {
			if (bulletinBoardPanel.getDefaultButton() != null) {
				getRootPane().setDefaultButton(bulletinBoardPanel.getDefaultButton());
			}

		} else if (visibleComp instanceof BulletinBoardPanelPlus) {
			if (bulletinBoardPanelPlus.getDefaultButton() != null) {
				getRootPane().setDefaultButton(bulletinBoardPanelPlus.getDefaultButton());
			}

		} else if (visibleComp instanceof BatchTasksPanel) {
			if (batchTasksPanel.getDefaultButton() != null) {
				getRootPane().setDefaultButton(batchTasksPanel.getDefaultButton());
			}

		} else if (defaultDialogButton != null) {
			getRootPane().setDefaultButton(defaultDialogButton);
		}
	}

	/**
	 * Order matters: the environment, config file and monitor configuration must be set before
	 * init builds the tabs, and the timer and panel refresh start only after the tabs exist. A
	 * null param keeps the previous config manager setting.
	 */
	public void run(FewsEnvironment environment, String param) throws Exception {
		if (environment == null) {
			throw new IllegalArgumentException("Argument 'environment' is null.");
		}
		if (param != null) {
			useConfigManagerSettings = param.indexOf("configmanager")>-1;
		}
        this.environment = environment;
        // A config file given earlier through setConfigFile is kept; otherwise the display config
        // for this class is looked up, and a missing file leaves it null.
        if (displayConfigFile == null) {
			try {
				displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, SystemMonitorDialog.class);
			} catch (FileNotFoundException ignore) {}
		}
		RegionConfig regionConfig = this.environment.getRegionConfig();
		systemMonitorConfiguration = new SystemMonitorConfiguration(this.environment.getDataStore(), regionConfig, displayConfigFile);
		descriptors = regionConfig.getWorkflowDescriptors();

		init();
		displayLoginProfile();
		setMaximumSize(getPreferredSize());
		refreshTimer.start();
		alive = true;
		startRefreshing();
	}

	// select a default tab based on the sub component id
	private void selectDefaultTab(String tabId) {

		// An explicit tab id wins over the configured default; with neither there is nothing to
		// select.
		if (tabId == null && systemMonitorConfiguration.getDefaultSelectedTab()==null) return;//no predefined tab and no default tab specified

		String idToMatch;
		
		if(tabId != null){ // default to the requested tabId
			 idToMatch = tabId;
		}else { // default to tab specified in the configuration if  specified
			idToMatch = systemMonitorConfiguration.getDefaultSelectedTab();
		}

		if(idToMatch == null) return; // no valid tabId -> don't select anything

		// Tabs are matched by component class simple name with the first "Panel" removed, ignoring
		// case: LogBrowserPanel gives "LogBrowser" and BulletinBoardPanelPlus gives
		// "BulletinBoardPlus", so id "logbrowser" selects the log browser. The first match wins
		// and no match leaves the selection as it is.
		int tabCount = tabbedPane.getComponentCount();
		for (int componentCount = 0; componentCount < tabCount; componentCount++) {
			Component component = tabbedPane.getComponentAt(componentCount);
			String tabName = component.getClass().getSimpleName();
			tabName =  TextUtils.replaceFirst(tabName,"Panel","");
			if (idToMatch.equalsIgnoreCase(tabName)) {
				tabbedPane.setSelectedComponent(component);
				return;
			}
		}
	}

	/**
	 * Called when the plugin is activated with a tab id; a null id falls back to the configured
	 * default tab.
	 */
	public void onActivated(String tabId) {
		selectDefaultTab(tabId);
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * Only makes the panel visible; it does not raise the containing window.
	 */
	public void toFront() {
		this.setVisible(true);
	}

	// **************************
	// STATIC LANGUAGE ACCESS
	// **************************
	public static Messages getLanguage() {
		// Loads the package's "messages" bundle on first use; the static field initialiser above
		// is that first use.
		if (messages == null) {
			initLanguage();
		}
		return messages;
	}

	private static void initLanguage() {
		messages = Messages.initLanguage(SystemMonitorDialog.class.getPackage().getName(), "messages");
	}

	// **************************
	// HANDLERS
	// **************************
	Timer refreshTimer = new Timer(300, new ActionListener() {

		// Fires every 300 ms on the event thread from run until dispose stops it; once the archive
		// tab is settled each tick returns at once.
		public void actionPerformed(ActionEvent e) {
			if (archivePanelAdded.get()) return;
			addArchivePanel();
		}
	});
	/**
	 * Only the panels that were built are started; the import status panel uses its
	 * operator-client refresh, and the archive panel starts its own refreshing when created.
	 */
	private void startRefreshing() {
		if (liveStatusPanel != null) liveStatusPanel.startRefreshing();
		if (scheduledTasksPanel != null) scheduledTasksPanel.startRefreshing();
		if (runningTasksPanel != null) runningTasksPanel.startRefreshing();
		if (synchStatusPanel != null) synchStatusPanel.startRefreshing();
		if (importStatusPanel != null) importStatusPanel.startOCRefreshing();
	}

	/**
	 * Selected tasks come from the scheduled tasks table; a SQLException while reading them is
	 * rethrown unchecked and nothing is changed.
	 */
	private void button_actionPerformed(ActionEvent e) {
		TaskDescriptor[] taskDescriptors;
		try {
			taskDescriptors = scheduledTasksPanel.getSelectedTasks();
		} catch (SQLException e2) {
			throw new RuntimeException(e2);
		}

		String command = e.getActionCommand();
		// Each branch walks the selected tasks in order and stops at the first one that does not
		// fit: a task already suspended, a "no" answer or a status other than the one the action
		// needs ends the loop, so tasks selected after it are left unchanged.
		if (command.equals("suspend")) {
			for (TaskDescriptor taskDescriptor : taskDescriptors) {
				TaskStatus status = taskDescriptor.getStatus();
				if (status == TaskStatus.SUSPENDED) {
					return;
				}
				// One confirmation per task; after a yes the task is suspended and the suspend and
				// next due time buttons are disabled.
				int result = JOptionPane.showConfirmDialog(this, messages.getString("SystemMonitorDialog.SuspendTaskWarning"), messages.getString("SystemMonitorDialog.SuspendTask"), JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.NO_OPTION) {
					return;
				}
				try {
					scheduledTasksPanel.suspendTask(environment, taskDescriptor);
				} catch (DataStoreException e1) {
					throw new RuntimeException(e1);
				}
				cmdSuspend.setEnabled(false);
				cmdNextDueTime.setEnabled(false);
			}
		} else if (command.equals("cancel")) {
			for (TaskDescriptor taskDescriptor : taskDescriptors) {
				// Each task is confirmed on its own before it is cancelled; a store failure is
				// rethrown unchecked and stops the loop.
				int result = JOptionPane.showConfirmDialog(this, messages.getString("SystemMonitorDialog.CancelTaskWarning"), messages.getString("SystemMonitorDialog.CancelTask"), JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.NO_OPTION) {
					return;
				}
				try {
					scheduledTasksPanel.cancelTask(environment, taskDescriptor);
				} catch (DataStoreException e1) {
					throw new RuntimeException(e1);
				}
			}
		} else if (command.equals("resume")) {
			for (TaskDescriptor taskDescriptor : taskDescriptors) {
				TaskStatus status = taskDescriptor.getStatus();
				// Resume only applies to suspended tasks and re-enables suspend and next due time
				// after each one.
				if (status != TaskStatus.SUSPENDED) {
					return;
				}
				try {
					scheduledTasksPanel.resumeTask(environment, taskDescriptor);
				} catch (DataStoreException e1) {
					throw new RuntimeException(e1);
				}
				cmdSuspend.setEnabled(true);
				cmdNextDueTime.setEnabled(true);
			}
		} else if (command.equals("nextduetime")) {
			for (TaskDescriptor taskDescriptor : taskDescriptors) {
				TaskStatus status = taskDescriptor.getStatus();
				// Only pending tasks can get a new due time; a cancelled dialog stops the loop.
				if (status != TaskStatus.PENDING) {
					return;
				}
				if (!setNextDueTime(taskDescriptor)) {
					return;
				}
			}
		} else if (command.equals("edit")) {
			for (TaskDescriptor taskDescriptor : taskDescriptors) {
				TaskStatus status = taskDescriptor.getStatus();
				// Editing is limited to pending tasks; when the dialog is cancelled or yields no
				// change the remaining selected tasks are skipped.
				if (status != TaskStatus.PENDING) {
					return;
				}
				if (!isTaskDescriptorEdited(taskDescriptor)) {
					return;
				}
			}
		}
	}

	private void killTaskButton_actionPerformed(ActionEvent e) {
		TaskRunDescriptor[] taskRunDescriptors;
		try {
			taskRunDescriptors = runningTasksPanel.getSelectedTasks();
			// Checked only when assertions are enabled.
			assert !ObjectArrayUtils.containsNull(taskRunDescriptors);
		} catch (SQLException e2) {
			throw new RuntimeException(e2);
		}

		String command = e.getActionCommand();
		if (command.equals(KILLTASKRUN_COMMAND)) {
			// Each run needs its own confirmation; after a kill an audit message keyed by the
			// workflow id records the run id. A FewsException stops the loop and is rethrown
			// unchecked.
			for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
				int result = JOptionPane.showConfirmDialog(this, messages.getString("SystemMonitorDialog.KillTaskRunWarning"), messages.getString("SystemMonitorDialog.KillTaskRun"), JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.NO_OPTION) {
					return;
				}
				try {
					runningTasksPanel.killTaskRun(taskRunDescriptor);
					AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.KillRunningTask." + taskRunDescriptor.getTaskDescriptor().getWorkflowId(), AuditLoggingUtils.getEventCodeLogMessage("Killed task run id: '" + taskRunDescriptor.getTaskRunDescriptor().getId() + "'"));
				} catch (FewsException e1) {
					throw new RuntimeException(e1);
				}
			}
		}
	}

	private boolean setNextDueTime(TaskDescriptor taskDescriptor) {
		TaskScheduling taskScheduling = taskDescriptor.getScheduling();
		TimeStep repeatTimeStep = taskScheduling.getRepeatTimeStep();
		// Only a relative equidistant repeat step counts; any other step gives 0, and with 0
		// calculateNextDueTime returns the due time unchanged, so the stored due time stays the
		// same.
		long stepMillis = (repeatTimeStep.getClass() == RelativeEquidistantTimeStep.class)
				? repeatTimeStep.getStepMillis()
				: 0L;
		long dueTime = taskScheduling.getNextDueTime();
		SetNextDueTimeDialog setNextDueTimeDialog = new SetNextDueTimeDialog(null, true);
		setNextDueTimeDialog.setTitle(messages.getString("SetTimesDialog.Title"));
		// The modal dialog is placed at the panel's location shifted by a third of its width and
		// half its height; setVisible blocks until it closes.
		Point p = getLocation();
		int x = getWidth();
		int y = getHeight();
		p.translate((int) x / 3, (int) y / 2);
		setNextDueTimeDialog.setLocation(p);
		setNextDueTimeDialog.setVisible(true);
		if (setNextDueTimeDialog.isCancelled()) {
			return false;
		}
		// The wait from the dialog is rounded up to whole steps: 3.5 h with a 1 h step gives 4
		// steps.
		dueTime = calculateNextDueTime(dueTime, (int) Math.ceil(setNextDueTimeDialog.getMillis() / (double) stepMillis), stepMillis);
		TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
		try {
			taskDescriptors.setScheduling(taskDescriptor, taskScheduling.forNewFirstDueTime(dueTime));
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	/**
	 * Moves dueTime by whole steps so it lands waitSteps steps after now on the existing step
	 * grid. Example with a 1 h step, waitSteps 4 and dueTime at now + 2.5 h: the long division
	 * gives stepsAway 2, steps is 4 - 2 = 2, and the result is now + 4.5 h, keeping the original
	 * phase. Now comes from VirtualTime, so a simulated time applies.
	 */
	private static long calculateNextDueTime(long dueTime, int waitSteps, long stepMillis) {
		long systemTime = VirtualTime.currentTimeMillis();
		if (stepMillis == 0L) {
			return dueTime;
		}
		long stepsAway = (long) Math.floor((dueTime - systemTime) / stepMillis);
		long steps = waitSteps - stepsAway;
		dueTime += steps * stepMillis;
		return dueTime;
	}


	/**
	 * Anchors on the start of the current interval (thisDueTime - oldStep) and returns the first
	 * new-step boundary after now. Example: due 10:00 with a 1 h step gives start 9:00; at 9:20
	 * with a 15 min step, 20 min / 15 min is 1, stepsAway is 2 and the result is 9:30. With
	 * oldStep 0 the due time is returned unchanged.
	 */
	private static long calculateNextDueTimeForNewStep(long thisDueTime, long oldStep, long newStep) {
		long systemTime = VirtualTime.currentTimeMillis();
		if (oldStep == 0L) {
			return thisDueTime;
		}

		long thisStartTime = thisDueTime - oldStep;
		long stepsAway = 1+ (long) Math.floor((systemTime - thisStartTime) / newStep);
		return stepsAway * newStep + thisDueTime - oldStep;
	}

	/**
	 * A positive new step reschedules on an equidistant step anchored at the recomputed due time
	 * and writes an audit entry with old and new interval; zero or less switches the task to an
	 * irregular step, keeping the due time, without an audit entry. Both pass the old step as
	 * first constructor argument and the given repeat-until time.
	 */
	private void setNewTimeStep(TaskDescriptor taskDescriptor, long newStepMillis, long repeatUntilTime) {
		TaskScheduling taskScheduling = taskDescriptor.getScheduling();
		TimeStep repeatTimeStep = taskScheduling.getRepeatTimeStep();
		long oldStepMillis = (repeatTimeStep.getClass() == RelativeEquidistantTimeStep.class)
				? repeatTimeStep.getStepMillis()
				: 0L;
		long dueTime = taskScheduling.getNextDueTime();
		TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
		if (newStepMillis > 0L) {
			long newDueTime = calculateNextDueTimeForNewStep(dueTime, oldStepMillis, newStepMillis);
			TaskScheduling newTaskScheduling = new TaskScheduling(oldStepMillis, newDueTime, RelativeEquidistantTimeStep
					.getInstance(newStepMillis, newDueTime), repeatUntilTime);
			try {
				taskDescriptors.setScheduling(taskDescriptor, newTaskScheduling);
				AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.EditScheduledTask." + taskDescriptor.getWorkflowId(),
						AuditLoggingUtils.getEventCodeLogMessage("Edit scheduled task with id: " + taskDescriptor
								.getId() + ". Interval changed from '" + formatTimeSpan(oldStepMillis) +
								"' into '" + formatTimeSpan(newStepMillis) + "'"));
			} catch (DataStoreException e) {
				// Store failures are rethrown unchecked, so the edit is not reported as done.
				throw new RuntimeException(e);
			}
		}
		else {
			TaskScheduling newTaskScheduling = new TaskScheduling(oldStepMillis, dueTime, IrregularTimeStep.INSTANCE, repeatUntilTime);
			try {
				taskDescriptors.setScheduling(taskDescriptor, newTaskScheduling);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		}
	}


	/**
	 * Shows the edit dialog prefilled with the current step (0 when not relative equidistant) and
	 * repeat-until time; returns true only when the schedule was written.
	 */
	private boolean isTaskDescriptorEdited(TaskDescriptor taskDescriptor) {
		TaskScheduling taskScheduling = taskDescriptor.getScheduling();
		TimeStep repeatTimeStep = taskScheduling.getRepeatTimeStep();
		long stepMillis = (repeatTimeStep.getClass() == RelativeEquidistantTimeStep.class)
				? repeatTimeStep.getStepMillis()
				: 0L;
		taskScheduling.getNextDueTime();
		EditTaskPropertiesDialog editTaskContentsDialog =
				new EditTaskPropertiesDialog(null, // Parent not needed
						true, stepMillis, taskScheduling.getRepeatUntilTime(), environment.getDateFormat());
		editTaskContentsDialog.setTitle(messages.getString("EditTaskPropertiesDialog.Title"));
		Point p = getLocation();
		int x = getWidth();
		int y = getHeight();
		p.translate((int) x / 3, (int) y / 2);
		editTaskContentsDialog.setLocation(p);
		editTaskContentsDialog.setVisible(true);
		if (editTaskContentsDialog.isCancelled()) {
			return false;
		}
		long newStepMillis = editTaskContentsDialog.getTimeStep();
		long newRepeatUntil = editTaskContentsDialog.getRepeatUntilTime();
		if (newRepeatUntil < environment.getSystemTime()) {
			// a repeat until time in the past replaces the step by the current system time
			newStepMillis = environment.getSystemTime();
		}
		// A change is written when the step is positive or the repeat-until time differs; a zero
		// step with an unchanged repeat-until counts as no edit.
		if ((newStepMillis > 0L) || (newRepeatUntil != taskScheduling.getRepeatUntilTime())) {
			setNewTimeStep(taskDescriptor, newStepMillis, newRepeatUntil);
			return true;
		}
		return false;
	}


	/**
	 * Long.MIN_VALUE, Long.MAX_VALUE and 0 render as "-" so unset intervals appear in the audit
	 * text without a duration.
	 */
	private String formatTimeSpan(long timeSpanInMillis) {
		if ((timeSpanInMillis == Long.MIN_VALUE) || (timeSpanInMillis == Long.MAX_VALUE) || (timeSpanInMillis == 0L)) {
			return "-";
		} else {
			return TimeSpan.formatTimeSpanLocalized(timeSpanInMillis);
		}
	}

	/**
	 * Only applies inside the plugin frame; with a synchronizer the title gets the profile
	 * description after four spaces, otherwise it is reset to the plain monitor title.
	 */
	private void displayLoginProfile() {
		JFrame mainWindow = WindowUtils.getParentFrame(this);
		if (!(mainWindow instanceof FewsExplorerPluginFrame)) return;
		FewsExplorerPluginFrame pluginFrame = (FewsExplorerPluginFrame) mainWindow;
		Synchronizer synchronizer = environment.getSynchronizer();
		if (synchronizer != null) {
			String profileName = synchronizer.getProfile().getDescription();
			pluginFrame.setTitle(getTitle() + "    " + profileName);
		} else {
			pluginFrame.setTitle(messages.getString("SystemMonitorDialog.SystemMonitor"));
		}
	}

	/**
	 * Load the extra tabs of the Operator Client.
	 */
	private void loadOperatorClientPanels() throws Exception {
		// Insert position follows the log browser and any bulletin board tabs: both bulletin
		// boards give 3, neither gives 1, one gives 2.
		int index = (bulletinBoardPanel != null && bulletinBoardPanelPlus != null) ? 3 : (bulletinBoardPanel == null && bulletinBoardPanelPlus == null) ? 1 : 2; // insert panels after bulletin board panels in the Operator Client

		// In config manager mode only the synchronisation tab can be added.
		if (!useConfigManagerSettings) {

			liveStatusPanel = new LiveStatusPanel(environment);
			if (liveStatusPanel != null) {
				liveStatusPanel.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
				tabbedPane.insertTab(messages.getString("SystemMonitorDialog.LiveSystemStatus"), null, liveStatusPanel,
						messages.getString("SystemMonitorDialog.LiveSystemStatus"), index);
				tabbedPane.setMnemonicAt(index, messages.getMnemonic("SystemMonitorDialog.LiveSystemStatus"));
				index++;
			}

			// A failure building the scheduled tasks panel is logged and the tab omitted, leaving
			// scheduledTasksPanel null so its buttons stay disabled.
			try {
				scheduledTasksPanel = new ScheduledTasksPanel(environment);
			} catch (Exception ioe) {
				log.error(ioe);
			}
			if (scheduledTasksPanel != null) {
				tabbedPane.insertTab(messages.getString("SystemMonitorDialog.ScheduledForecasts"), null,
						scheduledTasksPanel, messages.getString("SystemMonitorDialog.ScheduledForecasts"), index);
				tabbedPane.setMnemonicAt(index, messages.getMnemonic("SystemMonitorDialog.ScheduledForecasts"));
				index++;
				scheduledTasksPanel.addSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						boolean canCancel = false;
						boolean canSuspend = false;
						boolean canResume = false;
						boolean canEdit = false;
						boolean canSetNextDueTime = false;
						// The table is found among the selection model's listeners; column 0 of
						// the selected row holds the task id used to look up its descriptor.
						ListSelectionListener[] listeners = ((DefaultListSelectionModel) e.getSource()).getListSelectionListeners();
						for (ListSelectionListener listener : listeners) {
							if (listener instanceof JTable) {
								JTable table = (JTable) listener;
								int row = table.getSelectedRow();
								if (row >= 0) {
									String id = (String) table.getValueAt(row, 0);
									TaskDescriptor taskDescriptor = environment.getDataStore().getRuns()
											.getTaskDescriptors().get(id);
									try {
										// Cancel and suspend follow the scheduled task's own
										// permissions; other task types leave both false.
										if ((taskDescriptor != null)
												&& (taskDescriptor.getTaskProperties().getTaskType() instanceof ScheduledTask)) {
											ScheduledTask task = (ScheduledTask) taskDescriptor.getTaskProperties()
													.getTaskType();
											canCancel = task.isCancelAllowed();
											canSuspend = task.isSuspendAllowed();
										}
									} catch (Exception ex) {
										log.error(ex);
									}
									try {
										// Visible workflows get state-based buttons: pending
										// allows edit and next due time, suspended allows only
										// resume and turns suspend off. Any exception here is
										// logged and the flags keep their earlier values.
										WorkflowDescriptor workflowDescriptor = descriptors.get(taskDescriptor.getWorkflowId());
										boolean visible = (workflowDescriptor != null && workflowDescriptor.isVisible());
										if ((taskDescriptor.getStatus() == TaskStatus.PENDING) && visible) {
											canResume = false;
											canSetNextDueTime = true;
											canEdit = true;
										} else if ((taskDescriptor.getStatus() == TaskStatus.SUSPENDED) &&
												visible) {
											canSuspend = false;
											canSetNextDueTime = false;
											canEdit = false;
											canResume = true;
										}
									} catch (Exception ex) {
										log.error(ex);
									}
								}
							}
							// Buttons are updated after each listener, so the last listener in the
							// array decides the final state; no selected row disables all five.
							cmdSuspend.setEnabled(canSuspend);
							cmdCancel.setEnabled(canCancel);
							cmdResume.setEnabled(canResume);
							cmdEdit.setEnabled(canEdit);
							cmdNextDueTime.setEnabled(canSetNextDueTime);
						}
					}
				});
            }

			runningTasksPanel = new RunningTasksPanel(environment);
			if (runningTasksPanel != null) {
				tabbedPane.insertTab(messages.getString("SystemMonitorDialog.RunningForecasts"), null,
						runningTasksPanel, messages.getString("SystemMonitorDialog.RunningForecasts"), index);
				tabbedPane.setMnemonicAt(index, messages.getMnemonic("SystemMonitorDialog.RunningForecasts"));
				index++;
				runningTasksPanel.addSelectionListener(new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						boolean canKill = false;

						ListSelectionListener[] listeners = ((DefaultListSelectionModel) e.getSource()).getListSelectionListeners();
						for (ListSelectionListener listener : listeners) {
							if (listener instanceof JTable) {
								JTable table = (JTable) listener;
								int selectedRow = table.getSelectedRow();
								if (selectedRow >= 0) {
									// In the running tasks table column 1 holds the task id and
									// column 0 the task run id.
									String taskId = (String) table.getValueAt(selectedRow, 1);
									TaskDescriptor taskDescriptor = environment.getDataStore().getRuns().getTaskDescriptors().get(taskId);

									String taskRunId = (String) table.getValueAt(selectedRow, 0);
									environment.getDataStore().getRuns().getTaskRunDescriptors().get(taskRunId);
									try {
										// Killing is allowed only for single tasks whose user id
										// matches according to FewsSqlUtils.matchesUserId.
										if (taskDescriptor != null
												&& taskDescriptor.getTaskProperties().getTaskType() instanceof SingleTask
												&& FewsSqlUtils.matchesUserId(taskDescriptor.getTaskProperties().getUserId())) {
											canKill = true;
										}
									} catch (Exception ex) {
										log.error(ex);
									}
								}
							}
							cmdKillTaskRun.setEnabled(canKill);
						}
					}
				});
			}
		}
        // The synchronisation tab appears with a synchronizer or when the system property
        // mcMcSynchronizationTabVisible is "true"; it takes the next insert position.
        if (environment.getSynchronizer() != null || "true".equals(System.getProperty("mcMcSynchronizationTabVisible"))) {
			synchStatusPanel = new SynchStatusPanel(environment);
			tabbedPane.insertTab(messages.getString("SystemMonitorDialog.SynchronisationStatus"), null, synchStatusPanel, messages.getString("SystemMonitorDialog.SynchronisationStatus"), index);
			tabbedPane.setMnemonicAt(index, messages.getMnemonic("SystemMonitorDialog.SynchronisationStatus"));
		}
	}

	/**
	 * Clears alive and stops the timer before closing the panels, so the timer cannot add an
	 * archive tab after they are closed.
	 */
	public void dispose() {
		alive = false;
		refreshTimer.stop();
		closeDialog();
	}

	public JButton getCloseButton() {
		// In the configuration management GUI the button disposes both the panel and its window;
		// with docking the button is created against this panel, otherwise against the root pane.
		if (WindowUtils.findTopWindow() instanceof ConfigurationManagementGui) {
			Window window = WindowUtils.getContainingWindow(this);
			return FewsDialogUtil.createCloseButton(getRootPane(), e -> {
				dispose();
                window.dispose();
            });
		} else if (dockingFramework) {
			return FewsDialogUtil.createCloseButton(this, e -> dispose());
		} else {
			return FewsDialogUtil.createCloseButton(getRootPane(), e -> dispose());
		}
	}

	public JButton getHelpButton() {
		return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
	}

	/**
	 * The given list is changed: close and help are appended after the caller's buttons.
	 */
	public JToolBar getToolBar (List<JButton> buttons) {
		JButton help = getHelpButton();
		JButton close = getCloseButton();
		buttons.add(close);
		buttons.add(help);
		return FewsDialogUtil.getStandardCommandRow(buttons);
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Always reports a preferred size as set, so layouts treat the value from getPreferredSize as
	 * explicit.
	 */
	public boolean isPreferredSizeSet() {
		return true;
	}

	/**
	 * Must be called before run to take effect, since run reads the file only when building the
	 * configuration.
	 */
	public void setConfigFile(ConfigFile configFile) {
		this.displayConfigFile = configFile;
	}

	/**
	 * Selects the tab named by the segment's display component; with no id the configured default
	 * is used.
	 */
	public void setSegment(SegmentNode segmentNode) {
		String requiredTab = getRequiredTabId(segmentNode);
		selectDefaultTab(requiredTab);
	}

	/**
	 * Returns null when no segment or no topology node is set, which selectDefaultTab treats as
	 * "use the configured default".
	 */
	private static String getRequiredTabId(SegmentNode segmentNode) {
		if(segmentNode==null) return null; // if no node selected
		if(segmentNode.getNode()==null) return null; // if no topology is set
		return segmentNode.getNode().getDisplayConfigComponentId();

	}
}
