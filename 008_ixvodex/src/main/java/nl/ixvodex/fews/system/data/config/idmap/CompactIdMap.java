/*
 * Builds a two-way mapping between internal ids (region parameter, location, qualifier set,
 * ensemble and member) and external ids from a parsed compact id map, and translates ids in both
 * directions. The static createFromCastor resolves every configured entry against the region
 * configuration, collects parameter and location pairs into insertion-ordered sets and qualifier
 * pairs into two maps, and fails with a ValidationException carrying the first error only after
 * all entries are processed. The private constructor turns the pair sets into lookup maps.
 * toExternal and toInternal resolve the qualifier, parameter and location parts separately, using
 * per-thread scratch buffers, then combine them as a cross product, falling back to plain id
 * equality where one-to-one mapping is enabled. toXml and createDbfExportColumns write the
 * resulting location and parameter pairs back out.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.CompactIdMapSequence;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.LocationIdMapComplexType;
import nl.ixvodex.fews.castor.LocationIdPatternMapComplexType;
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
 * All fields are assigned once in the constructor; a map field is null, not empty, when the
 * configuration has no entries of that kind, and the lookup methods read null as "no explicit
 * mapping" and then decide between one-to-one fallback and failure.
 */
public final class CompactIdMap implements IdMap {
    /**
     * Used by getMemorySize for the shallow size of an instance.
     */
    public static final Clasz<CompactIdMap> clasz = Clasz.get(CompactIdMap.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Scratch objects reused by the lookup methods so a translation does not allocate new lists.
     * The parameter and location lists are cleared and refilled by the fallback paths on every
     * call, so their content is only valid until the next lookup on the same thread; toExternal
     * and toInternal copy the entries into the caller's result before returning.
     */
    private static final class Buffers {
        /**
         * Passed as the reusable key argument to IdMapUtils.toExternal (internalId) and
         * IdMapUtils.toInternal (externalId).
         */
        final InternalId internalId = new InternalId();
        final ExternalId externalId = new ExternalId();

        /**
         * Fallback single-entry lists returned by toInternalParameterIds and
         * toExternalParameterIds when no explicit parameter pair is used.
         */
        final InternalIds parInternalIds = new InternalIds();
        final ExternalIds parExternalIds = new ExternalIds();

        /**
         * Fallback single-entry lists for the location side, filled by toInternalLocationIds and
         * toExternalLocationIds.
         */
        final InternalIds locInternalIds = new InternalIds();
        final ExternalIds locExternalIds = new ExternalIds();
    }

    /**
     * withInitial gives each thread its own Buffers on first use, so concurrent translations on
     * different threads never write into the same scratch lists.
     */
    private static final ThreadLocal<Buffers> THREAD_LOCAL = ThreadLocal.withInitial(Buffers::new);

    /**
     * Keyed by internal id with a list value, because one internal parameter may be configured
     * against several external ids; null when the configuration has no parameter entries.
     */
    private final Map<InternalId, ExternalIds> toExternalParameterIdMap;
    /**
     * Reverse direction of the parameter pairs; a list value because several internal ids may
     * share one external id.
     */
    private final Map<ExternalId, InternalIds> toInternalParameterIdMap;
    /**
     * Filled only from qualifierIdFunction entries; null otherwise, and null exactly when
     * toInternalQualifierIdMap is null, as the constructor asserts.
     */
    private final Map<Qualifier, String> toExternalQualifierIdMap;
    /**
     * Reverse qualifier map; when several internal qualifiers yield the same external text, only
     * the first one kept by putIfAbsent is stored here.
     */
    private final Map<String, Qualifier> toInternalQualifierIdMap;
    /**
     * Location pairs from plain, pattern and function entries after expansion; null when the
     * configuration has no location entries.
     */
    private final Map<InternalId, ExternalIds> toExternalLocationIdMap;
    private final Map<ExternalId, InternalIds> toInternalLocationIdMap;

    /**
     * Whole region registries, used for one-to-one lookups by id, for creating temporary
     * parameters and locations, and by validate to check instance identity.
     */
    private final RegionParameters allParameters;
    private final RegionLocations allLocations;
    private final RegionQualifiers allQualifiers;

    /**
     * When true, a parameter or location without an explicit pair is mapped by its own id instead
     * of making the whole translation fail.
     */
    private final boolean enableOneToOneMapping;
    /**
     * When true, toInternal creates temporary parameters or locations for external ids the region
     * does not know, instead of returning no result.
     */
    private final boolean addTemporaryForMissingLocationAndParameters;
    /**
     * When true, toInternal upper-cases a copy of the external id and uses the ignore-case region
     * lookups; the same flag is passed to IdMapUtils when the maps are built.
     */
    private final boolean enableCaseInsensitivity;

    /**
     * Source of the map; used in error and warning texts, as toString, and to name the export
     * attribute in createDbfExportColumns.
     */
    private final ConfigFile configFile;

    /**
     * Precondition: the sequence, region config and config file are not null. The time is used to
     * read location attributes for function entries, autoCreate is only forwarded to
     * IdMapUtils.buildMaps, and the other flags are stored for the lookups.
     */
    static IdMap createFromCastor(final CompactIdMapSequence compactIdMapSequence,
                                  final RegionConfig regionConfig,
                                  final boolean enableOneToOneMapping,
                                  final boolean enableCaseInsensitivity,
                                  final boolean autoCreate,
                                  final boolean addTemporaryForMissingLocationAndParameters,
                                  final long time,
                                  final ConfigFile configFile) throws ValidationException {
        Arguments.require.notNull(compactIdMapSequence)
                .notNull(regionConfig)
                .notNull(configFile);
        // Single-element array so the lambda can record state: the first message is kept for the
        // exception, every later one is logged at once as a Config.Error. With three faulty
        // entries, the second and third appear in the log before the first is thrown.
        final String[] error = {null};
        final ErrorLog errorLog = s -> {
            if (error[0] == null) error[0] = s;
            else CompactIdMap.log.error("Config.Error: " + s + "\n" + configFile);
        };

        final RegionParameters parameters = regionConfig.getParameters();
        final RegionQualifiers qualifiers = regionConfig.getQualifiers();
        final RegionLocations locations = regionConfig.getLocations();

        // Null when there are no parameter entries; otherwise the set holds every resolved pair,
        // in configuration order and without duplicates.
        final Set<CompoundKey<InternalId, ExternalId>> parMap =
                createParametersMap(compactIdMapSequence, configFile, errorLog, regionConfig, parameters, qualifiers);
        // The parameter set must be built first, because whether any parameter pair carries
        // qualifiers decides whether location entries may carry their own qualifiers; only one
        // side may.
        final Set<CompoundKey<InternalId, ExternalId>> locMap =
                createLocationMap(compactIdMapSequence, regionConfig, time, configFile, errorLog, qualifiers,
                                  parMap != null && parameterMapContainsQualifiers(parMap), locations);

        Map<String, Qualifier> externalToInternalQualifierMap = null;
        Map<Qualifier, String> internalToExternalQualifierMap = null;
        // Both qualifier maps stay null without qualifier function entries, which keeps the
        // constructor's pairing assertion true.
        if (compactIdMapSequence.getQualifierIdFunctionCount() != 0) {
            externalToInternalQualifierMap = new HashMap<>();
            internalToExternalQualifierMap = new HashMap<>();
            createQualifierMap(compactIdMapSequence, configFile, errorLog, regionConfig, externalToInternalQualifierMap,
                               internalToExternalQualifierMap);
        }

        // Thrown only after all three builds have run, so every configuration error of the file is
        // reported in one load instead of one per attempt.
        if (error[0] != null) throw new ValidationException(error[0] + "\n" + configFile);

        return new CompactIdMap(parMap, locMap, internalToExternalQualifierMap, externalToInternalQualifierMap,
                                parameters, locations, qualifiers, enableOneToOneMapping, enableCaseInsensitivity,
                                addTemporaryForMissingLocationAndParameters, autoCreate, configFile);
    }

    /**
     * Both maps are shared by every function entry, so when two functions give the same qualifier
     * a value, the mapping from the earlier function is the one kept.
     */
    private static void createQualifierMap(final CompactIdMapSequence compactIdMapSequence,
                                           final ConfigFile configFile,
                                           final ErrorLog errorLog,
                                           final RegionConfig regionConfig,
                                           final Map<String, Qualifier> externalToInternalQualifierMap,
                                           final Map<Qualifier, String> internalToExternalQualifierMap) {
        ObjectArrayUtils.forEach(compactIdMapSequence.getQualifierIdFunction(), qualifierIdFunction ->
                createQualifierFunctionMapFromCastor(regionConfig, (QualifierIdFunctionMapComplexType) qualifierIdFunction,
                                                     configFile, errorLog, internalToExternalQualifierMap,
                                                     externalToInternalQualifierMap));
    }

    /**
     * Each choice item holds exactly one of a plain location entry, a pattern entry or a function
     * entry; the final else takes the function entry without a null check. Returns null when the
     * configuration has no location entries.
     */
    private static Set<CompoundKey<InternalId, ExternalId>> createLocationMap(final CompactIdMapSequence compactIdMapSequence,
                                                                              final RegionConfig regionConfig,
                                                                              final long time,
                                                                              final ConfigFile configFile,
                                                                              final ErrorLog errorLog,
                                                                              final RegionQualifiers qualifiers,
                                                                              final boolean parameterHasQualifiers,
                                                                              final RegionLocations locations) {
        if (compactIdMapSequence.getCompactIdMapSequenceChoice2Count() == 0) return null;

        final LocationSets locationSets = regionConfig.getLocationSets();
        // The capacity of 100 is only a sizing hint; pattern and function entries can expand to
        // one pair per location of a set.
        final Set<CompoundKey<InternalId, ExternalId>> locMap = new LinkedHashSet<>(100);
        ObjectArrayUtils.forEach(compactIdMapSequence.getCompactIdMapSequenceChoice2(), csc2 -> {
            final CompactIdMapSequenceChoice2 c2 = (CompactIdMapSequenceChoice2) csc2;
            final CompactIdMapSequenceChoice2Item c2i = c2.getCompactIdMapSequenceChoice2Item();
            if (c2i.getLocation() != null) {
                createLocationMapFromCastor(locations, qualifiers, c2i.getLocation(), parameterHasQualifiers, configFile, errorLog, locMap);
            } else if (c2i.getLocationIdPattern() != null) {
                createLocationPatternMapFromCastor(locationSets, qualifiers, c2i.getLocationIdPattern(), parameterHasQualifiers, configFile, errorLog, locMap);
            } else {
                createLocationFunctionMapFromCastor(locationSets, regionConfig, c2i.getLocationIdFunction(),
                                                    parameterHasQualifiers, configFile, errorLog, locMap, time);
            }
        });
        return locMap;
    }

    /**
     * Each choice item is either a plain parameter entry or a parameter function entry; the else
     * branch takes the function entry. Returns null when there are no parameter entries.
     */
    private static Set<CompoundKey<InternalId, ExternalId>> createParametersMap(final CompactIdMapSequence compactIdMapSequence,
                                                                                final ConfigFile configFile,
                                                                                final ErrorLog errorLog,
                                                                                final RegionConfig regionConfig,
                                                                                final RegionParameters parameters,
                                                                                final RegionQualifiers qualifiers) {
        if (compactIdMapSequence.getCompactIdMapSequenceChoiceCount() == 0) return null;

        // Sized by the number of entries, although a function entry can add one pair for every
        // parameter of the region.
        final Set<CompoundKey<InternalId, ExternalId>> parMap =
                new LinkedHashSet<>(compactIdMapSequence.getCompactIdMapSequenceChoiceCount());
        ObjectArrayUtils.forEach(compactIdMapSequence.getCompactIdMapSequenceChoice(), csc -> {
            final CompactIdMapSequenceChoice c = (CompactIdMapSequenceChoice) csc;
            final CompactIdMapSequenceChoiceItem ci = c.getCompactIdMapSequenceChoiceItem();
            if (ci.getParameter() != null) {
                createParameterMapFromCastor(ci.getParameter(), configFile, parameters, qualifiers, errorLog, parMap);
            } else {
                createParameterFunctionMapFromCastor(regionConfig, parameters, qualifiers, ci.getParameterIdFunction(),
                                                     configFile, errorLog, parMap);
            }
        });
        return parMap;
    }

    /**
     * True as soon as any pair has an internal qualifier set or at least one external qualifier
     * id; stops at the first such pair.
     */
    private static boolean parameterMapContainsQualifiers(final Set<CompoundKey<InternalId, ExternalId>> parMap) {
        for (final CompoundKey<InternalId, ExternalId> key : parMap)
            if (key.getKey0().getQualifierSet() != null) return true;
            else if (key.getKey1().getQualifierCount() > 0) return true;
        return false;
    }

    /**
     * Adds one explicit parameter pair. An unknown internal parameter id is logged as an error and
     * the entry is skipped, so the load later fails. A pair already in the set only causes a
     * warning and does not fail the load.
     */
    private static void createParameterMapFromCastor(final ParameterIdMapComplexType pi, final ConfigFile configFile,
                                                     final RegionParameters parameters, final RegionQualifiers qualifiers,
                                                     final ErrorLog errorLog, final Set<CompoundKey<InternalId, ExternalId>> parMap) {
        // A new instance, not a buffer, because it becomes part of a key stored in the set.
        final InternalId internalId = new InternalId();
        final String par = pi.getInternal();
        final Parameter parameter = parameters.get(par);
        if (parameter == null) {
            errorLog.log("Parameter not exist;" + par);
            return;
        }

        // Up to five optional internal qualifier ids are resolved against the region qualifiers by
        // IdMapUtils.getQualifierSet, which reports unknown ids through errorLog.
        final QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers, errorLog,
                pi.getInternalQualifier(), pi.getInternalQualifier1(), pi.getInternalQualifier2(), pi.getInternalQualifier3(), pi.getInternalQualifier4());

        internalId.setParameter(parameter);
        internalId.setQualifierSet(qualifierSet);

        internalId.setEnsembleId(pi.getInternalEnsemble());
        final boolean hasInternalEnsembleMemberIndex = pi.hasInternalEnsembleMemberIndex();
        final String internalEnsembleMemberId = pi.getInternalEnsembleMemberId();
        // Giving both is logged as an error but the entry is still built, with the index taking
        // precedence in the branch below.
        if (hasInternalEnsembleMemberIndex && internalEnsembleMemberId != null)
            errorLog.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");
        // The index is stored as its decimal text, so an index of 3 becomes the member id "3"; the
        // same member can therefore be matched whether it was configured by index or by id.
        if (hasInternalEnsembleMemberIndex)
            internalId.setEnsembleMemberId(Integer.toString(pi.getInternalEnsembleMemberIndex()));
        else if (internalEnsembleMemberId != null)
            internalId.setEnsembleMemberId(internalEnsembleMemberId);


        final ExternalId externalId = new ExternalId();
        externalId.setParameterId(pi.getExternal());

        // The five external qualifier slots are added in slot order, so their position in the
        // external id follows the attribute suffixes.
        externalId.addQualifierId(pi.getExternalQualifier());
        externalId.addQualifierId(pi.getExternalQualifier1());
        externalId.addQualifierId(pi.getExternalQualifier2());
        externalId.addQualifierId(pi.getExternalQualifier3());
        externalId.addQualifierId(pi.getExternalQualifier4());

        externalId.setEnsembleId(pi.getExternalEnsemble());

        final boolean hasExternalEnsembleMemberIndex = pi.hasExternalEnsembleMemberIndex();
        final String externalEnsembleMemberId = pi.getExternalEnsembleMemberId();
        if (hasExternalEnsembleMemberIndex && externalEnsembleMemberId != null)
            errorLog.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");
        if (hasExternalEnsembleMemberIndex)
            externalId.setEnsembleMemberId(Integer.toString(pi.getExternalEnsembleMemberIndex()));
        else if (externalEnsembleMemberId != null)
            externalId.setEnsembleMemberId(externalEnsembleMemberId);

        // add returns false when an equal pair is already present; the duplicate is not stored
        // again.
        if (parMap.add(new CompoundKey<>(internalId, externalId))) return;

        log.warn("Config.Warn: Parameter mapping  listed twice. internal:" + pi.getInternal() +
                         ", ensemble member: " + pi.getInternalEnsemble() + ": " + pi.getInternalEnsembleMemberIndex() +
                         ", external: " + pi.getExternal() + ", external qualifier: " + pi.getExternalQualifier() +
                         " \n" + configFile);
    }

