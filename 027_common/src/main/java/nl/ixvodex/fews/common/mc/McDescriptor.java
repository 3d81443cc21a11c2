/*
 * Immutable record of one MC: its id, name, database row and entry ids, log task run id, host, and
 * CPU, memory and disk figures. Identity rests on rowId alone, because equals and hashCode read
 * only that field. compareTo returns 0 only when id, entryId and rowId all match. forName is the
 * one way to vary a field, and it builds a new instance.
 */
package nl.ixvodex.fews.common.mc;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastComparable;

@Immutable
public final class McDescriptor implements LogTaskRunIdProvider, FastComparable<McDescriptor> {
	public static final Clasz<McDescriptor> clasz = Clasz.get(McDescriptor.class);
	
	private final String id;
	private final String name;
	private final long rowId;
	private final long entryId;
	private final int databaseIntId;
	private final String logTaskRunId;
	private final String hostName;
	private final double cpu;
	private final int memoryMB;
	private final int diskSpaceMB;

	public McDescriptor(String id,
						String name,
						long rowId,
						long entryId,
						int databaseIntId,
						String logTaskRunId,
						String hostName,
						double cpu,
						int memoryMB,
						int diskSpaceMB) {
		// The four reference arguments are checked before any field is set. The numeric ones take
		// any value, including zero or negative.
		Arguments.require.notNull(id)
				.notNull(name)
				.notNull(logTaskRunId)
				.notNull(hostName);

		this.id = id;
		this.name = name;
		this.rowId = rowId;
		this.entryId = entryId;
		this.databaseIntId = databaseIntId;
		this.logTaskRunId = logTaskRunId;
		this.hostName = hostName;
		this.cpu = cpu;
		this.memoryMB = memoryMB;
		this.diskSpaceMB = diskSpaceMB;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getRowId() {
		return rowId;
	}

	public long getEntryId() {
		return entryId;
	}

	public int getDatabaseIntId() {
		return databaseIntId;
	}

	@Override
	public String getLogTaskRunId() {
		return logTaskRunId;
	}

	public String getHostName() {
		return hostName;
	}

	public double getCpu() {
		return cpu;
	}

	public int getMemoryMB() {
		return memoryMB;
	}

	public int getDiskSpaceMB() {
		return diskSpaceMB;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof McDescriptor && fastEquals((McDescriptor) obj);
	}

	@Override
	public boolean fastEquals(@Nullable McDescriptor o) {
		// Two descriptors with different ids or names are still equal when their rowIds match.
		return this == o || null != o && rowId == o.rowId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit rowId into an int the same way Long.hashCode does. For example, rowId
		// 0x1_0000_0002 gives 2 ^ 1 = 3.
		return (int) (rowId ^ (rowId >>> 32));
	}

	@Override
	public String toString() {
		// Prints only the id, so distinct descriptors that share an id look the same in logs.
		return id;
	}

	@Override
	public int compareTo(McDescriptor o) {
		int i = id.compareTo(o.id);
		if (i != 0)
			return i;
		i = Long.compare(entryId, o.entryId);
		if (i != 0)
			return i;
		return Long.compare(rowId, o.rowId);
	}

	/** Creates a copy, but with a different name. */
	public McDescriptor forName(String name) {
		// Every other field is carried over, rowId included, so the copy still equals the original
		// and has the same hash code.
		return new McDescriptor(
			id,
			name,
			rowId,
			entryId,
			databaseIntId,
			logTaskRunId,
			hostName,
			cpu,
			memoryMB,
			diskSpaceMB);
	}
}
