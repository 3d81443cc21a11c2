/*
 * Computes, for one threshold group, how many time series cross each of the group's level
 * thresholds within a period, and turns those counts into display strings plus HTML tooltip-style
 * detail strings. Column 0 of every result array counts series that have usable data and
 * thresholds but cross none of them. Column k+1 belongs to the k-th entry of the group's level
 * threshold list. determineThresholdCrossingCounts fills both result arrays, which the getters
 * then return, and each call overwrites the results of the previous one, so the getters reflect
 * only the latest call.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.config.region.ImmutableThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

/**
 * Calculates threshold crossing counts of a threshold group for a set of time series.
 */
public class ThresholdCrossingCountsCalculator {
    private static final Logger log = Logger.getLogger(ThresholdCrossingCountsCalculator.class);

    /**
     * Fixes the columns: every result array has one slot per level threshold of this group plus
     * the leading "none crossed" slot.
     */
    private ThresholdGroup thresholdGroup;
    /**
     * Holds one display string per column: the numeric count, the zero text, or the no-data or
     * no-thresholds text filling every slot.
     */
    private String[] thresholdCrossingCountStrings;
    /**
     * Holds per column an HTML string listing each crossing, or null when the column got no
     * crossing during the last calculation.
     */
    private String[] thresholdCrossingInfoStrings;

    public ThresholdCrossingCountsCalculator(ThresholdGroup thresholdGroup) {
        this.thresholdGroup = thresholdGroup;
        thresholdCrossingCountStrings = new String[thresholdGroup.getLevelThresholdsList().size() + 1];
        thresholdCrossingInfoStrings = new String[thresholdGroup.getLevelThresholdsList().size() + 1];
    }
    
