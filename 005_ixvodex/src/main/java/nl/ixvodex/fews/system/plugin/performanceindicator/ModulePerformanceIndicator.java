/*
 * Computes module performance indicators that compare calculated time series with observed ones
 * and writes each score into output series, stamped with the calculated series' forecast time. A
 * configuration object is turned into a PerformanceIndicatorDataSet by createFromCastor, and that
 * data set is used to pull the calculated, observed, output and analysed arrays out of the input
 * and output maps. Each pair of series is scored by the private assessPerformance, which looks up
 * an IndicatorFunction by indicator type. For the peak mean-square-error types, peaks are
 * extracted from both series before they are scored. The eight-argument variant either pairs
 * locations one by one or uses the first observed and output series for everything, depending on
 * how many locations the output holds.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.ModulePerformanceComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ModulePerformanceIndicator implements PerformanceIndicator
{
    /**
     * Holds the indicator type, the variable ids and the additional criteria; it is set once in
     * the constructor and never null afterwards.
     */
    private PerformanceIndicatorDataSet dataSet;
    /**
     * Turns a forecast time into the ensemble member id of analysed series, with second resolution
     * in GMT; it is used only by createAnalysedOutputArray.
     */
    private final FastDateFormat headerFmt =  FastDateFormat.getInstance( "yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null );

    /**
     * Throws IllegalArgumentException for a null configuration. Otherwise it copies every
     * additional criterion into two maps keyed by the same criteria name, one holding the value
     * and one holding the violation flag. A criterion name that repeats overwrites the earlier
     * entry in both maps.
     */
    public static ModulePerformanceIndicator createFromCastor(ModulePerformanceComplexType castorModulePerformanceIndicator)
        throws IllegalArgumentException
    {
        if(castorModulePerformanceIndicator==null)
        {
            throw new IllegalArgumentException( "No valid Configuration" );
        }
        HashMap<String,String> criteria=new HashMap<String, String>();
        HashMap<String,String> faggedAs=new HashMap<String, String>();
        Enumeration<CriteriaComplexType> c=castorModulePerformanceIndicator.enumerateAdditionalCriteria();
        while(c.hasMoreElements())
        {
            CriteriaComplexType type=c.nextElement();
            String key=type.getCriteria().toString();
            String value=type.getValue();
            String fagged=type.getViolationOfCriteriaFaggedAs().toString();
            criteria.put( key, value );
            faggedAs.put( key, fagged );
        }
        // The argument order must match the PerformanceIndicatorDataSet constructor: indicator
        // type, then the calculated, observed, output, sample output, analysed calculated and
        // analysed observed variable ids, then both maps.
        PerformanceIndicatorDataSet d=new PerformanceIndicatorDataSet(
            castorModulePerformanceIndicator.getIndicatorType().toString(),
            castorModulePerformanceIndicator.getCalculatedVariableId(),
            castorModulePerformanceIndicator.getObservedVariableId(),
            castorModulePerformanceIndicator.getOutputVariableId(),
            castorModulePerformanceIndicator.getSampleOutputVariableId(),
            castorModulePerformanceIndicator.getAnalysedCalculatedVariableId(),
            castorModulePerformanceIndicator.getAnalysedObservedVariableId(),
            criteria,
            faggedAs);
        return new ModulePerformanceIndicator(d);
    }

    /**
     * Rejects a null data set, so every other method can dereference dataSet without a check.
     */
    public ModulePerformanceIndicator( PerformanceIndicatorDataSet performanceIndicatorDataSet )
    {
        if(performanceIndicatorDataSet==null)
        {
            throw new IllegalArgumentException( "No valid DataSet" );
        }
        dataSet=performanceIndicatorDataSet;
    }
    
    /**
     * Scores only the first calculated series against the first observed series, with no analysed
     * series or sample output. The float result is widened to double. Any failure while fetching
     * the series is wrapped as WorkflowPluginException.
     */
    public double assessPerformance( Map input, long override ) throws WorkflowPluginException
    {
        TimeSeriesArrays calculated;
        TimeSeriesArrays observed;
        try
        {
            calculated=dataSet.getCalculatedTimeSeriesArrays( input );
            observed=dataSet.getObservedTimeSeriesArrays( input );
        }
        catch(Exception e)
        {
            throw new WorkflowPluginException(e.getMessage(),e);
        }
        return assessPerformance(calculated.get(0),observed.get(0),null, null, null);
    }
    
    /**
     * Scores one calculated series against one observed series. When any analysed argument is
     * non-null, the richer evaluateFunction overload is used, and it may write a sample value into
     * analysedOutput[0]. Returns NaN only if the function does.
     */
    private float assessPerformance( TimeSeriesArray calculated, TimeSeriesArray observed,
                                     TimeSeriesArray analysedCalculated, TimeSeriesArray analysedObserved, float[] analysedOutput)
        throws WorkflowPluginException
    {
        float result=Float.NaN;
        if(isPeakMSE())
        {
            try
            {
                // A missing maximum gap criterion leaves 0, which is passed to the peak search
                // after truncation to long.
                float maxGap=0;
                if(dataSet.getAdditionalCriteriasValue( CriteriaEnumStringType.MAXIMUMGAPBETWEENPEAKSINSECONDS.toString() )!=null)
                {
                    maxGap=Float.parseFloat((String)dataSet.getAdditionalCriteriasValue( CriteriaEnumStringType.MAXIMUMGAPBETWEENPEAKSINSECONDS.toString() ));
                }
                // The default threshold is the negative of the smallest positive float, just below
                // zero, so without a configured threshold any non-negative observed value can
                // count as a peak.
                float threshold= Float.parseFloat(String.valueOf(-java.lang.Float.MIN_VALUE));
                if(dataSet.getAdditionalCriteriasValue( CriteriaEnumStringType.PEAKTHRESHOLDVALUE.toString() )!=null)
                {
                    threshold=Float.parseFloat((String)dataSet.getAdditionalCriteriasValue( CriteriaEnumStringType.PEAKTHRESHOLDVALUE.toString()));
                }
                TimeSeriesArray peaksObserved = new TimeSeriesArray( new TextHeader( dataSet.getObservedVariableId() ), IrregularTimeStep.INSTANCE, 10 );
                // Fills peaksObserved with the peaks found over the whole observed series.
                ThresholdTimeSeriesUtils.getPeakValues( observed, peaksObserved, (long) maxGap, threshold, 0,observed.size() );
                // With no observed peaks the score is 0 rather than NaN, so the caller still
                // writes a value at that time.
                if(!(peaksObserved.size()>0))
                {
                    return 0;
                }
                TimeSeriesArray  peaksCalculated=new TimeSeriesArray( new TextHeader( dataSet.getCalculatedVariableId() ), IrregularTimeStep.INSTANCE, 10 );
                // This call uses the overload without a threshold, so calculated peaks are not
                // limited by the configured peak threshold.
                ThresholdTimeSeriesUtils.getPeakValues( calculated, peaksCalculated, (long) maxGap,0, calculated.size() );
                if(!(peaksCalculated.size()>0))
                {
                    // If no calculated peaks are found, the full calculated series is compared
                    // against the observed peaks instead.
                    peaksCalculated = calculated;
                }
                IndicatorFunction function= IndicatorFunction.instance( dataSet.getIndicatorType() );
                if(function==null)
                {
                    throw new WorkflowPluginException( " Module Performance Indicator Function " + dataSet.getIndicatorType() +" not supported " );
                }
                // The time window defaults to 0 seconds and is passed to the function in the
                // parameter slot that the non-peak branch uses for the minimum value.
                float w=0f;
                if(dataSet.getAdditionalCriteriasValue( CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString() )!=null)
                {
                    w=TextUtils.parseFloat( (String)dataSet.getAdditionalCriteriasValue( CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString() ) );
                }
                if(analysedOutput == null && analysedCalculated == null && analysedObserved == null)
                {
                    result = function.evaluateFunction( peaksCalculated, peaksObserved, w );
                } else {
                    result = function.evaluateFunction( peaksCalculated, peaksObserved, analysedCalculated, analysedObserved, w, analysedOutput );
                }
                return result;
            }
            catch(Exception e)
            {
                 throw new WorkflowPluginException( e.getMessage(), e );
            }
        }
        else
        {
            IndicatorFunction function= IndicatorFunction.instance( dataSet.getIndicatorType());
            if(function==null)
            {
                throw new WorkflowPluginException( " Module Performance Indicator Function " + dataSet.getIndicatorType() +" not supported " );
            }
            // The minimum value criterion is read only for RootMeanSquareFactor; every other
            // function receives 0.
            float minval=0f;
            if(function instanceof RootMeanSquareFactor)
            {
                if(dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString())!=null)
                {
                    minval=TextUtils.parseFloat( (String)dataSet.getAdditionalCriteriasValue( CriteriaEnumStringType.MINIMUMVALUE.toString() ) );
                }
            }
            if(analysedOutput == null && analysedCalculated == null && analysedObserved == null)
            {
                 result=function.evaluateFunction( calculated, observed, minval);
            } else {
                result=function.evaluateFunction( calculated, observed, analysedCalculated, analysedObserved, minval, analysedOutput);
            }
        }
        return result;
    }

    /**
     * Writes one score per calculated series into the output arrays and returns the last score
     * computed, or NaN if none was computed. The discardObservations and parameter lists are not
     * read here.
     */
    public double assessPerformance( Map input, ArrayList inputParameters, ArrayList inputLocations, Map output, ArrayList outputParameters, ArrayList outputLocations, long defaultOutputTime, boolean discardObservations ) throws WorkflowPluginException
    {
        TimeSeriesArrays calculated;
        TimeSeriesArrays observed;
        TimeSeriesArrays outputArrays;
        TimeSeriesArrays sampleOutputArrays;
        TimeSeriesArrays analysedCalculatedArrays;
        TimeSeriesArrays analysedObservedArrays;
        try
        {
            calculated=dataSet.getCalculatedTimeSeriesArrays( input );
            observed=dataSet.getObservedTimeSeriesArrays( input );
            outputArrays=dataSet.getOutputTimeSeriesArrays( output );
            sampleOutputArrays=dataSet.getSampleOutputTimeSeriesArrays( output );
            analysedCalculatedArrays=dataSet.getAnalysedCalculatedTimeSeriesArrays( output );
            analysedObservedArrays=dataSet.getAnalysedObservedTimeSeriesArrays( output );
        }
        catch(Exception e)
        {
            throw new WorkflowPluginException(e.getMessage(),e);
        }
        //-------------------- check if we HAVE locations
        if(outputArrays.size()>1)
        {
            //-------------------- there are locations..
            int outLocations=PerformanceIndicatorUtils.getMaxLocations( outputLocations );
            int inLocations=PerformanceIndicatorUtils.getMaxLocations( inputLocations );
            if(outLocations>1)
            {
                //-------------------- there are several locations inside output array..
                if(!(inLocations<2||inLocations==outLocations))
                {
                  throw  new WorkflowPluginException("Module Performance Indicator Function : number of Locations for output as well as for input must be the same");
                }
                //-------------------- so both arrays contain several locations
                float result=Float.NaN;
                // Walks every location of every output Locations entry and scores all calculated
                // series found at that location against the observed series chosen for it.
                for(int i=0;i<outputLocations.size();i++)
                {
                    Locations locations= (Locations)outputLocations.get( i );
                    for(int j=0;j<locations.size();j++)
                    {
                        //-------------------------- nu val ik te berekenen uit observed als inlocations <2, over al dezelfde observed als inlocations==outlocations de bijpassende obs.
                        Location location=(Location)locations.get( j );
                        TimeSeriesArray selectedObserved=PerformanceIndicatorUtils.getFloatArrayPerLocation( observed, inLocations, location);
                        //-------------------------- all the arrays per location in one object
                        TimeSeriesArrays selectedCalculated = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calculated, location);
                        //-------------------------- choose Output array for this location
                        TimeSeriesArray selectedOutputArray=PerformanceIndicatorUtils.getFloatArrayPerLocation( outputArrays, outLocations, location);
                        // The trailing true flag is passed for the optional sample and analysed
                        // arrays, whose selection may yield null. The null checks below handle
                        // that case.
                        TimeSeriesArray selectedSampleOutputArray=PerformanceIndicatorUtils.getFloatArrayPerLocation( sampleOutputArrays, locations.size(), location, true);
                        //-------------------------- choose analysed array for this location
                        TimeSeriesArray selectedAnalysedCalculatedArray=PerformanceIndicatorUtils.getFloatArrayPerLocation( analysedCalculatedArrays, locations.size(), location, true);
                        FewsTimeSeriesHeader analysedCalculatedHeader = null;
                        if(selectedAnalysedCalculatedArray != null) {
                            analysedCalculatedHeader = (FewsTimeSeriesHeader) selectedAnalysedCalculatedArray.getHeader();
                        }
                        TimeSeriesArray selectedAnalysedObservedArray=PerformanceIndicatorUtils.getFloatArrayPerLocation( analysedObservedArrays, locations.size(), location, true);
                        FewsTimeSeriesHeader analysedObservedHeader = null;
                        if(selectedAnalysedObservedArray != null) {
                           analysedObservedHeader = (FewsTimeSeriesHeader) selectedAnalysedObservedArray.getHeader();
                        }                        
                        //-------------------------- no I have everything i need to start calculating..
                        for(int k=0; k < selectedCalculated.size(); k++)
                        {
                            TimeSeriesArray tmp = selectedCalculated.get(k);
                            // This one-element array acts as an out-parameter for the function's
                            // sample value. It exists only when a sample output series was found
                            // for this location.
                            float[] analysedOutput = (selectedSampleOutputArray == null) ? null : Clasz.floats.newArray(1);
                            // Each calculated series gets its own fresh analysed series, whose
                            // header is copied from the selected one but whose ensemble member is
                            // named after this series' forecast time.
                            TimeSeriesArray selectedAnalysedCalculatedTimeSeries = (analysedCalculatedHeader == null) ? null : createAnalysedOutputArray(tmp, analysedCalculatedHeader);
                            TimeSeriesArray selectedAnalysedObservedTimeSeries = (analysedObservedHeader == null) ? null : createAnalysedOutputArray(tmp, analysedObservedHeader);
                            result = assessPerformance(tmp, selectedObserved, selectedAnalysedCalculatedTimeSeries, selectedAnalysedObservedTimeSeries, analysedOutput);
                            // A NaN score writes nothing, and the analysed series created for it
                            // are dropped.
                            if(!Float.isNaN(result))
                            {
                                if(selectedAnalysedCalculatedTimeSeries != null && !selectedAnalysedCalculatedTimeSeries.isEmpty()) {
                                    // Analysed series are kept only if the function put values
                                    // into them. They are appended to the arrays taken from the
                                    // output map.
                                    analysedCalculatedArrays.add(selectedAnalysedCalculatedTimeSeries);
                                }
                                if(selectedAnalysedObservedTimeSeries != null && !selectedAnalysedObservedTimeSeries.isEmpty()) {
                                    analysedObservedArrays.add(selectedAnalysedObservedTimeSeries);
                                }
                                FewsTimeSeriesHeader calculatedheader=(FewsTimeSeriesHeader)tmp.getHeader();
                                long valueTime;
                                // Long.MIN_VALUE marks a series without a forecast time. In that
                                // case defaultOutputTime is used, so several such series overwrite
                                // the same output time.
                                if(calculatedheader.getForecastTime()!=java.lang.Long.MIN_VALUE)
                                {
                                    valueTime=calculatedheader.getForecastTime();
                                }
                                else
                                {
                                    valueTime=defaultOutputTime;
                                }
                                selectedOutputArray.putValue( valueTime, result );
                                if(analysedOutput != null) {
                                    selectedSampleOutputArray.putValue(valueTime, analysedOutput[0]);
                                }
                            }
                        }
                    }
                }
                // Only the score of the last calculated series processed is returned; the earlier
                // ones survive only in the output arrays.
                return result;
            }
        }
        // In the single-output path, every calculated series is scored against the first observed
        // series and written into the first output array.
        TimeSeriesArray outputArray=outputArrays.get(0);
        // The sample output is optional here. When it is absent, no out-parameter array is created
        // and only the score is written.
        TimeSeriesArray analysedOutput = (sampleOutputArrays == null || sampleOutputArrays.isEmpty()) ? null : sampleOutputArrays.get(0);
        float value=Float.NaN;
        for(int i=0;i<calculated.size();i++)
        {
            TimeSeriesArray tmp= calculated.get(i);
            TimeSeriesArray observedi=observed.get(0);
            float[] analysedOutputValue = (analysedOutput == null) ? null : Clasz.floats.newArray(1);
            // No analysed series are passed in this path. Only a non-null analysedOutputValue
            // switches the private method to the richer overload.
            value=assessPerformance(tmp,observedi, null, null, analysedOutputValue);
            if(!Float.isNaN(value))
            {
                FewsTimeSeriesHeader calculatedheader=(FewsTimeSeriesHeader)tmp.getHeader();
                long valueTime;
                if(calculatedheader.getForecastTime()!=java.lang.Long.MIN_VALUE)
                {
                    valueTime=calculatedheader.getForecastTime();
                }
                else
                {
                    valueTime=defaultOutputTime;
                }
                outputArray.putValue( valueTime, value );
                if(analysedOutput != null) {
                    analysedOutput.putValue(valueTime, analysedOutputValue[0]);
                }
            }
        }
        return value;
    }

    public double assessPerformance( Map input, ArrayList inputParameters, ArrayList inputLocations, Map output, ArrayList outputParameters, ArrayList outputLocations, Period restrictWriteToRange )
        throws WorkflowPluginException
    {
        throw new UnsupportedOperationException( "Not implemented" );
    }

    public void setAdditionalCriterias( String ID, Object value, String indicator )
    {
        throw new UnsupportedOperationException( "Not implemented" );
    }

    /**
     * Returns the type string taken from the configuration, which also drives the function lookup
     * and the peak check.
     */
    public String getIndicatorType()
    {
        return dataSet.getIndicatorType();
    }

    /**
     * The match is case-insensitive and accepts either of the two peak MSE enum spellings.
     */
    private boolean isPeakMSE()
    {
        return (dataSet.getIndicatorType().equalsIgnoreCase( ModulePerformanceEnumStringType.PEAKMEANSQUAREERROR.toString() )||dataSet.getIndicatorType().equalsIgnoreCase( ModulePerformanceEnumStringType.PEAKMSE.toString() ));
    }

    /**
     * Builds an empty series for one calculated series, reusing the time step of the given header.
     * Its ensemble member keeps the original ensemble id, and its member id is the forecast time
     * formatted as yyyyMMddHHmmss in GMT, or "none" when there is no forecast time.
     */
    private TimeSeriesArray createAnalysedOutputArray(TimeSeriesArray tmp, FewsTimeSeriesHeader oldHeader) {
        long mlid = tmp.getHeader().getForecastTime();
        String forecastTime = mlid == Long.MIN_VALUE ? "none" : headerFmt.format(mlid);
        FewsTimeSeriesHeader newHeader = oldHeader.createCopyNewEnsembleMember(new EnsembleMember(oldHeader.getEnsembleId(), forecastTime));
        TimeSeriesArray ts = new TimeSeriesArray<>(newHeader, oldHeader.getTimeStep());
        return ts;
    }
}
