/*
 * Runs FssLauncher as a Windows service through winrun4j. serviceRequest only records the latest
 * control code. serviceMain starts the launcher on its own thread and polls once a second until a
 * stop or shutdown control arrives or the thread ends. On shutdown it signals every FSS on the
 * host to stop, otherwise it simulates SIGTERM. It then joins the launcher thread and turns a
 * nonzero exit code into a ServiceException.
 */
package nl.ixvodex.fews.system.shellserver;

import nl.ixvodex.util.ThreadUtils;

import org.boris.winrun4j.EventLog;
import org.boris.winrun4j.Service;
import org.boris.winrun4j.ServiceException;

public class FssLauncherService implements Service {

	// Windows service control codes
	private static final int SERVICE_CONTROL_STOP = 1;
	private static final int SERVICE_CONTROL_SHUTDOWN = 5;

	/**
	 * -1 means no control received yet; volatile so the polling loop sees the value written by
	 * serviceRequest.
	 */
	private volatile int control = -1;

	@Override
	public int serviceRequest(final int control) {
		this.control = control;
		return 0;
	}

	@Override
	public int serviceMain(final String[] args) throws ServiceException {
		GccStub.setRunAsService();
		final Thread launcherThread = new Thread(() -> FssLauncher.main(args));
		launcherThread.start();
		EventLog.report("FssLauncherService", EventLog.INFORMATION, "Started");
		while (control != SERVICE_CONTROL_STOP && control != SERVICE_CONTROL_SHUTDOWN && launcherThread.isAlive())
			ThreadUtils.sleep(1000L);

		// An error recorded by GccStub ends the service here, before any shutdown signalling or
		// join.
		if (GccStub.getLastError() != null)
			throw new ServiceException(GccStub.getLastError());

		if (control == SERVICE_CONTROL_SHUTDOWN) {
			EventLog.report("FssLauncherService", EventLog.INFORMATION, "Shutdown");
			try {
				FssShutDownAllAtThisHost.main(args);
			} catch (final Exception e) {
				// Falls back to the SIGTERM path when the host-wide shutdown throws.
				GccStub.simulateSigtermEvent();
			}
		} else {
			EventLog.report("FssLauncherService", EventLog.INFORMATION, "Stopping");
			GccStub.simulateSigtermEvent();
		}

		ThreadUtils.join(launcherThread);

		// A nonzero launcher exit code makes the service fail with the message Restart Host.
		if (GccStub.exitCode != 0) {
			EventLog.report("FssLauncherService", EventLog.INFORMATION, "Restart Host");
			throw new ServiceException("Restart Host");
		}
		EventLog.report("FssLauncherService", EventLog.INFORMATION, "Stopped");
		return 0;
	}
}
