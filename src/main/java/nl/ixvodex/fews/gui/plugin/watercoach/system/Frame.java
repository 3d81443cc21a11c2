/*
 * Models one timed step of a training story: it is built from a castor frame or from a config,
 * scenario frame and story, and is then driven by the clock. activate opens the frame when the
 * virtual time falls in [start, stop), if the experience level matches, and may show a popup or
 * add an inbox entry. execute then shows the file or message, once or on every call.
 * getNextEventTime lets the caller find the earliest future start among frames. Showing a message
 * replaces path variables, logs the text and may run the frame's workflow.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.awt.Color;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.FrameType;
import nl.ixvodex.fews.castor.WorkflowType;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.gui.ScenarioFrame;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.ColorProvider;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.CastorUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.ToolTipProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The color, title and tooltip support let a frame be drawn as a labelled, colored item in a time
 * view.
 */
public class Frame implements TitleProvider, ToolTipProvider, ColorProvider {

    private static final Logger log = LogManager.getLogger();
    private ApplicationConfig applicationConfig;
    private ScenarioFrame scenarioFrame;
    private Story story;
    private String title;
    private Calendar start;
    private Calendar stop;
    /**
     * Optional file shown on execute; a .txt file is read as a message, any other type is opened
     * in an external application.
     */
    private File file;
    private WorkflowType workflow;
    private String message;
    /**
     * When true, activation also adds the title to the scenario inbox, and a popup shows the
     * content itself instead of a notice.
     */
    private boolean inbox;
    private boolean popup;
    /**
     * When true, execute shows the content only while executed is still false.
     */
    private boolean once;
    /**
     * Set by activate while the time is inside [start, stop) and cleared once the time reaches
     * stop; execute does nothing while this is false.
     */
    private boolean active;
    /**
     * Marks that the content has been shown, or that its popup was skipped after a game restart,
     * which holds back once-only frames.
     */
    private boolean executed;
    private final List<Condition> conditions;
    /**
     * Experience levels for which this frame may activate; an empty array allows every level.
     */
    private final int[] requiredLvls;
    private Color color = null;
    /**
     * True when no stop time was configured, so the tooltip shows only the start.
     */
    private boolean onePointInTime = false;

    private static final Logger logger = LogManager.getLogger();

    /**
     * Resolves each localized text for locale and combines the date and time parts in
     * syncedTimeZone. Example: a frame with a start but no stop gets stop = a clone of nextDay and
     * onePointInTime = true. With no start, start is a clone of oneDay. The frame starts with no
     * conditions and no required levels.
     */
    public static Frame getFrameFromCastor(FrameType frame, int experienceLevel, String locale, TimeZone syncedTimeZone,
            Calendar oneDay, Calendar nextDay, Color color0) throws Exception {

        if (frame == null)
            throw new IllegalArgumentException("castor == null");

        String myTitle = WaterCoachUtils.getCastorStringForLanguage(frame.getTitle(), locale);

        // color0 is the fallback used when the castor frame defines no color of its own.
        Color color = color0;
        if (frame.getColor() != null) {
            color = CastorUtils.createColorFromCastor(frame.getColor());
        }

        Calendar myStart;
        if (frame.getStart() != null) {
            myStart = WaterCoachUtils.combineDateAndTime(frame.getStart().getDate(), frame.getStart().getTime(),
                    syncedTimeZone);
        } else
            myStart = (Calendar) oneDay.clone();

        boolean onePointInTime = false;

        Calendar myStop;
        if (frame.getStop() != null) {
            myStop = WaterCoachUtils.combineDateAndTime(frame.getStop().getDate(), frame.getStop().getTime(),
                    syncedTimeZone);
        } else {
            myStop = (Calendar) nextDay.clone();
            onePointInTime = true;
        }

        boolean myPopup = frame.getPopup();
        boolean myOnce = frame.getOnce();

        List<Condition> myConditions = new ArrayList<Condition>(0);

        int[] myRequiredLvls = Clasz.ints.emptyArray();

        //Add file if a file is specified
        File myFile = null;
        String fileName = WaterCoachUtils.getCastorStringForLanguage(frame.getFile(), locale);
        if (fileName != null) {
            myFile = new File(fileName);
        }

        String myMessage = WaterCoachUtils.getCastorStringForLanguage(frame.getMessage(), locale);

        // a specified message may not be empty
        if (myMessage != null && myMessage.length() < 1)
            throw new Exception("script_message_not_found");


        return new Frame(myTitle, myStart, myStop, onePointInTime, myFile, frame.getWorkflow(), myMessage, myPopup,
                myOnce, color, myConditions, myRequiredLvls);
    }


