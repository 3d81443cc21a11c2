/*
 * Turns a request to include, edit or exclude locations in a location set into a list of location
 * commands, each carrying nested commands that keep dependent IdMaps and validation rule sets in
 * step. createLocationCommands first makes one command per location, then looks up the time series
 * dependencies once for the whole batch and attaches IdMap and validation-rule commands to every
 * location command. getIdMapDependencies sorts module config dependencies into compact IdMaps and
 * full IdMaps, where full IdMaps are further keyed by time series set. createCommandInputs later
 * walks a command tree, including nested chains, and groups commands into one editor input per
 * IdMap, per validation rule set, and one for all added locations.
 */
package nl.ixvodex.fews.configeditor.command;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item;
import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoiceItem;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationIdMapComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType;
import nl.ixvodex.fews.castor.RateOfChangeComplexType;
import nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType;
import nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType;
import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.ValidationLimitComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexType;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3;
import nl.ixvodex.fews.configeditor.chain.ReadableChain;
import nl.ixvodex.fews.configeditor.dependency.Dependency;
import nl.ixvodex.fews.configeditor.dependency.ModuleConfigDependency;
import nl.ixvodex.fews.configeditor.dependency.ValidationRuleSetDependency;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.AddLocationsCommandInput;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.CommandInput;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.IdMap2CommandInput;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.IdMapCommandInput;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.ValidationRuleSetCommandInput;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.fews.configeditor.validation.LocationIdValidator;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.util.FewsException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.chain.Command;
import org.apache.log4j.Logger;

/**
 * Implements CommandFactory. Every command it builds is given the catalog from the shared
 * controller, and the controller is also used to resolve IdMaps, their ids and dependency lookups.
 */
public class CommandInputFactoryImpl implements CommandFactory {

    private static final Logger log = Logger.getLogger(CommandInputFactoryImpl.class);

    /**
     * The action codes are final fields with constant initializers, so they are constant
     * expressions and can serve as case labels in the switches below. Any other value falls
     * through to each switch's default branch.
     */
    private final int include = 0;
    private final int edit = 1;
    private final int remove = 2;

    /**
     * Set once by the constructor and read by nearly every method, so a null controller fails on
     * first use rather than at construction.
     */
    private ConfigEditorController configEditorController;

    public CommandInputFactoryImpl(ConfigEditorController configEditorController) {
        this.configEditorController = configEditorController;
    }

    /**
     * Maps an action code to the matching location command, and returns null for an unknown code
     * so that the caller can skip it.
     */
    private LocationCommand getLocationCommand(LocationSetComplexType locationSet, LocationComplexType location, int type) {
        switch (type) {
            case include:
                return new IncludeLocationCommand(locationSet, location, configEditorController.getCatalog());

            case edit:
                return new EditIncludedLocationCommand(locationSet, location, configEditorController.getCatalog());

            case remove:
                return new ExcludeLocationCommand(locationSet, location, configEditorController.getCatalog());

            default:
                return null;
        }
    }

    /**
     * Include and remove look dependencies up from the whole location set, while edit looks them
     * up from the ids of only the given locations. For example, editing two locations "a" and "b"
     * queries with the array {"a", "b"}.
     */
    private List<Dependency> getTimeSeriesDependencies(LocationSetComplexType locationSet, List<LocationComplexType> locations, int action) {
        switch (action) {
            case include:
            case remove:
                return configEditorController.getConfigEditorUtils().getTimeSeriesSetDependencies(locationSet);

            case edit: {
                String[] locationIds = new String[locations.size()];
                for (int i = 0; i < locations.size(); i++) {
                    locationIds[i] = locations.get(i).getId();
                }
                return configEditorController.getConfigEditorUtils().getTimeSeriesSetDependencies(locationIds);
            }

            // An unknown action yields an empty list, so no IdMap or validation rule commands get
            // attached.
            default:
                return new ArrayList<Dependency>();
        }
    }

