/*
 * Imports time series from one database table. setTimeSeriesTableMetadata (required) and setPeriod
 * configure the import. parse then builds a SELECT over the metadata's columns, optionally limited
 * to the wanted period, and walks the rows. For each row it reads the time, forecast time,
 * comment, flag and ids, and for every VALUE column it sets a header and time on the handler and
 * parses the value. A value is read either as a plain float or as a gzip or raw byte stream passed
 * to a stream parser. Connection, handler, calendar and the MySQL flag are fields set by parse and
 * used by the helpers.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.io.DatabaseParser;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.ColumnType;
import nl.ixvodex.util.timeseries.TimeSeriesStreamParser;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

public class GeneralDatabaseParser implements DatabaseParser<TimeSeriesContentHandler>, TimeSeriesTableMetadataConsumer, PeriodConsumer {
    /**
     * The SELECT lists this metadata's column names in order, so JDBC column numbers are metadata
     * indexes plus one. A metadata index of -1 (no such column) therefore maps to 0, which the
     * getters below treat as absent.
     */
    private TimeSeriesTableMetadata tableMetadata = null;
    private TimeSeriesContentHandler contentHandler = null;
    private Connection connection = null;
    /**
     * True when the connection's class name contains "mysql"; it switches getTimeStamp and
     * setTimeStamp to the raw-offset shift.
     */
    private boolean mysql = false;
    /**
     * Gregorian calendar in the handler's default zone, created on each parse. It is used for JDBC
     * timestamp conversion and for month lengths.
     */
    private Calendar calendar = null;
    /**
     * ANY_TIME means no WHERE clause; prepareStatement compares against it by identity.
     */
    private Period wantedPeriod = Period.ANY_TIME;

    public void setPeriod(Period period) {
        if (period == null) throw new IllegalArgumentException("period == null");
        wantedPeriod = period;
    }

    public void setTimeSeriesTableMetadata(TimeSeriesTableMetadata timeSeriesTableMetadata) {
        if (timeSeriesTableMetadata == null) throw new IllegalArgumentException("timeSeriesTableMetadata == null");
        tableMetadata = timeSeriesTableMetadata.remainNonSkippedColumns();
    }

    public void parse(Connection connection, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        if (connection == null) throw new IllegalArgumentException("connection == null");
        if (timeSeriesContentHandler == null) throw new IllegalArgumentException("timeSeriesContentHandler == null");
        if (tableMetadata == null) throw new IllegalStateException("first call setTimeSeriesTableMetadata");

        // store parameters
        this.connection = connection;
        this.contentHandler = timeSeriesContentHandler;
        mysql = connection.getClass().getName().indexOf("mysql") != -1;
        calendar = new GregorianCalendar(timeSeriesContentHandler.getDefaultTimeZone());

        // Check default time zone
        boolean daylightSavingTimeAllowed = tableMetadata.getColumnMaxTime() == 0 && tableMetadata.getColumnMaxDayOfMonth() == 0;
        if (timeSeriesContentHandler.getDefaultTimeZone().useDaylightTime() && !daylightSavingTimeAllowed) throw new
            UnsupportedOperationException("Time zone with daylight saving time not supported");

        // trace
        contentHandler.info("Import Table " + tableMetadata.getTableName() + " for " + wantedPeriod);

        // open statement / result set
        PreparedStatement preparedStatement = prepareStatement();
        // The result set is closed before the statement, and each close runs even when parsing
        // throws.
        try {
            ResultSet resultSet = preparedStatement.executeQuery();

            // parse result set
            try {
                parseResultset(resultSet);
            } finally {
                // close result set
                resultSet.close();
            }
        } finally {
            preparedStatement.close();
        }
    }

    /**
     * The filter uses the forecast date/time column when there is one, otherwise the date/time
     * column. With no such column, or with ANY_TIME, the whole table is read. BETWEEN includes
     * both ends of the period, and the bounds go through setTimeStamp to get the same zone
     * handling as the values read back.
     */
    private PreparedStatement prepareStatement() throws SQLException {
        // get query period

        // construct query statement
        String sql = "SELECT " + TextUtils.join(tableMetadata.getColumnNames(), ", ")
            + " FROM " + tableMetadata.getTableName();

        // find datetime column name
        String dateTimeColumnName = tableMetadata.getForecastDateTimeColumnName();
        if (dateTimeColumnName == null) dateTimeColumnName = tableMetadata.getDateTimeColumnName();

        if (wantedPeriod == Period.ANY_TIME || dateTimeColumnName == null) {
            return connection.prepareStatement(sql);

        } else {
            sql += " WHERE " + dateTimeColumnName + " BETWEEN ? AND ?";
            PreparedStatement statement = connection.prepareStatement(sql);
            setTimeStamp(statement, 1, wantedPeriod.getStartTime());
            setTimeStamp(statement, 2, wantedPeriod.getEndTime());
            return statement;
        }
    }

    /**
     * Rows without a usable time are skipped and not counted in rowCount. A value that fails to
     * parse only produces a warning, so one bad cell does not stop the import.
     */
    private void parseResultset(ResultSet resultSet) throws SQLException, ParseException, IOException {
        // create date/time formats
        DateFormat[] dateFormats = tableMetadata.createDateTimeFormats(contentHandler.getDefaultTimeZone());

        // create parsers
        Parser<TimeSeriesContentHandler>[] parsers;
        try {
            parsers = tableMetadata.createParsers();
        } catch (Exception e) {
            throw new IOException("Can not create value parsers for " + tableMetadata.getTableName() + ": " + e.getMessage(), e);
        }

        // loop through resultset
        int rowCount = 0;
        while (resultSet.next()) {
            // get time
            long time = getTime(resultSet, dateFormats);
            // Long.MIN_VALUE marks a missing or unparseable row time.
            if (time == Long.MIN_VALUE) continue;
            int maxDayOfMonth = getMaxDayOfMonth(time);
            contentHandler.setTime(time);

            // get forecast time
            long forecastTime = getForecastTime(resultSet, dateFormats);

            // get comment
            String comment = getString(resultSet, tableMetadata.getCommentColumnIndex() + 1, null);

            // get flag
            int flag = getInt(resultSet, tableMetadata.getFlagColumnIndex() + 1, -1);
            // -1 stands for no flag column or a SQL NULL, in which case setFlag is not called for
            // this row.
            if (flag != -1) contentHandler.setFlag(flag);

            // get location id / parameter id
            String columnLocationId = getString(resultSet, tableMetadata.getLocationIdColumnIndex() + 1, null);
            String columnParameterId = getString(resultSet, tableMetadata.getParameterIdColumnIndex() + 1, null);

            // parse value columns
            int columnCount = tableMetadata.getColumnCount();
            for (int i = 0; i < columnCount; ++i) {
                // get column type
                if (tableMetadata.getColumnType(i) != ColumnType.VALUE) continue;

                // set value column
                String locationId = columnLocationId == null ? tableMetadata.getColumnLocationId(i) : columnLocationId;
                String parameterId = columnParameterId == null ? tableMetadata.getColumnParameterId(i) : columnParameterId;
                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setLocationId(locationId);
                header.setParameterId(parameterId);
                header.setUnit(tableMetadata.getColumnUnit(i));
                header.setForecastTime(forecastTime);
                // A new header is set for each value column, since one row of a wide table can
                // carry several locations or parameters.
                contentHandler.setTimeSeriesHeader(header);

                // set time
                int columnTime = tableMetadata.getColumnTime(i);
                // Each non-zero offset is added to the row time, not to the time set for an
                // earlier column.
                if (columnTime != 0) contentHandler.setTime(time + columnTime);

                // set end of month time or skip column
                int dayOfMonth = tableMetadata.getColumnDayOfMonth(i);
                // Day d is placed d * 86400000 ms after the row time, so d = 3 adds 259,200,000
                // ms. Days past the month's last day are skipped without a value, such as 31 in a
                // 30-day month.
                if (dayOfMonth >= 1) {
                    if (dayOfMonth > maxDayOfMonth) continue;
                    contentHandler.setTime(time + dayOfMonth * 86400000L);
                }

                // check header/time wanted
                if (!contentHandler.isHeaderWanted() || !contentHandler.isTimeWanted()) continue;

                // get and parse value
                Parser<TimeSeriesContentHandler> parser = parsers[i];
                int valueColumnIndex = i + 1;
                // The comment goes with the value of this column; null clears the comment of the
                // previous value.
                contentHandler.setComment(comment);
                try {
                    parseValue(resultSet, parser, valueColumnIndex);
                } catch (Exception e) {
                    contentHandler.warn("Can not parse value for " + new Date(time) + " in table " + tableMetadata.getTableName() + " " + e.getMessage());
                }
            }

            ++rowCount;
        }

        // trace
        contentHandler.info(rowCount + " rows imported from " + tableMetadata.getTableName());
    }

    /**
     * Every month has at least 28 days, so when no column goes past day 28 the month length need
     * not be computed. Otherwise, adding one month and subtracting one day gives the last day only
     * when the time is the first of the month; from the first of a 30-day month it lands on day
     * 30.
     */
    private int getMaxDayOfMonth(long startOfMonth) {
        // quick return
        if (tableMetadata.getColumnMaxDayOfMonth() <= 28) return tableMetadata.getColumnMaxDayOfMonth();

        // check last day of month
        calendar.setTimeInMillis(startOfMonth);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }

    private void parseValue(ResultSet resultSet, Parser<TimeSeriesContentHandler> parser, int valueColumnIndex) throws SQLException, IOException {
        // leaf parser => get float
        if (parser == null) {
            // Per JDBC, getFloat returns 0 for a SQL NULL.
            float value = resultSet.getFloat(valueColumnIndex);
            contentHandler.putValue(value);

            // stream parser => create input stream from bytes and parse stream
        } else {
            // Any non-null parser is cast to a stream parser, which receives the cell's bytes as
            // input with "database" as the file name.
            TimeSeriesStreamParser streamParser = (TimeSeriesStreamParser) parser;
            byte[] bytes = resultSet.getBytes(valueColumnIndex);
            streamParser.parse(getInputStream(bytes), "database", contentHandler);
        }
    }

    /**
     * GZIPInputStream reads the gzip header in its constructor and throws IOException when the
     * bytes are not gzip, so uncompressed cells fall back to the raw bytes. 100000 is the buffer
     * size of both streams. A null cell makes ByteArrayInputStream throw NullPointerException,
     * which the per-value catch in parseResultset turns into a warning.
     */
    private InputStream getInputStream(byte[] bytes) {
        try {
            return new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes), 100000), 100000);
        } catch (IOException ignored) {
            return new ByteArrayInputStream(bytes);
        }
    }

    /**
     * Index 0 means the metadata has no such column; a SQL NULL also yields the default.
     */
    private String getString(ResultSet resultSet, int sqlColumnIndex, String defaultString) throws SQLException {
        if (sqlColumnIndex == 0) return defaultString;
        String value = resultSet.getString(sqlColumnIndex);
        if (value == null) return defaultString;
        return value;
    }

    /**
     * wasNull is needed because getInt returns 0 for SQL NULL, and 0 could be a real flag.
     */
    private int getInt(ResultSet resultSet, int sqlColumnIndex, int defaultInt) throws SQLException {
        if (sqlColumnIndex == 0) return defaultInt;
        int value = resultSet.getInt(sqlColumnIndex);
        if (resultSet.wasNull()) return defaultInt;
        return value;
    }

    private long getTime(ResultSet resultSet, DateFormat[] formats) throws SQLException {
        int sqlDateTimeColumn = tableMetadata.getDateTimeColumnIndex() + 1;
        int sqlDateColumn = tableMetadata.getDateColumnIndex() + 1;
        int sqlTimeColumn = tableMetadata.getTimeColumnIndex() + 1;
        return getTime(resultSet, sqlDateTimeColumn, sqlDateColumn, sqlTimeColumn, formats);
    }

    private long getForecastTime(ResultSet resultSet, DateFormat[] formats) throws SQLException {
        int sqlDateTimeColumn = tableMetadata.getForecastDateTimeColumnIndex() + 1;
        int sqlDateColumn = tableMetadata.getForecastDateColumnIndex() + 1;
        int sqlTimeColumn = tableMetadata.getForecastTimeColumnIndex() + 1;
        return getTime(resultSet, sqlDateTimeColumn, sqlDateColumn, sqlTimeColumn, formats);
    }

    /**
     * Only a combined date/time column is supported. Separate date or time columns throw
     * UnsupportedOperationException, and no column at all gives Long.MIN_VALUE. formats is indexed
     * by the zero-based column, hence the - 1.
     */
    private long getTime(ResultSet resultSet, int sqlDateTimeColumnIndex, int sqlDateColumnIndex, int sqlTimeColumnIndex, DateFormat[] formats) throws SQLException {
        if (sqlDateTimeColumnIndex != 0)
            return getTime(resultSet, sqlDateTimeColumnIndex, formats[sqlDateTimeColumnIndex - 1]);
        if (sqlDateColumnIndex != 0)
            throw new UnsupportedOperationException("not implemented sqlDateColumnIndex");
        if (sqlTimeColumnIndex != 0)
            throw new UnsupportedOperationException("not implemented sqlTimeColumnIndex");
        return Long.MIN_VALUE;
    }

    /**
     * A null format means the column is read as a native timestamp; otherwise its text is parsed
     * with the column's DateFormat.
     */
    private long getTime(ResultSet resultSet, int columnIndex, DateFormat dateFormat) throws SQLException {
        if (dateFormat == null)
            return getTimeStamp(resultSet, columnIndex);
        else
            return parse(resultSet, columnIndex, dateFormat);
    }

    /**
     * Both NULL text and unparseable text yield Long.MIN_VALUE, but only unparseable text warns.
     */
    private long parse(ResultSet resultSet, int columnIndex, DateFormat dateFormat) throws SQLException {
        String text = resultSet.getString(columnIndex);
        if (text == null) return Long.MIN_VALUE;
        try {
            return dateFormat.parse(text).getTime();
        } catch (ParseException e) {
            contentHandler.warn("Can not parse :" + text);
            return Long.MIN_VALUE;
        }
    }

    /**
     * For MySQL the timestamp comes back in the JVM default zone, so the difference of the raw
     * offsets is added to reinterpret it in the handler's zone. A JVM at UTC+1 and a handler at
     * UTC give a delta of 3,600,000 ms. Raw offsets ignore daylight saving. Other drivers get the
     * calendar and do the conversion themselves.
     */
    private long getTimeStamp(ResultSet resultSet, int sqlColumnIndex) throws SQLException {
        // get time stamp from result set
        if (mysql) {
            Timestamp timestamp = resultSet.getTimestamp(sqlColumnIndex); // in case of mysql default time zone is used
            if (timestamp == null) return Long.MIN_VALUE;
            long delta = TimeZone.getDefault().getRawOffset() - calendar.getTimeZone().getRawOffset();
            return timestamp.getTime() + delta;

        } else {
            Timestamp timestamp = resultSet.getTimestamp(sqlColumnIndex, calendar);
            if (timestamp == null) return Long.MIN_VALUE;
            return timestamp.getTime();
        }
    }

    /**
     * Inverse of getTimeStamp: for MySQL the delta is subtracted so the stored value reads back
     * unchanged; otherwise the calendar carries the zone. It depends on mysql and calendar being
     * set by parse.
     */
    public void setTimeStamp(PreparedStatement preparedStatement, int sqlParIndex, long time) throws SQLException {
        if (mysql) {
            long delta = TimeZone.getDefault().getRawOffset() - calendar.getTimeZone().getRawOffset();
            Timestamp timestamp = new Timestamp(time - delta);
            preparedStatement.setTimestamp(sqlParIndex, timestamp);
        } else {
            preparedStatement.setTimestamp(sqlParIndex, new Timestamp(time), calendar);
        }
    }

}
