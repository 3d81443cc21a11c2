/*
 * Computes a net wave-overtopping rate for every section of a sea wall at every time of an input
 * time series, and writes the results as tab-separated time series files. run reads the
 * configuration named by its two arguments and parses the formula objects. It then loads the input
 * series and four kinds of tab-separated lookup tables: support sites, section details,
 * one-dimensional and two-dimensional coefficient tables. For each time, calNetOvertoppingRate
 * first fills the support-site tables with calculated conditions, then interpolates them along
 * chainage to each section and chains freeboard, wall and slope coefficients into a rate. The JEP
 * formula objects, the support-site tables and the two debug message strings are shared state that
 * each step overwrites, so the steps must run in the order run calls them.
 */
package nl.ixvodex.overtopping;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.types.OvertoppingModuleVariablesEnumStringType;
import nl.ixvodex.fews.system.plugin.generaladapter.ModuleAdapterRunnable;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.CsvTimeSeriesReader;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.nfunk.jep.JEP;

/**
 * Every computation needs initConfigurationFile to have run first, because that method both loads
 * config and builds every formula object. run does this first and turns any failure into a return
 * code of -1.
 */
public class OvertoppingModule extends LogMessage implements ModuleAdapterRunnable {

    /**
     * Base directory taken from the first argument; the configuration file name is resolved
     * against it.
     */
    private File rootDir;
    /**
     * Stays null until run has read the configuration; readInputTimeSeries, readLookUpTables,
     * createOutputTimeSeries and writeToAsciiFile all dereference it, so they only work after
     * initConfigurationFile has succeeded.
     */
    private OvertoppingModuleConfiguration config;

    /**
     * The enum-derived strings play two roles: they are the column ids looked up in the lookup
     * tables and the variable names written into the JEP expressions, so each enum text has to
     * parse as an expression identifier.
     */
    private static final String TIDALLEVEL = OvertoppingModuleVariablesEnumStringType.TIDALLEVEL.toString();
    private static final String WINDDIRECTION = OvertoppingModuleVariablesEnumStringType.WINDDIRECTION.toString();
    private static final String WINDSPEED = OvertoppingModuleVariablesEnumStringType.WINDSPEED.toString();
    private static final String TIDALSTATE = OvertoppingModuleVariablesEnumStringType.TIDALSTATE.toString();
    private static final String MEANRESIDUALS = OvertoppingModuleVariablesEnumStringType.MEANRESIDUALS.toString();
    private static final String TIDALRANGE = OvertoppingModuleVariablesEnumStringType.TIDALRANGE.toString();
    private static final String WAVEHEIGHT = OvertoppingModuleVariablesEnumStringType.WAVEHEIGHT.toString();
    private static final String MEANWAVEPERIOD = OvertoppingModuleVariablesEnumStringType.MEANWAVEPERIOD.toString();
    private static final String WAVEDIRECTION = OvertoppingModuleVariablesEnumStringType.WAVEDIRECTION.toString();

    private static final String SLOPEROUGHNESS = OvertoppingModuleVariablesEnumStringType.SLOPEROUGHNESS.toString();
    private static final String SEAWALLSLOPE = OvertoppingModuleVariablesEnumStringType.SEAWALLSLOPE.toString();
    private static final String WAVEWALLHEIGHT = OvertoppingModuleVariablesEnumStringType.WAVEWALLHEIGHT.toString();
    private static final String TOPOFREVETMENT = OvertoppingModuleVariablesEnumStringType.TOPOFREVETMENT.toString();
    private static final String TOPOFWAVEWALLELEVATION = OvertoppingModuleVariablesEnumStringType.TOPOFWAVEWALLELEVATION.toString();

    private static final String WAVEWALLHEIGHTFACTOR = OvertoppingModuleVariablesEnumStringType.WAVEWALLHEIGHTFACTOR.toString();
    /**
     * Literal names rather than enum values; adjustedFreeBoard() writes these same two names
     * straight into its expression text, so changing either constant on its own would leave that
     * expression and its addVariable calls using different names.
     */
    private static final String WAVEWALLCOEFFICIENT = "WaveWallCoeff";
    private static final String FREEBOARD = "freeboard";

    private static final String C = OvertoppingModuleVariablesEnumStringType.COEFFICIENTC.toString();
    private static final String CF = OvertoppingModuleVariablesEnumStringType.COEFFICIENTCF.toString();
    private static final String CHAINAGE = OvertoppingModuleVariablesEnumStringType.CHAINAGE.toString();
    private static final String RELATIVEBERMLEVEL = OvertoppingModuleVariablesEnumStringType.RELATIVEBERMLEVEL.toString();
    private static final String BERMLEVEL = OvertoppingModuleVariablesEnumStringType.BERMLEVEL.toString();
    private static final String BERMWIDTH = OvertoppingModuleVariablesEnumStringType.BERMWIDTH.toString();
    private static final String EFFECTIVESLOPE = OvertoppingModuleVariablesEnumStringType.EFFECTIVESLOPE.toString();
    private static final String COEFFICIENTA = OvertoppingModuleVariablesEnumStringType.COEFFICIENTA.toString();
    private static final String COEFFICIENTB = OvertoppingModuleVariablesEnumStringType.COEFFICIENTB.toString();
    private static final String BERMCOEFFICIENTA = OvertoppingModuleVariablesEnumStringType.BERMCOEFFICIENTA.toString();
    private static final String BERMCOEFFICIENTB = OvertoppingModuleVariablesEnumStringType.BERMCOEFFICIENTB.toString();
    /**
     * Used only as a column header in the per-section debug line.
     */
    private static final String ADJUSTEDFREEBOARD = "AdjustedFreeBoard";
    /**
     * Its float value is concatenated into the freeBoard and overtoppingRate expression strings,
     * so the parsed formulas hold the literal 9.81 rather than a variable.
     */
    private static final float g = 9.81f;

    private static final String OVERTOPPINGRATE = OvertoppingModuleVariablesEnumStringType.OVERTOPPINGRATE.toString();
    private static final String NETOVERTOPPINGRATE = OvertoppingModuleVariablesEnumStringType.NETOVERTOPPINGRATE.toString();
    /**
     * Serves both as the JEP variable name in the net rate expression and as a debug header.
     */
    private static final String ANGLEDWAVEATTACKEDFACTOR = "AngledWaveAttackFactor";
    private static final String WAVEWALLEFFICIENCY = OvertoppingModuleVariablesEnumStringType.WAVEWALLEFFICIENCY.toString();

    /**
     * The three interpolation-type ids name integer columns of the section table; each row's value
     * picks a case in getInterpolatedValue for tidal level, wave height and mean wave period
     * respectively.
     */
    private static final String INTERPOLATIONTYPETIDALLEVEL = OvertoppingModuleVariablesEnumStringType.INTERPOLATIONTYPETIDALLEVEL.toString();
    private static final String INTERPOLATIONTYPEWAVEHEIGHT = OvertoppingModuleVariablesEnumStringType.INTERPOLATIONTYPEWAVEHEIGHT.toString();
    private static final String INTERPOLATIONTYPEMEANWAVEPERIOD = OvertoppingModuleVariablesEnumStringType.INTERPOLATIONTYPEMEANWAVEPERIOD.toString();
    /**
     * Names the section column holding the chainage of the extra point used by interpolation cases
     * 3, 4, -3 and -4.
     */
    private static final String ARBITRARYPOINTCHAINAGE = OvertoppingModuleVariablesEnumStringType.ARBITRARYPOINTCHAINAGE.toString();        

    /**
     * The order here fixes the meaning of lookUpValues indices 0 to 3 in
     * estimatedTidalRangeFunction: tidal range, tidal state, wind speed, wind direction.
     */
    String[] lookUpValuesColParameterIds = new String[]{TIDALRANGE, TIDALSTATE, WINDSPEED,WINDDIRECTION};

    /**
     * Each formula is parsed once per run and reused for every section and time; the variable
     * values from the previous call stay set until the next addVariable overwrites them.
     */
    private JEP estimatedTidalRangeFunction;
    private JEP waveWallCoefficientFunction;
    private JEP waveWallHeightFactorFunction;
    private JEP adjustedFreeBoardFunction;
    private JEP waveWallEfficiencyFunction;
    private JEP angledWaveAttackFunction;
    private JEP relativeBermLevelFunction;
    private JEP effectiveSlopeFunction;
    private JEP overtoppingRateFunction;
    private JEP netOvertoppingRateFunction;
    private JEP freeBoardFunction;
    /**
     * Tab-separated value and header lines rebuilt for each section and written to the debug log.
     */
    private String strAppendMessage;
    private String strAppendHeader;

    /**
     * run resets the same fields again, so one instance can be run more than once.
     */
    public OvertoppingModule() {
        initializeVariables();
    }

