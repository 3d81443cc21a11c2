/*
 * Turns a bulletin-board log query result set into a fixed 13-column table that a system monitor
 * view can show and edit. The constructor marks every result column as used and then builds the
 * rows. createArrayFromResultSet reads each row, parses the XML log message and applies the
 * filters: event code, log level, segment, time and text fragments. The small static predicates
 * below decide whether a row passes. Accepted rows are kept in an array that the QueryResult
 * getters return directly and that updateArray writes into in place.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Level;

public class BulletinBoardPlusQueryResult implements QueryResult {
    /**
     * Fixed positions in each row array; columns 0 to 8 follow the order of columnNames and are
     * filled by index in the row loop.
     */
    public static final int TASKRUN_COLUMN = 9;
    public static final int ACKNOWLEDGED_COLUMN = 10;
    public static final int LOGENTRYID_COLUMN = 11;
    public static final int GLOBALROWID_COLUMN = 12;
    static final String[] columnNames = new String[]{"loglevel", "logcreationtime", "expirytime", "eventcode", "eventtime", "userid", "template", "segment", "logmessage",
            "taskRunId", "eventAcknowledged", "logEntryId", "globalRowId"};
    /**
     * Column types for the table model; times are Timestamp objects but declared as Object.
     */
    private final Class<?>[] columnClasses = new Class[]{String.class, Object.class, Object.class, String.class, Object.class, String.class, String.class, String.class, String.class,
            String.class, Object.class, Object.class, Long.class};
    private final Object[][] array;

    public BulletinBoardPlusQueryResult(ExtendedResultSet resultSet, int maxNumberOfResults, boolean filterOnEventtime, Period period,
                                        String userIdFragment,
                                        String templateIdFragment,
                                        String nodeId,
                                        String logLevel,
                                        LogEntryEventCode[] logEntryEventCodes,
                                        String [] segmentIds) throws SQLException {
        if (resultSet == null) throw new IllegalArgumentException("resultSet == null");

        int numCol = resultSet.getMetaData().getColumnCount();
        // Marks every result-set column as used up front, whatever is actually read later.
        for (int colIdx = 1; colIdx <= numCol; colIdx++) resultSet.markColumnUsed(colIdx);
        array = createArrayFromResultSet(resultSet, columnNames.length, maxNumberOfResults, filterOnEventtime, period, userIdFragment, templateIdFragment, nodeId, logLevel, logEntryEventCodes, segmentIds);
    }

    private Object[][] createArrayFromResultSet(ExtendedResultSet resultSet, int numCol, int maxNumberOfResults, boolean filterOnEventtime, Period period, String userIdFragment, String templateIdFragment,
            String nodeId, String logLevelName, LogEntryEventCode[] logEntryEventCodes, String[] segmentIds) throws SQLException {
        // The minimum level to show; log4j's Level.toLevel falls back to DEBUG for a null or
        // unknown name.
        int logLevel = Level.toLevel(logLevelName).toInt();
        List<Object[]> resultList = new ArrayList<>(1000);
        // One read buffer is reused for every row's log message.
        char[] buffer = new char[1024];
        resultSet.markColumnUsed("logEntryId");
        while (resultSet.next()) {
            Object[] logInformation = new Object[numCol];
            // The creation time column may appear under either name; findColumn is given both.
            Timestamp logCreationTime = resultSet.getTimestamp(resultSet.findColumn("creationTime", "logCreationTime"));
            logInformation[1] = logCreationTime;
            logInformation[2] = resultSet.getTimestamp("expiryTime");
            String eventCode = resultSet.getString("eventCode");
            logInformation[3] = removeManualPrefix(eventCode);

            String xmlLogMessage;
            try {
                try (Reader logMessageReader = resultSet.getCharacterStream("logMessage")) {
                    xmlLogMessage = IOUtils.toString(logMessageReader, buffer);
                }
            } catch (IOException e) {
                throw new SQLException(e);
            }

            resultSet.markColumnUsed("logLevel");
            resultSet.markColumnUsed("taskRunId");
            resultSet.markColumnUsed("expiryTime");
            resultSet.markColumnUsed("eventAcknowledged");


            // Rows whose log message is not XML are skipped before any filter runs.
            if (!isXmlText(xmlLogMessage)) continue;
            DeprecatedLogMessage deprecatedLogMessage = DeprecatedLogMessage.createFromXmlText(xmlLogMessage);
            boolean containsEventCode = false;
            for (LogEntryEventCode logEntryEventCode : logEntryEventCodes) {
                if (eventCode.equals(logEntryEventCode.getId())) {
                    containsEventCode = true;
                    break;
                }
            }
            // Manual events (prefix matched case-insensitively) and events whose code is in the
            // selected list get the full set of filters; other events are kept only in the
            // plain-text branch below.
            if (eventCode.toUpperCase().startsWith("MANUAL.") || containsEventCode) {
                if (resultSet.getInt("logLevel") < logLevel) continue;
                logInformation[0] = LogBrowserUtil.convertLOGLEVELValueToName(resultSet.getInt("logLevel"));
                if (deprecatedLogMessage.getText() == null) continue;

                // Skips a row whose node is not among the selected segments. When the WaterCoach
                // time is set, an empty (top-level) node id is still kept, e.g. segments {"A"}
                // keeps "" but skips "B".
                if (segmentIds != null && deprecatedLogMessage.getTopologyNodeId() != null && !isValidForSegmentIds(deprecatedLogMessage.getTopologyNodeId(), segmentIds) &&
                        (!VirtualTime.isWaterCoachTimeSet() || !deprecatedLogMessage.getTopologyNodeId().isEmpty())) {
                    continue;
                }
                fillColumnValues(logInformation, deprecatedLogMessage);
                // Filters on the parsed event time or on the creation time. A message without an
                // event time (Long.MIN_VALUE) passes, because column 4 is then null.
                if (filterOnEventtime) {
                    long eventTime = deprecatedLogMessage.getEventTime();
                    if (eventTime != Long.MIN_VALUE && !satisfiesTimeRestriction(logInformation[4], period)) continue;
                } else if (!satisfiesTimeRestriction(logCreationTime, period)) continue;

                if (!satisfiesRestrictions(logInformation[5].toString(), logInformation[6].toString(), logInformation[7].toString(), userIdFragment, templateIdFragment, nodeId)) continue;

            } else if (userIdFragment == null && templateIdFragment == null) {
                String logMessage = deprecatedLogMessage.getText() != null ? deprecatedLogMessage.getText() : "";
                if (!satisfiesRestriction(logMessage, nodeId)) continue;
                logInformation[0] = LogBrowserUtil.convertLOGLEVELValueToName(resultSet.getInt("loglevel"));
                logInformation[4] = logInformation[1];
                logInformation[5] = "";
                logInformation[6] = "";
                logInformation[7] = "";
                logInformation[8] = logMessage;
            } else {
                continue;
            }
            logInformation[TASKRUN_COLUMN] = resultSet.getString("taskRunId");
            logInformation[ACKNOWLEDGED_COLUMN] = resultSet.getInt("eventacknowledged");
            logInformation[LOGENTRYID_COLUMN] = resultSet.getInt("logEntryId");
            logInformation[GLOBALROWID_COLUMN] = resultSet.getLong("globalRowId", Long.MIN_VALUE);
            resultList.add(logInformation);
            // A cap of 0 or less never equals the size, which is at least 1 after the first add,
            // so all rows are read.
            if (resultList.size() == maxNumberOfResults) break;
        }
        final Object[][] resultArray = new Object[resultList.size()][];
        resultList.toArray(resultArray);
        return resultArray;
    }

    /**
     * Only checks that the trimmed text starts with an XML declaration; it does not validate the
     * XML.
     */
    public static boolean isXmlText(String text) {
        if (text == null) return false;
        String trimmed = text.trim();
        return trimmed.startsWith("<?xml");
    }

    /**
     * Strips a case-insensitive "MANUAL." prefix (7 characters), e.g. "manual.Alarm" becomes
     * "Alarm"; other codes are returned unchanged.
     */
    private String removeManualPrefix(String eventCode) {
        if (!eventCode.toUpperCase().startsWith("MANUAL.")) return eventCode;
        return eventCode.substring(7);
    }

    /**
     * Copies the parsed message fields into columns 4 to 8, using null for a missing event time
     * and "" for other missing values, so the later toString calls on columns 5 to 7 always have a
     * value.
     */
    private void fillColumnValues(Object[] logInformation, DeprecatedLogMessageProvider deprecatedLogMessage) {
        long eventTimeStamp = deprecatedLogMessage.getEventTime();
        logInformation[4] = eventTimeStamp != Long.MIN_VALUE ? new Timestamp(eventTimeStamp) : null;
        logInformation[5] = deprecatedLogMessage.getUserId() != null ? deprecatedLogMessage.getUserId() : "";
        logInformation[6] = deprecatedLogMessage.getTemplateId() != null ? deprecatedLogMessage.getTemplateId() : "";
        logInformation[7] = deprecatedLogMessage.getTopologyNodeId() != null ? deprecatedLogMessage.getTopologyNodeId() : "";
        logInformation[8] = deprecatedLogMessage.getText() != null ? deprecatedLogMessage.getText() : "";
    }

    private static boolean satisfiesRestrictions(String userId, String template, String nodeId, String userIdFragment, String templateIdFragment,
            String nodeIdFragment) {
        boolean userIdCompatible = satisfiesRestriction(userId, userIdFragment);
        boolean templateCompatible = satisfiesRestriction(template, templateIdFragment);
        boolean nodeIdCompatible = satisfiesRestriction(nodeId, nodeIdFragment);

        return userIdCompatible && templateCompatible && nodeIdCompatible;
    }

    /**
     * An absent or empty fragment accepts everything; otherwise an empty value fails and any other
     * value must contain the fragment as a substring (case-sensitive).
     */
    private static boolean satisfiesRestriction(String valueToCheck, String restriction) {
        if (restriction == null || restriction.isEmpty()) return true;
        if (valueToCheck == null || valueToCheck.isEmpty()) return false;
        return valueToCheck.contains(restriction);
    }

    /**
     * A null time always passes; NEVER rejects and ANY_TIME accepts every row before the period
     * itself is consulted.
     */
    private static boolean satisfiesTimeRestriction(Object dbValue, Period period) {
        if (dbValue == null) return true;
        Timestamp time = (Timestamp) dbValue;
        if (period == Period.NEVER) return false;
        if (period == Period.ANY_TIME) return true;
        if (period.contains(time.getTime())) {
            return true;
        }
        return false;
    }

    /**
     * Exact match of the node id against the selected segment ids; an empty id means a top-level
     * event and never matches.
     */
    private static boolean isValidForSegmentIds(String nodeId, String [] segmentIds) {
        if (nodeId.isEmpty()) { // event is at top level
            return false;
        }

        for (int i = 0; i < segmentIds.length; i++) {
            if (segmentIds[i].equals(nodeId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateArray(Object value, int columnIndex, int rowIndex) {
        // Out-of-range indices are ignored silently rather than throwing.
        if (columnIndex > -1 && columnIndex < columnNames.length && rowIndex > -1 && rowIndex < array.length)
            array[rowIndex][columnIndex] = value;
    }

    @Override
    public int getNumCol() {
        return columnNames.length;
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
        return array;
    }

    @Override
    public Class<?>[] getColumnClasses() {
        return columnClasses;
    }

}
