/*
 * Works out which time series import runs and validation rule sets refer to a location set or to
 * given location ids. It also offers static search helpers over the castor config objects and
 * validates location sets that are read from ESRI shapefiles. A dependency query goes from
 * getTimeSeriesSetDependencies through getLocationDependencies to two scans over the controller's
 * import runs and validation rule sets. Each scan tests every time series set with
 * isLocationSetLinked or isLocationLinked, which resolve nested location sets recursively through
 * the controller's location sets. The only mutable state is the per-location-set result map, read
 * and written inside the synchronized instance methods.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CompactIdMapSequence;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2;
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
import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.ValidPeriodComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.configeditor.dependency.Dependency;
import nl.ixvodex.fews.configeditor.dependency.TimeSeriesImportRunDependency;
import nl.ixvodex.fews.configeditor.dependency.ValidationRuleSetDependency;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributesResourceParser;
import nl.ixvodex.fews.system.data.config.region.LocationsResourceParser;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.log4j.Logger;

/**
 * Instance methods read config from the controller passed to the constructor; the static methods
 * work only on their arguments.
 */
public class ConfigEditorUtils {

    private static final Logger log = Logger.getLogger(ConfigEditorUtils.class);

    public static final int ROWNUMBER_COLUMNWIDTH = 35;
    private ConfigEditorController configEditorController;
    /**
     * Holds dependency results per location set so later calls for the same set skip the scan.
     * Lookup relies on the key's equals and hashCode, and this class never removes entries.
     */
    private Map<LocationSetComplexType, List<Dependency>> timeSeriesDependenciesMap = new HashMap<LocationSetComplexType, List<Dependency>>();

    public ConfigEditorUtils(ConfigEditorController configEditorController) {
        this.configEditorController = configEditorController;
    }

    /**
     * Builds and stores the list on the first request for a set, then returns that same list
     * instance to every later caller. A caller that changes the list therefore changes what later
     * callers get. Synchronized so two threads cannot both miss and both fill the map.
     */
    public synchronized List<Dependency> getTimeSeriesSetDependencies(LocationSetComplexType locationSet) {
        List<Dependency> dependencies = timeSeriesDependenciesMap.get(locationSet);
        if (dependencies == null) {
            dependencies = new ArrayList<Dependency>();
            dependencies.addAll(getLocationDependencies(locationSet));
            timeSeriesDependenciesMap.put(locationSet, dependencies);
        }
        return dependencies;
    }

    /**
     * Collects import-run dependencies first, then validation-rule-set dependencies, so list order
     * follows that. locationInfo is either a LocationSetComplexType or a String[] of location ids;
     * any other type gives an empty result from the validation scan.
     */
    private Collection<Dependency> getLocationDependencies(Object locationInfo) {
        List<Dependency> dependencies = new ArrayList<Dependency>();
        dependencies.addAll(getTimeSeriesImportRunDependencies(locationInfo));
        dependencies.addAll(getValidationRuleSetDependencies(locationInfo));
        return dependencies;
    }