    /**
     * Adds one explicit location pair. An unknown internal location id is logged as an error and
     * the entry is skipped.
     */
    private static void createLocationMapFromCastor(final RegionLocations regionLocations,
                                                    final RegionQualifiers qualifiers,
                                                    final LocationIdMapComplexType la,
                                                    final boolean parameterHasQualifiers,
                                                    final ConfigFile configFile,
                                                    final ErrorLog errorLog,
                                                    final Set<CompoundKey<InternalId, ExternalId>> locMap) {
        final String internalLocationId = la.getInternal();
        final Location location = regionLocations.get(internalLocationId);
        if (location == null) {
            errorLog.log("None existing internal location id " + internalLocationId + " specified in " + configFile);
            return;
        }

        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers, errorLog,
                la.getInternalQualifier(), la.getInternalQualifier1(), la.getInternalQualifier2(), la.getInternalQualifier3(), la.getInternalQualifier4());
        // When parameter pairs already carry qualifiers, location qualifiers are rejected: the
        // internal set is logged as an error and dropped.
        if (parameterHasQualifiers && qualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }
        // External location qualifiers in the same situation are also logged as an error; they are
        // left out of the external id by the check below.
        if (parameterHasQualifiers && (la.getExternalQualifier() != null || la.getExternalQualifier1() != null || la.getExternalQualifier2() != null ||
                la.getExternalQualifier3() != null || la.getExternalQualifier4() != null)) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        final InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(qualifierSet);

