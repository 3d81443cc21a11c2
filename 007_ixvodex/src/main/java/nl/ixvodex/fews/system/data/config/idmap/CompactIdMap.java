/*
 * Builds a two-way translation between internal region identifiers (parameter, location, qualifier
 * set and ensemble fields) and external identifiers, using a parsed compact id map configuration.
 * createFromCastor collects parameter mappings first, then location mappings, which need to know
 * whether any parameter mapping carries qualifiers, and then the optional qualifier function maps.
 * It gathers every configuration error and throws the first one only after all entries have been
 * checked. The constructor turns the mapping sets into lookup maps keyed in both directions.
 * toExternal and toInternal resolve the parameter part and the location part separately, combine
 * them as a cross product, and then fill in qualifiers and ensemble fields by fallback rules.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.CompactIdMapSequence;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.LocationIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.LocationIdMapComplexType;
import nl.ixvodex.fews.castor.LocationIdPatternMapComplexType;
import nl.ixvodex.fews.castor.ParameterIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.ParameterIdMapComplexType;
import nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * All fields are assigned only in the constructor, and the shown methods only read the maps
 * afterwards. Per-call scratch state lives in the thread-local Buffers, not in fields.
 */
public final class CompactIdMap implements IdMap {
    @SuppressWarnings("HardcodedFileSeparator")
    public static final Clasz<CompactIdMap> clasz = Clasz.get(CompactIdMap.class);

    private static final Logger log = LogManager.getLogger();
    /**
     * One Buffers per thread, reused by every call on that thread. Results that helper methods
     * return from these buffers stay valid only until the next call on the same thread, so
     * toExternal and toInternal copy them into the caller's collections before returning.
     */
    private static final ThreadLocal<Buffers> THREAD_LOCAL =
        ThreadLocal.withInitial(() -> new Buffers());
    /**
     * Internal id to its external ids; one internal id can map to several external ids. It is null
     * when the configuration has no parameter entries, and then parameter ids always pass through
     * unchanged.
     */
    private final Map<InternalId, ExternalIds> toExternalParameterIdMap;
    /**
     * Reverse of the parameter map, keyed by external id. It is null exactly when the forward map
     * is null.
     */
    private final Map<ExternalId, InternalIds> toInternalParameterIdMap;
    /**
     * Filled only from qualifier functions. It is null together with the reverse map when no
     * qualifier function is configured, as the constructor asserts.
     */
    private final Map<Qualifier, String> toExternalQualifierIdMap;
    /**
     * External qualifier id to the first internal qualifier that produced it, because putIfAbsent
     * keeps the earliest entry.
     */
    private final Map<String, Qualifier> toInternalQualifierIdMap;
    /**
     * Location counterpart of the parameter map. It is null when no location entries exist, and
     * then location ids pass through unchanged even when one-to-one mapping is disabled.
     */
    private final Map<InternalId, ExternalIds> toExternalLocationIdMap;
    private final Map<ExternalId, InternalIds> toInternalLocationIdMap;
    /**
     * Region collections used to resolve ids in one-to-one fallbacks, to create temporary items
     * and to check, in validate, that ids belong to this region config.
     */
    private final RegionParameters allParameters;
    private final RegionLocations allLocations;
    private final RegionQualifiers allQualifiers;
    /**
     * When true, an id that is missing from a non-null map falls back to using its own id string.
     * When false, such an id yields no result.
     */
    private final boolean enableOneToOneMapping;
    /**
     * When true, toInternal builds a temporary parameter or location for an external id that the
     * region does not know, instead of producing no result.
     */
    private final boolean addTemporaryForMissingLocationAndParameters;

    /**
     * Source of the mapping, used in error messages, in toString and in the export attribute name.
     */
    private final ConfigFile configFile;

    /**
     * Validates the whole configuration before building: errors go through a shared ErrorLog, and
     * any error aborts construction with a ValidationException once all entries have been
     * processed.
     */
    static IdMap createFromCastor(
        CompactIdMapSequence castor,
        RegionConfig allRegions,
        boolean enableOneToOneMapping,
        boolean ignoreExternalQualifiers,
        boolean addTemporaryForMissingLocationAndParameters,
        long time,
        ConfigFile configFile)
        throws ValidationException {

        // Only castor, allRegions and configFile are checked for null.
        Arguments.require.notNull(castor).notNull(allRegions).notNull(configFile);

        // A one-element array lets the lambda record the first message, because a captured local
        // variable must be effectively final.
        final String[] firstError = new String[1];

        // Keeps the first message for the exception and logs every later one at error level. A
        // file with three faults therefore yields one exception message and two log lines.
        ErrorLog errorLog = message ->
        {
            if (firstError[0] == null)
                firstError[0] = message;
            else
                log.error("Config.Error: " + message + '\n' + configFile);
        };

        RegionParameters allParameters = allRegions.getParameters();
        RegionQualifiers allQualifiers = allRegions.getQualifiers();
        RegionLocations allLocations = allRegions.getLocations();

        // Parameters must be built first, because location entries reject qualifiers when
        // parameter mappings already carry them.
        Set<CompoundKey<InternalId, ExternalId>> parameterMappings = createParametersMap(
            castor, configFile, errorLog, allRegions, allParameters, allQualifiers);

        // A null parameter set (no parameter entries) counts as having no qualifiers, so location
        // entries may then define their own.
        Set<CompoundKey<InternalId, ExternalId>> locationMappings = createLocationMap(castor, allRegions, time, configFile, errorLog, allQualifiers,
            parameterMappings != null && parameterMapContainsQualifiers(parameterMappings), allLocations);

        Map<String, Qualifier> toInternalQualifierIdMap;
        Map<Qualifier, String> toExternalQualifierIdMap;
        // Without qualifier function entries both qualifier maps stay null, which makes both
        // getQualifierFunctionMapping methods return null.
        if (castor.getQualifierIdFunctionCount() == 0) {
            toInternalQualifierIdMap = null;
            toExternalQualifierIdMap = null;
        } else {
            toInternalQualifierIdMap = new HashMap<>();
            toExternalQualifierIdMap = new HashMap<>();
            createQualifierMap(castor, configFile, errorLog, allRegions, toInternalQualifierIdMap, toExternalQualifierIdMap);
        }

        // Thrown only after every parameter, location and qualifier entry has been processed, so
        // all errors after the first one are already in the log.
        if (firstError[0] != null)
            throw new ValidationException(firstError[0] + '\n' + configFile);

        // Passes the null-or-non-empty sets on; the constructor builds the lookup maps from them.
        return new CompactIdMap(parameterMappings, locationMappings, toExternalQualifierIdMap, toInternalQualifierIdMap,
            allParameters, allLocations, allQualifiers, enableOneToOneMapping, addTemporaryForMissingLocationAndParameters,
            ignoreExternalQualifiers, configFile);
    }

    /**
     * Fills both qualifier maps from every qualifier function entry, in configuration order.
     * Because putIfAbsent is used, earlier entries win on conflicts.
     */
    private static void createQualifierMap(
        CompactIdMapSequence castor,
        ConfigFile configFile,
        ErrorLog errorLog,
        RegionConfig allRegions,
        Map<String, Qualifier> toInternalQualifierIdMap,
        Map<Qualifier, String> toExternalQualifierIdMap) {

        // Each element is cast to the generated function type before it is evaluated against all
        // region qualifiers.
        ObjectArrayUtils.forEach(castor.getQualifierIdFunction(), (mapping) ->
            CompactIdMap.createQualifierFunctionMapFromCastor(allRegions, (QualifierIdFunctionMapComplexType) mapping, configFile, errorLog,
                toExternalQualifierIdMap, toInternalQualifierIdMap));
    }

