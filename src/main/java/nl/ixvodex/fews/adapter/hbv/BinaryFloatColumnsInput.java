/*
 * Reads a row-major stream of floats into arrays indexed [column][row], with each row holding
 * columnCount values.
 */
package nl.ixvodex.fews.adapter.hbv;

import java.io.DataInput;
import java.io.IOException;

public class BinaryFloatColumnsInput
{
	private final DataInput dataInput;
	private final int columnCount;

	public BinaryFloatColumnsInput(DataInput in, int aColumnCount)
	{
		dataInput = in;
		columnCount = aColumnCount;
	}

	/**
	 * Each readFloat takes four big-endian bytes. A stream that ends too early throws instead of
	 * returning a partial array.
	 */
	public float[][] read(int aRowCount) throws IOException
	{
		final float[][] res = new float[columnCount][aRowCount];

		for (int i = 0; i < aRowCount; i++)
			readRow(res, i);
		return res;
	}

	private void readRow(float[][] theColumnArrays, int rowIndex) throws IOException
	{
		for (int i = 0; i < theColumnArrays.length; i++)
			theColumnArrays[i][rowIndex] = dataInput.readFloat();
	}
}
