/*
 * Holds warm module instance states in memory, keeping them in a list in the order they were
 * added, plus a map from each state to the bytes read from its input stream when it was added.
 * continueScan reports the listed states to the callback, while getInputStream and getSize serve
 * the stored bytes. A state must go through addAll before its bytes can be read. Deleting a task
 * run removes its states from the list only.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceState;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStatesStorage;
import nl.ixvodex.util.IOUtils;

class WarmModuleInstanceStatesMem implements WarmModuleInstanceStatesStorage {

	private List<WarmModuleInstanceState> list = new ArrayList<WarmModuleInstanceState>();
	private Map<WarmModuleInstanceState, byte[]> blobs = new HashMap<WarmModuleInstanceState, byte[]>();

	@Override
	public void continueScan(
		TaskRunDescriptors allTaskRunDescriptors,
		ModuleInstanceRunDescriptors allModuleInstanceDescriptors,
		ScanCallBack scanCallBack) throws DataStoreException {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			WarmModuleInstanceState state = list.get(i);
			// Each listed state is reported in insertion order; the descriptor arguments are not
			// used.
			scanCallBack.found(
				state.getTaskRunDescriptor(),
				state.getId(),
				state.getModuleInstanceId(),
				state.getTime(),
				state.getCreationTime(),
				state.getExpiryTime(),
				state.getSynchLevel());
		}
	}

	@Override
	public void addAll(WarmModuleInstanceState[] warmModuleInstanceStates) throws DataStoreException {
		if (warmModuleInstanceStates == null)
			throw new NullPointerException("argument warmModuleInstanceStates");

		// All states join the list before any bytes are read, so a failed read leaves them listed
		// but without bytes for the failing state and those after it.
		list.addAll(Arrays.asList(warmModuleInstanceStates));

		int i = 0;
		try {
			for (; i<warmModuleInstanceStates.length; i++) {
				WarmModuleInstanceState warmModuleInstanceState = warmModuleInstanceStates[i];
				blobs.put(warmModuleInstanceState, IOUtils.readBytes(warmModuleInstanceState.createInputStream()));
			}
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	@Override
	public InputStream getInputStream(WarmModuleInstanceState warmModuleInstanceState) {
		if (warmModuleInstanceState == null) throw new NullPointerException("argument warmModuleInstanceState");
		// A fresh stream over the stored bytes is made on each call; a state that was never added
		// gives null bytes, which the ByteArrayInputStream constructor rejects with a
		// NullPointerException.
		return new ByteArrayInputStream(blobs.get(warmModuleInstanceState));
	}

	@Override
	public long getSize(WarmModuleInstanceState warmModuleInstanceState) {
		// The map is looked up through the state's equals and hashCode; a state that was never
		// added makes this throw a NullPointerException.
		return blobs.get(warmModuleInstanceState).length;
	}

	@Override
	public void delete(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		TaskRunDescriptor.removeTaskRun(list, taskRunDescriptor);
	}
	
	@Override
	public void compactCacheFiles(WarmModuleInstanceStates warmModuleInstanceStates) throws DataStoreException {
		// no cache used
	}
	
	@Override
	public void clearCacheFiles() throws DataStoreException {
		// no cache used
	}

	@Override
	public void close() throws DataStoreException {
		// do nothing
	}

}
