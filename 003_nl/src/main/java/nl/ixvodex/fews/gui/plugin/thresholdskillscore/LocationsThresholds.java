/*
 * Indexes skill-score threshold events by location id and pairs observed parameters with forecast
 * parameters for the threshold skill score display. The constructor filters the incoming events
 * against the application's locations, the application's parameters and the configured
 * observed/forecast parameter pairs, and hands each surviving event to a per-location
 * LocationThresholds. The location map is filled once, in the constructor, and every other method
 * reads it. The match methods and the collect methods each walk the map or the caller's selection
 * and delegate per location. The collect methods return raw events, all matching pairs, or
 * selection-specific matching and forecast-available pairs, which the two getters then return.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.util.Entry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds a map from location id to LocationThresholds. The configured pair list is stored as given,
 * while parameterPairs is a separate list used for the event-to-pair lookup.
 */
public class LocationsThresholds {

    private static final Logger log = LogManager.getLogger();

    // Get all configured observed/forecast parameters for this plugin.
    private ArrayList configuredParameterPairs;
    // Copy of the configured ones
    private ArrayList parameterPairs;
    // key = location id
    // value = LocationThresholds
    private Map map = new HashMap();
    /**
     * Passed to each LocationThresholds when collecting selection-specific matches. When false,
     * determineThresholdPairSelection also skips a forecast parameter already recorded for the
     * same selected entry.
     */
    private boolean takeModuleInstanceIntoAccount = true;

    // selected matching thresholds
    private ThresholdPair[] selectedMatchingThresholds = (ThresholdPair[]) ThresholdPair.clasz.emptyArray();

    // selected matching forecast available thresholds
    private ThresholdPair[] selectedMatchingForecastAvailableThresholds = (ThresholdPair[]) ThresholdPair.clasz.emptyArray();

    //constructor
    public LocationsThresholds() {
        // Produces an instance with no locations: every collect method returns an empty result and
        // matchForLocation returns false.
        parameterPairs = new ArrayList(0);
    }

    /**
     * Keeps an event only when all of these hold: its task run and the event itself are included;
     * its location and parameter resolve in the region config and appear in the application's
     * sets; and at least one configured pair uses the parameter on the side given by the event's
     * time series type. Surviving events are grouped per location id.
     */
    public LocationsThresholds(Locations appLocations,
                               Parameters appParameters,
                               ArrayList configuredParameterPairs,
                               ThresholdSkillScoreEvent thresholdEvents[],
                               RegionLocations regionLocations,
                               RegionParameters regionParameters) {

        if (configuredParameterPairs == null) {
            throw new IllegalArgumentException("Argument 'configuredParameterPairs' is null !");
        }

        if (thresholdEvents == null) {
            throw new IllegalArgumentException("Argument 'thresholdEvents' is null !");
        }

        this.configuredParameterPairs = configuredParameterPairs;
        // A new list built from the caller's pairs, so the list searched per event is a different
        // object from the one kept in configuredParameterPairs.
        parameterPairs = new ArrayList(configuredParameterPairs);

        ThresholdSkillScoreEvent thresholdEvent;

        for (int i = 0; i < thresholdEvents.length; i++) {
            thresholdEvent = thresholdEvents[i];
            // Both flags must be true, so an excluded task run drops all of its events whatever
            // the event's own flag says.
            boolean okToProcessEvent = thresholdEvent.getSkillScoreTaskRunDescriptor().isIncluded() &&
                    thresholdEvent.isIncluded();

            if (okToProcessEvent) {
                String locationId = thresholdEvent.getLocationId();
                Location regionLocation = regionLocations.get(locationId);

                // The id is first resolved through the region, and the application check then uses
                // that resolved Location. Ids unknown to the region or outside the application's
                // locations are skipped.
                if (regionLocation == null || !appLocations.contains(regionLocation)) {
                    continue;
                }

                String parameterId = thresholdEvent.getParameterId();
                Parameter regionParameter = regionParameters.get(parameterId);
                if (regionParameter == null || !appParameters.contains(regionParameter)) {
                    continue;
                }

                ArrayList pairsSet;
                // Type 1 matches against the pair's observed parameter and type 2 against its
                // forecast parameter. An event parameter that no pair uses on that side gives an
                // empty list, and the event is dropped.
                pairsSet = determineParameterPair(parameterId,
                        ThresholdSkillScoreUtil.getThresholdTimeSeriesType(thresholdEvent),
                        parameterPairs);
                if (pairsSet.size() < 1) {
                    continue;
                }

                // A LocationThresholds is created on the first accepted event for a location, so a
                // location enters the map only together with an event.
                LocationThresholds locationThresholds = (LocationThresholds) map.get(locationId);
                if (locationThresholds == null) {
                    locationThresholds = new LocationThresholds(regionLocation);
                    map.put(locationId, locationThresholds);
                }
                // All matching pairs are passed, so one event can be tied to several pairs when
                // its parameter appears in more than one configured pair.
                locationThresholds.putThreshold(pairsSet, thresholdEvent);
            }
        }
    }

