/*
 * Counts threshold crossings for one output location. It gathers the threshold values of each
 * input location whose matching attribute equals the output location's, then counts how many of
 * those thresholds the inputs currently exceed. setFunctionComplexType stores the attribute ids,
 * and the framework injects the region config, task run descriptor and variables. init then
 * resolves the thresholds once into a map keyed by input variable. calculate only reads that map
 * and the current input values, so init must run after the setters and before any calculation.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.FilterAttributeComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsSameAttributeValueCountThresholdCrossingsComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.MatchingAttributeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.Variable;

public class CountThresholdCrossingsFunction implements FunctionComplexTypeConsumer,
		InputDataLoadingType, MatchingAttributeProvider, Calculation,
		RegionConfigConsumer, TaskRunDescriptorConsumer,
		Initializable {
    @Input
    Variable[] input = null;

    @Output
    Variable output = null;
    
    private String matchingAttributeId = null;
    private String thresholdValueAttributeId = null;
    private RegionConfig regionConfig = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Built in init. An input with no accepted threshold has no entry and adds nothing to the
     * count.
     */
    private Map<Variable, List<Float>> thresholdValuesPerInput = null;
    /**
     * Both stay null when no filter attribute is configured, which turns filtering off.
     */
    private String filterAttributeValueId = null;
    private String filterAttributeValue = null;

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
    	// The raw interface passes the base type, so any other complex type fails this cast with a
    	// ClassCastException.
    	StatisticsSameAttributeValueCountThresholdCrossingsComplexType thresholdCrossingsCastor = (StatisticsSameAttributeValueCountThresholdCrossingsComplexType)functionComplexType;
        this.matchingAttributeId = thresholdCrossingsCastor.getMatchingAttributeId();
        this.thresholdValueAttributeId = thresholdCrossingsCastor.getThresholdValueAttributeId();
        FilterAttributeComplexType filterAttribute = thresholdCrossingsCastor.getFilterAttribute();
        if (filterAttribute !=null){
        	this.filterAttributeValueId = filterAttribute.getId();        		
        	this.filterAttributeValue = filterAttribute.getValue();        		
        }
	}

	/**
	 * Paired with getAttributeId, this reports that inputs are to be matched on the value of the
	 * matching attribute.
	 */
	public InputDataLoadingType.Type getInputDataLoadingType() {
		return InputDataLoadingType.Type.SAME_ATTRIBUTE_VALUE;
	}

	public String getAttributeId() {
		return matchingAttributeId;
	}

	public void calculate() throws Exception {
		int count = 0;
		for (Map.Entry<Variable, List<Float>>entry : thresholdValuesPerInput.entrySet()){
			Variable variable = entry.getKey();
			// Only strict exceedance counts: with an input value of 3.0 and thresholds 2.0, 3.0
			// and 4.0, the input adds 1.
			count += CollectionUtils.count(entry.getValue(), value->variable.value > value);
		}		
		// The total is summed over all inputs, so a threshold value found on two inputs can be
		// counted once for each.
		output.value = count;
	}

	public void setRegionConfig(RegionConfig aRegionConfig) {
		this.regionConfig = aRegionConfig;
	}

	public void setTaskRunDescriptor(TaskRunDescriptor aTaskRunDescriptor) {
		this.taskRunDescriptor = aTaskRunDescriptor;
	}

	public void init() throws Exception {
		AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
		// Missing attribute definitions fail here, with a configuration message, rather than later
		// in calculate.
		AttributeDef thresholdsAttributeDef = (AttributeDef) ObjectUtils.requireNonNull(attributeDefs.get(thresholdValueAttributeId),
			ConfigFile.NONE.message("Threshold value attribute %s does not exist", thresholdValueAttributeId));
		AttributeDef matchingAttributeDef = (AttributeDef) ObjectUtils.requireNonNull(attributeDefs.get(matchingAttributeId),
			ConfigFile.NONE.message("Matching attribute %s does not exist", matchingAttributeId));
		AttributeDef filterAttributeDef = getFilterAttributeDef(attributeDefs);
		FewsTimeSeriesHeader outputHeader = (FewsTimeSeriesHeader)output.header;
		Location outputLocation = outputHeader.getLocation();
		// Attribute values are taken as valid at output.time when init runs; calculate reuses the
		// result without reading them again.
		Attributes outputAttributes = outputLocation.getAttributes(output.time);
		// This single matching value of the output location is what each input's threshold entries
		// must carry to be kept.
		String matchingText = outputAttributes.getText(taskRunDescriptor, matchingAttributeDef);
		thresholdValuesPerInput = new HashMap<>();
		for (Variable intput : input)
			addThresholdsForInputVariable(thresholdsAttributeDef, matchingAttributeDef, filterAttributeDef, matchingText, intput);
	}


	private void addThresholdsForInputVariable(AttributeDef thresholdsAttributeDef, AttributeDef matchingAttributeDef,
											  AttributeDef filterAttributeDef, String matchingText, Variable intput)
			throws Exception {
		Location location = ((FewsTimeSeriesHeader) intput.header).getLocation();
		Attributes attributes = location.getAttributes(output.time);
		int valueCount = attributes.getValueCount(thresholdsAttributeDef);
		int individualMatchingAttributeValueCount = attributes.getValueCount(matchingAttributeDef);
		// Multi-valued attributes are read as parallel lists with one index per threshold entry.
		// The filter, matching and threshold attributes must therefore hold equally many values at
		// each input location.
		if (filterAttributeDef != AttributeDef.NONE && attributes.getValueCount(filterAttributeDef) != valueCount)
			throw ConfigFile.NONE.error("Number of values for filter attribute %s  not equal to number of values for threshold attribute %s for location %s"
				, filterAttributeValueId, thresholdValueAttributeId, location);
		if (valueCount != individualMatchingAttributeValueCount)
			throw ConfigFile.NONE.error("Number of values for threshold attribute " + thresholdValueAttributeId + "  not equal to number of values for matching attribute " + matchingAttributeId + " for location " + location);
		addThresholdsForMultiValuedAttributes(thresholdsAttributeDef, matchingAttributeDef, filterAttributeDef, matchingText, intput, attributes, valueCount);
	}

	private void addThresholdsForMultiValuedAttributes(AttributeDef thresholdsAttributeDef, AttributeDef matchingAttributeDef,
													  AttributeDef filterAttributeDef, String matchingText,
													  Variable intput, Attributes attributes, int valueCount) {
		// Example: with thresholds 1.5 and 2.5, matching values A and B, and output matching text
		// B, only 2.5 is kept. When a filter is set, the filter value at the same index must also
		// equal filterAttributeValue.
		for (int i = 0; i < valueCount; i++)
			if ((filterAttributeDef == AttributeDef.NONE) || TextUtils.equals(filterAttributeValue, attributes.getText(taskRunDescriptor, filterAttributeDef, i)))
				if (TextUtils.equals(matchingText, attributes.getText(taskRunDescriptor, matchingAttributeDef, i))){
					double number = attributes.getNumber(taskRunDescriptor, thresholdsAttributeDef, i);
					// Thresholds are stored as float, so the comparison in calculate uses float
					// precision for them.
					thresholdValuesPerInput.computeIfAbsent(intput, variable->new ArrayList<>())
						.add((float)number);
				}
	}

	private AttributeDef getFilterAttributeDef(AttributeDefs attributeDefs) throws Exception {
		// AttributeDef.NONE marks the absent filter and is compared by reference in the methods
		// above.
		if (filterAttributeValueId == null)
			return AttributeDef.NONE;
		return (AttributeDef) ObjectUtils.requireNonNull(attributeDefs.get(filterAttributeValueId),
				ConfigFile.NONE.message("Filter attribute %s does not exist", filterAttributeValueId));
	}
}
