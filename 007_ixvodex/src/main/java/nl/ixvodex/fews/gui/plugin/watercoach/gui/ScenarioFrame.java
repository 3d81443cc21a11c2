/*
 * Builds and runs the side window that controls a scenario session: a virtual clock with pause,
 * next-event, clock-set and speed controls, one button per non-inbox story, an inbox of timed
 * actions, a forecast launcher, an optional dictionary, help and stop. The constructor loads the
 * script configuration and creates the clock, the log and the sub frames from it, then lays out
 * the panels; startClock must be called afterwards to set the clock running. All controls feed one
 * private actionPerformed, which dispatches on the event source and writes each user action to the
 * shared log. Stopping notifies the disposed listener and then disposes the frame, which shuts
 * down the log, the clocks and the sub frames and queues the reset of the environment's mode flag
 * that the constructor set.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.gui;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.PlainDocument;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Clock;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Dictionary;
import nl.ixvodex.fews.gui.plugin.watercoach.system.MultipleSystemMember;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Script;
import nl.ixvodex.fews.gui.plugin.watercoach.system.ScriptConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Story;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.Log;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The frame that is displayed during the execution of a Water Coach scenario (game).
 * On this frame a clock and buttons are displayed.
 * <br>-&nbsp;clock-related buttons to pause the game, jump to the next event, set the clock,
 * and fast forward and fast backward (speedup).
 * <br>-&nbsp;communication-related buttons, one for each story of the script.
 * <br>-&nbsp;action-related controls: the inbox and a button that brings up the forecast frame.
 * <br>-&nbsp;an optional dictionary, a help button and a button to stop the scenario.
 * <br>
 */
