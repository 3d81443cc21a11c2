/*
 * Builds a two-way identifier map from a parsed compact id-map configuration and uses it to
 * translate internal ids (module instance, parameter, location, qualifiers, ensemble) into
 * external ids and back. createFromCastor walks the configured module-instance, parameter,
 * location and qualifier-function entries and resolves each internal id against the region
 * configuration. It collects the results as ordered sets of internal/external pairs and throws one
 * config error if any entry failed. The private constructor turns each pair set into a forward and
 * a reverse lookup map with precomputed ignore flags. toExternal and toInternal map each id
 * dimension separately, with an optional one-to-one fallback, and write the combined results into
 * caller-supplied lists using per-thread scratch buffers; toXml writes the module instance,
 * parameter and location maps back out in the configuration format.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.CompactIdMapSequence;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.LocationIdMapComplexType;
import nl.ixvodex.fews.castor.LocationIdPatternMapComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdMapComplexType;
import nl.ixvodex.fews.castor.ParameterIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.ParameterIdMapComplexType;
import nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every instance field is final and assigned once in the constructor. The mapping methods write
 * into caller-owned lists or into the calling thread's own Buffers, not into instance fields.
 */
@Immutable
public final class CompactIdMap implements IdMap
{
	/* per-thread scratch buffers reused by the mapping methods
	 */
	private static final ThreadLocalCache<Buffers> THREAD_LOCAL = ThreadLocalCache.withInitial(Buffers::new, Buffers::getMemorySize);

	/**
	 * Class descriptor used by getMemorySize for the shallow size of an instance.
	 */
	public static final Clasz<CompactIdMap> clasz = Clasz.get(CompactIdMap.class);
	/**
	 * Receives duplicate-entry warnings, debug traces of mapping results, and every configuration
	 * error after the first one while the map is being built.
	 */
	private static final Logger log = LogManager.getLogger();

	/**
	 * The configuration file the map was read from. It appears in error messages, its bare name
	 * forms the id of the export attribute in createDbfExportColumns, and its short URL is
	 * returned by toString.
	 */
	private final ConfigFile configFile;

	/**
	 * Forward and reverse module instance lookups, filled by IdMapUtils.buildMaps from the
	 * configured pairs. Both are null when the configuration has no moduleInstance entries, and
	 * then toExternalModuleInstanceIds and toInternalModuleInstanceIds go straight to their
	 * pass-through path.
	 */
	private final Map<InternalId, ExternalIds> toExternalModuleInstanceIdMap;
	private final Map<ExternalId, InternalIds> toInternalModuleInstanceIdMap;

	/**
	 * Parameter lookups built from both explicit parameter entries and parameter-function entries.
	 * Both are null when neither kind is configured.
	 */
	private final Map<InternalId, ExternalIds> toExternalParameterIdMap;
	private final Map<ExternalId, InternalIds> toInternalParameterIdMap;

	/**
	 * Qualifier translations produced by qualifier id functions, one qualifier to one external
	 * string. They are both null or both non-null, which the constructor asserts. When they are
	 * non-null, an id with any qualifier missing from them is not mapped at all.
	 */
	private final Map<Qualifier, String> toExternalQualifierIdMap;
	private final Map<String, Qualifier> toInternalQualifierIdMap;

	/**
	 * Location lookups built from explicit, pattern and function location entries. Both are null
	 * when no location entry of any kind is configured.
	 */
	private final Map<InternalId, ExternalIds> toExternalLocationIdMap;
	private final Map<ExternalId, InternalIds> toInternalLocationIdMap;

	/**
	 * Each flag value is computed once in the constructor from the finished map of the same
	 * dimension and direction, and is passed to every IdMapUtils lookup on that map.
	 */
	private final int toExternalModuleInstanceIdIgnoreFlags;
	private final int toInternalModuleInstanceIdIgnoreFlags;

	private final int toExternalParameterIdIgnoreFlags;
	private final int toInternalParameterIdIgnoreFlags;

	private final int toExternalLocationIdIgnoreFlags;
	private final int toInternalLocationIdIgnoreFlags;

	/**
	 * Region collections kept for the one-to-one fallbacks, for creating temporary entries and for
	 * the identity checks in validate.
	 */
	private final RegionModuleInstanceDescriptors allModuleInstanceDescriptors;
	private final RegionParameters allParameters;
	private final RegionLocations allLocations;
	private final RegionQualifiers allQualifiers;
	/**
	 * When set, a dimension whose map has no match passes the id through unchanged, so the whole
	 * id is not dropped.
	 */
	private final boolean enableOneToOneMapping;
	/**
	 * When set, toInternal creates a temporary module instance descriptor, parameter or location
	 * for an external id that the region configuration does not know, instead of returning no
	 * result.
	 */
	private final boolean addTemporaryForMissingLocationAndParameters;
	/**
	 * When set, toInternal looks up an upper-cased copy of the external id, the one-to-one
	 * fallbacks use the getByIdIgnoreCase lookups, and IdMapUtils.buildMaps receives the flag
	 * while building the lookup maps.
	 */
	private final boolean enableCaseInsensitivity;

	/**
	 * Runs every builder even after errors, so that all configuration problems are reported in one
	 * pass. It then throws a config error carrying the first message, or returns the finished map.
	 * enableQualifierIgnoring is used only by IdMapUtils.buildMaps and is not stored.
	 */
	static IdMap createFromCastor(
			final CompactIdMapSequence compactIdMapSequence,
			final RegionConfig regionConfig,
			final boolean enableOneToOneMapping,
			final boolean enableCaseInsensitivity,
			final boolean enableQualifierIgnoring,
			final boolean addTemporaryForMissingLocationAndParameters,
			final long time,
			ConfigFile configFile) throws Exception
	{
		Arguments.require.//
				notNull(compactIdMapSequence).//
				notNull(regionConfig).//
				notNull(configFile);

		// A one-element array serves as a mutable holder that the lambda can write to. Only the
		// first message becomes the exception text, and later ones are logged. For example, three
		// unknown parameters give an exception for the first and two Config.Error log lines for
		// the others.
		final String[] errorMessage = {null};
		final ErrorLog errorLog = message ->
		{
			if (errorMessage[0] == null)
				errorMessage[0] = message;
			else
				log.error("Config.Error: %s%n%s", message, configFile);
		};

		// These same instances are passed to the builders and stored in the map, so validate can
		// compare ids by object identity against them.
		final RegionModuleInstanceDescriptors allModuleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
		final RegionParameters allParameters = regionConfig.getParameters();
		final RegionQualifiers allQualifiers = regionConfig.getQualifiers();
		final RegionLocations allLocations = regionConfig.getLocations();

		// Parameters must be built before locations, because the location builder needs to know
		// whether any parameter pair carries qualifiers. Each builder returns null when the
		// configuration has no entries of its kind.
		final Set<CompoundKey<InternalId, ExternalId>> moduleInstanceMappings = createModuleInstancesMap(compactIdMapSequence, configFile, errorLog, allModuleInstanceDescriptors);
		final Set<CompoundKey<InternalId, ExternalId>> parameterMappings = createParametersMap(compactIdMapSequence, configFile, errorLog, regionConfig, allParameters, allQualifiers);
		// The flag is true when at least one parameter pair has an internal qualifier set or
		// external qualifiers. Location entries are then forbidden to carry qualifiers of their
		// own.
		final Set<CompoundKey<InternalId, ExternalId>> locationMappings = createLocationMap(
				compactIdMapSequence, regionConfig, time, configFile, errorLog, allQualifiers, parameterMappings != null && parameterMapContainsQualifiers(parameterMappings), allLocations);
		final Map<String, Qualifier> internalQualifierIdMap;
		final Map<Qualifier, String> externalQualifierIdMap;
		// The qualifier maps stay null when there is no qualifierIdFunction entry, which turns off
		// the qualifier-function checks in toExternal and toInternal.
		if (compactIdMapSequence.getQualifierIdFunctionCount() == 0)
		{
			internalQualifierIdMap = null;
			externalQualifierIdMap = null;
		}
		else
		{
			internalQualifierIdMap = new HashMap<>();
			externalQualifierIdMap = new HashMap<>();
			createQualifierMap(compactIdMapSequence, configFile, errorLog, regionConfig, internalQualifierIdMap, externalQualifierIdMap);
		}
		// The check comes only after every builder has run, so every problem was logged before the
		// single exception is thrown.
		if (errorMessage[0] != null)
			throw configFile.error(errorMessage[0]);

		return new CompactIdMap(
				moduleInstanceMappings, parameterMappings, locationMappings,
				externalQualifierIdMap, internalQualifierIdMap,
				allModuleInstanceDescriptors, allParameters, allLocations, allQualifiers,
				enableOneToOneMapping,
				enableCaseInsensitivity,
				addTemporaryForMissingLocationAndParameters,
				enableQualifierIgnoring,
				configFile);
	}

	/**
	 * Applies each qualifierIdFunction entry to every qualifier of the region and fills both
	 * directions. Because putIfAbsent is used further down, the first function to map a qualifier
	 * or an external string wins.
	 */
	private static void createQualifierMap(final CompactIdMapSequence compactIdMapSequence,
	                                       final ConfigFile configFile,
	                                       final ErrorLog errorLog,
	                                       final RegionConfig regionConfig,
	                                       final Map<String, Qualifier> qualifiersId,
	                                       final Map<Qualifier, String> externalQualifierId)
	{
		ObjectArrayUtils.forEach(compactIdMapSequence.getQualifierIdFunction(), qualifierIdFunctionMapComplexType -> createQualifierFunctionMapFromCastor(
				regionConfig,
				qualifierIdFunctionMapComplexType,
				configFile,
				errorLog,
				externalQualifierId, qualifiersId));
	}

