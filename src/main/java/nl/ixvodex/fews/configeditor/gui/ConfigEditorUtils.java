/*
 * Finds which time series import runs and validation rule sets use a location set or a group of
 * location ids, and offers static lookups over the castor configuration objects. Dependency
 * searches read the controller's current import runs, validation rule sets and location sets on
 * each uncached call, and resolve location set ids recursively through nested sets. Results for a
 * location set are cached per instance, so a cached list keeps what was found on the first call.
 * The static helpers find locations, location sets and id map entries, detect conflicting rating
 * curves by id, location, type and valid periods, and parse each shape file location set to check
 * its map layer files.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CompactIdMapSequence;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.FullIdMapSequence;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationIdMapComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType;
import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportRun;
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.ValidPeriodComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.configeditor.dependency.Dependency;
import nl.ixvodex.fews.configeditor.dependency.TimeSeriesImportRunDependency;
import nl.ixvodex.fews.configeditor.dependency.ValidationRuleSetDependency;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.LocationsShapeFileParser;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

/** Helper methods for ConfigEditor. */
public class ConfigEditorUtils {
    /**
     * Used only to report exceptions raised while parsing shape file location sets.
     */
    private static final Logger log = Logger.getLogger(ConfigEditorUtils.class);
    public static final int ROWNUMBER_COLUMNWIDTH = 35;
    private ConfigEditorController configEditorController;
    /**
     * Cache for the location set overload of getTimeSeriesSetDependencies, keyed by the location
     * set object; no method here removes entries, so later configuration changes are not seen for
     * a set already looked up.
     */
    private Map<LocationSetComplexType, List<Dependency>> timeSeriesDependenciesMap = new HashMap<LocationSetComplexType, List<Dependency>>();

    public ConfigEditorUtils(ConfigEditorController configEditorController) {
        this.configEditorController = configEditorController;
    }

    /**
     * Synchronized because it reads and fills the shared cache map; on a hit the same list
     * instance is returned to every caller, so changing the returned list changes the cached
     * entry.
     */
    public synchronized List<Dependency> getTimeSeriesSetDependencies(LocationSetComplexType locationSet) {
        List<Dependency> dependencies = timeSeriesDependenciesMap.get(locationSet);
        if (dependencies == null) {
            dependencies = new ArrayList<Dependency>();

            // Import run dependencies come first in the list, then validation rule set
            // dependencies, as built by getLocationDependencies.
            dependencies.addAll(getLocationDependencies(locationSet));

            timeSeriesDependenciesMap.put(locationSet, dependencies);
        }

        return dependencies;
    }

    /**
     * Accepts either a LocationSetComplexType or a String[] of location ids; any other type, or
     * null, matches nothing and yields an empty collection.
     */
    private Collection<Dependency> getLocationDependencies(Object locationInfo) {
        List<Dependency> dependencies = new ArrayList<Dependency>();

        dependencies.addAll(getTimeSeriesImportRunDependencies(locationInfo));

        dependencies.addAll(getValidationRuleSetDependencies(locationInfo));

        return dependencies;
    }

