/*
 * Builds the forecast settings file for the Midlands model. The constructor seeds the Forecast,
 * Timeseries and State keys with empty values, the write methods overwrite them one by one, and
 * close saves the result. File arguments are stored with getPath, so a relative path stays
 * relative. Section and key names are protected constants that MidlandsDataReader reuses to read
 * the same file back, and writeInflow adds one Inflow_ section per index alongside the seeded
 * keys.
 */
package nl.ixvodex.fews.nffs.adapter.midlandsCommon;

import java.io.File;

import nl.ixvodex.util.io.IniFile;

/**
 * Can only write 6 inflows at most. The inflow index passed to writeInflow must be between 1 and 6.
 */
public class MidlandsDataWriter {
    /**
     * Holds all values in memory between the write calls; saveFile in close is the only place this
     * class writes them out.
     */
    private IniFile iniFile;

    protected static final String FORECAST = "Forecast";
    protected static final String TIMESERIES = "Timeseries";
    protected static final String STATE = "State";
    protected static final String INFLOW_ = "Inflow_";

    protected static final String BACKSTEPS = "backhours";
    protected static final String FORSTEPS = "forchours";
    /**
     * initialize does not seed TIME_0; this key is set only by writeTime_0.
     */
    protected static final String TIME_0 = "time_0";
    protected static final String LOGFILE = "logfilelocation";
    protected static final String IN_HINDCASTFILE = "hindcast";
    protected static final String IN_FORECASTFILE = "forecast";
    protected static final String OUT_HINDCASTFILE = "outhindcast";
    protected static final String OUT_FORECASTFILE = "outforecast";
    protected static final String IN_STATEFILE = "inname";
    protected static final String OUT_STATEFILE = "outname";

    /**
     * Keys used inside each Inflow_<n> section written by writeInflow.
     */
    protected static final String LOCATION = "location";
    protected static final String TYPE = "type";
    protected static final String INFLOWNAME = "inflowname";
    protected static final String INFLOWFORECAST = "inflowforecast";
    protected static final String INFLOWHINDCAST = "inflowhindcast";
    protected static final String PROPORTION = "proportion";


    public MidlandsDataWriter(File aFile) throws MidlandsException {
        if (aFile == null)
            throw new NullPointerException("argument 'aFile'");

        iniFile = new IniFile(aFile.getPath(), false);
        // Runs before any write method can be called, so each seeded key holds either its empty
        // placeholder or the last value written to it.
        initialize();
    }

    public MidlandsDataWriter(String aFilePath) throws MidlandsException {
        this(new File(aFilePath));
    }


    /**
     * Call after all write methods; values set after this call are saved only if close is called
     * again.
     */
    public void close() throws MidlandsException {
        iniFile.saveFile();
    }

    /**
     * Each of these keys starts as an empty string, so a key whose write method is never called is
     * saved empty.
     */
    private void initialize() {
        iniFile.setValue(FORECAST, BACKSTEPS, "");
        iniFile.setValue(FORECAST, FORSTEPS, "");
        iniFile.setValue(FORECAST, LOGFILE, "");
        iniFile.setValue(TIMESERIES, IN_HINDCASTFILE, "");
        iniFile.setValue(TIMESERIES, IN_FORECASTFILE, "");
        iniFile.setValue(TIMESERIES, OUT_HINDCASTFILE, "");
        iniFile.setValue(TIMESERIES, OUT_FORECASTFILE, "");
        iniFile.setValue(STATE, IN_STATEFILE, "");
        iniFile.setValue(STATE, OUT_STATEFILE, "");
    }

    public void writeBackTimesteps(int aBackTimeSteps) {
        iniFile.setValue(FORECAST, BACKSTEPS, String.valueOf(aBackTimeSteps));
    }

    public void writeForecastTimesteps(int aForecastTimeSteps) {
        iniFile.setValue(FORECAST, FORSTEPS, String.valueOf(aForecastTimeSteps));
    }

    public void writeLogFile(File aLogFile) {
        // aLogFile must not be null, since getPath is called on it; the same holds for every File
        // argument in this class.
        iniFile.setValue(FORECAST, LOGFILE, aLogFile.getPath());
    }

    public void writeInputHindcastFile(File aHindcastFile) {
        iniFile.setValue(TIMESERIES, IN_HINDCASTFILE, aHindcastFile.getPath());
    }

    public void writeInputForecastFile(File aForecastFile) {
        iniFile.setValue(TIMESERIES, IN_FORECASTFILE, aForecastFile.getPath());
    }

    public void writeOutputHindcastFile(File aHindcastFile) {
        iniFile.setValue(TIMESERIES, OUT_HINDCASTFILE, aHindcastFile.getPath());
    }

    public void writeOutputForecastFile(File aForecastFile) {
        iniFile.setValue(TIMESERIES, OUT_FORECASTFILE, aForecastFile.getPath());
    }

    public void writeInputStateFile(File aStateFile) {
        iniFile.setValue(STATE, IN_STATEFILE, aStateFile.getPath());
    }

    public void writeOutputStateFile(File aStateFile) {
        iniFile.setValue(STATE, OUT_STATEFILE, aStateFile.getPath());
    }

    /**
     * Stored as decimal text via String.valueOf, which readTime_0 parses back with Long.parseLong.
     */
    public void writeTime_0(long aForecastTime_0) {
        iniFile.setValue(FORECAST, TIME_0, String.valueOf(aForecastTime_0));
    }

    public void writeInflow(int aInflowIndex,
                            String aLocationId,
                            String aInflowTypeId,
                            String aInflowVarName,
                            File aInflowForecastFile,
                            File aInflowHindcastFile,
                            float aProportion) throws MidlandsException {
        // The check runs before any value is set, so a rejected index leaves the settings
        // unchanged.
        if (aInflowIndex < 1 || aInflowIndex > 6)
            throw new MidlandsException("Only inflows between 1 and 6 allowed");

        // Index 3 gives section "Inflow_3"; writing the same index twice sets that section's keys
        // again.
        String section = INFLOW_.concat(String.valueOf(aInflowIndex));

        iniFile.setValue(section, LOCATION, aLocationId);
        iniFile.setValue(section, TYPE, aInflowTypeId);
        iniFile.setValue(section, INFLOWNAME, aInflowVarName);
        iniFile.setValue(section, INFLOWHINDCAST, aInflowHindcastFile.getPath());
        iniFile.setValue(section, INFLOWFORECAST, aInflowForecastFile.getPath());
        // String.valueOf(float) gives text such as "0.25" for 0.25f.
        iniFile.setValue(section, PROPORTION, String.valueOf(aProportion));
    }



}
