package nl.ixvodex.fews.system.data.config.correlationeventsets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.CorrelationEventComplexType;
import nl.ixvodex.fews.castor.CorrelationEventSetComplexType;
import nl.ixvodex.fews.castor.CorrelationEventSetsComplexType;
import nl.ixvodex.fews.system.data.config.region.CorrelationEventsSetsDescriptor;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimes;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationSet;
import nl.ixvodex.fews.system.plugin.correlation.SelectionCriteria;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

import org.exolab.castor.xml.ValidationException;

/**
 *
 * The CorrelationEventSets class stores the set of correlation event sets
 * configured for one correlation event sets descriptor (= Correlation events sets file).
 * The events are stored in a map, ordered by parameter Id and locationId.
 *
 */
public class CorrelationEventSets {
	private final Map map = new LinkedHashMap();
    private CorrelationEventsSetsDescriptor descriptor;

	/**
	 * Constructs a CorrelationEventSets from a {@link CorrelationEventsSetsDescriptor} and {@link CorrelationEventSetsComplexType} instance
	 * @param descriptor associated with the correlation events sets
	 * @param castor containing the correlationEventSetComplexType's
	 */
	private CorrelationEventSets(CorrelationEventsSetsDescriptor descriptor, CorrelationEventSetsComplexType castor) {
		if (descriptor == null) throw new NullPointerException("Argument 'descriptor' missing");
		if (castor == null) throw new NullPointerException("Argument castor missing");

		// initialize does not read the descriptor, so assigning it afterwards is sufficient.
		this.initialize(castor);
        this.descriptor = descriptor;
	}

	/**
	 * Initialize the object
	 * @param castor correlation event sets in castor format
	 */
	private void initialize(CorrelationEventSetsComplexType castor){
		//
		// Create map with CorrelationEvent objects.
		// Correlation events are first ordered by parameterId, then ordered by
		// location Id.
		//
		CorrelationEventSetComplexType[] correlationEventSets = castor.getCorrelationEventSet();

		for (int i = 0; i < correlationEventSets.length; i++) {

			// Get location map
			String parameterId = correlationEventSets[i].getParameterId();
			Map parameterMap;
			if (!map.containsKey(parameterId)) {
				parameterMap = new LinkedHashMap();
				map.put(parameterId, parameterMap);
			} else {
				parameterMap = (Map) map.get(parameterId);
			}

			String locationId = correlationEventSets[i].getLocationId();
			// Get event map
			Map locationMap;
			if (!parameterMap.containsKey(locationId)) {
				locationMap = new LinkedHashMap();
				parameterMap.put(locationId, locationMap);
			} else {
				locationMap = (Map) parameterMap.get(locationId);
			}

			// Put correlation events in location map
			CorrelationEventComplexType[] events = correlationEventSets[i].getEvent();
			int n = events.length;
			for (int j = 0; j < n; j++) {
				// A repeated event id within one location replaces the earlier event. Repeated
				// parameter/location pairs merge into the same maps, and insertion order follows
				// the file.
				locationMap.put(events[j].getEventId(), CorrelationEvent.createFromCastor(events[j]));
			}
		}
	}

	/**
	 * Leaves the map empty and the descriptor null, so getEventMap throws for any parameter.
	 */
	public CorrelationEventSets() {
	}

	/**
	 * Returns a set of correlation events for which the events of the CorrelationEvent subclasses
	 * are created using the event selection type of subclasses.
	 * The correlation events sets get filtered (and sorted) based on the {@link CorrelationSet}(-s).
	 * Two types of sorting (and filtering) can be used: filter based on the event Id, and filter based
	 * on time period between the upstream events and downstream events using the {@link TravelTimes}.
	 * This method does not use travel times.
	 * @param correlationSet containing corresponding correlation properties
	 * @return CorrelationEventSet
	 * @throws ValidationException unable to read xml file
	 */
	public CorrelationEventSet getCorrelationEvents(CorrelationSet correlationSet) throws ValidationException {
		return getCorrelationEvents(correlationSet, null);
	}