	/**
	 * Returns null when there are no location choice entries. Otherwise each entry adds zero or
	 * more pairs, depending on whether it is an explicit location, a pattern over a location set,
	 * or a function over a location set.
	 */
	private static Set<CompoundKey<InternalId, ExternalId>> createLocationMap(
			final CompactIdMapSequence compactIdMapSequence,
			final RegionConfig regionConfig,
			final long time,
			final ConfigFile configFile,
			final ErrorLog errorLog,
			final RegionQualifiers allQualifiers,
			final boolean qualifiersInParameters,
			RegionLocations allLocations)
	{
		if (compactIdMapSequence.getCompactIdMapSequenceChoice2Count() == 0)
			return null;
		final LocationSets locationSets = regionConfig.getLocationSets();
		// The LinkedHashSet keeps configuration order and drops repeated equal pairs. The initial
		// capacity is a fixed guess, because pattern and function entries expand to an unknown
		// number of pairs.
		final Set<CompoundKey<InternalId, ExternalId>> mappings = new LinkedHashSet<>(100);

		ObjectArrayUtils.forEach(compactIdMapSequence.getCompactIdMapSequenceChoice2(),
				compactIdMapSequenceChoice2 ->
				{
					// Exactly one of location, locationIdPattern and locationIdFunction is
					// expected on an item. Any item with neither of the first two is handled as a
					// function entry.
					final CompactIdMapSequenceChoice2Item item = compactIdMapSequenceChoice2.getCompactIdMapSequenceChoice2Item();
					if (item.getLocation() != null)
					{
						createLocationMapFromCastor(allLocations, allQualifiers, item.getLocation(), qualifiersInParameters, configFile, errorLog, mappings);
					}
					else if (item.getLocationIdPattern() != null)
					{
						createLocationPatternMapFromCastor(locationSets, allQualifiers, item.getLocationIdPattern(), qualifiersInParameters, configFile, errorLog, mappings);
					}
					else
					{
						createLocationFunctionMapFromCastor(locationSets, regionConfig, item.getLocationIdFunction(), qualifiersInParameters, configFile, errorLog, mappings, time);
					}
				}
		);
		return mappings;
	}

	/**
	 * Returns null when no moduleInstance entries exist. The set is sized by the entry count,
	 * because each entry adds at most one pair.
	 */
	private static Set<CompoundKey<InternalId, ExternalId>> createModuleInstancesMap(
			final CompactIdMapSequence compactIdMapSequence,
			final ConfigFile configFile,
			final ErrorLog errorLog,
			final RegionModuleInstanceDescriptors allModuleInstanceDescriptors)
	{
		if (compactIdMapSequence.getModuleInstanceCount() == 0)
			return null;
		final Set<CompoundKey<InternalId, ExternalId>> moduleInstanceMapping = new LinkedHashSet<>(compactIdMapSequence.getModuleInstanceCount());
		ObjectArrayUtils.forEach(compactIdMapSequence.getModuleInstance(), moduleIdMapComplexType -> createModuleInstanceMapFromCastor(moduleIdMapComplexType, configFile, allModuleInstanceDescriptors, errorLog, moduleInstanceMapping));
		return moduleInstanceMapping;
	}

	/**
	 * Resolves the internal module instance id against the region. An unknown id is a
	 * configuration error, while a repeated identical pair only logs a warning.
	 */
	private static void createModuleInstanceMapFromCastor(
			final ModuleInstanceIdMapComplexType moduleInstanceIdMapComplexType,
			final ConfigFile configFile,
			final RegionModuleInstanceDescriptors allModuleInstanceDescriptors,
			final ErrorLog errorLog,
			final Set<CompoundKey<InternalId, ExternalId>> mappings)
	{
		final InternalId internalId = new InternalId();

		final String internalModuleInstanceId = moduleInstanceIdMapComplexType.getInternal();
		final ModuleInstanceDescriptor moduleInstanceDescriptor = allModuleInstanceDescriptors.get(internalModuleInstanceId);
		// Returning after logging lets the surrounding loop go on collecting errors from later
		// entries. createFromCastor then throws.
		if (moduleInstanceDescriptor == null)
		{
			errorLog.log(String.format("ModuleInstance not exist;%s", internalModuleInstanceId));
			return;
		}
		internalId.setModuleInstanceDescriptor(moduleInstanceDescriptor);

		final ExternalId external = new ExternalId();
		external.setModuleInstanceId(moduleInstanceIdMapComplexType.getExternal());
		// Equality covers both ids of the pair, so the same internal id listed with a different
		// external id is kept as a second pair.
		final CompoundKey<InternalId, ExternalId> parameterIdCompoundKey = new CompoundKey<>(internalId, external);
		final boolean success = mappings.add(parameterIdCompoundKey);
		if (!success)
		{
			log.warn("Config.Warn: ModuleInstance mapping  listed twice. internal:%s, external: %s %n%s", moduleInstanceIdMapComplexType.getInternal(), moduleInstanceIdMapComplexType.getExternal(), configFile);
		}
	}

	/**
	 * Returns null when there are no parameter choice entries. Each item is either an explicit
	 * parameter entry or a parameter function that expands over all region parameters.
	 */
	private static Set<CompoundKey<InternalId, ExternalId>> createParametersMap(
			final CompactIdMapSequence compactIdMapSequence,
			final ConfigFile configFile,
			final ErrorLog errorLog,
			final RegionConfig regionConfig,
			final RegionParameters allParameters,
			final RegionQualifiers allQualifiers)
	{
		if (compactIdMapSequence.getCompactIdMapSequenceChoiceCount() == 0)
			return null;
		final Set<CompoundKey<InternalId, ExternalId>> mappings = new LinkedHashSet<>(compactIdMapSequence.getCompactIdMapSequenceChoiceCount());
		ObjectArrayUtils.forEach(compactIdMapSequence.getCompactIdMapSequenceChoice(),
				compactIdMapSequenceChoice ->
				{
					final CompactIdMapSequenceChoiceItem item = compactIdMapSequenceChoice.getCompactIdMapSequenceChoiceItem();
					// An item without an explicit parameter is handled as a parameter-function
					// entry.
					if (item.getParameter() != null)
						createParameterMapFromCastor(item.getParameter(), configFile, allParameters, allQualifiers, errorLog, mappings);
					else
						createParameterFunctionMapFromCastor(regionConfig, allParameters, allQualifiers, item.getParameterIdFunction(), configFile, errorLog, mappings);
				}
		);
		return mappings;
	}

