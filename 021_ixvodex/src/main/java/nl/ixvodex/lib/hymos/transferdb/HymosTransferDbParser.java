/*
 * Reads time series from a Hymos transfer database, an MS Access file opened through
 * DatabaseManager, and streams them to a TimeSeriesContentHandler. parse opens the connection,
 * loads the Parameter table into a parameter-to-unit map, reads the Series table into SeriesInfo
 * records, then reads each series table in turn. Each row is pushed to the handler as a time, an
 * optional flag and a value, which is either a float or a grid decoded from a binary column. A new
 * header is sent whenever the forecast time changes. The connection, handler, unit map and time
 * zone offset are fields that each parse call overwrites, and the private readers only work once
 * parse has set them.
 */
package nl.ixvodex.lib.hymos.transferdb;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.GridReader;
import nl.ixvodex.util.sql.DatabaseManager;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.sql.MsAccessDatabaseDriver;
import nl.ixvodex.util.sql.SqlUtils;
import nl.ixvodex.util.timeseries.AsciiGridReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.MosaicGridFileReader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesFileParser;

import org.apache.log4j.Logger;

public class HymosTransferDbParser implements TimeSeriesFileParser {

    private static Logger logger = Logger.getLogger(HymosTransferDbParser.class);

    private ExtendedConnection connection = null;
    private TimeSeriesContentHandler handler = null;
    /**
     * Maps each Parameter ID to its UNIT. It must be filled before readSeriesInfos runs, because
     * that method looks up each series' unit here.
     */
    private Map unitMap = null;
    /**
     * Raw offset in milliseconds of the handler's default time zone, subtracted from every
     * timestamp that is read. Daylight saving is not taken into account.
     */
    private long timeZoneOffset = 0;

    /**
     * Holds one row of the Series table: the values needed to query one series table and to label
     * its header. traceVal stays 0 when there is no TRACEVAL column, and forecast stays false when
     * there is no FORECAST column.
     */
    private class SeriesInfo {

        int seriesNr = 0;
        String locationID = null;
        String dataType = null;
        String unit = null;
        String tableName = null;
        TimeZone timeZone = null;
        float missVal = -999f;
        float traceVal = 0f;
        boolean forecast = false;

        /**
         * Used in debug logs and in the handler error message when reading this series fails.
         */
        public String toString() {
            return seriesNr + ":" + dataType + ":" + locationID + ":" + tableName;
        }
    }

    public void parse(File file, TimeSeriesContentHandler handler) throws Exception {
        // Checked first, so that a missing file gives FileNotFoundException rather than a wrapped
        // connection error.
        if (!file.exists())
            throw new FileNotFoundException("File not found\n" + file);
        Properties props = new Properties();
        props.setProperty("driver", MsAccessDatabaseDriver.class.getName());
        props.setProperty("file", file.getPath());
        try {
            connection = DatabaseManager.createConnection(props);
            connection.connect();
        } catch (Exception e) {
            // Any connection failure is rethrown as an IOException that keeps the original
            // exception as its cause.
            IOException ioException = new IOException("Can not make the connection to the hymos transferdb database:" + file);
            ioException.initCause(e);
            throw ioException;
        }
        this.handler = handler;
        timeZoneOffset = handler.getDefaultTimeZone().getRawOffset();

        // Must come before readSeriesInfos, which copies units out of this map.
        unitMap = readUnitMap();

        SeriesInfo[] infos = readSeriesInfos();
        for (int i = 0; i < infos.length; i++) {
            SeriesInfo seriesInfo = infos[i];
            // A failing series is reported to the handler and the loop continues with the next
            // one.
            try {
                read(seriesInfo);
            } catch (Exception e) {
                handler.error("Reading time serie failed " + seriesInfo, e);
            }
        }

        // A failure on close is reported to the handler instead of being thrown, so parse still
        // returns normally.
        try {
            connection.close();
        } catch (Exception e) {
            handler.error("Closing connection failed", e);
        }
    }