    /**
     * Counts crossings per column for the series whose data falls in the period, and fills both
     * result arrays. With useWarningAreaCounts a crossing adds its number of warning areas instead
     * of one per series; with countAllActiveThresholds every crossed threshold of the group is
     * counted rather than only the one with the highest warning level. The three texts replace
     * counts in the no-thresholds, no-data and zero cases.
     */
    public void determineThresholdCrossingCounts( 
            TimeSeriesArrays inputTimeSeriesArrays,
            Period period,
            boolean useWarningAreaCounts,
            boolean countAllActiveThresholds,
            String noThresholdsDefinedText,
            String noDataAvailableText,
            String crossingCountZeroText ) 
    {
        boolean dataAvailable = false; 
        boolean thresholdsDefined = false;

        int[] thresholdCrossingCounts = new int[thresholdGroup.getLevelThresholdsList().size()+1];
        for( int k = 0; k < thresholdCrossingCounts.length; k++ ) {
            thresholdCrossingCounts[k] = 0;
            // The info strings are cleared here, so an early return below leaves every info slot
            // null.
            thresholdCrossingInfoStrings[k] = null;
        }
        if( inputTimeSeriesArrays == null || inputTimeSeriesArrays.isEmpty() ) {
            Arrays.fill(thresholdCrossingCountStrings, noDataAvailableText);
            return;
        } 

        ThresholdGroupList selectedThresholdGroups = new ImmutableThresholdGroupList( thresholdGroup );
        
        final int n = inputTimeSeriesArrays.size();
        for( int i = 0; i < n; i++ ) {
            TimeSeriesArray inputTimeSeriesArray = inputTimeSeriesArrays.get( i );
            final FewsTimeSeriesHeader header =
                (FewsTimeSeriesHeader)inputTimeSeriesArray.getHeader();   
            Period arrayPeriod = inputTimeSeriesArray.getPeriod();
            // Skips the series unless its period overlaps the requested one; a single-instant
            // period still counts when the series period contains that instant, for example a
            // request for exactly T0 against a series running from T0-1h to T0+1h.
            if( !arrayPeriod.isOverlap(period)  && 
                 !(period.containsSingleTime() && arrayPeriod.contains(period.getStartTime())) ) 
            {
                if( log.isDebugEnabled() ) {
                    log.debug( "No data available in period " + period + " for " + header );
                }
                continue;
            }
            TimeSeriesArray periodTimeSeriesArray = inputTimeSeriesArray.subArray( period );                                        
            // The min and max use only reliable or doubtful values, and an index of -1 means there
            // is none, giving NaN and skipping the series.
            int indexOfMin = TimeSeriesUtils.indexOfMinReliableOrDoubtful( periodTimeSeriesArray, 0, periodTimeSeriesArray.size() );
            float minValue = indexOfMin == -1 ? Float.NaN : periodTimeSeriesArray.getMinFloatValue( indexOfMin );
            int indexOfMax = TimeSeriesUtils.indexOfMaxReliableOrDoubtful( periodTimeSeriesArray, 0, periodTimeSeriesArray.size() );
            float maxValue = indexOfMax == -1 ? Float.NaN : periodTimeSeriesArray.getMaxFloatValue( indexOfMax );
            if( Float.isNaN( minValue ) || Float.isNaN( maxValue ) ) {
                if( log.isDebugEnabled() ) {
                    log.debug("No reliable or doubtful data available in period " + period + " for " + header);
                }
                continue;
            }
            // Data counts as available before the threshold checks, so a series without applicable
            // thresholds still prevents the no-data text and can lead to the no-thresholds text
            // instead.
            dataAvailable = true;   
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            if( thresholdValueSet == null ) {
                if( log.isDebugEnabled() ) {
                    log.debug("No applicable thresholdValueSet found for time series " + header + ". This time series will be ignored.");           
                }
                continue;
            }
            if( !thresholdValueSet.usesLevelThresholdsFromGroups( selectedThresholdGroups ) ) {
                if( log.isDebugEnabled() ) {
                    log.debug("ThresholdValueSet for time series " + header + " does not use any thresholds from thresholdGroup with id " +
                                                  thresholdGroup.getId() + ". This time series will be ignored.");           
                }
                continue;
            }
            thresholdsDefined = true;                                                                                          
            // Per-series flags make a series add at most one to each column in plain mode, even
            // when several of its threshold values map to the same level threshold.
            boolean[] thresholdCrossed = new boolean[thresholdCrossingCounts.length];
            for( int k = 0; k < thresholdCrossed.length; k++ ) {
                thresholdCrossed[k] = false;
            }
            
            ArrayList<LevelThresholdValue> levelThresholdValues = new ArrayList<LevelThresholdValue>(); 
            if( countAllActiveThresholds ) {
                levelThresholdValues.addAll( thresholdValueSet.getCrossedLevelThresholdValues(minValue,maxValue,selectedThresholdGroups) );
            } else {
                LevelThresholdValue crossedLevelThresholdValue = thresholdValueSet.getCrossedLevelThresholdValueWithMaxWarningLevel(minValue,maxValue,selectedThresholdGroups);
                if( crossedLevelThresholdValue != null ) {
                    levelThresholdValues.add( crossedLevelThresholdValue );
                }
            }
            if( levelThresholdValues.isEmpty() ) {
                // A series that passed every check but crossed nothing is counted in the "none
                // crossed" column.
                thresholdCrossingCounts[0]++; 
            }
            for( LevelThresholdValue levelThresholdValue : levelThresholdValues ) {
                String levelThresholdId = levelThresholdValue.getLevelThresholdId();
                LevelThreshold crossedLevelThreshold = thresholdGroup.getLevelThreshold(levelThresholdId);
                assert crossedLevelThreshold != null;
                // The list index is shifted by one because column 0 is reserved for series with no
                // crossing.
                int columnIndex = thresholdGroup.getLevelThresholdsList().indexOf(crossedLevelThreshold)+1;                                 
                if( useWarningAreaCounts ) {
                    // A threshold value without warning areas still counts as one; for example,
                    // three areas add 3 and zero areas add 1.
                    int numberOfWarningAreas = levelThresholdValue.getNumberOfWarningAreas() > 0 ? levelThresholdValue.getNumberOfWarningAreas() : 1;
                    thresholdCrossingCounts[columnIndex] += numberOfWarningAreas;
                } else {
                    thresholdCrossed[columnIndex] = true;
                }                                     
                // The HTML wrapper is opened lazily on the first crossing of a column and closed
                // after the loop, so columns without crossings stay null.
                if( this.thresholdCrossingInfoStrings[columnIndex] == null ) {
                    this.thresholdCrossingInfoStrings[columnIndex] = "<html>";                        
                } 
                this.thresholdCrossingInfoStrings[columnIndex] += getCrossingInfoLine( levelThresholdValue, header );                    
            }                     
            if( !useWarningAreaCounts ) {
                // The loop starts at 1 because column 0 was already updated directly above.
                for( int k = 1; k < thresholdCrossed.length; k++ ) {
                    if( thresholdCrossed[k] ) {
                        thresholdCrossingCounts[k]++;
                    } 
                }
            }
            if( log.isDebugEnabled() ) {
                log.debug("Counting "
                            + header.getLocationName() + " (" + header.getLocationId() + ") values "
                            + minValue + " to " + maxValue );
            }                           
        } // ENDFOR
        for( int k = 0; k < this.thresholdCrossingInfoStrings.length; k++ ) {
            if( this.thresholdCrossingInfoStrings[k] != null ) {
                this.thresholdCrossingInfoStrings[k] += "</html>";    
            }
        }       
        // No data wins over no thresholds, and only when both exist are the counts converted.
        if( !dataAvailable ) {
            Arrays.fill( thresholdCrossingCountStrings, noDataAvailableText );
        } else 
        if( !thresholdsDefined ) {
            Arrays.fill( thresholdCrossingCountStrings,  noThresholdsDefinedText );
        } else {
            this.thresholdCrossingCountStrings = convertCrossingCountsToStrings( thresholdCrossingCounts, crossingCountZeroText );
        }                    
    }
    
