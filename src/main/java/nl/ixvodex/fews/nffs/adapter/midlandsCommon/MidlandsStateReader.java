/*
 * Reads model state values from the state section of a file that MidlandsStateWriter produces,
 * using that class's key constants. Each getter returns one value as a float, with 0 passed as the
 * default. The static validateStateFile opens a file, reads all fifteen values and returns whether
 * it is usable, leaving the reason in a static message that getLogmessage returns. Callers should
 * read that message right after validating, since every call overwrites it.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.io.IniFile;

public class MidlandsStateReader {
    private IniFile iniFile;
    /**
     * Static, so it is shared by every caller; it holds the result of the most recent
     * validateStateFile call and is null after a successful one.
     */
    private static String logmessage;

    public MidlandsStateReader(File aFile) {
        if (aFile == null)
            throw new NullPointerException("argument 'aFile'");

        // Opens the file by absolute path, whereas the writers pass getPath.
        iniFile = new IniFile(aFile.getAbsolutePath(), false);
    }

    public MidlandsStateReader(String aStateFile) {
        this(new File(aStateFile));
    }


    public float getChannelStorage() {
        // Each getter narrows the double from getDouble to float, so digits beyond float precision
        // are lost; a NaN stays NaN.
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.CHANNELSTORAGE, 0d);
    }

    public float getFoodPlainStorage() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.FLOODPLAINSTORAGE, 0d);
    }

    public float getStaticStorageVolume() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.STATICSTORAGEVOLUME, 0d);
    }

    public float getStaticStorageSwitch() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.STATICSTORAGESWITCH, 0d);
    }

    public float getCurrentExcessOutflow() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.CURRENTEXCESSOUTFLOW, 0d);
    }

    public float getPriorExcessOutflow() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.PRIOREXCESSOUTFLOW, 0d);
    }

    public float getLastLaggedOutflow() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.LASTLAGGEDOUTFLOW, 0d);
    }

    public float getReservoirRelease() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.RESERVOIRRELEASE, 0d);
    }

    public float getReservoirStorage() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.RESERVOIRSTORAGE, 0d);
    }

    public float getGroundWaterStorage() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.GROUNDWATERSTORAGE, 0d);
    }

    public float getSoilMoisterDeficit() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.SOILMOISTERDEFICIT, 0d);
    }

    public float getInterceptionStorage() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.INTERCEPTIONSTORAGE, 0d);
    }

    public float getSnowpackDepth() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.SNOWPACKDEPTH, 0d);
    }

    public float getSnowpackDensity() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.SNOWPACKDENSITY, 0d);
    }

    public float getSnowpackWaterEquivalent() {
        return (float) iniFile.getDouble(MidlandsStateWriter.STATE, MidlandsStateWriter.SNOWPACKWATEREQUIVALENT, 0d);
    }

    public static boolean validateStateFile(File aStateFile){
        if (aStateFile == null)
            throw new NullPointerException("Argument 'stateFile' missing");
        
        // A missing file is reported by false and a message, not by an exception.
        if (!aStateFile.exists()){
            logmessage = "State file does not exist: " + aStateFile.getAbsolutePath();
            return false;
        }

        // Created outside the try, so an exception thrown while the IniFile is constructed reaches
        // the caller instead of producing false.
        MidlandsStateReader msr = new MidlandsStateReader(aStateFile);

        try{

        // One slot per getter; the order differs from the getters' declaration order, but only the
        // NaN test below uses the array.
        double[] values = new double [15];

        values[0] = msr.getChannelStorage();
        values[1] = msr.getCurrentExcessOutflow();
        values[2] = msr.getFoodPlainStorage();
        values[3] = msr.getGroundWaterStorage();
        values[4] = msr.getInterceptionStorage();
        values[5] = msr.getLastLaggedOutflow();
        values[6] = msr.getPriorExcessOutflow();
        values[7] = msr.getReservoirRelease();
        values[8] = msr.getReservoirStorage();
        values[9] = msr.getSnowpackDepth();
        values[10] = msr.getSnowpackDensity();
        values[11] = msr.getSnowpackWaterEquivalent();
        values[12] = msr.getSoilMoisterDeficit();
        values[13] = msr.getStaticStorageSwitch();
        values[14] = msr.getStaticStorageVolume();

        // Stops at the first NaN, so the message reports one problem even if several values are
        // NaN.
        for (int i = 0; i < values.length; i++){
            if (Double.isNaN(values[i])){
                logmessage = "Error in state file: Value is missing or is of type NaN. " + aStateFile.getAbsolutePath();
                return false;
            }
        }

        } catch (Exception e){
            // Any exception thrown by the getters becomes false, with the exception's message kept
            // in logmessage.
            logmessage = "Error in state file: " + ExceptionUtils.getMessage(e);
            return false;
        }

        // Cleared on success so a message from an earlier failed call is not left behind.
        logmessage = null;
        return true;
    }

    public static String getLogmessage() {
        return logmessage;
    }
}
