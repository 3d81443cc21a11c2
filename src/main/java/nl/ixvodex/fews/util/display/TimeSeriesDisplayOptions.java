/*
 * Reads the time series display configuration file once into lookup tables and answers display
 * questions for charts and tables from them. getInstance keeps one shared instance per config file
 * object and region config object, and falls back to the empty NONE instance when the file is
 * absent or fails to parse. The constructor unmarshals the file and indexes thresholds, time
 * markers and module instance mappings by id to their position in the Castor lists. It also keys
 * parameter options by parameter id plus time step suffix, qualifiers, ensemble and member.
 * Descriptive functions are built before the statistical functions because their percentiles feed
 * the duration functions. Per-series getters go through lookupDisplayOptions, which tries keys
 * from most to least specific, and color, line and marker getters first let options configured for
 * an exact ensemble member take over.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.DateTickMarkPositionComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsComplexType;
import nl.ixvodex.fews.castor.EnsembleDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.EnsembleMemberDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.EnsembleMemberDisplayOptionsComplexTypeChoice;
import nl.ixvodex.fews.castor.EnsemblesDisplayConfigComplexType;
import nl.ixvodex.fews.castor.GeneralDisplayOptionComplexType;
import nl.ixvodex.fews.castor.LegendDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdMappingComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdMappingsComplexType;
import nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexTypeChoice;
import nl.ixvodex.fews.castor.ParametersDisplayConfigComplexType;
import nl.ixvodex.fews.castor.SampleSpanComplexType;
import nl.ixvodex.fews.castor.ThresholdDisplayConfigComplexType;
import nl.ixvodex.fews.castor.ThresholdDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.TickUnitsConfigComplexType;
import nl.ixvodex.fews.castor.TimeMarkerDisplayOptionsComplexType;
import nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionsComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;
import nl.ixvodex.fews.castor.types.PlacementEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunctionFactory;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Implementation of time series display options, class to find the optimum values based on the configuration.
 *
 */

public class TimeSeriesDisplayOptions
{
  /**
   * Shared by this class and its nested classes; most getters log configuration problems and
   * return a default rather than throw.
   */
  private static final Logger log = Logger.getLogger(TimeSeriesDisplayOptions.class);

  /**
   * Message bundle from the time series dialog's package; the nested classes look up localized
   * function descriptions in it and keep their fallback when a key yields null.
   */
  private static Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

  /**
   * Marker size used by getParameterDisplayMarker when neither the parameter options nor the
   * ensemble member options set one.
   */
  public static final int DEFAULTMARKERSIZE = 6;
  /**
   * Returned by the parameter variant of getLineWidth when nothing sets a width, and always
   * returned by the marker variant.
   */
  public static final int DEFAULT_LINE_WIDTH = 1;
  /**
   * Returned by the parameter variant of getLineStyle when neither member nor parameter options
   * give a style.
   */
  public static final String DEFAULTLINESTYLE = "solid";
  /**
   * Suffixes appended to a parameter id to build the map key: "-equi" for equidistant series and
   * "-non_equi" for non-equidistant ones, set in the constructor and rebuilt the same way in
   * findDisplayOptions.
   */
  public static final String TIMESTEP_REGULAR = "-equi";
  public static final String TIMESTEP_IRREGULAR = "-non_equi";
  /**
   * Public name constants for other code; none of the constants from here down to TOP_LAYER_LEVEL
   * is read inside this class.
   */
  public static final String TIME_DISPLAY = "displayTime";
  public static final String TIME_SYSTEM = "systemTime";
  public static final String TIME_ZERO = "timeZero";
  public static final String TIME_START = "startTime";
  public static final String TIME_END = "endTime";
  public static final String THRESHOLDS = "threshold";
  public static final String FORECAST_CONFIDENCE_1 = "forecastConfidence1";
  public static final String FORECAST_CONFIDENCE_2 = "forecastConfidence2";
  public static final String FORECAST_CONFIDENCE_3 = "forecastConfidence3";
  public static final String LONGITUDINAL_PROFILE_MINIMUM = "longitudinalProfileMinimum";
  public static final String LONGITUDINAL_PROFILE_MAXIMUM = "longitudinalProfileMaximum";
  public static final String RIVER_BED_LEVEL = "riverBedLevel";
  public static final String LEFT_MAIN_CHANNEL_LEVEL = "leftMainChannelLevel";
  public static final String RIGHT_MAIN_CHANNEL_LEVEL = "rightMainChannelLevel";
  public static final String LEFT_BANK_LEVEL = "leftBankLevel";
  public static final String RIGHT_BANK_LEVEL = "rightBankLevel";
  public static final String LEFT_FLOOD_PLAIN_LEVEL = "leftFloodPlainLevel";
  public static final String RIGHT_FLOOD_PLAIN_LEVEL = "rightFloodPlainLevel";
  public static final String BOTTOM_LAYER_LEVEL = "bottomLayerLevel";
  public static final String TOP_LAYER_LEVEL = "topLayerLevel";
  /**
   * Package-visible general and threshold elements of the file, null when the file lacks them and
   * always null for NONE; the getters that read them check for null first.
   */
  GeneralDisplayOptionComplexType generalDisplayOptionComplexType = null;
  ThresholdDisplayConfigComplexType thresholdDisplayConfigComplexType = null;
  /**
   * Unmarshalled root of the file; null only for NONE, which several getters test before reading
   * elements from it.
   */
  private TimeSeriesDisplayConfigComplexType displayConfig = null;
  /**
   * Time marker element list; markerIds stores positions into it, so both must come from the same
   * unmarshalled file.
   */
  private nl.ixvodex.fews.castor.TimeMarkersDisplayConfigComplexType timeMarkersConfig = null;

  /**
   * Filled by the constructor and returned as they are by the getters, so callers see and can
   * change these same collections.
   */
  private final Collection<ConfiguredTimeSeriesStatisticalFunction> statisticalFunctions = new ArrayList<ConfiguredTimeSeriesStatisticalFunction>();
  private final List<ConfiguredDescriptiveStatisticalFunction> descriptiveFunctions = new ArrayList<ConfiguredDescriptiveStatisticalFunction>();
  /**
   * Parameter options keyed by combined id, qualifier set, ensemble id (null when none) and member
   * index (-1 when none); an options element whose key equals an earlier one replaces it in the
   * map.
   */
  private final Map<ParameterDisplayOptionsCompositeKey, ParameterDisplayOptionsComplexType>
      parameterDisplayOptionsMap;

  /**
   * Options per ensemble member, keyed by ensemble id and member index; getColor, getLineStyle,
   * getLineWidth and getParameterDisplayMarker consult it before the parameter options.
   */
  private final Map<CompoundKey<String, Integer>, EnsembleMemberDisplayOptionsComplexType>
      ensembleMemberDisplayOptions;
  private final Map markerIds; //Map with key=marker, value=index of marker element in the config file
  /**
   * Threshold id to its position in the threshold display options list; with a duplicate id the
   * position of the last occurrence is kept.
   */
  private final Map thresholdIds = new HashMap();
  private final RelativePeriod defaultViewPeriod;
  /**
   * Module instance mapping id to its position in the mapping list, read by
   * getModuleInstanceDescription.
   */
  private final Map moduleInstanceIds;
  /**
   * Placement from the legend element, null without one; isLegendVisible and isLegendRight decide
   * on its type.
   */
  private final PlacementEnumStringType legendPlacement;
  /**
   * Stays null until the constructor meets the first tick mark position, so
   * getDateTickMarkPosition has to handle a null map.
   */
  private HashMap<TimeUnit, Integer> dateTickMarkPositions;
  /**
   * The file this instance was read from, null for NONE; getInstance compares it by identity to
   * decide whether the cached instance is still current.
   */
  private ConfigFile configFile = null;
  /**
   * Class breaks by id; empty for NONE and when the file has no class breaks element.
   */
  private Map<String, nl.ixvodex.libx.openmap.ClassBreaks> classBreaks = new HashMap<String, nl.ixvodex.libx.openmap.ClassBreaks>();

  /**
   * Shared fallback used when no configuration exists or parsing fails: nothing configured.
   */
  public static final TimeSeriesDisplayOptions NONE = new TimeSeriesDisplayOptions();

  /**
   * Cache for getInstance: the last successfully built instance and the region config object it
   * was requested with; static, so shared by every caller.
   */
  private static TimeSeriesDisplayOptions last;
  private static RegionConfig lastRegionConfig;

  /**
   * Builds the empty instance behind NONE: all maps are empty and every configuration element
   * stays null, so each getter takes its not-configured branch.
   */
  private TimeSeriesDisplayOptions()
  {
    parameterDisplayOptionsMap = new HashMap<ParameterDisplayOptionsCompositeKey, ParameterDisplayOptionsComplexType>();
    ensembleMemberDisplayOptions = new HashMap<CompoundKey<String, Integer>, EnsembleMemberDisplayOptionsComplexType>();
    markerIds = new HashMap();
    moduleInstanceIds = new HashMap();
    defaultViewPeriod = null;
    legendPlacement = null;
  }

