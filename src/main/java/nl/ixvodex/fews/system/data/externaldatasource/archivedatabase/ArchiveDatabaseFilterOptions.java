/*
 * Sets of parameter, module instance and time step values offered as filter choices.
 */
package nl.ixvodex.fews.system.data.externaldatasource.archivedatabase;

import java.util.Set;

import nl.ixvodex.util.timeseries.TimeStep;

public interface ArchiveDatabaseFilterOptions {

	Set<String> getParameterIds();

	Set<String> getModuleInstanceIds();

	Set<TimeStep> getTimeSteps();
}
