/*
 * Holds the changeable identity of one time series: module instance, parameter, qualifier set,
 * location, and optional ensemble and ensemble member ids. Every setter, clear and copyFrom checks
 * the locked flag before changing anything, so after lock() the object no longer changes and
 * duplicate() returns the same instance instead of a copy. Each of those mutators also zeroes
 * cachedHashCode. hashCode() refills it lazily, and fastEquals() uses it to reject unequal ids
 * quickly before comparing fields one by one.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Duplicable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;

/**
 * This class contains the internal Delft-FEWS identifying information of a data
 * object. It comprises the module instance, location, parameter and qualifiers
 * that identify the data object. It also contains an optional ensemble and
 * ensemble member.
 */
public final class InternalId implements Duplicable<InternalId>, MemorySizeProvider, FastEquals<InternalId> {
    /**
     * Shared class descriptor, used here for shallow memory size and by InternalIds to grow its
     * backing array.
     */
    public static final Clasz<InternalId> clasz = Clasz.get(InternalId.class);

    @Nullable private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
    @Nullable private Parameter parameter = null;
    @Nullable private QualifierSet qualifierSet = null;
    @Nullable private Location location = null;
    @Nullable private String ensembleId = null;
    @Nullable private String ensembleMemberId = null;
    /**
     * Set only by lock() and never reset by any method shown, so locking is one-way.
     */
    private boolean locked = false;

    /**
     * Zero means not yet computed; hashCode() never stores zero as a result, so a filled cache is
     * always non-zero.
     */
    private int cachedHashCode = 0;

    public void clear() {
        // Checked before any field changes, so a locked id rejects the call without being partly
        // cleared.
        ExceptionUtils.illegalStateWhen(locked, "locked");
        moduleInstanceDescriptor = null;
        parameter = null;
        qualifierSet = null;
        location = null;
        ensembleId = null;
        ensembleMemberId = null;
        cachedHashCode = 0;
    }

    public void copyFrom(InternalId internalId) {
        ExceptionUtils.illegalStateWhen(locked, "locked");
        // Only references are assigned, so both ids share the same descriptor, parameter,
        // qualifier set and location objects; the source's locked flag is not carried over, and
        // the cache is reset rather than copied.
        moduleInstanceDescriptor = internalId.moduleInstanceDescriptor;
        parameter = internalId.parameter;
        qualifierSet = internalId.qualifierSet;
        location = internalId.location;
        ensembleId = internalId.ensembleId;
        ensembleMemberId = internalId.ensembleMemberId;
        cachedHashCode = 0;
    }

    public void copyFrom(FewsTimeSeriesHeader header) {
        ExceptionUtils.illegalStateWhen(locked, "locked");
        this.moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
        this.parameter = header.getParameter();
        this.qualifierSet = header.getQualifierSet();
        this.location = header.getLocation();
        this.ensembleId = header.getEnsembleId();
        this.ensembleMemberId = header.getEnsembleMemberId();
        cachedHashCode = 0;
    }

    @Nullable
    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    public void setModuleInstanceDescriptor(@Nullable ModuleInstanceDescriptor moduleInstanceDescriptor) {
        ExceptionUtils.illegalStateWhen(locked, "locked");
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        cachedHashCode = 0;
    }

    @Nullable
    public Parameter getParameter() {
        return parameter;
    }

    @Nullable
    public String getUnit() {
        // The unit comes from the parameter's group, so an id without a parameter has no unit.
        return parameter == null ? null : parameter.getGroup().getUnit();
    }

    public void setParameter(@Nullable Parameter parameter) {
        ExceptionUtils.illegalStateWhen(locked, "locked");
        this.parameter = parameter;
        cachedHashCode = 0;
    }

    @Nullable
    public QualifierSet getQualifierSet() {
        return qualifierSet;
    }

