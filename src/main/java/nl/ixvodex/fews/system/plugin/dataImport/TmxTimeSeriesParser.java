/*
 * Imports time series from database tables, running one query per configured header. Headers come
 * in through setTimeSeriesHeaders; parse then stores the connection and content handler in fields
 * that the private helpers share. For each header, getTableName and getValueColumnName pick the
 * table and value column from the first qualifier, and getSql builds the query from them.
 * parseResultSet then passes each row's time, flag and value to the handler. A header whose table
 * does not exist is skipped, and a failure on one header is logged without stopping the others.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.io.DatabaseParser;
import nl.ixvodex.util.sql.SqlUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

public class TmxTimeSeriesParser implements DatabaseParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer {
	private static final Logger log = Logger.getLogger(TmxTimeSeriesParser.class);

	/**
	 * Set by setTimeSeriesHeaders, and parse loops over it, so it must be set before parse is
	 * called.
	 */
	private TimeSeriesHeader[] headers = null;
	private TimeSeriesContentHandler contentHandler = null;
	private Connection connection = null;

	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
		headers = timeSeriesHeaders;
	}

	@Override
	public void parse(Connection connection, TimeSeriesContentHandler contentHandler) throws Exception {
		this.connection = connection;
		this.contentHandler = contentHandler;

		// For each configured timeseries
		for (TimeSeriesHeader header : headers) {
			try {
				parse(header);
			} catch (Exception e) { // Parsing crashed, one time series fails, report and import next
				String msg = "TimeSeriesImport.Tmx: time series parameter = " +
						header.getParameterId() + ", location: " + header.getLocationId() +
						" can not be imported, table name = " + getTableName(header) + '\n' +
						ExceptionUtils.getMessage(e);
				// The stack trace is attached only when debug logging is on, so normal logs keep
				// one message per failed series.
				log.info(msg, log.isDebugEnabled() ? e : null);
			}
		}
	}

	/**
	 * Returns null when the table does not exist, which parse treats as nothing to import. With
	 * qualifiers, the query filters a shared report table by Channel and LocCode. Without
	 * qualifiers, the table belongs to the series alone and has a Status column in third place.
	 */
	private String getSql(TimeSeriesHeader header) {
		String tableName = getTableName(header);
		if (!SqlUtils.isTableExists(connection, tableName)) {
			return null;
		}
		boolean digital = header.getQualifierCount() > 0;
		if (digital) { // Digital report
			return "SELECT ReportDate, " +
					getValueColumnName(header) +
					" FROM " + tableName +
					" WHERE Channel=? AND LocCode=?";
		} else {
			return "SELECT TimeStamp, " + getValueColumnName(header) + ", Status FROM " + tableName;
		}
	}

	/**
	 * Without qualifiers the name joins location and parameter: location "L1" with parameter "H"
	 * gives table "L1H". Both ReportDi qualifiers read the same table, and any other qualifier is
	 * used as the table name itself.
	 */
	private static String getTableName(TimeSeriesHeader header) {
		if (header.getQualifierCount() == 0) {
			return header.getLocationId() + header.getParameterId();
		}
		String qualifier = header.getQualifierId(0);
		if (qualifier.equalsIgnoreCase("ReportDi_Open")) {
			return "ReportDi";
		} else if (qualifier.equalsIgnoreCase("ReportDi_Closed")) {
			return "ReportDi";
		}
		return qualifier;
	}

	/**
	 * The two ReportDi qualifiers share one table, so they are told apart by column: MinutesOpen
	 * or MinutesClosed.
	 */
	private static String getValueColumnName(TimeSeriesHeader header) {
		if (header.getQualifierCount() == 0) {
			return "Value";
		}
		String qualifier = header.getQualifierId(0);
		if (qualifier.equalsIgnoreCase("ReportDi_Open")) {
			return "MinutesOpen";
		} else if (qualifier.equalsIgnoreCase("ReportDi_Closed")) {
			return "MinutesClosed";
		}
		return "ActualValue";
	}

	private void parse(TimeSeriesHeader header) throws SQLException, IOException {
		String sql = getSql(header);
		if (sql == null) {
			return;
		}

		// The header must be set before the query runs so that each row's time, flag and value are
		// filed under it.
		contentHandler.setNewTimeSeriesHeader(header);
		assert !contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected();

		if (log.isDebugEnabled()) {
			log.debug("Parse " + sql);
		}
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			boolean digital = header.getQualifierCount() > 0;
			if (digital) { // Digital report
				// The binding order matches the placeholders in getSql: the parameter id goes to
				// Channel and the location id to LocCode.
				statement.setString(1, header.getParameterId());
				statement.setString(2, header.getLocationId());
				if (log.isDebugEnabled()) {
					log.debug("par=" + header.getParameterId() + " loc=" + header.getLocationId());
				}
			}
			ResultSet resultSet = statement.executeQuery();
			try {
				parseResultSet(resultSet);
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}
	}

	private void parseResultSet(ResultSet resultSet) throws SQLException, IOException {
		// Uses the raw offset, so daylight saving is ignored. For a zone one hour ahead of GMT,
		// 3,600,000 ms are subtracted from each timestamp.
		long timeZoneOffset = contentHandler.getDefaultTimeZone().getRawOffset();
		ResultSetMetaData metaData = resultSet.getMetaData();
		int type = metaData.getColumnType(2);
		// Only the query without qualifiers selects three columns, so only those rows carry a
		// Status flag; all other rows get flag 0.
		boolean hasFlag = metaData.getColumnCount() == 3;
		boolean isBooleanType = type == Types.BOOLEAN || type == Types.BIT;
		while (resultSet.next()) {
			contentHandler.setTime(resultSet.getTimestamp(1).getTime() - timeZoneOffset);
			// Rows that the handler rejects for this time are skipped before their flag and value
			// are read.
			if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
				continue;
			}
			contentHandler.setFlag(hasFlag ? (int) resultSet.getByte(3) : 0);
			if (isBooleanType) { // Digital
				// Boolean columns are mapped to -1.0 for true and 0.0 for false.
				contentHandler.setValue(resultSet.getBoolean(2) ? -1.0F : 0.0F);
			} else {
				contentHandler.setValue(resultSet.getFloat(2));
			}
			contentHandler.applyCurrentFields();
		}
	}

}
