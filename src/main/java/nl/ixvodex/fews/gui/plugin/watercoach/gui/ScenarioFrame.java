/*
 * Builds and runs the always-on-top control window for a water coach scenario: a digital clock
 * with pause, next-event, clock-set and speed buttons, an optional experience-level chooser, one
 * button per story, an inbox combo box, a forecast button, an optional dictionary, and help and
 * stop buttons. The constructor loads the script configuration, creates the shared Clock and Log,
 * and hands them to the clock-set and forecast subframes. It leaves the frame hidden, so the
 * caller must show it and call startClock separately. One private actionPerformed handler,
 * dispatching on the event source, receives every button and combo box event. Closing or stopping
 * notifies the disposal listener, and dispose releases the clock, log and subframes before
 * switching the environment out of water coach mode.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.gui;

import java.awt.Component;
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
import java.util.TimeZone;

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
import javax.swing.border.TitledBorder;
import javax.swing.text.PlainDocument;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Clock;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Dictionary;
import nl.ixvodex.fews.gui.plugin.watercoach.system.MultipleSystemMember;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Script;
import nl.ixvodex.fews.gui.plugin.watercoach.system.ScriptConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.system.Story;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.Log;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Swing frame that owns the scenario's Clock, Log and subframes for as long as the scenario runs.
 */
public class ScenarioFrame extends JDisposableFrame {

    private final FewsEnvironment environment;

    /**
     * Told once that the scenario is closing; dispose sets it to null, so stopScenario must notify
     * it before disposing.
     */
    private ActionListener dialogDisposedListener = null;

    // The following application objects need to survive untill dispose of this class happens.
    // Therefore we store them here
    private final ApplicationConfig applicationConfig;

    private ScriptConfig scriptConfig=null;

    private final Log log;

    private ForecastFrame forecastFrame=null;

    /**
     * Long.MIN_VALUE means no restart time was supplied, and getDataStartTime then falls back to
     * the script's data start.
     */
    private long gameRestartTime=Long.MIN_VALUE;

    private final JPanel clockPanel = new JPanel();

    private final JPanel clockInnerPanel = new JPanel();

    private final JPanel clockButtonsPanel = new JPanel ();

    private final Clock clock;

    private final DigitalClock dclock;

    /**
     * Replaced in the constructor by the computed data start time, which startClock hands to the
     * clock.
     */
    private FastGregorianCalendar time = FastGregorianCalendar.getInstance(
            TimeZone.getDefault(), Locale.getDefault(), null);

    private final JButton pauseScenario = new JButton();

    private ImageIcon iconPause, iconPlay, iconPauseDown, iconPlayDown;

    /**
     * Tracks which of the two states the pause button is toggling between, and so which icon pair
     * it shows.
     */
    private boolean isPaused = false;

    private final JButton nextEvent = new JButton();

    private final ClockSetFrame clockSetFrame;

    private final JButton clockSet = new JButton();

    private final JButton fastForward = new JButton();

    private final JButton fastBackward = new JButton();

    private final JTextField speedup = new JTextField();

    private final JPanel experienceLevelPanel = new JPanel();

    private final JComboBox experienceLevelBox = new JComboBox();

    private final JPanel storiesPanel = new JPanel();

    /**
     * Maps each story button to its story so the fall-through branch of actionPerformed can find
     * the story to run.
     */
    private final Map<JButton, Story> storyButtons = new HashMap<JButton, Story>();

    private final JPanel actionsPanel = new JPanel();

    /**
     * Gives the inbox box an initial model; the constructor clears it and puts in the localized
     * inbox header instead.
     */
    String[] dummy = {""};

    private final SteppedComboBox inbox=new SteppedComboBox(dummy);

    private final JButton forecastButton= new JButton();

    private final JPanel notesStopHelpPanel = new JPanel();

    private final JButton stopScenario= new JButton();

    private final JButton helpScenarioButton= new JButton();

    private SteppedComboBox dictionaryBox;

    private final JPanel dictionaryPanel= new JPanel();

    private Dictionary dictionary;

    /**
     * Used as minimum, preferred and maximum size so that BoxLayout keeps the small clock buttons
     * and speed field at exactly 40 by 25 pixels.
     */
    private final Dimension smallButtonSize = new Dimension(40, 25);

    private static final Logger logger = LogManager.getLogger();
    /**
     * Long.MIN_VALUE marks that the next-event button has not been clicked yet, so the first click
     * is never throttled.
     */
    private long lastClickTime = Long.MIN_VALUE;

