/*
 * Holds the threshold value sets read from the region's threshold configuration and answers which
 * set applies to a given time series header. create unmarshals every threshold file, builds the
 * sets into one list and joins their event time view periods. The public constructor then builds
 * all indexes in one pass: sets by id, sets by parameter and location, the pairing between up and
 * down action event type ids for level and rate thresholds, and the thresholds marked not visible.
 * Apart from the cached last hit and the event time view period, no field changes after
 * construction.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Iteration, size and bucket figures all come from the id-keyed EntrySet, so a set dropped there
 * as a duplicate id is not counted or iterated.
 */
public final class ThresholdValueSets implements Iterable<ThresholdValueSet>, CollectionMemorySizeProvider
{

    public final static Clasz<ThresholdValueSets> clasz = Clasz.get(ThresholdValueSets.class);

	private final static Logger log = LogManager.getLogger();
	/**
	 * Shared empty instance returned by create when no threshold files exist; getMemorySize and
	 * toString recognise it by identity.
	 */
	public static final ThresholdValueSets NONE = new ThresholdValueSets();
	private final EntrySet<ThresholdValueSet> thresholdValueSetList;
	/**
	 * Maps each parameter and location pair to the sets whose time series sets cover it;
	 * getFirstApplicable and getApplicableSets search only this index.
	 */
	private final UnmodifiableCompoundKeyMultiMap<Parameter,Location,ThresholdValueSet> parLocMap;
	/**
	 * Up event type id mapped to the paired down id of the same level threshold; the value is null
	 * when that threshold has no down id.
	 */
	private final HashMap<String,String> upDownLevelEvents;
	/**
	 * Reverse of upDownLevelEvents: down id to up id, with a null value when no up id exists.
	 */
	private final HashMap<String,String> downUpLevelEvents;
	private final HashMap<String,String> upDownRateEvents;
	private final HashMap<String,String> downUpRateEvents;
	/**
	 * Keyed by the single action log event type id that a max threshold carries.
	 */
	private final HashMap<String,MaxThresholdValue> upMaxEvents;
	/**
	 * Union of the level and rate up-to-down maps without null partners; a level entry wins over a
	 * rate entry with the same key because both use putIfAbsent.
	 */
	private final HashMap<String,String> upDownActionEvents;
	/**
	 * Pairs of set id and threshold id whose threshold is not visible; kept free of duplicates by
	 * a contains check before each add.
	 */
	private final ArrayList<CompoundKey<String,String>> noneVisibleThresholdValuesCache;
    /**
     * Last full match from getApplicable, reused while it stays applicable so that the index is
     * not searched again for consecutive headers.
     */
    private ThresholdValueSet last=null;
    /**
     * Null unless at least one file defines an event time view period.
     */
    private RelativePeriod eventTimeViewPeriod = null;

    /**
     * Each set is checked separately against every header it expands to, using the view's system
     * time as the period.
     */
    public void validateSingleThresholdValueSetPerTimeSeries(final TimeSeriesView view) throws DataStoreException
	{
		long systemTime = Long.MIN_VALUE;
		Period period = Period.create(view.getSystemTime());
        for(ThresholdValueSet thresholdValueSet : thresholdValueSetList)
		{
			validateSingleThresholdValueSetPerTimeSeries(view, period, thresholdValueSet, systemTime);
		}
	}

