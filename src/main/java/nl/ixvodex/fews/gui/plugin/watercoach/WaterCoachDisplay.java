/*
 * A Swing panel plugin for the explorer in which a trainee picks a user name, scenario, script and
 * experience level, then starts a training scenario in a ScenarioFrame. run() stores the
 * environment and reads the one-shot restart flag from UserSettings. It then starts a background
 * watcher thread and a port-refresh timer, and builds the form in runWaterCoach from the
 * unmarshalled display config. startScenario chooses between several paths: opening the scenario
 * directly, resuming the game recorded in the water coach table, copying a local data store
 * through a WaterCoachUpdater, or asking the environment to restart. A restart saves the
 * selections under the "WaterCoach" UserSettings group so that the next run can restore them once
 * and then delete them. dispose ends the watcher thread, the timer and any open scenario frame.
 */
package nl.ixvodex.fews.gui.plugin.watercoach;

import java.awt.BorderLayout;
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
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.WaterCoachDisplayComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.jdbc.FewsDatabaseDriver;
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
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Water coach application GUI.
 * 
 */
public class WaterCoachDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, TitleProvider {

    private static final Logger log = LogManager.getLogger();
    // State variables
    private volatile boolean alive = true;
    /**
     * True only on the first run after openScenario requested a restart; read once from
     * UserSettings in run and cleared when a scenario opens without a restart.
     */
    private boolean guiReinitialized = false;
    /**
     * Last game read from the water coach table; Game.NONE when nothing could be read, which the
     * start logic treats as having no previous session.
     */
    private Game previousGame = Game.NONE;
    private ScenarioFrame scenarioFrame = null;
    private FewsEnvironment environment = null;
    private ConfigFile displayConfigFile = null;
    private ApplicationConfig config = null;
    /**
     * Selected means this instance follows another one: every place that sets the master flag
     * passes the negation of this box.
     */
    private final JCheckBox synchronizeTimeCheckBox = MnemonicUtils.createCheckBox(Messages.get("WaterCoach.MasterInstance"));
    /**
     * Stays NONE unless the local data source is embedded and the display config enables multiple
     * systems.
     */
    private MultipleSystemMember multipleSystemMember = MultipleSystemMember.NONE;
    /**
     * This field and the selection fields below start unset (null, -1 or 0); runWaterCoach uses
     * any unset value to choose stand-alone mode.
     */
    private String userName = null;
    private final JTextField userNameField = new JTextField(20);
    private String selectedScenario = null;
    private final JComboBox scenarioBox = new JComboBox<>();
    private String selectedScript = null;
    private final JComboBox scriptBox = new JComboBox<>();
    /**
     * -1 means no experience level chosen; in stand-alone mode it becomes the experience box's
     * selected index, which is still -1 when the box is empty.
     */
    private int experienceLevelValue = -1;
    private final JComboBox experienceLevelBox = new JComboBox<>();
    /**
     * 0 means unset; in stand-alone mode startScenario fixes it at 1.
     */
    private int timeSpeedupValue = 0;
    private final JButton startScenario = new JButton();
    private final JButton exitWaterCoach = new JButton();
    private final JButton helpGameButton = new JButton();
    private final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
    private JLabel vjdbcPortLabel = new JLabel();
    /**
     * 0 means the port is not known yet and the timer keeps polling; -1 marks a non-embedded
     * participant, for which polling stops.
     */
    private int vjdbcPort = 0;
    /**
     * Fires every 2000 ms on the event thread; created in run, stopped in dispose.
     */
    private Timer refreshTimer = null;
    /**
     * Written on the event thread by startScenario and read and cleared by the watcher thread,
     * hence volatile.
     */
    private volatile WaterCoachUpdater waterCoachUpdater = null;
    /**
     * Created with the panel but started only in run, so nothing is watched before run is called.
     */
    private final Thread replaceLocalDataStoreThread = ThreadUtils.newThread(this::replaceLocalDataStoreRunnable, "_replaceLocalDataStore");

