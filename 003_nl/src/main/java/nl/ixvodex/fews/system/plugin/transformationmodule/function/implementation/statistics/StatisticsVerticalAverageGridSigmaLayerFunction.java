/*
 * Fills the output grid series with a thickness-weighted vertical average over a depth range,
 * computed from a set of layer grids and a total water depth grid. The calculate method first
 * validates the inputs and sorts the layer grids by sigma coordinate. It then derives each layer's
 * sigma borders once. For each time step it reads the depth grid, and for each cell it scales the
 * borders to absolute depths in shared fields before calculateAverage sums values and thicknesses
 * into a two-element array. Because the absolute border fields are overwritten per cell,
 * getLayerBorders must run before calculateAverage for every cell. The remaining methods bind
 * configuration to the annotated fields and pass every offered header through.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.StatisticsVerticalAverageGridSigmaLayerComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MatchingInputHeadersProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMap;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMapProvider;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// Computes, per grid cell and time step, the layer-thickness weighted vertical average of sigma layer grids
// between startDepth and endDepth. Absolute layer borders are derived from the sigma coordinates and the total water depth.
public class StatisticsVerticalAverageGridSigmaLayerFunction
    implements Calculation, InputOutputMapProvider<StatisticsVerticalAverageGridSigmaLayerComplexType>,
    FunctionComplexTypeConsumer<StatisticsVerticalAverageGridSigmaLayerComplexType>, MatchingInputHeadersProvider,
    InputDataLoadingType
{

  /**
   * Layer grids, one per sigma layer; calculate sorts this array in place, so afterwards index 0
   * holds the smallest sigma coordinate.
   */
  @Input
  TimeSeriesArray<?>[] input = null;

  /**
   * Per-cell water depth grid used to turn relative sigma borders into absolute depths.
   */
  @Input
  TimeSeriesArray<?> totalWaterDepth = null;

  @Output
  TimeSeriesArray<?> output = null;

  /**
   * Depth range limits read from configuration and compared against the absolute borders.
   */
  private float startDepth = 0;
  private float endDepth = 0;
  private static final Logger log = LogManager.getLogger();
  /**
   * Relative borders derived once per run; they depend only on the sigma coordinates.
   */
  private double[] upperSigmaLayerBorders = null;
  private double[] lowerSigmaLayerBorders = null;
  /**
   * Absolute borders recomputed for every cell from that cell's water depth, then read by
   * calculateAverage.
   */
  private double[] upperAbsoluteLayerBorders = null;
  private double[] lowerAbsoluteLayerBorders = null;
  private Geometry geometry = null;
  /**
   * Set at the start of calculate and read by getLayerBorders to decide the sign of the depth.
   */
  boolean waterDepthVerticalDirectionDown = false;

  @Override
  public void calculate()
      throws Exception
  {
    checkInput();
    waterDepthVerticalDirectionDown = isWaterDepthVerticalDirectionDown();

    // Sorting here fixes what a layer number means in the rest of the class, because each border
    // array and each calculateAverage lookup uses this order.
    Arrays.sort(input, Comparator.comparingDouble(timeSeries -> timeSeries.getHeader().getLayerSigmaCoordinate()));
    double[] sigmaCoordinates = Arrays.stream(input).
        mapToDouble(timeSeries -> timeSeries.getHeader().getLayerSigmaCoordinate()).toArray();
    final TimeSeriesArray inputVAR = input[0];
    geometry = inputVAR.getRequiredGeometry();
    final int layers = input.length;
    upperSigmaLayerBorders = new double[layers];
    upperAbsoluteLayerBorders = new double[layers];
    lowerSigmaLayerBorders = new double[layers];
    lowerAbsoluteLayerBorders = new double[layers];
    getSigmaLayerBorders(sigmaCoordinates);

    // Local copies of the fields; geometry taken from the first layer is used for every layer and
    // for the depth grid.
    final Geometry geometry = this.geometry;
    final float[] result = new float[geometry.size()];
    final float[] waterDepthValue = new float[geometry.size()];
    final TimeSeriesArray output = this.output;

    final int size = inputVAR.size();
    for (int index = 0; index < size; index++)
    {
      // The time index of the layer grids is applied directly to totalWaterDepth, so both series
      // are taken to share time steps.
      boolean skipTimeStep = isWaterDepthMissing(waterDepthValue, index);
      final long time = inputVAR.getTime(index);
      if (skipTimeStep)                                                             // check for missing time step
      {
        VerticalAverageUtils.handleMissingTimeStep(log, result, output, time, geometry);
      }
      else
      {
        // The map is keyed by layer number and filled by readGridData, and a new map is made for
        // each step, so it never holds grids from another time.
        final Map<Integer, float[]> values = new HashMap<>();
        // sums[0] holds the summed thickness and sums[1] the weighted value sum; every exit of
        // calculateAverage overwrites both.
        float[] sums = new float[2];
        for (int cellIndex = 0; cellIndex < geometry.size(); cellIndex++)        // todo loop now and other functions not optimal yet
        {
          final float h = waterDepthValue[cellIndex];                     // value of the water level/depth

          if (Float.isNaN(h))
          {
            result[cellIndex] = Float.NaN;
          }
          else
          {
            getLayerBorders(h);
            calculateAverage(values, cellIndex, index, sums);
            float sum = sums[0];
            float wlSum = sums[1];
            // A zero thickness sum, for example when no layer touches the range or a gap was found
            // mid-column, yields NaN instead of a division by zero.
            result[cellIndex] = sum == 0 ? Float.NaN : wlSum / sum;
          }
        }
        output.putOriginal(time, result, geometry);
      }
    }
  }

  /**
   * Checks run in order and stop at the first failure; the null checks come before the checks that
   * dereference the same series.
   */
  private void checkInput() throws Exception {
    if (input == null)
    {
      throw new Exception("Incorrect initialization of StatisticsVerticalAverageGridSigmaLayerFunction");
    }
    if (Arrays.stream(input).anyMatch(input -> input.getType() != TimeSeriesArray.Type.COVERAGE))
    {
      throw new Exception("Config.Error: the input for " + this.getClass().getSimpleName() + " has to be an array of grids. " +
          "Please check your configuration.");
    }
    if (Arrays.stream(input).anyMatch(input-> Double.isNaN(input.getHeader().getLayerSigmaCoordinate())))
    {
      throw new Exception("Config.Error: the input locations for " + this.getClass().getSimpleName()
          + " must have a sigma coordinate configured. Please check your configuration.");
    }
    if (totalWaterDepth == null || totalWaterDepth.getType() != TimeSeriesArray.Type.COVERAGE)
    {
      throw new Exception("Config.Error: the total water depth input for " + this.getClass().getSimpleName() + " has to be either a grid time series.");
    }

    if (!totalWaterDepth.containsNonMissingValue())
    {
      throw new Exception("There is no water depth data available to run the transformation.");
    }

    if (output == null)
    {
      throw new Exception("Config.Error: the geometry (grid) fused in the input " +
          "and waterLevelReference for " + this.getClass().getSimpleName() + " has to be the same");
    }
    // Only the grid sizes are compared, and only against the first layer; the other layers are
    // compared during the first time step in calculateAverage.
    if (totalWaterDepth.getRequiredGeometry().size() != input[0].getRequiredGeometry().size())
    {
      throw new Exception("Config.Error: the geometry (grid) fused in the input " +
          "and totalWaterDepth for " + this.getClass().getSimpleName() + " has to be the same");
    }
    if (output.getType() != TimeSeriesArray.Type.COVERAGE)
    {
      throw new Exception("Config.Error: the  output for StatisticsVerticalAverageGridZLayerFunction has to be a scalar time series. " +
          "Please check your configuration.");
    }
  }

  /**
   * Reads the depth grid at this step into the caller's buffer; a null coverage marks the whole
   * time step as missing.
   */
  private boolean isWaterDepthMissing(float[] waterDepthValue, int index) throws IOException
  {
    final Coverage coverage = totalWaterDepth.getCoverage(index);
    if (coverage == null)
    {
      return true;
    }

    coverage.read(waterDepthValue);
    return false;
  }

  /**
   * Each layer starts where the previous one ends, and the first layer starts at 0. Example with
   * sigma 0.1 and 0.3: layer 0 spans 0 to 0.2, and layer 1 spans 0.2 to (0.3-0.2)*2+0.2 = 0.4.
   */
  private void getSigmaLayerBorders(double[] sigmaCoordinates)
      throws Exception
  {
    for (int i = 0; i < sigmaCoordinates.length; i++)
    {
      if (Double.isNaN(sigmaCoordinates[i]) ||
          (i != (sigmaCoordinates.length - 1) && Double.isNaN(sigmaCoordinates[i + 1])))
      {
        throw new Exception("Missing values are not allowed Z layer value for StatisticsVerticalAverageGridZLayerFunction");
      }
      double upperBoundCurrentLayer;
      if (VerticalAverageUtils.isTopLayer(i))
      {
        upperBoundCurrentLayer = 0;
      }
      else
      {
        upperBoundCurrentLayer = lowerSigmaLayerBorders[i - 1];
      }
      upperSigmaLayerBorders[i] = upperBoundCurrentLayer;
      // the sigma coordinate is the layer centre, so the lower border lies twice as far from the upper border; rounded to 2 decimals
      double lowerBoundCurrentLayer = (double) Math.round(((sigmaCoordinates[i] - upperBoundCurrentLayer) * 2 + upperBoundCurrentLayer) * 100.0) / 100.0;
      lowerSigmaLayerBorders[i] = lowerBoundCurrentLayer;
    }
  }


  /**
   * Scales the sigma borders by one cell's depth. Example with h = 10 and a downward direction:
   * the depth becomes -10, so borders 0 and 0.2 become 0 and -2, giving a thickness of 2 as upper
   * minus lower.
   */
  private void getLayerBorders(float h)
  {
    float totalWaterDepth = h;
    if (waterDepthVerticalDirectionDown)
    {
      // reverse the sign of the water depth when it is defined positive down
      totalWaterDepth = 0 - totalWaterDepth;
    }
    for (int i = 0; i < upperAbsoluteLayerBorders.length; i++)                            // todo change for completeWaterDepth
    {
      // the absolute layer borders are the sigma layer borders multiplied with the total water depth
      upperAbsoluteLayerBorders[i] = upperSigmaLayerBorders[i] * totalWaterDepth;
      lowerAbsoluteLayerBorders[i] = lowerSigmaLayerBorders[i] * totalWaterDepth;

    }
  }

  /**
   * False unless the header is a FewsTimeSeriesHeader whose parameter declares DOWN as its
   * positive direction.
   */
  private boolean isWaterDepthVerticalDirectionDown()
  {
    return totalWaterDepth.getHeader() instanceof FewsTimeSeriesHeader &&
        VerticalPositiveDirection.DOWN ==
            ((FewsTimeSeriesHeader) totalWaterDepth.getHeader()).getParameter().getVerticalPositiveDirection();
  }

  /**
   * Walks the layers in sorted order and adds each in-range part of a layer, weighted by its
   * thickness. Layers above the range are skipped, and the first layer below it ends the walk.
   * Results go to sums rather than a return value.
   */
  private void calculateAverage(Map<Integer, float[]> values, int cellIndex, int index, float[] sums)
      throws Exception
  {
    float wlSum = 0;
    float sum = 0;
    boolean missingValueSeen = false;

    for (int layerNumber = 0; layerNumber < upperAbsoluteLayerBorders.length; layerNumber++)        // todo in case curvilinear, topology skelet must be provided
    {
      // This size check covers only layers reached at the first time step before a break or
      // return.
      if (index == 0 && input[layerNumber].getRequiredGeometry().size() != geometry.size())
      {
        throw new Exception("Config.Error: the  geometry of the input for " + this.getClass().getSimpleName() +
            " has to be the same for each layer");
      }
      if (VerticalAverageUtils.layerIsAboveAverageArea(layerNumber, startDepth, lowerAbsoluteLayerBorders))
      {
        continue;
      }
      else if (VerticalAverageUtils.layerIsUnderAverageArea(layerNumber, endDepth, upperAbsoluteLayerBorders))
      {
        break;
      }
      else
      {
        VerticalAverageUtils.readGridData(geometry, index, values, layerNumber, input);
        float value = values.get(layerNumber)[cellIndex];
        // A missing value is skipped, but it is remembered so that isMissingValueInMiddleOfWater
        // can judge later layers.
        if (Float.isNaN(value))
        {
          missingValueSeen = true;
          continue;
        }
        if (VerticalAverageUtils.isMissingValueInMiddleOfWater(missingValueSeen, value))
        {
          // A zero thickness makes calculate write NaN for this cell.
          sums[0] = 0;
          sums[1] = wlSum;
          return;
        }

        if (VerticalAverageUtils.wholeLayerIsInAverageArea(startDepth, endDepth, layerNumber,
            upperAbsoluteLayerBorders, lowerAbsoluteLayerBorders))
        {
          // The weight is upper minus lower, which matches the sign that getLayerBorders produced.
          wlSum += value * (upperAbsoluteLayerBorders[layerNumber] - lowerAbsoluteLayerBorders[layerNumber]);
          sum += upperAbsoluteLayerBorders[layerNumber] - lowerAbsoluteLayerBorders[layerNumber];
        }
        else if (VerticalAverageUtils.onlyBottomPartOfLayerIsInAverageArea(startDepth, endDepth, layerNumber,
            upperAbsoluteLayerBorders, lowerAbsoluteLayerBorders))
        {
          // The deepest layer has no layer below it to interpolate with.
          if (layerNumber + 1 == upperAbsoluteLayerBorders.length)
          {
            // The deepest layer has no layer below it, so its own value is used for the part in the range.
            wlSum += value * (startDepth - lowerAbsoluteLayerBorders[layerNumber]);
            sum += startDepth - lowerAbsoluteLayerBorders[layerNumber];
            continue;
          }
          VerticalAverageUtils.readGridData(geometry, index, values, layerNumber + 1, input);
          float nextValue = values.get(layerNumber + 1)[cellIndex];
          double nextLayerThickness = upperAbsoluteLayerBorders[layerNumber + 1] - lowerAbsoluteLayerBorders[layerNumber + 1];
          double thisLayerThickness = upperAbsoluteLayerBorders[layerNumber] - lowerAbsoluteLayerBorders[layerNumber];
          double partialThisLayerThickness =  startDepth - lowerAbsoluteLayerBorders[layerNumber];
          // Interpolates linearly between this layer's centre and the next layer's centre. Example
          // with value 4, next value 2, both thicknesses 2 and a partial thickness of 1: gradient
          // = 2/2 = 1, averageDepth = 1.5, and the layer average is 2 + 1.5 = 3.5, weighted by 1.
          double gradient = (value - nextValue) / (0.5 * (thisLayerThickness + nextLayerThickness));
          double averageDepth = 0.5 * (nextLayerThickness + partialThisLayerThickness);
          double averageWaterLevelLayer = gradient * averageDepth + nextValue;                    // WLav=(a+b)/2=b+(a-b)/2
          wlSum += averageWaterLevelLayer * partialThisLayerThickness;
          sum += partialThisLayerThickness;
        }
        else if (VerticalAverageUtils.onlyTopPartOfLayerIsInAverageArea(startDepth, endDepth, layerNumber,
            upperAbsoluteLayerBorders, lowerAbsoluteLayerBorders))
        {
          // The previous layer's grid is taken from the map, so it must already have been read
          // during this time step. Example with previous value 2, value 4, thicknesses 2 and
          // partial 1: gradient 1, averageDepth 1.5, and the average is 3.5.
          float previousValue = values.get(layerNumber - 1)[cellIndex];
          double previousLayerThickness = upperAbsoluteLayerBorders[layerNumber - 1] - lowerAbsoluteLayerBorders[layerNumber - 1];
          double thisLayerThickness = upperAbsoluteLayerBorders[layerNumber] - lowerAbsoluteLayerBorders[layerNumber];
          double partialThisLayerThickness =  upperAbsoluteLayerBorders[layerNumber] - endDepth;
          double gradient = (value - previousValue) / (0.5 * (previousLayerThickness + thisLayerThickness));
          double averageDepth = 0.5 * (previousLayerThickness + partialThisLayerThickness);
          double averageWaterLevelLayer = previousValue + gradient * averageDepth;           // WLav=(a+b)/2=b+(a-b)/2
          wlSum += averageWaterLevelLayer * partialThisLayerThickness;
          sum += partialThisLayerThickness;
        }
        else if (VerticalAverageUtils.averageAreaIsWithinOneLayer(startDepth, endDepth, layerNumber,
            upperAbsoluteLayerBorders, lowerAbsoluteLayerBorders))
        {
          // When the whole range lies inside one layer, its value gets weight 1 and the walk ends
          // at once.
          wlSum += value;
          sum = sum + 1;
          sums[0] = sum;
          sums[1] = wlSum;
          return;
        }
      }
    }
    sums[0] = sum;
    sums[1] = wlSum;
  }

  @Override
  public void setFunctionComplexType(StatisticsVerticalAverageGridSigmaLayerComplexType functionComplexType)
      throws Exception
  {
    // Both limits are parsed with Float.NaN passed as the fallback value.
    endDepth = CastorUtils.parseFloat(functionComplexType.getEndDepth(),
        Float.NaN, "name", ConfigFile.NONE);
    startDepth = CastorUtils.parseFloat(functionComplexType.getStartDepth(),
        Float.NaN, "name", ConfigFile.NONE);
  }

  @Override
  public InputOutputMap createInputOutputMap(
      StatisticsVerticalAverageGridSigmaLayerComplexType supportedComplexType)
  {
    // The keys match the names of the annotated fields that receive the series: input,
    // totalWaterDepth and output.
    InputOutputMap inputOutputMap =
        new InputOutputMap();
    inputOutputMap.getInputMap().put("input", new InputVariableComplexType[]{supportedComplexType.getInput()});
    inputOutputMap.getInputMap().put("totalWaterDepth", new InputVariableComplexType[]{supportedComplexType.getTotalWaterDepth()});
    inputOutputMap.getOutputMap().put("output", new OutputVariableComplexType[]{supportedComplexType.getOutputVariable()});
    return inputOutputMap;
  }

  @Override
  public void getMatchingInputHeaders(List<FewsTimeSeriesHeaders> destination, FewsTimeSeriesHeaders[] offeredInputHeaders,
      Location location)
  {
    // Every offered header is accepted without filtering, which fits the PROVIDED_HEADERS loading
    // type below.
    destination.addAll(Arrays.asList(offeredInputHeaders));
  }

  @Override
  public InputDataLoadingType.Type getInputDataLoadingType()
  {
    return InputDataLoadingType.Type.PROVIDED_HEADERS;
  }

}
