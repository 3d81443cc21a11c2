/*
 * Computes one Riemann-invariant boundary value per output location from bathymetry, two velocity
 * components and water height taken from surrounding coarse-grid locations. setFunctionComplexType
 * resolves the configured region attributes once. For each output location,
 * getMatchingInputHeaders reads the border side, the angle and the coarse-grid location/weight
 * lists from that location's attributes and stores them in instance fields. It then returns the
 * matching input headers in the order bathymetry, U, V, H. calculate reads those same fields,
 * takes a weighted average of each quantity over its coarse locations, projects the velocity onto
 * the border's orientation and adds a signed gravity-wave term. When separate U and V location
 * lists are configured and found, velocities are averaged over those instead of the water-height
 * list.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.InterpolationSpatialRiemannBoundaryComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialRiemannBoundaryComplexTypeSequence;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MatchingInputHeadersProvider;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * setRegionConfig must be called before setFunctionComplexType, because attribute lookup reads
 * regionConfig. getMatchingInputHeaders for an output location must run before calculate for it,
 * since calculate uses the border, angle and weight maps it leaves behind.
 */
public class InterpolationSpatialRiemannBoundaryFunction implements Calculation, InputDataLoadingType, MatchingInputHeadersProvider,
        RegionConfigConsumer, TaskRunDescriptorConsumer, FunctionComplexTypeConsumer<InterpolationSpatialRiemannBoundaryComplexType> {

    private static final Logger log = LogManager.getLogger();

    /**
     * Input in order: bathymetry, U, V, H.
     */
    @Input
    Variable bathymetry = null;

    /**
     * One value per matched coarse-grid location; the weight of each is found by its header's
     * location id, so the array order need not match the map order.
     */
    @Input
    Variable[] uSpeed = null;

    @Input
    Variable[] vSpeed = null;

    /**
     * Water height is always matched and weighted through the non-staggered list
     * locationIdToWeightMap.
     */
    @Input
    Variable[] waterHeight = null;

    /**
     * Output variable.
     */
    @Output
    Variable outputVariable = null;

    /**
     * Needed by getAndValidateAttributeDef to resolve attribute ids, so it must be set before
     * setFunctionComplexType.
     */
    private RegionConfig regionConfig = null;
    /**
     * Passed along to every attribute value read in getMatchingInputHeaders and
     * parseLocationAndWeightAttributes.
     */
    private TaskRunDescriptor taskRundescriptor = TaskRunDescriptor.NONE;
    /**
     * Each AttributeDef field stays NONE when its id is unknown or has the wrong type; see
     * getAndValidateAttributeDef.
     */
    private AttributeDef borderAttributeDef = AttributeDef.NONE;
    private AttributeDef angleAttributeDef = AttributeDef.NONE;
    //Coarse grids attributes in case fine grids are not staggered
    private AttributeDef locationAttributeDef = AttributeDef.NONE;
    private AttributeDef weightAttributeDef = AttributeDef.NONE;
    //Coarse grids attributes in case fine grids are staggered
    private AttributeDef uLocationAttributeDef = AttributeDef.NONE;
    private AttributeDef uWeightAttributeDef = AttributeDef.NONE;
    private AttributeDef vLocationAttributeDef = AttributeDef.NONE;
    private AttributeDef vWeightAttributeDef = AttributeDef.NONE;
    /**
     * True only if the staggered sequence was configured and all four of its attributes resolved.
     */
    private boolean staggered = false;
    /**
     * Set when any of the four always-required attributes is missing; getMatchingInputHeaders then
     * returns only empty headers.
     */
    private boolean fatalMissings = false;
    //Fields below are initialized and filled by getMatchingInputHeaders method.
    private final Map<String, Double> locationIdToWeightMap = new HashMap<>();
    private final Map<String, Double> uLocationIdToWeightMap = new HashMap<>();
    private final Map<String, Double> vLocationIdToWeightMap = new HashMap<>();
    /**
     * Border side and angle in radians of the output location last passed to
     * getMatchingInputHeaders.
     */
    private Borders border = null;
    private double angle = 0.0;

    @Override
    public void calculate() {
        // Velocities use separate U and V location lists only when both maps were filled for this
        // location; otherwise they share the water-height list.
        boolean staggeredInput = !uLocationIdToWeightMap.isEmpty() && !vLocationIdToWeightMap.isEmpty();
        if (//return missing values in case input missing for this output location
                locationIdToWeightMap.isEmpty() || locationIdToWeightMap.size() != waterHeight.length ||
                        //For fine grid staggered input staggeredInput information as number of locations per U/V.
                        (staggeredInput && uLocationIdToWeightMap.size() != uSpeed.length) ||
                        (staggeredInput && vLocationIdToWeightMap.size() != vSpeed.length) ||
                        //For fine grid non staggered input staggeredInput information as number of locations per water height.
                        (!staggeredInput && locationIdToWeightMap.size() != uSpeed.length) ||
                        (!staggeredInput && locationIdToWeightMap.size() != vSpeed.length)) {
            // Missing output covers an empty location list and any count mismatch, including a map
            // that addHeadersForMap cleared after finding too few or too many headers.
            outputVariable.value = Float.NaN;
            outputVariable.flag = Flag.ORIGINAL_MISSING;
        } else {
            // Example: heights 1.0 and 3.0 with weights 0.25 and 0.75 give 0.25*1 + 0.75*3 = 2.5.
            double cHeight = calculateWeightedAverage(waterHeight, locationIdToWeightMap);
            double speedComponent = calculateSpeedComponent(staggeredInput);
            int sign = border.getSign(); //coefficient depending on the type of border we are acting at
            double depth = bathymetry.value;
            // 9.80665 is standard gravity in m/s², so the added term is sign * h * sqrt(g/depth).
            // Example: LEFT (sign 1), h 0.5 and depth 9.80665 give speed + 0.5. A NaN average from
            // all-missing inputs passes through as a NaN value.
            outputVariable.value = (float) (speedComponent + sign * cHeight * Math.sqrt(9.80665 / depth));
        }
    }

    /**
     * Rotates the averaged (u, v) by the border angle. UP and DOWN take the component along the
     * rotated y axis, LEFT and RIGHT the component along the rotated x axis. Example: at angle 0,
     * UP/DOWN give v and LEFT/RIGHT give u; at angle π/2, LEFT/RIGHT give v and UP/DOWN give -u.
     */
    private double calculateSpeedComponent(boolean staggeredInput) {
        double uVelocity = staggeredInput ? calculateWeightedAverage(uSpeed, uLocationIdToWeightMap) : calculateWeightedAverage(uSpeed, locationIdToWeightMap);
        double vVelocity = staggeredInput ? calculateWeightedAverage(vSpeed, vLocationIdToWeightMap) : calculateWeightedAverage(vSpeed, locationIdToWeightMap);
        if (border == Borders.UP || border == Borders.DOWN) {
            return (-uVelocity * Math.sin(angle) + vVelocity * Math.cos(angle));
        } else {
            return (uVelocity * Math.cos(angle) + vVelocity * Math.sin(angle));
        }
    }

    /**
     * Builds parallel value and weight arrays, taking each weight from the map by the variable's
     * header location id.
     */
    private static double calculateWeightedAverage(Variable[] variables, Map<String, Double> map) {
        assert variables.length == map.size();
        return calculateWeightedAverage(
                DoubleArrayUtils.toDoubleArray(variables, var -> var.value),
                DoubleArrayUtils.toDoubleArray(variables, var -> map.get(var.header.getLocationId()))
        );
    }

    private static double calculateWeightedAverage(double[] numbers, double[] weights) {
        assert numbers.length == weights.length;
        // Empty or all-missing input yields NaN rather than 0, so a fully missing neighbourhood
        // stays missing.
        if (numbers.length == 0 || !DoubleArrayUtils.containsNonNaN(numbers)) return Double.NaN;

        double sumWeights = 0.0;
        double weightedAverage = 0.0;

        for (int i = 0; i < numbers.length; i++) {
            // Missing values drop out together with their weights, so the rest are renormalised.
            // Example: values [1, NaN, 3] with weights [1, 5, 3] give (1*1 + 3*3) / (1 + 3) = 2.5.
            if (!Double.isNaN(numbers[i])) {    //missing values ignored
                sumWeights += weights[i];
                weightedAverage += weights[i] * numbers[i];
            }
        }
        // Non-missing values whose weights add to zero, such as all weights 0, give 0 instead of a
        // division by zero.
        if (sumWeights == 0.0) return 0.0;  //weights of the non missing values sum to zero
        return weightedAverage / sumWeights;
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRundescriptor = taskRunDescriptor;
    }

    @Override
    public void setFunctionComplexType(InterpolationSpatialRiemannBoundaryComplexType complexType) {
        // Each id is checked against its required type: TEXT for the border and location lists,
        // NUMBER for the angle and weights.
        this.borderAttributeDef = getAndValidateAttributeDef(complexType.getBorderAttributeId(), AttributeDef.Type.TEXT);
        this.angleAttributeDef = getAndValidateAttributeDef(complexType.getAngleAttributeId(), AttributeDef.Type.NUMBER);
        this.locationAttributeDef = getAndValidateAttributeDef(complexType.getCoarseGridLocationAttributeId(), AttributeDef.Type.TEXT);
        this.weightAttributeDef = getAndValidateAttributeDef(complexType.getWeightAttributeId(), AttributeDef.Type.NUMBER);
        InterpolationSpatialRiemannBoundaryComplexTypeSequence sequenceType = complexType.getInterpolationSpatialRiemannBoundaryComplexTypeSequence();
        // A present sequence turns staggered mode on, and its four attributes are validated the
        // same way.
        if (sequenceType != null) {
            this.staggered = true;
            this.uLocationAttributeDef = getAndValidateAttributeDef(sequenceType.getUCoarseGridLocationAttributeId(), AttributeDef.Type.TEXT);
            this.uWeightAttributeDef = getAndValidateAttributeDef(sequenceType.getUWeightAttributeId(), AttributeDef.Type.NUMBER);
            this.vLocationAttributeDef = getAndValidateAttributeDef(sequenceType.getVCoarseGridLocationAttributeId(), AttributeDef.Type.TEXT);
            this.vWeightAttributeDef = getAndValidateAttributeDef(sequenceType.getVWeightAttributeId(), AttributeDef.Type.NUMBER);
        }
        // Returning here leaves fatalMissings set, so every later getMatchingInputHeaders call
        // yields only empty headers.
        if (borderAttributeDef == AttributeDef.NONE || angleAttributeDef == AttributeDef.NONE || locationAttributeDef == AttributeDef.NONE || weightAttributeDef == AttributeDef.NONE) {
            fatalMissings = true;
            log.error("Unable to perform Riemann boundary transformation. Some required attributes are missing.");
            return; //We can't perform calculation without required parameters.
        }
        // A partial staggered configuration falls back to the non-staggered path for all locations
        // instead of failing.
        if (staggered
                && (uLocationAttributeDef == AttributeDef.NONE || uWeightAttributeDef == AttributeDef.NONE
                || vLocationAttributeDef == AttributeDef.NONE || vWeightAttributeDef == AttributeDef.NONE)) {
            log.warn("At least one of the staggered grid attributes not available, proceeding with Riemann boundary calculation as if coarse grid is not staggered.");
            staggered = false;
        }
    }

    /**
     * Returns NONE instead of throwing for an unknown id or a type mismatch, so callers detect
     * failure by comparing with NONE.
     */
    private AttributeDef getAndValidateAttributeDef(String attributeId, AttributeDef.Type type) {
        AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeId);
        if (attributeDef == null || attributeDef == AttributeDef.NONE) {
            log.warn("Configuration error in RiemannBoundary transformation: no attribute with id " + attributeId + " was found. " +
                    "Output values will all be missing. Please make sure the configured attribute exists.");
            return AttributeDef.NONE;
        }
        if (attributeDef.getType() != type) {
            log.warn("Configuration error in RiemannBoundary transformation: the attribute with id " + attributeId + " should be of type " + type
                    + ". Output values will all be missing. Please make sure the configured attribute has the correct type.");
            return AttributeDef.NONE;
        }
        return attributeDef;
    }

    @Override
    public InputDataLoadingType.Type getInputDataLoadingType() {
        // Input is chosen by the headers this class itself returns from getMatchingInputHeaders.
        return InputDataLoadingType.Type.PROVIDED_HEADERS;
    }

    @Override
    public void getMatchingInputHeaders(List<FewsTimeSeriesHeaders> matchingHeaders, FewsTimeSeriesHeaders[] inputHeaders, Location outputLocation) {
        // Each early return here adds four NONE entries, one per input: bathymetry, U, V and H.
        if (fatalMissings) {
            fillWithEmpty(matchingHeaders);
            return;
        }
        Attributes attributes = outputLocation.getAttributes(Long.MIN_VALUE);
        String borderValue = attributes.getText(taskRundescriptor, borderAttributeDef);
        if (borderValue == null) {
            log.error("Unable to perform RiemannBoundary transformation for output location " + outputLocation.getId() + ", " +
                    "border attribute not defined for this location.");
            fillWithEmpty(matchingHeaders);
            return;
        }
        try {
            // valueOf is case-sensitive, so only the exact names UP, DOWN, LEFT or RIGHT are
            // accepted.
            this.border = Borders.valueOf(borderValue);
        } catch (IllegalArgumentException e) {
            log.error("Unable to perform RiemannBoundary transformation for output location " + outputLocation.getId() + ", " +
                    "border attribute not valid, value must be either LEFT, RIGHT, UP or DOWN.");
            fillWithEmpty(matchingHeaders);
            return;
        }
        // The attribute is in degrees. toRadians keeps a NaN as NaN, and the check below treats
        // NaN as an undefined angle.
        this.angle = Math.toRadians(attributes.getNumber(taskRundescriptor, angleAttributeDef));
        if (Double.isNaN(angle)) {
            log.error("Unable to perform RiemannBoundary transformation for output location " + outputLocation.getId() + ", " +
                    "angle attribute not defined for this locations.");
            fillWithEmpty(matchingHeaders);
            return;
        }
        //clear Map values from previous location.
        this.locationIdToWeightMap.clear();
        // The U and V maps must be cleared too. When staggered is false they are not refilled, and
        // stale entries would wrongly switch calculate to staggered averaging.
        this.uLocationIdToWeightMap.clear();
        this.vLocationIdToWeightMap.clear();

        //for each output location match bathymetry input with same id
        FewsTimeSeriesHeaders locationFilteredBathymetryHeader = inputHeaders[0].filterIfNeeded(h -> h.getLocationId().equals(outputLocation.getId()));
        // Exactly one bathymetry series is expected per output location, matched by the output
        // location's own id.
        assert locationFilteredBathymetryHeader.size() == 1;
        matchingHeaders.add(locationFilteredBathymetryHeader);
        //parse location/weights attributes from output location
        parseLocationAndWeightAttributes(outputLocation.getId(), attributes, locationAttributeDef, weightAttributeDef, locationIdToWeightMap);
        // Without this list there is nothing to weight water height with, so this output location
        // is given up.
        if (locationIdToWeightMap.isEmpty()) {
            log.error("Unable to perform RiemannBoundary transformation for output location " + outputLocation.getId() + ", " +
                    "no input locations found through coarseGridLocationIdAttribute.");
            fillWithEmpty(matchingHeaders);
            return;
        }
        if (staggered) {
            parseLocationAndWeightAttributes(outputLocation.getId(), attributes, uLocationAttributeDef, uWeightAttributeDef, uLocationIdToWeightMap);
            parseLocationAndWeightAttributes(outputLocation.getId(), attributes, vLocationAttributeDef, vWeightAttributeDef, vLocationIdToWeightMap);
        }
        // This branch also covers staggered being false, since both maps were just cleared and
        // stay empty.
        if (uLocationIdToWeightMap.isEmpty() || vLocationIdToWeightMap.isEmpty()) {
            log.warn("No staggered input locations found through either uCoarseGridLocationIdAttribute or vCoarseGridLocationIdAttribute " +
                    "for output location " + outputLocation.getId() + ", proceeding with RiemannBoundary transformation as if input is not staggered for this output location.");
            // In the fallback, U and V use the same coarse locations and weights as water height.
            addHeadersForMap(matchingHeaders, inputHeaders[1], outputLocation.getId(), locationAttributeDef, locationIdToWeightMap);
            addHeadersForMap(matchingHeaders, inputHeaders[2], outputLocation.getId(), locationAttributeDef, locationIdToWeightMap);
        } else {
            addHeadersForMap(matchingHeaders, inputHeaders[1], outputLocation.getId(), uLocationAttributeDef, uLocationIdToWeightMap);
            addHeadersForMap(matchingHeaders, inputHeaders[2], outputLocation.getId(), vLocationAttributeDef, vLocationIdToWeightMap);
        }
        // Water height always follows the non-staggered list, which matches the check against
        // waterHeight.length in calculate.
        addHeadersForMap(matchingHeaders, inputHeaders[3], outputLocation.getId(), locationAttributeDef, locationIdToWeightMap);
    }

    private static void addHeadersForMap(List<FewsTimeSeriesHeaders> matchingHeaders, FewsTimeSeriesHeaders headers, String outputLocationId,
                                         AttributeDef locationAttributeDef, Map<String, Double> map) {
        final int capacity = 4;
        FewsTimeSeriesHeaders filteredHeaders = new FewsTimeSeriesHeaders(capacity);

        // Each map key selects the input headers with that location id; the check below compares
        // the collected count with the number of keys.
        for (String locationId : map.keySet()) {
            filteredHeaders.add(headers.filterIfNeeded(h -> h.getLocationId().equals(locationId)));
        }
        if (filteredHeaders.size() != map.size()) {
            log.warn("Found the wrong number of input headers for output location " + outputLocationId + ", " +
                    "found " + map.size() + " coarse grid locations through attribute " + locationAttributeDef + " " +
                    "but found " + filteredHeaders.size() + " input headers. " +
                    "Please make sure the relevant input variable contains the correct locations.");
            // Clearing drops this list's weights, so calculate does not average mismatched inputs;
            // for the water-height list, the empty map makes calculate output missing.
            map.clear();
            matchingHeaders.add(FewsTimeSeriesHeaders.NONE);
        } else {
            matchingHeaders.add(filteredHeaders);
        }
    }

    /**
     * Keeps the entry count at four, so header positions still line up with bathymetry, U, V and
     * H.
     */
    private static void fillWithEmpty(List<FewsTimeSeriesHeaders> matchingHeaders) {
        matchingHeaders.add(FewsTimeSeriesHeaders.NONE);
        matchingHeaders.add(FewsTimeSeriesHeaders.NONE);
        matchingHeaders.add(FewsTimeSeriesHeaders.NONE);
        matchingHeaders.add(FewsTimeSeriesHeaders.NONE);
    }

    /**
     * Fills the map with coarse-grid location id to weight pairs, read index by index from two
     * multi-valued attributes. It adds nothing if their value counts differ or either attribute is
     * unavailable.
     */
    private void parseLocationAndWeightAttributes(String locationId, Attributes attributes, AttributeDef locationAttributeDef, AttributeDef weightAttributeDef,
                                                  Map<String, Double> locationIdToWeightMap) {
        if (attributes.getValueCount(locationAttributeDef) != attributes.getValueCount(weightAttributeDef)) {
            log.warn("Configuration error in RiemannBoundary transformation: for location " + locationId + ", number of weight attributes (" + weightAttributeDef + ") and " +
                    "number of location attributes (" + locationAttributeDef + ") is different.");
            return;
        }
        if (!attributes.isAvailable(locationAttributeDef) || !attributes.isAvailable(weightAttributeDef)) {
            log.warn("Configuration error in RiemannBoundary transformation: for location " + locationId + ", weight attribute (" + weightAttributeDef + ") " +
                    "or location id attribute (" + locationAttributeDef + ") not available for this location.");
            return;
        }
        // Entry i of the weight attribute pairs with entry i of the location attribute.
        for (int i = 0; i < attributes.getValueCount(weightAttributeDef); i++) {
            double weight = attributes.getNumber(taskRundescriptor, weightAttributeDef, i);
            String coarseGridLocationId = attributes.getText(taskRundescriptor, locationAttributeDef, i);
            // A NaN weight or null id drops only that pair, and a repeated id keeps its last
            // weight. Example: locations [A, B, A] with weights [0.2, 0.3, 0.5] give {A=0.5,
            // B=0.3} plus a warning for A.
            if (Double.isNaN(weight)) {
                log.warn("Configuration error in RiemannBoundary transformation: for location " + locationId + ", weight attribute " + weightAttributeDef + " " +
                        "for coarse grid location id " + coarseGridLocationId + " is missing. Input for this coarse grid location will be ignored.");
            } else if (coarseGridLocationId == null) {
                log.warn("Configuration error in RiemannBoundary transformation: for location " + locationId + ", coarse grid location id attribute " + locationAttributeDef + " " +
                        "is missing (null). Input for this coarse grid location will be ignored.");
            } else if (locationIdToWeightMap.put(coarseGridLocationId, weight) != null) {
                log.warn("Configuration error in RiemannBoundary transformation: for location " + locationId + ", coarse grid location id attribute " + locationAttributeDef + " " +
                        "specifies the same location id " + coarseGridLocationId + " several times, only the last value will be used for the weight.");
            }
        }
    }

    /**
     * Border side of an output location; sign is the coefficient calculate applies to the height
     * term.
     */
    public enum Borders {
        /**
         * LEFT and DOWN add the gravity-wave term; UP and RIGHT subtract it.
         */
        UP(-1), DOWN(1), LEFT(1), RIGHT(-1);

        private final int sign;

        Borders(int sign) {
            this.sign = sign;
        }

        public int getSign() {
            return sign;
        }
    }

}