public class ScenarioFrame extends JFrame
{
    /**
     * Strings come from the "messages" bundle of the display class's package, so every label and
     * dialog text in this frame shares that bundle.
     */
    private static final Messages messages = Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(), "messages");

    // Action listener that is notified when this dialog is disposed
    private ActionListener dialogDisposedListener = null;
    /**
     * Supplies the feature switches (pause, next, set, fast forward/backward, confirmation) that
     * decide which controls the constructor builds.
     */
    private final ApplicationConfig applicationConfig;
    /**
     * Stays null only if loading fails, in which case the constructor throws and no frame is used.
     */
    private ScriptConfig scriptConfig = null;
    private final Log log;
    /**
     * Null when the script has no forecast table; the forecast button is then disabled, so the
     * handler never reaches a null frame, and dispose checks for null.
     */
    private ForecastFrame forecastFrame = null;
    /**
     * Long.MIN_VALUE means no restart time was given; getDataStartTime then starts the clock at
     * the script's data start.
     */
    private long gameRestartTime = Long.MIN_VALUE;

    // Clock & game panel itself
    private final JPanel clockPanel = new JPanel();   // The panel that will hold the different elements
    private final JPanel clockInnerPanel = new JPanel(); // Clock display itself
    private final JPanel clockButtonsPanel = new JPanel(); // Where to put the clock fast forwards and backward + pause etc.

    private final Clock clock;   // The internal virtual clock knowledge, time & update mechanisms of a Water Coach session
    private final DigitalClock dclock;   // The 'display' clock instance with times etc represented on the display
    /**
     * Replaced in the constructor by getDataStartTime and read only by startClock.
     */
    private Calendar time = Calendar.getInstance();  // The time at which the clock is started

    private final JButton pauseScenario = new JButton(); // Button 1 for pausing the scenario
    /**
     * Pause and play icons are kept as fields because the pause handler swaps them on each toggle;
     * they stay null when pausing is not configured.
     */
    private ImageIcon iconPause, iconPlay, iconPauseDown, iconPlayDown;  // The icons to show in normal and pressed states
    /**
     * Tracks which way the next pause click goes; it starts false because the clock runs once
     * started.
     */
    private boolean isPaused = false;
    private final JButton nextEvent = new JButton();   // Button 2 for continuing to the next event
    private final ClockSetFrame clockSetFrame;    // Frame for adjusting the clock
    private final JButton clockSet = new JButton(); // Button 3 for opening the clock adjustment frame
    private final JButton fastForward = new JButton(); // Button 4 for speeding up clock
    private final JButton fastBackward = new JButton(); // Button 5 for slowing down the clock
    private final JTextField speedup = new JTextField();     // The speedup at which the game runs
    private final JPanel experienceLevelPanel = new JPanel();
    private final JComboBox experienceLevelBox = new JComboBox();

    // Panel with communication actions, i.e. one button per story
    private final JPanel storiesPanel = new JPanel();
    /**
     * Lets the handler's final branch map any clicked story button back to the story it runs.
     */
    private final Map<JButton, Story> storyButtons = new HashMap<JButton, Story>();

    // Action-related buttons
    private final JPanel actionsPanel = new JPanel();
    /**
     * One-element placeholder model for the inbox; the constructor clears it and puts in the
     * localized inbox label instead.
     */
    String[] dummy = {""};
    private final SteppedComboBox inbox = new SteppedComboBox(dummy);
    private final JButton forecastButton = new JButton();

    // Side panel buttons (including panel itself)
    private final JPanel notesStopHelpPanel = new JPanel();
    private final JButton stopScenario = new JButton();
    private final JButton helpScenarioButton = new JButton();
    private SteppedComboBox dictionaryBox;
    private final JPanel dictionaryPanel = new JPanel();
    private Dictionary dictionary;

    /**
     * Shared by all clock buttons and the speedup field so they line up at the same 40 by 25 pixel
     * size.
     */
    private final Dimension smallButtonSize = new Dimension(40, 25); // The button Dimension to make all icons appear of approximately equal size

    private static final Logger logger = LogManager.getLogger();
    private final FewsEnvironment environment;

    /**
     * Throws if the listener is null or the script configuration cannot be loaded; other failures
     * propagate from the clock, log and sub frame constructors.
     */
    public ScenarioFrame(FewsEnvironment environment, final ApplicationConfig applicationConfig, ActionListener dialogDisposedListener, long gameRestartTime, MultipleSystemMember member) throws Exception
    {
        this.environment = environment;

        // && binds tighter than ||, so controls are enabled either for an embedded data source
        // with no multi-system member, or for a master member; a non-master member gets disabled
        // clock controls and an empty speedup field.
        boolean controlsEnabled = environment.getDataSource().isEmbedded() && member == MultipleSystemMember.NONE || member.isMaster();

        // Queued on the event thread. dispose(), or a failed script configuration load, queues
        // the matching reset to false.
        EventQueue.invokeLater(() -> this.environment.setWaterCoachMode(true));

        // The listener is required because stopScenario relies on it to tell the owner that the
        // session ended.
        if (dialogDisposedListener == null)
        {
            throw new IllegalArgumentException("dialogDisposedListener == null");
        }

        this.dialogDisposedListener = dialogDisposedListener;
        this.gameRestartTime = gameRestartTime;
        this.applicationConfig = applicationConfig;

        // Taken from the default screen before layout and used at the end to place the frame
        // against the right screen edge.
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();

        try
        {
            scriptConfig = new ScriptConfig(environment, this.applicationConfig, this);
        }
        catch (Exception e)
        {
            // Reverses the mode flag queued true above, since no frame will exist to reset it in
            // dispose.
            EventQueue.invokeLater(() -> this.environment.setWaterCoachMode(false));
            String string = messages.getString("WaterCoach.file_not_found");
            throw new Exception(string, e);
        }

        // The clock draws into clockPanel and is tied to the selected scenario, script and member;
        // the log, clock-set frame, forecast frame and digital clock all read time from this one
        // instance.
        clock = new Clock(clockPanel, environment, applicationConfig.getSelectedScenario(), applicationConfig.getSelectedScript(), member, scriptConfig.getScript());
        // Log entries carry the user name and are stamped from the clock, so the clock must exist
        // first.
        log = new Log(scriptConfig, this.applicationConfig.getUserName(), clock);

        // The clock-related buttons i.e. pause, next event, clock set
        JPanel panel = new JPanel();                  // First row with the pause, next event and clock set buttons
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.add(Box.createHorizontalGlue());
        // Each icon is loaded from the class's images folder and scaled to 15 by 15 so it fits the
        // small button size.
        if (this.applicationConfig.hasPause())
        {
            iconPause = new ImageIcon(getClass().getResource("images/pause.png"));
            Image scaledInstance = iconPause.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconPause = new ImageIcon(scaledInstance);
            iconPauseDown = new ImageIcon(getClass().getResource("images/pauseDown.png"));
            scaledInstance = iconPauseDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconPauseDown = new ImageIcon(scaledInstance);
            iconPlay = new ImageIcon(getClass().getResource("images/play.png"));
            scaledInstance = iconPlay.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconPlay = new ImageIcon(scaledInstance);
            iconPlayDown = new ImageIcon(getClass().getResource("images/playDown.png"));
            scaledInstance = iconPlayDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconPlayDown = new ImageIcon(scaledInstance);
            pauseScenario.setIcon(iconPause);
            pauseScenario.setAlignmentX(Component.CENTER_ALIGNMENT);
            pauseScenario.addActionListener(this::actionPerformed);
            pauseScenario.setMaximumSize(smallButtonSize);
            pauseScenario.setPreferredSize(smallButtonSize);
            pauseScenario.setMinimumSize(smallButtonSize);
            pauseScenario.setContentAreaFilled(false);
            // Unlike the other clock controls, pause depends only on the data source being
            // embedded, not on the member role.
            pauseScenario.setEnabled(environment.getDataSource().isEmbedded());
            panel.add(pauseScenario);
        }

        // Same pattern as pause: scaled normal and pressed icons, fixed size, and enabled only
        // when controlsEnabled holds.
        if (this.applicationConfig.hasNext())
        {
            ImageIcon icon = new ImageIcon(getClass().getResource("images/next.png"));
            Image scaledInstance = icon.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            icon = new ImageIcon(scaledInstance);
            ImageIcon iconDown = new ImageIcon(getClass().getResource("images/nextDown.png"));
            scaledInstance = iconDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconDown = new ImageIcon(scaledInstance);
            nextEvent.setIcon(icon);
            nextEvent.setAlignmentX(Component.CENTER_ALIGNMENT);
            nextEvent.addActionListener(this::actionPerformed);
            nextEvent.setMaximumSize(smallButtonSize);
            nextEvent.setPreferredSize(smallButtonSize);
            nextEvent.setMinimumSize(smallButtonSize);
            nextEvent.setContentAreaFilled(false);
            nextEvent.setPressedIcon(iconDown);
            nextEvent.setEnabled(controlsEnabled);
            panel.add(nextEvent);
        }

        // Built even when the clock-set button is hidden, because dispose always disposes it.
        clockSetFrame = new ClockSetFrame(applicationConfig, scriptConfig, clock, log);
        if (this.applicationConfig.hasSet())
        {
            ImageIcon icon = new ImageIcon(getClass().getResource("images/wrench.png"));
            Image scaledInstance = icon.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            icon = new ImageIcon(scaledInstance);
            ImageIcon iconDown = new ImageIcon(getClass().getResource("images/wrenchDown.png"));
            scaledInstance = iconDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconDown = new ImageIcon(scaledInstance);
            clockSet.setIcon(icon);
            clockSet.setPressedIcon(iconDown);
            clockSet.setAlignmentX(Component.CENTER_ALIGNMENT);
            clockSet.addActionListener(this::actionPerformed);
            clockSet.setMaximumSize(smallButtonSize);
            clockSet.setPreferredSize(smallButtonSize);
            clockSet.setMinimumSize(smallButtonSize);
            clockSet.setContentAreaFilled(false);
            clockSet.setEnabled(controlsEnabled);
            panel.add(clockSet);
        }

        panel.add(Box.createHorizontalGlue());

        JPanel panel1 = new JPanel();                  // Second row with fast backward, speedup field and fast forward
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.LINE_AXIS));
        // The speedup field sits between the backward and forward buttons, with glue on both sides
        // to centre the row.
        if (this.applicationConfig.hasFastForwardBackward())
        {
            ImageIcon icon = new ImageIcon(getClass().getResource("images/fast-backward.png"));
            Image scaledInstance = icon.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            icon = new ImageIcon(scaledInstance);
            ImageIcon iconDown = new ImageIcon(getClass().getResource("images/fast-backwardDown.png"));
            scaledInstance = iconDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconDown = new ImageIcon(scaledInstance);
            fastBackward.setIcon(icon);
            fastBackward.setPressedIcon(iconDown);
            fastBackward.setAlignmentX(Component.CENTER_ALIGNMENT);
            fastBackward.addActionListener(this::actionPerformed);
            fastBackward.setMaximumSize(smallButtonSize);
            fastBackward.setPreferredSize(smallButtonSize);
            fastBackward.setMinimumSize(smallButtonSize);
            fastBackward.setContentAreaFilled(false);
            fastBackward.setEnabled(controlsEnabled);
            panel1.add(Box.createHorizontalGlue());  // For centre positioning
            panel1.add(fastBackward);
            speedup.setMaximumSize(smallButtonSize);
            speedup.setPreferredSize(smallButtonSize);
            speedup.setMinimumSize(smallButtonSize);
            speedup.setHorizontalAlignment(SwingConstants.CENTER);
            // Non-controlling members see an empty field; the handlers then treat empty text as 1
            // before applying a change.
            String speedupText = controlsEnabled ? String.valueOf(this.applicationConfig.getTimeSpeedup()) : "";
            speedup.setText(speedupText);
            speedup.setEnabled(controlsEnabled);
            WaterCoachUtils.installIntDocFilter((PlainDocument) speedup.getDocument());
            // Pressing Enter in the field applies its value through the speedup branch of
            // actionPerformed.
            speedup.addActionListener(this::actionPerformed);
            panel1.add(speedup);
            icon = new ImageIcon(getClass().getResource("images/fast-forward.png"));
            scaledInstance = icon.getImage().getScaledInstance(15, 15, Image.SCALE_SMOOTH);
            icon = new ImageIcon(scaledInstance);
            iconDown = new ImageIcon(getClass().getResource("images/fast-forwardDown.png"));
            scaledInstance = iconDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconDown = new ImageIcon(scaledInstance);
            fastForward.setIcon(icon);
            fastForward.setPressedIcon(iconDown);
            fastForward.setAlignmentX(Component.CENTER_ALIGNMENT);
            fastForward.addActionListener(this::actionPerformed);
            fastForward.setMaximumSize(smallButtonSize);
            fastForward.setPreferredSize(smallButtonSize);
            fastForward.setMinimumSize(smallButtonSize);
            fastForward.setContentAreaFilled(false);
            fastForward.setEnabled(controlsEnabled);
            panel1.add(fastForward);
            panel1.add(Box.createHorizontalGlue());
        }

        // The panel with the two rows of clock buttons
        clockButtonsPanel.setLayout(new BoxLayout(clockButtonsPanel, BoxLayout.PAGE_AXIS));
        // Vertical glue above, between and below the two rows spreads them evenly in the clock
        // area.
        clockButtonsPanel.add(Box.createVerticalGlue());
        clockButtonsPanel.add(panel);
        clockButtonsPanel.add(Box.createVerticalGlue());
        clockButtonsPanel.add(panel1);
        clockButtonsPanel.add(Box.createVerticalGlue());

        // Assembling the main clock panel
        clockPanel.setLayout(new BoxLayout(clockPanel, BoxLayout.PAGE_AXIS));
        clockPanel.add(Box.createHorizontalGlue());
        // The digital clock reads from the shared clock and is paused, resumed and refreshed by
        // the handler alongside it.
        dclock = new DigitalClock(clock);
        clockInnerPanel.add(dclock);
        clockInnerPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        clockPanel.add(clockInnerPanel);
        clockPanel.add(Box.createHorizontalGlue());
        clockPanel.add(clockButtonsPanel);
        clockPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(clockPanel);

        // The level selector appears only when levels exist and adjusting them is allowed; items
        // go in by index, so the box index equals the configuration's level index.
        int nl = applicationConfig.getNumberOfExperienceLevels();
        if (nl > 0 && this.applicationConfig.adjustExperienceLevel())
        {
            for (int i = 0; i < nl; i++)
            {
                experienceLevelBox.addItem(applicationConfig.getExperienceLevel(i));
            }
            // Preselects the level currently stored in the configuration.
            experienceLevelBox.setSelectedIndex(applicationConfig.getExperienceLevel());
            experienceLevelPanel.add(experienceLevelBox);
            experienceLevelBox.addActionListener(this::actionPerformed);
            experienceLevelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            experienceLevelPanel.setLayout(new GridLayout(0, 1, 5, 0));
            experienceLevelPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.experience_level_border")));
            experienceLevelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(experienceLevelPanel);
        }

        // The communication buttons panel
        int nrStories = scriptConfig.getScript().getNrStories();
        // Counts the stories that get buttons; the inbox story, if any, is fed through the inbox
        // list instead. Example: 4 stories with an inbox gives 3 buttons.
        int nii = nrStories;
        if (scriptConfig.getScript().hasInbox())
        { // Don't add the inbox story button
            nii--;
        }
        // Evaluates to nii, giving one grid row per story button.
        int nrStoryRows = nii - 1 + 1;
        // With no non-inbox stories the communication panel is left out entirely.
        if (nii > 0)
        {
            // Zero columns with a fixed row count makes the grid a single column of story buttons.
            storiesPanel.setLayout(new GridLayout(nrStoryRows, 0, 0, 5));
            storiesPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.communication_border")));
            for (int i = 0; i < nrStories; i++)
            {
                Story story = scriptConfig.getScript().getStory(i);
                // Skipping the inbox story keeps the button count equal to nii and the grid rows
                // filled.
                if (!story.isInbox())
                {
                    String storyTitle = story.getTitle();
                    JButton storyButton = new JButton(storyTitle);
                    storyButton.addActionListener(this::actionPerformed);
                    storyButton.setToolTipText(storyTitle);
                    storyButtons.put(storyButton, story);
                    storiesPanel.add(storyButton);
                }
            }
            storiesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(storiesPanel);
        }

        // The actions buttons panel
        String startForecastText = messages.getString("WaterCoach.start_forecast");
        forecastButton.setText(startForecastText);
        forecastButton.setToolTipText(startForecastText);
        forecastButton.addActionListener(this::actionPerformed);
        // The inbox list and forecast button stack vertically with a 5 pixel gap.
        actionsPanel.setLayout(new GridLayout(3, 1, 0, 5));
        actionsPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.action_border")));
        actionsPanel.add(inbox);
        actionsPanel.add(forecastButton);
        actionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(actionsPanel);

        // The dictionary drop-down menu
        if (scriptConfig.getDictionary() == null)
        {
            dictionaryPanel.setVisible(true);
        }
        else
        {
            // Index 0 of the dictionary box holds the localized dictionary label, so words start
            // at index 1; the handler relies on this to ignore the label.
            dictionary = scriptConfig.getDictionary();
            List sortedWords = dictionary.sortedWordList();
            String initialText = messages.getString("WaterCoach.dictionary");
            String[] text = {initialText};
            dictionaryBox = new SteppedComboBox(text);
            for (int i = 0; i < sortedWords.size(); i++)
            {
                dictionaryBox.addItem(sortedWords.get(i));
            }
            dictionaryBox.setVisible(true);
            dictionaryBox.addActionListener(this::actionPerformed);
            // Limits the popup to five visible rows; longer word lists scroll.
            dictionaryBox.setMaximumRowCount(5);
            dictionaryPanel.setLayout(new GridLayout(0, 1, 5, 0));
            dictionaryPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
            dictionaryPanel.add(dictionaryBox);
            dictionaryPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(dictionaryPanel);
        }

        // The side panel buttons
        stopScenario.setText(messages.getString("WaterCoach.stop_scenario"));
        helpScenarioButton.setText(messages.getString("WaterCoach.help_scenario"));
        helpScenarioButton.addActionListener(this::actionPerformed); // Open the browser when clicked
        stopScenario.addActionListener(this::actionPerformed);
        notesStopHelpPanel.setLayout(new GridLayout(3, 1, 0, 5));
        notesStopHelpPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
        notesStopHelpPanel.add(helpScenarioButton);
        notesStopHelpPanel.add(stopScenario);
        notesStopHelpPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(notesStopHelpPanel);

        // Closing the window goes through stopScenario, so the confirmation dialog can cancel the
        // close instead of the frame disappearing at once.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent ev)
            {
                stopScenario();
            }
        });

        // Components were added to the content pane above; the vertical box layout stacks the
        // panels top to bottom in the order they were added.
        setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
        setIconImage(this.applicationConfig.getLogo());

        // Passes the application configuration to the clock only after the controls exist, before
        // the clock is started.
        clock.addConfig(applicationConfig);

        // Replaces the placeholder with the localized inbox label; the list stays disabled until
        // addItemToInbox adds a real entry.
        inbox.removeAllItems();
        inbox.addItem(messages.getString("WaterCoach.inbox"));
        inbox.setEnabled(false);
        inbox.removeActionListener(this::actionPerformed);
        inbox.addActionListener(this::actionPerformed);

        // Without a forecast table the forecast button stays disabled and forecastFrame stays
        // null.
        if (scriptConfig.getForecastTable() == null) // then disable the forecastButton, not available
        {
            forecastButton.setEnabled(false);
        }
        else
        {
            forecastFrame = new ForecastFrame(applicationConfig, scriptConfig, clock, log);
        }

        Script script = scriptConfig.getScript();
        Calendar start = script.getDisplayStart();
        SimpleDateFormat sdf = this.applicationConfig.getDateFormat();
        // The date format is set to the script's time zone so the border title shows the display
        // start in scenario time.
        sdf.setTimeZone(script.getTimeZone());
        String startString = sdf.format(start.getTime());
        clockPanel.setBorder(BorderFactory.createTitledBorder(startString));
        // Done after the clock exists but only stored here; startClock uses this value.
        time = getDataStartTime(script, this.gameRestartTime);

        log.write("Scenario started.");

        setTitle(messages.getString("WaterCoach.scenario_frame_title"));
        // pack sizes the frame to its panels before locking the size; the frame is left hidden by
        // construction.
        pack();
        setResizable(false);
        setAlwaysOnTop(true);
        setVisible(false);

        // Make sure the title fits
        SwingUtils.ensureTitleFits(this);

        // Set window location to the right edge of the screen, vertically centred
        setLocation((int) bounds.getMaxX() - this.getWidth(), Math.max(1, ((int) bounds.getMaxY() - this.getHeight()) / 2));
    }

    /**
     * Returns the script's data start unless restartTime is a real time inside the data period.
     * Example: with data from 0 to 3,600,000 ms, a restart at 1,800,000 is used, while 3,600,000
     * (the stop is exclusive) or anything earlier than the start falls back to the data start.
     */
    private Calendar getDataStartTime(Script script, long restartTime)
    {
        if (restartTime == Long.MIN_VALUE)
        {
            return script.getDataStart();
        }

        if (restartTime < script.getDataStart().getTimeInMillis() || restartTime >= script.getDataStop().getTimeInMillis())
        {
            return script.getDataStart();
        }

        // Takes the calendar returned by getDataStart and overwrites its millis with the restart
        // time, so its time zone and other settings come from the script.
        Calendar startTime = script.getDataStart();
        startTime.setTimeInMillis(restartTime);
        return startTime;
    }

    public long getGameRestartTime()
    {
        return gameRestartTime;
    }

    /**
     * Starts the virtual clock at the start time with the configured speedup.
     */
    public void startClock()
    {
        // Must run after construction; until then the clock has no start time or speedup.
        clock.start(time, applicationConfig.getTimeSpeedup());
    }

    /**
     * Stops the running scenario, after confirmation if configured.
     */
    private void stopScenario()
    {
        // Starts at 0 so that, when no confirmation is configured, the stop goes ahead at once.
        int ok = 0;
        if (applicationConfig.getDisplayConfirm())
        {
            Object[] options = {messages.getString("WaterCoach.confirm_exit"), messages.getString("WaterCoach.cancel_exit")};
            // The dialog returns 0 for the first option (confirm), 1 for cancel and -1 when closed
            // without a choice, so only the confirm option stops the scenario.
            ok = JOptionPane.showOptionDialog(null, messages.getString("WaterCoach.confirm_stop_scenario"), messages.getString("WaterCoach.confirm_exit_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        }

        if (ok == 0)
        {
            log.write("Scenario ended.");
            if (dialogDisposedListener != null)
            {
                // The owner is told before dispose, which nulls the listener and shuts down the
                // clock and log.
                dialogDisposedListener.actionPerformed(new ActionEvent(this, 0, "closing"));
            }
            this.dispose();
        }
        else
        {
            // Restores the always-on-top state after the dialog so the frame stays above other
            // windows.
            setAlwaysOnTop(true);
        }
    }

    /**
     * Adds an item, prefixed with the current display time, to the inbox.
     *
     * @param message the action to add (e.g. OPEN SLUICE A)
     */
    public void addItemToInbox(String message)
    {
        Locale locale = applicationConfig.getLocale();
        // The trailing space in the pattern separates the date, time and zone prefix from the
        // message; the inbox handler splits on whitespace and drops these first three words.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z ", locale);
        format.setTimeZone(scriptConfig.getScript().getTimeZone());
        // Uses the display time of the clock, in the script's time zone, so entries match the time
        // the user sees.
        final String itemString = format.format(clock.getDisplayTime().getTime()) + message;
        inbox.addItem(itemString);
        Dimension dim = inbox.getPreferredSize();
        // Widens the popup to the list's preferred width so long entries show in full.
        inbox.setPopupWidth(dim.width);
        inbox.setEnabled(true);
    }

    @SuppressWarnings("unchecked")
    private void actionPerformed(ActionEvent ev)
    {
        if (ev.getSource() == pauseScenario)
        {
            // Pause and resume stop or restart both the shared clock and the digital display, then
            // swap the icons so the button shows the opposite action.
            if (isPaused)
            {
                log.write("Scenario resumed.");
                clock.resume();
                dclock.start();
                isPaused = false;
                pauseScenario.setIcon(iconPause);
                pauseScenario.setPressedIcon(iconPauseDown);
            }
            else
            {
                log.write("Scenario paused.");
                clock.stop();
                dclock.stop();
                isPaused = true;
                pauseScenario.setIcon(iconPlay);
                pauseScenario.setPressedIcon(iconPlayDown);
            }
        }
        else if (ev.getSource() == clockSet)
        {
            clockSetFrame.setVisibility(true);
            log.write("Clock adjustment frame activated.");
        }
        else if (ev.getSource() == fastBackward)
        {
            // Empty text, as for non-controlling members, counts as 1 before stepping, so fast
            // backward from empty yields 0. Example: text "3" becomes "2" and the clock speedup is
            // set to 2.
            if (speedup.getText().isEmpty())
            {
                speedup.setText("1");
            }
            speedup.setText("" + (Integer.parseInt(speedup.getText()) - 1));
            clock.setSpeedup(Integer.parseInt(speedup.getText()));
        }
        else if (ev.getSource() == fastForward)
        {
            if (speedup.getText().isEmpty())
            {
                speedup.setText("1");
            }
            // Mirrors fast backward: "3" becomes "4" and the clock runs at speedup 4.
            speedup.setText("" + (Integer.parseInt(speedup.getText()) + 1));
            clock.setSpeedup(Integer.parseInt(speedup.getText()));
        }
        else if (ev.getSource() == speedup)
        {
            // Enter in the field applies the typed value directly; empty text is first replaced by
            // 1.
            if (speedup.getText().isEmpty())
            {
                speedup.setText("1");
            }
            clock.setSpeedup(Integer.parseInt(speedup.getText()));
        }
        else if (ev.getSource() == stopScenario)
        {
            stopScenario();
        }
        else if (ev.getSource() == helpScenarioButton)
        {
            try
            {
                // Open the online help in a browser
                java.awt.Desktop.getDesktop().browse(new java.net.URI("https://publicwiki.deltares.nl/display/FEWSDOC/Water+Coach"));
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(null, messages.getString("WaterCoach.browser_not_found"), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (ev.getSource() == nextEvent)
        {
            // The next event is looked up from the current clock time, and the same calendar is
            // then moved to it and written back to the clock.
            Calendar currentTime = clock.getTime();
            Date eventDate = scriptConfig.getScript().getNextEventTime(currentTime).getTime();

            logger.debug(currentTime.getTime() + "  Continuing to next event  " + eventDate);

            log.write("Jumping to next event; setting simulation time to " + log.getLogEntryFormat().format(eventDate));
            currentTime.setTime(eventDate); // Jump the clock to the next encountered event time
            // The clock time is set first so that the system time update and the face redraw both
            // read the new event time.
            clock.setTime(currentTime); // and write the internal and display clock times accordingly
            clock.updateFewsSystemTime();
            dclock.updateFace();
        }
        else if (ev.getSource() == inbox)
        {
            String action = (String) inbox.getSelectedItem();
            log.write("Inbox action '" + action + "' selected.");

            // Entries other than the label carry a date, time and zone prefix from addItemToInbox;
            // splitting on whitespace and rejoining words 3 onward leaves only the message.
            // Example: a line ending in "OPEN SLUICE A" yields "OPEN SLUICE A", with runs of
            // spaces collapsed to one.
            if (!action.equalsIgnoreCase(messages.getString("WaterCoach.inbox")))
            { // Strip the date-time prefix (the first three words) from the inbox line
                String[] wordList = action.split("\\s+");
                action = wordList[3];
                for (int i = 4; i < wordList.length; i++)
                {
                    action += " " + wordList[i];
                }
            }
            // The inbox label itself is never executed; selecting it only produces the log entry
            // above.
            if (action != null && !action.equalsIgnoreCase(messages.getString("WaterCoach.inbox")))
            {
                scriptConfig.getScript().executeInbox(action);
            }
            // Resetting to the label leaves the list ready for the next choice, and any later pass
            // that sees the label selected executes nothing.
            if (inbox.getItemCount() > 0)
            { // Don't produce an exception when the inbox is empty
                inbox.setSelectedIndex(0);
            }
        }
        else if (ev.getSource() == forecastButton)
        {
            // The table is saved before the frame is shown.
            forecastFrame.saveTable();
            forecastFrame.setVisibility(true);
            log.write("Forecast frame activated.");
        }
        else if (ev.getSource() == experienceLevelBox)
        {
            // The box index doubles as the configuration's level index because the items were
            // added in index order.
            int i = experienceLevelBox.getSelectedIndex();
            String level = applicationConfig.getExperienceLevel(i);
            applicationConfig.setExperienceLevel(i);
            log.write("Experience level set to '" + level + "'.");
        }
        else if (ev.getSource() == dictionaryBox)
        {
            String word = (String) dictionaryBox.getSelectedItem();
            log.write("Dictionary button activated.");
            // Index 0 is the dictionary label, so only real words, at index 1 or higher, open an
            // entry.
            if (dictionaryBox.getSelectedIndex() > 0)
            {
                log.write("The following word selected: '" + word + "'.");
                dictionary.showEntry(word);
            }
            if (dictionaryBox.getItemCount() > 0) { // Don't produce an exception when the dictionary is empty
                dictionaryBox.setSelectedIndex(0);
            }
        }
        else
        { // It was one of the story buttons: execute the corresponding story and log it
            // Any source not matched above is taken to be a story button; its story is looked up
            // in the map, run, and logged with the titles of the frames it opened.
            JButton eventSource = (JButton) ev.getSource();
            Story story = storyButtons.get(eventSource);
            story.execute();
            List windowIDs = story.getActiveFrameTitles();
            log.write("Story button '" + story.getTitle() + "' activated; messages " + windowIDs + " shown.");
        }
    }

    /**
     * Key listener that shows the popup of a combo box while typing.
     */
    private class MyKeyListener extends KeyAdapter
    {
        /**
         * Shows the popup when the typed key selects a different item or no item at all, so the
         * user sees where typing leads; Enter always resets the dictionary box to its label,
         * whichever combo box sent the event.
         */
        @Override
        public void keyPressed(KeyEvent keyEvent)
        {
            JComboBox eventSource = (JComboBox) keyEvent.getSource();
            int selectedIndex = eventSource.getSelectedIndex();
            char newKey = keyEvent.getKeyChar();
            KeyStroke newKeyStroke = KeyStroke.getKeyStrokeForEvent(keyEvent);
            JComboBox.KeySelectionManager mgr = eventSource.getKeySelectionManager();
            if (mgr != null)
            {
                int nextMatch = mgr.selectionForKey(newKey, eventSource.getModel());
                if (nextMatch < 0 || nextMatch != selectedIndex)
                {
                    // nextMatch < 0: no match; otherwise the match differs from the current selection
                    eventSource.showPopup();
                }
                if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    dictionaryBox.setSelectedIndex(0); // Reset to the first item
                }
            }
        }
    }

    /**
     * Closes and disposes the clock, log and sub frames so that no timer controlled code
     * keeps running after disposal of this frame.
     */
    @Override
    public void dispose()
    {
        // Cleared first so the owner is never notified after disposal has begun.
        dialogDisposedListener = null;

        log.close();
        // The clock is stopped before it is disposed, and the digital clock and sub frames follow,
        // so no timer-driven updates reach disposed components.
        clock.stop();
        clock.dispose();
        dclock.dispose();
        clockSetFrame.dispose();
        if (forecastFrame != null)
        {
            forecastFrame.dispose();
        }
        // Queues the mode reset on the event thread, matching the set queued by the constructor,
        // before the window itself is released.
        EventQueue.invokeLater(() -> environment.setWaterCoachMode(false));
        super.dispose();
    }
}
