/*
 * Resamples each input coverage onto the output geometry and merges the results into the output
 * series. setFunctionComplexType decides between a closest distance index map, with a search
 * radius and an optional geodatum, and a bilinear one; with no interpolation type configured,
 * closest distance is used. calculate first builds one resampled series per input, each with the
 * output header and geometry. It then merges those series in input order, matching values to
 * output slots by time. Inputs without a geometry are skipped with a warning.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MergeInterpolationClosestDistanceComplexType;
import nl.ixvodex.fews.castor.MergeInterpolationComplexType;
import nl.ixvodex.fews.castor.types.MergeInterpolationTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.BilinearIndexMapFactory;
import nl.ixvodex.util.coverage.ClosestDistanceIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Interpolates each input coverage onto the output geometry, either by closest distance or bilinear,
 * and merges the results into the output.
 */
public class MergeInterpolationFunction implements Calculation, InputDataLoadingType, FunctionComplexTypeConsumer {
    private final static Logger log = LogManager.getLogger();

    /**
     * Set by setFunctionComplexType; when false, calculate builds a bilinear index map instead.
     */
    private boolean useClosestDistance = false;
    /**
     * Kept at positive infinity when no closest distance element is configured or its search
     * radius is absent.
     */
    private double searchRadiusMeters = Double.POSITIVE_INFINITY;
    private GeoDatum distanceGeoDatum = null; // if this is not specified, the input grid's geoDatum will be used


    @Input
    TimeSeriesArray[] inputVariable = null;
    @Output
    TimeSeriesArray outputVariable = null;

    @Override
    public void calculate() throws Exception {
        // One resampled series per input; an input skipped for lacking geometry still leaves an
        // empty series here, which the merge loop passes over.
        TimeSeriesArray[] closestCoverage = new TimeSeriesArray[inputVariable.length];

        for (int i = 0; i < inputVariable.length; i++) {
            closestCoverage[i] =
                new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, outputVariable.getHeader());
            closestCoverage[i].setRequiredGeometry(outputVariable.getRequiredGeometry());

            Geometry inputGeometry = inputVariable[i].getRequiredGeometry();
            if (inputGeometry == null) {
                log.warn("No geometry found for " + inputVariable[i].getHeader() + ", this time series will be skipped");
                continue;
            }
            Geometry outputGeometry = outputVariable.getRequiredGeometry();
            // Both buffers are sized once per input and reused for every time step of that input.
            float[] inputValues = new float[inputGeometry.size()];
            float[] outputValues = new float[outputGeometry.size()];
            IndexMap imap;
            if (useClosestDistance) {
                // A configured distance geodatum takes precedence; otherwise each input's own
                // geodatum is used, so two inputs in different datums may measure distance
                // differently.
                GeoDatum geoDatum = distanceGeoDatum != null ? distanceGeoDatum : inputGeometry.getGeoDatum();
                imap = ClosestDistanceIndexMapFactory.create(
                    inputGeometry,
                    outputGeometry,
                    searchRadiusMeters,
                    geoDatum).getSkipNaN();
            } else {
                // The index map is built once per input and reused for every time step, because
                // the input and output geometries stay the same for the whole series.
                imap = BilinearIndexMapFactory.create(inputGeometry, outputGeometry);
            }
            for (int j = 0; j < inputVariable[i].size(); j++) {
                // Each step reads the input grid into inputValues, maps it onto the output cells
                // in outputValues, and stores it under the input's time.
                inputVariable[i].getCoverage(j).read(inputValues);
                imap.copy(inputValues, outputValues);
                closestCoverage[i].putValue(inputVariable[i].getTime(j), outputValues);
            }
        }
        // Inputs are merged in array order, each through replaceUnreliables; each value of a
        // result series goes to the output index holding the same time.
        for (TimeSeriesArray ta : closestCoverage) {
            // An irregular output first gains every time of the resampled series; a regular output
            // keeps its own times.
            if (!outputVariable.getTimeStep().isRegular()) {
                outputVariable.ensureTimes(ta.toTimesArray());
            }
            for (int i = 0; i < ta.size(); i++) {
                int outputIndex = outputVariable.indexOfTime(ta.getTime(i));
                // On a regular output, a resampled time that is not on the output's time grid has
                // no index and is dropped.
                if (outputIndex == -1) continue;
                TimeSeriesUtils.replaceUnreliables(ta, i, outputVariable, outputIndex);
            }
        }
    }

    @Override
    public Type getInputDataLoadingType() {
        // LOCATION_SET is reported as the way input data is to be loaded.
        return InputDataLoadingType.Type.LOCATION_SET;
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType complexType) throws Exception {
        MergeInterpolationComplexType type = (MergeInterpolationComplexType) complexType;
        // Null when the configuration holds no closest distance element, in which case the radius
        // and geodatum keep their defaults.
        MergeInterpolationClosestDistanceComplexType cdType = type.getMergeInterpolationComplexTypeChoice().getClosestDistance();
        useClosestDistance = useClosestDistance(type);
        if (cdType != null) {
            searchRadiusMeters = CastorUtils.parseDouble(
                cdType.getSearchRadius(), Double.POSITIVE_INFINITY, "searchRadius", ConfigFile.NONE);
            String geoDatumId = cdType.getDistanceGeoDatum();
            if (geoDatumId == null) {
                return; // use the geoDatum returned by the inputCoverage's getRequiredGeometry
            }
            // The geodatum is looked up by its configured id, once, at configuration time.
            distanceGeoDatum = GeoDatum.get(geoDatumId);
        }
    }

    // without an interpolation type, closest distance is used
    private boolean useClosestDistance(MergeInterpolationComplexType type) {
        // Any explicit interpolation type other than CLOSESTDISTANCE selects bilinear.
        if (type.getMergeInterpolationComplexTypeChoice().getInterpolationType() != null) {
            return type.getMergeInterpolationComplexTypeChoice().getInterpolationType() == MergeInterpolationTypeEnumStringType.CLOSESTDISTANCE;
        }
        return true;
    }
}
