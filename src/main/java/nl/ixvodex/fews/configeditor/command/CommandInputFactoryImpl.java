/*
 * Turns include, edit and exclude requests for locations in a location set into location commands,
 * attaches nested commands for the id maps and validation rule sets that depend on those
 * locations, and groups finished commands into editor inputs. The three public create methods
 * share createLocationCommands. It builds one command per location, then looks up time series
 * dependencies once for the batch. Id map commands are attached first, then validation rule set
 * commands, both from that one dependency list. createCommandInputs walks commands and their
 * nested chains, groups them by target and builds one input per group. State is only the
 * controller, which supplies the catalog and all lookups.
 */
package nl.ixvodex.fews.configeditor.command;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceItem;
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

public class CommandInputFactoryImpl implements CommandFactory
{
	private static final Logger log = Logger.getLogger(CommandInputFactoryImpl.class);
	/**
	 * Type of activity to be performed on the location set
	 */
	private final int include = 0, edit = 1, remove = 2;

	/**
	 * Source of the catalog given to most created commands, and of the lookups for dependencies,
	 * id maps, id map ids, locations and existing commands.
	 */
	private ConfigEditorController configEditorController;
	
	public CommandInputFactoryImpl(ConfigEditorController configEditorController)
	{
		this.configEditorController = configEditorController;
	}

	/**
	 * Maps an action code to the matching location command; any other code gives null, which
	 * createLocationCommands drops.
	 */
	private LocationCommand getLocationCommand(LocationSetComplexType locationSet, LocationComplexType location, int type)
	{
		switch (type)
		{
			case include:
				return new IncludeLocationCommand(locationSet,location, configEditorController.getCatalog());
			case edit:
				return new EditIncludedLocationCommand(locationSet,location, configEditorController.getCatalog());
			case remove:
				return new ExcludeLocationCommand(locationSet, location, configEditorController.getCatalog());
			default:
				return null;
		}
	}

	/**
	 * Include and remove find dependencies through the location set itself, while edit looks them
	 * up by the ids of the given locations, e.g. locations A and B give the array ["A","B"]. An
	 * unknown action gives an empty list, so no nested commands are attached.
	 */
	private List<Dependency> getTimeSeriesDependencies(LocationSetComplexType locationSet, List<LocationComplexType> locations, int action)
	{
		switch (action)
		{
			case include:
			case remove:
				return configEditorController.getConfigEditorUtils().getTimeSeriesSetDependencies(locationSet);
			case edit:
				String[] locationIds = new String[locations.size()];
				for (int i=0; i<locations.size(); i++)
				{
					locationIds[i] = locations.get(i).getId();
				}
				return configEditorController.getConfigEditorUtils().getTimeSeriesSetDependencies(locationIds);
		}
		return new ArrayList<Dependency>();
	}