    /**
     * Builds one SeriesInfo per row of the Series table. An absent required column, or a row
     * without a table name, throws SQLException and stops the whole parse before any series is
     * read.
     */
    private SeriesInfo[] readSeriesInfos() throws SQLException {

        ArrayList seriesInfos = new ArrayList();

        // Parse series descriptions
        Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        try {
            ResultSet seriesRs = statement.executeQuery("SELECT * FROM Series");
            try {
                int idIndex = seriesRs.findColumn("ID");
                // Two column naming schemes are accepted. If the first name is absent, findColumn
                // throws and the alternative name is tried. If both are absent, the second
                // SQLException propagates.
                int realStatIndex;
                try {
                    realStatIndex = seriesRs.findColumn("REALSTAT");
                } catch (SQLException e) {
                    realStatIndex = seriesRs.findColumn("LocationId");
                }
                int datatypeIndex;
                try {
                    datatypeIndex = seriesRs.findColumn("DATATYPE");
                } catch (SQLException e) {
                    datatypeIndex = seriesRs.findColumn("ParameterId");
                }
                int tableNameIndex = seriesRs.findColumn("TABLENAME");
                int missValIndex = 0;
                try {
                    missValIndex = seriesRs.findColumn("MISSVAL");
                } catch (SQLException e) {
                    missValIndex = seriesRs.findColumn("MissingValue");
                }

                // TRACEVAL and FORECAST are optional. An index of -1 marks the column as absent,
                // so the row loop skips it and keeps the SeriesInfo defaults.
                int traceValIndex;
                try {
                    traceValIndex = seriesRs.findColumn("TRACEVAL");
                } catch (SQLException e) {
                    traceValIndex = -1;
                }

                int forecastIndex;
                try {
                    forecastIndex = seriesRs.findColumn("FORECAST");
                } catch (SQLException e) {
                    forecastIndex = -1;
                }

                while (seriesRs.next()) {
                    SeriesInfo seriesInfo = new SeriesInfo();

                    seriesInfo.seriesNr = seriesRs.getInt(idIndex);
                    logger.debug("Parse series info for " + seriesInfo.seriesNr);
                    seriesInfo.locationID = seriesRs.getString(realStatIndex).trim();
                    seriesInfo.dataType = seriesRs.getString(datatypeIndex).trim();
                    // A data type with no Parameter row gives a null unit in the header.
                    seriesInfo.unit = (String) unitMap.get(seriesInfo.dataType);
                    seriesInfo.tableName = seriesRs.getString(tableNameIndex);
                    if (seriesInfo.tableName == null)
                        throw new SQLException("Table name is not specified for series:" + seriesInfo.seriesNr);
                    seriesInfo.tableName = seriesInfo.tableName.trim();
                    seriesInfo.missVal = seriesRs.getFloat(missValIndex);
                    // A null MISSVAL becomes NaN. Because NaN equals nothing, read then detects
                    // missing values only through its fixed range check.
                    if (seriesRs.wasNull())
                        seriesInfo.missVal = Float.NaN;
                    if (traceValIndex != -1) {
                        seriesInfo.traceVal = seriesRs.getFloat(traceValIndex);
                        // A null TRACEVAL becomes 0, the same as when the column is absent.
                        if (seriesRs.wasNull())
                            seriesInfo.traceVal = 0f;
                    }
                    if (forecastIndex != -1) {
                        seriesInfo.forecast = seriesRs.getBoolean(forecastIndex);
                    }
                    if (logger.isDebugEnabled())
                        logger.debug("series info parsed " + seriesInfo);
                    seriesInfos.add(seriesInfo);
                }
            } finally {
                seriesRs.close();
            }
        } finally {
            statement.close();
        }
        return (SeriesInfo[]) seriesInfos.toArray(new SeriesInfo[seriesInfos.size()]);
    }

