package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;

import org.apache.log4j.Logger;

/**
 *  Container for all included ThresholdSkillScoreEvent's (in a task run ) for al locations.
 *  The events are assigned to their LocationThresholds.
 */
public class LocationsThresholds {

   private static final Logger log = Logger.getLogger(LocationsThresholds.class);

   /**
    * The parameter pairs as defined in thresholdSkillScoreDisplay.xml (ParameterPairs tab).
    * Every configured pair is checked if it contains the parameter of the event. 
    * The parameter can be of the observed or forecast configuration.
    */
   private ArrayList configuredParameterPairs;

   /**
    * Copy made in the constructor and read only there. configuredParameterPairs is the caller's
    * list itself, so later changes to that list reach determineThresholdPairSelection.
    */
   private ArrayList parameterPairs;//copy of configuredParameterPairs

   /**
    * Only locations with at least one accepted event get an entry, so a missing key means no
    * thresholds for that location.
    */
   private Map map;//key: location id, value: LocationThresholds

   /**
    * When false, the forecast module of a selection is ignored while matching.
    */
   private boolean takeModuleInstanceIntoAccount = true;

   //results of the last collectMatchingAndForecastAvailableThresholds call
   private ThresholdPair[] selectedMatchingThresholds  = new ThresholdPair[0];
   /**
    * Both start empty so the getters never return null before the first collect call. The getters
    * hand out these arrays themselves, not copies.
    */
   private ThresholdPair[] selectedMatchingForecastAvailableThresholds  = new ThresholdPair[0];


   /**
    * The map stays empty, so determineThresholdPairSelection never reaches
    * configuredParameterPairs, which is null here.
    */
   public LocationsThresholds() {
      this.map = new HashMap();
      this.parameterPairs = new ArrayList(0);
   }


   /**
    * Creates a LocationThresholds for each unique location in ThresholdSkillScoreEvent's.
    * Only included events with a known location and parameter are used, and the parameter id
    * of the event must be configured in ParameterPairs tab, otherwise they will be filtered out.
    *
    * @param locations
    * @param parameters
    * @param configuredParameterPairs
    * @param thresholdSkillScoreEvents ThresholdSkillScoreEvent's from 1 task run.
    */
   public LocationsThresholds(Locations locations,Parameters parameters,
                              ArrayList configuredParameterPairs,
                              ThresholdSkillScoreEvent[] thresholdSkillScoreEvents) {
      this.map = new HashMap();
      if (configuredParameterPairs == null){
         throw new IllegalArgumentException("Argument 'configuredParameterPairs' is null !");
      }
      if (thresholdSkillScoreEvents == null){
         throw new IllegalArgumentException("Argument 'thresholdEvents' is null !");
      }

      this.configuredParameterPairs = configuredParameterPairs;
      this.parameterPairs = new ArrayList(configuredParameterPairs);

      //check if each location/parameter combination is included and therefore added
      for (int i = 0; i < thresholdSkillScoreEvents.length; i++) {
         ThresholdSkillScoreEvent event = thresholdSkillScoreEvents[i];
         // An event counts only if both its task run and the event itself are included.
         boolean includeEvent = event.getSkillScoreTaskRunDescriptor().isIncluded() && event.isIncluded();

         if (includeEvent) {
            String locId = event.getLocationId();
            Location location = locations.get(locId);
            // Events with an unknown location id or parameter id are dropped without a log
            // message.
            if (location != null) {
               String parId = event.getParameterId();
               Parameter parameter = parameters.get(parId);
               if (parameter != null){
                  // 1 means observed and 2 forecast (see determineParameterPair). Any other type
                  // yields no pairs and the event is dropped.
                  int type   = ThresholdSkillScoreUtil.getThresholdTimeSeriesType(event);
                  //check if the parameter is to be mathed at all and get info of observation-forecast pair
                  ArrayList parameterPair = determineParameterPair(parId, type, parameterPairs);

                  // One event may belong to several configured pairs, for example an observed
                  // parameter compared with two forecast parameters. It is then stored under each
                  // of them.
                  if (parameterPair.size() >= 1){
                     LocationThresholds locationThresholds = (LocationThresholds) map.get(locId);
                     //add to Collection for each task run
                     if (locationThresholds == null) {
                       locationThresholds = new LocationThresholds(location);
                       map.put(locId, locationThresholds);
                     }

                     locationThresholds.putThreshold(parameterPair, event);
                  }//else -> parameter not found in parameterPairs list.
               }
            }
         }
      }
   }