	/**
	 * Stops at the first pair whose internal side has a qualifier set or whose external side has
	 * any qualifier. For example, a single pair with external qualifier "max" is enough to return
	 * true.
	 */
	private static boolean parameterMapContainsQualifiers(final Set<CompoundKey<InternalId, ExternalId>> mappings)
	{
		for (final CompoundKey<InternalId, ExternalId> mapping : mappings)
		{
			if (mapping.getKey0().getQualifierSet() != null)
				return true;
			if (mapping.getKey1().getQualifierCount() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Turns one explicit parameter entry into one pair carrying the parameter, up to five internal
	 * qualifiers, ensemble and member on each side. An unknown internal parameter is a
	 * configuration error.
	 */
	private static void createParameterMapFromCastor(
			final ParameterIdMapComplexType parameterIdMapComplexType,
			final ConfigFile configFile,
			final RegionParameters allParameters,
			final RegionQualifiers allQualifiers,
			final ErrorLog errorLog,
			final Set<CompoundKey<InternalId, ExternalId>> mappings)
	{
		final InternalId internalId = new InternalId();

		final String internalParId = parameterIdMapComplexType.getInternal();
		final Parameter internalPar = allParameters.get(internalParId);
		if (internalPar == null)
		{
			errorLog.log(String.format("Parameter not exist;%s", internalParId));
			return;
		}

		// The five optional qualifier slots are gathered in slot order, and
		// IdMapUtils.getQualifierSet turns them into the internal qualifier set.
		final String internalQualifier[] = new String[]{
				parameterIdMapComplexType.getInternalQualifier(),
				parameterIdMapComplexType.getInternalQualifier1(),
				parameterIdMapComplexType.getInternalQualifier2(),
				parameterIdMapComplexType.getInternalQualifier3(),
				parameterIdMapComplexType.getInternalQualifier4(),
		};
		final QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog, internalQualifier);

		internalId.setParameter(internalPar);
		internalId.setQualifierSet(qualifierSet);
		internalId.setEnsembleId(parameterIdMapComplexType.getInternalEnsemble());
		// Setting both member forms is reported as an error, but the index is still the one used.
		// For example, index 3 and id "m" log the error and store member id "3"; the error still
		// fails the whole load in createFromCastor.
		final boolean hasEnsembleMemberIndex = parameterIdMapComplexType.hasInternalEnsembleMemberIndex();
		final String ensembleMemberId = parameterIdMapComplexType.getInternalEnsembleMemberId();
		if (hasEnsembleMemberIndex && ensembleMemberId != null)
			errorLog.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");
		if (hasEnsembleMemberIndex)
		{
			internalId.setEnsembleMemberId(Integer.toString(parameterIdMapComplexType.getInternalEnsembleMemberIndex()));
		}
		else if (ensembleMemberId != null)
		{
			internalId.setEnsembleMemberId(ensembleMemberId);
		}

		// The external side gets the external parameter id and the five external qualifier slots
		// in slot order, followed by the same index-or-id ensemble member rule as the internal
		// side.
		final ExternalId external = new ExternalId();
		external.setParameterId(parameterIdMapComplexType.getExternal());
		final String externalQualifier[] = new String[]{
				parameterIdMapComplexType.getExternalQualifier(),
				parameterIdMapComplexType.getExternalQualifier1(),
				parameterIdMapComplexType.getExternalQualifier2(),
				parameterIdMapComplexType.getExternalQualifier3(),
				parameterIdMapComplexType.getExternalQualifier4(),
		};
		for (final String qualifierId : externalQualifier)
			external.addQualifierId(qualifierId);
		external.setEnsembleId(parameterIdMapComplexType.getExternalEnsemble());
		final boolean hasExternalEnsembleMemberIndex = parameterIdMapComplexType.hasExternalEnsembleMemberIndex();
		final String externalEnsembleMemberId = parameterIdMapComplexType.getExternalEnsembleMemberId();
		if (hasExternalEnsembleMemberIndex && externalEnsembleMemberId != null)
			errorLog.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");
		if (hasExternalEnsembleMemberIndex)
		{
			external.setEnsembleMemberId(Integer.toString(parameterIdMapComplexType.getExternalEnsembleMemberIndex()));
		}
		else if (externalEnsembleMemberId != null)
		{
			external.setEnsembleMemberId(externalEnsembleMemberId);
		}
		// A pair equal to one already collected is not added again and only produces a warning.
		final CompoundKey<InternalId, ExternalId> parameterIdCompoundKey = new CompoundKey<>(internalId, external);
		final boolean success = mappings.add(parameterIdCompoundKey);
		if (!success)
		{
			log.warn("Config.Warn: Parameter mapping  listed twice. internal:%s, ensemble member: %s: %d, external: %s, external qualifier: %s %n%s", parameterIdMapComplexType.getInternal(), parameterIdMapComplexType.getInternalEnsemble(), parameterIdMapComplexType.getInternalEnsembleMemberIndex(), parameterIdMapComplexType.getExternal(), parameterIdMapComplexType.getExternalQualifier(), configFile);
		}
	}

	/**
	 * Turns one explicit location entry into one pair. When parameters already carry qualifiers,
	 * any internal qualifiers on the location are reported and dropped, and its external
	 * qualifiers are reported and not copied.
	 */
	private static void createLocationMapFromCastor(final RegionLocations allLocations,
	                                                final RegionQualifiers allQualifiers,
	                                                final LocationIdMapComplexType locationIdMapComplexType,
	                                                final boolean qualifiersInParameters,
	                                                final ConfigFile configFile,
	                                                final ErrorLog errorLog,
	                                                final Set<CompoundKey<InternalId, ExternalId>> mappings)
	{
		final String internalLocId = locationIdMapComplexType.getInternal();
		final Location internalLoc = allLocations.get(internalLocId);
		if (internalLoc == null)
		{
			// An unknown internal location is a configuration error, and the entry is skipped.
			errorLog.log(String.format("None existing internal location id %s specified in %s", internalLocId, configFile));
			return;
		}

		final String internalQualifier[] = new String[]{
				locationIdMapComplexType.getInternalQualifier(),
				locationIdMapComplexType.getInternalQualifier1(),
				locationIdMapComplexType.getInternalQualifier2(),
				locationIdMapComplexType.getInternalQualifier3(),
				locationIdMapComplexType.getInternalQualifier4(),
		};

		// Dropping the set keeps qualifiers on only one side of each combined id. toExternal and
		// toInternal assert exactly this when they merge parameter and location ids.
		QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog, internalQualifier);
		if (qualifiersInParameters && qualifierSet != null)
		{
			errorLog.log("Don not configure qualifiers for locations and parameters");
			qualifierSet = null;
		}
		if (qualifiersInParameters &&
				(locationIdMapComplexType.getExternalQualifier() != null ||
						locationIdMapComplexType.getExternalQualifier1() != null ||
						locationIdMapComplexType.getExternalQualifier2() != null ||
						locationIdMapComplexType.getExternalQualifier3() != null ||
						locationIdMapComplexType.getExternalQualifier4() != null
				))
		{
			errorLog.log("Don not configure qualifiers for locations and parameters");
		}

		final InternalId internalId = new InternalId();
		internalId.setLocation(internalLoc);
		internalId.setQualifierSet(qualifierSet);

		final ExternalId externalId = new ExternalId();
		externalId.setLocationId(locationIdMapComplexType.getExternal());
		// External location qualifiers are copied only when no parameter pair has qualifiers,
		// which matches the error reported above.
		if (!qualifiersInParameters)
		{
			externalId.addQualifierId(locationIdMapComplexType.getExternalQualifier());
			externalId.addQualifierId(locationIdMapComplexType.getExternalQualifier1());
			externalId.addQualifierId(locationIdMapComplexType.getExternalQualifier2());
			externalId.addQualifierId(locationIdMapComplexType.getExternalQualifier3());
			externalId.addQualifierId(locationIdMapComplexType.getExternalQualifier4());
		}

		// Repeated identical pairs are dropped and only logged as a warning.
		final CompoundKey<InternalId, ExternalId> locationIdCompoundKey = new CompoundKey<>(internalId, externalId);
		final boolean success = mappings.add(locationIdCompoundKey);
		if (!success)
		{
			log.warn("Config.Warn: Location mapping listed twice in id map %s : internal: %s, external: %s%n%s",
					configFile.getBareName(), locationIdMapComplexType.getInternal(), locationIdMapComplexType.getExternal(),
					configFile);
		}
	}

	/**
	 * Maps every location of an internal location set whose id fits a one-star pattern to an
	 * external id built from a second one-star pattern. The text matched by the star is carried
	 * over unchanged.
	 */
	private static void createLocationPatternMapFromCastor(final LocationSets allLocationSets,
	                                                       final RegionQualifiers allQualifiers,
	                                                       final LocationIdPatternMapComplexType locationIdPatternMap,
	                                                       final boolean qualifiersInParameters,
	                                                       final ConfigFile configFile,
	                                                       final ErrorLog errorLog,
	                                                       final Set<CompoundKey<InternalId, ExternalId>> mappings)
	{
		final String internalLocationSetId = locationIdPatternMap.getInternalLocationSet();
		final LocationSet internalLocationSet = allLocationSets.get(internalLocationSetId);
		if (internalLocationSet == null)
		{
			errorLog.log(String.format("Location set  \"%s\" not found", internalLocationSetId));
			return;
		}
		final String internalLocationIdPattern = locationIdPatternMap.getInternalLocationPattern();
		// The pattern must hold exactly one star. For example, "H-*-*" is rejected and "H-*" is
		// accepted.
		if (CharArrayUtils.count(internalLocationIdPattern.toCharArray(), '*') != 1)
		{
			errorLog.log(String.format("Use exactly one * in the internal location id pattern '%s' in id map %s%n%s",
					internalLocationIdPattern, configFile.getBareName(), configFile));
			return;
		}
		// For example, "H-*" splits into the prefix "H-" and an empty suffix.
		final String internalLocIdPre = TextUtils.leftFrom(internalLocationIdPattern, '*');
		final String internalLocIdPost = TextUtils.rightFrom(internalLocationIdPattern, '*');

		final String internalQualifier[] = new String[]{
				locationIdPatternMap.getInternalQualifier(),
				locationIdPatternMap.getInternalQualifier1(),
				locationIdPatternMap.getInternalQualifier2(),
				locationIdPatternMap.getInternalQualifier3(),
				locationIdPatternMap.getInternalQualifier4(),
		};
		QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog, internalQualifier);
		if (qualifiersInParameters && qualifierSet != null)
		{
			errorLog.log("Don not configure qualifiers for locations and parameters");
			qualifierSet = null;
		}
		if (qualifiersInParameters &&
				(locationIdPatternMap.getExternalQualifier() != null ||
						locationIdPatternMap.getExternalQualifier1() != null ||
						locationIdPatternMap.getExternalQualifier2() != null ||
						locationIdPatternMap.getExternalQualifier3() != null ||
						locationIdPatternMap.getExternalQualifier4() != null
				))
		{
			errorLog.log("Don not configure qualifiers for locations and parameters");
		}

		// The external pattern is checked only after the qualifier checks, so qualifier errors are
		// still logged when the pattern is invalid.
		final String externalLocationIdPattern = locationIdPatternMap.getExternalLocationPattern();
		if (CharArrayUtils.count(externalLocationIdPattern.toCharArray(), '*') != 1)
		{
			errorLog.log(String.format("Use exactly one * in the external location id pattern '%s' in id map %s%n%s",
					externalLocationIdPattern, configFile.getBareName(), configFile));
			return;
		}
		final String externalLocIdPre = TextUtils.leftFrom(externalLocationIdPattern, '*');
		final String externalLocIdPost = TextUtils.rightFrom(externalLocationIdPattern, '*');

		// qualifierSet may be reassigned above, so an effectively final copy is made for the
		// lambda.
		final QualifierSet qualifierSet1 = qualifierSet;
		internalLocationSet.forEach(location -> createLocationPatternMapFromCastor(locationIdPatternMap, qualifiersInParameters, configFile, mappings,
				internalLocIdPre, internalLocIdPost, externalLocIdPre, externalLocIdPost, qualifierSet1, location));
	}

	/**
	 * Produces the pair for one location of the set, or nothing when its id does not fit the
	 * internal pattern. Any qualifier problems were already reported by the caller.
	 */
	private static void createLocationPatternMapFromCastor(final LocationIdPatternMapComplexType locationIdPatternMap,
	                                                       final boolean qualifiersInParameters,
	                                                       final ConfigFile configFile,
	                                                       final Set<CompoundKey<InternalId, ExternalId>> mappings,
	                                                       final String internalLocIdPre,
	                                                       final String internalLocIdPost,
	                                                       final String externalLocIdPre,
	                                                       final String externalLocIdPost,
	                                                       final QualifierSet qualifierSet,
	                                                       final Location location
	)
	{
		final String internalLocationId = location.getId();
		// An empty prefix or suffix matches every id.
		if (!internalLocIdPre.isEmpty() && !internalLocationId.startsWith(internalLocIdPre))
			return;
		if (!internalLocIdPost.isEmpty() && !internalLocationId.endsWith(internalLocIdPost))
			return;
		// This rejects ids where prefix and suffix would overlap. For example, pattern "AB*BC" and
		// id "ABC" pass both checks above, but 3 is less than 4, so the id is skipped and the
		// substring below cannot get a negative range.
		if (internalLocationId.length() < internalLocIdPre.length() + internalLocIdPost.length())
			return;

		final InternalId internalId = new InternalId();
		internalId.setLocation(location);
		internalId.setQualifierSet(qualifierSet);

		final ExternalId externalId = new ExternalId();
		// Example: internal pattern "H-*", external pattern "EXT_*_Q" and location "H-1001" give
		// the part "1001" and the external location "EXT_1001_Q".
		final String patternPart = internalLocationId.substring(internalLocIdPre.length(), internalLocationId.length() - internalLocIdPost.length());
		externalId.setLocationId(String.format("%s%s%s", externalLocIdPre, patternPart, externalLocIdPost));
		if (!qualifiersInParameters)
		{
			externalId.addQualifierId(locationIdPatternMap.getExternalQualifier());
			externalId.addQualifierId(locationIdPatternMap.getExternalQualifier1());
			externalId.addQualifierId(locationIdPatternMap.getExternalQualifier2());
			externalId.addQualifierId(locationIdPatternMap.getExternalQualifier3());
			externalId.addQualifierId(locationIdPatternMap.getExternalQualifier4());
		}

		// A second pattern entry covering the same location with the same result only logs a
		// warning.
		final CompoundKey<InternalId, ExternalId> locationIdCompoundKey = new CompoundKey<>(internalId, externalId);
		final boolean success = mappings.add(locationIdCompoundKey);
		if (!success)
		{
			log.warn("Config.Warn: Location mapping listed twice in id map %s : internal: %s, external: %s%n%s",
					configFile.getBareName(), internalLocationId, externalId,
					configFile);
		}
	}

