/*
 * Turns a log-entry query result set into an in-memory table for the log browser, with two extra
 * columns added to the database columns. The constructor fixes the column layout first, then reads
 * rows up to a limit. Each value is fetched by its lowercased column name. Column 2 holds either a
 * user id split from the message or the workflow name found from the task run, and the last column
 * holds a forecasting shell id. Rows that are XML messages, or whose workflow the user may not
 * view, are dropped and recorded in rowsFiltered.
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
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IOUtils;

public class LogBrowserQueryResult implements QueryResult {
    private boolean searchForUserId = false;
    private int numCol = 0;
    private String[] columnNames = null;
    private Object[][] array = null;
    private Class<?>[] columnClasses;
    private final FewsEnvironment environment;

    /**
     * Set to true when at least one row was left out. In user-id mode this happens for XML
     * messages; otherwise it happens when view permission is missing.
     */
    private boolean rowsFiltered = false;

    /** Returns true if one or more rows where filtered out because the user 
     *  does not have perission to view the used workflow
     * @return
     */
    public boolean isRowsFiltered() {
        return rowsFiltered;
    }

    /**
     * Query result for the log browser.
     * @param resultSet The result set to be used to fill table
     * @param maxRows maximim number of rows to be retrieved
     * @param searchForUserId
     * @param environment
     * @param fssDescriptorsArray partifdescriptors
     * @throws SQLException
     */
    public LogBrowserQueryResult(ExtendedResultSet resultSet, int maxRows,
                                 boolean searchForUserId, FewsEnvironment environment,
                                 FssDescriptors[] fssDescriptorsArray)
        throws SQLException
    {
        Arguments.require
            .notNull(resultSet)
            .notNull(environment);

        // Mark all columns as used
        int columnCount = resultSet.getMetaData().getColumnCount();
        // JDBC column indexes start at 1, so the loop runs from 1 to columnCount inclusive.
        for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++)
        {
            resultSet.markColumnUsed(columnIndex);
        }

        // The order matters. searchForUserId must be set before determineTableColumns, which uses
        // it to name column 2. numCol and environment must be set before createArrayFromResultSet,
        // which sizes each row by numCol and uses environment for descriptor lookups.
        this.searchForUserId = searchForUserId;
        this.environment = environment;
        numCol = determineTableColumns(resultSet);
        array = createArrayFromResultSet(resultSet, maxRows, fssDescriptorsArray);
    }

    /**
     * Builds a layout with two more columns than the result set has. For five database columns,
     * database columns 1 and 2 go to slots 0 and 1, columns 3 to 5 go to slots 3 to 5, and slots 2
     * and 6 become workflow or userid and fss.
     */
    private int determineTableColumns(ExtendedResultSet resultSet) throws SQLException {
        final ResultSetMetaData metaData = resultSet.getMetaData();
        int numCol = metaData.getColumnCount() + 2;
        columnNames = new String[numCol];
        columnClasses = new Class[numCol];
        
        //Add apart 'workflow'
        for (int i = 1; i <= metaData.getColumnCount(); i++)
        {
            // Database columns 1 and 2 shift down by one to a 0-based slot. Later columns keep
            // their number, which leaves slot 2 free for the derived column.
            int index = i>2? i : i-1;
            columnNames[index] = metaData.getColumnName(i).toLowerCase();
            try {
                columnClasses[index] = Class.forName(metaData.getColumnClassName(i));
                // True for Clob or any implementation of it. Such columns are reported as String
                // because logmessage is read into a String. A class that cannot be loaded falls
                // back to Object.
                if (Clob.class.isAssignableFrom(columnClasses[index]))
                {
                    columnClasses[index] = String.class;
                }
            } catch (Exception e) {
                columnClasses[index] = Object.class;
            }
        }
        columnNames[2]=searchForUserId?"userid":"workflow";
        columnClasses[2]=String.class;
        columnNames[numCol-1]="fss" ;
        columnClasses[numCol-1]=String.class;
        // Slot 0 is always reported as String, whatever class the driver gave. Its value is the
        // log level name from getResultSetColumnValue.
        columnClasses[0]=String.class;
        
        return numCol;
    }

    /**
     * Reads rows into numCol-wide arrays. Slots 0, 1, 3 and 5 to 7 are filled straight from the
     * result set. Slot 8 is filled only when the findColumn check passes. Slots 2 and 4 and the
     * last slot depend on the mode. The char buffer is shared by every message read.
     */
    private Object[][] createArrayFromResultSet(ExtendedResultSet resultSet, int maxRows,
                                                FssDescriptors[] fssDescriptorsArray)
        throws SQLException {
        WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
        TaskRunDescriptors taskRunDescriptors = environment.getDataStore().getRuns().getTaskRunDescriptors();
        List rowData = new ArrayList(10);
        char[] buffer = new char[1024];
        while (resultSet.next()) {
            Object[] row = new Object[numCol];
            row[0] = getResultSetColumnValue(resultSet, 0, buffer);
            row[1] = getResultSetColumnValue(resultSet, 1, buffer);
            row[3] = getResultSetColumnValue(resultSet, 3, buffer);
            Object logMessageRaw = getResultSetColumnValue(resultSet, 4, buffer);
            row[5] = getResultSetColumnValue(resultSet, 5, buffer);
            row[6] = getResultSetColumnValue(resultSet, 6, buffer);
            row[7] = getResultSetColumnValue(resultSet, 7, buffer);
            if (resultSet.findColumn("buildNumber") != -2)
            {
                row[8] = getResultSetColumnValue(resultSet, 8, buffer);
            }

            // The message is split at the first '@' when one appears after the first character,
            // otherwise at the first ':'. For "ops@started run" the user id is "ops" and the text
            // is "started run". For "abc:def" they are "abc" and "def". With neither separator the
            // user id is "" and the text is the whole message.
            if (searchForUserId) {
                String logMessage = (String)logMessageRaw;
                int pos = logMessage.indexOf('@');
                if (pos > 0) {
                    row[2] = getUserId(logMessage, '@');
                    row[4] = getText(logMessage, '@');
                }
                else {
                    row[2] = getUserId(logMessage, ':');
                    row[4] = getText(logMessage, ':');
                }
                if (isXmlText(logMessage))
                    rowsFiltered = true;
                else
                    rowData.add(row);
            }
            else {

                // The raw task run id may carry a partition. The plain id is used to find the task
                // run descriptor, and the partition selects the forecasting shell in getFssId.
                String rawTaskRunId = resultSet.getString("taskRunId");
                String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(rawTaskRunId);
                short fssIndex = TaskRunIdDecorationUtils.getPartition(rawTaskRunId, taskRunId);
                
                TaskRunDescriptor descriptor = taskRunDescriptors.get(taskRunId);
                
                // Without a descriptor or a known workflow, the workflow name is "" and the row is
                // not checked for permission, so it is kept.
                WorkflowDescriptor workflowDescriptor = descriptor == null? null: workflowDescriptors.get(descriptor.getTaskDescriptor().getWorkflowId());
                String workflowName = workflowDescriptor==null? "" : workflowDescriptor.getName();
                row[2] = workflowName;
                String fssLabel = getFssId(fssIndex, descriptor, rawTaskRunId, fssDescriptorsArray);
                row[row.length - 1] = fssLabel;
                row[4] = logMessageRaw;
                
                // Filtering of rows based on permissions
                if (workflowDescriptor != null 
                            && !Permissions.getInstance().hasPermission(workflowDescriptor.getViewPermission()))
                {
                    rowsFiltered = true;
                }
                else
                {
                    rowData.add(row);
                }
            }
            // The limit is checked after each row and counts only kept rows, so filtered rows do
            // not use it up. A negative maxRows never matches, and then every row is read.
            if (rowData.size() == maxRows)
                break;
        }

        return (Object[][]) rowData.toArray(new Object[rowData.size()][]);
    }

    /**
     * Prefers the forecasting shell id from the task run descriptor for the given partition.
     * Without a descriptor, it asks each FssDescriptors in turn for the raw task run id and
     * returns the id of the first match as text. It returns null when nothing matches.
     */
    private static String getFssId(int fssIndex, TaskRunDescriptor descriptors, String rawTaskRunId,  FssDescriptors[] fssDescriptorsArray) {
        if (descriptors != null)
            return descriptors.getForecastingShellId(fssIndex);
        
        for (FssDescriptors fssDescriptor: fssDescriptorsArray){
            FssDescriptor descriptor = fssDescriptor.getByLogTaskRunId(rawTaskRunId);
            if (descriptor != null)
                return Long.toString(descriptor.getId());
        }
        
        return null;
    }

    /**
     * Leading whitespace is ignored, so a message that starts with spaces and then "<?xml" still
     * counts as XML.
     */
    private static  boolean isXmlText(final String text) {
        if (text == null) return false;
        String trimmedText = text.trim();
        return trimmedText.startsWith("<?xml");
    }

    /**
     * Chooses the getter by the lowercased column name that determineTableColumns stored for the
     * slot. Levels become names, messages are read as full strings from a character stream, and
     * the two time columns become timestamps. Any exception is handed to resultSet.error and gives
     * null for that cell.
     */
    private Object getResultSetColumnValue(ExtendedResultSet resultSet, int columnIndex, char[] buffer)
        throws SQLRecoverableException
    {
        String columnName = columnNames[columnIndex];
        try {
            if (columnName.equals("loglevel"))
            {
                int logLevel = resultSet.getInt(columnName);
                return LogBrowserUtil.convertLOGLEVELValueToName(logLevel);
            }
            else if (columnName.equals("logmessage"))
            {
                // The reader is closed by try-with-resources once the message has been copied into
                // a String through the shared buffer.
                try (Reader reader = resultSet.getCharacterStream(columnName))
                {
                    return IOUtils.toString(reader, buffer);
                }
            }
            else if (columnName.equals("creationtime"))
            {
                return resultSet.getTimestamp(columnName);
            }
            else if (columnName.equals("logcreationtime"))
            {
                return resultSet.getTimestamp(columnName);
            }

            else if (columnName.equals("eventacknowledged"))
            {
                return resultSet.getInt(columnName);
            }
            else if (columnName.equals("eventcode")) {
                return resultSet.getString(columnName);
            }
            else if (columnName.equals("taskrunid")) {
                return resultSet.getString(columnName);
            }
            else if (columnName.equals("logentryid")) {
                return resultSet.getInt(columnName);
            }
            else
            {
                return resultSet.getObject(columnName);
            }
        } catch (Exception e) {
            resultSet.error(e);
            return null;
        }
    }

    /**
     * Uses the first occurrence of the separator. It returns "" when the separator is missing.
     */
    private String getUserId(String logMessage, char separator) {
        int pos = logMessage.indexOf(separator);
        return pos == -1 ? "" : logMessage.substring(0, pos);
    }

    private String getText(String logMessage, char separator) {
        int pos = logMessage.indexOf(separator);
        return pos == -1 ? logMessage : logMessage.substring(pos + 1);
    }

    /**
     * Writes outside the column or row range are ignored without any error.
     */
    @Override
    public void updateArray(Object value, int col, int row) {
        if (col > -1 && col < numCol)
            if (row > -1 && row < array.length)
                array[row][col] = value;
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

    /**
     * The internal row array is returned itself, so changes made by the caller are seen by this
     * object and by updateArray.
     */
    @Override
    public Object[][] getArray() {
        return array;
    }

    @Override
    public Class<?>[] getColumnClasses() {
        return columnClasses;
    }
}
