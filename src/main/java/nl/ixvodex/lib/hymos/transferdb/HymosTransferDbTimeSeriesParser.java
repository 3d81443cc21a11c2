/*
 * Reads time series out of a database that holds a Series catalogue, a Parameter table and one
 * data table per series, and feeds them to a TimeSeriesContentHandler. parse stores the
 * connection, handler and the handler's default time zone in fields, then builds a
 * parameter-to-unit map and one SeriesInfo per Series row, and calls read for each. read queries
 * that series' table and turns each row into a header change plus either a number or a gzipped or
 * raw grid handed to a grid parser. The fields make an instance single-use at a time, and every
 * private method assumes parse has set them.
 */
package nl.ixvodex.lib.hymos.transferdb;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.timeseriesparsers.MosaicRadarTimeSeriesParser;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShortArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.DatabaseParser;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.sql.SqlUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class HymosTransferDbTimeSeriesParser implements DatabaseParser<TimeSeriesContentHandler> {

    private static final Logger log = Logger.getLogger(HymosTransferDbTimeSeriesParser.class);

    /**
     * Assigned at the start of each parse call and read by every query and lookup below.
     */
    private Connection connection = null;
    private TimeSeriesContentHandler contentHandler = null;
    private Map<String, String> unitMap = null;
    private TimeZone timeZone;
    private float[] values = FloatArrayUtils.EMPTY_ARRAY;
    private byte[] byteBuffer = ByteArrayUtils.EMPTY_ARRAY;
    private short[] shortBuffer = ShortArrayUtils.EMPTY_ARRAY;

    /**
     * One Series row, with the defaults that remain when an optional column is absent: not a
     * forecast, trace value 0, time step unit -1 (irregular) and divider 1.
     */
    private static class SeriesInfo {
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
         * read maps 4 to hours and 3 to days, divided by divider; for example unit 4 with divider
         * 4 gives a 900000 ms step. Any other unit gives an irregular step, and a divider of 0
         * throws ArithmeticException inside read.
         */
        int timestepunit = -1;
        int divider = 1;

        public String toString() {
            return seriesNr + ":" + dataType + ':' + locationID + ':' + tableName;
        }
    }

    /**
     * The unit map is read before the series list because readSeriesInfos resolves each unit from
     * it. A failure in either of those two steps aborts the whole parse, while a failure in one
     * series is only logged.
     */
    public void parse(final Connection connection,
                      final TimeSeriesContentHandler contentHandler) throws Exception {
        this.connection = connection;
        this.contentHandler = contentHandler;
        timeZone = contentHandler.getDefaultTimeZone();

        unitMap = readUnitMap();
        final SeriesInfo[] seriesInfos = readSeriesInfos();
        for (int i = 0; i < seriesInfos.length; i++) {
            final SeriesInfo seriesInfo = seriesInfos[i];
            try {
                // Catching here lets the remaining series still be read after one table fails.
                read(seriesInfo);
            } catch (final Exception e) {
                log.error("Reading time serie failed " + seriesInfo, e);
            }
        }
    }

    /**
     * Every column is found by name, once, before the row loop; the four optional columns are
     * marked -1 when absent so the loop keeps the SeriesInfo defaults.
     */
    private SeriesInfo[] readSeriesInfos() throws SQLException {
        final ArrayList<SeriesInfo> list = new ArrayList<SeriesInfo>();

        final Statement statement = connection.createStatement();
        try {
            final ResultSet resultSet = statement.executeQuery("SELECT * FROM Series");
            try {
                final int seriesNrColumnIndex = resultSet.findColumn("ID");

                // findColumn throws SQLException when the name is absent, so the catch tries the
                // alternate name; if that is absent too the exception leaves this method.
                int realStatColumnIndex;
                try {
                    realStatColumnIndex = resultSet.findColumn("REALSTAT");
                } catch (final SQLException e) {
                    realStatColumnIndex = resultSet.findColumn("LocationId");
                }

                int dataTypeColumnIndex;
                try {
                    dataTypeColumnIndex = resultSet.findColumn("DATATYPE");
                } catch (final SQLException e) {
                    dataTypeColumnIndex = resultSet.findColumn("ParameterId");
                }
                final int tableNameColumnIndex = resultSet.findColumn("TABLENAME");

                int missValColumnIndex;
                try {
                    missValColumnIndex = resultSet.findColumn("MISSVAL");
                } catch (final SQLException e) {
                    missValColumnIndex = resultSet.findColumn("MissingValue");
                }

                int traceValColumnIndex;
                try {
                    traceValColumnIndex = resultSet.findColumn("TRACEVAL");
                } catch (final SQLException e) {
                    traceValColumnIndex = -1;
                }

                int forecastColumnIndex;
                try {
                    forecastColumnIndex = resultSet.findColumn("FORECAST");
                } catch (final SQLException e) {
                    forecastColumnIndex = -1;
                }

                int tiunitIndex;
                try {
                    tiunitIndex = resultSet.findColumn("TIUNIT");
                } catch (final SQLException e) {
                    tiunitIndex = -1;
                }

                int dividerIndex;
                try {
                    dividerIndex = resultSet.findColumn("DIVIDER");
                } catch (final SQLException e) {
                    dividerIndex = -1;
                }

                while (resultSet.next()) {
                    final SeriesInfo seriesInfo = new SeriesInfo();
                    // The series number is read first so the debug log and the missing-table error
                    // can name the series.
                    seriesInfo.seriesNr = resultSet.getInt(seriesNrColumnIndex);
                    if (log.isDebugEnabled()) {
                        log.debug("Parse series info for " + seriesInfo.seriesNr);
                    }

                    seriesInfo.locationID = resultSet.getString(realStatColumnIndex).trim();
                    seriesInfo.dataType = resultSet.getString(dataTypeColumnIndex).trim();
                    // Both sides are trimmed, so a padded DATATYPE still finds its unit; an
                    // unknown type gives a null unit.
                    seriesInfo.unit = unitMap.get(seriesInfo.dataType);
                    seriesInfo.tableName = resultSet.getString(tableNameColumnIndex);
                    // A row without a table name aborts the scan of all series, not only this one.
                    if (seriesInfo.tableName == null) {
                        throw new SQLException("Table name is not specified for series:" + seriesInfo.seriesNr);
                    }
                    seriesInfo.tableName = seriesInfo.tableName.trim();

                    // getFloat returns 0 for SQL NULL, so wasNull is what tells a real 0 from
                    // NULL. A NULL missing value becomes NaN, which never equals any value, so
                    // only the -999 range check in read marks missing values for such a series.
                    seriesInfo.missVal = resultSet.getFloat(missValColumnIndex);
                    if (resultSet.wasNull()) {
                        seriesInfo.missVal = Float.NaN;
                    }

                    if (traceValColumnIndex != -1) {
                        seriesInfo.traceVal = resultSet.getFloat(traceValColumnIndex);
                        // A NULL trace value falls back to the default 0, so zeros in the data
                        // count as trace values.
                        if (resultSet.wasNull()) {
                            seriesInfo.traceVal = 0f;
                        }
                    }

                    if (forecastColumnIndex != -1) {
                        seriesInfo.forecast = resultSet.getBoolean(forecastColumnIndex);
                    }

                    if (tiunitIndex != -1) {
                        // Read as float and truncated, so a stored 4.0 becomes 4.
                        seriesInfo.timestepunit = (int) resultSet.getFloat(tiunitIndex);
                    }
                    if (dividerIndex != -1) {
                        seriesInfo.divider = (int) resultSet.getFloat(dividerIndex);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("series info parsed " + seriesInfo);
                    }
                    list.add(seriesInfo);
                }
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }

        return list.toArray(new SeriesInfo[list.size()]);
    }

    /**
     * Maps each Parameter id to its UNIT text, taking the id from PARAMETERID or else ID. A
     * duplicate id keeps the unit of the last row read, and a null unit is stored as null.
     */
    private Map<String, String> readUnitMap() throws SQLException {
        final Map<String, String> res = new HashMap<String, String>();
        final Statement statement = connection.createStatement();
        try {
            final ResultSet resultSet = statement.executeQuery("SELECT * FROM Parameter");
            try {
                int idColumnIndex;
                try {
                    idColumnIndex = resultSet.findColumn("PARAMETERID");
                } catch (final SQLException e) {
                    idColumnIndex = resultSet.findColumn("ID");
                }

                final int unitColumnIndex = resultSet.findColumn("UNIT");
                while (resultSet.next()) {
                    final String parId = resultSet.getString(idColumnIndex);
                    final String unit = resultSet.getString(unitColumnIndex);
                    // Keys are trimmed, matching the trimmed data type used for lookups.
                    res.put(parId == null ? null : parId.trim(), unit);
                }
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }

        return res;
    }


    /**
     * Streams one series table into contentHandler, logging row, missing and trace counts and the
     * covered period at the end.
     */
    private void read(final SeriesInfo seriesInfo) throws IOException, SQLException {
        if (log.isInfoEnabled()) {
            log.info("Start reading table " + seriesInfo.tableName + " for " + seriesInfo.locationID + " and " + seriesInfo.dataType);
        }
        int rowCount = 0;
        int missingValueCount = 0;
        int traceValueCount = 0;
        float minValue = Float.POSITIVE_INFINITY;
        float maxValue = Float.NEGATIVE_INFINITY;
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;

        // Checked with a separate one-row query so LABEL is only selected when the table has it.
        final boolean hasLabel = hasLabel(seriesInfo);
        final String labelSql = hasLabel ? ", LABEL" : "";

        // bracket-quoted identifier, a ']' inside the name is escaped by doubling it
        final String quotedTableName = seriesInfo.tableName.replace("]", "]]");
        // Forecast tables carry a forecast date per row, and measurement tables do not.
        final String sql;
        if (seriesInfo.forecast) {
            sql = "SELECT FORECASTDATE, VALUEDATE, FORECASTVALUE" + labelSql + " FROM [" + quotedTableName + ']';
        } else {
            sql = "SELECT MEASDATE, MEASVALUE" + labelSql + " FROM [" + quotedTableName + ']';
        }

        // Positions follow the SELECT order: without a forecast MEASDATE is 1, MEASVALUE 2 and
        // LABEL 3; with one every column shifts up by one.
        final int forecastDateColumn = seriesInfo.forecast ? 1 : -1;
        final int valueDateColumn = seriesInfo.forecast ? 2 : 1;
        final int valueColumn = seriesInfo.forecast ? 3 : 2;
        final int labelColumn = seriesInfo.forecast ? 4 : 3;
        // Created once per table and reused for every binary row.
        final EsriAsciiGridParser esriAsciiGridParser = new EsriAsciiGridParser();
        final MosaicRadarTimeSeriesParser mosaicRadarTimeSeriesParser = new MosaicRadarTimeSeriesParser();


        // Grid parsers write through this wrapper, with time and header locked, while the row's
        // time and header are set directly on contentHandler.
        final LockableContentHandler lockedContentHandler = new LockableContentHandler(contentHandler);
        lockedContentHandler.setTimeLocked(true);
        lockedContentHandler.setHeaderLocked(true);

        final Statement statement = connection.createStatement();
        try {
            final ResultSet rows = statement.executeQuery(sql);
            // The value column type is checked once, so a table is read either wholly as grids or
            // wholly as numbers.
            final int columnType = rows.getMetaData().getColumnType(valueColumn);
            final boolean binary = SqlUtils.isBinaryColumn(columnType);

            try {
                DefaultTimeSeriesHeader header = null;
                while (rows.next()) {
                    rowCount++;

                    // Timestamps are read as local wall time in the handler's default zone and
                    // converted to GMT milliseconds; min and max feed the logged period.
                    final long time = TimeZoneUtils.convertLocalWallTimeToGmtTime(rows.getTimestamp(valueDateColumn).getTime(), timeZone);
                    contentHandler.setTime(time);
                    if (time > maxTime) maxTime = time;
                    if (time < minTime) minTime = time;

                    // Non-forecast rows all use Long.MIN_VALUE, so they share a single header.
                    final long forecastTime = seriesInfo.forecast ? TimeZoneUtils.convertLocalWallTimeToGmtTime(rows.getTimestamp(forecastDateColumn).getTime(), timeZone) : Long.MIN_VALUE;
                    TimeStep timestep = IrregularTimeStep.INSTANCE;
                    if (seriesInfo.timestepunit == 4) {//hour
                        // For example unit 3 with divider 24 gives 86400000 / 24 = 3600000 ms.
                        timestep = SimpleEquidistantTimeStep.getInstance((3600000L / (long) seriesInfo.divider));
                    }
                    if (seriesInfo.timestepunit == 3) {//day
                        timestep = SimpleEquidistantTimeStep.getInstance((86400000L / (long) seriesInfo.divider));
                    }

                    // A new header is sent whenever the forecast time differs from the previous
                    // row's, so each run of rows with one forecast date gets its own header.
                    if (header == null || header.getForecastTime() != forecastTime) {
                        header = new DefaultTimeSeriesHeader();
                        header.setLocationId(seriesInfo.locationID);
                        header.setParameterId(seriesInfo.dataType);
                        header.setUnit(seriesInfo.unit);
                        header.setForecastTime(forecastTime);
                        header.setTimeStep(timestep);
                        contentHandler.setTimeSeriesHeader(header);
                        // A header rejected for all times drops the rest of the table; the finally
                        // blocks still close the result set and statement, but the summary log is
                        // skipped.
                        if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
                            if (log.isInfoEnabled()) {
                                log.info("Table skipped  " + seriesInfo.tableName + " for " + seriesInfo.locationID + " and " + seriesInfo.dataType);
                            }
                            return;
                        }
                    }

                    // Such rows are still counted in rowCount and the period, though no value is
                    // sent.
                    if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) continue;

                    if (hasLabel) contentHandler.setFlag(rows.getInt(labelColumn));

                    // Each binary cell holds a whole grid, so the grid parser receives it through
                    // the locked wrapper under this row's time and header.
                    if (binary) {
                        final byte[] bytes = rows.getBytes(valueColumn);
                        try {
                            InputStream inputStream;
                            try {
                                // The GZIPInputStream constructor reads the gzip header and throws
                                // IOException when the bytes are not gzipped; the raw bytes are
                                // then parsed as they are.
                                inputStream = new UnsyncBufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes), 100000), 100000);
                            } catch (final IOException e) {
                                inputStream = new ByteArrayInputStream(bytes);
                            }
                            // isAsciiGrid only peeks and resets the stream, so the chosen parser
                            // still reads from the first byte.
                            final boolean asciiGrid = isAsciiGrid(inputStream);
                            final Parser parser = asciiGrid ? esriAsciiGridParser : mosaicRadarTimeSeriesParser;
                            IOUtils.parse(inputStream, "hymos " + header.getLocationId() + header.getParameterId(), parser, lockedContentHandler);
                        } catch (final Exception e) {
                            log.warn("HymosTransferDbPare: Can not read grid " + header);
                        }
                    } else {
                        float value = rows.getFloat(valueColumn);
                        // The series' own marker turns into NaN first; for -999 the range test
                        // below then sees NaN and does not count it twice.
                        if (value == seriesInfo.missVal) {
                            missingValueCount++;
                            value = Float.NaN;
                        }

                        // Values in (-1000, -998.99] are treated as missing whatever missVal is,
                        // for example -999.0 in a series whose missVal is -9999.
                        if (value > -1000f && value <= -998.99) {
                            //HugeNegative
                            missingValueCount++;
                            value = Float.NaN;
                        }

                        // NaN never equals traceVal, so missing values are not also counted as
                        // trace values.
                        if (value == seriesInfo.traceVal) {
                            traceValueCount++;
                            value = 0;
                        }

                        if (!Float.isNaN(value)) {
                            if (value < minValue) minValue = value;
                            if (value > maxValue) maxValue = value;
                        }

                        // Commits the value together with the time, header and flag set earlier
                        // for this row.
                        contentHandler.setValue(value);
                        contentHandler.applyCurrentFields();
                    }
                }
            } finally {
                rows.close();
            }
        } finally {
            statement.close();
        }
        // The counts include rows skipped because their time was rejected.
        if (rowCount == 0) {
            log.info("No values found");
        } else {
            final Period period = new Period(minTime, maxTime);
            if (log.isInfoEnabled()) log.info("Period: " + period);
            if (log.isInfoEnabled()) log.info("Row count: " + rowCount);
            if (log.isInfoEnabled()) log.info("Missing value count: " + missingValueCount);
            if (log.isInfoEnabled()) log.info("Trace value count: " + traceValueCount);
        }
    }

    /**
     * Detects an ESRI ASCII grid by finding "cols" in the first 99 characters, decoded with the
     * platform default charset; reset returns the stream to its start for the parser. A single
     * read may fill fewer characters, and any failure returns false, which selects the mosaic
     * radar parser.
     */
    private static boolean isAsciiGrid(final InputStream inputStream) {
        inputStream.mark(100);
        try {
            try {
                final InputStreamReader reader = new InputStreamReader(inputStream);
                final char[] chars = new char[99];
                reader.read(chars);
                final String header = new String(chars);
                return TextUtils.containsIgnoreCase(header, "cols");
            } finally {
                inputStream.reset();
            }
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Limits the result to one row because only the column metadata is needed; the table name is
     * bracket-quoted the same way as in read.
     */
    private boolean hasLabel(final SeriesInfo seriesInfo) throws SQLException {
        final Statement statement = connection.createStatement();
        try {
            statement.setMaxRows(1);
            final ResultSet resultSet = statement.executeQuery("SELECT * FROM [" + seriesInfo.tableName.replace("]", "]]") + ']');
            try {
                return SqlUtils.columnExists(resultSet.getMetaData(), "LABEL");
            } finally {
                resultSet.close();
            }
        } finally {
            statement.close();
        }
    }
}
