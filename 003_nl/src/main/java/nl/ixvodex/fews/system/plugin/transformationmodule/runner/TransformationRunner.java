/*
 * Declares the single entry point that runs a transformation function over its input arrays and
 * writes results into the given output arrays. SingleTimeTransformationRunner is the
 * implementation shown here.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

public interface TransformationRunner {


    /**
     * Receives all run context as parameters, so an implementation needs no setup calls
     * beforehand.
     */
    void runTransformation(
        TimeSeriesArray referenceArray, TimeSeriesArrays[] timeSeriesArrays, TimeSeriesArray[] outputArrays, CoefficientSetReader coefficientSetReader, Function function,
        Period period, final int clearStateQualifier, Variable[] inputVariables, Variable[] outputVariables, TaskRunDescriptor taskRunDescriptor,
        RatingCurveReader ratingCurveReader, LookupTableReader lookupTableReader, CustomFlagSources customFlagSources, TimeStep timeStep)
        throws Exception;
}
