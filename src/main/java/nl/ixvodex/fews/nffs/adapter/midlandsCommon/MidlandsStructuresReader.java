/*
 * Reads the structure file that MidlandsStructuresWriter produces and exposes only its name, taken
 * from key Name in section General.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.io.IniFile;

public class MidlandsStructuresReader {
    private IniFile iniFile;

    public MidlandsStructuresReader(File aFile) throws MidlandsException {
        if (aFile == null)
            throw new NullPointerException("argument 'aFile'");

        iniFile = new IniFile(aFile.getAbsolutePath(), false);
    }

    public MidlandsStructuresReader(String aStateFile) throws MidlandsException {
        this(new File(aStateFile));
    }


    public String getLocationId() {
        // The literal names match the writer's GENERAL and NAME constants, with "" as the default.
        return iniFile.getString("General", "Name", "");
    }

}