    public void setQualifierSet(@Nullable QualifierSet qualifierSet) {
        ExceptionUtils.illegalStateWhen(locked, "locked");
        this.qualifierSet = qualifierSet;
        cachedHashCode = 0;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    public void setLocation(@Nullable Location location) {
        ExceptionUtils.illegalStateWhen(locked, "locked");
        this.location = location;
        cachedHashCode = 0;
    }

    @Nullable
    public String getEnsembleId() {
        return ensembleId;
    }

    public void setEnsembleId(@Nullable String ensembleId) {
        ExceptionUtils.illegalStateWhen(locked, "locked");
        this.ensembleId = ensembleId;
        cachedHashCode = 0;
    }

    @Nullable
    public String getEnsembleMemberId() {
        return ensembleMemberId;
    }

    public void setEnsembleMemberId(@Nullable String ensembleMemberId) {
        ExceptionUtils.illegalStateWhen(locked, "locked");
        this.ensembleMemberId = ensembleMemberId;
        cachedHashCode = 0;
    }

    /**
     * There is no unlock, so callers must set all fields before locking; after this, duplicate()
     * returns this instance.
     */
    public void lock() {
        locked = true;
    }

    public boolean equals(@Nullable Object o) {
        return o instanceof InternalId && fastEquals((InternalId)o);
    }

    public boolean fastEquals(@Nullable InternalId internalId) {
        if (this == internalId) {
            return true;
        } else if (internalId == null) {
            return false;
        }

        // Cheap rejection: different hashes mean different ids, and each side computes its hash at
        // most once per change.
        if (hashCode() != internalId.hashCode()) {
            return false;
        }

        if (moduleInstanceDescriptor != null ? !moduleInstanceDescriptor.fastEquals(internalId.moduleInstanceDescriptor) : internalId.moduleInstanceDescriptor != null) {
            return false;
        }

        if (!TextUtils.equals(ensembleId, internalId.ensembleId)) {
            return false;
        }
        if (!TextUtils.equals(ensembleMemberId, internalId.ensembleMemberId)) {
            return false;
        }
        if (location != null ? !location.fastEquals(internalId.location) : internalId.location != null) {
            return false;
        }
        if (parameter != null ? !parameter.fastEquals(internalId.parameter) : internalId.parameter != null) {
            return false;
        }
        // The last comparison ignores the order of qualifiers within the two sets.
        return qualifierSet != null ? qualifierSet.equalsIgnoreOrder(internalId.qualifierSet) : internalId.qualifierSet == null;
    }

    @Override
    public int hashCode() {
        int hash = cachedHashCode;
        if (hash != 0) return hash;

        hash = moduleInstanceDescriptor != null ? moduleInstanceDescriptor.hashCode() : 0;
        hash = 31 * hash + (parameter != null ? parameter.hashCode() : 0);
        hash = 31 * hash + (qualifierSet != null ? qualifierSet.hashCode() : 0);
        hash = 31 * hash + (location != null ? location.hashCode() : 0);
        hash = 31 * hash + (ensembleId != null ? ensembleId.hashCode() : 0);
        hash = 31 * hash + (ensembleMemberId != null ? ensembleMemberId.hashCode() : 0);

        // A computed hash of zero, as when every field is null, is stored as 1 so that zero keeps
        // meaning not computed and later calls skip the recomputation.
        cachedHashCode = hash == 0 ? 1 : hash;

        return cachedHashCode;
    }

    public String toString() {
        StringJoiner joiner = StringJoiner.newSkipMissing(" ").add("internal id");
        joiner.format("moduleInstance:%s", moduleInstanceDescriptor == null ? null : moduleInstanceDescriptor.getId());
        joiner.format("parameter:%s", parameter == null ? null : parameter.getId());
        // A none qualifier set is printed as qualifiers:none, and the next line gives it a null id
        // just like a missing set, so its id entry is not used.
        joiner.addIf(qualifierSet != null && qualifierSet.isNone(), "qualifiers:none");
        joiner.format("qualifiers:%s", qualifierSet == null || qualifierSet.isNone() ? null : qualifierSet.getId());
        joiner.format("location:%s", location == null ? null : location.getId());
        joiner.format("ensemble:%s", ensembleId);
        joiner.format("ensembleMemberId:%s", ensembleMemberId);
        return joiner.toString();
    }

    public InternalId duplicate() {
        // A locked id cannot change, so sharing it is enough; the copy made for an unlocked id is
        // itself unlocked and starts with a zero cache that its own hashCode() fills.
        if (this.locked) return this;
        InternalId id = new InternalId();
        id.moduleInstanceDescriptor = this.moduleInstanceDescriptor;
        id.parameter = this.parameter;
        id.qualifierSet = this.qualifierSet;
        id.location = this.location;
        id.ensembleId = this.ensembleId;
        id.ensembleMemberId = this.ensembleMemberId;
        return id;
    }

    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Only the qualifier set and the two ensemble strings are added to the shallow size; the
        // module instance, parameter and location are not counted here.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(qualifierSet) + MemorySizeUtils.sizeOf(ensembleId) + MemorySizeUtils.sizeOf(ensembleMemberId);
    }

}
