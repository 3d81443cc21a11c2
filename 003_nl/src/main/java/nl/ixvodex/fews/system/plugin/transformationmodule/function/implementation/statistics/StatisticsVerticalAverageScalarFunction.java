/*
 * Computes, for each time step, a thickness-weighted vertical average of a layered profile over a
 * depth window and writes it to a scalar output series. The profile points come from the first
 * domain axis of each scalar map. calculate first validates the inputs and resolves the start and
 * end depths, then works through the time steps. For each step, calculateAxisAndLayerBorders turns
 * the axis points into layer borders, capped by the water level and clipped at the location's bed
 * level. calculateAverage then sums the weights and weighted values for the window. The setter
 * methods must have supplied the complex type and region config before calculate runs.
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
 * Receives the function config, region config and task run descriptor through the consumer
 * interfaces; calculate reads all three, so they must be set first.
 */
public class StatisticsVerticalAverageScalarFunction implements Calculation,
        InputOutputMapProvider<FunctionBaseComplexType>,
        FunctionComplexTypeConsumer<StatisticsVerticalAverageScalarComplexType>,
        ScalarMapAndScalarToScalarFunction,
        RegionConfigConsumer, TaskRunDescriptorConsumer {

    /**
     * Profile series; each step holds a scalar map whose first domain axis gives the vertical
     * position of each layer point, lowest point at index 0.
     */
    @Input
    protected TimeSeriesArray<?> input = null;
    /**
     * Optional scalar water level series. When present, its value at each step is the top border
     * of the highest layer and shifts the window.
     */
    @Input
    protected TimeSeriesArray<?> waterLevelReference = null;
    /**
     * Scalar series that receives one average per input time step.
     */
    @Output
    protected TimeSeriesArray<?> output = null;

    private StatisticsVerticalAverageScalarComplexType functionComplexType = null;
    /**
     * Resolved once per calculate call by getStartAndEndDepth; these are offsets from the water
     * level unless startAndEndDepthIndependentOfWaterLevel is set.
     */
    private float startDepth = 0.0f;
    private float endDepth = 0.0f;

    private static final Logger log = LogManager.getLogger();
    private RegionLocations regionLocations = null;
    private RegionConfig regionConfig = null;
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
    /**
     * Stays NaN when the location has no bed level; every comparison with NaN is then false, so no
     * layer is dropped or clipped at the bed.
     */
    private double bedLevel = Double.NaN;
    private boolean startAndEndDepthIndependentOfWaterLevel = false;

    @Override
    public void calculate() throws Exception {
        // Validation comes first because the steps below dereference input and output without null
        // checks.
        checkInput();

        //get startDepth and endDepth
        getStartAndEndDepth();

        // Bed level of the input's location, read once per run and used by the border calculation
        // of every step.
        bedLevel = regionLocations.get(input.getHeader().getLocationId()).getBedLevel();

        float sumWeight_;
        float sumWeightTimesValue;
        // Reused output buffer for calculateAverage: index 0 is the summed weight, index 1 the
        // summed weight times value.
        float[] averageStartAndEndLevel = new float[2];

        // Axis the current border arrays were built from, so unchanged axes can skip
        // recomputation.
        float[] axisOfPreviousTimeSeries = null;
        float[] upperLayerBorder = null;
        float[] lowerLayerBorder = null;

        int n = input.size();
        for (int i = 0 ; i < n ; i++ ) {

            ScalarMap scalarMap = input.getScalarMap(i);
            // A step without a map, axis or values still gets an output entry, written as NaN.
            if(scalarMap == null || scalarMap.getDomainAxis(0) == null || scalarMap.getValues() == null) {
                output.put(input.getTime(i), Float.NaN);
            } else {
                //fill arrays required by calculation
                float[] axis = readFloatValues(input.getScalarMap(i).getDomainAxis(0));

                // Allocated from the first usable axis and reused for later steps with the same
                // number of points. The check below decides whether their contents are still valid.
                if (upperLayerBorder == null || upperLayerBorder.length != axis.length) {
                    upperLayerBorder = new float[axis.length];
                    lowerLayerBorder = new float[axis.length];
                }

                // Without a reference series the water level is 0, so the window levels equal the
                // configured depths.
                float waterLevel = waterLevelReference == null ? 0 : waterLevelReference.getValue(i);
                // Borders are recomputed on the first usable step, on every step when a water
                // level series exists (the top border moves), and whenever the axis differs from
                // the previous one.
                if( axisOfPreviousTimeSeries == null || waterLevelReference != null || !FloatArrayUtils.equals(axisOfPreviousTimeSeries, axis, Float.NaN )) {
                    calculateAxisAndLayerBorders(axis, upperLayerBorder, lowerLayerBorder, waterLevel);
                    axisOfPreviousTimeSeries = axis;
                }

                // A missing water level leaves this step without any output value, unlike a
                // missing map, which writes NaN.
                if (Float.isNaN(waterLevel)) {
                    if(log.isDebugEnabled()) {
                        log.debug("There is no water level data available for time step %s. This step will be skipped.", new Date(input.getTime(i)));
                    }
                } else {
                    // Relative depths are added to the water level. For example, water level 0,
                    // start depth -1 and end depth -6 give a window from -1 down to -6.
                    float[] inputValues = readFloatValues(scalarMap.getValues());

                    //calculate average
                    calculateAverage(
                            axisOfPreviousTimeSeries,
                            inputValues,
                            upperLayerBorder,
                            lowerLayerBorder,
                            startAndEndDepthIndependentOfWaterLevel ? startDepth : waterLevel + startDepth,
                            startAndEndDepthIndependentOfWaterLevel ? endDepth : waterLevel + endDepth,
                            averageStartAndEndLevel);

                    sumWeight_ = averageStartAndEndLevel[0];
                    sumWeightTimesValue = averageStartAndEndLevel[1];

                    // Zero weight means either no layer overlapped the window or calculateAverage
                    // found a gap in the values; both give NaN.
                    if (sumWeight_ == 0f) {
                        output.putOriginal(input.getTime(i), Float.NaN);
                    } else {
                        output.putOriginal(input.getTime(i), sumWeightTimesValue/sumWeight_);
                    }
                }
            }
        }
    }

    /**
     * Throws on an absent input or output, or on the wrong series types. The water level series
     * may be absent but must be scalar if present.
     */
    private void checkInput() throws Exception {
        if ((input == null) ) {
            throw new Exception("Incorrect initialization of StatisticsVerticalAverageScalarZLayerFunction");
        }
        if ( input.getType() != TimeSeriesArray.Type.SCALAR_MAP ) {
            throw new Exception("Config.Error: the input for StatisticsVerticalAverageScalarZLayerFunction has to be a scalar map. "
                    + "Please check your configuration.");
        }
        if (waterLevelReference != null && waterLevelReference.getType() != TimeSeriesArray.Type.SCALAR) {
            throw new Exception("Config.Error: the  waterLevelReference input for StatisticsVerticalAverageScalarZLayerFunction has to be "
                    + "either a scalar time series, or not configured. Please check your configuration.");
        }
        if ((output == null)) {
            throw new Exception("Incorrect initialization of StatisticsVerticalAverageScalarZLayerFunction");
        }
        if (output.getType() != TimeSeriesArray.Type.SCALAR ){
            throw new Exception("Config.Error: the  output for StatisticsVerticalAverageScalarZLayerFunction has to be a scalar time series. "
                    + "Please check your configuration.");
        }
    }

    /**
     * Works from the top layer down. Each layer's top is the bottom of the layer above, and its
     * bottom mirrors that top around the layer's axis point. Example: water level 0, axis
     * [-9,-5,-1], bed -10 gives layers [-2,0], [-8,-2] and [-10,-8].
     */
    private void calculateAxisAndLayerBorders(float[] axis, float[] upperLayerBorder, float[] lowerLayerBorder, float waterLevel) throws Exception {
        float top_i;
        float bottom_i;

        //iterate through the layers from the top down
        for (int i = axis.length - 1 ; i > -1 ; i--) {

            // A NaN axis point makes the layer geometry undefined, so the whole run is aborted.
            if (Float.isNaN(axis[i])) {
                throw new Exception("Missing values are not allowed on the domain axis for the input data for StatisticsVerticalAverageScalarZLayerFunction");
            } else {
                top_i = Float.NaN;
                bottom_i = Float.NaN;

                // The top check comes first, so a one-point axis is treated as a top layer and its
                // bottom is mirrored rather than taken from the bed level.
                if (isTopLayer(axis, i)) {
                    top_i = waterLevel;
                    bottom_i = axis[i] - (top_i - axis[i]);
                } else if (isBottomLayer(i)) {
                    // The lowest layer extends to the bed level, or only to its own axis point
                    // when no bed level is known.
                    top_i = lowerLayerBorder[i+1];
                    bottom_i = Double.isNaN(bedLevel) ? axis[i] : (float) bedLevel;
                } else {

                    top_i = lowerLayerBorder[i+1];
                    bottom_i = (axis[i] - (top_i - axis[i]));
                }

                // A layer whose top is below the bed is marked absent with NaN borders. Every
                // layer below it then also gets NaN borders, because its top is taken from that
                // NaN bottom.
                if (top_i < bedLevel) {
                    top_i = Float.NaN;
                    bottom_i = Float.NaN;
                } else if (top_i > bedLevel && bottom_i < bedLevel){
                    // clip the layer at bed level
                    bottom_i = (float) bedLevel;
                }
            }
            upperLayerBorder[i] = top_i;
            lowerLayerBorder[i] = bottom_i;
        }
    }

    /**
     * Scans the layers from the bottom up. For each layer it adds weight times value for the part
     * that overlaps the window, where startLevel is the upper bound and endLevel the lower bound.
     * The results go into averageStartAndEndLevel instead of being returned.
     */
    private static void calculateAverage(
        float[] axis,
        float[] values,
        float[] upperLayerBorder,
        float[] lowerLayerBorder,
        float startLevel,
        float endLevel,
        float[] averageStartAndEndLevel) {

        float sumWeights = 0.0f;
        float sumWeightTimesValue = 0.0f;

        for (int i = 0 ; i < axis.length ; i++) {
            // Absent layers, those below the bed, contribute nothing.
            if (layerDoesNotExist(upperLayerBorder, i)) {
                continue;
            }
            // A NaN value with a real value somewhere below it returns a zero weight, so the
            // caller writes NaN for the whole step.
            if (checkForMissingValues(values, i)) {
                averageStartAndEndLevel[0] = 0f;
                averageStartAndEndLevel[1] = sumWeightTimesValue;
                return;
            } else if (layerIsAboveAverageArea(lowerLayerBorder, i, startLevel)) {
                averageStartAndEndLevel[0] = sumWeights;
                averageStartAndEndLevel[1] = sumWeightTimesValue;
                return;
            } else if (layerIsUnderAverageArea(upperLayerBorder, i, endLevel)) {
                continue;
            } else if (wholeLayerIsInAverageArea(upperLayerBorder, lowerLayerBorder, startLevel, endLevel, i)) {
                // A fully covered layer is weighted by its thickness.
                sumWeightTimesValue += values[i] * (upperLayerBorder[i] - lowerLayerBorder[i]);
                sumWeights += upperLayerBorder[i] - lowerLayerBorder[i];
            } else if (onlyBottomPartOfLayerIsInAverageArea(upperLayerBorder, lowerLayerBorder, startLevel, endLevel, i) && isBottomLayer(i)) {
                sumWeightTimesValue += values[i] * (startLevel - lowerLayerBorder[i]);
                sumWeights += startLevel - lowerLayerBorder[i];
            } else if (onlyBottomPartOfLayerIsInAverageArea(upperLayerBorder, lowerLayerBorder, startLevel, endLevel, i)) {
                float lowerValue = values[i - 1];
                float upperValue = values[i];
                double lowerLocation = (upperLayerBorder[i - 1] - lowerLayerBorder[i - 1]);
                double upperLocation = (upperLayerBorder[i] - lowerLayerBorder[i]);
                double height = startLevel - lowerLayerBorder[i];
                // The value is interpolated linearly between the centres of layers i-1 and i and
                // taken at the midpoint of the covered part. The Location variables hold layer
                // thicknesses.
                sumWeightTimesValue += (lowerValue - ((lowerValue - upperValue) / ((upperLocation + lowerLocation) * 0.5)) * ((height + lowerLocation) * 0.5)) * height;
                sumWeights += height;
            } else if (onlyTopPartOfLayerIsInAverageArea(upperLayerBorder, lowerLayerBorder, startLevel, endLevel, i) && isTopLayer(axis, i)) {
                sumWeightTimesValue += values[i] * (upperLayerBorder[i] - endLevel);
                sumWeights += upperLayerBorder[i] - endLevel;
            } else if (onlyTopPartOfLayerIsInAverageArea(upperLayerBorder, lowerLayerBorder, startLevel, endLevel, i)) {
                float upperValue = values[i + 1];
                float lowerValue = values[i];
                double upperLocation = (upperLayerBorder[i + 1] - lowerLayerBorder[i + 1]);
                double lowerLocation = (upperLayerBorder[i] - lowerLayerBorder[i]);
                double height = upperLayerBorder[i] - endLevel;
                // Example: layers [-8,-2] with value 10 and [-2,0] with value 20, endLevel -6,
                // height 4. Then (10-20)/4*3+20 = 12.5, which is the interpolated value at -4, and
                // 50 is added.
                sumWeightTimesValue += ((lowerValue - upperValue) / ((upperLocation + lowerLocation) * 0.5) * ((upperLocation + height) * 0.5) + upperValue) * height;
                sumWeights += height;
            } else {
                // Only reached when the window lies inside this single layer. A zero-height window
                // is handled by interpolating towards the neighbour on the side of the point, with
                // weight 1.
                if (averageAreaIsASinglePoint(startLevel,endLevel)) {
                    if (pointIsCloserToUpperLayer(startLevel, axis[i]) && !isTopLayer(axis, i)) {
                        if (isTopLayer(axis, i)) {
                            averageStartAndEndLevel[0] = 1;
                            averageStartAndEndLevel[1] = values[i];
                            return;
                        } else {
                            //interpolation necessary
                            float upperValue = values[i + 1];
                            // The point lies above this layer's axis point, so the value is
                            // interpolated towards layer i+1 using the same formula as the partial
                            // top case.
                            float lowerValue = values[i];
                            double upperLocation = (upperLayerBorder[i + 1] - lowerLayerBorder[i + 1]);
                            double lowerLocation = (upperLayerBorder[i] - lowerLayerBorder[i]);
                            double height = (upperLayerBorder[i] - endLevel);
                            sumWeightTimesValue += ((lowerValue - upperValue) / ((upperLocation + lowerLocation) * 0.5) * ((upperLocation + height) * 0.5) + upperValue);
                            sumWeights += 1f;
                            averageStartAndEndLevel[0] = sumWeights;
                            averageStartAndEndLevel[1] = sumWeightTimesValue;
                            return;
                        }
                    } else if ( pointIsCloserToLowerLayer(startLevel, axis[i]) && !isBottomLayer(i)) {
                        if (isBottomLayer(i)) {
                            averageStartAndEndLevel[0] = 1;
                            averageStartAndEndLevel[1] = values[i];
                            return;
                        } else {
                            //interpolation necessary
                            float lowerValue = values[i - 1];
                            // The point lies below this layer's axis point, so the value is
                            // interpolated towards layer i-1.
                            float upperValue = values[i];
                            double lowerLocation = (upperLayerBorder[i - 1] - lowerLayerBorder[i - 1]);
                            double upperLocation = (upperLayerBorder[i] - lowerLayerBorder[i]);
                            double height = (startLevel - lowerLayerBorder[i]);
                            sumWeightTimesValue += (lowerValue - (lowerValue - upperValue) / ((upperLocation + lowerLocation) * 0.5) * ((lowerLocation + height) * 0.5));
                            sumWeights += 1f;
                            averageStartAndEndLevel[0] = sumWeights;
                            averageStartAndEndLevel[1] = sumWeightTimesValue;
                            return;
                        }
                    }
                }
                // A window inside one layer, or a point exactly at the axis point, takes that
                // layer's value with weight 1.
                if (averageAreaIsWithinOneLayer(upperLayerBorder, lowerLayerBorder, startLevel, endLevel, i)) {
                    sumWeightTimesValue += values[i];
                    sumWeights += 1f;
                    averageStartAndEndLevel[0] = sumWeights;
                    averageStartAndEndLevel[1] = sumWeightTimesValue;
                    return;
                }
            }
        }
        averageStartAndEndLevel[0] = sumWeights;
        averageStartAndEndLevel[1] = sumWeightTimesValue;
    }

    private static boolean pointIsCloserToLowerLayer(float level, float value) {
        return level < value;
    }

    private static boolean pointIsCloserToUpperLayer(float level, float value) {
        return level > value;
    }

    private static boolean isBottomLayer(int i) {
        return i == 0;
    }

    private static boolean isTopLayer(float[] axis, int i) {
        return i == axis.length - 1;
    }

    /**
     * True when the window lies within the layer's borders, the inclusive bounds included.
     */
    private static boolean averageAreaIsWithinOneLayer(float[] upperLayerBorder, float[] lowerLayerBorder, float startLevel, float endLevel, int i) {
        return upperLayerBorder[i] >= startLevel && lowerLayerBorder[i] <= endLevel;
    }

    /**
     * True when the layer straddles the window's lower bound: its top is inside the window and its
     * bottom is below endLevel.
     */
    private static boolean onlyTopPartOfLayerIsInAverageArea(float[] upperLayerBorder, float[] lowerLayerBorder, float startLevel, float endLevel, int i) {
        return upperLayerBorder[i] < startLevel && lowerLayerBorder[i] < endLevel;
    }

    /**
     * True when the layer straddles the window's upper bound: its top is above startLevel and its
     * bottom is above endLevel.
     */
    private static boolean onlyBottomPartOfLayerIsInAverageArea(float[] upperLayerBorder, float[] lowerLayerBorder, float startLevel, float endLevel, int i) {
        return upperLayerBorder[i] > startLevel && lowerLayerBorder[i] > endLevel;
    }

    private static boolean wholeLayerIsInAverageArea(float[] upperLayerBorder, float[] lowerLayerBorder, float startLevel, float endLevel, int i) {
        return upperLayerBorder[i] <= startLevel && lowerLayerBorder[i] >= endLevel;
    }

    private static boolean averageAreaIsASinglePoint(float startLevel, float endLevel) {
        return startLevel == endLevel;
    }

    private static boolean layerIsUnderAverageArea(float[] upperLayerBorder, int i, float endLevel) {
        return upperLayerBorder[i] < endLevel;
    }

    private static boolean layerIsAboveAverageArea(float[] lowerLayerBorder, int i, float startLevel) {
        return lowerLayerBorder[i] > startLevel;
    }

    private static boolean layerDoesNotExist(float[] upperLayerBorder, int i) {
        return Float.isNaN(upperLayerBorder[i]);
    }

    //returns true when the value of layer i is missing while a layer below it does have a value
    private static boolean checkForMissingValues(float[] values, int i) {
        // The scan starts at index i, which is NaN here, so in effect it looks for any non-NaN
        // value below layer i. A NaN in the bottom layer alone is not reported.
        if (Float.isNaN(values[i]) && !isBottomLayer(i)) {
            for (int j = i ; j > -1 ; j--) {
                if (!Float.isNaN(values[j])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the lazily read values into a new array sized to the source. A read failure becomes a
     * generic Exception.
     */
    private static float[] readFloatValues(Floats values) throws Exception {
        float[] result = new float[values.size()];
        try {
            values.read(result);
        } catch (IOException e) {
            throw new Exception("Error while trying to read scalar values in StatisticsVerticalAverageScalarZLayerFunction");
        }
        return result;
    }

    /**
     * Keeps the config for getStartAndEndDepth and caches the water-level independence flag.
     */
    @Override
    public void setFunctionComplexType(StatisticsVerticalAverageScalarComplexType type) throws Exception {
        this.functionComplexType = type;
        startAndEndDepthIndependentOfWaterLevel = type.getStartAndEndDepthIndependentOfWaterLevel();
    }

    /**
     * Fails with a ClassCastException if the type is not this function's complex type.
     */
    @Override
    public InputOutputMap createInputOutputMap(FunctionBaseComplexType type) {
        StatisticsVerticalAverageScalarComplexType functionComplexType = (StatisticsVerticalAverageScalarComplexType) type;
        return VerticalAverageUtils.getInputOutputMap(functionComplexType.getInput(), functionComplexType.getWaterLevelReference(), functionComplexType.getOutputVariable());
    }

    /**
     * The region config serves the depth attribute functions; its locations serve the bed level
     * lookup.
     */
    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
        this.regionLocations = regionConfig.getLocations();
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Resolves the configured depths, which may be location attributes, for the input's location
     * at the run's time zero. The result is narrowed to float.
     */
    private void getStartAndEndDepth() {
        NumberAttributeFunction startDepthFunction = new NumberAttributeFunction(
                this.regionConfig, taskRunDescriptor, functionComplexType.getStartDepth(),
                null, "default value of interpolation serial default transformation"
        );
        NumberAttributeFunction endDepthFunction = new NumberAttributeFunction(
                this.regionConfig, taskRunDescriptor, functionComplexType.getEndDepth(),
                null, "default value of interpolation serial default transformation"
        );
        FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) input.getHeader();
        double doubleStartDepth = startDepthFunction.getNumber(timeSeriesHeader.getLocation(), this.taskRunDescriptor.getTime0());
        double doubleEndDepth = endDepthFunction.getNumber(timeSeriesHeader.getLocation(), this.taskRunDescriptor.getTime0());

        startDepth = (float) doubleStartDepth;
        endDepth = (float) doubleEndDepth;
    }

}
