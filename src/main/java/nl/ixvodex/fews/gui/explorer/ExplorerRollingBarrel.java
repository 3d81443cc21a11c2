/*
 * Runs the rolling barrel and optional database compaction on a low-priority background thread
 * that polls once a second. The constructor fixes the schedule from a system property or the
 * configured type: startup, shutdown, a repeating interval, or none. Callers request work by
 * setting the volatile soon flags. The thread acts on those flags, or on an elapsed interval, only
 * once resume has cleared the suspended flag. Each pass runs the rolling barrel, and then, if free
 * space calls for it, asks the user through the shared modal progress monitor before compacting
 * cache files and the local database.
 */
package nl.ixvodex.fews.gui.explorer;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import nl.ixvodex.fews.castor.RollingBarrelOptionsComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.system.rolling.PendingUpdateExpiryTimesTable;
import nl.ixvodex.fews.system.rolling.RollingBarrelException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jdesktop.jdic.fileutil.FileUtil;

public class ExplorerRollingBarrel implements Disposable {
	private static final Logger log = Logger.getLogger(ExplorerRollingBarrel.class);
	private final DataStore dataStore;
	private final boolean runOnStartup;
	private final boolean runOnShutDown;
	private final long interval;
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
	/**
	 * Set and cleared by the polling thread and read by callers on other threads, hence volatile.
	 */
	private volatile boolean running = false;
	/**
	 * Long.MIN_VALUE means no pass has finished yet, so in interval mode the first poll after
	 * resume triggers a run.
	 */
	private long lastRunTime = Long.MIN_VALUE;
	private long lastTimeCanceledByUser = Long.MIN_VALUE;

	/**
	 * Holds the instance only while runRollingBarrel is executing, and is null otherwise.
	 */
	private RollingBarrel rollingBarrel = null;
	private final ProgressMonitorPlus progressMonitor;
	private volatile boolean compactDatabaseSoon = false;
	private volatile boolean runRollingBarrelSoon = false;


	/**
	 * Starts true because the thread is already started in the constructor, so polling does
	 * nothing until resume is called.
	 */
	private volatile boolean suspended = true;
	private volatile boolean compacting = false;

	/**
	 * The position of each entry is the case number used by the constructor's switch, so the order
	 * must not change.
	 */
	private static final java.util.List<String> ROLLING_BARREL_TYPES = java.util.Arrays.asList("startup", "shutdown", "interval", "none");

	/**
	 * An unknown type is a config error; the rolling barrel then runs at startup and every interval.
	 */
	private static int getRollingBarrelTypeIndex(String type) {
		// The match ignores case, so "Interval" gives 2.
		for (int i = 0; i < ROLLING_BARREL_TYPES.size(); i++) {
			if (ROLLING_BARREL_TYPES.get(i).equalsIgnoreCase(type)) return i;
		}
		log.error("Config.Error: unknown rolling barrel type " + type + " in Explorer.xml, expected one of " + ROLLING_BARREL_TYPES);
		return 2;
	}

	public boolean isCanceledByUserLastDay(){
		if (lastTimeCanceledByUser == Long.MIN_VALUE) return false;
		long timePast = System.currentTimeMillis() - lastTimeCanceledByUser;
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, so a cancel suppresses the optional compaction
		// checks for one day.
		return timePast < 24 * 60 * 60 * 1000;
	}

	private Thread thread = new Thread("rolling barrel") {
		public void run() {
			while (true) {
				try {
					sleep(1000L);
				} catch (InterruptedException e) {
					// An interrupt from dispose during the sleep ends the loop and the thread.
					break;
				}
				if (!suspended && isRunRequired()) {
					ExplorerRollingBarrel.this.run();
				}
			}
		}
	};

