/*
 * Runs each configured error-model set as a workflow step. For each set it reads the observed,
 * simulated and output time series through one shared TimeSeriesView, merges the simulated series
 * into one value array, and cleans the observed values: unreliable and optionally doubtful values
 * become missing, gaps can be filled, and out-of-range values are dropped. It then runs an
 * auto-order or fixed-order model and writes the clamped result into the output series. Per-set
 * state (modelType, modelChoice) is set by setModelType before any location is processed.
 * currentSimulatedPeriod is set by each merge and read by the write that follows it. The filler
 * callbacks read maxGapLength and defaultValue, which interpolateArray sets just before filling.
 * Invalid input or a failing model leads to writing the merged simulated values instead.
 */
package nl.ixvodex.fews.system.plugin.errormodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.fews.castor.AutoOderMethodComplexType;
import nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice;
import nl.ixvodex.fews.castor.ErrorModelSetsComplexType;
import nl.ixvodex.fews.castor.FixedOderMethodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod.AutoOrderErrorModel;
import nl.ixvodex.fews.system.plugin.errormodel.fixedOrderMethod.FixedOrderErrorModel;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Part of the error-correction module set. This is an error model which
 * produces an outcome based on simulations and observed measurements.
 */

public class ErrorModel extends DeprecatedAbstractWorkflowPlugin implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Codes for modelType, chosen by setModelType and switched on in runForSingleLocation to build
	 * the matching model.
	 */
	public static final int AUTO_ORDER_ERROR_MODEL = 0;

	public static final int FIXED_ORDER_ERROR_MODEL = 1;

	/**
	 * idKind selecting the simulated time series ids.
	 */
	private static final int SIMULATED = 0;

	/**
	 * idKind selecting the observed time series id.
	 */
	private static final int OBSERVED = 1;

	/**
	 * Unmarshalled errorModelSets configuration, set by init() before the set loop. Besides the
	 * sets, it supplies the coefficient-info log level used for every model.
	 */
	private ErrorModelSetsComplexType errorRun;
	/**
	 * Created once per run(); every read sets local datum to true first, and every output write
	 * goes through it.
	 */
	private TimeSeriesView timeSeriesView;
	/**
	 * Period covered by the most recently merged simulated values. writeOutputValues fits the
	 * output series to it. In loop mode it is overwritten per location, so each location's merge
	 * is followed by that location's write before the next merge.
	 */
	private Period currentSimulatedPeriod = null; // currentSimulatedPeriod is
	// reset for utilized simulated period
	private int modelType;
	/**
	 * Choice element of the set being run; supplies the auto-order or fixed-order configuration
	 * when the model is built.
	 */
	private ErrorModelSetComplexTypeChoice modelChoice;
	/**
	 * Set by interpolateArray and read by the three fillers; a gap is only filled when its length
	 * is at most maxGapLength + 1.
	 */
	private int maxGapLength;

	/**
	 * Runs every configured error model set and writes the (updated) values.
	 */
	@Override
	public void run(final DataStore store, final TaskRunDescriptor descriptor,
	 final ModuleInstanceDescriptor moduleInstanceDescriptor,
					final Ensemble ensemble, final ConfigFile configFile) throws Exception {
		
		if (log.isDebugEnabled()) {
			log.debug("ErrorModel started for Task - " + descriptor);
		}

		// init() and the descriptor getters used below read what the base class stores, so the
		// base class is initialised first.
		super.init(store, descriptor, moduleInstanceDescriptor, ensemble, configFile);

		init();
		// The view is bound to this task run, module instance and ensemble; all sets read and
		// write through it.
		timeSeriesView = store.createTimeSeriesView(descriptor, moduleInstanceDescriptor, ensemble);

		// Loop over series separately
		final ErrorModelSetComplexType[] errorModelSet = errorRun.getErrorModelSet();
		// Sets run in configuration order; nothing is caught here, so an exception in one set
		// stops the remaining sets.
		for (int i = 0; i < errorModelSet.length; i++) {
			if (log.isDebugEnabled())
				log.debug("Started error model run: " + i);
			runErrorModel(errorModelSet[i]);
			if (log.isDebugEnabled())
				log.debug("Finished error model run: " + i);
		}

		if (log.isDebugEnabled()) {
			log.debug("ErrorModel.Finished");
		}
	}

	private void runErrorModel(final ErrorModelSetComplexType type) throws WorkflowPluginException,
			ValidationException, DataStoreException {

		// A null entry in the configured set array is rejected before any reading.
		if (type == null) {
			throw new IllegalArgumentException("errorModelSetComplexType == null");
		}

		// Must precede runForSingleLocation, which reads modelType and modelChoice; it also throws
		// when neither an auto-order nor a fixed-order method is configured.
		setModelType(type.getErrorModelSetComplexTypeChoice());

		if (log.isDebugEnabled()) {
			log.debug("Reading measurement values");
		}
		// The observed side must resolve to exactly one configured timeSeriesSet, although reading
		// it may still yield several arrays.
		final TimeSeriesSet observedTimeSeriesSet = getObservedTimeSeriesSet(type);
		final TimeSeriesArrays observedTimeSeriesArrays = getObservedTimeSeriesArrays(observedTimeSeriesSet);

		if (log.isDebugEnabled()) {
			log.debug("Reading simulation values");
		}
		// The simulated side may name several sets, whose arrays are later merged into one value
		// array per location.
		final TimeSeriesSets simulatedTimeSeriesSets = getSimulatedTimeSeriesSets(type);
		final TimeSeriesArrays simulatedTimeSeriesArrays = getSimulatedTimeSeriesArrays(simulatedTimeSeriesSets);

		final TimeSeriesArrays outputTimeSeriesArrays = getOutputTimeSeriesArrays(type);

		// Either pair the series per location or use a single observed and output series
		if (type.getLoopOverMultipleTimeSeries()) {
			runLoopOverLocations(observedTimeSeriesArrays, simulatedTimeSeriesArrays, outputTimeSeriesArrays, type);
		} else {
			runWithoutLoop(observedTimeSeriesArrays, simulatedTimeSeriesArrays, outputTimeSeriesArrays,
					type, observedTimeSeriesSet);
		}

	}


	private void runLoopOverLocations(final TimeSeriesArrays observedTimeSeriesArrays,
									  final TimeSeriesArrays simulatedTimeSeriesArrays,
									  final TimeSeriesArrays outputTimeSeriesArrays,
									  final ErrorModelSetComplexType type)
			throws WorkflowPluginException, ValidationException {

		// Exactly one observed series per original location; a second one for the same location
		// makes put return the first and triggers the config error.
		HashMap<Location,TimeSeriesArray> observedTimeSeriesArraysPerLocation = new HashMap<Location, TimeSeriesArray>();
		for (int i = 0; i < observedTimeSeriesArrays.size(); i++) {
			TimeSeriesArray observedArray = observedTimeSeriesArrays.get(i);
			Location location = ((FewsTimeSeriesHeader)observedArray.getHeader()).getOriginalLocation();
			if (observedTimeSeriesArraysPerLocation.put(location, observedArray) != null )
				throw new WorkflowPluginException("Config.Error: Multiple observed input time series found for location " + location + 
						". Option loopOverMultipleTimeSeries does not support multiple observed ensemble members, qualifiers and/or parameters for the same location.");
		}

		// Several simulated series may share a location; they are merged per location later.
		MultiHashMap<Location,TimeSeriesArray> simulatedTimeSeriesArraysPerLocation = new MultiHashMap<Location, TimeSeriesArray>(simulatedTimeSeriesArrays.size());
		for (int i = 0; i < simulatedTimeSeriesArrays.size(); i++) {
			TimeSeriesArray simulatedArray = simulatedTimeSeriesArrays.get(i);
			Location location = ((FewsTimeSeriesHeader)simulatedArray.getHeader()).getOriginalLocation();
			simulatedTimeSeriesArraysPerLocation.add( location, simulatedArray );
		}
		// -1 marks that no location has been counted yet. Every location must have the same number
		// of simulated series, e.g. location A with 2 and B with 3 gives the config error.
		int simulatedTimeSeriesCount = -1;
		for( Location location : simulatedTimeSeriesArraysPerLocation.keySet() ) {
			int  size = simulatedTimeSeriesArraysPerLocation.size(location);
			if( simulatedTimeSeriesCount == -1 ) 
				simulatedTimeSeriesCount = size;
			else if( size != simulatedTimeSeriesCount  ) 
				throw new WorkflowPluginException("Config.Error: Not all locations have the same number of simulated time series. Please check errorModelSets configuration.");
		}	
		
		// Same one-per-location rule as for observed series, applied to output series.
		HashMap<Location,TimeSeriesArray> outputTimeSeriesArraysPerLocation = new HashMap<Location, TimeSeriesArray>();
		for (int i = 0; i < outputTimeSeriesArrays.size(); i++) {
			TimeSeriesArray outputArray = outputTimeSeriesArrays.get(i);
			Location location = ((FewsTimeSeriesHeader)outputArray.getHeader()).getOriginalLocation();
			if (outputTimeSeriesArraysPerLocation.put(location, outputArray) != null )
				throw new WorkflowPluginException("Config.Error: Multiple output time series found for location " + location + 
						". Option loopOverMultipleTimeSeries does not support multiple output ensemble members, qualifiers and/or parameters for the same location.");
		}
		// Outputs drive the pairing. Matched observed and simulated entries are removed from their
		// maps, so anything left afterwards was never paired with an output.
		for (int i = 0; i < outputTimeSeriesArrays.size(); i++) {
			TimeSeriesArray outputArray = outputTimeSeriesArrays.get(i);
			Location location = ((FewsTimeSeriesHeader)outputArray.getHeader()).getOriginalLocation();
			TimeSeriesArray observedArray = observedTimeSeriesArraysPerLocation.remove(location);
			// A missing observed or simulated series throws here, after earlier locations in this
			// loop have already been written.
			if (observedArray == null )
				throw new WorkflowPluginException("Config.Error: observed input time series for location "+location+" not found.");
			List<TimeSeriesArray> simulatedTimeSeriesArrayList = simulatedTimeSeriesArraysPerLocation.remove(location);
			if (simulatedTimeSeriesArrayList == null || simulatedTimeSeriesArrayList.isEmpty())
				throw new WorkflowPluginException("Config.Error: simulated input time series for location "+location+" not found.");
			TimeSeriesArray[] simTimeSeriesArrayArray = simulatedTimeSeriesArrayList.toArray(new TimeSeriesArray[simulatedTimeSeriesArrayList.size()]);
			TimeSeriesArrays simulatedTimeSeriesArraysForLocation = new TimeSeriesArrays(simTimeSeriesArrayArray);
			// Merging also sets currentSimulatedPeriod for this location, which the write inside
			// runForSingleLocation then uses.
			double[] simulatedValues = getMergedSimulatedInputValues(simulatedTimeSeriesArraysForLocation, type.getIgnoreTrailingMissingsInSimulatedTimeSeries());
			runForSingleLocation(observedArray, simulatedValues, outputArray, type, simulatedTimeSeriesArraysForLocation);
		}
		// Leftover inputs without an output series are reported only after all matched locations
		// have been processed and written.
		if( !observedTimeSeriesArraysPerLocation.isEmpty() )
			throw new WorkflowPluginException("Config.Error: observed input time series for following locations are not used: "+new ArrayList<Location>(observedTimeSeriesArraysPerLocation.keySet()) );
		if( !simulatedTimeSeriesArraysPerLocation.isEmpty() )
			throw new WorkflowPluginException("Config.Error: simulated input time series for following locations are not used: "+new ArrayList<Location>(simulatedTimeSeriesArraysPerLocation.keySet()) );
	}

	private void runWithoutLoop(final TimeSeriesArrays observedTimeSeriesArrays, final TimeSeriesArrays simulatedTimeSeriesArrays, final TimeSeriesArrays outputTimeSeriesArrays,  final ErrorModelSetComplexType type, final TimeSeriesSet observedTimeSeriesSet)  throws WorkflowPluginException, ValidationException {
	
		// More than one observed array is rejected when no location loop is configured.
		if (observedTimeSeriesArrays.size() > 1) {
			throw new WorkflowPluginException("Config.Error: Multiple time series found for observed input variable timeSeriesSet: " + observedTimeSeriesSet + ". If loopOverMultipleTimeSeries is false, then there should be only one observed input time series." );
		}
		final TimeSeriesArray observedTimeSeriesArray = observedTimeSeriesArrays.get(0);
		// merge computes the minimum simulatedPeriod
		// required to set the
		// (minimum) simulation period before
		// writing
		final double[] simulatedValues = getMergedSimulatedInputValues(simulatedTimeSeriesArrays, type.getIgnoreTrailingMissingsInSimulatedTimeSeries());

		// Likewise only a single output array is accepted in this mode.
		if (outputTimeSeriesArrays.size() > 1) {
			throw new WorkflowPluginException("Config.Error: Multiple time series found for output variable timeSeriesSet. If loopOverMultipleTimeSeries is false, then there should be only one output time series." );
		}
		final TimeSeriesArray outputTimeSeriesArray = outputTimeSeriesArrays.get(0);

		runForSingleLocation( observedTimeSeriesArray, simulatedValues,
				outputTimeSeriesArray,  type, simulatedTimeSeriesArrays);
	}

	private void runForSingleLocation (TimeSeriesArray observedTimeSeriesArray, double[] mergedSimulatedValues, TimeSeriesArray outputTimeSeriesArray, ErrorModelSetComplexType type, TimeSeriesArrays simulatedTimeSeriesArrays ) throws WorkflowPluginException, ValidationException {
		
		// Readable parameter/location descriptions used in log messages and handed to the
		// auto-order model.
		String obsInfo = getInfoAboutTimeSeriesArray(observedTimeSeriesArray);
		String simInfo = getInfoAboutTimeSeriesArrays(simulatedTimeSeriesArrays);
		
		// Cleared by any of the checks below. When it ends false, the merged simulated values are
		// written unchanged apart from min/max clamping.
		boolean validData = true;

		// Length zero arises for example when trailing-missing truncation removes every value.
		if( mergedSimulatedValues.length == 0 ) { 
			validData = false;
			log.error("ErrorModel.InvalidData: All values missing for simulated time series: " + simInfo + " Writing original simulated values to datastore.");
		}
		// Any NaN in the merged simulated values invalidates the run; the message lists each
		// simulated series that contains missing values.
		if( DoubleArrayUtils.containsNaN(mergedSimulatedValues) ) {
			validData = false;
			StringBuilder builder = new StringBuilder( "ErrorModel.InvalidData: Some values missing for simulated time series: ");
			for(int i = 0; i < simulatedTimeSeriesArrays.size(); i++) {
				TimeSeriesArray array = simulatedTimeSeriesArrays.get(i);
				if( array.countMissings() > 0 )  
					builder.append(array).append('\n');
			}
			builder.append(" Writing original simulated values to datastore.");
			log.error( builder.toString() ) ;
		}
			
		double[] observedValues = getObservedInputValues(observedTimeSeriesArray, type); 
		// Observed values are cut to the simulated length, e.g. 48 observed and 40 simulated
		// values keep the first 40. A shorter observed array is left as it is.
		if( observedValues.length > mergedSimulatedValues.length ) {
			observedValues = Utils.subArray(observedValues, 0, mergedSimulatedValues.length);
		}			
		// Only an all-missing observed array invalidates the data; the level of this message is
		// configurable per set.
		if ( !DoubleArrayUtils.containsNonNaN(observedValues) ) { 
			validData = false;
			String msg =  "ErrorModel.InvalidData: All values missing for observed time series: "
					+ obsInfo + " Writing original simulated values to datastore.";
			logMessage(type.getLogLevelNoObservedValues(), msg );
		}
		
		AbstractErrorModel errorModel;
		double[] refinedValues;
		if (validData) {
			switch (modelType) {
			case AUTO_ORDER_ERROR_MODEL:
				// The auto-order model also receives the observed time step in milliseconds.
				long stepMillis = observedTimeSeriesArray.getTimeStep().getStepMillis();
				errorModel = new AutoOrderErrorModel(modelChoice.getAutoOrderMethod(), getTaskRunDescriptor(), getConfigFile(), stepMillis, obsInfo, simInfo );
				break;

			case FIXED_ORDER_ERROR_MODEL:
				errorModel = new FixedOrderErrorModel(modelChoice.getFixedOrderMethod(), getTaskRunDescriptor(), getConfigFile());
				break;
			default:
				throw new WorkflowPluginException("Unknown error model type: " + modelType);

			}
			// The coefficient-info log level comes from the top-level configuration, so it is the
			// same for every set.
			errorModel.setCoefficientsInfoLogLevel(getLog4jLogLevel(errorRun.getLogLevelCoefficientsInfo()));
			try {
				errorModel.runErrorModel(observedValues, mergedSimulatedValues, ((FewsTimeSeriesHeader) outputTimeSeriesArray.getHeader()).getLocation() );
				refinedValues = errorModel.getUpdatedValues();
			} catch (WorkflowPluginException e) {
				log.warn("ErrorModel.InvalidData: " + e.getMessage(), e);
				refinedValues = mergedSimulatedValues;
				log.warn("Due to invalid data, writing original simulated values to datastore.");
			}
		} else {
			refinedValues = mergedSimulatedValues;
		}

		// Clamping runs on every branch. It changes the array in place, which in the fallback
		// branches is the merged simulated array itself.
		checkUpdatedValues(refinedValues, type);

		// Write values
		if (log.isDebugEnabled()) {
			log.debug("Writing (updated) values");
		}
		writeOutputValues(refinedValues, outputTimeSeriesArray);
	}
	
	
	/**
	 * One line per array, each in the form produced by getInfoAboutTimeSeriesArray.
	 */
	private static String getInfoAboutTimeSeriesArrays( final TimeSeriesArrays arrays ) {
		final StringBuilder builder = new StringBuilder(100);
		for( int i = 0; i < arrays.size(); i++ ) {
			final TimeSeriesArray array = arrays.get(i);
			builder.append( getInfoAboutTimeSeriesArray(array) ).append('\n');
		}
		return builder.toString();
	}


	/**
	 * Uses the header's location, not the original location used for pairing in loop mode.
	 */
	private static String getInfoAboutTimeSeriesArray( final TimeSeriesArray array ) {
		final StringBuilder builder = new StringBuilder(100);
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		builder.append("parameter: ").append(header.getParameter()).append(", location: ").append(header.getLocation());
		return builder.toString();
	}	

	/**
	 * Describes configured sets rather than read arrays; locations are resolved at the task run's
	 * time0.
	 */
	private String getInfoAboutTimeSeriesSets( final TimeSeriesSets sets ) {
		final StringBuilder builder = new StringBuilder(100);
		for( int i = 0; i < sets.size(); i++ ) {
			final TimeSeriesSet set = sets.get(i);
			builder.append("parameter: ").append(set.getParameter());
			builder.append(", location(s): ").append( set.getLocations(getTaskRunDescriptor().getTime0() ) );
			builder.append('\n');
		}
		return builder.toString();
	}

	
	/**
	 * Clamps in place. For example, with min 0 and max 10, -2 becomes 0, 12 becomes 10, and NaN
	 * stays NaN because comparisons with NaN are false. Min is applied before max, so if min
	 * exceeds max the max wins.
	 */
	private static void checkUpdatedValues(final double[] updatedValues,
			final ErrorModelSetComplexType type) {
		if (type.hasMaxResult()) {
			if (log.isDebugEnabled())
				log.debug("Setting the maximum value for the Updated values to: " + type.getMaxResult());
		}
		if (type.hasMinResult()) {
			if (log.isDebugEnabled())
				log.debug("Setting the minimum value for the Updated values to: " + type.getMinResult());
		}
		for (int k = 0; k < updatedValues.length; k++) {
			if (type.hasMinResult())
				if (updatedValues[k] < type.getMinResult()) {
					updatedValues[k] = type.getMinResult();
				}
			if (type.hasMaxResult())
				if (updatedValues[k] > type.getMaxResult()) {
					updatedValues[k] = type.getMaxResult();
				}
		}
	}

	/**
	 * Auto-order takes precedence if both methods are present; the choice is stored so the model
	 * can later be built from it.
	 */
	private void setModelType(final ErrorModelSetComplexTypeChoice choice) throws WorkflowPluginException {
		this.modelChoice =choice;
		if (choice.getAutoOrderMethod() != null) {
			modelType = AUTO_ORDER_ERROR_MODEL;
		} else if (choice.getFixedOrderMethod() != null) {
			modelType = FIXED_ORDER_ERROR_MODEL;
		} else {
			throw new WorkflowPluginException("Unknown error model type: "
					+ choice);
		}
	}

	private TimeSeriesArrays getObservedTimeSeriesArrays(final TimeSeriesSet timeSeriesSet)	throws WorkflowPluginException, DataStoreException {
		// Every read in this class sets local datum first, so observed, simulated and output
		// values are read on the same datum basis.
		timeSeriesView.setLocalDatum(true);
		final TimeSeriesArrays observedInput = timeSeriesView.read( timeSeriesSet);
		// A non-scalar common type is rejected, because the model works on one value per time
		// step.
		if (observedInput.getCommonType() != TimeSeriesArray.Type.SCALAR) {
			throw new WorkflowPluginException("Config.Error: All observed time series must be of type scalar: " + getInfoAboutTimeSeriesSets(new TimeSeriesSets(timeSeriesSet) ) );
		}
		
		return observedInput;
	}

	private TimeSeriesArrays getSimulatedTimeSeriesArrays(final TimeSeriesSets timeSeriesSet) throws WorkflowPluginException, DataStoreException {
		timeSeriesView.setLocalDatum(true);
		final TimeSeriesArrays simulatedInput = timeSeriesView.read(timeSeriesSet);
		if (simulatedInput.getCommonType() != TimeSeriesArray.Type.SCALAR) {
			throw new WorkflowPluginException("Config.Error: All simulated time series must be of type scalar: " + getInfoAboutTimeSeriesSets(timeSeriesSet));
		}
		return simulatedInput;
	}

	/**
	 * Resolves the output set from configuration, reads the existing output arrays and requires
	 * them to be scalar; the arrays returned here are the ones later filled and written.
	 */
	private TimeSeriesArrays getOutputTimeSeriesArrays(final ErrorModelSetComplexType type) throws WorkflowPluginException, ValidationException, DataStoreException {
		final TimeSeriesSetComplexType outputVarTimeSeriesSetComplexType = type.getOutputVariable().getTimeSeriesSet();
		if (outputVarTimeSeriesSetComplexType == null) {
			throw new WorkflowPluginException("Config.Error: Cannot find output timeSeriesSet.");
		}
		final TimeSeriesSet outputVarTimeSeriesSet = TimeSeriesSet.createFromCastor(outputVarTimeSeriesSetComplexType,
				getTaskRunDescriptor(), ConfigFile.NONE);
		
		// read output with localDatum
		timeSeriesView.setLocalDatum(true);
		TimeSeriesArrays outputTimeSeriesArrays = timeSeriesView.read(outputVarTimeSeriesSet);


		if (outputTimeSeriesArrays.getCommonType() != TimeSeriesArray.Type.SCALAR) {
			throw new WorkflowPluginException("Config.Error: All output time series must be of type scalar: " + getInfoAboutTimeSeriesSets(new TimeSeriesSets(outputVarTimeSeriesSet)));
		}
		return outputTimeSeriesArrays;
	}

	/**
	 * Modifies observedArray in place (missing flags and filled gaps) and returns its values
	 * copied into a new double array, with out-of-range values turned into NaN.
	 */
	private double[] getObservedInputValues( final TimeSeriesArray observedArray, final ErrorModelSetComplexType type) {

		if (log.isDebugEnabled()) {
			log.debug("Setting unreliable values to missing for Observed timeseries.");
		}

		// Unreliable values always become missing; doubtful ones only when ignoreDoubtful is set.
		observedArray.setAllUnreliableToMissing();
		// Check if the user wants to ignore the doubtful values
		if (type.getIgnoreDoubtful()) {
			if (log.isDebugEnabled()) {
				log.debug("Setting doubtful values to missing for Observed timeseries.");
			}
			observedArray.setAllDoubtfulToMissing();
		}
		
		final double[] observed = new double[observedArray.size()];

		// Get the interpolation options
		ErrorModelInterpolationComplexType intOptions = type.getInterpolationOptions();
		// If none present skip interpolating.
		if (intOptions != null) {
			// Gap filling runs before the min/max filter. Values outside the limits are therefore
			// still present as gap endpoints, and filled values can still be removed by the
			// filter.
			interpolateArray(observedArray, intOptions);
		}
		// Filter the observed (set to missing) outside maxObserved or minObserved,
		// if configured.
		if (type.hasMaxObserved()) {
			if (log.isDebugEnabled()) {
				log.debug("Skipping Observed values greater than: "	+ type.getMaxObserved());
			}
		}
		if (type.hasMinObserved()) {
			if (log.isDebugEnabled()) {
				log.debug("Skipping Observed values smaller than: "	+ type.getMinObserved());
			}
		}

		final int size = observedArray.size();
		// Filtering, e.g. with maxObserved 100: a value of 120 becomes NaN while 100 itself is
		// kept.
		for (int i = 0; i < size; i++) {
			observed[i] = observedArray.getValue(i);
			// Check for max observed
			if (type.hasMaxObserved()) {
				if (observed[i] > type.getMaxObserved()) {
					observed[i] = Double.NaN;
				}
			}
			// Check for min observed
			if (type.hasMinObserved()) {
				if (observed[i] < type.getMinObserved()) {
					observed[i] = Double.NaN;
				}
			}
		}

		return observed;
	}

	/**
	 * Produces one value per time in the union of all simulated times and records their period in
	 * currentSimulatedPeriod. The optional truncation can shrink both the array and that period.
	 */
	private double[]  getMergedSimulatedInputValues(final TimeSeriesArrays simulatedTimeSeriesArrays, final boolean ignoreTrailingMissings) {
		final long[] times = simulatedTimeSeriesArrays.toAllTimesArray();
		double[] mergedValues;
		// A single series is taken as is; with several, overlapArrays combines them on the union
		// of times.
		if (simulatedTimeSeriesArrays.size() == 1) {
			mergedValues = simulatedTimeSeriesArrays.get(0).toDoubleArray();
		} else {
			mergedValues = overlapArrays(simulatedTimeSeriesArrays, times);
		}
		currentSimulatedPeriod = simulatedTimeSeriesArrays.getPeriod();
		if (ignoreTrailingMissings) {
			mergedValues = truncateTrailingMissingSimulatedValues(mergedValues, times);
		}
		return mergedValues;
	}

	/**
	 * Earlier series take precedence: a later series only fills times that are still NaN. For
	 * example, if series 1 has t1=5 and t2 missing, and series 2 has t2=7 and t3=9, the result is
	 * 5, 7, 9. Times covered by no series stay NaN.
	 */
	private static double[] overlapArrays(final TimeSeriesArrays simulatedTimeSeriesArrays, final long[] times) {
		final double[] values = new double[times.length];
		Arrays.fill(values, Double.NaN);
		for (int j = 0; j < simulatedTimeSeriesArrays.size(); j++) {
			final TimeSeriesArray tsa = simulatedTimeSeriesArrays.get(j);
			for (int i = 0; i < times.length; i++) {
				final int index = tsa.indexOfTime(times[i]);
				if (index != -1 && Double.isNaN(values[i])) {
					values[i] = tsa.getValue(index);
				}
			}
		}
		return values;
	}

	/**
	 * truncate trailing missing values at end of simulated timeseries
	 *
	 * @param values simulated values
	 * @param times times of the simulated values
	 * @return truncated simulated values array
	 */
	private double[] truncateTrailingMissingSimulatedValues( double[] values, long[] times) {
		// For example, [1, 2, NaN, NaN] gives index 1, so the array becomes [1, 2] and the period
		// runs from times[0] to times[1]. All-NaN input gives index -1, an empty array and
		// Period.NEVER. Without trailing missings, nothing changes.
		int index = DoubleArrayUtils.lastIndexOfNonNaN(values);
		if (index != values.length - 1) {
			if (log.isDebugEnabled()) {
				log.debug("Truncating trailing missing values at the end of simulated timeseries.");
			}
			values = Clasz.doubles.resizeArray(values, index + 1);
			if (index >= 0) {
				currentSimulatedPeriod = new Period(times[0],times[index]);
			} else {
				currentSimulatedPeriod = Period.NEVER;
			}
		}
		return values;
	}

	/**
	 * Stores the gap limit and default value in fields before filling, because the filler
	 * callbacks read them.
	 */
	private void interpolateArray( final TimeSeriesArray observedArray, final ErrorModelInterpolationComplexType intOptions) {
		if (intOptions == null) {
			return;
		}
		if (observedArray == null) {
			return;
		}

		// Without a configured gap length the limit is the series size, so every inner gap
		// qualifies.
		if (intOptions.hasGapLength()) {
			maxGapLength = intOptions.getGapLength();
		} else {
			maxGapLength = observedArray.size();
		}
		
		// Without a configured default value the default filler writes NaN, which leaves those
		// gaps missing.
		if (intOptions.hasDefaultValue()) {
			defaultValue = intOptions.getDefaultValue();
		} else {
			defaultValue = Double.NaN;
		}
		
		// Type codes 0, 1 and 2 select default-value, linear or block filling; any other code
		// leaves the gaps unfilled.
		switch (intOptions.getInterpolationType().getType()) {

		case 0: // default value
			if (log.isDebugEnabled()) {
				log.debug("Filling gaps for Observed values using Default value: "+ defaultValue);
			}
			observedArray.fillInnerGaps(defaultFiller);
			break;
		case 1: // linear
			if (log.isDebugEnabled()) {
				log.debug("Filling gaps for Observed values using Linear interpolation.");
			}
			observedArray.fillInnerGaps(linearFiller);
			break;
		case 2: // block
			if (log.isDebugEnabled()) {
				log.debug("Filling gaps for Observed values using Block interpolation.");
			}
			observedArray.fillInnerGaps(blockFiller);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes output time series expanded to the current simulated period and
	 * truncated to it.
	 *
	 * @param values Array of the updated values
	 * @throws WorkflowPluginException
	 */
	private void writeOutputValues( final double[] values, TimeSeriesArray outputTimeSeriesArray)
			throws WorkflowPluginException {

		// Any failure, including the length check below, is rethrown as a WorkflowPluginException
		// carrying the original message.
		try {			
			// Expand output to current simulatedPeriod
			outputTimeSeriesArray.ensurePeriod(currentSimulatedPeriod);

			// Ensure no trailing missing values for the output
			if( !outputTimeSeriesArray.getPeriod().equals(currentSimulatedPeriod))
				outputTimeSeriesArray = outputTimeSeriesArray.subArray(currentSimulatedPeriod);

			// After fitting to currentSimulatedPeriod the output must have exactly one slot per
			// value; otherwise nothing is written.
			if (outputTimeSeriesArray.size() != values.length) {
				throw new WorkflowPluginException(
						"Length of input timeseries set differs from output timeseries set for the forecast");
			}
			final int length = outputTimeSeriesArray.size();
			for (int i = 0; i < length; i++) {
				// Values are narrowed to float for storage in the series.
				outputTimeSeriesArray.setValue(i, (float) values[i]);
			}
			timeSeriesView.write(outputTimeSeriesArray);
		} catch (Exception e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}

	}

	private void init() throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("Started Error model initialisation");
		}
		// Parses the module's config file into the errorModelSets structure used by run().
		errorRun = super.getConfigFile().unmarshal(ErrorModelSetsComplexType.class, getTaskRunDescriptor());

		if (log.isDebugEnabled()) {
			log.debug("Finished Error models initialisation");
		}
	}

	private TimeSeriesSet getObservedTimeSeriesSet(final ErrorModelSetComplexType type)
	throws WorkflowPluginException, ValidationException {
		// Builds an array of length one for the observed id; a null entry means no input variable
		// carries that id.
		final TimeSeriesSetComplexType[] observedTimeSeriesSetComplexTypes = getTimeSeriesSetComplexTypes(OBSERVED, type);
		if (observedTimeSeriesSetComplexTypes == null || observedTimeSeriesSetComplexTypes.length != 1) {
			throw new IllegalStateException("observedTimeSeriesSetComplexTypes.length != 1");
		}
		final TimeSeriesSetComplexType observedTimeSeriesSetComplexType = observedTimeSeriesSetComplexTypes[0];
		if (observedTimeSeriesSetComplexType == null) {
			throw new WorkflowPluginException("Config.Error: Cannot find observed timeSeriesSet.");
		}

		return TimeSeriesSet.createFromCastor(observedTimeSeriesSetComplexType,getTaskRunDescriptor(), ConfigFile.NONE);
	}

	/**
	 * Every simulated id must match an input variable; any unmatched id leaves a null entry and
	 * causes the config error.
	 */
	private TimeSeriesSets getSimulatedTimeSeriesSets(final ErrorModelSetComplexType type) throws WorkflowPluginException, ValidationException {
		final TimeSeriesSetComplexType[] simulatedTimeSeriesSetComplexTypes = getTimeSeriesSetComplexTypes(SIMULATED, type);
		if (simulatedTimeSeriesSetComplexTypes == null || ObjectArrayUtils.containsNull(simulatedTimeSeriesSetComplexTypes)) {
			throw new WorkflowPluginException("Config.Error: Cannot find simulated timeSeriesSet(s).");
		}

		return TimeSeriesSet.createFromCastor(simulatedTimeSeriesSetComplexTypes, getTaskRunDescriptor(), ConfigFile.NONE);
	}

	/**
	 * Returns the timeSeriesSets in the same order as the ids taken from the chosen method,
	 * matching input variables by variableId. Input variables whose id is not listed are ignored,
	 * and ids without a matching variable stay null.
	 */
	private TimeSeriesSetComplexType[] getTimeSeriesSetComplexTypes(final int idKind, final ErrorModelSetComplexType errorModelSetComplexType) throws ValidationException {
		String[] ids;
		if (errorModelSetComplexType == null) {
			return null;
		}

		final ErrorModelSetComplexTypeChoice choice = errorModelSetComplexType.getErrorModelSetComplexTypeChoice();
		final AutoOderMethodComplexType autoOderMethod = choice.getAutoOrderMethod();
		final FixedOderMethodComplexType fixedOderMethod = choice.getFixedOrderMethod();

		switch (idKind) {
		case SIMULATED:
			if (autoOderMethod != null)
				ids = autoOderMethod.getSimulatedTimeSeriesId();
			else if (fixedOderMethod != null)
				ids = fixedOderMethod.getSimulatedTimeSeriesId();
			else
				throw new ValidationException("choice is null");
			break;
		case OBSERVED:
			ids = new String[1];
			if (autoOderMethod != null) {
				ids[0] = autoOderMethod.getObservedTimeSeriesId();
			} else if (fixedOderMethod != null) {
				ids[0] = fixedOderMethod.getObservedTimeSeriesId();
			} else {
				throw new ValidationException("choice is null");
			}
			break;

		default:
			throw new IllegalStateException("Unknown type " + idKind);
		}

		final VariableComplexType[] inputVariables = errorModelSetComplexType.getInputVariable();
		final TimeSeriesSetComplexType[] array = new TimeSeriesSetComplexType[ids.length];
		for (final VariableComplexType complexType : inputVariables) {
			// convertDatum only triggers a warning; the variable is still used.
			if (complexType.hasConvertDatum()) {
				log.warn("Config error. ConvertDatum is not supported in the ARMA module.");
			}
			final int index;
			if ((index = ObjectArrayUtils.indexOf(ids, complexType.getVariableId())) > -1) {
				array[index] = complexType.getTimeSeriesSet();
			}
		}
		return array;
	}


	
	/**
	 * Maps configured codes 0 to 3 onto ERROR, WARN, INFO and DEBUG; any other code throws.
	 */
	private static Level getLog4jLogLevel( final ErrorModelLogLevelEnumStringType level ) {
		switch( level.getType() ) {
		case 0 : return Level.ERROR;
		case 1 : return Level.WARN;
		case 2 : return Level.INFO;
		case 3 : return Level.DEBUG;
		default : throw new UnsupportedOperationException("Unknown logLevel type " + level);
		}
	}

	private static void logMessage(final ErrorModelLogLevelEnumStringType level, final String msg ) {		
		final Level log4jLevel = getLog4jLogLevel(level);
		log.log(log4jLevel, msg);
	}
	
