/*
 * Reads a parameter file laid out with MidlandsParametersWriter's names: the parameters section,
 * the Reservoir section and numbered Reslevel_ sections. The list methods return an empty array
 * when a section is absent instead of querying it. The value methods return a float read through
 * IniFile.getDouble with NaN as the default, and getStructureName picks a name from the parameters
 * section.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.io.IniFile;

public class MidlandsParametersReader {
    private IniFile iniFile;

    public MidlandsParametersReader(File aFile) {
        if (aFile == null)
            throw new NullPointerException("argument 'aFile'");

        iniFile = new IniFile(aFile.getPath(), false);
    }

    public MidlandsParametersReader(String aFile) throws MidlandsException {
        this(new File(aFile));
    }


    public String[] getParameterItems() {
        if (!iniFile.subjectExists(MidlandsParametersWriter.PARAMETERS))
            return Clasz.strings.emptyArray();

        return iniFile.getVariables(MidlandsParametersWriter.PARAMETERS);
    }

    public String[] getReservoirItems() {
        if (!iniFile.subjectExists(MidlandsParametersWriter.RESERVOIR))
            return Clasz.strings.emptyArray();

        return iniFile.getVariables(MidlandsParametersWriter.RESERVOIR);
    }

    /**
     * levelNr is appended directly, so 2 reads section "Reslevel_2"; no range check is made here,
     * unlike the writer's 1 to 6.
     */
    public String[] getReservoirLevelItems(int levelNr) {
        if (!iniFile.subjectExists(MidlandsParametersWriter.RESERVOIRLEVEL + levelNr))
            return Clasz.strings.emptyArray();

        return iniFile.getVariables(MidlandsParametersWriter.RESERVOIRLEVEL + levelNr);
    }

    public float getParameterValue(String aParameterName) {
        // Narrowing to float keeps NaN as NaN, so callers can test with Float.isNaN for a value
        // that came back as the default.
        return (float) iniFile.getDouble(MidlandsParametersWriter.PARAMETERS, aParameterName, Double.NaN);
    }


    public float getReservoirValue(String aParameterName) {
        return (float) iniFile.getDouble(MidlandsParametersWriter.RESERVOIR, aParameterName, Double.NaN);
    }
    
    public float getReservoirValue(String aParameterName, int levelNr) {
        return (float) iniFile.getDouble(MidlandsParametersWriter.RESERVOIRLEVEL + levelNr, aParameterName, Double.NaN);
    }


    /**
     * Prefers a non-empty catchname, then a non-empty reachname; if neither has text the result is
     * the empty string.
     */
    public String getStructureName(){
        if (iniFile.variableExistsAndNotEmpty(MidlandsParametersWriter.PARAMETERS, MidlandsParametersWriter.CATCHMENTNAME))
            return iniFile.getString(MidlandsParametersWriter.PARAMETERS, MidlandsParametersWriter.CATCHMENTNAME, "");

        if (iniFile.variableExistsAndNotEmpty(MidlandsParametersWriter.PARAMETERS, MidlandsParametersWriter.REACHNAME))
            return iniFile.getString(MidlandsParametersWriter.PARAMETERS, MidlandsParametersWriter.REACHNAME, "");

        return "";
    }

}
