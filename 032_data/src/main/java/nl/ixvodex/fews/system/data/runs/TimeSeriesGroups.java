/*
 * Keeps the registry of resolved time series groups: singular groups for one parameter, qualifier
 * set and location, and plural groups whose members are the singulars for every combination of
 * their id lists. Lookups go through get, which checks version stamps held on locations and
 * parameters before hashing. Unresolved groups are added under the instance lock, which
 * canonicalises their shared fields and ids, expands plurals into member singulars and hands out
 * an integer index, reusing indices freed by removed plurals. The write and read pair stores the
 * groups selected by a row cache index map as a binary image: a sorted string pool, qualifier set
 * ids, id sequences, shared fields, then singulars before plurals, with id runs stored as deltas
 * that are compressed when that is smaller. Version counters are bumped as groups are added, read,
 * removed or cleared, so stamps taken against an older version go stale.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DataFormatException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.ResolvedSingularTimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.SharedFields;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup.TimeSeriesGroupFilter;
import nl.ixvodex.fews.system.data.tables.CacheFileUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.system.data.config.region.IdsCompressUtils.isPacked;
import static nl.ixvodex.fews.system.data.tables.InvalidEncodedAggregationPeriodFixer.fix;
import static nl.ixvodex.util.ExceptionUtils.illegalStateWhen;
import static nl.ixvodex.util.ExceptionUtils.ioExceptionWhen;
import static nl.ixvodex.util.MemorySizeUtils.REFERENCE_SIZE;
import static nl.ixvodex.util.MemorySizeUtils.isAlreadyCounted;
import static nl.ixvodex.util.NumberType.INT32;
import static nl.ixvodex.util.TextUtils.intern;
import static nl.ixvodex.util.TextUtils.internEquals;
import static nl.ixvodex.util.ThreadUtils.checkInterrupted;

/**
 * A collection of existing TimeSeriesGroups that allows for easy lookup of every existing TimeSeriesGroup.
 */
public final class TimeSeriesGroups implements MemorySizeProvider, IdentityKeyProvider
{

