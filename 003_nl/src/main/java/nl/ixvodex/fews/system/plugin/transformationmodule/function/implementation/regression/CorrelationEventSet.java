/*
 * Pairs each downstream correlation event with one matching upstream event per configured upstream
 * location, and keeps only the downstream events for which every upstream location has a match.
 * The constructor resolves the upstream parameter ids, derives the configured travel time and its
 * shifted window, and reads any manual travel time period. It then runs validateEvents, which
 * depends on all of those fields being set first. Upstream matching in getUpstreamCorrelationEvent
 * follows the event selection type, and as a side effect it writes active flags onto upstream and
 * downstream events. Index-based getters and the min/max getters report values with the datum
 * shift and display unit conversion applied, while event times and travel times are returned
 * unconverted.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.gui.plugin.correlation.TravelTimes;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;

public final class CorrelationEventSet
{
    /**
     * Shared placeholder without a correlation set. It has no valid events, so getEventItem
     * returns EventItem.NONE for every index. Because validateEvents never runs on it, the
     * upstream min/max arrays are null and the downstream extremes are zero.
     */
    public static final CorrelationEventSet EMPTY = new CorrelationEventSet();

    /**
     * Candidate downstream events as passed in; only those passing validateEvents are copied into
     * validEvents, and every index-based getter refers to validEvents, not to this list.
     */
    private final ArrayList<CorrelationEvent> downstreamEvents;
    private final CorrelationSet correlationSet;
    private final TravelTimes travelTimes;
    /**
     * Travel time looked up for this downstream location and upstream set, zero when no travel
     * times are defined; subtracted from a downstream event time to get the target time of the
     * nearest-time search.
     */
    private final long configuredTravelTime;
    /**
     * Configured window with both bounds moved back by the configured travel time and anchored at
     * the downstream event time during matching; e.g. bounds of -1h and +1h with a travel time of
     * 3h become -4h and -2h. RelativePeriod.NEVER when no travel times exist.
     */
    private final RelativePeriod configuredRelativePeriod;
    /**
     * Travel time period from the selection criteria; when present it replaces the configured
     * window when deciding whether an upstream event is active. Null when not set.
     */
    private final RelativePeriod manualSelectedPeriod;
    private final CorrelationEventSets correlationEventSets;
    /**
     * Selection code read by getUpstreamCorrelationEvent: 0 matches by event id only, 2 tries the
     * id link first and may fall back to the nearest-time search, and any other value uses only
     * the nearest-time search.
     */
    private final int eventSelectionType;
    private final FastDateFormat dateFormat;
    /**
     * Parameter id per upstream location, index-aligned with getUpstreamLocationIds(); null on
     * EMPTY.
     */
    private String[] upstreamParameterIds;
    /**
     * Cache for getAverageTravelTime, where Long.MIN_VALUE means not yet calculated.
     */
    private long averageTravelTime = Long.MIN_VALUE;
    /**
     * Extremes of downstream values over valid events, after datum shift and unit conversion; with
     * no valid event the -Float.MAX_VALUE and Float.MAX_VALUE start values are what gets shifted
     * and converted.
     */
    private float maxDownStream;
    private float minDownStream;
    /**
     * Extremes of downstream time minus mean upstream time over valid events whose times are all
     * available; both stay zero when no such event exists.
     */
    private long maxTravelTimeDownStream;
    private long minTravelTimeDownStream;
    /**
     * Per-location value extremes, index-aligned with the upstream location ids; only index 0
     * receives the upstream datum shift.
     */
    private float[] maxUpstream;
    private float[] minUpstream;
    /**
     * Downstream events matched at every upstream location, in the order of downstreamEvents; the
     * eventIndex of every public getter indexes this list.
     */
    private final ArrayList<CorrelationEvent> validEvents;

    private CorrelationEventSet()
    {
        downstreamEvents = new ArrayList<CorrelationEvent>();
        correlationSet = null;
        travelTimes = TravelTimes.NONE;
        configuredTravelTime = 0;
        correlationEventSets = null;
        eventSelectionType = 0;
        configuredRelativePeriod = RelativePeriod.NEVER;
        manualSelectedPeriod = null;
        validEvents = new ArrayList<CorrelationEvent>();
        // Default format in GMT with US locale, the same one the main constructor falls back to
        // when no format is given.
        dateFormat = FastDateFormat.getInstance("yyyy/MM/dd hh:mm", TimeZoneUtils.GMT, Locale.US, null);
    }

    /**
     * The correlation set must be non-null because it is dereferenced immediately; any exception
     * from the travel time lookups propagates out of the constructor.
     */
    public CorrelationEventSet(ArrayList<CorrelationEvent> downstreamEvents,
                               CorrelationEventSets correlationEventSets,
                               CorrelationSet correlationSet,
                               TravelTimes travelTimes,
                               FastDateFormat dateFormat) throws Exception
    {
        this.downstreamEvents = downstreamEvents;
        this.correlationSet = correlationSet;
        // Assigned before validateEvents because every upstream match branches on it.
        eventSelectionType = correlationSet.getEventSelectionType().getType();
        // A null argument is treated as TravelTimes.NONE, which skips both travel time lookups
        // below.
        if(travelTimes == null)
            this.travelTimes = TravelTimes.NONE;
        else
            this.travelTimes = travelTimes;
        this.correlationEventSets = correlationEventSets;
        // Resolved once for the index-based getters; validateEvents looks the parameter ids up
        // again per event.
        String[] upstreamLocationIds = getUpstreamLocationIds();
        upstreamParameterIds = new String[upstreamLocationIds.length];
        for(int i = 0; i < upstreamParameterIds.length; i++)
            upstreamParameterIds[i] = correlationSet.getUpstreamLocationParameterId(upstreamLocationIds[i]);
        if(this.travelTimes == TravelTimes.NONE)
        {// no travel times are defined
            configuredTravelTime = 0;
            configuredRelativePeriod = RelativePeriod.NEVER;
        }
        else
        {
            configuredTravelTime = this.travelTimes.getTravelTime(getDownstreamLocationId(), getDownstreamParameterId(), upstreamLocationIds, upstreamParameterIds);
            RelativePeriod timePeriod = this.travelTimes.getTimePeriod(getDownstreamLocationId(), getDownstreamParameterId(), upstreamLocationIds, upstreamParameterIds, ConfigFile.NONE);
            configuredRelativePeriod = new RelativePeriod(timePeriod.getRelativeStartTime() - configuredTravelTime, timePeriod.getRelativeEndTime() - configuredTravelTime);
        }
        // get the manually selected travel time period
        SelectionCriteria selectionCriteria = correlationSet.getSelectionCriteria();
        // Only a non-null travel time period counts as manual; otherwise the configured window
        // governs activation.
        if(selectionCriteria != null && selectionCriteria.getTravelTimePeriod() != null)
            manualSelectedPeriod = selectionCriteria.getTravelTimePeriod();
        else
            manualSelectedPeriod = null;
        validEvents = new ArrayList<CorrelationEvent>();
        // Must run after eventSelectionType, correlationEventSets, the configured travel time and
        // window, and manualSelectedPeriod are assigned, since matching reads them all; dateFormat
        // is not used by it and is set afterwards.
        validateEvents();
        if(dateFormat != null)
            this.dateFormat = dateFormat;
        else
            this.dateFormat = FastDateFormat.getInstance("yyyy/MM/dd hh:mm", TimeZoneUtils.GMT, Locale.US, null);
    }

    /**
     * Builds validEvents and all extremes in one pass over downstreamEvents. An event is dropped
     * when any upstream location has no match or the lookup throws. A kept downstream event is
     * made inactive when any of its matched upstream events is inactive. Shifts and conversions
     * are applied to the extremes once, after the loop, because values are gathered unconverted.
     */
    private void validateEvents() {
        String[] upstreamLocationIds = getUpstreamLocationIds();
        maxUpstream = new float[upstreamLocationIds.length];
        minUpstream = new float[upstreamLocationIds.length];
        // Sentinels so the first value seen replaces them.
        Arrays.fill(maxUpstream, -Float.MAX_VALUE);
        Arrays.fill(minUpstream, Float.MAX_VALUE);
        minDownStream = Float.MAX_VALUE;
        maxDownStream = -Float.MAX_VALUE;
        boolean travelTimeFound = false;
        // lets loop through the events and decide which events are valid
        for(CorrelationEvent downstreamEvent : downstreamEvents)
        {
            boolean isValid = true;
            long timeSum = 0;
            // Starting from the downstream availability means a downstream event without a time
            // never contributes to the travel time extremes.
            boolean allTimesAvailable = downstreamEvent.isTimeAvailable();
            for(int i = 0; i < upstreamLocationIds.length; i++)
            {
                try
                {
                    String upstreamLocationId = upstreamLocationIds[i];
                    String upstreamParameterId = correlationSet.getUpstreamLocationParameterId(upstreamLocationId);
                    CorrelationEvent upstreamCorrelationEvent = getUpstreamCorrelationEvent(downstreamEvent, upstreamLocationId, upstreamParameterId);
                    if(upstreamCorrelationEvent == null)
                    {// if one is missing we mark the complete set as missing
                        isValid = false;
                        break;
                    }
                    // Only ever clears the flag; an active downstream event stays active unless
                    // one of its upstream matches is inactive.
                    if(!upstreamCorrelationEvent.isActive())
                        downstreamEvent.setActive(false);
                    maxUpstream[i] = Math.max(maxUpstream[i], upstreamCorrelationEvent.getValue());
                    minUpstream[i] = Math.min(minUpstream[i], upstreamCorrelationEvent.getValue());
                    if(upstreamCorrelationEvent.isTimeAvailable())
                        timeSum += upstreamCorrelationEvent.getTime();
                    else
                        allTimesAvailable = false;
                }
                catch(Exception e)
                {
                    // Any exception from a lookup discards the event just like a missing match.
                    isValid = false;
                    break;
                }
            }
            if(isValid)
            {
                if(allTimesAvailable)
                {
                    // Mean upstream event time, not a duration; e.g. upstream times 09:00 and
                    // 11:00 give 10:00, and a downstream time of 12:00 then gives tt = 2h.
                    long averageUpstreamTravelTime = timeSum / upstreamLocationIds.length;
                    long tt = downstreamEvent.getTime() - averageUpstreamTravelTime;
                    // travelTimeFound lets the first tt initialise both extremes instead of
                    // comparing it with the zero defaults.
                    maxTravelTimeDownStream = travelTimeFound ? Math.max(maxTravelTimeDownStream, tt) : tt;
                    minTravelTimeDownStream = travelTimeFound ? Math.min(minTravelTimeDownStream, tt) : tt;
                    travelTimeFound = true;
                }
                validEvents.add(downstreamEvent);
                float value = downstreamEvent.getValue();
                maxDownStream = Math.max(maxDownStream, value);
                minDownStream = Math.min(minDownStream, value);
            }
        }
        // A NaN datum means none is configured.
        if(!Float.isNaN(correlationSet.getDownstreamDatum()))
        {
            // apply the datum shift
            maxDownStream += correlationSet.getDownstreamDatum();
            minDownStream += correlationSet.getDownstreamDatum();
        }
        // Only the first upstream location receives the upstream datum, the same as in
        // getUpstreamLocationValues.
        if(!Float.isNaN(correlationSet.getUpstreamDatum()))
        {
            // apply the datum shift
            maxUpstream[0] += correlationSet.getUpstreamDatum();
            minUpstream[0] += correlationSet.getUpstreamDatum();
        }
        // Conversion follows the datum shift, the same order as the per-event getters, so extremes
        // and event values share one scale.
        if(correlationSet.getDownstreamDisplayUnitConversion() != null)
        {
            maxDownStream = correlationSet.getDownstreamDisplayUnitConversion().convert(maxDownStream);
            minDownStream = correlationSet.getDownstreamDisplayUnitConversion().convert(minDownStream);
        }
        if(correlationSet.getUpstreamDisplayUnitConversions() != null)
        {
            for(int i = 0; i < maxUpstream.length; i++)
            {
                // The conversion array is indexed like the upstream locations; a null entry leaves
                // that location unconverted.
                UnitConversion unitConversion = correlationSet.getUpstreamDisplayUnitConversions()[i];
                if(unitConversion != null)
                {
                    maxUpstream[i] = unitConversion.convert(maxUpstream[i]);
                    minUpstream[i] = unitConversion.convert(minUpstream[i]);
                }
            }
        }
    }

    /**
     * Applies the same datum shift and then conversion as the downstream extremes.
     */
    public float getDownstreamLocationValue(int eventIndex)
    {
        CorrelationEvent downstreamCorrelationEvent = getDownstreamCorrelationEvent(eventIndex);
        if (downstreamCorrelationEvent == null)
            return Float.NaN;
        float value = downstreamCorrelationEvent.getValue();
        // apply the datum shift
        if(!Float.isNaN(correlationSet.getDownstreamDatum()))
            value += correlationSet.getDownstreamDatum();
        if(correlationSet.getDownstreamDisplayUnitConversion() != null)
            value = correlationSet.getDownstreamDisplayUnitConversion().convert(value);
        return value;
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside validEvents.
     */
    private CorrelationEvent getDownstreamCorrelationEvent(int eventIndex)
    {
        return validEvents.get(eventIndex);
    }

    public String getDownstreamLocationId()
    {
        if(correlationSet == null)
            return null;
        return correlationSet.getDownstreamLocationId();
    }

    /**
     * EMPTY gets an empty array, so loops over upstream locations do nothing.
     */
    public String[] getUpstreamLocationIds()
    {
        if(correlationSet == null)
            return (String[]) Clasz.strings.emptyArray();
        return correlationSet.getUpstreamLocations();
    }

    public String getDownstreamParameterId()
    {
        if(correlationSet == null)
            return null;
        return correlationSet.getDownstreamParameterId();
    }

    /**
     * Matching runs again for each location, so this call also rewrites upstream active flags. A
     * missing match gives NaN, which stays NaN through the datum shift.
     */
    public float[] getUpstreamLocationValues(int eventIndex)
    {
        String[] upstreamLocationIds = getUpstreamLocationIds();
        float[] upstreamValues = new float[upstreamLocationIds.length];
        for(int j = 0; j < upstreamLocationIds.length; j++)
        {
            CorrelationEvent upstreamCorrelationEvent = getUpstreamCorrelationEvent(validEvents.get(eventIndex), upstreamLocationIds[j], upstreamParameterIds[j]);
            if(upstreamCorrelationEvent == null)
                upstreamValues[j] = Float.NaN;
            else
                upstreamValues[j] = upstreamCorrelationEvent.getValue();
        }
        // apply the datum shift
        if(!Float.isNaN(correlationSet.getUpstreamDatum()))
             upstreamValues[0] += correlationSet.getUpstreamDatum();
        if(correlationSet.getUpstreamDisplayUnitConversions() != null)
        {
            for(int j = 0; j < upstreamValues.length; j++)
            {
                UnitConversion unitConversion = correlationSet.getUpstreamDisplayUnitConversions()[j];
                if(unitConversion != null)
                     upstreamValues[j] = unitConversion.convert(upstreamValues[j]);
            }
        }
        return upstreamValues;
    }

    public String getEventId(int eventIndex)
    {
        CorrelationEvent correlationEvent = validEvents.get(eventIndex);
        if(correlationEvent != null)
            return correlationEvent.getId();
        else
            return "<none>";
    }

    /**
     * Reflects the current flag, which validateEvents may have cleared.
     */
    public boolean isEventActive(int eventIndex)
    {
        CorrelationEvent correlationEvent = validEvents.get(eventIndex);
        return correlationEvent != null && correlationEvent.isActive();
    }

    /**
     * Active events contribute their travel time, and inactive ones are passed as Long.MIN_VALUE,
     * the marker getTravelTime also returns for missing times; combining is left to
     * CorrelationEventSets.calculateTravelTime. The result is kept for the object's lifetime, but
     * a result of Long.MIN_VALUE is recalculated on each call.
     */
    public long getAverageTravelTime()
    {
        if(averageTravelTime != Long.MIN_VALUE)
            return averageTravelTime;
        int len = getEventCount();
        long[] travelTimes = new long[len];
        // calculate the travel times for all events
        for(int i = 0; i < len; i++)
        {
            if(isEventActive(i))
                travelTimes[i] = getTravelTime(i);
            else
                travelTimes[i] = Long.MIN_VALUE;
        }
        averageTravelTime = CorrelationEventSets.calculateTravelTime(travelTimes);
        return averageTravelTime;
    }

    /**
     * Each location's travel time is the downstream time minus its matched upstream time; e.g.
     * downstream 12:00 with upstream 09:00 and 10:00 gives 3h and 2h for calculateTravelTime to
     * combine. A missing match or time anywhere yields Long.MIN_VALUE.
     */
    public long getTravelTime(int eventIndex)
    {
        CorrelationEvent downStreamEvent = validEvents.get(eventIndex);
        if(!downStreamEvent.isTimeAvailable())
            return Long.MIN_VALUE;
        String[] upstreamLocationIds = getUpstreamLocationIds();
        long downstreamEventTime = getDownstreamLocationEventTime(eventIndex);
        long[] travelTimes = new long[upstreamLocationIds.length];
        for(int j = 0; j < upstreamLocationIds.length; j++)
        {
            CorrelationEvent upstreamCorrelationEvent = getUpstreamCorrelationEvent(downStreamEvent, upstreamLocationIds[j], upstreamParameterIds[j]);
            if(upstreamCorrelationEvent == null)
                return Long.MIN_VALUE;
            else if(!upstreamCorrelationEvent.isTimeAvailable())
                return Long.MIN_VALUE;
            long upstreamEventTime = upstreamCorrelationEvent.getTime();
            travelTimes[j] = downstreamEventTime - upstreamEventTime;
        }
        return CorrelationEventSets.calculateTravelTime(travelTimes);
    }

    private CorrelationEvent getUpstreamCorrelationEvent(CorrelationEvent downstreamEvent, String upstreamLocationId, String upstreamParameterId)
    {
        String upstreamEventId = downstreamEvent.getId();
        // A downstream event carrying EventItem.NONE's id never gets a match, which makes it
        // invalid in validateEvents.
        if(upstreamEventId != null && upstreamEventId.equals(EventItem.NONE.getMyEventId()))
            return null;
        // Each lookup overwrites active flags on events in this list, so those flags reflect the
        // most recent lookup.
        ArrayList<CorrelationEvent> upstreamEvents = correlationEventSets.getEvents(upstreamParameterId, upstreamLocationId);
        CorrelationEvent selectedEvent = null;
        // Id-only mode. A found event is active when no manual period applies or either time is
        // missing; otherwise it is active only if its time lies in the manual period anchored at
        // the downstream time. An unmatched id, or a null id, returns null without any time
        // search.
        if(eventSelectionType == 0)
        {// if the events are manually linked we search in all events available even out of range
            if(upstreamEventId != null)
            {
                for(CorrelationEvent anUpTimeSeriesEventArray : upstreamEvents)
                {
                    if(upstreamEventId.equals(anUpTimeSeriesEventArray.getId()))
                    {
                        selectedEvent = anUpTimeSeriesEventArray;
                        break;
                    }
                }
                if(selectedEvent != null)
                {// if the event is found, set the active state based on the travel time constraint
                    if(manualSelectedPeriod != null && downstreamEvent.isTimeAvailable() && selectedEvent.isTimeAvailable())
                    {
                        long eventTime = downstreamEvent.getTime();
                        // the manual travel time period is always absolute and thus must be added to the event time
                        Period selectedPeriod = manualSelectedPeriod.getPeriod(eventTime);
                        selectedEvent.setActive(selectedPeriod.contains(selectedEvent.getTime()));
                    }
                    else
                        selectedEvent.setActive(true);
                }
            }
            return selectedEvent;
        }
        // A link used with no manual period or missing times, or found inside the manual period,
        // is returned here. A link outside the period falls through with selectedEvent still set,
        // and becomes the starting candidate of the search.
        if(eventSelectionType == 2 && upstreamEventId != null)
        {// try first to retrieve the manual link
            for(CorrelationEvent anUpTimeSeriesEventArray : upstreamEvents)
            {
                if(upstreamEventId.equals(anUpTimeSeriesEventArray.getId()))
                {
                    selectedEvent = anUpTimeSeriesEventArray;
                    break;
                }
            }
            if(selectedEvent != null)
            {
                if(manualSelectedPeriod == null || !downstreamEvent.isTimeAvailable() || !selectedEvent.isTimeAvailable())
                {// if there's no manual travel time or if the time of at least one event is not available we use this link for this event set
                    selectedEvent.setActive(true);
                    return selectedEvent;
                }
                else
                {// if a manual travel time is defined we check the manually linked event is within the travel time period
                    long downstreamEventTime = downstreamEvent.getTime();
                    // the manual travel time period is always absolute and thus must be added to the event time
                    Period selectedPeriod = manualSelectedPeriod.getPeriod(downstreamEventTime);
                    selectedEvent.setActive(selectedPeriod.contains(selectedEvent.getTime()));
                    if(selectedEvent.isActive())
                    {//and if it is we use this events in the event set
                        return selectedEvent;
                    }
                }
            }
        }
        // no manual event link or manual link is outside window
        if(!downstreamEvent.isTimeAvailable())
            return null;
        // e.g. a downstream time of 12:00 and a travel time of 2h give a target of 10:00; upstream
        // events at 09:30 and 10:45 are 30 and 45 minutes away, so 09:30 is chosen.
        long downstreamEventTime = downstreamEvent.getTime();
        // lets calculate the upstream event time based on the configured travel time
        long upstreamEventTime = downstreamEventTime - configuredTravelTime;
        // Kept even when a manual period applies, because the final acceptance check tests against
        // it.
        Period configuredPeriod = configuredRelativePeriod.getPeriod(downstreamEventTime);
        Period selectedPeriod;
        if(manualSelectedPeriod != null)
            selectedPeriod = manualSelectedPeriod.getPeriod(downstreamEventTime);
        else
            selectedPeriod = configuredPeriod;
        // a manual link found outside the manual period is the starting candidate of the search
        CorrelationEvent manualLinkedEvent = selectedEvent;
        long nearestTime;
        // Starting from the link's distance means another event replaces it only when strictly
        // nearer.
        if(selectedEvent != null)
            nearestTime = Math.abs(upstreamEventTime - selectedEvent.getTime());
        else
            nearestTime = Long.MAX_VALUE;
        // in the search we take only into account the local configured travel time
        for(CorrelationEvent upstreamEvent : upstreamEvents)
        {
            // Untimed events are neither candidates nor given a new active flag.
            if(!upstreamEvent.isTimeAvailable())
                continue;
            long upstreamEventTimeLocal = upstreamEvent.getTime();
            // Every timed upstream event gets its flag from the window, not only the chosen one.
            upstreamEvent.setActive(selectedPeriod.contains(upstreamEventTimeLocal));
            long t = Math.abs(upstreamEventTime - upstreamEventTimeLocal);
            // Strict comparison keeps the earlier of equally near events in list order.
            if(t < nearestTime)
            {
                nearestTime = t;
                selectedEvent = upstreamEvent;
            }
        }
        // if the selected event is not active it is only used when a manual period is set and it was manually linked or lies in the configured period
        if(selectedEvent != null && !selectedEvent.isActive())
        {
            // Without a manual period, a choice outside the configured window is rejected. With
            // one, an inactive choice is kept when a manual link existed, or when it lies in the
            // configured window though outside the manual one.
            if(manualSelectedPeriod == null)
                return null;
            if(manualLinkedEvent != null)
                return selectedEvent;
            if(configuredPeriod.contains(selectedEvent.getTime()))
                return selectedEvent;
            return null;
        }
        return selectedEvent;
    }

    /**
     * Unconverted time, the same value getTravelTime subtracts upstream times from.
     */
    public long getDownstreamLocationEventTime(int eventIndex)
    {
        CorrelationEvent downstreamCorrelationEvent = getDownstreamCorrelationEvent(eventIndex);
        if(downstreamCorrelationEvent == null)
            return Long.MIN_VALUE;
        return downstreamCorrelationEvent.getTime();
    }

    /**
     * An out-of-range index or a missing correlation set yields EventItem.NONE instead of an
     * exception. Building the item reruns upstream matching through the travel time and value
     * getters before isEventActive is read.
     */
    public EventItem getEventItem(int eventIndex)
    {
        if(eventIndex < 0 || eventIndex >= getEventCount())
            return EventItem.NONE;
        if(correlationSet == null)
            return EventItem.NONE;
        EventItem eventItem = new EventItem(getDownstreamLocationEventTime(eventIndex), getEventId(eventIndex), getDownstreamLocationId(), getUpstreamLocationIds(),
                    getTravelTime(eventIndex), getDownstreamLocationValue(eventIndex), getUpstreamLocationValues(eventIndex), getComment(eventIndex), isEventActive(eventIndex), getTags(eventIndex));
        eventItem.setDateFormat(dateFormat);
        return eventItem;
    }

    /**
     * Copies the tag list into a new array.
     */
    private String[]getTags(int eventIndex)
    {
        CorrelationEvent downstreamCorrelationEvent = getDownstreamCorrelationEvent(eventIndex);
        if(downstreamCorrelationEvent == null)
            return null;
        List<String> tags = downstreamCorrelationEvent.getTags();
        return tags.toArray(new String[tags.size()]);
    }

    private String getComment(int eventIndex)
    {
        CorrelationEvent downstreamCorrelationEvent = getDownstreamCorrelationEvent(eventIndex);
        if(downstreamCorrelationEvent == null)
            return "no comments";
        return downstreamCorrelationEvent.getComment();
    }

    /**
     * Counts valid events only; this bounds every eventIndex.
     */
    public int getEventCount()
    {
        return validEvents.size();
    }

    /**
     * The internal arrays are returned directly, so a caller that modifies them changes this set's
     * extremes.
     */
    public float[] getMaxUpstreamValues()
    {
        return maxUpstream;
    }

    public float[] getMinUpstreamValues()
    {
        return minUpstream;
    }

    public float getMaxDownStreamValue()
    {
        return maxDownStream;
    }

    public float getMinDownStreamValue()
    {
        return minDownStream;
    }

    /**
     * Zero when no valid event had all times available.
     */
    public long getMaxDownStreamTravelTime()
    {
        return maxTravelTimeDownStream;
    }

    public long getMinDownStreamTravelTime()
    {
        return minTravelTimeDownStream;
    }

    /**
     * The window already shifted by the configured travel time; RelativePeriod.NEVER when no
     * travel times exist.
     */
    public RelativePeriod getConfiguredRelativeTravelTimePeriod()
    {
        return configuredRelativePeriod;
    }
}
