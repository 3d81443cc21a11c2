package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

// Note that fastEquals methods only test the fields that should be equal in the group, not all subfields
@Immutable
public class TimeSeriesGroup extends Entry<TimeSeriesGroup> implements MemorySizeProvider {
    /**
     * Class descriptor used for empty arrays, array copies and the shallow memory size throughout
     * this class.
     */
    public static final Clasz<TimeSeriesGroup> clasz = Clasz.get(TimeSeriesGroup.class);

    /**
     * Sentinel written into singulars' plural lists in place of a removed plural group; fastEquals
     * never matches it against any other instance. Its index is -1 and its groups array is empty,
     * so isRemoved is true and size returns -1.
     */
    public static final TimeSeriesGroup REMOVED = new TimeSeriesGroup();
    /**
     * Named boolean values so call sites read as ensemble or modifier flags instead of bare
     * literals.
     */
    public static final boolean ENSEMBLE_FALSE = false;
    public static final boolean MODIFIER_TRUE = true;
    public static final boolean MODIFIER_FALSE = false;

    /**
     * Settings every member of the group has in common; a list group takes these from its first
     * singular.
     */
    private final SharedFields sharedFields;

    // uniquely identifies a singular group
    @Nullable private final CharSequence parameterIdSequence;
    /**
     * Null when there is no qualifier set; create rejects a String value holding special
     * characters or '*'.
     */
    @Nullable private final CharSequence qualifierSetIdSequence;
    /**
     * Never null; the REMOVED sentinel and list groups use an empty string.
     */
    private final CharSequence locationIdSequence;
    /**
     * -1 marks a plural group, the REMOVED sentinel and list groups; 0 or more marks a singular
     * and counts the used prefix of groups. Slots past this count may be null or belong to another
     * singular sharing the same array.
     */
    private int pluralGroupsSize;
    /**
     * Plural: its singulars, location outer, qualifier set middle, parameter inner. Singular: back
     * references to the plural groups containing it, possibly the very array of another singular.
     * Not final because markRemoved and addPluralGroup replace it.
     */
    TimeSeriesGroup[] groups;
    /**
     * -1 removed, -2 unresolved, -3 list group, otherwise the resolved index; volatile because
     * markRemoved changes it after construction.
     */
    private volatile int index;

    /**
     * Builds a resolved group. Plural means some id sequence holds more than one id; a plural must
     * receive its singular groups and a singular must receive none.
     */
    public static TimeSeriesGroup create(SharedFields sharedFields, @Nullable CharSequence parameterIdSequence, @Nullable CharSequence qualifierSetIdSequence, CharSequence locationIdSequence, int index, TimeSeriesGroup[] groups) {
        boolean isPlural = IdSequence.size(parameterIdSequence) > 1 || IdSequence.size(qualifierSetIdSequence) > 1 || IdSequence.size(locationIdSequence) > 1;

        // Rating curves must have no parameter and be external historical; the index must be
        // non-negative.
        Arguments.require.
            notNull(sharedFields).
            notSame("none", parameterIdSequence).
            not(IdsCompressUtils::isPacked, parameterIdSequence).
            not(IdsCompressUtils::isPacked, qualifierSetIdSequence).
            isTrue(!(qualifierSetIdSequence instanceof String) || !IdsCompressUtils.containsSpecialChar((String) qualifierSetIdSequence) && ((String) qualifierSetIdSequence).indexOf('*') == -1).
            notNull(locationIdSequence).
            not(IdsCompressUtils::isPacked, locationIdSequence).
            not(sharedFields.valueType == TimeSeriesValueType.RATING_CURVE && parameterIdSequence != null).
            not(sharedFields.valueType == TimeSeriesValueType.RATING_CURVE && sharedFields.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL).
            notNegative(index).
            not(isPlural && groups.length == 0).
            not(!isPlural && groups.length > 0).
            notEquals(1, groups);
        // Checks count, order and ids of the singulars; a singular skips this since its array is
        // empty.
        if (groups.length > 0)
            validateSingularGroups(parameterIdSequence, qualifierSetIdSequence, locationIdSequence, groups);

        // Resolved singulars get their own subclass with size fixed at 1; plurals use the base
        // class with the given singulars.
        return
            index != -1 && !isPlural ?
                new ResolvedSingularTimeSeriesGroup(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence, index) :
                new TimeSeriesGroup(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence, index, groups, isPlural);
    }

    /**
     * Folds the shared-field hash with the id sequence hashes. A null parameter or qualifier set
     * adds nothing, and a historical event never mixes in its qualifier set.
     * TimeSeriesGroupFilter.hashCode repeats this recipe, and its test rejects any group whose
     * stored hash differs.
     */
    private static int calculateHashCode(SharedFields sharedFields, @Nullable CharSequence parameterIdSequence, @Nullable CharSequence qualifierSetIdSequence, CharSequence locationIdSequence) {
        int h = sharedFields.hashCode;
        if (parameterIdSequence != null) h = 31 * h + TextUtils.hash(parameterIdSequence);
        if (qualifierSetIdSequence != null && sharedFields.timeSeriesType != TimeSeriesType.HISTORICAL_EVENT) h = 31 * h + TextUtils.hash(qualifierSetIdSequence);
        h = 31 * h + TextUtils.hash(locationIdSequence);
        // Zero is mapped to 1 so the value passed to hash is never zero.
        if (h == 0) h = 1;
        return hash(h);
    }

    /**
     * Constructor of the REMOVED sentinel: hash 0, default shared fields, empty location and
     * groups, index and pluralGroupsSize both -1.
     */
    private TimeSeriesGroup() {
        super(0);
        sharedFields = new SharedFields(
            Clasz.strings.emptyArray(),
            IrregularTimeStep.INSTANCE,
            RelativePeriod.NEVER,
            TimeSpan.NONE,
            TimeSeriesType.EXTERNAL_HISTORICAL,
            TimeSeriesValueType.SCALAR,
            ENSEMBLE_FALSE,
            MODIFIER_FALSE
        );
        parameterIdSequence = null;
        qualifierSetIdSequence = null;
        locationIdSequence = "";
        groups = clasz.emptyArray();
        index = -1;
        pluralGroupsSize = -1;
    }

    private TimeSeriesGroup(SharedFields sharedFields, @Nullable CharSequence parameterIdSequence, @Nullable CharSequence qualifierSetIdSequence, CharSequence locationIdSequence, int index, TimeSeriesGroup[] groups, boolean isPlural) {
        // A null location or a null entry in groups fails before the hash is computed and handed
        // to Entry.
        super(Arguments.require.notNull(locationIdSequence).notContainsNull(groups).toSuper(calculateHashCode(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence)));
        this.sharedFields = sharedFields;
        this.parameterIdSequence = parameterIdSequence;
        this.qualifierSetIdSequence = qualifierSetIdSequence;
        this.locationIdSequence = locationIdSequence;
        this.groups = groups;
        this.index = index;
        assert isPlural == IdSequence.size(parameterIdSequence) > 1 || IdSequence.size(qualifierSetIdSequence) > 1 || IdSequence.size(locationIdSequence) > 1;
        // A plural starts at -1; a singular starts with an empty plural list of size 0, filled
        // later through addPluralGroup.
        pluralGroupsSize = isPlural ? -1 : 0;
    }

