/*
 * Builds a two-way translation between internal ids (parameter, location, qualifier set, ensemble)
 * and external ids from a parsed XML id-map section and a region configuration, then answers
 * lookups in both directions. The static factory collects parameter and location mapping pairs
 * into ordered key sets and, when qualifier id functions are configured, builds qualifier lookup
 * tables. It throws the first configuration error found after logging the later ones. The private
 * constructor turns each pair set into a forward and a reverse hash map through
 * IdMapUtils.buildMaps. toExternal and toInternal translate the parameter part and the location
 * part separately, then combine them as a cross product, filling in qualifiers and ensemble fields
 * from whichever side supplied them.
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

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Bidirectional map between a set of internal ids and external ids. External ids
 * can consist of location id and parameter id.
 */
public final class CompactIdMap implements IdMap {
    /**
     * Class handle built from an array constructor; getMemorySize takes the shallow instance size
     * from it.
     */
    public static final Clasz<CompactIdMap> clasz = Clasz.get(CompactIdMap[]::new);

    private static final Logger log = Logger.getLogger(CompactIdMap.class);

    private static final ThreadLocal<Buffers> THREAD_LOCAL = ThreadLocal.withInitial(Buffers::new);

    /**
     * Null when the configuration has no parameter entries; parameter lookups then go straight to
     * the one-to-one fallback.
     */
    private final Map<InternalId, ExternalIds>    toExternalParameterIdMap;
    private final Map<ExternalId, InternalIds>    toInternalParameterIdMap;
    /**
     * Filled only from qualifier id functions; the constructor asserts that both qualifier maps
     * are null together or non-null together.
     */
    private final Map<Qualifier, String>          toExternalQualifierIdMap;
    private final Map<String, Qualifier>          toInternalQualifierIdMap;
    /**
     * Null when the configuration has no location entries, mirroring the parameter maps above.
     */
    private final Map<InternalId, ExternalIds>    toExternalLocationIdMap;
    private final Map<ExternalId, InternalIds>    toInternalLocationIdMap;
    /**
     * Region registries used to resolve one-to-one ids, to build temporary entries, and in
     * validate to check that lookup arguments come from this same region config instance.
     */
    private final RegionParameters allParameters;
    private final RegionLocations  allLocations;
    private final RegionQualifiers allQualifiers;

    /**
     * When true, a parameter or location that has a mapping table but no matching entry falls back
     * to using its id unchanged instead of failing the lookup.
     */
    private final boolean enableOneToOneMapping;
    /**
     * When true, toInternal creates a temporary parameter or location for an external id unknown
     * to the region instead of returning nothing.
     */
    private final boolean addTemporaryForMissingLocationAndParameters;

    /**
     * Source file, used in error messages, for the export attribute name and as the toString
     * value.
     */
    private final ConfigFile configFile;

    /**
     * Parameters are parsed before locations because location entries must reject qualifiers once
     * any parameter entry carries them; qualifier functions are parsed last. Errors do not stop
     * parsing, so every entry is checked in one pass, and only afterwards is the first message
     * thrown as a ValidationException. Sections absent from the XML are passed on as null.
     */
    static IdMap createFromCastor(
        final CompactIdMapSequence xml,
        final RegionConfig regionConfig,
        final boolean enableOneToOneMapping,
        final boolean validateMaps,
        final boolean addTemporaryForMissingLocationAndParameters,
        final long startTime,
        final ConfigFile configFile) throws ValidationException {

        Arguments.require.notNull(xml).notNull(regionConfig).notNull(configFile);
        // One-element array so the anonymous ErrorLog below can record the first message while the
        // captured variable stays effectively final.
        final String[] firstError = { null };
        // The first message is kept for the exception, later ones are logged at error level at
        // once. With three bad entries, two are logged here and the first one is thrown at the
        // end.
        ErrorLog errorLog = new ErrorLog() {
            @Override
            public void log(String message) {
                if(firstError[0] == null){
                    firstError[0] = message;
                } else {
                    log.error("Config.Error: " + message + '\n' + configFile);
                }
            }
        };
        RegionParameters allParameters = regionConfig.getParameters();
        RegionQualifiers allQualifier = regionConfig.getQualifiers();
        RegionLocations allLocations = regionConfig.getLocations();

        Set<CompoundKey<InternalId, ExternalId>> parameterMap = createParametersMap(xml, configFile, errorLog, regionConfig, allParameters, allQualifier);
        // parameterMap is null when the XML has no parameter entries, hence the null check before
        // scanning it for qualifiers.
        Set<CompoundKey<InternalId, ExternalId>> locationMap = createLocationMap(xml, regionConfig, startTime, configFile, errorLog, allQualifier, parameterMap != null && parameterMapContainsQualifiers(parameterMap), allLocations);

        Map<String, Qualifier> toInternalQualifierIdMap;
        Map<Qualifier, String> toExternalQualifierIdMap;
        // Without qualifier functions both qualifier maps stay null, which tells toExternal and
        // toInternal to skip qualifier function mapping entirely.
        if (xml.getQualifierIdFunctionCount() == 0) {
            toInternalQualifierIdMap = null;
            toExternalQualifierIdMap = null;
        } else {
            toInternalQualifierIdMap = new HashMap<String, Qualifier>();
            toExternalQualifierIdMap = new HashMap<Qualifier, String>();
            createQualifierMap(xml, configFile, errorLog, regionConfig, toInternalQualifierIdMap, toExternalQualifierIdMap);
        }

        // throw first error
        if (firstError[0] != null){
            throw new ValidationException(firstError[0] + '\n' + configFile);
        }

        // validateMaps is not stored; it is only passed through to IdMapUtils.buildMaps in the
        // constructor.
        return new CompactIdMap(
            parameterMap,
            locationMap,
            toExternalQualifierIdMap,
            toInternalQualifierIdMap,
            allParameters,
            allLocations,
            allQualifier,
            enableOneToOneMapping,
            addTemporaryForMissingLocationAndParameters,
            validateMaps,
            configFile);
    }

    /**
     * Each qualifier id function entry is applied to every qualifier in the region, adding to the
     * same two maps, so a later function cannot replace a mapping an earlier one already made.
     */
    private static void createQualifierMap(final CompactIdMapSequence xml, final ConfigFile configFile, final ErrorLog errorLog, final RegionConfig regionConfig, final Map<String, Qualifier> toInternalQualifiers, final Map<Qualifier, String> toExternalQualifiers) {
        ObjectArrayUtils.forEach(xml.getQualifierIdFunction(),
                object -> createQualifierFunctionMapFromCastor(
                        regionConfig, (QualifierIdFunctionMapComplexType) object, configFile, errorLog, toExternalQualifiers, toInternalQualifiers));
    }