	/**
	 * Returns a set of correlation events for which the events of the CorrelationEvent subclasses
	 * are created using the event selection type of subclasses.
	 * The correlation events sets get filtered (and sorted) based on the {@link CorrelationSet}(-s).
	 * Two types of sorting (and filtering) can be used: filter based on the event Id, and filter based
	 * on time period between the upstream events and downstream events using the {@link TravelTimes}.
	 * @param correlationSet containing corresponding correlation properties
	 * @param travelTimes containing corresponding travel times set
	 * @return CorrelationEventSet
	 * @throws ValidationException unable to read xml file
	 */
	public CorrelationEventSet getCorrelationEvents(CorrelationSet correlationSet, TravelTimes travelTimes)
			throws ValidationException {
		if (correlationSet == null) throw new IllegalArgumentException("Argument 'correlationSet' missing");

        int type = correlationSet.getEventSelectionType().getType();
		// 0: select by event id, 1: select by travel time
		if(type == 0){
			// travelTimes may be null here; each event's time is then derived from the measured
			// upstream lags.
			return filterUsingEventIds(correlationSet, travelTimes);
		}
		else if(type == 1){
			if(travelTimes == null) throw new IllegalArgumentException("Missing 'travelTimes' missing");
			return filterUsingTravelTimes(correlationSet, travelTimes);
		}
		else{
			throw new UnsupportedOperationException("Unknown event selection type: " +
			                correlationSet.getEventSelectionType().toString());
		}
	}

	/**
	 * Returns the event map for specified <code>parameterId</code> and
	 * <code>locationId</code>.
	 * @param parameterId Parameter Id
	 * @param locationId Location Id
	 * @return Map containing CorrelationEvent's
	 */
	public Map getEventMap(String parameterId, String locationId) {
		if (parameterId == null) throw new IllegalArgumentException("Argument 'parameterId' missing");
		if (locationId == null) throw new IllegalArgumentException("Argument 'locationId' missing");

		if (!map.containsKey(parameterId)) throw new RuntimeException(
				"No event data found for parameter: " + parameterId);

		Map parameterMap = (Map) map.get(parameterId);

		if (!parameterMap.containsKey(locationId)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("No event data found for location: ");
			buffer.append(locationId);
			buffer.append(" with parameter: ");
			buffer.append(parameterId);
			throw new RuntimeException(buffer.toString());
		}

		// This local map is the location's event map and shadows the field.
		Map map = (Map) parameterMap.get(locationId);

		// Returns a copy so callers can remove entries without altering the stored events. The
		// copy is a HashMap and does not keep the file order.
		return new HashMap(map);
	}

	/**
	 * Filter correlation events sets using their event Id
	 * @param correlationSet containing corresponding correlation properties
	 * @param travelTimes containing corresponding travel times set
	 * @return CorrelationEventSet
	 * @throws ValidationException unable to read xml file
	 */
	private CorrelationEventSet filterUsingEventIds(CorrelationSet correlationSet, TravelTimes travelTimes)
	                throws ValidationException {
		CorrelationEquationsComplexType equationType = correlationSet.getEquationType();

		//Get downstream (= forecast) info
		String forecastParameterId = correlationSet.getDownstreamParameterId();
		String forecastLocationId = correlationSet.getDownstreamLocationId();
		SelectionCriteria selectionCriteria = correlationSet.getSelectionCriteria();


		// Create map with valid forecast events (= downstream)
		Map forecastEventMap = removeNonValidEvents(forecastParameterId, forecastLocationId, selectionCriteria);

		// Remove all events of which there are no upstream equivalents
		removeUnsupportedForecastEvents(forecastEventMap, correlationSet);

		// Get array containing event Id's
		Object[] eventKeys = forecastEventMap.keySet().toArray();

		//Get upstream (= support) locations
		String[] supportLocations = correlationSet.getUpstreamLocations();
		String[] supportParameters = new String[supportLocations.length];
		for (int i = 0; i < supportParameters.length; i++) {
			supportParameters[i] = correlationSet.getUpstreamLocationParameterId(supportLocations[i]);
		}

		// Indexed [support location][event], matching the order of eventKeys.
		float[][] supportValues = new float[supportLocations.length][eventKeys.length];
		float[] forecastValues = new float[eventKeys.length];
		String[] eventIds = new String[eventKeys.length];
		long[] times = new long[eventKeys.length];
		long[] forecastEventDates = new long[eventKeys.length];

		// Get the total travel time, if available
		long travelTime = 0;
		// With configured travel times, one combined value is used for every event instead of
		// measured lags.
		if(travelTimes != null){
			travelTime = travelTimes.getTravelTime(forecastLocationId, forecastParameterId, supportLocations,
		                      supportParameters);
		}

		// For each event: create CorrelationEvent objects (for downstream and upstream)
		for (int i = 0; i < eventKeys.length; i++) {
			eventIds[i] = (String)eventKeys[i];

			CorrelationEvent downStreamEvent = (CorrelationEvent) forecastEventMap.get(eventKeys[i]);
			forecastValues[i] = downStreamEvent.getValue();
			forecastEventDates[i] = downStreamEvent.getTime();

			long[] subTravelTimes = new long[supportLocations.length];
			for (int j = 0; j < supportLocations.length; j++) {
				String parameterId = correlationSet.getUpstreamLocationParameterId(supportLocations[j]);
				Map supportEvents = getEventMap(parameterId, supportLocations[j]);
				// Never null here: removeUnsupportedForecastEvents kept only event ids present at
				// every support location.
				CorrelationEvent upstreamEvent = (CorrelationEvent) supportEvents.get(eventKeys[i]);
				float eventValue = upstreamEvent.getValue();

				// Calculate sub travel times when no configured travel time is available
				if(travelTimes == null){
					long upstreamTime = upstreamEvent.getTime();
					// Measured lag for this location. For example, a forecast event at 10:00 and
					// an upstream event at 07:00 give 3 h.
					subTravelTimes[j] = forecastEventDates[i] - upstreamTime;
				}

				supportValues[j][i] = eventValue;
			}

			if(travelTimes == null){
				// Mean of the per-location lags, e.g. lags of 3 h and 5 h give 4 h.
				times[i] = calculateTravelTime(subTravelTimes);
			}else{
				times[i] = travelTime;
			}
		}

		float[][] values;
		// Sum the values of all support locations unless the equation type
        // is multiple linear regression (type 2).
		if(equationType.getEquationType().getType() != 2) {
			 values = new float[1][];
			 values[0] = RegressionEquation.sumValues(supportValues);
		}
		else{
			values = supportValues;
		}
		return new CorrelationEventSet(forecastLocationId,
		                supportLocations, forecastParameterId, forecastValues, values, eventIds,times,
		                forecastEventDates);
	}

