/*
 * Runs on its own thread a process whose each run asks a LogFileSnapshotUploader, bound to this
 * controller's data source and log directory, to upload log file snapshots when one has been
 * requested. Closing stops that thread, waiting up to 10 seconds, and closes the data source.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.logcollector;

import java.io.File;

import nl.ixvodex.fews.common.logging.LogFileSnapshotUploader;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.master.mastercontroller.McProcess;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogCollector implements McProcess
{
	private static final Logger log=LogManager.getLogger();
	private final String name;
	private final ExtendedDataSource dataSource;
	private final LogFileSnapshotUploader logFileSnapshotUploader;
	private final Thread thread;
	private volatile boolean closed=false;

	public LogCollector(McDescriptor mc,ExtendedDataSource dataSource,File logDir)
	{
		this.name="LogCollector"+mc.getDatabaseIntId();
		this.dataSource=dataSource;
		this.logFileSnapshotUploader=new LogFileSnapshotUploader(dataSource,logDir,"MCLogCollector",null,mc.getLogTaskRunId());
		thread=createThread();
	}

	@Override
	public Logger getLogger()
	{
		return log;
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
	public long getHeartBeatTime()
	{
		// Fixed value of 3000 reported for this process.
		return 3000L;
	}

	@Override
	public boolean isRestartPossible()
	{
		// Unlike SystemHealthChecker, this process does not ask its data source and reports that a
		// restart is always possible.
		return true;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void run() throws Exception
	{
		logFileSnapshotUploader.uploadWhenRequested();
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public void close()
	{
		if(closed) return;
		closed=true;
		// The thread is not stopped from within itself; the closed flag keeps a second call from
		// repeating this work.
		if(thread!=Thread.currentThread())ThreadUtils.stop(Timeout.start(10000L),thread);
		dataSource.close();
	}
}
