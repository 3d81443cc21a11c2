/*
 * Writes a plain-text report of threshold crossing counts. It starts with a header describing the
 * task run, followed, for each tab, by its settings and one table per period group. Each table has
 * a row for every location set, followed by its locations, and for every single location. The
 * constructor opens the file, so callers set the separator if needed, call write, and then close
 * to flush and release it. Each period group reads its own slice of a row's text array.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * Writes the crossing counts of threshold overview tabs to a text file.
 */
public class ThresholdOverviewCrossingCountsFileWriter {
    /**
     * The default comma gives comma-separated columns; any other character can be set before
     * write.
     */
    private char columnSeparatorChar = ',';
    private final SimpleDateFormat dateFormat;
    private final ThresholdOverviewCrossingCountsTab[] crossingCountsTabs;
    private final TaskRunDescriptor taskRunDescriptor;
    private final FileWriter fileWriter;
    
    public ThresholdOverviewCrossingCountsFileWriter( File file,                                                    
                                                      SimpleDateFormat dateFormat,
                                                      ThresholdOverviewCrossingCountsTab[] crossingCountsTabs,
                                                      TaskRunDescriptor taskRunDescriptor ) throws IOException 
    {
        if( file == null ) {
            throw new IllegalArgumentException( "file is null." );
        }
        if( dateFormat == null ) {
            throw new IllegalArgumentException( "dateFormat is null." );
        }
        if( crossingCountsTabs == null ) {
            throw new IllegalArgumentException( "crossingCountsTabs is null." );
        }        
        this.dateFormat = dateFormat;
        this.crossingCountsTabs = crossingCountsTabs;
        this.taskRunDescriptor = taskRunDescriptor;
        // The file is opened here, so it is created or truncated even if write is never called.
        this.fileWriter = new FileWriter( file );
    }
    
    public void setColumnSeparatorChar( char columnSeparatorChar ) {
        this.columnSeparatorChar = columnSeparatorChar;
    }
    
    public void write() throws IOException {    
        // Without a task run descriptor only an empty forecast id is written and the run details
        // are skipped.
        fileWriter.append("Forecast '" + (taskRunDescriptor != null ? taskRunDescriptor.getId() : "") + "'\n");
        if( taskRunDescriptor != null ) {            
            // The run's T0, dispatch time, workflow, scenario, description and forecaster name are
            // written through ForecastTaskRun, with the dates formatted by the given format.
            ForecastTaskRun forecastTaskRun = new ForecastTaskRun(taskRunDescriptor,
                                                                  taskRunDescriptor.getTaskDescriptor().getTaskProperties(),
                                                                  taskRunDescriptor.getWorkflowDescriptor(), dateFormat, null );
            fileWriter.append("T0=" + dateFormat.format(forecastTaskRun.getTime0()) + "\n");
            fileWriter.append("Dispatch time=" + dateFormat.format(forecastTaskRun.getDispatchTime()) + "\n");
            fileWriter.append("Workflow=" + forecastTaskRun.getWorkflowName() + "\n");
            fileWriter.append("What-if scenario=" + forecastTaskRun.getWhatifScenName() + "\n");
            fileWriter.append("Description=" + forecastTaskRun.getDescription() + "\n");
            fileWriter.append("FDO=" + forecastTaskRun.getFdoName() + "\n");
        }
        fileWriter.append("\n");
        fileWriter.append("\n");
        fileWriter.append("\n");
        // Tabs are written in array order, each followed by two blank lines.
        for( ThresholdOverviewCrossingCountsTab crossingCountsTab : this.crossingCountsTabs ) {
            writeCrossingCounts(crossingCountsTab, fileWriter );
        }    
    }

