/*
 * Writes column arrays back as row-major floats, the reverse of BinaryFloatColumnsInput.
 */
package nl.ixvodex.fews.adapter.hbv;

import java.io.DataOutput;
import java.io.IOException;

public class BinaryFloatColumnsOutput
{
	private DataOutput dataOutput;

	public BinaryFloatColumnsOutput(DataOutput out)
	{
		this.dataOutput = out;
	}

	public void write(float[][] theColumnArrays) throws IOException
	{
		// The row count comes from the first column, so an empty outer array throws here.
		for (int i = 0; i < theColumnArrays[0].length; i++)
			writeRow(theColumnArrays, i);
	}

	private void writeRow(float[][] theColumnArrays, int rowIndex) throws IOException
	{
		for (int i = 0; i < theColumnArrays.length; i++)
			dataOutput.writeFloat(theColumnArrays[i][rowIndex]);
	}
}
