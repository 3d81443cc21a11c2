/*
 * Saves finished temporary IFD task runs to the data store on one background thread, in the order
 * they were offered. offer checks and queues a run and raises a pending count. The thread takes
 * each run, waits while repair and defrag is running, saves the run and its log entries, and
 * approves forecasts. dispose waits until the count is zero and no save is running, then stops the
 * thread.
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
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;

public class LocalRunSaver implements Disposable {

	private static final Logger log = Logger.getLogger(LocalRunSaver.class);
	private final BlockingQueue<TaskRunDescriptor> queue = new LinkedBlockingDeque<>();
	private final FewsEnvironment environment;
	private volatile boolean running = false;
	/**
	 * Counts runs that have been offered but not yet finished. It is raised in offer before
	 * queuing and lowered only after a run is handled.
	 */
	private final AtomicInteger pending = new AtomicInteger();
	private final Thread backgroundThread = new Thread(this::runnable, "_LocalRunSaver");

	private void runnable() {
		try {
			for (;;) {
				final TaskRunDescriptor taskRunDescriptor = ThreadUtils.take(queue);
				try {
					while (environment.isRepairAndDefragRunning()) ThreadUtils.sleep(1000L);
					// A run that is no longer temporary is skipped, and the finally block still
					// lowers the pending count.
					if (!taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) continue;
					saveLocalRun(taskRunDescriptor);
				} finally {
					// Lowered for every run taken from the queue, whether it was saved, skipped or
					// failed, so dispose cannot wait forever.
					pending.decrementAndGet();
				}
			}
		} catch (Interruption ignored) {
			// interrupted, the background thread ends
		}
	}

	public LocalRunSaver(final FewsEnvironment environment) {
		this.environment = environment;
		// Started only after environment is assigned, because the loop reads it.
		backgroundThread.start();
	}

	private void saveLocalRun(final TaskRunDescriptor taskRunDescriptor) {
		assert taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD;
		running = true;
		try {
			environment.getDataStore().getRuns().saveIfdRun(environment.getSession(), taskRunDescriptor);
			LogEntriesTableLogAppender.saveTemporary(taskRunDescriptor.getSystemActivityDescriptor().getId());
			// Only forecasts are approved. Other runs end after saving.
			if (!taskRunDescriptor.isForecast()) return;
			try {
				environment.getDataStore().getRuns().approve(taskRunDescriptor, true, true);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown, so the thread goes on with the next run.
			log.error(e.getMessage(), e);
		} finally {
			running = false;
		}
	}

	public void offer(final TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNull(taskRunDescriptor).isTrue(TaskRunStatus::isFullyOrPartlySuccessful, taskRunDescriptor.getStatus())
				.same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType())
				.isTrue(SystemActivityDescriptor::isTemporary, taskRunDescriptor.getSystemActivityDescriptor());

		// Counting before queuing means dispose can never see zero while a run sits in the queue.
		pending.incrementAndGet();
		queue.add(taskRunDescriptor);
	}

	@Override
	public void dispose() {
		while (pending.get() > 0 || running) ThreadUtils.sleep(100L);
		ThreadUtils.stop(backgroundThread);
	}
}
