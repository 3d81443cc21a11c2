/*
 * Holds a lookup table read from an overtopping input file and answers interpolated lookups on it.
 * Each column is kept as a typed array (float, String or int, chosen by data type code) in values.
 * Cells are written through setValue at row maxRows, a row is closed with incrementRowCount, and
 * once all rows are in, resize trims every column to maxRows. A lookup first finds bracketing row
 * groups per lookup column with the getIndexes methods, then collapses pairs of rows by linear
 * interpolation, from the last lookup column back to the first. Results are stored as calculated
 * values read back by id, or returned directly by the two-value lookup that also interpolates
 * across numeric column headers.
 */
package nl.ixvodex.overtopping;

import java.lang.reflect.Array;
import java.util.ArrayList;

import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

public class OvertoppingModuleLookupTable {

	private String variableId;
	/**
	 * One typed array per column, in the same order as parameterIds.
	 */
	private ArrayList values;
	/**
	 * Count of rows closed so far, which is also the row that the public setValue writes to.
	 */
	private int maxRows;
	private String[] parameterIds;
	private int[] dataTypes;
	/**
	 * Per column, true when that column's values rise from row to row.
	 */
	private boolean[] ordering;
	private String[] coefficientIds;
	private float[] coefficientValues;
	private String[] calculatedVariableIds;
	/**
	 * Parallel to calculatedVariableIds; both start empty and grow by one for each new id.
	 */
	private float[] calculatedVariableValues;
	private LogMessage logMessage;
	/**
	 * In the two-value lookup, the headers of the columns after the lookup column are parsed as
	 * floats and used as the second interpolation axis.
	 */
	private String[] columnHeaders;
	private String outputVariableId;

	/**
	 * Copies ids, types, ordering, headers and coefficients from the file description, then gives
	 * each column a one-element typed array and zero rows; cells are added later through setValue.
	 */
	public OvertoppingModuleLookupTable(OvertoppingModuleConfiguration.OvertoppingModuleFile inputFile,
			LogMessage logMessage) {
		variableId = inputFile.getId();
		parameterIds = inputFile.getVariableIds();
		String[] coefficientIds = inputFile.getCoefficientIds();
		float[] coefficientValues = inputFile.getCoefficientValues();
		ordering = inputFile.getDataOrdering();
		dataTypes = inputFile.getDataTypes();
		columnHeaders = inputFile.getColumnHeaders();
		this.logMessage = logMessage;
		this.coefficientIds = coefficientIds;
		this.coefficientValues = coefficientValues;
		this.outputVariableId = inputFile.getOutputVariableId();
		int maxColumns = parameterIds.length;
		values = initializeValueArrayList(maxColumns, dataTypes);
		maxRows = 0;
		calculatedVariableIds = new String[] {};
		calculatedVariableValues = new float[] {};

	}

	/**
	 * Creates one single-element array per column, typed by its code. A code other than 8, 0 or 3
	 * adds no entry, so later columns would move down one place in the list.
	 */
	private ArrayList initializeValueArrayList(int maxColumns, int[] valueTypes) {
		ArrayList values = new ArrayList(maxColumns);
		// data type codes: 8 = float, 0 = string, 3 = int
		for (int iCol = 0; iCol < maxColumns; iCol++) {
			if (valueTypes[iCol] == 8) {
				float[] floats = new float[1];
				values.add(floats);
			} else if (valueTypes[iCol] == 0) {
				String[] strings = new String[1];
				values.add(strings);
			} else if (valueTypes[iCol] == 3) {
				int[] ints = new int[1];
				values.add(ints);
			}
		}
		return values;
	}

	public String getVariableId() {
		return variableId;
	}

	public String[] getParameterIds() {
		return parameterIds;
	}

	public String getOutputVariableId() {
		return outputVariableId;
	}

	/**
	 * Column indexes above the column count answer true (ascending).
	 */
	public boolean isAscending(int colIndex) {
		if (colIndex > parameterIds.length) {
			return true;
		}
		return ordering[colIndex];
	}

	/**
	 * Must be called after a row's cells are set, because setValue always writes to row maxRows.
	 */
	public void incrementRowCount() {
		maxRows++;
	}

	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * Trims each column to exactly maxRows entries, dropping any capacity that ensureCapacity left
	 * beyond the last closed row.
	 */
	public void resize() {
		for (int iCol = 0; iCol < parameterIds.length; iCol++) {
			values.set(iCol, resize(values.get(iCol), maxRows));
		}
	}