  /**
   * The options for the current configuration, cached until the config file or the region config
   * changes. NONE when there is no display configuration file or it fails to parse (logged; parsing
   * is retried on the next call).
   */
  public static TimeSeriesDisplayOptions getInstance(DataStore dataStore, RegionConfig regionConfig)
  {
    // The file is looked up on every call, so a replaced ConfigFile object is picked up on the
    // next call.
    ConfigFile configFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG);
    if (configFile == null)
    {
      log.warn("No time series display configuration file found");
      return NONE;
    }
    // Rebuilds when nothing is cached yet, when the file object differs from the one the cached
    // instance read, or when a different region config object is passed; both comparisons are by
    // identity, not equals.
    if (last == null || last.configFile != configFile || lastRegionConfig != regionConfig)
    {
      try
      {
        // The constructor reads everything from dataStore, using its default region config for
        // qualifiers and time steps; regionConfig only serves as the cache key.
        last = new TimeSeriesDisplayOptions(dataStore);
        lastRegionConfig = regionConfig;
      }
      catch (Exception e)
      {
        // On failure last and lastRegionConfig keep their earlier values, so the condition above
        // still holds and the next call parses the file again.
        log.error("Config.Error: " + e.getMessage(), e);
        return NONE;
      }
    }
    return last;
  }

  /**
   * Null for NONE; otherwise the same object getInstance compares against.
   */
  public ConfigFile getConfigFile()
  {
    return configFile;
  }

  /**
   * Null for an unknown id, including ids that createClassBreaks skipped.
   */
  public nl.ixvodex.libx.openmap.ClassBreaks getClassBreaks(String classBreaksId)
  {
    return classBreaks.get(classBreaksId);
  }

  /**
   * A class break that fails to parse is logged and skipped; for a duplicate id the first
   * definition wins.
   */
  private static Map<String, nl.ixvodex.libx.openmap.ClassBreaks> createClassBreaks(TimeSeriesDisplayConfigComplexType timeSeriesDisplayConfig, ConfigFile configFile)
  {
    Map<String, nl.ixvodex.libx.openmap.ClassBreaks> classBreaksMap = new HashMap<String, nl.ixvodex.libx.openmap.ClassBreaks>();
    nl.ixvodex.fews.castor.ClassBreaksConfigComplexType classBreaksConfig = timeSeriesDisplayConfig.getClassBreaks();
    if (classBreaksConfig == null) return classBreaksMap;
    // Entries are handled in file order. Example: two entries with id "a" that both convert leave
    // the first in the map and log the second; the duplicate test comes after conversion, so a
    // duplicate that fails to convert is reported only as a conversion error.
    for (int i = 0, size = classBreaksConfig.getClassBreaksCount(); i < size; i++)
    {
      nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType castor = classBreaksConfig.getClassBreaks(i);
      String classBreaksId = castor.getId();
      nl.ixvodex.libx.openmap.ClassBreaks cb;
      try
      {
        cb = nl.ixvodex.fews.util.MapBeanCastorUtils.createClassBreaksFromCastor(castor.getClassBreaksGroup(), null, null, classBreaksId, configFile);
      }
      catch (Exception e)
      {
        // Any exception from the conversion is logged with its location and the entry is skipped,
        // so one bad class breaks element does not stop the others or the constructor.
        log.error(ConfigException.setLocation(e, "class breaks %s", classBreaksId));
        continue;
      }
      if (classBreaksMap.containsKey(classBreaksId))
      {
        log.error("Config.Error: Duplicate class breaks id " + classBreaksId + "\n" + configFile);
        continue;
      }
      classBreaksMap.put(classBreaksId, cb);
    }
    return classBreaksMap;
  }

  /**
   * Constructor used to read the file and create the ids.
   */

  public TimeSeriesDisplayOptions(DataStore dataStore)
      throws MarshalException, ValidationException, IOException, DataStoreException
  {
    // Fails at once with a named argument, before any field is touched.
    if (dataStore == null)
    {
      throw new NullPointerException("argument dataStore");
    }
    // These final maps are assigned on every path; the path without a file throws further down
    // instead of reaching the rest.
    parameterDisplayOptionsMap = new HashMap<ParameterDisplayOptionsCompositeKey, ParameterDisplayOptionsComplexType>();
    markerIds = new HashMap();
    moduleInstanceIds = new HashMap();

    ConfigFile configFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG);
    if (configFile != null)
    {
      // Marshal, validation and IO exceptions from unmarshalling leave the constructor, and
      // getInstance then logs them and returns NONE.
      displayConfig = configFile.unmarshal(TimeSeriesDisplayConfigComplexType.class);
      this.configFile = configFile;
      // Class breaks get the file as well, which they use for their own conversion and in error
      // messages.
      classBreaks = createClassBreaks(displayConfig, configFile);
      thresholdDisplayConfigComplexType = displayConfig.getThresholdDisplayConfig();
      // The null test in the loop condition makes the loop run zero times when the file has no
      // threshold element.
      for (int i = 0;
           thresholdDisplayConfigComplexType != null && i < thresholdDisplayConfigComplexType.getThresholdDisplayOptionsCount();
           i++)
      {
        ThresholdDisplayOptionsComplexType optionsComplexType =
            thresholdDisplayConfigComplexType.getThresholdDisplayOptions(i);
        String id = optionsComplexType.getId();
        // Stores the position i rather than the element, so the threshold getters fetch the
        // element back from the Castor list by index.
        thresholdIds.put(id, i);
      }
      generalDisplayOptionComplexType = displayConfig.getGeneralDisplayConfig();
      // Has to follow the assignment of displayConfig, because initializeLegendPlacement reads the
      // legend element from it.
      legendPlacement = initializeLegendPlacement();
      ParametersDisplayConfigComplexType parametersConfig = displayConfig.getParametersDisplayConfig();
      // Qualifiers come from the data store's default region config, not from the region config
      // given to getInstance.
      Qualifiers qualifiers = dataStore.getConfig().getDefaultRegionConfig().getQualifiers();
      // The parameters element is read without a null test, so it has to be present in the file.
      for (int i = 0; i < parametersConfig.getParameterDisplayOptionsCount(); i++)
      {
        ParameterDisplayOptionsComplexType options = parametersConfig.getParameterDisplayOptions(i);
        String id = options.getId();
        String modifier = TIMESTEP_REGULAR; //default is an equidistant time step
        if (options.hasEquidistant())
        { //only an explicit false switches to the irregular time step
          if (!options.getEquidistant())
          {
            modifier = TIMESTEP_IRREGULAR;
          }
        }
        //set the id for this display options combining: parameter id & time step type (regular/irregular)
        String combinedParameterTimeStepId = id + modifier;

        // Null means one of the listed qualifier ids is unknown in the region; the whole options
        // element is then left out of the map.
        QualifierSet qualifierSet = getQualifierSet(options, qualifiers);
        if (qualifierSet == null)
        {
          continue;
        }
        String ensemble = options.getEnsembleId();
        // -1 stands for "no member index", the same value lookupDisplayOptions passes when looking
        // up options without a member.
        int member = -1;
        if (options.hasEnsembleMemberIndex())
        {
          member = options.getEnsembleMemberIndex();
        }
        ParameterDisplayOptionsCompositeKey key =
            new ParameterDisplayOptionsCompositeKey(combinedParameterTimeStepId, qualifierSet, ensemble, member);
        // Each options element is stored under exactly one key; findDisplayOptions later rebuilds
        // keys in the same form to find it.
        parameterDisplayOptionsMap.put(key, options);
      }

      ensembleMemberDisplayOptions =
          new HashMap<CompoundKey<String, Integer>, EnsembleMemberDisplayOptionsComplexType>();
      EnsemblesDisplayConfigComplexType ensemblesDisplayConfig = displayConfig.getEnsemblesDisplayConfig();
      if (ensemblesDisplayConfig != null)
      {
        for (EnsembleDisplayOptionsComplexType ensembleDisplayOptionsComplexType : ensemblesDisplayConfig
            .getEnsembleDisplayOptions())
        {
          for (EnsembleMemberDisplayOptionsComplexType ensembleMemberDisplayOptionsComplexType :
              ensembleDisplayOptionsComplexType.getEnsembleMemberDisplayOptions())
          {
            // The ensemble id comes from the enclosing ensemble element and the index from the
            // member element; a later member with the same pair replaces the earlier one.
            CompoundKey<String, Integer> key = new CompoundKey<String, Integer>(ensembleDisplayOptionsComplexType
                    .getEnsembleId(),
                Integer.valueOf(ensembleMemberDisplayOptionsComplexType.getEnsembleMemberIndex()));
            ensembleMemberDisplayOptions.put(key, ensembleMemberDisplayOptionsComplexType);
          }
        }
      }
      timeMarkersConfig = displayConfig.getTimeMarkersDisplayConfig();

      // The marker enum's string form is the key, so getColor(String), getLabel and
      // getLineStyle(String) must be called with that same string.
      for (int i = 0; i < timeMarkersConfig.getTimeMarkerDisplayOptionsCount(); i++)
      {
        TimeMarkerDisplayOptionsComplexType options = timeMarkersConfig.getTimeMarkerDisplayOptions(i);
        // A marker name that occurs twice keeps the position of its last occurrence.
        String id = options.getMarker().toString();
        markerIds.put(id, i);
      }
      // Converted once here; getViewPeriod returns this value unchanged.
      defaultViewPeriod = CastorUtils.createRelativePeriodFromCastor(displayConfig.getDefaultViewPeriod());
      ModuleInstanceIdMappingsComplexType modInstIdMaps = displayConfig.getModuleInstanceIdMappings();
      if (modInstIdMaps != null)
      {
        for (int i = 0; i < modInstIdMaps.getModuleInstanceIdMappingCount(); i++)
        {
          ModuleInstanceIdMappingComplexType mapping = modInstIdMaps.getModuleInstanceIdMapping(i);
          String id = mapping.getId();
          // A duplicate mapping id keeps the position of the last occurrence.
          moduleInstanceIds.put(id, i);
        }
      } // modInstIdMaps is optional

      DescriptiveStatisticalFunctionGroupsComplexType castorDescriptiveFunctionGroups =
          displayConfig.getDescriptiveFunctionGroups();
      if (castorDescriptiveFunctionGroups != null)
      {
        for (DescriptiveStatisticalFunctionGroupComplexType castorDescriptiveFunctionGroup :
            castorDescriptiveFunctionGroups.getDescriptiveStatisticalFunctionGroupsGroup().getDescriptiveFunctionGroup())
        {
          for (DescriptiveStatisticalFunctionComplexType castorFunction : castorDescriptiveFunctionGroup
              .getDescriptiveFunction())
          {
            // Every function element can yield several configured functions, one per value; this
            // has to run before the percentile lists below are collected, since
            // getMatchingPercentiles scans exactly this list.
            getDescriptiveFunctions()
                .addAll(ConfiguredDescriptiveStatisticalFunction
                    .createFromCastor(castorDescriptiveFunctionGroup, castorFunction));
          }
        }
      }

      //Configuration for (time)dependent descriptive statistical functions (exceedence percentiles)
      List<Float> percentilesExceedence =
          getMatchingPercentiles(DescriptiveStatisticalFunction.FunctionType.PERCENTILEEXCEEDENCE);
      // Both lists go to every statistical function; createFromCastor lets each duration function
      // take only the list of its own kind.
      List<Float> percentilesNonExceedence =
          getMatchingPercentiles(DescriptiveStatisticalFunction.FunctionType.PERCENTILENONEXCEEDENCE);

      TimeSeriesStatisticalFunctionsComplexType castorStatisticalFunctions = displayConfig.getStatisticalFunctions();
      if (castorStatisticalFunctions != null)
      {
        for (TimeSeriesStatisticalFunctionComplexType castorFunction : castorStatisticalFunctions
            .getStatisticalFunction())
        {
          // Time steps are resolved against the default region config's time steps; an unknown
          // function name or time step ends construction with an exception.
          getStatisticalFunctions()
              .add(ConfiguredTimeSeriesStatisticalFunction
                  .createFromCastor(castorFunction, percentilesExceedence, percentilesNonExceedence,
                      dataStore.getConfig().getDefaultRegionConfig().getTimeSteps()));
        }
      }

      TickUnitsConfigComplexType tickUnitConfig = displayConfig.getTickUnitsConfig();
      if (tickUnitConfig != null)
      {
        for (DateTickMarkPositionComplexType tickMarkPositionComplexType : tickUnitConfig.getDateTickMarkPosition())
        {
          // The map is created only on the first tick mark position, which keeps it null when none
          // is configured.
          if (dateTickMarkPositions == null)
          {
            dateTickMarkPositions = new HashMap<TimeUnit, Integer>();
          }
          // getUnit throws for a unit it does not know, which ends construction; a later position
          // for the same unit replaces the earlier one.
          TimeUnit unit = getUnit(tickMarkPositionComplexType.getDateTickUnit());
          dateTickMarkPositions.put(unit, tickMarkPositionComplexType.getTickMarkPosition());
        }

      }
    }
    else
    {
      // Assigned although the next line throws, so the final field is set on this path too.
      defaultViewPeriod = null;
      throw new ValidationException("No timeseries display configuration file found");
    }

  }

  /**
   * Gives QualifierSet.NONE for options without qualifier ids, and also when the region has no
   * qualifiers at all (logged), so such options are still stored, without qualifiers; gives null
   * when an id is unknown in the region, which makes the constructor skip the options.
   */
  private static QualifierSet getQualifierSet(ParameterDisplayOptionsComplexType castor, Qualifiers qualifiers)
      throws ValidationException
  {
    QualifierSet qualifierSet;
    if (castor.getQualifierIdCount() == 0)
    {
      qualifierSet = QualifierSet.NONE;
    }
    else
    {
      if (qualifiers == Qualifiers.NONE)
      {
        log.error("Do not configure any qualifiers in display options since there are no qualifiers configured in the region !");
        return QualifierSet.NONE;
      }

      // The array keeps the configured order of the qualifier ids.
      Qualifier[] array = new Qualifier[castor.getQualifierIdCount()];
      for (int i = 0, n = castor.getQualifierIdCount(); i < n; i++)
      {
        String qualifierId = castor.getQualifierId(i);
        Qualifier qualifier = qualifiers.get(qualifierId);
        if (qualifier == null)
        {
          log.error("Qualifier with id " + qualifierId +
              " not configured in the region ! This parameter display option id wil be ignored.");
          // Returns at the first unknown id; the ids after it are not checked or logged.
          return null;
        }
        array[i] = qualifier;
      }
      qualifierSet = new QualifierSet(array);
    }
    return qualifierSet;
  }

  /**
   * Maps each calendar unit to the TimeUnit of the same name; any other value, null included,
   * matches no branch and throws IllegalArgumentException, which ends the constructor.
   */
  private static TimeUnit getUnit(nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType castor)
  {
    if (castor== nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType.YEAR)
    {
      return TimeUnit.YEAR;
    }
    if (castor == nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType.MONTH)
    {
      return TimeUnit.MONTH;
    }
    if (castor == nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType.WEEK)
    {
      return TimeUnit.WEEK;
    }
    if (castor == nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType.DAY)
    {
      return TimeUnit.DAY;
    }
    if (castor == nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType.HOUR)
    {
      return TimeUnit.HOUR;
    }
    if (castor == nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType.MINUTE)
    {
      return TimeUnit.MINUTE;
    }
    if (castor == nl.ixvodex.fews.castor.types.CalendarTimeUnitEnumStringType.SECOND)
    {
      return TimeUnit.SECOND;
    }
    throw new IllegalArgumentException("Unknown unit " + castor);
  }

  /**
   * Called from the constructor once displayConfig is set; null without a legend element, which
   * the legend getters treat as visible and on the right.
   */
  private PlacementEnumStringType initializeLegendPlacement()
  {
    LegendDisplayOptionsComplexType legendOptions = displayConfig.getLegend();
    if (legendOptions != null)
    {
      return legendOptions.getPlacement();
    }

    return null;
  }

  /**
   * Collects value / 100 from every descriptive function of the given type, in list order; for
   * example the values 10 and 90 give 0.1 and 0.9. The list is empty when no function of that type
   * is configured.
   */
  private List<Float> getMatchingPercentiles(DescriptiveStatisticalFunction.FunctionType functionType)
  {
    List<Float> percentilesNonExceedence = new ArrayList<Float>();
    for (ConfiguredDescriptiveStatisticalFunction descriptiveFunction : getDescriptiveFunctions())
    {
      if (descriptiveFunction.getFunction().getFunctionType() == functionType)
      {
        // The division is done in double and only then narrowed to float.
        float percentile = (float) (descriptiveFunction.getFunction().getValue() / 100.0);
        percentilesNonExceedence.add(percentile);
      }
    }
    return percentilesNonExceedence;
  }

  /**
   * The live collection filled by the constructor; empty when the file has no statistical
   * functions and for NONE.
   */
  public Collection<ConfiguredTimeSeriesStatisticalFunction> getStatisticalFunctions()
  {
    return statisticalFunctions;
  }

  /**
   * The live list, also scanned by getMatchingPercentiles during construction.
   */
  public List<ConfiguredDescriptiveStatisticalFunction> getDescriptiveFunctions()
  {
    return descriptiveFunctions;
  }

  /**
   * @return null if no chainage unit configured
   */
  public String getChainageUnit()
  {
    // Null both without a general element and without a chainage unit in it.
    if (generalDisplayOptionComplexType != null)
    {
      if (generalDisplayOptionComplexType.getChainageUnit() != null)
      {
        return generalDisplayOptionComplexType.getChainageUnit().toString();
      }
    }
    return null;
  }

  /**
   * The configured options of the threshold, null when none are configured.
   */
  private ThresholdDisplayOptionsComplexType getThresholdDisplayOptions(String thresholdId)
  {
    // The index is looked up first; a missing threshold element or an unknown id both yield null.
    Integer index = (Integer) thresholdIds.get(thresholdId);
    if (thresholdDisplayConfigComplexType == null || index == null) return null;
    return thresholdDisplayConfigComplexType.getThresholdDisplayOptions(index);
  }

  /**
   * True when nothing is configured for the threshold.
   */
  public boolean isThresholdVisible(String thresholdId)
  {
    ThresholdDisplayOptionsComplexType options = getThresholdDisplayOptions(thresholdId);
    // Visible unless options exist and explicitly set visible to false.
    if (options == null || !options.hasVisible()) return true;
    return options.getVisible();
  }

  /**
   * The threshold color with the configured opaqueness (20% when not configured); null without a
   * threshold color.
   */
  public Color getThresholdBackgroundColor(String thresholdId)
  {
    // NONE has no display config, so it never yields a background color.
    if (displayConfig == null) return null;
    Color color = getThresholdColor(thresholdId);
    if (color == null) return null;
    ThresholdDisplayOptionsComplexType options = getThresholdDisplayOptions(thresholdId);
    // 51 is 20% of 255. With a configured percentage of 40 the alpha is 0.4 × 255 = 102; the cast
    // truncates, so 33 gives 84.15 and then 84.
    if (options == null || !options.hasBackgroundOpaquenessPercentage()) return ColorUtils.createAlphaColor(color, 51);
    return ColorUtils.createAlphaColor(color, (int) (options.getBackgroundOpaquenessPercentage() / 100.0 * 255.0));
  }

  public String getThresholdLabelAlignment(String thresholdId)
  {
    ThresholdDisplayOptionsComplexType options = getThresholdDisplayOptions(thresholdId);
    // Null when the threshold has no options or no label alignment.
    if (options == null || options.getLabelAlignment() == null) return null;
    return options.getLabelAlignment().toString();
  }

  public boolean getThresholdLabelIncludesValue(String thresholdId)
  {
    ThresholdDisplayOptionsComplexType options = getThresholdDisplayOptions(thresholdId);
    // False unless options exist and explicitly set labelIncludesValue to true.
    return options != null && options.hasLabelIncludesValue() && options.getLabelIncludesValue();
  }

  /**
   * The configured default color list; the default colors when none is configured or a color can
   * not be parsed (logged).
   */
  public nl.ixvodex.util.UnmodifiableList<Color> getDefaultColors()
  {
    // NONE and a file without a default color list both get the default colors.
    nl.ixvodex.fews.castor.ColorsConfigComplexType colors = displayConfig == null ? null : displayConfig.getDefaultColorList();
    if (colors == null) return nl.ixvodex.fews.util.UniqueColorReleaser.DEFAULT_COLORS;
    String[] castorColors = colors.getColor();
    Color[] res = new Color[castorColors.length];
    try
    {
      // A single color that fails to parse makes the whole list fall back, not just that entry.
      for (int i = 0; i < castorColors.length; i++) res[i] = CastorUtils.createColorFromCastor(castorColors[i]);
    }
    catch (Exception e)
    {
      log.error("Config.Error: default color list: " + e.getMessage() + '\n' + configFile);
      return nl.ixvodex.fews.util.UniqueColorReleaser.DEFAULT_COLORS;
    }
    // Colors keep their configured order in the returned list.
    return nl.ixvodex.util.UnmodifiableList.asList(res);
  }

  /**
   * "" when no legend text function is configured.
   */
  public String getLegendTextFunction()
  {
    // Never null, so callers can use the result without a null test.
    if (generalDisplayOptionComplexType == null || generalDisplayOptionComplexType.getLegendTextFunction() == null) return "";
    return generalDisplayOptionComplexType.getLegendTextFunction();
  }

  /**
   * The configured tool tip properties; null when none are configured.
   */
  public List<String> getToolTipProperties()
  {
    // Null, not an empty list, when any element on the path is missing; otherwise each call builds
    // a new list in configured order.
    if (displayConfig == null || displayConfig.getToolTipsConfig() == null || displayConfig.getToolTipsConfig().getToolTipProperties() == null) return null;
    nl.ixvodex.fews.castor.ToolTipPropertiesConfigComplexType properties = displayConfig.getToolTipsConfig().getToolTipProperties();
    List<String> res = new ArrayList<String>(properties.getPropertyCount());
    for (int i = 0; i < properties.getPropertyCount(); i++) res.add(properties.getProperty(i));
    return res;
  }

  /**
   * The display options element of the most specific options configured, see lookupDisplayOptions.
   */
  private nl.ixvodex.fews.castor.DisplayOptionsSequence lookupDisplayOptionsSequence(Parameter parameter, QualifierSet qualifierSet,
      boolean regularTimeStep, EnsembleMember ensembleMember)
  {
    // Same lookup order as lookupDisplayOptions; null when no options match.
    ParameterDisplayOptionsComplexType options = lookupDisplayOptions(parameter, qualifierSet, regularTimeStep, ensembleMember);
    return options == null ? null : options.getDisplayOptionsSequence();
  }

  /**
   * The nested choice sequence that holds the marker rotation parameter, icon and rotation offset;
   * null when no options match or the options have no sequence or choice.
   */
  private nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence getMarkerOptions(Parameter parameter, QualifierSet qualifierSet,
      boolean regularTimeStep, EnsembleMember ensembleMember)
  {
    nl.ixvodex.fews.castor.DisplayOptionsSequence options = lookupDisplayOptionsSequence(parameter, qualifierSet, regularTimeStep, ensembleMember);
    if (options == null || options.getDisplayOptionsSequenceChoice() == null) return null;
    return options.getDisplayOptionsSequenceChoice().getDisplayOptionsSequenceChoiceSequence();
  }

  /**
   * For an ensemble member: the configured legendItemPerEnsembleMember, else true when options are
   * configured for exactly this member.
   */
  public boolean isLegendItemPerEnsembleMember(Parameter parameter, QualifierSet qualifierSet, boolean regularTimeStep,
      EnsembleMember ensembleMember)
  {
    // Null and MAIN never get a legend item per member.
    if (ensembleMember == null || ensembleMember == EnsembleMember.MAIN) return false;
    nl.ixvodex.fews.castor.DisplayOptionsSequence options = lookupDisplayOptionsSequence(parameter, qualifierSet, regularTimeStep, ensembleMember);
    if (options != null && options.hasLegendItemPerEnsembleMember()) return options.getLegendItemPerEnsembleMember();
    // The fallback needs options keyed on this exact ensemble id and member index under the given
    // qualifiers (NONE for null); a less specific match does not count. Example: options only for
    // ensemble E without a member index give false for member 3 of E.
    return findDisplayOptions(parameter, regularTimeStep, qualifierSet == null ? QualifierSet.NONE : qualifierSet,
        ensembleMember.getEnsembleId(), ensembleMember.getMemberIndex()) != null;
  }

  /**
   * True only when the options explicitly switch legend items per member off and options are
   * configured for exactly this member.
   */
  public boolean isSpecificColorAndNoLegendItemPerEnsembleMember(Parameter parameter, QualifierSet qualifierSet,
      boolean regularTimeStep, EnsembleMember ensembleMember)
  {
    // As in isLegendItemPerEnsembleMember, null and MAIN are excluded.
    if (ensembleMember == null || ensembleMember == EnsembleMember.MAIN) return false;
    nl.ixvodex.fews.castor.DisplayOptionsSequence options = lookupDisplayOptionsSequence(parameter, qualifierSet, regularTimeStep, ensembleMember);
    // All three conditions must hold: the flag is present, it is false, and options exist under
    // the exact ensemble id and member index.
    return options != null && options.hasLegendItemPerEnsembleMember() && !options.getLegendItemPerEnsembleMember()
        && findDisplayOptions(parameter, regularTimeStep, qualifierSet == null ? QualifierSet.NONE : qualifierSet,
        ensembleMember.getEnsembleId(), ensembleMember.getMemberIndex()) != null;
  }

  public boolean isLogarithmic(Parameter parameter, QualifierSet qualifierSet, boolean regularTimeStep,
      EnsembleMember ensembleMember)
  {
    nl.ixvodex.fews.castor.DisplayOptionsSequence options = lookupDisplayOptionsSequence(parameter, qualifierSet, regularTimeStep, ensembleMember);
    // False unless the matching options explicitly set logarithmic to true.
    return options != null && options.hasLogarithmic() && options.getLogarithmic();
  }

  /**
   * Positive infinity when no maximum value difference is configured.
   */
  public float getMaxValueDifference(Parameter parameter, QualifierSet qualifierSet, boolean regularTimeStep,
      EnsembleMember ensembleMember)
  {
    nl.ixvodex.fews.castor.DisplayOptionsSequence options = lookupDisplayOptionsSequence(parameter, qualifierSet, regularTimeStep, ensembleMember);
    // Infinity when no options match or they set no maximum, so any value difference passes a
    // comparison against it.
    if (options == null || !options.hasMaxValueDifference()) return Float.POSITIVE_INFINITY;
    return options.getMaxValueDifference();
  }

  public boolean hasMarkerRotationParameter(Parameter parameter, QualifierSet qualifierSet, boolean regularTimeStep,
      EnsembleMember ensembleMember)
  {
    // True whenever the choice sequence exists, even when the rotation parameter id inside it is
    // null.
    return getMarkerOptions(parameter, qualifierSet, regularTimeStep, ensembleMember) != null;
  }

  public String getMarkerRotationParameterId(Parameter parameter, QualifierSet qualifierSet, boolean regularTimeStep,
      EnsembleMember ensembleMember)
  {
    nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence options = getMarkerOptions(parameter, qualifierSet, regularTimeStep, ensembleMember);
    // Null when no choice sequence exists or it names no rotation parameter.
    return options == null ? null : options.getMarkerRotationParameterId();
  }

  public String getMarkerIconName(Parameter parameter, QualifierSet qualifierSet, boolean regularTimeStep,
      EnsembleMember ensembleMember)
  {
    nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence options = getMarkerOptions(parameter, qualifierSet, regularTimeStep, ensembleMember);
    // Null when no choice sequence exists or it names no icon.
    return options == null ? null : options.getMarkerIcon();
  }

  /**
   * 0 when nothing is configured or the configured offset is not a number (logged).
   */
  public int getMarkerRotationOffset(Parameter parameter, QualifierSet qualifierSet, boolean regularTimeStep,
      EnsembleMember ensembleMember)
  {
    nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence options = getMarkerOptions(parameter, qualifierSet, regularTimeStep, ensembleMember);
    if (options == null || options.getMarkerRotationOffset() == null) return 0;
    try
    {
      // The text is trimmed first, so " 45 " gives 45; "abc" fails to parse and ends in the 0
      // below.
      return Integer.parseInt(options.getMarkerRotationOffset().trim());
    }
    catch (NumberFormatException e)
    {
      // The log line names the parameter and the file, so the bad entry can be found in the
      // configuration.
      log.error("Config.Error: markerRotationOffset " + options.getMarkerRotationOffset() + " is not a number for parameter " + parameter.getId() + '\n' + configFile);
      return 0;
    }
  }

  public Color getThresholdColor(String threshold)
  {
    // The threshold element is read again from displayConfig rather than taken from the field;
    // thresholdIds only holds ids when that element existed at construction.
    ThresholdDisplayConfigComplexType thresholdDisplayConfigComplexType = displayConfig == null ? null : displayConfig.getThresholdDisplayConfig();
    Integer id = (Integer) thresholdIds.get(threshold);
    ThresholdDisplayOptionsComplexType type = null;
    if (id != null)
    {
      type = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(id);
    }
    if (type != null)
    {
      if (type.getColor() != null)
      {
        // The configured color string goes through HtmlColor and then the THRESHOLDS remapping, so
        // the color returned can differ from the literal configured one.
        return RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS).getColor(HtmlColor.get(type
            .getColor().toString()));
      }
    }
    return null;
  }

  public String getThresholdLineStyle(String threshold)
  {
    ThresholdDisplayConfigComplexType thresholdDisplayConfigComplexType = displayConfig == null ? null : displayConfig.getThresholdDisplayConfig();
    Integer id = (Integer) thresholdIds.get(threshold);
    ThresholdDisplayOptionsComplexType type = null;
    if (id != null)
    {
      type = thresholdDisplayConfigComplexType.getThresholdDisplayOptions(id);
    }
    if (type != null)
    {
      if (type.getLineStyle() != null)
      {
        return type.getLineStyle().toString();
      }
    }
    return null;
  }

  /**
   * Lookup the color in the xml with the key marker.
   *
   * @return color or null in case the marker element was not found
   */
  public Color getColor(String markerName)
  {

    // The marker name must be the enum string used as key in the constructor.
    Integer id = (Integer) markerIds.get(markerName);
    TimeMarkerDisplayOptionsComplexType displayOptions = null;
    if (id != null)
    {
      displayOptions = timeMarkersConfig.getTimeMarkerDisplayOptions(id);
    }
    if (displayOptions != null)
    {
      if (displayOptions.getColor() != null)
      {
        // Marker colors go through the same THRESHOLDS remapping as threshold colors, while series
        // colors use the LINES remapping.
        return RemappingColorFactory.getInstance(RemappingColorFactory.Type.THRESHOLDS)
            .getColor(HtmlColor.get(displayOptions.getColor().toString()));
      }
    }
    return null;
  }

  /**
   * Lookup the color in the xml with the ensemble member and/or the parameter display options.
   *
   * @return color or null in case no matching element was found
   */
  public Color getColor(Parameter parameter, QualifierSet qualifierSet, boolean regularTimeStep,
      EnsembleMember ensembleMember)
  {
    // 1) With both a parameter category & an ensemble (or ensemble member) element available
    if (ensembleMember != null && ensembleMember != EnsembleMember.MAIN)
    {
      // Built the same way as the keys in the constructor: ensemble id plus member index.
      CompoundKey<String, Integer> key =
          new CompoundKey<String, Integer>(ensembleMember.getEnsembleId(), ensembleMember.getMemberIndex());
      EnsembleMemberDisplayOptionsComplexType ensembleMemberDisplayOptions = this.ensembleMemberDisplayOptions.get(key);

      if (ensembleMemberDisplayOptions != null)
      {
        // Use custom ensemble member display options if one is configured (takes priority over parameter display options),
        // regardless of whether the IDs of the parameter and/or ensemble match.
        // This is considered to be most specific option possible (i.e. when IDs are not avaible in the parameter).
        if (ensembleMemberDisplayOptions.getPreferredColor() != null)
        {
          return RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).
              getColor(HtmlColor.get(ensembleMemberDisplayOptions.getPreferredColor().toString()));
        }
      }
    }

    ParameterDisplayOptionsComplexType displayOptions;
    // 2) No (default) ensemble member options configured: lookup the most specific options matching the params
    displayOptions = lookupDisplayOptions(parameter, qualifierSet, regularTimeStep, ensembleMember);

    if (displayOptions != null)
    {
      if (displayOptions.getPreferredColor() != null)
      {
        return RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).
            getColor(HtmlColor.get(displayOptions.getPreferredColor().toString()));
      }
    }

    return null;
  }

  /**
   * Get the most specific display options configured, for the specified time series or ensemble member
   */
  private ParameterDisplayOptionsComplexType lookupDisplayOptions(Parameter parameter, QualifierSet qualifierSet,
      boolean regularTimeStep, EnsembleMember ensembleMember)
  {
    // Without ensemble member options the parameter's own options are the only source.
    ParameterDisplayOptionsComplexType displayOptions = null;

    // Null qualifiers are treated as NONE, which skips every step that needs qualifiers.
    if (qualifierSet == null)
    {
      qualifierSet = QualifierSet.NONE;
    }

    // Example: for parameter P, qualifiers Q and member 3 of ensemble E the keys tried are
    // (Q,E,3), (Q,E,-1), (Q,null,3), (Q,null,-1), (NONE,E,3), (NONE,E,-1), (NONE,null,3) and
    // (NONE,null,-1), each through findDisplayOptions, and the first match wins. For a null or
    // MAIN member only (Q,null,-1) and (NONE,null,-1) remain.
    String ensembleId = null;
    int ensembleMemberIndex = -1;
    if (ensembleMember != null && ensembleMember != EnsembleMember.MAIN)
    {
      ensembleId = ensembleMember.getEnsembleId();
      ensembleMemberIndex = ensembleMember.getMemberIndex();
    }

    // Try various combinations of parameter/qualifier/ensembleId/ensembleMemberIndex and ensembleId/ensembleMemberIndex
    // combinations, until options are found that match.

    // 1a) Check if there are ensemble member (or ensemble) specific options, for the parameter
    // ensemble specific display options overrule parameter specific options
    if (qualifierSet != QualifierSet.NONE && ensembleId != null && ensembleMemberIndex != -1)
    {
      displayOptions = findDisplayOptions(parameter, regularTimeStep, qualifierSet, ensembleId, ensembleMemberIndex);
      if (displayOptions != null)
      {
        return displayOptions;
      }
    }

    // 1b) Otherwise, check if there are ensemble specific options, for the parameter
    if (qualifierSet != QualifierSet.NONE && ensembleId != null)
    {
      displayOptions = findDisplayOptions(parameter, regularTimeStep, qualifierSet, ensembleId, -1);
      if (displayOptions != null)
      {
        return displayOptions;
      }
    }


    // 2a) Check if there are ensemble member (or ensemble) specific options for the parameter of that qualifier combination
    if (qualifierSet != QualifierSet.NONE && ensembleMemberIndex != -1)
    {
      // Matches options configured with a member index but no ensemble id, so one index can apply
      // to members of any ensemble.
      displayOptions = findDisplayOptions(parameter, regularTimeStep, qualifierSet, null, ensembleMemberIndex);
      if (displayOptions != null)
      {
        return displayOptions;
      }
    }

    // 2b) Otherwise check if there are parameter specific options for usage of this parameter in that qualifier combination
    if (qualifierSet != QualifierSet.NONE)
    {
      displayOptions = findDisplayOptions(parameter, regularTimeStep, qualifierSet, null, -1);
      if (displayOptions != null)
      {
        return displayOptions;
      }
    }

    // 3a) Check if there are ensemble (or ensemble member) specific options regardless of the parameter
    if (ensembleId != null && ensembleMemberIndex != -1)
    {
      displayOptions =
          findDisplayOptions(parameter, regularTimeStep, QualifierSet.NONE, ensembleId, ensembleMemberIndex);
      if (displayOptions != null)
      {
        return displayOptions;
      }
    }

    // 3b) Otherwise check if there are ensemble specific options regardless of the parameter
    if (ensembleId != null)
    {
      displayOptions = findDisplayOptions(parameter, regularTimeStep, QualifierSet.NONE, ensembleId, -1);
      if (displayOptions != null)
      {
        return displayOptions;
      }
    }

    // 4a) Otherwise check if there are ensemble member specific options regardless of the parameter
    if (ensembleMemberIndex != -1)
    {
      displayOptions = findDisplayOptions(parameter, regularTimeStep, QualifierSet.NONE, null, ensembleMemberIndex);
      if (displayOptions != null)
      {
        return displayOptions;
      }
    }

    // 4b) Otherwise check if there are parameter specific options
    displayOptions = findDisplayOptions(parameter, regularTimeStep, QualifierSet.NONE, null, -1);
    // May be null when not even the plain parameter options exist.
    return displayOptions;
  }

  /**
   * Find the display options for the specified combination of parameter, time step, qualifiers, ensemble and ensemble
   * member.
   */
  private ParameterDisplayOptionsComplexType findDisplayOptions(Parameter parameter, boolean regularTimeStep,
      QualifierSet qualifierSet, String ensembleId, int ensembleMemberIndex)
  {
    // Both ids are built up front; the first is used only for non-equidistant series.
    String combinedParameterIrregularTimeStepId = parameter.getId() + TIMESTEP_IRREGULAR;
    String combinedParameterRegularTimeStepId = parameter.getId() + TIMESTEP_REGULAR;
    ParameterDisplayOptionsComplexType displayOptions = null;
    // Non-equidistant series try the "-non_equi" key first and fall back to "-equi"; equidistant
    // series try only "-equi". Example: a non-equidistant "Q.obs" with only "Q.obs-equi"
    // configured gets those options.
    if (!regularTimeStep)
    {
      ParameterDisplayOptionsCompositeKey
          key = new ParameterDisplayOptionsCompositeKey(combinedParameterIrregularTimeStepId, qualifierSet, ensembleId,
          ensembleMemberIndex);
      displayOptions = parameterDisplayOptionsMap.get(key);
    }
    if (displayOptions == null)
    {
      ParameterDisplayOptionsCompositeKey
          key = new ParameterDisplayOptionsCompositeKey(combinedParameterRegularTimeStepId, qualifierSet, ensembleId,
          ensembleMemberIndex);
      displayOptions = parameterDisplayOptionsMap.get(key);
    }
    return displayOptions;
  }

  /**
   * Find the editor permission for editing the comment.
   *
   * @return permission or null in case the permission element was not found
   */
  public String getCommentEditorPermission()
  {
    // Null without a general element; otherwise whatever the general element holds, which may
    // itself be null.
    if (generalDisplayOptionComplexType != null)
    {
      return generalDisplayOptionComplexType.getCommentEditorPermission();
    }
    return null;
  }

  /**
   * Lookup the label in the xml with the key marker.
   *
   * @return label or null in case the marker element was not found
   */
  public String getLabel(String markerName)
  {
    // Null for an unknown marker or when the marker has no label.
    Integer id = (Integer) markerIds.get(markerName);
    TimeMarkerDisplayOptionsComplexType displayOptions = null;
    if (id != null)
    {
      displayOptions = timeMarkersConfig.getTimeMarkerDisplayOptions(id);
    }
    if (displayOptions != null)
    {
      return displayOptions.getLabel();
    }
    return null;
  }

  /**
   * Find the editor permission for editing the label.
   *
   * @return permission or null in case the permission element was not found
   */
  public String getLabelEditorPermission()
  {
    if (generalDisplayOptionComplexType != null)
    {
      return generalDisplayOptionComplexType.getLabelEditorPermission();
    }
    return null;
  }

  /**
   * Return false if not configured.
   */
  public boolean isStep(Parameter parameter, QualifierSet qualifierSet, boolean timeStepRegular,
      EnsembleMember ensembleMember)
  {
    // The step flag is read only when the matching options also have a line style set; otherwise
    // the result is false.
    ParameterDisplayOptionsComplexType displayOptions =
        lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);
    if (displayOptions != null)
    {
      if (displayOptions.getLineStyle() != null)
      {
        return displayOptions.getStep();
      }
    }
    return false;
  }

  /**
   * Find the line style in the xml with the key marker.
   *
   * @return line style or null in case the marker element was not found
   */
  public String getLineStyle(String markerName)
  {
    // Null for an unknown marker or a marker without a line style.
    Integer id = (Integer) markerIds.get(markerName);
    TimeMarkerDisplayOptionsComplexType displayOptions = null;
    if (id != null)
    {
      displayOptions = timeMarkersConfig.getTimeMarkerDisplayOptions(id);
    }
    if (displayOptions != null)
    {
      if (displayOptions.getLineStyle() != null)
      {
        return displayOptions.getLineStyle().toString();
      }
    }
    return null;
  }

  /**
   * Line width for a time marker.
   *
   * @return always the default line width
   */
  public double getLineWidth(String markerName)
  {
    // The marker name is not used; every marker gets the default width.
    return DEFAULT_LINE_WIDTH;
  }

  /**
   * Return the line style corresponding to a specific parameter.
   *
   * @return line style corresponding to the parameter or "solid" as default
   */
  public String getLineStyle(Parameter parameter, QualifierSet qualifierSet, boolean timeStepRegular,
      EnsembleMember ensembleMember)
  {

    // 1) With both a parameter category & an ensemble (or ensemble member) element available
    if (ensembleMember != null && ensembleMember != EnsembleMember.MAIN)
    {
      // Same key form as in the constructor, so member options configured for any parameter apply
      // here.
      CompoundKey<String, Integer> key =
          new CompoundKey<String, Integer>(ensembleMember.getEnsembleId(), ensembleMember.getMemberIndex());
      EnsembleMemberDisplayOptionsComplexType ensembleMemberDisplayOptions = this.ensembleMemberDisplayOptions.get(key);

      if (ensembleMemberDisplayOptions != null)
      {
        // Use custom ensemble member display options if one is configured (takes priority over parameter display options),
        // regardless of whether the IDs of the parameter and/or ensemble match.
        // This is considered to be most specific option possible (i.e. when IDs are not avaible in the parameter).
        if (ensembleMemberDisplayOptions.getLineStyle() != null)
        {
          return ensembleMemberDisplayOptions.getLineStyle().toString();
        }
      }
    }

    ParameterDisplayOptionsComplexType displayOptions;
    // 2) No (default) ensemble member options configured: lookup the most specific options matching the params
    displayOptions = lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);

    if (displayOptions != null)
    {
      if (displayOptions.getLineStyle() != null)
      {
        return displayOptions.getLineStyle().toString();
      }
    }
    return DEFAULTLINESTYLE;
  }

  /**
   * Return the line width corresponding to a specific parameter.
   *
   * @return line width corresponding to the parameter or 1 as default
   */
  public double getLineWidth(Parameter parameter, QualifierSet qualifierSet, boolean timeStepRegular,
      EnsembleMember ensembleMember)
  {
    // 1) With both a parameter category & an ensemble (or ensemble member) element available
    if (ensembleMember != null && ensembleMember != EnsembleMember.MAIN)
    {
      // Same exact-member key as in getColor and getLineStyle.
      CompoundKey<String, Integer> key =
          new CompoundKey<String, Integer>(ensembleMember.getEnsembleId(), ensembleMember.getMemberIndex());
      EnsembleMemberDisplayOptionsComplexType ensembleMemberDisplayOptions = this.ensembleMemberDisplayOptions.get(key);

      if (ensembleMemberDisplayOptions != null)
      {
        // Use custom ensemble member display options if one is configured (takes priority over parameter display options),
        // regardless of whether the IDs of the parameter and/or ensemble match.
        // This is considered to be most specific option possible (i.e. when IDs are not avaible in the parameter).
        if (ensembleMemberDisplayOptions.hasLineWidth())
        {
          return ensembleMemberDisplayOptions.getLineWidth();
        }
      }
    }

    ParameterDisplayOptionsComplexType displayOptions;
    // 2) No (default) ensemble member options configured: lookup the most specific options matching the params
    displayOptions = lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);

    if (displayOptions != null)
    {
      if (displayOptions.hasLineWidth())
      {
        return displayOptions.getLineWidth();
      }
    }
    return DEFAULT_LINE_WIDTH;
  }

  /**
   * Return the ParameterDisplayMarker corresponding to a specific parameter.
   *
   * @return ParameterDisplayMarker corresponding to the parameter or null as default
   */
  public ParameterDisplayMarker getParameterDisplayMarker(Parameter parameter, QualifierSet qualifierSet,
      boolean timeStepRegular, EnsembleMember ensembleMember)
  {
    // Start from "no marker"; the parameter options fill these first, and member options may
    // replace them further down.
    MarkerStyleEnumStringType markerStyle = null;
    String markerText = null;
    int markerSize = DEFAULTMARKERSIZE;
    ParameterDisplayOptionsComplexType displayOptions =
        lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);
    if (displayOptions != null)
    {
      // The size is kept even when no style or text is set, but it is only returned together with
      // one of them.
      if (displayOptions.hasMarkerSize())
      {
        markerSize = displayOptions.getMarkerSize();
      }
      ParameterDisplayOptionsComplexTypeChoice choice = displayOptions.getParameterDisplayOptionsComplexTypeChoice();
      if (choice != null)
      {
        if (choice.getMarkerStyle() != null)
        {
          markerStyle = choice.getMarkerStyle();
        }
        if (choice.getMarkerText() != null)
        {
          markerText = choice.getMarkerText();
        }
      }
    }

    // 2) Overrule the marker style for, when there is a marker style for the preferred ensemble member
    if (ensembleMember != null && ensembleMember != EnsembleMember.MAIN)
    {
      CompoundKey<String, Integer> key =
          new CompoundKey<String, Integer>(ensembleMember.getEnsembleId(), ensembleMember.getMemberIndex());
      EnsembleMemberDisplayOptionsComplexType ensembleMemberDisplayOptions = this.ensembleMemberDisplayOptions.get(key);

      if (ensembleMemberDisplayOptions != null)
      {
        // Use custom ensemble member display options if one is configured (takes priority over parameter display options),
        // regardless of whether the IDs of the parameter and/or ensemble match.
        // This is considered to be most specific option possible (i.e. when IDs are not avaible in the parameter).
        if (ensembleMemberDisplayOptions.hasMarkerSize())
        {
          // The member's size replaces the parameter's size regardless of what the member's choice
          // holds.
          markerSize = ensembleMemberDisplayOptions.getMarkerSize();
        }
        EnsembleMemberDisplayOptionsComplexTypeChoice ensembleChoice =
            ensembleMemberDisplayOptions.getEnsembleMemberDisplayOptionsComplexTypeChoice();
        if (ensembleChoice != null)
        {
          // A member choice replaces both style and text: a style clears the text, and otherwise
          // the member's text, which may be null, clears the style. Example: parameter options
          // with a style and a member with text "A" give a text marker "A" without style.
          if (ensembleChoice.getMarkerStyle() != null)
          {
            markerStyle = ensembleChoice.getMarkerStyle();
            markerText = null;
          }
          else
          {
            markerText = ensembleChoice.getMarkerText();
            markerStyle = null;
          }
        }
      }
    }
    // Null when neither a style nor a text is left, including when a member choice holds neither.
    if (markerStyle == null && markerText == null)
    {
      return null;
    }
    return new ParameterDisplayMarker(markerStyle, markerText, markerSize);
  }

  /**
   * Return the max corresponding to a specific parameter.
   *
   * @return max as double corresponding to the parameter or null as default
   */
  public Double getMax(Parameter parameter, QualifierSet qualifierSet, boolean timeStepRegular,
      EnsembleMember ensembleMember)
  {
    ParameterDisplayOptionsComplexType displayOptions =
        lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);
    if (displayOptions != null)
    {
      // hasMax separates an unset maximum from a configured one, so callers get null rather than a
      // default number.
      if (displayOptions.hasMax())
      {
        return new Double(displayOptions.getMax());
      }
    }
    return null;
  }

  public Integer getMaximumInterpolationGap()
  {
    if (generalDisplayOptionComplexType != null)
    {
      if (generalDisplayOptionComplexType.hasMaximumInterpolationGap())
      {
        return generalDisplayOptionComplexType.getMaximumInterpolationGap();
      }
    }
    // Integer.MAX_VALUE both without a general element and without a configured gap.
    return Integer.MAX_VALUE;

  }

  /**
   * Return the min corresponding to a specific parameter.
   *
   * @return min as double corresponding to the parameter or null as default
   */
  public Double getMin(Parameter parameter, QualifierSet qualifierSet, boolean timeStepRegular,
      EnsembleMember ensembleMember)
  {
    ParameterDisplayOptionsComplexType displayOptions =
        lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);
    if (displayOptions != null)
    {
      // hasMin separates an unset minimum from a configured one, so callers get null rather than a
      // default number.
      if (displayOptions.hasMin())
      {
        return new Double(displayOptions.getMin());
      }
    }
    return null;
  }

  /**
   * Return the description corresponding to the module instance id id.
   *
   * @return description corresponding to the moduleInstanceId or null as default, if no description was
   * found in the display options
   */
  /**
   * The configured description of the module instance, defaultValue when none is configured.
   */
  public String getModuleInstanceDescription(nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor moduleInstance, String defaultValue)
  {
    // A null module instance and an id without a configured description both give defaultValue.
    String description = moduleInstance == null ? null : getModuleInstanceDescription(moduleInstance.getId());
    return description != null ? description : defaultValue;
  }

  // (used by grid display): the number of decimals the user added to (negative: removed from) the
  // value field of a time series set; 0 when never changed
  private final Map<nl.ixvodex.fews.system.data.config.region.TimeSeriesSet, Integer> valueFieldDecimalAdjustments =
      java.util.Collections.synchronizedMap(new HashMap<nl.ixvodex.fews.system.data.config.region.TimeSeriesSet, Integer>());

  public int getValueFieldDecimalAdjustment(nl.ixvodex.fews.system.data.config.region.TimeSeriesSet timeSeriesSet)
  {
    Integer adjustment = valueFieldDecimalAdjustments.get(timeSeriesSet);
    // Unboxed here, with 0 for a set never adjusted.
    return adjustment == null ? 0 : adjustment;
  }

  public void setValueFieldDecimalAdjustment(nl.ixvodex.fews.system.data.config.region.TimeSeriesSet timeSeriesSet, int adjustment)
  {
    // Each call replaces the previous adjustment for the set; it is kept only in this instance, so
    // a rebuilt instance starts again at 0.
    valueFieldDecimalAdjustments.put(timeSeriesSet, adjustment);
  }

  public String getModuleInstanceDescription(String id)
  {
    // Null for an unknown id; mappings are optional, so NONE and files without them always give
    // null.
    Integer index = (Integer) moduleInstanceIds.get(id);
    ModuleInstanceIdMappingComplexType mapping = null;
    if (index != null)
    {
      // The index points into the same mapping list the constructor indexed.
      mapping = displayConfig.getModuleInstanceIdMappings().getModuleInstanceIdMapping(index);
    }
    if (mapping != null)
    {
      return mapping.getDescription();
    }
    return null;
  }

  /**
   * Return the number of digits after the decimal point for the parameter
   *
   * @return the smaller of the configured precision and the parameter group's fraction digits; 3 if neither is specified.
   */
  public Integer getPrecision(Parameter parameter, QualifierSet qualifierSet, boolean timeStepRegular,
      EnsembleMember ensembleMember)
  {
    // MAX_VALUE marks "not given" for both sources. Example: options precision 2 and group digits
    // 4 give 2; without options and with the group returning MAX_VALUE the result is 3.
    int optionsPrecision = Integer.MAX_VALUE;
    ParameterDisplayOptionsComplexType displayOptions =
        lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);
    if (displayOptions != null)
    {
      // Read whenever options match, without testing whether the precision attribute is set.
      optionsPrecision = displayOptions.getPrecision();
    }
    // Integer.MAX_VALUE is passed in; when both values come back as MAX_VALUE the result falls to
    // 3 below.
    int valueResolutionPrecision = parameter.getGroup().getDisplayFractionDigitCount(Integer.MAX_VALUE);
    int res = Math.min(optionsPrecision, valueResolutionPrecision);
    if (res == Integer.MAX_VALUE)
    {
      return 3;
    }
    return res;
  }

  /**
   * Return the scale unit for a parameter. The y-axis shows values divided by this scale unit. This will change the vertical unit used.
   */
  public double getScaleUnit(Parameter parameter, QualifierSet qualifierSet, boolean timeStepRegular,
      EnsembleMember ensembleMember)
  {
    ParameterDisplayOptionsComplexType displayOptions =
        lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);
    if (displayOptions != null)
    {
      if (displayOptions.hasScaleUnit())
      {
        return displayOptions.getScaleUnit();
      }
    }
    // NaN when nothing is configured, so callers have to test with Double.isNaN rather than
    // compare.
    return Double.NaN;
  }

  /**
   * Return the max time span in milliseconds for a parameter. Data older than configured max time span will
   * be not be retrieved by default.
   *
   * @return maxTimeSpan in ms (default = Long.MAX_VALUE)
   */
  public long getMaxTimeSpanMillis(Parameter parameter, QualifierSet qualifierSet,
      boolean timeStepRegular, EnsembleMember ensembleMember)
  {
    ParameterDisplayOptionsComplexType displayOptions =
        lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);
    if (displayOptions != null)
    {
      TimeSpanComplexType timeSpanComplexType = displayOptions.getMaxTimeSpan();
      if (timeSpanComplexType != null)
      {
        // The configured span is converted to milliseconds by CastorUtils.
        return CastorUtils.createTimeSpanFromCastor(timeSpanComplexType);
      }
    }
    // Long.MAX_VALUE when unset, so no data is cut off by age.
    return Long.MAX_VALUE;
  }

  /**
   * Find the editor permission for editing the value.
   *
   * @return permission or null in case the permission element was not found
   */
  public String getValueEditorPermission()
  {
    if (generalDisplayOptionComplexType != null)
    {
      // Null without a general element; otherwise whatever the general element holds.
      return generalDisplayOptionComplexType.getValueEditorPermission();
    }
    return null;
  }

  public int getLegendFontSize()
  {
    if (generalDisplayOptionComplexType != null)
    {
      // With a general element its value is returned as read; the fixed defaults here and in the
      // next two getters apply only without one.
      return generalDisplayOptionComplexType.getLegendFontSize();
    }
    return 11;
  }

  public int getTickLabelFontSize()
  {
    if (generalDisplayOptionComplexType != null)
    {
      return generalDisplayOptionComplexType.getTickLabelFontSize();
    }
    return 9;
  }

  public int getAxisTitleFontSize()
  {
    if (generalDisplayOptionComplexType != null)
    {
      return generalDisplayOptionComplexType.getAxisTitleFontSize();
    }
    return 10;
  }

  public boolean isLegendVisible()
  {
    boolean visible = true;
    if (legendPlacement != null)
    {
      // Only placement type 2 hides the legend; no placement or any other type keeps it visible.
      if (legendPlacement.getType() == 2)
      {
        visible = false;
      }
    }
    return visible;
  }

  public boolean isLegendRight()
  {
    boolean right = true;
    if (legendPlacement != null)
    {
      // Only placement type 0, or no placement at all, keeps the legend on the right.
      if (legendPlacement.getType() != 0)
      {
        right = false;
      }
    }
    return right;

  }

  public RelativePeriod getViewPeriod()
  {
    // Null for NONE; otherwise the period converted in the constructor.
    return defaultViewPeriod;
  }

  public boolean isAutoScaleForAllThresholds()
  {
    if (generalDisplayOptionComplexType != null)
    {
      if (generalDisplayOptionComplexType.hasAutoScaleForAllThresholds())
      {
        return generalDisplayOptionComplexType.getAutoScaleForAllThresholds();
      }
    }
    // False without a general element or when the flag is unset.
    return false;
  }

  public boolean isInverted(Parameter parameter, QualifierSet qualifierSet, boolean timeStepRegular,
      EnsembleMember ensembleMember)
  {

    ParameterDisplayOptionsComplexType displayOptions =
        lookupDisplayOptions(parameter, qualifierSet, timeStepRegular, ensembleMember);
    if (displayOptions != null)
    {
      if (displayOptions.hasInverted())
      {
        // False unless the matching options explicitly set inverted to true.
        return displayOptions.getInverted();
      }
    }
    return false;
  }

  public boolean isLocalDatum()
  {
    if (generalDisplayOptionComplexType != null)
    {
      if (generalDisplayOptionComplexType.hasConvertDatum())
      { //use it with inverse
        // The configured flag is inverted: convertDatum true means not local, false means local.
        return !generalDisplayOptionComplexType.getConvertDatum();
      }
    }
    // True when there is no general element or the flag is unset.
    return true; //default
  }

  public Integer getDateTickMarkPosition(TimeUnit timeUnit)
  {
    // Null when no tick mark positions are configured or none is set for this unit.
    return dateTickMarkPositions != null ? dateTickMarkPositions.get(timeUnit) : null;
  }

  /**
   * One configured statistical function: its type, the ignore-missings flag, an optional id, and
   * lists of moving accumulation spans, time steps, sample spans and percentiles, all filled by
   * createFromCastor.
   */
  public static class ConfiguredTimeSeriesStatisticalFunction
  {
    private final TimeSeriesStatisticalFunction.FunctionType functionType;
    private final Boolean ignoreMissings;
    // the configured id; null when none is configured
    private String id = null;
    private final Collection<Long> timeSpans = new ArrayList<Long>();
    private final Collection<TimeStep> timeSteps = new ArrayList<TimeStep>();
    private final Collection<Long> samples = new ArrayList<Long>();
    private final Collection<Float> percentiles = new ArrayList<Float>();

    /**
     * Starts as the type's string form and is replaced in createFromCastor when a localized
     * message is found; toString returns it.
     */
    private String description;

    public ConfiguredTimeSeriesStatisticalFunction(TimeSeriesStatisticalFunction.FunctionType functionType,
        Boolean ignoreMissings)
    {
      this.functionType = functionType;
      this.ignoreMissings = ignoreMissings;
      // A null type leaves the description null.
      if (functionType != null)
      {
        description = functionType.toString();
      }
    }

    public String getId()
    {
      return id;
    }

    public TimeSeriesStatisticalFunction.FunctionType getFunctionType()
    {
      return functionType;
    }

    /**
     * A list of timeSpans. Not supported by all functions.
     */
    public Collection<Long> getTimeSpans()
    {
      return timeSpans;
    }

    /**
     * A list with timeSteps types. Every list element will result in an additional TimeSeriesStatisticalFunction element with this timestep type.
     */
    public Collection<TimeStep> getTimeSteps()
    {
      return timeSteps;
    }

    public Collection<Long> getSamples()
    {
      return samples;
    }

    public Collection<Float> getPercentiles()
    {
      return percentiles;
    }

    public static ConfiguredTimeSeriesStatisticalFunction
    createFromCastor(TimeSeriesStatisticalFunctionComplexType castorStatisticalFunction,
        List<Float> percentilesExceedence, List<Float> percentilesNonExceedence,
        TimeSteps timeSteps) throws ValidationException
    {
      // The function name is uppercased and matched to the enum; a name without a matching
      // constant makes valueOf throw IllegalArgumentException, which ends the outer constructor.
      ConfiguredTimeSeriesStatisticalFunction result =
          new ConfiguredTimeSeriesStatisticalFunction(TimeSeriesStatisticalFunction.FunctionType.valueOf(
              castorStatisticalFunction.getFunction().toString().toUpperCase()),
              castorStatisticalFunction.getIgnoreMissings());
      result.id = castorStatisticalFunction.getId();
      if (castorStatisticalFunction.getMovingAccumulationTimeSpan() != null)
      {
        for (TimeSpanComplexType timeSpan : castorStatisticalFunction.getMovingAccumulationTimeSpan())
        {
          result.getTimeSpans().add(CastorUtils.createTimeSpanFromCastor(timeSpan));

        }
      }
      if (castorStatisticalFunction.getTimeStep() != null)
      {
        for (TimeStepComplexType castorTimeStep : castorStatisticalFunction.getTimeStep())
        {
          // Every time step is resolved in GMT against the region's time steps and kept in
          // configured order.
          TimeStep timeStep = CastorUtils.createTimeStepFromCastor(castorTimeStep, timeSteps, DateUtils.GMT);
          result.getTimeSteps().add(timeStep);
        }
      }
      if (castorStatisticalFunction.getSamples() != null)
      {
        for (SampleSpanComplexType sample : castorStatisticalFunction.getSamples())
        {
          result.getSamples().add(CastorUtils.createSampleSpanFromCastor(sample));
        }
      }
      // Only a debug message; both lists are kept as configured.
      if (result.getTimeSpans().size() > 0 && result.getTimeSteps().size() > 0)
      {
        if (log.isDebugEnabled())
        {
          log.debug(
              "Configured time spans and time steps cannot be used in the same statistical function.");
        }
      }

      // Example: descriptive PERCENTILEEXCEEDENCE functions with values 10 and 90 add 0.1 and 0.9
      // to a DURATIONEXCEEDENCE function; a DURATIONNONEXCEEDENCE function gets only a debug
      // message, and other types get nothing.
      if (!percentilesExceedence.isEmpty())
      {
        if (result.getFunctionType() == TimeSeriesStatisticalFunction.FunctionType.DURATIONEXCEEDENCE)
        {
          for (Float percentile : percentilesExceedence)
          {
            result.getPercentiles().add(percentile);
          }
        }
        else if (result.getFunctionType() ==
            TimeSeriesStatisticalFunction.FunctionType.DURATIONNONEXCEEDENCE)
        {
          if (log.isDebugEnabled())
          {
            log.debug(
                "The non-exceedence duration curve will not be drawn with vertical lines for the configured exceedende percentiles.");
          }
        }
      }

      // The mirror case: non-exceedence percentiles are added only to DURATIONNONEXCEEDENCE
      // functions.
      if (!percentilesNonExceedence.isEmpty())
      {
        if (result.getFunctionType() == TimeSeriesStatisticalFunction.FunctionType.DURATIONNONEXCEEDENCE)
        {
          for (Float percentile : percentilesNonExceedence)
          {
            result.getPercentiles().add(percentile);
          }
        }
        else if (result.getFunctionType() ==
            TimeSeriesStatisticalFunction.FunctionType.DURATIONEXCEEDENCE)
        {
          if (log.isDebugEnabled())
          {
            log.debug(
                "The exceedence duration curve will not be drawn with vertical lines for the configured non-exceedende percentiles.");
          }
        }
      }

      // The key is "Statistics.Function." followed by the type's string form; a null message keeps
      // the default description.
      String description =
          messages.getString("Statistics.Function." + result.getFunctionType());
      if (description != null)
      {
        result.setDescription(description);
      }
      return result;
    }


    public Boolean getIgnoreMissings()
    {
      return ignoreMissings;
    }

    public String getDescription()
    {
      return description;
    }

    public void setDescription(String description)
    {
      this.description = description;
    }

    @Override
    public String toString()
    {
      return getDescription();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (!(obj instanceof ConfiguredTimeSeriesStatisticalFunction))
      {
        return false;
      }
      ConfiguredTimeSeriesStatisticalFunction statisticalFunction = (ConfiguredTimeSeriesStatisticalFunction) obj;
      // Equality compares only the type and the time spans; the id, time steps, samples,
      // percentiles and description are ignored, so two functions that differ only in time steps
      // are equal.
      return statisticalFunction.getFunctionType() == getFunctionType() &&
          statisticalFunction.getTimeSpans().equals(getTimeSpans());
    }

    @Override
    public int hashCode()
    {
      // Built from the same two fields as equals, so equal functions get equal hash codes.
      return getFunctionType().hashCode() + 37 * getTimeSpans().hashCode();
    }

  }

  /**
   * Wraps one descriptive statistical function built by the factory from the group name, the
   * function type, a value and the ignore-missings flag, plus a description that stays null when
   * no message is found.
   */
  public static class ConfiguredDescriptiveStatisticalFunction
  {
    private final DescriptiveStatisticalFunction
        function;

    private String description;

    public ConfiguredDescriptiveStatisticalFunction(DescriptiveStatisticalFunctionGroupComplexType castorFunctionGroup,
        DescriptiveStatisticalFunctionComplexType castorFunction)
    {
      // Functions configured without values get the value 0.0.
      this(castorFunctionGroup, castorFunction, 0.0);
    }

    public ConfiguredDescriptiveStatisticalFunction(DescriptiveStatisticalFunctionGroupComplexType castorFunctionGroup,
        DescriptiveStatisticalFunctionComplexType castorFunction, Double value)
    {
      // The name is uppercased and matched to the enum; no match makes valueOf throw
      // IllegalArgumentException.
      DescriptiveStatisticalFunction.FunctionType functionType = DescriptiveStatisticalFunction.FunctionType.valueOf(
          castorFunction.getFunction().toString().toUpperCase());
      this.function = DescriptiveStatisticalFunctionFactory.createDescriptiveStatisticalFunction(
          castorFunctionGroup.getName(), functionType, value, castorFunction.getIgnoreMissings());
    }

    public DescriptiveStatisticalFunction
    getFunction()
    {
      return function;
    }

    public String getDescription()
    {
      return description;
    }

    public void setDescription(String description)
    {
      this.description = description;
    }

    @Override
    public String toString()
    {
      return getDescription();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null)
      {
        return false;
      }
      if (!(obj instanceof ConfiguredDescriptiveStatisticalFunction))
      {
        return false;
      }
      ConfiguredDescriptiveStatisticalFunction statisticalFunction =
          (ConfiguredDescriptiveStatisticalFunction) obj;
      // Compares the wrapped function objects by identity, so two wrappers are equal only when
      // they hold the same function instance.
      return statisticalFunction.getFunction() == getFunction();
    }

    @Override
    public int hashCode()
    {
      // The wrapped function's own hash code.
      return getFunction().hashCode();
    }

    public static List<ConfiguredDescriptiveStatisticalFunction>
    createFromCastor(
        DescriptiveStatisticalFunctionGroupComplexType castorDescriptiveFunctionGroup,
        DescriptiveStatisticalFunctionComplexType castorFunction)
    {
      List<ConfiguredDescriptiveStatisticalFunction> result =
          new ArrayList<ConfiguredDescriptiveStatisticalFunction>();
      // Without values one function with value 0.0 is made; with values {10, 50, 90} three
      // functions are made, one per value, in configured order.
      if (castorFunction.getValueCount() == 0)
      {
        ConfiguredDescriptiveStatisticalFunction function =
            new ConfiguredDescriptiveStatisticalFunction(castorDescriptiveFunctionGroup, castorFunction);
        String description =
            messages.getString("DescriptiveStatistics.Function." + function.getFunction().getFunctionType());
        if (description != null)
        {
          // The message pattern is filled with the function's value; without a message the
          // description stays null and toString returns null.
          description = MessageFormat.format(description, function.getFunction().getValue());
          function.setDescription(description);
        }
        result.add(function);
      }
      else
      {
        int[] values = castorFunction.getValue();

        for (int i : values)
        {
          // Each configured int becomes a float and then a Double, so 90 is passed on as 90.0.
          float value = i;
          ConfiguredDescriptiveStatisticalFunction function =
              new ConfiguredDescriptiveStatisticalFunction(castorDescriptiveFunctionGroup, castorFunction,
                  new Double(value));
          String description =
              messages.getString("DescriptiveStatistics.Function." + function.getFunction().getFunctionType());
          if (description != null)
          {
            description = MessageFormat.format(description, function.getFunction().getValue());
            function.setDescription(description);
          }
          result.add(function);
        }
      }

      return result;
    }

  }
}
