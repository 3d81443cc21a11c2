/*
 * Reads the input-variable time series of one task run and records, per variable and location, the
 * time steps at which a value crosses level thresholds. run() builds the time series view first,
 * then reads each variable's arrays and clears its old crossings, and then computes the crossings.
 * Each non-empty result is stored on the input variable itself, which is where the table panel
 * later reads it. The status stays 0 unless a referenced level threshold is not found, in which
 * case it becomes 2.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * this class actually performs all the calculations for the crossings
 */
public class ThresholdOverviewRun
{
    private static final Logger log = Logger.getLogger(ThresholdOverviewRun.class);
    
    /**
     * Set to 2 by determineCrossings when a level threshold id is unknown to thresholdGroups. It
     * is never reset to 0 afterwards.
     */
    private int runStatus = 0; //success
    private String[] args = new String[2];
    private ThresholdOverviewConfiguration configuration;
    private DataStore dataStore;
    private ThresholdGroups thresholdGroups;
    private SystemActivityDescriptor systemActivityDescriptor;
    private TaskRunDescriptor taskRunDescriptor;
    private TimeSeriesView timeSeriesView;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public ThresholdOverviewRun(ThresholdOverviewConfiguration configuration,
                                DataStore dataStore,
                                ThresholdGroups thresholdGroups,
                                SystemActivityDescriptor systemActivityDescriptor,
                                TaskRunDescriptor taskRunDescriptor)
    {
        this.configuration = configuration;
        this.dataStore = dataStore;
        this.thresholdGroups = thresholdGroups;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskRunDescriptor = taskRunDescriptor;
    }
    
    public int getStatus()
    {
        return runStatus;
    }
    
    /**
     * The order is required: reading needs the view, and computing crossings needs the arrays
     * stored on the variables. A DataStoreException from creating the view or reading stops the
     * run before any later step.
     */
    public void run()
        throws DataStoreException
    {
        timeSeriesView = getTimeSeriesView();
        
        // get inputVariables TimeSeriesArrays from database
        getInputVariablesData(configuration.getInputVariables());
        
        // determine the threshold crossings per location
        computeDetailThresholds(configuration.getInputVariables());
    }
    
