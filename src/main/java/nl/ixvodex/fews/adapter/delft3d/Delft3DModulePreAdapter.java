/*
 * Base for the module pre-adapters: it holds the shared configuration and error state, and its
 * hooks return null or do nothing unless a subclass overrides them.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.File;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class Delft3DModulePreAdapter
{
	protected Delft3DAdapterConfiguration config;
	protected String errorMessage = null;
	protected boolean error = false;

	public Delft3DModulePreAdapter()
	{
		this.config = null;
	}

	public Delft3DModulePreAdapter(Delft3DAdapterConfiguration cfg)
	{
		this.config = cfg;
	}

	public void prepareOtherFiles(Period period, TimeSeriesArrays arrays, File[] stateFiles) {}

	public String[] getInputFiles() {return null;}

	public String[] getSubstitutions(Period period, TimeSeriesArrays arrays)
	{
		return null;
	}
}
