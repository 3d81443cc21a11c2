/*
 * Stores configuration files in a database table that has an id column, a version column, name,
 * description, creationTime, synchLevel and one lob column, and serves them through the
 * ConfigFilesStorage interface. getAll lists every row without loading the lob, building
 * ConfigFile objects whose sub directory and file name postfix are derived from the stored
 * description. Contents are fetched later by id and version through getText, getBytes or
 * createInputStream. When the data source supports blob handles, the handle is looked up once and
 * kept on the ConfigFile, and streaming then uses the handle. A companion table named "Default"
 * plus the table name supplies default files through getDefaults, and the validity flags of both
 * tables are combined in isDataValid.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.master.common.util.MCWorkflowDefs;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFilesStorage;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class ConfigFilesTable implements ConfigFilesStorage
{
   private static final Logger log = Logger.getLogger(ConfigFilesTable.class);
   /**
    * True only when the lob column is named exactly "blob"; any other name means the table holds
    * text in a clob.
    */
   private final boolean binary;

   private final String tableName;
   private final String tableNameUpperCase;
   private final String idColumnName;
   private final String lobColumnName;
   private final String sqlWholeTable;
   private final String sqlFindRow;
   private final String sqlInsertRows;
   private final ExtendedDataSource dataSource;
   private final DefaultConfigFilesTable defaultConfigFilesTable;

   /**
    * Reset to true at the start of each getAll and cleared there when any row fails to read.
    */
   private boolean dataValid = true;
   /**
    * Copied from the default table each time getDefaults runs.
    */
   private boolean defaultDataValid = true;
   private ConfigFileUnmarshaller configFileUnmarshaller;
   private String requiredFileExtension;

   public boolean isDataValid()
   {
      // False once either the last getAll or the last getDefaults ran into a bad row.
      return dataValid && defaultDataValid;
   }

   public ConfigFileUnmarshaller getConfigFileUnmarshaller()
   {
      return configFileUnmarshaller;
   }

   public ConfigFilesTable(ExtendedDataSource dataSource, String tableName, String idColumnName, String lobColumnName,
                           String requiredFileExtension, ConfigFileUnmarshaller configFileUnmarshaller) throws DataStoreException
   {
      this.requiredFileExtension = requiredFileExtension;
      this.binary = lobColumnName.equals("blob");
      this.dataSource = dataSource;
      this.tableName = tableName;
      // Kept for containsTable, which checks against a set of table names in upper case.
      this.tableNameUpperCase = tableName.toUpperCase();
      this.idColumnName = idColumnName;
      this.lobColumnName = lobColumnName;
      // The listing query leaves out the lob column, so getAll never loads file contents.
      this.sqlWholeTable = "SELECT " + idColumnName + ", version, name, description, creationTime, synchLevel FROM " + tableName;
      // Finds one file's content by id and version; getText, getBytes and updateBlobHandle all use
      // it.
      this.sqlFindRow = "SELECT " + lobColumnName + " FROM " + tableName + " WHERE " + idColumnName + "=? AND version=?";
      // Used by addAll only as a handle for inserting rows, together with an updatable result set
      // and setMaxRows(1).
      this.sqlInsertRows = "SELECT * FROM " + tableName;
      this.configFileUnmarshaller = configFileUnmarshaller;
      // Default table name is "Default" plus this table's name, with the same id column.
      this.defaultConfigFilesTable = new DefaultConfigFilesTable(dataSource, "Default" + tableName, idColumnName);
   }

   public boolean containsTable(Set<String> tableNamesUpperCase)
   {
      // True when either this table or its default table is among the given names, so the storage
      // counts as present even if only one of them exists.
      return tableNamesUpperCase.contains(tableNameUpperCase) ||
             tableNamesUpperCase.contains(defaultConfigFilesTable.getTableNameUpperCase());
   }

   public ConfigFile[] getAll() throws DataStoreException
   {
      if (log.isDebugEnabled())
         log.debug("Search for config files in table " + tableName);
      dataValid = true;
      List<ConfigFile> res = new ArrayList<ConfigFile>();
      try
      {
         ExtendedConnection connection = dataSource.getConnection();
         try
         {
            ExtendedPreparedStatement statement = connection.prepareStatement(sqlWholeTable);
            try
            {
               ExtendedResultSet resultSet = statement.executeQuery();
               try
               {
                  while (resultSet.next())
                  {
                     // A bad row does not abort the listing: its exception is passed to
                     // resultSet.error, dataValid becomes false, and reading goes on with the next
                     // row.
                     try
                     {
                        ConfigFile configFile = readRow(resultSet);
                        // Null is returned for MC workflow files, which are left out of the
                        // result.
                        if (configFile == null)
                           continue;
                        res.add(configFile);
                     }
                     catch (Exception e)
                     {
                        dataValid = false;
                        resultSet.error(e);
                     }
                  }
               }
               finally
               {
                  resultSet.close();
               }
            }
            finally
            {
               statement.close();
            }
         }
         finally
         {
            connection.close();
         }
      }
      catch (SQLException e)
      {
         throw new DataStoreException("Error during reading all configurations files from table: " + tableName, e);
      }
      if (log.isDebugEnabled())
         log.debug("Found " + res.size() + " rows in table " + tableName);
      // The array holds only rows that were read successfully and are not MC workflow files.
      return res.toArray(new ConfigFile[res.size()]);
   }

   private ConfigFile readRow(ExtendedResultSet resultSet) throws SQLException, DataStoreException
   {
      // A missing id, version, creationTime, name, description or synchLevel makes readRow throw
      // DataStoreException, which getAll counts as a bad row.
      String name = TextUtils.intern(resultSet.getString(idColumnName));
      if (name == null)
         throw new DataStoreException("SQL script is corrupt, id is required");
      if (MCWorkflowDefs.isMCWorkFlow(name))
      {
         if (log.isDebugEnabled())
            log.debug("Skip MC config file " + name);
         return null;
      }
      String version = TextUtils.intern(resultSet.getString("version"));
      if (version == null)
         throw new DataStoreException("SQL script is corrupt, version is required");
      long creationTime = resultSet.getTimeStampAsMillis("creationTime");
      // Long.MIN_VALUE is treated as a missing creationTime.
      if (creationTime == Long.MIN_VALUE)
         throw new DataStoreException("SQL script is corrupt, creationTime is required");
      String details = TextUtils.intern(resultSet.getString("name"));
      if (details == null)
         throw new DataStoreException("SQL script is corrupt, details is required");
      String originalFileName = resultSet.getString("description");
      if (originalFileName == null)
         throw new DataStoreException("SQL script is corrupt, description is required");
      int synchLevel = resultSet.getInt("synchLevel");
      // wasNull is needed because getInt returns 0 for a null column, which cannot be told apart
      // from a real level 0.
      if (resultSet.wasNull())
         throw new DataStoreException("SQL script is corrupt, synchLevel is required");

      // derive the sub directory and the file name post fix from the original file name
      int pathSeparatorPos = originalFileName.lastIndexOf('/');
      // A backslash is looked for only when the description has no forward slash.
      if (pathSeparatorPos == -1)
         pathSeparatorPos = originalFileName.lastIndexOf('\\');
      int nameStartPos = pathSeparatorPos == -1 ? 0 : pathSeparatorPos + 1;
      int nameDotPos = name.indexOf('.');
      // Only the part of the id before its first dot is compared with the file name.
      int nameWithoutExtLength = nameDotPos == -1 ? name.length() : nameDotPos;
      String subDirectory;
      String fileNamePostFix;
      // Example: description "Config/Sub/MyFile_extra.xml" with id "MyFile" gives separator 10,
      // name start 11 and a case-insensitive match of 6 characters. The postfix starts at 17, the
      // last dot is at 23, so subDirectory is "Config/Sub" and fileNamePostFix is "_extra".
      if (originalFileName.regionMatches(true, nameStartPos, name, 0, nameWithoutExtLength))
      {
         int postFixStartPos = nameStartPos + nameWithoutExtLength;
         int dotPos = originalFileName.lastIndexOf('.');
         // A dot before the last separator is in a directory name, not an extension, so the
         // postfix then runs to the end of the description.
         if (dotPos < pathSeparatorPos)
            dotPos = -1;
         subDirectory = pathSeparatorPos == -1 ? null : originalFileName.substring(0, pathSeparatorPos).intern();
         int postFixEndPos = dotPos == -1 ? originalFileName.length() : dotPos;
         // An empty postfix is stored as null, not as an empty string.
         fileNamePostFix = postFixStartPos == postFixEndPos ? null : originalFileName.substring(postFixStartPos, postFixEndPos).intern();
      }
      else
      {
         if (log.isDebugEnabled())
            log.debug("Description does not contain the original file name, very old config import name:" + name + ", description:" + originalFileName);
         // When the description does not start its file name with the id, no sub directory or
         // postfix can be derived, and both stay null.
         subDirectory = null;
         fileNamePostFix = null;
      }

      // The ConfigFile keeps this table as its storage; its contents are fetched later through the
      // methods below.
      ConfigFile res = new ConfigFile(this, subDirectory, name, version, creationTime, binary, fileNamePostFix, details, synchLevel);
      if (binary && dataSource.isBlobHandleSupported())
      {
      }

      return res;
   }

   public ConfigFile[] getDefaults(ConfigFiles configFiles) throws DataStoreException
   {
      ConfigFile[] retConfigFiles = defaultConfigFilesTable.getAll(configFiles);
      // Taken after each call, so isDataValid reflects the most recent read of the default table.
      defaultDataValid = defaultConfigFilesTable.isDataValid();
      return retConfigFiles;
   }

   public void addAll(ConfigFile[] configFiles) throws DataStoreException
   {
      // The JVM's user name is stored as creationUserId on every inserted row.
      String userName = System.getProperty("user.name");
      try
      {
         ExtendedConnection connection = dataSource.getConnection();
         try
         {
            ExtendedPreparedStatement statement = connection.prepareStatement(sqlInsertRows, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            try
            {
               statement.setMaxRows(1);
               ExtendedResultSet resultSet = statement.executeQuery();
               try
               {
                  // One time for the whole batch, so every row of one addAll call gets the same
                  // creationTime and localAvailableTime.
                  long currentTime = new Date().getTime();
                  for (int i = 0; i < configFiles.length; i++)
                  {
                     ConfigFile configFile = configFiles[i];
                     insertRow(resultSet, configFile, currentTime, userName);
                  }
               }
               finally
               {
                  resultSet.close();
               }
            }
            finally
            {
               statement.close();
            }
         }
         finally
         {
            connection.close();
         }
      }
      catch (Exception e)
      {
         // Every exception, including IOException from reading contents, is wrapped in
         // DataStoreException.
         throw new DataStoreException(e);
      }
   }

   private void insertRow(ExtendedResultSet resultSet, ConfigFile configFile, long currentTime, String userName) throws SQLException, DataStoreException, IOException
   {
      resultSet.moveToInsertRow();
      resultSet.updateString(idColumnName, configFile.getName());
      resultSet.updateString("version", configFile.getVersion());
      // Null details are stored as "none", because readRow rejects a row whose name column is
      // null.
      resultSet.updateString("name", configFile.getFileDetails() == null ? "none" : configFile.getFileDetails());
      // This description is what readRow later parses back into sub directory and postfix.
      resultSet.updateString("description", configFile.getOriginalFileName());
      resultSet.updateTimestamp("creationTime", currentTime);
      resultSet.updateTimestamp("localAvailableTime", currentTime);
      resultSet.updateString("creationUserId", userName);
      resultSet.updateInt("synchLevel", configFile.getSynchLevel());
      // Whether bytes or text is written depends on the ConfigFile's own isBinary flag, not on the
      // table's binary flag.
      if (configFile.isBinary())
      {
         resultSet.updateBlobWithBytes(lobColumnName, configFile.getBytes());
      }
      else
      {
         String text = configFile.getText();
         resultSet.updateClobWithString(lobColumnName, text);
      }
      resultSet.insertRow();
   }

   public String getText(ConfigFile configFile) throws DataStoreException
   {
      try
      {
         ExtendedConnection connection = dataSource.getConnection();
         try
         {
            ExtendedPreparedStatement statement = connection.prepareStatement(sqlFindRow);
            try
            {
               statement.setString(1, configFile.getName());
               statement.setString(2, configFile.getVersion());
               ExtendedResultSet resultSet = statement.executeQuery();
               try
               {
                  // A missing row gives a DataStoreException thrown directly rather than through
                  // the catch below.
                  boolean hasRow = resultSet.next();
                  if (!hasRow)
                     throw new DataStoreException("Can not find config file " + configFile.getName() + ' ' + configFile.getVersion() + " in table " + tableName);
                  // Reads the lob column as text, so this is the path for clob tables.
                  String clobAsString = resultSet.getClobAsString(lobColumnName);
                  return clobAsString;
               }
               finally
               {
                  resultSet.close();
               }
            }
            finally
            {
               statement.close();
            }
         }
         finally
         {
            connection.close();
         }
      }
      catch (SQLException e)
      {
         throw new DataStoreException("Error reading config file from database: " + configFile.getName() + ", version: " + configFile.getVersion(), e);
      }
   }

   public InputStream createInputStream(ConfigFile configFile) throws DataStoreException
   {
      // Without blob handle support, the whole content is read into memory first and then served
      // from a byte array.
      if (!dataSource.isBlobHandleSupported())
         return new ByteArrayInputStream(getBytes(configFile));

      // -1 marks that no handle has been looked up yet; the lookup happens once and is kept on the
      // ConfigFile.
      if (configFile.getBlobHandle() == -1)
         updateBlobHandle(configFile);
      try
      {
         return dataSource.getBlobInputStream(configFile.getBlobHandle());
      }
      catch (SQLException e)
      {
         throw new DataStoreException("Error during reading config file from database" + configFile.getName() + ", version: " + configFile.getVersion(),
                                      e);
      }
   }

   public byte[] getBytes(ConfigFile configFile) throws DataStoreException
   {
      if (dataSource.isBlobHandleSupported())
      {
         if (configFile.getBlobHandle() == -1)
            updateBlobHandle(configFile);
         try
         {
            // Reads the content through the cached handle instead of running the query again; any
            // failure, including I/O, is wrapped.
            return IOUtils.readBytes(dataSource.getBlobInputStream(configFile.getBlobHandle()));
         }
         catch (Exception e)
         {
            throw new DataStoreException(e);
         }
      }
      else
      {
         try
         {
            ExtendedConnection connection = dataSource.getConnection();
            try
            {
               ExtendedPreparedStatement readRowStatement = connection.prepareStatement(sqlFindRow);
               try
               {
                  readRowStatement.setString(1, configFile.getName());
                  readRowStatement.setString(2, configFile.getVersion());
                  ExtendedResultSet resultSet = readRowStatement.executeQuery();
                  try
                  {
                     boolean hasRow = resultSet.next();
                     // Here a missing row becomes an SQLException, which the catch below turns
                     // into DataStoreException with the file's name and version.
                     if (!hasRow)
                        throw new SQLException("Row is missing");
                     byte[] blobAsBytes = resultSet.getBlobAsBytes(lobColumnName);
                     return blobAsBytes;
                  }
                  finally
                  {
                     resultSet.close();
                  }
               }
               finally
               {
                  readRowStatement.close();
               }
            }
            finally
            {
               connection.close();
            }
         }
         catch (SQLException e)
         {
            throw new DataStoreException("Error during reading config file from database" + configFile.getName() + ", version: " + configFile.getVersion(),
                                         e);
         }
      }
   }

   private void updateBlobHandle(ConfigFile configFile) throws DataStoreException
   {
      try
      {
         ExtendedConnection connection = dataSource.getConnection();
         try
         {
            ExtendedPreparedStatement readRowStatement = connection.prepareStatement(sqlFindRow);
            try
            {
               readRowStatement.setString(1, configFile.getName());
               readRowStatement.setString(2, configFile.getVersion());
               ExtendedResultSet resultSet = readRowStatement.executeQuery();
               try
               {
                  boolean hasRow = resultSet.next();
                  if (!hasRow)
                     throw new SQLException("Row is missing");
                  // Stores the handle on the ConfigFile so createInputStream, getBytes and getSize
                  // can reuse it.
                  configFile.setBlobHandle(resultSet.getBlobHandle(lobColumnName));
               }
               finally
               {
                  resultSet.close();
               }
            }
            finally
            {
               readRowStatement.close();
            }
         }
         finally
         {
            connection.close();
         }
      }
      catch (SQLException e)
      {
         throw new DataStoreException("Error during reading config file from database" + configFile.getName() + ", version: " + configFile.getVersion(), e);
      }
   }

   public long getSize(ConfigFile configFile) throws DataStoreException
   {
      // -1 means the size is unknown: always for text tables, and for binary files whose blob
      // handle has not been looked up yet, since this method does not look it up.
      if (!binary)
         return -1L;
      if (configFile.getBlobHandle() == -1)
         return -1L;
      try
      {
         return dataSource.getBlobSize(configFile.getBlobHandle());
      }
      catch (SQLException e)
      {
         throw new DataStoreException(e);
      }
   }

   public boolean isStreamable()
   {
      // Streaming needs both a binary table and blob handle support; createInputStream still works
      // otherwise but reads everything into memory.
      return binary && dataSource.isBlobHandleSupported();
   }

   public boolean exists()
   {
      // Always true, whether or not the table exists; containsTable is the check against actual
      // table names.
      return true;
   }

   public String getUrl()
   {
      // Built from the data source's string form plus the table name.
      return dataSource + "/" + tableName;
   }

   public File getDir()
   {
      // Null because the files live in the database, not in a directory.
      return null;
   }

   public String getRequiredFileExtension()
   {
      return requiredFileExtension;
   }

   public String getName()
   {
      return tableName;
   }

    /**
     * Region config files that are no longer supported (used by CMDefaultConfigFilesTable): revision
     * sets may still reference them without errors being logged.
     */
    public static boolean isObsoleteConfigFile(String groupName, String fileName) {
        // True only for group "RegionConfigFiles" and one of the five listed file names; a null
        // file name is always false.
        return fileName != null &&
                "RegionConfigFiles".equals(groupName)
                && ("CorrelationEventSetsDescriptors".equals(fileName)
                || "FlagConversionsDescriptors".equals(fileName)
                || "IdMapDescriptors".equals(fileName)
                || "TravelTimesDescriptors".equals(fileName)
                || "UnitConversionsDescriptors".equals(fileName)
        );
    }

}