        final ExternalId externalId = new ExternalId();
        externalId.setLocationId(la.getExternal());
        // External qualifiers are only attached to the location side when no parameter pair has
        // qualifiers, which keeps the assertion in toExternal true.
        if (!parameterHasQualifiers) {
            externalId.addQualifierId(la.getExternalQualifier());
            externalId.addQualifierId(la.getExternalQualifier1());
            externalId.addQualifierId(la.getExternalQualifier2());
            externalId.addQualifierId(la.getExternalQualifier3());
            externalId.addQualifierId(la.getExternalQualifier4());
        }
        // A repeated pair is only warned about and not stored twice.
        if (locMap.add(new CompoundKey<>(internalId, externalId))) return;

        log.warn("Config.Warn: Location mapping listed twice in id map " + configFile.getBareName() +
                         " : internal: " + internalLocationId + ", external: " + la.getExternal() + '\n' + configFile);
    }

    /**
     * Expands a pattern entry over a location set. Both patterns need exactly one star; the part
     * of a location id matched by the internal star is placed at the external star. Example:
     * internal "H-*" with external "*_W" maps location "H-12" to "12_W" and skips "X-1".
     */
    private static void createLocationPatternMapFromCastor(final LocationSets locationSets,
                                                           final RegionQualifiers qualifiers,
                                                           final LocationIdPatternMapComplexType la,
                                                           final boolean parameterHasQualifiers,
                                                           final ConfigFile configFile,
                                                           final ErrorLog errorLog,
                                                           final Set<CompoundKey<InternalId, ExternalId>> locMap) {
        final String internalLocationSet = la.getInternalLocationSet();
        // An unknown location set is logged as an error and the entry adds no pairs.
        final LocationSet locationSet = locationSets.get(internalLocationSet);
        if (locationSet == null) {
            errorLog.log("Location set  \"" + internalLocationSet + "\" not found");
            return;
        }
        final String internalId = la.getInternalLocationPattern();
        // Counting stars rejects both a pattern with no wildcard and one with two or more, such as
        // "A*B*".
        if (CharArrayUtils.count(internalId.toCharArray(), '*') != 1) {
            errorLog.log("Use exactly one * in the internal location id pattern '" + internalId + "' in id map " + configFile.getBareName() + '\n' + configFile);
            return;
        }
        // The pattern is split into the text before and after its star; either part may be empty,
        // as in "*" which matches every id.
        final String internalPrefix = TextUtils.leftFrom(internalId, '*');
        final String internalSuffix = TextUtils.rightFrom(internalId, '*');

        // Same rule as for plain location entries: qualifiers on both parameter and location side
        // are logged as errors, and the internal set is dropped.
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers, errorLog,
                la.getInternalQualifier(), la.getInternalQualifier1(), la.getInternalQualifier2(), la.getInternalQualifier3(), la.getInternalQualifier4());
        if (parameterHasQualifiers && qualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }
        if (parameterHasQualifiers && (la.getExternalQualifier() != null || la.getExternalQualifier1() != null || la.getExternalQualifier2() != null ||
                la.getExternalQualifier3() != null || la.getExternalQualifier4() != null)) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        // The external pattern is checked after the qualifier checks, so a faulty external pattern
        // still reports qualifier conflicts before returning.
        final String externalId = la.getExternalLocationPattern();
        if (CharArrayUtils.count(externalId.toCharArray(), '*') != 1) {
            errorLog.log("Use exactly one * in the external location id pattern '" + externalId + "' in id map " + configFile.getBareName() + '\n' + configFile);
            return;
        }
        final String externalPrefix = TextUtils.leftFrom(externalId, '*');
        final String externalSuffix = TextUtils.rightFrom(externalId, '*');

        // Copied into an effectively final variable so the lambda below can capture it.
        final QualifierSet finalQualifierSet = qualifierSet;
        locationSet.forEach(location -> createLocationPatternMapFromCastor(la, parameterHasQualifiers, configFile, locMap,
                                                                           internalPrefix, internalSuffix, externalPrefix, externalSuffix,
                                                                           finalQualifierSet, (Location) location));
    }

    /**
     * Handles one location of the set for a pattern entry and adds a pair only when its id fits
     * the internal pattern.
     */
    private static void createLocationPatternMapFromCastor(final LocationIdPatternMapComplexType la,
                                                           final boolean parameterHasQualifiers,
                                                           final ConfigFile configFile,
                                                           final Set<CompoundKey<InternalId, ExternalId>> locMap,
                                                           final String internalPrefix,
                                                           final String internalSuffix,
                                                           final String externalPrefix,
                                                           final String externalSuffix,
                                                           final QualifierSet qualifierSet,
                                                           final Location location) {
        final String id = location.getId();
        // The empty checks skip the string tests for patterns with the star at the start or end;
        // startsWith and endsWith of an empty string would be true anyway.
        if (!internalPrefix.isEmpty() && !id.startsWith(internalPrefix)) return;
        if (!internalSuffix.isEmpty() && !id.endsWith(internalSuffix)) return;
        final InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(qualifierSet);
        final ExternalId externalId = new ExternalId();
        // The middle is the id with prefix and suffix cut off: with prefix "H-", empty suffix and
        // id "H-12", substring(2, 4) gives "12", then external prefix and suffix are added around
        // it.
        externalId.setLocationId(externalPrefix + id.substring(internalPrefix.length(), id.length() - internalSuffix.length()) + externalSuffix);
        if (!parameterHasQualifiers) {
            externalId.addQualifierId(la.getExternalQualifier());
            externalId.addQualifierId(la.getExternalQualifier1());
            externalId.addQualifierId(la.getExternalQualifier2());
            externalId.addQualifierId(la.getExternalQualifier3());
            externalId.addQualifierId(la.getExternalQualifier4());
        }
        // Pattern entries can overlap with plain entries or with each other; a pair already
        // present is only warned about.
        if (locMap.add(new CompoundKey<>(internalId, externalId))) return;

        log.warn("Config.Warn: Location mapping listed twice in id map " + configFile.getBareName() +
                         " : internal: " + id + ", external: " + externalId + '\n' + configFile);
    }

    /**
     * Expands a function entry over a location set: for each location, text attribute functions
     * give the external location id and up to five external qualifiers at the given time. Missing
     * set or lookup attribute definition, and a location function that reports an error, end the
     * entry without adding pairs.
     */
    private static void createLocationFunctionMapFromCastor(final LocationSets locationSets,
                                                            final RegionConfig regionConfig,
                                                            final LocationIdFunctionMapComplexType la,
                                                            final boolean parameterHasQualifiers,
                                                            final ConfigFile configFile,
                                                            final ErrorLog errorLog,
                                                            final Set<CompoundKey<InternalId, ExternalId>> idMap,
                                                            final long time) {
        final String internalLocationSet = la.getInternalLocationSet();
        final LocationSet locationSet = locationSets.get(internalLocationSet);
        if (locationSet == null) {
            errorLog.log("Location set " + internalLocationSet + " not found");
            return;
        }

        // Qualifiers are resolved against the region of the given config, as in the other entry
        // kinds, and the same conflict rule with parameter qualifiers applies.
        final RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(regionQualifiers, errorLog,
                la.getInternalQualifier(), la.getInternalQualifier1(), la.getInternalQualifier2(), la.getInternalQualifier3(), la.getInternalQualifier4());
        if (parameterHasQualifiers && qualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }
        if (parameterHasQualifiers && (la.getExternalQualifierFunction() != null || la.getExternalQualifierFunction1() != null || la.getExternalQualifierFunction2() != null ||
                la.getExternalQualifierFunction3() != null || la.getExternalQualifierFunction4() != null)) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        // NONE means no lookup is configured; null means the configuration is wrong and an error
        // has already been logged.
        final AttributeDef lookupAttributeDef = getLookAttributeDef(regionConfig, la, errorLog);
        if (lookupAttributeDef == null) return;

        // The last two arguments are a message format and its argument, identifying this id map in
        // texts the function produces.
        final TextAttributeFunction locationFunction =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, la.getExternalLocationFunction(),
                                          configFile, "id map %1$s", configFile.getBareName());
        if (locationFunction.isError()) return;

        // One function per external qualifier slot; each is built from the configured function
        // text of that slot.
        final TextAttributeFunction qualifierFunction0 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, la.getExternalQualifierFunction(),
                                          configFile, "id map %1$s", configFile.getBareName());
        final TextAttributeFunction qualifierFunction1 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, la.getExternalQualifierFunction1(),
                                          configFile, "id map %1$s", configFile.getBareName());
        final TextAttributeFunction qualifierFunction2 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, la.getExternalQualifierFunction2(),
                                          configFile, "id map %1$s", configFile.getBareName());
        final TextAttributeFunction qualifierFunction3 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, la.getExternalQualifierFunction3(),
                                          configFile, "id map %1$s", configFile.getBareName());
        final TextAttributeFunction qualifierFunction4 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, la.getExternalQualifierFunction4(),
                                          configFile, "id map %1$s", configFile.getBareName());

        // Copied into an effectively final variable for the lambda, as in the pattern expansion.
        final QualifierSet finalQualifierSet = qualifierSet;
        locationSet.forEach(location ->
                                    CompactIdMap.createLocationFunctionMapFromCastor(parameterHasQualifiers, errorLog,
                                                                                     idMap, time, locationSet,
                                                                                     locationFunction,
                                                                                     lookupAttributeDef, la.getExternalLocationFunctionLookupText(), qualifierFunction0,
                                                                                     qualifierFunction1, qualifierFunction2, qualifierFunction3, qualifierFunction4,
                                                                                     finalQualifierSet, (Location) location));
    }

    /**
     * Resolves the optional lookup attribute. Neither lookup id nor lookup text gives
     * AttributeDef.NONE; a lookup text without an attribute id, or an attribute id the region does
     * not define, is logged and gives null so the entry is skipped.
     */
    private static AttributeDef getLookAttributeDef(final RegionConfig regionConfig,
                                                    final LocationIdFunctionMapComplexType la,
                                                    final ErrorLog errorLog) {
        final String externalLocationFunctionLookupAttributeId = la.getExternalLocationFunctionLookupAttributeId();
        if (externalLocationFunctionLookupAttributeId == null)
            if (la.getExternalLocationFunctionLookupText() == null) return AttributeDef.NONE;
            else {
                errorLog.log("Don not configure externalLocationFunctionLookupText without externalLocationFunctionLookupAttributeId");
                return null;
            }

        final AttributeDef lookupAttributeDef = regionConfig.getAttributeDefs().get(externalLocationFunctionLookupAttributeId);
        if (lookupAttributeDef != null) return lookupAttributeDef;

        errorLog.log("Unknown attribute id " + externalLocationFunctionLookupAttributeId +
                             " specified for externalLocationFunctionLookupAttributeId");
        return null;
    }

    /**
     * Adds the pairs for one location of a function entry. With a lookup attribute, the function
     * value at the position where the lookup attribute holds the lookup text is used. Example:
     * function values "A1","A2","A3", lookup values "x","y","z", lookup text "y": index 1 is found
     * and external id "A2" is added.
     */
    private static void createLocationFunctionMapFromCastor(final boolean parameterHasQualifiers,
                                                            final ErrorLog errorLog,
                                                            final Set<CompoundKey<InternalId, ExternalId>> idMap,
                                                            final long time,
                                                            final LocationSet locationSet,
                                                            final TextAttributeFunction locationFunction,
                                                            final AttributeDef lookupAttributeDef,
                                                            final String lookupAttributeValue,
                                                            final TextAttributeFunction qualifierFunction0,
                                                            final TextAttributeFunction qualifierFunction1,
                                                            final TextAttributeFunction qualifierFunction2,
                                                            final TextAttributeFunction qualifierFunction3,
                                                            final TextAttributeFunction qualifierFunction4,
                                                            final QualifierSet qualifierSet,
                                                            final Location location) {
        // Number of values the location function yields for this location at the given time; it
        // drives both the lookup check and the multi-value branch.
        final int valueCount = locationFunction.getValueCount(location, time);
        if (lookupAttributeDef != AttributeDef.NONE) {
            final Attributes attributes = location.getAttributes(time);
            // Function and lookup attribute must be parallel lists; a count mismatch is logged as
            // an error and the location gets no pair.
            if (attributes.getValueCount(lookupAttributeDef) != valueCount) {
                errorLog.log("Number of values should be equal for externalLocationIdFunction and lookup attribute, " + locationFunction +
                                     "  for location " + location.getId() + " in location set " + locationSet.getId());
                return;
            }

            final int index = attributes.indexOfText(TaskRunDescriptor.NONE, lookupAttributeDef, lookupAttributeValue);
            // A location whose lookup attribute does not contain the lookup text is skipped
            // without an error.
            if (index == -1) return; //do not add if value is not matching

            CompactIdMap.add(parameterHasQualifiers, idMap, time, qualifierSet, qualifierFunction0, qualifierFunction1, qualifierFunction2, qualifierFunction3, qualifierFunction4, location, locationFunction.getText(location, time, index));
            return;
        }

        // With more than one value, each value becomes a separate pair, so the same internal
        // location maps to several external ids; a count of zero or one goes to the single-text
        // branch.
        if (valueCount > 1) {
            for (int index = 0; index < valueCount; index++)
                CompactIdMap.add(parameterHasQualifiers, idMap, time, qualifierSet, qualifierFunction0, qualifierFunction1, qualifierFunction2,
                                 qualifierFunction3, qualifierFunction4, location, locationFunction.getText(location, time, index));
        } else {
            final String text = locationFunction.getText(location, time);
            // A blank single value is an error, unlike parameter and qualifier functions, where a
            // blank value just skips the item.
            if (TextUtils.trimToNull(text) == null)
                errorLog.log("Function " + locationFunction + " not available for location " + location.getId() +
                                     " in location set " + locationSet.getId() + "\nremove location from location set or complete missing attribute value");
            else
                CompactIdMap.add(parameterHasQualifiers, idMap, time, qualifierSet, qualifierFunction0, qualifierFunction1, qualifierFunction2,
                                 qualifierFunction3, qualifierFunction4, location, text);
        }
    }

    /**
     * Builds and stores one location pair for a function entry. The qualifier functions are
     * evaluated for the location at the given time and left out entirely when parameter pairs
     * carry qualifiers. A pair already present is ignored without a warning.
     */
    private static void add(final boolean parameterHasQualifiers,
                            final Set<CompoundKey<InternalId, ExternalId>> idMap,
                            final long time,
                            final QualifierSet qualifierSet,
                            final TextAttributeFunction qualifierFunction0,
                            final TextAttributeFunction qualifierFunction1,
                            final TextAttributeFunction qualifierFunction2,
                            final TextAttributeFunction qualifierFunction3,
                            final TextAttributeFunction qualifierFunction4,
                            final Location location,
                            final String locationId) {
        final InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(qualifierSet);
        final ExternalId externalId = new ExternalId();
        externalId.setLocationId(locationId);
        if (!parameterHasQualifiers) {
            externalId.addQualifierId(qualifierFunction0.getText(location, time));
            externalId.addQualifierId(qualifierFunction1.getText(location, time));
            externalId.addQualifierId(qualifierFunction2.getText(location, time));
            externalId.addQualifierId(qualifierFunction3.getText(location, time));
            externalId.addQualifierId(qualifierFunction4.getText(location, time));
        }
        idMap.add(new CompoundKey<>(internalId, externalId));
    }

    /**
     * Expands a parameter function entry over every region parameter; the internal qualifier set
     * is resolved once and shared by all generated pairs. A parameter function that reports an
     * error ends the entry without pairs.
     */
    private static void createParameterFunctionMapFromCastor(final RegionConfig regionConfig,
                                                             final Parameters parameters,
                                                             final RegionQualifiers regionQualifiers,
                                                             final ParameterIdFunctionMapComplexType pi,
                                                             final ConfigFile configFile,
                                                             final ErrorLog errorLog,
                                                             final Set<CompoundKey<InternalId, ExternalId>> idMap) {
        final QualifierSet qualifierSet = IdMapUtils.getQualifierSet(regionQualifiers, errorLog,
                                                                     pi.getInternalQualifier(), pi.getInternalQualifier1(), pi.getInternalQualifier2(), pi.getInternalQualifier3(), pi.getInternalQualifier4());

        final TextAttributeFunction parameterFunction =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, pi.getExternalParameterFunction(),
                                          configFile, "id map %1$s", configFile.getBareName());
        if (parameterFunction.isError()) return;
        final TextAttributeFunction qualifierFunction0 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, pi.getExternalQualifierFunction(),
                                          configFile, "id map %1$s", configFile.getBareName());
        final TextAttributeFunction qualifierFunction1 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, pi.getExternalQualifierFunction1(),
                                          configFile, "id map %1$s", configFile.getBareName());
        final TextAttributeFunction qualifierFunction2 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, pi.getExternalQualifierFunction2(),
                                          configFile, "id map %1$s", configFile.getBareName());
        final TextAttributeFunction qualifierFunction3 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, pi.getExternalQualifierFunction3(),
                                          configFile, "id map %1$s", configFile.getBareName());
        final TextAttributeFunction qualifierFunction4 =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, pi.getExternalQualifierFunction4(),
                                          configFile, "id map %1$s", configFile.getBareName());

        // Each region parameter is offered to the function; parameters for which it gives no text
        // are left unmapped.
        parameters.forEach(parameter ->
                                   CompactIdMap.createParameterFunctionMapFromCastor(idMap, qualifierSet, parameterFunction,
                                                                                     qualifierFunction0, qualifierFunction1, qualifierFunction2, qualifierFunction3, qualifierFunction4,
                                                                                     (Parameter) parameter));
    }

    /**
     * Adds one generated parameter pair; unlike plain parameter entries, no ensemble fields are
     * set here and a repeated pair is ignored silently.
     */
    private static void createParameterFunctionMapFromCastor(final Set<CompoundKey<InternalId, ExternalId>> idMap,
                                                             final QualifierSet qualifierSet,
                                                             final TextAttributeFunction parameterFunction,
                                                             final TextAttributeFunction qualifierFunction0,
                                                             final TextAttributeFunction qualifierFunction1,
                                                             final TextAttributeFunction qualifierFunction2,
                                                             final TextAttributeFunction qualifierFunction3,
                                                             final TextAttributeFunction qualifierFunction4,
                                                             final Parameter parameter) {
        final String parameterId = parameterFunction.getText(parameter); // when the attribute is not filled in, skip the parameter
        if (TextUtils.trimToNull(parameterId) == null) return;
        final InternalId internalId = new InternalId();
        internalId.setParameter(parameter);
        internalId.setQualifierSet(qualifierSet);
        final ExternalId externalId = new ExternalId();
        externalId.setParameterId(parameterId);
        externalId.addQualifierId(qualifierFunction0.getText(parameter));
        externalId.addQualifierId(qualifierFunction1.getText(parameter));
        externalId.addQualifierId(qualifierFunction2.getText(parameter));
        externalId.addQualifierId(qualifierFunction3.getText(parameter));
        externalId.addQualifierId(qualifierFunction4.getText(parameter));
        idMap.add(new CompoundKey<>(internalId, externalId));
    }

    /**
     * Builds qualifier pairs by evaluating one text function for every qualifier of the region; a
     * function that reports an error adds nothing.
     */
    private static void createQualifierFunctionMapFromCastor(final RegionConfig regionConfig,
                                                             final QualifierIdFunctionMapComplexType qi,
                                                             final ConfigFile configFile,
                                                             final ErrorLog errorLog,
                                                             final Map<Qualifier, String> internalToExternalQualifierMap,
                                                             final Map<String, Qualifier> externalToInternalQualifierMap) {
        final TextAttributeFunction qualifierFunction =
                new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, qi.getExternalQualifierFunction(),
                                          configFile, "id map %1$s", configFile.getBareName());
        if (qualifierFunction.isError()) return;

        regionConfig.getQualifiers().forEach(qualifier ->
                                                     createQualifierFunctionMapFromCastor(configFile, internalToExternalQualifierMap, externalToInternalQualifierMap,
                                                                                          qualifierFunction, (Qualifier) qualifier));
    }

    /**
     * putIfAbsent keeps the first mapping in each direction. If q1 and q2 both yield "max", both
     * map outward to "max", while "max" maps back to q1 only. Both duplicate kinds are logged at
     * debug level only and never fail the load.
     */
    private static void createQualifierFunctionMapFromCastor(final ConfigFile configFile,
                                                             final Map<Qualifier, String> internalToExternalQualifierMap,
                                                             final Map<String, Qualifier> externalToInternalQualifierMap,
                                                             final TextAttributeFunction qualifierFunction,
                                                             final Qualifier qualifier) {
        final String externalQualifier = qualifierFunction.getText(qualifier); // when the attribute is not filled in, skip the qualifier
        if (TextUtils.trimToNull(externalQualifier) == null) return;

        final String oldExternalQualifier = internalToExternalQualifierMap.putIfAbsent(qualifier, externalQualifier);
        if (oldExternalQualifier != null)
            log.debug("Duplicate internal qualifier " + qualifier + " for external qualifiers " + externalQualifier + " and " +
                              oldExternalQualifier + " for function " + qualifierFunction + '\n' + configFile);

        final Qualifier oldInternalQualifier = externalToInternalQualifierMap.putIfAbsent(externalQualifier, qualifier);
        if (oldInternalQualifier == null) return;
        log.debug("Duplicate external qualifier " + externalQualifier + " for internal qualifiers " + qualifier +
                          " and " + oldInternalQualifier + " for function " + qualifierFunction + '\n' + configFile);
    }

    /**
     * Null arguments stand for "no entries of this kind"; the assertions state that a map passed
     * in is never empty and that the two qualifier maps are either both present or both absent.
     */
    private CompactIdMap(final Set<CompoundKey<InternalId, ExternalId>> parMap,
                         final Set<CompoundKey<InternalId, ExternalId>> locMap,
                         final Map<Qualifier, String> internalToExternalQualifierMap,
                         final Map<String, Qualifier> externalToInternalQualifierMap,
                         final RegionParameters parameters,
                         final RegionLocations locations,
                         final RegionQualifiers qualifiers,
                         final boolean enableOneToOneMapping,
                         final boolean enableCaseInsensitivity,
                         final boolean addTemporaryForMissingLocationAndParameters,
                         final boolean autoCreate,
                         final ConfigFile configFile) {
        assert configFile != null;
        assert parMap == null || !parMap.isEmpty();
        assert locMap == null || !locMap.isEmpty();
        assert internalToExternalQualifierMap == null || !internalToExternalQualifierMap.isEmpty();
        assert externalToInternalQualifierMap == null || !externalToInternalQualifierMap.isEmpty();
        assert (externalToInternalQualifierMap == null) == (internalToExternalQualifierMap == null);
        allLocations = locations;
        allParameters = parameters;
        allQualifiers = qualifiers;

        this.enableOneToOneMapping = enableOneToOneMapping;
        this.addTemporaryForMissingLocationAndParameters = addTemporaryForMissingLocationAndParameters;
        this.enableCaseInsensitivity = enableCaseInsensitivity;

        if (locMap == null) {
            toExternalLocationIdMap = null;
            toInternalLocationIdMap = null;
        } else {
            // Capacity is the pair count divided by the HashMap load factor of 0.75 and rounded
            // up, so filling the maps never triggers a rehash; 300 pairs give a capacity of 400.
            toExternalLocationIdMap = new HashMap<>(MathUtils.ceil(locMap.size() / 0.75d));
            toInternalLocationIdMap = new HashMap<>(MathUtils.ceil(locMap.size() / 0.75d));
            // Both location maps are filled from the same pair set by IdMapUtils.buildMaps, with
            // the case and autoCreate flags, so they describe the same pairs in opposite
            // directions.
            IdMapUtils.buildMaps(locMap, toExternalLocationIdMap, toInternalLocationIdMap, enableCaseInsensitivity, autoCreate);
        }

        if (parMap == null) {
            toExternalParameterIdMap = null;
            toInternalParameterIdMap = null;
        } else {
            toExternalParameterIdMap = new HashMap<>(MathUtils.ceil(parMap.size() / 0.75d));
            toInternalParameterIdMap = new HashMap<>(MathUtils.ceil(parMap.size() / 0.75d));
            IdMapUtils.buildMaps(parMap, toExternalParameterIdMap, toInternalParameterIdMap, enableCaseInsensitivity, autoCreate);
        }

        // The qualifier maps are stored as passed in.
        toExternalQualifierIdMap = internalToExternalQualifierMap;
        toInternalQualifierIdMap = externalToInternalQualifierMap;
        this.configFile = configFile;
    }

    @Override
    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Clears the result and fills it with every external id the internal id maps to; the result
     * stays empty when any of the qualifier, parameter or location parts cannot be mapped. The
     * parts are resolved in that order and the first failure ends the call.
     */
    @Override
    public void toExternal(final InternalId internalId, final ExternalIds result) {
        Arguments.require.notNull(internalId).notNull(result);
        result.clear();
        final Buffers buffers = THREAD_LOCAL.get();

        // Null here has two causes: no qualifier function map, which is fine, or a qualifier in
        // the set without an external text, which ends the translation.
        final String[] toExternalQualifierIds = getQualifierFunctionMapping(internalId.getQualifierSet());
        if (toExternalQualifierIds == null && toExternalQualifierIdMap != null) {
            // validate throws when the id's parameter or location belongs to another region
            // configuration; for an id of this region it returns and the result stays empty.
            validate(internalId); // check if not belonging to other regionConfig resulting in strange mapping
            return;
        }
        final ExternalIds toExternalParIds = toExternalParameterIds(internalId, buffers);
        // A null list with Parameter.NONE is tolerated, so a location-only internal id still maps
        // through the location side alone.
        if (toExternalParIds == null && internalId.getParameter() != Parameter.NONE) {
            validate(internalId); // check if not belonging to other regionConfig resulting in strange mapping
            return;
        }

        final ExternalIds toExternalLocIds = toExternalLocationIds(internalId, buffers);
        // The location side never returns null when one-to-one mapping is enabled or no location
        // map exists.
        if (toExternalLocIds == null) {
            validate(internalId); // check if not belonging to other regionConfig resulting in strange mapping
            return;
        }

        // For each external location id and each external parameter id, one result entry is
        // added. Location qualifiers replace the parameter qualifiers on that entry.
        for (int l = 0, lSize = toExternalLocIds.size(); l < lSize; l++) {
            // Entries are added location-major: two external location ids and three external
            // parameter ids give six entries, the three parameters of the first location first.
            final ExternalId toExternalLocId = toExternalLocIds.get(l);
            // Without a parameter list the inner loop runs once, so each external location id
            // yields exactly one entry.
            for (int p = 0, pSize = toExternalParIds != null ? toExternalParIds.size() : 1; p < pSize; p++) {
                final ExternalId externalId = result.add();
                if (toExternalParIds != null) {
                    final ExternalId toExternalParId = toExternalParIds.get(p);
                    externalId.copyFrom(toExternalParId);
                    externalId.setLocationId(toExternalLocId.getLocationId());
                    if (toExternalLocId.getQualifierCount() > 0) {
                        // Only one side can carry qualifiers, because the build rejects location
                        // qualifiers whenever a parameter pair has any.
                        assert toExternalParId.getQualifierCount() == 0;
                        externalId.copyQualifiersFrom(toExternalLocId);
                    }
                } else
                    externalId.copyFrom(toExternalLocId);

                // When neither pair supplied qualifiers, they are derived from the internal
                // qualifier set by IdMapUtils.
                if (externalId.getQualifierCount() == 0) IdMapUtils.toOneToOneExternalQualifiers(internalId, externalId);

                // take the ensemble and ensemble member from the internal id when the mapping did not set them
                if (externalId.getEnsembleId() == null) externalId.setEnsembleId(internalId.getEnsembleId());
                if (externalId.getEnsembleMemberId() == null)
                    externalId.setEnsembleMemberId(internalId.getEnsembleMemberId());

                // A qualifier function result replaces any qualifiers from the pairs or the
                // one-to-one step; for QualifierSet.NONE it is an empty array, which clears them.
                if (toExternalQualifierIds != null) {
                    externalId.clearQualifiers();
                    for (final String toExternalQualifierId : toExternalQualifierIds)
                        externalId.addQualifierId(toExternalQualifierId);
                } else if (externalId.getQualifierCount() == 1 && externalId.getQualifierId(0).equals("none")) {
                    externalId.clearQualifiers();
                }
            }
        }
        // The debug check avoids building the message text when debug logging is off.
        if (!result.isEmpty() && log.isDebugEnabled())
            log.debug(internalId + " was mapped to " + result + " by using compact id mapping");
    }

    /**
     * Compares instances, not ids: the region registry must return the very same object for the
     * id. A parameter other than NONE is checked first and, when it passes, the location is not
     * checked.
     */
    private void validate(final InternalId internalId) {
        final Parameter parameter = internalId.getParameter();
        if (parameter != null && parameter != Parameter.NONE) {
            if (allParameters.get(parameter.getId()) == parameter) return;
            throw new IllegalArgumentException("Specified parameter instance belongs to other region config instance than id map " +
                                                       "belongs to");
        }

        final Location location = internalId.getLocation();
        if (location != null) {
            if (allLocations.get(location.getId()) == location) return;
            throw new IllegalArgumentException("Specified location instance belongs to other region config instance than id map belongs to");
        }
    }

    /**
     * Maps every external qualifier id to an internal qualifier; null when there is no qualifier
     * map or when the mapped array is shorter than the qualifier count, which happens when an id
     * has no entry. No external qualifiers give QualifierSet.NONE.
     */
    private QualifierSet getQualifierFunctionMapping(final ExternalId externalId) {
        if (toInternalQualifierIdMap == null) return null;
        if (externalId.getQualifierCount() == 0) return QualifierSet.NONE;
        final Qualifier[] qualifiers = Qualifier.clasz
                .newArrayFromMapped(externalId::getQualifierId, externalId.getQualifierCount(), toInternalQualifierIdMap::get);
        if (qualifiers.length != externalId.getQualifierCount()) return null;
        // The region registry turns the mapped qualifiers into its QualifierSet instance.
        return allQualifiers.getQualifierSet(qualifiers);
    }

    /**
     * Maps each qualifier of the set to its external text. A set of q1 and q2 where q2 has no text
     * gives null, so toExternal returns an empty result; QualifierSet.NONE gives an empty array.
     */
    private String[] getQualifierFunctionMapping(final QualifierSet accel) {
        if (toExternalQualifierIdMap == null) return null;
        if (accel == QualifierSet.NONE) return Clasz.strings.emptyArray();
        final String[] res = Clasz.strings.newArray(accel.size());
        for (int i = 0; i < res.length; i++) {
            final String qualifierId = toExternalQualifierIdMap.get(accel.get(i));
            if (qualifierId == null) return null;
            res[i] = qualifierId;
        }
        return res;
    }

    /**
     * Looks up the parameter pairs with IdMapUtils.IgnoreParLoc.LOC. Null only when a map exists,
     * the id has a parameter, the lookup fails and one-to-one mapping is off; otherwise a single
     * fallback entry carries the internal parameter id, or no parameter id when the internal id
     * has none.
     */
    private ExternalIds toExternalParameterIds(final InternalId internalId, final Buffers buffers) {
        if (toExternalParameterIdMap != null && internalId.getParameter() != null) {
            final ExternalIds parExternalIds =
                    IdMapUtils.toExternal(toExternalParameterIdMap, internalId, buffers.internalId, IdMapUtils.IgnoreParLoc.LOC);
            if (parExternalIds != null) return parExternalIds;
            else if (!enableOneToOneMapping) return null;
        }
        // The buffer list is overwritten on every fallback, so toExternal copies its entries into
        // the result immediately.
        final ExternalIds parExternalIds = buffers.parExternalIds;
        parExternalIds.clear();
        final ExternalId externalId = parExternalIds.add();
        if (internalId.getParameter() != null)
            externalId.setParameterId(internalId.getParameter().getId());
        return parExternalIds;
    }

    /**
     * Location counterpart of toExternalParameterIds, using IgnoreParLoc.PAR; the fallback entry
     * carries the internal location id, or none when the internal id has no location.
     */
    private ExternalIds toExternalLocationIds(final InternalId internalId, final Buffers buffers) {
        if (toExternalLocationIdMap != null && internalId.getLocation() != null) {
            final ExternalIds locExternalIds =
                    IdMapUtils.toExternal(toExternalLocationIdMap, internalId, buffers.internalId, IdMapUtils.IgnoreParLoc.PAR);
            if (locExternalIds != null) return locExternalIds;
            else if (!enableOneToOneMapping) return null;
        }
        final ExternalIds locExternalIds = buffers.locExternalIds;
        locExternalIds.clear();
        final ExternalId externalId = locExternalIds.add();
        if (internalId.getLocation() != null)
            externalId.setLocationId(internalId.getLocation().getId());
        return locExternalIds;
    }

    /**
     * Clears the result and fills it with every internal id the external id maps to; qualifiers,
     * parameters and locations are resolved in that order and the first failure leaves the result
     * empty.
     */
    @Override
    public void toInternal(final ExternalId externalId, final InternalIds result) {
        Arguments.require.notNull(externalId).notNull(result);
        result.clear();
        final ExternalId cExternalId;
        // The clone is upper-cased so the caller's external id is not modified; the later
        // one-to-one qualifier fallback still receives the original together with the case flag.
        if (enableCaseInsensitivity) {
            cExternalId = externalId.clone();
            IdMapUtils.setExternalIdToUpperCase(cExternalId);
        } else cExternalId = externalId;
        final Buffers buffers = THREAD_LOCAL.get();
        final QualifierSet qualifierSet = getQualifierFunctionMapping(cExternalId);
        // A null set with a qualifier map present means some external qualifier has no internal
        // qualifier.
        if (qualifierSet == null && toInternalQualifierIdMap != null) return;
        final InternalIds parInternalIds = toInternalParameterIds(cExternalId, buffers);
        if (parInternalIds == null) return;
        final InternalIds locInternalIds = toInternalLocationIds(cExternalId, buffers);
        if (locInternalIds == null) return;

        // Entries are added parameter-major: two internal parameters and one location give two
        // entries.
        for (int p = 0, parInternalIdCount = parInternalIds.size(); p < parInternalIdCount; p++) {
            final InternalId parInternalId = parInternalIds.get(p);
            for (int l = 0, count = locInternalIds.size(); l < count; l++) {
                final InternalId locInternalId = locInternalIds.get(l);
                final InternalId internalId = result.add();
                internalId.copyFrom(parInternalId);
                internalId.setLocation(locInternalId.getLocation());
                // Location qualifiers are adopted only when present; the assertion holds because
                // parameter and location pairs never both carry qualifiers.
                if (locInternalId.getQualifierSet() != null) {
                    assert internalId.getQualifierSet() == null;
                    internalId.setQualifierSet(locInternalId.getQualifierSet());
                }

                // A qualifier function result wins; otherwise qualifiers are derived one-to-one
                // only when neither pair set a qualifier set.
                if (qualifierSet != null) internalId.setQualifierSet(qualifierSet);
                else if (internalId.getQualifierSet() == null)
                    internalId.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers, enableCaseInsensitivity));

                // Ensemble and member come from the external id only when the parameter pair did
                // not set them.
                if (internalId.getEnsembleId() == null) internalId.setEnsembleId(externalId.getEnsembleId());
                if (internalId.getEnsembleMemberId() == null)
                    internalId.setEnsembleMemberId(externalId.getEnsembleMemberId());
            }
        }
        if (!result.isEmpty() && log.isDebugEnabled())
            log.debug(externalId + " was mapped to " + result + " by using compact id mapping");
    }

    /**
     * Null only when the id cannot be mapped: no pair, one-to-one off, or an unknown parameter id
     * without temporary creation. An external id without a parameter id gives one empty internal
     * id, so location-only ids still map.
     */
    private InternalIds toInternalParameterIds(final ExternalId externalId, final Buffers buffers) {
        if (toInternalParameterIdMap != null) {
            final InternalIds parInternalIds = IdMapUtils.toInternal(toInternalParameterIdMap, externalId,
                                                                     buffers.externalId, IdMapUtils.IgnoreParLoc.LOC);
            if (parInternalIds != null) return parInternalIds;
            else if (!enableOneToOneMapping) return null;
        }

        final String externalParId = externalId.getParameterId();
        if (externalParId == null) {
            final InternalIds parInternalIds = buffers.parInternalIds;
            parInternalIds.clear();
            parInternalIds.add();
            return parInternalIds;
        }

        // The external parameter id itself is looked up as an internal id, ignoring case when that
        // flag is set.
        Parameter parameter = enableCaseInsensitivity ? allParameters.getByIdIgnoreCase(externalParId) : allParameters.get(externalParId);
        if (parameter == null) {
            if (!addTemporaryForMissingLocationAndParameters) return null;
            else
                parameter = allParameters.createTemporaryParameterBuilder().setId(externalParId).build();
        }
        final InternalIds parInternalIds = buffers.parInternalIds;
        parInternalIds.clear();
        final InternalId internalId = parInternalIds.add();
        internalId.setParameter(parameter);
        return parInternalIds;
    }

    /**
     * Location counterpart of toInternalParameterIds: no location id gives one empty internal id,
     * an unknown id gives null unless temporary locations may be created.
     */
    private InternalIds toInternalLocationIds(final ExternalId externalId, final Buffers buffers) {
        if (toInternalLocationIdMap != null) {
            final InternalIds locInternalIds = IdMapUtils.toInternal(toInternalLocationIdMap, externalId,
                                                                     buffers.externalId, IdMapUtils.IgnoreParLoc.PAR);
            if (locInternalIds != null) return locInternalIds;
            else if (!enableOneToOneMapping) return null;
        }

        final String locExternalId = externalId.getLocationId();
        if (locExternalId == null) {
            final InternalIds locInternalIds = buffers.locInternalIds;
            locInternalIds.clear();
            locInternalIds.add();
            return locInternalIds;
        }
        Location location = enableCaseInsensitivity ? allLocations.getByIdIgnoreCase(locExternalId) : allLocations.get(locExternalId);
        if (location == null) {
            if (!addTemporaryForMissingLocationAndParameters) return null;
            else location = allLocations.createTemporaryLocationBuilder().setId(locExternalId).build();
        }
        final InternalIds locInternalIds = buffers.locInternalIds;
        locInternalIds.clear();
        final InternalId internalId = locInternalIds.add();
        internalId.setLocation(location);
        return locInternalIds;
    }

    /**
     * Adds a text attribute named "CSV_EXPORT_" plus the bare config file name and, at the given
     * time, writes the first external id of each mapped location into it. Locations whose external
     * id equals their own id by idEquals are left without a value, and further external ids of the
     * same location are not written.
     */
    public void createDbfExportColumns(final AttributeDefs attributeDefs, final long time) {
        if (toExternalLocationIdMap == null) return;
        final AttributeDef attributeDef = attributeDefs
                .addIfAbsent("CSV_EXPORT_" + configFile.getBareName(), AttributeDef.Type.TEXT);
        for (final Map.Entry<InternalId, ExternalIds> mapEntry : toExternalLocationIdMap.entrySet()) {
            final InternalId internalId = mapEntry.getKey();
            final ExternalId externalId = mapEntry.getValue().get(0);

            if (internalId.getLocation().idEquals(externalId.getLocationId())) continue;

            // The value is written at index 0 through the attributes returned by
            // unfreezeAttributes for the given time and attribute definitions.
            internalId.getLocation()
                    .unfreezeAttributes(time, attributeDefs)
                    .initText(attributeDef, 0, externalId.getLocationId(), ConfigFile.NONE);
        }
    }

    @Override
    public String toString() {
        // The short url of the source config file identifies the map in log and error texts.
        return configFile.getShortUrl();
    }

    @Override
    public long getMemorySize() {
        // Sums the shallow instance size and the four parameter and location maps.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(toExternalParameterIdMap) + MemorySizeUtils.sizeOf
                (toInternalParameterIdMap) + MemorySizeUtils.sizeOf(toExternalLocationIdMap) + MemorySizeUtils.sizeOf
                (toInternalLocationIdMap);
    }

    /**
     * Writes the built pairs as plain parameter and location entries, parameters first, so pattern
     * and function entries appear expanded into one entry per pair. Entry order follows HashMap
     * iteration of the lookup maps.
     */
    public String toXml() throws IOException {
        final IdMapComplexType idMapComplexType = new IdMapComplexType();
        final CompactIdMapSequence compactIdMapSequence = new CompactIdMapSequence();
        idMapComplexType.setCompactIdMapSequence(compactIdMapSequence);
        addParameterMap(compactIdMapSequence);
        addLocationMap(compactIdMapSequence);
        return CastorUtils.getXmlText(idMapComplexType, "idMap", "idMap.xsd");
    }

    /**
     * Writes one plain location entry for each external id of each mapped location, with up to
     * five internal and five external qualifiers; further qualifiers are not written.
     */
    private void addLocationMap(final CompactIdMapSequence sequence) {
        if (toExternalLocationIdMap == null) return;
        for (final Map.Entry<InternalId, ExternalIds> mapEntry : toExternalLocationIdMap.entrySet()) {
            final InternalId internalId = mapEntry.getKey();
            final ExternalIds externalIds = mapEntry.getValue();
            externalIds.forEach(object -> {
                final ExternalId externalId = (ExternalId) object;
                final LocationIdMapComplexType location = addLocationMapItem(sequence);
                location.setInternal(internalId.getLocation().getId());
                final QualifierSet internalQualifierSet = internalId.getQualifierSet();
                if (internalQualifierSet != null)
                    location.setInternalQualifier(internalQualifierSet.get(0).getId());
                if (internalQualifierSet != null && internalQualifierSet.size() > 1)
                    location.setInternalQualifier1(internalQualifierSet.get(1).getId());
                if (internalQualifierSet != null && internalQualifierSet.size() > 2)
                    location.setInternalQualifier2(internalQualifierSet.get(2).getId());
                if (internalQualifierSet != null && internalQualifierSet.size() > 3)
                    location.setInternalQualifier3(internalQualifierSet.get(3).getId());
                if (internalQualifierSet != null && internalQualifierSet.size() > 4)
                    location.setInternalQualifier4(internalQualifierSet.get(4).getId());
                location.setExternal(externalId.getLocationId());
                if (externalId.getQualifierCount() > 0) location.setExternalQualifier(externalId.getQualifierId(0));
                if (externalId.getQualifierCount() > 1) location.setExternalQualifier1(externalId.getQualifierId(1));
                if (externalId.getQualifierCount() > 2) location.setExternalQualifier2(externalId.getQualifierId(2));
                if (externalId.getQualifierCount() > 3) location.setExternalQualifier3(externalId.getQualifierId(3));
                if (externalId.getQualifierCount() > 4) location.setExternalQualifier4(externalId.getQualifierId(4));
            });
        }
    }

    /**
     * Writes one plain parameter entry per external id, including ensemble fields. The member is
     * always written as an id, so a member configured by index 3 is written back as member id "3".
     */
    public void addParameterMap(final CompactIdMapSequence sequence) {
        if (toExternalParameterIdMap == null) return;
        for (final Map.Entry<InternalId, ExternalIds> mapEntry : toExternalParameterIdMap.entrySet()) {
            final InternalId internalId = mapEntry.getKey();
            final ExternalIds externalIds = mapEntry.getValue();
            externalIds.forEach(object -> {
                final ExternalId externalId = (ExternalId) object;
                final ParameterIdMapComplexType parameter = addParameterMapItem(sequence);
                parameter.setInternal(internalId.getParameter().getId());
                final QualifierSet qualifierSet = internalId.getQualifierSet();
                if (qualifierSet != null)
                    parameter.setInternalQualifier(qualifierSet.get(0).getId());
                if (qualifierSet != null && qualifierSet.size() > 1)
                    parameter.setInternalQualifier1(qualifierSet.get(1).getId());
                if (qualifierSet != null && qualifierSet.size() > 2)
                    parameter.setInternalQualifier2(qualifierSet.get(2).getId());
                if (qualifierSet != null && qualifierSet.size() > 3)
                    parameter.setInternalQualifier3(qualifierSet.get(3).getId());
                if (qualifierSet != null && qualifierSet.size() > 4)
                    parameter.setInternalQualifier4(qualifierSet.get(4).getId());
                parameter.setInternalEnsemble(internalId.getEnsembleId());
                parameter.setInternalEnsembleMemberId(internalId.getEnsembleMemberId());
                parameter.setExternal(externalId.getParameterId());
                if (externalId.getQualifierCount() > 0) parameter.setExternalQualifier(externalId.getQualifierId(0));
                if (externalId.getQualifierCount() > 1) parameter.setExternalQualifier1(externalId.getQualifierId(1));
                if (externalId.getQualifierCount() > 2) parameter.setExternalQualifier2(externalId.getQualifierId(2));
                if (externalId.getQualifierCount() > 3) parameter.setExternalQualifier3(externalId.getQualifierId(3));
                if (externalId.getQualifierCount() > 4) parameter.setExternalQualifier4(externalId.getQualifierId(4));
                parameter.setExternalEnsemble(externalId.getEnsembleId());
                parameter.setExternalEnsembleMemberId(externalId.getEnsembleMemberId());
            });
        }
    }

    /**
     * Wraps a new parameter entry in the choice and item objects that createParametersMap reads,
     * and appends it, so entries appear in the order this method is called.
     */
    private static ParameterIdMapComplexType addParameterMapItem(final CompactIdMapSequence sequence) {
        final CompactIdMapSequenceChoiceItem item = new CompactIdMapSequenceChoiceItem();
        final CompactIdMapSequenceChoice choice = new CompactIdMapSequenceChoice();
        choice.setCompactIdMapSequenceChoiceItem(item);
        sequence.addCompactIdMapSequenceChoice(choice);
        final ParameterIdMapComplexType pi = new ParameterIdMapComplexType();
        item.setParameter(pi);
        return pi;
    }

    /**
     * Location counterpart of addParameterMapItem, using the second choice list that
     * createLocationMap reads.
     */
    private static LocationIdMapComplexType addLocationMapItem(final CompactIdMapSequence sequence) {
        final CompactIdMapSequenceChoice2Item item = new CompactIdMapSequenceChoice2Item();
        final CompactIdMapSequenceChoice2 choice = new CompactIdMapSequenceChoice2();
        choice.setCompactIdMapSequenceChoice2Item(item);
        sequence.addCompactIdMapSequenceChoice2(choice);
        final LocationIdMapComplexType la = new LocationIdMapComplexType();
        item.setLocation(la);
        return la;
    }
}
