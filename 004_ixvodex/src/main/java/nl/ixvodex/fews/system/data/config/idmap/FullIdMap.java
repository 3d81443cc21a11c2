/*
 * Builds a two-way map between internal time series ids (module instance, parameter, qualifiers,
 * location, ensemble) and external ids from a parsed id map sequence, then translates ids in
 * either direction. createFromCastor walks each configured item: plain map items resolve each
 * internal name against the region config, while function items evaluate attribute functions over
 * every location of a location set. Both kinds add internal/external pairs to one
 * insertion-ordered set, warning on duplicates, and that set is handed to the private constructor,
 * which has IdMapUtils build the lookup maps and ignore flags. After construction, toExternal and
 * toInternal look ids up and fill missing qualifiers and ensemble parts from the input id, and
 * toXml writes the pairs back out as plain map items.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import static java.lang.Math.min;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FullIdMapSequence;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances are built only through createFromCastor and the private constructor; every field is
 * final and set once during construction.
 */
public final class FullIdMap implements IdMap
{
	/**
	 * Supplies the shallow instance size that getMemorySize adds to the sizes of the two maps.
	 */
	public static final Clasz<FullIdMap> clasz = Clasz.get(FullIdMap.class);

	private static final Logger log = LogManager.getLogger();
	/**
	 * One InternalId per thread, handed to IdMapUtils.toExternal on each lookup instead of a new
	 * object per call; the second lambda reports its memory size to the cache.
	 */
	private static final ThreadLocalCache<InternalId> INTERNAL_ID_THREAD_LOCAL = ThreadLocalCache.withInitial(InternalId::new, value -> ((InternalId) value).getMemorySize());
	/**
	 * Same per-thread arrangement as above, for the ExternalId passed to IdMapUtils.toInternal.
	 */
	private static final ThreadLocalCache<ExternalId> EXTERNAL_ID_THREAD_LOCAL = ThreadLocalCache.withInitial(ExternalId::new, value -> ((ExternalId) value).getMemorySize());

	/**
	 * Filled by IdMapUtils.buildMaps; the value is a collection because one internal id may map to
	 * several external ids.
	 */
	private final Map<InternalId, ExternalIds> toExternalMap;
	/**
	 * Reverse direction of toExternalMap, also filled by IdMapUtils.buildMaps; one external id may
	 * map to several internal ids.
	 */
	private final Map<ExternalId, InternalIds> toInternalMap;
	/**
	 * Used by toInternal to derive a qualifier set when a mapped internal id has none.
	 */
	private final RegionQualifiers allQualifiers;
	private final ConfigFile configFile;
	/**
	 * When true, toInternal uppercases a copy of the incoming external id before lookup; buildMaps
	 * receives the same flag when the maps are built.
	 */
	private final boolean enableCaseInsensitivity;
	/**
	 * Derived from the filled map in the constructor and passed with every toExternal lookup.
	 */
	private final int toExternalIgnoreFlags;
	/**
	 * Derived from the filled reverse map in the constructor and passed with every toInternal
	 * lookup.
	 */
	private final int toInternalIgnoreFlags;

	/**
	 * Processes the items in config order into one pair set; startTime is the time at which
	 * location attributes are read for function items, and ignoreExceptions only affects plain map
	 * items, where unknown names become temporary objects instead of errors.
	 */
	static IdMap createFromCastor(final FullIdMapSequence idMapSequence, final RegionConfig regionConfig, final boolean enableCaseInsensitivity, final boolean ignoreExceptions, final ConfigFile configFile, final long startTime) throws Exception
	{
		Arguments.require.notNull(idMapSequence).notNull(regionConfig).notNull(configFile);
		// A one-element array lets the lambda below record a message, since a captured local must
		// be effectively final.
		final String[] errorMessage = new String[]{null};
		// Keeps the first error for the exception thrown after all items are processed and only
		// logs later ones; with three bad items, the first is thrown and the other two appear in
		// the log.
		final ErrorLog errorLog = message ->
		{
			if(errorMessage[0] == null)
				errorMessage[0] = message;
			else
				FullIdMap.log.error("Config.Error: %s%n%s", message, configFile);
		};

		final LocationSets locationSets = regionConfig.getLocationSets();
		final RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
		final RegionParameters parameters = regionConfig.getParameters();
		final RegionQualifiers qualifiers = regionConfig.getQualifiers();
		final RegionLocations locations = regionConfig.getLocations();

		// A LinkedHashSet keeps the configured order and rejects pairs already present; its
		// initial size is the item count, although a single function item can add many pairs.
		Set<CompoundKey<InternalId, ExternalId>> combinations = new LinkedHashSet<>(idMapSequence.getFullIdMapSequenceChoiceCount());

		for(int i = 0, n = idMapSequence.getFullIdMapSequenceChoiceCount(); i < n; i++)
		{
			FullIdMapSequenceChoiceItem fullIdMapSequenceChoiceItem = idMapSequence.getFullIdMapSequenceChoice(i).getFullIdMapSequenceChoiceItem();
			// Each choice item holds either a plain map or a function; a null map sends it down
			// the function path.
			if(fullIdMapSequenceChoiceItem.getMap() != null)
			{
				createSimpleMapFromCastor(fullIdMapSequenceChoiceItem.getMap(), configFile, moduleInstanceDescriptors, parameters, qualifiers, locations, ignoreExceptions, errorLog, combinations);
			}
			else
			{
				createFunctionMapFromCastor(regionConfig.getAttributeDefs(), locations.getRelations(),fullIdMapSequenceChoiceItem.getFunction(), configFile, locationSets, parameters, qualifiers, errorLog, combinations, startTime);
			}
		}
		// Raised only after the loop, so every item has been checked and every later error has
		// already been logged.
		if(errorMessage[0] != null)
			throw configFile.error("%s", errorMessage[0]);
		// Wildcards are always disabled for this kind of map.
		return new FullIdMap(combinations, qualifiers, enableCaseInsensitivity, false, configFile);
	}

