/*
 * Holds the correlation display's selection state: a list of downstream travel-time locations with
 * a selected index, the upstream location groups for that downstream, the regression equation, the
 * selection criteria and some display flags. The constructor derives a date format and time step
 * from the environment, picks the correlation display config files and starts the controller's
 * initialization on a background thread. Setters that change the selection call
 * computeCorrelation. When a configuration and both selections exist, it builds a CorrelationSet
 * from castor types, runs the controller on it and then notifies the listeners. writeReport and
 * the toString overloads render the current state as text, and dispose stops the initialization
 * thread.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.CorrelationComplexType;
import nl.ixvodex.fews.castor.CorrelationDisplayComplexType;
import nl.ixvodex.fews.castor.CorrelationSetComplexType;
import nl.ixvodex.fews.castor.SelectionCriteriaComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesSetInfo;
import nl.ixvodex.fews.castor.UserDefinedRelationComplexType;
import nl.ixvodex.fews.castor.types.EventSelectionTypeType;
import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.correlation.chart.ItemLabelType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptors;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationController;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationEvent;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationEventSet;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationEventSets;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationSet;
import nl.ixvodex.fews.system.plugin.correlation.SelectionCriteria;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;
import nl.ixvodex.fews.util.display.CorrelationDisplayOptions;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.GuiUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Abstract because the travel-time data comes from getTravelTimes. The protected configuration
 * field is read here but never assigned. While it is null, no correlation is computed.
 */
public abstract class CorrelationEventSelectionModel implements Disposable {
	// Initialization thread
	private Thread correlationInitializationThread = null;
	private final static Logger log = LogManager.getLogger();

	/**
	 * Created and owned by this model. Its init runs on the thread started in the constructor, and
	 * nothing in this class joins that thread before using the controller.
	 */
	private final CorrelationController correlationController;
	private final Messages messages;

	/**
	 * The environment's pattern with any ":ss" removed, or "yyyy-MM-dd HH:mm" when the environment
	 * has no format. The same instance is given to the controller.
	 */
	private final FastDateFormat dateFormat;
	private final TimeStep timeStep;
	/**
	 * Listeners are called synchronously, in registration order, by
	 * fireEventSelectionModelChanged. Registering a listener twice means it is called twice.
	 */
	private final ArrayList<CorrelationEventSelectionModelChangeListener> modelListeners;
	protected final FewsEnvironment environment;
	/**
	 * While null, canCompute is false, getUserDefinedRelations returns an empty array and
	 * loadDownstreamEventSets clears the cached event sets.
	 */
	protected CorrelationDisplayComplexType configuration;
	protected CorrelationDisplayOptions correlationDisplayOptions;

	// special concerns
	private TravelTimeLocation[] downstreamTravelTimeLocationList = new TravelTimeLocation[]{TravelTimeLocation.NONE};
	/**
	 * Starts as the environment's system time and can be replaced through setSystemTime. It is
	 * passed to runHydrographForecast on each computation.
	 */
	private long systemTime;

	private ItemLabelType itemLabelType;
	/**
	 * Index into downstreamTravelTimeLocationList, starting at 0 to match the single NONE
	 * sentinel. setDownstreamTravelTimeLocationList sets it to -1 briefly so the next selection
	 * always counts as a change.
	 */
	private int downstreamTravelTimeLocationIndex = 0;

	/**
	 * Cached per event-sets descriptor id by loadDownstreamEventSets.
	 * getCorrelationEventsSelection reads it.
	 */
	private CorrelationEventSets correlationEventSets;

	// Upstreams
	private int upstreamTravelTimeLocationsIndex = 0;
	/**
	 * Holds at least one element after loadUpstreamLocationsList, falling back to the NONE
	 * sentinel. upstreamTravelTimeLocationsIndex points into it.
	 */
	private TravelTimeLocations[] upstreamTravelTimeLocationsList = new TravelTimeLocations[]{TravelTimeLocations.NONE};

	// Equations
	private RegressionEquation regressionEquation = RegressionEquation.NONE;

	// Selection Criteria
	private SelectionCriteriaComplexType selectionCriteria;

	// Evaluation
	private CorrelationSet correlationSet;

	// Forecast configuration
	private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;

	/**
	 * Filled once by getConfigFiles in the constructor, sorted by name and never empty.
	 */
	private final ArrayList<ConfigFile> correlationConfigFiles;
	private PlotType plotType = PlotType.SCATTER_PLOT;
	/**
	 * Both flags feed into privateGetCorrelationSet, toString and getUnit, so changing either
	 * through its setter triggers a recomputation.
	 */
	private boolean showLocalDatum = true;
	private boolean showDisplayUnits = true;

	/**
	 * Order matters: the formats and time step are fixed first, getConfigFiles may throw
	 * DataStoreException before any controller or thread exists, and the controller gets its date
	 * format before its initialization thread starts.
	 */
	public CorrelationEventSelectionModel(final FewsEnvironment environment) throws DataStoreException {
		this.environment = environment;
		this.messages = CorrelationDialog.getLanguage();

		// Reset the time format
		if (environment.getDateFormat() != null) {
			// Example: an environment pattern "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm",
			// keeping the environment's time zone and locale.
			final FastDateFormat envFormat = environment.getDateFormat();
			// for Correlation we always display hour:minutes when drawing, so ensure we do not show the ":00" for seconds.
			//			fix is to remove any ":ss" from the used dateformat
			dateFormat = FastDateFormat.getInstance(envFormat.toPattern().replace(":ss", ""), envFormat.getTimeZone(), envFormat.getLocale(), null);
		} else {
			// Without an environment format, the JVM default time zone and locale are used.
			dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);
		}