	/**
	 * Returns the stored column array itself; a non-String column logs an error and returns null.
	 */
	public String[] getStringValues(int colIndex) {
		if (colIndex > parameterIds.length) {
			return null;
		}
		if (values.get(colIndex) instanceof String[]) {
			return (String[]) values.get(colIndex);
		} else {
			logMessage.setErrorMessage("No String Values returned for the Datatype in column " + colIndex
					+ " is not of type String!");
		}
		return null;
	}

	/**
	 * Float columns are returned as stored, and int columns are converted through
	 * ArrayConversionUtils; a String column logs an error and gives null.
	 */
	public float[] getFloatValues(int colIndex) {
		if (colIndex > parameterIds.length) {
			return null;
		}
		if (values.get(colIndex) instanceof float[]) {
			return (float[]) values.get(colIndex);
		} else if (values.get(colIndex) instanceof int[]) {
			return ArrayConversionUtils.toFloatArray((int[]) values.get(colIndex));
		} else {
			logMessage.setErrorMessage("No Float Values returned for the Datatype in column " + colIndex
					+ " is not of type Float!");
		}
		return null;
	}

	/**
	 * Mirror of getFloatValues: int columns are returned as stored, and float columns are
	 * converted to ints.
	 */
	public int[] getIntValues(int colIndex) {
		if (colIndex > parameterIds.length) {
			return null;
		}
		if (values.get(colIndex) instanceof int[]) {
			return (int[]) values.get(colIndex);
		} else if (values.get(colIndex) instanceof float[]) {
			return ArrayConversionUtils.toIntArray((float[]) values.get(colIndex));
		} else {
			logMessage.setErrorMessage("No Integer Values returned for the Datatype in column " + colIndex
					+ " is not of type Integer!");
		}
		return null;
	}

	/**
	 * Builds one row as floats across all columns. String columns log an error and keep Java's
	 * default 0 in their slot.
	 */
	public float[] getFloatValueperRow(int rowIndex) {
		if (rowIndex > maxRows) {
			return null;
		}
		float[] floats = new float[parameterIds.length];
		for (int iCol = 0; iCol < parameterIds.length; iCol++) {

			if (dataTypes[iCol] == 8) {
				floats[iCol] = getFloatValue(rowIndex, iCol);
			} else if (dataTypes[iCol] == 3) {
				floats[iCol] = getIntValue(rowIndex, iCol);
			} else if (dataTypes[iCol] == 0) {
				logMessage.setErrorMessage("The Datatype for the value in column " + iCol + " is not of type String");
			}
		}
		return floats;
	}

	/**
	 * Out-of-range positions and non-float columns give NaN, so a caller gets a value that poisons
	 * any arithmetic instead of an exception.
	 */
	private float getFloatValue(int rowIndex, int colIndex) {
		if (colIndex > parameterIds.length) {
			return Float.NaN;
		}
		if (rowIndex > maxRows) {
			return Float.NaN;
		}
		if (values.get(colIndex) instanceof float[]) {
			return ((float[]) values.get(colIndex))[rowIndex];
		} else {
			logMessage.setErrorMessage("No Float Value returned for the Datatype in column " + colIndex
					+ " is not of type Float!");
			return Float.NaN;
		}
	}

	/**
	 * Integer.MIN_VALUE serves as the "no value" result here, since int has no NaN.
	 */
	private int getIntValue(int rowIndex, int colIndex) {
		if (colIndex > parameterIds.length) {
			return Integer.MIN_VALUE;
		}
		if (rowIndex > maxRows) {
			return Integer.MIN_VALUE;
		}
		if (values.get(colIndex) instanceof int[]) {
			return ((int[]) values.get(colIndex))[rowIndex];
		} else {
			logMessage.setErrorMessage("No Integer value returned for the Datatype in column " + colIndex
					+ " is not of type Integer!");
			return Integer.MIN_VALUE;
		}
	}

	public int getColumnIndex(String parameterId) {
		if (parameterIds.length < 0) {
			return -1;
		}
		return ObjectArrayUtils.indexOf(parameterIds, parameterId);
	}