    /**
     * Adds at most one dependency per validation rule set, for its first linked time series set.
     * When the controller has no rule sets (null array), the result is empty.
     */
    private Collection<Dependency> getValidationRuleSetDependencies(Object locationInfo) {
        List<Dependency> dependencies = new ArrayList<Dependency>();
        ValidationRuleSetComplexType[] validationRuleSets = configEditorController.getValidationRuleSets().getValidationRuleSet();

        if (validationRuleSets != null) {
            for (ValidationRuleSetComplexType validationRuleSet : validationRuleSets) {

                TimeSeriesSetComplexType[] timeSeriesSets = validationRuleSet.getTimeSeriesSet();
                for (TimeSeriesSetComplexType timeSeriesSet : timeSeriesSets) {

                    // A time series set names either a location set id or an explicit list of
                    // location ids; whichever is absent comes back null here.
                    String locationSetId = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
                    String[] locationSetLocationIds = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationId();

                    boolean linked = false;

                    // Location-set search: linked when the time series set's location set is the
                    // searched set, or contains it through nested location sets.
                    if (locationInfo instanceof LocationSetComplexType) {
                        LocationSetComplexType locationSet = (LocationSetComplexType)locationInfo;
                        linked = isLocationSetLinked(locationSet.getId(), locationSetId);
                    }
                    else if (locationInfo instanceof String[]) {
                        String[] searchIds = (String[])locationInfo;
                        for (String locationId : searchIds) {
                            // If the time series set names a location set, its members are
                            // resolved recursively. Otherwise the ids are compared with the set's
                            // explicit location list.
                            if (locationSetId != null) {
                                linked = isLocationLinked(locationId, locationSetId);
                            }
                            else {
                                linked = isLocationLinked(locationId, locationSetLocationIds);
                            }
                            if (linked) {
                                break;
                            }
                        }
                    }

                    if (linked) {
                        dependencies.add(new ValidationRuleSetDependency(validationRuleSet, timeSeriesSet));
                        // Stops at the first linked time series set, so a rule set that refers to
                        // the location several times still yields one dependency.
                        break;
                    }
                }
            }
        }
        return dependencies;
    }

    /**
     * Same matching as the validation scan, applied to every import run of every module instance
     * in the controller's map. A null search item returns an empty list before any config is read.
     */
    private Collection<Dependency> getTimeSeriesImportRunDependencies(Object searchItem) {
        List<Dependency> dependencies = new ArrayList<Dependency>();

        if (searchItem == null) {
            return dependencies;
        }

        Map<ModuleInstanceDescriptor, TimeSeriesImportRun> timeSeriesImportRuns = configEditorController.getTimeSeriesImportRuns();
        for (ModuleInstanceDescriptor descriptor : timeSeriesImportRuns.keySet()) {
            TimeSeriesImportRun timeSeriesImportRun = timeSeriesImportRuns.get(descriptor);
            // Each module instance may hold several import runs. Each one is checked on its own
            // and can give its own dependency.
            TimeSeriesImportRunComplexType[] importRuns = timeSeriesImportRun.get_import();
            for (TimeSeriesImportRunComplexType importRun : importRuns) {
                TimeSeriesImportRunComplexTypeChoice choice = importRun.getTimeSeriesImportRunComplexTypeChoice();
                // Import runs without this choice have no time series sets to check and are
                // skipped.
                if (choice != null) {
                    int n = choice.getTimeSeriesSetCount();
                    for (int i = 0; i < n; i++) {
                        TimeSeriesSetComplexType timeSeriesSet = choice.getTimeSeriesSet(i);

                        String locationSetId = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
                        String[] locationSetLocationIds = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationId();

                        boolean linked = false;

                        if (searchItem instanceof LocationSetComplexType) {
                            LocationSetComplexType locationSet = (LocationSetComplexType)searchItem;
                            linked = isLocationSetLinked(locationSet.getId(), locationSetId);
                        }
                        else if (searchItem instanceof String[]) {
                            String[] searchIds = (String[])searchItem;
                            for (String locationId : searchIds) {
                                if (locationSetId != null) {
                                    linked = isLocationLinked(locationId, locationSetId);
                                }
                                else {
                                    linked = isLocationLinked(locationId, locationSetLocationIds);
                                }
                                if (linked) {
                                    break;
                                }
                            }
                        }

                        if (linked) {
                            // The dependency records the module instance, the import run and the
                            // first matching time series set. The break that follows limits each
                            // import run to one entry.
                            dependencies.add(new TimeSeriesImportRunDependency(descriptor, importRun, timeSeriesSet));
                            break;
                        }
                    }
                }
            }
        }
        return dependencies;
    }

    /**
     * Unlike the location-set overload, results for id arrays are not cached; a new list is built
     * on every call.
     */
    public synchronized List<Dependency> getTimeSeriesSetDependencies(String[] locationIds) {
        List<Dependency> dependencies = new ArrayList<Dependency>();
        dependencies.addAll(getLocationDependencies(locationIds));
        return dependencies;
    }