    /**
     * Requires args[0] to be the root directory and args[1] the configuration path relative to it;
     * with fewer arguments the array access throws, which run's catch-all turns into -1.
     */
    private OvertoppingModuleConfiguration initConfigurationFile(String[] args)
            throws OvertoppingModuleException {

        rootDir = new File(args[0]);
        String configText = args[1];
        File configFile = new File(rootDir, configText);
        // The existence check comes before any expression is parsed, so a wrong path fails fast
        // with the full absolute path in the message.
        if (!configFile.exists()) {
            String msg = "Configuration file does not exist:"
                    + configFile.getAbsolutePath();
            setErrorMessage(msg);
            throw new OvertoppingModuleException(msg);
        }

        // Any parse error here surfaces as IllegalArgumentException from parseExpression, not as
        // OvertoppingModuleException, so it passes through this method and is caught by run's
        // generic catch.
        estimatedTidalRangeFunction = estimatedTidalRange();
        waveWallCoefficientFunction = waveWallCoefficient();
        waveWallHeightFactorFunction = waveWallHeightFactor();
        adjustedFreeBoardFunction = adjustedFreeBoard();
        waveWallEfficiencyFunction = waveWallEffciency();
        freeBoardFunction = freeBoard();
        angledWaveAttackFunction = angledWaveAttack();
        relativeBermLevelFunction = relativeBermLevel();
        effectiveSlopeFunction = effectiveSlope();
        overtoppingRateFunction = overtoppingRate();
        netOvertoppingRateFunction = netOvertoppingRate();

        // Configuration errors are logged here as well as rethrown, and run logs the rethrown
        // message again.
        try {
            OvertoppingModuleConfiguration overtoppingModuleConfiguration = new OvertoppingModuleConfiguration(rootDir,
                    configFile);
            return overtoppingModuleConfiguration;
        } catch (OvertoppingModuleException e) {
            String msg = ExceptionUtils.getMessage(e);
            setErrorMessage(msg);
            throw new OvertoppingModuleException(msg);
        }
    }

    /**
     * Puts the instance back into its unconfigured state: no config, no formulas and empty debug
     * strings.
     */
    private void initializeVariables() {

        this.rootDir = null;
        this.config = null;
        strAppendMessage = "";
        strAppendHeader = "";


        this.estimatedTidalRangeFunction = null;
        this.waveWallCoefficientFunction = null;
        this.waveWallHeightFactorFunction = null;
        this.adjustedFreeBoardFunction = null;
        this.waveWallEfficiencyFunction = null;
        this.angledWaveAttackFunction = null;
        this.relativeBermLevelFunction = null;
        this.effectiveSlopeFunction = null;
        this.overtoppingRateFunction = null;
        this.netOvertoppingRateFunction = null;
        this.freeBoardFunction = null;
    }

    /**
     * Main method. The arguments are the root directory and the configuration file relative to it.
     */
    public static void main(String[] args) throws Exception {
        // A non-zero return code is turned into an exception so that a command-line caller sees
        // the failure.
        final OvertoppingModule adapter = new OvertoppingModule();
        final int returnCode = adapter.run(args);
        if (returnCode != 0) {
            throw new Exception("OvertoppingModule failed");
        }
    }

    @Override
    public int run(final String[] args) {

        // Clearing first means a second call to run on the same instance never sees the formulas
        // or config of the previous call.
        initializeVariables();
        try {
            this.config = initConfigurationFile(args);
            // The log file is only opened once the configuration names it, so errors in reading
            // the configuration are reported before any log file exists.
            initLogFile(this.config.getDiagnosticsFile(), this.config.getDebugLevel());
        } catch (Exception e) {
            setErrorMessage(ExceptionUtils.getMessage(e));
            return -1;
        }

        setMessage("INFO\tStarted run " + new Date().toString());
        setInfoMessage("Configuration read");

        try {

            //read input time series
            final TimeSeriesArrays timeSeriesArrays = readInputTimeSeries();

            // The integer passed to readLookUpTables selects a configured input file type: 1
            // support sites, 4 section details, 2 one-dimensional coefficient tables, 3
            // two-dimensional berm coefficient tables.
            OvertoppingModuleLookupTable[] supportSiteLookup = readLookUpTables(1);

            OvertoppingModuleLookupTable[] sectionDetails = readLookUpTables(4);

            OvertoppingModuleLookupTable[] lookupTables = readLookUpTables(2);

            OvertoppingModuleLookupTable[] twoDimensionLookupTables = readLookUpTables(3);

            // Output series take their period and time step from the input series, so output times
            // line up with the input times.
            final TimeSeriesArrays outputTimeSeriesArrays = createOutputTimeSeries(sectionDetails, timeSeriesArrays.getPeriod(), timeSeriesArrays.getCommonTimeStep());

            // All results are stored in outputTimeSeriesArrays in memory; nothing is written until
            // every time and section has been computed.
            calNetOvertoppingRate(timeSeriesArrays, outputTimeSeriesArrays, sectionDetails, supportSiteLookup, lookupTables, twoDimensionLookupTables);

            writeToAsciiFile(sectionDetails, outputTimeSeriesArrays);


        } catch (OvertoppingModuleException e) {
            setErrorMessage(ExceptionUtils.getMessage(e));
            return -1;
        }

        setMessage("INFO\tCompleted run " + new Date());

        closeLog();

        return 0;
    }