    /**
     * Builds the parameter-to-unit map. When IDs are duplicated, the unit read last wins.
     */
    private Map readUnitMap() {
        Map res = new HashMap();
        try {
            Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            try {
                ResultSet parameterRs = statement.executeQuery("SELECT * FROM Parameter");
                try {
                    int idIndex = parameterRs.findColumn("ID");
                    int unitIndex = parameterRs.findColumn("UNIT");

                    while (parameterRs.next()) {
                        String parId = parameterRs.getString(idIndex);
                        String unit = parameterRs.getString(unitIndex);
                        res.put(parId, unit);
                    }
                } finally {
                    parameterRs.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
        }
        return res;
    }

    /**
     * Streams one series table to the handler row by row. Afterwards it logs the covered period
     * and the row, missing and trace counts.
     */
    private void read(SeriesInfo seriesInfo) throws IOException, SQLException {
        logger.info("Start reading table " + seriesInfo.tableName + " for " + seriesInfo.locationID + " and " + seriesInfo.dataType);
        int count = 0;
        int invalids = 0;
        int traces = 0;
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;

        // The optional LABEL column is looked up per table and then appended to the SELECT.
        boolean hasLabel = hasLabel(seriesInfo);
        String hasLabelStr = hasLabel ? ", LABEL" : "";
        // Read time series table
        String sql;
        if (seriesInfo.forecast)
            sql = "SELECT FORECASTDATE, VALUEDATE, FORECASTVALUE" + hasLabelStr + " FROM [" + seriesInfo.tableName + "]";
        else
            sql = "SELECT MEASDATE, MEASVALUE" + hasLabelStr + " FROM [" + seriesInfo.tableName + "]";

        // These are 1-based positions in the SELECT above. A forecast table has FORECASTDATE 1,
        // VALUEDATE 2, FORECASTVALUE 3 and LABEL 4. A measurement table has MEASDATE 1, MEASVALUE
        // 2 and LABEL 3, and no forecast date column, marked -1.
        int forecasttDate = seriesInfo.forecast ? 1 : -1;
        int valueDate = seriesInfo.forecast ? 2 : 1;
        int value = seriesInfo.forecast ? 3 : 2;
        int label = seriesInfo.forecast ? 4 : 3;
        ExtendedStatement statement = connection.createStatement();
        try {
            ExtendedResultSet timeSerieRs = statement.executeQuery(sql);
            // The SQL type of the value column decides, once for the whole table, whether rows
            // hold grids in a binary column or plain floats.
            int type = timeSerieRs.getMetaData().getColumnType(value);
            boolean binary = SqlUtils.isBinaryColumn(type);

            try {
                DefaultTimeSeriesHeader header = null;
                while (timeSerieRs.next()) {
                    count++;
                    // With a +1 hour default zone, a stored 12:00 is shifted back to 11:00.
                    // setTime is called before the header check, so the handler already has the
                    // time when it decides whether it wants the header.
                    long time = timeSerieRs.getTimeStampAsMillis(valueDate) - timeZoneOffset;
                    handler.setTime(time);
                    if (time > maxTime)
                        maxTime = time;
                    if (time < minTime)
                        minTime = time;

                    // Non-forecast tables always use Long.MIN_VALUE, so they get exactly one
                    // header, created on the first row.
                    long forecastTime = seriesInfo.forecast ? timeSerieRs.getTimeStampAsMillis(forecasttDate) - timeZoneOffset : Long.MIN_VALUE;

                    // If the forecast time is changed then new header
                    if (header == null || header.getForecastTime() != forecastTime) {
                        header = new DefaultTimeSeriesHeader();
                        header.setLocationId(seriesInfo.locationID);
                        header.setParameterId(seriesInfo.dataType);
                        header.setUnit(seriesInfo.unit);
                        header.setForecastTime(forecastTime);
                        // Inform the handler
                        handler.setHeader(header);
                        // Rejecting a header ends the whole table at once. Later forecast times in
                        // the table are not offered, and the summary logging is skipped.
                        if (!handler.isHeaderWanted()) {
                            logger.info("Table skipped  " + seriesInfo.tableName + " for " + seriesInfo.locationID + " and " + seriesInfo.dataType);
                            return;
                        }
                    }

                    // Rows the handler does not want are still counted and still widen the logged
                    // period.
                    if (!handler.isTimeWanted())
                        continue;

                    if (hasLabel)
                        handler.setFlag(timeSerieRs.getInt(label));

                    // Try to read a grid
                    if (binary) {
                        byte[] bytes = timeSerieRs.getBlobAsBytes(value);
                        try {
                            InputStream input;
                            try {
                                // The GZIPInputStream constructor reads the gzip header, so
                                // uncompressed blobs fail here and are read as raw bytes instead.
                                input = new UnsyncBufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes), 100000), 100000);
                            } catch (IOException e) {
                                input = new ByteArrayInputStream(bytes);
                            }

                            // Peeks at the start of the stream; isAsciiGrid resets the stream
                            // afterwards, so the chosen reader starts from the first byte.
                            boolean isAsgGrid = isAsciiGrid(input);

                            // File either ascii grid or mosaic grid file
                            GridReader reader = isAsgGrid ? new AsciiGridReader(input, "hymostransferdb") : new MosaicGridFileReader(input);

                            Coverage grid = reader.readGrid();
                            handler.putValue(grid);
                        } catch (Exception e) {
                            // Invalid grid data is only logged as a warning
                            logger.warn("HymosTransferDbPare: Can not read grid " + header);
                        }
                    } else {
                        float val = timeSerieRs.getFloat(value);
                        // When MISSVAL was null, missVal is NaN and this test never matches.
                        if (val == seriesInfo.missVal) {
                            invalids++;
                            val = Float.NaN;
                        }
                        // Values in the range (-1000, -998.99] are also treated as missing
                        // whatever MISSVAL says. For example, -999.0 becomes NaN, but -998.5 does
                        // not.
                        if (val > -1000f && val <= -998.99) {
                            invalids++;
                            val = Float.NaN;
                        }
                        // NaN never equals traceVal, so missing values stay NaN. With the default
                        // traceVal of 0, every zero is counted as a trace and stays 0.
                        if (val == seriesInfo.traceVal) {
                            traces++;
                            val = 0f;
                        }
                        if (!Float.isNaN(val)) {
                            if (val < min)
                                min = val;
                            if (val > max)
                                max = val;
                        }
                        handler.putValue(val);
                    }
                }
            } finally {
                timeSerieRs.close();
            }
        } finally {
            statement.close();
        }
        // A table with no rows logs only that no values were found.
        if (count == 0) {
            logger.info("No values found");
        } else {
            Period period = new Period(minTime, maxTime);
            logger.info("Period: " + period);
            logger.info("Row count: " + count);
            logger.info("Missing value count: " + invalids);
            logger.info("Trace value count: " + traces);
        }
    }

    /**
     * Reports an ASCII grid when the first characters, up to 99, contain "cols" in any case. The
     * stream is marked before the read and reset after it. Any exception, including one from
     * reset, returns false, so the mosaic grid reader is used.
     */
    private boolean isAsciiGrid(InputStream inputStream) {
        inputStream.mark(100);
        try {
            try {
                InputStreamReader reader = new InputStreamReader(inputStream);
                char[] chars = new char[99];
                // A short read leaves the remaining chars as zero chars, which do not affect the
                // "cols" search.
                reader.read(chars);
                String header = new String(chars);
                return TextUtils.containsIgoreCase(header, "cols");
            } finally {
                inputStream.reset();
            }
        } catch (Exception e) {
            // Header not readable, so not an ascii grid
            return false;
        }
    }

    /**
     * Checks the table's column names, ignoring case, for LABEL. setMaxRows(1) keeps the probe
     * query small, since only its metadata is used.
     */
    private boolean hasLabel(SeriesInfo seriesInfo) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            statement.setMaxRows(1);
            ResultSet rs = statement.executeQuery("SELECT * FROM [" + seriesInfo.tableName + "]");
            try {
                return SqlUtils.columnExistsIgnoreCase(rs.getMetaData(), "LABEL");
            } finally {
                rs.close();
            }
        } finally {
            statement.close();
        }
    }
}
