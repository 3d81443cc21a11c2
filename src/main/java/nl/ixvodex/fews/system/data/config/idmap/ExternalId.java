package nl.ixvodex.fews.system.data.config.idmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class ExternalId implements Cloneable {

    private String parameterId = null;
    private String[] qualifierIds = StringArrayUtils.EMPTY_ARRAY;
    private String[] sortedQualifierIds  = StringArrayUtils.EMPTY_ARRAY;
    private boolean sortedQualifiersDirty = true;
    private int qualifierCount = 0;
    private String locationId = null;
    private String ensembleId = null;
    private int ensembleMemberIndex = -1;

    private transient boolean locked = false;
    private transient int cachedHashCode = 0;

    public ExternalId() {
    }

    public ExternalId(String parameterId, String locationId) {
        this.parameterId = parameterId;
        this.locationId = locationId;
    }


    public void clear() {
        if (locked) throw new IllegalStateException("locked");
        parameterId = null;
        Arrays.fill(qualifierIds, 0, qualifierCount, null);
        sortedQualifiersDirty = true;
        qualifierCount = 0;
        locationId = null;
        ensembleId = null;
        ensembleMemberIndex = -1;
        cachedHashCode = 0;
    }

    public void clearQualifiers() {
        if (locked) throw new IllegalStateException("locked");
        Arrays.fill(qualifierIds, 0, qualifierCount, null);
        sortedQualifiersDirty = true;
        qualifierCount = 0;
        cachedHashCode = 0;
    }

    public void copyFrom(TimeSeriesHeader header) {
        if (locked) throw new IllegalStateException("locked");
        parameterId = header.getParameterId();
        copyQualifiersFrom(header);
        locationId = header.getLocationId();
        ensembleId = header.getEnsembleId();
        ensembleMemberIndex = header.getEnsembleMemberIndex();
        cachedHashCode = 0;
    }

    public void copyFrom(ExternalId externalId) {
        if (externalId == null) throw new IllegalArgumentException("externalId == null");
        if (externalId == this) throw new IllegalArgumentException("externalId == this");
        if (locked) throw new IllegalStateException("locked");

        parameterId = externalId.parameterId;
        copyQualifiersFrom(externalId);
        locationId = externalId.locationId;
        ensembleId = externalId.ensembleId;
        ensembleMemberIndex = externalId.ensembleMemberIndex;
        cachedHashCode = 0;
    }

    public void copyQualifiersFrom(ExternalId externalId) {
        if (externalId == null) throw new IllegalArgumentException("externalId == null");
        if (locked) throw new IllegalStateException("locked");

        if (qualifierIds.length < externalId.qualifierCount) qualifierIds = new String[externalId.qualifierCount];
        if (!externalId.sortedQualifiersDirty && sortedQualifierIds.length < externalId.qualifierCount)
            sortedQualifierIds = new String[externalId.qualifierCount];
        int n = externalId.qualifierCount;
        for (int i = 0; i < n; i++) {
            qualifierIds[i] = externalId.qualifierIds[i];
            if (!externalId.sortedQualifiersDirty)
                sortedQualifierIds[i] = externalId.sortedQualifierIds[i];
        }
        for (int i = externalId.qualifierCount; i < qualifierCount; i++)
            qualifierIds[i] = null;
        sortedQualifiersDirty = externalId.sortedQualifiersDirty;
        qualifierCount = externalId.qualifierCount;
        cachedHashCode = 0;
    }

    public void copyQualifiersFrom(TimeSeriesHeader header) {
        if (header == null) throw new IllegalArgumentException("header == null");
        if (locked) throw new IllegalStateException("locked");

        if (qualifierIds.length < header.getQualifierCount())
            qualifierIds = new String[header.getQualifierCount()];
        int n = header.getQualifierCount();
        for (int i = 0; i < n; i++) {
            qualifierIds[i] = header.getQualifierId(i);
        }
        for (int i = header.getQualifierCount(); i < qualifierCount; i++)
            qualifierIds[i] = null;
        qualifierCount = header.getQualifierCount();
        sortedQualifiersDirty = true;
        cachedHashCode = 0;
    }

    public String getParameterId() {
        return parameterId;
    }

    public void setParameterId(String parameterId) {
        if (locked) throw new IllegalStateException("locked");
        this.parameterId = parameterId;
        cachedHashCode = 0;
    }

    public int getQualifierCount() {
        return qualifierCount;
    }

    public String getQualifierId(int index) {
        if (index >= qualifierCount) throw new IndexOutOfBoundsException("index >= qualifierCount");
        return qualifierIds[index];
    }

    public String[] getQualifierIds() {
        return StringArrayUtils.copyOfRange(qualifierIds, 0, qualifierCount);
    }

    public void addQualifierId(String qualifierId) {
        if (locked) throw new IllegalStateException("locked");
        if (qualifierId == null) return;
        if (qualifierId.trim().length() == 0) return;
        if (qualifierCount + 1 >= qualifierIds.length)
            qualifierIds = ObjectArrayUtils.resize(qualifierIds, qualifierCount + 1);
        qualifierIds[qualifierCount++] = qualifierId;
        sortedQualifiersDirty = true;
        cachedHashCode = 0;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        if (locked) throw new IllegalStateException("locked");
        this.locationId = locationId;
        cachedHashCode = 0;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public void setEnsembleId(String ensembleId) {
        if (locked) throw new IllegalStateException("locked");
        this.ensembleId = ensembleId;
        cachedHashCode = 0;
    }

    public int getEnsembleMemberIndex() {
        return ensembleMemberIndex;
    }

    public void setEnsembleMemberIndex(int ensembleMemberIndex) {
        if (locked) throw new IllegalStateException("locked");
        this.ensembleMemberIndex = ensembleMemberIndex;
        cachedHashCode = 0;

    }

    public void lock() {
        locked = true;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o) return false;
        if (hashCode() != o.hashCode()) return false;
        if (ExternalId.class != o.getClass()) return false;
        return equals((ExternalId) o);
    }

    public boolean equals(ExternalId o) {
        if (this == o) return true;
        if (null == o) return false;
        if (hashCode() != o.hashCode()) return false;
        if (this.ensembleMemberIndex != o.ensembleMemberIndex) return false;
        if (this.qualifierCount != o.qualifierCount) return false;
        if (!TextUtils.equals(this.ensembleId, o.ensembleId)) return false;
        if (!TextUtils.equals(this.locationId, o.locationId)) return false;
        if (!TextUtils.equals(this.parameterId, o.parameterId)) return false;
        checkSortedQualifiers();
        o.checkSortedQualifiers();
        if (!ObjectArrayUtils.equals(sortedQualifierIds, 0, qualifierCount, o.sortedQualifierIds, 0, o.qualifierCount))
            return false;
        return true;
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        checkSortedQualifiers();
        h = parameterId != null ? parameterId.hashCode() : 0;
        h = 31 * h + ObjectArrayUtils.hashCode(sortedQualifierIds, 0, qualifierCount);
        h = 31 * h + (locationId != null ? locationId.hashCode() : 0);
        h = 31 * h + (ensembleId != null ? ensembleId.hashCode() : 0);
        h = 31 * h + ensembleMemberIndex;

        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    public String toString() {
        List<String> res = new ArrayList<String>(6);
        res.add("external id");
        if (parameterId != null) res.add("parameter:" + parameterId);
        if (qualifierCount > 0) res.add("qualifiers:" + TextUtils.join(getQualifierIds(), '.'));
        if (locationId != null) res.add("location:" + locationId);
        if (ensembleId != null) res.add("ensemble:" + ensembleId);
        if (ensembleMemberIndex != -1) res.add("ensembleMemberIndex:" + ensembleMemberIndex);
        return TextUtils.join(res.toArray(), ' ', '\u0000');
    }

    public ExternalId clone() {
        ExternalId res = new ExternalId();
        res.parameterId = parameterId;
        res.qualifierCount = qualifierCount;
        res.qualifierIds = StringArrayUtils.copyOfRange(qualifierIds, 0, qualifierCount);
        res.sortedQualifierIds = sortedQualifiersDirty ? StringArrayUtils.EMPTY_ARRAY : StringArrayUtils.copyOfRange(sortedQualifierIds, 0, qualifierCount);
        res.sortedQualifiersDirty = sortedQualifiersDirty;
        res.locationId = locationId;
        res.ensembleId = ensembleId;
        res.ensembleMemberIndex = ensembleMemberIndex;
        return res;
    }

    private void checkSortedQualifiers() {
        if (!sortedQualifiersDirty)
            return; // nothing to do
        if (sortedQualifierIds.length < qualifierCount)
            sortedQualifierIds = new String[qualifierCount];
        System.arraycopy(qualifierIds, 0, sortedQualifierIds, 0, qualifierCount);
        Arrays.sort(sortedQualifierIds, 0, qualifierCount);
        sortedQualifiersDirty = false;
    }

}
