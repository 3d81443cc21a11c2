/*
 * Collects, for one task run and its forecast time, the time series arrays read for an ensemble
 * report, together with the report thresholds whose counters they feed. Each added array also
 * records its ensemble member, so the number of distinct members can be reported. The start and
 * end of the arrays' combined period map to indices in the first threshold's counter array, giving
 * the range of counter steps that hold data.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import java.util.HashMap;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TaskRunThresholdData {
	private final long forecastTime;
	private final TaskRunDescriptor taskRunDescriptor;
	private final ReportThresholds reportThresholds;
	private final String  description;
    private TimeSeriesArrays arrays = null;
    /**
     * Used as a set of member keys; each key and its value are the same string.
     */
    private HashMap<String,String>  ensembles;

	public TaskRunThresholdData(long forecastTime,
			TaskRunDescriptor taskRunDescriptor,
			ReportThresholds reportThresholds) {
		this.ensembles = new HashMap<String,String>(); 
        
        this.forecastTime = forecastTime;
		this.taskRunDescriptor = taskRunDescriptor;
		this.reportThresholds = reportThresholds;
		// Must run after taskRunDescriptor is assigned, since the description is read from it.
		this.description = composeDescription();
	}
	
	public ReportThresholds getReportThresholds() {
		return reportThresholds;
	}

	public long getTimeZero() {
		return this.forecastTime;
	}
	
	public String getDescription() {
		return this.description;
	}
	
    public void addTimeSeriesArray(TimeSeriesArray array){
        if (this.arrays == null){
            this.arrays = new TimeSeriesArrays(array);
        }else{
            this.arrays.add(array);
        }
        // The key joins the ensemble id and member index as text; for example, id E with index 2
        // gives E2.
        String ensemble = array.getHeader().getEnsembleId()+ array.getHeader().getEnsembleMemberIndex();
        if (!this.ensembles.containsKey(ensemble)){
            this.ensembles.put(ensemble,ensemble);
        }
    }
    
    public TimeSeriesArrays getTimeSeriesArrays() { 
        return this.arrays;
    }
    
    /*
     * Number of distinct ensemble members among the added arrays
     */
    public int  getNumberOfEnsembles(){
        return this.ensembles.size();
    }
    
    /**
     * Needs at least one added array; before that, the arrays field is null.
     */
    public Period getPeriod() {
        return this.arrays.getPeriod();
    }
    
     /*
      * Index in the counter array closest to the start or end of the data period.
      */
    public int getFirstValidCounterTimeIndex(){
        return getCounterTimeIndex(true);
    }
    
    public int getLastValidCounterTimeIndex(){
        return getCounterTimeIndex(false);
    }
    
    /**
     * Returns -1 when there are no thresholds or no arrays. Only the first threshold's counter is
     * read. It stands for all of them when, as ReportThresholds builds them, every counter is a
     * clone of one array.
     */
    private int getCounterTimeIndex(boolean first){
        if (this.reportThresholds.size() < 1) return-1;
        if (this.arrays == null || this.arrays.size() < 1) return-1;
        
        // get time counter array from first report threshold
        ReportThreshold reportThreshold = reportThresholds.get(0); 
        TimeSeriesArray counterArray = reportThreshold.getCounterArray();
        long time;
      
        if (first) time = this.arrays.getPeriod().getStartTime();
        else time = this.arrays.getPeriod().getEndTime();
         
        return counterArray.closestIndexOfTime(time);
    }
	
	private String  composeDescription(){
        String desc = this.taskRunDescriptor.getTaskDescriptor().getDescription();
        // An empty task description falls back to the task run descriptor's own string form.
        if ( desc.length() < 1){
            desc = this.taskRunDescriptor.toString();
        }
        return desc;
    }
}
