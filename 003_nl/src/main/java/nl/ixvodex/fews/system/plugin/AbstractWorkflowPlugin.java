package nl.ixvodex.fews.system.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.transformation.TransformationController;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Base for workflow plugins: init stores the run context and resolves the module config file, and
 * subclasses do the work in run.
 */
@Deprecated
public abstract class AbstractWorkflowPlugin implements WorkflowPlugin
{
	private final Logger log;

	private String version = "1.1";

	private TaskRunDescriptor taskRunDescriptor;

	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;

	private DataStore dataStore = null;

	private Ensemble ensemble = null;

	private ConfigFile configFile = null;

	/**
	 * Constructor
	 */
	public AbstractWorkflowPlugin()
	{
		log = Logger.getLogger(this.getClass());
	}

	/**
	 * @return TaskRunDescriptor
	 */
	public TaskRunDescriptor getTaskRunDescriptor()
	{
		return taskRunDescriptor;
	}

	/**
	 * @return Ensemble
	 */
	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	/**
	 * @return ModuleInstanceDescriptor
	 */
	public ModuleInstanceDescriptor getModuleInstanceDescriptor()
	{
		return moduleInstanceDescriptor;
	}

	/**
	 * @return RegionConfig
	 */
	public RegionConfig getRegionConfig()
	{
		// Requires a task run descriptor to be set, through init or its setter, before the first
		// call.
		return taskRunDescriptor.getRunTime().getRegionConfig();
	}

	/**
	 * @return ConfigFile
	 */
	public ConfigFile getConfigFile()
	{
		return configFile;
	}

	/**
	 * @return String the versioon of the plugin
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * @return DataStore
	 */
	public DataStore getDataStore()
	{
		return dataStore;
	}

	/**
	 * Set the TaskRunDescriptor
	 * 
	 * @param taskRunDescriptor
	 */
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
	{
		// Null is rejected so later getters never hand out a null descriptor.
		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("taskRunDescriptor == null");
		this.taskRunDescriptor = taskRunDescriptor;
	}

	/**
	 * Set the Ensemble
	 * 
	 * @param ensemble
	 */
	public void setEnsemble(Ensemble ensemble)
	{
		if (ensemble == null)
			throw new IllegalArgumentException("ensemble == null");
		this.ensemble = ensemble;
	}

	/**
	 * Set the dataStore
	 * 
	 * @param dataStore
	 */
	public void setDataStore(DataStore dataStore)
	{
		// Unlike the other setters this one signals null with a NullPointerException.
		if (dataStore == null)
			throw new NullPointerException("datastore == null");
		this.dataStore = dataStore;
	}

	/**
	 * Implement this method to implement your own algoritme for using the inputValues to calculate the output
	 * variables.
	 * 
	 * @param dataStore
	 * @param taskRunDescriptor
	 * @param moduleInstanceDescriptor
	 * @param ensemble
	 * 
	 * 
	 * @throws Exception
	 */
	@Override
	public abstract void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
		ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws Exception;

	/**
	 * All four arguments must be non-null; fields are assigned only after every check passed, so a
	 * rejected call leaves earlier state untouched.
	 */
	public void init(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
		ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws WorkflowPluginException,
		DataStoreException
	{
		if (dataStore == null)
			throw new NullPointerException("datastore is null");
		if (taskRunDescriptor == null)
			throw new NullPointerException("taskRunDescriptor is null");
		if (moduleInstanceDescriptor == null)
			throw new NullPointerException("moduleInstanceDescriptor is null");
		if (ensemble == null)
			throw new NullPointerException("ensembleMember is null");
		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.ensemble = ensemble;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		// This must stay after the field assignments, because for TaskRunDescriptor.NONE the
		// lookup reads the dataStore field, not the argument.
		this.configFile = getConfigFile(taskRunDescriptor, moduleInstanceDescriptor);
	}

	/**
	 * @throws WorkflowPluginException
	 */
	protected ConfigFile getConfigFile(TaskRunDescriptor taskRunDescriptor,
		ModuleInstanceDescriptor moduleInstanceDescriptor) throws WorkflowPluginException
	{
		// for a workflow plugin that is not part of a Taskrun at all.
		if (taskRunDescriptor == TaskRunDescriptor.NONE)
		{
			// A plugin outside any task run and without a module instance has no config file, so
			// null is returned and init still succeeds.
			if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) return null;
			// Outside a task run the module's default config file from the data store
			// configuration is used; it may be null without an exception.
			return dataStore.getConfig().getModuleConfigFiles().getDefaults().get(moduleInstanceDescriptor);
		}

		// Inside a task run only the config files active for that run count, and a missing one is
		// an error rather than a null result.
		final ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles = taskRunDescriptor.getRunTime()
			.getActiveConfigFiles().getActiveModuleConfigFiles();
		final ConfigFile configFile = activeModuleConfigFiles.get(moduleInstanceDescriptor);

		if (configFile == null)
			throw new WorkflowPluginException("no configfile found for " + moduleInstanceDescriptor.getId());
		return configFile;
	}

