/*
 * Builds a two-way lookup between internal ids (parameter, location, qualifier set, optional
 * module instance, ensemble and member) and external ids from a parsed full idMap configuration,
 * resolving internal names against the region configuration. createFromCastor walks the configured
 * items in order. Plain map items go through createSimpleMapFromCastor. Function items go through
 * createFunctionMapFromCastor, which expands attribute functions over every location of a location
 * set. Both add internal/external pairs to one ordered set, and problems are reported to a shared
 * error sink that fails the build at the end. The private constructor turns that set into the two
 * hash maps that toExternal and toInternal query, and toXml writes the forward map back as plain
 * map items.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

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
 * Holds a mapping between InternalIds and ExternalIds, built from the full idMap configuration.
 */
public final class FullIdMap implements IdMap {
	public static final Clasz<FullIdMap> clasz = Clasz.get(FullIdMap.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Each thread gets its own InternalId, made by the no-argument constructor and sized by
	 * getMemorySize. It is handed to IdMapUtils.toExternal as a working object, so concurrent
	 * lookups on one shared FullIdMap each use a separate instance.
	 */
	private static final ThreadLocalCache<InternalId> INTERNAL_ID_THREAD_LOCAL = ThreadLocalCache.withInitial(
			InternalId::new,
			InternalId::getMemorySize
	);
	/**
	 * The ExternalId counterpart of INTERNAL_ID_THREAD_LOCAL, handed to IdMapUtils.toInternal in
	 * toInternal.
	 */
	private static final ThreadLocalCache<ExternalId> EXTERNAL_ID_THREAD_LOCAL = ThreadLocalCache.withInitial(
			ExternalId::new,
			ExternalId::getMemorySize
	);

	/**
	 * Forward lookup filled by IdMapUtils.buildMaps in the constructor. One internal id can map to
	 * several external ids, and createDbfExportColumns and toXml iterate it directly.
	 */
	private final Map<InternalId, ExternalIds> toExternalMap;
	/**
	 * Reverse lookup filled together with toExternalMap. When case insensitivity is on, toInternal
	 * upper-cases its query before looking it up here.
	 */
	private final Map<ExternalId, InternalIds> toInternalMap;
	/**
	 * Every qualifier of the region, needed by toInternal to derive a one-to-one internal
	 * qualifier set when a mapping has none.
	 */
	private final RegionQualifiers allQualifiers;
	private final ConfigFile configFile;
	private final boolean enableCaseInsensitivity;
	/**
	 * Computed once from the finished maps by IdMapUtils and passed unchanged to every toExternal
	 * lookup; toInternalIgnoreFlags plays the same role for toInternal.
	 */
	private final int toExternalIgnoreFlags;
	private final int toInternalIgnoreFlags;

	/**
	 * Entry point used while loading configuration. Each sequence item is either a plain map or a
	 * function map; when getMap() is null the item is treated as a function without a further null
	 * check. The time argument is only used to read location attributes for function maps.
	 * allowTemporary lets plain maps create temporary module instances, parameters and locations
	 * instead of failing.
	 */
	static IdMap createFromCastor(FullIdMapSequence sequence, RegionConfig regionConfig, boolean enableCaseInsensitivity, boolean allowTemporary, ConfigFile configFile, long time) throws Exception {
		Arguments.require.notNull(sequence).notNull(regionConfig).notNull(configFile);
		// A one-element array, so the lambda below can record the first error; the array reference
		// itself stays effectively final.
		String[] error = {null};
		// Error sink shared by every helper. The first message is kept and becomes the exception
		// text at the end, and each later message is only logged at error level. All items are
		// therefore still processed, so a single load reports every problem before failing.
		ErrorLog log = message1 -> {
			if (error[0] == null) {
				error[0] = message1;
			} else {
				FullIdMap.log.error("Config.Error: %s%n%s", message1, configFile);
			}
		};
		LocationSets locationSets = regionConfig.getLocationSets();
		RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
		RegionParameters parameters = regionConfig.getParameters();
		RegionQualifiers qualifiers = regionConfig.getQualifiers();
		RegionLocations locations = regionConfig.getLocations();
		// Insertion order follows the configuration. A pair equal to one already present is
		// rejected, which the helpers use to warn about duplicate mappings instead of storing them
		// twice.
		Set<CompoundKey<InternalId, ExternalId>> internalExternalSet = new LinkedHashSet<>(sequence.getFullIdMapSequenceChoiceCount());
		int n = sequence.getFullIdMapSequenceChoiceCount();
		for (int i = 0; i < n; i++) {
			FullIdMapSequenceChoice fullIdMapSequenceChoice = sequence.getFullIdMapSequenceChoice(i);
			FullIdMapSequenceChoiceItem fullIdMapSequenceChoiceItem = fullIdMapSequenceChoice.getFullIdMapSequenceChoiceItem();
			if (fullIdMapSequenceChoiceItem.getMap() != null) {
				createSimpleMapFromCastor(fullIdMapSequenceChoiceItem.getMap(), configFile, moduleInstanceDescriptors, parameters, qualifiers, locations, allowTemporary, log, internalExternalSet);
			} else {
				createFunctionMapFromCastor(regionConfig.getAttributeDefs(), locations.getRelations(), fullIdMapSequenceChoiceItem.getFunction(), configFile, locationSets, parameters, qualifiers, log, internalExternalSet, time);
			}
		}
		// The exception is thrown only after all items have been read, so the logger already holds
		// every error after the first.
		if (error[0] != null) {
			throw configFile.error("%s", error[0]);
		} else {
			// Full id maps built from configuration never map all external ids to external ids, so
			// false is passed here.
			return new FullIdMap(internalExternalSet, qualifiers, enableCaseInsensitivity, false, configFile);
		}
	}

	/**
	 * Turns one plain map item into a single internal/external pair. Any unknown internal module
	 * instance, parameter or location (when allowTemporary is false) logs an error and returns, so
	 * that item adds nothing. A leading or trailing space in the looked-up id adds a hint to the
	 * message, because such ids fail lookup while looking correct in the file.
	 */
	private static void createSimpleMapFromCastor(ParameterLocationIdMapComplexType map, ConfigFile configFile, RegionModuleInstanceDescriptors moduleInstanceDescriptors, RegionParameters parameters, RegionQualifiers qualifiers, RegionLocations locations, boolean allowTemporary, ErrorLog log, Set<CompoundKey<InternalId, ExternalId>> internalExternalSet) {
		InternalId internalId = new InternalId();
		String internalModuleInstanceId = map.getInternalModuleInstance();
		// The internal module instance is optional; without it the internal id has no module
		// instance descriptor.
		if (internalModuleInstanceId != null) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(internalModuleInstanceId);
			if (moduleInstanceDescriptor == null) {
				if (allowTemporary) {
					// addTemporaryIfAbsent registers the descriptor in the region's collection, so
					// later items naming the same id resolve to that same entry.
					moduleInstanceDescriptor = moduleInstanceDescriptors.addTemporaryIfAbsent(internalModuleInstanceId);
				} else {
					String message = String.format("Module instance descriptor does not exist;%s", internalModuleInstanceId);
					if (!internalModuleInstanceId.endsWith(" ") && !internalModuleInstanceId.startsWith(" ")) {
						log.log(message);
					} else {
						log.log(String.format("%s%nThis might be due to trailing spaces in the idMap", message));
					}
					return;
				}
			}
			internalId.setModuleInstanceDescriptor(moduleInstanceDescriptor);
		}
		String internalParameterId = map.getInternalParameter();
		Parameter parameter = parameters.get(internalParameterId);
		if (parameter == null) {
			if (allowTemporary) {
				parameter = parameters.createTemporaryParameterBuilder()
						.setId(internalParameterId).build();
			} else {
				String message = String.format("Parameter does not exist;%s", internalParameterId);
				if (!internalParameterId.endsWith(" ") && !internalParameterId.startsWith(" ")) {
					log.log(message);
				} else {
					log.log(String.format("%s%nThis might be due to trailing spaces in the idMap", message));
				}
				return;
			}
		}
		internalId.setParameter(parameter);
		// Up to five internal qualifier ids are combined into one QualifierSet;
		// IdMapUtils.getQualifierSet receives the error sink, so unknown qualifiers are reported
		// through it as well.
		internalId.setQualifierSet(IdMapUtils.getQualifierSet(qualifiers, log,
				map.getInternalQualifier(),
				map.getInternalQualifier1(),
				map.getInternalQualifier2(),
				map.getInternalQualifier3(),
				map.getInternalQualifier4()));
		String internalLocationId = map.getInternalLocation();
		Location location = locations.get(internalLocationId);
		if (location == null) {
			if (allowTemporary) {
				location = locations.createTemporaryLocationBuilder().setId(internalLocationId).build();
			} else {
				String message = String.format("Location does not exist;%s", internalLocationId);
				if (!internalLocationId.endsWith(" ") && !internalLocationId.startsWith(" ")) {
					log.log(message);
				} else {
					log.log(String.format("%s%nThis might be due to trailing spaces in the idMap", message));
				}
				return;
			}
		}
		internalId.setLocation(location);
		internalId.setEnsembleId(map.getInternalEnsemble());
		boolean hasIndex = map.hasInternalEnsembleMemberIndex();
		String ensembleMemberId = map.getInternalEnsembleMemberId();
		// Both forms are reported as an error, but processing continues and the index wins, as the
		// branch below shows.
		if (hasIndex && ensembleMemberId != null) {
			log.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");
		}
		if (hasIndex) {
			// An ensemble member index is stored as its text form, for example index 3 becomes
			// member id "3", so internal and external ids compare member ids as strings.
			internalId.setEnsembleMemberId(TextUtils.toString(map.getInternalEnsembleMemberIndex()));
		} else if (ensembleMemberId != null) {
			internalId.setEnsembleMemberId(ensembleMemberId);
		}

		ExternalId externalId = new ExternalId();
		externalId.setModuleInstanceId(map.getExternalModuleInstance());
		externalId.setParameterId(map.getExternalParameter());
		// External qualifiers are appended in a fixed order: parameter qualifier, qualifier, then
		// qualifier1 to qualifier4. toXml reads them back by position in the same order, so
		// changing it breaks the round trip.
		externalId.addQualifierId(map.getExternalParameterQualifier());
		externalId.addQualifierId(map.getExternalQualifier());
		externalId.addQualifierId(map.getExternalQualifier1());
		externalId.addQualifierId(map.getExternalQualifier2());
		externalId.addQualifierId(map.getExternalQualifier3());
		externalId.addQualifierId(map.getExternalQualifier4());
		externalId.setLocationId(map.getExternalLocation());
		externalId.setEnsembleId(map.getExternalEnsemble());
		hasIndex = map.hasExternalEnsembleMemberIndex();
		ensembleMemberId = map.getExternalEnsembleMemberId();
		if (hasIndex && ensembleMemberId != null) {
			log.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");
		}
		if (hasIndex) {
			externalId.setEnsembleMemberId(Integer.toString(map.getExternalEnsembleMemberIndex()));
		} else if (ensembleMemberId != null) {
			externalId.setEnsembleMemberId(ensembleMemberId);
		}

		// A duplicate pair only warns and does not count as an error, so it does not fail the
		// load.
		if (!internalExternalSet.add(new CompoundKey<>(internalId, externalId))) {
			FullIdMap.log.warn("Config.Warn: Mapping listed twice: internal parameter:%s, internal ensemble member: %s:%d, external parameter:%s, external parameter qualifier:%s, external location:%s in id map%n%s",
					map.getInternalParameter(),
					map.getInternalEnsemble(),
					map.getInternalEnsembleMemberIndex(),
					map.getExternalParameter(),
					map.getExternalParameterQualifier(),
					map.getExternalLocation(),
					configFile
			);
		}
	}