   /**
    * Compares by parameter id string, not by Parameter object. Pairs lacking the side in question
    * are skipped. Returns an empty list, never null.
    */
   private ArrayList determineParameterPair(String paramId, int type, ArrayList parameterPairs) {
      ArrayList list = new ArrayList();
      for (int i = 0; i < parameterPairs.size(); i++) {
         ParameterObservedParameterForecast currentPair = (ParameterObservedParameterForecast)parameterPairs.get(i);
         //type 1: observed, type 2: forecast
         if (type == 1) {
            if (currentPair.getParameterObserved() != null && paramId.equals(currentPair.getParameterObserved().getId())) {
               list.add(currentPair);
            }
         }
         else if (type == 2) {
            if (currentPair.getParameterForecast() != null && paramId.equals(currentPair.getParameterForecast().getId())) {
               list.add(currentPair);
            }
         }
      }
      return list;
   }


   /**
    * Collects the ThresholdSkillScoreEvent's from this task run that match
    * the Location, Parameter and Module (see parameterLocationModule)
    * and the selected threshold crossing types (see SelectedThresholdCrossingTypes).
    * @param parameterLocationModule
    * @param selectedThresholdTypes Contains the properties of the GUI User Interface Module (right-click combobox).
    * @return ThresholdSkillScoreEvent[]
    */
   public ThresholdSkillScoreEvent[] collectLocationsThresholds(LinkedHashMap parameterLocationModule,
                                                                SelectedThresholdCrossingTypes selectedThresholdTypes){
      // Events are made unique only within one getThresholds call. Two entries for the same
      // location and parameter with different modules can both return the same observed event.
      ArrayList list = new ArrayList();
      Iterator iter = parameterLocationModule.values().iterator();
      while (iter.hasNext()) {
         ParameterLocationModule parLocMod = (ParameterLocationModule) iter.next();
         Location location = parLocMod.getLocation();
         Parameter parameter = parLocMod.getParameter();
         ModuleInstanceDescriptor module = parLocMod.getModuleInstanceDescriptor();

         // Each entry's location must be non-null. Locations without stored events add nothing.
         Object obj = map.get(location.getId());//get locationThreshold for this location
         if (obj != null) {
            LocationThresholds locationThresholds = (LocationThresholds)obj;
            ArrayList locList = locationThresholds.getThresholds(parameter,module,selectedThresholdTypes);
            list.addAll(locList);
         }
      }
      return (ThresholdSkillScoreEvent[]) list.toArray(new ThresholdSkillScoreEvent[list.size()]);
   }


   /**
    * Unlike the selection-based collect methods, this covers all locations and pairs, and the
    * result is not stored.
    */
   public ThresholdPair[] collectMatchingThresholds(){
      ArrayList list = new ArrayList();
      Iterator iter = map.values().iterator();
      while (iter.hasNext()) {
         LocationThresholds locationThresholds = (LocationThresholds)iter.next();
         list.addAll(locationThresholds.getMatchingThresholds());
      }
      return (ThresholdPair[]) list.toArray(new ThresholdPair[list.size()]);
   }


   /**
    * Collects MatchingForecastAvailableThresholds and MatchingThresholds
    * for the selected parameters AND selectedThresholdTypes (right-click combobox tresholdypes) at once.
    * First the ThresholdPairSelection's are determined, then the matching is collected
    * for every selection of parameters Observed/forecast-module.
    */
   public void collectMatchingAndForecastAvailableThresholds(LinkedHashMap parsLocsMods,
                                 SelectedThresholdCrossingTypes selectedThresholdTypes){

      // Both result arrays come from the same selections and replace the previous results
      // together.
      ArrayList selections = determineThresholdPairSelection(parsLocsMods);
      selectedMatchingThresholds = collectMatchingThresholds(selections,selectedThresholdTypes);
      selectedMatchingForecastAvailableThresholds = collectMatchingForecastAvailableThresholds(selections,
                                                                                               selectedThresholdTypes);

   }


