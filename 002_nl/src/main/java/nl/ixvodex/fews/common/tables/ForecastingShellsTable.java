/*
 * Reads and updates the ForecastingShells table, where each row is one shell keyed by its mcId and
 * fssId and holds a task run id, a one-character task run status and heartbeat times. Heartbeats
 * are written by an update-or-insert, so the first heartbeat of a shell creates its row with
 * status 'I'. Liveness checks compare lastHeartbeatTime against the database server's current
 * time, or against the connection's transaction start time, minus a timeout. Task-run updates
 * first send a heartbeat, so the row they update already exists.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.Source;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.DateUtils;

public class ForecastingShellsTable
{
	/**
	 * Shared column list for task-run reads; the WHERE clause is appended by getTaskRuns, so it
	 * ends in a space.
	 */
	private static final String selectSql = "SELECT mcId, fssId, taskRunId, taskRunStatus, modificationTime FROM ForecastingShells ";

	private final ExtendedDataSource dataSource;

	public ForecastingShellsTable( ExtendedDataSource dataSource )
	{
		this.dataSource = dataSource;
	}

	public TaskRun[] getTaskRuns( final String mcId, final String fssId ) throws SQLException
	{
		// With both ids null no WHERE clause is added and every row is read.
		final StringBuilder condition = new StringBuilder( 100 );
		if( mcId != null && fssId != null )
			condition.append( "WHERE mcId = ? AND fssId = ?" );
		else if( mcId != null )
			condition.append( "WHERE mcId = ?" );
		else if( fssId != null )
			condition.append( "WHERE fssId = ? " );
		final List<TaskRun> taskRuns = new ArrayList<>( 10 );
		dataSource.getLocal().executeQuery( selectSql + condition, statement ->
		{
			// Values are bound by column name rather than position, so the same binding code fits
			// each of the three WHERE variants.
			if( mcId != null )
				statement.setString( "mcId", mcId );
			if( fssId != null )
				statement.setString( "fssId", fssId );
		}, ( resultSet ) ->
		{
			while( resultSet.next() )
			{
				TaskRun taskRun = createTaskRun( resultSet );
				// Rows whose shell has no task run assigned are left out of the result.
				if( taskRun.getTaskRunId() == null )
					continue;
				taskRuns.add( taskRun );
			}
		} );
		return taskRuns.toArray( new TaskRun[taskRuns.size()] );
	}

	public void setTaskRunStatus( final TaskRun taskRun ) throws SQLException
	{
		// The heartbeat comes first because its insert branch creates the row when it is missing;
		// the UPDATE below only changes existing rows.
		doHeartBeat( taskRun.getMcId(), taskRun.getFssId() );
		dataSource.execute( "UPDATE ForecastingShells SET taskRunId = ?, taskRunStatus = ? WHERE mcId = ? AND fssId = ?", ( statement ) ->
		{
			// The char status is stored as a one-character string, matching how createTaskRun
			// reads it back with charAt(0).
			statement.setString( "taskRunStatus", String.valueOf( taskRun.getTaskRunStatus() ) );
			statement.setString( "mcId", taskRun.getMcId() );
			statement.setString( "fssId", taskRun.getFssId() );
			statement.setString( "taskRunId", taskRun.getTaskRunId() );
			FewsSqlUtils.tryCommitExecuteUpdate( statement );
		} );
	}

	public void doHeartBeat( final Source source ) throws SQLException
	{
		doHeartBeat( source.getMCID(), source.getFSSID() );
	}

	private void doHeartBeat( final String mcId, final String fssId ) throws SQLException
	{
		// Server time is used so heartbeats from different machines compare against one clock.
		final long currentTime = dataSource.getCurrentServerTime();
		dataSource.upsert(
			"UPDATE ForecastingShells SET lastHeartbeatTime = ? WHERE mcId = ? AND fssId = ?",
			( statement ) ->
			{
				statement.setTimestamp( "lastHeartbeatTime", currentTime );
				statement.setString( "mcId", mcId );
				statement.setString( "fssId", fssId );
				// The update returns its result to upsert; the insert branch below makes a new row
				// with status 'I' and no task run id.
				return FewsSqlUtils.tryCommitExecuteUpdate( statement );
			},
			"INSERT INTO ForecastingShells (mcId, fssId, taskRunStatus, lastHeartbeatTime)",
			( statement ) ->
			{
				statement.setString( "mcId", mcId );
				statement.setString( "fssId", fssId );
				statement.setString( "taskRunStatus", "I" );
				statement.setTimestamp( "lastHeartbeatTime", currentTime );
				FewsSqlUtils.commitInsert( statement );
			} );
	}

	private static TaskRun createTaskRun( final ExtendedResultSet resultSet )
		throws SQLException
	{
		final TaskRun taskrun = new TaskRun();
		final String status = resultSet.getString( "taskRunStatus" );
		// A null status becomes char 0 instead of a status letter.
		taskrun.setTaskRunStatus( status != null ? status.charAt( 0 ) : 0 );
		taskrun.setTaskRunId( resultSet.getString( "taskRunId" ) );
		taskrun.setFssId( resultSet.getString( "fssId" ) );
		taskrun.setMcId( resultSet.getString( "mcId" ) );
		taskrun.setModificationTime( resultSet.getTimeStampAsMillis( "modificationTime" ) );
		return taskrun;
	}

	private static FssStatus createFssStatus( final ExtendedResultSet resultSet, final String mcId )
		throws SQLException
	{
		final String status = resultSet.getString( "taskRunStatus" );
		final char taskRunStatus = status != null ? status.charAt( 0 ) : 0;
		final String taskRunId = resultSet.getString( "taskRunId" );
		final String fssId = resultSet.getString( "fssId" );
		final String mcId2 = resultSet.getString( "mcId" );
		// lastHeartbeatTime here is taken from localModificationTime, not from the
		// lastHeartbeatTime column.
		final long lastHeartbeatTime = resultSet.getTimeStampAsMillis( "localModificationTime" );

		long fssTimeoutInMilis;
		// Shells of the local MC get a 30-second window and those of other MCs get 300 seconds.
		// Example: with a heartbeat 40000 ms before the transaction start, a local shell is absent
		// (40000 > 30000) and a remote shell is present.
		if( mcId2.equalsIgnoreCase( mcId ) )
			fssTimeoutInMilis = 30000;
		else
			fssTimeoutInMilis = 300000;
		boolean fssMessengerPresent = lastHeartbeatTime >= resultSet.getStatement().getConnection().getTransactionStartTime() - fssTimeoutInMilis;
		return new FssStatus( fssId, mcId2, taskRunId, taskRunStatus, fssMessengerPresent, lastHeartbeatTime );
	}

	public void clearRunningTasks( final String mcId, final String fssId ) throws SQLException
	{
		dataSource.execute( "UPDATE ForecastingShells SET taskRunStatus = ? WHERE mcId = ? AND fssId = ?", ( statement ) ->
		{
			// Sets 'T' whatever the current status is, unlike stopFss, which only changes rows in
			// 'R'.
			statement.setString( "taskRunStatus", "T" );
			statement.setString( "mcId", mcId );
			statement.setString( "fssId", fssId );
			FewsSqlUtils.tryCommitExecuteUpdate( statement );
		} );
	}

	public String[] getAllFssId( final String mcId, final long fssTimeoutInMilis ) throws SQLException
	{
		return getFssIds( mcId, fssTimeoutInMilis, "SELECT fssId FROM ForecastingShells WHERE mcid = ? AND lastHeartbeatTime > ?" );
	}

	private String[] getFssIds( final String mcId, final long fssTimeoutInMilis, final String sql ) throws SQLException
	{
		// The cutoff is server time minus the timeout. With a timeout of 60000, only shells whose
		// heartbeat is newer than one minute ago are returned.
		final long currentTime = dataSource.getCurrentServerTime();
		List<String> freeFssIds = new ArrayList<>();
		dataSource.executeQuery( sql, ( statement ) ->
		{
			statement.setString( "mcId", mcId );
			statement.setTimestamp( "lastHeartbeatTime", ( currentTime - fssTimeoutInMilis ) );
		}, ( resultSet ) ->
		{
			while( resultSet.next() )
				freeFssIds.add( resultSet.getString( "fssId" ) );
		} );
		return freeFssIds.toArray( new String[freeFssIds.size()] );
	}

	public String[] getAvailableFssId( final String mcId, final long fssTimeoutInMilis ) throws SQLException
	{
		// Like getAllFssId, but it also leaves out shells whose status is 'R'; rows with a null
		// status still count as available.
		return getFssIds( mcId, fssTimeoutInMilis, "SELECT fssId FROM ForecastingShells " +
			"WHERE mcid = ? AND (taskRunStatus<>'R' OR taskRunStatus IS NULL) AND lastHeartbeatTime > ?" );
	}

	/**
	 * @param mcId id of the MC to filter on, or null for all
	 * @return status of the forecasting shells, empty when the table does not exist
	 * @throws SQLException
	 */
	public FssStatus[] getFssStatus( final String mcId ) throws SQLException
	{
		// A missing table gives an empty array rather than an SQL error.
		if( !dataSource.tableExists( "ForecastingShells" ) )
			return FssStatus.clasz.emptyArray();
		String sqlQuery = "SELECT mcId, fssId, taskRunId, taskRunStatus, localModificationTime FROM ForecastingShells";
		if( mcId != null )
			sqlQuery += " WHERE mcId = ?";
		sqlQuery += " ORDER BY mcId, fssId ASC";
		final List<FssStatus> fssStati = new ArrayList<>( 10 );
		// The local MC id is read once, before the query, and passed to every createFssStatus call
		// to choose its timeout.
		final String localMcId = FewsSqlUtils.getMcId( dataSource.getLocal() );
		dataSource.getLocal().executeQuery( sqlQuery, ( statement ) ->
		{
			if( mcId != null )
				statement.setString( "mcId", mcId );
		}, ( resultSet ) ->
		{
			while( resultSet.next() )
				fssStati.add( createFssStatus( resultSet, localMcId ) );
		} );
		return fssStati.toArray( new FssStatus[fssStati.size()] );
	}

	public void stopFss( String mcId, String fssId ) throws SQLException
	{
		dataSource.execute( "UPDATE ForecastingShells SET taskRunStatus = 'T' " +
			" WHERE mcId = ? AND fssId = ? AND taskRunStatus = 'R' ", ( statement ) ->
		{
			statement.setString( "mcId", mcId );
			statement.setString( "fssId", fssId );
			FewsSqlUtils.tryCommitExecuteUpdate( statement );
		} );
	}

	/**
	 * Scans all rows for the newest heartbeat. With an empty table the maximum stays at
	 * DateUtils.YEAR2000. Example: timeout 60000 and newest heartbeat 20000 ms before server time
	 * gives 20000 < 60000, so true.
	 */
	public boolean hasRecentFSSHeatbeats( final long fssTimeoutInMillis ) throws SQLException
	{
		long currentTime = dataSource.getCurrentServerTime();
		long mostRecenthHeartbeat = dataSource.getLocal().parse( "SELECT lastHeartbeatTime FROM ForecastingShells", ( resultSet ) ->
		{
			long lastHeartbeatTime = DateUtils.YEAR2000;
			while( resultSet.next() )
			{
				long fssLastHeartbeatTime = resultSet.getTimeStampAsMillis( "lastHeartbeatTime" );
				if( fssLastHeartbeatTime > lastHeartbeatTime )
					lastHeartbeatTime = fssLastHeartbeatTime;
			}
			return lastHeartbeatTime;
		} );

		return currentTime - mostRecenthHeartbeat < fssTimeoutInMillis;
	}

}
