/*
 * Reads and fills a Microsoft Access exchange database through an ADO-backed JDBC connection that
 * is opened in the constructor and closed by close() or by a JVM shutdown hook. The Series table
 * is parsed once into SeriesInfo records, which both main paths then reuse. load() reads each
 * series table's MEASDATE/MEASVALUE rows into those caller arrays whose location and data type
 * match the series. copySeriesFromExternalDataSource(Period) opens the connections listed in
 * ExternalConnections, runs each series' external query for the period and inserts the rows into
 * its series table, creating the table on first use. The running and stopped flags let close(),
 * called from another thread, cancel a run, which shuts down at its next check.
 */
package nl.ixvodex.lib.hymos.transferdb;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.libx.msaccess.AdoUtils;
import nl.ixvodex.libx.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.sql.SqlUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class HymosTransferDb {
	/**
	 * Port of the TCP echo service. Within this class it is used only to check that a host given
	 * by IP accepts a socket before its JDBC connection is attempted.
	 */
	public static final int ECHO_PORT = 7;
    private static Logger logger = Logger.getLogger(HymosTransferDb.class);
    private final File file;
    private ExtendedConnection connection;
    /**
     * Passed to getTimestamp when series tables are read, so stored dates are taken as GMT
     * whatever the JVM default zone is.
     */
    private Calendar gmtCalendar = new GregorianCalendar(DateUtils.GMT);
    /**
     * running is true while a load or copy is in progress. stopped is set by close() during such a
     * run and polled in the loops, which then shut down. Both are volatile because close() may
     * come from another thread.
     */
    private volatile boolean running = false;
    private volatile boolean stopped = false;
    /**
     * A no-op default, so progress calls need no null check until setProgressListener installs a
     * real listener.
     */
    private ProgressListener progressListener = new ProgressListener() {
		public void onProgressComplete(Object src) {}
		public void onProgress(Object src, int progressPercentage, String message) {}
	};
	/**
	 * When set, errors reported through logError also appear in a modal dialog owned by this
	 * frame.
	 */
	private Frame parentFrame = null;
    /**
     * Registered in the constructor and removed in close(), so the connections are still closed at
     * JVM exit when close() is never called.
     */
    private Thread shutDownThread = new Thread(new Runnable() {
		public void run() {
			shutDown();
		}
	}, "Shutdown Hook");
	/**
	 * Set to true by openConnectionsWithExternalDataSource as soon as any external JDBC connection
	 * opens; the public copy method stops when it stays false.
	 */
	private boolean atLeastOneConnectionEstablished = false;
	/**
	 * Holds the exact CREATE TABLE texts already tried by this instance. Each text is added before
	 * it runs, so a definition is attempted at most once per instance, even when the attempt
	 * failed.
	 */
	private Set createdTables = new HashSet();

	/**
	 * One row of the ExternalConnections table plus the live JDBC connection, which stays null
	 * when opening failed or was skipped.
	 */
	private class ExternalConnection{
		String id = null;
		String ip = null;
		String connectionString= null;
		String user = null;
		String password = null;
		Connection connection = null;
		/**
		 * True when the opened connection's class name contains "mysql". It selects the raw-offset
		 * time conversion in setTimeStamp and getTimeStamp, and it is evaluated only in the branch
		 * where a user name is given.
		 */
		boolean mysql = false;
	}

	/**
	 * Maps connection ID to ExternalConnection. It is null until the external connections are
	 * read, and null again after closeExternalConnections.
	 */
	private Map externalConnections = null;

    /**
     * One parsed row of the Series table. missVal is NaN when MISSVAL is null, traceVal stays 0
     * when TRACEVAL is absent or null, and timeZone and dateTimeFormat are always filled in.
     */
    private class SeriesInfo {
        int seriesNr = 0;
        String locationID = null;
        String dataType = null;
        String tableName = null;
        String externalConnectionId = null;
        String externalSqlQuery = null;
        TimeZone timeZone = null;
		DateFormat dateTimeFormat = null;
        float missVal = 0f;
        float traceVal = 0f;
        boolean accumulative = false;
        boolean forecast = false;
        public String toString() {
            return seriesNr + ":" + dataType + ":" + locationID + ":" + tableName;
        }
    }

    /**
     * The caller's request for load(): entry i of locationIds and entry i of datatypes together
     * select array i of timeSeriesArrays.
     */
    private class Series {
        String[] locationIds = null;
        String[] datatypes = null;
        TimeSeriesArrays timeSeriesArrays = null;
    }
    
    /**
     * Filled lazily by loadSeriesInfo and reused afterwards; null means the Series table has not
     * been read yet.
     */
    private SeriesInfo[] seriesInfos = null;

    /**
     * The file must exist. The shutdown hook is registered before the connection is opened.
     */
    public HymosTransferDb(File file) throws HymosException {
        if(!file.exists()) throw new HymosException("File not found\n" + file);
        this.file = file;
        Runtime.getRuntime().addShutdownHook(shutDownThread);
        openConnection();
    }

    /**
     * Wraps a single location/type pair and its array into one-element inputs for the array
     * overload.
     */
    public void load(String locationId, String dataType, TimeSeriesArray timeSeriesFloatArray) throws HymosException {
    	if(seriesInfos == null) loadSeriesInfo();
        load(new String[]{locationId}, new String[]{dataType}, new TimeSeriesArrays(timeSeriesFloatArray));
    }

    /**
     * Both arrays must be non-null and free of null entries. running is set for the whole call and
     * cleared in finally, even when loading throws, so close() from another thread sets only
     * stopped while the call is busy.
     */
    public void load(String[] locationIds, String[] dataTypes, TimeSeriesArrays timeSeriesArrays) throws HymosException {
        if(locationIds == null) throw new IllegalArgumentException("locationIds may not be null");
        if(dataTypes == null) throw new IllegalArgumentException("dataTypes may not be null");
        if(ObjectArrayUtils.containsNull(locationIds)) throw new IllegalArgumentException("locationIds contains a null");
        if(ObjectArrayUtils.containsNull(dataTypes)) throw new IllegalArgumentException("dataTypes contains a null");
        running=true;
        try {
    	if(seriesInfos == null) loadSeriesInfo();
        Series series = new Series();
        series.locationIds = locationIds;
        series.datatypes = dataTypes;
        series.timeSeriesArrays = timeSeriesArrays;
        loadSeries(series);
        } finally {
        running=false;
        }
    }

    /**
     * Registers the ADO driver, then opens the Access file with GMT as the data source zone. Any
     * failure is rethrown as a HymosException naming the file.
     */
    private void openConnection() throws HymosException{
        // Register the DataBase driver
    	AdoUtils.register();

    	logger.debug("Open connection to :"+file);
        try {
            connection = new MsAccessExtendedDataSource(file, DateUtils.GMT).getConnection();
        } catch (Exception e) {
            throw new HymosException("Can not make the connection to the hymos transferdb database:" + file, e);
        }
    }

	/**
	 * Loads the optional JDBC drivers, reads every ExternalConnections row into a fresh map and
	 * then tries to open each connection. Failures per connection are logged and do not stop the
	 * others.
	 */
	private void openConnectionsWithExternalDataSource() throws HymosException{
		// Class.forName loads a driver class so that DriverManager can find it. A missing driver
		// is ignored here; only the later connection attempt for it fails.
		try{
			Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").toString();
		}catch(Exception e){ //error means not found
		}
		try{
			Class.forName("com.mysql.jdbc.Driver").toString();
		}catch(Exception e){ //error means not found
		}
		// Get all external connections
		String sql = "SELECT * FROM ExternalConnections"; 
		ResultSet resultSet;
		ExternalConnection connection;
		logger.debug("Read external connections "+sql);
		// Reset on each call, so the flag reflects only this round of connection attempts.
		atLeastOneConnectionEstablished = false;
		this.externalConnections = new HashMap();
		try {
			Statement statement = this.connection.createStatement();
			try {
				resultSet = statement.executeQuery(sql);
				try {
					// ID and CONNECTIONSTRING are required: findColumn throws, which ends up as a
					// HymosException. IP, USER and PASSWORD are optional, and -1 marks an absent
					// column.
					int idColIndex = resultSet.findColumn("ID");
					int ipColIndex;
					try {
						ipColIndex = resultSet.findColumn("IP");
					} catch (Exception e) {
						ipColIndex = -1;
					}
					int userColIndex;
					try {
						userColIndex = resultSet.findColumn("USER");
					} catch (Exception e) {
						userColIndex = -1;
					}
					int passwordColIndex;
					try {
						passwordColIndex = resultSet.findColumn("PASSWORD");
					} catch (Exception e) {
						passwordColIndex = -1;
					}
					int connectionStringColIndex = resultSet.findColumn("CONNECTIONSTRING");
					while (resultSet.next()) {
						connection = new ExternalConnection();
						connection.id = resultSet.getString(idColIndex);
						if (ipColIndex != -1) {
							connection.ip = resultSet.getString(ipColIndex);
						} else {
							connection.ip = null;
						}
						connection.connectionString = resultSet.getString(connectionStringColIndex);
						if (userColIndex != -1) {
							connection.user = resultSet.getString(userColIndex);
						}
						connection.connectionString = resultSet.getString(connectionStringColIndex);
						if (passwordColIndex != -1) {
							connection.password = resultSet.getString(passwordColIndex);
						}
						externalConnections.put(connection.id,connection);
						// On cancel this returns with the map partly filled and no connection
						// opened, so the caller finds atLeastOneConnectionEstablished false and
						// stops.
						if (stopped)
							return;
					}
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			logger.debug("Retrieving external connection string failed");
 			throw new HymosException(e.getMessage(),e);
		}

		// Open all external connections except connections specified by ip but not accessible on the intranet/internet
		logger.debug("Open external connections");
		for (Iterator i = externalConnections.values().iterator(); i.hasNext();) {
			connection = (ExternalConnection)i.next();
			progressListener.onProgress(this,1,"Open connection :"+connection.id);
			logger.info("Open connection :"+connection.id+":"+connection.connectionString);
			// With an IP, a socket to the echo port is opened and closed first. No route or an
			// unknown host skips this connection. Any other IOException, such as a refused
			// connection, is only logged, and the JDBC open is still attempted.
			if (connection.ip != null) {
				logger.info("Check ip address :"+connection.id);
				try {
					new Socket(connection.ip, ECHO_PORT).close();
				} catch (NoRouteToHostException e) {
					logError("No internet/intranet connection available",e);
					continue;
				} catch (UnknownHostException e) {
					logError("IP address does not exist:"+ connection.ip,e);
					continue;
				} catch (IOException e) {
					logError(e.getMessage(),e);
				}
			} 
			logger.debug("Try to open :"+connection.id+":"+connection.connectionString);
			try{
				String connString;
				// Strings that already start with "jdbc" are used unchanged; any other string gets
				// the fixed driver prefix.
				if(connection.connectionString.startsWith("jdbc")) {
					connString = connection.connectionString;
				} else {
					connString = "jdbc:izmado:"+connection.connectionString;
				}
				// Without a USER column value, any credentials must be part of the URL itself.
				if (connection.user == null) {
					connection.connection = DriverManager.getConnection(connString);
				} else {
					connection.connection = DriverManager.getConnection(connString,connection.user,connection.password);
					connection.mysql = connection.connection.getClass().getName().indexOf("mysql") != -1;
				}
				atLeastOneConnectionEstablished = true;
			} catch (SQLException e) {
				progressListener.onProgress(this,2,"Can not open the connection");
				if(stopped) return;
				logError("Can not open the connection for:"+ TextUtils.getFirstLine(e.getMessage()),e);
				connection.connection = null;
			}
		}
	}

    /**
     * Reads the whole Series table into seriesInfos. ID, REALSTAT, DATATYPE, TABLENAME, MISSVAL
     * and AGGREGATIONRULE must exist, or findColumn throws and a HymosException follows. The other
     * columns are optional, with defaults applied per row.
     */
    private void loadSeriesInfo() throws HymosException {
        ResultSet resultSet;
        ArrayList list = new ArrayList();
    	try {
	    	ExtendedStatement seriesStatement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	    	try {
	    	resultSet= seriesStatement.executeQuery("SELECT * FROM Series");
	    	try {
	    		
		        int idColIndex = resultSet.findColumn("ID");
		        int realStatColIndex = resultSet.findColumn("REALSTAT");
		        int dataTypeColIndex = resultSet.findColumn("DATATYPE");
		        int tableNameColIndex = resultSet.findColumn("TABLENAME");
		        int missValColIndex = resultSet.findColumn("MISSVAL");
		        int aggregationRuleColIndex = resultSet.findColumn("AGGREGATIONRULE");

		        // Check optional columns

		        int traceValColIndex;
		        try{ // traceVal is allowed to be omitted
		        	traceValColIndex=resultSet.findColumn("TRACEVAL");
		        }catch (SQLException e){
		            traceValColIndex = -1;
		        }
		        int externalSqlQueryColIndex;
		        try{
		        	externalSqlQueryColIndex=resultSet.findColumn("EXTERNALSQLQUERY");
		        }catch (SQLException e){
		        	externalSqlQueryColIndex = -1;
		        }
		        int externalConnectionIdColIndex;
		        // EXTERNALCONNECTIONID is looked up only when EXTERNALSQLQUERY exists, and in that
		        // case it is required.
		        if (externalSqlQueryColIndex != -1 ) {
		        	externalConnectionIdColIndex = resultSet.findColumn("EXTERNALCONNECTIONID");
		        } else {
		        	externalConnectionIdColIndex = -1;
		        }
		        int timeZoneColIndex;
		        try {
					timeZoneColIndex = resultSet.findColumn("TIMEZONE");
				} catch (SQLException e1) {
					timeZoneColIndex = -1;
				}
		        int dateTimeFormatColIndex;
		        try {
					dateTimeFormatColIndex = resultSet.findColumn("DATETIMEFORMAT");
				} catch (SQLException e1) {
					dateTimeFormatColIndex = -1;
				}
		        int forecastColIndex;
		        try {
					forecastColIndex = resultSet.findColumn("FORECAST");
				} catch (SQLException e1) {
					forecastColIndex = -1;
				}
	    		
		        while(resultSet.next()) {
		            // On cancel this returns before seriesInfos is assigned, so it stays null and
		            // the rows read so far are dropped.
		            if(stopped) return;
		            SeriesInfo seriesInfo = new SeriesInfo();
		            seriesInfo.seriesNr = resultSet.getInt(idColIndex);
					logger.debug("Parse series info for "+seriesInfo.seriesNr);
					seriesInfo.locationID = trimOrNull(resultSet.getString(realStatColIndex));
		            seriesInfo.dataType = trimOrNull(resultSet.getString(dataTypeColIndex));
		            seriesInfo.tableName = trimOrNull(resultSet.getString(tableNameColIndex));
					// The table name goes directly into SQL text in both paths, so a row without
					// one stops the whole read.
					if(seriesInfo.tableName==null) throw new HymosException("Table name is not specified for series:"+seriesInfo.seriesNr);
		            seriesInfo.missVal = resultSet.getFloat(missValColIndex);
					// getFloat returns 0 for SQL NULL, so wasNull tells the two apart. A NaN
					// missVal never compares equal with ==, so loadSeries then treats no value as
					// equal to missVal.
					if(resultSet.wasNull()) seriesInfo.missVal = Float.NaN;
					
					if(traceValColIndex!=-1) {
				        seriesInfo.traceVal = resultSet.getFloat(traceValColIndex);
						if(resultSet.wasNull()) seriesInfo.traceVal = 0f;
					}
					if(aggregationRuleColIndex!=-1) {
						String aggregationRule = resultSet.getString(aggregationRuleColIndex);
						// Only the text "accumulative", in any case, turns accumulation on; null
						// or any other text leaves it false.
						seriesInfo.accumulative = aggregationRule!=null && aggregationRule.equalsIgnoreCase("accumulative");
						if(resultSet.wasNull()) seriesInfo.accumulative = false;
					}

					if(externalConnectionIdColIndex != -1) {
						seriesInfo.externalConnectionId = resultSet.getString(externalConnectionIdColIndex);
						// A row with the column present must name a connection. When external
						// connections have already been read, the ID must also be a key of the
						// map. During load() the map is null, so only presence is checked.
						if(seriesInfo.externalConnectionId==null) throw new HymosException("No connection specified for :"+seriesInfo.seriesNr);
						if(externalConnections != null && !externalConnections.containsKey(seriesInfo.externalConnectionId)) throw new HymosException("Specified external id does not exist:"+seriesInfo.externalConnectionId);
						logger.debug("externalConnectionId:"+seriesInfo.externalConnectionId);
					}
					if(timeZoneColIndex != -1) {
						String timeZoneId = resultSet.getString(timeZoneColIndex);
						if(timeZoneId == null) {
							timeZoneId = "GMT";
						}
						// TimeZone.getTimeZone returns GMT for an unknown ID, so a GMT result for
						// a non-GMT request marks an invalid ID. For example, "XYZ" resolves to
						// GMT and throws, while "UTC" resolves to its own ID and is accepted.
						seriesInfo.timeZone = TimeZone.getTimeZone(timeZoneId);
						logger.debug("Parse time zone id:"+timeZoneId);
						if(seriesInfo.timeZone.getID().equalsIgnoreCase("GMT") && !timeZoneId.equalsIgnoreCase("GMT")) throw new HymosException("Specified time zone id is not a valid java time zone id;"+timeZoneId);
					} else {
						seriesInfo.timeZone = DateUtils.GMT;
					}
					if(dateTimeFormatColIndex != -1) {
						String dateTimeFormat = resultSet.getString(dateTimeFormatColIndex);
						if(dateTimeFormat == null) {
							// A null cell falls back to the same pattern used when the column is
							// absent. The US locale keeps parsing independent of the default
							// locale.
							dateTimeFormat = "MM-dd-yyyy HH:mm:ss";
						}
						try {
							// The SimpleDateFormat constructor throws IllegalArgumentException for
							// a malformed pattern, which is turned into a HymosException that
							// names the pattern.
							seriesInfo.dateTimeFormat=new SimpleDateFormat(dateTimeFormat,Locale.US);
						} catch(IllegalArgumentException e) {
							throw new HymosException("Specified date time format is not a valid java data time format:"+dateTimeFormat);
						}
						// Text dates from external queries are parsed in the series' own time
						// zone.
						seriesInfo.dateTimeFormat.setTimeZone(seriesInfo.timeZone);
					} else {
				        seriesInfo.dateTimeFormat=new SimpleDateFormat("MM-dd-yyyy HH:mm:ss",Locale.US);
				        seriesInfo.dateTimeFormat.setTimeZone(seriesInfo.timeZone);
					}	
					
					if(externalSqlQueryColIndex != -1) {
						seriesInfo.externalSqlQuery = resultSet.getString(externalSqlQueryColIndex);
						logger.debug("query to external data source:"+seriesInfo.externalSqlQuery);
					}

					if (forecastColIndex != -1) {
						// getBoolean yields false for SQL NULL, so a null FORECAST cell means a
						// plain measurement series.
						seriesInfo.forecast = resultSet.getBoolean(forecastColIndex);
					}
		            String msg="series info parsed "+seriesInfo;
		            progressListener.onProgress(this,2,msg);
					logger.debug(msg);
		
		            list.add(seriesInfo);
		        }
	    	} finally {
	    		resultSet.close();
	    	}
	    	} finally {
	    		seriesStatement.close();
	    	}
		} catch (SQLException e) {
			throw new HymosException(e);
		}
        // Assigned only after every row has been read successfully, so a failure partway through
        // leaves seriesInfos null and the next call reads the table again.
        seriesInfos = (SeriesInfo[])list.toArray(new SeriesInfo[list.size()]);
    }

    /**
     * Loads each series in order and checks for cancel before each one. The progress is
     * i*100/length; with 4 series it reports 0, 25, 50 and 75. An empty table loads nothing.
     */
    private void loadSeries(Series theSeries) throws HymosException {
        for(int i = 0; i < seriesInfos.length; i++){
            progressListener.onProgress(this,(i*100)/seriesInfos.length,"Load series :"+seriesInfos[i]);
            if(stopped){
                running = false;
                shutDown();
                return;
            }
            loadSeries(seriesInfos[i], theSeries);
        }
    }

	/**
	 * External connections are opened before loadSeriesInfo, so its connection-ID check runs
	 * against the map, but only when series info is read here for the first time. Cancel is
	 * checked once before the loop and after each series.
	 */
	public void copySeriesFromExternalDataSource(Period period) throws HymosException {
		running = true;
		openConnectionsWithExternalDataSource();
		if (!atLeastOneConnectionEstablished) {
			logger.error("No connection available for updating");
			running = false;
			return;
		}
		if(seriesInfos == null) loadSeriesInfo();
		if(stopped){
            running = false;
			shutDown();
			return;
		}
		for(int i = 0; i < seriesInfos.length; i++){
			progressListener.onProgress(this,(i*100)/seriesInfos.length,"Copy data for :"+seriesInfos[i]);
			copySeriesFromExternalDataSource(seriesInfos[i],period);
			if(stopped){
				running = false;
				shutDown();
				return;
			}
		}
		logger.debug("Updating finished");
        running = false;
	}
	
	/**
	 * Copies one series. A missing ID (series without an external query have a null ID) or a
	 * connection that did not open makes it return with only a log entry.
	 */
	private void copySeriesFromExternalDataSource(SeriesInfo seriesInfo, Period period)  {
		logger.debug("Search for connection:"+seriesInfo.externalConnectionId);
		ExternalConnection externalConnection = (ExternalConnection)externalConnections.get(seriesInfo.externalConnectionId);
		if (externalConnection == null) {
			logger.debug("Connection not found");
			return;
		}
		logger.debug("Found connection:"+externalConnection.connectionString);
		if (externalConnection.connection == null) {
			logger.error("Connection not available");
			return;
		}

		// A calendar in the series zone, used both to bind the period parameters and to read
		// timestamps from the external rows.
		Calendar seriesInfoCalendar = new GregorianCalendar(seriesInfo.timeZone);

		try {
			logger.debug("Get records from external data source using query:"+seriesInfo.externalSqlQuery);
			PreparedStatement preparedStatement = externalConnection.connection.prepareStatement(seriesInfo.externalSqlQuery);
			try{
				// The external query must take the period start as parameter 1 and the period end
				// as parameter 2.
				setTimeStamp(preparedStatement,1,period.getStartTime(), seriesInfoCalendar, externalConnection.mysql);
				setTimeStamp(preparedStatement,2,period.getEndTime(), seriesInfoCalendar, externalConnection.mysql);
				ResultSet externalResultSet = preparedStatement.executeQuery();
				try {
					ResultSetMetaData metaData = externalResultSet.getMetaData();
					int externalColumnCount = metaData.getColumnCount();
					if(externalColumnCount < 1) {
						logger.error("Wrong query, at least a DateTime is needed :"+seriesInfo.externalSqlQuery);
						return;
					}
					// Column 1 must be a DATE/TIMESTAMP or a text column. For a forecast, column 2
					// must have the same type as column 1, because it holds the second time stamp.
					boolean realDateTimeColumn = metaData.getColumnType(1) == Types.TIMESTAMP || metaData.getColumnType(1) == Types.DATE;
					boolean textColumn = SqlUtils.isTextColumn(metaData.getColumnType(1));
					if(!realDateTimeColumn && textColumn && seriesInfo.dateTimeFormat == null) {
						logger.error("Data time format is required is series table when date time column is of type text"+seriesInfo.externalSqlQuery);
						return;
					}
					if(!realDateTimeColumn && !textColumn) {
						logger.error("Wrong query, date time or char type  at first column is required"+seriesInfo.externalSqlQuery);
						return;
					}
					if(seriesInfo.forecast && metaData.getColumnType(1) != metaData.getColumnType(2)) {
						logger.error("Wrong query, for forecast two time stamp columns are required of the same type"+metaData.getColumnTypeName(1)+" "+metaData.getColumnTypeName(2)+" "+seriesInfo.externalSqlQuery);
						return;
					}
				
					// Layout: a plain series has its value date in column 1 and values from column
					// 2 on; a forecast has the forecast date in 1, the value date in 2 and values
					// from column 3 on. With no value column the type defaults to FLOAT, so the
					// checks pass and the value count becomes 0.
					int firstValueColumnIndex =  seriesInfo.forecast ? 3 : 2;
					int externalNumberColumnType = firstValueColumnIndex <= externalColumnCount ? metaData.getColumnType(firstValueColumnIndex) : Types.FLOAT;
					// Binary value columns are copied as raw bytes into a LONGVARBINARY column
					// instead of being read as floats.
					boolean isLongVarChar = SqlUtils.isBinaryColumn(externalNumberColumnType);
					String externalNumberColumnTypeName = firstValueColumnIndex <= externalColumnCount ? metaData.getColumnTypeName(firstValueColumnIndex) : "";
					boolean isNumericColumn = SqlUtils.isNumericColumn(externalNumberColumnType);
					boolean isTextColumn = SqlUtils.isTextColumn(externalNumberColumnType);
					if(!isNumericColumn && !isLongVarChar && !isTextColumn ) {
						logger.error("Wrong query, column type should be numeric or binairy"+externalNumberColumnTypeName);
						return;
					}
					// Every value column must share the first value column's type, because a
					// single type decides how all of them are read.
					for (int i = firstValueColumnIndex; i <= externalColumnCount; i++) {
						if (metaData.getColumnType(i) != externalNumberColumnType) {
							logger.error("Wrong query, all value column type should be the same as the first value column "+externalNumberColumnTypeName);
							return;
						}
					}
					int externalForecastDateColumnIndex =  seriesInfo.forecast ? 1 : -1;
					int externalValueDateColumnIndex =  seriesInfo.forecast ? 2 : 1;
					int externalFirstValueColumnIndex = seriesInfo.forecast ? 3 : 2;
					// For example, a plain query returning a date and three values gives a count
					// of 3, which selects the daily-values branch of the insert step.
					int externalValueCount = seriesInfo.forecast ? externalColumnCount - 2 : externalColumnCount - 1;
					copySeriesFromExternalDataSource(isLongVarChar, isTextColumn, seriesInfo, realDateTimeColumn, seriesInfoCalendar, externalResultSet, externalValueDateColumnIndex, externalForecastDateColumnIndex, externalValueCount, externalFirstValueColumnIndex, externalConnection.mysql);
				}finally {
					externalResultSet.close();
				}
			} finally {
				preparedStatement.close();
			}
		} catch (Exception e) {
			logger.error("Get records failed:"+e.getMessage());
		}
	}

	/**
	 * Creates the series table if needed and inserts one or more rows per external row. For a
	 * plain numeric series with table T the statement is "CREATE TABLE T(SeriesNR INTEGER,
	 * MEASDATE TIMESTAMP, MEASVALUE SINGLE , CONSTRAINT PK_T PRIMARY KEY (SeriesNR, MEASDATE))".
	 */
	private void copySeriesFromExternalDataSource(boolean isLongVarChar, boolean isTextColumn, SeriesInfo seriesInfo, boolean realDateTimeColumn, Calendar seriesInfoCalendar, ResultSet externalResultSet, int externalValueDateColumnIndex, int externalForecastDateColumnIndex, int externalValueCount, int externalFirstValueColumnIndex, boolean isMysql) {
	String hymosValueDateColumnName = seriesInfo.forecast ? "VALUEDATE" : "MEASDATE";
	String hymosValueColumnName = seriesInfo.forecast ? "FORECASTVALUE" : "MEASVALUE";
	String hymosForecastDateCreateText = seriesInfo.forecast ? "FORECASTDATE TIMESTAMP, " : "";
	String hymosForecastDateCreateIndexText = seriesInfo.forecast ? "FORECASTDATE, " : "";
	String hymosNumberTypeName = isLongVarChar ? "LONGVARBINARY" : "SINGLE";
	String sql = "CREATE TABLE "+seriesInfo.tableName+"(SeriesNR INTEGER, "+hymosForecastDateCreateText+
				hymosValueDateColumnName+" TIMESTAMP, "+hymosValueColumnName+" "+hymosNumberTypeName+
				" ,"+ " CONSTRAINT PK_"+seriesInfo.tableName+" PRIMARY KEY (SeriesNR, "+hymosForecastDateCreateIndexText+hymosValueDateColumnName+"))";
	// Creation runs once per distinct statement text. If it fails, for example because the table
	// already exists, nothing is copied for this series in this call, while a later call with the
	// same text skips creation and goes straight to copying.
	if (createdTables.contains(sql)) {
	} else {
		createdTables.add(sql);
		try{
			logger.debug(sql);
			Statement statement = connection.createStatement();
			try {
				statement.execute(sql);
			} finally {
				statement.close();
			}
			sql = null;
		} catch (SQLException e) {
			String hymosMsg = "Can not create table"+seriesInfo.tableName+"\nMake sure it is not open in MSAccess\n"+e.getMessage();
			logError(hymosMsg,e);
			return;
		}
		// The index is on FORECASTDATE for forecasts and MEASDATE otherwise; a failure is only
		// logged.
		try{
			String fieldName = seriesInfo.forecast ? "FORECASTDATE" : "MEASDATE";
			sql = "CREATE INDEX MeasDate ON "+seriesInfo.tableName+"("+fieldName+")";
			Statement statement = connection.createStatement();
			try {
				statement.execute(sql);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			logger.error("can not create index "+sql);
		}
	}
	logger.debug("Copy values from external data base to exchange data base in table:"+seriesInfo.tableName);
	sql = "SELECT * FROM "+seriesInfo.tableName;
	int externalRowCount = 0;
	try{
		// An updatable cursor is needed only for its insert row; the existing rows are never read.
		ExtendedStatement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
		try {
			ExtendedResultSet extendedResultSet = statement.executeQuery(sql);
			try {
				int seriesNrColIndex =extendedResultSet.findColumn("SeriesNR");
				int forecastDateColIndex =  seriesInfo.forecast ? extendedResultSet.findColumn("FORECASTDATE") : -1 ;
				int valueDateColIndex =extendedResultSet.findColumn(hymosValueDateColumnName);
				int valueColIndex =extendedResultSet.findColumn(hymosValueColumnName);
				// Moves to the insert row once before the loop; after every insertRow the code
				// moves back there for the next row.
				extendedResultSet.moveToInsertRow();
				externalRowCount = 0;
				while (externalResultSet.next()) {
					// A null or unparseable date comes back as Long.MIN_VALUE and is still written
					// as that timestamp.
					long valueDateTime = getTime(realDateTimeColumn, externalResultSet, externalValueDateColumnIndex, seriesInfoCalendar, seriesInfo, isMysql);
					if (seriesInfo.forecast) {
						long forecastTime = getTime(realDateTimeColumn, externalResultSet, externalForecastDateColumnIndex, seriesInfoCalendar, seriesInfo, isMysql);
						extendedResultSet.updateTimestamp(forecastDateColIndex,new Timestamp(forecastTime));
					}
					// With no value column, each date is stored with the value 1.
					if (externalValueCount == 0) {
						extendedResultSet.updateInt(seriesNrColIndex,seriesInfo.seriesNr);
						extendedResultSet.updateTimestamp(valueDateColIndex,new Timestamp(valueDateTime));
						extendedResultSet.updateFloat(valueColIndex,1);
					} else if (externalValueCount == 1) {
						extendedResultSet.updateInt(seriesNrColIndex,seriesInfo.seriesNr);
						extendedResultSet.updateTimestamp(valueDateColIndex,new Timestamp(valueDateTime));
						updateValue(isLongVarChar, externalResultSet, externalFirstValueColumnIndex, extendedResultSet, hymosValueColumnName, isTextColumn, seriesInfo, valueColIndex);
					} else { // assume daily totals
						int month = -1;
						for (int i = 0; i < externalValueCount; i++) {
							seriesInfoCalendar.setTimeInMillis(valueDateTime);
							if (i == 0) {
								month = seriesInfoCalendar.get(Calendar.MONTH);
							} else if (month != seriesInfoCalendar.get(Calendar.MONTH)) {
								break;
							}
							try{
								if (i > 0) extendedResultSet.insertRow();
							} catch (SQLException e) {
								// The row inserted here was filled in the previous iteration, so
								// its date is one day before the current valueDateTime.
								logger.warn("Duplicate timestamp"+seriesInfo.seriesNr+":"+new Date(valueDateTime - 86400000L));
							}
							try{
								extendedResultSet.moveToInsertRow();
							} catch (SQLException e) {
							}
							extendedResultSet.updateInt(seriesNrColIndex,seriesInfo.seriesNr);
							extendedResultSet.updateTimestamp(valueDateColIndex,new Timestamp(valueDateTime));
							updateValue(isLongVarChar, externalResultSet, externalFirstValueColumnIndex + i, extendedResultSet, hymosValueColumnName, isTextColumn, seriesInfo, valueColIndex);
							// A fixed 86400000 ms step is used, so days are counted in elapsed
							// milliseconds, not calendar days in the series zone.
							valueDateTime += 86400000L;
						}
					}
					// A failed insert, such as a duplicate primary key, is logged as a warning and
					// copying continues with the next external row.
					try {
						extendedResultSet.insertRow();
					} catch (SQLException e) {
						logger.warn("Duplicate timestamp"+seriesInfo.seriesNr+":"+new Date(valueDateTime));
					}
					try{
						extendedResultSet.moveToInsertRow();
					} catch (SQLException e) {
					}
					externalRowCount++;
				}
			} finally {
				extendedResultSet.close();
			}
		} finally {
			statement.close();
		}
	} catch (SQLException e) {
		// An SQL error here ends the copy of this series only; the caller moves on to the next
		// one.
		logger.error(e);
	}
	logger.debug("Found records :"+externalRowCount);
	logger.debug("Finished writing series nr:"+seriesInfo.seriesNr);
}

	private static String trimOrNull(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * Always logs. When a parent frame is set, it also blocks on a modal message dialog.
	 */
	private void logError(String msg, Exception e) {
		logger.error(msg,e);
		if (parentFrame != null) {
			JOptionPane.showMessageDialog(parentFrame, msg);
		}
	}

	/**
	 * Binary values are copied as bytes, addressed by column name. Text and numeric values are
	 * written as floats by column index, and null becomes missVal. Text that does not parse as a
	 * float throws a RuntimeException, which ends the copy of the whole series.
	 */
	private void updateValue(boolean isLongVarChar, ResultSet extrenalResultSet, int valueColIndex, ExtendedResultSet destResultSet, String hymosColName, boolean isTextColumn, SeriesInfo seriesInfo, int hymosColIndex) throws SQLException {
		if(isLongVarChar) {
			byte[] bytes = extrenalResultSet.getBytes(valueColIndex);
			destResultSet.updateBytes(hymosColName,bytes);
		} else {
			if(isTextColumn) {
				String valueString = extrenalResultSet.getString(valueColIndex);
				float value;
				if (valueString == null) {
					value = seriesInfo.missVal;
				} else {
					try{
						value = Float.parseFloat(valueString);
					} catch(NumberFormatException e) {
						throw new RuntimeException(e);
					}
				}
				destResultSet.updateFloat(hymosColIndex,value);
			} else {
				float value = extrenalResultSet.getFloat(valueColIndex);
				if (extrenalResultSet.wasNull()) {
					value = seriesInfo.missVal;
				}
				destResultSet.updateFloat(hymosColIndex,value);
			}
		}
	}

	/**
	 * Returns epoch milliseconds for the given column. Null or unparseable text returns
	 * Long.MIN_VALUE rather than throwing.
	 */
	private long getTime(boolean realDateTime, ResultSet extrenalResultSet, int dateColIndex, Calendar seriesInfoCalendar, SeriesInfo seriesInfo, boolean isMysql) throws SQLException {
		if (realDateTime) {
			return getTimeStamp(extrenalResultSet,dateColIndex, seriesInfoCalendar, isMysql);
		} else { // assume text date
			String text = extrenalResultSet.getString(dateColIndex);
			if (text == null) {
				return Long.MIN_VALUE;
			} else {
				try{
					return seriesInfo.dateTimeFormat.parse(text).getTime();
				} catch (ParseException e) {
					logger.warn("Can not parse date:"+text);
					return Long.MIN_VALUE;
				}
			}
		}
	}

	/**
	 * Fills every requested array that matches this series and returns at once when none does. The
	 * statistics gathered while reading are used only for debug logging.
	 */
	private void loadSeries(SeriesInfo seriesInfo, Series series) throws HymosException {
        logger.debug("Load series :"+seriesInfo.locationID+":"+seriesInfo.dataType);

        int[] indices = getTimeSeriesIndices(seriesInfo, series);
        if (indices.length == 0) return;

        // Try to create an index on the measurement date; failure is ignored
        try{
			// Attempted on every load; any failure, such as an index that already exists, is
			// ignored.
			String sql = "CREATE INDEX MeasDate ON "+seriesInfo.tableName+"(MeasDate)";
			Statement statement = connection.createStatement();
			try {
				statement.execute(sql);
			} finally {
				statement.close();
			}
        }catch(SQLException ignore){}

        int rowCount = 0;
        int skippedValuesDueTimeStep = 0;
        int valuesAccumalated = 0;
        int missingValueCount = 0;
        int traceValueCount = 0;

        float minValue = Float.POSITIVE_INFINITY;
        float maxValue = Float.NEGATIVE_INFINITY;
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;

        try {
			logger.debug("External SQL:"+seriesInfo.externalSqlQuery);	
        	// Square brackets quote the table name in Access SQL, so names with spaces still work.
        	String sql = "SELECT MEASDATE, MEASVALUE FROM ["+seriesInfo.tableName+"]";
			logger.debug(sql);	
        	Statement statement = connection.createStatement();
			try{
	        	ResultSet resultSet = statement.executeQuery(sql);
	        	try{
		            while(resultSet.next()){
		                rowCount++;
		                float value = resultSet.getFloat(2);
		                // The checks run in a fixed order: a value equal to missVal becomes NaN,
		                // then any value in (-1000, -998.99] becomes NaN, then a value equal to
		                // traceVal becomes 0. With the default traceVal of 0, a stored 0 is
		                // counted as a trace value and stays 0.
		                if(value == seriesInfo.missVal){
		                    missingValueCount++;
		                    value = Float.NaN;
		                }
		                if(value > -1000F && value <= -998.99){
		                	missingValueCount++;					
		                    value = Float.NaN;
		                }
		                if(value==seriesInfo.traceVal){
		                    traceValueCount++;
		                    value = 0f;
		                }
		                // Read with the GMT calendar, so the stored time is taken as GMT.
		                java.util.Date date = resultSet.getTimestamp(1, gmtCalendar);
		                long time = date.getTime();
	
		                for (int i = 0; i < indices.length; i++) {
		                	int si = indices[i];
		                	TimeSeriesArray array = series.timeSeriesArrays.get(si);
		                	TimeStep timeStep = array.getTimeStep();
		                	// A time on the array's step is stored as an original value. In an
		                	// accumulative series, a time off the step adds its value into the
		                	// step time that timeStep.nextTime returns. For example, two off-step
		                	// rows of 2 and 3 that map to the same time t leave 5 at t, and a NaN
		                	// already at t is replaced. Non-accumulative off-step rows are only
		                	// counted.
		                	if(timeStep.isValidTime(time)) {
		                		array.putOriginal(time, value);
					        } else if(seriesInfo.accumulative){
					        	long t = timeStep.nextTime(time);
					        	int index = array.indexOfTime(t);
					        	if(index==-1) {
					        		array.putValue(t, value, (byte) 0);
					        	} else {
					        		float v = array.getValue(index);
					        		if(!Float.isNaN(v)) value += v;
					        		array.putValue(t, value, (byte) 0);
					        	}
					            valuesAccumalated++;
					        } else {
					            skippedValuesDueTimeStep++;
					        }
		                }
		
		                if(!Float.isNaN(value)) {
		                    if(value < minValue) minValue = value;
		                    if(value > maxValue) maxValue = value;
		                }
		                if(time>maxTime) maxTime = time;
		                if(time<minTime) minTime = time;
		            }
	        	}finally{
	        		resultSet.close();
	        	}
	        }finally{
	        	statement.close();
	        }
        } catch(SQLException e) {
            throw new HymosException(e);
        }

        logger.debug("Finished reading "+seriesInfo);

        // The period is computed only for the debug log.
        if(rowCount==0) {
            logger.debug("No values found");
            return;
        } else {
            Period period = new Period(minTime, maxTime);
            logger.debug("Period: " + period);
        }

        logger.debug("Row count: " + rowCount);
        logger.debug("Missing value count: " + missingValueCount);
        logger.debug("Trace value count: " + traceValueCount);
        if(seriesInfo.accumulative) logger.debug("Accumalated values:" + valuesAccumalated);
        else logger.debug("Skipped rows due time step: " + skippedValuesDueTimeStep);

    }

    /**
     * Returns the index of every requested entry whose trimmed location and data type equal this
     * series' values. A pair requested twice therefore fills both arrays. The hash comparison
     * rejects most entries before equals runs.
     */
    private int[] getTimeSeriesIndices(SeriesInfo aSeriesInfo, Series theSeries) {
    	IntArrayList list = new IntArrayList();
    	String locId = aSeriesInfo.locationID;
    	String type = aSeriesInfo.dataType;
    	
    	for(int i = 0; i < theSeries.locationIds.length; i++){
	    	if ( theSeries.locationIds[i].trim().hashCode() == locId.trim().hashCode() &&
	    		 theSeries.datatypes[i].trim().hashCode() == type.trim().hashCode() && 
	    		 theSeries.locationIds[i].trim().equals(locId.trim()) &&
 	        	 theSeries.datatypes[i].trim().equals(type.trim()) )
				list.add(i);
        }
        return list.toArray();
    }

	/**
	 * Does nothing when already shut down. During a run it only sets stopped, and the worker calls
	 * shutDown at its next check. Otherwise it closes the connections at once.
	 */
	public void close() {
		if (connection == null) return;
		Runtime.getRuntime().removeShutdownHook(shutDownThread);
		if (running) {
			logger.debug("HymosTransDb canceled");
			stopped = true;
		} else {
			shutDown();
		}
	}
	
	/**
	 * Closes the Access connection and then the external ones. If closing the Access connection
	 * throws, the exception is rethrown as a RuntimeException and the external connections are not
	 * closed.
	 */
	private void shutDown() {
		logger.debug("Data base connections closed");
		try {
			if (connection != null) {
				connection.close();
			}
			closeExternalConnections();
			connection = null;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		connection = null;
	}

	/**
	 * Closes each open external connection separately, logging failures. The map is then cleared,
	 * so the next copy reads ExternalConnections again.
	 */
	private void closeExternalConnections() {
		if (externalConnections == null) return;
		for (Iterator i = externalConnections.values().iterator(); i.hasNext();) {
			ExternalConnection connection = (ExternalConnection)i.next();
			if (connection.connection == null) continue;
			try {
				connection.connection.close();
				connection.connection = null;
			} catch (SQLException e) {
				logger.debug("Can not close:"+connection.id);
			}
		}
		externalConnections = null;		
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public Frame getParentFrame() {
		return parentFrame;
	}

	public void setParentFrame(Frame parentFrame) {
		this.parentFrame = parentFrame;
	}
	
	/**
	 * For MySQL the instant is shifted by the JVM default raw offset minus the series raw offset,
	 * so the driver, which formats in the default zone, sends the series' wall-clock time.
	 * Example: default +1h and series GMT give time minus 1h. Raw offsets ignore daylight saving.
	 * Other drivers get the series calendar directly.
	 */
	public void setTimeStamp(PreparedStatement preparedStatement, int parIndex, long time, Calendar calendar,boolean isMysql) throws SQLException {
		if (isMysql) {
			Timestamp ts = new Timestamp(time - TimeZone.getDefault().getRawOffset() + calendar.getTimeZone().getRawOffset());
			preparedStatement.setTimestamp(parIndex,ts);
		} else {
			preparedStatement.setTimestamp(parIndex, new Timestamp(time), calendar);
		}
	}

	/**
	 * Reverses setTimeStamp's shift for MySQL by adding the default raw offset and subtracting the
	 * series raw offset. Other drivers read with the series calendar. A NULL cell gives
	 * Long.MIN_VALUE.
	 */
	long getTimeStamp(ResultSet resultSet, int colIndex, Calendar calendar,boolean isMysql) throws SQLException {
		if (isMysql) {
			Timestamp ts = resultSet.getTimestamp(colIndex);
			if (ts == null) return Long.MIN_VALUE;
			else return ts.getTime() + TimeZone.getDefault().getRawOffset() - calendar.getTimeZone().getRawOffset();
		} else {
			Timestamp ts = resultSet.getTimestamp(colIndex, calendar);
			if (ts == null) return Long.MIN_VALUE;
			else return ts.getTime();
		}
	}

}
