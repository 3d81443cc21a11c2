/*
 * Holds reports in memory. A list keeps them in order of addition for scans, and a map keeps each
 * report's content bytes, read once when the report is added. consume can then replay those bytes
 * any number of times. Map lookups rely on Report's own equals and hashCode.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Report;
import nl.ixvodex.fews.system.data.runs.Reports;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

public final class ReportsMem implements ReportsStorage {
	private final List<Report> list = new ArrayList<Report>();
	private final Map<Report, byte[]> blobs = new HashMap<Report, byte[]>();

	ReportsMem() {
	}

	@Override public void addAll(Report[] reports) throws DataStoreException {
		Arguments.require.notNull(reports);
		try {
			// Reports enter the list before any content is read. If reading fails with an
			// IOException, the list already holds every report in the array, but the map holds
			// only those read before the failure.
			list.addAll(Arrays.asList(reports));
			for (Report report : reports)
				report.consume(stream -> CollectionUtils.extend(blobs, report, ((FastBufferedInputStream)stream).readAllBytes()));
		}
		catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	@Override public <E extends Throwable> void consume(Report report, Consumer<FastBufferedInputStream, E> consumer) throws E {
		Arguments.require.notNull(report);
		byte[] bytes = blobs.get(report);
		// A report that was never added, or has been deleted, gives the consumer null rather than
		// a stream, so consumers must handle null.
		if (bytes == null) {
			consumer.accept(null);
		}
		else {
			consumer.accept(new FastByteArrayInputStream(bytes));
		}
	}

	@Override
	public boolean deleteTemporary(TaskRunDescriptor taskRunDescriptor) {
		return false;
	}

	@Override
	public void delete(Report[] reports) {
		List<Report> reportList = Arrays.asList(reports);
		list.removeAll(reportList);
		// Removing through the iterator is what allows keys to be deleted while the key set is
		// being walked without a ConcurrentModificationException.
		for (Iterator<Report> iterator = blobs.keySet().iterator(); iterator.hasNext();) {
			Report report = iterator.next();
			if (reportList.contains(report))
				iterator.remove();
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) {
	}

	@Override
	public boolean forEach(Reports reports, TaskRunDescriptors taskRunDescriptors, Consumer<Report, Exception> consumer, boolean locked,
		boolean sequential) throws Exception {
		CollectionUtils.forEach(reports, consumer);
		return true;
	}

	@Override
	public Report[] continueScan(TaskRunDescriptors taskRunDescriptors, long scanTime, boolean forward) {
		// Ignores the scan time and direction. Each call returns every report still held, so a
		// repeated scan sees the same reports again.
		return Report.clasz.newArrayFrom(list);
	}

	@Override
	public boolean deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
		return false;
	}
}
