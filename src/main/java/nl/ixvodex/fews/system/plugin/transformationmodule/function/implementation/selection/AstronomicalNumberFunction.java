/*
 * Computes an astronomical number for the time of a selected peak or low and writes it to the
 * output variable. An optional correction in hours, read from a location attribute, is subtracted
 * from the time first. setRegionConfig has to run before setFunctionComplexType, because the
 * attribute is looked up in the stored region config.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.AstronomicalNumberSelectedPeakComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.Variable;

public class AstronomicalNumberFunction implements Calculation, FunctionComplexTypeConsumer, RegionConfigConsumer
{
	@Input
	Variable selectedPeaksAndLows = null;
	@Output
	Variable astronomicalNumber = null;
	private AttributeDef attributeDef = null;
	private RegionConfig regionConfig = null;
	
	public void calculate() throws Exception
	{
		final long time = selectedPeaksAndLows.time;
		double correctionDurationHours = 0.0;
		if (attributeDef != null)
			correctionDurationHours = ((FewsTimeSeriesHeader)selectedPeaksAndLows.getHeader()).getLocation().getAttributes(astronomicalNumber.time).getNumber(TaskRunDescriptor.NONE, attributeDef);
		
		astronomicalNumber.value = (float)getAstronomicalNumber(time, correctionDurationHours);
	}

	public static double getAstronomicalNumber(long time, double correctionDurationHours)
	{
		// Reference date 1949-12-31T21:07:00
		final long referenceDateMillis = DateUtils.getTime(1949, 12, 31, 21, 7, 0);
		final double correctionDurationMillis = correctionDurationHours*60*60*1000;
		
		// Elapsed days since the reference date divided by 0.51752505, shifted by a quarter
		double astronomicalNumberQuarter = (((time - referenceDateMillis - correctionDurationMillis)/(1000.0*60*60*24))/0.51752505)+0.25;
		// For example, q=0.25 gives 0+0.1=0.1, and q=2.6 gives 1+0.2=1.2. floorMod keeps the digit
		// in range before the reference date, so q=-0.3 gives -1+0.4=-0.6.
		return Math.floor(astronomicalNumberQuarter/2) + (0.1* (Math.floorMod((long)Math.floor(astronomicalNumberQuarter*2), (long)4) + 1)); 
	}

	public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception
	{
		AstronomicalNumberSelectedPeakComplexType astronomicalNumberSelectedPeak = (AstronomicalNumberSelectedPeakComplexType) functionComplexType;
		// With no attribute configured, attributeDef stays null and calculate applies no
		// correction.
		if(astronomicalNumberSelectedPeak.getCorrectionTimeLocationAttribute() != null)
			attributeDef = regionConfig.getAttributeDefs().get(astronomicalNumberSelectedPeak.getCorrectionTimeLocationAttribute());
	}

	public void setRegionConfig(RegionConfig regionConfig)
	{
		this.regionConfig = regionConfig;
	}
}
