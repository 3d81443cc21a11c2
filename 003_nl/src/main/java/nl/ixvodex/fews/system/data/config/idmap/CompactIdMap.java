/*
 * Builds a two-way id map from a parsed compact id-map configuration and converts ids between
 * internal region objects and external strings. createFromCastor turns parameter entries, location
 * entries (explicit, star-pattern and attribute-function forms) and qualifier-function entries
 * into ordered sets of internal/external pairs. Configuration errors go through an ErrorLog lambda
 * that keeps the first message and logs the rest, and the build throws a ValidationException at
 * the end if any error occurred. The private constructor expands each pair set into a forward and
 * a reverse lookup map. toExternal and toInternal resolve the parameter and location parts
 * separately, apply the fallback flags, and combine the parts as a cross product into a result
 * supplied by the caller, using per-thread scratch buffers.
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
import nl.ixvodex.fews.castor.ParameterIdFunctionMapComplexType;
import nl.ixvodex.fews.castor.ParameterIdMapComplexType;
import nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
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
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Immutable after construction. Each of the six lookup maps is either null, when its configuration
 * section is absent, or non-empty. Instances are built only through createFromCastor, so the
 * constructor always receives sets and maps that have already been validated.
 */
public final class CompactIdMap implements IdMap {

  private static final Logger log = Logger.getLogger(CompactIdMap.class);
  /**
   * Base figure for getMemorySize, which adds the sizes of the four id lookup maps to it.
   */
  public static final long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(CompactIdMap.class);

  private final IdMapDescriptor descriptor;

  /**
   * Parameter pairs keyed by internal id. The value type lets one internal id map to several
   * external ids. Null when the configuration has no parameter entries, and the conversion helpers
   * then use the one-to-one fallback directly.
   */
  private final Map<InternalId, ExternalIds> toExternalParameterIdMap;
  /**
   * Reverse of the parameter map, keyed by external id. It is built from the same pair set by
   * IdMapUtils.buildMaps, so it is null exactly when the forward map is null.
   */
  private final Map<ExternalId, InternalIds> toInternalParameterIdMap;
  /**
   * Filled only from qualifier-function entries. Null when none are configured, and
   * getQualifierFunctionMapping uses that null to mean that no qualifier function mapping applies.
   */
  private final Map<Qualifier, String> toExternalQualifierIdMap;
  /**
   * Reverse of the qualifier function map. For each external qualifier string, the first qualifier
   * that produced it wins.
   */
  private final Map<String, Qualifier> toInternalQualifierIdMap;
  /**
   * Location pairs from all three kinds of location entry. Null when the configuration has no
   * location entries.
   */
  private final Map<InternalId, ExternalIds> toExternalLocationIdMap;
  private final Map<ExternalId, InternalIds> toInternalLocationIdMap;

  /**
   * Catalogs used by toInternal to look up external ids one-to-one. They also create temporary
   * parameters or locations when an id is unknown and the temporary flag is set.
   */
  private final RegionParameters allParameters;
  private final RegionLocations allLocations;
  private final RegionQualifiers allQualifiers;
  /**
   * When a configured parameter or location map has no entry for an id, true lets the id fall
   * through to an identity mapping. False makes the whole conversion produce nothing.
   */
  private final boolean enableOneToOneMapping;
  /**
   * In toInternal, an external parameter or location id unknown to the region catalogs yields a
   * temporary object instead of an empty result.
   */
  private final boolean addTemporaryForMissingLocationAndParameters;
  private final ConfigFile configFile;

  // -------------------------------------------------------------------------
  // creation (static)
  // -------------------------------------------------------------------------

  static IdMap createFromCastor(final IdMapDescriptor descriptor, final CompactIdMapSequence castor, final RegionConfig regionConfig, boolean enableOneToOneMapping, boolean addTemporaryForMissingLocationAndParameters, long time, final ConfigFile configFile) throws ValidationException {
    // All three arguments are dereferenced below, so they are checked up front rather than failing
    // later inside the builders.
    if (descriptor == null)
      throw new IllegalArgumentException("descriptor == null");
    if (castor == null)
      throw new IllegalArgumentException("castor == null");
    if (regionConfig == null)
      throw new IllegalArgumentException("regionConfig == null");
    // A one-element array lets the lambda record the first message. That first message is held
    // back and becomes the exception text, while every later error is logged at once. Example: two
    // unknown parameter ids A and B log only B, then throw with A.
    final String[] firstError = new String[1];
    ErrorLog errorLog = msg -> {
      if (firstError[0] == null)
        firstError[0] = msg;
      else
        log.error("Config.Error: " + msg + "\n" + configFile);
    };

    // Each builder below resolves its ids against these region catalogs. The same catalogs are
    // passed to the instance for the one-to-one fallback.
    RegionParameters parameters = regionConfig.getParameters();
    RegionQualifiers qualifiers = regionConfig.getQualifiers();
    RegionLocations locations = regionConfig.getLocations();

    // Parameters are built first because the location builders must know whether any parameter
    // pair carries qualifiers.
    Set<CompoundKey<InternalId,ExternalId>> toExternalParameterIdMap = createParametersMap(descriptor, castor, configFile, errorLog, parameters, qualifiers);

    // A null parameter set means no parameter entries, so location entries may carry qualifiers
    // freely.
    boolean parameterMapContainsQualifiers = toExternalParameterIdMap != null && parameterMapContainsQualifiers(toExternalParameterIdMap);
    Set<CompoundKey<InternalId,ExternalId>> toExternalLocationIdMap = createLocationMap(descriptor, castor, regionConfig, time, configFile, errorLog, qualifiers, parameterMapContainsQualifiers, locations);

    final Map<String, Qualifier> toInternalQualifierIdMap;
    final Map<Qualifier, String> toExternalQualifierIdMap;
    // Qualifier maps exist only when qualifier functions are configured. Both maps stay null
    // together, which the constructor asserts.
    if (castor.getQualifierIdFunctionCount() == 0) {
      toInternalQualifierIdMap = null;
      toExternalQualifierIdMap = null;
    } else {
      toInternalQualifierIdMap = new HashMap<>();
      toExternalQualifierIdMap = new HashMap<>();
      createQualifierMap(descriptor, castor, configFile, errorLog, qualifiers, toInternalQualifierIdMap, toExternalQualifierIdMap);
    }
    // Building does not stop at the first error, so every faulty entry is reported once. The map
    // is rejected only after all sections have been processed.
    if (firstError[0] != null)
      throw new ValidationException(firstError[0] + "\n" + configFile);

    return new CompactIdMap(descriptor, toExternalParameterIdMap, toExternalLocationIdMap, toExternalQualifierIdMap, toInternalQualifierIdMap, parameters, locations, qualifiers, enableOneToOneMapping, addTemporaryForMissingLocationAndParameters, configFile);
  }

