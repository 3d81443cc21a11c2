/*
 * Holds a region's threshold configuration: level and rate thresholds keyed by string ID, an
 * optional max threshold and forecast-available threshold, a maximum duration for action events
 * and an optional expiry time. createFromCastor builds it from a parsed ThresholdsComplexType,
 * rejecting a level or rate ID that occurs twice, and records whether every integer ID across all
 * thresholds is distinct. Lookups resolve a threshold by its string ID together with one of its
 * integer IDs. NONE and the no-arg constructor give an empty configuration with a one-day
 * action-event duration and no expiry.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import nl.ixvodex.fews.castor.ActionEventsComplexType;
import nl.ixvodex.fews.castor.LevelThresholdComplexType;
import nl.ixvodex.fews.castor.RateThresholdComplexType;
import nl.ixvodex.fews.castor.ThresholdExpiryTimeComplexType;
import nl.ixvodex.fews.castor.ThresholdsComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

public class Thresholds
{
    /**
     * Shared empty configuration, built by the no-arg constructor.
     */
    public static final Thresholds NONE = new Thresholds();

    private final TimeStep maxDurationActionEvents;
    /**
     * Keyed by threshold string ID; the map is raw, so the getters cast its values back to
     * LevelThreshold.
     */
    private final HashMap levelThresholdsList;
    private final HashMap rateThresholdsList;
    private final MaxThreshold maxThreshold;
    private final ForecastAvailableThreshold forecastAvailableThreshold;
    // -1 when no expiry time is configured
    private final long expiryTime;
    /**
     * False when any two integer IDs gathered in createFromCastor are equal, including the up and
     * down ID of the same threshold.
     */
    private final boolean intIdsUnique;

    /**
     * Only the two maps are null-checked; a null max or forecast-available threshold means that
     * threshold is not configured. The maps are stored as passed in, so later changes the caller
     * makes to them show through this object.
     */
    public Thresholds(HashMap<String, LevelThreshold> levelThresholdsList, HashMap<String, RateThreshold> rateThresholdsList, MaxThreshold maxThreshold, ForecastAvailableThreshold forecastAvailableThreshold, TimeStep maxDurationActionEvents, boolean intIdsUniek, long expiryTime)
    {
        if (levelThresholdsList == null) throw new IllegalArgumentException("levelThresholdsList");
        if (rateThresholdsList == null) throw new IllegalArgumentException("rateThresholdsList");

        this.levelThresholdsList = levelThresholdsList;
        this.rateThresholdsList = rateThresholdsList;
        this.maxThreshold = maxThreshold;
        this.forecastAvailableThreshold = forecastAvailableThreshold;
        this.expiryTime = expiryTime;
        this.intIdsUnique = intIdsUniek;
        this.maxDurationActionEvents = maxDurationActionEvents;
    }

    public static Thresholds createFromCastor(ThresholdsComplexType castor) throws ValidationException
    {
        if (castor == null) throw new IllegalArgumentException("castor");

        final ActionEventsComplexType actionEventsComplexType = castor.getActionEvents();
        TimeStep maxDurationActionEvents;

        if (actionEventsComplexType != null)
        {
            final TimeStepComplexType
            timeStepComplexType = actionEventsComplexType.getMaxDuration();
            maxDurationActionEvents = CastorUtils.createTimeStepFromCastor(timeStepComplexType);
        }
        else
        {
            // Without an action-events section the maximum duration defaults to one day, the same
            // as the no-arg constructor.
            maxDurationActionEvents = SimpleEquidistantTimeStep.getInstance(TimeUnit.DAY.getMillis());
        }

        // The flag starts true and is only ever cleared. One set is shared by all four threshold
        // kinds, so cross-kind clashes are caught too: level up 1, down 2 followed by rate up 2
        // makes add(2) return false and clears the flag.
        boolean intIdsUniek = true;
        final HashSet<Integer> intIdsMap = new HashSet<Integer>();

        LevelThresholdComplexType castorLevelThreshold;
        LevelThreshold levelThreshold;
        // Sized to the number of configured level thresholds.
        HashMap<String, LevelThreshold> levelThresholdsList = new HashMap<String, LevelThreshold>(castor.getLevelThresholdCount());
        for (Object anArray : castor.getLevelThreshold())
        {
            castorLevelThreshold = (LevelThresholdComplexType) anArray;
            levelThreshold = new LevelThreshold(castorLevelThreshold);

            // Duplicate string IDs are fatal, but a duplicate integer ID only clears the flag.
            if (levelThresholdsList.get(levelThreshold.getId()) != null)
                throw new ValidationException("Level-threshold ID '" +
                        levelThreshold.getId() + "' occurs more that once in the file Threshods !");
            levelThresholdsList.put(levelThreshold.getId(), levelThreshold);
            if (!intIdsMap.add(levelThreshold.getUpIntId())) intIdsUniek = false;
            if (!intIdsMap.add(levelThreshold.getDownIntId())) intIdsUniek = false;
        }

        RateThresholdComplexType castorRateThreshold;
        RateThreshold rateThreshold;
        HashMap<String, RateThreshold> rateThresholdsList = new HashMap<String, RateThreshold>(castor.getRateThresholdCount());
        // Rate IDs are checked only against other rate thresholds, so a rate threshold may share
        // its string ID with a level threshold.
        for (Object aCastor : castor.getRateThreshold())
        {
            castorRateThreshold = (RateThresholdComplexType) aCastor;
            rateThreshold = new RateThreshold(castorRateThreshold);
            if (rateThresholdsList.get(rateThreshold.getId()) != null)
                throw new ValidationException("Rate-threshold ID '" +
                        rateThreshold.getId() + "' occurs more that once in the file Threshods !");
            rateThresholdsList.put(rateThreshold.getId(), rateThreshold);
            if (!intIdsMap.add(rateThreshold.getUpIntId())) intIdsUniek = false;
            if (!intIdsMap.add(rateThreshold.getDownIntId())) intIdsUniek = false;
        }

        MaxThreshold maxThreshold = null;
        if (castor.getMaxThreshold() != null)
        {
            maxThreshold = new MaxThreshold(castor.getMaxThreshold());
            if (!intIdsMap.add(maxThreshold.getIntId())) intIdsUniek = false;
        }

        ForecastAvailableThreshold forecastAvailableThreshold = null;
        if (castor.getForecastAvailableThreshold() != null)
        {
            forecastAvailableThreshold = new ForecastAvailableThreshold(castor.getForecastAvailableThreshold());
            if (!intIdsMap.add(forecastAvailableThreshold.getIntId())) intIdsUniek = false;
        }

        long expiryTime;
        final ThresholdExpiryTimeComplexType complexType = castor.getThresholdExpiryTime();

        if (complexType != null)
        {
            final TimeStep fromCastor = CastorUtils.createTimeStepFromCastor(complexType.getThresholdExpiryTime());
            // Only the step length is kept, in milliseconds; a one-hour step gives 3600000.
            expiryTime = fromCastor.getStepMillis();
        }
        else
        {
            expiryTime = -1;
        }
        return new Thresholds(levelThresholdsList, rateThresholdsList, maxThreshold, forecastAvailableThreshold, maxDurationActionEvents, intIdsUniek, expiryTime);
    }

    /**
     * Mirrors the defaults createFromCastor uses when the optional sections are absent.
     */
    public Thresholds()
    {
        maxDurationActionEvents = SimpleEquidistantTimeStep.getInstance(TimeUnit.DAY.getMillis());
        levelThresholdsList = new HashMap<String, LevelThreshold>(0);
        rateThresholdsList = new HashMap<String, RateThreshold>(0);
        maxThreshold = null;
        forecastAvailableThreshold = null;
        intIdsUnique = true;
        expiryTime = -1;
    }

    public long getExpiryTime()
    {
        return this.expiryTime;
    }

    public boolean hasExpiryTime()
    {
        // Relies on -1 being the sentinel set when no expiry is configured.
        return this.expiryTime != -1;
    }


    public int getLevelThresholdsCount()
    {
        return levelThresholdsList.size();
    }

    public int getRateThresholdsCount()
    {
        return rateThresholdsList.size();
    }

    /**
     * Returns null for an unknown ID rather than throwing.
     */
    public LevelThreshold getLevelThreshold(String levelThresholdId)
    {
        if (levelThresholdsList.containsKey(levelThresholdId))
            return (LevelThreshold) levelThresholdsList.get(levelThresholdId);
        else
            return null;
    }

    public RateThreshold getRateThreshold(String rateThresholdId)
    {
        if (rateThresholdsList.containsKey(rateThresholdId))
            return (RateThreshold) rateThresholdsList.get(rateThresholdId);
        else
            return null;
    }

    public MaxThreshold getMaxThreshold()
    {
        return maxThreshold;
    }

    public ForecastAvailableThreshold getForecastAvailableThreshold()
    {
        return forecastAvailableThreshold;
    }

    /**
     * Searches level, rate, max and forecast-available thresholds in that order. A string-ID match
     * counts only when intId equals one of that threshold's integer IDs; otherwise the search
     * moves on. So if "T1" is a level threshold with IDs 1 and 2 and also a rate threshold with
     * IDs 3 and 4, intId 3 returns the rate threshold. Null means no threshold matched both IDs.
     */
    public Threshold getThreshold(String thresholdId, int intId)
    {
        Object obj = levelThresholdsList.get(thresholdId);
        if (obj != null)
        {
            final LevelThreshold levelThreshold = (LevelThreshold) obj;
            if (levelThreshold.getUpIntId() == intId || levelThreshold.getDownIntId() == intId)
                return levelThreshold;
        }
        obj = rateThresholdsList.get(thresholdId);
        if (obj != null)
        {
            final RateThreshold rateThreshold = (RateThreshold) obj;
            if (rateThreshold.getUpIntId() == intId || rateThreshold.getDownIntId() == intId)
                return rateThreshold;
        }
        // The max and forecast-available thresholds are single objects, so they are matched by
        // comparing the ID directly instead of through a map.
        if (maxThreshold != null && maxThreshold.getId().equals(thresholdId) &&
                maxThreshold.getIntId() == intId) return maxThreshold;

        if (forecastAvailableThreshold != null &&
                forecastAvailableThreshold.getId().equals(thresholdId) &&
                forecastAvailableThreshold.getIntId() == intId) return forecastAvailableThreshold;

        return null;
    }

    /**
     * Returns null when getThreshold finds nothing, and substitutes the string ID when the stored
     * name is empty.
     */
    public String getThresholdName(String thresholdId, int intId)
    {
        String name = null;
        final Threshold threshold = getThreshold(thresholdId, intId);

        if (threshold != null)
        {
            name = threshold.getName();
            if (name.length() < 1) name = thresholdId;
        }
        return name;

    }

    public TimeStep getMaxDurationActionEvents()
    {
        return this.maxDurationActionEvents;
    }

    public boolean isIntIdsUnique()
    {
        return intIdsUnique;
    }

    /**
     * Iterates the stored map's values in HashMap order, which is unspecified; removing through
     * this iterator also removes the entry from this configuration.
     */
    public Iterator levelThresholdIterator()
    {
        return levelThresholdsList.values().iterator();
    }

    public Iterator rateThresholdIterator()
    {
        return rateThresholdsList.values().iterator();
    }

}
