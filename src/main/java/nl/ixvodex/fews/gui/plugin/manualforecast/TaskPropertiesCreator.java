/*
 * Builds one run's task properties; a null result makes ScheduledForecastPanel discard the whole
 * array.
 */
package nl.ixvodex.fews.gui.plugin.manualforecast;

import nl.ixvodex.fews.system.data.runs.TaskProperties;

public interface TaskPropertiesCreator
{
	public TaskProperties createTaskProperties(boolean begin, long simulatedTime, long t0);
}
