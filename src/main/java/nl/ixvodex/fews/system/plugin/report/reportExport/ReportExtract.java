/*
 * Reads stored reports from the Reports table of a local database and turns each selected row into
 * a ReportExportDataItem. One query reads every report and the other only reports of current
 * module instance runs, both newest first. extractReportsData filters the rows by a module
 * instance id list, used either as an inclusion or an exclusion list. For each module instance,
 * only rows from its newest task run are kept. extractReports runs both queries on one connection
 * and merges them, letting the inclusion result replace the current-run rows of the same module
 * instances.
 */
package nl.ixvodex.fews.system.plugin.report.reportExport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

import org.apache.log4j.Logger;

public class ReportExtract
    {
private static final Logger log = Logger.getLogger(ReportExtract.class);
private final ExtendedDataSource dataSource;

    /**
     * Extract report data from the local database
     *
     * @param dataSource
     * @throws DataStoreException
     */
    public ReportExtract(ExtendedDataSource dataSource)
            throws DataStoreException
        {
        // A null data source is rejected here, so later calls need not check it.
        if(dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }


    /**
     * Extract the reports of the given module instances from the Reports table
     *
     * @param moduleInstanceIds module instance ids to include
     * @return A list of ReportExportDataItem instances
     * @throws DataStoreException On exception on underlying Datastore
     */
    public ArrayList extractReportsIncluding(String[] moduleInstanceIds)
            throws DataStoreException
        {
        try
        {
        	ExtendedConnection connection = dataSource.getConnection();

        	try
        	{
        		// Newest first, which extractReportsData relies on to keep the latest task run of
        		// each module instance.
        		String sql = "SELECT * FROM Reports ORDER BY creationTime DESC";
                ExtendedPreparedStatement statement = connection.prepareStatement(sql);
        		try
        		{
        			ResultSet resultSet = statement.executeQuery();
        			try
        			{
                        // Keeps only rows whose module instance is in the given list.
                        ArrayList data = extractReportsData(resultSet, moduleInstanceIds, true);
                        return data;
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
        		// Result set, statement and connection are closed in the reverse order of opening,
        		// even when extraction throws.
        		connection.close();
        	}
        }
        catch (SQLException e)
        {
            throw new DataStoreException(ExceptionUtils.getMessage(e)+
                    " in Reports", e);
        }
    }


    /**
     * Extract the reports of the current module instance runs, except those of the given module instances
     *
     * @param moduleInstanceIds module instance ids to exclude
     * @return A list of ReportExportDataItem instances
     * @throws DataStoreException On exception on underlying Datastore
     */
    public ArrayList extractReportsExcluding(String[] moduleInstanceIds)
            throws DataStoreException
        {
        try
        {
        	ExtendedConnection connection = dataSource.getConnection();

        	try
        	{
        		// The join keeps only reports whose task run and module instance pair is a current
        		// module instance run.
        		String sql = "SELECT Reports.reportId, Reports.taskRunId, Reports.moduleInstanceId, Reports.subjectTaskRunId, Reports.creationTime, Reports.blob, Reports.expiryTime, Reports.localAvailableTime " +
        					 "FROM Reports, CurrentModuleInstanceRuns " +
        				 	 "WHERE Reports.taskRunId = CurrentModuleInstanceRuns.taskRunId AND Reports.moduleInstanceId = CurrentModuleInstanceRuns.moduleInstanceId " +
                             "ORDER BY Reports.creationTime DESC";
                ExtendedPreparedStatement statement = connection.prepareStatement(sql);
        		try
        		{
        			ResultSet resultSet = statement.executeQuery();
        			try
        			{
                        // Keeps only rows whose module instance is not in the given list.
                        ArrayList data = extractReportsData(resultSet, moduleInstanceIds, false);
                        return data;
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
            throw new DataStoreException(ExceptionUtils.getMessage(e)+
                    " in Reports", e);
        }
    }
    /**
     * Combines both extractions. Example: with include [B] and exclude [C], the current-run rows
     * of A and B are read first, with C left out. Then all reports of B are read, and the result
     * is B's included rows followed by the current-run rows of A only.
     */
    public ArrayList extractReports(String[] includeModuleInstanceIds, String[] excludeModuleInstanceIds)
            throws DataStoreException
        {
        try
        {
        	ExtendedConnection connection = dataSource.getConnection();
        	ArrayList exportDataGroupListIncluding = null;
        	ArrayList exportDataGroupListExcluding = null;
        	
        	try
        	{
        		//First query the reports of the current module instance runs, without the excluded module instances
        		String sql = "SELECT Reports.reportId, Reports.taskRunId, Reports.moduleInstanceId, Reports.subjectTaskRunId, Reports.creationTime, Reports.blob, Reports.expiryTime, Reports.localAvailableTime " +
        					 "FROM Reports, CurrentModuleInstanceRuns " +
        				 	 "WHERE Reports.taskRunId = CurrentModuleInstanceRuns.taskRunId AND Reports.moduleInstanceId = CurrentModuleInstanceRuns.moduleInstanceId " +
                             "ORDER BY Reports.creationTime DESC";
                ExtendedPreparedStatement statement = connection.prepareStatement(sql);
        		try
        		{
        			ResultSet resultSet = statement.executeQuery();
        			try
        			{
						exportDataGroupListExcluding = extractReportsData(resultSet, excludeModuleInstanceIds, false);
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

        		//Now get additional reports of interest
        		if (includeModuleInstanceIds.length > 0)
        		{
	        		// Runs only for a non-empty include list; otherwise the result is just the
	        		// current-run rows.
	        		sql = "SELECT * FROM Reports ORDER BY creationTime DESC";
	                statement = connection.prepareStatement(sql);
	        		try
	        		{
	        			ResultSet resultSet = statement.executeQuery();
	        			try
	        			{
							exportDataGroupListIncluding = extractReportsData(resultSet, includeModuleInstanceIds, true);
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
        	}
        	finally
        	{
        		// The connection is closed before merging, which needs no database access.
        		connection.close();
        	}
        	
        	//Now evaluate and condense export data and return this 
        	ArrayList exportDataGroupList = new ArrayList();
        	// A null or empty inclusion result falls back to the exclusion result alone.
        	if ( (exportDataGroupListIncluding != null) && (exportDataGroupListIncluding.size() > 0) ) 
        	{
        		//Incorporate additional 'of interest'
        		exportDataGroupList.addAll(exportDataGroupListIncluding);
        		
        		//Now supplement with all data that are not in 'of interest'
        		if (exportDataGroupListExcluding.size() > 0)
        		{
        			// exportDataGroupListExcluding is set here, since the first query either
        			// filled it or threw.
        			for (int i = 0; i < exportDataGroupListExcluding.size(); i++)
        			{
        				ReportExportDataItem dataItem = (ReportExportDataItem) exportDataGroupListExcluding.get(i);
        				
        				boolean exclude = false;
        				for (int j = 0; j < includeModuleInstanceIds.length; j++)
        				{
        					String includeModuleInstanceId = includeModuleInstanceIds[j];
        					
        					// Item ids are already lower case, and equalsIgnoreCase matches the
        					// include ids whatever their case.
        					if (dataItem.getModuleInstanceId().equalsIgnoreCase(includeModuleInstanceId))
        					{
        						//'Of interest' selection has returned this one, exclude it
        						exclude = true;
        						break;
        					}
        				}
        				
        				if (!exclude)
        				{
        					exportDataGroupList.add(dataItem);
        				}
        			}
        		}
        	}
        	else
        	{
        		//No additional 'of interest' export. Use exclusion data only
        		exportDataGroupList.addAll(exportDataGroupListExcluding);
        	}
        	
        	return exportDataGroupList;
        }
        catch (SQLException e)
        {
            throw new DataStoreException(ExceptionUtils.getMessage(e)+
                    " in Reports", e);
        }
    }


    private ArrayList extractReportsData(ResultSet rs,String[] moduleInstanceIds,
    		boolean include)
            throws SQLException
    {
    	// Ids are compared in lower case, so the list matches module instance ids whatever their
    	// case.
    	HashSet lowerCaseModeInstanceIdsSet=new HashSet(moduleInstanceIds.length);
    	for (int i=0;i<moduleInstanceIds.length;i++)
    	{
    		lowerCaseModeInstanceIdsSet.add(moduleInstanceIds[i].toLowerCase());
    	}
        Map exportingModuleInstanceRuns = new HashMap();
    	ArrayList exportDataList = new ArrayList();
        while(rs.next())
        {
            String reportId = rs.getString("reportId");
            String taskRunId = rs.getString("taskRunId");
            String lowerCaseModuleInstanceId=rs.getString("moduleInstanceId").toLowerCase();
            // One test serves both modes: with include true a row passes when its id is in the
            // set, and with include false when it is not.
            if (lowerCaseModeInstanceIdsSet.contains(lowerCaseModuleInstanceId)==include)
            {
                // The first task run met for a module instance is kept, which with newest-first
                // order is its latest run; rows of that module instance from other task runs are
                // skipped. Example: rows (A, run 7), (A, run 7), (A, run 5) give the two run 7
                // rows.
                String exportingTaskRunId = (String)exportingModuleInstanceRuns.get(lowerCaseModuleInstanceId);
                if (exportingTaskRunId == null)
                {
                    exportingModuleInstanceRuns.put(lowerCaseModuleInstanceId, taskRunId);
                }
                else if (!exportingTaskRunId.equals(taskRunId))
                {
                    continue; // We already found exported report with this module-instance and another task-run.
                }

				String subjectTaskRunId=rs.getString("subjectTaskRunId");
				// none is replaced by the row's own task run id, which ReportExportDataItem
				// requires, since it rejects none.
				if(subjectTaskRunId.equals("none"))
					subjectTaskRunId=taskRunId;

                Timestamp creationTimestamp = rs.getTimestamp("creationTime");
				long creationTime = creationTimestamp.getTime();
                // Null expiry or local-available times become Long.MIN_VALUE, while a creation
                // time must be present.
                long expiryTime = getTime(rs,"expiryTime");
                long localAvailableTime = getTime(rs,"localAvailableTime");

				// A blob that cannot be read drops only that row, after a warning. The task run
				// already recorded for its module instance stays, so other rows of that run are
				// still taken.
				byte [] bytes = null;
				try
				{
					bytes=rs.getBytes("blob");
				}
				catch(SQLException e)
				{
					SQLException cause = e;
					try
					{
						//only used to describe the unreadable value in the warning
						Object object = null;
						try
						{
							// A second read attempt; if it also fails, its exception becomes the
							// logged cause and the value shows as null.
							object = rs.getObject("blob");
						}
						catch(SQLException eSecondTime)
						{
							cause = eSecondTime;
						}
						String msg = "reading blob column failed, " + ExceptionUtils.getMessage(cause) + ";" + 
							"blob;" +
							reportId+ ';'+
			                taskRunId+ ';'+
			                lowerCaseModuleInstanceId+ ';'+
			                subjectTaskRunId+ ';'+
			                new Date(creationTime)+';'+
			                new Date(expiryTime)
							+ ';' +
			                new Date(localAvailableTime)
							+ ';' +
			                object;

						log.warn("ReportExport.Warning: " + msg,cause);
						continue;
					}
					catch(Exception eMessage)
					{
						// Even when building the message fails, the row is still skipped.
						log.warn("ReportExport.Warning: reading blob column failed, building log message failed",eMessage);
						continue;
					}
				}
                ReportExportDataItem reportExportDataItem=
                		new ReportExportDataItem(
                				reportId,
                				taskRunId,
                				lowerCaseModuleInstanceId,
                				subjectTaskRunId,
                				creationTime,
                				expiryTime,
                				localAvailableTime,
                				bytes
                				);
               	exportDataList.add(reportExportDataItem);
            }
        }
        return exportDataList;
    }
    /**
     * Converts a nullable timestamp column to milliseconds, using Long.MIN_VALUE for null.
     */
    private static long getTime(ResultSet resultSet,String columnName) throws SQLException
    {
        Timestamp res = resultSet.getTimestamp(columnName);
        return (res==null) ?Long.MIN_VALUE :res.getTime();
    }
}