	/**
	 * Reads time series without datum conversion; the first argument is ignored.
	 * 
	 * @param timeSeriesSet
	 * @param timeSeriesView
	 * @return TimeSeriesArrays
	 * @throws DataStoreException
	 */
	protected TimeSeriesArrays readTimeSeriesArrays(Object source, TimeSeriesSet timeSeriesSet,
		TimeSeriesView timeSeriesView) throws DataStoreException
	{
		return readTimeSeriesArrays(timeSeriesSet, timeSeriesView, false);
	}

	/**
	 * Reads time series from the timeSeriesView and converts them with the datum if needed.
	 * 
	 * @param timeSeriesSet
	 * @param timeSeriesView
	 * @param convertDatum
	 * @return TimeSeriesArrays
	 * @throws DataStoreException
	 */
	protected TimeSeriesArrays readTimeSeriesArrays(TimeSeriesSet timeSeriesSet, TimeSeriesView timeSeriesView,
		boolean convertDatum) throws DataStoreException

	{
		// Guarded so the message string is only built when debug logging is on.
		if (log.isDebugEnabled())
		{
			log.debug("reading" + timeSeriesSet);
		}
		TimeSeriesArrays timeSeriesArrays;
		try
		{
			timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
		}
		catch (InterruptedException e)
		{
			throw new DataStoreException(e);
		}
		if (convertDatum)
		{
			Parameter parameter = timeSeriesSet.getParameter();
			int numSeries = timeSeriesArrays.size();
			for (int iSeries = 0; iSeries < numSeries; iSeries++)
			{
				// z datum
				if (parameter.getGroup().hasDatum()
					&& timeSeriesArrays.get(iSeries).getHeader() instanceof FewsTimeSeriesHeader)
				{
					FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeriesArrays.get(iSeries)
						.getHeader();
					TimeSeriesArray tsa = timeSeriesArrays.get(iSeries);
					// in Fews header height is double, lets face it, make care about it.
					float height = (float)fewsTimeSeriesHeader.getLocation().getGeoPoint().getZ();
					TimeSeriesUtils.put(tsa, TwoArgFloatMathFunctions.ADD, tsa, height);
				}
			}
		}
		return timeSeriesArrays;
	}

	/**
	 * Finds the output time series from the configuration with the correct time series set and write it to the timeSeriesView
	 * 
	 * @param timeSeriesSet
	 * @param convertDatum
	 * @param regionConfig
	 * @param seriesOutputArrays
	 * @param timeSeriesView
	 * @throws ValidationException
	 * @throws DataStoreException
	 */
	protected void writeOutputTimeSeries(TimeSeriesSet timeSeriesSet, boolean convertDatum, RegionConfig regionConfig,
		HashMap seriesOutputArrays, TimeSeriesView timeSeriesView) throws ValidationException, DataStoreException
	{
		// write time series
		for (Iterator iter = seriesOutputArrays.values().iterator(); iter.hasNext();)
		{
			TimeSeriesArrays timeSeriesOutputArrays = (TimeSeriesArrays)iter.next();
			// Only the first array's header decides whether an entry matches the requested set.
			TimeSeriesArray timeSeriesArray = timeSeriesOutputArrays.get(0);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
			if (!timeSeriesSet.equals(header.getTimeSeriesSet())) continue;

			// Check for valid output arrays;
			if (log.isDebugEnabled())
			{
				log.debug("writing " + timeSeriesSet);
			}
			isvalidTimeSeriesArrays(timeSeriesOutputArrays, timeSeriesSet);
			writeTimeSeriesArrays(timeSeriesView, timeSeriesOutputArrays, convertDatum);
			// Only the first matching entry in the map's iteration order is written.
			break;
		}
	}

