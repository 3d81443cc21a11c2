/*
 * Imports EA time series files, plain or zipped, from each import run in the parsed ImportRun
 * configuration and writes the mapped series to a TimeSeriesView. run calls init, which parses the
 * configuration and loads the schema validator, and then importData. For each run, importData sets
 * shared fields (missing values, time zone, validate flag), then passes each file through validate
 * and writeFileToDataStore. writeReaderToDataStore maps each read array to a configured header,
 * snaps its times to the configured step with createNewArray and getNewTime, and may shift values
 * with convertDatum. Each file is then moved or deleted, and one import status record per
 * completed run is stored.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import nl.ixvodex.fews.castor.ImportRun;
import nl.ixvodex.fews.castor.ImportRunComplexType;
import nl.ixvodex.fews.castor.StartTimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeStampToleranceComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.ImportStatusData;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.SAXException;

/*
 EaImport - Imports EA time series files (plain or zipped) from the configured folders
 and writes the time series to the data store.
*/

public class EaImport extends AbstractWorkflowPlugin implements WorkflowPlugin
{
	
	private static final Logger log = Logger.getLogger(EaImport.class);

	/**
	 * Path of the schema inside schemasZip; getValidator joins the two into a jar URL.
	 */
	public String schemaFileName = "ea-schemas/EATimeSeriesDataExchangeFormat.xsd";
	
	// Zip file with all schema's
	private final File schemasZip = new File(App.getBinDir(), "Delft_FEWS_schemas.jar");

	/**
	 * Stays null when init cannot load the schema, and validate(File) then accepts every file.
	 */
	private Validator validator;
	
	/**
	 * Set again for each import run from its configuration, false when the run does not set it,
	 * and read by validate(File).
	 */
	private boolean validate;

	// config
	private ImportRun importRun;

	/**
	 * One NaN by default; replaced by a run's own list when it gives one, and handed to every
	 * reader in writeReaderToDataStore.
	 */
	private float[] missingValue = new float[]{Float.NaN};
	
	/**
	 * Height of the location of the array being written; set in writeReaderToDataStore just before
	 * convertDatum reads it.
	 */
	private double localDatum;
	
	/**
	 * Set per array from whether the reader returned a datum array for that header; decides
	 * whether convertDatum runs.
	 */
	private boolean hasOrdnanceDatum;

	/**
	 * Null until an import run gives an import time zone; passed to each reader before it reads.
	 */
	private TimeZone timeZone;

	// View used to write the imported time series
	private TimeSeriesView timeSeriesView;

	/**
	 * Obtained in init; receives the status records at the end of importData.
	 */
	private ImportStatusStorage importStatusStorage;
	/**
	 * Stays "none" until run copies in the task run's master controller id.
	 */
	private String mcId = "none";

	// Default expiry of the time series blobs, used as minimum expiry for the import status
	private long defaultExpiryTimeSpanMillis;

	/**
	 * Order matters here: init must parse the ImportRun and build the validator, and the view,
	 * controller id and default expiry must be set, before importData reads these fields.
	 */
	public void run( final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble ) throws Exception
	{
		if( log.isDebugEnabled() )
			log.debug( "Started EA-import " + moduleInstanceDescriptor.getName() );

		super.init( dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble );

		init( dataStore );

		timeSeriesView = dataStore.createTimeSeriesView( taskRunDescriptor, moduleInstanceDescriptor, ensemble );
		mcId = taskRunDescriptor.getMasterControllerId();
		defaultExpiryTimeSpanMillis = dataStore.getRuns().getTimeSeriesBlobs().getDefaultExpiryTimeSpanMillis();

		importData(
			moduleInstanceDescriptor
		);

		if( log.isDebugEnabled() )
			log.debug( "Finished EA-import " + moduleInstanceDescriptor.getName() );
	}