    /**
     * Maps each count to its decimal text, using the zero text for counts of zero or below; for
     * example, counts [0, 2, 0] give [zeroText, "2", zeroText].
     */
    private String[] convertCrossingCountsToStrings( int[] thresholdCrossingCounts, String crossingCountZeroText ) {
        String[] thresholdCrossingCountsStrings = new String[thresholdCrossingCounts.length];
        for( int n = 0; n < thresholdCrossingCountsStrings.length; n++ ) {
            String string;
            if( thresholdCrossingCounts[n] <= 0 ) {
                string = crossingCountZeroText;
            } else {
                string = String.valueOf( thresholdCrossingCounts[n] );
            }
            thresholdCrossingCountsStrings[n] = string;
        }
        return thresholdCrossingCountsStrings;
    }
    
    /**
     * Builds one HTML line naming the series, its module instance and the crossed value, followed
     * by a comma-separated list of warning areas when the value reports any. A count of 1 selects
     * the singular wording, and the line ends with a break so that lines stack inside the column's
     * info string.
     */
    private String getCrossingInfoLine( LevelThresholdValue levelThresholdValue, FewsTimeSeriesHeader timeSeriesHeader ) {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "Time series '" ).append( timeSeriesHeader.toString() );
        buffer.append( " " ).append( timeSeriesHeader.getModuleInstanceDescriptor().toString() );
        buffer.append( "' crossed threshold value "  ).append( levelThresholdValue.getValue() );
        int numberOfWarningAreas = levelThresholdValue.getNumberOfWarningAreas();
        if( numberOfWarningAreas > 0 ) {
            if( numberOfWarningAreas == 1 ) {
                buffer.append(" with warning area ");
            } else {
                buffer.append(" with warning areas ");                    
            }
            boolean first = true;
            for( String warningArea : levelThresholdValue.getWarningAreas() ) {
                if( !first ) {
                    buffer.append( ", ");                            
                }
                buffer.append( warningArea );
                first = false;
            }
        }
        buffer.append( "<br>" );                    
        return buffer.toString();        
    }                                                                   

    /**
     * Returns the field itself rather than a copy; the values are from the most recent
     * calculation.
     */
    public String[] getThresholdCrossingCountStrings() {
        return thresholdCrossingCountStrings;
    }
    
    public String[] getThresholdCrossingInfoStrings() {
        return thresholdCrossingInfoStrings;
    }

}
