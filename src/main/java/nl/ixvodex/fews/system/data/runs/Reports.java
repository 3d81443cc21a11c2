/*
 * Keeps the reports in memory, keyed by task run and report id, and writes new ones to
 * ReportsStorage in batches. Construction and refresh merge the reports returned by the storage
 * scan into the map. add gives each new report the next numeric id, stores it in the map and
 * queues it in the unsaved buffer. flush hands the buffer to storage.addAll and only then marks
 * each report saved. The buffer and its byte count are guarded by the buffer's own lock, while
 * flush, newId and clear lock on this object.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;

public class Reports implements Iterable<Report>
{
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
	private final ReportsStorage storage;
	private final long expiryTimeSpanMillis;

	/**
	 * Created on the first refresh, sized to the number of reports in that first scan.
	 */
	private ConcurrentMap<ReportKey, Report> map = null;
	/**
	 * Reports created by add that storage has not yet accepted; unsavedBytes is the sum of their
	 * blob lengths.
	 */
	private List<Report> unsavedReports = new ArrayList<>(100);
	private long unsavedBytes = 0;
	/**
	 * Counter behind report ids "0", "1", "2" and so on, starting again at 0 for each instance.
	 */
	private int newId = 0;

	public Reports(final ReportsStorage storage, final TaskRunDescriptors taskRunDescriptors,
				   final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors, final long expiryTimeSpanMillis)
		throws DataStoreException
	{
		if (storage == null) throw new NullPointerException("argument storage");
		if (taskRunDescriptors == null) throw new NullPointerException("argument allTaskRunDescriptors");
		if (moduleInstanceRunDescriptors == null) throw new NullPointerException("argument allModuleInstanceRunDescriptors");

		this.storage = storage;
		this.taskRunDescriptors = taskRunDescriptors;
		this.moduleInstanceRunDescriptors = moduleInstanceRunDescriptors;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;

		refresh();
	}

	void refresh() throws DataStoreException
	{
		// putIfAbsent keeps any report already in the map, so a report added in memory is not
		// replaced by the one read from storage.
		final Report[] loaded = storage.continueScan(taskRunDescriptors, moduleInstanceRunDescriptors);
		if (map == null)
			map = new ConcurrentHashMap<>(loaded.length);
		for (int i = 0; i < loaded.length; i++)
		{
			final Report state = loaded[i];
			final TaskRunDescriptor taskRunDescriptor = state.getTaskRunDescriptor();
			final ReportKey stateKey = new ReportKey(taskRunDescriptor, state.getId());
			map.putIfAbsent(stateKey, state);
		}
	}

	public int size()
	{
		return map.size();
	}
	
	public Report add(final TaskRunDescriptor creatorTaskRunDescriptor,
					   final ModuleInstanceDescriptor creatorModuleInstanceDescriptor,
					   final TaskRunDescriptor subjectTaskRunDescriptor, final byte[] bytes) throws DataStoreException
	{
		if (creatorModuleInstanceDescriptor == null) throw new IllegalArgumentException("creatorModuleInstanceDescriptor == null");
		if (subjectTaskRunDescriptor == null) throw new IllegalArgumentException("subjectTaskRunDescriptor == null");
		if (bytes == null) throw new IllegalArgumentException("bytes == null");

		// Makes sure the creator's module instance run is registered, for the main ensemble only,
		// before the report refers to it.
		moduleInstanceRunDescriptors.addIfAbsent(creatorTaskRunDescriptor, creatorModuleInstanceDescriptor, Ensemble.ONLY_MAIN);
		// The expiry is now plus the span, capped at the creator's task run expiry; this cap is
		// what lets the Report constructor's expiry check pass. Example: with a one-day span and a
		// task run that expires in an hour, the report expires in an hour.
		long expiryTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis() + expiryTimeSpanMillis);
		expiryTime = Math.min(expiryTime, creatorTaskRunDescriptor.getExpiryTime());
		final Report res = new Report(creatorTaskRunDescriptor, creatorModuleInstanceDescriptor,
							Integer.toString(newId()), subjectTaskRunDescriptor, expiryTime, storage, bytes);
		final ReportKey stateKey = new ReportKey(creatorTaskRunDescriptor, res.getId());
		// A report already under this key means an id clash; the new report is left out of the
		// buffer and the call throws.
		final Report existing = map.putIfAbsent(stateKey, res);
		if (existing != null)
			throw new DataStoreException("Internal error. " + stateKey + " already exists");

		// The threshold is checked before the new report is queued, at more than 100 reports or
		// more than 2097152 bytes. For example, with 101 queued the buffer is flushed and then
		// holds only the new report.
		if (unsavedReports.size() > 100 || unsavedBytes > 2097152L)
			flush();

		synchronized (unsavedReports)
		{
			unsavedReports.add(res);
			unsavedBytes += res.getBlob().length;
		}

		return res;
	}

	/**
	 * Synchronized so that concurrent adds never receive the same id.
	 */
	private synchronized int newId()
	{
		return newId++;
	}

	/**
	 * Drops the reports of a temporary task run (its system activity is temporary) from memory and
	 * from the unsaved buffer, so they are never written; task runs are compared by identity.
	 * Reports of such a run that were already flushed expire with the run.
	 */
	public void deleteTemporaryReports(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException
	{
		if (!taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) return;
		synchronized (unsavedReports)
		{
			for (Iterator<Report> iterator = unsavedReports.iterator(); iterator.hasNext(); )
			{
				final Report report = iterator.next();
				if (report.getTaskRunDescriptor() != taskRunDescriptor) continue;
				// Keeps the byte count in step with the reports left in the buffer.
				unsavedBytes -= report.getBlob().length;
				iterator.remove();
			}
		}
		map.values().removeIf(report -> report.getTaskRunDescriptor() == taskRunDescriptor);
	}

	/**
	 * Does nothing when the buffer is empty.
	 */
	public synchronized void flush() throws DataStoreException
	{
		if (unsavedReports.isEmpty())
			return;

		// Writes the module instance runs that add registered before the reports that refer to
		// them.
		moduleInstanceRunDescriptors.flush();
		final Report[] states;
		synchronized (unsavedReports)
		{
			// The buffer is copied and emptied under its lock, so reports added while storage
			// writes go into a fresh buffer.
			states = unsavedReports.toArray(new Report[unsavedReports.size()]);
			unsavedReports.clear();
			unsavedBytes = 0;
		}

		// The buffer is already cleared at this point. If addAll throws, these reports are
		// queued again ahead of any added since.
		try
		{
			storage.addAll(states);
		}
		catch (DataStoreException | RuntimeException e)
		{
			synchronized (unsavedReports)
			{
				for (int i = 0; i < states.length; i++)
				{
					unsavedReports.add(i, states[i]);
					unsavedBytes += states[i].getBlob().length;
				}
			}
			throw e;
		}

		// Marked saved only after addAll succeeds, which releases the in-memory bytes.
		for (int i = 0; i < states.length; i++)
			states[i].markSaved();
	}

	@Override
	public Iterator<Report> iterator()
	{
		return map.values().iterator();
	}

	/**
	 * Returns null when no report has this id in this task run.
	 */
	public Report getReport(final TaskRunDescriptor taskRunDescriptor, final String id)
	{
		return map.get(new ReportKey(taskRunDescriptor, id));
	}

	/**
	 * Sets each report's expiry from its subject task run. It takes the updated expiry of that
	 * run's system activity, falling back to the report's current expiry, and caps it at the
	 * task's expiry. It then hands the collection, with currentTime, to
	 * CollectionUtils.removeExpired.
	 */
	public void removeExpired(final long currentTime, final UpdatedExpiryTimes updatedExpiryTimes)
	{
		for (final Report report : this )
		{
			final TaskRunDescriptor taskRunDescriptor = report.getSubjectTaskRunDescriptor();
			final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
			final TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
			final long reportExpiryTime = updatedExpiryTimes.getTaskRunExpiryTime(systemActivityDescriptor.getId(),
														report.getExpiryTime());
			report.setExpiryTime(Math.min(reportExpiryTime, taskDescriptor.getExpiryTime()));
		}

		CollectionUtils.removeExpired(this, currentTime);
	}

	/**
	 * Empties the buffer and the map; nothing in storage is touched.
	 */
	synchronized void clear()
	{
		synchronized (unsavedReports)
		{
			unsavedReports.clear();
			unsavedBytes = 0;
		}
		map.clear();
	}
}
