/*
 * Runs a reservoir simulation driven by an XML configuration. run takes a root directory and a
 * configuration file name, loads ReservoirModuleConfiguration and opens a PI diagnostics file. It
 * then dispatches on the configured inflow function to a Bruton or Holbeam sub-module, which
 * receives this instance and can use the protected helpers below: coefficient loading,
 * per-elevation outflow from spillway, gate and user-defined expressions, table lookups, output
 * series construction and gap checks. The arrays that come back are written as a tab-separated
 * file under the export directory, and the diagnostics are flushed before the exit code is
 * returned. The configuration and root directory are static, so all instances share them.
 */
package nl.ixvodex.reservoir;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.castor.ReservoirOutflowComplexType;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.JEP;

public class ReservoirModule {

    private static final Logger log = LogManager.getLogger();
    /**
     * Gravitational acceleration in m/s², used for the sqrt(2g) term of the spillway and gate
     * formulas.
     */
    private static final float G = 9.81f;

    /**
     * Static, so each run overwrites it for every instance; initDiagnosticFile and
     * writeToAsciiFile read it.
     */
    private static ReservoirModuleConfiguration reservoirConfig;
    private static File rootDir;

    /**
     * Set in run from the configuration; each entry is either a named outflow method (spillway,
     * gate) or carries a user-defined expression, and each has an elevation range with an
     * inclusive lower and an exclusive upper limit.
     */
    private ReservoirOutflowComplexType[] outflowFunctions;
    private String inflowFunction;
    private String functionExpression;
    /**
     * Code from userDefinedParameters: 0 none, 1 level only, 2 area only, 3 both; selects the
     * branch taken in calculateOutflow.
     */
    private int userDefinedParameters;

    /**
     * Null until initDiagnosticFile succeeds; most methods below use it without a null check, so
     * they depend on run having opened it first.
     */
    private PiDiagnostics diagnostics;

    // outflow function coefficients
    float spillwayCd = 0f;
    /**
     * These and spillwayCd above are filled by outFlowFunctionConstants from coefficients with
     * matching names; any coefficient that is not configured keeps 0, and with width and side
     * slope both 0 the spillway flow is 0.
     */
    float spillwayLevel = 0f;
    float spillwayWidth = 0f;
    float spillwaySideslope = 0f;

    /**
     * Filled by outFlowFunctionConstants in the same way; gateBlockage is a percentage, so 0 means
     * an unobstructed opening.
     */
    float gateLevel = 0f;
    float gateCc = 0f;
    float gateOpening = 0f;
    float gateWidth = 0f;
    float gateBlockage = 0f;

    /**
     * Shared by both gap fillers: a gap is flagged when it is longer than this many hours of
     * steps; with 15-minute steps there are 4 per hour, so the limit is 12 missing values.
     */
    private final int maxGapLength = 3; // Maximum gap in hours

    /**
     * Turns a nonzero exit code into an exception so that a failed run is visible to the caller of
     * main.
     */
    public static void main(String[] args) throws Exception {
        final int exitCode = new ReservoirModule().run(args);
        if (exitCode != 0) {
            throw new Exception("ReservoirModule failed");
        }
    }

