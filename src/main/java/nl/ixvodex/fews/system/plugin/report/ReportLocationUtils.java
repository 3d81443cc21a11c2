/*
 * Works out which locations a report covers from its configuration, using the region's location
 * and location set lookups. getLocations gathers direct location and location set references
 * together with the child locations of referenced parents into one set, so repeated references
 * collapse, and returns null when nothing resolves. getThresholdLocations does the same for
 * threshold references in a separate set. Ids that cannot be found are logged as errors and
 * skipped instead of failing the report. getLocationsPerReportCopy then splits a location list
 * into one single-location list per report copy. When no list was configured, it uses the
 * locations found in the time series headers instead.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.LocationIconComplexType;
import nl.ixvodex.fews.castor.ReportComplexType;
import nl.ixvodex.fews.castor.ReportComplexTypeChoice2Item;
import nl.ixvodex.fews.castor.ReportComplexTypeChoice3Item;
import nl.ixvodex.fews.castor.ReportComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportLocationUtils {

	private static final Logger log = LogManager.getLogger();

	private ReportLocationUtils() {
	}

	/**
	 * Without a locationId, the report must be a single-location report with exactly one location,
	 * and that location is used. A configured id is looked up in the whole region, not just among
	 * the report's locations. For example, a null locationId with singleLocation true and two
	 * report locations throws IllegalStateException, and a null locationId with singleLocation
	 * false throws WorkflowPluginException.
	 */
	static Location getRatingCurveLocation(String tableId, String locationId, Locations reportLocations, RegionConfig reportRegion, boolean singleLocation) throws WorkflowPluginException {
		Location ratingCurveLocation;

		if (locationId == null) {
			if (singleLocation) {
				if (reportLocations.size() != 1) {
					throw new IllegalStateException("reportLocations.size() != 1");
				}
				ratingCurveLocation = reportLocations.get(0);
			} else {
				throw new WorkflowPluginException("ratingCurve report id " + tableId + ": if locationId is not configured,  singleLocation=true should be used !");
			}
		} else {
			ratingCurveLocation = reportRegion.getLocations().get(locationId);
			if (ratingCurveLocation == null) {
				throw new WorkflowPluginException("ratingCurveTable id " + tableId + ": locationId " + locationId + " does not exist !");
			}
		}

		return ratingCurveLocation;
	}

	/**
	 * A location set id takes precedence over direct location ids. If the set id is unknown, the
	 * result is an empty array rather than an error. Otherwise the set's member ids are copied
	 * into the array in set order.
	 */
	static String[] getLocationIds(LocationIconComplexType EMPTY_LOCATION_ICON_TYPE, LocationSets locationSets) {
		String[] locationIds = Clasz.strings.emptyArray();
		LocationSet locationSet;
		String locationSetId = EMPTY_LOCATION_ICON_TYPE.getLocationIconComplexTypeChoice().getLocationSetId();

		if (locationSetId != null) {
			locationSet = locationSets.get(locationSetId);
			if (locationSet != null) {
				locationIds = new String[locationSet.size()];
				for (int j = 0; j < locationSet.size(); j++) {
					locationIds[j] = locationSet.get(j).getId();
				}
			}
		} else {
			// Only reached when no set id is configured, and the ids come straight from the icon
			// configuration.
			locationIds = EMPTY_LOCATION_ICON_TYPE.getLocationIconComplexTypeChoice().getLocationId();
		}
		return locationIds;
	}

	/**
	 * Adds to the caller's set, so a location referenced more than once, directly or through a
	 * set, is held once under the set's equality.
	 */
	private static void retrieveLocations(ReportComplexType reportComplexType, RegionConfig regionConfig, Set<Location> locations) {
		for (int i = 0, n = reportComplexType.getReportComplexTypeChoiceCount(); i < n; i++) {
			ReportComplexTypeChoiceItem item = reportComplexType.getReportComplexTypeChoice(i).getReportComplexTypeChoiceItem();

			if (item.getLocationId() != null) {
				Location location = regionConfig.getLocations().get(item.getLocationId());
				if (location == null) {
					log.error("Location id " + item.getLocationId() + " does not exist");
					// This continue also skips the location set check of the same item, so an item
					// with an unknown location id adds nothing even if it names a valid location
					// set.
					continue;
				}
				locations.add(location);
			}

			if (item.getLocationSetId() != null) {
				LocationSet locationSet = regionConfig.getLocationSets().get(item.getLocationSetId());
				if (locationSet == null) {
					log.error("Location set id " + item.getLocationSetId() + " does not exist");
				} else {
					for (int j = 0, m = locationSet.size(); j < m; j++) {
						locations.add(locationSet.get(j));
					}
				}
			}
		}
	}

	/**
	 * Direct references are collected before parent references into the same set. Returns null
	 * rather than an empty list when nothing resolves, and getLocationsPerReportCopy treats null
	 * as the signal to use the time series locations instead.
	 */
	static Locations getLocations(ReportComplexType reportComplexType, RegionConfig regionConfig) {
		Set<Location> locations = new HashSet<Location>();
		retrieveLocations(reportComplexType, regionConfig, locations);
		retrieveParentLocations(reportComplexType, regionConfig, locations);
		return locations.isEmpty() ? null : LocationUtils.asList(locations);
	}

	/**
	 * Only the children are added, never the parents themselves. As in retrieveLocations, an
	 * unknown parent location id also skips the parent set check of the same item.
	 */
	private static void retrieveParentLocations(ReportComplexType reportComplexType, RegionConfig regionConfig, Set<Location> locations) {
		for (int i = 0, n = reportComplexType.getReportComplexTypeChoice2Count(); i < n; i++) {
			ReportComplexTypeChoice2Item item = reportComplexType.getReportComplexTypeChoice2(i).getReportComplexTypeChoice2Item();
			if (item.getParentLocationId() != null) {
				Location parentLocation = regionConfig.getLocations().get(item.getParentLocationId());
				if (parentLocation == null) {
					log.error("Parent location id " + item.getParentLocationId() + " does not exist");
					continue;
				}
				retrieveChildLocations(parentLocation, locations);
			}

			if (item.getParentLocationSetId() != null) {
				LocationSet parentLocationSet = regionConfig.getLocationSets().get(item.getParentLocationSetId());
				if (parentLocationSet == null) {
					log.error("Parent location set id  " + item.getParentLocationSetId() + " does not exist");
				} else {
					for (int j = 0, m = parentLocationSet.size(); j < m; j++) {
						Location parentLocation = parentLocationSet.get(j);
						retrieveChildLocations(parentLocation, locations);
					}
				}
			}
		}
	}

	private static void retrieveChildLocations(Location parentLocation, Set<Location> locations) {
		Locations childLocations = parentLocation.getChildLocations();
		// Compared by reference with the Location.NONE marker, so a parent without children adds
		// nothing.
		if (childLocations == Location.NONE) {
			return;
		}
		for (int i = 0, n = childLocations.size(); i < n; i++) {
			Location childLocation = childLocations.get(i);
			locations.add(childLocation);
		}
	}

	/**
	 * For example, three configured locations give three one-element lists, one per report copy.
	 * When locations is null, the series from every map entry are pooled and their headers supply
	 * the locations, so each location that has data gets its own copy.
	 */
	static Locations[] getLocationsPerReportCopy(Locations locations, Map<String, TimeSeriesArrays> timeSeriesArraysMap) {
		if (locations != null) {
			return getAsLocationsList(locations);
		} else {
			TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArraysMap.size());
			for (TimeSeriesArrays ts : timeSeriesArraysMap.values()) {
				timeSeriesArrays.addAll(ts);
			}
			FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays);
			return getAsLocationsList(headers.getLocations());
		}
	}

	private static Locations[] getAsLocationsList(Locations locations) {
		Locations[] res = new Locations[locations.size()];
		for (int j = 0, m = locations.size(); j < m; j++) {
			res[j] = LocationUtils.asList(locations.get(j));
		}
		return res;
	}

	/**
	 * Resolves threshold location ids and set ids the same way retrieveLocations does, but into
	 * its own set, so threshold locations are kept apart from report locations. Unknown ids are
	 * logged, and an unknown location id also skips the set id of that item. Returns null when
	 * nothing resolves.
	 */
	static Locations getThresholdLocations(ReportComplexType reportComplexType, RegionConfig regionConfig) {
		Set<Location> locations = new HashSet<Location>();
		ReportComplexTypeChoice3Item reportComplexTypeChoiceItem;
		for (int i = 0, n = reportComplexType.getReportComplexTypeChoice3Count(); i < n; i++) {
			reportComplexTypeChoiceItem = reportComplexType.getReportComplexTypeChoice3(i).getReportComplexTypeChoice3Item();
			if (reportComplexTypeChoiceItem.getThresholdLocationId() != null) {
				Location location = regionConfig.getLocations().get(reportComplexTypeChoiceItem.getThresholdLocationId());
				if (location == null) {
					log.error("Location id not found " + reportComplexTypeChoiceItem.getThresholdLocationId() + " in report groups");
					continue;
				}
				locations.add(location);
			}

			if (reportComplexTypeChoiceItem.getThresholdLocationSetId() != null) {
				LocationSet locationSet = regionConfig.getLocationSets().get(reportComplexTypeChoiceItem.getThresholdLocationSetId());
				if (locationSet == null) {
					log.error("Location set id not found " + reportComplexTypeChoiceItem.getThresholdLocationSetId() + " in report groups");
				} else {
					for (int j = 0, m = locationSet.size(); j < m; j++) {
						locations.add(locationSet.get(j));
					}
				}
			}
		}
		return locations.isEmpty() ? null : LocationUtils.asList(locations);
	}
}
