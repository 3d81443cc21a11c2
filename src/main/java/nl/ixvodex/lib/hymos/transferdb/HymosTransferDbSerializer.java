package nl.ixvodex.lib.hymos.transferdb;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.libx.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.sql.SqlScript;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * This class provides methods to serialize Hymos transfer databases.
 * <p/>
 */
public class HymosTransferDbSerializer implements FileSerializer<TimeSeriesContent> {
	private static final Logger log = Logger.getLogger(HymosTransferDbSerializer.class);
	public static final int HYMOS_VERSION_403 = 403;
	public static final int HYMOS_VERSION_450 = 450;
	private ExtendedConnection connection = null;
	private final int version;
	private TimeSeriesContent content;
	private long timeZoneOffset = 0;
	private float missingValue;

	public HymosTransferDbSerializer(int hymos_version) {
		// Only 403 and 450 are accepted, so every switch on version takes one of those branches.
		if (hymos_version == HYMOS_VERSION_403) {
			this.version = hymos_version;
		} else if (hymos_version == HYMOS_VERSION_450) {
			this.version = hymos_version;
		} else {
			throw new IllegalArgumentException("un-supported hymos version : " + hymos_version);
		}
	}

	public void serialize(TimeSeriesContent content, File file) throws Exception {
		if(file == null) throw new IllegalArgumentException("file == null");
		if(content == null) throw new IllegalArgumentException("content  == null");

		// The old file is deleted so that createDatabase starts from an empty file. If it cannot
		// be removed, nothing is written.
		if (file.exists()) {
			if (file.delete() == false) {
				throw new IllegalArgumentException("Hymos TransferDb already exists and can not be removed! ");
			}
		}

		// Integer division: 450 logs as 4.
		if (log.isDebugEnabled()) log.debug("Start serializing HymosTransferDb version " + (version) / 100);

		//set missing value
		this.missingValue = content.getDefaultMissingValue();
		// A NaN missing value becomes -999. The same value is set on the content before any value
		// is read, and it is written to the Series record.
		if ( Float.isNaN(missingValue)) {
			missingValue = -999;
		}
		content.setMissingValue(missingValue);
		this.content = content;
		this.timeZoneOffset = content.getDefaultTimeZone().getRawOffset();

		// The script is loaded from this class's package. The constructor admits only versions
		// that getScript maps to a name.
		InputStream stream = HymosTransferDbSerializer.class.getResourceAsStream(getScript());

		InputStreamReader streamReader = new InputStreamReader(stream);
		SqlScript tableCreationScript = new SqlScript(streamReader);

		ExtendedDataSource dataSource = new MsAccessExtendedDataSource(file, DateUtils.GMT);
		try {
			dataSource.createDatabase();
			connection = dataSource.getConnection();
			try {
				//create tables
				// The database was just created, so no table exists yet; the script takes the
				// database type from the connection.
				tableCreationScript.execute(connection);
				write();
			} finally {
				// The connection is closed before the data source that created it, even when
				// writing fails.
				connection.close();
			}
		} finally {
			dataSource.close();
		}
	}

	private void write() {
		//1 write header and data(if applicable) for each series in the TimeSeriesContent
		ArrayList<String> locations = new ArrayList<String>();
		ArrayList<String> parameters = new ArrayList<String>();


		int n = content.getTimeSeriesCount();
		for (int i = 0; i < n; i++) {
			// The write methods below read the current header and values from content, so the
			// index must be set first.
			content.setTimeSeriesIndex(i);
			TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();

			// Location and parameter records are written once per id, from the header of the first
			// series that uses them.
			if ( !locations.contains(timeSeriesHeader.getLocationId())) {
				if (log.isDebugEnabled()) log.debug("Writing record for location: " + timeSeriesHeader.getLocationId());
				writeLocation();
				locations.add(timeSeriesHeader.getLocationId());
			}

			if ( !parameters.contains(timeSeriesHeader.getParameterId())) {
				//write out parameter record
				if (log.isDebugEnabled()) log.debug("Writing record for parameter: " + timeSeriesHeader.getParameterId());
				writerParameter();
				parameters.add(timeSeriesHeader.getParameterId());
			}
			writeSeries(i);
		}
	}