    /**
     * Returns null when there are no location entries, so the constructor leaves both location
     * maps null. Otherwise it returns the mappings from every location, pattern and function
     * entry.
     */
    private static Set<CompoundKey<InternalId, ExternalId>> createLocationMap(
        CompactIdMapSequence castor,
        RegionConfig allRegions,
        long time,
        ConfigFile configFile,
        ErrorLog errorLog,
        RegionQualifiers allQualifiers,
        boolean parametersHaveQualifiers,
        RegionLocations allLocations) {
        // A zero count gives null rather than an empty set, which the constructor's assertions
        // require.
        if (castor.getCompactIdMapSequenceChoice2Count() == 0) {
            return null;
        } else {
            // Pattern and function entries refer to location sets by id, so the sets are looked up
            // once here.
            LocationSets locationSets = allRegions.getLocationSets();
            // A linked set keeps configuration order and drops exact duplicates; the
            // single-location builder reports a rejected add as a warning.
            Set<CompoundKey<InternalId, ExternalId>> locationMappings = new LinkedHashSet<>(100);
            ObjectArrayUtils.forEach(castor.getCompactIdMapSequenceChoice2(), (mapping1) ->
            {
                // Each choice holds exactly one of three kinds: an explicit location, a location
                // id pattern over a set, or an attribute function over a set. The function kind is
                // the fallback when the other two are null.
                CompactIdMapSequenceChoice2 compactMapping = (CompactIdMapSequenceChoice2) mapping1;
                CompactIdMapSequenceChoice2Item compactMappingItem = compactMapping.getCompactIdMapSequenceChoice2Item();


                if (compactMappingItem.getLocation() != null)
                    CompactIdMap.createLocationMapFromCastor(allLocations, allQualifiers, compactMappingItem.getLocation(),
                        parametersHaveQualifiers, configFile, errorLog, locationMappings);
                else if (compactMappingItem.getLocationIdPattern() != null)
                    CompactIdMap.createLocationPatternMapFromCastor(locationSets, allQualifiers,
                        compactMappingItem.getLocationIdPattern(), parametersHaveQualifiers, configFile, errorLog, locationMappings);
                else
                    CompactIdMap.createLocationFunctionMapFromCastor(locationSets, allRegions, compactMappingItem.getLocationIdFunction(),
                        parametersHaveQualifiers, configFile, errorLog, locationMappings, time);
            });
            return locationMappings;
        }
    }

    /**
     * Returns null when there are no parameter entries. Otherwise it returns one set that holds
     * mappings from both explicit parameter entries and function entries.
     */
    private static Set<CompoundKey<InternalId, ExternalId>> createParametersMap(
        CompactIdMapSequence castor,
        ConfigFile configFile,
        ErrorLog errorLog,
        RegionConfig allRegions,
        RegionParameters allParameters,
        RegionQualifiers allQualifiers) {

        // Null instead of an empty set keeps the constructor assertion that a non-null set is
        // non-empty.
        if (castor.getCompactIdMapSequenceChoiceCount() == 0) {
            return null;
        } else {

            // Sized to the entry count; a function entry can add more mappings than that.
            Set<CompoundKey<InternalId, ExternalId>> parameterMappings =
                new LinkedHashSet<>(castor.getCompactIdMapSequenceChoiceCount());
            ObjectArrayUtils.forEach(castor.getCompactIdMapSequenceChoice(), (Object mapping) ->
            {
                CompactIdMapSequenceChoice compactMapping = (CompactIdMapSequenceChoice) mapping;
                CompactIdMapSequenceChoiceItem compactMappingItem = compactMapping.getCompactIdMapSequenceChoiceItem();

                // An entry without an explicit parameter is handled as a parameter function entry.
                if (compactMappingItem.getParameter() != null) {

                    CompactIdMap.createParameterMapFromCastor(compactMappingItem.getParameter(), configFile, allParameters, allQualifiers, errorLog,
                        parameterMappings);
                } else
                    CompactIdMap.createParameterFunctionMapFromCastor(allRegions, allParameters, allQualifiers,
                        compactMappingItem.getParameterIdFunction(), configFile, errorLog, parameterMappings);
            });
            return parameterMappings;
        }
    }

    /**
     * True as soon as one mapping has a non-null internal qualifier set or at least one external
     * qualifier id; it scans until the first hit.
     */
    private static boolean parameterMapContainsQualifiers(Set<CompoundKey<InternalId, ExternalId>> parameterMaps) {
        for (CompoundKey<InternalId, ExternalId> map : parameterMaps) {
            if (map.getKey0().getQualifierSet() != null)
                return true;
            if (map.getKey1().getQualifierCount() > 0)
                return true;
        }
        return false;
    }

    /**
     * Add a ParameterIdMap to compact map.
     */
    @SuppressWarnings({ "ObjectAllocationInLoop", "OverlyLongMethod" })
    private static void createParameterMapFromCastor(
        ParameterIdMapComplexType castor,
        ConfigFile configFile,
        RegionParameters allParameters,
        RegionQualifiers allQualifiers,
        ErrorLog errorLog,
        Set<CompoundKey<InternalId, ExternalId>> parameterMappings) {
        // Create internal map id:

        InternalId internalId = new InternalId();
        // Builds one mapping from an explicit parameter entry. An unknown internal parameter logs
        // an error and skips the entry, and a mapping already in the set only logs a warning, so
        // duplicates do not fail validation.
        String internalParameterId = castor.getInternal();

        // The parameter instance is resolved from this region, which validate later relies on for
        // identity comparison.
        Parameter parameter = allParameters.get(internalParameterId);
        if (parameter == null) {
            errorLog.log("Parameter not exist;" + internalParameterId);
            return;
        }

        // Set internal qualifiers:
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog,
            castor.getInternalQualifier(),
            castor.getInternalQualifier1(),
            castor.getInternalQualifier2(),
            castor.getInternalQualifier3(),
            castor.getInternalQualifier4());

        // Internal qualifiers are resolved by IdMapUtils.getQualifierSet from up to five
        // configured qualifier ids.
        internalId.setParameter(parameter);
        internalId.setQualifierSet(qualifierSet);

        // May be null; toInternal and toExternal then take the ensemble id from the id being
        // translated.
        internalId.setEnsembleId(castor.getInternalEnsemble());

        //At most one of internalEnsembleMemberIndex and internalEnsembleMemberId may be defined.
        boolean hasInternalEnsembleMemberIndex = castor.hasInternalEnsembleMemberIndex();
        String internalEnsembleMemberId = castor.getInternalEnsembleMemberId();

        // When both are configured, the error is logged but the index still wins, because the
        // branch below checks it first.
        if (hasInternalEnsembleMemberIndex && internalEnsembleMemberId != null)
            errorLog.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");

        // The index is stored as a decimal string, for example index 3 becomes ensemble member id
        // "3", so it compares equal to an id configured as "3".
        if (hasInternalEnsembleMemberIndex)
            internalId.setEnsembleMemberId(Integer.toString(castor.getInternalEnsembleMemberIndex()));
        else if (internalEnsembleMemberId != null)
            internalId.setEnsembleMemberId(internalEnsembleMemberId);

        // Create external map id:
        ExternalId externalId = new ExternalId();

        // The external parameter id is taken as configured; it is not checked against anything.
        externalId.setParameterId(castor.getExternal());

        // Add qualifiers:
        externalId.addQualifierId(castor.getExternalQualifier());
        externalId.addQualifierId(castor.getExternalQualifier1());
        externalId.addQualifierId(castor.getExternalQualifier2());
        externalId.addQualifierId(castor.getExternalQualifier3());
        externalId.addQualifierId(castor.getExternalQualifier4());

        // External ensemble fields follow the same rules as the internal ones above, with the
        // index winning over the id.
        externalId.setEnsembleId(castor.getExternalEnsemble());

        //At most one of externalEnsembleMemberIndex and externalEnsembleMemberId may be defined.
        boolean hasExternalEnsembleMemberIndex = castor.hasExternalEnsembleMemberIndex();
        String externalEnsembleMemberId = castor.getExternalEnsembleMemberId();