		if (environment.getSimpleEquidistantTimeStep() != null) {
			// Falls back to SimpleEquidistantTimeStep.FIFTEEN_MINUTES when the environment has no
			// equidistant time step.
			timeStep = environment.getSimpleEquidistantTimeStep();
		} else {
			timeStep = SimpleEquidistantTimeStep.FIFTEEN_MINUTES;
		}
		systemTime = environment.getSystemTime();

		DataStore dataStore = environment.getDataStore();

		// Throws DataStoreException when no correlation display files are found, which aborts
		// construction.
		this.correlationConfigFiles = getConfigFiles(dataStore.getConfig());
		this.timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, environment.getRegionConfig());

		// Initialize the controller:
		this.correlationController = new CorrelationController();
		this.correlationController.setDateFormat(dateFormat);

		// Initialize the controller in a background thread:
		correlationInitializationThread = new Thread(new Runnable() {
			// Runs the controller init with the data store, the progress, the region's location
			// filter and the symbol config. A failure of any kind is caught below, so the
			// constructor itself never sees it.
			public void run() {
				try {
					correlationController.init(environment.getDataStore(),
																		 environment.getProgress(),
																		 environment.getRegionConfig().getLocationFilter(),
																		 environment.getSymbolConfig());

				} catch (Throwable e) { // catch & report errors
					// After logging, the error dialog is shown from a separate thread. The modal
					// showMessageDialog call therefore blocks only that reporter thread, and the
					// initialization thread can end.
					log.error("Error initializing CorrelationEventSelectionModel.", e);
					new Thread(new Runnable() {
						public void run() {
							Frame activeFrame = GuiUtils.getActiveFrame();
							// With no active frame, the error is only logged.
							if (activeFrame != null) {
								JOptionPane.showMessageDialog(activeFrame,
																							messages.getString("error_initializing_correlation_model") + ' ' + e.getMessage() + "\r\n\r\n" + messages.getString("please_contact_your_system_administrator"),
																							messages.getString("error"),
																							JOptionPane.ERROR_MESSAGE);
							}
						}
					}, "_ErrorReporter").start();
				}
			}
		}, "_CorrelationEventSelectionModel");
		correlationInitializationThread.start();
		modelListeners = new ArrayList<>();

		// showDisplayUnits follows the environment, while showLocalDatum always starts as true.
		this.showDisplayUnits = environment.isDisplayUnitsUsed();
		this.showLocalDatum = true; // we prefer these used as default, if, ever, a single location has a datum and this dialog is used,>> handle it then
	}

	/**
	 * Source of the upstream location lists, descriptions, default equations and user-defined
	 * relation ids for a downstream location.
	 */
	abstract TravelTimes getTravelTimes();

	/**
	 * Looks up the location by identity (==). A location not in the list selects index 0.
	 * Selecting the current index returns at once. Otherwise the upstream list is reloaded with
	 * its first entry selected and the selection criteria are cleared. No correlation is computed
	 * here.
	 */
	protected void setSelectedDownstreamLocation(TravelTimeLocation downstreamTravelTimeLocation) throws Exception {

		// Select the downstream
		int newIndex = 0;
		for (int i = 0; i < downstreamTravelTimeLocationList.length; i++) {
			if (downstreamTravelTimeLocationList[i] == downstreamTravelTimeLocation) {
				newIndex = i;
				break;
			}
		}
		// Example: the list is [NONE] with index 0 and NONE is passed in, so nothing is reloaded
		// or cleared.
		if (newIndex == downstreamTravelTimeLocationIndex)
			return;

		downstreamTravelTimeLocationIndex = newIndex;

		// load upstreams
		loadUpstreamLocationsList();

		// Remove selection Criteria
		selectionCriteria = null;
	}

	/**
	 * Returns the field's own list instance.
	 */
	public ArrayList<ConfigFile> getCorrelationDisplayConfigFiles() {
		return correlationConfigFiles;
	}

	public CorrelationController getCorrelationController() {
		return correlationController;
	}

	public FastDateFormat getDateFormat() {
		return dateFormat;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	public long getSystemTime() {
		return systemTime;
	}

	public CorrelationDisplayOptions getCorrelationDisplayOptions() {
		return correlationDisplayOptions;
	}

	public TravelTimeLocation getSelectedDownstreamLocation() {
		return downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex];
	}

	public TravelTimeLocation[] getAvailableDownstreamLocationsList() {
		return downstreamTravelTimeLocationList;
	}

	public TravelTimeLocations[] getAvailableUpstreamLocationsList() {
		return upstreamTravelTimeLocationsList;
	}

	/**
	 * The field is read once into a local variable so the length check and the indexing use the
	 * same array. An empty array yields TravelTimeLocations.NONE.
	 */
	public TravelTimeLocations getSelectedUpstreamLocations() {
		final TravelTimeLocations[] upstreamTravelTimeLocationsList = this.upstreamTravelTimeLocationsList;
		if (upstreamTravelTimeLocationsList.length == 0)
			return TravelTimeLocations.NONE;
		else
			return upstreamTravelTimeLocationsList[upstreamTravelTimeLocationsIndex];
	}

	/**
	 * Delegates to getTravelTimes with the selected downstream location and the selected upstream
	 * group.
	 */
	public String getConfiguredDescription() {
		TravelTimes travelTimes = getTravelTimes();
		return travelTimes.getDescription(downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex], getSelectedUpstreamLocations());
	}

	/**
	 * With no downstream selected, NONE is returned without consulting the travel times.
	 */
	public RegressionEquation getConfiguredDefaultEquation() {
		TravelTimeLocation travelTimeLocation = downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex];
		if (travelTimeLocation == TravelTimeLocation.NONE)
			return RegressionEquation.NONE;
		return getTravelTimes().getDefaultEquation(travelTimeLocation, getSelectedUpstreamLocations());
	}

	/**
	 * A null or empty argument becomes a one-element list holding the NONE sentinel. Setting the
	 * index to -1 makes the following selection of element 0 differ from it, so upstreams are
	 * always reloaded and the criteria always cleared, even if index 0 was already selected.
	 */
	protected void setDownstreamTravelTimeLocationList(final TravelTimeLocation[] downstreamTravelTimeLocations) throws Exception {
		if (downstreamTravelTimeLocations == null || downstreamTravelTimeLocations.length == 0) {
			downstreamTravelTimeLocationList = new TravelTimeLocation[1];
			downstreamTravelTimeLocationList[0] = TravelTimeLocation.NONE;
		} else {
			downstreamTravelTimeLocationList = downstreamTravelTimeLocations;
		}
		downstreamTravelTimeLocationIndex = -1;
		setSelectedDownstreamLocation(downstreamTravelTimeLocationList[0]);
	}

	/**
	 * Resets the upstream index to 0 every time. A null or empty result from getUpstreamLocations
	 * is replaced by the NONE sentinel, so the list is never empty.
	 */
	private void loadUpstreamLocationsList() {
		// Get the List
		upstreamTravelTimeLocationsList = getTravelTimes().getUpstreamLocations(downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex]);
		if (upstreamTravelTimeLocationsList == null || upstreamTravelTimeLocationsList.length == 0) {
			upstreamTravelTimeLocationsList = new TravelTimeLocations[]{TravelTimeLocations.NONE};
		}
		upstreamTravelTimeLocationsIndex = 0;
	}

	/**
	 * Matches by identity. An unknown group selects index 0. Only a real index change triggers
	 * computeCorrelation, whose exceptions pass through to the caller.
	 */
	public void setSelectedUpstreamLocations(TravelTimeLocations travelTimeLocations) throws WorkflowPluginException, ValidationException {

		// Select upstreams
		int newIndex = 0;
		for (int i = 0; i < upstreamTravelTimeLocationsList.length; i++) {
			if (upstreamTravelTimeLocationsList[i] == travelTimeLocations) {
				newIndex = i;
				break;
			}
		}
		if (upstreamTravelTimeLocationsIndex == newIndex)
			return;
		upstreamTravelTimeLocationsIndex = newIndex;

		computeCorrelation();
	}

	/**
	 * Returns an array containing all user defined relations for the selected forecastLocation and upstreams.
	 */
	public UserDefinedRelation[] getUserDefinedRelations() {
		// Guard
		if (configuration == null)
			return new UserDefinedRelation[0];

		// A NONE downstream yields an empty array before the travel times are queried.
		TravelTimeLocation forecastLocation = downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex];
		if (forecastLocation == TravelTimeLocation.NONE)
			return new UserDefinedRelation[0];

		TravelTimes travelTimes = getTravelTimes();
		String[] ids = travelTimes.getUserDefinedRelations(forecastLocation, getSelectedUpstreamLocations());
		if (ids.length == 0)
			return new UserDefinedRelation[0];

		// The result has one slot per id. Each id is compared with every configured relation, and
		// the last matching relation fills the slot. An id with no matching relation leaves its
		// slot null.
		UserDefinedRelation[] result = new UserDefinedRelation[ids.length];
		for (int i = 0; i < ids.length; i++) {
			for (UserDefinedRelationComplexType castor : configuration.getUserDefinedRelation()) {
				if (castor.getId().equals(ids[i])) {
					result[i] = UserDefinedRelation.createFromCastor(castor);
				}
			}
		}
		return result;
	}

	public TimeSeriesDisplayOptions getTimeSeriesDisplayOptions() {
		return timeSeriesDisplayOptions;
	}

	/**
	 * An unknown parameter yields "". When showDisplayUnits is set and the group has a display
	 * unit, that unit is returned; otherwise the group's base unit is returned.
	 */
	public String getUnit(final String parameterId) {
		// Get the parameter
		final Parameter parameter = environment.getRegionConfig().getParameters().get(parameterId);
		if (parameter == null)
			return "";
		final String displayUnit = parameter.getGroup().getDisplayUnit();
		if (showDisplayUnits && displayUnit != null) {
			return displayUnit;
		}

		return parameter.getGroup().getUnit();
	}

	public CorrelationSet getCorrelationSet() {
		return correlationSet;
	}

	public void addCorrelationEventSelectionModelChangeListener(final CorrelationEventSelectionModelChangeListener listener) {
		modelListeners.add(listener);
	}

	public void removeCorrelationEventSelectionModelChangeListener(final CorrelationEventSelectionModelChangeListener listener) {
		// Removes by equals, taking out only the first occurrence of a listener that was added
		// twice.
		modelListeners.remove(listener);
	}

	/**
	 * Unlike the other setters, there is no equality check, so the correlation is recomputed even
	 * when the time is unchanged.
	 */
	public void setSystemTime(final long time) throws WorkflowPluginException, ValidationException {
		systemTime = time;
		computeCorrelation();
	}

	public void setItemLabelType(final ItemLabelType itemLabelType) {
		// Only listeners are notified; the correlation is not recomputed.
		this.itemLabelType = itemLabelType;
		fireEventSelectionModelChanged();
	}

	public ItemLabelType getItemLabelType() {
		return itemLabelType;
	}

	public boolean isFixedScale() {
		return true; // TODO: not editable at this moment
	}

	/**
	 * Returns "" whenever canCompute is false. Otherwise the report is built from the
	 * correlationSet and controller results left by the last computeCorrelation. Sections are
	 * written in order: report date, forecast location, upstream locations, selection criteria,
	 * travel time and equation, and then the active events.
	 */
	public String writeReport() {
		// return "" if no report can be made
		if (!canCompute())
			return "";

		final StringWriter sw = new StringWriter();
		// Closing the PrintWriter at the end of the block flushes the buffered text into sw before
		// sw.toString() is read below.
		try (PrintWriter pw = new PrintWriter(new BufferedWriter(sw))) {
		// report date
		pw.println(messages.getString("CorrelationDialog.47") + new Date());
		pw.println();

		// forecast location
		pw.print(messages.getString("CorrelationDialog.48"));
		// The first line shows parameter and unit without names. The next call shows only the
		// location names.
		pw.println(toString(downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex], false, true, true));
		pw.print(messages.getString("CorrelationDialog.49"));
		pw.println(toString(downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex], true, false, false));
		pw.println();

		// upstream location
		pw.print(messages.getString("CorrelationDialog.50"));
		pw.println(toString(getSelectedUpstreamLocations(), false, true, true));
		pw.print(messages.getString("CorrelationDialog.51"));
		pw.println(toString(getSelectedUpstreamLocations(), true, false, false));
		pw.println();
		pw.flush();

		// Selection Criteria
		final SelectionCriteria criteria = correlationSet.getSelectionCriteria();
		// Without selection criteria, the criteria sections are skipped entirely.
		if (criteria != null) {
			// period
			if (criteria.getPeriod() != null) {
				pw.println();
				pw.println(messages.getString("CorrelationDialog.52"));
				final Period period = criteria.getPeriod();
				pw.print(messages.getString("CorrelationDialog.53"));
				pw.println(dateFormat.format(period.getStartDate()));
				pw.print(messages.getString("CorrelationDialog.54"));
				pw.println(dateFormat.format(period.getEndDate()));
				pw.print(messages.getString("CorrelationDialog.55"));
				if (criteria.isPeriodInside()) {
					pw.println(messages.getString("CorrelationDialog.56"));
				} else {
					pw.println(messages.getString("CorrelationDialog.57"));
				}
			}

			// threshold
			if (!Float.isNaN(criteria.getThreshold())) {
				// A NaN threshold means no threshold criterion, so that section is left out.
				pw.println();
				pw.println(messages.getString("CorrelationDialog.58"));
				pw.print(messages.getString("CorrelationDialog.59"));
				pw.println(String.valueOf(criteria.getThreshold()));
				pw.print(messages.getString("CorrelationDialog.55"));
				if (criteria.isThresholdAbove()) {
					pw.println(messages.getString("CorrelationDialog.61"));
				} else {
					pw.println(messages.getString("CorrelationDialog.62"));
				}
			}

			// tags
			if (!criteria.getTagArray().isEmpty()) {
				// Printed only when the tag list is non-empty.
				pw.println();
				pw.println(messages.getString("CorrelationDialog.63"));
				pw.print(messages.getString("CorrelationDialog.64"));
				pw.println(criteria.getTagArray());
				pw.print(messages.getString("CorrelationDialog.55"));
				// A tag operator takes precedence; the include or exclude wording is used only
				// when no operator is set.
				if (criteria.getTagOperator() != null) {
					pw.println(messages.getString("CorrelationDialog.Operator") + ": " + criteria.getTagOperator().toString());
				} else if (criteria.isTagsInclude()) {
					pw.println(messages.getString("CorrelationDialog.66"));
				} else {
					pw.println(messages.getString("CorrelationDialog.67"));
				}
			}

			// TravelTimePeriod
			if (criteria.getTravelTimePeriod() != null) {
				// Both relative times are expressed in the unit returned by
				// TimeUnit.getLargestUnit, with TimeUnit.HOUR passed as its third argument.
				final RelativePeriod p = criteria.getTravelTimePeriod();
				final TimeUnit unit = TimeUnit.getLargestUnit(p.getRelativeStartTime(), p.getRelativeEndTime(), TimeUnit.HOUR);
				pw.println();
				pw.println(messages.getString("CorrelationDialog.65"));
				pw.print(messages.getString("CorrelationDialog.42"));
				pw.print(':');
				// The relative end time is negated, divided by the unit length and truncated to an
				// int. Example: a relative end of -7,200,000 ms with an hour unit of 3,600,000 ms
				// prints 2, then the unit name with an added 's'.
				final int end = -(int) (p.getRelativeEndTime() / unit.getMillis());
				pw.print(end);
				pw.print(' ');
				pw.print(unit.toString());
				// The plural 's' is added only for values above 1; 0, 1 and negative values print
				// the bare unit.
				if (end > 1)
					pw.print('s');
				pw.print('\n');
				pw.print(messages.getString("CorrelationDialog.43"));
				pw.print(": ");
				final int start = -(int) (p.getRelativeStartTime() / unit.getMillis());
				pw.print(start);
				pw.print(' ');
				pw.print(unit.toString());
				if (start > 1)
					pw.print('s');
				pw.print('\n');
			}
		}

		// equations etc
		pw.println();
		pw.print(messages.getString("CorrelationDialog.68"));
		pw.println(correlationController.getCalculatedAverageTravelTimeText());
		pw.print(messages.getString("CorrelationDialog.69"));
		pw.println(correlationController.getEquation().equation());
		pw.flush();

		// Event selection
		pw.println();
		pw.println(messages.getString("CorrelationDialog.70"));
		pw.println(messages.getString("CorrelationDialog.71"));
		final CorrelationEventSet events = correlationController.getSelectedEvents();
		// Only events that the controller's selected event set marks as active are listed.
		for (int i = 0; i < events.getEventCount(); i++) {
			if (events.isEventActive(i))
				pw.println(events.getEventItem(i));
		}
		}
		return sw.toString();
	}

	/**
	 * Wraps the single location in an array and passes it on through the array overload.
	 */
	public String toString(final TravelTimeLocation location, final boolean name, final boolean parameterId, final boolean unit) {
		return toString(new TravelTimeLocation[]{location}, name, parameterId, unit);
	}

	public String toString(final TravelTimeLocation[] locations, final boolean name, final boolean parameterId, final boolean unit) {
		return toString(new TravelTimeLocations(locations), name, parameterId, unit);
	}

		/**
		 * Builds a label in two passes. The first pass resolves each location's parameter id,
		 * falling back to the current correlation set's downstream parameter id when the location
		 * has none and a set exists. It also detects whether the ids differ. The second pass
		 * writes a parameter and unit prefix before the first location only, or before every
		 * location when the ids are mixed. It joins entries with '+'.
		 */
		public String toString(final TravelTimeLocations locations, final boolean name, final boolean parameterId, final boolean unit) {
		final StringBuilder sb = new StringBuilder(16);


		// Example: locations A and B, both with parameter Q, all flags true, give "Q (u) A+B",
		// where u is getUnit("Q"). With parameters P1 and P2 the result is "P1 (u1) A+P2 (u2) B".
		boolean isMixedParameters = false;
		String[] parameterIds = new String[locations.size()];
		for (int i = 0; i < locations.size(); i++) {
			TravelTimeLocation location = locations.get(i);
			if (location.getParameterId() == null && correlationSet != null) {
				parameterIds[i] = correlationSet.getDownstreamParameterId();
			} else {
				parameterIds[i] = location.getParameterId();
			}
			// First run early determine if we have a mix of parameters
			if (i > 0 && !Objects.equals(parameterIds[0], parameterIds[i])) {
				isMixedParameters = true;
			}
		}

		// Parentheses appear only when both the parameter id and the unit are requested. A unit on
		// its own is written bare.
		final boolean enclosingParenthesis = parameterId && unit;


		for (int i = 0; i < locations.size(); i++) {
			TravelTimeLocation location = locations.get(i);
				if (isMixedParameters || i == 0) {
					// FIRST ELEMENT: Write the Parameter here.
					if (parameterId) {
						sb.append(parameterIds[i]);
					}
					// No unit is written for a null parameter id.
					if (unit && parameterIds[i] != null) {
						if (parameterId) {
							sb.append(' ');
						}
						// Write the unit between brackets
						if (enclosingParenthesis) sb.append('(');
						sb.append(getUnit(parameterIds[i]));
						if (enclosingParenthesis) {
							sb.append(')');
						}
						// The global datum is appended only for a single location while the local
						// datum is switched off.
						if (!showLocalDatum && locations.size() == 1) {
							// user choose to display the global instead of the local datum and there is only one location: add the global datum at the end
							sb.append(' ');
							sb.append(environment.getGlobalDatum());
						}
					}
					if (name && (unit || parameterId)) {
						sb.append(' ');
					}
				}

			if (name)
				sb.append(location.getName());

			// With name false and the same parameter throughout, no '+' is written, so only one
			// prefix appears. Example: parameter id only, for A and B both Q, gives "Q"; for P1
			// and P2 it gives "P1+P2".
			if (name || isMixedParameters) {
				if (i < locations.size() - 1) {
					sb.append('+');
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Compares by identity. Setting the current equation again does not recompute.
	 */
	public void setSelectedRegressionEquation(RegressionEquation regressionEquation) throws WorkflowPluginException, ValidationException {
		if (this.regressionEquation == regressionEquation)
			return;
		this.regressionEquation = regressionEquation;

		computeCorrelation();
	}

	/**
	 * Compares by identity, so changing the fields of the object already set and passing it again
	 * does not recompute.
	 */
	public void setSelectionCriteria(SelectionCriteriaComplexType selectionCriteria) throws WorkflowPluginException, ValidationException {
		if (this.selectionCriteria == selectionCriteria)
			return;
		this.selectionCriteria = selectionCriteria;

		computeCorrelation();
	}

	/**
	 * Requires a configuration, a non-NONE downstream location and a non-NONE upstream group. The
	 * privateGetCorrelationSet path needs all three.
	 */
	protected boolean canCompute() {
		return configuration != null
					 && downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex] != TravelTimeLocation.NONE
					 && getSelectedUpstreamLocations() != TravelTimeLocations.NONE;
	}

	/**
	 * A WorkflowPluginException from the controller is held back until listeners have been
	 * notified, so views refresh before the caller sees the error. A ValidationException from
	 * building the set propagates at once, without notification.
	 */
	protected void computeCorrelation() throws ValidationException, WorkflowPluginException {
		WorkflowPluginException correlationException = null;

		if (canCompute()) {
			correlationSet = privateGetCorrelationSet();

			if (log.isDebugEnabled()) {
				log.debug(this + " : Compute Correlation.");
			}
			// If runCorrelation throws, runHydrographForecast is skipped, and correlationSet still
			// holds the newly built set.
			try {
				correlationController.runCorrelation(correlationSet);
				correlationController.runHydrographForecast(systemTime, showLocalDatum);
			} catch (WorkflowPluginException e) {
				correlationException = e;
			}
		} else {
			// When nothing can be computed, the set is cleared and the controller reset, so
			// writeReport and the views see an empty state.
			correlationSet = null;
			correlationController.reset();
		}
		fireEventSelectionModelChanged();
		if (correlationException != null) {
			throw correlationException;
		}
	}

	/**
	 * Iterates the live list. A listener that adds or removes listeners during the callback makes
	 * the ArrayList iterator throw ConcurrentModificationException.
	 */
	private void fireEventSelectionModelChanged() {
		for (CorrelationEventSelectionModelChangeListener listener : modelListeners) {
			listener.correlationEventSelectionModelChanged();
		}
	}

	/**
	 * Assembles the castor description, with the downstream input set added before the upstream
	 * one, then the correlation settings and the output set. It converts that into a
	 * CorrelationSet and then applies datums and display-unit conversions according to the two
	 * display flags.
	 */
	private CorrelationSet privateGetCorrelationSet() throws ValidationException {
		if (configuration == null) {
			throw new IllegalStateException("Active configuration is 'null'");
		}
		CorrelationSetComplexType castor = new CorrelationSetComplexType();
		// InputTimeSerieSets
		castor.addInputTimeSerieSet(getDownstreamTimeSeriesSetComplexType());
		castor.addInputTimeSerieSet(getUpstreamTimeSeriesSetComplexType());
		// Correlation
		castor.setCorrelation(getCorrelationComplexType());
		// OutputTimeSerieSet
		castor.setOutputTimeSerieSet(getForecastTimeSeriesSetComplexType());

		final CorrelationSet ret = CorrelationSet.createFromCastor(castor);

		final RegionConfig rc = environment.getRegionConfig();
		final RegionParameters rp = rc.getParameters();
		final RegionLocations rl = rc.getLocations();

		final Parameter dsParameter = rp.get(ret.getDownstreamParameterId());
		final String[] upLocations = ret.getUpstreamLocations();
		// TODO do we want to support multiple upstreamlocations?
		Parameter usParameter = Parameter.NONE;
		// The upstream parameter is looked up only for exactly one upstream location. Otherwise
		// Parameter.NONE is used for the datum check.
		if (upLocations.length == 1) {
			usParameter = rp.get(ret.getUpstreamLocationParameterId(upLocations[0]));
		}

		// Datums are set only while the local datum is switched off. Each is the location's geo
		// point height at the environment's system time, which is not the model's systemTime.
		if (!showLocalDatum) {
			if (dsParameter.getGroup().hasDatum()) {
				ret.setDownstreamDatum((float) rl.get(ret.getDownstreamLocationId()).getGeoPoint(environment.getSystemTime()).getZ());
			}
			if (usParameter.getGroup().hasDatum()) {
				ret.setUpstreamDatum((float) rl.get(upLocations[0]).getGeoPoint(environment.getSystemTime()).getZ());
			}
		}

		// One display-unit conversion is stored per upstream location, in the same order as
		// getUpstreamLocations.
		if (showDisplayUnits) {
			ret.setDownstreamDisplayUnitConverion(dsParameter.getGroup().getDisplayUnitConversion());
			final UnitConversion[] usConversions = new UnitConversion[upLocations.length];
			for (int i = 0; i < upLocations.length; i++) {
				usConversions[i] = rp.get(ret.getUpstreamLocationParameterId(upLocations[i])).getGroup().getDisplayUnitConversion();
			}
			ret.setUpstreamDisplayUnitConversions(usConversions);
		}

		return ret;
	}

	/**
	 * Makes an InputTimeSerieSetType for downstream location with information in CorrelationDisplayConfiguration
	 *
	 * @return TimeSerieSetType.
	 */
	private TimeSeriesSetComplexType getDownstreamTimeSeriesSetComplexType() {
		// Throws IllegalStateException for the NONE downstream. canCompute normally rules that
		// case out before this is reached.
		TravelTimeLocation downstreamTravelTimeLocation = downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex];
		if (downstreamTravelTimeLocation == TravelTimeLocation.NONE)
			throw new IllegalStateException(messages.getString("CorrelationDialog.2"));

		TimeSeriesSetComplexType ret = new TimeSeriesSetComplexType();
		TimeSeriesSetInfo inputTimeSerieInfo = configuration.getInputTimeSerieInfo();
		ret.setDescription(messages.getString("CorrelationDialog.9"));

		// Choice 1
		TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
		choice1.setModuleInstanceId(new String[]{inputTimeSerieInfo.getModuleInstanceId()});
		ret.setTimeSeriesSetComplexTypeChoice(choice1);
		ret.setValueType("scalar");
		// ParameterId: Is defined in DownstreamLocation if not use the default id
		ret.setParameterId(
				downstreamTravelTimeLocation.getParameterId() == null ? inputTimeSerieInfo.getParameterId() : downstreamTravelTimeLocation.getParameterId());
		// Every qualifier id configured for the input series is copied.
		for (String qualifierId1 : inputTimeSerieInfo.getQualifierId()) {
			ret.addQualifierId(qualifierId1);
		}

		// Choice 2: LocationId is that of the ForecastLocation
		TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
		choice2.setLocationId(new String[]{downstreamTravelTimeLocation.getId()});

		ret.setTimeSeriesSetComplexTypeChoice2(choice2);
		ret.setTimeSeriesType(inputTimeSerieInfo.getTimeSeriesType().toString());
		ret.setTimeStep(inputTimeSerieInfo.getTimeStep());

		// Choice 3
		TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
		choice3.setRelativeViewPeriod(inputTimeSerieInfo.getRelativeViewPeriod());

		ret.setTimeSeriesSetComplexTypeChoice3(choice3);
		ret.setReadWriteMode(inputTimeSerieInfo.getReadWriteMode().toString());

		return ret;
	}

	/**
	 * Makes an InputTimeSerieSetType for upstream locations with information in CorrelationDisplayConfiguration
	 *
	 */
	private TimeSeriesSetComplexType getUpstreamTimeSeriesSetComplexType() {
		// The whole selected upstream group becomes one time series set, one location id per
		// member.
		TravelTimeLocations upstreamTravelTimeLocationsList = getSelectedUpstreamLocations();
		if (upstreamTravelTimeLocationsList == TravelTimeLocations.NONE)
			throw new IllegalStateException(messages.getString("CorrelationDialog.6"));

		TimeSeriesSetComplexType ret = new TimeSeriesSetComplexType();
		TimeSeriesSetInfo inputTimeSerieInfo = configuration.getInputTimeSerieInfo();
		ret.setDescription(messages.getString("CorrelationDialog.7"));

		// Choice 1
		TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
		choice1.setModuleInstanceId(new String[]{inputTimeSerieInfo.getModuleInstanceId()});
		ret.setTimeSeriesSetComplexTypeChoice(choice1);
		ret.setValueType("scalar");
		// ParameterId: Is defined in first UpstreamLocation if not use the default id
		TravelTimeLocation first = upstreamTravelTimeLocationsList.get(0);
		assert first != null;
		// Only the first upstream location's parameter id, or the configured default, is used for
		// all the upstream location ids.
		ret.setParameterId(first.getParameterId() == null ? inputTimeSerieInfo.getParameterId() : first.getParameterId());

		for (String qualifierId : inputTimeSerieInfo.getQualifierId()) {
			ret.addQualifierId(qualifierId);
		}

		// Choice 2: LocationIds are those of the upstream locations
		TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();

		for (int i = 0; i < upstreamTravelTimeLocationsList.size(); i++) {
			TravelTimeLocation location = upstreamTravelTimeLocationsList.get(i);
			assert location != null;
			choice2.addLocationId(location.getId());
		}

		ret.setTimeSeriesSetComplexTypeChoice2(choice2);
		ret.setTimeSeriesType(inputTimeSerieInfo.getTimeSeriesType().toString());
		ret.setTimeStep(inputTimeSerieInfo.getTimeStep());

		// Choice 3
		TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
		choice3.setRelativeViewPeriod(inputTimeSerieInfo.getRelativeViewPeriod());

		ret.setTimeSeriesSetComplexTypeChoice3(choice3);
		ret.setReadWriteMode(inputTimeSerieInfo.getReadWriteMode().toString());

		return ret;
	}

	private TimeSeriesSetComplexType getForecastTimeSeriesSetComplexType() {

		TravelTimeLocation downstreamTravelTimeLocation = downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex];
		// Throws NullPointerException here, where the downstream builder throws
		// IllegalStateException for the same case.
		if (downstreamTravelTimeLocation == TravelTimeLocation.NONE)
			throw new NullPointerException(messages.getString("CorrelationDialog.2"));

		TimeSeriesSetComplexType ret = new TimeSeriesSetComplexType();
		TimeSeriesSetInfo outputTimeSerieInfo = configuration.getOutputTimeSerieInfo();
		// Without output info this returns null, and null is what gets set as the output set.
		if (outputTimeSerieInfo == null)
			return null;

		ret.setDescription(messages.getString("CorrelationDialog.9"));

		// Choice 1
		TimeSeriesSetComplexTypeChoice choice1 = new TimeSeriesSetComplexTypeChoice();
		choice1.setModuleInstanceId(new String[]{outputTimeSerieInfo.getModuleInstanceId()});
		ret.setTimeSeriesSetComplexTypeChoice(choice1);

		ret.setValueType(TimeSeriesValueType.SCALAR.toString());
		// ParameterId: Is defined in DownstreamLocation if not use the default id
		ret.setParameterId(
				downstreamTravelTimeLocation.getParameterId() == null ? outputTimeSerieInfo.getParameterId() : downstreamTravelTimeLocation.getParameterId());
		for (String qualifierId1 : outputTimeSerieInfo.getQualifierId()) {
			ret.addQualifierId(qualifierId1);
		}

		// Choice 2: LocationId is that of the Forecastlocation
		TimeSeriesSetComplexTypeChoice2 choice2 = new TimeSeriesSetComplexTypeChoice2();
		choice2.setLocationId(new String[]{downstreamTravelTimeLocation.getId()});

		ret.setTimeSeriesSetComplexTypeChoice2(choice2);

		// The type VALUE_3 is written as SIMULATED_HISTORICAL; every other type is written as its
		// own string.
		if (outputTimeSerieInfo.getTimeSeriesType() == TimeSeriesTypeEnumStringType.VALUE_3) {
			ret.setTimeSeriesType(TimeSeriesType.SIMULATED_HISTORICAL.toString());
		} else {
			ret.setTimeSeriesType(outputTimeSerieInfo.getTimeSeriesType().toString());
		}
		ret.setTimeStep(outputTimeSerieInfo.getTimeStep());

		// Choice 3
		TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
		choice3.setRelativeViewPeriod(outputTimeSerieInfo.getRelativeViewPeriod());

		ret.setTimeSeriesSetComplexTypeChoice3(choice3);
		ret.setReadWriteMode(outputTimeSerieInfo.getReadWriteMode().toString());

		return ret;
	}

	private CorrelationComplexType getCorrelationComplexType() {
		CorrelationComplexType correlationComplexType = new CorrelationComplexType();

		TravelTimeLocation downstreamTravelTimeLocation = downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex];
		// Only null is rejected here. The NONE sentinel is not checked in this method; canCompute
		// excludes it beforehand.
		if (downstreamTravelTimeLocation == null)
			throw new NullPointerException(messages.getString("CorrelationDialog.2"));

		correlationComplexType.setForecastLocationId(downstreamTravelTimeLocation.getId());
		correlationComplexType.setEquationType(regressionEquation.getEquationType());
		correlationComplexType.setEventSetsDescriptorId(configuration.getEventSetsDescriptorId());
		correlationComplexType.setTravelTimesDescriptorId(configuration.getTravelTimesDescriptorId());
		// A configuration without an event selection type defaults to TRAVELTIME.
		EventSelectionTypeType type = configuration.getEventSelectionType();
		if (type == null) {
			type = EventSelectionTypeType.TRAVELTIME;
		}
		correlationComplexType.setEventSelectionType(type);
		// Null after a downstream change, because setSelectedDownstreamLocation clears the
		// criteria.
		correlationComplexType.setSelectionCriteria(selectionCriteria);

		return correlationComplexType;
	}

	/**
	 * Returns no events for a NONE downstream. Otherwise this relies on loadDownstreamEventSets
	 * having filled correlationEventSets.
	 */
	public CorrelationEvent[] getCorrelationEventsSelection() {
		TravelTimeLocation downstreamTravelTimeLocation = downstreamTravelTimeLocationList[downstreamTravelTimeLocationIndex];

		if (downstreamTravelTimeLocation == TravelTimeLocation.NONE)
			return new CorrelationEvent[0];

		// Uses the same parameter fallback as the downstream input set, so events match the series
		// being correlated.
		String downstreamParamId = downstreamTravelTimeLocation.getParameterId();
		if (downstreamParamId == null) {
			downstreamParamId = configuration.getInputTimeSerieInfo().getParameterId();
		}
		ArrayList<CorrelationEvent> list = correlationEventSets.getEvents(downstreamParamId, downstreamTravelTimeLocation.getId());
		return CorrelationEvent.clasz.newArrayFrom(list);
	}

	/**
	 * A null configuration clears the cache. The same descriptor id keeps the cached sets. A new
	 * id is looked up in the controller's event set list.
	 */
	protected void loadDownstreamEventSets() {
		if (configuration == null) {
			correlationEventSets = null;
			return;
		}
		final String newId = configuration.getEventSetsDescriptorId();
		// Guard the same event sets id, returns the same events.
		if (correlationEventSets != null && correlationEventSets.getId().equals(newId))
			return;
		correlationEventSets = correlationController.getEventsSetsList().get(newId);
	}

	/**
	 * Changes only the display: listeners are notified without recomputing.
	 */
	public void setPlotType(final PlotType plotType) {
		this.plotType = plotType;
		fireEventSelectionModelChanged();
	}

	public boolean isScatterPlot() {
		return plotType == PlotType.SCATTER_PLOT;
	}

	public boolean isTravelTimePlot() {
		return plotType == PlotType.TRAVELTIME_PLOT;
	}

	/**
	 * Goes through a static setter on TravelTimeLocation, so the setting is not held by this
	 * model.
	 */
	public void setLocationIdsVisible(boolean isLocationIdsVisible) {
		TravelTimeLocation.setLocationIdVisible(isLocationIdsVisible);
		fireEventSelectionModelChanged();
	}

	/**
	 * Recomputes only on an actual change, because the datum is applied in
	 * privateGetCorrelationSet and passed to runHydrographForecast.
	 */
	public void setShowLocalDatum(boolean selected) throws WorkflowPluginException, ValidationException {
		if (showLocalDatum == selected)
			return;
		this.showLocalDatum = selected;
		computeCorrelation();
	}

	/**
	 * Recomputes only on an actual change, because the unit conversions are applied in
	 * privateGetCorrelationSet.
	 */
	public void setShowDisplayUnits(boolean selected) throws WorkflowPluginException, ValidationException {
		if (showDisplayUnits == selected)
			return;
		this.showDisplayUnits = selected;
		computeCorrelation();
	}

	public boolean isShowDisplayUnits() {
		return showDisplayUnits;
	}

	public boolean isShowLocalDatum() {
		return showLocalDatum;
	}

	/**
	 * Returns a name-sorted, non-empty list or throws DataStoreException. There are two modes,
	 * depending on whether display descriptors are configured.
	 */
	private static ArrayList<ConfigFile> getConfigFiles(Config config) throws DataStoreException {
		final DisplayDescriptors displayDescriptors = config.getSystemConfig().getDisplayDescriptors();
		final ConfigFileSelection allFiles = config.getDisplayConfigFiles().getDefaults();
		final ArrayList<ConfigFile> result = new ArrayList<>();

		if (displayDescriptors == DisplayDescriptors.NONE) {
			// Use all files
			int n = allFiles.size();
			// With no display descriptors, every default display file whose schema name is
			// "correlationDisplay.xsd" is taken. A file whose schema name lookup throws is
			// skipped.
			for (int i = 0; i < n; i++) {
				final ConfigFile configFile = allFiles.get(i);
				try {
					if (!TextUtils.equals(configFile.getSchemaName(), "correlationDisplay.xsd")) {
						continue;
					}
				} catch (final Exception e) {
					continue;
				}
				result.add(configFile);
			}
			Collections.sort(result, ConfigFile::nameComparator);
			if (!result.isEmpty()) {
				return result;
			}
			throw new DataStoreException("Display config files found for the CorrelationDialog!.");
		}

		// Determine the descriptor used for the CorrelationDialog
		DisplayDescriptor displayDescriptor = null;
		// The descriptor whose class name equals CorrelationDialog's fully qualified name is used,
		// and the first match wins.
		for (DisplayDescriptor dp : displayDescriptors) {
			if (dp.getClassName().equals(CorrelationDialog.class.getName())) {
				displayDescriptor = dp;
				break;
			}
		}
		if (displayDescriptor == null) {
			throw new DataStoreException("No DisplayDescriptor configured for the CorrelationDialog! Please check the DisplayDescriptors config.");
		}

		// Filter the files from the defaults,
		for (DisplayInstanceDescriptor di : config.getSystemConfig().getDisplayInstanceDescriptors()) {
			// Instance descriptors are matched against the chosen descriptor by identity.
			if (di.getDisplayDescriptor() != displayDescriptor)
				continue;

			// Instances without a default file are skipped.
			final ConfigFile defaultFileForInstanceDescriptor = allFiles.get(di);
			if (defaultFileForInstanceDescriptor == null)
				continue;

			result.add(defaultFileForInstanceDescriptor);
		}
		Collections.sort(result, ConfigFile::nameComparator);
		if (!result.isEmpty()) {
			return result;
		}
		throw new DataStoreException("No ConfigFiles configured for the CorrelationDialog! Please check the ConfigFiles config.");
	}

	@Override
	public void dispose() {
		// Stops the controller initialization thread through ThreadUtils.stop, passing 1000 as its
		// first argument.
		ThreadUtils.stop(1000, correlationInitializationThread);
	}
}
