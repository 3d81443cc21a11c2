/*
 * Wraps a FewsStatusBar in a panel and keeps its named text fields up to date. The fields show
 * system time, current UTC and local time, display time, client type, an optional last-refresh
 * time, datum, mouse coordinates and download rate. The constructor creates the fields in a fixed
 * order and starts a 200 ms Swing timer, and each tick rewrites the clock fields. For explorer
 * environments with a data source, each tick also rewrites read progress, throughput and the
 * last-refresh colour. Callers push the other values through setters that address fields by name,
 * and dispose stops the timer.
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesStatusBar extends JPanel {
	private static final DecimalFormat mouseCoordDecimalFormat = new DecimalFormat("#0");
	private static final String COORDINATES_FIELD = "coordinates";

	/**
	 * Stored by the constructor but not read by any method here.
	 */
	private Window parent;
	private FewsEnvironment environment;
	private Timer refreshTimer;
	private FastDateFormat dateFormat;
	private FastDateFormat statusBarGmtDateFormat;
	private FastDateFormat statusBarLocalDateFormat;
	private FastDateFormat statusBarSystemTimeDateFormat;
    /**
     * Starts at Long.MIN_VALUE so that the first setDisplayTime call with a real time always
     * rewrites the field.
     */
    private long displayTime = Long.MIN_VALUE;
	private long lastRefreshTime = Long.MIN_VALUE;
	private boolean datumLocal = true;
	private FewsStatusBar statusBar = null;
	private TimeStep cardinalTimeStep = null;
	private ActionListener displayTimeAndPeriodActionListener = null;
	private ActionListener datumActionListener = null;

	private void refreshTimerActionListener(ActionEvent e) {
		// The timer keeps firing while the panel is hidden, so this return avoids formatting and
		// repainting fields nobody sees.
		if (!isShowing()) return; // Panel is not shown, no need to update
		statusBar.setText(Messages.get("TimeSeriesDialog.2") +
				statusBarSystemTimeDateFormat.format(environment.getSystemTime()), "system time");
		long utcTime = VirtualTime.currentTimeMillis();
		statusBar.setText(statusBarGmtDateFormat.format(utcTime), "current time");
		statusBar.setText(statusBarLocalDateFormat.format(utcTime), "current local time");
		if (!(environment instanceof FewsExplorerEnvironment)) return;

		if (environment.getDataSource() != null) {
			double dbReadProgress = environment.getDataStore().getRuns().getTimeSeriesBlobs().getDatabaseReadProgress();
			float speed = (float) environment.getDataSource().getAverageBytesPerSecond(1000L);
			// Don't show 100%
			if (dbReadProgress == 1) dbReadProgress = 0;
			statusBar.setProgress(dbReadProgress, PredefinedColor.STATUS_BAR_PROGRESS.getColor(), "download");
			// Converts bytes per second to MB/s with one decimal and the locale's decimal
			// separator, so 3,145,728 B/s shows as 3.0 MB/s.
			statusBar.setText(TextUtils.format(speed / (1024 * 1024), TextUtils.getDecimalSeparator(),
					1, 1, new char[8]) + " MB/s", "download");
		}
		// The last-refresh field's background colour follows the environment's overall status bar
		// state on every tick.
		Color fc = ((FewsExplorerEnvironment)environment).determineStatusBarState().getColor();
		statusBar.setBackground(fc, "last refresh");
	}

	private void statusBarDisplayTimeMouseClickedListener(MouseEvent e) {
        // Forwards a click on the display-time field, so setDisplayTimeAndPeriodActionListener
        // must be called before the user can click.
        displayTimeAndPeriodActionListener.actionPerformed(new ActionEvent(e.getSource(), 0, ""));
	}

	private void statusBarDatumMouseClickedListener(MouseEvent e) {
        // Uses this panel as the source and "datum" as the command, so one listener can tell datum
        // clicks apart from other actions.
        datumActionListener.actionPerformed(new ActionEvent(this, 0, "datum"));
	}

	public TimeSeriesStatusBar(Window parent, FewsEnvironment environment) {
		this.parent = parent;
		this.environment = environment;
		dateFormat = environment.getDateFormat();
		statusBarGmtDateFormat = environment.getStatusBarGmtDateFormat();
		statusBarLocalDateFormat = environment.getStatusBarLocalDateFormat();
		statusBarSystemTimeDateFormat = environment.getStatusBarSystemTimeDateFormat();
		cardinalTimeStep = environment.getSimpleEquidistantTimeStep();

		statusBar = new FewsStatusBar();
		// Reads the clock once so that the initial UTC and local fields show the same instant.
		long utcTime = VirtualTime.currentTimeMillis();
		statusBar.addField(Messages.get("TimeSeriesDialog.2") +
				statusBarSystemTimeDateFormat.format(environment.getSystemTime()), "system time");
		statusBar.addField(statusBarGmtDateFormat.format(utcTime), "current time");
		statusBar.addField(statusBarLocalDateFormat.format(utcTime), "current local time");
		// The field shows DateUtils.YEAR2000 until the first setDisplayTime call replaces it.
		statusBar.addField(Messages.get("TimeSeriesDialog.3") + 
				statusBarSystemTimeDateFormat.format(DateUtils.YEAR2000)
				, "display time", new MouseClickedAdapter(event -> statusBarDisplayTimeMouseClickedListener((MouseEvent) event)));
		statusBar.addField(environment.getClientType().toString(), "client type id");
		// The last-refresh field is added only for OC clients whose local data source is embedded.
		if (environment.getClientType() == ClientType.OC) {
			if (environment.getDataSource() != null && environment.getDataSource().getLocal().isEmbedded())
				statusBar.addField(Messages.get("TimeSeriesDialog.4") + statusBarLocalDateFormat.format(utcTime), "last refresh");
		}

		statusBar.addField(Messages.get("Global.LocalDatum"), "datum", new MouseClickedAdapter(event -> statusBarDatumMouseClickedListener((MouseEvent) event)));

		// The blank text reserves width for the coordinates that setCoordinates writes later.
		statusBar.addField("                         ", COORDINATES_FIELD);
		// The download field is added only when a data source exists, which matches the guard in
		// the timer handler.
		if (environment.getDataSource() != null) statusBar.addField(TextUtils.space(15), "download", null);
		setLayout(new BorderLayout());
		add(statusBar, BorderLayout.CENTER);
		// A Swing Timer runs its handler on the event dispatch thread, so the handler may update
		// components directly.
		refreshTimer = new Timer(200, this::refreshTimerActionListener);
		refreshTimer.start();
	}

	/**
	 * The "#0" pattern rounds to whole numbers, so (12.6, -3.2) becomes "13, -3".
	 */
	private static String formatCoordinates(double x, double y) {
		return mouseCoordDecimalFormat.format(x) + ", " + mouseCoordDecimalFormat.format(y);
	}

	public void removeCoordinatesField() {
		statusBar.removeField(COORDINATES_FIELD);
	}

	public void removeDatumField() {
		statusBar.removeField("datum");
	}

	/**
	 * Stops the timer so that it no longer fires; call this when the owning window is discarded.
	 */
	public void dispose() {
		refreshTimer.stop();	
	}

	public void setDisplayTime(long displayTime) {
		// Returns early when the time is unchanged, which skips reformatting on repeated calls
		// with the same time.
		if (this.displayTime == displayTime) return;
		this.displayTime = displayTime;

		statusBar.setText(Messages.get("TimeSeriesDialog.3") + 
				statusBarSystemTimeDateFormat.format(displayTime), "display time");
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
		statusBar.setText(Messages.get("TimeSeriesDialog.4") +
				statusBarLocalDateFormat.format(lastRefreshTime), "last refresh");
	}

	public boolean isDatumLocal() {
		return datumLocal;
	}

	public void setDatumLocal(boolean datumLocal) {
		this.datumLocal = datumLocal;
		String datumText = getDatumText(datumLocal);
		statusBar.setText(datumText, "datum");
	}

	protected String getDatumText(boolean datumLocal) {
		return getDatumText(environment, datumLocal);
	}

	/**
	 * Local datum shows the environment's non-empty local datum, and otherwise a localized default
	 * label. Global datum shows the environment's global datum, or a localized fallback when that
	 * is empty.
	 */
	public static String getDatumText(FewsEnvironment environment, boolean datumLocal) {
		if (datumLocal && environment.getLocalDatum() != null && !environment.getLocalDatum().isEmpty()) {
			return environment.getLocalDatum();
		}
		if (datumLocal)
			return Messages.get("Global.LocalDatum");
		else {
			String result = environment.getGlobalDatum();
			if (result.length() < 1)
				result = Messages.get("Global.OrdnanceDatum");
			return result;
		}
	}

	/**
	 * An empty label from the environment falls back to a localized default, and the next method
	 * does the same for system units.
	 */
	public static String getDisplayUnitsText(FewsEnvironment environment) {
		String unitsLabel = environment.getDisplayUnitsLabel();
		if (unitsLabel.isEmpty())
			unitsLabel = Messages.get("Global.DisplayUnits");
		return unitsLabel;
	}

	public static String getSystemUnitsText(FewsEnvironment environment) {
		String unitsLabel = environment.getSystemUnitsLabel();
		if (unitsLabel.isEmpty())
			unitsLabel = Messages.get("Global.SystemUnits");
		return unitsLabel;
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

	public void setCoordinates(double x, double y){
		statusBar.setText(formatCoordinates(x, y), COORDINATES_FIELD);
	}

}
