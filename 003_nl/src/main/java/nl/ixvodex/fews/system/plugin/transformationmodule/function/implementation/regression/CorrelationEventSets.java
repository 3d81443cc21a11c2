package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CorrelationEventComplexType;
import nl.ixvodex.fews.castor.CorrelationEventSetComplexType;
import nl.ixvodex.fews.castor.CorrelationEventSetComplexTypeSequence;
import nl.ixvodex.fews.castor.CorrelationEventSetComplexTypeSequence2;
import nl.ixvodex.fews.castor.CorrelationEventSetsComplexType;
import nl.ixvodex.fews.gui.plugin.correlation.TravelTimes;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * Holds correlation events grouped by parameter id and then by location id. Events are read either
 * from explicit XML event lists or from multi-valued location attributes. LinkedHashMap keeps the
 * insertion order of parameters and locations.
 */
public final class CorrelationEventSets implements MemorySizeProvider{
    /**
     * metadata info object
     */
    public static final Clasz<CorrelationEventSets> clasz = Clasz.get(CorrelationEventSets.class);

    /**
     * lookup map: parameterId -> locationId -> correlation events
     */
    private final LinkedHashMap<String, LinkedHashMap<String, ArrayList<CorrelationEvent>>> map = new LinkedHashMap<>();

    private String id; //descriptorId

    /**
     * Constructor for data in XML format, or for data in attributes format.
     *
     * @param config   region config
     * @param time     time anchor point for time dependent attributes
     * @param id       descriptor id
     * @param castor   castor object with XML data
     * @param file     file associated with the castor object
     * @throws Exception
     */
    public CorrelationEventSets(final RegionConfig config, final long time, final String id,
                         final CorrelationEventSetsComplexType castor, final ConfigFile file) throws Exception{
        if (id == null) throw new IllegalArgumentException("Argument 'descriptor' missing");
        if (castor == null) throw new IllegalArgumentException("Argument castor missing");
        // The id is checked before any events are parsed, so a missing id fails before
        // initialization starts.
        initialize(config, time, castor, file);
        this.id = id;
    }

    /**
     *
     * Creates a Correlation events object from the supplied castor object. The events can be spread over multiple locations.
     *
     *
     * @param config
     * @param time
     * @param castors
     * @param file
     */
    private void initialize(final RegionConfig config, final long time, final CorrelationEventSetsComplexType castors, final ConfigFile file) throws Exception {

        final CorrelationEventSetComplexType[] sets = castors.getCorrelationEventSet();
        final String tz = castors.getTimeZone();
        // When no time zone is configured, XML event times are read as GMT. Attribute-derived
        // events do not use this zone.
        final TimeZone timeZone = tz != null ? TimeZoneUtils.parseTimeZone(tz) : TimeZoneUtils.GMT;

        for (CorrelationEventSetComplexType castor : sets) {

            final CorrelationEventSetComplexTypeSequence sequence = castor.getCorrelationEventSetComplexTypeSequence();
            // A set with an XML event sequence uses that sequence. Any other set is read from
            // location attributes, which assumes the attribute sequence is present.
            if (sequence != null) {
                //correlation events specified in xml
                createCorrelationEventSetFromXml(timeZone, sequence);
            } else {
                //correlation derived from attribute data
                createCorrelationEventSetFromAttributes(config, time, castor, file);
            }
        }
    }