	/**
	 * Resolves one plain map entry into a single internal/external pair. With ignoreExceptions
	 * false, any unknown module instance, parameter or location logs an error and returns without
	 * adding a pair; with it true, a temporary object with that id stands in and the pair is still
	 * added.
	 */
	private static void createSimpleMapFromCastor(
		final ParameterLocationIdMapComplexType map, final ConfigFile configFile,
		final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final RegionParameters parameters,
		final RegionQualifiers qualifiers, final RegionLocations locations, final boolean ignoreExceptions,
		final ErrorLog errorLog, final Set<CompoundKey<InternalId, ExternalId>> combinations)
	{
		final InternalId internalId = new InternalId();

		final String internalModuleInstance = map.getInternalModuleInstance();
		// The internal module instance is optional; when it is not configured, the internal id
		// keeps no module instance.
		if(internalModuleInstance != null)
		{
			final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(internalModuleInstance);
			if(moduleInstanceDescriptor == null)
			{
				if(ignoreExceptions)
					internalId.setModuleInstanceDescriptor(moduleInstanceDescriptors.addTemporaryIfAbsent(internalModuleInstance));
				else
				{
					String error = String.format("Module instance descriptor does not exist;%s", internalModuleInstance);
					// A name that starts or ends with a space gets an extra hint in the message,
					// since that is a likely cause of a failed lookup.
					if(internalModuleInstance.endsWith(" ") || internalModuleInstance.startsWith(" "))
						error += String.format("%nThis might be due to trailing spaces in the idMap");
					errorLog.log(error);
					return;
				}
			}
			else
				internalId.setModuleInstanceDescriptor(moduleInstanceDescriptor);
		}

		final String internalParameter = map.getInternalParameter();
		final Parameter parameter = parameters.get(internalParameter);
		if(parameter == null)
		{
			if(ignoreExceptions)
				internalId.setParameter(parameters.createTemporaryParameterBuilder().setId(internalParameter).build());
			else
			{
				String error = String.format("Parameter does not exist;%s", internalParameter);
				if(internalParameter.endsWith(" ") || internalParameter.startsWith(" "))
					error += String.format("%nThis might be due to trailing spaces in the idMap");
				errorLog.log(error);
				return;
			}
		}
		else
			internalId.setParameter(parameter);

		// All five internal qualifier names go to IdMapUtils in one array, which resolves them
		// against the region qualifiers and reports problems through errorLog.
		internalId.setQualifierSet(IdMapUtils.getQualifierSet(qualifiers, errorLog, new String[]{map.getInternalQualifier(), map.getInternalQualifier1(), map.getInternalQualifier2(), map.getInternalQualifier3(), map.getInternalQualifier4()}));

		final String internalLocation = map.getInternalLocation();
		final Location location = locations.get(internalLocation);
		if(location == null)
		{
			if(ignoreExceptions)
				internalId.setLocation(locations.createTemporaryLocationBuilder().setId(internalLocation).build());
			else
			{
				String error = String.format("Location does not exist;%s", internalLocation);
				if(internalLocation.endsWith(" ") || internalLocation.startsWith(" "))
					error += String.format("%nThis might be due to trailing spaces in the idMap");
				errorLog.log(error);
				return;
			}
		}
		else
			internalId.setLocation(location);

		internalId.setEnsembleId(map.getInternalEnsemble());

		final boolean hasEnsembleMemberIndex = map.hasInternalEnsembleMemberIndex();
		final String ensembleMemberId = map.getInternalEnsembleMemberId();
		// Configuring both is reported, but processing goes on and the index wins because it is
		// checked first: index 3 with id "m1" gives member id "3".
		if(hasEnsembleMemberIndex && ensembleMemberId != null)
			errorLog.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");
		if(hasEnsembleMemberIndex)
			internalId.setEnsembleMemberId(TextUtils.toString(map.getInternalEnsembleMemberIndex()));
		else if(ensembleMemberId != null)
			internalId.setEnsembleMemberId(ensembleMemberId);

		ExternalId externalId = new ExternalId();

		externalId.setModuleInstanceId(map.getExternalModuleInstance());
		externalId.setParameterId(map.getExternalParameter());
		// External qualifiers are stored by position: the parameter qualifier first, then
		// qualifier and qualifier1 to qualifier4, positions 0 to 5, the same order toXml reads
		// them back in.
		externalId.addQualifierId(map.getExternalParameterQualifier());
		externalId.addQualifierId(map.getExternalQualifier());
		externalId.addQualifierId(map.getExternalQualifier1());
		externalId.addQualifierId(map.getExternalQualifier2());
		externalId.addQualifierId(map.getExternalQualifier3());
		externalId.addQualifierId(map.getExternalQualifier4());
		externalId.setLocationId(map.getExternalLocation());
		externalId.setEnsembleId(map.getExternalEnsemble());

		final boolean hasExternalEnsembleMemberIndex = map.hasExternalEnsembleMemberIndex();
		final String externalEnsembleMemberId = map.getExternalEnsembleMemberId();
		if(hasExternalEnsembleMemberIndex && externalEnsembleMemberId != null)
			errorLog.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");

		if(hasExternalEnsembleMemberIndex)
			externalId.setEnsembleMemberId(Integer.toString(map.getExternalEnsembleMemberIndex()));
		else if(externalEnsembleMemberId != null)
			externalId.setEnsembleMemberId(externalEnsembleMemberId);

		// A repeated pair, judged by the equality of both ids in the CompoundKey, is only warned
		// about; the set keeps the first one.
		if(!combinations.add(new CompoundKey<InternalId, ExternalId>(internalId, externalId)))
			log.warn("Config.Warn: Mapping listed twice: internal parameter:%s, internal ensemble member: %s:%d, external parameter:%s, external parameter qualifier:%s, external location:%s in id map%n%s", map.getInternalParameter(), map.getInternalEnsemble(), map.getInternalEnsembleMemberIndex(), map.getExternalParameter(), map.getExternalParameterQualifier(), map.getExternalLocation(), configFile);
	}

