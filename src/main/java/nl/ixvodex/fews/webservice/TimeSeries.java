/*
 * Mutable value holder for one equidistant series at a single location and parameter, as exchanged
 * with web service clients. The full constructor checks the series for consistency. The setters do
 * no checking, and arrays and dates are stored as given.
 */
package nl.ixvodex.fews.webservice;

import java.util.Date;

/**
 * Time series class to use in Webservice implementations
 *
 */
public class TimeSeries
{
   public TimeSeries()
   {
   }

   public TimeSeries( String parameterId, String locationId, int timeStepSeconds, Date startDateTime, Date endDateTime,
                      float missingValue, float[] values )
   {
      // Check that the period between the bounding dates is a whole number of seconds
      long length = endDateTime.getTime() - startDateTime.getTime();
      // A span of 1500 ms, for example, is rejected because it is not a whole number of seconds.
      if ( length % 1000 != 0 )
      {
         throw new IllegalArgumentException( "length should be whole number of seconds" );
      }

      // Both ends are inclusive. A one-hour span with a 900 s step gives 3600000 / 900000 + 1 = 5
      // values. Integer division truncates a span that is not a multiple of the step, and a step
      // of 0 throws ArithmeticException.
      int stepCount = (int)( length / ( timeStepSeconds * 1000 ) ) + 1;
      if ( values.length != stepCount )
      {
         throw new IllegalArgumentException( "values.length != stepCount" );
      }

      this.parameterId = parameterId;
      this.locationId = locationId;
      this.timeStepSeconds = timeStepSeconds;
      this.startDateTime = startDateTime;
      this.endDateTime = endDateTime;
      this.missingValue = missingValue;
      this.values = values;
   }

   // Accessors

   public String getParameterId()
   {
      return parameterId;
   }

   public void setParameterId( String parameterId )
   {
      this.parameterId = parameterId;
   }

   public String getLocationId()
   {
      return locationId;
   }

   public void setLocationId( String locationId )
   {
      this.locationId = locationId;
   }

   public int getTimeStepSeconds()
   {
      return timeStepSeconds;
   }

   public void setTimeStepSeconds( int timeStepSeconds )
   {
      this.timeStepSeconds = timeStepSeconds;
   }

   public Date getStartDateTime()
   {
      return startDateTime;
   }

   public void setStartDateTime( Date startDateTime )
   {
      this.startDateTime = startDateTime;
   }

   public Date getEndDateTime()
   {
      return endDateTime;
   }

   public void setEndDateTime( Date endDateTime )
   {
      this.endDateTime = endDateTime;
   }

   public float getMissingValue()
   {
      return missingValue;
   }

   public void setMissingValue( float missingValue )
   {
      this.missingValue = missingValue;
   }

   public float[] getValues()
   {
      return values;
   }

   public void setValues( float[] values )
   {
      this.values = values;
   }

   // Data members

   private String parameterId = null;
   private String locationId = null;
   private int timeStepSeconds = 0;
   private Date startDateTime = null;
   private Date endDateTime = null;
   /**
    * NaN is the default missing value, so missing entries cannot be found with ==; they need
    * Float.isNaN.
    */
   private float missingValue = Float.NaN;
   private float[] values = null;
}
