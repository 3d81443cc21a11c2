/*
 * Static helpers for the log browser views. They convert log4j level names to and from the integer
 * codes of LogEntriesTable, choose icons for log and manual entries from level and
 * acknowledgement, mark which selected table rows are unacknowledged, ask for a csv or txt file to
 * save to, and build the column visibility for the forecaster notes table.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Container;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JTable;

import nl.ixvodex.fews.castor.NotesTableColumnsComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogBrowserUtil {

	private static final Logger log = LogManager.getLogger();

	public static final int UNDEF_ROW            = -1;    //An undefined row in a JTable

	public static final int UNDEF_COL            = -1;    //An undefined col in a JTable


	private LogBrowserUtil() {
		//Private c'tor
	}

	public static int convertLOGLEVELNameToValue(String levelName) {

		Level logLevel = Level.toLevel(levelName);
		return LogEntriesTable.toIntLevel(logLevel);
	}

	public static String convertLOGLEVELValueToName(int levelValue) {

		Level logLevel = LogEntriesTable.toLevel(levelValue);
		return logLevel.toString();
	}

	/**
	 * Returns the last dot-separated part when there are at least three. Example: a.b.c gives c,
	 * while a.b gives null.
	 */
	public static String convertForecastNotesEventCodeToName(String eventCodeName) {

		if (eventCodeName == null) {
			return null;
		}
		String[] split = TextUtils.split(eventCodeName, '.');
		if (split.length < 3) {
			return null;
		}
		return split[split.length - 1];
	}

	/**
	 * Null gives an empty string; otherwise the value's text must parse as an int, or
	 * NumberFormatException is thrown.
	 */
	public static String convertLOGLEVELValueToName(Object value) {
		String levelName = "";

		if (value != null) {
			levelName = convertLOGLEVELValueToName(Integer.parseInt(String.valueOf(value)));
		}

		return levelName;
	}

	public static Icon getLOGLEVELIcon(Object logLevel) {

		Icon icon = null;

		if (logLevel != null) {
			icon = getLogLevelIcon(String.valueOf(logLevel), false, false);
		}

		return icon;
	}

	/**
	 * Acknowledged entries always get the default icon; WARN gets its own icon only when gapBelow
	 * is set, ERROR and FATAL always when unacknowledged.
	 */
	public static Icon getLogLevelIcon(String logLevel, boolean isAcknowledged, boolean gapBelow) {
		if (logLevel == null) {
			return null;
		}
		if (gapBelow && logLevel.compareToIgnoreCase(Level.WARN.toString()) == 0 && !isAcknowledged) {
			return FewsIcons.LOG_LEVEL_WARN;
		}
		if (logLevel.compareToIgnoreCase(Level.ERROR.toString()) == 0 && !isAcknowledged) {
			return FewsIcons.LOG_LEVEL_ERROR;
		}
		if (logLevel.compareToIgnoreCase(Level.FATAL.toString()) == 0 && !isAcknowledged) {
			return FewsIcons.LOG_LEVEL_FATAL;
		}

		return FewsIcons.LOG_LEVEL_DEFAULT;
	}

	/**
	 * ERROR and FATAL share the error mail icon, any other unacknowledged level gets the plain
	 * mail icon, and acknowledged entries get the default icon.
	 */
	public static Icon getManualLogLevelIcon(String logLevel, boolean isAcknowledged) {
		if (logLevel == null) {
			return null;
		}

		if (logLevel.compareToIgnoreCase(Level.ERROR.toString()) == 0 && !isAcknowledged) {
			return FewsIcons.EMAIL_ERROR;
		}
		if (logLevel.compareToIgnoreCase(Level.FATAL.toString()) == 0 && !isAcknowledged) {
			return FewsIcons.EMAIL_ERROR;
		}

		if (!isAcknowledged) {
			return FewsIcons.EMAIL;
		}

		return FewsIcons.LOG_LEVEL_DEFAULT;
	}

	/**
	 * Selected rows, where rows that do not reference an unacknowledged message are set to UNDEF_ROW
	 * @param table table
	 * @param ackColumn column in model that informs us whether message is acknowledged
	 * @param unacknowledgedAlways true if unacknowledged should be included regardless of severity
	 * @return modified array
	 */
	public static int[] getUnacknowledgedMessageRowNumbers(JTable table, int ackColumn, boolean unacknowledgedAlways) {
		LogBrowserTableModel model = (LogBrowserTableModel) table.getModel();

		// The selection array itself is changed and returned, keeping its length so positions
		// still line up with the selection.
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			boolean shouldAck = isUnacknowledgedMessage(rows[i], ackColumn, model, unacknowledgedAlways);

			if (!shouldAck) {
				rows[i] = UNDEF_ROW;
			}
		}

		return rows;
	}

	/**
	 * pos is a view row, mapped through the model's sort order, while column 0 and ackColumn are
	 * model columns. An ack value of 0 means unacknowledged: with unacknowledgedAlways any
	 * severity counts, otherwise only FATAL, ERROR or WARN. A missing severity or ack value gives
	 * false, and a non-numeric ack throws NumberFormatException.
	 */
	public static boolean isUnacknowledgedMessage(int pos, int ackColumn, LogBrowserTableModel model, boolean unacknowledgedAlways) {

		Object severity = model.getValueAtColumnIndex(pos, 0);
		Object ack = model.getValueAtColumnIndex(pos, ackColumn);

		if (severity != null && ack != null) {
			int value = Integer.parseInt(String.valueOf(ack));

			if (unacknowledgedAlways && value == 0) {    //include all unacknowledged
				return true;
			}
			else
			if (( severity.toString().compareToIgnoreCase(Level.FATAL.toString()) == 0
				  || severity.toString().compareToIgnoreCase(Level.ERROR.toString()) == 0
				  || severity.toString().compareToIgnoreCase(Level.WARN.toString())  == 0)
				&& value == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks the user for a csv or txt file to save to; appends the extension of the chosen filter
	 * when the file does not match it. Returns null when cancelled.
	 */
	public static File getFile(Container container, String name) {
		JFileChooser fileChooser = FewsGuiUtil.getFileChooser();

		fileChooser.addChoosableFileFilter(new SimpleFileFilter("csv"));
		fileChooser.addChoosableFileFilter(new SimpleFileFilter("txt"));

		fileChooser.setSelectedFile(new File(name));
		int filter = fileChooser.showSaveDialog(container);

		if (filter == JFileChooser.CANCEL_OPTION) {
			return null;
		}

		File file = fileChooser.getSelectedFile();
		SimpleFileFilter ff = (SimpleFileFilter) fileChooser.getFileFilter();

		// When the chosen filter does not accept the file, that filter's first extension is added,
		// for example report becoming report.csv under the csv filter.
		if (!ff.accept(file)) {
			return new File(file.getPath() + "." + ff.getExtension(0));
		}

		return file;
	}

	public static boolean[] getForecasterNotesColumnVisibility(NotesTableColumnsComplexType tblColumns,
															   String[] columnNamesNotTranslated) {
		boolean[] columnVisibility = new boolean[columnNamesNotTranslated.length];

		int i = 0;
		// By default every column up to length-4 is visible and the last three are hidden.
		// Example: 13 names give 0 to 9 visible and 10 to 12 hidden.
		for (int tempi = columnNamesNotTranslated.length - 4; i < columnNamesNotTranslated.length; i++) {
			if (i <= tempi) {
				columnVisibility[i] = true;
			}
		}
		if (tblColumns == null)
			return columnVisibility;

		// With a configuration the first ten columns follow it, so at least ten names are needed.
		columnVisibility[0] = tblColumns.getLogLevel().getVisible();
		columnVisibility[1] = tblColumns.getLogCreationTime().getVisible();
		columnVisibility[2] = tblColumns.getExpiryTime().getVisible();
		columnVisibility[3] = tblColumns.getEventCode().getVisible();
		columnVisibility[4] = tblColumns.getEventTime().getVisible();
		columnVisibility[5] = tblColumns.getUserId().getVisible();
		columnVisibility[6] = tblColumns.getTemplate().getVisible();
		columnVisibility[7] = tblColumns.getSegment().getVisible();
		columnVisibility[8] = tblColumns.getLogMessage().getVisible();
		// A configuration without a task run id entry leaves that column visible.
		columnVisibility[9] = tblColumns.getTaskRunId() == null ? true : tblColumns.getTaskRunId().getVisible();

		return columnVisibility;
	}

}
