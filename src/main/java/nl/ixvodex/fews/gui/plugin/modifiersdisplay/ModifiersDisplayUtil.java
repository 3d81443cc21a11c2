/*
 * Static helpers for the modifiers display that work through the global data store and environment
 * of FewsInstance rather than state of their own. One group picks the default module parameter
 * config files whose subdirectory matches a segment and tells which of them list a given modifier
 * type. Another reads PI model parameter XML and accepts it only after a schema name check and
 * schema validation. Others build a name and a ModifierDescriptor for a new modifier, and apply
 * modifiers to cloned time series arrays. The rest look up per-type dates, periods and time steps
 * in the default region config, using the selected segment's run period and workflow when a
 * segment is selected.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.SegmentWorkflow;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsXmlValidator;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * ModifiersDisplayUtil
 */
public class ModifiersDisplayUtil
{
    private static final Logger log = Logger.getLogger(ModifiersDisplayUtil.class.getName());

    // ten days in milliseconds
    public static final long DEFAULT_VALID_TIMESPAN = 864000000L;
    /**
     * Length of the fallback run period that getSelectedWorkflowPeriod starts at time zero when no
     * segment is selected.
     */
    public static final long DEFAULT_MODIFIER_TIMESPAN = 864000000L;

    /**
     * Private so the class is used only through its static methods.
     */
    private ModifiersDisplayUtil() {
    }

    /**
     * Returns an empty selection for a null segment; otherwise keeps, in their original order, the
     * default module parameter files whose subdirectory equals the segment node id ignoring case,
     * e.g. id "SegA" matches subdirectory "sega".
     */
    public static ConfigFileSelection getModuleParametersConfigFilesForSegment(SegmentNode segment)
    {
        if (segment == null)
        {
            return ConfigFileSelection.NONE;
        }

        String segmentId = segment.getNode().getId();
        ConfigFileSelection configFileSelection = FewsInstance.getDataStore().getConfig().getModuleParFiles().getDefaults();
        ArrayList<ConfigFile> configFiles = new ArrayList<>();
        int n = configFileSelection.size();
        for (int i = 0; i < n; i++)
        {
            ConfigFile configFile = configFileSelection.get(i);
            if (segmentId.equalsIgnoreCase(configFile.getSubDirectory()))
            {
                configFiles.add(configFile);
            }
        }
        return new ConfigFileSelection(configFiles.toArray(new ConfigFile[configFiles.size()]));
    }

    /**
     * Only returns the Mod who has its name defined as editable.
     *
     * @param segmentNode
     * @param name        of the mod.
     * @return ArrayList which contains names of ConfigFiles.
     * @throws nl.ixvodex.fews.system.data.DataStoreException
     */
    public static ArrayList<String> getConfigFileNameWhichAreEditableByMod(SegmentNode segmentNode,
                                                                           String name) throws DataStoreException {

        // Collects file names rather than ConfigFile objects; a null segment yields an empty list,
        // and a DataStoreException while unmarshalling any file ends the whole call.
        ArrayList<String> list = new ArrayList<>();

        ConfigFileSelection configFileSelection = getModuleParametersConfigFilesForSegment(segmentNode);
        int n = configFileSelection.size();

        for (int j = 0; j < n; j++)
        {
            ConfigFile configFile = configFileSelection.get(j);
            if (configFileIsEditableByMod(name, configFile))
            {
                list.add(configFile.getName());
            }
        }
        return list;
    }

    /**
     * Unmarshals the file as model parameters and reports whether any listed modifier type,
     * lower-cased, equals name; name itself is not lower-cased, so type "Shift" matches name
     * "shift" but not "Shift".
     */
    private static boolean configFileIsEditableByMod(String name, ConfigFile configFile)
            throws DataStoreException {
        ModelParametersComplexType parametersComplexType = configFile
                .unmarshal(ModelParametersComplexType.class);
        for (int k = 0; k < parametersComplexType.getModifierTypeCount(); k++)
        {
            if (parametersComplexType.getModifierType(k).toLowerCase().equals(name))
            {
                return true;
            }

        }

        return false;
    }

    /**
     * Gives null for a null file, for text that cannot be read (logged with the file URL) or for
     * text that fails the PI model parameters check; otherwise returns the text unchanged.
     */
    public static String getPiModelParametersXmlText(ConfigFile configFile)
    {
        if (configFile == null)
        {
            return null;
        }
        String xmlText;
        try
        {
            xmlText = configFile.getText();
        }
        catch (DataStoreException e)
        {
            log.error("Cannot obtain default model parameters from the configFile " + configFile.getUrl(), e);
            return null;
        }

        if (!validatePiModelParametersXmlText(configFile.getUrl(), xmlText))
        {
            return null;
        }
        return xmlText;
    }

