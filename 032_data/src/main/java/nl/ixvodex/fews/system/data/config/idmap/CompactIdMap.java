/*
 * Builds a two-way map between internal and external time series ids from a parsed compact id map
 * configuration. The static factory collects module instance, parameter and location mappings as
 * ordered sets of internal/external pairs, expanding pattern and attribute-function entries over
 * location sets and parameters. It also derives qualifier mappings from qualifier functions, and
 * the private constructor turns each set into one hash map per direction. toExternal and
 * toInternal resolve qualifiers, module instance, parameter and location one at a time, using
 * per-thread scratch Buffers. They fall back to one-to-one copying when that is enabled and
 * combine the partial results into the caller's list. toXml writes the explicit per-direction maps
 * back out as configuration.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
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
 * The fields are all final and set once by the private constructor, and no method here changes the
 * maps after construction. Scratch objects for lookups live in per-thread Buffers rather than in
 * fields.
 */
@Immutable
public final class CompactIdMap implements IdMap {
    /**
     * Used by getMemorySize for the shallow size of an instance.
     */
    public static final Clasz<CompactIdMap> clasz = Clasz.get(CompactIdMap.class);

    /**
     * Class logger; inside the static builders the plain name log often refers to an ErrorLog
     * parameter instead, which is why those methods write CompactIdMap.log for warnings.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * One Buffers per thread, created on first use, together with the function that reports its
     * memory size. A thread that maps ids reuses the same scratch objects on every call instead of
     * allocating new ones.
     */
    private static final ThreadLocalCache<Buffers> THREAD_LOCAL = ThreadLocalCache.withInitial(Buffers::new, Buffers::getMemorySize);

    /**
     * Module instance lookups keyed by an InternalId holding only a descriptor; null when the
     * configuration has no module instance entries.
     */
    @Nullable private final Map<InternalId, ExternalIds> toExternalModuleInstanceIdMap;
    /**
     * Reverse module instance lookup keyed by an ExternalId holding only a module instance id;
     * null under the same condition as the forward map.
     */
    @Nullable private final Map<ExternalId, InternalIds> toInternalModuleInstanceIdMap;
    /**
     * Parameter pairs from explicit and function entries, one internal key to possibly several
     * external ids; null when no parameter entries exist.
     */
    @Nullable private final Map<InternalId, ExternalIds> toExternalParameterIdMap;
    /**
     * Reverse of the parameter map: one external key to possibly several internal ids.
     */
    @Nullable private final Map<ExternalId, InternalIds> toInternalParameterIdMap;

    /**
     * Filled only from qualifier id functions, one external string per internal qualifier; when
     * the first function gives a qualifier an id, later ones cannot replace it.
     */
    @Nullable private final Map<Qualifier, String> toExternalQualifierIdMap;
    /**
     * Reverse of the qualifier map; the constructor asserts that both qualifier maps are null
     * together or non-null together.
     */
    @Nullable private final Map<String, Qualifier> toInternalQualifierIdMap;

    /**
     * Location pairs from explicit, pattern and function entries after expansion over location
     * sets; null when no location entries exist.
     */
    @Nullable private final Map<InternalId, ExternalIds> toExternalLocationIdMap;
    @Nullable private final Map<ExternalId, InternalIds> toInternalLocationIdMap;

    /**
     * Derived once from the finished maps by IdMapUtils and handed back to IdMapUtils on every
     * parameter or location lookup.
     */
    private final int toExternalParameterIdIgnoreFlags;
    private final int toInternalParameterIdIgnoreFlags;
    private final int toExternalLocationIdIgnoreFlags;
    private final int toInternalLocationIdIgnoreFlags;

    /**
     * Region collections used for the one-to-one fallback, for temporary ids and for checking that
     * an id belongs to this region config.
     */
    private final RegionModuleInstanceDescriptors allModuleInstanceDescriptors;
    private final RegionParameters allParameters;
    private final RegionLocations allLocations;
    private final RegionQualifiers allQualifiers;

    /**
     * When on, a component with no configured mapping is copied unchanged instead of making the
     * whole conversion fail.
     */
    private final boolean enableOneToOneMapping;
    /**
     * When on, an unknown id met during one-to-one conversion to internal gets a temporary module
     * instance, parameter or location instead of failing.
     */
    private final boolean addTemporaryForMissingLocationAndParameters;
    /**
     * When on, toInternal upper-cases a copy of the external id before lookups and uses
     * case-insensitive region lookups in the fallback.
     */
    private final boolean enableCaseInsensitivity;

    /**
     * Source of error context, the export attribute name and toString.
     */
    private final ConfigFile configFile;

    /**
     * Builds all mapping sets first and throws only afterwards, so every configuration problem in
     * one pass is reported. The first error becomes the exception message and later ones go to the
     * log.
     */
    static IdMap createFromCastor(CompactIdMapSequence sequence, RegionConfig regionConfig, //
                                  boolean enableOneToOneMappingForSimulation, boolean enableCaseInsensitivity, boolean locationQualifiersDisabled, boolean addTemporaryForMissingLocationAndParameters,//
                                  long time,//
                                  ConfigFile configFile) throws Exception {
        Arguments.require.notNull(sequence).notNull(regionConfig).notNull(configFile);
        // Single-element array so the lambda below can record a message; a plain local could not
        // be assigned from inside it.
        String[] error = new String[1];
        // Keeps the first message for the exception thrown after building and logs every later one
        // at error level with the config file. Example: with three unknown parameters A, B and C,
        // the exception names A, while B and C appear in the log.
        ErrorLog log = s -> {
            if (error[0] == null) error[0] = s;
            else CompactIdMap.log.error("Config.Error: %s%n%s", s, configFile);
        };

        // Read once here and handed both to the builders and to the instance, so all lookups use
        // the same region objects.
        RegionModuleInstanceDescriptors allModuleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        RegionParameters allParameters = regionConfig.getParameters();
        RegionQualifiers allQualifiers = regionConfig.getQualifiers();
        RegionLocations allLocations = regionConfig.getLocations();

        Set<CompoundKey<InternalId, ExternalId>> moduleInstanceMappings = createModuleInstancesMap(sequence, configFile, log, allModuleInstanceDescriptors);
        // Parameters are built before locations because the location builder needs to know whether
        // parameter entries already carry qualifiers.
        Set<CompoundKey<InternalId, ExternalId>> parameterMappings = createParametersMap(sequence, configFile, log, regionConfig, allParameters, allQualifiers);
        // Location qualifiers are turned off while building when any parameter pair carries
        // qualifiers, so qualifiers come from one side only. toExternal asserts this when it
        // merges the two sides. The caller's own locationQualifiersDisabled flag is passed to the
        // constructor.
        Set<CompoundKey<InternalId, ExternalId>> locationMappings = createLocationMap(sequence, regionConfig,//
                time, configFile, log, allQualifiers, parameterMappings != null && parameterMapContainsQualifiers(parameterMappings), allLocations);

        Map<String, Qualifier> toInternalQualifierIdMap;
        Map<Qualifier, String> toExternalQualifierIdMap;
        // Without qualifier functions both qualifier maps stay null, which disables qualifier
        // translation in both directions.
        if (sequence.getQualifierIdFunctionCount() == 0) {
            toInternalQualifierIdMap = null;
            toExternalQualifierIdMap = null;
        } else {
            toInternalQualifierIdMap = new HashMap<>();
            toExternalQualifierIdMap = new HashMap<>();
            createQualifierMap(sequence, configFile, regionConfig, toInternalQualifierIdMap, toExternalQualifierIdMap);
        }

        // Thrown only after every section has been parsed, so the log already holds every later
        // error when the caller sees the first one.
        if (error[0] != null) throw configFile.error(error[0]);

        // The one-to-one flag given for simulation becomes the instance's general
        // enableOneToOneMapping.
        return new CompactIdMap(moduleInstanceMappings, parameterMappings, locationMappings, toExternalQualifierIdMap, toInternalQualifierIdMap, allModuleInstanceDescriptors, allParameters, allLocations, allQualifiers,//
                enableOneToOneMappingForSimulation, enableCaseInsensitivity, addTemporaryForMissingLocationAndParameters, locationQualifiersDisabled, configFile);
    }

    /**
     * Evaluates each qualifier function entry in configuration order into the same two maps, so
     * the first function to give a qualifier an external id wins.
     */
    private static void createQualifierMap(CompactIdMapSequence sequence, ConfigFile configFile, RegionConfig regionConfig, Map<String, Qualifier> toInternalQualifierIdMap, Map<Qualifier, String> toExternalQualifierIdMap) {
        ObjectArrayUtils.forEach(sequence.getQualifierIdFunction(), castorAttribute -> {
            createQualifierFunctionMapFromCastor(regionConfig, (QualifierIdFunctionMapComplexType) castorAttribute, configFile, toExternalQualifierIdMap, toInternalQualifierIdMap);
        });
    }

