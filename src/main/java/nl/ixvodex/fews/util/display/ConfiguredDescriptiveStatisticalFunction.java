/*
 * Wraps one descriptive statistical function, built by the factory from a Castor configuration
 * element, and gives it a localised description. The static createFromCastor variants expand a
 * single configuration entry into one or more wrappers: one plain function, one per configured
 * value, or one per configured time span. The description is a pattern from the function type,
 * filled in with the function's value or time span through MessageFormat. Equality uses the
 * wrapped instance, and setDescription writes through to it.
 */
package nl.ixvodex.fews.util.display;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupComplexType;
import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup;
import nl.ixvodex.fews.castor.SubPlotAreaComplexType;
import nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem;
import nl.ixvodex.fews.castor.SubPlotLineComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive.DescriptiveStatisticalFunctionFactory;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ConfiguredDescriptiveStatisticalFunction is a wrapper class for any descriptive function.
 * It provides equals/hashCode/toString based on the wrapped function.
 */
public class ConfiguredDescriptiveStatisticalFunction implements MemorySizeProvider {

  /**
   * Shared type handle, used here for the empty arrays returned by the array factories and for the
   * shallow memory size.
   */
  public static final Clasz<ConfiguredDescriptiveStatisticalFunction> clasz =
    Clasz.get(ConfiguredDescriptiveStatisticalFunction.class);

  private final static Logger log = LogManager.getLogger();

  private final DescriptiveStatisticalFunction function;

  /**
   * Delegates with value 0 and time span Long.MIN_VALUE.
   */
  public ConfiguredDescriptiveStatisticalFunction(DescriptiveStatisticalFunctionGroupComplexType group,
                                                  DescriptiveStatisticalFunctionComplexType config) {
    this(group, config, 0d,Long.MIN_VALUE);
  }

  /**
   * Delegates with value 0 and the given time span in milliseconds.
   */
  public ConfiguredDescriptiveStatisticalFunction(DescriptiveStatisticalFunctionGroupComplexType group,
                                                  DescriptiveStatisticalFunctionComplexType config,
                                                  long timeSpan) {
    this(group, config, 0d, timeSpan);
  }

  /**
   * Delegates with the given value and time span Long.MIN_VALUE.
   */
  public ConfiguredDescriptiveStatisticalFunction(DescriptiveStatisticalFunctionGroupComplexType group,
                                                  DescriptiveStatisticalFunctionComplexType config,
                                                  Double value) {
    this(group, config, value, Long.MIN_VALUE);
  }

  /**
   * The function type is found by upper-casing the configured function name and calling valueOf,
   * which throws IllegalArgumentException if there is no constant of that name. When there is no
   * group, a null group name is passed. The configuration's ignoreMissings flag is passed straight
   * to the factory.
   */
  public ConfiguredDescriptiveStatisticalFunction(DescriptiveStatisticalFunctionGroupComplexType group,
                                                  DescriptiveStatisticalFunctionComplexType config,
                                                  Double value,
                                                  long timeSpan) {
    final DescriptiveStatisticalFunction.FunctionType functionType = DescriptiveStatisticalFunction.FunctionType.valueOf(config.getFunction().toString().toUpperCase());
    String groupName = null;
    if(group != null)
      groupName = group.getName();
    function = DescriptiveStatisticalFunctionFactory.createDescriptiveStatisticalFunction(groupName,
                                                                                          functionType,
                                                                                          value,
                                                                                          timeSpan,
                                                                                          config.getIgnoreMissings());
  }

  public DescriptiveStatisticalFunction getFunction() {
    return function;
  }

  public String getDescription() {
    return function.getDescription();
  }

  /**
   * Changes the description on the wrapped function itself, so toString and any other holder of
   * that function see the new text.
   */
  public void setDescription(String description) {
    function.setDescription(description);
  }
  
  public String toString() {
    return getDescription();
  }

  /**
   * Two wrappers are equal only if they hold the same function instance. hashCode delegates to
   * that instance, so equal wrappers always have equal hashes.
   */
  public boolean equals(Object obj) {
    if(obj == null) return false;
    if(!(obj instanceof ConfiguredDescriptiveStatisticalFunction)) return false;
    ConfiguredDescriptiveStatisticalFunction other = (ConfiguredDescriptiveStatisticalFunction) obj;
    return other.function == function;
  }