    /**
     * Accepts only text whose schemaLocation names pi_modelparameters.xsd, compared ignoring case,
     * and that then validates; text with any other schema returns false without being validated.
     */
    public static boolean validatePiModelParametersXmlText(String resource, String xmlText)
    {
        String schemaFileName = XmlUtils.getSchemaFileName(XmlUtils.getSchemaLocationString(xmlText));
        if (!schemaFileName.equalsIgnoreCase("pi_modelparameters.xsd"))
        {
            return false;
        }
        return validateXmlText(resource, xmlText);
    }

    /**
     * Turns a FewsException from the validator into a logged error and false, so callers get a
     * boolean instead of an exception.
     */
    private static boolean validateXmlText(String resource, String xmlText)
    {
        try
        {
            FewsXmlValidator.validate(resource, xmlText);
        }
        catch (FewsException e)
        {
            log.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Builds the name from the single parameter id, or from the upper-cased editor type name when
     * the sets hold zero or several parameters, then appends the location ids joined by
     * underscores. E.g. parameter H with locations A and B gives "H_A_B"; two parameters with type
     * name "shift" give "SHIFT_A_B"; without locations the name ends in the underscore, as in
     * "H_".
     */
    public static String createModifierName(TimeSeriesSets sets, ModifierEditorType modType) {
        StringBuilder modName = new StringBuilder(10);
        Parameters params = sets.getParameters();
        if (params.size() == 1)
        {
            modName.append(params.get(0).getId());
            modName.append('_');
        } else
        {
            modName.append(modType.getName().toUpperCase());
            modName.append('_');
        }
        Location[] locations = sets.getLocations().toArray();
        for (int i = 0, n = locations.length; i < n; i++)
        {
            modName.append(locations[i].getId());

            // No separator after the last location id.
            if (i < n - 1)
            {
                modName.append('_');
            }
        }
        return modName.toString();
    }

    /**
     * Registers a new descriptor under the editor type name with the data store's run modifier
     * descriptors, then fills it in. The name from createModifierName also serves as the
     * description, the user is the JVM's user.name property, and the descriptor is enabled and
     * visible for the given period.
     */
    public static ModifierDescriptor createModifierDescriptor(DataStore dataStore,
                                                              SystemActivityDescriptor systemActivityDescriptor,
                                                              ModifierEditorType modType,
                                                              TimeSeriesSets timeSeriesSets,
                                                              Period enabledPeriod) {
        String modName = createModifierName(timeSeriesSets, modType);

        ModifierDescriptor descriptor = dataStore.getRuns().getModifierDescriptors()
                                                 .addCancelableInvisible(systemActivityDescriptor, modType.getName());
        descriptor.setUserId(System.getProperty("user.name")); // there should be a way to obtain this user name?
        descriptor.setName(modName);
        descriptor.setDescription(modName);
        descriptor.setEnabledPeriod(enabledPeriod);
        descriptor.setEnabled(true);
        descriptor.setVisible(true);

        return descriptor;
    }

    /**
     * Short log text, e.g. "par=H loc=A".
     */
    public static String getHeaderInfo(TimeSeriesHeader header) {
        return "par=" + header.getParameterId() + " loc=" + header.getLocationId();

    }

    /**
     * Log text listing the parameters, locations and module instance descriptors of the sets, each
     * rendered through its toString.
     */
    public static String getTimeSeriesSetsInfo(TimeSeriesSets timeSeriesSets) {
        StringBuilder s = new StringBuilder(100);
        Parameters parameters = timeSeriesSets.getParameters();
        Locations locations = timeSeriesSets.getLocations();
        ModuleInstanceDescriptors moduleInstanceSelection = timeSeriesSets.getModuleInstanceDescriptors();
        moduleInstanceSelection.toString();

        s.append("  parameters: " + parameters);
        s.append("    locations: " + locations);
        s.append("    moduleInstances: " + moduleInstanceSelection);
        return s.toString();
    }


    /**
     * Parameter ids, each followed by a space, e.g. ids H and Q give "H Q "; an empty array gives
     * an empty string.
     */
    public static String collectParameterInfo(Parameter[] parameters) {
        StringBuilder res = new StringBuilder(10);
        for (int i = 0; i < parameters.length; i++)
        {
            res.append(parameters[i].getId());
            res.append(' ');
        }
        return res.toString();
    }

    /**
     * Returns modified copies only. For each set that has a modifier, every array with a
     * FewsTimeSeriesHeader whose set matches exactly on parameter, locations and qualifier set is
     * cloned and modified. Arrays without a match or with another header type are left out, and an
     * array matching two sets appears twice. E.g. two sets with modifiers and three arrays, one
     * matching each set, give two arrays.
     */
    public static TimeSeriesArrays applyModifiers(DisplayTimeSeriesModifier displayModifier, TimeSeriesArrays timeSeriesArrays) {
        TimeSeriesSets sets = displayModifier.getTimeSeriesSets();
        ArrayList<TimeSeriesArray> appliedArrays = new ArrayList<>();
        for (int i = 0, n = sets.size(); i < n; i++)
        {
            TimeSeriesSet timeSeriesSet = sets.get(i);
            TimeSeriesModifier modifier = displayModifier.getTimeSeriesModifier(timeSeriesSet);
            // A set without a modifier contributes nothing.
            if (modifier == null)
            {
                continue;
            }

            for (int j = 0, m = timeSeriesArrays.size(); j < m; j++)
            {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
                // Only Fews headers carry the time series set needed for the comparison below.
                if (!FewsTimeSeriesHeader.class.isAssignableFrom(timeSeriesArray.getHeader().getClass()))
                {
                    continue;
                }
                // only exact match is accepted
                TimeSeriesSet timeSeriesSetArray = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesSet();
                if (timeSeriesSet.getParameter().equals(timeSeriesSetArray.getParameter())
                        && timeSeriesSetArray.getLocations().equals(timeSeriesSet.getLocations())
                        && timeSeriesSetArray.getQualifierSet().equals(timeSeriesSet.getQualifierSet()))
                {
                    appliedArrays.add(applyModifier(modifier, timeSeriesArray));
                }
            }
        }
        return new TimeSeriesArrays(appliedArrays.toArray(new TimeSeriesArray[appliedArrays.size()]));
    }

    /**
     * As above for a modifier of the newer editors (displaymodifier): only modified copies of the arrays that
     * have a modifier for their set and ensemble member and that match on parameter, locations, qualifiers and
     * time step.
     */
    public static TimeSeriesArrays applyModifiers(nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier displayModifier,
                                                  TimeSeriesArrays timeSeriesArrays) {
        ArrayList<TimeSeriesArray> appliedArrays = new ArrayList<>();
        for (int j = 0, m = timeSeriesArrays.size(); j < m; j++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
            if (!FewsTimeSeriesHeader.class.isAssignableFrom(timeSeriesArray.getHeader().getClass())) {
                continue;
            }
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            final TimeSeriesSet timeSeriesSet = fewsTimeSeriesHeader.getTimeSeriesSet();
            // The modifier is looked up per set and per ensemble member of this array, so each
            // member can carry its own modification.
            final TimeSeriesModifier modifier =
                    displayModifier.getTimeSeriesModifier(timeSeriesSet, fewsTimeSeriesHeader.getEnsembleMember());
            if (modifier  != null) {
                // This is read from the same header as timeSeriesSet, so the first three tests
                // compare a set with itself and the array's time step against the set's time step
                // decides.
                TimeSeriesSet timeSeriesSetArray = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesSet();
                if (timeSeriesSet.getParameter().equals(timeSeriesSetArray.getParameter()) &&
                        timeSeriesSet.getOriginalLocations().equals(timeSeriesSetArray.getOriginalLocations()) &&
                        timeSeriesSetArray.getQualifierSet().equals(timeSeriesSet.getQualifierSet()) &&
                        timeSeriesArray.getTimeStep().equals(timeSeriesSet.getTimeStep()))
                {
                    appliedArrays.add(applyModifier(modifier, timeSeriesArray));
                }
            }
        }
        return new TimeSeriesArrays(appliedArrays.toArray(new TimeSeriesArray[appliedArrays.size()]));
    }

    /**
     * The modifier is applied to the result of clone() rather than to the passed array, and that
     * result is returned.
     */
    public static TimeSeriesArray applyModifier(TimeSeriesModifier modifier, TimeSeriesArray timeSeriesArray) {
        TimeSeriesArray array = timeSeriesArray.clone();
        modifier.applyTo(array);
        return array;
    }

    /**
     * Maps each viewer id to the parameters of its sets; the null check runs only with assertions
     * enabled, otherwise a null entry fails on getParameters.
     */
    public static Map<String, Parameters> collectScalarParametersPerViewer(Map<String, TimeSeriesSets> modEditorTimeSeriesSets) {
        Map<String, Parameters> map = new HashMap<>();
        Set<String> viewerIds = modEditorTimeSeriesSets.keySet();
        for (String vieuwerId : viewerIds)
        {
            TimeSeriesSets sets = modEditorTimeSeriesSets.get(vieuwerId);
            assert sets != null;
            map.put(vieuwerId, sets.getParameters());
        }
        return map;
    }

    /**
     * The result is not a merge. A null modifierSets is rejected; with no defined sets, or none at
     * the modifier's locations, modifierSets comes back unchanged. Otherwise the defined subsets
     * at those locations are returned in its place.
     */
    public static TimeSeriesSets addMissingTimeSeriesSets(TimeSeriesSets modifierSets, TimeSeriesSets definedSets) {
        if (modifierSets == null)
        {
            throw new IllegalArgumentException("modifierSets == null");
        }
        // Non-empty modifierSets is a precondition, checked only with assertions enabled.
        assert !modifierSets.isEmpty();

        if (definedSets == null || definedSets.isEmpty())
        {
            return modifierSets;
        }
        TimeSeriesSets definedSubSets = definedSets.extractSubSets(modifierSets.getLocations());
        if (definedSubSets.isEmpty())
        {
            return modifierSets;
        }
        return definedSubSets;
    }

    /**
     * This and the next two checks ask the default region config's modifier types whether the
     * given type id has a valid date, a start date or an end date.
     */
    public static boolean isValidTimeEnabled(String modifierType)
    {
        RegionConfig regionConfig = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig();
        ModifierTypes types = regionConfig.getModifierTypes();
        return types.hasValidDate(modifierType);
    }

    public static boolean isStartTimeEnabled(String modifierType)
    {
        RegionConfig regionConfig = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig();
        ModifierTypes types = regionConfig.getModifierTypes();
        return types.hasStartDate(modifierType);
    }

    public static boolean isEndTimeEnabled(String modifierType)
    {
        RegionConfig regionConfig = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig();
        ModifierTypes types = regionConfig.getModifierTypes();
        return types.hasEndDate(modifierType);
    }

    public static Period getDefaultEnabledPeriod(String modifierType)
    {
        RegionConfig regionConfig = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig();
        ModifierTypes types = regionConfig.getModifierTypes();
        // The type settings derive the period from the selected run period, time zero, the config
        // and the selected segment's workflow.
        long timeZero = FewsInstance.getEnvironment().getTimeZero();
        return types.getDefaultEnabledPeriod(types.getModifierType(modifierType), getSelectedWorkflowPeriod(), timeZero,
            FewsInstance.getDataStore().getConfig(), getSelectedSegmentWorkflow(regionConfig), regionConfig);
    }

    /**
     * The run period of the selected segment; without a selected segment from time zero over
     * DEFAULT_MODIFIER_TIMESPAN.
     */
    private static Period getSelectedWorkflowPeriod()
    {
        SegmentNode segment = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        if (segment == null)
        {
            // E.g. with time zero T the period runs from T to T plus 864000000 ms.
            long timeZero = FewsInstance.getEnvironment().getTimeZero();
            return new Period(timeZero, timeZero + DEFAULT_MODIFIER_TIMESPAN);
        }
        return new Period(segment.getStartRun(), segment.getEndRun());
    }

    /**
     * The workflow of the selected segment; WorkflowDescriptor.NONE (no time step lookup) without one.
     */
    private static SegmentWorkflow getSelectedSegmentWorkflow(RegionConfig regionConfig)
    {
        SegmentNode segment = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment();
        // A selected segment without a workflow descriptor is treated like no selection.
        WorkflowDescriptor workflowDescriptor = segment == null || segment.getWorkflowDescriptor() == null
            ? WorkflowDescriptor.NONE : segment.getWorkflowDescriptor();
        return new SegmentWorkflow(workflowDescriptor, regionConfig.getModuleInstanceDescriptors(), Properties.NONE);
    }

    /*
     * ValidTime
     */
    public static long getValidTime(String modifierType)
    {
        // The type's valid time is computed relative to the current time zero.
        RegionConfig regionConfig = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig();
        ModifierTypes types = regionConfig.getModifierTypes();
        return types.getValidTime(types.getModifierType(modifierType), FewsInstance.getEnvironment().getTimeZero());
    }

    public static long getModelTimeStep(String modTypeId)
    {
        // Smallest regular time step the type's settings yield for the selected segment's workflow
        // and run period, resolved against the data store config and the default region config.
        RegionConfig regionConfig = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig();
        ModifierTypes types = regionConfig.getModifierTypes();
        return types.getSmallestRegularTimeStep(types.getModifierType(modTypeId), FewsInstance.getDataStore().getConfig(),
            regionConfig, getSelectedSegmentWorkflow(regionConfig), getSelectedWorkflowPeriod());
    }
}
