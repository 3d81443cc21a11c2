/*
 * Static helpers for the what-if scenario code: they map localised operator names to index
 * constants and arithmetic symbols, check and clean variable ids, resolve config file versions,
 * classify a variable's profile type and spread one year of a typical profile over a whole period.
 * For the profile work, copyYearProfileToEntirePeriod first makes the array cover the view period
 * through ensurePeriod. Then createYearProfileFromTimeSerie collects month-day values for the year
 * after time zero, and expandProfileToEntireTimeSerie copies each of those values back over the
 * array. Operator names come from a language bundle, so lookups by name depend on the active
 * language.
 */
package nl.ixvodex.fews.util.whatIfScenario;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeMap;

import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexTypeSequence;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.plugin.WorkflowPluginUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Cannot be instantiated; every member is static, so the operator arrays and the calendar are
 * shared by all callers.
 */
public class WhatIfScenarioUtil
{
    /**
     * Declared before the operator name list, because static fields initialise in order and that
     * list reads its names from this bundle.
     */
    private static final Messages messages = Messages.initLanguage(WhatIfScenarioDialog.class.getPackage().getName(),
        "messages");

    /**
     * Index n holds the display name for operator constant n, so the seven names line up with
     * OPERATORADD to OPERATORMISSING.
     */
    private static String[] OperatorNameList = new String[] {messages.getString("WhatIfScenarioDialog.add"), 
                                                             messages.getString("WhatIfScenarioDialog.subtract"), 
                                                             messages.getString("WhatIfScenarioDialog.multiply"),
                                                             messages.getString("WhatIfScenarioDialog.divide"),
                                                             messages.getString("WhatIfScenarioDialog.equal"),
                                                             messages.getString("WhatIfScenarioDialog.timeshift"),
                                                             messages.getString("WhatIfScenarioDialog.equalToMissing")};
    /**
     * Symbols by operator index; timeshift at index 5 has an empty symbol and there is no entry
     * for index 6, so getOperator(int) gives an empty string for it through its bound check.
     */
    private static String[] OperatorList = new String[] {"+", "-", "*", "/", "=", ""};
    public static final int OPERATORADD = 0;                                                            
    public static final int OPERATORSUBTRACT = 1;
    public static final int OPERATORMULTIPLY = 2;
    public static final int OPERATORDIVIDE = 3;  
    public static final int OPERATOREQUAL = 4;
    public static final int OPERATORTIMESHIFTINMIN = 5;
    public static final int OPERATORMISSING = 6;
    
    /**
     * Characters that getCorrectedVariableId replaces with the separator: the operator symbols,
     * space and a set of punctuation marks.
     */
    private static String[] invalidCharacters = new String[] {"+","-","*","/","=", " ", "%",".", "(", ")", "{", "}", "&", "$", "#", ":", ";", "\\", "[", "]", "^", ",", "?", "'", "\""};                                                        
    public static final String VARIABLESEPERATOR = "_";

    
    private WhatIfScenarioUtil()
    {
        //no public constructor
    }
    
    /**
     * Check if the complex arithmetic creates a valid variable Id, regardless whether it is correct in a mathematically sense:
     * true as soon as one referenced symbol matches (ignoring case) a short variable id; false for an expression without
     * symbols or one that does not parse.
     *
     * @param complexArithmetic is used to calculate the value of the output variable
     * @param shortVariableIdList contains the list of short variable IDs for which data is supposed to exist.
     */
    public static boolean isValidComplexArithmetic(final String complexArithmetic, final String[] shortVariableIdList) {
        boolean validComplexArithmetic = false;
        nl.ixvodex.libx.jep.JepPlus jepPlus = new nl.ixvodex.libx.jep.JepPlus();
        jepPlus.addStandardFunctions();
        // Undeclared names are allowed so that every referenced name ends up in the symbol table.
        jepPlus.setAllowUndeclared(true);
        jepPlus.parseExpression(complexArithmetic);
        jepPlus.getErrorInfo();
        if (jepPlus.hasError()) {
            return false;
        }
        // The break stops only the inner loop at the first matching id; the outer loop goes on,
        // but once true the result stays true. For "A*2 + b" with ids {"a"}, the symbol A matches
        // and the result is true.
        java.util.Enumeration enumSymbol = jepPlus.getSymbolTable().keys();
        while (enumSymbol.hasMoreElements()) {
            String var = (String) enumSymbol.nextElement();
            for (int j = 0; j < shortVariableIdList.length; j++) {
                if (shortVariableIdList[j].equalsIgnoreCase(var)) {
                    validComplexArithmetic = true;
                    break;
                }
            }
        }
        return validComplexArithmetic;
    }