	/**
	 * Filter events based on the travel times
	 * @param correlationSet containing corresponding correlation properties
	 * @param travelTimes containing corresponding travel times set
	 * @return CorrelationEventSet
	 * @throws ValidationException unable to read xml file
	 */
	private CorrelationEventSet filterUsingTravelTimes(CorrelationSet correlationSet, TravelTimes travelTimes)
					throws ValidationException {
		CorrelationEquationsComplexType equationType = correlationSet.getEquationType();

		//Get downstream (= forecast) info
		String forecastParameterId = correlationSet.getDownstreamParameterId();
		String forecastLocationId = correlationSet.getDownstreamLocationId();
		SelectionCriteria selectionCriteria = correlationSet.getSelectionCriteria();

		// Create map with valid forecast events (= downstream)
		Map forecastEventMap = removeNonValidEvents(forecastParameterId, forecastLocationId, selectionCriteria);

		// Get array containing event Id's
		Object[] eventKeys = forecastEventMap.keySet().toArray();


		//Get upstream (= support) locations
		String[] supportLocations = correlationSet.getUpstreamLocations();
		String[] supportParameters = new String[supportLocations.length];
		for (int i = 0; i < supportParameters.length; i++) {
			supportParameters[i] = correlationSet.getUpstreamLocationParameterId(supportLocations[i]);
		}

		long travelTime = travelTimes.getTravelTime(forecastLocationId, forecastParameterId, supportLocations,
                       supportParameters);
		RelativePeriod timePeriod = travelTimes.getTimePeriod(forecastLocationId, forecastParameterId, supportLocations,
                    supportParameters);
        
		// Get event for upstream locations corresponding with travel time
        // Create a map structure for data arrays
		// In case no data is found for 1 or more locations, the corresponding events are removed
		// from the forecastEventMap.
        HashMap forecastValueMap = new HashMap();
        HashMap supportValueMap = new HashMap();
		HashMap travelTimesMap = new HashMap();
		HashMap forecastDateMap = new HashMap();
		// Once an event has no upstream match at any location it stays excluded for every later
		// location. Otherwise a later location would re-add it with a value list that starts
		// part-way through the support locations.
		boolean[] removed = new boolean[eventKeys.length];
        for(int j = 0; j < supportLocations.length; j++){
			String parameterId = correlationSet.getUpstreamLocationParameterId(supportLocations[j]);
			Map locationEventsMap = getEventMap(parameterId, supportLocations[j]);
			CorrelationEvent[] locationEvents = (CorrelationEvent[])locationEventsMap.values().toArray(new CorrelationEvent[locationEventsMap.size()]);

			for(int i = 0; i < eventKeys.length; i++){
				CorrelationEvent forecastEvent = (CorrelationEvent) forecastEventMap.get(eventKeys[i]);
				CorrelationEvent locationEvent = findUpstreamEventUsingTravelTime(forecastEvent,locationEvents, travelTime, timePeriod);
				String eventId = forecastEvent.getId();

				// Check if location event has been found and make sure the event has not been removed for other locations.
				if(locationEvent == null || removed[i]){
					forecastValueMap.remove(eventId);
					supportValueMap.remove(eventId);
					travelTimesMap.remove(eventId);
					forecastDateMap.remove(eventId);
					removed[i] = true;
				}
				else{
					// The first matching location creates the entries and later ones append in
					// location order. So for each kept event, list index j is support location j
					// and every list holds exactly supportLocations.length entries.
					if(!forecastValueMap.containsKey(eventId)){
						forecastValueMap.put(eventId, new Float(forecastEvent.getValue()));
						ArrayList list2 = new ArrayList();
						list2.add(new Float(locationEvent.getValue()));
						supportValueMap.put(eventId, list2);
						ArrayList list = new ArrayList();
						list.add(new Long(forecastEvent.getTime() - locationEvent.getTime()));
						travelTimesMap.put(eventId, list);
						forecastDateMap.put(eventId, new Long(forecastEvent.getTime()));
					}
					else{
						ArrayList list2 = (ArrayList)supportValueMap.get(eventId);
						list2.add(new Float(locationEvent.getValue()));
						ArrayList list = (ArrayList)travelTimesMap.get(eventId);
						list.add(new Long(forecastEvent.getTime() - locationEvent.getTime()));
					}
				}
			}
        }

		// Create new event set arrays
		int size = forecastValueMap.size();
		// Keys and values of the same map are read with no change in between, so eventIds[i] and
		// forecastValues[i] belong to the same event.
		String[] eventIds = (String[])forecastValueMap.keySet().toArray(new String[size]);
		Float[] forecastValues = (Float[]) forecastValueMap.values().toArray(new Float[size]);
		Long[] forecastDates = (Long[]) forecastDateMap.values().toArray(new Long[size]);
		long[] times = new long[eventIds.length];
		float[][] supportValues = new float[supportLocations.length][eventIds.length];

		// Calculate mean travel times
		for(int i = 0; i < eventIds.length; i++){
			// Get travel times
			ArrayList timesList = (ArrayList)travelTimesMap.get(eventIds[i]);
			Long[] array = (Long[]) timesList.toArray(new Long[timesList.size()]);
			times[i] = calculateTravelTime(LongArrayUtils.unbox(array));

			// Get location values
			ArrayList locValuesList = (ArrayList)supportValueMap.get(eventIds[i]);
			for(int j = 0; j < supportLocations.length; j++){
				// Relies on each kept event's list holding one value per support location in
				// location order, as built above.
				supportValues[j][i] = ((Float)locValuesList.get(j)).floatValue();
			}
		}

		float[][] values;
		// Sum the values of all support locations unless the equation type
        // is multiple linear regression (type 2).
		if(equationType.getEquationType().getType() != 2) {
			 values = new float[1][];
			 values[0] = RegressionEquation.sumValues(supportValues);
		}
		else{
			values = supportValues;
		}

		return new CorrelationEventSet(forecastLocationId,
		                supportLocations, forecastParameterId,  FloatArrayUtils.unbox(forecastValues), values, eventIds,times,
         LongArrayUtils.unbox(forecastDates));
	}

