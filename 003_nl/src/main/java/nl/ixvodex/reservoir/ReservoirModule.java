/*
 * Loads a reservoir configuration and opens a diagnostics file. It then passes the work to a
 * Bruton or Holbeam reservoir module, chosen by the configured inflow function, and writes the
 * series that module returns to a tab-separated text file. The protected helpers read outflow
 * coefficients from the configured outflow functions into instance fields. calculateOutflow then
 * uses those fields to sum spillway, gate and user-defined outflow for each reservoir level, with
 * each method active only inside its own configured level range. The configuration and root
 * directory are static fields set by run, so run must come first, and outFlowFunctionConstants
 * must run before calculateOutflow or every coefficient stays 0. Gap detection uses two filler
 * objects that report missing stretches longer than three hours.
 */
package nl.ixvodex.reservoir;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import nl.ixvodex.fews.castor.ElevationStorageTableComplexType;
import nl.ixvodex.fews.castor.ReservoirOutflowComplexType;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;

/**
 * Reservoir module is used to implement reservoir outflow functions.
 * It computes outflows from spillway, gate and user defined functions and writes the results to an ASCII file.
 */
public class ReservoirModule {

    /**
     * Used only while diagnostics is not yet open, and for debug messages about gaps.
     */
    private static final Logger log = Logger.getLogger(ReservoirModule.class);

    /**
     * Enters the spillway and gate equations only as 2*G under a square root; sqrt(2*9.81) is
     * about 4.43.
     */
    private static final float G = 9.81f;    // gravitation constant

    /**
     * Static, so it is shared by every instance; it stays null until run has loaded the
     * configuration.
     */
    private static ReservoirModuleConfiguration reservoirConfig;
    private static File rootDir;

    /**
     * Entries from the configuration; each holds either a named outflow type with coefficients or
     * a user-defined expression, together with a lower and upper reservoir level limit.
     */
    private ReservoirOutflowComplexType[] outflowFunctions;
    private String inflowFunction;
    /**
     * Set from the first entry that has a user-defined expression, and used only to derive
     * userDefinedParameters; calculateOutflow evaluates the expression of each matching range
     * instead.
     */
    private String functionExpression;

    // user defined function
    private int userDefinedParameters;        // 0 = no parameters, 1 = reservoir level, 2 = reservoir area; 3 = level + area

    /**
     * Null until initDiagnosticFile succeeds.
     */
    private PiDiagnostics diagnostics;

    // outflow from spillway
    float spillwayCd = 0;
    /**
     * The spillway fields keep 0 when the configuration has no spillway entry or lacks a
     * coefficient; with width and sideslope both 0, the spillway equation yields 0.
     */
    float spillwayLevel = 0;
    float spillwayWidth = 0;
    float spillwaySideslope = 0;

    // outflow from gate
    float gateLevel = 0;
    float gateCc = 0;
    float gateOpening = 0;
    float gateWidth = 0;
    /**
     * Treated as a percentage: outflowFromGate multiplies by (1 - gateBlockage/100), so 25 leaves
     * 75% of the flow.
     */
    float gateBlockage = 0;

    private final int maxGapLength = 3;


    /**
     * Turns a nonzero return code from run into an exception, so a failed run ends main
     * abnormally.
     */
    public static void main(String[] args) throws Exception {
        ReservoirModule adapter = new ReservoirModule();
        int returnCode = adapter.run(args);
        if (returnCode != 0) throw new Exception("ReservoirModule failed");
    }

