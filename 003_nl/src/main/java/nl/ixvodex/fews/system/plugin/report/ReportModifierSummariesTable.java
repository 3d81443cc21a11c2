/*
 * Builds an HTML table that summarises the modifiers recorded for one task run, for use in a
 * report template. createTable checks its inputs and chooses between a three-column layout and a
 * ten-column layout from the format's output-element settings. It writes the header through
 * ReportUtils and then appends one row per RunInfo. getRunInfos reads the modifier descriptors
 * from the run's archive metadata, recreates each modifier to get its summary text, and turns it
 * into one entry per affected location. The entries are then sorted by location name, and the
 * remaining helpers format the rows, the times and the joined user descriptions.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.castor.ReportModifierSummariesTableComplexType;
import nl.ixvodex.fews.castor.ReportModifierSummariesTableFormatComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.runinfo.RunInfo;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaDataBuilder;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates table with modifier summaries template subsititution plugin.
 */
public class ReportModifierSummariesTable
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * The class has only static methods, and the private constructor keeps it from being
	 * instantiated.
	 */
	private ReportModifierSummariesTable()
	{
	}

	/**
	 * Returns the whole table as HTML, or null when getRunInfos returns null, which happens when
	 * the run has no workflow descriptor or a data store call fails for a modifier; the header
	 * already built is then discarded. A null argument causes an IllegalArgumentException.
	 */
	public static String createTable(ReportModifierSummariesTableComplexType tableComplexType, ReportModifierSummariesTableFormatComplexType tableFormatComplexType,
		                             ReportSettings settings, DataStore dataStore) throws Exception
	{
		if(tableComplexType == null)
		{
			throw new IllegalArgumentException("tableComplexType is null.");
		}

		if(tableFormatComplexType == null)
		{
			throw new IllegalArgumentException("tableFormatComplexType is null.");
		}

		if(settings == null)
		{
			throw new IllegalArgumentException("settings is null.");
		}

		if(dataStore == null)
		{
			throw new IllegalArgumentException("dataStore is null.");
		}

		if (log.isDebugEnabled())
			log.debug("Start creating modifierSummariesTable with id '" + tableComplexType.getId() + "'.");

		// Get date format of modifier summaries table
		DateFormat dateFormatModifierSummary = DateFormat.getDateInstance();
		// With no output elements configured, the short layout and the platform default date
		// format are used.
		boolean fullDescription = true;

		if(tableFormatComplexType.getModifierSummaryOutputElements() != null)
		{

			// fullDescription is true exactly when writeFullModifierDescription is absent. True
			// selects the three-column layout and false selects the ten-column layout with times,
			// user and descriptions.
			fullDescription = tableFormatComplexType.getModifierSummaryOutputElements().getWriteFullModifierDescription() == null;
			// This replaces the default with the date format registered in settings under this id;
			// only the ten-column rows use it.
			dateFormatModifierSummary = settings.getDateFormat(tableFormatComplexType.getModifierSummaryOutputElements().getDateFormatId());
		}

		StringBuilder buffer = new StringBuilder();

		String tableStyle = tableFormatComplexType.getTableStyle().toString();
		// The same flag goes to writeTableStart and writeTableEnd, so the opening and closing
		// markup match.
		boolean scrollableTable = tableFormatComplexType.getScrollableTable();

		if(fullDescription)
		{
			buffer.append(ReportUtils.writeTableStart(tableStyle, writeHeaderRow().toString(), scrollableTable));
		}
		else
		{
			buffer.append(ReportUtils.writeTableStart(tableStyle, writeHeaderRowAllFields().toString(), scrollableTable));
		}

		// The layout flag is passed on because only the ten-column layout also lists modifiers
		// that have no location.
		List<RunInfo> runInfos = getRunInfos(settings.getTaskRunDescriptor(), dataStore, fullDescription);
		if(runInfos == null)
		{
			return null;
		}

		for(RunInfo runInfo : runInfos)
		{
			if(fullDescription)
			{
				buffer.append(writeDataRow(runInfo));
			}
			else
			{
				buffer.append(writeDataRowAllFields(runInfo, dateFormatModifierSummary));
			}
		}

		buffer.append(ReportUtils.writeTableEnd(scrollableTable));

		if (log.isDebugEnabled())
			log.debug("Finished creating modifierSummariesTable with id '" + tableComplexType.getId() + "'.");

		return buffer.toString();
	}

	/**
	 * Get runInfos
	 * @param taskRunDescriptor
	 * @param dataStore
	 * @param fullDescription
	 * @return List<RunInfo>
	 * @throws DataStoreException
	 */
	private static List<RunInfo> getRunInfos(TaskRunDescriptor taskRunDescriptor, DataStore dataStore,	boolean fullDescription) throws DataStoreException
	{
		// Collects one RunInfo per pair of modifier and resolved location, then sorts the list by
		// location name before returning it. A modifier whose ids resolve to no location adds
		// nothing, unless it is a module parameter modifier and the ten-column layout is in use.
		List<RunInfo> runInfos = new ArrayList<RunInfo>();

		ModifierTypes modifierTypes = taskRunDescriptor.getRunTime().getRegionConfig().getModifierTypes();
		RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
		RegionLocations locations = regionConfig.getLocations();
		// Whether this run is the current forecast is worked out once and stored in every RunInfo.
		boolean currentModuleInstance = dataStore.getRuns().getModuleRunDescriptors().isForecastCurrent(taskRunDescriptor);
		WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());

		// Without a workflow descriptor no RunInfo can be built, so the caller gets null and
		// writes no table.
		if(workflowDescriptor == null)
		{
			return null;
		}

		ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(taskRunDescriptor);

		for(ModifierDescriptor modifierDescriptor : modifierDescriptors)
		{
			// Get the modifierType
			ModifierType modifierType = modifierTypes.getModifierType(modifierDescriptor.getModType());
			// A modifier whose type is not configured is logged and skipped; the rest of the table
			// is still built.
			if(modifierType == null)
			{
				log.info("Could not find modifierType " + modifierDescriptor.getModType());
			}
			else
			{
				Modifier modifier;
				try
				{
					// Recreate modifier from descriptor
					modifier = ModifiersUtil.recreateModifierFromDescriptor(modifierDescriptor, dataStore, regionConfig, modifierType, true, taskRunDescriptor.getTime0(), null);
				}
				catch(DataStoreException e)
				{
					log.error("Exception while recreating modifier from descriptor %s %s", modifierDescriptor, e);
					// A failure to recreate any single modifier abandons the whole table by
					// returning null.
					return null;
				}

				Set<String> locationIds = new HashSet<String>();

				// Location ids of the modifier are taken from the time series blobs and attribute modifiers
				try
				{
					TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
					dataStore.getRuns().getTimeSeriesBlobs().findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);
					// The ids go into a set, so an id that comes from more than one source still
					// produces only one row.
					locationIds = new HashSet<String>(Arrays.asList(timeSeriesKeys.toLocationIds()));
					dataStore.getRuns().getAttributeModifiers().findModifierLocationIds(modifierDescriptor, locationIds);
				}
				catch(DataStoreException e)
				{
					log.error("Exception while retrieving locations for modifier from descriptor %s %s", modifierDescriptor, e);
					// As with recreation, a failed location lookup returns null for the whole
					// table.
					return null;
				}

				// Get location objects for the ids
				Locations modifierLocations = locations.getByPersistentIds(locationIds);

				// For each modifiers location retrieve summary from the modifier
				int locationCount = modifierLocations.size();

				RunInfo runInfo;

				for(int i = 0; i < locationCount; i++)
				{
					Location location = (Location) modifierLocations.get(i);
					// Every location of one modifier gets the same summary text, so these RunInfos
					// differ only in their location.
					String summary = modifier.getSummary();
					// strip html tags from the summary
					summary = summary.replace("<html>", "");
					summary = summary.replace("</html>", "");
					runInfo = new RunInfo(currentModuleInstance, taskRunDescriptor, workflowDescriptor, location, modifierDescriptor, summary);
					runInfos.add(runInfo);
				}

				// Only the ten-column layout adds an entry with Location.NONE, for modifiers that
				// have module parameter modifiers; writeDataRowAllFields prints that entry with an
				// empty location cell.
				if(!fullDescription)
				{
					// Handle location independent modifiers as well
					if(dataStore.getRuns().getModuleParameterModifiers().get(modifierDescriptor) != null)
					{
						String summary = modifier.getSummary();
						// strip html tags from the summary
						summary = summary.replace("<html>", "");
						summary = summary.replace("</html>", "");
						runInfo = new RunInfo(currentModuleInstance, taskRunDescriptor, workflowDescriptor, Location.NONE, modifierDescriptor, summary);
						runInfos.add(runInfo);
					}
				}

			}
		}
		// sort runInfos on location name
		Collections.sort(runInfos, (runinfo, t1)-> runinfo.getLocation().getName().compareTo(t1.getLocation().getName()));

		return runInfos;
	}

	/**
	 * Return all modifiers for this module instance
	 */	
	private static ModifierDescriptor[] getModifierDescriptors(TaskRunDescriptor taskRunDescriptor)
	{
		// With no archive metadata builder there are no modifiers, so an empty array is returned
		// and the table has no data rows.
		ArchiveMetaDataBuilder archiveMetaDataBuilder = taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
		if(archiveMetaDataBuilder == ArchiveMetaDataBuilder.NONE)
			return (ModifierDescriptor[]) ModifierDescriptor.clasz.emptyArray();
		// A running task takes its metadata from the live builder, and a finished task uses the
		// metadata stored on its descriptor.
		ArchiveMetaData archiveMetaData = taskRunDescriptor.isRunning() ? archiveMetaDataBuilder.build() : taskRunDescriptor.getArchiveMetaData();
		if(archiveMetaData == ArchiveMetaData.NONE)
		{
			// When a builder exists, getting ArchiveMetaData.NONE here is treated as an
			// inconsistent run state and aborts table creation.
			throw new IllegalStateException("archiveMetaData == ArchiveMetaData.NONE");
		}
		return archiveMetaData.getModifierDescriptors();
	}

	/**
	 * Get header row for simply format
	 * @return StringBuilder with table header row
	 */
	private static StringBuilder writeHeaderRow()
	{
		// The column order must match writeDataRow: location name, modifier type id, summary.
		StringBuilder buffer = new StringBuilder();
		buffer.append("<tr>");

		buffer.append("<th>").append("Location").append("</th>");
		buffer.append("<th>").append("Modifier Type Id").append("</th>");
		buffer.append("<th>").append("Modifier Summary").append("</th>");

		buffer.append("</tr>").append('\n');

		return buffer;
	}

	private static StringBuilder writeHeaderRowAllFields()
	{
		// These are ten columns in the order in which writeDataRowAllFields writes its cells, so
		// adding a column means changing both methods.
		StringBuilder buffer = new StringBuilder();
		buffer.append("<tr>");

		buffer.append("<th>").append("Location").append("</th>");
		buffer.append("<th>").append("Type Id").append("</th>");
		buffer.append("<th>").append("Name").append("</th>");
		buffer.append("<th>").append("Summary").append("</th>");
		buffer.append("<th>").append("Start Time").append("</th>");
		buffer.append("<th>").append("End Time").append("</th>");
		buffer.append("<th>").append("Valid Time").append("</th>");
		buffer.append("<th>").append("User Id").append("</th>");
		buffer.append("<th>").append("Creation Time").append("</th>");
		buffer.append("<th>").append("Description (user defined)").append("</th>");

		buffer.append("</tr>").append('\n');

		return buffer;
	}

	/**
	 * Creates a row with info from runinfo object
	 * @param runInfo
	 * @return StringBuilder with data row in html format
	 */
	private static StringBuilder writeDataRow(RunInfo runInfo)
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("<tr>");

		// This method is only called for the three-column layout, which never creates
		// Location.NONE entries, so the name comes from a location found for the modifier.
		buffer.append("<td>").append(runInfo.getLocation().getName()).append("</td>");
		buffer.append("<td>").append(runInfo.getModifierDescriptor().getModType()).append("</td>");
		buffer.append("<td>").append(runInfo.getModifierSummary()).append("</td>");

		buffer.append("</tr>").append('\n');

		return buffer;
	}

	/**
	 * Creates a row with info from modifier descriptor
	 * @param runInfo
	 * @param dateFormatModifierSummary
	 * @return StringBuilder with data row in html format
	 */
	private static StringBuilder writeDataRowAllFields(RunInfo runInfo, DateFormat dateFormatModifierSummary)
	{
		ModifierDescriptor modifierDescriptor = runInfo.getModifierDescriptor();
		// Location.NONE entries come from location-independent modifiers and get an empty cell
		// instead of the placeholder's name.
		String location = (runInfo.getLocation() != Location.NONE) ? runInfo.getLocation().getName() : "";
		String userDefinedDescription = getUserDefinedDescription(modifierDescriptor);

		StringBuilder buffer = new StringBuilder();
		buffer.append("<tr>");

		buffer.append("<td>").append(location).append("</td>");
		buffer.append("<td>").append(modifierDescriptor.getModType()).append("</td>");
		buffer.append("<td>").append(modifierDescriptor.getName()).append("</td>");
		buffer.append("<td>").append(runInfo.getModifierSummary()).append("</td>");
		// The start, end, valid and creation times all go through formatTime, so open bounds show
		// as -- instead of a far-off date.
		buffer.append("<td>").append(formatTime(modifierDescriptor.getEnabledPeriod().getStartTime(), dateFormatModifierSummary)).append("</td>");
		buffer.append("<td>").append(formatTime(modifierDescriptor.getEnabledPeriod().getEndTime(), dateFormatModifierSummary)).append("</td>");
		buffer.append("<td>").append(formatTime(modifierDescriptor.getValidTime(), dateFormatModifierSummary)).append("</td>");
		buffer.append("<td>").append(modifierDescriptor.getUserId()).append("</td>");
		buffer.append("<td>").append(formatTime(modifierDescriptor.getUserCreationTime(), dateFormatModifierSummary)).append("</td>");
		buffer.append("<td>").append(userDefinedDescription).append("</td>");

		buffer.append("</tr>").append('\n');

		return buffer;
	}

	private static String formatTime(long time, DateFormat dateFormatModifierSummary)
	{
		// The long extremes and the DateUtils.YEAR1800 and DateUtils.YEAR3000 bounds print as --.
		// For example, an enabled period that starts at Long.MIN_VALUE shows -- in the Start Time
		// cell.
		if(	time == Long.MIN_VALUE ||
			time == Long.MAX_VALUE ||
			time == DateUtils.YEAR1800 ||
			time == DateUtils.YEAR3000)
		{
			return "--";
		}
		// The long is boxed and passed to DateFormat.format(Object), which reads a Number as
		// milliseconds since the epoch.
		return dateFormatModifierSummary.format(time);
	}

	/**
	 * returns the user descriptions
	 * @param modifierDescriptor
	 * @return String
	 */
	private static String getUserDefinedDescription(ModifierDescriptor modifierDescriptor)
	{
		StringBuilder userDefinedDescription = new StringBuilder();

		Properties properties = modifierDescriptor.getUserDefinedDescriptions();

		// A ';' is written only after a non-empty value, so empty values add no separator of their
		// own. For example, the values "a", "", "b" give "a;b", and "", "x" give "x".
		boolean previousDescriptionEmpty = true;
		for(int i = 0, ub = properties.size(); i < ub; i++)
		{
			if(i > 0 && !previousDescriptionEmpty)
				userDefinedDescription.append(';');

			userDefinedDescription.append(properties.getString(i));

			previousDescriptionEmpty = properties.getString(i).isEmpty();
		}

		// Returns an empty string when there are no user-defined descriptions.
		return userDefinedDescription.toString();
	}
}
