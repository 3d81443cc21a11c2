/*
 * Evaluates threshold rules over many input time series at once, where the rules are configured as
 * multi-valued attributes of the output location. setRegionConfig must come before
 * setFunctionComplexType, which resolves the attribute definitions named in the function
 * configuration. init then reads, for each value index of the variable attribute, an input
 * location set, lower bounds, a rule id, an outcome and a count, and groups the resulting rules by
 * rule id. calculate copies the current input values into an array, and the rule applier turns
 * that array into the output value. init assumes the input array is ordered location set by
 * location set.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InputLocationSetsBasedMultivariateThresholdsComplexType;
import nl.ixvodex.fews.castor.InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes.hyfsrule.InputLocationSetsBasedRule;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.multipleLocationAttributes.hyfsrule.InputLocationSetsBasedRuleApplier;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputVariableProviderFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.timeseries.Variable;

public class InputLocationSetsBasedMultivariateThresholdsFunction implements
																 Calculation,
																 FunctionComplexTypeConsumer,
																 InputVariableProviderFunction,
																 InputDataLoadingType,
																 RegionConfigConsumer,
																 Initializable,
																 TaskRunDescriptorConsumer {

	private AttributeDef ruleOutComeAttributeDef;
	private RegionConfig regionConfig;
	private TaskRunDescriptor taskRunDescriptor;

	/**
	 * Resolved in setFunctionComplexType from the ids in the function configuration; init reads
	 * each of them per multi-value index on the output location.
	 */
	private AttributeDef variableAttributeDef;
	private AttributeDef inputLocationSetIdAttributeDef;
	private AttributeDef lowerBoundAttributeDef;
	private AttributeDef ruleAttributeDef;
	private AttributeDef numberOfTimeSeriesWithinBoundariesAttributeDef;
	@Input
	private final Variable[] input = null;
	@Output
	private final Variable output = null;
	private InputLocationSetsBasedRuleApplier ruleApplier;
	/**
	 * Used only when no shared lower bound attribute is configured. Its value on the output
	 * location names the attribute to read on each input location.
	 */
	private AttributeDef inputLocationSpecificLowerBoundReferringAttributeDef;

	@Override
	public void init() throws Exception {
		if (input == null || output == null) {
			throw new Exception("Input and output time series cannot be null for " +
								InputLocationSetsBasedMultivariateThresholdsFunction.class.getSimpleName());
		} else {
			// Entries with the same rule id end up in one set, so one rule id can combine several
			// input location sets.
			Map<String, Set<InputLocationSetsBasedRule>> rulesById = new HashMap<>();
			FewsTimeSeriesHeader outputLocationHeader = (FewsTimeSeriesHeader) output.header;
			AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
			Location outputLocation = outputLocationHeader.getLocation();
			// Attributes are taken at the output time current during init, and the rules are not
			// rebuilt afterwards.
			Attributes outputLocationAttrs = outputLocation.getAttributes(output.time);
			// The number of values of the variable attribute fixes how many rules are built. The
			// other attributes are read at the same index mi and are expected to line up with it.
			int numberOfOutputLocationRules = outputLocationAttrs.getValueCount(variableAttributeDef);
			LocationSets locationSets = regionConfig.getLocationSets();
			int currentInputLocationIndex = 0;

			for (int mi = 0; mi < numberOfOutputLocationRules; ++mi) {
				// The location set id stored at index mi selects the input locations this rule
				// covers.
				LocationSet inputLocationSet = locationSets
						.get(outputLocationAttrs.getText(taskRunDescriptor, inputLocationSetIdAttributeDef, mi));
				float[] lowerBounds = getLowerBounds(attributeDefs, outputLocation, outputLocationAttrs, mi,
													inputLocationSet);
				String ruleId = outputLocationAttrs.getText(taskRunDescriptor, ruleAttributeDef, mi);
				float ruleOutcome = (float) outputLocationAttrs.getNumber(taskRunDescriptor, ruleOutComeAttributeDef, mi);
				String variableId = outputLocationAttrs.getText(taskRunDescriptor, variableAttributeDef, mi);
				int numberWithinBounds = (int) outputLocationAttrs
						.getNumber(taskRunDescriptor, numberOfTimeSeriesWithinBoundariesAttributeDef, mi);
				int locationCount = inputLocationSet.size();
				// For example, sets of 3 and 2 locations for mi 0 and 1 give indices {0,1,2} and
				// {3,4}. This is why currentInputLocationIndex carries over between iterations.
				int[] locationIndices = new int[locationCount];

				// input variables of consecutive location sets follow each other in the input array
				for (int i = 0; i < locationCount; ++i) {
					locationIndices[i] = currentInputLocationIndex++;
				}

				// putIfAbsent keeps rules already collected under this id.
				rulesById.putIfAbsent(ruleId, new HashSet<>());
				InputLocationSetsBasedRule ruleToApply = new InputLocationSetsBasedRule(lowerBounds, locationIndices,
																						ruleOutcome, variableId,
																						inputLocationSet,
																						numberWithinBounds);
				rulesById.get(ruleId).add(ruleToApply);
			}

			// Built only here, so calculate depends on init having run first.
			ruleApplier = new InputLocationSetsBasedRuleApplier(rulesById);
		}
	}

	/**
	 * Returns a one-element array when a shared lower bound attribute is configured. Otherwise it
	 * returns one bound per location in set, in the set's order, matching the location indices
	 * built in init.
	 */
	private float[] getLowerBounds(AttributeDefs attributeDefs, Location outputLocation,
								   Attributes outputLocationAttrs, int index, LocationSet set)
			throws Exception {
		if (input == null || output == null) {
			throw new Exception("Input and output time series cannot be null for " +
								InputLocationSetsBasedMultivariateThresholdsFunction.class.getSimpleName());
		} else if (lowerBoundAttributeDef != null) {
			// A single bound taken from the output location applies to every input location of
			// this rule.
			float lowerBound = (float) outputLocationAttrs.getNumber(taskRunDescriptor, lowerBoundAttributeDef, index);
			return new float[]{lowerBound};
		} else {
			// This value of the output location is an attribute id, not a bound; a missing value
			// stops with the given message.
			String attrIdForLowerBoundAtInputLocation = (String) ObjectUtils.requireNonNull(outputLocationAttrs
																									.getText(taskRunDescriptor,
																											   inputLocationSpecificLowerBoundReferringAttributeDef,
																											   index),
																							ConfigFile.NONE
																									.message("inputLocationSpecificLowerBoundReferringAttributeId %s at index %d is missing.",
																											 inputLocationSpecificLowerBoundReferringAttributeDef.getId(),
																											 index));
			// The id must name a defined attribute. The message names the referring attribute, the
			// output location and the index so the configuration can be traced.
			AttributeDef attrDefForLowerBoundAtInputLocation = (AttributeDef) ObjectUtils.requireNonNull(attributeDefs
																											.get(attrIdForLowerBoundAtInputLocation),
																										 ConfigFile.NONE
																												 .message("No attribute exists with id %s\nThis is taken from attribute %s of output location %s with multivalue index %d",
																														  attrIdForLowerBoundAtInputLocation,
																														  inputLocationSpecificLowerBoundReferringAttributeDef
																																  .getId(),
																														  outputLocation,
																														  index));
			int inputLocationCount = set.size();
			float[] lowerBounds = new float[inputLocationCount];

			for (int li = 0; li < inputLocationCount; ++li) {
				Location inputLocation = set.get(li);
				// Read at the output time, like the output location's own attributes in init.
				Attributes inputLocationAttrs = inputLocation.getAttributes(output.time);
				// Every input location must define the attribute; one missing value aborts the
				// whole init.
				if (!inputLocationAttrs.isAvailable(attrDefForLowerBoundAtInputLocation)) {
					throw ConfigFile.NONE
							.error("No lower bound attribute available with id %s for input location %s",
								   attrIdForLowerBoundAtInputLocation, inputLocation);
				}

				lowerBounds[li] = (float) inputLocationAttrs.getNumber(taskRunDescriptor, attrDefForLowerBoundAtInputLocation);
			}

			return lowerBounds;
		}
	}

	@Override
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
	}

	@Override
	public void calculate() throws Exception {
		if (input == null || output == null) {
			throw new IllegalArgumentException("Input and output time series cannot be null for " +
											   InputLocationSetsBasedMultivariateThresholdsFunction.class.getSimpleName());
		} else {
			// Values are copied in input array order, so position i matches the location indices
			// handed to the rules in init.
			float[] inputsArr = new float[input.length];

			for (int i = 0; i < input.length; ++i) {
				inputsArr[i] = input[i].value;
			}

			// The applier's result becomes the output value; the output flag is not set here.
			output.value = ruleApplier.applyRule(inputsArr);
		}
	}

	@Override
	public void setRegionConfig(RegionConfig regionConfig) {
		this.regionConfig = regionConfig;
	}

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception {
		InputLocationSetsBasedMultivariateThresholdsComplexType functionConfig =
				(InputLocationSetsBasedMultivariateThresholdsComplexType) functionBaseComplexType;
		// Depends on setRegionConfig having been called first.
		AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
		variableAttributeDef = attributeDefs.get(functionConfig.getInputVariableAttributeId());
		inputLocationSetIdAttributeDef = attributeDefs.get(functionConfig.getInputLocationSetIdAttributeId());
		InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice choice = functionConfig
				.getInputLocationSetsBasedMultivariateThresholdsComplexTypeChoice();
		String specifiedLowerBoundAttributeId = choice.getLowerBoundAttributeId();
		String inputLocationSpecificLowerBoundReferringAttributeId;
		// The configuration choice gives either a shared lower bound attribute id or a referring
		// attribute id. A non-null shared id wins and leaves the referring definition null, which
		// is what getLowerBounds tests.
		if (specifiedLowerBoundAttributeId != null) {
			lowerBoundAttributeDef = attributeDefs.get(specifiedLowerBoundAttributeId);
		} else {
			inputLocationSpecificLowerBoundReferringAttributeId = choice
					.getInputLocationLowerBoundReferringAttributeId();
			// Unlike the other lookups in this method, an unknown referring id is rejected here
			// with a message.
			inputLocationSpecificLowerBoundReferringAttributeDef = (AttributeDef) ObjectUtils
					.requireNonNull(attributeDefs.get(inputLocationSpecificLowerBoundReferringAttributeId),
									ConfigFile.NONE.message("No attribute exists with id %s",
															inputLocationSpecificLowerBoundReferringAttributeId));
		}

		numberOfTimeSeriesWithinBoundariesAttributeDef = attributeDefs
				.get(functionConfig.getNumberOfTimeSeriesWithinBoundariesAttributeId());
		ruleAttributeDef = attributeDefs.get(functionConfig.getRuleAttributeId());
		ruleOutComeAttributeDef = attributeDefs.get(functionConfig.getRuleOutcomeAttributeId());
	}

	/**
	 * INDEX_BASED matches init, which addresses inputs by their position in the array.
	 */
	public InputDataLoadingType.Type getInputDataLoadingType() {
		return Type.INDEX_BASED;
	}

	public AttributeDef getInputVariableAttributeDef() {
		return variableAttributeDef;
	}

	public String getInputFieldName() {
		return "input";
	}

	public AttributeDef getInputLocationSetIdAttributeDef() {
		return inputLocationSetIdAttributeDef;
	}
}
