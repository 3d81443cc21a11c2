package nl.ixvodex.fews.system.synchronisation.event;

import nl.ixvodex.fews.system.synchronisation.SynchronisationTask;
import nl.ixvodex.fews.system.synchronisation.Table;

/**
 * Sent while a table is synchronised; endIndex is the number of rows done so far.
 */
public class SynchronisationProgressEvent extends SynchronisationEvent {
	private final Table table;
	private final Integer endIndex;

	public SynchronisationProgressEvent(SynchronisationTask task, Table table, Integer endIndex) {
		super(task);
		this.table = table;
		this.endIndex = endIndex;
	}

	public Table getTable() {
		return table;
	}

	public Integer getEndIndex() {
		return endIndex;
	}

	@Override
	public String toString() {
		return super.toString() + " " + table + " " + endIndex;
	}
}
