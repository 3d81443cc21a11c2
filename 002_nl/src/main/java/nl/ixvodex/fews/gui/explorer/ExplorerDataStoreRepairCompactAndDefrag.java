/*
 * Runs repair, compact and defrag of the embedded local database on a background thread, but only
 * on request. start() sets a pending flag and interrupts the thread's ten-second sleep. The thread
 * only consumes that flag once no local task or rolling barrel run is active and the initial run
 * refresh has finished. Until then the request stays pending and is retried every ten seconds.
 * During the run a modal progress dialog is fed by a Swing timer. onShutDown stops the loop, waits
 * for any run in progress and then stops the thread.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Timer;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.log4j.Logger;

public class ExplorerDataStoreRepairCompactAndDefrag {
	private static final Logger log = Logger.getLogger(ExplorerDataStoreRepairCompactAndDefrag.class);

	private final FewsExplorerEnvironment environment;
	private final AtomicBoolean manualStarted = new AtomicBoolean(false);
	private volatile boolean running = false;
	private volatile boolean alive = true;
	/**
	 * The thread is started by the constructor, so each instance owns one polling thread for its
	 * whole life.
	 */
	private final Thread thread = new Thread(this::runnable, "_repair, compact and defrag mdb or fdb");

	private void runnable() {
		try {
			while (true) {
				try {
					// An interrupt from start() ends the sleep early, and the empty catch lets the
					// loop go straight on to check the pending request.
					ThreadUtils.sleep(10_000L);
				} catch (Interruption e) {
				}

				if (!alive) return;

				runIfManualStartedAndPossible();
			}
		} catch (Interruption e) {
			return;
		}
	}

	public ExplorerDataStoreRepairCompactAndDefrag(FewsExplorerEnvironment environment) {
		// Only an embedded local database is accepted, and headless mode is rejected because the
		// run shows a dialog.
		Arguments.require.notNull(environment)
			   .isTrue(environment.getDataSource().getLocal().isEmbedded());
		if (FewsInstance.isHeadless()) throw new IllegalStateException("FewsInstance.isHeadless()");
		this.environment = environment;
		thread.start();
	}

	private void runIfManualStartedAndPossible() {
		if (!isRunPossible()) return;
		// The flag is cleared only after the run is known to be possible, so a request made during
		// a busy period is kept for a later pass.
		if (!manualStarted.getAndSet(false)) return;

		assert Thread.currentThread() == thread;
		running = true;
		try {
			compactDatabase();
		} finally {
			running = false;
		}
	}

	private boolean isRunPossible() {
		if (environment.isLocalTaskRunning()) return false;
		if (environment.isRollingBarrelRunningOrRunningSoon()) return false;
		return environment.getDataStore().getRuns().isInitialRefreshFinished();
	}

	private void compactDatabase() {
		assert !EventQueue.isDispatchThread();
		DataStore dataStore = environment.getDataStore();
		Synchronizer synchronizer = environment.getSynchronizer();
		ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Database maintenance");
		progressMonitor.setModal(true);
		progressMonitor.setNote("Repair, compact and defrag database");
		progressMonitor.setMinimum(0);
		progressMonitor.setMaximum(100);
		progressMonitor.setOkButtonVisible(false);
		progressMonitor.setCancelable(false);
		progressMonitor.setFocusable(false);
		progressMonitor.show();
		// Every 100 ms the fraction reported by the data source is scaled to the 0..100 range,
		// e.g. 0.42 gives 42.
		Timer timer = new Timer(100, e -> progressMonitor.setProgress((int)(dataStore.getDataSource().getLocal().getRepairCompactAndDefragProgress()*100.0)));
		timer.start();
		try {
			// Log flushing stays disabled only for the compaction itself; the inner finally turns
			// it back on even if the repair throws.
			LogEntriesTableLogAppender.setFlushDisabled(true);
			dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
			log.info("Repair, compact and defrag database started");
			try {
				if (synchronizer == null) {
					dataStore.getDataSource().getLocal().repairCompactAndDefrag();
				} else {
					// Holding the upsert executor's lock keeps synchronizer writes out of the
					// database while it is rebuilt.
					try (AutoLock autoLock = synchronizer.getUpsertExecutor().lock()) {
						dataStore.getDataSource().getLocal().repairCompactAndDefrag();
					}
				}
			} finally {
				LogEntriesTableLogAppender.setFlushDisabled(false);
			}
			log.info("Repair, compact and defrag database finished");
		} catch (Exception e) {
			log.error("DataStore.Error: error while compacting local database " + ExceptionUtils.getMessage(e), e);
		} finally {
			progressMonitor.close();
			timer.stop();
		}
	}

	public void start() {
		// A request made during a run is dropped rather than queued.
		if (running) return;
		manualStarted.set(true);
		thread.interrupt();
	}

	public boolean isRunning() {
		return running;
	}

	public void onShutDown() {
		alive = false;
		// Waits in one-second steps until the current run clears the running flag; the loop itself
		// stops at its next wake-up because alive is now false.
		while (running) {
			try {
				ThreadUtils.sleep(1_000L);
			} catch (Interruption e) {
				log.error("Shutdown signal received from OS while waiting for compact cache to finish");
			}
		}
		ThreadUtils.stop(new Thread[]{thread});
		assert !running;
	}
}
