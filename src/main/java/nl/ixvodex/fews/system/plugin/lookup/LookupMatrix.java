/*
 * Stores lookup values in a flat Object array, indexed row by row, for a one-column vector or a
 * rows-by-cols table. The public setters take zero-based row and column numbers and convert the
 * text to a Float, a Double or a plain string via the static getValue. The public getters take
 * one-based numbers. For example, setValue(0, "2.5") and getValue(1) address the same cell.
 */
package nl.ixvodex.fews.system.plugin.lookup;

public class LookupMatrix
{
	private Object[] array;
	private int initialCapacity;
	/**
	 * A vector built with one int argument keeps cols at 1, so its rows equal its capacity.
	 */
	private int rows = 1;
	private int cols = 1;

	public LookupMatrix(int initialCapacity)
	{
		this.initialCapacity = initialCapacity;
		this.rows = this.initialCapacity;
		array = new Object[this.initialCapacity];
	}

	public LookupMatrix(float[] values)
	{
		this(values.length);

		for (int i = 0; i < rows; i++)
			setValue(i, values[i]);
	}

	public LookupMatrix(int nRows, int nCols)
	{
		this(nRows * nCols);

		cols = nCols;
		rows = nRows;
	}

	public Object getValue(int row)
	{
		return getValue(row, 1);
	}

	public Object getValue(int row, int col)
	{
		return getValue(row, col, 1);
	}

	private Object getValue(int row, int col, int matrix)
	{
		  // Row-major, one-based: in a 3x2 table, getValue(2, 1) gives 1 + 1*2 = 3, which is
		  // array[2].
		  int index = col + (row - 1) * cols + (matrix - 1) * (cols * rows);

		// An index past the end yields null rather than an exception; an index of zero or below
		// still throws.
		if (index <= array.length)
			return array[index - 1];
		else
			return null;
	}

	private void setValue(int row, Object value)
	{
		setValue(row, 1, 1, value);
	}

	private void setValue(int row, int col, Object value)
	{
		setValue(row, col, 1, value);
	}

	private void setValue(int row, int col, int matrix, Object value)
	{
	  	int index = col + (row - 1) * cols + (matrix - 1) * (cols * rows);

		array[index - 1] = value;
	}

	public int getRows()
	{
		return rows;
	}

	public int getCols()
	{
		return cols;
	}

	public int getCapacity()
	{
		return initialCapacity;
	}

	public void setValue(int row, float value)
	{
		// The float is turned into text and parsed back as a Float (type 8), so float and string
		// input take the same path.
		setValue(row, 0, Float.toString(value), 8);
	}

	public void setValue(int row, String value)
	{
		setValue(row, 0, value, 8);
	}

	public void setValue(int row, String value, int valueType)
	{
		setValue(row, 0, value, valueType);
	}

	public void setValue(int row, int col, String value, int valueType)
	{
		// This is where zero-based caller indices become the one-based indices used by the private
		// setter.
		setValue(row + 1, col + 1, getValue(value, valueType));
	}

	// valueType 8 yields a Float, 1 a Double, anything else the raw string
	public static Object getValue(String value, int valueType)
	{
		// The missing marker is matched regardless of case. With a type other than 8 or 1 it falls
		// through and is stored as the raw string. Non-numeric text with type 8 or 1 throws
		// NumberFormatException.
		if (value.equalsIgnoreCase(LookupUtils.MISSING))
		{
			if (valueType == 8)
			{
				return new Float(LookupUtils.MISSINGVALUE);
			}
			else if (valueType == 1)
			{
				return new Double(LookupUtils.MISSINGVALUE);
			}
		}

		if (valueType == 8)
		{
			return new Float(value);
		}
		else if (valueType == 1)
		{
			return new Double(value);
		}
		else
			return value;
	}
}