    /**
     * Expects the root directory as args[0] and the configuration path, resolved against that
     * root, as args[1]. Returns 0 only when a reservoir module produced series and they were
     * written; every other path returns 1.
     */
    public int run(String[] args) {

        // Fewer than two arguments make the array access throw before any diagnostics exist.
        rootDir = new File(args[0]);
        // The config (XML) file argument.
        String configText = args[1];

        try {
            File configFile = FileUtils.getAbsoluteFile(rootDir, configText);
            if (!configFile.exists())
                throw new ReservoirModuleException("Configuration file does not exist:" + configFile.getAbsolutePath());

            reservoirConfig = new ReservoirModuleConfiguration(rootDir, configFile);

        } catch (Exception e) {
            // diagnostics is opened only after this block, so a configuration failure at this
            // point is logged and ends the run with 1.
            if (diagnostics == null) {
                log.error(e.getMessage(), e);
                return 1;
            } else {
                diagnostics.error(e);
            }
        }

        try {
            // The diagnostics path comes from the configuration, so it can be opened only after
            // the configuration has loaded; a failure goes to the text log and is rethrown
            // unchecked.
            initDiagnosticFile();
        } catch (ReservoirModuleException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            throw new RuntimeException(e);
        }

        // Compared case-insensitively against singleInflow, brutonInflow and holbeamInflow; any
        // other value leaves the result null, and the run ends with 1.
        inflowFunction = reservoirConfig.getInflowFunction();
        outflowFunctions = reservoirConfig.getOutflowFunctions();

        // declaration of TimeSeriesArray that is supposed to be filled along the way. In the end, elements of this
        // array will be written to ASCII file.
        TimeSeriesArray[] arraysToWriter = null;

        // Interpreting the TimeSeriesArrays.
        if (inflowFunction.equalsIgnoreCase("singleInflow")) {
            // singleInflow is rejected on all three channels, diagnostics, text log and the
            // diagnostics file, before returning 1.
            diagnostics.error(inflowFunction + " is not supported yet: Exiting");
            writeTextLog(inflowFunction + " is not supported yet: Exiting");
            writeDiagnostics();
            return 1;

        }

        // Bruton inflow is handled by its own module.
        if (inflowFunction.equalsIgnoreCase("brutonInflow")) {
            // The module receives this instance as well as the root directory and configuration.
            BrutonReservoirModule brutonReservoirModule = new BrutonReservoirModule(this, rootDir, reservoirConfig);
            arraysToWriter = brutonReservoirModule.run();
        }

        // Holbeam inflow is handled by its own module.
        if (inflowFunction.equalsIgnoreCase("holbeamInflow")) {
            HolbeamReservoirModule holbeamReservoirModule = new HolbeamReservoirModule(this, rootDir, reservoirConfig);
            arraysToWriter = holbeamReservoirModule.run();
        }

        // A null result, from an unrecognised inflow function or a module returning null, skips
        // the output and returns 1 after writing diagnostics.
        if (arraysToWriter != null) {
            try {
                writeToAsciiFile(arraysToWriter);
            } catch (ReservoirModuleException e) {
                diagnostics.error(e.getMessage());
                writeDiagnostics();
                return 1;
            }
            // writeDiagnostics reports an IOException through its return value, which is ignored
            // here, so a written output file still gives 0.
            try {
                writeDiagnostics();
            } catch (Exception e) {
                writeTextLog(ExceptionUtils.getMessage(e));
            }
            return 0;
        }
        writeDiagnostics();
        return 1;
    }

    private void initDiagnosticFile() throws ReservoirModuleException {
        // The path is built by joining the root directory and the configured diagnostics file name
        // with "/".
        String diagnosticFileText = rootDir + "/" +
                reservoirConfig.getReservoirModel().getGeneral().getDiagnosticFile().toString();
        File diagnosticFile = new File(diagnosticFileText);
        try {
            diagnostics = new PiDiagnostics(diagnosticFile);
        } catch (IOException e) {
            throw new ReservoirModuleException(e.getMessage(), e);
        }
        diagnostics.info("Diagnostics opened and ReservoirModule started");
    }

    /**
     * Returns the index of the first matching entry, or -1. "UserDefinedFunction" matches the
     * first entry carrying any expression; other names are compared case-insensitively with the
     * entry's outflow type.
     */
    private int getOutflowMethodIndex(String method) {
        int index = -1;
        for (int i = 0; i < outflowFunctions.length; i++) {
            if (method.equalsIgnoreCase("UserDefinedFunction") && outflowFunctions[i].getUserDefinedFunction() != null) {
                return i;
            }
            if (outflowFunctions[i].getOutflow() != null && outflowFunctions[i].getOutflow().toString().equalsIgnoreCase(method)) {
                return i;
            }
        }
        return index;
    }

