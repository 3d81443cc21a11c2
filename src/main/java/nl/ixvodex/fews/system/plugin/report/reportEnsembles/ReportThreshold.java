/*
 * Ties one level threshold to a display colour and, optionally, to a time series used as a
 * per-time-step counter. When a counter array is given or set, it is first zeroed, and raiseCount
 * then adds one at the step of a given time. getNew copies only the threshold and colour, so the
 * copy has no counter until setCounterArray attaches one.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ReportThreshold  {
	private Threshold threshold;
	private String  color;
    private TimeSeriesArray counterArray = null;
	
	public ReportThreshold(Threshold threshold, String color) {
		this.color = color;
		this.threshold = threshold;
	}
	
	public ReportThreshold(Threshold threshold, String color, TimeSeriesArray counterArray) {
		this(threshold, color);
		this.counterArray = counterArray;
        this.initializeCounterArray();
	}
	
	public String getName() {
		return threshold.getName();
	}

	public String getColor() {
		return color;
	}
	
	public int getUpIntId() {
		return this.threshold.getUpIntId();
	}
    
    public TimeSeriesArray  getCounterArray(){
        return counterArray;
    }
    
    public void  raiseCount(long time){
        int indx = counterArray.indexOfTime(time); 
        // Times that are not a step of the counter array give a negative index and are ignored
        // without counting.
        if (indx<0) return;      
        double  val = counterArray.getValue(indx);
        counterArray.setValue(indx, counterArray.getValue(indx)+1);
    }
    
    public void  setCounterArray(TimeSeriesArray counterArray){
        this.counterArray = counterArray;
        this.initializeCounterArray();
    }
    
    public final ReportThreshold getNew(){
        return new ReportThreshold(this.threshold, this.color);
    }
    
    private void initializeCounterArray() {
         this.counterArray.setFloatValues(0, this.counterArray.size(), 0);         
    }    
}