  public int hashCode() {
    return function.hashCode();
  }

  /**
   * Returns one wrapper per expansion of the entry. With no choice element it returns one wrapper.
   * With values {5, 10} it returns two wrappers with values 5 and 10. With time spans it returns
   * one wrapper per span, leaving out any span that failed to build, so the list may be empty.
   */
  public static List<ConfiguredDescriptiveStatisticalFunction> createFromCastor(DescriptiveStatisticalFunctionGroupComplexType group,
                                                                   DescriptiveStatisticalFunctionComplexType config,
                                                                   ConfigFile file) {
    final List<ConfiguredDescriptiveStatisticalFunction> functions = new ArrayList<ConfiguredDescriptiveStatisticalFunction>();
    final DescriptiveStatisticalFunctionComplexTypeChoice descriptiveStatisticalFunctionComplexTypeChoice =
      config.getDescriptiveStatisticalFunctionComplexTypeChoice();

    if (descriptiveStatisticalFunctionComplexTypeChoice == null) {
      // there is no choice, plain statistical function
      ConfiguredDescriptiveStatisticalFunction function = new ConfiguredDescriptiveStatisticalFunction(group, config);
      // MessageFormat substitutes the value for {0}; a pattern "P{0}" with value 5.0 is formatted
      // by NumberFormat as "P5".
      final String description = function.function.getFunctionType().getDescription();
      if(description != null)
        function.setDescription(MessageFormat.format(description, function.function.getValue()));
      functions.add(function);
    } else if (descriptiveStatisticalFunctionComplexTypeChoice.getValueCount() > 0) {
      // one function per configured value
      int[] values = descriptiveStatisticalFunctionComplexTypeChoice.getValue();
      for (int value : values) {
        // The int value widens to float, so the private float overload is called here and not the
        // public ConfigFile overload.
        functions.add(createFromCastor(group, config, value));
      }
    } else {
      // one function per configured timeSpan
      final TimeSpanComplexType[] timeSpan = descriptiveStatisticalFunctionComplexTypeChoice.getTimeSpan();
      for (TimeSpanComplexType timeSpanComplexType : timeSpan) {
        // only add functions that could be created.
        ConfiguredDescriptiveStatisticalFunction function = createFromCastor(group, config, timeSpanComplexType, file);
        if(function != null)
          functions.add(function);
      }
    }
    return functions;
  }

  /**
   * Converts the float to a Double for the value constructor and formats the description from the
   * value the function then reports.
   */
  private static ConfiguredDescriptiveStatisticalFunction createFromCastor(final DescriptiveStatisticalFunctionGroupComplexType group,
                                                              final DescriptiveStatisticalFunctionComplexType config,
                                                              final float value) {
    ConfiguredDescriptiveStatisticalFunction function = new ConfiguredDescriptiveStatisticalFunction(group, config, new Double(value));
    final String description = function.function.getFunctionType().getDescription();
    if(description != null)
      function.setDescription(MessageFormat.format(description, function.function.getValue()));
    return function;
  }

  /**
   * The time span is converted through CastorUtils with the config file. Any exception during
   * creation or formatting is logged and turned into null, which the caller skips.
   */
  private static ConfiguredDescriptiveStatisticalFunction createFromCastor(DescriptiveStatisticalFunctionGroupComplexType group,
                                                              DescriptiveStatisticalFunctionComplexType config,
                                                              TimeSpanComplexType timeSpanType,
                                                              ConfigFile file) {
    try {
      ConfiguredDescriptiveStatisticalFunction function = new ConfiguredDescriptiveStatisticalFunction(group, config, CastorUtils.createTimeSpanFromCastor(timeSpanType, file));

      final String description = function.function.getFunctionType().getDescription();
      if(description != null) {
        final long timeSpan = function.function.getTimeSpan();
        // The span is expressed as a whole count of the unit returned: if the unit is a day
        // (86400000 ms), 172800000 ms gives value 2 and the plural unit name. A remainder is
        // dropped by the integer division.
        TimeUnit largestUnit = TimeUnit.getLargestUnit(timeSpan, TimeUnit.SECOND);
        final int value = (int)(timeSpan / largestUnit.getMillis());
        // The singular locale name is used only when the count is exactly 1; every other count,
        // including 0, uses the plural.
        final String unitName = value == 1 ? largestUnit.getLocaleName() :
                                largestUnit.getLocalizedPluralName();
        final String valueAndUnit = value + " " + unitName;
        function.setDescription(MessageFormat.format(description, valueAndUnit));
      }

      return function;
    } catch (Exception e) {
      log.error("Config.Error: Unable to interpret timeSpan for configured descriptiveFunction: "+e);
      return null;
    }
  }