    @Nullable
    private static Set<CompoundKey<InternalId, ExternalId>> createLocationMap(CompactIdMapSequence sequence, //
                                                                              RegionConfig regionConfig,
                                                                              long time, ConfigFile configFile, ErrorLog log,
                                                                              RegionQualifiers allQualifiers, boolean locationQualifiersDisabled,
                                                                              RegionLocations allLocations) {
        // Returning null rather than an empty set makes the constructor leave both location maps
        // null, which the lookups treat as "not configured".
        if (sequence.getCompactIdMapSequenceChoice2Count() == 0) return null;

        LocationSets allLocationSets = regionConfig.getLocationSets();

        // A LinkedHashSet keeps configuration order and drops pairs equal to one already added;
        // explicit entries report such duplicates as warnings.
        Set<CompoundKey<InternalId, ExternalId>> locationMappings = new LinkedHashSet<>(100);
        ObjectArrayUtils.forEach(sequence.getCompactIdMapSequenceChoice2(), castorAttribute -> {
            CompactIdMapSequenceChoice2 item = (CompactIdMapSequenceChoice2) castorAttribute;
            CompactIdMapSequenceChoice2Item subItem = item.getCompactIdMapSequenceChoice2Item();
            // Each choice item holds one kind of entry: an explicit location is tested first, then
            // a pattern, and anything else is treated as a function entry.
            if (subItem.getLocation() != null) {
                createLocationMapFromCastor(allLocations, allQualifiers, subItem.getLocation(), locationQualifiersDisabled, configFile, log, locationMappings);
            } else if (subItem.getLocationIdPattern() != null) {
                createLocationPatternMapFromCastor(allLocationSets, allQualifiers, subItem.getLocationIdPattern(), locationQualifiersDisabled, configFile, log, locationMappings);
            } else {
                createLocationFunctionMapFromCastor(allLocationSets, regionConfig, subItem.getLocationIdFunction(), locationQualifiersDisabled, configFile, log, locationMappings, time);
            }
        });
        return locationMappings;
    }

    @Nullable
    private static Set<CompoundKey<InternalId, ExternalId>> createModuleInstancesMap(CompactIdMapSequence sequence, //
                                                                                     ConfigFile configFile, ErrorLog log,
                                                                                     RegionModuleInstanceDescriptors allModuleInstanceDescriptors) {
        // No module instance entries yields null, which leaves both module instance maps null.
        if (sequence.getModuleInstanceCount() == 0) return null;
        Set<CompoundKey<InternalId, ExternalId>> moduleInstanceMappings = new LinkedHashSet<>(sequence.getModuleInstanceCount());
        ObjectArrayUtils.forEach(sequence.getModuleInstance(), castorAttribute -> {
            ModuleInstanceIdMapComplexType moduleInstance = (ModuleInstanceIdMapComplexType) castorAttribute;
            createModuleInstanceMapFromCastor(moduleInstance, configFile, allModuleInstanceDescriptors, log, moduleInstanceMappings);
        });
        return moduleInstanceMappings;
    }

    /**
     * An unknown internal module instance is recorded as an error and skipped, while a repeated
     * identical pair is only a warning because the set already holds it.
     */
    private static void createModuleInstanceMapFromCastor(ModuleInstanceIdMapComplexType moduleInstance, ConfigFile configFile, //
                                                          RegionModuleInstanceDescriptors allModuleInstanceDescriptors,//
                                                          ErrorLog log,//
                                                          Set<CompoundKey<InternalId, ExternalId>> moduleInstanceMappings) {
        // Only the descriptor is set, matching the lookup key that toExternalModuleInstanceIds
        // builds later.
        InternalId internalId = new InternalId();
        String internalModuleInstanceId = moduleInstance.getInternal();
        ModuleInstanceDescriptor moduleInstanceDescriptor = allModuleInstanceDescriptors.get(internalModuleInstanceId);
        if (moduleInstanceDescriptor == null) {
            log.log(String.format("ModuleInstance not exist;%s", internalModuleInstanceId));
            return;
        }
        internalId.setModuleInstanceDescriptor(moduleInstanceDescriptor);

        ExternalId externalId = new ExternalId();
        externalId.setModuleInstanceId(moduleInstance.getExternal());

        // The set's add returns false when an equal pair is already present, which is the only
        // case that reaches the warning.
        if (moduleInstanceMappings.add(new CompoundKey<>(internalId, externalId))) return;

        CompactIdMap.log.warn("Config.Warn: ModuleInstance mapping  listed twice. internal:%s, external: %s %n%s", moduleInstance.getInternal(), moduleInstance.getExternal(), configFile);
    }

    @Nullable
    private static Set<CompoundKey<InternalId, ExternalId>> createParametersMap(CompactIdMapSequence sequence, //
                                                                               ConfigFile configFile, ErrorLog log,//
                                                                               RegionConfig regionConfig, //
                                                                               RegionParameters allParameters, //
                                                                               RegionQualifiers allQualifiers) {
        // No parameter choices yields null, which leaves both parameter maps null.
        if (sequence.getCompactIdMapSequenceChoiceCount() == 0) return null;
        Set<CompoundKey<InternalId, ExternalId>> parameterMappings = new LinkedHashSet<>(sequence.getCompactIdMapSequenceChoiceCount());
        ObjectArrayUtils.forEach(sequence.getCompactIdMapSequenceChoice(), castorAttribute -> {
            CompactIdMapSequenceChoice item = (CompactIdMapSequenceChoice) castorAttribute;
            CompactIdMapSequenceChoiceItem subItem = item.getCompactIdMapSequenceChoiceItem();
            // A choice item holds an explicit parameter or, when that is absent, a parameter
            // function.
            if (subItem.getParameter() != null) {
                createParameterMapFromCastor(subItem.getParameter(), configFile, allParameters, allQualifiers, log, parameterMappings);
            } else {
                createParameterFunctionMapFromCastor(regionConfig, allParameters, allQualifiers, subItem.getParameterIdFunction(), configFile, log, parameterMappings);
            }
        });
        return parameterMappings;
    }

    /**
     * True as soon as one pair has an internal qualifier set or at least one external qualifier;
     * used to disable qualifiers on location entries.
     */
    private static boolean parameterMapContainsQualifiers(Set<CompoundKey<InternalId, ExternalId>> parameterMappings) {
        for (CompoundKey<InternalId, ExternalId> entry : parameterMappings) {
            if (entry.getKey0().getQualifierSet() != null) return true;
            if (entry.getKey1().getQualifierCount() > 0) return true;
        }
        return false;
    }

    /**
     * Builds one explicit parameter pair with up to five qualifiers and ensemble details on each
     * side. An unknown internal parameter is an error and the entry is skipped.
     */
    private static void createParameterMapFromCastor(ParameterIdMapComplexType subItem,//
                                                     ConfigFile configFile,//
                                                     RegionParameters allParameters,//
                                                     RegionQualifiers allQualifiers,//
                                                     ErrorLog log,//
                                                     Set<CompoundKey<InternalId, ExternalId>> parameterMappings) {

        InternalId internalId = new InternalId();
        String internal = subItem.getInternal();
        Parameter parameter = allParameters.get(internal);
        if (parameter == null) {
            log.log(String.format("Parameter not exist;%s", internal));
            return;
        }
        // The five configured qualifier ids are resolved into one region QualifierSet, which
        // IdMapUtils may report as an error through the ErrorLog.
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, log,//
                subItem.getInternalQualifier(), subItem.getInternalQualifier1(), subItem.getInternalQualifier2(), subItem.getInternalQualifier3(), subItem.getInternalQualifier4());
        internalId.setParameter(parameter);
        internalId.setQualifierSet(qualifierSet);
        internalId.setEnsembleId(subItem.getInternalEnsemble());
        boolean hasInternalEnsembleIndex = subItem.hasInternalEnsembleMemberIndex();
        String internalEnsembleMemberId = subItem.getInternalEnsembleMemberId();
        // Setting both an index and a member id is recorded as an error, but building continues
        // and the index takes precedence below.
        if (hasInternalEnsembleIndex && internalEnsembleMemberId != null) {
            //don't allow both
            log.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");
        }
        // A numeric index is stored as its decimal text, so index 3 becomes member id "3", the
        // same form as a configured member id.
        if (hasInternalEnsembleIndex) {
            internalId.setEnsembleMemberId(Integer.toString(subItem.getInternalEnsembleMemberIndex()));
        } else if (internalEnsembleMemberId != null) {
            internalId.setEnsembleMemberId(internalEnsembleMemberId);
        }

        ExternalId externalId = new ExternalId();
        externalId.setParameterId(subItem.getExternal());
        externalId.addQualifierId(subItem.getExternalQualifier());
        externalId.addQualifierId(subItem.getExternalQualifier1());
        externalId.addQualifierId(subItem.getExternalQualifier2());
        externalId.addQualifierId(subItem.getExternalQualifier3());
        externalId.addQualifierId(subItem.getExternalQualifier4());
        externalId.setEnsembleId(subItem.getExternalEnsemble());
        boolean hasExternalEnsembleIndex = subItem.hasExternalEnsembleMemberIndex();
        String externalEnsembleMemberId = subItem.getExternalEnsembleMemberId();
        if (hasExternalEnsembleIndex && externalEnsembleMemberId != null) {
            //don't allow both
            log.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");
        }
        // Same precedence as on the internal side: the index wins over a configured external
        // member id.
        if (hasExternalEnsembleIndex) {
            externalId.setEnsembleMemberId(Integer.toString(subItem.getExternalEnsembleMemberIndex()));
        } else if (externalEnsembleMemberId != null) {
            externalId.setEnsembleMemberId(externalEnsembleMemberId);
        }

        // Duplicates are detected on the complete pair, including qualifiers and ensemble fields;
        // an identical repeat only logs a warning.
        if (parameterMappings.add(new CompoundKey<>(internalId, externalId))) return;

