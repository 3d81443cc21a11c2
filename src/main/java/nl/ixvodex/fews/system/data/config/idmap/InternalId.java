/*
 * Mutable identifier of a series by parameter, qualifier set, location, ensemble id and ensemble
 * member index, used as a hash key in the id maps. Callers fill it through setters or copyFrom and
 * then lock() it; after locking, every setter, clear and copyFrom throw IllegalStateException, so
 * a key stored in a map cannot change under it. Each mutator of a field that takes part in
 * equality resets the cached hash code, which hashCode recomputes on demand. Equality and hash
 * code leave out the ensemble member id and the module instance descriptor.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;

public final class InternalId implements Cloneable {
    private Parameter parameter = null;
    /**
     * null means no qualifiers were given; QualifierSet.NONE is a separate value that equals,
     * hashCode and toString treat apart from null.
     */
    private QualifierSet qualifierSet = null;
    private Location location = null;
    private String ensembleId = null;
    /**
     * -1 means no member index.
     */
    private int ensembleMemberIndex = -1;
    /**
     * The id of the ensemble member (null when not set); not part of equals and hashCode, the maps
     * key members by index.
     */
    private String ensembleMemberId = null;
    /**
     * The module instance of the series (null when not set); not part of equals and hashCode, the
     * id maps do not map module instances.
     */
    private nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    /**
     * One-way: no method sets it back to false.
     */
    private boolean locked = false;

    /**
     * 0 means not computed; hashCode never stores 0.
     */
    private transient int cachedHashCode = 0;

    public void clear() {
        if (locked) throw new IllegalStateException("locked");
        parameter = null;
        qualifierSet = null;
        location = null;
        ensembleId = null;
        ensembleMemberIndex = -1;
        ensembleMemberId = null;
        moduleInstanceDescriptor = null;
        cachedHashCode = 0;
    }

    public void copyFrom(InternalId id) {
        if (locked) throw new IllegalStateException("locked");

        parameter = id.parameter;
        qualifierSet = id.qualifierSet;
        location = id.location;
        ensembleId = id.ensembleId;
        ensembleMemberIndex = id.ensembleMemberIndex;
        ensembleMemberId = id.ensembleMemberId;
        moduleInstanceDescriptor = id.moduleInstanceDescriptor;
        cachedHashCode = 0;
    }

    /**
     * Takes only the five fields used in equality from the header; the ensemble member id and
     * module instance descriptor keep their previous values.
     */
    public void copyFrom(FewsTimeSeriesHeader header) {
        if (locked) throw new IllegalStateException("locked");
        parameter = header.getParameter();
        qualifierSet = header.getQualifierSet();
        location = header.getLocation();
        ensembleId = header.getEnsembleId();
        ensembleMemberIndex = header.getEnsembleMemberIndex();
        cachedHashCode = 0;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        if (locked) throw new IllegalStateException("locked");
        this.parameter = parameter;
        cachedHashCode = 0;
    }

    public QualifierSet getQualifierSet() {
        return qualifierSet;
    }

    public void setQualifierSet(QualifierSet qualifierSet) {
        if (locked) throw new IllegalStateException("locked");
        this.qualifierSet = qualifierSet;
        cachedHashCode = 0;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        if (locked) throw new IllegalStateException("locked");
        this.location = location;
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

    public String getEnsembleMemberId() {
        return ensembleMemberId;
    }

    /**
     * Also sets the ensemble member index: the id when it is a whole number of 0 or more, -1
     * otherwise.
     */
    public void setEnsembleMemberId(String ensembleMemberId) {
        if (locked) throw new IllegalStateException("locked");
        this.ensembleMemberId = ensembleMemberId;
        int index = -1;
        // At most 9 digits keeps the value below Integer.MAX_VALUE so parseInt cannot overflow;
        // e.g. "007" gives 7, while "12a", "" and the ten-digit "1234567890" all give -1.
        if (ensembleMemberId != null && !ensembleMemberId.isEmpty() && ensembleMemberId.length() < 10 && ensembleMemberId.chars().allMatch(Character::isDigit))
            index = Integer.parseInt(ensembleMemberId);
        this.ensembleMemberIndex = index;
        cachedHashCode = 0;
    }

    public nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    public void setModuleInstanceDescriptor(nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (locked) throw new IllegalStateException("locked");
        // No hash reset here, as this field is outside equals and hashCode.
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
    }

    public void lock() {
        this.locked = true;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // The hash check runs before the class check, so o's own hashCode is called whatever type
        // o is; unequal hashes reject without comparing fields.
        if (hashCode() != o.hashCode()) return false;
        if (InternalId.class != o.getClass()) return false;

        return equals((InternalId)o);
    }

    public boolean equals(InternalId o) {
        if (this == o) return true;
        if (o == null) return false;

        if (hashCode() != o.hashCode()) return false;

        // The int index is compared first, then the string and object fields.
        if (ensembleMemberIndex != o.ensembleMemberIndex) return false;
        if (!TextUtils.equals(ensembleId, o.ensembleId)) return false;
        if (location != null ? !location.equals(o.location) : o.location != null) return false;
        if (parameter != null ? !parameter.equals(o.parameter) : o.parameter != null) return false;
        // Qualifier sets are compared ignoring order, so a set of a and b equals one of b and a.
        if (qualifierSet != null ? !qualifierSet.equalsIgnoreOrder(o.qualifierSet) : o.qualifierSet != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;
        h = parameter != null ? parameter.hashCode() : 0;
        h = 31 * h + (qualifierSet != null ? qualifierSet.hashCode() : 0);
        h = 31 * h + (location != null ? location.hashCode() : 0);
        h = 31 * h + (ensembleId != null ? ensembleId.hashCode() : 0);
        // Combines the five equality fields with the multiplier 31; e.g. an id with every field
        // null and index -1 gives 0 up to the last step and then -1.
        h = 31 * h + ensembleMemberIndex;
        // 0 is reserved for "not computed", so a real 0 is stored as 1.
        if (h == 0) h = 1;
        cachedHashCode = h;
        return h;
    }

    public String toString() {
        List<String> res = new ArrayList<String>(6);
        res.add("internal id");
        if (parameter != null)
            res.add("parameter:" + parameter.getId());
        if (qualifierSet != null) {
            // NONE prints as qualifiers:none instead of a set id.
            String s = qualifierSet == QualifierSet.NONE ? "qualifiers:none" : "qualifiers:" + qualifierSet.getId();
            res.add(s);
        }
        if (location != null)
            res.add("location:" + location.getId());
        if (ensembleId != null)
            res.add("ensemble:" + ensembleId);
        if (ensembleMemberIndex != -1)
            res.add("ensembleMemberIndex:" + ensembleMemberIndex);
        return TextUtils.join(res.toArray(), ' ', '\0');

    }

    public InternalId clone() {
        // A locked id cannot change, so the same instance is returned instead of a copy; the
        // result is then locked too, and any setter on it throws.
        if (locked) return this;
        // The copy starts unlocked with a hash cache of 0, so it can be edited and rehashed.
        InternalId res = new InternalId();
        res.parameter = parameter;
        res.qualifierSet = qualifierSet;
        res.location = location;
        res.ensembleId = ensembleId;
        res.ensembleMemberIndex = ensembleMemberIndex;
        res.ensembleMemberId = ensembleMemberId;
        res.moduleInstanceDescriptor = moduleInstanceDescriptor;
        return res;
    }
}
