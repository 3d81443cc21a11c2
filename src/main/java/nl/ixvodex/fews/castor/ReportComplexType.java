/*
 * Holds one report definition as a mutable object that Castor's Marshaller writes to XML,
 * Unmarshaller reads back from XML, and Validator checks. Four optional booleans each keep their
 * value beside a separate has-flag. Three strings, a line-separator type and three nested objects
 * are single optional fields that use null to mean unset. Thirty-nine ArrayLists hold the repeated
 * child elements, and each has the same family of methods: append or insert, replace one or all,
 * remove by equality, clear, count, copy to an array, and enumerate. The constructor creates every
 * list once and nothing reassigns them afterwards, so all list methods use their field without a
 * null check.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.LineSeparatorEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Java serialization of an instance succeeds only if every element stored in the lists and every
 * nested object is serializable as well; ArrayList, String and the primitive flags already are.
 */
public class ReportComplexType implements Serializable {
	
	/**
	 * The value and its presence are kept apart: getScrubFolder returns false both before any set
	 * and after setScrubFolder(false), so only hasScrubFolder tells the two cases apart.
	 */
	private boolean _scrubFolder = false ;
	/**
	 * Starts false as a Java field default, becomes true only in setScrubFolder and goes back to
	 * false only in deleteScrubFolder; the value field is not touched by either flag change.
	 */
	private boolean _has_scrubFolder ;
	/**
	 * Uses the same value-plus-flag pattern as the scrub setting, with setSameAxesScale,
	 * deleteSameAxesScale and hasSameAxesScale as its only writers and reader of presence.
	 */
	private boolean _sameAxesScale = false ;
	private boolean _has_sameAxesScale ;
	/**
	 * Same value-plus-flag pattern; the getter reports false until a set call, and a later delete
	 * hides presence without resetting the stored value.
	 */
	private boolean _singleLocation = false ;
	private boolean _has_singleLocation ;
	/**
	 * Same value-plus-flag pattern; after setOmitLocationIdInOutputFileName(true) followed by the
	 * delete method, the getter still returns true while the has method returns false.
	 */
	private boolean _omitLocationIdInOutputFileName = false ;
	private boolean _has_omitLocationIdInOutputFileName ;
	/**
	 * Raw ArrayList, like every list in this class, so the element type is enforced only by the
	 * typed add and set methods; these are the only writers, which is why the casts in the getters
	 * cannot fail.
	 */
	private ArrayList _reportComplexTypeChoiceList ;
	private ArrayList _reportComplexTypeChoice2List ;
	private ArrayList _reportComplexTypeChoice3List ;
	/**
	 * Order is kept as added or inserted; the index-based get, set and add methods all address
	 * this same order.
	 */
	private ArrayList _inputVariableList ;
	/**
	 * Shares its element type with the define-local list yet is a separate list, so an element
	 * added here is not visible through the define-local methods and the reverse also holds.
	 */
	private ArrayList _fileResourceList ;
	private ArrayList _chartList ;
	private ArrayList _displayChartList ;
	private ArrayList _ratingCurveChartList ;
	private ArrayList _summaryList ;
	/**
	 * Four lists (plain table, html table, maximum status, merged precipitation) and two
	 * threshold-crossing lists all hold the same element type, kept apart only by which methods
	 * write to them.
	 */
	private ArrayList _tableList ;
	private ArrayList _htmlTableList ;
	private ArrayList _thresholdLabelTableList ;
	private ArrayList _hwLwHtmlTableList ;
	private ArrayList _ratingCurveTableList ;
	private ArrayList _rowPerLocationHtmlTableGroupList ;
	private ArrayList _rowPerLocationCsvTableGroupList ;
	private ArrayList _rowPerEventTimeHtmlTableList ;
	/**
	 * The avi, mp4 and animated-gif lists share one element type; each format is stored in its own
	 * list, so moving an element between formats needs a remove from one list and an add to
	 * another.
	 */
	private ArrayList _aviList ;
	private ArrayList _mp4List ;
	private ArrayList _animatedGifList ;
	private ArrayList _spatialPlotSnapshotsList ;
	/**
	 * The two schematic animation lists share one element type, as do the png and svg snapshot
	 * lists below.
	 */
	private ArrayList _schematicStatusDisplayPanelAviList ;
	private ArrayList _schematicStatusDisplayPanelAnimatedGifList ;
	private ArrayList _schematicStatusDisplayPanelSnapshotsPngList ;
	private ArrayList _schematicStatusDisplayPanelSnapshotsSvgList ;
	private ArrayList _thresholdsCrossingsTableList ;
	private ArrayList _thresholdCrossingCountsTableList ;
	private ArrayList _flagCountsTableList ;
	private ArrayList _flagSourceCountsTableList ;
	private ArrayList _ensembleThresholdsTableList ;
	private ArrayList _maximumStatusTableList ;
	private ArrayList _mergedPrecipitationTableList ;
	private ArrayList _modifierSummariesTableList ;
	private ArrayList _forecastPerformanceTableList ;
	private ArrayList _forecastStatisticsTableList ;
	private ArrayList _statusList ;
	private ArrayList _systemStatusTableList ;
	private ArrayList _statusShapeFileList ;
	/**
	 * Single optional nested element with no has-flag; it is null until setFloodScenarioXml stores
	 * a value, and null is stored again if passed.
	 */
	private FloodScenarioXmlComplexType _floodScenarioXml ;
	/**
	 * Declared as a model-report type but reached through the forecast-model-results accessors; it
	 * is null until set.
	 */
	private HyFSModelReportComplexType _forecastModelResultsXml ;
	private ForecastThresholdCrossingXmlComplexType _forecastThresholdCrossingXml ;
	/**
	 * The three string fields start null and have no presence flag, so null is the only unset
	 * marker and the setters accept null to unset them.
	 */
	private String _template ;
	private String _outputSubDir ;
	private String _outputFileName ;
	/**
	 * Null until setOutputLineSeparator is called; no default separator is chosen here.
	 */
	private LineSeparatorEnumStringType _outputLineSeparator ;
	/**
	 * Declared after the scalar fields but created in the same constructor as the other lists, so
	 * it is never null either.
	 */
	private ArrayList _defineLocalList ;

	
	/**
	 * Creates each of the 39 lists empty; scalar and nested fields stay at Java defaults, false
	 * for booleans and null for references. Any new list field must also be created here, because
	 * its methods dereference it without a null check and would throw NullPointerException.
	 */
	public ReportComplexType()
	{
		_reportComplexTypeChoiceList = new ArrayList() ;
		_reportComplexTypeChoice2List = new ArrayList() ;
		_reportComplexTypeChoice3List = new ArrayList() ;
		_inputVariableList = new ArrayList() ;
		_fileResourceList = new ArrayList() ;
		_chartList = new ArrayList() ;
		_displayChartList = new ArrayList() ;
		_ratingCurveChartList = new ArrayList() ;
		_summaryList = new ArrayList() ;
		_tableList = new ArrayList() ;
		_htmlTableList = new ArrayList() ;
		_thresholdLabelTableList = new ArrayList() ;
		_hwLwHtmlTableList = new ArrayList() ;
		_ratingCurveTableList = new ArrayList() ;
		_rowPerLocationHtmlTableGroupList = new ArrayList() ;
		_rowPerLocationCsvTableGroupList = new ArrayList() ;
		_rowPerEventTimeHtmlTableList = new ArrayList() ;
		_aviList = new ArrayList() ;
		_mp4List = new ArrayList() ;
		_animatedGifList = new ArrayList() ;
		_spatialPlotSnapshotsList = new ArrayList() ;
		_schematicStatusDisplayPanelAviList = new ArrayList() ;
		_schematicStatusDisplayPanelAnimatedGifList = new ArrayList() ;
		_schematicStatusDisplayPanelSnapshotsPngList = new ArrayList() ;
		_schematicStatusDisplayPanelSnapshotsSvgList = new ArrayList() ;
		_thresholdsCrossingsTableList = new ArrayList() ;
		_thresholdCrossingCountsTableList = new ArrayList() ;
		_flagCountsTableList = new ArrayList() ;
		_flagSourceCountsTableList = new ArrayList() ;
		_ensembleThresholdsTableList = new ArrayList() ;
		_maximumStatusTableList = new ArrayList() ;
		_mergedPrecipitationTableList = new ArrayList() ;
		_modifierSummariesTableList = new ArrayList() ;
		_forecastPerformanceTableList = new ArrayList() ;
		_forecastStatisticsTableList = new ArrayList() ;
		_statusList = new ArrayList() ;
		_systemStatusTableList = new ArrayList() ;
		_statusShapeFileList = new ArrayList() ;
		_defineLocalList = new ArrayList() ;
	}
	
	/**
	 * Appends at the end. ArrayList.add(Object) does not throw IndexOutOfBoundsException, so the
	 * declared throws clause only matches the indexed overload; null is accepted and stored as an
	 * element.
	 */
	public void addAnimatedGif(AnimationComplexType vAnimatedGif)
	throws IndexOutOfBoundsException
	{
		_animatedGifList.add(vAnimatedGif) ;
	}
	
	/**
	 * Inserts before the element now at index and shifts later ones right: with [A, B], index 1
	 * gives [A, new, B]. Valid indexes run from 0 to the current size, where size appends;
	 * ArrayList throws IndexOutOfBoundsException outside that range.
	 */
	public void addAnimatedGif(int index, AnimationComplexType vAnimatedGif)
	throws IndexOutOfBoundsException
	{
		_animatedGifList.add(index, vAnimatedGif) ;
	}
	
	/**
	 * Appends one avi entry; the count rises by one and the new element is at index getAviCount()
	 * - 1.
	 */
	public void addAvi(AnimationComplexType vAvi)
	throws IndexOutOfBoundsException
	{
		_aviList.add(vAvi) ;
	}
	
	/**
	 * Index 0 puts the entry first and moves every existing entry one place later; an index above
	 * the size is rejected by ArrayList.
	 */
	public void addAvi(int index, AnimationComplexType vAvi)
	throws IndexOutOfBoundsException
	{
		_aviList.add(index, vAvi) ;
	}
	
	/**
	 * Appends a chart; duplicates are allowed, so adding the same chart twice stores two
	 * references to one object.
	 */
	public void addChart(ChartReportChartComplexType vChart)
	throws IndexOutOfBoundsException
	{
		_chartList.add(vChart) ;
	}
	
	/**
	 * Positional insert for charts; with three charts, index 3 appends and index 4 throws
	 * IndexOutOfBoundsException.
	 */
	public void addChart(int index, ChartReportChartComplexType vChart)
	throws IndexOutOfBoundsException
	{
		_chartList.add(index, vChart) ;
	}
	
	/**
	 * Appends a define-local value to its own list, separate from the file-resource list that
	 * takes the same type.
	 */
	public void addDefineLocal(ReportValueComplexType vDefineLocal)
	throws IndexOutOfBoundsException
	{
		_defineLocalList.add(vDefineLocal) ;
	}
	
	/**
	 * Positional insert for define-local values; existing indexes at and after the insert point
	 * grow by one.
	 */
	public void addDefineLocal(int index, ReportValueComplexType vDefineLocal)
	throws IndexOutOfBoundsException
	{
		_defineLocalList.add(index, vDefineLocal) ;
	}
	
	/**
	 * Appends a display chart at the end of its list.
	 */
	public void addDisplayChart(ReportDisplayChartComplexType vDisplayChart)
	throws IndexOutOfBoundsException
	{
		_displayChartList.add(vDisplayChart) ;
	}
	
	/**
	 * Positional insert for display charts, following ArrayList.add(int, Object) range rules of 0
	 * to size.
	 */
	public void addDisplayChart(int index, ReportDisplayChartComplexType vDisplayChart)
	throws IndexOutOfBoundsException
	{
		_displayChartList.add(index, vDisplayChart) ;
	}
	
	/**
	 * Appends an ensemble thresholds table.
	 */
	public void addEnsembleThresholdsTable(ReportEnsembleThresholdsTableInstanceComplexType vEnsembleThresholdsTable)
	throws IndexOutOfBoundsException
	{
		_ensembleThresholdsTableList.add(vEnsembleThresholdsTable) ;
	}
	
	/**
	 * Positional insert; with an empty list only index 0 is accepted.
	 */
	public void addEnsembleThresholdsTable(int index, ReportEnsembleThresholdsTableInstanceComplexType vEnsembleThresholdsTable)
	throws IndexOutOfBoundsException
	{
		_ensembleThresholdsTableList.add(index, vEnsembleThresholdsTable) ;
	}
	
	/**
	 * Appends a file resource; the object is stored by reference, so later changes to it are seen
	 * through this list.
	 */
	public void addFileResource(ReportValueComplexType vFileResource)
	throws IndexOutOfBoundsException
	{
		_fileResourceList.add(vFileResource) ;
	}
	
	/**
	 * Positional insert for file resources; negative indexes are rejected by ArrayList.
	 */
	public void addFileResource(int index, ReportValueComplexType vFileResource)
	throws IndexOutOfBoundsException
	{
		_fileResourceList.add(index, vFileResource) ;
	}
	
	/**
	 * Appends a flag counts table.
	 */
	public void addFlagCountsTable(ReportFlagCountsTableInstanceComplexType vFlagCountsTable)
	throws IndexOutOfBoundsException
	{
		_flagCountsTableList.add(vFlagCountsTable) ;
	}
	
	public void addFlagCountsTable(int index, ReportFlagCountsTableInstanceComplexType vFlagCountsTable)
	throws IndexOutOfBoundsException
	{
		_flagCountsTableList.add(index, vFlagCountsTable) ;
	}
	
	/**
	 * Appends a flag source counts table, kept apart from the flag counts list.
	 */
	public void addFlagSourceCountsTable(ReportFlagSourceCountsTableInstanceComplexType vFlagSourceCountsTable)
	throws IndexOutOfBoundsException
	{
		_flagSourceCountsTableList.add(vFlagSourceCountsTable) ;
	}
	
	public void addFlagSourceCountsTable(int index, ReportFlagSourceCountsTableInstanceComplexType vFlagSourceCountsTable)
	throws IndexOutOfBoundsException
	{
		_flagSourceCountsTableList.add(index, vFlagSourceCountsTable) ;
	}
	
	/**
	 * Appends a forecast performance table.
	 */
	public void addForecastPerformanceTable(ReportForecastPerformanceTableComplexType vForecastPerformanceTable)
	throws IndexOutOfBoundsException
	{
		_forecastPerformanceTableList.add(vForecastPerformanceTable) ;
	}
	
	public void addForecastPerformanceTable(int index, ReportForecastPerformanceTableComplexType vForecastPerformanceTable)
	throws IndexOutOfBoundsException
	{
		_forecastPerformanceTableList.add(index, vForecastPerformanceTable) ;
	}
	
