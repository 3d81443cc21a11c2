/*
 * Workflow plugin that writes time series to XML files, one file per configured export entry. run
 * first initialises the base plugin, then reads the export configuration, the time units and an
 * optional schema validator, then opens a time series view. exportData walks each entry: it
 * resolves the folder, id map and conversions, collects the time series, writes them to a uniquely
 * named temporary file, renames it and optionally validates it. Per-entry settings live in
 * instance fields that exportData overwrites before each write, so calls are not reentrant.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import nl.ixvodex.fews.castor.ExportRun;
import nl.ixvodex.fews.castor.ExportRunComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeUnitConverter;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.SAXException;

@Deprecated
public class EaExport extends DeprecatedAbstractWorkflowPlugin implements WorkflowPlugin
{
	private static final Logger log = Logger.getLogger(EaExport.class);

	/**
	 * Shared by all instances in the JVM so that generated file names stay unique and strictly
	 * increasing across concurrent exports.
	 */
	private static final AtomicLong LAST_TIME_STAMP = new AtomicLong(Long.MIN_VALUE);

	/**
	 * Millisecond-precision pattern used to build file names; two names differ once their
	 * timestamps differ by 1 ms.
	 */
	private DateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	/**
	 * Path of the schema inside the schemas jar; getValidator builds a jar URL from it.
	 */
	public String schemaFileName = "ea-schemas/EATimeSeriesDataExchangeFormat.xsd";

	private final File schemasZip = new File(App.getBinDir(),"Delft_FEWS_schemas.jar");
	/**
	 * Remains null if the schema cannot be loaded in init, which switches validation off.
	 */
	private Validator validator;

	/**
	 * These and the following fields hold settings for the export entry currently being processed
	 * and are reassigned at the start of each loop pass in exportData.
	 */
	private boolean validate;
	private boolean exportMissing;
	private boolean exportEmpty;
	private ExportRun exportRun;

	private TimeUnitConverter eaTimeUnits;

	private TimeZone timeZone;
	private float missingValue;
	private boolean hasMissingValue;

	private TimeSeriesView timeSeriesView;

	/**
	 * Order matters: super.init must run first because init reads the config file and task run
	 * descriptor from the base class. The time series view also needs the task run and ensemble
	 * set first.
	 */
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
		Ensemble ensemble, ConfigFile moduleConfigFile) throws Exception
	{
		if(log.isDebugEnabled())
			log.debug("Started EA-export " + moduleInstanceDescriptor.getName());

		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, moduleConfigFile);
		init(dataStore);

		timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);

		exportData();

		if(log.isDebugEnabled())
			log.debug("Finished EA-export " + moduleInstanceDescriptor.getName());
	}

	private void exportData() throws Exception
	{
		if(log.isDebugEnabled())
			log.debug("Started export for task " + super.getTaskRunDescriptor());

		ExportRunComplexType[] exportRunComplexTypes = exportRun.getExport();

		// Each entry is independent; a problem with one is logged and the loop moves on to the
		// next.
		int n = exportRunComplexTypes.length;
		for(int i = 0; i < n; i++)
		{
			File folder;
			String folderText = exportRunComplexTypes[i].getFolder();
			// An entry without a folder, or with a folder that does not exist, is skipped entirely
			// and produces no file.
			if(folderText != null)
				folder = new File(folderText);
			else
			{
				log.error("Export folder missing");
				continue;
			}

			if(!folder.exists())
			{
				log.error("Export folder does not exist, skipping export: " + folder.getAbsolutePath());
				continue;
			}

			// The file count is logged only for the first entry's folder.
			if(i == 0) // count number of files in Export directory!
			{
				File[] files = folder.listFiles();
				String[] args =
				{
					String.valueOf(files.length)
				};
				if(log.isInfoEnabled())
					log.info("EAExport.FileCount: Number of files in Export directory is " + args[0]);
			}

			TimeSeriesSet[] sets;
			try
			{
				// A set that fails Castor validation skips this entry only.
				sets = getTimeSeriesSet(exportRunComplexTypes[i].getTimeSeriesSet());
			}
			catch(ValidationException e)
			{
				log.error(e.getMessage(), e);
				continue;
			}

			TaskRunTime runTime = getTaskRunDescriptor().getRunTime();

			IdMap idMap = runTime.getIdMap(exportRunComplexTypes[i].getIdMapId());
			UnitConversions unitConversions = runTime.getUnitConversions(exportRunComplexTypes[i].getUnitConversionsId());
			FlagConversions flagConversions = runTime.getFlagConversions(exportRunComplexTypes[i].getFlagConversionsId());

			// The time zone and missing value are reset from each entry. If an entry has no
			// missing value, hasMissingValue becomes false and the old missingValue is left in
			// place but ignored.
			timeZone = CastorUtils.createTimeZoneFromCastor(exportRunComplexTypes[i].getExportTimeZone());
			if(hasMissingValue = exportRunComplexTypes[i].hasExportMissingValue())
				missingValue = exportRunComplexTypes[i].getExportMissingValue();

			// Each flag is true only when the entry both defines it and sets it to true; an absent
			// setting means false.
			validate = exportRunComplexTypes[i].hasValidate() && exportRunComplexTypes[i].getValidate();
			exportMissing = exportRunComplexTypes[i].hasExportMissingValues() && exportRunComplexTypes[i].getExportMissingValues();
			exportEmpty = exportRunComplexTypes[i].hasExportEmptyHeaders() && exportRunComplexTypes[i].getExportEmptyHeaders();
			try
			{
				File file = getFile(folder, exportRunComplexTypes[i].getExportFilePrefix(), exportRunComplexTypes[i]
					.getTemporaryFilePrefix());
				// Returns false when nothing was written or the write failed. In that case the
				// temporary file is neither renamed nor validated.
				if(exportTimeSeriesSet(file, sets, idMap, unitConversions, flagConversions))
				{
					File newFile = removeTemporaryPrefix(file, exportRunComplexTypes[i].getTemporaryFilePrefix());

					// Validation runs on the renamed file, after the final name is already in
					// place.
					if(validate && validator != null)
						validate(newFile);
				}
			}
			catch(WorkflowPluginException e)
			{
				log.error(e.getMessage(), e);
			}
		}

		if(log.isDebugEnabled())
			log.debug("Finished export");
	}

	/**
	 * Validate the given file against the schema.
	 *
	 * @param newFile
	 *            The file to validate.
	 * @return false if validation failed, otherwise true.
	 */
	private boolean validate(File newFile)
	{
		// Returns true when validation is disabled or no schema is available, so a missing schema
		// never fails an export.
		if(!validate || validator == null)
			return true;

		StreamSource source = new StreamSource(newFile);
		try
		{
			// reset clears state left by an earlier document, because the same validator is reused
			// for every exported file.
			validator.reset();
			validator.validate(source);
			return true;
		}
		catch(SAXException e)
		{
			log.warn("EAExport.Warn: Error occurred during export: Validation against XML Schema: " + schemaFileName
				+ " failed due to: " + ExceptionUtils.getMessage(e));
			return false;
		}
		catch(IOException e)
		{
			log.warn("Error during validation: " + ExceptionUtils.getMessage(e));
			return false;
		}
	}

	/**
	 * Removes the temporary filename prefix if specified or using the default
	 * prefix.
	 *
	 * @param file
	 *            The file on which to remove the prefix.
	 * @param temporaryFilePrefix
	 *            Prefix to remove
	 * @return The file with temporary prefix removed, or else the original file
	 *         object.
	 */
	private File removeTemporaryPrefix(File file, String temporaryFilePrefix)
	{
		// Get the prefix
		String prefix = temporaryFilePrefix;
		if(prefix == null)
			prefix = "tmp";

		// Find the correct prefix
		String name = file.getName();
		File path = file.getParentFile();
		// The prefix match ignores case. For example, prefix "tmp" and name "TMPx.xml" give
		// "x.xml". A name that does not start with the prefix is returned unchanged.
		if(name.substring(0, prefix.length()).equalsIgnoreCase(prefix))
		{
			String newName = name.substring(prefix.length(), name.length());
			File newFile = new File(path, newName);
			if(!file.renameTo(newFile))
				log.error("Can not rename temporary time series file: " + file.getPath());
			return newFile;
		}
		return file;
	}

	/**
	 * Builds one combined array list from all sets and writes it to a single file. Any exception
	 * during reading or writing is logged and turned into a false result.
	 */
	private boolean exportTimeSeriesSet(File file, TimeSeriesSet[] timeSeriesSets, IdMap idMap,
		UnitConversions unitConversions, FlagConversions flagConversions) throws WorkflowPluginException
	{
		if(log.isDebugEnabled())
			log.debug("Writing file: " + file.getAbsolutePath());

		InternalId internalId = new InternalId();
		ExternalIds externalIds = new ExternalIds();

		TimeSeriesArrays exportArrays;

		try
		{
			// The collected arrays carry the export header type; each one is a clone of a source
			// array with a new header.
			exportArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class, 0);

			// Selects the time series to export
			for(int i = 0; i < timeSeriesSets.length; i++)
			{
				TimeSeriesSet timeSeriesSet = timeSeriesSets[i];

				TimeSeriesArrays dataStoreArrays = timeSeriesView.read(timeSeriesSet);

				int n = dataStoreArrays.size();
				for(int j = 0; j < n; j++)
				{
					TimeSeriesArray array = dataStoreArrays.get(j);
					// Series with only missing values are dropped unless empty headers are to be
					// exported.
					if(!exportEmpty && !array.containsNonMissingValue())
						continue; // skip empty series

					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
					internalId.copyFrom(header);
					// A single internal id may map to several external ids. Each mapping adds its
					// own copy of the array, so one series can appear several times in the file.
					idMap.toExternal(internalId, externalIds);
					// Series with no external mapping are logged with their parameter and location
					// and then left out of the file.
					if(externalIds.isEmpty())
					{
						StringBuffer message = new StringBuffer();
						message.append("Could not map ids: parameterId=");
						message.append(header.getParameter());
						message.append(", locationId=");
						message.append(header.getLocation());
						log.warn(message.toString());
						continue; // no valid id!
					}

					int m = externalIds.size();
					for(int k = 0; k < m; k++)
					{
						ExternalId externalId = externalIds.get(k);
						EaTimeSeriesHeader newHeader = new EaTimeSeriesHeader(header);
						newHeader.setLocationId(externalId.getLocationId());
						newHeader.setParameterId(externalId.getParameterId());
						newHeader.setQualifierIds(externalId.getQualifierIds());
						// Data type and time unit come from the internal parameter type and the
						// set's time step, not from the external id.
						newHeader.setDataType(getEaDataType(header.getParameterType()));
						newHeader.setTimeUnit(getEaTimeUnit(timeSeriesSet));
						exportArrays.add(array.clone(newHeader));
					}
				}
			}

			// If nothing remains, no file is created and false is returned, so the caller skips
			// renaming.
			if(exportArrays.isEmpty())
			{
				if(log.isDebugEnabled())
					log.debug("None of the time series specified contain data - an export file will not be created");
				return false;
			}

			EaTimeSeriesWriter eaWriter;
			// Conversions are applied only when both unit and flag conversions are configured. If
			// just one exists, neither is used.
			if(unitConversions != null && flagConversions != null)
				eaWriter = new EaTimeSeriesWriter(file, unitConversions, flagConversions);
			else
				eaWriter = new EaTimeSeriesWriter(file);
			try
			{
				eaWriter.setTimeZone(timeZone);
				if(hasMissingValue)
					eaWriter.setMissingValue(missingValue);
				eaWriter.setExportMissingValue(exportMissing);
				eaWriter.write(exportArrays);
			}
			finally
			{
				// Closing in finally makes sure the file handle is released even when writing
				// throws.
				eaWriter.close();
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
			return false;
		}

		if(log.isDebugEnabled())
			log.debug("Finished exporting file: " + file.getAbsolutePath());
		return true;
	}

	/**
	 * Null and any unlisted parameter type fall back to "Instantaneous".
	 */
	private static String getEaDataType(ParameterType dataType)
	{
		if(dataType == null)
			return "Instantaneous";

		switch(dataType)
		{
			case ACCUMULATIVE:
				return "Cumulative Total";
			case INSTANTANEOUS:
				return "Instantaneous";
			case MEAN:
				return "Mean";
			default:
				return "Instantaneous";
		}
	}

	private String getEaTimeUnit(TimeSeriesSet timeSeriesSet)
	{
		TimeStep timeStep = timeSeriesSet.getTimeStep();
		// A non-equidistant step is passed as 0 ms, so the unit lookup receives one fixed key for
		// all irregular series.
		if(timeStep.isEquidistantMillis())
			return eaTimeUnits.getEaTimeUnit(timeStep.getStepMillis());
		else
			return eaTimeUnits.getEaTimeUnit(0L);
	}

	/**
	 * Loops until it finds a name free in both forms: the temporary name and the name with the
	 * prefix removed. For example, with prefix "X" and no temporary prefix, the file is
	 * "tmpX<17-digit timestamp>.xml" and the checked final name is "X<timestamp>.xml".
	 */
	private File getFile(File folder, String prefix, String tmpPefix)
	{
		while(true)
		{
			long currentTime = System.currentTimeMillis();
			long previousTimeStamp = LAST_TIME_STAMP.get();
			// A clock reading at or behind the last stamp is bumped to last+1. Each retry
			// therefore moves forward by at least 1 ms.
			if(currentTime <= previousTimeStamp)
			{
				currentTime = previousTimeStamp + 1;
			}
			// If another thread changed the stamp in the meantime, the CAS fails and the loop
			// re-reads, so no two callers get the same stamp.
			if(!LAST_TIME_STAMP.compareAndSet(previousTimeStamp, currentTime))
				continue;
			StringBuffer tmpName = new StringBuffer();
			String tmpprefix;
			if(tmpPefix != null)
			{
				tmpprefix = tmpPefix;
				tmpName.append(tmpPefix);
			}
			else
			{
				tmpprefix = "tmp";
				tmpName.append("tmp");
			}
			if(prefix != null)
				tmpName.append(prefix);
			tmpName.append(dateTimeFormat.format(new Date(currentTime)));
			tmpName.append(".xml");
			String fileName = tmpName.toString();
			File tmpfile = new File(folder, fileName);
			// Stripping the temporary prefix by its length gives exactly the name
			// removeTemporaryPrefix will produce later.
			File file = new File(folder, fileName.substring(tmpprefix.length()));
			if(!tmpfile.exists() && !file.exists())
				return tmpfile;
		}
	}

	private void init(DataStore dataStore) throws Exception
	{
		// The whole export configuration is unmarshalled once per run; exportData iterates its
		// entries.
		exportRun = (ExportRun)getConfigFile().unmarshal(ExportRun.class, getTaskRunDescriptor());

		eaTimeUnits = super.getRegionConfig().getTimeUnits();

		// A schema load failure is only logged. The validator stays null and the export continues
		// without validation.
		try
		{
			this.validator = getValidator();
		}
		catch(SAXException e)
		{
			log.warn("Can not find validation schema " + schemaFileName);
		}

		if(log.isDebugEnabled())
			log.debug("Finished EaExport initialisation");
	}

	/**
	 * Converts every Castor set in order; the first one that fails aborts the whole conversion
	 * with ValidationException.
	 */
	private TimeSeriesSet[] getTimeSeriesSet(TimeSeriesSetComplexType[] castorTimeSeriesSets) throws ValidationException
	{
		TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[castorTimeSeriesSets.length];
		for(int i = 0, n = castorTimeSeriesSets.length; i < n; i++)
			timeSeriesSets[i] = TimeSeriesSet.createFromCastor(castorTimeSeriesSets[i], getTaskRunDescriptor());
		return timeSeriesSets;
	}

	private Validator getValidator() throws SAXException
	{
		// Reads the schema directly from inside the jar in the bin directory using a jar: URL with
		// the "!/" entry separator.
		Source source = new StreamSource("jar:"+schemasZip.toURI() + "!/" + schemaFileName);

		Schema schema = XmlUtils.newSchema(source);
		return schema.newValidator();
	}

}