	/**
	 * Remove all events of which there are no upstream equivalents
	 * @param forecastEvents Map containing forecast events
	 * @param correlationSet containing corresponding correlation properties
	 * @throws ValidationException unable to read xml file
	 */
	private void removeUnsupportedForecastEvents(Map forecastEvents, CorrelationSet correlationSet)
					throws ValidationException {
		  // Get array containing event Id's
		  Object[] eventIds = forecastEvents.keySet().toArray();

		  //Get upstream (= support) locations
		  String[] supportLocations = correlationSet.getUpstreamLocations();
		  for(int i = 0; i < supportLocations.length; i++){
				String parameterId = correlationSet.getUpstreamLocationParameterId(supportLocations[i]);
				Map supportEventMap =  getEventMap(parameterId, supportLocations[i]);
			  for(int j = 0; j < eventIds.length; j++){
					// Loops over a snapshot of the keys, so removing here does not disturb the
					// loop. Removing an id already removed for another location does nothing.
					if(!supportEventMap.containsKey(eventIds[j])){
						// Forecast event can not be found in upstream location collection: remove
						forecastEvents.remove(eventIds[j]);
					}
			  }
		  }
	}

	/**
	 * Create map with valid events using the corresponding selection criteria
	 * @param parameterId parameter Id
	 * @param locationId location Id
	 * @param criteria containing corresponding selection criteria
	 * @return Map containing CorrelationEvent's
	 */
	private Map removeNonValidEvents(String parameterId, String locationId, SelectionCriteria criteria){
	  Map supportMap =  getEventMap(parameterId, locationId);
	  // Without criteria every event of the location is kept.
	  if(criteria == null){
		  // Complete list of events is required; return
		  return supportMap;
	  }
		Map validEventMap = new LinkedHashMap();
		CorrelationEvent[] events = new CorrelationEvent[supportMap.size()];
		events = (CorrelationEvent[]) supportMap.values().toArray(events);

		for (int j = 0; j < events.length; j++) {
			if(criteria.isValidEvent(events[j])){
				// Store events that meet the selection criteria
				validEventMap.put(events[j].getId(),events[j]);
			}
		}
		return validEventMap;
	}