  /**
   * The three array overloads are identical except for the parameter type. Each builds one
   * group-less function per configured entry through createFunctionFromCastor, ignoring that
   * entry's value or time span choices, and returns the shared empty array when there are none.
   */
  public static ConfiguredDescriptiveStatisticalFunction[] createFromCastor(SubPlotAreaComplexType config) {
    if (config.getDescriptiveFunctionCount() == 0)
      return clasz.emptyArray();
    final ConfiguredDescriptiveStatisticalFunction[] functions = new ConfiguredDescriptiveStatisticalFunction[config.getDescriptiveFunctionCount()];
    for (int i = 0; i < functions.length; i++)
      functions[i] = createFunctionFromCastor(config.getDescriptiveFunction(i));
    return functions;
  }

  public static ConfiguredDescriptiveStatisticalFunction[] createFromCastor(SubPlotComplexTypeSequenceItem config) {
    if (config.getDescriptiveFunctionCount() == 0)
      return clasz.emptyArray();
    final ConfiguredDescriptiveStatisticalFunction[] functions = new ConfiguredDescriptiveStatisticalFunction[config.getDescriptiveFunctionCount()];
    for (int i = 0; i < functions.length; i++)
      functions[i] = createFunctionFromCastor(config.getDescriptiveFunction(i));
    return functions;
  }

  public static ConfiguredDescriptiveStatisticalFunction[] createFromCastor(SubPlotLineComplexType config) {
    if (config.getDescriptiveFunctionCount() == 0)
      return clasz.emptyArray();
    final ConfiguredDescriptiveStatisticalFunction[] functions = new ConfiguredDescriptiveStatisticalFunction[config.getDescriptiveFunctionCount()];
    for (int i = 0; i < functions.length; i++)
      functions[i] = createFunctionFromCastor(config.getDescriptiveFunction(i));
    return functions;
  }

  /**
   * Uses the two-argument constructor, so the function is built with value 0 and no time span
   * before its description is formatted.
   */
  private static ConfiguredDescriptiveStatisticalFunction createFunctionFromCastor(DescriptiveStatisticalFunctionComplexType config) {
    final ConfiguredDescriptiveStatisticalFunction function = new ConfiguredDescriptiveStatisticalFunction(null, config);
    final String description = function.function.getFunctionType().getDescription();
    if (description != null)
      function.setDescription(MessageFormat.format(description, function.function.getValue()));
    return function;
  }

  /**
   * A null config gives an empty list. Otherwise, groups and their functions are flattened in
   * configuration order, and each function may expand into several wrappers.
   */
  public static List<ConfiguredDescriptiveStatisticalFunction> createFunctionsFromCastor(DescriptiveStatisticalFunctionGroupsGroup config, ConfigFile file) {
    List<ConfiguredDescriptiveStatisticalFunction> functions = new ArrayList<ConfiguredDescriptiveStatisticalFunction>();
    if (config == null) return functions;
    final DescriptiveStatisticalFunctionGroupComplexType[] groups = config.getDescriptiveFunctionGroup();
    for (DescriptiveStatisticalFunctionGroupComplexType group : groups) {
      DescriptiveStatisticalFunctionComplexType[] descriptiveFunctions = group.getDescriptiveFunction();
      for (DescriptiveStatisticalFunctionComplexType descriptiveFunction : descriptiveFunctions)
        functions.addAll(createFromCastor(group, descriptiveFunction, file));
    }
    return functions;
  }

  /**
   * Reports only this wrapper's shallow size, so the wrapped function's memory is not counted.
   */
  public long getMemorySize() {
    return clasz.getShallowMemorySize();
  }
}
