/*
 * Drives and draws the simulated clock of a water-coach game. A Swing Timer advances
 * simulationTime each real second and marks the clock dirty. A background thread polls once a
 * second: embedded clients store the time in the database table, the master also writes a system
 * time file, members read that file, and database clients read the game row and stop on a scenario
 * or script mismatch. Game updates run on the event thread, pushing the time into FEWS, fetching
 * FEWS log messages, activating the script, running workflows and repainting. addConfig must
 * precede the first game update.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.WaterCoachDisplay;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.Log;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachTableUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.pi.PiDiagnosticsReader;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Clock extends JComponent implements Disposable {

    private static final Messages messages = Messages.initLanguage(WaterCoachDisplay.class.getPackage().getName(), "messages");

    private static final double TWO_PI = 2.0 * Math.PI;

    public static final int UPDATE_INTERVAL = 1000;

    /**
     * Simulated milliseconds added per timer tick, 1000 times the speedup; speedup 60 advances one
     * simulated minute per real second.
     */
    private int updateInterval = UPDATE_INTERVAL;

    private boolean isPaused = false; /* indicates if update is paused */

    private final long timeDelay;

    private FewsEnvironment environment = null;
    private ApplicationConfig applicationConfig;
    private final String scenarioId;
    private final String scriptId;
    private final MultipleSystemMember multipleSystemMember;

    private final WorkflowRunner workflowRunner;

    /**
     * Guarded by timeLock where the timer and the background thread read or change it.
     */
    private Calendar simulationTime = Calendar.getInstance();

    private final JPanel clockPanel;
    private Script script;

    private int clockDiameter;
    private int clockCenterX;
    private int clockCenterY;

    private BufferedImage clockImage; /* off-screen static part of the clock is cached in this image */

    private int fewsLogUpdateInSeconds;
    private Calendar latestFewsLogUpdate = Calendar.getInstance();
    /**
     * Wall-clock moment after which the next FEWS log fetch may run; moved forward in steps of
     * fewsLogUpdateInSeconds.
     */
    private final Calendar nextFewsLogUpdate = Calendar.getInstance();

    /**
     * Long.MIN_VALUE means no FEWS system time has been set yet; updateFewsLog then falls back to
     * VirtualTime.currentTimeMillis().
     */
    private long fewsClockMillis = Long.MIN_VALUE;

    private Log log; /* used for logging the FEWS log messages */
    private final Timer timer;

    private static final Logger logger = LogManager.getLogger();

    /**
     * Set by each timer tick and consumed by the background thread, so the master and stand-alone
     * paths update the game at most once per poll and only after time has moved; starts true so
     * the first poll updates.
     */
    private final AtomicBoolean clockDirty = new AtomicBoolean(true);

    private final Object timeLock = new Object();

    /**
     * Loop condition of the background thread; cleared when the script ends, on a scenario or
     * script mismatch, or on dispose.
     */
    private volatile boolean game = true;
    private final Thread getOrSetWaterCoachTimeThread = new Thread(this::getOrSetWaterCoachTimeRunnable, "_getOrSetWaterCoachTime");

    private void getOrSetWaterCoachTimeRunnable() {
        while (game) {
            try {
                ThreadUtils.sleep(UPDATE_INTERVAL);

                // Embedded clients write their current time to the table on every poll, before the
                // master or member handling below.
                if (environment.getDataSource().isEmbedded()) {

                    // the embedded only clients can get the time from the master watercoach client
                    // the db client can store its time
                    WaterCoachTableUtils.updateVirtualTime(environment.getDataSource(), currentSimulationMillis());

                    if (multipleSystemMember.isMaster()) {
                        if (!clockDirty.getAndSet(false))
                            continue;
                        // the timestamp in the file is simulation time in millis + delay between UTC and local timezone
                        multipleSystemMember.updateSystemTimeFile(currentSimulationMillis() + timeDelay);
                        SwingUtilities.invokeLater(this::updateRunningGame);
                        continue;
                    }

                    if (multipleSystemMember != MultipleSystemMember.NONE) {
                        // the timestamp in the file is simulation time in millis + delay between UTC and local timezone
                        long result = multipleSystemMember.readMillisFromSystemTimeFile();
                        if (result == Long.MIN_VALUE)
                            continue;

                        // ...so we must subtract the delay to get the simulation time in millis
                        updateClockAndGame(result - timeDelay);
                        continue;
                    }

                    // Stand-alone embedded client: update only when the timer has advanced the
                    // time since the previous poll.
                    if (!clockDirty.getAndSet(false))
                        continue;
                    SwingUtilities.invokeLater(this::updateRunningGame);
                    continue;
                }

                // db client always needs to fetch the current time from the remote embedded client
                Game virtualTime = WaterCoachTableUtils.getGame(environment.getDataSource());
                long timeInMillis = virtualTime.getVirtualTime();
                // A mismatch stops the game while keeping the clock's own time, so the final
                // update below shows the restart message.
                if (!scenarioId.equals(virtualTime.getScenarioId()) || !scriptId.equals(virtualTime.getScriptId())) {
                    // make clock stop
                    game = false;
                    timeInMillis = currentSimulationMillis();
                }

                updateClockAndGame(timeInMillis);
            } catch (Interruption i) {
                if (!game)
                    return;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return;
            }
        }
    }

    public Clock(JPanel clockPanel, final FewsEnvironment environment, String scenarioId, String scriptId, MultipleSystemMember multipleSystemMember, Script script) {

        if (environment == null) throw new IllegalArgumentException("environment == null");
        timeDelay = new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();
        this.environment = environment;
        this.scenarioId = scenarioId;
        this.scriptId = scriptId;
        this.multipleSystemMember = multipleSystemMember;
        this.script = script;
        // No WorkflowRunner is built when the script schedules no workflows; updateGame checks
        // against WorkflowRunner.NONE.
        this.workflowRunner = script.getScheduledWorkflows() == ScheduledWorkflows.NONE ? WorkflowRunner.NONE : new WorkflowRunner(environment, script.getScheduledWorkflows());
        setPreferredSize(new Dimension(100, 100));
        setMinimumSize(new Dimension(100, 100));

        this.clockPanel = clockPanel;
        // A Swing Timer, so updateClock runs on the event thread; it ticks every real second
        // whatever the speedup.
        timer = new Timer(1000, this::updateClock);
    }

    private void updateClock(ActionEvent e) {
        // While paused, ticks are ignored and the clock is not marked dirty, so the master and
        // stand-alone paths stop updating the game.
        if (isPaused)
            return;

        synchronized (timeLock) {
            simulationTime.add(Calendar.MILLISECOND, updateInterval);
        }

        clockDirty.set(true);
    }

    private void updateClockAndGame(long timeInMillis) {
        // Long.MIN_VALUE is the no-time marker and is dropped.
        if (timeInMillis == Long.MIN_VALUE)
            return;

        // A game still running when this is queued but ended before it runs (script end or
        // dispose) is not updated again, so no second end dialog is shown.
        final boolean running = game;
        SwingUtilities.invokeLater(() -> {
            if (running && !game)
                return;
            synchronized (timeLock) {
                simulationTime.setTimeInMillis(timeInMillis);
            }

            updateGame();
        });
    }

    private void updateRunningGame() {
        if (game)
            updateGame();
    }

    /**
     * Read under timeLock because the background thread calls this while the timer may be adding
     * to the same Calendar.
     */
    private long currentSimulationMillis() {
        synchronized (timeLock) {
            return simulationTime.getTimeInMillis();
        }
    }

    private void updateGame() {
        // Reached with game already false, for example when the background thread found a scenario
        // or script mismatch before queuing this update.
        if (!game) {
            timer.stop();
            JOptionPane.showMessageDialog(null, "Master WaterCoach has changed scenario and/or script. Please restart your WaterCoach", messages.getString("WaterCoach.global_frame_title"), JOptionPane.INFORMATION_MESSAGE);
        } else if (!simulationTime.before(script.getDataStop())) {
            timer.stop();
            game = false;
            JOptionPane.showMessageDialog(null, messages.getString("WaterCoach.script_end"), messages.getString("WaterCoach.global_frame_title"), JOptionPane.INFORMATION_MESSAGE);
        }

        // The FEWS time, log, script and workflows are still updated on the step that ends the
        // game.
        updateFewsSystemTime();
        updateFewsLog();

        script.activate(simulationTime);

        // Workflows run only on embedded clients, given the current simulation time in
        // milliseconds.
        if (workflowRunner != WorkflowRunner.NONE && environment.getDataSource().isEmbedded())
            workflowRunner.runWorkflows(simulationTime.getTimeInMillis());

        SimpleDateFormat df = applicationConfig.getDateFormat();
        df.setTimeZone(script.getTimeZone());
        // The title border shows simulation time shifted by the script's data-to-display offset,
        // formatted in the script's time zone.
        String clockTitle = df.format(getDisplayTime(simulationTime).getTime());
        clockPanel.setBorder(BorderFactory.createTitledBorder(clockTitle));

        this.repaint();
    }

    @Override
    public void dispose() {
        game = false;
        // game is cleared first so both the thread's loop and its Interruption handler end;
        // ThreadUtils.stop is given a 10000 ms limit.
        ThreadUtils.stop(10000L, getOrSetWaterCoachTimeThread);
        timer.stop();
    }

    public Calendar getTime() {
        // Returns the live Calendar, not a copy; getTimeClone gives a copy.
        return simulationTime;
    }

    public void setTime(Calendar simulationTime) {
        this.simulationTime = simulationTime;
    }

    public Calendar getTimeClone() {
        return (Calendar) simulationTime.clone();
    }

    public TimeZone getTimeZone() {
        return script.getTimeZone();
    }

    public void setSpeedup(int speedup) {
        this.updateInterval = 1000 * speedup;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public void start(Calendar startTime, int speedup) {
        this.simulationTime = startTime;
        this.updateInterval = 1000 * speedup;
        // The FEWS log is fetched at most every 10 real seconds; nextFewsLogUpdate began at
        // construction time, so the first fetch can come 10 seconds after the Clock was built.
        this.fewsLogUpdateInSeconds = 10;
        nextFewsLogUpdate.add(Calendar.SECOND, fewsLogUpdateInSeconds);
        logger.info("Next FEWS log update = " + nextFewsLogUpdate.getTime());

        /* start timer only if embedded database and stand-alone or master clock */
        if (environment.getDataSource().isEmbedded() && (multipleSystemMember == MultipleSystemMember.NONE || multipleSystemMember.isMaster()))
            timer.start();

        // A Java thread can be started only once, so start must not be called a second time.
        getOrSetWaterCoachTimeThread.setPriority(Thread.NORM_PRIORITY - 1);
        getOrSetWaterCoachTimeThread.start();
    }

    public void resume() {
        isPaused = false;
    }

    public void stop() {
        isPaused = true;
    }

    public void updateFewsSystemTime() {

        /* Update internal FEWS system time. */
        Date time = simulationTime.getTime();

        logger.debug("Setting FEWS system time to " + time);

        // Pushes simulation time into FEWS; fewsClockMillis keeps the same value as the end of the
        // next log window.
        VirtualTime.setWaterCoachTime(time.getTime());

        fewsClockMillis = time.getTime();
    }

    public void updateFewsLog() {
        Calendar now = Calendar.getInstance();
        // Rate limit: nothing is fetched before nextFewsLogUpdate.
        if (now.before(nextFewsLogUpdate))
            return;

        if (fewsClockMillis == Long.MIN_VALUE) {
            fewsClockMillis = VirtualTime.currentTimeMillis();
        }

        /* Determine time span to be used for fetching FEWS log entries: the real time elapsed since the latest
         * FEWS log update, minus one second. */
        long realTimeDifference = now.getTime().getTime() - latestFewsLogUpdate.getTime().getTime() - TimeUnit.SECOND.getMillis();
        // Example: 12 real seconds since the previous fetch gives an 11000 ms window ending at
        // fewsClockMillis; the window is measured in real time, not scaled by the speedup.
        long fromTimestamp = fewsClockMillis - realTimeDifference;

        /* A new PiDiagnosticsReader instance is created for each log event code. */
        int nLogEventCodes = applicationConfig.getNumberOfFewsLogEventCodes();
        for (int i = 0; i < nLogEventCodes; i++) {
            String logEventCode = applicationConfig.getFewsLogEventCode(i);

            if (logger.isDebugEnabled()) {
                logger.debug("Getting FEWS log for event code " + logEventCode + " from " + new Date(fromTimestamp).toString() + " to " + new Date(fewsClockMillis).toString());
            }

            String logMessages = WaterCoachUtils.getLogMessages(logEventCode, new Date(fromTimestamp), new Date(fewsClockMillis));
            // A null result for an event code is skipped.
            if (logMessages != null) {
                StringReader stringReader = new StringReader(logMessages);
                PiDiagnosticsReader reader;
                try {
                    reader = new PiDiagnosticsReader(stringReader, "dummy.xml");
                    while (reader.next()) {
                        String message = reader.getMessage();
                        // log must have been set through setLog before any message arrives.
                        log.write("FEWS message: " + message + ".");
                    }
                    // An IOException is printed and the remaining event codes are still processed.
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        latestFewsLogUpdate = (Calendar) now.clone();

        // Advances in whole steps past now, so missed intervals are skipped rather than caught up;
        // for example, next at 10 s and now at 35 s gives 40 s.
        while (!now.before(nextFewsLogUpdate)) {
            nextFewsLogUpdate.add(Calendar.SECOND, fewsLogUpdateInSeconds);
        }

        logger.debug("Next FEWS log update = " + nextFewsLogUpdate.getTime());
    }

    public void addConfig(ApplicationConfig applicationConfig) {
        this.applicationConfig = applicationConfig;
    }

    public Calendar getDataTime(Calendar time) {
        long millis = time.getTimeInMillis();
        // The shift is in minutes; 60 minutes removes 3600000 ms. This is the inverse of
        // getDisplayTime.
        millis -= this.script.getTimeShiftFromDataToDisplay() * 60L * 1000L;

        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeZone(this.script.getTimeZone());
        dateTime.setTimeInMillis(millis);
        return dateTime;
    }

    /**
     * Returns a new Calendar in the script's time zone, so the hands and the title read their
     * fields in that zone.
     */
    public Calendar getDisplayTime(Calendar time) {
        long millis = time.getTimeInMillis();
        millis += this.script.getTimeShiftFromDataToDisplay() * 60L * 1000L;

        Calendar displayTime = Calendar.getInstance();
        displayTime.setTimeZone(this.script.getTimeZone());
        displayTime.setTimeInMillis(millis);
        return displayTime;
    }

    public Calendar getDisplayTime() {
        return getDisplayTime(simulationTime);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int widgetWidth = getWidth();
        int widgetHeight = getHeight();
        // 95% of the smaller side; 200 by 100 pixels gives a diameter of 95. The center is half of
        // that, so the face sits in the top-left corner.
        clockDiameter = (widgetWidth < widgetHeight) ? 95 * widgetWidth / 100 : 95 * widgetHeight / 100;
        clockCenterX = clockDiameter / 2;
        clockCenterY = clockDiameter / 2;

        /* Clock face is drawn only the first time through or when the size has changed */

        if (clockImage == null || clockImage.getWidth() != widgetWidth || clockImage.getHeight() != widgetHeight) {
            clockImage = (BufferedImage) this.createImage(widgetWidth, widgetHeight);
            Graphics2D graphics2D = clockImage.createGraphics();
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            drawClockFace(graphics2D);
        }

        g2.drawImage(clockImage, null, 0, 0);
        drawClockHands(g2);
    }

    private void drawClockHands(Graphics2D g2) {
        // Calendar.HOUR runs from 0 to 11, matching the twelve-hour face.
        int hour = getDisplayTime(simulationTime).get(Calendar.HOUR);
        int minute = getDisplayTime(simulationTime).get(Calendar.MINUTE);
        int second = getDisplayTime(simulationTime).get(Calendar.SECOND);

        int radiusStart;
        int radiusEnd;

        /* Seconds */
        radiusStart = 0;
        // Hand lengths are half, a third and a quarter of the diameter for seconds, minutes and
        // hours.
        radiusEnd = clockDiameter / 2;
        double secondDegree = second / 60.0;
        drawRadius(g2, secondDegree, radiusStart, radiusEnd);

        /* Minutes */
        radiusStart = 0;
        radiusEnd = clockDiameter / 3;
        // Each hand's fraction includes the smaller unit's fraction so it moves smoothly; 3:30:00
        // gives 0.5 of a turn for minutes and 3.5/12, about 0.292, for hours.
        double minuteDegree = (minute + secondDegree) / 60.0;
        drawRadius(g2, minuteDegree, radiusStart, radiusEnd);

        /* Hours */
        radiusStart = 0;
        radiusEnd = clockDiameter / 4;
        double hourDegree = (hour + minuteDegree) / 12.0;
        drawRadius(g2, hourDegree, radiusStart, radiusEnd);
    }


    private void drawClockFace(Graphics2D g2) {
        /* Draw circle */
        g2.setColor(Color.WHITE);
        g2.fillOval(0, 0, clockDiameter, clockDiameter);
        g2.setColor(Color.BLACK);
        g2.drawOval(0, 0, clockDiameter, clockDiameter);

        int radiusStart;
        int radiusEnd = clockDiameter / 2;

        /* Draw clock hashes */
        for (int i = 0; i < 60; i++) {
            // Every fifth of the 60 ticks marks an hour and is 10 pixels long; the others are 5.
            if (i % 5 == 0) {
                radiusStart = (radiusEnd - 10);
            } else {
                radiusStart = (radiusEnd - 5);
            }
            drawRadius(g2, i / 60.0, radiusStart, radiusEnd);
        }
    }

    private void drawRadius(Graphics2D g2, double degree, int radiusStart, int radiusEnd) {
        // degree is a fraction of a full turn clockwise from 12 o'clock. With y growing downwards,
        // degree 0 gives angle π, sin 0 and cos −1, a point straight up; degree 0.25 gives π/2, a
        // point straight right.
        double angle = (0.5 - degree) * TWO_PI;
        double sinAngle = Math.sin(angle);
        double cosAngle = Math.cos(angle);

        int x1 = clockCenterX + (int) (radiusStart * sinAngle);
        int y1 = clockCenterY + (int) (radiusStart * cosAngle);
        int x2 = clockCenterX + (int) (radiusEnd * sinAngle);
        int y2 = clockCenterY + (int) (radiusEnd * cosAngle);

        g2.drawLine(x1, y1, x2, y2);
    }
}