        CompactIdMap.log.warn("Config.Warn: Parameter mapping  listed twice. internal:%s, ensemble member: %s: %d, external: %s, external qualifier: %s %n%s", subItem.getInternal(), subItem.getInternalEnsemble(), subItem.getInternalEnsembleMemberIndex(), subItem.getExternal(), subItem.getExternalQualifier(), configFile);
    }

    /**
     * Builds one explicit location pair. An unknown internal location is an error, and qualifiers
     * configured while location qualifiers are disabled are errors too.
     */
    private static void createLocationMapFromCastor(RegionLocations allLocations,//
                                                    RegionQualifiers allQualifiers,//
                                                    LocationIdMapComplexType subItem,//
                                                    boolean locationQualifiersDisabled,//
                                                    ConfigFile configFile,//
                                                    ErrorLog log,//
                                                    Set<CompoundKey<InternalId, ExternalId>> locationMappings) {

        String internal = subItem.getInternal();
        Location location = allLocations.get(internal);
        if (location == null) {
            log.log(String.format("None existing internal location id %s specified in %s", internal, configFile));
            return;
        }
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, log,//
                subItem.getInternalQualifier(), subItem.getInternalQualifier1(), subItem.getInternalQualifier2(), subItem.getInternalQualifier3(), subItem.getInternalQualifier4());
        // The internal qualifiers are dropped after recording the error, so building continues
        // without them.
        if (locationQualifiersDisabled && qualifierSet != null) {
            log.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }
        // External qualifiers are only reported here; they are kept out of the external id by the
        // disabled-qualifier check below.
        if (locationQualifiersDisabled && (subItem.getExternalQualifier() != null || subItem.getExternalQualifier1() != null || subItem.getExternalQualifier2() != null || subItem.getExternalQualifier3() != null || subItem.getExternalQualifier4() != null)) {
            log.log("Don not configure qualifiers for locations and parameters");
        }
        InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(qualifierSet);

        ExternalId externalId = new ExternalId();
        externalId.setLocationId(subItem.getExternal());
        if (!locationQualifiersDisabled) {
            externalId.addQualifierId(subItem.getExternalQualifier());
            externalId.addQualifierId(subItem.getExternalQualifier1());
            externalId.addQualifierId(subItem.getExternalQualifier2());
            externalId.addQualifierId(subItem.getExternalQualifier3());
            externalId.addQualifierId(subItem.getExternalQualifier4());
        }

        // A repeated identical pair is a warning only, and the location's first pair stays in
        // place.
        if (locationMappings.add(new CompoundKey<>(internalId, externalId))) return;

        CompactIdMap.log.warn("Config.Warn: Location mapping listed twice in id map %s : internal: %s, external: %s%n%s", configFile.getBareName(), internal, subItem.getExternal(), configFile);
    }

    /**
     * Expands one pattern entry over every location of a set. Both patterns must contain exactly
     * one asterisk, and the text each location id matches at the internal asterisk is copied into
     * the external asterisk.
     */
    private static void createLocationPatternMapFromCastor(LocationSets allLocationSets, RegionQualifiers allQualifiers, LocationIdPatternMapComplexType subItem, boolean locationQualifiersDisabled, ConfigFile configFile, ErrorLog log, Set<CompoundKey<InternalId, ExternalId>> locationMappings) {
        String internalLocationSetId = subItem.getInternalLocationSet();
        // An unknown location set is an error and the whole pattern entry is skipped.
        LocationSet locationSet = allLocationSets.get(internalLocationSetId);
        if (locationSet == null) {
            log.log(String.format("Location set  \"%s\" not found", internalLocationSetId));
            return;
        }

        String internalPattern = subItem.getInternalLocationPattern();
        // Zero or several asterisks make the prefix/suffix split ambiguous, so the entry is
        // rejected. Example: "A*B*" has two and is refused.
        if (CharArrayUtils.count(internalPattern.toCharArray(), '*') != 1) {
            log.log(String.format("Use exactly one * in the internal location id pattern '%s' in id map %s%n%s", internalPattern, configFile.getBareName(), configFile));
            return;
        }
        // Splits at the asterisk: "H-*-W" gives prefix "H-" and suffix "-W"; an asterisk at either
        // end gives an empty part.
        String internalPrefix = TextUtils.leftFrom(internalPattern, '*');
        String internalSuffix = TextUtils.rightFrom(internalPattern, '*');
        assert internalPrefix != null;
        assert internalSuffix != null;
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, log,//
                subItem.getInternalQualifier(), subItem.getInternalQualifier1(), subItem.getInternalQualifier2(), subItem.getInternalQualifier3(), subItem.getInternalQualifier4());
        if (locationQualifiersDisabled && qualifierSet != null) {
            log.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }
        if (locationQualifiersDisabled && (subItem.getExternalQualifier() != null || subItem.getExternalQualifier1() != null || subItem.getExternalQualifier2() != null || subItem.getExternalQualifier3() != null || subItem.getExternalQualifier4() != null)) {
            log.log("Don not configure qualifiers for locations and parameters");
        }

        // The external pattern is checked only after the internal one passed, so a bad internal
        // pattern hides errors in the external one.
        String externalPattern = subItem.getExternalLocationPattern();
        if (CharArrayUtils.count(externalPattern.toCharArray(), '*') != 1) {
            log.log(String.format("Use exactly one * in the external location id pattern '%s' in id map %s%n%s", externalPattern, configFile.getBareName(), configFile));
            return;
        }
        String externalPrefix = TextUtils.leftFrom(externalPattern, '*');
        String externalSuffix = TextUtils.rightFrom(externalPattern, '*');
        assert externalPrefix != null;
        assert externalSuffix != null;

        // Copied into an effectively final local so the lambda below may capture it.
        QualifierSet finalQualifierSet = qualifierSet;
        locationSet.forEach(location -> {
            createLocationPatternMapFromCastor(subItem, locationQualifiersDisabled, configFile, locationMappings, //
                    internalPrefix, internalSuffix, externalPrefix, externalSuffix, finalQualifierSet, location);
        });
    }

    /**
     * Maps one location of the set if its id fits the internal prefix and suffix, and builds the
     * external id by placing the matched middle between the external prefix and suffix.
     */
    private static void createLocationPatternMapFromCastor(LocationIdPatternMapComplexType subItem, boolean locationQualifiersDisabled, ConfigFile configFile, Set<CompoundKey<InternalId, ExternalId>> locationMappings, //
                                                           String internalPrefix, String internalSuffix, String externalPrefix, String externalSuffix, @Nullable QualifierSet qualifierSet, Location location) {
        String internalLocationId = location.getId();
        assert internalLocationId != null;
        // An empty prefix or suffix matches any id, so "*" on its own selects every location in
        // the set.
        if (!internalPrefix.isEmpty() && !internalLocationId.startsWith(internalPrefix)) return;
        if (!internalSuffix.isEmpty() && !internalLocationId.endsWith(internalSuffix)) return;

        InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(qualifierSet);

        ExternalId externalId = new ExternalId();
        // Example: internal pattern "H-*-W" and external "X_*" turn location "H-12-W" into
        // wildcard "12" and external id "X_12".
        String wildcardPart = internalLocationId.substring(internalPrefix.length(), internalLocationId.length() - internalSuffix.length());
        String externalLocationId = String.format("%s%s%s", externalPrefix, wildcardPart, externalSuffix);
        externalId.setLocationId(externalLocationId);
        if (!locationQualifiersDisabled) {
            externalId.addQualifierId(subItem.getExternalQualifier());
            externalId.addQualifierId(subItem.getExternalQualifier1());
            externalId.addQualifierId(subItem.getExternalQualifier2());
            externalId.addQualifierId(subItem.getExternalQualifier3());
            externalId.addQualifierId(subItem.getExternalQualifier4());
        }

        if (locationMappings.add(new CompoundKey<>(internalId, externalId))) return;

        // This overload has no ErrorLog, so the name log here is the class logger and a duplicate
        // is only a warning.
        log.warn("Config.Warn: Location mapping listed twice in id map %s : internal: %s, external: %s%n%s", configFile.getBareName(), internalLocationId, externalId, configFile);
    }

    /**
     * Expands one attribute-function entry over every location of a set. The external location id
     * comes from evaluating a text attribute function at the given time, and qualifier functions
     * may supply external qualifiers.
     */
    private static void createLocationFunctionMapFromCastor(LocationSets allLocationSets, RegionConfig regionConfig,//
                                                            LocationIdFunctionMapComplexType subItem,//
                                                            boolean locationQualifiersDisabled, ConfigFile configFile, ErrorLog log,//
                                                            Set<CompoundKey<InternalId, ExternalId>> locationMappings, long time) {

        String internalLocationSetId = subItem.getInternalLocationSet();
        LocationSet locationSet = allLocationSets.get(internalLocationSetId);
        if (locationSet == null) {
            log.log(String.format("Location set %s not found", internalLocationSetId));
            return;
        }
        // Qualifiers are resolved against the region config's own qualifiers rather than a
        // passed-in collection.
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(regionConfig.getQualifiers(), log,//
                subItem.getInternalQualifier(), subItem.getInternalQualifier1(), subItem.getInternalQualifier2(), subItem.getInternalQualifier3(), subItem.getInternalQualifier4());
        if (locationQualifiersDisabled && qualifierSet != null) {
            log.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }
        if (locationQualifiersDisabled && (subItem.getExternalQualifierFunction() != null//
                || subItem.getExternalQualifierFunction1() != null//
                || subItem.getExternalQualifierFunction2() != null//
                || subItem.getExternalQualifierFunction3() != null//
                || subItem.getExternalQualifierFunction4() != null)) {
            log.log("Don not configure qualifiers for locations and parameters");
        }

        // Get lookup attribute def from config
        AttributeDef lookAttributeDef = getLookAttributeDef(regionConfig, subItem, log);
        // A null result means the lookup configuration was invalid and already reported, so the
        // entry is dropped.
        if (lookAttributeDef == null) return; // error was logged in getLookAttributeDef

        // Get text attribute functions from config
        TextAttributeFunction externalFunction = getFunction(subItem.getExternalLocationFunction(), regionConfig, configFile);
        // An unusable external location function drops the whole entry; qualifier functions that
        // are not configured become TextAttributeFunction.NONE.
        if (externalFunction.isError()) return;
        TextAttributeFunction qualifier1Function = getFunction(subItem.getExternalQualifierFunction(), regionConfig, configFile);
        TextAttributeFunction qualifier2Function = getFunction(subItem.getExternalQualifierFunction1(), regionConfig, configFile);
        TextAttributeFunction qualifier3Function = getFunction(subItem.getExternalQualifierFunction2(), regionConfig, configFile);
        TextAttributeFunction qualifier4Function = getFunction(subItem.getExternalQualifierFunction3(), regionConfig, configFile);
        TextAttributeFunction qualifier5Function = getFunction(subItem.getExternalQualifierFunction4(), regionConfig, configFile);

        // Copied into an effectively final local so the lambda below may capture it.
        QualifierSet finalQualifierSet = qualifierSet;
        locationSet.forEach(location -> {
            createLocationFunctionMapFromCastor(locationQualifiersDisabled, log, locationMappings, time, locationSet,//
                    externalFunction, lookAttributeDef, subItem.getExternalLocationFunctionLookupText(), qualifier1Function, qualifier2Function, qualifier3Function, qualifier4Function, qualifier5Function, finalQualifierSet, location);
        });
    }

    /**
     * Gives AttributeDef.NONE when neither a lookup attribute nor a lookup text is set, and null
     * after recording an error when text is given without an attribute or the attribute id is
     * unknown.
     */
    @Nullable
    private static AttributeDef getLookAttributeDef(RegionConfig regionConfig, LocationIdFunctionMapComplexType subItem, ErrorLog log) {
        String lookupAttributeId = subItem.getExternalLocationFunctionLookupAttributeId();
        if (lookupAttributeId == null) {
            if (subItem.getExternalLocationFunctionLookupText() == null) return AttributeDef.NONE;
            log.log("Don not configure externalLocationFunctionLookupText without externalLocationFunctionLookupAttributeId");
            return null;
        }
        AttributeDef lookAttributeDef = regionConfig.getAttributeDefs().get(lookupAttributeId);
        // Otherwise the configured attribute definition is returned and used to select one value
        // per location.
        if (lookAttributeDef != null) return lookAttributeDef;
        log.log(String.format("Unknown attribute id %s specified for externalLocationFunctionLookupAttributeId", lookupAttributeId));
        return null;
    }

    /**
     * Maps one location through the external function in one of three ways: by a lookup attribute,
     * by every value of a multi-valued function, or by a single value.
     */
    private static void createLocationFunctionMapFromCastor(boolean locationQualifiersDisabled, ErrorLog log,//
                                                            Set<CompoundKey<InternalId, ExternalId>> locationMappings, long time,//
                                                            LocationSet locationSet, TextAttributeFunction externalFunction,//
                                                            AttributeDef lookAttributeDef, String lookupText,//
                                                            TextAttributeFunction qualifier1Function, TextAttributeFunction qualifier2Function, TextAttributeFunction qualifier3Function, TextAttributeFunction qualifier4Function, TextAttributeFunction qualifier5Function,//
                                                            @Nullable QualifierSet qualifierSet, Location location) {
        // The number of values the external function yields for this location at the given time
        // decides which way is taken.
        int valueCount = externalFunction.getValueCount(location, time);
        if (!lookAttributeDef.isNone()) {
            Attributes attributes = location.getAttributes(time);
            // The lookup attribute and the function must have values at the same positions, so
            // unequal counts are an error for this location.
            if (attributes.getValueCount(TaskRunDescriptor.NONE, lookAttributeDef) != valueCount) {
                log.log(String.format("Number of values should be equal for externalLocationIdFunction and lookup attribute, %s  for location %s in location set %s", externalFunction, location.getId(), locationSet.getId()));
                return;
            }

            //find value
            int index = attributes.indexOfText(TaskRunDescriptor.NONE, lookAttributeDef, lookupText);
            if (index == -1) return;

            String text = externalFunction.getText(location, time, index);
            if (text == null) return;
            add(locationQualifiersDisabled, locationMappings, time, qualifierSet, qualifier1Function, qualifier2Function, qualifier3Function, qualifier4Function, qualifier5Function, location, text);

        } else if (valueCount > 1) {
            // Without a lookup attribute, each non-null value of a multi-valued function becomes
            // its own pair for the same location, so one internal location may map to several
            // external ids.
            for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                String text = externalFunction.getText(location, time, valueIndex);
                if (text == null) continue;
                add(locationQualifiersDisabled, locationMappings, time, qualifierSet, qualifier1Function, qualifier2Function, qualifier3Function, qualifier4Function, qualifier5Function, location, text);
            }

        } else {
            String text = externalFunction.getText(location, time);
            // A blank single value is an error only when the function has fewer than two time
            // entries for the location; with more, the value may simply be missing at this time,
            // so it is logged at debug level.
            if (TextUtils.trimToNull(text) == null) {
                if (externalFunction.getTimeCount(location) < 2) {
                    log.log(String.format("Function %s not available for location %s in location set %s%nremove location from location set or complete missing attribute value", externalFunction, location.getId(), locationSet.getId()));
                } else {
                    CompactIdMap.log.debug("Function %s not available for location %s and time %tc", externalFunction, location.getId(), time);
                }
                return;
            }
            add(locationQualifiersDisabled, locationMappings, time, qualifierSet, qualifier1Function, qualifier2Function, qualifier3Function, qualifier4Function, qualifier5Function, location, text);
        }
    }

    /**
     * Adds one location pair for the given external text, with external qualifiers evaluated from
     * the qualifier functions at the same time unless location qualifiers are disabled. Duplicates
     * are silently ignored by the set.
     */
    private static void add(boolean locationQualifiersDisabled, Set<CompoundKey<InternalId, ExternalId>> locationMappings, long time, @Nullable QualifierSet qualifierSet, TextAttributeFunction qualifier1Function, TextAttributeFunction qualifier2Function, TextAttributeFunction qualifier3Function, TextAttributeFunction qualifier4Function, TextAttributeFunction qualifier5Function, Location location, String text) {
        InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(qualifierSet);

        ExternalId externalId = new ExternalId();
        externalId.setLocationId(text);
        if (!locationQualifiersDisabled) {
            externalId.addQualifierId(qualifier1Function.getText(location, time));
            externalId.addQualifierId(qualifier2Function.getText(location, time));
            externalId.addQualifierId(qualifier3Function.getText(location, time));
            externalId.addQualifierId(qualifier4Function.getText(location, time));
            externalId.addQualifierId(qualifier5Function.getText(location, time));
        }

        locationMappings.add(new CompoundKey<>(internalId, externalId));
    }

    /**
     * Applies one parameter function entry to every parameter of the region, all sharing the same
     * internal qualifier set; an unusable external function drops the entry.
     */
    private static void createParameterFunctionMapFromCastor(RegionConfig regionConfig, Parameters allParameters, RegionQualifiers allQualifiers, ParameterIdFunctionMapComplexType subItem, ConfigFile configFile, ErrorLog log,//
                                                             Set<CompoundKey<InternalId, ExternalId>> parameterMappings) {
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(allQualifiers, log,//
                subItem.getInternalQualifier(), subItem.getInternalQualifier1(), subItem.getInternalQualifier2(), subItem.getInternalQualifier3(), subItem.getInternalQualifier4());

        TextAttributeFunction externalFunction = getFunction(subItem.getExternalParameterFunction(), regionConfig, configFile);
        if (externalFunction.isError()) return;

        TextAttributeFunction qualifier1Function = getFunction(subItem.getExternalQualifierFunction(), regionConfig, configFile);
        TextAttributeFunction qualifier2Function = getFunction(subItem.getExternalQualifierFunction1(), regionConfig, configFile);
        TextAttributeFunction qualifier3Function = getFunction(subItem.getExternalQualifierFunction2(), regionConfig, configFile);
        TextAttributeFunction qualifier4Function = getFunction(subItem.getExternalQualifierFunction3(), regionConfig, configFile);
        TextAttributeFunction qualifier5Function = getFunction(subItem.getExternalQualifierFunction4(), regionConfig, configFile);

        allParameters.forEach(parameter -> {
            createParameterFunctionMapFromCastor(parameterMappings, qualifierSet, externalFunction, qualifier1Function, qualifier2Function, qualifier3Function, qualifier4Function, qualifier5Function, parameter);
        });
    }

    /**
     * An unconfigured function becomes TextAttributeFunction.NONE. Otherwise the expression is
     * parsed against the region config, with a lazily formatted context naming the id map.
     */
    private static TextAttributeFunction getFunction(@Nullable String function, RegionConfig regionConfig, ConfigFile configFile) {
        return function == null ?
                TextAttributeFunction.NONE :
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, function, configFile, TextUtils.lazyFormat("id map %s", configFile.getBareName()));
    }

    /**
     * Adds one pair per value the external function gives for the parameter. Qualifier functions
     * are evaluated on the parameter without an index, so every value gets the same external
     * qualifiers.
     */
    private static void createParameterFunctionMapFromCastor(Set<CompoundKey<InternalId, ExternalId>> parameterMappings, @Nullable QualifierSet qualifierSet, TextAttributeFunction externalFunction, TextAttributeFunction qualifier1Function, TextAttributeFunction qualifier2Function, TextAttributeFunction qualifier3Function, TextAttributeFunction qualifier4Function, TextAttributeFunction qualifier5Function, Parameter parameter) {
        int valueCount = externalFunction.getValueCount(parameter);
        for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
            String text = externalFunction.getText(parameter, valueIndex);
            // The first blank value ends processing for this parameter, so no values after it are
            // mapped.
            if (TextUtils.trimToNull(text) == null) return;

            InternalId internalId = new InternalId();
            internalId.setParameter(parameter);
            internalId.setQualifierSet(qualifierSet);

            ExternalId externalId = new ExternalId();
            externalId.setParameterId(text);
            externalId.addQualifierId(qualifier1Function.getText(parameter));
            externalId.addQualifierId(qualifier2Function.getText(parameter));
            externalId.addQualifierId(qualifier3Function.getText(parameter));
            externalId.addQualifierId(qualifier4Function.getText(parameter));
            externalId.addQualifierId(qualifier5Function.getText(parameter));

            parameterMappings.add(new CompoundKey<>(internalId, externalId));
        }
    }

    /**
     * Evaluates one qualifier function for every qualifier of the region config; an unusable
     * function adds nothing.
     */
    private static void createQualifierFunctionMapFromCastor(RegionConfig regionConfig, QualifierIdFunctionMapComplexType subItem, ConfigFile configFile, Map<Qualifier, String> toExternalQualifierIdMap, Map<String, Qualifier> toInternalQualifierIdMap) {
        TextAttributeFunction externalFunction = getFunction(subItem.getExternalQualifierFunction(), regionConfig, configFile);
        if (externalFunction.isError()) return;
        regionConfig.getQualifiers().forEach(qualifier -> {
            createQualifierFunctionMapFromCastor(configFile, toExternalQualifierIdMap, toInternalQualifierIdMap, externalFunction, qualifier);
        });
    }

    /**
     * Maps one qualifier when the function yields non-blank text. In both directions putIfAbsent
     * keeps the first mapping, and a conflict is only logged at debug level. Example: if q1 and q2
     * both yield "MAX", q1 and q2 each map to "MAX", but "MAX" maps back to whichever of them came
     * first.
     */
    private static void createQualifierFunctionMapFromCastor(ConfigFile configFile, Map<Qualifier, String> toExternalQualifierIdMap, Map<String, Qualifier> toInternalQualifierIdMap, TextAttributeFunction externalFunction, Qualifier qualifier) {
        String externalQualifierId = externalFunction.getText(qualifier);
        if (TextUtils.trimToNull(externalQualifierId) == null) return;

        String previous = toExternalQualifierIdMap.putIfAbsent(qualifier, externalQualifierId);
        if (previous != null) log.debug("Duplicate internal qualifier %s for external qualifiers %s and %s for function %s%n%s", qualifier, externalQualifierId, previous, externalFunction, configFile);

        Qualifier previousQualifier = toInternalQualifierIdMap.putIfAbsent(externalQualifierId, qualifier);
        if (previousQualifier == null) return;

        log.debug("Duplicate external qualifier %s for internal qualifiers %s and %s for function %s%n%s", externalQualifierId, qualifier, previousQualifier, externalFunction, configFile);
    }

    /**
     * Turns the mapping sets into per-direction hash maps. A null set leaves both of its maps
     * null, meaning "not configured" to the lookups. The ignore flags are computed after all maps
     * exist.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    private CompactIdMap(@Nullable Set<CompoundKey<InternalId, ExternalId>> moduleInstanceMappings, @Nullable Set<CompoundKey<InternalId, ExternalId>> parameterMappings, @Nullable Set<CompoundKey<InternalId, ExternalId>> locationMappings, @Nullable Map<Qualifier, String> toExternalQualifierIdMap, @Nullable Map<String, Qualifier> toInternalQualifierIdMap, RegionModuleInstanceDescriptors allModuleInstanceDescriptors, RegionParameters allParameters, RegionLocations allLocations, RegionQualifiers allQualifiers,//
                         boolean enableOneToOneMapping, boolean enableCaseInsensitivity, boolean addTemporaryForMissingLocationAndParameters, boolean locationQualifiersDisabled, ConfigFile configFile) {
        // The factory passes null rather than an empty collection, and the asserts state this
        // contract.
        assert moduleInstanceMappings == null || !moduleInstanceMappings.isEmpty();
        assert parameterMappings == null || !parameterMappings.isEmpty();
        assert locationMappings == null || !locationMappings.isEmpty();
        assert toExternalQualifierIdMap == null || !toExternalQualifierIdMap.isEmpty();
        assert toInternalQualifierIdMap == null || !toInternalQualifierIdMap.isEmpty();
        assert (toInternalQualifierIdMap == null) == (toExternalQualifierIdMap == null);
        this.allModuleInstanceDescriptors = allModuleInstanceDescriptors;
        this.allLocations = allLocations;
        this.allParameters = allParameters;
        this.allQualifiers = allQualifiers;
        this.enableOneToOneMapping = enableOneToOneMapping;
        this.addTemporaryForMissingLocationAndParameters = addTemporaryForMissingLocationAndParameters;
        this.enableCaseInsensitivity = enableCaseInsensitivity;

        if (locationMappings == null) {
            toExternalLocationIdMap = null;
            toInternalLocationIdMap = null;
        } else {
            // Capacity is the pair count divided by the default load factor 0.75 and rounded up,
            // so the maps can hold that many keys without rehashing. Example: 30 pairs give 40.
            toExternalLocationIdMap = new HashMap<>(MathUtils.ceil(locationMappings.size() / 0.75));
            toInternalLocationIdMap = new HashMap<>(MathUtils.ceil(locationMappings.size() / 0.75));
            IdMapUtils.buildMaps(locationMappings, toExternalLocationIdMap, toInternalLocationIdMap, enableCaseInsensitivity, locationQualifiersDisabled);
        }
        if (moduleInstanceMappings == null) {
            toExternalModuleInstanceIdMap = null;
            toInternalModuleInstanceIdMap = null;
        } else {
            toExternalModuleInstanceIdMap = new HashMap<>(MathUtils.ceil(moduleInstanceMappings.size() / 0.75));
            toInternalModuleInstanceIdMap = new HashMap<>(MathUtils.ceil(moduleInstanceMappings.size() / 0.75));
            IdMapUtils.buildMaps(moduleInstanceMappings, toExternalModuleInstanceIdMap, toInternalModuleInstanceIdMap, enableCaseInsensitivity, locationQualifiersDisabled);
        }
        if (parameterMappings == null) {
            toExternalParameterIdMap = null;
            toInternalParameterIdMap = null;
        } else {
            toExternalParameterIdMap = new HashMap<>(MathUtils.ceil(parameterMappings.size() / 0.75));
            toInternalParameterIdMap = new HashMap<>(MathUtils.ceil(parameterMappings.size() / 0.75));
            IdMapUtils.buildMaps(parameterMappings, toExternalParameterIdMap, toInternalParameterIdMap, enableCaseInsensitivity, locationQualifiersDisabled);
        }
        this.toExternalQualifierIdMap = toExternalQualifierIdMap;
        this.toInternalQualifierIdMap = toInternalQualifierIdMap;
        // Computed from the final maps, including null ones, and reused on every lookup so they
        // are not recomputed per call.
        this.toExternalParameterIdIgnoreFlags = IdMapUtils.getToExternalIgnoreFlags(toExternalParameterIdMap);
        this.toInternalParameterIdIgnoreFlags = IdMapUtils.getToInternalIgnoreFlags(toInternalParameterIdMap);
        this.toExternalLocationIdIgnoreFlags = IdMapUtils.getToExternalIgnoreFlags(toExternalLocationIdMap);
        this.toInternalLocationIdIgnoreFlags = IdMapUtils.getToInternalIgnoreFlags(toInternalLocationIdMap);
        this.configFile = configFile;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Converts an internal id to a list of external ids by using this compact id map.
     * If the configured id map does not support the requested conversion and one to one mapping
     * is enabled at construction time, then the id is converted by copying the ids &quot;one to one&quot;.
     * If the requested conversion is not supported and one to one mapping is disabled, then the resulting list of
     * external ids stays empty.
     * <p>
     * The fields that are not mapped, are duplicated from the internal id to the mapped external id.
     *
     * @param internalId absolutely not <code>null</code>.
     * @param ids        the non null list to which the resulting external ids are added  (which are first cleared)
     */
    @Override
    public void toExternal(InternalId internalId, ExternalIds ids) {
        Arguments.require.notNull(internalId).notNull(ids);
        // The result list is emptied first, so each early return below leaves it empty.
        ids.clear();

        Buffers buffers = THREAD_LOCAL.getWithInitial();

        // When qualifier functions are configured, every qualifier of the id must have an external
        // id; otherwise nothing is produced.
        String[] externalQualifiersIds = getQualifierFunctionMapping(internalId.getQualifierSet());
        if (externalQualifiersIds == null && toExternalQualifierIdMap != null) {
            // Before returning empty, validate throws when the id's parameter or location belongs
            // to another region config. A miss caused by a foreign instance is therefore reported,
            // not silently ignored.
            validate(internalId);
            return;
        }

        ExternalIds toExternalModuleInstanceIds = toExternalModuleInstanceIds(internalId, buffers);
        // A null result is only possible for an id with a descriptor, so the isNone call cannot
        // meet a null descriptor here.
        if (toExternalModuleInstanceIds == null && !internalId.getModuleInstanceDescriptor().isNone()) {
            validate(internalId);
            return;
        }

        ExternalIds toExternalParameterIds = toExternalParameterIds(internalId, buffers);
        // A parameter that is NONE may go on without a parameter mapping; then only location ids
        // are produced.
        if (toExternalParameterIds == null && !internalId.getParameter().isNone()) {
            validate(internalId);
            return;
        }
        // No location result means no external id at all, whatever the other parts gave.
        ExternalIds toExternalLocationIds = toExternalLocationIds(internalId, buffers);
        if (toExternalLocationIds == null) {
            validate(internalId);
            return;
        }

        // Produces the cross product of location and parameter results, location-major. Example: 2
        // location ids and 3 parameter ids give 6 external ids; with no parameter result, one id
        // per location.
        int locSize = toExternalLocationIds.size();
        for (int locIndex = 0; locIndex < locSize; locIndex++) {
            ExternalId locExternalId = toExternalLocationIds.get(locIndex);
            int parSize = toExternalParameterIds != null ? toExternalParameterIds.size() : 1;
            for (int parIndex = 0; parIndex < parSize; parIndex++) {
                ExternalId externalId = ids.add();
                if (toExternalParameterIds != null) {
                    ExternalId parExternalId = toExternalParameterIds.get(parIndex);
                    // The parameter side is copied first, and then only its location id and any
                    // location qualifiers are laid over it.
                    externalId.copyFrom(parExternalId); // parameter
                    externalId.setLocationId(locExternalId.getLocationId());
                    if (locExternalId.getQualifierCount() > 0) {
                        // Location qualifiers and parameter qualifiers are not expected together;
                        // the factory disables location qualifiers when parameter pairs carry
                        // qualifiers.
                        assert parExternalId.getQualifierCount() == 0;
                        externalId.copyQualifiersFrom(locExternalId);
                    }
                } else externalId.copyFrom(locExternalId);
                // An id still without qualifiers takes its qualifiers one-to-one from the internal
                // id.
                if (externalId.getQualifierCount() == 0)
                    IdMapUtils.toOneToOneExternalQualifiers(internalId, externalId);
                // Ensemble fields not set by a mapping are copied from the internal id.
                if (externalId.getEnsembleId() == null) externalId.setEnsembleId(internalId.getEnsembleId());
                if (externalId.getEnsembleMemberId() == null) externalId.setEnsembleMemberId(internalId.getEnsembleMemberId());

                // Qualifier function results replace every qualifier set so far; an internal NONE
                // qualifier set gives an empty array and so clears them.
                if (externalQualifiersIds != null) {
                    externalId.clearQualifiers();
                    for (String qualifier : externalQualifiersIds) {
                        externalId.addQualifierId(qualifier);
                    }
                } else if (externalId.getQualifierCount() == 1 && TextUtils.equals(externalId.getQualifierId(0), "none"))
                    externalId.clearQualifiers();
            }

        }
        if (!ids.isEmpty()) log.debug("%s was mapped to %s by using compact id mapping", internalId, ids);
    }

    /**
     * Throws when the id's parameter, or its location if it has no real parameter, is not the very
     * instance this map's region holds under that id. It returns quietly when there is neither.
     */
    private void validate(InternalId internalId) {
        Parameter parameter = internalId.getParameter();
        if (parameter == null || parameter.isNone()) {
            Location location = internalId.getLocation();
            if (location == null) return;

            // Identity comparison, not equals: an equal location from another region config
            // instance still fails.
            if (allLocations.get(location.getId()) == location) return;

            throw new IllegalArgumentException("Specified location instance belongs to other region config instance than id map belongs to");
        }

        if (allParameters.get(parameter.getId()) == parameter) return;

        throw new IllegalArgumentException("Specified parameter instance belongs to other region config instance than id map belongs to");
    }

    /**
     * Translates the external qualifiers to a region QualifierSet. It gives null when no qualifier
     * functions exist or when the translation fails, and QualifierSet.NONE when the id has no
     * qualifiers.
     */
    @Nullable
    private QualifierSet getQualifierFunctionMapping(ExternalId externalId) {
        if (toInternalQualifierIdMap == null) return null;
        if (externalId.getQualifierCount() == 0) return QualifierSet.NONE;

        Qualifier[] qualifiers = Qualifier.clasz.newArrayFromMapped(externalId::getQualifierId, externalId.getQualifierCount(), toInternalQualifierIdMap::get);
        // The length check treats a shorter array as a failed lookup. Example: external qualifiers
        // ["MAX", "X"] with only "MAX" mapped give a length of 1, not 2, so null is returned.
        if (qualifiers.length != externalId.getQualifierCount()) return null;
        return allQualifiers.getQualifierSet(qualifiers);
    }

    /**
     * Translates an internal qualifier set to external strings in set order. It gives null when no
     * qualifier functions exist or any qualifier is unmapped, and an empty array for NONE.
     */
    @Nullable
    private String[] getQualifierFunctionMapping(QualifierSet qualifierSet) {
        if (toExternalQualifierIdMap == null) return null;
        if (qualifierSet.isNone()) return Clasz.strings.emptyArray();

        String[] strings = Clasz.strings.newArray(qualifierSet.size());
        for (int i = 0; i < strings.length; i++) {
            String externalId = toExternalQualifierIdMap.get(qualifierSet.get(i));
            if (externalId == null) return null;
            strings[i] = externalId;
        }
        return strings;
    }

    /**
     * Returns the configured external ids for the id's descriptor, or a one-element one-to-one
     * fallback. It returns null only when a map exists, the descriptor is unmapped and one-to-one
     * is off.
     */
    @Nullable
    private ExternalIds toExternalModuleInstanceIds(InternalId internalId, Buffers buffers) {
        if (toExternalModuleInstanceIdMap != null && internalId.getModuleInstanceDescriptor() != null) {
            // The key is a shared scratch id holding only the descriptor, matching the keys built
            // from configuration.
            InternalId fInternalId = buffers.internalId;
            fInternalId.clear();
            fInternalId.setModuleInstanceDescriptor(internalId.getModuleInstanceDescriptor());
            ExternalIds parExternalIds = toExternalModuleInstanceIdMap.get(fInternalId);
            // The list held by the map itself is returned, so callers only read it.
            if (parExternalIds != null) return parExternalIds;
            if (!enableOneToOneMapping) return null;
        }

        //either mapping not configured or one to one mapping is enabled
        // build external id from internal id
        ExternalIds fExternalIds = buffers.moduleInstanceExternalIds;
        fExternalIds.clear();
        ExternalId externalId = fExternalIds.add();
        // An id without a descriptor still yields one external id, with no module instance id, so
        // the cross product keeps a factor of one.
        if (internalId.getModuleInstanceDescriptor() != null) externalId.setModuleInstanceId(internalId.getModuleInstanceDescriptor().getId());
        return fExternalIds;
    }

    /**
     * Like the module instance lookup, but the map search is done by IdMapUtils with the LOC
     * selector and the parameter ignore flags, sharing the same scratch internal id.
     */
    @Nullable
    private ExternalIds toExternalParameterIds(InternalId internalId, Buffers buffers) {
        if (toExternalParameterIdMap != null && internalId.getParameter() != null) {
            ExternalIds parExternalIds = IdMapUtils.toExternal(toExternalParameterIdMap, internalId, buffers.internalId, IdMapUtils.IgnoreParLoc.LOC, toExternalParameterIdIgnoreFlags);
            if (parExternalIds != null) return parExternalIds;
            if (!enableOneToOneMapping) return null;
        }

        //either mapping not configured or one to one mapping is enabled
        // build external id from internal id
        ExternalIds fExternalIds = buffers.parExternalIds;
        fExternalIds.clear();
        ExternalId externalId = fExternalIds.add();
        // Without a parameter the fallback external id carries no parameter id, which lets
        // location-only ids pass through.
        if (internalId.getParameter() != null) externalId.setParameterId(internalId.getParameter().getId());
        return fExternalIds;
    }

    /**
     * Location lookup through IdMapUtils with the PAR selector and the location ignore flags; the
     * fallback gives one external id carrying the internal location id, or none.
     */
    @Nullable
    private ExternalIds toExternalLocationIds(InternalId internalId, Buffers buffers) {
        if (toExternalLocationIdMap != null && internalId.getLocation() != null) {
            ExternalIds locExternalIds = IdMapUtils.toExternal(toExternalLocationIdMap, internalId, buffers.internalId, IdMapUtils.IgnoreParLoc.PAR, toExternalLocationIdIgnoreFlags);
            if (locExternalIds != null) return locExternalIds;
            if (!enableOneToOneMapping) return null;
        }

        //either mapping not configured or one to one mapping is enabled
        // build external id from internal id
        ExternalIds fExternalIds = buffers.locExternalIds;
        fExternalIds.clear();
        ExternalId externalId = fExternalIds.add();
        if (internalId.getLocation() != null) externalId.setLocationId(internalId.getLocation().getId());
        return fExternalIds;
    }


    /**
     * Reports the flag chosen at construction, which governs the fallbacks in both directions.
     */
    @Override
    public boolean isOneToOneMappingEnabled() {
        return enableOneToOneMapping;
    }

    /**
     * Converts an external id to a list of internal ids by using this compact id map.
     * If the configured id map does not support the requested conversion and one to one mapping
     * is enabled at construction time, then the id is converted by copying the ids &quot;one to one&quot;.
     * If the requested conversion is not supported and one to one mapping is disabled, then the resulting list of
     * internal ids stays empty.
     * <p>
     * The fields that are not mapped, are duplicated from the external id to the mapped internal id.
     *
     * @param externalId absolutely not <code>null</code>.
     * @param ids        the non null list to which the resulting internal ids are added  (which are first cleared)
     */
    @Override
    public void toInternal(ExternalId externalId, String externalValueUnit, InternalIds ids) {
        // The result list is emptied first, so each early return below leaves it empty.
        Arguments.require.notNull(externalId).notNull(ids);
        ids.clear();

        ExternalId fExternalId;
        // Lookups use an upper-cased duplicate, so the caller's id is not changed. The original is
        // still used below for one-to-one qualifiers and ensemble fields.
        if (enableCaseInsensitivity) {
            fExternalId = externalId.duplicate();
            IdMapUtils.setExternalIdToUpperCase(fExternalId);
        } else {
            fExternalId = externalId;
        }

        Buffers buffers = THREAD_LOCAL.getWithInitial();

        QualifierSet qualifierSet = getQualifierFunctionMapping(fExternalId);
        // A failed qualifier translation stops only when qualifier functions exist; otherwise
        // qualifierSet is null and qualifiers are resolved later.
        if (qualifierSet == null && toInternalQualifierIdMap != null) return;
        InternalIds toInternalModuleInstanceIds = toInternalModuleInstanceIds(fExternalId, buffers);
        if (toInternalModuleInstanceIds == null) return;
        InternalIds toInternalParameterIds = toInternalParameterIds(fExternalId, externalValueUnit, buffers);
        if (toInternalParameterIds == null) return;
        InternalIds toInternalLocationIds = toInternalLocationIds(fExternalId, buffers);
        if (toInternalLocationIds == null) return;

        // Produces the cross product of module instance, parameter and location results. Example:
        // 1 module instance, 2 parameters and 1 location give 2 internal ids, ordered by module,
        // then parameter, then location.
        int moduleSize = toInternalModuleInstanceIds.size();
        for (int moduleIndex = 0; moduleIndex < moduleSize; moduleIndex++) {
            InternalId modInternalId = toInternalModuleInstanceIds.get(moduleIndex);
            int parSize = toInternalParameterIds.size();
            for (int parIndex = 0; parIndex < parSize; parIndex++) {
                InternalId parInternalId = toInternalParameterIds.get(parIndex);
                int locSize = toInternalLocationIds.size();
                for (int locIndex = 0; locIndex < locSize; locIndex++) {
                    InternalId locInternalId = toInternalLocationIds.get(locIndex);

                    InternalId internalId = ids.add();
                    // The parameter side, with its qualifiers and ensemble fields, is copied
                    // first; module instance and location are then set from the other results.
                    internalId.copyFrom(parInternalId); // parameter
                    internalId.setModuleInstanceDescriptor(modInternalId.getModuleInstanceDescriptor());
                    internalId.setLocation(locInternalId.getLocation());
                    // A location qualifier set is only taken when the parameter side has none, as
                    // the assert states.
                    if (locInternalId.getQualifierSet() != null) {
                        assert internalId.getQualifierSet() == null;
                        internalId.setQualifierSet(locInternalId.getQualifierSet());
                    }

                    // A qualifier function result overrides everything; otherwise an id still
                    // without a qualifier set gets one translated one-to-one from the original
                    // external id.
                    if (qualifierSet != null) {
                        internalId.setQualifierSet(qualifierSet);
                    } else if (internalId.getQualifierSet() == null) {
                        internalId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers, enableCaseInsensitivity));
                    }

                    // Ensemble fields not set by a mapping come from the caller's external id in
                    // its original case.
                    if (internalId.getEnsembleId() == null) internalId.setEnsembleId(externalId.getEnsembleId());
                    if (internalId.getEnsembleMemberId() == null) internalId.setEnsembleMemberId(externalId.getEnsembleMemberId());
                }
            }
        }
        if (!ids.isEmpty()) log.debug("%s was mapped to %s by using compact id mapping", externalId, ids);
    }

    /**
     * Returns mapped internal ids for the external module instance id, or a one-element fallback
     * from the thread's buffers. It returns null when nothing can be found and temporary ids are
     * off.
     */
    @Nullable
    private InternalIds toInternalModuleInstanceIds(ExternalId externalId, Buffers buffers) {
        if (toInternalModuleInstanceIdMap != null) {
            ExternalId fExternalId = buffers.externalId;
            fExternalId.clear();
            String externalModuleInstanceId = externalId.getModuleInstanceId();
            // When module instance mappings exist, every incoming external id is expected to carry
            // a module instance id.
            assert externalModuleInstanceId != null;
            // Only the module instance id is set on the scratch key, matching the keys built from
            // configuration.
            fExternalId.setModuleInstanceId(enableCaseInsensitivity ? externalModuleInstanceId.toUpperCase() : externalModuleInstanceId);
            InternalIds internalIds = toInternalModuleInstanceIdMap.get(fExternalId);
            if (internalIds != null) return internalIds;

            if (!enableOneToOneMapping) return null;
        }

        String externalModuleInstanceId = externalId.getModuleInstanceId();
        // With no external module instance id the result is one empty internal id, so the cross
        // product in toInternal keeps a factor of one.
        if (externalModuleInstanceId == null) {
            InternalIds fIds = buffers.moduleInstanceInternalIds;
            fIds.clear();
            fIds.add();
            return fIds;
        }

        //either mapping not configured or one to one mapping is enabled
            // build internal id from external id
        ModuleInstanceDescriptor moduleInstanceDescriptor = enableCaseInsensitivity ?
                allModuleInstanceDescriptors.getByIdIgnoreCase(externalModuleInstanceId) :
                allModuleInstanceDescriptors.get(externalModuleInstanceId);
        // An unknown id fails unless temporary ids are allowed; then the region descriptors are
        // asked for a temporary descriptor with that id.
        if (moduleInstanceDescriptor == null) {
            if (!addTemporaryForMissingLocationAndParameters) return null;
            moduleInstanceDescriptor = allModuleInstanceDescriptors.addTemporaryIfAbsent(externalModuleInstanceId);
        }

        InternalIds locInternalIds = buffers.moduleInstanceInternalIds;
        locInternalIds.clear();
        locInternalIds.add().setModuleInstanceDescriptor(moduleInstanceDescriptor);
        return locInternalIds;
    }

    /**
     * Parameter counterpart of the module instance lookup, matched by IdMapUtils with the LOC
     * selector and the parameter ignore flags.
     */
    @Nullable
    private InternalIds toInternalParameterIds(ExternalId externalId, String externalValueUnit, Buffers buffers) {
        if (toInternalParameterIdMap != null) {
            InternalIds internalIds = IdMapUtils.toInternal(toInternalParameterIdMap, externalId, buffers.externalId, IdMapUtils.IgnoreParLoc.LOC, toInternalParameterIdIgnoreFlags);
            if (internalIds != null) return internalIds;

            if (!enableOneToOneMapping) return null;
        }

        String externalParameterId = externalId.getParameterId();
        // With no external parameter id the result is one empty internal id, so the cross product
        // is not emptied.
        if (externalParameterId == null) {
            InternalIds fIds = buffers.parInternalIds;
            fIds.clear();
            fIds.add();
            return fIds;
        }

        //either mapping not configured or one to one mapping is enabled
            // build internal id from external id
        Parameter parameter = enableCaseInsensitivity ?//
                allParameters.getByIdIgnoreCase(externalParameterId) :
                allParameters.get(externalParameterId);

        // A temporary parameter takes the external value unit, or "-" when the caller gives none.
        if (parameter == null) {
            if (!addTemporaryForMissingLocationAndParameters) return null;
            String unit = ObjectUtils.defaultIfNull(externalValueUnit, "-");
            parameter = allParameters.createTemporaryParameterBuilder()//
                    .setId(externalParameterId)//
                    .setUnit(unit)//
                    .build();
        }

        InternalIds locInternalIds = buffers.parInternalIds;
        locInternalIds.clear();
        locInternalIds.add().setParameter(parameter);
        return locInternalIds;
    }

    /**
     * Location counterpart of the parameter lookup, matched with the PAR selector. An unknown
     * location becomes a temporary location only when temporary ids are allowed.
     */
    @Nullable
    private InternalIds toInternalLocationIds(ExternalId externalId, Buffers buffers) {
        if (toInternalLocationIdMap != null) {
            InternalIds internalIds = IdMapUtils.toInternal(toInternalLocationIdMap, externalId, buffers.externalId, IdMapUtils.IgnoreParLoc.PAR, toInternalLocationIdIgnoreFlags);
            if (internalIds != null) return internalIds;

            if (!enableOneToOneMapping) return null;
        }

        String externalLocationId = externalId.getLocationId();
        // With no external location id the result is one empty internal id, keeping a factor of
        // one in the cross product.
        if (externalLocationId == null) {
            InternalIds fIds = buffers.locInternalIds;
            fIds.clear();
            fIds.add();
            return fIds;
        }

        //either mapping not configured or one to one mapping is enabled
        // build internal id from external id
        Location location = enableCaseInsensitivity ?//
                allLocations.getByIdIgnoreCase(externalLocationId) :
                allLocations.get(externalLocationId);
        if (location == null) {
            if (!addTemporaryForMissingLocationAndParameters) return null;
            location = allLocations.createTemporaryLocationBuilder().setId(externalLocationId).build();
        }

        InternalIds locInternalIds = buffers.locInternalIds;
        locInternalIds.clear();
        locInternalIds.add().setLocation(location);
        return locInternalIds;
    }


    /**
     * For export of a time series set of explicitly mapped locations to an attribute in the location.
     * A dbf attribute is created with name CSV_EXPORT_idmapfilename. For each explicitly mapped external location
     * value this value is set in the internal location for which it is mapped.
     */
    public void createDbfExportColumns(AttributeDefs allAttributeDefs, long currentTimeMillis) {
        // Without location mappings no attribute is created at all.
        if (toExternalLocationIdMap == null) return;
        // For a config bare name B the attribute id is CSV_EXPORT_B, added as a text attribute
        // only if the region does not already define it.
        AttributeDef attributeDef = allAttributeDefs.addIfAbsent(String.format("CSV_EXPORT_%s", configFile.getBareName()), AttributeDef.Type.TEXT);
        for (Map.Entry<InternalId, ExternalIds> entry : toExternalLocationIdMap.entrySet()) {
            InternalId internalId = entry.getKey();
            // Only the first external id of each location is exported, even when several are
            // mapped.
            ExternalId externalId = entry.getValue().get(0);
            // Locations whose external id equals their own id get no value, so the column only
            // shows real renames.
            if (internalId.getLocation().idEquals(externalId.getLocationId())) continue;
            // Writes the external id as the first text value of the location's attributes, made
            // editable for the given time.
            internalId.getLocation().unfreezeAttributes(currentTimeMillis, allAttributeDefs)
                    .initText(attributeDef, 0, externalId.getLocationId());
        }
    }

    @Override
    public String toString() {
        // The config file URL identifies the map in logs and messages.
        return configFile.getUrl();
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils reports this instance as already counted, so shared
        // references are not summed twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // Sums the shallow size and the parameter and location maps only.
        return clasz.getShallowMemorySize()//
                + MemorySizeUtils.sizeOf(toExternalParameterIdMap)//
                + MemorySizeUtils.sizeOf(toInternalParameterIdMap)//
                + MemorySizeUtils.sizeOf(toExternalLocationIdMap)//
                + MemorySizeUtils.sizeOf(toInternalLocationIdMap)//
                ;
    }

    /**
     * Writes the explicit per-direction maps back as an idMap document. Pattern and function
     * entries therefore appear expanded into plain entries, in hash map order rather than
     * configuration order, and qualifier functions are not written.
     */
    public String toXml() throws IOException {
        IdMapComplexType castorIdMap = new IdMapComplexType();
        CompactIdMapSequence sequence = new CompactIdMapSequence();
        castorIdMap.setCompactIdMapSequence(sequence);

        addModuleInstanceMap(sequence);
        addParameterMap(sequence);
        addLocationMap(sequence);

        return CastorUtils.getXmlText(castorIdMap, "idMap", "idMap.xsd");
    }

    /**
     * Writes one plain location entry per external id of each internal key, with up to five
     * internal and external qualifiers.
     */
    private void addLocationMap(CompactIdMapSequence sequence) {
        if (toExternalLocationIdMap == null) return;
        for (Map.Entry<InternalId, ExternalIds> pair : toExternalLocationIdMap.entrySet()) {
            InternalId castorInternalId = pair.getKey();
            pair.getValue().forEach(castorExternalId -> {
                LocationIdMapComplexType complexType = addLocationMapItem(sequence);
                complexType.setInternal(castorInternalId.getLocation().getId());
                QualifierSet qualifierSet = castorInternalId.getQualifierSet();
                // A non-null qualifier set contributes its first qualifier, and each further
                // qualifier up to the fifth only when the set is large enough.
                if (qualifierSet != null) complexType.setInternalQualifier(qualifierSet.get(0).getId());
                if (qualifierSet != null && qualifierSet.size() > 1) complexType.setInternalQualifier1(qualifierSet.get(1).getId());
                if (qualifierSet != null && qualifierSet.size() > 2) complexType.setInternalQualifier2(qualifierSet.get(2).getId());
                if (qualifierSet != null && qualifierSet.size() > 3) complexType.setInternalQualifier3(qualifierSet.get(3).getId());
                if (qualifierSet != null && qualifierSet.size() > 4) complexType.setInternalQualifier4(qualifierSet.get(4).getId());
                complexType.setExternal(castorExternalId.getLocationId());
                if (castorExternalId.getQualifierCount() > 0) complexType.setExternalQualifier(castorExternalId.getQualifierId(0));
                if (castorExternalId.getQualifierCount() > 1) complexType.setExternalQualifier1(castorExternalId.getQualifierId(1));
                if (castorExternalId.getQualifierCount() > 2) complexType.setExternalQualifier2(castorExternalId.getQualifierId(2));
                if (castorExternalId.getQualifierCount() > 3) complexType.setExternalQualifier3(castorExternalId.getQualifierId(3));
                if (castorExternalId.getQualifierCount() > 4) complexType.setExternalQualifier4(castorExternalId.getQualifierId(4));
            });
        }
    }

    /**
     * Writes one module instance entry per external id of each internal descriptor.
     */
    private void addModuleInstanceMap(CompactIdMapSequence sequence) {
        if (toExternalModuleInstanceIdMap == null) return;
        for (Map.Entry<InternalId, ExternalIds> pair : toExternalModuleInstanceIdMap.entrySet()) {
            InternalId castorInternalId = pair.getKey();
            pair.getValue().forEach(castorExternalId -> {
                ModuleInstanceIdMapComplexType complexType = addModuleInstanceMapItem(sequence);
                assert castorInternalId.getModuleInstanceDescriptor() != null;
                complexType.setInternal(castorInternalId.getModuleInstanceDescriptor().getId());
                complexType.setExternal(castorExternalId.getModuleInstanceId());
            });
        }
    }

    /**
     * Writes one parameter entry per external id of each internal key, including qualifiers and
     * ensemble fields on both sides.
     */
    private void addParameterMap(CompactIdMapSequence sequence) {
        if (toExternalParameterIdMap == null) return;
        for (Map.Entry<InternalId, ExternalIds> pair : toExternalParameterIdMap.entrySet()) {
            InternalId castorInternalId = pair.getKey();
            pair.getValue().forEach(castorExternalId -> {
                ParameterIdMapComplexType complexType = addParameterMapItem(sequence);
                assert castorInternalId.getParameter() != null;
                complexType.setInternal(castorInternalId.getParameter().getId());
                QualifierSet qualifierSet = castorInternalId.getQualifierSet();
                if (qualifierSet != null) complexType.setInternalQualifier(qualifierSet.get(0).getId());
                if (qualifierSet != null && qualifierSet.size() > 1) complexType.setInternalQualifier1(qualifierSet.get(1).getId());
                if (qualifierSet != null && qualifierSet.size() > 2) complexType.setInternalQualifier2(qualifierSet.get(2).getId());
                if (qualifierSet != null && qualifierSet.size() > 3) complexType.setInternalQualifier3(qualifierSet.get(3).getId());
                if (qualifierSet != null && qualifierSet.size() > 4) complexType.setInternalQualifier4(qualifierSet.get(4).getId());
                complexType.setInternalEnsemble(castorInternalId.getEnsembleId());
                complexType.setInternalEnsembleMemberId(castorInternalId.getEnsembleMemberId());

                complexType.setExternal(castorExternalId.getParameterId());
                if (castorExternalId.getQualifierCount() > 0) complexType.setExternalQualifier(castorExternalId.getQualifierId(0));
                if (castorExternalId.getQualifierCount() > 1) complexType.setExternalQualifier1(castorExternalId.getQualifierId(1));
                if (castorExternalId.getQualifierCount() > 2) complexType.setExternalQualifier2(castorExternalId.getQualifierId(2));
                if (castorExternalId.getQualifierCount() > 3) complexType.setExternalQualifier3(castorExternalId.getQualifierId(3));
                if (castorExternalId.getQualifierCount() > 4) complexType.setExternalQualifier4(castorExternalId.getQualifierId(4));
                complexType.setExternalEnsemble(castorExternalId.getEnsembleId());
                complexType.setExternalEnsembleMemberId(castorExternalId.getEnsembleMemberId());

            });
        }
    }

    /**
     * Adds an empty module instance entry to the sequence and returns it for filling.
     */
    private static ModuleInstanceIdMapComplexType addModuleInstanceMapItem(CompactIdMapSequence sequence) {
        ModuleInstanceIdMapComplexType itemComplexType = new ModuleInstanceIdMapComplexType();
        sequence.addModuleInstance(itemComplexType);
        return itemComplexType;
    }

    /**
     * The schema nests a parameter entry inside a choice item inside a choice, so all three
     * objects are created and linked before the entry is returned.
     */
    private static ParameterIdMapComplexType addParameterMapItem(CompactIdMapSequence sequence) {
        CompactIdMapSequenceChoiceItem item = new CompactIdMapSequenceChoiceItem();
        CompactIdMapSequenceChoice parameterItem = new CompactIdMapSequenceChoice();
        parameterItem.setCompactIdMapSequenceChoiceItem(item);
        sequence.addCompactIdMapSequenceChoice(parameterItem);

        ParameterIdMapComplexType parameterComplexType = new ParameterIdMapComplexType();
        item.setParameter(parameterComplexType);
        return parameterComplexType;
    }

    /**
     * Same nesting as for parameters, using the second choice group that holds location entries.
     */
    private static LocationIdMapComplexType addLocationMapItem(CompactIdMapSequence sequence) {
        CompactIdMapSequenceChoice2Item item = new CompactIdMapSequenceChoice2Item();
        CompactIdMapSequenceChoice2 locationItem = new CompactIdMapSequenceChoice2();
        locationItem.setCompactIdMapSequenceChoice2Item(item);
        sequence.addCompactIdMapSequenceChoice2(locationItem);

        LocationIdMapComplexType itemComplexType = new LocationIdMapComplexType();
        item.setLocation(itemComplexType);
        return itemComplexType;
    }

    /**
     * Per-thread scratch objects: one key for each lookup direction and one result list per
     * component and direction. Fallback results returned by the lookups live here and are
     * overwritten by the next call on the same thread, so toExternal and toInternal copy them into
     * the caller's list before returning.
     */
    private static final class Buffers implements MemorySizeProvider {
        public static final Clasz<Buffers> clasz = Clasz.get(Buffers.class);

        private final InternalId internalId = new InternalId(); //used for filtering
        private final ExternalId externalId = new ExternalId(); //used for filtering

        private final InternalIds moduleInstanceInternalIds = new InternalIds();
        private final ExternalIds moduleInstanceExternalIds = new ExternalIds();

        private final InternalIds parInternalIds = new InternalIds();
        private final ExternalIds parExternalIds = new ExternalIds();

        private final InternalIds locInternalIds = new InternalIds();
        private final ExternalIds locExternalIds = new ExternalIds();

        /**
         * Reports the shallow size plus every scratch object, for the thread-local cache's
         * accounting.
         */
        @Override
        public long getMemorySize() {
            if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
            return clasz.getShallowMemorySize()//
                    + internalId.getMemorySize()//
                    + externalId.getMemorySize()//
                    + moduleInstanceInternalIds.getMemorySize()//
                    + moduleInstanceExternalIds.getMemorySize()//
                    + parInternalIds.getMemorySize()//
                    + parExternalIds.getMemorySize()//
                    + locInternalIds.getMemorySize()//
                    + locExternalIds.getMemorySize()//
                    ;
        }

    }
}