    /**
     * Adds at most one dependency per validation rule set: the first of its time series sets that
     * is linked to the searched location set or ids.
     */
    private Collection<Dependency> getValidationRuleSetDependencies(Object locationInfo) {
        List<Dependency> dependencies = new ArrayList<Dependency>();

        // Only the null array case is guarded; getValidationRuleSets() itself must return a
        // non-null object here.
        ValidationRuleSetComplexType[] validationRuleSets = configEditorController.getValidationRuleSets().getValidationRuleSet();
        if (validationRuleSets != null) {
            for (ValidationRuleSetComplexType validationRuleSet : validationRuleSets) {
                TimeSeriesSetComplexType[] timeSeriesSets = validationRuleSet.getTimeSeriesSet();
                for (TimeSeriesSetComplexType timeSeriesSet : timeSeriesSets) {
                    // A time series set refers to its locations either through a location set id
                    // or through an explicit list of location ids, and the code below tries one or
                    // the other.
                    String locationSetId = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
                    String[] locationSetLocationIds = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationId();

                    boolean linked = false;
                    if (locationInfo instanceof LocationSetComplexType) {
                        LocationSetComplexType locationSet = (LocationSetComplexType) locationInfo;
                        // Linked when the searched set is the referenced set itself or is nested,
                        // at any depth, inside it.
                        linked = isLocationSetLinked(locationSet.getId(), locationSetId);

                    } else if (locationInfo instanceof String[]) {
                        String[] searchIds = (String[]) locationInfo;

                        // Any one matching id is enough, so the loop stops at the first hit.
                        for (String locationId : searchIds) {
                            // When the time series set names a location set, the id is searched
                            // inside that set and its subsets; only otherwise are its explicit
                            // location ids compared.
                            if (locationSetId != null) {
                                linked = isLocationLinked(locationId, locationSetId);
                            } else {
                                linked = isLocationLinked(locationId, locationSetLocationIds);
                            }

                            if (linked) {
                                break;
                            }
                        }
                    }
                    if (linked) {
                        dependencies.add(new ValidationRuleSetDependency(validationRuleSet, timeSeriesSet));
                        // Stops scanning this rule set's time series sets so one rule set yields
                        // one dependency even when several of its time series sets match.
                        break;
                    }
                }
            }
        }

        return dependencies;
    }

    /**
     * Same matching as for validation rule sets, but over the import runs of every module
     * instance; a null search item returns an empty list before the controller is queried.
     */
    private Collection<Dependency> getTimeSeriesImportRunDependencies(Object searchItem) {
        List<Dependency> dependencies = new ArrayList<Dependency>();

        if (searchItem == null) {
            return dependencies;
        }

        final Map<ModuleInstanceDescriptor, TimeSeriesImportRun> timeSeriesImportRuns = configEditorController.getTimeSeriesImportRuns();
        for (ModuleInstanceDescriptor descriptor : timeSeriesImportRuns.keySet()) {
            // The import run configuration is looked up per module instance descriptor so the
            // descriptor can be stored in each dependency.
            TimeSeriesImportRun timeSeriesImportRun = timeSeriesImportRuns.get(descriptor);

            TimeSeriesImportRunComplexType[] importRuns = timeSeriesImportRun.get_import();
            for (TimeSeriesImportRunComplexType importRun : importRuns) {
                TimeSeriesSetComplexType[] timeSeriesSets = importRun.getTimeSeriesSet();
                for (TimeSeriesSetComplexType timeSeriesSet : timeSeriesSets) {
                    String locationSetId = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
                    String[] locationSetLocationIds = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationId();

                    boolean linked = false;
                    if (searchItem instanceof LocationSetComplexType) {
                        LocationSetComplexType locationSet = (LocationSetComplexType) searchItem;
                        linked = isLocationSetLinked(locationSet.getId(), locationSetId);
                    } else if (searchItem instanceof String[]) {
                        String[] searchIds = (String[]) searchItem;

                        for (String locationId : searchIds) {
                            if (locationSetId != null) {
                                linked = isLocationLinked(locationId, locationSetId);
                            } else {
                                linked = isLocationLinked(locationId, locationSetLocationIds);
                            }

                            if (linked) {
                                break;
                            }
                        }
                    }
                    if (linked) {
                        // One dependency per import run, holding the module instance, the import
                        // run and the first matching time series set.
                        dependencies.add(new TimeSeriesImportRunDependency(descriptor, importRun, timeSeriesSet));
                        break;
                    }
                }
            }
        }

        return dependencies;
    }

    /**
     * Unlike the location set overload this result is not cached: each call scans all import runs
     * and validation rule sets again.
     */
    public synchronized List<Dependency> getTimeSeriesSetDependencies(String[] locationIds) {
        List<Dependency> dependencies = new ArrayList<Dependency>();

        dependencies.addAll(getLocationDependencies(locationIds));

        return dependencies;
    }

