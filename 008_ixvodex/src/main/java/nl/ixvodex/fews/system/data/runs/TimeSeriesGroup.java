/*
 * Models a time series group: a parameter, qualifier set and location id sequence plus a
 * SharedFields record holding domain parameters, time step, aggregation period, cycle, series
 * type, value type and the ensemble and modifier flags. One class covers several kinds, told apart
 * by index, pluralGroupsSize and groups. These are resolved singular groups that keep
 * back-references to the plural groups containing them, resolved plural groups holding their
 * singular members, unresolved groups that carry ids but no index, lists built by createList, and
 * the REMOVED sentinel. Equality and hashing run cheap hash checks first and full id comparisons
 * after, and TimeSeriesGroupFilter rebuilds the same hash from its mutable fields so it can test
 * stored groups without creating one. Removal runs in steps: removeReferencesFromSingulars puts
 * REMOVED into the singulars' back-reference slots, then updatePluralSize and compactPluralGroups,
 * each asserting a held lock, recount and squeeze those arrays.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.IdentityHashMap;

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
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * The hash handed to Entry is fixed at construction and every equals variant compares it first, so
 * it must follow the same formula wherever a group is built, including in
 * TimeSeriesGroupFilter.hashCode.
 */
public class TimeSeriesGroup extends Entry implements MemorySizeProvider
{

	public static final Clasz<TimeSeriesGroup> clasz = Clasz.get(TimeSeriesGroup.class);
	/**
	 * Sentinel with index -1, null ids and sharedFields, and hash 0. It equals nothing but itself,
	 * and removePlural writes it into cleared back-reference slots.
	 */
	public static final TimeSeriesGroup REMOVED = new TimeSeriesGroup();
	/**
	 * Named booleans so ensemble and modifier arguments read clearly at call sites.
	 */
	public static final boolean ENSEMBLE_TRUE = true;
	public static final boolean ENSEMBLE_FALSE = false;
	public static final boolean MODIFIER_TRUE = true;
	public static final boolean MODIFIER_FALSE = false;
	public static final long MAX_DIRTY_MAP_MEMORY_SIZE = 1024 * 1024;

	/**
	 * Holds the non-id attributes that hashing and equality delegate to; a list takes its first
	 * member's instance.
	 */
	private final SharedFields sharedFields;
	/**
	 * A null parameter means no parameter, which rating curves require; a null qualifier set means
	 * none; the location sequence is never null. Any sequence with more than one id makes the
	 * group plural.
	 */
	private final CharSequence parameterIdSequence;
	private final CharSequence qualifierSetIdSequence;
	private final CharSequence locationIdSequence;

	/**
	 * Meaning depends on the kind. For a plural or list it holds the members in order. For a
	 * singular it holds back-references to the plurals containing it; only the first
	 * pluralGroupsSize slots are in use, and the array may be shared with sibling singulars. It is
	 * null for a singular with no plurals yet, for unresolved groups and after markRemoved.
	 */
	TimeSeriesGroup[] groups = null;
	/**
	 * -1 marks a plural, a list or REMOVED and makes size() read groups.length; any other value
	 * marks a singular and counts its used back-reference slots, starting at 0.
	 */
	private int pluralGroupsSize;
	/**
	 * Non-negative for groups made by create; -1 once removed (REMOVED or after markRemoved), -2
	 * for unresolved groups, -3 for lists.
	 */
	private volatile int index = -1;

	public static TimeSeriesGroup create(SharedFields sharedFields,
		CharSequence parameterIdSequence, CharSequence qualifierSetIdSequence, CharSequence locationIdSequence,
		int index, TimeSeriesGroup[] groups)
	{
		// Example: a parameter sequence of two ids with one qualifier set and one location is
		// plural; one id in every sequence is singular.
		final boolean plural = IdSequence.size(parameterIdSequence) > 1 || IdSequence.size(qualifierSetIdSequence) > 1 || IdSequence.size(locationIdSequence) > 1;
		// A rating curve must have no parameter and must be external historical. A plural must get
		// a member array of at least two entries, and a singular must get none.
		Arguments.require.notNull(sharedFields)
			.notEquals("none", parameterIdSequence)
			.not(IdsCompressUtils::isPacked, parameterIdSequence)
			.not(IdsCompressUtils::isPacked, qualifierSetIdSequence)
			.notNull(locationIdSequence)
			.not(IdsCompressUtils::isPacked, locationIdSequence)
			.not(sharedFields.valueType == TimeSeriesValueType.RATING_CURVE && parameterIdSequence != null)
			.not(sharedFields.valueType == TimeSeriesValueType.RATING_CURVE && sharedFields.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL)
			.notNegative(index)
			.not(plural && groups == null)
			.not(!plural && groups != null)
			.not(groups != null && groups.length < 2);
		// Checks count, order and ids of the members before the constructor stores this same array
		// reference.
		if(groups != null)	validateSingularGroups(parameterIdSequence, qualifierSetIdSequence, locationIdSequence, groups);
		return new TimeSeriesGroup(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence, index, groups);
	}

	private TimeSeriesGroup(TimeSeriesGroup.SharedFields sharedFields,
		CharSequence parameterIdSequence, CharSequence qualifierSetIdSequence, CharSequence locationIdSequence,
		int index, TimeSeriesGroup[] groups)
	{
		// The hash is computed by a static method because it is needed before any field is
		// assigned.
		super(calculateHashCode(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence));

		Arguments.require.notNull(locationIdSequence)
			.notContainsNull(groups);

		this.sharedFields = sharedFields;
		this.parameterIdSequence = parameterIdSequence;
		this.qualifierSetIdSequence = qualifierSetIdSequence;
		this.locationIdSequence = locationIdSequence;
		this.groups = groups;
		this.index = index;
		// Every singular from create has null groups here, so it starts with zero back-references
		// in use.
		this.pluralGroupsSize = groups == null ? 0 : -1;
	}

	private TimeSeriesGroup(TimeSeriesGroup[] groups)
	{
		// Arrays.hashCode folds the members' own hashCode values; the assert limits this
		// constructor to ResolvedTimeSeriesGroups.
		super(java.util.Arrays.hashCode(groups));
		assert getClass() == ResolvedTimeSeriesGroups.class;
		this.sharedFields = groups[0].sharedFields;
		this.parameterIdSequence = null;
		this.qualifierSetIdSequence = null;
		this.locationIdSequence = null;
		this.groups = groups;
		// -3 marks a list; pluralGroupsSize -1 makes size() and get(i) read the member array.
		this.index = -3;
		this.pluralGroupsSize = -1;
	}

	private static int calculateHashCode(SharedFields sharedFields, CharSequence parameterIdSequence,
		CharSequence qualifierSetIdSequence, CharSequence locationIdSequence)
	{
		// Folds the ids into the SharedFields hash with multiplier 31. The qualifier set is left
		// out for historical events, and a zero result becomes 1 before Entry.hash mixes it.
		// TimeSeriesGroupFilter.hashCode repeats this exact sequence, so a change here must be
		// mirrored there.
		int hashCode = sharedFields.hashCode;
		if(parameterIdSequence != null) hashCode = 31 * hashCode + IdSequence.hashCode(parameterIdSequence);
		if(qualifierSetIdSequence != null && sharedFields.timeSeriesType != TimeSeriesType.HISTORICAL_EVENT) hashCode = 31 * hashCode + IdSequence.hashCode(qualifierSetIdSequence);
		hashCode = 31 * hashCode + IdSequence.hashCode(locationIdSequence);
		if(hashCode == 0) hashCode = 1;
		hashCode = hash(hashCode);
		return hashCode;
	}

	// REMOVED
	private TimeSeriesGroup()
	{
		// Hash 0 goes straight to Entry without passing through hash().
		super(0);
		this.index = -1;
		this.sharedFields = null;
		this.parameterIdSequence = null;
		this.qualifierSetIdSequence = null;
		this.locationIdSequence = null;
		this.groups = null;
		this.pluralGroupsSize = -1;
	}