/**
 * Callback filling an interpolation gap by linear interpolation.
 */
	private final TimeSeriesArrayFiller linearFiller = new TimeSeriesArrayFiller() {
		/**
		 * linear interpolation implementation of TimeSeriesArrayFiller's
		 * update method. To fill inner gaps of observed timeseries array
		 */
		public void fillInnerGap( final float[] values, final int start, final int end, final Object o ) {
			// The gap is values[start..end-1]. It is skipped when it touches either end of the
			// array (so a neighbour is missing) or when it is longer than maxGapLength + 1. For
			// example, neighbours 2 and 8 around two missing values give steps 3, step 2, and
			// fills 4 and 6.
			final int interpolationLimit = maxGapLength + 1;
			if (start == 0 || end == values.length || end - start > interpolationLimit) {
				return;
			}
			double sv = values[start - 1];
			double ev = values[end];
			int steps = (end - start + 1);
			double step = (ev - sv) / steps;
			for (int i = start, k = 1; i < end; i++, k++) {
				values[i] = (float) (sv + k * step);
			}
		}
	};
	
/**
 * Callback filling an interpolation gap by block interpolation.
 */
	private final TimeSeriesArrayFiller blockFiller = new TimeSeriesArrayFiller() {
		/**
		 * block interpolation implementation of TimeSeriesArrayFiller's
		 * update method. To fill inner gaps of observed timeseries array
		 */
		public void fillInnerGap( final float[] values, final int start,	final int end, final Object o) {
			// Same skip rules as the linear filler. k only grows when the offset from start is a
			// nonzero multiple of step. For example, neighbours 0 and 30 around two missing values
			// give step 10; offset 1 is no multiple, so both fills equal 0.
			final int interpolationLimit = maxGapLength + 1;
			if (start == 0 || end == values.length || end - start > interpolationLimit) {
				return;
			}
			final double sv = values[start - 1];
			final double ev = values[end];
			final double step = (ev - sv) / (end - start + 1);
			int k = 0;
			for (int i = start; i < end; i++) {
				if ((i - start) % step == 0 && i != start) {
					k++;
				}
				values[i] = (float) (sv + k * step);
			}
		}
	};

	/**
	 * Value used by the default filler to fill gaps.
	 */
	private double defaultValue;
	
	/**
	 * Callback method to get default value for an interpolation gap. 
	 */
	private final TimeSeriesArrayFiller defaultFiller = new TimeSeriesArrayFiller() {
		/**
		 * method to fill inner gaps of observed timeseries
		 */
		public void fillInnerGap( final float[] values, final int start, final int end,	final Object o) {
			// Same skip rules as the other fillers; every value in an accepted gap gets
			// defaultValue cast to float, which is NaN when none is configured.
			final int interpolationLimit = maxGapLength + 1; 
			if (start == 0 || end == values.length || end - start > interpolationLimit) {
				return;
			}
			for (int i = start; i < end; i++) {
				values[i] = (float) defaultValue;
			}
		}
	};
	
}
