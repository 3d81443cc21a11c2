/*
 * Pairs observed threshold events with forecast threshold events under time-window rules and
 * collects the resulting ThresholdPair objects in one list. Each constructor checks its lists and
 * runs one of two builders. The matching builder requires equal threshold id, type and crossing
 * direction, a forecast lead time inside a range and a forecast time near the observed time, and
 * then adds unlinked forecasts as forecast-only pairs. The forecast-available builder uses only a
 * window on observed time minus forecast time. Both builders start each observed event with one
 * pair per module instance, or one module-less pair, and keep the forecast closest in time.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public class MatchingThresholds {


    /**
     * Key of the single pair used when no module descriptors are given; in that mode forecast
     * events are not filtered by module.
     */
    private static final String MODULE_ID_NONE = "NONE";

    // Contains instances of ThresholdPair for matching ThresholdEvents
    private ArrayList list = new ArrayList();

    //Constructor
    public MatchingThresholds() {
    }
    //Constructor

    public MatchingThresholds(Map moduleInstanceDescriptors,
                              ArrayList observedThresholds,
                              ArrayList forecastThresholds,
                              long minTimeZeroDifference,
                              long maxTimeZeroDifference,
                              long dispatchTimeDifference,
                              long easlyTimeDifference) {

        // Both lists are required, but moduleInstanceDescriptors may be null, which selects the
        // module-less mode.
        if (observedThresholds == null) {
            throw new IllegalArgumentException("Argument 'observedThresholds' is null.");
        }
        if (forecastThresholds == null) {
            throw new IllegalArgumentException("Argument 'forecastThresholds' is null.");
        }

        createMatchingThresholds(moduleInstanceDescriptors,
                observedThresholds,
                forecastThresholds,
                minTimeZeroDifference,
                maxTimeZeroDifference,
                dispatchTimeDifference,
                easlyTimeDifference);
    }

    //Constructor for forecast available matches
    public MatchingThresholds(Map moduleInstanceDescriptors,
                              ArrayList observedThresholds,
                              ArrayList forecastAvailableThresholds,
                              long minTimeDifference,
                              long maxTimeDifference) {

        // Here too a null descriptor map means one module-less pair per observed event.
        if (observedThresholds == null) {
            throw new IllegalArgumentException("Argument 'observedThresholds' is null.");
        }
        if (forecastAvailableThresholds == null) {
            throw new IllegalArgumentException("Argument 'forecastAvailableThresholds' is null.");
        }

        createMatchingForecastAvailableThresholds(moduleInstanceDescriptors,
                observedThresholds,
                forecastAvailableThresholds,
                minTimeDifference,
                maxTimeDifference);
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this object.
     */
    public ArrayList toArrayList() {
        return list;
    }

    public void add(ThresholdPair mtr) {
        list.add(mtr);
    }


    //Match if time period (minTimeZeroDifference - maxTimeZeroDifference)
    //and time period (dispatchTimeDifference) are satisfied.
    //Result:
    //    Two ThresholdEvents -> ThresholdEvent forecast is added to observed ThresholdEvent
    //    Observed ThresholdEvent -> ThresholdEvent forecast is null
    //    Forecast ThresholdEvent -> ThresholdEvent observed is null
    private void createMatchingThresholds(Map moduleInstanceDescriptors,
                                          ArrayList obsList,
                                          ArrayList forList,
                                          long minTimeZeroDifference,
                                          long maxTimeZeroDifference,
                                          long dispatchTimeDifference,
                                          long easlyTimeDifference) {

        // Example with a lead range of 0 to 12 h, dispatch 2 h and easly 1 h. A forecast made at
        // T0 = 0 with event time 6 h has a lead of 6 h and passes. Against an observed event at 7
        // h it links, because 6 h lies in [5 h, 8 h]. Against one at 3 h it does not, because 6 h
        // is later than 3 h + 1 h.
        boolean forecastMatchingCriteria;
        ThresholdSkillScoreEvent ob, fo;
        ThresholdPair tmr;
        HashMap moduleIdToTimeSeriesMap;

        Integer forecastIndex;
        // used to check if there are non-matched forecast events
        Map forecastIndices = createHelpMap(forList.size());
        Iterator iterator;

        // Every observed event yields its pairs whether or not any forecast links, so
        // observed-only pairs keep a null forecast.
        for (int o = 0; o < obsList.size(); o++) {
            ob = (ThresholdSkillScoreEvent) obsList.get(o);
            moduleIdToTimeSeriesMap = createThresholdPairsForObservedAndModules(ob, moduleInstanceDescriptors);

            long obTime = ob.getEventTime();
            for (int f = 0; f < forList.size(); f++) {
                fo = (ThresholdSkillScoreEvent) forList.get(f);
                forecastIndex = new Integer(f);
                // Threshold id, type and crossing direction must all agree before any time check
                // is made.
                if (ob.getThresholdId().equals(fo.getThresholdId()) &&
                        ob.getThresholdType() == fo.getThresholdType() &&
                        ob.getThresholdCrossingDirection() ==
                                fo.getThresholdCrossingDirection()) {

                    // forecast date criteria
                    long t0 = fo.getTaskRunTimeZero();
                    long ft = fo.getEventTime();
                    // Lead time is an absolute difference, so a forecast event before its T0
                    // counts the same as one after it.
                    long timeTfT0 = Math.abs(ft - t0);
                    forecastMatchingCriteria =
                            timeTfT0 >= minTimeZeroDifference &&
                                    timeTfT0 <= maxTimeZeroDifference;

                    if (forecastMatchingCriteria) {
                        // linking criteria (forecast date versus observed date)
                        if (ft >= obTime - dispatchTimeDifference &&
                                ft <= obTime + easlyTimeDifference) {
                            // The index is marked before the module lookup, so a forecast whose
                            // module has no pair for this observed event still counts as linked
                            // and is not added again below.
                            forecastIndices.put(forecastIndex, Boolean.TRUE);

                            if (moduleInstanceDescriptors != null) {
                                putForecastEventWithModule(moduleIdToTimeSeriesMap, ob, fo);
                            } else {
                                tmr = (ThresholdPair)
                                        moduleIdToTimeSeriesMap.get(MODULE_ID_NONE);
                                putForecastEvent(tmr, ob, fo);
                            }
                        }
                    }
                }
            }

            // With descriptors, one pair per distinct module id is added for this observed event,
            // including pairs that received no forecast.
            list.addAll(moduleIdToTimeSeriesMap.values());
        }

        //add non-matched forecast events with null time series
        iterator = forecastIndices.keySet().iterator();
        while (iterator.hasNext()) {
            forecastIndex = (Integer) iterator.next();
            boolean isLinked = ((Boolean) forecastIndices.get(forecastIndex)).booleanValue();
            if (!isLinked) {
                fo = (ThresholdSkillScoreEvent) forList.get(forecastIndex.intValue());
                tmr = new ThresholdPair(fo.getModuleInstanceId());
                tmr.setForecast(fo);

                // forecast date criteria ( check criteria for warning )
                long t0 = fo.getTaskRunTimeZero();
                long ft = fo.getEventTime();
                long timeTfT0 = Math.abs(ft - t0);
                forecastMatchingCriteria =
                        timeTfT0 >= minTimeZeroDifference &&
                                timeTfT0 <= maxTimeZeroDifference;
                if (!forecastMatchingCriteria) {
                    tmr.setForecastT0OutOfCriteria(true);
                }
                list.add(tmr);
            }
        }
    }

    //Used to check availability of the forecast data based on search time criteria:
    //minPeriodDifference <= observed date - forecast date <= maxPeriodDifference
    //Result:
    //    Two ThresholdEvents -> ThresholdEvent forecast is added to observed ThresholdEvent
    //    Observed ThresholdEvent -> ThresholdEvent forecast is null
    //    Forecast ThresholdEvent -> ThresholdEvent observed is null
    private void createMatchingForecastAvailableThresholds(Map moduleInstanceDescriptors,
                                                           ArrayList observedEvents,
                                                           ArrayList forecastEvents,
                                                           long minPeriodDifference,
                                                           long maxPeriodDifference) {

        ThresholdSkillScoreEvent ob, fo;
        ThresholdPair tmr;

        HashMap moduleIdToTimeSeriesMap;
        // Unlike the matching builder, this makes no threshold id, type or direction check, and
        // unlinked forecasts are not added. Example with a range of 0 to 12 h: an observed event
        // at 10 h accepts a forecast event at 4 h (period 6 h) but not one at 11 h (period -1 h).
        for (int o = 0; o < observedEvents.size(); o++) {
            ob = (ThresholdSkillScoreEvent) observedEvents.get(o);
            moduleIdToTimeSeriesMap = createThresholdPairsForObservedAndModules(ob, moduleInstanceDescriptors);

            for (int f = 0; f < forecastEvents.size(); f++) {
                fo = (ThresholdSkillScoreEvent) forecastEvents.get(f);

                // linking criteria (forecast date versus observed date)
                long obsDate = ob.getEventTime();
                long period = obsDate - fo.getEventTime();
                if (period >= minPeriodDifference &&
                        period <= maxPeriodDifference) {

                    if (moduleInstanceDescriptors != null) {
                        putForecastEventWithModule(moduleIdToTimeSeriesMap, ob, fo);
                    } else {
                        tmr = (ThresholdPair)
                                moduleIdToTimeSeriesMap.get(MODULE_ID_NONE);
                        putForecastEvent(tmr, ob, fo);
                    }
                }
            }
            list.addAll(moduleIdToTimeSeriesMap.values());
        }
    }

    /**
     * A forecast whose module id has no pair for this observed event is ignored.
     */
    private void putForecastEventWithModule(HashMap moduleIdToTimeSeriesMap,
                                            ThresholdSkillScoreEvent ob,
                                            ThresholdSkillScoreEvent fo) {

        ThresholdPair tmr;
        tmr = (ThresholdPair)
                moduleIdToTimeSeriesMap.get(fo.getModuleInstanceId());
        if (tmr == null) {
            // no pair for the module of this forecast event
            return;
        }
        putForecastEvent(tmr, ob, fo);
    }

    /**
     * Keeps the forecast closest in time to the observed event; on equal distance the one already
     * stored stays. Example: observed at 10 h, stored forecast at 12 h (2 h away), new forecast at
     * 9 h (1 h away) replaces it.
     */
    private void putForecastEvent(ThresholdPair tmr,
                                  ThresholdSkillScoreEvent ob,
                                  ThresholdSkillScoreEvent fo) {
        // check hit time distance
        ThresholdSkillScoreEvent foInMap = tmr.getForecast();
        if (foInMap == null) {
            tmr.setForecast(fo);
        } else {
            // select only forecast event with closest timestamp
            long obTime = ob.getEventTime();
            long foTime = fo.getEventTime();
            long foInMaptime = foInMap.getEventTime();
            long difference = Math.abs(obTime - foTime);
            long lastDifference = Math.abs(obTime - foInMaptime);
            if (difference < lastDifference) {
                tmr.setForecast(fo);
            }
        }
    }

    //Inner method for createMatchingThresholds and createMatchingForecastAvailableThresholds
    private HashMap createThresholdPairsForObservedAndModules(ThresholdSkillScoreEvent ob,
                                                              Map moduleInstanceDescriptors) {
        // Each pair starts with the observed event set and no forecast.
        HashMap moduleIdToTimeSeriesMap;
        ThresholdPair tmr;
        if (moduleInstanceDescriptors != null) {
            moduleIdToTimeSeriesMap =
                    createThresholdPairForEachModule(ob, moduleInstanceDescriptors);
        } else {
            moduleIdToTimeSeriesMap = new HashMap();
            tmr = new ThresholdPair(MODULE_ID_NONE);
            tmr.setObserved(ob);
            moduleIdToTimeSeriesMap.put(MODULE_ID_NONE, tmr);
        }
        return moduleIdToTimeSeriesMap;
    }

    //Inner method
    private HashMap createThresholdPairForEachModule(ThresholdSkillScoreEvent ob,
                                                     Map moduleInstanceDescriptors) {
        // Descriptors sharing an id yield one pair, taken from the first one iterated.
        HashMap moduleIdToTimeSeriesMap = new HashMap();
        ThresholdPair tmr;
        ModuleInstanceDescriptor mid;
        Iterator iterator = moduleInstanceDescriptors.values().iterator();
        while (iterator.hasNext()) {
            mid = (ModuleInstanceDescriptor) iterator.next();
            tmr = new ThresholdPair(mid.getId());
            tmr.setObserved(ob);
            if (moduleIdToTimeSeriesMap.get(mid.getId()) == null) {
                moduleIdToTimeSeriesMap.put(mid.getId(), tmr);
            }
        }
        return moduleIdToTimeSeriesMap;
    }

    // inner method
    private HashMap createHelpMap(int count) {
        // Maps every forecast index from 0 to count - 1 to FALSE; the matching builder sets
        // entries to TRUE as forecasts link.
        Integer key;
        HashMap map = new HashMap(count);
        for (int i = 0; i < count; i++) {
            key = new Integer(i);
            map.put(key, Boolean.FALSE);
        }
        return map;
    }
}
