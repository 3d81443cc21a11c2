/*
 * Fits a linear relation between an observed series, held in column 0 of the input matrix, and the
 * historical series in the other columns, and stores each fit for later estimates. The public
 * analyse initialises the shared DataPreProcessor and, if its input is valid, runs the private
 * analyse. That method normalises the matrix and chooses either ordinary least squares or
 * regression on principal component scores, based on years versus series. It then descales the
 * coefficients, derives a mean offset, scores the fit by RMSE and adds a PCAResult to pcaResults.
 * getEstimate later evaluates the best stored result.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.text.DecimalFormat;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StandardRegressionCalculator implements RegressionCalculator {
    /**
     * Each successful private analyse adds one result here, and only clear() empties it, so
     * results from earlier calls stay in the pool that getBestResult chooses from.
     */
    private final PCAResults pcaResults = new PCAResults(20);
    /**
     * Built on first use in determineEigenVector and then reused, with setup called again for
     * every matrix.
     */
    private PrincipleComponentAnalysis principleComponentAnalysis = null;
    /**
     * Shared by the init, normalizeMatrix and correctForNormalization calls within one analysis,
     * so they must run on this instance in that order.
     */
    private final DataPreProcessor dataPreProcessor = new DataPreProcessor();
    private static final Logger log = LogManager.getLogger();                                                                                            
    
	@Override
	public PCAResults getPcaResults()
	{
		return pcaResults;
	}
    
	/**
	 * Records which path produced the coefficients; the value is stored in each PCAResult.
	 */
	public static enum CalculationMethod
	{
		PCA, REGRESSION
	};
	
    // Regression object used to calculate the actual regression and its characteristics.
    private final OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
 
	/**
	 * Only the stored results are dropped; the preprocessor, regression and PCA objects keep their
	 * state.
	 */
	@Override
	public void clear()
	{
		//clear current results
		pcaResults.clear();
	}

	/**
	 * Returns false without touching pcaResults when the preprocessed input is invalid. Otherwise
	 * it returns true only if the private analyse succeeded and the result pool is non-empty.
	 */
	@Override
	public boolean analyse(CalculationInput calculationInput, long calculationTime, TimeSeriesArray[] simulatedHistoricalInputs, TimeSeriesArray observed)
	{
		
		dataPreProcessor.init(calculationInput);
		
        if (!dataPreProcessor.getCalculationInput().isValid())
        {
            if (log.isDebugEnabled())
            {
                StringBuffer loggerTxt = new StringBuffer("No valid data input provided, calculation will not start for station:");
                loggerTxt.append(calculationInput.getSimulatedLocationId());
                loggerTxt.append(" and when using as observed historical the combination:");
                for (String id : calculationInput.getTimeSeriesIds())
                {
                    loggerTxt.append(id);
                }
                log.debug(loggerTxt);
            }
            return false;
        }
        
        // Runs on the input as held by the preprocessor after init, not on the argument directly.
        boolean currentAnalyse = analyse(dataPreProcessor.getCalculationInput());
        return pcaResults.size() > 0 && currentAnalyse;
		
	}
	
	
    /**
     * Plain least-squares path; the shared regression object is handed to PCAUtils together with
     * the normalised matrix.
     */
    private double[] calculateCoefficientsWithMultipleRegression(double[][] analyseData)
    {
        return PCAUtils.getRegressionCoefficients(analyseData, regression);        
    }

	@Override
	public double getEstimate(final long calculationTime, TimeSeriesArray[] simulatedHistoricalInputs) throws Exception
	{
    	// Uses the lowest-error fit stored so far, applying its series ids, offset and
    	// coefficients to the simulated inputs at calculationTime.
    	PCAResult bestResult = this.pcaResults.getBestResult();

    	return PCAUtils.estimateModelResult(
    			simulatedHistoricalInputs, 
    			calculationTime, 
    			bestResult.getCalculationInput().getTimeSeriesIds(), 
                bestResult.getDelta(), 
                bestResult.getCoefficients());
		
	}
	
        
    /**
     * Treats each row as one sample of p variables and returns one basis vector per
     * maximumNumberOfObservationsPerYear rows, or null if fetching a vector fails.
     */
    public double[][] determineEigenVector(double[][] matrix, int maximumNumberOfObservationsPerYear)
    {
    	int n = matrix.length;
    	int p = matrix[0].length;

    	if (this.principleComponentAnalysis == null)
    	{
    		this.principleComponentAnalysis = new PrincipleComponentAnalysis();
    	}
    	
    	this.principleComponentAnalysis.setup(n, p);
    	
    	for (int i = 0; i < matrix.length; i++)
    	{
    		principleComponentAnalysis.addSample(matrix[i]); 
    	}

    	// At least one component is always requested: 23 rows with 5 per component give 4 vectors,
    	// while 3 rows give 0, which is raised to 1.
    	int imag = matrix.length/maximumNumberOfObservationsPerYear;
    	if (imag == 0) 
    		imag = 1;
    	
    	double[][] imags = new double[imag][];
    	
    	// The basis must be computed before getBasisVector can be called for indices below imag.
    	this.principleComponentAnalysis.computeBasis(imag);
    	try
    	{
    		for (int i = 0; i < imags.length; i++)
    		{
    			imags[i] = this.principleComponentAnalysis.getBasisVector(i);
    		}	    	
    	}
    	catch(Exception e)
    	{
    		// Null is the failure signal that calculateWithPCA checks.
    		return null;
    	}
		return imags;
    }
    
    /*
     * Calculate the regression coefficients in the PCA space and map them back to the original space. 
     */
    private double[] calculateWithPCA(double[][] data, int maximumNumberOfDataForEachComponent)
    {
        //Determine the data for analysis: the first column of the data holds the observations,
    	//only the remaining columns are used for the PCA
        double[][] matrixForResample = new double[data.length][data[0].length-1];
        // Drops column 0, the observations, so only the historical columns feed the PCA.
        for (int i = 0; i < matrixForResample.length; i++)
        {
        	System.arraycopy(data[i], 1, matrixForResample[i], 0, data[0].length-1);
        }
           
        // The per-component row count is passed as the observations-per-year argument, so with 5
        // there is one component per 5 rows.
        double[][] imags = this.determineEigenVector(matrixForResample, maximumNumberOfDataForEachComponent);
        if (imags == null)
        {
            if (log.isDebugEnabled()){
            	log.debug("Error while computing eigenvector");
            }    
            return null;
        }
       
        // Projects each row onto each basis vector, so the score matrix has one row per sample and
        // one column per component; for example, 20 rows and 4 vectors give a 20 by 4 matrix.
        double[][] reDimensionedImags = new double[matrixForResample.length][];

        for(int i = 0; i < reDimensionedImags.length; i++)
        {
        	double[] imagsForAllComponents = new double[imags.length];
        	
        	for(int j = 0; j < imagsForAllComponents.length; j++)
        	{
        		double value = 0.0D;
        		for(int k = 0; k < imags[0].length; k++)
        		{
        			value += matrixForResample[i][k] * imags[j][k];
        		}
        		imagsForAllComponents[j] = value;
        	}
        	reDimensionedImags[i] = imagsForAllComponents;
        }      
        
    	// The observed mean is added back when the model values are rebuilt in calculateEstimates.
    	double simulatedHistoricalIMeanValue = StatUtils.mean(PCAUtils.getColumn(data, 0));
        double[] modelData = new double[data.length];

        //calculate regression   
        double[] _coefficients = new double[matrixForResample[0].length];
        // OLSMultipleLinearRegression fits an intercept by default, so betas[0] is the intercept
        // and betas[1..] hold one weight per component.
        regression.newSampleData(PCAUtils.getColumn(data, 0), reDimensionedImags);            
        
        // Calculate the regression parameters
        double[] betas = regression.estimateRegressionParameters();
        
        // Recalculate the modeled data values
        calculateEstimates(modelData, betas, reDimensionedImags, simulatedHistoricalIMeanValue);           

        // Determine the dependencies on each column by summing their coefficient multiplied by their landmark factor 
        calculateCoefficients(imags, _coefficients, betas);
        
        return _coefficients;            	
    }
    
    /**
     * Rebuilds each value as betas[0] plus the sum of betas[j] times score j-1, plus the observed
     * mean. With betas [0.5, 2], score 1.5 and mean 10, the result is 0.5 + 3 + 10 = 13.5.
     */
    private static void calculateEstimates(double[] modelData, double[] betas, double[][] reDimensionedImags, double simulatedHistoricalIMeanValue)
    {
        for (int i = 0; i < modelData.length; i++)
        {
            //model data
            for(int j = 0; j < betas.length; j++)
            {
            	if(j == 0)
            	{
            		modelData[i] = betas[j];
            	}
            	else
            	{
            		modelData[i] = modelData[i]+ (betas[j] * reDimensionedImags[i][j-1]);
            	}
            } 
            modelData[i] += simulatedHistoricalIMeanValue;  
        }

    }
    
    /**
     * Maps component weights back to the columns: coefficient i is the sum over components of
     * basis vector j-1 at i times betas[j], and the intercept is dropped. With vectors [0.6, 0.8]
     * and [0.8, -0.6] and betas [b0, 2, 1], the results are 2.0 and 1.0.
     */
    private static void calculateCoefficients(double[][] imags, double[] _coefficients, double[] betas)
    {
        for (int i = 0; i < _coefficients.length; i++)
        {
            double coeff = 0;
            for(int j = 1; j < betas.length; j++)
            {
            	coeff += imags[j-1][i]*betas[j];
            }
            _coefficients[i] = coeff;
        }
    }
    
    /*
     * Main calculation method, used for both the best fit as the error determination
     */
    private boolean analyse(CalculationInput calculationInput)
    {
        // Steps: normalise, choose the method, fit, descale, derive the offset, score by RMSE,
        // then store.
        boolean debugEnabled = log.isDebugEnabled();
        if (debugEnabled)
        {
            log.debug((String) null);
        }
                    	
    	//1 
    	double[][] matrix = calculationInput.getMatrix();
        //2 Normalize among columns    	
        //In this the first column is for the observations, 2...n are for the 
        //historical timeseries.   
        double[][] normalizedMatrix = dataPreProcessor.normalizeMatrix(matrix);
        
        if (debugEnabled)
        {        
        	PCAUtils.printMatrix(
        			matrix, 
        			calculationInput.getTimeSeriesIds(), 
        			"raw data matrix (filtered for missing values)", 
        			calculationInput.getYears()); 
        }
        
        // With fewer than two rows no fit is attempted and nothing is stored.
        if (normalizedMatrix.length < 2)
        {
            if (log.isDebugEnabled())
            {
                log.debug("There is too little data available to perform the pca analysis, calculation will not be done");
            }
            // On important location, there is very few data available, to few to do any pca
            // So just skip this one       
            return false;
        }	
        
        CalculationMethod calculationMethod;
        double[] coefficients;
        
        int maximumNumberOfDataForEachComponent = 5;
        
        // Only use the regression if there is more data availble than series of historical estimations (error) -1, to avoid rank problems, 
        // resample any possible number of data lower then this to avoid the same rank problems with the resamples
        
        int maximumNumberOfDataForEachComponent1 = calculationInput.getYears().length/maximumNumberOfDataForEachComponent + 1;
        int totalNumberOfTimeSeries = calculationInput.getTimeSeriesIds().length;
        if(maximumNumberOfDataForEachComponent1 > totalNumberOfTimeSeries )
        {
        	calculationMethod = CalculationMethod.REGRESSION;
        	coefficients = this.calculateCoefficientsWithMultipleRegression(normalizedMatrix);
        }
        else if(maximumNumberOfDataForEachComponent1 > 1)
        {
        	calculationMethod = CalculationMethod.PCA;
        	coefficients = this.calculateWithPCA(normalizedMatrix, maximumNumberOfDataForEachComponent);
        }
        else
        {
        	return false;// no year data
        }
        
        // The fit is rejected unless there is one coefficient per historical column, that is, the
        // normalised width minus the observed column.
        if (coefficients == null || coefficients.length != normalizedMatrix[0].length - 1)
        {
        	return false; //failed
        }
        logCoefficients(coefficients," coefficients derived from eigenvector are:");
		
        //3 descale the coefficients according to the normalization 
        double[] correctedCoefficients = dataPreProcessor.correctForNormalization(coefficients);
        
        logCoefficients(correctedCoefficients," coefficients corrected for normalization are:");
              		
        //4 calculate estimated timeseries           
		double deltaValue = 0d;  		
		
		//calculate the modeldata with delta value 0
		double[] modelData = PCAUtils.calculateModelData(matrix, correctedCoefficients, deltaValue);
		
		//get observed values without delta value;  			
        double[] observedValues = PCAUtils.getColumn(matrix, 0);
			
		//compare mean value of actual data with mean value modeldata 
		double meanModelData = StatUtils.mean(modelData);
		double meanObservedTimeSeries = StatUtils.mean(observedValues);
		
		//calculate the difference
		deltaValue = meanObservedTimeSeries - meanModelData ;
					
		if (debugEnabled)
		{
			DecimalFormat dcf = new DecimalFormat("##.####");
			log.debug("Mean model data:" + dcf.format(meanObservedTimeSeries));
			log.debug("Mean estimated values:" + dcf.format(meanModelData));
			log.debug("Calculated delta is :" + dcf.format(meanObservedTimeSeries) + " -" + 
					      dcf.format(meanModelData) + " = " + dcf.format(deltaValue));       
		}
		
		//5 calculate now the modeldata with the delta included
      	double[] modelData1 = PCAUtils.calculateModelData(matrix, correctedCoefficients, deltaValue);       					
      	
       	// Error is measured between the offset-corrected model and the raw observations; a NaN or
       	// infinite value rejects the fit before anything is stored.
       	float rmse = PCAUtils.determineRMSE(modelData1, observedValues);
				
       	if(Double.isNaN(rmse) || Double.isInfinite(rmse))
       	{
       		return false;
       	}
        
        //log some additional data
		logDebugStatements(calculationInput, debugEnabled, correctedCoefficients, deltaValue, rmse);
		
		//save the calculations
		final PCAResult pcaResult = new PCAResult(modelData1, calculationInput, correctedCoefficients, rmse, deltaValue, calculationMethod);	    
		
		//Save the result 
	    pcaResults.addResult(pcaResult);	    
        
        return true;
    }
    
	 /**
	 * Log the details of the perfect fit founds data to the log
	 */
	private static void logDebugStatements(	CalculationInput calculationInput, boolean debugEnabled, double[] correctedCoefficients,double deltaValue, float rmse) {
		// The caller passes its own debug check in, so nothing is formatted when debug logging is
		// off.
		if (debugEnabled)
        {
            DecimalFormat dcf = new DecimalFormat("##.####");
            log.debug("Found equation is " + 
	        		PCAUtils.getEquation(deltaValue, "Y", calculationInput.getTimeSeriesIds(), false, correctedCoefficients, 2));
            
            StringBuffer sb = new StringBuffer(100);
            sb.append("The following years were used:");
            for (int i=0; i < calculationInput.getYears().length; i++)
            {
            	sb.append(" " + calculationInput.getYears()[i]);
            }          
            log.debug(sb);
            
            log.debug("RMSE:" + dcf.format(rmse));
            log.debug("Calculation finished");
            log.debug("-------------------------------------------------------------");
        }
	}
    
	private static void logCoefficients(double[] coefficients, String msg)
	{
		// Returns before any formatting unless debug logging is on; values are shown with at most
		// four decimals.
		if(!log.isDebugEnabled()) return;
		DecimalFormat dcf = new DecimalFormat("##.####");

		StringBuilder sb = new StringBuilder(10);
		for(int i=0; i < coefficients.length; i++)
		{
			sb.append(" " + dcf.format(coefficients[i]));
		}
		log.debug(msg + " [" + sb + " ]" );
	}


}
