package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.sql.SqlFormat;

import org.apache.log4j.Level;

public class LogBrowserSimpleQuery {
    // Constants
    public static String LOGLEVEL_UNACKNOWLEDGED =
    "LOG_UNACKNOWLEDGED";
    // NOTE: The use of the quote is NOT allowed
    public static final char[] PROHIBITED_CHARACTERS = {'\''};

    // These members can be changed by calling public methods
    private int maxRows = 50;
    private String SQLstatement = null;
    private String orderField = "logCreationTime";
    private boolean orderAscending = false;

    // These members will be set in the constructor and will not be changed
    private SimpleDateFormat dateFormat = null;
    private SqlFormat dateFormatSQL = null;

    // This error will be set by the method 'composeSQLstatement(...)'.
    private String lastError = null;

    // Constructor
    public LogBrowserSimpleQuery(
    SimpleDateFormat dateFormat, SqlFormat dateFormatSQL) {
        if (dateFormat == null) {
            throw new IllegalArgumentException(
        "Argument 'dateFormat' is null.");
        }

        if (dateFormatSQL == null) {
            throw new IllegalArgumentException(
        "Argument 'dateFormatSQL' is null.");
        }

        this.dateFormat = dateFormat;
        this.dateFormatSQL = dateFormatSQL;
    }

    // METHODS

    public void setMaxRows(int maxRows) {
        if (maxRows > 0 && maxRows < 999999) {
            this.maxRows = maxRows;
        }
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setSorting(String orderField, boolean orderAscending) {
        this.orderField = orderField;
        this.orderAscending = orderAscending;
    }

    public String getSQLstatement() {
        String queryString = SQLstatement + getSortType();
        return queryString;
    }

    public String getLastError() {
        return lastError;
    }

    public void composeSQLstatement(
    boolean displayManualMessages, String tableName,
    String selectedLogLevel, String eventCode, String messageCode,
    long selectedDate, String selectedViewPeriodUnit,
    int selectedViewPeriodMultiplier) {
        clearSQLstatement();
    
        // The value 5 is the value for manually created messages.
        int logType = 5;
        String logTypeQuery;
        if (displayManualMessages) {
            logTypeQuery = "logType = " + logType;
        }
        else {
            logTypeQuery = "logType <> " + logType;
        }
    
        String logLevelQuery;
        if (selectedLogLevel.compareToIgnoreCase(
        LOGLEVEL_UNACKNOWLEDGED) == 0) {
            logLevelQuery = "logLevel >= " +
            Level.ERROR.toInt() + " AND " +
            "(eventAcknowledged < 1 OR " +
            "eventAcknowledged Is Null)";
        }
        else {
            logLevelQuery = "logLevel >= " +
            LogBrowserUtil.convertLOGLEVELNameToValue(selectedLogLevel);
        }
    
        String endSqlDateString = null;
        String begSqlDateString = null;
        // Last part of SQL statement
        // validate the existance of a valid date
        Date endDate = new Date(selectedDate);
        if (endDate != null) {
            // Extend the end time by one minute (60000 ms)
            long endTime = endDate.getTime() + 60000;
            endSqlDateString = dateFormatSQL.formatDateTime(new Date(endTime));
    
            // Get TimeSpan (milliseconds) from unit and multiplier given.
            long timeSpan = createTimeSpanFromUnitAndMultiplier(selectedViewPeriodUnit, selectedViewPeriodMultiplier);
            if (timeSpan > 0) {
                long begTime = endTime - timeSpan;
                begSqlDateString =
        dateFormatSQL.formatDateTime(new Date(begTime));
        
                lastError = null;
                // Create SQL statement to read the selected log entries
                SQLstatement =
        "SELECT " +
        "logLevel," +
        "logCreationTime," +
        "eventCode," +
        "logMessage," +
        "taskRunId," +
        "eventAcknowledged," +
        "logEntryId" +
        " FROM " + tableName +
        " WHERE " +
        logTypeQuery +
        " AND " + logLevelQuery +
        " AND " + "logCreationTime" + " >= " +
        begSqlDateString +
        " AND " + "logCreationTime" + " <= " +
        endSqlDateString;
        
                // Event code cannot contain quote
                String validEventCode = validateText(eventCode);
                if (validEventCode != null) {
                    SQLstatement = SQLstatement + " AND " +
                    "eventCode" + " LIKE '%" + validEventCode + "%' ";
                }
        
                // Message cannot contain quote
                String validText = validateText(messageCode);
                if (validText != null) {
                    SQLstatement = SQLstatement + " AND " +
                    "logMessage" + " LIKE '%" + validText + "%' ";
                }
            }
            else {
                lastError =
                    SystemMonitorDialog.getLanguage().getString(
                    "LogBrowserSimpleQuery.0");
            }
        }
        else {
            lastError =
                    SystemMonitorDialog.getLanguage().getString(
                    "LogBrowserSimpleQuery.1");
        }
    }

    public void composeSQLstatement(
    String tableName, TaskRunDescriptor creatorDescriptor, String externalCode) {
        if (creatorDescriptor == null) {
            throw new IllegalArgumentException("creatorDescriptor");
        }
    
        // Get the whole log table for the indicated task run
        clearSQLstatement();
    
        String taskRunId =
        creatorDescriptor.getSystemActivityDescriptor().getId();
    
        SQLstatement =
        "SELECT " +
        "logLevel," +
        "logCreationTime," +
        "eventCode," +
        "logMessage," +
        "taskRunId," +
        "eventAcknowledged" +
        " FROM " + tableName +
        " WHERE " +
        "taskRunId" + " = '" + taskRunId + "'";
    
        // External code cannot contain quote
        String validExternalCode = validateText(externalCode);
        if (validExternalCode != null) {
            SQLstatement = SQLstatement + " AND " +
            "eventCode" + " LIKE '%" + validExternalCode + "%' ";
        }
    }

    public void clearSQLstatement() {
        SQLstatement = null;
        lastError = null;
    }

    private long createTimeSpanFromUnitAndMultiplier(
    String unitName, int multiplier) {
        long span = 0;
        if (multiplier > 0) {
            TimeUnit timeUnit = TimeUnit.get(unitName);
            if (timeUnit != null) {
                span = timeUnit.getMillis() * multiplier;
            }
        }
        return span;
    }

    // Return the ORDER BY clause used to sort the results.
    private String getSortType() {
        String sortType = "";
    
        if (orderField != null) {
            if (orderAscending) {
                sortType = " ORDER BY " + orderField + " ASC";
            }
            else {
                sortType = " ORDER BY " + orderField + " DESC";
            }
        }
    
        return sortType;
    }

    // Method to validate a text string.
    // If the text is null or empty, null shall be returned.
    // Check if the given text contains any 'wrong' characters.
    // If it does remove them.
    // Return the new valid text, or null if nothing remains.
    private String validateText(String text) {
        if (text == null) {
            return null;
        }
    
        if (text.trim().length() < 1) {
            return null;
        }
    
        String validText = TextUtils.removeCharacters(
        text, PROHIBITED_CHARACTERS);
    
        if (validText.trim().length() < 1) {
            return null;
        }
    
        return validText;
    }
}
