package nl.ixvodex.fews.system.plugin.transformation.functions;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformation.HarmonicComponentsFortranDll;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class HarmonicComponents {

    /**
     * 
     * gets the output values of the HarmonicComponentFortranDll based on various FWS input
     * @param TimeSeriesArray timeSerie to pass time restrictions
     * @param float[] amplitude tidal constituents
     * @param String[] component
     * @param float[] phase
     */  
	public static void getValues(TimeSeriesArray timeSeries,float[] amplitude,String[] component,float[] phase) {
        
      float values[] = new float[timeSeries.size()];
      // Only a fixed step lets a single step length in seconds describe every time passed to
      // generate.
      if(!timeSeries.getTimeStep().isEquidistantMillis())
      {
          throw new java.lang.IllegalArgumentException("TimeSeries should be EquiDistant millis"); 
      }
      // Integer division turns milliseconds into whole seconds. For example, a 900000 ms step
      // becomes 900.
      long timeStep = timeSeries.getTimeStep().getStepMillis()/1000;
      FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeries.getHeader();
      
      long viewPeriodStartTime = fewsTimeSeriesHeader.getViewPeriod().getStartTime();
      // The component count comes from amplitude. component and phase are passed with that same
      // count.
      int numberComponents = amplitude.length;
      int numberStations = 1;
      int numberTimes = timeSeries.size();
      // GMT fixes the year boundary regardless of the default time zone.
      GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      gc.setTimeInMillis(viewPeriodStartTime);
      //determine the year for which the first day is ( the epoch)
      int year = gc.get(Calendar.YEAR);
      // set time to zero and set first day of the year;
      gc.set(year,0,1,0,0,0);
      
      // Start Time: seconds relative to the start of the year.
      float startTime = (viewPeriodStartTime - gc.getTimeInMillis())/1000f;      
      
      HarmonicComponentsFortranDll.generate(component,amplitude,phase,numberComponents,numberStations,year,  
              startTime,timeStep,numberTimes,values);
      for(int i=0;i<timeSeries.size();i++)
      {
          // Values are written from the view period start, not the series' own start, at multiples
          // of the whole-second step.
          long nearestTimeStep = viewPeriodStartTime +timeStep*i*1000;
          timeSeries.putValue(nearestTimeStep,values[i]);
      }
        
    }
        
	 
	
}