	/**
	 * Resolves the location set, the internal qualifiers and an optional lookup attribute, and
	 * builds the location and qualifier functions once. It then evaluates them for every location
	 * of the set at the given time.
	 */
	private static void createLocationFunctionMapFromCastor(final LocationSets allLocationSets,
	                                                        final RegionConfig regionConfig,
	                                                        final LocationIdFunctionMapComplexType item,
	                                                        final boolean qualifiersInParameters,
	                                                        final ConfigFile configFile,
	                                                        final ErrorLog errorLog,
	                                                        final Set<CompoundKey<InternalId, ExternalId>> mappings,
	                                                        final long time)
	{
		final String internalLocationSetId = item.getInternalLocationSet();
		final LocationSet internalLocationSet = allLocationSets.get(internalLocationSetId);
		if (internalLocationSet == null)
		{
			errorLog.log(String.format("Location set %s not found", internalLocationSetId));
			return;
		}
		final RegionQualifiers allQualifiers = regionConfig.getQualifiers();
		final String internalQualifier[] = new String[]{
				item.getInternalQualifier(),
				item.getInternalQualifier1(),
				item.getInternalQualifier2(),
				item.getInternalQualifier3(),
				item.getInternalQualifier4(),
		};
		QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog, internalQualifier);
		if (qualifiersInParameters && qualifierSet != null)
		{
			errorLog.log("Don not configure qualifiers for locations and parameters");
			qualifierSet = null;
		}
		if (qualifiersInParameters &&
				(item.getExternalQualifierFunction() != null ||
						item.getExternalQualifierFunction1() != null ||
						item.getExternalQualifierFunction2() != null ||
						item.getExternalQualifierFunction3() != null ||
						item.getExternalQualifierFunction4() != null
				))
		{
			errorLog.log("Don not configure qualifiers for locations and parameters");
		}

		// NONE means that no lookup is configured. Null means that the lookup configuration is
		// wrong, and the error was already logged.
		final AttributeDef lookupAttributeDef = getLookAttributeDef(regionConfig, item, errorLog);
		if (lookupAttributeDef == null)
			return;