	/**
	 * Grows the column so that index rowIndex exists and stores the text parsed to the column's
	 * type. The grown array is put back into the list because ensureCapacity may return a
	 * different array.
	 */
	private void setValue(ArrayList values, int maxValues, int colIndex, int rowIndex, String string) {
		if (colIndex > maxValues) {
			return;
		}
		if (values.get(colIndex) instanceof String[]) {
			String[] strings = (String[]) values.get(colIndex);
			strings = (String[]) ObjectArrayUtils.ensureCapacity(strings, (rowIndex + 1));
			strings[rowIndex] = string;
			values.set(colIndex, strings);
		} else if (values.get(colIndex) instanceof float[]) {
			float[] floats = (float[]) values.get(colIndex);
			floats = FloatArrayUtils.ensureCapacity(floats, (rowIndex + 1));
			floats[rowIndex] = TextUtils.parseFloat(string);
			values.set(colIndex, floats);
		} else if (values.get(colIndex) instanceof int[]) {
			int[] ints = (int[]) values.get(colIndex);
			ints = IntArrayUtils.ensureCapacity(ints, (rowIndex + 1));
			try {
				// Whole-number text is parsed exactly; text such as "2.0" or "2.7" fails here and
				// falls back to a float parse cast to int, so "2.7" would be stored as 2.
				ints[rowIndex] = Integer.parseInt(string);
			} catch (Exception e) {
				ints[rowIndex] = (int) TextUtils.parseFloat(string);
			}
			values.set(colIndex, ints);
		}
	}

	/**
	 * Writes into the row currently being built (index maxRows) of this table's own values.
	 */
	public void setValue(int colIndex, String string) {
		setValue(values, parameterIds.length, colIndex, maxRows, string);
	}

	/**
	 * Returns the value paired with the first matching id; an unknown id logs an error and gives
	 * NaN.
	 */
	public float getCoefficientValue(String coeefficientId) {
		String id;
		if (ObjectArrayUtils.contains(coefficientIds, coeefficientId)) {
			for (int iCoefficient = 0; iCoefficient < coefficientIds.length; iCoefficient++) {
				id = coefficientIds[iCoefficient];
				if (id.equals(coeefficientId)) {
					return coefficientValues[iCoefficient];
				}
			}
		}
		logMessage.setErrorMessage("No Coefficient Id " + coeefficientId + " found!");

		return Float.NaN;
	}

	public float getCalculatedValue(String calculatedVariableId) {
		String id;
		if (ObjectArrayUtils.contains(calculatedVariableIds, calculatedVariableId)) {
			for (int iVariable = 0; iVariable < calculatedVariableIds.length; iVariable++) {
				id = calculatedVariableIds[iVariable];
				if (id.equals(calculatedVariableId)) {
					return calculatedVariableValues[iVariable];
				}
			}
		}
		logMessage.setErrorMessage("No Variable Id " + calculatedVariableId + " found!");
		return Float.NaN;
	}

	/**
	 * An existing id is overwritten in place at every position that holds it; a new id is
	 * appended, growing both parallel arrays by one.
	 */
	public void setCalculatedValue(String calculatedVariableId, float value) {
		String id;
		if (ObjectArrayUtils.contains(calculatedVariableIds, calculatedVariableId)) {
			for (int iVariable = 0; iVariable < calculatedVariableIds.length; iVariable++) {
				id = calculatedVariableIds[iVariable];
				if (id.equals(calculatedVariableId)) {
					calculatedVariableValues[iVariable] = value;
				}
			}
		} else {
			int size = calculatedVariableIds.length;
			calculatedVariableIds = (String[]) ObjectArrayUtils.resize(calculatedVariableIds, size + 1);
			calculatedVariableIds[size] = calculatedVariableId;
			calculatedVariableValues = FloatArrayUtils.resize(calculatedVariableValues, size + 1);
			calculatedVariableValues[size] = value;
		}
	}