    /**
     * List constructor, used only by ResolvedTimeSeriesGroups as the assert checks: hash from the
     * array contents, shared fields from the first singular, no id sequences, index -3.
     */
    private TimeSeriesGroup(TimeSeriesGroup[] groups) {
        super(Arrays.hashCode(groups));
        assert getClass() == ResolvedTimeSeriesGroups.class;
        this.sharedFields = groups[0].sharedFields;
        parameterIdSequence = null;
        qualifierSetIdSequence = null;
        locationIdSequence = "";
        this.groups = groups;
        index = -3;
        pluralGroupsSize = -1;
    }

    /**
     * Compares the stored hash first, then location, parameter and qualifier sequences, then
     * shared fields. REMOVED equals only itself. Historical events leave the qualifier out of the
     * hash but it is still compared here.
     */
    @Override public final boolean fastEquals(@Nullable TimeSeriesGroup t) {
        //noinspection ObjectEquality
        return
            this == t || t != null &&
                this != REMOVED && t != REMOVED &&
                hashCode == t.hashCode &&
                TextUtils.equals(locationIdSequence, t.locationIdSequence) &&
                TextUtils.equals(parameterIdSequence, t.parameterIdSequence) &&
                TextUtils.equals(qualifierSetIdSequence, t.qualifierSetIdSequence) &&
                sharedFields.fastEquals(t.sharedFields);
    }

    /**
     * Matches on shared fields alone, whatever the three id sequences hold.
     */
    final boolean equalsIgnoringParameterQualifierLocation(@Nullable TimeSeriesGroup t) {
        return
            t != null &&
            sharedFields.fastEquals(t.sharedFields);
    }

    /**
     * Compares cheap per-sequence hashes and the shared-field hash first, and only then the
     * sequence contents and full shared fields; hashCodeIgnoreParameter gives equal values for
     * groups this accepts.
     */
    final boolean equalsIgnoringParameter(@Nullable TimeSeriesGroup t) {
        return
            t != null &&
            TextUtils.hashCodeEquals(qualifierSetIdSequence, t.qualifierSetIdSequence) &&
            TextUtils.hashCodeEquals(locationIdSequence, t.locationIdSequence) &&
            sharedFields.hashCode == t.sharedFields.hashCode &&
            TextUtils.equals(qualifierSetIdSequence, t.qualifierSetIdSequence) &&
            TextUtils.equals(locationIdSequence, t.locationIdSequence) &&
            sharedFields.fastEquals(t.sharedFields);
    }

    /**
     * Same pattern over the parameter and location sequences; the qualifier set may differ. Pairs
     * with hashCodeIgnoreQualifier.
     */
    final boolean equalsIgnoringQualifierSet(@Nullable TimeSeriesGroup t) {
        return
            t != null &&
            TextUtils.hashCodeEquals(parameterIdSequence, t.parameterIdSequence) &&
            TextUtils.hashCodeEquals(locationIdSequence, t.locationIdSequence) &&
            sharedFields.hashCode == t.sharedFields.hashCode &&
            TextUtils.equals(parameterIdSequence, t.parameterIdSequence) &&
            TextUtils.equals(locationIdSequence, t.locationIdSequence) &&
            sharedFields.fastEquals(t.sharedFields);
    }

    /**
     * Same pattern over the parameter and qualifier set sequences; the location may differ. Pairs
     * with hashCodeIgnoreLocation.
     */
    final boolean equalsIgnoringLocation(@Nullable TimeSeriesGroup t) {
        return
            t != null &&
            TextUtils.hashCodeEquals(parameterIdSequence, t.parameterIdSequence) &&
            TextUtils.hashCodeEquals(qualifierSetIdSequence, t.qualifierSetIdSequence) &&
            sharedFields.hashCode == t.sharedFields.hashCode &&
            TextUtils.equals(parameterIdSequence, t.parameterIdSequence) &&
            TextUtils.equals(qualifierSetIdSequence, t.qualifierSetIdSequence) &&
            sharedFields.fastEquals(t.sharedFields);
    }

    /**
     * Recipe of calculateHashCode without the parameter; unlike calculateHashCode it mixes in the
     * qualifier set for historical events too, matching equalsIgnoringParameter, which compares it
     * for every series type.
     */
    final int hashCodeIgnoreParameter() {
        int h = sharedFields.hashCode;
        if (qualifierSetIdSequence != null)
            h = 31 * h + TextUtils.hash(qualifierSetIdSequence);
        h = 31 * h + TextUtils.hash(locationIdSequence);
        if (h == 0) h = 1;
        return hash(h);
    }

    /**
     * Hash without the location, consistent with equalsIgnoringLocation.
     */
    final int hashCodeIgnoreLocation() {
        int h = sharedFields.hashCode;
        if (parameterIdSequence != null) h = 31 * h + TextUtils.hash(parameterIdSequence);
        if (qualifierSetIdSequence != null) h = 31 * h + TextUtils.hash(qualifierSetIdSequence);
        if (h == 0) h = 1;
        return hash(h);
    }

    /**
     * Hash without the qualifier set, consistent with equalsIgnoringQualifierSet.
     */
    final int hashCodeIgnoreQualifier() {
        int h = sharedFields.hashCode;
        if (parameterIdSequence != null) h = 31 * h + TextUtils.hash(parameterIdSequence);
        h = 31 * h + TextUtils.hash(locationIdSequence);
        if (h == 0) h = 1;
        return hash(h);
    }

    public final SharedFields getSharedFields() {
        return sharedFields;
    }

    @Nullable public final CharSequence getParameterIdSequence() {
        return parameterIdSequence;
    }

    /**
     * String form of the parameter sequence, null when the group has no parameter.
     */
    @Nullable public final String getParameterId() {
        return parameterIdSequence == null ? null : parameterIdSequence.toString();
    }

    public final int getDomainParameterIdCount() {
        return sharedFields.domainParameterIds.length;
    }

    public final String getDomainParameterId(int i) {
        return sharedFields.domainParameterIds[i];
    }

    @Nullable public final CharSequence getQualifierSetId() {
        return qualifierSetIdSequence;
    }

    @Nullable public final String getQualifierSetIdAsString() {
        return qualifierSetIdSequence == null ? null : qualifierSetIdSequence.toString();
    }

    public final CharSequence getLocationIdSequence() {
        return locationIdSequence;
    }

    public final String getLocationId() {
        return locationIdSequence.toString();
    }

    public final TimeStep getTimeStep() {
        return sharedFields.timeStep;
    }

    public final RelativePeriod getAggregationPeriod() {
        return sharedFields.aggregationPeriod;
    }

    public final TimeSpan getCycle() {
        return sharedFields.cycle;
    }

    public final TimeSeriesType getTimeSeriesType() {
        return sharedFields.timeSeriesType;
    }

    public final TimeSeriesValueType getValueType() {
        return sharedFields.valueType;
    }

    public final boolean isEnsemble() {
        return sharedFields.ensemble;
    }

    public final boolean isModifier() {
        return sharedFields.modifier;
    }

    /**
     * True for simulated series types that are not modifiers.
     */
    public final boolean isModuleRunRequired() {
        return sharedFields.isModuleRunRequired();
    }

    /**
     * List groups override this to check every singular; other groups report their own modifier
     * flag.
     */
    public boolean containsModifier() {
        return sharedFields.modifier;
    }