	/**
	 * For every header this set produces, the index lookup must return this very set (identity
	 * comparison), otherwise the conflict is logged.
	 */
	private void validateSingleThresholdValueSetPerTimeSeries(TimeSeriesView view,Period period, ThresholdValueSet set, long systemTime) throws DataStoreException
	{
		TimeSeriesSets sets = set.getTimeSeriesSets();
		int count = sets.size();
		for(int i=0; i<count; i++)
		{
			TimeSeriesSet timeSeriesSet = sets.get(i);
			RelativePeriod viewPeriod = timeSeriesSet.getRelativeViewPeriod();
			// A view period that lacks a start or an end is replaced by ZERO_TO_ZERO before any
			// headers are created from it.
			if(!viewPeriod.hasStart() || !viewPeriod.hasEnd())
				timeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(RelativePeriod.ZERO_TO_ZERO);
			ModuleInstanceDescriptors modInsts = timeSeriesSet.getModuleInstanceDescriptors();
			int modInstCount = modInsts.size();
			for(int j=0; j<modInstCount; j++)
			{
                FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSet.createForModuleInstance((modInsts.get(j))));
				int headerCount = headers.size();
				for(int k=0; k<headerCount; k++)
				{
					// Lets a long scan stop when the thread is interrupted; the returned time is
					// carried into the next check.
					systemTime = ThreadUtils.checkInterrupted(systemTime);
                    FewsTimeSeriesHeader header = headers.get(k);
					ThresholdValueSet first = getFirstApplicable(header, view.getRegionConfig().getThresholdGroups(), period);
					assert first != null; // it can't be null since the timeSeriesSet is retrieved from this set
					if(first != set)
					{
						log.error("Config.Error: Only one threshold value set allowed per time series " + header +
								" defined in \"" + set + "\" and in \"" + first + "\"\n" + set.getConfigFile());
						// Stops at the first conflict, so each set logs at most one error.
						return;
					}
				}
			}
		}
	}

	/**
	 * Pairs the parameter of every time series set with each of its original locations over any
	 * time. When a location relation is set, the related location at the end of the original
	 * location's visibility period takes its place, and locations without such a relation are
	 * skipped. Example: parameter H with locations A and B and relation NONE gives keys (H,A) and
	 * (H,B). A HashSet holds the set only once per key, even when several time series sets map to
	 * the same pair.
	 */
	private static void addToParameterLocationMap(Map<CompoundKey<Parameter,Location>,Set<ThresholdValueSet>> parLocMap, ThresholdValueSet set)
	{
		TimeSeriesSets sets = set.getTimeSeriesSets();
		int count=sets.size();
		for(int i=0; i<count; i++)
		{
			TimeSeriesSet newSet = sets.get(i);
			Parameter par = newSet.getParameter();
			LocationRelation rel = newSet.getLocationRelation();
			Locations locs = newSet.getOriginalLocations(Period.ANY_TIME);
			int locCount = locs.size();
			for(int j=0; j<locCount; j++)
			{
				Location loc = locs.get(j);
				if(rel != LocationRelation.NONE)
				{
					loc = loc.getRelatedLocations(loc.getVisibilityPeriod().getEndTime()).get(rel);
					if(loc == null)
						continue;
				}
				CompoundKey<Parameter,Location> key = new CompoundKey<Parameter,Location>(par,loc);
				Set<ThresholdValueSet> list = parLocMap.computeIfAbsent(key,k->new HashSet<ThresholdValueSet>());
				list.add(set);
			}
		}
	}

	/**
	 * Returns NONE when no threshold files exist. A file that fails to unmarshal is logged and
	 * skipped. Each set is built independently, so one failing set does not stop the others.
	 */
	static ThresholdValueSets create(ConfigFileSelection<RegionConfigType> configFiles,
			AttributeDefs attributeDefs, RegionLocations regionLocations,
			LocationSets alternativeLocationSets,
			RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
			ModuleInstanceSets alternativeModuleInstanceSets, RegionParameters regionParameters,
			RegionQualifiers regionQualifiers, TimeSteps timeSteps, ThresholdGroups thresholdGroups, FlagSourceColumns flagSourceColumns, DeprecatedRatingCurves ratingCurves,
			TimeSeriesSet.Builder timeSeriesSetsBuilder)
	{
		Arguments.require.notNull(configFiles)
		.notNull(regionLocations)
		.notNull(alternativeLocationSets)
		.notNull(regionModuleInstanceDescriptors)
		.notNull(alternativeModuleInstanceSets)
		.notNull(regionParameters)
		.notNull(regionQualifiers)
		.notNull(timeSteps)
		.notNull(thresholdGroups)
		.notNull(flagSourceColumns)
		.notNull(ratingCurves)
		;

		ConfigFile[] thresholdsConfigFiles = configFiles.getAll(RegionConfigType.THRESHOLDS_VALUE_SETS);
		if (thresholdsConfigFiles.length == 0)
			return ThresholdValueSets.NONE;
		
		ArrayList<ThresholdValueSet> list = new ArrayList<ThresholdValueSet>();
		HashMap<String,Object> ids = new HashMap<String,Object>();
        RelativePeriod viewPeriod=null;
		for (ConfigFile thresholdsConfigFile : thresholdsConfigFiles)
		{
			ThresholdValueSetsComplexType xml;
			try
			{
				xml = thresholdsConfigFile.unmarshal(ThresholdValueSetsComplexType.class);
			}
			catch (DataStoreException e)
			{
				log.error("Config.Error:" + e.getMessage(), e);
				continue;
			}
			int thresholdValueSetCount = xml.getThresholdValueSetCount();
			for (int i = 0; i < thresholdValueSetCount; i++)
			{
				ThresholdValueSetComplexType tvsct = xml.getThresholdValueSet(i);
				try
				{
					// ids records the file where each id first appeared, so the error can name
					// both files; the set is still built afterwards.
					CollectionUtils.extend(ids, tvsct.getId(), thresholdsConfigFile);
				}
				catch (DuplicateException e)
				{
					log.error("Config.Error:Duplicated ThresholdValueSet id found: " + tvsct.getId() + "\n" + thresholdsConfigFile + "\n" + e.getExistingValue());
				}
				try
				{
					// Appends the resulting sets to list instead of returning them.
					ThresholdValueSet.createFromCastor(tvsct, attributeDefs, 
							alternativeLocationSets, 
							regionParameters, 
							regionQualifiers, 
							regionModuleInstanceDescriptors, alternativeModuleInstanceSets,
							regionLocations, 
							timeSteps, 
							thresholdGroups, 
							flagSourceColumns,
							ratingCurves,
							timeSeriesSetsBuilder,
							thresholdsConfigFile, list);
				}
				catch (Exception e)
				{
					log.error(  "Config.Error:ThresholdValueSet id " + tvsct.getId() + " " + ExceptionUtils.getMessage(e) + "\n" + thresholdsConfigFile, e);
				}
			}

            RelativePeriodComplexType rpct = xml.getEventTimeViewPeriod();
            if(rpct!=null)
            {
                RelativePeriod newViewPeriod;
                try
                {
                    newViewPeriod = CastorUtils.createRelativePeriodFromCastor(rpct);
                    // The first period found becomes the base, and periods from later files are
                    // passed to join on it.
                    if(viewPeriod==null)
                    {
                        viewPeriod=newViewPeriod;
                    }
                    else
                    {
                        viewPeriod.join(newViewPeriod);
                    }
                }
                catch(ValidationException e)
                {
                    log.error("Config.Error:" + e.getMessage(), e);
                }
            }
            
        }
		// The constructor below checks again for duplicate ids and builds every index.
		ThresholdValueSets thresholdValueSets = new ThresholdValueSets(ThresholdValueSet.clasz.newArrayFrom(list));
		thresholdValueSets.setEventTimeViewPeriod(viewPeriod);
		return thresholdValueSets;
	}

    /**
     * Used only for NONE: empty maps and an empty index created without a clasz.
     */
    private ThresholdValueSets()
		{
		thresholdValueSetList = new EntrySet<ThresholdValueSet>(0);
		upDownLevelEvents=new HashMap<String,String>();
		downUpLevelEvents=new HashMap<String,String>();
		upDownRateEvents=new HashMap<String,String>();
		downUpRateEvents=new HashMap<String,String>();
		upMaxEvents=new HashMap<String,MaxThresholdValue>();
		upDownActionEvents=new HashMap<String,String>();
		noneVisibleThresholdValuesCache=new ArrayList<CompoundKey<String,String>>();
		parLocMap = new UnmodifiableCompoundKeyMultiMap<Parameter,Location,ThresholdValueSet>(Collections.emptyMap(), null);
	}

	public ThresholdValueSets(ThresholdValueSet[] thresholdValueSetList)
	{
		Arguments.require.notNull(thresholdValueSetList);
		// Capacity is set so the count stays under a 0.75 load factor, e.g. 7 sets give ceil(9.33)
		// = 10.
		this.thresholdValueSetList = new EntrySet<ThresholdValueSet>(MathUtils.ceil(thresholdValueSetList.length/.75));
		upDownLevelEvents=new HashMap<String,String>();
		downUpLevelEvents=new HashMap<String,String>();
		upDownRateEvents=new HashMap<String,String>();
		downUpRateEvents=new HashMap<String,String>();
		upMaxEvents=new HashMap<String,MaxThresholdValue>();
		upDownActionEvents=new HashMap<String,String>();
		noneVisibleThresholdValuesCache=new ArrayList<CompoundKey<String,String>>(10);
		Map<CompoundKey<Parameter,Location>,Set<ThresholdValueSet>> map = new HashMap<CompoundKey<Parameter,Location>,Set<ThresholdValueSet>>(MathUtils.ceil(thresholdValueSetList.length/.75));
		for (ThresholdValueSet thresholdValueSet : thresholdValueSetList)
		{
			try
			{
				// A DuplicateException means a set with this id is already present, so this set is
				// not added to the id lookup.
				this.thresholdValueSetList.extend(thresholdValueSet);
			}
			catch (DuplicateException e)
			{
				log.error("Config.Error: Multiple threshold value sets configured with id " + thresholdValueSet.getId());
			}
			// Runs even when extend threw, so a set with a duplicate id can still be found through
			// the parameter and location index but not by id.
			addToParameterLocationMap(map, thresholdValueSet);
			int levelThresholdValuesCount = thresholdValueSet.getLevelThresholdValuesCount();
			for(int i=0; i< levelThresholdValuesCount; i++)
			{
				LevelThresholdValue levelThresholdValue=thresholdValueSet.getLevelThresholdValue(i);
				String upActionLogEventTypeId=levelThresholdValue.getUpActionLogEventTypeId();
				String downActionLogEventTypeId=levelThresholdValue.getDownActionLogEventTypeId();
				// A later threshold with the same up id replaces the earlier threshold's down
				// partner in the map.
				if(upActionLogEventTypeId!=null)
					upDownLevelEvents.put(upActionLogEventTypeId,downActionLogEventTypeId);
				if(downActionLogEventTypeId!=null)
					downUpLevelEvents.put(downActionLogEventTypeId,upActionLogEventTypeId);
				if(!levelThresholdValue.isVisible())
				{
	               CompoundKey<String, String> ck = new CompoundKey<String,String>(thresholdValueSet.getId(),levelThresholdValue.getLevelThresholdId());
	               if(!noneVisibleThresholdValuesCache.contains(ck))
	                   noneVisibleThresholdValuesCache.add(ck);
				}
			}

			int rateThresholdValuesCount = thresholdValueSet.getRateThresholdValuesCount();
			for(int i=0; i< rateThresholdValuesCount; i++)
			{
				RateThresholdValue rateThresholdValue=thresholdValueSet.getRateThresholdValue(i);
				String upActionLogEventTypeId=rateThresholdValue.getUpActionLogEventTypeId();
				String downActionLogEventTypeId=rateThresholdValue.getDownActionLogEventTypeId();
				if(upActionLogEventTypeId!=null)
					upDownRateEvents.put(upActionLogEventTypeId,downActionLogEventTypeId);
				if(downActionLogEventTypeId!=null)
					downUpRateEvents.put(downActionLogEventTypeId,upActionLogEventTypeId);
                if(!rateThresholdValue.isVisible())
                {
                    CompoundKey<String, String> ck = new CompoundKey<String,String>(thresholdValueSet.getId(),rateThresholdValue.getRateThresholdId());
                    if(!noneVisibleThresholdValuesCache.contains(ck))
                        noneVisibleThresholdValuesCache.add(ck);
                }
           }

			int maxThresholdValuesCount = thresholdValueSet.getMaxThresholdValuesCount();
			for(int i=0; i< maxThresholdValuesCount; i++)
			{
				MaxThresholdValue maxThresholdValue=thresholdValueSet.getMaxThresholdValue(i);
				upMaxEvents.put(maxThresholdValue.getActionLogEventTypeId(),maxThresholdValue);
	               if(!maxThresholdValue.isVisible())
	               {
	                   CompoundKey<String, String> ck = new CompoundKey<String,String>(thresholdValueSet.getId(),maxThresholdValue.getMaxThresholdId());
	                   if(!noneVisibleThresholdValuesCache.contains(ck))
	                       noneVisibleThresholdValuesCache.add(ck);
	               }
	        }
		}
        // Must follow the loop, because it reads the complete level and rate maps.
        createUpDownActionEventsMap();
        // The index is frozen into an unmodifiable multimap only after every set has been added.
        parLocMap = new UnmodifiableCompoundKeyMultiMap<Parameter,Location,ThresholdValueSet>(map, ThresholdValueSet.clasz);
	}

	public int getCount()
	{
		return thresholdValueSetList.size();
	}

	public ThresholdValueSet getThresholdValueSet(String thresholdValueSetId)
	{
        return thresholdValueSetList.get(thresholdValueSetId);
	}

	@Override
	public Iterator<ThresholdValueSet> iterator()
	{
		return thresholdValueSetList.iterator();
	}

	/**
	 * The cached set is returned whenever it applies, even if another set comes earlier in the
	 * index for this header. A result is cached only when it covers all selected groups.
	 */
	public ThresholdValueSet getApplicable(FewsTimeSeriesHeader header, ThresholdGroupList thresholdGroups, Period period)
	{
		ThresholdValueSet last = this.last;
		if(last != null && last.isApplicable(header, period) && last.allThresholdGroupsSelected(thresholdGroups))
				return last;

		ThresholdValueSet applicable = getFirstApplicable(header, thresholdGroups, period);
		if(applicable == null )
			return null;
		if(applicable.allThresholdGroupsSelected(thresholdGroups))
			this.last = applicable;
		return applicable;
	}
	
	/**
	 * Searches the index in its own order. The first applicable set that covers every selected
	 * group is returned as it is. Otherwise a partial set holding only the retained groups is
	 * built. When nothing is retained, or no partial set can be built, the search moves on to the
	 * next set. Returns null when there is no index entry or no match.
	 */
	public ThresholdValueSet getFirstApplicable(FewsTimeSeriesHeader header, ThresholdGroupList thresholdGroups, Period period)
	{
		UnmodifiableCompoundKeyMultiMap.List<Parameter,Location,ThresholdValueSet> list = parLocMap.getList(header.getParameter(), header.getLocation());
		if(list == null)
			return null;
		int count = list.size();
		for(int i=0; i<count; i++)
		{
			ThresholdValueSet set = list.get(i);
			if(!set.isApplicable(header, period))
				continue;
			if(set.allThresholdGroupsSelected(thresholdGroups))
				return set;
			//create threshold value where only the applicable thresholds are included 
			ThresholdGroupList retained = set.getApplicableThresholdGroups(thresholdGroups);
			if(!retained.isEmpty())
			{
				ThresholdValueSet partial = set.createForThresholdGroups(retained);
				if(partial != null)
					return partial;
			}
		}
		return null;
	}

	/**
	 * All applicable sets for the header, without group filtering; an empty array when the index
	 * has no entry.
	 */
	private ThresholdValueSet[] getApplicableSets(FewsTimeSeriesHeader header, Period period)
	{
		UnmodifiableCompoundKeyMultiMap.List<Parameter,Location,ThresholdValueSet> list = parLocMap.getList(header.getParameter(), header.getLocation());
		if(list == null)
			return ThresholdValueSet.clasz.emptyArray();
        ArrayList<ThresholdValueSet> res = new ArrayList<ThresholdValueSet>(5);
        int size = list.size();
		for(int i=0; i<size; i++)
		{
			ThresholdValueSet set = list.get(i);
			if(!set.isApplicable(header, period))
				continue;
            res.add(set);
		}
        return ThresholdValueSet.clasz.removeNull(ThresholdValueSet.clasz.newArrayFrom(res));
	}
	
	/**
	 * Union of the applicable groups over all headers, keyed by group id so that the first group
	 * seen for an id is kept. The result order follows HashMap values.
	 */
	public ThresholdGroupList getApplicableThresholdGroups(FewsTimeSeriesHeaders headers, Period period)
	{
		HashMap<String,ThresholdGroup> map = new HashMap<String,ThresholdGroup>(10);
		int count = headers.size();
		for(int i=0; i<count; i++)
		{
			ThresholdValueSet[] valueSets = getApplicableSets(headers.get(i),period);
			for (ThresholdValueSet valueSet : valueSets)
			{
				ThresholdGroupList groups = valueSet.getApplicableThresholdGroups();
				if (!groups.isEmpty())
				{
					int size = groups.size();
					for(int j=0; j<size; j++)
					{
						ThresholdGroup group = groups.get(j);
						map.putIfAbsent(group.getId(), group);
					}
				}
			}
        }
		return new UnmodifiableThresholdGroupList(ThresholdGroup.clasz.newArrayFrom(map.values()));
	}


    /**
     * Example: a level threshold with up "U1" and down "D1" gives "U1" for "D1"; an unknown id, or
     * a missing partner, gives null.
     */
    public String getUpActionLevelEventId(String eventTypeId)
    {
        return downUpLevelEvents.get(eventTypeId);
    }

    /**
     * Given an up id, returns its paired down id, e.g. "D1" for "U1".
     */
    public String getDownActionLevelEventId(String eventTypeId)
    {
        return upDownLevelEvents.get(eventTypeId);
    }

    public String getUpActionRateEventId(String eventTypeId)
    {
        return downUpRateEvents.get(eventTypeId);
    }

    public String getDownActionRateEventId(String eventTypeId)
    {
        return upDownRateEvents.get(eventTypeId);
    }

    /**
     * True for any configured up id, even one whose down partner is null.
     */
    public boolean isUpActionLevelEvent(String eventTypeId)
    {
        return upDownLevelEvents.containsKey(eventTypeId);
    }

    public boolean isDownActionLevelEvent(String eventTypeId)
    {
        return downUpLevelEvents.containsKey(eventTypeId);
    }

    public boolean isUpActionRateEvent(String eventTypeId)
    {
        return upDownRateEvents.containsKey(eventTypeId);
    }
    
    /**
     * A linear search through the list of not visible thresholds, keyed by the event's set id and
     * threshold id.
     */
    public boolean isVisible(ThresholdEvent thresholdEvent)
    {
        return ! noneVisibleThresholdValuesCache.contains(new CompoundKey<String, String>(thresholdEvent.getThresholdValueSet()
            .getId(), thresholdEvent.getThresholdId()));
    }


    public boolean isDownActionRateEvent(String eventTypeId)
    {
        return downUpRateEvents.containsKey(eventTypeId);
    }

    public boolean isUpActionMaxEvent(String eventTypeId)
    {
        return upMaxEvents.containsKey(eventTypeId);
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public HashMap<String, String> getUpDownActionEvents()
    {
        return upDownActionEvents;
    }

    private void createUpDownActionEventsMap()
    {
        putActionEvents(upDownLevelEvents);
        putActionEvents(upDownRateEvents);
    }

    /**
     * Entries whose partner is null are left out, since they have no down event to pair with.
     */
    private void putActionEvents(HashMap<String, String> events)
    {
        for(Map.Entry<String, String> entry : events.entrySet())
        {
            String val = entry.getValue();
            if (val == null)
                continue;
            upDownActionEvents.putIfAbsent(entry.getKey(),val);
        }
    }

   /**
    * For every set, time series set and location valid at time, the set is resolved for that
    * parameter and location. Every level threshold with a non-NaN value then becomes a numeric
    * location attribute named CSV_EXPORT_ plus the threshold id, e.g. CSV_EXPORT_alarm = 2.5.
    * Attribute definitions are added to attributeDefs when absent.
    */
   public void createCsvExportColumns (AttributeDefs attributeDefs, long time)
   {
	   for(ThresholdValueSet tvs : thresholdValueSetList)
       {
           TimeSeriesSets set = tvs.getTimeSeriesSets();
           int count = set.size();
           for(int j=0; j<count; j++)
           {
               TimeSeriesSet newSet = set.get(j);
               Locations locs = newSet.getLocations(time);
               int locsCount = locs.size();
               for(int i=0; i<locsCount; i++)
               {
                   Location location=locs.get(i);
                   ThresholdValueSet newTvs = tvs.createResolvedThresholdValueSet (newSet.getParameter(), location, time, false, true);
                   int levelThresholdValuesCount = newTvs.getLevelThresholdValuesCount();
                   for(int k=0; k<levelThresholdValuesCount; k++)
                   {
                       LevelThresholdValue ltv =newTvs.getLevelThresholdValue(k);
                       float value=ltv.getValue(time);
                       if(!Float.isNaN(value))
                       {
                           AttributeDef attributeDef=attributeDefs.addIfAbsent("CSV_EXPORT_" + ltv.getLevelThresholdId(), AttributeDef.Type.NUMBER);
                           // Attributes are frozen, so they are unfrozen for each value and frozen
                           // again right after it is written.
                           Attributes newAttributes=location.unfreezeAttributes(time,attributeDefs);
                           newAttributes.initNumber(attributeDef,0,value,null);
                           newAttributes.freeze();
                    }
               }
           }
       }
   }
   }

	@Override
	public long getMemorySize()
	{
		// NONE reports zero.
		if(this == NONE)
			return 0L;
		// Deep size of every set plus the shallow size of the containers; parLocMap is counted
		// shallowly because its values are sets already counted here.
		long result = clasz.getShallowMemorySize() + thresholdValueSetList.getShallowMemUsage();
		for(ThresholdValueSet set : thresholdValueSetList)
			result += set.getMemorySize();
		result += parLocMap.getShallowMemUsage();
		return result;
	}

	@Override
	public String toString()
	{
		if(this == NONE)
			return "NONE";
		else
			return super.toString();
	}

	@Override
	public int size()
	{
		return thresholdValueSetList.size();
	}

	@Override
	public int getMaxElementsPerBucket()
	{
		return thresholdValueSetList.getMaxElementsPerBucket();
	}

    public void setEventTimeViewPeriod(final RelativePeriod eventTimeViewPeriod)
    {
        this.eventTimeViewPeriod = eventTimeViewPeriod;
    }

    public RelativePeriod getEventTimeViewPeriod()
    {
        return eventTimeViewPeriod;
    }
    
    /**
     * Only level thresholds have tooltips. The first level threshold value in the event's own set
     * whose id matches the event's threshold id supplies it, and null is returned when none
     * matches.
     */
    public String getToolTip(ThresholdEvent event, Parameter parameter, Location location, long time)
    {
        if(event.getThresholdType() != ThresholdEvent.ThresholdType.LEVEL_THRESHOLD)
            return null;
        ThresholdValueSet thresholdValueSet = event.getThresholdValueSet();
        for(int i=0; i<thresholdValueSet.getLevelThresholdValuesCount(); i++)
        {
            LevelThresholdValue value = thresholdValueSet.getLevelThresholdValue(i);
            if(value.getLevelThresholdId().equals(event.getThresholdId()))
                return value.getToolTip(location,parameter,time);
        }
        return null;
    }
}
