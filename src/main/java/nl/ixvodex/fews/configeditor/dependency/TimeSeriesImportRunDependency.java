/*
 * Records that a module instance depends on a time series import run, optionally through one time
 * series set. The id map id and the source are read from the run's general section on each call,
 * not cached.
 */
package nl.ixvodex.fews.configeditor.dependency;

import nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

public class TimeSeriesImportRunDependency
    extends ModuleConfigDependency {

  private TimeSeriesImportRunComplexType importRun;
  private TimeSeriesSetComplexType timeSeriesSet;


  public TimeSeriesImportRunDependency(ModuleInstanceDescriptor moduleInstanceDescriptor,
                                       TimeSeriesImportRunComplexType importRun,
                                       TimeSeriesSetComplexType timeSeriesSet) {

    super(moduleInstanceDescriptor);

    // The import run is required because getModuleConfigItem, getIdMapId and getSource all read
    // it; the time series set may stay null.
    if (importRun == null)
      throw new IllegalArgumentException("importRun");

    this.importRun = importRun;
    this.timeSeriesSet = timeSeriesSet;
  }

  public TimeSeriesSetComplexType getTimeSeriesSet() {

    return timeSeriesSet;
  }


  public Object getModuleConfigItem() {

    return importRun;
  }


  public String getIdMapId() {

    return importRun.getGeneral().getIdMapId();
  }


  /**
   * Takes the data feed id first, then the import type text, and only when both are null falls
   * back to the string form of the standard import type.
   */
  public String getSource() {

    String importType = importRun.getGeneral().getDataFeedId();

    if (importType != null)
      return importType;

    importType = importRun.
        getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportType();

    if (importType == null)
      importType = importRun.getGeneral().getTimeSeriesImportGeneralComplexTypeChoice().getImportTypeStandard().
          toString();

    return importType;
  }

}
