/*
 * Holds an ordered, growable list of time series headers in an array plus a separate size count,
 * and offers adding, deduplication, filtering, per-header derived copies and aggregate queries
 * over them. Every loop stops at size, so spare slots past it are ignored by queries, equality and
 * hashing. The "common" queries return the first header's value only when every header agrees, and
 * null otherwise or when empty. Copy methods map each header into a fresh list and leave this one
 * unchanged. NONE is a shared empty instance recognised by identity in isNone and toString.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public final class FewsTimeSeriesHeaders
    implements MemorySizeProvider, UnmodifiableList<FewsTimeSeriesHeader>, None,
               FastEquals<FewsTimeSeriesHeaders> {

    /**********************************************************
     *            Clasz, none and constructor                 *
     **********************************************************/
    public static final Clasz<FewsTimeSeriesHeaders> clasz = Clasz.get(FewsTimeSeriesHeaders.class);
    /**
     * Shared empty instance; adding to it would change it for every holder, so it should only be
     * read.
     */
    public static final FewsTimeSeriesHeaders NONE = new FewsTimeSeriesHeaders();

    @NoneConstructor(ReferencesOtherNones.NO)
    private FewsTimeSeriesHeaders() {
        // Starts with an empty array; the first add grows it through ensureCapacity.
        this.array = Clasz.get(FewsTimeSeriesHeader.class).emptyArray();
    }

    public FewsTimeSeriesHeaders(final int capacity) {
        // Capacity only reserves slots; size stays 0 until headers are added.
        this.array = FewsTimeSeriesHeader.clasz.newArray(capacity);
    }

    public FewsTimeSeriesHeaders(final FewsTimeSeriesHeader header) {
        Arguments.require.notNull(header);
        // Exactly one slot, so the add below fits without growing.
        this.array = new FewsTimeSeriesHeader[1];
        add(header);
    }

    public FewsTimeSeriesHeaders(final Collection<FewsTimeSeriesHeader> collection) {
        // Size comes from the collection, so the built array must hold exactly its elements in
        // slots 0 to size-1.
        this.size = collection.size();
        this.array = FewsTimeSeriesHeader.clasz.newArrayFrom(collection);
    }

    public FewsTimeSeriesHeaders(final ArrayBuilder<FewsTimeSeriesHeader> builder) {
        this.size = builder.size();
        this.array = builder.build();
    }

    /**
     * Size is the full array length, so every slot must already hold a header; a null slot would
     * fail later in any loop that calls a header method.
     */
    public FewsTimeSeriesHeaders(final FewsTimeSeriesHeader[] array) {
        this.array = ObjectUtils.unsafe(array);
        this.size = array.length;
    }

    public void add(final FewsTimeSeriesHeader[] headers) {
        // Grows once for the whole batch, so the loop below never resizes; each element is still
        // null-checked by add(header).
        ensureCapacity(size + headers.length);
        for (FewsTimeSeriesHeader header : headers) add(header);
    }

    public void add(final FewsTimeSeriesHeader header) {
        Arguments.require.notNull(header);
        // Makes room before writing, then stores at the old size and increments it, keeping
        // headers in insertion order.
        ensureCapacity(size + 1);
        array[size++] = header;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public FewsTimeSeriesHeader get(final int index) {
        // The bounds check uses size, not the array length, so spare capacity slots cannot be
        // read.
        Arguments.require.inRange(0, size - 1, index);
        return array[index];
    }

    /**
     * Keeps only the first header for each combination of time series group, module instance and ensemble member.
     * Headers without a time series group are always kept.
     */
    public void removeDuplicateTimeSeries() {
        // Compacts the array in place: readCount scans every header, writeCount marks where the
        // next kept header goes, and writeCount never passes readCount, so no unread header is
        // overwritten.
        final TimeSeriesKeys moduleInstances = new TimeSeriesKeys();
        final FewsTimeSeriesHeader[] a = this.array;
        final int size = this.size;
        int writeCount = 0;
        for (int readCount = 0; readCount < size; readCount++) {
            final FewsTimeSeriesHeader header = a[readCount];
            // A header whose set spans several module instances without a single descriptor gets
            // the shared key "*", so all such headers collide with each other instead of with a
            // real instance id.
            final String moduleInstance = header.getModuleInstanceDescriptor().getPersistentId();
            // a header spanning multiple module instances gets one shared key
            final String moduleInstanceKey = header.getTimeSeriesSet().isModuleInstance() &&
                                             header.getModuleInstanceDescriptor().isNone()
                                                 ? "*"
                                                 : moduleInstance;
            if (header.getTimeSeriesSet().isModuleInstance() && header.getModuleInstanceDescriptor().isNone()) {
                assert header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1;
            }
            final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
            // Headers without a group are always kept; otherwise TimeSeriesKeys.add decides, and
            // its result is taken as true for the first (group, key, member) combination only.
            // Example: A(g1,m1,main), B(g1,m1,main), C(no group) leaves A and C, size 2.
            final boolean unique = timeSeriesGroup == null ||
                                   moduleInstances.add(timeSeriesGroup, moduleInstanceKey, header.getEnsembleMember());
            if (unique) {
                // Skips the self-assignment while nothing has been dropped yet.
                if (readCount != writeCount) a[writeCount] = header;
                writeCount++;
            }
        }
        // Clears the tail so dropped headers are not kept reachable through spare slots.
        for (int i = writeCount; i < size; i++) a[i] = null;
        this.size = writeCount;
    }

    public FewsTimeSeriesHeaders getForTimeSeriesType(final TimeSeriesType type) {
        final FewsTimeSeriesHeader[] a = array;
        final ArrayBuilder<FewsTimeSeriesHeader> builder = FewsTimeSeriesHeader.clasz.newArrayBuilder();
        final int size = this.size;
        // Compares types by identity, as enum constants; order of the matching headers is
        // preserved.
        for (int i = 0; i < size; i++) if (a[i].getTimeSeriesType() == type) builder.add(a[i]);
        return new FewsTimeSeriesHeaders(builder);
    }

    public TimeSeriesSets getTimeSeriesSets() {
        // LinkedHashSet drops repeated sets while keeping first-seen order.
        final Set<TimeSeriesSet> set = new LinkedHashSet<>();
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++) set.add(a[i].getTimeSeriesSet());
        return new TimeSeriesSets(set);
    }

    public Locations getLocations() {
        // Empty gives Location.NONE and one header gives that header's own location, skipping list
        // building.
        if (isEmpty()) return Location.NONE;
        if (size() == 1) return get(0).getLocation();

        final Locations locations = get(0).getTimeSeriesSet().getOriginalLocations();
        // If the headers' locations match the first set's original locations one for one, that
        // existing list is returned as is.
        if (locationsEquals(locations)) return locations;
        final IntSet indices = new IntSet();
        // Otherwise keeps header locations in order, skipping any whose index was already seen:
        // locations with indices 4, 7, 4 give a list of the first two.
        Location[] array
            = Location.clasz.newArrayFromMappedWhere(this, FewsTimeSeriesHeader::getLocation,
                                                     location -> indices.add(location.getIndex()));
        return LocationUtils.getCachedList(array);
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        // Empty and single-header cases return a descriptor directly instead of building a list.
        if (isEmpty()) return ModuleInstanceDescriptor.NONE;
        if (size() == 1) return get(0).getModuleInstanceDescriptor();
        final FewsTimeSeriesHeader[] a = array;
        // LinkedHashSet removes repeated descriptors while keeping first-seen order.
        final Set<ModuleInstanceDescriptor> set = new LinkedHashSet<>(size());
        final int size = this.size;
        for (int i = 0; i < size; i++) set.add(a[i].getModuleInstanceDescriptor());
        return ModuleInstanceUtils.asList(set);
    }

    private boolean locationsEquals(final Locations locations) {
        if (size() != locations.size()) return false;
        // Compares by reference and by position, so the same locations in another order do not
        // match.
        for (int i = 0, size = size(); i < size; i++) if (get(i).getLocation() != locations.get(i)) return false;
        return true;
    }

    @Override
    public boolean contains(final FewsTimeSeriesHeader header) {
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        // Matches by reference, not equals, so an equal but distinct header is not found.
        for (int i = 0; i < size; i++) if (a[i] == header) return true;
        return false;
    }

    public boolean containsAll(final FewsTimeSeriesHeaders headers) {
        // Returns true for an empty argument; order and repeats in the argument do not matter.
        for (int i = 0; i < headers.size; i++) if (!contains(headers.get(i))) return false;
        return true;
    }

    SystemActivityDescriptor[] getSingleSystemActivityDescriptors() {
        final Set<SystemActivityDescriptor> descriptors = new LinkedHashSet<>();
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++) {
            // Headers whose descriptor is none are left out; the set keeps one entry per
            // descriptor in first-seen order.
            final SystemActivityDescriptor descriptor = a[i].getSingleSystemActivityDescriptor();
            if (!descriptor.isNone()) descriptors.add(descriptor);
        }
        return SystemActivityDescriptor.clasz.newArrayFrom(descriptors);
    }


    /**********************************************************
     *                     Headers utils                      *
     **********************************************************/

    public FewsTimeSeriesHeaders createCopyNewViewPeriod(final Period viewPeriod) {
        // Builds a new list with one mapped header per header; this list is not changed.
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, header -> header.createCopyNewViewPeriod(viewPeriod)));
    }

    public FewsTimeSeriesHeaders createCopyNewReadWriteMode(final TimeSeriesReadWriteMode readWriteMode) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, header -> header.createForReadWriteMode(readWriteMode)));
    }

    public FewsTimeSeriesHeaders createCopyNewYearTag(final int yearTag) {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, header -> header.createCopyNewYearTag(yearTag)));
    }

    public void add(final FewsTimeSeriesHeaders otherHeaders) {
        // Appends every header of the other list in its order, each null-checked by add(header).
        otherHeaders.forEach(header -> add(header));
    }

    public <E extends Throwable> void add(final FewsTimeSeriesHeaders otherHeaders, final Predicate<FewsTimeSeriesHeader, E> predicate) throws E {
        // Appends only the headers the predicate accepts; an exception from the predicate
        // propagates after any earlier headers were already added.
        otherHeaders.forEachWhere(predicate, header -> add(header));
    }

    public void ensureCapacity(final int minCapacity) {
        // The array field is replaced by the returned array, so no earlier reference to it should
        // be kept.
        array = FewsTimeSeriesHeader.clasz.ensureCapacity(array, size, minCapacity);
    }

    public void clear() {
        // Nulls only the used range so removed headers are not kept reachable; capacity is kept
        // for reuse.
        Arrays.fill(array, 0, size, null);
        size = 0;
    }


    /**********************************************************
     *            Aggregation over all headers                *
     **********************************************************/

    boolean hasSingleUnit() {
        // No headers counts as a single unit.
        if (size == 0) return true;
        final FewsTimeSeriesHeader[] a = array;
        final String unit = a[0].getUnit();
        final int size = this.size;
        // TextUtils.equals is used for unit text rather than calling equals on a header's unit.
        for (int i = 1; i < size; i++) if (!TextUtils.equals(a[i].getUnit(), unit)) return false;
        return true;
    }

    public boolean hasDuplicateLocations() {
        final Set<Location> set = new HashSet<>(size());
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++)
            if (!set.add(a[i].getLocation())) return true;
        return false;
    }

    public @Nullable TimeStep getCommonTimeStep() {
        // Empty gives null, the same as when time steps differ.
        if (size == 0) return null;
        final FewsTimeSeriesHeader[] a = array;
        final TimeStep timeStep = a[0].getTimeStep();
        final int size = this.size;
        for (int i = 1; i < size; i++)
            if (!timeStep.equals(a[i].getTimeStep())) return null;
        return timeStep;
    }


    public @Nullable Parameter getCommonParameter() {
        if (size == 0) return null;
        final FewsTimeSeriesHeader[] a = array;
        final Parameter parameter = a[0].getParameter();
        final int size = this.size;
        for (int i = 1; i < size; i++)
            if (!parameter.fastEquals(a[i].getParameter())) return null;
        return parameter;
    }

    public @Nullable Location getCommonLocation() {
        if (size == 0) return null;
        final FewsTimeSeriesHeader[] a = array;
        final Location location = a[0].getLocation();
        final int size = this.size;
        for (int i = 1; i < size; i++)
            if (!location.fastEquals(a[i].getLocation())) return null;
        return location;
    }

    public @Nullable QualifierSet getCommonQualifierSet() {
        if (size == 0) return null;
        final FewsTimeSeriesHeader[] a = array;
        final QualifierSet qualifierSet = a[0].getQualifierSet();
        final int size = this.size;
        for (int i = 1; i < size; i++)
            if (!qualifierSet.fastEquals(a[i].getQualifierSet())) return null;
        return qualifierSet;
    }

    public Qualifiers getCommonQualifiers() {
        // Counts every qualifier over all headers; a qualifier counted size times is taken to
        // appear in every header, assuming a qualifier set holds each qualifier once.
        if (size == 0) return Qualifier.NONE;
    	final ObjectCounter<Qualifier> counter = Qualifier.clasz.newCounter(4);
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++) {
            final QualifierSet qualifierSet = a[i].getQualifierSet();
            qualifierSet.forEach(counter::increment);
        }

        final UniqueList<Qualifier> uniqueObjects = counter.getUniqueObjects();
        int count = 0;

        Qualifier[] commonQualifiers = Qualifier.clasz.newArray(uniqueObjects.size());
        for (int i = 0, uniqueObjectsSize = uniqueObjects.size(); i < uniqueObjectsSize; i++) {
            Qualifier qualifier = uniqueObjects.get(i);
            // Example: three headers with q1 in all and q2 in two give counts 3 and 2, so only q1
            // is kept; results follow the counter's order of first appearance.
            if (counter.count(qualifier)==size) commonQualifiers[count++] = qualifier;
        }
        
        // Only the first count slots hold qualifiers, so the range limits the list to them.
        return QualifierUtils.asList(commonQualifiers, 0, count);
    }

    public @Nullable ModuleInstanceDescriptor getCommonModuleInstanceDescriptor() {
        if (size == 0) return null;
        final FewsTimeSeriesHeader[] a = array;
        final ModuleInstanceDescriptor moduleInstanceDescriptor = a[0].getModuleInstanceDescriptor();
        final int size = this.size;
        for (int i = 1; i < size; i++)
            if (!moduleInstanceDescriptor.fastEquals(a[i].getModuleInstanceDescriptor())) return null;
        return moduleInstanceDescriptor;
    }

    public int getMaxQualifierCount() {
        // The empty case returns 0 instead of calling getMax.
        return size == 0 ? 0 : getMax(header -> header.getQualifierSet().size());
    }


    public long getMaxMinTimeStepMillis() {
        // Empty returns 1, not 0.
        if (size == 0) return 1;
        final FewsTimeSeriesHeader[] a = array;
        // Keeps the largest minimum step: headers with 60000 ms and 3600000 ms minimum steps give
        // 3600000.
        long maxTimeStepMillis = a[0].getTimeStep().getMinimumStepMillis();
        final int size = this.size;
        for (int i = 1; i < size; i++) {
            long aTimeStepMillis = a[i].getTimeStep().getMinimumStepMillis();
            if (aTimeStepMillis > maxTimeStepMillis) maxTimeStepMillis = aTimeStepMillis;
        }
        return maxTimeStepMillis;
    }

    boolean containsRegularTimeStep() {
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++) if (a[i].getTimeStep().isRegular()) return true;
        return false;
    }

    public boolean containsTimeSeriesType(final TimeSeriesType type) {
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++) if (a[i].getTimeSeriesType() == type) return true;
        return false;
    }

    public boolean containsOnlyTimeSeriesType(final TimeSeriesType type) {
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++) if (a[i].getTimeSeriesType() != type) return false;
        return true;
    }

    public boolean containsAnyEnsembleMember() {
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        // Any member other than MAIN, compared by reference, counts as an ensemble member.
        for (int i = 0; i < size; i++) if (a[i].getEnsembleMember() != EnsembleMember.MAIN) return true;
        return false;
    }

    public boolean containsDatumParameter() {
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++) if (a[i].hasDatumParameter()) return true;
        return false;
    }

    public FewsTimeSeriesHeaders createForPostProcessingType(final CoveragePostProcessing postProcessing) {
        // Each header is mapped through the static helper below into a new list.
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, header -> createForPostProcessingType(header, postProcessing)));
    }

    public <E extends Throwable> FewsTimeSeriesHeaders map(final Function<FewsTimeSeriesHeader, FewsTimeSeriesHeader, E> mapper) throws E {
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(this, mapper));
    }

    private static @Nullable FewsTimeSeriesHeader createForPostProcessingType(final FewsTimeSeriesHeader header,
                                                                              final CoveragePostProcessing postProcessing) {
        // Non-vertical-profile processing is applied to the header unchanged.
        if (!postProcessing.getType().isVerticalProfile()) {
            return header.createForPostProcessingType(postProcessing);
        }

        final Location parentLocation = header.getLocation().getParentLocation();
        // A vertical profile needs a parent location; without one no header is produced and null
        // is returned.
        if (parentLocation.isNone()) return null;

        // Moves the header onto its parent location, with its time series set rebuilt for that
        // location, before applying the processing.
        return header
            .createCopyNewTimeSeriesSetAndLocation(header.getTimeSeriesSet().createForLocation(parentLocation),
                                                   parentLocation, parentLocation)
            .createForPostProcessingType(postProcessing);
    }


    /**********************************************************
     *                      Utilities                         *
     **********************************************************/

    public static FewsTimeSeriesHeaders getHeaders(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        // Empty input returns the shared NONE rather than a new list.
        return timeSeriesArrays.isEmpty() ? NONE
                                          : new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.newArrayFromMapped(timeSeriesArrays, TimeSeriesArray::getHeader));
    }

    public boolean containsExternalForecast() {
        // True when at least one header is an external forecast.
        return anyMatch(e -> e.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING);
    }

    public long getLatestExternalForecastTime() {
        return getLongMax(FewsTimeSeriesHeader::getExternalForecastTime);
    }

    public long[] getUniqueExternalForecastTimes() {
        final TimeSet result = new TimeSet();
        result.add(Long.MIN_VALUE);
        // result::add is used as the keep test, so each time is taken once; seeding the set with
        // Long.MIN_VALUE means headers reporting that value are left out too.
        return toLongArray(FewsTimeSeriesHeader::getExternalForecastTime, result::add);
    }

    public long[] getUniqueSimulatedForecastTimes() {
        final TimeSet result = new TimeSet();
        result.add(Long.MIN_VALUE);
        // Same seeding as above, applied to simulated forecast times.
        return toLongArray(FewsTimeSeriesHeader::getSimulatedForecastTime, result::add);
    }

    public long getLatestForecastTime() {
        return getLongMax(FewsTimeSeriesHeader::getForecastTime);
    }

    @Override
    public long getMemorySize() {
        // A list already counted in the current measurement adds 0, so shared lists are not
        // counted twice; otherwise its own size plus every header's.
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize() + getSum(FewsTimeSeriesHeader::getMemorySize);
    }

    public Set<TimeSeriesGroup> getTimeSeriesGroups() {
        final Set<TimeSeriesGroup> result = new HashSet<>();
        final FewsTimeSeriesHeader[] a = array;
        final int size = this.size;
        for (int i = 0; i < size; i++) {
            TimeSeriesGroup timeSeriesGroup = a[i].getTimeSeriesGroup();
            // Headers without a group are skipped; the HashSet keeps no order.
            if (timeSeriesGroup!=null) result.add(timeSeriesGroup);
        }
        return result;
    }

    public void sort(final Comparator<FewsTimeSeriesHeader> c) {
        // Sorts only the used range, so spare null slots never reach the comparator.
        Arrays.sort(array, 0, size, c);
    }

    public <E extends Throwable> FewsTimeSeriesHeaders filterIfNeeded(Predicate<FewsTimeSeriesHeader, E> filter) throws E {
        Arguments.require.notNull(filter);
        // The filter runs once to count and again to copy, so it must give the same answer for a
        // header both times.
        final int numToCopy = count(filter);
        // When every header passes, this same list is returned, not a copy, so later changes to
        // either affect both.
        if (numToCopy == size) return this;
        final FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(numToCopy);
        final FewsTimeSeriesHeader[] a = array; final int s = size;
        for (int i = 0; i < s; i++) {
            final FewsTimeSeriesHeader header = a[i];
            if (filter.test(header)) result.add(header);
        }
        return result;
    }


    /**********************************************************
     *                        Fields                          *
     **********************************************************/

    private FewsTimeSeriesHeader[] array;
    /**
     * Number of used slots in array; slots from size up are spare capacity.
     */
    private int size;


    /**********************************************************
     *           String, hashCode and equals                  *
     **********************************************************/

    @Override
    public String toString() {
        // Gives only the size, or NONE for the shared instance.
        return this == NONE ? "NONE" : String.format("size=%d", size);
    }

    @Override
    public int hashCode() {
        // Hashes only the used range, so two lists with equal headers but different capacity hash
        // alike, matching fastEquals.
        return Arrays.hashCode(FewsTimeSeriesHeader.clasz.copyOfArrayRange(array, 0, size));
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        // Defers to fastEquals, so only another FewsTimeSeriesHeaders can be equal.
        return obj instanceof FewsTimeSeriesHeaders && fastEquals((FewsTimeSeriesHeaders) obj);
    }

    @Override
    public boolean fastEquals(@Nullable final FewsTimeSeriesHeaders other) {
        if (this == other) return true;
        if (other == null) return false;
        // Lists of different size are unequal; after that, headers are compared pairwise with
        // equals in order.
        if (other.size != size) return false;
        for (int i = 0; i < size; i++)
            if (!Objects.equals(other.array[i], array[i])) return false;
        return true;
    }


    @Override
    public boolean isNone() {
        // Identity check, so an empty list built another way is not none.
        return this == NONE;
    }
}