    /**
     * Linear scan over the pairs that skips pair sides which are null; a time series type other
     * than 1 or 2 matches nothing. Example: an event with parameter Q and type 1, checked against
     * pairs (Q, Qf) and (H, Hf), returns only (Q, Qf).
     */
    private ArrayList determineParameterPair(String eventParameterId,
                                             int thresholdTimeSeriesType,
                                             ArrayList parameterpairs) {
        ArrayList pairsSet = new ArrayList();
        for (int j = 0; j < parameterpairs.size(); j++) {
            ParameterObservedParameterForecast pair = (ParameterObservedParameterForecast)
                    parameterpairs.get(j);
            // 1: observed time series, 2: forecast time series
            if (thresholdTimeSeriesType == 1) {
                if ((pair.getParameterObserved() != null) &&
                        (eventParameterId.equals(pair.getParameterObserved().getId()))) {
                    pairsSet.add(pair);
                }
            } else if (thresholdTimeSeriesType == 2) {
                if ((pair.getParameterForecast() != null) &&
                        (eventParameterId.equals(pair.getParameterForecast().getId()))) {

                    pairsSet.add(pair);
                }
            }
        }
        return pairsSet;
    }

    /**
     * Walks the selected modules in the LinkedHashMap's insertion order. For each selected
     * location that has thresholds, it appends the events LocationThresholds returns for that
     * parameter, module instance and set of crossing types. Locations absent from the map add
     * nothing, and an empty selection gives an empty array.
     */
    public ThresholdSkillScoreEvent[] collectLocationsThresholds(LinkedHashMap parameterLocationModules,
                                                                 SelectedThresholdCrossingTypes selectedThresholdCrossingTypes) {
        ArrayList list = new ArrayList();
        Iterator iterator = parameterLocationModules.values().iterator();
        while (iterator.hasNext()) {
            ParameterLocationModule parameterLocationModule = (ParameterLocationModule) iterator.next();
            Location location = parameterLocationModule.getLocation();
            Parameter parameter = parameterLocationModule.getParameter();
            ModuleInstanceDescriptor moduleInstanceDescriptor = parameterLocationModule.getModuleInstanceDescriptor();
            Object obj = map.get(location.getId());
            if (obj != null) {
                LocationThresholds locationThresholds = (LocationThresholds) obj;
                ArrayList listLocationsThresholds = locationThresholds.getThresholds(parameter,
                        moduleInstanceDescriptor, selectedThresholdCrossingTypes);
                list.addAll(listLocationsThresholds);
            }
        }

        ThresholdSkillScoreEvent tsse[] = new ThresholdSkillScoreEvent[list.size()];
        tsse = (ThresholdSkillScoreEvent[]) list.toArray(tsse);
        return tsse;
    }