    /**
     * Weir equation Q = 2/3 * Cd * sqrt(2g) * B * h^1.5, where h = level - crest and B = width +
     * h*sideslope. For example, Cd 0.6, width 10, sideslope 0 and h 1 give 2/3*0.6*4.429*10 ≈
     * 17.7.
     */
    private float outflowFromSpillway(float reservoirLevel, float spillwayCoeffientOfDischarge, float spillwayLevel, float spillwayWidth, float spillwaySideslope) {
        double rsl = reservoirLevel;
        double spl = spillwayLevel;
        // A level exactly at the crest gives h = 0 and therefore zero outflow as well.
        if (rsl < spl) {
            return 0;
        } else {
            float root2g = (float) Math.sqrt((double) (2.0f * G));
            double power = 1.5;
            float factor = (2.0f / 3.0f);
            float hPower = (float) Math.pow(rsl - spl, power);
            float EffectiveSpillwayWidth = spillwayWidth + (reservoirLevel - spillwayLevel) * spillwaySideslope;
            float value = factor * spillwayCoeffientOfDischarge * root2g * EffectiveSpillwayWidth * hPower;
            return value;
        }
    }

    /**
     * Q = (1 - blockage/100) * width * Cd * opening * sqrt(2g*head). With Cc 0.6, opening 1, width
     * 2, no blockage and head 4: Cd = 0.6/sqrt(1.15) ≈ 0.56 and sqrt(78.48) ≈ 8.86, so Q ≈ 9.9.
     */
    private float outflowFromGate(float reservoirLevel, float gateCc, float blockageRatio, float gateWidth, float gateOpening, float gateLevel) {
        // Only the full-flow equation is used.
        double rsl = reservoirLevel;
        double gl = gateLevel;
        if (rsl < gl) {                                        // No outflow below the gate level.
            return 0;
        } else {
            float gateCoefficientOfDischarge = coefficientOfDischarge(gateCc, gateOpening, reservoirLevel, gateLevel);
            float root = (float) Math.sqrt((double) (2.0f * G * (rsl - gl)));
            float value = (1.0f - blockageRatio / 100.0f) * gateWidth * gateCoefficientOfDischarge * gateOpening * root;
            return value;
        }
    }

    private float outflowFromUserDefined(float reservoirLevel, float reservoirArea, String expression) {
        // A fresh parser is built on every call; the expression can refer to ReservoirLevel and
        // ReservoirArea, and its result is narrowed to float.
        JEP function = new JepPlus();
        function.addStandardFunctions();
        function.addVariable("ReservoirLevel", reservoirLevel);
        function.addVariable("ReservoirArea", reservoirArea);
        function.parseExpression(expression);
        return (float) function.getValue();
    }

    /**
     * Cd = Cc / sqrt(1 + Cc*opening/head). A larger head relative to the opening brings Cd closer
     * to Cc; with head 4, Cc 0.6 and opening 1, Cd ≈ 0.56.
     */
    private float coefficientOfDischarge(float gateCc, float gateOpening, float reservoirLevel, float culvertInvert) {
        double denominator = (1.0f + (gateCc * gateOpening) / (reservoirLevel - culvertInvert));
        float value = gateCc / (float) Math.sqrt(denominator);
        return value;
    }

    private int userDefinedParameters(String functionExpression) {
        // Returns the number of user defined parameters: 0 = no parameters, 1 = reservoir level, 2 = reservoir area; 3 = level + area
        int parameters;

        // A plain case-sensitive substring test: "0.5*ReservoirLevel" gives 1, and an expression
        // naming both gives 3; a longer identifier containing either name also counts.
        int rslFound = functionExpression.indexOf("ReservoirLevel");
        int rsaFound = functionExpression.indexOf("ReservoirArea");

        if (rslFound >= 0 && rsaFound == -1) {
            parameters = 1;
        } else if (rsaFound >= 0 && rslFound == -1) {
            parameters = 2;
        } else if (rslFound >= 0 && rsaFound >= 0) {
            parameters = 3;
        }
        // if no User Defined Parameters
        else {
            parameters = 0;
        }

        return parameters;
    }

