/*
 * Describes one set of stored time series by its ids: module instance, parameter, qualifier set,
 * location and an ensemble member range, plus a SharedFields part with time step, aggregation
 * period, cycle, series type, value type, ensemble id and modifier flag that many groups can
 * share. Parameter, qualifier set and location ids may be packed so that one group stands for
 * several, and a member range does the same for ensemble members. A group starts unresolved with
 * index -1; once resolved, a plural group holds its singular groups in a fixed expansion order,
 * and each singular group lists the plural groups it belongs to through addPluralGroup, possibly
 * in an array shared with its siblings. Equality uses the index when both sides are resolved, and
 * otherwise compares the fields after cheap hash checks. TimeSeriesGroupFilter is a mutable
 * matcher that an apply method or its setters load before accept tests groups against it.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.IdentityHashMap;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterQualifierSetLocationIdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Instances are immutable except for pluralGroups and pluralGroupsSize, which addPluralGroup grows
 * after construction on resolved singular groups.
 */
public final class TimeSeriesGroup {
	public static final Clasz<TimeSeriesGroup> clasz = Clasz.get(TimeSeriesGroup.class);
	
	/** Size of TimeSeriesGroup object without sharedFields, strings, and timeSeries arrays. */
	public static final int SHALLOW_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesGroup.class);
	
	public static final TimeSeriesGroup[] EMPTY_ARRAY = new TimeSeriesGroup[0];
	
	public static final boolean MODIFIER_TRUE = true;
	public static final boolean MODIFIER_FALSE = false;
	
	/**
	 * Computed once by the constructor from sharedFields.hashCode and the ids; a result of 0 is
	 * replaced by 1, so it is never 0.
	 */
	private final int hashCode;
	
	/**
	 * One SharedFields instance can back many groups, because the create... methods pass this same
	 * reference on to the groups they build.
	 */
	private final SharedFields sharedFields;
	
	/** Null if not present (placeholder).*/
	private final String moduleInstanceId;
	/**
	 * Null when the parameter is Parameter.NONE; the constructor rejects the literal "none".
	 * Packed ids are recognised by ParameterQualifierSetLocationIdsCompressUtils.isPacked and
	 * split by expand.
	 */
	private final String parameterId;
	/**
	 * Null when the qualifier set has no id; may be packed like parameterId.
	 */
	private final String qualifierSetId;
	/**
	 * Never null, which the constructor enforces; it is the only id that hashCode, isSingular and
	 * containsLocationId read without a null check.
	 */
	private final String locationId;
	
	/**
	 * Inclusive member range: both are at least 0 and first is at most last; equal values mean a
	 * single member, which is 0 for the MAIN member.
	 */
	private final int firstEnsembleMemberIndex;
	private final int lastEnsembleMemberIndex;
	/**
	 * -1 while unresolved; a resolved group also needs resolved shared fields, and two resolved
	 * groups are equal exactly when their indices are equal.
	 */
	private final int index;
	
	/**
	 * Non-null only on resolved plural groups, with at least two entries ordered as
	 * validateSingularGroups checks: member outermost, then location, qualifier set and parameter
	 * innermost.
	 */
	private final TimeSeriesGroup[] singularGroups;
	
	/** Contains only plural results. */
	private TimeSeriesGroup[] pluralGroups = null; // shared internal state, contents can change
	/**
	 * Only pluralGroups[0..pluralGroupsSize) belong to this group; the array may be the same
	 * instance another singular group uses, so slots past this size can hold plural groups of that
	 * other group.
	 */
	private int pluralGroupsSize = 0;
	
	
	/**
	 * Turns configuration objects into ids: Parameter.NONE becomes a null parameter id and a
	 * qualifier set without id a null qualifier set id. The single ensemble member becomes a range
	 * of one, and the group is unresolved.
	 */
	public TimeSeriesGroup(
			String moduleInstanceId,
			Parameter parameter,
			QualifierSet qualifierSet,
			Location location,
			TimeStep timeStep,
			RelativePeriod aggregationPeriod,
			TimeSpan cycle,
			TimeSeriesType timeSeriesType,
			TimeSeriesValueType valueType,
			EnsembleMember ensembleMember,
			boolean modifier)
	{
		// createSharedFields always yields index -1, so this unresolved group passes the check
		// that a resolved group needs resolved shared fields.
		this(createSharedFields(timeStep, aggregationPeriod, cycle, timeSeriesType, valueType, ensembleMember, modifier),
				moduleInstanceId,
				parameter == Parameter.NONE ? null : parameter.getId(),
				qualifierSet.getId() == null ? null : qualifierSet.getId().toString(),
				location.getId(),
				ensembleMember.getMemberIndex(),
				ensembleMember.getMemberIndex(),
				-1, // index
				null); // singularGroups
	}


	/**
	 * Maps the sentinel values to null: RelativePeriod.NEVER gives no aggregation period,
	 * TimeSpan.NONE no cycle and EnsembleMember.MAIN no ensemble id, which is how SharedFields
	 * represents their absence.
	 */
	private static SharedFields createSharedFields(
			TimeStep timeStep,
			RelativePeriod aggregationPeriod,
			TimeSpan cycle,
			TimeSeriesType timeSeriesType,
			TimeSeriesValueType valueType,
			EnsembleMember ensembleMember,
			boolean modifier) 
	{
		return new SharedFields(
				timeStep.getId(),
				aggregationPeriod == RelativePeriod.NEVER ? null : aggregationPeriod.getId(),
				cycle == TimeSpan.NONE ? null : cycle.getId(),
				timeSeriesType,
				valueType,
				ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId(),
				modifier,
				-1); // index

	}
	
	/**
	 * Every group is built here, so all checks live here: shared fields present, no resolved group
	 * on unresolved shared fields, reserved module instance and parameter values refused, a valid
	 * member range, a location id, and consistent singular groups for resolved plural groups.
	 */
	public TimeSeriesGroup(
			SharedFields sharedFields,
			String moduleInstanceId,
			String parameterId, // may be packed
			String qualifierSetId, // may be packed
			String locationId, // may be packed
			int firstEnsembleMemberIndex,
			int lastEnsembleMemberIndex,
			int index,
			TimeSeriesGroup[] singularGroups)
	{
		if(sharedFields == null)
			throw new IllegalArgumentException("sharedFields == null");
		// An unresolved group may sit on resolved shared fields (the create... methods do this),
		// but not the other way round.
		if(index != -1 && sharedFields.index == -1)
			throw new IllegalArgumentException("index != -1 && sharedFields.index == -1");
		// Module instance ids starting with "GROUP_" and the literal "none" are refused as values.
		if(moduleInstanceId != null && moduleInstanceId.startsWith("GROUP_"))
			throw new IllegalArgumentException("moduleInstanceId.startsWith(\"GROUP_\")"); 
		if(moduleInstanceId != null && moduleInstanceId.equals("none"))
			throw new IllegalArgumentException("moduleInstanceId.equals(\"none\")");
		if(parameterId != null && parameterId.equals("none"))
			throw new IllegalArgumentException("parameterId.equals(\"none\")");
		// Example: first 2 and last 5 pass and cover four members; first 3 and last 1 are refused.
		if(firstEnsembleMemberIndex < 0)
			throw new IllegalArgumentException("firstEnsembleMemberIndex < 0");
		if(lastEnsembleMemberIndex < 0)
			throw new IllegalArgumentException("firstEnsembleMemberIndex < 0");
		if(lastEnsembleMemberIndex < firstEnsembleMemberIndex)
			throw new IllegalArgumentException("firstEnsembleMemberIndex < 0");
		if(locationId == null) // may be packed
			throw new IllegalArgumentException("locationId == null");
		// A group is plural when any id is packed or the range covers more than one member; for
		// example, a single location with members 0 to 2 is plural.
		boolean plural =	(parameterId != null && ParameterQualifierSetLocationIdsCompressUtils.isPacked(parameterId)) ||
							(qualifierSetId != null && ParameterQualifierSetLocationIdsCompressUtils.isPacked(qualifierSetId)) ||
							ParameterQualifierSetLocationIdsCompressUtils.isPacked(locationId) ||
							firstEnsembleMemberIndex != lastEnsembleMemberIndex;
		// Only a resolved group must carry exactly the singular groups its plurality asks for; an
		// unresolved group may pass null even when plural.
		if(index != -1) {
			if(plural && singularGroups == null)
				throw new IllegalArgumentException("plural && singularGroups == null"); 
			if(!plural && singularGroups != null)
				throw new IllegalArgumentException("!plural && singularGroups != null");
			// A plural group has at least two singular groups, so a single-entry array is refused.
			if(singularGroups != null && singularGroups.length < 2)
				throw new IllegalArgumentException("singularGroups != null && singularGroups.length < 2");
		}
		
		// Runs for unresolved groups too whenever an array is given, checking count and order
		// against the expanded ids.
		if(singularGroups != null)
			validateSingularGroups(parameterId, qualifierSetId, locationId, firstEnsembleMemberIndex, lastEnsembleMemberIndex, singularGroups);
								
		this.sharedFields = sharedFields;
		this.moduleInstanceId = moduleInstanceId;
		this.parameterId = parameterId; // may be packed
		this.qualifierSetId = qualifierSetId; // may be packed
		this.locationId = locationId; // may be packed
		this.firstEnsembleMemberIndex = firstEnsembleMemberIndex;
		this.lastEnsembleMemberIndex = lastEnsembleMemberIndex;
		this.index = index;
		this.singularGroups = singularGroups;
		
		// hash code
		int h = sharedFields.hashCode;
		// Same formula as TimeSeriesGroupFilter.hashCode after its shared part. The module
		// instance is not mixed in, member index 0 adds nothing, and the last index is added only
		// for a range, so a MAIN-member group hashes from its ids alone.
		if(parameterId != null)
			h = 31 * h + parameterId.hashCode();
		if(qualifierSetId != null)
			h = 31 * h + qualifierSetId.hashCode();
		h = 31 * h + locationId.hashCode();
		if(firstEnsembleMemberIndex != 0 )
			h = 31 * h + firstEnsembleMemberIndex;
		if(firstEnsembleMemberIndex != lastEnsembleMemberIndex )
			h = 31 * h + lastEnsembleMemberIndex;
		// 0 is replaced by 1 both here and in TimeSeriesGroupFilter.hashCode, keeping the filter's
		// hash precheck in accept consistent with this value.
		if(h == 0)
			h = 1;
		hashCode = h;
	}
		
	
	/**
	 * Compares hash codes before checking the class, which is cheap because both values are
	 * precomputed fields; only an exact TimeSeriesGroup can be equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (hashCode() != o.hashCode())
			return false;
		if (TimeSeriesGroup.class != o.getClass())
			return false;
		return equals((TimeSeriesGroup) o);
	}
	
	/**
	 * When both sides are resolved the index alone decides. Otherwise int and hash comparisons
	 * come before the string comparisons, and the module instance, which the hash leaves out, is
	 * compared explicitly.
	 */
	public boolean equals(TimeSeriesGroup o) {
		
		if (this == o)
			return true;
		if(o == null)
			return false;

		// quick check on different timeSerieArrays
		if (index != -1 && o.index != -1)
			return index == o.index;
		
		// quick check on hashCodes and constant fields
		if(hashCode != o.hashCode)
			return false;
		// Unequal shared hashes rule out equal shared fields before the slower field comparison at
		// the end.
		if(sharedFields.hashCode != o.sharedFields.hashCode)
			return false;
		if(firstEnsembleMemberIndex != o.firstEnsembleMemberIndex)
			return false;
		if(lastEnsembleMemberIndex != o.lastEnsembleMemberIndex)
			return false;
		if(!TextUtils.equals(locationId, o.locationId))
			return false;
		if(!TextUtils.equals(parameterId, o.parameterId))
			return false;
		if(!TextUtils.equals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(!TextUtils.equals(qualifierSetId, o.qualifierSetId))
			return false;
		// SharedFields.equals itself decides by index when both shared parts are resolved.
		if(!sharedFields.equals(o.sharedFields))
			return false;
		return true;
	}
	
	/**
	 * Unlike equals, it never takes the index shortcut, so two resolved groups are compared field
	 * by field. A TextUtils.hashCodeEquals pass over the remaining ids and the shared hash comes
	 * before the string comparisons that decide.
	 */
	public final boolean equalsIgnoringParameter(TimeSeriesGroup o) {
		if (o == null)
			return false;
		if (firstEnsembleMemberIndex != o.firstEnsembleMemberIndex)
			return false;
		if (lastEnsembleMemberIndex != o.lastEnsembleMemberIndex)
			return false;
		// The three hashCodeEquals checks and the shared hash check reject cheaply before the full
		// string comparisons below.
		if(!TextUtils.hashCodeEquals(qualifierSetId, o.qualifierSetId))
			return false;
		if(!TextUtils.hashCodeEquals(locationId, o.locationId))
			return false;
		if(!TextUtils.hashCodeEquals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(sharedFields.hashCode != o.sharedFields.hashCode)
			return false;
		if(!TextUtils.equals(qualifierSetId, o.qualifierSetId))
			return false;
		if(!TextUtils.equals(locationId, o.locationId))
			return false;
		if(!TextUtils.equals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(!sharedFields.equals(o.sharedFields))
			return false;
		return true;
	}
	
	/**
	 * Same scheme as equalsIgnoringParameter, with the qualifier set left out instead of the
	 * parameter.
	 */
	public final boolean equalsIgnoringQualifierSet(TimeSeriesGroup o) {
		if (o == null)
			return false;
		if (firstEnsembleMemberIndex != o.firstEnsembleMemberIndex)
			return false;
		if (lastEnsembleMemberIndex != o.lastEnsembleMemberIndex)
			return false;
		if(!TextUtils.hashCodeEquals(parameterId, o.parameterId))
			return false;
		if(!TextUtils.hashCodeEquals(locationId, o.locationId))
			return false;
		if(!TextUtils.hashCodeEquals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(sharedFields.hashCode != o.sharedFields.hashCode)
			return false;
		if(!TextUtils.equals(parameterId, o.parameterId))
			return false;
		if(!TextUtils.equals(locationId, o.locationId))
			return false;
		if(!TextUtils.equals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(!sharedFields.equals(o.sharedFields))
			return false;
		return true;
	}
	
	/**
	 * Same scheme as equalsIgnoringParameter, with the location left out; packed location ids are
	 * compared as stored.
	 */
	public final boolean equalsIgnoringLocation(TimeSeriesGroup o) {
		if (o == null)
			return false;
		if (firstEnsembleMemberIndex != o.firstEnsembleMemberIndex)
			return false;
		if (lastEnsembleMemberIndex != o.lastEnsembleMemberIndex)
			return false;
		if(!TextUtils.hashCodeEquals(parameterId, o.parameterId))
			return false;
		if(!TextUtils.hashCodeEquals(qualifierSetId, o.qualifierSetId))
			return false;
		if(!TextUtils.hashCodeEquals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(sharedFields.hashCode != o.sharedFields.hashCode)
			return false;
		if(!TextUtils.equals(parameterId, o.parameterId))
			return false;
		if(!TextUtils.equals(qualifierSetId, o.qualifierSetId))
			return false;
		if(!TextUtils.equals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(!sharedFields.equals(o.sharedFields))
			return false;
		return true;
	}
	
	/**
	 * Same scheme as equalsIgnoringParameter, with both ensemble member indices left out; the
	 * ensemble id in the shared fields still has to match.
	 */
	public final boolean equalsIgnoringEnsembleMemberIndex(TimeSeriesGroup o) {
		if (o == null)
			return false;
		if(!TextUtils.hashCodeEquals(parameterId, o.parameterId))
			return false;
		if(!TextUtils.hashCodeEquals(qualifierSetId, o.qualifierSetId))
			return false;
		if(!TextUtils.hashCodeEquals(locationId, o.locationId))
			return false;
		if(!TextUtils.hashCodeEquals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(sharedFields.hashCode != o.sharedFields.hashCode)
			return false;
		if(!TextUtils.equals(parameterId, o.parameterId))
			return false;
		if(!TextUtils.equals(qualifierSetId, o.qualifierSetId))
			return false;
		if(!TextUtils.equals(locationId, o.locationId))
			return false;
		if(!TextUtils.equals(moduleInstanceId, o.moduleInstanceId))
			return false;
		if(!sharedFields.equals(o.sharedFields))
			return false;
		return true;
	}
	
	@Override
	public final int hashCode() {
		return hashCode;
	}
	
	public SharedFields getSharedFields() {
		return sharedFields;
	}
	
	public String getModuleInstanceId() {
		return moduleInstanceId;
	}
	
	/** May be packed or <code>null</code>. */
	public String getParameterId() {
		return parameterId;
	}
	
	/** May be packed. */
	public String getQualifierSetId() {
		return qualifierSetId;
	}

	/** May be packed. */
	public String getLocationId() {
		return locationId;
	}

	/**
	 * Same value as getEncodedTimeStep: both return the stored time step id.
	 */
	public String getTimeStepId() {
		return sharedFields.timeStepId;
	}

	/**
	 * The time step as stored: its encoded id.
	 */
	public String getEncodedTimeStep() {
		return sharedFields.timeStepId;
	}

	public String getAggregationPeriodId() {
		return sharedFields.aggregationPeriodId;
	}

	public String getCycleId() {
		return sharedFields.cycleId;
	}

	public TimeSeriesType getTimeSeriesType() {
		return sharedFields.timeSeriesType;
	}

	public final TimeSeriesValueType getValueType() {
		return sharedFields.valueType;
	}
	
	/** Can be <code>null</code> for <code>MAIN</code>. */
	public String getEnsembleId() {
		return sharedFields.ensembleId;
	}
	
	/** Throws if this group spans more than one ensemble member. */
	public int getEnsembleMemberIndex() {
		// Groups covering a member range have no single index; getFirstEnsembleMemberIndex and
		// getLastEnsembleMemberIndex work for both cases.
		if(firstEnsembleMemberIndex != lastEnsembleMemberIndex)
			throw new IllegalStateException("firstEnsembleMemberIndex != lastEnsembleMemberIndex");
		return firstEnsembleMemberIndex;
	}
	
	public int getFirstEnsembleMemberIndex() {
		return firstEnsembleMemberIndex;
	}
	
	public int getLastEnsembleMemberIndex() {
		return lastEnsembleMemberIndex;
	}
	
	public boolean isModifier() {
		return sharedFields.modifier;
	}

	/** Null ensemble id means the MAIN member only. */
	public boolean isEnsemble() {
		return sharedFields.ensembleId != null;
	}

	/**
	 * Member id as the TimeSeries table stores it and TimeSeriesTable.scanRow reads it back:
	 * "ensembleId$index" or "ensembleId$first-last" ("main$0" for the main member).
	 */
	public String getEnsembleMemberId() {
		return EnsembleMemberIdUtils.getEnsembleMemberId(getEnsembleId(), getFirstEnsembleMemberIndex(), getLastEnsembleMemberIndex());
	}

	/**
	 * False when the group has no module instance, which the constructor stores as null.
	 */
	public boolean isModuleInstance() {
		return moduleInstanceId != null;
	}

	/**
	 * A group is resolved once it has its index in the stored groups.
	 */
	public boolean isResolved() {
		return index != -1;
	}

	/**
	 * Plain delegation, so resolved groups are compared by index only.
	 */
	public boolean fastEquals(TimeSeriesGroup o) {
		return equals(o);
	}

	/**
	 * The summed length of the ids, an estimate of the bytes the group takes in a table row.
	 */
	public int totalIdLength() {
		// Example: module instance "M1", parameter "P", location "L1" and time step "T", with
		// everything else null, give 2 + 1 + 2 + 1 = 6; member indices, types and the modifier
		// flag add nothing.
		int res = 0;
		if (moduleInstanceId != null) res += moduleInstanceId.length();
		if (parameterId != null) res += parameterId.length();
		if (qualifierSetId != null) res += qualifierSetId.length();
		if (locationId != null) res += locationId.length();
		if (sharedFields.timeStepId != null) res += sharedFields.timeStepId.length();
		if (sharedFields.aggregationPeriodId != null) res += sharedFields.aggregationPeriodId.length();
		if (sharedFields.cycleId != null) res += sharedFields.cycleId.length();
		if (sharedFields.ensembleId != null) res += sharedFields.ensembleId.length();
		return res;
	}

	public int getIndex() {
		return index;
	}
	
	/**
	 * Parts are joined with ':' after null parts are dropped; the index is always present, member
	 * indices appear only with an ensemble id, and the last index only for a range.
	 */
	@Override
	public String toString() {
		SharedFields s = sharedFields;
		// Example: an unresolved MAIN group with location L, parameter P, time step T, type X and
		// value type Y, and nothing else, gives "-1:L:P:T:X:Y".
		return TextUtils.join(ObjectArrayUtils.removeNull(new Object[] {
				index, locationId, parameterId, qualifierSetId, moduleInstanceId,
				s.timeStepId, s.aggregationPeriodId, s.cycleId, s.timeSeriesType, s.valueType, 
				s.ensembleId, s.ensembleId == null ? null : firstEnsembleMemberIndex,
				(s.ensembleId == null || firstEnsembleMemberIndex == lastEnsembleMemberIndex) ? null : lastEnsembleMemberIndex,
				s.modifier ? "modifier" : null}),
				':');
	}
	
	/**
	 * For MAIN only the missing ensemble id is checked and the member indices are ignored; any
	 * other member must be the group's single member with the same ensemble id.
	 */
	public boolean ensembleMemberEquals(EnsembleMember ensembleMember) {
		if(ensembleMember == EnsembleMember.MAIN)
			return sharedFields.ensembleId == null;
		int memberIndex = ensembleMember.getMemberIndex();
		return	firstEnsembleMemberIndex == memberIndex &&
				lastEnsembleMemberIndex == memberIndex &&
				TextUtils.equals(ensembleMember.getEnsembleId(), sharedFields.ensembleId);
	}
	
	/**
	 * Whether the group holds series of the set, whatever their location, module instance and
	 * ensemble member: type, value type, parameter, qualifiers, time step, aggregation period and
	 * cycle must match.
	 */
	public boolean appliesIgnoreLocations(TimeSeriesSet timeSeriesSet) {
		SharedFields s = sharedFields;
		if (timeSeriesSet.getTimeSeriesType() != s.timeSeriesType) return false;
		if (timeSeriesSet.getValueType() != s.valueType) return false;
		Parameter thatParameter = timeSeriesSet.getParameter();
		if (!TextUtils.equals(thatParameter == Parameter.NONE ? null : thatParameter.getId(), parameterId)) return false;
		QualifierSet thatQualifierSet = timeSeriesSet.getQualifierSet();
		// QualifierSet.NONE and a qualifier set without id both count as no qualifier set,
		// matching how the first constructor stores it.
		String thatQualifierSetId = thatQualifierSet == QualifierSet.NONE || thatQualifierSet.getId() == null ? null : thatQualifierSet.getId().toString();
		if (!TextUtils.equals(thatQualifierSetId, qualifierSetId)) return false;
		if (!TextUtils.equals(timeSeriesSet.getTimeStep().getId(), s.timeStepId)) return false;
		RelativePeriod thatAggregationPeriod = timeSeriesSet.getAggregationPeriod();
		if (!TextUtils.equals(thatAggregationPeriod == RelativePeriod.NEVER ? null : thatAggregationPeriod.getId(), s.aggregationPeriodId)) return false;
		TimeSpan cycle = timeSeriesSet.getCycle();
		return TextUtils.equals(cycle == TimeSpan.NONE ? null : cycle.getId(), s.cycleId);
	}

	/**
	 * The location must belong to the set, otherwise the call throws. Enum and index checks run
	 * first, then hashCodeEquals prechecks, then full string comparisons, then module instance and
	 * location, ordered from cheapest to most expensive.
	 */
	public boolean applies(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember) {
		// Refusing a location outside the set keeps the location check at the end meaningful; a
		// group can only be selected for a location its set declares.
		if(!timeSeriesSet.containsLocation(location))
			throw new IllegalArgumentException("!timeSeriesSet.containsLocation(location)");

		SharedFields s = sharedFields;
		
		// check fields that are same for timeSeriesSet and ensemble member
		if(timeSeriesSet.getTimeSeriesType() != s.timeSeriesType)
			return false;
		if(timeSeriesSet.getValueType() != s.valueType)
			return false;
		
		// use singular firstEnsembleMemberIndex, lastEnsembleMemberIndex
		if(firstEnsembleMemberIndex != ensembleMember.getMemberIndex())
			return false;
		// Both bounds must equal the member index, so a group covering a member range never
		// applies.
		if(lastEnsembleMemberIndex != ensembleMember.getMemberIndex())
			return false;

		Parameter thatParameter = timeSeriesSet.getParameter();
		String thatParameterId = thatParameter == Parameter.NONE ? null : thatParameter.getId();
		if(!TextUtils.hashCodeEquals(thatParameterId, parameterId))
			return false;
		
		QualifierSet thatQualifierSet = timeSeriesSet.getQualifierSet();
		String thatQualifierSetId = thatQualifierSet == QualifierSet.NONE || thatQualifierSet.getId() == null ? null : thatQualifierSet.getId().toString();
		if(!TextUtils.hashCodeEquals(thatQualifierSetId, qualifierSetId))
			return false;
		
		String thatEnsembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
		if(!TextUtils.hashCodeEquals(thatEnsembleId, s.ensembleId))
			return false;
		
		// The time step id is never null on either side (SharedFields refuses null), so its hash
		// is read directly here.
		if(timeSeriesSet.getTimeStep().getId().hashCode() != s.timeStepId.hashCode())
			return false;
		
		RelativePeriod thatAggregationPeriod = timeSeriesSet.getAggregationPeriod();
		String thatAggregationPeriodId = thatAggregationPeriod == RelativePeriod.NEVER ? null : thatAggregationPeriod.getId();
		if(!TextUtils.hashCodeEquals(thatAggregationPeriodId, s.aggregationPeriodId))
			return false;

		TimeSpan cycle = timeSeriesSet.getCycle();
		String cycleId = cycle == TimeSpan.NONE ? null : cycle.getId();
		if(!TextUtils.hashCodeEquals(cycleId, s.cycleId))
			return false;	
			
		// Second pass: the same ids are compared in full once all their hashes have matched.
		if(!TextUtils.equals(thatQualifierSetId, qualifierSetId))
			return false;

		if(!TextUtils.equals(thatParameterId, parameterId))
			return false;

		if(!TextUtils.equals(thatEnsembleId, s.ensembleId))
			return false;

		if(!TextUtils.equals(timeSeriesSet.getTimeStep().getId(), s.timeStepId))
			return false;

		if(!TextUtils.equals(thatAggregationPeriodId, s.aggregationPeriodId))
			return false;

		if(!TextUtils.equals(cycleId, s.cycleId))
			return false;	
			
		// A set without module instances matches only groups without one, and a set with module
		// instances only groups whose id is among them.
		ModuleInstanceDescriptors moduleInstanceList = timeSeriesSet.getModuleInstanceDescriptors();
		if((moduleInstanceList == ModuleInstanceDescriptors.NONE) != (moduleInstanceId == null))
			return false;
		
		if(moduleInstanceList != ModuleInstanceDescriptors.NONE) {
			if(!moduleInstanceList.containsId(moduleInstanceId))
				return false;
		}
		
		// Goes through containsLocationId, so a group whose packed location id expands to the
		// requested location also applies.
		if(!containsLocationId(location.getId()))
			return false;

		return true;
	}

	/**
	 * Compares the ids exactly as stored, so a packed id matches only the identical packed string.
	 */
	public boolean parameterIdAndLocationIdEquals(String parameterId, String locationId) {
		if (!TextUtils.hashCodeEquals(this.parameterId, parameterId))
			return false;
		if (!TextUtils.hashCodeEquals(this.locationId, locationId))
			return false;
		if (!TextUtils.equals(this.parameterId, parameterId))
			return false;
		if (!TextUtils.equals(this.locationId, locationId))
			return false;
		return true;
	}
	
	/**
	 * Returns a copy of <code>this</code> with shared fields externalized.
	 * The index and singularGroups array are reset.
	 */
	public TimeSeriesGroup externalize() {
		// sharedFields.externalize returns the same instance when it is already unresolved; the
		// result is unresolved and carries no singular groups.
		return new TimeSeriesGroup(
				sharedFields.externalize(),
				moduleInstanceId,
				parameterId,
				qualifierSetId,
				locationId,
				firstEnsembleMemberIndex,
				lastEnsembleMemberIndex,
				-1,
				null);
	}
	
	/**
	 * The shared fields are reused, so the member must belong to the same ensemble, with MAIN
	 * matching a null ensemble id; the result covers that one member and is unresolved.
	 */
	public TimeSeriesGroup create(EnsembleMember ensembleMember) {
		
		// Example: a group with ensemble id "E" accepts member ("E", 4) and gives a group with
		// first and last index 4, while MAIN throws.
		String ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
		if(!TextUtils.equals(ensembleId, sharedFields.ensembleId))
			throw new IllegalStateException("ensembleId, sharedFields.ensembleId");

		int ensembleMemberIndex = ensembleMember.getMemberIndex();
		return new TimeSeriesGroup(
				sharedFields,
				moduleInstanceId,
				parameterId,
				qualifierSetId,
				locationId,
				ensembleMemberIndex,
				ensembleMemberIndex,
				-1,
				null);
	}
	
	/**
	 * Reuses this group's shared fields and module instance; the constructor rechecks the new id,
	 * so "none" is refused, and the result is unresolved even when this group is resolved.
	 */
	public TimeSeriesGroup createForParameter(String parameterId) {
		return new TimeSeriesGroup(
				sharedFields,
				moduleInstanceId,
				parameterId,
				qualifierSetId,
				locationId,
				firstEnsembleMemberIndex,
				lastEnsembleMemberIndex,
				-1,
				null);
	}
	
	/**
	 * Same as createForParameter but replaces the qualifier set id, which may be null or packed.
	 */
	public TimeSeriesGroup createForQualifierSet(String qualifierSetId) {
		return new TimeSeriesGroup(
				sharedFields,
				moduleInstanceId,
				parameterId,
				qualifierSetId,
				locationId,
				firstEnsembleMemberIndex,
				lastEnsembleMemberIndex,
				-1,
				null);
	}
	
	/**
	 * The constructor refuses negative bounds and a first bound above the last; a range of more
	 * than one member makes the result plural.
	 */
	public TimeSeriesGroup createForEnsembleMemberRange(int firstEnsembleMemberIndex, int lastEnsembleMemberIndex) {
		return new TimeSeriesGroup(
				sharedFields,
				moduleInstanceId,
				parameterId,
				qualifierSetId,
				locationId,
				firstEnsembleMemberIndex,
				lastEnsembleMemberIndex,
				-1,
				null);
	}
	
	/**
	 * The new location id must not be null; a packed id makes the result plural.
	 */
	public TimeSeriesGroup createForLocation(String locationId) {
		return new TimeSeriesGroup(
				sharedFields,
				moduleInstanceId,
				parameterId,
				qualifierSetId,
				locationId,
				firstEnsembleMemberIndex,
				lastEnsembleMemberIndex,
				-1,
				null);
	}
	
	/**
	 * The result keeps this group's shared fields and module instance; the constructor reapplies
	 * its checks to the given ids and range, and the result is unresolved.
	 */
	public TimeSeriesGroup createForParameterQualifierLocationEnsembleMember(
			String parameterId,
			String qualifierSetId,
			String locationId,
			String ensembleId,
			int firstEnsembleMemberIndex,
			int lastEnsembleMemberIndex) 
	{
		return new TimeSeriesGroup(
				sharedFields,
				moduleInstanceId,
				parameterId,
				qualifierSetId,
				locationId,
				firstEnsembleMemberIndex,
				lastEnsembleMemberIndex,
				-1,
				null);
	}
	
	/**
	 * True if no id is packed and only one ensemble member is covered.
	 */
	public boolean isSingular() {
		// Gives the same answer as the constructor's plural test; for resolved groups the
		// constructor has already tied a null singularGroups array to singularity.
		if(index == -1) // not indexed, derive from the ids
			return	(parameterId == null || !ParameterQualifierSetLocationIdsCompressUtils.isPacked(parameterId)) &&
					(qualifierSetId == null || !ParameterQualifierSetLocationIdsCompressUtils.isPacked(qualifierSetId)) &&
					!ParameterQualifierSetLocationIdsCompressUtils.isPacked(locationId) &&
					firstEnsembleMemberIndex == lastEnsembleMemberIndex;
		// Valid because a resolved group has singularGroups exactly when it is plural.
		return singularGroups == null;
	}

	/**
	 * The exact negation of isSingular in both branches.
	 */
	public boolean isPlural() {
		if(index == -1) // not indexed, derive from the ids
			return	(parameterId != null && ParameterQualifierSetLocationIdsCompressUtils.isPacked(parameterId)) ||
					(qualifierSetId != null && ParameterQualifierSetLocationIdsCompressUtils.isPacked(qualifierSetId)) ||
					ParameterQualifierSetLocationIdsCompressUtils.isPacked(locationId) ||
					firstEnsembleMemberIndex != lastEnsembleMemberIndex;
		return singularGroups != null;
	}
	
	/**
	 * Records that this resolved singular group is part of the resolved plural group given.
	 * newCapacity must leave room for one more entry, and the capacity step tries three things in
	 * order: keep the current array, adopt an array from a sibling singular group, or allocate or
	 * grow one.
	 */
	public void addPluralGroup(TimeSeriesGroup pluralGroup, int newCapacity) {
		
		// validate
		if(pluralGroup == null)
			throw new IllegalArgumentException("group == null");
		if(pluralGroup.index == -1)
			throw new IllegalArgumentException("pluralGroup.getIndex() == -1");
		if(!pluralGroup.isPlural())
			throw new IllegalArgumentException("pluralGroup.isPlural()");
		if(index == -1)
			throw new IllegalStateException("index == -1");
		if(!isSingular())
			throw new IllegalStateException("!isSingular()");
		// Example: with pluralGroupsSize 2, newCapacity must be at least 3.
		if(newCapacity < pluralGroupsSize + 1)
			throw new IllegalStateException("minCapacity < pluralGroupsSize + 1");
		// Checked only with assertions on: this group must be one of the plural group's singular
		// groups, by reference.
		assert ObjectArrayUtils.containsReference(pluralGroup.singularGroups, this);
		
		// ensure capacity
		if(!isPluralAddeable(pluralGroup, newCapacity)) {
			// Example: singular groups A and B of plural P. A adds P first and allocates [P, null,
			// ...]; B has no array, finds A's array with P at slot 0 and adopts it, so both now
			// share one array. If A later adds Q, Q lands in slot 1 of the shared array while B's
			// size stays 1; when B then adds R, slot 1 holds Q, so B gets a copy.
			TimeSeriesGroup[] shared = getShareablePluralGroupsArray(pluralGroup, newCapacity);
			// Without a shareable array, a first add allocates newCapacity slots, and later adds
			// copy the current entries into a larger array.
			if(shared != null)
				pluralGroups = shared;
			else if(pluralGroups == null)
				pluralGroups = new TimeSeriesGroup[newCapacity];
			else
				pluralGroups = java.util.Arrays.copyOf(pluralGroups, newCapacity);
			// Whichever branch ran, the array is now long enough and the slot at pluralGroupsSize
			// is empty or already holds this plural group.
			assert isPluralAddeable(pluralGroup, newCapacity);
		}
		
		
		// add
		pluralGroups[pluralGroupsSize++] = pluralGroup;
	}
	
	/**
	 * The current array can take the group when it is at least newCapacity long and the next slot
	 * is free or was already filled with this same plural group by a group sharing the array.
	 */
	private boolean isPluralAddeable(TimeSeriesGroup pluralGroup, int newCapacity) {
		if(pluralGroups == null)
			return false;
		if(newCapacity > pluralGroups.length)
			return false;
		// Safe to read because newCapacity is at least pluralGroupsSize + 1 and the length was
		// just checked against it.
		TimeSeriesGroup existing = pluralGroups[pluralGroupsSize];
		return existing == null || existing == pluralGroup;
	}
	
	/**
	 * Looks through the singular groups of the added plural group for an array that already lists
	 * it at this group's next slot and agrees with this group's entries before that slot, so the
	 * two groups can share one array.
	 */
	private TimeSeriesGroup[] getShareablePluralGroupsArray(TimeSeriesGroup addedPluralGroup, int minCapacity) {
		// size and get reach through the plural group's singularGroups, which include this group;
		// its own array has already failed the isPluralAddeable test.
		int n = addedPluralGroup.size();
		for(int i = 0; i < n; i++) {
			TimeSeriesGroup singularGroup = addedPluralGroup.get(i);
			TimeSeriesGroup[] otherPluralGroups = singularGroup.pluralGroups;
			if(otherPluralGroups == null)
				continue;
			// Reading slot pluralGroupsSize is in bounds since the length is at least minCapacity,
			// which exceeds pluralGroupsSize. With size 0 the prefix test is skipped, which also
			// covers a null pluralGroups.
			if(otherPluralGroups.length >= minCapacity &&
					otherPluralGroups[pluralGroupsSize] == addedPluralGroup && 
					(pluralGroupsSize <= 0 || ObjectArrayUtils.equals(otherPluralGroups, 0, pluralGroupsSize, pluralGroups, 0, pluralGroupsSize)))
				return otherPluralGroups;
		}
		return null;
	}
	
	/**
	 * Position of a singular group in this plural group's singularGroups array, found by
	 * reference; -1 when it is not there. The position follows the order validateSingularGroups
	 * checks.
	 */
	public int getBlobIndex(TimeSeriesGroup singularGroup) {
		if(singularGroup == null)
			throw new IllegalArgumentException("singularGroup == null");
		if(!singularGroup.isSingular())
			throw new IllegalArgumentException("singularGroup.isSingular()");
		if(index == -1)
			throw new IllegalStateException("index == -1");
		if(!isPlural())
			throw new IllegalStateException("!isPlural()");
		// Reference comparison: an equal but distinct group is not found.
		for(int i = 0; i < singularGroups.length; i++) {
			if(singularGroups[i] == singularGroup)
				return i;
		}
		return -1;
	}
	
	/**
	 * On a group without singular groups only position 0 is valid and returns the group itself; on
	 * a plural group it returns the singular group at that position in expansion order.
	 */
	public TimeSeriesGroup get(int index) {
		if(index == -1)
			throw new IllegalStateException("index == -1");
		if(singularGroups == null) {
			if(index != 0)
				throw new IllegalArgumentException("index != 0");
			return this;
		}
		return singularGroups[index];
	}
	
	/** return plural group with given index. */
	public TimeSeriesGroup getPluralGroup(int index) {
		// Valid positions run from 0 to pluralGroupsSize - 1; entries beyond may belong to other
		// groups sharing the array.
		if(index < 0)
			throw new IllegalArgumentException("index < 0");
		if(index >= pluralGroupsSize)
			throw new IllegalArgumentException("index >= pluralGroupsSize");
		if(index == -1)
			throw new IllegalStateException("index == -1");
		return pluralGroups[index];
	}
	
	/**
	 * Like get, but requires this group to be resolved and checks the position against the array
	 * length first.
	 */
	public TimeSeriesGroup getSingularGroup(int index) {
		if(this.index == -1)
			throw new IllegalStateException("index == -1");
		if(index < 0)
			throw new IllegalArgumentException("index < 0");
		if(singularGroups != null && index >= singularGroups.length)
			throw new IllegalArgumentException("index >= singularGroups.length");
		if(singularGroups == null && index != 0)
			throw new IllegalArgumentException("index != 0");
		
		// A singular group acts as its own only singular group, at position 0.
		if(singularGroups == null)
			return this;
		
		return singularGroups[index];
	}
	
	/**
	 * Counts only the plural groups added to this group, not other entries of a shared array.
	 */
	public int getPluralGroupsSize() {
		if(index == -1)
			throw new IllegalStateException("index == -1");
		return pluralGroupsSize;
	}
	
	/**
	 * 1 for a singular group, which counts as its own singular group.
	 */
	public int getSingularGroupsSize() {
		if(index == -1)
			throw new IllegalStateException("index == -1");
		if(singularGroups == null)
			return 1;
		return singularGroups.length;
	}
	
	/**
	 * @return same as {@link #getSingularGroupsSize()}.
	 */
	public int size() {
		// Same result and same check as getSingularGroupsSize.
		if(index == -1)
			throw new IllegalStateException("index == -1");
		if(singularGroups == null)
			return 1;
		return singularGroups.length;
	}
	
	/**
	 * @return index in {@link #singularGroups} array or -1 if not found.
	 */
	public int getSingularGroupIndex(TimeSeriesGroup timeSeriesGroup) {
		if(timeSeriesGroup == null)
			throw new IllegalArgumentException("timeSeriesGroup == null");
		if(timeSeriesGroup.index == -1)
			throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
		if(!timeSeriesGroup.isSingular())
			throw new IllegalArgumentException("!timeSeriesGroup.isSingular()");
		if(index == -1)
			throw new IllegalStateException("index == -1");
		if(!isPlural())
			throw new IllegalStateException("!isPlural()");
		// Found by reference, so the argument must be the very instance stored in this plural
		// group.
		for(int i = 0; i < singularGroups.length; i++) {
			if(singularGroups[i] == timeSeriesGroup)
				return i;
		}
		return -1;
	}
	
	/**
	 * Both groups must be resolved and the argument singular; a singular group contains only
	 * itself, and a plural group checks its singular groups by reference.
	 */
	public boolean contains(TimeSeriesGroup singular) {
		if(!singular.isSingular())
			throw new IllegalArgumentException("!singular.isSingular()");
		if(singular.index == -1)
			throw new IllegalArgumentException("singular.getIndex() == -1");
		if(index == -1)
			throw new IllegalStateException("index == -1");
		
		if(isSingular())
			return this == singular;
		
		for(int i = 0; i < singularGroups.length; i++) {
			if(singularGroups[i] == singular)
				return true;
		}
		return false;
	}
	
	public boolean containsLocationId(String locationId) {
		// A singular group never has a packed location id, so a plain comparison is enough.
		if(isSingular())
			return this.locationId.equals(locationId);
		// An unresolved plural group has no singular groups, so its packed location id is
		// expanded; for example, a packed id for L1 and L2 contains "L2".
		if(singularGroups == null) {
			for(String id : ParameterQualifierSetLocationIdsCompressUtils.expand(this.locationId)) {
				if(id.equals(locationId))
					return true;
			}
			return false;
		}
		// A resolved plural group compares the locations of its singular groups; a group that is
		// plural only by member range repeats its single location there.
		for(int i = 0; i < singularGroups.length; i++) {
			if(singularGroups[i].locationId.equals(locationId))
				return true;
		}
		return false;
	}
	
	/**
	 * True only for the SCALAR and SAMPLE value types.
	 */
	public boolean isScalarOrSample() {
		TimeSeriesValueType valueType = sharedFields.valueType;
		return	valueType == TimeSeriesValueType.SCALAR ||
				valueType == TimeSeriesValueType.SAMPLE;
	}
	
	/**
	 * Counts the group's shallow size, the shell of its singularGroups array and, once per map,
	 * its pluralGroups array. Since singular groups can share that array, the identity map makes
	 * the first caller count it and later callers skip it.
	 */
	public int getMemUsage(IdentityHashMap<TimeSeriesGroup[], Object> alreadyCountedPluralArrays) {
		int res = SHALLOW_SIZE;
		res += MemorySizeUtils.getShallowSizeOf(singularGroups);
		if(pluralGroups == null)
			return res;
		// An IdentityHashMap keys on the array instance itself, so two distinct arrays with equal
		// contents are both counted.
		Object existing = alreadyCountedPluralArrays.put(pluralGroups, pluralGroups);
		if(existing != null)
			return res;
		res += MemorySizeUtils.getShallowSizeOf(pluralGroups);
		return res;
	}
	
	/**
	 * For a non-singular group only the packing of the location id is tested, so a group plural
	 * only by member range still has a single location.
	 */
	public boolean containsSingleLocation() {
		if(isSingular())
			return true;
		return !ParameterQualifierSetLocationIdsCompressUtils.isPacked(locationId);
	}
	
	/**
	 * A null parameter id counts as one parameter.
	 */
	public boolean containsSingleParameter() {
		if(isSingular())
			return true;
		return parameterId == null || !ParameterQualifierSetLocationIdsCompressUtils.isPacked(parameterId);
	}
	
	/**
	 * A null qualifier set id counts as one qualifier set.
	 */
	public boolean containsSingleQualifierSet() {
		if(isSingular())
			return true;
		return qualifierSetId == null || !ParameterQualifierSetLocationIdsCompressUtils.isPacked(qualifierSetId);
	}
	
	/**
	 * Looks only at the member range, unlike the three methods above.
	 */
	public boolean containsSingleEnsembleMember() {
		return firstEnsembleMemberIndex == lastEnsembleMemberIndex;
	}
	
	/**
	 * Checks that the singular groups cover every combination of expanded ids and members exactly
	 * once, in the order the nested loops visit them.
	 */
	private static void validateSingularGroups(
				String parameterId,
				String qualifierSetId,
				String locationId,
				int firstEnsembleMemberIndex,
				int lastEnsembleMemberIndex,
				TimeSeriesGroup[] singularGroups)
	{
		// A null id stands for one null entry, so it does not change the product, and the matching
		// singular groups must have a null id too.
		String[] parameterIds = parameterId == null ? new String[] { null } : ParameterQualifierSetLocationIdsCompressUtils.expand(parameterId);
		String[] qualifierSetIds = qualifierSetId == null ? new String[] { null } : ParameterQualifierSetLocationIdsCompressUtils.expand(qualifierSetId);
		String[] locationIds = ParameterQualifierSetLocationIdsCompressUtils.expand(locationId);
		
		// Example: 2 parameters, no qualifier set, 3 locations and members 0 to 1 need 2 × 1 × 3 ×
		// 2 = 12 singular groups.
		int ensembleMemberCount = lastEnsembleMemberIndex - firstEnsembleMemberIndex + 1;
		if(parameterIds.length * qualifierSetIds.length * locationIds.length * ensembleMemberCount != singularGroups.length)
			throw new IllegalArgumentException("parameterIds.length * qualifierSetIds.length * locationIds.length * ensembleMemberIds.length != singularGroups.length");
		
		// n walks the array in loop order: member outermost, then location and qualifier set,
		// parameter innermost. With the example above, slots 0 and 1 hold member 0, first
		// location, parameters one and two.
		int n = 0;
		for(int i = firstEnsembleMemberIndex; i <= lastEnsembleMemberIndex; i++) {
			for(int j = 0; j < locationIds.length; j++) {
				String singularLocationId = locationIds[j];
				for(int k = 0; k < qualifierSetIds.length; k++) {
					String singularQualifierSetId = qualifierSetIds[k];
					for(int m = 0; m < parameterIds.length; m++) {
						String singularParameterId = parameterIds[m];
						
						TimeSeriesGroup singularGroup = singularGroups[n++];
						// validate index
						if(singularGroup == null)
							throw new IllegalArgumentException("singularGroups["+n+"] == null");
						// Every singular group must be resolved and non-plural, so
						// getEnsembleMemberIndex below cannot throw for it.
						if(singularGroup.index == -1)
							throw new IllegalArgumentException("singularGroups["+n+"].getIndex() == -1");
						if(singularGroup.isPlural())
							throw new IllegalArgumentException("singularGroup.isPlural()");
						
						// validate ensemble member index
						if(singularGroup.getEnsembleMemberIndex() != i)
							throw new IllegalArgumentException("singularGroup.getEnsembleMemberIndex() != i");
						
						// validate location ids are iterated in same order
						if(!singularGroup.locationId.equals(singularLocationId))
							throw new IllegalArgumentException("!singularGroup.getLocationId().equals(locationIds["+j+"])");
						
						// validate qualifier set ids are iterated in same order
						if(!TextUtils.equals(singularGroup.qualifierSetId, singularQualifierSetId))
							throw new IllegalArgumentException("!singularGroup.getQualifierSetId().equals(qualifierSetIds["+k+"])");
						
						// validate parameter ids are iterated in same order
						if(!TextUtils.equals(singularGroup.parameterId, singularParameterId))
							throw new IllegalArgumentException("!singularGroup.getParameterId().equals(parameterIds["+m+"])");
					}
				}
			}
		}
	}
	
	/**
	 * Immutable fields that many groups can share; the hash is computed once, and when both
	 * instances are resolved their indices alone decide equality. The index is not part of the
	 * hash, so a resolved instance and its externalized copy hash alike.
	 */
	public static final class SharedFields {
		
		/**
		 * Kept separate from the outer SHALLOW_SIZE, which leaves SharedFields out.
		 */
		static final int SHALLOW_SIZE = (int) MemorySizeUtils.getShallowSizeOfInstanceOf(SharedFields.class);
		
		/**
		 * -1 while unresolved; a resolved TimeSeriesGroup needs a resolved SharedFields.
		 */
		private final int index; // -1 if not indexed
		
		private final String timeStepId;
		private final String aggregationPeriodId;
		private final String cycleId;
		
		private final TimeSeriesType timeSeriesType;
		private final TimeSeriesValueType valueType;
		
		/**
		 * The MAIN member is stored as null, which is why the constructor refuses the literal
		 * "main".
		 */
		private final String ensembleId; // may be null for MAIN
		
		/**
		 * Mixed into the hash only when true, so it changes the hash only for modifier groups.
		 */
		private final boolean modifier;
		
		/**
		 * The time step id is required and must not be empty; aggregation period, cycle and
		 * ensemble id may be null; type and value type are required.
		 */
		public SharedFields(
				String timeStepId,
				String aggregationPeriodId,
				String cycleId,
				TimeSeriesType timeSeriesType,
				TimeSeriesValueType valueType,
				String ensembleId,
				boolean modifier,
				int index)
		{
			if(timeStepId == null)
				throw new IllegalArgumentException("timeStepId == null");
			if(timeStepId.length() == 0)
				throw new IllegalArgumentException("timeStepId.length() == 0");
			if(timeSeriesType == null)
				throw new IllegalArgumentException("timeSeriesType == null");
			if(valueType == null)
				throw new IllegalArgumentException("valueType == null");
			if(ensembleId != null && ensembleId.equals("main")) 
				throw new IllegalArgumentException("ensembleId.equals(\"main\")");
			
			this.timeStepId = timeStepId;
			this.aggregationPeriodId = aggregationPeriodId;
			this.cycleId = cycleId;
			this.timeSeriesType = timeSeriesType;
			this.valueType = valueType;
			this.ensembleId = ensembleId;
			this.modifier = modifier;
			this.index = index;
			
			// TimeSeriesGroupFilter.hashCode repeats this formula step by step, so both must
			// change together. Unlike the outer group hash, a 0 result is kept here.
			int h = timeStepId.hashCode();
			if(aggregationPeriodId != null)
				h = 31 * h + aggregationPeriodId.hashCode();
			if(cycleId != null)
				h = 31 * h + cycleId.hashCode();
			h = 31 * h + timeSeriesType.hashCode();
			h = 31 * h + valueType.hashCode();
			if(ensembleId != null)
				h = 31 * h + ensembleId.hashCode();
			if(modifier)
				h = 31 * h + 1;
			hashCode = h;
		}
		
		/** Returns the index, or -1 if not indexed. */
		public int getIndex() {
			return index;
		}
		
		public String getTimeStepId() {
			return timeStepId;
		}
		
		public String getAggregationPeriodId() {
			return aggregationPeriodId;
		}
		
		public String getCycleId() {
			return cycleId;
		}

		public TimeSeriesType getTimeSeriesType() {
			return timeSeriesType;
		}
		
		public TimeSeriesValueType getValueType() {
			return valueType;
		}

		/** Null for <code>MAIN</code>. */
		public String getEnsembleId() {
			return ensembleId;
		}
		
		public boolean isModifier() {
			return modifier;
		}

		/** The groups keep no domain parameters: always 0. */
		public int getDomainParameterIdCount() {
			return 0;
		}

		/** There are no domain parameter ids (see getDomainParameterIdCount). */
		public String getDomainParameterId(int index) {
			throw new IndexOutOfBoundsException(index);
		}
		
		private final int hashCode;

		/**
		 * Returns the value computed in the constructor.
		 */
		@Override
		public int hashCode() {
			return hashCode;
		}

		/**
		 * Same pattern as the outer equals: compare hashes, then require the exact class.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			if (hashCode() != o.hashCode())
				return false;
			if (SharedFields.class != o.getClass())
				return false;
			return equals((SharedFields) o);
  		}
		
		public boolean equals(SharedFields o) {
			// Two resolved instances are equal exactly when their indices match; a resolved and an
			// unresolved instance are compared field by field.
			if (index != -1 && o.index != -1)
				return index == o.index;
			// Cheap int, enum and boolean checks come before the string comparisons.
			if (this.hashCode != o.hashCode)
				return false;
			if (this.valueType != o.valueType)
				return false;
			if (this.modifier != o.modifier)
				return false;
			if (this.timeSeriesType != o.timeSeriesType)
				return false;
			if (!TextUtils.equals(this.timeStepId, o.timeStepId))
				return false;
			if (!TextUtils.equals(this.aggregationPeriodId, o.aggregationPeriodId))
				return false;
			if (!TextUtils.equals(this.cycleId, o.cycleId))
				return false;
			if (!TextUtils.equals(this.ensembleId, o.ensembleId))
				return false;
			return true;
  		}
		
		/**
		 * Returns this when already unresolved; otherwise an equal copy with index -1, whose hash
		 * is unchanged because the index is not hashed.
		 */
		public SharedFields externalize() {
			if(index == -1)
				return this;
			return new SharedFields(
					timeStepId,
					aggregationPeriodId,
					cycleId,
					timeSeriesType,
					valueType,
					ensembleId,
					modifier,
					-1);
		}
	}
	
	/**
	 * Reusable filter for multiple invocations of {@link #apply(TimeSeriesSet, Location, EnsembleMember)}.
	 */
	public static final class TimeSeriesGroupFilter implements Filter<TimeSeriesGroup> {
		
		/**
		 * 0 means no value; every mutator resets it, and hashCode returns it only when it is not
		 * 0.
		 */
		private int hashCode = 0;
		
		/**
		 * Set only by apply(TimeSeriesSet, Location, EnsembleMember) and cleared by every other
		 * apply and by the setters.
		 */
		private TimeSeriesSet timeSeriesSet = null;
		private Location location = null;
		/**
		 * Used when the set lists more than one module instance; accept then tests membership
		 * instead of comparing moduleInstanceId.
		 */
		private ModuleInstanceDescriptors moduleInstanceList = null;
		/**
		 * With exactly one module instance in the set this holds its id; with none both it and the
		 * list are null, so only groups without a module instance match.
		 */
		private String moduleInstanceId = null;
		private String parameterId = null;
		private String qualifierSetId = null;
		private String locationId = null;
		private String timeStepId = null;
		private String aggregationPeriodId = null;
		private String cycleId = null;
		private TimeSeriesType timeSeriesType = null;
		private TimeSeriesValueType valueType = null;
		private String ensembleId = null;
		/**
		 * Both bounds must match the group's exactly in accept, so a single-member query never
		 * matches a range group.
		 */
		private int firstEnsembleMemberIndex = 0;
		private int lastEnsembleMemberIndex = 0;
		/**
		 * No apply method and no setter except setModifier changes it, so its value carries over
		 * between reuses of the filter.
		 */
		private boolean modifier = false;
		/**
		 * Set by the setters below: the filter then matches on the fields set, with the module
		 * instance always ignored, time step and qualifier set ignored when asked, and the ensemble
		 * matched as "ensemble or not" when setEnsemble was called. An apply method clears it.
		 */
		private boolean setterMode = false;
		/**
		 * This field, ignoreQualifierSet, ensemble and domainParameterIds are never cleared by
		 * enterSetterMode or the apply methods, so once set they stay for the life of the filter.
		 */
		private boolean ignoreTimeStep = false;
		private boolean ignoreQualifierSet = false;
		/**
		 * Null means the ensemble is matched exactly by id and member range; true or false only
		 * asks whether the group has an ensemble id.
		 */
		private Boolean ensemble = null;
		private String[] domainParameterIds = null;

		public void setValueType(TimeSeriesValueType valueType) {
			enterSetterMode();
			this.valueType = valueType;
		}

		public void setTimeSeriesType(TimeSeriesType timeSeriesType) {
			enterSetterMode();
			this.timeSeriesType = timeSeriesType;
		}

		/**
		 * Groups here have no domain parameters, so only an empty array can match.
		 */
		public void setDomainParameterIds(String[] domainParameterIds) {
			enterSetterMode();
			this.domainParameterIds = domainParameterIds;
		}

		/**
		 * The sequence is compared as a whole string with the group's location id, packed or not.
		 */
		public void setLocationIdSequence(String locationIdSequence) {
			enterSetterMode();
			this.locationId = locationIdSequence;
		}

		public void setQualifierSetIdSequence(String qualifierSetIdSequence) {
			enterSetterMode();
			this.qualifierSetId = qualifierSetIdSequence;
		}

		public void setTimeStep(nl.ixvodex.util.timeseries.TimeStep timeStep) {
			enterSetterMode();
			this.timeStepId = timeStep.getEncoded();
		}

		public void setEncodedAggregationPeriod(String encodedAggregationPeriod) {
			enterSetterMode();
			this.aggregationPeriodId = encodedAggregationPeriod;
		}

		/**
		 * Once set, acceptSetterMode returns at that check, so ensemble id and member indices are
		 * no longer compared.
		 */
		public void setEnsemble(boolean ensemble) {
			enterSetterMode();
			this.ensemble = ensemble;
		}

		public void setIgnoreTimeStep() {
			enterSetterMode();
			this.ignoreTimeStep = true;
		}

		public void setIgnoreQualifierSet() {
			enterSetterMode();
			this.ignoreQualifierSet = true;
		}

		public void setParameter(nl.ixvodex.fews.system.data.config.region.Parameter parameter) {
			enterSetterMode();
			this.parameterId = parameter.getId();
		}

		/**
		 * Clears only the set, location, module instance list and hash; ids left by an earlier
		 * apply call remain and take part in acceptSetterMode.
		 */
		private void enterSetterMode() {
			this.setterMode = true;
			this.timeSeriesSet = null;
			this.location = null;
			this.moduleInstanceList = null;
			this.hashCode = 0;
		}

		/**
		 * Null type, value type, parameter, location and time step criteria accept any value. The
		 * modifier flag is always compared, and the qualifier set is compared even when null
		 * unless ignored, so a null criterion matches only groups without a qualifier set.
		 */
		private boolean acceptSetterMode(TimeSeriesGroup g) {
			SharedFields s = g.sharedFields;
			if (timeSeriesType != null && s.timeSeriesType != timeSeriesType) return false;
			if (valueType != null && s.valueType != valueType) return false;
			if (s.modifier != modifier) return false;
			// Groups carry no domain parameters, so only a null or empty criterion lets a group
			// through.
			if (domainParameterIds != null && domainParameterIds.length != 0) return false;
			if (parameterId != null && !TextUtils.equals(g.parameterId, parameterId)) return false;
			if (!ignoreQualifierSet && !TextUtils.equals(g.qualifierSetId, qualifierSetId)) return false;
			if (locationId != null && !TextUtils.equals(g.locationId, locationId)) return false;
			if (!ignoreTimeStep && timeStepId != null && !TextUtils.equals(s.timeStepId, timeStepId)) return false;
			// Example: after setEnsemble(true), a group with ensemble id "E" and members 3 to 5
			// passes here whatever the member indices, while a MAIN group fails.
			if (ensemble != null) return ensemble == (s.ensembleId != null);
			if (!TextUtils.equals(s.ensembleId, ensembleId)) return false;
			return g.firstEnsembleMemberIndex == firstEnsembleMemberIndex && g.lastEnsembleMemberIndex == lastEnsembleMemberIndex;
		}

		/**
		 * Tells whether the last mutator was a setter rather than an apply call.
		 */
		boolean isSetterMode() {
			return setterMode;
		}

		/**
		 * Outside setter mode every field must match exactly, module instance included, and the
		 * hash precheck uses the same formula as TimeSeriesGroup. An apply call must therefore
		 * have set the time step, location, type and value type before this runs.
		 */
		@Override
		public boolean accept(TimeSeriesGroup g) {
			if (setterMode)
				return acceptSetterMode(g);
			
			// A TimeSeriesGroup hashes its shared part and ids by the same formula, so unequal
			// hashes prove a mismatch before any field is read.
			if(hashCode() != g.hashCode)
				return false;
			
			SharedFields s = g.sharedFields;
			
			if(s.timeSeriesType != timeSeriesType)
				return false;
			if(s.valueType != valueType)
				return false;
			if(s.modifier != modifier)
				return false;
			if(g.firstEnsembleMemberIndex != firstEnsembleMemberIndex)
				return false;
			if(g.lastEnsembleMemberIndex != lastEnsembleMemberIndex)
				return false;
			if(!TextUtils.hashCodeEquals(g.parameterId, parameterId))
				return false;
			if(!TextUtils.hashCodeEquals(g.qualifierSetId, qualifierSetId))
				return false;			
			if(!TextUtils.hashCodeEquals(g.locationId, locationId))
				return false;
			if(!TextUtils.hashCodeEquals(s.timeStepId, timeStepId))
				return false;
			if(!TextUtils.hashCodeEquals(s.aggregationPeriodId, aggregationPeriodId))
				return false;
			if(!TextUtils.hashCodeEquals(s.cycleId, cycleId))
				return false;
			if(!TextUtils.hashCodeEquals(s.ensembleId, ensembleId))
				return false;
			
			if(!TextUtils.equals(g.parameterId, parameterId))
				return false;
			if(!TextUtils.equals(g.qualifierSetId, qualifierSetId))
				return false;			
			if(!TextUtils.equals(g.locationId, locationId))
				return false;
			if(!TextUtils.equals(s.timeStepId, timeStepId))
				return false;
			if(!TextUtils.equals(s.aggregationPeriodId, aggregationPeriodId))
				return false;
			if(!TextUtils.equals(s.cycleId, cycleId))
				return false;
			if(!TextUtils.equals(s.ensembleId, ensembleId))
				return false;
			
			// With several module instances in the set, any of them matches; otherwise the group's
			// id must equal the single id, or be null when there is none.
			if(moduleInstanceList != null) {
				if(!moduleInstanceList.containsId(g.moduleInstanceId))
					return false;
			} else {
				if(!TextUtils.equals(g.moduleInstanceId, moduleInstanceId))
					return false;
			}
			return true;
		}
		
		/**
		 * Loads a query for one location and one member of a set, and leaves setter mode. The set
		 * and location stay readable through the getters.
		 */
		public void apply(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember) {
			this.setterMode = false;
			this.timeSeriesSet = timeSeriesSet;
			this.location = location;
			// More than one module instance becomes a membership list, exactly one becomes
			// moduleInstanceId, and none leaves both null.
			this.moduleInstanceList = timeSeriesSet.getModuleInstanceDescriptors().size() > 1 ? timeSeriesSet.getModuleInstanceDescriptors() : null;
			this.moduleInstanceId = timeSeriesSet.getModuleInstanceDescriptors().size() == 1 ? timeSeriesSet.getModuleInstanceDescriptors().get(0).getId() : null;
			// Parameter.NONE becomes null, matching how the group constructor stores it.
			this.parameterId = timeSeriesSet.getParameter() == Parameter.NONE ? null : timeSeriesSet.getParameter().getId();
			this.qualifierSetId = timeSeriesSet.getQualifierSet().getId() == null ? null : timeSeriesSet.getQualifierSet().getId().toString();
			this.locationId = location.getId();
			
			this.timeStepId = timeSeriesSet.getTimeStep().getId();
			this.aggregationPeriodId = timeSeriesSet.getAggregationPeriod() == RelativePeriod.NEVER ? null : timeSeriesSet.getAggregationPeriod().getId();
			this.cycleId = timeSeriesSet.getCycle() == TimeSpan.NONE ? null : timeSeriesSet.getCycle().getId();
			this.timeSeriesType = timeSeriesSet.getTimeSeriesType();
			this.valueType = timeSeriesSet.getValueType();
			this.ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
			this.firstEnsembleMemberIndex = ensembleMember.getMemberIndex();
			this.lastEnsembleMemberIndex = firstEnsembleMemberIndex;
			this.hashCode = 0;
		}
		
		/**
		 * Loads every field directly, including a member range, and clears the set, location and
		 * module instance list.
		 */
		public void apply(
				String moduleInstanceId,
				String parameterId,
				String qualifierSetId,
				String locationId,
				String timeStepId,
				String aggregationPeriodId,
				String cycleId,
				TimeSeriesType timeSeriesType,
				TimeSeriesValueType valueType,
				String ensembleId,
				int firstEnsembleMemberIndex,
				int lastEnsembleMemberIndex)
		{
			this.setterMode = false;
			this.timeSeriesSet = null;
			this.location = null;
			this.moduleInstanceList = null;
			this.moduleInstanceId = moduleInstanceId;
			this.parameterId = parameterId;
			this.qualifierSetId = qualifierSetId;
			this.locationId = locationId;
			this.timeStepId = timeStepId;
			this.aggregationPeriodId = aggregationPeriodId;
			this.cycleId = cycleId;
			this.timeSeriesType = timeSeriesType;
			this.valueType = valueType;
			this.ensembleId = ensembleId;
			this.firstEnsembleMemberIndex = firstEnsembleMemberIndex;
			this.lastEnsembleMemberIndex = lastEnsembleMemberIndex;
			this.hashCode = 0;
		}
		
		/**
		 * Copies every field of the group except the modifier flag, which keeps the value from
		 * setModifier; accept then matches groups that agree with g in all fields, even when
		 * neither is resolved.
		 */
		public void apply(TimeSeriesGroup g) {
			this.setterMode = false;
			SharedFields s = g.sharedFields;
			this.timeSeriesSet = null;
			this.location = null;
			this.moduleInstanceList = null;
			this.moduleInstanceId = g.moduleInstanceId;
			this.parameterId = g.parameterId;
			this.qualifierSetId = g.qualifierSetId;
			this.locationId = g.locationId;
			
			this.timeStepId = s.timeStepId;
			this.aggregationPeriodId = s.aggregationPeriodId;
			this.cycleId = s.cycleId;
			this.timeSeriesType = s.timeSeriesType;
			this.valueType = s.valueType;
			this.ensembleId = s.ensembleId;
			this.firstEnsembleMemberIndex = g.firstEnsembleMemberIndex;
			this.lastEnsembleMemberIndex = g.lastEnsembleMemberIndex;
			this.hashCode = 0;
		}
		
		public boolean isModifier() {
			return modifier;
		}
		
		/**
		 * The flag takes part in the hash, so the cached value is reset.
		 */
		public void setModifier(boolean modifier) {
			this.modifier = modifier;
			this.hashCode = 0;
		}

		/**
		 * Changes only the ensemble id and member range and leaves the mode as it is, so it also
		 * narrows a filter in setter mode.
		 */
		public void apply(EnsembleMember ensembleMember) {
			this.ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
			this.firstEnsembleMemberIndex = ensembleMember.getMemberIndex();
			this.lastEnsembleMemberIndex = firstEnsembleMemberIndex;
			this.hashCode = 0;
		}
		
		public TimeSeriesSet getTimeSeriesSet() { // only available when apply(ts, l, em)
			return timeSeriesSet;
		}
		
		public Location getLocation() { // only available when apply(ts, l, em)
			return location;
		}
		
		/**
		 * Mirrors the hash of a TimeSeriesGroup built from these fields: the SharedFields formula
		 * followed by the group formula, including the replacement of 0 by 1.
		 */
		@Override
		public int hashCode() {
			int h = hashCode;
			if(h != 0)
				return h;
			// Fails when no time step id has been set, so a freshly built filter needs an apply or
			// setTimeStep call first.
			h = timeStepId.hashCode();
			if(aggregationPeriodId != null)
				h = 31 * h + aggregationPeriodId.hashCode();
			if(cycleId != null)
				h = 31 * h + cycleId.hashCode();
			h = 31 * h + timeSeriesType.hashCode();
			h = 31 * h + valueType.hashCode();
			if(ensembleId != null)
				h = 31 * h + ensembleId.hashCode();
			if(modifier)
				h = 31 * h + 1;
			if(parameterId != null)
				h = 31 * h + parameterId.hashCode();
			if(qualifierSetId != null)
				h = 31 * h + qualifierSetId.hashCode();
			h = 31 * h + locationId.hashCode();
			if(firstEnsembleMemberIndex != 0 )
				h = 31 * h + firstEnsembleMemberIndex;
			if(firstEnsembleMemberIndex != lastEnsembleMemberIndex )
				h = 31 * h + lastEnsembleMemberIndex;
			// Same rule as the group constructor, so matching groups never differ from the filter
			// here.
			if(h == 0)
				h = 1;
			return h;
		}
		
		/**
		 * Builds unresolved shared fields from the filter's values; the SharedFields constructor
		 * rejects a missing time step, type or value type and the literal "main".
		 */
		SharedFields toSharedFields() {
			return new SharedFields(
					timeStepId,
					aggregationPeriodId,
					cycleId,
					timeSeriesType,
					valueType,
					ensembleId,
					modifier,
					-1);
		}
		
		/**
		 * The given shared fields must agree with the filter's shared part (their index may
		 * differ), and the filter must not hold a module instance list. The result is an
		 * unresolved group with the filter's ids and range.
		 */
		TimeSeriesGroup toTimeSeriesGroup(SharedFields sharedFields) {
			if(sharedFields == null)
				throw new IllegalArgumentException("sharedFields == null");
			
			if(sharedFields.timeSeriesType != timeSeriesType)
				throw new IllegalArgumentException("sharedFields.timeSeriesType != timeSeriesType");
			if(sharedFields.valueType != valueType)
				throw new IllegalArgumentException("sharedFields.valueType != valueType");
			if(sharedFields.modifier != modifier)
				throw new IllegalArgumentException("sharedFields.modifier != modifier");
			if(!TextUtils.equals(sharedFields.timeStepId, timeStepId))
				throw new IllegalArgumentException("!TextUtils.equals(sharedFields.timeStepId, timeStepId)");
			if(!TextUtils.equals(sharedFields.aggregationPeriodId, aggregationPeriodId))
				throw new IllegalArgumentException("!TextUtils.equals(sharedFields.aggregationPeriodId, aggregationPeriodId)");
			if(!TextUtils.equals(sharedFields.cycleId, cycleId))
				throw new IllegalArgumentException("!TextUtils.equals(sharedFields.cycleId, cycleId)");
			if(!TextUtils.equals(sharedFields.ensembleId, ensembleId))
				throw new IllegalArgumentException("!TextUtils.equals(sharedFields.ensembleId, ensembleId)");
			// A list of several module instances cannot become the single module instance id a
			// group stores.
			if(moduleInstanceList != null)
				throw new IllegalStateException("moduleInstanceList != null");
			
			// The constructor reapplies all group checks, so a filter without a location id cannot
			// produce a group.
			return new TimeSeriesGroup(
					sharedFields,
					moduleInstanceId,
					parameterId,
					qualifierSetId,
					locationId,
					firstEnsembleMemberIndex,
					lastEnsembleMemberIndex,
					-1,
					null);
		}
	}	
}
