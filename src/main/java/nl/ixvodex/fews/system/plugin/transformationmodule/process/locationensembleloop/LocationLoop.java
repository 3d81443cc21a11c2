/*
 * Runs one loop iteration per header of the first output variable, and index i answers every query
 * from header i. No other element of the output headers array is read.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.locationensembleloop;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;

public class LocationLoop implements LocationEnsembleLoop
{
	private final FewsTimeSeriesHeaders[] outputHeadersArray;

	/**
	 * The array is stored as passed; its first element must exist, and each index used later must
	 * be below that element's size.
	 */
	public LocationLoop(final FewsTimeSeriesHeaders[] outputHeadersArray)
	{
		this.outputHeadersArray = outputHeadersArray;
	}

	@Override
	public Location getOutputLocation(final int index)
	{
		return outputHeadersArray[0].get(index).getLocation();
	}

	@Override
	public EnsembleMember getOutputEnsembleMember(final int index)
	{
		return outputHeadersArray[0].get(index).getEnsembleMember();
	}

	@Override
	public int getLoopCount()
	{
		return outputHeadersArray[0].size();
	}

	@Override
	public Location getOriginalOutputLocation(final int index)
	{
		return outputHeadersArray[0].get(index).getOriginalLocation();
	}

	@Override
	public FewsTimeSeriesHeader getOutputHeader(int index)
	{
		return outputHeadersArray[0].get(index);
	}
}
