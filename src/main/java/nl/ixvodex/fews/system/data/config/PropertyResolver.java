/*
 * Resolves a property name by asking five property sets in turn and finally GlobalProperties,
 * returning the first non-null string in the order the class Javadoc gives. Instances are
 * immutable once constructed. NONE holds Properties.NONE in every slot and is the only instance
 * for which isNone is true. The getters expose the individual sets so callers can inspect one
 * level on its own.
 */
package nl.ixvodex.fews.system.data.config;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.output.BooleanOutput;

/**
 * {@link Properties} that can be used in vars. Resolving is done in the following order:
 * <ol>
 * <li>What-if scenario properties</li>
 * <li>Task properties</li>
 * <li>Local module config properties</li>
 * <li>Workflow descriptor properties</li>
 * <li>Module config properties</li>
 * <li>{@link GlobalProperties}</li>
 * </ol>
 */
@Immutable
public final class PropertyResolver implements None {
  public static final PropertyResolver NONE = new PropertyResolver();

  private final Properties whatIfScenarioProperties;
  private final Properties taskProperties;
  private final Properties localModuleConfigProperties;
  private final Properties workflowDescriptorProperties;
  private final Properties moduleConfigProperties;

	@NoneConstructor(ReferencesOtherNones.YES)
	private PropertyResolver() {
		this.whatIfScenarioProperties = Properties.NONE;
		this.taskProperties = Properties.NONE;
    this.localModuleConfigProperties = Properties.NONE;
    this.workflowDescriptorProperties = Properties.NONE;
    this.moduleConfigProperties = Properties.NONE;
	}

  /**
   * All five sets are required; pass Properties.NONE for a level that does not apply.
   */
  public PropertyResolver(final Properties whatIfScenarioProperties, final Properties taskProperties, final Properties localModuleConfigProperties, final Properties workflowDescriptorProperties, final Properties moduleConfigProperties) {
    Arguments.require.notNull(whatIfScenarioProperties).notNull(taskProperties).notNull(localModuleConfigProperties).notNull(workflowDescriptorProperties).notNull(moduleConfigProperties);
    this.whatIfScenarioProperties = whatIfScenarioProperties;
    this.taskProperties = taskProperties;
    this.localModuleConfigProperties = localModuleConfigProperties;
    this.workflowDescriptorProperties = workflowDescriptorProperties;
    this.moduleConfigProperties = moduleConfigProperties;
  }

  @Nullable
  public String getProperty(final String name) {
    return getProperty(name, null);
  }

  @Nullable
  public String getProperty(final String name, @Nullable final BooleanOutput isTaskProperty) {
    Arguments.require.notNull(name);
      String result = PropertyUtils.getPropertyAsString(whatIfScenarioProperties, name);
    if (result == null)
      result = PropertyUtils.getPropertyAsString(taskProperties, name);
    // Set at this point rather than at the end so that the flag covers only the first two levels.
    if(isTaskProperty != null)
      isTaskProperty.set(result != null);
    if (result == null)
      result = PropertyUtils.getPropertyAsString(localModuleConfigProperties, name);
      if (result == null)
        result = PropertyUtils.getPropertyAsString(workflowDescriptorProperties, name);
      if (result == null)
        result = PropertyUtils.getPropertyAsString(moduleConfigProperties, name);
      if (result == null)
        result = GlobalProperties.get(name);
      return result;
  }

  public Properties getTaskProperties() {
		return taskProperties;
	}

  Properties getLocalModuleConfigProperties() {
    return localModuleConfigProperties;
  }

  public Properties getModuleConfigProperties() {
		return moduleConfigProperties;
	}

  /**
   * Identity comparison: a resolver built through the public constructor from five Properties.NONE
   * values is still not none.
   */
  @Override
  public boolean isNone() {
    return this == NONE;
  }
}
