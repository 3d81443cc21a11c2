/*
 * Shows a Swing panel where a trainee picks a scenario, a script and an experience level, then
 * opens a ScenarioFrame, restarting the explorer first when the script's time shift has to be
 * applied. run starts the refresh timer and a polling thread, then builds the GUI in runWaterCoach
 * from the unmarshalled display config. startScenario chooses one of three paths: open the frame
 * directly, copy the local data store with a WaterCoachUpdater, or save the choices under
 * "WaterCoach" in UserSettings and exit with a RestartChoice. After such a restart, runWaterCoach
 * and initExperienceLevelBox read back the saved values and delete them. setConfigFile must be
 * called before run, because runWaterCoach unmarshals displayConfigFile.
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.WaterCoachDisplayComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsDatabaseDriver;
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

public class WaterCoachDisplay extends JPanel
    implements FewsExplorerPlugin, ConfigFileConsumer, TitleProvider
{
    private static final Logger log = LogManager.getLogger();
    private static final Messages messages= Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(),"messages");
    /**
     * Cleared only by dispose; volatile because the polling thread reads it on every pass.
     */
    private           volatile boolean            alive 			 			= true;
    /**
     * True only for the first run after this panel requested a restart; it makes runWaterCoach
     * start the scenario without a click and makes startScenario skip its restart checks.
     */
    private           boolean  			      guiReinitialized          = false;
    /**
     * The game stored in the WaterCoach table, or Game.NONE when there is none or reading it
     * failed.
     */
    private           Game                       previousGame			    = Game.NONE;
    private           ScenarioFrame              scenarioFrame          	= null;
    private           FewsEnvironment            environment               = null;
    private			  ConfigFile 			     displayConfigFile		= null;
    private           ApplicationConfig               config                 	= null;
    private final     JCheckBox                  synchronizeTimeCheckBox 	= new JCheckBox(messages.getString("WaterCoach.MasterInstance"));
    /**
     * Stays NONE unless the data source is embedded and multiple systems are enabled in the
     * display config; a ticked checkbox means this instance is not the master.
     */
    private           MultipleSystemMember       multipleSystemMember			= MultipleSystemMember.NONE;
    private			  String 					 userName					= null;
    private final     JTextField                 userNameField 		    = new JTextField(20);
    private			  String 					 selectedScenario			= null;
    private final     JComboBox                  scenarioBox  	            = new JComboBox();
    private 	  	  String 					 selectedScript			= null;
    private final     JComboBox                  scriptBox           	    = new JComboBox();
    /**
     * -1 means no level chosen; together with timeSpeedupValue 0 and a null name, scenario or
     * script, it makes runWaterCoach pick stand-alone mode.
     */
    private			  int 						 experienceLevelValue 		= -1;
    private final     JComboBox                  experienceLevelBox 	    	= new JComboBox();
    private 		  int 						 timeSpeedupValue 			= 0;
    private final     JButton                    startScenario 	            = new JButton();
    private final     JButton                    exitWaterCoach              = new JButton();
    private final     JButton                    helpGameButton              = new JButton();
    private final     JPopupMenuPlus             popupMenu                   = new JPopupMenuPlus();
    private           JLabel                     vjdbcPortLabel 				= new JLabel();
    /**
     * 0 means the port is not known yet, so the timer keeps asking; -1 marks a non-embedded
     * participant so the timer stops asking.
     */
    private           int                        vjdbcPort 					= 0;
    private           Timer                      refreshTimer                = null;
    /**
     * Set on the event dispatch thread by startScenario and read and cleared by the polling
     * thread, hence volatile.
     */
    private volatile  WaterCoachUpdater          waterCoachUpdater           = null;
    /**
     * Created with the panel but started only in run.
     */
    private final     Thread                     replaceLocalDataStoreThread = ThreadUtils.newThread(this::replaceLocalDataStoreRunnable, "_replaceLocalDataStore");

    /**
     * Checks once per second whether a running updater has finished. When it has, the field is
     * cleared so the same updater is handled only once, and the event dispatch thread stops it and
     * then either restarts with the updater's RestartChoice or re-enables the GUI.
     */
    private void replaceLocalDataStoreRunnable()
	{
        while(alive)
        {
        	try
        	{
	            ThreadUtils.sleep(1000L);

	            // A local copy lets the field be cleared while the queued lambda still holds this
	            // updater.
	            final WaterCoachUpdater updater = waterCoachUpdater;
	            if(updater==null || updater.isRunning()) continue;

	            // Cleared before invokeLater, so the next one-second pass cannot queue the same
	            // updater a second time.
	            waterCoachUpdater = null;

	            EventQueue.invokeLater(() -> {
	            	updater.stop();

	            	if(updater.getRestartChoice()!=null)
	            		openScenario(Long.MIN_VALUE, updater.getRestartChoice());
	            	else
	            		enableGui(true);
	            });
        	}
        	catch (Interruption i)
        	{
				// An interruption while still alive is ignored and polling resumes; after dispose
				// it ends the thread.
				if(!alive) return;
			}
        	catch (Exception e)
        	{
        		log.error(e);
        		// Any other exception is logged and ends the polling thread for good.
        		return;
			}
        }
	}
    
    @Override
    public boolean isSupportingSAOnly()
    {
        // Only stand-alone use is supported; run rejects OC clients as well.
        return true;
    }

    /**
     * The order matters: the environment must be stored before refreshVjdbcPortLabel and
     * runWaterCoach use it, and the polling thread must run before any updater can be started.
     */
    public void run(FewsEnvironment environment, String arguments) throws Exception
    {
    	refreshTimer = new Timer(2000, this::refreshTimerListener);
    	synchronizeTimeCheckBox.addActionListener(event -> synchronizeTimeCheckBoxActionListener());

		if(environment.getDataSource().getLocal().isEmbedded()) initPopUpMenu();
		// The popup menu may already be set up when an OC client is rejected here.
		if( environment.getClientType()==ClientType.OC )throw new IllegalStateException("Embedded WaterCoach presently supports only client type SA");

		this.environment=environment;
		// Read once and deleted at once, so only the first run after a restart sees the flag.
		guiReinitialized= UserSettings.getBoolean("WaterCoach","guiReinitialized", false);
		UserSettings.deleteValue("WaterCoach","guiReinitialized");
		replaceLocalDataStoreThread.start();
		refreshVjdbcPortLabel();
		refreshTimer.start();
		runWaterCoach();
	}

	/**
	 * Fires every 2000 ms. It keeps returning early once the port is non-zero (-1 counts too), and
	 * does no work while the panel is hidden.
	 */
	private void refreshTimerListener(final ActionEvent e)
	{
		if(vjdbcPort!=0)return;
		if(!isShowing())return;
		refreshVjdbcPortLabel();
	}

	private void synchronizeTimeCheckBoxActionListener()
	{
		// The checkbox label is inverted against the flag: ticking it calls setMaster(false).
		multipleSystemMember.setMaster(!synchronizeTimeCheckBox.isSelected());
	}

	private void refreshVjdbcPortLabel()
	{
		if(!environment.getDataSource().getLocal().isEmbedded())
		{
			vjdbcPort = -1;
			vjdbcPortLabel.setText("Participant");
			return;
		}
		// When getVJDBCPort returns 0 the label says the server has not started, and the timer
		// tries again later.
		vjdbcPort=environment.getVJDBCPort(false);
		String portText = vjdbcPort !=0 ? String.valueOf(vjdbcPort) : "vjdbc server not started";
		vjdbcPortLabel.setText("VJDBC port: "+portText);
	}

	private void runWaterCoach() throws Exception
	{
    	WaterCoachDisplayComplexType type = displayConfigFile.unmarshal(WaterCoachDisplayComplexType.class);

		// Multiple systems need an embedded data source and an enabled multipleSystems element;
		// the region id comes from the active EXPLORER system config.
		if(environment.getDataSource().getLocal().isEmbedded() && type.getMultipleSystems()!=null && type.getMultipleSystems().getEnabled())
		{
			String regionId = FewsUtils.getRegionId(environment.getDataStore().getConfig()
            	.getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));
			multipleSystemMember = new MultipleSystemMember(regionId, new File(type.getMultipleSystems().getSystemTimeFile()));
		}

		config = new ApplicationConfigList(type.getConfig(), environment);

		previousGame = getGameFromWaterCoachTable();

		boolean standAlone=false;
		// Any missing launch value selects stand-alone mode, in which startScenario reads the
		// values from the widgets instead.
		if(userName == null || selectedScenario == null || selectedScript == null || timeSpeedupValue==0 || experienceLevelValue<0)
			standAlone = true;
        config.setStandAlone(standAlone);

        setLayout(new BorderLayout());

		// create gui
		JPanel panel=new JPanel();
		panel.setLayout(new GridBagLayout());

		JPanel systemPanel=new JPanel();
		systemPanel.setLayout(new VerticalLayout());
		systemPanel.setBorder(BorderFactory.createTitledBorder("System:"));

		systemPanel.add(new JLabel("host: "+ SystemUtils.HOST_NAME));

		if(environment.getDataSource().getLocal().isEmbedded())
			systemPanel.add(new JLabel("Master"));

		systemPanel.add(vjdbcPortLabel);

		// The system panel takes grid row 0, and later panels use ++verticalIndex, so the optional
		// multiple-systems panel pushes the rows below it down by one.
		panel.add(systemPanel	, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20,0,0,0), 0, 0));

		int verticalIndex = 0;

		if(multipleSystemMember != MultipleSystemMember.NONE)
		{
			JPanel multipleSystemsPanel = new JPanel();
			multipleSystemsPanel.setLayout(new BorderLayout());
			multipleSystemsPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.MultipleSystems")));
			multipleSystemsPanel.add(synchronizeTimeCheckBox, BorderLayout.WEST);
			panel.add(multipleSystemsPanel,  new GridBagConstraints(0, ++verticalIndex, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20,0,0,0), 0, 0));
		}

		JPanel userNamePanel = new JPanel();
		userNamePanel.setLayout(new BorderLayout());
		userNamePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.trainee_name")));
		userNamePanel.add(userNameField, BorderLayout.CENTER);
		panel.add(userNamePanel , new GridBagConstraints(0, ++verticalIndex, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20,0,0,0), 0, 0));

		JPanel scenarioPanel = new JPanel();
		scenarioPanel.setLayout(new BorderLayout());
		scenarioPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.scenario_border")));
		//add scenario's
		List<String> scenarios = config.getScenarios();
		for(int k=0;k<scenarios.size();k++)
		{
			scenarioBox.addItem(scenarios.get(k));
		}

		// The scenario is chosen in this order: the previous game's scenario, then the one saved
		// before a restart, then the configured default; -1 means none matched.
		int selectedIndex = -1;
		if(!previousGame.isNone())
		{
			selectedIndex = WaterCoachUtils.getScenarioIndex(scenarios, previousGame.getScenarioId(), config.getDefaultScenario());
			// No error is logged when the previous scenario id is the literal "none".
			if(!previousGame.getScenarioId().equalsIgnoreCase("none") && selectedIndex==-1)
				log.error("Scenario "+ previousGame.getScenarioId()+" does not exist "
					+" or "+" this scenario folder doesn't have subfolder localDataStore with local.fdb");
		}

		if(selectedIndex==-1)
		{
			String savedScenario = UserSettings.getString("WaterCoach", "selectedScenario", null);
			if(savedScenario!=null)
				selectedIndex = WaterCoachUtils.getScenarioIndex(scenarios, savedScenario, config.getDefaultScenario());
		}
		if(selectedIndex==-1)
			selectedIndex = WaterCoachUtils.getDefaultScenarioIndex(scenarios, config.getDefaultScenario());

		// Stays -1 when no scenario was selected or the scenario has no scripts, which keeps the
		// start button disabled.
		int scriptIndex = -1;
		if(selectedIndex > -1)
		{
			scenarioBox.setSelectedIndex(selectedIndex);
			selectedScenario = scenarios.get(selectedIndex);

			String script = WaterCoachUtils.getScriptId(previousGame, config.getDefaultScript());

			scriptIndex = initScriptBox(selectedScenario, script);

			if(scriptIndex != -1)
				scriptBox.setSelectedIndex(scriptIndex);

			scriptBox.setEnabled(scriptIndex>=0);
			startScenario.setEnabled(scriptIndex>=0);
			initExperienceLevelBox(selectedScenario);
		}
		else
			scriptBox.setEnabled(false);

		// The saved selections are removed whether or not they were used, so they do not affect a
		// later session.
		UserSettings.deleteValue("WaterCoach", "selectedScenario");
		UserSettings.deleteValue("WaterCoach", "selectedScript");

		// Repeated here so the start button is also disabled on the no-scenario branch.
		startScenario.setEnabled(scriptIndex!=-1);

		scenarioPanel.add(scenarioBox, BorderLayout.CENTER);
		panel.add(scenarioPanel, new GridBagConstraints(0, ++verticalIndex, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		JPanel scriptPanel = new JPanel();
		scriptPanel.setLayout(new BorderLayout());
		scriptPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.script_border")));
		scriptPanel.add(scriptBox, BorderLayout.CENTER);
		panel.add(scriptPanel, new GridBagConstraints(0, ++verticalIndex, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		JPanel experienceLevelPanel = new JPanel();
		experienceLevelPanel.setLayout(new BorderLayout());
		experienceLevelPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.experience_level_border")));
		experienceLevelPanel.add(experienceLevelBox, BorderLayout.CENTER);
		experienceLevelBox.addActionListener(this::performAction);
		panel.add(experienceLevelPanel, new GridBagConstraints(0, ++verticalIndex, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		add(panel, BorderLayout.NORTH);

		startScenario.setText(messages.getString("WaterCoach.start_scenario"));
		exitWaterCoach.setText(messages.getString("WaterCoach.stop_game"));
		helpGameButton.setText(messages.getString("WaterCoach.help_game"));

		// disable help game button
		helpGameButton.setEnabled(false);
		helpGameButton.setVisible(false);

		startScenario.addActionListener(this::performAction);
		exitWaterCoach.addActionListener( e -> dispose());

		JPanel buttonPanel= new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,4,4,4));

		buttonPanel.add(startScenario);
		buttonPanel.add(exitWaterCoach);
		buttonPanel.setAlignmentX(0.0f);

		add(buttonPanel, BorderLayout.CENTER);

		config.setLogo(FewsIcons.getIcon("fews_small.png").getImage());

        String savedUserName = UserSettings.getString("WaterCoach", "userName", null);
		if(savedUserName == null)
			savedUserName = config.getDefaultUserName();

		userNameField.setText(savedUserName);
		UserSettings.deleteValue("WaterCoach", "userName");

		// With no saved value this instance defaults to master. Example: a saved "false" gives
		// masterSetting false, so the checkbox is ticked.
		boolean masterSetting = !UserSettings.variableExistsAndNotEmpty("WaterCoach", "master") || UserSettings.getBoolean("WaterCoach", "master", false);
		synchronizeTimeCheckBox.setSelected(!masterSetting);

		if(multipleSystemMember!=MultipleSystemMember.NONE)
			multipleSystemMember.setMaster(masterSetting);

		UserSettings.deleteValue("WaterCoach", "master");

		// Only the embedded master may change scenario and script; participants get disabled
		// boxes.
		if(environment.getDataSource().getLocal().isEmbedded())
		{
			scenarioBox.addActionListener( this::performAction);
			scriptBox.addActionListener( this::performAction);
		}
		else
		{
			scenarioBox.setEnabled(false);
			scriptBox.setEnabled(false);
		}

		// Stand-alone mode starts on its own only right after a restart; otherwise the scenario
		// starts at once and a Client is built, and a parse failure is shown in a dialog.
		if(config.isStandAlone())
		{
			if(guiReinitialized)
				startScenario();
		}
		else
		{
			startScenario();
			try
			{
				new Client( config );
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog( this, ex.getMessage(), "ApplicationConfig file not parsed correctly.", JOptionPane.ERROR_MESSAGE );
			}
		}
	}

	/**
	 * The experience box is enabled only when it has items, and the scenario and script boxes are
	 * touched only for an embedded data source.
	 */
	private void enableGui(final boolean enabled)
	{
		synchronizeTimeCheckBox.setEnabled(enabled);
		userNameField.setEnabled(enabled);
		if(environment.getDataSource().getLocal().isEmbedded())
		{
			scenarioBox.setEnabled(  enabled);
			scriptBox.setEnabled(  enabled);
		}
		experienceLevelBox.setEnabled(experienceLevelBox.getItemCount() > 0 && enabled );
		startScenario.setEnabled(enabled);
		exitWaterCoach.setEnabled( enabled );
	}

	private void startScenario()
    {
		// Re-read so the comparisons below use the table as it is now.
		previousGame = getGameFromWaterCoachTable();

    	if(config.isStandAlone())
    	{
			userName = userNameField.getText();
			selectedScenario = (String)scenarioBox.getSelectedItem();
			selectedScript = (String)scriptBox.getSelectedItem();
			// Stand-alone mode always runs at speed 1.
			timeSpeedupValue = 1;
			experienceLevelValue = experienceLevelBox.getSelectedIndex();
    	}

		// userName is non-null here, since it is either read from the field or was checked by
		// runWaterCoach. Names containing a dot, quote, slash, backslash, ?, %, *, :, <, > or |
		// are rejected before anything is stored.
		if(userName.contains(".")||userName.contains("\"")||userName.contains("/")||userName.contains("\\")||userName.contains("?")||userName.contains("%")||userName.contains("*")||userName.contains(":")||userName.contains("<")||userName.contains(">")||userName.contains("|"))
		{
			String title = messages.getString("WaterCoach.illegal_input");
			JOptionPane.showMessageDialog(this, messages.getString("WaterCoach.illegal_user_name"), title, JOptionPane.ERROR_MESSAGE);
			return;
		}

		config.setUserName(userName);
		config.setSelectedScenario(selectedScenario);
		config.setSelectedScript(selectedScript);
		config.setTimeSpeedup(timeSpeedupValue);
		config.setExperienceLevel(experienceLevelValue);

		// Right after a restart the time shift was saved before the exit, so the scenario opens
		// without another restart check.
		if(guiReinitialized)
		{
			openScenario(Long.MIN_VALUE, null);
			return;
		}

		// A participant resumes at the previous virtual time only for the same scenario and
		// script; it never asks the user or restarts.
		if(!environment.getDataSource().getLocal().isEmbedded())
		{
			boolean sameScenarioAndScript = (previousGame!=Game.NONE && previousGame.getScenarioId().equals(selectedScenario) && previousGame.getScriptId().equals(selectedScript));
			openScenario(sameScenarioAndScript?previousGame.getVirtualTime():Long.MIN_VALUE,null);
			return;
		}

		boolean sameScenarioAndScript = (previousGame!=Game.NONE && previousGame.getScenarioId().equals(selectedScenario) && previousGame.getScriptId().equals(selectedScript));

		// Resuming asks the user first. A restart is requested when the script's shift differs
		// from the calendar's current delay; for example a 60-minute shift gives 3,600,000 ms,
		// which does not equal a delay of 0.
		if(sameScenarioAndScript && usePreviousSession())
		{
			long timeDelayMillis = new FewsCalendar( TimeZone.getDefault() ).getTimeDelayMillis();
			RestartChoice restartChoice = getScriptTimeShiftMillis(config.getScenarioDatabasePath(), selectedScenario, selectedScript) != timeDelayMillis ? RestartChoice.RESTART : null;
			openScenario(previousGame.getVirtualTime(),restartChoice);
		}
		else
		{
			// The copy runs in the background with the GUI disabled; the polling thread finishes
			// the work once the updater stops running.
			if(config.shouldCopyLocalDataStore())
			{
				enableGui(false);
				waterCoachUpdater = new WaterCoachUpdater(environment, new File(config.getScenarioDatabasePath(), selectedScenario), config.getGridDataFile());
				waterCoachUpdater.start();
            }
			else
			{
				final long scriptTimeShiftMillis = getScriptTimeShiftMillis(config.getScenarioDatabasePath(), selectedScenario, selectedScript);

				// A restart is needed when there was no previous game and the new shift is
				// non-zero, or when the previous script's shift differs; for example 0 before and
				// 30 minutes now gives 0 against 1,800,000 ms.
				if( previousGame==Game.NONE && scriptTimeShiftMillis!=0)
				{
					log.info( "Restart Fews to re-initialize system time using the WaterCoach time shift" );
					openScenario( Long.MIN_VALUE, RestartChoice.RESTART );
				}
				else if( previousGame!=Game.NONE && getScriptTimeShiftMillis(config.getScenarioDatabasePath(), previousGame.getScenarioId(), previousGame.getScriptId())!=scriptTimeShiftMillis)
				{
					log.info( "Restart Fews to re-initialize system time using the WaterCoach time shift" );
					openScenario( Long.MIN_VALUE, RestartChoice.RESTART );
				}
				else openScenario( Long.MIN_VALUE, null );
			}
		}
    }

	/**
	 * A non-null restartChoice saves the game and all selections and then exits the explorer;
	 * otherwise the scenario frame opens in this session.
	 */
	private void openScenario(final long timeShiftMillis, final RestartChoice restartChoice)
	{
		if(restartChoice!=null)
		{
			// Set the WaterCoach table and the time shift so that the previous session can be reloaded after GUI restart
			updateWaterCoachTable(selectedScenario, selectedScript);
			// Saved as a millisecond string, the same value used for the restart comparisons.
			UserSettings.setString("WaterCoach", "FEWS_GUI_TIME_SHIFT_MILLIS",
				String.valueOf(getScriptTimeShiftMillis(config.getScenarioDatabasePath(), selectedScenario, selectedScript)));

			// Save settings
			UserSettings.setString("WaterCoach", "selectedScenario", selectedScenario);
			UserSettings.setString("WaterCoach", "selectedScript", selectedScript);
			UserSettings.setString("WaterCoach", "userName", userName);
			UserSettings.setBoolean("WaterCoach", "master",!synchronizeTimeCheckBox.isSelected());
			UserSettings.setInt("WaterCoach", "experienceLevel",experienceLevelValue);
			// Read back by run after the restart, which sends the new session straight into
			// startScenario.
			UserSettings.setBoolean("WaterCoach", "guiReinitialized", true);

			// Exit the Explorer application with the given restart choice
			System.setProperty("database.upgrade.disabled", "true");
			// The exit is queued on the event dispatch thread.
			EventQueue.invokeLater(() -> ((FewsExplorerEnvironment)environment).exit(restartChoice));
			return;
		}

		// Cleared so that later starts in this session go through the normal restart checks.
		guiReinitialized = false;
		// Disabled while the frame is open; scenarioFrameClosedListener or the catch block below
		// enables it again.
		enableGui(false);

		try
		{
			((FewsExplorerEnvironment)environment).clearLastPopupEntry();
			// Only an embedded data source writes the WaterCoach table.
			if(environment.getDataSource().isEmbedded())
				updateWaterCoachTable(selectedScenario, selectedScript);

			// The frame is given the close listener that re-enables this panel; its clock starts
			// only after it is visible.
			scenarioFrame = new ScenarioFrame(environment, config, this::scenarioFrameClosedListener, timeShiftMillis, multipleSystemMember);
			scenarioFrame.setVisible(true);
			scenarioFrame.startClock();
		}
		catch (Exception e)
		{
			log.error(e);
			enableGui(true);
		}
	}

	private void updateWaterCoachTable(final String scenarioId, final String scriptId)
	{
		// The stored virtual time is always DateUtils.YEAR1000. Failures are only logged, so the
		// caller carries on either way.
		Game game = new Game.Builder().setScenarioId(scenarioId).setScriptId(scriptId).setVirtualTime(DateUtils.YEAR1000).build();
		try
		{
			WaterCoachTableUtils.updateWaterCoachTable(environment.getDataSource(), game);
		}
		catch (Exception e)
		{
			log.error("Cannot update WaterCoachTable with scenario/script %s/%s%n%s", scenarioId, scriptId, e);
		}
	}

	/**
	 * Any failure becomes Game.NONE, so callers treat it as having no previous game.
	 */
	private Game getGameFromWaterCoachTable()
	{
		try
		{
			return WaterCoachTableUtils.getGame(environment.getDataSource());
		}
		catch (Exception e)
		{
			log.error(e);
			return Game.NONE;
		}
	}

	private void scenarioFrameClosedListener(final ActionEvent e)
	{
		scenarioFrame = null;
		// The system time file is deleted only when checkWaterCoachInstance reports no owner.
		if( multipleSystemMember.checkWaterCoachInstance() == null )
			multipleSystemMember.deleteSystemTimeFile();

		enableGui(true);
	}

	/**
	 * Handles the start button and the scenario and script boxes by comparing the event source.
	 */
	private void performAction(final ActionEvent e)
    {
		if(e.getSource() == startScenario)
		{
			// The master role is taken from the checkbox at the moment of the click.
			multipleSystemMember.setMaster(!synchronizeTimeCheckBox.isSelected());

			if(multipleSystemMember.isMaster())
			{
				// A master refuses to start when another owner has already created the system time
				// file; otherwise it creates the file itself.
				String owner = multipleSystemMember.checkWaterCoachInstance();
				if(owner != null)
				{
					JOptionPane.showMessageDialog(this, "You cannot start this WaterCoach as master, since the file " +
						multipleSystemMember.getSystemTimeFile().getAbsolutePath() +
						" is already created by " + owner,
						messages.getString("WaterCoach.global_frame_title"),
						JOptionPane.WARNING_MESSAGE);
					return;
				}
				multipleSystemMember.initSystemTimeFile();
			}

			// Starting is refused while participant clients are still connected through the
			// database driver.
			if(FewsDatabaseDriver.getClientConnectionCount()>0)
			{
				JOptionPane.showMessageDialog(this, messages.getString("WaterCoach.CloseAllParticipants"),
					messages.getString("WaterCoach.global_frame_title"),
					JOptionPane.WARNING_MESSAGE);
				return;
			}

			startScenario();
		}
		else if (e.getSource() == scenarioBox)
		{
			selectedScenario = (String)scenarioBox.getSelectedItem();
			// A new scenario reloads its scripts with no preferred name, so the first script is
			// selected, and the experience levels are reloaded too.
			int scriptIndex = initScriptBox(selectedScenario, null);
			initExperienceLevelBox(selectedScenario);
			scriptBox.setEnabled(scriptIndex>=0);
			if(scriptIndex>=0)
				scriptBox.setSelectedIndex(0);
			else
				startScenario.setEnabled(false);
		}
		else if (e.getSource() == scriptBox)
		{
			selectedScript = (String)scriptBox.getSelectedItem();
			startScenario.setEnabled(true);
		}
    }

    /**
     * Points the config at the scenario, refills the script box and returns the index of the named
     * script. If the name is missing it returns 0 when there are scripts and -1 when there are
     * none; for example scripts [a, b] and name "c" logs an error and returns 0.
     */
    private int initScriptBox(final String selectedScenario, final String name)
    {
		if( selectedScenario == null ) throw new IllegalArgumentException( "selectedScenario" );

		((ApplicationConfigList)config).setConfigIndex( selectedScenario );

		scriptBox.removeAllItems();

		int selectedIndex=-1;

		final List<String>scripts = config.getScripts(selectedScenario);

		for(int k=0;k<scripts.size();k++)
		{
			final String s = scripts.get( k );
			scriptBox.addItem(s);
			if(s.equals(name))
				selectedIndex=k;
		}
		if(name!=null)
		{
			if(!name.equalsIgnoreCase("none") && selectedIndex==-1)
				log.error("Script "+ name+" does not exist !");
		}
		if(selectedIndex==-1 && !scripts.isEmpty()) selectedIndex=0;
		return selectedIndex;
    }

	/**
	 * Refills the experience levels for the scenario and restores the level saved before a
	 * restart, but only when it is in range; for example a saved 2 with two items is ignored. The
	 * saved value is deleted either way.
	 */
	private void initExperienceLevelBox(final String selectedScenario)
	{
		if( selectedScenario == null ) throw new IllegalArgumentException( "selectedScenario" );

		( (ApplicationConfigList)config ).setConfigIndex( selectedScenario );

		experienceLevelBox.removeAllItems();

		int items = config.getNumberOfExperienceLevels();

		experienceLevelBox.setEnabled( items > 0 );

		if( items < 1 ) return;

		for( int i = 0; i < items; i++ )
		{
			experienceLevelBox.addItem( config.getExperienceLevel( i ) );
		}

		int selectedIndex = UserSettings.getInt("WaterCoach", "experienceLevel", -1);
		if( selectedIndex > -1 && selectedIndex < items )
		{
			experienceLevelBox.setSelectedIndex( selectedIndex );
		}
		UserSettings.deleteValue("WaterCoach", "experienceLevel");
	}

	/**
	 * Scripts give their shift in minutes, so 90 becomes 5,400,000 ms. A script that cannot be
	 * loaded counts as a shift of 0.
	 */
	private long getScriptTimeShiftMillis( final File scenarioDatabasePath, final String scenarioId, final String selectedScript )
	{
		Script script;
		try
		{
			script = WaterCoachUtils.getScript(scenarioDatabasePath, scenarioId, selectedScript, environment.getRegionConfig());
		}
		catch( Exception e )
		{
			log.error( e.getMessage() );
			return 0;
		}
		// time shift is given in minutes
		return script.getTimeShiftFromDataToDisplay() * 60000L;
	}

	/**
	 * Ask if the previous session shall be displayed
	 * @return True if the User wants to use the previous saved session
	 */
	private static boolean usePreviousSession()
	{
		final String yes = messages.getString("WaterCoach.yes");
		final String no  = messages.getString("WaterCoach.no");
		Object[] options = {yes, no};
		int selection = JOptionPane.showOptionDialog(null, messages.getString("WaterCoach.previous_session"),
			messages.getString("WaterCoach.previous_session_title"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[0]);

		// The dialog has no parent; closing it without choosing counts as no.
		return selection == JOptionPane.YES_OPTION;
	}

	private void initPopUpMenu()
	{
		popupMenu.setInvoker( this );
		popupMenu.registerAsDebugMenu();
		popupMenu.add( "Export participant clientConfig.xml", this::exportClientConfigXml );
	}

	/**
	 * Uses the configured export URL when it is not blank, otherwise asks for a file, and does
	 * nothing when no file is chosen. The written connection URL points at this host's VJDBC port,
	 * and write errors are only logged.
	 */
	private void exportClientConfigXml(final ActionEvent e)
	{
		File file = null;
		if(config.getClientConfigExportUrl()!=null && !config.getClientConfigExportUrl().trim().isEmpty())
			file = WaterCoachUtils.getFile(config.getClientConfigExportUrl());
		if(file==null)
			file = WaterCoachUtils.getFile(this,"Choose a participant clientConfig.xml","clientConfig","xml");
		if(file==null) return;

		final String connectionUrl = "jdbc:vjdbc:rmi://" + SystemUtils.HOST_NAME + ":" + environment.getVJDBCPort( false ) + "/VJdbc,FewsDatabase";
		final ClientConfigWriter writer = new ClientConfigWriter( connectionUrl );
		try
		{
			writer.write( file );
		}
		catch( IOException ex )
		{
			log.error( ex );
		}
	}

	public boolean isAlive()
	{
		// Becomes false once dispose has run.
		return alive;
	}

	public void toFront()
	{
		// Only makes the panel visible; no window is raised.
		setVisible(true);
	}

	public void dispose()
	{
		// alive is cleared before the thread is stopped, so the interruption makes the polling
		// loop return instead of carrying on.
		alive = false;
		if(refreshTimer!=null)
			refreshTimer.stop();
		ThreadUtils.stop(replaceLocalDataStoreThread);
		if(scenarioFrame!=null)
			scenarioFrame.dispose();
	}

	public void setConfigFile(final ConfigFile displayConfigFile)
	{
		// Must be set before run, which unmarshals this file in runWaterCoach.
		this.displayConfigFile = displayConfigFile;
	}

	public String getTitle()
	{
		// The title comes from the same message key used by the warning dialogs.
		return messages.getString("WaterCoach.global_frame_title");
	}

}
