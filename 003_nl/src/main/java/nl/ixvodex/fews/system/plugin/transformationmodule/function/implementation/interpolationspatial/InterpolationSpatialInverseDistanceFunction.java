/*
 * Builds an inverse-distance index map from input locations to output locations, optionally onto
 * an output geometry taken from the configuration. Calls follow an order. setFunctionComplexType
 * stores the configuration and output geometry, and setTaskRunDescriptor must come before init
 * because init hands the descriptor to the validation rules. init copies the settings into fields,
 * and createIndexMap then reads only those fields. Point counts are either totals or per quadrant,
 * depending on which configuration sequence is present.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexTypeChoice2;
import nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence;
import nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2;
import nl.ixvodex.fews.castor.OutputGeometryComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.castor.TransformationModuleCastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.OutputGeometryProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.InverseDistanceIndexMapFactory;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSpatialInverseDistanceFunction implements OutputGeometryProvider, ValidationRulesProvider,
                                                                    InterpolationSpatialFunction, FunctionComplexTypeConsumer, TruncateOutputFunction, Initializable, TaskRunDescriptorConsumer {

    private static final Logger log = LogManager.getLogger();
    /**
     * Null when the configuration has no output geometry, and getGeometry returns it as is.
     */
    private Geometry geometry = null;
    private boolean excludePointOfOrigin = false;
    private int supportStationCount = 0;
    private int backupStationCount = 0;
    private boolean perQuadrant = false;
    private double searchRadiusMeters = 0.0;
    private double inverseDistancePower = 0.0;
    /**
     * These defaults are replaced once init reaches the multiplier step, which copies all three
     * from the configuration unconditionally.
     */
    private double xMultiplier = 1;
    private double yMultiplier = 1;
    private double zMultiplier = 0;
    private boolean includeMissingValues = false;
    private InterpolationSpatialInverseDistanceComplexType interpolationSpatialInverseDistanceComplexType = null;
    /**
     * Null means distances are measured in the input coverage's geo datum.
     */
    private GeoDatum distanceGeoDatum = null;
    /**
     * Null unless init finds a validation rules group and no includeMissingValues setting.
     */
    private ValidationRules validationRules;
    /**
     * Stays NONE until setTaskRunDescriptor is called.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

    // -----------------------------------------------------------------------------------------------------------------
    // INITIALIZATION
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public ValidationRules provideValidationRules() {
        return this.validationRules;
    }

    @Override
    public IndexMap createIndexMap(Geometry inputCoverage, Geometry outputCoverage) {
        // A configured distance datum wins, and the input coverage's datum is used otherwise.
        GeoDatum distanceGeoDatum = (this.distanceGeoDatum == null ? inputCoverage.getGeoDatum() : this.distanceGeoDatum);
        // The warning fires only when three things hold: no datum is configured, the fallback
        // datum is not metric, and either side has more than 1000 locations. For example, 1001
        // lat/long stations mapped to 10 points warns, while 1000 mapped to 1000 does not.
        if (this.distanceGeoDatum == null && !distanceGeoDatum.isUsingMeters())
            if (inputCoverage.size() > 1000 || outputCoverage.size() > 1000)
                log.warn("Config.Warn: Inverse distance speed optimizations DISABLED. Please configure a (UTM) distance geo datum " +
                        "for irregular lat/long grids/points in the inverseDistance transformation config., see " +
                        "http://wiki.example/display/FEWSDOC/InterpolationSpatialInverseDistance");
        // The count is clamped to the number of inputs, so 8 configured points with 5 stations
        // gives 5. Only the local copy changes, and the field keeps its configured value for later
        // calls.
        int supportStationCount = this.supportStationCount;
        if (supportStationCount > inputCoverage.size())
            supportStationCount = inputCoverage.size();
        IndexMap indexMap = InverseDistanceIndexMapFactory.create(inputCoverage, outputCoverage, supportStationCount,
                backupStationCount, perQuadrant, searchRadiusMeters, distanceGeoDatum, inverseDistancePower,
                xMultiplier, yMultiplier, zMultiplier, excludePointOfOrigin);
        // The raw map, which keeps NaN inputs, is returned only when includeMissingValues is true
        // and there are no validation rules. Every other case returns the skip-NaN map.
        return !includeMissingValues || validationRules != null ? indexMap.getSkipNaN() : indexMap;
    }

    @Override
    public void init() throws Exception {
        // init dereferences the configuration, so setFunctionComplexType must have been called
        // first.
        InterpolationSpatialInverseDistanceComplexTypeChoice2 choice2 =
                interpolationSpatialInverseDistanceComplexType.getInterpolationSpatialInverseDistanceComplexTypeChoice2();
        InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence choice2Sequence =
                choice2.getInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence();
        InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2 choice2Sequence2 =
                choice2.getInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2();
        // Totals are read when the first sequence is present and per-quadrant counts otherwise,
        // and perQuadrant records which one applied for the index map factory.
        if (choice2Sequence != null) {
            supportStationCount = choice2Sequence.getNumberOfPoints();
            backupStationCount = choice2Sequence.getNumberOfBackupPoints();
            perQuadrant = false;
        } else {
            supportStationCount = choice2Sequence2.getNumberOfPointsPerQuadrant();
            backupStationCount = choice2Sequence2.getNumberOfBackupPointsPerQuadrant();
            perQuadrant = true;
        }

        excludePointOfOrigin = interpolationSpatialInverseDistanceComplexType.getExcludePointOfOrigin();

        // Positive infinity is passed as the default value for the search radius.
        searchRadiusMeters = CastorUtils.parseDouble(
                interpolationSpatialInverseDistanceComplexType.getSearchRadius(), Double.POSITIVE_INFINITY, "searchRadius", ConfigFile.NONE);

        inverseDistancePower = interpolationSpatialInverseDistanceComplexType.getInverseDistancePower();

        // includeMissingValues and the validation rules are alternatives. includeMissingValues is
        // read when present. Rules are built only when it is absent, using whatever task run
        // descriptor is held at this moment.
        if (interpolationSpatialInverseDistanceComplexType.getInterpolationSpatialInverseDistanceComplexTypeChoice() != null) {
            if (interpolationSpatialInverseDistanceComplexType.getInterpolationSpatialInverseDistanceComplexTypeChoice().hasIncludeMissingValues()) {
                includeMissingValues = interpolationSpatialInverseDistanceComplexType.getInterpolationSpatialInverseDistanceComplexTypeChoice().getIncludeMissingValues();
            } else if (interpolationSpatialInverseDistanceComplexType.getInterpolationSpatialInverseDistanceComplexTypeChoice().getValidationRulesGroup() != null) {
                this.validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(
                        interpolationSpatialInverseDistanceComplexType.getInterpolationSpatialInverseDistanceComplexTypeChoice().getValidationRulesGroup(), taskRunDescriptor);
            }
        }

        xMultiplier = interpolationSpatialInverseDistanceComplexType.getXMultiplier();
        yMultiplier = interpolationSpatialInverseDistanceComplexType.getYMultiplier();
        zMultiplier = interpolationSpatialInverseDistanceComplexType.getZMultiplier();

        String distanceGeoDatumName = interpolationSpatialInverseDistanceComplexType.getDistanceGeoDatum();
        // Without a configured datum the method returns here and distanceGeoDatum stays null. Any
        // step added below this point is therefore skipped in that case.
        if (distanceGeoDatumName == null)
            return;
        distanceGeoDatum = GeoDatum.get(distanceGeoDatumName);
        // A name that GeoDatum.get cannot resolve stops init with IllegalArgumentException.
        if (distanceGeoDatum == null)
            throw new IllegalArgumentException("Unknown distance geo datum " + distanceGeoDatumName);

    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType configuration) throws Exception {
        // Any other configuration type throws ClassCastException, and the output geometry is built
        // right away, before init runs.
        interpolationSpatialInverseDistanceComplexType = (InterpolationSpatialInverseDistanceComplexType) configuration;
        OutputGeometryComplexType outputGeometryComplexType = interpolationSpatialInverseDistanceComplexType.getOutputGeometry();
        if (outputGeometryComplexType == null)
            return;
        geometry = TransformationModuleUtils.createOutputGeometry(outputGeometryComplexType);
    }

    @Override
    public float getMaxValue() {
        return interpolationSpatialInverseDistanceComplexType.getMaximumValue();
    }

    @Override
    public float getMinValue() {
        return interpolationSpatialInverseDistanceComplexType.getMinimumValue();
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // PROPERTIES
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATION_SET;
    }

    @Override
    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATION_SET;
    }

    @Override
    public boolean isPolygonsRequiredForInputGeometry() {
        return false;
    }

    @Override
    public boolean isPolygonsRequiredForOutputGeometry() {
        // Unlike the area-based functions in this package, no output polygons are required.
        return false;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

}