    private TimeSeriesView getTimeSeriesView()
        throws DataStoreException
    {
        // The view is anchored at the task run's time0 and limited to the selected run. Thresholds
        // are made visible so that each series header carries the ThresholdValueSet used later,
        // and missing series are hidden.
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor,taskRunDescriptor.getTime0());
        timeSeriesView.setTaskRunSelection(taskRunDescriptor);
        timeSeriesView.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
        timeSeriesView.setThresholdsVisible(true);
        timeSeriesView.setMissingExternalForecastVisible(false);
        timeSeriesView.setMissingSimulatedHistoricalVisible(false);
        timeSeriesView.setMissingSimulatedForecastVisible(false);
        return timeSeriesView;
    }
    
    private void getInputVariablesData(ThresholdOverviewInputVariable[] inputVariables)
        throws DataStoreException
    {
        for (int i = 0; i< inputVariables.length; i++)
        {
            TimeSeriesSet timeSeriesSet = inputVariables[i].getTimeSeriesSet();
            TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
            inputVariables[i].setInputTimeSeriesArrays(timeSeriesArrays);
            // Clearing lets each run start without crossings left over from an earlier run, so a
            // location that no longer crosses ends up with no map.
            inputVariables[i].clearCrossings();
        }
    }

    private void computeDetailThresholds( ThresholdOverviewInputVariable[] inputVariables)
    {
        ThresholdOverviewInputVariable offsetVariable = null;
        TimeSeriesArray timeOffsetArray = null;
        String offsetVariableId = null;
        // the offset variable is only used when there are no threshold crossing counts tabs
        if( !configuration.hasThresholdCrossingCountsTabs())
        {
            // The offset variable is left unset when crossing count tabs exist, so every crossing
            // then gets an offset of 0.
            offsetVariableId = configuration.getForecastTime().getOffsetVariable();
        }

        if (offsetVariableId != null)
        {
            offsetVariable = configuration.getInputVariable(offsetVariableId);
        }
        
        for (int i=0; i < inputVariables.length; i++)
        { 
            if( inputVariables[i].isAnalyse() )
            {
                TimeSeriesArrays timeSeriesArrays = inputVariables[i].getInputTimeSeriesArrays();
                for (int j=0; j< timeSeriesArrays.size(); j++)
                {
                    // Each array holds one location's series, which is identified by the location
                    // id in its header.
                    TimeSeriesArray inArray = timeSeriesArrays.get(j);
                    FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader)inArray.getHeader();
                    ThresholdValueSet thresholdValueSet = inHeader.getThresholdValueSet();
                    
                    // timeOffsetArray is replaced for each location when an offset variable
                    // exists, and otherwise stays null.
                    if (offsetVariable != null)
                    {
                        // assume that thresholds and location of offsetVariable and threshold are equal
                        timeOffsetArray = offsetVariable.getTimeSeriesArray(inHeader.getLocationId());
                    }
                    if( thresholdValueSet != null )
                    {
                        // Only maps with at least one crossing time are stored. A location without
                        // crossings gets no entry, which the panel treats as having no crossings.
                        HashMap<Long,Crossings> timeCrossingsMap = determineCrossings( thresholdGroups, thresholdValueSet, inArray,timeOffsetArray );
                        if (timeCrossingsMap.size() > 0)
                        {
                            boolean iscross = true;
                            inputVariables[i].addTimeCrossingsMapForLocation(inHeader.getLocationId(),timeCrossingsMap);
                        }
                        else
                        {
                            boolean iscross = false;
                        }
                    }
                    else
                    {
                        // A series without a threshold value set is skipped, and this is only
                        // logged at debug level.
                        if  (log.isDebugEnabled())
                            log.debug("No applicable thresholdValueSet found for the inputVariable " + inputVariables[i].getId() + ", location " + inHeader.getLocationId() +". File "+configuration.getConfigFile());
                    }
                }
            }
        }
    }
    
    private HashMap<Long,Crossings> determineCrossings( ThresholdGroups thresholdGroups,
                        ThresholdValueSet thresholdValueSet,
                        TimeSeriesArray serieIn,
                        TimeSeriesArray timeOffsetArray)
    {
        // Keys are step times in milliseconds. Steps with NaN values, and steps where nothing is
        // crossed, get no entry.
        HashMap<Long,Crossings> timeCrossingsMap = new HashMap<Long,Crossings>(0);
        for (int i=0; i<serieIn.size(); i++) 
        {
            float dataValue = serieIn.getValue(i);
            if( !Float.isNaN(dataValue) )
            {
                long time = serieIn.getTime(i);
                Long timeObj = new Long(time);
                
                long timeOffset = 0;
                // The offset is taken by array position i, not by matching times, so both series
                // must line up step by step.
                if( timeOffsetArray != null )
                    timeOffset = getTimeOffset(i, timeOffsetArray);
                
                // collect all crossed thresholds for this time step
                ArrayList<Crossing> crossingsList = new ArrayList<Crossing>();
                // Each returned value is resolved by its level threshold id into a LevelThreshold,
                // which supplies the direction and warning severity.
                ArrayList<LevelThresholdValue> crossedLevelThresholdValues = thresholdValueSet.getCrossedLevelThresholdValues(dataValue,thresholdGroups);
                for( LevelThresholdValue levelThresholdValue : crossedLevelThresholdValues )
                {
                    String thresholdTypeId = levelThresholdValue.getLevelThresholdId();
                    LevelThreshold levelThreshold = thresholdGroups.getLevelThreshold(thresholdTypeId);
                    if(levelThreshold == null)
                    {
                        log.error("No thresholds found in Thresholds.xml for levelThresholdId " + thresholdTypeId );
                        // The unknown threshold is logged and skipped, and the run is marked with
                        // status 2. Any other crossed thresholds at this step are still recorded.
                        runStatus = 2;
                        continue;
                    }
                    // Up-crossing is checked first, so a threshold flagged both ways gets the up
                    // severity. A threshold flagged neither way adds no crossing.
                    if( levelThreshold.isUpCrossingThreshold() )
                    {
                        int upWarningLevel = levelThreshold.getUpWarningLevel().getSeverity();
                        Crossing crossing = new Crossing( time, timeOffset, levelThreshold,upWarningLevel,levelThresholdValue );
                        crossingsList.add(crossing);
                    }
                    else if( levelThreshold.isDownCrossingThreshold())
                    {
                        int downWarningLevel = levelThreshold.getDownWarningLevel().getSeverity();
                        Crossing crossing = new Crossing( time, timeOffset, levelThreshold,downWarningLevel,levelThresholdValue );
                        crossingsList.add(crossing);
                    }
                }
                if (crossingsList.size() > 0)
                {
                    // All crossings at one step are grouped into a single Crossings object under
                    // that step's time.
                    timeCrossingsMap.put(timeObj, new Crossings(crossingsList));
                }
            }
        }
        return timeCrossingsMap;
    }

    /**
     * Returns 0 when the array is null, the index is beyond its size, or the value is NaN.
     */
    private long getTimeOffset(int indx,TimeSeriesArray timeOffsetArray)
    {
        long timeOffset = 0;
        //get offset if applicable
        if( timeOffsetArray != null && indx < timeOffsetArray.size() )
        {
            float offset = timeOffsetArray.getValue(indx);
            if( !Float.isNaN(offset) )
            {
                // The value is cast to long before multiplying, so any fraction is dropped. For
                // example, 90.7 becomes 90 and then 90000.
                timeOffset = ((long)offset) * 1000;
            }
        }
        return timeOffset;
    }
}