	private void importData( final ModuleInstanceDescriptor moduleInstanceDescriptor) throws ValidationException
	{
		if( log.isDebugEnabled() )
			log.debug( "Started import " + getModuleInstanceDescriptor().getName());
		
		ImportRunComplexType[] importRunComplexTypes = importRun.get_import();
		// One slot per run; runs left by continue keep a null slot, which is removed before the
		// records are stored.
		ImportStatusData[] importStatusDatas = new ImportStatusData[importRunComplexTypes.length];

		for(int i=0,n=importRunComplexTypes.length;i<n;++i)
		{
			// Starts at the run's start time and moves forward after each successful file, so a
			// run with no successes still records a time.
			long lastImportTime = System.currentTimeMillis();
			String lastFileImported = "none";
			int filesImportedCount = 0;
			int filesFailedCount = 0;

			// Only a run that lists missing values replaces the array; the reader gets the full
			// list.
			if(importRunComplexTypes[i].getMissingValueCount()>0)
			{
				missingValue = new float[importRunComplexTypes[i].getMissingValueCount()];
				for(int j=0;j<missingValue.length;j++)
					missingValue[j] = importRunComplexTypes[i].getMissingValue(j);
			}

			String folderText = importRunComplexTypes[i].getFolder();
			if(folderText ==null)
			{
				log.warn("EAImport.Warn: Import folder missing");
				continue;
			}

			final File folder = new File( folderText);
			if(! folder.exists())
			{
				log.warn("EAImport.Warn: Import folder "  + folderText + " does not exist, Cannot perform EA-import " + moduleInstanceDescriptor.getName());
				continue;
			}

			// Without a configured data feed id, the input folder's own name is used, e.g. a
			// folder ending in "incoming" gives "incoming".
			String dataFeedId= folder.getName();
				
			if(importRunComplexTypes[i].getDataFeedId()!=null)
				dataFeedId = importRunComplexTypes[i].getDataFeedId();
							
			String directory = folder.getAbsolutePath();

			// listFiles gives null when the path is not a readable directory; an empty folder
			// gives an empty array and still yields a status record with zero counts.
			File[] files = folder.listFiles();
			if(files ==null)
			{
				if( log.isDebugEnabled() )
					log.debug( "No files to import in folder: "  + folderText);
				continue;
			}

			// A failed folder that does not exist is treated as absent, so failed files are
			// deleted instead of moved.
			File failedFolder =null;
			folderText = importRunComplexTypes[i].getFailedFolder();
			if(folderText != null)
			{
				failedFolder = new File(folderText);
				if(!failedFolder.exists())
				{
					failedFolder = null;
					log.warn("EAImport.Warn: Failed folder does not exist: " + folderText);
				}
			}

			// Same rule for the backup folder: when it is absent, successfully imported files are
			// deleted.
			File backupFolder=null;
			folderText = importRunComplexTypes[i].getBackupFolder();
			if(folderText !=null)
			{
				backupFolder = new File(folderText);
				if(!backupFolder.exists())
				{
					backupFolder = null;
					log.warn("EAImport.Warn: Backup folder does not exist: " + folderText);
				}
			}	

			TimeSeriesSets sets;
			// A configuration error in the time series sets skips the whole run, and no status
			// record is written for it.
			try {
				sets = TimeSeriesSets.createForImportFromCastor( importRunComplexTypes[i].getTimeSeriesSet(), getRegionConfig(), getConfigFile(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			} catch (ValidationException e) {
				log.error(e.getMessage(),e);
				continue;
			}
			
			IdMap idMap = getTaskRunDescriptor().getIdMap( importRunComplexTypes[i].getIdMapId() );
			// A new handler per run, carrying that run's sets and id map, turns imported headers
			// into configured headers.
			TimeSeriesImportContentHandler importContentHandler = new TimeSeriesImportContentHandler( getDataStore(), timeSeriesView);
			importContentHandler.setTimeSeriesSets( sets );
			importContentHandler.setIdMap( idMap );
			

			UnitConversions unitConversions = getTaskRunDescriptor().getUnitConversions( importRunComplexTypes[i].getUnitConversionsId() );

			FlagConversions flagConversions = getTaskRunDescriptor().getFlagConversions( importRunComplexTypes[i].getFlagConversionsId() );
		
			// A bad tolerance entry (no location id or set, or an unknown set) drops the whole
			// map, so every tolerance becomes 0 and only times already on the configured step
			// survive snapping.
			Map toleranceMap = null;
			try
			{
				toleranceMap = createToleranceMap(importRunComplexTypes[i].getTolerance());
			} 
			catch (IOException e)
			{
				log.warn( e.getMessage(), e );
				toleranceMap = new HashMap();
			}

			Map startTimeShiftMap = createStartTimeShiftMap(importRunComplexTypes[i].getStartTimeShift());

			if (importRunComplexTypes[i].getImportTimeZone() != null)
				timeZone = CastorUtils.createTimeZoneFromCastor( importRunComplexTypes[i].getImportTimeZone());
			
			if (importRunComplexTypes[i].hasValidate())
				validate = importRunComplexTypes[i].getValidate();
			else
				validate = false;
			
			// Logs each failing file or zip entry with its path; a failure does not stop the
			// remaining files.
			ExceptionCallBack callBack = new ExceptionCallBack() {
				@Override
				public void exceptionOccured(Exception e, String filePath) {
					log.warn("EAImport.Warn: EaImport.Warning: Error importing file " + filePath + " : " + ExceptionUtils.getMessage(e), e);
				}
			};
			
			// loop over the files
			for(int j=0,m=files.length;j<m; ++j)
			{
				// Subdirectories are neither imported nor counted.
				if(files[j].isDirectory()) continue;
				boolean completelySuccesfull = true;
				
				// A file that fails validation is not imported and counts as failed.
				if (validate)
					completelySuccesfull = validate(files[j]);
				
				if (completelySuccesfull)
					completelySuccesfull = writeFileToDataStore(files[j], importContentHandler, toleranceMap, startTimeShiftMap, unitConversions, flagConversions, callBack);
			
				// Failed files go to the failed folder or are deleted; a move error is only
				// logged.
				if(!completelySuccesfull) // failed
				{
					filesFailedCount++;
					if(failedFolder !=null)
					{
						try
						{
							FileUtils.move(files[j],new File( failedFolder,files[j].getName()));
						}
						catch (IOException e)
						{
							log.warn( "EAImport.Warn: Could not move file to failed folder: " + ExceptionUtils.getMessage(e), e);
						}
					}
					else				
					{
						if(!files[j].getAbsoluteFile().delete())
							log.error("EAImport.Error: Could not delete file: " + files[j].getName());
					}
				}
				else // successful
				{
					// Success updates the count, the last file name and the last import time
					// before the file is backed up or deleted.
					filesImportedCount++;
					lastFileImported= files[j].getName();
					lastImportTime = System.currentTimeMillis();

					if(backupFolder !=null)
					{
						try
						{
							FileUtils.move(files[j],new File(backupFolder,files[j].getName()));
						}
						catch (IOException e)
						{
							log.warn("EAImport.Warn: Could not move file to backup folder: " + ExceptionUtils.getMessage(e),e);
						}
					}
					else				
					{
						if (!files[j].getAbsoluteFile().delete())
								log.error("EAImport.Error: Could not delete file: " + files[j].getName());
					}
				}
			}
				
			// The status lives at least as long as the longest expiry of the run's sets; e.g. a
			// default of 10 days and a longest set expiry of 30 days gives 30 days.
			long importStatusExpiryTimeSpanMillis = Math.max( defaultExpiryTimeSpanMillis, sets.getLongestExpiryTimeSpan());
			importStatusDatas[i] = new ImportStatusData(mcId, dataFeedId, directory, lastImportTime, importStatusExpiryTimeSpanMillis, lastFileImported, filesImportedCount, filesFailedCount, null);			
		}

		try
		{
			// Drops the slots of skipped runs; a storage error is logged and does not fail the
			// plugin.
			importStatusDatas = ObjectArrayUtils.removeNull(importStatusDatas);
			importStatusStorage.addAll(importStatusDatas);
		}
		catch (DataStoreException e)
		{
			log.error("EAImport.Error: Error adding import status: " + ExceptionUtils.getMessage(e),e);
		}
				
		if( log.isDebugEnabled() )
			log.debug( "Finished import" );
	}
	
	/**
	 * Lets importData decide how a failure is reported, while writeFileToDataStore supplies the
	 * path of the failing file or zip entry.
	 */
	private interface ExceptionCallBack
	{
		void exceptionOccured(Exception e, String filePath);
	}
	
	/**
	 * Returns true only when every entry of a zip, or the single file, was read and written
	 * without error. Zips are recognised by extension, ignoring case. A WorkflowPluginException in
	 * one entry is reported and the next entries are still read; any other exception stops the
	 * rest of the zip.
	 */
	private boolean writeFileToDataStore(File file, TimeSeriesImportContentHandler importContentHandler, Map toleranceMap, Map startTimeShiftMap, UnitConversions unitConversions, FlagConversions flagConversions, ExceptionCallBack exceptionCallBack)
	{
		if (importContentHandler == null)
		{
			exceptionCallBack.exceptionOccured(new WorkflowPluginException("Can not import file because id map is missing"), file.getAbsolutePath());
			return false;
		}

		boolean completelySuccesfull=true;
		if( log.isDebugEnabled() )
			log.debug("Reading file: " + file.getAbsolutePath());
		String fileExt = FileUtils.getFileExt(file);
		// loop over the zipfile.
		if("zip".equalsIgnoreCase(fileExt))
		{
			// Name of the entry being read, used in the error path; it stays empty when the zip
			// fails before its first entry.
			String zipEntryName = "";
			ZipInputStream sourceZipStream = null;
			ZipEntry entry;
			try
			{
				sourceZipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file), 1000000));
				try
				{
					while ((entry = sourceZipStream.getNextEntry()) != null)
					{
						if(entry.isDirectory()) continue;
						if( log.isDebugEnabled() )
							log.debug("Reading file: " + file.getAbsolutePath()+'/'+entry.getName());
						zipEntryName = entry.getName();
						// getSize() is -1 when the entry size is not stored in the zip; such an
						// entry gets the full buffer. An empty entry gives bufSize 0 and is skipped
						// without being read. The 100000 limit only caps the buffer, not how much is read.
						final int bufSize = entry.getSize() < 0 ? 100000 : (int) Math.min(entry.getSize(), 100000);
						if (bufSize > 0)
						{
							// close is a no-op so that closing this wrapper does not close the
							// shared ZipInputStream, which would end reading of the remaining
							// entries.
							final BufferedInputStream inputStream = new BufferedInputStream(sourceZipStream, bufSize)
							{
								public void close()
								{}
							};
							try
							{
								EaTimeSeriesReader eaReader = new EaTimeSeriesReader(inputStream, unitConversions, flagConversions);
								writeReaderToDataStore(eaReader, importContentHandler, toleranceMap, startTimeShiftMap);
							}
							catch (WorkflowPluginException e)
							{
								completelySuccesfull = false;
								exceptionCallBack.exceptionOccured(e, file.getAbsolutePath()+'/'+entry.getName());
							}
						}
						
						// Skips whatever the reader left unread of this entry, so getNextEntry
						// starts at the next one.
						sourceZipStream.closeEntry();
						if( log.isDebugEnabled() )
							log.debug("Finished writing file to datastore: " + file.getAbsolutePath()+'/'+entry.getName());
					}
				}
				finally
				{
					sourceZipStream.close();
				}
			}
			catch (Exception e)
			{
				// Reached on any failure other than a per-entry WorkflowPluginException; the
				// stream is closed, and the error is reported with the last entry name.
				completelySuccesfull = false;
				if (sourceZipStream != null)
					try
					{
						sourceZipStream.closeEntry();
						sourceZipStream.close();
					}
					catch (IOException e1)
					{}
				exceptionCallBack.exceptionOccured(e,file.getAbsolutePath()+'/'+zipEntryName);
			}
		}
		else // single file
		{
			try
			{
				// The stream is closed in the finally block whether reading succeeds or fails.
				final BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
				try
				{
					EaTimeSeriesReader eaReader = new EaTimeSeriesReader(inputStream, unitConversions, flagConversions);
					writeReaderToDataStore(eaReader, importContentHandler, toleranceMap, startTimeShiftMap);
				}
				finally
				{
					inputStream.close();
				}
			}
			catch (Exception e)
			{
				completelySuccesfull = false;
				exceptionCallBack.exceptionOccured(e,file.getAbsolutePath());
			}
		}
		if( log.isDebugEnabled() )
			log.debug("Finished writing file to datastore: " + file.getAbsolutePath());
		return completelySuccesfull;
	}

	/**
	 * For each array the reader returns: maps it to a configured header, drops it if the step
	 * differs or it is empty, numbers ensemble members, snaps times, shifts by datum, and writes
	 * it. Any exception during array creation or writing is rethrown as WorkflowPluginException,
	 * which stops the remaining arrays of this file or entry.
	 */
	private void writeReaderToDataStore(final EaTimeSeriesReader eaReader, final TimeSeriesImportContentHandler timeSeriesImportContentHandler, final Map toleranceMap, final Map startTimeShiftMap)
		throws WorkflowPluginException
	{
		// Both are set before read, so they apply to every value the reader parses.
		eaReader.setMissingValues(missingValue);					
		eaReader.setTimeZone(timeZone);
		
		TimeSeriesArrays timeSeriesArrays = eaReader.read();
		TimeSeriesArrays ordnanceDatumArrays = eaReader.getOrdnanceDatumArrays();
		// Counts members per parameter and location within this one file or entry, so numbering
		// restarts for each file.
		HashMap<CompoundKey<Parameter, Location>, Integer> ensembleMemberCount = new HashMap<CompoundKey<Parameter, Location>, Integer>(0);

		for(int i=0, n=timeSeriesArrays.size(); i<n; ++i) // TODO TEST if this will work wit ensemble members
		{
			TimeSeriesArray array = timeSeriesArrays.get(i);


			// The datum arrays are keyed by the same header as the value arrays.
			hasOrdnanceDatum = (ordnanceDatumArrays.get(array.getHeader()) != null);

			FewsTimeSeriesHeaders fewsHeaders = timeSeriesImportContentHandler.createFewsHeaders(array.getHeader());
			if (fewsHeaders.isEmpty())
			{
				if( log.isDebugEnabled() )
					log.debug("Can not map parameter and location id:"+array.getHeader().getParameterId()+':'+ array.getHeader().getLocationId());
				continue;
			}

			// Only the first mapped header is used; extra mappings just log an error.
			FewsTimeSeriesHeader newKey = fewsHeaders.get(0);

			// Check if the timeStep of this fews time series is the same as the given timeSeries
			if (array.getHeader().getTimeStep().isRegular() && newKey.getTimeStep().getStepMillis() != array.getHeader().getTimeStep().getStepMillis())
			{
				if( log.isDebugEnabled() )
					log.debug("Timestep '"+array.getHeader().getTimeStep()+"'  for parameter,location "+array.getHeader().getParameterId() +',' +array.getHeader().getLocationId()+" not configured for importing.");
				continue;
			}
    		
			if (fewsHeaders.size() > 1)
				log.error("EAImport.Error: EA.Import: Mapping to multiple time series not supported:" + newKey);
			
			if (array.size() == 0)
			{
				StringBuffer message = new StringBuffer();
				message.append("Array length equals zero. Location: ");
				message.append(array.getHeader().getLocationId());
				message.append(", parameter: ");
				message.append(array.getHeader().getParameterId());
				if (array.getHeader().getQualifierCount() > 0)
				{
					message.append(" and parameter qualifier: ");
					message.append(array.getHeader().getQualifierId(0));
				}
				if( log.isDebugEnabled() )
					log.debug(message);
				continue;
			}
			
			if (newKey == null)
			{
				StringBuffer message = new StringBuffer();
				message.append("Can not find key for location: '");
				message.append(array.getHeader().getLocationId());
				message.append("', parameter: '");
				message.append(array.getHeader().getParameterId());
				if (array.getHeader().getQualifierCount() > 0)
				{
					message.append("' and parameter qualifier: '");
					message.append(array.getHeader().getQualifierId(0));
				}
				message.append('\'');
				if( log.isDebugEnabled() )
					log.debug(message);
				continue;
			}

			CompoundKey<Parameter, Location> pl = new CompoundKey<Parameter, Location>(newKey.getParameter(), newKey.getLocation());

			// Non-main members get indices 0, 1, 2 in the order their arrays appear for each
			// parameter and location: count++ hands out the old value, so the first array gets 0
			// and the map then holds 1.
			if (newKey.getEnsembleMember()!= EnsembleMember.MAIN)		
			{
				Integer count = ensembleMemberCount.get(pl);
				if (count == null)
					count = 0;
				
				String ensembleId = newKey.getEnsembleId();
				Integer  integer = count++;
				newKey = newKey.createCopyNewEnsembleMember(new EnsembleMember(ensembleId,integer));

				ensembleMemberCount.put(pl,count);
			}
      
			// Read from the mapped location's geo point for convertDatum.
			localDatum = newKey.getLocation().getGeoPoint().getZ();
			
			long tolerance = 0;// in miliseconds
			// Keys are parameter and location pairs; a pair absent from the map gets a tolerance
			// of 0 ms.
			Object o = toleranceMap.get(pl);
			if (o != null)
				tolerance = (Long) o;
			
			long startTimeShift = 0;// in miliseconds
			o = startTimeShiftMap.get(pl);
			if (o != null)
				startTimeShift = ((RelativePeriod)o).getRelativeStartTime();

			try
			{
				// Snapping comes first, then the datum shift, then the clone that puts newKey on
				// the result.
				TimeSeriesArray newArray = createNewArray(newKey, array, tolerance);
				
				if (hasOrdnanceDatum)
					newArray = convertDatum(newKey, newArray);
				
				// put new key and values in the new array
				newArray=newArray.clone(newKey);
				
				// Every time was farther from the configured step than the tolerance, so nothing
				// is written.
				if (newArray.size() == 0 && array.size() > 0)
				{
					StringBuffer message = new StringBuffer();
					message.append("Could not map any time stamp of imported values to a cardinal time stamp");
					message.append(", location: "+newKey.getLocation());
					message.append(", parameter: "+newKey.getParameter());
					message.append(", FS id: "+super.getTaskRunDescriptor().getForecastingShellId());
					log.warn("EaImport.Warning: " + message);
				}
				else
				{
					// Only a negative shift is used; e.g. a start at 12:00 with a shift of -2
					// hours sets the forecast time to 10:00.
					if (startTimeShift < 0)
					{
						long externalStartTime = newArray.getStartTime() + startTimeShift;
						newArray.setForecastTime(externalStartTime);
					}
						
					timeSeriesView.write(newArray);
				}
			}
			catch (Exception e)
			{
				throw new WorkflowPluginException(e.getMessage(), e);
			}

		}
	}

	/** 
	 * Converts the values to the local datum by subtracting the z coordinate of the location.
	 * @return the converted array
	 */
	private TimeSeriesArray convertDatum(final FewsTimeSeriesHeader newKey, final TimeSeriesArray array) throws WorkflowPluginException
	{
		// Values are shifted one by one, which a coverage array does not support.
		if (array.isCoverage())
			throw new WorkflowPluginException("At present datum conversion is only valid for scalar arrays ");
		
		TimeSeriesArray result = new TimeSeriesArray(newKey, newKey.getTimeSeriesSet().getTimeStep(), array.size());
		for (int i=0, n=array.size(); i < n; ++i)
		{
			long time = array.getTime(i);
			float value = array.getValue(i);
			// Subtracts the location height, e.g. 12.5 with a z of 2.0 gives 10.5; times and flags
			// are kept.
			value -= (float) localDatum;
			byte flag = array.getFlag(i);
			result.putValue(time, value, flag);
		}
		
		return result;		
	}

	/**
	 * Returns the input unchanged when its step equals the set's step. Otherwise each time is
	 * snapped with getNewTime. Times outside tolerance are dropped. When consecutive times snap to
	 * the same cardinal time, the farther one is skipped. E.g. hourly with 10 minutes tolerance:
	 * 11:55 then 12:05 both snap to 12:00, and 12:05 is skipped because ties keep the earlier
	 * value; 11:55 then 12:02 puts 12:02 at 12:00 again.
	 */
	private TimeSeriesArray createNewArray(final FewsTimeSeriesHeader newKey, final TimeSeriesArray array, final long tolerance) throws WorkflowPluginException
	{
		// Check the time step
		if (newKey.getTimeSeriesSet().getTimeStep().equals(array.getTimeStep()))
			return array;
		else if (array.isCoverage())
			throw new WorkflowPluginException("At present only float arrays can be imported");

		TimeSeriesArray result = new TimeSeriesArray(newKey, newKey.getTimeSeriesSet().getTimeStep(), array.size());
		TimeStep timeStep = result.getTimeStep();
		
		long previousNewTime = 0L;
		long previousTime = 0L;
		for (int i = 0, n = array.size(); i < n; ++i)
		{
			long time = array.getTime(i);
			long newTime = getNewTime(time, timeStep, tolerance);
			if (newTime != Long.MIN_VALUE)
			{
				// skip values whose time stamp is farther from the cardinal time than the previous one
				if (previousNewTime == newTime && Math.abs(newTime - previousTime) <= Math.abs(newTime - time))
					continue;
				float value = array.getValue(i);
				byte flag = array.getFlag(i);
				result.putValue(newTime, value, flag);
			}
			// Dropped times also update these, so a dropped time breaks the comparison with the
			// value before it.
			previousNewTime = newTime;
			previousTime  = time;
		}

		return result;
	}

	/**
	 * Returns the time unchanged when it lies on the step. Otherwise it returns the nearer
	 * cardinal time, with a tie going to the next one, or Long.MIN_VALUE when that is beyond the
	 * tolerance. E.g. hourly with 12:20: 12:00 is 20 minutes away, so a tolerance of 30 minutes
	 * gives 12:00 and 15 minutes gives MIN_VALUE; 12:30 gives 13:00.
	 */
	private long getNewTime(final long time, final  TimeStep timeStep, final long tolerance)
	{
		if (timeStep.isValidTime(time))
			return time;

		long nextTime = timeStep.nextTime(time);
		long previousTime = timeStep.previousTime(time);

		long differenceWithNext = nextTime - time;
		long differenceWithPrevious = time - previousTime;

		long closestTime;
		long differenceWithClosest;

		if (differenceWithNext <= differenceWithPrevious)
		{
			closestTime = nextTime;
			differenceWithClosest = differenceWithNext;
		}
		else
		{
			closestTime = previousTime;
			differenceWithClosest = differenceWithPrevious;
		}

		return differenceWithClosest <= tolerance ? closestTime : Long.MIN_VALUE;
	}

	/**
	 * A configuration parse error stops the plugin, while a schema that fails to load only
	 * disables validation.
	 */
	private void init(final DataStore dataStore ) throws WorkflowPluginException
	{
		// Parse the import run configuration
		try
		{
			importRun = getConfigFile().unmarshal( ImportRun.class, getTaskRunDescriptor() );
		}
		catch (DataStoreException e)
		{
			throw new WorkflowPluginException( e.getMessage(), e );
		}
		
		try {
			validator = getValidator();
		} catch (SAXException e) {
			log.warn("EAImport.Warn: Can not find validation schema " + schemaFileName);
		}

		importStatusStorage = dataStore.getRunsStorage().getImportStatusStorage();

		if( log.isDebugEnabled() )
			log.debug( "Finished EaImport: initialisation" );
	}

	/**
	 * Maps each parameter and location pair to its start time shift. A null array gives an empty
	 * map. Ids are trimmed. A period that fails to convert is stored as NEVER. A later entry for
	 * the same pair replaces an earlier one.
	 */
	private Map createStartTimeShiftMap(StartTimeShiftComplexType[] startTimeShifts)
	{
		Map map = new HashMap();

		if (startTimeShifts == null)
			return map;

		for(int i=0,n=startTimeShifts.length; i< n; i++)
		{
			// Create Keys
			String id = startTimeShifts[i].getParameterId().trim();			
			Parameter p = Parameter.createForUnitTest(id);
			
			id = startTimeShifts[i].getLocationId().trim();
			Location l = new Location(id);
			
			CompoundKey<Parameter, Location> pl = new CompoundKey<Parameter, Location>(p, l);

			// Create RelativePeriod
			RelativePeriod relativePeriod = RelativePeriod.NEVER;
			try
			{
				relativePeriod = CastorUtils.createRelativePeriodFromCastor(startTimeShifts[i].getRelativePeriod());
			}
			catch (ValidationException e)
			{
				log.warn("EAImport.Warn: Error during loading of StartTimeShift map: " + ExceptionUtils.getMessage(e), e);
			}
			
			map.put(pl, relativePeriod);
		}
		
		return map;
	}

	/**
	 * Maps each parameter and location pair to a tolerance in milliseconds, unit length times unit
	 * count; e.g. 5 minutes gives 300000. A location set gives every location in it the same
	 * value. An entry with neither a location id nor a set, or with an unknown set, throws and
	 * loses the whole map.
	 */
	private Map createToleranceMap(final TimeStampToleranceComplexType[] tolerance) throws IOException
	{
		Map map = new HashMap();

		if (tolerance == null)
			return map;

		for(int i=0,n=tolerance.length; i< n; i++)
		{
			int multiplier = tolerance[i].getUnitCount();
			TimeUnit timeUnit = TimeUnit.get(tolerance[i].getTimeUnit().toString());

			String id = tolerance[i].getParameterId().trim();			
			Parameter p = Parameter.createForUnitTest(id);
			
			id = tolerance[i].getLocationId();
			if (id == null)
			{
				String setId = tolerance[i].getLocationSetId();
				if (setId == null)
					throw new IOException("No locationId or locationSetId definede for tollerance map.");

				LocationSet locationSet = super.getRegionConfig().getLocationSets().get(setId);
				if ( locationSet == null)
					throw new IOException("LocationSetId does not exist: " + setId);

				Location l;
				CompoundKey<Parameter, Location> pl;
				for(int j=0,m=locationSet.size(); j< m; j++)
				{
					l = locationSet.get(j);
					pl = new CompoundKey<Parameter, Location>(p, l);
					map.put(pl, new Long(timeUnit.getMillis() * multiplier));
				}				
			}
			else
			{
				Location l = new Location(id);
				CompoundKey<Parameter, Location> pl = new CompoundKey<Parameter, Location>(p, l);

				map.put(pl, new Long(timeUnit.getMillis() * multiplier));
			}
		}
		
		return map;
	}
	
	/**
	 * Reads the schema directly from inside the jar through a jar URL, so nothing is extracted to
	 * disk.
	 */
	private Validator getValidator() throws SAXException
	{
		Source source = new StreamSource("jar:" + schemasZip.toURI()+ "!/"+schemaFileName);
		Schema schema = XmlUtils.newSchema( source );
		return schema.newValidator();
	}
	
	/**
	 * Returns true when validation is off or no validator was loaded. A zip passes only if every
	 * non-empty entry validates, and any error fails the whole file. The validator is reset before
	 * each document, so state from the previous one is cleared.
	 */
	private boolean validate(File file)
	{
		if (!validate)
			return true;
		if (validator == null)
			return true;
		
		if( log.isDebugEnabled() )
			log.debug("Validating file: " + file.getAbsolutePath());
		
		String fileExt = FileUtils.getFileExt(file);
		// loop over the zipfile.
		if("zip".equalsIgnoreCase(fileExt))
		{
			ZipInputStream sourceZipStream = null;
			ZipEntry entry;
			try
			{
				sourceZipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file), 1000000));
				try
				{
					while ((entry = sourceZipStream.getNextEntry()) != null)
					{
						if(entry.isDirectory()) continue;
						if( log.isDebugEnabled() )
							log.debug("Validating file: " + file.getAbsolutePath()+'/'+entry.getName());
						// Same rule as in writeFileToDataStore: entries of zero size are not
						// validated. The cap only limits the buffer size.
						final int bufSize = entry.getSize() < 0 ? 100000 : (int) Math.min(entry.getSize(), 100000);
						if (bufSize > 0)
						{
							final BufferedInputStream inputStream = new BufferedInputStream(sourceZipStream, bufSize)
							{
								public void close()
								{}
							};
							Source source = new StreamSource(inputStream);
							validator.reset();
							validator.validate(source);
						}
						
						sourceZipStream.closeEntry();
						if( log.isDebugEnabled() )
							log.debug("Finished validating file: " + file.getAbsolutePath()+'/'+entry.getName());
					}
					// Reached only after every entry validated; the finally block still closes the
					// zip stream.
					return true;
				}
				finally
				{
					sourceZipStream.close();
				}
			}
			catch (Exception e)
			{
				log.warn("EAImport.Warn: EaImport.Warning: Validation against XML Schema: " + schemaFileName + " failed due to: " + ExceptionUtils.getMessage(e), e);
				return false;
			}
		}
		// single file
		try
		{
			Source source = new StreamSource(new BufferedInputStream(new FileInputStream(file)));

			validator.reset();
			validator.validate(source);	
			if( log.isDebugEnabled() )
				log.debug("Finished validating file: " + file.getAbsolutePath());
			return true;
		}
		catch (Exception e)
		{
			log.warn("EAImport.Warn: EaImport.Warning: Validation against XML Schema: " + schemaFileName + " failed due to: " + ExceptionUtils.getMessage(e), e);
			return false;
		}
	}
}
