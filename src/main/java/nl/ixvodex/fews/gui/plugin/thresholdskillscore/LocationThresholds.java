package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;

/**
 * Container for the ThresholdSkillScoreEvent's of one task run for ONE (unique) location.
 * Filtering of events is done in LocationsThresholds.
 * The matching events of the parameters configured in thresholdSkillScoreDisplay.xml (Parameter Pairs tab)
 * are found here.
 */
public class LocationThresholds {

   private final Location location;

   /**
    * The event parameters  and their threshold 'switches' (Observed/Forecast) as found in this location.
    * Only the parameters(Observed/Forecast) that were configured in thresholdSkillScoreDisplay.xml
    * (Parameter Pairs tab) will be found here.
    * key: ParameterObservedParameterForecast (acts as wrapper of ParameterObserved and ParameterForecast).
    * value: ThresholdsObservedThresholdsForecast (the items to match).
    */
   private Map thresholds = new HashMap(0);


   /**
    * Ensures every LocationThresholds has a non-null location.
    */
   public LocationThresholds(Location location) {
      if (location == null){
         throw new IllegalArgumentException("Argument 'location' is null !");
      }
      this.location = location;
   }


   public Location getLocation() {
      return location;
   }


   /**
    * Adds the specified threshold to this location.
    * @param parameterPairs the observedParameter/forecastParameter pair combinations
    * the threshold belongs to.
    * @param threshold the ThresholdSkillScoreEvent to add for each of the pairs.
    */
   public void putThreshold(ArrayList parameterPairs, ThresholdSkillScoreEvent threshold) {
      // The same event is added under every pair in the list, so it can sit in several containers.
      // An empty list adds nothing.
      Iterator i = parameterPairs.iterator();
      while (i.hasNext()) {
         ParameterObservedParameterForecast parameterPair = (ParameterObservedParameterForecast)i.next();
         // The first event for a pair creates that pair's container. Later events for the same
         // pair go into the existing one.
         Object obj = thresholds.get(parameterPair);
         if (obj == null){
            ThresholdsObservedThresholdsForecast thresholdsObsFor = new ThresholdsObservedThresholdsForecast(parameterPair);
            thresholdsObsFor.putThreshold(threshold);
            thresholds.put(parameterPair, thresholdsObsFor);
         }
         else {
            ThresholdsObservedThresholdsForecast thresholdsObsFor = (ThresholdsObservedThresholdsForecast)obj;
            thresholdsObsFor.putThreshold(threshold);
         }
      }
   }


   /**
    * Returns a list of the unique thresholds for THIS location and the specified parameter.
    * @param selectedThresholdTypes Contains the properties of the GUI User Interface Module (right-click combobox).
    */
   public ArrayList getThresholds(Parameter parameter,ModuleInstanceDescriptor module,
                                  SelectedThresholdCrossingTypes selectedThresholdTypes){
      // Keyed by the event itself, so an event stored under several pairs is returned once. The
      // order follows the HashMap and is not fixed.
      HashMap map = new HashMap();
      Iterator i = thresholds.values().iterator();
      while (i.hasNext()) {
         // This local shadows the field of the same name and holds one pair container.
         ThresholdsObservedThresholdsForecast thresholds = (ThresholdsObservedThresholdsForecast) i.next();
         // The observed side is tested first. When the parameter is a pair's observed one, that
         // pair's forecast side is not checked. The module only narrows the forecast side.
         if (parameter.equals(thresholds.getParameterObserved())) {
            ArrayList thrList = thresholds.getThresholdsObserved(selectedThresholdTypes);
            addUniqueThresholdEvent(map, thrList);
         }
         else if (parameter.equals(thresholds.getParameterForecast())) {
            ArrayList thrList = thresholds.getThresholdsForecast(module, selectedThresholdTypes);
            addUniqueThresholdEvent(map, thrList);
         }
      }
      return new ArrayList(map.values());
   }