	public ExplorerRollingBarrel(FewsExplorerEnvironment environment, RollingBarrelOptionsComplexType rollingBarrelOptions) throws ValidationException {
		this.dataStore = environment.getDataStore();

		// The thread starts before progressMonitor and the schedule fields are assigned; the
		// initial suspended flag keeps it from touching them.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

		progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Rolling Barrel", "");
		progressMonitor.setModal(true);
		progressMonitor.setCancelable(false);
		progressMonitor.setOkButtonVisible(false);

		// Only the exact value "false" disables all automatic runs; interval 0 also makes
		// runSoonIfPossible a no-op.
		if ("false".equals(System.getProperty("autoRollingBarrel"))) {
			log.warn("ROLLING BARREL IS DISABLED WITH -DrollingBarrel=false VM parmeter debug option");
			interval = 0;
			runOnStartup = false;
			runOnShutDown = false;
		}
		else if (rollingBarrelOptions == null) {
			// Without options the schedule is startup plus an interval of 30 * 60 * 1000 =
			// 1,800,000 ms.
			runOnStartup = true;
			runOnShutDown = false;
			interval = 30 * 60 * 1000;
		} else {
			// 0 means startup only, 1 shutdown only, 2 startup plus interval (default 30 minutes),
			// and 3 no automatic runs. Any other value throws.
			// The type attribute is a plain string in the Explorer config binding; its position in
			// this list gives the mode below.
			switch (getRollingBarrelTypeIndex(rollingBarrelOptions.getType())) {
				case 0:
					interval = 0L;
					runOnStartup = true;
					runOnShutDown = false;
					break;
				case 1:
					interval = 0L;
					runOnStartup = false;
					runOnShutDown = true;
					break;
				case 2: {
					TimeSpanComplexType timeSpanComplexType = rollingBarrelOptions.getInterval();
					if (timeSpanComplexType != null) {
						// The configured time span is converted to milliseconds and used as the
						// polling interval.
						interval = CastorUtils.createTimeSpanFromCastor(timeSpanComplexType);
					} else {
						interval = 30 * 60 * 1000;
					}
					runOnStartup = true;
					runOnShutDown = false;
					break;
				}
				case 3:
					interval = 0L;
					runOnStartup = false;
					runOnShutDown = false;
					break;
				default:
					throw new RuntimeException();
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void suspendWithProgressMonitor() {
		// The monitor is shown only while a pass is running or pending and not already visible, so
		// an idle suspend shows nothing.
		if (running || (isRunRequired() && !progressMonitor.isVisible())) progressMonitor.show();
		suspend();
		progressMonitor.close();
	}

	public void suspend() {
		// Busy-waits in 100 ms steps until no pass is running and no soon flag or elapsed interval
		// remains, then sets suspended.
		while (running || isRunRequired()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
		suspended = true;
	}

	public void resume() {
		suspended = false;
	}

	public boolean isRunRequired() {
		if (runRollingBarrelSoon) return true;
		if (compactDatabaseSoon) return true;
		// Interval 0 means startup-only, shutdown-only or no automatic runs, so only the soon
		// flags can trigger a pass.
		if (interval == 0) return false;
		if (lastRunTime == Long.MIN_VALUE) return true;
		// For example, with interval 1,800,000 and lastRunTime 1,000,000, a run is required once
		// the clock reaches 2,800,000.
		return System.currentTimeMillis() - lastRunTime >= interval;
	}

	private boolean isCompactDatabaseRequired() {
		if (compactDatabaseSoon) return true;
		try {
			long freeSpace = dataStore.getDataSource().getMaxSize() - dataStore.getDataSource().getSize();
			// 100 * 1024 * 1024 = 104,857,600 bytes; this check runs before the user-cancel check,
			// so low store space prompts even after a recent cancel.
			if (freeSpace < 100 * 1024 * 1024) return true;  // if less than 100 MB free -> compact

			if (isCanceledByUserLastDay()) return false;
			File file = new File(dataStore.getDataSource().getUrl());
			// Skips compaction when more than 419,430,400 bytes are free in the store and the disk
			// holding the store file has over twice the store's size free.
			if (freeSpace > 400 * 1024 * 1024 && file.exists() && new FileUtil().getFreeSpace(file.getParentFile()) > 2 * dataStore.getDataSource().getSize()) return false; // if more than 400 MB free of current and enough space left on disk -> no compact
			// Compact when the blob cache files hold enough expired data to require it.
			return dataStore.isCompactCacheFilesRequired();
		} catch (SQLException e) {
			log.error("LocalDataStore.Error: error while checking database size", e);
			return false;
		} catch (DataStoreException e) {
			log.error("LocalDataStore.Error: error while checking database size", e);
			return false;
		} catch (IOException e) {
			log.error("LocalDataStore.Error: error while checking free disk space", e);
			return false;
		}
	}

	private void run() {
		assert Thread.currentThread() == thread;
		// The flag stays set through the rolling barrel and any compaction, so suspend keeps
		// waiting until both finish.
		running = true;
		runRollingBarrel();
		// Cleared here too because runRollingBarrel skips its own clear when it catches a
		// RollingBarrelException.
		runRollingBarrelSoon = false;
		if (isCompactDatabaseRequired()) {
			log.info("CompactDatastore.Start: " + Application.getLanguage().getString("FewsExplorerEventType.15"));
			// Cleared before asking, so a cancel does not make the next poll ask again.
			compactDatabaseSoon = false;
			boolean ok = askConfirmationByUser();
			if (!ok) {
				log.info("CompactDatastore.Canceled: " + Application.getLanguage().getString("FewsExplorerEventType.17"));
				lastTimeCanceledByUser = System.currentTimeMillis();
				// Recording a run time on cancel restarts the interval count as though a full pass
				// had finished.
				lastRunTime = System.currentTimeMillis();
				running = false;
				return;
			}
			// The finally block resets the flag even if a compaction step throws.
			compacting = true;
			try {
				giveOtherProcessesTimeToFinishDatabaseAccess();
				compactMemoryAndCacheFiles();
				compactLocalDatabase();
			} finally {
				compacting = false;
			}
			App.toFront();
			log.info("CompactDatastore.Finished: " + Application.getLanguage().getString("FewsExplorerEventType.19"));
		}
		lastRunTime = System.currentTimeMillis();
		running = false;
	}

	private void runRollingBarrel() {
		assert Thread.currentThread() == thread;
		try {
			UpdatedExpiryTimes updatedExpiryTimes;
			try {
				// On an SQL error an empty set of updates is used, so the rolling barrel still
				// runs.
				updatedExpiryTimes = PendingUpdateExpiryTimesTable.getUpdatedExpiryTimes(dataStore.getDataSource());
			} catch (SQLException e) {
				updatedExpiryTimes = new UpdatedExpiryTimes();
				log.error("RollingBarrel.Error: Error reading updated expiry times " + e.getMessage(), e);
			}
			// Captured before the run so that removeExpired tests descriptors against the time the
			// pass started.
			long currentTime = System.currentTimeMillis();
			rollingBarrel = new RollingBarrel(dataStore.getDataSource(), TaskRunDescriptor.NONE);
			rollingBarrelProgressListener.onProgress(this, 0, "Rolling barrel started");
			rollingBarrel.run();
			rollingBarrelProgressListener.onProgressComplete(this);
			rollingBarrel = null;
			runRollingBarrelSoon = false;
			// Skipped when the rolling barrel throws, leaving task run descriptors unpruned until
			// a later pass.
			dataStore.getRuns().getTaskRunDescriptors().removeExpired(currentTime, updatedExpiryTimes);
		} catch (RollingBarrelException e) {
			log.error("LocalDataStore.Error: error while running rolling barrel", e);
		}
	}

	private boolean askConfirmationByUser() {
		assert Thread.currentThread() == thread;
		progressMonitor.setNote("Do you want to compact the database now?. This can take up to 10 minutes");
		progressMonitor.setMinimum(0);
		progressMonitor.setMaximum(100);
		progressMonitor.setOkButtonVisible(true);
		progressMonitor.setCancelable(true);
		progressMonitor.show();
		// Waits up to 101 steps of 100 ms, about 10 seconds; if neither button is pressed the loop
		// ends and compaction goes ahead.
		for (int i = 0; i <= 100; i++) {

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the polling loop's next sleep throws and the
				// thread ends.
				Thread.currentThread().interrupt();
				progressMonitor.close();
				return false;
			}

			if (progressMonitor.isOkPressed()) break;
			if (progressMonitor.isCanceled()) {
				progressMonitor.close();
				return false;
			}
			progressMonitor.setProgress(i);
		}
		progressMonitor.close();
		return true;
	}

	private void giveOtherProcessesTimeToFinishDatabaseAccess() {
		assert Thread.currentThread() == thread;
		progressMonitor.setNote("Finish access to local data store");
		progressMonitor.setMinimum(0);
		progressMonitor.setMaximum(100);
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setCancelable(false);
		progressMonitor.show();
		// Gives a fixed pause of 101 steps of 50 ms, about 5 seconds, with no check of actual
		// database activity.
		for (int i = 0; i <= 100; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			progressMonitor.setProgress(i);
		}
		progressMonitor.close();
	}

	private void compactMemoryAndCacheFiles() {
		assert Thread.currentThread() == thread;
		progressMonitor.setIndeterminate(true);
		progressMonitor.setNote("Compact cache files");
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setCancelable(false);
		progressMonitor.show();
		try {
			dataStore.compactCacheFiles();
		} catch (Exception e) {
			log.error("LocalDataStore.Error: error while compacting memory and cache files", e);
		}
		progressMonitor.close();
	}

	private void compactLocalDatabase() {
		assert Thread.currentThread() == thread;
		progressMonitor.setNote("Compact local datastore");
		progressMonitor.setMinimum(0);
		progressMonitor.setMaximum(100);
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setCancelable(false);
		progressMonitor.show();
		try {
			ProgressListener progressListener = new ProgressListener() {
				public void onProgressComplete(final Object src) {
				}

				public void onProgress(final Object src, final int progressPercentage, final String message) {
					// Each percentage the data source reports is passed straight to the bar, whose
					// range is 0 to 100.
					progressMonitor.setProgress(progressPercentage);
				}
			};
			dataStore.getDataSource().compact(progressListener);
		} catch (Exception e) {
			log.error("LocalDataStore.Error: error while compacting local database", e);
		}
		progressMonitor.close();
	}

	public void compactDatabaseSoon() {
		compactDatabaseSoon = true;
	}

	public void runRollingBarrelSoon() {
		runRollingBarrelSoon = true;
	}

	public void runSoon() {
		log.info("Rolling barrel will be started soon");
		runRollingBarrelSoon();
	}

	public void runSoonIfPossible() {
		// Only interval mode (interval > 0) honours this request; other modes ignore it.
		if (interval > 0) runSoon();
	}

	/**
	 * Long.MIN_VALUE until the first run has finished.
	 */
	public long getLastRunTime() {
		return lastRunTime;
	}

	public void dispose() {
		// The interrupt either ends a sleep in the polling loop or is kept during a pass, so the
		// loop exits at its next sleep and join returns.
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// An interrupt of the calling thread while waiting is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shows the rolling barrel's messages as the monitor note and closes the monitor when the run
	 * completes.
	 */
	private ProgressListener rollingBarrelProgressListener = new ProgressListener() {
		public void onProgressComplete(final Object src) {
			progressMonitor.close();
		}

		public void onProgress(final Object src, final int progressPercentage, final String message) {
			progressMonitor.setNote(message);
		}
	};

	public void onStartUp() {
		// Requests a pass only if startup runs are configured and none is in progress; resume then
		// lets the polling thread act on it.
		if (!running && runOnStartup)
			runRollingBarrelSoon();
		// The environment calls this once the explorer is visible; from then on the polling
		// thread may run.
		resume();
	}

	public void onShutdown() {
		// Only sets the request flag, and the polling thread acts on it only while the object is
		// not suspended.
		if (!running && runOnShutDown)
			runRollingBarrelSoon();
	}

	public boolean isCompacting() {
		return compacting;
	}
}
