/*
 * Keeps PI client data sets in memory. A list in order of addition serves scans, and a map links
 * each data set to the blob it reported through getBlob when it was added. Reads go through
 * createInputStream, which wraps the stored bytes in a new stream on each call.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.PiClientDataSet;
import nl.ixvodex.fews.system.data.runs.PiClientDataSetsStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

public final class PiClientsDataSetsMem implements PiClientDataSetsStorage {

	private final List<PiClientDataSet> list = new ArrayList<PiClientDataSet>();
	private final Map<PiClientDataSet, byte[]> blobs = new HashMap<PiClientDataSet, byte[]>();

	PiClientsDataSetsMem() {
	}

	@Override
	public PiClientDataSet[] continueScan(long scanTime, boolean forward) {
		// Ignores the scan time and direction and returns every data set added so far.
		return PiClientDataSet.clasz.newArrayFrom(list);
	}

	@Override
	public void addAll(PiClientDataSet[] piClientDataSets) throws DataStoreException {
		Arguments.require.notNull(piClientDataSets);
		list.addAll(Arrays.asList(piClientDataSets));
		for (PiClientDataSet dataSet : piClientDataSets) {
			CollectionUtils.extend(blobs, dataSet, dataSet.getBlob());
		}
	}

	@Override
	public @Nullable FastBufferedInputStream createInputStream(PiClientDataSet dataSet) {
		Arguments.require.notNull(dataSet);
		byte[] bytes = blobs.get(dataSet);
		// A data set that was never added has no entry, so the caller receives null instead of a
		// stream.
		if (bytes == null) {
			return null;
		}
		else {
			return new FastByteArrayInputStream(bytes);
		}
	}

}