	/**
	 * Expands one function item into pairs: for each location of the configured location set,
	 * every function is evaluated on that location's attributes at startTime, and each value index
	 * yields one internal/external pair. Errors in the function setup end the item early; errors
	 * for one location or value usually skip just that location or value.
	 */
	private static void createFunctionMapFromCastor(
		AttributeDefs attributeDefs, LocationRelations locationRelations, final ParameterLocationIdFunctionMapComplexType idFunction, final ConfigFile configFile,
		final LocationSets locationSets, final RegionParameters parameters, final RegionQualifiers qualifiers,
		final ErrorLog errorLog, final Set<CompoundKey<InternalId, ExternalId>> combinations,
		final long startTime)
	{
		String locationSetId = idFunction.getInternalLocationSet();
		LocationSet locationSet = locationSets.get(locationSetId);
		// An unknown location set ends only this item; the caller continues with the next one.
		if(locationSet == null)
		{
			String message = String.format("Location set  %s not found", locationSetId);
			if(locationSetId.endsWith(" ") || locationSetId.startsWith(" "))
				message += String.format("%nThis might be due to trailing spaces in the idMap");
			errorLog.log(message);
			return;

		}
		// Each internal field may be configured as a fixed id or as a function; createTextFunction
		// merges the two into one function, preferring the function text.
		TextAttributeFunction parameterIdFunction = createTextFunction(attributeDefs, locationRelations, "internalParameter", idFunction.getInternalParameter(), "internalParameterFunction", idFunction.getInternalParameterFunction(), configFile, errorLog);
		TextAttributeFunction qualifierIdFunction = createTextFunction(attributeDefs, locationRelations, "internalQualifier", idFunction.getInternalQualifier(), "internalQualifierFunction", idFunction.getInternalQualifierFunction(), configFile, errorLog);
		TextAttributeFunction qualifierIdFunction1 = createTextFunction(attributeDefs, locationRelations, "internalQualifier1", idFunction.getInternalQualifier1(), "internalQualifierFunction1", idFunction.getInternalQualifierFunction1(), configFile, errorLog);
		TextAttributeFunction qualifierIdFunction2 = createTextFunction(attributeDefs, locationRelations, "internalQualifier2", idFunction.getInternalQualifier2(), "internalQualifierFunction2", idFunction.getInternalQualifierFunction2(), configFile, errorLog);
		TextAttributeFunction qualifierIdFunction3 = createTextFunction(attributeDefs, locationRelations, "internalQualifier3", idFunction.getInternalQualifier3(), "internalQualifierFunction3", idFunction.getInternalQualifierFunction3(), configFile, errorLog);
		TextAttributeFunction qualifierIdFunction4 = createTextFunction(attributeDefs, locationRelations, "internalQualifier4", idFunction.getInternalQualifier4(), "internalQualifierFunction4", idFunction.getInternalQualifierFunction4(), configFile, errorLog);
		TextAttributeFunction ensembleIdFunction = createTextFunction(attributeDefs, locationRelations, "internalEnsemble", idFunction.getInternalEnsemble(), "internalEnsembleFunction", idFunction.getInternalEnsembleFunction(), configFile, errorLog);

		final boolean hasEnsembleMemberIndex = idFunction.hasInternalEnsembleMemberIndex();
		final int ensembleMemberIndex = idFunction.getInternalEnsembleMemberIndex();
		final String ensembleMemberId = idFunction.getInternalEnsembleMemberId();
		final String ensembleMemberIndexFunction = idFunction.getInternalEnsembleMemberIndexFunction();
		final String ensembleMemberIdFunction = idFunction.getInternalEnsembleMemberIdFunction();
		// The internal ensemble member can come from a fixed index, a fixed id, an index function
		// or an id function; all four are folded into one text function.
		TextAttributeFunction ensembleMemberFunction = getEnsembleMemberFunction(attributeDefs, locationRelations, idFunction, configFile, errorLog, hasEnsembleMemberIndex, ensembleMemberIndex, ensembleMemberId, ensembleMemberIndexFunction, ensembleMemberIdFunction, "internal");

		// External fields are configured only as functions, so the shorter overload is used.
		TextAttributeFunction externalLocationIdFunction = createTextFunction(attributeDefs, locationRelations,idFunction.getExternalLocationFunction(), configFile, errorLog);
		TextAttributeFunction externalParIdFunction = createTextFunction(attributeDefs, locationRelations,idFunction.getExternalParameterFunction(), configFile, errorLog);
		TextAttributeFunction externalQualifierIdFunction = createTextFunction(attributeDefs, locationRelations,idFunction.getExternalQualifierFunction(), configFile, errorLog);
		TextAttributeFunction externalQualifierIdFunction1 = createTextFunction(attributeDefs, locationRelations,idFunction.getExternalQualifierFunction1(), configFile, errorLog);
		TextAttributeFunction externalQualifierIdQualifier2 = createTextFunction(attributeDefs, locationRelations,idFunction.getExternalQualifierFunction2(), configFile, errorLog);
		TextAttributeFunction externalQualifierFunction3 = createTextFunction(attributeDefs, locationRelations,idFunction.getExternalQualifierFunction3(), configFile, errorLog);
		TextAttributeFunction externalQualifierFunction4 = createTextFunction(attributeDefs, locationRelations,idFunction.getExternalQualifierFunction4(), configFile, errorLog);
		TextAttributeFunction externalEnsembleIdFunction = createTextFunction(attributeDefs, locationRelations,idFunction.getExternalEnsembleFunction(), configFile, errorLog);

		// A null expression means neither the internal parameter id nor its function was
		// configured, so no pair can be built.
		if(parameterIdFunction.getExpression() == null)
		{
			errorLog.log("Configure internalParameterId or internalParameterIdFunction");
			return;
		}

		// The errors for these two functions were already logged while creating them; without a
		// usable external parameter and location there is nothing to map.
		if(externalLocationIdFunction.isError() || externalParIdFunction.isError())
			return;
		// The external side has no fixed index or id option, hence false, -1 and null for those
		// arguments.
		TextAttributeFunction externalEnsembleMemberFunction = getEnsembleMemberFunction(attributeDefs, locationRelations, idFunction, configFile, errorLog, false, -1, null, idFunction.getExternalEnsembleMemberIndexFunction(), idFunction.getExternalEnsembleMemberIdFunction(), "external");
		// Null means a config error was already logged; AttributeDef.NONE means no lookup is
		// configured and every value index is used.
		AttributeDef lookupAttributeDef = getLookupAttributeDef(attributeDefs, idFunction, errorLog);
		if(lookupAttributeDef == null)
			return;
		int locationCount = locationSet.size();
		for (int locIndex = 0; locIndex < locationCount; locIndex++)
		{
			Location location = locationSet.get(locIndex);
			// A function can yield several values for one location, one per value of a
			// multi-valued attribute, so each function reports its own count for this location.
			int nParVal = parameterIdFunction.getValueCount(location, startTime);
			int nExtParVal = externalParIdFunction.getValueCount(location, startTime);
			int nExtLocVal = externalLocationIdFunction.getValueCount(location, startTime);
			int nExtQual0Val = externalQualifierIdFunction.getValueCount(location, startTime);
			int nExtQual1Val = externalQualifierIdFunction1.getValueCount(location, startTime);
			int nExtQual2Val = externalQualifierIdQualifier2.getValueCount(location, startTime);
			int nExtQual3Val = externalQualifierFunction3.getValueCount(location, startTime);
			int nExtQual4Val = externalQualifierFunction4.getValueCount(location, startTime);

			int nIntQual0Val = qualifierIdFunction.getValueCount(location, startTime);
			int nIntQual1Val = qualifierIdFunction1.getValueCount(location, startTime);
			int nIntQual2Val = qualifierIdFunction2.getValueCount(location, startTime);
			int nIntQual3Val = qualifierIdFunction3.getValueCount(location, startTime);
			int nIntQual4Val = qualifierIdFunction4.getValueCount(location, startTime);

			// The largest count sets the number of pairs for the location. For example, a
			// parameter function with 3 values, an external location function with 3 and all
			// others with 1 gives nVal 3 and passes the check below; an external parameter
			// function with 2 values would fail it.
			final int nVal = IntArrayUtils.max(new int[]{nParVal, nExtLocVal, nExtParVal, nIntQual0Val, nIntQual1Val, nIntQual2Val, nIntQual3Val, nIntQual4Val, nExtQual0Val, nExtQual1Val, nExtQual2Val, nExtQual3Val, nExtQual4Val});

			// Every count must be 1 or nVal, so any count of 0 fails whenever nVal is above 0 and
			// the location is skipped; when all counts are 0, nVal is 0 and no pairs are produced.
			if(!(validCount(nVal, nParVal) && validCount(nVal, nExtParVal) && validCount(nVal, nExtLocVal) &&
				validCount(nVal, nExtQual0Val) && validCount(nVal, nExtQual1Val) && validCount(nVal, nExtQual2Val) && validCount(nVal, nExtQual3Val) && validCount(nVal, nExtQual4Val) &&
				validCount(nVal, nIntQual0Val) && validCount(nVal, nIntQual1Val) && validCount(nVal, nIntQual2Val) && validCount(nVal, nIntQual3Val) && validCount(nVal, nIntQual4Val)))
			{
				errorLog.log(String.format("Number of attribute values for location %s should be the same for the for all specified id map functions %s %s %s %s", location, ensembleIdFunction, externalQualifierIdFunction, externalLocationIdFunction, externalParIdFunction));
				continue;
			}
			// -1 means all value indexes are used; otherwise only the index whose lookup attribute
			// value matches the configured lookup text is kept.
			int lookupIndex;
			if(lookupAttributeDef.isNone())
				lookupIndex = -1;
			else
			{
				Attributes attributes = location.getAttributes(startTime);
				// The lookup attribute must have exactly nVal values for its index to line up with
				// the function values; a mismatch logs an error and ends processing of the whole
				// item, not just this location.
				if(attributes.getValueCount(lookupAttributeDef) != nVal)
				{
					errorLog.log(String.format("Number of values should be equal for externalLocationIdFunction and lookup attribute, %s  for location %s in location set %s", externalLocationIdFunction, location.getId(), locationSet.getId()));
					return;
				}
				lookupIndex = attributes.indexOfText(TaskRunDescriptor.NONE, lookupAttributeDef, idFunction.getExternalLocationFunctionLookupText());
				// No lookup attribute value matches the lookup text, so this location produces no
				// pair.
				if(lookupIndex == -1)
					continue;
			}
			for (int valueIndex = 0; valueIndex < nVal; valueIndex++)
			{
				if(lookupIndex != -1 && lookupIndex != valueIndex)
					continue;
				// Clamping with min reuses a single-valued function at every index: with nParVal
				// 1, value index 2 reads index 0, while with nParVal equal to nVal it reads index
				// 2 itself.
				String parameterId = parameterIdFunction.getText(location, startTime, min(valueIndex, nParVal - 1));
				// Without a parameter id for this value index no pair is made and the loop moves
				// to the next index.
				if(parameterId == null)
				{
					if(ensembleIdFunction.isConstant())
						errorLog.log(String.format("Function %s not available for location %s in location set %s%nRemove location from location set or complete missing attribute value", parameterIdFunction, location.getId(), locationSet.getId()));
					continue;
				}
				Parameter parameter = parameters.get(parameterId);
				if(parameter == null)
				{
					String message = String.format("Parameter %s not found", parameterId);
					if(parameterId.endsWith(" ") || parameterId.startsWith(" "))
						message += String.format("%nThis might be due to trailing spaces in the idMap");
					errorLog.log(message);
					// A constant parameter function yields the same unknown id for every location,
					// so the whole item is dropped instead of repeating the error for each
					// location.
					if(parameterIdFunction.isConstant())
						return;
					continue;
				}

				InternalId internalId = new InternalId();
				internalId.setParameter(parameter);
				internalId.setLocation(location);
				// Internal qualifier texts are clamped to each function's own count in the same
				// way and resolved to one qualifier set; the parameter is passed so the functions
				// can use it.
				internalId.setQualifierSet(IdMapUtils.getQualifierSet(
					qualifiers, errorLog, new String[]{
					qualifierIdFunction.getText(parameter, location, startTime, min(nIntQual0Val - 1, valueIndex)),
					qualifierIdFunction1.getText(parameter, location, startTime, min(nIntQual1Val - 1, valueIndex)),
					qualifierIdFunction2.getText(parameter, location, startTime, min(nIntQual2Val - 1, valueIndex)),
					qualifierIdFunction3.getText(parameter, location, startTime, min(nIntQual3Val - 1, valueIndex)),
					qualifierIdFunction4.getText(parameter, location, startTime, min(nIntQual4Val - 1, valueIndex))}
				));
				// Ensemble functions are evaluated without a value index and are not part of the
				// count check above.
				internalId.setEnsembleId(ensembleIdFunction.getText(parameter, location, startTime));
				internalId.setEnsembleMemberId(ensembleMemberFunction.getText(parameter, location, startTime));

				String extParameterId = externalParIdFunction.getText(parameter, location, startTime, min(nExtParVal - 1, valueIndex));
				// trimToNull treats an empty or blank external parameter the same as a missing
				// one.
				if(TextUtils.trimToNull(extParameterId) == null)
				{
					errorLog.log(String.format("Function %s not available for location %s in location set %s%nRemove location from location set or complete missing attribute value", externalParIdFunction, location.getId(), locationSet.getId()));
					continue;
				}

				String extLocationId = externalLocationIdFunction.getText(parameter, location, startTime, min(nExtLocVal - 1, valueIndex));
				if(TextUtils.trimToNull(extLocationId) == null)
				{
					errorLog.log(String.format("Function %s not available for location %s in location set %s%nRemove location from location set or complete missing attribute value", externalLocationIdFunction, location.getId(), locationSet.getId()));
					continue;
				}

				ExternalId externalId = new ExternalId();
				externalId.setParameterId(extParameterId);
				externalId.addQualifierId(externalQualifierIdFunction.getText(parameter, location, startTime, min(nExtQual0Val - 1, valueIndex)));
				externalId.addQualifierId(externalQualifierIdFunction1.getText(parameter, location, startTime, min(nExtQual1Val - 1, valueIndex)));
				externalId.addQualifierId(externalQualifierIdQualifier2.getText(parameter, location, startTime, min(nExtQual2Val - 1, valueIndex)));
				externalId.addQualifierId(externalQualifierFunction3.getText(parameter, location, startTime, min(nExtQual3Val - 1, valueIndex)));
				externalId.addQualifierId(externalQualifierFunction4.getText(parameter, location, startTime, min(nExtQual4Val - 1, valueIndex)));
				externalId.setLocationId(extLocationId);
				externalId.setEnsembleId(externalEnsembleIdFunction.getText(parameter, location, startTime));
				externalId.setEnsembleMemberId(externalEnsembleMemberFunction.getText(parameter, location, startTime));
				// Duplicate pairs, for example from overlapping location sets, are warned about
				// and the first one is kept.
				if(!combinations.add(new CompoundKey<InternalId, ExternalId>(internalId, externalId)))
					log.warn("Config.Warn: Mapping listed twice: internal ids:%s external ids %s", internalId, externalId);
			}
		}
	}

