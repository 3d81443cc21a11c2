/*
 * Resolves the ids held by a TimeSeriesGroup against a RegionConfig and fills a caller-supplied
 * TimeSeriesSet.Builder. The getTimeSeriesSetLocation overloads chain in order: location, then
 * parameter and qualifier set, then domain parameters and module instance, each step returning
 * null when a lookup fails. With throwException true, unknown location, parameter and module
 * instance ids are replaced by temporary objects instead of failing. getTimeSeriesGroup expands
 * compressed id lists into a parent group with one subgroup per id combination. getFilterNames
 * joins the names of matching filters.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesSetGroupUtils {
	private static final Logger log = LogManager.getLogger();

	private TimeSeriesSetGroupUtils() {
	}

	@Nullable
	public static TimeSeriesSet getTimeSeriesSetLocation(
		TimeSeriesGroup group,
		@Nullable String moduleInstanceId, EnsembleMember ensembleMember,
		int synchLevel, RegionConfig regionConfig, RelativePeriod relativeViewPeriod, boolean addModifiedLocations, boolean throwException, TimeSeriesSet.Builder builder) {
		// A null location id yields Location.NONE, so null here only means an unknown id with
		// throwException false.
		Location location = getLocation(regionConfig.getLocations(), group.getLocationId(), throwException);
		return location == null ? null :
			getTimeSeriesSetLocation(group, moduleInstanceId, ensembleMember,
				synchLevel, regionConfig, relativeViewPeriod, location, LocationRelation.NONE, addModifiedLocations, throwException, builder);
	}

	@Nullable
	public static TimeSeriesSet getTimeSeriesSetLocation(
		TimeSeriesGroup group,
		@Nullable String moduleInstanceId, EnsembleMember ensembleMember,
		int synchLevel, RegionConfig regionConfig, RelativePeriod relativeViewPeriod, Location location, LocationRelation locationRelation, boolean addModifiedLocations, boolean throwException, TimeSeriesSet.Builder builder) {
		Parameter parameter = getParameter(regionConfig.getParameters(), group.getParameterId(), throwException);
		if (parameter == null) return null;
		// A group without a qualifier set id uses NONE. Otherwise the lookup is lenient when
		// throwException is set or when the config allows undefined references, and a null result
		// ends the chain.
		QualifierSet qualifierSet = group.getQualifierSetId() == null ? QualifierSet.NONE :
			regionConfig.getQualifiers().getQualifierSet(
				group.getQualifierSetId(), throwException || regionConfig.getQualifiers().isReferencingUndefinedAllowed());
		if (qualifierSet == null) return null;

		return getTimeSeriesSetLocation(group, moduleInstanceId, ensembleMember,
			synchLevel, regionConfig, relativeViewPeriod, location, locationRelation, qualifierSet, parameter, addModifiedLocations, throwException, builder);
	}

	@Nullable
	public static TimeSeriesSet getTimeSeriesSetLocation(
		TimeSeriesGroup group,
		@Nullable String moduleInstanceId, EnsembleMember ensembleMember, int synchLevel, RegionConfig regionConfig, RelativePeriod relativeViewPeriod, Location location, LocationRelation locationRelation, QualifierSet qualifierSet, Parameter parameter, boolean addModifiedLocations, boolean throwException, TimeSeriesSet.Builder builder) {
		Parameters domainParameters = getDomainParameters(group, regionConfig.getParameters(), throwException);
		if (domainParameters == null) return null;

		ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(regionConfig, moduleInstanceId, throwException);
		if (moduleInstanceDescriptor == null) return null;

		TimeSeriesValueType valueType = group.getValueType();
		TimeSeriesType valueTimeSeriesType = group.getTimeSeriesType();
		// A longitudinal profile needs a profile geometry at time Long.MAX_VALUE; without one the
		// method logs an error and returns null, whatever throwException is.
		if (valueType==TimeSeriesValueType.LONGITUDINAL_PROFILE &&
			location.getProfileGeometry(Long.MAX_VALUE)==null) {
			log.error("Profile geometry for {} removed from config", location);
			return null;
		}
		// Scalar and sample types with addModifiedLocations get all region locations. Otherwise
		// only the single location is used, which is itself a Locations.
		Locations originalLocations = valueType.isScalarOrSample() && addModifiedLocations ? regionConfig.getLocations() : location;
		// Only the NEVER view period selects READ_COMPLETE_FORECAST; every other period reads as
		// READ_ONLY.
		TimeSeriesReadWriteMode readWriteMode =
				relativeViewPeriod == RelativePeriod.NEVER ?
						TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST :
						TimeSeriesReadWriteMode.READ_ONLY;
		// The caller's builder is filled and built here, with the fixed description "temp", so any
		// earlier settings of these properties are overwritten.
		return builder.setDescription("temp").
				setModuleInstanceDescriptors(moduleInstanceDescriptor).
				setValueType(valueType).
				setParameter(parameter).
				setDomainParameters(domainParameters).
				setQualifierSet(qualifierSet).
				setLocationRelation(locationRelation).
				setOriginalLocations(originalLocations).
				setTimeSeriesType(valueTimeSeriesType).
				setTimeStep(group.getTimeStep()).
				setAggregationPeriod(group.getAggregationPeriod()).
				setCycle(group.getCycle()).
				setRelativeViewPeriod(relativeViewPeriod).
				setReadWriteMode(readWriteMode).
				setSynchLevel(synchLevel).
				setEnsembleSelection(ensembleMember.toSelection()).
				build();
	}

	@Nullable
	private static Parameters getDomainParameters(TimeSeriesGroup group, RegionParameters parameters, boolean throwException) {
		// No domain parameter ids gives Parameter.NONE. A single unresolved id aborts with null
		// and discards the parameters already resolved.
		final int length = group.getDomainParameterIdCount();
		if (length == 0)
			return Parameter.NONE;

		final Parameter[] domainParameters = new Parameter[length];
		for (int i = 0; i<domainParameters.length; i++) {
			Parameter parameter = getParameter(parameters, group.getDomainParameterId(i), throwException);
			if (parameter == null)
				return null;
			domainParameters[i] = parameter;
		}
		return ParameterUtils.asList(domainParameters);
	}

	// Locations helpers ======================================================

	@Nullable
	public static Location getLocation(RegionLocations regionLocations, @Nullable String locationId, boolean throwException) {
		// Three outcomes: a known id gives the configured location, an unknown id gives null when
		// throwException is false, and otherwise a temporary location with that id is built.
		if (locationId == null)
			return Location.NONE;
		Location location = regionLocations.getByPersistentId(locationId);
		if (location != null)
			return location;
		if (!throwException)
			return null;
		return regionLocations.createTemporaryLocationBuilder().setId(locationId).build();
	}

	@Nullable
	private static Parameter getParameter(RegionParameters regionParameters, @Nullable String parameterId, boolean throwException) {
		if (parameterId == null)
			return Parameter.NONE;
		Parameter parameter = regionParameters.getByPersistentId(parameterId);
		if (parameter != null)
			return parameter;
		if (!throwException)
			return null;
		return regionParameters.createTemporaryParameterBuilder().setId(parameterId).build();
	}

	@Nullable
	private static ModuleInstanceDescriptor getModuleInstanceDescriptor(RegionConfig regionConfig, @Nullable String moduleInstanceId, boolean throwException) {
		// With throwException set, the id is registered as a temporary descriptor first, so the
		// following lookup can find it. Without it, an unknown id gets whatever the lookup
		// returns.
		if (moduleInstanceId == null) return ModuleInstanceDescriptor.NONE;
		if (throwException) regionConfig.getModuleInstanceDescriptors().addTemporaryIfAbsent(moduleInstanceId);
		return regionConfig.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId);
	}

	public static TimeSeriesGroup getTimeSeriesGroup(@Nullable String locationIds, String parameterIds, String qualifierSetIds, TimeStep timeStep, RelativePeriod viewPeriod, TimeSpan aggregationPeriod, TimeSeriesValueType valueType, TimeSeriesType timeSeriesType, boolean isModifier) {

		final String[] domainParameterIds;
		// A '~' in the location ids marks extra tokens. The first token stays the location id
		// list, and the copy starting at the second token supplies the domain parameter ids.
		if (locationIds!=null && locationIds.indexOf('~') != -1) {
			String[] ids = TextUtils.split(locationIds, '~');
			domainParameterIds = Clasz.strings.copyOfArrayRange(ids, 1, ids.length - 1);
			locationIds = ids[0];
		} else
			domainParameterIds = Clasz.strings.emptyArray();
		
		CharSequence parentLocationIds = IdsCompressUtils.expand(locationIds, false);
		CharSequence parentParameterIds = IdsCompressUtils.expand(parameterIds, true);
		CharSequence parentQualifierSetIds = IdsCompressUtils.expand(qualifierSetIds, true);

		// IdSequence.get results are cast to String below, so the expanded lists are expected to
		// hold Strings.
		assert parentQualifierSetIds != null;
		final int locationIdCount = IdSequence.size(parentLocationIds);
		final int parameterIdCount = IdSequence.size(parentParameterIds);
		final int qualifierSetIdCount = IdSequence.size(parentQualifierSetIds);

		// Only when some list holds more than one id are subgroups built. With one id in every
		// list, the parent gets an empty subgroup array.
		final boolean complexParent = locationIdCount > 1 || parameterIdCount > 1 || qualifierSetIdCount > 1;
		// This single SharedFields instance is passed to the parent and to every subgroup.
		final TimeSeriesGroup.SharedFields sharedFields = new TimeSeriesGroup.SharedFields(domainParameterIds, timeStep, viewPeriod, aggregationPeriod, timeSeriesType, valueType, isModifier, false);

		TimeSeriesGroup[] subGroups = TimeSeriesGroup.clasz.emptyArray();
		if (complexParent) {
			// One subgroup per combination, with qualifier sets outermost and locations innermost.
			// For 2 locations, 3 parameters and 1 qualifier set there are 6 subgroups, numbered 1
			// to 6 in that order.
			subGroups = new TimeSeriesGroup[locationIdCount * parameterIdCount * qualifierSetIdCount];
			for (int i = 0, j = 0; j < qualifierSetIdCount; j++) {
				String qualifierSetId = (String) IdSequence.get(parentQualifierSetIds, j);
				assert qualifierSetId != null;
				for (int k = 0; k < parameterIdCount; k++) {
					CharSequence parameterId = IdSequence.get(parentParameterIds, k);
					for (int l = 0; l < locationIdCount; l++) {
						String locationId = (String) IdSequence.get(parentLocationIds, l);
						subGroups[i] = TimeSeriesGroup.create(sharedFields, locationId, parameterId, qualifierSetId, i + 1, TimeSeriesGroup.clasz.emptyArray());
						i++;
					}
				}
			}
		}
		// The parent keeps the full expanded id lists and index 0, which sets it apart from
		// subgroups numbered from 1.
		return TimeSeriesGroup.create(sharedFields, parentLocationIds, parentParameterIds, parentQualifierSetIds, 0, subGroups);
	}

	// Filter name derivation =================================================

	/**
	 * @return the names of all filters containing the combination of anyLocation and parameterLocation, separated by ';',
	 * or null if there are no filters or the only filter does not match
	 */
	@Nullable
	public static String getFilterNames(TimeSeriesSet.AnyLocation anyLocation, Location parameterLocation) {
		TimeSeriesSet.AnyLocation generic = anyLocation.getGeneric();
		final int n = generic.getFilterCount();
		if (n==0)
			return null;
		// With one filter the name is returned directly, with no array or join.
		if (n==1) {
			// Short cut for situations with exactly 1 filter
			Filter filter = generic.getFilter(0);
			return !filter.contains(anyLocation, parameterLocation) ? null : filter.getName();
		}
		final String[] filterNames = new String[n];
		int nMatched = 0;
		for (int i = 0; i<filterNames.length;i++) {
			Filter filter = generic.getFilter(i);
			if (!filter.contains(anyLocation, parameterLocation))
				continue;
			String filterName = filter.getName();
			// skip already added names
			if (ObjectArrayUtils.indexOfReference(filterNames, 0, nMatched, filterName) != -1)
				continue;
			filterNames[nMatched++] = filterName;
		}
		// Only the first nMatched entries are joined; the rest of the array stays unused.
		return TextUtils.join(filterNames, 0, nMatched, ";");
	}
}