    /**
     * Returns null when the XML has no location entries, otherwise an insertion-ordered set of
     * internal/external pairs. Each choice entry is an explicit location, a pattern over a
     * location set, or otherwise treated as a function over a location set; all three kinds add
     * into the same set.
     */
    private static Set<CompoundKey<InternalId, ExternalId>> createLocationMap(
        final CompactIdMapSequence xml,
        final RegionConfig regionConfig,
        final long startTime,
        final ConfigFile configFile,
        final ErrorLog errorLog,
        final RegionQualifiers allQualifiers,
        final boolean qualifiersOnParameters,
        final RegionLocations allLocations) {
        // location
        if (xml.getCompactIdMapSequenceChoice2Count() == 0) return null;
        // Location sets are needed only by the pattern and function kinds, which expand one entry
        // into a pair per matching location.
        LocationSets allLocationSets = regionConfig.getLocationSets();
        // LinkedHashSet keeps configuration order for buildMaps and silently drops a pair equal to
        // one already added.
        Set<CompoundKey<InternalId, ExternalId>> keys = new LinkedHashSet<CompoundKey<InternalId, ExternalId>>(100);
        ObjectArrayUtils.forEach(xml.getCompactIdMapSequenceChoice2(),
                object -> {

                    // An entry with neither a location nor a pattern falls through to the function
                    // branch below.
                    CompactIdMapSequenceChoice2Item item = ((CompactIdMapSequenceChoice2)object).getCompactIdMapSequenceChoice2Item();
                    if (item.getLocation() != null) {
                        createLocationMapFromCastor(allLocations, allQualifiers, item.getLocation(), qualifiersOnParameters, configFile, errorLog, keys);
                    } else if (item.getLocationIdPattern() != null) {
                        createLocationPatternMapFromCastor(allLocationSets, allQualifiers, item.getLocationIdPattern(), qualifiersOnParameters, configFile, errorLog, keys);
                    } else {
                        createLocationFunctionMapFromCastor(allLocationSets, regionConfig, item.getLocationIdFunction(), qualifiersOnParameters, configFile, errorLog, keys, startTime);
                    }
                }
        );
        return keys;
    }

    /**
     * Returns null when the XML has no parameter entries. Each entry is either an explicit
     * parameter pair or a function over all region parameters; both add into one insertion-ordered
     * set.
     */
    private static Set<CompoundKey<InternalId, ExternalId>> createParametersMap(final CompactIdMapSequence xml, final ConfigFile configFile, final ErrorLog errorLog, final RegionConfig regionConfig, final RegionParameters allParameters, final RegionQualifiers allQualifier) {
        // parameter
        if (xml.getCompactIdMapSequenceChoiceCount() == 0) return null;
        // Sized by entry count; function entries can add one pair per region parameter, so the set
        // may still grow.
        Set<CompoundKey<InternalId, ExternalId>> keys = new LinkedHashSet<>(xml.getCompactIdMapSequenceChoiceCount());
        ObjectArrayUtils.forEach(xml.getCompactIdMapSequenceChoice(),
                object -> {
                    CompactIdMapSequenceChoiceItem item = ((CompactIdMapSequenceChoice)object).getCompactIdMapSequenceChoiceItem();
                    if (item.getParameter() != null) {
                        createParameterMapFromCastor(item.getParameter(), configFile, allParameters, allQualifier, errorLog, keys);
                    } else {
                        createParameterFunctionMapFromCastor(regionConfig, allParameters, allQualifier, item.getParameterIdFunction(), configFile, errorLog, keys);
                    }
                }
        );
        return keys;
    }

    /**
     * Stops at the first pair whose internal side has a qualifier set or whose external side has
     * qualifier ids. A true result makes the location parsers reject qualifiers on location
     * entries.
     */
    private static boolean parameterMapContainsQualifiers(final Set<CompoundKey<InternalId, ExternalId>> parameterMap) {
        for (CompoundKey<InternalId, ExternalId> entry : parameterMap) {
            if (entry.getKey0().getQualifierSet() != null) return true;
            if (entry.getKey1().getQualifierCount() > 0) return true;
        }
        return false;
    }

    /**
     * Builds one pair from an explicit parameter entry. An unknown internal parameter id logs an
     * error and adds nothing. The ensemble member can be given as an index or as an id;
     * configuring both logs an error, but the index is still used, so index 3 becomes the member
     * id "3".
     */
    private static void createParameterMapFromCastor(
            final ParameterIdMapComplexType parameterMap,
            final ConfigFile configFile,
            final RegionParameters allParameters,
            final RegionQualifiers allQualifier,
            final ErrorLog errorLog,
            final Set<CompoundKey<InternalId, ExternalId>> keys) {
        //_internal_
        InternalId internalId = new InternalId();
        String internalParamName = parameterMap.getInternal();
        Parameter parameter = allParameters.get(internalParamName);
        if(parameter == null) {
            errorLog.log("Parameter not exist;"+internalParamName);
            return;
        }
        // Combines the up to five optional internal qualifier ids of the entry into one qualifier
        // set, passing errorLog so resolution problems are collected with the others.
        QualifierSet iqs = IdMapUtils.getQualifierSet(allQualifier, errorLog, parameterMap.getInternalQualifier(), parameterMap.getInternalQualifier1(),
                parameterMap.getInternalQualifier2(), parameterMap.getInternalQualifier3(), parameterMap.getInternalQualifier4());
        internalId.setParameter(parameter);
        internalId.setQualifierSet(iqs);
        internalId.setEnsembleId(parameterMap.getInternalEnsemble());
        boolean hasInternalEnsembleMemberIndex = parameterMap.hasInternalEnsembleMemberIndex();
        String internalEnsembleMemberId = parameterMap.getInternalEnsembleMemberId();
        // Reported but not fatal here; the branch below still prefers the index.
        if (hasInternalEnsembleMemberIndex && internalEnsembleMemberId != null) {
            errorLog.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");
        }
        if (hasInternalEnsembleMemberIndex) {
            internalId.setEnsembleMemberId(Integer.toString(parameterMap.getInternalEnsembleMemberIndex()));
        } else if (internalEnsembleMemberId != null){
            internalId.setEnsembleMemberId(internalEnsembleMemberId);
        }

        //external
        ExternalId externalId = new ExternalId();
        externalId.setParameterId(parameterMap.getExternal());
        externalId.addQualifierId(parameterMap.getExternalQualifier());
        externalId.addQualifierId(parameterMap.getExternalQualifier1());
        externalId.addQualifierId(parameterMap.getExternalQualifier2());
        externalId.addQualifierId(parameterMap.getExternalQualifier3());
        externalId.addQualifierId(parameterMap.getExternalQualifier4());
        externalId.setEnsembleId(parameterMap.getExternalEnsemble());
        boolean hasExternalEnsembleMemberIndex = parameterMap.hasExternalEnsembleMemberIndex();
        String externalEnsembleMemberId = parameterMap.getExternalEnsembleMemberId();
        if (hasExternalEnsembleMemberIndex && externalEnsembleMemberId != null) {
            errorLog.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");
        }
        if (hasExternalEnsembleMemberIndex) {
            externalId.setEnsembleMemberId(Integer.toString(parameterMap.getExternalEnsembleMemberIndex()));
        } else if (externalEnsembleMemberId != null) {
            externalId.setEnsembleMemberId(externalEnsembleMemberId);
        }

        // add keys
        if (!keys.add(new CompoundKey<>(internalId, externalId))) {
            log.warn("Config.Warn: Parameter mapping  listed twice. internal:" + parameterMap.getInternal()
                    +", ensemble member: "+parameterMap.getInternalEnsemble()+": "+parameterMap.getInternalEnsembleMemberIndex()
                    + ", external: " + parameterMap.getExternal() + ", external qualifier: " + parameterMap.getExternalQualifier()
                    + " \n" + configFile);
        }
    }