	/**
	 * Finds the output time series from the configuration with the correct variableType and write it to the
	 * timeSeriesView
	 * 
	 * @param variableComplexType
	 */
	protected void writeOutputTimeSeries(VariableComplexType variableComplexType, RegionConfig regionConfig,
		HashMap seriesOutputArrays, TimeSeriesView timeSeriesView) throws ValidationException, DataStoreException
	{
		if (variableComplexType.getTimeSeriesSet() != null)
		{
			TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(),
				regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeStepTimeZone());
			boolean convertDatum = false;

			// Without an explicit convertDatum setting the output is written without datum
			// conversion.
			if (variableComplexType.hasConvertDatum())
			{
				convertDatum = variableComplexType.getConvertDatum();
			}

			writeOutputTimeSeries(timeSeriesSet, convertDatum, regionConfig, seriesOutputArrays, timeSeriesView);
		}
		else
		{
			// Without a time series set nothing is written for this variable; only an error is
			// logged.
			log.error("can not find time series set to write in the variable " + variableComplexType.getVariableId());
		}
	}

	/**
	 * <p>
	 * Writes time series to the timeSeriesView without datum conversion.
	 * </p>
	 * 
	 * @param timeSeriesView
	 * 
	 * @param timeSeriesArrays
	 * @throws DataStoreException
	 */
	protected void writeTimeSeriesArrays(TimeSeriesView timeSeriesView, TimeSeriesArrays timeSeriesArrays)
		throws DataStoreException
	{
		writeTimeSeriesArrays(timeSeriesView, timeSeriesArrays, false);
	}

	/**
	 * <p>
	 * Writes time series to the timeSeriesView.
	 * </p>
	 * convert back to no datum for later storage, when needed.
	 * 
	 * @param timeSeriesArrays
	 * @param convertDatum
	 * @throws DataStoreException
	 */
	protected void writeTimeSeriesArrays(TimeSeriesView timeSeriesView, TimeSeriesArrays timeSeriesArrays,
		boolean convertDatum) throws DataStoreException
	{
		if (convertDatum)
		{
			int numSeries = timeSeriesArrays.size();
			for (int iSeries = 0; iSeries < numSeries; iSeries++)
			{
				// z datum
				if (timeSeriesArrays.get(iSeries).getHeader() instanceof FewsTimeSeriesHeader)
				{
					FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeriesArrays.get(iSeries)
						.getHeader();
					if (fewsTimeSeriesHeader.getParameter().getGroup().hasDatum())
					{
						float height = (float)fewsTimeSeriesHeader.getLocation().getGeoPoint().getZ();
						TimeSeriesArray tsa = timeSeriesArrays.get(iSeries);
						// This reverses the read conversion, e.g. 4.7 at z 3.5 is stored as 1.2.
						// The datum check here uses each header's parameter, while the read uses
						// the set's parameter.
						TimeSeriesUtils.put(tsa, TwoArgFloatMathFunctions.SUBTRACT, tsa, height);
					}
				}
			}
		}

		try
		{
			timeSeriesView.write(timeSeriesArrays);
		}
		catch (InterruptedException e)
		{
			throw new DataStoreException(e);
		}
	}

	/**
	 * Find all the input time series for the plugin
	 * 
	 * @param timeSeriesView
	 * @param variableComplexTypes
	 * @param regionConfig
	 * @param seriesInputArrays
	 * @param inputParametersList
	 * @param inputLocationsList
	 * @param period
	 * @param considerTimeSeriesType
	 * @return false when a variable without input is found, true otherwise
	 * @throws ValidationException
	 * @throws DataStoreException
	 * @throws WorkflowPluginException
	 */
	protected boolean getInputVariables(TimeSeriesView timeSeriesView, VariableComplexType[] variableComplexTypes,
		RegionConfig regionConfig, HashMap seriesInputArrays, ArrayList inputParametersList,
		ArrayList inputLocationsList, Period period, boolean considerTimeSeriesType) throws ValidationException,
		DataStoreException, WorkflowPluginException
	{
		// Reset on every call, so isEnsemble() reflects only the most recent input lookup.
		isEnsemble = false;
		for (int iVariable = 0; iVariable < variableComplexTypes.length; iVariable++)
		{
			VariableComplexType variableComplexType = variableComplexTypes[iVariable];
			if (variableComplexType.getTimeSeriesSet() != null)
			{
				// inputs are timeseries
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(),
					regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeStepTimeZone());

				// When no period is passed, the first time series variable fixes it from its
				// relative view period at time0. Later variables reuse that same period.
				if (period == null)
				{
					period = timeSeriesSet.getRelativeViewPeriod().getPeriod(getTaskRunDescriptor().getTime0());
				}

				String ensembleId = timeSeriesSet.getEnsembleId();
				if (ensembleId != null)
				{
					isEnsemble = true;
				}

				TimeSeriesArrays timeSeriesArrays;

				if (timeSeriesSet.getTimeSeriesType().isForecast() && considerTimeSeriesType)
				{
					// The forecast search period applies only to this read and is cleared
					// afterwards so later reads on the view are not restricted.
					timeSeriesView.setForecastSearchPeriod(period);
					try
					{
						timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
					}
					catch (InterruptedException e)
					{
						throw new DataStoreException(e);
					}
					timeSeriesView.setForecastSearchPeriod(null);
					if (timeSeriesArrays.isEmpty())
					{
						// An empty forecast only logs a warning; the empty arrays are still stored
						// and processing goes on.
						log.warn(" no forecast data available for " + timeSeriesSet + " , cannot proceed further");
					}
					if (log.isDebugEnabled())
					{
						log.debug("selected" + " " + timeSeriesArrays.size() + " forecast " + "TimeSeries" + " "
							+ "in period" + " " + period);
						int n = timeSeriesArrays.size();
						for (int i = 0; i < n; i++)
						{
							FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();
							if (!log.isDebugEnabled())
							{
								continue;
							}
							log.debug("Location  <" + header.getLocation() + ">  Selected Forecast <" + i + ">  "
								+ new Date(header.getForecastTime()));
						}
					}
				}
				else
				{
					boolean convertDatum = false;
					if (variableComplexType.hasConvertDatum())
					{
						convertDatum = variableComplexType.getConvertDatum();
					}
					// Datum conversion applies only to non-forecast reads or when time series
					// types are not considered.
					timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, convertDatum);
				}

				if (log.isDebugEnabled())
				{
					log.debug("following TimeSeries arrays are selected " + timeSeriesArrays.toString());
				}

				final String variableId = getVariableId(timeSeriesSet, variableComplexType);
				// Variables that resolve to the same id replace each other in the map, while the
				// lists get one entry per variable.
				seriesInputArrays.put(variableId, timeSeriesArrays);

				isvalidTimeSeriesArrays(timeSeriesArrays, timeSeriesSet);
				inputParametersList.add(variableId);
				inputLocationsList.add(timeSeriesSet.getLocations());
			}
			else if (variableComplexType.getVariableComplexTypeSequence() != null)
			{
				// inputs are numeric data sources
				String variableId = "";
				// Numeric sources without a variable id all share one key and so overwrite each
				// other in the map.
				if (variableComplexType.getVariableId() != null)
				{
					variableId = variableComplexType.getVariableId();
				}

				TimeSeriesArrays timeSeriesArrays = WorkflowPluginUtils.readVariableData(getTaskRunDescriptor()
					.getTime0(), variableComplexType, period, regionConfig.getTimeSteps());
				seriesInputArrays.put(variableId, timeSeriesArrays);
				inputParametersList.add(variableId);
				// For numeric sources the location list gets the variable id, as there are no
				// locations.
				inputLocationsList.add(variableId);
			}
			else if (variableComplexType.getVariableComplexTypeSequence2() != null)
			{
				// inputs are null
				return false;
			}
		}
		return true;
	}

	/**
	 * Find all the output time series for the plugin
	 * 
	 * @param timeSeriesView
	 * @param variableComplexTypes
	 * @param regionConfig
	 * @param seriesOutputArrays
	 * @param outputParametersList
	 * @param outputLocationsList
	 * @return the view period of the last output time series
	 * @throws DataStoreException
	 * @throws ValidationException
	 * @throws WorkflowPluginException
	 */
	protected Period getOutputVariables(TimeSeriesView timeSeriesView, VariableComplexType[] variableComplexTypes,
		RegionConfig regionConfig, HashMap seriesOutputArrays, ArrayList outputParametersList, ArrayList outputLocationsList)
		throws DataStoreException, ValidationException, WorkflowPluginException
	{
		Period viewPeriod = null;
		for (int iVariable = 0; iVariable < variableComplexTypes.length; iVariable++)
		{
			VariableComplexType variableComplexType = variableComplexTypes[iVariable];

			if (variableComplexType.getTimeSeriesSet() != null)
			{
				// outputs are timeseries
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(),
					regionConfig, taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeStepTimeZone());

				TimeSeriesArrays timeSeriesOutputArrays = null;
				// A TransformationController does not read irregular forecast outputs; every other
				// combination is read. The else branch is the exact complement, so one of the two
				// always runs.
				if (!(this instanceof TransformationController && timeSeriesSet.getTimeSeriesType().isForecast() && !timeSeriesSet
					.getTimeStep().isRegular()))
				{
					boolean convertDatum = false;

					if (variableComplexType.hasConvertDatum())
					{
						convertDatum = variableComplexType.getConvertDatum();
					}

					timeSeriesOutputArrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, convertDatum);
				}
				else if (this instanceof TransformationController && timeSeriesSet.getTimeSeriesType().isForecast()
					&& !timeSeriesSet.getTimeStep().isRegular())
				{
					// non regular forecasts are not read, an empty array is created instead
					try
					{
						timeSeriesOutputArrays = timeSeriesView.createEmptyTimeSeriesArrays(timeSeriesSet);
					}
					catch (InterruptedException e)
					{
						throw new DataStoreException(e);
					}
				}
				final String variableId = getVariableId(timeSeriesSet, variableComplexType);
				seriesOutputArrays.put(variableId, timeSeriesOutputArrays);
				outputParametersList.add(variableId);
				outputLocationsList.add(timeSeriesSet.getLocations());

				assert (timeSeriesOutputArrays.size() != 0);
				// Each time series variable overwrites this, so the returned period is that of the
				// last one. An empty result (NEVER) falls back to the set's relative view period
				// at time0.
				viewPeriod = timeSeriesOutputArrays.getPeriod();
				if (viewPeriod == Period.NEVER)
				{
					viewPeriod = timeSeriesSet.getRelativeViewPeriod().getPeriod(getTaskRunDescriptor().getTime0());
				}
			}
			else
			{
				// outputs are numeric data sources
				log.error("output data should only be given in terms of Time Series Set");
			}
		}
		return viewPeriod;
	}

	private String getVariableId(TimeSeriesSet timeSeriesSet, VariableComplexType variableComplexType)
	{
		// Default key when the configuration names neither an id nor a specific type: the set's
		// text plus its hash code.
		String variableId = timeSeriesSet + " " + timeSeriesSet.hashCode();

		if (variableComplexType.getVariableId() != null)
		{
			variableId = variableComplexType.getVariableId();
		}

		// A variable type other than "any" (case-insensitive) takes precedence over the variable
		// id, e.g. id "Q" with type "any" gives "Q".
		if (variableComplexType.getVariableType() != null)
		{
			final String variableType = variableComplexType.getVariableType().toString();
			if (!variableType.equalsIgnoreCase(ANYTYPE))
			{
				variableId = variableType;
			}
		}
		return variableId;
	}

	/**
	 * Checks the time series arrays; the first argument is ignored.
	 * 
	 * @param timeSeriesArrays
	 * @param timeSeriesSet
	 */
	protected void isvalidTimeSeriesArrays(Object source, TimeSeriesArrays timeSeriesArrays,
		TimeSeriesSet timeSeriesSet)
	{
		isvalidTimeSeriesArrays(timeSeriesArrays, timeSeriesSet);
	}

	/**
	 * Check if the TimeSeriesArray has data in it.
	 * 
	 * @param timeSeriesArrays
	 * @param timeSeriesSet
	 */
	protected void isvalidTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesSet timeSeriesSet)
	{
		// Only logs at debug level; it never throws for empty or unreliable data and does not
		// change the arrays. Each header must be a FewsTimeSeriesHeader.
		int iLength = timeSeriesArrays.size();
		for (int i = 0; i < iLength; i++)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
			TimeSeriesSet subTimeSeriesSet = header.getTimeSeriesSet().createSubSet(header.getLocation());
			// we check the data for each location separately
			if (timeSeriesArray.size() > 0)
			{
				if (timeSeriesArrays.get(i).isEveryValueUnreliable() && log.isDebugEnabled())
				{
					log.debug("Only Unrealiable or Missing Values" + " " + "in Timeseries" + " " + subTimeSeriesSet);
				}

			}
			else
			{
				// data is emnpty
				if (log.isDebugEnabled())
				{
					log.debug("Empty" + " " + "Timeseries" + " " + subTimeSeriesSet);
				}
			}
		}
	}

	/**
	 * True when any input time series set read by the last getInputVariables call had an ensemble
	 * id.
	 */
	public boolean isEnsemble()
	{
		return isEnsemble;
	}

	// set when one of the input time series sets has an ensemble id
	private boolean isEnsemble;

	/**
	 * Message levels, ordered from DEBUGMSG (0) up to DEBUGFATALMSG (4).
	 */
	protected static final int DEBUGFATALMSG = 4;

	protected static final int DEBUGERRORMSG = 3;

	protected static final int DEBUGWARNMSG = 2;

	protected static final int DEBUGINFOMSG = 1;

	protected static final int DEBUGMSG = 0;

	/**
	 * Variable type that does not override the variable id in getVariableId.
	 */
	protected static final String ANYTYPE = "any";

	private TimeSeriesArray array;

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(version + " ");
		sb.append(taskRunDescriptor + " ");
		sb.append(moduleInstanceDescriptor + " ");
		return sb.toString();
	}
}
