/*
 * Keeps pairs of an internal FEWS header and an external header, stored at the same index in two
 * parallel lists. Lookups go from an external header to its internal partner, from a parameter and
 * ensemble member index to an internal ensemble member id, and check whether all internal headers
 * share one module instance or time step.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesHeaderMapping
{
	/**
	 * Index i of this list and of externalHeaders form one mapping; addMapping is the only writer,
	 * so both lists always have the same length.
	 */
	private final ArrayList<FewsTimeSeriesHeader> internalHeaders = new ArrayList<FewsTimeSeriesHeader>();
	private final ArrayList<TimeSeriesHeader> externalHeaders = new ArrayList<TimeSeriesHeader>();

	public void addMapping(
		final FewsTimeSeriesHeader internalHeader,
		final TimeSeriesHeader externalHeader)
	{
		// Both headers are checked before either list changes, so a rejected call leaves the
		// pairing intact.
		Arguments.require.notNull(internalHeader).notNull(externalHeader);
		internalHeaders.add(internalHeader);
		externalHeaders.add(externalHeader);
	}

	public FewsTimeSeriesHeader getFewsTimeSeriesHeader(final TimeSeriesHeader externalHeader)
	{
		for (int i = 0; i < externalHeaders.size(); i++)
		{
			final TimeSeriesHeader timeSeriesHeader = externalHeaders.get(i);
			// Matches by object identity rather than equals, so only the exact instance passed to
			// addMapping is found; the first match wins and null is returned when there is none.
			if (timeSeriesHeader == externalHeader)
			{
				return internalHeaders.get(i);
			}
		}
		return null;
	}

	/**
	 * Keeps input order, one id per index; for example, indices [0, 2] give the ids of the headers
	 * for member 0 and member 2 of that parameter.
	 */
	public List<String> getInternalEnsemblememberIds(final List<Integer> externalEnsembleMemberIndices, final String parameterId) throws Exception
	{
		List<String> internalEnsembleMemberIds = new ArrayList<String>();
		for (int i = 0; i < externalEnsembleMemberIndices.size(); i++)
		{
			internalEnsembleMemberIds.add(getEnsembleMemberId(parameterId, externalEnsembleMemberIndices.get(i)));
		}
		return internalEnsembleMemberIds;
	}

	private String getEnsembleMemberId(final String parameterId, final Integer ensembleMemberIndex) throws Exception
	{
		for (int i = 0; i < externalHeaders.size(); i++)
		{
			final TimeSeriesHeader externalHeader = externalHeaders.get(i);
			// The first external header with this parameter id and member index decides which
			// internal header supplies the id.
			if (externalHeader.getParameterId().equals(parameterId) && externalHeader.getEnsembleMemberIndex() == ensembleMemberIndex)
			{
				return internalHeaders.get(i).getEnsembleMemberId();
			}
		}
		// A missing pair fails the whole getInternalEnsemblememberIds call, so no partial list is
		// returned.
		throw new Exception("it was not possible to find the correct ensemble member id");
	}

	/** @return the common module instance descriptor, or null if all module instance are not the same.
	 */
	public ModuleInstanceDescriptor getCommonModuleInstanceDescriptor()
	{
		// With no mappings the loop does not run and null is returned.
		ModuleInstanceDescriptor commanModuleInstanceDescriptor = null;
		for (FewsTimeSeriesHeader internalHeader : internalHeaders)
		{
			if (commanModuleInstanceDescriptor == null)
			{
				commanModuleInstanceDescriptor = internalHeader.getModuleInstanceDescriptor();
			}
			// Descriptors are compared by identity, so equal but distinct instances count as
			// different.
			if (commanModuleInstanceDescriptor != null &&
					commanModuleInstanceDescriptor != internalHeader.getModuleInstanceDescriptor())
			{
				return null;
			}
		}
		return commanModuleInstanceDescriptor;
	}

	/** @return the common time step, or null if all time step are not the same.
	 */
	public TimeStep getCommonTimeStep()
	{
		TimeStep commonTimeStep = null;
		for (final FewsTimeSeriesHeader internalHeader : internalHeaders)
		{
			if (commonTimeStep == null)
			{
				commonTimeStep = internalHeader.getTimeStep();
			}
			// Time steps are also compared by identity, not with equals.
			if (commonTimeStep != null &&
					commonTimeStep != internalHeader.getTimeStep())
			{
				return null;
			}
		}
		return commonTimeStep;
	}
}