	/**
	 * Returns AttributeDef.NONE when no lookup is configured, the named definition when it exists,
	 * and null after logging an error when lookup text is given without an attribute id or the
	 * attribute id is unknown.
	 */
	private static AttributeDef getLookupAttributeDef(final AttributeDefs attributeDefs, final ParameterLocationIdFunctionMapComplexType idFunction, final ErrorLog errorLog)
	{
		String lookupAttributeId = idFunction.getExternalLocationFunctionLookupAttributeId();
		if(lookupAttributeId == null)
		{
			if(idFunction.getExternalLocationFunctionLookupText() != null)
			{
				errorLog.log("Don not configure externalLocationFunctionLookupText without externalLocationFunctionLookupAttributeId");
				return null;
			}
			else
				return AttributeDef.NONE;
		}
		AttributeDef attributeDef = attributeDefs.get(lookupAttributeId);
		if(attributeDef == null)
		{
			errorLog.log(String.format("Unknown attribute id %s specified for externalLocationFunctionLookupAttributeId", lookupAttributeId));
			return null;
		}
		return attributeDef;
	}

	// a single value applies to every index, otherwise the count must equal the maximum
	private static boolean validCount(final int maxNumberOfValues, final int nValues)
	{
		// With a maximum of 3, counts 1 and 3 pass and 2 fails.
		if(nValues == 1)
			return true;
		return maxNumberOfValues == nValues;
	}