		// When the location function cannot be built, the whole entry is skipped.
		final TextAttributeFunction locationIdFunction = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, item.getExternalLocationFunction(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		if (locationIdFunction.isError())
			return;

		// All five qualifier functions are built whether or not their slots are configured. add
		// reads them only when parameters carry no qualifiers.
		final TextAttributeFunction qualifierIdFunction0 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, item.getExternalQualifierFunction(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		final TextAttributeFunction qualifierIdFunction1 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, item.getExternalQualifierFunction1(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		final TextAttributeFunction qualifierIdFunction2 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, item.getExternalQualifierFunction2(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		final TextAttributeFunction qualifierIdFunction3 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, item.getExternalQualifierFunction3(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		final TextAttributeFunction qualifierIdFunction4 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, item.getExternalQualifierFunction4(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});

		// An effectively final copy of the possibly cleared qualifier set, for use in the lambda.
		final QualifierSet qualifierSet1 = qualifierSet;
		internalLocationSet.forEach(location -> createLocationFunctionMapFromCastor(qualifiersInParameters, errorLog, mappings, time, internalLocationSet, locationIdFunction, lookupAttributeDef, item.getExternalLocationFunctionLookupText(), qualifierIdFunction0, qualifierIdFunction1, qualifierIdFunction2,
					qualifierIdFunction3, qualifierIdFunction4, qualifierSet1, location));
	}

	/**
	 * Has three outcomes: AttributeDef.NONE when neither lookup setting is present, the attribute
	 * definition when its id is known, and null after logging an error for lookup text without an
	 * attribute id or for an unknown attribute id.
	 */
	private static AttributeDef getLookAttributeDef(final RegionConfig regionConfig, final LocationIdFunctionMapComplexType item, final ErrorLog errorLog)
	{
		final String externalLocationFunctionLookupAttributeId = item.getExternalLocationFunctionLookupAttributeId();
		if (externalLocationFunctionLookupAttributeId == null)
		{
			if (item.getExternalLocationFunctionLookupText() == null)
				return AttributeDef.NONE;
			errorLog.log("Don not configure externalLocationFunctionLookupText without externalLocationFunctionLookupAttributeId");
			return null;
		}
		final AttributeDef lookAttributeDef = regionConfig.getAttributeDefs().get(externalLocationFunctionLookupAttributeId);
		if (lookAttributeDef != null)
			return lookAttributeDef;
		errorLog.log(String.format("Unknown attribute id %s specified for externalLocationFunctionLookupAttributeId", externalLocationFunctionLookupAttributeId));
		return null;
	}

	/**
	 * Chooses one of three modes for a location: pick a single value by the lookup attribute, add
	 * one pair per value of a multi-valued function, or add the single function value.
	 */
	private static void createLocationFunctionMapFromCastor(final boolean qualifiersInParameters,
	                                                        final ErrorLog errorLog,
	                                                        final Set<CompoundKey<InternalId, ExternalId>> mappings,
	                                                        final long time,
	                                                        final LocationSet locationSet,
	                                                        final TextAttributeFunction locationIdFunction,
	                                                        final AttributeDef lookupAttributeDef,
	                                                        final String lookupText,
	                                                        final TextAttributeFunction qualifierIdFunction0,
	                                                        final TextAttributeFunction qualifierIdFunction1,
	                                                        final TextAttributeFunction qualifierIdFunction2,
	                                                        final TextAttributeFunction qualifierIdFunction3,
	                                                        final TextAttributeFunction qualifierIdFunction4,
	                                                        final QualifierSet qualifierSet,
	                                                        final Location location)
	{
		final int valueCount = locationIdFunction.getValueCount(location, time);
		// In lookup mode, the position of lookupText among the attribute's values selects which
		// function value becomes the external id. For example, function values [A, B, C],
		// attribute values [x, y, z] and lookup text "y" give index 1, so the result is B. If the
		// text is absent, the location is skipped without an error.
		if (lookupAttributeDef != AttributeDef.NONE)
		{
			final Attributes attributes = location.getAttributes(time);
			// The two value lists must line up one to one, otherwise the index could point past
			// the function's values.
			if (attributes.getValueCount(lookupAttributeDef) != valueCount)
			{
				errorLog.log(String.format("Number of values should be equal for externalLocationIdFunction and lookup attribute, %s  for location %s in location set %s", //
						locationIdFunction, location.getId(), locationSet.getId()));
				return;
			}
			final int lookupIndex = attributes.indexOfText(TaskRunDescriptor.NONE, lookupAttributeDef, lookupText);
			if (lookupIndex == -1)
				return;
			add(qualifiersInParameters, mappings, time, qualifierSet, qualifierIdFunction0, qualifierIdFunction1, qualifierIdFunction2, qualifierIdFunction3, qualifierIdFunction4, location, locationIdFunction.getText(location, time, lookupIndex));
			return;
		}
		// Each value gives its own pair for the same internal location. For example, values [A, B]
		// give two external ids. Blank values are not filtered in this branch.
		if (valueCount > 1)
		{
			for (int valueIndex = 0; valueIndex < valueCount; valueIndex++)
			{
				add(qualifiersInParameters, mappings, time, qualifierSet, qualifierIdFunction0, qualifierIdFunction1, qualifierIdFunction2, qualifierIdFunction3, qualifierIdFunction4, location, locationIdFunction.getText(location, time, valueIndex));
			}
			return;
		}
		// A blank single value skips the location. It is a configuration error only when the
		// function has fewer than two time entries for the location; otherwise it is just logged
		// at debug level.
		final String locationIdString = locationIdFunction.getText(location, time);
		if (TextUtils.trimToNull(locationIdString) == null) //if no value skip
		{
			if (locationIdFunction.getTimeCount(location) < 2)
				errorLog.log(String.format("Function %s not available for location %s in location set %s%nremove location from location set or complete missing attribute value", locationIdFunction, location.getId(), locationSet.getId()));
			else if (log.isDebugEnabled())
				log.debug("Function %s not available for location %s and time %s", locationIdFunction, location.getId(), new Date(time));
			return;
		}
		add(qualifiersInParameters, mappings, time, qualifierSet, qualifierIdFunction0, qualifierIdFunction1, qualifierIdFunction2, qualifierIdFunction3, qualifierIdFunction4, location, locationIdString);
	}

	/**
	 * Builds one location pair with the given external location id. External qualifiers come from
	 * the five functions only when parameters carry none. A repeated pair is dropped silently,
	 * with no warning, unlike the explicit and pattern entries.
	 */
	private static void add(final boolean qualifiersInParameters,
	                        final Set<CompoundKey<InternalId, ExternalId>> mappings,
	                        final long time,
	                        final QualifierSet qualifierSet,
	                        final TextAttributeFunction qualifierIdFunction0,
	                        final TextAttributeFunction qualifierIdFunction1,
	                        final TextAttributeFunction qualifierIdFunction2,
	                        final TextAttributeFunction qualifierIdFunction3,
	                        final TextAttributeFunction qualifierIdFunction4,
	                        final Location location,
	                        final String locationIdString)
	{
		final InternalId internalId = new InternalId();
		internalId.setLocation(location);
		internalId.setQualifierSet(qualifierSet);

		final ExternalId externalId = new ExternalId();
		externalId.setLocationId(locationIdString);
		if (!qualifiersInParameters)
		{
			externalId.addQualifierId(qualifierIdFunction0.getText(location, time));
			externalId.addQualifierId(qualifierIdFunction1.getText(location, time));
			externalId.addQualifierId(qualifierIdFunction2.getText(location, time));
			externalId.addQualifierId(qualifierIdFunction3.getText(location, time));
			externalId.addQualifierId(qualifierIdFunction4.getText(location, time));
		}

		final CompoundKey<InternalId, ExternalId> compoundKey = new CompoundKey<>(internalId, externalId);
		mappings.add(compoundKey);
	}

	/**
	 * Applies one parameter function to every parameter of the region. Each pair shares the same
	 * configured internal qualifier set, and its external qualifiers come from the five qualifier
	 * functions.
	 */
	private static void createParameterFunctionMapFromCastor(final RegionConfig regionConfig,
	                                                         final Parameters allParameters,
	                                                         final RegionQualifiers allQualifiers,
	                                                         final ParameterIdFunctionMapComplexType parameterIdFunctionMapComplexType,
	                                                         final ConfigFile configFile,
	                                                         final ErrorLog errorLog,
	                                                         final Set<CompoundKey<InternalId, ExternalId>> mappings)
	{
		final String internalQualifier[] = new String[]{
				parameterIdFunctionMapComplexType.getInternalQualifier(),
				parameterIdFunctionMapComplexType.getInternalQualifier1(),
				parameterIdFunctionMapComplexType.getInternalQualifier2(),
				parameterIdFunctionMapComplexType.getInternalQualifier3(),
				parameterIdFunctionMapComplexType.getInternalQualifier4(),
		};
		final QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog, internalQualifier);

		final TextAttributeFunction parameterIdFunction = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterIdFunctionMapComplexType.getExternalParameterFunction(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		// When the parameter function cannot be built, the whole entry is skipped.
		if (parameterIdFunction.isError())
			return;
		final TextAttributeFunction qualifierIdFunction0 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterIdFunctionMapComplexType.getExternalQualifierFunction(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		final TextAttributeFunction qualifierIdFunction1 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterIdFunctionMapComplexType.getExternalQualifierFunction1(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		final TextAttributeFunction qualifierIdFunction2 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterIdFunctionMapComplexType.getExternalQualifierFunction2(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		final TextAttributeFunction qualifierIdFunction3 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterIdFunctionMapComplexType.getExternalQualifierFunction3(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		final TextAttributeFunction qualifierIdFunction4 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterIdFunctionMapComplexType.getExternalQualifierFunction4(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});

		allParameters.forEach(parameter -> createParameterFunctionMapFromCastor(mappings, qualifierSet, parameterIdFunction, qualifierIdFunction0, qualifierIdFunction1, qualifierIdFunction2,
				qualifierIdFunction3, qualifierIdFunction4, parameter));
	}

	/**
	 * Adds one pair for each value of the function for this parameter, in value order. A blank
	 * value ends processing of this parameter, so values after it are not mapped.
	 */
	private static void createParameterFunctionMapFromCastor(final Set<CompoundKey<InternalId, ExternalId>> mappings,
	                                                         final QualifierSet qualifierSet,
	                                                         final TextAttributeFunction parameterIdFunction,
	                                                         final TextAttributeFunction qualifierIdFunction0,
	                                                         final TextAttributeFunction qualifierIdFunction1,
	                                                         final TextAttributeFunction qualifierIdFunction2,
	                                                         final TextAttributeFunction qualifierIdFunction3,
	                                                         final TextAttributeFunction qualifierIdFunction4,
	                                                         final Parameter parameter)
	{
		final int valueCount = parameterIdFunction.getValueCount(parameter);
		for (int i = 0; i < valueCount; i++)
		{
			final String parameterIdString = parameterIdFunction.getText(parameter, i);
			if (TextUtils.trimToNull(parameterIdString) == null)
				return;

			final InternalId internalId = new InternalId();
			internalId.setParameter(parameter);
			internalId.setQualifierSet(qualifierSet);

			final ExternalId externalId = new ExternalId();
			externalId.setParameterId(parameterIdString);
			// Unlike location functions, external qualifiers are always added here, even when they
			// are empty or unconfigured.
			externalId.addQualifierId(qualifierIdFunction0.getText(parameter));
			externalId.addQualifierId(qualifierIdFunction1.getText(parameter));
			externalId.addQualifierId(qualifierIdFunction2.getText(parameter));
			externalId.addQualifierId(qualifierIdFunction3.getText(parameter));
			externalId.addQualifierId(qualifierIdFunction4.getText(parameter));

			final CompoundKey<InternalId, ExternalId> compoundKey = new CompoundKey<>(internalId, externalId);
			mappings.add(compoundKey);
		}
	}

	/**
	 * Builds one qualifier function and evaluates it for every qualifier of the region. When the
	 * function cannot be built, this entry adds nothing.
	 */
	private static void createQualifierFunctionMapFromCastor(
			final RegionConfig regionConfig,
			final QualifierIdFunctionMapComplexType qualifierIdFunctionMapComplexType,
			final ConfigFile configFile,
			final ErrorLog errorLog,
			final Map<Qualifier, String> qualifierExternalId,
			final Map<String, Qualifier> qualifierInternalId)
	{
		final TextAttributeFunction qualifierIdFunction = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, qualifierIdFunctionMapComplexType.getExternalQualifierFunction(), configFile, "id map %1$s", new Object[]{configFile.getBareName()});
		if (qualifierIdFunction.isError())
			return;

		regionConfig.getQualifiers().forEach(qualifier -> createQualifierFunctionMapFromCastor(configFile, qualifierExternalId, qualifierInternalId, qualifierIdFunction, qualifier));
	}

	/**
	 * Records both directions for one qualifier, keeping the first mapping seen in each direction.
	 * For example, if q1 and q2 both give "MAX", both map to "MAX", but "MAX" maps back only to q1
	 * and the clash is logged at debug level.
	 */
	private static void createQualifierFunctionMapFromCastor(final ConfigFile configFile, final Map<Qualifier, String> qualifierExternalId,
	                                                         final Map<String, Qualifier> qualifierInternalId,
	                                                         final TextAttributeFunction qualifierIdFunction,
	                                                         final Qualifier qualifier)
	{
		final String qualifierIdString = qualifierIdFunction.getText(qualifier);
		// A qualifier for which the function yields no text is simply left unmapped.
		if (TextUtils.trimToNull(qualifierIdString) == null) //if no value skip
			return;
		final String externalQualifierIdPrevious = qualifierExternalId.putIfAbsent(qualifier, qualifierIdString);
		if (externalQualifierIdPrevious != null)
			log.debug("Duplicate internal qualifier %s for external qualifiers %s and %s for function %s%n%s", qualifier, qualifierIdString, externalQualifierIdPrevious, qualifierIdFunction, configFile);
		final Qualifier internalQualifierIdPrevious = qualifierInternalId.putIfAbsent(qualifierIdString, qualifier);
		if (internalQualifierIdPrevious == null)
			return;
		log.debug("Duplicate external qualifier %s for internal qualifiers %s and %s for function %s%n%s", qualifierIdString, qualifier, internalQualifierIdPrevious, qualifierIdFunction, configFile);
	}

	/**
	 * Turns the collected pair sets into lookup maps. The asserts require each input to be null or
	 * non-empty, and the two qualifier maps to be present or absent together.
	 */
	private CompactIdMap(
			final Set<CompoundKey<InternalId, ExternalId>> mapModuleInstanceIds,
			final Set<CompoundKey<InternalId, ExternalId>> moduleParameterIds,
			final Set<CompoundKey<InternalId, ExternalId>> moduleLocationIds,
			final Map<Qualifier, String> toExternalQualifierMap,
			final Map<String, Qualifier> toInternalQualifierMap,
			final RegionModuleInstanceDescriptors allModuleInstanceDescriptors,
			final RegionParameters allParameters,
			final RegionLocations allLocations,
			final RegionQualifiers allQualifiers,
			final boolean enableOneToOneMapping,
			final boolean enableCaseInsensitivity,
			final boolean addTemporaryForMissingLocationAndParameters,
			final boolean enableQualifierIgnoring,
			final ConfigFile configFile)
	{
		assert configFile != null;
		assert mapModuleInstanceIds == null || !mapModuleInstanceIds.isEmpty();
		assert moduleParameterIds == null || !moduleParameterIds.isEmpty();
		assert moduleLocationIds == null || !moduleLocationIds.isEmpty();
		assert toExternalQualifierMap == null || !toExternalQualifierMap.isEmpty();
		assert toInternalQualifierMap == null || !toInternalQualifierMap.isEmpty();
		assert (toInternalQualifierMap == null) == (toExternalQualifierMap == null);

		this.allModuleInstanceDescriptors = allModuleInstanceDescriptors;
		this.allLocations = allLocations;
		this.allParameters = allParameters;
		this.allQualifiers = allQualifiers;
		this.enableOneToOneMapping = enableOneToOneMapping;
		this.addTemporaryForMissingLocationAndParameters = addTemporaryForMissingLocationAndParameters;
		this.enableCaseInsensitivity = enableCaseInsensitivity;

		// A null set means that no entries of that kind were configured. Both lookup maps then
		// stay null, and the mapping methods use their fallback path.
		if (moduleLocationIds == null)
		{
			toExternalLocationIdMap = null;
			toInternalLocationIdMap = null;
		}
		else
		{
			// Sizing by ceil(size / 0.75) lets a HashMap with the default load factor hold that
			// many keys without rehashing. For example, 300 pairs give a requested capacity of
			// 400.
			toExternalLocationIdMap = new HashMap<>(MathUtils.ceil(moduleLocationIds.size() / 0.75));
			toInternalLocationIdMap = new HashMap<>(MathUtils.ceil(moduleLocationIds.size() / 0.75));
			// IdMapUtils.buildMaps fills both directions from the same pairs, so the forward and
			// reverse maps always describe the same set of mappings.
			IdMapUtils.buildMaps(moduleLocationIds, toExternalLocationIdMap, toInternalLocationIdMap, enableCaseInsensitivity, enableQualifierIgnoring);
		}
		if (mapModuleInstanceIds == null)
		{
			toExternalModuleInstanceIdMap = null;
			toInternalModuleInstanceIdMap = null;
		}
		else
		{
			toExternalModuleInstanceIdMap = new HashMap<>(MathUtils.ceil(mapModuleInstanceIds.size() / 0.75));
			toInternalModuleInstanceIdMap = new HashMap<>(MathUtils.ceil(mapModuleInstanceIds.size() / 0.75));
			IdMapUtils.buildMaps(mapModuleInstanceIds, toExternalModuleInstanceIdMap, toInternalModuleInstanceIdMap, enableCaseInsensitivity, enableQualifierIgnoring);
		}
		if (moduleParameterIds == null)
		{
			toExternalParameterIdMap = null;
			toInternalParameterIdMap = null;
		}
		else
		{
			toExternalParameterIdMap = new HashMap<>(MathUtils.ceil(moduleParameterIds.size() / 0.75));
			toInternalParameterIdMap = new HashMap<>(MathUtils.ceil(moduleParameterIds.size() / 0.75));
			IdMapUtils.buildMaps(moduleParameterIds, toExternalParameterIdMap, toInternalParameterIdMap, enableCaseInsensitivity, enableQualifierIgnoring);
		}
		this.toExternalQualifierIdMap = toExternalQualifierMap;
		this.toInternalQualifierIdMap = toInternalQualifierMap;

		// These are computed after all maps are final, so each flag matches the map it goes with.
		this.toExternalModuleInstanceIdIgnoreFlags = IdMapUtils.getToExternalIgnoreFlags(toExternalModuleInstanceIdMap);
		this.toInternalModuleInstanceIdIgnoreFlags = IdMapUtils.getToInternalIgnoreFlags(toInternalModuleInstanceIdMap);
		this.toExternalParameterIdIgnoreFlags = IdMapUtils.getToExternalIgnoreFlags(toExternalParameterIdMap);
		this.toInternalParameterIdIgnoreFlags = IdMapUtils.getToInternalIgnoreFlags(toInternalParameterIdMap);
		this.toExternalLocationIdIgnoreFlags = IdMapUtils.getToExternalIgnoreFlags(toExternalLocationIdMap);
		this.toInternalLocationIdIgnoreFlags = IdMapUtils.getToInternalIgnoreFlags(toInternalLocationIdMap);

		this.configFile = configFile;
	}

	@Override
	public ConfigFile getConfigFile()
	{
		return configFile;
	}

	/**
	 * Clears the output and then resolves, in order, the qualifier function, module instance,
	 * parameter and location mapping. A failure in a required step leaves the output empty and
	 * runs validate. Otherwise one external id is written per external location and external
	 * parameter, with qualifiers and ensemble filled in afterwards.
	 */
	@Override
	public void toExternal(final InternalId internalId, final ExternalIds externalIds)
	{
		Arguments.require.notNull(internalId).notNull(externalIds);

		// Clearing first ensures that every early return leaves an empty result, not leftovers
		// from an earlier call.
		externalIds.clear();
		final Buffers buffers = THREAD_LOCAL.get();
		// The result is null both when no qualifier function is configured and when some qualifier
		// has no translation. Only the second case stops the mapping here.
		final String[] qualifiersId = getQualifierFunctionMapping(internalId.getQualifierSet());
		if (qualifiersId == null && toExternalQualifierIdMap != null) //if not mapped and qualified is configured -> ignore
		{
			validate(internalId);
			return;
		}
		final ExternalIds externalInstances = toExternalModuleInstanceIds(internalId, buffers);
		// A miss is tolerated only when the id carries ModuleInstanceDescriptor.NONE.
		if (externalInstances == null && internalId.getModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE)
		{
			validate(internalId);
			return;
		}
		// A miss is tolerated only for Parameter.NONE. In that case externalParameters stays null
		// and each output id is built from the location alone.
		final ExternalIds externalParameters = toExternalParameterIds(internalId, buffers);
		if (externalParameters == null && internalId.getParameter() != Parameter.NONE)
		{
			validate(internalId);
			return;
		}
		// A location result is always required.
		final ExternalIds externalLocations = toExternalLocationIds(internalId, buffers);
		if (externalLocations == null)
		{
			validate(internalId);
			return;
		}
		// One output id is produced per external location and external parameter.
		for (int locationIndex = 0, locationCount = externalLocations.size(); locationIndex < locationCount; locationIndex++)
		{
			final ExternalId fromExternalLocationId = externalLocations.get(locationIndex);
			// Marks where this location's output begins, so the loop below post-processes only the
			// ids just added.
			final int firstIndex = externalIds.size();
			if (externalParameters != null)
				for (int parameterIndex = 0, parameterCount = externalParameters.size(); parameterIndex < parameterCount; parameterIndex++)
				{
					final ExternalId fromExternalParameterId = externalParameters.get(parameterIndex);
					// Starts from the parameter's external id and overwrites its location.
					// Location qualifiers are taken only when present, and the configuration
					// checks in the location builders ensure that the parameter side then has
					// none.
					final ExternalId toExternalId = externalIds.add();
					toExternalId.copyFrom(fromExternalParameterId);
					toExternalId.setLocationId(fromExternalLocationId.getLocationId());
					if (fromExternalLocationId.getQualifierCount() > 0)
					{
						assert fromExternalParameterId.getQualifierCount() == 0;
						toExternalId.copyQualifiersFrom(fromExternalLocationId);
					}
				}
			else
			{
				externalIds.add().copyFrom(fromExternalLocationId);
			}
			// Fills in the gaps on each new id. With no qualifiers yet, one-to-one qualifiers are
			// derived from the internal id, and missing ensemble and member ids are inherited from
			// the internal id.
			for (int idIndex = firstIndex, idCount = externalIds.size(); idIndex < idCount; idIndex++)
			{
				final ExternalId toExternalId = externalIds.get(idIndex);
				if (toExternalId.getQualifierCount() == 0)
					IdMapUtils.toOneToOneExternalQualifiers(internalId, toExternalId);
				if (toExternalId.getEnsembleId() == null)
					toExternalId.setEnsembleId(internalId.getEnsembleId());
				if (toExternalId.getEnsembleMemberId() == null)
					toExternalId.setEnsembleMemberId(internalId.getEnsembleMemberId());
				// Function-mapped qualifiers replace whatever is there. For example, internal
				// qualifiers {q1, q2} with q1→"A" and q2→"B" give [A, B], and QualifierSet.NONE
				// clears all qualifiers. Without a qualifier function, a lone "none" qualifier is
				// removed.
				if (qualifiersId != null)
				{
					toExternalId.clearQualifiers();
					for (final String qualifier : qualifiersId)
						toExternalId.addQualifierId(qualifier);
				}
				else if (toExternalId.getQualifierCount() == 1 && toExternalId.getQualifierId(0).equals("none"))
					toExternalId.clearQualifiers();
			}
		}
		if (!externalIds.isEmpty())
			log.debug("%s was mapped to %s by using compact id mapping", internalId, externalIds);
	}

	/**
	 * Runs after a failed mapping. It checks by identity that the id's parameter, or its location
	 * when there is no parameter, is the instance held by this map's region collections, and
	 * throws IllegalArgumentException otherwise. A miss caused by objects from another region
	 * configuration is therefore reported, not silently returned as no result.
	 */
	private void validate(final InternalId internalId)
	{
		final Parameter parameter = internalId.getParameter();
		if (parameter == null || parameter == Parameter.NONE)
		{
			final Location location = internalId.getLocation();
			if (location != null)
			{
				if (allLocations.get(location.getId()) != location)
					throw new IllegalArgumentException("Specified location instance belongs to other region config instance than id map belongs to");
			}
		}
		else
		{
			if (allParameters.get(parameter.getId()) != parameter)
				throw new IllegalArgumentException("Specified parameter instance belongs to other region config instance than id map belongs to");
		}
	}

	/**
	 * Translates the external qualifiers into an internal qualifier set. It returns null when no
	 * qualifier function is configured or when any qualifier is untranslatable, and NONE when the
	 * id has no qualifiers.
	 */
	private QualifierSet getQualifierFunctionMapping(final ExternalId externalId)
	{
		if (toInternalQualifierIdMap == null)
			return null;
		if (externalId.getQualifierCount() == 0)
			return QualifierSet.NONE;
		final Qualifier[] qualifiers = Qualifier.clasz.newArrayFromMapped(externalId::getQualifierId,
				externalId.getQualifierCount(), toInternalQualifierIdMap::get);
		// A shorter array than the qualifier count is treated as at least one qualifier without a
		// translation.
		if (qualifiers.length != externalId.getQualifierCount())
			return null;
		return allQualifiers.getQualifierSet(qualifiers);
	}

	/**
	 * Reverse of the method above: null when no qualifier function is configured or any qualifier
	 * lacks a translation, an empty array for QualifierSet.NONE, and otherwise the external
	 * strings in set order.
	 */
	private String[] getQualifierFunctionMapping(final QualifierSet qualifierSet)
	{
		if (toExternalQualifierIdMap == null)
			return null;
		if (qualifierSet == QualifierSet.NONE)
			return Clasz.strings.emptyArray();
		final String[] result = Clasz.strings.newArray(qualifierSet.size());
		for (int i = 0; i < result.length; i++)
		{
			final String mappedQualifierId = toExternalQualifierIdMap.get(qualifierSet.get(i));
			if (mappedQualifierId == null)
				return null;
			result[i] = mappedQualifierId;
		}
		return result;
	}

	/**
	 * Returns the configured external module instance ids, or a single pass-through id taken from
	 * the descriptor. It returns null only when a configured map has no match and one-to-one
	 * mapping is off.
	 */
	private ExternalIds toExternalModuleInstanceIds(
			final InternalId internalId,
			final Buffers buffers)
	{
		// With no module instance map, or no descriptor on the id, the pass-through below is used
		// regardless of enableOneToOneMapping.
		if (toExternalModuleInstanceIdMap != null && internalId.getModuleInstanceDescriptor() != null)
		{
			final ExternalIds externalInstances = IdMapUtils.toExternal(
					toExternalModuleInstanceIdMap,
					internalId,
					buffers.internalId,
					IdMapUtils.IgnoreParLoc.LOC,
					toExternalModuleInstanceIdIgnoreFlags);
			if (externalInstances != null)
				return externalInstances;
			if (!enableOneToOneMapping)
				return null;
		}

		// The returned list is this thread's buffer, so it is only valid until the next call on
		// the same thread. toExternal copies from it before returning.
		final ExternalIds externalInstances = buffers.moduleInstanceExternalIds;
		externalInstances.clear();
		final ExternalId externalId = externalInstances.add();
		if (internalId.getModuleInstanceDescriptor() != null)
			externalId.setModuleInstanceId(internalId.getModuleInstanceDescriptor().getId());
		return externalInstances;
	}

	/**
	 * Same shape as the module instance case, for parameters. A null parameter yields one id with
	 * no parameter id set.
	 */
	private ExternalIds toExternalParameterIds(
			final InternalId internalId,
			final Buffers buffers)
	{
		if (toExternalParameterIdMap != null && internalId.getParameter() != null)
		{
			final ExternalIds externalParameters = IdMapUtils.toExternal(
					toExternalParameterIdMap,
					internalId,
					buffers.internalId,
					IdMapUtils.IgnoreParLoc.LOC,
					toExternalParameterIdIgnoreFlags);
			if (externalParameters != null)
				return externalParameters;

			if (!enableOneToOneMapping)
				return null;
		}

		final ExternalIds externalParameters = buffers.parExternalIds;
		externalParameters.clear();
		final ExternalId externalId = externalParameters.add();
		if (internalId.getParameter() != null)
			externalId.setParameterId(internalId.getParameter().getId());
		return externalParameters;
	}

	/**
	 * Same shape again, for locations. This lookup passes IgnoreParLoc.PAR where the other two
	 * pass LOC.
	 */
	private ExternalIds toExternalLocationIds(
			final InternalId internalId,
			final Buffers buffers)
	{
		if (toExternalLocationIdMap != null && internalId.getLocation() != null)
		{
			final ExternalIds externalLocations = IdMapUtils.toExternal(
					toExternalLocationIdMap,
					internalId,
					buffers.internalId,
					IdMapUtils.IgnoreParLoc.PAR,
					toExternalLocationIdIgnoreFlags);
			if (externalLocations != null)
				return externalLocations;

			if (!enableOneToOneMapping)
				return null;
		}

		final ExternalIds externalLocations = buffers.locExternalIds;
		externalLocations.clear();
		final ExternalId externalId = externalLocations.add();
		if (internalId.getLocation() != null)
			externalId.setLocationId(internalId.getLocation().getId());
		return externalLocations;
	}

	public boolean isOneToOneMappingEnabled()
	{
		return enableOneToOneMapping;
	}

	/**
	 * Resolves module instance, parameter and location separately, and writes every combination of
	 * the results into internalIds. For example, 1 instance, 2 parameters and 3 locations give 6
	 * internal ids. Any dimension that cannot be resolved leaves the output empty.
	 */
	public void toInternal(final ExternalId externalId, final String parameterUnit, final InternalIds internalIds)
	{
		Arguments.require.notNull(externalId).notNull(internalIds);

		internalIds.clear();
		final ExternalId caseCorrectedExternalId;
		// The caller's id is duplicated so that upper-casing does not change it. Later steps still
		// read qualifiers and ensemble from the original externalId.
		if (enableCaseInsensitivity)
		{
			caseCorrectedExternalId = externalId.duplicate();
			IdMapUtils.setExternalIdToUpperCase(caseCorrectedExternalId);
		}
		else
			caseCorrectedExternalId = externalId;

		final Buffers buffers = THREAD_LOCAL.get();
		final QualifierSet qualifierSet = getQualifierFunctionMapping(caseCorrectedExternalId);
		// With a qualifier function configured, an external qualifier without a translation drops
		// the whole id.
		if (qualifierSet == null && toInternalQualifierIdMap != null)//if not mapped and qualified is configured -> ignore
			return;
		final InternalIds internalInstances = toInternalModuleInstanceIds(caseCorrectedExternalId, buffers);
		if (internalInstances == null)
			return;
		final InternalIds internalPars = toInternalParameterIds(caseCorrectedExternalId, parameterUnit, buffers);
		if (internalPars == null)
			return;
		final InternalIds internalLocations = toInternalLocationIds(caseCorrectedExternalId, buffers);
		if (internalLocations == null)
			return;

		for (int instanceIndex = 0, instanceCount = internalInstances.size(); instanceIndex < instanceCount; instanceIndex++)
		{
			final InternalId fromInternalInstanceId = internalInstances.get(instanceIndex);
			for (int parameterIndex = 0, parameterCount = internalPars.size(); parameterIndex < parameterCount; parameterIndex++)
			{
				final InternalId fromInternalParameterId = internalPars.get(parameterIndex);
				for (int locationIndex = 0, locationCount = internalLocations.size(); locationIndex < locationCount; locationIndex++)
				{
					final InternalId fromInternalLocationId = internalLocations.get(locationIndex);
					final InternalId toInternalId = internalIds.add();
					// Each result starts as a copy of the parameter result, which carries that
					// pair's qualifiers and ensemble. The instance and location are then laid over
					// it.
					toInternalId.copyFrom(fromInternalParameterId);
					toInternalId.setModuleInstanceDescriptor(fromInternalInstanceId.getModuleInstanceDescriptor());
					toInternalId.setLocation(fromInternalLocationId.getLocation());
					// Location qualifiers are used only when the parameter result has none.
					if (fromInternalLocationId.getQualifierSet() != null)
					{
						assert toInternalId.getQualifierSet() == null;
						toInternalId.setQualifierSet(fromInternalLocationId.getQualifierSet());
					}
					// A function-mapped qualifier set takes precedence over everything else.
					// Otherwise, when nothing has set qualifiers yet, they are derived one to one
					// from the original external id.
					if (qualifierSet != null)
						toInternalId.setQualifierSet(qualifierSet);
					else if (toInternalId.getQualifierSet() == null)
						toInternalId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers, enableCaseInsensitivity));
					// Ensemble and member come from the external id only when the mapping did not
					// supply them.
					if (toInternalId.getEnsembleId() == null)
						toInternalId.setEnsembleId(externalId.getEnsembleId());
					if (toInternalId.getEnsembleMemberId() == null)
						toInternalId.setEnsembleMemberId(externalId.getEnsembleMemberId());
				}
			}
		}
		if (!internalIds.isEmpty())
			log.debug("%s was mapped to %s by using compact id mapping", externalId, internalIds);
	}

	/**
	 * Returns the mapped module instances, or a single pass-through. It returns null when a
	 * configured map misses with one-to-one off, or when the id is unknown and temporaries are not
	 * allowed.
	 */
	private InternalIds toInternalModuleInstanceIds(final ExternalId externalId, final Buffers buffers)
	{
		if (toInternalModuleInstanceIdMap != null)
		{
			final InternalIds moduleInstances = IdMapUtils.toInternal(
					toInternalModuleInstanceIdMap,
					externalId,
					buffers.externalId,
					IdMapUtils.IgnoreParLoc.LOC,
					toInternalModuleInstanceIdIgnoreFlags);
			if (moduleInstances != null)
				return moduleInstances;

			if (!enableOneToOneMapping)
				return null;
		}

		final String externalModuleInstanceId = externalId.getModuleInstanceId();
		// An external id without a module instance gives one empty internal id, so the combination
		// loop in toInternal still produces results.
		if (externalModuleInstanceId == null)
		{
			final InternalIds internalIds = buffers.moduleInstanceInternalIds;
			internalIds.clear();
			internalIds.add();
			return internalIds;
		}
		ModuleInstanceDescriptor moduleInstanceDescriptor = enableCaseInsensitivity ?
				allModuleInstanceDescriptors.getByIdIgnoreCase(externalModuleInstanceId) :
				allModuleInstanceDescriptors.get(externalModuleInstanceId);
		// An unknown module instance is dropped unless temporaries are enabled.
		// addTemporaryIfAbsent then registers it in the region's descriptor collection.
		if (moduleInstanceDescriptor == null)
		{
			if (!addTemporaryForMissingLocationAndParameters)
				return null;
			moduleInstanceDescriptor = allModuleInstanceDescriptors.addTemporaryIfAbsent(externalModuleInstanceId);
		}
		final InternalIds internalIds = buffers.moduleInstanceInternalIds;
		internalIds.clear();
		internalIds.add().setModuleInstanceDescriptor(moduleInstanceDescriptor);
		return internalIds;
	}

	/**
	 * Same resolution rules as for module instances. The parameter unit is used only when a
	 * temporary parameter has to be created.
	 */
	private InternalIds toInternalParameterIds(
			final ExternalId externalId,
			final String parameterUnit,
			final Buffers buffers)
	{
		if (toInternalParameterIdMap != null)
		{
			final InternalIds internalPars = IdMapUtils.toInternal(
					toInternalParameterIdMap,
					externalId,
					buffers.externalId,
					IdMapUtils.IgnoreParLoc.LOC,
					toInternalParameterIdIgnoreFlags);
			if (internalPars != null)
				return internalPars;

			if (!enableOneToOneMapping)
				return null;
		}

		final String externalParameterId = externalId.getParameterId();
		if (externalParameterId == null)
		{
			final InternalIds internalParameters = buffers.parInternalIds;
			internalParameters.clear();
			internalParameters.add();
			return internalParameters;
		}
		Parameter parameter = enableCaseInsensitivity ? allParameters.getByIdIgnoreCase(externalParameterId) : allParameters.get(externalParameterId);
		if (parameter == null)
		{
			if (!addTemporaryForMissingLocationAndParameters)
				return null;
			// A temporary parameter gets the supplied unit, or "-" when the caller passes null.
			parameter = allParameters.createTemporaryParameterBuilder().setId(externalParameterId).setUnit(ObjectUtils.defaultIfNull(parameterUnit, "-")).build();
		}
		final InternalIds internalParameters = buffers.parInternalIds;
		internalParameters.clear();
		internalParameters.add().setParameter(parameter);
		return internalParameters;
	}

	/**
	 * Same resolution rules as for module instances, applied to locations. A temporary location is
	 * built with its id only.
	 */
	private InternalIds toInternalLocationIds(
			final ExternalId externalId,
			final Buffers buffers)
	{

		if (toInternalLocationIdMap != null)
		{
			final InternalIds internalLocations = IdMapUtils.toInternal(
					toInternalLocationIdMap,
					externalId,
					buffers.externalId,
					IdMapUtils.IgnoreParLoc.PAR,
					toInternalLocationIdIgnoreFlags);
			if (internalLocations != null)
				return internalLocations;

			if (!enableOneToOneMapping)
				return null;
		}

		final String externalLocationId = externalId.getLocationId();
		if (externalLocationId == null)
		{
			final InternalIds internalLocations = buffers.locInternalIds;
			internalLocations.clear();
			internalLocations.add();
			return internalLocations;
		}
		Location location = enableCaseInsensitivity ? allLocations.getByIdIgnoreCase(externalLocationId) : allLocations.get(externalLocationId);
		if (location == null)
		{
			if (!addTemporaryForMissingLocationAndParameters)
				return null;
			location = allLocations.createTemporaryLocationBuilder().setId(externalLocationId).build();
		}
		final InternalIds internalLocations = buffers.locInternalIds;
		internalLocations.clear();
		internalLocations.add().setLocation(location);
		return internalLocations;
	}

	/**
	 * Adds a text attribute named after the config file's bare name, and sets it on every location
	 * whose explicit mapping renames it. Only location pairs are considered, and nothing happens
	 * when no location map exists.
	 */
	public void createDbfExportColumns(final AttributeDefs attributeDefs, final long time)
	{
		if (toExternalLocationIdMap == null)
			return;
		// addIfAbsent lets repeated calls with the same definitions reuse one attribute
		// definition.
		final AttributeDef dbfAttributeDef = attributeDefs.addIfAbsent(String.format("CSV_EXPORT_%s", configFile.getBareName()), AttributeDef.Type.TEXT);
		for (final Map.Entry<InternalId, ExternalIds> entry : toExternalLocationIdMap.entrySet())
		{
			final InternalId internalId = entry.getKey();
			// Only the first external id of a location is exported, even when several are mapped.
			final ExternalId externalId = entry.getValue().get(0);
			// Locations mapped to their own id get no export value.
			if (internalId.getLocation().idEquals(externalId.getLocationId()))
				continue;
			// The external id is written as value 0 of the attribute for the given time, using the
			// location's unfrozen attributes.
			internalId.getLocation().unfreezeAttributes(time, attributeDefs).initText(dbfAttributeDef, 0, externalId.getLocationId(), ConfigFile.NONE);
		}
	}

	@Override
	public String toString()
	{
		return configFile.getShortUrl();
	}

	/**
	 * Each thread gets one instance, through THREAD_LOCAL. The ExternalIds and InternalIds lists
	 * returned by the per-dimension helpers point into it, and toExternal and toInternal copy from
	 * them into the caller's lists before returning.
	 */
	private static final class Buffers implements MemorySizeProvider
	{
		private static final Clasz<Buffers> clasz = Clasz.get(Buffers.class);
		/**
		 * These two scratch ids are handed to every IdMapUtils lookup in a call. The three
		 * dimensions take turns using them.
		 */
		private final InternalId internalId = new InternalId();
		private final ExternalId externalId = new ExternalId();
		private final InternalIds moduleInstanceInternalIds = new InternalIds();
		private final ExternalIds moduleInstanceExternalIds = new ExternalIds();
		private final InternalIds parInternalIds = new InternalIds();
		private final ExternalIds parExternalIds = new ExternalIds();
		private final InternalIds locInternalIds = new InternalIds();
		private final ExternalIds locExternalIds = new ExternalIds();

		/**
		 * Passed to THREAD_LOCAL as the size function when the cache is created.
		 */
		@Override
		public long getMemorySize()
		{
			return clasz.getShallowMemorySize() +
					internalId.getMemorySize() +
					externalId.getMemorySize() +
					moduleInstanceInternalIds.getMemorySize() +
					moduleInstanceExternalIds.getMemorySize() +
					parInternalIds.getMemorySize() +
					parExternalIds.getMemorySize() +
					locInternalIds.getMemorySize() +
					locExternalIds.getMemorySize();
		}
	}

	/**
	 * Adds the shallow size to the sizes of the parameter and location maps only.
	 */
	public long getMemorySize()
	{
		return clasz.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(toExternalParameterIdMap) +
				MemorySizeUtils.sizeOf(toInternalParameterIdMap) +
				MemorySizeUtils.sizeOf(toExternalLocationIdMap) +
				MemorySizeUtils.sizeOf(toInternalLocationIdMap);
	}

	/**
	 * Writes the resolved pairs as explicit entries, in the order module instances, parameters,
	 * locations. Pattern and function entries therefore come out expanded into individual pairs,
	 * qualifier functions are not written, and entry order follows HashMap iteration, not the
	 * original configuration.
	 */
	public String toXml() throws IOException
	{
		final IdMapComplexType idMapComplexType = new IdMapComplexType();
		final CompactIdMapSequence compactIdMapSequence = new CompactIdMapSequence();
		idMapComplexType.setCompactIdMapSequence(compactIdMapSequence);

		addModuleInstanceMap(compactIdMapSequence);
		addParameterMap(compactIdMapSequence);
		addLocationMap(compactIdMapSequence);

		return CastorUtils.getXmlText(idMapComplexType, "idMap", "idMap.xsd");
	}

	/**
	 * Emits one location element for each external id of each internal key. Up to five qualifiers
	 * are written on each side, and any beyond the fifth are left out.
	 */
	private void addLocationMap(final CompactIdMapSequence compactIdMapSequence)
	{
		if (toExternalLocationIdMap == null)
			return;

		for (final Map.Entry<InternalId, ExternalIds> entry : toExternalLocationIdMap.entrySet())
		{
			final InternalId internalId = entry.getKey();
			entry.getValue().forEach(externalId ->
			                         {
				                         final LocationIdMapComplexType locationIdMapComplexType = addLocationMapItem(compactIdMapSequence);
				                         locationIdMapComplexType.setInternal(internalId.getLocation().getId());
				                         final QualifierSet qualifierSet = internalId.getQualifierSet();
				                         // For example, a set of two qualifiers fills
				                         // internalQualifier and internalQualifier1 and leaves the
				                         // other slots unset.
				                         if (qualifierSet != null)
					                         locationIdMapComplexType.setInternalQualifier(qualifierSet.get(0).getId());
				                         if (qualifierSet != null && qualifierSet.size() > 1)
					                         locationIdMapComplexType.setInternalQualifier1(qualifierSet.get(1).getId());
				                         if (qualifierSet != null && qualifierSet.size() > 2)
					                         locationIdMapComplexType.setInternalQualifier2(qualifierSet.get(2).getId());
				                         if (qualifierSet != null && qualifierSet.size() > 3)
					                         locationIdMapComplexType.setInternalQualifier3(qualifierSet.get(3).getId());
				                         if (qualifierSet != null && qualifierSet.size() > 4)
					                         locationIdMapComplexType.setInternalQualifier4(qualifierSet.get(4).getId());
				                         final ExternalId externalId1 = externalId;
				                         locationIdMapComplexType.setExternal(externalId1.getLocationId());
				                         if (externalId1.getQualifierCount() > 0)
					                         locationIdMapComplexType.setExternalQualifier(externalId1.getQualifierId(0));
				                         if (externalId1.getQualifierCount() > 1)
					                         locationIdMapComplexType.setExternalQualifier1(externalId1.getQualifierId(1));
				                         if (externalId1.getQualifierCount() > 2)
					                         locationIdMapComplexType.setExternalQualifier2(externalId1.getQualifierId(2));
				                         if (externalId1.getQualifierCount() > 3)
					                         locationIdMapComplexType.setExternalQualifier3(externalId1.getQualifierId(3));
				                         if (externalId1.getQualifierCount() > 4)
					                         locationIdMapComplexType.setExternalQualifier4(externalId1.getQualifierId(4));
			                         }
			);
		}
	}

	/**
	 * Emits one moduleInstance element for each external id of each mapped internal module
	 * instance.
	 */
	public void addModuleInstanceMap(final CompactIdMapSequence compactIdMapSequence)
	{
		if (toExternalModuleInstanceIdMap == null)
			return;

		for (final Map.Entry<InternalId, ExternalIds> entry : toExternalModuleInstanceIdMap.entrySet())
		{
			final InternalId internalId = entry.getKey();
			entry.getValue().forEach(externalId ->
			                         {
				                         final ModuleInstanceIdMapComplexType moduleInstanceIdMapComplexType = addModuleInstanceMapItem(compactIdMapSequence);
				                         moduleInstanceIdMapComplexType.setInternal(internalId.getModuleInstanceDescriptor().getId());
				                         final ExternalId externalId1 = externalId;
				                         moduleInstanceIdMapComplexType.setExternal(externalId1.getModuleInstanceId());
			                         }
			);
		}
	}

	/**
	 * Emits one parameter element for each external id, including qualifiers in up to five slots,
	 * ensemble, and member ids. The member is always written in its id form, even when it was
	 * configured as an index.
	 */
	public void addParameterMap(final CompactIdMapSequence compactIdMapSequence)
	{
		if (toExternalParameterIdMap == null)
			return;

		for (final Map.Entry<InternalId, ExternalIds> entry : toExternalParameterIdMap.entrySet())
		{
			final InternalId internalId = entry.getKey();
			entry.getValue().forEach(externalId ->
			                         {
				                         final ParameterIdMapComplexType parameterIdMapComplexType = addParameterMapItem(compactIdMapSequence);
				                         parameterIdMapComplexType.setInternal(internalId.getParameter().getId());
				                         final QualifierSet qualifierSet = internalId.getQualifierSet();
				                         if (qualifierSet != null)
					                         parameterIdMapComplexType.setInternalQualifier(qualifierSet.get(0).getId());
				                         if (qualifierSet != null && qualifierSet.size() > 1)
					                         parameterIdMapComplexType.setInternalQualifier1(qualifierSet.get(1).getId());
				                         if (qualifierSet != null && qualifierSet.size() > 2)
					                         parameterIdMapComplexType.setInternalQualifier2(qualifierSet.get(2).getId());
				                         if (qualifierSet != null && qualifierSet.size() > 3)
					                         parameterIdMapComplexType.setInternalQualifier3(qualifierSet.get(3).getId());
				                         if (qualifierSet != null && qualifierSet.size() > 4)
					                         parameterIdMapComplexType.setInternalQualifier4(qualifierSet.get(4).getId());
				                         parameterIdMapComplexType.setInternalEnsemble(internalId.getEnsembleId());
				                         parameterIdMapComplexType.setInternalEnsembleMemberId(internalId.getEnsembleMemberId());
				                         final ExternalId externalId1 = externalId;
				                         parameterIdMapComplexType.setExternal(externalId1.getParameterId());
				                         if (externalId1.getQualifierCount() > 0)
					                         parameterIdMapComplexType.setExternalQualifier(externalId1.getQualifierId(0));
				                         if (externalId1.getQualifierCount() > 1)
					                         parameterIdMapComplexType.setExternalQualifier1(externalId1.getQualifierId(1));
				                         if (externalId1.getQualifierCount() > 2)
					                         parameterIdMapComplexType.setExternalQualifier2(externalId1.getQualifierId(2));
				                         if (externalId1.getQualifierCount() > 3)
					                         parameterIdMapComplexType.setExternalQualifier3(externalId1.getQualifierId(3));
				                         if (externalId1.getQualifierCount() > 4)
					                         parameterIdMapComplexType.setExternalQualifier4(externalId1.getQualifierId(4));
				                         parameterIdMapComplexType.setExternalEnsemble(externalId1.getEnsembleId());
				                         parameterIdMapComplexType.setExternalEnsembleMemberId(externalId1.getEnsembleMemberId());
			                         }
			);
		}
	}

	/**
	 * Creates an empty module instance entry and appends it to the sequence.
	 */
	private static ModuleInstanceIdMapComplexType addModuleInstanceMapItem(final CompactIdMapSequence compactIdMapSequence)
	{
		final ModuleInstanceIdMapComplexType moduleInstanceIdMapComplexType = new ModuleInstanceIdMapComplexType();
		compactIdMapSequence.addModuleInstance(moduleInstanceIdMapComplexType);
		return moduleInstanceIdMapComplexType;
	}

	/**
	 * The schema requires a parameter entry to sit inside a choice item within a choice, so all
	 * three are created and linked before the empty entry is returned.
	 */
	private static ParameterIdMapComplexType addParameterMapItem(final CompactIdMapSequence compactIdMapSequence)
	{
		final CompactIdMapSequenceChoiceItem compactIdMapSequenceChoiceItem = new CompactIdMapSequenceChoiceItem();
		final CompactIdMapSequenceChoice compactIdMapSequenceChoice = new CompactIdMapSequenceChoice();
		compactIdMapSequenceChoice.setCompactIdMapSequenceChoiceItem(compactIdMapSequenceChoiceItem);
		compactIdMapSequence.addCompactIdMapSequenceChoice(compactIdMapSequenceChoice);
		final ParameterIdMapComplexType parameterIdMapComplexType = new ParameterIdMapComplexType();
		compactIdMapSequenceChoiceItem.setParameter(parameterIdMapComplexType);
		return parameterIdMapComplexType;
	}

	/**
	 * Location entries are wrapped the same way, through the second choice type.
	 */
	private static LocationIdMapComplexType addLocationMapItem(final CompactIdMapSequence compactIdMapSequence)
	{
		final CompactIdMapSequenceChoice2Item compactIdMapSequenceChoice2Item = new CompactIdMapSequenceChoice2Item();
		final CompactIdMapSequenceChoice2 compactIdMapSequenceChoice2 = new CompactIdMapSequenceChoice2();
		compactIdMapSequenceChoice2.setCompactIdMapSequenceChoice2Item(compactIdMapSequenceChoice2Item);
		compactIdMapSequence.addCompactIdMapSequenceChoice2(compactIdMapSequenceChoice2);
		final LocationIdMapComplexType locationIdMapComplexType = new LocationIdMapComplexType();
		compactIdMapSequenceChoice2Item.setLocation(locationIdMapComplexType);
		return locationIdMapComplexType;
	}
}