    /**
     * Gathers the matching pairs of every location, ignoring any selection. The order follows
     * HashMap iteration and is therefore unspecified.
     */
    public ThresholdPair[] collectMatchingThresholds() {

        // Collect the matching thresholds of all locations
        ArrayList list = new ArrayList();
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            LocationThresholds locationThresholds = (LocationThresholds) obj;
            ArrayList listMatchingThresholds = locationThresholds.getMatchingThresholds();
            list.addAll(listMatchingThresholds);
        }
        ThresholdPair mtrs[] = new ThresholdPair[list.size()];
        mtrs = (ThresholdPair[]) list.toArray(mtrs);
        return mtrs;
    }


    /**
     * The selection is built once and feeds both collections, so the two stored arrays always come
     * from the same location and parameter choice.
     */
    public void collectMatchingAndForecastAvailableThresholds(
            LinkedHashMap parameterLocationModules,
            SelectedThresholdCrossingTypes selectedTCTypes) {

        ArrayList listparameterLocationSelection =
                determineThresholdPairSelection(parameterLocationModules);

        selectedMatchingThresholds =
                collectMatchingThresholds(listparameterLocationSelection,
                        selectedTCTypes);

        selectedMatchingForecastAvailableThresholds =
                collectMatchingForecastAvailableThresholds(listparameterLocationSelection,
                        selectedTCTypes);
    }

    /**
     * Returns the array stored by the latest collectMatchingAndForecastAvailableThresholds call,
     * or the initial field value if that method was never called; the getter below behaves the
     * same way.
     */
    public ThresholdPair[] getMatchingThresholds() {
        return selectedMatchingThresholds;
    }

    public ThresholdPair[] getMatchingForecastAvailableThresholds() {
        return selectedMatchingForecastAvailableThresholds;
    }

    /**
     * For each selected location that has thresholds, merges that location's matching pairs for
     * this selection through addThresholdPair. The maps are shared across all locations, so a full
     * observed/forecast pair from one location suppresses single-sided entries for the same events
     * coming from any other location. Selected locations missing from the map are skipped.
     */
    private ThresholdPair[] collectMatchingThresholds(ArrayList listparameterLocationSelection,
                                                      SelectedThresholdCrossingTypes selectedTCTypes) {
        Map notInAllMap = new HashMap();
        Map selectedMap = new HashMap();
        for (int k = 0; k < listparameterLocationSelection.size(); k++) {
            ThresholdPairSelection moduleParameterSelection =
                    (ThresholdPairSelection) listparameterLocationSelection.get(k);
            Location selectedLocation = moduleParameterSelection.getLocation();
            Object obj = map.get(selectedLocation.getId());
            if (obj != null) {
                LocationThresholds locationThresholds = (LocationThresholds) obj;
                ArrayList listMatchingThresholds = locationThresholds.getMatchingThresholds(
                        takeModuleInstanceIntoAccount,
                        moduleParameterSelection,
                        selectedTCTypes);

                addThresholdPair(notInAllMap,
                        selectedMap,
                        listMatchingThresholds);
            }
        }

        // Only the values of selectedMap are returned; notInAllMap is bookkeeping and is thrown
        // away.
        ThresholdPair mtrs[] = new ThresholdPair[selectedMap.size()];
        mtrs = (ThresholdPair[]) selectedMap.values().toArray(mtrs);
        return mtrs;
    }

    /**
     * Same merge as collectMatchingThresholds, but fed from each location's forecast-available
     * pairs. It uses fresh maps, so the two results do not affect each other.
     */
    private ThresholdPair[] collectMatchingForecastAvailableThresholds(ArrayList listparameterLocationSelection,
                                                                       SelectedThresholdCrossingTypes selectedTCTypes) {
        Map notInAllMap = new HashMap();
        Map selectedMap = new HashMap();
        for (int k = 0; k < listparameterLocationSelection.size(); k++) {
            ThresholdPairSelection moduleParameterSelection =
                    (ThresholdPairSelection) listparameterLocationSelection.get(k);
            Location selectedLocation = moduleParameterSelection.getLocation();
            Object obj = map.get(selectedLocation.getId());
            if (obj != null) {
                LocationThresholds locationThresholds = (LocationThresholds) obj;
                ArrayList listMatchingThresholds =
                        locationThresholds.getMatchingForecastAvailableThresholds(
                                takeModuleInstanceIntoAccount,
                                moduleParameterSelection,
                                selectedTCTypes);

                addThresholdPair(notInAllMap,
                        selectedMap,
                        listMatchingThresholds);
            }
        }

        ThresholdPair mfats[] = new ThresholdPair[selectedMap.size()];
        mfats = (ThresholdPair[]) selectedMap.values().toArray(mfats);
        return mfats;
    }

    /**
     * Forwards the time windows and module descriptors unchanged to every location in the map.
     */
    public void match(long minTimeZeroDifference, long maxTimeZeroDifference,
                      long dispatchTimeDifference, long easlyDifference,
                      long lateDifference, Map moduleInstanceDescriptors) {

        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            LocationThresholds locationThresholds = (LocationThresholds) obj;
            locationThresholds.match(minTimeZeroDifference, maxTimeZeroDifference,
                    dispatchTimeDifference, easlyDifference,
                    lateDifference, moduleInstanceDescriptors);
        }
    }

    /**
     * Matches a single location using the windows taken from skillScorePeriods; getEarlyDifference
     * supplies the value that match passes on as easlyDifference. Returns false without matching
     * when the location has no thresholds, while a null location throws instead.
     */
    public boolean matchForLocation(Location location, SkillScorePeriods skillScorePeriods,
                                    Map moduleInstanceDescriptors) {

        if (location == null) {
            throw new IllegalArgumentException("Argument 'location' is null !");
        }

        boolean okToMatch = true;
        LocationThresholds locationThresholds =
                (LocationThresholds) map.get(location.getId());

        if (locationThresholds == null) {
            okToMatch = false;
        } else {
            locationThresholds.match(skillScorePeriods.getMinTimeZeroDifference(),
                    skillScorePeriods.getMaxTimeZeroDifference(),
                    skillScorePeriods.getDispatchTimeDifference(),
                    skillScorePeriods.getEarlyDifference(),
                    skillScorePeriods.getLateDifference(),
                    moduleInstanceDescriptors);
        }
        return okToMatch;
    }

    /**
     * Builds observed/forecast selections in two passes. The first pass makes one forecast-side
     * selection for each selected entry whose location has thresholds and whose parameter is the
     * forecast parameter of a configured pair. The second pass attaches each selected observed
     * parameter to every forecast-side selection at the same location whose forecast parameter
     * matches that parameter's configured pair. Only selections with both sides are returned, and
     * the rest are logged.
     */
    private ArrayList determineThresholdPairSelection(LinkedHashMap parameterLocationModules) {
        ArrayList forecastThresholdPairSelections = new ArrayList();
        Iterator iterator;
        Object value;
        Object obj;

        // Create forecast ThresholdPairSelections
        String moduleInstanceId = null;
        iterator = parameterLocationModules.values().iterator();
        while (iterator.hasNext()) {
            obj = iterator.next();
            ParameterLocationModule moduleParameterLocation = (ParameterLocationModule) obj;
            Location selectedLocation = moduleParameterLocation.getLocation();
            Object objLocationsThreshold = (Object) map.get(selectedLocation.getId());
            if (objLocationsThreshold == null) {
                continue;
            }

            Parameter selectedParameter = moduleParameterLocation.getParameter();
            // To check a forecast parameter selected twice
            HashMap selectedObservedParametersMap = new HashMap();
            for (int i = 0; i < configuredParameterPairs.size(); i++) {
                ParameterObservedParameterForecast parPair = (ParameterObservedParameterForecast)
                        configuredParameterPairs.get(i);

                if (parPair.getParameterForecast().fastEquals(selectedParameter)) {
                    if (moduleInstanceId == null) {
                        moduleInstanceId = moduleParameterLocation.getModuleInstanceDescriptor().getId();
                    }
                    boolean okToAdd = true;
                    // Only consulted when module instances are ignored. The map is created anew
                    // for each selected entry and records the parameter once a selection has been
                    // added.
                    if (!takeModuleInstanceIntoAccount) {
                        value = selectedObservedParametersMap.get(selectedParameter);
                        if (value != null) {
                            // problem: a parameter selected twice
                            okToAdd = false;
                        }
                    }

                    if (okToAdd) {
                        ThresholdPairSelection thresholdPairSelection =
                                new ThresholdPairSelection(moduleParameterLocation.getLocation());
                        thresholdPairSelection.setParameterSelectionForecast(selectedParameter, moduleParameterLocation.getModuleInstanceDescriptor());
                        forecastThresholdPairSelections.add(thresholdPairSelection);
                        selectedObservedParametersMap.put(selectedParameter, selectedParameter);
                    }
                    // The break allows at most one forecast-side selection per selected entry,
                    // even when several configured pairs share the forecast parameter.
                    break;
                }
            }
        }

        // Create observed ThresholdPairSelections
        ArrayList observedThresholdPairSelections = new ArrayList();
        iterator = parameterLocationModules.values().iterator();
        while (iterator.hasNext()) {
            obj = iterator.next();
            ParameterLocationModule parameterLocationModule =
                    (ParameterLocationModule) obj;
            Location selectedLocation = parameterLocationModule.getLocation();
            Object objLocationsThreshold = map.get(selectedLocation.getId());
            if (objLocationsThreshold == null) {
                continue;
            }

            Parameter selectedParameter = parameterLocationModule.getParameter();
            for (int i = 0; i < configuredParameterPairs.size(); i++) {
                ParameterObservedParameterForecast parPair = (ParameterObservedParameterForecast)
                        configuredParameterPairs.get(i);
                // Example: configured pairs (Qo, Qf) and (Qo2, Qf), with selected entries Qf, Qo
                // and Qo2 at location L, in that order. Qo fills the observed side of the L/Qf
                // selection. Qo2 then finds that side taken and adds a new L/Qf/Qo2 selection,
                // giving two complete selections.
                if (parPair.getParameterObserved().fastEquals(selectedParameter)) {
                    Parameter parameterForecast = parPair.getParameterForecast();
                    for (int j = 0; j < forecastThresholdPairSelections.size(); j++) {
                        ThresholdPairSelection moduleParameterSelection = (ThresholdPairSelection)
                                forecastThresholdPairSelections.get(j);
                        if ((moduleParameterSelection.getLocation().fastEquals(selectedLocation)) &&
                                (moduleParameterSelection.getParameterForecast().fastEquals(parameterForecast))) {
                            if (moduleParameterSelection.getParameterObserved() != null) {
                                // parameter already selected by other parPair: add selection for new parameter
                                ThresholdPairSelection moduleParameterSelectionNew =
                                        new ThresholdPairSelection(selectedLocation);
                                moduleParameterSelectionNew.setParameterSelectionForecast(moduleParameterSelection.getParameterForecast(),
                                        moduleParameterSelection.getModuleInstanceDescriptorForecast());
                                moduleParameterSelectionNew.setParameterSelectionObserved(selectedParameter, parameterLocationModule.getModuleInstanceDescriptor());
                                // New selections go to a separate list, so the index loop over
                                // forecastThresholdPairSelections does not grow while it runs.
                                observedThresholdPairSelections.add(moduleParameterSelectionNew);
                            } else {
                                moduleParameterSelection.setParameterSelectionObserved(
                                        selectedParameter, parameterLocationModule.getModuleInstanceDescriptor());
                            }
                        }
                    }
                }
            }
        }

        // join forecast and observed ThresholdPairSelection's
        forecastThresholdPairSelections.addAll(observedThresholdPairSelections);

        //  remove selections with null parameters
        ArrayList list = new ArrayList(forecastThresholdPairSelections.size());
        StringBuffer missingObserved = new StringBuffer();
        StringBuffer missingForecast = new StringBuffer();
        // Each incomplete selection is left out of the result. It is reported as the location id,
        // a dash and the id of the parameter that is present, followed by a comma.
        for (int i = 0; i < forecastThresholdPairSelections.size(); i++) {
            ThresholdPairSelection moduleParameterSelection =
                    (ThresholdPairSelection) forecastThresholdPairSelections.get(i);
            Parameter parameterObserved = moduleParameterSelection.getParameterObserved();
            Parameter parameterForeCast = moduleParameterSelection.getParameterForecast();
            if (parameterObserved == null) {
                missingObserved.append(moduleParameterSelection.getLocation().getId());
                missingObserved.append('-');
                missingObserved.append(parameterForeCast.getId());
                missingObserved.append(',');
            } else if (parameterForeCast == null) {
                missingForecast.append(moduleParameterSelection.getLocation().getId());
                missingForecast.append('-');
                missingForecast.append(parameterObserved.getId());
                missingObserved.append(',');
            } else {
                list.add(moduleParameterSelection);
            }
        }

        // These warnings are only logged; the returned list holds only the complete selections,
        // and may be empty.
        if (missingObserved.length() > 0) {
            log.warn("No observed parameter configured (with TimeSeriesSet's in " +
                    "thresholdSkillScoreDisplay.xml) "
                    + " for these locations and forecast parameters" +
                    " (check locationsSets !): " + missingObserved);
        }
        if (missingForecast.length() > 0) {
            log.warn("No forecast parameter configured (with TimeSeriesSet's in " +
                    "thresholdSkillScoreDisplay.xml) " +
                    "for these locations and observed parameters" +
                    " (check locationsSets !): " + missingForecast);
        }

        return list;
    }

    // Merging/pairing observed and forecast thresholds/events
    private void addThresholdPair(Map notInAllLocationThresholdMap,
                                  Map selectedMatchindThresholds,
                                  ArrayList matchingThresholds) {

        // notInAll records every event that has appeared in some full observed/forecast pair.
        // selected holds the result, keyed by the event for single-sided pairs and by the pair
        // itself for full ones. Example: location A gives (E, null) and location B later gives (E,
        // F). E is first stored alone; then the full pair is stored, E is recorded and its single
        // entry is removed. In the reverse order, (E, null) is skipped because E is already
        // recorded. Either way only (E, F) remains.
        for (int i = 0; i < matchingThresholds.size(); i++) {
            ThresholdPair thresholdPair = (ThresholdPair) matchingThresholds.get(i);

            ThresholdSkillScoreEvent observed = thresholdPair.getObserved();
            ThresholdSkillScoreEvent forecast = thresholdPair.getForecast();

            // A single-sided pair is added only if its event is in no full pair so far and is not
            // already stored alone, so the first such pair wins.
            if (observed == null) {
                Object o = notInAllLocationThresholdMap.get(forecast);
                if (o == null) {
                    o = selectedMatchindThresholds.get(forecast);
                    if (o == null) {
                        selectedMatchindThresholds.put(forecast, thresholdPair);
                    }
                }
            } else if (forecast == null) {
                Object o = notInAllLocationThresholdMap.get(observed);
                if (o == null) {
                    o = selectedMatchindThresholds.get(observed);
                    if (o == null) {
                        selectedMatchindThresholds.put(observed, thresholdPair);
                    }
                }
            } else {
                // thresholdPair contains observed and forecast events

                // event (observed and forecast) in all locations thresholds pairs
                selectedMatchindThresholds.put(thresholdPair, thresholdPair);

                // event (observed and forecast) not in all locations thresholds pairs
                Object o = notInAllLocationThresholdMap.get(observed);
                if (o == null) {
                    notInAllLocationThresholdMap.put(observed, observed);
                }
                o = notInAllLocationThresholdMap.get(forecast);
                if (o == null) {
                    notInAllLocationThresholdMap.put(forecast, forecast);
                }

                // Removing the single-sided entries for both events keeps any event from appearing
                // both alone and inside a full pair.
                o = selectedMatchindThresholds.get(observed);
                if (o != null) {
                    selectedMatchindThresholds.remove(observed);
                }
                o = selectedMatchindThresholds.get(forecast);
                if (o != null) {
                    selectedMatchindThresholds.remove(forecast);
                }
            }
        }
    }
}
