/*
 * Saves temporary IFD task runs on one background thread. offer checks that a run is successful or
 * partly successful, of IFD type and temporary, counts it as pending and queues it. The thread
 * takes runs in order, waits while repair and defragmentation run, saves runs that are still
 * temporary and approves forecasts. dispose waits until nothing is pending or saving, then stops
 * the thread.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalRunSaver implements Disposable {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Unbounded, so offer never blocks.
	 */
	private final BlockingQueue<TaskRunDescriptor> queue = new LinkedBlockingDeque<TaskRunDescriptor>();
	private final FewsEnvironment environment;
	/**
	 * True only while saveLocalRun executes; read by dispose on another thread.
	 */
	private volatile boolean running = false;
	/**
	 * Counts runs queued or being handled; incremented before the run is queued, so dispose never
	 * misses a run that is already in the queue.
	 */
	private final AtomicInteger pending = new AtomicInteger();
	private final Thread backgroundThread = new Thread(this::runnable, "_LocalRunSaver");

	private void runnable() {
		while (true) {
			try {
				// Take first job on queue
				TaskRunDescriptor localRun = ThreadUtils.take(queue);

				// Take care that we first wait for a Repair and defragmentation to complete
				while (environment.isRepairAndDefragRunning()) {
					ThreadUtils.sleep(1000L);
				}

				// Save the run if it is still temporary
				if (localRun.getSystemActivityDescriptor().isTemporary()) {
					saveLocalRun(localRun);
				}
				// Decremented after the save finishes, so dispose keeps waiting through the save.
				pending.decrementAndGet();

			} catch (Interruption e) {
				break;
			}
		}
	}


	public LocalRunSaver(final FewsEnvironment environment) {
		this.environment = environment;

		// Started in the constructor, so offered runs are served right away.
		backgroundThread.setPriority(Thread.MIN_PRIORITY + 3);
		backgroundThread.start();
	}

	private void saveLocalRun(final TaskRunDescriptor localRun) {

		assert localRun.getSystemActivityDescriptor().getType() == SystemActivityType.IFD;

		this.running = true;

		try {
			environment.getDataStore().getRuns().saveIfdRun(environment.getSession(), localRun);

			final LogEntriesTableLogAppender entriesTableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
			assert entriesTableLogAppender != null;
			entriesTableLogAppender.saveTemporary(localRun.getSystemActivityDescriptor().getId());

			// Check if we directly need to approve this run
			if (localRun.isForecast()) {
				try {
					environment.getDataStore().getRuns().approve(localRun, true, true);
				} catch (DataStoreException e) {
					// An approval failure is wrapped and then logged by the outer handler, like
					// any save failure.
					throw new RuntimeException(e);
				}
			}

		} catch (final Exception e) {
			// Failures are logged and not rethrown, so the thread keeps serving the queue.
			log.error(e.getMessage(), e);
		} finally {
			this.running = false;
		}
	}

	public void offer(TaskRunDescriptor localRun) {
		// require
		Arguments.require
				.notNull(localRun)
				.isTrue(TaskRunStatus::isFullyOrPartlySuccessful, localRun.getStatus())
				.same(SystemActivityType.IFD, localRun.getSystemActivityDescriptor().getType())
				.isTrue(SystemActivityDescriptor::isTemporary, localRun.getSystemActivityDescriptor());

		// Add task
		pending.incrementAndGet();
		queue.add(localRun);
	}

	@Override
	public void dispose() {
		// Polls every 100 ms until the queue is drained and no save is in progress.
		while (pending.get() > 0 || running) {
			ThreadUtils.sleep(100L);
		}
		ThreadUtils.stop(backgroundThread);
	}

}