    /**
     * Polls once a second for a finished updater. When one has stopped running, it stops it,
     * clears the field so it is handled only once, and hands control back to the event thread.
     * There it either restarts through openScenario with the updater's restart choice, or
     * re-enables the GUI that startScenario disabled.
     */
    private void replaceLocalDataStoreRunnable() {
        while (alive) {
            try {
                ThreadUtils.sleep(1000L);
                // A local copy keeps the check and the later calls on one instance even if the
                // field is replaced meanwhile.
                final WaterCoachUpdater updater = waterCoachUpdater;
                if (updater == null || updater.isRunning()) {
                    continue;
                }
                updater.stop();
                waterCoachUpdater = null;
                // Swing components and the restart path must be touched on the event thread, not
                // on this worker thread.
                EventQueue.invokeLater(() -> {
                    if (updater.getRestartChoice() != null) {
                        openScenario(Long.MIN_VALUE, updater.getRestartChoice());
                    } else {
                        enableGui(true);
                    }
                });
            } catch (Interruption interruption) {
                // An interruption while still alive is ignored and polling continues; after
                // dispose has cleared alive, the thread ends.
                if (!alive) {
                    return;
                }
            } catch (Exception e) {
                // Any other exception ends the thread for good, so a copy started later is no
                // longer watched.
                log.error(e);
                return;
            }
        }
    }

    public WaterCoachDisplay() {
    }

    public boolean isSupportingSAOnly() {
        return true;
    }

    /**
     * The order matters: the environment must be stored before refreshVjdbcPortLabel and
     * runWaterCoach use it. The watcher thread and timer are started before the GUI is built.
     */
    public void run(FewsEnvironment environment, String message) {

        // manage single and multiple systems
        refreshTimer = new Timer(2000, this::refreshTimerListener);
        // The checkbox updates the master flag as soon as it is toggled, not only when the start
        // button is pressed.
        synchronizeTimeCheckBox.addActionListener(event -> synchronizeTimeCheckBoxActionListener());
        // The debug popup for exporting a participant client config exists only on an embedded
        // (master) data source.
        if (environment.getDataSource().getLocal().isEmbedded()) {
            initPopUpMenu();
        }

        // Client type OC is rejected before the environment or config file is stored.
        if (environment.getClientType() == ClientType.OC) {
            throw new IllegalStateException("Embedded WaterCoach presently supports only client type SA");
        }

        this.environment = environment;
        // As KFlows: without a config file handed over before run, the display config file of the
        // display instance the arguments name.
        if (displayConfigFile == null)
            displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, message, getClass());
        // Reading and then deleting the flag makes it affect only the first run after a restart.
        guiReinitialized = UserSettings.getBoolean("WaterCoach", "guiReinitialized", false);
        UserSettings.deleteValue("WaterCoach", "guiReinitialized");