    /**
     * Starts inactive and unexecuted, with no config, scenario frame or story; those must be set
     * before activate or a popup runs, because both read them.
     */
    public Frame(String title, Calendar startTime, Calendar stopTime, boolean onePointInTime, File file,
            WorkflowType workflowId, String message, boolean popup, boolean once, Color color,
            List<Condition> conditions, int[] requiredLvls) {
        this.title = title;
        start = startTime;
        stop = stopTime;
        this.file = file;
        workflow = workflowId;
        this.message = message;
        this.popup = popup;
        this.once = once;
        this.conditions = conditions;
        this.requiredLvls = requiredLvls;
        this.inbox = false;
        this.active = false;
        this.executed = false;
        this.applicationConfig = null;
        this.scenarioFrame = null;
        this.story = null;
        this.color = color;
        this.onePointInTime = onePointInTime;
    }


    /**
     * Leaves title, start, stop, file and message unset; start and stop must be given through
     * their setters before activate or getNextEventTime is called, since both read them.
     */
    public Frame(ApplicationConfig applicationConfig, int[] requiredLvls, ScenarioFrame scenarioFrame, Story story) {
        this.requiredLvls = requiredLvls;
        this.conditions = new ArrayList<Condition>();

        setApplicationConfig(applicationConfig);
        setScenarioFrame(scenarioFrame);
        setStory(story);
        setActive(false);
        setExecuted(false);
    }

    @Override
    public String getToolTip() {
        // Dates are formatted in GMT as day-month-year hours:minutes, e.g. a start of 9:30 GMT on
        // 5 March 2021 gives "05-03-2021 09:30".
        FastDateFormat formatter = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);

        String title = this.title;
        if (isOnePointInTime()) {
            title += "\n" + formatter.format(start.getTime());
        } else {
            title += "\n" + formatter.format(start.getTime()) + " - " + formatter.format(stop.getTime());
        }

        if (message != null)
            title += "\n" + "Message: " + message;
        if (file != null)
            title += "\n" + "File: " + file.getName();

        // The newline-separated text is turned into HTML so the tooltip shows several lines.
        title = HtmlUtils.getMultiLineHtmlText(title);

