/*
 * Builds the System Monitor plugin panel: a tabbed pane of log, bulletin board, task,
 * synchronisation, import and archive status panels, with a shared command row below it. run must
 * be called first; it stores the environment, builds the configuration and then calls init, which
 * creates the panels the client type and configuration allow. The task buttons are shared by all
 * tabs: tab changes set which ones are visible, and selection listeners on the task panels set
 * which are enabled. dispose clears the alive flag and closes every panel that was created, and
 * startRefreshing starts the panels that poll.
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

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.consumers.ActivatedConsumer;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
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

import org.apache.log4j.Logger;

public class SystemMonitorDialog extends JPanel implements FewsExplorerPlugin, TitleProvider, ConfigFileConsumer, ActivatedConsumer {
	private final static Logger log = Logger.getLogger(SystemMonitorDialog.class);

	private static final String KILLTASKRUN_COMMAND = "killtaskrun";

	private FewsEnvironment environment;
	private ConfigFile displayConfigFile;
	private LiveStatusPanel liveStatusPanel;
	private ScheduledTasksPanel scheduledTasksPanel;
	private RunningTasksPanel runningTasksPanel;
	private BatchTasksPanel batchTasksPanel;
	private LogBrowserPanel logBrowserPanel;
	private ArchiveStatusPanel archiveStatusPanel;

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
	 * Static fields are set in order, so messages is still null here; getLanguage therefore calls
	 * initLanguage and loads the package's "messages" bundle before title below reads it.
	 */
	private static Messages messages = getLanguage();

	JPanel contentPanel = new JPanel();
	JTabbedPane tabbedPane = new JTabbedPane();
	JButton defaultDialogButton = null;

	/**
	 * Created in run before init and read by init, selectDefaultTab and the tab builders, so it
	 * must not be used before run.
	 */
	SystemMonitorConfiguration systemMonitorConfiguration;

	/**
	 * Set in run when the settings string contains "configmanager"; when true, the batch, import
	 * status and operator client task tabs are not created.
	 */
	private boolean useConfigManagerSettings = false;

	private WorkflowDescriptors descriptors;

	/**
	 * True from the end of run until dispose; reported through isAlive.
	 */
	private boolean alive;

	private String title = messages.getString("SystemMonitorDialog.SystemMonitor");

	public SystemMonitorDialog() {
	}

	public static ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(App.getMainWindow(), 4, "System Monitor");
	}

	/**
	 * The command row lists kill, cancel, suspend, resume, edit and next due time, and getToolBar
	 * then appends close and help. All six task buttons start hidden and disabled.
	 */
	public JToolBar getCommandRow()
    {
  	  List commandList = new ArrayList();
  	  commandList.add(cmdKillTaskRun);
  	  commandList.add(cmdCancel);
  	  commandList.add(cmdSuspend);
  	  commandList.add(cmdResume);
  	  commandList.add(cmdEdit);
  	  commandList.add(cmdNextDueTime);
  	  JToolBar commandRow = getToolBar(commandList);
  	  commandRow.setFloatable(false);
  	  return commandRow;
    }

	/**
	 * Records the root pane's current default button in defaultDialogButton, so
	 * tabbedPaneStateChange can restore it on tabs with no default button of their own, and
	 * returns the log browser's button.
	 */
	public JButton getDefaultButton() {
        defaultDialogButton = getRootPane().getDefaultButton();
	    return logBrowserPanel.getDefaultButton();
    }

	/**
	 * Each panel is created only under some conditions in init or loadOperatorClientPanels, so
	 * every close is guarded by a null check.
	 */
	public void closeDialog() {
		if (logBrowserPanel != null)
			logBrowserPanel.close();
		if (bulletinBoardPanel != null)
			bulletinBoardPanel.close();
		if (bulletinBoardPanelPlus != null) {
			bulletinBoardPanelPlus.close();
		}
		if (liveStatusPanel != null)
			liveStatusPanel.close();
		if (scheduledTasksPanel != null)
			scheduledTasksPanel.close();
		if (runningTasksPanel != null)
			runningTasksPanel.close();
		if (batchTasksPanel != null)
			batchTasksPanel.close();
		if (synchStatusPanel != null)
			synchStatusPanel.close();
		if (importStatusPanel != null)
			importStatusPanel.close();
		if (archiveStatusPanel != null)
			archiveStatusPanel.close();
	}

	/**
	 * Requires environment and systemMonitorConfiguration to be set, which run does first. The tab
	 * counter tracks the index of the last tab added so mnemonics and tooltips go on that tab; the
	 * log browser is always at index 0.
	 */
	private void init() throws Exception {
		this.setLayout(new BorderLayout());
		this.add(contentPanel, BorderLayout.CENTER);
		CardLayout card = new CardLayout();
		card.setHgap(10);
		card.setVgap(10);
		contentPanel.setLayout(card);

		contentPanel.setLayout(new BorderLayout());
		contentPanel.setPreferredSize(new Dimension(1000, 500));

		// Add the command buttons for the scheduled forecasts panel
		cmdNextDueTime = new JButton(messages.getString("SystemMonitorDialog.NextDueTime"));
		cmdNextDueTime.setMnemonic(messages.getMnemonic("SystemMonitorDialog.NextDueTime"));
		cmdNextDueTime.setVisible(false);
		cmdNextDueTime.setEnabled(false);
		cmdNextDueTime.setActionCommand("nextduetime");
		// The five scheduled-task buttons share one handler, which tells them apart by their
		// action commands.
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

		// Add the commands for the running forecasts panel
		cmdKillTaskRun = new JButton(messages.getString("SystemMonitorDialog.KillTaskRun"));
		cmdKillTaskRun.setMnemonic(messages.getMnemonic("SystemMonitorDialog.KillTaskRun"));
		cmdKillTaskRun.setVisible(false);
		cmdKillTaskRun.setEnabled(false);
		cmdKillTaskRun.setActionCommand(KILLTASKRUN_COMMAND);
		// The kill button has its own handler because it acts on running task runs, not on
		// scheduled tasks.
		cmdKillTaskRun.addActionListener(this::killTaskButton_actionPerformed);

		contentPanel.add(tabbedPane, BorderLayout.CENTER);

		JFrame mainWindow = WindowUtils.getParentFrame(this);

		int tab = 0;

		logBrowserPanel = new LogBrowserPanel(mainWindow);
		// The unacknowledged-warning icon setting can only be read from an explorer environment;
		// in other environments the panel keeps its own default.
		if (environment instanceof FewsExplorerEnvironment) {
			logBrowserPanel.setShowIconForUnacknowledgedWarnings(((FewsExplorerEnvironment)environment).getActiveExplorerConfig().getShowIconForUnacknowledgedWarnings());
		}
		tabbedPane.add(logBrowserPanel, messages.getString("SystemMonitorDialog.LogBrowser"));
		tabbedPane.setMnemonicAt(tab, messages.getMnemonic("SystemMonitorDialog.LogBrowser"));
		tabbedPane.setToolTipTextAt(tab, messages.getString("SystemMonitorDialog.LogBrowser"));
        logBrowserPanel.initialize(environment);

		// Each bulletin board tab moves the counter on by one before setting its mnemonic, so with
		// both tabs present they sit at indexes 1 and 2.
		if (systemMonitorConfiguration.isBulletinBoardTabAvailable()) {
			bulletinBoardPanel = new BulletinBoardPanel(mainWindow);
			tabbedPane.add(bulletinBoardPanel, systemMonitorConfiguration.getBulletinBoardTabName());
			tab++;
			if (systemMonitorConfiguration.hasBulletinBoardTabMnemonic()) {
				tabbedPane.setMnemonicAt(tab, systemMonitorConfiguration.getBulletinBoardTabMnemonic());
			}
			tabbedPane.setToolTipTextAt(tab, systemMonitorConfiguration.getBulletinBoardTabName());
            bulletinBoardPanel.initialize(environment);
		}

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
			tab++;
			if (systemMonitorConfiguration.hasBulletinBoardPlusTabMnemonic()) {
				tabbedPane.setMnemonicAt(tab, systemMonitorConfiguration.getBulletinBoardPlusTabMnemonic());
			}
			tabbedPane.setToolTipTextAt(tab, systemMonitorConfiguration.getBulletinBoardPlusTabName());
			bulletinBoardPanelPlus.initialize(environment);
		}

		// The operator client inserts its tabs after the bulletin boards, so the counter is reset
		// to the last tab index; other clients add a batch tab unless configuration manager
		// settings are in use.
		if (environment.getClientType() == ClientType.OC) {
			loadOperatorClientPanels();
			tab = tabbedPane.getTabCount() - 1;
		} else {
			if (!useConfigManagerSettings) {
				batchTasksPanel = new BatchTasksPanel(environment);
				tabbedPane.add(batchTasksPanel, messages.getString("SystemMonitorDialog.BatchForecasts"));
				tabbedPane.setMnemonicAt(++tab, messages.getMnemonic("SystemMonitorDialog.BatchForecasts"));
				tabbedPane.setToolTipTextAt(tab, messages.getString("SystemMonitorDialog.BatchForecasts"));
			}
		}

		// Import status is only shown when configured and not in configuration manager mode; it is
		// refreshed by startRefreshing later.
		if (systemMonitorConfiguration.isImportStatusTabAvailable() && !this.useConfigManagerSettings) {
			importStatusPanel = new ImportStatusPanel(environment, systemMonitorConfiguration.getDefaultTimeThresholds(), systemMonitorConfiguration.getExtraTimeThresholds());
			tabbedPane.add(importStatusPanel, systemMonitorConfiguration.getImportStatusTabName());
			tab++;
			if (systemMonitorConfiguration.hasImportStatusTabMnemonic()) {
				tabbedPane.setMnemonicAt(tab, systemMonitorConfiguration.getImportStatusTabMnemonic());
			}
			tabbedPane.setToolTipTextAt(tab, systemMonitorConfiguration.getImportStatusTabName());
		}

		// The archive status tab is added only when the environment's archive version string
		// equals this literal exactly; it has no mnemonic or tooltip.
		if (environment.getArchiveVersion().equals("2017.02")) {
			archiveStatusPanel = new ArchiveStatusPanel(environment);
			tabbedPane.add(archiveStatusPanel, "Archive Server Status");
			tab++;
		}

		// The listener is added after all tabs exist, so building the tabs does not trigger button
		// or default-button updates.
		tabbedPane.addChangeListener(this::tabbedPaneStateChange);

		this.add(getCommandRow(), BorderLayout.SOUTH);

		// The panel may not yet sit in a root pane while run is executing; in that case no default
		// button is set here.
		JRootPane rootPane = getRootPane();
		if (rootPane != null) {
			rootPane.setDefaultButton(getDefaultButton());
		}
	}

	/**
	 * Called on every tab change. The five scheduled-task buttons are visible only on the
	 * scheduled tasks tab and the kill button only on the running tasks tab. Each bulletin board
	 * is told it lost focus whenever a different tab is selected, not only when leaving it.
	 */
	private void tabbedPaneStateChange(ChangeEvent changeEvent) {
		Object source = changeEvent.getSource();
		Component component = ((JTabbedPane) source).getSelectedComponent();
		cmdCancel.setVisible(component instanceof ScheduledTasksPanel);
		cmdSuspend.setVisible(component instanceof ScheduledTasksPanel);
		cmdResume.setVisible(component instanceof ScheduledTasksPanel);
		cmdEdit.setVisible(component instanceof ScheduledTasksPanel);
		cmdNextDueTime.setVisible(component instanceof ScheduledTasksPanel);
		cmdKillTaskRun.setVisible(component instanceof RunningTasksPanel);
		if (!(component instanceof BulletinBoardPanel) && bulletinBoardPanel != null) {
			bulletinBoardPanel.doActionsOnLostFocus();
		}
		if (!(component instanceof BulletinBoardPanelPlus) && bulletinBoardPanelPlus!= null) {
			bulletinBoardPanelPlus.doActionsOnLostFocus();
		}
		// The selected panel's own default button wins when it has one; otherwise the button saved
		// by getDefaultButton is restored.
		if (component instanceof LogBrowserPanel) {
			if(logBrowserPanel.getDefaultButton() != null)
				getRootPane().setDefaultButton(logBrowserPanel.getDefaultButton());
		} else if (component instanceof BulletinBoardPanel) {
			if(bulletinBoardPanel.getDefaultButton() != null)
				getRootPane().setDefaultButton(bulletinBoardPanel.getDefaultButton());
		} else if (component instanceof BulletinBoardPanelPlus) {
			if(bulletinBoardPanelPlus.getDefaultButton() != null)
				getRootPane().setDefaultButton(bulletinBoardPanelPlus.getDefaultButton());
		} else if (component instanceof BatchTasksPanel) {
			if(batchTasksPanel.getDefaultButton() != null) {
				getRootPane().setDefaultButton(batchTasksPanel.getDefaultButton());
			}
		} else {
			if(defaultDialogButton != null) {
				getRootPane().setDefaultButton(defaultDialogButton);
			}
		}
	}

	/**
	 * Order matters: environment and configuration come before init, which builds the panels that
	 * startRefreshing then starts, and alive is set only after everything is built.
	 */
	public void run(FewsEnvironment environment, String settings) throws Exception {
		if (environment == null)
			throw new IllegalArgumentException("Argument 'environment' is null.");
		// read configuration from configuration manager or not
		if (settings != null) {
			// Any occurrence of "configmanager" in settings switches this on; a null settings
			// string leaves it false.
			useConfigManagerSettings = settings.indexOf("configmanager") > -1;
		}
		this.environment = environment;
		// A config file injected through setConfigFile is kept; otherwise a lookup is tried, and a
		// missing file leaves it null for SystemMonitorConfiguration.
		if (displayConfigFile == null) {
			try {
				displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, null, SystemMonitorDialog.class);
			} catch (FileNotFoundException ignore) {
			}
		}
		systemMonitorConfiguration = new SystemMonitorConfiguration(this.environment.getDataStore(), environment.getRegionConfig(), displayConfigFile);
		descriptors = this.environment.getRegionConfig().getWorkflowDescriptors();
		init();
		displayLoginProfile();
		setMaximumSize(getPreferredSize());
		// Each time the panel gains focus the configured default tab is selected again.
		this.addFocusListener(new FocusGainedAdapter(event -> gainedFocusListener((FocusEvent) event)));
		this.alive = true;
		startRefreshing();
	}

	private void gainedFocusListener(FocusEvent focusEvent) {
        selectDefaultTab();
	}

	/**
	 * Matches the configured name case-insensitively against each tab's simple class name after
	 * TextUtils.replaceFirst with "Panel" and an empty string; for example ScheduledTasksPanel is
	 * compared as "ScheduledTasks". With no configured name nothing changes, and the first match
	 * wins.
	 */
	private void selectDefaultTab() {
		String defaultSelectedTab = systemMonitorConfiguration.getDefaultSelectedTab();
		if (defaultSelectedTab == null) {
			return;
		}
		int tabCount = tabbedPane.getComponentCount();
		for (int i = 0; i < tabCount; i++) {
			Component component = tabbedPane.getComponentAt(i);
			String panelName = TextUtils.replaceFirst(component.getClass().getSimpleName(), "Panel", "");
			if (defaultSelectedTab.equalsIgnoreCase(panelName)) {
				tabbedPane.setSelectedComponent(component);
				break;
			}
		}
	}

	public void onActivated() {
		selectDefaultTab();
	}

	public boolean isAlive() {
		return alive;
	}

	public void toFront() {
		this.setVisible(true);
	}

	/**
	 * Lazy setter used by the static field initialiser and callable from other classes in the
	 * package.
	 */
	public static Messages getLanguage() {
		if (messages == null)
			initLanguage();
		return messages;
	}

	private static void initLanguage() {
		messages = Messages.initLanguage(SystemMonitorDialog.class.getPackage().getName(), "messages");
	}

	/**
	 * Only the status and task panels poll; the log browser and bulletin boards are not started
	 * here. Import status uses its own startOCRefreshing entry point.
	 */
	private void startRefreshing() {
		if (liveStatusPanel != null)
			liveStatusPanel.startRefreshing();
		if (scheduledTasksPanel != null)
			scheduledTasksPanel.startRefreshing();
		if (runningTasksPanel != null)
			runningTasksPanel.startRefreshing();
		if (synchStatusPanel != null)
			synchStatusPanel.startRefreshing();
		if (importStatusPanel != null)
			importStatusPanel.startOCRefreshing();
		if (archiveStatusPanel != null) {
			archiveStatusPanel.startRefreshing();
		}
	}

	/**
	 * The selection is read once, before the command is checked. SQL and data store errors are
	 * rethrown unchecked. In each branch the loop stops at the first task that does not fit the
	 * command or on a refusal, so later selected tasks are left untouched.
	 */
	private void button_actionPerformed(ActionEvent e) {
		TaskData[] selectedManualForecasts;
		try {
			selectedManualForecasts = scheduledTasksPanel.getSelectedTasks();
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
		String command = e.getActionCommand();
		// Tasks with status "S" end the loop. For the rest, the confirm result is compared with 1,
		// JOptionPane.NO_OPTION, so Yes or closing the dialog (-1) both go ahead and only No
		// stops.
		if (command.equals("suspend")) {
			for (TaskData selectedManualForecast : selectedManualForecasts)
				if (!selectedManualForecast.getTaskStatus().equals("S")) {
					if (!(JOptionPane.showConfirmDialog
							(this, messages.getString("SystemMonitorDialog.SuspendTaskWarning"),
									messages.getString("SystemMonitorDialog.SuspendTask"),
									JOptionPane.YES_NO_OPTION) == 1)) {
						try {
							scheduledTasksPanel.suspendTask(selectedManualForecast.getTaskId());
							cmdSuspend.setEnabled(false);
							cmdNextDueTime.setEnabled(false);
						} catch (DataStoreException ex) {
							throw new RuntimeException(ex);
						}
					} else
						break;
				} else
					break;
		} else if (command.equals("cancel")) {
			for (TaskData selectedManualForecast : selectedManualForecasts)
				if (!(JOptionPane.showConfirmDialog
						(this, messages.getString("SystemMonitorDialog.CancelTaskWarning"),
								messages.getString("SystemMonitorDialog.CancelTask"),
								JOptionPane.YES_NO_OPTION) == 1)) {
					try {
						scheduledTasksPanel.cancelTask(selectedManualForecast.getTaskId());
					} catch (DataStoreException ex) {
						throw new RuntimeException(ex);
					}
				} else
					break;
		} else if (command.equals("resume")) {
			for (TaskData selectedManualForecast : selectedManualForecasts)
				if (selectedManualForecast.getTaskStatus().equals("S")) {
					try {
						scheduledTasksPanel.resumeTask(selectedManualForecast.getTaskId());
						cmdSuspend.setEnabled(true);
						cmdNextDueTime.setEnabled(true);
					} catch (DataStoreException ex) {
						throw new RuntimeException(ex);
					}
				} else
					break;
		} else
		if (command.equals("nextduetime")) {
			for (TaskData selectedManualForecast : selectedManualForecasts)
				if (!selectedManualForecast.getTaskStatus().equals("P")) {
					break;
				} else if (!setNextDueTime(selectedManualForecast))
					break;
		} else
		if (command.equals("edit")) {
			for (TaskData selectedManualForecast : selectedManualForecasts) {
				if (!selectedManualForecast.getTaskStatus().equals("P"))
					break;
				else if (!setNewTimeStep(selectedManualForecast))
					break;
			}
		}
	}

	/**
	 * Each selected run gets its own confirmation; answering No (value 1) stops at that run, so
	 * earlier runs stay killed. The assert only runs when assertions are enabled.
	 */
	private void killTaskButton_actionPerformed(ActionEvent e) {
		TaskRunDescriptor[] selectedTaskRuns;
		try {
			selectedTaskRuns = runningTasksPanel.getSelectedTasks();
			assert !ObjectArrayUtils.containsNull(selectedTaskRuns);
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
		if (e.getActionCommand().equals(KILLTASKRUN_COMMAND)) {
			for (TaskRunDescriptor selectedTaskRun : selectedTaskRuns) {
				if (1 == JOptionPane.showConfirmDialog
						(this, messages.getString("SystemMonitorDialog.KillTaskRunWarning"),
								messages.getString("SystemMonitorDialog.KillTaskRun"),
								JOptionPane.YES_NO_OPTION))
					break;
				try {
					runningTasksPanel.killTaskRun(selectedTaskRun);
				} catch (FewsException ex) {
					throw new RuntimeException(ex);
				}
			}
		}
	}

	/**
	 * Opens a modal dialog placed at the panel's location moved by a third of its width and half
	 * its height, e.g. (100,50) with size 900x600 gives (400,350). Returns false on cancel so the
	 * caller stops its loop.
	 */
	private boolean setNextDueTime(TaskData taskData) {
		long repeatTimeMillis = taskData.getRepeatTimeMillis();
		long nextDueTime = taskData.getNextDueTime();
		SetNextDueTimeDialog nextDueTimeDialog = new SetNextDueTimeDialog(null, true);
		nextDueTimeDialog.setTitle(messages.getString("SetTimesDialog.Title"));
		Point point = getLocation();
		int panelWidth = getWidth();
		int panelHeight = getHeight();
		point.translate((panelWidth/3), (panelHeight/2));
		nextDueTimeDialog.setLocation(point);
		nextDueTimeDialog.setVisible(true);
		if (nextDueTimeDialog.isCancelled())
			return false;
		long newNextDueTime = nextDueTimeDialog.getMillis();
		// The dialog's value is turned into a whole number of repeat periods, rounded up: 2.5 h
		// with a 1 h repeat gives 3. A zero repeat is handled by calculateNextDueTime, which then
		// returns the due time unchanged.
		int jumpStep = (int)Math.ceil(((double)newNextDueTime/repeatTimeMillis));
		long jumpToTime = calculateNextDueTime(nextDueTime, jumpStep, repeatTimeMillis);
		try {
			scheduledTasksPanel.setNextDueTime(taskData.getTaskId(), jumpToTime);
		} catch (DataStoreException ex) {
			throw new RuntimeException(ex);
		}
		return true;
	}

	/**
	 * Moves the due time by whole repeat periods so that it lands jumpStep periods after now,
	 * keeping the original phase. The whole periods in ld are counted with Math.floorDiv, which
	 * rounds toward negative infinity. Example: now 0 h, nextDueTime 10 h, repeat 1 h
	 * gives 10 whole periods; with jumpStep 2 the result is 10 h + 1 h * (2 - 10) = 2 h. With a
	 * repeat of 0 the due time is returned unchanged and jumpStep is ignored.
	 */
	private static long calculateNextDueTime(final long nextDueTime, final int jumpStep, final long repeatTimeMillis) {
		final long currentTime = VirtualTime.currentTimeMillis();
		if (repeatTimeMillis == 0) {
			return nextDueTime;
		}
		long ld = nextDueTime - currentTime;
		return nextDueTime + repeatTimeMillis * (jumpStep - Math.floorDiv(ld, repeatTimeMillis));
	}

	/**
	 * Takes nextDueTime minus the old repeat as the base and returns the first base plus a whole
	 * number of new steps that lies after now. Example: due 10 h, repeat 1 h, now 12 h, new step 2
	 * h: ld is -9 h, (12 - 9) / 2 is 1 in long division, jumpStep is 2, result 10 + 4 - 1 = 13 h.
	 * A zero old repeat returns the due time unchanged.
	 */
	private static long calculateNextDueTimeForNewStep(final long nextDueTime, final long repeatTimeMillis, final long newTimeStep) {
		final long currentTime = VirtualTime.currentTimeMillis();
		if (repeatTimeMillis == 0) {
			return nextDueTime;
		}
		long ld =  -(nextDueTime - repeatTimeMillis);
		long jumpStep = 1 + (long)Math.floor((currentTime + ld) / newTimeStep);
		return nextDueTime + newTimeStep * jumpStep - repeatTimeMillis;
	}


	/**
	 * A new step of zero or less is rejected without saving. The due time is stored first,
	 * computed with the old repeat, and only then is the task's repeat time replaced and saved.
	 */
	private boolean setNewTimeStep(TaskData taskData) {
		long repeatTimeMillis = taskData.getRepeatTimeMillis();
		long nextDueTime = taskData.getNextDueTime();
		EditTaskPropertiesDialog editTaskPropertiesDialog = new EditTaskPropertiesDialog(null, true, repeatTimeMillis);
		editTaskPropertiesDialog.setTitle(messages.getString("EditTaskPropertiesDialog.Title"));
		Point point = getLocation();
		int panelWidth = getWidth();
		int panelHeight = getHeight();
		point.translate((panelWidth/3), (panelHeight/2));
		editTaskPropertiesDialog.setLocation(point);
		editTaskPropertiesDialog.setVisible(true);
		if (editTaskPropertiesDialog.isCancelled())
			return false;
		long newTimeStep = editTaskPropertiesDialog.getTimeStep();
		if (newTimeStep <= 0L)
			return false;
		long newNextDueTime = calculateNextDueTimeForNewStep(nextDueTime, repeatTimeMillis, newTimeStep);
		try {
			scheduledTasksPanel.setNextDueTime(taskData.getTaskId(), newNextDueTime);
		} catch (DataStoreException ex) {
			throw new RuntimeException(ex);
		}
		taskData.setRepeatTimeMillis(newTimeStep);
		scheduledTasksPanel.setRepeatTime(taskData);
		return true;
	}

	/**
	 * Only a FewsExplorerPluginFrame parent gets a title; it shows the title plus four spaces and
	 * the synchroniser profile description, or just the plain title without a synchroniser.
	 */
	private void displayLoginProfile() {
		JFrame mainWindow = WindowUtils.getParentFrame(this);
		if (!((Object) mainWindow instanceof FewsExplorerPluginFrame))
			return;
		FewsExplorerPluginFrame frame = (FewsExplorerPluginFrame) (Object) mainWindow;

		Synchronizer sync = environment.getSynchronizer();
		if (sync != null) {
			String profileDescription = sync.getProfile().getDescription();
			frame.setTitle(getTitle() + "    " + profileDescription);
		} else {
			frame.setTitle(messages.getString("SystemMonitorDialog.SystemMonitor"));
		}
	}

	/**
	 * The insertion index is the count of tabs before these: the log browser plus however many
	 * bulletin board tabs exist, so 1, 2 or 3. Each inserted tab moves the index on by one so
	 * Live, Scheduled and Running keep that order.
	 */
	private void loadOperatorClientPanels() {

		int bulletinBoardPanelTab = 3;
		if (bulletinBoardPanel != null && bulletinBoardPanelPlus != null) {
			bulletinBoardPanelTab = 3;
		} else if (bulletinBoardPanel == null && bulletinBoardPanelPlus == null) {
			bulletinBoardPanelTab = 1;
		} else {
			bulletinBoardPanelTab = 2;
		}

		if (!useConfigManagerSettings) {
			// live system status tab
			liveStatusPanel = new LiveStatusPanel(environment);
			if (liveStatusPanel != null) {
				liveStatusPanel.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
				tabbedPane.insertTab(messages.getString("SystemMonitorDialog.LiveSystemStatus"), null, liveStatusPanel,
						messages.getString("SystemMonitorDialog.LiveSystemStatus"), bulletinBoardPanelTab);
				tabbedPane.setMnemonicAt(bulletinBoardPanelTab, messages.getMnemonic("SystemMonitorDialog.LiveSystemStatus"));
				bulletinBoardPanelTab++;
			}

			//schedule tasks tab
			try {
				// A failing constructor is logged and leaves the field null, so the scheduled tab,
				// its listener and its refreshing are skipped.
				scheduledTasksPanel = new ScheduledTasksPanel(environment);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			if (scheduledTasksPanel != null) {
				tabbedPane.insertTab(messages.getString("SystemMonitorDialog.ScheduledForecasts"), null, scheduledTasksPanel,
						messages.getString("SystemMonitorDialog.ScheduledForecasts"), bulletinBoardPanelTab);
				tabbedPane.setMnemonicAt(bulletinBoardPanelTab, messages.getMnemonic("SystemMonitorDialog.ScheduledForecasts"));
				bulletinBoardPanelTab++;
				// Selection in the scheduled table turns all five scheduled-task buttons on or off
				// together.
				scheduledTasksPanel.addSelectionListener(new SelectionListener() {
					public void onAnySelection(boolean selectionOn) {
						cmdSuspend.setEnabled(selectionOn);
						cmdCancel.setEnabled(selectionOn);
						cmdResume.setEnabled(selectionOn);
						cmdEdit.setEnabled(selectionOn);
						cmdNextDueTime.setEnabled(selectionOn);
					}
				});
			}

			//running tasks tab
			runningTasksPanel = new RunningTasksPanel(environment);
			if (runningTasksPanel != null) {
				tabbedPane.insertTab(messages.getString("SystemMonitorDialog.RunningForecasts"), null, runningTasksPanel,
						messages.getString("SystemMonitorDialog.RunningForecasts"), bulletinBoardPanelTab);
				tabbedPane.setMnemonicAt(bulletinBoardPanelTab, messages.getMnemonic("SystemMonitorDialog.RunningForecasts"));
				bulletinBoardPanelTab++;
				runningTasksPanel.addSelectionListener(new SelectionListener() {
					public void onAnySelection(boolean selectionOn) {
						cmdKillTaskRun.setEnabled(selectionOn);
					}
				});
			}
		}

		//synchronization tab
		if (environment.getSynchronizer() != null || "true".equals(System.getProperty("mcMcSynchronizationTabVisible"))) {
			synchStatusPanel = new SynchStatusPanel(environment);
			tabbedPane.insertTab(messages.getString("SystemMonitorDialog.SynchronisationStatus"), null, synchStatusPanel,
					messages.getString("SystemMonitorDialog.SynchronisationStatus"), bulletinBoardPanelTab);
			tabbedPane.setMnemonicAt(bulletinBoardPanelTab, messages.getMnemonic("SystemMonitorDialog.SynchronisationStatus"));
		}

	}

	/**
	 * Clears alive before closing the panels, so isAlive reports false from here on.
	 */
	public void dispose() {
		alive = false;
		closeDialog();
	}

	/**
	 * Inside the configuration management window the close button disposes the whole containing
	 * window; otherwise it calls dispose on this panel, attached to the panel itself under the
	 * docking framework and to the root pane without it.
	 */
	public JButton getCloseButton() {
		if (WindowUtils.findTopWindow() instanceof ConfigurationManagementGui) {
			final Window window = WindowUtils.getContainingWindow(this);

			return FewsDialogUtil.createCloseButton(getRootPane(), event -> window.dispose());
		} else if (dockingFramework) {
			return FewsDialogUtil.createCloseButton(this, event -> dispose());
		} else {
			return FewsDialogUtil.createCloseButton(getRootPane(), event -> dispose());
		}
	}
	
	public JButton getHelpButton() {	
		return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
	}
	
    /**
     * Adds close and help to the end of the list it is given, so the caller's list is changed.
     */
    public JToolBar getToolBar(List<JButton> commandButtons) {
		// Init Buttons
		JButton cmdHelp = getHelpButton();
		JButton cmdClose = getCloseButton();
	  	commandButtons.add(cmdClose);
	  	commandButtons.add(cmdHelp);
			 
		// Init Standard CommandRow
	    return FewsDialogUtil.getStandardCommandRow(commandButtons);
  }

	public String getTitle() {
		return title;
	}

	/**
	 * Always true, so layout managers treat the preferred size as set.
	 */
	public boolean isPreferredSizeSet() {
		return true;
	}

	/**
	 * Must be called before run to have effect, since run only looks up a config file when this
	 * one is still null.
	 */
	public void setConfigFile(ConfigFile displayConfigFile) {
		this.displayConfigFile = displayConfigFile;
	}

}