	/**
	 * Appends a forecast statistics table.
	 */
	public void addForecastStatisticsTable(ReportForecastStatisticsTableComplexType vForecastStatisticsTable)
	throws IndexOutOfBoundsException
	{
		_forecastStatisticsTableList.add(vForecastStatisticsTable) ;
	}
	
	public void addForecastStatisticsTable(int index, ReportForecastStatisticsTableComplexType vForecastStatisticsTable)
	throws IndexOutOfBoundsException
	{
		_forecastStatisticsTableList.add(index, vForecastStatisticsTable) ;
	}
	
	/**
	 * Appends to the html table list; the same table object may also be added to other table lists
	 * of the same type.
	 */
	public void addHtmlTable(ReportTableInstanceComplexType vHtmlTable)
	throws IndexOutOfBoundsException
	{
		_htmlTableList.add(vHtmlTable) ;
	}
	
	public void addHtmlTable(int index, ReportTableInstanceComplexType vHtmlTable)
	throws IndexOutOfBoundsException
	{
		_htmlTableList.add(index, vHtmlTable) ;
	}
	
	/**
	 * Appends a high-water/low-water html table.
	 */
	public void addHwLwHtmlTable(ReportHwLwTableInstanceComplexType vHwLwHtmlTable)
	throws IndexOutOfBoundsException
	{
		_hwLwHtmlTableList.add(vHwLwHtmlTable) ;
	}
	
	public void addHwLwHtmlTable(int index, ReportHwLwTableInstanceComplexType vHwLwHtmlTable)
	throws IndexOutOfBoundsException
	{
		_hwLwHtmlTableList.add(index, vHwLwHtmlTable) ;
	}
	
	/**
	 * Appends an input variable at the end; order is the insertion order unless an indexed method
	 * is used.
	 */
	public void addInputVariable(VariableComplexType vInputVariable)
	throws IndexOutOfBoundsException
	{
		_inputVariableList.add(vInputVariable) ;
	}
	
	public void addInputVariable(int index, VariableComplexType vInputVariable)
	throws IndexOutOfBoundsException
	{
		_inputVariableList.add(index, vInputVariable) ;
	}
	
	/**
	 * Appends a maximum status table.
	 */
	public void addMaximumStatusTable(ReportTableInstanceComplexType vMaximumStatusTable)
	throws IndexOutOfBoundsException
	{
		_maximumStatusTableList.add(vMaximumStatusTable) ;
	}
	
	public void addMaximumStatusTable(int index, ReportTableInstanceComplexType vMaximumStatusTable)
	throws IndexOutOfBoundsException
	{
		_maximumStatusTableList.add(index, vMaximumStatusTable) ;
	}
	
	/**
	 * Appends a merged precipitation table.
	 */
	public void addMergedPrecipitationTable(ReportTableInstanceComplexType vMergedPrecipitationTable)
	throws IndexOutOfBoundsException
	{
		_mergedPrecipitationTableList.add(vMergedPrecipitationTable) ;
	}
	
	public void addMergedPrecipitationTable(int index, ReportTableInstanceComplexType vMergedPrecipitationTable)
	throws IndexOutOfBoundsException
	{
		_mergedPrecipitationTableList.add(index, vMergedPrecipitationTable) ;
	}
	
	/**
	 * Appends a modifier summaries table.
	 */
	public void addModifierSummariesTable(ReportModifierSummariesTableComplexType vModifierSummariesTable)
	throws IndexOutOfBoundsException
	{
		_modifierSummariesTableList.add(vModifierSummariesTable) ;
	}
	
	public void addModifierSummariesTable(int index, ReportModifierSummariesTableComplexType vModifierSummariesTable)
	throws IndexOutOfBoundsException
	{
		_modifierSummariesTableList.add(index, vModifierSummariesTable) ;
	}
	
	/**
	 * Appends an mp4 entry to the mp4 list only; the avi and gif lists are not affected.
	 */
	public void addMp4(AnimationComplexType vMp4)
	throws IndexOutOfBoundsException
	{
		_mp4List.add(vMp4) ;
	}
	
	public void addMp4(int index, AnimationComplexType vMp4)
	throws IndexOutOfBoundsException
	{
		_mp4List.add(index, vMp4) ;
	}
	
	/**
	 * Appends a rating curve chart.
	 */
	public void addRatingCurveChart(RatingCurveChartComplexType vRatingCurveChart)
	throws IndexOutOfBoundsException
	{
		_ratingCurveChartList.add(vRatingCurveChart) ;
	}
	
	public void addRatingCurveChart(int index, RatingCurveChartComplexType vRatingCurveChart)
	throws IndexOutOfBoundsException
	{
		_ratingCurveChartList.add(index, vRatingCurveChart) ;
	}
	
	/**
	 * Appends a rating curve table.
	 */
	public void addRatingCurveTable(ReportRatingCurveTableInstanceComplexType vRatingCurveTable)
	throws IndexOutOfBoundsException
	{
		_ratingCurveTableList.add(vRatingCurveTable) ;
	}
	
	public void addRatingCurveTable(int index, ReportRatingCurveTableInstanceComplexType vRatingCurveTable)
	throws IndexOutOfBoundsException
	{
		_ratingCurveTableList.add(index, vRatingCurveTable) ;
	}
	
	/**
	 * Appends to the first choice list; the three choice lists are independent and are each
	 * counted and cleared on their own.
	 */
	public void addReportComplexTypeChoice(ReportComplexTypeChoice vReportComplexTypeChoice)
	throws IndexOutOfBoundsException
	{
		_reportComplexTypeChoiceList.add(vReportComplexTypeChoice) ;
	}
	
	public void addReportComplexTypeChoice(int index, ReportComplexTypeChoice vReportComplexTypeChoice)
	throws IndexOutOfBoundsException
	{
		_reportComplexTypeChoiceList.add(index, vReportComplexTypeChoice) ;
	}
	
	/**
	 * Appends to the second choice list.
	 */
	public void addReportComplexTypeChoice2(ReportComplexTypeChoice2 vReportComplexTypeChoice2)
	throws IndexOutOfBoundsException
	{
		_reportComplexTypeChoice2List.add(vReportComplexTypeChoice2) ;
	}
	
	public void addReportComplexTypeChoice2(int index, ReportComplexTypeChoice2 vReportComplexTypeChoice2)
	throws IndexOutOfBoundsException
	{
		_reportComplexTypeChoice2List.add(index, vReportComplexTypeChoice2) ;
	}
	
	/**
	 * Appends to the third choice list.
	 */
	public void addReportComplexTypeChoice3(ReportComplexTypeChoice3 vReportComplexTypeChoice3)
	throws IndexOutOfBoundsException
	{
		_reportComplexTypeChoice3List.add(vReportComplexTypeChoice3) ;
	}
	
	public void addReportComplexTypeChoice3(int index, ReportComplexTypeChoice3 vReportComplexTypeChoice3)
	throws IndexOutOfBoundsException
	{
		_reportComplexTypeChoice3List.add(index, vReportComplexTypeChoice3) ;
	}
	
	/**
	 * Appends a row-per-event-time html table.
	 */
	public void addRowPerEventTimeHtmlTable(RowPerEventTimeHtmlTableInstanceComplexType vRowPerEventTimeHtmlTable)
	throws IndexOutOfBoundsException
	{
		_rowPerEventTimeHtmlTableList.add(vRowPerEventTimeHtmlTable) ;
	}
	
	public void addRowPerEventTimeHtmlTable(int index, RowPerEventTimeHtmlTableInstanceComplexType vRowPerEventTimeHtmlTable)
	throws IndexOutOfBoundsException
	{
		_rowPerEventTimeHtmlTableList.add(index, vRowPerEventTimeHtmlTable) ;
	}
	
	/**
	 * Appends a row-per-location csv table group.
	 */
	public void addRowPerLocationCsvTableGroup(RowPerLocationCsvTableGroup vRowPerLocationCsvTableGroup)
	throws IndexOutOfBoundsException
	{
		_rowPerLocationCsvTableGroupList.add(vRowPerLocationCsvTableGroup) ;
	}
	
	public void addRowPerLocationCsvTableGroup(int index, RowPerLocationCsvTableGroup vRowPerLocationCsvTableGroup)
	throws IndexOutOfBoundsException
	{
		_rowPerLocationCsvTableGroupList.add(index, vRowPerLocationCsvTableGroup) ;
	}
	
	/**
	 * Appends a row-per-location html table group.
	 */
	public void addRowPerLocationHtmlTableGroup(RowPerLocationHtmlTableGroup vRowPerLocationHtmlTableGroup)
	throws IndexOutOfBoundsException
	{
		_rowPerLocationHtmlTableGroupList.add(vRowPerLocationHtmlTableGroup) ;
	}
	
	public void addRowPerLocationHtmlTableGroup(int index, RowPerLocationHtmlTableGroup vRowPerLocationHtmlTableGroup)
	throws IndexOutOfBoundsException
	{
		_rowPerLocationHtmlTableGroupList.add(index, vRowPerLocationHtmlTableGroup) ;
	}
	
	/**
	 * Appends a schematic status display panel animated gif.
	 */
	public void addSchematicStatusDisplayPanelAnimatedGif(SchematicStatusDisplayPanelAnimationComplexType vSchematicStatusDisplayPanelAnimatedGif)
	throws IndexOutOfBoundsException
	{
		_schematicStatusDisplayPanelAnimatedGifList.add(vSchematicStatusDisplayPanelAnimatedGif) ;
	}
	
	public void addSchematicStatusDisplayPanelAnimatedGif(int index, SchematicStatusDisplayPanelAnimationComplexType vSchematicStatusDisplayPanelAnimatedGif)
	throws IndexOutOfBoundsException
	{
		_schematicStatusDisplayPanelAnimatedGifList.add(index, vSchematicStatusDisplayPanelAnimatedGif) ;
	}
	
	/**
	 * Appends a schematic status display panel avi.
	 */
	public void addSchematicStatusDisplayPanelAvi(SchematicStatusDisplayPanelAnimationComplexType vSchematicStatusDisplayPanelAvi)
	throws IndexOutOfBoundsException
	{
		_schematicStatusDisplayPanelAviList.add(vSchematicStatusDisplayPanelAvi) ;
	}
	
	public void addSchematicStatusDisplayPanelAvi(int index, SchematicStatusDisplayPanelAnimationComplexType vSchematicStatusDisplayPanelAvi)
	throws IndexOutOfBoundsException
	{
		_schematicStatusDisplayPanelAviList.add(index, vSchematicStatusDisplayPanelAvi) ;
	}
	
	/**
	 * Appends a png snapshot entry; the svg list, which takes the same type, is separate.
	 */
	public void addSchematicStatusDisplayPanelSnapshotsPng(SchematicStatusDisplayPanelSnapshotsComplexType vSchematicStatusDisplayPanelSnapshotsPng)
	throws IndexOutOfBoundsException
	{
		_schematicStatusDisplayPanelSnapshotsPngList.add(vSchematicStatusDisplayPanelSnapshotsPng) ;
	}
	
	public void addSchematicStatusDisplayPanelSnapshotsPng(int index, SchematicStatusDisplayPanelSnapshotsComplexType vSchematicStatusDisplayPanelSnapshotsPng)
	throws IndexOutOfBoundsException
	{
		_schematicStatusDisplayPanelSnapshotsPngList.add(index, vSchematicStatusDisplayPanelSnapshotsPng) ;
	}
	
	/**
	 * Appends an svg snapshot entry.
	 */
	public void addSchematicStatusDisplayPanelSnapshotsSvg(SchematicStatusDisplayPanelSnapshotsComplexType vSchematicStatusDisplayPanelSnapshotsSvg)
	throws IndexOutOfBoundsException
	{
		_schematicStatusDisplayPanelSnapshotsSvgList.add(vSchematicStatusDisplayPanelSnapshotsSvg) ;
	}
	
	public void addSchematicStatusDisplayPanelSnapshotsSvg(int index, SchematicStatusDisplayPanelSnapshotsComplexType vSchematicStatusDisplayPanelSnapshotsSvg)
	throws IndexOutOfBoundsException
	{
		_schematicStatusDisplayPanelSnapshotsSvgList.add(index, vSchematicStatusDisplayPanelSnapshotsSvg) ;
	}
	
	/**
	 * Appends a spatial plot snapshots entry.
	 */
	public void addSpatialPlotSnapshots(SpatialPlotSnapshotsComplexType vSpatialPlotSnapshots)
	throws IndexOutOfBoundsException
	{
		_spatialPlotSnapshotsList.add(vSpatialPlotSnapshots) ;
	}
	
	public void addSpatialPlotSnapshots(int index, SpatialPlotSnapshotsComplexType vSpatialPlotSnapshots)
	throws IndexOutOfBoundsException
	{
		_spatialPlotSnapshotsList.add(index, vSpatialPlotSnapshots) ;
	}
	
	/**
	 * Appends a status entry.
	 */
	public void addStatus(ReportQueryListInstanceComplexType vStatus)
	throws IndexOutOfBoundsException
	{
		_statusList.add(vStatus) ;
	}
	
	public void addStatus(int index, ReportQueryListInstanceComplexType vStatus)
	throws IndexOutOfBoundsException
	{
		_statusList.add(index, vStatus) ;
	}
	
	/**
	 * Appends a status shape file entry.
	 */
	public void addStatusShapeFile(StatusShapeFileComplexType vStatusShapeFile)
	throws IndexOutOfBoundsException
	{
		_statusShapeFileList.add(vStatusShapeFile) ;
	}
	
	public void addStatusShapeFile(int index, StatusShapeFileComplexType vStatusShapeFile)
	throws IndexOutOfBoundsException
	{
		_statusShapeFileList.add(index, vStatusShapeFile) ;
	}
	
	/**
	 * Appends a summary.
	 */
	public void addSummary(ReportSummaryInstanceComplexType vSummary)
	throws IndexOutOfBoundsException
	{
		_summaryList.add(vSummary) ;
	}
	
	public void addSummary(int index, ReportSummaryInstanceComplexType vSummary)
	throws IndexOutOfBoundsException
	{
		_summaryList.add(index, vSummary) ;
	}
	
	/**
	 * Appends a system status table.
	 */
	public void addSystemStatusTable(SystemTableQueryInstanceComplexType vSystemStatusTable)
	throws IndexOutOfBoundsException
	{
		_systemStatusTableList.add(vSystemStatusTable) ;
	}
	
	public void addSystemStatusTable(int index, SystemTableQueryInstanceComplexType vSystemStatusTable)
	throws IndexOutOfBoundsException
	{
		_systemStatusTableList.add(index, vSystemStatusTable) ;
	}
	
	/**
	 * Appends a plain table.
	 */
	public void addTable(ReportTableInstanceComplexType vTable)
	throws IndexOutOfBoundsException
	{
		_tableList.add(vTable) ;
	}
	