	/** Write out the series data table, this includes:
	 *  - a single seriesRecord in the Series table
	 *  - all timeseries records in the EQSeries_nr or NonEQSeries_nr table
	 */
	private void writeSeries(int seriesNr) {
		//check if there is actually a period defined in this time series
		Period period =  content.getTimeSeriesPeriod();
		// Series whose period is ANY_TIME or NEVER get no Series record and no table. Series
		// numbers still follow the content index, so they can have gaps.
		if (period.equals(Period.ANY_TIME) || period.equals(Period.NEVER)) {
			return;
		}
		String tableName = "";
		//determine equidistant or non equidistant table
		TimeStep timeStep = content.getTimeSeriesHeader().getTimeStep();
		if (timeStep.isEquidistantMillis() == true) {
			tableName = "EQSeries";
		} else {
			tableName = "NonEQSeries";
		}
		// The content index keeps table names unique, e.g. EQSeries_3 or NonEQSeries_7.
		tableName = tableName + "_" + seriesNr;
		if (log.isDebugEnabled()) log.debug("Writing record for timeseries nr: " + seriesNr);
		switch (version) {
			//depending on the version of the database a different number of fields are used
			case HYMOS_VERSION_403 :
				writeSeriesRecord403(seriesNr, tableName);
				break;
			case HYMOS_VERSION_450 :
				// For 450 this falls into default, which only breaks, so exactly one record is
				// written.
				writeSeriesRecord450(seriesNr, tableName);
			default :
				break;
		}
		// The Series record goes in before its data table exists. The data table must exist before
		// the rows below are inserted.
		createTimeSeriesTable(tableName);
		writeSeriesData(seriesNr, tableName);
	}

	/** Write the actual serie data records to the EQSeries_nr or NonEQSeries_nr table.
	 */
	private void writeSeriesData(int seriesNr, String tableName) {
		if (log.isDebugEnabled()) log.debug("Writing timeseries data to table: " + tableName);

		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {

				ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName);
				try {
					int n = content.getContentTimeCount();
					//write out all timeseries records
					for (int i = 0; i < n; i++) {
						content.setContentTimeIndex(i);
						// Times with no value available get no row at all.
						if ( content.isTimeAvailable()) {
							resultSet.moveToInsertRow();
							resultSet.updateInt("SERIESNR", seriesNr);

							//Hymos records are stored without timezone offset
							resultSet.updateTimestamp("MEASDATE", new Timestamp(content.getTime() + timeZoneOffset));
							resultSet.updateFloat("MEASVALUE", content.getValue());
							// LABEL is 0xC0 for a missing value and 0x80 for any other value.
							resultSet.updateByte("LABEL", (content.isValueMissing() == true) ? (byte)0xC0 : (byte)0x80);
							resultSet.insertRow();
						}
					}

				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			// Errors are only logged. The file is still produced, with this table partly or wholly
			// empty.
			log.warn(e);
		}

	}

	private void writeLocation() {
		//Create a location record in the Location table
		TimeSeriesHeader header = content.getTimeSeriesHeader();

		switch (version) {
			//depending on the version of the database a different number of fields are used
			case HYMOS_VERSION_403 :
				writeLocation403(header);
				break;
			case HYMOS_VERSION_450 :
				writeLocation450(header);
			default :
				break;
		}

	}

	private void writerParameter() {
		//create a parameter record in the Parameter table
		TimeSeriesHeader header = content.getTimeSeriesHeader();
		switch (version) {
			//depending on the version of the database a different number of fields are used
			case HYMOS_VERSION_403 :
				writeParameter403(header);
				break;
			case HYMOS_VERSION_450 :
				writeParameter450(header);
			default :
				break;
		}

	}

