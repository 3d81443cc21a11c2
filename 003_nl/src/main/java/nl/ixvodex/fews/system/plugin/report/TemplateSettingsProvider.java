/*
 * Declares the lookups a template report draws on. They cover date and number formats and value
 * attribute maps by format id, and rendered table, summary and status markup by id. They also
 * cover file names of charts, animations and snapshots, resource files and their contents, string
 * definitions, threshold groups and warning levels, the time zero as a long, and the task run
 * descriptor and region configuration. Most methods may throw a checked Exception; the no-data
 * text, threshold warning levels, time zero and run and region accessors declare none.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.DateFormat;
import java.text.Format;

import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public interface TemplateSettingsProvider
{
  DateFormat getDateFormat(String formatId) throws Exception;

  Format getNumberFormat(String formatId) throws Exception;

  ValueAttributeMap getValueAttributeMap(String formatId) throws Exception;

  String getTableContents(String tableInstanceId) throws Exception;

  String getTableHeaders(String tableId) throws Exception;

  String getTableWithoutHeaders(String tableInstanceId) throws Exception;

  String getChartFilename(String chartId) throws Exception;

  String getAviFilename(String chartId) throws Exception;

  String getSsdAviFilename(String chartId) throws Exception;

  String getSsdAnimatedGifFilename(String chartId) throws Exception;

  String getGifFilename(String chartId) throws Exception;

  String getSsdPngFilename(String chartId) throws Exception;

  String getSsdSvgFilename(String chartId) throws Exception;

  String getSpatialPlotSnapshotFilename(String resourceId) throws Exception;

  String getNoDataAvailableText();

  ThresholdGroups getThresholdGroups() throws Exception;

  ThresholdWarningLevels getThresholdWarningLevels();

  String getResourceFilename(String resourceId) throws Exception;

  String getStringDefinition(String stringId) throws Exception;

  String getSummaryContents(String summaryId) throws Exception;

  String getStatusContents(String statusId) throws Exception;

  long getTime0();

  String getResourceFileContents(String resourceId) throws Exception;

  /**
   * Implementations that do not override this default reject every key by throwing
   * UnsupportedOperationException, so callers must be prepared for that rather than for a null
   * result.
   */
  default String getProperty(String key) throws Exception
  {
    throw new UnsupportedOperationException();
  }

  TaskRunDescriptor getTaskRunDescriptor();

  RegionConfig getRegionConfig();
}
