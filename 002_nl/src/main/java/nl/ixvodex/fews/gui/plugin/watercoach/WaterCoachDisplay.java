/*
 * Builds the trainee start panel of an explorer plugin: the user picks a user name, a scenario, a
 * script and an experience level, and then opens a ScenarioFrame. setConfigFile must come before
 * run, because run calls runWaterCoach, which unmarshals that file into an ApplicationConfigList,
 * builds the controls and restores earlier choices. Starting opens the frame at once, resumes the
 * stored session, or runs a WaterCoachUpdater; a background thread polls that updater and then
 * either opens the frame or restarts the explorer. Before a restart the choices are saved under
 * the "WaterCoach" user settings so that the next run restores them and starts by itself.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class WaterCoachDisplay extends JPanel implements FewsExplorerPlugin, ConfigFileConsumer, TitleProvider
{
    private static final Logger log = Logger.getLogger(WaterCoachDisplay.class);
    private static final Messages messages = Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(), "messages");

    /**
     * Volatile because the background polling thread reads it; dispose sets it false to end that
     * thread.
     */
    private volatile boolean alive = true;
    /**
     * True only for the first run after a restart that openScenario requested. It makes a
     * standalone run start by itself and skip the data store copy and the resume prompt.
     */
    private boolean guiReinitialized = false;
    /**
     * The game read from the WaterCoach table, or Game.NONE when the table has none or reading it
     * failed.
     */
    private Game previousGame = Game.NONE;
    private ScenarioFrame scenarioFrame = null;
    private FewsEnvironment environment = null;
    private ConfigFile displayConfigFile = null;
    private ApplicationConfig config = null;
    private String userName = null;
    private final JTextField userNameField = new JTextField(20);
    private String selectedScenario = null;
    private final JComboBox scenarioBox = new JComboBox();
    private String selectedScript = null;
    private final JComboBox scriptBox = new JComboBox();
    /**
     * -1 means no level chosen yet. It is otherwise the selected index of experienceLevelBox.
     */
    private int experienceLevelValue = -1;
	private final JComboBox experienceLevelBox = new JComboBox();
    /**
     * 0 means not set. startScenario sets it to 1 in standalone mode.
     */
    private int timeSpeedupValue = 0;
    private final JButton startScenario = new JButton();
    private final JButton exitWaterCoach = new JButton();
    private final JButton helpGameButton = new JButton();
    private final JPopupMenuPlus popupMenu = new JPopupMenuPlus();
    private JLabel vjdbcPortLabel = new JLabel();
    /**
     * 0 while no port is known, so the refresh timer keeps trying; -1 for a non-embedded data
     * source. Any non-zero value stops the timer from refreshing.
     */
    private int vjdbcPort = 0;
    private Timer refreshTimer = null;
    /**
     * Set on the event thread and cleared by the polling thread, hence volatile.
     */
    private volatile WaterCoachUpdater waterCoachUpdater = null;

    private final Thread replaceLocalDataStoreThread = new Thread(this::replaceLocalDataStoreRunnable,
            "_replaceLocalDataStore");

    /**
     * Checks once a second whether the current updater has finished. When it has, the updater is
     * stopped and cleared, and the event thread either restarts through openScenario with the
     * updater's restart choice or enables the controls again. An Interruption ends the loop only
     * once alive is false; any other exception is logged and ends the thread.
     */
    private void replaceLocalDataStoreRunnable()
    {
        while (alive)
        {
            try
            {
                ThreadUtils.sleep(1000);
                // Reads the volatile field once, so the check, the stop and the later lambda all
                // use the same updater even if the field changes meanwhile.
                final WaterCoachUpdater updater = waterCoachUpdater;
                if (updater != null && !updater.isRunning())
                {
                    updater.stop();
                    // Cleared before the event-thread work is queued, so the next poll does not
                    // handle the same finished updater a second time.
                    waterCoachUpdater = null;
                    EventQueue.invokeLater(() -> {
                        if (updater.getRestartChoice() != null)
                        {
                            openScenario(Long.MIN_VALUE, updater.getRestartChoice());
                        }
                        else
                        {
                            enableGui(true);
                        }
                    });
                }
            }
            catch (Interruption interruption)
            {
                if (!alive)
                {
                    return;
                }
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                return;
            }
        }
    }

    public boolean isSupportingSAOnly()
    {
        return true;
    }

    /**
     * The environment field is assigned only after the embedded check and the client type check,
     * which use the parameter. An OC client type throws before the thread or the timer is started.
     */
    public void run(FewsEnvironment environment, String arguments) throws Exception
    {
        addDefaultAppenders();
        refreshTimer = new Timer(2000, this::refreshTimerListener);
        if (environment.getDataSource().getLocal().isEmbedded())
        {
            initPopUpMenu();
        }

        if (environment.getClientType() == ClientType.OC)
        {
            throw new IllegalStateException("Embedded WaterCoach presently supports only client type SA");
        }

        this.environment = environment;
        // Read once and then deleted, so the flag affects only the run that directly follows the
        // restart.
        guiReinitialized = UserSettings.getBoolean("WaterCoach", "guiReinitialized", false);
        UserSettings.deleteValue("WaterCoach", "guiReinitialized");
        replaceLocalDataStoreThread.setPriority(Thread.NORM_PRIORITY - 1);
        replaceLocalDataStoreThread.start();
        refreshVjdbcPortLabel();
        refreshTimer.start();
        runWaterCoach();
    }

    /**
     * Runs on the Swing event thread every 2000 ms. It stops querying once the port is known and
     * skips work while the panel is not showing.
     */
    private void refreshTimerListener(ActionEvent event)
    {
        if (vjdbcPort != 0)
        {
            return;
        }
        if (!isShowing())
        {
            return;
        }
        refreshVjdbcPortLabel();
    }

    /**
     * Example: an embedded store whose server returns port 0 shows "vjdbc server not started" and
     * is asked again on the next tick, while a returned 1099 shows "VJDBC port: 1099". A
     * non-embedded store is labelled as a participant.
     */
    private void refreshVjdbcPortLabel()
    {
        if (!environment.getDataSource().getLocal().isEmbedded())
        {
            vjdbcPort = -1;
            vjdbcPortLabel.setText("Participant");
            return;
        }
        vjdbcPort = environment.getVJDBCPort(false);
        String portText = vjdbcPort != 0 ? String.valueOf(vjdbcPort) : "vjdbc server not started";
        vjdbcPortLabel.setText("VJDBC port: " + portText);
    }

    /**
     * Needs displayConfigFile and environment to be set. It also fills the combo boxes, so it runs
     * once per panel.
     */
    private void runWaterCoach() throws Exception
    {
        WaterCoachDisplayComplexType type =
                displayConfigFile.unmarshal(WaterCoachDisplayComplexType.class);

        config = new ApplicationConfigList(type.getConfig(), environment);
        // The game stored in the data source's WaterCoach table, used below to preselect the
        // scenario and script.
        previousGame = getGameFromWaterCoachTable();
		if (previousGame != Game.NONE && config.getDefaultScenario() != null
				&& environment.getDataSource().isEmbedded())
		{
			// replace the stored game by the configured default scenario and script
			previousGame = new Game.Builder().setScenarioId(config.getDefaultScenario())
					.setScriptId(config.getDefaultScript()).setVirtualTime(DateUtils.YEAR1000).build();
		}
        // Standalone mode, where the values come from the panel's own fields, is chosen when any
        // of the user name, scenario, script, time speedup or experience level is still missing.
        boolean needsStandAlone = false;
        if ( userName == null ||  selectedScenario == null || selectedScript == null || timeSpeedupValue == 0
        		|| experienceLevelValue < 0)
        {
        	needsStandAlone = true;
        }
        config.setStandAlone(needsStandAlone);

        setLayout(new BorderLayout());
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        final JPanel systemPanel = new JPanel();
        systemPanel.setLayout(new VerticalLayout());
        systemPanel.setBorder(BorderFactory.createTitledBorder("System:"));
        systemPanel.add(new JLabel("host: " + SystemUtils.HOST_NAME));
        systemPanel.add(vjdbcPortLabel);
        // Rows 0 to 4 of the grid hold system info, trainee name, scenario, script and experience
        // level. Each row fills the width.
        panel.add(systemPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));

        final JPanel traineePanel = new JPanel();
        traineePanel.setLayout(new BorderLayout());
        traineePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.trainee_name")));
        traineePanel.add(userNameField, BorderLayout.CENTER);
        panel.add(traineePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 0), 0, 0));

        final JPanel scenarioPanel = new JPanel();
        scenarioPanel.setLayout(new BorderLayout());
        scenarioPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.scenario_border")));
        java.util.List scenarios = config.getScenarios();
        for (int i = 0; i < scenarios.size(); i++)
        {
            scenarioBox.addItem(scenarios.get(i));
        }
        // Scenario choice order: the stored game's scenario, then the scenario saved before a
        // restart, then the first entry. It stays -1 only when the list is empty.
        int scenarioIndex = getScenarioIndex(scenarios, previousGame.getScenarioId());
        // The "none" id means no stored scenario, so an error is logged only for a real id that is
        // not in the list.
        if (!previousGame.getScenarioId().equalsIgnoreCase("none"))
        {
            if (scenarioIndex == -1)
            {
                log.error("Scenario " + previousGame.getScenarioId() + " does not exist !");
            }
        }
        if (scenarioIndex == -1)
        {
            String savedScenario = UserSettings.getString("WaterCoach", "selectedScenario", null);
            if (savedScenario != null)
            {
                scenarioIndex = getScenarioIndex(scenarios, savedScenario);
            }
        }
        if (scenarioIndex == -1 && !scenarios.isEmpty())
        {
            scenarioIndex = 0;
        }
        int scriptIndex = -1;
        if (scenarioIndex > -1)
        {
            scenarioBox.setSelectedIndex(scenarioIndex);
            selectedScenario = (String) scenarios.get(scenarioIndex);
            // A stored game supplies the script. Otherwise the script saved before a restart is
            // used, which may be null, and initScriptBox then falls back to the first script.
            String scriptId = previousGame != Game.NONE ? previousGame.getScriptId() :
                    UserSettings.getString("WaterCoach", "selectedScript", null);
            scriptIndex = initScriptBox(selectedScenario, scriptId);
            if (scriptIndex != -1)
            {
                scriptBox.setSelectedIndex(scriptIndex);
            }
            scriptBox.setEnabled(scriptIndex >= 0);
            startScenario.setEnabled(scriptIndex >= 0);
			initExperienceLevelBox(selectedScenario);
        }
        else
        {
            scriptBox.setEnabled(false);
        }
        // Saved selections are removed once used, so they apply only to the run right after a
        // restart.
        UserSettings.deleteValue("WaterCoach", "selectedScenario");
        UserSettings.deleteValue("WaterCoach", "selectedScript");

        // Whatever happened above, the start button is enabled only when a script was found; with
        // no scenario it stays disabled.
        startScenario.setEnabled(scriptIndex != -1);

        scenarioPanel.add(scenarioBox, BorderLayout.CENTER);
        panel.add(scenarioPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        final JPanel scriptPanel = new JPanel();
        scriptPanel.setLayout(new BorderLayout());
        scriptPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.script_border")));
        scriptPanel.add(scriptBox, BorderLayout.CENTER);
        panel.add(scriptPanel, new GridBagConstraints(0,3,1,1,1.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,0,0,0),0,0));

		final JPanel experiencePanel = new JPanel();
        experiencePanel.setLayout(new BorderLayout());
        experiencePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.experience_level_border")));
        experiencePanel.add(experienceLevelBox, BorderLayout.CENTER);
        experienceLevelBox.addActionListener(this::performAction);
        panel.add(experiencePanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

        add(panel, BorderLayout.NORTH);

        startScenario.setText(messages.getString("WaterCoach.start_scenario"));
        exitWaterCoach.setText(messages.getString("WaterCoach.stop_game"));
        helpGameButton.setText(messages.getString("WaterCoach.help_game"));
        helpGameButton.setEnabled(false);
        helpGameButton.setVisible(false);
        startScenario.addActionListener(this::performAction);
        // The exit button ends the plugin through dispose, not by closing a window.
        exitWaterCoach.addActionListener(event -> dispose());

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
        buttonPanel.add(startScenario);
        buttonPanel.add(exitWaterCoach);
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(buttonPanel, BorderLayout.CENTER);

        config.setLogo(FewsIcons.FEWS_SMALL.getImage());

        // Restore user name
        String savedUserName = UserSettings.getString("WaterCoach", "userName", null);
        if (savedUserName == null)
        {
            savedUserName = config.getDefaultUserName();
        }
        userNameField.setText(savedUserName);
        // Removed after reading, like the other saved values, so a later normal start falls back
        // to the configured default name.
        UserSettings.deleteValue("WaterCoach", "userName");

        // Only an embedded data source lets the user change scenario and script. Otherwise both
        // boxes stay disabled.
        if (environment.getDataSource().getLocal().isEmbedded())
        {
            scenarioBox.addActionListener(this::performAction);
            scriptBox.addActionListener(this::performAction);
        }
        else
        {
            scenarioBox.setEnabled(false);
            scriptBox.setEnabled(false);
        }

        // In standalone mode the scenario starts on its own only after a restart. Otherwise it
        // starts at once and a Client is created from the config; a failure there is shown in an
        // error dialog and not thrown.
        if (config.isStandAlone())
        {
            if (guiReinitialized)
            {
                startScenario();
            }
        }
        else
        {
            startScenario();
            try
            {
                new Client(config);
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(null, e.getMessage(), "ApplicationConfig file not parsed correctly.",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * The scenario and script boxes are touched only for an embedded store, so they stay disabled
     * for participants. The experience box is enabled only when it has entries.
     */
    private void enableGui(boolean enabled)
    {
        userNameField.setEnabled(enabled);
        if (environment.getDataSource().getLocal().isEmbedded())
        {
            scenarioBox.setEnabled(enabled);
            scriptBox.setEnabled(enabled);
        }
		experienceLevelBox.setEnabled(experienceLevelBox.getItemCount() > 0 && enabled);
        startScenario.setEnabled(enabled);
        exitWaterCoach.setEnabled(enabled);
    }

    /**
     * Exact, case-sensitive match on the first equal entry. It returns -1 when nothing matches,
     * including a null id, since equals(null) is false.
     */
    private static int getScenarioIndex(List<String> list, String scenarioId)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).equals(scenarioId))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * The stored game is read again here because the table may have changed since the panel was
     * built.
     */
    private void startScenario()
    {
        previousGame = getGameFromWaterCoachTable();
        if (config.isStandAlone())
        {
            userName = userNameField.getText();
            selectedScenario = (String) scenarioBox.getSelectedItem();
            selectedScript = (String) scriptBox.getSelectedItem();
            timeSpeedupValue = 1;
			experienceLevelValue = experienceLevelBox.getSelectedIndex();
        }
        // A name holding any of . " / \ ? % * : < > | only brings up an error dialog, and nothing
        // is started.
        if (userName.contains(".") || userName.contains("\"") || userName.contains("/") || userName.contains("\\") ||
                userName.contains("?") || userName.contains("%") || userName.contains("*") || userName.contains(":") ||
                userName.contains("<") || userName.contains(">") || userName.contains("|"))
        {
            final String illegalInputTitle = messages.getString("WaterCoach.illegal_input");
            JOptionPane.showMessageDialog(null, messages.getString("WaterCoach.illegal_user_name"),
                    illegalInputTitle, JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            config.setUserName(userName);
            config.setSelectedScenario(selectedScenario);
            config.setSelectedScript(selectedScript);
            config.setTimeSpeedup(timeSpeedupValue);
			config.setExperienceLevel(experienceLevelValue);

			// With a non-embedded store, or on the run after a restart, the frame opens at once.
			// Long.MIN_VALUE is passed where a stored virtual time would go.
			if (!environment.getDataSource().getLocal().isEmbedded() || guiReinitialized)
            {
                openScenario(Long.MIN_VALUE, null);
            }
            else
            {
                // The stored game counts as a return to it only when both its scenario and its
                // script match the chosen ones.
                boolean surpriseReturn = previousGame != Game.NONE
                        && previousGame.getScenarioId().equals(selectedScenario)
                        && previousGame.getScriptId().equals(selectedScript);

                if (surpriseReturn && usePreviousSession())
                {
                    openScenario(previousGame.getVirtualTime(), null);
                }
                else if (config.shouldCopyLocalDataStore())
                {
                    enableGui(false);
                    WaterCoachUpdater updater = new WaterCoachUpdater(environment,
                            new File(config.getScenarioDatabasePath(), selectedScenario));
                    updater.start();
                    waterCoachUpdater = updater;
                }
                else
                {
                    openScenario(Long.MIN_VALUE, null);
                }
            }
        }
    }

    /**
     * With a restart choice, no frame is opened: the script's time shift is set as a system
     * property, the selections and guiReinitialized are saved, and the explorer exits with that
     * choice. The next run restores the saved values. Without a choice, the frame is opened here.
     */
    private void openScenario(long virtualTime, RestartChoice restartChoice)
    {
        if (restartChoice != null)
        {
            // The shift comes from getScriptTimeShiftMillis. For example, a script shift of 90
            // becomes 5400000 ms, and 0 is used if the script cannot be read.
            System.setProperty("FEWS_GUI_TIME_SHIFT_MILLIS", String.valueOf(getScriptTimeShiftMillis(config.getScenarioDatabasePath(),
                    selectedScenario, selectedScript)));
            UserSettings.setString("WaterCoach", "selectedScenario", selectedScenario);
            UserSettings.setString("WaterCoach", "selectedScript", selectedScript);
            UserSettings.setString("WaterCoach", "userName", userName);
			UserSettings.setInt("WaterCoach", "experienceLevel", experienceLevelValue);
            UserSettings.setBoolean("WaterCoach", "guiReinitialized", true);
            // The exit is queued on the event thread, so this method returns before the
            // environment shuts down.
            EventQueue.invokeLater(() -> ((FewsExplorerEnvironment)environment).exit(restartChoice));
            return;
        }

        // Reset so that any later start from this panel takes the normal path again.
        guiReinitialized = false;
        enableGui(false);
        try
        {
            if (environment.getDataSource().isEmbedded())
            {
                // Records the chosen scenario and script in the table, so a later start can offer
                // to resume them.
                updateWaterCoachTable(selectedScenario, selectedScript);
                ((FewsExplorerEnvironment)environment).clearLastPopupEntry();
            }

            // When the frame closes, scenarioFrameClosedListener re-enables the controls. Errors
            // while opening are logged and the controls are re-enabled.
            scenarioFrame =
                    new ScenarioFrame(environment, config, this::scenarioFrameClosedListener, virtualTime);
            scenarioFrame.setVisible(true);
            scenarioFrame.startClock();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            enableGui(true);
        }
    }

    /**
     * The game is written with virtual time DateUtils.YEAR1000. A failure is only logged, so
     * opening the scenario goes on.
     */
    private void updateWaterCoachTable(String scenario, String script)
    {
        Game game = new Game.Builder().setScenarioId(scenario).setScriptId(script).setVirtualTime(DateUtils.YEAR1000).build();
        try
        {
            WaterCoachTableUtils.updateWaterCoachTable(environment.getDataSource(), game);
        }
        catch (Exception e)
        {
            log.error("Cannot update WaterCoachTable with scenario/script " + scenario + "/" + script, e);
        }
    }

    /**
     * Any failure becomes Game.NONE, which callers treat as no stored game.
     */
    private Game getGameFromWaterCoachTable()
    {
        try
        {
            return WaterCoachTableUtils.getGame(environment.getDataSource());
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return Game.NONE;
        }
    }

    /**
     * Passed to ScenarioFrame and called when the frame closes; it drops the frame reference and
     * enables the controls again.
     */
    private void scenarioFrameClosedListener(ActionEvent event)
    {
        scenarioFrame = null;
        enableGui(true);
    }

    /**
     * One handler serves several components, and the event source picks the branch.
     */
    private void performAction(ActionEvent event)
    {
        if (event.getSource() == startScenario)
        {
            // A start is refused while any participant connections are open, and the user is asked
            // to close them first.
            if (FewsDatabaseDriver.getClientConnectionCount() > 0)
            {
                JOptionPane.showMessageDialog(null,
                        messages.getString("WaterCoach.CloseAllParticipants"), messages.getString("WaterCoach.global_frame_title"),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }

            startScenario();
        }
        else if (event.getSource() == scenarioBox)
        {
            selectedScenario = (String) scenarioBox.getSelectedItem();
            // A new scenario gets no preferred script, so its first script, if any, is selected.
            // The experience levels are rebuilt for it as well.
            int scriptIndex = initScriptBox(selectedScenario, null);
			initExperienceLevelBox(selectedScenario);
            scriptBox.setEnabled(scriptIndex >= 0);
            if (scriptIndex >= 0)
            {
                scriptBox.setSelectedIndex(scriptIndex);
            }
        }
        else if (event.getSource() == scriptBox)
        {
            selectedScript = (String) scriptBox.getSelectedItem();
            startScenario.setEnabled(true);
        }
    }

    /**
     * The config list is switched to this scenario before its scripts are read. The result is the
     * index of the given script, or else 0 when scripts exist, or else -1. Example: for scripts
     * [a, b], "b" gives 1, an absent "c" logs an error and gives 0, and an empty list gives -1.
     */
    private int initScriptBox(String selectedScenario, String script)
    {
        if (selectedScenario == null)
        {
            throw new IllegalArgumentException("selectedScenario");
        }
        ((ApplicationConfigList) config).setConfigIndex(selectedScenario);
        scriptBox.removeAllItems();
        int scriptIndex = -1;
        java.util.List scriptList = config.getScripts(selectedScenario);
        for (int i = 0; i < scriptList.size(); i++)
        {
            String s = (String) scriptList.get(i);
            scriptBox.addItem(s);
            if (s.equals(script))
            {
                scriptIndex = i;
            }
        }
        if (script != null && !script.equalsIgnoreCase("none"))
        {
            if (scriptIndex == -1)
            {
                log.error("Script " + script + " does not exist !");
            }
        }
        if (scriptIndex == -1 && !scriptList.isEmpty())
        {
            scriptIndex = 0;
        }
        return scriptIndex;
    }

	/**
	 * Fills the box with the levels of this scenario. A level saved before a restart is selected
	 * only when it is within range, and it is then deleted either way. Example: with 3 levels a
	 * saved 5 is ignored, while a saved 1 selects the second level.
	 */
	private void initExperienceLevelBox(String selectedScenario)
	{
		if (selectedScenario == null)
		{
			throw new IllegalArgumentException("selectedScenario");
		}
		((ApplicationConfigList) config).setConfigIndex(selectedScenario);
		experienceLevelBox.removeAllItems();
		int expLevelCount = config.getNumberOfExperienceLevels();
		experienceLevelBox.setEnabled(expLevelCount > 0);
		if (expLevelCount < 1)
		{
			return;
		}
		for (int i = 0; i < expLevelCount; i++)
		{
			experienceLevelBox.addItem(config.getExperienceLevel(i));
		}
		int savedExperienceLevelValue = UserSettings.getInt("WaterCoach", "experienceLevel", -1);
		if (savedExperienceLevelValue > -1 && savedExperienceLevelValue < expLevelCount)
		{
			experienceLevelBox.setSelectedIndex(savedExperienceLevelValue);
		}
		UserSettings.deleteValue("WaterCoach", "experienceLevel");
	}

    /**
     * The script's shift is multiplied by 60000, which turns minutes into milliseconds. If the
     * script cannot be loaded, the error is logged and 0 is returned.
     */
    private static long getScriptTimeShiftMillis(File scenarioDatabaseFolder, String selectedScenario,
                                                 String selectedScript)
    {
        final Script script;
        try
        {
            script = WaterCoachUtils.getScript(scenarioDatabaseFolder, selectedScenario, selectedScript);
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            return 0;
        }
        return script.getTimeShiftFromDataToDisplay() * 60000L;
    }

    /**
     * True only when the first option, "yes", is chosen. Closing the dialog returns -1 and counts
     * as no.
     */
    private static boolean usePreviousSession()
    {
        String yes = messages.getString("WaterCoach.yes");
        String no = messages.getString("WaterCoach.no");
        String[] options = {yes, no};
        int choice = JOptionPane.showOptionDialog(null, messages.getString("WaterCoach.previous_session"),
                messages.getString("WaterCoach.previous_session_title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        return choice == 0;
    }

    /**
     * Does nothing if the plugin's package logger already has appenders. It otherwise sets INFO
     * level, turns off additivity so messages are not passed on to the root logger as well, and
     * attaches each named root appender that exists.
     */
    private static void addDefaultAppenders()
    {
        Logger logger = Logger.getLogger("nl.ixvodex.fews.gui.plugin.watercoach");
        if (logger.getAllAppenders().hasMoreElements())
        {
            return;
        }
        logger.setLevel(Level.INFO);
        logger.setAdditivity(false);
        Appender a = Logger.getRootLogger().getAppender("dataStoreLogEntriesTable");
        if (a != null)
        {
            logger.addAppender(a);
        }
        a = Logger.getRootLogger().getAppender("explorerLogPanel");
        if (a != null)
        {
            logger.addAppender(a);
        }
        a = Logger.getRootLogger().getAppender("defaultLogFile");
        if (a != null)
        {
            logger.addAppender(a);
        }
    }

    /**
     * Registered only for an embedded data source, as a debug menu on this panel.
     */
    private void initPopUpMenu()
    {
        popupMenu.setInvoker(this);
        popupMenu.registerAsDebugMenu();
        popupMenu.add("Export participant clientConfig.xml", this::exportClientConfigXml);
    }

    /**
     * Uses the configured export URL when it is not blank, and otherwise asks the user for a file.
     * If neither gives a file, it returns. The written JDBC URL points at this host and the
     * current VJDBC port.
     */
    private void exportClientConfigXml(ActionEvent event)
    {
        File file = null;
        if (config.getClientConfigExportUrl() != null && !config.getClientConfigExportUrl().trim().isEmpty())
        {
            file = WaterCoachUtils.getFile(config.getClientConfigExportUrl());
        }
        if (file == null)
        {
            file = WaterCoachUtils.getFile(this, "Choose a participant clientConfig.xml",
                    "clientConfig", "xml");
        }
        if (file == null)
        {
            return;
        }
        String jdbcUrl = "jdbc:vjdbc:rmi://" + SystemUtils.HOST_NAME + ":" +
                environment.getVJDBCPort(false) + "/VJdbc,FewsDatabase";
        ClientConfigWriter writer = new ClientConfigWriter(jdbcUrl);
        try
        {
            writer.write(file);
        }
        catch (IOException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    public boolean isAlive()
    {
        return alive;
    }

    public void toFront()
    {
        setVisible(true);
    }

    /**
     * alive is cleared first so that the polling thread, once interrupted, ends instead of looping
     * again. The timer, the thread and any open frame are then shut down.
     */
    public void dispose()
    {
        alive = false;
        if (refreshTimer != null)
        {
            refreshTimer.stop();
        }
        ThreadUtils.stop(replaceLocalDataStoreThread);
        if (scenarioFrame != null)
        {
            scenarioFrame.dispose();
        }
    }

    /**
     * Must be called before run, since runWaterCoach unmarshals this file.
     */
    public void setConfigFile(ConfigFile displayConfigFile)
    {
        this.displayConfigFile = displayConfigFile;
    }

    public String getTitle()
    {
        return messages.getString("WaterCoach.global_frame_title");
    }
}
