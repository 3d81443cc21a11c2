/*
 * Fills an equidistant series with values computed by HarmonicComponentsFortranDll.generate from
 * harmonic names, levels and phases. It passes the start year, the start offset in seconds from 1
 * January of that year in GMT, the step in seconds and the value count. It then writes each
 * returned value at start time plus its step multiple.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformation.HarmonicComponentsFortranDll;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class HarmonicComponents {
	
	public static void getValues(TimeSeriesArray series, float[] levels, String[] harmonics, float[] phases){
		float val[] = new float[series.size()];
		if (!series.getTimeStep().isEquidistantMillis()){
			throw new IllegalArgumentException("TimeSeries should be EquiDistant millis");
		}
		// Step in whole seconds; for example, 900000 ms gives 900.
		long unit = series.getTimeStep().getStepMillis() / 1000L;
		long startTime = ((FewsTimeSeriesHeader) series.getHeader()).getViewPeriod().getStartTime();
	    int numHar = levels.length;
	    int iunit = 1;
	    int numVal = series.size();
	    GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	    calendar.setTimeInMillis(startTime);
	    int iYear = calendar.get(Calendar.YEAR);
	    calendar.set(iYear,Calendar.JANUARY,1,0,0,0);
	    // For example, a start at 2 January 00:00 GMT gives 86400.
	    float firstCalculation = (startTime - calendar.getTimeInMillis() ) / (1000.0f);
	    HarmonicComponentsFortranDll.generate(harmonics, levels, phases, numHar, iunit, iYear, firstCalculation, unit, numVal, val);
	    for (int i=0; i<series.size(); i++){
		   // Times are rebuilt from the whole-second step, so they line up with the values
		   // generated.
		   series.putValue(startTime + unit * i * 1000L, val[i]);
	    }
	}

}
