/*
 * Builds an HTML report fragment of precipitation tables: an outer one-row table holds one inner
 * table per configured sub-table, and each inner table has two spanning header rows, a
 * column-header row, a unit row and one row per time series. createFromCastor copies layout
 * settings into static fields that singleTable and the header-row helpers then read, so it must
 * run for a table's settings before that table is rendered, and all instances share these statics.
 * Each data cell holds either a sum of values over a window relative to time0, read from the
 * historical or the forecast part of the series, or a single value. Values are formatted to one
 * decimal, or shown as "-" when there is no value.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.DataColumnChoice;
import nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class ReportMergedPrecipitationTable 
{
	private final TimeSeriesView timeSeriesView;
	private final Locale locale;
	/**
	 * Static layout state: one copy is shared by every instance, and each createFromCastor call
	 * replaces the settings that its config supplies.
	 */
	private static String headerRow1Text;
	private static String headerRow2Text;
	private static int dataColumns;
	private static boolean suppressNameColumn;
	private static String tableStyle;
	private static int dataColumnWidth;
	private static int nameColumnWidth;
	private static String nameColumnText;
	private static String historicalSerieName = null;
	private static String forecastSerieName = null;
	private static String smdSerieName = null;
	
	private  String	cellFormat			 = "_thresholds";
	private  String tableStart       	 = "<table";
	private  String tableEnd         	 = "</table>\n";
	private  String rowStart         	 = "<tr>";
	private  String rowEnd           	 = "</tr>\n";
	private  String topRowStart          = "<th";
	private  String topRowEnd            = "</th>";
	private  String columnStart      	 = "<td ";
	private  String columnStartNoSpace   = "<td";
	private  String columnEnd        	 = "</td>";
	private  String leftColumnStart      = "<td ";
	private  String leftColumnEnd        = "</td>";
	private  String columnStart2         = "<td>";
	/**
	 * Text shown in a data cell whose value is NaN, including windows that yield no value.
	 */
	private  String noDataString         = "-";
	
	/**
	 * The locale only supplies the decimal symbols for value formatting, e.g. a comma separator
	 * giving "12,3".
	 */
	public ReportMergedPrecipitationTable (TimeSeriesView timeSeriesView, Locale locale)
	{
		this.timeSeriesView = timeSeriesView;
		this.locale = locale;
	}
	
	/**
	 * Copies the layout settings from config into the static fields and returns a new type holding
	 * the headers, columns, style and widths. A null config throws IllegalArgumentException. Any
	 * setting that config leaves out keeps its value from an earlier call, except nameColumnText,
	 * which falls back to "Time (hours)", and suppressNameColumn, which falls back to false.
	 */
	public static ReportMergedPrecipitationTableComplexType createFromCastor(ReportMergedPrecipitationTableComplexType config,
																			ReportTableInstanceComplexType mergedPrecipitationTable)
																			throws IllegalArgumentException
	{
		//declare ReportMergedPrecipitationTableComplexType variable and assign an instance of it
		ReportMergedPrecipitationTableComplexType reportMergedPrecipitationTableComplexType =  new
		ReportMergedPrecipitationTableComplexType();
		
		if(config == null)
		{
			throw new IllegalArgumentException("No valid Configuration");
		}
		if(config.getHeaderRow1Text() != null)
		{
			headerRow1Text = config.getHeaderRow1Text();
			reportMergedPrecipitationTableComplexType.setHeaderRow1Text(headerRow1Text);
		}
		if(config.getHeaderRow2Text() != null)
		{
			headerRow2Text = config.getHeaderRow2Text();
			reportMergedPrecipitationTableComplexType.setHeaderRow2Text(headerRow2Text);
		}
		// When config lists columns, the static count and the column array on the returned type
		// come from the same config, which singleTable relies on when it indexes
		// getDataColumns(i).
		if(config.getDataColumnsCount()!=0)
		{
			dataColumns = config.getDataColumnsCount();
			
			int n = config.getDataColumnsCount();
			for (int i=0; i<n ; i++)
			{
				//set object type ReportMergedPrecipitationTableDataColumnComplexType from config data columns
				reportMergedPrecipitationTableComplexType.setDataColumns(config.getDataColumns());
			}
		}
		if (config.getTableStyle() != null)
		{
			tableStyle = config.getTableStyle().toString();
			reportMergedPrecipitationTableComplexType.setTableStyle(config.getTableStyle());
		}
		
		if (config.hasDataColumnWidth())
		{
				dataColumnWidth = config.getDataColumnWidth();

				reportMergedPrecipitationTableComplexType.setDataColumnWidth(dataColumnWidth);
		}
		if (config.hasNameColumnWidth())
		{
				nameColumnWidth = config.getNameColumnWidth();

				reportMergedPrecipitationTableComplexType.setNameColumnWidth(nameColumnWidth);
		}
		if (config.hasSuppressNameColumn())
		{
				suppressNameColumn = config.getSuppressNameColumn();
		}
		else
			suppressNameColumn = false;
		if  (config.getNameColumnText() != null)
		{
			nameColumnText = config.getNameColumnText();
		}
		else
			nameColumnText = "Time (hours)";
		
		return reportMergedPrecipitationTableComplexType;
	}
	
    /**
     * Renders every sub-table as a cell of one outer row and returns the HTML. The first
     * createFromCastor call checks config and fills the statics; each sub-table then reloads them
     * from the format named by its formatId, so settings that a format leaves out fall back to
     * config's, except nameColumnText and suppressNameColumn, which are reset. An item that is not
     * a table throws WorkflowPluginException, and a formatId missing from the map reaches
     * createFromCastor as null and throws IllegalArgumentException.
     */
    public String createMergedPrecipitationTable(ReportTableInstanceComplexType mergedPrecipitationTable,
												 ReportMergedPrecipitationTableComplexType config,
												 Map mergedPrecipitationTableFormats,
												 ReportController.ReportSettings settings,
												 LocationSets locationSets,
												 String locationSetId,
												 boolean sendToLocalFileSystemOnly,
												 ZipOutputStream zipOutputStream,
												 String relativeOutputDir)
												 throws WorkflowPluginException 
	{
		StringBuffer mainStrBuffer = new StringBuffer ();
		StringBuffer strBuffer =  new StringBuffer ();
		ReportMergedPrecipitationTableComplexType tableSettings;

		//retrieve the table settings from config
		createFromCastor(config,mergedPrecipitationTable);
	    
	    //get the correct locationSets
	    locationSets.get(locationSetId);
		
		ReportTableInstanceComplexTypeChoice[] reportTableChoices  = mergedPrecipitationTable.getReportTableInstanceComplexTypeChoice();
		
		// The outer wrapper is one row whose cells each hold a complete inner table.
		mainStrBuffer.append("<table border=0>").append(rowStart);
		int n = reportTableChoices.length;
		for (int i=0; i<n; i++)
		{
			ReportTableInstanceComplexTypeChoiceItem item = reportTableChoices[i].getReportTableInstanceComplexTypeChoiceItem();
			if (item.getTable() == null)
			{
				throw new WorkflowPluginException("not implemented");
			}
			ReportTableInstanceComplexType table = item.getTable();
			tableSettings = createFromCastor(getTableSettings(table.getFormatId(), mergedPrecipitationTableFormats), table);
			
			TimeSeriesArrays timeSeriesArrays = getInSeries(item,settings);  
			mainStrBuffer.append(columnStart2);
			strBuffer = singleTable( timeSeriesArrays,
					tableSettings, settings);
			mainStrBuffer.append(strBuffer);
			mainStrBuffer.append(columnEnd);
		}
		
		mainStrBuffer.append(rowEnd);
		mainStrBuffer.append(tableEnd);
		
	return mainStrBuffer.toString();
	}
	
	    /**
	     * The cast expects every map value to be a ReportMergedPrecipitationTableComplexType; any
	     * other type throws ClassCastException.
	     */
	    private ReportMergedPrecipitationTableComplexType getTableSettings (String key, Map mergedPrecipitationTableFormats)
{
    return (ReportMergedPrecipitationTableComplexType)mergedPrecipitationTableFormats.get(key);
} 
    
	/**
	 * Renders one inner table: two spanning header rows, a row of column headers, a row of units,
	 * then one value row per series. config supplies the data columns, while counts, widths, texts
	 * and style come from the statics; with three data columns and the name column shown, each row
	 * has four cells, the first holding the location name.
	 */
	private StringBuffer singleTable (TimeSeriesArrays timeSeriesArrays,
									ReportMergedPrecipitationTableComplexType config,
									ReportController.ReportSettings settings)
									throws WorkflowPluginException 
	{
		StringBuffer singleTable = new StringBuffer();
		StringBuffer firstHeaderRow;
		StringBuffer secondHeaderRow;
		DecimalFormat format;
		// The pattern "#.#" keeps at most one decimal and drops a trailing zero: 12.34 gives
		// "12.3" and 5.0 gives "5".
		format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(locale));
		singleTable.append(tableStart).append(" id="+tableStyle).append( '>' ).append('\n');
		firstHeaderRow = addFirstHeaderRow(suppressNameColumn);
		singleTable.append(firstHeaderRow);
		secondHeaderRow = addSecondHeaderRow(suppressNameColumn);
		singleTable.append(secondHeaderRow);
		// nameColumn is the offset of the first data column: 1 when the name column is shown, 0
		// when it is suppressed.
		int nameColumn = 0;
		int totalCols = dataColumns;
		if (!suppressNameColumn)
			nameColumn=1;
		totalCols = dataColumns + nameColumn;
		String [] mergedColumnHeaders = new String[totalCols];
		String [] mergedColumnUnits   = new String[totalCols];
		
		if (!suppressNameColumn)
		{
			mergedColumnHeaders [0] = nameColumnText;
			mergedColumnUnits [0] = "&nbsp;";
		}
		
		int n = dataColumns;
		
		for (int i=0;i<n;i++)
		{
			mergedColumnHeaders[i+nameColumn] = config.getDataColumns(i).getColumnHeader();
			mergedColumnUnits[i+nameColumn] = config.getDataColumns(i).getUnitHeader();
		}
		
		singleTable.append(rowStart);
		int n1 = mergedColumnHeaders.length;
		for (int i=0; i<n1; i++)
		{
			StringBuffer tempBuffer = new StringBuffer ();
			
			// Only the name column uses nameColumnWidth; data columns use dataColumnWidth, and a
			// width of 0 leaves out the attribute.
			if (i==0 && !suppressNameColumn)
				addTableDefinition (mergedColumnHeaders[i], 0, 0, nameColumnWidth, tempBuffer,false);
			else
				addTableDefinition (mergedColumnHeaders[i], 0, 0, dataColumnWidth, tempBuffer,false);
			singleTable.append(tempBuffer);
		}
		singleTable.append(rowEnd);
		
		//add units
		singleTable.append(rowStart);
		int n2 = mergedColumnUnits.length;
		for (int i=0; i<n2; i++)
		{
			StringBuffer tempBuffer = new StringBuffer ();
			if (i==0 && !suppressNameColumn)
				addTableDefinition (mergedColumnUnits[i], 0, 0, nameColumnWidth, tempBuffer,false);
			else
				addTableDefinition (mergedColumnUnits[i], 0, 0, dataColumnWidth, tempBuffer,false);
			singleTable.append(tempBuffer);
		}	
		singleTable.append(rowEnd);
		
		// Reused for every series, and each row writes all of its cells, so no value carries over
		// between rows.
		String [] locationsValueRow = new String [totalCols];
		
			int n3 = timeSeriesArrays.size();
			for (int i=0; i<n3; i++) 
			{
				TimeSeriesArray timeSeriesFloatArray = timeSeriesArrays.get(i);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesFloatArray.getHeader();
				TimeStep timeStep = timeSeriesFloatArray.getTimeStep();
				long startTime = timeSeriesFloatArray.getStartTime();
				long endTime = timeSeriesFloatArray. getEndTime();
				// The series is split at time0: windows ending at or before time0 read the
				// historical part, and windows starting at or after it read the forecast part.
				Period historicalPeriod = new Period(startTime, settings.getTime0());
				Period forecastPeriod = new Period (settings.getTime0(),endTime);
				TimeSeriesArray historicalTimeSeriesFloatArray = timeSeriesFloatArray.subArray(historicalPeriod);
				TimeSeriesArray forecastTimeSeriesFloatArray = timeSeriesFloatArray.subArray(forecastPeriod);
				if (!suppressNameColumn)
					locationsValueRow[0]=header.getLocationName();
				
				int m = dataColumns;
				for (int j=0; j<m ; j++)
				{
					float value = Float.NaN;					
					DataColumnChoice dataColumnChoice = config.getDataColumns(j).getDataColumnChoice();
					if (dataColumnChoice == null)
					{
						String error = "mergedPrecipitationTable: dataColumns must contain relativeViewPeriod or singleValue !";
						throw new WorkflowPluginException(error);
					}
					else if (dataColumnChoice.getRelativeViewPeriod() != null)//Merged Precipitation = subarray.value.accumulate
					{
						int start = dataColumnChoice.getRelativeViewPeriod().getStart();
						int end = dataColumnChoice.getRelativeViewPeriod().getEnd();
						TimeUnitEnumStringType timeUnit = dataColumnChoice.getRelativeViewPeriod().getUnit();
						long timeUnitMultiplier = getTimeUnitMultiplier(timeUnit);
						long valuesPeriodStart = 0L;
						long valuesPeriodEnd = 0L;
						// Bounds are time0 plus offsets in milliseconds: start -24, end 0, unit
						// HOUR gives a multiplier of 3,600,000, so the window runs from time0 -
						// 86,400,000 to time0 and the historical branch sums it. The int offset is
						// multiplied as a long.
						valuesPeriodStart= settings.getTime0()+start * timeUnitMultiplier;
						valuesPeriodEnd  = settings.getTime0() + end * timeUnitMultiplier;
						// A window that crosses time0 (start < 0 < end), or start 0 with end 0,
						// matches neither branch and leaves value NaN, which shows noDataString.
						if (end <= 0 && start < 0)
						{
							TimeSeriesArray timeSeriesPeriod = historicalTimeSeriesFloatArray;
							// The sum begins at timeStep.nextTime of the window start, not at the
							// start itself.
							value = calculateMergedPrecipitation(timeSeriesPeriod,timeStep.nextTime(valuesPeriodStart),valuesPeriodEnd);
						} 
						else
						if (start >= 0 && end > 0)
						{
							TimeSeriesArray timeSeriesPeriod = forecastTimeSeriesFloatArray;
							value = calculateMergedPrecipitation(timeSeriesPeriod,timeStep.nextTime(valuesPeriodStart),valuesPeriodEnd);
						}
					} 
					else
					if (dataColumnChoice.getSingleValue().getType() == 0)
					{
						value = timeSeriesFloatArray.getValue(timeSeriesFloatArray.indexOfTime(startTime));
					}
					else
					{	
						int index = timeSeriesFloatArray.lastIndexOfReliableOrDoubtful();
						if (index != -1)
						{
							value = timeSeriesFloatArray.getValue(index);
						}
					}
					
					if (Float.isNaN(value))
						locationsValueRow[nameColumn+j] = noDataString;
					else
						locationsValueRow[nameColumn+j] = String.valueOf(format.format(value));
				}
				
				singleTable.append(rowStart);
				int m1 = mergedColumnUnits.length;
				for (int j=0; j<m1; j++)
				{
					StringBuffer tempBuffer = new StringBuffer ();
					// Value cells carry no width, so widths come only from the header and unit
					// rows.
					addTableDefinition (locationsValueRow[j], 0, 0, 0, tempBuffer,false);
					singleTable.append(tempBuffer);
				}
				singleTable.append(rowEnd);
			} 
		singleTable.append(tableEnd).append('\n');
		singleTable.append("<br>");
		return singleTable;
	}

	/**
	 * Converts a time unit to milliseconds, e.g. DAY gives 86,400,000 and WEEK 604,800,000; any
	 * other unit returns -1.
	 */
	private long getTimeUnitMultiplier (TimeUnitEnumStringType timeUnit )
	{
		if ( timeUnit.equals( TimeUnitEnumStringType.SECOND ))
			return 1000L;
		else
		if ( timeUnit.equals( TimeUnitEnumStringType.MINUTE ))
			return 60L* 1000L ;
		else
		if ( timeUnit.equals( TimeUnitEnumStringType.HOUR ))
			return 60L * 60L * 1000L ;
		else
		if ( timeUnit.equals( TimeUnitEnumStringType.DAY ))
			return  24L* 60L * 60L * 1000L ;
		else
		if ( timeUnit.equals( TimeUnitEnumStringType.WEEK ))
			return 7L * 24L * 60L * 60L * 1000L ;
				
		else
		    return -1 ;
	}
	/**
	 * Builds the first header row: an empty name cell when the name column is shown, then
	 * headerRow1Text spanning all data columns, e.g. <tr><th width=120>&nbsp;</th><th
	 * colspan=3>Rain</th></tr>.
	 */
	private StringBuffer addFirstHeaderRow(boolean noNameColumn)
	{
		StringBuffer firstHeaderRow = new StringBuffer();
		StringBuffer tempBuffer = new StringBuffer();
		
		tempBuffer.append(rowStart);
		
		if(!noNameColumn)//if we need to display the name column (for location names) add it
			addTableDefinition("&nbsp;", 0, 0, nameColumnWidth,tempBuffer,true);
		    
		addTableDefinition(headerRow1Text, dataColumns, 0, 0,tempBuffer,true);
		
		tempBuffer.append(rowEnd);
		firstHeaderRow.append(tempBuffer);
		
		return firstHeaderRow;
		
	}
	/**
	 * add second header row
	 */
	private StringBuffer addSecondHeaderRow(boolean noNameColumn)
	{
		StringBuffer secondHeaderRow = new StringBuffer();
		StringBuffer tempBuffer = new StringBuffer();
		
		tempBuffer.append(rowStart);
		
		if(!noNameColumn)//if we need to display the name column (for location names) add it
			addTableDefinition("&nbsp;", 0, 0, nameColumnWidth,tempBuffer,true);
		    
		// Same layout as the first header row, with headerRow2Text in the spanning cell; a
		// dataColumns of 0 gives that cell no colspan.
		addTableDefinition(headerRow2Text, dataColumns, 0, 0,tempBuffer,true);
		
		tempBuffer.append(rowEnd);
		secondHeaderRow.append(tempBuffer);
		
		return secondHeaderRow;
		
	}
	/**
	 * add table definition to the buffer
	 */

	private  StringBuffer addTableDefinition (String stringToAdd, int colSpan, int rowSpan, int columnWidth, StringBuffer outBuffer, boolean header)
	{	
	  //for header start with <th otherwise start with <td
	if (header)
	    outBuffer.append(topRowStart);
	else
		outBuffer.append(columnStartNoSpace);
	
	
	// A positive colSpan alone writes only colspan, a positive rowSpan alone writes only rowspan,
	// and any other nonzero pair writes both.
	if (colSpan != 0 || rowSpan != 0) 
	   {
		if (colSpan > 0 && rowSpan == 0)
		   {
		    
			 outBuffer.append(" colspan=").append(colSpan);
		   }
		else 
		   if (colSpan == 0 && rowSpan > 0)
		     {
			  
			  outBuffer.append(" rowspan=").append(rowSpan);
		     }
			else 
			     outBuffer.append(" colspan=").append(colSpan).append(" rowspan=").append(rowSpan);
			
	   } 
	
	if (columnWidth != 0 ) 
	   {
		outBuffer.append(" width=").append(columnWidth);
	   }
	
	outBuffer.append('>');
	outBuffer.append(stringToAdd);
		
	if (header)
		 outBuffer.append (topRowEnd);
	else outBuffer.append(columnEnd);
	
	// Returns the buffer it was given, so the caller's own reference already holds the cell.
	return outBuffer;
	
	}
