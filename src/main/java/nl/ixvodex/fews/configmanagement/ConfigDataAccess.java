package nl.ixvodex.fews.configmanagement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem;
import nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.services.ocsession.IdVersionPair;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.libx.msaccess.MsAccessExtendedConnection;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Performs all of the database access for the Config Manager
 *
 */
public class ConfigDataAccess 
{
	private static final Logger log = Logger.getLogger(ConfigDataAccess.class);
	
	/**
	 * This map is static, but every constructor call and every reload replaces it. All instances
	 * therefore share whichever map was loaded last.
	 */
	private static HashMap mModuleTypesMap;
	private HashMap mValidationRefsMap;    //key = LVS file name (all lower case), value = a list of ArrayList . Each list
									       //contains ValidationRefComplexType for each type of config referenced by the
									       //lvs file
	private ArrayList mConfigGroupList;     //list of config ID's that do not map to a particular config type and should
								 		    //be treated as a default type of config
	//these will be case sensitive or not depending on the
	//file sytem
	private static Boolean doCaseInsensitiveCheck=null;

	private final String TYPE_NOT_FOUND = "TypeNotFound";
	
	/**
	 *  constructor
	 * @param configGroupList
	 * @throws SQLException
	 * @throws IOException
	 */
	public ConfigDataAccess(ArrayList configGroupList, HashMap validationRefsMap) throws SQLException, IOException 
	{
		mValidationRefsMap = validationRefsMap;
		mConfigGroupList = configGroupList;
		mModuleTypesMap = new HashMap();
		getModuleTypesMap();
	}