    /**
     * False for historical events, annotations, rating curves and lookup tables.
     */
    public final boolean isModuleInstance() {
        return sharedFields.isModuleInstance();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Unresolved groups override this to false.
     */
    public boolean isResolved() {
        return true;
    }

    /**
     * Index -1 is set by markRemoved and held by the REMOVED sentinel.
     */
    public boolean isRemoved() {
        return index == -1;
    }

    /**
     * Called on a singular: replaces the first reference to the given plural inside the used
     * prefix by REMOVED and returns true, or returns false when the plural is not listed.
     * pluralGroupsSize is left unchanged; updatePluralSize and compactPluralGroups tidy the list
     * afterwards.
     */
    private boolean removePlural(TimeSeriesGroup singular) {
        ExceptionUtils.illegalStateWhen(isRemoved(), "isRemoved()");
        assert isResolved();
        // Only slots below the size are live; later slots may belong to singulars sharing this
        // array.
        int p = pluralGroupsSize;
        assert p != -1;
        TimeSeriesGroup[] array = groups;
        for (int i = 0; i < p; i++)
            if (array[i] == singular) {
                array[i] = REMOVED;
                return true;
            }
        return false;
    }

    /**
     * Marks a resolved group removed by setting index -1 and emptying groups; unresolved and list
     * groups throw instead.
     */
    void markRemoved() {
        assert isResolved();
        assert !isRemoved();
        index = -1;
        groups = clasz.emptyArray();
    }

    /**
     * Called on a plural group: asks each of its singulars to drop this group from their plural
     * lists and counts how many had it.
     */
    int removeReferencesFromSingulars() {
        // raw access in entire method
        assert pluralGroupsSize == -1;
        int removed = 0;
        TimeSeriesGroup[] singulars = groups;
        for (TimeSeriesGroup g : singulars)
            if (g.removePlural(this)) removed++;
        return removed;
    }

    /**
     * Joins the non-null parts with ':' in the order index, location, parameter, domain parameters
     * (themselves ':'-joined), qualifier set, time step, aggregation period, cycle, series type,
     * value type, then the words ensemble and modifier only when set. Example: index 5, location
     * L, parameter P and no domain parameters starts "5:L:P:".
     */
    @Override public final String toString() {
        if (this == REMOVED) return "REMOVED";
        SharedFields sf = sharedFields;
        return TextUtils.join(
            Clasz.objects.removeNull(new Object[]{
                index,
                locationIdSequence,
                parameterIdSequence,
                sf.domainParameterIds.length == 0 ? null : TextUtils.join(sf.domainParameterIds, ':'),
                qualifierSetIdSequence,
                sf.timeStep,
                sf.aggregationPeriod,
                sf.cycle,
                sf.timeSeriesType,
                sf.valueType,
                sf.ensemble ? "ensemble" : null,
                sf.modifier ? "modifier" : null
            }),
            ':'
        );
    }

    // may only be called for singulars
    public final boolean appliesIgnoreLocations(TimeSeriesSet set) {
        // Compares with a time series set on everything but the location: series type, value type,
        // qualifier set, parameter by reference identity, aggregation period, cycle and encoded
        // time step. Domain parameters and the ensemble and modifier flags are not compared.
        ExceptionUtils.illegalStateWhen(isPlural(), "isPlural()");
        SharedFields sf = sharedFields;
        return
            set.getTimeSeriesType() == sf.timeSeriesType &&
            set.getOriginalValueType() == sf.valueType &&
            set.getQualifierSet().internPersistentIdEquals(qualifierSetIdSequence) &&
            ObjectUtils.same(set.getParameter().getPersistentId(), parameterIdSequence) &&
            set.getAggregationPeriod().fastEquals(sf.aggregationPeriod) &&
            set.getCycle().fastEquals(sf.cycle) &&
            TextUtils.equals(set.getTimeStep().getEncoded(), sf.timeStep.getEncoded());
    }

    /**
     * Copies this group's shared fields and sequences with one part replaced; the result is always
     * unresolved and its plurality follows the new sequences.
     */
    final TimeSeriesGroup createForParameterSequence(CharSequence parameterIdSequence) {
        return createUnresolved(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
    }

    final TimeSeriesGroup createForQualifierSetSequence(CharSequence qualifierSetIdSequence) {
        return createUnresolved(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
    }

    final TimeSeriesGroup createForLocationSequence(CharSequence locationIdSequence) {
        return createUnresolved(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
    }

    /**
     * Replaces all three id sequences at once; the result is still unresolved.
     */
    final TimeSeriesGroup createForParameterQualifierLocationEnsembleMember(@Nullable String parameterId, @Nullable CharSequence qualifierSetId, String location) {
        return createUnresolved(sharedFields, parameterId, qualifierSetId, location);
    }

    /**
     * Singular when pluralGroupsSize is 0 or more; REMOVED, plural and list groups hold -1.
     */
    public final boolean isSingular() {
        return pluralGroupsSize != -1;
    }

    final boolean isPlural() {
        return pluralGroupsSize == -1;
    }

    // raw access in entire method
    final void addPluralGroup(TimeSeriesGroup pluralGroup, int minCapacity) {
        // Records on this resolved singular that the given resolved plural contains it;
        // minCapacity must leave room for one more entry. Example: size 2 with [A, B, null, null]
        // and plural C at minCapacity 4 writes C into slot 2 and the size becomes 3.
        Arguments.require.notNull(pluralGroup).isTrue(pluralGroup.isResolved()).isTrue(pluralGroup.isPlural());
        ExceptionUtils.illegalStateWhen(isRemoved(), "isRemoved()");
        ExceptionUtils.illegalStateWhen(!isResolved(), "!isResolved()");
        ExceptionUtils.illegalStateWhen(!isSingular(), "!isSingular()");
        ExceptionUtils.illegalStateWhen(minCapacity < pluralGroupsSize + 1, "minCapacity < pluralGroupsSize + 1");
        assert ObjectArrayUtils.containsReference(pluralGroup.groups, this);
        // The current array is kept when it is long enough and its next slot is empty or already
        // holds this plural, as after a singular sharing the array added it first. Otherwise a
        // sibling singular's matching array is adopted, or the used prefix is copied into a fresh
        // array of minCapacity slots.
        if (!isPluralAddable(pluralGroup, minCapacity)) {
            TimeSeriesGroup[] array = getShareablePluralGroupsArray(pluralGroup, minCapacity);
            groups = array != null ? array : clasz.copyOfArrayRange(groups, 0, pluralGroupsSize, minCapacity);
            assert isPluralAddable(pluralGroup, minCapacity);
        }
        // Post-increment stores into the free slot and grows the count.
        groups[pluralGroupsSize++] = pluralGroup;
    }

    /**
     * The length check runs first; with minCapacity at least pluralGroupsSize + 1 it guarantees
     * the slot read next exists.
     */
    private boolean isPluralAddable(TimeSeriesGroup pluralGroup, int minCapacity) {
        if (minCapacity > groups.length) return false;
        TimeSeriesGroup g = groups[pluralGroupsSize];
        return g == null || g == pluralGroup;
    }

    // raw access in entire method
    @Nullable
    private TimeSeriesGroup[] getShareablePluralGroupsArray(TimeSeriesGroup pluralGroup, int minCapacity) {
        // Looks through the singulars of the plural being added for one whose plural list can
        // serve this singular too, so singulars belonging to the same plural groups end up sharing
        // one array.
        int pluralGroupsSize = this.pluralGroupsSize;
        TimeSeriesGroup[] pluralGroups = groups;
        int n = pluralGroup.size();
        for (int s = 0; s < n; s++) {
            TimeSeriesGroup singular = pluralGroup.get(s);
            TimeSeriesGroup[] array = singular.groups;
            if (isShareable(pluralGroup, minCapacity, pluralGroupsSize, pluralGroups, array)) return array;
        }
        return null;
    }

    /**
     * An array qualifies when it has minCapacity slots, its slot at pluralGroupsSize is empty or
     * already this plural, and its first pluralGroupsSize entries are the same references as this
     * singular's. Slot 0 is compared alone as a quick reject before the range compare.
     */
    private static boolean isShareable(TimeSeriesGroup pluralGroup, int minCapacity, int pluralGroupsSize, TimeSeriesGroup[] pluralGroups, @Nullable TimeSeriesGroup[] array) {
        if (array == null ||
            array.length < minCapacity ||
            array[pluralGroupsSize] != pluralGroup && array[pluralGroupsSize] != null
        ) return false;
        // With nothing recorded yet, any array that is long enough with that slot free or already
        // set qualifies.
        if (pluralGroupsSize == 0) return true;
        if (array[0] != pluralGroups[0]) return false;
        if (pluralGroupsSize == 1) return true;
        return ObjectArrayUtils.referencesEquals(array, 1, pluralGroupsSize - 1, pluralGroups, 1, pluralGroupsSize - 1);
    }

    /**
     * A singular answers only index 0, with itself; a plural or list group returns its i-th
     * singular. An index of -1 is refused as a state error.
     */
    public final TimeSeriesGroup get(int index) {
        ExceptionUtils.illegalStateWhen(index == -1, "index == -1");
        if (pluralGroupsSize != -1) {
            if (index != 0) throw new IllegalArgumentException("index != 0");
            return this;
        }
        return groups[index];
    }

    /** direct access of internal data */
    @SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
    TimeSeriesGroup[] getGroups() {
        // For a singular, entries past getPluralGroupsSize are not part of its list.
        return ObjectUtils.unsafe(groups);
    }

    /** direct access to internal data */
    final int getPluralGroupsSize() {
        // Asserts the group is singular; plural groups store -1 here.
        int size = pluralGroupsSize;
        assert size >= 0;
        return size;
    }

    /**
     * True only when both singulars list the same nonzero number of plural groups, reference for
     * reference in the same order. False does not prove the memberships differ: another order or
     * two empty lists also give false.
     */
    public boolean pluralGroupsGuaranteedEquals(TimeSeriesGroup other) {
        assert isSingular();
        assert other.isSingular();
        //noinspection ArrayEquality
        TimeSeriesGroup[] a = groups;
        TimeSeriesGroup[] b = other.groups;
        int as = pluralGroupsSize;
        int bs = other.pluralGroupsSize;
        return
            as == bs &&
            as != 0 &&
            as <= a.length &&
            bs <= b.length &&
            ObjectArrayUtils.referencesEquals(a, 0, as, b, 0, bs);
    }

    // raw access in entire method
    public boolean containsAny(IntSet indices) {
        // An empty set matches nothing. A singular matches on its own index or the index of any
        // plural it belongs to; a plural or list group matches when any of its singulars does.
        if (indices.isEmpty()) return false;
        TimeSeriesGroup[] s = groups;
        if (isSingular()) {
            if (indices.contains(index)) return true;
            int pluralGroupsSize = this.pluralGroupsSize;
            for (int i = 0; i < pluralGroupsSize; i++)
                if (indices.contains(s[i].index))
                    return true;
            return false;
        } else {
            for (TimeSeriesGroup singular : s)
                if (singular.containsAny(indices))
                    return true;
        }
        return false;
    }

    // must be synchronized
    // raw access in entire method
    void updatePluralSize(AutoLock lock) {
        // Recounts the non-REMOVED entries of the used prefix and stores that count as the new
        // size, so slots cleared by removePlural stop counting. The caller must hold the lock, as
        // the asserts check.
        assert lock.isLocked();
        assert isSingular();
        TimeSeriesGroup[] array = groups;
        int n = 0;
        int pluralGroupsSize = this.pluralGroupsSize;
        for (int i = 0; i < pluralGroupsSize; i++)
            if (array[i] != REMOVED) n++;
        this.pluralGroupsSize = n;
    }

    // must be synchronized
    // raw access in entire method
    void compactPluralGroups(AutoLock lock) {
        // Moves every non-REMOVED entry forward in place, keeping order, and at the first null
        // clears the slots vacated between the new end and that null. Example: [A, REMOVED, B,
        // null] becomes [A, B, null, null].
        assert lock.isLocked();
        assert isSingular();
        TimeSeriesGroup[] array = groups;
        for (int i = 0, n = 0; i < array.length; i++) {
            TimeSeriesGroup g = array[i];
            if (g == null) {
                while (n < i) array[n++] = null;
                return;
            }
            if (g != REMOVED) {
                if (i != n) array[n] = g;
                n++;
            }
        }
    }

    @SuppressWarnings("ImplicitNullArrayTypeInitialization")
    @Override public int size() {
        // A singular counts as 1; a plural or list group counts its singulars. An empty array only
        // occurs once removed and is reported as -1.
        if (pluralGroupsSize != -1) return 1;
        int length = groups.length;
        if (length == 0) {
            assert isRemoved();
            return -1;
        }
        return length;
    }

    // adds indices to the set
    // raw access in entire method
    boolean collectSingularIndices(IntSet set) {
        // A singular adds its own index, a plural every singular's index; the result is true when
        // any add call returned true.
        if (pluralGroupsSize != -1) return set.add(index);
        boolean ok = false;
        TimeSeriesGroup[] singulars = groups;
        for (TimeSeriesGroup singular : singulars)
            ok |= set.add(singular.index);
        return ok;
    }

    /**
     * Finds the slot of a resolved singular inside this resolved plural, or -1 when it is not
     * there.
     */
    final int getSingularGroupIndex(TimeSeriesGroup group) {
        Arguments.require.notNull(group).isTrue(group.isResolved()).isTrue(group.isSingular());
        ExceptionUtils.illegalStateWhen(isRemoved(), "isRemoved()");
        ExceptionUtils.illegalStateWhen(!isResolved(), "!isResolved()");
        ExceptionUtils.illegalStateWhen(pluralGroupsSize != -1, "!isPlural()");
        // raw access in entire method
        TimeSeriesGroup[] pluralGroups = groups;
        // Lists of fewer than 10 entries are scanned directly.
        if (pluralGroups.length < 10) {
            for (int i = 0; i < pluralGroups.length; i++)
                if (pluralGroups[i] == group) return i;
            return -1;
        }
        // optimize search in large plural groups
        int il = getLocationIndex(group);
        if (il == -1) return -1;
        int qpc = IdSequence.size(parameterIdSequence) * IdSequence.size(qualifierSetIdSequence);
        int i = il * qpc;
        int iEnd = i + qpc;
        for (; i < iEnd; i++)
            if (pluralGroups[i] == group) return i;
        return -1;
    }

    /**
     * Reference comparison of the groups arrays; true for singulars sharing one plural list.
     */
    public boolean sameGroupsArray(TimeSeriesGroup t) {
        return groups == t.groups;
    }

    /**
     * The same location reference means a single-location plural, position 0; an IdSequence is
     * searched by its sorted, interned lookup; any other case gives -1.
     */
    private int getLocationIndex(TimeSeriesGroup group) {
        if (group.locationIdSequence == locationIdSequence) return 0;
        if (locationIdSequence instanceof IdSequence)
            return ((IdSequence) locationIdSequence).indexOfSortedIntern(group.locationIdSequence);
        return -1;
    }

    public final boolean isScalarOrSample() {
        return sharedFields.valueType.isScalarOrSample();
    }

    @Override public long getMemorySize() {
        // Counts this object's shallow size once per instance; singulars' plural lists are counted
        // through getPluralGroupReferenceMemorySize.
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize();
    }

    /**
     * Singulars only: counts each distinct plural-list array once, using the identity map to skip
     * arrays already seen through another singular.
     */
    long getPluralGroupReferenceMemorySize(IdentityHashMap<TimeSeriesGroup[], Object> map) {
        if (pluralGroupsSize == -1) return 0;
        if (map.put(groups, groups) != null) return 0;
        return MemorySizeUtils.getShallowSizeOf(groups);
    }

    /**
     * The hash leaves the time step out, so shared fields differing only there collide and
     * fastEquals tells them apart by the encoded string.
     */
    public static class SharedFields implements MemorySizeProvider {
        public static final Clasz<SharedFields> clasz = Clasz.get(SharedFields.class);

        final String[] domainParameterIds;
        private final TimeStep timeStep;
        private final RelativePeriod aggregationPeriod;
        private final TimeSpan cycle;
        private final TimeSeriesType timeSeriesType;
        private final TimeSeriesValueType valueType;
        private final boolean ensemble;
        private final boolean modifier;

        /**
         * Precomputed in the constructor; the group hashes build on it.
         */
        private final int hashCode;

        @SuppressWarnings("MethodWithTooExceptionsDeclared")
        public SharedFields(
            String[] domainParameterIds,
            TimeStep timeStep,
            RelativePeriod aggregationPeriod,
            TimeSpan cycle,
            TimeSeriesType timeSeriesType,
            TimeSeriesValueType valueType,
            boolean ensemble,
            boolean modifier
        ) {
            // The encoded time step may be at most 64 long in UTF length.
            Arguments.require.
                notNull(domainParameterIds).
                notNull(timeStep).max(64, TextUtils.getUtfLen(timeStep.getEncoded())).
                notNull(aggregationPeriod).
                notNull(cycle).
                notNull(timeSeriesType).
                notNull(valueType);
            this.domainParameterIds = ObjectUtils.unsafe(domainParameterIds);
            this.timeStep = timeStep;
            this.aggregationPeriod = aggregationPeriod;
            this.cycle = cycle;
            this.timeSeriesType = timeSeriesType;
            this.valueType = valueType;
            this.ensemble = ensemble;
            this.modifier = modifier;
            int h;
            h = Arrays.hashCode(domainParameterIds);
            h = 31 * h + aggregationPeriod.hashCode();
            h = 31 * h + cycle.hashCode();
            h = 31 * h + timeSeriesType.hashCode();
            h = 31 * h + valueType.hashCode();
            // Boolean flags add a term only when true, so false leaves the hash unchanged.
            if (ensemble) h = 31 * h + 1;
            if (modifier) h = 31 * h + 1;
            hashCode = h;
        }

        public final TimeStep getTimeStep() {
            return timeStep;
        }

        public final RelativePeriod getAggregationPeriod() {
            return aggregationPeriod;
        }

        public final TimeSpan getCycle() {
            return cycle;
        }

        public final TimeSeriesType getTimeSeriesType() {
            return timeSeriesType;
        }

        public final TimeSeriesValueType getValueType() {
            return valueType;
        }

        public final boolean isModifier() {
            return modifier;
        }

        public final boolean isEnsemble() {
            return ensemble;
        }

        private boolean isModuleInstance() {
            return
                timeSeriesType != TimeSeriesType.HISTORICAL_EVENT &&
                timeSeriesType != TimeSeriesType.ANNOTATION &&
                valueType != TimeSeriesValueType.RATING_CURVE &&
                valueType != TimeSeriesValueType.LOOKUP_TABLE;
        }

        private boolean isModuleRunRequired() {
            return timeSeriesType.isSimulated() && !modifier;
        }

        public final int getDomainParameterIdCount() {
            return domainParameterIds.length;
        }

        public final String getDomainParameterId(int i) {
            return domainParameterIds[i];
        }

        @Override public final int hashCode() {
            return hashCode;
        }

        /**
         * Accepts any SharedFields subclass, so unresolved shared fields equal resolved ones
         * holding the same values.
         */
        @Override public final boolean equals(@Nullable Object o) {
            return o instanceof SharedFields && fastEquals((SharedFields) o);
        }

        /**
         * Cheap hash, enum, flag and length checks run before the period, cycle, time step string
         * and element-wise array compares.
         */
        public final boolean fastEquals(@Nullable SharedFields g) {
            return this == g || g != null &&
                hashCode == g.hashCode &&
                valueType == g.valueType &&
                ensemble == g.ensemble &&
                modifier == g.modifier &&
                timeSeriesType == g.timeSeriesType &&
                domainParameterIds.length == g.domainParameterIds.length &&
                aggregationPeriod.fastEquals(g.aggregationPeriod) &&
                cycle.fastEquals(g.cycle) &&
                TextUtils.equals(timeStep.getEncoded(), g.timeStep.getEncoded()) &&
                StringArrayUtils.equals(domainParameterIds, g.domainParameterIds);
        }

        /**
         * Adds the domain parameter array to the object's own shallow size.
         */
        @Override public final long getMemorySize() {
            return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(domainParameterIds);
        }
    }

    /**
     * Mutable probe reused across lookups: apply or the setters load the fields of the wanted
     * group, and test matches a group against them. It compares by identity and caches its hash
     * until a change resets it.
     */
    public static final class TimeSeriesGroupFilter implements Predicate<TimeSeriesGroup, Error>, MemorySizeProvider {

        static final Clasz<TimeSeriesGroupFilter> clasz = Clasz.get(TimeSeriesGroupFilter.class);

        /**
         * 0 means not yet computed; every change resets it to 0.
         */
        private int hashCode = 0;

        /**
         * Last time series set loaded by apply, kept so a repeat call with the same set skips
         * reloading its fields; setters that override one of those fields clear it.
         */
        @Nullable private TimeSeriesSet.AnyLocation timeSeriesSet = null;
        @Nullable private Location location = null;

        @Nullable private CharSequence parameterIdSequence = null;
        private String[] domainParameterIds = Clasz.strings.emptyArray();
        @Nullable private CharSequence qualifierSetIdSequence = null;
        private CharSequence locationIdSequence = "";

        private TimeStep timeStep = IrregularTimeStep.INSTANCE;
        private RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
        private TimeSpan cycle = TimeSpan.NONE;
        private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
        private TimeSeriesValueType valueType = TimeSeriesValueType.SCALAR;
        private boolean ensemble = ENSEMBLE_FALSE;
        private boolean modifier = MODIFIER_FALSE;

        /**
         * Turned on by setIgnoreTimeStep and setIgnoreQualifierSet; no apply variant turns them
         * off again.
         */
        private boolean ignoreTimeStep = false;
        private boolean ignoreQualifierSet = false;

        @SuppressWarnings("ConstantConditions")
        @Override public boolean test(TimeSeriesGroup g) {
            // Hash first, then enums and flags, then per-sequence hashes and the time step hash,
            // and only then the domain parameters, full texts, period and cycle.
            if (hashCode() != g.hashCode)
                return false;
            SharedFields sf = g.sharedFields;
            return
                sf.timeSeriesType == timeSeriesType &&
                sf.valueType == valueType &&
                sf.ensemble == ensemble &&
                sf.modifier == modifier &&
                TextUtils.hashCodeEquals(g.parameterIdSequence, parameterIdSequence) &&
                (ignoreQualifierSet || TextUtils.hashCodeEquals(g.qualifierSetIdSequence, qualifierSetIdSequence)) &&
                TextUtils.hashCodeEquals(g.locationIdSequence, locationIdSequence) &&
                (ignoreTimeStep || sf.timeStep.hashCode() == timeStep.hashCode()) &&
                StringArrayUtils.equals(sf.domainParameterIds, domainParameterIds) &&
                TextUtils.equals(g.parameterIdSequence, parameterIdSequence) &&
                (ignoreQualifierSet || TextUtils.equals(g.qualifierSetIdSequence, qualifierSetIdSequence)) &&
                TextUtils.equals(g.locationIdSequence, locationIdSequence) &&
                (ignoreTimeStep || TextUtils.equals(sf.timeStep.getEncoded(), timeStep.getEncoded())) &&
                sf.aggregationPeriod.fastEquals(aggregationPeriod) &&
                sf.cycle.fastEquals(cycle);
        }

        /**
         * Loads from a set and a location. The set-derived fields are reloaded only when a
         * different set instance is given; location, ensemble and modifier are always refreshed.
         */
        public void apply(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, boolean ensemble, boolean modifier) {
            this.location = location;
            if (this.timeSeriesSet != timeSeriesSet) {
                this.timeSeriesSet = timeSeriesSet;
                parameterIdSequence = timeSeriesSet.getParameter().getPersistentId();
                domainParameterIds = ParameterUtils.toPersistentIds(timeSeriesSet.getDomainParameters());
                qualifierSetIdSequence = timeSeriesSet.getQualifierSet().getPersistentId();
                timeStep = timeSeriesSet.getTimeStep();
                aggregationPeriod = timeSeriesSet.getAggregationPeriod();
                cycle = timeSeriesSet.getCycle();
                timeSeriesType = timeSeriesSet.getTimeSeriesType();
                valueType = timeSeriesSet.getOriginalValueType();
            }
            assert location.getPersistentId() != null;
            locationIdSequence = location.getPersistentId();
            this.ensemble = ensemble;
            this.modifier = modifier;
            hashCode = 0;
        }

        /**
         * Loads every field directly and forgets any set and location.
         */
        public void apply(@Nullable CharSequence parameterIdSequence, String[] domainParameterIds, @Nullable CharSequence qualifierSetIdSequence, CharSequence locationIdSequence, TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle, TimeSeriesType timeSeriesType, TimeSeriesValueType valueType, boolean ensemble, boolean modifier) {
            Arguments.require.
                notNull(timeSeriesType).
                notNull(valueType).
                notNull(domainParameterIds);
            this.timeSeriesSet = null;
            this.location = null;
            this.domainParameterIds = ObjectUtils.unsafe(domainParameterIds);
            this.parameterIdSequence = parameterIdSequence;
            this.qualifierSetIdSequence = qualifierSetIdSequence;
            this.locationIdSequence = locationIdSequence;
            this.timeStep = timeStep;
            this.aggregationPeriod = aggregationPeriod;
            this.cycle = cycle;
            this.timeSeriesType = timeSeriesType;
            this.valueType = valueType;
            this.ensemble = ensemble;
            this.modifier = modifier;
            hashCode = 0;
        }

        /**
         * Copies a group's fields; the domain parameter ids go into a new array.
         */
        public void apply(TimeSeriesGroup g) {
            SharedFields sf = g.sharedFields;
            timeSeriesSet = null;
            parameterIdSequence = g.parameterIdSequence;
            int size = g.getDomainParameterIdCount();
            String[] domainParameterIds = Clasz.strings.newArray(size);
            for (int i = 0; i < domainParameterIds.length; i++)
                domainParameterIds[i] = g.getDomainParameterId(i);
            this.domainParameterIds = domainParameterIds;
            qualifierSetIdSequence = g.qualifierSetIdSequence;
            locationIdSequence = g.locationIdSequence;
            timeStep = sf.timeStep;
            aggregationPeriod = sf.aggregationPeriod;
            cycle = sf.cycle;
            timeSeriesType = sf.timeSeriesType;
            valueType = sf.valueType;
            ensemble = sf.ensemble;
            modifier = sf.modifier;
            hashCode = 0;
        }

        public void setParameter(Parameter parameter) {
            parameterIdSequence = parameter.getPersistentId();
            timeSeriesSet = null;
            hashCode = 0;
        }

        public void setQualifierSetIdSequence(CharSequence qualifierSetIdSequence) {
            // The same reference leaves everything as it is, keeping the cached hash and set.
            if (this.qualifierSetIdSequence == qualifierSetIdSequence) return;
            this.qualifierSetIdSequence = qualifierSetIdSequence;
            timeSeriesSet = null;
            hashCode = 0;
        }

        void setLocationIdSequence(String locationIdSequence) {
            this.locationIdSequence = locationIdSequence;
            timeSeriesSet = null;
            hashCode = 0;
        }

        public void setTimeStep(TimeStep timeStep) {
            this.timeStep = timeStep;
            timeSeriesSet = null;
            hashCode = 0;
        }

        public void setEncodedAggregationPeriod(RelativePeriod encoded) {
            this.aggregationPeriod = encoded;
            timeSeriesSet = null;
            hashCode = 0;
        }

        public void setValueType(TimeSeriesValueType valueType) {
            Arguments.require.notNull(valueType);
            this.valueType = valueType;
            timeSeriesSet = null;
            hashCode = 0;
        }

        public TimeSeriesType getTimeSeriesType() {
            return timeSeriesType;
        }

        /**
         * A historical event also resets domain parameters, qualifier set, aggregation period,
         * cycle and ensemble to their defaults.
         */
        public void setTimeSeriesType(TimeSeriesType timeSeriesType) {
            Arguments.require.notNull(timeSeriesType);
            this.timeSeriesType = timeSeriesType;
            timeSeriesSet = null;
            if (timeSeriesType == TimeSeriesType.HISTORICAL_EVENT) {
                domainParameterIds = Clasz.strings.emptyArray();
                qualifierSetIdSequence = null;
                aggregationPeriod = RelativePeriod.NEVER;
                cycle = TimeSpan.NONE;
                ensemble = ENSEMBLE_FALSE;
            }
            hashCode = 0;
        }

        void setDomainParameterIds(String[] domainParameterIds) {
            this.domainParameterIds = ObjectUtils.unsafe(domainParameterIds);
            timeSeriesSet = null;
            hashCode = 0;
        }

        /**
         * Ensemble and modifier changes keep the cached set, because the set-based apply
         * overwrites both on every call.
         */
        public void setModifier(boolean modifier) {
            this.modifier = modifier;
            hashCode = 0;
        }

        public boolean isModifier() {
            return modifier;
        }

        @Nullable public TimeSeriesSet.AnyLocation getTimeSeriesSet() {
            return timeSeriesSet;
        }

        @Nullable public Location getLocation() {
            return location;
        }

        public void setEnsemble(boolean ensemble) {
            this.ensemble = ensemble;
            hashCode = 0;
        }

        void setIgnoreTimeStep() {
            ignoreTimeStep = true;
        }

        /**
         * Identity equality, as instances are mutable and reused.
         */
        @Override public boolean equals(Object o) {
            return this == o;
        }

        @SuppressWarnings({"OverriddenMethodCallDuringObjectConstruction", "ConstantConditions"})
        @Override public int hashCode() {
            // Recomputed only after a change; follows the recipe of SharedFields plus
            // calculateHashCode, using IdSequence.hashCode for the sequences.
            if (hashCode != 0) return hashCode;
            int h;
            h = Arrays.hashCode(domainParameterIds);
            h = 31 * h + aggregationPeriod.hashCode();
            h = 31 * h + cycle.hashCode();
            h = 31 * h + timeSeriesType.hashCode();
            h = 31 * h + valueType.hashCode();
            if (ensemble) h = 31 * h + 1;
            if (modifier) h = 31 * h + 1;
            if (parameterIdSequence != null) h = 31 * h + IdSequence.hashCode(parameterIdSequence);
            if (qualifierSetIdSequence != null && timeSeriesType != TimeSeriesType.HISTORICAL_EVENT) h = 31 * h + IdSequence.hashCode(qualifierSetIdSequence);
            h = 31 * h + IdSequence.hashCode(locationIdSequence);
            if (h == 0) h = 1;
            hashCode = Entry.hash(h);
            return hashCode;
        }

        /**
         * Builds shared fields from the current values.
         */
        SharedFields toSharedFields() {
            return new SharedFields(domainParameterIds, timeStep, aggregationPeriod, cycle, timeSeriesType, valueType, ensemble, modifier);
        }

        /** @noinspection FloatingPointEquality*/
        TimeSeriesGroup toTimeSeriesGroup(SharedFields sharedFields) {
            // Checks that the given shared fields agree on series type, value type, time step,
            // flags, period and cycle, then builds an unresolved group with this filter's id
            // sequences.
            Arguments.require.notNull(sharedFields)
                .same(timeSeriesType, sharedFields.timeSeriesType)
                .same(valueType, sharedFields.valueType)
                .equals(timeStep, sharedFields.timeStep)
                .equals(ensemble, sharedFields.ensemble)
                .equals(modifier, sharedFields.modifier)
                .equals(aggregationPeriod, sharedFields.aggregationPeriod)
                .equals(cycle, sharedFields.cycle);
            return createUnresolved(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
        }

        void setIgnoreQualifierSet() {
            ignoreQualifierSet = true;
        }

        @Override public long getMemorySize() {
            return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize();
        }
    }

    /**
     * Requires one singular per combination, in the nested order location, qualifier set,
     * parameter, with the parameter varying fastest. Example: 2 locations, 1 qualifier set and 3
     * parameters need 6 singulars, and slot 4 must hold the second location with the second
     * parameter.
     */
    private static void validateSingularGroups(@Nullable CharSequence parameterIdSequence, @Nullable CharSequence qualifierSetIdSequence, CharSequence locationIdSequence, TimeSeriesGroup[] singularGroups) {
        int parameters = IdSequence.size(parameterIdSequence);
        int qualifierSets = IdSequence.size(qualifierSetIdSequence);
        int locations = IdSequence.size(locationIdSequence);

        if (parameters * qualifierSets * locations != singularGroups.length)
            throw new IllegalArgumentException("parameterCount * qualifierSetCount * locationCount != singularGroups.length");

        CharSequence parameterId = "NOT_SET";
        CharSequence qualifierSetId = "NOT_SET";
        CharSequence locationId = "NOT_SET";

        TimeSeriesGroup lastSingularGroup = null;
        int singularGroupIndex = 0;
        for (int l = 0; l < locations; l++) {
            if (locationId == "NOT_SET" || locations > 0) locationId = IdSequence.get(locationIdSequence, l);
            for (int q = 0; q < qualifierSets; q++) {
                if (qualifierSetId == "NOT_SET" || qualifierSets > 0) qualifierSetId = IdSequence.get(qualifierSetIdSequence, q);
                for (int p = 0; p < parameters; p++) {
                    if (parameterId == "NOT_SET" || parameters > 0) parameterId = IdSequence.get(parameterIdSequence, p);
                    TimeSeriesGroup singularGroup = singularGroups[singularGroupIndex++];
                    if (singularGroup == null)
                        throw new IllegalArgumentException(String.format("singularGroups[%d] == null", singularGroupIndex));
                    // Neighbouring slots may not hold the same instance.
                    if (singularGroup == lastSingularGroup)
                        throw new IllegalArgumentException(String.format("singularGroups[%d] == singularGroups[%d]", singularGroupIndex, singularGroupIndex - 1));
                    if (!singularGroup.isResolved())
                        throw new IllegalArgumentException(String.format("!singularGroups[%d].isResolved()", singularGroupIndex));
                    if (singularGroup.isPlural())
                        throw new IllegalArgumentException("singularGroup.isPlural()");
                    if (!ObjectUtils.equals(locationId, singularGroup.locationIdSequence))
                        throw new IllegalArgumentException(String.format("!singularGroup.getLocationId().equals(locationIds[%d])", l));
                    if (!ObjectUtils.equals(qualifierSetId, singularGroup.qualifierSetIdSequence))
                        throw new IllegalArgumentException(String.format("!singularGroup.getQualifierSetId().equals(qualifierSetIds[%d])", q));
                    if (!ObjectUtils.equals(parameterId, singularGroup.parameterIdSequence))
                        throw new IllegalArgumentException(String.format("!singularGroup.getParameterId().equals(parameterIds[%d])", p));
                    lastSingularGroup = singularGroup;
                }
            }
        }
    }

    /**
     * Grids, polygons and longitudinal profiles map to coverages, and scalars with domain
     * parameters to scalar maps; any unlisted value type throws.
     */
    public final TimeSeriesArray.Type getArrayType() {
        switch (sharedFields.valueType) {
            case GRID:
                return TimeSeriesArray.Type.COVERAGE;
            case POLYGON:
                return TimeSeriesArray.Type.COVERAGE;
            case LONGITUDINAL_PROFILE:
                return TimeSeriesArray.Type.COVERAGE;
            case RATING_CURVE:
                return TimeSeriesArray.Type.RATING_CURVE;
            case SCALAR:
                return sharedFields.domainParameterIds.length > 0 ? TimeSeriesArray.Type.SCALAR_MAP : TimeSeriesArray.Type.SCALAR;
            case SAMPLE:
                return TimeSeriesArray.Type.SCALAR;
            case TEXT:
                return TimeSeriesArray.Type.TEXT;
            case LOOKUP_TABLE:
                return TimeSeriesArray.Type.SCALAR_MAP;
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    public final boolean isExternalHistoricalScalarOrSample() {
        return sharedFields.timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && sharedFields.valueType.isScalarOrSample();
    }

    /**
     * Null means not contained; otherwise the singular's index is looked up.
     */
    public static boolean contains(IntSet groups, @Nullable TimeSeriesGroup g) {
        if (g == null) return false;
        assert g.isSingular();
        return groups.contains(g.getIndex());
    }

    /**
     * Any ensemble member other than MAIN marks the group as ensemble.
     */
    public static TimeSeriesGroup createUnresolvedTimeSeriesGroup(FewsTimeSeriesHeader header) {
        Location location = header.getLocation();
        return createUnresolvedTimeSeriesGroup(header.getTimeSeriesSet(), location, header.getEnsembleMember() != EnsembleMember.MAIN);
    }

    /**
     * Builds an unresolved probe from a set and a location with modifier off; isPlural is passed
     * as false, so the id sequences are taken as single ids.
     */
    public static TimeSeriesGroup createUnresolvedTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location, boolean ensemble) {
        String[] domainParameterIds = ParameterUtils.toPersistentIds(timeSeriesSet.getDomainParameters());
        SharedFields sharedFields = new UnresolvedSharedFields(
            domainParameterIds,
            timeSeriesSet.getTimeStep(),
            timeSeriesSet.getAggregationPeriod(),
            timeSeriesSet.getCycle(),
            timeSeriesSet.getTimeSeriesType(),
            timeSeriesSet.getOriginalValueType(),
            ensemble,
            MODIFIER_FALSE
        );
        assert location.getPersistentId() != null;
        return new UnresolvedTimeSeriesGroup(
            sharedFields,
            timeSeriesSet.getParameter().getPersistentId(),
            timeSeriesSet.getQualifierSet().getPersistentId(),
            location.getPersistentId(),
            false
        );
    }

    /**
     * Builds an unresolved group with index -2 and no singular list; the checks of create apply
     * except those on the index, the groups and the qualifier characters.
     */
    public static TimeSeriesGroup createUnresolved(SharedFields sharedFields, @Nullable CharSequence parameterIdSequence, @Nullable CharSequence qualifierSetIdSequence, @Nullable CharSequence locationIdSequence) {
        Arguments.require.
            notNull(sharedFields).
            notEquals("none", parameterIdSequence).
            not(IdsCompressUtils::isPacked, parameterIdSequence).
            not(IdsCompressUtils::isPacked, qualifierSetIdSequence).
            notNull(locationIdSequence).
            not(IdsCompressUtils::isPacked, locationIdSequence).
            not(sharedFields.valueType == TimeSeriesValueType.RATING_CURVE && parameterIdSequence != null).
            not(sharedFields.valueType == TimeSeriesValueType.RATING_CURVE && sharedFields.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL);
        boolean isPlural = IdSequence.size(parameterIdSequence) > 1 || IdSequence.size(qualifierSetIdSequence) > 1 || IdSequence.size(locationIdSequence) > 1;
        return new UnresolvedTimeSeriesGroup(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence, isPlural);
    }

    /**
     * Adds nothing; only its class differs from SharedFields.
     */
    private static final class UnresolvedSharedFields extends SharedFields {
        private UnresolvedSharedFields(String[] domainParameterIds, TimeStep timeStep, RelativePeriod aggregationPeriod, TimeSpan cycle, TimeSeriesType timeSeriesType, TimeSeriesValueType valueType, boolean ensemble, boolean modifier) {
            super(domainParameterIds, timeStep, aggregationPeriod, cycle, timeSeriesType, valueType, ensemble, modifier);
        }
    }

    /**
     * Probe group: index -2, never resolved, size is the product of the three sequence sizes, and
     * markRemoved and getIndex throw.
     */
    private static final class UnresolvedTimeSeriesGroup extends TimeSeriesGroup {
        private UnresolvedTimeSeriesGroup(@Nullable SharedFields sharedFields, @Nullable CharSequence parameterIdSequence, @Nullable CharSequence qualifierSetIdSequence, CharSequence locationIdSequence, boolean isPlural) {
            super(Objects.requireNonNull(sharedFields), parameterIdSequence, qualifierSetIdSequence, locationIdSequence, -2, clasz.emptyArray(), isPlural);
        }

        @Override public boolean isResolved() {
            return false;
        }

        @Override void markRemoved() {
            throw new UnsupportedOperationException();
        }

        @Override public int getIndex() {
            throw new UnsupportedOperationException();
        }

        @SuppressWarnings("ImplicitNullArrayTypeInitialization")
        @Override public int size() {
            return IdSequence.size(getParameterIdSequence()) * IdSequence.size(getQualifierSetId()) * IdSequence.size(getLocationIdSequence());
        }
    }

    /**
     * A resolved singular; size is always 1.
     */
    public static final class ResolvedSingularTimeSeriesGroup extends TimeSeriesGroup {
        private ResolvedSingularTimeSeriesGroup(SharedFields sharedFields, @Nullable CharSequence parameterIdSequence, @Nullable CharSequence qualifierSetIdSequence, CharSequence locationIdSequence, int index) {
            super(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence, index, clasz.emptyArray(), false);
        }

        @Override public int size() {
            return 1;
        }
    }

    @Nullable
    public static TimeSeriesGroup createList(TimeSeriesGroup[] groups, int index, int size) {
        // Null for size 0; the whole array is used directly, any other range is copied first.
        if (size == 0) return null;
        if (index == 0 && groups.length == size) return createList(groups);
        return createList(clasz.copyOfArrayRange(groups, index, size));
    }

    @Nullable
    public static TimeSeriesGroup createList(TimeSeriesGroup... groups) {
        // The count from pack decides: 0 gives null, 1 returns that single entry itself, more
        // builds a list group over the first size entries.
        int size = ObjectArrayUtils.pack(groups);
        if (size == 0) return null;
        if (size == 1) return groups[0];
        return new ResolvedTimeSeriesGroups(clasz.resizeArray(groups, size));
    }

    /**
     * Ad-hoc list of more than one resolved singular; plural by pluralGroupsSize -1, without id
     * sequences, borrowing the first singular's shared fields.
     */
    private static final class ResolvedTimeSeriesGroups extends TimeSeriesGroup {
        private ResolvedTimeSeriesGroups(TimeSeriesGroup[] singulars) {
            super(singulars);
            assert singulars.length > 1;
            for (TimeSeriesGroup s : singulars) {
                assert s.isSingular();
                assert s.isResolved();
            }
        }

        @Override void markRemoved() {
            throw new UnsupportedOperationException();
        }

        /**
         * The list's own flag is the first singular's, so each singular is checked.
         */
        @Override public boolean containsModifier() {
            for (TimeSeriesGroup singular : groups)
                if (singular.sharedFields.modifier)
                    return true;
            return false;
        }

        @Override public int getIndex() {
            throw new UnsupportedOperationException();
        }

        @Override public int size() {
            return groups.length;
        }
    }

    @Nullable
    public static TimeSeriesGroup getTimeSeriesGroup(@Nullable TimeSeriesGroup group, Location location, @Nullable CharSequence qualifierSetId, boolean ensemble, boolean modifier, TimeSeriesType timeSeriesType) {
        // Scans the members for the first one matching ensemble, modifier, series type, interned
        // location id and qualifier set; a null group or no match gives null. Each member's
        // location is cast to String for the compare.
        if (group == null) return null;
        int s = group.size();
        for (int i = 0; i < s; i++) {
            TimeSeriesGroup g = group.get(i);
            if (
                g.sharedFields.ensemble == ensemble &&
                g.sharedFields.modifier == modifier &&
                TextUtils.internEquals(location.getPersistentId(), (String) g.locationIdSequence) &&
                g.sharedFields.timeSeriesType == timeSeriesType &&
                QualifierSet.internIdEquals(g.qualifierSetIdSequence, qualifierSetId)
            ) return g;
        }
        return null;
    }

    public static boolean containsModifier(@Nullable TimeSeriesGroup group) {
        if (group == null) return false;
        // List groups check each singular; any other group reports its own modifier flag.
        if (group.getClass() != ResolvedTimeSeriesGroups.class)
            return group.sharedFields.modifier;
        for (TimeSeriesGroup singular : group.groups)
            if (singular.sharedFields.modifier)
                return true;
        return false;
    }

}
