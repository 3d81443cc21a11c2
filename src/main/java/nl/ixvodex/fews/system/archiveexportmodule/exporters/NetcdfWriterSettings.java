/*
 * Carries the NetCDF options read from the export configuration. The five include flags and the
 * export metadata are fixed at construction. Area id, source id and threshold groups start unset
 * and are filled in later through setters, and the location-attribute array can also be replaced
 * after construction. Arrays are stored and handed out as given, with no copy, so changes made
 * through one holder are seen by every reader.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import nl.ixvodex.fews.castor.ExportLocationAttributeAsNetCDFVariableComplexType;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;

/**
 * Holds the NetCDF writer settings configured in the export file.
 */
public class NetcdfWriterSettings {

  /**
   * The constructor does not set this field, sourceId or thresholdGroups, so each stays null until
   * its setter is called.
   */
  private String                                                      areaId;
  private String                                                      sourceId;
  private ThresholdGroup[]                                            thresholdGroups;
  private final boolean                                               includeComments;
  private final boolean                                               includeFlags;
  private final boolean                                               includeTSProperties;
  private final boolean                                               includeTimeRanges;
  private final boolean                                               includeValueRanges;
  private final ExportMetadata                                        metadata;
  /**
   * Unlike the include flags this field is not final: the constructor gives it a first value and
   * setExportLocationAttributes may replace it later.
   */
  private ExportLocationAttributeAsNetCDFVariableComplexType[]        exportLocationAttributes;

  /**
   * Each argument is stored as passed, with no null check or copying, so an array or metadata
   * object given here is shared with the caller.
   */
  public NetcdfWriterSettings(boolean includeComments,
                              boolean includeFlags,
                              boolean includeTSProperties,
                              boolean includeTimeRanges,
                              boolean includeValueRanges,
                              ExportMetadata metadata,
                              ExportLocationAttributeAsNetCDFVariableComplexType[] exportLocationAttributes) {
    this.includeComments     = includeComments;
    this.includeFlags        = includeFlags;
    this.includeTSProperties = includeTSProperties;
    this.includeTimeRanges   = includeTimeRanges;
    this.includeValueRanges  = includeValueRanges;
    this.metadata            = metadata;
    this.exportLocationAttributes = exportLocationAttributes;
  }

  public String getAreaId() {
    return areaId;
  }

  public void setAreaId(String areaId) {
    this.areaId = areaId;
  }

  public String getSourceId() {
    return sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /**
   * Returns the stored array itself, so a caller that changes its elements changes these settings
   * for everyone.
   */
  public ThresholdGroup[] getThresholdGroups() {
    return thresholdGroups;
  }

  public ExportLocationAttributeAsNetCDFVariableComplexType[] getExportLocationAttributes() {
    return exportLocationAttributes;
  }

  public void setExportLocationAttributes(ExportLocationAttributeAsNetCDFVariableComplexType[] exportLocationAttributes) {
    this.exportLocationAttributes = exportLocationAttributes;
  }

  public void setThresholdGroups(ThresholdGroup[] thresholdGroups) {
    this.thresholdGroups = thresholdGroups;
  }

  public boolean isIncludeComments() {
    return includeComments;
  }

  public boolean isIncludeFlags() {
    return includeFlags;
  }

  public boolean isIncludeTSProperties() {
    return includeTSProperties;
  }

  public boolean isIncludeTimeRanges() {
    return includeTimeRanges;
  }

  public boolean isIncludeValueRanges() {
    return includeValueRanges;
  }

  public ExportMetadata getMetadata() {
    return metadata;
  }
}
