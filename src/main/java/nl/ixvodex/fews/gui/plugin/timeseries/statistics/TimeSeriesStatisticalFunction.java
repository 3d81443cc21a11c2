/*
 * Provides the shared base for statistical functions applied to time series. A caller builds a
 * subclass instance with a function type, time span and missing-value flag. It then calls either
 * calculate, which maps each source array through the subclass's per-array calculate into a new
 * collection, or calculateStatistics, which asks the subclass for a chart dataset per array.
 * Arrays whose calculation throws UnsupportedOperationException are logged at debug level and left
 * out. Subclasses supply only the per-array hooks.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.FewsStatisticHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.jfree.data.xy.IntervalXYDataset;

public abstract class TimeSeriesStatisticalFunction {
    protected static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(),
            "messages");
    protected static final Logger log = Logger.getLogger(TimeSeriesStatisticalFunction.class);
    
    /**
     * Fixed at construction and passed into each result header built by calculate.
     */
    private final FunctionType functionType;
    private final boolean ignoreMissings;
    private final long timeSpan;
    
	public static enum FunctionType {
		CALENDARAGGREGATION, DURATIONEXCEEDENCE, DURATIONNONEXCEEDENCE, CENTRALMOVINGAVERAGE, MOVINGAVERAGE,
		RELATIVEAGGREGATION, CUMULATIVE, ACCUMULATIONINTERVAL, FREQUENCYDISTRIBUTION, GAUSSIANCURVE, SHOWPEAKSABOVE,
		SHOWLOWSBELOW, SCATTERPLOT, BOXPLOT;
	}
    
    protected TimeSeriesStatisticalFunction(FunctionType functionType, long timeSpan, boolean ignoreMissings) {
        this.functionType = functionType;
        this.timeSpan = timeSpan;
        this.ignoreMissings = ignoreMissings;
    }
    
    public FunctionType getFunctionType() {
        return functionType;
    }
    
    public boolean getIgnoreMissings() {
        return ignoreMissings;
    }
    
    public long getTimeSpan() {
        return timeSpan;
    }
    
    /** Returns whether function type requires real equidistant (ordinary) time series or an X-Y Dataset*/
    public static boolean requiresRealEquidistantTimeSeries() {
        // Static, so a subclass's same-named method hides rather than overrides it; the factory
        // asks each concrete class by name.
        return false;
    }
    
    /**
     * Returns null for a null source. Otherwise it returns a new collection with the source's
     * header class, holding one array per source array whose calculation succeeded. For example,
     * three inputs of which one throws UnsupportedOperationException give two results.
     */
    public TimeSeriesArrays calculate(TimeSeriesArrays source, String timeText) {
        if (source == null) return null;
        TimeSeriesArrays resultArrays = new TimeSeriesArrays(source.getHeaderClass(), source.size());
        int n = source.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray timeSeriesArray = source.get(i);
            
            // check if to calculate of not and if the time steps are equidistant
            if (requiresRealEquidistantTimeSeries() && !timeSeriesArray.getTimeStep().isRegular())
                continue;
            
            try {
                TimeSeriesArray calculatedTimeSeriesArray = calculate(timeSeriesArray);
                // The result gets a new header derived from the source header, the function type
                // and the caller's time text, so each output stays linked to its input series.
                TimeSeriesHeader statisticsHeader = new FewsStatisticHeader((FewsTimeSeriesHeader)timeSeriesArray.getHeader(), functionType, timeText);
                resultArrays.add(new TimeSeriesArray(statisticsHeader, calculatedTimeSeriesArray));
            } catch (UnsupportedOperationException e) {
                if (log.isDebugEnabled())
                    log.debug(functionType + " calculation not supported for time series array " + timeSeriesArray, e);
            }
        }
        
        return resultArrays;
    }
    
    protected abstract TimeSeriesArray calculate(TimeSeriesArray source);
    
    /**
     * Returns null for a null source. Otherwise each array's dataset replaces the previous one, so
     * the result comes from the last array whose calculateStats call did not throw, and may be
     * null.
     */
    public IntervalXYDataset calculateStatistics(TimeSeriesArrays source, String timeText) {
    	if(source == null) 
    		return null;
    	
    	IntervalXYDataset calculatedStatisticDataset = null;
		int n = source.size();

		for (int i = 0; i < n; i++) {
			TimeSeriesArray timeSeriesArray = source.get(i);

			// check if to calculate of not and if the time steps are equidistant
			if (requiresRealEquidistantTimeSeries() && !timeSeriesArray.getTimeStep().isRegular())
				continue;

			try {
				calculatedStatisticDataset = calculateStats(timeSeriesArray);

				if (calculatedStatisticDataset != null) {
					new FewsStatisticHeader((FewsTimeSeriesHeader) timeSeriesArray.getHeader(), functionType, timeText);
				}

			} catch (UnsupportedOperationException e) {
				if (log.isDebugEnabled())
					log.debug(functionType + " calculation not supported for time series array " + timeSeriesArray, e);
			}
		}
		return calculatedStatisticDataset;
	}
    
    /**
     * The default hook returns null, meaning no dataset; subclasses that produce a chart dataset
     * override it.
     */
    protected IntervalXYDataset calculateStats(TimeSeriesArray source) {
		return null;
	}
}