	/**
	 * Two-dimensional lookup: column 0 is interpolated at lookupRowValue into one row, then that
	 * row is interpolated across the later columns, whose headers give the numeric positions.
	 */
	public float getInterpolatedValues(float lookupRowValue, float lookUpColValue, boolean extrapolateUpperSide,
			boolean extrapolateLowerSide) {
		int[] lookUpValuesColIndexes = new int[1];
		lookUpValuesColIndexes[0] = 0;
		float[] lookUpValues = new float[1];
		lookUpValues[0] = lookupRowValue;
		ArrayList valueArrayList = getInterpolatedValues(lookUpValuesColIndexes, lookUpValues, extrapolateUpperSide,
				extrapolateLowerSide);
		int lastCol = IntArrayUtils.max(lookUpValuesColIndexes);
		// Start bounds: only headers strictly between -999 and 999 can be chosen as neighbours.
		float minColumnValue = -999;
		float maxColumnValue = 999;
		float lowerValue = Float.NaN;
		float upperValue = Float.NaN;
		float[] floats = getFloatValuesFromArrayList(valueArrayList, 0);
		// Finds the nearest header below lookUpColValue and the nearest at or above it. With
		// headers 1.0, 2.0 and 3.0 and a lookup of 2.5, lower is 2.0 and upper is 3.0, so factor
		// is 0.5 and the result lies halfway between those two cells.
		for (int iCol = lastCol + 1; iCol < parameterIds.length; iCol++) {
			String columnHeader = columnHeaders[iCol];
			float columnValue = TextUtils.parseFloat(columnHeader);
			// A header equal to the lookup value counts as the upper bound; a lookup of 2.0 gives
			// lower 1.0 and upper 2.0, so factor is 1 and the result is exactly the 2.0 cell.
			if (columnValue < lookUpColValue) {
				if (columnValue > minColumnValue) {
					minColumnValue = columnValue;
					lowerValue = floats[iCol];
				}
			} else if (columnValue >= lookUpColValue) {
				if (columnValue < maxColumnValue) {
					maxColumnValue = columnValue;
					upperValue = floats[iCol];
				}
			}
		}
		float denominator = maxColumnValue - minColumnValue;
		// Equal bounds would divide by zero, so the lower cell is returned.
		if (denominator == 0) {
			return lowerValue;
		}
		float factor = (lookUpColValue - minColumnValue) / (denominator);
		return getInterpolatedValue(lowerValue, upperValue, factor);
	}

	/**
	 * Single-column form: wraps one column index and one value into arrays and publishes the
	 * results as calculated values.
	 */
	public void getInterpolatedValues(int lookUpValuesColIndex, float lookUpValue, boolean extrapolateUpperSide,
			boolean extrapolateLowerSide) {
		int[] lookUpValuesColIndexes = new int[1];
		lookUpValuesColIndexes[0] = lookUpValuesColIndex;
		float[] lookUpValues = new float[1];
		lookUpValues[0] = lookUpValue;
		getInterpolatedValue(lookUpValuesColIndexes, lookUpValues, extrapolateUpperSide, extrapolateLowerSide);
	}

	/**
	 * Interpolates on the given lookup columns and stores each column after the highest lookup
	 * index under its parameter id through setCalculatedValue. Earlier columns are not stored, and
	 * String columns are stored as NaN.
	 */
	public void getInterpolatedValue(int[] lookUpValuesColIndexes, float[] lookUpValues, boolean extrapolateUpperSide,
			boolean extrapolateLowerSide) {
		ArrayList valueArrayList = getInterpolatedValues(lookUpValuesColIndexes, lookUpValues, extrapolateUpperSide,
				extrapolateLowerSide);
		int lastCol = IntArrayUtils.max(lookUpValuesColIndexes);
		String parameterId;
		float value;
		for (int iCol = lastCol + 1; iCol < parameterIds.length; iCol++) {
			parameterId = parameterIds[iCol];
			value = Float.NaN;
			if (dataTypes[iCol] == 8) {
				value = ((float[]) valueArrayList.get(0))[iCol];
			} else if (dataTypes[iCol] == 3) {
				value = ((float[]) valueArrayList.get(0))[iCol];
			}
			setCalculatedValue(parameterId, value);
		}
	}

