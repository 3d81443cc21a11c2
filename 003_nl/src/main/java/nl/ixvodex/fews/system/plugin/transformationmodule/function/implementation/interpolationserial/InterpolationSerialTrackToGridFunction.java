/*
 * Fills a grid output time series from moving-track measurements, where each track is three scalar
 * series holding x, y and a value per time step. setFunctionComplexType must run before calculate,
 * because it sets the statistic, the percentile trimming and the minimum sample count. calculate
 * validates the inputs and the output grid. It then buckets every complete track sample into a map
 * keyed by output time index and cell index. Finally it reduces each bucket to one float per cell
 * and writes one coverage frame per output time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import nl.ixvodex.fews.castor.InterpolationSerialTrackToGridComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.ValidationException;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSerialTrackToGridFunction implements Calculation,
                                                               FunctionComplexTypeConsumer<InterpolationSerialTrackToGridComplexType>, InputDataLoadingType {

	private final static Logger log = LogManager.getLogger();
    /**
     * The three input arrays are parallel: entry i of each must be the x, y and value series of
     * the same location, with the same times, which calculate checks before use.
     */
    @SuppressWarnings("unused")
	@Input
    TimeSeriesArray<FewsTimeSeriesHeader>[] inputTrackX = null;
    @SuppressWarnings("unused")
    @Input
    TimeSeriesArray<FewsTimeSeriesHeader>[] inputTrackY = null;
    @SuppressWarnings("unused")
    @Input
    TimeSeriesArray<FewsTimeSeriesHeader>[] inputTrackValue = null;
    @SuppressWarnings("unused")
    @Output
    TimeSeriesArray<FewsTimeSeriesHeader> outputVariable = null;

    /**
     * Fractions of the sorted cell samples dropped from the low and high end; 0 keeps everything
     * on that side.
     */
    private double removePercentageLowest = 0d;
    private double removePercentageHighest = 0d;
    /**
     * A cell at a given time needs at least this many samples, otherwise it gets NaN.
     */
    private int minTrackValues = 1;
    private Function<List<Float>, Float> statisticalFunction = null;


    @Override
    public void setFunctionComplexType(InterpolationSerialTrackToGridComplexType functionComplexType) throws Exception {
        // The values handed to the function are sorted ascending, so type 0 yields the smallest
        // remaining sample and type 1 the largest; any other type fails configuration.
        switch (functionComplexType.getStatisticalFunction().getType()) {
            case 0 : statisticalFunction = values -> values.get(0); break;
            case 1 : statisticalFunction = values -> values.get(values.size() - 1); break;
            default : throw new IllegalStateException("Unable to interpret statisticalFunction element of trackToGrid transformation.");
        }
        if (functionComplexType.getPercentileRange() != null) {
            if (functionComplexType.getPercentileRange().getMin() >= functionComplexType.getPercentileRange().getMax()) {
                throw new ValidationException("Configuration error in trackToGrid transformation, min of percentileRange must be strictly smaller than max");
            }
            // Example: a percentileRange of 10 to 90 gives 0.1 here and 1 - 0.9 = 0.1 below,
            // trimming a tenth from each end.
            removePercentageLowest = functionComplexType.getPercentileRange().getMin() / 100d;
            removePercentageHighest = 1 - functionComplexType.getPercentileRange().getMax() / 100d;
        }
        // Falls back to 1 when minTrackValues is not configured.
        minTrackValues = CastorUtils.parsePositiveInt(functionComplexType.getMinTrackValues(), 1, "minTrackValues", ConfigFile.NONE);
    }

    @Override
    public void calculate() throws Exception {
        // Each check below logs and returns without writing any output, so a bad configuration
        // leaves the grid untouched.
        if (inputTrackX.length != inputTrackY.length || inputTrackX.length != inputTrackValue.length) {
            log.error("Error in trackToGrid transformation, number of time series found for inputTrackX, inputTrackY and inputTrackValue not equal, " +
                    "define the same location / locationSet for all track input variables.");
            return;
        }
        if (inputTrackX.length == 0) {
            log.warn("No track input time series found for trackToGrid transformation.");
            return;
        }
        // Only the first series of each variable is checked for being scalar.
        if (!(inputTrackValue[0].isScalar() && inputTrackX[0].isScalar() && inputTrackY[0].isScalar())) {
            log.error("Error in trackToGrid transformation, all track input variables should be scalar time series.");
            return;
        }
        for (int i = 0; i < inputTrackX.length; i++) {
            if (! sameLocation(inputTrackX[i], inputTrackValue[i]) || ! sameLocation(inputTrackX[i], inputTrackY[i])) {
                log.error("Error in trackToGrid transformation, locations of track input variables do not match (configure the same location / locationSet).");
                return;
            }
            if (! sameTimes(inputTrackX[i], inputTrackValue[i]) || ! sameTimes(inputTrackX[i], inputTrackY[i])) {
                log.error("Error in trackToGrid transformation, times of track input variables do not match (configure the same timeStep and relativeViewPeriod)");
                return;
            }
        }
        // The output must be a coverage whose geometry has lines or polygons, since getPolygons
        // turns exactly those into the cells that points are tested against.
        if (!(outputVariable.isCoverage() && outputVariable.getRequiredGeometry() != null)) {
            log.error("Error in trackToGrid transformation, output variable should be coverage (grid).");
            return;
        }
        if (! outputVariable.getRequiredGeometry().getType().hasLines() && ! outputVariable.getRequiredGeometry().getType().hasPolygons()) {
            log.error("Error in trackToGrid transformation, output variable should be a grid");
            return;
        }

        if (statisticalFunction == null) {
            log.error("Error in trackToGrid transformation, no correct statistical function configured to apply.");
            return;
        }
        calculatePolygonValues(buildCellToTrackValuesMap());
   }


    /**
     * Keys are (output time index, cell index) boxes, matching what buildCellToTrackValuesMap
     * creates.
     */
    private void calculatePolygonValues(Map<Box<Integer, Integer>, List<Float>> cellToTrackValues) throws Exception {
        // One buffer of cell values is refilled for every output time before it is turned into a
        // coverage frame.
        float[] polygonValues = new float[outputVariable.getRequiredGeometry().size()];
        for (int i = 0; i < outputVariable.size(); i++) {
            for (int j = 0; j < polygonValues.length; j++) {
                // A cell with no samples at this time has no map entry, so the lookup yields null
                // and the cell becomes NaN.
                polygonValues[j] = getOutputValue(cellToTrackValues.get(new Box<>(i, j)));
            }
            Coverage resultFrame = outputVariable.createCoverage(polygonValues);
            outputVariable.putValue(outputVariable.getTime(i), resultFrame);
            // Flushing after each frame writes the output one time step at a time.
            outputVariable.flush();
        }
    }


    /**
     * Example: 20 samples with 0.1 trimmed from each end give idxLow = 2 and idxHigh = 20 - 2 =
     * 18, so the statistic sees the 16 middle values.
     */
    private float getOutputValue(List<Float> values) {
        if (values == null || values.size() < minTrackValues) {
            return Float.NaN;
        }
        // Sorts the map's own list in place, which the index trimming and the first/last
        // statistics rely on.
        Collections.sort(values);
        int idxLow = (removePercentageLowest == 0) ? 0 : (int) (removePercentageLowest * values.size());
        int idxHigh = (removePercentageHighest == 0) ? values.size() : values.size() - ((int) (removePercentageHighest * values.size()));

        return statisticalFunction.apply(values.subList(idxLow, idxHigh));
    }


    /**
     * Walks every sample of every track and appends its value to the list of each cell that
     * contains its point, at the output time nearest the sample time.
     */
    private Map<Box<Integer, Integer>, List<Float>> buildCellToTrackValuesMap() {
        LargeGeoMultiPoint[] polygons = getPolygons();
        Map<Box<Integer, Integer>, List<Float>> cellToTrackValues = new HashMap<>();
        for (int iTs = 0; iTs < inputTrackX.length; iTs++) {
            TimeSeriesArray<FewsTimeSeriesHeader> tsX = inputTrackX[iTs];
            TimeSeriesArray<FewsTimeSeriesHeader> tsY = inputTrackY[iTs];
            TimeSeriesArray<FewsTimeSeriesHeader> tsValue = inputTrackValue[iTs];
            // A track with any completely missing component cannot give a position or value, so it
            // is skipped whole.
            if (tsX.isCompletelyMissing() || tsY.isCompletelyMissing() || tsValue.isCompletelyMissing()) {
                continue;
            }
            for (int iT = 0; iT < tsY.size(); iT++) {
                float x = tsX.getValue(iT);
                float y = tsY.getValue(iT);
                float v = tsValue.getValue(iT);
                // Samples lacking x, y or value are dropped individually.
                if (Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(v)) {
                    continue;
                }
                long t = tsY.getTime(iT);
                // Track times need not match output times; each sample is snapped to the closest
                // output time index.
                int iTOut = outputVariable.closestIndexOfTime(t);
                // Every cell is tested, so a point lying inside several cells adds its value to
                // each of them.
                for (int i = 0; i < polygons.length; i++) {
                    if (polygons[i].contains(x, y)) {
                        Box<Integer, Integer> cellTimeKey = new Box<>(iTOut, i);
                        cellToTrackValues.putIfAbsent(cellTimeKey, new ArrayList<>());
                        cellToTrackValues.get(cellTimeKey).add(v);
                    }
                }
            }

        }
        return cellToTrackValues;
    }


    /**
     * Converts the output geometry's cells into WGS 1984 LargeGeoMultiPoint shapes, using polygons
     * when present and lines otherwise, so the track x and y can be tested with contains.
     */
    private LargeGeoMultiPoint[] getPolygons() {
        Geometry geometry = outputVariable.getRequiredGeometry();
        GeoMultiPoints polygons = null;
        if (geometry.getType().hasPolygons()) {
            polygons = GeometryUtils.getPolygons(geometry, GeoDatum.WGS_1984);
        } else if (geometry.getType().hasLines()) {
            polygons = GeometryUtils.getLines(geometry, GeoDatum.WGS_1984);
        }
        assert polygons != null;
        LargeGeoMultiPoint[] result = new LargeGeoMultiPoint[polygons.size()];
        for (int i = 0; i < polygons.size(); i++) {
            GeoMultiPoint polygon = polygons.get(i);
            if (polygon instanceof LargeGeoMultiPoint) {
                result[i] = (LargeGeoMultiPoint) polygon;
            } else {
                // Cells of other GeoMultiPoint types are rebuilt from their points into a
                // LargeGeoMultiPoint.
                GeoPoint[] geoPointArray = GeoPointUtils.toArray(polygon);
                result[i] = new LargeGeoMultiPoint(GeoDatum.WGS_1984, geoPointArray);
            }
        }
        return result;
    }


    /**
     * Locations match when the header location ids are equal.
     */
    private static boolean sameLocation(TimeSeriesArray<FewsTimeSeriesHeader> ts1, TimeSeriesArray<FewsTimeSeriesHeader> ts2) {
        return ts1.getHeader().getLocationId().equals(ts2.getHeader().getLocationId());
    }

    /**
     * Series count as aligned when they have the same length, the same time step and the same
     * first time.
     */
    private static boolean sameTimes(TimeSeriesArray<FewsTimeSeriesHeader> ts1, TimeSeriesArray<FewsTimeSeriesHeader> ts2) {
        if (ts1.size() != ts2.size()) {
            return false;
        }
        if (!ts1.getTimeStep().equals(ts2.getTimeStep())) {
            return false;
        }
        return ts1.getTime(0) == ts2.getTime(0);
    }

    /**
     * The inputs are loaded per location set, which is why each input is an array with one series
     * per location.
     */
    @Override
    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATION_SET;
    }
}