    /**
     * Builds one pair from an explicit location entry. An unknown internal location logs an error
     * and adds nothing. When parameter entries already carry qualifiers, internal qualifiers here
     * are reported and dropped, and external qualifiers are reported and then left out below.
     */
    private static void createLocationMapFromCastor(
            final RegionLocations allLocations,
            final RegionQualifiers allQualifiers,
            final LocationIdMapComplexType locationMap,
            final boolean qualifiersOnParameters,
            final ConfigFile configFile,
            final ErrorLog errorLog,
            final Set<CompoundKey<InternalId, ExternalId>> keys) {
        String internalLocationName = locationMap.getInternal();
        Location location = allLocations.get(internalLocationName);
        if(location == null) {
            errorLog.log("None existing internal location id "+ internalLocationName +" specified in " + configFile);
            return;
        }
        QualifierSet iqs = IdMapUtils.getQualifierSet(allQualifiers, errorLog, locationMap.getInternalQualifier(), locationMap.getInternalQualifier1(),
                locationMap.getInternalQualifier2(), locationMap.getInternalQualifier3(), locationMap.getInternalQualifier4());
        // Dropping the set keeps the pair usable, so one mistake yields one error instead of a
        // second failure later in the lookup.
        if (qualifiersOnParameters && iqs != null){
            errorLog.log("Don not configure qualifiers for locations and parameters");
            iqs = null;
        }
        if (qualifiersOnParameters && (locationMap.getExternalQualifier() != null || locationMap.getExternalQualifier1() != null ||
                locationMap.getExternalQualifier2() != null || locationMap.getExternalQualifier3() != null || locationMap.getExternalQualifier4() != null)){
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        //internal
        InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(iqs);

        //external
        ExternalId externalId = new ExternalId();
        externalId.setLocationId(locationMap.getExternal());
        // Qualifiers come from one side only, which is what toExternal relies on when it asserts
        // that a parameter id and a location id never both carry qualifiers.
        if (!qualifiersOnParameters){
            externalId.addQualifierId(locationMap.getExternalQualifier());
            externalId.addQualifierId(locationMap.getExternalQualifier1());
            externalId.addQualifierId(locationMap.getExternalQualifier2());
            externalId.addQualifierId(locationMap.getExternalQualifier3());
            externalId.addQualifierId(locationMap.getExternalQualifier4());
        }

        // add keys

        if (!keys.add(new CompoundKey<>(internalId, externalId))) {
            // Duplicate pairs only warn; the first occurrence stays.
            log.warn("Config.Warn: Location mapping listed twice in id map " + configFile.getBareName() +" : internal: " + internalLocationName + ", external: " + locationMap.getExternal() + '\n' + configFile);
        }
    }


    /**
     * Expands a pattern entry over a location set. Both patterns must contain exactly one '*'; the
     * text around it in the internal pattern filters locations and is replaced by the text around
     * it in the external pattern. With internal "H-*" and external "*_WL", location "H-123" maps
     * to "123_WL". A missing set or malformed pattern logs an error and adds nothing for this
     * entry.
     */
    private static void createLocationPatternMapFromCastor(
            final LocationSets locationSets,
            final RegionQualifiers qualifiers,
            final LocationIdPatternMapComplexType locationPatterns,
            final boolean qualifiersOnParameters,
            final ConfigFile configFile,
            final ErrorLog errorLog,
            final Set<CompoundKey<InternalId, ExternalId>> keys) {
        String locationSetId = locationPatterns.getInternalLocationSet();
        LocationSet locationSet = locationSets.get(locationSetId);
        if (locationSet == null) {
            errorLog.log("Location set  \"" + locationSetId + "\" not found");
            return;
        }
        String internalLocationPattern = locationPatterns.getInternalLocationPattern();
        // "H-*-*" or "H-1" fail here because the count of '*' must be exactly one.
        if (CharArrayUtils.count(internalLocationPattern.toCharArray(), '*') != 1) {
            errorLog.log("Use exactly one * in the internal location id pattern '" + internalLocationPattern + "' in id map " + configFile.getBareName() + '\n' + configFile);
            return;
        }
        // For "H-*.x" the prefix is "H-" and the suffix ".x"; either may be empty.
        final String internalPrefix = TextUtils.leftFrom(internalLocationPattern, '*');
        final String internalSuffix = TextUtils.rightFrom(internalLocationPattern, '*');
        QualifierSet iqs = IdMapUtils.getQualifierSet(qualifiers, errorLog, locationPatterns.getInternalQualifier(), locationPatterns.getInternalQualifier1(),
                locationPatterns.getInternalQualifier2(), locationPatterns.getInternalQualifier3(), locationPatterns.getInternalQualifier4());
        if (qualifiersOnParameters && iqs != null){
            errorLog.log("Don not configure qualifiers for locations and parameters");
            iqs = null;
        }
        if (qualifiersOnParameters && (locationPatterns.getExternalQualifier() != null || locationPatterns.getExternalQualifier1() != null ||
                locationPatterns.getExternalQualifier2() != null || locationPatterns.getExternalQualifier3() != null || locationPatterns.getExternalQualifier4() != null)){
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        String externalLocationPattern = locationPatterns.getExternalLocationPattern();
        if (CharArrayUtils.count(externalLocationPattern.toCharArray(), '*') != 1) {
            errorLog.log("Use exactly one * in the external location id pattern '" + externalLocationPattern + "' in id map " + configFile.getBareName() + '\n' + configFile);
            return;
        }
        String externalPrefix = TextUtils.leftFrom(externalLocationPattern, '*');
        String externalSuffix = TextUtils.rightFrom(externalLocationPattern, '*');

        // Copied into a final local because iqs may be reassigned above and the lambda needs an
        // effectively final value.
        final QualifierSet internaQs = iqs;
        // Every location in the set is offered; the helper skips those not matching the pattern.
        locationSet.forEach(object -> {
            createLocationPatternMapFromCastor(locationPatterns, qualifiersOnParameters, configFile, keys, internalPrefix, internalSuffix, externalPrefix, externalSuffix, internaQs, (Location) object);
        });
    }

    /**
     * Handles one location of a pattern entry: skips it unless its id starts with the internal
     * prefix and ends with the internal suffix, then swaps the prefix and suffix for the external
     * ones while keeping the middle part.
     */
    private static void createLocationPatternMapFromCastor(
            final LocationIdPatternMapComplexType locationPatterns,
            final boolean qualifiersOnParameters,
            final ConfigFile configFile,
            final Set<CompoundKey<InternalId, ExternalId>> keys,
            final String internalPrefix,
            final String internalSuffix,
            final String externalPrefix,
            final String externalSuffix,
            final QualifierSet iqs,
            final Location location) {
        String locationId = location.getId();
        // An empty prefix or suffix matches every id, so pattern "*" selects the whole set.
        if (!internalPrefix.isEmpty() && !locationId.startsWith(internalPrefix)) return;
        if (!internalSuffix.isEmpty() && !locationId.endsWith(internalSuffix)) return;

        //internal
        InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet( iqs);

        //external
        ExternalId externalId = new ExternalId();
        // Cuts the part matched by '*': for "H-123.x" with prefix "H-" and suffix ".x" this is
        // "123".
        String locationPart = locationId.substring(internalPrefix.length(), locationId.length() - internalSuffix.length());
        externalId.setLocationId(externalPrefix + locationPart + externalSuffix);
        if (!qualifiersOnParameters) {
            externalId.addQualifierId(locationPatterns.getExternalQualifier());
            externalId.addQualifierId(locationPatterns.getExternalQualifier1());
            externalId.addQualifierId(locationPatterns.getExternalQualifier2());
            externalId.addQualifierId(locationPatterns.getExternalQualifier3());
            externalId.addQualifierId(locationPatterns.getExternalQualifier4());
        }

        // add keys
        if (!keys.add(new CompoundKey<>(internalId, externalId))) {
            // Duplicates, for instance from two overlapping pattern entries, only warn.
            log.warn("Config.Warn: Location mapping listed twice in id map " + configFile.getBareName() +" : internal: " + locationId + ", external: " + externalId + '\n' + configFile);
        }
    }


    /**
     * Expands a function entry over a location set: the external location id and up to five
     * external qualifier ids are computed per location from attribute functions. If the location
     * function cannot be built, nothing is added for the entry. A missing location set logs an
     * error first.
     */
    private static void createLocationFunctionMapFromCastor(
            final LocationSets locationSets,
            final RegionConfig regionConfig,
            final LocationIdFunctionMapComplexType locationFunctions,
            final boolean qualifiersOnParameters,
            final ConfigFile configFile,
            final ErrorLog errorLog,
            final Set<CompoundKey<InternalId, ExternalId>> keys,
            final long startTime) {
        String locationSetId = locationFunctions.getInternalLocationSet();
        LocationSet locationSet = locationSets.get(locationSetId);
        if (locationSet == null) {
            errorLog.log("Location set " + locationSetId + " not found");
            return;
        }
        // Qualifiers are read from regionConfig here instead of being passed in like the other
        // parsers.
        RegionQualifiers allQualifiers = regionConfig.getQualifiers();
        QualifierSet iqs = IdMapUtils.getQualifierSet(allQualifiers, errorLog, locationFunctions.getInternalQualifier(), locationFunctions.getInternalQualifier1(),
                locationFunctions.getInternalQualifier2(), locationFunctions.getInternalQualifier3(), locationFunctions.getInternalQualifier4());
        if (qualifiersOnParameters && iqs != null){
            errorLog.log("Don not configure qualifiers for locations and parameters");
            iqs = null;
        }
        if (qualifiersOnParameters && (locationFunctions.getExternalQualifierFunction() != null || locationFunctions.getExternalQualifierFunction1() != null ||
                locationFunctions.getExternalQualifierFunction2() != null || locationFunctions.getExternalQualifierFunction3() != null || locationFunctions.getExternalQualifierFunction4() != null)){
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        TextAttributeFunction externalLocationFunction = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, locationFunctions.getExternalLocationFunction(),
                configFile, "id map %1$s", configFile.getBareName());
        // Checked before the qualifier functions are built, so a broken location function skips
        // the whole entry.
        if (externalLocationFunction.isError()) return;

        // Numbering is shifted by one: externalQualifierFunction1 wraps the unnumbered XML
        // qualifier function, externalQualifierFunction2 wraps function 1, and so on up to
        // function 4.
        TextAttributeFunction externalQualifierFunction1 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, locationFunctions.getExternalQualifierFunction(),
                configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction2 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, locationFunctions.getExternalQualifierFunction1(),
                configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction3 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, locationFunctions.getExternalQualifierFunction2(),
                configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction4 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, locationFunctions.getExternalQualifierFunction3(),
                configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction5 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, locationFunctions.getExternalQualifierFunction4(),
                configFile, "id map %1$s", configFile.getBareName());

        // Final copy of iqs for capture by the lambda below.
        final QualifierSet internaQs = iqs;
        locationSet.forEach(object -> {
            createLocationFunctionMapFromCastor(qualifiersOnParameters, errorLog, keys, startTime, locationSet, externalLocationFunction, externalQualifierFunction1, externalQualifierFunction2, externalQualifierFunction3, externalQualifierFunction4, externalQualifierFunction5, internaQs, (Location) object);
        });
    }

    /**
     * Handles one location of a function entry. A location whose function yields several values
     * gets one pair per value, all sharing the same internal id; otherwise the single text must be
     * non-blank or an error names the location and its set.
     */
    private static void createLocationFunctionMapFromCastor(final boolean qualifiersOnParameters, final ErrorLog errorLog, final Set<CompoundKey<InternalId, ExternalId>> keys, final long startTime, final LocationSet locationSet, final TextAttributeFunction externalLocationFunction, final TextAttributeFunction externalQualifierFunction1, final TextAttributeFunction externalQualifierFunction2, final TextAttributeFunction externalQualifierFunction3, final TextAttributeFunction externalQualifierFunction4, final TextAttributeFunction externalQualifierFunction5, final QualifierSet internaQs, final Location location) {
        int valueCount = externalLocationFunction.getValueCount(location, startTime);
        // With three values, three pairs are added whose external location ids differ; counts of 0
        // or 1 go through the single-value path below.
        if (valueCount > 1){
            for (int i = 0; i < valueCount; ++i){
                add(qualifiersOnParameters, keys, startTime, internaQs, externalQualifierFunction1, externalQualifierFunction2, externalQualifierFunction3, externalQualifierFunction4, externalQualifierFunction5, location, externalLocationFunction.getText(location, startTime,i));
            }
            return;
        }
        String locationId = externalLocationFunction.getText(location, startTime);
        // trimToNull treats a blank or whitespace-only text the same as a missing attribute value.
        if (TextUtils.trimToNull(locationId) == null) {
            errorLog.log("Function " + externalLocationFunction + " not available for location " + location.getId() +
                    " in location set " + locationSet.getId() + '\n' + "remove location from location set or complete missing attribute value");
            return;
        }
        add(qualifiersOnParameters, keys, startTime, internaQs, externalQualifierFunction1, externalQualifierFunction2, externalQualifierFunction3, externalQualifierFunction4, externalQualifierFunction5, location, locationId);
    }

    /**
     * Builds and adds one location pair for the function kind. Unlike the explicit and pattern
     * kinds, an equal pair already in the set is dropped without a warning.
     */
    private static void add(final boolean qualifiersOnParameters, final Set<CompoundKey<InternalId, ExternalId>> keys, final long startTime, final QualifierSet internaQs, final TextAttributeFunction externalQualifierFunction1, final TextAttributeFunction externalQualifierFunction2, final TextAttributeFunction externalQualifierFunction3, final TextAttributeFunction externalQualifierFunction4, final TextAttributeFunction externalQualifierFunction5, final Location location, final String locationId) {
        //internal
        InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(internaQs);

        //external
        ExternalId externalId = new ExternalId();
        externalId.setLocationId(locationId);
        // External qualifier functions are evaluated only when parameters carry no qualifiers,
        // keeping qualifiers on one side of the combined id.
        if (!qualifiersOnParameters) {
            externalId.addQualifierId(externalQualifierFunction1.getText(location, startTime));
            externalId.addQualifierId(externalQualifierFunction2.getText(location, startTime));
            externalId.addQualifierId(externalQualifierFunction3.getText(location, startTime));
            externalId.addQualifierId(externalQualifierFunction4.getText(location, startTime));
            externalId.addQualifierId(externalQualifierFunction5.getText(location, startTime));
        }

        // add keys
        keys.add(new CompoundKey<>(internalId, externalId));
    }

    /**
     * Applies a parameter function entry to every parameter in the region; all resulting pairs
     * share the same internal qualifier set. A parameter function that cannot be built skips the
     * entry; the qualifier functions use the same shifted numbering as the location variant.
     */
    private static void createParameterFunctionMapFromCastor(
            final RegionConfig regionConfig,
            final Parameters parameters,
            final RegionQualifiers qualifiers,
            final ParameterIdFunctionMapComplexType parameterFunctions,
            final ConfigFile configFile,
            final ErrorLog errorLog,
            final Set<CompoundKey<InternalId, ExternalId>> keys) {
        QualifierSet iqs = IdMapUtils.getQualifierSet(qualifiers, errorLog, parameterFunctions.getInternalQualifier(), parameterFunctions.getInternalQualifier1(),
                parameterFunctions.getInternalQualifier2(), parameterFunctions.getInternalQualifier3(), parameterFunctions.getInternalQualifier4());

        //parameter
        TextAttributeFunction externalParameterFunction = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterFunctions.getExternalParameterFunction(),
                configFile, "id map %1$s", configFile.getBareName());
        if (externalParameterFunction.isError()) return;

        //qualifiers
        TextAttributeFunction externalQualifierFunction1 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterFunctions.getExternalQualifierFunction(),
                configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction2 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterFunctions.getExternalQualifierFunction1(),
                configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction3 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterFunctions.getExternalQualifierFunction2(),
                configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction4 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterFunctions.getExternalQualifierFunction3(),
                configFile, "id map %1$s", configFile.getBareName());
        TextAttributeFunction externalQualifierFunction5 = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, parameterFunctions.getExternalQualifierFunction4(),
                configFile, "id map %1$s", configFile.getBareName());

        final QualifierSet internaQs = iqs;
        // Iterates over every region parameter; parameters with no external id are skipped in the
        // helper.
        parameters.forEach(object -> {
            createParameterFunctionMapFromCastor(keys, internaQs, externalParameterFunction, externalQualifierFunction1, externalQualifierFunction2, externalQualifierFunction3, externalQualifierFunction4, externalQualifierFunction5, (Parameter) object);
        });
    }

    /**
     * Handles one parameter. A blank external parameter text means this parameter is not mapped by
     * the function and is skipped with no error, unlike the location function variant.
     */
    private static void createParameterFunctionMapFromCastor(Set<CompoundKey<InternalId, ExternalId>> keys, QualifierSet internaQs, TextAttributeFunction externalParameterFunction, TextAttributeFunction externalQualifierFunction1, TextAttributeFunction externalQualifierFunction2, TextAttributeFunction externalQualifierFunction3, TextAttributeFunction externalQualifierFunction4, TextAttributeFunction externalQualifierFunction5, Parameter parameter) {
        String externalParameterId = externalParameterFunction.getText(parameter);
        if (TextUtils.trimToNull(externalParameterId) == null) return;

        //internal
        InternalId internalId = new InternalId();
        internalId.setParameter(parameter);
        internalId.setQualifierSet( internaQs);

        //external
        ExternalId externalId = new ExternalId();
        externalId.setParameterId(externalParameterId);
        // Qualifier functions are evaluated for each parameter, so each pair can carry different
        // external qualifiers.
        externalId.addQualifierId(externalQualifierFunction1.getText(parameter));
        externalId.addQualifierId(externalQualifierFunction2.getText(parameter));
        externalId.addQualifierId(externalQualifierFunction3.getText(parameter));
        externalId.addQualifierId(externalQualifierFunction4.getText(parameter));
        externalId.addQualifierId(externalQualifierFunction5.getText(parameter));

        // add keys
        keys.add(new CompoundKey<>(internalId, externalId));
    }


    /**
     * Computes an external id for every qualifier in the region using one attribute function and
     * records it in both directions. A function that cannot be built adds nothing.
     */
    private static void createQualifierFunctionMapFromCastor(
            final RegionConfig regionConfig,
            final QualifierIdFunctionMapComplexType qualifierFunction,
            final ConfigFile configFile,
            final ErrorLog errorLog,
            final Map<Qualifier, String> toExternalQualifiers,
            final Map<String, Qualifier> toInternalQualifiers)
    {
        //Qualifier
        TextAttributeFunction externalQualifierFunction = new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, qualifierFunction.getExternalQualifierFunction(),
                configFile, "id map %1$s", configFile.getBareName());
        if (externalQualifierFunction.isError()) return;
        regionConfig.getQualifiers().forEach(object -> {
            createQualifierFunctionMapFromCastor(configFile, toExternalQualifiers, toInternalQualifiers, externalQualifierFunction, (Qualifier) object);
        });
    }

    /**
     * Blank results leave the qualifier unmapped. In both maps the first mapping wins and clashes
     * are only logged at debug: if qualifiers A and B both yield "x", the forward map holds A to
     * "x" and B to "x", while the reverse map holds only "x" to A.
     */
    private static void createQualifierFunctionMapFromCastor(ConfigFile configFile, Map<Qualifier, String> toExternalQualifiers, Map<String, Qualifier> toInternalQualifiers, TextAttributeFunction externalQualifierFunction, Qualifier qualifier) {
        String externalQualifierId = externalQualifierFunction.getText(qualifier);
        if (TextUtils.trimToNull(externalQualifierId) == null) return;

        String existing = toExternalQualifiers.putIfAbsent(qualifier, externalQualifierId);
        if (existing != null) {
            log.debug("Duplicate internal qualifier " + qualifier + " for external qualifiers "
                    + externalQualifierId + " and " + existing + " for function " + externalQualifierFunction + '\n' + configFile);
        }
        Qualifier existingQualifier = toInternalQualifiers.putIfAbsent(externalQualifierId, qualifier);
        if (existingQualifier == null) return;
        log.debug("Duplicate external qualifier " + externalQualifierId + " for internal qualifiers " + qualifier + " and " + existingQualifier + " for function " + externalQualifierFunction + '\n' + configFile);
    }


    /**
     * The assertions record the factory's conventions: an absent section is null rather than
     * empty, and the two qualifier maps exist together. Each non-null pair set becomes a forward
     * map from internal to external ids and a reverse map from external to internal ids.
     */
    private CompactIdMap(
        final Set<CompoundKey<InternalId, ExternalId>> parameterMap,
        final Set<CompoundKey<InternalId, ExternalId>> locationMap,
        final Map<Qualifier, String> toExternalQualifierIdMap,
        final Map<String, Qualifier> toInternalQualifierIdMap,
        final RegionParameters allParameters,
        final RegionLocations allLocations,
        final RegionQualifiers allQualifiers,
        final boolean enableOneToOneMapping,
        final boolean addTemporaryForMissingLocationAndParameters,
        final boolean validateMaps,
        final ConfigFile configFile) {
        assert configFile != null;
        assert parameterMap == null || !parameterMap.isEmpty();
        assert locationMap == null || !locationMap.isEmpty();
        assert toExternalQualifierIdMap == null || !toExternalQualifierIdMap.isEmpty();
        assert toInternalQualifierIdMap == null || !toInternalQualifierIdMap.isEmpty();
        assert (toInternalQualifierIdMap == null) == (toExternalQualifierIdMap == null);

        this.allLocations = allLocations;
        this.allParameters = allParameters;
        this.allQualifiers = allQualifiers;
        this.enableOneToOneMapping = enableOneToOneMapping;
        this.addTemporaryForMissingLocationAndParameters = addTemporaryForMissingLocationAndParameters;

        // create location maps
        if (locationMap == null) {
            this.toExternalLocationIdMap = null;
            this.toInternalLocationIdMap = null;
        } else {
            // Capacity is size / 0.75 rounded up so the maps hold all pairs without resizing at
            // the default load factor: 30 pairs give capacity 40.
            this.toExternalLocationIdMap = new HashMap<InternalId, ExternalIds>(MathUtils.ceil(locationMap.size() / 0.75));
            this.toInternalLocationIdMap = new HashMap<ExternalId, InternalIds>(MathUtils.ceil(locationMap.size() / 0.75));
            // buildMaps fills both maps from the pairs; validateMaps is handed to it.
            IdMapUtils.buildMaps(locationMap, this.toExternalLocationIdMap, this.toInternalLocationIdMap, validateMaps);
        }

        // create parameter maps
        if (parameterMap == null) {
            this.toExternalParameterIdMap = null;
            this.toInternalParameterIdMap = null;
        } else {
            this.toExternalParameterIdMap = new HashMap<InternalId, ExternalIds>(MathUtils.ceil(parameterMap.size() / 0.75));
            this.toInternalParameterIdMap = new HashMap<ExternalId, InternalIds>(MathUtils.ceil(parameterMap.size() / 0.75));
            IdMapUtils.buildMaps(parameterMap, toExternalParameterIdMap, toInternalParameterIdMap, validateMaps);
        }

        this.toExternalQualifierIdMap = toExternalQualifierIdMap;
        this.toInternalQualifierIdMap = toInternalQualifierIdMap;
        this.configFile = configFile;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Clears the output first, so a failed mapping leaves it empty rather than stale. It fails
     * when a qualifier has no function mapping, when a parameter has no mapping, or when the
     * location has none; each failure calls validate, which throws if the argument belongs to
     * another region config. Otherwise each location id is combined with each parameter id.
     */
    @Override
    public void toExternal(final InternalId internalId, final ExternalIds externalIds) {
        Arguments.require.notNull(internalId).notNull(externalIds);

        externalIds.clear();
        Buffers buffers = THREAD_LOCAL.get();
        // Map qualifiers
        String[] qualifierSet = getQualifierFunctionMapping(internalId.getQualifierSet());
        if (qualifierSet == null && this.toExternalQualifierIdMap != null) {
            validate(internalId);
            return;
        }

        // Map parameters
        ExternalIds parExternalIds = toExternalParameterIds(internalId, buffers);
        // Parameter.NONE is allowed to pass without a parameter mapping; the loop below then
        // builds ids from the location side alone.
        if (parExternalIds == null && internalId.getParameter() != Parameter.NONE) {
            validate(internalId);
            return;
        }

        // Map locations
        ExternalIds locExternalIds = toExternalLocationIds(internalId, buffers);
        if (locExternalIds == null) {
            validate(internalId);
            return;
        }

        // Cross product, locations outermost: 2 location ids and 3 parameter ids give 6 external
        // ids.
        int locations = locExternalIds.size();
        for (int i = 0; i < locations; i++) {
            ExternalId locExternalId = locExternalIds.get(i);
            // Without a parameter result the inner loop runs once and copies only the location id.
            int parameters = parExternalIds != null ? parExternalIds.size() : 1;
            for (int j = 0; j < parameters; j++) {
                ExternalId externalId = externalIds.add();
                if (parExternalIds != null) {
                    ExternalId parExternalId = parExternalIds.get(j);
                    // The parameter result supplies parameter id, qualifiers and ensemble fields;
                    // only the location id is taken from the location result.
                    externalId.copyFrom(parExternalId);
                    externalId.setLocationId(locExternalId.getLocationId());
                    // Location qualifiers are copied only when present, and config parsing ensures
                    // the parameter side then has none.
                    if (locExternalId.getQualifierCount() > 0) {
                        assert parExternalId.getQualifierCount() == 0;
                        externalId.copyQualifiersFrom(locExternalId);
                    }
                } else {
                    externalId.copyFrom(locExternalId);
                }
                // Map internal qualifiers one-to-one if still not set
                if (externalId.getQualifierCount() == 0) IdMapUtils.toOneToOneExternalQualifiers(internalId, externalId);
                // Ensemble fields set by a configured mapping take precedence; only missing ones
                // are copied from the internal id.
                if (externalId.getEnsembleId() == null) externalId.setEnsembleId(internalId.getEnsembleId());
                if (externalId.getEnsembleMemberId() == null) externalId.setEnsembleMemberId(internalId.getEnsembleMemberId());
                // Qualifier function results replace any qualifiers set above; an empty array,
                // from QualifierSet.NONE, clears them.
                if (qualifierSet != null) {
                    externalId.clearQualifiers();
                    for (String s : qualifierSet) {
                        externalId.addQualifierId(s);
                    }
                } else if (externalId.getQualifierCount() == 1 && externalId.getQualifierId(0).equals("none")) {
                    externalId.clearQualifiers();
                }
            }
        }
        if (!externalIds.isEmpty() && log.isDebugEnabled()) {
            log.debug(internalId + " was mapped to " + externalIds + " by using compact id mapping");
        }
    }

    /**
     * Called only on failed toExternal lookups. It throws when the parameter, or when there is
     * none the location, is not the same instance this map's registries hold for that id. A valid
     * parameter ends the check, so the location is then not examined.
     */
    private void validate(final InternalId internalId) {
        Parameter parameter = internalId.getParameter();
        if (parameter != null && parameter != Parameter.NONE) {
            if (allParameters.get(parameter.getId()) != parameter) {
                throw new IllegalArgumentException("Specified parameter instance belongs to other region config instance than id map belongs to");
            }
            return;
        }

        Location location = internalId.getLocation();
        if (location != null) {
            if (allLocations.get(location.getId()) != location) {
                throw new IllegalArgumentException("Specified location instance belongs to other region config instance than id map belongs to");
            }
        }
    }

    /**
     * Translates external qualifier ids back through the qualifier function map. Returns null when
     * there is no qualifier map or when the mapped array length differs from the external
     * qualifier count, which is treated as an unmapped qualifier; no external qualifiers give
     * QualifierSet.NONE.
     */
    private QualifierSet getQualifierFunctionMapping(final ExternalId externalId) {
        if (toInternalQualifierIdMap == null) {
            return null;
        } else if (externalId.getQualifierCount() == 0) {
            return QualifierSet.NONE;
        } else {
            Qualifier[] qualifiers = Qualifier.clasz.newArrayFromMapped(externalId::getQualifierId, externalId.getQualifierCount(), toInternalQualifierIdMap::get);
            if (qualifiers.length != externalId.getQualifierCount()) return null;
            return allQualifiers.getQualifierSet(qualifiers);
        }
    }

    /**
     * Translates each qualifier of the set to its external id; a single unmapped qualifier makes
     * the whole result null, which toExternal treats as failure. QualifierSet.NONE gives an empty
     * array, which later clears the external qualifiers.
     */
    private String[] getQualifierFunctionMapping(final QualifierSet internalQualifier) {
        if (toExternalQualifierIdMap == null) {
            return null;
        } else if (internalQualifier == QualifierSet.NONE) {
            return Clasz.strings.emptyArray();
        } else {
            String[] qualifiers = Clasz.strings.newArray(internalQualifier.size());
            for (int i = 0; i < qualifiers.length; i++) {
                String externalQualifierId = toExternalQualifierIdMap.get(internalQualifier.get(i));
                if (externalQualifierId == null) return null;
                qualifiers[i] = externalQualifierId;
            }
            return qualifiers;
        }
    }

    /**
     * Returns null only when a parameter table exists, the id has a parameter, the lookup finds
     * nothing and one-to-one mapping is off. Without a table, or without a parameter, it falls
     * back to one external id holding the parameter id, or an empty id when there is no parameter,
     * so location-only lookups still produce output.
     */
    private ExternalIds toExternalParameterIds(final InternalId internalId, final Buffers buffers) {
        if (toExternalParameterIdMap != null && internalId.getParameter() != null) {
            //noinspection ConstantConditions
            ExternalIds result = IdMapUtils.toExternal(toExternalParameterIdMap, internalId, buffers.internalId, IdMapUtils.IgnoreParLoc.LOC);
            if (result != null) {
                return result;
            }
            if (!enableOneToOneMapping) {
                return null;
            }
        }

        // Fallback result lives in the thread buffer and is copied out by toExternal before the
        // next lookup.
        ExternalIds parExternalIds = buffers.parExternalIds;
        parExternalIds.clear();
        ExternalId parExternalId = parExternalIds.add();
        if (internalId.getParameter() != null) {
            parExternalId.setParameterId(internalId.getParameter().getId());
        }
        return parExternalIds;
    }

    /**
     * Same rules as toExternalParameterIds, applied to the location part with IgnoreParLoc.PAR.
     */
    private ExternalIds toExternalLocationIds(final InternalId internalId, final Buffers buffers) {
        if (toExternalLocationIdMap != null && internalId.getLocation() != null) {
            ExternalIds result = IdMapUtils.toExternal(toExternalLocationIdMap, internalId, buffers.internalId, IdMapUtils.IgnoreParLoc.PAR);
            if (result != null) {
                return result;
            }
            if (!enableOneToOneMapping) {
                return null;
            }
        }

        ExternalIds locExternalIds = buffers.locExternalIds;
        locExternalIds.clear();
        ExternalId locExternalId = locExternalIds.add();
        if (internalId.getLocation() != null) {
            locExternalId.setLocationId(internalId.getLocation().getId());
        }
        return locExternalIds;
    }

    /**
     * Reverse of toExternal: clears the output, maps the qualifier ids, the parameter part and the
     * location part separately, and returns with empty output if any step fails. Results are
     * combined parameters outermost, so 2 parameter ids and 1 location id give 2 internal ids.
     */
    @Override
    public void toInternal(final ExternalId externalId, final InternalIds internalIds) {
        Arguments.require.notNull(externalId).notNull(internalIds);

        internalIds.clear();
        Buffers buffers = THREAD_LOCAL.get();
        QualifierSet qualifierSet = getQualifierFunctionMapping(externalId);
        // Null without a qualifier map is normal; with a map it means an external qualifier could
        // not be translated.
        if (qualifierSet == null && toInternalQualifierIdMap != null) return;

        // Map parameters
        InternalIds parInternalIds = toInternalParameterIds(externalId, buffers);
        if (parInternalIds == null) return;

        // Map locations
        InternalIds locInternalIds = toInternalLocationIds(externalId, buffers);
        if (locInternalIds == null) return;

        int parameters = parInternalIds.size();
        for (int i = 0; i < parameters; i++) {
            InternalId parInternalId = parInternalIds.get(i);
            int locations = locInternalIds.size();
            for (int j = 0; j < locations; j++) {
                InternalId locInternalId = locInternalIds.get(j);
                InternalId internalId = internalIds.add();
                // Parameter result supplies parameter, qualifier set and ensemble; the location is
                // overlaid from the location result.
                internalId.copyFrom(parInternalId);
                internalId.setLocation(locInternalId.getLocation());
                // The location side's qualifier set is used only when present, and configuration
                // ensures the parameter side then has none.
                if (locInternalId.getQualifierSet() != null) {
                    assert internalId.getQualifierSet() == null;
                    internalId.setQualifierSet(locInternalId.getQualifierSet());
                }
                // A qualifier function result overrides everything; otherwise, if still unset, the
                // external qualifiers are translated one-to-one against the region qualifiers.
                if (qualifierSet != null) internalId.setQualifierSet(qualifierSet);
                else if (internalId.getQualifierSet() == null) {
                    internalId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers));
                }
                // Ensemble fields from a configured mapping win; missing ones are copied from the
                // external id.
                if (internalId.getEnsembleId()==null) internalId.setEnsembleId(externalId.getEnsembleId());
                if (internalId.getEnsembleMemberId()==null) internalId.setEnsembleMemberId(externalId.getEnsembleMemberId());
            }
        }
        if (!internalIds.isEmpty() && log.isDebugEnabled()) {
            log.debug(externalId + " was mapped to " + internalIds + " by using compact id mapping");
        }
    }

    /**
     * Tries the parameter table first; on a miss it returns null unless one-to-one mapping is on.
     * The fallback gives one empty internal id when the external id has no parameter, the
     * registered parameter when the id is known, a temporary parameter when temporaries are
     * allowed, and null otherwise.
     */
    private InternalIds toInternalParameterIds(final ExternalId externalId, final Buffers buffers) {
        if (toInternalParameterIdMap != null) {
            InternalIds result = IdMapUtils.toInternal(toInternalParameterIdMap, externalId, buffers.externalId, IdMapUtils.IgnoreParLoc.LOC);
            if (result != null) {
                return result;
            }
            if (!enableOneToOneMapping) {
                return null;
            }
        }

        Parameter parameter = null;
        String externalParameterId = externalId.getParameterId();
        if (externalParameterId == null) {
            InternalIds parInternalIds = buffers.parInternalIds;
            parInternalIds.clear();
            parInternalIds.add();
            return parInternalIds;
        }

        parameter = allParameters.get(externalParameterId);
        if (parameter == null) {
            if (!addTemporaryForMissingLocationAndParameters) {
                return null;
            }
            // Temporary parameter carries only the external id; it is built through the region
            // registry's builder.
            parameter = allParameters.createTemporaryParameterBuilder().setId(externalParameterId).build();
        }
        // Fallback result lives in the thread buffer and is copied out by toInternal.
        InternalIds parInternalIds = buffers.parInternalIds;
        parInternalIds.clear();
        parInternalIds.add().setParameter(parameter);
        return parInternalIds;
    }

    /**
     * Same rules as toInternalParameterIds for the location part, creating a temporary location
     * for unknown ids when allowed.
     */
    private InternalIds toInternalLocationIds(final ExternalId externalId, final Buffers buffers) {
        if (toInternalLocationIdMap != null) {
            InternalIds result = IdMapUtils.toInternal(toInternalLocationIdMap, externalId, buffers.externalId, IdMapUtils.IgnoreParLoc.PAR);
            if (result != null) {
                return result;
            }
            if (!enableOneToOneMapping) {
                return null;
            }
        }

        Location location;
        String externalLocationId = externalId.getLocationId();
        if (externalLocationId == null) {
            InternalIds locInternalIds = buffers.locInternalIds;
            locInternalIds.clear();
            locInternalIds.add();
            return locInternalIds;
        }

        location = allLocations.get(externalLocationId);
        if (location == null) {
            if (!addTemporaryForMissingLocationAndParameters) {
                return null;
            }
            location = allLocations.createTemporaryLocationBuilder().setId(externalLocationId).build();
        }
        InternalIds locInternalIds = buffers.locInternalIds;
        locInternalIds.clear();
        locInternalIds.add().setLocation(location);
        return locInternalIds;
    }

    /**
     * For each mapped location whose first external id differs from its own id, stores the
     * external id as a text attribute named "CSV_EXPORT_" plus the config file's bare name, valid
     * from startTime. Does nothing when there is no location table; otherwise the attribute
     * definition is added even if no location needs a value.
     */
    public void createDbfExportColumns(final AttributeDefs attributeDefs, final long startTime) {
        if (toExternalLocationIdMap == null) {
            return;
        }
        AttributeDef def = attributeDefs.addIfAbsent("CSV_EXPORT_" + configFile.getBareName(), AttributeDef.Type.TEXT);
        for (Map.Entry<InternalId, ExternalIds> entry : toExternalLocationIdMap.entrySet()) {
            InternalId internalId = entry.getKey();
            // Only the first external id is exported when a location maps to several.
            ExternalId externalId = entry.getValue().get(0);
            // Locations mapped to an identical external id get no attribute value.
            if (!internalId.getLocation().idEquals(externalId.getLocationId())) {
                internalId.getLocation().unfreezeAttributes(startTime, attributeDefs)
                        .initText(def, 0, externalId.getLocationId(), ConfigFile.NONE);
            }
        }
    }

    @Override
    public String toString() {
        // The config file's short URL identifies this map in log messages such as the debug output
        // of the lookups.
        return configFile.getShortUrl();
    }

    /**
     * Counts the shallow instance size plus the four parameter and location hash maps built by the
     * constructor.
     */
    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(toExternalParameterIdMap)
                + MemorySizeUtils.sizeOf(toInternalParameterIdMap)
                + MemorySizeUtils.sizeOf(toExternalLocationIdMap)
                + MemorySizeUtils.sizeOf(toInternalLocationIdMap);
    }
}