    /**
     * Builds the whole window in order: script config, then clock and log, then the clock buttons,
     * which depend on the config flags, then the optional panels, then the layout. A ScriptConfig
     * failure resets water coach mode and is rethrown with a localized message, with the cause
     * kept.
     */
    public ScenarioFrame(FewsEnvironment environment,
                         ApplicationConfig applicationConfig,
                         ActionListener dialogDisposedListener,
                         long gameRestartTime,
                         MultipleSystemMember member) throws Exception {
        this.environment = environment;
        // Clock controls are usable only with an embedded data source and when this member is
        // standalone (NONE) or the master; otherwise they are shown disabled.
        boolean authorize = environment.getDataSource().isEmbedded() && (member == MultipleSystemMember.NONE || member.isMaster());
        if (dialogDisposedListener == null) {
            throw new IllegalArgumentException("dialogDisposedListener == null");
        }
        // Queued on the event thread; the failure path and dispose queue the matching switch back
        // to false.
        EventQueue.invokeLater(() -> this.environment.setWaterCoachMode(true));
        this.dialogDisposedListener = dialogDisposedListener;

        this.gameRestartTime = gameRestartTime;

        this.applicationConfig = applicationConfig;
        Rectangle primaryScreenBounds = GraphicsEnvironment
                .getLocalGraphicsEnvironment()
                .getDefaultScreenDevice()
                .getDefaultConfiguration()
                .getBounds();

        // Everything after this depends on the script config, so a failure here must end
        // construction before any clock or log is created.
        try {
            this.scriptConfig=new ScriptConfig(environment, this.applicationConfig, this);
        } catch (Exception e) {
            EventQueue.invokeLater(() -> this.environment.setWaterCoachMode(false));
            String errorMessage;
            errorMessage=Messages.get(
                    "WaterCoach.file_not_found");

            throw new Exception(errorMessage, e);
        }

        // The clock draws into clockPanel and is shared with the log, the digital clock, the
        // clock-set frame and the forecast frame.
        this.clock=new Clock(this.clockPanel, environment,
                this.applicationConfig.getSelectedScenario(),
                this.applicationConfig.getSelectedScript(), member, scriptConfig.getScript());
        // Log entries carry the user name and are stamped using the shared clock.
        this.log=new Log(this.scriptConfig, this.applicationConfig.getUserName(), this.clock);

        JPanel buttonsDum=new JPanel();
        buttonsDum.setLayout(new BoxLayout(buttonsDum, BoxLayout.LINE_AXIS));
        buttonsDum.add(Box.createHorizontalGlue());

        //create the buttons to control the clock
        if (this.applicationConfig.hasPause()) {
            // Each icon is loaded from a resource next to this class and scaled to 15 by 15; the
            // "Down" variants serve as pressed icons.
            this.iconPause=new ImageIcon(getClass().getResource("images/pause.png"));
            Image iconPauseImage = this.iconPause.getImage() ;
            Image iconPauseImg = iconPauseImage.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            this.iconPause=new ImageIcon(iconPauseImg);
            this.iconPauseDown=new ImageIcon(getClass().getResource("images/pauseDown.png"));
            iconPauseImage = this.iconPauseDown.getImage() ;
            iconPauseImg = iconPauseImage.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            this.iconPauseDown=new ImageIcon(iconPauseImg);
            this.iconPlay=new ImageIcon(getClass().getResource("images/play.png"));
            Image iconPlayImage = this.iconPlay.getImage() ;
            Image iconPlayImg = iconPlayImage.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            this.iconPlay=new ImageIcon(iconPlayImg);
            this.iconPlayDown=new ImageIcon(getClass().getResource("images/playDown.png"));
            iconPlayImage = this.iconPlayDown.getImage() ;
            iconPlayImg = iconPlayImage.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            this.iconPlayDown=new ImageIcon(iconPlayImg);
            this.pauseScenario.setIcon(iconPause);
            this.pauseScenario.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.pauseScenario.addActionListener(this::actionPerformed);
            this.pauseScenario.setMaximumSize(smallButtonSize);
            this.pauseScenario.setPreferredSize(smallButtonSize);
            this.pauseScenario.setMinimumSize(smallButtonSize);
            this.pauseScenario.setContentAreaFilled(false);
            // Only added to the row when the config enables pause; the button is then disabled for
            // non-authorized members.
            this.pauseScenario.setEnabled(authorize);
            buttonsDum.add(this.pauseScenario);
        }

        if (this.applicationConfig.hasNext()) {
            ImageIcon icon=new ImageIcon(getClass().getResource("images/next.png"));
            Image iconImage = icon.getImage() ;
            Image iconImg = iconImage.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            icon=new ImageIcon(iconImg);
            ImageIcon icon2=new ImageIcon(getClass().getResource("images/nextDown.png"));
            Image icon2Image = icon2.getImage() ;
            Image icon2Img = icon2Image.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            icon2=new ImageIcon(icon2Img);
            this.nextEvent.setIcon(icon);
            this.nextEvent.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.nextEvent.addActionListener(this::actionPerformed);
            this.nextEvent.setMaximumSize(smallButtonSize);
            this.nextEvent.setPreferredSize(smallButtonSize);
            this.nextEvent.setMinimumSize(smallButtonSize);
            this.nextEvent.setContentAreaFilled(false);
            nextEvent.setPressedIcon(icon2);
            nextEvent.setEnabled(authorize);
            buttonsDum.add(this.nextEvent);
        }

        //clockSetFrame needs objects like clock, log and config
        this.clockSetFrame= new ClockSetFrame(this.applicationConfig, this.scriptConfig, this.clock, this.log);

        if (this.applicationConfig.hasSet()) {
            ImageIcon icon=new ImageIcon(getClass().getResource("images/wrench.png"));
            Image iconImage = icon.getImage() ;
            Image iconImg = iconImage.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            icon=new ImageIcon(iconImg);
            ImageIcon icon2=new ImageIcon(getClass().getResource("images/wrenchDown.png"));
            Image icon2Image = icon2.getImage() ;
            Image icon2Img = icon2Image.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            icon2=new ImageIcon(icon2Img);
            this.clockSet.setIcon(icon);
            this.clockSet.setPressedIcon(icon2);
            this.clockSet.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.clockSet.addActionListener(this::actionPerformed);
            this.clockSet.setMaximumSize(smallButtonSize);
            this.clockSet.setPreferredSize(smallButtonSize);
            this.clockSet.setMinimumSize(smallButtonSize);
            this.clockSet.setContentAreaFilled(false);
            clockSet.setEnabled(authorize);
            buttonsDum.add(this.clockSet);
        }

        buttonsDum.add(Box.createHorizontalGlue());

        // panel holding the fast backward/forward buttons and the speedup field in one horizontal line
        JPanel fastButtons = new JPanel();
        fastButtons.setLayout(new BoxLayout (fastButtons, BoxLayout.LINE_AXIS));
        if (this.applicationConfig.hasFastForwardBackward()) {
            ImageIcon icon=new ImageIcon(getClass().getResource("images/fast-backward.png"));
            Image iconImage = icon.getImage();
            Image iconImg = iconImage.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            icon=new ImageIcon(iconImg);
            ImageIcon icon2=new ImageIcon(getClass().getResource("images/fast-backwardDown.png"));
            Image icon2Image = icon2.getImage();
            Image icon2Img = icon2Image.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            icon2=new ImageIcon(icon2Img);
            fastBackward.setIcon(icon);
            fastBackward.setPressedIcon(icon2);
            fastBackward.setAlignmentX(Component.CENTER_ALIGNMENT);
            fastBackward.addActionListener(this::actionPerformed);
            fastBackward.setMaximumSize(smallButtonSize);
            fastBackward.setPreferredSize(smallButtonSize);
            fastBackward.setMinimumSize(smallButtonSize);
            fastBackward.setContentAreaFilled(false);
            fastBackward.setEnabled(authorize);
            fastButtons.add(Box.createHorizontalGlue());
            fastButtons.add(fastBackward);
            speedup.setMaximumSize(smallButtonSize);
            speedup.setPreferredSize(smallButtonSize);
            speedup.setMinimumSize(smallButtonSize);
            speedup.setHorizontalAlignment(JTextField.CENTER);
            // Non-authorized members see an empty speed field; the speed handlers treat empty text
            // as 1 before changing it.
            String text = authorize ? String.valueOf(this.applicationConfig.getTimeSpeedup()) : "";
            speedup.setText(text);
            speedup.setEnabled(authorize);
            // Limits the field to integer input so that the Integer.parseInt calls in
            // actionPerformed get digits.
            WaterCoachUtils.installIntDocFilter((PlainDocument)speedup.getDocument());
            speedup.addActionListener(this::actionPerformed);
            fastButtons.add(speedup);
            icon=new ImageIcon(getClass().getResource("images/fast-forward.png"));
            iconImage = icon.getImage();
            iconImg = iconImage.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            icon=new ImageIcon(iconImg);
            icon2=new ImageIcon(getClass().getResource("images/fast-forwardDown.png"));
            icon2Image = icon2.getImage();
            icon2Img = icon2Image.getScaledInstance(15, 15,  java.awt.Image.SCALE_SMOOTH);
            icon2=new ImageIcon(icon2Img);
            fastForward.setIcon(icon);
            fastForward.setPressedIcon(icon2);
            fastForward.setAlignmentX(Component.CENTER_ALIGNMENT);
            fastForward.addActionListener(this::actionPerformed);
            fastForward.setMaximumSize(smallButtonSize);
            fastForward.setPreferredSize(smallButtonSize);
            fastForward.setMinimumSize(smallButtonSize);
            fastForward.setContentAreaFilled(false);
            fastForward.setEnabled(authorize);
            fastButtons.add(fastForward);
            fastButtons.add(Box.createHorizontalGlue());
        }

        // Stacks the pause/next/set row above the fast backward/speed/forward row, with vertical
        // glue keeping them centred.
        this.clockButtonsPanel.setLayout(new BoxLayout(clockButtonsPanel,BoxLayout.PAGE_AXIS));
        this.clockButtonsPanel.add(Box.createVerticalGlue());
        this.clockButtonsPanel.add(buttonsDum);
        this.clockButtonsPanel.add(Box.createVerticalGlue());
        this.clockButtonsPanel.add(fastButtons);
        this.clockButtonsPanel.add(Box.createVerticalGlue());

        // The clock panel stacks the digital clock face above the button rows.
        this.clockPanel.setLayout(new BoxLayout(this.clockPanel,BoxLayout.PAGE_AXIS));
        this.clockPanel.add(Box.createHorizontalGlue());
        this.dclock= new DigitalClock(clock);
        this.clockInnerPanel.add(this.dclock);
        this.clockInnerPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.clockPanel.add(this.clockInnerPanel);
        this.clockPanel.add(Box.createHorizontalGlue());
        this.clockPanel.add(this.clockButtonsPanel);

        this.clockPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        super.add(this.clockPanel);

        int nrexperLevel=this.applicationConfig.getNumberOfExperienceLevels();
        // The chooser appears only when levels are configured and the config allows changing them
        // at run time.
        if(nrexperLevel>0 && this.applicationConfig.adjustExperienceLevel())    {
            for(int i=0; i<nrexperLevel; i++)   {
                this.experienceLevelBox.addItem(this.applicationConfig.getExperienceLevel(i));
            }
            // Preselects the level currently stored in the config, so its index must fall within
            // the list just filled.
            this.experienceLevelBox.setSelectedIndex(this.applicationConfig.getExperienceLevel());
            this.experienceLevelPanel.add(this.experienceLevelBox);
            this.experienceLevelBox.addActionListener(this::actionPerformed);
            this.experienceLevelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.experienceLevelPanel.setLayout(new GridLayout(0, 1, 5,0));
            TitledBorder titledBorder = BorderFactory.createTitledBorder(Messages.get(
                    "WaterCoach.experience_level_border"));
            this.experienceLevelPanel.setBorder(titledBorder);
            this.experienceLevelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            super.add(this.experienceLevelPanel);
        }

        int nrStories=this.scriptConfig.getScript().getNrStories();
        // the inbox story gets no button
        int nrButtons=nrStories;
        // The inbox story is driven through the inbox combo box, so it gets no button; for
        // example, 4 stories including an inbox give 3 buttons.
        if (this.scriptConfig.getScript().hasInbox()) --nrButtons;
        int nrtemp=nrButtons-1;
        if(nrButtons>0)  {
            // The row count nrtemp+1 equals nrButtons and the column count is 0, giving one column
            // with a row for each story button, e.g. 3 rows for 3 buttons.
            this.storiesPanel.setLayout(new GridLayout(((nrtemp)+1), 0,0, 5));
            TitledBorder mainBorder = BorderFactory.createTitledBorder(Messages.get(
                    "WaterCoach.communication_border"));
            this.storiesPanel.setBorder(mainBorder);

            for(int storyId=0; storyId<nrStories; storyId++)    {
                Story pst=this.scriptConfig.getScript().getStory(storyId);
                // Skips the inbox story so button count and grid rows agree.
                if (!pst.isInbox()) {
                    String buttonTxt=pst.getTitle();
                    JButton pmb=new JButton(buttonTxt);
                    pmb.addActionListener(this::actionPerformed);
                    pmb.setToolTipText(buttonTxt);
                    this.storyButtons.put(pmb, pst);
                    this.storiesPanel.add(pmb);
                }
            }
            this.storiesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            super.add(this.storiesPanel);
        }

        String buttonFcastTxt = Messages.get("WaterCoach.start_forecast");
        this.forecastButton.setText(buttonFcastTxt);
        this.forecastButton.setToolTipText(buttonFcastTxt);
        this.forecastButton.addActionListener(this::actionPerformed);

        this.actionsPanel.setLayout(new GridLayout(3,1,0,5));
        TitledBorder titledBorder= BorderFactory.createTitledBorder(Messages.get(
                "WaterCoach.action_border"));
        this.actionsPanel.setBorder(titledBorder);
        this.actionsPanel.add(this.inbox);
        this.actionsPanel.add(this.forecastButton);
        this.actionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        super.add(this.actionsPanel);

        // Without a dictionary, dictionaryBox stays null and no dictionary panel is added to the
        // frame.
        if (this.scriptConfig.getDictionary()==null) {
            dictionaryPanel.setVisible(true);
        } else {
            this.dictionary = this.scriptConfig.getDictionary();
            List<String> sortedList=this.dictionary.sortedWordList();
            // Index 0 holds the localized header and the sorted words follow, so the handler
            // treats only indices above 0 as a chosen word.
            dictionaryBox = new SteppedComboBox(new String[] {(Messages.get("WaterCoach.dictionary"))});
            for(int i=0; i<sortedList.size(); ++i)  {
                dictionaryBox.addItem(sortedList.get(i));
            }

            dictionaryBox.setVisible(true);
            dictionaryBox.addActionListener(this::actionPerformed);

            this.dictionaryBox.setMaximumRowCount(5);
            this.dictionaryPanel.setLayout(new GridLayout(0,1,5,0));
            this.dictionaryPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));  //top, left, bottom, right
            this.dictionaryPanel.add(this.dictionaryBox);
            this.dictionaryPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            this.add(dictionaryPanel);
        }

        MnemonicUtils.setTextAndMnemonic(this.stopScenario, Messages.get("WaterCoach.stop_scenario"));
        MnemonicUtils.setTextAndMnemonic(this.helpScenarioButton, Messages.get("WaterCoach.help_scenario"));
        this.helpScenarioButton.addActionListener(this::actionPerformed);
        this.stopScenario.addActionListener(this::actionPerformed);
        this.notesStopHelpPanel.setLayout(new GridLayout(3,1,0,5));
        this.notesStopHelpPanel.setBorder(BorderFactory.createEmptyBorder(10, 4, 4, 4));  //top, left, bottom, right
        this.notesStopHelpPanel.add(this.helpScenarioButton);
        this.notesStopHelpPanel.add(this.stopScenario);
        this.notesStopHelpPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        super.add(this.notesStopHelpPanel);

        // Set behaviour for clicking on closing button to 'do nothing'
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // Closing the window runs the same confirm-and-stop path as the stop button, because the
        // default close operation does nothing.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)  {
                stopScenario();
            }
        });

        // Every panel added above is stacked vertically in the order it was added.
        super.setLayout(new BoxLayout(super.getContentPane(), BoxLayout.PAGE_AXIS));

        this.setIconImage(this.applicationConfig.getLogo());

        // Resets the inbox to just its header and disables it until addItemToInbox puts in the
        // first message.
        this.clock.addConfig(this.applicationConfig);
        this.inbox.removeAllItems();
        this.inbox.addItem(Messages.get("WaterCoach.inbox"));
        this.inbox.setEnabled(false);
        this.inbox.removeActionListener(this::actionPerformed);
        this.inbox.addActionListener(this::actionPerformed);
        // The forecast frame exists only when a forecast table is configured; otherwise the button
        // is disabled, which keeps forecastFrame non-null whenever it can be clicked.
        if(this.scriptConfig.getForecastTable()!=null)  {
            this.forecastFrame=new ForecastFrame(this.applicationConfig, this.scriptConfig, this.clock, this.log);
        } else this.forecastButton.setEnabled(false);

        Script script=this.scriptConfig.getScript();
        Calendar dispTime=script.getDisplayStart();

        SimpleDateFormat dateFormat = this.applicationConfig.getDateFormat();
        // The clock border shows the script's display start, formatted in the script's time zone.
        dateFormat.setTimeZone(script.getTimeZone());
        String timeTxt = dateFormat.format(dispTime.getTime());
        clockPanel.setBorder(BorderFactory.createTitledBorder(timeTxt));
        // Must follow the script load, since the start time is limited to the script's data
        // period.
        this.time=getDataStartTime(script, this.gameRestartTime);

        this.log.write("Scenario started.");
        this.setTitle(Messages.get("WaterCoach.scenario_frame_title"));
        this.pack();

        this.setResizable(false);
        this.setAlwaysOnTop(true);
        // Left hidden on purpose; showing the frame and calling startClock are up to the caller.
        this.setVisible(false);

        SwingUtils.ensureTitleFits(this);

        // Places the frame against the right edge of the primary screen, vertically centred but
        // never above y=1; e.g. a 1920 by 1080 screen and a 300 by 600 frame give x=1620, y=240.
        this.setLocation(
                (int)primaryScreenBounds.getMaxX() - this.getWidth(),
                Math.max(1, ((int)primaryScreenBounds.getMaxY() - this.getHeight())/2)
        );
    }

    /**
     * Picks where the simulation starts: the restart time if given and within [data start, data
     * stop), else the data start. E.g. with data 00:00 to 12:00, a restart at 06:00 is used, while
     * 12:00 or the Long.MIN_VALUE sentinel yields 00:00.
     */
    private FastGregorianCalendar getDataStartTime(Script script, long gameRestartTime) {
        if(gameRestartTime == Long.MIN_VALUE){
            return script.getDataStart();
        } else {
            // The upper bound is exclusive, so a restart exactly at data stop is rejected.
            if(gameRestartTime >= script.getDataStart().getTimeInMillis() &&
                    gameRestartTime < script.getDataStop().getTimeInMillis() ){
                FastGregorianCalendar dataStart = script.getDataStart();
                dataStart.setTimeInMillis(gameRestartTime);
                return dataStart;
            } else
                //If game restart time is not within limits, do not use it.
                return script.getDataStart();
        }
    }

    public long getGameRestartTime() {
        return this.gameRestartTime;
    }

    /**
     * Starts the shared clock at the computed start time with the configured speedup; the
     * constructor does not call this.
     */
    public void startClock(){
        this.clock.start(time, this.applicationConfig.getTimeSpeedup());
    }

    /**
     * Stops the scenario after optional confirmation: logs the end, notifies the disposal
     * listener, then disposes the frame.
     */
    private void stopScenario()   {
        // Defaults to OK so the scenario stops at once when confirmation is turned off.
        int decideToDispose = JOptionPane.OK_OPTION ;
        if (this.applicationConfig.getDisplayConfirm()) {
            Object[] options = {Messages.get("WaterCoach.confirm_exit"),
                    Messages.get("WaterCoach.cancel_exit")};
            decideToDispose = JOptionPane.showOptionDialog(
                    null, Messages.get("WaterCoach.confirm_stop_scenario"),
                    Messages.get("WaterCoach.confirm_exit_title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        }
        // The confirm option is options[0], which returns 0 and so equals OK_OPTION; cancelling or
        // closing the dialog keeps the frame and restores always-on-top.
        if (decideToDispose == JOptionPane.OK_OPTION) {
            this.log.write("Scenario ended.");
            // Must come before dispose, because dispose clears this listener.
            if (this.dialogDisposedListener != null) this.dialogDisposedListener.actionPerformed(new ActionEvent(this, 0, "closing"));
            this.dispose();
        } else this.setAlwaysOnTop(true);
    }

    //here we can add a message to the combobox
    public void addItemToInbox(String mess) {
        // Prefixes each message with the simulated display time, formatted in the config locale
        // and the script time zone.
        Locale loc = this.applicationConfig.getLocale();
        // The pattern yields exactly three whitespace-separated tokens (date, time, zone) plus a
        // trailing space; the inbox handler strips these three tokens to get the message back.
        SimpleDateFormat logEntry = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z ", loc);

        Script script=this.scriptConfig.getScript();
        logEntry.setTimeZone(script.getTimeZone());

        String mes2inbox=logEntry.format(this.clock.getDisplayTime().getTime())+mess;
        this.inbox.addItem(mes2inbox);

        //Adjust the popupWidth to the content of the inbox
        Dimension size = this.inbox.getPreferredSize();
        // Widens the popup to the box's preferred width so long messages show in full.
        this.inbox.setPopupWidth(size.width);
        this.inbox.setEnabled(true);
    }

    /**
     * Single dispatcher for every control, chosen by comparing the event source with each field;
     * any source not matched is taken to be a story button.
     */
    private void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.pauseScenario) {
            // Toggles both the simulation clock and the digital face, then swaps the icon pair so
            // the button shows the opposite action.
            if (this.isPaused) {
                this.log.write("Scenario resumed.");
                this.clock.resume();
                this.dclock.start();
                this.isPaused = false;
                this.pauseScenario.setIcon(this.iconPause);
                this.pauseScenario.setPressedIcon(this.iconPauseDown);
            } else {
                this.log.write("Scenario paused.");
                this.clock.stop();
                this.dclock.stop();
                this.isPaused = true;
                this.pauseScenario.setIcon(this.iconPlay);
                this.pauseScenario.setPressedIcon(this.iconPlayDown);
            }
        } else if (e.getSource() == this.clockSet) {
            this.clockSetFrame.setVisibility(true);
            this.log.write("Clock adjustment frame activated.");
        } else if (e.getSource() == this.fastBackward) {
            // Empty text counts as 1, so backward from an empty field gives 0 and forward gives 2.
            if(this.speedup.getText().isEmpty()) this.speedup.setText("1");
            // Steps the displayed speed by one and passes the same parsed value to the clock; e.g.
            // "3" becomes "2".
            this.speedup.setText("" + (Integer.parseInt(this.speedup.getText()) - 1));
            this.clock.setSpeedup(Integer.parseInt(this.speedup.getText()));
        } else if (e.getSource() == this.fastForward) {
            if(this.speedup.getText().isEmpty()) this.speedup.setText("1");
            this.speedup.setText(""+(Integer.parseInt(this.speedup.getText())+1));
            this.clock.setSpeedup(Integer.parseInt(this.speedup.getText()));
        } else if (e.getSource() == this.speedup) {
            // Enter in the speed field applies the typed value directly.
            if(this.speedup.getText().isEmpty()) this.speedup.setText("1");
            this.clock.setSpeedup(Integer.parseInt(this.speedup.getText()));
        }  else if (e.getSource() == this.stopScenario) {
            stopScenario();
        } else if (e.getSource() == this.helpScenarioButton) {
            URI uri = null;
            try {
                uri = new URI("https://docs.example/display/FEWSDOC/Water+Coach");
                SwingUtils.browse(uri);
            } catch (Exception helpFileException) {
                JOptionPane.showMessageDialog(this, Messages.get("WaterCoach.browser_not_found"), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } else if (e.getSource() == this.nextEvent) {
            // To prevent pressing the "step" button multiple times too fast:
            // ignore clicks which follow too quickly on the previous one.
            long currentTime = System.currentTimeMillis();
            // Starts large so the first click always passes the 500 ms check below.
            long timeElapsed = Integer.MAX_VALUE;
            if (lastClickTime != Long.MIN_VALUE){
                timeElapsed =  currentTime - lastClickTime;
            }
            // Updated before the check, so a click that is ignored still restarts the 500 ms
            // window.
            lastClickTime = currentTime;
            // Clicks 500 ms or less after the previous click are ignored; e.g. clicks at 0, 300
            // and 900 ms run the first and third only.
            if (timeElapsed <= 500L) return;

            //jump to the time of the next event
            FastGregorianCalendar currentDate=this.clock.getTime();
            // Asks the script for the first event after the current simulated time, then moves the
            // clock there.
            Date nextDate=this.scriptConfig.getScript().getNextEventTime(currentDate).getTime();
            logger.debug(currentDate.getTime() +"  Continuing to next event  "+ nextDate);
            this.log.write("Jumping to next event; setting simulation time to "+this.log.getLogEntryFormat().format(nextDate));
            // Edits the calendar returned by the clock and sets it back, then pushes the new time
            // to the FEWS system and redraws the face at once.
            currentDate.setTime(nextDate);
            this.clock.setTime(currentDate);
            this.clock.updateFewsSystemTime();
            this.dclock.updateFace();
        } else if (e.getSource() == this.inbox) {
            String option=(String)this.inbox.getSelectedItem();
            this.log.write("Inbox action '"+option+"' selected.");
            String message=option;
            // An item looks like "date time zone message"; splitting on whitespace and rejoining
            // tokens from index 3 recovers the message, e.g. "... CET Open sluice" yields "Open
            // sluice" with single spaces.
            String[] splitLine=option.split("\\s+");
            if(!message.equalsIgnoreCase(Messages.get("WaterCoach.inbox")))    {
                // The zone abbreviation must be one token for index 3 to be the first message
                // word.
                option=splitLine[3];
                for(int i=4;i<splitLine.length;i++) {
                    option+=" "+splitLine[i];
                }
            }
            // Selecting the header item runs nothing; any other item runs the matching inbox
            // action in the script.
            if (option != null && !option.equalsIgnoreCase(Messages.get("WaterCoach.inbox")))   {
                this.scriptConfig.getScript().executeInbox(option);
            }
            // Puts the box back on its header so the same message can be chosen again.
            if (this.inbox.getItemCount() > 0) this.inbox.setSelectedIndex(0);
        } else if (e.getSource() == this.forecastButton) {
            // Saves the table before the forecast frame is shown.
            forecastFrame.saveTable();
            this.forecastFrame.setVisibility(true);
            this.log.write("Forecast frame activated.");
        } else if (e.getSource() == this.experienceLevelBox) {
            // Stores the chosen index in the config and logs the level's name.
            int selectedLevelIndex=this.experienceLevelBox.getSelectedIndex();
            String experienceLevel=this.applicationConfig.getExperienceLevel(selectedLevelIndex);
            this.applicationConfig.setExperienceLevel(selectedLevelIndex);
            this.log.write("Experience level set to '"+experienceLevel+"'.");
        } else if (e.getSource() == this.dictionaryBox) {
            String option=(String)this.dictionaryBox.getSelectedItem();
            String optionLog="Dictionary button activated.";
            this.log.write(optionLog);
            // Index 0 is the header, so only a real word opens a dictionary entry; the box then
            // returns to the header.
            if(dictionaryBox.getSelectedIndex()>0)    {
                optionLog="The following word selected: '"+option+"'.";
                this.log.write(optionLog);
                this.dictionary.showEntry(option);
            }
            if(this.dictionaryBox.getItemCount()>0) this.dictionaryBox.setSelectedIndex(0);
        } else {
            // Assumes every remaining listener source is a story button registered in
            // storyButtons.
            JButton pmb=(JButton)e.getSource();
            Story pst=this.storyButtons.get(pmb);
            // Runs the story first, so the log lists the message frames it made active.
            pst.execute();
            String mesLog="";
            List<String> frameTitle = pst.getActiveFrameTitles() ;
            mesLog="Story button '"+pst.getTitle()+"' activated; messages "+ frameTitle +" shown.";
            this.log.write(mesLog);
        }
    }

    /**
     * Key handler for a combo box: opens the popup when the typed character selects no item or a
     * different item than the current one, and Enter returns the dictionary box to its header.
     */
    private class MyKeyListener extends KeyAdapter  {
        @Override
        public void keyPressed(KeyEvent e)   {
            JComboBox comp = (JComboBox) e.getSource();
            int selectedIndex = comp.getSelectedIndex();
            char code = e.getKeyChar();
            KeyStroke.getKeyStrokeForEvent(e);

            JComboBox.KeySelectionManager keyselectionManager =comp.getKeySelectionManager();
            if (keyselectionManager!=null)    {
                // The key selection manager returns a negative index when no item matches the
                // typed character.
                int same_key_start_index =keyselectionManager.selectionForKey(code, comp.getModel());
                if (same_key_start_index < 0 || same_key_start_index != selectedIndex) {
                    comp.showPopup();
                }
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					dictionaryBox.setSelectedIndex(0);
				}

            }
        }
    }
    @Override
    public void dispose() {
        // Cleared first so that no further closing notification can happen during or after
        // disposal.
        this.dialogDisposedListener = null;
        this.log.close();

        // Stops the clock before disposing it, then releases the digital face and both subframes;
        // the forecast frame exists only when a forecast table was configured.
        this.clock.stop();
        this.clock.dispose();
        this.dclock.dispose();
        this.clockSetFrame.dispose();
        if (this.forecastFrame != null) this.forecastFrame.dispose();
        // Queued on the event thread, matching the switch into water coach mode made in the
        // constructor.
        EventQueue.invokeLater(() -> this.environment.setWaterCoachMode(false));
        // Super after the respective disposes
        super.dispose() ;
    }
}
