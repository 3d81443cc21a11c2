/*
 * Shows a status bar of time fields for a time series display and lets the user change the display
 * time and view period. The constructor adds named fields and starts a one-second Swing timer. The
 * timer refreshes the system and current-time fields and, in explorer environments, colours the
 * last-refresh field by connection status. Clicking the display-time field opens a time dialog
 * that is created once and reused; applying it updates the period and display time and forwards
 * the event to displayTimeAndPeriodActionListener. Clicking the datum field calls
 * datumActionListener, so both listeners must be set before those fields are clicked, and dispose
 * stops the timer.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesStatusBar extends JPanel {
    /**
     * Static so the static text helpers below can use it without an instance.
     */
    private static Messages messages = Messages.initLanguage(TimeSeriesStatusBar.class.getPackage().getName(), "messages");
    private Window parent;
    private FewsEnvironment environment;
    private SetTimesDialog timeDialog = null;
    private Timer refreshTimer;
    private SimpleDateFormat dateFormat;
    private DateFormat statusBarGmtDateFormat;
    private DateFormat statusBarLocalDateFormat;
    private DateFormat statusBarSystemTimeDateFormat;
    /**
     * Long.MIN_VALUE means no display time has been set; the field is still formatted from it at
     * construction.
     */
    private long displayTime = Long.MIN_VALUE;
    private long lastRefreshTime = Long.MIN_VALUE;
    private boolean datumLocal = true;
    private Period viewPeriod = null;
    private FewsStatusBar statusBar = null;
    private TimeStep cardinalTimeStep = null;
    /**
     * Passed to the dialog only when the dialog is first created; on each click it still decides
     * whether the view period is loaded into the dialog and read back from it.
     */
    private boolean periodSelectable = true;
    private ActionListener displayTimeAndPeriodActionListener = null;
    private ActionListener datumActionListener = null;

    /**
     * Rounds coordinates to whole numbers, e.g. 12.6 and -3.2 show as "13, -3".
     */
    private static final DecimalFormat mouseCoordDecimalFormat = new DecimalFormat("#0");
    private static final String COORDINATES_FIELD = "coordinates";

    public TimeSeriesStatusBar(final Window parent, FewsEnvironment environment) {
        this.parent = parent;
        this.environment = environment;
        // The cast requires the environment's date format to be a SimpleDateFormat, which the time
        // dialog is given.
        this.dateFormat = (SimpleDateFormat) environment.getDateFormat();
        this.statusBarGmtDateFormat = environment.getStatusBarGmtDateFormat();
        this.statusBarLocalDateFormat = environment.getStatusBarLocalDateFormat();
        this.statusBarSystemTimeDateFormat = environment.getStatusBarSystemTimeDateFormat();
        this.cardinalTimeStep = environment.getSimpleEquidistantTimeStep();
        this.statusBar = new FewsStatusBar();
        Date now = new Date();
        // Fields are addressed later by these string keys, so setText and removeField must use the
        // same names; the listener fields are instance initializers and are already set before
        // this constructor body runs.
        statusBar.addField(messages.getString("TimeSeriesDialog.2") + statusBarSystemTimeDateFormat.format(new Date(environment.getTimeZero())), "system time");
        statusBar.addField(statusBarGmtDateFormat.format(now), "current time");
        statusBar.addField(statusBarLocalDateFormat.format(now), "current local time");
        statusBar.addField(messages.getString("TimeSeriesDialog.3") + statusBarSystemTimeDateFormat.format(new Date(displayTime)), "display time", statusBarDisplayTimeMouseListener);
        statusBar.addField(environment.getClientTypeId(), "client type id");
        statusBar.addField(messages.getString("TimeSeriesDialog.4") + statusBarLocalDateFormat.format(now), "last refresh");
        statusBar.addField(messages.getString("Global.LocalDatum"), "datum", statusBarDatumMouseListener);
        // Blank text reserves width for the coordinates until setCoordinates fills it.
        statusBar.addField("                         ", COORDINATES_FIELD);
        setLayout(new BorderLayout());
        add(statusBar, BorderLayout.CENTER);
        // Fires on the event dispatch thread every 1000 ms until dispose stops it.
        refreshTimer = new Timer(1000, refreshTimerActionListener);
        refreshTimer.start();
    }

    private String formatCoordinates(double x, double y) {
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

    private ActionListener refreshTimerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            statusBar.setText(messages.getString("TimeSeriesDialog.2") + statusBarSystemTimeDateFormat.format(new Date(environment.getTimeZero())), "system time");
            Date now = new Date();
            statusBar.setText(statusBarGmtDateFormat.format(now), "current time");
            statusBar.setText(statusBarLocalDateFormat.format(now), "current local time");
            // Only explorer environments supply a connection status colour; elsewhere the
            // last-refresh background is left unchanged.
            if (!(environment instanceof FewsExplorerEnvironment)) return;
            final Color color = ((FewsExplorerEnvironment) environment).getMcConnectionStatusColor();
            statusBar.setBackground(color, "last refresh");
        }
    };

    private MouseListener statusBarDisplayTimeMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // Created on the first click and reused; its owner type follows the parent window,
            // which must be a Frame or a Dialog for one of the casts to succeed.
            if (timeDialog == null) {
                if (parent instanceof Frame)
                    timeDialog = new SetTimesDialog((Frame) parent, true, dateFormat, cardinalTimeStep, periodSelectable);
                else
                    timeDialog = new SetTimesDialog((Dialog) parent, true, dateFormat, cardinalTimeStep, periodSelectable);
                timeDialog.setPeriodSelectable(periodSelectable);
                timeDialog.setApplyListener(timeDialogApplyActionListener);
            }
            // Loaded with current values on every click, so the dialog reflects changes made since
            // it was last shown.
            timeDialog.setDisplayTime(displayTime);
            if (periodSelectable) timeDialog.setPeriod(viewPeriod);
            timeDialog.setSystemTime(new Date(environment.getTimeZero()));
            timeDialog.setLocationRelativeTo((Component) e.getSource());
            Point point = timeDialog.getLocation();
            // Shifts the dialog up by half its height from the position centred on the clicked
            // field.
            point.translate(0, -timeDialog.getHeight() / 2);
            timeDialog.setLocation(point);
            // Called after all values are loaded, so it records the values just set.
            timeDialog.saveStartValues();
            timeDialog.show();
        }
    };
    private ActionListener timeDialogApplyActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The period is read back only when selectable, matching the load on click;
            // displayTimeAndPeriodActionListener must be set before Apply is used.
            if (periodSelectable) setViewPeriod(timeDialog.getPeriod());
            setDisplayTime(timeDialog.getDisplayTime());
            displayTimeAndPeriodActionListener.actionPerformed(e);
        }
    };
    private MouseListener statusBarDatumMouseListener = new MouseAdapter() {
        public void mouseClicked(final MouseEvent e) {
            // Forwards a click as an action event with command "datum" and the adapter as its
            // source; datumActionListener must be set.
            datumActionListener.actionPerformed(new ActionEvent(this, 0, "datum"));
        }
    };

    public long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(long displayTime) {
        // Skips the text update when the value is unchanged.
        if (this.displayTime == displayTime) return;
        this.displayTime = displayTime;
        statusBar.setText(messages.getString("TimeSeriesDialog.3") + statusBarSystemTimeDateFormat.format(new Date(displayTime)), "display time");
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
        // Unlike setDisplayTime, the text is rewritten on every call.
        statusBar.setText(messages.getString("TimeSeriesDialog.4") + statusBarLocalDateFormat.format(new Date(lastRefreshTime)), "last refresh");
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    public void setDatumLocal(final boolean datumLocal) {
        this.datumLocal = datumLocal;
        String globalDatum = getGlobalDatumText(datumLocal);
        statusBar.setText(globalDatum, "datum");
    }

    /**
     * Overridable hook for the datum text; by default it follows the shared static rule.
     */
    protected String getGlobalDatumText(boolean datumLocal) {
        return getDatumText(environment, datumLocal);
    }

    /**
     * The text of the datum button and status field, also used by the grid display.
     */
    public static String getDatumText(FewsEnvironment environment, boolean datumLocal) {
        String globalDatum;
        // Local datum uses a fixed message; otherwise the environment's global datum, or the
        // ordnance datum message when that is empty.
        if (datumLocal) {
            globalDatum = messages.getString("Global.LocalDatum");
        } else {
            globalDatum = environment.getGlobalDatum();
            if(globalDatum.length() < 1) {
                globalDatum = messages.getString("Global.OrdnanceDatum");
            }
        }
        return globalDatum;
    }

    public static String getDisplayUnitsText(FewsEnvironment environment) {
        return messages.getString("Global.DisplayUnits");
    }

    public static String getSystemUnitsText(FewsEnvironment environment) {
        return messages.getString("Global.SystemUnits");
    }

    public Period getViewPeriod() {
        return viewPeriod;
    }

    /**
     * Only stored; it reaches the time dialog on the next click of the display-time field.
     */
    public void setViewPeriod(Period viewPeriod) {
        this.viewPeriod = viewPeriod;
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

    public boolean isPeriodSelectable() {
        return periodSelectable;
    }

    public void setPeriodSelectable(boolean periodSelectable) {
        this.periodSelectable = periodSelectable;
    }

    public void setCoordinates(double x, double y) {
        // Writes into the coordinates field, which has no effect on the display after
        // removeCoordinatesField.
        statusBar.setText(formatCoordinates(x, y), COORDINATES_FIELD);
    }
}
