/*
 * Reads a workflow test-run XML file and runs its activities in file order against one data store.
 * run clears the environment's local store when there is one. It then unmarshals the file with
 * Castor and reads the general settings: the description, the "%refName%" to directory variables,
 * and an optional system time. Next it converts each activity entry into an Activity, substituting
 * those variables into paths, and finally runs the activities one after another. Two construction
 * modes exist: a bare data store with a descriptor, where the system time defaults to now, or an
 * explorer environment, where it defaults to the environment's time zero. main bootstraps a
 * standalone instance for a region and runs one config file.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.WftrActivitiesComplexType;
import nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoice;
import nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.WftrCompareActivityComplexType;
import nl.ixvodex.fews.castor.WftrComplexType;
import nl.ixvodex.fews.castor.WftrCopyActivityComplexType;
import nl.ixvodex.fews.castor.WftrDirDefinition;
import nl.ixvodex.fews.castor.WftrExportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.WftrGeneralComplexType;
import nl.ixvodex.fews.castor.WftrPurgeActivityComplexType;
import nl.ixvodex.fews.castor.WftrTimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class WorkflowTestRun
{
	private static final Logger log = Logger.getLogger(WorkflowTestRun.class);

	/**
	 * Epoch milliseconds handed to workflow and export activities; a systemTime element in the
	 * general settings overrides the constructor default.
	 */
	private long systemTime;

	private WftrComplexType config = null;

	/**
	 * Keys include the surrounding percent signs; the map stays null until a configuration has
	 * been read.
	 */
	private HashMap<String, String> directoryVariables = null;

	private String description = null;

	/**
	 * Recreated by each readConfiguration, so activities from an earlier config are not run again.
	 */
	private ArrayList<Activity> activities = null;

    private DataStore dataStore;

    private SystemActivityDescriptor systemActivityDescriptor;

	/**
	 * Null when the data-store constructor was used.
	 */
	private FewsExplorerEnvironment environment = null;


    public WorkflowTestRun(DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor)
	{
		if(dataStore == null)
		{
			throw new IllegalArgumentException("datastore == null");
		}
		if(systemActivityDescriptor == null)
		{
			throw new IllegalArgumentException("systemActivityDescriptor == null");
		}

        this.dataStore = dataStore;
        this.systemActivityDescriptor = systemActivityDescriptor;

        // some defaults
		systemTime = System.currentTimeMillis();
	}


	public WorkflowTestRun(FewsExplorerEnvironment environment)
	{
		if(environment == null)
		{
			throw new IllegalArgumentException("environment == null");
		}
		if(environment.getDataStore() == null)
		{
			throw new IllegalArgumentException("environment.datastore == null");
		}
		if(environment.getSystemActivityDescriptor() == null)
		{
			throw new IllegalArgumentException("environment.systemActivityDescriptor == null");
		}
		this.environment = environment;

		// save for later use
		this.dataStore = environment.getDataStore();
		this.systemActivityDescriptor = environment.getSystemActivityDescriptor();

		// some defaults
		systemTime = environment.getTimeZero();
	}


	/**
	 * In environment mode the descriptor is read from the environment on every call rather than
	 * from the copy saved at construction.
	 */
	private SystemActivityDescriptor getSystemActivityDescriptor()
	{
		if(environment != null)
		{
			return environment.getSystemActivityDescriptor();
		}
		else
		{
			return systemActivityDescriptor;
		}
	}

	/**
	 * starts this workflow test run
	 */
	public void run(File configFile) throws WorkflowTestRunException
	{
		if (configFile == null)
		{
			throw new IllegalArgumentException("configFile == null");
		}		
		if (log.isDebugEnabled())
		{
			log.debug("Start workflow test run with config file: " + configFile.getName());
		}
		// The store is cleared before the config is even parsed, so a config file that fails to
		// read still leaves the local store empty.
		if(environment != null)
		{
			environment.clearLocalDataStore();
		}

		// Reading must finish before any activity runs, so a config error means no activity
		// executes.
		readConfiguration(configFile);
		performActions();
	}

	private void performActions() throws WorkflowTestRunException
	{
		// Activities run sequentially, and the first exception stops all later ones.
		for (Activity activity : activities)
		{
			activity.run();
		}
	}

	private void readConfiguration(File configFile) throws WorkflowTestRunException
	{
		try
		{
			Unmarshaller unmarshaller = new Unmarshaller(WftrComplexType.class);
			FileReader reader = new FileReader(configFile);
			try
			{
				config = (WftrComplexType) unmarshaller.unmarshal(reader);
			}
			finally
			{
				// Closed in finally so the file handle is released even when unmarshalling throws.
				reader.close();
			}
			WftrGeneralComplexType generalSettings = config.getGeneral();
			// General settings are read before the activities because the activity builders use
			// directoryVariables and systemTime.
			readGeneralSettings(generalSettings);
			activities = new ArrayList<Activity>();
			// This local shadows the field; the add methods below still append to the field list.
			WftrActivitiesComplexType activities = config.getActivities();
			readActivities(activities);
		}
		catch (Exception e)
		{
			// Every failure is rewrapped with the file name, including validation errors thrown by
			// the read methods.
			throw new WorkflowTestRunException("Error occured during unmarshalling of file: " + configFile.getName(), e);
		}
	}

	private void readActivities(WftrActivitiesComplexType activities) throws WorkflowTestRunException
	{
		WftrActivitiesComplexTypeChoice[] choices = activities.getWftrActivitiesComplexTypeChoice();
		for (WftrActivitiesComplexTypeChoice choice : choices)
		{
			// Item fields are tested in a fixed order and only the first non-null one is used; an
			// item with none of these set is skipped silently.
			WftrActivitiesComplexTypeChoiceItem item = choice.getWftrActivitiesComplexTypeChoiceItem();
			if (item.getWorkflowActivity() != null)
			{
				addWorkflowActivity(item.getWorkflowActivity());
			}
			else if (item.getPurgeActivity() != null)
			{
				addPurgeActivity(item.getPurgeActivity());
			}
			else if (item.getCopyActivity() != null)
			{
				addCopyActivity(item.getCopyActivity());
			}
			else if (item.getCompareActivity() != null)
			{
				addCompareActivity(item.getCompareActivity());
			}
			else if (item.getExportTimeSeriesActivity() != null)
			{
				addExportActivity(item.getExportTimeSeriesActivity());
			}
		}
	}

	private void addExportActivity(WftrExportTimeSeriesActivityComplexType exportTimeSeriesActivity) throws WorkflowTestRunException
	{
		if (exportTimeSeriesActivity.getExportFile() == null || exportTimeSeriesActivity.getExportFile().length() == 0)
		{
			throw new WorkflowTestRunException("No export file specified for export activity.");
		}
		WftrTimeSeriesSetsComplexType sets = exportTimeSeriesActivity.getTimeSeriesSets();
		if (sets == null || sets.getTimeSeriesSetCount() == 0)
		{
			throw new WorkflowTestRunException("No time series sets defined");
		}
		Enumeration e = sets.enumerateTimeSeriesSet();
		// The array is sized from the count, and the enumeration fills it in configuration order.
		TimeSeriesSet[] timeSeriesSetArray = new TimeSeriesSet[sets.getTimeSeriesSetCount()];
		RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		int i = 0;
		try
		{
			while (e.hasMoreElements())
			{
				TimeSeriesSetComplexType set = (TimeSeriesSetComplexType) e.nextElement();
				// Sets are resolved against the default region config, with GMT as the time zone.
				timeSeriesSetArray[i++] = TimeSeriesSet.createFromCastor(set, regionConfig, DateUtils.GMT);
			}
		}
		catch (ValidationException e1)
		{
			throw new WorkflowTestRunException("Cannot read export time series", e1);
		}
		String exportFile = TextUtils.replaceAll(exportTimeSeriesActivity.getExportFile(), directoryVariables);
		// The current systemTime is captured here, at configuration time, not when the export
		// runs.
		activities.add(new ExportTimeSeriesActivity(dataStore, systemTime, exportFile, getSystemActivityDescriptor(), new TimeSeriesSets(timeSeriesSetArray)));
	}

	private void addCompareActivity(WftrCompareActivityComplexType compareActivity) throws WorkflowTestRunException
	{
		if (compareActivity.getCompareFile() == null || compareActivity.getCompareFile().length() == 0)
		{
			throw new WorkflowTestRunException("No compare file specified for compare activity.");
		}
		if (compareActivity.getExportFile() == null || compareActivity.getExportFile().length() == 0)
		{
			throw new WorkflowTestRunException("No export file specified for compare activity.");
		}
		String exportFile = TextUtils.replaceAll(compareActivity.getExportFile(), directoryVariables);
		String compareFile = TextUtils.replaceAll(compareActivity.getCompareFile(), directoryVariables);
		// The two paths are given to CompareActivity as compare file first, then export file.
		activities.add(new CompareActivity(compareFile, exportFile));
	}

	private void addWorkflowActivity(WftrWorkflowActivityComplexType workflowActivity) throws WorkflowTestRunException
	{
		// the workflowId element is read into the activity's workflow group (its descriptor comes first)
		String workflowId = workflowActivity.getWftrWorkflowGroup() == null ? null : workflowActivity.getWftrWorkflowGroup().getWorkflowId();
		// A missing workflow group and an empty id are both rejected.
		if (workflowId == null || workflowId.length() == 0)
		{
			throw new WorkflowTestRunException("No workflow id specified");
		}
		activities.add(new WorkflowActivity(dataStore, workflowId, systemTime, getSystemActivityDescriptor()));
	}

	private void addPurgeActivity(WftrPurgeActivityComplexType activityConfig) throws WorkflowTestRunException
	{
		if (activityConfig.getFilter() == null || activityConfig.getFilter().length() == 0)
		{
			throw new WorkflowTestRunException("No filter specified for purge activity.");
		}
		String filter = TextUtils.replaceAll(activityConfig.getFilter(), directoryVariables);
		activities.add(new PurgeActivity(filter));
	}

	private void addCopyActivity(WftrCopyActivityComplexType activityConfig) throws WorkflowTestRunException
	{
		if (activityConfig.getSrc() == null || activityConfig.getSrc().length() == 0)
		{
			throw new WorkflowTestRunException("No source specified for copy activity.");
		}
		if (activityConfig.getDest() == null || activityConfig.getDest().length() == 0)
		{
			throw new WorkflowTestRunException("No destination specified for copy activity.");
		}
		String source = TextUtils.replaceAll(activityConfig.getSrc(), directoryVariables);
		String dest = TextUtils.replaceAll(activityConfig.getDest(), directoryVariables);
		activities.add(new CopyActivity(source, dest));
	}

	/**
	 * Replaces reference names in file name with their directory paths.
	 */
	public File createFile(String file)
	{
		// Relies on directoryVariables, so it is only meaningful after run has read a
		// configuration.
		File res = createFile(file, directoryVariables);
		return res;
	}

	private void readGeneralSettings(WftrGeneralComplexType generalSettings) throws WorkflowTestRunException
	{
		description = generalSettings.getDescription();

		// Rebuilt for each configuration, so variables from an earlier file do not carry over.
		directoryVariables = new HashMap<String, String>();
		for (Enumeration e = generalSettings.enumerateDirDefinition(); e.hasMoreElements();)
		{
			WftrDirDefinition dirDef = (WftrDirDefinition) e.nextElement();
			if (dirDef.getDir() == null || dirDef.getDir().length() == 0)
			{
				throw new WorkflowTestRunException("dir is not specified");
			}
			if (dirDef.getRefName() == null || dirDef.getRefName().length() == 0)
			{
				throw new WorkflowTestRunException("refName is not specified");
			}
			// Directories are created while the list is read, so a later invalid definition can
			// leave earlier directories already created.
			createDirWhenNotExists(new File(dirDef.getDir()));
			// For example, refName "out" with dir "/tmp/out" stores "%out%" mapped to "/tmp/out";
			// a repeated refName overwrites the earlier entry.
			directoryVariables.put("%" + dirDef.getRefName() + "%", dirDef.getDir());
		}
		if (generalSettings.getSystemTime() != null)
		{
			// Interpreted in the JVM's default time zone, unlike the GMT used for export time
			// series sets.
			systemTime = CastorUtils.getDateTime(generalSettings.getSystemTime(), TimeZone.getDefault());
		}
	}

	/**
	 * Creates a directory and all parent directories. If the directory exists, nothing will be done.
	 */
	public void createDirWhenNotExists(File dir) throws WorkflowTestRunException
	{
		// Any existing path counts as present, a regular file included, and no error is raised.
		if(dir.exists())
		{
			return;
		}
		// mkdirs returns false when creation fails, which is reported with the absolute path.
		if (!dir.mkdirs())
		{
			throw new WorkflowTestRunException("Can not create dir " + dir.getAbsolutePath());
		}
	}

	public static void main(String[] args)
	{
		Logger log = null;
		// Only two or three arguments are accepted; the bin dir is optional.
		if (args.length != 2 && args.length != 3)
		{
			System.out.println("Usage : WorkFlowTestRun <region name or dir> <test run config file> [bin dir]");
			System.exit(-1);
		}
		String regionPathOrName = args[0];
		String configFile = args[1];
		String binPath = args.length == 3 ? args[2] : null;

        DataStore dataStore = null;
		try
		{
			// The instance must be initialised first because logging is configured afterwards;
			// until then log is null and errors go to standard error.
			FewsInstance.init(regionPathOrName, binPath, false);
			// The property must be set before LoggingConfigurator.configure reads it.
			System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/system/workflowtestrun/Log4jConfig.xml");
			LoggingConfigurator.configure();
			log = Logger.getLogger(WorkflowTestRun.class);

			ExtendedDataSource dataSource = FewsInstance.createDataSource();
			FewsInstance.setLocalDatabase(dataSource);
			// The config, cold state and local cache directories are all resolved under the region
			// directory chosen by init.
			File configDir = new File(FewsInstance.getRegionDir(), "Config");
			File coldStateDir = new File(FewsInstance.getRegionDir(), "ColdStates");
			File cacheDir = new File(FewsInstance.getRegionDir(), "localDataStore");
			LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
			FewsInstance.setLocalIntIdManager(localIntIdManager);
			dataStore = new DataStore(configDir, coldStateDir, dataSource, cacheDir, localIntIdManager);
			// registered as the shell does, so the FewsInstance shutdown hook closes the store (its tables' statements and caches)
			FewsInstance.setDataStore(dataStore);
		}
		catch (Exception e)
		{
			if(log != null)
			{
				log.error("Error occured during initialization of WorkflowTestRun", e);
			}
			else
			{
				System.err.println("Error occured during initialization of WorkflowTestRun");
				e.printStackTrace();
			}
			System.exit(1);
		}

		try
		{
            // A standalone run registers its own new descriptor in the store, which the activities
            // use as their creator.
            SystemActivityDescriptor descriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
            WorkflowTestRun testRun = new WorkflowTestRun(dataStore, descriptor);
			testRun.run(new File(configFile));
		}
		catch (Exception e)
		{
			if(log != null)
			{
				log.error("Error occured during workflow test run: " + ExceptionUtils.getMessage(e), e);
			}
			else
			{
				e.printStackTrace();
			}
			System.exit(1);
		}
		// Exit code 0 is reached only when initialisation and every activity succeed.
		System.exit(0);
	}

	/**
	 * Creates a File instance from a given file name containing variables. The variables will be replaced with their corresponding values.
	 *
	 * @param fileName variable file name
	 * @param variables map containing variable-value pairs
	 * @return a File instance, or null when the file name is null or empty
	 */
	public static File createFile(String fileName, Map variables)
	{
		// Null or empty input yields null before the map is touched.
		if (fileName == null || fileName.length() == 0)
		{
			return null;
		}
		String newFileName = fileName;
		if (!variables.isEmpty())
		{
			Iterator iter = variables.keySet().iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				// Each key's occurrences are replaced in turn; for example "%out%/a.xml" with
				// "%out%" mapped to "/tmp/out" yields "/tmp/out/a.xml".
				newFileName = TextUtils.replaceAll(newFileName, key, (String) variables.get(key));
			}
		}
		return new File(newFileName);
	}
}
