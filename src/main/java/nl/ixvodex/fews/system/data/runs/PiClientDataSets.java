/*
 * Keeps an in-memory, concurrently readable set of client data sets filled from
 * PiClientDataSetsStorage. Each refresh asks the storage to continue its scan and interns the
 * returned data sets into a ConcurrentEntrySet, recording the wall-clock time if any arrived.
 * Lookups by data set id and client id use the same hash that PiClientDataSet computes. The public
 * getters throw DataStoreException when no entry matches.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

@Deprecated
public final class PiClientDataSets implements ExtendedIterable<PiClientDataSet>, CollectionMemorySizeProvider {
    private static final Clasz<PiClientDataSets> clasz = Clasz.get(PiClientDataSets.class);

    private long lastModificationTime = 0;

    private final PiClientDataSetsStorage storage;
    private final ConcurrentEntrySet<PiClientDataSet> map = new ConcurrentEntrySet<>(PiClientDataSet.clasz);

    public PiClientDataSets(final PiClientDataSetsStorage storage) {
        Arguments.require.notNull(storage);
        this.storage = storage;
    }

    /**
     * full is passed as the storage's firstScan flag. Capacity is grown once for the whole batch
     * before interning. lastModificationTime moves only when the batch is non-empty, so an empty
     * scan leaves it unchanged.
     */
    void refresh(final long scanTime, final boolean full) throws Exception {
        final PiClientDataSet[] dataSets = storage.continueScan(scanTime, full);
        map.ensureCapacity(dataSets.length);
        for (final PiClientDataSet dataSet : dataSets)
            map.intern(dataSet);
        if (dataSets.length > 0) {
            lastModificationTime = System.currentTimeMillis();
        }
    }

    public long getLastModificationTime() {
        return lastModificationTime;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return -1;
    }

    /**
     * True only for visible data sets of the given client on the given node.
     */
    private static boolean applies(final PiClientDataSet dataSet, final String clientId, final String nodeId) {
        return dataSet.isVisible() && TextUtils.equals(dataSet.getClientId(), clientId) && TextUtils.equals(dataSet.getNodeId(), nodeId);
    }



    /**
     * A missing entry raises DataStoreException naming client:dataSetId instead of returning null.
     * getDescription and getCreationTime below do the same.
     */
    public byte[] getBlob(final String dataSetId, final String clientId) throws DataStoreException {
        final PiClientDataSet dataSet = get(dataSetId, clientId);
        if (dataSet == null) {
            throw new DataStoreException(String.format("DataSet %s:%s is not available", clientId, dataSetId));
        }

        return dataSet.getBlob();
    }


    public String getDescription(final String dataSetId, final String clientId) throws DataStoreException {
        final PiClientDataSet dataSet = get(dataSetId, clientId);
        if (dataSet == null) {
            throw new DataStoreException(String.format("DataSet %s:%s is not available", clientId, dataSetId));
        }

        return dataSet.getDescription();
    }


    public long getCreationTime(final String dataSetId, final String clientId) throws DataStoreException {
        final PiClientDataSet dataSet = get(dataSetId, clientId);
        if (dataSet == null) {
            throw new DataStoreException(String.format("DataSet %s:%s is not available", clientId, dataSetId));
        }

        return dataSet.getCreationTime();
    }

    /**
     * Locates the bucket by the hash from PiClientDataSet.calculateHashCode, then matches both the
     * data set id and the client id. Callers treat a null result as no match.
     */
    private PiClientDataSet get(final String dataSetId, final String clientId) {
        return map.get(PiClientDataSet.calculateHashCode(dataSetId, clientId), PiClientDataSet::getDataSetId, dataSetId, PiClientDataSet::getClientId, clientId);
    }

    @Override
    public Iterator<PiClientDataSet> iterator() {
        return map.iterator();
    }

    /**
     * Returns 0 if this collection was already counted. Otherwise it sums this object's and the
     * map's shallow sizes with each data set's own size.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        long result = clasz.getShallowMemorySize() + map.getShallowMemUsage();
        for (final PiClientDataSet piClientDataSet: map)
            result += piClientDataSet.getMemorySize();
        return result;
    }

    public Clasz<PiClientDataSet> getElementClasz() {
        return PiClientDataSet.clasz;
    }

}