    public static SystemConfig getSystemConfiguration(DataStore dataStore)
    {
        return dataStore.getConfig().getSystemConfig();
    }
    
    public static WhatIfScenarioDescriptors getWhatIfScenarioDescriptors(DataStore dataStore)
    {
        return dataStore.getRuns().getWhatIfScenarioDescriptors();
    }

    /**
     * Returns the shared array itself rather than a copy, so a caller that writes into it changes
     * the names for every caller.
     */
    public static String[] getOperatorNameList1()
    {
        return OperatorNameList;
    }
    
    /**
     * Both spellings of this getter return the same count, seven.
     */
    public static int getNumberofOperators()
    {
        return OperatorNameList.length;
    }

    public static int getNumberOfOperators() {
        return OperatorNameList.length;
    }
    
    public static String[] getOperatorList1()
    {
        return OperatorList;
    }
    
    /**
     * An index at or above the name count returns an empty string instead of throwing.
     */
    public static String getOperatorName(int operatorIndex)
    {
        if (operatorIndex >= OperatorNameList.length)
        {
            return "";
        }
        else
        {
            return OperatorNameList[operatorIndex];    
        }
        
    }
    
    /**
     * Compares, ignoring case, with the localised names of the first five operators and returns
     * the matching symbol; timeshift, equal-to-missing and unknown names all give an empty string.
     */
    public static String getOperator(String operator)
    {
        if (operator.equalsIgnoreCase(OperatorNameList[0]))
        {
            return OperatorList[0];
        }
        else if (operator.equalsIgnoreCase(OperatorNameList[1]))
        {
            return OperatorList[1];
        }
        else if (operator.equalsIgnoreCase(OperatorNameList[2]))
        {
            return OperatorList[2];
        }
        else if (operator.equalsIgnoreCase(OperatorNameList[3]))
        {
            return OperatorList[3];
        }
        else if (operator.equalsIgnoreCase(OperatorNameList[4]))
        {
            return OperatorList[4];
        }
        else
        {
        return "";
        }
        
    }
    
    /**
     * Same bound rule as getOperatorName, but checked against the six symbols.
     */
    public static String getOperator(int operatorIndex)
    {
        if (operatorIndex >= OperatorList.length)
        {
            return "";
        }
        else
        {
            return OperatorList[operatorIndex];    
        }
        
    }
    
    //Replaces invalid characters in the variable id by the variable separator and limits its length.
    public static String getCorrectedVariableId(String name)
    {
        String noSpace ="";
        HashMap spaceseperator = new HashMap();
        
        // Each invalid character is mapped to the separator, and the whole map is applied to the
        // name in one TextUtils.replaceAll call.
        for (int i = 0; i < invalidCharacters.length; i++)
        {
            String invalidCharacter = invalidCharacters[i];
            spaceseperator.put(invalidCharacter,VARIABLESEPERATOR);
        }

        noSpace = TextUtils.replaceAll(name,spaceseperator);

        //restrict to max number of characters
        int maxNumberOfCharacters = 64;
        // The replaced id is cut to 64 characters by TextUtils.left.
        noSpace = TextUtils.left(noSpace, maxNumberOfCharacters);
        return noSpace;
    }
    
