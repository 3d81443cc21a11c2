/*
 * Static helpers for performance indicator calculations. They size and collect locations from a
 * mixed list of Locations and String entries, and pick the series that belong to a location. They
 * find where each forecast's start time falls in its series, choose external forecasts inside an
 * assessment period, and match threshold ids between calculated and observed values. Index lookups
 * report "not found" as negative values rather than throwing. Forecast start times that cannot be
 * placed are logged as warnings.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class PerformanceIndicatorUtils {

   /**
    * Registered under PerformanceIndicatorController, so messages appear in that class's log
    * category.
    */
   private final static Logger log = Logger.getLogger(PerformanceIndicatorController.class);

   private PerformanceIndicatorUtils() {
   }

   /**
    * Each Locations entry raises the result to its size if that is larger, while a String entry
    * sets it to 1. An empty list gives 0. Example: Locations of 3 followed by Locations of 5 gives
    * 5.
    */
   public static int getMaxLocations(ArrayList locationsList) {
      int maxLocationsIn = 0;
      for (int i = 0, iLength = locationsList.size(); i < iLength; i++) {
         if (locationsList.get(i) instanceof Locations) {
            Locations locations = (Locations) locationsList.get(i);
            if (maxLocationsIn < locations.size()) {
               maxLocationsIn = locations.size();
            }
         } else if (locationsList.get(i) instanceof String) {
            maxLocationsIn = 1;
         }
      }
      return maxLocationsIn;
   }

   /**
    * Collects locations in the order first seen and drops duplicates from Locations entries.
    * A String entry is a variable id and names no Location, so it adds none. Returns an empty array
    * when nothing is collected.
    */
   public static Location[] getLocations(ArrayList locationsList) {
      ArrayList list = new ArrayList();
      for (int i = 0, iLength = locationsList.size(); i < iLength; i++) {
         if (locationsList.get(i) instanceof Locations) {
            Locations locations = (Locations) locationsList.get(i);
            for (int iLoc = 0; iLoc < locations.size(); iLoc++) {
               Location location = locations.get(iLoc);
               // list.contains compares with Location.equals in a linear scan, so the cost grows
               // with the square of the number of distinct locations.
               if (!list.contains(location)) {
                  list.add(location);
               }
            }
         } else if (locationsList.get(i) instanceof String) {
            // a variable id names no Location, so it adds none
         }
      }
      if (list.size() <= 0) {
         return new Location[0];
      } else {
         return (Location[]) list.toArray(new Location[list.size()]);
      }
   }

   /**
    * Keeps every array whose header location equals location, in input order; the result may be
    * empty. Headers must be FewsTimeSeriesHeader or the cast throws.
    */
   public static TimeSeriesArrays getTimeSeriesArraysPerLocation(TimeSeriesArrays seriesArrays, Location location) {
      TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 1);
      for (int iSeriesFloat = 0, inumSeriesFloat = seriesArrays.size(); iSeriesFloat < inumSeriesFloat; iSeriesFloat++) {
         TimeSeriesArray seriesArray = seriesArrays.get(iSeriesFloat);
         Location locationId = ((FewsTimeSeriesHeader) seriesArray.getHeader()).getLocation();
         if (locationId.equals(location)) {
            timeSeriesArrays.add(seriesArray);
         }
      }
      return timeSeriesArrays;
   }

   public static TimeSeriesArray getFloatArrayPerLocation(TimeSeriesArrays seriesArrays, int maxLocationsIn, Location location) {
      if (seriesArrays == null) {
         return null;
      }
      // A single array is returned whatever the location, so one series serves every location.
      if (seriesArrays.size() == 1) {
         return seriesArrays.get(0);
      }
      // A search by location happens only when the count matches maxLocationsIn; for example, 3
      // arrays with maxLocationsIn 5 give null.
      if (seriesArrays.size() == maxLocationsIn) {
         for (int iSeriesFloat = 0, inumSeriesFloat = seriesArrays.size(); iSeriesFloat < inumSeriesFloat; iSeriesFloat++) {
            TimeSeriesArray seriesArray = seriesArrays.get(iSeriesFloat);
            Location locationId = ((FewsTimeSeriesHeader) seriesArray.getHeader()).getLocation();
            if (locationId.equals(location)) {
               return seriesArray;
            }
         }
      }
      return null;
   }

   /**
    * Produces one entry per array in input order. An array holding only missing values gets -1.
    * Otherwise the entry is the index of the forecast time, or the first index after it when that
    * exact time is absent.
    */
   public static ArrayList<Long> getStartTimeIndexforForecasts(TimeSeriesArrays timeSeriesArrays) { 
      ArrayList<Long> startIndexList = new ArrayList<Long>();
      for (int iSeries = 0, iNumSeries = timeSeriesArrays.size(); iSeries < iNumSeries; iSeries++) {
         TimeSeriesArray forecastArray = timeSeriesArrays.get(iSeries);
        	if (forecastArray.countNoneMissingValues() <= 0) {
        		startIndexList.add(-1L);
           	} else {
           		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) forecastArray.getHeader();
            	long time = header.getForecastTime();
           		int index = forecastArray.indexOfTime(time);
           		// If no time lies at or after the forecast time, the negative index from
           		// firstIndexAfterTime is stored and a warning is logged.
           		if (index<0) {
           			index = forecastArray.firstIndexAfterTime(time);
           			if (index < 0) {
           				log.warn("Forecast Start Time (or External Forecast Time) '" + new Date(time) + "' not found in Timeseries '" + header + "'");
           			} else {
           				if (log.isDebugEnabled()) {
           					log.debug("Forecast Start Time (or External Forecast Time) '" + new Date(time) + "' not found in Timeseries '" + header + "', hence using the next valid time!");
           				}
           			}
           		}
           		startIndexList.add((long)index);
        	}
      	}
     	return startIndexList;
   }
   
	/**
	 * Runs the same start index search but stores results keyed by header. There is no all-missing
	 * check, so arrays without values still get an index.
	 */
	public static HashMap<FewsTimeSeriesHeader, Long> getStartTimeIndexforForecasts(TimeSeriesArrays timeSeriesArrays, boolean isEnsemble) {
		HashMap<FewsTimeSeriesHeader, Long> startIndexList = new HashMap<FewsTimeSeriesHeader, Long>();
		for (int iSeries = 0, iNumSeries = timeSeriesArrays.size(); iSeries < iNumSeries; iSeries++) {
			TimeSeriesArray forecastArray = timeSeriesArrays.get(iSeries);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) forecastArray.getHeader();
			TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
			String ensembleId = header.getEnsembleId();
			long time = header.getForecastTime();
			int index = forecastArray.indexOfTime(time);
			if (index < 0) {
				index = forecastArray.firstIndexAfterTime(time);
				if (index < 0) {
					log.warn("Forecast Start Time (or External Forecast Time) '" + new Date(time) + "' not found in Timeseries '" + header + "'");
				} else {
					if (log.isDebugEnabled()) {
						log.debug("Forecast Start Time (or External Forecast Time) '" + new Date(time) + "' not found in Timeseries '" + header + "', hence using the next valid time!");
					}
				}
			}
			startIndexList.put(header, (long) index);
			// Skip following series that belong to the same task run and ensemble
			for (int iSeries1 = iSeries+1; iSeries1<iNumSeries; iSeries1++) {
				TimeSeriesArray forecastArray1 = timeSeriesArrays.get(iSeries1);
				FewsTimeSeriesHeader header1 = (FewsTimeSeriesHeader) forecastArray1.getHeader();
				TaskRunDescriptor taskRunDescriptor1 = header1.getTaskRunDescriptor();
				String ensembleId1 = header1.getEnsembleMember().getEnsembleId();
				if (taskRunDescriptor.equals(taskRunDescriptor1) && ensembleId.equals(ensembleId1)) {
					// same task run and ensemble so skip an entry
					iSeries++;
				}
			}
		}
		return startIndexList;
	}
   
   /**
    * Does an exact lookup only, with no fallback to a later time. A forecast time absent from the
    * array gives the negative result of indexOfTime, and all-missing arrays give -1.
    */
   public static ArrayList<Long> getForecastStartTimeIndexforExtForecasts(TimeSeriesArrays timeSeriesArrays) {
      ArrayList<Long> startIndexList = new ArrayList<Long>();
      for (int iSeries = 0, iNumSeries = timeSeriesArrays.size(); iSeries < iNumSeries; iSeries++) {
         TimeSeriesArray forecastArray = timeSeriesArrays.get(iSeries);
        if (forecastArray.countNoneMissingValues() <= 0) {
          startIndexList.add(-1L);
         } else {
          FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) forecastArray.getHeader();
          long time = header.getForecastTime();
          startIndexList.add((long)forecastArray.indexOfTime(time));
         }
      }
     return startIndexList;
   }

   /**
    * Returns array positions, not time indices, in descending order because the loop runs
    * backward. Arrays with only missing values are left out. The end-time test drops a forecast
    * whose time equals the period end, even when contains accepts it.
    */
   public static ArrayList<Long> getAllExtForecastsInPeriod(TimeSeriesArrays timeSeriesArrays, Period assessmentPeriod) {
      // iterate from last to first
      ArrayList<Long> startIndexList = new ArrayList<Long>();
      for (int iSeries = timeSeriesArrays.size()-1; iSeries >= 0; iSeries--) {
         TimeSeriesArray forecastArray = timeSeriesArrays.get(iSeries);
         if (forecastArray.countNoneMissingValues() > 0) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) forecastArray.getHeader();
            long time = header.getForecastTime();
            if (assessmentPeriod.contains(time) && assessmentPeriod.getEndTime()>time) {
               startIndexList.add((long)iSeries);
            }
         }
      }
     return startIndexList;
   }
   
   /**
    * Long.MIN_VALUE marks "no match". The float values are compared with ==, so only exactly equal
    * values count.
    */
   public static long checkForThresholdId(TimeSeriesArray calcArray, int iTimeCalc, TimeSeriesArray observedArray, int iTimeObs, long time, long additionalCriteria, ArrayList thresholdIds) {
      /**
       * - check if calculated and observed values are the same threshold id
       * - check if the observed time lies within additionalCriteria seconds of the given time
       * - check if the threshold id is one of the required ThresholdIds
       */
      long obsTime = Long.MIN_VALUE;
      if (calcArray.getValue(iTimeCalc) == observedArray.getValue(iTimeObs)) {
         // Converts seconds to milliseconds: additionalCriteria 3600 allows up to 3,600,000 ms on
         // either side of time.
         if (Math.abs(observedArray.getTime(iTimeObs) - time) <= (additionalCriteria*1000L)) {
            // The float is truncated to int and boxed, for example 2.0f becomes Integer 2, so
            // thresholdIds must hold Integer elements for contains to match.
            Integer thresholdId = (int) calcArray.getValue(iTimeCalc);
            if (thresholdIds.contains(thresholdId)) {
               obsTime = observedArray.getTime(iTimeObs);
            }
         }
      }
      return obsTime;
   }
}
