/*
 * Keeps a simulated clock for a WaterCoach session, draws it as an analogue face, and pushes each
 * new simulated time into FEWS, the script, scheduled workflows and the panel title. A Swing timer
 * advances simulationTime under timeLock and raises clockDirty. A background thread, started by
 * start, wakes every second and either publishes that time or replaces it with one read from a
 * file or a database row, depending on the data source and the member's role; it then calls
 * updateGame. updateGame ends the game when the script's data stop is reached or when the master
 * changes scenario or script. addConfig must be called before start, because the update path reads
 * applicationConfig, and setLog must be called before FEWS messages are fetched.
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
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.Log;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachTableUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.pi.PiDiagnosticsReader;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Clock extends JComponent implements Disposable {

    private static final Logger log4j = LogManager.getLogger();

    private static final double TWO_PI = 2 * Math.PI;

    public static final int UPDATE_INTERVAL = 1000; // in milliseconds;
    /**
     * Simulated milliseconds added per timer tick. start and setSpeedup set it to UPDATE_INTERVAL
     * times the speedup, so speedup 60 makes each real second advance one simulated minute.
     */
    private int updateInterval = UPDATE_INTERVAL;
    /**
     * While true, timer ticks leave simulationTime unchanged but still mark the clock dirty.
     */
    private boolean isPaused = false;

    /**
     * Added to the simulated time when it is written to the system time file and subtracted when a
     * slave reads it back, so the slave recovers the master's simulated time exactly.
     */
    private final long timeDelay;
    private FewsEnvironment environment = null;

    private ApplicationConfig applicationConfig;

    private final String scenarioId;
    private final String scriptId;

    private final MultipleSystemMember multipleSystemMember;
    private final WorkflowRunner workflowRunner;

    private FastGregorianCalendar simulationTime = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
    /**
     * Guards the timer's advance, setTime, and the copies made by timeSnapshot.
     */
    private final Object timeLock = new Object();
    private final JPanel clockPanel;

    private Script script;

    // Variables for drawing the clock face
    private int clockDiameter;
    /**
     * Recomputed on each paint as half the diameter, so the dial sits in the component's top-left
     * corner rather than in its middle.
     */
    private int clockCenterX;
    private int clockCenterY;
    /**
     * The dial is drawn once per component size and reused; the hands are drawn over it on every
     * paint.
     */
    private BufferedImage clockImage;

    /**
     * Seconds between FEWS log fetches; start sets it to 10.
     */
    private int fewsLogUpdateInSeconds;
    /**
     * End of the last log window; updateFewsLog measures the next window's length from here.
     */
    private FastGregorianCalendar latestFewsLogUpdate = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
    /**
     * Due time of the next log fetch, advanced only in whole steps of fewsLogUpdateInSeconds.
     */
    private final FastGregorianCalendar nextFewsLogUpdate = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
    /**
     * Simulated time last sent to FEWS, used as the end of each log window; Long.MIN_VALUE means
     * none has been sent yet.
     */
    private long fewsClockMillis = Long.MIN_VALUE;

    private Log log;

    private final Timer timer;

    private static final Logger logger = LogManager.getLogger();

    /**
     * Set by each timer tick and cleared by the worker thread, so the master and a standalone
     * instance run updateGame at most once per tick.
     */
    private final AtomicBoolean clockDirty = new AtomicBoolean(true);

    /**
     * Cleared when the script reaches its data stop, when the master changes scenario or script,
     * or on dispose; the worker loop ends once it is false.
     */
    private volatile boolean game = true;

    /**
     * Lets a slave fall back to its own start time once, while the master has not yet written a
     * time.
     */
    private volatile boolean multipleSystemMemberTimeInitialized = false;

    private final Thread getOrSetWaterCoachTimeThread = ThreadUtils.newThread(this::getOrSetWaterCoachTimeRunnable, "_getOrSetWaterCoachTime");

    /**
     * environment must be non-null, and script as well, since its scheduled workflows are read
     * here. The Swing timer is created but not started; start decides whether it runs.
     */
    public Clock(final JPanel clockPanel, FewsEnvironment environment, String scenarioId, String scriptId, MultipleSystemMember multipleSystemMember, Script script) {
        if (environment == null)
            throw new IllegalArgumentException("environment == null");

        this.timeDelay = new FewsCalendar(TimeZone.getDefault()).getTimeDelayMillis();

        this.environment = environment;
        this.scenarioId = scenarioId;
        this.scriptId = scriptId;
        this.multipleSystemMember = multipleSystemMember;

        this.script = script;
        // A script without scheduled workflows gets the shared NONE runner, which updateGame then
        // skips.
        this.workflowRunner = script.getScheduledWorkflows() == ScheduledWorkflows.NONE ? WorkflowRunner.NONE : new WorkflowRunner(environment, script.getScheduledWorkflows());

        setPreferredSize(new Dimension(100, 100));
        setMinimumSize(new Dimension(100, 100));

        this.clockPanel = clockPanel;

        timer = new Timer(UPDATE_INTERVAL, this::updateClock);
    }

    /**
     * Timer callback on the Swing thread. It only advances the time by updateInterval, unless
     * paused, and flags the clock dirty; the worker thread does the heavier update work.
     */
    private void updateClock(final ActionEvent e) {
        synchronized (timeLock) {
            if (!isPaused) {
                simulationTime.add(Calendar.MILLISECOND, updateInterval);
            }
        }
        clockDirty.set(true);
    }

    /**
     * Returns a copy made under timeLock, so readers get one consistent instant while the timer
     * keeps advancing the shared calendar.
     */
    private FastGregorianCalendar timeSnapshot() {
        synchronized (timeLock) {
            return simulationTime.duplicate();
        }
    }

    /**
     * Long.MIN_VALUE means no time is available and leaves both the clock and the game untouched.
     */
    private void updateClockAndGame(final long timeInMillis) {
        if (timeInMillis == Long.MIN_VALUE)
            return;
        synchronized (timeLock) {
            simulationTime.setTimeInMillis(timeInMillis);
        }
        updateGame();
    }

    /**
     * Runs on the worker thread, so every dialog and Swing change is posted with invokeLater. The
     * end-of-game check comes first. FEWS then gets the new time before its log is read and before
     * the script is activated. The title and hands are refreshed last.
     */
    private void updateGame() {
        // When running in non-embedded database mode then stop when scenario/script has been changed by the master
        if (!game) {
            timer.stop();
            // The message dialog is modal; it is shown on the UI thread, which it blocks until the user closes it.
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(
                    this,
                    "Master WaterCoach has changed scenario and/or script. Please restart your WaterCoach",
                    Messages.get("WaterCoach.global_frame_title"),
                    1)); // Information
        } else {
            // Reaching or passing the data stop ends the game: the timer stops, and clearing game
            // also ends the worker loop after this pass.
            if (timeSnapshot().getTimeInMillis() >= script.getDataStop().getTimeInMillis()) {
                timer.stop();
                game = false;
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(
                        this,
                        Messages.get("WaterCoach.script_end"),
                        Messages.get("WaterCoach.global_frame_title"),
                        1));
            }
        }
        updateFewsSystemTime();
        updateFewsLog();
        script.activate(timeSnapshot());
        // Workflows run only against an embedded data source.
        if (workflowRunner != WorkflowRunner.NONE && environment.getDataSource().isEmbedded()) {
            workflowRunner.runWorkflows(timeSnapshot().getTimeInMillis());
        }
        SwingUtilities.invokeLater(() -> {
            // The date format's zone is set to the script's zone before formatting, so the title
            // shows the shifted display time in that zone.
            SimpleDateFormat sdf = applicationConfig.getDateFormat();
            sdf.setTimeZone(script.getTimeZone());
            String s = sdf.format(getDisplayTime(timeSnapshot()).getTime());
            clockPanel.setBorder(BorderFactory.createTitledBorder(s));
            repaint();
        });
    }

    /**
     * Clearing game first makes the worker loop end at its next check, including when it catches
     * an Interruption. The thread gets up to ten seconds to stop.
     */
    public void dispose() {
        game = false;
        ThreadUtils.stop(Timeout.start(10000), getOrSetWaterCoachTimeThread);
        timer.stop();
    }

    /**
     * Returns the live calendar rather than a copy, so the caller sees later advances.
     */
    public FastGregorianCalendar getTime() {
        return simulationTime;
    }

    /**
     * Replaces the calendar object under timeLock; later ticks advance the given instance.
     */
    public void setTime(FastGregorianCalendar simulationTime) {
        synchronized (timeLock) {
            this.simulationTime = simulationTime;
        }
    }

    public Calendar getTimeClone() {
        return (Calendar) simulationTime.clone();
    }

    public TimeZone getTimeZone() {
        return script.getTimeZone();
    }

    /**
     * Takes effect on the next tick; speedup 5 gives 5000 simulated milliseconds per real second.
     */
    public void setSpeedup(int speedup) {
        this.updateInterval = UPDATE_INTERVAL * speedup;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    /**
     * The given calendar becomes the live clock. The timer runs only when the data source is
     * embedded and this instance is standalone or the master. Other members take their time from
     * the system time file or the database row through the worker thread, which is started in
     * every case.
     */
    public void start(final FastGregorianCalendar startTime, final int speedup) {
        simulationTime = startTime;
        updateInterval = UPDATE_INTERVAL * speedup;
        fewsLogUpdateInSeconds = 10;
        // The first FEWS log fetch is due ten seconds after nextFewsLogUpdate's initial value.
        nextFewsLogUpdate.add(Calendar.SECOND, fewsLogUpdateInSeconds);
        logger.info("Next FEWS log update = " + nextFewsLogUpdate.getTime());
        if (environment.getDataSource().isEmbedded() && (multipleSystemMember == MultipleSystemMember.NONE || multipleSystemMember.isMaster())) {
            timer.start();
        }
        getOrSetWaterCoachTimeThread.start();
    }

    public void resume() {
        isPaused = false;
    }

    public void stop() {
        isPaused = true;
    }

    /**
     * Sends the current simulated time to FEWS as its virtual time and keeps it as the end of the
     * next log window.
     */
    public void updateFewsSystemTime() {
        Date newFewsTime = timeSnapshot().getTime();
        logger.debug("Setting FEWS system time to " + newFewsTime);
        VirtualTime.setWaterCoachTime(newFewsTime.getTime());
        fewsClockMillis = newFewsTime.getTime();
    }

    /**
     * Fetches FEWS log messages only once the due time has passed. Each window ends at the
     * simulated time last sent to FEWS and reaches back by the time elapsed since the previous
     * fetch, less one second. One window is fetched per configured event code, and every message
     * found is written to log.
     */
    public void updateFewsLog() {
        FastGregorianCalendar fewsTime = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);

        if (fewsTime.getTimeInMillis() >= nextFewsLogUpdate.getTimeInMillis()) {
            // If no time has been sent yet, FEWS's own virtual time ends the window.
            if (fewsClockMillis == Long.MIN_VALUE) {
                fewsClockMillis = VirtualTime.currentTimeMillis();
            }
            long actualElapsedTime = fewsTime.getTime().getTime() - latestFewsLogUpdate.getTime().getTime();
            // For example, 10 seconds elapsed since the last fetch gives a 9-second window ending
            // at fewsClockMillis.
            long logTimeWindow = actualElapsedTime - TimeUnit.SECOND.getMillis();
            long startTimeOfWindow = fewsClockMillis - logTimeWindow;
            int nrEventCodes = applicationConfig.getNumberOfFewsLogEventCodes();
            for (int iEventCode = 0; iEventCode < nrEventCodes; iEventCode++) {
                String eventCode = applicationConfig.getFewsLogEventCode(iEventCode);
                if (logger.isDebugEnabled()) {
                    logger.debug("Getting FEWS log for event code " + eventCode + " from " + new Date(startTimeOfWindow).toString() + " to " + new Date(fewsClockMillis).toString());
                }
                String fewsLogXml = WaterCoachUtils.getLogMessages(
                        eventCode,
                        new Date(startTimeOfWindow),
                        new Date(fewsClockMillis)
                );
                // A null result means no messages for this code. An IOException while parsing is
                // logged, and the remaining codes are still fetched.
                if (fewsLogXml != null) {
                    StringReader stringReader = new StringReader(fewsLogXml);
                    try (PiDiagnosticsReader reader = new PiDiagnosticsReader(stringReader, "dummy.xml")) {
                        while (reader.next()) {
                            String message = reader.getMessage();
                            log.write("FEWS message: " + message + ".");
                        }
                    } catch (IOException e) {
                        log4j.error(e);
                    }
                }
            }
            latestFewsLogUpdate = fewsTime.duplicate();
            // Steps the due time forward until it lies after fewsTime, so missed intervals are
            // skipped rather than fetched in a burst. For example, a due time 25 seconds behind
            // with a 10-second step advances three steps, to 5 seconds ahead.
            while (fewsTime.getTimeInMillis() >= nextFewsLogUpdate.getTimeInMillis()) {
                nextFewsLogUpdate.add(Calendar.SECOND, fewsLogUpdateInSeconds);
            }
            logger.debug("Next FEWS log update = " + nextFewsLogUpdate.getTime());
        }

    }

    public void addConfig(ApplicationConfig config) {
        this.applicationConfig = config;
    }

    /**
     * Inverse of getDisplayTime: subtracts the script's shift, given in minutes, so a shift of 60
     * turns a 13:00 display time into 12:00 data time. The result is in the script's time zone.
     */
    public FastGregorianCalendar getDataTime(Calendar displayTime) {
        long t1 = displayTime.getTimeInMillis();
        long t2 = t1 - (this.script.getTimeShiftFromDataToDisplay() * 60 * 1000);
        // create a new calendar instance
        FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(this.script.getTimeZone(), Locale.getDefault(), null);
        // set time value from t2 to it
        calendar.setTimeInMillis(t2);
        return calendar;
    }

    /**
     * Adds the shift in minutes converted to milliseconds; a shift of 120 adds 7,200,000 ms. The
     * calendar is switched to the script zone before the instant is set, so its fields read in
     * that zone.
     */
    public Calendar getDisplayTime(Calendar dataTime) {
        long t1 = dataTime.getTimeInMillis();
        long t2 = t1 + this.script.getTimeShiftFromDataToDisplay() * 60 * 1000;
        FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        calendar.setTimeZone(this.script.getTimeZone());
        calendar.setTimeInMillis(t2);
        return calendar;
    }

    public Calendar getDisplayTime() {
        return getDisplayTime(simulationTime);
    }

    /**
     * The diameter is 95% of the smaller side, so 200 by 100 pixels gives 95. The dial image is
     * rebuilt only when the component size changes.
     */
    public void paintComponent(final Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();
        clockDiameter = (width < height) ? 95 * width / 100 : 95 * height / 100; // inscribe 95% of rectangle
        clockCenterX = clockDiameter / 2;
        clockCenterY = clockDiameter / 2;
        if (clockImage == null || clockImage.getWidth() != width || clockImage.getHeight() != height) {
            clockImage = (BufferedImage) this.createImage(width, height);
            Graphics2D dbgr = clockImage.createGraphics();
            dbgr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            drawClockFace(dbgr);
            dbgr.dispose();
        }
        g2d.drawImage(clockImage, null, 0, 0);
        drawClockHands(g2d);
    }

    /**
     * The minute and hour hands include the fraction of the smaller unit. At 3:30:00 the second
     * hand is at 0 of a turn, the minute hand at 0.5, and the hour hand at (3 + 0.5) / 12, about
     * 0.29. The hands are half, a third and a quarter of the diameter long.
     */
    private void drawClockHands(Graphics2D g2d) {
        int hours = getDisplayTime(simulationTime).get(Calendar.HOUR); // relative to the clockFace, not a 24 hour clock
        int minutes = getDisplayTime(simulationTime).get(Calendar.MINUTE);
        int seconds = getDisplayTime(simulationTime).get(Calendar.SECOND);

        int start = 0;
        int end = clockDiameter / 2;
        double p = seconds / 60.0;
        drawRadius(g2d, p, start, end);

        start = 0;
        end = clockDiameter / 3;
        p = (minutes + p) / 60.0;
        drawRadius(g2d, p, start, end);

        start = 0;
        end = clockDiameter / 4;
        p = (hours + p) / 12.0;
        drawRadius(g2d, p, start, end);
    }

    /**
     * Fills and outlines the dial, then draws 60 ticks on its rim. Every fifth tick, one of the
     * twelve hour marks, is 10 pixels long; the rest are 5.
     */
    private void drawClockFace(Graphics2D g2d) {

        g2d.setColor(Color.WHITE);
        g2d.fillOval(0, 0, clockDiameter, clockDiameter);
        g2d.setColor(Color.BLACK);
        g2d.drawOval(0, 0, clockDiameter, clockDiameter);

        // Draw hour and minute tick marks
        int r2 = clockDiameter / 2;
        int start;
        double p;
        for (int i = 0; i < 60; i++) {
            if (i % 5 == 0) {
                start = r2 - 10;
            } else {
                start = r2 - 5;
            }
            p = (double) i / 60;
            drawRadius(g2d, p, start, r2);
        }
    }

    /**
     * Draws from start to end pixels out from the centre. With a = (0.5 - p) * 2π, p = 0 gives sin
     * 0 and cos -1, so the line points up. p = 0.25 gives sin 1 and cos 0, so it points right.
     */
    private void drawRadius(Graphics2D g2d, double p, int start, int end) {
        // p = 0 ... 1 is a fraction of a full turn, running clockwise from twelve o'clock
        double a = (0.5 - p) * TWO_PI;

        double cos = Math.cos(a);
        double sin = Math.sin(a);

        g2d.drawLine(
                clockCenterX + (int) (start * sin),
                clockCenterY + (int) (start * cos),
                clockCenterX + (int) (end * sin),
                clockCenterY + (int) (end * cos));
    }

    /**
     * Wakes once a second until game is false and decides where the simulated time comes from. An
     * Interruption ends the loop only once game is false. Any other exception is logged and ends
     * the thread, after which no more background updates happen.
     */
    private void getOrSetWaterCoachTimeRunnable() {
        while (game) {
            try {
                ThreadUtils.sleep(UPDATE_INTERVAL);
                if (environment.getDataSource().isEmbedded()) {
                    // With an embedded source the time is first stored in the database table, and
                    // then handled by role.
                    WaterCoachTableUtils.updateVirtualTime(environment.getDataSource(), timeSnapshot().getTimeInMillis());
                    if (multipleSystemMember.isMaster()) {
                        if (clockDirty.getAndSet(false)) {
                            // The master publishes the time plus timeDelay to the system time file
                            // and runs updateGame only after a timer tick.
                            multipleSystemMember.updateSystemTimeFile(timeSnapshot().getTimeInMillis() + timeDelay);
                            updateGame();
                        }
                    } else if (multipleSystemMember != MultipleSystemMember.NONE) {
                        long timeIn = multipleSystemMember.readMillisFromSystemTimeFile();
                        // Long.MIN_VALUE means the master has not written a time yet. The slave
                        // then runs one update with its own start time and waits.
                        if (timeIn == Long.MIN_VALUE) {
                            if (!multipleSystemMemberTimeInitialized) {
                                multipleSystemMemberTimeInitialized = true;
                                updateClockAndGame(simulationTime.getTimeInMillis());
                            }
                        } else {
                            // Undoes the master's timeDelay, giving the master's simulated time.
                            updateClockAndGame(timeIn - timeDelay);
                        }
                    } else if (clockDirty.getAndSet(false)) {
                        updateGame();
                    }
                } else {
                    // Non-embedded source: the shared game row supplies the time each second.
                    Game game = WaterCoachTableUtils.getGame(environment.getDataSource());
                    long time = game.getVirtualTime();
                    // On a mismatch game is cleared, so updateClockAndGame keeps the local time
                    // and updateGame shows the restart message.
                    if (!scenarioId.equals(game.getScenarioId())
                            || !scriptId.equals(game.getScriptId())) {
                        this.game = false;
                        time = simulationTime.getTimeInMillis();
                    }
                    updateClockAndGame(time);
                }
            } catch (final Interruption e) {
                if (!game)
                    return;
            } catch (final Exception e) {
                logger.error(e);
                return;
            }
        }
    }


}