    public static String getOriginalVersionModuleConfigFile(ConfigFiles<ModuleInstanceDescriptor> files, String configFileName, String configFileVersion)
    {
        //Returns the original version of the file matching file name and version. If not found it returns the input version. 
        int n = files.size();
        for (int i = 0; i < n; i++)
        {
            ConfigFile moduleDataSetFile = files.get(i);
            String fname = moduleDataSetFile.getName();
            String fversion = moduleDataSetFile.getVersion();
            // Name and version must both match exactly and case-sensitively; the first such file
            // wins, and its version is recomputed by getFileVersion.
            if (fname.equals(configFileName) && fversion.equals(configFileVersion))
            {
                String fOriginalVversion = getFileVersion(moduleDataSetFile);
                return fOriginalVversion;
            }
        }
        // Without a match, the given version is handed back as it came.
        return configFileVersion; 
    }
    
    public static ConfigFile getModuleConfigFileByOriginalVersion(ConfigFiles<ModuleInstanceDescriptor> files, String configFileName, String originalFileVersion)
    {
        //Returns the config file from files matching file name and original file version. If not found it returns null. 
        int n = files.size();
        for (int i = 0; i < n; i++)
        {
            ConfigFile moduleDataSetFile = files.get(i);
            String fname = moduleDataSetFile.getName();
            // Compares against the derived version rather than getVersion, which makes this the
            // reverse lookup of getOriginalVersionModuleConfigFile; without a match the result is
            // null.
            String fOriginalVversion = getFileVersion(moduleDataSetFile);                   
            if (fname.equals(configFileName) && fOriginalVversion.equals(originalFileVersion))
            {
                return moduleDataSetFile;
            }
        }
        return null;
    }
    
    /**
     * Without an original file name, the stored version is used. Otherwise the version is cut from
     * the original name: the text from the first space at or after the config name's length up to
     * the last dot, trimmed, with a trailing "default" part removed. For name "Rain" and original
     * "Rain 2.1 default.xml" that gives " 2.1 default", then "2.1"; for "Rain.xml" start and end
     * both fall at 4, the tail is empty and "versionless" is returned.
     */
    public static String getFileVersion(ConfigFile configFile)
    {
        String originalFileName = configFile.getOriginalFileName();
        if (originalFileName == null)
        {
            return  configFile.getVersion();
        }
        else
        {
            int bIndex = configFile.getName().length();
            int startIndexOfTail = originalFileName.indexOf(" ",bIndex);
            if (startIndexOfTail < 0)
            {
                startIndexOfTail = bIndex;
            }
            int endIndexOfTail = originalFileName.lastIndexOf(".");
            String tail = originalFileName.substring(startIndexOfTail, endIndexOfTail).trim();
            if (tail.contains("default"))
            {
                // Only the text before the last "default" is kept, so a tail of just "default"
                // becomes empty and then "versionless".
                tail = tail.substring(0, tail.lastIndexOf("default")).trim();
            }
            if (tail == null || tail.isEmpty())
            {
                tail = "versionless";
            }
            return tail;
        }
    }
    
    /**
     * A null variable gives 0. Otherwise only the first data entry decides: a date-time gives 3,
     * else a month-day gives 2, else a time of day gives 1, else 0; the checks run in that order,
     * so the first field that is set wins.
     */
    public static int getProfileType(VariableComplexType variable)
    {
        int ProfileType = 0;
        if (variable == null)
        {
            return ProfileType;
        }
        VariableComplexTypeSequence variableDataCastor = variable.getVariableComplexTypeSequence();
        variableDataCastor.getDataCount();
        TimeSeriesDataComplexType dataComplexType = variableDataCastor.getData(0);
        if (dataComplexType.getDateTime() != null)
        {
            ProfileType = 3;
        }
        else if (dataComplexType.getMonthDay() != null)
        {
            ProfileType = 2;
        }
        else if (dataComplexType.getTime() != null)
        {
            ProfileType = 1;
        }
        else
        {
            ProfileType = 0;
        }
        return ProfileType;
    }
    
