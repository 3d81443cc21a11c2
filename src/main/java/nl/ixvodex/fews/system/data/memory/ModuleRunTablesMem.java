/*
 * Keeps module run tables in memory: a list in insertion order serves scans, and a map links each
 * table to the bytes read from its stream when it was added. consume wraps those bytes in a new
 * stream named after the table, so each call starts at the first byte. Expiry updates and
 * temporary-run deletion change nothing.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.fews.system.data.runs.ModuleRunTables;
import nl.ixvodex.fews.system.data.runs.ModuleRunTablesStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

public final class ModuleRunTablesMem implements ModuleRunTablesStorage {
	private final List<ModuleRunTable> list = new ArrayList<ModuleRunTable>();
	private final Map<ModuleRunTable, byte[]> blobs = new HashMap<ModuleRunTable, byte[]>();

	public ModuleRunTablesMem() {
	}

	@Override
	public void addAll(ModuleRunTable[] tables) throws Exception {
		Arguments.require.notNull(tables);
		try {
			// Tables enter the list before their bytes are read. An IOException therefore leaves
			// all of them listed but only the earlier ones in the map, and it reaches the caller
			// wrapped in a DataStoreException.
			list.addAll(Arrays.asList(tables));
			for (ModuleRunTable table : tables)
				table.consume(stream -> CollectionUtils.extend(blobs, table, stream.readAllBytes()));
		}
		catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	@Override
	public <E extends Throwable> void consume(ModuleRunTable table, Consumer<FastBufferedInputStream, E> consumer) throws E {
		Arguments.require.notNull(table);
		byte[] bytes = blobs.get(table);
		if (bytes == null) {
			consumer.accept(null);
		}
		else {
			// The stream also carries a name built from the table name: for example, a table named
			// runoff gives runoff.dbz.
			consumer.accept(new FastByteArrayInputStream(bytes, "%s.dbz".formatted(table.getName())));
		}

	}

	@Override
	public ModuleRunTable[] continueScan(ModuleRunDescriptors moduleRunDescriptors, long scanTime, boolean forward) {
		// The module run descriptors, the scan time and the direction are all ignored; every call
		// returns all tables added so far.
		return ModuleRunTable.clasz.newArrayFrom(list);
	}

	@Override
	public boolean forEach(ModuleRunTables modifiers, TaskRunDescriptors taskRunDescriptors, Consumer<ModuleRunTable, Exception> consumer, boolean locked,
		boolean sequential) throws Exception {
		CollectionUtils.forEach(modifiers, consumer);
		return true;
	}

	@Override
	public boolean deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
		return false;
	}

	@Override
	public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) {
	}
}
