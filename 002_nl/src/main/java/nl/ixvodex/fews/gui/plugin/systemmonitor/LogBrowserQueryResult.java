/*
 * Turns a log-entry query result set into an in-memory table of at most a given number of rows,
 * with a name and a class for each column. The constructor builds the column layout from the
 * result set metadata before reading any rows, because each cell reader picks its getter by the
 * name stored for that table index. The table has two more columns than the result set. Column 2
 * holds either a user id cut from the log message or the workflow name of the row's task run, and
 * the last column holds the forecasting shell id. After construction, only updateArray changes
 * cells.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IOUtils;

public class LogBrowserQueryResult implements QueryResult {

	/**
	 * Chooses what fills table column 2 and how the log message is treated: true splits a user id
	 * off the message text, false looks up the workflow of the row's task run instead.
	 */
	private boolean searchForUserId = false;

	private int numCol = 0;

	private String columnNames[] = null;

	private Object array[][] = null;

	private Class<?> columnClasses[];

	private final FewsEnvironment environment;

	public LogBrowserQueryResult(final ExtendedResultSet resultSet, final int numRowMax, final boolean searchForUserId, final FewsEnvironment environment) throws SQLException {
		Arguments.require.notNull(resultSet).notNull(environment);
		int c = resultSet.getMetaData().getColumnCount();
		for (int i = 1; i <= c; i++) resultSet.markColumnUsed(i);

		this.searchForUserId = searchForUserId;
		this.environment = environment;
		// Column names must exist before rows are read, since getResultSetColumnValue finds each
		// value by the name stored at its table index.
		numCol = determineTableColumns(resultSet);
		array = createArrayFromResultSet(resultSet, numRowMax);

	}

	private int determineTableColumns(final ExtendedResultSet rs) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		int numCol = rsmd.getColumnCount() + 2; // workflowName or userId and forecastingShellId must be added
		columnNames = new String[numCol];
		columnClasses = new Class<?>[numCol];
		for (int rsCol = 1; rsCol <= rsmd.getColumnCount(); rsCol++) {
			// table column 2 is reserved for workflow or user id
			int index = rsCol > 2 ? rsCol : rsCol - 1;
			// Result set columns 1 and 2 go to table indices 0 and 1, and columns from 3 on keep
			// their own number, so index 2 and the last index stay free; with 8 result set columns
			// the table has 10, filled from the result set at 0, 1 and 3 to 8.
			columnNames[index] = rsmd.getColumnName(rsCol).toLowerCase();

			try {
				Class<?> clazz = Class.forName(rsmd.getColumnClassName(rsCol));
				// Clob columns are declared as String, so the table treats long text as plain
				// strings.
				if (clazz.isAssignableFrom(Clob.class)) clazz = String.class;
				columnClasses[index] = clazz;
			} catch (Exception e) {
				// A class that can't be loaded falls back to Object, so every table column still
				// gets a class.
				columnClasses[index] = Object.class;
			}
		}
		// Fills the two added columns, which the loop above never reaches.
		columnNames[2] = this.searchForUserId ? "userid" : "workflow";
		columnClasses[2] = String.class;
		columnNames[numCol - 1] = "fss";
		columnClasses[numCol - 1] = String.class;

		// last column contains forecastingShellId

		columnClasses[0] = String.class;
		return numCol;

	}

	private Object[][] createArrayFromResultSet(final ExtendedResultSet rs, final int numRowMax) throws SQLException {

		// start to fill array
		List<Object[]> rows = new ArrayList<>(10);
		WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
		TaskRunDescriptors taskRunDescriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();

		// One 1024-char buffer is shared by every log message read in the loop below.
		char chars[] = new char[1024];
		while (rs.next()) {
			Object obj[] = new Object[this.numCol];

			// id
			obj[0] = getResultSetColumnValue(rs, 0, chars);
			// log creation time
			obj[1] = getResultSetColumnValue(rs, 1, chars);
			// Index 2 is skipped because it is derived below, and index 4 is read into logMessage
			// first because it may be split before storing.
			obj[3] = getResultSetColumnValue(rs, 3, chars);
			// log message and extract user id
			Object logMessage = getResultSetColumnValue(rs, 4, chars);
			obj[5] = getResultSetColumnValue(rs, 5, chars);
			obj[6] = getResultSetColumnValue(rs, 6, chars);
			obj[7] = getResultSetColumnValue(rs, 7, chars);
			if (rs.findColumn("buildNumber") != -2) obj[8] = getResultSetColumnValue(rs, 8, chars);

			if (this.searchForUserId) {
				String lm = (String) logMessage;
				// A '@' after the first character wins; otherwise ':' is used, e.g. "abc@run done"
				// gives user "abc" and text "run done".
				if (lm.indexOf('@') > 0) {
					obj[2] = getUserId(lm, '@');
					obj[4] = getText(lm, '@');
				} else {
					obj[2] = getUserId(lm, ':');
					obj[4] = getText(lm, ':');
				}
				// XML messages are dropped after splitting, so they never reach rows or count
				// toward numRowMax.
				if (isXmlText(lm)) continue; // don't add userId xml entries
			} else {
				// workflow and forecastingShellId
				String decoratedTaskRunId = rs.getString("taskRunId"); // runId can be with property partition and decorated
				// The descriptor lookup uses the undecorated id, while the partition selects which
				// forecasting shell id is returned.
				String runId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
				int partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, runId);

				TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(runId);
				WorkflowDescriptor workflowDescriptor = taskRunDescriptor == null ? null : workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());

				obj[2] = workflowDescriptor == null ? "" : workflowDescriptor.getName();
				obj[obj.length - 1] = taskRunDescriptor == null ? "" : taskRunDescriptor.getForecastingShellId(partition);
				obj[4] = logMessage;
			}

			rows.add(obj);
			// Checked after adding, so a numRowMax of zero or less never matches and all rows are
			// read.
			if (rows.size() == numRowMax) break;
		}

		return rows.toArray(new Object[rows.size()][]);
	}

	private static boolean isXmlText(String s) {
		if (s == null) return false;
		s = s.trim();
		return s.startsWith("<?xml");
	}

	/**
	 * Get first part of the log message until the separator.
	 * @param text
	 * @param separator
	 * @return
	 */
	private String getUserId(final String text, final char separator) {
		int index = text.indexOf(separator);
		// Without the separator there is no user id, so an empty string is returned.
		if (index == -1) return "";
		return text.substring(0, index);
	}

	/**
	 * Get second part of the log message after the separator.
	 * @param text
	 * @param separator
	 * @return
	 */
	private String getText(final String text, final char separator) {
		int index = text.indexOf(separator);
		// Without the separator the whole text is kept as the message.
		if (index == -1) return text;
		return text.substring(index + 1);
	}

	private Object getResultSetColumnValue(final ExtendedResultSet rs, final int tableColumnIndex, final char chars[]) throws SQLRecoverableException {
		String columnName = columnNames[tableColumnIndex];
		try {
			// Getter chosen by the lower-case name from determineTableColumns; names not listed
			// fall through to getObject.
			if (columnName.equals("loglevel")) { return LogBrowserUtil.convertLOGLEVELValueToName(rs.getInt(columnName)); }

			else if (columnName.equals("logmessage")) {
				try (Reader r = rs.getCharacterStream(columnName)) {
					// The stream is read into a String through the shared buffer and closed by
					// try-with-resources.
					return IOUtils.toString(r, chars);
				}
			}

			else if (columnName.equals("logcreationtime")) { return rs.getTimestamp(columnName); }

			else if (columnName.equals("eventacknowledged")) { return rs.getInt(columnName); }

			else if (columnName.equals("eventcode")) { return rs.getString(columnName); }

			else if (columnName.equals("taskrunid")) { return rs.getString(columnName); }

			else if (columnName.equals("logentryid")) { return rs.getInt(columnName); }

			return rs.getObject(columnName);
		} catch (Exception e) {
			// Any failure is handed to rs.error; if that returns, the cell is left null and the
			// row is still built.
			rs.error(e);
		}
		return null;
	}

	@Override
	public void updateArray(Object newValue, int columnIndex, int rowIndex) {
		// Indices outside the table are ignored without error.
		if (columnIndex > -1 && columnIndex < this.numCol && rowIndex > -1 && rowIndex < array.length) array[rowIndex][columnIndex] = newValue;
	}

	@Override
	public int getNumCol() {
		return numCol;
	}

	@Override
	public int getNumRow() {
		return array.length;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	@Override
	public Object[][] getArray() {
		// Returns the internal array itself, so changes made by callers change this result.
		return array;
	}

	@Override
	public Class<?>[] getColumnClasses() {
		return columnClasses;
	}

}