    /**
     * Returns true when parentSetId is searchId or, recursively, any set nested under it is.
     * Example: search "A", parent "B" whose choices list location set "A": "B" differs, so its
     * choices are walked, and the recursive call sees "A" equals "A" and returns true. Choices
     * that hold a location instead of a set pass a null id, which returns false at once.
     */
    private boolean isLocationSetLinked(String searchId, String parentSetId) {

        if (parentSetId == null) {
            return false;
        }
        if (searchId.equals(parentSetId)) {
            return true;
        }

        LocationSetsComplexType allLocationSets = configEditorController.getLocationSets();
        LocationSetComplexType parentSet = findLocationSet(allLocationSets, parentSetId);
        // A set id that is not defined in the controller's location sets counts as not linked,
        // rather than throwing.
        if (parentSet == null) {
            return false;
        }

        for (LocationSetComplexTypeChoice choice : parentSet.getLocationSetComplexTypeChoice()) {
            String subSetId = choice.getLocationSetComplexTypeChoiceItem().getLocationSetId();
            if (isLocationSetLinked(searchId, subSetId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when searchLocationId is a direct location of the set, or of any set nested in
     * it at any depth. Unknown or null set ids give false.
     */
    private boolean isLocationLinked(String searchLocationId, String locationSetId) {

        if (locationSetId == null) {
            return false;
        }

        LocationSetsComplexType allLocationSets = configEditorController.getLocationSets();
        LocationSetComplexType parentSet = findLocationSet(allLocationSets, locationSetId);
        if (parentSet == null) {
            return false;
        }

        // Each choice holds either a nested set id or a location id. A non-null set id is recursed
        // into; otherwise the location id is compared.
        for (LocationSetComplexTypeChoice choice : parentSet.getLocationSetComplexTypeChoice()) {
            String subSetId = choice.getLocationSetComplexTypeChoiceItem().getLocationSetId();
            if (subSetId != null) {
                if (isLocationLinked(searchLocationId, subSetId)) {
                    return true;
                }
            }
            else {
                String locationId = choice.getLocationSetComplexTypeChoiceItem().getLocationId();
                if (searchLocationId.equals(locationId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null list (the time series set used a location set instead) means no link. Otherwise the
     * check is an exact, case-sensitive match against each id.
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
     * Label for an import run. A data feed id wins when present; otherwise the custom import type,
     * and if that is null too, the standard import type's string form.
     */
    public static String getImportText(TimeSeriesImportRunComplexType importRun) {

        String importType = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice4() != null ? importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice4().getDataFeedId() : null;
        if (importType != null) {
            return importType;
        }

        importType = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportType();
        if (importType == null) {
            importType = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportTypeStandard().toString();
        }
        return importType;
    }

    /**
     * Clears the list first, so afterwards it holds exactly one item per location, in config
     * order.
     */
    public static void populateExistingLocations(LocationsComplexType locations, List<LocationListItem> list) {

        list.clear();
        for (LocationComplexType location : locations.getLocation()) {
            list.add(new LocationListItem(location));
        }
    }

    /**
     * A null set gives false. The locator path filled by findIncludedLocation is discarded here,
     * because only the yes/no answer is needed.
     */
    public static boolean isLocationIncluded(LocationSetsComplexType locationSets, LocationSetComplexType locationSet, LocationComplexType location) {
        return locationSet != null && findIncludedLocation(locationSets, locationSet, location, new ArrayList<LocationSetComplexTypeChoice>());
    }

    /**
     * Depth-first search for the location, by id, within the set and its nested sets. On success,
     * locatorList receives the path of choices, innermost first, added while the recursion
     * unwinds. Example: set S holds set T, and T holds location L. The list ends up as [T's choice
     * for L, S's choice for T]. Only the first match is recorded; on failure nothing is added.
     */
    public static boolean findIncludedLocation(LocationSetsComplexType locationSets, LocationSetComplexType locationSet, LocationComplexType location, List<LocationSetComplexTypeChoice> locatorList) {
        if (locationSet == null) {
            return false;
        }

        for (LocationSetComplexTypeChoice choice : locationSet.getLocationSetComplexTypeChoice()) {
            LocationSetComplexTypeChoiceItem item = choice.getLocationSetComplexTypeChoiceItem();
            if (item.getLocationId() != null) {
                if (item.getLocationId().equals(location.getId())) {
                    locatorList.add(choice);
                    return true;
                }
            }
            else {
                // A nested set id that is not found resolves to null, and the recursive call then
                // returns false for that branch.
                if (findIncludedLocation(locationSets, findLocationSet(locationSets, item.getLocationSetId()), location, locatorList)) {
                    locatorList.add(choice);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear scan that returns the first set whose id equals locationSetId, or null if none does;
     * a null id never matches.
     */
    public static LocationSetComplexType findLocationSet(final LocationSetsComplexType locationSets, final String locationSetId) {
        for (LocationSetComplexType locationSet : locationSets.getLocationSet()) {
            if (locationSet.getId().equals(locationSetId)) {
                return locationSet;
            }
        }
        return null;
    }

    /**
     * Only works on compact location-style id maps and throws IllegalArgumentException for other
     * forms. Returns the first choice whose location mapping has this internal id; choices without
     * a location mapping are skipped.
     */
    public static CompactIdMapSequenceChoice2 findIdMapping(IdMapComplexType idMap, LocationComplexType location) {

        String locationId = location.getId();

        CompactIdMapSequence sequence = idMap.getCompactIdMapSequence();
        if (sequence == null) {
            throw new IllegalArgumentException("IdMap should have < location > style mapping.");
        }

        for (CompactIdMapSequenceChoice2 choice : sequence.getCompactIdMapSequenceChoice2()) {
            LocationIdMapComplexType mapping = choice.getCompactIdMapSequenceChoice2Item().getLocation();
            if (mapping != null && mapping.getInternal().equals(locationId)) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Only works on full map-style id maps. A choice matches only when both its internal location
     * and its internal parameter equal those of the location and time series set.
     */
    public static FullIdMapSequenceChoice findIdMapping2(IdMapComplexType idMap, LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet) {

        String locationId = location.getId();
        String parameterId = timeSeriesSet.getParameterId();

        FullIdMapSequence fullSequence = idMap.getFullIdMapSequence();
        if (fullSequence == null) {
            throw new IllegalArgumentException("IdMap should have < map > style mapping.");
        }

        for (FullIdMapSequenceChoice choice : fullSequence.getFullIdMapSequenceChoice()) {
            ParameterLocationIdMapComplexType mapping = choice.getFullIdMapSequenceChoiceItem().getMap();
            if (mapping.getInternalLocation().equals(locationId) && mapping.getInternalParameter().equals(parameterId)) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Existence is decided by id alone, not by comparing other location fields.
     */
    public static boolean doesLocationExist(LocationsComplexType locations, LocationComplexType location) {
        return findLocation(locations, location.getId()) != null;
    }

    public static LocationComplexType findLocation(LocationsComplexType locations, String locationId) {
        for (LocationComplexType location : locations.getLocation()) {
            if (location.getId().equals(locationId)) {
                return location;
            }
        }
        return null;
    }

    public static boolean doesRatingCurveExist(RatingCurvesComplexType ratingCurves, RatingCurveComplexType ratingCurve) {
        return findRatingCurve(ratingCurves, ratingCurve) != null;
    }

    /**
     * Looks for an existing curve that clashes with ratingCurve. When both curves have non-empty
     * ids, only the ids are compared. Otherwise a curve at the same location clashes if its type
     * differs or its valid periods overlap. Example: both ids empty, same location, same type,
     * periods 0–10 and 5–15: the types are equal, so the overlap test runs and this curve is
     * returned.
     */
    public static RatingCurveComplexType findRatingCurve(RatingCurvesComplexType ratingCurves, RatingCurveComplexType ratingCurve) {

        String searchId = ratingCurve.getRatingCurveId();
        String searchLocId = ratingCurve.getLocation().getLocationId();

        for (RatingCurveComplexType ratingCurveComplexType : ratingCurves.getRatingCurve()) {

            String id = ratingCurveComplexType.getRatingCurveId();

            // If either id is null or empty, the code falls through to the location-based
            // comparison, even when the other curve has an id.
            if (searchId != null && searchId.length() > 0 && id != null && id.length() > 0) {
                if (searchId.equals(id)) {
                    return ratingCurveComplexType;
                }
            }
            else {
                String locationId = ratingCurveComplexType.getLocation().getLocationId();
                if (locationId.equals(searchLocId)) {

                    if (!ratingCurveComplexType.getRatingCurveType().equals(ratingCurve.getRatingCurveType())) {
                        return ratingCurveComplexType;
                    }
                    else if (anyPeriodsOverlap(ratingCurveComplexType.getValidPeriod(), ratingCurve.getValidPeriod())) {
                        return ratingCurveComplexType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Missing or empty period arrays count as a single unbounded ANY_TIME period. Every pair of
     * periods is tested, and the first real overlap returns true.
     */
    private static boolean anyPeriodsOverlap(ValidPeriodComplexType[] castorValidPeriods, ValidPeriodComplexType[] castorCheckPeriods) {

        Period[] validPeriods;
        if (castorValidPeriods == null || castorValidPeriods.length <= 0) {
            validPeriods = new Period[] { Period.ANY_TIME };
        }
        else {
            validPeriods = new Period[castorValidPeriods.length];
            for (int i = 0; i < castorValidPeriods.length; i++) {
                validPeriods[i] = createValidPeriodFromCastor(castorValidPeriods[i]);
            }
        }

        Period[] checkPeriods;
        if (castorCheckPeriods == null || castorCheckPeriods.length <= 0) {
            checkPeriods = new Period[] { Period.ANY_TIME };
        }
        else {
            checkPeriods = new Period[castorCheckPeriods.length];
            for (int i = 0; i < castorCheckPeriods.length; i++) {
                checkPeriods[i] = createValidPeriodFromCastor(castorCheckPeriods[i]);
            }
        }


        for (Period validPeriod : validPeriods) {
            for (Period checkPeriod : checkPeriods) {
                if (checkPeriod.isAnyTimeCommon(validPeriod)) {
                    // if the common period only consists of one time step then its ok
                    if ((checkPeriod.getStartTime() != validPeriod.getEndTime()) && (checkPeriod.getEndTime() != validPeriod.getStartTime())) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * A missing start or end becomes Long.MIN_VALUE or Long.MAX_VALUE, so the period is open-ended
     * on that side. Bounds come from the dates' getTime() values.
     */
    private static Period createValidPeriodFromCastor(ValidPeriodComplexType castor) {
        if (castor == null) {
            throw new IllegalArgumentException("ValidPeriodComplexType cannot be null.");
        }
        long aStartTime = Long.MIN_VALUE;
        long aEndTime = Long.MAX_VALUE;

        if (castor.getStartDate() != null) {
            aStartTime = castor.getStartDate().getTime();
        }
        if (castor.getEndDate() != null) {
            aEndTime = castor.getEndDate().getTime();
        }

        return new Period(aStartTime, aEndTime);
    }

    /**
     * Checks every location set choice that is read from an ESRI shapefile. It finds the dbase
     * file and the geo datum, parses the table and shapes under the set's constraints, and then
     * parses the attribute files. A failure is logged and sets the result to false, but the loop
     * goes on with the next shapefile. The result is true only when every shapefile passes.
     */
    public static boolean validateMapLayerConfigFilesAndGenerateRequiredFiles(ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, Icons icons, AttributeModifiers attributeModifiers, LocationSetsComplexType locationSetsComplexType, ConfigFile locationSetsConfigFile) {
        boolean valid = true;
        // One counter is shared by all shapefiles of all location sets, so the parser can count
        // the same compound key across different sets.
        ObjectCounter<CompoundKey<String, String>> tableListedTwiceDetector = new ObjectCounter<CompoundKey<String, String>>(1);

        for (LocationSetComplexType locationSetComplexType : locationSetsComplexType.getLocationSet()) {
            for (LocationSetComplexTypeChoice choice : locationSetComplexType.getLocationSetComplexTypeChoice()) {
                LocationSetComplexTypeChoiceItem choiceItem = choice.getLocationSetComplexTypeChoiceItem();
                LocationSetShapeFileComplexType shapeFileComplexType = choiceItem.getEsriShapeFile();

                if (shapeFileComplexType != null) {
                    try {
                        // Built anew for each shapefile choice from the same mapLayerFiles.
                        MapLayerResources mapLayerResources = new MapLayerResources(mapLayerFiles);
                        final String fileNameWithoutExt = FileUtils.getPathWithoutExt(shapeFileComplexType.getFile());

                        // Normal extensions
                        ConfigFile dbaseFile = mapLayerResources.getMapLayerFiles().get(fileNameWithoutExt + ".dbf");
                        // Or compressed
                        if (dbaseFile == null) {
                            // The compressed fallback is looked up in mapLayerFiles directly, not
                            // in the map layer resources used for the .dbf lookup.
                            dbaseFile = mapLayerFiles.get(fileNameWithoutExt + ".dbz");
                        }
                        // Not found
                        if (dbaseFile == null) {
                            // Exceptions thrown here go to the catch below, which logs them and
                            // marks the result invalid without stopping the loop.
                            throw new Exception("Cannot find dbase file " + shapeFileComplexType.getFile());
                        }

                        GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(shapeFileComplexType, mapLayerFiles, locationSetsConfigFile);
                        if (geoDatum == null) {
                            throw new Exception("Can not find geo datum for" + shapeFileComplexType.getFile());
                        }
                        // The reader uses the shapefile's configured charset and GMT. The finally
                        // block closes it even when parsing throws.
                        final DBaseFileReader dBaseFileReader = dbaseFile.createDBaseFileReader(Charset.forName(shapeFileComplexType.getCharset().toString()), TimeZoneUtils.GMT);
                        try {
                            LocationsResourceParser parser = new LocationsResourceParser(shapeFileComplexType.getLocationSetTableSequence1(), shapeFileComplexType.getLocationSetTableXYSequence(), shapeFileComplexType.getLocationSetTableSequence2(), icons, locationSetsConfigFile, dbaseFile, locationSetComplexType.getId(), geoDatum, LocationAttributesResourceParser.hasAttributeFileLocationsRelations(shapeFileComplexType));
                            final AttributedShapesResource shapesResource = mapLayerResources.getShapesResource(shapeFileComplexType.getFile(), geoDatum, Charset.forName(shapeFileComplexType.getCharset().toString()), TimeZoneUtils.GMT, locationSetsConfigFile);
                            Constraint constraint = ConstraintUtils.createAllValidConstraintFromCastor(locationSetComplexType.getConstraints(), locationSetComplexType.getId(), RegionConfigType.LOCATIONS, locationSetsConfigFile);
                            // Receives the locations found by the parser; the attribute file parse
                            // below then works on them.
                            final EntrySet<Location> locations = new EntrySet<Location>();
                            // A fresh empty map is passed for each shapefile, so nothing put in it
                            // carries over between shapefiles.
                            parser.parse(dBaseFileReader, shapesResource, constraint, new HashMap<>(), tableListedTwiceDetector, attributeModifiers, locations);

                            if (parser.isMapLayerFilesValidationError()) {
                                valid = false;
                            }

                            // Must follow parse(), because it uses the parsed locations and the
                            // attribute ids and date format the parser collected.
                            boolean successful = LocationAttributesResourceParser.parseAttributeFiles(shapeFileComplexType, mapLayerFiles, locations, 0, locationSetsConfigFile, locationSetComplexType.getId(), parser.getAttributeIds(), TimeZoneUtils.GMT, parser.getDateFormat());
                            if (!successful) {
                                valid = false;
                            }
                        }
                        finally {
                            dBaseFileReader.close();
                        }

                    }
                    catch (Exception e) {
                        // Any exception for one shapefile only marks the result invalid; the
                        // remaining location sets are still validated.
                        log.error("Exception while parsing '" + shapeFileComplexType + "': " + ExceptionUtils.getMessage(e), e);
                        valid = false;
                    }

                }
            }
        }
        return valid;
    }
}
