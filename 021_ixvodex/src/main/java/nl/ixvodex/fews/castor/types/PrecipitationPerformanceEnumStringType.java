/*
 * Represents the three performance measures "bias", "RMSE" and "RMSF" as shared constants with int
 * codes 0 to 2. Static setup creates the constants, then indexes them by string so valueOf can map
 * text to a constant and toString can map it back.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class PrecipitationPerformanceEnumStringType implements java.io.Serializable {
   public final static int BIAS_TYPE = 0;
   public final static PrecipitationPerformanceEnumStringType BIAS = new PrecipitationPerformanceEnumStringType(BIAS_TYPE, "bias");

   public final static int RMSE_TYPE = 1;
   public final static PrecipitationPerformanceEnumStringType RMSE = new PrecipitationPerformanceEnumStringType(RMSE_TYPE, "RMSE");

   public final static int RMSF_TYPE = 2;
   public final static PrecipitationPerformanceEnumStringType RMSF = new PrecipitationPerformanceEnumStringType(RMSF_TYPE, "RMSF");

   /**
    * Built after the constants exist. enumerate walks this Hashtable, so its order is not
    * guaranteed to match the 0 to 2 codes.
    */
   private static java.util.Hashtable _memberTable = init();

   private int type = -1;
   private java.lang.String stringValue = null;

   private PrecipitationPerformanceEnumStringType(final int type, final java.lang.String value) {
      this.type = type;
      this.stringValue = value;
   }

   public static java.util.Enumeration enumerate() {
      return _memberTable.elements();
   }

   public int getType() {
      return this.type;
   }

   private static java.util.Hashtable init() {
      final Hashtable members = new Hashtable();
      members.put("bias", BIAS);
      members.put("RMSE", RMSE);
      members.put("RMSF", RMSF);
      return members;
   }

   @Override
   public java.lang.String toString() {
      return this.stringValue;
   }

   /**
    * Keys keep their exact case: "RMSE" returns RMSE with code 1, but "rmse" or "Bias" throws
    * IllegalArgumentException. Null throws too, with the message "'null' is not a valid
    * PrecipitationPerformanceEnumStringType".
    */
   public static PrecipitationPerformanceEnumStringType valueOf(final java.lang.String string) {
      java.lang.Object obj = null;

      if (string != null) {
         obj = _memberTable.get(string);
      }
      if (obj == null) {
         String err = "'" + string + "' is not a valid PrecipitationPerformanceEnumStringType";
         throw new java.lang.IllegalArgumentException(err);
      }

      return (PrecipitationPerformanceEnumStringType) obj;
   }
}
