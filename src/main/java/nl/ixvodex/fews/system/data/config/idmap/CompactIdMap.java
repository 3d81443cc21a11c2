/*
 * Builds a compact id map from parsed XML configuration and translates ids between internal and
 * external forms. The static factory reads parameter entries first, then location entries (plain,
 * star pattern, or attribute function). It collects internal/external pairs into ordered sets,
 * while an error collector keeps the first problem and throws it as a ValidationException once
 * every entry has been read. The private constructor turns each pair set into lookup maps for both
 * directions. toExternal and toInternal resolve the parameter and location parts separately, fall
 * back to matching by equal id when a kind has no mapping, and combine the two sides as a cross
 * product using per-thread scratch buffers.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.CompactIdMapSequence;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.LocationIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.LocationIdMapComplexType;
import nl.ixvodex.fews.castor.LocationIdPatternMapComplexType;
import nl.ixvodex.fews.castor.ParameterIdMapComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeDef;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeDefs;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationTextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * After construction the lookup maps are only read; the only per-call mutable state is the
 * per-thread scratch buffers declared near the end of the class.
 */
public class CompactIdMap implements IdMap {

    private static final Logger log = Logger.getLogger(CompactIdMap.class);
    /**
     * Slot indices into the per-thread buffer arrays. Parameter and location lookups use separate
     * slots, so within one toExternal or toInternal call one side's result is not cleared by the
     * other side's lookup.
     */
    private static final int PAR_BUFFER = 0;
    private static final int LOC_BUFFER = 1;
    private final IdMapDescriptor descriptor;
    /**
     * Both parameter maps are null when the configuration has no parameter entries; lookups then
     * treat parameters by their own id.
     */
    private final Map<InternalId, ExternalIds> toExternalParameterIdMap;
    private final Map<ExternalId, InternalIds> toInternalParameterIdMap;
    /**
     * Both location maps are null when the configuration has no location entries; lookups then
     * treat locations by their own id.
     */
    private final Map<InternalId, ExternalIds> toExternalLocationIdMap;
    private final Map<ExternalId, InternalIds> toInternalLocationIdMap;
    /**
     * Region-wide lists used by toInternal to resolve an id by equal id when no map of that kind
     * exists; allQualifiers also feeds the one-to-one qualifier fallback.
     */
    private final Parameters allParameters;
    private final Locations allLocations;
    private final Qualifiers allQualifiers;
    private final ConfigFile configFile;