	private void writeParameter450(TimeSeriesHeader header) {
		// Field and value track the last column attempted, so the warning names the column that
		// failed.
		String field = null;
		String value = null;
		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {
				ResultSet resultSet = statement.executeQuery("SELECT * FROM Parameter");
				ResultSetMetaData data = resultSet.getMetaData();
				try {
					resultSet.moveToInsertRow();
					//Unique name
					field = "PARAMETERID";
					value = header.getParameterId();
					resultSet.updateString("PARAMETERID", truncate(resultSet.findColumn(field), value, data));

					//Type Of Data (1=Instantaneous, 2=Accumulative, 3=Mean)
					field = "TYPEOFDATA";
					value = getMeasurementType(header.getParameterType());
					resultSet.updateString("TYPEOFDATA", value);

					//unit
					field = "UNIT";
					value = header.getUnit();
					resultSet.updateString("UNIT", value);

					//optional values
					if (header instanceof FewsTimeSeriesHeader) {
						Parameter parameter = ((FewsTimeSeriesHeader)header).getParameter();

						//Description
						field = "PARAMETERNAME";
						value = parameter.getName();
						resultSet.updateString("PARAMETERNAME", truncate(resultSet.findColumn(field), value, data));
					}

					resultSet.insertRow();


				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			// Failures are logged, not thrown. The series are still written even if their
			// parameter record is missing.
			log.warn(String.format("Could not insert parameter %s field %s value %s: %s", header.getParameterId(), field, value, ExceptionUtils.getMessage(e)), e);
		}

	}

	private void writeParameter403(TimeSeriesHeader header) {
		String field = null;
		String value = null;
		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {
				ResultSet resultSet = statement.executeQuery("SELECT * FROM Parameter");
				ResultSetMetaData data = resultSet.getMetaData();
				try {
					resultSet.moveToInsertRow();
					//Unique name
					field = "ID";
					value = header.getParameterId();
					resultSet.updateString("ID", truncate(resultSet.findColumn(field), value, data));

					//LogicalParameter (1=Instantaneous, 2=Accumulative, 3=Mean)
					field = "MEASUREMENTTYPE";
					value = getMeasurementType(header.getParameterType());
					resultSet.updateString("MEASUREMENTTYPE", value);

					//unit
					field = "UNIT";
					value = header.getUnit();
					resultSet.updateString("UNIT", value);

					//optional values
					if (header instanceof FewsTimeSeriesHeader) {
						Parameter parameter = ((FewsTimeSeriesHeader)header).getParameter();

						//Description
						field = "DESCRIPTION";
						value = parameter.getName();
						resultSet.updateString("DESCRIPTION", value);
					}

					resultSet.insertRow();


				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			log.warn(String.format("Could not insert parameter %s field %s value %s: %s", header.getParameterId(), field, value, ExceptionUtils.getMessage(e)), e);
		}
	}

	private void writeSeriesRecord450(int seriesNr, String tableName) {
		TimeSeriesHeader header = content.getTimeSeriesHeader();
		String field = null;
		String value = null;
		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {
				ResultSet resultSet = statement.executeQuery("SELECT * FROM Series");
				ResultSetMetaData data = resultSet.getMetaData();
				try {
					resultSet.moveToInsertRow();
					//series ID
					field = "ID";
					value = Integer.toString(seriesNr);
					resultSet.updateInt("ID", seriesNr);

					field = "LOCATIONID";
					value = header.getLocationId();
					resultSet.updateString("LOCATIONID", truncate(resultSet.findColumn(field), value, data));

					field = "PARAMETERID";
					value = header.getParameterId();
					resultSet.updateString("PARAMETERID", truncate(resultSet.findColumn(field), value, data));

					//TimeIntervall - array of 4 bytes
					//time unit (NBegin = 1=second, 2=minute, 3=hour, 4=day, 5=month, 6=year, 7=decimal year SEE Also TUnit)
					//divider (NBegin+1 = Amount of units per interval. Must be 1 for units SeqNo, DecYear and year)
					//BasicTimeUnit (NBegin+2 = Unit of the data points)
					//Replicator (NBegin+3 = Replicator scheme in relation with the BasicTimeUnit, times (1..n))
					byte[] hymosTimestep = this.getHymosTimeStep(header.getTimeStep());

					field = "TIMEUNIT";
					value = Byte.toString(hymosTimestep[0]);
					resultSet.updateByte("TIMEUNIT", hymosTimestep[0]);

					field = "TIMEDIVIDER";
					value = Byte.toString(hymosTimestep[1]);
					resultSet.updateByte("TIMEDIVIDER", hymosTimestep[1]);
					field = "BASICTIMEUNIT";
					value = Byte.toString(hymosTimestep[2]);
					resultSet.updateByte("BASICTIMEUNIT", hymosTimestep[2]);
					field = "REPLICATOR";
					value = Byte.toString(hymosTimestep[3]);
					resultSet.updateByte("REPLICATOR", hymosTimestep[3]);

					//LogicalParameter (1=Instantaneous, 2=Accumulative, 3=Mean)
					field = "INTORACC";
					value = getMeasurementType(header.getParameterType());
					resultSet.updateString("INTORACC", value);

					//Missing value token
					field = "MISSINGVALUE";
					value = Double.toString(missingValue);
					resultSet.updateFloat("MISSINGVALUE", missingValue);

					//Period begin and end date
					Period period =  content.getTimeSeriesPeriod();
					// Start and end are set only when this test passes. Otherwise the columns stay
					// unset.
					if (!period.toString().equals("never") && !period.equals("any time")) {
						field = "STARTDATE";
						value = new Timestamp(period.getStartTime()).toString();
						resultSet.updateTimestamp("STARTTIME", new Timestamp(period.getStartTime()));
						field = "ENDDATE";
						value = new Timestamp(period.getEndTime()).toString();
						resultSet.updateTimestamp("ENDTIME", new Timestamp(period.getEndTime()));
					}

					//Tablename where sequences exist
					field = "TABLENAME";
					value = tableName;
					resultSet.updateString("TABLENAME", tableName);
					resultSet.insertRow();

				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			log.warn(String.format("Could not insert series %s field %s value %s: %s", seriesNr, field, value, ExceptionUtils.getMessage(e)), e);
		}
	}

	/***
	 * Get an byte[4] for the TIUNIT, DIVIDER field. (for example used in the serie table)<br>
	 * Consider the given timeStep as a single step in the serie.<br>
	 * A non equidistant time step gives 0 | 0 | 0 | 0.
	 */
	private byte[] getHymosTimeStep(TimeStep timeStep) {
		//convert a given TimeStep to a hymos TimeStep(NBegin)
		if (timeStep.isEquidistantMillis() == false) {
			return new byte[] {
					(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
			};
		}

		//candidate time units, smallest first
		long[] listOfHymosTimeUnits = new long[4];
		listOfHymosTimeUnits[3] = TimeUnit.YEAR.getMillis();
		listOfHymosTimeUnits[2] = TimeUnit.MONTH.getMillis();
		listOfHymosTimeUnits[1] = TimeUnit.DAY.getMillis();
		listOfHymosTimeUnits[0] = TimeUnit.HOUR.getMillis();


		//initialization of return value;
		byte[] hymosTimeStep = new byte[4];
		for (int i = 0; i < listOfHymosTimeUnits.length; i++) {
			// Once an indicator is set, later, longer units are skipped, so the shortest fitting
			// unit wins.
			if ( hymosTimeStep[0] == 0) {
				long listOfHymosTimeUnit = listOfHymosTimeUnits[i];
				// Candidates run hour, day, month, year, and the first unit at least as long as
				// the step sets the indicator to 4 minus its index: hour 4, day 3, month 2, year
				// 1. A 15-minute step gives 3600000 / 900000 = 4, so {4, 4, 0, 0}. A daily step
				// fails the hour test and gives {3, 1, 0, 0}. A step longer than a year leaves all
				// four bytes 0.
				hymosTimeStep = getTimeUnitPlusDivider(4-i, listOfHymosTimeUnit, timeStep);
			}
		}
		return hymosTimeStep;
	}

	private byte[] getTimeUnitPlusDivider(int stepIndicator, long timeunit, TimeStep step) {
		//convert a millis step to a unit plus divider
		byte[] hymosTimeStep = new byte[4];
		if (timeunit >= step.getStepMillis()) {
			// Integer division drops any remainder: a 7-hour step gives 86400000 / 25200000 = 3.
			// The cast to byte wraps above 127: a 1-second step gives 3600, which is stored as 16.
			byte divider = (byte)(timeunit / step.getStepMillis());
			hymosTimeStep[0] = (byte)stepIndicator;
			hymosTimeStep[1] = divider;
		}
		return hymosTimeStep;
	}


	private void writeSeriesRecord403(int seriesNr, String tableName) {
		TimeSeriesHeader header = content.getTimeSeriesHeader();
		String field = null;
		String value = null;
		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {
				ResultSet resultSet = statement.executeQuery("SELECT * FROM Series");
				ResultSetMetaData data = resultSet.getMetaData();
				try {
					resultSet.moveToInsertRow();
					//series ID
					field = "ID";
					value = Integer.toString(seriesNr);
					resultSet.updateInt("ID", seriesNr);

					field = "REALSTAT";
					value = header.getLocationId();
					resultSet.updateString("REALSTAT", truncate(resultSet.findColumn(field), value, data));

					field = "DATATYPE";
					value = header.getParameterId();
					resultSet.updateString("DATATYPE", truncate(resultSet.findColumn(field), value, data));

					//TimeIntervall - array of 4 bytes
					//time unit (NBegin = 1=second, 2=minute, 3=hour, 4=day, 5=month, 6=year, 7=decimal year SEE Also TUnit)
					//divider (NBegin+1 = Amount of units per interval. Must be 1 for units SeqNo, DecYear and year)
					//BasicTimeUnit (NBegin+2 = Unit of the data points)
					//Replicator (NBegin+3 = Replicator scheme in relation with the BasicTimeUnit, times (1..n))
					byte[] hymosTimestep = this.getHymosTimeStep(header.getTimeStep());

					field = "TIUNIT";
					value = Byte.toString(hymosTimestep[0]);
					resultSet.updateByte("TIUNIT", hymosTimestep[0]);

					field = "DIVIDER";
					value = Byte.toString(hymosTimestep[1]);
					resultSet.updateByte("DIVIDER", hymosTimestep[1]);
					field = "BASICTU";
					value = Byte.toString(hymosTimestep[2]);
					resultSet.updateByte("BASICTU", hymosTimestep[2]);
					field = "REPLICAT";
					value = Byte.toString(hymosTimestep[3]);
					resultSet.updateByte("REPLICAT", hymosTimestep[3]);

					//LogicalParameter (1=Instantaneous, 2=Accumulative, 3=Mean)
					field = "INTORACC";
					value = getMeasurementType(header.getParameterType());
					resultSet.updateString("INTORACC", value);

					//Missing value token
					field = "MISSVAL";
					value = Double.toString(missingValue);
					resultSet.updateFloat("MISSVAL", missingValue);

					//Period begin and end date
					Period period =  content.getTimeSeriesPeriod();
					field = "STARTTIME";
					value = new Timestamp(period.getStartTime()).toString();
					// Periods of ANY_TIME or NEVER never reach this method, because writeSeries
					// returns first, so start and end are written unconditionally.
					resultSet.updateTimestamp("STARTTIME", new Timestamp(period.getStartTime()));
					field = "ENDTIME";
					value = new Timestamp(period.getEndTime()).toString();
					resultSet.updateTimestamp("ENDTIME", new Timestamp(period.getEndTime()));
					//Tablename where sequences exist
					field = "TABLENAME";
					value = tableName;
					resultSet.updateString("TABLENAME", tableName);

					resultSet.insertRow();

				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			log.warn(String.format("Could not insert series %s field %s value %s: %s", seriesNr, field, value, ExceptionUtils.getMessage(e)), e);
		}
	}


	private String getMeasurementType(ParameterType parameterType) {
		//Type Of Data (1=Instantaneous, 2=Accumulative, 3=Mean)
		if ( parameterType == ParameterType.ACCUMULATIVE) {
			return "2";
		} else if (parameterType == ParameterType.INSTANTANEOUS) {
			return "1";
		}
		return null;
	}

	private void writeLocation403(TimeSeriesHeader header) {
		String field = null;
		String value = null;
		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {
				ResultSet resultSet = statement.executeQuery("SELECT * FROM Location");
				ResultSetMetaData data = resultSet.getMetaData();
				try {
					resultSet.moveToInsertRow();
					//location id
					field = "REALSTAT";
					value = header.getLocationId();
					resultSet.updateString("REALSTAT", truncate(resultSet.findColumn(field), value, data));

					//Location name
					field = "STATNAME";
					value = header.getLocationName();
					resultSet.updateString("STATNAME", truncate(resultSet.findColumn(field), value, data));

					//REMARKS
					field = "REMARKS";
					value = header.getLocationDescription();
					resultSet.updateString("REMARKS", value);

					//first point of the geometry
					if (header.getGeometry() != null) {
						// Only the first point of the geometry is stored.
						GeoPoint geoPoint = header.getGeometry().getPoint(0);
						if (geoPoint != null) {
							//latitude
							field = "LATITUDE";
							value = getLatitude(geoPoint);
							resultSet.updateString("LATITUDE", value);

							//longitude
							field = "LONGITUDE";
							value = getLongitude(geoPoint);
							resultSet.updateString("LONGITUDE", value);

							//altitude
							if (geoPoint.isZAvailable()) {
								field = "ALTITUDE";
								value = getAltitude(geoPoint);
								resultSet.updateString("ALTITUDE", value);
							}

							//locationX
							field = "LOCALXCOORD";
							value = Double.toString(geoPoint.getX());
							resultSet.updateDouble("LOCALXCOORD", geoPoint.getX());
							//locationY
							field = "LOCALYCOORD";
							value = Double.toString(geoPoint.getY());
							resultSet.updateDouble("LOCALYCOORD", geoPoint.getY());
						}
					}
					resultSet.insertRow();
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			log.warn(String.format("Could not insert location %s field %s value %s: %s", header.getLocationId(), field, value, ExceptionUtils.getMessage(e)), e);
		}

	}

	/**
	 * Cuts value to the column display size and logs a warning. For example, a 30-character id in
	 * a 20-wide column keeps its first 20 characters. Value must not be null, because its length
	 * is read. If the metadata cannot be read, value is returned unchanged.
	 */
	private String truncate(int column, String value, ResultSetMetaData data) {
		try {
			int displaySize = data.getColumnDisplaySize(column);
			String name = data.getColumnName(column);
			if (displaySize < value.length()) {
				String s = value.substring(0, displaySize);
				log.warn(String.format("Truncating field %s value %s to %s", name, value, s));
				return s;
			}
			return value;
		} catch (SQLException e) {
			return value;
		}
	}

	private String getAltitude(GeoPoint geoPoint) {
		//altitude in meters
		if ( geoPoint.isZAvailable() == false) {
			return "0";
		}
		double h = geoPoint.getZ();
		// Uses the default locale with up to 3 decimals and grouping. In an English locale,
		// 1234.5678 gives "1,234.568".
		NumberFormat numberInstance = NumberFormat.getNumberInstance();
		numberInstance.setMaximumFractionDigits(3);
		return numberInstance.format(h);
	}

	private String getLongitude(GeoPoint geoPoint) {
		// Degrees are padded to 3 digits and minutes and seconds to 2, with the letter taken from
		// the sign of the degree. For example, degree 4, minute 7, second 9 gives "004:07:09E",
		// and degree -4 gives "004:07:09W".
		LatLonConvert convert = new LatLonConvert(geoPoint.getLongitude());
		NumberFormat format = NumberFormat.getIntegerInstance();
		StringBuffer buffer = new StringBuffer();
		char letter;
		double deg = convert.getDegree();
		// Double.compare puts -0.0 below 0, so a coordinate between -1 and 0 keeps its W or S.
		if (Double.compare(deg, 0d) < 0) {
			letter = 'W';
		} else {
			letter = 'E';
		}
		format.setMinimumIntegerDigits(3);

		buffer.append(format.format(Math.abs(deg)));
		buffer.append(':');
		format.setMinimumIntegerDigits(2);
		buffer.append(format.format(convert.getMinute()));
		buffer.append(':');
		buffer.append(format.format(convert.getSecond()));
		buffer.append(letter);
		return buffer.toString();
	}

	private String getLatitude(GeoPoint geoPoint) {
		// All parts are padded to 2 digits. For example, degree 52, minute 5, second 30 gives
		// "52:05:30N", and degree -52 gives "52:05:30S".
		LatLonConvert convert = new LatLonConvert(geoPoint.getLatitude());
		NumberFormat format = NumberFormat.getIntegerInstance();
		StringBuffer buffer = new StringBuffer();
		format.setMinimumIntegerDigits(2);

		char letter;
		double deg = convert.getDegree();
		// Double.compare puts -0.0 below 0, so a coordinate between -1 and 0 keeps its W or S.
		if (Double.compare(deg, 0d) < 0) {
			letter = 'S';
		} else {
			letter = 'N';
		}
		buffer.append(format.format(Math.abs(deg)));
		buffer.append(':');
		buffer.append(format.format(convert.getMinute()));
		buffer.append(':');
		buffer.append(format.format(convert.getSecond()));
		buffer.append(letter);

		return buffer.toString();
	}

	private void writeLocation450(TimeSeriesHeader header) {
		String field = null;
		String value = null;
		try {
			Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {
				ResultSet resultSet = statement.executeQuery("SELECT * FROM Location");
				ResultSetMetaData data = resultSet.getMetaData();
				try {
					resultSet.moveToInsertRow();

					//location id
					field = "LOCATIONID";
					value = header.getLocationId();
					resultSet.updateString("LOCATIONID", truncate(resultSet.findColumn(field), value, data));

					//Location name
					field = "LOCATIONNAME";
					value = header.getLocationName();
					resultSet.updateString("LOCATIONNAME", truncate(resultSet.findColumn(field), value, data));

					//REMARKS
					field = "REMARKS";
					// In 4.50, REMARKS receives the location name, while 4.03 writes the location
					// description.
					value = header.getLocationName();
					resultSet.updateString("REMARKS", value);


					//first point of the geometry
					if (header.getGeometry() != null) {
						GeoPoint geoPoint = header.getGeometry().getPoint(0);
						if (geoPoint != null) {
							//latitude Y
							field = "Y";
							value = getLatitude(geoPoint);
							resultSet.updateString("Y", value);

							//longitude X
							field = "X";
							value = getLongitude(geoPoint);
							resultSet.updateString("X", value);

							//altitude Z
							if (geoPoint.isZAvailable()) {
								field = "Z";
								value = getAltitude(geoPoint);
								resultSet.updateString("Z", value);
							}

							//locationX
							field = "LOCALXCOORD";
							value = Double.toString(geoPoint.getX());
							resultSet.updateDouble("LOCALXCOORD", geoPoint.getX());
							field = "LOCALYCOORD";
							value = Double.toString(geoPoint.getY());
							resultSet.updateDouble("LOCALYCOORD", geoPoint.getY());
						}
					}

					resultSet.insertRow();
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			log.warn(String.format("Could not insert location %s field %s value %s: %s", header.getLocationId(), field, value, ExceptionUtils.getMessage(e)), e);
		}

	}

	private String getScript() {
		switch (version) {
			case 403 :
				return "hymos_transferDb_4.03.sql";
			case 450 :
				return "hymos_transferDb_4.50.sql";
		}
		log.error("un-supported hymos version : " + version);
		return null;
	}

	/** This method create a time series table with the specified tableName.
	 *  Every instance of a timeseries is stored in a table containing all
	 *  time/value pairs for that timeSeries.
	 */
	private void createTimeSeriesTable(String tableName) {
		if (log.isDebugEnabled()) log.debug("Creating timeseries table: " + tableName);
		// Every series table has the same four columns. writeSeriesData fills them by name.
		String createSql = "CREATE TABLE "+ tableName +
		"(SERIESNR INTEGER, MEASDATE TIMESTAMP, MEASVALUE FLOAT, LABEL BYTE)";

		try {
			ExtendedStatement statement = connection.createStatement();
			try {
				statement.execute(createSql);
			} finally {
				statement.close();
			}
		} catch (final SQLException e) {
			// A failed CREATE is only logged, and the insert into this table then fails and is
			// logged as well.
			log.warn(e);
		}
	}
}
