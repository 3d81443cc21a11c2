/*
 * Writes a structure description to a file: the constructor seeds the General keys with empty
 * values, the write methods fill them, and close saves. Booleans are stored as "yes" or "no", the
 * parameter file as its getPath text, and the area only when writeArea was called, which hasArea
 * tracks.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.io.IniFile;

public class MidlandsStructuresWriter {
    private IniFile iniFile;

    protected static final String YES = "yes";
    protected static final String NO = "no";
    
    protected static final String GENERAL = "General";
    protected static final String NAME = "Name";
    protected static final String RESERVOIR = "Reservoir";
    protected static final String AREA = "AREA";
    protected static final String USE_ERROR = "UseError";
    protected static final String PARAMETERS = "parameters";

    /**
     * Set by writeArea and read by close to decide whether the seeded AREA placeholder is removed.
     */
    private boolean hasArea;

    public MidlandsStructuresWriter(File aFile) throws MidlandsException {
        if (aFile == null)
            throw new NullPointerException("argument 'aFile'");

        iniFile = new IniFile(aFile.getPath(), false);
        initialize();
    }

    public MidlandsStructuresWriter(String aFile) throws MidlandsException {
        this(new File(aFile));
    }


    public void close() throws MidlandsException {
        // Deleting before saving means a file without an area has no AREA key at all, while the
        // other unset keys stay as empty values.
        if (!hasArea)
            iniFile.deleteValue(GENERAL, AREA);
        
        iniFile.saveFile();
    }

    private void initialize(){
        iniFile.setValue(GENERAL, NAME, "");
        iniFile.setValue(GENERAL, RESERVOIR, "");
        iniFile.setValue(GENERAL, AREA, "");
        iniFile.setValue(GENERAL, USE_ERROR, "");
        iniFile.setValue(GENERAL, PARAMETERS, "");
    }

    public void writeName(String aName) {
        iniFile.setValue(GENERAL, NAME, aName);
    }

    public void writeReservoir(boolean isReservoir) {
        String resOrNot;
        if (isReservoir)
            resOrNot = YES;
        else
            resOrNot = NO;

        iniFile.setValue(GENERAL, RESERVOIR, resOrNot);
    }


    public void writeArea(float aArea) {
        // String.valueOf(float) turns 250.5f into "250.5".
        iniFile.setValue(GENERAL, AREA, String.valueOf(aArea));
        hasArea = true;
    }

    public void writeUseError(boolean useError) {
        String resOrNot;

        if (useError)
            resOrNot = YES;
        else
            resOrNot = NO;

        iniFile.setValue(GENERAL, USE_ERROR, resOrNot);
    }

    public void writeParameterFile(File aParFile) {
        // aParFile must not be null; getPath keeps a relative path relative.
        iniFile.setValue(GENERAL, PARAMETERS, aParFile.getPath());
    }

   
}