    /**
     * Returns true when searchId equals parentSetId or names a set reachable from it through
     * subset choices; for example with set A containing subset B and B containing subset C,
     * searching C under A fails at A, recurses into B, then matches C; searchId must not be null.
     */
    private boolean isLocationSetLinked(String searchId, String parentSetId) {
        if (parentSetId == null) {
            return false;
        }

        if (searchId.equals(parentSetId)) {
            return true;
        }

        final LocationSetsComplexType allLocationSets = configEditorController.getLocationSets();

        final LocationSetComplexType parentSet = findLocationSet(allLocationSets, parentSetId);
        if (parentSet == null) {
            return false;
        }

        for (LocationSetComplexTypeChoice choice : parentSet.getLocationSetComplexTypeChoice()) {
            // Choices that hold a location id or shape file give a null subset id here, which the
            // null check at the top turns into false.
            String subSetId = choice.getLocationSetComplexTypeChoiceItem().getLocationSetId();

            if (isLocationSetLinked(searchId, subSetId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the location set by id and walks its choices, recursing into subsets and comparing
     * location ids directly; an unknown set id returns false.
     */
    private boolean isLocationLinked(String searchLocationId, String locationSetId) {
        if (locationSetId == null) {
            return false;
        }

        final LocationSetsComplexType allLocationSets = configEditorController.getLocationSets();

        final LocationSetComplexType parentSet = findLocationSet(allLocationSets, locationSetId);
        if (parentSet == null) {
            return false;
        }

        for (LocationSetComplexTypeChoice choice : parentSet.getLocationSetComplexTypeChoice()) {
            String subSetId = choice.getLocationSetComplexTypeChoiceItem().getLocationSetId();
            if (subSetId != null) {
                if (isLocationLinked(searchLocationId, subSetId)) {
                    return true;
                }
            } else {
                String locationId = choice.getLocationSetComplexTypeChoiceItem().getLocationId();
                // Choices with neither a subset nor a location id, such as shape file choices,
                // compare against null and so never match.
                if (searchLocationId.equals(locationId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plain membership test against the explicit location ids of a time series set; a null array
     * means no explicit ids and returns false.
     */
    private boolean isLocationLinked(String searchLocationId, String[] locationSetLocationIds) {
        if (locationSetLocationIds == null) {
            return false;
        }

        for (String locationSetLocationId : locationSetLocationIds) {
            if (searchLocationId.equals(locationSetLocationId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the label by precedence: the data feed id if set, else the custom import type, else
     * the toString of the standard import type.
     */
    public static String getImportText(TimeSeriesImportRunComplexType importRun) {
        String importType = importRun.getGeneral().getDataFeedId();
        if (importType != null) {
            return importType;
        }
        importType = importRun.getGeneral()
            .getTimeSeriesImportGeneralComplexTypeChoice()
            .getImportType();
        if (importType == null) {
            importType = importRun.getGeneral()
                .getTimeSeriesImportGeneralComplexTypeChoice()
                .getImportTypeStandard()
                .toString();
        }

        return importType;
    }

    /**
     * Populate list with existing locations.
     * @param locations
     * @param list
     */
    public static void populateExistingLocations(LocationsComplexType locations, List<LocationListItem> list) {
        // Clearing first makes the list mirror the given locations exactly, one item per location
        // in their configured order.
        list.clear();
        for (LocationComplexType location : locations.getLocation()) {
            list.add(new LocationListItem(location));
        }
    }

    /**
     * Determine whether location is included in location set.
     * @param locationSets
     * @param locationSet
     * @param location
     * @return boolean
     */
    public static boolean isLocationIncluded(LocationSetsComplexType locationSets, LocationSetComplexType locationSet, LocationComplexType location) {
        // The locator list built by the search is discarded, only the boolean is used; a null
        // location set is never treated as including anything.
        return locationSet != null && findIncludedLocation(locationSets, locationSet, location, new ArrayList<LocationSetComplexTypeChoice>());
    }

    /**
     * Find included location recursively.
     * @param locationSets
     * @param locationSet
     * @param location
     * @param locatorList
     * @return boolean
     */
    public static boolean findIncludedLocation(LocationSetsComplexType locationSets,
                                               LocationSetComplexType locationSet,
                                               LocationComplexType location,
                                               List<LocationSetComplexTypeChoice> locatorList) {
        // Also ends a branch whose subset id did not resolve, since findLocationSet returns null
        // for an unknown id.
        if (locationSet == null) {
            return false;
        }
        
        for (LocationSetComplexTypeChoice choice : locationSet.getLocationSetComplexTypeChoice()) {
            LocationSetComplexTypeChoiceItem item = choice.getLocationSetComplexTypeChoiceItem();
            // A choice with a location id is compared directly; otherwise its location set id is
            // resolved and searched recursively, and a choice with neither resolves to no set and
            // fails.
            if (item.getLocationId() != null) {
                if (item.getLocationId().equals(location.getId())) {
                    // Choices are appended only on success, innermost first: with set S holding
                    // choice c1 for subset T and T holding choice c2 for location L, the list ends
                    // as [c2, c1], the path from L back up to S.
                    locatorList.add(choice);
                    return true;
                }
            } else if (findIncludedLocation(locationSets, findLocationSet(locationSets, item.getLocationSetId()), location, locatorList)) {
                locatorList.add(choice);
                return true;
            }
        }
        
        return false;
    }

    /**
     * Find location set
     * @param locationSets
     * @param locationSetId
     * @return location set, or null if not found
     */
    public static LocationSetComplexType findLocationSet(LocationSetsComplexType locationSets,
                                                         String locationSetId) {
        // Linear scan returning the first set with an equal id; a null id matches nothing because
        // equals(null) is false.
        for (LocationSetComplexType locationSet : locationSets.getLocationSet()) {
            if (locationSet.getId().equals(locationSetId)) {
                return locationSet;
            }
        }
        return null;
    }

    /**
     * Find idMap mapping.
     * @param idMap
     * @param location
     * @return CompactIdMapSequenceChoice
     */
    public static CompactIdMapSequenceChoice findIdMapping(IdMapComplexType idMap, LocationComplexType location) {
        // Works only on the compact id map form and returns the whole choice whose location entry
        // has the location's id as internal id, or null when none does.
        final String locationId = location.getId();
        final CompactIdMapSequence sequence = idMap.getCompactIdMapSequence();
        if (sequence == null) {
            throw new IllegalArgumentException("IdMap should have < location > style mapping.");
        }
        for (CompactIdMapSequenceChoice choice : sequence.getCompactIdMapSequenceChoice()) {
            final LocationIdMapComplexType mapping = choice.getCompactIdMapSequenceChoiceItem().getLocation();
            // Choices whose item carries no location mapping are skipped rather than failing.
            if (mapping != null && mapping.getInternal().equals(locationId)) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Find idMap mapping.
     * @param idMap
     * @param location
     * @param timeSeriesSet
     * @return FullIdMapSequenceChoice
     */
    public static FullIdMapSequenceChoice findIdMapping2(IdMapComplexType idMap, LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet) {
        // Needs the full id map form and matches an entry only when both its internal location and
        // internal parameter equal those of the location and time series set.
        final String locationId = location.getId();
        final String parameterId = timeSeriesSet.getParameterId();
        final FullIdMapSequence fullSequence = idMap.getFullIdMapSequence();
        if (fullSequence == null) {
            throw new IllegalArgumentException("IdMap should have < map > style mapping.");
        }
        for (FullIdMapSequenceChoice choice : fullSequence.getFullIdMapSequenceChoice()) {
            final ParameterLocationIdMapComplexType mapping = choice.getFullIdMapSequenceChoiceItem().getMap();
            if (mapping.getInternalLocation().equals(locationId) && mapping.getInternalParameter().equals(parameterId)) {
                return choice;
            }
        }
        return null;
    }

    /*
     * Determine whether location already in locations.
     * @param location
     * @return whether location already in locations
     */
    public static boolean doesLocationExist(LocationsComplexType locations, LocationComplexType location) {
        // Existence is decided by id alone; other fields of the location are not compared.
        return findLocation(locations, location.getId()) != null;
    }

    /**
     * Find location in locations.
     * @param locationId
     * @return location
     */
    public static LocationComplexType findLocation(LocationsComplexType locations,
                                                   String locationId) {
        // Returns the first location with an equal id, or null when none matches.
        for (LocationComplexType location : locations.getLocation()) {
            if (location.getId().equals(locationId)) {
                return location;
            }
        }
        return null;
    }

    /*
     * Determine whether ratingCurve already in ratingCurves.
     * @param ratingCurves, ratingCurve
     * @return ratingCurve exist or not
     */
    public static boolean doesRatingCurveExist(RatingCurvesComplexType ratingCurves, RatingCurveComplexType ratingCurve) {
        // Existence here means a conflict under the rules of findRatingCurve, not only an equal
        // id.
        return findRatingCurve(ratingCurves, ratingCurve) != null;
    }

    /**
     * Find ratingCurve in ratingCurves.
     * @param ratingCurves, ratingCurve
     * @return ratingCurve
     */
    public static RatingCurveComplexType findRatingCurve(RatingCurvesComplexType ratingCurves,
                                                         RatingCurveComplexType ratingCurve) {
        // When both the searched and the stored curve have a non-empty id, only ids are compared;
        // otherwise curves at the same location conflict when their types differ or their valid
        // periods overlap, so a curve with an id is still checked by location against one without.
        String searchId = ratingCurve.getRatingCurveId();
        String searchLocId = ratingCurve.getLocation().getLocationId();
        for (RatingCurveComplexType ratingCurveComplexType : ratingCurves.getRatingCurve()) {
            String id = ratingCurveComplexType.getRatingCurveId();

            if (searchId != null && searchId.length() > 0 && id != null && id.length() > 0) {
                if (searchId.equals(id)) {
                    return ratingCurveComplexType;
                }
            } else {         // als id niet ingevuld is..
                String locationId = ratingCurveComplexType.getLocation().getLocationId();
                if (locationId.equals(searchLocId)) {              // ..en als locatie gelijk is...

                    //als ratingCurveType niet gelijk is
                    if (!ratingCurveComplexType.getRatingCurveType().equals(ratingCurve.getRatingCurveType())) {
                        return ratingCurveComplexType;
                    }

                    // als validPeriods kunnen overlappen
                    if (anyPeriodsOverlap(ratingCurveComplexType.getValidPeriod(),
                                          ratingCurve.getValidPeriod())) {
                        return ratingCurveComplexType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Determine whether two ratingCurves have periods which share any time.
     * @param castorValidPeriods, castorCheckPeriods
     * @return ratingCurves overlapping or not
     */
    private static boolean anyPeriodsOverlap(ValidPeriodComplexType[] castorValidPeriods,
                                                ValidPeriodComplexType[] castorCheckPeriods) {

        // A missing or empty period array becomes a single unbounded period, so a curve without
        // valid periods overlaps every period of the other curve.
        Period[] validPeriods;
        if (castorValidPeriods != null && castorValidPeriods.length > 0) {
            validPeriods = new Period[castorValidPeriods.length];

            for (int i = 0; i < castorValidPeriods.length; i++) {
                validPeriods[i] = createValidPeriodFromCastor(castorValidPeriods[i]);
            }
        } else {
            validPeriods = new Period[] {Period.ANY_TIME};
        }

        Period[] checkPeriods;
        if (castorCheckPeriods != null && castorCheckPeriods.length > 0) {
            checkPeriods = new Period[castorCheckPeriods.length];

            for (int i = 0; i < castorCheckPeriods.length; i++) {
                checkPeriods[i] = createValidPeriodFromCastor(castorCheckPeriods[i]);
            }
        } else {
            checkPeriods = new Period[] {Period.ANY_TIME};
        }

        for (Period validPeriod : validPeriods) {
            for (Period checkPeriod : checkPeriods) {
                // Periods that merely meet at an endpoint do not count as overlapping: with valid
                // [100, 200] and check [200, 300] the check start equals the valid end, so even if
                // isAnyTimeCommon reports shared time the pair is not an overlap.
                if (checkPeriod.isAnyTimeCommon(validPeriod)
                        && checkPeriod.getStartTime() != validPeriod.getEndTime()
                        && checkPeriod.getEndTime() != validPeriod.getStartTime()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Create a ValidPeriod from a Castor ValidPeriodComplexType.
     * @param castor
     * @return validPeriod
     */
    private static Period createValidPeriodFromCastor(ValidPeriodComplexType castor) {
        if (castor == null) {
            throw new IllegalArgumentException("ValidPeriodComplexType cannot be null.");
        }

        // A missing start or end date leaves the bound at Long.MIN_VALUE or Long.MAX_VALUE, making
        // that side of the period unbounded; given dates become their getTime millisecond values.
        long aStartTime = Long.MIN_VALUE;
        long aEndTime = Long.MAX_VALUE;

        if (castor.getStartDate() != null) {
            aStartTime = castor.getStartDate().getTime();
        }
        if (castor.getEndDate() != null) {
            aEndTime = castor.getEndDate().getTime();
        }
        return new Period(aStartTime,aEndTime);
    }

    /**
     * Iterate over LocationSets and generate Map and Layer from shapefiles. 
     * @param mapLayerFiles
     * @param iconFiles
     * @param locationSetsComplexType
     * @param locationSetsConfigFile
     * @return valid parse
     */
    public static boolean validateMapLayerConfigFilesAndGenerateRequiredFiles(ConfigFileSelection<MapLayerDescriptor> mapLayerFiles,
                                                                              ConfigFileSelection<IconDescriptor> iconFiles,
                                                                              LocationSetsComplexType locationSetsComplexType,
                                                                              ConfigFile locationSetsConfigFile) {
        // Keeps going after a failure so every shape file location set is parsed and each error
        // logged; the result is false if any one failed.
        boolean valid = true;
        for (LocationSetComplexType locationSetComplexType : locationSetsComplexType.getLocationSet()) {
            for (LocationSetComplexTypeChoice choice : locationSetComplexType.getLocationSetComplexTypeChoice()) {
                LocationSetComplexTypeChoiceItem choiceItem = choice.getLocationSetComplexTypeChoiceItem();
                LocationSetShapeFileComplexType shapeFileComplexType = choiceItem.getEsriShapeFile();
                // Only choices that reference an ESRI shape file are parsed; location and subset
                // choices are skipped.
                if (shapeFileComplexType != null) {
                    try {
                        LocationsShapeFileParser parser = new LocationsShapeFileParser(shapeFileComplexType, mapLayerFiles, iconFiles, locationSetsConfigFile, locationSetComplexType.getId());
                        // Tells the parser to skip the shp and sll files when neither is present
                        // among the map layer files.
                        parser.setIgnoreShpFileAndSllFile(hasNoShpFileAndNoSllFile(shapeFileComplexType.getFile(), mapLayerFiles));
                        // Without a region config there are no region attribute definitions or
                        // location relations, as for the locations of the region config itself.
                        nl.ixvodex.fews.system.data.config.region.Constraint<Location> constraint = ConstraintUtils.createAllValidConstraintFromCastor(new AttributeDefs(),
                                                                                                     LocationRelations.NONE, locationSetComplexType.getConstraints(),
                                                                                                     locationSetComplexType.getId(), RegionConfigType.LOCATION_SETS,
                                                                                                     locationSetsConfigFile);
                        parser.parse(constraint,
                                     new HashMap<>());
                        // A map layer validation error reported by the parser marks the result
                        // invalid even when no exception was thrown.
                        if (parser.isMapLayerFilesValidationError()) {
                            valid = false;
                        }
                    } catch (Exception e) {
                        // Exceptions are caught per shape file so one bad file does not stop the
                        // checks of the remaining location sets.
                        log.error("Exception while parsing '" + shapeFileComplexType + "': " + ExceptionUtils.getMessage(e), e);
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Builds the shp and sll names by swapping the extension of the configured path, for example
     * x/area.dbf gives area.shp and area.sll, and looks them up by file name only, so the
     * directory part plays no role.
     */
    private static boolean hasNoShpFileAndNoSllFile(String dbfFilePath, ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) {
        File dbfFile = new File(dbfFilePath);

        File shpFile = FileUtils.getFileWithOtherExtension(dbfFile, "shp");
        File sllFile = FileUtils.getFileWithOtherExtension(dbfFile, "sll");

        ConfigFile shpConfigFile = mapLayerFiles.get(shpFile.getName());
        ConfigFile sllConfigFile = mapLayerFiles.get(sllFile.getName());

        return shpConfigFile == null && sllConfigFile == null;
    }
}
