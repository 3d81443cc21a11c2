/*
 * Builds and runs the small always-on-top control window for a WaterCoach scenario: a scenario
 * clock with optional pause, next-event, clock-set and speed controls, one button per story, an
 * inbox drop-down, a forecast button, an optional dictionary, and help and stop buttons. The
 * constructor loads the script configuration, wires every control to the single private
 * actionPerformed dispatcher and leaves the frame hidden. The caller must show it and call
 * startClock. User actions go to the shared Clock, DigitalClock, Log, Script and child frames.
 * stopScenario and dispose end the run: they notify the owner, close the log, stop the clocks and
 * switch the environment out of WaterCoach mode.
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
import javax.swing.text.PlainDocument;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Clock;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Dictionary;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Script;
import nl.ixvodex.fews.gui.plugin.watercoach.system.ScriptConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Story;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.Log;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.util.language.Messages;

import org.apache.log4j.Logger;

/**
 * Scenario control window; all its controls share one dispatcher, and closing it goes through
 * stopScenario so the user can cancel.
 */
public class ScenarioFrame extends JFrame {

    private static final Messages messages = Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(), "messages");
    /**
     * Owner callback told when the scenario ends; must be non-null at construction and is cleared
     * in dispose so it cannot fire again afterwards.
     */
    private ActionListener dialogDisposedListener = null;
    private final ApplicationConfig applicationConfig;
    private ScriptConfig scriptConfig = null;

    private final Log log;
    private ForecastFrame forecastFrame = null;

    /**
     * Simulation time in milliseconds to resume from; Long.MIN_VALUE means no restart, so the
     * scenario starts at the script's data start.
     */
    private long gameRestartTime = Long.MIN_VALUE;

    private final JPanel clockPanel = new JPanel();
    private final JPanel clockInnerPanel = new JPanel();
    private final JPanel clockButtonsPanel = new JPanel();
    private final Clock clock;
    private final DigitalClock dclock;
    /**
     * Start time computed in the constructor by getDataStartTime and handed to the clock only when
     * startClock is called.
     */
    private Calendar time = Calendar.getInstance();
    private final JButton pauseScenario = new JButton();;
    private ImageIcon iconPause;
    private ImageIcon iconPlay;
    private ImageIcon iconPauseDown;
    private ImageIcon iconPlayDown;
    /**
     * Pause toggle state; true while the clock and digital clock are stopped, and it selects which
     * icon pair the pause button shows.
     */
    private boolean isPaused = false;
    private final JButton nextEvent = new JButton();
    private final ClockSetFrame clockSetFrame;
    private final  JButton clockSet = new JButton();
    private final JButton fastForward = new JButton();
    private final JButton fastBackward = new JButton();
    private final JTextField speedup = new JTextField();
    private final JPanel experienceLevelPanel = new JPanel();
    private final JComboBox experienceLevelBox = new JComboBox();
    private final JPanel storiesPanel = new JPanel();
    /**
     * Maps each story button to its story; the dispatcher's final branch looks up the clicked
     * button here.
     */
    private final Map<JButton, Story> storyButtons = new HashMap<>();
    private final JPanel actionsPanel = new JPanel();
    /**
     * Placeholder model for the inbox; the constructor clears it and puts in the localized inbox
     * label.
     */
    String[] dummy = {""};
    private final SteppedComboBox inbox = new SteppedComboBox(dummy);
    private final  JButton forecastButton = new JButton();
    private final JPanel notesStopHelpPanel = new JPanel();
    private final JButton stopScenario = new JButton();
    private final JButton helpScenarioButton = new JButton();
    private SteppedComboBox dictionaryBox;
    private final JPanel dictionaryPanel = new JPanel();
    private Dictionary dictionary;

    /**
     * Fixed 40 by 25 size for every clock control button and the speed field, set as minimum,
     * preferred and maximum so BoxLayout does not stretch them.
     */
    private final Dimension smallButtonSize = new Dimension(40, 25);
    /**
     * Width cap of 200 for the frame; the constructor sets the height to the screen height.
     */
    private final Dimension maximumWindowSize = new Dimension(200, 0);

    private static final Logger logger = Logger.getLogger(ScenarioFrame.class);
    private final FewsEnvironment environment;


    /**
     * Throws IllegalArgumentException if dialogDisposedListener is null, and a wrapped Exception
     * with a localized message if the script configuration cannot be loaded.
     */
    public ScenarioFrame(FewsEnvironment environment, ApplicationConfig applicationConfig,
            ActionListener dialogDisposedListener, long gameRestartTime) throws Exception {

        this.environment = environment;
        // Switches the environment into WaterCoach mode on the event dispatch thread; dispose and
        // the load-failure path below switch it back the same way.
        EventQueue.invokeLater(() -> this.environment.setWaterCoachMode(true));

        if (dialogDisposedListener == null) {
            throw new IllegalArgumentException("dialogDisposedListener == null");
        }
        this.dialogDisposedListener = dialogDisposedListener;
        this.gameRestartTime = gameRestartTime;
        // The clock is built from the applicationConfig parameter because the field is assigned on
        // the next line.
        clock = new Clock(clockPanel, environment, applicationConfig.getSelectedScenario(), applicationConfig.getSelectedScript());
        this.applicationConfig = applicationConfig;
        Rectangle desktopBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        maximumWindowSize.height = desktopBounds.height;
        // If the script configuration fails to load, the clock already created is stopped and
        // disposed and WaterCoach mode is reset before the exception is rethrown, so no half-built
        // state stays active.
        try {
            this.scriptConfig = new ScriptConfig(this.applicationConfig, this);
        } catch (Exception ex) {
            clock.stop();
            clock.dispose();
            EventQueue.invokeLater(() -> this.environment.setWaterCoachMode(false));
            String msg = messages.getString("WaterCoach.file_not_found");
            throw new Exception(msg, ex);
        }

        // The log needs both the loaded script configuration and the clock, so it can only be
        // created after both exist.
        this.log = new Log(scriptConfig, this.applicationConfig.getUserName(), clock);
        String label;
        String tip;
        JPanel buttonsClockPanel = new JPanel();
        buttonsClockPanel.setLayout(new BoxLayout(buttonsClockPanel, BoxLayout.LINE_AXIS));
        buttonsClockPanel.add(Box.createHorizontalGlue());
        // Each clock control is added only when the application config enables it, and it is
        // enabled only when the environment's data source is embedded.
        if (this.applicationConfig.hasPause()) {
            // pause button
            iconPause = new ImageIcon(this.getClass().getResource("images/pause.png"));
            // Every icon in this frame is scaled to 15 by 15 pixels with smooth scaling so it fits
            // the fixed small button size.
            Image newimg1 = iconPause.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconPause = new ImageIcon(newimg1);
            iconPauseDown = new ImageIcon(this.getClass().getResource("images/pauseDown.png"));
            Image newimg2 = iconPauseDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconPauseDown = new ImageIcon(newimg2);
            iconPlay = new ImageIcon(this.getClass().getResource("images/play.png"));
            Image newimg3 = iconPlay.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconPlay = new ImageIcon(newimg3);
            iconPlayDown = new ImageIcon(this.getClass().getResource("images/playDown.png"));
            Image newimg4 = iconPlayDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconPlayDown = new ImageIcon(newimg4);

            pauseScenario.setIcon(iconPause);
            pauseScenario.setAlignmentX(Component.CENTER_ALIGNMENT);
            pauseScenario.addActionListener(this::actionPerformed);
            pauseScenario.setMaximumSize(smallButtonSize);
            pauseScenario.setPreferredSize(smallButtonSize);
            pauseScenario.setMinimumSize(smallButtonSize);
            pauseScenario.setContentAreaFilled(false);
            pauseScenario.setEnabled(environment.getDataSource().isEmbedded());
            buttonsClockPanel.add(pauseScenario);
        }

        if (this.applicationConfig.hasNext()) {
            // next event button
            ImageIcon iconNext = new ImageIcon(this.getClass().getResource("images/next.png"));
            Image newimg5 = iconNext.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconNext = new ImageIcon(newimg5);
            ImageIcon iconNextDown = new ImageIcon(this.getClass().getResource("images/nextDown.png"));
            Image newimg6 = iconNextDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconNextDown = new ImageIcon(newimg6);

            nextEvent.setIcon(iconNext);
            nextEvent.setAlignmentX(Component.CENTER_ALIGNMENT);
            nextEvent.addActionListener(this::actionPerformed);
            nextEvent.setMaximumSize(smallButtonSize);
            nextEvent.setPreferredSize(smallButtonSize);
            nextEvent.setMinimumSize(smallButtonSize);
            nextEvent.setContentAreaFilled(false);
            nextEvent.setPressedIcon(iconNextDown);
            nextEvent.setEnabled(environment.getDataSource().isEmbedded());
            buttonsClockPanel.add(nextEvent);
        }

        // Created even when the set button is hidden, because dispose always disposes it.
        this.clockSetFrame = new ClockSetFrame(this.applicationConfig, scriptConfig, clock, log);
        if (this.applicationConfig.hasSet()) {
            // clock set button
            ImageIcon iconSet = new ImageIcon(this.getClass().getResource("images/wrench.png"));
            Image newimg7 = iconSet.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconSet = new ImageIcon(newimg7);
            ImageIcon iconSetDown = new ImageIcon(this.getClass().getResource("images/wrenchDown.png"));
            Image newimg8 = iconSetDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconSetDown = new ImageIcon(newimg8);

            clockSet.setIcon(iconSet);
            clockSet.setPressedIcon(iconSetDown);
            clockSet.setAlignmentX(Component.CENTER_ALIGNMENT);
            clockSet.addActionListener(this::actionPerformed);
            clockSet.setMaximumSize(smallButtonSize);
            clockSet.setPreferredSize(smallButtonSize);
            clockSet.setMinimumSize(smallButtonSize);
            clockSet.setContentAreaFilled(false);
            clockSet.setEnabled(environment.getDataSource().isEmbedded());
            buttonsClockPanel.add(clockSet);
        }

        buttonsClockPanel.add(Box.createHorizontalGlue());
        JPanel speedupClockPanel = new JPanel();
        speedupClockPanel.setLayout(new BoxLayout(speedupClockPanel, BoxLayout.LINE_AXIS));
        if (this.applicationConfig.hasFastForwardBackward()) {
            // scenario clock speed
            ImageIcon iconFastB = new ImageIcon(getClass().getResource("images/fast-backward.png"));
            Image newimg9 = iconFastB.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconFastB = new ImageIcon(newimg9);
            ImageIcon iconFastBDown = new ImageIcon(getClass().getResource("images/fast-backwardDown.png"));
            Image newimg10 = iconFastBDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconFastBDown = new ImageIcon(newimg10);

            fastBackward.setIcon(iconFastB);
            fastBackward.setPressedIcon(iconFastBDown);
            fastBackward.setAlignmentX(Component.CENTER_ALIGNMENT);
            fastBackward.addActionListener(this::actionPerformed);
            fastBackward.setMaximumSize(smallButtonSize);
            fastBackward.setPreferredSize(smallButtonSize);
            fastBackward.setMinimumSize(smallButtonSize);
            fastBackward.setContentAreaFilled(false);
            fastBackward.setEnabled(environment.getDataSource().isEmbedded());
            speedupClockPanel.add(Box.createHorizontalGlue());
            speedupClockPanel.add(fastBackward);

            speedup.setMaximumSize(smallButtonSize);
            speedup.setPreferredSize(smallButtonSize);
            speedup.setMinimumSize(smallButtonSize);
            speedup.setHorizontalAlignment(JTextField.CENTER);
            // The field shows the configured speed-up only for an embedded data source; otherwise
            // it stays empty and disabled.
            String speedupString = environment.getDataSource().isEmbedded()
                    ? String.valueOf(applicationConfig.getTimeSpeedup()) : "";
            speedup.setText(speedupString);
            speedup.setEnabled(environment.getDataSource().isEmbedded());
            // Puts a document filter on the speed field that is meant to allow integers only,
            // because the handlers below parse its text with Integer.parseInt.
            WaterCoachUtils.installIntDocFilter((PlainDocument) speedup.getDocument());
            speedup.addActionListener(this::actionPerformed);
            speedupClockPanel.add(speedup);

            ImageIcon iconFastF = new ImageIcon(getClass().getResource("images/fast-forward.png"));
            Image newimg11 = iconFastF.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconFastF = new ImageIcon(newimg11);
            ImageIcon iconFastFDown = new ImageIcon(getClass().getResource("images/fast-forwardDown.png"));
            Image newimg12 = iconFastFDown.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH);
            iconFastFDown = new ImageIcon(newimg12);

            fastForward.setIcon(iconFastF);
            fastForward.setPressedIcon(iconFastFDown);
            fastForward.setAlignmentX(Component.CENTER_ALIGNMENT);
            fastForward.addActionListener(this::actionPerformed);
            fastForward.setMaximumSize(smallButtonSize);
            fastForward.setPreferredSize(smallButtonSize);
            fastForward.setMinimumSize(smallButtonSize);
            fastForward.setContentAreaFilled(false);
            fastForward.setEnabled(environment.getDataSource().isEmbedded());
            speedupClockPanel.add(fastForward);
            speedupClockPanel.add(Box.createHorizontalGlue());

        }
        clockButtonsPanel.setLayout(new BoxLayout(clockButtonsPanel, BoxLayout.PAGE_AXIS));
        clockButtonsPanel.add(Box.createVerticalGlue());
        clockButtonsPanel.add(buttonsClockPanel);

        clockButtonsPanel.add(Box.createVerticalGlue());

        clockButtonsPanel.add(speedupClockPanel);
        clockButtonsPanel.add(Box.createVerticalGlue());

        clockPanel.setLayout(new BoxLayout(clockPanel, BoxLayout.PAGE_AXIS));
        clockPanel.add(Box.createHorizontalGlue());
        dclock = new DigitalClock(clock);
        clockInnerPanel.add(dclock);
        clockInnerPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        clockPanel.add(clockInnerPanel);
        clockPanel.add(Box.createHorizontalGlue());
        clockPanel.add(clockButtonsPanel);
        clockPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(clockPanel);

        int numberOfExperienceLevels = this.applicationConfig.getNumberOfExperienceLevels();
        // The level box appears only when the config defines at least one level and allows the
        // level to be adjusted.
        if (numberOfExperienceLevels > 0 && this.applicationConfig.adjustExperienceLevel()) {
            //add drop down list box for experience level if defined in scenario config and adjust_level parameter is set to true
            for (int i = 0; i < numberOfExperienceLevels; i++) {
                experienceLevelBox.addItem(this.applicationConfig.getExperienceLevel(i));
            }

            // The starting selection is set before the listener is attached, so building the box
            // does not log a level change.
            experienceLevelBox.setSelectedIndex(this.applicationConfig.getExperienceLevel());
            experienceLevelPanel.add(experienceLevelBox);
            experienceLevelBox.addActionListener(this::actionPerformed);
            experienceLevelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            experienceLevelPanel.setLayout(new GridLayout(0, 1, 5, 0));
            experienceLevelPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.experience_level_border")));
            experienceLevelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(experienceLevelPanel);
        }

        // communication panel
        // one button for every story that is not the inbox
        int nrOfStories = scriptConfig.getScript().getNrStories();
        int nrButtons = nrOfStories;
        // The inbox story gets no button; it is reached through the inbox drop-down instead.
        if (scriptConfig.getScript().hasInbox()) {
            nrButtons--;
        }
        nrButtons = nrButtons - 1 + 1;

        if (nrButtons > 0) {
            storiesPanel.setLayout(new GridLayout(nrButtons, 0, 0, 5));
            storiesPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.communication_border")));

            // Walks every story, including the inbox story, but creates buttons only for the
            // others, so the button count matches nrButtons.
            for (int count = 0; count < nrOfStories; count++) {
                // fetch story
                Story currentStory = scriptConfig.getScript().getStory(count);

                if (!currentStory.isInbox()) {
                    label = currentStory.getTitle();
                    JButton messageButton = new JButton(label);

                    messageButton.addActionListener(this::actionPerformed);
                    tip = label;
                    messageButton.setToolTipText(tip);
                    storyButtons.put(messageButton, currentStory);
                    storiesPanel.add(messageButton);
                }
            }

            storiesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(storiesPanel);
        }
        // action panel
        label = messages.getString("WaterCoach.start_forecast");
        forecastButton.setText(label);
        forecastButton.setToolTipText(label);
        forecastButton.addActionListener(this::actionPerformed);
        actionsPanel.setLayout(new GridLayout(3, 1, 0, 5));
        actionsPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("WaterCoach.action_border")));
        actionsPanel.add(inbox);
        actionsPanel.add(forecastButton);
        actionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(actionsPanel);

        // Without a dictionary, the dictionary panel is never added to the frame and dictionaryBox
        // stays null.
        if (scriptConfig.getDictionary() == null) {
            dictionaryPanel.setVisible(true);
        } else {

            dictionary = scriptConfig.getDictionary();
            List words = dictionary.sortedWordList();

            // Item 0 is the localized dictionary label used as a prompt; the real words follow in
            // sorted order.
            dictionaryBox = new SteppedComboBox(new String[]{messages.getString("WaterCoach.dictionary")});
            for (int count = 0; count < words.size(); count++) {
                dictionaryBox.addItem(words.get(count));
            }
            dictionaryBox.setVisible(true);
            dictionaryBox.addActionListener(this::actionPerformed);
            dictionaryBox.setMaximumRowCount(5);

            dictionaryPanel.setLayout(new GridLayout(0, 1, 5, 0));
            dictionaryPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
            dictionaryPanel.add(dictionaryBox);
            dictionaryPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(dictionaryPanel);
        }

        // notes panel
        // add help scenario button
        stopScenario.setText(messages.getString("WaterCoach.stop_scenario"));
        helpScenarioButton.setText(messages.getString("WaterCoach.help_scenario"));
        helpScenarioButton.addActionListener(this::actionPerformed);
        stopScenario.addActionListener(this::actionPerformed);
        notesStopHelpPanel.setLayout(new GridLayout(3, 1, 0, 5));
        notesStopHelpPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));
        notesStopHelpPanel.add(helpScenarioButton);
        notesStopHelpPanel.add(stopScenario);
        notesStopHelpPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(notesStopHelpPanel);

        // Closing the window does nothing by itself; the listener below sends it through
        // stopScenario, where the user may cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                stopScenario();
            }
        });

        // Stacks all the panels added above vertically in the content pane.
        this.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.PAGE_AXIS));
        this.setIconImage(this.applicationConfig.getLogo());
        clock.addScript(scriptConfig.getScript());
        clock.addConfig(this.applicationConfig);

        // The inbox starts with only its label item and stays disabled until addItemToInbox adds a
        // real message.
        inbox.removeAllItems();
        inbox.addItem(messages.getString("WaterCoach.inbox"));
        inbox.setEnabled(false);
        inbox.removeActionListener(this::actionPerformed);
        inbox.addActionListener(this::actionPerformed);

        // With no forecast table the forecast button is disabled and forecastFrame stays null, so
        // its action branch cannot run.
        if (scriptConfig.getForecastTable() == null) {
            forecastButton.setEnabled(false);
        } else {
            this.forecastFrame = new ForecastFrame(this.applicationConfig, scriptConfig, clock, log);
        }
        // show display start as clock panel title
        Script currentScript = scriptConfig.getScript();
        Calendar starttime = currentScript.getDisplayStart();

        SimpleDateFormat sdf = this.applicationConfig.getDateFormat();
        // The clock panel title shows the script's display start, formatted in the script's time
        // zone.
        sdf.setTimeZone(currentScript.getTimeZone());
        String displayDay = sdf.format(starttime.getTime());

        clockPanel.setBorder(BorderFactory.createTitledBorder(displayDay));
        time = getDataStartTime(currentScript, gameRestartTime);
        log.write("Scenario started.");

        // define size of scenario frame
        setMaximumSize(maximumWindowSize);
        Dimension oDimension = this.getPreferredSize();
        String sTitle = (messages.getString("WaterCoach.scenario_frame_title"));
        // The preferred width is capped at 200, or padded by 20 pixels when narrower. For example,
        // a preferred width of 250 becomes 200, and one of 150 becomes 170.
        if (oDimension.width > maximumWindowSize.width) {
            oDimension.width = maximumWindowSize.width;
            setPreferredSize(oDimension);
        } else {
            setPreferredSize(new Dimension(oDimension.width + 20, oDimension.height));
        }

        setTitle(sTitle);
        this.pack();
        this.setResizable(false);
        this.setAlwaysOnTop(true);
        // The frame is packed but left hidden; the caller decides when to show it.
        setVisible(false);

        int maxX = (int) desktopBounds.getMaxX();
        int maxY = (int) desktopBounds.getMaxY();
        // Places the frame against the right edge of the screen and centres it vertically, never
        // above y = 1. For example, on a 1080-pixel-high screen a 600-pixel frame goes at y = 240.
        this.setLocation(maxX - getWidth(), Math.max(1, (maxY - getHeight()) / 2));
    }

    /**
     * Returns the script's data start unless restartTime lies in the half-open range from data
     * start to data stop. In that case the calendar from getDataStart is moved to restartTime. A
     * time equal to data stop, or the Long.MIN_VALUE sentinel, falls back to data start.
     */
    private Calendar getDataStartTime(Script script, long restartTime) {
        if (restartTime == Long.MIN_VALUE) {
            return script.getDataStart();
        } else if (restartTime < script.getDataStart().getTimeInMillis() || restartTime >= script.getDataStop().getTimeInMillis()) {
            return script.getDataStart();
        } else {
            Calendar calendar = script.getDataStart();
            calendar.setTimeInMillis(restartTime);
            return calendar;
        }
    }

    public long getGameRestartTime() {
        return gameRestartTime;
    }

    /**
     * Starts the scenario clock at the time chosen in the constructor, using the configured
     * speed-up rather than whatever the speed field shows.
     */
    public void startClock(){
        clock.start(time, applicationConfig.getTimeSpeedup());
    }

    /**
     * When no confirmation is configured, n stays 0 and the scenario stops right away. In the
     * dialog, option 0 is the confirm choice. Cancel, or closing the dialog (which returns -1),
     * keeps the scenario running and puts the frame back on top.
     */
    private void stopScenario() {

        int n = 0;
        if (applicationConfig.getDisplayConfirm()) {
            Object[] options = {messages.getString("WaterCoach.confirm_exit"), messages.getString("WaterCoach.cancel_exit")};

            n = JOptionPane.showOptionDialog(null,
                    messages.getString("WaterCoach.confirm_stop_scenario"),
                    messages.getString("WaterCoach.confirm_exit_title"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        }

        if (n == 0) {
            log.write("Scenario ended.");
            // The owner is told with a "closing" action command before dispose clears the
            // listener.
            if (dialogDisposedListener != null) {
                dialogDisposedListener.actionPerformed(
                        new ActionEvent(this, 0, "closing"));
            }
            dispose();
        } else {
            setAlwaysOnTop(true);
        }
    }

    /**
     * Adds a message to the inbox, prefixed with the current display time. The date, time and zone
     * prefix with its trailing space is what the inbox branch of actionPerformed strips off again,
     * so the two formats must stay in step. The popup is widened to the combo box's preferred
     * width so long entries are not cut off.
     */
    public void addItemToInbox(String item) {
        Locale locale = this.applicationConfig.getLocale();
        SimpleDateFormat inboxDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z ", locale);
        inboxDateFormat.setTimeZone(scriptConfig.getScript().getTimeZone());
        String dateInbox = inboxDateFormat.format(clock.getDisplayTime().getTime());
        String itemToInbox = dateInbox + item;
        inbox.addItem(itemToInbox);
        Dimension comboBoxDimension = inbox.getPreferredSize();

        inbox.setPopupWidth(comboBoxDimension.width);
        inbox.setEnabled(true);

    }

    /**
     * One dispatcher for every control, matched by source identity. Any source not matched earlier
     * is taken to be a story button.
     */
    private void actionPerformed(ActionEvent e) {
        if (e.getSource() == pauseScenario) {

            // Toggles between paused and running. It stops or resumes both the scenario clock and
            // the digital clock face, and swaps the button icons to show the action the next click
            // will perform.
            if (isPaused) {
                log.write("Scenario resumed.");
                clock.resume();
                dclock.start();

                isPaused = false;
                pauseScenario.setIcon(iconPause);
                pauseScenario.setPressedIcon(iconPauseDown);
            } else {
                log.write("Scenario paused.");
                clock.stop();
                dclock.stop();
                isPaused = true;
                pauseScenario.setIcon(iconPlay);
                pauseScenario.setPressedIcon(iconPlayDown);
            }
        } else if (e.getSource() == clockSet) {
            clockSetFrame.setVisibility(true);
            log.write("Clock adjustment frame activated.");
        } else if (e.getSource() == fastBackward) {
            // An empty speed field counts as 1, so backward gives 0 and forward gives 2. Otherwise
            // the value moves down or up by one and the clock gets the new number.
            if (speedup.getText().isEmpty()) {
                speedup.setText("1");
            }
            speedup.setText((Integer.parseInt(speedup.getText()) - 1) + "");
            clock.setSpeedup(Integer.parseInt(speedup.getText()));
        } else if (e.getSource() == fastForward) {
            if (speedup.getText().isEmpty()) {
                speedup.setText("1");
            }
            speedup.setText((Integer.parseInt(speedup.getText()) + 1) + "");
            clock.setSpeedup(Integer.parseInt(speedup.getText()));
        } else if (e.getSource() == speedup) {
            if (speedup.getText().isEmpty()) {
                speedup.setText("1");
            }
            clock.setSpeedup(Integer.parseInt(speedup.getText()));
        } else if (e.getSource() == stopScenario) {
            stopScenario();
        } else if (e.getSource() == helpScenarioButton) {
            try {
                Desktop.getDesktop().browse(new URI("http://wiki.example/display/EAT/Education+and+Training"));

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, messages.getString("WaterCoach.browser_not_found"), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (e.getSource() == nextEvent) {
            // Jumps the simulation to the script's next event after the current clock time. It
            // sets the clock, pushes the new time to the FEWS system time and redraws the digital
            // clock face.
            Calendar clockTime = clock.getTime(); 
            Date nextTime = scriptConfig.getScript().getNextEventTime(clockTime).getTime();
            logger.debug(clockTime.getTime() + "  Continuing to next event  " + nextTime);
            log.write("Jumping to next event; setting simulation time to " + log.getLogEntryFormat().format(nextTime));
            clockTime.setTime(nextTime);
            clock.setTime(clockTime);
            clock.updateFewsSystemTime();
            dclock.updateFace();
        } else if (e.getSource() == inbox) {
            String firstLine = (String) inbox.getSelectedItem();
            log.write("Inbox action '" + firstLine + "' selected.");

            // The label item needs no stripping. For an inbox entry, the first three
            // whitespace-separated tokens are the date, time and zone written by addItemToInbox.
            // For example, an entry for item "Call operator" splits into date, time, zone, "Call",
            // "operator" and is rebuilt as "Call operator". Runs of spaces inside the item become
            // single spaces.
            if (!firstLine.equalsIgnoreCase(messages.getString("WaterCoach.inbox"))) {
                // strip the date, time and time zone prefix added by addItemToInbox
                String lineItems[] = firstLine.split("\\s+");

                firstLine = lineItems[3];
                for (int count = 4; count < lineItems.length; count++) {
                    firstLine = firstLine + " " + lineItems[count];
                }
            }
            if (firstLine != null) {
                if (!firstLine.equalsIgnoreCase(messages.getString("WaterCoach.inbox"))) {
                    scriptConfig.getScript().executeInbox(firstLine);
                }
            }

            // Resetting to the label item fires another action event. It comes back here, only
            // logs the label and runs nothing.
            if (inbox.getItemCount() > 0) {
                inbox.setSelectedIndex(0);
            }

        } else if (e.getSource() == forecastButton) {
            // The forecast table is saved before the frame is shown.
            forecastFrame.saveTable();
            forecastFrame.setVisibility(true);
            log.write("Forecast frame activated.");
        } else if (e.getSource() == experienceLevelBox) {
            // set experience level from combo box
            int i = experienceLevelBox.getSelectedIndex();
            String level = this.applicationConfig.getExperienceLevel(i);
            this.applicationConfig.setExperienceLevel(i);

            log.write("Experience level set to '" + level + "'.");

        } else if (e.getSource() == dictionaryBox) {
            String selectedWord = (String) dictionaryBox.getSelectedItem();
            log.write("Dictionary button activated.");
            // Index 0 is the prompt label, so only a real word opens a dictionary entry. The box
            // is then reset to the label, ready for the next lookup.
            if (dictionaryBox.getSelectedIndex() > 0) {
                log.write("The following word selected: '" + selectedWord + "'.");
                dictionary.showEntry(selectedWord);
            }

            if (dictionaryBox.getItemCount() > 0) {
                dictionaryBox.setSelectedIndex(0);
            }
        } else {
            // Any source not matched above is taken to be a story button. Its story runs, and the
            // log records the message frames the story now shows.
            JButton selectedButton = (JButton) e.getSource();
            Story buttonStory = storyButtons.get(selectedButton);
            buttonStory.execute();
            List containedMessages = buttonStory.getActiveFrameTitles();
            log.write("Story button '" + buttonStory.getTitle() + "' activated; messages " + containedMessages + " shown.");
        }
    }

    @Override
    public void dispose() {   
        dialogDisposedListener = null;
        log.close();
        clock.stop();
        clock.dispose();
        dclock.dispose();
        clockSetFrame.dispose();
        if (forecastFrame != null) {
            forecastFrame.dispose();
        }
        EventQueue.invokeLater(() -> environment.setWaterCoachMode(false));
        super.dispose();
    }
}