    /**
     * args[0] is the root directory and args[1] the configuration path resolved against it.
     * Returns 0 only when the output file was written. It returns 1 when the configuration fails
     * to load, for singleInflow, when no series come back (including an inflow name matching none
     * of the branches, since timeSeriesOut then stays null), or when writing fails.
     */
    public int run(final String[] args) {
        // parse startup parameters and initialise ReservoirModuleConfiguration
        rootDir = new File(args[0]);
        final String configFileName = args[1];

        try {
            final File configFile = FileUtils.getAbsoluteFile(rootDir, configFileName);
            if (! configFile.exists()) {
                throw new ReservoirModuleException("Configuration file does not exist:" + configFile.getAbsolutePath());
            }

            reservoirConfig = new ReservoirModuleConfiguration(rootDir, configFile);
        }
        catch (Exception e) {
            if (diagnostics == null) {
                log.error(e);
                return 1;
            }
            else {
                diagnostics.error(e);
            }
        }

        // now that we know where the diagnostics must be written, initialize the diagnostics
        try {
            // The diagnostics path comes from the configuration, so this has to follow
            // configuration loading; a failure here can only go to the plain text log and is
            // rethrown unchecked.
            initDiagnosticFile();
        }
        catch (ReservoirModuleException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            throw new RuntimeException(e);
        }

        inflowFunction = reservoirConfig.getInflowFunction();
        outflowFunctions = reservoirConfig.getOutflowFunctions();

        TimeSeriesArray[] timeSeriesOut = null;

        // Inflow names are compared ignoring case; only the Bruton and Holbeam names produce
        // output.
        if (inflowFunction.equalsIgnoreCase("singleInflow")) {
            diagnostics.error(inflowFunction + " is not supported yet: Exiting");
            writeTextLog(inflowFunction + " is not supported yet: Exiting");
            writeDiagnostics();
            return 1;
        }

        if (inflowFunction.equalsIgnoreCase("brutonInflow")) {
            final BrutonReservoirModule brutonReservoirModule = new BrutonReservoirModule(this, rootDir, reservoirConfig);
            timeSeriesOut = brutonReservoirModule.run();
        }

        if (inflowFunction.equalsIgnoreCase("holbeamInflow")) {
            final HolbeamReservoirModule holbeamReservoirModule = new HolbeamReservoirModule(this, rootDir, reservoirConfig);
            timeSeriesOut = holbeamReservoirModule.run();
        }

        // A null result ends the run with exit code 1, after the diagnostics collected so far are
        // flushed.
        if (timeSeriesOut != null) {
            try {
                writeToAsciiFile(timeSeriesOut);
            }
            catch (ReservoirModuleException e) {
                diagnostics.error(e.getMessage());
                writeDiagnostics();
                return 1;
            }
        } else {
            writeDiagnostics();
            return 1;
        }

        try {
            // The result of this final flush is ignored, so a failed diagnostics write still
            // leaves exit code 0.
            writeDiagnostics();
        } catch (Exception e) {
            writeTextLog(ExceptionUtils.getMessage(e));
        }

        return 0;
    }

    private void initDiagnosticFile() throws ReservoirModuleException {
        // Joins rootDir and the configured diagnostics file name with '/'; an IOException from
        // opening PiDiagnostics is wrapped so run can report it.
        final String fileName = rootDir + "/" + reservoirConfig.getReservoirModel().getGeneral().getDiagnosticFile().toString();
        final File diagnosticFile = new File(fileName);
        try {
            diagnostics = new PiDiagnostics(diagnosticFile);
        } catch (IOException e) {
            throw new ReservoirModuleException(e.getMessage(), e);
        }
        diagnostics.info("Diagnostics opened and ReservoirModule started");
    }

    /* ######################## OUTFLOW FUNCTION STUFF #################################### */