  private static void createQualifierMap(final IdMapDescriptor descriptor, final CompactIdMapSequence castor, final ConfigFile configFile, final ErrorLog errorLog, RegionQualifiers qualifiers, final Map<String, Qualifier> toInternalQualifierIdMap, final Map<Qualifier, String> toExternalQualifierIdMap) {
    // Functions are applied in configuration order and their results are merged with putIfAbsent.
    // For a given qualifier or external string, an earlier function therefore takes precedence
    // over a later one.
    int n = castor.getQualifierIdFunctionCount();
    for (int i = 0; i < n; i++) {
      createQualifierFunctionMapFromCastor(qualifiers,
              castor.getQualifierIdFunction(i),
              descriptor,
              configFile,
              errorLog,
              toExternalQualifierIdMap,
              toInternalQualifierIdMap);
    }
  }

  private static Set<CompoundKey<InternalId, ExternalId>> createLocationMap(final IdMapDescriptor descriptor, final CompactIdMapSequence castor, final RegionConfig regionConfig, final long time, final ConfigFile configFile, final ErrorLog errorLog, final RegionQualifiers qualifiers, final boolean parameterMapContainsQualifiers, final RegionLocations locations) {
    // Returns null rather than an empty set when the section is absent. The constructor treats
    // null as "no location map".
    if (castor.getCompactIdMapSequenceChoice2Count() == 0) return null;
    LocationSets locationSets = regionConfig.getLocationSets();
    // A LinkedHashSet keeps configuration order and rejects a pair equal to one already added. The
    // entry builders use this to detect duplicates.
    Set<CompoundKey<InternalId,ExternalId>>  res = new LinkedHashSet<>(100);
    int n = castor.getCompactIdMapSequenceChoice2Count();
    for (int i = 0; i < n; i++) {
      CompactIdMapSequenceChoice2Item choice = castor.getCompactIdMapSequenceChoice2(i).getCompactIdMapSequenceChoice2Item();
      // A choice item holding neither a location nor a pattern is treated as a function entry.
      if (choice.getLocation() != null)
        createLocationMapFromCastor(locations,
                qualifiers,
                choice.getLocation(),
                parameterMapContainsQualifiers,
                descriptor,
                configFile,
                errorLog,
                res);
      else if (choice.getLocationIdPattern() != null)
        createLocationPatternMapFromCastor(
                locationSets,
                qualifiers,
                choice.getLocationIdPattern(),
                parameterMapContainsQualifiers,
                descriptor,
                configFile,
                errorLog,
                res);
      else
        createLocationFunctionMapFromCastor(
                locationSets,
                qualifiers,
                choice.getLocationIdFunction(),
                parameterMapContainsQualifiers,
                descriptor,
                configFile,
                errorLog,
                res,
                time);
    }
    return res;
  }

  private static Set<CompoundKey<InternalId, ExternalId>> createParametersMap(final IdMapDescriptor descriptor, final CompactIdMapSequence castor, final ConfigFile configFile, final ErrorLog errorLog, final RegionParameters parameters, final RegionQualifiers qualifiers) {
    if (castor.getCompactIdMapSequenceChoiceCount() == 0) return null;
    // Initial capacity is the entry count. Function entries can add one pair per region parameter,
    // so the set may still grow.
    Set<CompoundKey<InternalId,ExternalId>> res = new LinkedHashSet<>(castor.getCompactIdMapSequenceChoiceCount());
    int n = castor.getCompactIdMapSequenceChoiceCount();
    for (int i = 0; i < n; i++) {
      CompactIdMapSequenceChoiceItem choice = castor.getCompactIdMapSequenceChoice(i).getCompactIdMapSequenceChoiceItem();
      // Each item is either an explicit parameter pair or a parameter-id function that is
      // evaluated over all region parameters.
      if (choice.getParameter() != null)
        createParameterMapFromCastor(choice.getParameter(), configFile, parameters, qualifiers, errorLog, res);
      else
        createParameterFunctionMapFromCastor(parameters, qualifiers,
                choice.getParameterIdFunction(),
                descriptor,
                configFile,
                errorLog,
                res);
    }
    return res;
  }

  /**
   * True as soon as any pair has an internal qualifier set or at least one external qualifier, on
   * either side. An empty set returns false.
   */
  private static boolean parameterMapContainsQualifiers(final Set<CompoundKey<InternalId, ExternalId>> toExternalParameterIdMap) {
    for (CompoundKey<InternalId, ExternalId> compoundKey : toExternalParameterIdMap) {
      if (compoundKey.getKey0().getQualifierSet() != null) return true;
      if (compoundKey.getKey1().getQualifierCount() > 0) return true;
    }
    return false;
  }

  /**
   * Adds one explicit parameter pair. An unknown internal parameter is reported as an error and
   * the entry is skipped.
   */
  private static void createParameterMapFromCastor(final ParameterIdMapComplexType castor, final ConfigFile configFile, final RegionParameters parameters, final RegionQualifiers qualifiers, final ErrorLog errorLog, final Set<CompoundKey<InternalId,ExternalId>> parameterMaps) {
    final InternalId internalId = new InternalId();
    final String parId = castor.getInternal();
    final Parameter parameter = parameters.get(parId);
    if (parameter == null) {
      errorLog.log("Parameter not exist;" + parId);
      return;
    }
    // Collects the five internal qualifier slots into one QualifierSet. Lookup problems are
    // reported through the same errorLog.
    final QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers,
            errorLog,
            new String[]{castor.getInternalQualifier(),
                    castor.getInternalQualifier1(),
                    castor.getInternalQualifier2(),
                    castor.getInternalQualifier3(),
                    castor.getInternalQualifier4()});

