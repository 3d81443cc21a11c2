/*
 * Maps one input value to an output through a table of input/output pairs, by linear, class or
 * natural cubic spline lookup. setCoefficientSet either copies the table rows from the
 * configuration or, for a PI time series table, keeps only the lookup ids and raises
 * consumeLookupTable so that setLookupTables fills the arrays later. The first calculate call
 * converts the table from its configured units to the units of the variables' headers, turns a
 * descending table around and builds the spline. Later calls only look up the current value, so
 * both arrays must be set before the first calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.LookupPiTableComplexType;
import nl.ixvodex.fews.castor.LookupTableComplexType;
import nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType;
import nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexTypeSequence;
import nl.ixvodex.fews.castor.types.LookupExtrapolationTypeEnumStringType;
import nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.ConfigUnitConversionsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.LookupTableConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.log4j.Logger;

public class SimpleTableLookupFunction implements Calculation, CoefficientSetConsumer, ConfigUnitConversionsConsumer, LookupTableConsumer {
	private static final Logger log = Logger.getLogger(SimpleTableLookupFunction.class);
	@Input Variable inputVariable = null;
	@Output Variable outputVariable = null;
	/**
	 * Parallel arrays of equal length, where output[i] is the result for input[i]; the first
	 * calculate converts them and may reverse them in place.
	 */
	private float[] input = null;
	private float[] output = null;
	/**
	 * Units the table was written in, taken from the coefficient set; null means no conversion is
	 * done for that array.
	 */
	private String inputConfigUnit = null;
	private String outputConfigUnit = null;
	/**
	 * Guards the one-time preparation in calculate; since conversion changes the arrays in place,
	 * running it again would convert the values twice.
	 */
	private boolean unitConversionApplied = false;
	private SimpleTableLookupInterpolationEnumStringType interpolationType = SimpleTableLookupInterpolationEnumStringType.LINEAR;
	private CubicSplineInterpolation naturalCubicSpline = null;
	private boolean allowExtrapolation = false;
	private UnitConversions configUnitConversions = null;
	private String lookupLocationId = null;
	private String lookupInputParameterId = null;
	private String lookupOutputParameterId = null;
	private String lookupQualifierId = null;
	/**
	 * Set only when the coefficient set has no table rows, so the table has to come from
	 * setLookupTables.
	 */
	private boolean consumeLookupTable = false;
	

	@Override public void calculate() throws Exception {
		if(!unitConversionApplied) {
			unitConversionApplied = true;
			// Each array is converted from its configured unit to the unit of the matching
			// variable header.
			applyConversion(input, inputConfigUnit, inputVariable.header.getUnit());
			applyConversion(output, outputConfigUnit, outputVariable.header.getUnit());
			// The range test and the interpolation need ascending inputs, so a descending table is turned around.
			if (input[0] > input[input.length - 1]) {
				for (int i = 0, j = input.length - 1; i < j; i++, j--) {
					float in = input[i]; input[i] = input[j]; input[j] = in;
					float out = output[i]; output[i] = output[j]; output[j] = out;
				}
			}
			// The spline is built after conversion and reversal, so it sees the final ascending
			// values.
			if (interpolationType == SimpleTableLookupInterpolationEnumStringType.CUBICSPLINE)
				naturalCubicSpline = new CubicSplineInterpolation(ArrayConversionUtils.toDoubleArray(input), ArrayConversionUtils.toDoubleArray(output));
		}
		// A missing input leaves outputVariable.value untouched.
		if (Float.isNaN(inputVariable.value))
			return;
		// Without extrapolation, a value outside the first and last input gives NaN: with inputs
		// {1, 2, 4}, an input of 5 or 0.5 yields NaN, while 4 still interpolates.
		if (!allowExtrapolation && (input[0] > inputVariable.value || input[input.length - 1] < inputVariable.value)) {
			outputVariable.value = Float.NaN;
			return;
		}
		// Every type other than cubic spline goes to the shared interpolation routine, whose last
		// argument says whether class lookup was configured.
		if (interpolationType == SimpleTableLookupInterpolationEnumStringType.CUBICSPLINE)
			outputVariable.value = (float) naturalCubicSpline.interpolate((double) inputVariable.value, allowExtrapolation);
		else 
			outputVariable.value = TransformationModuleUtils.interpolate(input, output, inputVariable.value, allowExtrapolation, false, interpolationType == SimpleTableLookupInterpolationEnumStringType.CLASS);
	}

	@Override public void setCoefficientSet(CoefficientSetBaseComplexType complexType) throws Exception {
		SimpleTableLookupCoefficientSetComplexType importCoefficientSet = (SimpleTableLookupCoefficientSetComplexType) complexType;
		LookupTableComplexType lookupTable = importCoefficientSet.getLookupTable();
		SimpleTableLookupCoefficientSetComplexTypeSequence properties = importCoefficientSet.getSimpleTableLookupCoefficientSetComplexTypeSequence();
		inputConfigUnit = (properties == null) ? null : properties.getInputUnit();
		outputConfigUnit = (properties == null) ? null : properties.getOutputUnit();
		// Rows in the configuration mean a standalone table; otherwise the table comes from a PI
		// time series and only its ids are kept here.
		if (lookupTable.getLookupTableRowCount() > 0){//standalone lookuptables
			int lookupTableRowCount = lookupTable.getLookupTableRowCount();
			input = new float[lookupTableRowCount];
			output = new float[lookupTableRowCount];
			for (int i = 0; i < lookupTableRowCount; i++){
				input[i] = lookupTable.getLookupTableRow(i).getInput();
				output[i] = lookupTable.getLookupTableRow(i).getOutput();
			}
			LookupUtils.isAscendingOrDescending(input);
			// Only the EXTRAPOLATE setting allows extrapolation; any other setting keeps lookups
			// within the table range.
			allowExtrapolation = importCoefficientSet.getExtrapolationType() == LookupExtrapolationTypeEnumStringType.EXTRAPOLATE;
			interpolationType = importCoefficientSet.getInterpolationType();
			if (interpolationType == SimpleTableLookupInterpolationEnumStringType.CUBICSPLINE)
				naturalCubicSpline = new CubicSplineInterpolation(ArrayConversionUtils.toDoubleArray(input), ArrayConversionUtils.toDoubleArray(output));
		} else { //pi time series lookuptables
			// In this branch interpolationType and allowExtrapolation keep their field defaults,
			// linear and no extrapolation.
			LookupPiTableComplexType piTable = lookupTable.getPiTable();
			assert piTable != null;
			
			lookupLocationId = piTable.getLocationId();
			lookupInputParameterId = piTable.getInputParameterId();
			lookupOutputParameterId = piTable.getOutputParameterId();
			lookupQualifierId = piTable.getQualifierId();
			consumeLookupTable = true;
		}
	}
	/**
	 * Converts each element in place from sourceUnit to targetUnit. It leaves the array unchanged
	 * when there is no source unit or the units already match. It also leaves it unchanged, after
	 * logging a configuration error, when no conversions are set or none exists for the pair.
	 */
	private void applyConversion(float[] array, String sourceUnit, String targetUnit) {
		if (sourceUnit == null) {
			return;
		}
		if (TextUtils.equals(sourceUnit, targetUnit)) {
			return;
		}
		if (configUnitConversions == null) {
			log.error("Config.Error: Specify config units in parameters.xml when units in loop up tables are different from parameters");
			return;
		}
		UnitConversion converter = configUnitConversions.getExistingUnitConverter(sourceUnit, targetUnit);
		if (converter == null) {
			log.error("Config.Error: No unit conversion found from " + sourceUnit + " to " + targetUnit + " in " + configUnitConversions.getConfigFile());
			return;
		}
		for (int i = 0; i < array.length; i++) {
			array[i] = converter.convert(array[i]);
		}
	}
	
	public void setConfigUnitConversionsConsumer(UnitConversions configUnitConversions) {
		this.configUnitConversions = configUnitConversions;
	}

	@Override public boolean isConsumeLookupTable() {
		return consumeLookupTable;
	}

	@Override public void setLookupTables(TimeSeriesArray[] lookupTables) throws Exception {
		// Exactly one series is expected, and an empty one is reported with the lookup ids.
		assert lookupTables.length == 1;
		TimeSeriesArray lookupTable = lookupTables[0];
		if (lookupTable.isEmpty())
			throw new Exception("No lookup table found for location " + lookupLocationId
				+ ", lookupInputParameter " + lookupInputParameterId + ", lookupOutputParameter " + lookupOutputParameterId);
		// The first scalar map's domain axis gives the inputs and its values the outputs, copied
		// by position. Instant compression is switched off on both before their values are read.
		ScalarMap scalarMap = lookupTable.getScalarMap(0);
		Floats inputLookupTable = scalarMap.getDomainAxis(0);
		Floats outputLookupTable = scalarMap.getValues();
		inputLookupTable.setInstantCompressionEnabled(false);
		outputLookupTable.setInstantCompressionEnabled(false);
		int lookupSize = inputLookupTable.size();
		this.input = new float[lookupSize];
		this.output = new float[lookupSize];
		for (int i = 0; i < lookupSize; i++) {
			this.input[i] = (float) inputLookupTable.getValue(i);
			this.output[i] = (float) outputLookupTable.getValue(i);
		}
	}
	
	@Override public String getLookupLocationId() {
		return lookupLocationId;
	}

	@Override public String getLookupInputParameterId1() {
		return lookupInputParameterId;
	}

	/**
	 * A one-dimensional lookup has no second input parameter.
	 */
	@Override public String getLookupInputParameterId2() {
		return null;
	}

	@Override public String getLookupOutputParameterId() {
		return lookupOutputParameterId;
	}

	@Override public String getLookupQualifierId() {
		return lookupQualifierId;
	}
}
