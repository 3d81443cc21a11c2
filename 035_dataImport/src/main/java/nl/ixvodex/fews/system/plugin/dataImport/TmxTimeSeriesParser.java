/*
 * Reads time series from a Microsoft Access (Jet) database file and feeds them to a content
 * handler. parse opens a connection to the file, stores it in a field, runs readTimeSeries and
 * closes the connection in a finally block, so the connection lives only for one parse call.
 * readTimeSeries asks the handler for the wanted headers and issues one query per header. The
 * query's shape depends on whether the header has a parameter qualifier. Each row becomes a time
 * and a value, and also a flag in the unqualified case.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.util.sql.MsAccessConnection;
import nl.ixvodex.util.sql.SqlUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class TmxTimeSeriesParser implements TimeSeriesFileParser {
    public static final String readerType = "TMX";
    private static final Logger log = Logger.getLogger(TmxTimeSeriesParser.class);

    private String inputDirectoryPath;
    /**
     * Set by createConnection at the start of each parse, then used by readTimeSeries and
     * closeConnection, so those two depend on parse having run first.
     */
    private MsAccessConnection connection;
    /**
     * Kept only so the closing log line of readTimeSeries can name the file.
     */
    private File databaseFile;

    public void parse(File file, TimeSeriesContentHandler contentHandler) throws IOException {
        if (file == null)
            throw new IllegalArgumentException("file == null");
        if (contentHandler == null)
            throw new IllegalArgumentException("timeSeriesContentHandler == null");
        // Any file whose name contains "ldb" anywhere is ignored without opening a connection and
        // without notifying the handler.
        if (file.getName().contains("ldb"))
            return;
        databaseFile = file;
        createConnection(file);
        // The finally block closes the connection even when reading throws an IOException from the
        // handler.
        try {
            readTimeSeries(contentHandler);
        } finally {
            closeConnection();
        }
    }

    /**
     * Open connection to the input database file
     *
     * @throws IOException if the database cannot be opened
     */
    private void createConnection(File file) throws IOException {
        connection = new MsAccessConnection(file);
        try {
            connection.connect();
        } catch (SQLException e) {
            // The SQLException is logged at info level and replaced by an IOException, so its own
            // message and cause are not carried over to the caller.
            log.info("TimeSeriesImport.Tmx: can not open \"" + file.getName() + "\" as a Microsoft Jet Connection, skipping ...");
            throw new IOException("Can not open database file: " + file.getPath());
        }
    }

    /**
     * Closing of datababase
     *
     * @throws IOException if database cannot be closed
     */
    public void closeConnection() throws IOException {
        // A failure while closing is logged and swallowed, so this method does not propagate it
        // despite its throws clause.
        try {
            connection.close();
        } catch (SQLException e) {
            log.error("Cannot close database", e);
        }
    }

    /**
     * Import data from the input database
     *
     * @param contentHandler content handler
     * @throws IOException if the content handler fails
     */
    private void readTimeSeries(TimeSeriesContentHandler contentHandler) throws IOException {
        // Counts headers whose query ran without an SQLException, including headers that matched
        // zero rows.
        int importedTimeSeriesCount = 0;
        TimeSeriesHeader headers[] = contentHandler.getWantedHeaders();
        // Raw offset ignores daylight saving; with an offset of 3600000 ms, a stored timestamp of
        // 1000000000 ms becomes 996400000 ms.
        int timeZoneOffset = contentHandler.getDefaultTimeZone().getRawOffset();
        for (TimeSeriesHeader header : headers) {
            boolean imported = false;
            contentHandler.setHeader(header);
            String tableName = null;

            try {
                // With a qualifier, the qualifier names a shared table filtered by Channel
                // (parameter id) and LocCode (location id). Without one, the table is named by
                // location id followed by parameter id, and all its rows are read.
                if (header.getParameterQualifier() != null) {
                    tableName = header.getParameterQualifier();
                    // The table name cannot be a bind parameter, so it is inserted after
                    // quoteTableName checks it; the column values are bound as parameters.
                    PreparedStatement statement = connection.prepareStatement("SELECT ReportDate, ActualValue FROM " + quoteTableName(tableName) +
                            " WHERE Channel=? AND LocCode=?");
                    try {
                        statement.setString(1, header.getParameterId());
                        statement.setString(2, header.getLocationId());
                        ResultSet resultSet = statement.executeQuery();
                        try {
                            while (resultSet.next()) {
                                long time = resultSet.getTimestamp(1).getTime() - timeZoneOffset;
                                float value = resultSet.getFloat(2);
                                contentHandler.setTime(time);
                                contentHandler.putValue(value);
                                imported = true;
                            }
                        } finally {
                            resultSet.close();
                        }
                    } finally {
                        statement.close();
                    }

                } else {
                    tableName = header.getLocationId() + header.getParameterId();
                    PreparedStatement statement = connection.prepareStatement("SELECT Status, TimeStamp, Value FROM " + quoteTableName(tableName));
                    try {
                        ResultSet resultSet = statement.executeQuery();
                        try {
                            while (resultSet.next()) {
                                byte flag = resultSet.getByte(1);
                                long time = resultSet.getTimestamp(2).getTime() - timeZoneOffset;
                                float value = resultSet.getFloat(3);
                                contentHandler.setTime(time);
                                contentHandler.setFlag(flag);
                                contentHandler.putValue(value);
                                imported = true;
                            }
                        } finally {
                            resultSet.close();
                        }
                    } finally {
                        statement.close();
                    }
                }
                importedTimeSeriesCount++;
            } catch (SQLException e) {
                // Failures are logged only when the table exists, so a header whose table is
                // absent is skipped silently. This includes a name rejected by quoteTableName
                // whose table does not exist.
                if (SqlUtils.isTableExists(connection, tableName)) {
                    String msg = "TimeSeriesImport.Tmx: time series parameter = " + header.getParameterId() + ", location: " + header.getLocationId() + " can not be imported, table name = ";
                    if (header.getParameterQualifier() != null)
                        msg += header.getParameterQualifier();
                    else
                        msg += header.getLocationId() + header.getParameterId();
                    log.info(msg);
                    log.debug(e.getMessage());
                }
            }
        }
        log.info("TimeSeriesImport.Tmx: import finished, number of processed time series: " + importedTimeSeriesCount);
        log.info("TimeSeriesImport.Tmx: " + databaseFile.getName() + ": " + importedTimeSeriesCount);
    }

    /**
     * Wraps a name in Jet-style brackets, turning "ab" into "[ab]". It throws if the name already
     * contains a bracket, and that exception is handled like any other query failure.
     */
    private static String quoteTableName(String tableName) throws SQLException {
        if (tableName.indexOf('[') != -1 || tableName.indexOf(']') != -1)
            throw new SQLException("Invalid table name: " + tableName);
        return '[' + tableName + ']';
    }

}