        replaceLocalDataStoreThread.start();
        // Sets the label at once; the timer keeps retrying until the VJDBC server reports a port.
        refreshVjdbcPortLabel();
        refreshTimer.start();
        // Failures while reading the config or building the form are only logged, so the panel may
        // stay partly built.
        try {
            runWaterCoach();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Does nothing once vjdbcPort is non-zero (a port was found, or -1 for a participant), or
     * while the panel is hidden.
     */
    private void refreshTimerListener(ActionEvent event) {
        if (vjdbcPort != 0)
            return;
        if (!isShowing())
            return;
        refreshVjdbcPortLabel();
    }

    private void synchronizeTimeCheckBoxActionListener() {
        multipleSystemMember.setMaster(!synchronizeTimeCheckBox.isSelected());
    }

    /**
     * A non-embedded source is labelled as a participant with port -1, which stops the timer's
     * polling. Otherwise a 0 from getVJDBCPort(false) shows "not started" and is polled again.
     */
    private void refreshVjdbcPortLabel() {
        if (!environment.getDataSource().getLocal().isEmbedded()) {
            vjdbcPort = -1;
            vjdbcPortLabel.setText("Participant");
            return;
        }
        vjdbcPort = environment.getVJDBCPort(false);
        String s = vjdbcPort != 0 ? String.valueOf(vjdbcPort) : "vjdbc server not started";
        vjdbcPortLabel.setText("VJDBC port: " + s);
    }

    private void runWaterCoach() throws Exception {
        // Unmarshal the display config file
        WaterCoachDisplayComplexType type = displayConfigFile.unmarshal(WaterCoachDisplayComplexType.class);
        // Multiple-system sync is set up only for an embedded source with multiple systems
        // enabled; the member is keyed by the region id of the active explorer system config.
        if (environment.getDataSource().getLocal().isEmbedded() && type.getMultipleSystems() != null && type.getMultipleSystems().getEnabled()) {
            String regionId = FewsUtils.getRegionId(environment.getDataStore().getConfig().getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));
            multipleSystemMember = new MultipleSystemMember(regionId, new File(type.getMultipleSystems().getSystemTimeFile()));
        }
        // The config list must exist before the form is built, because the scenario, script and
        // experience level boxes are filled from it.
        config = new ApplicationConfigList(type.getConfig(), environment);
        // The previous game is read before the boxes are filled, so its scenario and script can be
        // preselected.
        previousGame = getGameFromWaterCoachTable();

        boolean standAlone = false;
        // With the fields still at their initial values (null, 0, -1) this selects stand-alone
        // mode, in which startScenario takes the choices from the widgets.
        if ((userName == null) || (selectedScenario == null) || (selectedScript == null) || (timeSpeedupValue == 0) || (experienceLevelValue < 0)) {
            standAlone = true;
        }
        config.setStandAlone(standAlone);

        // Build the stand-alone GUI
        setLayout(new BorderLayout());
        {
            // Row counter of the grid, incremented before each added panel, so the optional
            // multiple-systems panel pushes the later rows down by one.
            int gridY = 0;
            JPanel mainPanel = new JPanel();
            {
                mainPanel.setLayout(new GridBagLayout());
                {
                    JPanel systemPanel = new JPanel();
                    {
                        systemPanel.setLayout(new VerticalLayout());
                        systemPanel.setBorder(BorderFactory.createTitledBorder("System:"));
                        {
                            systemPanel.add(new JLabel("host: " + SystemUtils.HOST_NAME));
                            // Only an embedded instance shows the "Master" line.
                            if (environment.getDataSource().getLocal().isEmbedded())
                                systemPanel.add(new JLabel("Master"));
                            systemPanel.add(vjdbcPortLabel);
                        }
                    }
                    mainPanel.add(systemPanel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));
                }
                // The synchronize checkbox appears only when a multiple-systems member was
                // created.
                if (multipleSystemMember != MultipleSystemMember.NONE) {
                    JPanel multipleSystemsPanel = new JPanel();
                    {
                        multipleSystemsPanel.setLayout(new BorderLayout());
                        multipleSystemsPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("WaterCoach.MultipleSystems")));
                        {
                            multipleSystemsPanel.add(synchronizeTimeCheckBox, BorderLayout.WEST);
                        }
                    }
                    gridY++;
                    mainPanel.add(multipleSystemsPanel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));
                }
                // User name panel
                JPanel userNamePanel = new JPanel();
                {
                    userNamePanel.setLayout(new BorderLayout());
                    userNamePanel.setBorder(BorderFactory.createTitledBorder(Messages.get("WaterCoach.trainee_name")));
                    {
                        userNamePanel.add(userNameField, BorderLayout.CENTER);
                    }
                }
                gridY++;
                mainPanel.add(userNamePanel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));
                // Scenario panel
                JPanel scenarioPanel = new JPanel();
                {
                    scenarioPanel.setLayout(new BorderLayout());
                    scenarioPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("WaterCoach.scenario_border")));
                    {
                        // Boxes are filled before the action listeners are added later in this
                        // method, so the programmatic selections below do not reach performAction.
                        final List scenarios = config.getScenarios();
                        for (int i = 0; i < scenarios.size(); i++)
                            scenarioBox.addItem(scenarios.get(i));
                        // The scenario is chosen in priority order: the previous game in the water
                        // coach table, then the scenario saved in UserSettings before a restart,
                        // then the config default (or the first scenario). -1 means not found yet.
                        int selectedScenarioIndex = -1;

                        // set selectedScenario index from water coach table in fdb
                        if (!previousGame.isNone()) {
                            selectedScenarioIndex = WaterCoachUtils.getScenarioIndex(scenarios, previousGame.getScenarioId(), config.getDefaultScenario());
                            // A scenario id of "none", in any letter case, is not treated as an
                            // error even when it matches nothing.
                            if (!previousGame.getScenarioId().equalsIgnoreCase("none") && selectedScenarioIndex == -1) {
                                log.error("Scenario " + previousGame.getScenarioId() + " does not exist  or  this scenario folder doesn't have subfolder localDataStore with local.fdb");
                            }
                        }
                        // Set selected selectedScenario based on previous selectedScenario saved in user settings file
                        if (selectedScenarioIndex == -1) {
                            String scenarioString = UserSettings.getString("WaterCoach", "selectedScenario", null);
                            if (scenarioString != null) {
                                selectedScenarioIndex = WaterCoachUtils.getScenarioIndex(scenarios, scenarioString, config.getDefaultScenario());
                            }
                        }
                        // Set selected selectedScenario based on default selectedScenario
                        // specified in application config, or use first selectedScenario if none specified
                        if (selectedScenarioIndex == -1) {
                            selectedScenarioIndex = WaterCoachUtils.getDefaultScenarioIndex(scenarios, config.getDefaultScenario());
                        }
                        // Prepare script based on selected selectedScenario deactivate if
                        // no selectedScenario is selected
                        int selectedScriptIndex = -1;
                        // Only with a scenario selected can the script and experience level boxes
                        // be filled; otherwise the script box stays disabled.
                        if (selectedScenarioIndex > -1) {
                            scenarioBox.setSelectedIndex(selectedScenarioIndex);
                            selectedScenario = (String) scenarios.get(selectedScenarioIndex);

                            // Get previous selected script from fdb
                            String previousScriptId = WaterCoachUtils.getScriptId(previousGame, config.getDefaultScript());

                            // Get or add the first script and select it
                            selectedScriptIndex = initScriptBox(selectedScenario, previousScriptId);
                            if (selectedScriptIndex != -1) {

                                scriptBox.setSelectedIndex(selectedScriptIndex);
                            }
                            // Disable the Script box if no items to select from
                            scriptBox.setEnabled(selectedScriptIndex >= 0);
                            startScenario.setEnabled(selectedScriptIndex >= 0);

                            initExperienceLevelBox(selectedScenario);

                        } else {
                            // Disable the Script box if no items to select from
                            scriptBox.setEnabled(false);
                        }
                        // The saved scenario and script are deleted after this first use, so they
                        // only steer the first run after a restart.
                        UserSettings.deleteValue("WaterCoach", "selectedScenario");
                        UserSettings.deleteValue("WaterCoach", "selectedScript");

                        // finishes script selection
                        startScenario.setEnabled(!(selectedScriptIndex == -1));
                        // Add scenario box to panel
                        scenarioPanel.add(scenarioBox, BorderLayout.CENTER);
                    }
                }
                gridY++;
                mainPanel.add(scenarioPanel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
                // Script panel
                JPanel scriptPanel = new JPanel();
                {
                    scriptPanel.setLayout(new BorderLayout());
                    scriptPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("WaterCoach.script_border")));
                    {
                        // Add Script box to panel
                        scriptPanel.add(scriptBox, BorderLayout.CENTER);
                    }
                }
                gridY++;
                mainPanel.add(scriptPanel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
                // Experience level panel
                JPanel experienceLevelPanel = new JPanel();
                {
                    experienceLevelPanel.setLayout(new BorderLayout());
                    experienceLevelPanel.setBorder(BorderFactory.createTitledBorder(Messages.get("WaterCoach.experience_level_border")));
                    {
                        // Add experience level box to panel
                        experienceLevelPanel.add(experienceLevelBox, BorderLayout.CENTER);
                        experienceLevelBox.addActionListener(this::performAction);
                    }
                }
                gridY++;
                mainPanel.add(experienceLevelPanel, new GridBagConstraints(0, gridY, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
            }
            // The form panels sit at the top (NORTH) and the button row below them (CENTER).
            add(mainPanel, BorderLayout.NORTH);
            // Prepare buttons, position beneath panels
            MnemonicUtils.setTextAndMnemonic(startScenario, Messages.get("WaterCoach.start_scenario"));
            MnemonicUtils.setTextAndMnemonic(exitWaterCoach, Messages.get("WaterCoach.stop_game"));
            MnemonicUtils.setTextAndMnemonic(helpGameButton, Messages.get("WaterCoach.help_game"));
            helpGameButton.setEnabled(false);
            helpGameButton.setVisible(false);
            // Register listeners
            startScenario.addActionListener(this::performAction);
            // Stop ends the panel's background work and closes any open scenario frame through
            // dispose.
            exitWaterCoach.addActionListener(event -> dispose());

            // Add buttons to panel
            {
                JPanel buttonPanel = new JPanel();
                buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
                buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
                {
                    buttonPanel.add(startScenario);
                    buttonPanel.add(exitWaterCoach);
                }
                buttonPanel.setAlignmentX(LEFT_ALIGNMENT);
                add(buttonPanel, BorderLayout.CENTER);
            }
        }

        // FewsIcons.FEWS is cast to ImageIcon to pass its image to the config as logo.
        config.setLogo(((ImageIcon) FewsIcons.getIcon(FewsIcons.FEWS)).getImage());

        // fields that will be restored if user settings file contains values for WaterCoach
        String userNameString = UserSettings.getString("WaterCoach", "userName", null);
        if (userNameString == null) {
            userNameString = config.getDefaultUserName();
        }
        userNameField.setText(userNameString);
        UserSettings.deleteValue("WaterCoach", "userName");

        // Master unless a non-empty saved value says false. Example: no saved value gives master
        // true and leaves the checkbox cleared. A saved "false" gives master false and selects the
        // checkbox.
        final boolean master = !UserSettings.variableExistsAndNotEmpty("WaterCoach", "master") || UserSettings.getBoolean("WaterCoach", "master", false);
        synchronizeTimeCheckBox.setSelected(!master);
        if (multipleSystemMember != MultipleSystemMember.NONE)
            multipleSystemMember.setMaster(master);
        UserSettings.deleteValue("WaterCoach", "master");

        // Initiate scenario box with configuration settings
        if (environment.getDataSource().getLocal().isEmbedded()) {

            // Register scenario and script box listener
            scenarioBox.addActionListener(this::performAction);
            scriptBox.addActionListener(this::performAction);

        } else {

            scenarioBox.setEnabled(false);
            scriptBox.setEnabled(false);
        }
        // In stand-alone mode a scenario starts by itself only after a restart, which reopens it
        // at once. Otherwise it starts immediately and a Client is built from the config; a parse
        // failure is shown in a dialog.
        if ((config.isStandAlone())) {
            if (guiReinitialized)
                startScenario();
        } else {
            startScenario();

            try {
                new Client(config);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "ApplicationConfig file not parsed correctly.", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Scenario and script boxes are touched only on an embedded source, so a participant's boxes
     * stay disabled. The experience box is enabled only when it has items.
     */
    private void enableGui(boolean enabled) {
        synchronizeTimeCheckBox.setEnabled(enabled);
        userNameField.setEnabled(enabled);
        if (environment.getDataSource().getLocal().isEmbedded()) {
            scenarioBox.setEnabled(enabled);
            scriptBox.setEnabled(enabled);
        }
        experienceLevelBox.setEnabled(experienceLevelBox.getItemCount() > 0 && enabled);
        startScenario.setEnabled(enabled);
        exitWaterCoach.setEnabled(enabled);
    }

    private void startScenario() {

        // Re-read here because the table may have changed since the form was built.
        previousGame = getGameFromWaterCoachTable();

        // In stand-alone mode the current widget values become the game settings, with the time
        // speedup fixed at 1.
        if (config.isStandAlone()) {
            userName = userNameField.getText();
            selectedScenario = (String) scenarioBox.getSelectedItem();
            selectedScript = (String) scriptBox.getSelectedItem();
            timeSpeedupValue = 1;
            experienceLevelValue = experienceLevelBox.getSelectedIndex();
        }

        /*
         * Check if user name is OK.
         * Disallow certain characters: [.,",/,\,?,%,*,:,|,"<",">"]
         */
        if (userName.contains(".") 
                || userName.contains("\"") 
                || userName.contains("/") 
                || userName.contains("\\") 
                || userName.contains("?")
                || userName.contains("%")
                || userName.contains("*")
                || userName.contains(":")
                || userName.contains("<")
                || userName.contains(">")
                || userName.contains("|")) {
            // A name with a forbidden character only shows an error dialog; nothing is started and
            // the config is not updated.
            String title = Messages.get("WaterCoach.illegal_input");
            String message = Messages.get("WaterCoach.illegal_user_name");
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The config receives the choices before any branch, so every path below opens the
        // scenario with the same settings.
        config.setUserName(userName);
        config.setSelectedScenario(selectedScenario);
        config.setSelectedScript(selectedScript);
        config.setTimeSpeedup(timeSpeedupValue);
        config.setExperienceLevel(experienceLevelValue);

        // If WaterCoach is restarted open ScenarioDisplay immediately
        if (guiReinitialized) {
            // After a restart the data is already prepared, so the scenario opens with no restart
            // choice and no previous virtual time (Long.MIN_VALUE).
            openScenario(Long.MIN_VALUE, null);
            return;
        }
        // If the local data source is not embedded open ScenarioDisplay immediately
        if (!environment.getDataSource().getLocal().isEmbedded()) {
            // A participant resumes at the previous game's virtual time only when scenario and
            // script both match the table; otherwise it opens with Long.MIN_VALUE.
            boolean sameGame = previousGame != Game.NONE && previousGame.getScenarioId().equals(selectedScenario) && previousGame.getScriptId().equals(selectedScript);
            openScenario(sameGame ? previousGame.getVirtualTime() : Long.MIN_VALUE, null);
            return;
        }
        // Handle game to game scenarios
        boolean sameGame = previousGame != Game.NONE && previousGame.getScenarioId().equals(selectedScenario) && previousGame.getScriptId().equals(selectedScript);
        // The user is asked about resuming only when the table holds the same scenario and script.
        if (sameGame && usePreviousSession()) {
            RestartChoice restartChoice = null;
            // When the script's time shift differs from the calendar's current delay, the
            // application must restart. Example: a 90-minute shift is 5,400,000 ms; against a
            // delay of 0 this requests RESTART.
            long timeDelayMillis = new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();
            if (getScriptTimeShiftMillis(config.getScenarioDatabasePath(), selectedScenario, selectedScript) != timeDelayMillis) {
                restartChoice = RestartChoice.RESTART;
            }
            openScenario(previousGame.getVirtualTime(), restartChoice);
            return;
        }
        // Replace local data store if configured
        if (config.shouldCopyLocalDataStore()) {
            enableGui(false);
            WaterCoachUpdater updater = new WaterCoachUpdater(environment, new File(config.getScenarioDatabasePath(), selectedScenario));
            updater.start();
            waterCoachUpdater = updater;
            return;
        }
        // Handle restarts if tshift is different
        long scriptTimeShiftMillis = getScriptTimeShiftMillis(config.getScenarioDatabasePath(), selectedScenario, selectedScript);
        // Without a previous game, any non-zero script shift needs a restart so the new shift
        // takes effect.
        if (previousGame == Game.NONE && scriptTimeShiftMillis != 0) {
            openScenario(Long.MIN_VALUE, RestartChoice.RESTART);
            return;
        }
        // A changed shift between the previous and the new script also forces a restart. Example:
        // 0 minutes before and 60 now compares 0 with 3,600,000 ms. A script that cannot be read
        // counts as shift 0.
        if (previousGame != Game.NONE) {
            long previousScriptTimeShiftMillis = getScriptTimeShiftMillis(config.getScenarioDatabasePath(), previousGame.getScenarioId(), previousGame.getScriptId());
            if (previousScriptTimeShiftMillis != scriptTimeShiftMillis) {
                openScenario(Long.MIN_VALUE, RestartChoice.RESTART);
                return;
            }
        }
        // Default action
        openScenario(Long.MIN_VALUE, null);
    }

    /**
     * With a restart choice, writes the new game to the table and saves the time shift and all
     * selections plus the guiReinitialized flag in UserSettings. It then asks the environment to
     * exit with that choice, and the next run restores everything from those values. Without one,
     * it opens a ScenarioFrame and keeps the form disabled until the frame closes.
     */
    private void openScenario(long virtualTime, RestartChoice restartChoice) {
        if (restartChoice != null) {
            // The table then names the new scenario and script, so the next run preselects them.
            updateWaterCoachTable(selectedScenario, selectedScript);
            long scriptTimeShiftMillis = getScriptTimeShiftMillis(config.getScenarioDatabasePath(), selectedScenario, selectedScript);
            UserSettings.setString("WaterCoach", "FEWS_GUI_TIME_SHIFT_MILLIS", String.valueOf(scriptTimeShiftMillis));
            UserSettings.setString("WaterCoach", "selectedScenario", selectedScenario);
            UserSettings.setString("WaterCoach", "selectedScript", selectedScript);
            UserSettings.setString("WaterCoach", "userName", userName);
            UserSettings.setBoolean("WaterCoach", "master", !synchronizeTimeCheckBox.isSelected());
            UserSettings.setInt("WaterCoach", "experienceLevel", experienceLevelValue);
            UserSettings.setBoolean("WaterCoach", "guiReinitialized", true);
            // Database upgrades are switched off for the restarted application through this system
            // property.
            System.setProperty("database.upgrade.disabled", "true");
            EventQueue.invokeLater(() -> ((FewsExplorerEnvironment) environment).exit(restartChoice));
            return;
        }
        // Cleared so that later starts in this session take the normal decision path again.
        guiReinitialized = false;
        enableGui(false);
        try {
            ((FewsExplorerEnvironment) environment).clearLastPopupEntry();
            // This check uses the data source itself, unlike the getLocal() checks used elsewhere.
            if (environment.getDataSource().isEmbedded())
                updateWaterCoachTable(selectedScenario, selectedScript);
            // The frame calls scenarioFrameClosedListener when it closes, which re-enables the
            // form.
            scenarioFrame = new ScenarioFrame(environment, config, this::scenarioFrameClosedListener, virtualTime, multipleSystemMember);
            scenarioFrame.setVisible(true);
            scenarioFrame.startClock();
        } catch (Exception e) {
            log.error(e);
            enableGui(true);
        }
    }

    private void updateWaterCoachTable(String selectedScenario, String selectedScript) {
        // The stored game carries DateUtils.YEAR1000 as virtual time instead of a running clock
        // value; a failed write is only logged.
        Game game = new Game.Builder().setScenarioId(selectedScenario).setScriptId(selectedScript).setVirtualTime(DateUtils.YEAR1000).build();
        try {
            WaterCoachTableUtils.updateWaterCoachTable(environment.getDataSource(), game);
        } catch (Exception e) {
            log.error("Cannot update WaterCoachTable with scenario/script {}/{}", selectedScenario, selectedScript, e);
        }
    }

    /**
     * Any read failure becomes Game.NONE, so callers treat an unreadable table as having no
     * previous game.
     */
    private Game getGameFromWaterCoachTable() {
        try {
            return WaterCoachTableUtils.getGame(environment.getDataSource());
        } catch (Exception e) {
            log.error(e);
            return Game.NONE;
        }
    }

    /**
     * The system time file is deleted only when checkWaterCoachInstance returns null; the form is
     * re-enabled in either case.
     */
    private void scenarioFrameClosedListener(ActionEvent event) {
        scenarioFrame = null;

        if (multipleSystemMember.checkWaterCoachInstance() == null)
            multipleSystemMember.deleteSystemTimeFile();

        enableGui(true);
    }

    // Listener for the start button, scenario box and script box
    private void performAction(ActionEvent event) {
        // The start button first fixes the master flag from the checkbox. A master refuses to
        // start when another WaterCoach instance has already created the system time file, and
        // otherwise creates it.
        if (event.getSource() == startScenario) {
            multipleSystemMember.setMaster(!synchronizeTimeCheckBox.isSelected());

            if (multipleSystemMember.isMaster()) {
                String waterCoachInstance = multipleSystemMember.checkWaterCoachInstance();
                if (waterCoachInstance != null) {
                    JOptionPane.showMessageDialog(this, "You cannot start this WaterCoach as master, since the file " + multipleSystemMember.getSystemTimeFile().getAbsolutePath() + " is already created by " + waterCoachInstance, Messages.get("WaterCoach.global_frame_title"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                multipleSystemMember.initSystemTimeFile();
            }

            // A scenario is not started while any client connections to the database driver are
            // open.
            if (FewsDatabaseDriver.getClientConnectionCount() > 0) {
                JOptionPane.showMessageDialog(this, Messages.get("WaterCoach.CloseAllParticipants"), Messages.get("WaterCoach.global_frame_title"), JOptionPane.WARNING_MESSAGE);
            } else
                startScenario();
        } else if (event.getSource() == scenarioBox) {
            // Changing the scenario reloads scripts with no preferred id, so the first script is
            // selected, and reloads the experience levels from the config for that scenario.
            selectedScenario = (String) scenarioBox.getSelectedItem();
            int scriptIndex = initScriptBox(selectedScenario, null);
            initExperienceLevelBox(selectedScenario);
            scriptBox.setEnabled(scriptIndex >= 0);
            if (scriptIndex >= 0)
                scriptBox.setSelectedIndex(scriptIndex);

        } else if (event.getSource() == scriptBox) {
            // Choosing a script re-enables the start button, which may have been disabled for a
            // scenario without scripts.
            selectedScript = (String) scriptBox.getSelectedItem();
            startScenario.setEnabled(true);
        }
    }

    /**
     * Sets the script box with items from selectedScenario folders folder under the folder 'selectedScenario' Adds the first found script as selected, if it exists
     */
    private int initScriptBox(String _selectedScenario, String scriptId) {
        // Application configuration needs to be updated when changing
        // scenario box
        if (_selectedScenario == null)
            throw new IllegalArgumentException("selectedScenario");
        ((ApplicationConfigList) config).setConfigIndex(_selectedScenario);

        // The config list is pointed at the scenario before getScripts, and a null scenario is
        // rejected. The result is the index of scriptId, else 0 when any script exists, else -1.
        // Example: scripts [a, b, c] with "b" gives 1, with "x" logs an error and gives 0, and an
        // empty list gives -1.
        scriptBox.removeAllItems();
        int selectedIndex = -1;
        final List scripts = config.getScripts(_selectedScenario);
        for (int i = 0; i < scripts.size(); i++) {
            String script = (String) scripts.get(i);
            scriptBox.addItem(script);
            if (script.equals(scriptId))
                selectedIndex = i;
        }
        // A null id or "none", in any letter case, is not reported as missing.
        if (scriptId != null && !scriptId.equalsIgnoreCase("none") && selectedIndex == -1) {
            log.error("Script " + scriptId + " does not exist !");
        }
        if (selectedIndex == -1 && !scripts.isEmpty()) {
            selectedIndex = 0;
        }

        return selectedIndex;
    }

    private void initExperienceLevelBox(String _selectedScenario) {
        if (_selectedScenario == null)
            throw new IllegalArgumentException("selectedScenario");
        ((ApplicationConfigList) config).setConfigIndex(_selectedScenario);
        // Levels come from the config entry of this scenario, so the config index must be switched
        // first, as in initScriptBox.
        experienceLevelBox.removeAllItems();
        final int numberOfExperienceLevels = config.getNumberOfExperienceLevels();
        experienceLevelBox.setEnabled(numberOfExperienceLevels > 0);
        if (numberOfExperienceLevels < 1) {
            return;
        }
        for (int i = 0; i < numberOfExperienceLevels; i++) {
            experienceLevelBox.addItem(config.getExperienceLevel(i));
        }

        // A level saved before a restart is applied only when in range and then deleted. Example:
        // with 3 levels, a saved 5 is ignored and the first added level stays selected.
        final int experienceLevelIndex = UserSettings.getInt("WaterCoach", "experienceLevel", -1);
        if (experienceLevelIndex > -1 && experienceLevelIndex < numberOfExperienceLevels) {
            experienceLevelBox.setSelectedIndex(experienceLevelIndex);
        }
        UserSettings.deleteValue("WaterCoach", "experienceLevel");
    }

    /**
     * Looks up the script in the scenario folder and converts its time shift from minutes to
     * milliseconds, e.g. 120 becomes 7,200,000. Any lookup failure is logged and returns 0, the
     * same as no shift.
     */
    private long getScriptTimeShiftMillis(File scenarioPath, String scenario, String script) {
        Script scriptComplexType;
        try {
            scriptComplexType = WaterCoachUtils.getScript(scenarioPath, scenario, script, environment.getRegionConfig());
        } catch (Exception e) {
            log.error(e.getMessage());
            return 0;
        }
        // time shift is in minutes
        return scriptComplexType.getTimeShiftFromDataToDisplay() * 60000L;
    }

    /**
     * Opens a dialog asking user if previous session will be used again.
     * 
     * @return true if previous sessions should be used, otherwise false
     */
    private static boolean usePreviousSession() {
        // The first option is "yes", so YES_OPTION (index 0) means resume; closing the dialog
        // returns CLOSED_OPTION and counts as no.
        final String[] options = { Messages.get("WaterCoach.yes"), Messages.get("WaterCoach.no") };
        return JOptionPane.showOptionDialog(null, Messages.get("WaterCoach.previous_session"), Messages.get("WaterCoach.previous_session_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == JOptionPane.YES_OPTION;
    }

    /**
     * The menu is registered as a debug menu on this panel; run calls this only for an embedded
     * source.
     */
    private void initPopUpMenu() {
        popupMenu.setInvoker(this);
        popupMenu.registerAsDebugMenu();
        popupMenu.add("Export participant clientConfig.xml", this::exportClientConfigXml);
    }

    /**
     * The target is the configured export location when one is set, otherwise a file chosen by the
     * user; cancelling the chooser exports nothing.
     */
    private void exportClientConfigXml(ActionEvent event) {
        File target = null;
        if (config.getClientConfigExportUrl() != null && !config.getClientConfigExportUrl().trim().isEmpty()) {
            target = WaterCoachUtils.getFile(config.getClientConfigExportUrl());
        }
        if (target == null) {
            target = WaterCoachUtils.getFile(this, "Choose a participant clientConfig.xml", "clientConfig", "xml");
        }
        if (target == null) {
            return;
        }
        // Participants reach this master's database over VJDBC at this host and the port currently
        // reported; a write failure is only logged.
        String vjdbcUrl = "jdbc:vjdbc:rmi://" + SystemUtils.HOST_NAME + ":" + environment.getVJDBCPort(false) + "/VJdbc" + ",FewsDatabase";
        ClientConfigWriter clientConfigWriter = new ClientConfigWriter(vjdbcUrl);
        try {
            clientConfigWriter.write(target);
        } catch (IOException e) {
            log.error(e);
        }
    }

    /**
     * Turns false once dispose has run.
     */
    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
        setVisible(true);
    }

    /**
     * alive is cleared before stopping the thread, so the interruption ends its loop instead of
     * being ignored.
     */
    @Override
    public void dispose() {
        alive = false;
        if (refreshTimer != null)
            refreshTimer.stop();
        ThreadUtils.stop(replaceLocalDataStoreThread);
        if (scenarioFrame != null)
            scenarioFrame.dispose();
    }

    /**
     * A file set here before run is used as is; without one, run looks up the display config file
     * from the environment and message.
     */
    public void setConfigFile(ConfigFile displayConfigFile) {
        this.displayConfigFile = displayConfigFile;
    }

    /**
     * The title is the same localized frame title used in this panel's dialogs.
     */
    public String getTitle() {
        return Messages.get("WaterCoach.global_frame_title");
    }
}
