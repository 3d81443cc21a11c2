/*
 * Reads forecast settings back from the file that MidlandsDataWriter produces, looking up each
 * value by the section and key constants that class defines so both sides agree on names. Each
 * read method queries the IniFile opened once by the constructor.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.io.IniFile;

public class MidlandsDataReader {
    private IniFile iniFile;

    public MidlandsDataReader(File aFile) throws MidlandsException {
        if (aFile == null)
            throw new NullPointerException("argument 'aFile'");

        iniFile = new IniFile(aFile.getPath(), true);
    }

    public MidlandsDataReader(String aFilePath) throws MidlandsException {
        this(new File(aFilePath));
    }


    public long readTime_0() {
        // The value is stored as text and parsed here; the default "0" yields 0, and any
        // non-numeric text makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(iniFile.getString(MidlandsDataWriter.FORECAST, MidlandsDataWriter.TIME_0, "0"));
    }

    public int readBackTimesteps() {
        return iniFile.getInt(MidlandsDataWriter.FORECAST, MidlandsDataWriter.BACKSTEPS, 0);
    }

    public int readForecastTimesteps() {
        return iniFile.getInt(MidlandsDataWriter.FORECAST, MidlandsDataWriter.FORSTEPS, 0);
    }

    public File readOutputStateFile() {
        return new File(iniFile.getString(MidlandsDataWriter.STATE, MidlandsDataWriter.OUT_STATEFILE));
    }


}