    /**
     * One GMT calendar reused by every getTimeOfDay call instead of creating a new one per call.
     */
    private static Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * Milliseconds since midnight GMT with the millisecond part dropped: 13:45:30.250 gives
     * 13*3600000 + 45*60000 + 30*1000 = 49530000.
     */
    public static long getTimeOfDay(long datetime)
    {
        calendar.setTimeInMillis(datetime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        return hour * 3600000L + min * 60000L + sec
            * 1000L;
    }

    public static void copyYearProfileToEntirePeriod(WhatIfScenarioTypicalProfileDataSet profileDataSet, FewsEnvironment fewsEnvironment)
    {
        Period period = profileDataSet.getTimeSeriesSet().getRelativeViewPeriod().getPeriod(fewsEnvironment.getTimeZero());
        TimeStep timeStep =  profileDataSet.getTimeSeriesArray().getTimeStep();
        long startTime = period.getStartTime();
        long endTime = period.getEndTime();
        // A start or end that is not on the time step moves back to the previous step, so the
        // ensured period starts and ends on valid times.
        if (!timeStep.isValidTime(period.getStartTime()))
        {
            startTime = timeStep.previousTime(startTime);
        }
        if (!timeStep.isValidTime(period.getEndTime()))
        {
            endTime = timeStep.previousTime(endTime);
        }
        profileDataSet.getTimeSeriesArray().ensurePeriod(new Period(startTime,endTime));
        long timeZero = fewsEnvironment.getTimeZero(); 
        // Default-zone calendar set to 1 January 00:00:00 of the year after time zero; for a time
        // zero in 2023 that is 1 January 2024. Its millisecond field keeps the value it took from
        // time zero.
        Calendar instance = GregorianCalendar.getInstance();
        instance.setTimeInMillis(timeZero);
        instance.add(Calendar.YEAR, 1);
        instance.set(instance.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0 ,0);
        // The scan moves instance to the last time it reads, so the expand step receives the
        // calendar in that state, not at 1 January.
        TreeMap<String ,Float> dayMonthValues = createYearProfileFromTimeSerie(profileDataSet, instance);
        expandProfileToEntireTimeSerie(profileDataSet, period, instance, dayMonthValues);
    }

    /**
     * Each key is split back into a zero-based month and a day of month, and
     * copyDayMonthValueToYear is called once per key over the array's full period. Keys arrive in
     * TreeMap string order, so "10-1" comes before "2-1".
     */
    public static void expandProfileToEntireTimeSerie(WhatIfScenarioTypicalProfileDataSet profileDataSet, Period period, Calendar instance, TreeMap<String,Float> dayMonthValues)
    {
        Iterator<String> iter = dayMonthValues.keySet().iterator();
        while (iter.hasNext()) 
        {
            String key = iter.next();
            float value = dayMonthValues.get(key);
            String[] split = key.split("-");
            int month = new Integer(split[0]);
            short day = new Short(split[1]);
            WorkflowPluginUtils.copyDayMonthValueToYear(profileDataSet.getTimeSeriesArray().getPeriod(),profileDataSet.getTimeSeriesArray(),instance,month,day,value);
        }
    }

    /**
     * Starts at the step closest to 4 seconds before the given instant and reads forward until a
     * time falls in another year or the array ends; the first out-of-year step is read but not
     * stored.
     */
    public static TreeMap<String,Float> createYearProfileFromTimeSerie(WhatIfScenarioTypicalProfileDataSet profileDataSet, Calendar instance)
    {
        int startIndexOfYear = profileDataSet.getTimeSeriesArray().closestIndexOfTime(instance.getTimeInMillis()-4000);
        TreeMap<String,Float> dayMonthValues = new TreeMap<String,Float>();
        int year = instance.get(Calendar.YEAR);
        int currentyear = year;
        int index = startIndexOfYear;
        
        while (currentyear == year && index < profileDataSet.getTimeSeriesArray().size())
        {
            TimeSeriesArray array = profileDataSet.getTimeSeriesArray();
            long time = array.getTime(index);
            instance.setTimeInMillis(time);
            // Keys are "month-day" with a zero-based month, so 1 January is "0-1" and 31 December
            // is "11-31"; when several steps fall on one day, the last one read sets the value.
            String month = new Integer(instance.get(Calendar.MONTH)).toString();
            String day = new Integer(instance.get(Calendar.DAY_OF_MONTH)).toString();
            currentyear = instance.get(Calendar.YEAR);
            float value = profileDataSet.getTimeSeriesArray().getValue(index);
            if (currentyear == year)
            {
                dayMonthValues.put(month + "-" + day, value);
            }
            index++;
        }
        return dayMonthValues;
    }
}