    /**
     * Returns the expression of the first user-defined entry whose range [lower, upper) contains
     * the level, or an empty string when none does.
     */
    private String getUserDefinedExpression(float reservoirLevel) {

        String userDefinedExpression = new String();

        int n = outflowFunctions.length;
        for (int i = 0; i < n; i++) {
            if (outflowFunctions[i].getUserDefinedFunction() != null) {
                float limitLower = outflowFunctions[i].getLimitLower();
                float limitUpper = outflowFunctions[i].getLimitUpper();

                if (reservoirLevel >= limitLower && reservoirLevel < limitUpper) {
                    userDefinedExpression = outflowFunctions[i].getUserDefinedFunction();
                    return userDefinedExpression;
                }
            }
        }
        return userDefinedExpression;
    }

    /**
     * The lower limit is inclusive and the upper exclusive, so with ranges [0,10) and [10,20) a
     * level of 10 selects only the second. Every entry of the requested type is tried until one
     * covers the level.
     */
    private boolean useOutflowMethod(float reservoirLevel, String method) {
        // Returns a boolean when an outflow method is valid or not for its respective level range.

        boolean useMethod = false;

        float limitLower = 0;
        float limitUpper = 0;

        for (int i = 0; i < outflowFunctions.length; i++) {

            if (method.equalsIgnoreCase("userdefinedfunction")) {
                // for each user defined function
                if (outflowFunctions[i].getUserDefinedFunction() != null) {
                    limitLower = outflowFunctions[i].getLimitLower();
                    limitUpper = outflowFunctions[i].getLimitUpper();

                    if (reservoirLevel >= limitLower && reservoirLevel < limitUpper) {
                        useMethod = true;
                        return useMethod;
                    }
                }
            } else if (outflowFunctions[i].getOutflow() != null && outflowFunctions[i].getOutflow().toString().equalsIgnoreCase(method)) {
                // for each other outflow function
                limitLower = outflowFunctions[i].getLimitLower();
                limitUpper = outflowFunctions[i].getLimitUpper();

                if (reservoirLevel >= limitLower && reservoirLevel < limitUpper) {
                    useMethod = true;
                    return useMethod;
                }
            }
        }
        return useMethod;
    }

    private float getUpperValue(float[] searchArray, float[] valueArray, float searchValue) {
        // Get the upper value of the value lookup in a searchArray.
        int index = Arrays.binarySearch(searchArray, searchValue);

        // searchArray must be sorted ascending for binarySearch. An exact hit returns the value at
        // the same index.
        if (index >= 0) {
            return valueArray[index];
        } else {
            // The insertion point is the index of the first larger element. For {1,2,3} and 2.5,
            // binarySearch gives -3, so the point is 2. A value above the last element gives the
            // array length and the access throws.
            int insertionPoint = -(index + 1);
            int upperIndex = insertionPoint;
            return valueArray[upperIndex];
        }
    }

    private float getLowerValue(float[] searchArray, float[] valueArray, float searchValue) {
        // Get the lower value of the value lookup in a searchArray.
        int index = Arrays.binarySearch(searchArray, searchValue);

        if (index >= 0) {
            return valueArray[index];
        } else {
            int insertionPoint = -(index + 1);
            // One below the insertion point is the last smaller element; 2.5 in {1,2,3} picks
            // index 1. A value below the first element gives -1 and the access throws.
            int lowerIndex = insertionPoint - 1;
            return valueArray[lowerIndex];
        }
    }

