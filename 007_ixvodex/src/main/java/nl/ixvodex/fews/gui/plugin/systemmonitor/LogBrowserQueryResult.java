/*
 * Turns a log query result set into an in-memory table for the log browser. determineTableColumns
 * lays out the columns from the metadata, inserting a workflow-or-userid column at index 2 and an
 * fss column at the end. createArrayFromResultSet then reads up to maxRows rows, filling those
 * extra slots either from the message text in user-id mode or from task-run data in run-based
 * mode. The getters return the internal arrays, and updateArray writes a single cell.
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
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IOUtils;

public class LogBrowserQueryResult implements QueryResult {

	private boolean searchForUserId = false;
	private int numCol = 0;
	private String[] columnNames = null;
	private Object[][] array = null;
	private Class<?>[] columnClasses;
	/**
	 * Supplies the workflow descriptors and task run descriptors used to fill the run-based
	 * columns.
	 */
	private final FewsEnvironment environment;
	
	/**
	 * Stores result of an executed query.
	 */
	@SuppressWarnings("unchecked")
    public LogBrowserQueryResult(final ExtendedResultSet resultSet, final int maxRows,
			final boolean p_searchForUserId, final FewsEnvironment environment, FssDescriptors[] fssDescriptorsArray) throws SQLException {

	    Arguments.require.notNull(resultSet).notNull(environment);

		final int numCol = resultSet.getMetaData().getColumnCount();
		for (int col = 1; col <= numCol; col++) {
            resultSet.markColumnUsed(col);
        }

		searchForUserId = p_searchForUserId;
		this.environment = environment;
		// Must run before the rows are read, because getResultSetColumnValue picks its read method
		// from columnNames.
		this.numCol = determineTableColumns(resultSet);
		array = createArrayFromResultSet(resultSet, maxRows, fssDescriptorsArray);
	}

	/**
	 * Gets information of the columns from the resultSet
	 */
	@SuppressWarnings("unchecked")
    private int determineTableColumns(final ExtendedResultSet resultSet) throws SQLException {

		final ResultSetMetaData metaData = resultSet.getMetaData();
		// Result set columns 1 and 2 go to slots 0 and 1, and columns from 3 on keep their number,
		// which leaves slot 2 free. For example, 7 metadata columns give numCol 9: column 3 lands
		// in slot 3, column 7 in slot 7, and slot 8 is fss.
		final int numCol = metaData.getColumnCount() + 2;						// two extra columns: workflow or userid, and fss
		columnNames = new String[numCol];
		columnClasses = new Class[numCol];
		int colNr;
		for (int col = 1; col <= metaData.getColumnCount(); col++) {

			if (col > 2) {
                colNr = col; // leave index 2 free for the workflow or userid column
            } else {
                colNr = col - 1;
            }
			columnNames[colNr] = metaData.getColumnName(col).toLowerCase();
			try {

			    Class<?> clas = Class.forName(metaData.getColumnClassName(col));
                 // Assume that if it is a CLOB object, it will be a String
			    if (clas.isAssignableFrom(Clob.class)) {
                    clas = String.class;
                }
				columnClasses[colNr] = clas;
	        } catch (Exception exception) {
				// An unknown or unloadable class name falls back to Object.
				columnClasses[colNr] = Object.class;
			}
		}

		if (searchForUserId) {
            columnNames[2] = "userid";
        } else {
            columnNames[2] = "workflow";
        }

		columnNames[numCol -1] = "fss";

		columnClasses[2] = String.class;
		columnClasses[numCol -1] = String.class;
		// Forces slot 0 to String, overriding the class the metadata reported.
		columnClasses[0] = String.class;

		return numCol;
	}

	/**
	 * Fills list and creates 2D array from results.
	 */
	@SuppressWarnings("unchecked")
	private Object[][] createArrayFromResultSet(final ExtendedResultSet resultSet, final int maxRows, FssDescriptors[] fssDescriptorsArray) throws SQLException {

		WorkflowDescriptors wfDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
		TaskRunDescriptors taskRunDescriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();

		final List<Object[]> rowList = new ArrayList<Object[]>(10);

		// One scratch buffer is reused for every message stream read.
		char[] buffer = new char[1024];

		while (resultSet.next()) {
			final Object[] row = new Object[numCol];
			// The indexes are table slots, looked up by name through columnNames. Slot 2 is not
			// read here, and the slot 4 text is held aside until the mode decides what goes into
			// slot 4.
			row[0] = getResultSetColumnValue(resultSet, 0, buffer);
			row[1] = getResultSetColumnValue(resultSet, 1, buffer);
			row[3] = getResultSetColumnValue(resultSet, 3, buffer);
			Object textObj = getResultSetColumnValue(resultSet, 4, buffer);
			row[5] = getResultSetColumnValue(resultSet, 5, buffer);
			row[6] = getResultSetColumnValue(resultSet, 6, buffer);
			row[7] = getResultSetColumnValue(resultSet, 7, buffer);
			if(resultSet.findColumn("buildNumber") != -2){
			    row[8] = getResultSetColumnValue(resultSet, 8, buffer);//buildnumber
			}

			// In user-id mode the text is split at the first '@' when it sits after index 0,
			// otherwise at the first ':'. For example, "ops@Import done" gives userid "ops" and
			// text "Import done". Text with neither character gives an empty userid and the full
			// text. Null text leaves slot 4 null. XML messages are dropped after parsing and do
			// not count toward maxRows. The fss slot stays null in this mode.
			if (searchForUserId) {
				final String text = (String) textObj;
				if (text == null) {
					row[2] = "";
				} else if (text.indexOf('@') > 0) {
					row[2] = getUserId(text, '@');
					row[4] = getText(text, '@');
				} else {
					row[2] = getUserId(text, ':');
					row[4] = getText(text, ':');
				}
				if(isXmlText(text)) continue; // skip xml messages
			} else {
				// run-based
				String runId = resultSet.getString("taskRunId");
				String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(runId);
				int partition = TaskRunIdDecorationUtils.getPartition(runId, taskRunId);
				TaskRunDescriptor tasks = taskRunDescriptors.get(taskRunId);
				WorkflowDescriptor descriptor = (tasks == null ? null : wfDescriptors.get(tasks.getTaskDescriptor().getWorkflowId()));

				row[2] = descriptor == null ? "" : descriptor.getName();
				row[row.length - 1] = getFssId(partition, tasks, runId, fssDescriptorsArray);
				row[4] = textObj;
			}
			rowList.add(row);
			// The count is tested only after a row is added, so a maxRows of 0 or less never
			// matches and all rows are read.
			if(rowList.size() == maxRows) {
                break;
            }
		}
		return rowList.toArray(new Object[rowList.size()][]);
	}

    /**
     * A known task run gives its forecasting shell id for the partition. Otherwise the first
     * FssDescriptors holding this log task run id supplies its numeric id as text. When neither
     * matches, the result is null.
     */
    private static String getFssId(int partition, TaskRunDescriptor tasks, String runId, FssDescriptors[] fssDescriptorsArray) {
        if (tasks != null) {
            return tasks.getForecastingShellId(partition);
        }

        for (FssDescriptors fssDescriptors : fssDescriptorsArray) {
            final FssDescriptor descriptor = fssDescriptors.getByLogTaskRunId(runId);
            if (descriptor != null) {
                return Long.toString(descriptor.getId());
            }
        }

        return null;
    }
	
	
	private static boolean isXmlText(final String text) {
		if (text == null) {
			return false;
		}
		// Leading whitespace is ignored, so indented XML is still recognised.
		return text.trim().startsWith("<?xml");		
	}

	/*
	 * Handle fields appropriately from ResultSet
	 */
	private Object getResultSetColumnValue(final ExtendedResultSet resultSet, final int col, char[] buffer) 
													throws SQLRecoverableException {
	    
		// Chooses the read method by the lowercased column name: the log level int becomes its
		// name, the message is read fully through a character stream that is then closed, and
		// unlisted columns use getObject. Any exception is passed to resultSet.error and the cell
		// becomes null.
		String columnName = columnNames[col];
		try {
    		if (columnName.equals("loglevel")) {
    			return LogBrowserUtil.convertLOGLEVELValueToName(resultSet.getInt(columnName));
    		} else if (columnName.equals("logmessage")) {				
				try (final Reader reader = resultSet.getCharacterStream(columnName);) {
				    return IOUtils.toString(reader, buffer);
				}
    		} else if (columnName.equals("creationtime")) {
    			return resultSet.getTimestamp(columnName);
    		} else if (columnName.equals("logcreationtime")) {
    			return resultSet.getTimestamp(columnName);
    		} else if (columnName.equals("eventacknowledged")) {
    			return resultSet.getInt(columnName);
    		} else if (columnName.equals("eventcode")) {
				return resultSet.getString(columnName);			
			} else if (columnName.equals("taskrunid")) {
				return resultSet.getString(columnName);			
			} else if (columnName.equals("logentryid")) {
				return resultSet.getInt(columnName);			
			} else {
				return resultSet.getObject(columnName);
    		}
		} catch (Exception e) {
		    resultSet.error(e);
			return null;
		}
	}

	/**
	 * Get UserId from the text: the part before the first occurrence of ch.
	 */
	private String getUserId(final String text, final char ch) {

		// For example, "ops:started" with ':' gives "ops".
		final int index = text.indexOf(ch);
		if (index == -1) {
            return ""; // no userId found
        }
		return text.substring(0, index);
	}

	/**
	 * Get text message: the part after the first occurrence of ch.
	 */
	private String getText(final String text, final char ch) {

		// For example, "ops:started" with ':' gives "started".
		final int index = text.indexOf(ch);
		if (index == -1) {
            return text; // no userid found
        }
		return text.substring(index + 1);
	}

	/**
	 * Updates result Table
	 */
	@Override
	public void updateArray(final Object value, final int col, final int row) {
		// Indexes outside the table are ignored without error.
		if (col > -1 && col < numCol && row > -1 && row < array.length) {
            array[row][col] = value;
        }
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
	    // Returns the field itself, so changes made by a caller show up in this result.
	    return columnNames;
    }

    @Override
    public Object[][] getArray() {
        return array;
    }

    @Override
    public Class<?>[] getColumnClasses() {
        return columnClasses;
    }
}
