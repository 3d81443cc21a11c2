/*
 * Computes one output value per time step as a weighted average of input values. It supports two
 * configurations: weightedInputVariable elements with fixed weights and one outputVariable, loaded
 * per location, or a single inputVariable with an attributedOutputVariable, where each output
 * location's attributes list the input location ids and weights. The call order matters:
 * setRegionConfig must come before setFunctionComplexType when attributes are used,
 * setFunctionComplexType must come before createInputOutputMap and getInputDataLoadingType, and in
 * attribute mode getInputLocationIds sets the weights and count that the following calculate uses.
 * Any configuration problem gives a NaN output flagged ORIGINAL_MISSING rather than an exception.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexTypeChoice;
import nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexTypeChoice2;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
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
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputLocationsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMap;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMapProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSpatialWeightedFunction implements FunctionComplexTypeConsumer<InterpolationSpatialWeightedComplexType>,
        Calculation,
        RegionConfigConsumer,
        InputOutputMapProvider<InterpolationSpatialWeightedComplexType>,
        InputDataLoadingType,
        TaskRunDescriptorConsumer,
        InputLocationsProvider {

    private static final Logger log = LogManager.getLogger();

    /**
     * Values filled under the "inputVariable" key of the map built by createInputOutputMap;
     * calculate pairs element i with weights[i], so their order must match.
     */
    @Input
    Variable[] inputVariable = null;

    /**
     * Filled from the configured weights in fixed-weight mode, or rebuilt for each output location
     * by getInputLocationIds in attribute mode; null until one of these runs.
     */
    private double[] weights = null;

    @Output
    Variable outputVariable = null;

    private InterpolationSpatialWeightedComplexType interpolationSpatialWeightedComplexType = null;

    /**
     * Zero makes calculate write a missing output, so every error path in getInputLocationIds
     * resets it to 0.
     */
    private int numberOfInputs = 0;
    private int minInputValuesRequired = 1;
    private RegionConfig regionConfig = null;
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
    /**
     * NONE marks an attribute that is not configured or failed validation; getInputLocationIds
     * then gives no inputs for any location.
     */
    private AttributeDef locationIdAttribute = AttributeDef.NONE;
    private AttributeDef weightAttribute = AttributeDef.NONE;

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public void setFunctionComplexType(InterpolationSpatialWeightedComplexType interpolationSpatialWeightedComplexType) throws Exception {

        this.interpolationSpatialWeightedComplexType = interpolationSpatialWeightedComplexType;
        InterpolationSpatialWeightedComplexTypeChoice choice1 = interpolationSpatialWeightedComplexType.getInterpolationSpatialWeightedComplexTypeChoice();

        // A count of zero means attribute mode, and weights stays null until getInputLocationIds
        // fills it.
        numberOfInputs = choice1.getWeightedInputVariableCount();
        if (numberOfInputs > 0) {
            this.weights = new double[numberOfInputs];
            for (int i = 0; i < choice1.getWeightedInputVariableCount(); i++) {
                weights[i] = choice1.getWeightedInputVariable(i).getWeight();
            }
        }

        minInputValuesRequired = interpolationSpatialWeightedComplexType.getMinInputValuesRequired();
        // This only warns; calculate never counts more values than inputs, so with 3 inputs and a
        // minimum of 4 every output is missing.
        if (minInputValuesRequired > numberOfInputs && numberOfInputs > 0) {
            log.warn("Configuration error: for InterpolationSpatialWeighted the configured minInputValuesRequired (" + minInputValuesRequired + ") is greater than the number of input variables configured (" + numberOfInputs + "). Output values will all be missing. Please make sure that minInputValuesRequired is less than or equal to the number of input variables.");
        }

        InterpolationSpatialWeightedComplexTypeChoice2 choice2 = interpolationSpatialWeightedComplexType.getInterpolationSpatialWeightedComplexTypeChoice2();


        // Attribute lookups need regionConfig, so setRegionConfig must already have been called in
        // this mode.
        if (choice2.getAttributedOutputVariable() != null) {
            this.locationIdAttribute = getAndValidateAttributeDef(choice2.getAttributedOutputVariable().getLocationIdAttribute(), AttributeDef.Type.TEXT);
            this.weightAttribute = getAndValidateAttributeDef(choice2.getAttributedOutputVariable().getWeightAttribute(), AttributeDef.Type.NUMBER);
        }
    }

    /**
     * Returns NONE instead of throwing, so a missing or wrongly typed attribute leads to missing
     * output, not a failed run.
     */
    private AttributeDef getAndValidateAttributeDef(String attributeId, AttributeDef.Type type) {
        AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeId);
        if (attributeDef == null || attributeDef == AttributeDef.NONE) {
            log.warn("Configuration error: for InterpolationSpatialWeighted no attribute with id " + attributeId + " was found. Output values will all be missing. Please make sure the configured attribute exists.");
            return AttributeDef.NONE;
        }

        if (attributeDef.getType() != type) {

            log.warn("Configuration error: for InterpolationSpatialWeighted the attribute with id " + attributeId + " should be of type " + type + ". Output Values will all be missing. Please make sure the configured attribute has the correct type.");
            return AttributeDef.NONE;
        }

        return attributeDef;
    }

    @Override
    public InputOutputMap createInputOutputMap(InterpolationSpatialWeightedComplexType interpolationSpatialWeightedComplexType) {

        // Reads the configuration stored by setFunctionComplexType, which must therefore have run
        // first.
        InterpolationSpatialWeightedComplexTypeChoice choice1 = this.interpolationSpatialWeightedComplexType.getInterpolationSpatialWeightedComplexTypeChoice();
        InterpolationSpatialWeightedComplexTypeChoice2 choice2 = this.interpolationSpatialWeightedComplexType.getInterpolationSpatialWeightedComplexTypeChoice2();

        // Rejects the two mixed combinations: weighted inputs with an attributed output, and a
        // single inputVariable with a plain outputVariable. The empty map means no variables are
        // bound.
        if ((choice1.getWeightedInputVariableCount() > 0 && choice2.getAttributedOutputVariable() != null) ||
                (choice1.getWeightedInputVariableCount() == 0 && choice2.getOutputVariable() != null)) {
            log.warn("Configuration error: for InterpolationSpatialWeighted configure either one or more weightedInputVariable elements and a single outputVariable element OR a single inputVariable element and an attributedOutputVariable. Output values will all be missing, please configure a valid combination of input and output variables.");
            return new InputOutputMap();
        }

        InputOutputMap ioMap = new InputOutputMap();

        //put input variables of map
        if (choice1.getWeightedInputVariableCount() > 0) {
            // Keeps configuration order so that input i lines up with weights[i] built in
            // setFunctionComplexType.
            InputVariableComplexType[] inputVariables = new InputVariableComplexType[choice1.getWeightedInputVariableCount()];
            for (int i = 0; i < choice1.getWeightedInputVariableCount(); i++) {
                inputVariables[i] = choice1.getWeightedInputVariable(i).getInputVariable();
            }
            ioMap.getInputMap().put("inputVariable", inputVariables);
        } else {
            // Only one variable is configured here; the actual input locations come from
            // getInputLocationIds for each output location.
            ioMap.getInputMap().put("inputVariable", new InputVariableComplexType[]{choice1.getInputVariable()});
        }

        // put outputvariables
        if (choice2.getAttributedOutputVariable() != null) {
            ioMap.getOutputMap().put("outputVariable", new OutputVariableComplexType[]{choice2.getAttributedOutputVariable().getOutputVariable()});
        } else {
            ioMap.getOutputMap().put("outputVariable", new OutputVariableComplexType[]{choice2.getOutputVariable()});
        }

        return ioMap;
    }

    @Override
    public InputDataLoadingType.Type getInputDataLoadingType() {
        // Attribute mode asks for PROVIDED_LOCATIONS so the input locations come from
        // getInputLocationIds; fixed-weight mode loads by location.
        if (interpolationSpatialWeightedComplexType.getInterpolationSpatialWeightedComplexTypeChoice().getWeightedInputVariableCount() == 0) {
            return InputDataLoadingType.Type.PROVIDED_LOCATIONS;
        } else {
            return InputDataLoadingType.Type.LOCATION;
        }
    }

    @Override
    public String[] getInputLocationIds(Location outputLocation) {

        // Covers attributes that were never configured or were rejected in
        // getAndValidateAttributeDef.
        if (locationIdAttribute == AttributeDef.NONE || weightAttribute == AttributeDef.NONE) {
            //do nothing: outputs will all be missing
            numberOfInputs = 0;
            return null;
        }

        Attributes inputLocationAttributes = outputLocation.getAttributes(Long.MAX_VALUE);
        // The ids and weights are paired by index, so their counts must be equal; for example, 3
        // ids and 2 weights are rejected.
        if (inputLocationAttributes.getValueCount(locationIdAttribute) != inputLocationAttributes.getValueCount(weightAttribute)) {
            numberOfInputs = 0;
            log.warn("Configuration error in InterpolationSpatialWeighted for location " + outputLocation.getId() + ", number of weight attributes and number of locationId attributes is different.");
            return null;
        }

        if (!inputLocationAttributes.isAvailable(locationIdAttribute) || !inputLocationAttributes.isAvailable(weightAttribute)) {
            numberOfInputs = 0;
            log.warn("Configuration error in InterpolationSpatialWeighted for location " + outputLocation.getId() + ", locationIdAttribute or weightAttribute not available for this location.");
            return null;

        }

        // For example, ids A, B, C with weights 0.5, 0.3, 0.2 give numberOfInputs 3 and weights
        // {0.5, 0.3, 0.2}.
        numberOfInputs = inputLocationAttributes.getValueCount(locationIdAttribute);
        weights = new double[numberOfInputs];
        String[] inputLocationIds = new String[numberOfInputs];
        boolean weightMissing = false;
        for (int i = 0; i < numberOfInputs; i++) {
            weights[i] = inputLocationAttributes.getNumber(taskRunDescriptor, weightAttribute, i);
            inputLocationIds[i] = inputLocationAttributes.getText(taskRunDescriptor, locationIdAttribute, i);

            // The loop goes on after a NaN weight so that every missing weight is logged; the
            // whole location is then disabled after the loop.
            if (Double.isNaN(weights[i])) {
                weightMissing = true;
                log.warn("Configuration error in InterpolationSpatialWeighted for location " + outputLocation.getId() + ", weight attribute for input location " + inputLocationIds[i] + " is missing. All output for this output location will be missing.");
            }
            // A null id is logged but does not reset numberOfInputs.
            if (inputLocationIds[i] == null) {
                log.warn("Configuration error in InterpolationSpatialWeighted for location " + outputLocation.getId() + ", input location id attribute is missing (null). All output for this output location will be missing.");

            }
        }

        if (weightMissing) {
            numberOfInputs = 0;
        }

        // The ids are returned even when a weight is missing; numberOfInputs is 0 then, so
        // calculate writes a missing value.
        return inputLocationIds;
    }

    @Override
    public void calculate() throws Exception {

        if (numberOfInputs == 0) {
            outputNaN();
            return;
        }
        // Guards against a mismatch between the bound inputs and the weights, for example when the
        // framework supplies fewer input series than there are ids.
        if (inputVariable.length != weights.length) {
            outputNaN();
            return;
        }

        // The sums are floats; the compound += narrows each double weight to float.
        float numerator = 0;
        float denominator = 0;
        Flag outputFlag = Flag.ORIGINAL_RELIABLE;
        //Calculate weighted average, making sure to skip missing values and weights belonging to missing values.
        int numberOfValues = 0;
        for (int i = 0; i < numberOfInputs; i++) {
            // A NaN input is left out of both sums, so the remaining weights are renormalised. For
            // example, values 10, NaN, 20 with weights 0.5, 0.3, 0.2 give 9 / 0.7 ≈ 12.857.
            if (!Float.isNaN(inputVariable[i].value)) {
                denominator += weights[i];
                numerator += inputVariable[i].value * weights[i];
                // The flag combines only the inputs actually used, starting from
                // ORIGINAL_RELIABLE.
                outputFlag = TransformationModuleUtils.getCombinedFlag(inputVariable[i].flag, outputFlag);
                numberOfValues++;
            }
        }


        // The denominator is also zero when the weights of the valid inputs cancel out, such as 1
        // and -1, and this avoids dividing by zero.
        if (numberOfValues < minInputValuesRequired || denominator == 0) {
            // if number of values does not meet minInputValuesRequired OR no valid weights were found, output is missing
            outputNaN();
        } else {
            // weighted averages succesfully calculated, with proper weights
            outputVariable.value = numerator / denominator;
            outputVariable.flag = outputFlag;
        }
    }

    /**
     * The shared missing result: NaN with ORIGINAL_MISSING.
     */
    private void outputNaN() {
        outputVariable.value = Float.NaN;
        outputVariable.flag = Flag.ORIGINAL_MISSING;
    }

}
