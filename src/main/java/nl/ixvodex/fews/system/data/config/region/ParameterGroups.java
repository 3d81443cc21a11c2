/*
 * Holds the parameter groups of a configuration, keyed by group id in file order. It also holds
 * the flat list of their parameters, the display and config unit conversions, and the rating curve
 * stage and discharge parameters. The file constructor reads either a standalone parameterGroups
 * file or the groups nested in a parameters file. It loads the unit conversions first, because
 * every group is created with them, then builds each group against one shared entry set, collects
 * the parameters by id and resolves the rating curve ids against them. An error in one group or
 * one conversion file is logged and loading goes on; only an unreadable file fails.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.ParameterGroupComplexType;
import nl.ixvodex.fews.castor.ParameterGroupsComplexType;
import nl.ixvodex.fews.castor.ParametersComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversionsList;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class ParameterGroups implements Iterable<ParameterGroup> {
    private static final Logger log = Logger.getLogger(ParameterGroups.class);
    /**
     * Empty instance with no groups and Parameters.NONE as its parameter list; its unit
     * conversions, parameter set and rating curve parameters are null.
     */
    public static final ParameterGroups NONE = new ParameterGroups();

    /**
     * Linked map, so iteration follows insertion order. A second group with the same id replaces
     * the value of the first but keeps the first one's position.
     */
    private final Map<String, ParameterGroup> map = new LinkedHashMap<String, ParameterGroup>();
    private ConfigFile displayUnitConversionsFile = null;
    private UnitConversionsDescriptor displayUnitConversionsDescriptor = null;
    private UnitConversions displayUnitConversions = null;
    private ConfigFile configUnitConversionsFile = null;
    private UnitConversions configUnitConversions = null;
    private RatingCurveParameters ratingCurveParameters = null;
    private final Parameters parameters;
    /**
     * The set the parameters of a config file were numbered in; a parameter belongs to one set only.
     */
    private nl.ixvodex.util.EntrySet<Parameter> parameterSet = null;

    private ParameterGroups() {
        parameters = Parameters.NONE;
    }

    /**
     * Groups that RegionParameters has built and initialised; the parameters are those of the
     * groups, in group order. No unit conversions or rating curve parameters are kept here.
     */
    public ParameterGroups(Map<String, ParameterGroup> map) {
        // Throws as soon as a group is not initialised. Groups are keyed by their own getId(), not
        // by their key in the argument map. The parameter list is every group's parameters joined
        // in that order.
        final List<Parameter> list = new ArrayList<>();
        for (ParameterGroup parameterGroup : map.values()) {
            if (!parameterGroup.isInitialised())
                throw new IllegalArgumentException("!parameterGroup.isInitialised()");
            this.map.put(parameterGroup.getId(), parameterGroup);
            parameterGroup.getParameters().forEach(list::add);
        }
        parameters = ParameterUtils.asList(list);
    }

    ParameterGroups(ConfigFile configFile, UnitConversionsDescriptors unitConversionsDescriptors, ConfigFileSelection<UnitConversionsDescriptor> unitConversionsConfigFiles) throws DataStoreException {
        if (configFile == null) throw new NullPointerException("argument configFile");

        // Stays null when unmarshalling throws, and also when a parameters file has no
        // parameterGroups element; both cases end in the DataStoreException below rather than a
        // NullPointerException.
        ParameterGroupsComplexType castorParameterGroups = null;
        try {
            final String rootElementName = configFile.getStorage().getConfigFileUnmarshaller().getRootElementName(configFile);
            // A file whose root element is parameterGroups is read directly; any other root is
            // read as a parameters file and its nested groups are used.
            if (rootElementName.equals("parameterGroups")) {
                castorParameterGroups = configFile.unmarshal(ParameterGroupsComplexType.class);
            } else {
                final ParametersComplexType tmpCastorParameters = configFile.unmarshal(ParametersComplexType.class);
                castorParameterGroups = tmpCastorParameters.getParameterGroups();
            }
        } catch (Exception e) {
            log.error("Config.Error: cannot load parameterGroups" + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
        }
        if (castorParameterGroups == null) throw new DataStoreException("Config.Error: cannot load parameterGroups\n" + configFile);

        // Must run before the groups are built, since each group receives the
        // displayUnitConversions and configUnitConversions fields this call fills. When a
        // conversion failed to load, its field is still null at that point.
        initUnitConversions(configFile, unitConversionsDescriptors, unitConversionsConfigFiles, castorParameterGroups.getDisplayUnitConversionsId(), castorParameterGroups.getConfigUnitConversionsId());

        final Map<String, Parameter> parameterMap = new LinkedHashMap<String, Parameter>();
        // the groups of the chosen generation number their parameters in one set across all
        // groups; this file form defines no enumerations, attributes or persistent ids.
        final nl.ixvodex.util.EntrySet<Parameter> allParameters = new nl.ixvodex.util.EntrySet<>(Parameter.clasz);
        // Kept so getParameterSet can hand out the set; NONE and the map constructor leave it
        // null.
        parameterSet = allParameters;
        int n = castorParameterGroups.getParameterGroupCount();
        for (int i = 0; i < n; i++) {
            final ParameterGroupComplexType parameterGroupComplexType = castorParameterGroups.getParameterGroup(i);
            try {
                // i is the group's position in the file, and it counts groups that failed earlier.
                // An exception here is logged, and only this group is left out of the map and the
                // parameter list.
                final ParameterGroup paramGroup = ParameterGroup.createParameterGroup(new AttributeDefs(), LocationRelations.NONE,
                        parameterGroupComplexType, configFile, allParameters, displayUnitConversions, configUnitConversions,
                        TimeSeriesValueEnumerations.NONE, PersistentIds.NONE, i);
                // Null entries are skipped. A parameter id already seen in an earlier group is
                // overwritten by the later parameter but keeps its first position.
                paramGroup.getParameters().forEach(parameter -> { if (parameter != null) parameterMap.put(parameter.getId(), parameter); });
                map.put(paramGroup.getId(), paramGroup);
            } catch (Exception e) {
                log.error("Config.Error: parameter group id " + parameterGroupComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }

        String ratingCurveStageParameterId = castorParameterGroups.getRatingCurveStageParameterId();
        // An absent id quietly yields Parameter.NONE. An id that no loaded parameter has is logged
        // below and also becomes NONE, so ratingCurveParameters never holds null.
        Parameter ratingCurveStageParameter = ratingCurveStageParameterId == null ? Parameter.NONE : parameterMap.get(ratingCurveStageParameterId);
        if (ratingCurveStageParameter == null) {
            log.error("Config.Error: rating curve stage parameter id not found " + ratingCurveStageParameterId + '\n' + configFile);
            ratingCurveStageParameter = Parameter.NONE;
        }

        String ratingCurveDischargeParameterId = castorParameterGroups.getRatingCurveDischargeParameterId();
        Parameter ratingCurveDischargeParameter = ratingCurveDischargeParameterId==null ? Parameter.NONE : parameterMap.get(ratingCurveDischargeParameterId);
        if (ratingCurveDischargeParameter == null) {
            log.error("Config.Error: rating curve discharge parameter id not found " + ratingCurveDischargeParameterId + '\n' + configFile);
            ratingCurveDischargeParameter = Parameter.NONE;
        }

        ratingCurveParameters = new RatingCurveParameters(ratingCurveStageParameter, ratingCurveDischargeParameter);

        // Taken from parameterMap, so each id appears once, in the order it first appeared.
        final Collection<Parameter> pars = parameterMap.values();
        parameters = ParameterUtils.asList(pars.toArray(new Parameter[pars.size()]));
        // Runs only after the whole list exists, because each parameter is handed the complete
        // list; a parameter's attributes are frozen right after its own call.
        for (int i = 0, n1 = parameters.size(); i < n1; i++) {
            final Parameter parameter = parameters.get(i);
            parameter.initSimulatedHistoricalParameter(parameters, configFile);
            // the parameters of the chosen generation are read through frozen attributes
            parameter.getAttributes().freeze();
        }
    }

    /**
     * Display and config conversions are resolved the same way: id to descriptor, descriptor to
     * config file, file to conversions. A missing descriptor or file, or a DataStoreException
     * while reading, is logged and leaves that side's fields null.
     */
    private void initUnitConversions(ConfigFile configFile, UnitConversionsDescriptors unitConversionsDescriptors, ConfigFileSelection<UnitConversionsDescriptor> unitConversionsConfigFiles, String displayUnitConversionsId, String configUnitConversionsId) throws DataStoreException {
        ConfigFile unitConversionsFile;
        // Labeled so that break leaves only the display part; the config part below still runs.
        display: if (displayUnitConversionsId != null) {
            final UnitConversionsDescriptor displayUnitConversionsDescriptor = unitConversionsDescriptors.get(displayUnitConversionsId);
            if (displayUnitConversionsDescriptor == null) {
                log.error("Config.Error: unit conversion descriptor " + displayUnitConversionsId + " not found\n" + configFile);
                // Leaving here skips only the display conversions; the config conversions still load.
                break display;
            }
            unitConversionsFile = unitConversionsConfigFiles.get(displayUnitConversionsDescriptor);
            if (unitConversionsFile == null) {
                log.error("Config.Error: cannot find default unit conversion config file " + displayUnitConversionsDescriptor + '\n' + configFile);
                break display;
            }
            try {
                displayUnitConversions = UnitConversionsList.createFromConfigFile(unitConversionsFile, displayUnitConversionsDescriptor);
                // Descriptor and file are stored only after the conversions have loaded, so the
                // three display fields are either all set or all null.
                this.displayUnitConversionsDescriptor = displayUnitConversionsDescriptor;
                this.displayUnitConversionsFile = unitConversionsFile;
            } catch (DataStoreException e) {
                log.error("Config.Error: can not unmarshal default unit conversion config file " + displayUnitConversionsDescriptor + '\n' + configFile + '\n' + unitConversionsFile);
            }
        }

        if (configUnitConversionsId != null) {
            final UnitConversionsDescriptor configUnitConversionsDescriptor = unitConversionsDescriptors.get(configUnitConversionsId);
            if (configUnitConversionsDescriptor == null) {
                log.error("Config.Error: unit conversion descriptor " + configUnitConversionsId + " not found\n" + configFile);
                // A plain return is enough because the config part is the last step.
                return;
            }
            unitConversionsFile = unitConversionsConfigFiles.get(configUnitConversionsDescriptor);
            if (unitConversionsFile == null) {
                log.error("Config.Error: cannot find default unit conversion config file " + configUnitConversionsDescriptor + '\n' + configFile);
                return;
            }
            try {
                configUnitConversions = UnitConversionsList.createFromConfigFile(unitConversionsFile, configUnitConversionsDescriptor);
                this.configUnitConversionsFile = unitConversionsFile;
            } catch (DataStoreException e) {
                log.error("Config.Error: can not unmarshal default unit conversion config file " + configUnitConversionsDescriptor + '\n' + configFile + '\n' + unitConversionsFile);
            }
        }
    }

    public int size() {
        return map.size();
    }

    Parameters getParameters() {
        return parameters;
    }

    nl.ixvodex.util.EntrySet<Parameter> getParameterSet() {
        return parameterSet;
    }

    /**
     * Returns null for an unknown id.
     */
    public ParameterGroup getParameterGroup(String groupId) {
        if (groupId == null) throw new NullPointerException("argument groupId");
        return map.get(groupId);
    }

    public UnitConversionsDescriptor getDisplayUnitConversionsDescriptor() {
        return displayUnitConversionsDescriptor;
    }

    public ConfigFile getDisplayUnitConversionsFile() {
        return displayUnitConversionsFile;
    }

    public UnitConversions getDisplayUnitConversions() {
        return displayUnitConversions;
    }

    public UnitConversions getConfigUnitConversions() {
        return configUnitConversions;
    }

    public ConfigFile getConfigUnitConversionsFile() {
        return configUnitConversionsFile;
    }

    public RatingCurveParameters getRatingCurveParameters() {
        return ratingCurveParameters;
    }

    @Override
    public Iterator<ParameterGroup> iterator() {
        return map.values().iterator();
    }
}