   /**
    * All pairs of this location, matched per module, with no selection or crossing-type filter and
    * no de-duplication across pairs.
    */
   public ArrayList getMatchingThresholds(){
      ArrayList list = new ArrayList();
      Iterator i = thresholds.values().iterator();
      while (i.hasNext()) {
         ThresholdsObservedThresholdsForecast  thresholds = (ThresholdsObservedThresholdsForecast )i.next();
         list.addAll(thresholds.getMatchingModuleThresholds().toArrayList());
      }
      return list;
   }


   /**
    * Only containers whose observed and forecast parameters both equal the selection's contribute.
    * The selection must have both parameters set, as the selections built in LocationsThresholds
    * do.
    */
   public ArrayList getMatchingThresholds(boolean takeModuleInstanceIntoAccount,ThresholdPairSelection selection,
                                               SelectedThresholdCrossingTypes selectedThresholdTypes){
      ArrayList list = new ArrayList();
      Iterator i = thresholds.values().iterator();
      while (i.hasNext()) {
        ThresholdsObservedThresholdsForecast  thresholds = (ThresholdsObservedThresholdsForecast )i.next();

        //test parameters
        if (selection.getParameterObserved().equals(thresholds.getParameterObserved()) &&
            selection.getParameterForecast().equals(thresholds.getParameterForecast()) )
         {

          //get the thresholds for this module
           MatchingThresholds matchingThresholds;
           // When true, only the selection's forecast module is matched. Otherwise every module
           // counts.
           if (takeModuleInstanceIntoAccount){
               matchingThresholds = thresholds.getMatchingThresholds(selection.getModuleInstanceDescriptorForecast(),
                                                                     selectedThresholdTypes);
            }
            else {
               matchingThresholds = thresholds.getMatchingThresholds(selectedThresholdTypes);
            }
           list.addAll(matchingThresholds.toArrayList());
         }

       }
      return list;
   }


   /**
    * Same selection rules as getMatchingThresholds, but reads each container's forecast-available
    * matching.
    */
   public ArrayList getMatchingForecastAvailableThresholds(boolean takeModuleInstanceIntoAccount,ThresholdPairSelection selection,
                                                           SelectedThresholdCrossingTypes selectedThresholdTypes){
      ArrayList list = new ArrayList();
      Iterator i = thresholds.values().iterator();
      while (i.hasNext()) {
        ThresholdsObservedThresholdsForecast  thresholds = (ThresholdsObservedThresholdsForecast )i.next();

        //test parameters
        if (selection.getParameterObserved().equals(thresholds.getParameterObserved()) &&
            selection.getParameterForecast().equals(thresholds.getParameterForecast()) )
         {


           //get the thresholds for this module
           MatchingThresholds matchingThresholds;
           if (takeModuleInstanceIntoAccount){
               matchingThresholds = thresholds.getMatchingForecastAvailableThresholds(selection.getModuleInstanceDescriptorForecast(),
                                                                                      selectedThresholdTypes);
            }
            else {
               matchingThresholds = thresholds.getMatchingForecastAvailableThresholds(selectedThresholdTypes);
            }
           list.addAll(matchingThresholds.toArrayList());

         }

       }
      return list;
   }



   /**
    * Passes the same time limits and module map to every pair container of this location.
    */
   public void match(long minTimeZeroDifference, long maxTimeZeroDifference,
                     long maxDispatchTimeDifference,long earlyDifference,long lateDifference,Map forecastModulesInstances) {
      Iterator i = thresholds.values().iterator();
      while (i.hasNext()) {
         ThresholdsObservedThresholdsForecast  thresholds = (ThresholdsObservedThresholdsForecast )i.next();
         thresholds.match(minTimeZeroDifference,maxTimeZeroDifference,maxDispatchTimeDifference,
                          earlyDifference,lateDifference,forecastModulesInstances);
      }
   }


   /**
    * Adds each event once, keyed by itself. A later equal event is ignored, so the first one is
    * kept.
    */
   private void addUniqueThresholdEvent(Map map, ArrayList itemsToAdd){
      Iterator iter = itemsToAdd.iterator();
      while (iter.hasNext()) {
         Object event = iter.next();
         if (map.get(event) == null){
            map.put(event, event);
         }
      }
   }




}
