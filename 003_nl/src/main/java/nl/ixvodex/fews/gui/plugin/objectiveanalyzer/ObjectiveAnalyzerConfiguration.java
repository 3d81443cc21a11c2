/*
 * Reads an objective analyzer display configuration once, when the object is built, and turns it
 * into ready values: the display name, the chart period begin and length, and an ordered map of
 * analyzer sets. The constructor rejects null arguments and then unmarshals. Unmarshalling first
 * indexes the declared variables by id, then resolves each set's input variable and its optional
 * peak and target variables against that index, building GMT time series sets through the region
 * config. Bad configuration surfaces as a ValidationException that names the config file URL, and
 * the getters only return what the constructor produced.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.util.Enumeration;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType;
import nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

public class ObjectiveAnalyzerConfiguration {
	private ConfigFile configFile;
	private RegionConfig regionConfig;
	/**
	 * Filled from the general section's period length during unmarshal; it keeps 0 only if
	 * unmarshal fails before that step.
	 */
	private long chartViewPeriodLength = 0;

	private ObjectiveAnalyzerDisplayComplexType displayComplexType;
	/**
	 * Keys are Integer positions 0, 1, 2 and so on in file order, and values are
	 * ObjectiveAnalyzerSet; the LinkedHashMap keeps that order.
	 */
	private LinkedHashMap objectiveAnalyzerSets;

	public ObjectiveAnalyzerConfiguration(ConfigFile configFile, RegionConfig regionConfig) throws Exception {
		// Check input parameters:
		if (configFile == null) { throw new IllegalArgumentException("Argument 'configFile' is null !"); }
		if (regionConfig == null) { throw new IllegalArgumentException("Argument 'regionConfig' is null !"); }

		this.configFile = configFile;
		this.regionConfig = regionConfig;
		// Must run after both fields are assigned, because validation messages read
		// configFile.getUrl() and time series creation uses regionConfig.
		unmarshal(this.configFile);
	}

	// Public methods:
	public String getDisplayName() {
		return displayComplexType.getGeneral().getDisplayName();
	}

	public LinkedHashMap getObjectiveAnalyzerSets() {
		return objectiveAnalyzerSets;
	}

	public int getPeriodBegin() {
		return displayComplexType.getGeneral().getPeriodBegin();
	}

	public long getPeriodLength() {
		return chartViewPeriodLength;
	}
	// :~ Public methods:

	// Private methods:
	private void unmarshal(ConfigFile displayConfigFile) throws Exception {
		this.displayComplexType = (ObjectiveAnalyzerDisplayComplexType) displayConfigFile.unmarshal(ObjectiveAnalyzerDisplayComplexType.class);
		// Sets are resolved before the period length, so an invalid set aborts construction before
		// the period length is read.
		this.objectiveAnalyzerSets = getObjectiveAnalyzerSets(displayComplexType);
		this.chartViewPeriodLength = getChartViewPeriodLength(displayComplexType);
	}

	private LinkedHashMap getObjectiveAnalyzerSets(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws ValidationException {
		VariableComplexType variableComplexType;
		TimeSeriesSet timeSeriesSet;
		// Get the input variables:
		LinkedHashMap variables = getInputVariables(displayComplexType);

		// Create the sets:
		LinkedHashMap sets = new LinkedHashMap(displayComplexType.getObjectiveAnalyzerSetCount());
		// Becomes the map key, so the first set in the file gets key 0 and the third gets key 2.
		int count = 0;
		for (Enumeration e = displayComplexType.enumerateObjectiveAnalyzerSet(); e.hasMoreElements();) {
			ObjectiveAnalyzerSetComplexType setComplexType = (ObjectiveAnalyzerSetComplexType) e.nextElement();
			ObjectiveAnalyzerSet set = new ObjectiveAnalyzerSet(setComplexType);

			// Get the input series:
			variableComplexType = getVariable(setComplexType.getInputVariable(), variables);
			// The input variable is mandatory: getVariable throws for an unknown id, and the
			// resulting set must have a regular time step.
			timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT);
			checkTimeSeriesSet(timeSeriesSet, set.getName());
			set.setInputVariable(variableComplexType);
			set.setInputTimeSeriesSet(timeSeriesSet);

			// Get the peak series:
			if (setComplexType.getPeakVariable() != null) {
				// The peak variable is resolved like the input variable but is not passed to
				// checkTimeSeriesSet.
				variableComplexType = getVariable(setComplexType.getPeakVariable().getVariableId(), variables);
				timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT);
				set.setPeakVariable(variableComplexType);
				set.setPeakTimeSeriesSet(timeSeriesSet);

				// Influence periods are optional; when one is absent its setter is not called and
				// the set keeps its own default.
				RelativeTimeComplexType relTimeComplexType = setComplexType.getPeakVariable().getInfluencePeriodBefore();
				if (relTimeComplexType != null) { set.setPeakInfluencePeriodBefore(CastorUtils.getRelativeTimeFromCastor(relTimeComplexType)); }

				relTimeComplexType = setComplexType.getPeakVariable().getInfluencePeriodAfter();
				if (relTimeComplexType != null) { set.setPeakInfluencePeriodAfter(CastorUtils.getRelativeTimeFromCastor(relTimeComplexType)); }
			}

			// Get the target series:
			if (setComplexType.getTargetVariable() != null) {
				variableComplexType = getVariable(setComplexType.getTargetVariable(), variables);
				timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT);
				checkTimeSeriesSet(timeSeriesSet, set.getName());

				// The target series has extra constraints:
				checkTimeSeriesSetTarget(timeSeriesSet, set.getName());

				set.setTargetVariable(variableComplexType);
				set.setTargetTimeSeriesSet(timeSeriesSet);
			}

			sets.put(new Integer(count), set);

			count++;
		}
		return sets;
	}

	/**
	 * Checks whether the timeSeriesSet contains regular timeseries.
	 */
	private void checkTimeSeriesSet(TimeSeriesSet timeSeriesSet, String setName) throws ValidationException {
		if (!timeSeriesSet.getTimeStep().isRegular()) {
			throw new ValidationException("ObjectiveAnalyzer works only with regular timeseries ! The following set contains non-equid. timeserie: " + setName + ",  file " + configFile.getUrl());
		}
	}

	/**
	 * Check whether the timeSeriesSet has for target timeseries
	 * timeSeriesType = "external historical" and readWriteMode = "add originals" and
	 * is equidistant with a timeStep of 1 day.
	 */
	private void checkTimeSeriesSetTarget(TimeSeriesSet timeSeriesSet, String setName) throws ValidationException {
		if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) {
			throw new ValidationException("timeSeriesType of target timeseriesset must be " + TimeSeriesType.EXTERNAL_HISTORICAL.getName() + " ! " + setName + ",  file " + configFile.getUrl());
		}
		if (timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.ADD_ORIGINALS) {
			throw new ValidationException("readWriteMode of target timeseriesset must be " + TimeSeriesReadWriteMode.ADD_ORIGINALS.getName() + " ! " + setName + ",  file " + configFile.getUrl());
		}
		TimeStep timeStep = timeSeriesSet.getTimeStep();
		// 86400000 ms is 24 × 60 × 60 × 1000, one day; a one-hour step (3600000) or a
		// non-millisecond step fails here.
		if (!timeStep.isEquidistantMillis() || (timeStep.getStepMillis() != 86400000L)) {
			throw new ValidationException("timeStep of target timeseriesset must be 1 " + TimeUnit.DAY.getName() + " ! " + setName + ",  file " + configFile.getUrl());
		}
	}

	/**
	 * Looks up the variable with the given id; throws when it is not defined.
	 */
	private VariableComplexType getVariable(String id, LinkedHashMap variables) throws ValidationException {
		VariableComplexType variable = null;
		// Ids in the map are never null, so a null id is not found and also ends in the exception
		// below.
		if (variables.containsKey(id)) {
			variable = (VariableComplexType) variables.get(id);
			return variable;
		} else {
			throw new ValidationException("Variable Id " + id + " not defined in the list with the variables ! File " + configFile.getUrl());
		}
	}

	private LinkedHashMap getInputVariables(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws ValidationException {
		LinkedHashMap inpVariables = new LinkedHashMap(displayComplexType.getVariableCount());
		VariableComplexType variableComplexType;
		// Check of the inputVariables are ok:
		for (Enumeration e = displayComplexType.enumerateVariable(); e.hasMoreElements();) {
			variableComplexType = (VariableComplexType) e.nextElement();
			// Every variable is validated, including ones no set refers to.
			if (variableComplexType.getVariableId() == null) { throw new ValidationException("Not all inputVariables have an Id in " + configFile.getUrl()); }
			if (variableComplexType.getTimeSeriesSet() == null) { throw new ValidationException("Time series arrays specified in the config file not supported!"); }
			// A duplicate id is rejected rather than overwriting the earlier variable, so each
			// lookup in getVariable has one answer.
			if (!inpVariables.containsKey(variableComplexType.getVariableId())) {
				inpVariables.put(variableComplexType.getVariableId(), variableComplexType);
			} else {
				throw new ValidationException("variable ID '" + variableComplexType.getVariableId() + "' occurs more that once in the file " + configFile.getUrl());
			}
		}
		return inpVariables;
	}

	private long getChartViewPeriodLength(ObjectiveAnalyzerDisplayComplexType displayComplexType) throws ValidationException {
		long periodLength;
		RelativeTimeComplexType length = displayComplexType.getGeneral().getPeriodLength();
		periodLength = CastorUtils.getRelativeTimeFromCastor(length);
		return periodLength;
	}

	// :~ Private methods:
}