	public void addTable(int index, ReportTableInstanceComplexType vTable)
	throws IndexOutOfBoundsException
	{
		_tableList.add(index, vTable) ;
	}
	
	/**
	 * Appends a threshold crossing counts table.
	 */
	public void addThresholdCrossingCountsTable(ReportTableInstanceComplexType vThresholdCrossingCountsTable)
	throws IndexOutOfBoundsException
	{
		_thresholdCrossingCountsTableList.add(vThresholdCrossingCountsTable) ;
	}
	
	public void addThresholdCrossingCountsTable(int index, ReportTableInstanceComplexType vThresholdCrossingCountsTable)
	throws IndexOutOfBoundsException
	{
		_thresholdCrossingCountsTableList.add(index, vThresholdCrossingCountsTable) ;
	}
	
	/**
	 * Appends a threshold label table.
	 */
	public void addThresholdLabelTable(ThresholdLabelTableComplexType vThresholdLabelTable)
	throws IndexOutOfBoundsException
	{
		_thresholdLabelTableList.add(vThresholdLabelTable) ;
	}
	
	public void addThresholdLabelTable(int index, ThresholdLabelTableComplexType vThresholdLabelTable)
	throws IndexOutOfBoundsException
	{
		_thresholdLabelTableList.add(index, vThresholdLabelTable) ;
	}
	
	/**
	 * Appends a thresholds crossings table; its name differs from the threshold crossing counts
	 * list by more than one word, so the two are easy to confuse when editing.
	 */
	public void addThresholdsCrossingsTable(ReportTableInstanceComplexType vThresholdsCrossingsTable)
	throws IndexOutOfBoundsException
	{
		_thresholdsCrossingsTableList.add(vThresholdsCrossingsTable) ;
	}
	
	public void addThresholdsCrossingsTable(int index, ReportTableInstanceComplexType vThresholdsCrossingsTable)
	throws IndexOutOfBoundsException
	{
		_thresholdsCrossingsTableList.add(index, vThresholdsCrossingsTable) ;
	}
	
	/**
	 * Empties the list in place; the same ArrayList object stays in the field. Arrays returned
	 * earlier by the array getter are separate and keep their elements.
	 */
	public void clearAnimatedGif()
	{
		_animatedGifList.clear() ;
	}
	
	/**
	 * Removes every avi entry; getAviCount returns 0 afterwards.
	 */
	public void clearAvi()
	{
		_aviList.clear() ;
	}
	
	/**
	 * Removes every chart; calling it on an empty list does nothing.
	 */
	public void clearChart()
	{
		_chartList.clear() ;
	}
	
	/**
	 * Removes every define-local value without touching the file-resource list.
	 */
	public void clearDefineLocal()
	{
		_defineLocalList.clear() ;
	}
	
	public void clearDisplayChart()
	{
		_displayChartList.clear() ;
	}
	
	public void clearEnsembleThresholdsTable()
	{
		_ensembleThresholdsTableList.clear() ;
	}
	
	public void clearFileResource()
	{
		_fileResourceList.clear() ;
	}
	
	public void clearFlagCountsTable()
	{
		_flagCountsTableList.clear() ;
	}
	
	public void clearFlagSourceCountsTable()
	{
		_flagSourceCountsTableList.clear() ;
	}
	
	public void clearForecastPerformanceTable()
	{
		_forecastPerformanceTableList.clear() ;
	}
	
	/**
	 * Removes every forecast statistics table.
	 */
	public void clearForecastStatisticsTable()
	{
		_forecastStatisticsTableList.clear() ;
	}
	
	public void clearHtmlTable()
	{
		_htmlTableList.clear() ;
	}
	
	public void clearHwLwHtmlTable()
	{
		_hwLwHtmlTableList.clear() ;
	}
	
	public void clearInputVariable()
	{
		// Removes every input variable.
		_inputVariableList.clear() ;
	}
	
	public void clearMaximumStatusTable()
	{
		_maximumStatusTableList.clear() ;
	}
	
	public void clearMergedPrecipitationTable()
	{
		_mergedPrecipitationTableList.clear() ;
	}
	
	public void clearModifierSummariesTable()
	{
		_modifierSummariesTableList.clear() ;
	}
	
	public void clearMp4()
	{
		_mp4List.clear() ;
	}
	
	public void clearRatingCurveChart()
	{
		_ratingCurveChartList.clear() ;
	}
	
	public void clearRatingCurveTable()
	{
		_ratingCurveTableList.clear() ;
	}
	
	/**
	 * Empties only the first choice list; the second and third choice lists keep their contents.
	 */
	public void clearReportComplexTypeChoice()
	{
		_reportComplexTypeChoiceList.clear() ;
	}
	
	public void clearReportComplexTypeChoice2()
	{
		_reportComplexTypeChoice2List.clear() ;
	}
	
	public void clearReportComplexTypeChoice3()
	{
		_reportComplexTypeChoice3List.clear() ;
	}
	
	public void clearRowPerEventTimeHtmlTable()
	{
		_rowPerEventTimeHtmlTableList.clear() ;
	}
	
	public void clearRowPerLocationCsvTableGroup()
	{
		_rowPerLocationCsvTableGroupList.clear() ;
	}
	
	public void clearRowPerLocationHtmlTableGroup()
	{
		_rowPerLocationHtmlTableGroupList.clear() ;
	}
	
	public void clearSchematicStatusDisplayPanelAnimatedGif()
	{
		_schematicStatusDisplayPanelAnimatedGifList.clear() ;
	}
	
	public void clearSchematicStatusDisplayPanelAvi()
	{
		_schematicStatusDisplayPanelAviList.clear() ;
	}
	
	public void clearSchematicStatusDisplayPanelSnapshotsPng()
	{
		_schematicStatusDisplayPanelSnapshotsPngList.clear() ;
	}
	
	public void clearSchematicStatusDisplayPanelSnapshotsSvg()
	{
		_schematicStatusDisplayPanelSnapshotsSvgList.clear() ;
	}
	
	public void clearSpatialPlotSnapshots()
	{
		_spatialPlotSnapshotsList.clear() ;
	}
	
	/**
	 * Removes every status entry.
	 */
	public void clearStatus()
	{
		_statusList.clear() ;
	}
	
	public void clearStatusShapeFile()
	{
		_statusShapeFileList.clear() ;
	}
	
	public void clearSummary()
	{
		_summaryList.clear() ;
	}
	
	public void clearSystemStatusTable()
	{
		_systemStatusTableList.clear() ;
	}
	
	/**
	 * Removes every plain table; html, maximum status and merged precipitation tables of the same
	 * type are untouched.
	 */
	public void clearTable()
	{
		_tableList.clear() ;
	}
	
	public void clearThresholdCrossingCountsTable()
	{
		_thresholdCrossingCountsTableList.clear() ;
	}
	
	public void clearThresholdLabelTable()
	{
		_thresholdLabelTableList.clear() ;
	}
	
	/**
	 * Removes every thresholds crossings table.
	 */
	public void clearThresholdsCrossingsTable()
	{
		_thresholdsCrossingsTableList.clear() ;
	}
	
	/**
	 * Clears only the presence flag; the stored value is left as it was, so the getter keeps
	 * returning the last value set while hasOmitLocationIdInOutputFileName returns false.
	 */
	public void deleteOmitLocationIdInOutputFileName()
	{
		this._has_omitLocationIdInOutputFileName= false ;
	}
	
	/**
	 * Marks the same-axes setting absent without resetting it; a later setSameAxesScale sets both
	 * value and flag again.
	 */
	public void deleteSameAxesScale()
	{
		this._has_sameAxesScale= false ;
	}
	
	/**
	 * Marks the scrub setting absent; getScrubFolder still returns the last stored value.
	 */
	public void deleteScrubFolder()
	{
		this._has_scrubFolder= false ;
	}
	
	/**
	 * Marks the single-location setting absent; the stored value is not reset to false.
	 */
	public void deleteSingleLocation()
	{
		this._has_singleLocation= false ;
	}
	
	/**
	 * Wraps the list's own iterator, so the enumeration reads live contents in index order. Adding
	 * or removing elements before it is exhausted makes the ArrayList iterator throw
	 * ConcurrentModificationException on its next step.
	 */
	public Enumeration enumerateAnimatedGif()
	{
		return new IteratorEnumeration(_animatedGifList.iterator()) ;
	}
	
	/**
	 * Live enumeration over the avi list; use the array getter instead when the list may change
	 * during the walk.
	 */
	public Enumeration enumerateAvi()
	{
		return new IteratorEnumeration(_aviList.iterator()) ;
	}
	
	/**
	 * Enumerates charts in index order through the backing iterator.
	 */
	public Enumeration enumerateChart()
	{
		return new IteratorEnumeration(_chartList.iterator()) ;
	}
	
	public Enumeration enumerateDefineLocal()
	{
		return new IteratorEnumeration(_defineLocalList.iterator()) ;
	}
	
	public Enumeration enumerateDisplayChart()
	{
		return new IteratorEnumeration(_displayChartList.iterator()) ;
	}
	
	public Enumeration enumerateEnsembleThresholdsTable()
	{
		return new IteratorEnumeration(_ensembleThresholdsTableList.iterator()) ;
	}
	
	public Enumeration enumerateFileResource()
	{
		return new IteratorEnumeration(_fileResourceList.iterator()) ;
	}
	
	public Enumeration enumerateFlagCountsTable()
	{
		return new IteratorEnumeration(_flagCountsTableList.iterator()) ;
	}
	
	public Enumeration enumerateFlagSourceCountsTable()
	{
		return new IteratorEnumeration(_flagSourceCountsTableList.iterator()) ;
	}
	
	public Enumeration enumerateForecastPerformanceTable()
	{
		return new IteratorEnumeration(_forecastPerformanceTableList.iterator()) ;
	}
	
	public Enumeration enumerateForecastStatisticsTable()
	{
		return new IteratorEnumeration(_forecastStatisticsTableList.iterator()) ;
	}
	
	public Enumeration enumerateHtmlTable()
	{
		return new IteratorEnumeration(_htmlTableList.iterator()) ;
	}
	
	public Enumeration enumerateHwLwHtmlTable()
	{
		return new IteratorEnumeration(_hwLwHtmlTableList.iterator()) ;
	}
	
	/**
	 * Enumerates input variables in the order they are held.
	 */
	public Enumeration enumerateInputVariable()
	{
		return new IteratorEnumeration(_inputVariableList.iterator()) ;
	}
	
	public Enumeration enumerateMaximumStatusTable()
	{
		return new IteratorEnumeration(_maximumStatusTableList.iterator()) ;
	}
	
	public Enumeration enumerateMergedPrecipitationTable()
	{
		return new IteratorEnumeration(_mergedPrecipitationTableList.iterator()) ;
	}
	
	public Enumeration enumerateModifierSummariesTable()
	{
		return new IteratorEnumeration(_modifierSummariesTableList.iterator()) ;
	}
	
	public Enumeration enumerateMp4()
	{
		return new IteratorEnumeration(_mp4List.iterator()) ;
	}
	
	public Enumeration enumerateRatingCurveChart()
	{
		return new IteratorEnumeration(_ratingCurveChartList.iterator()) ;
	}
	
	public Enumeration enumerateRatingCurveTable()
	{
		return new IteratorEnumeration(_ratingCurveTableList.iterator()) ;
	}
	
	/**
	 * Enumerates the first choice list only.
	 */
	public Enumeration enumerateReportComplexTypeChoice()
	{
		return new IteratorEnumeration(_reportComplexTypeChoiceList.iterator()) ;
	}
	
	public Enumeration enumerateReportComplexTypeChoice2()
	{
		return new IteratorEnumeration(_reportComplexTypeChoice2List.iterator()) ;
	}
	
	public Enumeration enumerateReportComplexTypeChoice3()
	{
		return new IteratorEnumeration(_reportComplexTypeChoice3List.iterator()) ;
	}
	
	public Enumeration enumerateRowPerEventTimeHtmlTable()
	{
		return new IteratorEnumeration(_rowPerEventTimeHtmlTableList.iterator()) ;
	}
	
	public Enumeration enumerateRowPerLocationCsvTableGroup()
	{
		return new IteratorEnumeration(_rowPerLocationCsvTableGroupList.iterator()) ;
	}
	
	public Enumeration enumerateRowPerLocationHtmlTableGroup()
	{
		return new IteratorEnumeration(_rowPerLocationHtmlTableGroupList.iterator()) ;
	}
	
	public Enumeration enumerateSchematicStatusDisplayPanelAnimatedGif()
	{
		return new IteratorEnumeration(_schematicStatusDisplayPanelAnimatedGifList.iterator()) ;
	}
	
	public Enumeration enumerateSchematicStatusDisplayPanelAvi()
	{
		return new IteratorEnumeration(_schematicStatusDisplayPanelAviList.iterator()) ;
	}
	
	public Enumeration enumerateSchematicStatusDisplayPanelSnapshotsPng()
	{
		return new IteratorEnumeration(_schematicStatusDisplayPanelSnapshotsPngList.iterator()) ;
	}
	
	public Enumeration enumerateSchematicStatusDisplayPanelSnapshotsSvg()
	{
		return new IteratorEnumeration(_schematicStatusDisplayPanelSnapshotsSvgList.iterator()) ;
	}
	
	public Enumeration enumerateSpatialPlotSnapshots()
	{
		return new IteratorEnumeration(_spatialPlotSnapshotsList.iterator()) ;
	}
	
	/**
	 * Enumerates status entries; an empty list gives an enumeration whose hasMoreElements is false
	 * at once.
	 */
	public Enumeration enumerateStatus()
	{
		return new IteratorEnumeration(_statusList.iterator()) ;
	}
	
	public Enumeration enumerateStatusShapeFile()
	{
		return new IteratorEnumeration(_statusShapeFileList.iterator()) ;
	}
	
	public Enumeration enumerateSummary()
	{
		return new IteratorEnumeration(_summaryList.iterator()) ;
	}
	
	public Enumeration enumerateSystemStatusTable()
	{
		return new IteratorEnumeration(_systemStatusTableList.iterator()) ;
	}
	
	public Enumeration enumerateTable()
	{
		return new IteratorEnumeration(_tableList.iterator()) ;
	}
	
	public Enumeration enumerateThresholdCrossingCountsTable()
	{
		return new IteratorEnumeration(_thresholdCrossingCountsTableList.iterator()) ;
	}
	
	public Enumeration enumerateThresholdLabelTable()
	{
		return new IteratorEnumeration(_thresholdLabelTableList.iterator()) ;
	}
	
	public Enumeration enumerateThresholdsCrossingsTable()
	{
		// Each call creates a new wrapper over a new iterator, so two enumerations advance
		// independently.
		return new IteratorEnumeration(_thresholdsCrossingsTableList.iterator()) ;
	}
	
