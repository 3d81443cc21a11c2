/*
 * Reads the forecast start time, back and forecast hour counts and the output state file name from
 * an INI file written for a Midlands run, using the key names that MidlandsDataWriter writes.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.io.IniFile;

public class MidlandsDataReader
{
	private IniFile iniFile;

	public MidlandsDataReader(File file) throws MidlandsException
	{
		if(file == null)
			throw new NullPointerException("argument 'aFile'");

		iniFile = new IniFile(file);
	}

	public MidlandsDataReader(String path) throws MidlandsException
	{
		this(new File(path));
	}

	public long readTime_0()
	{
		String time0 = iniFile.getString("Forecast", "time_0", "0");
		// An absent key gives 0 from the "0" default, while non-numeric text throws
		// NumberFormatException.
		return Long.parseLong(time0);
	}

	public int readBackHours()
	{
		return iniFile.getInt("Forecast", "backhours", 0);
	}

	public int readForecastHours()
	{
		return iniFile.getInt("Forecast", "forchours", 0);
	}

	public File readOutputStateFile()
	{
		return new File(iniFile.getString("State", "outname"));
	}
}