	/**
	 * Produces one top-level command per location, in input order. The dependency list is fetched
	 * once and reused for every command. Id map commands are added to each command before rule set
	 * commands. An empty locations list yields an empty result, though the dependency lookup still
	 * runs.
	 */
	private List<LocationCommand> createLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations, int action)
	{
		List<LocationCommand> commands = new ArrayList<LocationCommand>();

		for (LocationComplexType location : locations)
		{
			LocationCommand command = getLocationCommand(locationSet, location, action);
			if (command != null)
			{
				commands.add(command);
			}
		}

		List<Dependency> dependencies = getTimeSeriesDependencies(locationSet, locations, action);

		addIdMapCommands(dependencies, commands, action);

		addValidationRuleSetCommands(dependencies, commands, action);

		return commands;
	}

	/**
	 * Chooses by two flags. A location needing a new element gets an add command unless removing.
	 * One with an existing matching element gets a remove command when removing, otherwise an edit
	 * command. needsNew together with remove yields null. A failure inside the edit factory is
	 * logged and also yields null, so that rule kind simply gets no nested command.
	 */
	private Command getValidationRuleSetCommand(Object validationRuleItem, ValidationRuleSetComplexType validationRuleSet,
		LocationComplexType location, TimeSeriesSetComplexType seriesSet, int action, boolean needsNew)
	{
		if (needsNew && action != remove)
		{
			return AddValidationRuleSetCommand.getInstance(validationRuleItem, validationRuleSet,
				location, seriesSet, configEditorController.getCatalog());
		}
		else if (!needsNew && action == remove)
		{
			return RemoveValidationRuleSetCommand.getInstance(validationRuleItem, validationRuleSet,
				location, seriesSet, configEditorController.getCatalog());
		}
		else if (!needsNew)
		{
			try
			{
				return EditValidationRuleSetCommand.getInstance(validationRuleItem, validationRuleSet,
					location, seriesSet, configEditorController.getCatalog());
			}
			catch (InvocationTargetException e)
			{
				log.error("ConfigEditor.CommandError: Cannot edit ValidationRuleSet (id= "+validationRuleSet.getValidationRuleSetId()
				+") entry for location (id="+location.getId()+").", e);
			}
			catch (IllegalAccessException e)
			{
				log.error("ConfigEditor.CommandError: Cannot edit ValidationRuleSet (id= "+validationRuleSet.getValidationRuleSetId()
				+") entry for location (id="+location.getId()+").", e);
			}
		}
		return null;
	}

	/**
	 * Only ValidationRuleSetDependency entries count; other dependency types are skipped. For each
	 * such rule set and each location command, the three optional rule kinds are checked
	 * independently: extreme values, rate of change and same reading. Each kind present can add at
	 * most one nested command, so one rule set adds zero to three commands per location.
	 */
	private void addValidationRuleSetCommands(List<Dependency> dependencies, List<LocationCommand> commands, int action)
	{
		for (Dependency dependency : dependencies)
		{
			if (!(dependency instanceof ValidationRuleSetDependency))
			{
				continue;
			}
			ValidationRuleSetDependency validationRuleSetDependency = (ValidationRuleSetDependency) dependency;
			ValidationRuleSetComplexType validationRuleSet = validationRuleSetDependency.getValidationRuleSet();
			TimeSeriesSetComplexType seriesSet = validationRuleSetDependency.getDependentTimeSeriesSet();

			if (log.isDebugEnabled())
			{
				log.debug("Found dependency for validationRuleSet with id: "+validationRuleSet.getValidationRuleSetId());
			}
			for (LocationCommand command : commands)
			{
				// A null choice means the rule set has no extreme values section, so extremeValue
				// stays null and this kind is skipped.
				ValidationRuleSetComplexTypeChoice extremeValuesChoice = validationRuleSet.getValidationRuleSetComplexTypeChoice();
				ExtremeValuesComplexType extremeValue = null;
				if (extremeValuesChoice != null)
				{
					// Null only when the array is null or empty. Otherwise this is an existing
					// entry matching the location, or a fresh one created for it.
					extremeValue = getNewOrExistingExtremeValues(
							extremeValuesChoice.getExtremeValues(), command.getLocation());
				}
				if (extremeValue != null)
				{
					// Uses the same match rule as the lookup above. It is true exactly when that
					// lookup had to create a fresh entry, so an existing entry leads to edit or
					// remove and a created one to add.
					boolean needsNew = needsNewLocationSpecificElement(
						validationRuleSet.getValidationRuleSetComplexTypeChoice().getExtremeValues(), command.getLocation());

					Command ruleSetCommand = getValidationRuleSetCommand(
						extremeValue, validationRuleSet, command.getLocation(), seriesSet, action, needsNew);
					if (ruleSetCommand != null)
					{
						command.addCommand(ruleSetCommand);
					}
				}

				// Same pattern for rate of change rules. A fresh entry here comes with separate
				// rise and fall limits.
				ValidationRuleSetComplexTypeChoice2 rateOfChangeChoice = validationRuleSet.getValidationRuleSetComplexTypeChoice2();
				RateOfChangeComplexType rocValue = null;
				if (rateOfChangeChoice != null)
				{
					rocValue = getNewOrExistingRateOfChangeValues(
							rateOfChangeChoice.getRateOfChange(), command.getLocation());
				}
				if (rocValue != null)
				{
					boolean needsNew = needsNewLocationSpecificElement(validationRuleSet.
							getValidationRuleSetComplexTypeChoice2().getRateOfChange(), command.getLocation());
					Command ruleSetCommand = getValidationRuleSetCommand(
							rocValue, validationRuleSet, command.getLocation(), seriesSet, action, needsNew);
					if (ruleSetCommand != null)
					{
						command.addCommand(ruleSetCommand);
					}
				}

				// Same pattern for same reading rules.
				ValidationRuleSetComplexTypeChoice3 sameReadingChoice = validationRuleSet.getValidationRuleSetComplexTypeChoice3();
				SameReadingComplexType sameReading = null;
				if (sameReadingChoice != null)
				{
					sameReading = getNewOrExistingSameReadingValues(
							sameReadingChoice.getSameReading(), command.getLocation());
				}
				if (sameReading != null)
				{
					boolean needsNew = needsNewLocationSpecificElement(validationRuleSet.
							getValidationRuleSetComplexTypeChoice3().getSameReading(), command.getLocation());
					Command ruleSetCommand = getValidationRuleSetCommand(
							sameReading, validationRuleSet, command.getLocation(), seriesSet, action, needsNew);
					if (ruleSetCommand != null)
					{
						command.addCommand(ruleSetCommand);
					}
				}
			}
		}
	}

	/**
	 * A null dependency result means the collection was aborted. No id map commands are added
	 * then, but the location commands are still returned. Compact maps give one command per map
	 * and location. Full maps give one per map, time series set and location. For example, two
	 * locations and one full map with three sets give six nested commands, three under each
	 * location command.
	 */
	private void addIdMapCommands(List<Dependency> dependencies, List<LocationCommand> commands, int action)
	{
		IdMapDependencies idMapDependencies = getIdMapDependencies(dependencies);
		if (idMapDependencies == null)
		{
			return;
		}
		Map<IdMapComplexType, String> idMaps = idMapDependencies.getIdMaps();
		Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> idMaps2 = idMapDependencies.getIdMaps2();
		for (IdMapComplexType idMap : idMaps.keySet())
		{
			// The id map id recorded when the dependency was found; it is set as the command's
			// source.
			String source = idMaps.get(idMap);
			for (LocationCommand command : commands)
			{
				Command idMapCommand = getIdMapCommand(source, idMap, command.getLocation(), action);
				if (idMapCommand != null)
				{
					command.addCommand(idMapCommand);
				}
			}
		}

		for (IdMapComplexType idMap : idMaps2.keySet())
		{
			for (LocationCommand command : commands)
			{
				// setsMap is a LinkedHashMap, so sets are visited in the order their dependencies
				// were found.
				Map<TimeSeriesSetComplexType, String> setsMap = idMaps2.get(idMap);
				for (TimeSeriesSetComplexType timeSeriesSet : setsMap.keySet())
				{
					String source = setsMap.get(timeSeriesSet);

					Command idMapCommand = getIdMap2Command(source, timeSeriesSet, idMap,
						command.getLocation(), action);
					if (idMapCommand != null)
					{
						command.addCommand(idMapCommand);
					}
				}
			}
		}
	}

	/**
	 * Builds the command for one compact id map entry. Edit yields null when the map has no entry
	 * for the location or when copying fails. Any other action code also yields null.
	 */
	private Command getIdMapCommand(String source, IdMapComplexType idMap, LocationComplexType location, int action)
	{
		CompactIdMapSequenceChoice mapping;
		switch (action)
		{
			case include :
				// The new entry nests mapping, then choice item, then location. Only the internal
				// location id is filled in.
				mapping = new CompactIdMapSequenceChoice();
				CompactIdMapSequenceChoiceItem choice = new CompactIdMapSequenceChoiceItem();
				mapping.setCompactIdMapSequenceChoiceItem(choice);
				LocationIdMapComplexType loc = new LocationIdMapComplexType();
				choice.setLocation(loc);
				loc.setInternal(location.getId());
				AddIdMapCommand addCommand = new AddIdMapCommand(mapping, idMap, configEditorController.getCatalog());
				addCommand.setSource(source);
				return addCommand;
			case edit :
				// Find the correct mapping in the Idmap
				mapping = ConfigEditorUtils.findIdMapping(idMap, location);
				if (mapping == null)
				{
					return null;
				}
				// Copy the mapping
				CompactIdMapSequenceChoice editedMapping = new CompactIdMapSequenceChoice();
				try
				{
					BeanUtils.copyProperties(editedMapping, mapping);
				}
				catch (Exception e)
				{
					log.error("ConfigEditor.CommandError: Cannot edit IdMap (id= "+configEditorController.getIdMapId(idMap)
					+") entry for included location (id="+location.getId()+")", e);
					return null;
				}
				IdMapCommand editCommand = new EditIdMapCommand(mapping, editedMapping, idMap, configEditorController.getCatalog());
				editCommand.setSource(source);
				return editCommand;
			case remove :
				// Removal is keyed by location and map only; unlike add and edit, it gets no
				// catalog or source.
				return new RemoveIdMapCommand(location, idMap);
		}
		return null;
	}

	/**
	 * Like getIdMapCommand, but for full id maps, whose entries are keyed by location and the
	 * set's parameter. Add and edit commands also carry the location and the time series set.
	 */
	private Command getIdMap2Command(String source, TimeSeriesSetComplexType set, IdMapComplexType idMap,
		LocationComplexType location, int action)
	{
		switch (action)
		{
			case include:
				// The internal location comes from the location and the internal parameter from
				// the time series set. Other fields of the map entry stay unset.
				ParameterLocationIdMapComplexType map = new ParameterLocationIdMapComplexType();
				map.setInternalLocation(location.getId());
				map.setInternalParameter(set.getParameterId());
				FullIdMapSequenceChoice choice = new FullIdMapSequenceChoice();
				FullIdMapSequenceChoiceItem item = new FullIdMapSequenceChoiceItem();
				choice.setFullIdMapSequenceChoiceItem(item);
				item.setMap(map);
				AddIdMap2Command addCommand = new AddIdMap2Command(choice, idMap, configEditorController.getCatalog());
				addCommand.setSource(source);
				addCommand.setLocation(location);
				addCommand.setTimeSeriesSet(set);
				return addCommand;
			case edit:
				// Find the correct mapping in the Idmap
				FullIdMapSequenceChoice mapping = ConfigEditorUtils.findIdMapping2(idMap, location, set);
				if (mapping == null)
				{
					return null;
				}
				// Copy the mapping
				FullIdMapSequenceChoice editedMapping = new FullIdMapSequenceChoice();
				try
				{
					BeanUtils.copyProperties(editedMapping, mapping);
				}
				catch (Exception e)
				{
					log.error("ConfigEditor.CommandError: Cannot edit IdMap (id= "+configEditorController.getIdMapId(idMap)
					+") entry for included location (id="+location.getId()+") and parameter (id="+set.getParameterId()+")", e);
					return null;
				}
				IdMap2Command editCommand = new EditIdMap2Command(mapping, editedMapping, idMap, configEditorController.getCatalog());
				editCommand.setSource(source);
				editCommand.setLocation(location);
				editCommand.setTimeSeriesSet(set);
				return editCommand;
			case remove:
				return new RemoveIdMap2Command(location, set, idMap);
		}
		return null;
	}

	/**
	 * Include action for each given location.
	 */
	@Override
	public List<LocationCommand> createIncludeLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations)
	{
		return createLocationCommands(locationSet, locations, include);
	}

	/**
	 * Edit action, whose dependencies are found by location id rather than by set.
	 */
	@Override
	public List<LocationCommand> createEditIncludedLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations)
	{
		return createLocationCommands(locationSet, locations, edit);
	}

	/**
	 * Exclude action; rule set commands are only made for locations with a matching existing
	 * entry.
	 */
	@Override
	public List<LocationCommand> createExcludeLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations)
	{
		return createLocationCommands(locationSet, locations, remove);
	}

	/**
	 * Scans in array order. The first entry with no location id, which applies to any location, or
	 * with this location's id wins. For entries [X, no id], location Y gets the second entry and
	 * location X the first. If nothing matches, a new entry carrying only the location id is
	 * returned.
	 */
	private ExtremeValuesComplexType getNewOrExistingExtremeValues(ExtremeValuesComplexType[] extremeValues, LocationComplexType location)
	{
		if (extremeValues == null || extremeValues.length == 0)
		{
			return null;
		}
		for (ExtremeValuesComplexType extremeValue : extremeValues)
		{
			if (extremeValue.getLocationId() == null || extremeValue.getLocationId().equals(location.getId()))
			{
				return extremeValue;
			}
		}
		ExtremeValuesComplexType extremeValue = new ExtremeValuesComplexType();
		extremeValue.setLocationId(location.getId());
		return extremeValue;
	}

	/**
	 * Same matching as for extreme values. A created entry also gets deviation and period limits
	 * whose constant limit starts as Float.NaN.
	 */
	private SameReadingComplexType getNewOrExistingSameReadingValues(SameReadingComplexType[] sameReadingValues, LocationComplexType location)
	{
		if (sameReadingValues == null || sameReadingValues.length == 0)
		{
			return null;
		}
		for (SameReadingComplexType sameReadingValue : sameReadingValues)
		{
			if (sameReadingValue.getLocationId() == null || sameReadingValue.getLocationId().equals(location.getId()))
			{
				return sameReadingValue;
			}
		}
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
	 * Same matching. A created entry gets a separate rise and fall structure, each with a constant
	 * limit of Float.NaN.
	 */
	private RateOfChangeComplexType getNewOrExistingRateOfChangeValues(RateOfChangeComplexType[] rocValues, LocationComplexType location)
	{
		if (rocValues == null || rocValues.length == 0)
		{
			return null;
		}
		for (RateOfChangeComplexType rocValue : rocValues)
		{
			if (rocValue.getLocationId() == null || rocValue.getLocationId().equals(location.getId()))
			{
				return rocValue;
			}
		}
		RateOfChangeComplexType rocValue = new RateOfChangeComplexType();

		RateofRiseFallDifferentComplexType differentComplexType = new RateofRiseFallDifferentComplexType();

		RateOfChangeValidationLimitComplexType rise  = new RateOfChangeValidationLimitComplexType();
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
	 * False for a null or empty array and whenever some entry has no location id or this
	 * location's id. True only when every entry belongs to a different location, matching the case
	 * in which the lookup creates a new entry.
	 */
	private boolean needsNewLocationSpecificElement(SameReadingComplexType[] sameReadingValues, LocationComplexType location)
	{
		boolean needSameReading = true;
		if (sameReadingValues == null || sameReadingValues.length == 0)
		{
			needSameReading = false;
		}
		else
		{
			for (SameReadingComplexType sameReadingValue : sameReadingValues)
			{
				if (sameReadingValue.getLocationId() == null || sameReadingValue.getLocationId().equals(location.getId()))
				{
					needSameReading =  false;
					break;
				}
			}
		}
		return needSameReading;
	}

	/**
	 * The extreme values twin of the check above, with the same rule and returning early.
	 */
	private boolean needsNewLocationSpecificElement(ExtremeValuesComplexType[] extremeValues, LocationComplexType location)
	{
		if (extremeValues == null || extremeValues.length == 0)
		{
			return false;
		}
		for (ExtremeValuesComplexType extremeValue : extremeValues)
		{
			if (extremeValue.getLocationId() == null || extremeValue.getLocationId().equals(location.getId()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The rate of change twin, with the same rule.
	 */
	private boolean needsNewLocationSpecificElement(RateOfChangeComplexType[] rocValues, LocationComplexType location)
	{
		boolean needRateOfChange = true;
		if (rocValues == null || rocValues.length == 0)
		{
			needRateOfChange = false;
		}
		else
		{
			for (RateOfChangeComplexType rocValue : rocValues)
			{
				if (rocValue.getLocationId() == null || rocValue.getLocationId().equals(location.getId()))
				{
					needRateOfChange =  false;
					break;
				}
			}
		}
		return needRateOfChange;
	}

	/**
	 * Creates count empty locations, each wrapped in its own add command; a count of zero or less
	 * gives an empty list.
	 */
	@Override
	public List<AddLocationCommand> createAddLocationsCommandInput(int count)
	{
		List<AddLocationCommand> commands = new ArrayList<AddLocationCommand>();
		for (int i=0; i<count; i++)
		{
			LocationComplexType location = new LocationComplexType();
			commands.add(new AddLocationCommand(location, configEditorController.getCatalog()));
		}
		return commands;
	}

	/**
	 * Collects, from module config dependencies only, which id maps the locations feed. Compact
	 * maps go to a map from id map to id. Full maps go to a map from id map to its time series
	 * sets and id. Dependencies without an id map id are skipped. Null is returned, discarding
	 * everything gathered, on a lookup failure, on one compact map reached under two different
	 * ids, or on a map with neither sequence.
	 */
	private IdMapDependencies getIdMapDependencies(List<Dependency> dependencies)
	{
		Map<IdMapComplexType, String> idMaps = new HashMap<IdMapComplexType, String>();
		Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> idMaps2 =
			new HashMap<IdMapComplexType, Map<TimeSeriesSetComplexType, String>>();

		for (Dependency dependency : dependencies)
		{
			if (dependency instanceof ModuleConfigDependency)
			{
				ModuleConfigDependency moduleConfigDependency = (ModuleConfigDependency) dependency;
				TimeSeriesSetComplexType timeSeriesSet = moduleConfigDependency.getTimeSeriesSet();
				String idMapId = moduleConfigDependency.getIdMapId();
				if (idMapId == null)
				{
					continue;
				}
				if (log.isDebugEnabled())
				{
					log.debug("Checking dependency on IdMapId: " + idMapId);
				}
				try
				{
					IdMapComplexType idMap = configEditorController.getIdMap(idMapId);
					// The compact sequence is tested first, so a map holding both kinds is treated
					// as compact.
					if (idMap.getCompactIdMapSequence() != null)
					{
						// put returns the id stored earlier for the same id map, so a second
						// dependency on one compact id map under another id aborts the whole collection.
						String oldId = idMaps.put(idMap, idMapId);
						if (oldId != null && !oldId.equals(idMapId))
						{
							log.error("ConfigEditor.CommandError: Multiple dependencies found " + oldId + " and " + idMapId);
							return null;
						}
						if (log.isDebugEnabled())
						{
							log.debug("Found dependency.");
						}
						continue;
					}
					else if (idMap.getFullIdMapSequence() != null)
					{
						// The inner map is created on first use for each full id map.
						Map<TimeSeriesSetComplexType, String> timeSeriesSetsToAdd = idMaps2.get(idMap);
						if (timeSeriesSetsToAdd == null)
						{
							timeSeriesSetsToAdd = new LinkedHashMap<TimeSeriesSetComplexType, String>();
							idMaps2.put(idMap, timeSeriesSetsToAdd);
						}
						boolean found = false;
						// Duplicates are detected by parameter id, not by set. A later set with
						// the same parameter as one already stored for this map is warned about
						// and skipped, so the first one found wins.
						for (TimeSeriesSetComplexType timeSeriesSetToAdd : timeSeriesSetsToAdd.keySet())
						{
							if (timeSeriesSetToAdd.getParameterId().equals(timeSeriesSet.getParameterId()))
							{
								found = true;
								break;
							}
						}
						if (found)
						{
							log.warn("Multiple dependencies found for parameter id: "
								+ timeSeriesSet.getParameterId());
							continue;
						}
						timeSeriesSetsToAdd.put(timeSeriesSet, idMapId);

						if (log.isDebugEnabled())
						{
							log.debug("Found dependency for parameter id: " + timeSeriesSet.getParameterId());
						}
						continue;
					}
					else
					{
						// A map with neither sequence aborts the whole collection.
						log.error("ConfigEditor.CommandError: Invalid IdMap type in idMap: "
							+ configEditorController.getIdMapId(idMap));
						return null;
					}
				}
				catch (FewsException | DataStoreException e)
				{
					// Any failure to load one id map aborts the whole collection as well.
					log.error("ConfigEditor.CommandError: Cannot access IdMap with id: " + idMapId, e);
					return null;
				}
			}
		}
		return new IdMapDependencies(idMaps, idMaps2);
	}

	/**
	 * Groups commands, nested ones included, by target and builds one editor input per group. The
	 * groups are: the id map for id map commands, one shared key for all add location commands,
	 * and the rule set for rule set commands. A command of an unexpected kind in a group, or any
	 * failure while building an input, returns an empty list and discards inputs already built.
	 * Output order follows HashMap iteration, so it is unspecified.
	 */
	@Override
	public List<CommandInput> createCommandInputs(List<? extends Command> commands)
	{
		Map<Object, List<Command>> map = new HashMap<Object, List<Command>>();
		sortNestedCommands(commands, map);

		// Creating command input objects
		List<CommandInput> commandInputs = new ArrayList<CommandInput>();
		for (Object key : map.keySet())
		{
			List<Command> commandGroup = map.get(key);
			if (key instanceof IdMapComplexType)
			{
				List<IdMapCommand> idMapCommands = new ArrayList<IdMapCommand>();
				List<IdMap2Command> idMap2Commands = new ArrayList<IdMap2Command>();
				for (Command command : commandGroup)
				{
					if (command instanceof IdMapCommand)
					{
						idMapCommands.add((IdMapCommand) command);
					}
					else if (command instanceof IdMap2Command)
					{
						idMap2Commands.add((IdMap2Command) command);
					}
					else
					{
						log.error("ConfigEditor.CommandError: IdMapCommand or IdMap2Command type command expected. Found: " +
								command.getClass().getName());
						return new ArrayList<CommandInput>();
					}
				}
				// The continue after building a compact input skips the full map branch, so each
				// id map group produces one input at most.
				assert idMapCommands.size() == 0 || idMap2Commands.size() == 0;

				IdMapComplexType idMap = (IdMapComplexType) key;
				String idMapId = configEditorController.getIdMapId(idMap);
				if (idMapCommands.size() >= 1)
				{
					try
					{
						commandInputs.add(new IdMapCommandInput(idMapId, idMap, idMapCommands));
						continue;
					}
					catch (Exception e)
					{
						log.error("ConfigEditor.CommandError: Cannot create command input object for IdMapCommandInput: " +
								idMapId, e);
						return new ArrayList<CommandInput>();
					}
				}
				if (idMap2Commands.size() >= 1)
				{
					try
					{
						commandInputs.add(new IdMap2CommandInput(idMapId, idMap, idMap2Commands));
					}
					catch (Exception e)
					{
						log.error("ConfigEditor.CommandError: Cannot create command input object for IdMap2CommandInput: " +
								idMapId, e);
						return new ArrayList<CommandInput>();
					}
				}
				continue;
			}
			// The class object serves as the key, so all add location commands form one group and
			// one input.
			if (key == AddLocationCommand.class)
			{
				List<AddLocationCommand> addLocationCommands = new ArrayList<AddLocationCommand>();
				for (Command command : commandGroup)
				{
					if (command instanceof AddLocationCommand)
					{
						addLocationCommands.add((AddLocationCommand) command);
					}
					else
					{
						log.error("ConfigEditor.CommandError: AddLocationCommand type command expected. Found: " +
								command.getClass().getName());
						return new ArrayList<CommandInput>();
					}
				}

				if (addLocationCommands.size() >=1)
				{
					try
					{
						// The validator is given the controller's current locations and commands.
						commandInputs.add(new AddLocationsCommandInput(addLocationCommands,
								new LocationIdValidator(configEditorController.getLocations(),
										configEditorController.getCommands())));
					}
					catch (Exception e)
					{
						log.error("ConfigEditor.CommandError: Cannot create command input object for AddLocationCommand", e);
						return new ArrayList<CommandInput>();
					}
				}
				continue;
			}
			// Groups keyed by a rule set become one ValidationRuleSetCommandInput holding all its
			// commands.
			if (key instanceof ValidationRuleSetComplexType)
			{
				List<ValidationRuleSetCommand> validationRuleSetsCommands = new ArrayList<ValidationRuleSetCommand>();
				for (Command command : commandGroup)
				{
					if (command instanceof ValidationRuleSetCommand)
					{
						validationRuleSetsCommands.add((ValidationRuleSetCommand) command);
					}
					else
					{
						log.error("ConfigEditor.CommandError: ValidationRuleSetCommand type command expected. Found: " +
								command.getClass().getName());
						return new ArrayList<CommandInput>();
					}
				}

				ValidationRuleSetComplexType validationRuleSet = (ValidationRuleSetComplexType) key;
				if (validationRuleSetsCommands.size() >= 1)
				{
					try
					{
						commandInputs.add(new ValidationRuleSetCommandInput(validationRuleSet, validationRuleSetsCommands));
					}
					catch (Exception e)
					{
						log.error("ConfigEditor.CommandError: Cannot create command input object for ValidationRuleSets command " +
								"with id: " + validationRuleSet.getValidationRuleSetId(), e);
						return new ArrayList<CommandInput>();
					}
				}
				continue;
			}
		}
		return commandInputs;
	}

	/**
	 * Fills map depth first. Each command is grouped by its own type when it matches one, and any
	 * ReadableChain then has its children sorted into the same map, whether or not the chain
	 * matched. Commands of other types are only logged at debug level.
	 */
	private void sortNestedCommands(List<? extends Command> commands, Map<Object, List<Command>> map)
	{
		for (Command command : commands)
		{
			if (command instanceof IdMapCommand)
			{
				IdMapCommand idMapCommand = (IdMapCommand)command;
				List<Command> idMapCommands = map.get(idMapCommand.getIdMap());
				if (idMapCommands == null)
				{
					idMapCommands = new ArrayList<Command>();
					map.put(idMapCommand.getIdMap(), idMapCommands);
				}
				idMapCommands.add(command);
			}
			else if (command instanceof IdMap2Command)
			{
				IdMap2Command idMap2Command = (IdMap2Command)command;
				List<Command> addIdMap2Commands = map.get(idMap2Command.getIdMap());
				if (addIdMap2Commands == null)
				{
					addIdMap2Commands = new ArrayList<Command>();
					map.put(idMap2Command.getIdMap(), addIdMap2Commands);
				}
				addIdMap2Commands.add(command);
			}
			else if (command instanceof AddLocationCommand)
			{
				// The class literal is used as the shared key for every add location command,
				// since they have no common target object.
				List<Command> addLocationCommands = map.get(AddLocationCommand.class);
				if (addLocationCommands == null)
				{
					addLocationCommands = new ArrayList<Command>();
					map.put(AddLocationCommand.class, addLocationCommands);
				}
				addLocationCommands.add(command);
			}
			else if (command instanceof ValidationRuleSetCommand)
			{
				ValidationRuleSetCommand validationRuleSetCommand = (ValidationRuleSetCommand)command;
				// Rule set commands are grouped by the rule set object they return.
				List<Command> validationRuleSetsCommands = map.get(validationRuleSetCommand.getValidationRuleSet());
				if (validationRuleSetsCommands == null)
				{
					validationRuleSetsCommands = new ArrayList<Command>();
					map.put(validationRuleSetCommand.getValidationRuleSet(), validationRuleSetsCommands);
				}
				validationRuleSetsCommands.add(command);
			}
			else if (log.isDebugEnabled())
			{
				log.debug("No command input implemented for command of type: " + command.getClass().getName());
			}
			// We also need commands nested in other commands
			if (command instanceof ReadableChain)
			{
				sortNestedCommands(((ReadableChain)command).getCommands(), map);
			}
		}
	}

	/**
	 * Holds the two maps gathered by getIdMapDependencies; a null in its place means collection
	 * was aborted.
	 */
	private static class IdMapDependencies
	{
		private Map<IdMapComplexType, String> idMaps;
		private Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> idMaps2;

		public IdMapDependencies(Map<IdMapComplexType, String> idMaps,
								 Map<IdMapComplexType,
								 Map<TimeSeriesSetComplexType, String>> idMaps2)
		{
			this.idMaps = idMaps;
			this.idMaps2 = idMaps2;
		}

		public Map<IdMapComplexType, String> getIdMaps()
		{
			return idMaps;
		}

		public Map<IdMapComplexType, Map<TimeSeriesSetComplexType, String>> getIdMaps2()
		{
			return idMaps2;
		}
	}
}