	public AnimationComplexType getAnimatedGif(int index)
	throws IndexOutOfBoundsException
	{
		// The guard rejects negative indexes and indexes above the size. An index equal to the
		// size passes it and reaches ArrayList.get, which throws the same exception type, so
		// callers see IndexOutOfBoundsException for every index outside 0 to size - 1.
		if ((index < 0) || (index > _animatedGifList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		// The cast holds because only typed add and set methods write to this list; a stored null
		// is returned as null.
		return (AnimationComplexType) _animatedGifList.get(index) ;
	}
	
	public AnimationComplexType[] getAnimatedGif()
	{
		// Copies the references into a new array sized to the current count, so reordering or
		// replacing array slots does not change the list, while the element objects themselves are
		// shared.
		int size= _animatedGifList.size() ;
		AnimationComplexType[] mArray= new AnimationComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			// ArrayList.get is constant time, so this indexed loop costs one pass over the list.
			mArray[index]= (AnimationComplexType) _animatedGifList.get(index) ;
		}
		return mArray ;
	}
	
	/**
	 * Returns the live element count, which equals the length of the array the array getter would
	 * build at this moment.
	 */
	public int getAnimatedGifCount()
	{
		return _animatedGifList.size() ;
	}
	
	public AnimationComplexType getAvi(int index)
	throws IndexOutOfBoundsException
	{
		// With two entries, index 1 returns the second, index 2 passes this guard but is rejected
		// by ArrayList.get, and index -1 is rejected here.
		if ((index < 0) || (index > _aviList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (AnimationComplexType) _aviList.get(index) ;
	}
	
	public AnimationComplexType[] getAvi()
	{
		// An empty list produces a zero-length array rather than null.
		int size= _aviList.size() ;
		AnimationComplexType[] mArray= new AnimationComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (AnimationComplexType) _aviList.get(index) ;
		}
		return mArray ;
	}
	
	public int getAviCount()
	{
		return _aviList.size() ;
	}
	
	public ChartReportChartComplexType getChart(int index)
	throws IndexOutOfBoundsException
	{
		// Same range rule as the other indexed getters: 0 to size - 1 returns an element and
		// anything else ends in IndexOutOfBoundsException.
		if ((index < 0) || (index > _chartList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ChartReportChartComplexType) _chartList.get(index) ;
	}
	
	public ChartReportChartComplexType[] getChart()
	{
		// The returned array is a snapshot; charts added afterwards do not appear in it.
		int size= _chartList.size() ;
		ChartReportChartComplexType[] mArray= new ChartReportChartComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ChartReportChartComplexType) _chartList.get(index) ;
		}
		return mArray ;
	}
	
	public int getChartCount()
	{
		return _chartList.size() ;
	}
	
	public ReportValueComplexType getDefineLocal(int index)
	throws IndexOutOfBoundsException
	{
		// Indexes refer to define-local order only; the same index in the file-resource list is a
		// different element.
		if ((index < 0) || (index > _defineLocalList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportValueComplexType) _defineLocalList.get(index) ;
	}
	
	public ReportValueComplexType[] getDefineLocal()
	{
		// Builds a typed array of define-local values in list order.
		int size= _defineLocalList.size() ;
		ReportValueComplexType[] mArray= new ReportValueComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportValueComplexType) _defineLocalList.get(index) ;
		}
		return mArray ;
	}
	
	public int getDefineLocalCount()
	{
		return _defineLocalList.size() ;
	}
	