    private void writeToAsciiFile(TimeSeriesArray[] arraysToWrite) throws ReservoirModuleException {
        // Always the fixed name reservoir_output.txt in the configured export directory under the
        // root; an existing file there is replaced.
        String outputFileText = rootDir + "/" + reservoirConfig.getExportDir() + "/reservoir_output.txt";
        File outputFile = new File(outputFileText);
        try {
            CsvTimeSeriesWriter writer = new CsvTimeSeriesWriter(outputFile);
            try {
                // Output is tab-separated. Missing values are printed as the configured missing
                // value, and every row starts with its time in yyyy-MM-dd HH:mm:ss.
                writer.setColumnSeparatorChar('\t');
                writer.setMissingValueText(String.valueOf(reservoirConfig.getMissingValue()));
                writer.setTimeFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                writer.setTimePrinted(true);

                // The two header lines label three data columns as Qout, Hres and Qin in that
                // order, so they describe the data only if arraysToWrite holds outflow, level and
                // inflow in that order.
                String headerLine1 = writeHeaderLine1();
                String headerLine2 = writeHeaderLine2();

                writer.println(headerLine1);
                writer.println(headerLine2);
                writer.write(arraysToWrite);
            } finally {
                // Closing in finally releases the file even when writing fails; an IOException
                // from either path is rethrown as ReservoirModuleException.
                writer.close();
            }
        } catch (IOException e) {
            throw new ReservoirModuleException(e.getMessage(), e);
        }
        // Reached only after the file was written and closed without error.
        diagnostics.info("Output data written to: " + outputFile);
    }

    private String writeHeaderLine1() {

        StringBuffer locationString = new StringBuffer();
        String colSep = TextUtils.string('\t', 1);

        locationString.append("#Locations:" + colSep + "<dam>" + colSep + "<dam>" + colSep + "<dam>");

        return locationString.toString();
    }

    private String writeHeaderLine2() {

        StringBuffer parameterString = new StringBuffer();
        String colSep = TextUtils.string('\t', 1);

        parameterString.append("#Date Column:" + colSep + "<Qout>" + colSep + "<Hres>" + colSep + "<Qin>");

        return parameterString.toString();
    }

    /**
     * Returns 0 when the diagnostics file was written and 1 when writing failed, in which case the
     * message goes to the text log.
     */
    public int writeDiagnostics() {
        int returnLevel = 0;
        try {
            diagnostics.write();
        } catch (IOException e) {
            writeTextLog(ExceptionUtils.getMessage(e));
            returnLevel = 1;
        }
        return returnLevel;
    }

    public PiDiagnostics getDiagnostics() {
        return diagnostics;
    }

    private void writeTextLog(String exception) {
        // FileWriter without append mode replaces ReservoirModule.log on each call, so only the
        // latest message is kept; an IOException is swallowed.
        File logFile = new File(rootDir, "ReservoirModule.log");
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile));
            try {
                writer.write(exception);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // do nothing;
        }
    }