    /**
     * Location commands must exist before the dependency commands are added, because those are
     * attached to each location command as nested commands. An empty locations list gives an empty
     * result, and in that case the attach loops have nothing to iterate over.
     */
    private List<LocationCommand> createLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations, int action) {
        List<LocationCommand> commands = new ArrayList<LocationCommand>();

        // Create a location command for each location
        for (LocationComplexType location : locations) {
            // A null from an unknown action is dropped, so the returned list may be shorter than
            // locations.
            LocationCommand command = getLocationCommand(locationSet, location, action);

            if (command != null) {
                commands.add(command);
            }
        }

        // Check time series dependencies
        List<Dependency> dependencies = getTimeSeriesDependencies(locationSet, locations, action);

        // Each dependency list is filtered by type inside the called method, so the same list
        // serves both the IdMap pass and the validation rule pass.
        addIdMapCommands(dependencies, commands, action);

        addValidationRuleSetCommands(dependencies, commands, action);

        return commands;
    }

    /**
     * Picks the validation rule command from two inputs: whether the location still needs its own
     * element, and the action. With needsNew and include or edit, it adds the element. With an
     * existing element and remove, it removes it. With an existing element and include or edit, it
     * edits it. When needsNew is combined with remove, it returns null, because there is nothing
     * to remove.
     */
    private Command getValidationRuleSetCommand(Object validationRuleItem,
                                                ValidationRuleSetComplexType validationRuleSet,
                                                LocationComplexType location,
                                                TimeSeriesSetComplexType seriesSet, int action, boolean needsNew) {
        if (needsNew && action != remove) {
            return AddValidationRuleSetCommand.getInstance(validationRuleItem, validationRuleSet, location,
                    seriesSet, configEditorController.getCatalog());
        } else if (!needsNew && action == remove) {
            return RemoveValidationRuleSetCommand.getInstance(validationRuleItem, validationRuleSet, location,
                    seriesSet, configEditorController.getCatalog());
        } else if (!needsNew) {
            try {
                return EditValidationRuleSetCommand.getInstance(validationRuleItem, validationRuleSet, location,
                        seriesSet, configEditorController.getCatalog());
            } catch (InvocationTargetException e) {
                log.error("ConfigEditor.Error: Cannot edit ValidationRuleSet (id= "
                        + validationRuleSet.getValidationRuleSetId()
                        + ") entry for location (id=" + location.getId() + ").", e);
            } catch (IllegalAccessException e) {
                log.error("ConfigEditor.Error: Cannot edit ValidationRuleSet (id= "
                        + validationRuleSet.getValidationRuleSetId()
                        + ") entry for location (id=" + location.getId() + ").", e);
            }
        }

        return null;
    }

    /**
     * For each validation rule set dependency and each location command, the three rule kinds are
     * processed on their own. These are extreme values, rate of change and same reading. A
     * location can therefore get up to three rule commands per rule set.
     */
    private void addValidationRuleSetCommands(List<Dependency> dependencies,
                                              List<LocationCommand> commands, int action) {
        for (Dependency dependency : dependencies) {
            // Other dependency types, such as module config dependencies, are handled by
            // addIdMapCommands.
            if (!(dependency instanceof ValidationRuleSetDependency)) {
                continue;
            }

            ValidationRuleSetDependency validationRuleSetDependency =
                    (ValidationRuleSetDependency) dependency;

            ValidationRuleSetComplexType validationRuleSet =
                    validationRuleSetDependency.getValidationRuleSet();

            // The dependent time series set is passed to every command made for this rule set.
            TimeSeriesSetComplexType seriesSet = validationRuleSetDependency.getDependentTimeSeriesSet();

            if (log.isDebugEnabled()) {
                log.debug("Found dependency for validationRuleSet with id: "
                        + validationRuleSet.getValidationRuleSetId());
            }

            for (LocationCommand command : commands) {
                // A rule set without an extreme values choice, or with an empty extreme values
                // array, yields null here, so no command is made for that kind.
                ValidationRuleSetComplexTypeChoice extremeValuesChoice =
                        validationRuleSet.getValidationRuleSetComplexTypeChoice();
                ExtremeValuesComplexType extremeValue = null;
                if (extremeValuesChoice != null) {
                    extremeValue = getNewOrExistingExtremeValues(
                            extremeValuesChoice.getExtremeValues(), command.getLocation());
                }
                // needsNew is true exactly when the element above was freshly created, because no
                // existing entry had a null location id or this location's id.
                if (extremeValue != null) {
                    boolean needsNew = needsNewLocationSpecificElement(
                            validationRuleSet.getValidationRuleSetComplexTypeChoice().getExtremeValues(),
                            command.getLocation());
                    Command ruleSetCommand = getValidationRuleSetCommand(extremeValue, validationRuleSet,
                            command.getLocation(), seriesSet, action, needsNew);
                    if (ruleSetCommand != null) {
                        command.addCommand(ruleSetCommand);
                    }
                }

                // This is the same pattern as for extreme values, applied to rate of change
                // entries.
                ValidationRuleSetComplexTypeChoice2 rateOfChangeChoice =
                        validationRuleSet.getValidationRuleSetComplexTypeChoice2();
                RateOfChangeComplexType rocValue = null;
                if (rateOfChangeChoice != null) {
                    rocValue = getNewOrExistingRateOfChangeValues(
                            rateOfChangeChoice.getRateOfChange(), command.getLocation());
                }
                if (rocValue != null) {
                    boolean needsNew = needsNewLocationSpecificElement(
                            validationRuleSet.getValidationRuleSetComplexTypeChoice2().getRateOfChange(),
                            command.getLocation());
                    Command ruleSetCommand = getValidationRuleSetCommand(rocValue, validationRuleSet,
                            command.getLocation(), seriesSet, action, needsNew);
                    if (ruleSetCommand != null) {
                        command.addCommand(ruleSetCommand);
                    }
                }

                // This is the same pattern again, applied to same reading entries.
                ValidationRuleSetComplexTypeChoice3 sameReadingChoice =
                        validationRuleSet.getValidationRuleSetComplexTypeChoice3();
                SameReadingComplexType sameReading = null;
                if (sameReadingChoice != null) {
                    sameReading = getNewOrExistingSameReadingValues(
                            sameReadingChoice.getSameReading(), command.getLocation());
                }
                if (sameReading != null) {
                    boolean needsNew = needsNewLocationSpecificElement(
                            validationRuleSet.getValidationRuleSetComplexTypeChoice3().getSameReading(),
                            command.getLocation());
                    Command ruleSetCommand = getValidationRuleSetCommand(sameReading, validationRuleSet,
                            command.getLocation(), seriesSet, action, needsNew);
                    if (ruleSetCommand != null) {
                        command.addCommand(ruleSetCommand);
                    }
                }
            }
        }
    }

    /**
     * A null from getIdMapDependencies means the lookup was aborted, for example because of
     * conflicting ids, and in that case no IdMap command is attached to any location.
     */
    private void addIdMapCommands(List<Dependency> dependencies, List<LocationCommand> commands, int action) {
        IdMapDependencies idMapDependencies = getIdMapDependencies(dependencies);

        if (idMapDependencies == null) {
            return;
        }

        Map<IdMapComplexType, String> idMaps = idMapDependencies.getIdMaps();
        Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> idMaps2 = idMapDependencies.getIdMaps2();

        // Compact IdMaps get one command per IdMap per location, and each command carries the
        // IdMap id stored as its source.
        for (IdMapComplexType idMap : idMaps.keySet()) {
            String source = idMaps.get(idMap);

            for (LocationCommand command : commands) {
                Command idMapCommand = getIdMapCommand(source, idMap, command.getLocation(), action);
                if (idMapCommand != null) {
                    command.addCommand(idMapCommand);
                }
            }
        }

        // Full IdMaps get one command per IdMap, per location and per time series set. For
        // example, two locations and one IdMap with sets for two parameters give four commands.
        for (IdMapComplexType idMap : idMaps2.keySet()) {
            for (LocationCommand command : commands) {
                Map<TimeSeriesSetComplexType, String> setsMap = idMaps2.get(idMap);

                for (TimeSeriesSetComplexType timeSeriesSet : setsMap.keySet()) {
                    String source = setsMap.get(timeSeriesSet);

                    Command idMapCommand = getIdMap2Command(source, timeSeriesSet, idMap, command.getLocation(), action);

                    if (idMapCommand != null) {
                        command.addCommand(idMapCommand);
                    }
                }
            }
        }
    }

    /**
     * Include builds a new compact mapping entry that holds only the internal location id, and the
     * external id is left unset. Edit works on an existing entry. Remove needs only the location
     * and the IdMap.
     */
    private Command getIdMapCommand(String source, IdMapComplexType idMap, LocationComplexType location, int action) {
        switch (action) {
            case include: {
                CompactIdMapSequenceChoice2 mapping = new CompactIdMapSequenceChoice2();
                CompactIdMapSequenceChoice2Item choice = new CompactIdMapSequenceChoice2Item();
                mapping.setCompactIdMapSequenceChoice2Item(choice);
                LocationIdMapComplexType loc = new LocationIdMapComplexType();
                choice.setLocation(loc);
                loc.setInternal(location.getId());

                AddIdMapCommand addCommand = new AddIdMapCommand(mapping, idMap, configEditorController.getCatalog());

                addCommand.setSource(source);

                return addCommand;
            }

            // When the location has no mapping in this IdMap, there is nothing to edit, so no
            // command is made.
            case edit: {
                CompactIdMapSequenceChoice2 mapping = ConfigEditorUtils.findIdMapping(idMap, location);

                if (mapping == null) {
                    return null;
                }

                // The existing entry's bean properties are copied onto a fresh instance, so the
                // edit command receives the original entry and a separate working object. Any copy
                // failure is logged and yields no command.
                CompactIdMapSequenceChoice2 editedMapping = new CompactIdMapSequenceChoice2();
                try {
                    BeanUtils.copyProperties(editedMapping, mapping);
                } catch (Exception e) {
                    log.error("ConfigEditor.Error: Cannot edit IdMap, id="
                            + configEditorController.getIdMapId(idMap)
                            + ", entry for included location, id="
                            + location.getId(), e);

                    return null;
                }

                IdMapCommand editCommand = new EditIdMapCommand(mapping, editedMapping, idMap,
                        configEditorController.getCatalog());
                editCommand.setSource(source);

                return editCommand;
            }

            // The remove command is made without a source or catalog, unlike the add and edit
            // commands.
            case remove:
                return new RemoveIdMapCommand(location, idMap);

            default:
                return null;
        }
    }

    /**
     * This works like getIdMapCommand for full IdMaps, but each entry is keyed by both location
     * and parameter, and the parameter is taken from the time series set.
     */
    private Command getIdMap2Command(String source, TimeSeriesSetComplexType set, IdMapComplexType idMap, LocationComplexType location, int action) {
        switch (action) {
            case include: {
                // The new mapping holds the internal location and parameter ids, while the
                // external ids are left unset.
                ParameterLocationIdMapComplexType map = new ParameterLocationIdMapComplexType();
                map.setInternalLocation(location.getId());
                map.setInternalParameter(set.getParameterId());

                FullIdMapSequenceChoice choice = new FullIdMapSequenceChoice();
                FullIdMapSequenceChoiceItem item = new FullIdMapSequenceChoiceItem();
                choice.setFullIdMapSequenceChoiceItem(item);
                item.setMap(map);

                AddIdMap2Command addCommand = new AddIdMap2Command(choice, idMap,
                        configEditorController.getCatalog());

                addCommand.setSource(source);
                addCommand.setLocation(location);
                addCommand.setTimeSeriesSet(set);

                return addCommand;
            }

            // The lookup also matches on the set, so an IdMap that maps this location only for
            // other parameters yields no edit command.
            case edit: {
                FullIdMapSequenceChoice mapping = ConfigEditorUtils.findIdMapping2(idMap, location, set);

                if (mapping == null) {
                    return null;
                }

                // The copy mirrors the compact case, so the original and the edited entry are
                // separate objects that are handed to the edit command.
                FullIdMapSequenceChoice editedMapping = new FullIdMapSequenceChoice();
                try {
                    BeanUtils.copyProperties(editedMapping, mapping);
                } catch (Exception e) {
                    log.error("ConfigEditor.Error: Cannot edit IdMap (id= "
                            + configEditorController.getIdMapId(idMap)
                            + ") entry for included location (id="
                            + location.getId() + ") and parameter (id=" + set.getParameterId() + ")", e);

                    return null;
                }

                // The location and the set are stored on the command as well, so that later
                // grouping and inputs can tell apart commands that share an IdMap.
                IdMap2Command editCommand = new EditIdMap2Command(mapping, editedMapping, idMap,
                        configEditorController.getCatalog());
                editCommand.setSource(source);
                editCommand.setLocation(location);
                editCommand.setTimeSeriesSet(set);
                return editCommand;
            }

            // The remove command is made without a source or catalog, as in the compact case.
            case remove:
                return new RemoveIdMap2Command(location, set, idMap);

            default:
                return null;
        }
    }

    /**
     * Each public create method only fixes the action code and then delegates to
     * createLocationCommands.
     */
    @Override
    public List<LocationCommand> createIncludeLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations) {
        return createLocationCommands(locationSet, locations, include);
    }

    @Override
    public List<LocationCommand> createEditIncludedLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations) {
        return createLocationCommands(locationSet, locations, edit);
    }

    @Override
    public List<LocationCommand> createExcludeLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations) {
        return createLocationCommands(locationSet, locations, remove);
    }

    /**
     * The method returns the first entry whose location id is null or equal to this location's id.
     * The order of the array matters: if a generic entry with a null id comes before one for
     * "loc1", the generic entry is returned for "loc1". When no entry matches, it returns a new
     * entry with only the location id set. A null or empty array returns null, which means the
     * rule kind is absent.
     */
    private ExtremeValuesComplexType getNewOrExistingExtremeValues(ExtremeValuesComplexType[] extremeValues,
                                                                   LocationComplexType location) {

        if (extremeValues == null || extremeValues.length == 0) {
            return null;
        }
        for (ExtremeValuesComplexType extremeValue : extremeValues) {
            if (extremeValue.getLocationId() == null ||
                    extremeValue.getLocationId().equals(location.getId())) {
                return extremeValue;
            }
        }

        ExtremeValuesComplexType extremeValue = new ExtremeValuesComplexType();
        extremeValue.setLocationId(location.getId());
        return extremeValue;
    }

    private SameReadingComplexType getNewOrExistingSameReadingValues(SameReadingComplexType[] sameReadingValues,
                                                                     LocationComplexType location) {

        if (sameReadingValues == null || sameReadingValues.length == 0) {
            return null;
        }
        for (SameReadingComplexType sameReadingValue : sameReadingValues) {
            if (sameReadingValue.getLocationId() == null ||
                    sameReadingValue.getLocationId().equals(location.getId())) {
                return sameReadingValue;
            }
        }

        // The new same reading entry gets both the deviation limit and the period limit, each with
        // a constant limit of Float.NaN rather than a number.
        SameReadingComplexType sameReadingValue = new SameReadingComplexType();
        ValidationLimitComplexType reading = new ValidationLimitComplexType();
        reading.setConstantLimit(Float.NaN);
        sameReadingValue.setSameReadingDeviaton(reading);
        ValidationLimitComplexType period = new ValidationLimitComplexType();
        period.setConstantLimit(Float.NaN);
        sameReadingValue.setSameReadingPeriod(period);
        sameReadingValue.setLocationId(location.getId());
        return sameReadingValue;
    }


    /**
     * The matching rules are the same as for extreme values. The new entry gets separate rise and
     * fall limits, each with a constant limit of Float.NaN.
     */
    private RateOfChangeComplexType getNewOrExistingRateOfChangeValues(RateOfChangeComplexType[] rocValues,
                                                                       LocationComplexType location) {
        if (rocValues == null || rocValues.length == 0) {
            return null;
        }
        for (RateOfChangeComplexType rocValue : rocValues) {
            if (rocValue.getLocationId() == null ||
                    rocValue.getLocationId().equals(location.getId())) {
                return rocValue;
            }
        }

        RateOfChangeComplexType rocValue = new RateOfChangeComplexType();
        RateofRiseFallDifferentComplexType differentComplexType = new RateofRiseFallDifferentComplexType();
        RateOfChangeValidationLimitComplexType rise = new RateOfChangeValidationLimitComplexType();
        rise.setConstantLimit(Float.NaN);
        differentComplexType.setRateOfRise(rise);
        RateOfChangeValidationLimitComplexType fall = new RateOfChangeValidationLimitComplexType();
        fall.setConstantLimit(Float.NaN);
        differentComplexType.setRateOfFall(fall);
        rocValue.setRateofRiseFallDifferent(differentComplexType);
        rocValue.setLocationId(location.getId());
        return rocValue;
    }


    /**
     * This returns true only when the array is non-empty and no entry has a null location id or
     * this location's id. That is exactly the case in which getNewOrExistingSameReadingValues
     * creates a new entry.
     */
    private boolean needsNewLocationSpecificElement(SameReadingComplexType[] sameReadingValues,
                                                    LocationComplexType location) {
        boolean needSameReading = true;

        if (sameReadingValues == null || sameReadingValues.length == 0) {
            needSameReading = false;
        } else {
            for (SameReadingComplexType sameReadingValue : sameReadingValues) {
                if (sameReadingValue.getLocationId() == null ||
                        sameReadingValue.getLocationId().equals(location.getId())) {
                    needSameReading = false;
                    break;
                }
            }
        }
        return needSameReading;
    }

    /**
     * This is the same test for extreme values. It is written to start from false, but it gives
     * the same results as the same reading and rate of change overloads.
     */
    private boolean needsNewLocationSpecificElement(ExtremeValuesComplexType[] extremeValues,
                                                    LocationComplexType location) {
        boolean needExtreme = false;
        if (extremeValues != null && extremeValues.length != 0) {
            needExtreme = true;
            for (ExtremeValuesComplexType extremeValue : extremeValues) {
                if (extremeValue.getLocationId() == null ||
                        extremeValue.getLocationId().equals(location.getId())) {
                    needExtreme = false;
                    break;
                }
            }
        }
        return needExtreme;
    }


    /**
     * This is the same test for rate of change entries. A null or empty array gives false, which
     * matches the getter returning null.
     */
    private boolean needsNewLocationSpecificElement(RateOfChangeComplexType[] rocValues,
                                                    LocationComplexType location) {
        boolean needRateOfChange = true;

        if (rocValues == null || rocValues.length == 0) {
            needRateOfChange = false;
        } else {
            for (RateOfChangeComplexType rocValue : rocValues) {
                if (rocValue.getLocationId() == null ||
                        rocValue.getLocationId().equals(location.getId())) {
                    needRateOfChange = false;
                    break;
                }
            }
        }
        return needRateOfChange;
    }


    /**
     * Makes count blank locations, each wrapped in its own add command. A count of zero or below
     * gives an empty list.
     */
    @Override
    public List<AddLocationCommand> createAddLocationsCommandInput(int count) {
        List<AddLocationCommand> commands = new ArrayList<AddLocationCommand>();

        for (int i = 0; i < count; i++) {
            LocationComplexType location = new LocationComplexType();

            commands.add(new AddLocationCommand(location, configEditorController.getCatalog()));
        }

        return commands;
    }

    /**
     * Collects the IdMaps that the dependent time series use. Compact IdMaps are mapped to their
     * id. Full IdMaps are mapped to an ordered map from time series set to id. It returns null to
     * abort in three cases: a compact IdMap is reached under two different ids, an IdMap has
     * neither sequence, or a FewsException occurs.
     */
    private IdMapDependencies getIdMapDependencies(List<Dependency> dependencies) {
        Map<IdMapComplexType, String> idMaps = new HashMap<IdMapComplexType, String>();
        Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> idMaps2 = new HashMap<IdMapComplexType, Map<TimeSeriesSetComplexType, String>>();

        // Only module config dependencies that name an IdMap id are considered, and the rest are
        // skipped.
        for (Dependency dependency : dependencies) {
            if (!(dependency instanceof ModuleConfigDependency)) {
                continue;
            }

            ModuleConfigDependency moduleConfigDependency = (ModuleConfigDependency) dependency;
            TimeSeriesSetComplexType timeSeriesSet = moduleConfigDependency.getTimeSeriesSet();

            String idMapId = moduleConfigDependency.getIdMapId();

            if (idMapId == null) {
                continue;
            }

            if (log.isDebugEnabled()) {
                log.debug("Checking dependency on IdMapId: " + idMapId);
            }

            try {
                IdMapComplexType idMap = null;

                // A DataStoreException is rethrown as an unchecked RuntimeException. It is not a
                // FewsException, so it leaves this method instead of being logged by the catch
                // below.
                try {
                    idMap = configEditorController.getIdMap(idMapId);
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }

                if (idMap.getCompactIdMapSequence() != null) {
                    // put returns the id already stored for an equal IdMap. So a second
                    // dependency on the same compact IdMap under a different id aborts the
                    // whole lookup. In that case no IdMap commands are made for any location.
                    String oldId = idMaps.put(idMap, idMapId);
                    if (oldId != null && !oldId.equals(idMapId)) {
                        // Multiple dependencies be careful which IdMap to add.
                        log.error("Config.Error: Multiple dependencies found " + oldId + " and " + idMapId);
                        return null;
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("Found dependency.");
                    }
                } else if (idMap.getFullIdMapSequence() != null) {
                    Map<TimeSeriesSetComplexType, String> timeSeriesSetsToAdd = idMaps2.get(idMap);

                    if (timeSeriesSetsToAdd == null) {
                        timeSeriesSetsToAdd = new LinkedHashMap<TimeSeriesSetComplexType, String>();
                        idMaps2.put(idMap, timeSeriesSetsToAdd);
                    }
                    // The duplicate test compares parameter ids, not set identity. For example,
                    // sets A and B that both have parameter "H" keep only A.
                    boolean found = false;
                    for (TimeSeriesSetComplexType timeSeriesSetToAdd : timeSeriesSetsToAdd.keySet()) {
                        if (timeSeriesSetToAdd.getParameterId().equals(timeSeriesSet.getParameterId())) {
                            found = true;
                            break;
                        }
                    }

                    // A repeated parameter is only warned about and skipped. Unlike a compact id
                    // conflict, it does not abort.
                    if (found) {
                        log.warn("Multiple dependencies found for parameter id: " + timeSeriesSet.getParameterId());
                        continue;
                    }

                    timeSeriesSetsToAdd.put(timeSeriesSet, idMapId);

                    if (log.isDebugEnabled()) {
                        log.debug("Found dependency for parameter id: " + timeSeriesSet.getParameterId());
                    }
                } else {
                    // An IdMap that has neither a compact nor a full sequence aborts the whole
                    // lookup.
                    log.error("ConfigEditor.Error: Invalid IdMap type in idMap: " + configEditorController.getIdMapId(idMap));
                    return null;
                }
            } catch (FewsException e) {
                log.error("ConfigEditor.Error: Cannot access IdMap with id: " + idMapId, e);
                return null;
            }
        }

        // Either map may be empty. A non-null result with both maps empty simply adds nothing.
        return new IdMapDependencies(idMaps, idMaps2);
    }

    /**
     * Any command of an unexpected type in a group, or any failure to build an input, discards all
     * inputs and returns an empty list rather than a partial one. The groups live in a HashMap, so
     * the order of the returned inputs is not defined.
     */
    @Override
    public List<CommandInput> createCommandInputs(List<? extends Command> commands) {
        // Group commands by IdMap, validation rule set or command type
        Map<Object, List<Command>> map = new HashMap<Object, List<Command>>();

        // Walks the whole command tree, including nested chains, so that dependency commands
        // attached under location commands are grouped too.
        sortNestedCommands(commands, map);

        // Create command inputs
        List<CommandInput> commandInputs = new ArrayList<CommandInput>();

        // Create one command input per group
        for (Object key : map.keySet()) {
            List<Command> commandGroup = map.get(key);

            // IdMap keys hold commands from both IdMap command types, because sortNestedCommands
            // files both under the IdMap object.
            if (key instanceof IdMapComplexType) {
                List<IdMapCommand> idMapCommands = new ArrayList<IdMapCommand>();
                List<IdMap2Command> idMap2Commands = new ArrayList<IdMap2Command>();

                for (Command command : commandGroup) {
                    if (command instanceof IdMapCommand) {
                        idMapCommands.add((IdMapCommand) command);
                    } else if (command instanceof IdMap2Command) {
                        idMap2Commands.add((IdMap2Command) command);
                    } else {
                        log.error("ConfigEditor.Error: IdMapCommand or IdMap2Command type command expected. "
                                + "Found: " + command.getClass().getName());

                        return new ArrayList<CommandInput>();
                    }
                }

                // A single IdMap is expected to collect only one kind of command. If both kinds
                // appear with assertions disabled, the continue below builds only the
                // IdMapCommandInput.
                assert (idMapCommands.size() == 0 || idMap2Commands.size() == 0);

                IdMapComplexType idMap = (IdMapComplexType) key;
                String idMapId = configEditorController.getIdMapId(idMap);

                if (idMapCommands.size() >= 1) {
                    try {
                        commandInputs.add(new IdMapCommandInput(idMapId, idMap, idMapCommands));
                        continue;
                    } catch (Exception e) {
                        log.error("ConfigEditor.Error: Cannot create command input object for IdMapCommandInput: "
                                + idMapId, e);

                        return new ArrayList<CommandInput>();
                    }
                }

                if (idMap2Commands.size() >= 1) {
                    try {
                        commandInputs.add(new IdMap2CommandInput(idMapId, idMap, idMap2Commands));
                    } catch (Exception e) {
                        log.error("ConfigEditor.Error: Cannot create command input object for IdMap2CommandInput: "
                                + idMapId, e);

                        return new ArrayList<CommandInput>();
                    }
                }
            } else if (key == AddLocationCommand.class) {
                List<AddLocationCommand> addLocationCommands = new ArrayList<AddLocationCommand>();

                // Insert all AddLocationCommands as a single input
                for (Command command : commandGroup) {
                    if (command instanceof AddLocationCommand) {
                        addLocationCommands.add((AddLocationCommand) command);
                    } else {
                        log.error("Config.Error: AddLocationCommand type command expected. "
                                + "Found: " + command.getClass().getName());

                        return new ArrayList<CommandInput>();
                    }
                }

                if (addLocationCommands.size() >= 1) {
                    try {
                        // The validator is given the controller's current locations and commands.
                        commandInputs.add(new AddLocationsCommandInput(addLocationCommands,
                                new LocationIdValidator(configEditorController.getLocations(), configEditorController.getCommands())));
                    } catch (Exception e) {
                        log.error("ConfigEditor.Error: Cannot create command input object for AddLocationCommand", e);

                        return new ArrayList<CommandInput>();
                    }
                }
            } else if (key instanceof ValidationRuleSetComplexType) {
                List<ValidationRuleSetCommand> validationRuleSetsCommands = new ArrayList<ValidationRuleSetCommand>();

                for (Command command : commandGroup) {
                    if (command instanceof ValidationRuleSetCommand) {
                        validationRuleSetsCommands.add((ValidationRuleSetCommand) command);
                    } else {
                        log.error("Config.Error: ValidationRuleSetCommand type command expected. "
                                + "Found: " + command.getClass().getName());
                        return new ArrayList<CommandInput>();
                    }
                }

                ValidationRuleSetComplexType validationRuleSet = (ValidationRuleSetComplexType) key;

                if (validationRuleSetsCommands.size() >= 1) {
                    try {
                        commandInputs.add(new ValidationRuleSetCommandInput(validationRuleSet, validationRuleSetsCommands));
                    } catch (Exception e) {
                        log.error("ConfigEditor.Error: Cannot create command input object for ValidationRuleSets "
                                + "command with id: " + validationRuleSet.getValidationRuleSetId(), e);
                        return new ArrayList<CommandInput>();
                    }
                }
            }
        }

        // This may be empty if no command belonged to a group that has an input.
        return commandInputs;
    }

    /**
     * Adds each command to the list for its group key, creating the list on first use. The key is
     * the IdMap for both IdMap command types, the class object for add-location commands, or the
     * rule set for validation rule commands. Keys rely on the equals and hashCode of the key
     * objects.
     */
    private void sortNestedCommands(List<? extends Command> commands,
                                    Map<Object, List<Command>> map) {
        for (Command command : commands) {
            // Group id maps
            if (command instanceof IdMapCommand) {
                IdMapCommand idMapCommand = (IdMapCommand) command;
                List<Command> idMapCommands = map.get(idMapCommand.getIdMap());

                if (idMapCommands == null) {
                    idMapCommands = new ArrayList<Command>();
                    map.put(idMapCommand.getIdMap(), idMapCommands);
                }

                idMapCommands.add(command);
            } else if (command instanceof IdMap2Command) {
                IdMap2Command idMap2Command = (IdMap2Command) command;
                List<Command> addIdMap2Commands = map.get(idMap2Command.getIdMap());

                if (addIdMap2Commands == null) {
                    addIdMap2Commands = new ArrayList<Command>();
                    map.put(idMap2Command.getIdMap(), addIdMap2Commands);
                }

                addIdMap2Commands.add(command);
            } else if (command instanceof AddLocationCommand) {
                List<Command> addLocationCommands = map.get(AddLocationCommand.class);

                if (addLocationCommands == null) {
                    addLocationCommands = new ArrayList<Command>();
                    map.put(AddLocationCommand.class, addLocationCommands);
                }

                addLocationCommands.add(command);
            } else if (command instanceof ValidationRuleSetCommand) {
                ValidationRuleSetCommand validationRuleSetCommand =
                        (ValidationRuleSetCommand) command;
                List<Command> validationRuleSetsCommands =
                        map.get(validationRuleSetCommand.getValidationRuleSet());

                if (validationRuleSetsCommands == null) {
                    validationRuleSetsCommands = new ArrayList<Command>();
                    map.put(validationRuleSetCommand.getValidationRuleSet(), validationRuleSetsCommands);
                }

                validationRuleSetsCommands.add(command);
            } else if (log.isDebugEnabled()) {
                log.debug("No command input implemented for command of type: "
                        + command.getClass().getName());
            }

            // Recursion happens for every chain, whether or not the chain itself was grouped, so
            // nested commands at any depth are collected into the same map.
            if (command instanceof ReadableChain) {
                sortNestedCommands(((ReadableChain) command).getCommands(), map);
            }
        }
    }

    /**
     * Carries the two result maps of getIdMapDependencies to addIdMapCommands. The first maps each
     * compact IdMap to its id, and the second maps each full IdMap to its sets and ids.
     */
    private static class IdMapDependencies {

        private Map<IdMapComplexType, String> idMaps;
        private Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> idMaps2;

        public IdMapDependencies(Map<IdMapComplexType, String> idMaps,
                                 Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> timeSeriesSetIdMaps) {
            this.idMaps = idMaps;
            this.idMaps2 = timeSeriesSetIdMaps;
        }

        public Map<IdMapComplexType, String> getIdMaps() {
            return idMaps;
        }

        public Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> getIdMaps2() {
            return idMaps2;
        }
    }
}
