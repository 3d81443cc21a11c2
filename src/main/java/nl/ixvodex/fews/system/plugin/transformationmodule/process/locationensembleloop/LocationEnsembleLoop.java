package nl.ixvodex.fews.system.plugin.transformationmodule.process.locationensembleloop;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;

/**
 * Location and ensemble loop over the output headers of a transformation run.
 *
 * When the {@link Location} is null the loop is not per location.
 */

public interface LocationEnsembleLoop
{
	/**
	 * Returns null when the loop is not per location.
	 */
	Location getOutputLocation(int index);

	Location getOriginalOutputLocation(int index);

	EnsembleMember getOutputEnsembleMember(int index);

	/**
	 * Valid indexes for the other methods run from 0 to getLoopCount() - 1.
	 */
	int getLoopCount();

	FewsTimeSeriesHeader getOutputHeader(int index);
}