    /**
     * For each input time, gathers the driving values, fills the support-site tables, then derives
     * a net overtopping rate for each row of each section table and stores it in the matching
     * output series.
     */
    private void calNetOvertoppingRate(TimeSeriesArrays timeSeriesArrays,
                                       TimeSeriesArrays outputTimeSeriesArrays, OvertoppingModuleLookupTable[] sectionDetails,
                                       OvertoppingModuleLookupTable[] supportSiteTable,
                                       OvertoppingModuleLookupTable[] otherTables, OvertoppingModuleLookupTable[] twoDimensionalLookupTables) {

        // One buffer reused for every time and support site; its slots follow the order of
        // lookUpValuesColParameterIds.
        float[] lookUpValues = new float[(lookUpValuesColParameterIds.length)];

        // Values below are read by position iTimes from each input array, so every input array
        // must hold a value at each index of this combined time list.
        final long[] times = timeSeriesArrays.toAllTimesArray();
        final int nrTimes = times.length;


        for (int iTimes = 0; iTimes < nrTimes; iTimes++) {

            // A parameter absent from the input leaves its default: NaN for the floats and 0 for
            // the tidal state.
            float tidalLevel = Float.NaN;
            float windDirection = Float.NaN;
            float windSpeed = Float.NaN;
            int tidalState = 0;


            long time = times[iTimes];

            setInfoMessage("Calculating Net Overtopping Rate @ " + new Date(time));
            for (int iArray = 0; iArray < timeSeriesArrays.size(); iArray++) {

                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(iArray);
                TimeSeriesHeader header = timeSeriesArray.getHeader();
                float value = timeSeriesArray.getValue(iTimes);


                if (header.parameterIdEquals(OvertoppingModuleVariablesEnumStringType.TIDALLEVEL.toString())) {
                    tidalLevel = value;
                } else if (header.parameterIdEquals(OvertoppingModuleVariablesEnumStringType.TIDALSTATE.toString())) {
                    // The cast truncates toward zero, so an input value of 1.9 becomes state 1.
                    tidalState = (int) value;
                } else if (header.parameterIdEquals(OvertoppingModuleVariablesEnumStringType.WINDDIRECTION.toString())) {
                    windDirection = value;
                } else if (header.parameterIdEquals(OvertoppingModuleVariablesEnumStringType.WINDSPEED.toString())) {
                    windSpeed = value;
                }

                setDebugMessage(header.getParameterId() + " = " + value);
            }


            // Must run before the section loop: it writes the calculated tidal level, wave period
            // and wave height into the support-site tables that getInterpolatedValue reads for
            // every section at this time.
            estimatedTidalRangeFunction(supportSiteTable, lookUpValues, tidalLevel, tidalState, windDirection, windSpeed);

            for (int i=0; i<sectionDetails.length; i++) {

                OvertoppingModuleLookupTable sectionsLookupTable = sectionDetails[i];
                // Column 0 holds the section ids, which are also the location ids of the output
                // series.
                String[] sectionIds = sectionsLookupTable.getStringValues(0);
                float[] seaWallSlopes = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(SEAWALLSLOPE));
                float[] topofRevetments = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(TOPOFREVETMENT));
                float[] waveWallHeights = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(WAVEWALLHEIGHT));
                float[] slopeRoughnesses = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(SLOPEROUGHNESS));
                float[] chainage = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(CHAINAGE));
                float[] bermLevels = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(BERMLEVEL));
                float[] bermWidths = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(BERMWIDTH));
                float[] topofWaveWallElevation = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(TOPOFWAVEWALLELEVATION));

                int[] interpolationTypeTidalLevel = sectionsLookupTable.getIntValues(sectionsLookupTable.getColumnIndex(INTERPOLATIONTYPETIDALLEVEL));
                float[] valueorFactorForTidalLevel = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(TIDALLEVEL));
                int[] interpolationTypeWaveHeight = sectionsLookupTable.getIntValues(sectionsLookupTable.getColumnIndex(INTERPOLATIONTYPEWAVEHEIGHT));
                float[] valueorFactorForWaveHeight = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(WAVEHEIGHT));
                int[] interpolationTypeMeanWavePeriod = sectionsLookupTable.getIntValues(sectionsLookupTable.getColumnIndex(INTERPOLATIONTYPEMEANWAVEPERIOD));
                float[] valueorFactorForMeanWavePeriod = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(MEANWAVEPERIOD));
                float[] arbitraryPointChainage = sectionsLookupTable.getFloatValues(sectionsLookupTable.getColumnIndex(ARBITRARYPOINTCHAINAGE));

                // The row count of this table; every column array fetched above is indexed by the
                // same section index.
                int sections = sectionsLookupTable.getMaxRows();

                setInfoMessage("Calculation of Net Overtopping Rate at " + sections + " Sections ");

                for (int iSection = 0; iSection < sections; iSection++) {

                    // Starting fresh per section keeps the debug line to one section's values.
                    clearMessageStr();

                    appendMessageStr("Id", sectionIds[iSection]);

                    float waveWallHeight = waveWallHeights[iSection];

                    // Each of these three calls also appends its own column to the debug line,
                    // which is why they run before the wave wall values are appended.
                    float tidalLevelFromSupport = getInterpolatedValue(interpolationTypeTidalLevel[iSection], chainage[iSection], TIDALLEVEL, supportSiteTable, arbitraryPointChainage[iSection], valueorFactorForTidalLevel[iSection]);
                    float meanWavePeriodFromSupport = getInterpolatedValue(interpolationTypeMeanWavePeriod[iSection], chainage[iSection], MEANWAVEPERIOD, supportSiteTable, arbitraryPointChainage[iSection], valueorFactorForMeanWavePeriod[iSection]);
                    float meanWaveHeightFromSupport = getInterpolatedValue(interpolationTypeWaveHeight[iSection], chainage[iSection], WAVEHEIGHT, supportSiteTable, arbitraryPointChainage[iSection], valueorFactorForWaveHeight[iSection]);

                    //get the value of Wave Wall Coefficient (Af)
                    float waveWallCoefficient = waveWallCoefficient(seaWallSlopes[iSection]);
                    // waveWallCoefficient depends only on the sea wall slope, so it is the same
                    // for a section at every time.
                    appendMessageStr(WAVEWALLCOEFFICIENT, " " + waveWallCoefficient);

                    //check waveWallHeightFactor
                    float waveWallHeightFactor = 0;
                    // With no wave wall the factor stays 0; otherwise it is computed from the
                    // tidal level of the input series rather than the section's interpolated
                    // level.
                    if (waveWallHeight > 0) {
                        waveWallHeightFactor = wallHeightFactor(tidalLevel, topofRevetments[iSection], waveWallHeight);
                    }
                    appendMessageStr(WAVEWALLHEIGHTFACTOR, " " + waveWallHeightFactor);

                    // The return value of getInterpolatedValues is discarded; C and CF are read
                    // back from the table with getCalculatedValue right after, and later by
                    // waveWallEfficiency, so nothing may query this table in between.
                    OvertoppingModuleLookupTable coefficientLookupTable = getLookupTable(WAVEWALLHEIGHTFACTOR, otherTables);
                    coefficientLookupTable.getInterpolatedValues(0, waveWallHeightFactor, true, true);

                    appendMessageStr(C, " " + coefficientLookupTable.getCalculatedValue(C));
                    appendMessageStr(CF, " " + coefficientLookupTable.getCalculatedValue(CF));

                    //get the value of freeBoard
                    float freeBoard = freeBoard(topofRevetments[iSection], tidalLevelFromSupport, meanWavePeriodFromSupport, meanWaveHeightFromSupport, slopeRoughnesses[iSection]);
                    // Freeboard uses the interpolated section conditions and the section's slope
                    // roughness.
                    appendMessageStr(FREEBOARD, " " + freeBoard);

                    //get the Adjusted freeboard (FreeBoard * Af)
                    float adjustedFreeBoard = adjustedFreeBoard(waveWallCoefficient, freeBoard);
                    appendMessageStr(ADJUSTEDFREEBOARD, " " + adjustedFreeBoard);

                    //get Alphaparameter
                    float waveWallEfficiency = 1.0f;
                    if(waveWallHeight > 0.4f) {
                        waveWallEfficiency = waveWallEfficiency(adjustedFreeBoard, coefficientLookupTable);
                    }
                    appendMessageStr(WAVEWALLEFFICIENCY, " " + waveWallEfficiency);


                    //get the angledWave attackParameter
                    float angledWaveAttackFactor = angledWaveAttackFactor(waveWallEfficiency);
                    // An efficiency of exactly 1 gives a factor of 1, so sections without an
                    // effective wall keep the full rate.
                    appendMessageStr(ANGLEDWAVEATTACKEDFACTOR, " " + angledWaveAttackFactor);

                    //get RelativeBermLevel
                    float relativeBermLevel = relativeBermLevel(tidalLevelFromSupport, bermLevels[iSection]);
                    // Relative berm level is berm level minus section tidal level, so a negative
                    // value means the water is above the berm.
                    appendMessageStr(RELATIVEBERMLEVEL, " " + relativeBermLevel);

                    //get Effective slope
                    float effectiveSlope = effectiveSlope(tidalLevelFromSupport, relativeBermLevel, seaWallSlopes[iSection], bermWidths[iSection], topofRevetments[iSection]);
                    // The formula is only evaluated when the berm lies above the water; otherwise
                    // the sea wall slope is used unchanged.
                    appendMessageStr(EFFECTIVESLOPE, " " + effectiveSlope);

                    appendMessageStr(SEAWALLSLOPE, " " + seaWallSlopes[iSection]);
                    appendMessageStr(BERMWIDTH, " " + bermWidths[iSection]);

                    float coefficientA;
                    float coefficientB;

                    // Takes the berm path only for a berm of positive width whose relative level
                    // lies between -4 and 0 inclusive. In that range effectiveSlope returned the
                    // plain sea wall slope, because its formula needs a positive relative level.
                    if (bermWidths[iSection] > 0 && (relativeBermLevel <= 0) && (relativeBermLevel >= -4)) {

                        OvertoppingModuleLookupTable[] coeffcientALookupTable = getLookupTables(BERMCOEFFICIENTA, twoDimensionalLookupTables);

                        // The blend below reads entries 0 and 1, so at least two BERMCOEFFICIENTA
                        // tables must be configured, in the order slope 2 then slope 4.
                        float[] coefficientsA = new float[coeffcientALookupTable.length];

                        for(int iTable=0; iTable<coeffcientALookupTable.length; iTable++) {
                            OvertoppingModuleLookupTable overtoppingModuleLookupTable = coeffcientALookupTable[iTable];
                            coefficientsA[iTable] = overtoppingModuleLookupTable.getInterpolatedValues(bermWidths[iSection], relativeBermLevel, false, false);
                        }

                        // Linear blend between the two tables by slope: slope 2 gives factor 0 and
                        // table 0's value, slope 4 gives factor 1 and table 1's value, and slope 3
                        // gives factor 0.5, the midpoint. Slopes outside 2 to 4 extrapolate.
                        float factor = (effectiveSlope - 2) / 2;
                        coefficientA = coefficientsA[0] + factor * (coefficientsA[1] - coefficientsA[0]);
                        appendMessageStr(COEFFICIENTA, " " + coefficientA);

                        OvertoppingModuleLookupTable[] coeffcientBLookupTable = getLookupTables(BERMCOEFFICIENTB, twoDimensionalLookupTables);

                        float[] coefficientsB = new float[coeffcientBLookupTable.length];

                        for(int iTable=0; iTable<coeffcientBLookupTable.length; iTable++) {
                            OvertoppingModuleLookupTable overtoppingModuleLookupTable = coeffcientBLookupTable[iTable];
                            coefficientsB[iTable] = overtoppingModuleLookupTable.getInterpolatedValues(bermWidths[iSection], relativeBermLevel, false, false);
                        }

                        // The same slope factor is reused, so coefficient B is blended exactly
                        // like A.
                        coefficientB = coefficientsB[0] + factor * (coefficientsB[1] - coefficientsB[0]);
                        appendMessageStr(COEFFICIENTB, " " + coefficientB);

                    } else {
                        // Without a usable berm, both coefficients come from the single table
                        // found for EFFECTIVESLOPE, interpolated on the effective slope and read
                        // back by name.
                        OvertoppingModuleLookupTable coeffcientABLookupTable = getLookupTable(EFFECTIVESLOPE, otherTables);
                        coeffcientABLookupTable.getInterpolatedValues(0, effectiveSlope, false, false);
                        coefficientA = coeffcientABLookupTable.getCalculatedValue(COEFFICIENTA);
                        coefficientB = coeffcientABLookupTable.getCalculatedValue(COEFFICIENTB);
                        appendMessageStr(COEFFICIENTA, " " + coefficientA);
                        appendMessageStr(COEFFICIENTB, " " + coefficientB);
                    }

                    //get Overtopping Rate
                    float overtoppingRate = overtoppingRate(meanWavePeriodFromSupport, meanWaveHeightFromSupport, freeBoard, coefficientA, coefficientB);
                    // The rate uses the unadjusted freeboard; the adjusted freeboard only feeds
                    // the wave wall efficiency.
                    appendMessageStr(OVERTOPPINGRATE, " " + overtoppingRate);

                    //get the NetOvertopping Rate
                    float netOvertoppingRate = netOvertoppingRate(overtoppingRate, waveWallEfficiency, angledWaveAttackFactor);
                    appendMessageStr(NETOVERTOPPINGRATE, " " + netOvertoppingRate);

                    // The header line is logged once per section table, before its first section's
                    // values, so the debug log reads as one table per section table.
                    if (iSection == 0) {
                        setDebugMessage(strAppendHeader);
                    }

                    setDebugMessage(strAppendMessage);

                    // Output series are matched by parameter id and section id; a section id with
                    // no such series gets no stored result.
                    TimeSeriesArray netOverToppingRateTimeSeriesArray = null;
                    TimeSeriesArray checkTopofWaveWallElevationTimeSeriesArray = null;

                    for (int iArray = 0; iArray < outputTimeSeriesArrays.size(); iArray++) {
                        final TimeSeriesArray timeSeriesArray = outputTimeSeriesArrays.get(iArray);
                        final TimeSeriesHeader header = timeSeriesArray.getHeader();

                        if(header.parameterIdEquals(OvertoppingModuleVariablesEnumStringType.NETOVERTOPPINGRATE.toString()) && header.locationIdEquals(sectionsLookupTable.getStringValues(0)[iSection])) {
                            netOverToppingRateTimeSeriesArray = timeSeriesArray;
                        }
                        else if(header.parameterIdEquals(OvertoppingModuleVariablesEnumStringType.TOPOFWAVEWALLELEVATION.toString()) && header.locationIdEquals(sectionsLookupTable.getStringValues(0)[iSection])){
                            checkTopofWaveWallElevationTimeSeriesArray = timeSeriesArray;
                        }
                    }

                    //put the net overtopping Rate into the time series array
                    if(netOverToppingRateTimeSeriesArray != null) {
                        netOverToppingRateTimeSeriesArray.putValue(time, netOvertoppingRate);
                    }

                    if(checkTopofWaveWallElevationTimeSeriesArray !=null){

                        float value = 0f;

                        // The check series records by how much the section's tidal level exceeds
                        // the top of the wave wall, and 0 otherwise: level 5.2 against a wall top
                        // of 5.0 stores 0.2.
                        if (tidalLevelFromSupport > topofWaveWallElevation[iSection])
                            value = tidalLevelFromSupport - topofWaveWallElevation[iSection];

                        checkTopofWaveWallElevationTimeSeriesArray.putValue(time, value);

                    }

                }

            }
        }
    }

    /**
     * Returns the section's value of the given variable at this time, built from the support sites
     * around the section chainage in the way interpolationType selects, and appends it to the
     * debug line.
     */
    private float getInterpolatedValue(int interpolationType, float chainage,
                                String type, OvertoppingModuleLookupTable[] supportSiteTable, float arbitraryStnChainage, float valueOrFactor) {

        //general - support station lower
        OvertoppingModuleLookupTable supportStationLower = getNearestSupportStationLowerSide(supportSiteTable, chainage);

        //general - support station upper
        OvertoppingModuleLookupTable supportStationUpper = getNearestSupportStationUpperSide(supportSiteTable, chainage);

        float interpolatedValue = Float.NaN;

        // Beyond the last or before the first support site one side is missing, so both sides take
        // the same site and the value is held constant; at least one support site must exist.
        if (supportStationLower == null)
            supportStationLower = supportStationUpper;

        if (supportStationUpper == null)
            supportStationUpper = supportStationLower;

        // When both sides are the same site these chainages are equal, and the five-argument
        // overload then returns the upper value unchanged.
        float chainageLowerStn = supportStationLower.getCoefficientValue(CHAINAGE);
        float chainageUpperStn = supportStationUpper.getCoefficientValue(CHAINAGE);

        // An interpolation type not listed here leaves the result NaN, and NaN then flows into
        // every later formula for the section.
        switch (interpolationType) {
            case -6: //upper station takes the value of the support site numbered by valueOrFactor
                // valueOrFactor is a 1-based support site number, so 3 selects
                // supportSiteTable[2]. This writes into the shared support site table and puts
                // the station's own value back afterwards, so later sections still read it.
                int index = (int) valueOrFactor - 1;
                // The upper station's own value is kept so that it can be restored after the call
                // below.
                float ownValueUpperStn = supportStationUpper.getCalculatedValue(type);
                supportStationUpper.setCalculatedValue(type, supportSiteTable[index].getCalculatedValue(type));
                interpolatedValue = getInterpolatedValue(chainage, type, supportStationLower, supportStationUpper);
                supportStationUpper.setCalculatedValue(type, ownValueUpperStn);
                break;
            case 6: //lower station takes the value of the support site numbered by valueOrFactor
                int index1 = (int) valueOrFactor - 1;
                // Same 1-based numbering as case -6. It also writes into the shared support site
                // table and puts the station's own value back afterwards.
                float ownValueLowerStn = supportStationLower.getCalculatedValue(type);
                // The lower station's own value is kept so that it can be restored after the call
                // below.
                supportStationLower.setCalculatedValue(type, supportSiteTable[index1].getCalculatedValue(type));
                interpolatedValue = getInterpolatedValue(chainage, type, supportStationLower, supportStationUpper);
                supportStationLower.setCalculatedValue(type, ownValueLowerStn);
                break;
            case 5: //constant value
            case -5: //constant value
                float constantValue = valueOrFactor;
                // Passing the section chainage as both ends makes the denominator zero, so the
                // constant comes back unchanged.
                interpolatedValue = getInterpolatedValue(chainage, chainage, chainage, constantValue, constantValue);
                break;
            case 4: //upper station and arbitrary point carrying the lower station value
                float calValueUpperStn = supportStationUpper.getCalculatedValue(type);
                float calValueLowerStn = supportStationLower.getCalculatedValue(type);
                // The arbitrary point takes the place of the lower end and carries the lower
                // station's value, so the section is interpolated between that point and the upper
                // station.
                interpolatedValue = getInterpolatedValue(chainage, chainageUpperStn, arbitraryStnChainage, calValueUpperStn, calValueLowerStn);
                break;
            case 3: //upper station and arbitrary point carrying a constant value
                float constantValueLowerStn = valueOrFactor;
                calValueUpperStn = supportStationUpper.getCalculatedValue(type);
                // Here the arbitrary point is the lower end and carries valueOrFactor as a fixed
                // value.
                interpolatedValue = getInterpolatedValue(chainage, chainageUpperStn, arbitraryStnChainage, calValueUpperStn, constantValueLowerStn);
                break;
            case 2: //lower station value times factor
                // Example: a lower-station wave height of 2.0 with factor 0.8 gives 1.6 at every
                // chainage, since both ends are the section itself.
                calValueLowerStn = supportStationLower.getCalculatedValue(type) * valueOrFactor;
                interpolatedValue = getInterpolatedValue(chainage, chainage, chainage, calValueLowerStn, calValueLowerStn);
                break;
            case 1: //lowerstation
                // Both ends are the same station, so the station's value is returned as is.
                interpolatedValue = getInterpolatedValue(chainage, type, supportStationLower, supportStationLower);
                break;
            case 0: //nearest station interpolation
                // Example: sites at 100 with value 2 and at 200 with value 4 give 3 for a section
                // at 150.
                interpolatedValue = getInterpolatedValue(chainage, type, supportStationLower, supportStationUpper);
                break;
            case -1: //upperstation
                interpolatedValue = getInterpolatedValue(chainage, type, supportStationUpper, supportStationUpper);
                break;
            case -2: //upper station value times factor
                calValueUpperStn = supportStationUpper.getCalculatedValue(type) * valueOrFactor;
                interpolatedValue = getInterpolatedValue(chainage, chainage, chainage, calValueUpperStn, calValueUpperStn);
                break;
            // The arbitrary point is the upper end with valueOrFactor as its value, and the lower
            // station is the other end.
            case -3: //lower station and arbitrary point carrying a constant value
                constantValue = valueOrFactor;
                calValueLowerStn = supportStationLower.getCalculatedValue(type);
                interpolatedValue = getInterpolatedValue(chainage, arbitraryStnChainage, chainageLowerStn, constantValue, calValueLowerStn);
                break;
            case -4: //lower station and arbitrary point carrying the upper station value
                calValueLowerStn = supportStationLower.getCalculatedValue(type);
                calValueUpperStn = supportStationUpper.getCalculatedValue(type);
                // The arbitrary point is the upper end but carries the upper station's value,
                // while the interpolation runs from the lower station.
                interpolatedValue = getInterpolatedValue(chainage, arbitraryStnChainage, chainageLowerStn, calValueUpperStn, calValueLowerStn);
                break;
        }

        // Appended whatever the case, so the debug line holds one column per interpolated
        // variable.
        appendMessageStr(type, " " + interpolatedValue);

        return interpolatedValue;
    }

    /**
     * Interpolates one variable between two support-site tables by their chainages; when only one
     * table is given, its value is returned directly.
     */
    private float getInterpolatedValue(float chainage,
                                String variableId, OvertoppingModuleLookupTable supportStationLower,
                                OvertoppingModuleLookupTable supportStationUpper) {


        if (supportStationLower == null)
            return supportStationUpper.getCalculatedValue(variableId);
        else if (supportStationUpper == null)
            return supportStationLower.getCalculatedValue(variableId);
        else {
            float chainageLowerStn = supportStationLower.getCoefficientValue(CHAINAGE);
            float chainageUpperStn = supportStationUpper.getCoefficientValue(CHAINAGE);

            float calValueLowerStn = supportStationLower.getCalculatedValue(variableId);
            float calValueUpperStn = supportStationUpper.getCalculatedValue(variableId);

            // Argument order of the five-argument overload is upper chainage before lower, and
            // upper value before lower.
            return getInterpolatedValue(chainage, chainageUpperStn,
                    chainageLowerStn, calValueUpperStn, calValueLowerStn);
        }
    }

    /**
     * Plain linear interpolation along chainage, measured from the lower end toward the upper end.
     */
    private float getInterpolatedValue(float chainage, float chainageUpperStn,
                                float chainageLowerStn, float calValueUpperStn, float calValueLowerStn) {

        float denominator = (chainageUpperStn - chainageLowerStn);

        // Equal end chainages return the upper value; the constant and factor cases in the
        // dispatcher rely on this by passing one chainage for both ends.
        if (denominator == 0.0)
            return calValueUpperStn;

        // The factor is not clamped, so a chainage outside the two ends extrapolates: ends at 100
        // and 200 with values 2 and 4 give 5 at chainage 250.
        float factor = (chainage - chainageLowerStn) / (denominator);

        return calValueLowerStn + factor * (calValueUpperStn - calValueLowerStn);
    }

    /**
     * For each support site, computes the tidal range from the input tidal level and the site's
     * mean residuals, then interpolates that site's table on range, tidal state, wind speed and
     * wind direction.
     */
    private void estimatedTidalRangeFunction(
            OvertoppingModuleLookupTable[] supportSiteLookup, float[] lookUpValues, double tidalLevel,
            double tidalState, double windDirection, double windSpeed) {

        // Column positions, sort order and data type are looked up again for each table, since
        // each site's table may lay out its columns differently.
        boolean[] ordering = new boolean[lookUpValuesColParameterIds.length];
        int[] dataType = new int[lookUpValuesColParameterIds.length];
        int[] lookUpValuesColIndexes = new int[lookUpValuesColParameterIds.length];

        for (int i = 0; i < supportSiteLookup.length; i++) {

            OvertoppingModuleLookupTable lookupTable = supportSiteLookup[i];

            setInfoMessage("Calculating Wave Conditions at Support Sites " + lookupTable.getVariableId());

            for (int iVariable = 0; iVariable < lookUpValuesColParameterIds.length; iVariable++) {
                lookUpValuesColIndexes[iVariable] = lookupTable.getColumnIndex(lookUpValuesColParameterIds[iVariable]);
                ordering[iVariable] = lookupTable.isAscending(lookUpValuesColIndexes[iVariable]);
                dataType[iVariable] = lookupTable.getDatatype(lookUpValuesColIndexes[iVariable]);
            }

            // Mean residuals is a fixed per-site coefficient from the table, not a time series.
            double dValue = lookupTable.getCoefficientValue(MEANRESIDUALS);
            estimatedTidalRangeFunction.addVariable(MEANRESIDUALS, dValue);
            estimatedTidalRangeFunction.addVariable(TIDALLEVEL, tidalLevel);

            // The site's calculated tidal level is the input level plus its mean residuals;
            // getInterpolatedValue reads this value for sections that use TIDALLEVEL.
            lookupTable.setCalculatedValue(TIDALLEVEL, (float) (tidalLevel + dValue));

            // Example: tidal level 2.0 and mean residuals 0.1 give (2.0 + 0.1) - (-5.51 - 0.1) =
            // 7.71.
            double tidalRange = estimatedTidalRangeFunction.getValue();

            setDebugMessage(TIDALRANGE + " = " + tidalRange);

            //fill array with values for function parameters from lookup
            lookUpValues[0] = (float) tidalRange;
            // The cast to int drops any fraction before the state is stored as a float.
            lookUpValues[1] = (int) tidalState;
            lookUpValues[2] = (float) windSpeed;
            lookUpValues[3] = (float) windDirection;

            // The four values are matched against the columns in lookUpValuesColIndexes; the
            // calculated wave period, height and direction are read back from this table
            // afterwards.
            lookupTable.getInterpolatedValue(lookUpValuesColIndexes, lookUpValues, true, false);

            setDebugMessage(TIDALLEVEL + " = " + lookupTable.getCalculatedValue(TIDALLEVEL));
            setDebugMessage(MEANWAVEPERIOD + " = " + lookupTable.getCalculatedValue(MEANWAVEPERIOD));
            setDebugMessage(WAVEHEIGHT + " = " + lookupTable.getCalculatedValue(WAVEHEIGHT));
            setDebugMessage(WAVEDIRECTION + " = " + lookupTable.getCalculatedValue(WAVEDIRECTION));
        }

    }

    /**
     * Net rate is the product of the rate, the wave wall efficiency and the angled wave attack
     * factor.
     */
    private float netOvertoppingRate(float overtoppingRate, float waveWallEfficiency, float angledWaveAttackFactor) {

        netOvertoppingRateFunction.addVariable(OVERTOPPINGRATE, overtoppingRate);
        netOvertoppingRateFunction.addVariable(WAVEWALLEFFICIENCY, waveWallEfficiency);
        netOvertoppingRateFunction.addVariable(ANGLEDWAVEATTACKEDFACTOR, angledWaveAttackFactor);

        float netOvertoppingRate = (float) netOvertoppingRateFunction.getValue();

        return netOvertoppingRate;
    }

    /**
     * Feeds the section's wave period, wave height, freeboard and coefficients A and B into the
     * rate formula.
     */
    private float overtoppingRate(float meanWavePeriodFromSupport, float meanWaveHeightFromSupport, float freeBoard,
                                 float coefficientA, float coefficientB) {

        overtoppingRateFunction.addVariable(MEANWAVEPERIOD, meanWavePeriodFromSupport);
        overtoppingRateFunction.addVariable(WAVEHEIGHT, meanWaveHeightFromSupport);
        overtoppingRateFunction.addVariable(FREEBOARD, freeBoard);
        overtoppingRateFunction.addVariable(COEFFICIENTA, coefficientA);
        overtoppingRateFunction.addVariable(COEFFICIENTB, coefficientB);

        float overtoppingRate = (float) overtoppingRateFunction.getValue();

        return overtoppingRate;
    }

    private float waveWallCoefficient(float seaWallSlope) {

        //get wave wall coefficient
        if (seaWallSlope < 2.5)
            return 1.0F;
        else if (seaWallSlope > 4.0)
            return 1.27F;
        else {
            // Only slopes from 2.5 to 4.0 reach the formula, which ramps linearly between the two
            // constants: slope 2.5 gives 1.0, 4.0 gives 1.27 and 3.25 gives 1.135.
            waveWallCoefficientFunction.addVariable(SEAWALLSLOPE, seaWallSlope);
            float waveWallCoefficient = (float) waveWallCoefficientFunction.getValue();

            return waveWallCoefficient;
        }
    }

    /**
     * Evaluates berm level minus tidal level, so a berm at 3 with water at 4 gives -1.
     */
    private float relativeBermLevel(float tidalLevelFromSupport, float bermLevel) {

        relativeBermLevelFunction.addVariable(TIDALLEVEL, tidalLevelFromSupport);
        relativeBermLevelFunction.addVariable(BERMLEVEL, bermLevel);

        float relativeBermLevel = (float) relativeBermLevelFunction.getValue();

        return relativeBermLevel;
    }

    /**
     * Returns the plain sea wall slope unless the berm lies above the water, in which case the
     * berm width is spread over the height between revetment top and water level.
     */
    private float effectiveSlope(float tidalLevelFromSupport, float relativeBermLevel,
                                float seaWallSlope, float bermWidth, float topofRevetment) {

        float effectiveSlope = seaWallSlope;

        if (relativeBermLevel > 0) {
            effectiveSlopeFunction.addVariable(TIDALLEVEL, tidalLevelFromSupport);
            effectiveSlopeFunction.addVariable(BERMWIDTH, bermWidth);
            effectiveSlopeFunction.addVariable(SEAWALLSLOPE, seaWallSlope);
            effectiveSlopeFunction.addVariable(TOPOFREVETMENT, topofRevetment);
            effectiveSlope = (float) effectiveSlopeFunction.getValue();
        }

        return effectiveSlope;
    }

    /**
     * Returns 1 for an efficiency of exactly 1; otherwise evaluates the angled attack formula and
     * floors the result at 0.1.
     */
    private float angledWaveAttackFactor(float waveWallEfficiency) {

        //get angled wave attack factor
        float angledWaveAttackFactor = 1.0f;

        // The formula at efficiency 1 would give -1.18 * ln(1) - 0.4 = -0.4, floored to 0.1, so
        // skipping it keeps the full rate for sections without an effective wall.
        if (Float.compare(waveWallEfficiency, 1.0f) != 0) {
            angledWaveAttackFunction.addVariable(WAVEWALLEFFICIENCY, waveWallEfficiency);
            angledWaveAttackFactor = (float) angledWaveAttackFunction.getValue();
        }

        // Small reductions fall below the floor: efficiency 0.9 gives about -0.28, raised to 0.1.
        if (angledWaveAttackFactor < 0.1)
            angledWaveAttackFactor = 0.1f;

        return angledWaveAttackFactor;
    }

    /**
     * Evaluates exp((adjusted freeboard - C) / CF) with C and CF from the last interpolation of
     * the wave wall height factor table.
     */
    private float waveWallEfficiency(float adjustedFreeBoard, OvertoppingModuleLookupTable coeffcientLookupTable) {

        waveWallEfficiencyFunction.addVariable(FREEBOARD, adjustedFreeBoard);
        float coeffCF = coeffcientLookupTable.getCalculatedValue(CF);
        waveWallEfficiencyFunction.addVariable(CF, coeffCF);
        float coeffC = coeffcientLookupTable.getCalculatedValue(C);
        waveWallEfficiencyFunction.addVariable(C, coeffC);
        float waveWallEfficiency = (float) waveWallEfficiencyFunction.getValue();

        // Clamps to the range 0.02 to 1, so an efficiency above 1 can never raise the rate and the
        // floor keeps a little overtopping.
        if (waveWallEfficiency < 0.02)
            waveWallEfficiency = 0.02f;

        if (waveWallEfficiency > 1)
            waveWallEfficiency = 1f;

        return waveWallEfficiency;
    }

    /**
     * Freeboard divides the height of the revetment top above the water by roughness times wave
     * period times the square root of 9.81 times wave height.
     */
    private float freeBoard(float topofRevetment,
                                float tidalLevelatSupport, float meanWavePeriodFromSupport, float meanWaveHeightFromSupport,
                                float slopeRoughness) {

        freeBoardFunction.addVariable(TOPOFREVETMENT, topofRevetment);
        freeBoardFunction.addVariable(TIDALLEVEL, tidalLevelatSupport);
        freeBoardFunction.addVariable(SLOPEROUGHNESS, slopeRoughness);
        freeBoardFunction.addVariable(MEANWAVEPERIOD, meanWavePeriodFromSupport);
        freeBoardFunction.addVariable(WAVEHEIGHT, meanWaveHeightFromSupport);
        float freeBoard = (float) freeBoardFunction.getValue();
        return freeBoard;
    }

    /**
     * Scales the freeboard by the wave wall coefficient, so a coefficient of 1.27 on a freeboard
     * of 0.1 gives 0.127.
     */
    private float adjustedFreeBoard(float waveWallCoefficient, float freeboard) {

        adjustedFreeBoardFunction.addVariable(WAVEWALLCOEFFICIENT, waveWallCoefficient);
        adjustedFreeBoardFunction.addVariable(FREEBOARD, freeboard);
        float adjustedFreeBoard = (float) adjustedFreeBoardFunction.getValue();

        return adjustedFreeBoard;
    }

    /**
     * Evaluates wall height divided by the height of the revetment top above the given tidal
     * level.
     */
    private float wallHeightFactor(double tidalLevel, float topofRevetment, float waveWallHeight) {

        waveWallHeightFactorFunction.addVariable(TIDALLEVEL, tidalLevel);
        waveWallHeightFactorFunction.addVariable(TOPOFREVETMENT, topofRevetment);
        waveWallHeightFactorFunction.addVariable(WAVEWALLHEIGHT, waveWallHeight);

        float waveWallHeightFactor = (float) waveWallHeightFactorFunction.getValue();

        return waveWallHeightFactor;

    }

    /**
     * Scans every support site and keeps the one whose chainage is the smallest of those at or
     * above the given chainage; null when every site lies below.
     */
    private OvertoppingModuleLookupTable getNearestSupportStationLowerSide(
            OvertoppingModuleLookupTable[] supportSiteLookup, float chainage) {

        OvertoppingModuleLookupTable supportStationLower = null;

        for (int iSupport = 0; iSupport < supportSiteLookup.length; iSupport++) {

            float chainageSupportStation = supportSiteLookup[iSupport].getCoefficientValue(CHAINAGE);

            // An exact chainage match qualifies for both this and the upper-side search, so a
            // section exactly at a site uses that site alone.
            if (chainage <= chainageSupportStation) {
                if (supportStationLower != null) {
                    if (chainageSupportStation < supportStationLower.getCoefficientValue(CHAINAGE))
                        supportStationLower = supportSiteLookup[iSupport];

                } else {
                    supportStationLower = supportSiteLookup[iSupport];
                }
            }
        }

        return supportStationLower;
    }

    /**
     * Keeps the site whose chainage is the largest of those at or below the given chainage; null
     * when every site lies above.
     */
    private OvertoppingModuleLookupTable getNearestSupportStationUpperSide(
            OvertoppingModuleLookupTable[] supportSiteLookup, float chainage) {

        OvertoppingModuleLookupTable supportStationUpper = null;

        for (int iSupport = 0; iSupport < supportSiteLookup.length; iSupport++) {

            float chainageSupportStation = supportSiteLookup[iSupport].getCoefficientValue(CHAINAGE);

            if (chainage >= chainageSupportStation) {
                if (supportStationUpper != null) {
                    if (chainageSupportStation > supportStationUpper.getCoefficientValue(CHAINAGE))
                        supportStationUpper = supportSiteLookup[iSupport];

                } else {
                    supportStationUpper = supportSiteLookup[iSupport];
                }
            }
        }

        return supportStationUpper;
    }

    /**
     * Returns the first table whose output variable id equals id or whose parameter ids include
     * id, in array order; null when none match.
     */
    private OvertoppingModuleLookupTable getLookupTable(
            String id, OvertoppingModuleLookupTable[] lookupTables) {

        for (int iTable = 0; iTable < lookupTables.length; iTable++) {

            OvertoppingModuleLookupTable lookupTable = lookupTables[iTable];

            if ((lookupTable.getOutputVariableId() != null) && id.equals(lookupTable.getOutputVariableId()))
                return lookupTable;
            else {
                if (ObjectArrayUtils.contains(lookupTable.getParameterIds(), id))
                    return lookupTable;
            }
        }
        return null;
    }

    /**
     * Collects every matching table once, keeping array order, which the berm coefficient blend
     * relies on to tell the slope 2 table from the slope 4 table.
     */
    private OvertoppingModuleLookupTable[] getLookupTables(String id, OvertoppingModuleLookupTable[] lookupTables) {

        ArrayList lookupTableList = new ArrayList();

        for (int iTable = 0; iTable < lookupTables.length; iTable++) {

            OvertoppingModuleLookupTable lookupTable = lookupTables[iTable];

            if ((lookupTable.getOutputVariableId() != null) && id.equals(lookupTable.getOutputVariableId()) && !lookupTableList.contains(lookupTable)) {
                lookupTableList.add(lookupTable);
            }

            if (ObjectArrayUtils.contains(lookupTable.getParameterIds(), id) && !lookupTableList.contains(lookupTable))
                lookupTableList.add(lookupTable);
        }

        OvertoppingModuleLookupTable[] result = new OvertoppingModuleLookupTable[lookupTableList.size()];
        return (OvertoppingModuleLookupTable[]) lookupTableList.toArray(result);
    }

    /**
     * Builds an empty output series for each variable of each configured output file at each
     * section id of the first section table, sized to the input period.
     */
    private TimeSeriesArrays createOutputTimeSeries(OvertoppingModuleLookupTable[] sections,
                                                        Period period, final TimeStep timeStep){

        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, 1);

        // File type 0 selects the output files, mirroring its use for input time series in
        // readInputTimeSeries.
        OvertoppingModuleConfiguration.OvertoppingModuleFile[] outputFiles = config.getOutputFiles(0);

        for (int iFile = 0; iFile < outputFiles.length; iFile++) {

            OvertoppingModuleConfiguration.OvertoppingModuleFile outputFile = outputFiles[iFile];

            int variablesCount = (outputFile.getVariablesCount() * sections[0].getMaxRows());

            final TimeSeriesArray[] arrays = new TimeSeriesArray[variablesCount];

            for (int i = 0; i < variablesCount; i++) {
                arrays[i] = new TimeSeriesArray(new TextHeader(String.valueOf(i)), timeStep, 1);
            }

            String[] paramterIds = outputFile.getVariableIds();
            // Locations come only from the first section table, so sections of later tables whose
            // ids are not in it get no output series.
            String[] locationIds = sections[0].getStringValues(0);

            TimeSeriesArrays timeSeriesOutputArrays = fillTimeSeriesArrays(period, timeStep, paramterIds, locationIds);

            timeSeriesArrays.addAll(timeSeriesOutputArrays);
        }

        return timeSeriesArrays;
    }

    /**
     * Reads the time series of the first input file.
     *
     * @throws nl.ixvodex.overtopping.OvertoppingModuleException
     *          exception occuring during processing
     */
    protected TimeSeriesArrays readInputTimeSeries() throws OvertoppingModuleException {

        // File type 0 selects the input time series files.
        OvertoppingModuleConfiguration.OvertoppingModuleFile[] inputFiles = config.getInputFiles(0);

        for (int iFile = 0; iFile < inputFiles.length; iFile++) {

            OvertoppingModuleConfiguration.OvertoppingModuleFile inputFile = inputFiles[iFile];

            setInfoMessage("Reading Time Series " + inputFile.getFileName());

            final int variablesCount = inputFile.getVariablesCount();
            final TimeSeriesArray[] arrays = new TimeSeriesArray[variablesCount];

            for (int i = 0; i < variablesCount; i++) {
                // Placeholder arrays that the CSV reader fills; their text headers are replaced by
                // fillTimeSeriesArrays once the values are read.
                arrays[i] = new TimeSeriesArray(new TextHeader(String.valueOf(i)), IrregularTimeStep.INSTANCE, 0);
            }

            try {
                final CsvTimeSeriesReader timeSeriesReader = new CsvTimeSeriesReader(inputFile.getFile());
                try {
                    // Input is tab-separated with the date and time in column 0, read as GMT;
                    // setLenient(true) lets SimpleDateFormat roll out-of-range fields over.
                    timeSeriesReader.setColumnSeparatorChar('\t');
                    timeSeriesReader.setDateTimeColumnIndex(0);
                    final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                    dateTimeFormat.setLenient(true);
                    dateTimeFormat.setTimeZone(DateUtils.GMT);
                    timeSeriesReader.setDateTimeFormat(dateTimeFormat);
                    // Each configured column index feeds the array at the same position, which
                    // later receives the parameter id at that position.
                    timeSeriesReader.read(arrays, inputFile.getColumnIndices());
                } finally {
                    timeSeriesReader.close();
                }
            } catch (final IOException e) {
                // I/O and date parsing errors are both wrapped so that run reports them through
                // its single catch.
                throw new OvertoppingModuleException(e.getMessage(), e);
            } catch (final ParseException e) {
                throw new OvertoppingModuleException(e.getMessage(), e);
            }

            final String[] paramterIds = inputFile.getVariableIds();

            final TimeSeriesArrays timeSeriesArrays = fillTimeSeriesArrays(arrays, paramterIds);

            // The loop returns inside its first pass, so only the first configured file is read,
            // and null is returned when none is configured.
            return timeSeriesArrays;
        }

        return null;
    }

    /**
     * Gives each read array a header with its parameter id and a time step inferred from its first
     * two times; paramterIds needs at least as many entries as arrays.
     */
    private TimeSeriesArrays fillTimeSeriesArrays(final TimeSeriesArray[] arrays, final String[] paramterIds) {
        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, arrays.length);

        for (int i = 0; i < arrays.length; i++) {
            final String parameterId = paramterIds[i];
            final DefaultTimeSeriesHeader descriptor = new DefaultTimeSeriesHeader();
            if (arrays.length > 0) {
                final TimeStep timeStep = getTimeStep(arrays, i);
                descriptor.setTimeStep(timeStep);
            } else {
                descriptor.setTimeStep(IrregularTimeStep.INSTANCE);
            }
            descriptor.setParameterId(parameterId);
            // A new array is built from the descriptor and the read values, so the headers of the
            // input arrays are never changed.
            timeSeriesArrays.add(new TimeSeriesArray(descriptor, arrays[i]));
        }

        return timeSeriesArrays;
    }


    /**
     * Creates one series per parameter and location pair, parameter-major: with parameters P1, P2
     * and locations L1, L2 the order is P1/L1, P1/L2, P2/L1, P2/L2.
     */
    private TimeSeriesArrays fillTimeSeriesArrays(final Period period, final TimeStep timeStep, String[] paramterIds, String[] locationsIds) {
        final TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(DefaultTimeSeriesHeader.class, 1);

        for (int iPar = 0; iPar < paramterIds.length; iPar++) {
            final String parameterId = paramterIds[iPar];
            for(int iLoc=0; iLoc<locationsIds.length; iLoc++) {
                final String locationId = locationsIds[iLoc];
                final DefaultTimeSeriesHeader descriptor = new DefaultTimeSeriesHeader();
                descriptor.setTimeStep(timeStep);
                descriptor.setParameterId(parameterId);
                descriptor.setLocationId(locationId);
                TimeSeriesArray array = new TimeSeriesArray(descriptor, timeStep);
                // Capacity is reserved for the whole input period, so putValue can store a value
                // at any input time.
                array.ensureCapacity(period);
                timeSeriesArrays.add(array);
            }
        }

        return timeSeriesArrays;
    }

    private void writeToAsciiFile(OvertoppingModuleLookupTable[] sections, TimeSeriesArrays outputTimeSeriesArrays) throws OvertoppingModuleException {

        // For each output file, picks every output series whose parameter id belongs to that file
        // and writes them as columns of one tab-separated file.
        OvertoppingModuleConfiguration.OvertoppingModuleFile[] outputFiles = config.getOutputFiles(0);

        for (int iFile = 0; iFile < outputFiles.length; iFile++) {

            final OvertoppingModuleConfiguration.OvertoppingModuleFile outputFile = outputFiles[iFile];

            final File file = outputFile.getFile();

            try {
                final CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(file);
                try {
                    writer.setColumnSeparatorChar('\t');
                    // Missing values are written as -999.99, and times use the yyyy-MM-dd HH:mm:ss
                    // pattern.
                    writer.setMissingValueText("-999.99");
                    writer.setTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    writer.setTimePrinted(true);
                    // Up to five decimals with a dot as separator whatever the default locale:
                    // 0.123456789 prints as 0.12346 and 3.0 as 3.
                    writer.setNumberFormat(new DecimalFormat("#########.#####", new DecimalFormatSymbols(Locale.US)));

                    final String[] variables = outputFile.getVariableIds();

                    // Sized for one column per variable per row of the first section table, which
                    // matches the number of series createOutputTimeSeries made for this file.
                    int variablesCount = (outputFile.getVariablesCount() * sections[0].getMaxRows());

                    final TimeSeriesArray[] arrays = new TimeSeriesArray[variablesCount];

                    StringBuffer header2 = new StringBuffer();

                    int index = 0;

                    for (int iArray = 0; iArray < outputTimeSeriesArrays.size(); iArray++) {

                        final TimeSeriesArray timeSeriesFloatArray = outputTimeSeriesArrays.get(iArray);
                        final TimeSeriesHeader header = timeSeriesFloatArray.getHeader();

                        // Columns appear in the order of the series list, and each chosen series
                        // adds its location id in angle brackets to the second header line.
                        if (ObjectArrayUtils.contains(variables, header.getParameterId())) {
                            header2.append(" <" + header.getLocationId() + "> ");
                            arrays[index] = timeSeriesFloatArray;
                            index++;
                        }
                    }

                    // The first header line always names the net overtopping rate parameter,
                    // whatever variables the file holds.
                    final String headerLine1 = writeHeaderLine1(NETOVERTOPPINGRATE);
                    final String headerLine2 = writeHeaderLine2(header2);

                    writer.println(headerLine1);
                    writer.println(headerLine2);

                    writer.write(arrays);

                }finally {
                    writer.close();
                }
            }catch (IOException e){
                throw new OvertoppingModuleException(e.getMessage(), e);
            }
        }
    }

    /**
     * Builds the first header line: the marker "#Parameter:", a tab, then the given text.
     */
    private String writeHeaderLine1(String msg) {

        StringBuffer locationString = new StringBuffer();
        String colSep = TextUtils.string('\t', 1);
        locationString.append("#Parameter:" + colSep + msg);

        return locationString.toString();
    }

    /**
     * Builds the second header line: the marker "#Date Column:", a tab, then the location list
     * gathered in writeToAsciiFile.
     */
    private String writeHeaderLine2(StringBuffer msg) {

        StringBuffer parameterString = new StringBuffer();
        String colSep = TextUtils.string('\t', 1);
        parameterString.append("#Date Column:" + colSep + msg);

        return parameterString.toString();
    }

    /**
     * Loads each configured file of the given type into its own lookup table, in configuration
     * order, one table row per non-comment line.
     */
    private OvertoppingModuleLookupTable[] readLookUpTables(int fileType)
            throws OvertoppingModuleException {

        OvertoppingModuleConfiguration.OvertoppingModuleFile[] inputFiles = config.getInputFiles(fileType);

        OvertoppingModuleLookupTable[] lookupTables = new OvertoppingModuleLookupTable[inputFiles.length];

        for (int iFile = 0; iFile < inputFiles.length; iFile++) {

            OvertoppingModuleConfiguration.OvertoppingModuleFile inputFile = inputFiles[iFile];

            setInfoMessage("Reading LookUp Table for " + inputFile.getId());

            int[] columnIndices = inputFile.getColumnIndices();

            OvertoppingModuleLookupTable lookupTable = new OvertoppingModuleLookupTable(inputFile, this);

            try {
                LineReader csvReader = new LineReader(inputFile.getFile());
                try {
                    // Lines starting with '#' are skipped as comments, so they add no row.
                    csvReader.setCommentLinePrefix('#');

                    String[] strings;
                    while ((strings = csvReader.readLine('\t')) != null) {
                        // Cells are trimmed before use, so padding around tab-separated values
                        // does not reach the table.
                        TextUtils.trimElements(strings);
                        final int length = strings.length;
                        for (int iCol = 0; iCol < columnIndices.length; iCol++) {
                            // Configured column numbers are 1-based: a value of 3 reads
                            // strings[2]. A number of 0 or past the line's end leaves that table
                            // column unset for the row.
                            final int colIndex = columnIndices[iCol] - 1;
                            if (colIndex >= 0 && colIndex < length)
                                lookupTable.setValue(iCol, strings[colIndex]);
                        }
                        // The row is counted even when none of its cells matched a configured
                        // column.
                        lookupTable.incrementRowCount();
                    }

                } finally {
                    csvReader.close();
                }

            } catch (final IOException e) {
                throw new OvertoppingModuleException(e.getMessage(), e);
            }

            // resize is called once all rows are read, before the table is used.
            lookupTable.resize();
            lookupTables[iFile] = lookupTable;
        }

        return lookupTables;
    }

    /**
     * Infers an equidistant step from the first two times, so values at 00:00 and 01:00 give a
     * step of 3600000 milliseconds starting at 00:00; fewer than two values give an irregular
     * step.
     */
    private TimeStep getTimeStep(final TimeSeriesArray[] arrays, int i) {
        final TimeStep timeStep;
        if (arrays[i].size() > 1) {
            long startTime = arrays[i].getTime(0);
            long secondTime = arrays[i].getTime(1);
            timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(secondTime - startTime, startTime);
        } else {
            timeStep = IrregularTimeStep.INSTANCE;
        }
        return timeStep;
    }

    private JEP estimatedTidalRange() {

        // Tidal range from the input tidal level and the site's mean residuals; the mean residuals
        // appear on both sides, so the result equals tidal level plus twice the residuals plus
        // 5.51.
        final String expression =
                "( " +
                        TIDALLEVEL +
                        " + " +
                        MEANRESIDUALS +
                        ") - ( -5.51 - " +
                        MEANRESIDUALS + " ) ";

        return parseExpression(expression);
    }

    private JEP waveWallCoefficient() {

        final float kMin = 2.5f;
        final float kMax = 4.0f;
        final float AfMax = 1.27f;
        final float AfMin = 1.0f;

        // The float constants are concatenated as text, giving ((slope - 2.5) / (4.0 - 2.5)) *
        // (1.27 - 1.0) + 1.0.
        final String expression =
                " (( " +
                        SEAWALLSLOPE +
                        " - " +
                        kMin +
                        ") / ( " +
                        kMax +
                        " - " +
                        kMin +
                        " )) " +
                        " * ( " +
                        AfMax +
                        " - " +
                        AfMin +
                        " ) + " +
                        AfMin;

        return parseExpression(expression);
    }

    private JEP waveWallHeightFactor() {

        ///WallHeightFactor(Kb) = WaveWallHeight(H)/(TopOfRevetmentLevel(Rh)-TIDALLEVEL(zw))
        final String expression =
                " ( " +
                        WAVEWALLHEIGHT +
                        " ) / " +
                        "( " +
                        TOPOFREVETMENT +
                        " - " +
                        TIDALLEVEL +
                        " ) ";

        // Example: wall height 1, revetment top 6, tidal level 4 give 1 / (6 - 4) = 0.5.
        return parseExpression(expression);
    }

    private JEP freeBoard() {

        //freeboard (m) = (Rh - zw)/(slope_roughness * MeanWavePeriod (Tm) * SQRT((g * WAVEHEIGHT))
        final String expression =
                " ( " +
                        TOPOFREVETMENT +
                        " - " +
                        TIDALLEVEL +
                        " ) /  ( " +
                        SLOPEROUGHNESS +
                        " * " +
                        MEANWAVEPERIOD +
                        " *  sqrt( " +
                        g +
                        " * " +
                        WAVEHEIGHT +
                        ")  ) ";

        // Example: revetment top 6, tidal level 4, roughness 1, period 5, height 1 give 2 / (5 *
        // sqrt(9.81)), about 0.128.
        return parseExpression(expression);
    }

    private JEP adjustedFreeBoard() {

        // The names here must stay the same as WAVEWALLCOEFFICIENT and FREEBOARD, which
        // adjustedFreeBoard passes to addVariable.
        final String expression = "WaveWallCoeff * " + " freeboard";
        return parseExpression(expression);
    }

    private JEP waveWallEffciency() {

        // FREEBOARD here receives the adjusted freeboard: 0.05 with C 0.1 and CF 0.05 gives
        // exp(-1), about 0.368.
        final String expression = "exp (( " + FREEBOARD + " - " + " " + C + " ) / " + CF + ") ";

        return parseExpression(expression);
    }

    private JEP angledWaveAttack() {

        // Example: efficiency 0.368 gives -1.18 * ln(0.368) - 0.4, about 0.78.
        final String expression = "-1.18 * " + " ln ( " + WAVEWALLEFFICIENCY + " ) - 0.4  ";

        return parseExpression(expression);
    }

    private JEP relativeBermLevel() {

        // A positive result means the berm lies above the water, which is the only case in which
        // effectiveSlope uses its formula.
        final String expression = BERMLEVEL + " - " + TIDALLEVEL;

        return parseExpression(expression);
    }

    private JEP effectiveSlope() {

        // Example: berm width 10, slope 3, revetment top 6, tidal level 1 give (10 + 3 * 5) / 5 =
        // 5.
        final String expression = "(" + BERMWIDTH + " + " + SEAWALLSLOPE + " * ( " + TOPOFREVETMENT + " - " + TIDALLEVEL + " )) / ( "
                + TOPOFREVETMENT + " - " + TIDALLEVEL + " ) ";
        return parseExpression(expression);
    }

    private JEP overtoppingRate() {

        // Example: A 0.01, period 5, height 1, B 20 and freeboard 0.1 give 0.01 * 5 * 9.81 * 1 *
        // exp(-2), about 0.066.
        final String expression = COEFFICIENTA + " * " + MEANWAVEPERIOD + " *  " + g + " * " + WAVEHEIGHT + " * exp ( -"
                + COEFFICIENTB + " *  " + FREEBOARD + " )  ";

        return parseExpression(expression);
    }

    private JEP netOvertoppingRate() {

        // Example: a rate of 0.066 with efficiency 0.368 and factor 0.78 gives about 0.019.
        final String expression = OVERTOPPINGRATE + " * " + WAVEWALLEFFICIENCY + " *  " + ANGLEDWAVEATTACKEDFACTOR;

        return parseExpression(expression);
    }

    /**
     * Parses one formula into a JepPlus object; undeclared names are allowed so that the variables
     * can be set later through addVariable, and standard functions such as exp, ln and sqrt are
     * available.
     */
    private JEP parseExpression(String expression) {
        final JEP function = new JepPlus();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);
        function.parseExpression(expression);
        final String errorInfo = function.getErrorInfo();
        // A parse error stops the whole run, with the failing expression included in the message.
        if (function.hasError()) {
            throw new IllegalArgumentException(errorInfo + " see in expression " + expression);
        }

        return function;
    }

    /**
     * Resets both debug strings so that the next section starts with empty lines.
     */
    private void clearMessageStr() {

        strAppendMessage = "";
        strAppendHeader = "";
    }

    /**
     * Appends a value to the message line and its name to the header line, each preceded by a tab,
     * so the two lines stay column-aligned when logged.
     */
    private void appendMessageStr(String header, String msg) {

        strAppendMessage = strAppendMessage + "\t" + msg;
        strAppendHeader = strAppendHeader + "\t" + header;

    }
}
