/*
 * Expects setFunctionComplexType, which is optional, and setOutputLocations before init, and init
 * before calculate. init requires all non-null input geometries to be equal and builds one
 * closest-distance map from that shared geometry to the output location points. It also builds a
 * height-sorted order of the input layers, where each input variable is one layer. calculate
 * applies the same horizontal map to each layer in ascending height order and transposes the
 * results. Each output variable, one per output location, receives one value per layer, and all
 * output variables share a single domain axis array of heights.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import nl.ixvodex.fews.castor.InterpolationSpatialVerticalProfileClosestDistanceComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.CoverageToScalarMapFunction;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.OutputLocationsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.coverage.ClosestDistanceIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Closest distance interpolation function that interpolates each 2D input layer individually to the output locations
 * and writes, per output location, a vertical profile with the layer heights (z) as domain axis values.
 */
public class InterpolationSpatialVerticalProfileClosestDistanceFunction implements Calculation, CoverageToScalarMapFunction, Initializable,
        OutputLocationsConsumer, FunctionComplexTypeConsumer<InterpolationSpatialVerticalProfileClosestDistanceComplexType>, InputDataLoadingType, OutputType {
    private static final Logger log = LogManager.getLogger();

    @Input private Variable[] inputVariables = null;
    /**
     * Must have exactly as many entries as the output locations have points, which init checks.
     */
    @Output private Variable[] outputVariables = null;

    private double searchRadius = Double.POSITIVE_INFINITY;
    private GeoDatum distanceGeoDatum = null;
    private Locations outputLocations = null;

    /**
     * Built once in init and reused for every layer in calculate.
     */
    private IndexMap horizontalIndexMap = null;
    /**
     * Keyed by layer height, valued by input variable index. A TreeMap iterates in ascending
     * height.
     */
    private Map<Float, Integer> verticalIndexMap = null;

    /**
     * One row holding the n layer heights in ascending order, shared by reference by every output
     * variable.
     */
    private float[][] outputDomainAxesValues = null;

    @Override public void setFunctionComplexType(final InterpolationSpatialVerticalProfileClosestDistanceComplexType type) throws Exception {

        searchRadius = CastorUtils.parseDouble(type.getSearchRadius(), Double.POSITIVE_INFINITY, "searchRadius", ConfigFile.NONE);

        // Without a configured datum, init uses the datum of the input geometry.
        if (type.getDistanceGeoDatum() != null) {
            distanceGeoDatum = GeoDatum.get(type.getDistanceGeoDatum());
            if (distanceGeoDatum == null) throw new IllegalArgumentException("Unknown distance geo datum.");
        }
    }

    @Override public void setOutputLocations(final Location[] locations) {
        outputLocations = LocationUtils.asList(locations, false, null);
    }

    @Override public void init() throws Exception {
        int n = inputVariables.length;

        Geometry[] geometries = new Geometry[n];
        // Null geometries are allowed here and are skipped by determineInputGeometry.
        for (int i = 0; i < geometries.length; i++) geometries[i] = inputVariables[i].header.getGeometry();
        final Geometry inputGeometry = determineInputGeometry(geometries);
        // Reached when there are no inputs or every input geometry is null.
        if (inputGeometry == null) throw new IllegalStateException( "Input geometry not set.");

        final Geometry outputLocationsGeometry = outputLocations.getPointsGeometry(Long.MIN_VALUE);
        if (outputLocationsGeometry.size() != outputVariables.length) throw new IllegalStateException( "outputLocationsGeometry.size() != outputVariables.length");

        GeoDatum datum = distanceGeoDatum!=null ? distanceGeoDatum : inputGeometry.getGeoDatum();
        // Only a warning, issued when the datum does not use meters and either side has more than
        // 1000 points.
        if (!datum.isUsingMeters() && (inputGeometry.size() > 1000 || outputLocationsGeometry.size() > 1000))
            log.warn("Config.Warn: Closest distance speed optimizations DISABLED. Please configure a distance geo datum that uses meters applicable for the area (eg. UTM) " +
                    "for irregular lat/long grids/points in the closestDistance transformation config.");
        horizontalIndexMap = ClosestDistanceIndexMapFactory.create(inputGeometry, outputLocationsGeometry, searchRadius, datum);

        verticalIndexMap = new TreeMap<Float, Integer>();
        for (int i = 0; i < n; i++) {
            // The height is the z of the first point of the input's location. The cast requires
            // every input header to be a FewsTimeSeriesHeader.
            float z = (float) ((FewsTimeSeriesHeader) inputVariables[i].header).getLocation().getPointsGeometry(Long.MIN_VALUE).getZ(0);
            // put returns the earlier index when a height repeats, so two layers at the same z are
            // rejected.
            if (verticalIndexMap.put(z, i) != null) throw ConfigFile.NONE.error("input for interpolationSpatial verticalProfileClosestDistance transformation contains multiple grid layers with the same height z = " + z);
        }
        assert verticalIndexMap.size() == n;

        // Example: inputs 0, 1 and 2 at heights 10, -5 and 3 give the map {-5:1, 3:2, 10:0} and
        // the axis [-5, 3, 10].
        outputDomainAxesValues = new float[1][n];
        int j = 0;
        for (Float z : verticalIndexMap.keySet()) outputDomainAxesValues[0][j++] = z;
        assert j == n;
    }

    @Override public void calculate() throws Exception {

        int inDomain = inputVariables.length;
        for (Variable outputVariable : outputVariables) {
            // Value arrays are new on every call, but the domain axis array is shared and must not
            // be modified per output.
            outputVariable.values = new float[inDomain];
            outputVariable.domainAxesValues = outputDomainAxesValues;
        }

        int n = outputVariables.length;
        float[] output = new float[n];
        int k = 0;
        // Walks layers in ascending height, so values[k] of each output belongs to height
        // outputDomainAxesValues[0][k]. In the example above, k = 0 reads layer 1.
        for (int layerIndex : verticalIndexMap.values()) {
            // Reset per layer, so a layer with null values yields NaN for every location, and
            // locations the map leaves unwritten stay NaN.
            Arrays.fill(output, Float.NaN);
            float[] input = inputVariables[layerIndex].values;
            if (input != null) {
                horizontalIndexMap.copy(input, output);
            }
            // Transposes from layer-major to location-major: output i goes to output variable i at
            // profile position k.
            for (int i = 0; i < n; i++) outputVariables[i].values[k] = output[i];
            k++;
        }
        assert k == inDomain;
    }

    @Override public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATION_SET;
    }

    @Override public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATION_SET;
    }

    /**
     * Returns the first non-null geometry, or null when all are null. Any later non-null geometry
     * that differs raises a configuration error.
     */
    private static Geometry determineInputGeometry(final Geometry[] geometries) throws Exception {
        Geometry inputGeometry = null;
        for (Geometry geometry : geometries) {
            if (geometry == null) continue;
            if (inputGeometry == null) {
                inputGeometry = geometry;
            } else if (!geometry.equals(inputGeometry)) {
                throw ConfigFile.NONE.error("all input time series must have the same grid geometry.");
            }
        }
        return inputGeometry;
    }
}
