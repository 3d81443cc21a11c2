/*
 * Hashable key made of a client id and a data set id, both required to be non-null. Its hash code
 * is computed once and cached. toString joins the two ids as client:dataSet.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.TextUtils;

public final class PiClientDataSetsKey {

    private final String clientId;
    private final String dataSetId;
    /**
     * 0 means not yet computed, so a key whose real hash is 0 recomputes it on each call, which
     * gives the same value.
     */
    private int cachedHashCode = 0;

    PiClientDataSetsKey(String clientId, String dataSetId) {
        if (clientId == null) throw new IllegalArgumentException("clientId == null");
        if (dataSetId == null) throw new IllegalArgumentException("dataSetId == null");
        this.clientId = clientId;
        this.dataSetId = dataSetId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // The cached hash codes are compared first as a cheap reject before the two strings are
        // compared.
        if (hashCode() != o.hashCode()) return false;
        if (!(o instanceof PiClientDataSetsKey)) return false;
        final PiClientDataSetsKey key = (PiClientDataSetsKey) o;
        if (!TextUtils.equals(clientId, key.clientId)) return false;
        return TextUtils.equals(dataSetId, key.dataSetId);
    }

    @Override
    public int hashCode() {
        if (cachedHashCode==0)
            cachedHashCode = 29 * clientId.hashCode() + dataSetId.hashCode();
        return cachedHashCode;
    }


    public String getClientId() {
        return clientId;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    @Override
    public String toString() {
        return String.format("%s:%s", clientId, dataSetId);
    }
}