/**
 * Takes the sub-array within startTime to endTime and accumulates it over all of its indices.
 */
private float calculateMergedPrecipitation(TimeSeriesArray inSerie,
										   long  startTime,
										   long  endTime)
{

Period period = new Period(startTime,endTime);
TimeSeriesArray subArray = inSerie.subArray(period);

float value = subArray.getAccumulatedFloatValue(0,subArray.size());

return value;

}

/**
 * Gathers the series for a table item: one referenced series, every series listed in a table row,
 * or the series read through getTimeSeries() on each choice of a nested table. Later ids are added
 * into the collection obtained for the first id, and an empty list leaves the result null.
 */
private TimeSeriesArrays getInSeries (ReportTableInstanceComplexTypeChoiceItem tableItem,
									 ReportController.ReportSettings settings)
									 throws WorkflowPluginException 
{
	TimeSeriesArrays inSeries = null;
	if (tableItem.getTimeSeries() != null )
	{
		String variableId = tableItem.getTimeSeries().getContent();
		inSeries = settings.getTimeSeriesArrays(variableId);
	}
	else if (tableItem.getTableRow() != null)
	{
			int m = tableItem.getTableRow().getTimeSeriesCount();
			for (int j=0;j<m; j++)
			{
				String variableId = tableItem.getTableRow().getTimeSeries(j).getContent();
				if (j==0)
					inSeries = settings.getTimeSeriesArrays(variableId);
				else
				{
					TimeSeriesArrays seriesToAdd = settings.getTimeSeriesArrays(variableId);
					inSeries.addAll(seriesToAdd);
				}
			}
	}
	else
	{
		int m = tableItem.getTable().getReportTableInstanceComplexTypeChoiceCount();
		for (int j=0;j<m; j++)
		{
			String variableId = tableItem.getTable().getReportTableInstanceComplexTypeChoice(j).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getContent();
			if (j==0)
				inSeries = settings.getTimeSeriesArrays(variableId);
			else
			{
				TimeSeriesArrays inSeriesToAdd = settings.getTimeSeriesArrays(variableId);
				inSeries.addAll(inSeriesToAdd);
			}
		}
	}
	
	return inSeries;
}
}