        if (hasExternalEnsembleMemberIndex && externalEnsembleMemberId != null)
            errorLog.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");

        if (hasExternalEnsembleMemberIndex)
            externalId.setEnsembleMemberId(Integer.toString(castor.getExternalEnsembleMemberIndex()));
        else if (externalEnsembleMemberId != null)
            externalId.setEnsembleMemberId(externalEnsembleMemberId);

        // Add mapping to collection:

        if (!parameterMappings.add(new CompoundKey<>(internalId, externalId)))
            log.warn("Config.Warn: Parameter mapping  listed twice."
                + " internal:" + castor.getInternal()
                + ", ensemble member: " + castor.getInternalEnsemble() + ": " + castor.getInternalEnsembleMemberIndex()
                + ", external: " + castor.getExternal()
                + ", external qualifier: " + castor.getExternalQualifier() + " \n"
                + configFile);
    }

    /**
     * Builds one mapping from an explicit location entry. Qualifiers may come from either the
     * parameter mappings or the location mappings, never from both: when parameters have
     * qualifiers, location qualifiers on both sides are rejected.
     */
    @SuppressWarnings("ObjectAllocationInLoop")
    private static void createLocationMapFromCastor(
        RegionLocations allLocations,
        RegionQualifiers allQualifiers,
        LocationIdMapComplexType castor,
        boolean parametersHaveQualifiers, ConfigFile configFile,
        ErrorLog errorLog,
        Set<CompoundKey<InternalId, ExternalId>> locationMappings) {
        // An unknown internal location logs an error and skips the entry.
        String internalLocationId = castor.getInternal();
        Location location = allLocations.get(internalLocationId);
        if (location == null) {
            errorLog.log("None existing internal location id " + internalLocationId + " specified in " + configFile);
            return;
        }

        // Set internal qualifiers:
        QualifierSet internalQualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog,
            castor.getInternalQualifier(),
            castor.getInternalQualifier1(),
            castor.getInternalQualifier2(),
            castor.getInternalQualifier3(),
            castor.getInternalQualifier4());

        // The internal set is logged as an error and dropped, so the mapping keeps only the
        // location part.
        if (parametersHaveQualifiers && internalQualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            internalQualifierSet = null;
        }

        // External qualifiers are checked separately; they are not added further down when
        // parameters have qualifiers.
        if (parametersHaveQualifiers && (
            castor.getExternalQualifier() != null ||
                castor.getExternalQualifier1() != null ||
                castor.getExternalQualifier2() != null ||
                castor.getExternalQualifier3() != null ||
                castor.getExternalQualifier4() != null))
            errorLog.log("Don not configure qualifiers for locations and parameters");

        // Create internal map id:
        InternalId internalId = new InternalId();
        // Location mappings have no parameter, so toExternal combines them with the separate
        // parameter lookup.
        internalId.setLocation(location);
        internalId.setQualifierSet(internalQualifierSet);

        // Create external map id:
        ExternalId externalId = new ExternalId();
        // The external location id is taken as configured.
        externalId.setLocationId(castor.getExternal());
        // This guard keeps the assertion in toExternal, that location qualifiers never meet
        // parameter qualifiers, holding.
        if (!parametersHaveQualifiers) {
            // Add qualifiers:
            externalId.addQualifierId(castor.getExternalQualifier());
            externalId.addQualifierId(castor.getExternalQualifier1());
            externalId.addQualifierId(castor.getExternalQualifier2());
            externalId.addQualifierId(castor.getExternalQualifier3());
            externalId.addQualifierId(castor.getExternalQualifier4());
        }

        // Add mapping to collection:
        if (!locationMappings.add(new CompoundKey<>(internalId, externalId)))
            log.warn("Config.Warn: Location mapping listed twice"
                + " in id map " + configFile.getBareName()
                + " : internal: " + internalLocationId
                + ", external: " + castor.getExternal() + '\n'
                + configFile);
    }

    /**
     * Maps every location of a location set whose id matches an internal pattern with one
     * asterisk, rewriting the matched middle part into an external pattern. An unknown set or a
     * pattern with no asterisk or several asterisks logs an error and skips the entry.
     */
    @SuppressWarnings({"OverlyLongMethod", "ObjectAllocationInLoop"})
    private static void createLocationPatternMapFromCastor(
        LocationSets locationSets,
        RegionQualifiers allQualifiers,
        LocationIdPatternMapComplexType castor,
        boolean parametersHaveQualifiers,
        ConfigFile configFile,
        ErrorLog errorLog,
        Set<CompoundKey<InternalId, ExternalId>> locationMappings) {
        // The pattern is applied only to members of this set, not to all region locations.
        String internalLocationSetId = castor.getInternalLocationSet();
        LocationSet locationSet = locationSets.get(internalLocationSetId);
        // This error is logged before either pattern is examined.
        if (locationSet == null) {
            errorLog.log("Location set  \"" + internalLocationSetId + "\" not found");
            return;
        }

        // For example, "H-*" is accepted, while "*-*" and "H-" are both rejected.
        String internalLocationIdPattern = castor.getInternalLocationPattern();
        // Check that an internal location pattern contains only 1 asterisk character:
        if (CharArrayUtils.count(internalLocationIdPattern.toCharArray(), '*') != 1) {
            errorLog.log("Use exactly one * in the internal location id pattern '"
                + internalLocationIdPattern + "' in id map "
                + configFile.getBareName() + '\n' + configFile);
            return;
        }

        // Get substring between the optional prefix and optional suffix:
        String internalLocationIdPatternPrefix = TextUtils.leftFrom(internalLocationIdPattern, '*');
        // The prefix is the text before the asterisk and the suffix the text after it. For "H-*"
        // the prefix is "H-" and the suffix is empty.
        String internalLocationIdPatternSuffix = TextUtils.rightFrom(internalLocationIdPattern, '*');

        // Set internal qualifiers:
        QualifierSet internalQualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog,
            castor.getInternalQualifier(),
            castor.getInternalQualifier1(),
            castor.getInternalQualifier2(),
            castor.getInternalQualifier3(),
            castor.getInternalQualifier4());
        // Same conflict rule as for explicit locations: with qualified parameters, the internal
        // set is dropped after the error.
        if (parametersHaveQualifiers && internalQualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            internalQualifierSet = null;
        }

        // External qualifiers are only checked here; the per-location method skips them when
        // parameters have qualifiers.
        if (parametersHaveQualifiers && (
            castor.getExternalQualifier() != null ||
                castor.getExternalQualifier1() != null ||
                castor.getExternalQualifier2() != null ||
                castor.getExternalQualifier3() != null ||
                castor.getExternalQualifier4() != null))
            errorLog.log("Don not configure qualifiers for locations and parameters");

        // The external pattern follows the same exactly-one-asterisk rule; its check runs after
        // the internal qualifiers have been resolved.
        String externalLocationIdPatternStr = castor.getExternalLocationPattern();

        // Check that an external location pattern contains only 1 asterisk character:
        if (CharArrayUtils.count(externalLocationIdPatternStr.toCharArray(), '*') != 1) {
            errorLog.log("Use exactly one * in the external location id pattern '"
                + externalLocationIdPatternStr + "' in id map "
                + configFile.getBareName() + '\n' + configFile);
            return;
        }

        // Get substring between the optional prefix and optional suffix:
        String externalLocationIdPatternPrefix = TextUtils.leftFrom(externalLocationIdPatternStr, '*');
        // For example, external pattern "X*_q" gives prefix "X" and suffix "_q".
        String externalLocationIdPatternSuffix = TextUtils.rightFrom(externalLocationIdPatternStr, '*');

        // Loop over all locations of the location set:
        QualifierSet finalInternalQualifierSet = internalQualifierSet;
        // Each member is tested separately; members that do not match are skipped silently,
        // without any error.
        locationSet.forEach(location ->
            createLocationPatternMapFromCastor(castor, parametersHaveQualifiers, configFile, locationMappings,
                internalLocationIdPatternPrefix, internalLocationIdPatternSuffix,
                externalLocationIdPatternPrefix, externalLocationIdPatternSuffix, finalInternalQualifierSet, location));
    }

    /**
     * Adds a mapping for one location only if its id fits the internal prefix and suffix. The
     * middle part is kept and wrapped in the external prefix and suffix.
     */
    private static void createLocationPatternMapFromCastor(
        LocationIdPatternMapComplexType castor,
        boolean parametersHaveQualifiers,
        ConfigFile configFile,
        Set<CompoundKey<InternalId, ExternalId>> locationMappings,
        String internalLocationIdPatternPrefix,
        String internalLocationIdPatternSuffix,
        String externalLocationIdPatternPrefix,
        String externalLocationIdPatternSuffix,
        QualifierSet internalQualifierSet,
        Location location) {
        // With internal pattern "AB*BA", id "ABA" starts with "AB" and ends with "BA", but its
        // length 3 is below 4, so the overlap check skips it. Id "ABxBA" passes and has middle
        // part "x".
        String locationId = location.getId();

        // The location id has to start with the prefix:
        if (!internalLocationIdPatternPrefix.isEmpty() &&
            !locationId.startsWith(internalLocationIdPatternPrefix))
            return;

        // The location id has to end with the suffix:
        if (!internalLocationIdPatternSuffix.isEmpty() &&
            !locationId.endsWith(internalLocationIdPatternSuffix))
            return;

        // The prefix and the suffix must not overlap:
        if (locationId.length() < internalLocationIdPatternPrefix.length() + internalLocationIdPatternSuffix.length())
            return;

        // Create internal map id:
        InternalId internalId = new InternalId();
        // Example: internal "H-*" and external "X*_q" turn location "H-123" into substring(2, 5) =
        // "123", which gives external location id "X123_q".
        internalId.setLocation(location);
        internalId.setQualifierSet(internalQualifierSet);

        // Create external map id:
        ExternalId externalId = new ExternalId();

        // The substring between prefix and suffix:
        externalId.setLocationId(externalLocationIdPatternPrefix +
            locationId.substring(
                internalLocationIdPatternPrefix.length(),
                locationId.length() - internalLocationIdPatternSuffix.length()) +
            externalLocationIdPatternSuffix);

        // Qualifiers are left out when the parameter mappings carry them, which keeps the
        // qualifier source one-sided.
        if (!parametersHaveQualifiers) {
            // Add qualifiers:
            externalId.addQualifierId(castor.getExternalQualifier());
            externalId.addQualifierId(castor.getExternalQualifier1());
            externalId.addQualifierId(castor.getExternalQualifier2());
            externalId.addQualifierId(castor.getExternalQualifier3());
            externalId.addQualifierId(castor.getExternalQualifier4());
        }

        // Add mapping to collection:
        if (!locationMappings.add(new CompoundKey<>(internalId, externalId)))
            log.warn("Config.Warn: Location mapping listed twice"
                + " in id map " + configFile.getBareName()
                + " : internal: " + locationId
                + ", external: " + externalId + '\n'
                + configFile);
    }

    /**
     * Maps every location of a set to external ids computed from a text attribute function
     * evaluated at time. External qualifiers come from five optional functions evaluated per
     * location.
     */
    private static void createLocationFunctionMapFromCastor(
        LocationSets locationSets,
        RegionConfig allRegions,
        LocationIdFunctionMapComplexType castor,
        boolean parametersHaveQualifiers,
        ConfigFile configFile,
        ErrorLog errorLog,
        Set<CompoundKey<InternalId, ExternalId>> locationMappings,
        long time) {

        // An unknown location set logs an error and skips the whole entry.
        String internalLocationSetId = castor.getInternalLocationSet();
        LocationSet locationSet = locationSets.get(internalLocationSetId);
        if (locationSet == null) {
            errorLog.log("Location set " + internalLocationSetId + " not found");
            return;
        }

        // Set internal qualifiers:
        QualifierSet internalQualifierSet = IdMapUtils.getQualifierSet(allRegions.getQualifiers(), errorLog,
            castor.getInternalQualifier(),
            castor.getInternalQualifier1(),
            castor.getInternalQualifier2(),
            castor.getInternalQualifier3(),
            castor.getInternalQualifier4());
        // Same one-sided qualifier rule as for the other location entries.
        if (parametersHaveQualifiers && internalQualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            internalQualifierSet = null;
        }

        // Here the configured external qualifier functions are checked instead of literal
        // qualifier ids.
        if (parametersHaveQualifiers && (
            castor.getExternalQualifierFunction() != null ||
                castor.getExternalQualifierFunction1() != null ||
                castor.getExternalQualifierFunction2() != null ||
                castor.getExternalQualifierFunction3() != null ||
                castor.getExternalQualifierFunction4() != null))
            errorLog.log("Don not configure qualifiers for locations and parameters");

        // Functions are built with TaskRunDescriptor.NONE and a label made from the file's bare
        // name. If the location function reports an error, the entry adds no mappings.
        TextAttributeFunction externalLocationFunction = new TextAttributeFunction(allRegions, TaskRunDescriptor.NONE,
            castor.getExternalLocationFunction(), configFile, "id map %1$s", configFile.getBareName());
        if (externalLocationFunction.isError())
            return;

        // One function per external qualifier slot; only the location function's isError is
        // checked before use.
        TextAttributeFunction externalQualifierFunction = new TextAttributeFunction(allRegions, TaskRunDescriptor.NONE,
            castor.getExternalQualifierFunction(), configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction1 = new TextAttributeFunction(allRegions, TaskRunDescriptor.NONE,
            castor.getExternalQualifierFunction1(), configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction2 = new TextAttributeFunction(allRegions, TaskRunDescriptor.NONE,
            castor.getExternalQualifierFunction2(), configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction3 = new TextAttributeFunction(allRegions, TaskRunDescriptor.NONE,
            castor.getExternalQualifierFunction3(), configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction4 = new TextAttributeFunction(allRegions, TaskRunDescriptor.NONE,
            castor.getExternalQualifierFunction4(), configFile, "id map %1$s", configFile.getBareName());
        // An effectively final copy so the lambda can capture the qualifier set after its possible
        // reset to null.
        QualifierSet finalInternalQualifierSet = internalQualifierSet;
        // Each location of the set is evaluated on its own.
        locationSet.forEach(location ->
            createLocationFunctionMapFromCastor(parametersHaveQualifiers, errorLog, locationMappings, time,
                locationSet, externalLocationFunction,
                externalQualifierFunction, externalQualifierFunction1, externalQualifierFunction2, externalQualifierFunction3,
                externalQualifierFunction4, finalInternalQualifierSet, location));
    }

    /**
     * Evaluates the location function for one location. Several values give one mapping per value;
     * a single blank value logs an error telling the user to fix the attribute or remove the
     * location from the set.
     */
    private static void createLocationFunctionMapFromCastor(
        boolean parametersHaveQualifiers,
        ErrorLog errorLog,
        Set<CompoundKey<InternalId, ExternalId>> locationMappings,
        long time,
        LocationSet locationSet,
        TextAttributeFunction externalLocationIdFunction,
        TextAttributeFunction externalQualifierFunction,
        TextAttributeFunction externalQualifierFunction1,
        TextAttributeFunction externalQualifierFunction2,
        TextAttributeFunction externalQualifierFunction3,
        TextAttributeFunction externalQualifierFunction4,
        QualifierSet internalQualifierSet,
        Location location) {
        // The value count of the location attribute function at time decides between the
        // multi-value path and the single-value path.
        int functionValueCount = externalLocationIdFunction.getValueCount(location, time);
        // With three values, three mappings for the same internal location are added, so
        // toExternal later returns three external ids for it. The values on this path are not
        // checked for blanks.
        if (functionValueCount > 1) {
            for (int i = 0; i < functionValueCount; i++) {
                String externalLocationId = externalLocationIdFunction.getText(location, time, i);
                add(parametersHaveQualifiers, locationMappings, time, internalQualifierSet, externalQualifierFunction, externalQualifierFunction1,
                    externalQualifierFunction2, externalQualifierFunction3, externalQualifierFunction4, location, externalLocationId);
            }
            return;
        }
        // A count of zero or one uses the single-value getter.
        String externalLocationId = externalLocationIdFunction.getText(location, time);
        // Empty or whitespace-only text counts as missing.
        if (TextUtils.trimToNull(externalLocationId) == null) {
            errorLog.log("Function " + externalLocationIdFunction + " not available for location " + location.getId() + " in location set "
                + locationSet.getId() + "\nremove location from location set or complete missing attribute value");
            return;
        }

        add(parametersHaveQualifiers, locationMappings, time, internalQualifierSet, externalQualifierFunction, externalQualifierFunction1,
            externalQualifierFunction2, externalQualifierFunction3, externalQualifierFunction4, location, externalLocationId);
    }

    /**
     * Adds one location mapping with qualifiers computed by the five functions for this location
     * at time. Unlike the explicit entries, a duplicate is ignored without a warning.
     */
    private static void add(boolean parametersHaveQualifiers, Set<CompoundKey<InternalId, ExternalId>> locationMappings, long time,
                            QualifierSet internalQualifierSet, TextAttributeFunction externalQualifierFunction,
                            TextAttributeFunction externalQualifierFunction1, TextAttributeFunction externalQualifierFunction2,
                            TextAttributeFunction externalQualifierFunction3, TextAttributeFunction externalQualifierFunction4, Location location,
                            String externalLocationId) {
        // Create internal map id:
        InternalId internalId = new InternalId();
        // Every mapping from one entry shares the same internal qualifier set.
        internalId.setLocation(location);
        internalId.setQualifierSet(internalQualifierSet);

        // Create external map id:
        ExternalId externalId = new ExternalId();
        // The external location id is used as computed, including any surrounding whitespace.
        externalId.setLocationId(externalLocationId);

        // Qualifier functions are evaluated only when the parameter mappings do not carry
        // qualifiers.
        if (!parametersHaveQualifiers) {
            externalId.addQualifierId(externalQualifierFunction.getText(location, time));
            externalId.addQualifierId(externalQualifierFunction1.getText(location, time));
            externalId.addQualifierId(externalQualifierFunction2.getText(location, time));
            externalId.addQualifierId(externalQualifierFunction3.getText(location, time));
            externalId.addQualifierId(externalQualifierFunction4.getText(location, time));
        }
        // Add mapping to collection:
        locationMappings.add(new CompoundKey<>(internalId, externalId));
    }

    /**
     * Evaluates an external parameter function for every region parameter. Parameters with no
     * value are left unmapped, and all mappings from one entry share the internal qualifier set.
     */
    @SuppressWarnings("ObjectAllocationInLoop")
    private static void createParameterFunctionMapFromCastor(
        RegionConfig allRegions,
        Parameters allParameters,
        RegionQualifiers allQualifiers,
        ParameterIdFunctionMapComplexType castor,
        ConfigFile configFile,
        ErrorLog errorLog,
        Set<CompoundKey<InternalId, ExternalId>> parameterMappings) {
        // Set internal qualifiers:
        QualifierSet internalQualifierSet = IdMapUtils.getQualifierSet(allQualifiers, errorLog,
            castor.getInternalQualifier(),
            castor.getInternalQualifier1(),
            castor.getInternalQualifier2(),
            castor.getInternalQualifier3(),
            castor.getInternalQualifier4());

        // If the function reports an error, no parameter gets a mapping from this entry.
        TextAttributeFunction externalParameterFunction = new TextAttributeFunction(
            allRegions, TaskRunDescriptor.NONE, castor.getExternalParameterFunction(),
            configFile, "id map %1$s", configFile.getBareName());
        if (externalParameterFunction.isError())
            return;

        // Parameter function entries always add external qualifiers, because the one-sided rule is
        // enforced on the location side.
        TextAttributeFunction externalQualifierFunction = new TextAttributeFunction(
            allRegions, TaskRunDescriptor.NONE, castor.getExternalQualifierFunction(),
            configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction1 = new TextAttributeFunction(
            allRegions, TaskRunDescriptor.NONE, castor.getExternalQualifierFunction1(),
            configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction2 = new TextAttributeFunction(
            allRegions, TaskRunDescriptor.NONE, castor.getExternalQualifierFunction2(),
            configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction3 = new TextAttributeFunction(
            allRegions, TaskRunDescriptor.NONE, castor.getExternalQualifierFunction3(),
            configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction4 = new TextAttributeFunction(
            allRegions, TaskRunDescriptor.NONE, castor.getExternalQualifierFunction4(),
            configFile, "id map %1$s", configFile.getBareName());

        // Iterates every parameter of the region, not a configured subset.
        allParameters.forEach(parameter ->
            createParameterFunctionMapFromCastor(parameterMappings, internalQualifierSet, externalParameterFunction, externalQualifierFunction,
                externalQualifierFunction1, externalQualifierFunction2, externalQualifierFunction3, externalQualifierFunction4, parameter));
    }

    /**
     * Maps one parameter when the function yields text for it.
     */
    private static void createParameterFunctionMapFromCastor(Set<CompoundKey<InternalId, ExternalId>> parameterMappings, QualifierSet internalQualifierSet,
                                                             TextAttributeFunction externalParameterFunction, TextAttributeFunction externalQualifierFunction,
                                                             TextAttributeFunction externalQualifierFunction1, TextAttributeFunction externalQualifierFunction2,
                                                             TextAttributeFunction externalQualifierFunction3, TextAttributeFunction externalQualifierFunction4,
                                                             Parameter parameter) {
        // These functions are evaluated per parameter, without a time argument.
        String externalParameterId = externalParameterFunction.getText(parameter);
        // A missing or blank value skips the parameter silently; unlike location functions,
        // nothing is logged.
        if (TextUtils.trimToNull(externalParameterId) == null)
            return;
        // Create internal map id:
        InternalId internalId = new InternalId();
        // The shared internal qualifier set may be null when the entry configures no internal
        // qualifiers.
        internalId.setParameter(parameter);
        internalId.setQualifierSet(internalQualifierSet);

        // Create external map id:
        ExternalId externalId = new ExternalId();
        // The external parameter id is used untrimmed, as returned by the function.
        externalId.setParameterId(externalParameterId);
        // All five qualifier functions are evaluated for every mapped parameter.
        externalId.addQualifierId(externalQualifierFunction.getText(parameter));
        externalId.addQualifierId(externalQualifierFunction1.getText(parameter));
        externalId.addQualifierId(externalQualifierFunction2.getText(parameter));
        externalId.addQualifierId(externalQualifierFunction3.getText(parameter));
        externalId.addQualifierId(externalQualifierFunction4.getText(parameter));

        // Add mapping to collection:
        parameterMappings.add(new CompoundKey<>(internalId, externalId));
    }

    /**
     * Evaluates one external qualifier function for every region qualifier and records both
     * directions.
     */
    private static void createQualifierFunctionMapFromCastor(
        RegionConfig allRegions,
        QualifierIdFunctionMapComplexType castor,
        ConfigFile configFile,
        ErrorLog errorLog,
        Map<Qualifier, String> toExternalQualifierIdMap,
        Map<String, Qualifier> toInternalQualifierIdMap) {
        // Built the same way as the other functions. An error makes this entry add nothing, while
        // other qualifier entries still run.
        TextAttributeFunction externalQualifierFunction = new TextAttributeFunction(allRegions, TaskRunDescriptor.NONE,
            castor.getExternalQualifierFunction(), configFile, "id map %1$s", configFile.getBareName());
        if (externalQualifierFunction.isError())
            return;
        // Every region qualifier is evaluated.
        allRegions.getQualifiers().forEach(qualifier ->
            createQualifierFunctionMapFromCastor(configFile, toExternalQualifierIdMap, toInternalQualifierIdMap, externalQualifierFunction, qualifier));
    }

    /**
     * Records one qualifier pair. Conflicts keep the first pair and are logged only at debug
     * level.
     */
    private static void createQualifierFunctionMapFromCastor(ConfigFile configFile, Map<Qualifier, String> toExternalQualifierIdMap,
                                                             Map<String, Qualifier> toInternalQualifierIdMap, TextAttributeFunction externalQualifierFunction,
                                                             Qualifier qualifier) {
        // The function is evaluated directly on the qualifier.
        String externalQualifierId = externalQualifierFunction.getText(qualifier);
        // Qualifiers without a value stay unmapped; toExternal then yields nothing for ids that
        // use them.
        if (TextUtils.trimToNull(externalQualifierId) == null)
            return;
        // If qualifiers A and B both yield "x", then A and B each map to "x".
        String old = toExternalQualifierIdMap.putIfAbsent(qualifier, externalQualifierId);
        if (old != null)
            log.debug("Duplicate internal qualifier " + qualifier + " for external qualifiers "
                + externalQualifierId + " and " + old + " for function " + externalQualifierFunction + '\n' + configFile);

        // In the same case only x to A is kept, so reading "x" back always gives A.
        Qualifier old2 = toInternalQualifierIdMap.putIfAbsent(externalQualifierId, qualifier);
        if (old2 != null)
            log.debug("Duplicate external qualifier " + externalQualifierId + " for internal qualifiers "
                + qualifier + " and " + old2 + " for function " + externalQualifierFunction + '\n' + configFile);
    }

    /**
     * Private; instances come only from createFromCastor, after validation has passed.
     */
    private CompactIdMap(
        Set<CompoundKey<InternalId, ExternalId>> parameterMappings,
        Set<CompoundKey<InternalId, ExternalId>> locationMappings,
        Map<Qualifier, String> toExternalQualifierIdMap,
        Map<String, Qualifier> toInternalQualifierIdMap,
        RegionParameters allParameters,
        RegionLocations allLocations,
        RegionQualifiers allQualifiers,
        boolean enableOneToOneMapping,
        boolean addTemporaryForMissingLocationAndParameters,
        boolean ignoreExternalQualifiers,
        ConfigFile configFile) {
        assert configFile != null;
        // Callers pass null rather than an empty set or map.
        assert parameterMappings == null || !parameterMappings.isEmpty();
        assert locationMappings == null || !locationMappings.isEmpty();
        assert toExternalQualifierIdMap == null || !toExternalQualifierIdMap.isEmpty();
        assert toInternalQualifierIdMap == null || !toInternalQualifierIdMap.isEmpty();
        // Both qualifier maps are null or both are non-null.
        assert toInternalQualifierIdMap == null == (toExternalQualifierIdMap == null);

        // The region collections are stored as given.
        this.allLocations = allLocations;
        this.allParameters = allParameters;
        this.allQualifiers = allQualifiers;
        this.enableOneToOneMapping = enableOneToOneMapping;
        this.addTemporaryForMissingLocationAndParameters = addTemporaryForMissingLocationAndParameters;

        // Null location maps make toExternalLocationIds and toInternalLocationIds fall back to
        // identity.
        if (locationMappings == null) {
            toExternalLocationIdMap = null;
            toInternalLocationIdMap = null;
        } else {
            // Capacity ceil(n / 0.75) fits n entries under HashMap's default load factor without
            // rehashing. For 100 mappings it is ceil(133.33) = 134.
            toExternalLocationIdMap = new HashMap<>(MathUtils.ceil(locationMappings.size() / 0.75));
            toInternalLocationIdMap = new HashMap<>(MathUtils.ceil(locationMappings.size() / 0.75));
            // Both maps are sized from the mapping count and handed to IdMapUtils.buildMaps
            // together with ignoreExternalQualifiers.
            IdMapUtils.buildMaps(locationMappings, toExternalLocationIdMap, toInternalLocationIdMap, ignoreExternalQualifiers);
        }

        if (parameterMappings == null) {
            toExternalParameterIdMap = null;
            toInternalParameterIdMap = null;
        } else {
            // Same sizing as the location maps.
            toExternalParameterIdMap = new HashMap<>(MathUtils.ceil(parameterMappings.size() / 0.75));
            toInternalParameterIdMap = new HashMap<>(MathUtils.ceil(parameterMappings.size() / 0.75));
            IdMapUtils.buildMaps(parameterMappings, toExternalParameterIdMap, toInternalParameterIdMap, ignoreExternalQualifiers);
        }
        // Qualifier maps are kept as built by createFromCastor, not rebuilt here.
        this.toExternalQualifierIdMap = toExternalQualifierIdMap;
        this.toInternalQualifierIdMap = toInternalQualifierIdMap;
        this.configFile = configFile;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Clears ids, then fills them with every external id for the internal id. An unmappable id
     * leaves ids empty after validate checks that it comes from this region config.
     */
    @Override
    public void toExternal(InternalId id, ExternalIds ids) {
        Arguments.require.notNull(id).notNull(ids);

        // Cleared first, so an early return leaves an empty result rather than stale entries.
        ids.clear();
        // Scratch objects for the map lookups and the identity fallbacks.
        Buffers buffers = THREAD_LOCAL.get();
        // Null means no qualifier function map exists or some qualifier of the id has no external
        // id.
        String[] qualifierFunctionMapping = getQualifierFunctionMapping(id.getQualifierSet());

        // With qualifier functions configured, an id whose qualifiers cannot all be translated
        // yields nothing.
        if (qualifierFunctionMapping == null && toExternalQualifierIdMap != null) {
            validate(id);
            return;
        }

        // A null result is possible only when a parameter map exists, the lookup fails and
        // one-to-one mapping is disabled.
        ExternalIds convertedParameterId = toExternalParameterIds(id, buffers);
        // Parameter.NONE is allowed to go on with a null parameter result, so a location-only
        // mapping can still produce ids.
        if (convertedParameterId == null && id.getParameter() != Parameter.NONE) {
            validate(id);
            return;
        }

        // A location that cannot be resolved always ends the call, whatever the parameter result.
        ExternalIds convertedLocationId = toExternalLocationIds(id, buffers);
        // Like the parameter case, null comes only from a failed map lookup with one-to-one
        // mapping disabled.
        if (convertedLocationId == null) {
            validate(id);
            return;
        }

        // Adds one external id per converted location and parameter id pair. Qualifiers copied
        // from the location replace those of the parameter.
        for (int iLocationId = 0, convertedLocationIdSize = convertedLocationId.size(); iLocationId < convertedLocationIdSize; iLocationId++) {
            // One location with two external ids and a parameter with three gives six external
            // ids.
            ExternalId exLocation = convertedLocationId.get(iLocationId);
            // Marks where this location's ids begin, so the loop below post-processes only those.
            int firstAdded = ids.size();

            // Null here means the parameter is Parameter.NONE and unmapped, so only location ids
            // are emitted.
            if (convertedParameterId != null) {
                for (int iParameterId = 0, convertedParameterIdSize = convertedParameterId.size(); iParameterId < convertedParameterIdSize; iParameterId++) {
                    ExternalId exParameter = convertedParameterId.get(iParameterId);
                    // The parameter id is copied first, then the location id and any location
                    // qualifiers are laid over it.
                    ExternalId externalId = ids.add();
                    externalId.copyFrom(exParameter);
                    externalId.setLocationId(exLocation.getLocationId());
                    // Location qualifiers replace parameter qualifiers; the build-time one-sided
                    // rule means the parameter side has none here.
                    if (exLocation.getQualifierCount() > 0) {
                        assert exParameter.getQualifierCount() == 0;
                        externalId.copyQualifiersFrom(exLocation);
                    }
                }
            } else
                ids.add().copyFrom(exLocation);

            // Qualifiers are chosen in order: mapped ones, else a one-to-one copy from the
            // internal id, then a qualifier function override, then removal of a lone "none".
            for (int iAdded = firstAdded, addedSize = ids.size(); iAdded < addedSize; iAdded++) {
                ExternalId externalId = ids.get(iAdded);

                // Only ids that still have no qualifiers get a one-to-one copy from the internal
                // qualifier set.
                if (externalId.getQualifierCount() == 0)
                    IdMapUtils.toOneToOneExternalQualifiers(id, externalId);

                // If the ExternalId has no ensemble id, use the identifier of the InternalId
                if (externalId.getEnsembleId() == null)
                    externalId.setEnsembleId(id.getEnsembleId());

                // If the ExternalId has no ensemble member identifier, use the identifier of the InternalId
                if (externalId.getEnsembleMemberId() == null)
                    externalId.setEnsembleMemberId(id.getEnsembleMemberId());

                // Override external qualifier if qualifier function id map.
                if (qualifierFunctionMapping != null) {
                    // The function mapping replaces whatever qualifiers were mapped or copied; an
                    // empty array for QualifierSet.NONE leaves none.
                    externalId.clearQualifiers();
                    for (String qualifierId : qualifierFunctionMapping) {
                        externalId.addQualifierId(qualifierId);
                    }
                } else if (externalId.getQualifierCount() == 1 && externalId.getQualifierId(0).equals("none")) {
                    // A single external qualifier "none" is treated as no qualifier, so that id
                    // ends up with none.
                    externalId.clearQualifiers();
                }
            }
        }

        // The message is built only when debug logging is on.
        if (!ids.isEmpty() && log.isDebugEnabled())
            log.debug(id + " was mapped to " + ids + " by using compact id mapping");
    }

    /**
     * Throws IllegalArgumentException when the id's parameter or location is not the instance held
     * by this map's region config; it compares by identity.
     */
    private void validate(InternalId id) {
        Parameter parameter = id.getParameter();
        // When a real parameter is present, only the parameter is checked and the location is not.
        if (parameter != null && parameter != Parameter.NONE) {
            // An equal id from another region config instance fails here, because != compares
            // references.
            if (allParameters.get(parameter.getId()) != parameter)
                throw new IllegalArgumentException(
                    "Specified parameter instance belongs to other region config instance than id map belongs to");
            return;
        }
        // Reached for a null parameter or Parameter.NONE.
        Location location = id.getLocation();
        if (location != null) {
            if (allLocations.get(location.getId()) != location)
                throw new IllegalArgumentException(
                    "Specified location instance belongs to other region config instance than id map belongs to");
        }
    }

    /**
     * Translates the external qualifier ids to an internal set. It returns null when there is no
     * qualifier map or when any id cannot be mapped.
     */
    private QualifierSet getQualifierFunctionMapping(ExternalId externalId) {
        if (toInternalQualifierIdMap == null)
            return null;
        // An external id with no qualifiers maps to QualifierSet.NONE, not to null.
        if (externalId.getQualifierCount() == 0)
            return QualifierSet.NONE;
        // Each external qualifier id is looked up in the reverse qualifier map.
        Qualifier[] qualifiers = Qualifier.clasz.newArrayFromMapped(
            externalId::getQualifierId, externalId.getQualifierCount(), toInternalQualifierIdMap::get
        );
        // Any difference between the result length and the qualifier count is treated as failure.
        if (qualifiers.length != externalId.getQualifierCount())
            return null;
        // The set is obtained from the region qualifiers.
        return allQualifiers.getQualifierSet(qualifiers);
    }

    /**
     * Returns null when a qualifier of the set has no external qualifier id
     * in the qualifier function mapping.
     */
    private String[] getQualifierFunctionMapping(QualifierSet qualifierSet) {
        // Null when no qualifier functions exist; toExternal then ignores this step.
        if (toExternalQualifierIdMap == null)
            return null;
        // An empty array makes toExternal clear the qualifiers of every produced id.
        if (qualifierSet == QualifierSet.NONE)
            return Clasz.strings.emptyArray();

        // External ids keep the order of the qualifiers in the set.
        String[] externalQualifierIds = Clasz.strings.newArray(qualifierSet.size());
        for (int i = 0; i < externalQualifierIds.length; i++) {
            String externalQualifierId = toExternalQualifierIdMap.get(qualifierSet.get(i));
            // A single unmapped qualifier makes the whole set unmappable.
            if (externalQualifierId == null)
                return null;
            externalQualifierIds[i] = externalQualifierId;
        }
        return externalQualifierIds;
    }

    /**
     * Looks the id up in the parameter map, ignoring its location. When that fails and one-to-one
     * mapping is allowed, or no lookup was possible, it returns one external id that carries the
     * internal parameter id.
     */
    private ExternalIds toExternalParameterIds(InternalId id, Buffers buffers) {

        // An id without a parameter skips the map and goes straight to the fallback.
        if (toExternalParameterIdMap != null && id.getParameter() != null) {
            // IgnoreParLoc.LOC makes the lookup ignore the location, because locations are
            // resolved separately.
            ExternalIds ids = IdMapUtils.toExternal(toExternalParameterIdMap, id, buffers.internalId, IdMapUtils.IgnoreParLoc.LOC);
            if (ids != null)
                return ids;
            // With one-to-one mapping disabled, a failed lookup yields null, which toExternal
            // treats as unmappable for a real parameter.
            if (!enableOneToOneMapping)
                return null;
        }

        // The buffer is shared per thread and overwritten on the next call.
        ExternalIds parExternalIds = buffers.parExternalIds;
        parExternalIds.clear();
        ExternalId parExternalId = parExternalIds.add();

        // Without a parameter, the single external id has no parameter id.
        if (id.getParameter() != null)
            parExternalId.setParameterId(id.getParameter().getId());

        return parExternalIds;
    }

    /**
     * Location counterpart of toExternalParameterIds. It ignores the parameter during lookup and
     * falls back to the internal location id.
     */
    private ExternalIds toExternalLocationIds(InternalId id, Buffers buffers) {
        if (toExternalLocationIdMap != null && id.getLocation() != null) {
            // IgnoreParLoc.PAR makes the lookup ignore the parameter.
            ExternalIds ids = IdMapUtils.toExternal(toExternalLocationIdMap, id, buffers.internalId, IdMapUtils.IgnoreParLoc.PAR);
            if (ids != null)
                return ids;
            if (!enableOneToOneMapping)
                return null;
        }

        // A separate buffer from the parameter result, so both stay valid while toExternal
        // combines them.
        ExternalIds locExternalIds = buffers.locExternalIds;
        locExternalIds.clear();
        ExternalId locExternalId = locExternalIds.add();

        // Without a location, the single external id has no location id.
        if (id.getLocation() != null)
            locExternalId.setLocationId(id.getLocation().getId());

        return locExternalIds;
    }

    /**
     * Clears internalIds, then fills them with every internal id the external id maps to. Any part
     * that cannot be resolved leaves the result empty; validation is not applied in this
     * direction.
     */
    @Override
    public void toInternal(ExternalId externalId, InternalIds internalIds) {
        Arguments.require.notNull(externalId).notNull(internalIds);

        // Cleared first, so every early return gives an empty result.
        internalIds.clear();
        Buffers buffers = THREAD_LOCAL.get();
        // Null when qualifier functions exist and some external qualifier has no internal
        // counterpart.
        QualifierSet qualifierFunctionMapping = getQualifierFunctionMapping(externalId);

        // Without qualifier functions, a null result just means no override.
        if (qualifierFunctionMapping == null && toInternalQualifierIdMap != null)
            return;

        // Unlike toExternal, an unresolved parameter always ends the call.
        InternalIds convertedParameterId = toInternalParameterIds(externalId, buffers);
        if (convertedParameterId == null)
            return;

        // The location is resolved from a separate buffer, so the parameter result is not
        // overwritten.
        InternalIds convertedLocationId = toInternalLocationIds(externalId, buffers);
        if (convertedLocationId == null)
            return;

        // Cross product with parameters outer and locations inner; two parameter ids and two
        // location ids give four internal ids.
        for (int iPar = 0, size0 = convertedParameterId.size(); iPar < size0; iPar++) {
            InternalId exParameter = convertedParameterId.get(iPar);
            for (int iLoc = 0, size1 = convertedLocationId.size(); iLoc < size1; iLoc++) {
                InternalId exLocation = convertedLocationId.get(iLoc);
                // Qualifiers are chosen in order: location set over parameter set, then a function
                // mapping override, else a one-to-one translation of the external qualifiers.
                // Ensemble fields fall back to those of the external id.
                InternalId internalId = internalIds.add();
                // The parameter part is copied first; the location and qualifiers are laid over
                // it.
                internalId.copyFrom(exParameter);
                internalId.setLocation(exLocation.getLocation());

                if (exLocation.getQualifierSet() != null) {
                    // The one-sided qualifier rule from construction means the parameter side has
                    // no set here.
                    assert internalId.getQualifierSet() == null;
                    internalId.setQualifierSet(exLocation.getQualifierSet());
                }

                // Override internal qualifiers if a qualifier function is used.
                if (qualifierFunctionMapping != null)
                    internalId.setQualifierSet(qualifierFunctionMapping);
                else if (internalId.getQualifierSet() == null)
                    internalId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers));

                // If the InternalId has no ensemble id, use the identifier of the ExternalId
                if (internalId.getEnsembleId() == null)
                    internalId.setEnsembleId(externalId.getEnsembleId());

                // If the InternalId has no ensemble member identifier, use the identifier of the ExternalId
                if (internalId.getEnsembleMemberId() == null)
                    internalId.setEnsembleMemberId(externalId.getEnsembleMemberId());

            }
        }
        // The message is built only when debug logging is on.
        if (!internalIds.isEmpty() && log.isDebugEnabled())
            log.debug(externalId + " was mapped to " + internalIds + " by using compact id mapping");
    }

    /**
     * Resolves the parameter part through the reverse map, ignoring location. It falls back to a
     * region parameter with the same id, or to a temporary one when allowed.
     */
    private InternalIds toInternalParameterIds(ExternalId externalId, Buffers buffers) {
        if (toInternalParameterIdMap != null) {
            // The lookup uses the per-thread scratch ExternalId.
            InternalIds ids = IdMapUtils.toInternal(toInternalParameterIdMap, externalId, buffers.externalId, IdMapUtils.IgnoreParLoc.LOC);
            if (ids != null)
                return ids;
            // With one-to-one mapping disabled, a failed lookup yields no result.
            if (!enableOneToOneMapping)
                return null;
        }

        // Reached when there is no map, or when the lookup failed and one-to-one mapping is
        // enabled.
        String externalParameterId = externalId.getParameterId();

        // An external id without a parameter yields one blank internal id, so the cross product
        // still gives one row per location.
        if (externalParameterId == null) {
            InternalIds parInternalIds = buffers.parInternalIds;
            parInternalIds.clear();
            parInternalIds.add();
            return parInternalIds;
        }

        // Lookup by the raw external id string.
        Parameter parameter = allParameters.get(externalParameterId);
        if (parameter == null) {
            // Unknown ids yield null unless temporary items are enabled.
            if (!addTemporaryForMissingLocationAndParameters)
                return null;
            // The temporary parameter gets only the external id, through the region's builder.
            parameter = allParameters.createTemporaryParameterBuilder().setId(externalParameterId).build();
        }

        // The same buffer as the blank case; its contents are replaced on each call.
        InternalIds parInternalIds = buffers.parInternalIds;
        parInternalIds.clear();
        InternalId parInternalId = parInternalIds.add();

        parInternalId.setParameter(parameter);

        return parInternalIds;
    }

    /**
     * Location counterpart of toInternalParameterIds, ignoring the parameter during lookup.
     */
    private InternalIds toInternalLocationIds(ExternalId externalId, Buffers buffers) {
        if (toInternalLocationIdMap != null) {
            InternalIds ids = IdMapUtils.toInternal(toInternalLocationIdMap, externalId, buffers.externalId, IdMapUtils.IgnoreParLoc.PAR);
            if (ids != null)
                return ids;
            if (!enableOneToOneMapping)
                return null;
        }

        String externalLocationId = externalId.getLocationId();

        // An external id without a location yields one blank internal id, so each parameter still
        // gives a row.
        if (externalLocationId == null) {
            InternalIds locInternalIds = buffers.locInternalIds;
            locInternalIds.clear();
            locInternalIds.add();
            return locInternalIds;
        }

        // An unknown location becomes a temporary one only when
        // addTemporaryForMissingLocationAndParameters is true; otherwise the result is null.
        Location location = allLocations.get(externalLocationId);
        if (location == null) {
            if (!addTemporaryForMissingLocationAndParameters)
                return null;
            location = allLocations.createTemporaryLocationBuilder().setId(externalLocationId).build();
        }

        // A buffer separate from the parameter result.
        InternalIds locInternalIds = buffers.locInternalIds;
        locInternalIds.clear();
        InternalId locInternalId = locInternalIds.add();

        locInternalId.setLocation(location);

        return locInternalIds;
    }

    /**
     * Writes each location's external id into a text attribute named "CSV_EXPORT_" plus the file's
     * bare name, at time, for locations whose external id differs from their own.
     */
    @SuppressWarnings("OverlyLongMethod")
    public void createDbfExportColumns(AttributeDefs defs, long time) {
        // Nothing is written when there are no location mappings.
        if (toExternalLocationIdMap == null)
            return;

        // The attribute is defined once and reused if it already exists.
        AttributeDef attribute = defs.addIfAbsent("CSV_EXPORT_" + configFile.getBareName(), AttributeDef.Type.TEXT);

        // Iterates the built location map, so each internal location key is visited once.
        for (Map.Entry<InternalId, ExternalIds> entry : toExternalLocationIdMap.entrySet()) {
            InternalId id = entry.getKey();
            // Only the first of possibly several external ids is exported.
            ExternalId mappedExternalId = entry.getValue().get(0);
            // Locations whose external id equals their internal id get no attribute value.
            if (id.getLocation().idEquals(mappedExternalId.getLocationId()))
                continue;
            // The attributes are unfrozen for time before the text is written at index 0 with
            // ConfigFile.NONE.
            id.getLocation().unfreezeAttributes(time, defs).initText(attribute, 0, mappedExternalId.getLocationId(), ConfigFile.NONE);

        }
    }

    /**
     * Identifies the map by its configuration file's short URL.
     */
    @Override
    public String toString() {
        return configFile.getShortUrl();
    }

    /**
     * Sums the shallow instance size and the sizes of the four parameter and location maps, as
     * computed by MemorySizeUtils.
     */
    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() +
            MemorySizeUtils.sizeOf(toExternalParameterIdMap) +
            MemorySizeUtils.sizeOf(toInternalParameterIdMap) +
            MemorySizeUtils.sizeOf(toExternalLocationIdMap) +
            MemorySizeUtils.sizeOf(toInternalLocationIdMap);
    }

}
