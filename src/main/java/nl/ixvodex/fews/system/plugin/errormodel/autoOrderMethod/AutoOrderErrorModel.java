/*
 * Corrects a simulated series against observations with an autoregressive moving-average error
 * model and leaves the result in the inherited updated field. The constructor reads either fixed
 * AR and MA coefficients from the configuration or an analysis window that it turns into a count
 * of time steps. If both are configured, it logs a warning and ignores the window. runErrorModel
 * can re-fit coefficients over the trailing window, skips leading missing observations, fills each
 * interior gap of observed from the model output, then runs once over the whole series and puts
 * raw simulation values back in front. singleRun does the fitting for each pass, either selecting
 * orders up to checked maxima or applying stored coefficients.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.AutoOderMethodComplexType;
import nl.ixvodex.fews.castor.ErrorModelParameterComplexType;
import nl.ixvodex.fews.castor.ErrorModelParametersComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.errormodel.AbstractErrorModel;
import nl.ixvodex.fews.system.plugin.errormodel.Utils;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.RelativePeriod;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class AutoOrderErrorModel extends AbstractErrorModel  {
	
	private static final Logger log = Logger.getLogger(AutoOrderErrorModel.class);
	
	/**
	 * Read on every run; singleRun may also set its Box-Cox flag to false, and that change stays
	 * for all later runs of this instance.
	 */
	private AutoOderMethodComplexType configuration;
	/**
	 * Null means singleRun lets Arma select the orders. Once these are filled, either from
	 * configuration or by calculateCoefficients, every later singleRun applies them as fixed
	 * values.
	 */
	private double[] arCoefficients = null;
	private double[] maCoefficients = null;
	/**
	 * Length of the trailing analysis window in time steps; -1 means there is no window, so
	 * runErrorModel skips re-fitting.
	 */
	private int overrulingTimeSteps = -1; 
	private String observedTimeSeriesSetInfo = null;
	private String simulationTimeSeriesSetsInfo = null;	
	
	
	public AutoOrderErrorModel(AutoOderMethodComplexType configuration, 
			TaskRunDescriptor taskRunDescriptor, long timeStepSize, String observedTimeSeriesSetInfo, String simulationTimeSeriesSetsInfo) {
		super();
		
		if (configuration == null) {
			throw new NullPointerException("Argument configuration missing");
		}
		if (taskRunDescriptor == null) {
			throw new NullPointerException("Argument taskRunDescriptor missing");
		}
		this.configuration = configuration;
		this.taskRunDescriptor = taskRunDescriptor;
		this.observedTimeSeriesSetInfo = observedTimeSeriesSetInfo;
		this.simulationTimeSeriesSetsInfo = simulationTimeSeriesSetsInfo;		
	
		// When the parameters element is absent, both coefficient arrays stay null, so order
		// selection is used unless an analysis window later supplies coefficients.
		ErrorModelParametersComplexType modelParametersComplexType = this.configuration.getParameters();		

		// See if and which AR coefficients are given in configuration file 
		ArrayList<ErrorModelParameterComplexType> ar = new ArrayList<ErrorModelParameterComplexType>();
		ArrayList<ErrorModelParameterComplexType> ma = new ArrayList<ErrorModelParameterComplexType>();
		if(modelParametersComplexType != null){ 
			for (ErrorModelParameterComplexType parameter : modelParametersComplexType.getParameter() ){
				if (parameter.getType().equals(ErrorModelParameterEnumStringType.AR)){
					ar.add(parameter);
				} else if (parameter.getType().equals(ErrorModelParameterEnumStringType.MA)){
					ma.add(parameter);
				}
			}
			
			// If AR coefficients are specified ... 
			arCoefficients = ar.isEmpty() ? null : new double[ar.size()];
			// Each Order must lie between 1 and the number of AR entries, and it fills slot
			// Order-1. For three entries, orders 1, 2, 3 fill slots 0 to 2, while 1, 2, 4 fail
			// because 4 exceeds 3. With no AR entries the array is null, but this loop then never
			// runs.
			for (ErrorModelParameterComplexType parameter : ar){ 
				if ((parameter.getOrder() < 1 )|| (parameter.getOrder() > arCoefficients.length)){  
					log.fatal("ErrorModel.InvalidConfiguration: AR coefficienst must be successive list starting with Order 1!");
					throw new IllegalArgumentException("ErrorModel.InvalidConfiguration: AR coefficienst must be successive list starting with Order 1!");
				}
				arCoefficients[parameter.getOrder() -1] = toDouble(parameter.getContent());
			}
			
			// ... and MA coefficients are specified ...
			maCoefficients = new double[ma.size()];
			// Unlike the AR array, this one is created even when empty, so it is not null once
			// parameters are configured.
			for (ErrorModelParameterComplexType parameter : ma){ 
				if ((parameter.getOrder() < 1 )|| (parameter.getOrder() > maCoefficients.length)){  
					log.fatal("ErrorModel.InvalidConfiguration: MA coefficienst must be successive list starting with Order 1!");
					throw new IllegalArgumentException("ErrorModel.InvalidConfiguration: MA coefficienst must be successive list starting with Order 1!");
				}
				maCoefficients[parameter.getOrder() -1] = toDouble(parameter.getContent());
			}			
	
		}

		// Set analysis window for calculation of coefficienst which should be applied
		TimeSeriesSetRelativePeriodComplexType analysisWindow = configuration.getAnalysisWindow();				
		// One is added to the window duration, so a duration of 10 gives overrulingTimeSteps 11.
		if(analysisWindow != null){
			// arCoefficients is non-null only when AR entries are configured, so only configured
			// AR coefficients exclude the analysis window.
			if (arCoefficients != null) {
				log.warn("ErrorModel.InvalidConfiguration: Can not configure both AR coefficients and AnalysisWindow!" );
			}else{				
				try {
					RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(analysisWindow);				
					overrulingTimeSteps = (int) relativePeriod.getDuration(timeStepSize) + 1;				
				} catch (ValidationException e) {				
					// On failure overrulingTimeSteps stays -1, so runs go on without re-fitting.
					log.fatal("ErrorModel.InvalidConfiguration: Can not create AnalysisWindow for error model calculations!",e);
				}
			}			
		}		
	}



	/**
	 * Fits or applies the model to one observed segment and a simulation segment, which may run
	 * past the observed one. It replaces updated with the corrected series, followed by Arma's
	 * forecasts when there are any.
	 */
	private void singleRun(double[] observed, double[] simulation) throws WorkflowPluginException{
		
		// Boxcox transformation is switched off when the simulation contains values smaller than or equal to zero
		if (Boolean.parseBoolean(configuration.getBoxcoxTransformation())){
			// A single value at or below zero disables the transformation by rewriting the
			// configuration, which affects all later calls and not just this one.
			if (containsNegativeValues(simulation)){
				log.warn("ErrorModel.InvalidData: Can not perform Boxcox transformation. Simulated data contains values smaller than or equal to zero.");
				configuration.setBoxcoxTransformation(String.valueOf(false));
			}
		}
		
		Arma arma = null;
		// Determine AR coefficients
		if (arCoefficients == null){
			
			// Order selection path: the AR maximum is capped by the segment length and the MA
			// maximum by the AR maximum.
			int maxArOrder = this.getCheckedMaxArOrder(observed.length);
				
			int maxMaOrder = this.getCheckedMaxMaOrder(maxArOrder);
			
			arma = new Arma(
					observed, 
					simulation, 
					Boolean.parseBoolean(configuration.getOrderSelection()), 
					maxArOrder, 
					maxMaOrder, 
					Boolean.parseBoolean(configuration.getSubtractMean()),
					Boolean.parseBoolean(configuration.getBoxcoxTransformation()),
					toDouble(configuration.getLambda())
					);
						
		} else {
			arma = new Arma(
					observed, 
					simulation, 
					arCoefficients, 
					maCoefficients, 
					Boolean.parseBoolean(configuration.getSubtractMean()),
					Boolean.parseBoolean(configuration.getBoxcoxTransformation()),
					toDouble(configuration.getLambda())
					);		
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Applying AR order: " + arma.getArOrder());
		}
		
		// Log AR coefficients
		double coefficients[] = arma.getArCoefficients();		
		StringBuffer values = new StringBuffer(coefficients.length);
		for(int i=0; i < coefficients.length; i++){
			values.append(coefficients[i]);
    		if (i<coefficients.length-1){
    			values.append(", ");
    		}
		}
		if (log.isDebugEnabled()) {
			log.debug("AR coefficients: " + values);
		}
		
		// Log MA coefficients
		if (log.isDebugEnabled()) {
			log.debug("Applying MA order: " + arma.getMaOrder());
		}	
		coefficients = arma.getMaCoefficients();		
		// The MA coefficients can be null, so their logging is guarded.
		if (coefficients != null){	
			values = new StringBuffer(coefficients.length);
			for(int i=0; i < coefficients.length; i++){
				values.append(coefficients[i]);
	        	if (i<coefficients.length-1){
	        		values.append(", ");
	        	}
			}
			if (log.isDebugEnabled()) {
				log.debug("MA coefficients: " + values);
			}
		}
		
		// When larger forecasts are requested ... 
		if (arma.getUpdatedSimulationForecasts().length > 0){
		 	// updated becomes the corrected simulation followed by the forecasts; 10 simulation
		 	// values and 3 forecasts give an array of 13.
		 	double[] updatedSimulations = arma.getUpdatedSimulations();
		 	double[] updatedSimulationForecasts = arma.getUpdatedSimulationForecasts();

		 	// ... create a larger array and fill it with given values
        	this.updated = new double[updatedSimulations.length + updatedSimulationForecasts.length];
    		System.arraycopy(updatedSimulations,0,updated,0,updatedSimulations.length);
    		System.arraycopy(updatedSimulationForecasts,0,updated,updatedSimulations.length,updatedSimulationForecasts.length);
        } else { 
        	this.updated = arma.getUpdatedSimulations();
        }
	}
	
	/**
	 * Returns true at the first value at or below zero, so a zero also disables Box-Cox; an empty
	 * array gives false.
	 */
	private boolean containsNegativeValues(double[] simulation) {		
		for(int i=0; i < simulation.length; i++ ){
			if (simulation[i] <= 0){
				return true;
			}
		}		
		return false;
	}

	/**
	 * Capped only when order selection is on: a configured order of 50 with 30 observations
	 * becomes 29. With selection off, the configured value is returned unchanged.
	 */
	private int getCheckedMaxArOrder(int observedDataLength){
		int max_ar_order = toInt(configuration.getOrder_ar());
		if((max_ar_order >= observedDataLength) && Boolean.parseBoolean(configuration.getOrderSelection()) ){
			max_ar_order = observedDataLength - 1; // change to largest order possible
			log.warn("Configured maximum AR order of "+ configuration.getOrder_ar() + " is larger than or " +
					"equal to signal length of " + observedDataLength + ". Changed maximum AR order to " 
					+ max_ar_order + ". Observed timeseries set: " 
					+ observedTimeSeriesSetInfo + "; " + "Simulation timeseries sets: " + simulationTimeSeriesSetsInfo);
		}
		return max_ar_order;
	}
	
	/**
	 * A nonzero MA maximum must stay below the AR maximum. MA 5 with AR 3 becomes 2, and MA 1 with
	 * AR 0 becomes 0 through Math.max. A configured 0 is kept.
	 */
	private int getCheckedMaxMaOrder(int maxArOrder){
		int maxMaOrder=toInt(configuration.getOrder_ma());
		if((maxMaOrder >= maxArOrder) && (maxMaOrder != 0)){
			maxMaOrder = Math.max(maxArOrder - 1,0); // change to largest order possible
			log.warn("Configured maximum MA order of "+ configuration.getOrder_ma() + 
					" is larger than or " + "equal to the maximum AR order of " + maxArOrder + "." +
					" Changed maximum MA order to " + maxMaOrder + ". Observed timeseries set: " 
					+ observedTimeSeriesSetInfo + "; " + "Simulation timeseries sets: " + simulationTimeSeriesSetsInfo);  
		}
		return maxMaOrder;
	}
	
	
	/**
	 * Gap fill values are written into the caller's observed array, so that array is changed by
	 * the call.
	 */
	@Override
	public void runErrorModel(double[] observed, double[] simulation) throws WorkflowPluginException  {		
		
		/*
		 * Calculate new coefficients from specified array only if specified in the configuration file
		 * If configured: determine coefficients, then continue.  
		 */
        if (overrulingTimeSteps > -1){        	
        	// Runs first, so the coefficients fitted on the window feed the fixed-coefficient path
        	// of each singleRun below.
        	calculateCoefficients(observed, simulation);        	
        }		
		
		/*
		 * Up until first observed value: do not apply error model to simulation window. 
		 */
		int startPosition = 0;
		// Leading missing observations are skipped. If all observations are missing, updated is a
		// copy of the simulation and nothing is fitted.
		if (observed.length > 0 && Double.isNaN(observed[0]) ) {
			startPosition = DoubleArrayUtils.indexOfNonNaN(observed);
			if (startPosition == -1) {
				this.updated = simulation.clone();
				return;
			}
		}

		
		/*
		 * First: deal with gaps				
		 */
		// Extract all missing values gaps in observed and apply corresponding gap from simulation
		int startGap = DoubleArrayUtils.indexOfNaN(observed,startPosition,observed.length-startPosition);     						
		// The search starts at startPosition, which holds an observation, so a found gap lies
		// after it. A result of 0 or below ends the loop.
		while (startGap > 0) {
				int endGap = DoubleArrayUtils.indexOfNonNaN(observed,startGap,observed.length-startGap);
				// A gap running to the end of the series has no closing observation, so it ends at
				// the array length.
				if (endGap == -1) {
					endGap = observed.length;
				}				

				// Take sub arrays and adjust indexes, run model for subsets only			
				double[] newObserved = Utils.subArray(observed,startPosition,startGap);
				// The simulation slice reaches to the gap end, so the model output covers the gap.
				double[] newSimulated = Utils.subArray(simulation,startPosition,endGap);
				this.singleRun(newObserved, newSimulated);				
				// updated starts at startPosition, so the gap bounds are shifted by it. With
				// startPosition 1 and a gap from 3 to 5, the slice runs from 2 to 4 in updated.
				double[] gapValues = Utils.subArray(updated,startGap-startPosition,endGap-startPosition);				
				if (Double.isNaN(gapValues[0])){
					throw new WorkflowPluginException("Error filling gap values. Updated value at gap start missing");
				}
				// Filled values become observations, so the next search from startGap finds the
				// following gap, and later segments are fitted on the filled data.
				System.arraycopy(gapValues,0,observed,startGap,gapValues.length);				
				startGap = DoubleArrayUtils.indexOfNaN(observed,startGap,observed.length-startGap);
			}			
		
		/*
		 * Second: run model for complete time series				
		 */
				
		// make sure no missing values were added at the beginning and start at first observation.
		double[] newObserved = Utils.subArray(observed,startPosition);
		double[] newSimulated = Utils.subArray(simulation,startPosition);		
		// Final pass over the gap-filled series from the first observation; its updated array is
		// the result.
		this.singleRun(newObserved,newSimulated);			
		
		// fill up time series from beginning with simulation values until first observation
		if(startPosition > 0){
			// Restores the full length: with startPosition 2 and 8 updated values, the result has
			// 10, and the first two are taken unchanged from simulation.
			double[] newUpdatedHistoric = new double[startPosition+this.updated.length];			
			System.arraycopy(this.updated,0,newUpdatedHistoric,startPosition,this.updated.length);
			System.arraycopy(simulation,0,newUpdatedHistoric,0,startPosition); 			
			this.updated = newUpdatedHistoric;
		}
		
    }
	
	/**
	 * Re-fits AR and MA coefficients on the last overrulingTimeSteps values, with the same leading
	 * skip and gap filling as runErrorModel. Each early return keeps whatever coefficients are
	 * already stored.
	 */
	private void calculateCoefficients(double[] observed, double[] simulation) throws WorkflowPluginException {
		
		if (overrulingTimeSteps >= observed.length ) {
			log.warn("Overruling start index is greater that observed array length");
			return;
		}
		
		if (overrulingTimeSteps >= simulation.length ) {
			log.warn("Overruling start index is greater that simulated array length");	
			return;
		}
		
		// With 100 observations and a window of 11 steps, startIndex is 89 and the last 11 values
		// are used.
		int startIndex = observed.length-overrulingTimeSteps;		
		double[] subObserved = Utils.subArray(observed, startIndex);
		double[] subSimulated = Utils.subArray(simulation, startIndex);	
		
		int startPosition = 0;
		if (subObserved.length > 0 && Double.isNaN(subObserved[0]) ) {
			startPosition = DoubleArrayUtils.indexOfNonNaN(subObserved);
			if (startPosition == -1) {
				log.warn("No observed values in analysis window");
				return;
			}
		}
		int startGap = DoubleArrayUtils.indexOfNaN(subObserved,startPosition,subObserved.length-startPosition);    						
		while (startGap > 0) {
			int endGap = DoubleArrayUtils.indexOfNonNaN(subObserved,startGap,subObserved.length-startGap);
			if (endGap == -1) {
				endGap = subObserved.length;
			}
			
			// Take sub arrays and adjust indexes, run model for subset only			
			double[] newObserved = Utils.subArray(subObserved,startPosition,startGap);
			double[] newSimulated = Utils.subArray(subSimulated,startPosition,endGap);
			// This also replaces updated; runErrorModel later overwrites it with its own passes.
			this.singleRun(newObserved, newSimulated);
			double[] gapValues = Utils.subArray(this.updated,startGap-startPosition,endGap-startPosition);
			if (Double.isNaN(gapValues[0])){
				throw new WorkflowPluginException("Error filling gap values. Updated value at gap start missing");
			}
			System.arraycopy(gapValues,0,subObserved,startGap,gapValues.length);
			startGap = DoubleArrayUtils.indexOfNaN(subObserved,startGap,subObserved.length-startGap);			
		}				

		// Make sure no missing values were added at the beginning and start at first observation			
		double[] newObserved = Utils.subArray(subObserved,startPosition);
		double[] newSimulated = Utils.subArray(subSimulated,startPosition);		
		
		// Order limits are checked against the gap-filled window length rather than the whole
		// series.
		int maxArOrder = this.getCheckedMaxArOrder(newObserved.length);
		int maxMaOrder = this.getCheckedMaxMaOrder(maxArOrder);
		
		Arma arma = new Arma(newObserved, newSimulated, 
				Boolean.parseBoolean(configuration.getOrderSelection()),
				maxArOrder,
				maxMaOrder,
				Boolean.parseBoolean(configuration.getSubtractMean()),
				Boolean.parseBoolean(configuration.getBoxcoxTransformation()),
				toDouble(configuration.getLambda())
				);
		// Storing these switches later singleRun calls to the fixed-coefficient path.
		this.arCoefficients = arma.getArCoefficients();
		this.maCoefficients = arma.getMaCoefficients();
		
		
	}

	/**
	 * The castor configuration holds its numbers as text; an absent one counts as 0, as an unset
	 * castor number does.
	 */
	private static double toDouble(String text) {
		return text == null ? 0 : Double.parseDouble(text.trim());
	}

	private static int toInt(String text) {
		return text == null ? 0 : Integer.parseInt(text.trim());
	}
}