    /**
     * The form IdMapFactory uses: the descriptor comes from the region config (by the file's bare
     * name); with enableOneToOneMapping, ids without a compact mapping fall back to one to one
     * mapping.
     */
    static IdMap createFromCastor(final CompactIdMapSequence castor, final RegionConfig regionConfig,
                                  final boolean enableOneToOneMapping, final boolean enableCaseInsensitivity,
                                  final boolean ignoreExternalQualifiersWhenMappingToInternal, final boolean caseInsensitive,
                                  final long time, final ConfigFile configFile) throws ValidationException {
        // The descriptor is resolved once, so the same descriptor names the compact map, the dummy
        // map and the combined result.
        final IdMapDescriptor descriptor = IdMapUtils.getDescriptor(regionConfig, configFile);
        final IdMap compactIdMap = createFromCastor(descriptor, castor, regionConfig, configFile);
        // Without the flag the compact map is returned on its own, so ids it cannot map give empty
        // results.
        if (!enableOneToOneMapping) return compactIdMap;
        // The compact map is listed first, then the dummy and the one-to-one map; the one-to-one
        // map covers all region locations, parameters and qualifiers with the given case settings.
        return CombinedIdMap.createCombinedIdMap(compactIdMap, new DummyIdMap(descriptor, configFile),
                new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), enableCaseInsensitivity, caseInsensitive),
                descriptor, configFile);
    }

    public static IdMap createFromCastor(final IdMapDescriptor descriptor,
                                         final CompactIdMapSequence castor,
                                         final RegionConfig regionConfig,
                                         final ConfigFile configFile) throws ValidationException {
        if (descriptor == null) throw new IllegalArgumentException("descriptor == null");
        if (castor == null) throw new IllegalArgumentException("castor == null");
        if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");

        // A one-element array lets the anonymous ErrorLog record a value, since a captured local
        // must be effectively final. Only the first message is held back for the exception thrown
        // below; every later one goes straight to the log, so one pass over a bad file reports all
        // of its problems.
        final String[] firstError = new String[1];
        ErrorLog errorLog = new ErrorLog() {
            public void log(final String msg) {
                if (firstError[0] == null) {
                    firstError[0] = msg;
                } else {
                    log.error("Config.Error: " + msg + '\n' +
                              configFile);
                }
            }
        };

        Parameters parameters = regionConfig.getParameters();
        Qualifiers qualifiers = regionConfig.getQualifiers();

        Set<CompoundKey<InternalId, ExternalId>> parametersMap;
        // With no parameter entries the set stays null rather than empty, which the constructor
        // turns into null maps and the lookups treat as mapping parameters by id.
        if (castor.getCompactIdMapSequenceChoiceCount() == 0) {
            parametersMap = null;
        } else {
            // LinkedHashSet keeps entries in file order and rejects a pair equal to one already
            // present; most add methods below detect that and warn about the duplicate.
            parametersMap = new LinkedHashSet<CompoundKey<InternalId, ExternalId>>(castor.getCompactIdMapSequenceChoiceCount());
            for (int i = 0, n = castor.getCompactIdMapSequenceChoiceCount(); i < n; i++) {
                CompactIdMapSequenceChoiceItem parameterChoice = castor.getCompactIdMapSequenceChoice(i).getCompactIdMapSequenceChoiceItem();
                // Choice items that carry no parameter entry are skipped.
                if (parameterChoice.getParameter() == null) continue;
                createParameterMapFromCastor(parameterChoice.getParameter(), configFile, parameters, qualifiers, errorLog, parametersMap);
            }
        }

        // Computed before any location entry is read, because each location method uses it to
        // reject and drop qualifiers: qualifiers may sit on parameter entries or on location
        // entries, but not on both.
        boolean parameterMapContainsQualifiers = parametersMap != null && parameterMapContainsQualifiers(parametersMap);

        Locations locations = regionConfig.getLocations();
        Set<CompoundKey<InternalId, ExternalId>> locationsMap;
        if (castor.getCompactIdMapSequenceChoice2Count() == 0) {
            locationsMap = null;
        } else {
            LocationSets locationSets = regionConfig.getLocationSets();
            // 100 is only a starting size; pattern and function entries add one pair per matching
            // location in a set.
            locationsMap = new LinkedHashSet<CompoundKey<InternalId, ExternalId>>(100);
            for (int i = 0, n = castor.getCompactIdMapSequenceChoice2Count(); i < n; i++) {

                CompactIdMapSequenceChoice2Item choice = castor.getCompactIdMapSequenceChoice2(i).getCompactIdMapSequenceChoice2Item();
                // Each item is a plain location entry, a star pattern over a location set, or,
                // when neither is present, a function over a location set.
                if (choice.getLocation() != null) {
                    createLocationMapFromCastor(locations, qualifiers, choice.getLocation(),
                            parameterMapContainsQualifiers, descriptor, configFile, errorLog, locationsMap);
                } else if (choice.getLocationIdPattern() != null) {
                    createLocationPatternMapFromCastor(locationSets, qualifiers, choice.getLocationIdPattern(),
                            parameterMapContainsQualifiers, descriptor, configFile, errorLog, locationsMap);
                } else {
                    createLocationFunctionMapFromCastor(locationSets, qualifiers, choice.getLocationIdFunction(),
                            parameterMapContainsQualifiers, descriptor, configFile, errorLog, locationsMap);
                }
            }
        }

        // Thrown only after every entry was processed, so every error after the first has already
        // been logged; the message is the first error followed by the config file.
        if (firstError[0] != null) {
            throw new ValidationException(firstError[0] + '\n' +
                                          configFile);
        }

        return new CompactIdMap(descriptor, parametersMap, locationsMap, parameters, locations, qualifiers, configFile);
    }

    /**
     * Returns true as soon as one parameter pair has an internal qualifier set or at least one
     * external qualifier id, and stops scanning at that pair.
     */
    private static boolean parameterMapContainsQualifiers(final Set<CompoundKey<InternalId, ExternalId>> parametersMap) {
        for (CompoundKey<InternalId, ExternalId> compoundKey : parametersMap) {
            if (compoundKey.getKey0().getQualifierSet() != null) return true;
            if (compoundKey.getKey1().getQualifierCount() > 0) return true;
        }
        return false;
    }

    /**
     * Resolves one parameter entry into an internal/external pair and adds it to the set. An
     * unknown internal parameter id logs an error and adds nothing. Qualifier problems are
     * reported through the same error log, and the pair is still added with whatever set
     * getQualifierSet returned.
     */
    private static void createParameterMapFromCastor(final ParameterIdMapComplexType castor,
                                                     final ConfigFile configFile,
                                                     final Parameters parameters,
                                                     final Qualifiers qualifiers,
                                                     final ErrorLog errorLog,
                                                     final Set<CompoundKey<InternalId, ExternalId>> parameterMaps) {

        // Internal
        final InternalId internalId = new InternalId();
        String parId = castor.getInternal();
        Parameter parameter = parameters.get(parId);
        if (parameter == null) {
            errorLog.log("Parameter not exist;" + parId);
            return;
        }
        // The five internal qualifier slots are combined into one QualifierSet.
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers, errorLog,
                castor.getInternalQualifier(),
                castor.getInternalQualifier1(),
                castor.getInternalQualifier2(),
                castor.getInternalQualifier3(),
                castor.getInternalQualifier4());

        internalId.setParameter(parameter);
        internalId.setQualifierSet(qualifierSet);
        internalId.setEnsembleId(castor.getInternalEnsemble());
        // The member index is copied only when the XML sets it; otherwise the id keeps its
        // default, and the lookup methods treat -1 as unset and fill it from the other side.
        if (castor.hasInternalEnsembleMemberIndex()) internalId.setEnsembleMemberIndex(castor.getInternalEnsembleMemberIndex());

        // External
        final ExternalId externalId = new ExternalId();
        externalId.setParameterId(castor.getExternal());
        // All five external qualifier slots are passed on, including slots the XML leaves unset,
        // which come back as null.
        externalId.addQualifierId(castor.getExternalQualifier());
        externalId.addQualifierId(castor.getExternalQualifier1());
        externalId.addQualifierId(castor.getExternalQualifier2());
        externalId.addQualifierId(castor.getExternalQualifier3());
        externalId.addQualifierId(castor.getExternalQualifier4());
        externalId.setEnsembleId(castor.getExternalEnsemble());
        if (castor.hasExternalEnsembleMemberIndex()) externalId.setEnsembleMemberIndex(castor.getExternalEnsembleMemberIndex());

        // Add
        boolean successful = parameterMaps.add(new CompoundKey<InternalId, ExternalId>(internalId, externalId));
        // A false add means an equal pair is already in the set; the duplicate only produces a
        // warning, not an error.
        if (successful) return; // ok
        // duplicate, not successful
        log.warn("Config.Warn: Parameter mapping  listed twice. " +
                "internal:" + castor.getInternal() +
                ", ensemble member: " + castor.getInternalEnsemble() + ": " + castor.getInternalEnsembleMemberIndex() +
                ", external: " + castor.getExternal() +
                ", external qualifier: " + castor.getExternalQualifier() +
                " \n" +
                configFile);
    }

    /**
     * Maps one internal location id to one external location id, with optional internal and
     * external qualifiers. An unknown internal location id is an error and adds nothing.
     */
    private static void createLocationMapFromCastor(final Locations locations,
                                                    final Qualifiers qualifiers,
                                                    final LocationIdMapComplexType castor,
                                                    final boolean parameterMapContainsQualifiers,
                                                    final IdMapDescriptor descriptor,
                                                    final ConfigFile configFile,
                                                    final ErrorLog errorLog,
                                                    final Set<CompoundKey<InternalId, ExternalId>> set) throws ValidationException {
        // internal
        String internalLocationId = castor.getInternal();
        final Location location = locations.get(internalLocationId);
        if (location == null) {
            errorLog.log("None existing internal location id " + internalLocationId + " specified in " + descriptor);
            return;
        }
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers, errorLog,
                castor.getInternalQualifier(),
                castor.getInternalQualifier1(),
                castor.getInternalQualifier2(),
                castor.getInternalQualifier3(),
                castor.getInternalQualifier4());

        // When parameter entries already carry qualifiers, internal location qualifiers are
        // reported as an error and dropped, so the pair carries only the location.
        if (parameterMapContainsQualifiers && qualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }

        // External location qualifiers in that case are also an error; the check further down
        // keeps them out of the external id.
        if (parameterMapContainsQualifiers && (
                castor.getExternalQualifier() != null ||
                castor.getExternalQualifier1() != null ||
                castor.getExternalQualifier2() != null ||
                castor.getExternalQualifier3() != null ||
                castor.getExternalQualifier4() != null)) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        InternalId internalId = new InternalId();
        internalId.setLocation(location);
        internalId.setQualifierSet(qualifierSet);

        // external
        ExternalId externalId = new ExternalId();
        externalId.setLocationId(castor.getExternal());
        // External qualifiers are attached only when the parameter entries have none, matching the
        // rule above.
        if (!parameterMapContainsQualifiers) {
            externalId.addQualifierId(castor.getExternalQualifier());
            externalId.addQualifierId(castor.getExternalQualifier1());
            externalId.addQualifierId(castor.getExternalQualifier2());
            externalId.addQualifierId(castor.getExternalQualifier3());
            externalId.addQualifierId(castor.getExternalQualifier4());
        }

        // add
        boolean successful = set.add(new CompoundKey<InternalId, ExternalId>(internalId, externalId));

        // A false add means an equal pair was listed earlier; this is warned about and the entry
        // is otherwise ignored.
        if (successful) return;
        // not added due to duplicate
        log.warn("Config.Warn: Location mapping listed twice in id map " + descriptor +
                " : internal: " + internalLocationId +
                ", external: " + castor.getExternal() + '\n' +
                configFile);
    }

    /**
     * Expands a star pattern over a location set. Each location whose id matches the internal
     * pattern is mapped to the external pattern with the star part carried over. Example: internal
     * 'H-*' and external 'EXT_*_X' map location 'H-123' to core '123' and external id 'EXT_123_X'.
     */
    private static void createLocationPatternMapFromCastor(final LocationSets locationSets,
                                                           final Qualifiers qualifiers,
                                                           final LocationIdPatternMapComplexType castor,
                                                           final boolean parameterMapContainsQualifiers,
                                                           final IdMapDescriptor descriptor,
                                                           final ConfigFile configFile,
                                                           final ErrorLog errorLog,
                                                           final Set<CompoundKey<InternalId, ExternalId>> set) {
        // internal
        String locationSetId = castor.getInternalLocationSet();
        // A location set id missing from the region's location sets is an error, and the entry
        // adds nothing.
        LocationSet locationSet = locationSets.get(locationSetId);
        if (locationSet == null) {
            errorLog.log("Location set \"" + locationSetId + "\" not found");
            return;
        }
        String internalPattern = castor.getInternalLocationPattern();
        // Each pattern must contain exactly one star so it splits into a prefix and a postfix;
        // zero stars or several stars log an error and add nothing for this entry.
        if (CharArrayUtils.count(internalPattern.toCharArray(), '*') != 1) {
            errorLog.log("Use exactly one * in the internal location id pattern '" + internalPattern + "' in id map " +  descriptor + '\n' +
                    configFile);
            return;
        }
        String internalPrefix = TextUtils.leftFrom(internalPattern, '*');
        String internalPostfix = TextUtils.rightFrom(internalPattern, '*');

        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers, errorLog,
                castor.getInternalQualifier(),
                castor.getInternalQualifier1(),
                castor.getInternalQualifier2(),
                castor.getInternalQualifier3(),
                castor.getInternalQualifier4());

        // Same qualifier rule as for plain location entries: internal qualifiers are an error and
        // dropped when parameter entries carry qualifiers.
        if (parameterMapContainsQualifiers && qualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }

        if (parameterMapContainsQualifiers && (
                castor.getExternalQualifier() != null ||
                castor.getExternalQualifier1() != null ||
                castor.getExternalQualifier2() != null ||
                castor.getExternalQualifier3() != null ||
                castor.getExternalQualifier4() != null)) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        // external
        String externalPattern = castor.getExternalLocationPattern();
        // The external pattern is checked only after the internal qualifiers were resolved, so
        // qualifier errors are logged even when this check ends the entry.
        if (CharArrayUtils.count(externalPattern.toCharArray(), '*') != 1) {
            errorLog.log("Use exactly one * in the external location id pattern '" + externalPattern + "' in id map " +  descriptor + '\n' +
                    configFile);
            return;
        }
        String externalPrefix = TextUtils.leftFrom(externalPattern, '*');
        String externalPostfix = TextUtils.rightFrom(externalPattern, '*');

        // Locations are visited in set order, so their pairs are added in that order.
        for (int i = 0, n = locationSet.size(); i < n; i++) {
            Location location = locationSet.get(i);
            String id = location.getId();
            // An empty prefix or postfix matches any id.
            if (internalPrefix.length() > 0 && !id.startsWith(internalPrefix)) continue;
            if (internalPostfix.length() > 0 && !id.endsWith(internalPostfix)) continue;
            // Guards ids where prefix and postfix overlap. With pattern 'AB*BA' and id 'ABA', both
            // checks above pass, but length 3 is below 4, and substring(2, 1) would throw.
            if (id.length() < internalPrefix.length() + internalPostfix.length()) continue;
            // The core may be empty: pattern 'H-*' matches id 'H-' with core ''.
            String coreId = id.substring(internalPrefix.length(), id.length() - internalPostfix.length());

            InternalId internalId = new InternalId();
            internalId.setLocation(location);
            internalId.setQualifierSet(qualifierSet);

            ExternalId externalId = new ExternalId();
            externalId.setLocationId(externalPrefix + coreId + externalPostfix);
            if (!parameterMapContainsQualifiers) {
                externalId.addQualifierId(castor.getExternalQualifier());
                externalId.addQualifierId(castor.getExternalQualifier1());
                externalId.addQualifierId(castor.getExternalQualifier2());
                externalId.addQualifierId(castor.getExternalQualifier3());
                externalId.addQualifierId(castor.getExternalQualifier4());
            }

            // Each location gets its own pair, but the qualifier set and external qualifier ids
            // are the same for every pair of this entry.
            boolean successful = set.add(new CompoundKey<InternalId, ExternalId>(internalId, externalId));

            if (successful) continue;
            // not added
            log.warn("Config.Warn: Location mapping listed twice in id map " + descriptor +
                    " : internal: " + id +
                    ", external: " + externalId + '\n' +
                    configFile);

        }
    }

    /**
     * Builds each location's external id in a location set from a LocationTextAttributeFunction
     * evaluated on that location, plus up to five external qualifier functions evaluated the same
     * way.
     */
    private static void createLocationFunctionMapFromCastor(final LocationSets locationSets,
                                                            final Qualifiers qualifiers,
                                                            final LocationIdFunctionMapComplexType castor,
                                                            final boolean parameterMapContainsQualifiers,
                                                            final IdMapDescriptor descriptor,
                                                            final ConfigFile configFile,
                                                            final ErrorLog errorLog,
                                                            final Set<CompoundKey<InternalId, ExternalId>> set) {
        // internal
        String locationSetId = castor.getInternalLocationSet();
        LocationSet locationSet = locationSets.get(locationSetId);
        if (locationSet == null) {
            errorLog.log("Location set \"" + locationSetId + "\" not found");
            return;
        }

        // Internal Qualifiers
        QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers, errorLog,
                castor.getInternalQualifier(),
                castor.getInternalQualifier1(),
                castor.getInternalQualifier2(),
                castor.getInternalQualifier3(),
                castor.getInternalQualifier4());
        // Same rule as the other location forms: internal qualifiers are an error and dropped when
        // parameter entries carry qualifiers.
        if (parameterMapContainsQualifiers && qualifierSet != null) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
            qualifierSet = null;
        }

        // External Qualifiers Check
        if (parameterMapContainsQualifiers && (
                castor.getExternalQualifierFunction() != null ||
                castor.getExternalQualifierFunction1() != null ||
                castor.getExternalQualifierFunction2() != null ||
                castor.getExternalQualifierFunction3() != null ||
                castor.getExternalQualifierFunction4() != null)) {
            errorLog.log("Don not configure qualifiers for locations and parameters");
        }

        // External Location
        LocationTextAttributeFunction externalLocationFunction = new LocationTextAttributeFunction(castor.getExternalLocationFunction(),
                                                           configFile, "id map %1$s", descriptor.getId());
        // A location function that reports an error ends this entry without adding pairs; this
        // method logs nothing for it itself.
        if (externalLocationFunction.isError()) return;

        // External Qualifiers
        LocationTextAttributeFunction externalQualifierFunction = new LocationTextAttributeFunction(castor.getExternalQualifierFunction(),
                                                            configFile, "id map %1$s", descriptor.getId());
        LocationTextAttributeFunction externalQualifierFunction1 = new LocationTextAttributeFunction(castor.getExternalQualifierFunction1(),
                                                            configFile, "id map %1$s", descriptor.getId());
        LocationTextAttributeFunction externalQualifierFunction2 = new LocationTextAttributeFunction(castor.getExternalQualifierFunction2(),
                                                            configFile, "id map %1$s", descriptor.getId());
        LocationTextAttributeFunction externalQualifierFunction3 = new LocationTextAttributeFunction(castor.getExternalQualifierFunction3(),
                                                            configFile, "id map %1$s", descriptor.getId());
        LocationTextAttributeFunction externalQualifierFunction4 = new LocationTextAttributeFunction(castor.getExternalQualifierFunction4(),
                                                            configFile, "id map %1$s", descriptor.getId());

        for (int i = 0, n = locationSet.size(); i < n; i++) {
            Location location = locationSet.get(i);
            String externalLocationId = externalLocationFunction.getText(location);

            // A missing or blank external id for any location is an error, so the whole map fails
            // validation, but the remaining locations are still processed to report every gap.
            if (TextUtils.trimToNull(externalLocationId) == null) {
                errorLog.log("Function " + externalLocationFunction +  " not available for location " + location.getId() + " in location set " + locationSet.getId() + '\n' +
                        "remove location from location set or complete missing attribute value");
            } else {

                InternalId internalId = new InternalId();
                internalId.setLocation(location);
                internalId.setQualifierSet(qualifierSet);

                ExternalId externalId = new ExternalId();
                externalId.setLocationId(externalLocationId);
                if (!parameterMapContainsQualifiers) {
                    externalId.addQualifierId(externalQualifierFunction.getText(location));
                    externalId.addQualifierId(externalQualifierFunction1.getText(location));
                    externalId.addQualifierId(externalQualifierFunction2.getText(location));
                    externalId.addQualifierId(externalQualifierFunction3.getText(location));
                    externalId.addQualifierId(externalQualifierFunction4.getText(location));
                }

                // The add result is not checked here, so a pair produced twice is dropped without
                // a warning.
                set.add(new CompoundKey<InternalId, ExternalId>(internalId, externalId));
            }
        }
    }

    // Constructor

    private CompactIdMap(final IdMapDescriptor descriptor,
                         final Set<CompoundKey<InternalId, ExternalId>> parameterIdMap,
                         final Set<CompoundKey<InternalId, ExternalId>> locationIdMap,
                         final Parameters allParameters,
                         final Locations allLocations,
                         final Qualifiers allQualifiers,
                         final ConfigFile configFile) {
        // The factory passes null, never an empty set, for a kind without entries; the asserts
        // check this when assertions are enabled.
        if (descriptor == null) throw new NullPointerException("argument descriptor");
        assert parameterIdMap == null || !parameterIdMap.isEmpty();
        assert locationIdMap == null || !locationIdMap.isEmpty();

        this.descriptor = descriptor;
        this.allLocations = allLocations;
        this.allParameters = allParameters;
        this.allQualifiers = allQualifiers;

        if (locationIdMap == null) {
            toExternalLocationIdMap = null;
            toInternalLocationIdMap = null;
        } else {
            // A capacity of size / 0.75, rounded up, keeps HashMap's default load factor from
            // triggering a resize while filling; 30 pairs give capacity 40. Both directions are
            // built from the same pair set.
            toExternalLocationIdMap = new HashMap<InternalId, ExternalIds>(MathUtils.ceil(locationIdMap.size() / 0.75));
            toInternalLocationIdMap = new HashMap<ExternalId, InternalIds>(MathUtils.ceil(locationIdMap.size() / 0.75));
            IdMapUtils.buildMaps(locationIdMap, toExternalLocationIdMap, toInternalLocationIdMap);
        }

        if (parameterIdMap == null) {
            toExternalParameterIdMap = null;
            toInternalParameterIdMap = null;
        } else {
            toExternalParameterIdMap = new HashMap<InternalId, ExternalIds>(MathUtils.ceil(parameterIdMap.size() / 0.75));
            toInternalParameterIdMap = new HashMap<ExternalId, InternalIds>(MathUtils.ceil(parameterIdMap.size() / 0.75));
            IdMapUtils.buildMaps(parameterIdMap, toExternalParameterIdMap, toInternalParameterIdMap);
        }
        this.configFile = configFile;
    }

    // Methods

    public IdMapDescriptor getDescriptor() {
        return descriptor;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Fills result with the cross product of the external parameter ids and external location ids
     * of internalId; 2 parameter matches and 3 location matches give 6 external ids. A null from
     * either lookup means the id is not mapped, and result stays empty.
     */
    public void toExternal(final InternalId internalId,
                           final ExternalIds result) {
        if (internalId == null) throw new IllegalArgumentException("internalId == null");
        if (result == null) throw new IllegalArgumentException("result == null");

        // Cleared first so a reused result never keeps ids from an earlier call, even when no
        // mapping is found.
        result.clear();

        // Both helpers return a per-thread buffer from different slots, so both results stay valid
        // together until the next lookup on this thread.
        ExternalIds externalParameterIds = toExternalParameterIds(internalId);
        if (externalParameterIds == null) return;
        ExternalIds externalLocationIds = toExternalLocationIds(internalId);
        if (externalLocationIds == null) return;

        for (int i = 0, n = externalParameterIds.size(); i < n; i++) {
            ExternalId externalParameterId = externalParameterIds.get(i);
            for (int j = 0, m = externalLocationIds.size(); j < m; j++) {
                ExternalId externalLocationId = externalLocationIds.get(j);
                ExternalId res = result.add();
                // The parameter side supplies parameter id, qualifiers and ensemble; only the
                // location id comes from the location side.
                res.copyFrom(externalParameterId);
                res.setLocationId(externalLocationId.getLocationId());

                // qualifiers
                if (externalLocationId.getQualifierCount() > 0) {
                    assert (externalParameterId.getQualifierCount() == 0);
                    res.copyQualifiersFrom(externalLocationId);
                }

                // With still no qualifiers, external qualifiers are derived from the internal id's
                // own qualifiers.
                if (res.getQualifierCount() == 0) IdMapUtils.toOneToOneExternalQualifiers(internalId, res);

                // Ensemble id and member index come from the internal id when the mapping left
                // them unset, with -1 as the unset member index.
                if (res.getEnsembleId() == null) res.setEnsembleId(internalId.getEnsembleId());
                if (res.getEnsembleMemberIndex() == -1) res.setEnsembleMemberIndex(internalId.getEnsembleMemberIndex());

                // a single "none" qualifier means no qualifiers at all
                if (res.getQualifierCount() == 1 && res.getQualifierId(0).equals("none")) res.clearQualifiers();
            }
        }

        // Guarding with isDebugEnabled avoids building the message string on every lookup.
        if (!result.isEmpty() && log.isDebugEnabled()) {
            log.debug(internalId + " was mapped to " + result.toString() +
                    " by using compact id mapping");
        }
    }

    /**
     * Without parameter maps, or for an id that has no parameter, returns one external id that
     * carries the internal parameter id unchanged, or no parameter id at all. This way the cross
     * product in toExternal still yields one row per location.
     */
    private ExternalIds toExternalParameterIds(final InternalId internalId) {
        if (toExternalParameterIdMap == null || internalId.getParameter() == null) {
            ExternalIds res = getExternalIdBuffer(PAR_BUFFER);
            ExternalId externalId = res.add();
            if (internalId.getParameter() != null) {
                externalId.setParameterId(internalId.getParameter().getId());
            }
            return res;
        }

        // Otherwise the map lookup runs through IdMapUtils.toExternal with IgnoreParLoc.LOC and a
        // scratch InternalId taken from the parameter slot.
        InternalId buffer = getInternalIdBuffer(PAR_BUFFER).add();
        return IdMapUtils.toExternal(toExternalParameterIdMap, internalId, buffer, IdMapUtils.IgnoreParLoc.LOC);
    }

    /**
     * Mirror of toExternalParameterIds for the location part, using the location slot and
     * IgnoreParLoc.PAR.
     */
    private ExternalIds toExternalLocationIds(final InternalId internalId) {
        if (toExternalLocationIdMap == null || internalId.getLocation() == null) {
            ExternalIds res = getExternalIdBuffer(LOC_BUFFER);
            ExternalId externalId = res.add();
            if (internalId.getLocation() != null) externalId.setLocationId(internalId.getLocation().getId());
            return res;
        }

        InternalId buffer = getInternalIdBuffer(LOC_BUFFER).add();
        return IdMapUtils.toExternal(toExternalLocationIdMap, internalId, buffer, IdMapUtils.IgnoreParLoc.PAR);
    }

    /**
     * result is cleared in this method!
     */
    public void toInternal(final ExternalId externalId, final InternalIds result) {
        // Mirror of toExternal: builds the cross product of internal parameter ids and internal
        // location ids for externalId, and leaves result empty when either side cannot be
        // resolved.
        if (externalId == null) throw new IllegalArgumentException("externalId == null");
        if (result == null) throw new IllegalArgumentException("internalId == null");

        result.clear();

        InternalIds parameterIds = toInternalParameterIds(externalId);
        if (parameterIds == null) return;

        InternalIds locationIds = toInternalLocationIds(externalId);
        if (locationIds == null) return;

        for (int i = 0, n = parameterIds.size(); i < n; i++) {
            InternalId internalParameterId = parameterIds.get(i);
            for (int j = 0, m = locationIds.size(); j < m; j++) {
                InternalId internalLocationId = locationIds.get(j);
                InternalId res = result.add();
                // The parameter side supplies parameter, qualifier set and ensemble; the location
                // side supplies the location and, when it has one, the qualifier set.
                res.copyFrom(internalParameterId);
                res.setLocation(internalLocationId.getLocation());

                // qualifierSets
                if (internalLocationId.getQualifierSet() != null) {
                    assert res.getQualifierSet() == null;
                    res.setQualifierSet(internalLocationId.getQualifierSet());
                }
                // When neither mapping gave a qualifier set, one is derived from the external
                // qualifier ids against all region qualifiers.
                if (res.getQualifierSet() == null) {
                    res.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers));
                }

                // ensemble
                if (res.getEnsembleId() == null) res.setEnsembleId(externalId.getEnsembleId());
                // Unset ensemble values are filled from the external id, with -1 as the unset
                // member index.
                if (res.getEnsembleMemberIndex() == -1) res.setEnsembleMemberIndex(externalId.getEnsembleMemberIndex());
            }
        }

        if (!result.isEmpty() && log.isDebugEnabled()) {
            log.debug(externalId + " was mapped to " + result +
                    " by using compact id mapping");
        }
    }

    /**
     * With a parameter map, the lookup goes through IdMapUtils.toInternal with a scratch
     * ExternalId from the parameter slot. Without one, an external id lacking a parameter gives
     * one blank internal id. A parameter id unknown in the region gives null, which leaves the
     * whole toInternal result empty.
     */
    private InternalIds toInternalParameterIds(final ExternalId externalId) {
        if (toInternalParameterIdMap != null) {
            ExternalId buffer = getExternalIdBuffer(PAR_BUFFER).add();
            return IdMapUtils.toInternal(toInternalParameterIdMap, externalId, buffer, IdMapUtils.IgnoreParLoc.LOC);
        }

        if (externalId.getParameterId() == null) {
            InternalIds res = getInternalIdBuffer(PAR_BUFFER);
            // A blank InternalId lets the location side alone decide the result.
            res.add();
            return res;
        }

        Parameter parameter = allParameters.get(externalId.getParameterId());
        if (parameter == null) {
            return null;
        }
        InternalIds res = getInternalIdBuffer(PAR_BUFFER);
        InternalId internalId = res.add();
        internalId.setParameter(parameter);

        return res;
    }

    /**
     * Mirror of toInternalParameterIds for the location part, using the location slot and
     * IgnoreParLoc.PAR.
     */
    private InternalIds toInternalLocationIds(final ExternalId externalId) {

        if (toInternalLocationIdMap != null) {
            ExternalId buffer = getExternalIdBuffer(LOC_BUFFER).add();
            return IdMapUtils.toInternal(toInternalLocationIdMap, externalId, buffer, IdMapUtils.IgnoreParLoc.PAR);
        }

        if (externalId.getLocationId() == null) {
            InternalIds res = getInternalIdBuffer(LOC_BUFFER);
            res.add();
            return res;
        }

        // Without a location map, locations are matched by equal id against all region locations;
        // an unknown id gives null and ends the mapping.
        Location location = allLocations.get(externalId.getLocationId());
        if (location == null) {
            return null;
        }
        InternalIds res = getInternalIdBuffer(LOC_BUFFER);
        InternalId internalId = res.add();
        internalId.setLocation(location);

        return res;
    }


    /**
     * For each mapped location whose external id differs from its own id, writes that external id
     * into a text attribute named DBF_EXPORT_ plus the descriptor id, adding the attribute
     * definition if absent. When a location has several external ids, only the first one is used.
     * Does nothing without location mappings.
     */
    public void createDbfExportColumns() {
        if (toExternalLocationIdMap == null) return;
        LocationAttributeDef attributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_" + descriptor.getId(), LocationAttributeDef.Type.TEXT);
        for (Map.Entry<InternalId, ExternalIds> entry : toExternalLocationIdMap.entrySet()) {
            InternalId internalId = entry.getKey();
            ExternalId externalId = entry.getValue().get(0);
            // Locations mapped to an equal external id get no attribute value.
            if (internalId.getLocation().idEquals(externalId.getLocationId())) continue;
            Location location = internalId.getLocation();
            location.getAttributes().setText(attributeDef, externalId.getLocationId());
        }
    }

    /**
     * Per-thread scratch lists with two slots each, one for the parameter side and one for the
     * location side. They are instance fields, so each map keeps its own buffers per thread, and
     * lookups on different threads never share a list.
     */
    ThreadLocal<InternalIds[]> internalIdThreadLocal = new ThreadLocal<InternalIds[]>();
    ThreadLocal<ExternalIds[]> externalIdThreadLocal = new ThreadLocal<ExternalIds[]>();

    /**
     * Returns the slot's list cleared, creating the array and the list on a thread's first call.
     * Any list returned earlier from the same slot is emptied, so a caller must be done with it
     * before asking again.
     */
    private InternalIds getInternalIdBuffer(int index) {
        InternalIds[] array = internalIdThreadLocal.get();
        if (array == null) {
            array = new InternalIds[2];
            internalIdThreadLocal.set(array);
        }
        InternalIds res = array[index];
        if (res != null) {
            res.clear();
            return res;
        }
        res = new InternalIds();
        array[index] = res;
        return res;
    }

    /**
     * Same reuse scheme as getInternalIdBuffer, for external id lists.
     */
    private ExternalIds getExternalIdBuffer(int index) {
        ExternalIds[] array = externalIdThreadLocal.get();
        if (array == null) {
            array = new ExternalIds[2];
            externalIdThreadLocal.set(array);
        }
        ExternalIds res = array[index];
        if (res != null) {
            res.clear();
            return res;
        }
        res = new ExternalIds();
        array[index] = res;
        return res;
    }
}