   public ThresholdPair[] getMatchingThresholds() {
      return selectedMatchingThresholds;
   }


   public ThresholdPair[] getMatchingForecastAvailableThresholds() {
      return selectedMatchingForecastAvailableThresholds;
   }


   private ThresholdPair[] collectMatchingThresholds(ArrayList selections,
                                                     SelectedThresholdCrossingTypes selectedThresholdTypes){

      // Single-sided pairs are keyed by their event and two-sided pairs by the pair object, see
      // addThresholdPair. The result order follows the HashMap.
      HashMap pairMap = new HashMap();//the end result = no duplicates allowed !
      // Shared by all selections of this call, so an event paired for one selection also hides its
      // unpaired form found for another.
      HashMap pairedEventsMap = new HashMap();
      for (int i = 0; i < selections.size(); i++) {

         ThresholdPairSelection selection = (ThresholdPairSelection)selections.get(i);
         Location location = selection.getLocation();
         Object obj = map.get(location.getId());
         if (obj != null) {
            LocationThresholds locationThresholds = (LocationThresholds)obj;

            //get the thresholds for this selection and this location
            ArrayList pairList = locationThresholds.getMatchingThresholds(takeModuleInstanceIntoAccount,
                                                                          selection,
                                                                          selectedThresholdTypes);
            addThresholdPair(pairMap, pairedEventsMap, pairList);
         }

      }

      // convert to object array
      return (ThresholdPair[]) pairMap.values().toArray(new ThresholdPair[pairMap.size()]);
   }


   //collects the matching forecast available threshold pairs for every selection
   //whose location has thresholds.
   private ThresholdPair[] collectMatchingForecastAvailableThresholds(ArrayList selections,
                                                                      SelectedThresholdCrossingTypes selectedThresholdTypes){

      HashMap pairMap = new HashMap();//the end result = no duplicates allowed !
      HashMap pairedEventsMap = new HashMap();
      for (int i = 0; i < selections.size(); i++) {
         ThresholdPairSelection selection = (ThresholdPairSelection)selections.get(i);

         Location location = selection.getLocation();
         Object obj = map.get(location.getId());
         if (obj != null) {
            LocationThresholds locationThresholds = (LocationThresholds)obj;
            ArrayList pairList = locationThresholds.getMatchingForecastAvailableThresholds(takeModuleInstanceIntoAccount,
                                                                                           selection,
                                                                                           selectedThresholdTypes);
            addThresholdPair(pairMap, pairedEventsMap, pairList);
         }

      }

      return (ThresholdPair[]) pairMap.values().toArray(new ThresholdPair[pairMap.size()]);
   }




   public void match(long minTimeZeroDifference, long maxTimeZeroDifference,
                     long maxDispatchTimeDifference,long earlyDifference,long lateDifference,Map forecastModulesInstances) {
      Iterator iter = map.values().iterator();
      while (iter.hasNext()) {
         LocationThresholds locationThresholds = (LocationThresholds) iter.next();
         locationThresholds.match(minTimeZeroDifference,maxTimeZeroDifference,
                                  maxDispatchTimeDifference,
                                  earlyDifference,lateDifference,forecastModulesInstances);
      }
   }


   /**
    * Match only the events for the specified location.
    */
   public boolean matchForLocation(Location location, SkillScorePeriods skillScorePeriods,Map forecastModulesInstances) {
      if (location == null){
         throw new IllegalArgumentException("Argument 'location' is null !");
      }
      // Returns false without matching when the location has no stored events. Otherwise
      // skillScorePeriods must be non-null.
      LocationThresholds locationThresholds = (LocationThresholds)map.get(location.getId());
      if (locationThresholds == null) {
         return false;
      }
      else {
         // The dispatch time difference of the periods is passed on as the maximum dispatch time
         // difference.
         locationThresholds.match(skillScorePeriods.getMinTimeZeroDifference(),
                                  skillScorePeriods.getMaxTimeZeroDifference(),
                                  skillScorePeriods.getDispatchTimeDifference(),
                                  skillScorePeriods.getEarlyDifference(),
                                  skillScorePeriods.getLateDifference(),
                                  forecastModulesInstances);
         return true;
      }

   }


