/*
 * Answers lookup questions for a configuration editor over the parsed region configuration
 * objects: which validation rule sets and time series import runs refer to a location set or to a
 * list of location ids, whether a location belongs to a location set through nested set
 * references, and which id mapping, location or rating curve entry matches a given one. Dependency
 * searches read the current validation rule sets, import runs and location sets from the
 * controller passed to the constructor. Results for a location set are cached per instance, while
 * results for location id arrays are rebuilt on each call. The static helpers work only on the
 * objects passed in and share no state. The last method walks every location set that reads a
 * shape or CSV file, parses each file and its attribute files, and reports whether all of them and
 * the persistent id files validated.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetTableSequence2;
import nl.ixvodex.fews.castor.LocationSetTableXYSequence;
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
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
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
import nl.ixvodex.fews.system.data.config.region.LocationAttributesResourceParser;
import nl.ixvodex.fews.system.data.config.region.LocationsResourceParser;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PersistentIds;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileInfos;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigEditorUtils {
	private static final Logger log = LogManager.getLogger();

	public static final int ROWNUMBER_COLUMNWIDTH = 35;

	/**
	 * Supplies the validation rule sets, time series import runs and location sets that each
	 * dependency search reads at call time.
	 */
	private ConfigEditorController configEditorController;
	/**
	 * Cache filled by getTimeSeriesSetDependencies(LocationSetComplexType); keys are compared with
	 * the key type's equals and hashCode, and the stored list itself is what callers receive.
	 */
	private Map<LocationSetComplexType, List<Dependency>> timeSeriesDependenciesMap = new HashMap<LocationSetComplexType, List<Dependency>>();

	public ConfigEditorUtils(ConfigEditorController configEditorController) {
		this.configEditorController = configEditorController;
	}

	/**
	 * Builds the dependency list for a location set once and afterwards returns the same list
	 * object from the cache. While the entry stays in the map, later edits to import runs or rule
	 * sets are not reflected for that key, and any change a caller makes to the returned list
	 * changes the cached entry. Synchronized so two threads on this instance cannot both compute
	 * and store a list for the same set.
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
	 * Accepts either a LocationSetComplexType or a String[] of location ids; import run
	 * dependencies come first in the result, followed by validation rule set dependencies. Any
	 * other type, including null, yields no dependencies.
	 */
	private Collection<Dependency> getLocationDependencies(Object location) {
		List<Dependency> dependencies = new ArrayList<Dependency>();
		dependencies.addAll(getTimeSeriesImportRunDependencies(location));
		dependencies.addAll(getValidationRuleSetDependencies(location));
		return dependencies;
	}

	private Collection<Dependency> getValidationRuleSetDependencies(Object location) {
		List<Dependency> list = new ArrayList<Dependency>();
		// A null array means no rule sets are configured, and the result stays empty.
		ValidationRuleSetComplexType[] validationRuleSets = configEditorController.getValidationRuleSets().getValidationRuleSet();

		if (validationRuleSets != null) {
			for (ValidationRuleSetComplexType validationRuleSet : validationRuleSets) {
				for (TimeSeriesSetComplexType timeSeriesSet : validationRuleSet.getTimeSeriesSet()) {
					// A time series set refers to its locations either by a location set id or by
					// an explicit list of location ids; the branch below picks the check that
					// fits.
					String locationSetId = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
					String[] locationIds = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationId();
					boolean dependencyFound = false;
					// For a location set, a match also counts when the referenced set nests the
					// given set, as resolved by isLocationSetLinked.
					if (location instanceof LocationSetComplexType)
						dependencyFound = isLocationSetLinked(((LocationSetComplexType) location).getId(), locationSetId);
					else if (location instanceof String[]) {
						for (String locationId : (String[]) location) {
							// With a location set id on the time series set, each given location
							// is searched through that set and its nested sets; otherwise it is
							// compared with the explicit id list. The loop stops at the first
							// given id that matches.
							if (locationSetId != null)
								dependencyFound = isLocationLinked(locationId, locationSetId);
							else
								dependencyFound = isLocationLinked(locationId, locationIds);
							if (dependencyFound)
								break;
						}
					}
					if (dependencyFound) {
						list.add(new ValidationRuleSetDependency(validationRuleSet, timeSeriesSet));
						// Stops at the first matching time series set, so each rule set
						// contributes at most one dependency even if several of its time series
						// sets match.
						break;
					}
				}
			}
		}
		return list;
	}

	private Collection<Dependency> getTimeSeriesImportRunDependencies(Object location) {
		List<Dependency> list = new ArrayList<Dependency>();
		if (location == null)
			return list;
		// Each import run file is keyed by the module instance it belongs to; that descriptor is
		// stored with every dependency found in it.
		Map<ModuleInstanceDescriptor, TimeSeriesImportRun> timeSeriesImportRunMap = configEditorController.getTimeSeriesImportRuns();
		for (ModuleInstanceDescriptor moduleInstanceDescriptor : timeSeriesImportRunMap.keySet()) {
			TimeSeriesImportRun timeSeriesImportRun = timeSeriesImportRunMap.get(moduleInstanceDescriptor);
			for (TimeSeriesImportRunComplexType importRunType : timeSeriesImportRun.get_import()) {
				TimeSeriesImportRunComplexTypeChoice timeSeriesImportRunComplexTypeChoice = importRunType.getTimeSeriesImportRunComplexTypeChoice();
				// Imports without this choice element hold no time series sets and are skipped.
				if (timeSeriesImportRunComplexTypeChoice != null) {
					int timeSeriesSetCount = timeSeriesImportRunComplexTypeChoice.getTimeSeriesSetCount();
					for (int i = 0; i < timeSeriesSetCount; i++) {
						TimeSeriesSetComplexType timeSeriesSet = timeSeriesImportRunComplexTypeChoice.getTimeSeriesSet(i);
						String locationSetId = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
						String[] locationIds = timeSeriesSet.getTimeSeriesSetComplexTypeChoice2().getLocationId();
						boolean dependencyFound = false;
						// Same matching rules as in getValidationRuleSetDependencies: nested
						// location set references for a set, id membership for a location id
						// array.
						if (location instanceof LocationSetComplexType)
							dependencyFound = isLocationSetLinked(((LocationSetComplexType) location).getId(), locationSetId);
						else if (location instanceof String[]) {
							for (String locationId : (String[]) location) {
								if (locationSetId != null)
									dependencyFound = isLocationLinked(locationId, locationSetId);
								else
									dependencyFound = isLocationLinked(locationId, locationIds);
								if (dependencyFound)
									break;
							}
						}
						if (dependencyFound) {
							list.add(new TimeSeriesImportRunDependency(moduleInstanceDescriptor, importRunType, timeSeriesSet));
							// One dependency per import element: the first matching time series
							// set is recorded and the remaining ones of that import are not
							// checked.
							break;
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Unlike the overload for a location set, results for a location id array are not cached; a
	 * new list is built on every call.
	 */
	public synchronized List<Dependency> getTimeSeriesSetDependencies(String[] locationIds) {
		List<Dependency> dependencies = new ArrayList<Dependency>();
		dependencies.addAll(getLocationDependencies(locationIds));
		return dependencies;
	}

	/**
	 * The first argument is a location set id. Returns true when the time series set's location
	 * set is that set or contains it at any depth through location set references. Example: set A
	 * holds an item referring to set B; isLocationSetLinked("B", "A") finds A, reads the item's id
	 * B, and the recursive call returns true on equality.
	 */
	private boolean isLocationSetLinked(String locationId, String locationSetId) {
		if (locationSetId == null) {
			return false;
		}
		if (locationId.equals(locationSetId)) {
			return true;
		}
		// A referenced id that matches no configured location set counts as not linked.
		LocationSetComplexType locationSet = findLocationSet(configEditorController.getLocationSets(), locationSetId);
		if (locationSet == null) {
			return false;
		}
		LocationSetComplexTypeChoice[] locationSetComplexTypeChoice = locationSet.getLocationSetComplexTypeChoice();
		for (LocationSetComplexTypeChoice locationSetComplexTypeChoice2 : locationSetComplexTypeChoice) {
			// Items that list a single location carry no location set id, so the recursive call
			// returns false for them at the null check.
			if (isLocationSetLinked(locationId, locationSetComplexTypeChoice2.getLocationSetComplexTypeChoiceItem().getLocationSetId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves a location set id and searches it depth first: items that refer to another set are
	 * searched recursively, and items that name a location are compared with the given id.
	 * Example: set A holds items locationSetId B and locationId X, and set B holds locationId Y;
	 * asking for Y under A recurses into B and returns true, while asking for Z returns false
	 * after both items.
	 */
	private boolean isLocationLinked(String locationId, String locationSetId) {
		if (locationSetId == null)
			return false;
		LocationSetComplexType locationSet = findLocationSet(configEditorController.getLocationSets(), locationSetId);
		if (locationSet == null)
			return false;
		LocationSetComplexTypeChoice[] locationSetComplexTypeChoice = locationSet.getLocationSetComplexTypeChoice();
		for (LocationSetComplexTypeChoice locationSetComplexTypeChoice2 : locationSetComplexTypeChoice) {
			String locationSetId2 = locationSetComplexTypeChoice2.getLocationSetComplexTypeChoiceItem().getLocationSetId();
			if (locationSetId2 != null) {
				if(isLocationLinked(locationId, locationSetId2))
					return true;
			} else {
				// Items that carry neither a set reference nor a location id fail this comparison,
				// because equals on null returns false.
				if(locationId.equals(locationSetComplexTypeChoice2.getLocationSetComplexTypeChoiceItem().getLocationId()))
					return true;
			}
			
		}
		return false;
	}

	/**
	 * Plain membership test against the explicit location ids of a time series set; a null array,
	 * meaning the set uses a location set id instead, gives false.
	 */
	private boolean isLocationLinked(String locationId, String[] locationIds) {
		if (locationIds == null)
			return false;
		for (String locationId2 : locationIds) {
			if (locationId.equals(locationId2))
				return true;
		}
		return false;
	}

	/**
	 * Chooses the text shown for an import: the data feed id when that choice exists and holds
	 * one, else the import type string, else the toString of the standard import type. Example: no
	 * data feed choice and a null import type with a standard type set gives that standard type's
	 * toString text.
	 */
	public static String getImportText(TimeSeriesImportRunComplexType importRun) {
		String importText = null;
		if (importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice7() != null)
			importText = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice7().getDataFeedId();
		if (importText != null)
			return importText;
		importText = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportType();
		if (importText == null)
			importText = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportTypeStandard().toString();
		return importText;
	}

	/**
	 * Replaces the whole content of the list, keeping the order of the locations in the
	 * configuration, so callers can reuse one list across refreshes.
	 */
	public static void populateExistingLocations(LocationsComplexType locationSet, List<LocationListItem> locationList) {
		locationList.clear();

		for (LocationComplexType location : locationSet.getLocation()) {
			locationList.add(new LocationListItem(location));
		}
	}

	/**
	 * The parents list is created here and discarded; callers that need the path through nested
	 * sets call findIncludedLocation directly with their own list.
	 */
	public static boolean isLocationIncluded(LocationSetsComplexType locationSets, LocationSetComplexType selectedLocationSet, LocationComplexType locationComplexType) {
		return selectedLocationSet != null && findIncludedLocation(locationSets, selectedLocationSet, locationComplexType,
				new ArrayList<LocationSetComplexTypeChoice>());
	}

	/**
	 * Depth first search by location id through items and nested location set references. On
	 * success the matching item is added to parents first, and each enclosing item is added as the
	 * recursion unwinds, so the list runs from the innermost item to the outermost one; failed
	 * branches add nothing. Example: set A refers to set B, which lists location L; the result is
	 * true with parents holding B's item for L and then A's reference to B.
	 */
	public static boolean findIncludedLocation(LocationSetsComplexType locationSets, LocationSetComplexType locationSet, LocationComplexType locationComplexType,
			List<LocationSetComplexTypeChoice> parents) {
		if (locationSet == null)
			return false;
		for (LocationSetComplexTypeChoice locationSetComplexTypeChoice : locationSet.getLocationSetComplexTypeChoice()) {
			LocationSetComplexTypeChoiceItem item = locationSetComplexTypeChoice.getLocationSetComplexTypeChoiceItem();
			if (item.getLocationId() != null) {
				if (item.getLocationId().equals(locationComplexType.getId())) {
					parents.add(locationSetComplexTypeChoice);
					return true;
				}
			} else if (findIncludedLocation(locationSets, findLocationSet(locationSets, item.getLocationSetId()), locationComplexType, parents)) {
				parents.add(locationSetComplexTypeChoice);
				return true;
			}
		}

		return false;
	}

	/**
	 * Linear search returning the first location set whose id equals the given id, or null when
	 * none does; a null id finds nothing.
	 */
	public static LocationSetComplexType findLocationSet(LocationSetsComplexType locationSets, String locationSetId) {
		for (LocationSetComplexType locationSet : locationSets.getLocationSet()) {
			if (locationSet.getId().equals(locationSetId))
				return locationSet;
		}

		return null;
	}

	/**
	 * Looks up the <location> style entry whose internal id equals the location's id and returns
	 * the first such entry, or null. An id map written only in the <map> style has no compact
	 * sequence and makes this throw IllegalArgumentException; findIdMapping2 covers that style.
	 */
	public static CompactIdMapSequenceChoice2 findIdMapping(IdMapComplexType idMapComplexType, LocationComplexType locationComplexType) {
		String locationId = locationComplexType.getId();

		CompactIdMapSequence compactIdMapSequence = idMapComplexType.getCompactIdMapSequence();
		if (compactIdMapSequence == null)
			throw new IllegalArgumentException("IdMap should have < location > style mapping.");

		for (CompactIdMapSequenceChoice2 choice : compactIdMapSequence.getCompactIdMapSequenceChoice2()) {
			LocationIdMapComplexType location = choice.getCompactIdMapSequenceChoice2Item().getLocation();
			// Entries of other kinds in the compact sequence have no location element and are
			// skipped.
			if (location != null)
				if (location.getInternal().equals(locationId))
					return choice;
		}
		return null;
	}

	/**
	 * Counterpart of findIdMapping for <map> style id maps: an entry matches only when its
	 * internal location equals the location's id and its internal parameter equals the time series
	 * set's parameter id. Without a full sequence it throws IllegalArgumentException.
	 */
	public static FullIdMapSequenceChoice findIdMapping2(IdMapComplexType idMapComplexType, LocationComplexType locationComplexType, TimeSeriesSetComplexType timeSeries) {
		String locationId = locationComplexType.getId();
		String parameterId = timeSeries.getParameterId();

		FullIdMapSequence fullIdMapSequence = idMapComplexType.getFullIdMapSequence();
		if (fullIdMapSequence == null)
			throw new IllegalArgumentException("IdMap should have < map > style mapping.");

		for (FullIdMapSequenceChoice choice : fullIdMapSequence.getFullIdMapSequenceChoice()) {
			ParameterLocationIdMapComplexType idMap = choice.getFullIdMapSequenceChoiceItem().getMap();
			if (idMap.getInternalLocation().equals(locationId) && idMap.getInternalParameter().equals(parameterId))
				return choice;
		}
		return null;
	}

	public static boolean doesLocationExist(LocationsComplexType locations, LocationComplexType locationComplexType) {
		return findLocation(locations, locationComplexType.getId()) != null;
	}

	/**
	 * Linear search by id; returns the first location with that id, or null.
	 */
	public static LocationComplexType findLocation(LocationsComplexType locations, String locationId) {
		for (LocationComplexType complexType : locations.getLocation()) {
			if (complexType.getId().equals(locationId))
				return complexType;
		}

		return null;
	}

	public static boolean doesRatingCurveExist(RatingCurvesComplexType ratingCurves, RatingCurveComplexType ratingCurve) {
		return findRatingCurve(ratingCurves, ratingCurve) != null;
	}

	/**
	 * Returns the configured curve that matches the given one, or null. When both carry a
	 * non-empty rating curve id, only the ids are compared. Otherwise a curve at the same location
	 * id matches if its rating curve type differs, or, with the same type, if any of their valid
	 * periods overlap. The id test is made per configured curve, so a configured curve without an
	 * id is still compared by location.
	 */
	public static RatingCurveComplexType findRatingCurve(RatingCurvesComplexType ratingCurves, RatingCurveComplexType ratingCurveViewModel) {
		String ratingCurveId = ratingCurveViewModel.getRatingCurveId();
		String locationId = ratingCurveViewModel.getLocation().getLocationId();
		for (RatingCurveComplexType ratingCurveComplexType : ratingCurves.getRatingCurve()) {
			String ratingCurveComplexTypeId = ratingCurveComplexType.getRatingCurveId();
			if (ratingCurveId != null && ratingCurveId.length() > 0 && ratingCurveComplexTypeId != null && ratingCurveComplexTypeId.length() > 0) {
				if (ratingCurveId.equals(ratingCurveComplexTypeId))
					return ratingCurveComplexType;
			} else {
				if (ratingCurveComplexType.getLocation().getLocationId().equals(locationId)) {
					// Same location but a different type counts as a match regardless of periods;
					// only curves of equal type are checked for period overlap.
					if (!ratingCurveComplexType.getRatingCurveType().equals(ratingCurveViewModel.getRatingCurveType()))
						return ratingCurveComplexType;
					else if (anyPeriodsOverlap(ratingCurveComplexType.getValidPeriod(), ratingCurveViewModel.getValidPeriod()))
						return ratingCurveComplexType;
				}
			}
		}
		return null;
	}

	/**
	 * A missing or empty period array is replaced by the single period Period.ANY_TIME, so a curve
	 * without valid periods is compared as valid at any time. Returns true on the first pair of
	 * periods that share time.
	 */
	private static boolean anyPeriodsOverlap(ValidPeriodComplexType[] validPeriods, ValidPeriodComplexType[] validPeriods2) {
		Period[] periodsOfRatingCurveComplexType;
		Period[] periodsOfRatingCurveViewModel;
		if ((validPeriods != null) && (validPeriods.length > 0)) {
			periodsOfRatingCurveComplexType = new Period[validPeriods.length];
			for (int i = 0; i < validPeriods.length; i++)
				periodsOfRatingCurveComplexType[i] = createValidPeriodFromCastor(validPeriods[i]);
		} else
			periodsOfRatingCurveComplexType = new Period[] {Period.ANY_TIME};
		if ((validPeriods2 != null) && (validPeriods2.length > 0)) {
			periodsOfRatingCurveViewModel = new Period[validPeriods2.length];
			for (int i = 0; i < validPeriods2.length; i++)
				periodsOfRatingCurveViewModel[i] = createValidPeriodFromCastor(validPeriods2[i]);
		} else
			periodsOfRatingCurveViewModel = new Period[] {Period.ANY_TIME};

		for (Period period : periodsOfRatingCurveComplexType) {
			for (Period period2 : periodsOfRatingCurveViewModel) {
				// The two inequality tests reject pairs where one period starts exactly where the
				// other ends, so periods that only touch, such as one ending at time T and the
				// next starting at T, do not count as overlapping even if isAnyTimeCommon reports
				// the shared instant.
				if (period2.isAnyTimeCommon(period) && period2.getStartTime() != period.getEndTime()
						&& period2.getEndTime() != period.getStartTime())
					return true;
			}
		}
		return false;
	}

	private static Period createValidPeriodFromCastor(ValidPeriodComplexType validPeriod) {
		if (validPeriod == null) {
			throw new IllegalArgumentException("ValidPeriodComplexType cannot be null.");
		}

		// A missing start or end date leaves the period open on that side, using the extreme long
		// values as unbounded limits.
		long startTime = Long.MIN_VALUE;
		long endTime = Long.MAX_VALUE;

		if (validPeriod.getStartDate() != null)
			startTime = validPeriod.getStartDate().getTime();
		if (validPeriod.getEndDate() != null)
			endTime = validPeriod.getEndDate().getTime();

		return new Period(startTime, endTime);
	}

	/**
	 * Parses every shape or CSV file referenced from a location set so that format and content
	 * errors are found. It returns false if any file is missing, lacks a geo datum, throws while
	 * parsing, reports a validation error or has failing attribute files, or if the persistent id
	 * files report an error. A failure is logged and the loop carries on with the next file, so
	 * one call reports on all of them.
	 */
	public static boolean validateMapLayerConfigFilesAndGenerateRequiredFiles(final ConfigFileSelection<MapLayerDescriptor> mapLayerSelection, Icons icons,
			AttributeModifiers attributeModifiers, LocationSetsComplexType locationSets, RegionConfig regionConfig, ConfigFile configFileToReport) {
		boolean isValidationSuccessful;
		// Persistent ids are parsed once before the loop and shared by every parser call, so their
		// use across all location sets can be checked at the end.
		final PersistentIds persistentIds = PersistentIds.parsePersistentIdsCsvFiles(configFileToReport, locationSets.getPersistentIdsCsvFilesGroup(),
				mapLayerSelection);
		isValidationSuccessful = true;
		// One counter, starting at 1, passed to every parse call, so its count carries over from
		// one file to the next instead of restarting per location set.
		final ObjectCounter locationIdCounter = new ObjectCounter(1);
		for (LocationSetComplexType locationSet : locationSets.getLocationSet()) {
			for (LocationSetComplexTypeChoice choice : locationSet.getLocationSetComplexTypeChoice()) {
				final LocationSetComplexTypeChoiceItem item = choice.getLocationSetComplexTypeChoiceItem();
				final LocationSetShapeFileComplexType shapeFileComplexType = item.getEsriShapeFile();
				final LocationSetCsvFileComplexType csvFileComplexType = item.getCsvFile();
				// Only items that read locations from a shape file or a CSV file are validated;
				// other items are skipped.
				if (shapeFileComplexType != null || csvFileComplexType != null) {
					String fileName;
					GeoDatum geoDatum;
					CharsetEnumStringType charsetEnum;
					LocationSetTableSequence1 table1;
					LocationSetTableXYSequence tableXY;
					LocationSetTableSequence2 table2;
					ConfigFile attributeFile;
					boolean parseLocationIdsAsAttributeFileLocationsRelations;
					if (shapeFileComplexType != null) {
						fileName = shapeFileComplexType.getFile();
						geoDatum = LocationsResourceParser.getGeoDatum(shapeFileComplexType, mapLayerSelection, configFileToReport);
						charsetEnum = shapeFileComplexType.getCharset();
						table1 = shapeFileComplexType.getLocationSetTableSequence1();
						tableXY = shapeFileComplexType.getLocationSetTableXYSequence();
						table2 = shapeFileComplexType.getLocationSetTableSequence2();
						String selectedFile = FileUtils.getPathWithoutExt(fileName);
						// The attribute table of a shape file is looked up in the selection under
						// the base path from FileUtils.getPathWithoutExt, first with the .dbf
						// extension and then with .dbz.
						attributeFile = mapLayerSelection.get(selectedFile + ".dbf");
						if (attributeFile == null) {
							attributeFile = mapLayerSelection.get(selectedFile + ".dbz");
						}
						parseLocationIdsAsAttributeFileLocationsRelations = LocationAttributesResourceParser.hasAttributeFileLocationsRelations(shapeFileComplexType);
					} else {
						fileName = csvFileComplexType.getFile();
						geoDatum = LocationsResourceParser.getGeoDatum(csvFileComplexType, mapLayerSelection, configFileToReport);
						charsetEnum = csvFileComplexType.getCharset();
						table1 = csvFileComplexType.getLocationSetTableSequence1();
						tableXY = csvFileComplexType.getLocationSetTableXYSequence();
						table2 = csvFileComplexType.getLocationSetTableSequence2();
						String selectedFile = FileUtils.getPathWithoutExt(fileName);
						// For a CSV location file the attribute table is looked up under the same
						// base path with the .csv extension.
						attributeFile = mapLayerSelection.get(selectedFile + ".csv");
						parseLocationIdsAsAttributeFileLocationsRelations = LocationAttributesResourceParser.hasAttributeFileLocationsRelations(csvFileComplexType);
					}
					try {
						// Both checks throw into the catch below, so a missing file or geo datum
						// marks validation as failed without stopping the loop.
						if (attributeFile == null)
							throw new Exception("Cannot find config file " + fileName);
						else if (geoDatum == null) {
							throw new Exception("Can not find geo datum for " + fileName);
						} else {
							// The reader is closed by try-with-resources after both parsing steps.
							// A null charset, or a charset name that Charset.forName rejects,
							// throws here and is handled by the same catch.
							try (DBaseFileReader in = attributeFile.createDBaseFileReader(Charset.forName(charsetEnum.toString()), TimeZoneUtils.GMT)) {
								LocationsResourceParser parser = new LocationsResourceParser(table1, tableXY, table2, icons, configFileToReport, attributeFile, locationSet.getId(), geoDatum,
										parseLocationIdsAsAttributeFileLocationsRelations,
										regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), null);
								final AttributedShapesResource shapesResource = new MapLayerResources(mapLayerSelection).getShapesResource(fileName, geoDatum, Charset.forName(charsetEnum.toString()),
										TimeZoneUtils.GMT, configFileToReport);
								final Constraint constraint = ConstraintUtils.createAllValidConstraintFromCastor(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(),
										locationSet.getConstraints(), locationSet.getId(), RegionConfigType.LOCATIONS, configFileToReport);
								// Filled by parser.parse and then handed to parseAttributeFiles
								// together with the parser's attribute ids and date format, so the
								// location file must be parsed before its attribute files.
								final EntrySet attributeValues = new EntrySet();
								final List locationAttributeValues = new ArrayList<>();
								parser.parse(in, shapesResource, constraint, new HashMap<>(), persistentIds, locationIdCounter, attributeModifiers, attributeValues, locationAttributeValues);

								// A validation error reported by the parser marks the run as
								// failed, but the attribute files are still checked.
								if (parser.isMapLayerFilesValidationError()) {
									log.info("Validation of " + attributeFile + " failed");
									isValidationSuccessful = false;
								}

								boolean isValidationAttributeFilesSuccessful;
								if (shapeFileComplexType != null)
									isValidationAttributeFilesSuccessful = LocationAttributesResourceParser.parseAttributeFiles(regionConfig.getAttributeDefs(), regionConfig.getLocations()
											.getRelations(), shapeFileComplexType, mapLayerSelection, attributeValues, locationAttributeValues, configFileToReport, locationSet.getId(),
											parser.getAttributeIds(), TimeZoneUtils.GMT, parser.getDateFormat(), TabularConfigFileInfos.NONE);
								else
									isValidationAttributeFilesSuccessful = LocationAttributesResourceParser.parseAttributeFiles(regionConfig.getAttributeDefs(), regionConfig.getLocations()
											.getRelations(), csvFileComplexType, mapLayerSelection, attributeValues, locationAttributeValues, configFileToReport, locationSet.getId(),
											parser.getAttributeIds(), TimeZoneUtils.GMT, parser.getDateFormat(), TabularConfigFileInfos.NONE);

								if (!isValidationAttributeFilesSuccessful) {
									log.info("Validation of attribute files for " + attributeFile + " failed");
									isValidationSuccessful = false;
								}
							}
						}
					} catch (Exception e) {
						log.error("Exception while parsing '" + (shapeFileComplexType != null ? (Serializable) shapeFileComplexType : (Serializable) csvFileComplexType) + "': " + ExceptionUtils.getMessage(e), e);
						isValidationSuccessful = false;
					}
				}

			}
		}
		// Runs after all location sets are processed; the persistent id error flag is read only
		// after this call, so anything it records is part of the returned result.
		persistentIds.checkAllUsed();
		return isValidationSuccessful && !persistentIds.isMapLayerFilesValidationError();
	}
}
