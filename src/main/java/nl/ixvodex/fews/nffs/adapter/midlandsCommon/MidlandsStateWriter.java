/*
 * Writes model state values into the state section of a file, one key per value, for
 * MidlandsStateReader to read back through the same constants. Each write method converts its
 * float with String.valueOf and sets one key, and close saves everything. Unlike
 * MidlandsDataWriter and MidlandsStructuresWriter, no keys are seeded, so this class sets only the
 * values its write methods receive.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.io.IniFile;

public class MidlandsStateWriter {
    /**
     * Collects values until close calls saveFile; nothing in this class writes the file earlier.
     */
    private IniFile iniFile;

    protected static final String YES = "yes";
    protected static final String NO = "no";

    /**
     * Section used by every write method and by the reader's getters; each key written here has a
     * matching getter in MidlandsStateReader.
     */
    protected static final String STATE = "state";
    protected static final String HOURLYFLOWSINTRANSIT = "HourlyFlowsInTransit";
    protected static final String CHANNELSTORAGE = "ChanStorage";
    protected static final String FLOODPLAINSTORAGE = "FloodpStorage";
    protected static final String STATICSTORAGEVOLUME = "StaticStoreVol";
    protected static final String STATICSTORAGESWITCH = "StaticStoreSwitch";
    protected static final String CURRENTEXCESSOUTFLOW = "CurrExcessOutflow";
    protected static final String PRIOREXCESSOUTFLOW = "PriorExcessOutflow";
    protected static final String LASTLAGGEDOUTFLOW = "LastLaggedOutflow";
    protected static final String SNOWPACKWATEREQUIVALENT = "SnowpWE";
    protected static final String SNOWPACKDENSITY = "SnowpDens";
    protected static final String SNOWPACKDEPTH = "SnowpDepth";
    protected static final String INTERCEPTIONSTORAGE = "IntercStore";
    protected static final String SOILMOISTERDEFICIT = "SMD";
    protected static final String GROUNDWATERSTORAGE = "GroundWStore";
    protected static final String RESERVOIRSTORAGE = "ResStorage";
    protected static final String RESERVOIRRELEASE = "ResRelease";




    public MidlandsStateWriter(File aFile) throws MidlandsException {
        if (aFile == null)
            throw new NullPointerException("argument 'aFile'");

        iniFile = new IniFile(aFile.getPath(), false);
    }

    public MidlandsStateWriter(String aFile) throws MidlandsException {
        this(new File(aFile));
    }


    /**
     * Call after the write methods; each call saves the values set so far.
     */
    public void close() throws MidlandsException {
        iniFile.saveFile();
    }


    public void writeChannelStorage(float aChannelStorage) {
        // String.valueOf(float) writes 12.5f as "12.5", switches to exponent form such as "1.0E7"
        // from 10^7 upward, and writes NaN as the text "NaN".
        String value = String.valueOf(aChannelStorage);

        iniFile.setValue(STATE, CHANNELSTORAGE, value);
    }

    public void writeFloodPlainStorage(float aFloodPlainStorage) {
        String value = String.valueOf(aFloodPlainStorage);

        iniFile.setValue(STATE, FLOODPLAINSTORAGE, value);
    }

    public void writeStaticStorageVolume(float aStaticStorageVolume) {
        String value = String.valueOf(aStaticStorageVolume);

        iniFile.setValue(STATE, STATICSTORAGEVOLUME, value);
    }

    /**
     * The switch is stored as a float like the other values, so 1f becomes "1.0".
     */
    public void writeStaticStorageSwitch(float aStaticStorageSwitch) {
        String value = String.valueOf(aStaticStorageSwitch);

        iniFile.setValue(STATE, STATICSTORAGESWITCH, value);
    }

    public void writeCurrentExcessOutflow(float aCurrentExcessOutflow) {
        String value = String.valueOf(aCurrentExcessOutflow);

        iniFile.setValue(STATE, CURRENTEXCESSOUTFLOW, value);
    }


    public void writePriorExcessOutflow(float aPriorExcessOutflow) {
        String value = String.valueOf(aPriorExcessOutflow);

        iniFile.setValue(STATE, PRIOREXCESSOUTFLOW, value);
    }


    public void writeLastLaggedOutflow(float aLastLaggedOutFlow) {
        String value = String.valueOf(aLastLaggedOutFlow);

        iniFile.setValue(STATE, LASTLAGGEDOUTFLOW, value);
    }

    public void writeSnowpackWaterEquivalent(float aSnowpackWaterEquivalent) {
        String value = String.valueOf(aSnowpackWaterEquivalent);

        iniFile.setValue(STATE, SNOWPACKWATEREQUIVALENT, value);
    }

    public void writeSnowpackDensity(float aSnowpackDensity) {
        String value = String.valueOf(aSnowpackDensity);

        iniFile.setValue(STATE, SNOWPACKDENSITY, value);
    }

    public void writeSnowpackDepth(float aSnowpackDepth) {
        String value = String.valueOf(aSnowpackDepth);

        iniFile.setValue(STATE, SNOWPACKDEPTH, value);
    }

    public void writeInterceptionStorage(float aIntercStorage) {
        String value = String.valueOf(aIntercStorage);

        iniFile.setValue(STATE, INTERCEPTIONSTORAGE, value);
    }

    /**
     * Stored under the key "SMD", which getSoilMoisterDeficit reads.
     */
    public void writeSoilMoistureDeficit(float aSoilMoistureDeficit) {
        String value = String.valueOf(aSoilMoistureDeficit);

        iniFile.setValue(STATE, SOILMOISTERDEFICIT, value);
    }

    public void writeGroundWaterStorage(float aGroundWStore) {
        String value = String.valueOf(aGroundWStore);

        iniFile.setValue(STATE, GROUNDWATERSTORAGE, value);
    }

    public void writeReservoirStorage(float aResStorage) {
        String value = String.valueOf(aResStorage);

        // Nothing here checks the structure type; reservoir values are set whenever these methods
        // are called.
        iniFile.setValue(STATE, RESERVOIRSTORAGE, value);
    }

    public void writeReservoirRelease(float aResRelease) {
        String value = String.valueOf(aResRelease);

        // Repeated calls to any write method set the key again, so only the last value before
        // close is saved.
        iniFile.setValue(STATE, RESERVOIRRELEASE, value);
    }
}
