/*
 * Turns what-if scenario definitions from configuration into in-memory data sets, and supplies the
 * helpers they rely on. createFromCastor walks one scenario group's transformation sets, config
 * file references, location selection and polygon selection. It reduces each arithmetic function
 * to a localized operator name plus a number, and each rule-based transformation to a
 * typical-profile data set, then builds a single WhatIfScenarioDataSet. Operator names and symbols
 * are linked only by their array index, which the OPERATOR_* constants give. The typical-profile
 * helpers copy one year's values across a whole period, and they share a per-thread GMT calendar
 * whose time each helper sets before reading it.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ConfigFileComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.LocationSelectionComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.PolygonSelectionComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexTypeSequence;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioDialog;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.Base64;

/**
 * overview:
 * <p/>
 * This class implements some utilities for the whatIf utility
 */
public final class WhatIfScenarioUtil {
    private static final Logger log = LogManager.getLogger();

    /**
     * Loaded from the bundle in the scenario dialog's package, so the operator names below are
     * localized and follow the user's language.
     */
    private static final Messages MESSAGES = Messages.initLanguage(WhatIfScenarioDialog.class.getPackage().getName(), "messages");

    public static final double MISSINGVALUE = -9999.;

    /**
     * Display names indexed by the OPERATOR_* constants; their order must stay in step with those
     * constants, because createFromCastor and getOperator look names up by position.
     */
    private static final String[] OPERATOR_NAMES = new String[]{
            MESSAGES.getString("WhatIfScenarioDialog.add"),
            MESSAGES.getString("WhatIfScenarioDialog.subtract"),
            MESSAGES.getString("WhatIfScenarioDialog.multiply"),
            MESSAGES.getString("WhatIfScenarioDialog.divide"),
            MESSAGES.getString("WhatIfScenarioDialog.equal"),
            MESSAGES.getString("WhatIfScenarioDialog.timeshift"),
            MESSAGES.getString("WhatIfScenarioDialog.equalToMissing"),
    };

    /**
     * Operator symbols at the same index as their display name in OPERATOR_NAMES; getOperator
     * returns them by that shared index.
     */
    private static final String[] OPERATORS = new String[] {
            "+",
            "-",
            "*",
            "/",
            "=",
            "",
    };

