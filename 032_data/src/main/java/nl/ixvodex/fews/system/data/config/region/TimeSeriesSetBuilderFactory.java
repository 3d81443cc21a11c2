/*
 * Interns location-independent time series sets and their optional fields, so equal builders share
 * one instance. create hands out builders tied to this factory, and a builder comes back through
 * getAnyLocationTimeSeriesSet(builder). That method first tries a lock-free lookup by a hash that
 * leaves out locations. On a miss it resolves the optional fields and, under the factory lock,
 * interns a new AnyLocation whose index argument is the current set size. The ensemble selection
 * map is passed to every new set and is counted, along with both interned sets, in getMemorySize.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.MemorySizeUtils;

public final class TimeSeriesSetBuilderFactory implements CollectionMemorySizeProvider {

    public static final Clasz<TimeSeriesSetBuilderFactory> clasz = Clasz.get(TimeSeriesSetBuilderFactory.class);

    /**
     * Each entry was created with the set size at that moment as its index, which the int overload
     * of getAnyLocationTimeSeriesSet searches for.
     */
    private final ConcurrentEntrySet<TimeSeriesSet.AnyLocation> set;
    /**
     * The same map instance goes to every AnyLocation this factory creates.
     */
    private final ConcurrentHashMap<EnsembleSelection, EnsembleSelection> ensembleSelections;
    private final ConcurrentEntrySet<TimeSeriesSet.OptionalFields> optionalFields;

    TimeSeriesSetBuilderFactory() {
        set = new ConcurrentEntrySet<>(TimeSeriesSet.AnyLocation.clasz);
        ensembleSelections = new ConcurrentHashMap<>();
        optionalFields = new ConcurrentEntrySet<>(TimeSeriesSet.OptionalFields.clasz);
    }

    public TimeSeriesSet.Builder create() {
        return new TimeSeriesSet.Builder(this);
    }

    /**
     * This is a linear scan over every interned set, so its cost grows with size(). When no set
     * has the index it returns the NONE sentinel, never null.
     */
    public TimeSeriesSet.AnyLocation getAnyLocationTimeSeriesSet(int index) {
        for (TimeSeriesSet.AnyLocation anyLocation : set) {
            if (anyLocation.getIndex() == index) {
                return anyLocation;
            }
        }
        return TimeSeriesSet.AnyLocation.NONE;
    }

    TimeSeriesSet.AnyLocation getAnyLocationTimeSeriesSet(TimeSeriesSet.Builder builder) {
        // The hash ignores locations, so appliesTo does the exact match among entries sharing that
        // hash.
        final TimeSeriesSet.AnyLocation anyLocationTimeSeriesSet = set.get(builder.calculateHashCodeWithoutLocations(), anyLocation -> anyLocation.appliesTo(builder));
        if (anyLocationTimeSeriesSet != null) {
            return anyLocationTimeSeriesSet;
        }
        // The optional fields are resolved before taking the lock; getOptionalFields takes the
        // same lock only when it must intern.
        TimeSeriesSet.OptionalFields optionalFields = getOptionalFields(builder);
        // Creation is serialized on the factory so two threads cannot read the same set.size() as
        // a new index. The value returned is whatever intern returns, not necessarily the object
        // just built.
        synchronized (this) {
            return set.intern(new TimeSeriesSet.AnyLocation(builder, ensembleSelections, optionalFields, set.size()));
        }
    }

    private TimeSeriesSet.OptionalFields getOptionalFields(TimeSeriesSet.Builder builder) {
        // All builders without optional fields share the NONE sentinel, so nothing is interned for
        // them.
        if (!builder.hasOptionalFields()) {
            return TimeSeriesSet.OptionalFields.NONE;
        }
        final TimeSeriesSet.OptionalFields optionalFields = this.optionalFields.get(builder.calculateOptionalFieldsHashcode(), timeSeriesSet -> timeSeriesSet.appliesTo(builder));
        if (optionalFields != null) {
            return optionalFields;
        }
        synchronized (this) {
            return this.optionalFields.intern(new TimeSeriesSet.OptionalFields(builder));
        }
    }

    @Override
    public long getMemorySize() {
        // When MemorySizeUtils reports this factory as already counted, it adds 0, so a factory
        // reached from several owners is not summed twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        long memorySize = clasz.getShallowMemorySize() +
                set.getShallowMemUsage();

        for (TimeSeriesSet.AnyLocation anyLocation : set) {
            memorySize += anyLocation.getMemorySize();
        }

        for (TimeSeriesSet.OptionalFields anyLocation : optionalFields) {
            memorySize += anyLocation.getMemorySize();
        }

        // The map's own shallow size is added separately from the deep sizes of its values.
        memorySize += MemorySizeUtils.getShallowSizeOf(ensembleSelections);

        for (EnsembleSelection ensembleSelections : ensembleSelections.values()) {
            memorySize += ensembleSelections.getMemorySize();
        }
        return memorySize;
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Deprecated
    public static TimeSeriesSetBuilderFactory createForUnitTest() {
        return new TimeSeriesSetBuilderFactory();
    }
}