    private int getOutflowMethodIndex(final String method) {
        // Returns the index of the first entry whose outflow type equals method ignoring case, or
        // -1. Entries with a user-defined expression match only "UserDefinedFunction" and are
        // skipped for any other name, so their outflow type is never read. For example, with
        // entries [udf, spillway], "spillway" gives 1 and "UserDefinedFunction" gives 0.
        int index = -1;
        for (int i=0; i<outflowFunctions.length; i++) {
            if (outflowFunctions[i].getUserDefinedFunction() != null) {
                if (method.equalsIgnoreCase("UserDefinedFunction")) return i;
                continue;
            }
            if (outflowFunctions[i].getOutflow().toString().equalsIgnoreCase(method)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Computes Q = 2/3·Cd·√(2g)·(B + (h−crest)·s)·(h−crest)^1.5, or 0 below the crest. With Cd
     * 0.6, B 10, s 0 and a head of 1, Q = 0.4·4.429·10 ≈ 17.7.
     */
    private float outflowFromSpillway(float h, float discharge, float crest, float bottomWidth, float sideslope) {
        if (h < crest)        {
            return 0.0f;
        } else {
            return 2f/3f * discharge * (float) Math.sqrt(2*G) *  (bottomWidth + (h-crest)*sideslope) * (float) Math.pow((double) h - crest,1.5d);
        }
    }

    /**
     * Computes Q = (1 − blockage/100)·W·μ·a·√(2g(h−crest)), or 0 below the crest, with μ taken
     * from coefficientOfDischarge. With no blockage, W 2, a 0.5, Cc 0.6 and a head of 2: μ =
     * 0.6/√1.15 ≈ 0.56, so Q ≈ 2·0.56·0.5·6.26 ≈ 3.5.
     */
    private float outflowFromGate(float h, float cc, float blockage, float width, float opening, float crest) {
        if (h < crest) {
            return 0;
        } else {
            final float mu = coefficientOfDischarge(cc, opening, h, crest);
            return (1 - blockage/100) * width * mu * opening * (float) Math.sqrt(2 * G * ((double) h - crest));
        }
    }

    /**
     * Builds a new JEP parser on each call with the standard functions and two variables,
     * ReservoirLevel and ReservoirArea, bound to h and area; it parses the expression and
     * evaluates it, narrowing the result to float.
     */
    private float outflowFromUserDefined(float h, float area, String function) {
        final JEP parser = new JEP();
        parser.addStandardFunctions();
        parser.addVariable("ReservoirLevel", h);
        parser.addVariable("ReservoirArea", area);
        parser.parseExpression(function);
        return (float)parser.getValue();
    }

    /**
     * Computes μ = Cc/√(1 + Cc·a/(h−crest)). When h equals the crest and Cc·a is positive, float
     * division gives infinity, so μ becomes 0, which is consistent with zero head.
     */
    private float coefficientOfDischarge(float Cc, float opening, float h, float crest) {
        return (Cc/(float) Math.sqrt(1+(Cc*opening)/(h-crest)));
    }

    /**
     * Encodes which variable names occur using case-sensitive substring search: "2*ReservoirLevel"
     * gives 1, "ReservoirArea/10" gives 2, an expression with both gives 3, and one with neither
     * gives 0.
     */
    private int userDefinedParameters(String expression) {
        final String levelVar = "ReservoirLevel";
        final String areaVar = "ReservoirArea";
        int i=0;
        int parR = 0;
        int parA = 0;
        parR = expression.indexOf(levelVar);
        parA = expression.indexOf(areaVar);
        if (parR >= 0 && parA == -1) {
            i = 1;
        } else if (parA >= 0 && parR == -1) {
            i = 2;
        } else if (parR >= 0 && parA >= 0) {
            i = 3;
        }
        return i;
    }
    /**
     * Returns the expression of the first user-defined entry whose range contains the elevation
     * (lower limit inclusive, upper exclusive), or an empty string when none matches.
     */
    private String getUserDefinedExpression(float elevation) {
        float lowerLimit;
        float upperLimit;
        final String function = new String();
        int n = outflowFunctions.length;
        for (int i=0; i<n; i++) {
            if (outflowFunctions[i].getUserDefinedFunction() != null) {
                lowerLimit = outflowFunctions[i].getLimitLower();
                upperLimit = outflowFunctions[i].getLimitUpper();
                if (elevation >= lowerLimit && elevation < upperLimit) {
                    return outflowFunctions[i].getUserDefinedFunction();
                }
            }
        }
        return function;
    }

    /**
     * True when any entry of the given method has a range containing the elevation. User-defined
     * entries are checked only for "userdefinedfunction", and named entries by outflow type
     * ignoring case. A spillway range of [10, 12) applies at 10 but not at 12.
     */
    private boolean useOutflowMethod(float elevation, String method) {
        boolean use = false;

        float lowerLimit = 0f;
        float upperLimit = 0f;
        int n = outflowFunctions.length;

        for (int i = 0; i < n; i++) {
            if (method.equalsIgnoreCase("userdefinedfunction")) {
                if (outflowFunctions[i].getUserDefinedFunction() != null) {
                    lowerLimit = outflowFunctions[i].getLimitLower();
                    upperLimit = outflowFunctions[i].getLimitUpper();
                    if (elevation >= lowerLimit && elevation < upperLimit) {
                        return true;
                    }
                }
            } else {
                if (outflowFunctions[i].getOutflow() != null && outflowFunctions[i].getOutflow().toString().equalsIgnoreCase(method)) {
                    lowerLimit = outflowFunctions[i].getLimitLower();
                    upperLimit = outflowFunctions[i].getLimitUpper();
                    if (elevation >= lowerLimit && elevation < upperLimit) {
                        return true;
                    }
                }
            }
        }
        return use;
    }

    /**
     * Arrays.binarySearch needs x sorted ascending. An exact hit returns y at that index;
     * otherwise the insertion point is the index of the first larger x. For x {1, 2, 3} and value
     * 2.5, the search returns −3, the insertion point is 2, and the result is y[2].
     */
    protected float getUpperValue(float[] x, float[] y, float value) {

        int index = Arrays.binarySearch(x, value);

        if (index >= 0) {
            return y[index];
        } else {
            return y[-(index+1)];
        }
    }

    /**
     * Same search, but a miss takes the index one before the insertion point, that is, the last
     * smaller x; for x {1, 2, 3} and value 2.5 the result is y[1].
     */
    protected float getLowerValue(float[] x, float[] y, float value) {
        int index = Arrays.binarySearch(x, value);

        if (index >= 0) {
            return y[index];
        } else {
            return y[-(index + 1) - 1];
        }
    }

    /* ########################### READ/WRITE DATA STUFF ################################## */

    private void writeToAsciiFile(TimeSeriesArray[] timeSeriesOut) throws ReservoirModuleException {
        // Writes reservoir_output.txt in the export directory under rootDir. The file is
        // tab-separated, uses the configured missing value as text, and prints a time column in
        // GMT with the given pattern. The two '#' header lines come before the data. The writer is
        // closed in finally even if writing fails, and an IOException is wrapped.
        final String fileName = rootDir + "/" + reservoirConfig.getExportDir() + "/reservoir_output.txt";
        final File file = new File(fileName);
        try {
            final CsvTimeSeriesWriter writer;
            writer = new CsvTimeSeriesWriter(file);
            try{
                writer.setColumnSeparatorChar('\t');
                writer.setMissingValueText(String.valueOf(reservoirConfig.getMissingValue()));
                writer.setTimeFormat(FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT,
                        Locale.US, null));
                writer.setTimePrinted(true);

                final String headerLine1 = writeHeaderLine1();
                final String headerLine2 = writeHeaderLine2();

                writer.println(headerLine1);
                writer.println(headerLine2);

                writer.write(timeSeriesOut);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new ReservoirModuleException(e.getMessage(),e);
        }
        diagnostics.info("Output data written to: " + file);
    }

    private String writeHeaderLine1() {
        final StringBuffer headerLine1 = new StringBuffer();
        final String tab = TextUtils.string('\t', 1);
        // Names three columns, all at location <dam>; together with the second header line, the
        // arrays passed to writeToAsciiFile must be in the order Qout, Hres, Qin to match.
        headerLine1.append("#Locations:" + tab + "<dam>" + tab + "<dam>" + tab + "<dam>");
        return headerLine1.toString();

    }
    private String writeHeaderLine2() {
        final StringBuffer headerLine2 = new StringBuffer();
        final String tab = TextUtils.string('\t', 1);
        headerLine2.append("#Date Column:" + tab + "<Qout>" + tab + "<Hres>" + tab + "<Qin>");
        return headerLine2.toString();
    }
    /**
     * Flushes the collected messages to the diagnostics file; an IOException goes to the text log,
     * and the method returns 1 instead of 0.
     */
    public int writeDiagnostics () {
        int exitCode = 0;
        try {
            diagnostics.write();
        } catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            exitCode = 1;
        }
        return exitCode;
    }

    public PiDiagnostics getDiagnostics() {
        return diagnostics;
    }

    /**
     * Fallback log for when diagnostics cannot be written. FileWriter without append truncates the
     * file, so only the latest message is kept.
     */
    private void writeTextLog(final String message) {
        final File file = new File(rootDir, "ReservoirModule.log");
        try {
            final BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            try{
                writer.write(message);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // nowhere left to report the failure
        }
    }

    /* ############################## COMMON STUFF ######################################## */

    protected TimeSeriesArray getTimeSerieArray(TimeSeriesArrays timeSeriesIn, String parameterId) {
        // Returns the first series whose header parameter id equals parameterId ignoring case, or
        // null when there is none.
        TimeSeriesArray iTimeSerie;
        for (int t = 0; t < timeSeriesIn.size(); t++) {
            iTimeSerie = timeSeriesIn.get(t);
            if (iTimeSerie.getHeader().getParameterId().equalsIgnoreCase(parameterId)) {
                return iTimeSerie;
            }
        }
        return null;
    }

    protected long getTimeStepInSeconds(TimeSeriesArrays timeSeriesIn) {
        // Uses the first series only: the spacing between its first two times, converted from
        // milliseconds to seconds, or -1 for an empty series or a regular time step.
        long defaultValue = -1;
        TimeSeriesArray Hobs = timeSeriesIn.get(0);
        if (Hobs.size()<1) {
            return defaultValue;
        }
        if (Hobs.getTimeStep().isRegular()) {
            return defaultValue;
        } else {
            return (Hobs.getTime(1)-Hobs.getTime(0))/1000;
        }
    }
    protected long getTimeStepsInHour(TimeSeriesArray timeSeries) {
        // Divides 3600000 ms by the spacing of the first two times; a 15-minute spacing of 900000
        // ms gives 4. Integer division means a spacing longer than one hour gives 0. Returns -1
        // for an empty series or a regular step.
        long defaultValue = -1;
        if (timeSeries.size()<1) {
            return defaultValue;
        }
        if (timeSeries.getTimeStep().isRegular()) {
            return defaultValue;
        } else {
            return 3600000 / (timeSeries.getTime(1)-timeSeries.getTime(0));
        }
    }

    protected void fillInArrays(ElevationStorageTableComplexType[] elevationComplexTable, int arrayCount, float[] elevation, float[] storage, float[] stage) {
        // Copies the first arrayCount table rows into the three caller-supplied arrays, each of
        // which must hold at least arrayCount elements.
        for (int i=0; i<arrayCount; i++) {
            elevation[i] = elevationComplexTable[i].getElevation();
            storage[i] = elevationComplexTable[i].getStorage();
            stage[i] = elevationComplexTable[i].getStage();
        }
        diagnostics.info("Elevation Storage Table read");
    }

    protected void outFlowFunctionConstants() {
        // Uses only the first spillway, gate and user-defined entries. Their coefficients are
        // copied into the fields by case-insensitive name; unknown names are ignored, and a
        // repeated name within one entry overrides the earlier value. calculateOutflow depends on
        // this having run first.
        final int indexSpillway = getOutflowMethodIndex("spillway");
        int spillwayCoefficientSize;
        String parName;
        final int indexGate = getOutflowMethodIndex("gate");
        int gateCoefficientSize;
        final String methods = "";
        final int indexUdf = getOutflowMethodIndex("UserDefinedFunction");
        if (indexSpillway >= 0) {
            spillwayCoefficientSize = outflowFunctions[indexSpillway].getCoefficientCount();
            for (int j = 0; j < spillwayCoefficientSize; j++) {
                parName = outflowFunctions[indexSpillway].getCoefficient(j).getCoefficientType().toString();
                if (parName.equalsIgnoreCase("spillwayCd")) {
                    spillwayCd = outflowFunctions[indexSpillway].getCoefficient(j).getValue();
                } else if (parName.equalsIgnoreCase("spillwayLevel")) {
                    spillwayLevel = outflowFunctions[indexSpillway].getCoefficient(j).getValue();
                } else if (parName.equalsIgnoreCase("spillwayWidth")) {
                    spillwayWidth = outflowFunctions[indexSpillway].getCoefficient(j).getValue();
                } else if (parName.equalsIgnoreCase("spillwaySideslope")) {
                    spillwaySideslope = outflowFunctions[indexSpillway].getCoefficient(j).getValue();
                }
            }
        }

        if (indexGate >= 0) {
            gateCoefficientSize = outflowFunctions[indexGate].getCoefficientCount();
            for (int j = 0; j < gateCoefficientSize; j++) {
                parName = outflowFunctions[indexGate].getCoefficient(j).getCoefficientType().toString();
                if (parName.equalsIgnoreCase("gateLevel")) {
                    gateLevel = outflowFunctions[indexGate].getCoefficient(j).getValue();
                } else if (parName.equalsIgnoreCase("gateCc")) {
                    gateCc = outflowFunctions[indexGate].getCoefficient(j).getValue();
                } else if (parName.equalsIgnoreCase("gateOpening")) {
                    gateOpening = outflowFunctions[indexGate].getCoefficient(j).getValue();
                } else if (parName.equalsIgnoreCase("gateWidth")) {
                    gateWidth = outflowFunctions[indexGate].getCoefficient(j).getValue();
                } else if (parName.equalsIgnoreCase("gateBlockage")) {
                    gateBlockage = outflowFunctions[indexGate].getCoefficient(j).getValue();
                }
            }
        }

        if (indexUdf >= 0) {
            functionExpression = outflowFunctions[indexUdf].getUserDefinedFunction();
            if (functionExpression != null){
                // The parameter code is derived from this first expression only, yet
                // calculateOutflow evaluates every user-defined entry whose range contains the
                // level.
                userDefinedParameters = userDefinedParameters(functionExpression);
            }
        }
        diagnostics.info("Outflowfunction constants read");
    }

    /**
     * For each elevation, sums the spillway, gate and user-defined contributions. Each
     * contribution is computed only where the elevation lies in a configured range of that method,
     * so an elevation outside every range gives 0. The case counters only make each informational
     * message appear once per call.
     */
    protected float[] calculateOutflow(float[] elevation) {
        float reservoirLevel;

        boolean isInSpillway;
        boolean isInGate;
        boolean isInUserDefinedFunction;

        float outflowSpillway;
        float outflowGate;
        float outflowUdf;

        int case0 = 0;
        int case1 = 0;
        int case2 = 0;
        int case3 = 0;

        float[] outflow = new float[elevation.length];
        for (int i=0; i<elevation.length; i++) {




            reservoirLevel = elevation[i];
            isInSpillway = useOutflowMethod(reservoirLevel, "spillway");
            isInGate = useOutflowMethod(reservoirLevel, "gate");
            isInUserDefinedFunction = useOutflowMethod(reservoirLevel, "userdefinedfunction");
            outflowSpillway = 0f;
            outflowGate = 0f;
            outflowUdf = 0f;

            if (isInSpillway) {
                outflowSpillway = outflowFromSpillway(reservoirLevel, spillwayCd, spillwayLevel, spillwayWidth, spillwaySideslope);
            }
            if (isInGate){
                outflowGate = outflowFromGate(reservoirLevel, gateCc, gateBlockage, gateWidth, gateOpening, gateLevel);
            }
            if (isInUserDefinedFunction) {
                // Only code 1 evaluates expressions; for codes 0, 2 and 3, outflowUdf stays 0 and
                // just a message is logged.
                switch (userDefinedParameters){
                    case 0: // no parameters
                        if (case0 < 1){
                            diagnostics.info("No User Defined Parameters");
                        }
                        case0++;
                        break;
                    case 1: // only ReservoirLevel
                        if (case1 < 1){
                            diagnostics.info("User Defined Parameter: ReservoirLevel found in User Defined Function.");
                        }
                        case1++;
                        int n = outflowFunctions.length;
                        // Evaluates every in-range user-defined entry and adds the results,
                        // passing 0 for the area. Any in-range expression containing "missing" in
                        // any case makes the sum NaN, because NaN is kept by any later addition,
                        // and that NaN carries into outflow[i].
                        for (int j=0; j<n; j++) {
                            if (outflowFunctions[j].getUserDefinedFunction() != null) {
                                float lowerLimit = outflowFunctions[j].getLimitLower();
                                float upperLimit = outflowFunctions[j].getLimitUpper();
                                if (reservoirLevel >= lowerLimit && reservoirLevel < upperLimit) {
                                    if (outflowFunctions[j].getUserDefinedFunction().toLowerCase().contains("missing")){
                                        outflowUdf = Float.NaN;
                                    } else {
                                        outflowUdf += outflowFromUserDefined(reservoirLevel, 0, outflowFunctions[j].getUserDefinedFunction());
                                    }
                                }
                            }
                        }
                        break;
                    case 2: // only ReservoirArea
                        if (case2 < 1) {
                            diagnostics.info("User Defined Parameter: ReservoirArea found in User Defined Function");
                        }
                        case2++;
                        break;
                    case 3: // ReservoirLevel and Area
                        if (case3 < 1) {
                            diagnostics.info("User Defined Parameters: ReservoirLevel and ReservoirArea found in User Defined Function");
                        }
                        case3++;
                        break;

                }
            }
            outflow[i] = outflowSpillway + outflowGate + outflowUdf;
        }
        diagnostics.info("Outflows added to Elevation Storage Table");
        return outflow;
    }

    protected TimeSeriesArray createOutputTimeSeriesArray(TimeSeriesArray HobsValues, float[] timeseriesData) {
        // The output series is built from HobsValues, then one value from timeseriesData is set
        // per time step; timeseriesData must be at least as long as the series.
        final TimeSeriesArray outputArray = new TimeSeriesArray(HobsValues);
        for (int t = 0; t < outputArray.size(); t++) {
            outputArray.setValue(t, timeseriesData[t]);
        }
        return outputArray;
    }

    protected TimeSeriesArray[] generateEmptyArrays(TimeSeriesArray Hobs, int numberOfArrays) {
        // Each of the numberOfArrays series has no header and an irregular step, and holds a
        // missing value at every time of Hobs, so all of them share its time axis.
        final TimeSeriesArray[] timeSeries = new TimeSeriesArray[numberOfArrays];
        for (int i = 0; i < timeSeries.length; i++) {
            timeSeries[i] = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE, Hobs.size());
            final int nValues = Hobs.size();
            for (int m = 0; m < nValues; m++) {
                timeSeries[i].putOriginalMissingValue(Hobs.getTime(m));
            }
        }
        return timeSeries;
    }

    protected boolean detectGap(final TimeSeriesArray series) {
        boolean gap = false;
        // Checks the leading gap first, then the inner gaps; the OR keeps the result true if
        // either filler call returned true.
        gap |= series.fillStartGap(beginFiller);
        if (log.isDebugEnabled()) {
            log.debug("Gap in the begin: " + gap);
        }
        gap |= series.fillInnerGaps(innerFiller);

        return gap;
    }

    /**
     * Handles a gap at the start (index 0) and returns true only when its length exceeds the steps
     * per hour times maxGapLength; at 4 steps per hour that means more than 12. For a regular
     * step, getTimeStepsInHour gives -1, so the limit is -3 and every gap returns true.
     */
    private final TimeSeriesArrayFiller beginFiller = new TimeSeriesArrayFiller() {
        @Override
        public boolean fill(final TimeSeriesArray timeSeriesArray,
                            final int endGapStartIndex,
                            final int gapLength) {
            assert endGapStartIndex == 0;
            assert gapLength > 0;
            assert gapLength < timeSeriesArray.size();

            // too much missing values
            if (gapLength > getTimeStepsInHour(timeSeriesArray) * maxGapLength) {
                return true;
            }

            return false;
        }
    };

    /**
     * Same limit as beginFiller, applied to gaps that start after index 0 and end before the last
     * value.
     */
    private final TimeSeriesArrayFiller innerFiller = new TimeSeriesArrayFiller() {
        @Override
        public boolean fill(final TimeSeriesArray timeSeriesArray,
                            final int gapStartIndex,
                            final int gapLength) {
            assert gapStartIndex > 0;
            assert gapLength < timeSeriesArray.size() - 1;
            assert gapLength > 0;

            final long number = getTimeStepsInHour(timeSeriesArray) * maxGapLength;
            if (log.isDebugEnabled()) {
                log.debug("Gat in de serie: start bij " + gapStartIndex + " met lengte: " + gapLength);
            }
            if (gapLength > number) {
                return true;
            }

            return false;
        }
    };
}