    internalId.setParameter(parameter);
    internalId.setQualifierSet(qualifierSet);

    // Ensemble settings travel with the pair, so toExternal and toInternal copy them onto results
    // when the target side has none.
    internalId.setEnsembleId(castor.getInternalEnsemble());
    boolean hasInternalEnsembleMemberIndex = castor.hasInternalEnsembleMemberIndex();
    String internalEnsembleMemberId = castor.getInternalEnsembleMemberId();
    // Setting both the index and the id is reported, but the index still wins below. Example:
    // index 3 with id "m" logs an error and stores member id "3".
    if (hasInternalEnsembleMemberIndex && internalEnsembleMemberId != null)
      errorLog.log("Don't configure both the internalEnsembleMemberIndex and the internalEnsembleMemberId");
    if (hasInternalEnsembleMemberIndex)
      internalId.setEnsembleMemberId(Integer.toString(castor.getInternalEnsembleMemberIndex()));
    else if(internalEnsembleMemberId != null)
      internalId.setEnsembleMemberId(internalEnsembleMemberId);

    // The external side mirrors the internal one: a parameter id, up to five qualifier slots, and
    // an ensemble id and member id.
    final ExternalId externalId = new ExternalId();
    externalId.setParameterId(castor.getExternal());
    externalId.addQualifierId(castor.getExternalQualifier());
    externalId.addQualifierId(castor.getExternalQualifier1());
    externalId.addQualifierId(castor.getExternalQualifier2());
    externalId.addQualifierId(castor.getExternalQualifier3());
    externalId.addQualifierId(castor.getExternalQualifier4());
    externalId.setEnsembleId(castor.getExternalEnsemble());
    boolean hasExternalEnsembleMemberIndex = castor.hasExternalEnsembleMemberIndex();
    String externalEnsembleMemberId = castor.getExternalEnsembleMemberId();
    if (hasExternalEnsembleMemberIndex && externalEnsembleMemberId != null)
      errorLog.log("Don't configure both the externalEnsembleMemberIndex and the externalEnsembleMemberId");
    if (hasExternalEnsembleMemberIndex)
      externalId.setEnsembleMemberId(Integer.toString(castor.getExternalEnsembleMemberIndex()));
    else if (externalEnsembleMemberId != null)
      externalId.setEnsembleMemberId(externalEnsembleMemberId);

