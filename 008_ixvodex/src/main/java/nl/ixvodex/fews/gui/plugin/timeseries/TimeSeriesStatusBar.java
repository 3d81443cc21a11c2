/*
 * Shows a Swing panel that wraps a FewsStatusBar whose fields are addressed by string keys: system
 * time, current UTC and local time, display time, client type, datum, mouse coordinates, and, when
 * conditions allow, last refresh and download. The constructor fills the fields and starts a 200
 * ms Swing Timer, which rewrites the clock fields and, in an explorer environment, the download
 * progress and the background colour of the last-refresh field. Callers push display time, last
 * refresh time, datum and coordinates through setters that rewrite the matching field. Clicks on
 * the display-time and datum fields are forwarded to listeners the caller sets. dispose stops the
 * timer.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesStatusBar extends JPanel {
    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesStatusBar.class.getPackage().getName(), "messages");
    /**
     * The "#0" pattern prints coordinates with no decimals, so 12.6 is shown as "13".
     */
    private static final DecimalFormat mouseCoordDecimalFormat = new DecimalFormat("#0");
    private static final String COORDINATES_FIELD = "coordinates";
    private Window parent;
    private FewsEnvironment environment;
    private Timer refreshTimer;
    private FastDateFormat dateFormat;
    private FastDateFormat statusBarGmtDateFormat;
    private FastDateFormat statusBarLocalDateFormat;
    private FastDateFormat statusBarSystemTimeDateFormat;
    /**
     * Long.MIN_VALUE is the "not set" marker, so the first setDisplayTime call with a real time
     * always differs from it and writes the field.
     */
    private long displayTime = Long.MIN_VALUE;
    private long lastRefreshTime = Long.MIN_VALUE;
    private boolean datumLocal = true;
    private FewsStatusBar statusBar = null;
    private TimeStep cardinalTimeStep = null;
    private ActionListener displayTimeAndPeriodActionListener = null;
    private ActionListener datumActionListener = null;

    /**
     * Runs on the Swing event thread at each timer tick. It returns at once while the panel is not
     * showing, so hidden status bars do no formatting or data-store queries.
     */
    private void refreshTimerActionListener(ActionEvent actionEvent) {
        if (!isShowing()) return;

        statusBar.setText(MESSAGES.getString("TimeSeriesDialog.2") + statusBarSystemTimeDateFormat.format(environment.getSystemTime()), "system time");

        final long now = VirtualTime.currentTimeMillis();
        statusBar.setText(statusBarGmtDateFormat.format(now), "current time");
        statusBar.setText(statusBarLocalDateFormat.format(now), "current local time");

        // Environments other than FewsExplorerEnvironment get only the three clock fields
        // refreshed, not download progress or the refresh-state colour.
        if (!(environment instanceof FewsExplorerEnvironment)) return;
        if (environment.getDataSource() != null) {
            double progress = environment.getDataStore().getRuns().getTimeSeriesBlobs().getDatabaseReadProgress();
            // Measures the average transfer rate over the last second of wall-clock time, not
            // virtual time.
            float rate = (float) environment.getDataSource().getAverageBytesPerSecondSince(System.currentTimeMillis() - 1000);

            // A finished read (progress 1) is shown as an empty bar rather than a full one.
            if (progress == 1) progress = 0;

            // Converts bytes per second to MB/s with one decimal. For example, 2,621,440 bytes/s
            // divided by 1,048,576 gives "2.5 MB/s".
            String txt = TextUtils.format(rate / (1024 * 1024), TextUtils.getDecimalSeparator(), 1, 1, new char[8]) + " MB/s";

            statusBar.setProgress(progress, PredefinedColor.STATUS_BAR_PROGRESS.getColor(), "download");
            statusBar.setText(txt, "download");
        }

        // The colour comes from the explorer environment's overall status-bar state and is applied
        // to the "last refresh" field.
        Color color = ((FewsExplorerEnvironment) environment).determineStatusBarState().getColor();
        statusBar.setBackground(color, "last refresh");
    }

    /**
     * Forwards a click on the display-time field to displayTimeAndPeriodActionListener, which must
     * be set before the field is clicked.
     */
    private void statusBarDisplayTimeMouseClickedListener(MouseEvent e) {
        displayTimeAndPeriodActionListener.actionPerformed(new ActionEvent(e.getSource(), 0, ""));
    }

    /**
     * Sends an ActionEvent with this panel as source and command "datum", so the listener can tell
     * it apart from other sources.
     */
    private void statusBarDatumMouseClickedListener(MouseEvent e) {
        datumActionListener.actionPerformed(new ActionEvent(this, 0, "datum"));
    }

    /**
     * Copies the environment's date formats and builds every field before starting the timer. The
     * display-time field starts with a YEAR2000 placeholder until setDisplayTime is called.
     */
    public TimeSeriesStatusBar(Window parent, FewsEnvironment environment) {
        this.parent = parent;
        this.environment = environment;
        this.dateFormat = environment.getDateFormat();
        this.statusBarGmtDateFormat = environment.getStatusBarGmtDateFormat();
        this.statusBarLocalDateFormat = environment.getStatusBarLocalDateFormat();
        this.statusBarSystemTimeDateFormat = environment.getStatusBarSystemTimeDateFormat();
        this.cardinalTimeStep = environment.getSimpleEquidistantTimeStep();
        statusBar = new FewsStatusBar();
        long now = VirtualTime.currentTimeMillis();
        statusBar.addField(MESSAGES.getString("TimeSeriesDialog.2") + statusBarSystemTimeDateFormat.format(environment.getSystemTime()), "system time");
        statusBar.addField(statusBarGmtDateFormat.format(now), "current time");
        statusBar.addField(statusBarLocalDateFormat.format(now), "current local time");
        statusBar.addField(MESSAGES.getString("TimeSeriesDialog.3") + statusBarSystemTimeDateFormat.format(DateUtils.YEAR2000), "display time", new MouseClickedAdapter(event -> statusBarDisplayTimeMouseClickedListener((MouseEvent) event)));
        statusBar.addField(environment.getClientType().toString(), "client type id");
        // The last-refresh field exists only for an OC client whose data source has an embedded
        // local store. setLastRefreshTime and the timer's background update address it by key
        // either way.
        if (environment.getClientType() == ClientType.OC && environment.getDataSource() != null && environment.getDataSource().getLocal().isEmbedded()) {
            statusBar.addField(MESSAGES.getString("TimeSeriesDialog.4") + statusBarLocalDateFormat.format(now), "last refresh");
        }
        statusBar.addField(MESSAGES.getString("Global.LocalDatum"), "datum", new MouseClickedAdapter(event -> statusBarDatumMouseClickedListener((MouseEvent) event)));
        // Twenty-five spaces reserve room for coordinate text before the first setCoordinates
        // call.
        statusBar.addField("                         ", COORDINATES_FIELD);
        if (environment.getDataSource() != null) {
            // Added only when a data source exists, which matches the timer's own check before it
            // writes download progress.
            statusBar.addField(TextUtils.space(15), "download", null);
        }
        setLayout(new BorderLayout());
        add(statusBar, BorderLayout.CENTER);

        // The timer keeps running until dispose is called, even while the panel is hidden.
        refreshTimer = new Timer(200, this::refreshTimerActionListener);
        refreshTimer.start();
    }

    private static String formatCoordinates(double x, double y) {
        return mouseCoordDecimalFormat.format(x) + ", " + mouseCoordDecimalFormat.format(y);
    }

    public void removeCoordinatesField() {
        statusBar.removeField(COORDINATES_FIELD);
    }

    public void removeDatumField() {
        statusBar.removeField("datum");
    }

    public void dispose() {
        refreshTimer.stop();
    }

    /**
     * Skips the update when the time is unchanged, so repeated calls with the same value do not
     * reformat or repaint.
     */
    public void setDisplayTime(long displayTime) {
        if (this.displayTime == displayTime) return;
        this.displayTime = displayTime;
        statusBar.setText(MESSAGES.getString("TimeSeriesDialog.3") + statusBarSystemTimeDateFormat.format(displayTime), "display time");
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    /**
     * Unlike setDisplayTime, this always rewrites the field, formatting the time in local rather
     * than system-time format.
     */
    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
        statusBar.setText(MESSAGES.getString("TimeSeriesDialog.4") + statusBarLocalDateFormat.format(lastRefreshTime), "last refresh");
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    /**
     * Stores the flag and shows the matching label, local datum text or the environment's global
     * datum name.
     */
    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
        String datumText = getDatumText(datumLocal);
        statusBar.setText(datumText, "datum");
    }

    protected String getDatumText(boolean datum) {
        return getDatumText(environment, datum);
    }

    /**
     * Static so other components can get the same label without a status bar. True gives the
     * localized local-datum text. False gives the environment's global datum name, or the
     * ordnance-datum message if that name is empty.
     */
    public static String getDatumText(FewsEnvironment environment, boolean datum) {
        String datumText;
        if (datum)
            datumText = MESSAGES.getString("Global.LocalDatum");
        else {
            datumText = environment.getGlobalDatum();
            if (datumText.length() < 1)
                datumText = MESSAGES.getString("Global.OrdnanceDatum");
        }
        return datumText;
    }

    /**
     * An empty label from the environment falls back to the localized default display-units text.
     * getSystemUnitsText follows the same rule for system units.
     */
    public static String getDisplayUnitsText(FewsEnvironment environment) {
        String displayUnits = environment.getDisplayUnitsLabel();
        return displayUnits.isEmpty() ? MESSAGES.getString("Global.DisplayUnits") : displayUnits;
    }

    public static String getSystemUnitsText(FewsEnvironment environment) {
        String systemUnits = environment.getSystemUnitsLabel();
        return systemUnits.isEmpty() ? MESSAGES.getString("Global.SystemUnits") : systemUnits;
    }

    public ActionListener getDisplayTimeAndPeriodActionListener() {
        return displayTimeAndPeriodActionListener;
    }

    public void setDisplayTimeAndPeriodActionListener(ActionListener displayTimeAndPeriodActionListener) {
        this.displayTimeAndPeriodActionListener = displayTimeAndPeriodActionListener;
    }

    public ActionListener getDatumActionListener() {
        return datumActionListener;
    }

    public void setDatumActionListener(ActionListener datumActionListener) {
        this.datumActionListener = datumActionListener;
    }

    public void setCoordinates(double x, double y) {
        statusBar.setText(formatCoordinates(x, y), COORDINATES_FIELD);
    }
}