   /**
    * Builds observed/forecast selections in three passes: forecast side, then observed side, then
    * dropping incomplete ones. Only entries whose location has stored events take part. For
    * example, forecast parameter F with module M and observed parameter O at the same location,
    * with configured pair O/F, give one selection O/F/M.
    */
   private ArrayList determineThresholdPairSelection(LinkedHashMap parametersLocationsModules){
      ArrayList pairs = new ArrayList();
      String previousModuleId = null;
      Iterator iter = parametersLocationsModules.values().iterator();
      while (iter.hasNext()) {
         ParameterLocationModule parLocMod = (ParameterLocationModule) iter.next();

         //check only the locations that have thresholds
         Object obj = map.get(parLocMod.getLocation().getId());//get locationThreshold for this location
         if (obj != null) {

            Parameter par = parLocMod.getParameter();
            HashMap handledPars = new HashMap();

            //find the matching paramater pairs(forecast) for this parameter
            for (int i = 0; i < configuredParameterPairs.size(); i++) {
               ParameterObservedParameterForecast pair = (ParameterObservedParameterForecast)configuredParameterPairs.get(i);
               // Configured pairs must have a non-null forecast parameter here, unlike in
               // determineParameterPair. Because of the break, each entry yields at most one
               // selection.
               if (pair.getParameterForecast().equals(par)) {
                  if (previousModuleId == null) {
                     previousModuleId = parLocMod.getModuleInstanceDescriptor().getId();
                  }
                  boolean add = true;
                  if (!takeModuleInstanceIntoAccount && handledPars.get(par) != null) {
                     //we ignore the module selection. The first one is good enough 
                     add = false;
                  }
                  if (add){
                     ThresholdPairSelection pairSelection = new ThresholdPairSelection(parLocMod.getLocation());
                     pairSelection.setParameterSelectionForecast(par, parLocMod.getModuleInstanceDescriptor());
                     pairs.add(pairSelection);
                     handledPars.put(par, par);
                  }
                  //only the first configured pair with this forecast parameter is used
                  break;
               }
            }
         }
      }

      //add the observed paramater of all matching pairs
      ArrayList newPairs = new ArrayList();
      Iterator iter1 = parametersLocationsModules.values().iterator();
      while (iter1.hasNext()) {
         ParameterLocationModule parLocMod = (ParameterLocationModule) iter1.next();
         //check only the locations that have thresholds
         Location loc = parLocMod.getLocation();
         Object obj = map.get(loc.getId());//get locationThreshold for this location
         if (obj != null) {
            Parameter par = parLocMod.getParameter();
            for (int i = 0; i < configuredParameterPairs.size(); i++) {
               ParameterObservedParameterForecast pair = (ParameterObservedParameterForecast)configuredParameterPairs.get(i);
               // Every configured pair with this observed parameter is followed, not just the
               // first. The observed parameter goes to every forecast selection of the same
               // location and forecast parameter. Configured observed parameters must be non-null
               // here.
               if (pair.getParameterObserved().equals(par)) {
                  Parameter forPar = pair.getParameterForecast();
                  for (int j = 0; j < pairs.size(); j++) {
                     ThresholdPairSelection pairSelection = (ThresholdPairSelection)pairs.get(j);

                     if (pairSelection.getLocation().equals(loc) &&
                         pairSelection.getParameterForecast().equals(forPar)) {
                        // For example, two observed entries for O with modules A and B and one
                        // forecast selection F/M: A fills that selection and B gets a new F/M
                        // selection with O/B.
                        if (pairSelection.getParameterObserved() != null){
                           //the selection already has an observed parameter: add a new combination
                           ThresholdPairSelection newPairSelection = new ThresholdPairSelection(loc);
                           newPairSelection.setParameterSelectionForecast(pairSelection.getParameterForecast(),
                                                                          pairSelection.getModuleInstanceDescriptorForecast());
                           newPairSelection.setParameterSelectionObserved(par, parLocMod.getModuleInstanceDescriptor());
                           newPairs.add(newPairSelection);
                        }
                        else {
                           pairSelection.setParameterSelectionObserved( par, parLocMod.getModuleInstanceDescriptor());
                        }

                     }
                  }
               }
            }
         }
      }

      // Appended only now because pairs.size() is re-read by the loop above; adding there would
      // let new combinations match again and be duplicated.
      pairs.addAll(newPairs);

      ArrayList thresholdPairSelection = new ArrayList(pairs.size());
      StringBuffer locsNotConfiguredForObs = new StringBuffer();
      StringBuffer locsNotConfiguredForFor = new StringBuffer();
      //add only when both a observed and forecast par are found
      for (int i = 0; i < pairs.size(); i++) {
         ThresholdPairSelection pairSelection = (ThresholdPairSelection)pairs.get(i);
         Parameter obsPar = pairSelection.getParameterObserved();
         Parameter forPar = pairSelection.getParameterForecast();
         // A forecast selection has no observed parameter when the observed side of its pair was
         // not selected at the same location. It is logged as "locationId-parameterId," (for
         // example "L1-F,") and left out.
         if (obsPar == null){
            locsNotConfiguredForObs.append(pairSelection.getLocation().getId());
            locsNotConfiguredForObs.append('-');
            locsNotConfiguredForObs.append(forPar.getId());
            locsNotConfiguredForObs.append(',');
         }
         else if (forPar == null){
            locsNotConfiguredForFor.append(pairSelection.getLocation().getId());
            locsNotConfiguredForFor.append('-');
            locsNotConfiguredForFor.append(obsPar.getId());
            locsNotConfiguredForFor.append(',');
         }
         else
            thresholdPairSelection.add(pairSelection);
      }

      if (locsNotConfiguredForObs.length() > 0)log.warn("No observed parameter configured (with TimeSeriesSet's in thresholdSkillScoreDisplay.xml)  for these locations and forecast parameters (check locationsSets !): "+locsNotConfiguredForObs);
      if (locsNotConfiguredForFor.length() > 0)log.warn("No forecast parameter configured (with TimeSeriesSet's in thresholdSkillScoreDisplay.xml) for these locations and observed parameters (check locationsSets !): "+locsNotConfiguredForFor);

      return thresholdPairSelection;
   }