    /**
     * Each location in the event location set supplies four parallel multi-valued attributes.
     * Value i of the id, parameter, time and value attributes together form one event.
     */
    private void createCorrelationEventSetFromAttributes(
            final RegionConfig config,
            final long time,
            final CorrelationEventSetComplexType castor,
            final ConfigFile file)
            throws Exception {

        final CorrelationEventSetComplexTypeSequence2 sequence2 = castor.getCorrelationEventSetComplexTypeSequence2();
        final String eventSetId = sequence2.getLocationSetId(); //event sets location data
        final String idAttrId = sequence2.getEventIdAttributeId();
        final String parAttrId = sequence2.getEventParameterLocationAttributeId();
        final String timeAttrId = sequence2.getEventTimeLocationAttributeId();
        final String valueAttrId = sequence2.getEventValueLocationAttributeId();
        LocationSet locationSet = ObjectUtils.requireNonNull(config.getLocationSets().get(eventSetId), file.message("Location set for Correlation Event Sets does not exist: %s", eventSetId));

        //retrieve attribute definitions
        final AttributeDefs defs = config.getAttributeDefs();
        final AttributeDef valueAttrDef = defs.get(valueAttrId);
        final AttributeDef idAttrDef = defs.get(idAttrId);
        final AttributeDef timeAttrDef = defs.get(timeAttrId);
        final AttributeDef parAttrDef = defs.get(parAttrId);

        //loop through all correlation events of all (event) locations
        for (int j = 0; j < locationSet.size(); j++) { //event locations
            final Location location = locationSet.get(j);
            final Attributes attrs = location.getAttributes(time);
            final int valueSize = attrs.getValueCount(valueAttrDef); //number of events per location
            final int idSize = attrs.getValueCount(idAttrDef); //number of events per location
            final int timeSize = attrs.getValueCount(timeAttrDef); //number of events per location
            final int parSize = attrs.getValueCount(parAttrDef); //number of events per location
            // The four counts must match because values are paired by index. For example, 3
            // values, 3 times and 2 parameters would leave event 2 without a parameter, so this
            // case is rejected.
            if (valueSize != timeSize || valueSize != parSize || valueSize != idSize)
                throw file.error("Number of attribute values not equal for Parameter, Id, Time and Value for location set: %s", eventSetId);
            for (int i = 0; i < valueSize; i++) { //event values
                final long time1 = attrs.getDateTime(TaskRunDescriptor.NONE, timeAttrDef, i);
                final String parameterValue = attrs.getText(TaskRunDescriptor.NONE, parAttrDef, i);
                final String idValue = attrs.getText(TaskRunDescriptor.NONE, idAttrDef, i);
                final double actualValue = attrs.getNumber(TaskRunDescriptor.NONE, valueAttrDef, i);

                // register by parameter and location
                final LinkedHashMap<String, ArrayList<CorrelationEvent>> locationMap;
                // The parameter is read per event, so one location can register events under
                // several parameter ids.
                if (map.containsKey(parameterValue)) {
                    locationMap = map.get(parameterValue);
                } else {
                    locationMap = new LinkedHashMap<>();
                    map.put(parameterValue, locationMap);
                }

                //register correlation events to location
                final String locationId = location.getId();
                final ArrayList<CorrelationEvent> events;
                if (locationMap.containsKey(locationId)) {
                    events = locationMap.get(locationId);
                } else {
                    events = new ArrayList<>();
                    locationMap.put(locationId, events);
                }

                //create and register correlation event
                events.add(new CorrelationEvent(null, idValue, (float) actualValue, "", time1));
            }
        }
    }

    /**
     * All events in one XML sequence go under a single parameter and location pair. Sets that
     * repeat a pair append to the same list, and duplicate events are kept.
     */
    private void createCorrelationEventSetFromXml(
            final TimeZone timeZone,
            final CorrelationEventSetComplexTypeSequence sequence) {
        final String parameterValue = sequence.getParameterId();
        final LinkedHashMap<String, ArrayList<CorrelationEvent>> locationMap;
        if (map.containsKey(parameterValue)) {
            locationMap = map.get(parameterValue);
        } else {
            locationMap = new LinkedHashMap<>();
            map.put(parameterValue, locationMap);
        }
        final String locationId = sequence.getLocationId();
        final ArrayList<CorrelationEvent> events;
        if (locationMap.containsKey(locationId)) {
            events = locationMap.get(locationId);
        } else {
            events = new ArrayList<>();
            locationMap.put(locationId, events);
        }

        final CorrelationEventComplexType[] corEvents = sequence.getEvent();
        for (CorrelationEventComplexType castor1 : corEvents) {
            events.add(CorrelationEvent.createFromCastor(castor1, timeZone));
        }
    }