	/**
	 * Folds the fixed and function forms of an ensemble member setting into one text function. It
	 * is an index setting when a fixed index or an index function is given; mixing index and id
	 * forms is reported but continues. The fixed index is turned into text so it acts like a fixed
	 * id, the index function is preferred over the id function, and the built names, such as
	 * "internalensembleMemberIndex", only label the error messages of createTextFunction.
	 */
	private static TextAttributeFunction getEnsembleMemberFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final ParameterLocationIdFunctionMapComplexType idFunction, final ConfigFile configFile, final ErrorLog errorLog, final boolean hasEnsembleMemberIndex, final int ensembleMemberIndex, final String ensembleMemberId, final String ensembleMemberIndexFunction, final String ensembleMemberIdFunction, String internalExternal)
	{
		boolean isIndex = hasEnsembleMemberIndex || ensembleMemberIndexFunction != null;
		if(isIndex && (ensembleMemberId != null || ensembleMemberIdFunction != null))
			errorLog.log(String.format("Don't configure both the %sEnsembleMemberIndex(Function) and the %sEnsembleMemberId(Function)", internalExternal, internalExternal));
		String newMemberId = hasEnsembleMemberIndex ? Integer.toString(ensembleMemberIndex) : ensembleMemberId;
		String ensembleId = String.format("%s%s", internalExternal, isIndex ? "ensembleMemberIndex" : "ensembleMemberId");
		String value = TextUtils.defaultIfNull(ensembleMemberIndexFunction, ensembleMemberIdFunction);
		String expressionId = String.format("%s%s", internalExternal, isIndex ? "ensembleMemberIndexFunction" : "ensembleMemberIdFunction");
		return createTextFunction(attributeDefs, locationRelations, ensembleId, newMemberId, expressionId, value, configFile, errorLog);
	}

	/**
	 * Picks the function text when given, otherwise the fixed id; setting both is reported and the
	 * function wins. A fixed id containing '@' is reported with a pointer to the function field,
	 * but is still used as the expression.
	 */
	private static TextAttributeFunction createTextFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String idName, final String idValue, final String functionName, final String functionValue, final ConfigFile configFile, final ErrorLog errorLog)
	{
		if(functionValue != null && idValue != null)
			errorLog.log(String.format("Don't configure both %s and %s", idName, functionName));
		if(idValue != null && idValue.indexOf('@') != -1)
			errorLog.log(String.format("Use %s instead of %s for %s", functionName, idName, idValue));

		return createTextFunction(attributeDefs, locationRelations, TextUtils.defaultIfNull(functionValue, idValue), configFile, errorLog);
	}

	/**
	 * The "id map %1$s" pattern with the config file's bare name is handed to the function as
	 * context for its own messages. The function is returned even when it has an error, so callers
	 * can test isError themselves.
	 */
	private static TextAttributeFunction createTextFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String expression, final ConfigFile configFile, ErrorLog errorLog)
	{
		TextAttributeFunction function = new TextAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE,
			expression, configFile, "id map %1$s", new Object[]{configFile.getBareName()});

		if(function.isError())
			errorLog.log(String.format("Error in attribute function %s", expression));

		return function;
	}

	/**
	 * Number-valued counterpart of the text overload above, with the same context and error
	 * reporting; note that the location relations come first in its argument list.
	 */
	private static NumberAttributeFunction createNumberFunction(final LocationRelations locationRelations, final AttributeDefs attributeDefs, final String expression, final ConfigFile configFile, ErrorLog errorLog)
	{
		NumberAttributeFunction function = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE,
			expression, configFile, "id map %1$s", new Object[]{configFile.getBareName()});

		if(function.isError())
			errorLog.log(String.format("Error in attribute function %s", expression));

		return function;
	}

	/**
	 * Initial capacity is the pair count divided by the default 0.75 load factor, rounded up, so
	 * filling the maps should not trigger a resize: 300 pairs give 400. The ignore flags are
	 * computed after buildMaps because they are derived from the filled maps.
	 */
	private FullIdMap(final Set<CompoundKey<InternalId, ExternalId>> combinations, final RegionQualifiers allQualifiers, final boolean enableCaseInsensitivity, boolean enableWildCard, final ConfigFile configFile)
	{
		Arguments.require.notNull(combinations);
		this.configFile = configFile;
		toExternalMap = new HashMap<InternalId, ExternalIds>(MathUtils.ceil(combinations.size() / 0.75));
		toInternalMap = new HashMap<ExternalId, InternalIds>(MathUtils.ceil(combinations.size() / 0.75));
		this.allQualifiers = allQualifiers;
		this.enableCaseInsensitivity = enableCaseInsensitivity;
		IdMapUtils.buildMaps(combinations, toExternalMap, toInternalMap, enableCaseInsensitivity, enableWildCard);
		toExternalIgnoreFlags = IdMapUtils.getToExternalIgnoreFlags(toExternalMap);
		toInternalIgnoreFlags = IdMapUtils.getToInternalIgnoreFlags(toInternalMap);
	}

	public ConfigFile getConfigFile()
	{
		return configFile;
	}

	/**
	 * Clears the output first, so a call without a match leaves it empty. Mapped external ids are
	 * copied in and then completed from the input id: missing qualifiers become one-to-one
	 * qualifiers, and missing ensemble parts are taken from the internal id.
	 */
	public void toExternal(final InternalId tsInternalId, final ExternalIds externalIds)
	{
		Arguments.require.notNull(tsInternalId).notNull(externalIds);
		externalIds.clear();

		ExternalIds mappedIds = IdMapUtils.toExternal(toExternalMap, tsInternalId, INTERNAL_ID_THREAD_LOCAL.get(), IdMapUtils.IgnoreParLoc.NONE, toExternalIgnoreFlags);
		if(mappedIds == null)
			return;

		externalIds.copyFrom(mappedIds);
		for(int i = 0, n = externalIds.size(); i < n; i++)
		{
			// used predefined base external ids
			final ExternalId externalId = externalIds.get(i);

			// assign one-to-one external qualifiers
			if(externalId.getQualifierCount() == 0)
				IdMapUtils.toOneToOneExternalQualifiers(tsInternalId, externalId);

			// pass on ensemble Ids
			if(externalId.getEnsembleId() == null)
				externalId.setEnsembleId(tsInternalId.getEnsembleId());
			// The ensemble member is inherited on its own, so a mapping may fix the ensemble id
			// while passing the member through, or the other way round.
			if(externalId.getEnsembleMemberId() == null)
				externalId.setEnsembleMemberId(tsInternalId.getEnsembleMemberId());

			// clear special 'none' external qualifier
			if(externalId.getQualifierCount() == 1 && externalId.getQualifierId(0).equals("none"))
				externalId.clearQualifiers();
		}

		if(!externalIds.isEmpty())
			log.debug("%s was mapped to %s using full id mapping", tsInternalId, externalIds);
	}

	/**
	 * Clears the output first, so a call without a match leaves it empty. With case insensitivity
	 * enabled, a copy is uppercased before lookup so the caller's external id stays as it was, and
	 * later gap filling reads the uppercased copy.
	 */
	public void toInternal(final ExternalId externalId, final String workflowId, final InternalIds internalIds)
	{
		Arguments.require.notNull(externalId).notNull(internalIds);
		internalIds.clear();

		ExternalId _externalId = externalId;
		if(enableCaseInsensitivity)
		{
			_externalId = externalId.duplicate();
			IdMapUtils.setExternalIdToUpperCase(_externalId);
		}

		InternalIds mappedIds = IdMapUtils.toInternal(toInternalMap, _externalId, EXTERNAL_ID_THREAD_LOCAL.get(), IdMapUtils.IgnoreParLoc.NONE, toInternalIgnoreFlags);

		if(mappedIds == null)
			return;

		internalIds.copyFrom(mappedIds);
		for(int i = 0, n = internalIds.size(); i < n; i++)
		{
			// used predefined base internal ids

			final InternalId internalId = internalIds.get(i);

			// assign 'special' internal qualifiers
			if(internalId.getQualifierSet() == null)
				internalId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(_externalId, allQualifiers, enableCaseInsensitivity));

			// pass on ensemble Ids
			if(internalId.getEnsembleId() == null)
				internalId.setEnsembleId(_externalId.getEnsembleId());
			// Ensemble parts are taken from the lookup id, which is the uppercased copy when case
			// insensitivity is enabled.
			if(internalId.getEnsembleMemberId() == null)
				internalId.setEnsembleMemberId(_externalId.getEnsembleMemberId());
		}

		// The debug message shows the caller's original external id, not the uppercased copy.
		if(!internalIds.isEmpty())
			log.debug("%s was mapped to %s using full id mapping", externalId, internalIds);
	}

	/**
	 * Adds a text attribute named after the config file, such as CSV_EXPORT_ plus its bare name,
	 * and stores on each mapped location the external location id of the first external id mapped
	 * to it. Locations whose internal id already equals that external id are skipped, so an
	 * internal location A mapped to external X gets the value X, while A mapped to A gets nothing.
	 */
	public void createDbfExportColumns(final AttributeDefs definitions, long startTime)
	{
		final AttributeDef attributeDef = definitions.addIfAbsent(String.format("CSV_EXPORT_%s", configFile.getBareName()), AttributeDef.Type.TEXT);
		for(Map.Entry<InternalId, ExternalIds> entry : toExternalMap.entrySet())
		{
			final ExternalId externalId = entry.getValue().get(0);
			if(entry.getKey().getLocation().getId().equals(externalId.getLocationId()))
				continue;

			// Attributes are unfrozen for startTime before writing, and the write does not
			// overwrite an existing value.
			entry.getKey().getLocation().unfreezeAttributes(startTime, definitions).initTextPreventOverwrite(attributeDef, externalId.getLocationId(), ConfigFile.NONE);
		}
	}

	/**
	 * The config file's short url identifies the map in log and error messages.
	 */
	public String toString()
	{
		return configFile.getShortUrl();
	}

	/**
	 * Counts the shallow size of this object plus the two maps; the shared qualifiers and config
	 * file are not included.
	 */
	public long getMemorySize()
	{
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(toExternalMap) + MemorySizeUtils.sizeOf(toInternalMap);
	}

	/**
	 * Writes every internal-to-external pair as a plain map item, so pairs that came from function
	 * items are written out in their expanded form. Qualifier positions mirror
	 * createSimpleMapFromCastor: internal 0 to 4 go to qualifier and qualifier1 to qualifier4, and
	 * external 0 to 5 go to parameterQualifier, qualifier and qualifier1 to qualifier4; the
	 * ensemble member is always written as an id, never as an index.
	 */
	public String toXml() throws IOException
	{
		IdMapComplexType idMap = new IdMapComplexType();
		FullIdMapSequence fullIdMapSequence = new FullIdMapSequence();
		idMap.setFullIdMapSequence(fullIdMapSequence);
		for(Map.Entry<InternalId, ExternalIds> entry : toExternalMap.entrySet())
		{
			InternalId internalId = entry.getKey();
			entry.getValue().forEach(externalId ->
			{
				ParameterLocationIdMapComplexType mapType = addMapItem(fullIdMapSequence);
				mapType.setInternalLocation(internalId.getLocation().getId());
				if(internalId.getParameter() != null)
					mapType.setInternalParameter(internalId.getParameter().getId());
				QualifierSet qualifierSet = internalId.getQualifierSet();
				if(qualifierSet != null)
					mapType.setInternalQualifier(qualifierSet.get(0).getId());
				if(qualifierSet != null && qualifierSet.size() > 1)
					mapType.setInternalQualifier1(qualifierSet.get(1).getId());
				if(qualifierSet != null && qualifierSet.size() > 2)
					mapType.setInternalQualifier2(qualifierSet.get(2).getId());
				if(qualifierSet != null && qualifierSet.size() > 3)
					mapType.setInternalQualifier3(qualifierSet.get(3).getId());
				if(qualifierSet != null && qualifierSet.size() > 4)
					mapType.setInternalQualifier4(qualifierSet.get(4).getId());
				mapType.setInternalEnsemble(internalId.getEnsembleId());
				mapType.setInternalEnsembleMemberId(internalId.getEnsembleMemberId());
				mapType.setExternalLocation(externalId.getLocationId());
				mapType.setExternalParameter(externalId.getParameterId());
				if(externalId.getQualifierCount() > 0)
					mapType.setExternalParameterQualifier(externalId.getQualifierId(0));
				if(externalId.getQualifierCount() > 1)
					mapType.setExternalQualifier(externalId.getQualifierId(1));
				if(externalId.getQualifierCount() > 2)
					mapType.setExternalQualifier1(externalId.getQualifierId(2));
				if(externalId.getQualifierCount() > 3)
					mapType.setExternalQualifier2(externalId.getQualifierId(3));
				if(externalId.getQualifierCount() > 4)
					mapType.setExternalQualifier3(externalId.getQualifierId(4));
				if(externalId.getQualifierCount() > 5)
					mapType.setExternalQualifier4(externalId.getQualifierId(5));
				mapType.setExternalEnsemble(externalId.getEnsembleId());
				mapType.setExternalEnsembleMemberId(externalId.getEnsembleMemberId());
			});
		}
		return CastorUtils.getXmlText(idMap, "idMap", "idMap.xsd");
	}

	/**
	 * Wraps a new empty map type in a choice item and a choice, appends that choice to the
	 * sequence and returns the map type for the caller to fill.
	 */
	private static ParameterLocationIdMapComplexType addMapItem(FullIdMapSequence fullIdMapSequence)
	{
		FullIdMapSequenceChoiceItem fullIdMapSequenceChoiceItem = new FullIdMapSequenceChoiceItem();
		FullIdMapSequenceChoice fullIdMapSequenceChoice = new FullIdMapSequenceChoice();
		fullIdMapSequenceChoice.setFullIdMapSequenceChoiceItem(fullIdMapSequenceChoiceItem);
		fullIdMapSequence.addFullIdMapSequenceChoice(fullIdMapSequenceChoice);
		ParameterLocationIdMapComplexType mapType = new ParameterLocationIdMapComplexType();
		fullIdMapSequenceChoiceItem.setMap(mapType);
		return mapType;
	}
}
