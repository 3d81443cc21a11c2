/*
 * Decides on each run whether this master controller should fail over, and tracks the liveness and
 * failover state of a fixed set of remote controllers. run reads the database server time, warns
 * when the database password nears expiry, then either keeps a manual failover or derives a new
 * status from the forecasting shell groups and the registered checks. The local status is written
 * to the availability table only when it is absent or changed. Each remote controller is then
 * compared with the previous run's values, kept in arrays parallel to remoteMcIds, so that each
 * transition is logged once.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.healthchecker;

import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.LiveMcAvailabilitiesTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.master.mastercontroller.FailoverStatusProvider;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemHealthChecker implements McProcess
{
	private static final Logger log=LogManager.getLogger();
	
	// 5 days
	private static final long PASSWORD_EXPIRY_CHECK_INTERVAL=432000000L;
	// 90 days
	private static final long PASSWORD_EXPIRY_THRESHOLD_TIME=7776000000L;
	private final String name;
	private final ExtendedDataSource dataSource;
	private final FailoverStatusProvider failoverStatusProvider;

	private final McDescriptor mc;
	private final String mcId;
	private final LiveMcAvailabilitiesTable liveMcAvailabilitiesTable;
	private final MasterControllersTable masterControllersTable;
	private final FssGroupsTable fssGroupsTable;
	private final ForecastingShellsTable forecastingShellsTable;
	private final FssStatusTable fssStatusTable;
	/**
	 * Extra checks consulted by getNewFailoverStatus after the shell groups pass.
	 */
	private final ArrayList<HealthCheck> checks=new ArrayList<>();
	/**
	 * The remoteMcStatus and remoteFailoverStatus arrays share this array's indexes and hold the
	 * previous run's values for each remote controller.
	 */
	private final String[] remoteMcIds;
	private final ObsoleteMcStatus[] remoteMcStatus;
	private final FailoverStatus[] remoteFailoverStatus;
	/**
	 * A remote heartbeat older than server time minus this value counts as stale in run.
	 */
	private final long systemStatusRetentionTime;

	private final Thread thread;
	private volatile boolean closed=false;
	/**
	 * Next time the password expiry is due to be read; Long.MIN_VALUE makes the first run read it.
	 */
	private long passwordExpiryTimeCheckTime=Long.MIN_VALUE;

	public SystemHealthChecker(McDescriptor mc, ExtendedDataSource dataSource, long systemStatusRetentionTime,
	                           String[] remoteMcIds, FailoverStatusProvider failoverStatusProvider)
	{
		this.name="SystemHealthCheck"+mc.getDatabaseIntId();
		this.dataSource=dataSource;
		this.mc=mc;
		this.masterControllersTable=new MasterControllersTable(dataSource);
		this.fssGroupsTable=new FssGroupsTable(dataSource);
		this.forecastingShellsTable=new ForecastingShellsTable(dataSource);
		this.fssStatusTable=new FssStatusTable(dataSource);
		this.mcId=mc.getId();
		this.failoverStatusProvider=failoverStatusProvider;
		this.liveMcAvailabilitiesTable=new LiveMcAvailabilitiesTable(dataSource);
		this.systemStatusRetentionTime=systemStatusRetentionTime;
		this.remoteMcIds=remoteMcIds;
		this.remoteMcStatus=new ObsoleteMcStatus[this.remoteMcIds.length];
		this.remoteFailoverStatus=new FailoverStatus[this.remoteMcIds.length];
		for(int i=0,length=this.remoteMcIds.length;i<length;i++)
		{
			// The seed values are compared against on the first run, so a remote found with a live
			// heartbeat then logs as found.
			this.remoteMcStatus[i]=new ObsoleteMcStatus(this.remoteMcIds[i],false,Long.MIN_VALUE);
			this.remoteFailoverStatus[i]=FailoverStatus.NO_FAILOVER;
		}
		thread=createThread();
	}

	@Override
	public void start()
	{
		thread.start();
	}

	@Override
	public boolean isAlive()
	{
		return thread.isAlive();
	}

	@Override
	public boolean isRestartPossible()
	{
		// With no data source there is nothing that could block a restart.
		if(dataSource==null)
		{
			return true;
		}
		return dataSource.isRestartPossible(e->log.warn("No restart possible due to %s",e));
	}

	@Override
	public String getName()
	{
		return name;
	}

	private boolean checkFssGroups() throws Exception
	{
		FssGroups fssGroups=fssGroupsTable.getFssGroups(mc);
		if(fssGroups.isEmpty())return true;
		final FssDescriptors descriptors=forecastingShellsTable.read(fssGroups);
		for(final FssGroup group:fssGroups)
		{
			if(!isFssGroupHealthy(fssStatusTable,descriptors,group))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Counts the shells of this group whose status is available or running and compares that count
	 * with the group's minimum. Because of the && short circuit, status is read only for shells in
	 * the group. Example: a minimum of 2 with three shells, one running, gives 1 < 2 and so
	 * unhealthy.
	 */
	public static boolean isFssGroupHealthy(FssStatusTable fssStatusTable,FssDescriptors allFssDescriptors,FssGroup fssGroup) throws SQLException
	{
		int minAwake=fssGroup.getMinAwakeCount();
		// One-element array so the lambda can increment the count.
		int[]awake={0};
		allFssDescriptors.forEachWhere((FssDescriptor fssd)->fssd.getGroup().getId().equals(fssGroup.getId())&&fssStatusTable.getStatus(fssd).isAvailableOrRunning(),(FssDescriptor fssd)->awake[0]++);
		return awake[0]>=minAwake;
	}

	private FailoverStatus getNewFailoverStatus() throws Exception
	{
		FailoverStatus status=FailoverStatus.NO_FAILOVER;
		if(!checkFssGroups())
			return FailoverStatus.FAILOVER;
		for(HealthCheck check: checks)
		{
			if(check.isHealthy()==false)
			{
				status=FailoverStatus.FAILOVER;
			}
		}
		return status;
	}

	private void checkPasswordExpiryTime(long currentServerTime) throws SQLException
	{
		if(passwordExpiryTimeCheckTime<currentServerTime)
		{
			long passwordExpiryTime=dataSource.getPasswordExpiryTime();
			if(passwordExpiryTime!=Long.MIN_VALUE&&passwordExpiryTime<currentServerTime + PASSWORD_EXPIRY_THRESHOLD_TIME)
			{
				log.warn(String.format("SYSLOG.MC.Warn Master Controller %s password expires at %s",mcId,DateUtils.toString(passwordExpiryTime)));
			}
			// The next check time is taken from the local clock, not from the server time used in
			// the comparison above.
			passwordExpiryTimeCheckTime=System.currentTimeMillis()+PASSWORD_EXPIRY_CHECK_INTERVAL;
		}
	}

	@Override
	public void run() throws Exception
	{
		// Server time is read once and reused for both the password check and the stale-heartbeat
		// test below.
		long currentServerTime=dataSource.getCurrentServerTime();
		checkPasswordExpiryTime(currentServerTime);
		final LiveMcAvailability mcAvailability=liveMcAvailabilitiesTable.getMcAvailability(mcId);
		// A manual failover is only republished; it is not recomputed or overwritten, and remote
		// controllers are not checked on that run.
		if(mcAvailability!=null&&mcAvailability.isManualFailover()) //Do not change the manual failover status
		{
			failoverStatusProvider.setMcFailoverStatus(mcId,FailoverStatus.MANUAL_FAILOVER);
			return;
		}
		final FailoverStatus newFailoverStatus=getNewFailoverStatus();
		failoverStatusProvider.setMcFailoverStatus(mcId,newFailoverStatus);
		// Writes are skipped when the stored status already equals the new one, so an unchanged
		// state causes no table update.
		if(mcAvailability==null)
		{
			liveMcAvailabilitiesTable.setMcAvailability(new LiveMcAvailability(mcId,newFailoverStatus),false);
		}
		else if(mcAvailability.getStatus()!=newFailoverStatus)
		{
			mcAvailability.setStatus(newFailoverStatus);
			liveMcAvailabilitiesTable.setMcAvailability(mcAvailability,false);
		}
		//Check remote mc
		ObsoleteMcStatus[] currentRemoteMcStatus=masterControllersTable.getMcStatus();
		LiveMcAvailability[] currentLiveMcStatus=liveMcAvailabilitiesTable.getMcAvailabilities();
		for(int remoteMcIndex=0,length=remoteMcIds.length;remoteMcIndex<length;remoteMcIndex++)
		{
			ObsoleteMcStatus statusOfCertainRemoteMc;
			final String remoteMcId=remoteMcIds[remoteMcIndex];
			statusOfCertainRemoteMc=ObjectArrayUtils.getFirst(currentRemoteMcStatus,status->status.getMcId().equals(remoteMcId));
			// With no row, a status with the false flag and a YEAR2000 time stands in. A heartbeat
			// older than the retention window is replaced by one with the false flag and the
			// current local time.
			if(statusOfCertainRemoteMc==null)
			{
				statusOfCertainRemoteMc=new ObsoleteMcStatus(remoteMcId,false,DateUtils.YEAR2000);
			}
			else if(statusOfCertainRemoteMc.getLastHeartbeatTime()<currentServerTime-systemStatusRetentionTime)
			{
				statusOfCertainRemoteMc=new ObsoleteMcStatus(remoteMcId,false,System.currentTimeMillis());
			}
			final ObsoleteMcStatus previousStatusOfCertainRemoteMc=remoteMcStatus[remoteMcIndex];
			// Only transitions relative to the previous run are logged, so a steady state produces
			// no repeated messages.
			if(statusOfCertainRemoteMc.isAlive()&&!previousStatusOfCertainRemoteMc.isAlive())
			{
				log.info("SYSLOG.RemoteMCFound."+remoteMcId+": Remote mc "+remoteMcId);
			}
			else if(!statusOfCertainRemoteMc.isAlive()&&previousStatusOfCertainRemoteMc.isAlive())
			{
				log.error("SYSLOG.RemoteMCLost."+remoteMcId+": Remote mc "+remoteMcId);
			}
			remoteMcStatus[remoteMcIndex]=statusOfCertainRemoteMc;

			//Check remote mc failover status
			final FailoverStatus previousRemoteFailoverStatus=remoteFailoverStatus[remoteMcIndex];
			LiveMcAvailability CertainLiveMcAvailability=ObjectArrayUtils.getFirst(currentLiveMcStatus,liveMcAvailability->liveMcAvailability.getMcId().equals(remoteMcId));
			// A remote with no availability row is treated as NO_FAILOVER.
			final FailoverStatus remoteFailoverStatus=(CertainLiveMcAvailability==null?FailoverStatus.NO_FAILOVER:CertainLiveMcAvailability.getStatus());
			if(previousRemoteFailoverStatus!=remoteFailoverStatus)
			{
				switch(remoteFailoverStatus)
				{
					case NO_FAILOVER:
						log.info("SYSLOG.RemoteMCOk."+remoteMcId+": Remote mc "+remoteMcId+" no longer failed");
						break;
					case MANUAL_FAILOVER:
						log.error("SYSLOG.RemoteMCFailed."+remoteMcId+": Remote mc "+remoteMcId+" due to manual failover");
						break;
					case FAILOVER:
						log.info("SYSLOG.RemoteMCFailed."+remoteMcId+": Remote mc "+remoteMcId+" due to failover");
						break;
					default:
						break;
				}
			}
			// The local variable of the same name shadows the field, so this. is needed to store
			// the value for the next run.
			this.remoteFailoverStatus[remoteMcIndex]=remoteFailoverStatus;

			// A remote whose status is not alive is published as FAILOVER when its own row says
			// NO_FAILOVER; other statuses pass through. Example: a stale heartbeat with no row
			// gives NO_FAILOVER, which is published as FAILOVER.
			if(remoteMcStatus[remoteMcIndex].isAlive())
			{
				failoverStatusProvider.setMcFailoverStatus(remoteMcId,remoteFailoverStatus);
			}
			else
			{
				failoverStatusProvider.setMcFailoverStatus(remoteMcId,remoteFailoverStatus==FailoverStatus.NO_FAILOVER?FailoverStatus.FAILOVER:remoteFailoverStatus);
			}
		}
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public void close()
	{
		// Repeated calls return at once, so the thread stop and data source close happen only on
		// the first call.
		if(closed) return;
		closed=true;
		// When close is called from the worker thread itself, it skips stopping that thread and
		// only closes the data source.
		if(thread!=Thread.currentThread())
		{
			ThreadUtils.stop(Timeout.start(10000L),thread);
		}
		dataSource.close();
	}

	@Override
	public Logger getLogger()
	{
		return log;
	}
}
