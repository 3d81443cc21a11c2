/*
 * Picks the LocationEnsembleLoop for a transformation function: LocationSetLoop for LOCATIONSET
 * output, an exception for ensemble combining output functions, and LocationLoop otherwise.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.locationensembleloop;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleCombiningOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;

public final class LocationEnsembleLoopFactory
{
	private LocationEnsembleLoopFactory()
	{
	}

	public static LocationEnsembleLoop createLoop(final Function function, final FewsTimeSeriesHeaders[] outputHeadersArray)
	{
		// Checked first, so a function that is both ensemble combining and of LOCATIONSET output
		// type gets a LocationSetLoop, not the exception.
		if ((function instanceof OutputType) && ((OutputType) function).getOutputType() == OutputType.Type.LOCATIONSET)
		{
			return new LocationSetLoop(outputHeadersArray);
		}
		else if (function instanceof EnsembleCombiningOutputFunction)
		{
			throw new IllegalStateException("function instanceof EnsembleCombiningOutputFunction");
		}
		else
		{
			return new LocationLoop(outputHeadersArray);
		}
	}
}
