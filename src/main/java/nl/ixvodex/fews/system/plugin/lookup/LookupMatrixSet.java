/*
 * Holds a lookup table plus one or two axis vectors, the row and column variable ids, and the
 * interpolation and extrapolation settings. add creates the table; addLookUpRow and addLookUpCol
 * each create an axis and count one dimension. The float overloads reject NaN, box the input, pick
 * the axes present, pass everything to LookupUtils with the interpolation method, and cast the
 * result back to Float. That cast requires the table to hold Float values.
 */
package nl.ixvodex.fews.system.plugin.lookup;

public class LookupMatrixSet
{
	private String lookUpRowVariableId = "";
	private String lookUpColVariableId = "";
	private LookupMatrix lookUpMatrix = null;
	private LookupMatrix lookUpRow = null;
	private LookupMatrix lookUpCol = null;
	private String interpolationMethod = "";
	private String extrapolationMethod = "";
	/**
	 * Counts the axis vectors added; adding the same axis twice still raises it.
	 */
	private int dimension = 0;
	private String emptystr = "";

	public String getInterpolationMethod()
	{
		return interpolationMethod;
	}

	public void setInterpolationMethod(String interpolationMethod)
	{
		this.interpolationMethod = interpolationMethod;
	}

	public String getExtrapolationMethod()
	{
		return extrapolationMethod;
	}

	public void setExtrapolationMethod(String extrapolationMethod)
	{
		this.extrapolationMethod = extrapolationMethod;
	}

	public LookupMatrix add(int nRows, int nCols)
	{
		lookUpMatrix = new LookupMatrix(nRows, nCols);
		return lookUpMatrix;
	}

	public LookupMatrix addLookUpRow(int nCols, String lookUpRowVariable)
	{
		// Replaces any earlier row axis, and the new vector's length is the number of table
		// columns passed in.
		dimension = ++dimension;
		lookUpRowVariableId = lookUpRowVariable;
		lookUpRow = new LookupMatrix(nCols);
		return lookUpRow;
	}

	public LookupMatrix addLookUpCol(int nRows, String lookUpColVariable)
	{
		dimension = ++dimension;
		lookUpColVariableId = lookUpColVariable;
		lookUpCol = new LookupMatrix(nRows);
		return lookUpCol;
	}

	public String getLookUpRowVariableId()
	{
		return lookUpRowVariableId;
	}

	public String getLookUpColVariableId()
	{
		return lookUpColVariableId;
	}

	/**
	 * Returns an id only for a one-axis set: the column variable when no row variable was set,
	 * otherwise the row variable. With zero or two axes it returns the empty string.
	 */
	public String getLookUpVariableId()
	{
		String variable = emptystr;
		if (dimension == 1)
		{
			if (lookUpRowVariableId.compareToIgnoreCase(emptystr) == 0)
				return lookUpColVariableId;
			else
				return lookUpRowVariableId;
		}
		else
		{
			return variable;
		}
	}

	public LookupMatrix getLookUpMatrix()
	{
		return lookUpMatrix;
	}

	public LookupMatrix getLookUpRow()
	{
		return lookUpRow;
	}

	public LookupMatrix getLookUpCol()
	{
		return lookUpCol;
	}

	public float getLookUpValue(float value)
	{
		if (Float.isNaN(value))
			throw new IllegalArgumentException("parameter should be a valid value");

		return ((Float)getLookUpValue(new Float(value))).floatValue();
	}

	private Object getLookUpValue(Object value)
	{
		if (value == null)
			throw new IllegalArgumentException("parameter should be a valid value");

		LookupMatrix lookupValues = null;

		// The row axis takes precedence; if neither axis exists, null is handed to LookupUtils.
		if (lookUpRow != null)
			lookupValues = lookUpRow;
		else if (lookUpCol != null)
			lookupValues = lookUpCol;

		return LookupUtils.getLookUpValue(value, lookupValues, lookUpMatrix, interpolationMethod);
	}

	public float getLookUpValue(float valueRow, float valueCol)
	{
		if (Float.isNaN(valueRow) || Float.isNaN(valueCol))
			throw new IllegalArgumentException("parameter should be a valid value");

		return ((Float)(getLookUpValue(new Float(valueRow), new Float(valueCol)))).floatValue();
	}

	public Object getLookUpValue(Object valueRow, Object valueCol)
	{
		if (valueRow == null || valueCol == null)
			throw new IllegalArgumentException("parameter should be a valid value");

		LookupMatrix lookupColValues = null;
		LookupMatrix lookupRowValues = null;

		// Axes are passed only when both exist; otherwise both arguments go to LookupUtils as
		// null.
		if (lookUpRow != null && lookUpCol != null)
		{
			lookupColValues = lookUpCol;
			lookupRowValues = lookUpRow;
		}

		return LookupUtils.getLookUpValue(valueRow, lookupRowValues, valueCol,
				lookupColValues, lookUpMatrix, interpolationMethod);

	}

	private float getLookUpValue(float value, LookupMatrix lookUpValue)
	{
		return ((Float)getLookUpValue(new Float(value), lookUpValue)).floatValue();
	}

	private double getLookUpValue(double value, LookupMatrix lookUpValue)
	{
		return ((Double)getLookUpValue(new Double(value), lookUpValue)).doubleValue();
	}
}