    private void writeCrossingCounts( ThresholdOverviewCrossingCountsTab crossingCountsTab, FileWriter fileWriter ) throws IOException {
        fileWriter.append("Tab '" + crossingCountsTab.getTabName() + "'\n");
        fileWriter.append("Threshold group id=" + crossingCountsTab.getThresholdGroupId() + "\n");
        fileWriter.append("Count all active thresholds=" + crossingCountsTab.isCountAllActiveThresholds() + "\n");
        fileWriter.append("Count warning areas=" + crossingCountsTab.isCountWarningAreas() + "\n");
        // A tab without a handling type is reported as "use_first_series".
        final String multipleTimeSeriesHandlingType = crossingCountsTab.getMultipleTimeSeriesHandlingType() != null ?
          crossingCountsTab.getMultipleTimeSeriesHandlingType().toString() : "use_first_series";
        fileWriter.append("Multiple time series handling type=" + multipleTimeSeriesHandlingType + "\n");
        // Write texts that will be used instead of counts when e.g. no thresholds defined.
        fileWriter.append("No thresholds defined text=" + crossingCountsTab.getNoThresholdsDefinedText() + "\n");
        fileWriter.append("No data available text=" + crossingCountsTab.getNoDataAvailableText() + "\n");
        fileWriter.append("Crossing count zero text=" + crossingCountsTab.getCrossingCountZeroText() + "\n");
        fileWriter.append("\n");   
        
        ThresholdTableColumnGroupHeaderData[] columnGroupHeaderDataList = crossingCountsTab.getColumnGroupHeaderDataList();
                
        LinkedHashMap<String,Object> locationsMap = crossingCountsTab.getLocationsMap();         
        for( int groupIndex = 0; groupIndex < columnGroupHeaderDataList.length; groupIndex++ ) {
            ThresholdTableColumnGroupHeaderData columnGroupHeaderData = columnGroupHeaderDataList[groupIndex];
            fileWriter.append("Period '" + columnGroupHeaderData.getRelativePeriodText() + "'\n");       
            // Every header field, including the last, is followed by the separator, matching the
            // trailing separator that writeRow puts after every cell.
            fileWriter.append("Site id");
            fileWriter.append(this.columnSeparatorChar);            
            fileWriter.append("Site name");
            fileWriter.append(this.columnSeparatorChar);
          
            ThresholdTableColumnHeaderData[] columnHeaderDataArray = 
              columnGroupHeaderData.getColumnHeaderDataArray();
            for( ThresholdTableColumnHeaderData columnHeaderData : columnHeaderDataArray ) {
                fileWriter.append( columnHeaderData.getColumnHeaderText() );
                fileWriter.append(this.columnSeparatorChar);
            }
            fileWriter.append("\n");  
            
            final int numberOfColumnsPerGroup = columnHeaderDataArray.length;
            // Groups share one flat text array per row, so for example with 4 columns per group,
            // group 2 reads columns 8 to 11.
            int startColumnIndex = numberOfColumnsPerGroup * groupIndex;
            int endColumnIndex = startColumnIndex + numberOfColumnsPerGroup - 1; 
            
            // The map's values are either location sets, written as their own row and then a row
            // for each member location, or single locations.
            for( Object object : locationsMap.values() ) {
                if( object instanceof ThresholdOverviewLocationSet ) {
                    ThresholdOverviewLocationSet locationSet = (ThresholdOverviewLocationSet)object;
                    writeRow( locationSet.getId(), locationSet.getName(), locationSet.getCrossing(), 
                              startColumnIndex, endColumnIndex, fileWriter );                     
                    for( ThresholdOverviewLocation location : locationSet.getLocations().values() ) {
                        writeRow( location.getId(), location.getName(), location.getCrossing(), 
                                  startColumnIndex, endColumnIndex, fileWriter );                         
                    }
                } else {
                    ThresholdOverviewLocation location = (ThresholdOverviewLocation)object;
                    writeRow( location.getId(), location.getName(), location.getCrossing(), 
                              startColumnIndex, endColumnIndex, fileWriter );                                         
                }                               
            }
            fileWriter.append("\n");
        }
        fileWriter.append("\n");
        fileWriter.append("\n");
    }
    
    /**
     * Writes id and name followed by the row's texts in the inclusive column range, each followed
     * by the separator. A null name leaves the field empty, and null row data leaves only the id
     * and name.
     */
    private void writeRow( String id, String name, ThresholdOverviewTabRowData rowData,                           
                           int startColumnIndex, int endColumnIndex, FileWriter fileWriter ) throws IOException {
        
        fileWriter.append( id );
        fileWriter.append(this.columnSeparatorChar);
        if( name != null ) {
            fileWriter.append( name );
        } 
        fileWriter.append(this.columnSeparatorChar);
        
        if( rowData != null ) {
            String[] text = rowData.getText();            
            for( int columnIndex = startColumnIndex; columnIndex <= endColumnIndex; columnIndex++ ) {
                // Writer.append writes the text "null" for a null cell text.
                fileWriter.append( text[columnIndex] );
                fileWriter.append(this.columnSeparatorChar);                
            }                                   
        }
        fileWriter.append("\n");
    }
    
    /**
     * Closing flushes everything appended so far; the writer cannot be used after it is closed.
     */
    public void close() throws IOException {
        if( fileWriter != null ) {
            fileWriter.close();
        }
    }
    
}
