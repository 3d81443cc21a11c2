/*
 * Looks up an output from two inputs in a table whose rows are grouped by runs of equal input1
 * values, each group holding a curve of input2 against output. setCoefficientSet builds that
 * grouping from configured rows. When there are none, it stores the PI table ids and raises
 * consumeLookupTable so that setLookupTables builds the same grouping from two time series.
 * calculate turns input1 into a fractional row position, interpolates input2 on the curves of the
 * two neighbouring rows, and blends the two results by the fractional part. The tables must be
 * filled before calculate runs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupPiTableComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType;
import nl.ixvodex.fews.castor.TwoDimensionalLookupTableRowComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.lookup.LookupUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.LookupTableConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.log4j.Logger;

public class TwoDimensionalLookupFunction implements Calculation, CoefficientSetConsumer, LookupTableConsumer {
	private static final Logger log = Logger.getLogger(TwoDimensionalLookupFunction.class);
	@Input Variable			input1 = null;
	@Input Variable			input2 = null;
	@Output Variable		output = null;
	/**
	 * These strings are compared with the toString of the configured enums in setCoefficientSet.
	 */
	public static final String EXTRAPOLATE = "extrapolate";
	public static final String CLASS = "class";
	public static final String NONE = "notAllowed";
	public static final String MAXMIN = "maxmin";
	/**
	 * input1Table holds one input1 value per group, in table order. input1Index is built by
	 * createIndexArray with one entry per group; calculate interpolates input1 against it and uses
	 * the floor of the result as a row number.
	 */
	float[] input1Table = null;
	float[] input1Index = null;
	/**
	 * Jagged arrays: input2Table[k] and outputTable[k] form the curve for input1Table[k], and
	 * groups may differ in length.
	 */
	float[][] input2Table = null;
	float[][] outputTable = null;
	/**
	 * True when the configured interpolation type for that input is class; passed on to the shared
	 * interpolation routine.
	 */
	boolean input1SearchClosestPoint = false;
	boolean input2SearchClosestPoint = false;
	/**
	 * Extrapolation flags default to true and are replaced from the coefficient set; the
	 * NaNWhenExtrapolating flags are set only when the setting is notAllowed.
	 */
	boolean input1AllowExtrapolation = true;
	boolean input2AllowExtrapolation = true;
	boolean input1NaNWhenExtrapolating = false;
	boolean input2NaNWhenExtrapolating = false;
	private boolean consumeLookupTable = false;
	private String lookupLocationId = null;
	private String lookupInputParameterId1 = null;
	private String lookupInputParameterId2 = null;
	private String lookupOutputParameterId = null;
	private String lookupQualifierId = null;
	

	@Override public void calculate() throws Exception {
		if (log.isDebugEnabled())
			log.debug("Starting calculation for time " + new Date(output.time));
		// A missing input leaves output.value unchanged, as does a NaN row position further down.
		if (Float.isNaN(input1.value))
			return;
		if (Float.isNaN(input2.value))
			return;

		if (log.isDebugEnabled())
			log.debug("Input1 is " + input1.value + " input2 is " + input2.value);

		// The result is a row position whose integer part selects the lower row and whose
		// fractional part weights the next row.
		float valueInput1Index = TransformationModuleUtils.interpolate(input1Table, input1Index, input1.value, input1AllowExtrapolation, false,
			input1SearchClosestPoint, input1NaNWhenExtrapolating);

		if (log.isDebugEnabled())
			log.debug("Value of input1 is " + input1.value + " relative positions for this value is " + valueInput1Index);
		if (Float.isNaN(valueInput1Index))
			return;
		int lowerRow = (int) Math.floor(valueInput1Index); // valueInput1Index is the index to a table with input1 values.
		
		// Clamping to 0 through length - 2 keeps row lowerRow + 1 in bounds, which needs at least
		// two groups. An extrapolated position of 2.4 with three groups gives lower row 1 and
		// fraction 1.4, so the blend extrapolates past the last row; -0.3 gives row 0 and fraction
		// -0.3.
		if (lowerRow > input1Table.length - 2)
			lowerRow = input1Table.length - 2;
		if (lowerRow < 0)
			lowerRow = 0;

		// input2 is looked up with the same settings on the curves of both neighbouring rows.
		double value1 = TransformationModuleUtils.interpolate(input2Table[lowerRow], outputTable[lowerRow], input2.value, input2AllowExtrapolation,
			false, input2SearchClosestPoint, input2NaNWhenExtrapolating);
		double value2 = TransformationModuleUtils.interpolate(input2Table[lowerRow + 1], outputTable[lowerRow + 1], input2.value,
			input2AllowExtrapolation, false, input2SearchClosestPoint, input2NaNWhenExtrapolating);
		if (log.isDebugEnabled())
			log.debug("Lower row " + lowerRow + " has value " + value1 + " next row has value " + value2);
		// For a row position of 1.5 the lower row is 1 and the fraction 0.5, so the output is
		// value1 + 0.5 * (value2 - value1).
		double derivative = valueInput1Index - lowerRow * 1.0f;
		output.value = (float) (value1 + derivative * (value2 - value1));
		if (log.isDebugEnabled())
			log.debug("value lower row is " + value1 + " derivative line is " + derivative + " output is " + output.value);
	}

	/**
	 * Counts the consecutive rows from iStartIndex that share that row's input1, which is the
	 * length of the group starting there; an empty table gives 0. For input1 values {1, 1, 2, 2,
	 * 2} and start 2 the result is 3.
	 */
	private final static int countLength(final int iStartIndex, TwoDimensionalLookupTableComplexType coefficientSet) {
		if (coefficientSet.getLookupTableRowCount() == 0)
			return 0;
		float firstValue = coefficientSet.getLookupTableRow(iStartIndex).getInput1();
		for (int i = iStartIndex; i < coefficientSet.getLookupTableRowCount(); i++) {
			if (firstValue != coefficientSet.getLookupTableRow(i).getInput1())
				return i - iStartIndex;
		}
		return coefficientSet.getLookupTableRowCount() - iStartIndex;
	}
	/**
	 * Same count over a plain array of input1 values, used for time series tables; iStartIndex
	 * must lie within the array.
	 */
	private final static int countLength(final int iStartIndex, final float[] input) {
		float firstValue = input[iStartIndex];
		for (int i = iStartIndex; i < input.length; i++) {
			if (firstValue != input[i])
				return i - iStartIndex;
		}
		return input.length - iStartIndex;
	}
	/**
	 * Counts runs of equal consecutive input1 values, so a value that returns after a different
	 * one starts a new group: {1, 1, 2, 1} counts 3.
	 */
	private final static int countInput1(TwoDimensionalLookupTableComplexType coefficientSet) {
		if (coefficientSet.getLookupTableRowCount() == 0)
			return 0;
		int nofInput1 = 1;
		float prevInput = coefficientSet.getLookupTableRow(0).getInput1();
		for (int i = 1; i < coefficientSet.getLookupTableRowCount(); i++) {
			if (prevInput != coefficientSet.getLookupTableRow(i).getInput1()) {
				nofInput1++;
				prevInput = coefficientSet.getLookupTableRow(i).getInput1();
			}
		}
		return nofInput1;
	}

	@Override
	public void setCoefficientSet(CoefficientSetBaseComplexType complexType) throws Exception {
		TwoDimensionalLookupCoefficientSetComplexType importCoefficientSet = (TwoDimensionalLookupCoefficientSetComplexType) complexType;
		TwoDimensionalLookupTableComplexType coefficientSet = importCoefficientSet.getLookupTable();
		// input1 is driven by the extrapolation and interpolation types, and input2 by their
		// Input2 counterparts.
		String input1Interpol = importCoefficientSet.getExtrapolationType().toString();
		String outputInterpol = importCoefficientSet.getInterpolationType().toString();
		String input2Interpol = importCoefficientSet.getInput2ExtrapolationType().toString();
		String xInterpol = importCoefficientSet.getInput2InterpolationType().toString();
		input1SearchClosestPoint = outputInterpol.equals(CLASS);
		input2SearchClosestPoint = xInterpol.equals(CLASS);
		input1AllowExtrapolation = input1Interpol.equals(EXTRAPOLATE);
		input2AllowExtrapolation = input2Interpol.equals(EXTRAPOLATE);
		input1NaNWhenExtrapolating = input1Interpol.equals(NONE);
		input2NaNWhenExtrapolating = input2Interpol.equals(NONE);
		// All arrays are sized before the empty check; with no rows they have length 0 and only
		// the PI ids are read.
		int nofInput1 = countInput1(coefficientSet);
		input1Index = TransformationModuleUtils.createIndexArray(nofInput1);
		// new table with all unique x values
		input1Table = new float[nofInput1];
		int length = countLength(0, coefficientSet);
		float[] input2Table_ = new float[length];
		float[] outputTable_ = new float[length];
		input2Table = new float[nofInput1][];
		outputTable = new float[nofInput1][];
		int rowNofInput2 = 0;
		int columnNofInput1 = 0;
		if (coefficientSet.getLookupTableRowCount() == 0){
			getLookupIds(coefficientSet);
			return;
		}
		
		float prevInput1 = coefficientSet.getLookupTableRow(0).getInput1();
		input1Table[0] = prevInput1;
		// Rows matching the current input1 are appended to the buffers. A new input1 value stores
		// the finished buffers in slot columnNofInput1 and allocates buffers sized to the new
		// group. It puts the row first in them, which is why rowNofInput2 restarts at 1. Rows
		// (1,a),(1,b),(2,c),(2,d),(2,e) give input1Table {1, 2} and curves {a, b} and {c, d, e}.
		for (int i = 0; i < coefficientSet.getLookupTableRowCount(); i++) {
			TwoDimensionalLookupTableRowComplexType lookupTableRowComplexType = coefficientSet.getLookupTableRow(i);
			if (prevInput1 == lookupTableRowComplexType.getInput1()) {
				input2Table_[rowNofInput2] = lookupTableRowComplexType.getInput2();
				outputTable_[rowNofInput2] = lookupTableRowComplexType.getOutput();
				rowNofInput2++;
			} else {
				rowNofInput2 = 1;
				prevInput1 = lookupTableRowComplexType.getInput1();
				int lengthNew = countLength(i, coefficientSet);
				LookupUtils.isAscendingOrDescending(input2Table_); // test if monotone
				input2Table[columnNofInput1] = input2Table_;
				outputTable[columnNofInput1] = outputTable_;
				input2Table_ = new float[lengthNew];
				outputTable_ = new float[lengthNew];
				input2Table_[0] = lookupTableRowComplexType.getInput2();
				outputTable_[0] = lookupTableRowComplexType.getOutput();
				columnNofInput1++;
				input1Table[columnNofInput1] = lookupTableRowComplexType.getInput1();
			}
		}
		// A group is stored only when the next one begins, so the last group is stored here after
		// the loop.
		input2Table[columnNofInput1] = input2Table_; // last table
		outputTable[columnNofInput1] = outputTable_;
		LookupUtils.isAscendingOrDescending(input2Table_); // test if monotone
		LookupUtils.isAscendingOrDescending(input1Table); // test if monotone
	}
	
	/**
	 * Copies the PI table ids used to fetch the lookup series and marks the table as one that
	 * setLookupTables must supply.
	 */
	private void getLookupIds(TwoDimensionalLookupTableComplexType coefficientSet) {
		TwoDimensionalLookupPiTableComplexType piTable = coefficientSet.getPiTable();
		
		lookupLocationId = piTable.getLocationId();
		lookupInputParameterId1 = piTable.getInputParameterId1();
		lookupInputParameterId2 = piTable.getInputParameterId2();
		lookupOutputParameterId = piTable.getOutputParameterId();
		lookupQualifierId = piTable.getQualifierId();
		consumeLookupTable = true;
	}
	
	@Override public boolean isConsumeLookupTable() {
		return consumeLookupTable;
	}
	
	@Override public void setLookupTables(TimeSeriesArray[] lookupTables) throws Exception {
		// The first series gives input1 on its domain axis and input2 as its values; the second
		// gives the outputs, matched to the first by position. These locals shadow the fields of
		// the same names, which are reached through this.
		TimeSeriesArray input1Table = lookupTables[0];
		if (input1Table.isEmpty())
			throw new Exception("No lookup table found for location " + lookupLocationId + ", lookupInputParameterId1 "
				+ lookupInputParameterId1 + ", lookupInputParameterId2 " + lookupInputParameterId2);
		
		ScalarMap input1TableScalarMap = input1Table.getScalarMap(0);
		Floats input1LookupArray = input1TableScalarMap.getDomainAxis(0);
		Floats input2LookupArray = input1TableScalarMap.getValues();
		
		TimeSeriesArray outputTable = lookupTables[1];
		if (outputTable.isEmpty())
			throw new Exception("No lookup table found for location " + lookupLocationId + ", lookupInputParameterId1 "
				+ lookupInputParameterId1 + ", lookupOutputParameterId " + lookupOutputParameterId);
		
		Floats outputLookupArray = outputTable.getScalarMap(0).getValues();
		
		int size = input1LookupArray.size();
		float[] input1Values = new float[size];
		float[] input2Values = new float[size];
		float[] outputValues = new float[size];
		
		// Store input lookup tables
		decompressFloatValues(input1LookupArray, input2LookupArray, outputLookupArray, size, input2Values, input1Values, outputValues);
		
		// Create table with all unique input1 values
		getInputTable1(input1LookupArray, size);
		// The number of groups comes from getInputTable1, and all per-group arrays are sized to
		// it.
		input1Index = TransformationModuleUtils.createIndexArray(this.input1Table.length);
		this.input2Table = new float[this.input1Table.length][];
		this.outputTable = new float[this.input1Table.length][];
		int nofInput2 = countLength(0, input1Values);
		float[] input2Table_ = new float[nofInput2];
		float[] outputTable_ = new float[nofInput2];
		int rowNofInput2 = 0;
		int columnNofInput1 = 0;
		// The grouping walk below mirrors the one in setCoefficientSet, over the series values
		// instead of configuration rows.
		float currentInput1 = input1LookupArray.getValue(0);
		// Fill 2D arrays
		for (int i = 0; i < size; i++) {
			float currentInput = input1LookupArray.getValue(i);
			if (currentInput == currentInput1) {
				input2Table_[rowNofInput2] = input2Values[i];
				outputTable_[rowNofInput2] = outputValues[i];
				rowNofInput2++;
			} else {
				rowNofInput2 = 1;
				currentInput1 = currentInput;
				int lengthNew = countLength(i, input1Values);
				LookupUtils.isAscendingOrDescending(input2Table_); // test if monotone
				this.input2Table[columnNofInput1] = input2Table_;
				this.outputTable[columnNofInput1] = outputTable_;
				input2Table_ = new float[lengthNew];
				outputTable_ = new float[lengthNew];
				input2Table_[0] = input2Values[i];
				outputTable_[0] = outputValues[i];
				columnNofInput1++;
				this.input1Table[columnNofInput1] = input1Values[i];
			}
		}
		this.input2Table[columnNofInput1] = input2Table_; // last table
		this.outputTable[columnNofInput1] = outputTable_;
	}

	/**
	 * Keeps the first value of each run of equal input1 values and trims the array to their count.
	 * Starting from NaN makes the first value count, since NaN compares unequal to every value.
	 */
	private void getInputTable1(Floats input1LookupArray, int size) {
		float[] input1LookupArrayUnique = new float[size];
		float previousInput1 = Float.NaN;
		int index = 0;
		for (int i = 0; i < size; i++) {
			float currentInput1 = input1LookupArray.getValue(i);
			if (currentInput1 != previousInput1) {
				input1LookupArrayUnique[index++] = currentInput1;
				previousInput1 = currentInput1;
			}
		}
		this.input1Table = FloatArrayUtils.resize(input1LookupArrayUnique, index);
	}

	/**
	 * Switches off instant compression on all three arrays, then copies their values by position
	 * into the given float arrays; each must hold at least size values.
	 */
	private static void decompressFloatValues(Floats input1LookupArray, Floats input2LookupArray, Floats outputLookupArray,
		int size, float[] input2Values, float[] input1Values, float[] outputValues) {
		input1LookupArray.setInstantCompressionEnabled(false);
		input2LookupArray.setInstantCompressionEnabled(false);
		outputLookupArray.setInstantCompressionEnabled(false);
		for (int i = 0; i < size; i++) {
			input1Values[i] = (float) input1LookupArray.getValue(i);
			outputValues[i] = (float) outputLookupArray.getValue(i);
			input2Values[i] = (float) input2LookupArray.getValue(i);
		}
	}

	@Override public String getLookupLocationId() {
		return lookupLocationId;
	}

	@Override public String getLookupInputParameterId1() {
		return lookupInputParameterId1;
	}

	@Override public String getLookupInputParameterId2() {
		return lookupInputParameterId2;
	}

	@Override public String getLookupOutputParameterId() {
		return lookupOutputParameterId;
	}

	@Override public String getLookupQualifierId() {
		return lookupQualifierId;
	}
}