	/**
	 * First narrows rows column by column to bracketing groups, turns each group's first row into
	 * a float row, then repeatedly merges neighbouring pairs for one lookup column at a time, last
	 * first, until at most one row is left.
	 */
	private ArrayList getInterpolatedValues(int[] lookUpValuesColIndexes, float[] lookUpValues,
			boolean extrapolateUpperSide, boolean extrapolateLowerSide) {
		int colIndex;
		float value;
		boolean order;
		int dataType;
		ArrayList indexArrayList = new ArrayList();
		// The first lookup column searches the whole table; each later one searches only within
		// every group found by the previous column, so rows must be sorted by the lookup columns
		// in this order.
		for (int i = 0; i < lookUpValuesColIndexes.length; i++) {
			colIndex = lookUpValuesColIndexes[i];
			value = lookUpValues[i];
			order = ordering[colIndex];
			dataType = dataTypes[colIndex];
			indexArrayList = getIndexes(colIndex, value, order, dataType, indexArrayList);
		}
		int iRow = 0;
		int iValues = lookUpValuesColIndexes.length - 1;
		float[] lowerValues;
		float[] upperValues;
		float interpolatedValue;
		float valueLower;
		float valueHigher;
		int index = 0;
		int maxValues = parameterIds.length;
		ArrayList valueArrayList = new ArrayList(0);
		// An empty group becomes a null entry, marking a missing side of a bracket.
		for (index = 0; index < indexArrayList.size(); index++) {
			int[] indexes = (int[]) indexArrayList.get(index);
			if (indexes != IntArrayUtils.EMPTY_ARRAY && indexes.length > 0)
				valueArrayList.add(getFloatValueperRow(indexes[0]));
			else
				valueArrayList.add(null);
		}
		ArrayList newIndexArrayList;
		// Each pass handles one lookup column and should about halve the list; it stops early once
		// one row or none remains.
		for (; iValues >= 0; iValues--) {
			if (valueArrayList.size() <= 1) {
				break;
			}
			newIndexArrayList = new ArrayList();
			index = 0;
			// Entries are read in pairs, lower then upper, which is why index is advanced inside
			// the body as well.
			for (index = 0; index < valueArrayList.size(); index++) {
				ArrayList interpolatedValues = initializeValueArrayList(maxValues, dataTypes);
				lowerValues = (float[]) valueArrayList.get(index++);
				upperValues = (float[]) valueArrayList.get(index);
				// With only one side present, that row is carried forward unchanged.
				if (lowerValues == null || upperValues == null) {
					newIndexArrayList.add(lowerValues == null ? upperValues : lowerValues);
					continue;
				}
				colIndex = lookUpValuesColIndexes[iValues];
				value = lookUpValues[iValues];
				String strValue;
				// The new row keeps the other lookup columns' values from the lower row and takes
				// the exact lookup value in the current column. Values pass through text, so an
				// int column holding 2.0 is stored back as 2 through the parse fallback.
				for (int iCol = 0; iCol < lookUpValuesColIndexes.length; iCol++) {
					if (iCol != iValues) {
						strValue = String.valueOf(lowerValues[lookUpValuesColIndexes[iCol]]);
					} else {
						strValue = String.valueOf(value);
					}
					setValue(interpolatedValues, maxValues, lookUpValuesColIndexes[iCol], iRow, strValue);
				}
				valueLower = lowerValues[colIndex];
				valueHigher = upperValues[colIndex];
				float denominator = valueHigher - valueLower;
				// Both rows share the same value in this column, so no factor exists; both rows
				// are kept and this pass does not shrink the list.
				if (denominator == 0) {
					newIndexArrayList.add(lowerValues);
					newIndexArrayList.add(upperValues);
				} else {
					float factor = (value - valueLower) / (denominator);
					// The factor uses the unclamped lookup value. For an ascending column of 1, 2
					// and 3 and a lookup of 5, the bracket is rows 2 and 3, giving a factor of 3;
					// it is cut to 1 unless extrapolateUpperSide is true.
					if (extrapolateLowerSide != true && factor < 0) {
						factor = 0;
					}
					if (extrapolateUpperSide != true && factor > 1) {
						factor = 1;
					}
					// Only non-lookup columns are interpolated; int columns have the fraction
					// dropped when the text is parsed back.
					for (int iCol = 0; iCol < parameterIds.length; iCol++) {
						if (IntArrayUtils.contains(lookUpValuesColIndexes, iCol)) {
							continue;
						} else {
							valueLower = lowerValues[iCol];
							valueHigher = upperValues[iCol];
							interpolatedValue = getInterpolatedValue(valueLower, valueHigher, factor);
							setValue(interpolatedValues, maxValues, iCol, iRow, String.valueOf(interpolatedValue));
						}
					}
					// The fresh table holds a single row (iRow is 0), so that row is flattened
					// back into a float array.
					float[] floats = getFloatValuesFromArrayListofValues(interpolatedValues);
					newIndexArrayList.add(floats);
				}
			}
			valueArrayList = newIndexArrayList;
		}

		return valueArrayList;
	}