	/**
	 * Expands one function map item into many pairs. For every location in the location set, each
	 * configured attribute function is evaluated and may yield several values. Values are paired
	 * by position, and a function yielding one value is reused for every position. Configuration
	 * errors found before the loop end the whole item. A per-location problem usually skips only
	 * that location or value; the exceptions are a lookup attribute count mismatch and an unknown
	 * parameter from a constant function, which both end the item.
	 */
	private static void createFunctionMapFromCastor(AttributeDefs attributeDefs,
													LocationRelations relations,
													ParameterLocationIdFunctionMapComplexType function,
													ConfigFile configFile,
													LocationSets locationSets,
													RegionParameters parameters,
													RegionQualifiers qualifiers,
													ErrorLog log,
													Set<CompoundKey<InternalId, ExternalId>> internalExternalSet,
													long time) {
		String locationSetId = function.getInternalLocationSet();
		LocationSet locationSet = locationSets.get(locationSetId);
		if (locationSet == null) {
			String message = String.format("Location set  %s not found", locationSetId);
			if (!locationSetId.endsWith(" ") && !locationSetId.startsWith(" ")) {
				log.log(message);
			} else {
				log.log(String.format("%s%nThis might be due to trailing spaces in the idMap", message));
			}
			return;
		}

		// Internal items may be given either as a fixed value or as a function; createTextFunction
		// wraps both as a TextAttributeFunction, with the function taking precedence.
		TextAttributeFunction internalParameterIdFunction = createTextFunction(attributeDefs, relations,
				"internalParameter", function.getInternalParameter(),
				"internalParameterFunction", function.getInternalParameterFunction(), configFile, log);
		TextAttributeFunction internalQualifierIdFunction = createTextFunction(attributeDefs, relations,
				"internalQualifier", function.getInternalQualifier(),
				"internalQualifierFunction", function.getInternalQualifierFunction(), configFile, log);
		TextAttributeFunction internalQualifierIdFunction1 = createTextFunction(attributeDefs, relations,
				"internalQualifier1", function.getInternalQualifier1(),
				"internalQualifierFunction1", function.getInternalQualifierFunction1(), configFile, log);
		TextAttributeFunction internalQualifierIdFunction2 = createTextFunction(attributeDefs, relations,
				"internalQualifier2", function.getInternalQualifier2(),
				"internalQualifierFunction2", function.getInternalQualifierFunction2(), configFile, log);
		TextAttributeFunction internalQualifierIdFunction3 = createTextFunction(attributeDefs, relations,
				"internalQualifier3", function.getInternalQualifier3(),
				"internalQualifierFunction3", function.getInternalQualifierFunction3(), configFile, log);
		TextAttributeFunction internalQualifierIdFunction4 = createTextFunction(attributeDefs, relations,
				"internalQualifier4", function.getInternalQualifier4(),
				"internalQualifierFunction4", function.getInternalQualifierFunction4(), configFile, log);
		TextAttributeFunction internalEnsembleIdFunction = createTextFunction(attributeDefs, relations,
				"internalEnsemble", function.getInternalEnsemble(),
				"internalEnsembleFunction", function.getInternalEnsembleFunction(), configFile, log);
		TextAttributeFunction internalEnsembleMemberIdFunction = getEnsembleMemberFunction(attributeDefs, relations, configFile, log,
				function.hasInternalEnsembleMemberIndex(), function.getInternalEnsembleMemberIndex(), function.getInternalEnsembleMemberId(),
				function.getInternalEnsembleMemberIndexFunction(), function.getInternalEnsembleMemberIdFunction());

		// External ids are only configurable as functions, so the single-text overload is used and
		// an absent function yields TextAttributeFunction.NONE.
		TextAttributeFunction externalLocationIdFunction = createTextFunction(attributeDefs, relations,
				function.getExternalLocationFunction(), configFile, log);
		TextAttributeFunction externalParameterIdFunction = createTextFunction(attributeDefs, relations,
				function.getExternalParameterFunction(), configFile, log);
		TextAttributeFunction externalQualifierIdFunction = createTextFunction(attributeDefs, relations,
				function.getExternalQualifierFunction(), configFile, log);
		TextAttributeFunction externalQualifierIdFunction1 = createTextFunction(attributeDefs, relations,
				function.getExternalQualifierFunction1(), configFile, log);
		TextAttributeFunction externalQualifierIdFunction2 = createTextFunction(attributeDefs, relations,
				function.getExternalQualifierFunction2(), configFile, log);
		TextAttributeFunction externalQualifierIdFunction3 = createTextFunction(attributeDefs, relations,
				function.getExternalQualifierFunction3(), configFile, log);
		TextAttributeFunction externalQualifierIdFunction4 = createTextFunction(attributeDefs, relations,
				function.getExternalQualifierFunction4(), configFile, log);
		TextAttributeFunction externalEnsembleIdFunction = createTextFunction(attributeDefs, relations,
				function.getExternalEnsembleFunction(), configFile, log);

		// An internal parameter is mandatory; without a fixed value or a function there is nothing
		// to map, so the item is dropped with an error.
		if (internalParameterIdFunction.getExpression() == null) {
			log.log("Configure internalParameterId or internalParameterIdFunction");
			return;
		}
		// These errors were already reported by createTextFunction, so the item is abandoned here
		// without a second message.
		if (externalLocationIdFunction.isError() || externalParameterIdFunction.isError()) {
			return;
		}

		TextAttributeFunction externalEnsembleMemberIdFunction = getEnsembleMemberFunction(attributeDefs, relations, configFile, log,
				false, -1, null, function.getExternalEnsembleMemberIndexFunction(), function.getExternalEnsembleMemberIdFunction());

		// A null result means getLookupAttributeDef has reported a misconfiguration;
		// AttributeDef.NONE means no lookup was configured.
		AttributeDef externalLocationFunctionLookupAttribute = getLookupAttributeDef(attributeDefs, function, log);
		if (externalLocationFunctionLookupAttribute == null) return;  // error already logged

		int locCount = locationSet.size();
		for (int locIx = 0; locIx < locCount; ++locIx) {
			Location location = locationSet.get(locIx);

			int internalParameterIdCount = internalParameterIdFunction.getValueCount(location, time);
			int externalParameterIdCount = externalParameterIdFunction.getValueCount(location, time);
			int externalLocationIdCount = externalLocationIdFunction.getValueCount(location, time);
			int externalQualifierIdCount = externalQualifierIdFunction.getValueCount(location, time);
			int externalQualifierIdCount1 = externalQualifierIdFunction1.getValueCount(location, time);
			int externalQualifierIdCount2 = externalQualifierIdFunction2.getValueCount(location, time);
			int externalQualifierIdCount3 = externalQualifierIdFunction3.getValueCount(location, time);
			int externalQualifierIdCount4 = externalQualifierIdFunction4.getValueCount(location, time);
			int internalQualifierIdCount = internalQualifierIdFunction.getValueCount(location, time);
			int internalQualifierIdCount1 = internalQualifierIdFunction1.getValueCount(location, time);
			int internalQualifierIdCount2 = internalQualifierIdFunction2.getValueCount(location, time);
			int internalQualifierIdCount3 = internalQualifierIdFunction3.getValueCount(location, time);
			int internalQualifierIdCount4 = internalQualifierIdFunction4.getValueCount(location, time);
			// The widest function decides how many pairs the location yields. Ensemble functions
			// are not part of this count because they are evaluated without a value index.
			int valueCount = IntArrayUtils.max(new int[]{
					internalParameterIdCount,
					externalLocationIdCount,
					externalParameterIdCount,
					internalQualifierIdCount,
					internalQualifierIdCount1,
					internalQualifierIdCount2,
					internalQualifierIdCount3,
					internalQualifierIdCount4,
					externalQualifierIdCount,
					externalQualifierIdCount1,
					externalQualifierIdCount2,
					externalQualifierIdCount3,
					externalQualifierIdCount4});

			// Every count must be 1 or equal the maximum. For example, counts 3, 1 and 3 give
			// three pairs, while counts 3 and 2 make the location be skipped with an error.
			if (!validCount(valueCount, internalParameterIdCount) ||
					!validCount(valueCount, externalParameterIdCount) ||
					!validCount(valueCount, externalLocationIdCount) ||
					!validCount(valueCount, externalQualifierIdCount) ||
					!validCount(valueCount, externalQualifierIdCount1) ||
					!validCount(valueCount, externalQualifierIdCount2) ||
					!validCount(valueCount, externalQualifierIdCount3) ||
					!validCount(valueCount, externalQualifierIdCount4) ||
					!validCount(valueCount, internalQualifierIdCount) ||
					!validCount(valueCount, internalQualifierIdCount1) ||
					!validCount(valueCount, internalQualifierIdCount2) ||
					!validCount(valueCount, internalQualifierIdCount3) ||
					!validCount(valueCount, internalQualifierIdCount4)) {
				log.log(String.format("Number of attribute values for location %s should be the same for the for all specified id map functions %s %s %s %s",
						location, internalEnsembleIdFunction, externalQualifierIdFunction, externalLocationIdFunction, externalParameterIdFunction));
				continue;
			}

			int externalLocationAttributeIndex; // index of the lookup attribute value matching the lookup text, -1 for all values
			// With a lookup attribute, only the value position whose lookup attribute text equals
			// the configured lookup text is mapped. Without one, -1 keeps every position.
			if (externalLocationFunctionLookupAttribute.isNone()) {
				externalLocationAttributeIndex = -1;
			} else {
				Attributes attributes = location.getAttributes(time);
				int count = attributes.getValueCount(TaskRunDescriptor.NONE, externalLocationFunctionLookupAttribute);
				// A mismatch here returns, so the remaining locations of the set are not processed
				// for this item either.
				if (count != valueCount) {
					log.log(String.format("Number of values should be equal for externalLocationIdFunction and lookup attribute, %s  for location %s in location set %s",
							externalLocationIdFunction, location.getId(), locationSet.getId()));
					return;
				}
				externalLocationAttributeIndex = attributes.indexOfText(
						TaskRunDescriptor.NONE,
						externalLocationFunctionLookupAttribute,
						function.getExternalLocationFunctionLookupText()
				);
				// Locations whose lookup attribute has no value equal to the lookup text produce
				// no mapping, without an error.
				if (externalLocationAttributeIndex == -1) continue;
			}

			for (int valueIx = 0; valueIx < valueCount; ++valueIx) {
				// When a lookup index was found, every other value position is skipped, so each
				// location yields at most one pair.
				if (externalLocationAttributeIndex != -1 && externalLocationAttributeIndex != valueIx) {
					continue;
				}

				// internal id
				String internalParameterId = internalParameterIdFunction.getText(
						location,
						time,
						Math.min(valueIx, internalParameterIdCount - 1)
				);
				// A missing value is reported only when getTimeCount(location) is at most 1.
				// Otherwise the location is skipped without an error.
				if (internalParameterId == null) {
					if (internalParameterIdFunction.getTimeCount(location) <= 1) {
						log.log(String.format("Function %s not available for location %s in location set %s%nRemove location from location set or complete missing attribute value",
								internalParameterIdFunction, location.getId(), locationSet.getId()));
					}
					continue;
				}
				Parameter parameter = parameters.get(internalParameterId);
				if (parameter == null) {
					String message = String.format("Parameter %s not found", internalParameterId);
					if (!internalParameterId.endsWith(" ") && !internalParameterId.startsWith(" ")) {
						log.log(message);
					} else {
						log.log(String.format("%s%nThis might be due to trailing spaces in the idMap", message));
					}
					// A constant function gives the same unknown parameter for every location, so
					// the rest of the item is abandoned after one message instead of repeating it
					// per location.
					if (internalParameterIdFunction.isConstant()) {
						return;
					}
					continue;
				}
				InternalId internalId = new InternalId();
				internalId.setParameter(parameter);
				internalId.setLocation(location);
				// Math.min clamps the index, so a qualifier function with a single value supplies
				// that value for every position. For example, with valueCount 3 and count 1,
				// indices 0, 0 and 0 are read.
				String qualifierId = internalQualifierIdFunction.getText(
						parameter,
						location,
						time,
						Math.min(internalQualifierIdCount - 1, valueIx)
				);
				String qualifierId1 = internalQualifierIdFunction1.getText(
						parameter,
						location,
						time,
						Math.min(internalQualifierIdCount1 - 1, valueIx)
				);
				String qualifierId2 = internalQualifierIdFunction2.getText(
						parameter,
						location,
						time,
						Math.min(internalQualifierIdCount2 - 1, valueIx)
				);
				String qualifierId3 = internalQualifierIdFunction3.getText(
						parameter,
						location,
						time,
						Math.min(internalQualifierIdCount3 - 1, valueIx)
				);
				String qualifierId4 = internalQualifierIdFunction4.getText(
						parameter,
						location,
						time,
						Math.min(internalQualifierIdCount4 - 1, valueIx)
				);
				QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers, log,
						qualifierId,
						qualifierId1,
						qualifierId2,
						qualifierId3,
						qualifierId4
				);
				internalId.setQualifierSet(qualifierSet);
				// Ensemble ids take no value index, so every position of a location gets the same
				// ensemble and member.
				internalId.setEnsembleId(internalEnsembleIdFunction.getText(parameter, location, time));
				internalId.setEnsembleMemberId(internalEnsembleMemberIdFunction.getText(parameter, location, time));

				// external id
				String externalParameterId = externalParameterIdFunction.getText(
						parameter,
						location,
						time,
						Math.min(externalParameterIdCount - 1, valueIx)
				);
				// Blank external parameter or location texts are treated as missing, since
				// trimToNull turns whitespace-only text into null.
				if (TextUtils.trimToNull(externalParameterId) == null) {
					if (externalParameterIdFunction.getTimeCount(location) <= 1) {
						log.log(String.format("Function %s not available for location %s in location set %s%nRemove location from location set or complete missing attribute value",
								externalParameterIdFunction, location.getId(), locationSet.getId()));
					}
					continue;
				}
				String externalLocationId = externalLocationIdFunction.getText(
						parameter,
						location,
						time,
						Math.min(externalLocationIdCount - 1, valueIx)
				);
				if (TextUtils.trimToNull(externalLocationId) == null) {
					if (externalLocationIdFunction.getTimeCount(location) <= 1) {
						log.log(String.format("Function %s not available for location %s in location set %s%nRemove location from location set or complete missing attribute value",
								externalLocationIdFunction, location.getId(), locationSet.getId()));
					}
					continue;
				}
				ExternalId externalId = new ExternalId();
				externalId.setParameterId(externalParameterId);
				externalId.addQualifierId(externalQualifierIdFunction.getText(
						parameter,
						location,
						time,
						Math.min(externalQualifierIdCount - 1, valueIx)
				));
				externalId.addQualifierId(externalQualifierIdFunction1.getText(
						parameter,
						location,
						time,
						Math.min(externalQualifierIdCount1 - 1, valueIx)
				));
				externalId.addQualifierId(externalQualifierIdFunction2.getText(
						parameter,
						location,
						time,
						Math.min(externalQualifierIdCount2 - 1, valueIx)
				));
				externalId.addQualifierId(externalQualifierIdFunction3.getText(
						parameter,
						location,
						time,
						Math.min(externalQualifierIdCount3 - 1, valueIx)
				));
				externalId.addQualifierId(externalQualifierIdFunction4.getText(
						parameter,
						location,
						time,
						Math.min(externalQualifierIdCount4 - 1, valueIx)
				));
				externalId.setLocationId(externalLocationId);
				externalId.setEnsembleId(externalEnsembleIdFunction.getText(parameter, location, time));
				externalId.setEnsembleMemberId(externalEnsembleMemberIdFunction.getText(parameter, location, time));

				// Several locations or positions can produce the same pair; duplicates only warn,
				// as in plain maps.
				if (!internalExternalSet.add(new CompoundKey<>(internalId, externalId))) {
					FullIdMap.log.warn("Config.Warn: Mapping listed twice: internal ids:%s external ids %s", internalId, externalId);
				}
			}
		}
	}

	/**
	 * Resolves the optional lookup attribute of the external location function. Lookup text
	 * without an attribute id, or an unknown attribute id, logs an error and returns null. No
	 * lookup configuration at all returns AttributeDef.NONE.
	 */
	@Nullable
	private static AttributeDef getLookupAttributeDef(AttributeDefs attributeDefs,
													  ParameterLocationIdFunctionMapComplexType function,
													  ErrorLog log) {
		String externalLocationFunctionLookupAttributeId = function.getExternalLocationFunctionLookupAttributeId();
		if (externalLocationFunctionLookupAttributeId == null) {
			if (function.getExternalLocationFunctionLookupText() == null) {
				return AttributeDef.NONE;
			}
			log.log("Don not configure externalLocationFunctionLookupText without externalLocationFunctionLookupAttributeId");
			return null;
		}
		AttributeDef externalLocationFunctionLookupAttribute = attributeDefs.get(externalLocationFunctionLookupAttributeId);
		if (externalLocationFunctionLookupAttribute != null) {
			return externalLocationFunctionLookupAttribute;
		}
		log.log(String.format("Unknown attribute id %s specified for externalLocationFunctionLookupAttributeId",
				externalLocationFunctionLookupAttributeId));
		return null;
	}

	/**
	 * A single value is accepted for any expected count because callers clamp their index to it.
	 * Otherwise the count must match exactly, so validCount(3, 2) is false and validCount(3, 1) is
	 * true.
	 */
	private static boolean validCount(int expectedCount, int actualCount) {
		return actualCount == 1 || expectedCount == actualCount;
	}

	/**
	 * Chooses between the index and id forms of an ensemble member setting and wraps the result as
	 * one text function. The index form wins when a static index or an index function is present,
	 * and a static index is turned into text, for example 2 becomes "2". The index function wins
	 * over the id function.
	 */
	private static TextAttributeFunction getEnsembleMemberFunction(AttributeDefs attributeDefs, LocationRelations relations, ConfigFile configFile, ErrorLog log, boolean hasIndex, int index, @Nullable String id, @Nullable String indexFunction, @Nullable String idFunction) {
		boolean isIndex = hasIndex || indexFunction != null;
		if (isIndex && (id != null || idFunction != null)) {
			log.log(String.format("Don't configure both the %sEnsembleMemberIndex(Function) and the %sEnsembleMemberId(Function)", "external", "external"));
		}
		String staticValue = hasIndex ? Integer.toString(index) : id;
		String paramName = String.format("%s%s", "external", isIndex ? "ensembleMemberIndex" : "ensembleMemberId");
		String functionExpr = TextUtils.defaultIfNull(indexFunction, idFunction);
		String functionName = String.format("%s%s", "external", isIndex ? "ensembleMemberIndexFunction" : "ensembleMemberIdFunction");
		return createTextFunction(attributeDefs, relations, paramName, staticValue, functionName, functionExpr, configFile, log);
	}

	private static TextAttributeFunction createTextFunction(
			AttributeDefs attributeDefs,
			LocationRelations relations,
			String paramName,
			@Nullable String value,
			String functionName,
			@Nullable String function,
			ConfigFile configFile,
			ErrorLog log
	) {
		// Both forms are reported, but the function is still used because defaultIfNull below
		// prefers it.
		if (function != null && value != null) {
			log.log(String.format("Don't configure both %s and %s", paramName, functionName));
		}
		// A fixed value containing '@' looks like a function expression, so the matching function
		// setting is suggested.
		if (value != null && value.indexOf('@') != -1) {
			log.log(String.format("Use %s instead of %s for %s", functionName, paramName, value));
		}
		// A fixed value is also parsed as an expression, so constants and functions are read by
		// the same TextAttributeFunction code.
		TextAttributeFunction translate = createTextFunction(attributeDefs, relations, TextUtils.defaultIfNull(function, value), configFile, log);
		AttributeDef firstAttribute = translate.getFirstAttributeDef();
		// Only the first attribute the expression refers to is checked; it is reported when it
		// lacks the flag tested here.
		if (!firstAttribute.isNone() && !firstAttribute.hasFlag(1)) {
			log.log(String.format("%s should only reference location attributes, use parameterIdFunction/qualifierIdFunction instead", functionName));
		}
		return translate;
	}

	/**
	 * A null text gives the shared TextAttributeFunction.NONE instance. A parse error is logged
	 * but the function is still returned, so callers must check isError themselves when they need
	 * to stop.
	 */
	private static TextAttributeFunction createTextFunction(AttributeDefs attributeDefs, LocationRelations relations, @Nullable String text, ConfigFile configFile, ErrorLog log) {
		if (text == null) return TextAttributeFunction.NONE;
		// The description is formatted lazily from the file's bare name, so the text is only built
		// when it is actually used.
		TextAttributeFunction function = new TextAttributeFunction(attributeDefs, relations, TaskRunDescriptor.NONE, text, configFile, TextUtils.lazyFormat("id map %s", configFile.getBareName()));
		if (function.isError()) {
			log.log(String.format("Error in attribute function %s", text));
		}
		return function;
	}

	/**
	 * The maps are only written here, and no other method shown changes them after construction.
	 */
	private FullIdMap(Set<CompoundKey<InternalId, ExternalId>> internalExternalSet,
					  RegionQualifiers qualifiers,
					  boolean enableCaseInsensitivity,
					  boolean mapAllExternalToExternal,
					  ConfigFile configFile) {
		Arguments.require.notNull(internalExternalSet);
		this.configFile = configFile;
		// Sizing for the default 0.75 load factor avoids rehashing while filling; for example, 100
		// pairs give an initial capacity of ceil(133.3) = 134.
		toExternalMap = new HashMap<>(MathUtils.ceil(internalExternalSet.size() / 0.75));
		toInternalMap = new HashMap<>(MathUtils.ceil(internalExternalSet.size() / 0.75));
		allQualifiers = qualifiers;
		this.enableCaseInsensitivity = enableCaseInsensitivity;
		// The ignore flags below are derived from the filled maps, so they must be computed after
		// buildMaps.
		IdMapUtils.buildMaps(internalExternalSet, toExternalMap, toInternalMap, enableCaseInsensitivity, mapAllExternalToExternal);
		toExternalIgnoreFlags = IdMapUtils.getToExternalIgnoreFlags(toExternalMap);
		toInternalIgnoreFlags = IdMapUtils.getToInternalIgnoreFlags(toInternalMap);
	}

	@Override
	public ConfigFile getConfigFile() {
		return this.configFile;
	}

	@Override
	public void toExternal(InternalId internalId, ExternalIds externalIds) {
		Arguments.require.notNull(internalId).notNull(externalIds);
		externalIds.clear();
		ExternalIds setIds = IdMapUtils.toExternal(toExternalMap, internalId,
				INTERNAL_ID_THREAD_LOCAL.getWithInitial(),
				IdMapUtils.IgnoreParLoc.NONE,
				toExternalIgnoreFlags
		);
		// A null result means no mapping matched; externalIds was already cleared above, so
		// callers get an empty result.
		if (setIds == null) return;

		externalIds.copyFrom(setIds);
		for (int i = 0, n = externalIds.size(); i < n; ++i) {
			ExternalId externalId = externalIds.get(i);
			// A mapping without external qualifiers passes the internal qualifiers through
			// one-to-one.
			if (externalId.getQualifierCount() == 0) {
				IdMapUtils.toOneToOneExternalQualifiers(internalId, externalId);
			}

			if (externalId.getEnsembleId() == null) {
				externalId.setEnsembleId(internalId.getEnsembleId());
			}
			if (externalId.getEnsembleMemberId() == null) {
				externalId.setEnsembleMemberId(internalId.getEnsembleMemberId());
			}

			// a single "none" qualifier is cleared
			if (externalId.getQualifierCount() == 1 && TextUtils.equals(externalId.getQualifierId(0), "none")) {
				externalId.clearQualifiers();
			}
		}
		if (!externalIds.isEmpty()) {
			log.debug("%s was mapped to %s using full id mapping", internalId, externalIds);
		}
	}

	@Override
	public void toInternal(ExternalId externalId, String userName, InternalIds internalIds) {
		Arguments.require.notNull(externalId).notNull(internalIds);
		internalIds.clear();
		ExternalId realDuplicate;
		if (enableCaseInsensitivity) {
			// The query is duplicated before upper-casing, so the caller's ExternalId is not
			// modified; the reverse map is built with the same case setting.
			realDuplicate = externalId.duplicate();
			IdMapUtils.setExternalIdToUpperCase(realDuplicate);
		} else {
			realDuplicate = externalId;
		}
		InternalIds setIds = IdMapUtils.toInternal(toInternalMap, realDuplicate,
				EXTERNAL_ID_THREAD_LOCAL.getWithInitial(),
				IdMapUtils.IgnoreParLoc.NONE,
				toInternalIgnoreFlags
		);
		if (setIds == null) return;

		internalIds.copyFrom(setIds);
		for (int i = 0, n = internalIds.size(); i < n; ++i) {
			InternalId actualId = internalIds.get_2(i);
			if (actualId.getQualifierSet() == null) {
				// Missing internal qualifiers are derived one-to-one from the external qualifiers
				// and resolved against every region qualifier.
				actualId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(
						realDuplicate,
						allQualifiers,
						enableCaseInsensitivity
				));
			}
			if (actualId.getEnsembleId() == null) {
				// The fallback ensemble values come from the possibly upper-cased duplicate, not
				// from the caller's original external id.
				actualId.setEnsembleId(realDuplicate.getEnsembleId());
			}
			if (actualId.getEnsembleMemberId() == null) {
				actualId.setEnsembleMemberId(realDuplicate.getEnsembleMemberId());
			}
		}
		if (!internalIds.isEmpty()) {
			log.debug("%s was mapped to %s using full id mapping", externalId, internalIds);
		}
	}

	/**
	 * Adds a text attribute CSV_EXPORT_[id map name] holding the external location id to every location
	 * whose external location id differs from its internal id.
	 *
	 * @param attributeDefs the attribute definitions the attribute is added to
	 * @param time          the time at which the location attributes are unfrozen
	 */
	public void createDbfExportColumns(AttributeDefs attributeDefs, long time) {
		// The attribute name depends on the id map file, so each full id map gets its own column;
		// addIfAbsent reuses an existing definition on repeated calls.
		AttributeDef attributeDef = attributeDefs.addIfAbsent(String.format("CSV_EXPORT_%s", configFile.getBareName()), AttributeDef.Type.TEXT);
		for (Map.Entry<InternalId, ExternalIds> entry : toExternalMap.entrySet()) {
			InternalId internalId = entry.getKey();
			// Only the first external id of each internal id is used, so extra mappings for the
			// same internal id do not affect the column.
			ExternalId externalId = entry.getValue().get(0);
			assert internalId.getLocation() != null;
			// A location whose external id equals its internal id gets no attribute.
			if (TextUtils.equals(internalId.getLocation().getId(), externalId.getLocationId())) continue;
			Location location = entry.getKey().getLocation();
			assert externalId.getLocationId() != null;
			assert location != null;
			// The PreventOverwrite variant is used because several internal ids, for example
			// different parameters at one location, can reach the same location here.
			location.unfreezeAttributes(time, attributeDefs).initTextPreventOverwrite(attributeDef, externalId.getLocationId());
		}
	}

	@Override
	public String toString() {
		// Identifies the map by its source file URL, so log messages that print the map show where
		// it was configured.
		return configFile.getUrl();
	}

	@Override
	public long getMemorySize() {
		// isAlreadyCounted makes a map reachable through several paths count only once in a size
		// total.
		return MemorySizeUtils.isAlreadyCounted(this) ? 0 :
				clasz.getShallowMemorySize() +
						MemorySizeUtils.sizeOf(toExternalMap) +
						MemorySizeUtils.sizeOf(toInternalMap);
	}

	/**
	 * Writes the forward map back as idMap XML made only of plain map items; function maps appear
	 * in their expanded form. Entries follow HashMap iteration order, not the original
	 * configuration order.
	 */
	public String toXml() throws IOException {
		IdMapComplexType idMap = new IdMapComplexType();
		FullIdMapSequence fullIdMapSequence = new FullIdMapSequence();
		idMap.setFullIdMapSequence(fullIdMapSequence);
		for (Map.Entry<InternalId, ExternalIds> entry : toExternalMap.entrySet()) {
			InternalId internalId = entry.getKey();
			ExternalIds externalIds = entry.getValue();
			// Each external id of an internal id becomes its own map item, so one-to-many mappings
			// give several items with the same internal part.
			externalIds.forEach(externalId -> {
				ParameterLocationIdMapComplexType map = addMapItem(fullIdMapSequence);
				// The internal location is read without a null check, so every internal id
				// reaching this point must have a location.
				assert internalId.getLocation() != null;
				map.setInternalLocation(internalId.getLocation().getId());
				if (internalId.getParameter() != null) {
					map.setInternalParameter(internalId.getParameter().getId());
				}
				QualifierSet qualifierSet = internalId.getQualifierSet();
				// A NONE qualifier set writes no internal qualifier; otherwise positions 0 to 4 go
				// to internalQualifier through internalQualifier4.
				if (qualifierSet != null && !qualifierSet.isNone()) {
					map.setInternalQualifier(qualifierSet.get(0).getId());
					if (qualifierSet.size() > 1) {
						map.setInternalQualifier1(qualifierSet.get(1).getId());
					}
					if (qualifierSet.size() > 2) {
						map.setInternalQualifier2(qualifierSet.get(2).getId());
					}
					if (qualifierSet.size() > 3) {
						map.setInternalQualifier3(qualifierSet.get(3).getId());
					}
					if (qualifierSet.size() > 4) {
						map.setInternalQualifier4(qualifierSet.get(4).getId());
					}
				}
				map.setInternalEnsemble(internalId.getEnsembleId());
				// Ensemble members are always written as ids, so a member configured by index is
				// read back as the equivalent id text.
				map.setInternalEnsembleMemberId(internalId.getEnsembleMemberId());

				map.setExternalLocation(externalId.getLocationId());
				map.setExternalParameter(externalId.getParameterId());
				// Position 0 is the parameter qualifier and positions 1 to 5 are qualifier to
				// qualifier4, matching the order createSimpleMapFromCastor appends them in.
				if (externalId.getQualifierCount() > 0) {
					map.setExternalParameterQualifier(externalId.getQualifierId(0));
				}
				if (externalId.getQualifierCount() > 1) {
					map.setExternalQualifier(externalId.getQualifierId(1));
				}
				if (externalId.getQualifierCount() > 2) {
					map.setExternalQualifier1(externalId.getQualifierId(2));
				}
				if (externalId.getQualifierCount() > 3) {
					map.setExternalQualifier2(externalId.getQualifierId(3));
				}
				if (externalId.getQualifierCount() > 4) {
					map.setExternalQualifier3(externalId.getQualifierId(4));
				}
				if (externalId.getQualifierCount() > 5) {
					map.setExternalQualifier4(externalId.getQualifierId(5));
				}
				map.setExternalEnsemble(externalId.getEnsembleId());
				map.setExternalEnsembleMemberId(externalId.getEnsembleMemberId());
			});
		}
		// The root element is named idMap and refers to the idMap.xsd schema.
		return CastorUtils.getXmlText(idMap, "idMap", "idMap.xsd");
	}

	/**
	 * Wraps a new, empty map item in the choice structure the schema needs, appends it to the
	 * sequence, and returns it for the caller to fill.
	 */
	private static ParameterLocationIdMapComplexType addMapItem(FullIdMapSequence fullIdMapSequence) {
		FullIdMapSequenceChoiceItem fullIdMapSequenceChoiceItem = new FullIdMapSequenceChoiceItem();
		FullIdMapSequenceChoice fullIdMapSequenceChoice = new FullIdMapSequenceChoice();
		fullIdMapSequenceChoice.setFullIdMapSequenceChoiceItem(fullIdMapSequenceChoiceItem);
		fullIdMapSequence.addFullIdMapSequenceChoice(fullIdMapSequenceChoice);
		ParameterLocationIdMapComplexType map = new ParameterLocationIdMapComplexType();
		fullIdMapSequenceChoiceItem.setMap(map);
		return map;
	}
}
