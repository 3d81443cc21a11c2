/*
 * Exposes the descriptive parts of a time series definition, from module instances and locations
 * to time step and aggregation period, without any setters. hasAnyCommonLocation takes an untyped
 * value, so what it accepts and how it matches are left to each implementation.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeStep;

public interface TimeSeriesDescriptionProvider {
	public ModuleInstanceDescriptors getModuleInstanceDescriptors();

	public Locations getLocations();

	public Parameter getParameter();

	QualifierSet getQualifierSet();

	TimeSeriesValueType getValueType();

	TimeSeriesType getTimeSeriesType();

	EnsembleSelection getEnsembleSelection();

	TimeStep getTimeStep();

	RelativePeriod getAggregationPeriod();

	boolean hasAnyCommonLocation(Object fieldValue);
}
