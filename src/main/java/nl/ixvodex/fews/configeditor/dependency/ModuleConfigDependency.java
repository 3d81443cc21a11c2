/*
 * Abstract base for dependencies tied to a module instance. It keeps the descriptor given at
 * construction, and subclasses supply the related time series set, the id map id, the source and
 * the config item that causes the dependency.
 */
package nl.ixvodex.fews.configeditor.dependency;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public abstract class ModuleConfigDependency
    implements Dependency {

  private ModuleInstanceDescriptor moduleInstanceDescriptor;


  /**
   * The descriptor is stored as given, without a null check.
   */
  public ModuleConfigDependency(ModuleInstanceDescriptor moduleInstanceDescriptor) {

    this.moduleInstanceDescriptor = moduleInstanceDescriptor;
  }


  public ModuleInstanceDescriptor getModuleInstanceDescriptor() {

    return moduleInstanceDescriptor;
  }

  /**
   * Returns null if dependency is not caused by a time series set.
   */
  public abstract TimeSeriesSetComplexType getTimeSeriesSet();


  public abstract String getIdMapId();


  public abstract String getSource();


  public abstract Object getModuleConfigItem();
}
