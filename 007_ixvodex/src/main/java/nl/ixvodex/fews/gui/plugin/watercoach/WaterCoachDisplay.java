/*
 * Provides a Swing panel, used as an explorer plugin, where a trainee picks a user name, scenario,
 * script and experience level and then opens a ScenarioFrame to play that game. run creates the
 * refresh timer and a background watcher thread, then runWaterCoach reads the display config file
 * (set earlier through setConfigFile), loads the last recorded game from the WaterCoach table and
 * fills the selectors, restoring values that a previous restart left in UserSettings. The start
 * button goes through performAction to startScenario. That call either opens the frame directly,
 * hands a data-store copy to a WaterCoachUpdater that the watcher thread polls, or saves the
 * selection and exits the explorer with a restart choice so the next run resumes it. dispose stops
 * the timer, the thread and any open frame.
 */
package nl.ixvodex.fews.gui.plugin.watercoach;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.WaterCoachDisplayComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.RestartChoice;
import nl.ixvodex.fews.gui.plugin.watercoach.gui.ScenarioFrame;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Client;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Game;
import nl.ixvodex.fews.gui.plugin.watercoach.system.MultipleSystemMember;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Script;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.ClientConfigWriter;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachTableUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUpdater;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfigList;
import nl.ixvodex.fews.jdbc.FewsDatabaseDriver;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class WaterCoachDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, TitleProvider {
	private static final Logger log = LogManager.getLogger();

	private static final Messages messages = Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(), "messages");

	/**
	 * Volatile because the watcher thread reads it while dispose writes it from another thread;
	 * the watcher loop ends once it is false.
	 */
	private volatile boolean alive = true;
	/**
	 * True only on the first run after a restart requested by openScenario; it makes runWaterCoach
	 * start the scenario at once and makes startScenario open a fresh frame without asking about
	 * previous sessions.
	 */
	private boolean guiReinitialized = false;
	/**
	 * Last game read from the WaterCoach table, or Game.NONE when none is recorded or reading
	 * failed.
	 */
	private Game previousGame = Game.NONE;
	private ScenarioFrame scenarioFrame = null;

	private FewsEnvironment environment = null;
	private ConfigFile displayConfigFile = null;
	private ApplicationConfig config = null;

	private final JCheckBox masterCheckBox = new JCheckBox(messages.getString("WaterCoach.MasterInstance"));
	/**
	 * Stays NONE unless the store is embedded and multiple systems are enabled in the display
	 * config; setMaster and checkWaterCoachInstance are still called on it in either case.
	 */
	private MultipleSystemMember multipleSystemMember = MultipleSystemMember.NONE;

	private String userName = null;
	private final JTextField userNameField = new JTextField(20);

	/**
	 * Session values: while any of these is unset (null, zero speedup or negative level)
	 * runWaterCoach chooses stand-alone mode, in which startScenario reads them from the widgets.
	 */
	private String selectedScenario = null;
	private final JComboBox scenarioBox = new JComboBox();

	private String selectedScript = null;
	private final JComboBox scriptBox = new JComboBox();

	private int experienceLevelValue = -1;
	private final JComboBox experienceLevelBox = new JComboBox();

	/**
	 * Zero means unset; startScenario sets it to 1 in stand-alone mode.
	 */
	private int timeSpeedupValue = 0;

	private final JButton startScenario = new JButton();
	private final JButton exitWaterCoach = new JButton();
	private final JButton helpGameButton = new JButton();

	private final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
	private JLabel vjdbcPortLabel = new JLabel();
	/**
	 * Zero means the port is not known yet and keeps the refresh timer querying; -1 marks a
	 * non-embedded store so the timer stops.
	 */
	private int vjdbcPort = 0;

	private Timer refreshTimer = null;
	/**
	 * Non-null only while a local data store copy is in progress; the watcher thread polls it and
	 * clears it when the copy ends.
	 */
	private WaterCoachUpdater waterCoachUpdater = null;
	private final Thread replaceLocalDataStoreThread = new Thread(this::replaceLocalDataStoreRunnable, "_replaceLocalDataStore");

	/**
	 * Polls once a second. When the updater has stopped running it is stopped, then the scenario
	 * is reopened through openScenario if the updater reports a restart choice, otherwise the GUI
	 * is enabled again. An Interruption while still alive keeps polling, one after dispose ends
	 * the thread, and any other exception is logged and ends the thread.
	 */
	private void replaceLocalDataStoreRunnable() {
		while (alive) try {
			ThreadUtils.sleep(1000);
			if (waterCoachUpdater != null) {
				if (!waterCoachUpdater.isRunning()) {
					waterCoachUpdater.stop();
					if (waterCoachUpdater.getRestartChoice() != null)
						openScenario(Long.MIN_VALUE, waterCoachUpdater.getRestartChoice());
					else enableGui(true);
					// Cleared after handling so the next poll does not process the same finished
					// updater twice.
					waterCoachUpdater = null;
				}
			}
		} catch (Interruption e) {
			if (alive) continue;
			return;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return;
		}
	}

	public boolean isSupportingSAOnly() {
		return true;
	}

	/**
	 * The OC check comes after the timer, the master listener and the debug popup are set up but
	 * before the thread starts and before this.environment is assigned. refreshVjdbcPortLabel and
	 * runWaterCoach both need the environment field, so they come last.
	 */
	public void run(FewsEnvironment environment, String daoClassName) throws Exception {
		refreshTimer = new Timer(2000, this::refreshTimerListener);
		masterCheckBox.addActionListener(event -> masterCheckBoxActionListener());
		if (environment.getDataSource().getLocal().isEmbedded()) initPopUpMenu();

		if (environment.getClientType() == ClientType.OC)
			throw new IllegalStateException("Embedded WaterCoach presently supports only client type SA");

		this.environment = environment;
		// Reading and then deleting the flag makes it one-shot: a restart sets it once and only
		// the next run sees it.
		guiReinitialized = UserSettings.getBoolean("WaterCoach", "guiReinitialized", false);
		UserSettings.deleteValue("WaterCoach", "guiReinitialized");
		replaceLocalDataStoreThread.setPriority(Thread.NORM_PRIORITY - 1);
		replaceLocalDataStoreThread.start();
		refreshVjdbcPortLabel();
		refreshTimer.start();
		runWaterCoach();
	}

	/**
	 * Runs every 2000 ms, but only queries the port while it is still 0 and the panel is on
	 * screen.
	 */
	private void refreshTimerListener(ActionEvent e) {
		if (vjdbcPort != 0) // vjdbc port already set
			return;
		if (!isShowing()) // this display is not shown
			return;
		refreshVjdbcPortLabel();
	}

	private void masterCheckBoxActionListener() {
		multipleSystemMember.setMaster(masterCheckBox.isSelected());
	}

	/**
	 * A non-embedded store gets -1 and the label "Participant". An embedded store whose server has
	 * not started yet gets 0 and "vjdbc server not started", so the timer keeps trying until a
	 * real port appears.
	 */
	private void refreshVjdbcPortLabel() {
		if (!environment.getDataSource().getLocal().isEmbedded()) {
			vjdbcPort = -1;
			vjdbcPortLabel.setText("Participant");
			return;
		}
		vjdbcPort = environment.getVJDBCPort(false);
		String portText = vjdbcPort != 0 ? String.valueOf(vjdbcPort) : "vjdbc server not started";
		vjdbcPortLabel.setText("VJDBC port: " + portText);
	}

	private void runWaterCoach() throws Exception {
		// Needs displayConfigFile to have been set through setConfigFile before run.
		WaterCoachDisplayComplexType waterCoachDisplayConfig = displayConfigFile.unmarshal(WaterCoachDisplayComplexType.class);
		// Multiple-systems membership is created only for an embedded store with the feature
		// enabled, using the region id of the active explorer config as this system's id and the
		// configured shared system time file.
		if (environment.getDataSource().getLocal().isEmbedded() && waterCoachDisplayConfig.getMultipleSystems() != null && waterCoachDisplayConfig.getMultipleSystems().getEnabled()) {
			String systemId = FewsUtils.getRegionId(environment.getDataStore().getConfig().getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));
			multipleSystemMember = new MultipleSystemMember(systemId, new File(waterCoachDisplayConfig.getMultipleSystems().getSystemTimeFile()));
		}
		config = new ApplicationConfigList(waterCoachDisplayConfig.getConfig(), environment);
		previousGame = getGameFromWaterCoachTable();

		// When no previous game is recorded and a default scenario is configured, an embedded store
		// uses the configured default scenario and script, with the virtual time set to
		// YEAR1000.
		if (previousGame == Game.NONE && (config.getDefaultScenario()!=null) && (environment.getDataSource().isEmbedded()))
				previousGame = new Game.Builder().setScenarioId(config.getDefaultScenario())
			            .setScriptId(config.getDefaultScript())
			            .setVirtualTime(DateUtils.YEAR1000).build();

		boolean standAlone = false;
		if (userName == null || selectedScenario == null || selectedScript == null || timeSpeedupValue == 0 || experienceLevelValue < 0) standAlone = true;
		config.setStandAlone(standAlone);

		setLayout(new BorderLayout());
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());

		// VJDBC-port
		JPanel vjdbcPortPanel = new JPanel();
		vjdbcPortPanel.setLayout(new VerticalLayout());
		vjdbcPortPanel.setBorder(BorderFactory.createTitledBorder("System:"));
		vjdbcPortPanel.add(new JLabel("host: " + SystemUtils.HOST_NAME));
		vjdbcPortPanel.add(vjdbcPortLabel);
		// The system panel takes grid row 0. rowCount is raised before each later panel, so the
		// optional master panel pushes every following panel down one row.
		topPanel.add(vjdbcPortPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));
		int rowCount = 0;

		// Multiple Systems
		if (multipleSystemMember != MultipleSystemMember.NONE) {
			JPanel masterPanel = new JPanel();
			masterPanel.setLayout(new BorderLayout());
			masterPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.MultipleSystems")));
			masterPanel.add(masterCheckBox, BorderLayout.WEST);
			++rowCount;
			topPanel.add(masterPanel, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));
		}

		// User-name
		JPanel userNamePanel = new JPanel();
		userNamePanel.setLayout(new BorderLayout());
		userNamePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.trainee_name")));
		userNamePanel.add(userNameField, BorderLayout.CENTER);
		++rowCount;
		topPanel.add(userNamePanel, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));

		// Scenario selector
		JPanel scenarioPanel = new JPanel();
		scenarioPanel.setLayout(new BorderLayout());
		scenarioPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.scenario_border")));
		List<String> scenarioList = config.getScenarios();
		for (int i = 0; i < scenarioList.size(); i++)
			scenarioBox.addItem(scenarioList.get(i));

		// Set default item in scenario selector
		int selectedIndex = getScenarioIndex(scenarioList, previousGame.getScenarioId());
		if (!previousGame.getScenarioId().equalsIgnoreCase("none") && (selectedIndex == -1))
			log.error("Scenario " + previousGame.getScenarioId() + " does not exist !");
		if (selectedIndex == -1) {
			String selectedScenarioString = UserSettings.getString("WaterCoach", "selectedScenario", null);
			if (selectedScenarioString != null)
				selectedIndex = getScenarioIndex(scenarioList, selectedScenarioString);
		}
		if (selectedIndex == -1 && !scenarioList.isEmpty())
			selectedIndex = 0;

		int scriptSelectedIndex = -1;
		if (selectedIndex > -1) {
			scenarioBox.setSelectedIndex(selectedIndex);
			selectedScenario = scenarioList.get(selectedIndex);
			// With a previous game its script is preferred; otherwise the script saved before a
			// restart is used, which may be null.
			String scriptName = previousGame != Game.NONE ? previousGame.getScriptId() : UserSettings.getString("WaterCoach", "selectedScript", null);
			scriptSelectedIndex = initScriptBox(selectedScenario, scriptName);
			if (scriptSelectedIndex != -1) {
				scriptBox.setSelectedIndex(scriptSelectedIndex);
			}
			scriptBox.setEnabled(scriptSelectedIndex >= 0);
			startScenario.setEnabled(scriptSelectedIndex >= 0);
			initExperienceLevelBox(selectedScenario);
		} else {
			scriptBox.setEnabled(false);
		}
		// The saved selections are one-shot and removed once they have been applied.
		UserSettings.deleteValue("WaterCoach", "selectedScenario");
		UserSettings.deleteValue("WaterCoach", "selectedScript");

		// Repeats the start-button state so it is also disabled when no scenario could be
		// selected.
		startScenario.setEnabled(scriptSelectedIndex != -1);

		scenarioPanel.add(scenarioBox, BorderLayout.CENTER);
		++rowCount;
		topPanel.add(scenarioPanel, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		// Script selector
		JPanel scriptPanel = new JPanel();
		scriptPanel.setLayout(new BorderLayout());
		scriptPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.script_border")));
		scriptPanel.add(scriptBox, BorderLayout.CENTER);
		++rowCount;
		topPanel.add(scriptPanel, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		// Experience level
		JPanel experienceLevelPanel = new JPanel();
		experienceLevelPanel.setLayout(new BorderLayout());
		experienceLevelPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.experience_level_border")));
		experienceLevelPanel.add(experienceLevelBox, BorderLayout.CENTER);
		experienceLevelBox.addActionListener(this::performAction);
		++rowCount;
		topPanel.add(experienceLevelPanel, new GridBagConstraints(0, rowCount, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		add(topPanel, BorderLayout.NORTH);

		// Add buttons
		startScenario.setText(messages.getString("WaterCoach.start_scenario"));
		exitWaterCoach.setText(messages.getString("WaterCoach.stop_game"));
		helpGameButton.setText(messages.getString("WaterCoach.help_game"));
		helpGameButton.setEnabled(false);
		helpGameButton.setVisible(false);
		startScenario.addActionListener(this::performAction);
		// The exit button runs the same cleanup as the explorer closing the plugin.
		exitWaterCoach.addActionListener(event -> dispose());
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
		buttonPanel.add(startScenario);
		buttonPanel.add(exitWaterCoach);
		buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		add(buttonPanel, BorderLayout.CENTER);

		//Set logo
		config.setLogo(FewsIcons.FEWS_SMALL.getImage());

		// The saved user name from a restart wins over the configured default, and it is deleted
		// after use.
		String userNameString = UserSettings.getString("WaterCoach", "userName", null);
		if (userNameString == null)
			userNameString = config.getDefaultUserName();
		userNameField.setText(userNameString);
		UserSettings.deleteValue("WaterCoach", "userName");

		// The master flag is restored in the checkbox, and in the membership only when multiple
		// systems are active.
		boolean master = UserSettings.getBoolean("WaterCoach", "master", false);
		masterCheckBox.setSelected(master);
		if (multipleSystemMember != MultipleSystemMember.NONE) multipleSystemMember.setMaster(master);
		UserSettings.deleteValue("WaterCoach", "master");

		// Set ActionListener for scenarioBox and scriptBox
		if (environment.getDataSource().getLocal().isEmbedded()) {
			scenarioBox.addActionListener(this::performAction);
			scriptBox.addActionListener(this::performAction);
		} else {
			scenarioBox.setEnabled(false);
			scriptBox.setEnabled(false);
		}

		// In stand-alone mode the scenario starts automatically only right after a restart;
		// otherwise it waits for the start button. The other mode starts immediately and creates a
		// Client, reporting parse errors in a dialog.
		if (config.isStandAlone()) {
			if (guiReinitialized) startScenario();
		} else {
			startScenario();
			try {
				new Client(config);
			} catch (Exception exception) {
				JOptionPane.showMessageDialog(null, exception.getMessage(), "ApplicationConfig file not parsed correctly.", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * The scenario and script boxes are touched only for an embedded store, and the experience box
	 * is enabled only when it has at least one level.
	 */
	private void enableGui(boolean enabled) {
		masterCheckBox.setEnabled(enabled);
		userNameField.setEnabled(enabled);
		if (environment.getDataSource().getLocal().isEmbedded()) {
			scenarioBox.setEnabled(enabled);
			scriptBox.setEnabled(enabled);
		}
		experienceLevelBox.setEnabled((experienceLevelBox.getItemCount() > 0) && enabled);
		startScenario.setEnabled(enabled);
		exitWaterCoach.setEnabled(enabled);
	}

	/**
	 * Exact, case-sensitive match that returns the first hit. For example, "B" in [A, B, B] gives
	 * 1, and a null or absent name gives -1.
	 */
	private static int getScenarioIndex(List<String> scenarioList, String defaultScenario) {
		for (int i = 0; i < scenarioList.size(); i++)
			if (scenarioList.get(i).equals(defaultScenario))
				return i;
		return -1;
	}

	private void startScenario() {
		// Read user input
		previousGame = getGameFromWaterCoachTable();
		if (config.isStandAlone()) {
			userName = userNameField.getText();
			selectedScenario = (String) scenarioBox.getSelectedItem();
			selectedScript = (String) scriptBox.getSelectedItem();
			timeSpeedupValue = 1;
			experienceLevelValue = experienceLevelBox.getSelectedIndex();
		}
		String error, errorTitle;
		// Names containing any of . " / \ ? % * : < > | are rejected with a dialog and nothing is
		// started.
		if (userName.contains(".") || userName.contains("\"") || userName.contains("/") || userName.contains("\\") || userName.contains("?") || userName.contains("%") || userName.contains("*") || userName.contains(":") || userName.contains("<") || userName.contains(">") || userName.contains("|")) {
			errorTitle = messages.getString("WaterCoach.illegal_input");
			error = messages.getString("WaterCoach.illegal_user_name");
			JOptionPane.showMessageDialog(null, error, errorTitle, JOptionPane.ERROR_MESSAGE);
		} else {
			config.setUserName(userName);
			config.setSelectedScenario(selectedScenario);
			config.setSelectedScript(selectedScript);
			config.setTimeSpeedup(timeSpeedupValue);
			config.setExperienceLevel(experienceLevelValue);
			// Branches: after a restart, open fresh. For a non-embedded store, resume the previous
			// virtual time only if scenario and script match. For an embedded store with a
			// matching game, ask whether to resume. Otherwise copy the local data store when
			// configured, else open fresh. Long.MIN_VALUE is passed when there is no virtual time
			// to resume.
			if (guiReinitialized) openScenario(Long.MIN_VALUE, null);
			else if (!environment.getDataSource().getLocal().isEmbedded())
				openScenario(previousGame != Game.NONE && previousGame.getScenarioId().equals(selectedScenario)
					&& previousGame.getScriptId().equals(selectedScript) ? previousGame.getVirtualTime() : Long.MIN_VALUE, null);
			else if (previousGame != Game.NONE && previousGame.getScenarioId().equals(selectedScenario)
				            && previousGame.getScriptId().equals(selectedScript)) {
				if (usePreviousSession()) {
					// If the script's configured time shift differs from the running system's time
					// delay, resuming needs a restart. For example, a 60-minute script shift is
					// 3,600,000 ms; with a system delay of 0 the values differ, so RESTART is
					// passed and openScenario saves the shift for the next run.
					long systemTimeShiftMillis = new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();
					long startTimeOfScriptTimeSeriesShiftedToNow =
							getScriptTimeShiftMillis(config.getScenarioDatabasePath(), selectedScenario, selectedScript);
					RestartChoice restartChoice = startTimeOfScriptTimeSeriesShiftedToNow != systemTimeShiftMillis ? RestartChoice.RESTART : null;
					openScenario(previousGame.getVirtualTime(), restartChoice);
				} else if (config.shouldCopyLocalDataStore()) {
					// Proceed to copy local data store, it should be performed only when configured explicitly.
					enableGui(false);
					// The GUI stays disabled until the watcher thread sees the updater finish and
					// either reopens the scenario or re-enables the GUI.
					waterCoachUpdater = new WaterCoachUpdater(environment, new File(config.getScenarioDatabasePath(), selectedScenario));
					waterCoachUpdater.start();
				} else {
					openScenario(Long.MIN_VALUE, null);
				}
			} else if (config.shouldCopyLocalDataStore()) {
				// Proceed to copy local data store, it should be performed only when configured explicitly.
				enableGui(false);
				waterCoachUpdater = new WaterCoachUpdater(environment, new File(config.getScenarioDatabasePath(), selectedScenario));
				waterCoachUpdater.start();
			} else {
				openScenario(Long.MIN_VALUE, null);
			}
		}
	}

	/**
	 * With a restart choice, the current selection, the script time shift and the guiReinitialized
	 * flag are saved to UserSettings, database upgrades are disabled, and the explorer exits on
	 * the event thread with that choice, so the next run picks everything up. Without one, the
	 * scenario frame opens at the given virtual time.
	 */
	private void openScenario(long virtualTime, RestartChoice restartChoice) {
		if (restartChoice != null) {
			UserSettings.setString("WaterCoach", "FEWS_GUI_TIME_SHIFT_MILLIS",
				    String.valueOf(getScriptTimeShiftMillis(config.getScenarioDatabasePath(), selectedScenario, selectedScript)));
			UserSettings.setString("WaterCoach", "selectedScenario", selectedScenario);
			UserSettings.setString("WaterCoach", "selectedScript", selectedScript);
			UserSettings.setString("WaterCoach", "userName", userName);
			UserSettings.setBoolean("WaterCoach", "master", masterCheckBox.isSelected());
			UserSettings.setInt("WaterCoach", "experienceLevel", experienceLevelValue);
			UserSettings.setBoolean("WaterCoach", "guiReinitialized", true);
			System.setProperty("database.upgrade.disabled", "true");
			EventQueue.invokeLater(() -> ((FewsExplorerEnvironment) environment).exit(restartChoice));
		} else {
			// Cleared so a later start in this run goes through the normal resume logic again.
			guiReinitialized = false;
			enableGui(false);
			try {
				// An embedded store first records the chosen scenario and script, with virtual
				// time YEAR1000, as the current game.
				if (environment.getDataSource().isEmbedded()) {
					updateWaterCoachTable(selectedScenario, selectedScript);
					((FewsExplorerEnvironment) environment).clearLastPopupEntry();
				}
				// The frame calls scenarioFrameClosedListener when it closes, which re-enables the
				// GUI.
				scenarioFrame = new ScenarioFrame(environment, config, this::scenarioFrameClosedListener, virtualTime, multipleSystemMember);
				scenarioFrame.setVisible(true);
				scenarioFrame.startClock();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				enableGui(true);
				JOptionPane.showMessageDialog(null, e.getMessage(), messages.getString("WaterCoach.global_frame_title"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Failures are only logged, so opening the scenario goes on even when the table could not be
	 * written.
	 */
	private void updateWaterCoachTable(String scenarioId, String scriptId) {
		Game game = new Game.Builder().setScenarioId(scenarioId)
				            .setScriptId(scriptId)
				            .setVirtualTime(DateUtils.YEAR1000).build();
		try {
			WaterCoachTableUtils.updateWaterCoachTable(environment.getDataSource(), game);
		} catch (Exception e) {
			log.error("Cannot update WaterCoachTable with scenario/script " + scenarioId + "/" + scriptId, e);
		}
	}

	/**
	 * Any read failure is logged and reported as Game.NONE, so callers treat it as "no previous
	 * game".
	 */
	private Game getGameFromWaterCoachTable() {
		try {
			return WaterCoachTableUtils.getGame(environment.getDataSource());
		} catch (Exception exception) {
			log.error(exception.getMessage(), exception);
		}
		return Game.NONE;
	}

	private void scenarioFrameClosedListener(ActionEvent actionEvent) {
		// scenarioFrame has been closed and disposed
		scenarioFrame = null;
		// The shared system time file is deleted only when no other instance claims it.
		if (multipleSystemMember.checkWaterCoachInstance() == null) multipleSystemMember.deleteSystemTimeFile();
		enableGui(true);
	}

	private void performAction(ActionEvent actionEvent) {
		// Master start is refused when another instance already created the system time file;
		// otherwise this instance creates it. Starting is also refused while any participant is
		// still connected through the database driver.
		if (actionEvent.getSource() == startScenario) {
			multipleSystemMember.setMaster(masterCheckBox.isSelected());
			if (multipleSystemMember.isMaster()) {
				String otherInstanceSystemId = multipleSystemMember.checkWaterCoachInstance();
				if (otherInstanceSystemId != null) {
					JOptionPane.showMessageDialog(null,
					                              "You cannot start this WaterCoach as master, since the file " + multipleSystemMember.getSystemTimeFile().getAbsolutePath() + " is already created by " + otherInstanceSystemId,
					                              messages.getString("WaterCoach.global_frame_title"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				multipleSystemMember.initSystemTimeFile();
			}
			if (FewsDatabaseDriver.getClientConnectionCount() > 0) {
				JOptionPane.showMessageDialog(null, messages.getString("WaterCoach.CloseAllParticipants"), messages.getString("WaterCoach.global_frame_title"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			startScenario();
		} else if (actionEvent.getSource() == scenarioBox) {
			selectedScenario = (String) scenarioBox.getSelectedItem();
			int scriptIndex = initScriptBox(selectedScenario, null);
			initExperienceLevelBox(selectedScenario);
			scriptBox.setEnabled(scriptIndex >= 0);
			if (scriptIndex >= 0) scriptBox.setSelectedIndex(scriptIndex);
			else startScenario.setEnabled(false);
		} else if (actionEvent.getSource() == scriptBox) {
			selectedScript = (String) scriptBox.getSelectedItem();
			startScenario.setEnabled(true);
		}
	}

	/**
	 * The config list is switched to this scenario before its scripts are read. The result is the
	 * index of the exact match for selectedScriptId, else 0 when scripts exist, else -1. For
	 * example, a preferred "s2" in [s1, s2] gives 1, and a missing "s9" gives 0 plus a logged
	 * error.
	 */
	private int initScriptBox(String selectedScenario, String selectedScriptId) {
		if (selectedScenario == null) {
			throw new IllegalArgumentException("selectedScenario");
		}
		// set configIndex
		((ApplicationConfigList) config).setConfigIndex(selectedScenario);
		// empty script-box
		scriptBox.removeAllItems();
		int scriptSelectedIndex = -1;
		List<String> scriptList = config.getScripts(selectedScenario);
		for (int i = 0; i < scriptList.size(); i++) {
			String temp = scriptList.get(i);
			scriptBox.addItem(temp);
			if (temp.equals(selectedScriptId)) scriptSelectedIndex = i;
		}
		// Set default item in script selector
		if (selectedScriptId != null && !selectedScriptId.equalsIgnoreCase("none") && scriptSelectedIndex == -1)
			log.error("Script " + selectedScriptId + " does not exist !");
		if (scriptSelectedIndex == -1 && !scriptList.isEmpty())
			scriptSelectedIndex = 0;
		return scriptSelectedIndex;
	}

	/**
	 * A saved level is applied only when it is in range; for example, a saved 3 with two levels is
	 * ignored. When the scenario has no levels, the method returns before the saved value is
	 * deleted, so it stays for a later call.
	 */
	private void initExperienceLevelBox(String selectedScenario) {
		if (selectedScenario == null) {
			throw new IllegalArgumentException("selectedScenario");
		}
		// set ConfigIndex
		((ApplicationConfigList) config).setConfigIndex(selectedScenario);
		// empty experienceLevel-box
		experienceLevelBox.removeAllItems();
		int numberOfEntries = config.getNumberOfExperienceLevels();
		experienceLevelBox.setEnabled(numberOfEntries>0);
		if (numberOfEntries< 1) return;
		for (int i = 0; i < numberOfEntries; i++) {
			experienceLevelBox.addItem(config.getExperienceLevel(i));
		}
		// Set default item in experienceLevel selector
		int defaultExperienceLevel = UserSettings.getInt("WaterCoach", "experienceLevel", -1);
		if ((defaultExperienceLevel > -1) && (defaultExperienceLevel < numberOfEntries))
			experienceLevelBox.setSelectedIndex(defaultExperienceLevel);
		UserSettings.deleteValue("WaterCoach", "experienceLevel");
	}

	/**
	 * The script stores its shift in minutes, which is converted to milliseconds; 90 minutes gives
	 * 5,400,000. If the script cannot be read, the error is logged and 0 is returned.
	 */
	private long getScriptTimeShiftMillis(File databasePath, String scenarioId, String scriptId) {
		Script script;
		try {
			script = WaterCoachUtils.getScript(databasePath, scenarioId, scriptId, environment.getRegionConfig());
		} catch (Exception e) {
			log.error(e.getMessage());
			return 0;
		}
		long timeShiftFromDataToDisplay = script.getTimeShiftFromDataToDisplay(); // minutes
		return timeShiftFromDataToDisplay * 60 * 1000L; // milliseconds
	}

	/**
	 * True only when the first option (yes) is chosen; closing the dialog returns -1 and counts as
	 * no.
	 */
	private static boolean usePreviousSession() {
		String[] options = new String[]{messages.getString("WaterCoach.yes"), messages.getString("WaterCoach.no")};
		return JOptionPane.showOptionDialog(null, messages.getString("WaterCoach.previous_session"), messages.getString("WaterCoach.previous_session_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == 0;
	}

	/**
	 * Installed only for an embedded store (see run), as a debug menu on this panel.
	 */
	private void initPopUpMenu() {
		popupMenu.setInvoker(this);
		popupMenu.registerAsDebugMenu();
		popupMenu.add("Export participant clientConfig.xml", this::exportClientConfigXml);
	}

	/**
	 * Uses the configured export location when it is not blank, else asks the user with a file
	 * chooser. Cancelling returns without writing. The written client config points participants
	 * at this host's RMI VJDBC server and current port, and write errors are only logged.
	 */
	private void exportClientConfigXml(ActionEvent e) {
		File selectedFile = null;

		if (config.getClientConfigExportUrl() != null && !config.getClientConfigExportUrl().trim().isEmpty())
			selectedFile = WaterCoachUtils.getFile(config.getClientConfigExportUrl());

		if (selectedFile == null)
			selectedFile = WaterCoachUtils.getFile(WaterCoachDisplay.this, "Choose a participant clientConfig.xml", "clientConfig", "xml");

		if (selectedFile == null) return;

		String jdbcURL = "jdbc:vjdbc:rmi://" + SystemUtils.HOST_NAME + ":" + environment.getVJDBCPort(false) + "/VJdbc,FewsDatabase";
		ClientConfigWriter clientConfigWriter = new ClientConfigWriter(jdbcURL);
		try {
			clientConfigWriter.write(selectedFile);
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * Only makes the panel visible; it does not raise any window.
	 */
	public void toFront() {
		setVisible(true);
	}

	/**
	 * The timer may still be null if run never got that far. Setting alive first lets the watcher
	 * thread end instead of continuing after its interruption.
	 */
	public void dispose() {
		alive = false;
		if (refreshTimer != null) refreshTimer.stop();
		ThreadUtils.stop(replaceLocalDataStoreThread);
		if (scenarioFrame != null) scenarioFrame.dispose();
	}

	/**
	 * Must be called before run, because runWaterCoach unmarshals this file.
	 */
	public void setConfigFile(ConfigFile configFile) {
		displayConfigFile = configFile;
	}

	public String getTitle() {
		return messages.getString("WaterCoach.global_frame_title");
	}
}
