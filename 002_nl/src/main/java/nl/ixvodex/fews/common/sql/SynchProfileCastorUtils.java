/*
 * Turns a synch profile configuration into ChannelFilter lists per table, and builds a replication
 * profile from the synch levels found in a database. createFromCastor gives SynchProfile a
 * callback that takes a table name and a filter list and appends that table's filters. Each
 * filter's id is the list size when it is added, so ids follow insertion order.
 * createReplicateSyncProfile queries the distinct synchLevel of a table or group of tables and
 * adds one enabled filter per level, reusing a single IntSet that is cleared for each group.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.List;

import nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType;
import nl.ixvodex.fews.castor.AnyAgeSynchLevelRequiredChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeNoSynchLevelChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeSynchLevelRequiredChannelFilterComplexType;
import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TimeUnit;

public final class SynchProfileCastorUtils
{
	private SynchProfileCastorUtils()
	{
	}

	/**
	 * The configuration is only read when the callback runs, not in this method.
	 */
	public static SynchProfile createFromCastor(final SynchProfileComplexType castor, final boolean isPushing)
	{
		return new SynchProfile(castor.getId(), castor.getDescription(), isPushing,
			(tableName, profiles) -> createProfilesForTable(tableName, castor, isPushing, profiles));
	}

	/**
	 * Xml config tables get one filter per xmlConfig entry. The switch tables either draw from
	 * their own configuration arrays or get one fixed enabled filter with unlimited age
	 * (Long.MAX_VALUE) and a table-specific last argument. Any other table gets one such filter
	 * with flags 0.
	 */
	private static void createProfilesForTable(final String tableName, final SynchProfileComplexType castor, final boolean isPushing, final List<ChannelFilter> filters)
	{
		if(isXmlConfig(tableName))
		{
			ObjectArrayUtils.forEach(castor.getXmlConfig(), s -> filters.add(toConfigFilter(filters.size(), tableName, isPushing, s)));
		}
		else if(!isPushing && tableName.equals("DeletedRows"))
		{
			// Only the pulling side gets this one-day (86400000 ms) DeletedRows filter. When
			// pushing, DeletedRows reaches the switch default instead.
			filters.add(new ChannelFilter(filters.size(), tableName, true, tableName, 86400000L, -1, -1, -1, 0));
		}
		else switch(tableName)
		{
			case "ReportTemplates":
				ObjectArrayUtils.forEach(castor.getReportTemplates(), s -> filters.add(toConfigFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "ReportImages":
				ObjectArrayUtils.forEach(castor.getReportImages(), s -> filters.add(toConfigFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "MapLayers":
				ObjectArrayUtils.forEach(castor.getMapLayers(), s -> filters.add(toConfigFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "Icons":
				ObjectArrayUtils.forEach(castor.getIcons(), s -> filters.add(toConfigFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "ColdStates":
				ObjectArrayUtils.forEach(castor.getColdStates(), s -> filters.add(toConfigFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "ModuleInstanceDatasets":
				ObjectArrayUtils.forEach(castor.getModuleDataSets(), s -> filters.add(toConfigFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "TimeSeries":
				// Continuous filters are added first, so forecast-triggered filters get the higher
				// ids.
				ObjectArrayUtils.forEach(castor.getContinuousTimeSeries(), s -> filters.add(toTimeSeriesFilter(filters.size(), tableName, isPushing, s)));
				ObjectArrayUtils.forEach(castor.getForecastTriggeredTimeSeries(), s -> filters.add(toForecastTriggeredFilter(filters.size(), tableName, s)));
				break;

			case "WarmStates":
				ObjectArrayUtils.forEach(castor.getWarmStates(), s -> filters.add(toFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "LogEntries":
				ObjectArrayUtils.forEach(castor.getLogEntries(), s -> filters.add(toFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "ThresholdEvents":
				ObjectArrayUtils.forEach(castor.getThresholdEvents(), s -> filters.add(toFilter(filters.size(), tableName, isPushing, s)));
				break;

			case "ConfigRevisionSets":
				filters.add(new ChannelFilter(filters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 1));
				break;

			case "Modifiers":
			case "AttributeModifiers":
			case "ModuleParameterModifiers":
				// These tables pass 5 as the synch level only when pulling; pushing passes -1, as
				// the other fixed filters do.
				filters.add(new ChannelFilter(filters.size(), tableName, true, tableName, Long.MAX_VALUE, isPushing ? -1 : 5, -1, -1, 0));
				break;

			case "TaskRunCompletions":
				filters.add(new ChannelFilter(filters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 4));
				break;

			case "ForecastingShells":
			case "MasterControllers":
			case "LiveMcAvailabilities":
				filters.add(new ChannelFilter(filters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 32));
				break;

			default:
				filters.add(new ChannelFilter(filters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 0));
		}
	}

	/**
	 * Matches exactly fifteen table names that share the xmlConfig entries. It is also the
	 * predicate over FewsSqlUtils.ALL_TABLES in createReplicateSyncProfile.
	 */
	private static boolean isXmlConfig(final String tableName)
	{
		switch(tableName)
		{
			case "SystemConfigurations":
			case "RegionConfigurations":
			case "WorkflowFiles":
			case "ModuleInstanceConfigs":
			case "ModuleParameters":
			case "DisplayConfigurations":
			case "IdMaps":
			case "UnitConversions":
			case "FlagConversions":
			case "CorrelationTravelTimes":
			case "CorrelationEventSets":
			case "CoefficientSets":
			case "RootConfigFiles":
			case "PiServiceConfigurations":
			case "PiClientConfigurations":
				return true;
			default:
				return false;
		}
	}

	/**
	 * With a configured synch level, that level is passed and the next two arguments are -1.
	 * Without one, the level is -1 and the next two are 98 and 99.
	 */
	private static ChannelFilter toTimeSeriesFilter(final int id, final String tableName, final boolean isPushing, final MaxAgeSynchLevelRequiredChannelFilterComplexType castor)
	{
		final int synchLevel = castor.hasSynchLevel() ? castor.getSynchLevel() : -1;
		final int rowsSyncLevel = castor.hasSynchLevel() ? -1 : 98;
		final int valuesSyncLevel = castor.hasSynchLevel() ? -1 : 99;
		// The max age is the configured count times the unit's maximum length in milliseconds. For
		// example, 2 with a unit of at most 86400000 ms gives 172800000. Unlike the
		// MaxAgeChannelFilterComplexType overload, no cap to unlimited is applied.
		final long maxAge = castor.getMaxAge() * TimeUnit.get(castor.getUnit()).getMaximumMillis();
		int flags = 0;
		// Pulling sets bit 0x10. The other per-entry converters follow the same rule, except
		// toForecastTriggeredFilter, which passes a constant.
		if(!isPushing)
			flags |= 0x10;
		return new ChannelFilter(id, castor.getName(), castor.getEnabled(), tableName, maxAge, synchLevel, rowsSyncLevel, valuesSyncLevel, flags);
	}

	/**
	 * This configuration type has no synch level, so the synch level and the next two arguments
	 * are always -1.
	 */
	private static ChannelFilter toFilter(final int id, final String tableName, final boolean isPushing, final MaxAgeNoSynchLevelChannelFilterComplexType castor)
	{
		final long maxAge = castor.getMaxAge() * TimeUnit.get(castor.getUnit()).getMaximumMillis();
		int flags = 0;
		if(!isPushing)
			flags |= 0x10;
		return new ChannelFilter(id, castor.getName(), castor.getEnabled(), tableName, maxAge, -1, -1, -1, flags);
	}

	/**
	 * Age is always unlimited and flags are always 18, whatever the push direction.
	 */
	private static ChannelFilter toForecastTriggeredFilter(final int id, final String tableName, final AnyAgeSynchLevelRequiredChannelFilterComplexType castor)
	{
		return new ChannelFilter(id, castor.getName(), castor.getEnabled(), tableName, Long.MAX_VALUE, castor.getSynchLevel(), -1, -1, 18);
	}

	private static ChannelFilter toFilter(final int id, final String tableName, final boolean isPushing, final MaxAgeChannelFilterComplexType castor)
	{
		final int synchLevel = castor.hasSynchLevel() ? castor.getSynchLevel() : -1;
		long maxAge = castor.getMaxAge() * TimeUnit.get(castor.getUnit()).getMaximumMillis();
		// 3153600000000 ms is 100 × 365 days of 86400000 ms. A 1000 year default age, as
		// createMaxAgeFilter sets, is stored as Long.MAX_VALUE, the same value the fixed unlimited
		// filters use.
		if(maxAge >= 3153600000000L) // 100 years or more counts as unlimited
			maxAge = Long.MAX_VALUE;
		int flags = 0;
		if(!isPushing)
			flags |= 0x10;
		return new ChannelFilter(id, castor.getName(), castor.getEnabled(), tableName, maxAge, synchLevel, -1, -1, flags);
	}

	/**
	 * The name joins table and entry with a space, for example "ReportTemplates Report Templates".
	 * Flags are 1, or 17 when pulling. Without a synch level the seventh argument is 9, otherwise
	 * -1.
	 */
	private static ChannelFilter toConfigFilter(final int id, final String tableName, final boolean isPushing, final AnyAgeChannelFilterComplexType castor)
	{
		final int synchLevel = castor.hasSynchLevel() ? castor.getSynchLevel() : -1;
		final int synchOrder = castor.hasSynchLevel() ? -1 : 9;
		int flags = 1;
		if(!isPushing)
			flags |= 0x10;
		return new ChannelFilter(id, tableName + ' ' + castor.getName(), castor.getEnabled(), tableName, Long.MAX_VALUE, synchLevel, synchOrder, -1, flags);
	}

	/**
	 * Each group clears the set, fills it and then iterates it. Skipping a clear would add filters
	 * for the previous group's levels. The xml config group merges the levels of every xml config
	 * table in FewsSqlUtils.ALL_TABLES into one set. A table without rows adds no filters. A
	 * failing query throws SQLException and the profile built so far is dropped. Threshold events
	 * get one fixed 1000 year filter without any query.
	 */
	public static SynchProfileComplexType createReplicateSyncProfile(final ExtendedDataSource dataSource) throws SQLException
	{
		final SynchProfileComplexType castor = new SynchProfileComplexType();
		final IntSet synchLevels = new IntSet();

		synchLevels.clear();
		CollectionUtils.forEachWhere(FewsSqlUtils.ALL_TABLES, SynchProfileCastorUtils::isXmlConfig, tableName -> collectSynchLevels(dataSource, tableName, synchLevels));
		// The set size is passed along, so when there is a single level the filter has no synch
		// level and carries just the base name.
		synchLevels.forEach(synchLevel -> castor.addXmlConfig(createAnyAgeSynchLevelFilter(synchLevel, "Xml Config", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "ReportTemplates", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addReportTemplates(createAnyAgeSynchLevelFilter(synchLevel, "Report Templates", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "ReportImages", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addReportImages(createAnyAgeSynchLevelFilter(synchLevel, "Report Images", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "MapLayers", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addMapLayers(createAnyAgeSynchLevelFilter(synchLevel, "Map Layers", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "Icons", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addIcons(createAnyAgeSynchLevelFilter(synchLevel, "Icons", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "ColdStates", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addColdStates(createAnyAgeSynchLevelFilter(synchLevel, "Cold States", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "ModuleInstanceDatasets", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addModuleDataSets(createAnyAgeSynchLevelFilter(synchLevel, "ModuleDataSets", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "TimeSeries", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addContinuousTimeSeries(createMaxAgeSynchLevelRequiredFilter(synchLevel, "Time Series", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "WarmStates", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addWarmStates(createMaxAgeFilter(synchLevel, "Warm States", synchLevels.size())));

		synchLevels.clear();
		collectSynchLevels(dataSource, "LogEntries", synchLevels);
		synchLevels.forEach(synchLevel -> castor.addLogEntries(createMaxAgeFilter(synchLevel, "Log Entries", synchLevels.size())));

		final MaxAgeNoSynchLevelChannelFilterComplexType TH = new MaxAgeNoSynchLevelChannelFilterComplexType();
		TH.setMaxAge(1000);
		TH.setUnit("year");
		TH.setName("Thresholds");
		TH.setEnabled(true);
		castor.addThresholdEvents(TH);

		return castor;
	}

	/**
	 * The synch level is stored only when more than one level exists. toTimeSeriesFilter reads an
	 * unset level as -1 with arguments 98 and 99.
	 */
	private static MaxAgeSynchLevelRequiredChannelFilterComplexType createMaxAgeSynchLevelRequiredFilter(final int synchLevel, final String baseName, final int nSynchLevels)
	{
		final MaxAgeSynchLevelRequiredChannelFilterComplexType castor = new MaxAgeSynchLevelRequiredChannelFilterComplexType();
		castor.setEnabled(true);
		castor.setName(getName(synchLevel, baseName, nSynchLevels));
		if(nSynchLevels > 1)
			castor.setSynchLevel(synchLevel);
		castor.setMaxAge(1000);
		castor.setUnit("year");
		return castor;
	}

	/**
	 * -1 returns the bare base name. A Time Series level known to StandardSynchLevel gets its
	 * string form appended. Log Entries levels 5, 0 and 1 get fixed suffixes. Every other case
	 * gives the base name for a single level, or for example "Warm States for synch level 3" when
	 * there are several.
	 */
	public static String getName(final int synchLevel, final String baseName, final int nSynchLevels)
	{
		if(synchLevel == -1)
			return baseName;
		else if(baseName.equals("Time Series") || baseName.equals("TimeSeries"))
		{
			final StandardSynchLevel standardSynchLevel = StandardSynchLevel.getByIntId(synchLevel);
			if(standardSynchLevel != null)
				return baseName + ' ' + standardSynchLevel;
		}
		else if(baseName.equals("Log Entries") || baseName.equals("LogEntries"))
		{
			if(synchLevel == 5)
				return baseName + " manual";
			else if(synchLevel == 0)
				return baseName + " MC";
			else if(synchLevel == 1)
				return baseName + " FSS";
		}
		if(nSynchLevels == 1)
			return baseName;
		return baseName + " for synch level " + synchLevel;
	}

	private static MaxAgeChannelFilterComplexType createMaxAgeFilter(final int synchLevel, final String baseName, final int nSynchLevels)
	{
		final MaxAgeChannelFilterComplexType castor = new MaxAgeChannelFilterComplexType();
		castor.setEnabled(true);
		castor.setName(getName(synchLevel, baseName, nSynchLevels));
		if(nSynchLevels > 1)
			castor.setSynchLevel(synchLevel);
		// This exceeds 100 years, so the MaxAgeChannelFilterComplexType converter turns it into
		// Long.MAX_VALUE.
		castor.setMaxAge(1000);
		castor.setUnit("year");
		return castor;
	}

	private static AnyAgeChannelFilterComplexType createAnyAgeSynchLevelFilter(final int synchLevel, final String baseName, final int nSynchLevels)
	{
		final AnyAgeChannelFilterComplexType castor = new AnyAgeChannelFilterComplexType();
		castor.setEnabled(true);
		castor.setName(getName(synchLevel, baseName, nSynchLevels));
		if(nSynchLevels > 1)
			castor.setSynchLevel(synchLevel);
		return castor;
	}

	/**
	 * Adds to the set without clearing it. The table name goes into the SQL text as is. A NULL
	 * synchLevel is read as 0, as JDBC getInt returns for SQL NULL.
	 */
	private static void collectSynchLevels(final ExtendedDataSource dataSource, final String tableName, final IntSet synchLevels) throws SQLException
	{
		dataSource.executeQuery("SELECT DISTINCT synchLevel FROM " + tableName,
			(ExtendedResultSet resultSet) -> resultSet.forEach(() -> synchLevels.add(resultSet.getInt("synchLevel"))));
	}
}