	@Override
	public final boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (object == null)
		{
			return false;
		}
		// The hash comparison runs before the type check, and a non-group object with a matching
		// hashCode still fails the instanceof test.
		if (hashCode() != object.hashCode())
		{
			return false;
		}
		return object instanceof TimeSeriesGroup && equals((TimeSeriesGroup) object);
	}

	public final boolean equals(TimeSeriesGroup other)
	{
		if (this == other)
		{
			return true;
		}
		if (other == null)
		{
			return false;
		}
		// Reached only for two different references. It keeps REMOVED's null sharedFields from
		// being dereferenced further down.
		if (this == REMOVED || other == REMOVED)
		{
			return false;
		}
		if (hashCode != other.hashCode)
		{
			return false;
		}
		// Checks location, then parameter, then qualifier set, then shared fields. The qualifier
		// set is compared even for historical events, whose hash leaves it out; that only makes
		// the hash coarser and keeps equal groups hashing equally.
		if(!IdSequence.equals(locationIdSequence, other.locationIdSequence))
		{
			return false;
		}
		if(!IdSequence.equals(parameterIdSequence, other.parameterIdSequence))
		{
			return false;
		}
		if(!IdSequence.equals(qualifierSetIdSequence, other.qualifierSetIdSequence))
		{
			return false;
		}
		return sharedFields.equals(other.sharedFields);
	}

	/**
	 * Compares shared fields only. It ignores all three id sequences, so a list compares through
	 * its first member's shared fields.
	 */
	public final boolean equalsIgnoringParameterQualifierLocation(TimeSeriesGroup other)
	{
		if (other == null)
		{
			return false;
		}
		return sharedFields.equals(other.sharedFields);
	}

	public final boolean equalsIgnoringParameter(TimeSeriesGroup other)
	{
		if (other == null)
		{
			return false;
		}
		// Hash-only checks on the two kept ids and on the shared fields reject most mismatches
		// before the full comparisons below.
		if (!IdSequence.hashCodeEquals(qualifierSetIdSequence, other.qualifierSetIdSequence))
		{
			return false;
		}
		if (!IdSequence.hashCodeEquals(locationIdSequence, other.locationIdSequence))
		{
			return false;
		}
		if (sharedFields.hashCode != other.sharedFields.hashCode)
		{
			return false;
		}
		if (!IdSequence.equals(qualifierSetIdSequence, other.qualifierSetIdSequence))
		{
			return false;
		}
		if (!IdSequence.equals(locationIdSequence, other.locationIdSequence))
		{
			return false;
		}
		return sharedFields.equals(other.sharedFields);
	}

	public final boolean equalsIgnoringQualifierSet(TimeSeriesGroup other)
	{
		if (other == null)
		{
			return false;
		}
		if (!IdSequence.hashCodeEquals(parameterIdSequence, other.parameterIdSequence))
		{
			return false;
		}
		if (!IdSequence.hashCodeEquals(locationIdSequence, other.locationIdSequence))
		{
			return false;
		}
		if (sharedFields.hashCode != other.sharedFields.hashCode)
		{
			return false;
		}
		if (!IdSequence.equals(parameterIdSequence, other.parameterIdSequence))
		{
			return false;
		}
		if (!IdSequence.equals(locationIdSequence, other.locationIdSequence))
		{
			return false;
		}
		return sharedFields.equals(other.sharedFields);
	}

	public final boolean equalsIgnoringLocation(TimeSeriesGroup other)
	{
		if (other == null)
		{
			return false;
		}
		if (!IdSequence.hashCodeEquals(parameterIdSequence, other.parameterIdSequence))
		{
			return false;
		}
		if (!IdSequence.hashCodeEquals(qualifierSetIdSequence, other.qualifierSetIdSequence))
		{
			return false;
		}
		if (sharedFields.hashCode != other.sharedFields.hashCode)
		{
			return false;
		}
		if (!IdSequence.equals(parameterIdSequence, other.parameterIdSequence))
		{
			return false;
		}
		if (!IdSequence.equals(qualifierSetIdSequence, other.qualifierSetIdSequence))
		{
			return false;
		}
		return sharedFields.equals(other.sharedFields);
	}

	public final int hashCodeIgnoreParameter()
	{
		// Same fold as calculateHashCode without the parameter, but it includes the qualifier set
		// for historical events too. Groups accepted by equalsIgnoringParameter share qualifier,
		// location and shared fields, so they get equal values.
		int hashCode = sharedFields.hashCode;
		if (qualifierSetIdSequence != null)
		{
			hashCode = 31 * hashCode + IdSequence.hashCode(qualifierSetIdSequence);
		}
		hashCode = 31 * hashCode + IdSequence.hashCode(locationIdSequence);
		if (hashCode == 0)
		{
			hashCode = 1;
		}
		return hash(hashCode);
	}

	public final int hashCodeIgnoreLocation()
	{
		// Same fold without the location, for use alongside equalsIgnoringLocation.
		int hashCode = sharedFields.hashCode;
		if(parameterIdSequence != null) hashCode = 31 * hashCode + IdSequence.hashCode(parameterIdSequence);
		if(qualifierSetIdSequence != null) hashCode = 31 * hashCode + IdSequence.hashCode(qualifierSetIdSequence);
		if(hashCode == 0) hashCode = 1;
		return hash(hashCode);
	}

	public final int hashCodeIgnoreQualifier()
	{
		// Same fold without the qualifier set, for use alongside equalsIgnoringQualifierSet.
		int hashCode = sharedFields.hashCode;
		if(parameterIdSequence != null) hashCode = 31 * hashCode + IdSequence.hashCode(parameterIdSequence);
		hashCode = 31 * hashCode + IdSequence.hashCode(locationIdSequence);
		if(hashCode == 0) hashCode = 1;
		return hash(hashCode);
	}

	public final SharedFields getSharedFields()
	{
		return sharedFields;
	}

	public final TimeSeriesType getTimeSeriesType()
	{
		return sharedFields.timeSeriesType;
	}

	public final TimeSeriesValueType getValueType()
	{
		return sharedFields.valueType;
	}

	/**
	 *
	 * @return null if sharedFields.parameter is NONE
	 */
	public final String getParameterId()
	{
		return parameterIdSequence == null ? null : parameterIdSequence.toString();
	}

	public final CharSequence getParameterIdSequence()
	{
		return parameterIdSequence;
	}

	public final int getDomainParameterIdCount()
	{
		// Reads the SharedFields array directly; valid indexes for getDomainParameterId run from 0
		// to this count minus 1.
		return sharedFields.domainParameterIds.length;
	}

	public final String getDomainParameterId(int index)
	{
		return sharedFields.domainParameterIds[index];
	}

	/**
	 *
	 * @return null if there is no qualifier set
	 */
	public final String getQualifierSetIdAsString()
	{
		return qualifierSetIdSequence == null ? null : qualifierSetIdSequence.toString();
	}

	/**
	 *
	 * @return null if there is no qualifier set
	 */
	public final CharSequence getQualifierSetId()
	{
		return qualifierSetIdSequence;
	}

	public final String getLocationId()
	{
		return locationIdSequence.toString();
	}

	public final CharSequence getLocationIdSequence()
	{
		return locationIdSequence;
	}

	public final String getEncodedTimeStep()
	{
		return sharedFields.encodedTimeStep;
	}

	public final String getEncodedAggregationPeriod()
	{
		return sharedFields.encodedAggregationPeriod;
	}

	public final String getEncodedCycle()
	{
		return sharedFields.encodedCycle;
	}

	public final boolean isEnsemble()
	{
		return sharedFields.ensemble;
	}

	public final boolean isModifier()
	{
		return sharedFields.modifier;
	}

	public final boolean isModuleRunRequired()
	{
		// True for a simulated series type, as TimeSeriesType.isSimulated reports, that is not a
		// modifier.
		return sharedFields.isModuleRunRequired();
	}

	/**
	 * Not final: a list overrides it to report whether any member is a modifier.
	 */
	public boolean containsModifier()
	{
		return sharedFields.modifier;
	}

	public final boolean isModuleInstance()
	{
		return sharedFields.isModuleInstance();
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * Overridden to false by unresolved groups; REMOVED and lists report true.
	 */
	public boolean isResolved()
	{
		return true;
	}

	public boolean isRemoved()
	{
		// Only -1 counts as removed; unresolved (-2) and list (-3) groups are not removed.
		return index == -1;
	}

	/**
	 * Called on a singular. It scans only the used slots for the plural by reference and
	 * overwrites the first hit with REMOVED instead of shifting. The count then stays unchanged
	 * until updatePluralSize, and the hole stays until compactPluralGroups.
	 */
	private boolean removePlural(TimeSeriesGroup tsg)
	{
		if(isRemoved()) throw new IllegalStateException("isRemoved()");
		assert isResolved();
		final int pluralGroupsSize = this.pluralGroupsSize;
		assert pluralGroupsSize != -1;
		final TimeSeriesGroup[] groups = this.groups;
		for (int i = 0; i < pluralGroupsSize; i++)
		{
			if(groups[i] == tsg)
			{
				groups[i] = REMOVED;
				return true;
			}
		}
		return false;
	}

	/**
	 * On a plural, clearing groups makes size() return -1 and collectIndices add nothing. On a
	 * singular, pluralGroupsSize is kept, so size() still returns 1 while getPluralGroupsSize
	 * throws.
	 */
	void markRemoved()
	{
		assert isResolved();
		assert !isRemoved();
		index = -1;
		groups = null;
	}

	/**
	 * Run on a plural: each member singular replaces its back-reference to it with REMOVED.
	 * Returns how many did; a plural of three singulars that all listed it gives 3.
	 */
	int removeReferencesFromSingulars()
	{
		assert pluralGroupsSize == -1;
		int count = 0;
		for (final TimeSeriesGroup group : groups)
		{
			if(group.removePlural(this)) count++;
		}
		return count;
	}

	@Override
	public final String toString()
	{
		if (this == REMOVED) return "REMOVED";
		final SharedFields sf = this.sharedFields;
		// An empty domain list and false flags are passed as null so removeNull leaves them out of
		// the colon-joined text.
		return TextUtils.join(Clasz.objects.removeNull(
			index,
			locationIdSequence,
			parameterIdSequence,
			sf.domainParameterIds.length == 0 ? null : TextUtils.join(sf.domainParameterIds, ':'),
			qualifierSetIdSequence,
			sf.encodedTimeStep,
			sf.encodedAggregationPeriod,
			sf.encodedCycle,
			sf.timeSeriesType,
			sf.valueType,
			sf.ensemble ? "ensemble" : null,
			sf.modifier ? "modifier" : null), ':');
	}

	/**
	 * Compares parameter, qualifier set, time step, aggregation period, cycle, time series type and value type of this time series group
	 * with the provided time series set. Does not compare the locations.
	 * @return true when the parameter, qualifier set, time step, aggregation period, cycle, time series type and value type of this time series group
	 * and of the provided time series set are equal
	 */
	public final boolean appliesIgnoreLocations(TimeSeriesSet timeSeriesSet)
	{
		// Lists and multi-id groups are rejected. Series and value type are compared by reference
		// first, then hash-only checks on ids and encoded strings, then full comparisons.
		// Parameter.NONE, QualifierSet.NONE, RelativePeriod.NEVER and TimeSpan.NONE map to null,
		// the way groups store an absent value. Domain parameters, ensemble and modifier are not
		// compared.
		if(isPlural()) throw new IllegalStateException("isPlural()");

		final SharedFields send = sharedFields;

		if(timeSeriesSet.getTimeSeriesType() != send.timeSeriesType) return false;
		if(timeSeriesSet.getOriginalValueType() != send.valueType) return false;
		final Parameter tssetp = timeSeriesSet.getParameter();
		if(!IdSequence.hashCodeEquals(tssetp==Parameter.NONE ? null : tssetp.getPersistentId(), parameterIdSequence)) return false;
		final QualifierSet tssetqs = timeSeriesSet.getQualifierSet();
		if(!IdSequence.hashCodeEquals(tssetqs==QualifierSet.NONE ? null : tssetqs.getPersistentId(), qualifierSetIdSequence)) return false;
		final String tstssetstep = timeSeriesSet.getTimeStep().getEncoded();
		if(tstssetstep.hashCode() != send.encodedTimeStep.hashCode()) return false;
		final RelativePeriod tssetap = timeSeriesSet.getAggregationPeriod();
		final String tstssetap = tssetap==RelativePeriod.NEVER ? null : tssetap.getEncoded();
		if(!TextUtils.hashCodeEquals(tstssetap, send.encodedAggregationPeriod)) return false;
		final TimeSpan tssetc = timeSeriesSet.getCycle();
		final String tstssetc = tssetc==TimeSpan.NONE ? null : tssetc.getEncoded();
		if(!TextUtils.hashCodeEquals(tstssetc, send.encodedCycle)) return false;
		if(!IdSequence.equals(timeSeriesSet.getQualifierSet().getPersistentId(), qualifierSetIdSequence)) return false;
		if(!IdSequence.equals(timeSeriesSet.getParameter().getPersistentId(), parameterIdSequence)) return false;
		if(!TextUtils.equals(timeSeriesSet.getTimeStep().getEncoded(), send.encodedTimeStep)) return false;
		if(!TextUtils.equals(tstssetap, send.encodedAggregationPeriod)) return false;
		if(!TextUtils.equals(tstssetc, send.encodedCycle)) return false;
		return true;
	}

	public final TimeSeriesGroup createForParameterSequence(final CharSequence parameterIdSequence)
	{
		// The argument shadows the field, so only the parameter changes; the result is unresolved
		// and goes through createUnresolved's checks. The two siblings below work the same way for
		// qualifier set and location.
		return createUnresolved(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
	}

	public final TimeSeriesGroup createForQualifierSetSequence(final CharSequence qualifierSetIdSequence)
	{
		return createUnresolved(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
	}

	public final TimeSeriesGroup createForLocationSequence(final CharSequence locationIdSequence)
	{
		return createUnresolved(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
	}

	public final TimeSeriesGroup createForParameterQualifierLocationEnsembleMember(String parameterId, CharSequence qualifierSetIdSequence, String locationId)
	{
		// Replaces all three ids at once and keeps the shared fields, including the ensemble flag.
		return createUnresolved(sharedFields, parameterId, qualifierSetIdSequence, locationId);
	}

	public final boolean isSingular()
	{
		// For indexed groups, pluralGroupsSize != -1 decides. Otherwise size decides: an
		// unresolved group with one id per sequence is singular, a list never is, and REMOVED
		// gives -1.
		return index >= 0
			? pluralGroupsSize != -1
			: size() == 1;
	}

	public final boolean isPlural()
	{
		return size() > 1;
	}

	/**
	 * Appends a plural to this singular's back-references. minCapacity is the array length used if
	 * the array must be replaced, and it must exceed the current count.
	 */
	public final void addPluralGroup(TimeSeriesGroup tsg, int minCapacity)
	{
		Arguments.require.notNull(tsg)
			.isTrue(tsg.isResolved())
			.isTrue(tsg.isPlural());
		if(isRemoved()) throw new IllegalStateException("isRemoved()");
		if(!isResolved()) throw new IllegalStateException("!isResolved()");
		if(!isSingular()) throw new IllegalStateException("!isSingular()");
		if(minCapacity < pluralGroupsSize + 1) throw new IllegalStateException("minCapacity < pluralGroupsSize + 1");
		// The singular must already be a member of the plural it records.
		assert ObjectArrayUtils.containsReference(tsg.groups, this);

		// When the next slot is free or already holds tsg, it is written in place. Otherwise a
		// sibling's array is reused if one fits, else a fresh array or a copy of the used prefix
		// grown to minCapacity. Reusing lets singulars with identical back-reference lists share
		// one array.
		if(!isPluralAddable(tsg, minCapacity))
		{
			final TimeSeriesGroup[] shareableGroups = getShareablePluralGroupsArray(tsg, minCapacity);
			if(shareableGroups != null)
			{
				this.groups = shareableGroups;
			}
			else if(this.groups == null)
			{
				this.groups = clasz.newArray(minCapacity);
			}
			else
			{
				this.groups = clasz.copyOfArrayRange(this.groups, 0, pluralGroupsSize, minCapacity);
			}
			assert isPluralAddable(tsg, minCapacity);
		}
		// Example: count 2 and slot 2 null in a length-4 array: tsg goes to slot 2 and the count
		// becomes 3. If a sibling sharing the array already wrote tsg there, the write repeats and
		// only this count advances.
		this.groups[pluralGroupsSize++] = tsg;
	}

	private boolean isPluralAddable(TimeSeriesGroup tsg, int minCapacity)
	{
		// The caller ensured minCapacity >= pluralGroupsSize + 1, so once the array is at least
		// minCapacity long, the slot read below is in range.
		if(this.groups == null) return false;
		if(minCapacity > this.groups.length) return false;
		final TimeSeriesGroup tsgo = this.groups[pluralGroupsSize];
		return tsgo == null || tsgo == tsg;
	}

	/**
	 * Scans the members of tsg, which include this singular, for an array that is long enough,
	 * already holds tsg at this singular's next slot and matches this singular's used prefix
	 * element by element. It returns the first such array, or null.
	 */
	private TimeSeriesGroup[] getShareablePluralGroupsArray(TimeSeriesGroup tsg, int minCapacity)
	{
		final int pluralGroupsSize = this.pluralGroupsSize;
		final TimeSeriesGroup[] groups = this.groups;
		final int otherPluralGroupsSize = tsg.size();
		for (int i = 0; i < otherPluralGroupsSize; i++)
		{
			final TimeSeriesGroup[] otherGroups = tsg.get(i).groups;
			if(otherGroups != null &&
				otherGroups.length >= minCapacity &&
				otherGroups[pluralGroupsSize] == tsg &&
				(pluralGroupsSize <= 0 || equals(otherGroups, 0, pluralGroupsSize, groups, 0, pluralGroupsSize)))
			{
				return otherGroups;
			}
		}
		return null;
	}

	public final TimeSeriesGroup get(int i)
	{
		// For a plural or list it returns the i-th member, with array bounds as the only range
		// check. Any other group accepts only 0 and returns itself, so a loop from 0 to size()
		// visits a singular once.
		if(i == -1) throw new IllegalStateException("index == -1");
		if(pluralGroupsSize == -1 && groups != null) return groups[i];
		if(i != 0) throw new IllegalArgumentException("index != 0");
		return this;
	}

	private TimeSeriesGroup get(CharSequence qualifierSetId)
	{
		// Returns the first entry of groups whose qualifier set id equals the given one; on a
		// plural or list that is a member.
		for (TimeSeriesGroup tsg : groups)
		{
			if (ObjectUtils.equals(tsg.qualifierSetIdSequence, qualifierSetId))
			{
				return tsg;
			}
		}
		return null;
	}

	public static TimeSeriesGroup get(TimeSeriesGroup group, CharSequence qualifierSetId)
	{
		return group == null ? null : group.get(qualifierSetId);
	}

	public TimeSeriesGroup get(Location location)
	{
		// Returns the first entry of groups whose location id matches the location's persistent
		// id, or null.
		for (TimeSeriesGroup tsg : groups)
		{
			if (location.persistentIdEquals(tsg.getLocationId()))
			{
				return tsg;
			}
		}
		return null;
	}

	public final TimeSeriesGroup getPluralGroup(int i)
	{
		// The index must lie in a singular's used back-reference range, 0 to pluralGroupsSize
		// minus 1.
		Arguments.require.notNegative(i)
			.validListIndex(pluralGroupsSize, i);
		if(i == -1) throw new IllegalStateException("index == -1");
		return groups[i];
	}

	public final int getPluralGroupsSize()
	{
		// Only for a resolved singular that is not removed; the assert catches a plural, whose
		// count is -1.
		if(isRemoved()) throw new IllegalStateException("isRemoved()");
		if(!isResolved()) throw new IllegalStateException("!isResolved()");
		assert pluralGroupsSize >= 0;
		return pluralGroupsSize;
	}

	/**
	 * Counts the non-REMOVED entries among the first pluralGroupsSize slots and stores that count.
	 * Example: [A, REMOVED, B] with count 3 gives 2. It must run before compactPluralGroups,
	 * because compaction leaves null in freed slots and this loop counts null: [A, B, null] with
	 * count 3 would stay 3.
	 */
	void updatePluralSize(AutoLock lock)
	{
		assert lock.isLocked();
		assert isSingular();
		TimeSeriesGroup[] groups = this.groups;
		int pluralGroupsSize = 0;
		final int n = this.pluralGroupsSize;
		for (int i = 0; i < n; i++)
		{
			if(groups[i] != REMOVED) pluralGroupsSize++;
		}
		this.pluralGroupsSize = pluralGroupsSize;
	}

	/**
	 * Moves non-REMOVED entries forward in order and nulls the freed tail, stopping at the first
	 * null, which marks the end of entries. It scans past the counted slots up to that null.
	 * Example: [A, REMOVED, B, null] becomes [A, B, null, null].
	 */
	void compactPluralGroups(AutoLock lock)
	{
		assert lock.isLocked();
		assert isSingular();
		final TimeSeriesGroup[] groups = this.groups;
		if(groups == null) return;
		int i = 0;
		int j = 0;
		while (j < groups.length)
		{
			final TimeSeriesGroup pluralGroup = groups[j];
			if (pluralGroup == null)
			{
				// A null ends the entries, so the freed slots between the write and read positions
				// are cleared before stopping.
				for (; i < j; i++)
				{
					groups[i] = null;
				}
				break;
			}
			else if (pluralGroup != REMOVED)
			{
				if (j != i) groups[i] = pluralGroup;
				i++;
			}
			j++;
		}
		// Reached when no null was found: clears the slots freed by the entries that were moved
		// forward.
		for (; i < j; i++)
		{
			groups[i] = null;
		}
	}

	/**
	 * Returns 1 for any group with pluralGroupsSize != -1, removed singulars included. Plurals and
	 * lists return their member count. A removed plural and REMOVED return -1. Unresolved groups
	 * and lists override it.
	 */
	public int size()
	{
		if(pluralGroupsSize != -1) return 1;
		final TimeSeriesGroup[] gs = groups;
		if(gs == null)
		{
			assert isRemoved();
			return -1;
		}
		assert gs.length > 0;
		return gs.length;
	}

	public void collectIndices(IntSet result)
	{
		// A singular adds its own index, a plural or list adds each member's index, and a null
		// member array adds nothing.
		if(pluralGroupsSize != -1)
		{
			result.add(index);
			return;
		}
		TimeSeriesGroup[] gs = groups;
		if(gs == null)
		{
			return;
		}
		for (final TimeSeriesGroup g : gs)
		{
			result.add(g.index);
		}
	}

	/**
	 * Returns the singular's position in this plural by reference, or -1. With create's ordering,
	 * the position encodes location, qualifier set and parameter indexes, as worked out in
	 * validateSingularGroups.
	 */
	public final int getSingularGroupIndex(TimeSeriesGroup tsg)
	{
		Arguments.require.notNull(tsg)
			.isTrue(tsg.isResolved())
			.isTrue(tsg.isSingular());
		if(isRemoved()) throw new IllegalStateException("isRemoved()");
		if(!isResolved()) throw new IllegalStateException("!isResolved()");
		if(pluralGroupsSize != -1) throw new IllegalStateException("!isPlural()");
		TimeSeriesGroup[] groups = this.groups;
		for (int i = 0; i < groups.length; i++)
		{
			final TimeSeriesGroup singularGroup = groups[i];
			if(singularGroup == tsg) return i;
		}
		return -1;
	}

	public final boolean isScalarOrSample()
	{
		final TimeSeriesValueType vt = sharedFields.valueType;
		return vt == TimeSeriesValueType.SCALAR || vt == TimeSeriesValueType.SAMPLE;
	}

	@Override
	public long getMemorySize()
	{
		// Counts only this object's shallow size; the back-reference array is counted by
		// getPluralGroupReferenceMemorySize, and SharedFields reports its own size.
		return clasz.getShallowMemorySize();
	}

	/**
	 * Returns 0 for plurals and lists and for an array already in the identity set, so an array
	 * shared by several singulars is counted once across calls that pass the same set.
	 */
	public long getPluralGroupReferenceMemorySize(IdentityHashMap<TimeSeriesGroup[], Object> dirtySet)
	{
		if(pluralGroupsSize == -1) return 0;
		if(dirtySet.put(groups, groups) != null) return 0;
		return MemorySizeUtils.getShallowSizeOf(groups);
	}

	public final boolean isExternalHistoricalScalarOrSample()
	{
		final SharedFields sharedFields = this.sharedFields;
		// Scalar or sample as the value type itself reports it, limited to external historical
		// series.
		return sharedFields.timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && sharedFields.valueType.isScalarOrSample();
	}

	public final TimeSeriesArray.Type getArrayType()
	{
		// Scalars with domain parameters become SCALAR_MAP, samples are always SCALAR, and grid,
		// polygon and longitudinal profile share COVERAGE; any other value type throws.
		switch (sharedFields.valueType)
		{
			case SCALAR:
				return sharedFields.domainParameterIds.length > 0 ? TimeSeriesArray.Type.SCALAR_MAP : TimeSeriesArray.Type.SCALAR;
			case SAMPLE:
				return TimeSeriesArray.Type.SCALAR;
			case RATING_CURVE:
				return TimeSeriesArray.Type.RATING_CURVE;
			case GRID:
			case POLYGON:
			case LONGITUDINAL_PROFILE:
				return TimeSeriesArray.Type.COVERAGE;
			case LOOKUP_TABLE:
				return TimeSeriesArray.Type.SCALAR_MAP;
			default:
				throw new RuntimeException("Missing switch branch");
		}
	}

	/**
	 * Location is the outer loop, qualifier set the middle one and parameter the inner one, so the
	 * parameter varies fastest. Example: two locations, one qualifier set and three parameters
	 * need six singulars; the one for the second location and third parameter sits at (1*1+0)*3+2
	 * = 5. Each must be non-null, resolved, not plural, and carry exactly those ids.
	 */
	private static void validateSingularGroups(CharSequence parameterIdSequence, CharSequence qualifierSetIdSequence, CharSequence locationIdSequence, TimeSeriesGroup[] groups)
	{
		final int parameterCount = IdSequence.size(parameterIdSequence);
		final int qualifierSetCount = IdSequence.size(qualifierSetIdSequence);
		final int locationCount = IdSequence.size(locationIdSequence);

		if (parameterCount * qualifierSetCount * locationCount != groups.length)
		{
			throw new IllegalArgumentException("parameterCount * qualifierSetCount * locationCount != singularGroups.length");
		}
		int groupsIndex = 0;
		String notSet = "NOT_SET";
		CharSequence locationId = notSet;
		CharSequence qualifierSetId = notSet;
		CharSequence parameterId = notSet;
		for (int locationIndex = 0; locationIndex < locationCount; locationIndex++)
		{
			if(locationId == notSet || locationCount > 0) locationId = IdSequence.get(locationIdSequence, locationIndex);
			for (int qualifierSetIndex = 0; qualifierSetIndex < qualifierSetCount; qualifierSetIndex++)
			{
				if(qualifierSetId == notSet || qualifierSetCount > 0) qualifierSetId = IdSequence.get(qualifierSetIdSequence, qualifierSetIndex);
				for (int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++)
				{
					if(parameterId == notSet || parameterCount > 0) parameterId = IdSequence.get(parameterIdSequence, parameterIndex);
					final TimeSeriesGroup singularGroup = groups[groupsIndex++];
					if (singularGroup == null)
					{
						throw new IllegalArgumentException("singularGroups[" + groupsIndex + "] == null");
					}
					if (!singularGroup.isResolved())
					{
						throw new IllegalArgumentException("!singularGroups[" + groupsIndex + "].isResolved()");
					}
					if (singularGroup.isPlural())
					{
						throw new IllegalArgumentException("singularGroup.isPlural()");
					}
					if(!ObjectUtils.equals(locationId, singularGroup.locationIdSequence))
					{
						throw new IllegalArgumentException("!singularGroup.getLocationId().equals(locationIds[" + locationIndex + "])");
					}
					if(!ObjectUtils.equals(qualifierSetId, singularGroup.qualifierSetIdSequence))
					{
						throw new IllegalArgumentException("!singularGroup.getQualifierSetId().equals(qualifierSetIds[" + qualifierSetIndex + "])");
					}
					if(!ObjectUtils.equals(parameterId, singularGroup.parameterIdSequence))
					{
						throw new IllegalArgumentException("!singularGroup.getParameterId().equals(parameterIds[" + parameterIndex + "])");
					}
				}
			}
		}
	}

	/**
	 * Immutable attributes that several groups can reference; the hash is computed once in the
	 * constructor. The time step is left out of the hash but compared by equals, so groups that
	 * differ only in time step share a hash and are told apart by equals.
	 */
	public static class SharedFields implements MemorySizeProvider
	{
		public static final Clasz<SharedFields> clasz = Clasz.get(SharedFields.class);

		final String[] domainParameterIds;
		private final String encodedTimeStep;
		private final String encodedAggregationPeriod;
		private final String encodedCycle;
		private final TimeSeriesType timeSeriesType;
		private final TimeSeriesValueType valueType;
		private final boolean ensemble;
		private final boolean modifier;
		private final int hashCode;

		public SharedFields(String[] domainParameterIds,
			String encodedTimeStep, String encodedAggregationPeriod, String encodedCycle,
			TimeSeriesType timeSeriesType, TimeSeriesValueType valueType,
						 boolean ensemble, boolean modifier)
		{
			// The time step is required, non-empty and at most 64 by TextUtils.getUtfLen;
			// aggregation period and cycle may be null for absent.
			Arguments.require.notNull(domainParameterIds)
				.notNullAndNotEmpty(encodedTimeStep)
				.max(64, TextUtils.getUtfLen(encodedTimeStep))
				.notNull(timeSeriesType)
				.notNull(valueType);
			this.domainParameterIds = domainParameterIds;
			this.encodedTimeStep = encodedTimeStep;
			this.encodedAggregationPeriod = encodedAggregationPeriod;
			this.encodedCycle = encodedCycle;
			this.timeSeriesType = timeSeriesType;
			this.valueType = valueType;
			this.ensemble = ensemble;
			this.modifier = modifier;

			// Folds domain ids, aggregation period, cycle, series type, value type and flags with
			// multiplier 31, skipping nulls and false flags. Enum hashCode is identity-based in
			// Java, so the value differs between JVM runs. TimeSeriesGroupFilter.hashCode begins
			// with this same sequence.
			int hashCode = java.util.Arrays.hashCode(domainParameterIds);
			if (encodedAggregationPeriod != null) hashCode = 31 * hashCode + encodedAggregationPeriod.hashCode();
			if (encodedCycle != null) hashCode = 31 * hashCode + encodedCycle.hashCode();
			hashCode = 31 * hashCode + timeSeriesType.hashCode();
			hashCode = 31 * hashCode + valueType.hashCode();
			if(ensemble) hashCode = 31 * hashCode + 1;
			if(modifier) hashCode = 31 * hashCode + 1;
			this.hashCode = hashCode;
		}

		public final String getEncodedTimeStep()
		{
			return encodedTimeStep;
		}

		public final String getEncodedAggregationPeriod()
		{
			return encodedAggregationPeriod;
		}

		public final String getEncodedCycle()
		{
			return encodedCycle;
		}

		public final TimeSeriesType getTimeSeriesType()
		{
			return timeSeriesType;
		}

		public final TimeSeriesValueType getValueType()
		{
			return valueType;
		}

		public final boolean isModifier()
		{
			return modifier;
		}

		public boolean isEnsemble()
		{
			return ensemble;
		}

		public boolean isModuleInstance()
		{
			// False for historical events, rating curves and lookup tables, true for everything
			// else.
			return timeSeriesType != TimeSeriesType.HISTORICAL_EVENT && valueType != TimeSeriesValueType.RATING_CURVE && valueType != TimeSeriesValueType.LOOKUP_TABLE;
		}

		public boolean isModuleRunRequired()
		{
			return timeSeriesType.isSimulated() && !modifier;
		}

		public boolean isNonModifierSimulatedOrTemporary()
		{
			// Like isModuleRunRequired, but it also accepts the types
			// TimeSeriesType.isSimulatedOrTemporary admits.
			return timeSeriesType.isSimulatedOrTemporary() && !modifier;
		}

		public final int getDomainParameterIdCount()
		{
			return domainParameterIds.length;
		}

		public final String getDomainParameterId(int index)
		{
			return domainParameterIds[index];
		}

		@Override
		public final int hashCode()
		{
			return hashCode;
		}

		@Override
		public final boolean equals(Object object)
		{
			if (this == object)
			{
				return true;
			}
			if (object == null)
			{
				return false;
			}
			if (hashCode() != object.hashCode())
			{
				return false;
			}
			return object instanceof SharedFields && equals((SharedFields) object);
		}

		/**
		 * other must not be null. Cheap identity and length checks come before the string and
		 * domain id comparisons.
		 */
		public final boolean equals(SharedFields other)
		{
			if (hashCode != other.hashCode)
			{
				return false;
			}
			if(valueType != other.valueType)
			{
				return false;
			}
			if(ensemble != other.ensemble)
			{
				return false;
			}
			if(modifier != other.modifier)
			{
				return false;
			}
			if (timeSeriesType != other.timeSeriesType)
			{
				return false;
			}
			if (domainParameterIds.length != other.domainParameterIds.length)
			{
				return false;
			}
			if (!TextUtils.equals(encodedTimeStep, other.encodedTimeStep))
			{
				return false;
			}
			if (!TextUtils.equals(encodedAggregationPeriod, other.encodedAggregationPeriod))
			{
				return false;
			}
			if(!TextUtils.equals(encodedCycle, other.encodedCycle))
			{
				return false;
			}
			if(!StringArrayUtils.equals(domainParameterIds, other.domainParameterIds))
			{
				return false;
			}
			return true;
		}

		@Override
		public final long getMemorySize()
		{
			// Adds the domain id array's size as MemorySizeUtils.getShallowSizeOf reports it.
			return clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(domainParameterIds);
		}
	}

	/**
	 * Mutable, reusable predicate that matches stored groups by field values, holding its state
	 * without synchronization. It is filled through one of the apply overloads or the setters.
	 * test compares a group's stored hash with hashCode() first, so hashCode must reproduce the
	 * group hash formula exactly.
	 */
	public static final class TimeSeriesGroupFilter implements Predicate<TimeSeriesGroup, Error>
	{
		/**
		 * Caches hashCode(); 0 means not yet computed, and every change to a hashed field resets
		 * it.
		 */
		private int hashCode = 0;
		/**
		 * The set the set-derived fields were last copied from. apply skips recopying when given
		 * the same instance, and setters of those fields clear it so the next apply recopies.
		 */
		private TimeSeriesSet.AnyLocation timeSeriesSet = null;
		private Location location = null;
		private CharSequence parameterIdSequence = null;
		private String[] domainParameterIds = null;
		private CharSequence qualifierSetIdSequence = null;
		private CharSequence locationIdSequence = null;
		private String encodedTimeStep = null;
		private String encodedAggregationPeriod = null;
		private String encodedCycle = null;
		private TimeSeriesType timeSeriesType = null;
		private TimeSeriesValueType valueType = null;
		private boolean ensemble = false;
		private boolean modifier = false;
		/**
		 * The time step is not in the hash, so skipping it in test stays consistent with the hash
		 * check.
		 */
		private boolean ignoreTimeStep = false;
		private boolean ignoreQualifierSet = false;

		@Override
		public boolean test(TimeSeriesGroup group) throws Error
		{
			// Checks run from cheapest to most expensive: hash, enum and flag identity, hash-only
			// checks on ids and strings, domain ids, then full comparisons.
			if (hashCode() != group.hashCode)
			{
				return false;
			}
			final SharedFields sf = group.sharedFields;
			if(sf.timeSeriesType!= timeSeriesType)
			{
				return false;
			}
			if(sf.valueType != valueType)
			{
				return false;
			}
			if(sf.ensemble != ensemble)
			{
				return false;
			}
			if(sf.modifier != modifier)
			{
				return false;
			}
			if (!IdSequence.hashCodeEquals(group.parameterIdSequence, parameterIdSequence))
			{
				return false;
			}
			if (!ignoreQualifierSet && !IdSequence.hashCodeEquals(group.qualifierSetIdSequence, qualifierSetIdSequence))
			{
				return false;
			}
			if (!IdSequence.hashCodeEquals(group.locationIdSequence, locationIdSequence))
			{
				return false;
			}
			if (!ignoreTimeStep && !TextUtils.hashCodeEquals(sf.encodedTimeStep, encodedTimeStep))
			{
				return false;
			}
			if (!TextUtils.hashCodeEquals(sf.encodedAggregationPeriod, encodedAggregationPeriod))
			{
				return false;
			}
			if (!TextUtils.hashCodeEquals(sf.encodedCycle, encodedCycle))
			{
				return false;
			}
			if (!StringArrayUtils.equals(sf.domainParameterIds, domainParameterIds))
			{
				return false;
			}
			if (!IdSequence.equals(group.parameterIdSequence, parameterIdSequence))
			{
				return false;
			}
			if (!ignoreQualifierSet && !IdSequence.equals(group.qualifierSetIdSequence, qualifierSetIdSequence))
			{
				return false;
			}
			if (!IdSequence.equals(group.locationIdSequence, locationIdSequence))
			{
				return false;
			}
			if (!ignoreTimeStep && !TextUtils.equals(sf.encodedTimeStep, encodedTimeStep))
			{
				return false;
			}
			if (!TextUtils.equals(sf.encodedAggregationPeriod, encodedAggregationPeriod))
			{
				return false;
			}
			if (!TextUtils.equals(sf.encodedCycle, encodedCycle))
			{
				return false;
			}
			return true;
		}

		/**
		 * Set-derived fields are recopied only when a different set instance is passed. Location,
		 * ensemble and modifier are always overwritten, and the hash is invalidated.
		 */
		public void apply(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, boolean ensemble, boolean modifier)
		{
			this.location = location;
			if(this.timeSeriesSet != timeSeriesSet)
			{
				this.timeSeriesSet = timeSeriesSet;
				this.parameterIdSequence = timeSeriesSet.getParameter().getPersistentId();
				this.domainParameterIds = ParameterUtils.toPersistentIds(timeSeriesSet.getDomainParameters());
				this.qualifierSetIdSequence = timeSeriesSet.getQualifierSet().getPersistentId();
				this.encodedTimeStep = timeSeriesSet.getTimeStep().getEncoded();
				this.encodedAggregationPeriod = timeSeriesSet.getAggregationPeriod().getEncoded();
				this.encodedCycle = timeSeriesSet.getCycle().getEncoded();
				this.timeSeriesType = timeSeriesSet.getTimeSeriesType();
				this.valueType = timeSeriesSet.getOriginalValueType();
			}
			this.locationIdSequence = location.getPersistentId();
			this.ensemble = ensemble;
			this.modifier = modifier;
			hashCode = 0;
		}

		/**
		 * Sets every matched field directly and drops any remembered set and location; series and
		 * value type must be non-null because hashCode dereferences them.
		 */
		public void apply(CharSequence parameterIdSequence, String[] domainParameterIds, CharSequence qualifierSetIdSequence, CharSequence locationIdSequence,
			String encodedTimeStep, String encodedAggregationPeriod, String encodedCycle,
			TimeSeriesType timeSeriesType, TimeSeriesValueType valueType, boolean ensemble, boolean modifier)
		{
			Arguments.require.notNull(timeSeriesType)
				.notNull(valueType)
				.notNull(domainParameterIds);
			this.timeSeriesSet = null;
			this.location = null;
			this.domainParameterIds = domainParameterIds;
			this.parameterIdSequence = parameterIdSequence;
			this.qualifierSetIdSequence = qualifierSetIdSequence;
			this.locationIdSequence = locationIdSequence;
			this.encodedTimeStep = encodedTimeStep;
			this.encodedAggregationPeriod = encodedAggregationPeriod;
			this.encodedCycle = encodedCycle;
			this.timeSeriesType = timeSeriesType;
			this.valueType = valueType;
			this.ensemble = ensemble;
			this.modifier = modifier;
			hashCode = 0;
		}

		/**
		 * Copies a group's ids and shared fields into a new domain id array. Ensemble, modifier
		 * and location keep their previous values.
		 */
		public void apply(final TimeSeriesGroup tsg)
		{
			final SharedFields sf = tsg.sharedFields;
			this.timeSeriesSet = null;
			this.parameterIdSequence = tsg.parameterIdSequence;
			final int domainParameterIdCount = tsg.getDomainParameterIdCount();
			final String[] domainParameterIds1 = Clasz.strings.newArray(domainParameterIdCount);
			for (int i = 0; i < domainParameterIds1.length; i++)
			{
				domainParameterIds1[i] = tsg.getDomainParameterId(i);
			}
			this.domainParameterIds = domainParameterIds1;
			this.qualifierSetIdSequence = tsg.qualifierSetIdSequence;
			this.locationIdSequence = tsg.locationIdSequence;
			this.encodedTimeStep = sf.encodedTimeStep;
			this.encodedAggregationPeriod = sf.encodedAggregationPeriod;
			this.encodedCycle = sf.encodedCycle;
			this.timeSeriesType = sf.timeSeriesType;
			this.valueType = sf.valueType;
			hashCode = 0;
		}

		/**
		 * Each setter of a field copied from a set also clears timeSeriesSet, so a later apply
		 * with the same set recopies everything.
		 */
		public void setParameterIdSequence(String parameterId)
		{
			this.parameterIdSequence = parameterId;
			timeSeriesSet = null;
			hashCode = 0;
		}

		public void setParameter(Parameter parameter)
		{
			this.parameterIdSequence = parameter.getPersistentId();
			timeSeriesSet = null;
			hashCode = 0;
		}

		public void setQualifierSetIdSequence(CharSequence qualifierSetId)
		{
			// Setting the same sequence instance again keeps the cached hash and the remembered
			// set.
			if(this.qualifierSetIdSequence == qualifierSetId) return;
			this.qualifierSetIdSequence = qualifierSetId;
			timeSeriesSet = null;
			hashCode = 0;
		}

		public void setLocationIdSequence(String locationId)
		{
			this.locationIdSequence = locationId;
			timeSeriesSet = null;
			hashCode = 0;
		}

		public void setEncodedTimeStep(String encodedTimeStep)
		{
			this.encodedTimeStep = encodedTimeStep;
			timeSeriesSet = null;
			hashCode = 0;
		}

		public void setEncodedAggregationPeriod(String encodedAggregationPeriod)
		{
			this.encodedAggregationPeriod = encodedAggregationPeriod;
			timeSeriesSet = null;
			hashCode = 0;
		}

		public void setValueType(final TimeSeriesValueType valueType)
		{
			Arguments.require.notNull(valueType);
			this.valueType = valueType;
			timeSeriesSet = null;
			hashCode = 0;
		}

		public TimeSeriesType getTimeSeriesType()
		{
			return timeSeriesType;
		}

		public void setTimeSeriesType(final TimeSeriesType timeSeriesType)
		{
			Arguments.require.notNull(timeSeriesType);
			this.timeSeriesType = timeSeriesType;
			timeSeriesSet = null;
			// Historical events carry no domain parameters, qualifier set, aggregation period,
			// cycle or ensemble flag, so those are cleared together.
			if(timeSeriesType == TimeSeriesType.HISTORICAL_EVENT)
			{
				domainParameterIds = Clasz.strings.emptyArray();
				qualifierSetIdSequence = null;
				encodedAggregationPeriod = null;
				encodedCycle = null;
				ensemble = false;
			}
			hashCode = 0;
		}

		public void setDomainParameterIds(String[] domainParameterIds)
		{
			this.domainParameterIds = domainParameterIds;
			timeSeriesSet = null;
			hashCode = 0;
		}

		/**
		 * Modifier and ensemble are never copied from a set, so changing them only resets the hash
		 * and keeps timeSeriesSet.
		 */
		public void setModifier(final boolean modifier)
		{
			this.modifier = modifier;
			hashCode = 0;
		}

		public boolean isModifier()
		{
			return modifier;
		}

		public TimeSeriesSet.AnyLocation getTimeSeriesSet()
		{
			return timeSeriesSet;
		}

		public Location getLocation()
		{
			return location;
		}

		public void setEnsemble(boolean ensemble)
		{
			this.ensemble = ensemble;
			hashCode = 0;
		}

		/**
		 * Affects only test; the hash is unchanged because the time step is not in it.
		 */
		public void setIgnoreTimeStep(boolean ignoreTimeStep)
		{
			this.ignoreTimeStep = ignoreTimeStep;
		}

		@Override
		public int hashCode()
		{
			// Recomputes when the cache is 0: the SharedFields fold, then the calculateHashCode
			// fold with its historical-event qualifier rule and 0-to-1 substitution, then
			// Entry.hash. A computed value of 0 would just be recomputed on the next call.
			int hashCode = this.hashCode;
			if (hashCode != 0)
			{
				return hashCode;
			}
			hashCode = java.util.Arrays.hashCode(domainParameterIds);
			if (encodedAggregationPeriod != null)
			{
				hashCode = 31 * hashCode + encodedAggregationPeriod.hashCode();
			}
			if (encodedCycle != null)
			{
				hashCode = 31 * hashCode + encodedCycle.hashCode();
			}
			hashCode = 31 * hashCode + timeSeriesType.hashCode();
			hashCode = 31 * hashCode + valueType.hashCode();
			if(ensemble) hashCode = 31 * hashCode + 1;
			if(modifier) hashCode = 31 * hashCode + 1;
			if (parameterIdSequence != null)
			{
				hashCode = 31 * hashCode + IdSequence.hashCode(parameterIdSequence);
			}
			if (qualifierSetIdSequence != null && timeSeriesType != TimeSeriesType.HISTORICAL_EVENT)
			{
				hashCode = 31 * hashCode + IdSequence.hashCode(qualifierSetIdSequence);
			}
			hashCode = 31 * hashCode + IdSequence.hashCode(locationIdSequence);
			if (hashCode == 0)
			{
				hashCode = 1;
			}
			hashCode = Entry.hash(hashCode);
			this.hashCode = hashCode;
			return hashCode;
		}

		SharedFields toSharedFields()
		{
			// Builds a fresh record from the current values, so the SharedFields constructor rules
			// apply, such as a non-empty time step.
			return new SharedFields(domainParameterIds, encodedTimeStep,
				encodedAggregationPeriod, encodedCycle,
				timeSeriesType, valueType, ensemble, modifier);
		}

		TimeSeriesGroup toTimeSeriesGroup(SharedFields sf)
		{
			// sf must agree with this filter on series and value type by reference, and on time
			// step, flags, aggregation period and cycle by equals; domain ids are not checked. The
			// three ids come from the filter.
			Arguments.require.notNull(sf)
				.same(timeSeriesType, sf.timeSeriesType)
				.same(valueType, sf.valueType)
				.equals(encodedTimeStep, sf.encodedTimeStep)
				.equals(ensemble, sf.ensemble)
				.equals(modifier, sf.modifier)
				.equals(encodedAggregationPeriod, sf.encodedAggregationPeriod)
				.equals(encodedCycle, sf.encodedCycle);
			return createUnresolved(sf, parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
		}

		/**
		 * Affects only test; the qualifier set still feeds hashCode().
		 */
		public void setIgnoreQualifierSet(boolean ignoreQualifierSet)
		{
			this.ignoreQualifierSet = ignoreQualifierSet;
		}
	}

	public static boolean contains(IntSet indices, TimeSeriesGroup tsg)
	{
		// A singular is checked by its own index, a plural or list by each member's index; a null
		// group gives false.
		if(tsg == null) return false;
		int size = tsg.size();
		for(int j = 0; j < size; j++)
		{
			if(indices.contains(tsg.get(j).getIndex())) return true;
		}
		return false;
	}

	/**
	 * Compares two ranges element by element with equals(TimeSeriesGroup). Two null arrays count
	 * as equal, and the same array at the same start is equal without a scan.
	 */
	private static boolean equals(TimeSeriesGroup[] l, int lstart, int lsize, TimeSeriesGroup[] r, int rstart, int rsize)
	{
		if (l == null && r == null) return true;
		if (l == null || r == null) return false;
		if (lsize != rsize) return false;
		if (l == r && lstart == rstart) return true;
		final int end = lstart + lsize;
		int j = rstart;
		for (int i = lstart; i < end; i++, j++)
		{
			TimeSeriesGroup tl = l[i];
			TimeSeriesGroup tr = r[j];
			//noinspection SimplifiableIfStatement
			if (tl == null ? tr != null : !tl.equals(tr)) return false;
		}
		return true;
	}

	public static TimeSeriesGroup createUnresolvedTimeSeriesGroup(FewsTimeSeriesHeader header)
	{
		Location location = header.getLocation();
		// The group is an ensemble whenever the header's member is anything other than
		// EnsembleMember.MAIN.
		return createUnresolvedTimeSeriesGroup(header.getTimeSeriesSet(), location, header.getEnsembleMember() != EnsembleMember.MAIN);
	}

	/**
	 * NEVER aggregation period and NONE cycle are stored as null, and modifier is always false.
	 * The group is built directly, without createUnresolved's argument checks.
	 */
	public static TimeSeriesGroup createUnresolvedTimeSeriesGroup(TimeSeriesSet timeSeriesSet, Location location, boolean ensemble)
	{
		final String[] domainParameterIds = ParameterUtils.toIds(timeSeriesSet.getDomainParameters());
		RelativePeriod aggregationPeriod = timeSeriesSet.getAggregationPeriod();
		final String encodedAggregationPeriod = aggregationPeriod == RelativePeriod.NEVER ? null : aggregationPeriod.getEncoded();

		TimeSpan cycle = timeSeriesSet.getCycle();
		final String cycleId = cycle == TimeSpan.NONE ? null : cycle.getEncoded();
		final SharedFields sharedFields = new UnresolvedSharedFields(domainParameterIds,
			timeSeriesSet.getTimeStep().getEncoded(), encodedAggregationPeriod, cycleId,
			timeSeriesSet.getTimeSeriesType(), timeSeriesSet.getOriginalValueType(),
			ensemble, false);
		return new UnresolvedTimeSeriesGroup(sharedFields, timeSeriesSet.getParameter().getPersistentId(),
			timeSeriesSet.getQualifierSet().getPersistentId(), location.getPersistentId());
	}

	/**
	 * Applies the same argument rules as create, apart from the index and member array.
	 */
	public static TimeSeriesGroup createUnresolved(SharedFields sharedFields,
		CharSequence parameterIdSequence, CharSequence qualifierSetIdSequence, CharSequence locationIdSequence)
	{
		Arguments.require.notNull(sharedFields)
			.notEquals("none", parameterIdSequence)
			.not(IdsCompressUtils::isPacked, parameterIdSequence)
			.not(IdsCompressUtils::isPacked, qualifierSetIdSequence)
			.notNull(locationIdSequence)
			.not(IdsCompressUtils::isPacked, locationIdSequence)
			.not(sharedFields.valueType == TimeSeriesValueType.RATING_CURVE && parameterIdSequence != null)
			.not(sharedFields.valueType == TimeSeriesValueType.RATING_CURVE && sharedFields.timeSeriesType != TimeSeriesType.EXTERNAL_HISTORICAL);
		return new UnresolvedTimeSeriesGroup(sharedFields,parameterIdSequence, qualifierSetIdSequence, locationIdSequence);
	}

	/**
	 * Index -2 and no member array, so pluralGroupsSize starts at 0; getIndex and markRemoved are
	 * unsupported.
	 */
	private final static class UnresolvedTimeSeriesGroup extends TimeSeriesGroup
	{
		private UnresolvedTimeSeriesGroup(SharedFields sharedFields, CharSequence parameterIdSequence,
			CharSequence qualifierSetIdSequence, CharSequence locationIdSequence)
		{
			super(sharedFields, parameterIdSequence, qualifierSetIdSequence, locationIdSequence, -2, null);
		}

		@Override
		public boolean isResolved()
		{
			return false;
		}

		@Override
		void markRemoved()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public int getIndex()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public int size()
		{
			// Product of the id counts; for example 2 parameters × 1 qualifier set × 3 locations
			// gives 6.
			return IdSequence.size(getParameterIdSequence()) * IdSequence.size(getQualifierSetId()) * IdSequence.size(getLocationIdSequence());
		}
	}

	/**
	 * Adds no state. SharedFields.equals accepts any SharedFields, so an unresolved record equals
	 * a resolved one with the same values.
	 */
	private static final class UnresolvedSharedFields extends SharedFields
	{
		private UnresolvedSharedFields(String[] domainParameterIds, String encodedTimeStep, String encodedAggregationPeriod, String cycleId,
			TimeSeriesType timeSeriesType, TimeSeriesValueType valueType, boolean ensemble, boolean modifier)
		{
			super(domainParameterIds, encodedTimeStep,
				encodedAggregationPeriod, cycleId, timeSeriesType, valueType, ensemble, modifier);
		}
	}

	/**
	 * newSize 0 gives null; the full array is passed on as is, and any other range is copied
	 * first.
	 */
	public static TimeSeriesGroup createList(TimeSeriesGroup[] groups, int offset, int newSize)
	{
		if (newSize == 0) return null;
		if(offset == 0 && groups.length == newSize) return createList(groups);
		return createList(clasz.copyOfArrayRange(groups, offset, newSize));
	}

	public static TimeSeriesGroup createList(TimeSeriesGroup... groups)
	{
		// pack runs on the passed array, and its count decides the result: 0 gives null, 1 returns
		// that element itself, and more wraps a resized array in a list.
		final int newSize = ObjectArrayUtils.pack(groups);
		if (newSize == 0) return null;
		if(newSize == 1) return groups[0];
		return new ResolvedTimeSeriesGroups(clasz.resizeArray(groups, newSize));
	}

	/**
	 * What createList returns for two or more groups; members are asserted to be resolved
	 * singulars, and getIndex and markRemoved are unsupported.
	 */
	private static final class ResolvedTimeSeriesGroups extends TimeSeriesGroup
	{
		private ResolvedTimeSeriesGroups(TimeSeriesGroup[] groups)
		{
			super(groups);
			assert groups.length > 1;
			for (final TimeSeriesGroup singularGroup : groups)
			{
				assert singularGroup.isSingular();
				assert singularGroup.isResolved();
			}
		}

		@Override
		void markRemoved()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean containsModifier()
		{
			// Reports a modifier if any member is one, rather than only the first member's shared
			// fields.
			final TimeSeriesGroup[] groups = this.groups;
			for (final TimeSeriesGroup singularGroup : groups)
			{
				if(singularGroup.sharedFields.modifier)
				{
					return true;
				}
			}
			return false;
		}

		@Override
		public int getIndex()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public int size()
		{
			return groups.length;
		}
	}

	public static TimeSeriesGroup getTimeSeriesGroup(TimeSeriesGroup group, Location location, CharSequence qualifierSetId, boolean ensemble, boolean modifier, TimeSeriesType timeSeriesType)
	{
		// Returns the first member matching ensemble, modifier, location, series type and
		// qualifier set; parameter, time step and the other shared fields are not compared.
		if(group == null) return null;
		int size = group.size();
		for (int j = 0; j < size; j++)
		{
			TimeSeriesGroup g = group.get(j);
			if(g.sharedFields.ensemble == ensemble &&
				g.sharedFields.modifier == modifier &&
				location.getPersistentId().contentEquals(g.locationIdSequence) &&
				g.sharedFields.timeSeriesType == timeSeriesType &&
				ObjectUtils.equals(g.qualifierSetIdSequence, qualifierSetId))
			{
				return g;
			}
		}
		return null;
	}

	public static boolean containsModifier(TimeSeriesGroup tsg)
	{
		// A list checks its members; any other group, including a plural from create, reports its
		// own SharedFields flag.
		if(tsg == null) return false;
		if(tsg.getClass() != ResolvedTimeSeriesGroups.class) return tsg.sharedFields.modifier;
		for (final TimeSeriesGroup pluralGroup : tsg.groups)
		{
			if(pluralGroup.sharedFields.modifier)
			{
				return true;
			}
		}
		return false;
	}
}