  /**
   * Find corresponding upstream event period using the forecast event time and
   * the required travel time. The travel times are limited by the relativePeriod object, which
   * defines the start and end times of data requests. The upstream event with a
   * travel time closest to the required travel time is taken.
   * @param forecastEvent Event that should be matched with supportEvents
   * @param supportEvents Events from which a single events gets matched with
   * forecast event
   * @param travelTime required travel time
   * @param timePeriod containing time period
   * @return Event matching the {@code forecastEvent}
   */
	private CorrelationEvent findUpstreamEventUsingTravelTime(CorrelationEvent forecastEvent,
	                                                          CorrelationEvent[] supportEvents,
	                                                          long travelTime,
	                                                          RelativePeriod timePeriod) {
    long forecastTime = forecastEvent.getTime();
    // Only upstream events inside the relative period around the expected upstream time are
    // candidates. If none fall inside it, null is returned and the event is dropped.
    Period validPeriod = timePeriod.getPeriod(forecastTime - travelTime);

    // Starts at the maximum so the first event inside the period is always selected.
    long difference = Long.MAX_VALUE;
		int selectedIndex = -1;
    for( int i=0; i < supportEvents.length; i++ ) {
      long eventTime = supportEvents[i].getTime();
			if (validPeriod.contains(eventTime)) {
        // Distance between the upstream event and the expected upstream time (forecastTime -
        // travelTime). For example, a forecast at 12:00 with a 3 h travel time expects 09:00;
        // events at 08:30 and 09:45 give 30 and 45 minutes, so 08:30 is taken.
        long newDifference = Math.abs(travelTime - (forecastTime - eventTime));
        // Strict comparison: on a tie the event earlier in the array wins.
        if (newDifference < difference) {
          difference = newDifference;
					selectedIndex = i;
				}
			}
		}

		if (selectedIndex != -1) {
			return supportEvents[selectedIndex];
		} else {
			return null;
		}
	}

	/**
	 * Calculate the travel time. The total travel time is calculated
	 * as the sum of the sub travel times, divided by the number of
	 * sub travel times.
	 * @param travelTimes Array containing sub travel times
	 * @return travel time
	 */
	public static long calculateTravelTime(long[] travelTimes) {
		// An empty array gives 0 instead of dividing by zero.
		if (travelTimes.length == 0) return 0;

		// Integer division truncates: lags summing to 7 over 2 locations give 3.
		return LongArrayUtils.sum(travelTimes) / travelTimes.length;
	}

    /**
     * Returns the correlation events sets descriptor
     * @return descriptor
     */
    public CorrelationEventsSetsDescriptor getDescriptor() {
        return descriptor;
    }

    public static CorrelationEventSets createFromCastor(CorrelationEventsSetsDescriptor descriptor, CorrelationEventSetsComplexType castor) {
        return new CorrelationEventSets(descriptor, castor);
    }
}
