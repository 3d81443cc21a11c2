/*
 * Represents a data set stored for a client, keyed by data set id and client id, which alone
 * decide its hash and fastEquals. Its bytes come either from an in-memory unsaved blob or from
 * PiClientDataSetsStorage through the blob handle, and getBlob prefers the in-memory copy. A
 * visible flag can change after construction and also loosens the check in markSaved.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

public final class PiClientDataSet extends Entry<PiClientDataSet> implements Expirable {
    public static final Clasz<PiClientDataSet> clasz = Clasz.get(PiClientDataSet.class);


    private final String dataSetId;
    private final String nodeId;
    private final String clientId;
    private final String description;
    private final long creationTime;
    private final long expiryTime;
    private boolean visible;
    private final PiClientDataSetsStorage storage;
    private final long blobHandle;


    private byte[] unsavedBlob = null;

    public PiClientDataSet(final String dataSetId, final String nodeId, final String clientId, final String description,
                           final long creationTime, final long expiryTime, final PiClientDataSetsStorage storage, long blobHandle, boolean visible) {
        // Only the data set id and client id feed the hash. Node, description and times do not, so
        // two entries that differ only in those collide and compare equal.
        super(Arguments.require.notNull(dataSetId).notNull(nodeId).notNull(clientId).notNull(description).notNull(storage).toSuper(calculateHashCode(dataSetId, clientId)));
        this.dataSetId = dataSetId;
        this.nodeId = nodeId;
        this.clientId = clientId;
        this.description = description;
        this.creationTime = creationTime;
        this.expiryTime = expiryTime;
        this.blobHandle = blobHandle;
        this.storage = storage;
        this.visible = visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return String.format("%s:%s", clientId, dataSetId);
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns the in-memory bytes when present. Otherwise it reads the whole stream from storage,
     * closes it through try-with-resources, and converts any failure to DataStoreException.
     */
    public byte[] getBlob() throws DataStoreException {
        if (this.unsavedBlob != null) {
            return ObjectUtils.unsafe(this.unsavedBlob);
        }
        try (final FastBufferedInputStream bufferedInputStream = this.storage.createInputStream(this)) {
            return bufferedInputStream.readAllBytes();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getBlobHandle() {
        return blobHandle;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Rejects the call only when there are no unsaved bytes and the data set is visible. An
     * invisible data set may be marked saved at any time.
     */
    public void markSaved() {
        ExceptionUtils.illegalStateWhen(unsavedBlob == null && visible);
        unsavedBlob = null;
    }

    @Override
    public boolean fastEquals(final @Nullable PiClientDataSet other) {
        if (this == other)
            return true;
        else if (other == null)
            return false;
        else if (!TextUtils.equals(clientId, other.clientId))
            return false;
        else
            return TextUtils.equals(dataSetId, other.dataSetId);
    }

    public static int calculateHashCode(final String dataSetId, final String clientId) {
        return hash(dataSetId, clientId);
    }

    /**
     * Returns 0 if this object was already counted. Otherwise it adds the shallow size, the
     * unsaved bytes, and the node, client and data set id strings.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(unsavedBlob) + MemorySizeUtils.sizeOf(nodeId) + MemorySizeUtils.sizeOf(clientId) + MemorySizeUtils.sizeOf(dataSetId);
    }
}
