/*
 * Static helpers for the log browser tables. They convert log level names and integer values
 * through LogEntriesTable and log4j Level, pick icons for a level and its acknowledgement state,
 * reduce the selected table rows to unacknowledged messages, ask the user for an export file, and
 * work out which forecaster notes columns are visible. getUnacknowledgedMessageRowNumbers reads
 * the table's LogBrowserTableModel and checks each selected row with isUnacknowledgedMessage. The
 * class keeps no state, and the private constructor prevents instances.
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
	/**
	 * Marker written into the returned row arrays in place of rows that fail the unacknowledged
	 * check, so callers must skip entries equal to it.
	 */
	public static final int UNDEF_ROW = -1;
	public static final int UNDEF_COL = -1;

	private LogBrowserUtil() {
	}


	public static int convertLOGLEVELNameToValue(String levelName) {
		// log4j's Level.toLevel(String) maps an unknown or null name to DEBUG before the integer
		// mapping is applied.
		return LogEntriesTable.toIntLevel(Level.toLevel(levelName));
	}

	public static String convertLOGLEVELValueToName(int value) {
		return LogEntriesTable.toLevel(value).toString();
	}

	public static String convertForecastNotesEventCodeToName(String eventCode) {
		if (eventCode == null)
			return null;
		// Only codes with at least three dot-separated parts give a name, and the name is the last
		// part: "a.b.c" gives "c", while "a.b" gives null.
		String[] tokens = TextUtils.split(eventCode, '.');
		if (tokens.length < 3)
			return null;
		return tokens[tokens.length - 1];
	}

	public static String convertLOGLEVELValueToName(Object logLevelObject) {
		String guiLevel = "";
		// The value is parsed from its string form, so a null object gives "" and a non-numeric
		// value throws NumberFormatException.
		if (logLevelObject != null)
			guiLevel = convertLOGLEVELValueToName(Integer.parseInt(String.valueOf(logLevelObject)));
		return guiLevel;
	}

	public static Icon getLogLevelIcon(String logLevel, boolean acknowledged, boolean prompting) {
		if (logLevel == null)
			return null;
		// The warning icon appears only in prompting mode. Acknowledged entries always fall
		// through to the default icon, so an unacknowledged WARN without prompting also gets the
		// default. Level names are compared case-insensitively.
		if (prompting && logLevel.compareToIgnoreCase(Level.WARN.toString()) == 0 && !acknowledged)
			return FewsIcons.getIcon("log/log_level_warning.gif");
		if (logLevel.compareToIgnoreCase(Level.ERROR.toString()) == 0 && !acknowledged)
			return FewsIcons.getIcon("log/log_level_error.gif");
		else if (logLevel.compareToIgnoreCase(Level.FATAL.toString()) == 0 && !acknowledged)
			return FewsIcons.getIcon("log/log_level_fatal.gif");
		else
			return FewsIcons.getIcon("log/log_level_default.gif");
	}

	public static Icon getManualLogLevelIcon(String logLevel, boolean acknowledged) {
		if (logLevel == null)
			return null;
		// Unacknowledged ERROR and FATAL share the error mail icon, any other unacknowledged level
		// gets the plain mail icon, and acknowledged entries get the default log icon.
		if (logLevel.compareToIgnoreCase(Level.ERROR.toString()) == 0 && !acknowledged)
			return FewsIcons.getIcon("email_error.png");
		else if (logLevel.compareToIgnoreCase(Level.FATAL.toString()) == 0 && !acknowledged)
			return FewsIcons.getIcon("email_error.png");
		else if (!acknowledged)
			return FewsIcons.getIcon("email.png");
		else
			return FewsIcons.getIcon("log/log_level_default.gif");
	}

	/**
	 * Returns the selected row numbers of the table. Rows that do not hold an
	 * unacknowledged message are replaced by {@link #UNDEF_ROW}.
	 * When prompting, every unacknowledged row is kept, otherwise only
	 * unacknowledged warnings, errors and fatals.
	 */
	public static int[] getUnacknowledgedMessageRowNumbers(JTable logTable, int ackedCol, boolean prompting) {
		// The array returned by getSelectedRows is overwritten in place and returned. The cast
		// requires the table's model to be a LogBrowserTableModel.
		int[] selectedCellNumbers = logTable.getSelectedRows();
		LogBrowserTableModel logTableModel = (LogBrowserTableModel) logTable.getModel();
		for (int i = 0; i < selectedCellNumbers.length; i++)
			if (!isUnacknowledgedMessage(selectedCellNumbers[i], ackedCol, logTableModel, prompting))
				selectedCellNumbers[i] = UNDEF_ROW;
		return selectedCellNumbers;
	}

	public static boolean isUnacknowledgedMessage(int selectedRowNumbers, int indexAcknowledged, LogBrowserTableModel logTableModel, boolean prompting) {
		// Column 0 holds the level. The acknowledged cell is parsed as an integer, where 0 means
		// not acknowledged, and a null in either cell makes the row count as acknowledged.
		Object levelObject = logTableModel.getValueAtColumnIndex(selectedRowNumbers, 0); // message level
		Object acknowledgedObject = logTableModel.getValueAtColumnIndex(selectedRowNumbers, indexAcknowledged); // acknowledge
		if (levelObject != null && acknowledgedObject != null) {
			int acknowledgedStatusValue = Integer.parseInt(String.valueOf(acknowledgedObject));
			// In prompting mode any level with status 0 qualifies, otherwise only FATAL, ERROR or
			// WARN with status 0.
			if (prompting && acknowledgedStatusValue == 0) {
				return true;
			} else if ((levelObject.toString().compareToIgnoreCase(Level.FATAL.toString()) == 0
					|| levelObject.toString().compareToIgnoreCase(Level.ERROR.toString()) == 0
					|| levelObject.toString().compareToIgnoreCase(Level.WARN.toString()) == 0)
					&& acknowledgedStatusValue == 0) {
				return true;
			}
		}
		return false;
	}

	public static File getFile(Container component, String initialFileName) {
		JFileChooser fileChooser = FewsGuiUtil.getFileChooser();
		fileChooser.addChoosableFileFilter(new SimpleFileFilter("csv"));
		fileChooser.addChoosableFileFilter(new SimpleFileFilter("txt"));
		File iniFile = new File(initialFileName);
		fileChooser.setSelectedFile(iniFile);
		int selectedoption = fileChooser.showSaveDialog(component);
		// Only CANCEL_OPTION yields null; any other result goes on to read the selected file.
		if (selectedoption == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		File file = fileChooser.getSelectedFile();
		// The cast requires the active filter to be a SimpleFileFilter. If the chosen file does
		// not match it, the filter's first extension is appended: "report" with the csv filter
		// becomes "report.csv".
		SimpleFileFilter filter = (SimpleFileFilter)fileChooser.getFileFilter();
		if (filter.accept(file))
			return file;
		return new File(file.getPath() + '.' + filter.getExtension(0));
	}


	public static boolean[] getForecasterNotesColumnVisibility(NotesTableColumnsComplexType notesTableColumnsComplexType, String[] columnNames) {
		int length = columnNames.length;
		boolean[] visibleArray = new boolean[length];
		// Indices 0 to length-4 start visible and the last three start hidden. For 13 columns,
		// indices 0 to 9 are visible and 10 to 12 hidden.
		int firstDebugField = length - 4;
		for (int i = 0; i < columnNames.length; ++i)
			if (i <= firstDebugField)
				visibleArray[i] = true;
		if (notesTableColumnsComplexType == null)
			return visibleArray;
		// When a configuration is given it overrides indices 0 to 9, so columnNames then needs at
		// least ten entries.
		visibleArray[0] = notesTableColumnsComplexType.getLogLevel().getVisible();
		visibleArray[1] = notesTableColumnsComplexType.getLogCreationTime().getVisible();
		visibleArray[2] = notesTableColumnsComplexType.getExpiryTime().getVisible();
		visibleArray[3] = notesTableColumnsComplexType.getEventCode().getVisible();
		visibleArray[4] = notesTableColumnsComplexType.getEventTime().getVisible();
		visibleArray[5] = notesTableColumnsComplexType.getUserId().getVisible();
		visibleArray[6] = notesTableColumnsComplexType.getTemplate().getVisible();
		visibleArray[7] = notesTableColumnsComplexType.getSegment().getVisible();
		visibleArray[8] = notesTableColumnsComplexType.getLogMessage().getVisible();
		// A configuration without a task run id column keeps that column visible.
		visibleArray[9] = notesTableColumnsComplexType.getTaskRunId() == null ? true : notesTableColumnsComplexType.getTaskRunId().getVisible();
		return visibleArray;
	}
}