        return (title);
    }

    @Override
    public Color getColor() {
        return color;
    }

    public void setApplicationConfig(ApplicationConfig applicationConfig) {
        this.applicationConfig = applicationConfig;
    }

    public void setScenarioFrame(ScenarioFrame scenarioFrame) {
        this.scenarioFrame = scenarioFrame;
    }

    public void setStory(Story story) {
        this.story = story;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setStart(Calendar start) {
        this.start = start;
    }

    public Calendar getStart() {
        return start;
    }

    public void setStop(Calendar stop) {
        this.stop = stop;
    }

    public Calendar getStop() {
        return stop;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setWorkflow(WorkflowType workflowId) {
        this.workflow = workflowId;
    }

    public WorkflowType getWorkflowId() {
        return workflow;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setInbox(boolean inbox) {
        this.inbox = inbox;
    }

    public boolean isInbox() {
        return inbox;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public boolean isPopup() {
        return popup;
    }

    public void setOnce(boolean once) {
        this.once = once;
    }

    public boolean isOnce() {
        return once;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public boolean isExecuted() {
        return executed;
    }

    public boolean isOnePointInTime() {
        return onePointInTime;
    }

    public void addCondition(Condition condition) {
        this.conditions.add(condition);
    }

    /**
     * Get the next moment in time at which an event needs to happen. The checks: <ol> <li> is the condition
     * fullfilled </li> <li> does the frame's time start after the current time and before the calculated next time
     * </lI> </ol>
     */
    public Calendar getNextEventTime(Calendar tCurrent, Calendar nextTime) {
        if (conditionIsFulfilled()) {
            if (tCurrent.getTimeInMillis() < start.getTimeInMillis()) {
                if (start.getTimeInMillis() < nextTime.getTimeInMillis()) {
                    nextTime = (Calendar) start.clone();
                }
            }
        }
        return nextTime;
    }

    public void execute() {
        // Content is shown only while the frame is active and all conditions hold.
        if (isActive() && conditionIsFulfilled()) {
            // Repeating frames show their content on every call; once-only frames show it only on
            // the first call that gets here.
            if (!isOnce() || (isOnce() && !isExecuted())) {
                if (file != null) {
                    showFile();
                }

                if (message != null) {
                    showMessage(message);
                }

                setExecuted(true);
            }
        }
    }

    /**
     * Run on each time step; the opening and closing checks are separate, so a frame opens while
     * tCurrent is in [start, stop) and closes on the first later call with tCurrent at or after
     * stop.
     */
    public void activate(Calendar tCurrent) {

        if (!isActive()) {
            // The window is half-open: tCurrent equal to start activates, tCurrent equal to stop
            // does not.
            if (tCurrent.getTimeInMillis() >= start.getTimeInMillis()
                    && tCurrent.getTimeInMillis() < stop.getTimeInMillis()) {
                if (isFrameOfRequiredLevel()) {
                    // The frame becomes active even when its conditions fail; only the popup and
                    // inbox entry depend on them here.
                    setActive(true);
                    if (conditionIsFulfilled()) {
                        if (isPopup()) {
                            //if the game was restarted after the start of this frame, don't show the popup
                            if (scenarioFrame.getGameRestartTime() != Long.MIN_VALUE
                                    && scenarioFrame.getGameRestartTime() > start.getTimeInMillis())
                                setExecuted(true);
                            else
                                showPopup();
                        }
                        if (isInbox()) {
                            scenarioFrame.addItemToInbox(this.title);
                        }

                    }
                }
            }
        }

        if (isActive()) {
            if (tCurrent.getTimeInMillis() >= stop.getTimeInMillis()) {

                setActive(false);
                if (isInbox()) {
                }
            }
        }

    }

    /**
     * Inbox frames show their file and message right away and count as executed; other frames show
     * only a notice naming the story's title.
     */
    private void showPopup() {
        if (isInbox()) {
            if (file != null) {
                showFile();
            }

            if (message != null) {
                showMessage(message);
            }

            setExecuted(true);

        } else {
            showMessage(
                    TextUtils.format(Messages.get("WaterCoach.new_content"), new Object[] { story.getTitle() }));
        }
    }

    private void showFile() {
        // The extension test ignores case, so "TXT" is also read as text.
        String ext = FilenameUtils.getExtension(file.getPath());
        if (ext.equalsIgnoreCase("txt")) {
            String message = null;
            try {
                message = FileUtils.readFileToString(file);
            } catch (IOException e) {
                Frame.log.error(e);
                return;
            }
            showMessage(message);
        } else {
            // A configured file association for the extension takes priority over the desktop's
            // default application.
            File application = applicationConfig.getFileAssociation(ext);
            if (application != null) {
                String[] cmd = new String[] { application.getPath(), file.getPath() };
                logger.debug("command = " + cmd[0] + " '" + cmd[1] + "'");
                try {
                    // The application path and file path are passed as separate arguments, so
                    // spaces in either do not split the command.
                    Runtime.getRuntime().exec(cmd);

                } catch (IOException ex) {
                    String title = Messages.get("WaterCoach.file_not_opened");
                    String message = TextUtils.format(Messages.get("WaterCoach.application_incorrect"),
                            new Object[] { file.getPath() });
                    JOptionPane.showMessageDialog(App.getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
                }
            } else if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                try {
                    desktop.open(file);
                } catch (IOException ex) {
                    String title = Messages.get("WaterCoach.file_not_opened");
                    String message = TextUtils.format(Messages.get("WaterCoach.application_incorrect"),
                            new Object[] { file.getPath() });
                    JOptionPane.showMessageDialog(App.getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
                }
            } else {
                String title = Messages.get("WaterCoach.file_not_opened");
                String message = TextUtils.format(Messages.get("WaterCoach.application_not_found"),
                        new Object[] { file.getPath() });
                JOptionPane.showMessageDialog(App.getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Expands the region-directory and scenario-database-path variables in the text, in both the
     * %name% and $name forms and ignoring case, then logs the result and runs the workflow when
     * running embedded.
     */
    private void showMessage(String message) {

        //Replace prefix to system variables
        // %fewsRegionDir%
        String varFewsRegionDir = null;
        try {
            varFewsRegionDir = FewsInstance.getRegionDir().getCanonicalPath();
            // Each backslash is doubled because the path is then used as a replaceAll replacement
            // string, where a single backslash escapes the next character; e.g. C:\fews is written
            // as C:\\fews so the message receives C:\fews.
            varFewsRegionDir = varFewsRegionDir.replaceAll("\\\\", "\\\\\\\\");
        } catch (IOException e) {
            String title = Messages.get("WaterCoach.file_not_found");
            String text = Messages.get("WaterCoach.fews_region_dir_not_found");
            JOptionPane.showMessageDialog(App.getMainWindow(), text, title, JOptionPane.ERROR_MESSAGE);
        }

        if (varFewsRegionDir != null) {
            message = message.replaceAll("(?i)%" + "fewsRegionDir" + "%", varFewsRegionDir);
            message = message.replaceAll("(?i)\\$" + "fewsRegionDir", varFewsRegionDir);
        }

        //Replace prefix to system variables
        // %scenarioScriptDatabasePath%
        String varscenarioDatabasePath = null;
        try {
            varscenarioDatabasePath = applicationConfig.getScenarioDatabasePath().getCanonicalPath();
            varscenarioDatabasePath = varscenarioDatabasePath.replaceAll("\\\\", "\\\\\\\\");
        } catch (IOException e) {
            String title = Messages.get("WaterCoach.file_not_found");
            String text = Messages.get("WaterCoach.scenario_dir_not_found");
            JOptionPane.showMessageDialog(App.getMainWindow(), text, title, JOptionPane.ERROR_MESSAGE);
        }

        message = message.replaceAll("(?i)%" + "scenarioScriptDatabasePath" + "%", varscenarioDatabasePath);
        message = message.replaceAll("(?i)\\$" + "scenarioScriptDatabasePath", varscenarioDatabasePath);

        // Within the embedded version, the messages from the story(scripts) are inserted into the FEWS-log
        if (applicationConfig.getFewsEnvironment().getDataSource().getLocal().isEmbedded())
            WaterCoachUtils.logManualMessage(((FewsExplorerEnvironment) applicationConfig.getFewsEnvironment()).getSession().getSessionTaskRunId(), Level.INFO,
                    message);

        // Run the workflow if specified, and if the user starts the application from the embedded version.
        if (workflow != null && (applicationConfig.getFewsEnvironment().getDataSource().getLocal().isEmbedded())) {
            WorkflowRunner workflowRunner = new WorkflowRunner(applicationConfig.getFewsEnvironment(),
                    ScheduledWorkflows.NONE);
            workflowRunner.run(workflow);
        }
    }

    /**
     * Every non-null condition must hold; an empty list or a list of only nulls counts as
     * fulfilled. Once one condition fails, the && short-circuits, so later conditions are not
     * asked.
     */
    public boolean conditionIsFulfilled() {
        boolean conditionIsFulfilled = true;
        for (Condition condition : conditions) {
            if (condition != null) {
                conditionIsFulfilled = conditionIsFulfilled && condition.isFulfilled();
            }
        }

        return conditionIsFulfilled;
    }

    /**
     * The frame matches when it requires no level, when the configured experience level is -1, or
     * when that level appears in requiredLvls; e.g. requiredLvls {1, 3} with level 3 matches and
     * with level 2 does not.
     */
    private boolean isFrameOfRequiredLevel() {
        // Always return true if no level is required
        if (requiredLvls.length == 0) {
            return true;
        }

        // Always return true if the experience level applies to all levels
        if (applicationConfig.getExperienceLevel() == -1) {
            return true;
        }

        for (int i = 0; i < requiredLvls.length; i++) {
            if (requiredLvls[i] == applicationConfig.getExperienceLevel()) {
                return true;
            }
        }
        return false;
    }

}
