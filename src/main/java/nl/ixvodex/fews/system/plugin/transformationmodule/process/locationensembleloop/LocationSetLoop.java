/*
 * Runs one loop iteration per ensemble member of the first output variable rather than per
 * location, using each member's first header to represent it. Both location getters return null,
 * which the interface defines as a loop that is not per location.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.locationensembleloop;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;

public class LocationSetLoop implements LocationEnsembleLoop
{
	private final ArrayList<FewsTimeSeriesHeader> headers = new ArrayList<>();

	/**
	 * Example: headers (locA, m1), (locB, m1), (locA, m2) give two iterations, m1 through its locA
	 * header and m2 through its locA header, with members kept in order of first appearance.
	 */
	public LocationSetLoop(final FewsTimeSeriesHeaders[] outputHeadersArray)
	{
		// keep only the first header of each ensemble member
		final Set<String> ensembleIds = new LinkedHashSet<>();
		for (int i = 0; i < outputHeadersArray[0].size(); i++)
		{
			final FewsTimeSeriesHeader header = outputHeadersArray[0].get(i);
			final boolean newMember = ensembleIds.add(header.getEnsembleMember().getId());
			if (newMember)
			{
				headers.add(header);
			}
		}
	}

	@Override
	public Location getOutputLocation(final int index)
	{
		return null;
	}

	@Override
	public Location getOriginalOutputLocation(final int index)
	{
		return null;
	}

	@Override
	public EnsembleMember getOutputEnsembleMember(final int index)
	{
		return headers.get(index).getEnsembleMember();
	}

	@Override
	public int getLoopCount()
	{
		return headers.size();
	}

	@Override
	public FewsTimeSeriesHeader getOutputHeader(int index)
	{
		return headers.get(index);
	}
}