    /**
     * Type descriptor of this class, used for its shallow memory size in getMemorySize.
     */
    private static final Clasz<TimeSeriesGroups> clasz = Clasz.get(TimeSeriesGroups.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Splits the int space used to reference ids in the binary image: values at or above this
     * offset are qualifier set ids (value minus offset), 0 up to the offset are string pool
     * positions, -1 is null, and -2 and below are id sequences (index = -value - 2).
     */
    private static final int QUALIFIER_SET_ID_OFFSET = 1073741823;

    /**
     * Taken once per instance from IdentityKey.next and returned unchanged by getIdentityKey.
     */
    private final long identityKey = IdentityKey.next();

    /**
     * Qualifier set ids of singular rating curve groups, filled by add and by read and handed out
     * as a copy by getRatingCurveQualifiersIds.
     */
    private final UniqueList<CharSequence> ratingCurveQualifierSetIds = Clasz.charSequences.newUniqueList();
    /**
     * Interned qualifier set ids in use by registered groups; each carries an index, assigned from
     * the set size when interned and renumbered by sortUniqueQualifierIds.
     */
    private final ConcurrentExtendOnlyHashSet<QualifierSetId> uniqueQualifierSetIds = new ConcurrentExtendOnlyHashSet<>(QualifierSetId.clasz);
    /**
     * Qualifier ids that appear as a plain String qualifier set id on a singular group;
     * getQualifierSetsThatContainAll matches single qualifier queries against them.
     */
    private final UniqueList<String> standaloneUsedQualifierIds = Clasz.strings.newUniqueList();
    /**
     * Interned id sequences referenced by groups, numbered from the set size on intern; rebuilt
     * from the live plurals by compact and replaced by read.
     */
    private final ConcurrentExtendOnlyHashSet<IdSequence> uniqueIdSequences = new ConcurrentExtendOnlyHashSet<>(IdSequence.clasz);
    /**
     * Canonical shared fields; every resolved group refers to an instance from this list. Read
     * appends to it and resolves shared field references by list position.
     */
    private final UniqueList<TimeSeriesGroup.SharedFields> sharedFields = TimeSeriesGroup.SharedFields.clasz.newUniqueList(100);

    /**
     * Singular and plural groups live in separate sets, both looked up with a filter's hashCode as
     * the hash.
     */
    private final ConcurrentEntrySet<TimeSeriesGroup> singulars = new ConcurrentEntrySet<>(TimeSeriesGroup.clasz);
    private final ConcurrentEntrySet<TimeSeriesGroup> plurals = new ConcurrentEntrySet<>(TimeSeriesGroup.clasz);

    /**
     * Indices released by removePlural or left as holes after read; getFreeIndex takes from here
     * before handing out a fresh index.
     */
    private final IntSet freeIndices = new IntSet();
    /**
     * Next never-used group index, so every assigned index is below it; it is also the length of
     * the arrays built by toArray and readGroups.
     */
    private final AtomicInteger newIndex = new AtomicInteger();
    /**
     * Number of registered groups; add and read keep it equal to singulars plus plurals,
     * removePlural decrements it.
     */
    private final AtomicInteger size = new AtomicInteger();

    /**
     * Scratch buffers for delta-encoded int runs, grown together by ensureCapacityBuffers and
     * never shrunk. They are used only from the synchronized read and write paths.
     */
    private int[] intBuffer = Clasz.ints.emptyArray();
    private byte[] byteBuffer = Clasz.bytes.emptyArray();
    private byte[] compressBuffer = Clasz.bytes.emptyArray();

    /**
     * Estimated bytes held by removed plurals: back references and id sequences. removePlural adds
     * to it and compact resets it to zero.
     */
    private volatile long unusedPluralReferenceMemorySize = 0L;
    /**
     * Singular version is bumped on each singular add, on read and on clear; get and
     * isModifierProbablyAvailable use it as a stamp for remembered misses. Plural version is
     * bumped on plural add, removal and clear.
     */
    private final AtomicInteger singularVersion = new AtomicInteger(0);
    private final AtomicLong pluralVersion = new AtomicLong(0);

    /**
     * Set once any singular modifier group registers, together with its parameter id (or "none"),
     * so modifier lookups can be skipped without hashing.
     */
    private volatile boolean anyModifierAvailable = false;
    private final Set<String> modifierParameterIds = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Results of getQualifierSetsThatContainAll per argument; cleared whenever a singular with a
     * qualifier set id registers, because that can change the answer.
     */
    private final Cache<CharSequence, CharSequence[]> matchingQualifierSetsCache = new Cache<>();

    /**
     * Calls clear so every field starts from the same state as after a reset, which leaves both
     * version counters at 1.
     */
    public TimeSeriesGroups() {
        clear();
    }

    /**
     * Collects every singular equal to the filter under its hash; plurals are not searched.
     */
    public void getAll(final TimeSeriesGroupFilter filter, final ArrayBuilder<TimeSeriesGroup> builder) {
        singulars.getAll(filter.hashCode(), filter, builder);
    }

    /**
     * Exposes the live singular set for iteration rather than a copy.
     */
    public Iterable<TimeSeriesGroup> singulars() {
        return ObjectUtils.unsafe(singulars);
    }

    /**
     * Finds the registered group equal to the filter, or null. Singulars are tried first and
     * plurals only when the filter has no time series set; two version-stamped shortcuts return
     * null without hashing when a prior lookup missed and no singular has been added since.
     */
    @Nullable
    public TimeSeriesGroup get(final TimeSeriesGroupFilter filter)
    {
        // For modifier filters, bail out early when no registered singular modifier could match.
        if (filter.isModifier() && !isModifierProbablyAvailable(filter)) {
            return null;
        }

        final TimeSeriesSet.AnyLocation timeSeriesSet = filter.getTimeSeriesSet();
        final Location location = filter.getLocation();
        // Remembered rating curve misses apply only to non-modifier rating curve filters with no
        // qualifier set and a known location, since the stamp is stored on that location.
        final boolean useRatingCurveCache = timeSeriesSet != null &&
                timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE &&
                timeSeriesSet.getQualifierSet().isNone() && location != null && !filter.isModifier();

        final int ratingCurveVersion = useRatingCurveCache ? getSingularVersion() : -1;
        // A stamp equal to the current singular version means an earlier lookup at this version
        // missed. Every singular add bumps the version, so the miss still holds: e.g. stamp 7,
        // version 7 returns null; after one singular add the version is 8 and the set is searched
        // again.
        if (useRatingCurveCache && location.getRatingCurveUnavailableVersion() == ratingCurveVersion) {
            return null;
        }

        // Both sets are keyed by the filter's own hashCode, so the filter must hash as the group
        // it describes.
        final TimeSeriesGroup singular = singulars.get(filter.hashCode(), filter);
        if (singular != null) { return singular; }

        // Stamped only after a miss, so a later call at the same version returns null without
        // searching.
        if (useRatingCurveCache) {
            location.setRatingCurveUnavailableVersion(ratingCurveVersion);
        }

        // Filters with a time series set never match plurals.
        if (timeSeriesSet != null) { return null; }
        return plurals.get(filter.hashCode(), filter);
    }

    /**
     * Returns false only when no singular modifier can match: none was ever registered, or this
     * filter's parameter was already found without modifiers at the current singular version.
     * Filters without a time series set always get true.
     */
    private boolean isModifierProbablyAvailable(final TimeSeriesGroupFilter filter) {

        if (!anyModifierAvailable) {
            return false;
        }

        final TimeSeriesSet.AnyLocation timeSeriesSet = filter.getTimeSeriesSet();
        if (timeSeriesSet == null) { return true; }

        final Parameter parameter = timeSeriesSet.getParameter();
        final int singularVersion = getSingularVersion();
        if (parameter.getModifiersUnavailableVersion() == singularVersion) {
            return false;
        }

        // Parameters that are none use the key "none", the same default registerTimeSeriesGroup
        // stores for a null parameter id.
        if (modifierParameterIds.contains(parameter.isNone() ? "none" : parameter.getPersistentId())) {
            return true;
        }

        // Remember the miss on the parameter so the next call at this version returns false before
        // the set lookup.
        parameter.setModifiersUnavailableVersion(singularVersion);
        return false;
    }

    /**
     * Puts a resolved group into its set and updates the side caches; add and readGroup both route
     * through here, so the caches stay consistent whether groups are created or read.
     */
    private void registerTimeSeriesGroup(final TimeSeriesGroup group)
    {
        final ConcurrentEntrySet<TimeSeriesGroup> groupSet = group.isSingular() ? singulars : plurals;
        assert !groupSet.contains(group);
        assert group.isResolved();

        // A new qualifier set may now satisfy getQualifierSetsThatContainAll, so cached answers
        // are dropped.
        if (group.isSingular() && group.getQualifierSetId() != null) {
            matchingQualifierSetsCache.clear();
        }

        // Feeds the shortcut in isModifierProbablyAvailable; the flag is reset only by clear.
        if (group.isSingular() && group.isModifier()) {
            anyModifierAvailable = true;
            modifierParameterIds.add(TextUtils.defaultIfNull(group.getParameterId(), "none"));
        }

        groupSet.extend(group);
    }

    /**
     * Returns the existing group for the filter or adds an unresolved group built from the
     * filter's shared fields; addIfAbsent checks for an equal group again, so a shortcut miss in
     * get cannot produce a duplicate.
     */
    public TimeSeriesGroup getNewOrExistingTimeSeriesGroup(final TimeSeriesGroupFilter filter) {
        final TimeSeriesGroup group = get(filter);
        if (group != null) { return group; }
        else {
            return addIfAbsent(filter.toTimeSeriesGroup(filter.toSharedFields()));
        }
    }

    /**
     * Returns the canonical resolved group equal to the argument, adding it when absent. A
     * resolved argument is returned as is.
     */
    public TimeSeriesGroup addIfAbsent(final TimeSeriesGroup group) {

        Arguments.require.notNull(group);
        // Resolved groups are already registered instances, so no lookup is needed.
        if (group.isResolved()) { return group; }

        final ConcurrentEntrySet<TimeSeriesGroup> groupSet = group.isSingular() ? singulars : plurals;
        TimeSeriesGroup equalValue = groupSet.getEqualValue(group);
        if (equalValue != null) { return equalValue; }

        // Double-checked add: the lock-free lookup serves the common hit, and the recheck under
        // the lock makes two threads adding equal groups end up with one instance.
        synchronized (this) {
            equalValue = groupSet.getEqualValue(group);
            if (equalValue != null) { return equalValue; }

            return add(group);
        }
    }

    /**
     * Resolves an unresolved group; called with the instance lock held. Canonicalises shared
     * fields and ids, expands a plural into its member singulars, assigns an index, links members
     * back to the plural, registers the result and bumps the matching version counter.
     */
    private TimeSeriesGroup add(final TimeSeriesGroup group) {

        // Shared fields and ids are swapped for their canonical instances, so equal values across
        // groups share one object.
        final SharedFields sharedFields = addIfAbsent(group.getSharedFields());
        // Passing null as the string list makes plain String ids go only through TextUtils.intern;
        // qualifier set ids and id sequences are interned into this registry's sets.
        final CharSequence parameterId = addIfAbsent(null, uniqueQualifierSetIds, uniqueIdSequences, group.getParameterIdSequence());
        final CharSequence qualifierSetId = addIfAbsent(null, uniqueQualifierSetIds, uniqueIdSequences, group.getQualifierSetId());
        final CharSequence locationId = addIfAbsent(null, uniqueQualifierSetIds, uniqueIdSequences, group.getLocationIdSequence());
        assert locationId != null;

        // Rating curve qualifier ids are recorded for getRatingCurveQualifiersIds.
        if (group.isSingular() && group.getValueType() == TimeSeriesValueType.RATING_CURVE && group.getQualifierSetId() != null) {
            ratingCurveQualifierSetIds.add(group.getQualifierSetId());
        }

        final TimeSeriesGroup[] groups;
        // Members are laid out location outermost, then qualifier set, then parameter: with 2
        // parameters, 1 qualifier set and 3 locations there are 6 members, and location 1 with
        // parameter 0 lands at position 1*1*2 + 0*2 + 0 = 2.
        if (group.isPlural()) {
            final int np = IdSequence.size(parameterId);
            final int nq = IdSequence.size(qualifierSetId);
            final int nl = IdSequence.size(locationId);
            groups = TimeSeriesGroup.clasz.newArray(np * nq * nl);
            int i = 0;
            for (int il = 0; il < nl; il++) {
                final String locId = IdSequence.getString(locationId, il);
                assert locId != null;
                for (int iq = 0; iq < nq; iq++) {
                    CharSequence qId = IdSequence.get(qualifierSetId, iq);
                    for (int ip = 0; ip < np; ip++) {
                        TimeSeriesGroup m = group.createForParameterQualifierLocationEnsembleMember(
                                IdSequence.getString(parameterId, ip), qId, locId);
                        // Each member is added through addIfAbsent, re-entering this lock, so
                        // members exist and have indices before the plural gets its own.
                        m = addIfAbsent(m);
                        groups[i++] = m;
                    }
                }
            }
        }
        else { groups = TimeSeriesGroup.clasz.emptyArray(); }

        // Only plain String qualifier ids on singulars count as standalone; qualifier set ids are
        // found through uniqueQualifierSetIds.
        if (group.isSingular() && qualifierSetId != null && qualifierSetId.getClass() == String.class) {
            standaloneUsedQualifierIds.add((String)qualifierSetId);
        }
        // The index is taken before size grows, keeping newIndex at least size as the assert
        // checks.
        final int index = getFreeIndex();
        size.getAndIncrement();
        assert newIndex.get() >= size.get();

        final TimeSeriesGroup resolvedGroup = TimeSeriesGroup.create(sharedFields, parameterId, qualifierSetId, locationId, index, groups);
        // Each member gets a back reference to this plural; the second argument passes one more
        // than its current plural count as a minimum capacity.
        if (resolvedGroup.isPlural()) {
            for (int i = 0, n = resolvedGroup.size(); i < n; i++) {
                final TimeSeriesGroup singular = resolvedGroup.get(i);
                singular.addPluralGroup(resolvedGroup, singular.getPluralGroupsSize() + 1);
            }
        }
        registerTimeSeriesGroup(resolvedGroup);
        assert singulars.size() + plurals.size() == size.get();
        // Singular version bumps also invalidate the miss stamps used by get and
        // isModifierProbablyAvailable.
        if (group.isSingular()) {
            singularVersion.incrementAndGet();
        } else {
            pluralVersion.incrementAndGet();
        }
        return resolvedGroup;
    }

    /**
     * Reuses a freed index when one exists (poll returns -1 when empty); otherwise takes the next
     * fresh one, so indices stay below newIndex and holes are refilled first.
     */
    private int getFreeIndex() {
        final int index = freeIndices.poll(-1);
        assert index == -1 || index < newIndex.get();
        if (index != -1) { return index; }
        return newIndex.getAndIncrement();
    }

    /**
     * Returns the canonical instance equal to the given shared fields, storing a new copy when
     * none exists.
     */
    private SharedFields addIfAbsent(final SharedFields sharedFields)
    {
        final SharedFields equalSharedFields = this.sharedFields.get(sharedFields);
        if (equalSharedFields != null) { return equalSharedFields; }
        return add(sharedFields);
    }

    /**
     * Stores a new instance built from the source's values with interned domain parameter ids,
     * rather than the caller's object.
     */
    private SharedFields add(final SharedFields source)
    {
        assert !sharedFields.contains(source);

        final String[] domainParameterIds = getDomainParameterIds(source);
        final TimeSeriesType timeSeriesType = source.getTimeSeriesType();
        final TimeSeriesValueType valueType = source.getValueType();
        final boolean ensemble = source.isEnsemble();
        final boolean modifier = source.isModifier();
        final SharedFields newSharedFields = new SharedFields(domainParameterIds, source.getTimeStep(), source.getAggregationPeriod(),
                source.getCycle(), timeSeriesType, valueType, ensemble, modifier);
        final boolean extended = sharedFields.add(newSharedFields);
        assert extended;
        return newSharedFields;
    }

    /**
     * Copies the domain parameter ids through TextUtils.intern.
     */
    private static String[] getDomainParameterIds(final SharedFields source)
    {
        return Clasz.strings.newArrayFromMapped(source.domainParameterIds, TextUtils::intern);
    }

    /**
     * Resolved groups are returned as is; otherwise the equal registered group from the matching
     * set, or null.
     */
    @Nullable
    public TimeSeriesGroup get(final TimeSeriesGroup group) {
        if (group.isResolved()) { return group; }
        return (group.isSingular() ? singulars : plurals).getEqualValue(group);
    }

    @Override
    public int size() {
        return size.get();
    }

    /**
     * Writes the count, then each shared fields record; the reader resolves groups' shared field
     * references by this position.
     */
    private static void writeSharedFields(final FastBufferedOutputStream out, final UniqueList<String> strings, final UniqueList<SharedFields> sharedFields) throws IOException
    {
        out.writeInt(sharedFields.size());
        for (int i = 0, n = sharedFields.size(); i < n; i++) {
            writeSharedFields(out, strings, sharedFields.get(i));
        }
    }

    /**
     * Writes the group section header (total, newIndex, singular count, plural count) followed by
     * the selected groups. Singulars go first because reading a plural looks up its members among
     * groups already read, and uses the plural counts stored with those singulars.
     */
    private void writeTimeSeriesGroups(final FastBufferedOutputStream out,
                                       final UniqueList<String> strings,
                                       final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds,
                                       final IntSet singularIndices,
                                       final IntSet pluralIndices,
                                       final UniqueList<SharedFields> sharedFields,
                                       final ConcurrentExtendOnlyHashSet<IdSequence> idSequences) throws IOException
    {
        assert newIndex.get() >= size.get();
        assert size.get() == singulars.size() + plurals.size();
        // The total is written first and checked against the sum of the two counts by readGroups.
        out.writeInt(singularIndices.size() + pluralIndices.size());
        out.writeInt(newIndex.get());
        out.writeInt(singularIndices.size());
        out.writeInt(pluralIndices.size());
        for (TimeSeriesGroup singular : singulars) {
            if (!singularIndices.contains(singular.getIndex())) { continue; }
            writeTimeSeriesGroup(out, strings, qualifierSetIds, idSequences, sharedFields, pluralIndices, singular);
        }
        for (TimeSeriesGroup plural : plurals) {
            if (!pluralIndices.contains(plural.getIndex())) { continue; }
            writeTimeSeriesGroup(out, strings, qualifierSetIds, idSequences, sharedFields, pluralIndices, plural);
        }
    }

    /**
     * Selects groups whose index has a nonzero entry in indices. A selected plural also pulls in
     * all its member singulars, and every string, qualifier set id, id sequence and shared fields
     * value the selection needs is collected into the given pools. Throws IllegalStateException
     * when a nonzero entry matches no group.
     */
    private void findIndexedGroups(final SparseIntArray indices,
                                   final IntSet singularIndices,
                                   final IntSet pluralIndices,
                                   final UniqueList<String> strings,
                                   final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds,
                                   final ConcurrentExtendOnlyHashSet<IdSequence> idSequences,
                                   final UniqueList<SharedFields> sharedFields)
    {
        for (final TimeSeriesGroup plural : plurals) {

            final int index = plural.getIndex();
            // Indices beyond the map's length are treated as zero.
            if (index >= indices.length() || indices.get(index) == 0) { continue; }

            pluralIndices.add(index);
            addIfAbsent(strings, qualifierSetIds, idSequences, plural.getParameterIdSequence());
            addIfAbsent(strings, qualifierSetIds, idSequences, plural.getQualifierSetId());
            addIfAbsent(strings, qualifierSetIds, idSequences, plural.getLocationIdSequence());
            // Members are written even when they have no entry of their own, because the plural
            // refers to them.
            for (int i = 0, n = plural.size(); i < n; i++) {
                addSingularGroup(singularIndices, strings, qualifierSetIds, idSequences, sharedFields, plural.get(i));
            }
        }
        for (final TimeSeriesGroup singular : singulars) {

            final int index = singular.getIndex();
            if (index >= indices.length() || indices.get(index) == 0) { continue; }

            addSingularGroup(singularIndices, strings, qualifierSetIds, idSequences, sharedFields, singular);
        }

        // Each nonzero entry must now be covered; a row cached for a removed group would otherwise
        // be written without its group.
        for (int i = 0; i < indices.length(); i++) {
            if (indices.get(i) == 0) { continue; }
            if (singularIndices.contains(i) || pluralIndices.contains(i)) { continue; }
            throw new IllegalStateException("cached row no longer in groups");
        }
    }

    /**
     * Adds one singular and its ids and shared fields to the pools; a singular reached both
     * through a plural and directly is handled once.
     */
    private static void addSingularGroup(final IntSet singularIndices,
                                         final UniqueList<String> strings,
                                         final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds,
                                         final ConcurrentExtendOnlyHashSet<IdSequence> idSequences,
                                         final UniqueList<SharedFields> sharedFields,
                                         final TimeSeriesGroup singular)
    {
        assert singular.isSingular();

        // IntSet.add returns false when the index is already present, which skips the repeated
        // work.
        if (!singularIndices.add(singular.getIndex())) { return; }

        addSharedFields(strings, sharedFields, singular);
        addIfAbsent(strings, qualifierSetIds, idSequences, singular.getLocationId());
        addIfAbsent(strings, qualifierSetIds, idSequences, singular.getParameterId());
        addIfAbsent(strings, qualifierSetIds, idSequences, singular.getQualifierSetId());
    }

    /**
     * Adds the strings a shared fields record writes: encoded time step, cycle, aggregation period
     * and domain parameter ids; skipped when the record is already pooled.
     */
    private static void addSharedFields(final UniqueList<String> strings, final UniqueList<SharedFields> sharedFields, final TimeSeriesGroup group)
    {
        final SharedFields sharedField = group.getSharedFields();
        if (!sharedFields.add(sharedField)) { return; }

        addIfAbsent(strings, sharedField.getTimeStep().getEncoded());
        addIfAbsent(strings, sharedField.getCycle().getEncoded());
        addIfAbsent(strings, sharedField.getAggregationPeriod().getEncoded());
        for (final String id : sharedField.domainParameterIds) {
            addIfAbsent(strings, id);
        }
    }

    /**
     * Record layout, which readSharedFieldsInstance reads back in the same order: domain id count
     * and ids, time step, aggregation period, cycle, type id, value type id, ensemble flag,
     * modifier flag.
     */
    private static void writeSharedFields(final FastBufferedOutputStream out, final UniqueList<String> strings, final SharedFields sharedFields) throws IOException
    {
        out.writeInt(sharedFields.domainParameterIds.length);
        for (int i = 0, n = sharedFields.domainParameterIds.length; i < n; i++) {
            writeString(out, strings, sharedFields.domainParameterIds[i]);
        }
        writeString(out, strings, sharedFields.getTimeStep().getEncoded());
        writeString(out, strings, sharedFields.getAggregationPeriod().getEncoded());
        writeString(out, strings, sharedFields.getCycle().getEncoded());
        out.writeInt(sharedFields.getTimeSeriesType().getIntId());
        out.writeInt(sharedFields.getValueType().getIntId());
        out.writeBoolean(sharedFields.isEnsemble());
        out.writeBoolean(sharedFields.isModifier());
    }

    /**
     * Group layout: index, shared fields position, parameter, qualifier set and location
     * references, size, then either the member references (size above 1) or, for a singular, how
     * many of its plurals are part of this write. The reader tells singulars from plurals by that
     * size.
     */
    private void writeTimeSeriesGroup(final FastBufferedOutputStream out,
                                      final UniqueList<String> strings,
                                      final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds,
                                      final ConcurrentExtendOnlyHashSet<IdSequence> idSequences,
                                      final UniqueList<SharedFields> sharedFields,
                                      final IntSet cachedPluralGroups,
                                      final TimeSeriesGroup group) throws IOException
    {
        assert group.isResolved();
        out.writeInt(group.getIndex());

        final int index = sharedFields.indexOf(group.getSharedFields());
        assert index != -1;
        out.writeInt(index);

        writeIdSequence(out, strings, qualifierSetIds, idSequences, group.getParameterIdSequence());
        writeIdSequence(out, strings, qualifierSetIds, idSequences, group.getQualifierSetId());
        writeIdSequence(out, strings, qualifierSetIds, idSequences, group.getLocationIdSequence());

        final int size = group.size();
        out.writeInt(size);
        if (size > 1) { writeSingularGroupReferences(out, group); }
        else {
            assert group.getPluralGroupsSize() >= 0;
            // Counting only plurals in this write gives the reader the back reference capacity
            // each singular will actually need.
            out.writeInt(getCachedPluralGroupSize(cachedPluralGroups, group));
        }
    }

    /**
     * Writes the first member index in full, then the remaining members as differences from their
     * predecessor: members 5, 8, 9 become 5 followed by the run [3, 1].
     */
    private void writeSingularGroupReferences(final FastBufferedOutputStream out, final TimeSeriesGroup group) throws IOException
    {
        assert group.isPlural();
        final int n = group.size() - 1;
        ensureCapacityBuffers(n);
        final int[] buffer = intBuffer;
        int indexPrev = group.get(0).getIndex();
        out.writeInt(indexPrev);
        for (int i = 0; i < n; i++) {
            final int indexCurr = group.get(i + 1).getIndex();
            final int indexDelta = indexCurr - indexPrev;
            assert indexDelta != 0;
            buffer[i] = indexDelta;
            indexPrev = indexCurr;
        }
        // Deltas are never zero because members are distinct groups; the reader rejects a zero.
        writeInts(out, buffer, n, compressBuffer, byteBuffer);
    }

    /**
     * Counts how many of the singular's first getPluralGroupsSize plural back references point to
     * a plural in the cached set.
     */
    private static int getCachedPluralGroupSize(final IntSet cached, final TimeSeriesGroup singular)
    {
        assert singular.isSingular();
        int size = 0;
        final TimeSeriesGroup[] plurals = singular.getGroups();
        for (int i = 0, n = singular.getPluralGroupsSize(); i < n; i++) {
            if (cached.contains(plurals[i].getIndex())) { size++; }
        }
        return size;
    }

    /**
     * Loads an image written by write. Sections are read in write order because each resolves
     * references into the previous ones: strings, qualifier set ids, id sequences, shared fields,
     * then groups. Groups register into the current sets and the final count checks compare total
     * set sizes, so the sets must be empty beforehand.
     */
    public synchronized void read(final FastBufferedInputStream in) throws Exception
    {
        final String[] strings = CacheFileUtils.readUniqueStringsArray(in);
        final QualifierSetId[] qualifierSetQualifierSet = readUniqueQualifierSetIds(in, strings);
        final IdSequence[] idSequences = readUniqueIdSequences(in, strings, qualifierSetQualifierSet);
        readSharedFields(in, strings);
        readGroups(in, strings, qualifierSetQualifierSet, idSequences);

        // The id sets are replaced with the instances just read, whose indices are their positions
        // in the image.
        uniqueQualifierSetIds.clear();
        for (final QualifierSetId qualifierSetId : qualifierSetQualifierSet) {
            uniqueQualifierSetIds.extend(qualifierSetId);
        }
        uniqueIdSequences.clear();
        for (final IdSequence idSequence : idSequences) {
            uniqueIdSequences.extend(idSequence);
        }
    }

    /**
     * Reads each shared fields record and appends it to the list; a group's stored position lines
     * up with this list only when it held nothing before.
     */
    private void readSharedFields(final FastBufferedInputStream in, final String[] strings) throws IOException
    {
        final int n = in.readInt();
        sharedFields.ensureCapacity(n, n);
        for (int i = 0; i < n; i++) {
            readSharedFieldsInstance(in, strings);
        }
    }

    /**
     * Fails with IOException on an unknown time step, type or value type id. The aggregation
     * period string is passed through fix before parsing.
     */
    private void readSharedFieldsInstance(final FastBufferedInputStream in, final String[] strings) throws IOException
    {
        final int n = in.readInt();
        final String[] domainParameterIds = Clasz.strings.newArray(n);
        for (int i = 0; i < n; i++) {
            domainParameterIds[i] = readString(in, strings);
        }
        final String encodedTimeStep = readString(in, strings);
        final TimeStep timeStep = TimeStepUtils.decode(encodedTimeStep);
        ioExceptionWhen(timeStep == null, "Unknown time step in index file %s", encodedTimeStep);
        final String encodedAggregationPeriod = fix(readString(in, strings));
        final String encodedCycle = readString(in, strings);
        final TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(in.readInt());
        ioExceptionWhen(timeSeriesType == null, "timeSeriesType == null, cache damaged");
        final TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(in.readInt());
        ioExceptionWhen(valueType == null, "valueType == null, cache damaged");
        final boolean ensemble = in.readBoolean();
        final boolean modifier = in.readBoolean();
        SharedFields sharedFields = new SharedFields(domainParameterIds, timeStep, RelativePeriod.getInstance(encodedAggregationPeriod),
                TimeSpan.getInstance(encodedCycle), timeSeriesType, valueType, ensemble, modifier);
        this.sharedFields.add(sharedFields);
    }

    /**
     * Restores newIndex from the image so new groups get indices after the highest stored one,
     * reads every group into an array indexed by group index, then derives free indices and
     * qualifier id lists. Mismatched counts raise IOException.
     */
    private void readGroups(final FastBufferedInputStream in,
                            final String[] strings,
                            final QualifierSetId[] qualifierSetQualifierSet,
                            final IdSequence[] idSequences) throws IOException
    {
        final int n = in.readInt();
        final int newIndex = in.readInt();
        assert newIndex >= n;
        this.newIndex.set(newIndex);
        final int nSingular = in.readInt();
        final int nPlural = in.readInt();
        ioExceptionWhen(n != nSingular + nPlural, "count != singularCount + pluralCount");
        this.singulars.ensureCapacity(nSingular);
        this.plurals.ensureCapacity(nPlural);
        // Both arrays are indexed by group index; minCapacities holds each singular's plural count
        // for the plurals read later.
        final TimeSeriesGroup[] groups = new TimeSeriesGroup[newIndex];
        final int[] minCapacities = new int[newIndex];
        for (int i = 0; i < n; i++) {
            // Allows a long load to be cancelled by interrupting the thread.
            checkInterrupted();
            readGroup(in, strings, qualifierSetQualifierSet, idSequences, groups, minCapacities);
        }
        // Indices below newIndex with no group become free for reuse.
        updateFreeIndices(groups);
        updateStandAloneAndRatingCurveQualifierIds(groups);

        ioExceptionWhen(singulars.size() != nSingular, "singulars.size() != singularCount");
        ioExceptionWhen(plurals.size() != nPlural, "plurals.size() != pluralCount");
        size.set(n);
        // Bumped so miss stamps taken against the previous contents no longer short-circuit get.
        singularVersion.incrementAndGet();
    }

    /**
     * Rebuilds the standalone qualifier list from the singulars read and adds their rating curve
     * qualifier set ids.
     */
    private void updateStandAloneAndRatingCurveQualifierIds(final TimeSeriesGroup[] groups)
    {
        standaloneUsedQualifierIds.clear();
        CharSequence prevQualifierSetId = null;
        for (TimeSeriesGroup group : groups) {
            if (group == null || group.isPlural()) {
                continue;
            }
            final CharSequence qualifierSetId = group.getQualifierSetId();
            if (qualifierSetId == null) {
                continue;
            }
            if (group.getValueType() == TimeSeriesValueType.RATING_CURVE) {
                ratingCurveQualifierSetIds.add(qualifierSetId);
            }
            // The identity check skips the add for runs of the same instance; repeats that are not
            // adjacent are left to the unique list.
            if (qualifierSetId != prevQualifierSetId) {
                prevQualifierSetId = qualifierSetId;
                if (qualifierSetId.getClass() == String.class) {
                    standaloneUsedQualifierIds.add((String)qualifierSetId);
                }
            }
        }
    }

    /**
     * Collects every empty slot as free: with newIndex 5 and groups at 0, 1 and 3, the free set
     * becomes {2, 4}.
     */
    private void updateFreeIndices(final TimeSeriesGroup[] groups)
    {
        final IntSet freeIndices = this.freeIndices;
        freeIndices.clear();
        assert groups.length == newIndex.get();
        for (int i = 0; i < groups.length; i++) {
            final TimeSeriesGroup group = groups[i];
            assert group == null || i == group.getIndex();
            if (group == null) { freeIndices.add(i); }
        }
    }

    /**
     * Reads one group, checking that its index lies in [0, newIndex) and was not seen before, then
     * registers it at once so later plurals can find it.
     */
    private void readGroup(final FastBufferedInputStream in,
                           final String[] strings,
                           final QualifierSetId[] qualifierSetQualifierSet,
                           final IdSequence[] idSequences,
                           final TimeSeriesGroup[] groups,
                           final int[] minCapacities) throws IOException
    {
        assert groups.length == newIndex.get();
        final int groupIndex = in.readInt();
        ioExceptionWhen(groupIndex < 0, "groupIndex < 0, cache damage");
        ioExceptionWhen(groupIndex >= newIndex.get(), "groupIndex %d >= newIndex %s, cache damage", groupIndex, newIndex);
        ioExceptionWhen(groups[groupIndex] != null, "duplicate time series group index,  groups[%d] != null, cache damaged", groupIndex);
        final TimeSeriesGroup group = readPrimaryTimeSeriesGroup(in, strings, qualifierSetQualifierSet, idSequences, groups, minCapacities, groupIndex);
        groups[groupIndex] = group;
        registerTimeSeriesGroup(group);
    }

    /**
     * Builds one resolved group from the stream. Size 1 marks a singular, whose stored plural
     * count is kept in minCapacities; larger sizes mark a plural whose members must already be in
     * groups.
     */
    private TimeSeriesGroup readPrimaryTimeSeriesGroup(final FastBufferedInputStream in,
                                                       final String[] strings,
                                                       final QualifierSetId[] qualifierSetIds,
                                                       final IdSequence[] idSequences,
                                                       final TimeSeriesGroup[] groups,
                                                       final int[] minCapacities,
                                                       final int groupIndex) throws IOException
    {
        final int sharedFieldsIndex = in.readInt();
        final SharedFields sharedFields = this.sharedFields.get(sharedFieldsIndex);
        final CharSequence parameterId = readIdSequence(in, strings, qualifierSetIds, idSequences);
        final CharSequence qualifierSetId = readIdSequence(in, strings, qualifierSetIds, idSequences);
        final CharSequence locationId = readIdSequence(in, strings, qualifierSetIds, idSequences);
        ioExceptionWhen(locationId == null, "Location id is missing, cache damaged");
        final int size = in.readInt();
        ioExceptionWhen(size < 1, "size < 1, cache damaged");
        final TimeSeriesGroup[] plurals;
        if (size == 1) {
            plurals = TimeSeriesGroup.clasz.emptyArray();
            int minCapacity = in.readInt();
            ioExceptionWhen(minCapacity < 0, "minCapacity %d < 0, cache damaged", minCapacity);
            minCapacities[groupIndex] = minCapacity;
        }
        else {
            plurals = TimeSeriesGroup.clasz.newArray(size);
            readSingularGroupReferences(in, groups, plurals);
        }
        final TimeSeriesGroup group = TimeSeriesGroup.create(sharedFields, parameterId, qualifierSetId, locationId, groupIndex, plurals);

        // Plurals attach back references to their members using the capacities recorded when those
        // singulars were read.
        if (plurals.length > 0) {
            updatePluralGroupReferences(group, plurals, minCapacities);
        }
        return group;
    }

    /**
     * Inverse of writeSingularGroupReferences: the first index 5 with deltas [3, 1] resolves
     * members 5, 8 and 9 from groups.
     */
    private void readSingularGroupReferences(final FastBufferedInputStream in, final TimeSeriesGroup[] groups, final TimeSeriesGroup[] singulars) throws IOException
    {
        final int n = singulars.length - 1;
        ensureCapacityBuffers(n);
        final int[] buffer = intBuffer;
        final int index = in.readInt();
        readInts(in, n, buffer, compressBuffer, byteBuffer);
        singulars[0] = getSingularGroup(groups, index);
        for (int i = 0, indexPrev = index; i < n; i++) {
            final int indexDelta = buffer[i];
            ioExceptionWhen(indexDelta == 0, "index delta == 0, cache damaged");
            int indexNext = indexPrev + indexDelta;
            singulars[i + 1] = getSingularGroup(groups, indexNext);
            indexPrev = indexNext;
        }
    }

    /**
     * Rejects an index outside the array, an empty slot, or a slot that does not hold a resolved
     * singular of the exact class.
     */
    private static TimeSeriesGroup getSingularGroup(final TimeSeriesGroup[] groups, final int index) throws IOException
    {
        ioExceptionWhen(index < 0, "index %d < 0, cache damaged", index);
        ioExceptionWhen(index >= groups.length, "index %d > group count, cache damaged", index);
        final TimeSeriesGroup singular = groups[index];
        ioExceptionWhen(singular == null, "groups[%d] == null, cache damaged", index);
        ioExceptionWhen(singular.getClass() != ResolvedSingularTimeSeriesGroup.class, "!groups[%d].isSingular(), cache damaged", index);
        return singular;
    }

    /**
     * Writes a flag then the ints. Runs shorter than 10 are always written raw as big-endian
     * 4-byte values; longer runs are compressed within their min and max and kept only when
     * smaller than raw: 20 ints are 80 raw bytes, so a 30-byte result is written as true, 30, then
     * the bytes.
     */
    private static void writeInts(final FastBufferedOutputStream out, final int[] arrays, final int n, final byte[] compressBuffer, final byte[] buffer) throws IOException
    {
        if (n >= 10) {
            final int compressedSize = CompressUtils.compress(arrays, 0, n, compressBuffer, 0, compressBuffer.length, IntArrayUtils.min(arrays), IntArrayUtils.max(arrays), buffer);
            if (compressedSize < n * 4) {

                out.writeBoolean(true);
                out.writeInt(compressedSize);
                out.write(compressBuffer, 0, compressedSize);
                return;
            }
        }
        out.writeBoolean(false);
        BinaryUtils.copy(arrays, 0, n, buffer, 0, n * 4, ByteOrder.BIG_ENDIAN);
        out.write(buffer, 0, n * 4);
    }

    /**
     * Mirrors writeInts: a true flag is followed by the compressed length and bytes, otherwise n
     * raw big-endian ints. A DataFormatException from expanding is rethrown as IOException.
     */
    private static void readInts(final FastBufferedInputStream in, final int n, final int[] arrays, final byte[] compressBuffer, final byte[] buffer) throws IOException
    {
        final boolean compressed = in.readBoolean();
        if (compressed) {
            try {
                final int size = in.readInt();
                in.readFully(compressBuffer, 0, size);
                CompressUtils.expand(compressBuffer, 0, size, arrays, 0, n, buffer);
                return;
            }
            catch (DataFormatException e) {
                throw new IOException(e);
            }
        }

        in.readFully(buffer, 0, n * 4);
        BinaryUtils.copy(buffer, 0, n * 4, arrays, 0, n, INT32, 0);
    }

    /**
     * Grows all three buffers together whenever the int buffer is smaller than n; the byte buffer
     * holds 4 bytes per int and the compress buffer the maximum compressed size plus 8.
     */
    private void ensureCapacityBuffers(final int n)
    {
        if (intBuffer.length >= n) { return; }
        final int newCapacity = ObjectArrayUtils.newCapacity(n);
        intBuffer = Clasz.ints.resizeArray(intBuffer, newCapacity);
        byteBuffer = ByteArrayUtils.resize(byteBuffer, newCapacity * 4);
        compressBuffer = ByteArrayUtils.resize(compressBuffer, CompressUtils.getMaxCompressedSize(newCapacity, INT32) + 8);
    }

    /**
     * Each member singular must have been read with a positive capacity, since it belongs to at
     * least this plural.
     */
    private static void updatePluralGroupReferences(final TimeSeriesGroup group, final TimeSeriesGroup[] singulars, final int[] minCapacities)
    {
        assert group.isPlural();
        for (final TimeSeriesGroup singular : singulars) {
            final int capacity = minCapacities[singular.getIndex()];
            assert capacity > 0;
            singular.addPluralGroup(group, capacity);
        }
    }

    @Nullable
    private static String readString(final FastBufferedInputStream in, final String[] strings) throws IOException
    {
        return getString(strings, in.readInt());
    }

    /**
     * -1 stands for null; any index at or past the pool length is reported as cache damage.
     */
    @Nullable
    private static String getString(final String[] strings, final int i) throws IOException
    {
        if (i == -1) { return null; }
        else if (i < strings.length) { return strings[i]; }
        throw new IOException(String.format("cache damaged, could not find string with index %d", i));
    }

    /**
     * Resolves an element of a stored id list: values at or above the offset are qualifier set
     * ids, the rest go through getString.
     */
    @Nullable
    private static CharSequence getId(final String[] strings, final QualifierSetId[] qualifierSetIds, final int i) throws IOException
    {
        if (i >= QUALIFIER_SET_ID_OFFSET) { return qualifierSetIds[i - QUALIFIER_SET_ID_OFFSET]; }
        return getString(strings, i);
    }

    /**
     * Decodes one reference: 5 is string 5, -1 is null, -2 is id sequence 0, -5 is id sequence 3,
     * and the offset plus 2 is qualifier set id 2.
     */
    @Nullable
    private static CharSequence readIdSequence(final FastBufferedInputStream in, final String[] strings,
                                               final QualifierSetId[] qualifierSets, final IdSequence[] idSequences) throws IOException
    {
        final int i = in.readInt();
        if (i >= QUALIFIER_SET_ID_OFFSET) { return qualifierSets[i - QUALIFIER_SET_ID_OFFSET]; }
        else if (i >= -1) { return getString(strings, i); }
        else {
            final int idSequenceI = -i - 2;
            final IdSequence idSequence = idSequences[idSequenceI];
            if (idSequence != null) { return idSequence; }
            throw new IOException(String.format("cache damaged, could not find id sequence with index %d", idSequenceI));
        }
    }

    private static void writeString(final FastBufferedOutputStream out, final UniqueList<String> strings, @Nullable final String string) throws IOException
    {
        out.writeInt(getStringIndex(strings, string));
    }

    /**
     * Encodes an id list element: null as -1, a String as its pool position, anything else as a
     * qualifier set id reference.
     */
    private static int getIdIndex(final UniqueList<String> strings, final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds, @Nullable final CharSequence s)
    {
        if (s == null) { return -1; }
        else if (s.getClass() == String.class) { return getStringIndex(strings, (String)s);  }
        else return getQualifierSetIdIndex(qualifierSetIds, (QualifierSetId)s);
    }

    private static int getQualifierSetIdIndex(final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds, final QualifierSetId qualifierSetId)
    {
        final QualifierSetId index = qualifierSetIds.getEqualValue(qualifierSetId);
        assert index != null;
        int i = index.getIndex();
        assert i != -1;
        return QUALIFIER_SET_ID_OFFSET + i;
    }

    private static int getStringIndex(final UniqueList<String> strings, @Nullable final String string)
    {
        if (string == null) { return -1; }
        final int i = strings.indexOf(string);
        assert i != -1;
        return i;
    }

    /**
     * Encodes a reference in the scheme readIdSequence decodes, using indices from the pools built
     * for this write.
     */
    private static void writeIdSequence(final FastBufferedOutputStream out, final UniqueList<String> strings,
                                        final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds,
                                        final ConcurrentExtendOnlyHashSet<IdSequence> idSequences,
                                        final @Nullable CharSequence id) throws IOException
    {
        if (id == null) {
            out.writeInt(-1);
        }
        else {
            if (id.getClass() == String.class) {
                final int index = strings.indexOf((String)id);
                assert index != -1;
                out.writeInt(index);
            }
            else if (id.getClass() == QualifierSetId.class) {
                final QualifierSetId index = qualifierSetIds.getEqualValue(((QualifierSetId)id));
                assert index != null;
                int i = index.getIndex();
                assert i != -1;
                out.writeInt(QUALIFIER_SET_ID_OFFSET + i);
            }
            else {
                final IdSequence index = idSequences.getEqualValue(((IdSequence)id));
                assert index != null;
                int i = index.getIndex();
                assert i != -1;
                out.writeInt(-i - 2);
            }
        }
    }

    /**
     * Reads the qualifier set id table; each entry's index is its position.
     * IllegalArgumentException from building an entry becomes IOException.
     */
    private QualifierSetId[] readUniqueQualifierSetIds(final FastBufferedInputStream in, final String[] strings) throws IOException
    {
        try {
            final QualifierSetId[] qualifierSetIds = new QualifierSetId[in.readInt()];
            for (int i = 0; i < qualifierSetIds.length; i++) {
                qualifierSetIds[i] = new QualifierSetId(i, (String[]) readUniqueIds(in, strings, qualifierSetIds));
            }
            return qualifierSetIds;
        }
        catch (final IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private IdSequence[] readUniqueIdSequences(final FastBufferedInputStream in, final String[] strings, final QualifierSetId[] qualifierSetIds) throws IOException
    {
        try {
            final IdSequence[] idSequences = new IdSequence[in.readInt()];
            for (int i = 0; i < idSequences.length; i++) {
                idSequences[i] = new IdSequence(i, readUniqueIds(in, strings, qualifierSetIds));
            }
            return idSequences;
        }
        catch (final IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reads a stored id list: count, first reference, then count minus one deltas. The running sum
     * gives each element, e.g. first 4 with deltas [2, 3] yields references 4, 6 and 9.
     */
    private CharSequence[] readUniqueIds(final FastBufferedInputStream in, final String[] strings, final QualifierSetId[] qualifierSetQualifierSet) throws IOException
    {
        final int n = in.readInt();
        ioExceptionWhen(n < 0, "stringCount < 0, cache damaged");
        int i = in.readInt();
        int n1 = n - 1;
        ensureCapacityBuffers(n1);
        readInts(in, n1, intBuffer, compressBuffer, byteBuffer);

        // A plain String array suffices unless some running reference reaches the qualifier set
        // offset.
        final CharSequence[] ids = containsQualifierId(i, intBuffer, n1) ?
                Clasz.charSequences.newArray(n) : Clasz.strings.newArray(n);
        ids[0] = getId(strings, qualifierSetQualifierSet, i);
        final int[] buffer = intBuffer;
        for (int j = 0; j < n1; j++) {
            i += buffer[j];
            ids[j + 1] = getId(strings, qualifierSetQualifierSet, i);
        }
        return ids;
    }

    /**
     * Replays the running sum to see whether any element is a qualifier set id.
     */
    private static boolean containsQualifierId(int i, final int[] buffer, final int n)
    {
        if (i >= QUALIFIER_SET_ID_OFFSET) { return true; }
        for (int k = 0; k < n; k++) {
            i += buffer[k];
            if (i >= QUALIFIER_SET_ID_OFFSET) { return true; }
        }
        return false;
    }

    /**
     * Writes the groups selected by rowCacheIndices with their own pools. The string pool is
     * sorted before any section looks up positions, so every reference is taken against the final
     * order.
     */
    public synchronized void write(final FastBufferedOutputStream out, final SparseIntArray rowCacheIndices) throws IOException
    {
        final IntSet singularIndices = new IntSet();
        final IntSet pluralIndices = new IntSet();
        final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds = new ConcurrentExtendOnlyHashSet<>(QualifierSetId.clasz);
        final UniqueList<String> strings = Clasz.strings.newUniqueList();
        final UniqueList<SharedFields> sharedFields = TimeSeriesGroup.SharedFields.clasz.newUniqueList();
        final ConcurrentExtendOnlyHashSet<IdSequence> idSequences = new ConcurrentExtendOnlyHashSet<>(IdSequence.clasz);
        findIndexedGroups(rowCacheIndices, singularIndices, pluralIndices, strings, qualifierSetIds, idSequences, sharedFields);
        strings.sort();
        // Renumbers this registry's qualifier set ids in sorted order.
        sortUniqueQualifierIds();
        writeStringPool(out, strings);
        writeUniqueQualifierSetIds(out, strings, qualifierSetIds);
        writeUniqueIdSequences(out, strings, qualifierSetIds, idSequences);
        writeSharedFields(out, strings, sharedFields);
        writeTimeSeriesGroups(out, strings, qualifierSetIds, singularIndices, pluralIndices, sharedFields, idSequences);
    }

    /**
     * Lays the ids out by their current index, sorts them and re-extends the set with copies
     * numbered by sorted position.
     */
    private void sortUniqueQualifierIds()
    {
        final QualifierSetId[] qualifierSetIds = new QualifierSetId[uniqueQualifierSetIds.size()];
        uniqueQualifierSetIds.forEach(id -> qualifierSetIds[id.getIndex()] = id);
        Arrays.sort(qualifierSetIds);
        uniqueQualifierSetIds.clear();
        for (int i = 0; i < qualifierSetIds.length; i++) {
            uniqueQualifierSetIds.extend(qualifierSetIds[i].createForIndex(i));
        }
    }

    /**
     * Writes the pool size, then each string with writeUTF; positions in this order are the string
     * references in all later sections.
     */
    private static void writeStringPool(final FastBufferedOutputStream out, final UniqueList<String> strings) throws IOException
    {
        out.writeInt(strings.size());
        for (int i = 0, n = strings.size(); i < n; i++) {
            out.writeUTF(strings.get(i));
        }
    }

    /**
     * Rebuilds the id sequence set from live plurals only, so sequences held only by removed
     * plurals are dropped and the rest renumbered by insertion order.
     */
    private void removeUnusedIdSequences() {
        uniqueIdSequences.clear();
        for (final TimeSeriesGroup plural : plurals) {
            addIfAbsent(uniqueIdSequences, plural.getParameterIdSequence());
            addIfAbsent(uniqueIdSequences, plural.getQualifierSetId());
            addIfAbsent(uniqueIdSequences, plural.getLocationIdSequence());
        }
    }

    /**
     * Only IdSequence instances are kept; strings and qualifier set ids are ignored.
     */
    private static void addIfAbsent(final ConcurrentExtendOnlyHashSet<IdSequence> idSequences, @Nullable final CharSequence charSequence) {

        if (charSequence == null) { return; }

        final Class<? extends CharSequence> charSequenceClass = charSequence.getClass();
        if (charSequenceClass != IdSequence.class) { return; }

        idSequences.intern((IdSequence)charSequence, s -> s.createForIndex(idSequences.size()));
    }

    /**
     * Writes entries ordered by their index so each one's position in the image equals the index
     * used in references.
     */
    private void writeUniqueQualifierSetIds(final FastBufferedOutputStream out,
                                            final UniqueList<String> strings,
                                            final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds) throws IOException {

        final QualifierSetId[] qualifierSetQualifierSet = new QualifierSetId[qualifierSetIds.size()];
        qualifierSetIds.forEach(i -> qualifierSetQualifierSet[i.getIndex()] = i);

        out.writeInt(qualifierSetIds.size());
        for (final QualifierSetId qualifierSetId : qualifierSetQualifierSet) {
            writeUniqueQualifierSetId(out, strings, qualifierSetId);
        }
    }

    private void writeUniqueIdSequences(final FastBufferedOutputStream out,
                                        final UniqueList<String> strings,
                                        final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds,
                                        final ConcurrentExtendOnlyHashSet<IdSequence> idSequences) throws IOException {

        final IdSequence[] uniqueIdSequences = new IdSequence[idSequences.size()];
        idSequences.forEach(i -> uniqueIdSequences[i.getIndex()] = i);

        out.writeInt(uniqueIdSequences.length);
        for (final IdSequence idSequence : uniqueIdSequences) {
            writeUniqueIdSequence(out, strings, qualifierSetIds, idSequence);
        }
    }

    /**
     * Writes the length, the first element reference, then the deltas. Elements may be strings or
     * qualifier set ids, so a delta can jump across the offset.
     */
    private void writeUniqueIdSequence(final FastBufferedOutputStream out,
                                       final UniqueList<String> strings,
                                       final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSets,
                                       final IdSequence idSequence) throws IOException
    {
        out.writeInt(idSequence.size());

        final int size = idSequence.size() - 1;
        ensureCapacityBuffers(size);
        int prev = getIdIndex(strings, qualifierSets, idSequence.get(0));
        out.writeInt(prev);
        final int[] buffer = intBuffer;
        for (int i = 0; i < size; i++) {
            final int curr = getIdIndex(strings, qualifierSets, idSequence.get(i + 1));
            buffer[i] = curr - prev;
            prev = curr;
        }
        writeInts(out, buffer, size, compressBuffer, byteBuffer);
    }

    /**
     * Same layout as writeUniqueIdSequence, but every element is a string pool position.
     */
    private void writeUniqueQualifierSetId(final FastBufferedOutputStream out,
                                           final UniqueList<String> strings,
                                           final QualifierSetId qualifierSetId) throws IOException
    {
        out.writeInt(qualifierSetId.size());

        final int size = qualifierSetId.size() - 1;
        ensureCapacityBuffers(size);
        int prev = getStringIndex(strings, qualifierSetId.get(0));
        out.writeInt(prev);
        final int[] buffer = intBuffer;
        for (int i = 0; i < size; i++) {
            final int curr = getStringIndex(strings, qualifierSetId.get(i + 1));
            buffer[i] = curr - prev;
            prev = curr;
        }
        writeInts(out, buffer, size, compressBuffer, byteBuffer);
    }

    /**
     * Sums shallow size, group sets, plural references, id tables, shared fields and the rating
     * curve list; returns 0 when isAlreadyCounted reports this instance.
     */
    @Override
    public long getMemorySize() {
        if (isAlreadyCounted(this)) { return 0L; }
        return clasz.getShallowMemorySize() + getSingularMemorySize() + getPluralMemorySize(Output.of(0)) +
                getQualifierSetIdsMemorySize() + getIdSequencesMemorySize() + getSharedFieldsMemorySize() +
                ratingCurveQualifierSetIds.getShallowMemorySize();
    }

    /**
     * Adds the plural set, each plural object and its member array, and the back references held
     * by singulars. The number of distinct entries the singulars put in the identity map is passed
     * to the output.
     */
    public long getPluralMemorySize(final IntegerOutput referencedSingularsSizeOutput)
    {
        long size = plurals.getShallowMemUsage() + plurals.size() * TimeSeriesGroup.clasz.getShallowMemorySize();
        for (final TimeSeriesGroup plural : plurals) {
            size += MemorySizeUtils.getShallowSizeOfObjectArray(plural.size());
        }

        long pluralReferenceSize = 0L;
        final IdentityHashMap<TimeSeriesGroup, Boolean> referencedSingulars = new IdentityHashMap<>(1000);
        for (TimeSeriesGroup singular : singulars) {
            pluralReferenceSize += singular.getPluralGroupReferenceMemorySize(referencedSingulars);
        }
        referencedSingularsSizeOutput.set(referencedSingulars.size());
        size += pluralReferenceSize;
        return size;
    }

    public long getSingularMemorySize() {
        return singulars.getShallowMemUsage() + singulars.size() * TimeSeriesGroup.clasz.getShallowMemorySize();
    }

    /**
     * Iterates under the instance lock, which add and the read and write paths also hold.
     */
    public synchronized long getQualifierSetIdsMemorySize() {

        final AtomicLong size = new AtomicLong(uniqueQualifierSetIds.getShallowMemorySize());
        uniqueQualifierSetIds.forEach(i -> size.addAndGet(i.getMemorySize()));
        return size.get();
    }

    public synchronized long getIdSequencesMemorySize() {

        final AtomicLong size = new AtomicLong(uniqueIdSequences.getShallowMemorySize());
        uniqueIdSequences.forEach(i -> size.addAndGet(i.getMemorySize()));
        return size.get();
    }

    private long getSharedFieldsMemorySize()
    {
        long size = sharedFields.getShallowMemorySize();
        for (int i = 0, n = sharedFields.size(); i < n; i++) {
            size += sharedFields.get(i).getMemorySize();
        }
        return size;
    }

    /**
     * Empties every collection and resets indices and size to zero. Groups are marked removed
     * before being dropped so holders of references can tell, and both versions are bumped so all
     * stamps go stale.
     */
    public synchronized void clear()
    {
        ratingCurveQualifierSetIds.clear();
        standaloneUsedQualifierIds.clear();
        uniqueQualifierSetIds.clear();
        uniqueIdSequences.clear();
        sharedFields.clear();

        singulars.forEach(TimeSeriesGroup::markRemoved);
        plurals.forEach(TimeSeriesGroup::markRemoved);
        singulars.clear();
        plurals.clear();

        freeIndices.clear();

        singularVersion.incrementAndGet();
        pluralVersion.incrementAndGet();
        anyModifierAvailable = false;
        modifierParameterIds.clear();
        matchingQualifierSetsCache.clear();

        size.set(0);
        this.newIndex.set(0);
    }

    public int pluralCount() {
        return plurals.size();
    }

    public int singularCount() {
        return singulars.size();
    }

    /**
     * Runs the same selection as write without writing: counts of selected singulars and plurals,
     * pooled strings, qualifier set ids and id sequences, plus the sum of the row cache values.
     */
    public Statistics getIndexStatistics(final SparseIntArray rowCacheIndices)
    {
        final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSetIds = new ConcurrentExtendOnlyHashSet<>(QualifierSetId.clasz);
        final IntSet singularIndices = new IntSet();
        final IntSet pluralIndices = new IntSet();
        final UniqueList<String> strings = Clasz.strings.newUniqueList();
        final ConcurrentExtendOnlyHashSet<IdSequence> idSequences = new ConcurrentExtendOnlyHashSet<>(IdSequence.clasz);
        final UniqueList<SharedFields> sharedFields = TimeSeriesGroup.SharedFields.clasz.newUniqueList();
        findIndexedGroups(rowCacheIndices, singularIndices, pluralIndices, strings, qualifierSetIds, idSequences, sharedFields);
        return new Statistics(singularIndices.size(), pluralIndices.size(), rowCacheIndices.sum(), strings.size(), qualifierSetIds.size(), idSequences.size());
    }

    /**
     * Returns the singulars ordered by index without holes; indices at or past the array length,
     * such as ones handed out after it was sized, are skipped, and a duplicate index throws
     * IllegalStateException.
     */
    public TimeSeriesGroup[] toSingularArray()
    {
        if (newIndex.get() == 0) { return TimeSeriesGroup.clasz.emptyArray(); }
        final TimeSeriesGroup[] all = TimeSeriesGroup.clasz.newArray(newIndex.get());
        int size = 0;
        for (TimeSeriesGroup group : singulars) {
            int index = group.getIndex();
            if (index >= all.length) { continue; }
            illegalStateWhen(all[index] != null, "Duplicate time series group index %s %s", all[index], group);
            all[index] = group;
            size++;
        }
        final TimeSeriesGroup[] groups = TimeSeriesGroup.clasz.newArray(size);
        int i = 0;
        for (TimeSeriesGroup group : all) {
            if (group != null) {
                groups[i++] = group;
            }
        }
        return groups;
    }

    /**
     * Returns an array indexed by group index, with null at free indices.
     */
    public TimeSeriesGroup[] toArray()
    {
        if (newIndex.get() == 0) { return TimeSeriesGroup.clasz.emptyArray(); }
        final TimeSeriesGroup[] groups = TimeSeriesGroup.clasz.newArray(newIndex.get());
        for (TimeSeriesGroup group : singulars) {
            int index = group.getIndex();
            if (index >= groups.length) { continue; }
            illegalStateWhen(groups[index] != null, "Duplicate time series group index %s %s", groups[index], group);
            groups[index] = group;
        }
        for (TimeSeriesGroup group : plurals) {
            int index = group.getIndex();
            if (index >= groups.length) { continue; }
            illegalStateWhen(groups[index] != null, "Duplicate time series group index %s %s", groups[index], group);
            groups[index] = group;
        }
        return groups;
    }

    /**
     * Returns the pooled instance of a string. A null list means only global interning; otherwise
     * an equal pooled string is reused, or the interned string is added.
     */
    @Nullable
    private static String addIfAbsent(final @Nullable UniqueList<String> strings, final @Nullable String string) {

        if (string == null) { return null; }
        assert !string.isEmpty();
        assert !isPacked(string);

        if (strings == null) {
            return TextUtils.intern(string);
        }

        final String equalValue = strings.get(string);
        if (equalValue != null) { return equalValue; }

        return strings.intern(TextUtils.intern(string));
    }

    /**
     * Dispatches on exact class: String, QualifierSetId, and anything else is treated as an
     * IdSequence.
     */
    @Nullable
    private static CharSequence addIfAbsent(final @Nullable UniqueList<String> strings,
                                            final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSets,
                                            final ConcurrentExtendOnlyHashSet<IdSequence> idSequences,
                                            final @Nullable CharSequence charSequence) {

       if (charSequence == null) { return null; }
       final Class<? extends CharSequence> charSequenceClass = charSequence.getClass();
       if (charSequenceClass == String.class) {
           return addIfAbsent(strings, (String)charSequence);
       }
       else if (charSequenceClass == QualifierSetId.class) {
           return addIfAbsent(strings, qualifierSets, (QualifierSetId)charSequence);
       }
       else {
           return addIfAbsent(strings, qualifierSets, idSequences, (IdSequence)charSequence);
       }
    }

    /**
     * Reuses an equal pooled qualifier set id; otherwise interns its own contents, pools each
     * member string and stores it numbered with the set's current size.
     */
    private static CharSequence addIfAbsent(final @Nullable UniqueList<String> strings,
                                            final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSets,
                                            final QualifierSetId qualifierSetId)
    {
        final QualifierSetId equalValue = qualifierSets.getEqualValue(qualifierSetId);
        if (equalValue != null) { return equalValue; }

        qualifierSetId.intern();
        for (int i = 0, n = qualifierSetId.size(); i < n; i++) {
            addIfAbsent(strings, qualifierSetId.get(i));
        }

        return qualifierSets.intern(qualifierSetId, q -> q.createForIndex(qualifierSets.size()));
    }

    /**
     * Reuses an equal pooled sequence; otherwise pools each element recursively and stores a new
     * sequence numbered with the set's current size, so numbering follows insertion order.
     */
    private static CharSequence addIfAbsent(final @Nullable UniqueList<String> strings,
                                            final ConcurrentExtendOnlyHashSet<QualifierSetId> qualifierSets,
                                            final ConcurrentExtendOnlyHashSet<IdSequence> idSequences,
                                            final IdSequence idSequence)
    {
        final IdSequence equalValue = idSequences.getEqualValue(idSequence);
        if (equalValue != null) { return equalValue; }

        final CharSequence[] ids = idSequence.containsAnyQualifierSetId() ? new CharSequence[idSequence.size()] :
                new String[idSequence.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = addIfAbsent(strings, qualifierSets, idSequences, idSequence.get(i));
        }
        return idSequences.intern(new IdSequence(idSequences.size(), ids), i -> i.createForIndex(idSequences.size()));
    }

    public int getQualifierSetIdCount() {
        return uniqueQualifierSetIds.size();
    }

    public int getIdSequencesCount() {
        return uniqueIdSequences.size();
    }

    /**
     * Unregisters a plural, throwing IllegalStateException when it is not present. Member back
     * references are removed and their estimated memory recorded, the group is marked removed, its
     * index freed for reuse and the plural version bumped. Its id sequences stay pooled until
     * compact.
     */
    synchronized void removePlural(final TimeSeriesGroup plural) {
        illegalStateWhen(!plurals.remove(plural), "failed to remove time series group");

        assert plural.isResolved();
        assert !plural.isRemoved();

        int index = plural.getIndex();
        // The number of back references removed, counted at one reference size each.
        final int n = plural.removeReferencesFromSingulars();
        unusedPluralReferenceMemorySize += n * REFERENCE_SIZE;
        unusedPluralReferenceMemorySize += getIdSequenceMemorySize(plural.getLocationIdSequence());
        unusedPluralReferenceMemorySize += getIdSequenceMemorySize(plural.getParameterIdSequence());
        unusedPluralReferenceMemorySize += getIdSequenceMemorySize(plural.getQualifierSetId());

        plural.markRemoved();
        freeIndices.add(index);
        pluralVersion.incrementAndGet();
        size.getAndDecrement();
    }

    /**
     * Only IdSequence instances count; a plain id or qualifier set id adds 0.
     */
    private static long getIdSequenceMemorySize(@Nullable final CharSequence idSequence)
    {
        if (idSequence instanceof IdSequence) {
            return ((IdSequence)idSequence).getMemorySize();
        }
        return 0L;
    }

    long getUnusedPluralReferenceMemorySize() {
        return unusedPluralReferenceMemorySize;
    }

    /**
     * Requires the lock to be held. Shrinks singulars' plural references in two passes over all
     * singulars, rebuilds id sequences from live plurals and resets the unused memory estimate.
     */
    void compact(AutoLock lock)
    {
        assert lock.isLocked();

        for (TimeSeriesGroup group : singulars) {
            group.updatePluralSize(lock);
        }

        for (TimeSeriesGroup group : singulars) {
            group.compactPluralGroups(lock);
        }

        removeUnusedIdSequences();

        unusedPluralReferenceMemorySize = 0L;
    }

    /**
     * -1 when no index was ever handed out.
     */
    public int getMaxIndex() {
        return newIndex.get() - 1;
    }

    /**
     * Logs every pooled id sequence in sorted order; the snapshot is taken under the lock so
     * logging runs without it.
     */
    public void logIdSequences()
    {
        log.info("Number of id sequences %d", uniqueIdSequences.size());
        IdSequence[] idSequences;
        synchronized (this) {
            idSequences = new IdSequence[uniqueIdSequences.size()];
            uniqueIdSequences.forEach(s -> idSequences[s.getIndex()] = s);
        }
        Arrays.sort(idSequences);
        CharSequence[] ids = new CharSequence[10];
        for (IdSequence idSequence : idSequences) {
            if (idSequence.size() > ids.length) {
                ids = new CharSequence[idSequence.size()];
            }
            for (int i = 0, n = idSequence.size(); i < n; i++) {
                ids[i] = idSequence.get(i);
            }
            log.info("IdSequence %s",  TextUtils.join(ids, 0, idSequence.size(), ", "));
        }
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    public int getSingularVersion() {
        return singularVersion.get();
    }

    long getPluralVersion() {
        return pluralVersion.get();
    }

    public int getMaxSingularGroupsPerBucket() {
        return singulars.getMaxElementsPerBucket();
    }

    public int getMaxPluralGroupsPerBucket() {
        return plurals.getMaxElementsPerBucket();
    }

    /**
     * Returns qualifier ids and qualifier set ids containing every qualifier of the argument, or
     * all of them for null. Results are cached per argument and copied out so callers cannot
     * change the cached array.
     */
    public CharSequence[] getQualifierSetsThatContainAll(@Nullable final CharSequence qualifierSetIds)
    {
        if (qualifierSetIds == null) {
            return getAllQualifierSetIds();
        }
        final CharSequence[] qualifierSetIdsArray = matchingQualifierSetsCache.computeIfAbsent(qualifierSetIds,
                this::computeQualifiersThatContainAll,
                MemorySizeUtils.noMemory(), ids -> MemorySizeUtils.getShallowSizeOf((Object[]) ids));
        return Clasz.charSequences.copyOfArray(qualifierSetIdsArray);
    }

    public CharSequence[] getRatingCurveQualifiersIds()
    {
        return Clasz.charSequences.newArrayFrom(ratingCurveQualifierSetIds);
    }

    /**
     * Interns each requested qualifier; if any comes back null the result is empty. A single
     * qualifier also matches equal standalone ids, and every pooled qualifier set id containing
     * all requested qualifiers is included.
     */
    private CharSequence[] computeQualifiersThatContainAll(CharSequence qualifierSetIds)
    {
        final int n = QualifierSetId.size(qualifierSetIds);
        final String[] references = Clasz.strings.newArray(n);
        for (int i = 0; i < references.length; i++) {
            final String id = intern(QualifierSetId.get(qualifierSetIds, i));
            if (id == null) { return Clasz.charSequences.emptyArray(); }
            references[i] = id;
        }

        ArrayBuilder<CharSequence> ids = Clasz.charSequences.newArrayBuilder();
        if (references.length == 1) {
            final String id = references[0];
            final UniqueList<String> standaloneIds = standaloneUsedQualifierIds;
            for (int i1 = 0, n1 = standaloneIds.size(); i1 < n1; i1++) {
                final String id1 = standaloneIds.get(i1);
                if (internEquals(id, id1)) { ids.add(id1); }
            }
        }

        uniqueQualifierSetIds.forEach(id -> { if (id.containsAllReferences(references)) {
            ids.add(id);
        } });
        return ids.build();
    }

    /**
     * Standalone qualifier ids first, then every pooled qualifier set id.
     */
    private CharSequence[] getAllQualifierSetIds()
    {
        ArrayBuilder<CharSequence> ids = Clasz.charSequences.newArrayBuilder();
        standaloneUsedQualifierIds.forEach(ids::add);
        uniqueQualifierSetIds.forEach(ids::add);
        return ids.build();
    }

    /**
     * Snapshot of counts from getIndexStatistics; diff subtracts another snapshot field by field.
     */
    public static final class Statistics {

        private final int singularGroupCount;
        private final int pluralGroupCount;
        /**
         * Sum of the row cache index values, not the number of entries.
         */
        private final int blobCount;
        private final int stringCount;
        private final int qualifierSetIdCount;
        private final int idSequencesCount;

        private Statistics(final int singularGroupCount,
                           final int pluralGroupCount,
                           final int blobCount,
                           final int stringCount,
                           final int qualifierSetIdCount,
                           final int idSequencesCount)
        {
            this.singularGroupCount = singularGroupCount;
            this.pluralGroupCount = pluralGroupCount;
            this.blobCount = blobCount;
            this.stringCount = stringCount;
            this.qualifierSetIdCount = qualifierSetIdCount;
            this.idSequencesCount = idSequencesCount;
        }

        public Statistics diff(final Statistics statistics)
        {
            return new Statistics(singularGroupCount - statistics.singularGroupCount,
                    pluralGroupCount - statistics.pluralGroupCount,
                    blobCount - statistics.blobCount,
                    stringCount - statistics.stringCount,
                    qualifierSetIdCount - statistics.qualifierSetIdCount,
                    idSequencesCount - statistics.idSequencesCount);
        }

        int getPluralGroupCount() { return pluralGroupCount; }

        public int getBlobCount() { return blobCount; }

        int getStringCount() {
            return stringCount;
        }

        int getQualifierSetIdCount() { return qualifierSetIdCount; }

        int getIdSequencesCount() {
            return idSequencesCount;
        }
    }

}