   /**
    * Here map is the caller's result map, not the location field. A single-sided pair is keyed by
    * its one event and added only if that event is neither stored nor already part of a two-sided
    * pair. A two-sided pair is keyed by the pair object itself.
    */
   private void addThresholdPair(Map map,Map pairedEventsMap, ArrayList pairs){
      Iterator iter = pairs.iterator();
      while (iter.hasNext()) {
         ThresholdPair pair = (ThresholdPair) iter.next();
         ThresholdSkillScoreEvent obsEvent = pair.getObserved();
         ThresholdSkillScoreEvent forEvent = pair.getForecast();
         if (obsEvent == null){
            if (map.get(forEvent) == null && pairedEventsMap.get(forEvent) == null){
               map.put(forEvent, pair);
            }
         }
         else if (forEvent == null){
            if (map.get(obsEvent) == null && pairedEventsMap.get(obsEvent) == null){
               map.put(obsEvent, pair);
            }
         }
         else{
            map.put(pair, pair);
            //add single events. if one of those will be added later on for another pair,
            // it is not necessarily the same combination of observation
            //and forecast !
            if (pairedEventsMap.get(obsEvent) == null)
               pairedEventsMap.put(obsEvent, obsEvent);
            if (pairedEventsMap.get(forEvent) == null)
               pairedEventsMap.put(forEvent, forEvent);

            // Drops single-sided entries added earlier for these events, so an event ends up
            // either paired or alone, never both.
            if (map.get(obsEvent) != null) map.remove(obsEvent);
            if (map.get(forEvent) != null) map.remove(forEvent);
         }
      }
   }



}
