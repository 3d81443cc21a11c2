/*
 * Receives time series parsed from external files and works out which configured time series sets
 * each external header maps to, creating an ad hoc set when no sets are configured. Matching goes
 * through a cascade of lookups that drop the time step, ensemble, member and qualifier criteria
 * one at a time, while modifier qualifiers are resolved through topology segment nodes. Per-header
 * containers and shared totals track memory that is not yet flushed, and a flush is triggered by
 * memory size, value count or large gaps. Warnings are capped per file and are tagged with the
 * line number and sample id when these are known.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ResolveInChartProvider;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds mutable per-import state, such as the current container, the current sample, the memory
 * counters and the warning count, so one instance serves one import at a time.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {

	private static final Logger log = LogManager.getLogger();

	private final RegionConfig regionConfig;
	private final TimeSeriesSet.Builder timeSeriesSetBuilder;
	private final DataStore dataStore;
	private final TimeSeriesView timeSeriesView;
	/**
	 * When null, no configured sets are used and every lookup builds an ad hoc set through
	 * createTimeSeriesSet.
	 */
	private TimeSeriesSets timeSeriesSets = null;
	/**
	 * A non-null value makes createTimeSeriesSet choose RATING_CURVE as the value type, whatever
	 * the parser reports.
	 */
	private Locations locations = null;
	private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
	private TimeZone defaultTimeZone = TimeZoneUtils.GMT;
	private FastDateFormat dateFormat = null;

	private int warningCount = 0;
	private boolean logInfoForSuccessfullyImportedTimeSeries = false;
	/**
	 * isMaxWarningsCrossed suppresses warnings once warningCount reaches this limit.
	 */
	private int maxWarningCount = 5;

	/**
	 * Keyed by the external header, so data for a header that appears again can reach the
	 * container opened earlier; closeOnHeaderChange removes the entry when it closes a container.
	 */
	private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<TimeSeriesHeader, Container>();

	/**
	 * Bytes from closed containers, plus bytes added directly when incremental flushing is
	 * allowed; isFlushRequired compares the size derived from this against its threshold.
	 */
	private long unflushedMemorySize = 0L;
	private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<MemorySizeProvider>();
	/**
	 * Starts at Long.MAX_VALUE; isFlushRequired skips the gap checks only for Long.MIN_VALUE.
	 */
	private long currentExternalTime = Long.MAX_VALUE;
	private String currentExternalSampleId = null;
	/**
	 * While this is not Sample.NONE, isFlushRequired always answers false, so a sample is never
	 * split by a flush.
	 */
	private Sample currentSample = Sample.NONE;
	private Container current = null;

	private boolean persistentConfigTimeSeriesImport = false;

	/**
	 * Counts ensemble members per parameter and time; see incrementEnsembleIndex.
	 */
	private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap =
		new HashMap<CompoundKey<Parameter, Long>, Integer>();

	private final Set<String> invalidFlags = new HashSet<String>();
	private LineNumberReader lineNumberReader = null;
	private String virtualFileName = null;

	/**
	 * Checks the checks in order (geometry present, exactly one point, x not NaN, y not NaN), logs
	 * an error naming the header for the first one that fails and returns false at that point.
	 */
	private static boolean validateExternalHorizontalCoordinates(TimeSeriesHeader timeSeriesHeader) {
		Geometry geometry = timeSeriesHeader.getGeometry();
		if (geometry == null) {
			log.error("When the maximumSnapDistance is configured the parser should provide x,y coordinates for all time series; " +
				timeSeriesHeader);
			return false;
		}
		if (geometry.size() != 1) {
			log.error("When the maximumSnapDistance is configured the parser should provide a single point per time series; " +
				timeSeriesHeader);
			return false;
		}
		if (Double.isNaN(geometry.getX(0))) {
			log.error("When the maximumSnapDistance is configured the parser should provide x coordinates for all time series; " +
				timeSeriesHeader);
			return false;
		}
		if (Double.isNaN(geometry.getY(0))) {
			log.error("When the maximumSnapDistance is configured the parser should provide y coordinates for all time series; " +
				timeSeriesHeader);
			return false;
		}
		return true;
	}

	/**
	 * Same pattern as the horizontal check but only for z: a present geometry with one point whose
	 * z is not NaN.
	 */
	private static boolean validateExternalVerticalCoordinates(TimeSeriesHeader timeSeriesHeader) {
		Geometry geometry = timeSeriesHeader.getGeometry();
		if (geometry == null) {
			log.error("When the maximumVerticalSnapDistance is configured the parser should provide z coordinates for all time series; " +
				timeSeriesHeader);
			return false;
		}
		if (geometry.size() != 1) {
			log.error("When the maximumVerticalSnapDistance is configured the parser should provide a single point per time series; " +
				timeSeriesHeader);
			return false;
		}
		if (Double.isNaN(geometry.getZ(0))) {
			log.error("When the maximumVerticalSnapDistance is configured the parser should provide z coordinates for all time series; " +
				timeSeriesHeader);
			return false;
		}
		return true;
	}


	/**
	 * Gathers properties, workflow descriptors and module instance descriptors from each leaf
	 * node, or from the direct children of a non-leaf node (one level only). The three lists grow
	 * together, so index i in each refers to the same node.
	 */
	private TimeSeriesSets resolveModifierTimeSeriesSets(SegmentNode[] nodes, String modifierTypeId) throws DataStoreException {

		List<Properties> propertiesList = new ArrayList<Properties>();
		List<WorkflowDescriptor> workflowDescriptorList = new ArrayList<WorkflowDescriptor>();
		List<ModuleInstanceDescriptors> moduleInstanceDescriptorsList = new ArrayList<ModuleInstanceDescriptors>();

		for (SegmentNode node : nodes) {
			if (node.isLeaf()) {
				propertiesList.add(node.getProperties());
				workflowDescriptorList.add(node.getWorkflowDescriptor());
				moduleInstanceDescriptorsList.add(node.getModuleInstanceDescriptors());
			}
			else {
				for (int i = 0; i < node.getChildNodes().size(); i++) {
					SegmentNode child = (SegmentNode) node.getChildNodes().get(i);
					propertiesList.add(child.getProperties());
					workflowDescriptorList.add(child.getWorkflowDescriptor());
					moduleInstanceDescriptorsList.add(child.getModuleInstanceDescriptors());
				}
			}
		}

		WorkflowDescriptor[] workflowDescriptors = WorkflowDescriptor.clasz.newArrayFrom(workflowDescriptorList);
		ModuleInstanceDescriptors[] moduleInstanceDescriptors =
			(ModuleInstanceDescriptors[]) ModuleInstanceDescriptors.clasz.newArrayFrom(moduleInstanceDescriptorsList);
		Properties[] properties = Properties.clasz.newArrayFrom(propertiesList);

		// The modifier type is looked up by its id, and its configured filters drive
		// resolveTimeSeriesSets.
		ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierTypeId);
		TimeSeriesSets resolveTimeSeriesSets = resolveTimeSeriesSets(properties,  workflowDescriptors, moduleInstanceDescriptors, modifierType);
		// An empty result is an error only for a modifier type that resolves in the chart;
		// otherwise the empty sets are returned to the caller.
		if (!resolveTimeSeriesSets.isEmpty())
			return resolveTimeSeriesSets;
		if (modifierType instanceof ResolveInChartProvider)
			if (((ResolveInChartProvider)modifierType).isResolveInChart())
				throw new DataStoreException("This modifierType is not support for import");

		return resolveTimeSeriesSets;
	}

	/**
	 * With one parameter and several locations, it builds one set per location by taking the first
	 * set of each location's subsets. With exactly one location, it copies all sets in order. Any
	 * other case, such as zero locations, or several parameters with several locations, leaves the
	 * result null.
	 */
	private TimeSeriesSet[] resolvedSetsToArray(final TimeSeriesSets timeSeriesSets) {
		TimeSeriesSet timeSeriesSet;
		TimeSeriesSet[] modifierTimeSeriesSets = null;
		if (timeSeriesSets.getParameters().size() == 1 &&
			timeSeriesSets.getLocations(this.timeSeriesView.getSystemTime()).size() > 1)
		{
			Locations locations = timeSeriesSets.getLocations(this.timeSeriesView.getSystemTime());
			modifierTimeSeriesSets = new TimeSeriesSet[locations.size()];
			for (int i = 0; i < modifierTimeSeriesSets.length; i++) {
				TimeSeriesSets subSets = timeSeriesSets.createSubSets((Location) locations.get(i));
				timeSeriesSet = subSets.get(0);
				modifierTimeSeriesSets[i] = timeSeriesSet;
			}
		}
		else if (timeSeriesSets.getLocations(this.timeSeriesView.getSystemTime()).size() == 1) {
			modifierTimeSeriesSets = new TimeSeriesSet[timeSeriesSets.size()];
			int size = timeSeriesSets.size();
			for (int i = 0; i < size; i++) {
				timeSeriesSet = timeSeriesSets.get(i);
				modifierTimeSeriesSets[i] = timeSeriesSet;
			}
		}
		return modifierTimeSeriesSets;
	}

	/**
	 * A null location returns the input unchanged. Otherwise the subsets for the location are
	 * used, with a retry on the parent location when they are null and a parent exists; the result
	 * can still be null.
	 */
	private static TimeSeriesSets filterForLocationId(Location location, final TimeSeriesSets resolveTimeSeriesSets) {
		TimeSeriesSets timeSeriesSets = resolveTimeSeriesSets;
		if (location  != null) {
			TimeSeriesSets set = timeSeriesSets.createSubSets(location);
			if (set == null && location.getParentLocation() != Location.NONE)
				set = timeSeriesSets.createSubSets(location.getParentLocation());
			timeSeriesSets = set;
		}
		return timeSeriesSets;
	}

	private TimeSeriesSets resolveTimeSeriesSets(Properties[] properties, WorkflowDescriptor[] workflowDescriptor, ModuleInstanceDescriptors[] moduleInstanceDescriptors, ModifierType modifierType) throws DataStoreException {

		TimeSeriesFilters timeSeriesFilters = (TimeSeriesFilters) regionConfig.getModifierTypes().getModifierTypesTimeSeriesFilters().get(modifierType);
		TimeSeriesSets timeSeriesSets;

		// A modifier type without configured filters resolves to TimeSeriesSets.NONE, which
		// resolveModifierTimeSeriesSets then treats as empty.
		if (timeSeriesFilters == null) {
			timeSeriesSets = TimeSeriesSets.NONE;
		}
		else {
			timeSeriesSets = this.dataStore.getConfig().getModuleConfigQuickScanner().getTimeSeriesSets(
				timeSeriesFilters,
				timeSeriesView.getGeometryAndRelationPeriod(),
				regionConfig,
				properties,
				workflowDescriptor,
				moduleInstanceDescriptors);
		}
		return timeSeriesSets;
	}


	/**
	 * Each qualifier id of the header is looked up as a topology node, and qualifiers that are not
	 * nodes (SegmentNode.NONE) are skipped. The order of the qualifiers is kept.
	 */
	private SegmentNode[] getModifierSegmentNodes(TimeSeriesHeader timeSeriesHeader) {
		List<SegmentNode> nodeList = new ArrayList<SegmentNode>();
		for (int i = 0; i < timeSeriesHeader.getQualifierCount(); i++) {
			SegmentNode node = this.regionConfig.getTopology().getNode(timeSeriesHeader.getQualifierId(i));
			if (node != SegmentNode.NONE) {
				nodeList.add(node);
			}
		}
		SegmentNode[] nodes = SegmentNode.clasz.newArrayFrom(nodeList);
		return nodes;
	}

	/**
	 * For a null qualifier set, matching first tries QualifierSet.NONE and falls back to a search
	 * with null only when that finds nothing, so sets without qualifiers are preferred.
	 */
	private TimeSeriesSet[] findTimeSeriesSets(
		Parameter parameter,
		Parameter domainParameter,
		QualifierSet qualifierSet,
		Location location,
		String ensembleId,
		String ensembleMemberId,
		TimeStep timeStep)
	{
		if (qualifierSet == null) {
			TimeSeriesSet[] timeSeriesSetsArray = privateFindTimeSeriesSets(
				parameter, domainParameter, QualifierSet.NONE, location, ensembleId, ensembleMemberId, timeStep);
			if (timeSeriesSetsArray.length > 0)
				return timeSeriesSetsArray;
		}
		return privateFindTimeSeriesSets(
			parameter, domainParameter, qualifierSet, location, ensembleId, ensembleMemberId, timeStep);
	}

	/**
	 * Lookups run from most to least specific: the full criteria, then without the time step, then
	 * without the ensemble id, then without the member id, then without either (each tried with
	 * and then without the time step). The parameter, qualifier set and location are kept at every
	 * stage, and the first non-empty result wins.
	 */
	private TimeSeriesSet[] privateFindTimeSeriesSets(
		Parameter parameter,
		Parameter domainParameter,
		QualifierSet qualifierSet,
		Location location,
		String ensembleId,
		String ensembleMemberId,
		TimeStep timeStep)
	{
		if (this.timeSeriesSets == null) {
			return new TimeSeriesSet[] { createTimeSeriesSet(
				parameter, domainParameter, qualifierSet, location, ensembleId, ensembleMemberId, timeStep)};
		}
		Period geometryAndRelationPeriod = this.timeSeriesView.getGeometryAndRelationPeriod();
		TimeSeriesSet[] result;
		result = this.timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, ensembleMemberId, timeStep, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		result = this.timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, ensembleMemberId, null, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		result = this.timeSeriesSets.find(parameter, qualifierSet, location, null, ensembleMemberId, timeStep, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		result = this.timeSeriesSets.find(parameter, qualifierSet, location, null, ensembleMemberId, null, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		result = this.timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, null, timeStep, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		result = this.timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, null, null, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		// retry without any ensemble information
		result = this.timeSeriesSets.find(parameter, qualifierSet, location, null, null, timeStep, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		result = this.timeSeriesSets.find(parameter, qualifierSet, location, null, null, null, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		// ignoring the qualifiers is only allowed when the configured sets have none
		if (this.timeSeriesSets.containsQualifiers())
			return result;
		// With qualifiers ignored, it tries the full ensemble criteria with and without the time
		// step, then only parameter and location.
		result = this.timeSeriesSets.find(parameter, null, location, ensembleId, ensembleMemberId, timeStep, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		result = this.timeSeriesSets.find(parameter, null, location, ensembleId, ensembleMemberId, null, geometryAndRelationPeriod);
		if (result.length > 0)
			return result;
		result = this.timeSeriesSets.find(parameter, null, location, null, null, null, geometryAndRelationPeriod);
		return result;
	}

	private TimeSeriesSet createTimeSeriesSet(
		Parameter parameter,
		Parameter domainParameter,
		QualifierSet qualifierSet,
		Location location,
		String ensembleId,
		String ensembleMemberId,
		TimeStep timeStep)
	{
		TimeSeriesValueType valueType;
		// A null parameter, or a configured locations list, forces a rating curve; only otherwise
		// does the parser decide the value type.
		if (parameter == null || this.locations != null) {
			valueType = TimeSeriesValueType.RATING_CURVE;
		}
		else {
			valueType = getParserValueType();
		}
		// A lookup table needs a domain parameter; this can fail only when the parser reports
		// LOOKUP_TABLE.
		if (valueType == TimeSeriesValueType.LOOKUP_TABLE && domainParameter == null) {
			throw new IllegalStateException("valueType == TimeSeriesValueType.LOOKUP_TABLE && domainParameter == null");
		}

		ModuleInstanceDescriptor moduleInstanceDescriptor;
		// Rating curves, lookup tables, historical events and parameterless sets get no creator
		// module instance; everything else is attributed to the view's creator.
		if (parameter == null ||
			this.timeSeriesType == TimeSeriesType.HISTORICAL_EVENT ||
			valueType == TimeSeriesValueType.RATING_CURVE ||
			valueType == TimeSeriesValueType.LOOKUP_TABLE)
		{
			moduleInstanceDescriptor = ModuleInstanceDescriptor.NONE;
		}
		else {
			moduleInstanceDescriptor = this.timeSeriesView.getCreatorModuleInstanceDescriptor();
		}

		int requestedImportFlags;
		// Temporary types take precedence; otherwise a null parameter or a persistent config
		// import gets -1, and the rest get 1.
		if (this.timeSeriesType.isTemporary())
			requestedImportFlags = 9;
		else if (parameter == null || this.persistentConfigTimeSeriesImport)
			requestedImportFlags = -1;
		else
			requestedImportFlags = 1;

		Parameter parameter_ = parameter == null ? Parameter.NONE : parameter;
		// The class is compared exactly, so only a RelativeEquidistantTimeStep itself, not a
		// subclass, is stored as irregular.
		TimeStep timeStep_ = timeStep.getClass() == RelativeEquidistantTimeStep.class ? IrregularTimeStep.INSTANCE : timeStep;

		// Temporary series get Long.MIN_VALUE. For non-temporary, non-simulated series, a view
		// default of Long.MIN_VALUE is replaced by 100 times the maximum millis of a year.
		long expiryTimeSpanMillis = this.timeSeriesType.isTemporary() ? Long.MIN_VALUE : this.timeSeriesView.getDefaultExpiryTimeSpanMillis();
		if (expiryTimeSpanMillis == Long.MIN_VALUE && !this.timeSeriesType.isTemporary() && !this.timeSeriesType.isSimulated()) {
			expiryTimeSpanMillis = 100L * TimeUnit.YEAR.getMaximumMillis();
		}

		return new TimeSeriesSet(
			"none",
			moduleInstanceDescriptor,
			valueType,
			parameter_,
			domainParameter,
			qualifierSet,
			LocationRelation.NONE,
			location,
			this.timeSeriesType,
			timeStep_,
			RelativePeriod.NEVER,
			TimeSpan.NONE,
			RelativePeriod.NEVER,
			0,
			RelativePeriod.NEVER,
			RelativePeriod.TO_ZERO,
			null,
			IrregularTimeStep.INSTANCE,
			TimeSeriesReadWriteMode.ADD_ORIGINALS,
			expiryTimeSpanMillis,
			requestedImportFlags,
			ReadTransformation.NONE,
			EnsembleSelection.createFor(ensembleId, ensembleMemberId),
			-1,
			this.timeSeriesSetBuilder);
	}

	/**
	 * Only the first domain parameter id is used, and Parameter.NONE is returned when the header
	 * has none or the id is not configured.
	 */
	private Parameter getDomainParameter(TimeSeriesHeader timeSeriesHeader) {
		if (timeSeriesHeader.getDomainParameterCount() < 1)
			return Parameter.NONE;
		Parameter xParameter = this.regionConfig.getParameters().get(timeSeriesHeader.getDomainParameterId(0));
		// no fallback to the raw identifier
		return xParameter != null ? xParameter : Parameter.NONE;
	}

	/**
	 * The first call for a given parameter and time returns firstEnsemble, and each later call
	 * returns one more. For example, with firstEnsemble 0, three calls for the same key return 0,
	 * 1 and 2.
	 */
	private int incrementEnsembleIndex(Parameter parameter, int firstEnsemble, long time_) {
		CompoundKey<Parameter, Long> key = new CompoundKey<Parameter, Long>(parameter, time_);
		Integer ensembleIndex = parameterEnsembleIndexMap.get(key);
		if (ensembleIndex == null) {
			ensembleIndex = firstEnsemble;
		}
		else {
			ensembleIndex++;
		}
		parameterEnsembleIndexMap.put(key, ensembleIndex);
		return ensembleIndex;
	}

	/**
	 * Shows the internal id, or both ids when internal and external differ; for example, internal
	 * parameter Q with external q gives "parameter-internal/external=Q/q". The ensemble part is
	 * omitted for a null or "main" ensemble id.
	 */
	private static String toString(TimeSeriesHeader externalHeader, InternalId internalId) {
		Parameter parameter1 = internalId.getParameter();
		String parameterPart;
		if (parameter1 == null) {
			parameterPart = "parameter=*";
		}
		else if (parameter1.idEquals(externalHeader.getParameterId())) {
			parameterPart = "parameter=" + parameter1.getId();
		}
		else {
			parameterPart = "parameter-internal/external=" + parameter1.getId() + "/" + externalHeader.getParameterId();
		}
		Location location1 = internalId.getLocation();
		String locationPart;
		if (location1 == null) {
			locationPart = "location=*";
		}
		else if (location1.idEquals(externalHeader.getLocationId())) {
			locationPart = "location=" + location1.getId();
		}
		else {
			locationPart = "location-internal/external=" + location1.getId() + "/" + externalHeader.getLocationId();
		}
		String ensembleId = internalId.getEnsembleId();
		String ensembleMemberId = internalId.getEnsembleMemberId();
		if (ensembleId == null || ensembleId.equals("main")) {
			return parameterPart + " " + locationPart;
		}
		else {
			String ensemblePart = "ensemble member " + ensembleId + "$" + ensembleMemberId;
			return parameterPart + " " + locationPart + " " + ensemblePart;
		}
	}

	/**
	 * After a non-empty set has been handled the set is cleared, even when neither debug nor info
	 * logging wrote it, so entries are not carried into the next call.
	 */
	private void logImportedLocationParameters(Set<CompoundKey<String, String>> set, String qualifier) {
		if (set.isEmpty())
			return;
		if (log.isDebugEnabled()) {
			log.debug("Import.debug: " + qualifier + " " + TextUtils.wordWrap(TextUtils.join(set, ','), 100));
		}
		else if(this.logInfoForSuccessfullyImportedTimeSeries && log.isInfoEnabled()) {
			log.info("Import.info: " + qualifier + " " + TextUtils.wordWrap(TextUtils.join(set, ','), 100));
		}
		set.clear();
	}

	private void logInvalidFlags() {
		if (invalidFlags.isEmpty()) {
			return;
		}
		// Logged at most once per call, with all collected flags joined by commas.
		log.error("The file contains not valid flags " + TextUtils.join(invalidFlags, ','));
	}

	/**
	 * External ids take precedence, and each null id falls back separately to the FEWS header's
	 * id.
	 */
	private static CompoundKey<String, String> determineLocParIds(TimeSeriesHeader externalHeader, FewsTimeSeriesHeader fewsTimeSeriesHeader) {
		String locationId = externalHeader.getLocationId();
		String parameterId = externalHeader.getParameterId();
		if (locationId == null) {
			locationId = fewsTimeSeriesHeader.getLocationId();
		}
		if (parameterId == null) {
			parameterId = fewsTimeSeriesHeader.getParameterId();
		}
		return new CompoundKey<String, String>(locationId, parameterId);
	}

	/**
	 * alwaysWrite sends the message to warn; otherwise it is written only when debug is enabled.
	 */
	private static void logMessage(TimeSeriesHeader externalHeader, String qualifier, boolean alwaysWrite) {
		StringBuilder sb = new StringBuilder(qualifier);
		sb.append(" Location ");
		sb.append(externalHeader.getLocationId());
		sb.append(" Parameter ");
		sb.append(externalHeader.getParameterId());
		sb.append(" Qualifiers ");
		sb.append(getQualifierSetId(externalHeader));
		sb.append(" Time step ");
		sb.append(externalHeader.getTimeStep());
		if (alwaysWrite) {
			log.warn(sb);
		}
		else if (log.isDebugEnabled()) {
			log.debug(sb);
		}
	}

	/**
	 * Qualifier ids are sorted before joining, so order does not matter: qualifiers "b" and "a"
	 * give "a.b". A header without qualifiers yields null.
	 */
	private static String getQualifierSetId(TimeSeriesHeader externalHeader) {
		if (externalHeader.getQualifierCount() == 0) {
			return null;
		}
		else {
			String[] qualifierSet = Clasz.strings.newArrayFrom(externalHeader::getQualifierId, externalHeader.getQualifierCount());
			Arrays.sort(qualifierSet);
			return TextUtils.join(qualifierSet, '.');
		}
	}

	/**
	 * Closing happens before the map removal and the flush check. current is left set, because
	 * isFlushRequired reads current.array.
	 */
	private void closeOnHeaderChange() {
		if (current == null)
			return;
		if (!current.closeOnHeaderChange)
			return;
		closeContainer(current);
		openContainers.remove(current.externalHeader);
		if (isFlushRequired())
			flush();
	}

	private void closeContainer(Container container) {
		// The closed flag makes repeat calls no-ops, so a container's memory is added to the
		// shared totals at most once.
		if (container.closed) {
			return;
		}
		// containers without a fews header are not counted
		if (container.fewsHeader == null)
			return;
		// Marked closed only after the null-header check, so a header-less container never sets
		// the flag.
		container.closed = true;
		unflushedMemorySize += container.memorySize;
		if (container.memorySizeProviders != null) {
			unflushedMemorySizeProviders.addAll(container.memorySizeProviders);
		}
	}

	private void incrementMemorySize(long sizeInBytes) {
		// current must be non-null. With incremental flushing the bytes count at once; otherwise
		// they wait on the container until closeContainer moves them into the shared total.
		if (current.allowIncrementalFlush) {
			unflushedMemorySize += sizeInBytes;
		} else {
			current.memorySize += sizeInBytes;
		}
	}

	private void incrementMemorySize(MemorySizeProvider memorySizeProvider) {
		// Same split as the byte counter: providers go to the shared list directly, or wait on the
		// container, whose list is created lazily on first use.
		if (current.allowIncrementalFlush) {
			unflushedMemorySizeProviders.add(memorySizeProvider);
		}
		else {
			if (current.memorySizeProviders == null) {
				current.memorySizeProviders = new ArrayList<MemorySizeProvider>();
			}
			current.memorySizeProviders.add(memorySizeProvider);
		}
	}

	private boolean isFlushRequired() {
		// A flush is needed when the unflushed memory exceeds 10485760 bytes. Otherwise, for the
		// current array, an irregular array needs a flush at 10000 values. A regular array also
		// needs one when the current time lies so far outside it that the steps to it plus the
		// value count reach 10000.
		if (currentSample != Sample.NONE)
			return false;
		if (getUnflushedMemorySize() > 10485760L)
			return true;
		TimeSeriesArray timeSeriesArray = current.array;
		if (timeSeriesArray == null) {
			return false;
		}
		int valueCount = timeSeriesArray.size();
		if (valueCount == 0) {
			return false;
		}
		long currentExternalTime = this.currentExternalTime;
		if (currentExternalTime == Long.MIN_VALUE) {
			return false;
		}
		TimeStep timeStep = timeSeriesArray.getTimeStep();
		if (!timeStep.isRegular()) {
			return valueCount >= 10000;
		}
		// Before the start, the gap in steps is counted: an array of 9000 values with the time
		// 1000 steps before its start gives 1000 + 9000 = 10000, which requires a flush.
		if (currentExternalTime < timeSeriesArray.getStartTime() &&
			(timeSeriesArray.getStartTime() - currentExternalTime) / timeStep.getMaximumStepMillis() +
			valueCount >= 10000L) { // avoid creating too big gaps
			return true;
		}
		// After the end, the distance is measured from the array's start, not its end: 5000 values
		// with the time 5000 steps after the start gives 5000 + 5000 = 10000.
		if (currentExternalTime > timeSeriesArray.getEndTime() &&
			(currentExternalTime - timeSeriesArray.getStartTime()) / timeStep.getMaximumStepMillis() +
			valueCount >= 10000L) { // avoid creating too big gaps
			return true;
		}
		if(valueCount >= 10000) {
			return true;
		}
		return false;
	}

	private String formatCurrentTime() {
		// The previous instance is passed back each time along with the default time zone and a US
		// locale; the result is minutes precision in the "yyyy/MM/dd HH:mm" pattern.
		dateFormat = FastDateFormat.getInstance("yyyy/MM/dd HH:mm", defaultTimeZone, Locale.US, dateFormat);
		return dateFormat.format(currentExternalTime);
	}

	private void logWarn(String message) {
		// The line number and sample id are appended only when known, which places the warning in
		// the input file.
		if (isMaxWarningsCrossed())
			return;
		if (lineNumberReader != null) {
			message += " at line " + lineNumberReader.getLineNumber();
		}
		if (currentExternalSampleId != null) {
			message += " for sample " + currentExternalSampleId;
		}
		logWarningToDesignatedTarget(message);
	}

	private void logSampleAlreadyCreated(String externalSampleId, int samplesToRemove) {
		if (isMaxWarningsCrossed())
			return;
		String message = "Import.Warn: Sample with id " + externalSampleId + " already created. Only import files " +
			"that are sorted by sample id are allowed. Please check if the samples are grouped together.";
		if (lineNumberReader != null) {
			// The reported line is moved back by samplesToRemove from the reader's current line.
			message += " See line " + (lineNumberReader.getLineNumber() - samplesToRemove);
		}
		logWarningToDesignatedTarget(message);
	}

	private boolean isMaxWarningsCrossed() {
		// With the limit at 5: at count 5 it logs "Too many warnings" once, the count becomes 6
		// and it returns true; after that it only counts and returns true, so the notice is never
		// repeated.
		if (warningCount >= maxWarningCount) {
			if (warningCount == maxWarningCount) {
				log.warn("Too many warnings for " + virtualFileName);
			}
			warningCount++;
			return true;
		}
		return false;
	}

}
