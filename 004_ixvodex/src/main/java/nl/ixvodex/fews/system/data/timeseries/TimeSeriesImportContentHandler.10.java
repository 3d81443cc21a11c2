/*
 * Helper logic for a time series import handler that maps parsed external headers onto internal
 * time series sets and tracks memory that still has to be flushed. The handler checks external
 * parameter and qualifier ids against the id map and logs the ones that fail. Headers are matched
 * to configured time series sets by a fallback search, or a default set is built when none are
 * configured. Modifier qualifiers are resolved through topology segment nodes and modifier type
 * filters. Containers are keyed by external header, and closing one moves its memory size and
 * providers into the unflushed totals that closeOnHeaderChange uses to decide whether to flush.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler  implements  DeprecatedContentHandlerWithModifiers {

	private static final Logger log = LogManager.getLogger();

    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    private final DataStore dataStore;
    private final TimeSeriesView timeSeriesView;
	/**
	 * Stays null when no sets are configured; privateFindTimeSeriesSets then builds a single
	 * default set with createTimeSeriesSet instead of searching.
	 */
	private TimeSeriesSets timeSeriesSets = null;
	/**
	 * When non-null, createTimeSeriesSet picks TEXT or RATING_CURVE as the value type instead of
	 * asking the parser.
	 */
	private Locations locations = null;
	private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
	private IdMap idMap = null;
	private boolean logWarningsForUnmappableParameters = false;
	private boolean logInfoForSuccessfullyImportedTimeSeries = false;
    /**
     * Containers still receiving data, keyed by the external header; closeOnHeaderChange removes
     * the current one after closing it.
     */
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<TimeSeriesHeader, Container>();
	/**
	 * Bytes from closed containers, plus bytes from containers that allow incremental flushing,
	 * that have not been flushed yet.
	 */
	private long unflushedMemorySize = 0;
	private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<MemorySizeProvider>();
	/**
	 * Container that incrementMemorySize and closeOnHeaderChange act on; incrementMemorySize
	 * requires it to be non-null.
	 */
	private Container current = null;
	private boolean persistentConfigTimeSeriesImport = false;
	/**
	 * Last ensemble member index handed out per parameter and start time; see
	 * incrementEnsembleIndex.
	 */
	private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap =
			new HashMap<CompoundKey<Parameter, Long>, Integer>();
	/**
	 * Flags collected during import and reported together by logInvalidFlags.
	 */
	private final Set<String> invalidFlags = new HashSet<String>();
	private final RegionConfig regionConfig;
	/**
	 * Shared result buffer passed to every idMap.toInternal call and checked for emptiness right
	 * after, so its contents are only valid until the next mapping call.
	 */
	private final InternalIds internalIdsBuffer = new InternalIds();



	/**
	 * Maps an ExternalId that carries only the parameter id, so location and qualifiers cannot
	 * cause a failure, and returns true when the id map yields at least one internal id.
	 */
	private boolean isParameterMappable(ExternalId externalId)
	{
		ExternalId externalIdWithLocation = new ExternalId();
		externalIdWithLocation.setParameterId(externalId.getParameterId());
		idMap.toInternal(externalIdWithLocation, null, internalIdsBuffer);
		boolean parameterMappable = !internalIdsBuffer.isEmpty();
		if(!parameterMappable)
		{
			// The message names the id map file when there is one. Without a file it only says no
			// FEWS parameter exists.
			String warnMessage = idMap.getConfigFile() == null
					? "No FEWS parameter for external id {0} (without id map)"
					: "External parameter {0} can not be mapped to FEWS parameter";
			if(idMap.getConfigFile() != null) warnMessage += " with id map\n" + idMap.getConfigFile();
			// Unmappable parameters are warned about only when that option is set; otherwise they
			// are logged at debug level, and only when debug is enabled.
			if(logWarningsForUnmappableParameters) {
				logWarn(MessageFormat.format("Import.Warn:" +warnMessage, externalId.getParameterId()));
			} else {
                if (log.isDebugEnabled()) {
					ThreadUtils.checkInterrupted();
					log.debug(MessageFormat.format("Import.Debug:" + warnMessage, externalId.getParameterId()));
				}
			}
		}
		return parameterMappable;
	}

	/**
	 * Tests each qualifier on its own, together with the location and parameter, so the warning
	 * names the exact qualifier that fails. Example: qualifiers [q1, q2] with only q2 unmapped
	 * produce a single warning for q2. There is no option here to quiet these warnings.
	 */
	private void logUnmappableQualifiers(ExternalId externalId) {
		int qualifierCount = externalId.getQualifierCount();
		for (int i = 0; i < qualifierCount; i++) {
			ExternalId externalIdWithQualifier = new ExternalId();
			externalIdWithQualifier.setLocationId(externalId.getLocationId());
			externalIdWithQualifier.setParameterId(externalId.getParameterId());
			String qualifierId = externalId.getQualifierId(i);
			externalIdWithQualifier.addQualifierId(qualifierId);
			idMap.toInternal(externalIdWithQualifier,null,internalIdsBuffer);
			boolean mappable =!internalIdsBuffer.isEmpty();
            if (!mappable) {
                String message = idMap.getConfigFile() == null
					? "No FEWS qualifier for external id {0} (without id map)"
					: "External qualifier {0} can not be mapped to FEWS qualifier";
                if (idMap.getConfigFile() != null) message += " with id map\n" + idMap.getConfigFile();
                logWarn(MessageFormat.format("Import.Warn:" + message, qualifierId));
            }
		}
	}

	/**
	 * Snapping to locations needs exactly one point with both x and y present. Each check logs the
	 * first condition that fails and returns false, and true is returned only when all of them
	 * pass.
	 */
	private static boolean validateExternalHorizontalCoordinates(TimeSeriesHeader header) {
		Geometry geometry = header.getGeometry();
		if(geometry == null) {
			log.error("When the maximumSnapDistance is configured the parser should provide x,y coordinates for all time series; %s", header);
			return false;
		} else if (geometry.size() != 1) {
			log.error("When the maximumSnapDistance is configured the parser should provide a single point per time series; %s", header);
			return false;
		} else if(Double.isNaN(geometry.getX(0))) {
			log.error("When the maximumSnapDistance is configured the parser should provide x coordinates for all time series; %s", header);
			return false;
		} else if(Double.isNaN(geometry.getY(0))) {
			log.error("When the maximumSnapDistance is configured the parser should provide y coordinates for all time series; %s", header);
			return false;
		}
		return true;
	}

	/**
	 * Same pattern as the horizontal check, but only z is required; x and y are not inspected.
	 */
	private static boolean validateExternalVerticalCoordinates(TimeSeriesHeader header) {
		Geometry geometry = header.getGeometry();
		if(geometry == null) {
			log.error("When the maximumVerticalSnapDistance is configured the parser should provide z coordinates for all time series; %s", header);
			return false;
		} else if (geometry.size() != 1) {
			log.error("When the maximumVerticalSnapDistance is configured the parser should provide a single point per time series; %s", header);
			return false;
		} else if(Double.isNaN(geometry.getZ(0))) {
			log.error("When the maximumVerticalSnapDistance is configured the parser should provide z coordinates for all time series; %s", header);
			return false;
		}
		return true;
	}

	/**
	 * Flattens the segment nodes into three index-aligned arrays. A leaf contributes itself, and a
	 * non-leaf contributes its direct children only, not itself. Example: [leaf A, node P with
	 * children B, C] gives arrays in the order A, B, C. These arrays and the modifier type's
	 * filters then resolve the sets.
	 */
	private TimeSeriesSets resolveModifierTimeSeriesSets(SegmentNode[] segmentNodes, String modifierType) throws DataStoreException {
		List<Properties> properties = new ArrayList<Properties>();
		List<WorkflowDescriptor> workflowDescriptors = new ArrayList<WorkflowDescriptor>();
		List<ModuleInstanceDescriptors> moduleInstanceDescriptors = new ArrayList<ModuleInstanceDescriptors>();
		for(SegmentNode segmentNode: segmentNodes) {
			if(segmentNode.isLeaf()) {
				properties.add(segmentNode.getProperties());
				workflowDescriptors.add(segmentNode.getWorkflowDescriptor());
				moduleInstanceDescriptors.add(segmentNode.getModuleInstanceDescriptors());
			} else {
				for(int i = 0; i < segmentNode.getChildNodes().size(); i++) {
					SegmentNode childNode = segmentNode.getChildNodes().get(i);
					properties.add(childNode.getProperties());
					workflowDescriptors.add(childNode.getWorkflowDescriptor());
					moduleInstanceDescriptors.add(childNode.getModuleInstanceDescriptors());
				}
			}
		}

		WorkflowDescriptor[] workflowDescriptorsArray = (WorkflowDescriptor[])WorkflowDescriptor.clasz.newArrayFrom(workflowDescriptors);
		ModuleInstanceDescriptors[] moduleInstanceDescriptorsArray = (ModuleInstanceDescriptors[])ModuleInstanceDescriptors.clasz.newArrayFrom(moduleInstanceDescriptors);
		Properties[] propertiesArray = (Properties[])Properties.clasz.newArrayFrom(properties);
		ModifierType modifierTypeObject = regionConfig.getModifierTypes().getModifierType(modifierType);

		TimeSeriesSets resolvedSets = resolveTimeSeriesSets(propertiesArray, workflowDescriptorsArray, moduleInstanceDescriptorsArray, modifierTypeObject);
		// An empty result is an error only for modifier types resolved in the chart; for other
		// types the empty sets are returned.
		if(resolvedSets.isEmpty() && modifierTypeObject instanceof ResolveInChartProvider && ((ResolveInChartProvider)modifierTypeObject).isResolveInChart()) {
			throw new DataStoreException("This modifierType is not support for import");
		} else {
			return resolvedSets;
		}

	}

	/**
	 * With one parameter over several locations, one subset is produced per location, taking the
	 * first subset of each; for example, 1 parameter and 3 locations give 3 sets. With exactly one
	 * location, all sets are returned as they are. Any other combination, such as several
	 * parameters at several locations, gives an empty array. Locations are evaluated at the view's
	 * system time.
	 */
	private TimeSeriesSet[] resolvedSetsToArray(TimeSeriesSets resolvedSets) {
		TimeSeriesSet[] resultSets = TimeSeriesSet.clasz.emptyArray();
		if(resolvedSets.getParameters().size() == 1 && resolvedSets.getLocations(timeSeriesView.getSystemTime()).size() > 1) {
			Locations resolvedSetsLocations = resolvedSets.getLocations(timeSeriesView.getSystemTime());
			resultSets = new TimeSeriesSet[resolvedSetsLocations.size()];
			for(int i = 0; i < resultSets.length; i++) {
				resultSets[i] = (TimeSeriesSet)resolvedSets.createSubSets(resolvedSetsLocations.get(i)).get(0);
			}
		} else if(resolvedSets.getLocations(timeSeriesView.getSystemTime()).size() == 1) {
			resultSets = new TimeSeriesSet[resolvedSets.size()];
			for(int i = 0, n = resolvedSets.size(); i < n; i++) {
				resultSets[i] = resolvedSets.get(i);
			}
		}

		return resultSets;
	}

	/**
	 * A null location returns the sets unchanged. Otherwise the sets are narrowed to that
	 * location, falling back to its parent when there is no subset and the parent is not NONE. The
	 * result can be null.
	 */
	private static TimeSeriesSets filterForLocationId(Location relevantLocation, TimeSeriesSets resolvedModifierSets) {
		if(relevantLocation != null) {
			TimeSeriesSets filteredResolvedSets = resolvedModifierSets.createSubSets(relevantLocation);
			if(filteredResolvedSets == null && !relevantLocation.getParentLocation().isNone()) {
				filteredResolvedSets = resolvedModifierSets.createSubSets(relevantLocation.getParentLocation());
			}
			resolvedModifierSets = filteredResolvedSets;
		}
		return resolvedModifierSets;
	}

	/**
	 * Modifier types without configured filters resolve to TimeSeriesSets.NONE without asking the
	 * module config scanner.
	 */
	private TimeSeriesSets resolveTimeSeriesSets(Properties[] properties, WorkflowDescriptor[] workflowDescriptors,
										 ModuleInstanceDescriptors[] moduleInstanceDescriptors, ModifierType modifierType) throws DataStoreException {
		TimeSeriesFilters filters = ((TimeSeriesFilters) regionConfig.getModifierTypes().getModifierTypesTimeSeriesFilters().get(modifierType));
		if(filters == null) {
			return TimeSeriesSets.NONE;
		} else {
			return dataStore.getConfig().getModuleConfigQuickScanner().getTimeSeriesSets(filters,
					timeSeriesView.getGeometryAndRelationPeriod(), regionConfig, properties, workflowDescriptors, moduleInstanceDescriptors);
		}
	}

	/**
	 * Each header qualifier id is looked up as a topology node, and ids that yield the NONE node
	 * are skipped. The order follows the header's qualifiers.
	 */
	private SegmentNode[] getModifierSegmentNodes(TimeSeriesHeader header) {
		List<SegmentNode> nodesList = new ArrayList<SegmentNode>();
		for(int i = 0; i < header.getQualifierCount(); i++) {
			java.lang.String qualifierId = header.getQualifierId(i);
			SegmentNode node = regionConfig.getTopology().getNode(qualifierId);
			if(!node.isNone()) {
				nodesList.add(node);
			}
		}
		return (SegmentNode[])SegmentNode.clasz.newArrayFrom(nodesList);
	}

	/**
	 * A null qualifier set is first tried as QualifierSet.NONE; the search is repeated with null
	 * only when that finds nothing.
	 */
	private TimeSeriesSet[] findTimeSeriesSets(Parameter parameter, Parameter domainParameter, QualifierSet qualifierSet,
			Location location, String ensembleId, String ensembleMemberId, TimeStep timeStep)
	{
        if (qualifierSet == null) {
			TimeSeriesSet[] sets = privateFindTimeSeriesSets(parameter, domainParameter, QualifierSet.NONE, location, ensembleId, ensembleMemberId, timeStep);
			if (sets.length > 0) return sets;
		}
        return privateFindTimeSeriesSets(parameter, domainParameter, qualifierSet, location, ensembleId, ensembleMemberId, timeStep);
    }

    private TimeSeriesSet[] privateFindTimeSeriesSets(Parameter parameter, Parameter domainParameter, QualifierSet qualifierSet,
				Location location, String ensembleId, String ensembleMemberId, TimeStep timeStep)
	{
		// With no configured sets, a synthesized default set is returned as a one-element array,
		// so the fallback search below only runs against configuration.
		if(this.timeSeriesSets == null) return new TimeSeriesSet[] {createTimeSeriesSet(parameter, domainParameter, qualifierSet,
				location, ensembleId, ensembleMemberId, timeStep)};
		Period geometryAndRelationPeriod = timeSeriesView.getGeometryAndRelationPeriod();
		TimeSeriesSet[] _timeSeriesSets;
		// Fallback order, where the first non-empty result wins: exact match; no time step; no
		// ensemble id; neither; no member id; no member id and no time step; no ensemble or member
		// id; and finally none of the three.
		if((_timeSeriesSets = timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, ensembleMemberId,
				timeStep, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else if ((_timeSeriesSets = timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, ensembleMemberId,
				null, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else if ((_timeSeriesSets = timeSeriesSets.find(parameter, qualifierSet, location, null, ensembleMemberId,
				timeStep, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else if ((_timeSeriesSets = timeSeriesSets.find(parameter, qualifierSet, location, null, ensembleMemberId,
				null, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else if ((_timeSeriesSets = timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, null,
				timeStep, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else if ((_timeSeriesSets = timeSeriesSets.find(parameter, qualifierSet, location, ensembleId, null,
				null, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else if ((_timeSeriesSets = timeSeriesSets.find(parameter, qualifierSet, location, null, null,
				timeStep, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else if ((_timeSeriesSets = timeSeriesSets.find(parameter, qualifierSet, location, null, null,
				null, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		}

		// When the configured sets use qualifiers, qualifiers are never ignored, and the empty
		// result of the last attempt is returned.
		if(timeSeriesSets.containsQualifiers()){
            return _timeSeriesSets;
        }

		// Otherwise the search retries while ignoring qualifiers: with ensemble and time step,
		// then without the time step, and finally with only parameter and location, whose result
		// is returned even when empty.
		if ((_timeSeriesSets = timeSeriesSets.find(parameter, null, location, ensembleId, ensembleMemberId,
				timeStep, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else if ((_timeSeriesSets = timeSeriesSets.find(parameter, null, location, ensembleId, ensembleMemberId,
				null, geometryAndRelationPeriod)).length > 0)
		{
			return _timeSeriesSets;
		} else {
			return timeSeriesSets.find(parameter, null, location, null, null, null, geometryAndRelationPeriod);
        }
	}

	/**
	 * Builds a standalone set for imports without configured sets. Value type, module instance,
	 * priority and expiry are derived from the parameter, the time series type and the view
	 * defaults.
	 */
	private TimeSeriesSet createTimeSeriesSet(Parameter parameter, Parameter domainParameter, QualifierSet qualifierSet, Location location, String ensembleId,
											  String ensembleMemberId, TimeStep timeStep) {
		TimeSeriesValueType valueType;
		// A missing parameter or configured locations give TEXT for annotations and RATING_CURVE
		// otherwise; any other case uses the parser's value type.
		if(parameter == null || locations != null) {
			valueType = timeSeriesType == TimeSeriesType.ANNOTATION ? TimeSeriesValueType.TEXT : TimeSeriesValueType.RATING_CURVE;
		} else {
			valueType = getParserValueType();
		}

		// Lookup table sets are unusable without a domain parameter, so this fails at once rather
		// than building an incomplete set.
		if(valueType == TimeSeriesValueType.LOOKUP_TABLE && domainParameter == null)
			throw new IllegalStateException("valueType == TimeSeriesValueType.LOOKUP_TABLE && domainParameter == null");

		// The view's creator module instance is used only for parameterized sets that are not
		// historical events, rating curves or lookup tables; all others get NONE.
		ModuleInstanceDescriptor moduleInstanceDescriptor = parameter == null || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT || valueType == TimeSeriesValueType.RATING_CURVE || valueType == TimeSeriesValueType.LOOKUP_TABLE ? ModuleInstanceDescriptor.NONE : timeSeriesView.getCreatorModuleInstanceDescriptor();
		int ensembleMemberIndex = -1;
		// Priority is 9 for temporary types, -1 without a parameter or for persistent config
		// imports, and 1 otherwise. It is computed before the null parameter is replaced by NONE,
		// so this order matters.
		int priority = timeSeriesType.isTemporary() ? 9 : (parameter == null || persistentConfigTimeSeriesImport ? -1 : 1);
		if(parameter == null) {
			parameter = Parameter.NONE;
		}

		// An exact class comparison, so only RelativeEquidistantTimeStep itself becomes irregular;
		// subclasses would be kept.
		if(timeStep.getClass() == RelativeEquidistantTimeStep.class) {
			timeStep = IrregularTimeStep.INSTANCE;
		}

		// Temporary types keep Long.MIN_VALUE. Other types use the view's default, and if that
		// default is also Long.MIN_VALUE and the type is not simulated, 100 times the maximum year
		// length in milliseconds is used.
		long expiryTimeSpanMillis = timeSeriesType.isTemporary() ? Long.MIN_VALUE : timeSeriesView.getDefaultExpiryTimeSpanMillis();
		if(expiryTimeSpanMillis ==  Long.MIN_VALUE && !timeSeriesType.isTemporary() && !timeSeriesType.isSimulated()) {
			expiryTimeSpanMillis = 100L * TimeUnit.YEAR.getMaximumMillis();
	    }

		// The ensemble member index is passed as -1, and the set uses ADD_ORIGINALS read/write
		// mode with the shared builder.
		return new TimeSeriesSet("none", moduleInstanceDescriptor, valueType, parameter,
			domainParameter, qualifierSet, LocationRelation.NONE, location, timeSeriesType, timeStep, RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.NEVER,
			0, RelativePeriod.NEVER, RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.ADD_ORIGINALS, expiryTimeSpanMillis, priority, ReadTransformation.NONE,
			EnsembleSelection.createFor(ensembleId, ensembleMemberId), ensembleMemberIndex, this.timeSeriesSetBuilder);
	}




	/**
	 * Only the first domain parameter id is used. A header without domain parameters, or one whose
	 * id is unknown in the region config, gives Parameter.NONE rather than null.
	 */
	private Parameter getDomainParameter(TimeSeriesHeader header) {
        if (header.getDomainParameterCount() < 1)  return Parameter.NONE;
        Parameter domainParameter = regionConfig.getParameters().get(header.getDomainParameterId(0));
        return (domainParameter != null ? domainParameter : Parameter.NONE);
    }


	/**
	 * The first call for a parameter and start time returns startMemberIndex, and each later call
	 * returns the previous value plus one. Example: start 0 gives 0, 1, 2; a different start time
	 * begins again at startMemberIndex.
	 */
	private int incrementEnsembleIndex(Parameter parameter, int startMemberIndex, long startTime) {
		Integer index = parameterEnsembleIndexMap.get(new CompoundKey<Parameter, Long>(parameter, startTime));
		index = index == null ? startMemberIndex : index + 1;
		parameterEnsembleIndexMap.put(new CompoundKey<Parameter, Long>(parameter, startTime), index);
		return index;
	}

	/**
	 * Describes the mapping for log lines. A null internal parameter or location prints "*", and
	 * when internal and external ids differ both are shown as internal/external.
	 */
	private static String toString(TimeSeriesHeader header, InternalId internalId) {
		Parameter parameter = internalId.getParameter();
		String parameterIdString = "parameter=*";
		if(parameter != null) {
			if(parameter.idEquals(header.getParameterId())) {
				parameterIdString = "parameter=" + parameter.getId();
			} else {
				parameterIdString = "parameter-internal/external=" + parameter.getId() + "/" + header.getParameterId();
			}
		}

		Location location = internalId.getLocation();
		String locationIdString = "location=*";
		if(location != null) {
			if(location.idEquals(header.getLocationId())) {
				locationIdString = "location=" + location.getId();
			} else {
				locationIdString = "location-internal/external=" + location.getId() + "/" + header.getLocationId();
			}
		}

		String ensembleId = internalId.getEnsembleId();
		String ensembleMemberId = internalId.getEnsembleMemberId();

		// Ensemble details are appended only for ensembles other than "main", formatted as
		// ensembleId$memberId.
		if(ensembleId != null && !ensembleId.equals("main")) {
			String ensembleIdString = "ensemble member " + ensembleId + "$" + ensembleMemberId;
			return parameterIdString + " " + locationIdString + " " + ensembleIdString;
		}

		return parameterIdString + " " + locationIdString;
	}

	/**
	 * Debug logging takes precedence over the info option, and the joined list is wrapped at 100
	 * characters. The set is cleared even when neither level logs, so each batch is reported at
	 * most once.
	 */
	private void logImportedLocationParameters(Set<CompoundKey<String, String>> importedParLocSet,
			String fileName) {
		if(importedParLocSet.isEmpty()) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Import.Debug: %s %s", fileName,
				TextUtils.wordWrap(TextUtils.join(importedParLocSet, ','), 100));
		}
		else if (logInfoForSuccessfullyImportedTimeSeries && log.isInfoEnabled()) {
			log.info("Import.Info: %s %s", fileName,
				TextUtils.wordWrap(TextUtils.join(importedParLocSet, ','), 100));
		}
		importedParLocSet.clear();
	}
	/**
	 * All collected flags are written as one error line. The set is not cleared here, so a later
	 * call repeats earlier flags.
	 */
	private void logInvalidFlags() {
		if(invalidFlags.isEmpty()) {
			return;
		}

		log.error("The file contains not valid flags %s", TextUtils.join(invalidFlags, ','));
	}

	/**
	 * Each id falls back to the FEWS header independently, so a key can mix an external location
	 * with an internal parameter id.
	 */
	private static CompoundKey<String, String> determineLocParIds(TimeSeriesHeader tsHeader, FewsTimeSeriesHeader fewsHeader) {
		String locationId = tsHeader.getLocationId();
		String parameterId = tsHeader.getParameterId();

		if(locationId == null) {
			locationId = fewsHeader.getLocationId();
		}

		if(parameterId == null) {
			parameterId = fewsHeader.getParameterId();
		}

		return new CompoundKey<String, String>(locationId, parameterId);
	}

	/**
	 * Appends location, parameter, sorted qualifier set id and time step to the message, then logs
	 * it at warn or debug level.
	 */
	private static void logMessage(TimeSeriesHeader header, String message, boolean warn) {
		StringBuilder builder = new StringBuilder(message);
		builder.append(String.format(" Location %s", header.getLocationId()));
		builder.append(String.format(" Parameter %s", header.getParameterId()));
		builder.append(String.format(" Qualifiers %s", getQualifierSetId(header)));
		builder.append(String.format(" Time step %s", header.getTimeStep()));
		if (warn) log.warn(builder);
		else log.debug(builder);
	}

	/**
	 * Sorting makes the id independent of qualifier order; for example, qualifiers b and a give
	 * "a.b". A header without qualifiers gives null.
	 */
	private static String getQualifierSetId(TimeSeriesHeader header) {
		if (header.getQualifierCount() == 0)
			return null;
		String[] qualifiers = Clasz.strings.newArrayFrom(header::getQualifierId, header.getQualifierCount());
		Arrays.sort(qualifiers);
		return TextUtils.join(qualifiers, '.');
	}

	/**
	 * Only a current container flagged closeOnHeaderChange is closed and dropped from the open
	 * map, followed by a flush if one is required. The current field itself is left pointing at
	 * the closed container.
	 */
	private void closeOnHeaderChange() {
		if (current == null) return;
        if (!current.closeOnHeaderChange) return;
        closeContainer(current);
        openContainers.remove(current.externalHeader);
        if (isFlushRequired()) flush();
	}

	/**
	 * The closed flag makes repeated calls harmless. A container without a FEWS header is skipped
	 * without being marked closed, so its memory is never added to the unflushed totals.
	 */
	private void closeContainer(Container container) {
		if (container.closed) return;
        if (container.fewsHeader == null) return;
        container.closed = true;
        unflushedMemorySize += container.memorySize;
		if (container.memorySizeProviders != null)
			this.unflushedMemorySizeProviders.addAll(container.memorySizeProviders);
    }

    /**
     * Containers that allow incremental flushing count bytes toward the unflushed total at once;
     * others hold them on the container until closeContainer moves them over.
     */
    private void incrementMemorySize(long deltaSize) {
		if (current.allowIncrementalFlush)  this.unflushedMemorySize += deltaSize;
		else current.memorySize += deltaSize;
	}

	/**
	 * Same split as the byte variant, with the provider list on the container created only when it
	 * is first needed.
	 */
	private void incrementMemorySize(MemorySizeProvider memorySizeProvider) {
		if (current.allowIncrementalFlush)
			this.unflushedMemorySizeProviders.add(memorySizeProvider);
		else {
			if (current.memorySizeProviders == null)
				current.memorySizeProviders = new ArrayList<MemorySizeProvider>();
			current.memorySizeProviders.add(memorySizeProvider);
		}
	}

}