    /**
     * One calendar per thread, fixed to GMT and US locale, reused by the time helpers so no
     * calendar is allocated per call and none is shared across threads; the second lambda reports
     * the shallow memory size to the cache.
     */
    private static final ThreadLocalCache<FastGregorianCalendar> CALENDAR_THREAD_LOCAL = ThreadLocalCache.withInitial(
            () -> new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US), calendar -> FastGregorianCalendar.clasz.getShallowMemorySize()
    );

    /**
     * Characters that may not appear in a variable id; the static block maps each one to
     * VARIABLE_SEPARATOR.
     */
    private static final String[] INVALID_CHARACTERS = {"+","-","*","/","=", " ", "%", ".", "(",")","{","}","&","$","#",":",";","\\","[","]","^", ",","?", "\'","\""};

    /**
     * Filled once in the static block and only read afterwards, by getCorrectedVariableId.
     */
    private static final HashMap<String, String> SPACE_SEPARATOR_MAP = new HashMap<String, String>();

    public static final String VARIABLE_SEPARATOR = "_";

    /**
     * Positions in OPERATOR_NAMES; OPERATOR_TIMESHIFTINMIN and OPERATOR_MISSING have names but no
     * symbol in OPERATORS.
     */
    public static final int OPERATOR_ADD               = 0;
    public static final int OPERATOR_SUBTRACT          = 1;
    public static final int OPERATOR_MULTIPLY          = 2;
    public static final int OPERATOR_DIVIDE            = 3;
    public static final int OPERATOR_EQUAL             = 4;
    public static final int OPERATOR_TIMESHIFTINMIN    = 5;
    public static final int OPERATOR_MISSING           = 6;

    static {
        // Runs at class load, before any call to getCorrectedVariableId, so the replacement map is
        // complete when first used.
        for (int i = 0; i < INVALID_CHARACTERS.length; i++) {
            String invalidCharacter = INVALID_CHARACTERS[i];
            SPACE_SEPARATOR_MAP.put(invalidCharacter, VARIABLE_SEPARATOR);
        }
    }

    /**
     * Only static members exist, so instances are not allowed.
     */
    private WhatIfScenarioUtil() {
    }

    /**
     * Delegates to the data store's runs, which hold the scenario descriptors and do the sorting.
     */
    public static WhatIfScenarioDescriptor[] getWhatIfScenarioDescriptorsSorted(DataStore dataStore) {
        return dataStore.getRuns().getWhatIfScenarioDescriptors().getSorted();
    }

    /**
     * Counts the localized names, so time shift and missing are included in the total.
     */
    public static int getNumberOfOperators() {
        return OPERATOR_NAMES.length;
    }

    /**
     * Any index at or beyond the name count gives an empty string; a negative index is not checked
     * and throws ArrayIndexOutOfBoundsException.
     */
    public static String getOperatorName(int index) {
        if (index >= OPERATOR_NAMES.length)
            return "";
        else
            return OPERATOR_NAMES[index];
    }

    /**
     * Compares case-insensitively against the localized names of add, subtract, multiply and
     * divide only; every other name, including equal, time shift and missing, yields an empty
     * string, and a null name throws NullPointerException.
     */
    public static String getOperator(String operatorName) {
        if (operatorName.equalsIgnoreCase(OPERATOR_NAMES[0]))
            return OPERATORS[0];
        else if (operatorName.equalsIgnoreCase(OPERATOR_NAMES[1]))
            return OPERATORS[1];
        else if (operatorName.equalsIgnoreCase(OPERATOR_NAMES[2]))
            return OPERATORS[2];
        else if (operatorName.equalsIgnoreCase(OPERATOR_NAMES[3]))
            return OPERATORS[3];
        else return "";
    }

    /**
     * Each character listed in INVALID_CHARACTERS is replaced by an underscore, so "flow in.2"
     * becomes "flow_in_2"; the result is then cut to at most its first 64 characters.
     */
    public static String getCorrectedVariableId(String variableId) {
        final String newVariableId = TextUtils.replaceAll(variableId, SPACE_SEPARATOR_MAP);
        return TextUtils.left(newVariableId, 64);
    }

    /**
     * Finds the first file whose name and stored version both equal the inputs and returns the
     * version that getFileVersion derives from its original file name; with no match the given
     * version comes back unchanged. getModuleConfigFileByOriginalVersion performs the reverse
     * lookup.
     */
    public static  String getOriginalVersionModuleConfigFile(ConfigFiles<ModuleInstanceDescriptor> allModuleFiles, String name, String inputFileVersion) {
        int size = allModuleFiles.size();
        for (int i = 0; i < size; i++) {
            ConfigFile moduleDataSetFile = allModuleFiles.get(i);
            String moduleFileName = moduleDataSetFile.getName();
            String moduleFileVersion = moduleDataSetFile.getVersion();
            if (moduleFileName.equals(name)) {
                if(moduleFileVersion.equals(inputFileVersion))
                    return getFileVersion(moduleDataSetFile);
            }
        }
        return inputFileVersion;
    }

    /**
     * Matches on the derived version from getFileVersion instead of the stored one, and returns
     * the first matching file, or null when no file has that name and derived version.
     */
    public static  ConfigFile getModuleConfigFileByOriginalVersion(ConfigFiles<ModuleInstanceDescriptor> allModuleFiles, String name, String inputFileVersion) {
        int size = allModuleFiles.size();
        for (int i = 0; i < size; i++) {
            ConfigFile moduleDataSetFile = allModuleFiles.get(i);
            String moduleFileName = moduleDataSetFile.getName();
            String moduleFileVersion = getFileVersion(moduleDataSetFile);
            if (moduleFileName.equals(name)) {
                if(moduleFileVersion.equals(inputFileVersion))
                    return moduleDataSetFile;
            }
        }
        return null;
    }

    /**
     * gives version of config file, with the default flag stripped when it exists
     */
    public static String getFileVersion(ConfigFile configFile) {
        String originalFileName = configFile.getOriginalFileName();
        // Without an original file name, the stored version is used as it is.
        if(originalFileName == null)
            return configFile.getVersion();
        // The version is expected after the file name, so the search for a space starts at the
        // name's length; with no space there, the version starts right after the name.
        int offsetSpace = configFile.getName().length();
        int indexForVersion=originalFileName.indexOf(" ",offsetSpace);
        if(indexForVersion<0)
            indexForVersion=offsetSpace;
        // Example: name "Params" and original "Params 2 default.xml" give the text between offset
        // 6 and the last dot, "2 default", and stripping the default flag then leaves "2";
        // "Params.xml" gives an empty string, which becomes "versionless". An original name
        // without a dot makes substring throw.
        String fileVersion = originalFileName.substring(indexForVersion,originalFileName.lastIndexOf(".")).trim();
        if(fileVersion.contains("default"))
            fileVersion=fileVersion.substring(0,fileVersion.lastIndexOf("default")).trim();
        fileVersion = fileVersion==null||fileVersion.isEmpty()?"versionless":fileVersion;
        return fileVersion;
    }

    /**
     * The profile kind comes from the first data element only: 3 when it has a date-time, 2 a
     * month-day, 1 a time of day, 0 otherwise or when the profile is null.
     */
    public static int getProfileType(VariableComplexType typicalProfile) {
        if (typicalProfile == null)
            return 0;
        VariableComplexTypeSequence seq = typicalProfile.getVariableComplexTypeSequence();
        // An empty data sequence is tested through a newly created element instead of failing on
        // index 0.
        TimeSeriesDataComplexType tsdct =
                seq.getDataCount() > 0 ? seq.getData(0) : new TimeSeriesDataComplexType();
        if (tsdct.getDateTime() != null) {
            return 3;
        } else if (tsdct.getMonthDay() != null) {
            return 2;
        } else if (tsdct.getTime() != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns milliseconds since midnight GMT, dropping the millisecond field; 13:45:30 gives
     * 13*3600000 + 45*60000 + 30*1000 = 49530000.
     */
    public static long getTimeOfDay(long time) {
        long timeOfDay = 0;
        Calendar calendar = CALENDAR_THREAD_LOCAL.get();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        timeOfDay=hour * 3600000L + min * 60000L + sec * 1000L;
        return timeOfDay;
    }

    /**
     * Copies the typical Profiles to the entire period
     *
     * @param whatIfScenarioDataSet data set with typical profiles
     * @param environment           Reference to the fews explorer
     */
    public static void copyYearProfileToEntirePeriod(WhatIfScenarioTypicalProfileDataSet whatIfScenarioDataSet, FewsEnvironment environment) {
        // The view period is resolved against the current system time, and the same period is used
        // for both the profile values and the factors, so the two arrays end up covering the same
        // span.
        Period period = whatIfScenarioDataSet.getTimeSeriesSet().getRelativeViewPeriod().getPeriod(environment.getSystemTime());
        copyYearProfileToEntirePeriod(whatIfScenarioDataSet.getTimeSeriesArray(), period, environment);
        copyYearProfileToEntirePeriod(whatIfScenarioDataSet.getFactorsArray(),   period, environment);
    }

    /**
     * Copies the typical profile to the entire time period. if no time series is passed, nothing is done.
     *
     * @param timeSeriesArray to copy
     * @param period entire time series
     * @param environment fews explorer environment
     */
    private static void copyYearProfileToEntirePeriod(TimeSeriesArray timeSeriesArray, Period period, FewsEnvironment environment) {
        // A missing array, such as a profile without factors, is skipped.
        if (timeSeriesArray == null)
            return;

        TimeStep timeStep = timeSeriesArray.getTimeStep();
        long startTime = period.getStartTime();
        long endTime = period.getEndTime();

        // The period is pulled inward onto the time step grid: the start moves to the next valid
        // time and the end to the previous one, so the array is never extended off-grid.
        if (!timeStep.isValidTime(period.getStartTime())) {
            startTime = timeStep.nextTime(startTime);
        }
        if (!timeStep.isValidTime(period.getEndTime())) {
            endTime = timeStep.previousTime(endTime);
        }

        Period timeSeriesPeriod = timeSeriesArray.getPeriod();

        // The array is widened to the aligned period before the profile year is located, so the
        // later read and the expansion have slots across the whole span.
        timeSeriesArray.ensurePeriod(new Period(startTime, endTime));

        long systemTime = environment.getSystemTime();

        //Check validity of system time and use previous system time if not valid.
        if (!timeStep.isValidTime(systemTime)) {
            // Puts the system time on the grid, so that the year derived from it lines up with
            // stored time steps.
            systemTime = timeStep.previousTime(systemTime);
        }

        //Check if day time step, then move start time forward to nearest leap year day.
        //Implicit assumption that time steps besides one day are considered yearly.
        Calendar calendar = CALENDAR_THREAD_LOCAL.get();
        calendar.setTimeInMillis(systemTime);

        // With a daily step, the profile year is the first leap year found from the system time up
        // to the period end, starting at 1 January, so that 29 February has a value to copy. If no
        // leap year is found, it is the system time moved one year ahead. Any other step uses 1
        // January of the year after the system time.
        if (timeSeriesArray.getTimeStep().equals(SimpleEquidistantTimeStep.getInstance(86400000L))) {
            long time = findNextLeapYear(systemTime, endTime);

            // findNextLeapYear shares this thread's calendar, so the calendar is set again in both
            // branches instead of relying on the earlier setTimeInMillis.
            if (time == Long.MIN_VALUE) {
                calendar.setTimeInMillis(systemTime);
                calendar.add(Calendar.YEAR, 1);
            } else
                calendar.setTimeInMillis(time);
        } else {
            calendar.add(Calendar.YEAR, 1);
            calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        }

        if (log.isDebugEnabled())
            log.debug("Creating profile data " + DateUtils.toString(calendar.getTimeInMillis()) + " for period " + period + " from " + timeSeriesPeriod);

        long time = calendar.getTimeInMillis();

        // The start of the profile year is moved onto the grid and added to the array, so the
        // reading in createYearProfileFromTimeSerie starts at an existing sample.
        time = !timeStep.isValidTime(time) ? timeStep.nextTime(time) : time;
        timeSeriesArray.ensurePeriod(new Period(time, time));

        // This call moves the calendar to the last sample it reads, and
        // expandProfileToEntireTimeSerie then receives that same calendar.
        TreeMap<String, Float> treeMap = createYearProfileFromTimeSerie(timeSeriesArray, calendar);

        expandProfileToEntireTimeSerie(timeSeriesArray, calendar, treeMap);
    }

    public static long findNextLeapYear(long startTime, long endTime) {
        Calendar calendarSystemTime = CALENDAR_THREAD_LOCAL.get();
        calendarSystemTime.setTimeInMillis(startTime);
        boolean leapYearFound = false;
        // Steps one year at a time from the start while still before endTime, so at most one check
        // is made per year in range. For example, a non-leap start followed by a leap year inside
        // the range returns 1 January of that leap year.
        while (calendarSystemTime.getTimeInMillis() < endTime) {
            boolean isLeapYear = ((GregorianCalendar) calendarSystemTime).isLeapYear(calendarSystemTime.get(Calendar.YEAR));
            if (isLeapYear) {
                leapYearFound = true;
                break;
            }
            calendarSystemTime.add(Calendar.YEAR, 1);
        }

        if (leapYearFound) {
            calendarSystemTime.set(calendarSystemTime.get(Calendar.YEAR), 0, 1, 0, 0);
            return calendarSystemTime.getTimeInMillis();
        }

        // Sentinel for "no leap year before endTime", which copyYearProfileToEntirePeriod tests
        // for.
        return Long.MIN_VALUE;
    }

    /**
     * Keys have the form "month-day", with month zero-based as from Calendar.MONTH, so "1-29" is
     * 29 February. Entries come in string order, for example "10-1" before "2-1", and each pair is
     * copied through the array's whole period on its own.
     */
    public static void expandProfileToEntireTimeSerie(TimeSeriesArray timeSeriesArray, Calendar calendar, TreeMap<String, Float> treeMap) {
        for (Map.Entry<String, Float> entry : treeMap.entrySet()) {
            float value = entry.getValue();
            String key = entry.getKey();
            String daymonth[] = key.split("-");
            int month = Integer.parseInt(daymonth[ 0 ]);
            short day = Short.parseShort(daymonth[ 1 ]);
            WorkflowPluginUtils.copyDayMonthValueToYear(timeSeriesArray.getPeriod(), timeSeriesArray,
                    calendar, month, day, value);
        }
    }

    public static TreeMap<String, Float> createYearProfileFromTimeSerie(TimeSeriesArray timeSeriesArray, Calendar calendar) {

        // Reading starts at the sample closest to the calendar time moved back by 4000 ms, and it
        // stops at the first sample whose year differs from the calendar's starting year.
        int index = timeSeriesArray.closestIndexOfTime(calendar.getTimeInMillis() - 4000L);
        TreeMap<String, Float> treeMap = new TreeMap<String, Float>();
        int currentYear = calendar.get(Calendar.YEAR);
        int year = currentYear;
        int size = timeSeriesArray.size();
        for (int i = index; i < size && year == currentYear; i++) {
            // The calendar passed in is overwritten on each sample, so the caller's calendar holds
            // the last sample's time after return.
            calendar.setTimeInMillis(timeSeriesArray.getTime(i));
            year = calendar.get(Calendar.YEAR);

            //if the year is greater than the current year, dont read out.
            if (year == currentYear) {
                String month = Integer.toString(calendar.get(Calendar.MONTH));
                String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
                float value = timeSeriesArray.getValue(i);
                // NaN samples leave no key for that day. When several samples fall on one day, as
                // with a sub-daily step, the last one read overwrites the earlier ones.
                if (!Float.isNaN(value))
                    treeMap.put(month + "-" + day, value);
            }
        }
        return treeMap;
    }


    /**
     * Check if the complex arithmetic creates a valid variable Id, regardless whether it is correct in a mathematically sense.
     *
     * @param complexArithmetic is used to calculate the value of the output variable
     * @param shortVariableIdList contains the list of short variable IDs for which data is supposed to exist.
     * @return true if the arithmetic is valid variable Id, and false if it is invalid.
     */
    public static boolean isValidComplexArithmetic(final String complexArithmetic, final String[] shortVariableIdList) {
        boolean validComplexArithmetic = false;
        JepPlus jepPlus = new JepPlus();
        jepPlus.addStandardFunctions();
        // Undeclared identifiers are allowed so that every name in the expression ends up in the
        // symbol table instead of causing a parse error; a parse error itself still returns false.
        jepPlus.setAllowUndeclared(true);
        jepPlus.parseExpression(complexArithmetic);
        jepPlus.getErrorInfo();

        if (jepPlus.hasError()) {
            return false;
        }

        //verify that symbols which have been referred to are an actual variable in the available variables list.
        Enumeration enumSymbol = jepPlus.getSymbolTable().keys();
        // The result becomes true as soon as one symbol matches a listed short id, ignoring case,
        // and stays true for the rest of the loop; with no symbols or no match it stays false.
        while (enumSymbol.hasMoreElements()) {
            String var = (String) enumSymbol.nextElement();

            for (int j = 0; j < shortVariableIdList.length; j++) {
                if (shortVariableIdList[ j ].equalsIgnoreCase(var)) {
                    validComplexArithmetic = true;
                    break; //for the input list
                }
            }
        }
        return validComplexArithmetic;
    }

    public static WhatIfScenarioDataSet createFromCastor(WhatIfScenarioDefinitionComplexType whatIfScenarioDefinition, Config config, String origin, long editStartTimeMillis) throws Exception {
        //general setting
        String id = whatIfScenarioDefinition.getId();
        String name = whatIfScenarioDefinition.getName();
        WhatIfScenarioGroup whatIfScenarioGroup = whatIfScenarioDefinition.getWhatIfScenarioGroup();
        String description = whatIfScenarioGroup.getDescription();
        // A group without a description falls back to the scenario id.
        if (description == null){
            description = id;
        }

        boolean visible = whatIfScenarioGroup.getIsVisible();
        boolean persistent = whatIfScenarioGroup.getIsPersistent();
        // A persistent scenario is always visible, and below it also gets no visibility end time.
        if(persistent){
            visible = true;
        }
        DateTimeComplexType whatIfScenarioEndTime = whatIfScenarioGroup.getVisibilityEndTime();
        // Only a non-persistent scenario with an end time expires; every other scenario gets
        // Long.MAX_VALUE, meaning no expiry.
        long visibilityEndTimeMillis = (!persistent && whatIfScenarioEndTime != null) ? CastorUtils.getDateTime(whatIfScenarioEndTime, TimeZoneUtils.GMT) : Long.MAX_VALUE;

        //variable
        ArrayList<WhatIfScenarioTransformationDataSet> arithmeticComplex = new ArrayList<WhatIfScenarioTransformationDataSet>();
        ArrayList<WhatIfScenarioTypicalProfileDataSet> typicalProfiles = new ArrayList<WhatIfScenarioTypicalProfileDataSet>();

        ArrayList<WhatIfScenarioModuleFile> parFilesTypes = new ArrayList<WhatIfScenarioModuleFile>();
        ArrayList<WhatIfScenarioModuleFile> moduleDataSetFilesTypes = new ArrayList<WhatIfScenarioModuleFile>();

        Properties properties = CastorUtils.createPropertiesFromCastor(whatIfScenarioGroup.getProperties());

        if (whatIfScenarioGroup.getTransformationSets() != null) {
            Enumeration enumTransformationElement = whatIfScenarioGroup.getTransformationSets().enumerateTransformationSet();
            while (enumTransformationElement.hasMoreElements()) {
                TransformationSetComplexType castorTsDataSet = (TransformationSetComplexType) enumTransformationElement.nextElement();

                //Complex arithmetic transformations.
                if (castorTsDataSet.getTransformationSetComplexTypeChoice().getArithmeticFunctionCount() > 0) {

                    String inputVariableId = castorTsDataSet.getInputVariable(0).getVariableId();

                    TimeSeriesSet tSS = null;
                    if (castorTsDataSet.getInputVariable(0).getTimeSeriesSet() != null) {
                            tSS = TimeSeriesSet.createFromCastor(castorTsDataSet.getInputVariable(0).getTimeSeriesSet(), config.getDefaultRegionConfig(), TimeZoneUtils.GMT, ConfigFile.NONE);
                    }
                    // A transformation set whose first input has no time series set is left out of
                    // the scenario without an error.
                    if (tSS == null) {
                        continue;
                    }

                    //CorrectVariableID
                    inputVariableId = getCorrectedVariableId(inputVariableId);

                    String function = castorTsDataSet.getTransformationSetComplexTypeChoice().getArithmeticFunction(0).getSegments().getSegment(0).getUserDefinedFunction();

                    double value;
                    String operation;

                    ReadTransformation readTransformation = tSS.getReadTransformation();

                    // A read delay turns the set into a time shift whose value is the delay in
                    // whole minutes. Long division truncates, so 5400000 ms gives 90 and 90000 ms
                    // gives 1.
                    if (readTransformation.getDelayMillis() != 0) {
                        operation = getOperatorName(OPERATOR_TIMESHIFTINMIN);
                        value = readTransformation.getDelayMillis() / 60000L;
                    } else {
                        // The first operator found, in the order + * / -, decides the operation.
                        // The number after its first occurrence is the value, so "x*2" gives
                        // multiply by 2. Requiring an index above 0 keeps a leading sign, as in
                        // "-5", out of this chain, so it is parsed as an equal value.
                        if (function.lastIndexOf("+") > 0) {
                            operation = getOperatorName(OPERATOR_ADD);
                            // If the text after the operator is not a number, Double.parseDouble
                            // throws; only the equal branch catches this, so here the exception
                            // leaves createFromCastor.
                            value = Double.parseDouble(function.substring(function.indexOf("+") + 1));
                        } else if (function.lastIndexOf("*") > 0) {
                            operation = getOperatorName(OPERATOR_MULTIPLY);
                            value = Double.parseDouble(function.substring(function.indexOf("*") + 1));
                        } else if (function.lastIndexOf("/") > 0) {
                            operation = getOperatorName(OPERATOR_DIVIDE);
                            value = Double.parseDouble(function.substring(function.indexOf("/") + 1));
                        } else if (function.lastIndexOf("-") > 0) {
                            operation = getOperatorName(OPERATOR_SUBTRACT);
                            value = Double.parseDouble(function.substring(function.indexOf("-") + 1));
                        } else if(function.equals("missing")){
                            operation = getOperatorName(OPERATOR_MISSING);
                            value = MISSINGVALUE;
                        }else {
                            operation = getOperatorName(OPERATOR_EQUAL);
                            try {
                                value = Double.parseDouble(function);
                            } catch (NumberFormatException e) {
                                operation = getOperatorName(OPERATOR_MISSING);
                                value = MISSINGVALUE;
                            }
                        }
                    }

                    // The read transformation is removed from the stored time series set, because
                    // any delay is already held as the time shift value.
                    WhatIfScenarioTransformationDataSet variableDataSet = new WhatIfScenarioTransformationDataSet(inputVariableId, operation, value, tSS.newWithTransformation(ReadTransformation.NONE), true);

                    arithmeticComplex.add(variableDataSet);
                }
                else if (castorTsDataSet.getTransformationSetComplexTypeChoice().getRuleBasedTransformation() != null) {
                    String inputVariableId = castorTsDataSet.getInputVariable(0).getVariableId();
                    TimeSeriesArray typicalProfileTimeSerie = null;
                    // Inline profile data is read relative to editStartTimeMillis, and only the
                    // first resulting series is kept; without inline data the profile series stays
                    // null.
                    if (castorTsDataSet.getInputVariable(0).getVariableComplexTypeSequence()!= null) {
                        typicalProfileTimeSerie = WorkflowPluginUtils.readVariableData(editStartTimeMillis, castorTsDataSet.getInputVariable(0), config.getDefaultRegionConfig().getTimeSteps(), ConfigFile.NONE).get(0);
                    }

                    //CorrectVariableID
                    inputVariableId = getCorrectedVariableId(inputVariableId);

                    // A rule-based set produces a typical profile only when it has an output
                    // variable; its factors set stays null when that output has no time series
                    // set.
                    if ((castorTsDataSet.getOutputVariableCount() > 0)) {
                        TimeSeriesSet typicalProfileFactors = null;
                        if (castorTsDataSet.getOutputVariable(0).getTimeSeriesSet() != null)
                            typicalProfileFactors = TimeSeriesSet.createFromCastor(castorTsDataSet.getOutputVariable(0).getTimeSeriesSet(), config.getDefaultRegionConfig(), TimeZoneUtils.GMT, ConfigFile.NONE);

                        WhatIfScenarioTypicalProfileDataSet variableDataSet = new WhatIfScenarioTypicalProfileDataSet(inputVariableId, typicalProfileTimeSerie, typicalProfileFactors, true);
                        typicalProfiles.add(variableDataSet);
                    }
                }
            }
        }

        PiParameters moduleParameters = null;

        ConfigComplexType configFiles = whatIfScenarioGroup.getConfigFiles();

        if (configFiles != null) {
            if (configFiles.getModuleDataSetFiles() != null) {
                Enumeration enumModuleDataSetFile = configFiles.getModuleDataSetFiles().enumerateModuleDataSetFile();

                while (enumModuleDataSetFile.hasMoreElements()) {
                    ConfigFileComplexType moduleDataSetFileElement = (ConfigFileComplexType) enumModuleDataSetFile.nextElement();
                    String moduleDataSetFileName = moduleDataSetFileElement.getName();
                    String moduleDataSetFileVersion = moduleDataSetFileElement.getVersion();
                    // The version that the definition refers to is translated through the
                    // configured module dataset files; an unknown name or version keeps the given
                    // one.
                    String originalVersion = getOriginalVersionModuleConfigFile(config.getModuleDataSetFiles(), moduleDataSetFileName, moduleDataSetFileVersion);
                    WhatIfScenarioModuleFile moduleDataSetFile = new WhatIfScenarioModuleFile(moduleDataSetFileName, moduleDataSetFileVersion, originalVersion, true);
                    moduleDataSetFilesTypes.add(moduleDataSetFile);
                }
            }

            if (configFiles.getModuleParameterFiles() != null) {
                Enumeration enumModuleParameterFiles = configFiles.getModuleParameterFiles().enumerateModuleParameterFile();

                while (enumModuleParameterFiles.hasMoreElements()) {
                    ConfigFileComplexType ParFileElement = (ConfigFileComplexType) enumModuleParameterFiles.nextElement();
                    String ParFileName = ParFileElement.getName();
                    String ParFileVersion = ParFileElement.getVersion();
                    // The same translation as for the module dataset files, but against the
                    // configured module parameter files.
                    String originalVersion = getOriginalVersionModuleConfigFile(config.getModuleParFiles(), ParFileName, ParFileVersion);
                    WhatIfScenarioModuleFile ParFile = new WhatIfScenarioModuleFile(ParFileName, ParFileVersion, originalVersion, true);
                    parFilesTypes.add(ParFile);
                }
            }

            ModuleParametersComplexType moduleParametersElement = configFiles.getModuleParameters();

            if (moduleParametersElement != null) {
                // Module parameters stay null unless the config files element has a module
                // parameters element.
                moduleParameters = WhatIfCastorUtils.createPiParametersFromCastor(moduleParametersElement.getId(), moduleParametersElement);
            }
        }

        // Both selections are optional: no locations gives Location.NONE and no polygon gives
        // null.
        Locations locations = getCastorLocationSelection(whatIfScenarioDefinition, config);
        byte[] polygonFile = getCastorAreaSelectionBytes(whatIfScenarioDefinition);

        return new WhatIfScenarioDataSet(id, name, description, arithmeticComplex, typicalProfiles, parFilesTypes, moduleDataSetFilesTypes, locations, polygonFile, origin, visible, persistent, visibilityEndTimeMillis, moduleParameters, properties);
    }

    public static Locations getCastorLocationSelection(WhatIfScenarioDefinitionComplexType whatIfScenarioDefinition, Config config) {
        // Location.NONE is returned when there is no selection, no id list, or no id resolves in
        // the default region; unknown ids are dropped without notice.
        Locations locations = Location.NONE;

        LocationSelectionComplexType locationSelection = whatIfScenarioDefinition.getWhatIfScenarioGroup().getLocationSelection();

        if (locationSelection == null) {
            return locations;
        }

        String[] locationIdList = locationSelection.getLocationId();
        if (locationIdList != null) {
            ArrayList<Location> locationList = new ArrayList<Location>();

            int length = locationIdList.length;
            for (int i = 0; i < length; i++) {
                Location location = config.getDefaultRegionConfig().getLocations().get(locationIdList[i]);
                if (location != null)
                    locationList.add(location);
            }
            if (!locationList.isEmpty()) {
                locations = LocationUtils.asList(locationList);
            }
        }
        return locations;
    }

    public static byte[] getCastorAreaSelectionBytes(WhatIfScenarioDefinitionComplexType whatIfScenarioDefinition) {
        // Stays null when the group has no polygon selection or the selection has no base64 shape
        // file text; otherwise the base64 text is decoded into the raw shape file bytes.
        byte[] polygonFile = null;

        PolygonSelectionComplexType polygonSelection = whatIfScenarioDefinition.getWhatIfScenarioGroup().getPolygonSelection();

        if (polygonSelection == null) {
            return polygonFile;
        }

        String shapeFileString = polygonSelection.getAreaSelectionShapeFileBase64();
        if (shapeFileString == null) {
            return polygonFile;
        }
        polygonFile = Base64.decode(shapeFileString);
        return polygonFile;
    }
}