/*****************************************************************************************************************************************************/

    // Methods for the time serie array

    protected TimeSeriesArray getTimeSerieArray(TimeSeriesArrays seriesIn, String parameterId) {
        // A linear scan for the first series whose parameter id matches case-insensitively;
        // returns null when none matches.
        for (int i = 0; i < seriesIn.size(); i++) {
            TimeSeriesArray timeSeriesArray = seriesIn.get(i);
            TimeSeriesHeader header = timeSeriesArray.getHeader();
            if (header.getParameterId().equalsIgnoreCase(parameterId)) {
                return timeSeriesArray;
            }
        }
        return null;
    }

    protected long getTimeStepInSeconds(TimeSeriesArrays inSeries) {
        int value = -1;
        // Only the first series in the collection is examined.
        TimeSeriesArray timeSerie = inSeries.get(0);

        // Returns -1 for a series with fewer than two samples or a regular series. Otherwise it returns the spacing of the first
        // two samples of the first series, e.g. 900000 ms gives 900 seconds.
        if (timeSerie.size() < 2) {
            return value;
        } else if (timeSerie.getTimeStep().isRegular()) {
            return value;
        } else {
            long t0 = timeSerie.getTime(0);
            long t1 = timeSerie.getTime(1);
            long dif = t1 - t0;
            return dif / 1000;
        }
    }

    protected long getTimeStepsInHour(TimeSeriesArray inSerie) {
        long timeStepsInHour = -1;
        if (inSerie.size() < 2) {
            return timeStepsInHour;
        } else if (inSerie.getTimeStep().isRegular()) {
            // Steps per hour = 3600000 ms / step length in ms, for example 4 for a 15-minute step.
            // Integer division gives 0 for any step longer than one hour.
            timeStepsInHour = (3600000) / (inSerie.getTime(1) - inSerie.getTime(0));
            return timeStepsInHour;
        } else {
            long t1 = inSerie.getTime(1);
            long t0 = inSerie.getTime(0);

            long difSecs = t1 - t0;
            // The same division applies to irregular series, using the first two samples in
            // milliseconds; equal first two times would divide by zero.
            timeStepsInHour = (3600000) / (difSecs);
            return timeStepsInHour;
        }
    }

    // Copies elevations, storages and stages from the elevation storage table into the given arrays
    protected void fillInArrays(ElevationStorageTableComplexType[] elevationStorageTable, int count, float[] elevationsIn, float[] storagesIn, float[] stagesIn) {

        // Loop over the records of the elevation storage table
        for (int i = 0; i < count; i++) {
            // count must not exceed the table length or the length of any of the three arrays.
            elevationsIn[i] = elevationStorageTable[i].getElevation();
            storagesIn[i] = elevationStorageTable[i].getStorage();
            stagesIn[i] = elevationStorageTable[i].getStage();
        }
        diagnostics.info("Elevation Storage Table read");
    }

    protected void outFlowFunctionConstants() {
        // An index of -1 for a method leaves its coefficient fields at their current values.
        int spillwayFunctionIndex = getOutflowMethodIndex("spillway");
        int gateFunctionIndex = getOutflowMethodIndex("gate");
        String coefficient = "";

        int userDefinedFunctionIndex = getOutflowMethodIndex("UserDefinedFunction");

        // Read the spillway coefficients.
        if (spillwayFunctionIndex >= 0) {

            int count = outflowFunctions[spillwayFunctionIndex].getCoefficientCount();

            for (int i = 0; i < count; i++) {
                // Coefficient types are matched case-insensitively and unknown types are ignored;
                // a repeated type overwrites the earlier value.
                coefficient = (outflowFunctions[spillwayFunctionIndex].getCoefficient(i)).getCoefficientType().toString();
                if (coefficient.equalsIgnoreCase("spillwayCd")) {
                    spillwayCd = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getValue();
                } else if (coefficient.equalsIgnoreCase("spillwayLevel")) {
                    spillwayLevel = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getValue();
                } else if (coefficient.equalsIgnoreCase("spillwayWidth")) {
                    spillwayWidth = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getValue();
                } else if (coefficient.equalsIgnoreCase("spillwaySideslope")) {
                    spillwaySideslope = outflowFunctions[spillwayFunctionIndex].getCoefficient(i).getValue();
                }
            }
        }

        // Read the gate coefficients.
        if (gateFunctionIndex >= 0) {
            int count = outflowFunctions[gateFunctionIndex].getCoefficientCount();

            for (int i = 0; i < count; i++) {
                coefficient = (outflowFunctions[gateFunctionIndex].getCoefficient(i)).getCoefficientType().toString();
                if (coefficient.equalsIgnoreCase("gateLevel")) {
                    gateLevel = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
                } else if (coefficient.equalsIgnoreCase("gateCc")) {
                    gateCc = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
                } else if (coefficient.equalsIgnoreCase("gateOpening")) {
                    gateOpening = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
                } else if (coefficient.equalsIgnoreCase("gateWidth")) {
                    gateWidth = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
                } else if (coefficient.equalsIgnoreCase("gateBlockage")) {
                    gateBlockage = outflowFunctions[gateFunctionIndex].getCoefficient(i).getValue();
                }
            }
        }

        // Determine which User Defined Parameters the function uses
        if (userDefinedFunctionIndex >= 0) {
            // Only the first user-defined entry decides userDefinedParameters, and that single
            // value then governs every level range in calculateOutflow.
            functionExpression = outflowFunctions[userDefinedFunctionIndex].getUserDefinedFunction();
            if (functionExpression != null) {
                userDefinedParameters = userDefinedParameters(functionExpression);
            }
        }
        diagnostics.info("Outflowfunction constants read");
    }

    protected float[] calculateOutflow(float[] elevationsOut) {
        // These counters limit each diagnostics message to one appearance per call, however many
        // levels match.
        int noUserDefinedParMsgCount = 0;        // 0 = no parameters
        int reservoirLevelMsgCount = 0;            // 1 = reservoir level
        int reservoirAreaMsgCount = 0;            // 2 = reservoir area
        int reservoirLevelAreaMsgCount = 0;        // 3 = level + area

        // Holds one outflow for each input level, at the same index.
        float[] outflowsOut = new float[elevationsOut.length];

        // Calculate the outflow for each reservoir level
        for (int i = 0; i < elevationsOut.length; i++) {
            float reservoirLevel = elevationsOut[i];

            // Check which one of the three different methods to calculate the outflow has to be used.
            boolean useSpillway = useOutflowMethod(reservoirLevel, "spillway");
            // The three methods are tested independently; when their ranges overlap, their
            // outflows are added.
            boolean useGate = useOutflowMethod(reservoirLevel, "gate");
            boolean useUserDefined = useOutflowMethod(reservoirLevel, "userdefinedfunction");

            float outFlowSpillway = 0;
            float outFlowGate = 0;
            float outFlowUserDefined = 0;

            // Actual outflow calculations

            if (useSpillway) {
                outFlowSpillway = outflowFromSpillway(reservoirLevel, spillwayCd, spillwayLevel, spillwayWidth, spillwaySideslope);
            }

            if (useGate) {
                outFlowGate = outflowFromGate(reservoirLevel, gateCc, gateBlockage, gateWidth, gateOpening, gateLevel);
            }

            if (useUserDefined) {
                // Only case 1 evaluates expressions; cases 0, 2 and 3 just record their message
                // once and leave the user-defined outflow at 0.
                switch (userDefinedParameters) {
                    case 0:
                        if (noUserDefinedParMsgCount < 1) {
                            diagnostics.info("No User Defined Parameters");
                        }
                        noUserDefinedParMsgCount++;
                        break;

                    case 1:
                        if (reservoirLevelMsgCount < 1) {
                            diagnostics.info("User Defined Parameter: ReservoirLevel found in User Defined Function.");
                        }
                        reservoirLevelMsgCount++;

                        int m = outflowFunctions.length;
                        // Every user-defined entry whose range contains the level contributes, so
                        // overlapping ranges add up; ReservoirArea is passed as 0.
                        for (int j = 0; j < m; j++) {
                            if (outflowFunctions[j].getUserDefinedFunction() != null) {
                                float limitLower = outflowFunctions[j].getLimitLower();
                                float limitUpper = outflowFunctions[j].getLimitUpper();

                                if (reservoirLevel >= limitLower && reservoirLevel < limitUpper) {

                                    // A function containing "missing" yields a missing outflow.
                                    if (outflowFunctions[j].getUserDefinedFunction().toLowerCase().contains("missing")) {
                                        // NaN marks a missing outflow. It replaces anything summed
                                        // so far, any later addition keeps it NaN, and the total
                                        // at the end of the loop body becomes NaN.
                                        outFlowUserDefined = Float.NaN;
                                    } else {
                                        outFlowUserDefined += outflowFromUserDefined(reservoirLevel, 0, outflowFunctions[j].getUserDefinedFunction());
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        if (reservoirAreaMsgCount < 1) {
                            diagnostics.info("User Defined Parameter: ReservoirArea found in User Defined Function");
                        }
                        reservoirAreaMsgCount++;
                        break;

                    case 3:
                        if (reservoirLevelAreaMsgCount < 1) {
                            diagnostics.info("User Defined Parameters: ReservoirLevel and ReservoirArea found in User Defined Function");
                        }
                        reservoirLevelAreaMsgCount++;
                        break;
                }

            }
            // The sum of the three parts, each 0 when its method is inactive for this level.
            outflowsOut[i] = outFlowSpillway + outFlowGate + outFlowUserDefined;
        }
        diagnostics.info("Outflows added to Elevation Storage Table");
        return outflowsOut;
    }

    protected TimeSeriesArray createOutputTimeSeriesArray(TimeSeriesArray srcDateArray, float[] srcValues) {
        // Create a time serie array based on another existing time serie array and put the given values in it.
        TimeSeriesArray array = new TimeSeriesArray(srcDateArray);

        for (int i = 0; i < array.size(); i++) {
            // srcValues must be at least as long as the source series, one value for each time.
            array.setValue(i, srcValues[i]);
        }
        return array;
    }

    protected TimeSeriesArray[] generateEmptyArrays(TimeSeriesArray array, int nSeries) {
        // Create time-serie arrays with all values missing, except for the times.
        // These arrays can then later be overwritten with the calculated values.

        TimeSeriesArray[] arrays = new TimeSeriesArray[nSeries];

        for (int i = 0; i < arrays.length; i++) {
            // Each series gets no header, an irregular time step and one missing value at each
            // time of the source series.
            arrays[i] = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE, array.size());
            int n = array.size();
            for (int j = 0; j < n; j++) {
                arrays[i].putOriginalMissingValue(array.getTime(j));
            }
        }

        return arrays;
    }

    /**
     * Check if a gap is present at the start or inside the series.
     *
     * @param series TimeSeriesArray to check
     * @return whether a gap longer than allowed was detected.
     */
    protected boolean detectGap(TimeSeriesArray series) {

        // check the start of the TimeSeriesArray for missing values.
        boolean anyGapDetected = series.fillStartGap(beginFiller);
        if (log.isDebugEnabled()) {
            log.debug("Gap in the begin: " + anyGapDetected);
        }

        // check the inner missing values
        anyGapDetected |= series.fillInnerGaps(innerFiller);
        // Both checks always run, even after a start gap is found, because |= on booleans does not
        // short-circuit.
        return anyGapDetected;

    }

    /**
     * Reports a gap at the begin of the TimeSeriesArray that is longer than three hours.
     */
    private final TimeSeriesArrayFiller beginFiller = new TimeSeriesArrayFiller() {
        public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length) {

            // These checks take effect only when assertions are enabled.
            assert start == 0;
            assert length > 0;
            assert length < timeSeriesArray.size();

            long timeStepsInHour = getTimeStepsInHour(timeSeriesArray);

            // Three hours expressed in time steps: 4 steps per hour gives 12, so a start gap of 13
            // missing values is reported. A regular series is measured the same way. A step over
            // one hour gives a period of 0, so any gap is reported.
            int period = (int) (timeStepsInHour * 3);

            if (length > period)
                return true; // gap longer than three hours

            return false;

        }
    };

    /**
     * Reports an inner gap of the TimeSeriesArray that is longer than three hours.
     */
    private final TimeSeriesArrayFiller innerFiller = new TimeSeriesArrayFiller() {
        public boolean fill(final TimeSeriesArray timeSeriesArray, final int start, final int length) {

            // An inner gap begins after the first sample and leaves samples on both sides.
            assert start > 0;
            assert length < timeSeriesArray.size() - 1;
            assert length > 0;

            long timeStepsInHour = getTimeStepsInHour(timeSeriesArray);

            // The same three-hour limit as for the start gap: with 15-minute steps, 12 missing
            // values are allowed and 13 are reported.
            int period = (int) (timeStepsInHour * 3);

            if (log.isDebugEnabled())
                log.debug("Gat in de serie: start bij " + start + " met lengte: " + length);

            if (length > period)
                return true; // gap longer than three hours

            return false;
        }
    };

}