	//--------------- Accessors ----------------------
	public void refreshModuleTypesMap() {
		// Checked exceptions are wrapped so callers need no throws clause. The map may be left
		// empty or partly filled when this throws.
		try {
			getModuleTypesMap();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static String retrieveContentFromDB(String tableName, String columnName, String columnValue, String versionNum) throws Exception
	{
		// Table and column names are spliced into the SQL text, and only the value and version are
		// bound as parameters. The method returns "" when no row matches, so a missing row looks
		// the same as empty content.
		String sqlString = "SELECT ConfigXml FROM " +  tableName + " WHERE " + columnName  + " = ?" +
				" AND version = ?";
		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedPreparedStatement statement=connection.prepareStatement(sqlString);
			try {
				statement.setString(1, columnValue);
				statement.setString(2, versionNum);
				ExtendedResultSet r=statement.executeQuery();
				try {
					final boolean successful = r.next();
					if (!successful)
						return "";
					return r.getClobAsString(1);
				} finally {
					r.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

	public static ByteArrayInputStream retrieveBlobFromDB(String tableName, String columnName, String columnValue, String versionNum) throws Exception {
		String sqlString = "SELECT blob FROM " +  tableName + " WHERE " + columnName  + " = ?" +
				" AND version = ?";
		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			PreparedStatement statement = connection.prepareStatement(sqlString);
			try {
				statement.setString(1, columnValue);
				statement.setString(2, versionNum);
				ResultSet resultSet = statement.executeQuery();
				try {
					final boolean successful = resultSet.next();
					// Returns null when no row matches, unlike retrieveContentFromDB, which
					// returns "".
					if (!successful)
						return null;
					return new ByteArrayInputStream(resultSet.getBytes("blob"));
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

	public String getTypeNotFound()
	{
		return TYPE_NOT_FOUND;
	}
	
	/**
	 * Returns the names of all of the config specialization names for this Configuration object
	 * For Example: For Regions, returns all of the Regions names for the given databsase including
	 * 				the Defaults and Systems that are in the configFileInfo table (not necessarily
	 * 				on the local disk)
	 * @param tableName Name of the table to get the config names from
	 * @param columnName Name of column from which to retrieve the config file names
	 * @return Arraylist of config names
	 * @throws Exception 
	 */
	public static ArrayList<String> getSystemConfigNames(String tableName, String columnName) throws Exception
	{
		ArrayList<String> mConfigNames = null;
		// DISTINCT removes duplicate names here. getSystemConfigNamesFullList keeps them.
		String sqlString = "SELECT DISTINCT " + columnName + " FROM " + tableName;
		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedStatement statement=connection.createStatement();
			try {
				ResultSet resultSet = statement.executeQuery(sqlString);
				try {
					mConfigNames = processConfigNamesQuery(resultSet);
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}

		if (mConfigNames == null)
			return new ArrayList<String>();

		return mConfigNames;
	}
	
	/**
	 * Returns the names of all of the config objects in the configFileInfo table
	 * regardless of duplicates
	 * @param tableName Name of the table to get the config names from
	 * @param columnName Name of column from which to retrieve the config file names
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<String> getSystemConfigNamesFullList(String tableName, String columnName) throws Exception
	{
		ArrayList<String> mConfigNames = null;
		String sqlString = "SELECT " + columnName + " FROM " + tableName;
		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedStatement statement=connection.createStatement();
			try {
				ResultSet resultSet = statement.executeQuery(sqlString);
				try {
					mConfigNames = processConfigNamesQuery(resultSet);
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}

		if (mConfigNames == null)
			return new ArrayList<String>();

		return mConfigNames;
	}
	
	/**
	 * Returns the names of all of the config objects in the configFileInfo table
	 * regardless of duplicates along with the number of version this config has 
	 * @param tableName Name of the table to get the config names from
	 * @param columnName Name of column from which to retrieve the config file names
	 * @return
	 */
	public static HashMap<String, Integer> countSystemConfigNames(String tableName, String columnName) throws Exception
	{
		HashMap<String, Integer> mConfigCounts = null;
		String sqlString = "SELECT " + columnName + " FROM " + tableName;
		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedStatement statement=connection.createStatement();
			try {
				ResultSet resultSet = statement.executeQuery(sqlString);
				try {
					mConfigCounts = processAndCountConfigNamesQuery(resultSet);
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}

		if (mConfigCounts == null)
			return new HashMap<String, Integer>();

		return mConfigCounts;
	}
	
	/**
	 * Process the result set of a configuration name query
	 * and add every column value to the list of configuration names
	 * @param resultSet The result set with the query results
	 * @throws SQLException
	 */
	private static ArrayList<String> processConfigNamesQuery(ResultSet resultSet) throws Exception
	{
		int curColumnIndex = 0;
		String curColumnName = null;
		String curColValue = null;
		
		ArrayList<String> configNames = new ArrayList<String>();
		
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = 0;

		while (resultSet.next())
		{
			columnCount = metaData.getColumnCount();

			// Every column of every row is added, so a select with several columns gives several
			// entries per row. Null column values are added as null.
			for (curColumnIndex = 1; curColumnIndex < (columnCount+1);curColumnIndex++)
			{
				curColumnName = metaData.getColumnName(curColumnIndex);
				curColValue = resultSet.getString(curColumnName);
								
				configNames.add(curColValue);
			}
		}
		
		return configNames;
	}
	
	/**
	 * Process the result set of a configuration name query
	 * and count every column value in configNamesCount
	 * @param resultSet The result set with the query results
	 * @throws SQLException
	 */
	private static HashMap<String, Integer> processAndCountConfigNamesQuery(ResultSet resultSet) throws Exception
	{
		int curColumnIndex = 0;
		String curColumnName = null;
		String curColValue = null;
		
		HashMap<String, Integer> configNamesCount = new HashMap<String, Integer>();
		
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = 0;

		while (resultSet.next())
		{
			columnCount = metaData.getColumnCount();

			for (curColumnIndex = 1; curColumnIndex < (columnCount+1);curColumnIndex++)
			{
				curColumnName = metaData.getColumnName(curColumnIndex);
				curColValue = resultSet.getString(curColumnName);
				
				// A null column value is counted under the null key, which HashMap allows.
				Integer count = configNamesCount.get(curColValue);
				if (count != null){
					count = count.intValue() + 1 ;
					configNamesCount.put(curColValue,count);
				}
				else{
					// The first occurrence is stored as 0, not 1, so each value is the number of
					// occurrences minus one. A name seen 3 times maps to 2, and a name seen once
					// maps to 0.
					configNamesCount.put(curColValue,0);
				}
			}
		}
		
		return configNamesCount;
	}
	
	/**
	 * Gets the module type information from the RegionConfiguration InstanceDescriptors files,
	 * and stores it in the hastmap
	 * @throws IOException
	 * @throws SQLException
	 */
	public void getModuleTypesMap() throws java.io.IOException, SQLException
	{
		// The map is replaced before loading starts. Empty content or an unmarshalling failure
		// leaves it empty or partly filled, and every lookup that misses returns TYPE_NOT_FOUND.
		mModuleTypesMap = new HashMap();		
		
		final String tableName = "RegionConfigurations";
		final String columnName = "ConfigTypeId";
		String columnValue = "ModuleInstanceDescriptors";
		
		// The content of the active (default) version is read.
		String content;
		try {
			content = retrieveContentFromDB(tableName, columnName, columnValue, getActiveVersionFromDB(tableName, columnName, columnValue));
		} catch (IOException | SQLException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		if (content.equalsIgnoreCase(""))
		{
			if (log.isDebugEnabled())
				log.debug("Configuration " + columnValue + " XML contains no content.");
			return;
		}
			
		StringReader reader = new StringReader(content);
		
		ModuleInstanceDescriptorsComplexType configObject;
		try
		{
			configObject = (ModuleInstanceDescriptorsComplexType) Unmarshaller.unmarshal(ModuleInstanceDescriptorsComplexType.class, reader);
			int n = configObject.getModuleInstanceDescriptorsComplexTypeItemCount();
			for (int i = 0; i < n; i++) 
			{
				ModuleInstanceDescriptorsComplexTypeItem choice = configObject.getModuleInstanceDescriptorsComplexTypeItem(i);
				// Each item holds either a group of descriptors or a single descriptor. A null
				// group means the single descriptor is used.
				ModuleInstanceGroupComplexType group = choice.getModuleInstanceGroup();
				if (group != null) 
				{
					int m = group.getModuleInstanceDescriptorCount();
					for (int j = 0; j < m; j++) 
					{
						ModuleInstanceDescriptorComplexType moduleInstanceDescriptor = group.getModuleInstanceDescriptor(j);
						// If two descriptors share an id, the one read later overwrites the
						// earlier entry.
						mModuleTypesMap.put( moduleInstanceDescriptor.getId(), moduleInstanceDescriptor.getModuleId());
					}
				}
				else
				{
					ModuleInstanceDescriptorComplexType moduleInstanceDescriptor = choice.getModuleInstanceDescriptor();
					mModuleTypesMap.put(moduleInstanceDescriptor.getId(), moduleInstanceDescriptor.getModuleId());
				}
			}
		}
		catch (MarshalException e)
		{
			throw new IOException("Error while unmarshalling file moduleInstanceDescriptors: "+ExceptionUtils.getMessage(e),e);
		} catch (ValidationException e)
		{
			throw new IOException("Error while unmarshalling file moduleInstanceDescriptors: "+ExceptionUtils.getMessage(e),e);
		}
	}
	
	/**
	 * Get the current default version for the given config
	 * @param tableName
	 * @param columnName
	 * @param columnValue
	 * @return
	 * @throws Exception
	 */
	public String getActiveVersionFromDB(String tableName, String columnName, String columnValue) throws Exception
	{
		// The table name gets the prefix "default". The method returns "" when no row matches, and
		// null when the stored defaultVersion is null.
		String sqlString = "SELECT defaultVersion FROM default" +  tableName + " WHERE " + columnName  + " = ?";

		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedPreparedStatement statement=connection.prepareStatement(sqlString);
			try {
				statement.setString(1, columnValue);
				ResultSet r = statement.executeQuery();
				try {
					final boolean successful = r.next();
					if (!successful)
						return "";
					return r.getString(1);
				} finally {
					r.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

	/**
	 * Gets the default version for the entire table. Similar to above but returns all default versions
	 * @param tableName
	 * @param columnName
	 * @return
	 * @throws SQLException
	 */
	public static Map<String, String> getActiveVersionsMapFromDB(String tableName, String columnName) throws Exception
	{
		Map<String, String> map = new HashMap<String, String>();
		String sqlString = "SELECT " + columnName + ", defaultVersion FROM default" +  tableName;

		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedStatement statement = connection.createStatement();
			try {
				ResultSet resultSet = statement.executeQuery(sqlString);
				try {
					while (resultSet.next())
						map.put(resultSet.getString(1), resultSet.getString(2));
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
		return map;		
	}

	/**
	 * Sets a new default version for the given config in the Default table
	 * @param tableName
	 * @param columnName
	 * @throws Exception
	 */
	public static void updateDefaultVersion(String tableName, String columnName, String columnValue,
			String newVersion) throws Exception
	{
		//get the current date and time
		Date date = new Date();
		long lngDate = date.getTime();
		java.sql.Date curDate = new java.sql.Date(lngDate);
		
		//select the row of the Defaultxxx table for the config
		String sqlString = "SELECT * FROM Default" + tableName + " WHERE " + columnName + "=?";

		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedPreparedStatement statement=connection.prepareStatement(sqlString, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			try {
				statement.setString(1, columnValue);
				ExtendedResultSet resultSet = statement.executeQuery();				
				try
				{
					boolean successful=resultSet.next();
					// A missing default row is an error; this method does not insert one.
					if (!successful)
						throw new Exception("Cannot find row in " + tableName + " table for value " + columnValue);

					// A null newVersion clears the default rather than setting a value.
					if (newVersion == null)
						resultSet.updateNull("defaultVersion");
					else
						resultSet.updateString("defaultVersion", newVersion);
					// Both timestamps get the same value, rounded to the nearest second.
					final Timestamp modificationTime = new Timestamp(roundedDate(curDate));
					resultSet.updateTimestamp("modificationTime", modificationTime);
					resultSet.updateTimestamp("localAvailableTime", modificationTime );
					resultSet.updateRow();
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		}
		finally {
			connection.close();
		}
	}
	
	/**
	 * Replaces the old local version of the given config with the new MC version
	 * @param tableName
	 * @param columnName
	 * @throws Exception
	 */
	public static void updateVersion(String tableName, String columnName, String columnValue,
			                         String newMCVersion, String oldLocalVersion) throws Exception
	{
		//get the current date and time
		Date date = new Date();
		long lngDate = date.getTime();
		java.sql.Date curDate = new java.sql.Date(lngDate);
				
		//select the row with the old local version of the config
		String sqlString = "SELECT version, localAvailableTime, " + columnName  + " FROM " + tableName + " WHERE " + columnName + "=?" +
			               " AND version=?";
		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedPreparedStatement statement=connection.prepareStatement(sqlString, ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			try {
				statement.setString(1, columnValue);
				statement.setString(2, oldLocalVersion);
				ExtendedResultSet resultSet = statement.executeQuery();
				try {
					final boolean successful = resultSet.next();
					if (!successful)
						throw new Exception("Cannot find row in " + tableName + " table for value " + columnValue);

					resultSet.updateString("version", newMCVersion);
					resultSet.updateTimestamp("localAvailableTime", new Timestamp(roundedDate(curDate)));
					resultSet.updateRow();
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}

	}
	
	/**
	 * Round the provided date to the nearest second
	 * @param theDate
	 */
	public static long roundedDate(Date theDate)
	{
		//get the milliseconds
		long milliseconds = theDate.getTime();
	
		// get the milliseconds past the whole second
		long partSeconds = milliseconds % 1000L;
		
		// Java's % keeps the sign of the dividend, so times before 1970 give a negative remainder;
		// that is why the negative branch is needed. Halves round away from zero: 1500 becomes
		// 2000, 1499 becomes 1000, -1600 becomes -2000 and -1400 becomes -1000.
		if (partSeconds == 0)
			return milliseconds;
		else if (partSeconds >= 500)
			return milliseconds - partSeconds + 1000L;
		else if (partSeconds <= -500)
			return milliseconds - partSeconds - 1000L;
		else
			return milliseconds - partSeconds;
	}

	// --------------- Public Methods --------------------
	
	/**
	 * Returns the module config type based on the given node level
	 * @param node
	 * @return
	 */
	public String getModuleConfigType(ConfigurationNode node)
	{ 
		// The node's toString() is used as the lookup key, so it must equal a module instance
		// descriptor id.
		String configName = node.toString();
		return getModuleConfigType( configName);
	}

	/**
	 * Returns the module config type based on the given config name
	 * @param configName
	 * @return
	 */
	public String getModuleConfigType(String configName)
	{ 
		// The name must match a descriptor id exactly. Misses are logged and return
		// TYPE_NOT_FOUND, not null.
		String typeName = (String) mModuleTypesMap.get(configName); 
		
		if (typeName == null)
		{
			log.warn("Config type not found for configuration: " + configName);
			typeName = TYPE_NOT_FOUND;
		}
		return typeName;
	}
	
	public ArrayList getConfigGroupList()
	{
		return mConfigGroupList;
	}
	
	public ArrayList getValidationRefsList(String typeName)
	{
		ArrayList configRefs;
		// Keys are stored in lower case, so the lookup lowercases the type name.
		Object configRefsObj = mValidationRefsMap.get(typeName.toLowerCase());
		
		// A missing entry or an entry that is not an ArrayList gives a fresh empty list. That list
		// is not stored in the map, so anything added to it is lost.
		if (configRefsObj == null)
			configRefs = new ArrayList();
		else
		{
			try
			{
				configRefs = (ArrayList) configRefsObj;
			}
			catch (ClassCastException cce)
			{
				 configRefs = new ArrayList();
			}
		}
		
		return configRefs;
	}
	
	public HashMap getValidationRefsMap()
	{
			return mValidationRefsMap;
		
	}
	
	public static String getSubDir(String tableName, String columnName, String columnValue, String version)
	{
		String groupSubDirName = null;
		try 
		{
			String sqlString = getSubdirForActiveVersionSQLString(tableName, columnName);
			ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
			try {
				ExtendedPreparedStatement statement = connection.prepareStatement(sqlString);
				try {
					statement.setString(1, columnValue);
					statement.setString(2, version);
					ResultSet r1 = statement.executeQuery();
					try {
						if (r1.next())
							groupSubDirName = getSubdir(r1);
					} finally {
						r1.close();
					}
				} finally {
					statement.close();
				}
			} finally {
				connection.close();
			}
		}
		catch (SQLException e) 
		{
			// SQL errors are logged and swallowed, so callers get "" just as they do for a missing
			// row or a description without a subdirectory.
			log.error("Error retrieving filenames from database for table " + tableName,e);
		}
		
		if (groupSubDirName != null)
			return groupSubDirName;
		else
			return "";
	}

	public static String getSubdirForActiveVersionSQLString(String tableName, String columnName)
	{
		return 	new StringBuilder()
				.append("SELECT description ")
				.append(" FROM " ).append( tableName)
				.append(" WHERE ").append(columnName).append(" = ? AND ")
				.append(" version = ?  ").toString();
	}
	
	public static String getSubdirForVersionsSQLString(String tableName, String columnName)
	{
		return "SELECT description " +  
		" FROM " + tableName +
		" WHERE " + columnName + " = ?" +
		" ORDER BY creationTime DESC";
	}
	
	public static String getSubdir(ResultSet resultSet) throws SQLException
	{
		String fileName = resultSet.getString(1);
		// Returns the text before the first '/'. For example "group/file.xml" gives "group". It
		// returns null when there is no slash, when the slash is the first character, or when the
		// description is null.
		int index = fileName != null ? fileName.indexOf('/') : -1;
		
		if (fileName != null && index > 0)
			return fileName.substring(0,index);

		return null;
	}
	
	/**
	 * Update config versions for the given table and columnName.
	 */ 
	public static void updateLocalConfigs(String tableName, String columnName, OCSession ocSession)
	throws Exception
	{
		
		// sql string to get [config file id, version, and available timestamp] for all configs with a CM version
		String sqlString = "SELECT " + columnName + ", version, localAvailableTime FROM " + tableName + " WHERE version LIKE 'CM:%' OR version LIKE 'cm:%' ";

		ArrayList<String> getNewVersions = new ArrayList<String>();
		ArrayList<String> oldVersions = new ArrayList<String>();
		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try
		{
			ExtendedPreparedStatement statement = connection.prepareStatement(sqlString, ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			try
			{	
				ResultSet resultSet = statement.executeQuery(); 

				try
				{
					while (resultSet.next())
					{
						String theConfigFileID = resultSet.getString(1); 
						String version = resultSet.getString(2);
						getNewVersions.add(theConfigFileID);
						oldVersions.add(version);
					}
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
			
			// The last argument decides whether the session matches ids regardless of case.
			List<IdVersionPair> newVersions=ocSession.getNewVersions(tableName,getNewVersions, doCaseInsensitiveCheck());

			// sql string to get [config file id, version, and available timestamp] for given configFileId and version
			sqlString = "SELECT " + columnName + ", version, localAvailableTime FROM " + tableName + " WHERE " + columnName + " = ? AND version = ?  ";
			
			// The default row is only touched when its defaultVersion equals the old version of
			// the row being updated.
			String defaultUpdateSqlString = "SELECT * FROM Default" + tableName + " WHERE " + columnName + " = ?" +  "AND defaultversion = ?";
			
			statement = connection.prepareStatement(sqlString, ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			try
			{
				ExtendedPreparedStatement statementDefault = connection.prepareStatement(defaultUpdateSqlString, ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
				try
				{
					int n = newVersions.size();
					for (int cnt=0; cnt< n; cnt++)
					{
						String configFileId = getNewVersions.get(cnt);
						// newVersions is matched to getNewVersions and oldVersions by position, so
						// the session must return pairs in the order they were requested. The loop
						// is bounded by the size of newVersions, not by the number of rows read.
						IdVersionPair idVersionPair=newVersions.get(cnt);
						String configFileIdFromMc = idVersionPair.getId();
						String newVersion = idVersionPair.getVersion();
						String oldVersion = oldVersions.get(cnt);

						statement.setString(1,configFileId);
						statement.setString(2, oldVersion);
						ResultSet resultSet2 = statement.executeQuery();
						try
						{

							// Throwing here stops the loop part way, after earlier rows have
							// already had updateRow called.
							if (!resultSet2.next())
								throw new MCUnavailableException("Cannot find requested version row to update. In " + tableName + " for " + configFileId + " version " + oldVersion);

							//get the nearest second
							java.util.Date date = new java.util.Date();
							// Only getTime() of the date is used by roundedDate, so passing a
							// java.sql.Date loses no time of day.
							Timestamp timeStamp = new Timestamp (roundedDate(new java.sql.Date(date.getTime())));

		                	// update new version into version column and current time into localAvailableTime column
							resultSet2.updateString("version", newVersions.get(cnt).getVersion());
							resultSet2.updateTimestamp("localAvailableTime", timeStamp );

							boolean caseInsensitiveMatchFound=false;
							// On a case-insensitive database the master copy may spell the id in a
							// different case. In that case the local row, and the default row
							// below, are renamed to the master spelling so later lookups agree.
							if (doCaseInsensitiveCheck() && !configFileId.equals(configFileIdFromMc)){
								caseInsensitiveMatchFound=true;
							}
							if (caseInsensitiveMatchFound){
								resultSet2.updateString(columnName,configFileIdFromMc);								
							}

							resultSet2.updateRow();

							// The default row is looked up with the old id and old version,
							// because it has not been renamed yet. Only a default that pointed at
							// the version just replaced is moved to the new version.
							statementDefault.setString(1,configFileId );
							statementDefault.setString(2, oldVersion);
							ExtendedResultSet resultSetDefault = statementDefault.executeQuery();
							try
							{
								if (resultSetDefault.next()) // if the version being updates is listed as Default Version
								{	
									resultSetDefault.updateString("defaultVersion",newVersion);//update the DefaultVersion to the current version since the current version is now updated and based on MC
									resultSetDefault.updateTimestamp("modificationTime", timeStamp);
									resultSetDefault.updateTimestamp("localAvailableTime", timeStamp);
									if (caseInsensitiveMatchFound){
										resultSetDefault.updateString(columnName,configFileIdFromMc);
									}
									resultSetDefault.updateRow();								
								}
							} finally {
								resultSetDefault.close();
							}
						} finally {
							resultSet2.close();
						}
					}
				} finally {
					statementDefault.close();
				}				
			} finally {
				statement.close();
			}
		}finally {
			connection.close();
		}
	}
		
	
	/**
	 * Update config versions for the given table and columnName.
	 */ 
	public static void updateLocalConfigsIndividualMessages(String tableName, String columnName, OCSession ocSession)
	throws Exception
	{
		// sql string to get [config file id, version, and available timestamp] for all configs with a CM version
		String sqlString = "SELECT " + columnName + ", version, localAvailableTime FROM " + tableName + " WHERE version LIKE 'CM:%' OR version LIKE 'cm:%' ";

		// sql string to update default table when default is equal to version we are updating
		String defaultUpdateSqlString = "SELECT * FROM Default" + tableName + " WHERE " + columnName + "=?" +  "AND defaultversion = ?";

		ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
		try
		{
			
			ExtendedPreparedStatement statement = connection.prepareStatement(sqlString, ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
			try
			{				
				ExtendedPreparedStatement statementDefault = connection.prepareStatement(defaultUpdateSqlString, ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
				try
				{
					ResultSet resultSet2 = statement.executeQuery();
					try
					{	
						while (resultSet2.next())
						{
							String theConfigFileID = resultSet2.getString(1); 
							String version = resultSet2.getString(2);
							String newMCVersion = ocSession.getNewVersion(tableName,theConfigFileID);
			
		                	// update new version into version column and current time into localAvailableTime column
							resultSet2.updateString("version", newMCVersion);
							java.util.Date date = new java.util.Date();
							Timestamp timeStamp = new Timestamp (roundedDate(new java.sql.Date(date.getTime())));
							resultSet2.updateTimestamp("localAvailableTime", timeStamp );
							resultSet2.updateRow();
							
							// if the version being updates equals the Default Version, then synchronize Default Version
							statementDefault.setString(1,theConfigFileID );
							// The version read before the update is used here, so only a default
							// pointing at the replaced version is synchronised.
							statementDefault.setString(2, version);
							ExtendedResultSet resultSetDefault = statementDefault.executeQuery();
							try{
								if (resultSetDefault.next()) // if the version being updates is listed as Default Version
								{	
									resultSetDefault.updateString("defaultVersion",newMCVersion);//update the DefaultVersion to the current version since the current version is now updated and based on MC
									resultSetDefault.updateTimestamp("modificationTime", timeStamp);
									resultSetDefault.updateTimestamp("localAvailableTime", timeStamp);
									resultSetDefault.updateRow();								
								}
							} finally {
								resultSetDefault.close();
							}
						}
					} finally {
						resultSet2.close();
					}
				} finally {
					statementDefault.close();
				}
			} finally {
				statement.close();
			}
		}finally {
			connection.close();
		}
	}

	public static boolean doCaseInsensitiveCheck() throws SQLException {
		final String trueString = "true";
		// The result is computed once and cached for the rest of the process, so a later change to
		// the global property has no effect.
		if (doCaseInsensitiveCheck == null){
			String doCaseConsistencyCheckOnMc_parameter="false";//ie it is a case sensitive MC database
			// An MS Access connection defaults to the case-insensitive check. Any other database
			// defaults to false unless the global property overrides it.
			ExtendedConnection connection=ConfigConnection.getDataSource().getConnection();
			try {
				if (connection instanceof MsAccessExtendedConnection) {
					doCaseConsistencyCheckOnMc_parameter=trueString; //it is a case insensitive MC database
				}
			} finally {
				connection.close();
			}
			
			//now look for the override global property in existence
			doCaseConsistencyCheckOnMc_parameter=GlobalProperties.get("doCaseConsistencyCheckOnMc", doCaseConsistencyCheckOnMc_parameter); //read the properties file to decide
			
			// Any value other than "true" (ignoring case) gives false.
			doCaseInsensitiveCheck = Boolean.valueOf(doCaseConsistencyCheckOnMc_parameter.equalsIgnoreCase(trueString));			
		}
		return doCaseInsensitiveCheck.booleanValue();
		
	}

}