    /**
     * Creates correlation events from this object, that qualify for the supplied
     * Correlation set.
     *
     * @param set                Correlation set
     * @param travelTimesHandler travel times
     * @param startTime          date format
     * @return correlation events
     * @throws Exception
     */
    public CorrelationEventSet getCorrelationEvents(final CorrelationSet set,
                                             final TravelTimes travelTimesHandler,
                                             final FastDateFormat startTime)
            throws Exception {
        if (set == null) throw new IllegalArgumentException("Argument 'correlationSet' missing");
        final String parameterId = set.getDownstreamParameterId();
        final String locationId = set.getDownstreamLocationId();
        final SelectionCriteria criteria = set.getSelectionCriteria();

        // getEvents throws rather than returning an empty list when the parameter or location has
        // no events.
        final ArrayList<CorrelationEvent> events = getValidatedEvents(parameterId, locationId, criteria);
        return new CorrelationEventSet(events, this, set, travelTimesHandler, startTime);
    }

    /**
     * Returns a copy of the correlation events for the supplied series identifiers.
     *
     * @param parameterId
     * @param locationId
     * @return
     */
    public ArrayList<CorrelationEvent> getEvents(String parameterId, String locationId) {
        if (parameterId == null) throw new IllegalArgumentException("Argument 'parameterId' missing");
        if (locationId == null) throw new IllegalArgumentException("Argument 'locationId' missing");

        // An unknown parameter or location is an error, not an empty result.
        if (!map.containsKey(parameterId))
            throw new RuntimeException("No event data found for parameter: " + parameterId);
        final HashMap<String, ArrayList<CorrelationEvent>> locationMap = map.get(parameterId);

        if (!locationMap.containsKey(locationId)) {
            StringBuilder msg = new StringBuilder(16).append("No event data found for location: ");
            msg.append(locationId).append(" with parameter: ").append(parameterId);
            throw new RuntimeException(msg.toString());
        }

        final ArrayList<CorrelationEvent> samples = locationMap.get(locationId);
        // Only the list is new; the CorrelationEvent objects are the stored ones. The active flags
        // set in getValidatedEvents therefore change the stored events too.
        return new ArrayList<>(samples);
    }

    /**
     * Returns the correlation events for the supplied series identifiers, validated
     * with the supplied criteria.
     *
     * @param parameterId
     * @param locationId
     * @param criteria
     * @return
     */
    private ArrayList<CorrelationEvent> getValidatedEvents(final String parameterId,
                                                           final String locationId,
                                                           final SelectionCriteria criteria) {
        final ArrayList<CorrelationEvent> events = getEvents(parameterId, locationId);
        for (CorrelationEvent event : events) {
            // A null criteria makes every event active. Otherwise each event's flag is overwritten
            // by its current validity, so earlier flags are not kept.
            if (criteria == null) {
                event.setActive(true);
            } else {
                event.setActive(criteria.isValidEvent(event));
            }
        }
        return events;
    }

    /**
     * Calculates the travel time from the supplied array of times.<br>
     *
     * @param travelTimes travel time
     * @return average travel time of a correlation event set.
     */
    public static long calculateTravelTime(long[] travelTimes) {
        if (travelTimes.length == 0)
            return Long.MIN_VALUE;

        int valueCount = 0;
        long sum = 0L;
        for (long travelTime : travelTimes) {
            if (travelTime != Long.MIN_VALUE) {
                sum += travelTime;
                valueCount++;
            }
        }

        if (valueCount == 0)
            return Long.MIN_VALUE;

        return sum / valueCount;
    }

    /**
     * @return description id
     */
    public String getId() {
        return id;
    }


    /**
     * Return object memory size
     *
     * @return the object size in bytes
     */
    public long getMemorySize() {
        // Only the shallow size of this object is reported; the event map is not counted.
        return clasz.getShallowMemorySize();
    }
}
