/*
 * Builds the tabbed system monitor panel that the explorer hosts as a plugin, and carries out the
 * task commands offered beneath its tabs. run must be called first: it reads the options, loads
 * the display configuration, and builds a SystemMonitorConfiguration, which init then uses to
 * decide which tabs exist. It then starts the refresh of every panel that needs one. Changing tabs
 * decides which command buttons are visible and which button is the root pane's default. Selection
 * listeners on the scheduled and running task tables decide which buttons are enabled, and each
 * button acts on the rows selected in its table. dispose clears the alive flag and closes
 * whichever panels were created.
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
import java.awt.event.FocusEvent;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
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
import nl.ixvodex.fews.gui.plugin.consumers.TaskRunSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.ScheduledTask;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.tables.TaskData;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.FocusGainedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A panel-based plugin that also receives a config file, activation with a default tab name, and
 * task run selections from the host. Most fields stay null until run has been called.
 */
public class SystemMonitorDialog extends JPanel
		implements FewsExplorerPlugin, TitleProvider, ConfigFileConsumer, ActivatedConsumer,
		TaskRunSelectionConsumer {
	private static final Logger log = LogManager.getLogger();
	
	/**
	 * Action command of the kill button; killTaskButton_actionPerformed acts only when the event
	 * carries this command.
	 */
	private static final String KILLTASKRUN_COMMAND = "killtaskrun";

	/**
	 * Set by run and read by init, the panels and the selection listeners, so none of these may be
	 * used before run.
	 */
	private FewsEnvironment environment;
	/**
	 * Either injected through setConfigFile before run, or looked up in run when still null; it
	 * may stay null if no file is found.
	 */
	private ConfigFile displayConfigFile;

	JPanel contentPanel = new JPanel();
	JTabbedPane tabbedPane = new JTabbedPane();

	private LiveStatusPanel liveStatusPanel;
	private ScheduledTasksPanel scheduledTasksPanel;
	private RunningTasksPanel runningTasksPanel;
	private BatchTasksPanel batchTasksPanel;
	private LogBrowserPanel logBrowserPanel;
	private ArchiveStatusPanel archiveStatusPanel;

	/**
	 * Read once per instance from the global property "docking", defaulting to true;
	 * getCloseButton uses it to choose how the close button is attached.
	 */
	private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);

	private BulletinBoardPanel bulletinBoardPanel;
	private BulletinBoardPanelPlus bulletinBoardPanelPlus;
	private SynchStatusPanel synchStatusPanel;
	private ImportStatusPanel importStatusPanel;

	private JButton cmdCancel;
	private JButton cmdSuspend;
	private JButton cmdResume;
	private JButton cmdEdit;
	private JButton cmdNextDueTime;
	private JButton cmdKillTaskRun;
	/**
	 * Filled during class initialisation by getLanguage, which runs initLanguage while the field
	 * is still null, so the instance field title below can already read from it.
	 */
	private static Messages messages = getLanguage();

	/**
	 * The root pane's default button as it was before the log browser's button replaced it; tab
	 * changes restore it for tabs that have no default button of their own.
	 */
	JButton defaultDialogButton = null;
	SystemMonitorConfiguration systemMonitorConfiguration;

	/**
	 * Set in run when the options contain "configmanager"; it leaves out the batch, import status,
	 * live status, scheduled and running task tabs.
	 */
	private boolean useConfigManagerSettings = false;
	/**
	 * Workflow descriptors of the region; the scheduled task selection listener uses them to check
	 * that a task's workflow is visible before enabling edit, next due time or resume.
	 */
	private WorkflowDescriptors descriptors;
	/**
	 * Becomes true at the end of run and false in dispose; reported to the host through isAlive.
	 */
	private boolean alive;
	private String title = messages.getString("SystemMonitorDialog.SystemMonitor");

	/**
	 * Passes the selected run to the log browser, which exists only after run has called init;
	 * before that the field is null.
	 */
	@Override
	public void setTaskRunSelection(final TaskRunSelection taskRunSelection) {
		logBrowserPanel.setTaskRunDescriptor(taskRunSelection.getTaskRunDescriptor());
	}

	/**
	 * Help listener for the "System Monitor" topic; the value 4 is passed through to FewsGuiUtil
	 * unchanged.
	 */
	public static ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(App.getMainWindow(), 4, "System Monitor");
	}

	/**
	 * Builds the bottom row with the six task buttons in this order; getToolBar then appends the
	 * close and help buttons. All six start hidden and disabled, and tab changes and selections
	 * reveal and enable them.
	 */
	public JToolBar getCommandRow() {
		final List buttons = new ArrayList();
		buttons.add(cmdKillTaskRun);
		buttons.add(cmdCancel);
		buttons.add(cmdSuspend);
		buttons.add(cmdResume);
		buttons.add(cmdEdit);
		buttons.add(cmdNextDueTime);
		final JToolBar toolBar = getToolBar(buttons);
		toolBar.setFloatable(false);
		return toolBar;
	}

	/**
	 * Records the root pane's current default button in defaultDialogButton before the log
	 * browser's button is returned, so that this call from init keeps the button the dialog had
	 * before.
	 */
	public JButton getDefaultButton() {
		defaultDialogButton = getRootPane().getDefaultButton();
		return logBrowserPanel.getDefaultButton();
	}

	/**
	 * Each panel is checked for null because which panels exist depends on the configuration, the
	 * client type and the config manager option.
	 */
	public void closeDialog() {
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
	}

	/**
	 * Builds the whole layout. The tab order is log browser, optional bulletin board, optional
	 * bulletin board plus, then either the operator client tabs or the batch tab, then optional
	 * import status and archive tabs. It expects run to have set environment and
	 * systemMonitorConfiguration.
	 */
	private void init() throws Exception {
		this.setLayout(new BorderLayout());
		this.add(contentPanel, BorderLayout.CENTER);

		final CardLayout cardLayout = new CardLayout();
		cardLayout.setHgap(10);
		cardLayout.setVgap(10);
		contentPanel.setLayout(cardLayout);
		contentPanel.setLayout(new BorderLayout());
		// Preferred size of the content; run later also fixes the maximum size to the preferred
		// size.
		contentPanel.setPreferredSize(new Dimension(1000, 500));

		cmdNextDueTime = new JButton(messages.getString("SystemMonitorDialog.NextDueTime"));
		cmdNextDueTime.setMnemonic(messages.getMnemonic("SystemMonitorDialog.NextDueTime"));
		cmdNextDueTime.setVisible(false);
		cmdNextDueTime.setEnabled(false);
		cmdNextDueTime.setActionCommand("nextduetime");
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
		cmdSuspend.setMnemonic(messages.getMnemonic(("SystemMonitorDialog.SuspendTask")));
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
		// Unlike the other buttons, kill goes to its own handler, which reads its selection from
		// the running tasks panel.
		cmdKillTaskRun.addActionListener(this::killTaskButton_actionPerformed);

		contentPanel.add(tabbedPane, BorderLayout.CENTER);
		final JFrame parentFrame = WindowUtils.getParentFrame(this);

		// Setup LogBrowser
		int index = 0;
		// index tracks the position of the most recently added tab, so that setMnemonicAt and
		// setToolTipTextAt address that tab; the log browser is always tab 0.
		logBrowserPanel = new LogBrowserPanel(parentFrame);
		// The option to show an icon for unacknowledged warnings is only available from an
		// explorer environment; other environments keep the panel's own setting.
		if (environment instanceof FewsExplorerEnvironment) {
			logBrowserPanel
					.setShowIconForUnacknowledgedWarnings(((FewsExplorerEnvironment) environment)
							.getActiveExplorerConfig()
							.getShowIconForUnacknowledgedWarnings());
		}
		tabbedPane.add(logBrowserPanel, messages
			.getString("SystemMonitorDialog.LogBrowser"));
		tabbedPane.setMnemonicAt(index, (messages.getMnemonic
			("SystemMonitorDialog.LogBrowser")));
		tabbedPane.setToolTipTextAt(index, messages.getString("SystemMonitorDialog.LogBrowser"));
		logBrowserPanel.initialize(this.environment);

		// Setup BulletinBoard
		if (systemMonitorConfiguration.isBulletinBoardTabAvailable()) {
			bulletinBoardPanel = new BulletinBoardPanel(parentFrame);
			tabbedPane.add(bulletinBoardPanel, systemMonitorConfiguration.getBulletinBoardTabName());
			// Incremented only when the tab was actually added, so later tabs still get the right
			// position.
			index++;
			if (systemMonitorConfiguration.hasBulletinBoardTabMnemonic()) {
				tabbedPane
					.setMnemonicAt(index, systemMonitorConfiguration
						.getBulletinBoardTabMnemonic());
			}
			tabbedPane.setToolTipTextAt(index, systemMonitorConfiguration.getBulletinBoardTabName());
			bulletinBoardPanel.initialize(this.environment);
		}

		// Setup BulletinBoardPlus
		if (systemMonitorConfiguration.isBulletinBoardPlusTabAvailable()) {
			// Constraints, templates, event codes, users, default node, area and forecaster notes
			// are all set before initialize is called at the end of this block.
			bulletinBoardPanelPlus = new BulletinBoardPanelPlus(parentFrame);
			bulletinBoardPanelPlus
				.setLogEventConstraints(systemMonitorConfiguration.getLogEventConstraints());

			// Templates
			bulletinBoardPanelPlus.setTemplates(systemMonitorConfiguration.getBulletinBoardPlusTabTemplates());
			bulletinBoardPanelPlus.setEventCodes(systemMonitorConfiguration.getBulletinBoardPlusTabEventCodes());
			bulletinBoardPanelPlus.setUsers(systemMonitorConfiguration.getBulletinBoardPlusTabUsers());

			bulletinBoardPanelPlus
				.setDefaultSegmentNodeId(systemMonitorConfiguration.getTopologyNodeId());
			bulletinBoardPanelPlus.setDefaultAreaId(systemMonitorConfiguration.getAreaId());

			bulletinBoardPanelPlus
				.setForecasterNotesElements(systemMonitorConfiguration.getForecasterNotesElements());

			tabbedPane.add(bulletinBoardPanelPlus, systemMonitorConfiguration
				.getBulletinBoardPlusTabName());
			index++;
			if (systemMonitorConfiguration.hasBulletinBoardPlusTabMnemonic()) {
				tabbedPane.setMnemonicAt(index, systemMonitorConfiguration
					.getBulletinBoardPlusTabMnemonic());
			}

			tabbedPane.setToolTipTextAt(index, systemMonitorConfiguration
				.getBulletinBoardPlusTabName());
			bulletinBoardPanelPlus.initialize(this.environment);
		}

		// The operator client tabs are inserted rather than appended, which shifts positions, so
		// index is set again from the tab count afterwards to point at the last tab.
		if (environment.getClientType() == ClientType.OC) {
			loadOperatorClientPanels();
			index = tabbedPane.getTabCount() - 1;
		}
		else if (!useConfigManagerSettings) {
			batchTasksPanel = new BatchTasksPanel(environment);
			tabbedPane.add(batchTasksPanel, messages.getString("SystemMonitorDialog.BatchForecasts"));
			// Pre-increment moves index to the position of the batch tab just added before its
			// mnemonic is set.
			tabbedPane.setMnemonicAt(++index, messages.getMnemonic("SystemMonitorDialog.BatchForecasts"));
			tabbedPane.setToolTipTextAt(index, messages.getString("SystemMonitorDialog.BatchForecasts"));
		}

		// The import status tab takes default and extra time thresholds from the configuration and
		// is left out under the config manager option.
		if (systemMonitorConfiguration.isImportStatusTabAvailable() && !useConfigManagerSettings) {
			importStatusPanel = new ImportStatusPanel(environment,
					systemMonitorConfiguration.getDefaultTimeThresholds(),
					systemMonitorConfiguration.getExtraTimeThresholds());
			tabbedPane.add(importStatusPanel, systemMonitorConfiguration.getImportStatusTabName());
			index++;
			if (systemMonitorConfiguration.hasImportStatusTabMnemonic()) {
				tabbedPane
					.setMnemonicAt(index, systemMonitorConfiguration.getImportStatusTabMnemonic());
			}
			tabbedPane.setToolTipTextAt(index, systemMonitorConfiguration.getImportStatusTabName());
		}

		// The archive tab is added only when the archive version text parses as a float greater
		// than 2017.01; text that does not parse leaves the tab out without an error.
		if (environment.isArchiveConnected()) {
			try {
				float version = Float.parseFloat(environment.getArchiveVersion());
				if (version > 2017.01f) {
					archiveStatusPanel = new ArchiveStatusPanel(environment);
					tabbedPane.add(archiveStatusPanel, "Archive Server Status");
					index++;
				}
			}
			catch (NumberFormatException e) {
			}

		}

		// Add statechange listener
		tabbedPane.addChangeListener(this::tabbedPaneStateChange);
		// The command row has to be built after the buttons and panels exist, because it collects
		// the buttons created above.
		this.add(getCommandRow(), BorderLayout.SOUTH);

		// getDefaultButton first saves the root pane's existing default in defaultDialogButton and
		// then returns the log browser's button, which becomes the default here.
		getRootPane().setDefaultButton(getDefaultButton());
	}

	/**
	 * Runs on every tab change: it shows the matching command buttons, notifies bulletin panels
	 * that they lost focus, and sets the default button for the new tab.
	 */
	private void tabbedPaneStateChange(final ChangeEvent e) {
		final Component selectedTab = ((JTabbedPane) e.getSource()).getSelectedComponent();

		// The five task buttons are shown only on the scheduled tasks tab and the kill button only
		// on the running tasks tab; visibility does not change whether a button is enabled.
		cmdCancel.setVisible(selectedTab instanceof ScheduledTasksPanel);
		cmdSuspend.setVisible(selectedTab instanceof ScheduledTasksPanel);
		cmdResume.setVisible(selectedTab instanceof ScheduledTasksPanel);
		cmdEdit.setVisible(selectedTab instanceof ScheduledTasksPanel);
		cmdNextDueTime.setVisible(selectedTab instanceof ScheduledTasksPanel);
		cmdKillTaskRun.setVisible(selectedTab instanceof RunningTasksPanel);

		// Both bulletin panels are told about the lost focus on every tab change away from them,
		// including changes between two other tabs.
		if (!(selectedTab instanceof BulletinBoardPanel) && bulletinBoardPanel != null) {
			bulletinBoardPanel.doActionsOnLostFocus();
		}
		if (!(selectedTab instanceof BulletinBoardPanelPlus) && bulletinBoardPanelPlus != null) {
			bulletinBoardPanelPlus.doActionsOnLostFocus();
		}

		// A panel's own default button is used only when it is not null; otherwise the previous
		// default stays.
		if (selectedTab instanceof LogBrowserPanel) {
			if (logBrowserPanel.getDefaultButton() != null) {
				getRootPane().setDefaultButton(logBrowserPanel.getDefaultButton());
			}
		}
		else if (selectedTab instanceof BulletinBoardPanel) {
			if (bulletinBoardPanel.getDefaultButton() != null) {
				getRootPane().setDefaultButton(bulletinBoardPanel.getDefaultButton());
			}
		}
		else if (selectedTab instanceof BulletinBoardPanelPlus) {
			if (bulletinBoardPanelPlus.getDefaultButton() != null) {
				getRootPane().setDefaultButton(bulletinBoardPanelPlus.getDefaultButton());
			}
		}
		else if (selectedTab instanceof BatchTasksPanel) {
			if (batchTasksPanel.getDefaultButton() != null) {
				getRootPane().setDefaultButton(batchTasksPanel.getDefaultButton());
			}
		}
		else if (defaultDialogButton != null) {
			getRootPane().setDefaultButton(defaultDialogButton);
		}
	}

	/**
	 * Runs the SystemMonitorDialog.
	 *
	 * @param options when containing "configmanager", the config manager settings are used
	 */
	@Override
	public void run(final FewsEnvironment environment, final String options) throws Exception {
		if (environment == null) {
			throw new IllegalArgumentException("Argument 'environment' is null.");
		}

		// The option is matched anywhere in the string, so "configmanager" can appear among other
		// options; a null options string leaves the flag false.
		if (options != null) {
			useConfigManagerSettings = options.indexOf("configmanager") > -1;
		}
		this.environment = environment;

		// A file supplied earlier through setConfigFile takes precedence. If no file is found, the
		// exception is dropped and null is passed on to the configuration.
		if (displayConfigFile == null) {
			try {
				displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, SystemMonitorDialog.class);
			}
			catch (FileNotFoundException e) {
			}
		}

		systemMonitorConfiguration = new SystemMonitorConfiguration(this.environment.getDataStore(),
				environment.getRegionConfig(),
				displayConfigFile);
		descriptors = this.environment.getRegionConfig().getWorkflowDescriptors();

		// The order matters: init needs the configuration and descriptors above, the title needs
		// the parent frame that init's panel is in, and refreshing needs the panels that init
		// created.
		init();
		displayLoginProfile();
		setMaximumSize(getPreferredSize());
		// Every focus gain selects the configured default tab again, if one is configured.
		addFocusListener(new FocusGainedAdapter(focusEvent -> gainedFocusListener((FocusEvent) focusEvent)));

		// alive is set before refreshing starts, so panels that query the plugin during their
		// first refresh see it as alive.
		alive = true;

		startRefreshing();
	}

	/**
	 * Passes null so that the tab named in the configuration is used.
	 */
	private void gainedFocusListener(final FocusEvent e) {
		selectDefaultTab(null);
	}

	/**
	 * A null argument falls back to the configured default tab. When both are null, nothing is
	 * selected.
	 */
	private void selectDefaultTab(String defaultTab) {
		if (defaultTab == null && systemMonitorConfiguration.getDefaultSelectedTab() == null)
			return;
		else if (defaultTab == null)
			defaultTab = systemMonitorConfiguration.getDefaultSelectedTab();
		if (defaultTab == null) return;

		// Each tab is matched by comparing, ignoring case, the name with the simple class name
		// after TextUtils.replaceFirst removes "Panel". The first match wins, and a name that
		// matches no tab changes nothing.
		int components = tabbedPane.getComponentCount();
		for (int i = 0; i < components; i++) {
			final Component c = tabbedPane.getComponentAt(i);
			if (defaultTab.equalsIgnoreCase(TextUtils.replaceFirst(c.getClass()
					.getSimpleName(), "Panel", ""))) {
				tabbedPane.setSelectedComponent(c);
				break;
			}
		}
	}

	/**
	 * The host passes a tab name on activation; null means the configured default tab.
	 */
	@Override
	public void onActivated(String defaultTab) {
		selectDefaultTab(defaultTab);
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	/**
	 * Only makes the panel visible; it does not raise or focus the window.
	 */
	@Override
	public void toFront() {
		setVisible(true);
	}

	/**
	 * Builds the message bundle from this class's package on first use and returns the same
	 * instance afterwards.
	 */
	public static Messages getLanguage() {
		if (messages == null) initLanguage();
		return messages;
	}

	private static void initLanguage() {
		messages = Messages.initLanguage(SystemMonitorDialog.class.getPackage().getName(),
				"messages");
	}

	/**
	 * Starts polling only for panels that were created; the log browser, bulletin and batch panels
	 * are not started here. The import status panel uses its operator client refresh.
	 */
	private void startRefreshing() {
		if (liveStatusPanel != null) {
			this.liveStatusPanel.startRefreshing();
		}
		if (scheduledTasksPanel != null) {
			this.scheduledTasksPanel.startRefreshing();
		}
		if (runningTasksPanel != null) {
			this.runningTasksPanel.startRefreshing();
		}
		if (synchStatusPanel != null) {
			this.synchStatusPanel.startRefreshing();
		}
		if (importStatusPanel != null) {
			this.importStatusPanel.startOCRefreshing();
		}
		if (archiveStatusPanel != null) {
			archiveStatusPanel.startRefreshing();
		}
	}

	/**
	 * Shared handler for the five scheduled task buttons. It reads the selected rows once and then
	 * acts on each in turn, and a failure to read the selection or to update the store is rethrown
	 * unchecked.
	 */
	private void button_actionPerformed(final ActionEvent e) {
		final TaskData[] selectedTasks;
		try {
			selectedTasks = this.scheduledTasksPanel.getSelectedTasks();
		}
		catch (SQLException e1) {
			throw new RuntimeException(e1);
		}
		final String command = e.getActionCommand();

		// Suspend asks for confirmation for each task. It stops at the first task whose status is
		// already "S" or the first refusal, so later tasks in the selection are left as they are.
		if (command.equals("suspend")) {
			for (final TaskData task : selectedTasks) {
				// The status string is compared as-is, so a null status here would throw.
				if (task.getTaskStatus().equals("S")) {
					return;
				}
				else {
					final int confirmResult = JOptionPane
						.showConfirmDialog(this, messages
							.getString("SystemMonitorDialog.SuspendTaskWarning"), messages
							.getString("SystemMonitorDialog.SuspendTask"),
							JOptionPane.YES_NO_OPTION);
					// Any answer other than Yes, including closing the dialog, ends the whole
					// loop.
					if (confirmResult != JOptionPane.YES_OPTION) {
						return;
					}

					try {
						this.scheduledTasksPanel.suspendTask(task.getTaskId());
						// After a suspend, suspend and next due time are disabled until the
						// selection changes or a resume enables them again.
						this.cmdSuspend.setEnabled(false);
						this.cmdNextDueTime.setEnabled(false);
					}
					catch (DataStoreException e1) {
						throw new RuntimeException(e1);
					}
				}
			}
		}
		else if (command.equals("cancel")) {
			// Cancel also asks once per task, and the first refusal leaves the remaining selected
			// tasks untouched.
			for (final TaskData task : selectedTasks) {
				final int confirmResult = JOptionPane
					.showConfirmDialog(this, messages
						.getString("SystemMonitorDialog.CancelTaskWarning"), messages
						.getString("SystemMonitorDialog.CancelTask"), JOptionPane.YES_NO_OPTION);
				if (confirmResult != JOptionPane.YES_OPTION) {
					return;
				}
				try {
					this.scheduledTasksPanel.cancelTask(task.getTaskId());
				}
				catch (DataStoreException e1) {
					throw new RuntimeException(e1);
				}
			}
		}
		else if (command.equals("resume")) {
			// Resume handles only tasks with status "S" and stops at the first task without it; no
			// confirmation is asked.
			for (final TaskData task : selectedTasks) {
				if (!task.getTaskStatus().equals("S")) {
					return;
				}
				else {
					try {
						this.scheduledTasksPanel.resumeTask(task.getTaskId());
						this.cmdSuspend.setEnabled(true);
						this.cmdNextDueTime.setEnabled(true);
					}
					catch (DataStoreException e1) {
						throw new RuntimeException(e1);
					}
				}
			}
		}
		else if (command.equals("nextduetime")) {
			// Next due time and edit handle only tasks with status "P"; they stop at the first
			// other status or when the user cancels a task's dialog.
			for (final TaskData task : selectedTasks) {
				if (!task.getTaskStatus().equals("P")) {
					return;
				}
				else {
					if (!setNextDueTime(task)) {
						return;
					}
				}
			}
		}
		else if (command.equals("edit")) {
			for (final TaskData task : selectedTasks) {
				if (!task.getTaskStatus().equals("P")) {
					return;
				}
				else {
					if (!setNewTimeStep(task)) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Kills the selected task runs in the running tasks panel, each after its own confirmation.
	 */
	private void killTaskButton_actionPerformed(final ActionEvent e) {
		final TaskRunDescriptor[] selectedTaskRuns;
		try {
			selectedTaskRuns = this.runningTasksPanel.getSelectedTasks();
			// The selection is expected to contain no null entries; this is checked only when
			// assertions are enabled.
			assert !ObjectArrayUtils.containsNull(selectedTaskRuns);
		}
		catch (SQLException e1) {
			throw new RuntimeException(e1);
		}
		final String command = e.getActionCommand();
		if (command.equals(KILLTASKRUN_COMMAND)) {
			// The first refusal ends the loop, so runs later in the selection are not killed.
			for (final TaskRunDescriptor task : selectedTaskRuns) {
				final int confirmResult = JOptionPane
					.showConfirmDialog(this, messages
						.getString("SystemMonitorDialog.KillTaskRunWarning"), messages
						.getString("SystemMonitorDialog.KillTaskRun"), JOptionPane.YES_NO_OPTION);
				if (confirmResult != JOptionPane.YES_OPTION) {
					return;
				}

				try {
					this.runningTasksPanel.killTaskRun(task);
				}
				catch (FewsException e1) {
					throw new RuntimeException(e1);
				}
			}
		}
	}

	/**
	 * Opens a modal dialog for an offset in milliseconds, rounds it up to whole repeat steps, and
	 * stores the resulting due time. It returns false only when the dialog is cancelled.
	 */
	private boolean setNextDueTime(final TaskData task) {
		final long timeStepMillis = task.getRepeatTimeMillis();
		final long originalNextDueTime = task.getNextDueTime();
		final SetNextDueTimeDialog editDialog = new SetNextDueTimeDialog(null, true);
		editDialog.setTitle(messages.getString("SetTimesDialog.Title"));
		Point loc = this.getLocation();
		int width = this.getWidth();
		int height = this.getHeight();
		// Places the dialog one third across and half down from this panel's location.
		loc.translate(width / 3, height / 2);
		editDialog.setLocation(loc);
		editDialog.setVisible(true);
		// setVisible blocks because the dialog is created modal, so the result is read only after
		// it closes.
		if (editDialog.isCancelled()) return false;
		else {
			// Rounds up to whole steps; for example 1,500 ms with a 1,000 ms step gives 2 steps.
			int steps = (int) Math.ceil((double) editDialog.getMillis() / (double) timeStepMillis);
			long newNextDueTime = calculateNextDueTime(originalNextDueTime, steps, timeStepMillis);
			try {
				scheduledTasksPanel.setNextDueTime(task.getTaskId(), newNextDueTime);
			}
			catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
			return true;
		}
	}

	/**
	 * Moves the due time forward in whole steps so that it lands steps steps beyond the current
	 * time's position on the original grid. Example: original 1,000, now 3,500, step 1,000, steps
	 * 2. (1,000 − 3,500) / 1,000 = −2.5, which floors to −3, so (2 + 3) × 1,000 + 1,000 gives
	 * 6,000. A zero step returns the original time unchanged.
	 */
	private static long calculateNextDueTime(final long originalNextDueTime,
			final int steps, final long timeStepMillis) {
		final long curTime = VirtualTime.currentTimeMillis();
		long millisToAdd;
		if (timeStepMillis == 0L) {
			millisToAdd = originalNextDueTime;
		}
		else {
			// The division is done in double, so Math.floor rounds down toward negative infinity.
			// A due time in the past gives a negative quotient.
			millisToAdd = (steps - (long) Math
				.floor((double) (originalNextDueTime - curTime) / timeStepMillis))
				* timeStepMillis + originalNextDueTime;
		}
		return millisToAdd;
	}

	/**
	 * Moves the schedule onto a grid of the new step that starts one old step before the current
	 * due time, and picks the next grid point after the current time. Example: due 10,000, old
	 * step 3,000, new step 2,000, now 12,500. The start is 7,000, (12,500 − 7,000) / 2,000 = 2 in
	 * integer division, plus 1 gives 3, so 3 × 2,000 + 7,000 = 13,000. A zero old step keeps the
	 * due time.
	 */
	private static long calculateNextDueTimeForNewStep(final long nextDueTime,
			final long oldStepMillis, final long newStepMillis) {
		final long currentTime = VirtualTime.currentTimeMillis();
		long newNextDueTime;
		if (oldStepMillis == 0L) {
			newNextDueTime = nextDueTime;
		}
		else {
			//get nextDueTime as if we have already done one run
			long projectedLastRunTime = nextDueTime - oldStepMillis;
			//calculate number of new steps we should have done
			long newSteps = (currentTime - projectedLastRunTime) / newStepMillis;
			// Adding one makes the result the first grid point after the current time, rather than
			// the last one at or before it.
			newSteps += 1;
			newNextDueTime =
					(long) Math.floor(newSteps) * newStepMillis + nextDueTime - oldStepMillis;
		}
		return newNextDueTime;
	}

	/**
	 * Asks for a new repeat step in a modal dialog. It stores the recalculated due time first and
	 * then the new step, and returns false when the dialog is cancelled or the step is not
	 * positive.
	 */
	private boolean setNewTimeStep(final TaskData task) {
		final long timeStepMillis = task.getRepeatTimeMillis();
		final long originalNextDueTime = task.getNextDueTime();

		final EditTaskPropertiesDialog editDialog =
				new EditTaskPropertiesDialog(null, true, timeStepMillis);
		editDialog.setTitle(messages.getString("EditTaskPropertiesDialog.Title"));
		Point loc = this.getLocation();
		int width = this.getWidth();
		int height = this.getHeight();
		loc.translate(width / 3, height / 2);
		editDialog.setLocation(loc);
		editDialog.setVisible(true);
		if (editDialog.isCancelled()) return false;
		else {
			long newTimeStepMillis = editDialog.getTimeStep();
			// Guards the division by newStepMillis in calculateNextDueTimeForNewStep.
			if (newTimeStepMillis <= 0L) return false;
			else {
				long newNextDueTime = calculateNextDueTimeForNewStep(originalNextDueTime,
						timeStepMillis, newTimeStepMillis);
				try {
					scheduledTasksPanel.setNextDueTime(task.getTaskId(), newNextDueTime);
				}
				catch (DataStoreException e) {
					throw new RuntimeException(e);
				}
				// The new step is set on the row object before setRepeatTime, which reads it from
				// the task.
				task.setRepeatTimeMillis(newTimeStepMillis);
				scheduledTasksPanel.setRepeatTime(task);
				return true;
			}
		}
	}

	/**
	 * Titles the hosting frame only when it is a plugin frame. With a synchronizer, the profile
	 * description is appended after four spaces; without one, the plain localised title is used.
	 */
	private void displayLoginProfile() {
		JFrame parentFrame = WindowUtils.getParentFrame(this);
		if (!(parentFrame instanceof FewsExplorerPluginFrame)) return;
		FewsExplorerPluginFrame systemMonitorFrame = (FewsExplorerPluginFrame) parentFrame;
		Synchronizer synchronizer = environment.getSynchronizer();
		if (synchronizer != null) {
			String profileDescription = synchronizer.getProfile().getDescription();
			systemMonitorFrame.setTitle(getTitle() + "    " + profileDescription);
		}
		else {
			systemMonitorFrame.setTitle(messages.getString("SystemMonitorDialog.SystemMonitor"));
		}
	}

	/**
	 * Inserts the operator client tabs directly after the log browser and any bulletin tabs, then
	 * adds the synchronisation tab when a synchronizer exists or the system property asks for it.
	 */
	private void loadOperatorClientPanels() {
		// Setup LiveStatus
		int liveStatusTabIndex = 1;
		// The first insert position is 1 plus the number of bulletin tabs present: 1 with none, 2
		// with one, 3 with both.
		if (bulletinBoardPanel != null && bulletinBoardPanelPlus != null) {
			liveStatusTabIndex = 3;
		}
		else if (bulletinBoardPanel == null && bulletinBoardPanelPlus == null) {
			liveStatusTabIndex = 1;
		}
		else {
			liveStatusTabIndex = 2;
		}

		// Under the config manager option, only the synchronisation tab can be added by this
		// method.
		if (!useConfigManagerSettings) {
			liveStatusPanel = new LiveStatusPanel(environment);
			if (liveStatusPanel != null) {
				liveStatusPanel.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
				tabbedPane.insertTab(
						messages.getString("SystemMonitorDialog.LiveSystemStatus"),
						null, liveStatusPanel,
						messages.getString("SystemMonitorDialog.LiveSystemStatus"),
						liveStatusTabIndex);
				tabbedPane.setMnemonicAt(liveStatusTabIndex,
						messages.getMnemonic("SystemMonitorDialog.LiveSystemStatus"));
				// After each insert the position moves on by one, so live status, scheduled and
				// running tasks appear in that order.
				liveStatusTabIndex++;
			}

			try {
				// A failure to build the scheduled tasks panel is logged and that tab is skipped,
				// leaving the field null; startRefreshing and closeDialog then skip it.
				scheduledTasksPanel = new ScheduledTasksPanel(environment);
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			if (scheduledTasksPanel != null) {
				tabbedPane.insertTab(messages.getString("SystemMonitorDialog.ScheduledForecasts"),
						null, scheduledTasksPanel,
						messages.getString("SystemMonitorDialog.ScheduledForecasts"),
						liveStatusTabIndex);
				tabbedPane.setMnemonicAt(liveStatusTabIndex++, messages
					.getMnemonic("SystemMonitorDialog.ScheduledForecasts"));

				// Works out which scheduled task buttons apply to the selected row. All flags
				// start false, so an empty selection disables every button.
				scheduledTasksPanel.addSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(final ListSelectionEvent arg0) {
						boolean taskCancellable = false;
						boolean taskSuspendable = false;
						boolean taskResumable = false;
						boolean taskChangeable = false;
						boolean taskChangeNextDueTime = false;

						// The table registers itself as a listener on its own selection model,
						// which is how the JTable is found here; column 0 holds the task id.
						final DefaultListSelectionModel model = ((DefaultListSelectionModel) arg0.getSource());
						for (ListSelectionListener listener : model
							.getListSelectionListeners()) {
							if (listener instanceof JTable) {
								final JTable table = (JTable) listener;
								final int row = table.getSelectedRow();
								if (row >= 0) {
									final String taskId = (String) table.getValueAt(row, 0);

									// Cancel and suspend depend on what the scheduled task allows
									TaskDescriptor descriptor = environment.getDataStore().getRuns().getTaskDescriptors()
											.get(taskId);
									try {
										// Cancel and suspend permissions come from the
										// ScheduledTask settings of the task's descriptor; a
										// missing descriptor or another task type leaves both
										// false.
										if (descriptor != null && descriptor.getTaskProperties().getTaskType() instanceof ScheduledTask) {
											ScheduledTask task =
													(ScheduledTask) descriptor.getTaskProperties().getTaskType();
											taskCancellable = task.isCancelAllowed();
											taskSuspendable = task.isSuspendAllowed();
										}

									}
									catch (Exception e) {
										log.error(e.getMessage(), e);
									}
									try {
										TaskData task = scheduledTasksPanel.getByTaskId(taskId);
										WorkflowDescriptor workflowDescriptor = descriptors.get(task.getWorkflowId());
										boolean workflowDescriptorVisible = (workflowDescriptor != null) && workflowDescriptor.isVisible();
										// Status "P" with a visible workflow allows edit and next
										// due time. Status "S" with a visible workflow allows only
										// resume, and it turns suspend off even if the descriptor
										// allows it.
										if (task.getTaskStatus().equals("P") && workflowDescriptorVisible) {
											taskChangeNextDueTime = true;
											taskChangeable = true;
											taskResumable = false;
										}
										else if (task.getTaskStatus().equals("S") && workflowDescriptorVisible) {
											taskSuspendable = false;
											taskChangeNextDueTime = false;
											taskChangeable = false;
											taskResumable = true;
										}

									}
									catch (SQLException e) {
										log.error(e.getMessage(), e);
									}

								}
							}
							// These calls run after each listener is checked, so the buttons end
							// up matching the flags from the last pass.
							cmdSuspend.setEnabled(taskSuspendable);
							cmdCancel.setEnabled(taskCancellable);
							cmdResume.setEnabled(taskResumable);
							cmdEdit.setEnabled(taskChangeable);
							cmdNextDueTime.setEnabled(taskChangeNextDueTime);
						}
					}
				});
			}

			runningTasksPanel = new RunningTasksPanel(environment);
			if (runningTasksPanel != null) {
				tabbedPane.insertTab(
						messages.getString("SystemMonitorDialog.RunningForecasts"),
						null, runningTasksPanel,
						messages.getString("SystemMonitorDialog.RunningForecasts"),
						liveStatusTabIndex);
				tabbedPane.setMnemonicAt(liveStatusTabIndex++, messages
					.getMnemonic("SystemMonitorDialog.RunningForecasts"));

				// The kill button is enabled only for a selected run whose task is a SingleTask
				// owned by the user that FewsSqlUtils.matchesUserId accepts.
				runningTasksPanel.addSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(final ListSelectionEvent arg0) {
						boolean taskKillable = false;

						final DefaultListSelectionModel model = ((DefaultListSelectionModel) arg0.getSource());
						for (ListSelectionListener listener : model
							.getListSelectionListeners()) {
							if (listener instanceof JTable) {
								final JTable table = (JTable) listener;
								final int row = table.getSelectedRow();
								if (row >= 0) {
									// In the running tasks table, column 1 holds the task id and
									// column 0 the run id.
									final String taskId = (String) table.getValueAt(row, 1);
									//Buttons may be disabled if task is of another user than we are logged in with.
									TaskDescriptor descriptor = environment.getDataStore().getRuns().getTaskDescriptors()
											.get(taskId);
									final String runId = (String) table.getValueAt(row, 0);
									final TaskRunDescriptor taskRun = environment.getDataStore().getRuns()
											.getTaskRunDescriptors().get(runId);
									try {
										if (descriptor != null && descriptor.getTaskProperties().getTaskType() instanceof SingleTask
										&& FewsSqlUtils.matchesUserId(
												descriptor.getTaskProperties().getUserId())) {
											taskKillable = true;
										}
									}
									catch (Exception e) {
										log.error(e.getMessage(), e);
									}
								}
							}
							// As with the scheduled tasks, this is applied after each listener,
							// and a selection without a row leaves kill disabled.
							cmdKillTaskRun.setEnabled(taskKillable);
						}
					}
				});
			}
		}

		// The property value must be exactly "true". The tab is inserted at the position after the
		// tabs added above, or at the first operator position when those were skipped.
		if (environment.getSynchronizer() != null || "true".equals(System.getProperty("mcMcSynchronizationTabVisible"))) {
			synchStatusPanel = new SynchStatusPanel(environment);
			tabbedPane.insertTab(messages.getString("SystemMonitorDialog.SynchronisationStatus"),
					null, synchStatusPanel,
					messages.getString("SystemMonitorDialog.SynchronisationStatus"),
					liveStatusTabIndex);
			tabbedPane.setMnemonicAt(liveStatusTabIndex, messages
				.getMnemonic("SystemMonitorDialog.SynchronisationStatus"));
		}
	}

	/**
	 * Clears alive before closing the panels, so the host sees the plugin as gone.
	 */
	@Override
	public void dispose() {
		this.alive = false;
		this.closeDialog();
	}

	/**
	 * Inside the configuration management window, close disposes that window rather than calling
	 * this plugin's dispose. Elsewhere, close calls dispose and is bound to this panel or to its
	 * root pane, depending on the docking property.
	 */
	public JButton getCloseButton() {
		if (WindowUtils.findTopWindow() instanceof ConfigurationManagementGui) {
			final Window containingWindow = WindowUtils.getContainingWindow(this);
			return FewsDialogUtil.createCloseButton(getRootPane(), new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					containingWindow.dispose();
				}
			});
		}
		else {
			if (dockingFramework) {
				return FewsDialogUtil.createCloseButton(this, event -> {
					dispose();
				});
			}
			else {
				return FewsDialogUtil.createCloseButton(getRootPane(), new ActionListener() {
					public void actionPerformed(final ActionEvent event) {
						dispose();
					}
				});
			}
		}
	}

	public JButton getHelpButton() {
		return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
	}

	/**
	 * Appends close and then help to the caller's list, so they always follow the task buttons in
	 * the row.
	 */
	public JToolBar getToolBar(final List<JButton> buttons) {
		// help
		final JButton helpButton = getHelpButton();
		buttons.add(getCloseButton());
		buttons.add(helpButton);

		return FewsDialogUtil.getStandardCommandRow(buttons);
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Reports a preferred size as set, so layouts use the 1000 by 500 preferred size of the
	 * content instead of treating it as unset.
	 */
	@Override
	public boolean isPreferredSizeSet() {
		return true;
	}

	/**
	 * Must be called before run to take effect, because run reads the file only once, when
	 * building the configuration.
	 */
	@Override
	public void setConfigFile(final ConfigFile configFile) {
		displayConfigFile = configFile;
	}

}