	/**
	 * Reads element 0 of each typed column; String columns stay 0.
	 */
	private float[] getFloatValuesFromArrayListofValues(ArrayList arrayListValues) {
		float[] floats = new float[parameterIds.length];
		for (int iCol = 0; iCol < parameterIds.length; iCol++) {
			if (dataTypes[iCol] == 8) {
				floats[iCol] = ((float[]) arrayListValues.get(iCol))[0];
			} else if (dataTypes[iCol] == 3) {
				floats[iCol] = ((int[]) arrayListValues.get(iCol))[0];
			} else if (dataTypes[iCol] == 0) {
			}
		}
		return floats;
	}

	/**
	 * Copies the float row at the given list position for the numeric columns; String columns stay
	 * 0.
	 */
	private float[] getFloatValuesFromArrayList(ArrayList arrayListValues, int index) {
		float[] floats = new float[parameterIds.length];
		for (int iCol = 0; iCol < parameterIds.length; iCol++) {
			if (dataTypes[iCol] == 8) {
				floats[iCol] = ((float[]) arrayListValues.get(index))[iCol];
			} else if (dataTypes[iCol] == 3) {
				floats[iCol] = ((float[]) arrayListValues.get(index))[iCol];
			} else if (dataTypes[iCol] == 0) {
			}
		}
		return floats;
	}

	/**
	 * Linear blend: a factor of 0 gives firstValue and 1 gives secondValue; for 10, 20 and 0.25
	 * the result is 12.5.
	 */
	private float getInterpolatedValue(float firstValue, float secondValue, float factor) {
		return firstValue + factor * (secondValue - firstValue);
	}

	/**
	 * Applies one lookup column to every non-empty group from the previous step and joins all the
	 * returned groups in order; an empty list means the whole column is searched.
	 */
	private ArrayList getIndexes(int colIndex, float value, boolean isAscending, int dataType, ArrayList arrayList) {
		if (colIndex > parameterIds.length) {
			return null;
		}
		ArrayList newArrayList = new ArrayList();
		int[] inputIndexes = null;
		if (arrayList.size() <= 0) {
			inputIndexes = null;
			newArrayList.addAll(getIndexes(colIndex, value, isAscending, dataType, inputIndexes));
		} else {
			int i = 0;
			for (i = 0; i < arrayList.size(); i++) {
				inputIndexes = (int[]) arrayList.get(i);
				if (inputIndexes != IntArrayUtils.EMPTY_ARRAY)
					newArrayList.addAll(getIndexes(colIndex, value, isAscending, dataType, inputIndexes));
			}
		}
		return newArrayList;
	}

	/**
	 * Code 3 reads the column as int[]; any other code reads it as float[].
	 */
	private ArrayList getIndexes(int colIndex, float value, boolean isAscending, int dataType, int[] inputIndexes) {
		if (colIndex > parameterIds.length) {
			return null;
		}

		if (dataType == 3) {
			int[] ints = (int[]) values.get(colIndex);
			return getIndexes((int) value, isAscending, ints, inputIndexes);
		} else {
			float[] floats = (float[]) values.get(colIndex);
			return getIndexes(value, isAscending, floats, inputIndexes);
		}
	}

	/**
	 * Int columns are matched exactly: the value is clamped to the searched range, and the result
	 * is an empty lower group followed by all rows equal to it.
	 */
	private ArrayList getIndexes(int value, boolean isAscending, int[] ints, int[] inputIndexes) {
		int aInt;
		int[] upperIndexes = new int[ints.length];
		int upperIndex = 0;
		int startIndex = 0;
		int endIndex = ints.length - 1;
		// A group is searched from its first to its last index, which assumes group members are
		// contiguous.
		if (inputIndexes != null) {
			startIndex = inputIndexes[0];
			endIndex = inputIndexes[inputIndexes.length - 1];
		}
		if (isAscending == true) {
			if (value < ints[startIndex]) {
				value = ints[startIndex];
			}
			if (value > ints[endIndex]) {
				value = ints[endIndex];
			}
		} else {
			if (value > ints[startIndex]) {
				value = ints[startIndex];
			}
			if (value < ints[endIndex]) {
				value = ints[endIndex];
			}

		}
		int i;
		for (i = startIndex; i <= endIndex; i++) {
			aInt = ints[i];
			if (Float.compare(aInt, value) == 0) {
				upperIndexes[upperIndex] = i;
				upperIndex++;
			}
		}
		ArrayList arrayList = new ArrayList(1);
		arrayList.add(IntArrayUtils.EMPTY_ARRAY);
		arrayList.add(IntArrayUtils.resize(upperIndexes, upperIndex));
		return arrayList;
	}