    // A duplicate pair is only a warning, not a configuration error. The set keeps the first copy.
    final boolean successful = parameterMaps.add(new CompoundKey<InternalId,ExternalId>(internalId, externalId));
    if (successful) return;
    log.warn("Config.Warn: Parameter mapping  listed twice. internal:" + castor.getInternal()
                            + ", ensemble member: " + castor.getInternalEnsemble() + ": " + castor.getInternalEnsembleMemberIndex()
                            + ", external: " + castor.getExternal()
                            + ", external qualifier: " + castor.getExternalQualifier()
                            + " \n" + configFile);
  }

  /**
   * Adds one explicit location pair. An unknown internal location is reported as an error and the
   * entry is skipped.
   */
  private static void createLocationMapFromCastor(final RegionLocations locations, final RegionQualifiers qualifiers, final LocationIdMapComplexType castor, final boolean parameterMapContainsQualifiers, final IdMapDescriptor descriptor, final ConfigFile configFile, final ErrorLog errorLog, final Set<CompoundKey<InternalId,ExternalId>> set) {
    String internalLocationId = castor.getInternal();
    Location location = locations.get(internalLocationId);
    if (location == null) {
      errorLog.log("None existing internal location id " + internalLocationId + " specified in " + descriptor);
      return;
    }

    QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers,
                                                           errorLog,
                                                           new String[]{castor.getInternalQualifier(),
                                                           castor.getInternalQualifier1(),
                                                           castor.getInternalQualifier2(),
                                                           castor.getInternalQualifier3(),
                                                           castor.getInternalQualifier4()});
    // Qualifiers may be configured on the parameter side or the location side, not both. When
    // parameters have them, the location's internal qualifiers are reported and dropped so the
    // pair is still built.
    if (parameterMapContainsQualifiers && qualifierSet != null) {
      errorLog.log("Don not configure qualifiers for locations and parameters");
      qualifierSet = null;
    }
    // External location qualifiers in the same situation are only reported here. They are left out
    // of the external id by the branch below.
    if (parameterMapContainsQualifiers && (castor.getExternalQualifier() != null
            || castor.getExternalQualifier1() != null
            || castor.getExternalQualifier2() != null
            || castor.getExternalQualifier3() != null
            || castor.getExternalQualifier4() != null ))
      errorLog.log("Don not configure qualifiers for locations and parameters");

    InternalId internalId = new InternalId();
    internalId.setLocation(location);
    internalId.setQualifierSet(qualifierSet);

    ExternalId externalId = new ExternalId();
    externalId.setLocationId(castor.getExternal());
    // External location qualifiers are added only when parameters carry none. toExternal relies on
    // this when it asserts that parameter and location qualifiers never combine.
    if (!parameterMapContainsQualifiers) {
      externalId.addQualifierId(castor.getExternalQualifier());
      externalId.addQualifierId(castor.getExternalQualifier1());
      externalId.addQualifierId(castor.getExternalQualifier2());
      externalId.addQualifierId(castor.getExternalQualifier3());
      externalId.addQualifierId(castor.getExternalQualifier4());
    }
    // As with parameters, a duplicate location pair only produces a warning.
    boolean successful = set.add(new CompoundKey<InternalId,ExternalId>(internalId, externalId));

    if (successful) return;
    log.warn("Config.Warn: Location mapping listed twice in id map " + descriptor
      + " : internal: " + internalLocationId
      + ", external: " + castor.getExternal() + "\n" + configFile);
  }

  /**
   * Maps every location of a location set whose id matches the internal star pattern. The text
   * matched by the star is substituted into the external pattern. Example: internal "H-*" and
   * external "EXT*_x" map location "H-12" to "EXT12_x" and skip "Q-1".
   */
  private static void createLocationPatternMapFromCastor(final LocationSets locationSets, final RegionQualifiers qualifiers, final LocationIdPatternMapComplexType castor, final boolean parameterMapContainsQualifiers, final IdMapDescriptor descriptor, final ConfigFile configFile, final ErrorLog errorLog, final Set<CompoundKey<InternalId, ExternalId>> set) {
    String locationSetId = castor.getInternalLocationSet();
    LocationSet locationSet = locationSets.get(locationSetId);
    if (locationSet == null) {
      errorLog.log("Location set  \"" + locationSetId + "\" not found");
      return;
    }

    String internalPattern = castor.getInternalLocationPattern();
    // The pattern must contain exactly one star. A pattern with no star or with two stars is
    // reported and the whole entry is skipped.
    if (CharArrayUtils.count(internalPattern.toCharArray(), '*') != 1) {
      errorLog.log("Use exactly one * in the internal location id pattern '" + internalPattern + "' in id map " + descriptor + '\n' + configFile);
      return;
    }
    // Splits the pattern into the text before and after the star. Both parts are used below to
    // filter location ids and strip them down to the core.
    String internalPrefix = TextUtils.leftFrom(internalPattern, '*');
    String internalPostfix = TextUtils.rightFrom(internalPattern, '*');

    QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers,
                                                           errorLog,
                                                           new String[]{castor.getInternalQualifier(),
                                                           castor.getInternalQualifier1(),
                                                           castor.getInternalQualifier2(),
                                                           castor.getInternalQualifier3(),
                                                           castor.getInternalQualifier4()});
    if (parameterMapContainsQualifiers && qualifierSet != null) {
      errorLog.log("Don not configure qualifiers for locations and parameters");
      qualifierSet = null;
    }
    if (parameterMapContainsQualifiers && (
            castor.getExternalQualifier() != null
            || castor.getExternalQualifier1() != null
            || castor.getExternalQualifier2() != null
            || castor.getExternalQualifier3() != null
            || castor.getExternalQualifier4() != null
    ))
      errorLog.log("Don not configure qualifiers for locations and parameters");

    String externalPattern = castor.getExternalLocationPattern();
    // The external pattern is checked after the qualifier checks, so one entry can report a
    // qualifier error and a pattern error together.
    if (CharArrayUtils.count(externalPattern.toCharArray(), '*') != 1) {
      errorLog.log("Use exactly one * in the external location id pattern '" + externalPattern + "' in id map " + descriptor + '\n' + configFile);
      return;
    }
    String externalPrefix = TextUtils.leftFrom(externalPattern, '*');
    String externalPostfix = TextUtils.rightFrom(externalPattern, '*');

    // Locations are visited in location-set order, which fixes their order in the pair set and in
    // the maps built from it.
    for (int i = 0, n = locationSet.size(); i < n; i++) {
      final Location location = locationSet.get(i);
      String id = location.getId();
      // An empty prefix or postfix accepts every id on that side. Example: with the pattern
      // "*_raw", only ids ending in "_raw" pass.
      if (!internalPrefix.isEmpty() && !id.startsWith(internalPrefix)) continue;
      if (!internalPostfix.isEmpty() && !id.endsWith(internalPostfix)) continue;
      // Cuts the prefix and postfix away. Example: "H-12" with prefix "H-" and empty postfix gives
      // core "12".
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
      boolean successful = set.add(new CompoundKey<>(internalId, externalId));

      // A duplicate pair is warned about and the loop moves on to the next location.
      if (successful) continue;
      log.warn("Config.Warn: Location mapping listed twice in id map " + descriptor
              + " : internal: " + id
              + ", external: " + externalId + '\n' + configFile);
    }
  }

  /**
   * Maps every location of a location set to the external id produced by an attribute text
   * function. The function is evaluated for each location at the given time, so time-dependent
   * attributes can give different ids for different build times.
   */
  private static void createLocationFunctionMapFromCastor(final LocationSets locationSets, final RegionQualifiers qualifiers, final LocationIdFunctionMapComplexType castor, final boolean parameterMapContainsQualifiers, final IdMapDescriptor descriptor, final ConfigFile configFile, final ErrorLog errorLog, final Set<CompoundKey<InternalId, ExternalId>> set, final long time) {
    String locationSetId = castor.getInternalLocationSet();
    LocationSet locationSet = locationSets.get(locationSetId);
    if (locationSet == null) {
      errorLog.log("Location set " + locationSetId + " not found");
      return;
    }

    QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers,
                                                           errorLog,
                                                           new String[]{castor.getInternalQualifier(),
                                                           castor.getInternalQualifier1(),
                                                           castor.getInternalQualifier2(),
                                                           castor.getInternalQualifier3(),
                                                           castor.getInternalQualifier4()});
    if (parameterMapContainsQualifiers && qualifierSet != null) {
      errorLog.log("Don not configure qualifiers for locations and parameters");
      qualifierSet = null;
    }
    if (parameterMapContainsQualifiers && (
            castor.getExternalQualifierFunction() != null
                    || castor.getExternalQualifierFunction1() != null
                    || castor.getExternalQualifierFunction2() != null
                    || castor.getExternalQualifierFunction3() != null
                    || castor.getExternalQualifierFunction4() != null
    ))
      errorLog.log("Don not configure qualifiers for locations and parameters");

    // When the location function reports an error, the entry adds no pairs. Nothing is passed to
    // errorLog from this branch, so this alone does not make the build throw.
    TextAttributeFunction function = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalLocationFunction(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    if (function.isError()) return;
    // All five qualifier functions are built without a check on whether their expressions are set.
    // Their texts are read only when the parameter map carries no qualifiers.
    TextAttributeFunction qualifierFunction = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    TextAttributeFunction qualifierFunction1 = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction1(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    TextAttributeFunction qualifierFunction2 = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction2(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    TextAttributeFunction qualifierFunction3 = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction3(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    TextAttributeFunction qualifierFunction4 = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction4(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());

    for (int i = 0, n = locationSet.size(); i < n; i++) {
      final Location location = locationSet.get(i);
      String externalLocationId = function.getText(location, time);
      // A null, empty or whitespace-only external id is a configuration error for that location.
      // The remaining locations in the set are still processed.
      if (TextUtils.trimToNull(externalLocationId) == null) {
        errorLog.log("Function " + function + " not available for location " + location.getId()
                     + " in location set " + locationSet.getId() + '\n'
                     + "remove location from location set or complete missing attribute value");
        continue;
      }

      InternalId internalId = new InternalId();
      internalId.setLocation(location);
      internalId.setQualifierSet(qualifierSet);

      // The qualifier function texts are added to the external id in slot order, so slot positions
      // stay aligned with the explicit entry form.
      ExternalId externalId = new ExternalId();
      externalId.setLocationId(externalLocationId);
      if (!parameterMapContainsQualifiers) {
        externalId.addQualifierId(qualifierFunction.getText(location, time));
        externalId.addQualifierId(qualifierFunction1.getText(location, time));
        externalId.addQualifierId(qualifierFunction2.getText(location, time));
        externalId.addQualifierId(qualifierFunction3.getText(location, time));
        externalId.addQualifierId(qualifierFunction4.getText(location, time));
      }
         // The result of add is not checked, so a repeated pair is dropped by the set without a
         // warning.
         set.add(new CompoundKey<InternalId,ExternalId>(internalId, externalId));
    }
  }

  /**
   * Evaluates the parameter function for every region parameter. Parameters that yield a blank id
   * are skipped silently, unlike blank results in location functions, which are reported as
   * errors.
   */
  private static void createParameterFunctionMapFromCastor(final Parameters parameters, final RegionQualifiers qualifiers, final ParameterIdFunctionMapComplexType castor, final IdMapDescriptor descriptor, final ConfigFile configFile, final ErrorLog errorLog, final Set<CompoundKey<InternalId, ExternalId>> set) {
    QualifierSet qualifierSet = IdMapUtils.getQualifierSet(qualifiers,
                                                           errorLog,
                                                           new String[]{castor.getInternalQualifier(),
                                                           castor.getInternalQualifier1(),
                                                           castor.getInternalQualifier2(),
                                                           castor.getInternalQualifier3(),
                                                           castor.getInternalQualifier4()});
    TextAttributeFunction function = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalParameterFunction(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    // A parameter function that reports an error contributes no pairs. Nothing is passed to
    // errorLog from this branch.
    if (function.isError()) return;

    TextAttributeFunction qualifierFunction = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    TextAttributeFunction qualifierFunction1 = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction1(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    TextAttributeFunction qualifierFunction2 = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction2(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    TextAttributeFunction qualifierFunction3 = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction3(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());
    TextAttributeFunction qualifierFunction4 = new TextAttributeFunction(TaskRunDescriptor.NONE,
                                                               castor.getExternalQualifierFunction4(),
                                                               configFile,
                                                               "id map %1$s", descriptor.getId());

    for (int i = 0, n = parameters.size(); i < n; i++) {
      final Parameter parameter = parameters.get(i);
      String externalParameterId = function.getText(parameter);
      // A blank result means the parameter is simply not part of this mapping.
      if (TextUtils.trimToNull(externalParameterId) == null) continue;

      final InternalId internalId = new InternalId();
      internalId.setParameter(parameter);
      internalId.setQualifierSet(qualifierSet);

      final ExternalId externalId = new ExternalId();
      externalId.setParameterId(externalParameterId);
      // Qualifier function texts go into all five external slots in order. The internal qualifier
      // set is the same for every parameter produced by this entry.
      externalId.addQualifierId(qualifierFunction.getText(parameter));
      externalId.addQualifierId(qualifierFunction1.getText(parameter));
      externalId.addQualifierId(qualifierFunction2.getText(parameter));
      externalId.addQualifierId(qualifierFunction3.getText(parameter));
      externalId.addQualifierId(qualifierFunction4.getText(parameter));

      set.add(new CompoundKey<InternalId,ExternalId>(internalId, externalId));
    }
  }

  /**
   * Fills both qualifier maps from one function evaluated for every region qualifier. Blank
   * results are skipped, and the first mapping in each direction wins. Example: if q1 and q2 both
   * give "X", both map forward to "X", but "X" maps back only to q1.
   */
  private static void createQualifierFunctionMapFromCastor(final RegionQualifiers qualifiers, final QualifierIdFunctionMapComplexType castor, final IdMapDescriptor descriptor, final ConfigFile configFile, final ErrorLog errorLog, final Map<Qualifier, String> toExternalQualifierIdMap, final Map<String, Qualifier> toInternalQualifierIdMap) {
    // A function that cannot be built is skipped without an errorLog entry.
    final TextAttributeFunction function = new TextAttributeFunction(TaskRunDescriptor.NONE, castor.getExternalQualifierFunction(), configFile, "id map %1$s", descriptor.getId());
    if (function.isError()) return;
    for (int i = 0, n = qualifiers.size(); i < n; i++) {
      final Qualifier qualifier = qualifiers.get(i);
      final String externalQualifierId = function.getText(qualifier);
      if (TextUtils.trimToNull(externalQualifierId) == null)
        continue;
      // putIfAbsent returns the value already present, if any. A clash is only logged at debug
      // level and the existing entry stays.
      final String existingExternalId = CollectionUtils.putIfAbsent(toExternalQualifierIdMap, qualifier, externalQualifierId);
      if (existingExternalId != null)
        log.debug("Duplicate internal qualifier " + qualifier + " for external qualifiers " + externalQualifierId + " and " + existingExternalId + " for function " + function + '\n' + configFile);
      final Qualifier existingQualifier = CollectionUtils.putIfAbsent(toInternalQualifierIdMap, externalQualifierId, qualifier);
      if (existingQualifier != null)
        log.debug("Duplicate external qualifier " + externalQualifierId + " for internal qualifiers " + qualifier + " and " + existingQualifier + " for function " + function + '\n' + configFile);
    }
  }

  // -------------------------------------------------------------------------
  // constructor
  // -------------------------------------------------------------------------

  private CompactIdMap(final IdMapDescriptor descriptor, final Set<CompoundKey<InternalId, ExternalId>> parameterIdMap, final Set<CompoundKey<InternalId, ExternalId>> locationIdMap, final Map<Qualifier, String> toExternalQualifierIdMap, final Map<String, Qualifier> toInternalQualifierIdMap, final RegionParameters allParameters, final RegionLocations allLocations, final RegionQualifiers allQualifiers, final boolean enableOneToOneMapping, boolean addTemporaryForMissingLocationAndParameters, final ConfigFile configFile) {
    // Checked again here even though createFromCastor already checks it, because the constructor
    // can be reached only through that method but also reads the descriptor below.
    if (descriptor == null)
      throw new NullPointerException("argument descriptor");
    // The builders return null instead of an empty set or map, so each collection is either absent
    // or non-empty. The two qualifier maps are always both present or both absent.
    assert parameterIdMap == null || !parameterIdMap.isEmpty();
    assert locationIdMap == null || !locationIdMap.isEmpty();
    assert toExternalQualifierIdMap == null || !toExternalQualifierIdMap.isEmpty();
    assert toInternalQualifierIdMap == null || !toInternalQualifierIdMap.isEmpty();
    assert toInternalQualifierIdMap == null == (toExternalQualifierIdMap == null);

    this.descriptor = descriptor;
    this.allLocations = allLocations;
    this.allParameters = allParameters;
    this.allQualifiers = allQualifiers;
    this.enableOneToOneMapping = enableOneToOneMapping;
    this.addTemporaryForMissingLocationAndParameters = addTemporaryForMissingLocationAndParameters;

    if (locationIdMap == null) {
      this.toExternalLocationIdMap = null;
      this.toInternalLocationIdMap = null;
    } else {
      // Capacity is ceil(size / 0.75), so a HashMap with the default 0.75 load factor never
      // resizes while it is filled. Example: 30 pairs give capacity 40.
      this.toExternalLocationIdMap = new HashMap<>(MathUtils.ceil(locationIdMap.size() / 0.75));
      this.toInternalLocationIdMap = new HashMap<>(MathUtils.ceil(locationIdMap.size() / 0.75));
      // Spreads each pair into both maps, keyed by the internal and the external side. The value
      // types hold several ids, so one id can map to many on the other side.
      IdMapUtils.buildMaps(locationIdMap, this.toExternalLocationIdMap, this.toInternalLocationIdMap);
    }

    if (parameterIdMap == null) {
      this.toExternalParameterIdMap = null;
      this.toInternalParameterIdMap = null;
    } else {
      this.toExternalParameterIdMap = new HashMap<>(MathUtils.ceil(parameterIdMap.size() / 0.75));
      this.toInternalParameterIdMap = new HashMap<>(MathUtils.ceil(parameterIdMap.size() / 0.75));
      IdMapUtils.buildMaps(parameterIdMap, this.toExternalParameterIdMap, this.toInternalParameterIdMap);
    }

    // The qualifier maps are stored as they were built. No further reference to them is kept in
    // createFromCastor.
    this.toExternalQualifierIdMap = toExternalQualifierIdMap;
    this.toInternalQualifierIdMap = toInternalQualifierIdMap;

    this.configFile = configFile;
  }

  // -------------------------------------------------------------------------
  // IdMap implementation
  // -------------------------------------------------------------------------

  @Override
  public IdMapDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public ConfigFile getConfigFile() {
    return configFile;
  }

  /**
   * Clears the result first; an empty result means the internal id has no external counterpart.
   * One result entry is produced per external parameter and location id combination.
   */
  public void toExternal(final InternalId internalId, final ExternalIds result) {
    if (internalId == null) throw new IllegalArgumentException("internalId == null");
    if (result == null) throw new IllegalArgumentException("result == null");
    // The buffers belong to the calling thread. The helpers below may return these buffer objects
    // themselves, so their contents are copied into the result before this thread's next
    // conversion.
    result.clear();
    Buffers buffers = THREAD_LOCAL.get();

    // Null has two meanings: no qualifier functions are configured, or some qualifier in the set
    // has no external string. The next line separates the two by checking the map.
    final String[] qualifierFunctionMapping = getQualifierFunctionMapping(internalId.getQualifierSet());
    if (qualifierFunctionMapping == null && toExternalQualifierIdMap != null) return;

    final ExternalIds externalParameterIds = toExternalParameterIds(internalId, buffers);
    // If the parameter side fails, there is no result, except for Parameter.NONE. In that case the
    // location ids alone are emitted.
    if (externalParameterIds == null && internalId.getParameter() != Parameter.NONE) return;
    final ExternalIds externalLocationIds = toExternalLocationIds(internalId, buffers);
    // No location mapping and no fallback means there is no result. Otherwise the loops below form
    // the cross product of both parts.
    if (externalLocationIds == null) return;
    // Locations form the outer loop. Example: two external location ids and three parameter ids
    // give six results, grouped by location.
    for (int j = 0, m = externalLocationIds.size(); j < m; j++) {
      final ExternalId externalLocationId = externalLocationIds.get(j);
      // With no parameter ids, the inner loop still runs once, so each location yields one result.
      for (int i = 0, n = externalParameterIds != null ? externalParameterIds.size() : 1; i < n; i++) {
        ExternalId res = result.add();
        if (externalParameterIds != null) {
          ExternalId externalParameterId = externalParameterIds.get(i);
          // The parameter side supplies the base, including qualifiers and ensemble fields. Only
          // the location id and any location qualifiers are taken from the location side.
          res.copyFrom(externalParameterId);
          res.setLocationId(externalLocationId.getLocationId());
          if (externalLocationId.getQualifierCount() > 0) {
            // The build step drops location qualifiers whenever parameters have any, so both sides
            // never carry qualifiers at once.
            assert externalParameterId.getQualifierCount() == 0;
            res.copyQualifiersFrom(externalLocationId);
          }
        } else {
          res.copyFrom(externalLocationId);
        }
        // If neither mapped side supplied qualifiers, they are derived from the internal id's own
        // qualifier set.
        if (res.getQualifierCount() == 0) IdMapUtils.toOneToOneExternalQualifiers(internalId, res);
        // don't overwrite external ensemble id or member id if not used
        if (res.getEnsembleId() == null) res.setEnsembleId(internalId.getEnsembleId());
        if (res.getEnsembleMemberId() == null) res.setEnsembleMemberId(internalId.getEnsembleMemberId());

        // Qualifier-function results replace whatever qualifiers were set above. For
        // QualifierSet.NONE the array is empty, so every qualifier is cleared.
        if (qualifierFunctionMapping != null) {
          res.clearQualifiers();
          for (String mapping : qualifierFunctionMapping) {
            res.addQualifierId(mapping);
          }
        } else if (res.getQualifierCount() == 1 && res.getQualifierId(0).equals("none"))
          res.clearQualifiers();
      }
    }
    // Checking the debug level first avoids building the message string when debug logging is off.
    if (!result.isEmpty() && log.isDebugEnabled())
      log.debug(internalId + " was mapped to " + result + " by using compact id mapping");
  }

  /**
   * Reverse qualifier lookup for toInternal. It returns null when no function maps exist or when
   * any external string is unknown. Example: with "a" mapped to Q1 and "b" unmapped, ["a","b"]
   * gives null and toInternal returns nothing.
   */
  private QualifierSet getQualifierFunctionMapping(final ExternalId externalId) {
    if (toInternalQualifierIdMap == null) return null;
    // An external id without qualifiers maps to the shared NONE set, not to null, so conversion
    // continues.
    if (externalId.getQualifierCount() == 0) return QualifierSet.NONE;
    Qualifier[] res = new Qualifier[externalId.getQualifierCount()];
    for (int i = 0; i < res.length; i++) {
      String externalQualifierId = externalId.getQualifierId(i);
      final Qualifier qualifier = toInternalQualifierIdMap.get(externalQualifierId);
      res[i] = qualifier;
    }
    // One unmapped string rejects the whole set rather than producing a partial qualifier set.
    if (ObjectArrayUtils.containsNull(res)) return null;
    return new QualifierSet(res);
  }

  private String[] getQualifierFunctionMapping(final QualifierSet qualifierSet) {
    if (toExternalQualifierIdMap == null) return null;
    // NONE is compared by identity, so only the shared NONE instance gives the empty array.
    if (qualifierSet == QualifierSet.NONE) return StringArrayUtils.EMPTY_ARRAY;
    String[] res = new String[qualifierSet.size()];
    for (int i = 0; i < res.length; i++) {
      String externalQualifierId = toExternalQualifierIdMap.get(qualifierSet.get(i));
      // The first unmapped qualifier makes the whole mapping null, which makes toExternal return
      // an empty result.
      if (externalQualifierId == null) return null;
      res[i] = externalQualifierId;
    }
    return res;
  }

  private ExternalIds toExternalParameterIds(final InternalId internalId, final Buffers buffers) {
    // Uses the configured map only when the internal id has a parameter. An id without a parameter
    // goes straight to the fallback below.
    if (toExternalParameterIdMap != null && internalId.getParameter() != null){
      ExternalIds res = IdMapUtils.toExternal(toExternalParameterIdMap, internalId, buffers.internalId, IdMapUtils.IgnoreParLoc.LOC);
      if (res != null) return res;
      // A map miss without one-to-one mapping returns null. When no parameter map is configured at
      // all, the fallback is used regardless of the flag.
      if (!enableOneToOneMapping) return null;
    }
    // Fallback: a single external id carrying the parameter's own id, or no parameter id at all.
    // The result is this thread's scratch list and is overwritten by its next call.
    ExternalIds res = buffers.parExternalIds;
    res.clear();
    ExternalId externalId = res.add();
    if (internalId.getParameter() != null) {
      externalId.setParameterId(internalId.getParameter().getId());
    }
    return res;
  }

  private ExternalIds toExternalLocationIds(final InternalId internalId, final Buffers buffers) {
    // Same scheme as the parameter side, but the lookup passes IgnoreParLoc.PAR and fills the
    // location id.
    if (toExternalLocationIdMap != null && internalId.getLocation() != null) {
      ExternalIds res = IdMapUtils.toExternal(toExternalLocationIdMap, internalId, buffers.internalId, IdMapUtils.IgnoreParLoc.PAR);
      if (res != null) return res;
      if (!enableOneToOneMapping) return null;
    }
    ExternalIds res = buffers.locExternalIds;
    res.clear();
    ExternalId externalId = res.add();
    if (internalId.getLocation() != null) externalId.setLocationId(internalId.getLocation().getId());
    return res;
  }

  /**
   * Clears the result first. An empty result means that no internal id could be derived. Otherwise
   * it gets one entry per combination of internal parameter and location.
   */
  public void toInternal(final ExternalId externalId, final InternalIds result) {
    if (externalId == null) throw new IllegalArgumentException("externalId == null");
    if (result == null) throw new IllegalArgumentException("internalId == null");
    result.clear();
    Buffers buffers = THREAD_LOCAL.get();

    final QualifierSet functionMappingQualifierSet = getQualifierFunctionMapping(externalId);
    // When qualifier functions are configured, external qualifiers that cannot all be resolved
    // produce an empty result.
    if (functionMappingQualifierSet == null && toInternalQualifierIdMap != null) return;

    final InternalIds parameterIds = toInternalParameterIds(externalId, buffers);
    // Unlike toExternal, a missing parameter part always ends the conversion. An external id
    // without a parameter id still gets one empty placeholder entry from the helper.
    if (parameterIds == null) return;
    final InternalIds locationIds = toInternalLocationIds(externalId, buffers);
    if (locationIds == null) return;
    // Parameters form the outer loop here, the reverse of toExternal's nesting. Example: one
    // parameter and two locations give two results in location order.
    for (int i = 0, n = parameterIds.size(); i < n; i++) {
      final InternalId internalParameterId = parameterIds.get(i);
      for (int j = 0, m = locationIds.size(); j < m; j++) {
        final InternalId internalLocationId = locationIds.get(j);
        InternalId res = result.add();
        res.copyFrom(internalParameterId);
        res.setLocation(internalLocationId.getLocation());
        // A location-side qualifier set is allowed only when the parameter side has none, which
        // matches the build-time rule.
        if (internalLocationId.getQualifierSet() != null) {
          assert res.getQualifierSet() == null;
          res.setQualifierSet(internalLocationId.getQualifierSet());
        }
        // Qualifier-function results take precedence. Otherwise, results still without qualifiers
        // get a one-to-one mapping from the external qualifier strings, looked up in the region
        // qualifiers.
        if (functionMappingQualifierSet != null) res.setQualifierSet(functionMappingQualifierSet);
        else if (res.getQualifierSet() == null)
          res.setQualifierSet(IdMapUtils.toOneToOneInternalQualifiers(externalId, allQualifiers));
        // don't overwrite external ensemble id or member id if not used
        if (res.getEnsembleId() == null) res.setEnsembleId(externalId.getEnsembleId());
        if (res.getEnsembleMemberId() == null) res.setEnsembleMemberId(externalId.getEnsembleMemberId());
      }
    }
    if (!result.isEmpty() && log.isDebugEnabled())
      log.debug(externalId + " was mapped to " + result + " by using compact id mapping");
  }

  /**
   * The configured map is consulted even when the external id has no parameter id. A miss falls
   * back only when one-to-one mapping is enabled.
   */
  private InternalIds toInternalParameterIds(final ExternalId externalId, final Buffers buffers) {
    if (toInternalParameterIdMap != null) {
      InternalIds res = IdMapUtils.toInternal(toInternalParameterIdMap, externalId, buffers.externalId, IdMapUtils.IgnoreParLoc.LOC);
      if (res != null) return res;
      if (!enableOneToOneMapping) return null;
    }
    String externalParameterId = externalId.getParameterId();
    // With no parameter id, one empty internal id is returned, so the cross product in toInternal
    // still produces the location results.
    if (externalParameterId == null) {
      InternalIds res = buffers.parInternalIds;
      res.clear();
      res.add();
      return res;
    }
    Parameter parameter = allParameters.get(externalParameterId);
    if (parameter == null) {
      // An unknown external parameter id yields null, and so no result, unless temporaries are
      // enabled. A temporary parameter is then built with the external id as its id.
      if (!addTemporaryForMissingLocationAndParameters) return null;
      parameter = allParameters.createTemporaryParameterBuilder().setId(externalParameterId).build();
    }
    // The parameter-side scratch list is separate from the location-side list, because toInternal
    // holds both at the same time.
    InternalIds res = buffers.parInternalIds;
    res.clear();
    InternalId internalId = res.add();
    internalId.setParameter(parameter);
    return res;
  }

  private InternalIds toInternalLocationIds(final ExternalId externalId, final Buffers buffers) {
    // Mirrors the parameter lookup for locations, passing IgnoreParLoc.PAR and resolving against
    // the region locations.
    if (toInternalLocationIdMap != null) {
      InternalIds res = IdMapUtils.toInternal(toInternalLocationIdMap, externalId, buffers.externalId, IdMapUtils.IgnoreParLoc.PAR);
      if (res != null) return res;
      if (!enableOneToOneMapping) return null;
    }
    String externalLocationId = externalId.getLocationId();
    // A missing location id yields one empty placeholder so that parameter results are not lost in
    // the cross product.
    if (externalLocationId == null) {
      InternalIds res = buffers.locInternalIds;
      res.clear();
      res.add();
      return res;
    }
    Location location = allLocations.get(externalLocationId);
    if (location == null) {
      // Unknown location ids are handled the same way: null without the temporary flag, or a
      // temporary location named by the external id.
      if (!addTemporaryForMissingLocationAndParameters) return null;
      location = allLocations.createTemporaryLocationBuilder().setId(externalLocationId).build();
    }
    InternalIds res = buffers.locInternalIds;
    res.clear();
    InternalId internalId = res.add();
    internalId.setLocation(location);
    return res;
  }

  /**
   * Copies external location ids onto the mapped locations as a text attribute named "CSV_EXPORT_"
   * plus the descriptor id. Only the first external id per location is used, and locations whose
   * external id equals their own id are skipped. Example: "H-12" mapped to "EXT12" stores "EXT12".
   * Nothing happens when there is no location map.
   */
  public void createDbfExportColumns() {
    if (toExternalLocationIdMap == null) return;
    // addIfAbsent lets repeated calls, or several maps sharing a descriptor id, reuse one
    // attribute definition.
    AttributeDef attributeDef = AttributeDefs.addIfAbsent("CSV_EXPORT_" + descriptor.getId(), AttributeDef.Type.TEXT);
    for (Map.Entry<InternalId, ExternalIds> entry : toExternalLocationIdMap.entrySet()) {
      InternalId internalId = entry.getKey();
      ExternalId externalId = entry.getValue().get(0);
      // Every location pair was built with a location set, so getLocation is non-null for all keys
      // of this map.
      if (internalId.getLocation().idEquals(externalId.getLocationId())) continue;
      Location location = internalId.getLocation();
      // The value is written into the attributes returned for Long.MIN_VALUE, using value index 0
      // and no config file.
      location.getAttributes(Long.MIN_VALUE).initText(attributeDef, 0, externalId.getLocationId(), ConfigFile.NONE);
    }
  }

  @Override
  public void toExternal(nl.ixvodex.fews.openapi.InternalId internalId, nl.ixvodex.fews.openapi.ExternalIds result) {
    // Casts to this package's concrete id types. An argument of another openapi implementation
    // throws ClassCastException.
    toExternal((InternalId) internalId, (ExternalIds) result);
  }

  @Override
  public void toInternal(nl.ixvodex.fews.openapi.ExternalId externalId, nl.ixvodex.fews.openapi.InternalIds result) {
    toInternal((ExternalId) externalId, (InternalIds) result);
  }

  // -------------------------------------------------------------------------
  // Object overrides
  // -------------------------------------------------------------------------

  @Override
  public String toString() {
    // Identifies the map by its configuration file's short URL, which is also what the error
    // messages refer to.
    return configFile.getShortUrl();
  }

  // per-thread scratch buffers for the id conversions
  private static final ThreadLocal<Buffers> THREAD_LOCAL = new ThreadLocal<Buffers>(){
    // Each thread creates its own Buffers on first use, so concurrent conversions never share
    // scratch lists or scratch ids.
    protected Buffers initialValue() {
      return new Buffers();
    }
  };

  /**
   * Counts the instance and the four id lookup maps only. The qualifier maps, descriptor and
   * region catalogs are not included.
   */
  public long getMemorySize() {
    long res = SHALLOW_SIZE;
    res += MemorySizeUtils.sizeOf(toExternalParameterIdMap);
    res += MemorySizeUtils.sizeOf(toInternalParameterIdMap);
    res += MemorySizeUtils.sizeOf(toExternalLocationIdMap);
    res += MemorySizeUtils.sizeOf(toInternalLocationIdMap);
    return res;
  }
}
