/*
 * Collects every TimeSeriesSetComplexType found anywhere in a configuration file of a
 * caller-chosen type, and wraps each converted set as a NavigatorTimeSeriesSet. parse unmarshals
 * the file with the complex type class given at construction. It then walks the resulting object
 * tree by reflection, following public no-argument getters whose return type looks like a complex
 * type, and gathers the matching sets into complexTypeList. createTimeSeriesSets then converts
 * each gathered element with the region config and default time step time zone, and tags it with
 * the time series set type. Failures are logged and clear the valid flag; unmarshal or walk errors
 * also become IOException.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class TimeSeriesSetsConfigFileParser implements ConfigFileParser
{
    private static final Logger log = Logger.getLogger(TimeSeriesSetsConfigFileParser.class);
    /**
     * Class passed to ConfigFile.unmarshal; it decides which file format this parser reads, and
     * its name appears in error logs.
     */
    private final Class complexTypeClass;
    /**
     * Reported by getType, so one parser class can stand for several config file kinds.
     */
    private final NavigatorObjectType configFileType;
    /**
     * Tag given to every NavigatorTimeSeriesSet this parser produces.
     */
    private final NavigatorObjectType timeSeriesSetType;
    private boolean valid = true;
    private RegionConfig regionConfig = null;
    private ConfigFile configFile = null;
    /**
     * Raw sets found during the reflective walk, in discovery order; reset at the start of each
     * parse.
     */
    private List<TimeSeriesSetComplexType> complexTypeList = new ArrayList<TimeSeriesSetComplexType>();
    /**
     * Converted sets; unlike complexTypeList, parse does not reset this list, so repeated parsing
     * appends to it.
     */
    private ArrayList<NavigatorTimeSeriesSet> timeSeriesSets = new ArrayList<NavigatorTimeSeriesSet>();
    private TimeZone defaultTimeStepTimeZone;

    public TimeSeriesSetsConfigFileParser(final RegionConfig regionConfig, final Class complexTypeClass, final NavigatorObjectType configFileType, TimeZone defaultTimeStepTimeZone)
    {
        // Defaults the time series set type to TIMESERIES.
        this(regionConfig,complexTypeClass,configFileType,NavigatorObjectType.TIMESERIES,defaultTimeStepTimeZone);
    }

    /**
     * (used by config): the region config and the time step time zone
     * of the workflow come from the run time of the (dummy) task run.
     */
    public TimeSeriesSetsConfigFileParser(final Class complexTypeClass, final NavigatorObjectType configFileType, final nl.ixvodex.fews.system.data.runs.TaskRunDescriptor taskRunDescriptor)
    {
        // A null descriptor or run time throws NullPointerException here, before the main
        // constructor's argument checks run.
        this(taskRunDescriptor.getRunTime().getRegionConfig(), complexTypeClass, configFileType, NavigatorObjectType.TIMESERIES,
                taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeStepTimeZone());
    }

    /**
     * Every argument except the time zone is checked for null; the time zone is passed as given to
     * each set conversion.
     */
    public TimeSeriesSetsConfigFileParser(final RegionConfig regionConfig, final Class complexTypeClass, final NavigatorObjectType configFileType, final NavigatorObjectType timeSeriesSetType, TimeZone defaultTimeStepTimeZone)
    {
        if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");
        if (complexTypeClass == null) throw new IllegalArgumentException("complexTypeClass == null");
        if (configFileType == null) throw new IllegalArgumentException("configFileType == null");
        if (timeSeriesSetType == null) throw new IllegalArgumentException("timeSeriesSetType == null");

        if (regionConfig == null) throw new IllegalArgumentException("regionConfig == null");
        this.regionConfig = regionConfig;
        this.complexTypeClass = complexTypeClass;
        this.configFileType = configFileType;
        this.timeSeriesSetType = timeSeriesSetType;
        this.defaultTimeStepTimeZone = defaultTimeStepTimeZone;
    }

    public void parse(ConfigFile configFile) throws IOException
    {
        if (configFile == null) throw new IllegalArgumentException("configFile == null");
        this.configFile = configFile;
        // Cleared so that createTimeSeriesSets below only sees sets found in this file.
        complexTypeList = new ArrayList<TimeSeriesSetComplexType>();

        Object config = null;
        try
        {
            // Any exception, not only data store ones, is logged with the unmarshal class and
            // rethrown as IOException; the walk and the conversion then do not run.
            config = this.configFile.unmarshal(complexTypeClass);
        }

        catch (Exception e)
        {

            log.error("Cannot parse " + this.configFile.getOriginalFileName() + " using " + complexTypeClass.getName() + ".   Message was: " + ExceptionUtils.getMessage(e), e);
            valid = false;
            throw new IOException(e.getMessage(), e);
        }
        // Fills complexTypeList; it must run before createTimeSeriesSets, which only reads that
        // list.
        parse(config);

        createTimeSeriesSets();
    }

    public void invalidate()
    {
        valid = false;           
    }

    public ConfigFile getConfigFile()
    {
        return configFile;
    }

    public ArrayList<String> getImportIdMaps()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getImportUnitConversions()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportIdMaps()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<String> getExportUnitConversions()
    {
        return new ArrayList<String>(0);
    }

    public ArrayList<ModuleProcess> getModuleProcesses()
    {
        return new ArrayList<ModuleProcess>(0);
    }

    public ArrayList<NavigatorTimeSeriesSet> getTimeSeriesSets()
    {
        return timeSeriesSets;
    }

    public NavigatorObjectType getType()
    {
        return configFileType;
    }

    public boolean isValid()
    {
        return valid;
    }

    private void createTimeSeriesSets()
    {
        // Each raw set converts on its own: a failure yields null and is skipped, so the other
        // sets still appear.
        for (int i = 0; i < complexTypeList.size(); i++)
        {
            TimeSeriesSetComplexType setComplexType = complexTypeList.get(i);

            TimeSeriesSet set = createTimeSeriesSetFromCastor(setComplexType);
            if (set != null)
                timeSeriesSets.add(new NavigatorTimeSeriesSet(set, timeSeriesSetType));
        }
    }

    private TimeSeriesSet createTimeSeriesSetFromCastor(final TimeSeriesSetComplexType timeSeriesSetComplexType)
    {
        TimeSeriesSet set;
        try
        {
            // Uses the same region config and time zone for every set; any exception is logged
            // with the set's parameter id and marks the parser invalid without stopping the loop.
            set = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType,regionConfig, defaultTimeStepTimeZone);
        }
        catch (Exception e)
        {
            log.error(configFile.getOriginalFileName() + ", cannot create TimeSeriesSet (par.=" + timeSeriesSetComplexType.getParameterId() + ") from castor: " + e.getMessage(), e);
            valid = false;
            set=null;
        }
        return set;
    }

    /**
     * The recursive parse method accepts an Object and walks recursively through its methods
     * starting with get and having returning a complex type.
     *
     * @param refObject the implementation of the interface in which get methods are called recursively.
     * @throws java.io.IOException Thrown when walking through the getters of the refObject fails.
     */
    private void parse(Object refObject) throws IOException
    {
        Class refObjectClazz = refObject.getClass();
        // getMethods lists public methods only, inherited ones included, so only public getters
        // are followed; their order is not defined, which can change the order in which sets are
        // found.
        Method[] methods = refObjectClazz.getMethods();

        try
        {
            for (int i = 0; i < methods.length; i++)
            {
                Method method = methods[i];
                String methodName = method.getName();
                // A getter qualifies only if it takes no arguments and its return type name
                // contains "ComplexType" after the first character. For example,
                // "nl.ixvodex.fews.castor.TimeSeriesSetComplexType" qualifies. An array name such
                // as "[Lnl.ixvodex.fews.castor.VariableComplexType;" qualifies too, while getClass
                // does not.
                if (methodName.startsWith("get")
                        && (method.getParameterTypes().length <= 0)
                        && (method.getReturnType().getName().indexOf("ComplexType") >= 1))
                {
                    // Exceptions thrown by the getter come back wrapped by invoke and reach the
                    // catch below.
                    Object object = method.invoke(refObject);
                    if (object != null)
                    {
                        // For an array, only the first element's exact class decides the outcome.
                        // TimeSeriesSetComplexType arrays are added whole, and anything else is
                        // walked element by element. An empty array is skipped, and a null first
                        // element throws and ends in the IOException path.
                        if (object instanceof Object[])
                        {
                            Object[] objectArray = (Object[]) object;
                            if (objectArray.length >= 1)
                            {
                                if (objectArray[0].getClass() == TimeSeriesSetComplexType.class)
                                {
                                    addToList(objectArray);
                                }
                                else
                                {
                                    parse(objectArray);
                                }
                            }
                        }
                        else if (object.getClass() == TimeSeriesSetComplexType.class)
                        {
                            addToList((TimeSeriesSetComplexType) object);
                        }
                        else
                        {
                            // Any other complex object is walked recursively; a matching set is
                            // collected rather than walked, so nothing nested inside it is
                            // searched.
                            parse(object);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Every recursion level has this catch, so an error deep in the tree is logged and
            // wrapped once per level on its way out.
            log.error("Cannot parse " + configFile.getOriginalFileName() + " using " + complexTypeClass.getName() + ".   Message was: " + ExceptionUtils.getMessage(e), e);
            valid = false;
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Calls parse(Object object) for each of the objects in the array.
     *
     * @param objectArray the array of objects to be parsed
     * @throws java.io.IOException Thrown when parsing one of the objects fails.
     */
    private void parse(Object[] objectArray) throws IOException
    {
        // A null element throws NullPointerException when its class is read, outside that call's
        // try, and the calling level's catch turns it into IOException.
        for (int i = 0; i < objectArray.length; i++)
        {
            parse(objectArray[i]);
        }
    }

    private void addToList(Object[] objectArray)
    {
        for (int i = 0; i < objectArray.length; i++)
        {
            // Casts every element; this relies on the whole array sharing the class that was
            // checked on its first element.
            addToList((TimeSeriesSetComplexType) objectArray[i]);
        }
    }

    private void addToList(TimeSeriesSetComplexType set)
    {
        // Duplicates are kept: the same object reached through two getters is added twice.
        complexTypeList.add(set);
    }
}