	public ReportDisplayChartComplexType getDisplayChart(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the display chart at the given position without removing it.
		if ((index < 0) || (index > _displayChartList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportDisplayChartComplexType) _displayChartList.get(index) ;
	}
	
	public ReportDisplayChartComplexType[] getDisplayChart()
	{
		// Snapshot copy of the display chart list.
		int size= _displayChartList.size() ;
		ReportDisplayChartComplexType[] mArray= new ReportDisplayChartComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportDisplayChartComplexType) _displayChartList.get(index) ;
		}
		return mArray ;
	}
	
	public int getDisplayChartCount()
	{
		return _displayChartList.size() ;
	}
	
	public ReportEnsembleThresholdsTableInstanceComplexType getEnsembleThresholdsTable(int index)
	throws IndexOutOfBoundsException
	{
		// Out-of-range indexes end in IndexOutOfBoundsException from either this guard or the
		// list.
		if ((index < 0) || (index > _ensembleThresholdsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportEnsembleThresholdsTableInstanceComplexType) _ensembleThresholdsTableList.get(index) ;
	}
	
	public ReportEnsembleThresholdsTableInstanceComplexType[] getEnsembleThresholdsTable()
	{
		// Snapshot copy of ensemble thresholds tables.
		int size= _ensembleThresholdsTableList.size() ;
		ReportEnsembleThresholdsTableInstanceComplexType[] mArray= new ReportEnsembleThresholdsTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportEnsembleThresholdsTableInstanceComplexType) _ensembleThresholdsTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getEnsembleThresholdsTableCount()
	{
		return _ensembleThresholdsTableList.size() ;
	}
	
	public ReportValueComplexType getFileResource(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the file resource at the given position.
		if ((index < 0) || (index > _fileResourceList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportValueComplexType) _fileResourceList.get(index) ;
	}
	
	public ReportValueComplexType[] getFileResource()
	{
		// Snapshot copy of file resources in list order.
		int size= _fileResourceList.size() ;
		ReportValueComplexType[] mArray= new ReportValueComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportValueComplexType) _fileResourceList.get(index) ;
		}
		return mArray ;
	}
	
	public int getFileResourceCount()
	{
		return _fileResourceList.size() ;
	}
	
	public ReportFlagCountsTableInstanceComplexType getFlagCountsTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the flag counts table at the given position.
		if ((index < 0) || (index > _flagCountsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportFlagCountsTableInstanceComplexType) _flagCountsTableList.get(index) ;
	}
	
	public ReportFlagCountsTableInstanceComplexType[] getFlagCountsTable()
	{
		// Snapshot copy of flag counts tables.
		int size= _flagCountsTableList.size() ;
		ReportFlagCountsTableInstanceComplexType[] mArray= new ReportFlagCountsTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportFlagCountsTableInstanceComplexType) _flagCountsTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getFlagCountsTableCount()
	{
		return _flagCountsTableList.size() ;
	}
	
	public ReportFlagSourceCountsTableInstanceComplexType getFlagSourceCountsTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the flag source counts table at the given position.
		if ((index < 0) || (index > _flagSourceCountsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportFlagSourceCountsTableInstanceComplexType) _flagSourceCountsTableList.get(index) ;
	}
	
	public ReportFlagSourceCountsTableInstanceComplexType[] getFlagSourceCountsTable()
	{
		// Snapshot copy of flag source counts tables.
		int size= _flagSourceCountsTableList.size() ;
		ReportFlagSourceCountsTableInstanceComplexType[] mArray= new ReportFlagSourceCountsTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportFlagSourceCountsTableInstanceComplexType) _flagSourceCountsTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getFlagSourceCountsTableCount()
	{
		return _flagSourceCountsTableList.size() ;
	}
	
	/**
	 * Returns null when no flood scenario element has been set.
	 */
	public FloodScenarioXmlComplexType getFloodScenarioXml()
	{
		return this._floodScenarioXml ;
	}
	
	/**
	 * Returns null until setForecastModelResultsXml stores a value.
	 */
	public HyFSModelReportComplexType getForecastModelResultsXml()
	{
		return this._forecastModelResultsXml ;
	}
	
	public ReportForecastPerformanceTableComplexType getForecastPerformanceTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the forecast performance table at the given position.
		if ((index < 0) || (index > _forecastPerformanceTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportForecastPerformanceTableComplexType) _forecastPerformanceTableList.get(index) ;
	}
	
	public ReportForecastPerformanceTableComplexType[] getForecastPerformanceTable()
	{
		// Snapshot copy of forecast performance tables.
		int size= _forecastPerformanceTableList.size() ;
		ReportForecastPerformanceTableComplexType[] mArray= new ReportForecastPerformanceTableComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportForecastPerformanceTableComplexType) _forecastPerformanceTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getForecastPerformanceTableCount()
	{
		return _forecastPerformanceTableList.size() ;
	}
	
	public ReportForecastStatisticsTableComplexType getForecastStatisticsTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the forecast statistics table at the given position.
		if ((index < 0) || (index > _forecastStatisticsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportForecastStatisticsTableComplexType) _forecastStatisticsTableList.get(index) ;
	}
	
	public ReportForecastStatisticsTableComplexType[] getForecastStatisticsTable()
	{
		// Snapshot copy of forecast statistics tables.
		int size= _forecastStatisticsTableList.size() ;
		ReportForecastStatisticsTableComplexType[] mArray= new ReportForecastStatisticsTableComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportForecastStatisticsTableComplexType) _forecastStatisticsTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getForecastStatisticsTableCount()
	{
		return _forecastStatisticsTableList.size() ;
	}
	
	/**
	 * Returns null until a threshold crossing element is set.
	 */
	public ForecastThresholdCrossingXmlComplexType getForecastThresholdCrossingXml()
	{
		return this._forecastThresholdCrossingXml ;
	}
	
	public ReportTableInstanceComplexType getHtmlTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the html table at the given position.
		if ((index < 0) || (index > _htmlTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportTableInstanceComplexType) _htmlTableList.get(index) ;
	}
	
	public ReportTableInstanceComplexType[] getHtmlTable()
	{
		// Snapshot copy of html tables.
		int size= _htmlTableList.size() ;
		ReportTableInstanceComplexType[] mArray= new ReportTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportTableInstanceComplexType) _htmlTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getHtmlTableCount()
	{
		return _htmlTableList.size() ;
	}
	
	public ReportHwLwTableInstanceComplexType getHwLwHtmlTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the high-water/low-water table at the given position.
		if ((index < 0) || (index > _hwLwHtmlTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportHwLwTableInstanceComplexType) _hwLwHtmlTableList.get(index) ;
	}
	
	public ReportHwLwTableInstanceComplexType[] getHwLwHtmlTable()
	{
		// Snapshot copy of high-water/low-water tables.
		int size= _hwLwHtmlTableList.size() ;
		ReportHwLwTableInstanceComplexType[] mArray= new ReportHwLwTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportHwLwTableInstanceComplexType) _hwLwHtmlTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getHwLwHtmlTableCount()
	{
		return _hwLwHtmlTableList.size() ;
	}
	
	public VariableComplexType getInputVariable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the input variable at the given position in insertion order.
		if ((index < 0) || (index > _inputVariableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (VariableComplexType) _inputVariableList.get(index) ;
	}
	
	public VariableComplexType[] getInputVariable()
	{
		// Snapshot copy of input variables; a zero-length array when none are held.
		int size= _inputVariableList.size() ;
		VariableComplexType[] mArray= new VariableComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (VariableComplexType) _inputVariableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getInputVariableCount()
	{
		return _inputVariableList.size() ;
	}
	
	public ReportTableInstanceComplexType getMaximumStatusTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the maximum status table at the given position.
		if ((index < 0) || (index > _maximumStatusTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportTableInstanceComplexType) _maximumStatusTableList.get(index) ;
	}
	
	public ReportTableInstanceComplexType[] getMaximumStatusTable()
	{
		int size= _maximumStatusTableList.size() ;
		ReportTableInstanceComplexType[] mArray= new ReportTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportTableInstanceComplexType) _maximumStatusTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getMaximumStatusTableCount()
	{
		return _maximumStatusTableList.size() ;
	}
	
	public ReportTableInstanceComplexType getMergedPrecipitationTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the merged precipitation table at the given position.
		if ((index < 0) || (index > _mergedPrecipitationTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportTableInstanceComplexType) _mergedPrecipitationTableList.get(index) ;
	}
	
	public ReportTableInstanceComplexType[] getMergedPrecipitationTable()
	{
		int size= _mergedPrecipitationTableList.size() ;
		ReportTableInstanceComplexType[] mArray= new ReportTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportTableInstanceComplexType) _mergedPrecipitationTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getMergedPrecipitationTableCount()
	{
		return _mergedPrecipitationTableList.size() ;
	}
	
	public ReportModifierSummariesTableComplexType getModifierSummariesTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the modifier summaries table at the given position.
		if ((index < 0) || (index > _modifierSummariesTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportModifierSummariesTableComplexType) _modifierSummariesTableList.get(index) ;
	}
	
	public ReportModifierSummariesTableComplexType[] getModifierSummariesTable()
	{
		int size= _modifierSummariesTableList.size() ;
		ReportModifierSummariesTableComplexType[] mArray= new ReportModifierSummariesTableComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportModifierSummariesTableComplexType) _modifierSummariesTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getModifierSummariesTableCount()
	{
		return _modifierSummariesTableList.size() ;
	}
	
	public AnimationComplexType getMp4(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the mp4 entry at the given position.
		if ((index < 0) || (index > _mp4List.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (AnimationComplexType) _mp4List.get(index) ;
	}
	
	public AnimationComplexType[] getMp4()
	{
		// Snapshot copy of mp4 entries.
		int size= _mp4List.size() ;
		AnimationComplexType[] mArray= new AnimationComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (AnimationComplexType) _mp4List.get(index) ;
		}
		return mArray ;
	}
	
	public int getMp4Count()
	{
		return _mp4List.size() ;
	}
	
	/**
	 * Returns the stored value whether or not the has-flag is set; it is false when never set.
	 */
	public boolean getOmitLocationIdInOutputFileName()
	{
		return this._omitLocationIdInOutputFileName ;
	}
	
	/**
	 * Returns null when no output file name has been set.
	 */
	public String getOutputFileName()
	{
		return this._outputFileName ;
	}
	
	/**
	 * Returns null when no separator has been chosen.
	 */
	public LineSeparatorEnumStringType getOutputLineSeparator()
	{
		return this._outputLineSeparator ;
	}
	
	/**
	 * Returns null when no output subdirectory has been set.
	 */
	public String getOutputSubDir()
	{
		return this._outputSubDir ;
	}
	
	public RatingCurveChartComplexType getRatingCurveChart(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the rating curve chart at the given position.
		if ((index < 0) || (index > _ratingCurveChartList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (RatingCurveChartComplexType) _ratingCurveChartList.get(index) ;
	}
	
	public RatingCurveChartComplexType[] getRatingCurveChart()
	{
		int size= _ratingCurveChartList.size() ;
		RatingCurveChartComplexType[] mArray= new RatingCurveChartComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (RatingCurveChartComplexType) _ratingCurveChartList.get(index) ;
		}
		return mArray ;
	}
	
	public int getRatingCurveChartCount()
	{
		return _ratingCurveChartList.size() ;
	}
	
	public ReportRatingCurveTableInstanceComplexType getRatingCurveTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the rating curve table at the given position.
		if ((index < 0) || (index > _ratingCurveTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportRatingCurveTableInstanceComplexType) _ratingCurveTableList.get(index) ;
	}
	
	public ReportRatingCurveTableInstanceComplexType[] getRatingCurveTable()
	{
		int size= _ratingCurveTableList.size() ;
		ReportRatingCurveTableInstanceComplexType[] mArray= new ReportRatingCurveTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportRatingCurveTableInstanceComplexType) _ratingCurveTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getRatingCurveTableCount()
	{
		return _ratingCurveTableList.size() ;
	}
	
	public ReportComplexTypeChoice getReportComplexTypeChoice(int index)
	throws IndexOutOfBoundsException
	{
		// Returns an element of the first choice list; the other two choice lists have their own
		// getters.
		if ((index < 0) || (index > _reportComplexTypeChoiceList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportComplexTypeChoice) _reportComplexTypeChoiceList.get(index) ;
	}
	
	public ReportComplexTypeChoice[] getReportComplexTypeChoice()
	{
		// Snapshot copy of the first choice list.
		int size= _reportComplexTypeChoiceList.size() ;
		ReportComplexTypeChoice[] mArray= new ReportComplexTypeChoice[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportComplexTypeChoice) _reportComplexTypeChoiceList.get(index) ;
		}
		return mArray ;
	}
	
	public ReportComplexTypeChoice2 getReportComplexTypeChoice2(int index)
	throws IndexOutOfBoundsException
	{
		// Returns an element of the second choice list.
		if ((index < 0) || (index > _reportComplexTypeChoice2List.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportComplexTypeChoice2) _reportComplexTypeChoice2List.get(index) ;
	}
	
	public ReportComplexTypeChoice2[] getReportComplexTypeChoice2()
	{
		int size= _reportComplexTypeChoice2List.size() ;
		ReportComplexTypeChoice2[] mArray= new ReportComplexTypeChoice2[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportComplexTypeChoice2) _reportComplexTypeChoice2List.get(index) ;
		}
		return mArray ;
	}
	
	public int getReportComplexTypeChoice2Count()
	{
		return _reportComplexTypeChoice2List.size() ;
	}
	
	public ReportComplexTypeChoice3 getReportComplexTypeChoice3(int index)
	throws IndexOutOfBoundsException
	{
		// Returns an element of the third choice list.
		if ((index < 0) || (index > _reportComplexTypeChoice3List.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportComplexTypeChoice3) _reportComplexTypeChoice3List.get(index) ;
	}
	
	public ReportComplexTypeChoice3[] getReportComplexTypeChoice3()
	{
		int size= _reportComplexTypeChoice3List.size() ;
		ReportComplexTypeChoice3[] mArray= new ReportComplexTypeChoice3[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportComplexTypeChoice3) _reportComplexTypeChoice3List.get(index) ;
		}
		return mArray ;
	}
	
	public int getReportComplexTypeChoice3Count()
	{
		return _reportComplexTypeChoice3List.size() ;
	}
	
	/**
	 * Counts only the first choice list; it sits after the third list's methods but reads a
	 * different field.
	 */
	public int getReportComplexTypeChoiceCount()
	{
		return _reportComplexTypeChoiceList.size() ;
	}
	
	public RowPerEventTimeHtmlTableInstanceComplexType getRowPerEventTimeHtmlTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the row-per-event-time table at the given position.
		if ((index < 0) || (index > _rowPerEventTimeHtmlTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (RowPerEventTimeHtmlTableInstanceComplexType) _rowPerEventTimeHtmlTableList.get(index) ;
	}
	
	public RowPerEventTimeHtmlTableInstanceComplexType[] getRowPerEventTimeHtmlTable()
	{
		int size= _rowPerEventTimeHtmlTableList.size() ;
		RowPerEventTimeHtmlTableInstanceComplexType[] mArray= new RowPerEventTimeHtmlTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (RowPerEventTimeHtmlTableInstanceComplexType) _rowPerEventTimeHtmlTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getRowPerEventTimeHtmlTableCount()
	{
		return _rowPerEventTimeHtmlTableList.size() ;
	}
	
	public RowPerLocationCsvTableGroup getRowPerLocationCsvTableGroup(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the csv table group at the given position.
		if ((index < 0) || (index > _rowPerLocationCsvTableGroupList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (RowPerLocationCsvTableGroup) _rowPerLocationCsvTableGroupList.get(index) ;
	}
	
	public RowPerLocationCsvTableGroup[] getRowPerLocationCsvTableGroup()
	{
		int size= _rowPerLocationCsvTableGroupList.size() ;
		RowPerLocationCsvTableGroup[] mArray= new RowPerLocationCsvTableGroup[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (RowPerLocationCsvTableGroup) _rowPerLocationCsvTableGroupList.get(index) ;
		}
		return mArray ;
	}
	
	public int getRowPerLocationCsvTableGroupCount()
	{
		return _rowPerLocationCsvTableGroupList.size() ;
	}
	
	public RowPerLocationHtmlTableGroup getRowPerLocationHtmlTableGroup(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the html table group at the given position.
		if ((index < 0) || (index > _rowPerLocationHtmlTableGroupList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (RowPerLocationHtmlTableGroup) _rowPerLocationHtmlTableGroupList.get(index) ;
	}
	
	public RowPerLocationHtmlTableGroup[] getRowPerLocationHtmlTableGroup()
	{
		int size= _rowPerLocationHtmlTableGroupList.size() ;
		RowPerLocationHtmlTableGroup[] mArray= new RowPerLocationHtmlTableGroup[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (RowPerLocationHtmlTableGroup) _rowPerLocationHtmlTableGroupList.get(index) ;
		}
		return mArray ;
	}
	
	public int getRowPerLocationHtmlTableGroupCount()
	{
		return _rowPerLocationHtmlTableGroupList.size() ;
	}
	
	/**
	 * Returns the stored value only; check hasSameAxesScale to know whether it was set.
	 */
	public boolean getSameAxesScale()
	{
		return this._sameAxesScale ;
	}
	
	public SchematicStatusDisplayPanelAnimationComplexType getSchematicStatusDisplayPanelAnimatedGif(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the schematic animated gif at the given position.
		if ((index < 0) || (index > _schematicStatusDisplayPanelAnimatedGifList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (SchematicStatusDisplayPanelAnimationComplexType) _schematicStatusDisplayPanelAnimatedGifList.get(index) ;
	}
	
	public SchematicStatusDisplayPanelAnimationComplexType[] getSchematicStatusDisplayPanelAnimatedGif()
	{
		int size= _schematicStatusDisplayPanelAnimatedGifList.size() ;
		SchematicStatusDisplayPanelAnimationComplexType[] mArray= new SchematicStatusDisplayPanelAnimationComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (SchematicStatusDisplayPanelAnimationComplexType) _schematicStatusDisplayPanelAnimatedGifList.get(index) ;
		}
		return mArray ;
	}
	
	public int getSchematicStatusDisplayPanelAnimatedGifCount()
	{
		return _schematicStatusDisplayPanelAnimatedGifList.size() ;
	}
	
	public SchematicStatusDisplayPanelAnimationComplexType getSchematicStatusDisplayPanelAvi(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the schematic avi at the given position.
		if ((index < 0) || (index > _schematicStatusDisplayPanelAviList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (SchematicStatusDisplayPanelAnimationComplexType) _schematicStatusDisplayPanelAviList.get(index) ;
	}
	
	public SchematicStatusDisplayPanelAnimationComplexType[] getSchematicStatusDisplayPanelAvi()
	{
		int size= _schematicStatusDisplayPanelAviList.size() ;
		SchematicStatusDisplayPanelAnimationComplexType[] mArray= new SchematicStatusDisplayPanelAnimationComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (SchematicStatusDisplayPanelAnimationComplexType) _schematicStatusDisplayPanelAviList.get(index) ;
		}
		return mArray ;
	}
	
	public int getSchematicStatusDisplayPanelAviCount()
	{
		return _schematicStatusDisplayPanelAviList.size() ;
	}
	
	public SchematicStatusDisplayPanelSnapshotsComplexType getSchematicStatusDisplayPanelSnapshotsPng(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the schematic png snapshot entry at the given position.
		if ((index < 0) || (index > _schematicStatusDisplayPanelSnapshotsPngList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (SchematicStatusDisplayPanelSnapshotsComplexType) _schematicStatusDisplayPanelSnapshotsPngList.get(index) ;
	}
	
	public SchematicStatusDisplayPanelSnapshotsComplexType[] getSchematicStatusDisplayPanelSnapshotsPng()
	{
		int size= _schematicStatusDisplayPanelSnapshotsPngList.size() ;
		SchematicStatusDisplayPanelSnapshotsComplexType[] mArray= new SchematicStatusDisplayPanelSnapshotsComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (SchematicStatusDisplayPanelSnapshotsComplexType) _schematicStatusDisplayPanelSnapshotsPngList.get(index) ;
		}
		return mArray ;
	}
	
	public int getSchematicStatusDisplayPanelSnapshotsPngCount()
	{
		return _schematicStatusDisplayPanelSnapshotsPngList.size() ;
	}
	
	public SchematicStatusDisplayPanelSnapshotsComplexType getSchematicStatusDisplayPanelSnapshotsSvg(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the schematic svg snapshot entry at the given position.
		if ((index < 0) || (index > _schematicStatusDisplayPanelSnapshotsSvgList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (SchematicStatusDisplayPanelSnapshotsComplexType) _schematicStatusDisplayPanelSnapshotsSvgList.get(index) ;
	}
	
	public SchematicStatusDisplayPanelSnapshotsComplexType[] getSchematicStatusDisplayPanelSnapshotsSvg()
	{
		int size= _schematicStatusDisplayPanelSnapshotsSvgList.size() ;
		SchematicStatusDisplayPanelSnapshotsComplexType[] mArray= new SchematicStatusDisplayPanelSnapshotsComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (SchematicStatusDisplayPanelSnapshotsComplexType) _schematicStatusDisplayPanelSnapshotsSvgList.get(index) ;
		}
		return mArray ;
	}
	
	public int getSchematicStatusDisplayPanelSnapshotsSvgCount()
	{
		return _schematicStatusDisplayPanelSnapshotsSvgList.size() ;
	}
	
	/**
	 * Returns false both when unset and when explicitly set false.
	 */
	public boolean getScrubFolder()
	{
		return this._scrubFolder ;
	}
	
	/**
	 * Returns false both when unset and when explicitly set false.
	 */
	public boolean getSingleLocation()
	{
		return this._singleLocation ;
	}
	
	public SpatialPlotSnapshotsComplexType getSpatialPlotSnapshots(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the spatial plot snapshots entry at the given position.
		if ((index < 0) || (index > _spatialPlotSnapshotsList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (SpatialPlotSnapshotsComplexType) _spatialPlotSnapshotsList.get(index) ;
	}
	
	public SpatialPlotSnapshotsComplexType[] getSpatialPlotSnapshots()
	{
		int size= _spatialPlotSnapshotsList.size() ;
		SpatialPlotSnapshotsComplexType[] mArray= new SpatialPlotSnapshotsComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (SpatialPlotSnapshotsComplexType) _spatialPlotSnapshotsList.get(index) ;
		}
		return mArray ;
	}
	
	public int getSpatialPlotSnapshotsCount()
	{
		return _spatialPlotSnapshotsList.size() ;
	}
	
	public ReportQueryListInstanceComplexType getStatus(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the status entry at the given position.
		if ((index < 0) || (index > _statusList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportQueryListInstanceComplexType) _statusList.get(index) ;
	}
	
	public ReportQueryListInstanceComplexType[] getStatus()
	{
		int size= _statusList.size() ;
		ReportQueryListInstanceComplexType[] mArray= new ReportQueryListInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportQueryListInstanceComplexType) _statusList.get(index) ;
		}
		return mArray ;
	}
	
	public int getStatusCount()
	{
		return _statusList.size() ;
	}
	
	public StatusShapeFileComplexType getStatusShapeFile(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the status shape file entry at the given position.
		if ((index < 0) || (index > _statusShapeFileList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (StatusShapeFileComplexType) _statusShapeFileList.get(index) ;
	}
	
	public StatusShapeFileComplexType[] getStatusShapeFile()
	{
		int size= _statusShapeFileList.size() ;
		StatusShapeFileComplexType[] mArray= new StatusShapeFileComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (StatusShapeFileComplexType) _statusShapeFileList.get(index) ;
		}
		return mArray ;
	}
	
	public int getStatusShapeFileCount()
	{
		return _statusShapeFileList.size() ;
	}
	
	public ReportSummaryInstanceComplexType getSummary(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the summary at the given position.
		if ((index < 0) || (index > _summaryList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportSummaryInstanceComplexType) _summaryList.get(index) ;
	}
	
	public ReportSummaryInstanceComplexType[] getSummary()
	{
		int size= _summaryList.size() ;
		ReportSummaryInstanceComplexType[] mArray= new ReportSummaryInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportSummaryInstanceComplexType) _summaryList.get(index) ;
		}
		return mArray ;
	}
	
	public int getSummaryCount()
	{
		return _summaryList.size() ;
	}
	
	public SystemTableQueryInstanceComplexType getSystemStatusTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the system status table at the given position.
		if ((index < 0) || (index > _systemStatusTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (SystemTableQueryInstanceComplexType) _systemStatusTableList.get(index) ;
	}
	
	public SystemTableQueryInstanceComplexType[] getSystemStatusTable()
	{
		int size= _systemStatusTableList.size() ;
		SystemTableQueryInstanceComplexType[] mArray= new SystemTableQueryInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (SystemTableQueryInstanceComplexType) _systemStatusTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getSystemStatusTableCount()
	{
		return _systemStatusTableList.size() ;
	}
	
	public ReportTableInstanceComplexType getTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the plain table at the given position.
		if ((index < 0) || (index > _tableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportTableInstanceComplexType) _tableList.get(index) ;
	}
	
	public ReportTableInstanceComplexType[] getTable()
	{
		int size= _tableList.size() ;
		ReportTableInstanceComplexType[] mArray= new ReportTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportTableInstanceComplexType) _tableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getTableCount()
	{
		return _tableList.size() ;
	}
	
	/**
	 * Returns null when no template has been set.
	 */
	public String getTemplate()
	{
		return this._template ;
	}
	
	public ReportTableInstanceComplexType getThresholdCrossingCountsTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the threshold crossing counts table at the given position.
		if ((index < 0) || (index > _thresholdCrossingCountsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportTableInstanceComplexType) _thresholdCrossingCountsTableList.get(index) ;
	}
	
	public ReportTableInstanceComplexType[] getThresholdCrossingCountsTable()
	{
		int size= _thresholdCrossingCountsTableList.size() ;
		ReportTableInstanceComplexType[] mArray= new ReportTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportTableInstanceComplexType) _thresholdCrossingCountsTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getThresholdCrossingCountsTableCount()
	{
		return _thresholdCrossingCountsTableList.size() ;
	}
	
	public ThresholdLabelTableComplexType getThresholdLabelTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the threshold label table at the given position.
		if ((index < 0) || (index > _thresholdLabelTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ThresholdLabelTableComplexType) _thresholdLabelTableList.get(index) ;
	}
	
	public ThresholdLabelTableComplexType[] getThresholdLabelTable()
	{
		int size= _thresholdLabelTableList.size() ;
		ThresholdLabelTableComplexType[] mArray= new ThresholdLabelTableComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ThresholdLabelTableComplexType) _thresholdLabelTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getThresholdLabelTableCount()
	{
		return _thresholdLabelTableList.size() ;
	}
	
	public ReportTableInstanceComplexType getThresholdsCrossingsTable(int index)
	throws IndexOutOfBoundsException
	{
		// Returns the thresholds crossings table at the given position.
		if ((index < 0) || (index > _thresholdsCrossingsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		return (ReportTableInstanceComplexType) _thresholdsCrossingsTableList.get(index) ;
	}
	
	public ReportTableInstanceComplexType[] getThresholdsCrossingsTable()
	{
		// Snapshot copy of thresholds crossings tables.
		int size= _thresholdsCrossingsTableList.size() ;
		ReportTableInstanceComplexType[] mArray= new ReportTableInstanceComplexType[size] ;
		for (int index= 0 ; index < size ; index++) {
			mArray[index]= (ReportTableInstanceComplexType) _thresholdsCrossingsTableList.get(index) ;
		}
		return mArray ;
	}
	
	public int getThresholdsCrossingsTableCount()
	{
		return _thresholdsCrossingsTableList.size() ;
	}
	
	/**
	 * True only after a set call with no delete since; it is independent of whether the stored
	 * value is true or false.
	 */
	public boolean hasOmitLocationIdInOutputFileName()
	{
		return this._has_omitLocationIdInOutputFileName ;
	}
	
	/**
	 * Presence test for the same-axes setting.
	 */
	public boolean hasSameAxesScale()
	{
		return this._has_sameAxesScale ;
	}
	
	/**
	 * Presence test for the scrub setting.
	 */
	public boolean hasScrubFolder()
	{
		return this._has_scrubFolder ;
	}
	
	/**
	 * Presence test for the single-location setting.
	 */
	public boolean hasSingleLocation()
	{
		return this._has_singleLocation ;
	}
	
	public boolean isValid()
	{
		// Turns the checked ValidationException from validate into false; unchecked exceptions
		// raised during validation are not caught and still reach the caller.
		try {
			validate() ;
		}
		catch (ValidationException vex) {
			return false ;
		}
		return true ;
	}
	
	public void marshal(Writer out)
	throws MarshalException, ValidationException
	{
		// Hands this whole object graph, including every list and nested object, to Castor's
		// static Marshaller writing to the given Writer; its checked exceptions pass to the caller
		// unchanged.
		Marshaller.marshal(this, out) ;
	}
	
	public void marshal(ContentHandler handler)
	throws IOException, MarshalException, ValidationException
	{
		// Produces the same content as SAX events on the handler instead of text, so the output
		// can feed another XML consumer without building a string first.
		Marshaller.marshal(this, handler) ;
	}
	
	public boolean removeAnimatedGif(AnimationComplexType vAnimatedGif)
	{
		// ArrayList.remove(Object) compares with equals, which is identity unless the element type
		// overrides it, and removes only the first match: with [A, B, A], removing A leaves [B, A]
		// and returns true. An absent element returns false and changes nothing.
		return _animatedGifList.remove(vAnimatedGif) ;
	}
	
	public boolean removeAvi(AnimationComplexType vAvi)
	{
		// Removes the first avi entry equal to the argument; later duplicates stay.
		return _aviList.remove(vAvi) ;
	}
	
	public boolean removeChart(ChartReportChartComplexType vChart)
	{
		// Removes the first matching chart and returns whether one was found.
		return _chartList.remove(vChart) ;
	}
	
	public boolean removeDefineLocal(ReportValueComplexType vDefineLocal)
	{
		// Removes from the define-local list only, even if an equal object is also in the
		// file-resource list.
		return _defineLocalList.remove(vDefineLocal) ;
	}
	
	public boolean removeDisplayChart(ReportDisplayChartComplexType vDisplayChart)
	{
		return _displayChartList.remove(vDisplayChart) ;
	}
	
	public boolean removeEnsembleThresholdsTable(ReportEnsembleThresholdsTableInstanceComplexType vEnsembleThresholdsTable)
	{
		return _ensembleThresholdsTableList.remove(vEnsembleThresholdsTable) ;
	}
	
	public boolean removeFileResource(ReportValueComplexType vFileResource)
	{
		return _fileResourceList.remove(vFileResource) ;
	}
	
	public boolean removeFlagCountsTable(ReportFlagCountsTableInstanceComplexType vFlagCountsTable)
	{
		return _flagCountsTableList.remove(vFlagCountsTable) ;
	}
	
	public boolean removeFlagSourceCountsTable(ReportFlagSourceCountsTableInstanceComplexType vFlagSourceCountsTable)
	{
		return _flagSourceCountsTableList.remove(vFlagSourceCountsTable) ;
	}
	
	public boolean removeForecastPerformanceTable(ReportForecastPerformanceTableComplexType vForecastPerformanceTable)
	{
		return _forecastPerformanceTableList.remove(vForecastPerformanceTable) ;
	}
	
	public boolean removeForecastStatisticsTable(ReportForecastStatisticsTableComplexType vForecastStatisticsTable)
	{
		return _forecastStatisticsTableList.remove(vForecastStatisticsTable) ;
	}
	
	public boolean removeHtmlTable(ReportTableInstanceComplexType vHtmlTable)
	{
		return _htmlTableList.remove(vHtmlTable) ;
	}
	
	public boolean removeHwLwHtmlTable(ReportHwLwTableInstanceComplexType vHwLwHtmlTable)
	{
		return _hwLwHtmlTableList.remove(vHwLwHtmlTable) ;
	}
	
	public boolean removeInputVariable(VariableComplexType vInputVariable)
	{
		// Removes the first matching input variable; the indexes of later variables drop by one.
		return _inputVariableList.remove(vInputVariable) ;
	}
	
	public boolean removeMaximumStatusTable(ReportTableInstanceComplexType vMaximumStatusTable)
	{
		return _maximumStatusTableList.remove(vMaximumStatusTable) ;
	}
	
	public boolean removeMergedPrecipitationTable(ReportTableInstanceComplexType vMergedPrecipitationTable)
	{
		return _mergedPrecipitationTableList.remove(vMergedPrecipitationTable) ;
	}
	
	public boolean removeModifierSummariesTable(ReportModifierSummariesTableComplexType vModifierSummariesTable)
	{
		return _modifierSummariesTableList.remove(vModifierSummariesTable) ;
	}
	
	public boolean removeMp4(AnimationComplexType vMp4)
	{
		return _mp4List.remove(vMp4) ;
	}
	
	public boolean removeRatingCurveChart(RatingCurveChartComplexType vRatingCurveChart)
	{
		return _ratingCurveChartList.remove(vRatingCurveChart) ;
	}
	
	public boolean removeRatingCurveTable(ReportRatingCurveTableInstanceComplexType vRatingCurveTable)
	{
		return _ratingCurveTableList.remove(vRatingCurveTable) ;
	}
	
	public boolean removeReportComplexTypeChoice(ReportComplexTypeChoice vReportComplexTypeChoice)
	{
		// Removes from the first choice list only.
		return _reportComplexTypeChoiceList.remove(vReportComplexTypeChoice) ;
	}
	
	public boolean removeReportComplexTypeChoice2(ReportComplexTypeChoice2 vReportComplexTypeChoice2)
	{
		return _reportComplexTypeChoice2List.remove(vReportComplexTypeChoice2) ;
	}
	
	public boolean removeReportComplexTypeChoice3(ReportComplexTypeChoice3 vReportComplexTypeChoice3)
	{
		return _reportComplexTypeChoice3List.remove(vReportComplexTypeChoice3) ;
	}
	
	public boolean removeRowPerEventTimeHtmlTable(RowPerEventTimeHtmlTableInstanceComplexType vRowPerEventTimeHtmlTable)
	{
		return _rowPerEventTimeHtmlTableList.remove(vRowPerEventTimeHtmlTable) ;
	}
	
	public boolean removeRowPerLocationCsvTableGroup(RowPerLocationCsvTableGroup vRowPerLocationCsvTableGroup)
	{
		return _rowPerLocationCsvTableGroupList.remove(vRowPerLocationCsvTableGroup) ;
	}
	
	public boolean removeRowPerLocationHtmlTableGroup(RowPerLocationHtmlTableGroup vRowPerLocationHtmlTableGroup)
	{
		return _rowPerLocationHtmlTableGroupList.remove(vRowPerLocationHtmlTableGroup) ;
	}
	
	public boolean removeSchematicStatusDisplayPanelAnimatedGif(SchematicStatusDisplayPanelAnimationComplexType vSchematicStatusDisplayPanelAnimatedGif)
	{
		return _schematicStatusDisplayPanelAnimatedGifList.remove(vSchematicStatusDisplayPanelAnimatedGif) ;
	}
	
	public boolean removeSchematicStatusDisplayPanelAvi(SchematicStatusDisplayPanelAnimationComplexType vSchematicStatusDisplayPanelAvi)
	{
		return _schematicStatusDisplayPanelAviList.remove(vSchematicStatusDisplayPanelAvi) ;
	}
	
	public boolean removeSchematicStatusDisplayPanelSnapshotsPng(SchematicStatusDisplayPanelSnapshotsComplexType vSchematicStatusDisplayPanelSnapshotsPng)
	{
		return _schematicStatusDisplayPanelSnapshotsPngList.remove(vSchematicStatusDisplayPanelSnapshotsPng) ;
	}
	
	public boolean removeSchematicStatusDisplayPanelSnapshotsSvg(SchematicStatusDisplayPanelSnapshotsComplexType vSchematicStatusDisplayPanelSnapshotsSvg)
	{
		return _schematicStatusDisplayPanelSnapshotsSvgList.remove(vSchematicStatusDisplayPanelSnapshotsSvg) ;
	}
	
	public boolean removeSpatialPlotSnapshots(SpatialPlotSnapshotsComplexType vSpatialPlotSnapshots)
	{
		return _spatialPlotSnapshotsList.remove(vSpatialPlotSnapshots) ;
	}
	
	public boolean removeStatus(ReportQueryListInstanceComplexType vStatus)
	{
		// Removes the first matching status entry.
		return _statusList.remove(vStatus) ;
	}
	
	public boolean removeStatusShapeFile(StatusShapeFileComplexType vStatusShapeFile)
	{
		return _statusShapeFileList.remove(vStatusShapeFile) ;
	}
	
	public boolean removeSummary(ReportSummaryInstanceComplexType vSummary)
	{
		return _summaryList.remove(vSummary) ;
	}
	
	public boolean removeSystemStatusTable(SystemTableQueryInstanceComplexType vSystemStatusTable)
	{
		return _systemStatusTableList.remove(vSystemStatusTable) ;
	}
	
	public boolean removeTable(ReportTableInstanceComplexType vTable)
	{
		// Removes from the plain table list only; equal tables held in the other table lists stay.
		return _tableList.remove(vTable) ;
	}
	
	public boolean removeThresholdCrossingCountsTable(ReportTableInstanceComplexType vThresholdCrossingCountsTable)
	{
		return _thresholdCrossingCountsTableList.remove(vThresholdCrossingCountsTable) ;
	}
	
	public boolean removeThresholdLabelTable(ThresholdLabelTableComplexType vThresholdLabelTable)
	{
		return _thresholdLabelTableList.remove(vThresholdLabelTable) ;
	}
	
	public boolean removeThresholdsCrossingsTable(ReportTableInstanceComplexType vThresholdsCrossingsTable)
	{
		// Removes the first matching thresholds crossings table.
		return _thresholdsCrossingsTableList.remove(vThresholdsCrossingsTable) ;
	}
	
	public void setAnimatedGif(int index, AnimationComplexType vAnimatedGif)
	throws IndexOutOfBoundsException
	{
		// Same guard as the indexed getter; an index equal to the size passes here and
		// ArrayList.set then throws IndexOutOfBoundsException, so only 0 to size - 1 can be
		// replaced.
		if ((index < 0) || (index > _animatedGifList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		// Replaces in place and keeps the size: with [A, B], setting index 0 to C gives [C, B].
		// Use the indexed add to insert instead.
		_animatedGifList.set(index, vAnimatedGif) ;
	}
	
	public void setAnimatedGif(AnimationComplexType[] vAnimatedGifArray)
	{
		// The list is cleared before the array is read, so a null array throws
		// NullPointerException at the length check and leaves the list empty. An empty array also
		// leaves it empty.
		_animatedGifList.clear() ;
		for (int i= 0 ; i < vAnimatedGifArray.length ; i++) {
			// References are stored as given, without copying the objects, and null slots become
			// null elements.
			_animatedGifList.add(vAnimatedGifArray[i]) ;
		}
	}
	
	public void setAvi(int index, AnimationComplexType vAvi)
	throws IndexOutOfBoundsException
	{
		// Replaces the avi entry at index; valid indexes are 0 to size - 1.
		if ((index < 0) || (index > _aviList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_aviList.set(index, vAvi) ;
	}
	
	public void setAvi(AnimationComplexType[] vAviArray)
	{
		// Replaces all avi entries: with three entries held and a two-element array passed, two
		// entries remain, in array order.
		_aviList.clear() ;
		for (int i= 0 ; i < vAviArray.length ; i++) {
			_aviList.add(vAviArray[i]) ;
		}
	}
	
	public void setChart(int index, ChartReportChartComplexType vChart)
	throws IndexOutOfBoundsException
	{
		// Replaces the chart at index without changing the chart count.
		if ((index < 0) || (index > _chartList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_chartList.set(index, vChart) ;
	}
	
	public void setChart(ChartReportChartComplexType[] vChartArray)
	{
		// Replaces the whole chart list with the array contents in array order.
		_chartList.clear() ;
		for (int i= 0 ; i < vChartArray.length ; i++) {
			_chartList.add(vChartArray[i]) ;
		}
	}
	
	public void setDefineLocal(int index, ReportValueComplexType vDefineLocal)
	throws IndexOutOfBoundsException
	{
		// Replaces the define-local value at index.
		if ((index < 0) || (index > _defineLocalList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_defineLocalList.set(index, vDefineLocal) ;
	}
	
	public void setDefineLocal(ReportValueComplexType[] vDefineLocalArray)
	{
		// Replaces all define-local values; a null array empties the list before throwing.
		_defineLocalList.clear() ;
		for (int i= 0 ; i < vDefineLocalArray.length ; i++) {
			_defineLocalList.add(vDefineLocalArray[i]) ;
		}
	}
	
	public void setDisplayChart(int index, ReportDisplayChartComplexType vDisplayChart)
	throws IndexOutOfBoundsException
	{
		// Replaces the display chart at index.
		if ((index < 0) || (index > _displayChartList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_displayChartList.set(index, vDisplayChart) ;
	}
	
	public void setDisplayChart(ReportDisplayChartComplexType[] vDisplayChartArray)
	{
		// Replaces all display charts with the array contents.
		_displayChartList.clear() ;
		for (int i= 0 ; i < vDisplayChartArray.length ; i++) {
			_displayChartList.add(vDisplayChartArray[i]) ;
		}
	}
	
	public void setEnsembleThresholdsTable(int index, ReportEnsembleThresholdsTableInstanceComplexType vEnsembleThresholdsTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the ensemble thresholds table at index.
		if ((index < 0) || (index > _ensembleThresholdsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_ensembleThresholdsTableList.set(index, vEnsembleThresholdsTable) ;
	}
	
	public void setEnsembleThresholdsTable(ReportEnsembleThresholdsTableInstanceComplexType[] vEnsembleThresholdsTableArray)
	{
		// Replaces all ensemble thresholds tables.
		_ensembleThresholdsTableList.clear() ;
		for (int i= 0 ; i < vEnsembleThresholdsTableArray.length ; i++) {
			_ensembleThresholdsTableList.add(vEnsembleThresholdsTableArray[i]) ;
		}
	}
	
	public void setFileResource(int index, ReportValueComplexType vFileResource)
	throws IndexOutOfBoundsException
	{
		// Replaces the file resource at index.
		if ((index < 0) || (index > _fileResourceList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_fileResourceList.set(index, vFileResource) ;
	}
	
	public void setFileResource(ReportValueComplexType[] vFileResourceArray)
	{
		// Replaces all file resources; later changes to the array do not reach the list.
		_fileResourceList.clear() ;
		for (int i= 0 ; i < vFileResourceArray.length ; i++) {
			_fileResourceList.add(vFileResourceArray[i]) ;
		}
	}
	
	public void setFlagCountsTable(int index, ReportFlagCountsTableInstanceComplexType vFlagCountsTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the flag counts table at index.
		if ((index < 0) || (index > _flagCountsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_flagCountsTableList.set(index, vFlagCountsTable) ;
	}
	
	public void setFlagCountsTable(ReportFlagCountsTableInstanceComplexType[] vFlagCountsTableArray)
	{
		// Replaces all flag counts tables.
		_flagCountsTableList.clear() ;
		for (int i= 0 ; i < vFlagCountsTableArray.length ; i++) {
			_flagCountsTableList.add(vFlagCountsTableArray[i]) ;
		}
	}
	
	public void setFlagSourceCountsTable(int index, ReportFlagSourceCountsTableInstanceComplexType vFlagSourceCountsTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the flag source counts table at index.
		if ((index < 0) || (index > _flagSourceCountsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_flagSourceCountsTableList.set(index, vFlagSourceCountsTable) ;
	}
	
	public void setFlagSourceCountsTable(ReportFlagSourceCountsTableInstanceComplexType[] vFlagSourceCountsTableArray)
	{
		// Replaces all flag source counts tables.
		_flagSourceCountsTableList.clear() ;
		for (int i= 0 ; i < vFlagSourceCountsTableArray.length ; i++) {
			_flagSourceCountsTableList.add(vFlagSourceCountsTableArray[i]) ;
		}
	}
	
	public void setFloodScenarioXml(FloodScenarioXmlComplexType vFloodScenarioXml)
	{
		// Stores the reference as given; passing null unsets the element, since there is no
		// separate presence flag.
		this._floodScenarioXml= vFloodScenarioXml ;
	}
	
	public void setForecastModelResultsXml(HyFSModelReportComplexType vForecastModelResultsXml)
	{
		// Stores the reference as given; null unsets it.
		this._forecastModelResultsXml= vForecastModelResultsXml ;
	}
	
	public void setForecastPerformanceTable(int index, ReportForecastPerformanceTableComplexType vForecastPerformanceTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the forecast performance table at index.
		if ((index < 0) || (index > _forecastPerformanceTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_forecastPerformanceTableList.set(index, vForecastPerformanceTable) ;
	}
	
	public void setForecastPerformanceTable(ReportForecastPerformanceTableComplexType[] vForecastPerformanceTableArray)
	{
		// Replaces all forecast performance tables.
		_forecastPerformanceTableList.clear() ;
		for (int i= 0 ; i < vForecastPerformanceTableArray.length ; i++) {
			_forecastPerformanceTableList.add(vForecastPerformanceTableArray[i]) ;
		}
	}
	
	public void setForecastStatisticsTable(int index, ReportForecastStatisticsTableComplexType vForecastStatisticsTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the forecast statistics table at index.
		if ((index < 0) || (index > _forecastStatisticsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_forecastStatisticsTableList.set(index, vForecastStatisticsTable) ;
	}
	
	public void setForecastStatisticsTable(ReportForecastStatisticsTableComplexType[] vForecastStatisticsTableArray)
	{
		// Replaces all forecast statistics tables.
		_forecastStatisticsTableList.clear() ;
		for (int i= 0 ; i < vForecastStatisticsTableArray.length ; i++) {
			_forecastStatisticsTableList.add(vForecastStatisticsTableArray[i]) ;
		}
	}
	
	public void setForecastThresholdCrossingXml(ForecastThresholdCrossingXmlComplexType vForecastThresholdCrossingXml)
	{
		// Stores the reference as given; null unsets it.
		this._forecastThresholdCrossingXml= vForecastThresholdCrossingXml ;
	}
	
	public void setHtmlTable(int index, ReportTableInstanceComplexType vHtmlTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the html table at index.
		if ((index < 0) || (index > _htmlTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_htmlTableList.set(index, vHtmlTable) ;
	}
	
	public void setHtmlTable(ReportTableInstanceComplexType[] vHtmlTableArray)
	{
		// Replaces all html tables.
		_htmlTableList.clear() ;
		for (int i= 0 ; i < vHtmlTableArray.length ; i++) {
			_htmlTableList.add(vHtmlTableArray[i]) ;
		}
	}
	
	public void setHwLwHtmlTable(int index, ReportHwLwTableInstanceComplexType vHwLwHtmlTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the high-water/low-water table at index.
		if ((index < 0) || (index > _hwLwHtmlTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_hwLwHtmlTableList.set(index, vHwLwHtmlTable) ;
	}
	
	public void setHwLwHtmlTable(ReportHwLwTableInstanceComplexType[] vHwLwHtmlTableArray)
	{
		// Replaces all high-water/low-water tables.
		_hwLwHtmlTableList.clear() ;
		for (int i= 0 ; i < vHwLwHtmlTableArray.length ; i++) {
			_hwLwHtmlTableList.add(vHwLwHtmlTableArray[i]) ;
		}
	}
	
	public void setInputVariable(int index, VariableComplexType vInputVariable)
	throws IndexOutOfBoundsException
	{
		// Replaces the input variable at index; the variable's position and the count stay the
		// same.
		if ((index < 0) || (index > _inputVariableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_inputVariableList.set(index, vInputVariable) ;
	}
	
	public void setInputVariable(VariableComplexType[] vInputVariableArray)
	{
		// Replaces all input variables in array order.
		_inputVariableList.clear() ;
		for (int i= 0 ; i < vInputVariableArray.length ; i++) {
			_inputVariableList.add(vInputVariableArray[i]) ;
		}
	}
	
	public void setMaximumStatusTable(int index, ReportTableInstanceComplexType vMaximumStatusTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the maximum status table at index.
		if ((index < 0) || (index > _maximumStatusTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_maximumStatusTableList.set(index, vMaximumStatusTable) ;
	}
	
	public void setMaximumStatusTable(ReportTableInstanceComplexType[] vMaximumStatusTableArray)
	{
		// Replaces all maximum status tables.
		_maximumStatusTableList.clear() ;
		for (int i= 0 ; i < vMaximumStatusTableArray.length ; i++) {
			_maximumStatusTableList.add(vMaximumStatusTableArray[i]) ;
		}
	}
	
	public void setMergedPrecipitationTable(int index, ReportTableInstanceComplexType vMergedPrecipitationTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the merged precipitation table at index.
		if ((index < 0) || (index > _mergedPrecipitationTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_mergedPrecipitationTableList.set(index, vMergedPrecipitationTable) ;
	}
	
	public void setMergedPrecipitationTable(ReportTableInstanceComplexType[] vMergedPrecipitationTableArray)
	{
		// Replaces all merged precipitation tables.
		_mergedPrecipitationTableList.clear() ;
		for (int i= 0 ; i < vMergedPrecipitationTableArray.length ; i++) {
			_mergedPrecipitationTableList.add(vMergedPrecipitationTableArray[i]) ;
		}
	}
	
	public void setModifierSummariesTable(int index, ReportModifierSummariesTableComplexType vModifierSummariesTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the modifier summaries table at index.
		if ((index < 0) || (index > _modifierSummariesTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_modifierSummariesTableList.set(index, vModifierSummariesTable) ;
	}
	
	public void setModifierSummariesTable(ReportModifierSummariesTableComplexType[] vModifierSummariesTableArray)
	{
		// Replaces all modifier summaries tables.
		_modifierSummariesTableList.clear() ;
		for (int i= 0 ; i < vModifierSummariesTableArray.length ; i++) {
			_modifierSummariesTableList.add(vModifierSummariesTableArray[i]) ;
		}
	}
	
	public void setMp4(int index, AnimationComplexType vMp4)
	throws IndexOutOfBoundsException
	{
		// Replaces the mp4 entry at index.
		if ((index < 0) || (index > _mp4List.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_mp4List.set(index, vMp4) ;
	}
	
	public void setMp4(AnimationComplexType[] vMp4Array)
	{
		// Replaces all mp4 entries.
		_mp4List.clear() ;
		for (int i= 0 ; i < vMp4Array.length ; i++) {
			_mp4List.add(vMp4Array[i]) ;
		}
	}
	
	public void setOmitLocationIdInOutputFileName(boolean vOmitLocationIdInOutputFileName)
	{
		this._omitLocationIdInOutputFileName= vOmitLocationIdInOutputFileName ;
		// Setting always marks presence, so even setOmitLocationIdInOutputFileName(false) makes
		// the has method return true.
		this._has_omitLocationIdInOutputFileName= true ;
	}
	
	public void setOutputFileName(String vOutputFileName)
	{
		// Null unsets the file name; no trimming or checking is done here.
		this._outputFileName= vOutputFileName ;
	}
	
	public void setOutputLineSeparator(LineSeparatorEnumStringType vOutputLineSeparator)
	{
		// Null unsets the separator.
		this._outputLineSeparator= vOutputLineSeparator ;
	}
	
	public void setOutputSubDir(String vOutputSubDir)
	{
		// Null unsets the subdirectory; the string is stored exactly as passed.
		this._outputSubDir= vOutputSubDir ;
	}
	
	public void setRatingCurveChart(int index, RatingCurveChartComplexType vRatingCurveChart)
	throws IndexOutOfBoundsException
	{
		// Replaces the rating curve chart at index.
		if ((index < 0) || (index > _ratingCurveChartList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_ratingCurveChartList.set(index, vRatingCurveChart) ;
	}
	
	public void setRatingCurveChart(RatingCurveChartComplexType[] vRatingCurveChartArray)
	{
		// Replaces all rating curve charts.
		_ratingCurveChartList.clear() ;
		for (int i= 0 ; i < vRatingCurveChartArray.length ; i++) {
			_ratingCurveChartList.add(vRatingCurveChartArray[i]) ;
		}
	}
	
	public void setRatingCurveTable(int index, ReportRatingCurveTableInstanceComplexType vRatingCurveTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the rating curve table at index.
		if ((index < 0) || (index > _ratingCurveTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_ratingCurveTableList.set(index, vRatingCurveTable) ;
	}
	
	public void setRatingCurveTable(ReportRatingCurveTableInstanceComplexType[] vRatingCurveTableArray)
	{
		// Replaces all rating curve tables.
		_ratingCurveTableList.clear() ;
		for (int i= 0 ; i < vRatingCurveTableArray.length ; i++) {
			_ratingCurveTableList.add(vRatingCurveTableArray[i]) ;
		}
	}
	
	public void setReportComplexTypeChoice(int index, ReportComplexTypeChoice vReportComplexTypeChoice)
	throws IndexOutOfBoundsException
	{
		// Replaces an element of the first choice list.
		if ((index < 0) || (index > _reportComplexTypeChoiceList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_reportComplexTypeChoiceList.set(index, vReportComplexTypeChoice) ;
	}
	
	public void setReportComplexTypeChoice(ReportComplexTypeChoice[] vReportComplexTypeChoiceArray)
	{
		// Replaces the whole first choice list; the second and third choice lists are untouched.
		_reportComplexTypeChoiceList.clear() ;
		for (int i= 0 ; i < vReportComplexTypeChoiceArray.length ; i++) {
			_reportComplexTypeChoiceList.add(vReportComplexTypeChoiceArray[i]) ;
		}
	}
	
	public void setReportComplexTypeChoice2(int index, ReportComplexTypeChoice2 vReportComplexTypeChoice2)
	throws IndexOutOfBoundsException
	{
		// Replaces an element of the second choice list.
		if ((index < 0) || (index > _reportComplexTypeChoice2List.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_reportComplexTypeChoice2List.set(index, vReportComplexTypeChoice2) ;
	}
	
	public void setReportComplexTypeChoice2(ReportComplexTypeChoice2[] vReportComplexTypeChoice2Array)
	{
		// Replaces the whole second choice list.
		_reportComplexTypeChoice2List.clear() ;
		for (int i= 0 ; i < vReportComplexTypeChoice2Array.length ; i++) {
			_reportComplexTypeChoice2List.add(vReportComplexTypeChoice2Array[i]) ;
		}
	}
	
	public void setReportComplexTypeChoice3(int index, ReportComplexTypeChoice3 vReportComplexTypeChoice3)
	throws IndexOutOfBoundsException
	{
		// Replaces an element of the third choice list.
		if ((index < 0) || (index > _reportComplexTypeChoice3List.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_reportComplexTypeChoice3List.set(index, vReportComplexTypeChoice3) ;
	}
	
	public void setReportComplexTypeChoice3(ReportComplexTypeChoice3[] vReportComplexTypeChoice3Array)
	{
		// Replaces the whole third choice list.
		_reportComplexTypeChoice3List.clear() ;
		for (int i= 0 ; i < vReportComplexTypeChoice3Array.length ; i++) {
			_reportComplexTypeChoice3List.add(vReportComplexTypeChoice3Array[i]) ;
		}
	}
	
	public void setRowPerEventTimeHtmlTable(int index, RowPerEventTimeHtmlTableInstanceComplexType vRowPerEventTimeHtmlTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the row-per-event-time table at index.
		if ((index < 0) || (index > _rowPerEventTimeHtmlTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_rowPerEventTimeHtmlTableList.set(index, vRowPerEventTimeHtmlTable) ;
	}
	
	public void setRowPerEventTimeHtmlTable(RowPerEventTimeHtmlTableInstanceComplexType[] vRowPerEventTimeHtmlTableArray)
	{
		// Replaces all row-per-event-time tables.
		_rowPerEventTimeHtmlTableList.clear() ;
		for (int i= 0 ; i < vRowPerEventTimeHtmlTableArray.length ; i++) {
			_rowPerEventTimeHtmlTableList.add(vRowPerEventTimeHtmlTableArray[i]) ;
		}
	}
	
	public void setRowPerLocationCsvTableGroup(int index, RowPerLocationCsvTableGroup vRowPerLocationCsvTableGroup)
	throws IndexOutOfBoundsException
	{
		// Replaces the csv table group at index.
		if ((index < 0) || (index > _rowPerLocationCsvTableGroupList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_rowPerLocationCsvTableGroupList.set(index, vRowPerLocationCsvTableGroup) ;
	}
	
	public void setRowPerLocationCsvTableGroup(RowPerLocationCsvTableGroup[] vRowPerLocationCsvTableGroupArray)
	{
		// Replaces all csv table groups.
		_rowPerLocationCsvTableGroupList.clear() ;
		for (int i= 0 ; i < vRowPerLocationCsvTableGroupArray.length ; i++) {
			_rowPerLocationCsvTableGroupList.add(vRowPerLocationCsvTableGroupArray[i]) ;
		}
	}
	
	public void setRowPerLocationHtmlTableGroup(int index, RowPerLocationHtmlTableGroup vRowPerLocationHtmlTableGroup)
	throws IndexOutOfBoundsException
	{
		// Replaces the html table group at index.
		if ((index < 0) || (index > _rowPerLocationHtmlTableGroupList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_rowPerLocationHtmlTableGroupList.set(index, vRowPerLocationHtmlTableGroup) ;
	}
	
	public void setRowPerLocationHtmlTableGroup(RowPerLocationHtmlTableGroup[] vRowPerLocationHtmlTableGroupArray)
	{
		// Replaces all html table groups.
		_rowPerLocationHtmlTableGroupList.clear() ;
		for (int i= 0 ; i < vRowPerLocationHtmlTableGroupArray.length ; i++) {
			_rowPerLocationHtmlTableGroupList.add(vRowPerLocationHtmlTableGroupArray[i]) ;
		}
	}
	
	public void setSameAxesScale(boolean vSameAxesScale)
	{
		this._sameAxesScale= vSameAxesScale ;
		// Marks presence together with the value, so hasSameAxesScale is true afterwards for
		// either value.
		this._has_sameAxesScale= true ;
	}
	
	public void setSchematicStatusDisplayPanelAnimatedGif(int index, SchematicStatusDisplayPanelAnimationComplexType vSchematicStatusDisplayPanelAnimatedGif)
	throws IndexOutOfBoundsException
	{
		// Replaces the schematic animated gif at index.
		if ((index < 0) || (index > _schematicStatusDisplayPanelAnimatedGifList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_schematicStatusDisplayPanelAnimatedGifList.set(index, vSchematicStatusDisplayPanelAnimatedGif) ;
	}
	
	public void setSchematicStatusDisplayPanelAnimatedGif(SchematicStatusDisplayPanelAnimationComplexType[] vSchematicStatusDisplayPanelAnimatedGifArray)
	{
		// Replaces all schematic animated gifs.
		_schematicStatusDisplayPanelAnimatedGifList.clear() ;
		for (int i= 0 ; i < vSchematicStatusDisplayPanelAnimatedGifArray.length ; i++) {
			_schematicStatusDisplayPanelAnimatedGifList.add(vSchematicStatusDisplayPanelAnimatedGifArray[i]) ;
		}
	}
	
	public void setSchematicStatusDisplayPanelAvi(int index, SchematicStatusDisplayPanelAnimationComplexType vSchematicStatusDisplayPanelAvi)
	throws IndexOutOfBoundsException
	{
		// Replaces the schematic avi at index.
		if ((index < 0) || (index > _schematicStatusDisplayPanelAviList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_schematicStatusDisplayPanelAviList.set(index, vSchematicStatusDisplayPanelAvi) ;
	}
	
	public void setSchematicStatusDisplayPanelAvi(SchematicStatusDisplayPanelAnimationComplexType[] vSchematicStatusDisplayPanelAviArray)
	{
		// Replaces all schematic avis.
		_schematicStatusDisplayPanelAviList.clear() ;
		for (int i= 0 ; i < vSchematicStatusDisplayPanelAviArray.length ; i++) {
			_schematicStatusDisplayPanelAviList.add(vSchematicStatusDisplayPanelAviArray[i]) ;
		}
	}
	
	public void setSchematicStatusDisplayPanelSnapshotsPng(int index, SchematicStatusDisplayPanelSnapshotsComplexType vSchematicStatusDisplayPanelSnapshotsPng)
	throws IndexOutOfBoundsException
	{
		// Replaces the png snapshot entry at index.
		if ((index < 0) || (index > _schematicStatusDisplayPanelSnapshotsPngList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_schematicStatusDisplayPanelSnapshotsPngList.set(index, vSchematicStatusDisplayPanelSnapshotsPng) ;
	}
	
	public void setSchematicStatusDisplayPanelSnapshotsPng(SchematicStatusDisplayPanelSnapshotsComplexType[] vSchematicStatusDisplayPanelSnapshotsPngArray)
	{
		// Replaces all png snapshot entries; the svg list is unchanged.
		_schematicStatusDisplayPanelSnapshotsPngList.clear() ;
		for (int i= 0 ; i < vSchematicStatusDisplayPanelSnapshotsPngArray.length ; i++) {
			_schematicStatusDisplayPanelSnapshotsPngList.add(vSchematicStatusDisplayPanelSnapshotsPngArray[i]) ;
		}
	}
	
	public void setSchematicStatusDisplayPanelSnapshotsSvg(int index, SchematicStatusDisplayPanelSnapshotsComplexType vSchematicStatusDisplayPanelSnapshotsSvg)
	throws IndexOutOfBoundsException
	{
		// Replaces the svg snapshot entry at index.
		if ((index < 0) || (index > _schematicStatusDisplayPanelSnapshotsSvgList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_schematicStatusDisplayPanelSnapshotsSvgList.set(index, vSchematicStatusDisplayPanelSnapshotsSvg) ;
	}
	
	public void setSchematicStatusDisplayPanelSnapshotsSvg(SchematicStatusDisplayPanelSnapshotsComplexType[] vSchematicStatusDisplayPanelSnapshotsSvgArray)
	{
		// Replaces all svg snapshot entries.
		_schematicStatusDisplayPanelSnapshotsSvgList.clear() ;
		for (int i= 0 ; i < vSchematicStatusDisplayPanelSnapshotsSvgArray.length ; i++) {
			_schematicStatusDisplayPanelSnapshotsSvgList.add(vSchematicStatusDisplayPanelSnapshotsSvgArray[i]) ;
		}
	}
	
	public void setScrubFolder(boolean vScrubFolder)
	{
		this._scrubFolder= vScrubFolder ;
		// Marks presence together with the value.
		this._has_scrubFolder= true ;
	}
	
	public void setSingleLocation(boolean vSingleLocation)
	{
		this._singleLocation= vSingleLocation ;
		// Marks presence together with the value.
		this._has_singleLocation= true ;
	}
	
	public void setSpatialPlotSnapshots(int index, SpatialPlotSnapshotsComplexType vSpatialPlotSnapshots)
	throws IndexOutOfBoundsException
	{
		// Replaces the spatial plot snapshots entry at index.
		if ((index < 0) || (index > _spatialPlotSnapshotsList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_spatialPlotSnapshotsList.set(index, vSpatialPlotSnapshots) ;
	}
	
	public void setSpatialPlotSnapshots(SpatialPlotSnapshotsComplexType[] vSpatialPlotSnapshotsArray)
	{
		// Replaces all spatial plot snapshots entries.
		_spatialPlotSnapshotsList.clear() ;
		for (int i= 0 ; i < vSpatialPlotSnapshotsArray.length ; i++) {
			_spatialPlotSnapshotsList.add(vSpatialPlotSnapshotsArray[i]) ;
		}
	}
	
	public void setStatus(int index, ReportQueryListInstanceComplexType vStatus)
	throws IndexOutOfBoundsException
	{
		// Replaces the status entry at index.
		if ((index < 0) || (index > _statusList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_statusList.set(index, vStatus) ;
	}
	
	public void setStatus(ReportQueryListInstanceComplexType[] vStatusArray)
	{
		// Replaces all status entries.
		_statusList.clear() ;
		for (int i= 0 ; i < vStatusArray.length ; i++) {
			_statusList.add(vStatusArray[i]) ;
		}
	}
	
	public void setStatusShapeFile(int index, StatusShapeFileComplexType vStatusShapeFile)
	throws IndexOutOfBoundsException
	{
		// Replaces the status shape file entry at index.
		if ((index < 0) || (index > _statusShapeFileList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_statusShapeFileList.set(index, vStatusShapeFile) ;
	}
	
	public void setStatusShapeFile(StatusShapeFileComplexType[] vStatusShapeFileArray)
	{
		// Replaces all status shape file entries.
		_statusShapeFileList.clear() ;
		for (int i= 0 ; i < vStatusShapeFileArray.length ; i++) {
			_statusShapeFileList.add(vStatusShapeFileArray[i]) ;
		}
	}
	
	public void setSummary(int index, ReportSummaryInstanceComplexType vSummary)
	throws IndexOutOfBoundsException
	{
		// Replaces the summary at index.
		if ((index < 0) || (index > _summaryList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_summaryList.set(index, vSummary) ;
	}
	
	public void setSummary(ReportSummaryInstanceComplexType[] vSummaryArray)
	{
		// Replaces all summaries.
		_summaryList.clear() ;
		for (int i= 0 ; i < vSummaryArray.length ; i++) {
			_summaryList.add(vSummaryArray[i]) ;
		}
	}
	
	public void setSystemStatusTable(int index, SystemTableQueryInstanceComplexType vSystemStatusTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the system status table at index.
		if ((index < 0) || (index > _systemStatusTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_systemStatusTableList.set(index, vSystemStatusTable) ;
	}
	
	public void setSystemStatusTable(SystemTableQueryInstanceComplexType[] vSystemStatusTableArray)
	{
		// Replaces all system status tables.
		_systemStatusTableList.clear() ;
		for (int i= 0 ; i < vSystemStatusTableArray.length ; i++) {
			_systemStatusTableList.add(vSystemStatusTableArray[i]) ;
		}
	}
	
	public void setTable(int index, ReportTableInstanceComplexType vTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the plain table at index.
		if ((index < 0) || (index > _tableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_tableList.set(index, vTable) ;
	}
	
	public void setTable(ReportTableInstanceComplexType[] vTableArray)
	{
		// Replaces all plain tables.
		_tableList.clear() ;
		for (int i= 0 ; i < vTableArray.length ; i++) {
			_tableList.add(vTableArray[i]) ;
		}
	}
	
	public void setTemplate(String vTemplate)
	{
		// Null unsets the template; the string is stored as passed.
		this._template= vTemplate ;
	}
	
	public void setThresholdCrossingCountsTable(int index, ReportTableInstanceComplexType vThresholdCrossingCountsTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the threshold crossing counts table at index.
		if ((index < 0) || (index > _thresholdCrossingCountsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_thresholdCrossingCountsTableList.set(index, vThresholdCrossingCountsTable) ;
	}
	
	public void setThresholdCrossingCountsTable(ReportTableInstanceComplexType[] vThresholdCrossingCountsTableArray)
	{
		// Replaces all threshold crossing counts tables.
		_thresholdCrossingCountsTableList.clear() ;
		for (int i= 0 ; i < vThresholdCrossingCountsTableArray.length ; i++) {
			_thresholdCrossingCountsTableList.add(vThresholdCrossingCountsTableArray[i]) ;
		}
	}
	
	public void setThresholdLabelTable(int index, ThresholdLabelTableComplexType vThresholdLabelTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the threshold label table at index.
		if ((index < 0) || (index > _thresholdLabelTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_thresholdLabelTableList.set(index, vThresholdLabelTable) ;
	}
	
	public void setThresholdLabelTable(ThresholdLabelTableComplexType[] vThresholdLabelTableArray)
	{
		// Replaces all threshold label tables.
		_thresholdLabelTableList.clear() ;
		for (int i= 0 ; i < vThresholdLabelTableArray.length ; i++) {
			_thresholdLabelTableList.add(vThresholdLabelTableArray[i]) ;
		}
	}
	
	public void setThresholdsCrossingsTable(int index, ReportTableInstanceComplexType vThresholdsCrossingsTable)
	throws IndexOutOfBoundsException
	{
		// Replaces the thresholds crossings table at index.
		if ((index < 0) || (index > _thresholdsCrossingsTableList.size())) {
			throw new IndexOutOfBoundsException() ;
		}
		_thresholdsCrossingsTableList.set(index, vThresholdsCrossingsTable) ;
	}
	
	public void setThresholdsCrossingsTable(ReportTableInstanceComplexType[] vThresholdsCrossingsTableArray)
	{
		// Replaces all thresholds crossings tables; a null array leaves this list empty and throws
		// NullPointerException.
		_thresholdsCrossingsTableList.clear() ;
		for (int i= 0 ; i < vThresholdsCrossingsTableArray.length ; i++) {
			_thresholdsCrossingsTableList.add(vThresholdsCrossingsTableArray[i]) ;
		}
	}
	
	public static ReportComplexType unmarshalReportComplexType(Reader reader)
	throws MarshalException, ValidationException
	{
		// Asks Castor for an instance of exactly this class, so the cast matches what is
		// requested; each call builds a new object, and failures reach the caller as the declared
		// checked exceptions.
		return (ReportComplexType) Unmarshaller.unmarshal(ReportComplexType.class, reader) ;
	}
	
	public void validate()
	throws ValidationException
	{
		// A new Validator is made on every call, so no validation state carries over between
		// calls; isValid relies on this method throwing ValidationException to report false.
		Validator validator= new Validator() ;
		validator.validate(this) ;
	}

}
