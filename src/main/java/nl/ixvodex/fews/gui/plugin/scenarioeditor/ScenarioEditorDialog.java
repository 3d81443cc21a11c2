/*
 * Runs a what-if scenario editor as an explorer plugin: run reads the data store, configuration
 * and display settings, loads all scenario data sets and opens a ScenarioEditorWindow bound to a
 * ScenarioEditorModel. The window calls back into this class to create, copy, delete, save,
 * discard, persist and time-shift scenarios. The shared state is the in-memory
 * WhatIfScenarioDataSets and the descriptors; save and delete write to the data store and keep
 * those lists in step. run must complete before any other method, because it fills the fields they
 * read. Quitting asks what to do with unsaved data sets and then disposes the window.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.LocationIconsComplexType;
import nl.ixvodex.fews.castor.ScenarioWorkflowComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.ExplorerFilters;
import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.explorer.ExplorerLocations;
import nl.ixvodex.fews.gui.explorer.ExplorerParameters;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeSeriesProfileViewPanel;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class ScenarioEditorDialog extends JFrame implements FewsExplorerPlugin
{
	/**
	 * Logs plugin start and exit, failed deletions and saves, and discarded changes.
	 */
	private static final Logger log = Logger.getLogger(ScenarioEditorDialog.class);

	/**
	 * The visible editor window; it stays null until run gets past all of its configuration
	 * checks, so methods that use it assume a successful run.
	 */
	private ScenarioEditorWindow scenarioEditorWindow;
	private ScenarioEditorModel scenarioEditorModel;


	/**
	 * Handles OK in the copy dialog: it copies the scenario under the typed name, marks the copy
	 * changed and selects it in the window under the source template.
	 */
	private final class CreateScenarioActionListener implements ActionListener
	{
		private final CreateScenarioDialog dialog;
		private final ScenarioInfo info;
		/**
		 * Left null unless OK was pressed with a non-empty name; copyScenario reads it once the
		 * dialog's setVisible call returns.
		 */
		ScenarioInfo scenarioInfo = null; 

		private CreateScenarioActionListener(CreateScenarioDialog dialog, ScenarioInfo info)
		{
			this.dialog = dialog;
			this.info = info;
		}

		public void actionPerformed(ActionEvent e) 
		{
			// check if name is empty
			String name = dialog.getScenarioName();
			// An empty name shows an error and returns without disposing, so the user can correct
			// the name in the still-open dialog.
			if(name == null || name.equals("")) 
			{
				String message = MESSAGES.getString("ScenarioEditorDialog.error.emptyName");
				JOptionPane.showMessageDialog(scenarioEditorWindow, message);
				return;
			}
			String desc = dialog.getScenarioDescription();
			ScenarioUtils theScenarioUtils = new ScenarioUtils(ScenarioEditorDialog.this);
			// The typed name is passed as both of the first two arguments; the source data set
			// comes from the ScenarioInfo given to the constructor.
			WhatIfScenarioDataSet dataset = theScenarioUtils.copyScenario(name, name, desc, info.getWhatIfScenarioDataSet());
			// Marking the copy changed lets it be counted as unsaved, which drives the save button
			// and the prompt in quit.
			dataset.setChanged();
			scenarioInfo = scenarioEditorWindow.setSelectedScenario(info.getTemplateInfo(), dataset);
			dialog.dispose();
		}
	}
	/**
	 * Long.MIN_VALUE until run reads the environment's time zero.
	 */
	private long systemTime = Long.MIN_VALUE;
	/**
	 * Field initializers run in declaration order, so this also starts at Long.MIN_VALUE.
	 */
	private long displayTime = systemTime;
	private FewsEnvironment environment;
	private DataStore dataStore;
	private Config config;
	private WhatIfScenarioDataSets whatIfScenarioDataSets;
	private WhatIfScenarioDescriptors descriptors;
    private WhatIfScenarioEditorComplexType displayComplexType;
	/**
	 * Help topic identifier exposed to other classes in this package.
	 */
	protected static final int HELP_TOPIC_INT_ID = 13;

	/**
	 * Steps must run in this order: times before the chart view period, which is taken at the
	 * display time; locations before the model, which receives them; model before the check for
	 * visible scenarios.
	 */
	public void run(FewsEnvironment environment, String arguments)
	{
		if(log.isDebugEnabled()) log.debug("Initialising plugin: "+MESSAGES.getString("ScenarioEditorDialog.Title"));
		// Assigned before the null check, so a null argument is stored and then rejected.
		this.environment = environment;
		
		if(environment == null)
			throw new IllegalArgumentException("Argument 'environment' is null.");
		if(environment.getDataStore() == null)
			throw new IllegalArgumentException("datastore is null");
		if(environment.getSelection() == null)
			throw new IllegalArgumentException("selection is null");
		if(environment.getSystemActivityDescriptor() == null)
			throw new IllegalArgumentException("systemactivitydescriptor is null");
		
		// The explorer cursor is saved here so the finally block can restore it on every exit,
		// including the early returns and the wrapped exception.
		Cursor cursor = environment.getExplorerFrame().getCursor();
		try
		{
			environment.getExplorerFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// set times and systems
			systemTime = environment.getTimeZero();
			displayTime = systemTime;

			// Get the dataStore
			dataStore = environment.getDataStore();

			dateFormat = (SimpleDateFormat)environment.getDateFormat();
			
			// Get the default config
			config = dataStore.getConfig();

			// Kept for getLocationSets.
			locationSets = config.getDefaultRegionConfig().getLocationSets();

			// Read the location icons
			ConfigFileSelection<SystemConfigType> activeSystemConfigFiles = dataStore.getConfig().getSystemConfigFiles().getDefaults();
			ConfigFile locationIconsConfigFile = activeSystemConfigFiles.get(SystemConfigType.LOCATION_ICONS);
			// The unmarshalled icon settings are passed on to every map made by createNewMapCopy.
			locationIconsComlexType = locationIconsConfigFile.unmarshal(LocationIconsComplexType.class);

			// Find the display instance we need
			SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
			// The plugin argument string is the key of the display instance to open; an unknown
			// key shows a message and ends run without opening a window.
			DisplayInstanceDescriptor displayInstanceDescriptor = systemConfig.getDisplayInstanceDescriptors().get(arguments);
			if(displayInstanceDescriptor == null)
			{
				JOptionPane.showMessageDialog(environment.getExplorerFrame(), MESSAGES.getString("ScenarioEditorDialog.6"));
				return;
			}

			// find out which file to use
			configFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor); 
			// A display instance without a default configuration file is a hard failure, unlike
			// the unknown-instance case above, which only shows a message.
			if(configFile == null)
				throw new IllegalArgumentException(MESSAGES.getString("ScenarioEditorDialog.0"));

			// Read the complex type from this file
			displayComplexType = configFile.unmarshal( WhatIfScenarioEditorComplexType.class );
			if( displayComplexType == null )
			{
				throw new IllegalArgumentException( MESSAGES.getString( "ScenarioEditorDialog.1" ) );
			}
			
	        try {
	            displayOptions = new TimeSeriesDisplayOptions(dataStore);
	            // Any failure while building the display options or the view period is logged at
	            // debug level only, and run returns without a window.
	            chartViewPeriod = displayOptions.getViewPeriod().getPeriod(getDisplayTime());
	        } catch (Exception e) {
	            if(log.isDebugEnabled())log.debug("Exception occurred: "+e);
	            return;
	        }			
	        

			// Init the locations
			initExplorerLocations();
			// Descriptors are fetched first because the data sets are built from them; the same
			// descriptors are reused later to reload on discard.
			descriptors = WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);
			whatIfScenarioDataSets = WhatIfScenarioDataSets.createFromCastorNGMS(descriptors, config, getDisplayTime());
			
			// Create but don't show the window
			scenarioEditorModel = new ScenarioEditorModel(dataStore, displayComplexType, whatIfScenarioDataSets, locations);
			scenarioEditorWindow = new ScenarioEditorWindow(this);

			// Center the window but don't set it visible yet
			scenarioEditorWindow.setLocationRelativeTo(environment.getExplorerFrame());

			// Init the model
			scenarioEditorWindow.setModel(scenarioEditorModel);

			// The model is set before this check because the visible scenario count depends on it;
			// with no visible scenarios a message is shown and the window is never made visible.
			if (scenarioEditorWindow.getVisibleScenarios() == 0)
			{
			    JOptionPane.showMessageDialog(this, MESSAGES.getString("ScenarioEditorDialog.error.NoScenariosFound"));
			    return;
			}
			
			// Show the window
			scenarioEditorWindow.setVisible(true);

			log.info("Scenario Editor started successfully");
			
		}
		catch( DataStoreException e )
		{
			// Data store failures escape as unchecked exceptions after the cursor is restored.
			throw new RuntimeException(e);
		}
		finally
		{
			environment.getExplorerFrame().setCursor(cursor);
		}
		if(log.isDebugEnabled())log.debug("Plugin initialised");
	}

	/**
	 * Appends one ExplorerLocation per location of the default region, in data store order; called
	 * once from run before the model is built.
	 */
	private void initExplorerLocations()
	{
		// Create the local ExplorerLocation array
		// First we add al the locations in the dataStore
		RegionConfig defaultRegionConfig = dataStore.getConfig().getDefaultRegionConfig();
		Locations theDataStoreLocations = defaultRegionConfig.getLocations();
		int n = theDataStoreLocations.size();

		for(int i = 0; i < n; i++)
		{
			Location loc = theDataStoreLocations.get(i);
			ExplorerLocation explLocation = new ExplorerLocation(loc);
			locations.add(explLocation);
		}
	}

	/**
	 * Disposes only the editor window, not this frame, and flips the flag that isAlive reports;
	 * safe to call before run has created the window.
	 */
	@Override
	public void dispose()
	{
		if(scenarioEditorWindow !=null)scenarioEditorWindow.dispose();
		alive = false;
	}

	public boolean isAlive()
	{
		return alive;
	}
	
	/**
	 * Builds the chart for the period computed in run, marking both time zero and system time at
	 * the environment's time zero and putting the cursor at the display time. It starts with an
	 * empty series collection, so callers must add series later.
	 */
	public void initializeGraph()
	{
		timeSeriesChartBean = new TimeSeriesChartBean(chartViewPeriod, dateFormat, MESSAGES.getString("Global.LocalDatum"), getGlobalDatumName());
		timeSeriesChartBean.putTimeMarker("timeZero", environment.getTimeZero());
		timeSeriesChartBean.putTimeMarker("systemTime", environment.getTimeZero());
		timeSeriesChartBean.putTimeMarker("displayTime", getDisplayTime());
		timeSeriesChartBean.setUnzoomedPeriod(chartViewPeriod);
		timeSeriesChartBean.setDatumLocal(true);
		timeSeriesChartBean.setMaxLowerThresholdsIncluded(1);
		timeSeriesChartBean.setMaxUpperThresholdsIncluded(1);
		timeSeriesChartBean.setVerticalLegend(true);
		timeSeriesChartBean.setTitle("");
		timeSeriesChartBean.setIncludeUnreliableValuesInAutoRange(false);
		timeSeriesChartBean.setCursorTime(getDisplayTime());
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class,0);
		timeSeriesChartBean.init(timeSeriesArrays);
	}
	
	/**
	 * Falls back to the localized ordnance datum name when the environment's global datum is an
	 * empty string.
	 */
	public String getGlobalDatumName()
	{
		String datumName = environment.getGlobalDatum();
		if (datumName.length() < 1)
			datumName = MESSAGES.getString("Global.OrdnanceDatum");
		return datumName;
	}


	/**
	 * Reads configFile and the icon settings, so it must only be called after run has set them.
	 */
	public ScenarioEditorMap createNewMapCopy()
	{
		// The scenario editor map copies the environment's map bean and sets itself up when made.
		return new ScenarioEditorMap(environment, displayComplexType, configFile, locationIconsComlexType);
	}

	/**
	 * Throws ClassCastException if the environment given to run is not a FewsExplorerEnvironment.
	 */
	public FewsExplorerEnvironment getEnvironment()
	{
		return (FewsExplorerEnvironment)environment;
	}

	public Config getConfig()
	{
		return config;
	}
	
	public RegionConfig getRegionConfig(){
		return config.getDefaultRegionConfig();
	}

	public DataStore getDataStore()
	{
		return dataStore;
	}

	public WhatIfScenarioDataSets getWhatIfScenarioDataSets()
	{
		return whatIfScenarioDataSets;
	}

	/**
	 * Only discardAllChanges replaces the sets, after reloading them from the descriptors.
	 */
	private void setWhatIfScenarioDataSets(WhatIfScenarioDataSets theNewSets)
	{
	    whatIfScenarioDataSets = theNewSets;
	}

	public WhatIfScenarioDescriptors getDescriptors()
	{
		return descriptors;
	}


	public ExplorerLocations getLocations()
	{
		return locations;
	}

	public ExplorerParameters getParameters()
	{
		return parameters;
	}

	public ExplorerFilters getFilters()
	{
		return filters;
	}

	public LocationSets getLocationSets()
	{
		return locationSets;
	}
	
	/**
	 * Returns null for a null set or one without locations. Otherwise it narrows the set to its
	 * first location and reads a header from a view at the display time. The view period is the
	 * set's relative view period unless that is NEVER, in which case the relative forecast period
	 * is used.
	 */
	public FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesSet timeSeriesSet)
	{
        if (timeSeriesSet == null)
            return null;
		Locations locations = timeSeriesSet.getLocations();
		if(locations.size() == 0)
			return null;
		
		// use the first location
		Location location = locations.get(0);
		timeSeriesSet = timeSeriesSet.createSubSet(location);

		// get relative period
		RelativePeriod relativePeriod = null;
		
		if (timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER)
		{
			relativePeriod = timeSeriesSet.getRelativeViewPeriod();
		}
		else 
		{
			relativePeriod = timeSeriesSet.getRelativeForecastPeriod();
		}
		try
		{
			// A new view is created for every call, so headers reflect the current display time.
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), displayTime);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(displayTime));
			FewsTimeSeriesHeader fewsTimeSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet, location);
			return fewsTimeSeriesHeader;
		}
		catch( DataStoreException e )
		{
			throw new RuntimeException(e);
		}
	}

	private String sessionId = "";
	private int nextSeqNo = 0;

	/**
	 * Produces ids of the form sessionTaskRunId_NNNNNNN. When the session changes, the counter is
	 * rebuilt from the highest numeric suffix among existing ids with that session prefix.
	 * Example: existing S_0000003 and S_0000010 give 10, incremented to 11, returned as S_0000011,
	 * after which the counter holds 12.
	 */
	public String getNewScenarioId()
	{
		WhatIfScenarioDataSets theSets = getWhatIfScenarioDataSets();
		//  check if session hash has changed
		String currentSessionId = environment.getSessionManager().getSession().getSessionTaskRunId();
		// The scan runs only when the session id differs from the cached one; within a session the
		// counter just advances, so ids made elsewhere in the meantime are not seen.
		if(!currentSessionId.equals(sessionId) )
		{
			// session has changed, so new loop through all sets to guess current nextSeqNo
			sessionId = currentSessionId;
			nextSeqNo = 0;
			for (int i = 0; i < theSets.size(); i++)
			{
				WhatIfScenarioDataSet theSet = theSets.getWhatIfScenarioDataSet(i);
				if (theSet.getId().startsWith(sessionId + "_"))
				{
					String theCount =  theSet.getId().substring((sessionId + "_").length());
					try
					{
						int count = Integer.parseInt(theCount);
						if (count > nextSeqNo)
						{
							nextSeqNo = count;  // there may be a hole in the sequence, but we'll not chase it
						}
					} catch (NumberFormatException nfe){}
				}
			}
			// One past the highest suffix found, or 1 when none match.
			nextSeqNo++;
		}
		// we have a sessionId and the nextSeqNo to use
		String theSeqString = new Integer(nextSeqNo).toString();
		// pad it with '0'
		int len = theSeqString.length();
		// Numbers shorter than seven digits get leading zeros, so 42 becomes 0000042; longer
		// numbers are used as is.
		int strlen = 7; // padded width
		if (len < strlen)
		{
			char[] buf = new char[strlen];
			for(int i=0; i<strlen-len; i++)
			{
				buf[i] = '0';
			}
			// The digits fill the right end of the buffer, after the zeros written by the loop
			// above.
			theSeqString.getChars(0,len, buf, strlen-len);
			theSeqString = new String(buf);
		}
		// The session id is read again from the session manager here rather than taken from the
		// cached field.
		String uniqueId = environment.getSessionManager().getSession().getSessionTaskRunId()  + "_" + theSeqString;
		// Advances past the number just handed out, so two calls in the same session never return
		// the same id.
		nextSeqNo += 1;
		return uniqueId;
	}

	/**
	 * Opens the name dialog for a new scenario under the given template; the listener builds,
	 * marks changed and selects the data set, then refreshes the save button before closing the
	 * dialog.
	 */
	public void createScenario(final TemplateInfo info)
	{
		final CreateScenarioDialog createScenarioDialog = new CreateScenarioDialog(getView());
		final ScenarioEditorWindow scenarioEditorWindow = getView();
		createScenarioDialog.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				// check if name is empty
				String name = createScenarioDialog.getScenarioName();
				if(name == null || name.equals("")) 
				{
					String message = MESSAGES.getString("ScenarioEditorDialog.error.emptyName");
					JOptionPane.showMessageDialog(scenarioEditorWindow, message);
					return;
				}
				String desc = createScenarioDialog.getScenarioDescription();
				ScenarioUtils theScenarioUtils = new ScenarioUtils(ScenarioEditorDialog.this);
				String workflowId;
				// Only workflow-specific templates bind the new scenario to a workflow; every
				// other template passes a null workflow id.
				if (info instanceof WorkflowSpecificScenarioTemplateInfo)
				{
					workflowId = ((WorkflowSpecificScenarioTemplateInfo)info).getScenarioWorkflow().getWorkflowId();
				}
				else
				{
					workflowId = null;
				}
				WhatIfScenarioDataSet dataset = theScenarioUtils.createScenario(name, desc, workflowId);
				dataset.setChanged();
				scenarioEditorWindow.setSelectedScenario(info, dataset);
				// Refreshes the window's status and the save button, since a new changed data set
				// now exists.
				handleWhatIfScenarioDataSetsStatusChange();
				createScenarioDialog.dispose();
			}
		});
		createScenarioDialog.setVisible(true);
	}

	/**
	 * Returns the listener's result as it stands when setVisible returns; it is null when the
	 * dialog was cancelled or OK never got past the empty-name check.
	 */
	public ScenarioInfo copyScenario(ScenarioInfo info)
	{
		CreateScenarioDialog createScenarioDialog = new CreateScenarioDialog(getView());
		CreateScenarioActionListener createScenarioActionListener = new CreateScenarioActionListener(createScenarioDialog, info);
		createScenarioDialog.addActionListener(createScenarioActionListener);
		createScenarioDialog.setVisible(true);
		return createScenarioActionListener.scenarioInfo;
	}

	/**
	 * Asks for confirmation and deletes only when the first option, Delete, is chosen; closing the
	 * dialog returns -1 and is treated like Cancel.
	 */
	public void deleteScenario(ScenarioInfo info)
	{
		String name = info.getWhatIfScenarioDataSet().getName();
		String id = info.getWhatIfScenarioDataSet().getId();
		if (log.isDebugEnabled())
			log.debug("Deletion request for scenario " +  name + " (id: " + id + "), confirmation required...");

		Object[] options = {MESSAGES.getString("ScenarioEditorDialog.Delete"), MESSAGES.getString("ScenarioEditorDialog.Cancel")};

		int n = JOptionPane.showOptionDialog(getView(),
				MESSAGES.getString("ScenarioEditorDialog.DeleteScenario.message") + " (" + name + ")",
				MESSAGES.getString("ScenarioEditorDialog.DeleteScenario.title"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		if(n == 0)
		{
			if (log.isDebugEnabled())
				log.debug("Confirmation given for scenario " + name + " (id: " + id + ") deletion request.");

			boolean deleted = deleteWhatIfScenarioDataSet(info.getWhatIfScenarioDataSet());
			if (deleted)
			{
				// The scenario list is rebuilt only after a successful delete, since that is when
				// the data set has been removed from the in-memory sets.
				scenarioEditorWindow.updateScenarioList();

				if (log.isDebugEnabled())
					log.debug("Scenario (" + id + ") deleted, menu updated");

				JOptionPane.showMessageDialog(getView(), MESSAGES.getString("ScenarioEditorDialog.ScenarioDeleted.message") + " (" + name + ")",
						MESSAGES.getString("ScenarioEditorDialog.ScenarioDeleted.title"), JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(getView(), MESSAGES.getString("ScenarioEditorDialog.error.save.general"), 
						MESSAGES.getString("Global.WhatifScenarioDialog"), JOptionPane.ERROR_MESSAGE);
			}
		}
		else
		{
			if (log.isDebugEnabled())
				log.debug("Deletion request for scenario " + id + " cancelled.");
		}
	}

	/**
	 * @param whatIfScenarioDataSet
	 * @return true when the scenario was deleted, false otherwise.
	 */
	private boolean deleteWhatIfScenarioDataSet(WhatIfScenarioDataSet whatIfScenarioDataSet)
	{
		String name = whatIfScenarioDataSet.getName();
		String id = whatIfScenarioDataSet.getId();

		ArrayList list  = new ArrayList();
		boolean deleted = false;
		if(whatIfScenarioDataSet != null && !whatIfScenarioDataSet.isPersistent())
		{
			HashMap map = new HashMap();
			map.put("whatIfId", id);
			list.add(map);

			// The id is removed from the in-memory data sets and descriptors only after the
			// database purge. If the purge throws, false is returned and both entries are kept.
			try{
				// delete the records
				ExtendedDataSource dataSource = dataStore.getDataSource();
				RecordRemover recordRemover = new RecordRemover(dataSource, TaskRunDescriptor.NONE);
				// The list holds one key map per scenario to delete, here the single whatIfId
				// entry.
				recordRemover.markRecordsForDeletion((java.util.Map[])list.toArray(new java.util.Map[list.size()]), "WhatIfScenarios");
				recordRemover.purgeRecordsMarkedForDeletion();
				if (list.size() > 0)
				{
					// keep internal lists in sync with database
					whatIfScenarioDataSets.remove(id);
					descriptors.remove(id);
					deleted = true;	            
				}
				else
				{
					JOptionPane.showMessageDialog(getView(), MESSAGES.getString("ScenarioEditorDialog.error.save.notfound"),
							MESSAGES.getString("Global.WhatifScenarioDialog"), JOptionPane.ERROR_MESSAGE);
					if (log.isDebugEnabled())
						log.debug("Deletion request for scenario " + name + " (id: " + id + ") failed. Scenario was not found.");
				}
			}
			catch(Exception e)
			{
				if (log.isDebugEnabled())
					log.debug("Deletion request for scenario " + id + " failed.", e);
				return false;
			}
			// schedule upload of whatifscenarios
			if(environment.getSynchManager() != null)
			{
				try
				{
					environment.getSynchManager().scheduleWhatIfScenariosUpload();
				}
				catch( SynchException e )
				{
					// A scheduling failure escapes unchecked even though the records are already
					// purged.
					throw new RuntimeException(e);
				}
			}
		}
		else
		{
			if (log.isDebugEnabled())
				log.debug("Deletion request for scenario " + name + " (id: " + id + ") failed. Scenario is marked as persistent");
			return false;
		}
		return deleted;
	}


	/**
	 * Loaded once when the class is initialised; every dialog text in this class and its listeners
	 * is looked up here by key.
	 */
	public static final Messages MESSAGES = Messages.initLanguage(ScenarioEditorDialog.class.getPackage().getName(), "messages");

	/**
	 * Filled by initExplorerLocations and shared with the model and with callers of getLocations.
	 */
	private ExplorerLocations locations = new ExplorerLocations();
	private ExplorerParameters parameters = new ExplorerParameters();
	private ExplorerFilters filters = new ExplorerFilters();

	public static final Color TITLECOLOR = Color.lightGray;
	public static final Font TITLEFONT = new Font(null, Font.BOLD, 13);
	public static final Font DEFAULTFONT = new Font(null, Font.PLAIN, 12);
	public static final Font HIGHLIGHTFONT = new Font(null, Font.BOLD, 12);
	
	/**
	 * True from construction until dispose, even if run ended early without opening a window.
	 */
	private boolean alive = true;
	private LocationSets locationSets;

	/**
	 * Null until initializeGraph is called.
	 */
	public TimeSeriesChartBean timeSeriesChartBean = null;
	private SimpleDateFormat dateFormat = null;
	/**
	 * Set by run from the display options at the display time; initializeGraph reads it as both
	 * the initial and the unzoomed chart period.
	 */
	private volatile Period chartViewPeriod = null;
	private TimeSeriesDisplayOptions displayOptions = null;
	private ConfigFile configFile;
    private static final long serialVersionUID = 1L;
    private LocationIconsComplexType locationIconsComlexType;

	public void triggerLocationsChanged()
	{
		scenarioEditorWindow.updateLocationList();
	}

	public ScenarioEditorWindow getView() 
	{ 
		return scenarioEditorWindow; 
	}

	public ScenarioEditorModel getScenarioEditorModel() 
	{ 
		return scenarioEditorModel; 
	}

	public ScenarioInfo getSelectedScenarioInfo() 
	{ 
		return scenarioEditorWindow.getSelectedScenarioInfo(); 
	}

	/**
	 * The save button is enabled exactly when at least one data set counts as new.
	 */
	public void handleWhatIfScenarioDataSetsStatusChange()
	{
		scenarioEditorWindow.handleWhatIfScenarioDataSetsStatusChange();
		scenarioEditorWindow.enableSaveButton(whatIfScenarioDataSets.countNewWhatIfScenarioDataSets() > 0);
	}

	/**
	 * With no unsaved data sets it disposes at once. Otherwise the user picks Save, Discard or
	 * Cancel. A failed save leads to a second prompt: OK discards the changes and exits, anything
	 * else keeps the editor open. Cancel or closing the prompt returns without disposing.
	 */
	public void quit()
	{
		if (whatIfScenarioDataSets.countNewWhatIfScenarioDataSets() > 0)
		{
			// there are unsaved changes, the user is prompted
			Object[] options = {MESSAGES.getString("ScenarioEditorDialog.Save"), MESSAGES.getString("ScenarioEditorDialog.Discard"), MESSAGES.getString("ScenarioEditorDialog.Cancel")};
			int response = JOptionPane.showOptionDialog(scenarioEditorWindow,
					MESSAGES.getString("ScenarioEditorDialog.ScenarioChanged.message"),
					MESSAGES.getString("ScenarioEditorDialog.ScenarioChanged.title"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			if(response == 0)
			{
				// save, then exit
				boolean saveSuccesful = saveAll();
				if (!saveSuccesful)
				{
					// last save was not successful 
					// new prompt
					if ( 0 != JOptionPane.showConfirmDialog(scenarioEditorWindow,
							MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.onQuit"),
							MESSAGES.getString("ScenarioEditorDialog.Title"),
							JOptionPane.OK_CANCEL_OPTION))
					{
						// not OK, do nothing
						return;
					}
					// The reload replaces the unsaved sets, so they are dropped before the window
					// is disposed.
					discardAllChanges();
				}
			}
			else if(response == 1)
			{
				// quit without saving
				discardAllChanges();
			}
			else
			{
				// do nothing
				return;
			}
		}
		dispose()	;
		if(log.isDebugEnabled())log.debug("Exiting plugin: "+MESSAGES.getString("ScenarioEditorDialog.Title"));
	}

	/**
	 * Tries every data set even after one fails, reporting each failure separately, and returns
	 * true only if all saves succeeded.
	 */
	public boolean saveAll()
	{
		ScenarioUtils myScenarioUtils = new ScenarioUtils(this);
		boolean allSaved = true;
		for(int i=0; i<whatIfScenarioDataSets.size(); i++)
		{
			WhatIfScenarioDataSet whatIfScenarioDataSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(i);
			boolean saved = myScenarioUtils.saveScenario(whatIfScenarioDataSet, getDescriptors());
			allSaved &= saved;
			if (!saved)
			{
				// A data set without a descriptor has never been stored, so the new-scenario
				// failure text is shown instead of the existing-scenario one.
				WhatIfScenarioDescriptor theDescriptor = getDescriptors().get(whatIfScenarioDataSet.getId()); 
				if (theDescriptor == null)
				{
					// new scenario, save failure
					JOptionPane.showMessageDialog(getView(), TextUtils.format(MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.new"),
							new Object[]{whatIfScenarioDataSet.getName()}), MESSAGES.getString("ScenarioEditorDialog.Title"), JOptionPane.WARNING_MESSAGE);
				}
				else
				{
					// old scenario, save failure
					JOptionPane.showMessageDialog(getView(), TextUtils.format(MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.message"),
							new Object[]{whatIfScenarioDataSet.getName()}), MESSAGES.getString("ScenarioEditorDialog.Title"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
		return allSaved;
	}

	/**
	 * @param scenarioInfo the WhatIfScenarioDataSet to reload
	 * @return the ScenarioInfo with fresh data
	 */
	public ScenarioInfo discardScenarioChange(ScenarioInfo scenarioInfo)
	{
		String scenarioId = scenarioInfo.getWhatIfScenarioDataSet().getId();
		// reload data from database
		WhatIfScenarioDataSets dataSets = WhatIfScenarioDataSets.createFromCastorNGMS(getDescriptors(), getConfig(), getDisplayTime());
		WhatIfScenarioDataSet dataSet = dataSets.getWhatIfScenarioDataSet(scenarioId);
		if (dataSet == null)
		{ 
			log.warn("Cannot get scenarioDescriptor with Id: " + scenarioId);
			return null;
		}
		getWhatIfScenarioDataSets().setWhatIfScenarioDataSet(dataSet);
		ScenarioInfo reloadedScenario = scenarioEditorWindow.setSelectedScenario(scenarioInfo.getTemplateInfo(), dataSet);
		log.info("Discarded changes for scenario with Id: " + scenarioId);
		return reloadedScenario;
	}

	/**
	 * Rebuilds all data sets from the current descriptors at the display time, dropping every
	 * in-memory change.
	 */
	private void discardAllChanges()
	{
		if(log.isDebugEnabled())log.debug("Scenario modifications discarded (as requested).");

		// reload the scenarios from database
		setWhatIfScenarioDataSets(WhatIfScenarioDataSets.createFromCastorNGMS(getDescriptors(), getConfig(), getDisplayTime()));
	}

	/**
	 * Brings the editor window forward when it exists; with no window nothing happens.
	 */
	public void toFront()
	{
		if (scenarioEditorWindow != null)
		{
			scenarioEditorWindow.toFront();
		}
	}

	public WhatIfScenarioDataSet getSelectedWhatIfScenarioDataSet()
	{
		ScenarioInfo selectedScenarioInfo = getSelectedScenarioInfo();
		return selectedScenarioInfo == null ? null : selectedScenarioInfo.getWhatIfScenarioDataSet();
	}

	/**
	 * Returns the workflow only when the selected scenario's template is workflow-specific;
	 * otherwise, or with no selection, null.
	 */
	public ScenarioWorkflowComplexType getSelectedScenarioWorkflow()
	{
		ScenarioInfo selectedScenarioInfo = getSelectedScenarioInfo();
		if (selectedScenarioInfo != null && selectedScenarioInfo.getTemplateInfo() instanceof WorkflowSpecificScenarioTemplateInfo)
		{
			WorkflowSpecificScenarioTemplateInfo workflowTemplateInfo = (WorkflowSpecificScenarioTemplateInfo)selectedScenarioInfo.getTemplateInfo();
			return workflowTemplateInfo.getScenarioWorkflow();

		}
		return null;
	}

	/**
	 * The data set saved is the one currently selected in the window; the argument only supplies
	 * the name in the failure messages.
	 */
	public boolean saveScenario(WhatIfScenarioDataSet whatIfScenarioDataSet)
	{
		ScenarioUtils myScenarioUtils = new ScenarioUtils(this);
		boolean saved = myScenarioUtils.saveScenario(getSelectedWhatIfScenarioDataSet(), getDescriptors());
		if(saved)
		{
			if(log.isDebugEnabled())
			{
				log.debug("Scenario ("+getSelectedWhatIfScenarioDataSet().getId()+") successfully saved.");
			}
		}
		else
		{
			WhatIfScenarioDataSet thisDataSet = getWhatIfScenarioDataSets().getWhatIfScenarioDataSet(getSelectedWhatIfScenarioDataSet().getId());
			// As in saveAll, whether a descriptor exists decides between the new-scenario and
			// existing-scenario failure text.
			WhatIfScenarioDescriptor theDescriptor = getDescriptors().get(thisDataSet.getId()); 
			if (theDescriptor == null)
			{
				// new scenario save failure
				JOptionPane.showMessageDialog(getView(), TextUtils.format(MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.new"),
						new Object[]{whatIfScenarioDataSet.getName()}), MESSAGES.getString("ScenarioEditorDialog.Title"), JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				// old scenario save failure
				JOptionPane.showMessageDialog(getView(), TextUtils.format(MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.message"),
						new Object[]{whatIfScenarioDataSet.getName()}), MESSAGES.getString("ScenarioEditorDialog.Title"), JOptionPane.WARNING_MESSAGE);
			}

			if(log.isDebugEnabled())log.debug("Scenario ("+getSelectedWhatIfScenarioDataSet().getId()+") save failed.");
		}
		return saved;
	}

	public long getDisplayTime()
	{
		return displayTime;
	}
	
	public void setDisplayTime(long time)
	{
		displayTime = time;
	}
	
	/**
	 * After confirmation the data set is marked persistent and changed, the status is refreshed
	 * and it is reselected so the window shows the new state; deleteWhatIfScenarioDataSet will
	 * then refuse it.
	 */
	public boolean makePersistent(ScenarioInfo scenarioInfo)
	{
		WhatIfScenarioDataSet dataset = scenarioInfo.getWhatIfScenarioDataSet();
		Object[] options = {MESSAGES.getString("ScenarioEditorDialog.Continue"), MESSAGES.getString("ScenarioEditorDialog.Cancel")};

		int n = JOptionPane.showOptionDialog(getView(),
				MESSAGES.getString("ScenarioEditorDialog.PersistScenario.message"),
				MESSAGES.getString("ScenarioEditorDialog.PersistScenario.title"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		if(n == 0)
		{
			dataset.setPersistent(true);
			dataset.setChanged();

			handleWhatIfScenarioDataSetsStatusChange();
			scenarioEditorWindow.setSelectedScenario(scenarioInfo.getTemplateInfo(), dataset);
			return true;
		}
		return false;
	}

	/**
	 * Copies the scenario under a new name, saves, reloads the source from the data store so its
	 * unsaved edits are dropped, and selects the copy; nothing happens when the copy was
	 * cancelled.
	 */
	public ScenarioInfo saveAs(ScenarioInfo scenarioInfo)
	{
		ScenarioInfo copiedScenario = copyScenario(scenarioInfo);
		if(copiedScenario!=null)
		{
			saveScenario(copiedScenario.getWhatIfScenarioDataSet());
			discardScenarioChange(scenarioInfo);
			scenarioEditorWindow.setSelectedScenarioInfo(copiedScenario);
		}
		
		return copiedScenario;
	}

	public WhatIfScenarioEditorComplexType getDisplayComplexType()
	{
		return displayComplexType;
	}

	
	/**
	 * Shows a profile editor in a modal dialog. Because it is modal, setVisible blocks until the
	 * dialog is disposed, so the year-profile step below sees any stored edits.
	 */
	public void displayUserProfile(final WhatIfScenarioTypicalProfileDataSet profileDataSet,
	        boolean editable)
	{
	    final JDialog dialog = new JDialog(getView(), MESSAGES.getString("ScenarioEditorDialog.timeSeriesProfile.title"), true);
	    dialog.setSize(new Dimension(600,650));
	    WindowUtils.centerToScreen(dialog);
	    Container contentPane = dialog.getContentPane();
	    contentPane.setLayout(new BorderLayout());
	    // make sure the timezero is the displaytime
	    FewsExplorerEnvironment fewsExplorerEnvironment = getEnvironment();
	    // Changes the shared environment's time zero to the display time and does not restore it
	    // afterwards.
	    fewsExplorerEnvironment.setTimeZero(getDisplayTime());
	    final TimeSeriesProfileViewPanel profileViewPanel = new TimeSeriesProfileViewPanel(fewsExplorerEnvironment); 
	    // share the model
	    profileViewPanel.setEditable(editable);
	    profileViewPanel.setProfileData(profileDataSet);
	    JButtonPanel closeHelpButtonPanel = new JButtonPanel(getRootPane());
	    closeHelpButtonPanel.addCloseButton(new WindowAdapter()
	    {
	        public void windowClosing(WindowEvent e)
	        {
	            // With unsaved profile edits, Yes stores them and closes, No closes without
	            // storing, and Cancel or closing the prompt keeps the dialog open.
	            if(profileViewPanel.hasChanged())
	            {
	                // changes made, store them ?
	                int option = JOptionPane.showConfirmDialog(dialog, MESSAGES.getString("ScenarioEditorDialog.timeSeriesProfile.changed"),
	                        "", JOptionPane.YES_NO_CANCEL_OPTION);
	                switch (option)
	                {
	                case JOptionPane.YES_OPTION:
	                    // yes was chosen
	                    profileViewPanel.storeViewData();
	                    dialog.dispose();
	                    break;
	                case JOptionPane.NO_OPTION:
	                    // no was chosen
	                    dialog.dispose();
	                    break;
	                case JOptionPane.CANCEL_OPTION:
	                    // cancel was chosen, do nothing
	                    break;
	                }
	            }
	            else 
	            {
	                dialog.dispose();
	                // no changes made,  just close
	            }
	        }
	    });        

	    // add the help button
	    closeHelpButtonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this,29,"Scenario Editor"));
	    contentPane.add(profileViewPanel, BorderLayout.CENTER);
	    contentPane.add(closeHelpButtonPanel, BorderLayout.SOUTH);
	    dialog.setVisible(true);
	    // if its a year value profile (type 2), copy it to whole period
	    if (profileDataSet.getProfileType() == 2)
	    {
	        // A year-values profile is copied over the whole period after the dialog closes,
	        // whether or not anything was edited.
	        WhatIfScenarioUtil.copyYearProfileToEntirePeriod(profileDataSet, environment);
	    }
	}

    /**
     * Rebuilds every non-type-3 profile of every data set over its relative view period at the
     * display time, with both ends moved one time step earlier. Type 0 values are copied by index
     * and type 2 values are rebuilt as a year profile. For any other type the new array is built
     * and then dropped, leaving the profile as it was.
     */
    public void shiftProfiles()
    {
        WhatIfScenarioDataSet[] whatIfScenarioDataSets = getWhatIfScenarioDataSets().getWhatIfScenarioDataSets();
        Period newPeriod;
        long newStartTime;
        long newEndTime;
        TimeStep timeStep;
        
        for (int i = 0; i < whatIfScenarioDataSets.length; i++)
        {
            // loop through all scenario's
            WhatIfScenarioDataSet currentWhatIfScenarioDataSet = whatIfScenarioDataSets[i];
            ArrayList<WhatIfScenarioTypicalProfileDataSet> arrayList = currentWhatIfScenarioDataSet.getTypicalProfileList() ;
            for (int j = 0; j < arrayList.size(); j++)
            {
                // loop through all profiles in one scenario
                WhatIfScenarioTypicalProfileDataSet whatIfScenarioTypicalProfileDataSet = arrayList.get(j);   
                if (whatIfScenarioTypicalProfileDataSet.getProfileType() != 3)
                {
                    // determine new viewperiod for this profile
                    newPeriod = whatIfScenarioTypicalProfileDataSet.getTimeSeriesSet().getRelativeViewPeriod().getPeriod(getDisplayTime());
                    newStartTime = newPeriod.getStartTime();
                    // move this start time one time step back on the timeline  
                    timeStep = whatIfScenarioTypicalProfileDataSet.getTimeSeriesSet().getTimeStep();
                    // previousTime moves back one step of the profile's own time step, so for an
                    // hourly series both ends move one hour earlier.
                    newStartTime = timeStep.previousTime(newStartTime);
                    newEndTime = newPeriod.getEndTime();
                    // move this end time one time step back on the timeline
                    newEndTime = timeStep.previousTime(newEndTime);

                    // copy original time serie 
                    TimeSeriesArray previousTimeSeriesArray = whatIfScenarioTypicalProfileDataSet.getTimeSeriesArray().clone();
                    Period correctedNewPeriod = new Period(newStartTime, newEndTime);
                    // copy header and timestep from current profile
                    TimeSeriesArray newTimeSeriesArray = new TimeSeriesArray(whatIfScenarioTypicalProfileDataSet.getTimeSeriesArray().getHeader(), whatIfScenarioTypicalProfileDataSet.getTimeSeriesArray().getTimeStep());
                    //extend the timeserie if needed, empty for now, but data is added later on
                    newTimeSeriesArray.ensurePeriod(correctedNewPeriod);

                    // shift the timeserie, do different things depending on the type of profile 
                    switch (whatIfScenarioTypicalProfileDataSet.getProfileType())
                    {
                    case 0:
                        // typical profile
                        shiftTypicalProfile(whatIfScenarioTypicalProfileDataSet, previousTimeSeriesArray, newTimeSeriesArray);
                        break;
                    case 2:
                        // year values profile
                        shiftYearProfile(whatIfScenarioTypicalProfileDataSet, previousTimeSeriesArray, newTimeSeriesArray);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the year values from the old series, anchored at the first instant of January 1 of
     * the year after the old period's start, then installs the new array and expands those values
     * over its period.
     */
    private void shiftYearProfile(WhatIfScenarioTypicalProfileDataSet whatIfScenarioTypicalProfileDataSet, TimeSeriesArray previousTimeSeriesArray,
            TimeSeriesArray newTimeSeriesArray)
    {
        // The calendar uses the default time zone and locale.
        Calendar instance = GregorianCalendar.getInstance();
        instance.setTimeInMillis(previousTimeSeriesArray.getPeriod().getStartTime());
        // correct the year as we want a profile for the next year
        instance.add(Calendar.YEAR, 1);
        // move to the start of that year
        instance.set(instance.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        // create the year profile values from the old time serie
        TreeMap<String, Float> dayOfMontValues = WhatIfScenarioUtil.createYearProfileFromTimeSerie(whatIfScenarioTypicalProfileDataSet, instance); 
        //update timeserie
        whatIfScenarioTypicalProfileDataSet.setTimeSeriesArray(newTimeSeriesArray);
        // and fill new time serie with correct shifted values
        WhatIfScenarioUtil.expandProfileToEntireTimeSerie(whatIfScenarioTypicalProfileDataSet, newTimeSeriesArray.getPeriod(), instance, dayOfMontValues);
    }

    /**
     * Values are copied by index: the value at position k of the old array goes to the time at
     * position k of the new one. The old array must therefore hold at least endIndex + 1 values.
     */
    private void shiftTypicalProfile(WhatIfScenarioTypicalProfileDataSet whatIfScenarioTypicalProfileDataSet, TimeSeriesArray previousTimeSeriesArray,
            TimeSeriesArray newTimeSeriesArray)
    {
        // Fill new time serie with correct shifted values
        int endIndex = newTimeSeriesArray.indexOfTime(newTimeSeriesArray.getPeriod().getEndTime());
        // The loop includes endIndex, so the value at the period's end time is filled. A
        // negative endIndex copies nothing.
        for (int k = 0; k <= endIndex; k++)
        {
            float value = previousTimeSeriesArray.getValue(k);
            long time = newTimeSeriesArray.getTime(k);
            newTimeSeriesArray.putOriginal(time, value);
        }
        // Installed only after filling, so the profile's array is not replaced until the copy loop
        // has finished.
        whatIfScenarioTypicalProfileDataSet.setTimeSeriesArray(newTimeSeriesArray);
        
    }
    
}