	/**
	 * Returns two groups: the rows holding the nearest value below the lookup, then the rows
	 * holding the nearest value at or above it. Duplicates are all collected, so a group spans
	 * every row sharing that value.
	 */
	private ArrayList getIndexes(float value, boolean isAscending, float[] floats, int[] inputIndexes) {
		int compareValueLower = -1;
		int compareValueUpper = 1;
		float aFloat;
		int[] upperIndexes = new int[floats.length];
		int[] lowerIndexes = new int[floats.length];
		int upperIndex = 0;
		int lowerIndex = 0;
		float maxValue = Float.NaN;
		float minValue = Float.NaN;
		int startIndex = 0;
		int endIndex = floats.length - 1;
		if (inputIndexes != null && inputIndexes.length > 0) {
			startIndex = inputIndexes[0];
			endIndex = inputIndexes[inputIndexes.length - 1];
		}
		// The value is clamped to the first and last rows of the range, so a lookup beyond the
		// table matches the edge row as an upper bound.
		if (isAscending == true) {
			if (value < floats[startIndex]) {
				value = floats[startIndex];
			}
			if (value > floats[endIndex]) {
				value = floats[endIndex];
			}
		} else {
			if (value > floats[startIndex]) {
				value = floats[startIndex];
			}
			if (value < floats[endIndex]) {
				value = floats[endIndex];
			}
		}
		for (int i = startIndex; i <= endIndex; i++) {
			aFloat = floats[i];
			// Equal values always land in this branch, so an exact match is an upper bound and the
			// matching else-if test for equality is never reached.
			if (Float.compare(aFloat, value) == compareValueUpper || Float.compare(aFloat, value) == 0) {
				// Ascending columns stop at the first value larger than the first one found;
				// descending columns restart the group whenever a smaller qualifying value
				// appears.
				if (isAscending == true) {
					if (Float.isNaN(maxValue)) {
						maxValue = aFloat;
					}
					if (aFloat > maxValue) {
						break;
					}
				} else {
					if (Float.isNaN(maxValue)) {
						maxValue = aFloat;
					}
					if (aFloat < maxValue) {
						maxValue = aFloat;
						upperIndex = 0;
					}
				}
				upperIndexes[upperIndex] = i;
				upperIndex++;
			} else if (Float.compare(aFloat, value) == compareValueLower || Float.compare(aFloat, value) == 0) {
				if (isAscending == false) {
					if (Float.isNaN(minValue)) {
						minValue = aFloat;
					}
					if (aFloat < minValue) {
						break;
					}
				} else {
					if (Float.isNaN(minValue)) {
						minValue = aFloat;
					}
					if (aFloat > minValue) {
						minValue = aFloat;
						lowerIndex = 0;
					}
				}
				lowerIndexes[lowerIndex] = i;
				lowerIndex++;
			}
		}
		// A missing lower side is marked with EMPTY_ARRAY, which later becomes a null row during
		// pairing.
		ArrayList arrayList = new ArrayList(1);
		if (lowerIndex > 0) {
			arrayList.add(IntArrayUtils.resize(lowerIndexes, lowerIndex));
		} else {
			arrayList.add(IntArrayUtils.EMPTY_ARRAY);
		}
		arrayList.add(IntArrayUtils.resize(upperIndexes, upperIndex));
		return arrayList;
	}

	/**
	 * Returns the column's type code; indexes above the column count give 0.
	 */
	public int getDatatype(int colIndex) {

		if (colIndex > parameterIds.length) {
			return 0;
		}
		return dataTypes[colIndex];
	}

	/**
	 * Works on any array type through reflection: the same size returns the argument itself, and
	 * otherwise a new array of the same component type keeps the first min(old, new) elements.
	 */
	public static Object resize(Object array, int size) {
		int oldSize = Array.getLength(array);
		// Same size, do nothing
		if (oldSize == size)
			return array;
		// Create a new array of the requested size
		// with the same component type as the original
		Object res = Array.newInstance(array.getClass().getComponentType(), size);
		// Copy old elements
		int preservedSize = size < oldSize ? size : oldSize;
		if (preservedSize > 0)
			System.arraycopy(array, 0, res, 0, preservedSize);
		return res;
	}
}
