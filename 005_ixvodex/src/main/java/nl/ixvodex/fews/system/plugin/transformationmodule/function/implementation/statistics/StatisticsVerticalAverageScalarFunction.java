/*
 * Computes, for each time step of a scalar-map input whose domain axis holds layer levels, a
 * thickness-weighted average of the layer values between two levels set relative to a water level,
 * and writes it to a scalar output series. The host first injects the function complex type,
 * region config and task run descriptor. calculate then resolves the two depth offsets at the
 * input location and time0, reads that location's bed level and walks the steps. Layer borders are
 * derived from the axis, clipped at the bed and cached until the axis changes. calculateAverage
 * uses them with each step's values to fill a two-element array of total thickness and weighted
 * sum, and calculate divides the two.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsVerticalAverageScalarComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarMapAndScalarToScalarFunction;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMap;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMapProvider;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The code treats index 0 as the bottom layer and the last index as the top layer, with levels
 * growing with the index. So a layer's "lower" border is its numerically larger edge, and
 * thickness is lowerBorder minus upperBorder.
 */
public class StatisticsVerticalAverageScalarFunction implements Calculation,
                                                                InputOutputMapProvider<FunctionBaseComplexType>,
                                                                FunctionComplexTypeConsumer<StatisticsVerticalAverageScalarComplexType>,
                                                                ScalarMapAndScalarToScalarFunction,
                                                                RegionConfigConsumer,
                                                                TaskRunDescriptorConsumer {

    /**
     * checkInput requires a scalar map per step, with the layer levels on domain axis 0 and one
     * value per layer.
     */
    @Input protected TimeSeriesArray<?> input = null;
    /**
     * Optional; when null the water level is 0, and the top layer's lower border keeps the 0 set
     * in calculateAxisAndLayerBorders.
     */
    @Input protected TimeSeriesArray<?> waterLevelReference = null;
    @Output protected TimeSeriesArray<?> output = null;

    /**
     * getStartAndEndDepth dereferences this, so setFunctionComplexType must run before calculate.
     */
    private StatisticsVerticalAverageScalarComplexType functionComplexType = null;

    /**
     * Added to the water level to give averageAreaTop (start) and averageAreaBottom (end). The
     * range tests expect the start value to be the larger one, e.g. start -2 and end -6 give the
     * band from -6 to -2.
     */
    private float startDepth = 0f;
    private float endDepth = 0f;

    private static final Logger log = LogManager.getLogger();
    /**
     * Filled by setRegionConfig; calculate looks up the input location here, so that setter must
     * run first.
     */
    private RegionLocations regionLocations = null;
    private RegionConfig regionConfig = null;
    /**
     * Its time0 is the moment at which the depth attributes are evaluated.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

    /**
     * NaN means the outermost layer edges fall back to the axis values, and bed clipping never
     * triggers because comparisons with NaN are false.
     */
    private double bedLevel = Double.NaN;

    @Override
    public void calculate() throws Exception {
        checkInput();

        getStartAndEndDepth();
        // Must be read before the loop because calculateAxisAndLayerBorders reads the field while
        // building borders.
        bedLevel = regionLocations.get(input.getHeader().getLocationId()).getBedLevel();
        // zLayer remembers the last axis so borders are rebuilt only when it changes; the border
        // arrays keep their contents across steps.
        float[] zLayer = null;
        float[] zLayerLowerBorders = null;
        float[] zLayerUpperBorders = null;
        Object infoMessage = null;
        // Filled by calculateAverage: index 0 is the total thickness, index 1 the
        // thickness-weighted sum.
        float[] averageZ = new float[2];
        // itterate over each time step
        for (int iStep = 0, size = input.size(); iStep < size; iStep++) {
            ScalarMap scalarMap = input.getScalarMap(iStep);
            if (scalarMap != null &&
                    scalarMap.getDomainAxis(0) != null &&
                    scalarMap.getValues() != null) {
                float[] newZLayer = readFloatValues(input.getScalarMap(iStep).getDomainAxis(0));
                // The border arrays are allocated with the size of the first map that has an axis,
                // and again whenever the number of layers changes.
                if (zLayerLowerBorders == null || zLayerLowerBorders.length != newZLayer.length) {
                    // create arrays for the layer borders
                    zLayerLowerBorders = new float[newZLayer.length];
                    zLayerUpperBorders = new float[newZLayer.length];
                }
                //check whether the z axis has changed
                if (zLayer == null || !FloatArrayUtils.equals(zLayer, newZLayer, Float.NaN)) {
                    //calculate the layer borders based on the new z axis
                    calculateAxisAndLayerBorders(newZLayer, zLayerLowerBorders, zLayerUpperBorders);
                    zLayer = newZLayer;
                }
                // get waterlevel
                float waterLevel = waterLevelReference == null ? 0f : waterLevelReference.getValue(iStep);
                if (Float.isNaN(waterLevel)) {
                    // The message is built and logged, at warn level, only when debug logging is
                    // on. Either way no output value is written for this step.
                    if (log.isDebugEnabled()) {
                        infoMessage = String.format("There is no water level data available for time step %s. This step will be skipped.",
                                new Date(input.getTime(iStep)));
                        log.warn(infoMessage);
                    }
                } else {
                    // read scalar z-layer values
                    float[] zLayerValues = readFloatValues(scalarMap.getValues());
                    // set the lower border of the top layer to the waterLevel
                    updateTopAndBottomLayers(zLayerLowerBorders, waterLevel);
                    // calculate average
                    calculateAverage(zLayer, zLayerValues, zLayerLowerBorders, zLayerUpperBorders, waterLevel + startDepth, waterLevel + endDepth, averageZ);
                    // set average to output
                    float totalThickness = averageZ[0];
                    float averageSum = averageZ[1];
                    // Thickness is 0 when no layer overlaps the band or when checkForMissingValues
                    // flags a gap.
                    if (totalThickness == 0) {
                        output.putOriginal(input.getTime(iStep), Float.NaN);
                    } else {
                        output.putOriginal(input.getTime(iStep), averageSum / totalThickness);
                    }
                }
            } else {
                // A step without a map, axis or values gets NaN through put rather than
                // putOriginal.
                output.put(input.getTime(iStep), Float.NaN);
            }
        }
    }

    /**
     * Runs first so that a missing or wrongly typed series fails before any depth or bed-level
     * lookup dereferences it.
     */
    private void checkInput() throws Exception {
        if (input == null) {
            throw new Exception("Incorrect initialization of StatisticsVerticalAverageScalarZLayerFunction");
        }
        if (input.getType() != TimeSeriesArray.Type.SCALAR_MAP) {
            throw new Exception("Config.Error: the input for StatisticsVerticalAverageScalarZLayerFunction has to be a scalar map. Please check your configuration.");
        }
        if (waterLevelReference != null && waterLevelReference.getType() != TimeSeriesArray.Type.SCALAR) {
            throw new Exception("Config.Error: the  waterLevelReference input for StatisticsVerticalAverageScalarZLayerFunction has to be either a scalar time series, or not configured. Please check your configuration.");
        }
        if (output == null) {
            throw new Exception("Incorrect initialization of StatisticsVerticalAverageScalarZLayerFunction");
        }
        if (output.getType() != TimeSeriesArray.Type.SCALAR) {
            throw new Exception("Config.Error: the  output for StatisticsVerticalAverageScalarZLayerFunction has to be a scalar time series. Please check your configuration.");
        }
    }

    /**
     * Determines the lower and upper border of each layer from the z axis.
     *
     * @param zAxis       the z axis
     * @param lowerBorder the lower border of each layer
     * @param upperBorder the upper border of each layer
     */
    private void calculateAxisAndLayerBorders(float[] zAxis,
                                              float[] lowerBorder,
                                              float[] upperBorder) throws Exception {
        // A NaN level would make every midpoint around it NaN, so any NaN on the axis aborts the
        // whole calculation.
        for (int iLayer = 0; iLayer < zAxis.length; iLayer++) {
            if (Float.isNaN(zAxis[iLayer])) {
                throw new Exception("Missing values are not allowed on the domain axis for the input data for StatisticsVerticalAverageScalarZLayerFunction");
            }


            float layerLowerBorder = Float.NaN;
            float layerUpperBorder = Float.NaN;

            // The top check comes first, so a one-layer axis takes this branch: lower border 0,
            // upper border the bed level or z[0]. Interior borders are midpoints; for example,
            // levels -5 and -1 share the border -3.
            if (isTopLayer(zAxis, iLayer)) {
                layerLowerBorder = 0;
                layerUpperBorder = iLayer == 0 ? (Double.isNaN(bedLevel) ? zAxis[iLayer] : (float) bedLevel) : (zAxis[iLayer] + zAxis[iLayer - 1]) / 2;
            } else if (isBottomLayer(iLayer)) {
                layerUpperBorder = Double.isNaN(bedLevel) ? zAxis[iLayer] : (float) bedLevel;
                layerLowerBorder = (zAxis[iLayer + 1] + zAxis[iLayer]) / 2;
            } else {
                layerLowerBorder = (zAxis[iLayer + 1] + zAxis[iLayer]) / 2;
                layerUpperBorder = (zAxis[iLayer] + zAxis[iLayer - 1]) / 2;
            }

            // A layer whose larger edge is below the bed is marked absent with NaN. A layer
            // crossing the bed is cut off at the bed. With a NaN bed level neither test is true.
            if (layerLowerBorder < bedLevel) {
                layerLowerBorder = Float.NaN;
                layerUpperBorder = Float.NaN;
            } else
            if (layerLowerBorder > bedLevel && layerUpperBorder < bedLevel){
                layerUpperBorder = (float) bedLevel;
            }

            //noinspection SuspiciousNameCombination
            lowerBorder[iLayer] = layerLowerBorder;
                    //noinspection SuspiciousNameCombination
                    upperBorder[iLayer] = layerUpperBorder;
        }
    }

    /**
     * Writes only the last element, the top layer's larger edge, and only when a water level
     * series is configured.
     */
    private void updateTopAndBottomLayers(float[] lowerBorder, float waterLevel) {
        if (waterLevelReference != null) {
            lowerBorder[lowerBorder.length - 1] = waterLevel;
        }
    }

    /**
     * Scans layers from index 0 upward and adds value times overlap to result[1] and the overlap
     * to result[0]. It returns early when a layer starts above the band, when the band fits inside
     * one layer, or with zero thickness when a gap in the values is found.
     */
    private static void calculateAverage( float[] zAxis, float[] scalarData,
                                          float[] lowerBorder, float[] upperBorder,
                                          float averageAreaTop, float averageAreaBottom, float[] result) {

        float sumTimesThickness = 0;
        float sumThickness = 0;
        for ( int iLayer = 0; iLayer < zAxis.length; iLayer++) {
            // Layers below the bed were given NaN borders by calculateAxisAndLayerBorders.
            if (layerDoesNotExist(lowerBorder, iLayer)) {
                continue;
            }
            // This runs before the range tests, so a gap in a layer below the band still gives
            // zero thickness and therefore NaN output.
            if (checkForMissingValues(scalarData, iLayer)) {
                result[0] = 0;
                result[1] = sumTimesThickness;
                return;
            }
            // Levels grow with the index, so once one layer starts above the band every later
            // layer does too, and the loop can stop.
            if (layerIsAboveAverageArea(upperBorder, iLayer, averageAreaTop)) {
                    result[0] = sumThickness;
                    result[1] = sumTimesThickness;
                    return;
            }
            if (layerIsUnderAverageArea(lowerBorder, iLayer, averageAreaBottom)) {
                continue;
            }
            if (wholeLayerIsInAverageArea(lowerBorder, upperBorder, averageAreaTop, averageAreaBottom, iLayer)) {
                sumTimesThickness = sumTimesThickness + scalarData[iLayer] * (lowerBorder[iLayer] - upperBorder[iLayer]);
                sumThickness = sumThickness + (lowerBorder[iLayer] - upperBorder[iLayer]);
            } else if (onlyBottomPartOfLayerIsInAverageArea(lowerBorder, upperBorder, averageAreaTop, averageAreaBottom, iLayer) &&
                    isBottomLayer(iLayer)) {
                // This layer straddles the top bound of the band. Layer 0 has no neighbour below,
                // so its own value is used over the part from upperBorder to averageAreaTop.
                sumTimesThickness = sumTimesThickness + scalarData[iLayer] * (averageAreaTop - upperBorder[iLayer]);
                sumThickness = sumThickness + (averageAreaTop - upperBorder[iLayer]);
            } else if(onlyBottomPartOfLayerIsInAverageArea(lowerBorder, upperBorder, averageAreaTop, averageAreaBottom, iLayer)) {
                // Interpolates linearly between the centre of the layer below and this layer's
                // centre, evaluated at the centre of the covered part. Example: both thicknesses
                // 2, covered part 1, values 10 and 20 give 10 + 10/2 × 1.5 = 17.5.
                float valueUpperLayer = scalarData[iLayer - 1];
                float valueThisLayer = scalarData[iLayer];
                double upperLayerThickness = lowerBorder[iLayer - 1] - upperBorder[iLayer - 1];
                double thisLayerThickness = lowerBorder[iLayer] - upperBorder[iLayer];
                double roomAverageAreaThisLayer = averageAreaTop - upperBorder[iLayer];
                double layerTopValue = valueUpperLayer - (valueUpperLayer - valueThisLayer) / ((upperLayerThickness + thisLayerThickness) * .5D) * ((upperLayerThickness + roomAverageAreaThisLayer) * .5D);
                sumTimesThickness = (float) (sumTimesThickness + layerTopValue * roomAverageAreaThisLayer);
                sumThickness     = (float) (sumThickness + roomAverageAreaThisLayer);
            } else if(onlyTopPartOfLayerIsInAverageArea(lowerBorder, upperBorder, averageAreaTop, averageAreaBottom, iLayer) &&
                    isTopLayer(zAxis, iLayer)) {
                // This layer straddles the bottom bound of the band. The top layer has no
                // neighbour at index+1, so its own value is used over the part from
                // averageAreaBottom to lowerBorder.
                sumTimesThickness = sumTimesThickness + scalarData[iLayer] * (lowerBorder[iLayer] - averageAreaBottom );
                sumThickness = sumThickness +  (lowerBorder[iLayer] - averageAreaBottom);
            } else if(onlyTopPartOfLayerIsInAverageArea(lowerBorder, upperBorder, averageAreaTop, averageAreaBottom, iLayer)) {
                // Uses the same centre-to-centre interpolation toward the layer at index+1.
                // Example: that layer is 2 thick with value 10, this one is 2 thick with value 20,
                // and the covered part is 1, so the value is 10 + 10/2 × 1.5 = 17.5.
                float valueBelowLayer = scalarData[iLayer + 1];
                float valueThisLayer = scalarData[iLayer];
                double belowLayerThickness = lowerBorder[iLayer + 1] - upperBorder[iLayer + 1];
                double thisLayerThickness = lowerBorder[iLayer] - upperBorder[iLayer];
                double roomThisLayer = lowerBorder[iLayer] - averageAreaBottom ;
                double layerBottomValue = valueBelowLayer + (valueThisLayer - valueBelowLayer) / ((belowLayerThickness + thisLayerThickness) * .5D) * ((belowLayerThickness + roomThisLayer) * .5D);
                sumTimesThickness = (float) (sumTimesThickness + layerBottomValue * roomThisLayer);
                sumThickness = (float) (sumThickness + roomThisLayer);
            } else if(averageAreaIsWithinOneLayer(lowerBorder, upperBorder, averageAreaTop, averageAreaBottom, iLayer)) {
                // The band lies inside this one layer, so weight 1 makes the result equal to the
                // layer value. No other layer can overlap, so the scan stops.
                sumTimesThickness = sumTimesThickness + scalarData[iLayer];
                sumThickness = sumThickness + 1;
                result[0] = sumThickness;
                result[1] = sumTimesThickness;
                return;
            }
        }
        // set average to output
        result[0] = sumThickness;
        result[1] = sumTimesThickness;

    }

    private static boolean isBottomLayer(int iLayer){ return iLayer == 0; }

    private static boolean isTopLayer(float[] zAxis, int iLayer) { return iLayer == zAxis.length - 1; }

    /**
     * Reached only after the one-sided partial tests fail, so it catches a layer enclosing the
     * band, including the equality edge cases.
     */
    private static boolean averageAreaIsWithinOneLayer(float[] lowerBorder, float[] upperBorder, float averageAreaTop, float averageAreaBottom, int iLayer) {
        return lowerBorder[iLayer] >= averageAreaTop &&
                upperBorder[iLayer] <= averageAreaBottom;
    }

    private static boolean onlyTopPartOfLayerIsInAverageArea(float[] lowerBorder, float[] upperBorder, float averageAreaTop, float averageAreaBottom, int iLayer) {
        return lowerBorder[iLayer] < averageAreaTop &&
                                       upperBorder[iLayer] < averageAreaBottom ;
    }

    private static boolean onlyBottomPartOfLayerIsInAverageArea(float[] lowerBorder, float[] upperBorder,
                                                                float averageAreaTop, float averageAreaBottom, int iLayer) {
        return lowerBorder[iLayer] > averageAreaTop &&
                upperBorder[iLayer] > averageAreaBottom;
    }

    private static boolean wholeLayerIsInAverageArea(float[] lowerBorder, float[] upperBorder,
                                                     float averageAreaTop, float averageAreaBottom, int iLayer) {
        return lowerBorder[iLayer] <= averageAreaTop &&
                upperBorder[iLayer] >= averageAreaBottom;
    }

    private static boolean layerIsUnderAverageArea(float[] lowerBorder, int iLayer, float averageAreaBottom) {
        return lowerBorder[iLayer] < averageAreaBottom;
    }

    private static boolean layerIsAboveAverageArea(float[] upperBorder, int iLayer, float averageAreaTop) {
        return upperBorder[iLayer] > averageAreaTop;
    }

    private static boolean layerDoesNotExist(float[] lowerBorder, int iLayer) {
        return Float.isNaN(lowerBorder[iLayer]);
    }

    /**
     * True only when this layer's value is NaN, it is not index 0, and some layer at a lower index
     * has a value. The scan starts at iLayer itself, which is NaN, so it effectively checks the
     * layers below. A NaN at index 0, or NaN in every layer up to this one, returns false.
     */
    private static boolean checkForMissingValues(float[] scalarData, int iLayer) {
        if (Float.isNaN(scalarData[iLayer]) && !isBottomLayer(iLayer)) {
            int upwards = iLayer;
            while (upwards > -1) {
                if (!Float.isNaN(scalarData[upwards])) {
                    return true;
                }
                upwards--;
            }
        }
        return false;
    }

    /**
     * Allocates an array sized from the Floats source and fills it. An IOException is turned into
     * a plain Exception with a fixed message.
     */
    private static float[] readFloatValues(Floats floats) throws Exception {
        float[] values = new float[floats.size()];
        try {
            floats.read(values);
        } catch (IOException e) {
            throw new Exception("Error while trying to read scalar values in StatisticsVerticalAverageScalarZLayerFunction");
        }
        return values;
    }

    /**
     * The function complex type is loaded to get the startDepth and endDepth
     * of the average area.
     * @param functionComplexType loaded complextype
     */
    @Override
    public void setFunctionComplexType(StatisticsVerticalAverageScalarComplexType functionComplexType) throws Exception {
        // Only stored; the depths are resolved from it on each calculate call.
        this.functionComplexType = functionComplexType;
    }

    @Override
    public InputOutputMap createInputOutputMap(FunctionBaseComplexType functionBaseComplexType) {
        // Throws ClassCastException for any other complex type. The map is built from the input,
        // the optional water level reference and the output variable.
        StatisticsVerticalAverageScalarComplexType complexType =
                (StatisticsVerticalAverageScalarComplexType) functionBaseComplexType;
        return VerticalAverageUtils.getInputOutputMap(complexType.getInput(), complexType.getWaterLevelReference(),
                complexType.getOutputVariable());
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
        // Locations are cached so calculate can fetch the bed level of the input location.
        regionLocations = regionConfig.getLocations();
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Each depth attribute is evaluated at the input series' location and at time0 of the task
     * run, then narrowed to float.
     */
    private void getStartAndEndDepth() {
        NumberAttributeFunction startDepthNumberAttributeFunction = new NumberAttributeFunction(
                regionConfig,
                taskRunDescriptor,
                functionComplexType.getStartDepth(),
                null,
                "default value of interpolation serial default transformation",
                new Object[0]);
        NumberAttributeFunction endDepthNumberAttributeFunction = new NumberAttributeFunction(
                regionConfig,
                taskRunDescriptor,
                functionComplexType.getEndDepth(),
                null,
                "default value of interpolation serial default transformation",
                new Object[0]);
        // The cast requires the input header to be a FewsTimeSeriesHeader, since the attribute
        // lookups need its location.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) input.getHeader();
        double start = startDepthNumberAttributeFunction.getNumber(header.getLocation(), taskRunDescriptor.getTime0());
        double end = endDepthNumberAttributeFunction.getNumber(header.getLocation(), taskRunDescriptor.getTime0());
        startDepth = (float) start;
        endDepth = (float) end;
    }
}
